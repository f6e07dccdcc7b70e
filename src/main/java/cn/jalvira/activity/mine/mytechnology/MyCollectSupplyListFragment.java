/*
 * Shows a paged, pull-to-refresh list of the user's favourited supply technology entries and lets
 * the user delete some or all of them. Pages of m_nRowCount rows are requested from offset
 * m_nStartRow. refreshList resets the offset to 0 so the next successful fetch replaces the list,
 * while pulling up appends the next page. Deletion runs through a bottom bar opened by setVisible,
 * with the adapter reading m_imsShowDel and each row's m_bSelected flag. Each confirmed delete
 * sends one request per id and removes the matching row only when that request succeeds.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.technology.TechnologyViewActivity;
import cn.jalvira.adapter.TechMyCollectSupplyAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ITechnologyResource;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsShowDel;
import cn.jalvira.model.ImsTechnologyInfo;
import cn.jalvira.utils.Cmd;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.TechnologyViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyCollectSupplyListFragment extends BaseFragment {

    private Activity   m_Context;

    private PullRefreshListView m_listview;

    private TechMyCollectSupplyAdapter m_adapter;
    /**
     * Mutated in place, and each change is followed by notifyDataSetChanged on the adapter built
     * from it.
     */
    private ArrayList<ImsTechnologyInfo> m_lists;

    private RelativeLayout m_layoutDel;
    private TextView m_btnCancle;
    private TextView m_btnDelete;
    private TextView m_btnAllDelete;

    /**
     * Given to the adapter at construction; m_bIs2Visible is set by setVisible and cleared by the
     * cancel button and by a successful delete, each time followed by a notify.
     */
    private ImsShowDel m_imsShowDel;

    /**
     * Offset of the next page to request: reset to 0 on refresh, advanced by each page's size, and
     * lowered by one (not below 0) per deleted row.
     */
    private int        m_nStartRow = 0;
    /**
     * Page size sent to the server, and also the threshold for deciding whether more pages may
     * exist.
     */
    private int         m_nRowCount = 10;

    private MyApplication m_application;

    /**
     * Mirrors setUserVisibleHint; an empty-result failure clears the list only while this is true.
     */
    private boolean   m_bIsVisible = false;

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    @Override
    protected void initVariables() {

        m_application = (MyApplication)getActivity().getApplication();

        m_Context = getActivity();

        m_lists = new ArrayList<>();

        m_imsShowDel = new ImsShowDel();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_listview = getViewById(R.id.list_view);

        m_layoutDel = getViewById(R.id.layout_del);

        m_btnCancle = getViewById(R.id.button_cancle);
        m_btnDelete = getViewById(R.id.button_delete);
        m_btnAllDelete = getViewById(R.id.button_all_delete);

        m_adapter = new TechMyCollectSupplyAdapter(m_Context,m_lists,R.layout.list_technology_item,true,m_imsShowDel);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Broadcasts a HidePopEntity("-1") on the default EventBus before navigating away.
                EventBus.getDefault().post(new HidePopEntity("-1"));

                ImsTechnologyInfo info = m_lists.get(position);

                // Opens the detail screen for this id as a supply entry with isCollection passed
                // as a long 1; when it returns, onActivityResult reloads the list whatever the
                // result.
                Intent in = new Intent(getActivity(), TechnologyViewActivity.class);
                in.putExtra("technologyid",info.m_szTechnologyID);
                in.putExtra("technologytype","supply");
                in.putExtra("isCollection",1L);
                startActivityForResult(in, 0);

                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Pull-down restarts from offset 0; pull-up requests the next page at the current
        // m_nStartRow.
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoad() {
                FetchTechnol(m_nStartRow, m_nRowCount);
            }
        });

//      全部删除
        m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty list only shows a toast and never opens the dialog.
                if (m_lists.size() == 0){
                    toast("没有要删除的收藏信息");
                }else{

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除全部收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // One delete request per row currently listed; rows leave the list
                            // only in each request's success callback.
                            for (int i = 0; i < m_lists.size(); i++) {
                                DeleteFavourite(m_lists.get(i).m_szTechnologyID);
                            }
                        }
                    });
                    //监听选择要删除全部时全部选中
                    for (int o=0;o<m_lists.size();o++){
                        m_lists.get(o).m_bSelected = true;
                        m_adapter.notifyDataSetChanged();
                    }
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //监听取消选择要删除全部时全部非选中
                            for (int o=0;o<m_lists.size();o++){
                                m_lists.get(o).m_bSelected = false;
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    //监听取消选择要删除全部时全部非选中
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            for (int o=0;o<m_lists.size();o++){
                                m_lists.get(o).m_bSelected = false;
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    builder.create();
                    builder.show();
                }
            }

        });

