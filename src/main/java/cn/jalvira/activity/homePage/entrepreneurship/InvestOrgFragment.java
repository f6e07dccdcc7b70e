/*
 * Shows a paged list of investment-organization entries in one of two modes, chosen by the
 * "issearch" argument: keyword search, where a row's action adds a favorite, or the user's
 * favorites, where rows can be removed one at a time, by selection, or all at once.
 * FetchEntrepreneurInvestOrgList loads pages of 10 rows from offset m_index into m_listArea, the
 * one list that backs whichever adapter exists. A refresh resets m_index to 0, so the next
 * successful page replaces the list. Each removal of a single row also decrements m_index.
 * m_showDel and m_layoutDel toggle delete mode: setVisible turns it on, and every delete response
 * or cancel turns it off.
 */
package cn.jalvira.activity.homePage.entrepreneurship;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import cn.jalvira.model.EntrepreneurInvestOrgListEntity;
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
 * initVariables must run before initViews, because initViews hands the adapter created in
 * initVariables to the list view.
 */
public class InvestOrgFragment extends BaseFragment {

    /**
     * Offset sent as the start of the next page request. It is 0 for a fresh load, grows by each
     * page's size, and drops by one for each row removed; after two full pages it is 20.
     */
    private int                                   m_index      = 0;
    /**
     * Row index remembered before a request or child activity. A later callback removes this row
     * once the detail screen confirms the favorite is gone.
     */
    private int                                   m_nPositionTemp = -1;
    /**
     * Shared by whichever adapter exists. Loads, deletions and detail results all edit it in place
     * and then notify the adapter.
     */
    private List<EntrepreneurInvestOrgListEntity> m_listArea;
    private PullRefreshListViewViewpaper          m_listview;
    /**
     * Created only in favorites mode; stays null in search mode.
     */
    private MyEntrepreneurCollectAdapter          m_adapterArea;
    /**
     * Created only in search mode; stays null in favorites mode.
     */
    private MyEntrepreneurSerchAdapter            m_adapter;
    /**
     * Sent as the search query and used to mark matches in row names. It is "" when the arguments
     * lack "key", and null when there are no arguments at all.
     */
    private String                                m_szKey;
    private MyApplication                         m_application;
    private boolean                               m_isSearch;
    /**
     * Passed to the favorites adapter. m_bIs3Visible is set true to enter delete mode and false
     * after each delete response or cancel, always followed by notifyDataSetChanged so that rows
     * redraw.
     */
    private ImsShowDel                            m_showDel;
    private RelativeLayout                        m_layoutDel;
    private TextView                              m_btnCancle;
    private TextView                              m_btnDelete;
    private TextView                              m_btnAllDelete;
    /**
     * Receives row actions raised by either adapter. value is the row's entity and position is its
     * index; ids other than 3 and 4 are ignored.
     */
    private ICustomListener                       listener     = new ICustomListener() {

                                                                   @Override
                                                                   public void onCustomListener(
                                                                           int id,
                                                                           Object value,
                                                                           final int position) {
                                                                       // Id 3 opens a contact with the row's creator, but
                                                                       // only for a logged-in user.
                                                                       if (id == 3) {
                                                                           if (!m_application
                                                                                   .IsLogin()) {
                                                                               jumpActivity(new Intent(
                                                                                       getActivity(),
                                                                                       LoginActvity.class));
                                                                               // A guest is sent to the login screen instead, and
                                                                               // no contact is opened.
                                                                               return;
                                                                           }
                                                                           EntrepreneurInvestOrgListEntity entity = (EntrepreneurInvestOrgListEntity) value;

                                                                           CMTool.jumpContact(
                                                                                   getActivity(),
                                                                                   entity.creator);

                                                                       } else if (id == 4) {
                                                                           // Recorded before the request.
                                                                           m_nPositionTemp = position;
                                                                           EntrepreneurInvestOrgListEntity entity = (EntrepreneurInvestOrgListEntity) value;
                                                                           // Search mode adds the favorite by baseId. Favorites
                                                                           // mode deletes it by rel_Id.
                                                                           if (m_isSearch) {
                                                                               AddFavorite(entity.baseId,entity.baseName);
                                                                           } else {
                                                                               DeleteFavorite(entity.rel_Id);
                                                                           }
                                                                       }

                                                                   }
                                                               };

