/*
 * Shows a paged list of entrepreneurship spaces, either as search results or as the saved
 * favorites of the session user, chosen by the "issearch" argument. initVariables reads the
 * arguments, initViews installs one of two adapters over the shared m_lists, and loadData starts
 * the first fetch through refreshList and FetchEntre. Each fetched page is appended to m_lists and
 * advances m_nStartRow by its size, while removals shrink both the list and the offset so the next
 * load-more request starts at the right row. The delete bar opened by setVisible removes selected
 * or all favorites through server calls whose replies update the list.
 */
package cn.jalvira.activity.mine.myentrepreneurship;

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
import cn.jalvira.activity.homePage.entrepreneurship.SpaceActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.adapter.MyEntrepreneurCollectAdapter;
import cn.jalvira.adapter.MyEntrepreneurSerchAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EntrepreneurAreaListEntity;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsShowDel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.EntreViewModel;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 文件名称：cn.jalvira.activity.mine.myentrepreneurship
 * 功能：我的收藏-创业空间列表
 */
public class MyEntreSpaceListFragment extends BaseFragment {
    private PullRefreshListView m_listview;
    /**
     * Backing list shared by whichever adapter is installed; pages are appended here, names are
     * rewritten in place for highlighting, and m_bSelected flags on entries mark rows for batch
     * delete.
     */
    private ArrayList<EntrepreneurAreaListEntity> m_lists;
    /**
     * Only one of the two adapters is created, depending on m_isSearch; the other stays null.
     */
    private MyEntrepreneurSerchAdapter m_adapter;
    private MyEntrepreneurCollectAdapter m_adapterArea;
    private MyApplication m_application;
    /**
     * Offset of the next page, kept equal to rows loaded minus rows removed; for example, two
     * pages of 10 give 20, and one deletion then gives 19.
     */
    private int m_nStartRow = 0;
    /**
     * Page size; a page with fewer rows than this turns off load-more.
     */
    private int m_nRowCount = 10;
    // 列表是否为查询结果：查询时使用搜索adapter，否则使用收藏adapter
    private boolean m_isSearch;
    /**
     * Search key used only to highlight names; it defaults to an empty string when the argument is
     * absent, which turns highlighting off.
     */
    private String m_szKey;
    private Activity m_Context;
    private RelativeLayout m_layoutDel;
    private TextView m_btnCancle;
    private TextView m_btnDelete;
    private TextView m_btnAllDelete;
    /**
     * Index of the last row opened or acted on; onActivityResult removes the entry at this index.
     */
    private int m_nPositionTemp = -1;
    /**
     * Passed only to the collect adapter; its m_bIs1Visible flag is switched together with the
     * visibility of the delete bar.
     */
    private ImsShowDel m_showDel;

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    @Override
    protected void initVariables() {
        // With no arguments m_isSearch stays false, so the fragment runs in favorites mode with no
        // highlight key.
        if (getArguments() != null) {
            m_isSearch = getArguments().getBoolean("issearch", false);
            m_szKey = getArguments().getString("key", "");
        }
        m_application = (MyApplication) getActivity().getApplication();
        m_Context = getActivity();
        m_lists = new ArrayList<EntrepreneurAreaListEntity>();
        m_showDel = new ImsShowDel();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_layoutDel = (RelativeLayout) getViewById(R.id.layout_del);
        m_btnCancle = (TextView) getViewById(R.id.button_cancle);
        m_btnDelete = (TextView) getViewById(R.id.button_delete);
        m_btnAllDelete = (TextView) getViewById(R.id.button_all_delete);
        // Both adapters get the same list and listener; only the favorites adapter also gets
        // m_showDel.
        if (m_isSearch) {
            m_adapter = new MyEntrepreneurSerchAdapter(getActivity(), m_lists, R.layout.list_item_server_like, listener, "1");
            m_listview.setAdapter(m_adapter);
        } else {
            m_adapterArea = new MyEntrepreneurCollectAdapter(getActivity(), m_lists, R.layout.list_item_server_like, listener, "1", m_showDel);
            m_listview.setAdapter(m_adapterArea);
        }
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 通知关闭弹出框
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // Request code 1 below is the one onActivityResult checks before removing the row
                // at this remembered position.
                m_nPositionTemp = position;
                EntrepreneurAreaListEntity entity = m_lists.get(position);
                Intent intent = new Intent(getActivity(), SpaceActivity.class);
                intent.putExtra("spaceid", m_lists.get(position).cdSpace.base_Id);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        // Pull-down restarts from offset zero through refreshList; pull-up continues from the
        // current m_nStartRow.
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoad() {
                FetchEntre(m_nStartRow, m_nRowCount);
            }
        });
        // 全部删除
        m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list gets a toast and no dialog.
                if (m_lists.size() == 0) {
                    toast("没有要删除的收藏信息");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除全部收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeleteAllFavorite();
                        }
                    });
                    // All rows are marked selected before the dialog appears; the negative and
                    // cancel listeners clear the marks again, while confirming leaves them and
                    // lets DeleteAllFavorite clear the list on success.
                    for (int i = 0; i < m_lists.size(); i++) {
                        m_lists.get(i).m_bSelected = true;
                        m_adapterArea.notifyDataSetChanged();
                    }
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (int i = 0; i < m_lists.size(); i++) {
                                m_lists.get(i).m_bSelected = false;
                                m_adapterArea.notifyDataSetChanged();
                            }
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            for (int i = 0; i < m_lists.size(); i++) {
                                m_lists.get(i).m_bSelected = false;
                                m_adapterArea.notifyDataSetChanged();
                            }
                        }
                    });
                    builder.create();
                    builder.show();
                }
            }
        });
        // 按条删除
        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts marked rows; with none the user gets a toast instead of a dialog.
                int nSelectCount = 0;
                for (int i = 0; i < m_lists.size(); i++) {
                    if (m_lists.get(i).m_bSelected) {
                        nSelectCount++;
                    }
                }
                if (nSelectCount == 0) {
                    toast("至少选择一条收藏记录进行删除");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除所选收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends one separate DeleteFavorite request for each marked row; the
                            // list is not changed here, and each reply removes its row by id, so
                            // shifting indexes do not affect matching.
                            for (int i = 0; i < m_lists.size(); i++) {
                                if (m_lists.get(i).m_bSelected) {
                                    m_nPositionTemp = i;
                                    DeleteFavorite(m_lists.get(i).cdSpace.base_Id);
                                }
                            }
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            }
        });
        // 取消
        m_btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the bar and clears the flag shared with the favorites adapter, then
                // redraws; m_bSelected marks on rows are left as they are.
                m_layoutDel.setVisibility(View.GONE);
                m_showDel.m_bIs1Visible = false;
                m_adapterArea.notifyDataSetChanged();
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
        // Only RESULT_OK for request 1 in favorites mode is handled; a missing extra defaults to
        // true, so a row is removed only when the detail screen explicitly sends false.
        switch (resultCode) {
            // 在详情页收藏或者取消收藏成功回调
            case Activity.RESULT_OK:
                {
                    if (requestCode == 1) {
                        if (m_isSearch == false) {
                            boolean m_bIsCollection = data.getBooleanExtra("m_bIsCollection", true);
                            if (!m_bIsCollection) {
                                m_lists.remove(m_nPositionTemp);
                                // Lowering the offset keeps load-more aligned: with 10 rows loaded
                                // and one removed, the server's former row 10 is now row 9, which
                                // is where the next request starts.
                                if (m_nStartRow > 0) m_nStartRow--;
                                m_adapterArea.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
        }
    }

    private void refreshList() {
        // A zero offset makes onSuccess clear the list before appending, so the first page
        // replaces the old rows instead of adding to them.
        m_nStartRow = 0;
        FetchEntre(m_nStartRow, m_nRowCount);
    }

    /**
     * 获取创业空间列表
     */
    private void FetchEntre(int nStartRow, int nRowCount) {
        Call<List<EntrepreneurAreaListEntity>> call = null;
        if (m_isSearch == true) {
            // All seven filter arguments are empty strings; m_szKey is not sent and is used only
            // to highlight the returned names.
            call = UtilHttpRequest.getIEntrepreneurResource().FetchEntrepreneurAreaList(nStartRow, nRowCount, "", "", "", "", "", "", "");
        } else {
            // Favorites mode sends the session id and the type "space".
            call = UtilHttpRequest.getIEntrepreneurResource().FetchFavoriteEntreSpace(m_application.m_szSessionId, nStartRow, nRowCount, "space");
        }
        EntreViewModel.FetchFavoriteEntre((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                RefreshComplete();
                // m_nStartRow still holds the offset of this request, because it is advanced only
                // further down, so zero means a first page.
                if (m_nStartRow == 0) {
                    m_lists.clear();
                }
                // A full page means more may exist: with a page size of 10, 10 rows keep load-more
                // on and 7 rows turn it off.
                if (list.size() >= m_nRowCount) {
                    m_listview.setHasMoreData(true);
                } else {
                    m_listview.setHasMoreData(false);
                }
                m_lists.addAll(list);
                // The key is highlighted only when one was passed in. Every occurrence in every
                // new entry's name is replaced with the result of CMTool.SetRedText.
                if (StringUtils.isEmpty(m_szKey) == false) {
                    // Starts at the first newly appended entry, so with 10 old and 10 new rows
                    // only indexes 10 to 19 are rewritten and older names are not marked twice.
                    for (int i = m_lists.size() - list.size(); i < m_lists.size(); i++) {
                        m_lists.get(i).m_szSpaceName = m_lists.get(i).m_szSpaceName.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }
                // Advances the offset by the rows actually received, for example from 10 to 17
                // after a page of 7.
                m_nStartRow = m_nStartRow + list.size();
                if (m_isSearch) {
                    m_adapter.notifyDataSetChanged();
                } else {
                    m_adapterArea.notifyDataSetChanged();
                }
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg) {
                // Refresh indicators are stopped before anything else, so a failed request does
                // not leave a spinner running.
                RefreshComplete();
                updateSuccessView();
                // The list is cleared only when the failure message equals the empty-result code,
                // the fragment is visible, and this was a first page; any other failure keeps the
                // rows already shown.
                if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty)) && m_bIsVisible == true && m_nStartRow == 0) {
                    m_lists.clear();
                    if (m_isSearch) {
                        m_adapter.notifyDataSetChanged();
                    } else {
                        m_adapterArea.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Set by setUserVisibleHint and false until the fragment is first reported visible.
     */
    private boolean m_bIsVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            m_bIsVisible = true;
        } else {
            m_bIsVisible = false;
        }
    }

    /**
     * Ends the pull-down and load-more states together, because either gesture may have started
     * the request.
     */
    private void RefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * 显示删除操作栏
     */
    public void setVisible() {
        // The bar and the shared flag are set together, matching the cancel button and delete
        // replies, which reset both together.
        m_layoutDel.setVisibility(View.VISIBLE);
        m_showDel.m_bIs1Visible = true;
        m_adapterArea.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销EventBus
        if (m_adapterArea != null) {
            m_adapterArea.unregisterEventBus();
        }
        if (m_adapter != null) {
            m_adapter.unregisterEventBus();
        }
    }

    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int nEventCode, Object stObj, int nPosition) {
            // Codes 3 and 4 come from the adapters through this listener; any other code is
            // ignored.
            switch (nEventCode) {
                case 3: {
                    // A user who is not logged in is sent to the login screen and the contact jump
                    // is skipped.
                    if (!m_application.IsLogin()) {
                        Intent intent = new Intent(getActivity(), LoginActvity.class);
                        jumpActivity(intent);
                        return;
                    }
                    EntrepreneurAreaListEntity spaceContacts = (EntrepreneurAreaListEntity) stObj;
                    CMTool.jumpContact(getActivity(), spaceContacts.m_ulUserId);
                }
                break;
                case 4: {
                    // The position is stored, but the delete reply removes the row by id rather
                    // than by this index.
                    m_nPositionTemp = nPosition;
                    EntrepreneurAreaListEntity entity = (EntrepreneurAreaListEntity) stObj;
                    if (m_isSearch) {
                        // 添加收藏
                        AddFavorite(entity.m_szSpaceId, entity.m_szSpaceName);
                    } else {
                        // 取消收藏
                        DeleteFavorite(entity.cdSpace.base_Id);
                    }
                }
                break;
            }
        }
    };

    /**
     * 添加收藏
     */
    private void AddFavorite(String entre_id, String entre_name) {
        // The login check runs before any request is built, so no session id is sent when logged
        // out.
        if (m_application.IsLogin() == false) {
            Intent intent = new Intent(getActivity(), LoginActvity.class);
            jumpActivity(intent);
            return;
        }
        Call<Object> call = UtilHttpRequest.getIEntrepreneurResource().AddFavorite(entre_id, "space", m_application.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String,String> map) {
                // A null map does nothing; "ok" and "exist" each show a toast, and any other value
                // stays silent, as does a failed call.
                if (map != null) {
                    String szRet = map.get("ret");
                    if (szRet.equals("ok")) {
                        toast("收藏成功");
                    } else if (szRet.equals("exist")) {
                        toast("已经收藏");
                    }
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * 取消收藏
     */
    private void DeleteFavorite(final String entre_id) {
        // No login check is made here; the session id is sent as it stands.
        Call<Object> call = UtilHttpRequest.getIEntrepreneurResource().DelFavorite(entre_id, m_application.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String,String> map) {
                if (map != null) {
                    String szRet = map.get("ret");
                    if (szRet.equals("ok")) {
                        toast("收藏已取消");
                        // Removes only the first row whose id matches, using null-tolerant
                        // equality, and lowers the offset by one so later pages stay aligned.
                        for (int i = 0; i < m_lists.size(); i++) {
                            if (TextUtils.equals(entre_id, m_lists.get(i).cdSpace.base_Id)) {
                                m_lists.remove(i);
                                if (m_nStartRow > 0) m_nStartRow--;
                                break;
                            }
                        }
                        // The delete bar is closed whether the reply is "ok" or not.
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs1Visible = false;
                        m_adapterArea.notifyDataSetChanged();
                    } else {
                        toast("取消失败");
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs1Visible = false;
                        m_adapterArea.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * 取消全部收藏
     */
    private void DeleteAllFavorite() {
        // Removes every favorite of type "space" for the session in a single request.
        Call<Object> call = UtilHttpRequest.getIEntrepreneurResource().DelAllFavorite("space", m_application.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String,String> map) {
                if (map != null) {
                    String szRet = map.get("ret");
                    // "ok" empties the local list; any other value only shows a failure toast, and
                    // both paths close the delete bar.
                    if (szRet.equals("ok")) {
                        toast("收藏已取消");
                        m_lists.clear();
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs1Visible = false;
                        m_adapterArea.notifyDataSetChanged();
                    } else {
                        toast("取消失败");
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs1Visible = false;
                        m_adapterArea.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }
}