//      选择删除
        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Counts selected rows; zero shows a toast instead of the confirmation dialog.
                int num=0;
                for (int i=0;i<m_lists.size();i++){
                    if (m_lists.get(i).m_bSelected){
                        num++;
                    }
                }
                if (num==0){
                    toast("至少选择一条收藏记录进行删除");
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除所选收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only selected rows get a delete request; unselected rows are
                            // untouched.
                            for (int i = 0; i < m_lists.size(); i++) {
                                if (m_lists.get(i).m_bSelected) {
                                    DeleteFavourite(m_lists.get(i).m_szTechnologyID);
                                }
                            }
                        }
                    });
                    // A null listener just dismisses the dialog and leaves the selections as they
                    // were.
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            }
        });

//      返回
        m_btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves delete mode and hides the bar; the rows' m_bSelected flags are not
                // cleared here.
                m_layoutDel.setVisibility(View.GONE);
                m_imsShowDel.m_bIs2Visible = false;
                m_adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void loadData() {
        refreshList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the first page regardless of requestCode and resultCode, so changes made on
        // the detail screen show up.
        refreshList();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Releases the adapter's EventBus registration together with the fragment.
        m_adapter.unregistEventBus();
    }

    /**
     * 刷新列表
     */
    private void refreshList() {

        // With the offset at 0, the success callback clears m_lists before adding rows, so a
        // refresh replaces the list instead of appending to it.
        m_nStartRow = 0;

        FetchTechnol(m_nStartRow, m_nRowCount);

    }

    private void FetchTechnol(final int nStart, final int nReaCount) {

        ITechnologyResource technologyRes = UtilHttpRequest.getITechnologyResources();
        // Sends the session id, offset, count and the literal "cg" as given.
        Call<ArrayList<ImsTechnologyInfo>> call = technologyRes.FetchFavoriteTechnologySupply(MyApplication.m_szSessionId, nStart, nReaCount, "cg");

        TechnologyViewModel.FetchFavoriteTechnology((BaseActivity)getActivity(), call, new ResultArrayCallBack() {

            @Override
            public void onSuccess(List list) {
                // The same callback serves both refresh and load-more, so both indicators are
                // ended before the data is handled.
                RefreshComplete();

                // Reads the field rather than nStart; an offset of 0 marks a first page, so the
                // old rows are dropped.
                if(m_nStartRow == 0){
                    m_lists.clear();
                }

                // A full page counts as a sign that more may follow: 10 rows enable load-more, 7
                // disable it; after pages of 10 and 7, m_nStartRow is 17.
                if (list.size() >= m_nRowCount) {
                    m_listview.setHasMoreData(true);
                }else{
                    m_listview.setHasMoreData(false);
                }

                m_lists.addAll(list);
                m_nStartRow += list.size();

                m_adapter.notifyDataSetChanged();

                updateSuccessView();
            }


            @Override
            public void onFailure(String error) {

                RefreshComplete();
                // Rows are kept on failure, except that an error equal to the text of
                // Cmd.HttpResultEmpty, while the fragment is visible and at offset 0, empties the
                // list; an empty later page or a null error leaves it unchanged.
                updateSuccessView();

                if(error != null) {
                    if ((error.equals(String.valueOf(Cmd.HttpResultEmpty))) && m_bIsVisible) {
                        if(m_nStartRow == 0) {
                            m_lists.clear();
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                }

            }

        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            m_bIsVisible = true;
        }else{
            m_bIsVisible = false;
        }
    }

    /**
     * 结束刷新状态
     */
    private void RefreshComplete() {
        // Resets the refreshing flag and both pull states, since the caller may be either a
        // refresh or a load-more.
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

//  显示删除体
    public void setVisible(){

        // Public entry into delete mode: shows the bottom bar and tells the adapter, through
        // m_imsShowDel, to render the selection UI.
        m_layoutDel.setVisibility(View.VISIBLE);
        m_imsShowDel.m_bIs2Visible = true;
        m_adapter.notifyDataSetChanged();
    }

    /**
     * 删除收藏
     */
    private void DeleteFavourite(final String szTechnologyID) {

        ITechnologyResource technologyRes = UtilHttpRequest.getITechnologyResources();
        Call<Object> call = technologyRes.DeleteFavoriteTechnologySupply(szTechnologyID, MyApplication.m_szSessionId);

        TechnologyViewModel.DeleteFavorite((BaseActivity)getActivity(), call, new ResultStringCallBack() {

            @Override
            public void onSuccess(Map<String, String> map) {

                // Each matching row lowers the offset by one and closes delete mode; for example,
                // with 17 rows loaded, deleting one sets m_nStartRow to 16, so the next load
                // starts at row 16.
                for(int i = 0; i < m_lists.size(); i++){
                    if(szTechnologyID.equals(m_lists.get(i).m_szTechnologyID)){
                        m_lists.remove(i);
                        if (m_nStartRow > 0) {
                            m_nStartRow--;
                        }
                        m_layoutDel.setVisibility(View.GONE);
                        m_imsShowDel.m_bIs2Visible = false;
                        m_adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onFailure(String error) {

            }
        });
    }
}
