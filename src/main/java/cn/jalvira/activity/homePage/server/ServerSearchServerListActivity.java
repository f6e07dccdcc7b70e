/*
 * Shows a paged, pull-to-refresh list of services, filtered by category, sort order and the city
 * held in ServerActivity, with any search key highlighted in the names. initVariables reads the
 * optional category entity and search key, initViews wires the list and the two filter popups, and
 * loadData starts the first request. Every filter change and pull-down goes through setRefresh,
 * which resets the offset and the refresh flag, so the next successful FetchFwtservice replaces
 * the rows instead of appending. A single ICustomListener serves the popups (codes 0 and 1) and
 * the adapter's row buttons (codes 3 and 4).
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.adapter.ServerListServerAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.model.ServerTypeListEntity;
import cn.jalvira.popupwindow.PopupWindowServerSort;
import cn.jalvira.popupwindow.PopupWindowServerTypeSingle;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 服务  -- 首页--  热门服务--更多
 */
public class ServerSearchServerListActivity extends BaseActivity {

    private PullRefreshListView m_listview;
    private ServerListServerAdapter m_adapter;
    private ArrayList<ServerListEntity> m_lists;
    private ServerTypeListEntity m_entity;
    private LinearLayout m_layoutType, m_layoutSort;
    private TextView m_textType, m_textSort;

    /**
     * Offset sent to the server. It grows by the number of rows received, so two full pages after
     * a refresh leave it at 20.
     */
    private int m_index = 0;
    /**
     * When true, the next successful response clears m_lists before adding rows. That success then
     * sets it back to false so later pages append.
     */
    private boolean m_isRefresh = true;
    /**
     * In this class m_kind2 is only ever set to empty, so the second category level is always sent
     * blank.
     */
    private String m_type = "", m_kind1 = "", m_kind2 = "";
    /**
     * Empty means the default order. Codes "3" to "6" select rating or docking-count order, as
     * mapped in listener case 1.
     */
    private String m_sort = "";
    private String m_szKey = "";

