/*
 * Shows the user's favorited demand entries in a pull-to-refresh list and lets the user remove
 * favorites one at a time, by selection, or all at once. loadData and pull-down both reset paging
 * through setRefresh and then call FetchFwtservice. Pull-up fetches the next page of ten, starting
 * at offset m_index. m_lists is the list given to the adapter, so every change to it here is
 * followed by notifyDataSetChanged. Removals go through DeleteFavorite, and positionTemp carries a
 * row index from a click or adapter callback to the code that later removes that row.
 */
package cn.jalvira.activity.homePage.server;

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
import cn.jalvira.adapter.MyServerCollectListNeedAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsShowDel;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.model.ServerNeedListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyServerCollectListNeedFragment extends BaseFragment {

    private PullRefreshListView m_listview;//业务列表

    private MyServerCollectListNeedAdapter m_adapter;

    /**
     * Offset of the next page to request, kept equal to the number of loaded rows: it grows by
     * each page's size and drops by one for each row removed.
     */
    private int m_index = 0;
    /**
     * Rows shown by the adapter; each entry's m_bSelected flag marks it for the selected-delete
     * action.
     */
    private ArrayList<ServerNeedListEntity> m_lists;
    private RelativeLayout m_layoutDel;
    private TextView       m_btnCancle;
    private TextView       m_btnDelete;
    private TextView       m_btnAllDelete;
    private Activity       m_Context;

    //变量
    private ImsShowDel m_showDel;
    /**
     * While true, the next successful fetch replaces the list instead of appending to it.
     */
    private boolean    m_isRefresh = true;

    @Override
    protected void initVariables() {

        m_Context = getActivity();
        m_showDel = new ImsShowDel();
        m_lists = new ArrayList<ServerNeedListEntity>();
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_listview = getViewById(R.id.list_view);
        m_layoutDel = getViewById(R.id.layout_del);
        m_btnCancle = getViewById(R.id.button_cancle);
        m_btnDelete = getViewById(R.id.button_delete);
        m_btnAllDelete = getViewById(R.id.button_all_delete);


        // The adapter reports row actions back through listener, using id 3 for contact and id 4
        // for delete.
        m_adapter = new MyServerCollectListNeedAdapter(m_Context, m_lists, R.layout.list_item_server_need, listener,m_showDel);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Cleared so the next page is appended to the current rows at offset m_index.
                m_isRefresh = false;
                FetchFwtservice();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 隐藏提示
                EventBus.getDefault().post(new HidePopEntity(String.valueOf(-1)));

                // Remembered so onActivityResult can remove this row if the detail screen reports
                // that the favorite was removed there.
                positionTemp = position;
                Intent intent = new Intent(m_Context, ServerNeedDetailActivity.class);
                intent.putExtra("isCollect",true);
                intent.putExtra("id", m_lists.get(position).m_szDemandid);
                // Request code 1000 is the one onActivityResult checks for.
                startActivityForResult(intent,1000);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });


        m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_lists.size()==0){
                    toast("没有要删除的收藏信息");
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("删除收藏");
                builder.setMessage("删除全部收藏？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An id of "0" asks the server to delete every favorite, and the success
                        // handler then clears the whole list.
                        DeleteFavorite("0");
                    }
                });
                // Every row is marked selected while the dialog is open so the user sees what will
                // go; the negative button and cancel listener below clear the marks again.
                for(int i=0;i<m_lists.size();i++){
                    m_lists.get(i).m_bSelected=true;
                    m_adapter.notifyDataSetChanged();
                }
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for(int i=0;i<m_lists.size();i++){
                            m_lists.get(i).m_bSelected=false;
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        for(int i=0;i<m_lists.size();i++){
                            m_lists.get(i).m_bSelected=false;
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                });
                builder.create();
                builder.show();
            }
        });

        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the selected rows so an empty selection is refused before any dialog
                // opens.
                int iTemp = 0;
                for (int i = 0; i < m_lists.size(); i++) {
                    if(m_lists.get(i).m_bSelected){
                        iTemp++;
                    }
                }
                if(iTemp==0){
                    toast("至少选择一条收藏记录进行删除");
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("删除收藏");
                builder.setMessage("删除所选收藏？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends one request per selected row, with no batch call. Each response
                        // removes its own row by id, so the order in which replies arrive does not
                        // matter.
                        for (int i = 0; i < m_lists.size(); i++) {
                            if(m_lists.get(i).m_bSelected){
                                positionTemp = i;
                                DeleteFavorite(m_lists.get(i).m_szDemandid);
                            }
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create();
                builder.show();
            }
        });

        m_btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves delete mode without touching the data; the adapter redraws rows without
                // their delete controls.
                m_layoutDel.setVisibility(View.GONE);
                m_showDel.m_bIs3Visible=false;
                m_adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void loadData() {
        // The first load goes through the same path as pull-down, starting at offset 0.
        setRefresh();
    }


    // 获取收藏的需求
    public void FetchFwtservice() {
        // create the interface object
        IServerResource myInterface = UtilHttpRequest.getIServerResource();
        MyApplication  application = (MyApplication) getActivity().getApplication();
        // building a data model and click the interface to get the data
        Call<List<ServerListEntity>> call = myInterface
                .FetchFwtfavorite(MyApplication.m_szSessionId, m_index, 10, "demand");


        UtilModel
                .FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
                    @Override
                    public void onSuccess(ArrayList resultArray) {

                        // The old rows are cleared only once new data has arrived, so they stay on
                        // screen during a refresh.
                        if (m_isRefresh) {
                            m_isRefresh = false;
                            m_lists.clear();
                        }
                        onRefreshComplete();
                        // Runs before the rows are appended and decides from the page size whether
                        // pull-up loading stays enabled.
                        setMore(resultArray);

                        if (!StringUtils.isEmpty(resultArray)) {
                            m_lists.addAll(resultArray);
                            // For example, pages of 10 and then 4 rows move m_index from 0 to 10
                            // and then to 14.
                            m_index += resultArray.size();
                        }
                        m_adapter.notifyDataSetChanged();
                        updateSuccessView();

                    }

                    @Override
                    public void onFailure(String error) {
                        // The refresh and load indicators are stopped on failure too, so the list
                        // does not keep spinning.
                        onRefreshComplete();
                        updateSuccessView();
                        if (error != null) {
                            if (error
                                    .equals(String.valueOf(Cmd.HttpResultEmpty))) {

                                // An empty result at offset 0 means there are no favorites at all,
                                // so stale rows are cleared. At a later offset it only marks the
                                // end of the list.
                                if (m_index == 0) {
                                    m_lists.clear();
                                    m_adapter.notifyDataSetChanged();
                                }
                                m_listview.setHasMoreData(false);
                                m_listview.setPullLoadEnabled(false);
                            }
                        }
                    }
                });

    }

    /**
     * Fetches from offset 0 and sets the flag that makes the reply replace the current rows.
     */
    private void setRefresh() {
        m_index = 0;
        m_isRefresh = true;
        FetchFwtservice();
    }

    /**
     * Stops the refresh state and both pull indicators, because either kind of pull may have
     * started the request.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * Enters delete mode by showing the bottom bar and setting the flag the adapter reads.
     */
    public void setVisible(){
        m_layoutDel.setVisibility(View.VISIBLE);
        m_showDel.m_bIs3Visible = true;
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int id, Object object, int position) {
            // Id 3 opens contact with the entry's user. Id 4 deletes the favorite at the given
            // position and records that position in positionTemp.
            if (id == 3) {
                ServerNeedListEntity item = (ServerNeedListEntity)object;
                CMTool.jumpContact(m_Context, item.m_ulUserid);
            }else if(id==4){
                positionTemp = position;
                ServerNeedListEntity item = m_lists.get(positionTemp);
                DeleteFavorite(item.m_szDemandid);
            }
        }
    };
    /**
     * A page of 10 or more rows may have a successor, so loading stays enabled; for example, 10
     * rows keep it on and 7 rows turn it off. A null page keeps hasMoreData true and leaves
     * pull-loading unchanged.
     */
    private void setMore(List resultArray) {

        if (resultArray == null) {

            m_listview.setHasMoreData(true);
            return;
        }

        if (resultArray.size() >= 10) {

            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);

        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }
    /**
     * Index of the row most recently clicked or chosen for deletion; -1 until one is set.
     */
    private int positionTemp = -1;
    /**
     * Sends a delete request for one favorite id, or for all favorites when id is "0", and updates
     * the list only when the server answers with "ret" equal to "ok".
     */
    private void DeleteFavorite(final String id) {
        // create the interface object
        IServerResource myInterface = UtilHttpRequest.getIServerResource();
        MyApplication application= (MyApplication) getActivity().getApplication();
        // building a data model and click the interface to get the data

        Call<Object> call = myInterface.DeleteFavorite(id, MyApplication.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call,
                new ResultStringCallBack() {

                    @Override
                    public void onSuccess(Map<String, String> map) {
                        if (map != null) {
                            String sFlag = map.get("ret");
                            if (sFlag.equals("ok")) {
                                if(id.equals("0")){
                                    m_lists.clear();
                                }else{
                                    // remove the entry with this id, since several deletions may run at once
                                    for (int i = 0; i < m_lists.size(); i++) {
                                        if (id.equals(m_lists.get(i).m_szDemandid)) {
                                            m_lists.remove(i);
                                            // The server-side list also shrank by one, so the
                                            // offset drops with it: with 20 rows loaded and one
                                            // deleted, the next page starts at 19 and no entry is
                                            // skipped.
                                            m_index--;
                                            break;
                                        }
                                    }
                                }
                                // Any successful delete ends delete mode and hides the bottom bar.
                                m_layoutDel.setVisibility(View.GONE);
                                m_showDel.m_bIs3Visible = false;
                                toast("取消成功");
                                m_adapter.notifyDataSetChanged();
                            } else if (sFlag.equals("exist")) {
                                // "exist" and any other non-ok value both show the same failure
                                // message and leave the list unchanged.
                                toast("取消失败");
                            } else {
                                toast("取消失败");
                            }

                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        toast("取消失败");

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK can change the list; a back press or cancel leaves it as it
        // was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1000:
                // Defaults to true, so a missing extra keeps the row in the list.
                boolean bCollect = data.getBooleanExtra("m_bIsCollection", true);
                if(!bCollect){
                    // Removes the row recorded at click time and lowers the offset the same way a
                    // direct deletion does.
                    m_lists.remove(positionTemp);
                    m_index--;
                    m_adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is told to unregister from EventBus when the fragment is destroyed.
        m_adapter.unregisterEventBus();
    }
}
