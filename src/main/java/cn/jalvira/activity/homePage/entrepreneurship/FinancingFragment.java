/*
 * Shows a paged list of financing entries in one of two modes, chosen by the "issearch" argument:
 * keyword search results or the signed-in user's favorites. Both modes fill the shared m_listArea
 * through FetchEntrepreneurFinanceList, which pages by m_index in steps of 10 and is driven by
 * pull-to-refresh and load-more. Action 4 from the row listener adds a favorite in search mode and
 * removes one in favorites mode. The delete bar (m_layoutDel) offers deletion of selected rows or
 * of all rows, each behind a confirmation dialog. Opening a row starts FinancingActivity with
 * request code 2, and its result can drop that row from the favorites list.
 */
package cn.jalvira.activity.homePage.entrepreneurship;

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
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.adapter.MyEntrepreneurCollectAdapter;
import cn.jalvira.adapter.MyEntrepreneurSerchAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IEntrepreneurResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EntrepreneurFinanceListEntity;
import cn.jalvira.model.ImsShowDel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListViewViewpaper;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 融资信息
 */
public class FinancingFragment extends BaseFragment {

    private PullRefreshListViewViewpaper m_listview;
    /**
     * Adapter for favorites mode; it is created only when m_isSearch is false, so it stays null in
     * search mode.
     */
    private MyEntrepreneurCollectAdapter m_adapterArea; // 收藏列表
    /**
     * Adapter for search mode; it is created only when m_isSearch is true.
     */
    private MyEntrepreneurSerchAdapter m_adapter;
    private MyApplication m_application;
    /**
     * Rows shown by whichever adapter is active; both adapters are handed this same list in
     * initVariables, so changes made here appear after notifyDataSetChanged.
     */
    private List<EntrepreneurFinanceListEntity> m_listArea; // 收藏列表
    /**
     * Offset of the next page request. It grows by the size of each non-empty page and resets to 0
     * on refresh. It drops by one when a favorite row is removed, which keeps it equal to the
     * number of rows held.
     */
    private int m_index = 0;
    /**
     * Shared with the favorites adapter; m_bIs2Visible is always set together with the visibility
     * of m_layoutDel so the rows and the bar agree on delete mode.
     */
    private ImsShowDel m_showDel;
    private RelativeLayout m_layoutDel;
    private TextView m_btnCancle;
    private TextView m_btnDelete;
    private TextView m_btnAllDelete;
    /**
     * True in search mode, read from the "issearch" argument; it stays false when no arguments are
     * given.
     */
    private boolean m_isSearch;
    /**
     * Search keyword from the "key" argument; it is sent with the search request and used to
     * highlight titles.
     */
    private String m_szKey;