    /**
     * Requires login, then posts the id with type "jrinvest" and the session id. Only the "ok" and
     * "exist" results show a toast; other results and failures show nothing, and the list is never
     * changed here.
     */
    private void AddFavorite(String szId,String baseName) {
        if (!m_application.IsLogin()) {
            jumpActivity(new Intent(
                    getActivity(),
                    LoginActvity.class));
            return;
        }
        Call<Object> call = UtilHttpRequest.getIEntrepreneurResource().AddFavorite(szId,"jrinvest",MyApplication.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map != null) {
                    String ret = map.get("ret");
                    if (ret.equals("ok")) {
                        toast("收藏成功");
                    } else if (ret.equals("exist")) {
                        toast("已经收藏");
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    /**
     * On "ok", removes the row whose rel_Id matches szId. On any other "ret", only closes the delete bar.
     * In both cases the adapter's delete mode is turned off.
     */
    private void DeleteFavorite(final String szId) {
        // Sends one delete request for a single rel_Id; the list is updated only in the callback.
        Call<Object> call = UtilHttpRequest.getIEntrepreneurResource().DelFavorite(szId,MyApplication.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map != null) {
                    String ret = map.get("ret");

                    if (ret.equals("ok")) {
                        toast("收藏已取消");
                        // The row is found by its id, since several deletions may be pending.
                        for (int i = 0; i < m_listArea.size(); i++) {
                            if (TextUtils.equals(szId, m_listArea.get(i).rel_Id)) {
                                m_listArea.remove(i);
                                // The next page request now starts one row earlier: with 20 rows
                                // loaded and one deleted, the next load asks for offset 19.
                                m_index--;
                                break;
                            }
                        }
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs3Visible = false;
                        m_adapterArea.notifyDataSetChanged();
                    } else {
                        toast("取消失败");
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs3Visible = false;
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
     * Asks the server to drop every "jrinvest" favorite of the session. On "ok" the local list is
     * cleared, and m_index is left as it is.
     */
    private void DeleteAllFavorite() {
        Call<Object> call = UtilHttpRequest.getIEntrepreneurResource().DelAllFavorite("jrinvest",MyApplication.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map != null) {
                    String ret = map.get("ret");
                    if (ret.equals("ok")) {
                        toast("收藏已取消");
                        m_listArea.clear();
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs3Visible = false;
                        m_adapterArea.notifyDataSetChanged();
                    } else {
                        toast("取消失败");
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs3Visible = false;
                        m_adapterArea.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_mooc;
    }

    @Override
    protected void initVariables() {
        // Without arguments, m_isSearch stays false, so the fragment runs in favorites mode.
        if (getArguments() != null){
            m_isSearch = getArguments().getBoolean("issearch",false);
            m_szKey = getArguments().getString("key","");
        }
        m_index = 0;
        m_application = (MyApplication) getActivity().getApplication();
        m_listArea = new ArrayList<>();
        m_showDel = new ImsShowDel();
        if (m_isSearch) {
            m_adapter = new MyEntrepreneurSerchAdapter(getActivity(), m_listArea, R.layout.list_item_server_like, listener,"3");
        }else {
            m_adapterArea = new MyEntrepreneurCollectAdapter(getActivity(), m_listArea, R.layout.list_item_server_like, listener,"3",m_showDel);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_listview = (PullRefreshListViewViewpaper) getViewById(R.id.list_view);
        m_layoutDel = (RelativeLayout) getViewById(R.id.layout_del);
        m_btnCancle = (TextView) getViewById(R.id.button_cancle);
        m_btnDelete = (TextView) getViewById(R.id.button_delete);
        m_btnAllDelete = (TextView) getViewById(R.id.button_all_delete);
        if (m_isSearch) {
            m_listview.setAdapter(m_adapter);
        }else{
            m_listview.setAdapter(m_adapterArea);
        }
        // Pull-down restarts from offset 0. Pull-up loads the next page from the current m_index.
        m_listview.setOnPullListener(new PullRefreshListViewViewpaper.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchEntrepreneurInvestOrgList();
            }
        });

        // Stores the tapped index for onActivityResult and opens the detail screen with the row's
        // rel_Id under request code 3.
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                m_nPositionTemp = i;
                EntrepreneurInvestOrgListEntity entity = m_listArea.get(i);
                Intent intent = new Intent(getActivity(), InvestOrgActivity.class);
                intent.putExtra("id",entity.rel_Id);
                startActivityForResult(intent, 3);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Marks every row as selected while the dialog is open. Confirming deletes all favorites
        // on the server; the negative button or backing out clears the marks again.
        m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_listArea.size() == 0){
                    toast("没有要删除的收藏信息");
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("删除收藏");
                builder.setMessage("删除全部收藏？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteAllFavorite();
                    }
                });

                for (int i = 0; i < m_listArea.size(); i++) {
                    m_listArea.get(i).m_bSelected = true;
                    m_adapterArea.notifyDataSetChanged();
                }
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < m_listArea.size(); i++) {
                            m_listArea.get(i).m_bSelected = false;
                            m_adapterArea.notifyDataSetChanged();
                        }

                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        for (int i = 0; i < m_listArea.size(); i++) {
                            m_listArea.get(i).m_bSelected = false;
                            m_adapterArea.notifyDataSetChanged();
                        }
                    }
                });
                builder.create();
                builder.show();
            }
        });

        // Counts the selected rows and refuses to continue when there are none, before asking for
        // confirmation.
        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectCount = 0;
                for (int i = 0; i < m_listArea.size(); i++) {
                    if (m_listArea.get(i).m_bSelected) {
                        selectCount += 1;
                    }
                }
                if (selectCount == 0) {
                    toast("至少选择一条收藏记录进行删除");
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("删除收藏");
                builder.setMessage("删除所选收藏？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Requests go out in list order while the list is still unchanged.
                        // m_nPositionTemp ends at the last selected index: with rows 1 and 4
                        // selected, two requests are sent and it holds 4.
                        for (int i = 0; i < m_listArea.size(); i++) {
                            if (m_listArea.get(i).m_bSelected) {
                                m_nPositionTemp = i;
                                DeleteFavorite(m_listArea.get(i).rel_Id);
                            }
                        }
                    }
                });
                builder.setNegativeButton("取消",null);
                builder.create();
                builder.show();
            }
        });

        // Leaves delete mode but keeps each row's m_bSelected mark as it is.
        m_btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_layoutDel.setVisibility(View.GONE);
                m_showDel.m_bIs3Visible = false;
                m_adapterArea.notifyDataSetChanged();
            }
        });

    }

    /**
     * With m_index at 0, the success handler clears the list before adding the new page.
     */
    private void setRefresh() {
        m_index = 0;
        FetchEntrepreneurInvestOrgList();
    }

    /**
     * Stops both the refresh and load-more indicators, whichever one started the request.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A page of 10 or more rows keeps load-more on. A shorter page ends paging; for example, 7
     * rows turns it off. A null page sets has-more and leaves pull-load as it was.
     */
    private void setMore(List objects) {
        if (objects == null) {
            m_listview.setHasMoreData(true);
            return;
        }
        if (objects.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    // 加载数据
    private void FetchEntrepreneurInvestOrgList() {
        Call<List<EntrepreneurInvestOrgListEntity>> call = null;
        if(m_isSearch){
            call = UtilHttpRequest.getIEntrepreneurResource().FetchEntrepreneurInvestOrgList(m_index, 10, "", "", "", "", "", "", "", m_szKey);
        }else{
            call = UtilHttpRequest.getIEntrepreneurResource().FetchFavoriteEntreOrg(MyApplication.m_szSessionId, m_index, 10, "jrinvest");
        }
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList datas) {
                // An offset of 0 marks a first page, so the old rows are dropped before the new
                // ones are added.
                if (m_index == 0) {
                    m_listArea.clear();
                }
                onRefreshComplete();
                setMore(datas);
                if (!StringUtils.isEmpty(datas)) {
                    m_listArea.addAll(datas);
                    // Each new row's baseName has the keyword replaced by CMTool.SetRedText's
                    // version of it. The loop covers only the new page.
                    if (!StringUtils.isEmpty(m_szKey)){
                        for (int i = m_listArea.size() - datas.size(); i < m_listArea.size(); i++) {
                            m_listArea.get(i).baseName = m_listArea.get(i).baseName.replace(m_szKey,CMTool.SetRedText(m_szKey));
                        }
                    }

                    // Moves the offset past the rows just added: a second page of 10 after a first
                    // page of 10 gives 20.
                    m_index += datas.size();
                }

                if (m_isSearch) {
                    m_adapter.notifyDataSetChanged();
                }else {
                    m_adapterArea.notifyDataSetChanged();
                }

                updateSuccessView();
                CMTool.progressDialogDismiss();
            }


            // The Cmd.HttpResultEmpty code turns off further paging. Other errors end the
            // indicators and leave the list as it is.
            @Override
            public void onFailure(String errorMsg) {
                CMTool.progressDialogDismiss();
                onRefreshComplete();
                updateSuccessView();
                if (errorMsg != null) {
                    if (errorMsg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                        m_listview.setHasMoreData(false);
                        m_listview.setPullLoadEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Acts only on RESULT_OK for request 3 in favorites mode. If the detail screen reports
     * m_bIsCollection as false, the row at m_nPositionTemp is dropped and m_index goes down by
     * one; a missing extra defaults to true and keeps the row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 3) {
                    if (!m_isSearch) {
                        boolean bIsCollection = data.getBooleanExtra("m_bIsCollection", true);
                        if (!bIsCollection) {
                            m_listArea.remove(m_nPositionTemp);
                            m_index--;
                            m_adapterArea.notifyDataSetChanged();
                        }
                    }
                }


                break;
            case Activity.RESULT_CANCELED:
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData() {
        FetchEntrepreneurInvestOrgList();
    }

    // 显示删除布局
    public void setVisible() {
        m_layoutDel.setVisibility(View.VISIBLE);
        m_showDel.m_bIs3Visible = true;
        m_adapterArea.notifyDataSetChanged();
    }

    /**
     * Releases the event bus registration of whichever adapter was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (m_adapterArea != null) {
            m_adapterArea.unregisterEventBus();
        }
        if (m_adapter != null) {
            m_adapter.unregisterEventBus();
        }
    }
}