    @Override
    protected void initVariables() {

        // The extra may be absent. A null entity leaves the category filter empty (see the check
        // in initViews).
        m_entity = getIntent().getParcelableExtra("item");
        m_szKey = getIntent().getStringExtra("key");
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("热门服务");
        m_layoutType = (LinearLayout) getViewById(R.id.layout_type);
        m_textType = (TextView) getViewById(R.id.text_type);
        m_layoutSort = (LinearLayout) getViewById(R.id.layout_sort);
        m_textSort = (TextView) getViewById(R.id.text_sort);

        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_adapter = new ServerListServerAdapter(ServerSearchServerListActivity.this, m_lists, R.layout.list_item_server_like, listener);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // The offset is kept, so the next page is appended after the rows already shown.
                m_isRefresh = false;
                FetchFwtservice();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(ServerSearchServerListActivity.this, ServerDetailActivity.class);
                intent.putExtra("item", (Parcelable) m_lists.get(i));
                jumpActivity(intent);
            }
        });
        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup receives the current category ids and reports the user's pick through
                // listener code 0.
                PopupWindowServerTypeSingle popupWindow = new PopupWindowServerTypeSingle(ServerSearchServerListActivity.this, view, view.getWidth(), listener, m_kind1, m_kind2);
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
                CMTool.showPopupdown(popupWindow, m_layoutType);
            }
        });
        m_layoutSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Receives the current sort code and reports the choice through listener code 1.
                PopupWindowServerSort popupWindow = new PopupWindowServerSort(ServerSearchServerListActivity.this, view, view.getWidth(), listener, m_sort, "server");
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(popupWindow, m_layoutSort);
            }
        });
        // Only m_kind1 is preset, and only when the entity has a name, so the first fetch is
        // limited to that category.
        if (m_entity != null && !StringUtils.isEmpty(m_entity.base_Name)) {
            m_kind1 = m_entity.base_Id;
            m_textType.setText(m_entity.base_Name);
        }
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_server_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_adapter.unregistEventBus();
    }

    /**
     * Codes: 0 is a category pick, 1 is a sort pick, 3 contacts a service's creator, and 4 adds it
     * to favorites. Any other code is ignored.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int nListener, Object object, int nId) {
            ServerTypeListEntity entity;
            String text = "综合排序";
            ServerListEntity model;
            switch (nListener) {
                case 0:
                    entity = (ServerTypeListEntity) object;
                    // The "全部" entry with an empty parent id clears both category ids. Any other
                    // entry becomes the first-level filter and clears the second level.
                    if ("全部".equals(entity.base_Name) && "".equals(entity.base_ParentId)) {
                        m_kind1 = "";
                        m_kind2 = "";
                        m_type = "全部";
                        m_textType.setText("全部分类");
                    } else {
                        m_kind1 = entity.base_Id;
                        m_kind2 = "";
                        m_type = entity.base_Name;
                        m_textType.setText(m_type);
                    }
                    // Saves kind1:kind2:sort with a trailing space. For example, kind1 "12", an
                    // empty kind2 and sort "4" store "12::4 ".
                    SetMgr.PutString("serverServer", m_kind1 + ":" + m_kind2 + ":" + m_sort + " ");
                    setRefresh();
                    break;
                case 1:
                    // An unmatched code such as "1" or "2" leaves the label as "综合排序". The check
                    // below then resets m_sort to empty, so the server gets the default order.
                    m_sort = object.toString();
                    if ("3".equals(m_sort))
                        text = "好评率从低到高";
                    else if ("4".equals(m_sort))
                        text = "好评率从高到低";
                    else if ("5".equals(m_sort))
                        text = "对接量从低到高";
                    else if ("6".equals(m_sort))
                        text = "对接量从高到低";
                    m_textSort.setText(text);
                    if ("综合排序".equals(text)) {
                        m_sort = "";
                        m_textSort.setText("综合排序");
                    }
                    SetMgr.PutString("serverServer", m_kind1 + ":" + m_kind2 + ":" + m_sort + " ");
                    setRefresh();
                    break;
                case 3:

                    // Contacting requires login. A guest is sent to the login screen, and the
                    // action is not resumed afterwards.
                    if (!((MyApplication) getApplication()).IsLogin()) {
                        jumpActivity(new Intent(ServerSearchServerListActivity.this, LoginActvity.class));
                        return;
                    }
                    model = (ServerListEntity) object;
                    // id_Creator is parsed as a long, so a non-numeric value throws
                    // NumberFormatException here.
                    CMTool.jumpContact(ServerSearchServerListActivity.this, Long.valueOf(model.id_Creator));

                    break;
                case 4:
                    model = (ServerListEntity) object;
                    // AddFavorite runs its own login check, so this case doesn't check first.
                    AddFavorite(model.base_Id);
                    break;
            }
        }
    };

    //----------------------------------------------- 初始化加载 -------------------------------------------------
    private void setRefresh() {
        // The old rows stay visible during the request. They are only cleared when a successful
        // response arrives.
        m_index = 0;
        m_isRefresh = true;
        FetchFwtservice();
    }

    /**
     * One method serves both directions, so it ends the refresh and the load indicators together.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * The page size is 10. For example, 7 rows mark the last page and turn pull-up off, while
     * exactly 10 keep it on. A null list keeps "has more" without touching pull-load.
     */
    private void setMore(List list) {
        if (list == null) {
            m_listview.setHasMoreData(true);
        } else if (list.size() < 10) {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        } else {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        }
    }

    public void FetchFwtservice() {
        String szLocal = "";
        // An empty city or "全国" means no city filter. ServerActivity.m_City is static state shared
        // with that screen.
        if (!StringUtils.isEmpty(ServerActivity.m_City) && !"全国".equals(ServerActivity.m_City)) {
            szLocal = ServerActivity.m_City;
        }

        // The arguments are offset m_index, page size 10, sort, the city, both category ids and
        // the search key. The other filters are sent empty.
        UtilModel.FetchList(ServerSearchServerListActivity.this, UtilHttpRequest.getIServerResource().FetchFwtservice(m_index, 10, m_sort
                , "", szLocal, "", m_kind1, m_kind2, m_szKey, "", ""), new ResultArrayCallBackNew<ServerListEntity>() {
            @Override
            public void onSuccess(ArrayList<ServerListEntity> array) {
                // The list is cleared only here, after the refresh request succeeds. This avoids
                // showing an empty list while waiting.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                // setMore sees the raw page size before the rows are highlighted or appended.
                setMore(array);
                if (!StringUtils.isEmpty(array)) {
                    // Every occurrence of the key in agencyName and base_Name is replaced with
                    // CMTool.SetRedText markup. This changes the entities that are stored in
                    // m_lists.
                    if (!StringUtils.isEmpty(m_szKey)) {
                        for (int i = 0; i < array.size(); i++) {
                            array.get(i).agencyName = array.get(i).agencyName.replace(m_szKey, CMTool.SetRedText(m_szKey));
                            array.get(i).base_Name = array.get(i).base_Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                        }
                    }
                    m_lists.addAll(array);
                    // The offset advances only by rows actually received, which keeps the next
                    // request aligned with m_lists.
                    m_index += array.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String e) {
                onRefreshComplete();
                updateSuccessView();
                if (e != null) {
                    // An empty-result code on the first page clears the old rows, so a filter with
                    // no matches shows nothing. On a later page the rows are kept and only loading
                    // is turned off. Other failures leave the list and the flags unchanged.
                    if (e.equals(String.valueOf(Cmd.HttpResultEmpty))) {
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
     * The favorite is sent with type "service" and the session id. The reply's "ret" value "ok" or
     * "exist" picks the toast, and any other value or failure shows nothing.
     */
    private void AddFavorite(String szId) {
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(ServerSearchServerListActivity.this, LoginActvity.class));
            return;
        }
        IServerResource iRequest = UtilHttpRequest.getIServerResource();
        MyApplication finalApplication = (MyApplication) getApplication();
        UtilModel.FetchMap(ServerSearchServerListActivity.this, iRequest.AddFavorite(szId, "service", finalApplication.m_szSessionId), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                if (result != null) {
                    String szRet = result.get("ret");
                    if (szRet.equals("ok")) {
                        toast("收藏成功");
                    } else if (szRet.equals("exist")) {
                        toast("已经收藏");
                    }
                }
            }

            @Override
            public void onFailure(String e) {

            }
        });
    }
}