    // 收藏到收藏列表
    private void AddFavorite(String id,String szTitle) {

        // Not signed in: open the login screen instead of sending the request.
        if(!m_application.IsLogin())
        {
            jumpActivity(new Intent(getActivity(), LoginActvity.class));
            return;
        }

        IEntrepreneurResource resource = UtilHttpRequest.getIEntrepreneurResource();
        // The "xmstartup" value is also passed by DelAllFavorite and FetchFavoriteEntreProject, so
        // every favorites call here uses the same value.
        Call<Object> call = resource.AddFavorite(id,"xmstartup",MyApplication.m_szSessionId);

        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // Only "ok" and "exist" produce a message; any other "ret" value, a null map or
                // onFailure shows nothing.
                if(null != map)
                {
                    String szRet = map.get("ret");
                    if(szRet.equals("ok"))
                    {
                        toast("收藏成功");
                    }
                    else if(szRet.equals("exist"))
                    {
                        toast("已经收藏");
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    // 删除全部收藏列表
    private void DeleteAllFavorite() {

        IEntrepreneurResource resource = UtilHttpRequest.getIEntrepreneurResource();
        // Sends no item id, unlike DeleteFavorite; on "ok" the local list is cleared instead of
        // reloaded.
        Call<Object> call = resource.DelAllFavorite("xmstartup",MyApplication.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if(null != map)
                {
                    String szRet = map.get("ret");
                    if(szRet.equals("ok"))
                    {
                        toast("收藏已取消");

                        m_listArea.clear();

                        // Both outcomes leave delete mode by hiding the bar and clearing the
                        // adapter flag.
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs2Visible = false;
                        m_adapterArea.notifyDataSetChanged();
                    }
                    else
                    {
                        toast("取消失败");
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs2Visible = false;
                        m_adapterArea.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    /**
     * Index of the row an action applies to. It is set by a row click, by action 4 and by the
     * selected-delete loop. It is read when a delete request is sent or a detail result arrives,
     * to remove that row from m_listArea.
     */
    private int m_nPositionTemp = -1;

    // 从收藏列表删除
    private void DeleteFavorite(String id) {
        // Captures the entity before the request so the success callback removes this same object,
        // even if indices have shifted while the request was pending.
        final EntrepreneurFinanceListEntity item = m_listArea.get(m_nPositionTemp);
        IEntrepreneurResource resource = UtilHttpRequest.getIEntrepreneurResource();
        Call<Object> call = resource.DelFavorite(id,MyApplication.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if(null != map)
                {
                    String szRet = map.get("ret");
                    if(szRet.equals("ok"))
                    {
                        toast("收藏已取消");

                        // Removes the row that was at m_nPositionTemp when the request was
                        // sent.
                        m_listArea.remove(item);
                        m_index--;

                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs2Visible = false;
                        m_adapterArea.notifyDataSetChanged();

                    }
                    else
                    {
                        toast("取消失败");
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs2Visible = false;
                        m_adapterArea.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    /**
     * Receives row actions from the adapters. Action 3 checks login, then opens contact with the
     * entry's creator. Action 4 adds or removes a favorite depending on mode. Other ids are
     * ignored.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int Id, Object item, int position) {
            switch (Id) {
                case 3:
                {
                    if(!m_application.IsLogin())
                    {
                        jumpActivity(new Intent(getActivity(), LoginActvity.class));
                        return;
                    }
                    EntrepreneurFinanceListEntity entity = (EntrepreneurFinanceListEntity)item;
                    CMTool.jumpContact(getActivity(),entity.id_Creator);


                }break;

                case 4:
                {
                    // Recorded before the call because DeleteFavorite reads m_nPositionTemp to
                    // find the row it will remove.
                    m_nPositionTemp = position;
                    EntrepreneurFinanceListEntity entity = (EntrepreneurFinanceListEntity)item;
                    if(m_isSearch)
                        AddFavorite(entity.base_Id, entity.title);
                    else
                    {
                        DeleteFavorite(entity.base_Id);
                    }
                }break;
            }
        }
    };

    @Override
    protected void initVariables() {
        // Without arguments, m_isSearch stays false and m_szKey stays null.
        Bundle data = getArguments();
        if (data != null) {
            m_isSearch = getArguments().getBoolean("issearch",false);
            m_szKey = getArguments().getString("key","");
        }

        m_index = 0;
        m_application = (MyApplication)getActivity().getApplication();
        m_listArea = new ArrayList<>();
        m_showDel = new ImsShowDel();
        // Only the adapter for the current mode is built; the other field stays null, which is why
        // onDestroy checks both for null.
        if(m_isSearch)
            m_adapter = new MyEntrepreneurSerchAdapter(getActivity(),m_listArea, R.layout.list_item_server_like,listener,"2");
        else
            m_adapterArea = new MyEntrepreneurCollectAdapter(getActivity(), m_listArea, R.layout.list_item_server_like,listener,"2",m_showDel);
    }

    @Override
    protected void loadData() {

        // Fetches the first page, since initVariables has set m_index to 0.
        FetchEntrepreneurFinanceList();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_listview = (PullRefreshListViewViewpaper) getViewById(R.id.list_view);
        m_layoutDel = (RelativeLayout)getViewById(R.id.layout_del);
        m_btnCancle = (TextView)getViewById(R.id.button_cancle);
        m_btnDelete = (TextView)getViewById(R.id.button_delete);
        m_btnAllDelete = (TextView)getViewById(R.id.button_all_delete);

        // Attaches the adapter built in initVariables, so initVariables must run before this.
        if(m_isSearch)
            m_listview.setAdapter(m_adapter);
        else
            m_listview.setAdapter(m_adapterArea);

        m_listview.setOnPullListener(new PullRefreshListViewViewpaper.OnPullListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from offset 0; load-more continues from the current m_index.
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchEntrepreneurFinanceList();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Stored so onActivityResult can remove this row if the detail screen reports it
                // is no longer a favorite.
                m_nPositionTemp = position;
                EntrepreneurFinanceListEntity entity = m_listArea.get(position);
                Intent intent = new Intent(getActivity(), FinancingActivity.class);
                // The detail screen receives rel_Id, while the favorite calls use base_Id.
                intent.putExtra("id",m_listArea.get(position).rel_Id);
                startActivityForResult(intent, 2);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing to delete: show a message and skip the dialog.
                if(m_listArea.size() == 0)
                {
                    toast("没有要删除的收藏信息");
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("删除收藏");
                builder.setMessage("删除全部收藏？");

                builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        DeleteAllFavorite();
                    }
                });

                // Marks every row selected while the dialog is open. Both the cancel button and
                // dismissing the dialog clear the marks again. Confirm does not clear them here; a
                // successful DeleteAllFavorite empties the list instead.
                for(int i = 0; i< m_listArea.size(); i++){
                    m_listArea.get(i).m_bSelected = true;
                    m_adapterArea.notifyDataSetChanged();
                }

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        for(int i = 0; i< m_listArea.size(); i++){
                            m_listArea.get(i).m_bSelected = false;
                            m_adapterArea.notifyDataSetChanged();
                        }
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        for(int i = 0; i< m_listArea.size(); i++){
                            m_listArea.get(i).m_bSelected = false;
                            m_adapterArea.notifyDataSetChanged();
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

                // Counts selected rows; with none, a toast is shown and no dialog opens.
                int nCount = 0;
                for(int i = 0; i< m_listArea.size(); i++){

                    if(m_listArea.get(i).m_bSelected)
                        nCount++;
                }

                if(nCount == 0)
                {
                    toast("至少选择一条收藏记录进行删除");
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("删除收藏");
                builder.setMessage("删除所选收藏？");

                builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Sends one DeleteFavorite per selected row. m_nPositionTemp is set to
                        // that row's index just before each call, because DeleteFavorite reads it
                        // at once to capture the entity.
                        for(int i = 0; i< m_listArea.size(); i++){

                            if(m_listArea.get(i).m_bSelected) {
                                m_nPositionTemp = i;
                                DeleteFavorite(m_listArea.get(i).base_Id);
                            }
                        }
                    }
                });

                // Cancel here leaves the selection marks as they are.
                builder.setNegativeButton("取消", null);

                builder.create();
                builder.show();
            }
        });

        m_btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves delete mode without sending anything; it undoes setVisible.
                m_layoutDel.setVisibility(View.GONE);
                m_showDel.m_bIs2Visible = false;
                m_adapterArea.notifyDataSetChanged();
            }
        });

    }

    private void setRefresh() {
        m_index = 0;
        FetchEntrepreneurFinanceList();
    }

    /**
     * 下拉刷新和加载更多
     */
    private void onRefreshComplete() {
        // Ends both the pull-refresh and the load-more indicators, because a single fetch path
        // serves both.
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * 判断是否需要加载更多选项
     *
     * @param list 本次加载的数据
     */
    private void setMore(List list) {
        // A null page keeps load-more reported as available without changing whether pull-load is
        // enabled.
        if (list == null) {
            m_listview.setHasMoreData(true);
            return;
        }

        // The threshold of 10 matches the page size requested in FetchEntrepreneurFinanceList: a
        // page of 10 rows keeps load-more on, while 7 rows turn it off.
        if (list.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    /**
     * 加载融资信息
     */
    private void FetchEntrepreneurFinanceList() {

        Call<List<EntrepreneurFinanceListEntity>> call;
        if(m_isSearch)
        {
            IEntrepreneurResource resource = UtilHttpRequest.getIEntrepreneurResource();
            // Search request with offset m_index and page size 10, empty strings for the other
            // parameters, and m_szKey as the last argument.
            call = resource.FetchEntrepreneurFinanceList(m_index,10,"","","","","","","",m_szKey);
        }
        else
        {
            IEntrepreneurResource resource = UtilHttpRequest.getIEntrepreneurResource();
            // Favorites request for the current session, using the same offset and page size.
            call = resource.FetchFavoriteEntreProject(MyApplication.m_szSessionId,m_index,10,"xmstartup");
        }

        UtilModel.FetchList((BaseActivity)getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
                // When m_index is 0 at response time, the page replaces the list; otherwise it is
                // appended.
                if (m_index == 0)
                    m_listArea.clear();

                onRefreshComplete();
                setMore(list);

                if(!StringUtils.isEmpty(list)) {
                    m_listArea.addAll(list);

                    if(!StringUtils.isEmpty(m_szKey))
                    {
                        // Visits only the rows just appended: with 25 rows after adding 10, i runs
                        // from 15 to 24.
                        for(int i = m_listArea.size() - list.size(); i < m_listArea.size(); i++)
                        {
                            // Wraps every occurrence of the search key in the new titles with the
                            // markup from CMTool.SetRedText. An empty key skips this step.
                            m_listArea.get(i).title = m_listArea.get(i).title.replace(m_szKey, CMTool.SetRedText(m_szKey));
                        }
                    }

                    // Advances only by the rows received, so an empty page leaves the offset
                    // unchanged.
                    m_index += list.size();
                }
                if(m_isSearch)
                {
                    m_adapter.notifyDataSetChanged();
                }
                else
                {
                    m_adapterArea.notifyDataSetChanged();
                }
                updateSuccessView();
                CMTool.progressDialogDismiss();
            }

            @Override
            public void onFailure(String errorMsg) {
                CMTool.progressDialogDismiss();
                onRefreshComplete();
                updateSuccessView();
                // An error string equal to Cmd.HttpResultEmpty is treated as the end of the list
                // and disables load-more; other failures leave the paging settings as they were.
                if (errorMsg != null && errorMsg.equals(String.valueOf(Cmd.HttpResultEmpty)))
                {
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 2 is handled; other results are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 2: {
                        if(!m_isSearch) {
                            // A missing extra defaults to true, so the row is kept unless the
                            // detail screen returns false.
                            boolean bCollection = data.getBooleanExtra("m_bIsCollection", true);
                            if (!bCollection) {
                                // Removes by the index set when the row was clicked, and lowers
                                // m_index by one as DeleteFavorite does.
                                m_listArea.remove(m_nPositionTemp);
                                m_index--;
                                m_adapterArea.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
        }
    }

    /**
     * Shows the delete bar and tells the adapter to enter delete mode; it requires favorites mode,
     * since m_adapterArea is only created then.
     */
    public void setVisible() {

        m_layoutDel.setVisibility(View.VISIBLE);
        m_showDel.m_bIs2Visible = true;
        m_adapterArea.notifyDataSetChanged();
    }

    @Override
    public int getMainLayout() {
        // initViews looks up the list view, the delete bar and the three buttons in this layout.
        return R.layout.fragment_mooc;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Either adapter may be null depending on mode, so only the one that was created is
        // unregistered.
        if(m_adapterArea != null)
            m_adapterArea.unregisterEventBus();

        if(m_adapter != null)
            m_adapter.unregisterEventBus();
    }
}
