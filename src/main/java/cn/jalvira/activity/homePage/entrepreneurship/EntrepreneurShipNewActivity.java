/*
 * Runs the entrepreneurship hub screen. A header holds a search entry, a grid of eight categories
 * and a row of filter buttons, and sits above a pull-to-refresh list whose rows may be spaces,
 * finance projects, investors, moocs, meetings, policy news or service agencies. Tapping a
 * category sets m_kind0 and m_KindType, rebuilds the filter row through ShowType and addView,
 * prefetches option lists with FetchKindType, then calls setRefresh, which resets paging and lets
 * FetchEntrepreneur pick the loader for that category. Popup choices are written to SetMgr keys
 * that the loaders read on every request, so SetMgr is the shared state between typeClick and the
 * Fetch methods, and onDestroy blanks those keys. Buttons inside rows call back through the
 * listener field to open links, share, contact, add favourites or sign up.
 */
package cn.jalvira.activity.homePage.entrepreneurship;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.SearchActivity;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.activity.homePage.meeting.MeetingSignUpActivity;
import cn.jalvira.activity.homePage.org.OrgActivity;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;
import cn.jalvira.activity.homePage.server.MyServerSendMsgListActivity;
import cn.jalvira.activity.homePage.server.ServerMapActivity;
import cn.jalvira.activity.homePage.server.ServerOrgActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.myentrepreneurship.MyEntrepreneurshipCollectActivity;
import cn.jalvira.adapter.EntrepreneurAreaListAdapter;
import cn.jalvira.adapter.EntrepreneurListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.EntrepreneurAreaListEntity;
import cn.jalvira.model.EntrepreneurFinanceListEntity;
import cn.jalvira.model.EntrepreneurHeaderEntity;
import cn.jalvira.model.EntrepreneurInvestOrgListEntity;
import cn.jalvira.model.EntrepreneurMoocsListEntity;
import cn.jalvira.model.ImsMeeting;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.ServerOrgEntity;
import cn.jalvira.popupwindow.PopupWindowEntrepreneurArea;
import cn.jalvira.popupwindow.PopupWindowEntrepreneurPolicyArea;
import cn.jalvira.popupwindow.PopupWindowEntrepreneurServerType;
import cn.jalvira.popupwindow.PopupWindowEntrepreneurTwoType;
import cn.jalvira.popupwindow.PopupWindowEntrepreneurType;
import cn.jalvira.popupwindow.PopupWindowSystem;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.EventBusKey;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.MyGridView;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListViewViewpaper;
import cn.jalvira.viewModel.MeetingViewModel;
import cn.jalvira.viewModel.PolicyViewModel;
import cn.jalvira.viewModel.SearchViewModel;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * 主题 :创业通界面
 */
public class EntrepreneurShipNewActivity extends BaseActivity {

    /**
     * Header view from createView, added to the list as a header. Every list position is therefore
     * one higher than its index in m_listArea.
     */
    private View m_Header;
    /**
     * m_sysText is the 系统 button of the policy filter row. addView captures it so the policy area
     * popup can reset that button's text when the place or department changes.
     */
    private TextView m_textSearch, m_sysText;
    private MyGridView m_gridview;
    /**
     * One cell per m_szEntrpreneurKind entry, in that order. A cell's m_szIsSelect flag marks it
     * as the highlighted grid cell.
     */
    private List<EntrepreneurHeaderEntity> m_lists;
    private EntrepreneurListAdapter m_adapter;
    private ImageView m_imageTop, m_imageMap, m_imageNewMsg;
    protected ImageView m_imageSend;
    private PullRefreshListViewViewpaper m_listview;
    private EntrepreneurAreaListAdapter m_adapterArea;
    /**
     * Row of filter buttons inside the header. ShowType tags each child with its filter index, and
     * typeClick reads that tag to know which filter was tapped.
     */
    private LinearLayout m_layoutKindType;
    /**
     * Rows of whichever category is active. Element types differ per category, so the item click
     * handler and the mooc event handler check each element's class before casting.
     */
    private List<Object> m_listArea;
    private MyApplication m_application;

    /**
     * The "type" intent extra. When it is non-empty the screen opens on that category, and the
     * grid click logic treats cell 3 instead of cell 0 as the default cell.
     */
    private String m_szType;
    /**
     * Offset of the next page sent to the server. setRefresh resets it to 0 and each successful
     * page adds the number of rows received, so after two full pages of 10 it is 20.
     */
    private int m_index = 0;
    /**
     * When true, the next successful page replaces m_listArea instead of appending to it.
     * setRefresh sets it; onLoad and most success handlers clear it.
     */
    private boolean m_isRefresh = true;
    /**
     * In-memory copy of the persisted EntrepreneurIsNear flag. The 附近 filter toggles it and
     * FetchMeetingList reloads it before each request.
     */
    private boolean m_bIsNear = true;
    /**
     * Lets the first setRefresh run without a progress dialog; every later refresh shows one.
     */
    private boolean m_isFirst = true;
    /**
     * Category name that FetchEntrepreneur dispatches on; an empty string is handled like 空间. It
     * is static, so one value is shared by all instances of this activity in the process and
     * survives after an instance is destroyed.
     */
    public static String m_kind0 = "";
    /**
     * Comma-separated filter labels of the selected category, split by ShowType into one button
     * each. Static like m_kind0, so it keeps the last category's labels between instances.
     */
    protected static String m_KindType = "";
    /**
     * Scratch value reused for several purposes: the stored display label addView puts on a
     * button, the stored id handed to a popup when it opens, and the server type id that
     * FetchFwtOrgList sends.
     */
    private String m_kind1 = "";
    /**
     * Code and label of the option list being prefetched in FetchKindType. Each loop pass
     * overwrites them, so after the loop they hold the last pair.
     */
    private String m_szCodeId = "";
    private String m_szPprt = "";
    /**
     * Region parts shared by the loaders, the popups and the policy item click. Each loader that
     * sends them first reassigns them from its own SetMgr key, so a request never carries another
     * category's region.
     */
    private String m_szProvince = "";
    private String m_szCity = "";
    private String m_szDistrict = "";
    private String m_szPlace = "";
    /**
     * Department part of the policy area key. FetchPolicyNewsList parses it, and when it is 国务院
     * the request sends 中央 as the place.
     */
    private String m_szDepartment = "";

    /**
     * Category order used as the type index by addView, typeClick, FetchKindType and loadData. It
     * differs from the grid order, so grid cells are matched by name: 慕课 is grid cell 2 but type
     * 3.
     */
    private String[] m_szKind = {"空间", "融资项目", "投资机构(人)", "慕课", "活动", "政策", "服务机构", "政务"};
    /**
     * Grid order of the header cells, paired index by index with m_szEntrpreneurKindType. 政务 sits
     * second here but last in m_szKind.
     */
    private String[] m_szEntrpreneurKind = {"空间", "政务", "慕课", "融资项目", "投资机构(人)", "活动", "政策", "服务机构"};
    /**
     * Filter labels for each grid cell, comma separated. An empty entry (政务, 投资机构(人)) gives that
     * category no filter buttons at all.
     */
    private String[] m_szEntrpreneurKindType = {"分类,地域,规模,基础服务类型,增值服务类型", "", "分类,费用", "项目领域,融资阶段,地域", "", "分类,时段,价格,附近", "政策分类,地域,系统", "分类,地域"};
    /**
     * Each entry is "code,label". The code is sent to the server to fetch that option list and
     * also forms the cache key code+"new" in SetMgr.
     */
    private String[] m_szAreaKindtype = {"CB,空间类型", "CC,空间基础服务类型", "CD,空间增值服务类型", "CE,空间尺寸"};
    private String[] m_szFinanceKindtype = {"XMFinanceStep,融资阶段", "XMIndustry,项目领域"};
    private String[] m_szMoocsKindtype = {"ZXKC,幕课类型", "CG,幕课付费类型"};

    @Override
    protected void initVariables() {

        // Defaults to false when the flag was never stored.
        m_bIsNear = SetMgr.GetBoolean("EntrepreneurIsNear", false);
        m_application = (MyApplication) getApplication();
        // Null or empty when the caller passed no type; both cases are handled as no preset
        // category.
        m_szType = getIntent().getStringExtra("type");

        m_lists = new ArrayList<>();
        m_listArea = new ArrayList<>();

        // Walks both arrays with one index, so m_szEntrpreneurKindType must be at least as long as
        // m_szEntrpreneurKind, or the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < m_szEntrpreneurKind.length; i++) {
            EntrepreneurHeaderEntity header = new EntrepreneurHeaderEntity();
            header.m_szTypeName = m_szEntrpreneurKind[i];
            header.m_KindType = m_szEntrpreneurKindType[i];
            m_lists.add(header);
        }

    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_entrepreneur;
    }

    @Override
    public void action_Right1Image(View view) {
        final List<BasePopUpWindowModel> list = new ArrayList<>();

        BasePopUpWindowModel myCol = new BasePopUpWindowModel();
        myCol.m_nId = R.mipmap.icon_pop_save;
        myCol.m_szName = "我的收藏";
        list.add(myCol);

        ShowPopupWindow(view, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str = list.get(position).m_szName;
                // Matches on the entry's name rather than its position, so a new entry needs a
                // name and a matching case, not a fixed index.
                switch (str) {
                    case "我的收藏":
                        if (!((MyApplication) getApplication()).IsLogin()) {
                            jumpActivity(new Intent(EntrepreneurShipNewActivity.this, LoginActvity.class));
                        } else {
                            Intent intent = new Intent(EntrepreneurShipNewActivity.this, MyEntrepreneurshipCollectActivity.class);
                            jumpActivity(intent);
                        }
                        break;

                }
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("创业通");
        setShowRight1Image(true);
        m_imageTop = (ImageView) findViewById(R.id.image_top);
        m_imageSend = (ImageView) getViewById(R.id.image_send);
        m_imageMap = (ImageView)getViewById(R.id.image_map);
        m_imageNewMsg = (ImageView) findViewById(R.id.image_new_msg);
        m_listview = (PullRefreshListViewViewpaper) getViewById(R.id.list_view);
        // The map icon starts hidden, so its click listener further down fires only if some other
        // code makes it visible.
        m_imageMap.setVisibility(View.GONE);
        m_Header = createView();
        // Adding the header here is what shifts row positions by one in the item click handler.
        m_listview.addHeaderView(m_Header);

        // With a preset type, the filter row createView built is replaced by that category's row.
        // ShowType reads m_KindType, which at this point still holds the labels createView took
        // from cell 3.
        if (!StringUtils.isEmpty(m_szType)) {
            m_kind0 = m_szType;
            m_layoutKindType.removeAllViews();
            int m_Position = 0;
            // Linear search over m_szKind that keeps the last match. A name that matches nothing
            // leaves the index at 0, the space category. Example: 活动 gives 4.
            for (int j = 0; j < m_szKind.length; j++) {
                if (m_kind0.equals(m_szKind[j])) {
                    m_Position = j;
                }
            }
            ShowType(m_Position);
            FetchKindType(m_Position);
        } else
            m_kind0 = "";


        /**
         * 监听Listview的滚动
         */
        m_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int scrollY = getScrollY(view);
                // The offset has not changed since the last callback, so the icon's visibility is
                // left as it is.
                if (m_oldScrollY == scrollY) {
                    m_oldScrollY = scrollY;
                    return;

                }

                m_oldScrollY = scrollY;
                if (scrollY > CMTool.getWindowsHeight(EntrepreneurShipNewActivity.this) * 1.5) {
                    m_imageTop.setVisibility(View.VISIBLE);
                } else {
                    m_imageTop.setVisibility(View.GONE);
                }

            }
        });

        /**
         * 点击搜索创业通资源
         */
        m_textSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EntrepreneurShipNewActivity.this, SearchActivity.class);
                intent.putExtra("type", SearchViewModel.SearchCYT);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        });

        // The grid adapter works on m_lists itself, so changing a cell's m_szIsSelect and
        // notifying the adapter is what updates the grid.
        m_adapter = new EntrepreneurListAdapter(EntrepreneurShipNewActivity.this, m_lists, R.layout.list_item_entre_grid);
        m_gridview.setAdapter(m_adapter);


        /**
         * Header点击事件
         */
        m_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (StringUtils.isEmpty(m_szType)) {
                    // Default cell 0: when already selected, tapping it again leaves the state
                    // unchanged. Cell 1 (政务) opens another screen and never changes the selection.
                    // Any other cell first clears cell 0's flag and is then passed to changeState.
                    switch (position) {
                        case 0:
                            if (!m_lists.get(0).m_szIsSelect)
                                m_adapter.changeState(m_lists.get(position));
                            break;
                        case 1:
                            break;
                        default:
                            m_lists.get(0).m_szIsSelect = false;
                            m_adapter.changeState(m_lists.get(position));
                            break;
                    }

                } else {

                    // With a preset type the same rules apply, but to cell 3 as the default cell.
                    switch (position) {
                        case 3:
                            if (!m_lists.get(3).m_szIsSelect)
                                m_adapter.changeState(m_lists.get(position));
                            break;
                        case 1:
                            break;
                        default:
                            m_lists.get(3).m_szIsSelect = false;
                            m_adapter.changeState(m_lists.get(position));
                            break;
                    }
                }

                // The tapped cell's filter labels become the active ones, and its category name
                // too unless it is 政务; ShowType below reads m_KindType.
                String kindName = StringUtils.isEmpty(m_lists.get(position).m_szTypeName) ? "" : m_lists.get(position).m_szTypeName;
                m_KindType = StringUtils.isEmpty(m_lists.get(position).m_KindType) ? "" : m_lists.get(position).m_KindType;

                // 政务 does not switch category. It opens the organisation screen for logged-in
                // government users, shows a toast to other logged-in users, and sends guests to
                // login.
                if (kindName.equals("政务")) {
                    if (m_application.IsLogin()) {
                        if (m_application.m_bIsGov) {
                            jumpActivity(new Intent(EntrepreneurShipNewActivity.this, OrgActivity.class));
                        } else {
                            toast("您好！该权限只针对政府用户开放");
                        }
                    } else {
                        jumpActivity(new Intent(EntrepreneurShipNewActivity.this, LoginActvity.class));
                    }


                } else {
                    // Converts the grid name to its m_szKind index, then rebuilds the filter row,
                    // prefetches option lists and reloads from page 0. Example: tapping 政策, grid
                    // cell 6, gives type 5.
                    m_kind0 = kindName;
                    m_layoutKindType.removeAllViews();
                    int m_Position = position;
                    for (int j = 0; j < m_szKind.length; j++) {
                        if (m_kind0.equals(m_szKind[j])) {
                            m_Position = j;
                        }
                    }

                    ShowType(m_Position);
                    FetchKindType(m_Position);
                    setRefresh();

                }
            }

        });

        // The row adapter gets the button listener and the value of m_kind0 at construction time;
        // later category changes do not pass a new kind to it here.
        m_adapterArea = new EntrepreneurAreaListAdapter(this, m_listArea, R.layout.list_item_enter_like, listener, m_kind0);
        m_listview.setAdapter(m_adapterArea);

        /**
         * listview下拉刷新和上拉加载方法
         */
        m_listview.setOnPullListener(new PullRefreshListViewViewpaper.OnPullListener() {

            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_isRefresh = false;
                FetchEntrepreneur(m_kind0);
            }
        });

        //首页创业通列表跳转详情
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view; data rows start at 1, hence the minus one below.
                if (position < 1) {
                    return;
                }
                Object item = m_listArea.get(position - 1);
                // Compares exact classes, so a subclass instance of any of these entities would
                // match no branch and the tap would do nothing.
                if (item.getClass().equals(EntrepreneurAreaListEntity.class)) {
                    EntrepreneurAreaListEntity area = (EntrepreneurAreaListEntity) item;
                    Intent intent = new Intent(EntrepreneurShipNewActivity.this, SpaceActivity.class);
                    intent.putExtra("spaceid", area.m_szSpaceId);
                    jumpActivity(intent);
                } else if (item.getClass().equals(EntrepreneurFinanceListEntity.class)) {
                    EntrepreneurFinanceListEntity area = (EntrepreneurFinanceListEntity) item;
                    Intent intent = new Intent(EntrepreneurShipNewActivity.this, FinancingActivity.class);
                    intent.putExtra("id", area.base_Id);
                    jumpActivity(intent);
                } else if (item.getClass().equals(EntrepreneurInvestOrgListEntity.class)) {
                    EntrepreneurInvestOrgListEntity area = (EntrepreneurInvestOrgListEntity) item;
                    Intent intent = new Intent(EntrepreneurShipNewActivity.this, InvestOrgActivity.class);
                    intent.putExtra("id", area.baseId);
                    jumpActivity(intent);
                } else if (item.getClass().equals(EntrepreneurMoocsListEntity.class)) {
                    EntrepreneurMoocsListEntity area = (EntrepreneurMoocsListEntity) item;
                    Intent intent = new Intent(EntrepreneurShipNewActivity.this, MoocActivity.class);
                    intent.putExtra("id", area.base_Id);
                    jumpActivity(intent);
                } else if (item.getClass().equals(ImsMeeting.class)) {
                    ImsMeeting meeting = (ImsMeeting) item;
                    Intent intent = new Intent(EntrepreneurShipNewActivity.this, MeetingDetailActivity.class);
                    intent.putExtra("meetingid", meeting.m_ulMeetingID);
                    intent.putExtra("meetingbaseid", meeting.base_Id);
                    jumpActivity(intent);
                } else if (item.getClass().equals(ImsNews.class)) {
                    ImsNews news = (ImsNews) item;
                    // The policy detail screen gets the current policy filter context, read back
                    // from SetMgr at tap time rather than from the row.
                    String policyType = SetMgr.GetString("policyType", "");
                    String entrePolicyArea = SetMgr.GetString("entrePolicyArea", "");
                    String policySystem = SetMgr.GetString("policySystem", "");
                    if (!StringUtils.isEmpty(entrePolicyArea)) {
                        // entrePolicyArea is written as "department -province -city -district
                        // -place -". split drops the trailing empty piece, so indices 1 to 4 are
                        // province, city, district and place. Example: "a -b -c -d -e -" gives "a
                        // ", "b ", "c ", "d ", "e ".
                        String[] area = entrePolicyArea.split("-");
                        m_szProvince = area[1].trim();
                        m_szCity = area[2].trim();
                        m_szDistrict = area[3].trim();
                        m_szPlace = area[4].trim();

                    } else {
                        m_szProvince = "";
                        m_szCity = "";
                        m_szDistrict = "";
                        m_szPlace = "";

                    }
                    Intent intent = new Intent(EntrepreneurShipNewActivity.this, NewsViewActivity.class);
                    intent.putExtra("newsid", news.m_szNewsID);
                    intent.putExtra("type", policyType);
                    intent.putExtra("place", m_szPlace);
                    intent.putExtra("department", policySystem);
                    intent.putExtra("province", m_szProvince);
                    intent.putExtra("city", m_szCity);
                    intent.putExtra("isCollection", news.m_ulIsCollection);
                    jumpActivity(intent);
                } else if (item.getClass().equals(ServerOrgEntity.class)) {
                    ServerOrgEntity area = (ServerOrgEntity) item;
                    Intent intent = new Intent(EntrepreneurShipNewActivity.this, ServerOrgActivity.class);
                    intent.putExtra("orgname",area.base_Name );
                    intent.putExtra("uid", area.base_Id + "");
                    // True only when m_nIsCollection equals the string "1"; any other value, null
                    // included, gives false.
                    intent.putExtra("isCollect", "1".equals(area.m_nIsCollection));
                    jumpActivity(intent);
                }
            }

        });

        /**
         * 点击返回头部
         */
        m_imageTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the first list position, which is the header, so the category grid
                // comes back into view.
                m_listview.getListView().setSelection(0);
            }
        });

        /**
         * 点击切换到地图模式
         */
        m_imageMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EntrepreneurShipNewActivity.this, ServerMapActivity.class);
                // Started for a result with request code 1000, using a slide-in animation.
                startActivityForResult(intent, 1000);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_imageNewMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EntrepreneurShipNewActivity.this, MyServerSendMsgListActivity.class);
                jumpActivity(intent);
                // The icon's background must be an AnimationDrawable or this cast throws. The
                // animation stops and the icon stays hidden until the next HAVESERVERMSG event
                // shows it again.
                AnimationDrawable frameAnimation = (AnimationDrawable) m_imageNewMsg.getBackground();
                frameAnimation.stop();
                m_imageNewMsg.setVisibility(View.GONE);
            }
        });
    }

    private void ShowType(int m_Position) {
        //分割字符
        if (!StringUtils.isEmpty(m_KindType)) {
            String[] typeVal = m_KindType.split(",");
            View view = null;
            for (int j = 0; j < typeVal.length; j++) {
                // Only the last button is told to hide its trailing divider.
                if (j == typeVal.length - 1) {
                    view = addView(j, typeVal[j], m_Position, true);
                } else {
                    view = addView(j, typeVal[j], m_Position, false);
                }

                // The tag is the filter index that typeClick switches on. Example: for "分类,费用" the
                // 费用 button gets tag 1.
                view.setTag(j);
                m_layoutKindType.addView(view);
            }

        }

    }

    /**
     * 添加筛选项View
     */
    private View addView(int m_Position, String typeStr, int type, boolean flag) {
        // Builds one filter button. m_Position is the filter's index within the row and type is
        // the category index. The button shows the stored selection for that pair, or the default
        // label when nothing is stored.
        String typeName = "";

        // Labels of two characters or fewer get one full-width space on each side. The same
        // padding rule appears wherever the code sets button text.
        if (typeStr.length() <= 2) {
            typeName = "　" + typeStr + "　";
        } else {
            typeName = typeStr;

        }
        View view = LayoutInflater.from(EntrepreneurShipNewActivity.this).inflate(R.layout.item_entrepreneur_kindtype, null);
        TextView text_type = (TextView) view.findViewById(R.id.text_type);
        TextView line = (TextView) view.findViewById(R.id.line);

        if (typeName.equals("附近")) {
            text_type.setCompoundDrawables(null, null, null, null);
        }

        // m_Position 为筛选项序号，type 为创业通分类序号
        switch (m_Position) {
            case 0:
                if (type == 0) {
                    m_kind1 = SetMgr.GetString("spaceType", "");
                } else if (type == 1) {
                    m_kind1 = SetMgr.GetString("projectArea", "");
                } else if (type == 3) {
                    m_kind1 = SetMgr.GetString("moocType", "");
                } else if (type == 4) {
                    m_kind1 = SetMgr.GetString("meetingType", "");
                } else if (type == 5) {
                    m_kind1 = SetMgr.GetString("policyType", "");
                } else if (type == 6) {
                    m_kind1 = SetMgr.GetString("entrepreneurServerType", "");
                }
                break;
            case 1:
                if (type == 0) {
                    m_kind1 = SetMgr.GetString("spaceAreaText", "");
                } else if (type == 1) {
                    m_kind1 = SetMgr.GetString("projectPeriod", "");
                } else if (type == 3) {
                    m_kind1 = SetMgr.GetString("moocPrice", "");
                } else if (type == 4) {
                    m_kind1 = SetMgr.GetString("meetingTimer", "");
                } else if (type == 5) {
                    // When policyPlace holds a value (the area popup stores 中央 there), it takes
                    // priority over the stored region text for the policy area button.
                    String policyPlace = SetMgr.GetString("policyPlace", "");
                    if (StringUtils.isEmpty(policyPlace)) {
                        m_kind1 = SetMgr.GetString("policyAreaText", "");
                    } else {
                        m_kind1 = policyPlace;
                    }
                } else if (type == 6) {
                    m_kind1 = SetMgr.GetString("serviceOrgAreaText", "");
                }
                break;
            case 2:
                if (type == 0) {
                    m_kind1 = SetMgr.GetString("spaceSize", "");
                } else if (type == 1) {
                    m_kind1 = SetMgr.GetString("financeAreaText", "");
                } else if (type == 4) {
                    m_kind1 = SetMgr.GetString("meetingPrice", "");
                } else if (type == 5) {
                    m_kind1 = SetMgr.GetString("policySystem", "");
                }
                break;
            case 3:
                if (type == 0) {
                    m_kind1 = SetMgr.GetString("baseServiceType", "");
                } else if (type == 4) {
                    // "1" is a marker: the button keeps its default label, and only its colour,
                    // red or tvc6, shows whether the near filter is on.
                    m_kind1 = "1";
                    if (SetMgr.GetBoolean("EntrepreneurIsNear", false)) {
                        text_type.setTextColor(Color.RED);
                    } else {
                        text_type.setTextColor(getResources().getColor(R.color.tvc6));
                    }
                }
                break;
            case 4:
                if (type == 0) {
                    m_kind1 = SetMgr.GetString("addServiceType", "");
                }
                break;

        }


        // Empty keeps the default label and the marker "1" also keeps it. Any other value is
        // shown, padded when it is two characters or fewer.
        if (StringUtils.isEmpty(m_kind1)) {
            text_type.setText(typeName);

        } else {
            if (!m_kind1.equals("1")) {
                if (m_kind1.length() <= 2) {
                    m_kind1 = "　" + m_kind1 + "　";
                }

                text_type.setText(m_kind1);
            } else
                text_type.setText(typeName);
        }


        if (flag) {
            line.setVisibility(View.GONE);
        }


        // Remembers the 系统 button of the policy row. The policy area popup writes to m_sysText, so
        // that button must have been built before that popup's selection runs.
        if (m_Position == 2 && type == 5)
            m_sysText = text_type;


        // The default label is captured for the click handler; typeClick itself switches on the
        // view's tag and on type.
        final String finalTypeName = typeName;
        text_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                typeClick(finalTypeName, type, view, text_type);

            }
        });


        return view;
    }


    private void typeClick(String typeName, int type, View view, final TextView text_type) {
        // Shows the popup for the tapped filter, chosen by the tag from ShowType and the category
        // index. Each override of SelectType stores the chosen label and id in SetMgr, updates the
        // button text, then calls setRefresh. The loaders read those keys, so writing them before
        // setRefresh is what makes a choice apply. Choosing 全部 clears the keys.
        int tag = (int) view.getTag();
        switch (tag) {
            case 0:
                if (type == 0) {
                    // The stored id is handed to the popup together with the option code and
                    // title.
                    m_kind1 = SetMgr.GetString("spaceTypeId", "");

                    PopupWindowEntrepreneurType pw = new PopupWindowEntrepreneurType(EntrepreneurShipNewActivity.this, view, view.getWidth(), listener, m_kind1, "CB", "空间类型") {
                        @Override
                        public void SelectType(String type, String typegId) {
                            super.SelectType(type, typegId);

                            // spaceType holds the label that addView reads back; spaceTypeId holds
                            // the id that FetchEntrepreneurAreaList sends.
                            if (type.equals("全部")) {
                                text_type.setText("　分类　");
                                SetMgr.PutString("spaceType", "");
                                SetMgr.PutString("spaceTypeId", "");
                            } else {
                                SetMgr.PutString("spaceType", type);
                                if (type.length() <= 2) {
                                    type = "　" + type + "　";
                                }
                                text_type.setText(type);
                                SetMgr.PutString("spaceTypeId", typegId);
                            }

                            setRefresh();
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    // Every branch shows its popup through CMTool.showPopupdown, with the tapped
                    // button view as the anchor.
                    CMTool.showPopupdown(pw, view);


                } else if (type == 1) {
                    // Project field uses the XMIndustry option list; FetchEntrepreneurFinanceList
                    // sends projectAreaId.
                    m_kind1 = SetMgr.GetString("projectAreaId", "");
                    PopupWindowEntrepreneurType pw = new PopupWindowEntrepreneurType(EntrepreneurShipNewActivity.this, view, view.getWidth(), listener, m_kind1, "XMIndustry", "项目领域") {
                        @Override
                        public void SelectType(String type, String typegId) {
                            super.SelectType(type, typegId);

                            if (type.equals("全部")) {
                                text_type.setText("项目领域");
                                SetMgr.PutString("projectArea", "");
                                SetMgr.PutString("projectAreaId", "");
                            } else {
                                SetMgr.PutString("projectArea", type);
                                if (type.length() <= 2) {
                                    type = "　" + type + "　";
                                }

                                text_type.setText(type);
                                SetMgr.PutString("projectAreaId", typegId);
                            }

                            setRefresh();
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(pw, view);


                } else if (type == 3) {
                    // Mooc category uses the ZXKC option list; FetchEntrepreneurMoocList sends
                    // moocTypeId.
                    m_kind1 = SetMgr.GetString("moocTypeId", "");
                    PopupWindowEntrepreneurType pw = new PopupWindowEntrepreneurType(EntrepreneurShipNewActivity.this, view, view.getWidth(), listener, m_kind1, "ZXKC", "幕课类型") {
                        @Override
                        public void SelectType(String type, String typegId) {
                            super.SelectType(type, typegId);
                            if (type.equals("全部")) {
                                text_type.setText("　分类　");
                                SetMgr.PutString("moocType", "");
                                SetMgr.PutString("moocTypeId", "");
                            } else {
                                SetMgr.PutString("moocType", type);
                                if (type.length() <= 2) {
                                    type = "　" + type + "　";
                                }
                                text_type.setText(type);
                                SetMgr.PutString("moocTypeId", typegId);
                            }

                            setRefresh();
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(pw, view);


                } else if (type == 4) {
                    // The meeting type popup works on labels, not ids. meetingType stores the
                    // label and FetchMeetingList sends it unchanged.
                    m_kind1 = SetMgr.GetString("meetingType", "");
                    PopupWindowEntrepreneurTwoType pw = new PopupWindowEntrepreneurTwoType(EntrepreneurShipNewActivity.this, view, view.getWidth(), "活动分类", m_kind1) {
                        @Override
                        public void SelectType(String type, String typegId) {
                            if ("全部".equals(type) || type == "") {
                                SetMgr.PutString("meetingType", "");
                                text_type.setText("　分类　");
                            } else {
                                SetMgr.PutString("meetingType", type);
                                if (type.length() <= 2) {
                                    type = "　" + type + "　";
                                }
                                text_type.setText(type);
                            }

                            setRefresh();
                            // These two-level popups call super after setRefresh, while the
                            // option-list popups above call it first.
                            super.SelectType(type, typegId);
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(pw, view);


                } else if (type == 5) {

                    // The policy type popup stores the label in policyType. FetchPolicyNewsList
                    // sends it, and the policy item click forwards it to the detail screen.
                    m_kind1 = SetMgr.GetString("policyType", "");
                    PopupWindowEntrepreneurTwoType pw = new PopupWindowEntrepreneurTwoType(EntrepreneurShipNewActivity.this, view, view.getWidth(), "政策分类", m_kind1) {
                        @Override
                        public void SelectType(String type, String typegId) {
                            if ("全部".equals(type) || type == "") {
                                SetMgr.PutString("policyType", "");
                                text_type.setText("政策分类");
                            } else {
                                SetMgr.PutString("policyType", type);
                                if (type.length() <= 2) {
                                    type = "　" + type + "　";
                                }
                                text_type.setText(type);
                            }

                            setRefresh();
                            super.SelectType(type, typegId);
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(pw, view);

                } else if (type == 6) {

                    // entrepreneurServerTypekind holds the id that FetchFwtOrgList sends, and
                    // entrepreneurServerType holds the label that addView shows.
                    m_kind1 = SetMgr.GetString("entrepreneurServerTypekind", "");

                    PopupWindowEntrepreneurServerType pw = new PopupWindowEntrepreneurServerType(EntrepreneurShipNewActivity.this, view, view.getWidth(), listener, m_kind1) {
                        @Override
                        public void SelectType(String type, String typegId) {
                            if (type.equals("全部") || StringUtils.isEmpty(type)) {
                                SetMgr.PutString("entrepreneurServerType", "");
                                SetMgr.PutString("entrepreneurServerTypekind", "");
                                text_type.setText("　分类　");
                            } else {
                                SetMgr.PutString("entrepreneurServerType", type);
                                SetMgr.PutString("entrepreneurServerTypekind", typegId);
                                if (type.length() <= 2) {
                                    type = "　" + type + "　";
                                }
                                text_type.setText(type);
                            }

                            setRefresh();
                            super.SelectType(type, typegId);
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(pw, view);

                }
                break;
            case 1:

                if (type == 0) {
                    // Region popup for spaces. The button shows the most specific level that is
                    // not 全部. Example: province P, city C, district 全部 gives label C and spaceArea
                    // "P -C - -".
                    PopupWindowEntrepreneurArea pw = new PopupWindowEntrepreneurArea(EntrepreneurShipNewActivity.this, view, view.getWidth(), null, "spaceArea", true) {
                        @Override
                        public void SelectType(String addrid, String addrpid, String place, String province, String city, String district) {
                            m_szProvince = province;
                            m_szCity = city;
                            m_szDistrict = district;

                            // 全部 at province level clears all three levels and both keys. 全部 at
                            // city level clears city and district only.
                            if ("全部".equals(m_szProvince)) {
                                m_szProvince = "";
                                m_szCity = "";
                                m_szDistrict = "";

                                text_type.setText("　地域　");
                                SetMgr.PutString("spaceAreaText", "");
                                SetMgr.PutString("spaceArea", "");
                            }
                            if ("全部".equals(m_szCity)) {
                                m_szCity = "";
                                m_szDistrict = "";
                            }

                            if ("全部".equals(m_szDistrict)) {
                                m_szDistrict = "";
                            }

                            if (!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince)) {
                                SetMgr.PutString("spaceAreaText", m_szProvince);
                                if (m_szProvince.length() <= 2) {
                                    m_szProvince = "　" + m_szProvince + "　";
                                }
                                text_type.setText(m_szProvince);
                            }
                            if (!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity)) {
                                SetMgr.PutString("spaceAreaText", m_szCity);
                                if (m_szCity.length() <= 2) {
                                    m_szCity = "　" + m_szCity + "　";
                                }
                                text_type.setText(m_szCity);
                            }
                            if (!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict)) {
                                if (m_szDistrict.length() <= 2) {
                                    m_szDistrict = "　" + m_szDistrict + "　";
                                }
                                SetMgr.PutString("spaceAreaText", m_szDistrict);
                                text_type.setText(m_szDistrict);
                            }
                            // The stored values are the padded ones. FetchEntrepreneurAreaList
                            // splits this on '-' and trims, giving indices 0 to 2.
                            SetMgr.PutString("spaceArea", m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -");

                            setRefresh();
                            super.SelectType(addrid, addrpid, place, province, city, district);
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(pw, view);

                } else if (type == 1) {
                    // Finance stage uses the XMFinanceStep option list. The label is padded before
                    // it is stored, so projectPeriod can contain the full-width spaces.
                    m_kind1 = SetMgr.GetString("projectPeriodId", "");
                    PopupWindowEntrepreneurType pw = new PopupWindowEntrepreneurType(EntrepreneurShipNewActivity.this, view, view.getWidth(), listener, m_kind1, "XMFinanceStep", "融资阶段") {
                        @Override
                        public void SelectType(String type, String typegId) {
                            super.SelectType(type, typegId);
                            if (type.equals("全部")) {
                                SetMgr.PutString("projectPeriod", "");
                                SetMgr.PutString("projectPeriodId", "");
                                text_type.setText("融资阶段");
                            } else {
                                if (type.length() <= 2) {
                                    type = "　" + type + "　";
                                }
                                text_type.setText(type);
                                SetMgr.PutString("projectPeriod", type);
                                SetMgr.PutString("projectPeriodId", typegId);
                            }


                            setRefresh();
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(pw, view);

                } else if (type == 3) {
                    // The mooc price label is stored as chosen. FetchEntrepreneurMoocList compares
                    // its trimmed value with 免费 or 收费 to build IsFree.
                    m_kind1 = SetMgr.GetString("moocPrice", "");
                    PopupWindowEntrepreneurTwoType pw = new PopupWindowEntrepreneurTwoType(EntrepreneurShipNewActivity.this, view, view.getWidth(), "幕课价格", m_kind1) {
                        @Override
                        public void SelectType(String type, String typegId) {
                            super.SelectType(type, typegId);
                            if (type.equals("全部") || type == "") {
                                SetMgr.PutString("moocPrice", "");
                                text_type.setText("　费用　");
                            } else {
                                SetMgr.PutString("moocPrice", type);
                                if (type.length() <= 2) {
                                    type = "　" + type + "　";
                                }
                                text_type.setText(type);
                            }
                            setRefresh();
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(pw, view);

                } else if (type == 4) {
                    // Time slot: meetingTimer stores type while the button shows typegId, so the
                    // value sent and the text shown can differ.
                    m_kind1 = SetMgr.GetString("meetingTimer", "");
                    PopupWindowEntrepreneurTwoType pw = new PopupWindowEntrepreneurTwoType(EntrepreneurShipNewActivity.this, view, view.getWidth(), "活动时段", m_kind1) {
                        @Override
                        public void SelectType(String type, String typegId) {
                            if ("全部".equals(type) || type == "") {
                                SetMgr.PutString("meetingTimer", "");
                                text_type.setText("　时段　");
                            } else {
                                if (typegId.length() <= 2) {
                                    typegId = "　" + typegId + "　";
                                }

                                SetMgr.PutString("meetingTimer", type);
                                text_type.setText(typegId);
                            }
                            setRefresh();
                            super.SelectType(type, typegId);
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(pw, view);

                } else if (type == 5) {
                    // Policy region popup. It also receives a place, and its key begins with a
                    // department, giving five parts instead of three.
                    PopupWindowEntrepreneurPolicyArea pw = new PopupWindowEntrepreneurPolicyArea(EntrepreneurShipNewActivity.this, view, view.getWidth(), null, "entrePolicyArea", true) {
                        @Override
                        public void SelectType(String addrid, String addrpid, String place, String province, String city, String district) {
                            m_szPlace = place;
                            m_szProvince = province;
                            m_szCity = city;
                            m_szDistrict = district;

                            if ("全部".equals(m_szProvince)) {
                                m_szProvince = "";
                                m_szCity = "";
                                m_szDistrict = "";

                                text_type.setText("　地域　");
                                SetMgr.PutString("entrePolicyArea", "");
                                SetMgr.PutString("policyAreaText", "");
                            }
                            if ("全部".equals(m_szCity)) {
                                m_szCity = "";
                                m_szDistrict = "";
                            }

                            if ("全部".equals(m_szDistrict)) {
                                m_szDistrict = "";
                            }

                            if (!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince)) {
                                if (m_szProvince.length() <= 2) {
                                    m_szProvince = "　" + m_szProvince + "　";
                                }
                                text_type.setText(m_szProvince);
                                SetMgr.PutString("policyAreaText", m_szProvince);
                            }
                            if (!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity)) {
                                if (m_szCity.length() <= 2) {
                                    m_szCity = "　" + m_szCity + "　";
                                }
                                text_type.setText(m_szCity);
                                SetMgr.PutString("policyAreaText", m_szCity);
                            }
                            if (!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict)) {
                                if (m_szDistrict.length() <= 2) {
                                    m_szDistrict = "　" + m_szDistrict + "　";
                                }
                                text_type.setText(m_szDistrict);
                                SetMgr.PutString("policyAreaText", m_szDistrict);
                            }

                            // policyPlace is reset, then rebuilt. With no place, a stored system
                            // equal to one of the seven listed departments is cleared too. With a
                            // place, policyPlace becomes 中央, the system is cleared and the button
                            // shows the place.
                            SetMgr.PutString("policyPlace", "");

                            if (StringUtils.isEmpty(m_szPlace)) {
                                m_szDepartment = SetMgr.GetString("policySystem", "");
                                String[] departmentName = {"国务院", "发改委", "科技部", "工信部", "财政部", "农业部", "商务部"};
                                for (int i = 0; i < departmentName.length; i++) {
                                    if (departmentName[i].trim().equals(m_szDepartment.trim())) {
                                        SetMgr.PutString("policyPlace", "");
                                        m_szDepartment = "";
                                        SetMgr.PutString("policySystem", "");
                                        // Dereferences m_sysText, so the 系统 button of the policy
                                        // row must exist; addView sets it when ShowType builds
                                        // category 5.
                                        m_sysText.setText("　系统　");
                                        break;
                                    }
                                }

                            } else {
                                if (m_szPlace.length() <= 2) {
                                    m_szPlace = "　" + m_szPlace + "　";
                                }
                                text_type.setText(m_szPlace);
                                m_szDepartment = "";
                                SetMgr.PutString("policyPlace", "中央");

                                SetMgr.PutString("policySystem", "");
                                m_sysText.setText("　系统　");
                            }

                            // Example: no department, province P, nothing else gives " -P - - -
                            // -". FetchPolicyNewsList and the policy item click split this back
                            // into department, province, city, district and place.
                            SetMgr.PutString("entrePolicyArea", m_szDepartment + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " -");
                            setRefresh();
                            super.SelectType(addrid, addrpid, place, province, city, district);
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(pw, view);

                } else if (type == 6) {
                    // Service agency region follows the space pattern, using the keys
                    // serviceOrgArea and serviceOrgAreaText.
                    PopupWindowEntrepreneurArea pw = new PopupWindowEntrepreneurArea(EntrepreneurShipNewActivity.this, view, view.getWidth(), null, "serviceOrgArea", true) {
                        @Override
                        public void SelectType(String addrid, String addrpid, String place, String province, String city, String district) {
                            m_szProvince = province;
                            m_szCity = city;
                            m_szDistrict = district;

                            if ("全部".equals(m_szProvince)) {
                                m_szProvince = "";
                                m_szCity = "";
                                m_szDistrict = "";

                                text_type.setText("　地域　");
                                SetMgr.PutString("serviceOrgArea", "");
                                SetMgr.PutString("serviceOrgAreaText", "");
                            }
                            if ("全部".equals(m_szCity)) {
                                m_szCity = "";
                                m_szDistrict = "";
                            }

                            if ("全部".equals(m_szDistrict)) {
                                m_szDistrict = "";
                            }

                            if (!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince)) {
                                if (m_szProvince.length() <= 2) {
                                    m_szProvince = "　" + m_szProvince + "　";
                                }
                                text_type.setText(m_szProvince);
                                SetMgr.PutString("serviceOrgAreaText", m_szProvince);
                            }
                            if (!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity)) {
                                if (m_szCity.length() <= 2) {
                                    m_szCity = "　" + m_szCity + "　";
                                }
                                text_type.setText(m_szCity);
                                SetMgr.PutString("serviceOrgAreaText", m_szCity);
                            }
                            if (!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict)) {
                                if (m_szDistrict.length() <= 2) {
                                    m_szDistrict = "　" + m_szDistrict + "　";
                                }
                                text_type.setText(m_szDistrict);
                                SetMgr.PutString("serviceOrgAreaText", m_szDistrict);
                            }
                            SetMgr.PutString("serviceOrgArea", m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -");
                            setRefresh();
                            super.SelectType(addrid, addrpid, place, province, city, district);
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(pw, view);

                }
                break;
            case 2:
                if (type == 0) {
                    // Space size uses the CE option list; the padded label goes to spaceSize and
                    // the id to spaceSizeId.
                    m_kind1 = SetMgr.GetString("spaceSizeId", "");
                    PopupWindowEntrepreneurType pw = new PopupWindowEntrepreneurType(EntrepreneurShipNewActivity.this, view, view.getWidth(), listener, m_kind1, "CE", "空间尺寸") {
                        @Override
                        public void SelectType(String type, String typegId) {
                            super.SelectType(type, typegId);
                            if (type.equals("全部")) {
                                SetMgr.PutString("spaceSize", "");
                                SetMgr.PutString("spaceSizeId", "");
                                text_type.setText("　规模　");
                            } else {
                                if (type.length() <= 2) {
                                    type = "　" + type + "　";
                                }
                                text_type.setText(type);
                                SetMgr.PutString("spaceSize", type);
                                SetMgr.PutString("spaceSizeId", typegId);
                            }

                            setRefresh();
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(pw, view);


                } else if (type == 1) {
                    // Finance region follows the space pattern, using the keys financeArea and
                    // financeAreaText.
                    PopupWindowEntrepreneurArea pw = new PopupWindowEntrepreneurArea(EntrepreneurShipNewActivity.this, view, view.getWidth(), null, "financeArea", true) {
                        @Override
                        public void SelectType(String addrid, String addrpid, String place, String province, String city, String district) {
                            m_szProvince = province;
                            m_szCity = city;
                            m_szDistrict = district;

                            if ("全部".equals(m_szProvince)) {
                                m_szProvince = "";
                                m_szCity = "";
                                m_szDistrict = "";

                                text_type.setText("　地域　");
                                SetMgr.PutString("financeArea", "");
                                SetMgr.PutString("financeAreaText", "");
                            }
                            if ("全部".equals(m_szCity)) {
                                m_szCity = "";
                                m_szDistrict = "";
                            }

                            if ("全部".equals(m_szDistrict)) {
                                m_szDistrict = "";
                            }

                            if (!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince)) {
                                if (m_szProvince.length() <= 2) {
                                    m_szProvince = "　" + m_szProvince + "　";
                                }
                                text_type.setText(m_szProvince);
                                SetMgr.PutString("financeAreaText", m_szProvince);
                            }
                            if (!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity)) {
                                if (m_szCity.length() <= 2) {
                                    m_szCity = "　" + m_szCity + "　";
                                }
                                text_type.setText(m_szCity);
                                SetMgr.PutString("financeAreaText", m_szCity);
                            }
                            if (!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict)) {
                                if (m_szDistrict.length() <= 2) {
                                    m_szDistrict = "　" + m_szDistrict + "　";
                                }
                                text_type.setText(m_szDistrict);
                                SetMgr.PutString("financeAreaText", m_szDistrict);
                            }
                            SetMgr.PutString("financeArea", m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -");

                            setRefresh();


                            super.SelectType(addrid, addrpid, place, province, city, district);
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(pw, view);


                } else if (type == 4) {
                    // Meeting price stores the chosen label in meetingPrice, or an empty string
                    // for 全部, and FetchMeetingList sends it.
                    m_kind1 = SetMgr.GetString("meetingPrice", "");
                    PopupWindowEntrepreneurTwoType pw = new PopupWindowEntrepreneurTwoType(EntrepreneurShipNewActivity.this, view, view.getWidth(), "活动价格", m_kind1) {
                        @Override
                        public void SelectType(String type, String typegId) {
                            if (!"全部".equals(type) && type != "") {
                                SetMgr.PutString("meetingPrice", type);
                                if (type.length() <= 2) {
                                    type = "　" + type + "　";
                                }
                                text_type.setText(type);
                            } else {
                                SetMgr.PutString("meetingPrice", "");
                                text_type.setText("　价格　");
                            }

                            setRefresh();

                            super.SelectType(type, typegId);
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(pw, view);

                } else if (type == 5) {
                    // The system popup receives the stored system and policyPlace.
                    m_kind1 = SetMgr.GetString("policySystem", "");
                    final String policyPlace = SetMgr.GetString("policyPlace", "");
                    PopupWindowSystem pw = new PopupWindowSystem(EntrepreneurShipNewActivity.this, view, view.getWidth(), null, m_kind1, policyPlace) {
                        @Override
                        public void SelectType(String place, String department, String province, String city, String district, String placeStr) {
                            // The chosen department is padded before it is stored, so policySystem
                            // may carry full-width spaces when FetchPolicyNewsList sends it.
                            if (!"全部".equals(department) && department != "") {
                                if (department.length() <= 2) {
                                    department = "　" + department + "　";
                                }
                                SetMgr.PutString("policySystem", department);
                                text_type.setText(department);
                            } else {
                                SetMgr.PutString("policySystem", "");
                                text_type.setText("　系统　");

                            }

                            setRefresh();
                            super.SelectType(place, department, province, city, district, placeStr);
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(pw, view);

                }

                break;

            case 3:

                if (type == 0) {
                    m_kind1 = SetMgr.GetString("baseServiceTypeId", "");
                    PopupWindowEntrepreneurType pw = new PopupWindowEntrepreneurType(EntrepreneurShipNewActivity.this, view, view.getWidth(), listener, m_kind1, "CC", "空间基础服务类型") {
                        @Override
                        public void SelectType(String type, String typegId) {
                            super.SelectType(type, typegId);
                            if (type.equals("全部")) {
                                SetMgr.PutString("baseServiceType", "");
                                SetMgr.PutString("baseServiceTypeId", "");
                                text_type.setText("基础服务类型");
                            } else {
                                if (type.length() <= 2) {
                                    type = "　" + type + "　";
                                }
                                text_type.setText(type);
                                SetMgr.PutString("baseServiceType", type);
                                SetMgr.PutString("baseServiceTypeId", typegId);
                            }

                            setRefresh();
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    CMTool.showPopupdown(pw, view);

                } else if (type == 4) {
                    // Toggles the near filter, persists it so FetchMeetingList and addView see it,
                    // recolours the button and reloads.
                    if (!m_bIsNear) {
                        m_bIsNear = true;
                        SetMgr.PutBoolean("EntrepreneurIsNear", true);
                        text_type.setTextColor(Color.RED);
                        setRefresh();
                    } else {
                        m_bIsNear = false;
                        SetMgr.PutBoolean("EntrepreneurIsNear", false);
                        text_type.setTextColor(getResources().getColor(R.color.tvc6));
                        setRefresh();
                    }

                }
                break;
            case 4:
                if (type == 0) {
                    // Added-value service type uses the CD option list; addServiceTypeId is sent
                    // with the space list request.
                    m_kind1 = SetMgr.GetString("addServiceTypeId", "");
                    PopupWindowEntrepreneurType pw = new PopupWindowEntrepreneurType(EntrepreneurShipNewActivity.this, view, view.getWidth(), listener, m_kind1, "CD", "空间增值服务类型") {
                        @Override
                        public void SelectType(String type, String typegId) {
                            super.SelectType(type, typegId);
                            if (type.equals("全部")) {
                                SetMgr.PutString("addServiceType", "");
                                SetMgr.PutString("addServiceTypeId", "");
                                text_type.setText("增值服务类型");
                            } else {
                                if (type.length() <= 2) {
                                    type = "　" + type + "　";
                                }
                                text_type.setText(type);
                                SetMgr.PutString("addServiceType", type);
                                SetMgr.PutString("addServiceTypeId", typegId);
                            }

                            setRefresh();
                        }
                    };

                    pw.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.transparent));
                    pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    CMTool.showPopupdown(pw, view);
                }
                break;
        }


    }

    @Override
    protected void loadData() {
        int m_position = 0;
        if (m_kind0.equals("") || m_kind0.equals("空间")) {
            m_position = 0;
        } else if (m_kind0.equals("融资项目")) {
            m_position = 1;
        } else if (m_kind0.equals("慕课")) {
            m_position = 3;
        } else {
            return;
        }

        FetchKindType(m_position);
        // On the first call m_isFirst suppresses the progress dialog.
        setRefresh();

    }

    private void FetchEntrepreneur(String kind) {

        if (kind.equals("") || kind.equals("空间")) {
            FetchEntrepreneurAreaList();
        } else if (kind.equals("融资项目")) {
            FetchEntrepreneurFinanceList();
        } else if (kind.equals("投资机构(人)")) {
            FetchEntrepreneurInvestOrgList();
        } else if (kind.equals("慕课")) {
            FetchEntrepreneurMoocList();
        } else if (kind.equals("活动")) {
            FetchMeetingList();
        } else if (kind.equals("政策")) {
            FetchPolicyNewsList();
        } else if (kind.equals("服务机构")) {
            FetchFwtOrgList();
        } else if (kind.equals("政务管理")) {
            return;
        }
    }

    /**
     * 获取空间列表
     */
    private void FetchEntrepreneurAreaList() {
        // Sends the page offset, a page size of 10, the region parsed from spaceArea and the four
        // space filter ids.
        String spaceArea = SetMgr.GetString("spaceArea", "");
        if (!StringUtils.isEmpty(spaceArea)) {
            // "P -C -D -" splits into three pieces; trim removes the space left before each '-'.
            String[] area = spaceArea.split("-");
            m_szProvince = area[0].trim();
            m_szCity = area[1].trim();
            m_szDistrict = area[2].trim();
        } else {
            m_szProvince = "";
            m_szCity = "";
            m_szDistrict = "";
        }

        String SpaceTypeId = SetMgr.GetString("spaceTypeId", "");
        String SpaceSizeId = SetMgr.GetString("spaceSizeId", "");
        String BaseServiceTypeId = SetMgr.GetString("baseServiceTypeId", "");
        String AddServiceTypeId = SetMgr.GetString("addServiceTypeId", "");

        UtilModel.FetchList(this,
                UtilHttpRequest.getIEntrepreneurResource().FetchEntrepreneurAreaList(m_index, 10, m_szProvince, m_szCity, m_szDistrict,
                        SpaceTypeId, SpaceSizeId, BaseServiceTypeId, AddServiceTypeId), new ResultArrayCallBackNew() {

                    @Override
                    public void onSuccess(ArrayList list) {
                        // The first success after setRefresh replaces the contents. Clearing the
                        // flag makes later pages append.
                        if (m_isRefresh) {
                            m_isRefresh = false;
                            m_listArea.clear();
                        }

                        onRefreshComplete();
                        // setMore runs on the raw page: 10 or more rows keeps pull-to-load on,
                        // fewer turns it off.
                        setMore(list);

                        if (!StringUtils.isEmpty(list)) {
                            m_listArea.addAll(list);
                            // The offset grows by rows actually received. Example: a refresh
                            // returning 7 rows sets m_index to 7 and disables further loading.
                            m_index += list.size();
                        }
                        m_adapterArea.notifyDataSetChanged();

                        //界面第一次刷新走成功的
                        updateSuccessView();
                        CMTool.progressDialogDismiss();
                    }

                    @Override
                    public void onFailure(String err) {
                        CMTool.progressDialogDismiss();
                        onRefreshComplete();
                        updateSuccessView();
                        if (err != null) {
                            // A HttpResultEmpty reply on refresh empties the list; during
                            // load-more it only stops further loading. Any other error leaves the
                            // list and paging as they were.
                            if (err.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                                if (m_isRefresh) {
                                    m_listArea.clear();
                                    m_adapterArea.notifyDataSetChanged();
                                }
                                m_listview.setHasMoreData(false);
                                m_listview.setPullLoadEnabled(false);
                            }
                        }

                    }
                });

    }

    /**
     * 获取融资项目列表
     */
    private void FetchEntrepreneurFinanceList() {
        // Sends the project field and stage ids, plus the region parsed from financeArea in the
        // same three-part format as spaceArea.
        String ProjectAreaId = SetMgr.GetString("projectAreaId", "");
        String ProjectPeriodId = SetMgr.GetString("projectPeriodId", "");

        String FinanceArea = SetMgr.GetString("financeArea", "");
        if (!StringUtils.isEmpty(FinanceArea)) {
            String[] area = FinanceArea.split("-");
            m_szProvince = area[0].trim();
            m_szCity = area[1].trim();
            m_szDistrict = area[2].trim();
        } else {
            m_szProvince = "";
            m_szCity = "";
            m_szDistrict = "";
        }

        UtilModel.FetchList(this,
                UtilHttpRequest.getIEntrepreneurResource().FetchEntrepreneurFinanceList(m_index, 10, m_szProvince, m_szCity, m_szDistrict, ProjectAreaId,
                        "", "", ProjectPeriodId, ""), new ResultArrayCallBackNew() {

                    @Override
                    public void onSuccess(ArrayList list) {
                        if (m_isRefresh) {
                            m_isRefresh = false;
                            m_listArea.clear();
                        }

                        onRefreshComplete();
                        setMore(list);

                        if (!StringUtils.isEmpty(list)) {
                            m_listArea.addAll(list);
                            m_index += list.size();
                        }
                        m_adapterArea.notifyDataSetChanged();

                        //界面第一次刷新走成功的
                        updateSuccessView();
                        CMTool.progressDialogDismiss();
                    }

                    @Override
                    public void onFailure(String err) {
                        CMTool.progressDialogDismiss();
                        onRefreshComplete();
                        updateSuccessView();
                        if (err != null) {
                            if (err.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                                if (m_isRefresh) {
                                    m_listArea.clear();
                                    m_adapterArea.notifyDataSetChanged();
                                }
                                m_listview.setHasMoreData(false);
                                m_listview.setPullLoadEnabled(false);
                            }
                        }
                    }
                });

    }


    /**
     * 获取投资机构列表
     */
    private void FetchEntrepreneurInvestOrgList() {
        // Investor requests carry no filters, only the offset and a page size of 10; every filter
        // argument is an empty string.
        UtilModel.FetchList(this,
                UtilHttpRequest.getIEntrepreneurResource().FetchEntrepreneurInvestOrgList(m_index, 10, "", "", "", "",
                        "", "", "", ""), new ResultArrayCallBackNew() {

                    @Override
                    public void onSuccess(ArrayList list) {
                        if (m_isRefresh) {
                            m_isRefresh = false;
                            m_listArea.clear();
                        }

                        onRefreshComplete();
                        setMore(list);

                        if (!StringUtils.isEmpty(list)) {
                            m_listArea.addAll(list);
                            m_index += list.size();
                        }
                        m_adapterArea.notifyDataSetChanged();

                        //界面第一次刷新走成功的
                        updateSuccessView();
                        CMTool.progressDialogDismiss();
                    }

                    @Override
                    public void onFailure(String err) {
                        CMTool.progressDialogDismiss();
                        onRefreshComplete();
                        updateSuccessView();
                        if (err != null) {
                            if (err.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                                if (m_isRefresh) {
                                    m_listArea.clear();
                                    m_adapterArea.notifyDataSetChanged();
                                }
                                m_listview.setHasMoreData(false);
                                m_listview.setPullLoadEnabled(false);
                            }
                        }
                    }
                });

    }

    /**
     * 获取慕课列表
     */
    private void FetchEntrepreneurMoocList() {
        String IsFree = "";
        String MoocType = SetMgr.GetString("moocTypeId", "");
        String MoocPrice = SetMgr.GetString("moocPrice", "");

        // Maps the price label to IsFree: 免费 gives "1", 收费 gives "2", anything else, empty
        // included, gives "".
        if (MoocPrice.trim().equals("免费")) {
            IsFree = "1";
        } else if (MoocPrice.trim().equals("收费")) {
            IsFree = "2";
        } else {
            IsFree = "";
        }

        UtilModel.FetchList(this,
                UtilHttpRequest.getIEntrepreneurResource().FetchEntrepreneurMoocList(m_index, 10, MoocType, IsFree,
                        ""), new ResultArrayCallBackNew() {

                    @Override
                    public void onSuccess(ArrayList list) {
                        if (m_isRefresh) {
                            m_isRefresh = false;
                            m_listArea.clear();
                        }

                        onRefreshComplete();
                        setMore(list);

                        if (!StringUtils.isEmpty(list)) {
                            m_listArea.addAll(list);
                            m_index += list.size();
                        }
                        m_adapterArea.notifyDataSetChanged();

                        //界面第一次刷新走成功的
                        updateSuccessView();
                        CMTool.progressDialogDismiss();
                    }

                    @Override
                    public void onFailure(String err) {
                        CMTool.progressDialogDismiss();
                        onRefreshComplete();
                        updateSuccessView();

                        if (err != null) {
                            if (err.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                                if (m_isRefresh) {
                                    m_listArea.clear();
                                    m_adapterArea.notifyDataSetChanged();
                                }
                                m_listview.setHasMoreData(false);
                                m_listview.setPullLoadEnabled(false);
                            }
                        }
                    }
                });

    }

    /**
     * 获取活动列表
     */
    private void FetchMeetingList() {

        // Reloaded on each request because the 附近 button may have changed the stored flag.
        m_bIsNear = SetMgr.GetBoolean("EntrepreneurIsNear", false);

        // With the near filter on, the request uses the device location held in MyApplication,
        // with a fixed fallback string for each part that is null. Otherwise the region is empty.
        if (m_bIsNear) {
            m_szProvince = MyApplication.m_szLocationProvince == null ? "山东省" : MyApplication.m_szLocationProvince;
            m_szCity = MyApplication.m_szLocationCity == null ? "济宁市" : MyApplication.m_szLocationCity;
            m_szDistrict = MyApplication.m_szLocationDistrict == null ? "高新区" : MyApplication.m_szLocationDistrict;
        } else {
            m_szProvince = "";
            m_szCity = "";
            m_szDistrict = "";
        }

        String MeetingType = SetMgr.GetString("meetingType", "");
        String MeetingTimer = SetMgr.GetString("meetingTimer", "");
        String MeetingPrice = SetMgr.GetString("meetingPrice", "");

        MeetingViewModel.FetchMeeting(this, UtilHttpRequest.getIMeetingResources().FetchMeeting(m_index, 10L, MeetingType, MeetingTimer, MeetingPrice, m_szProvince, m_szCity, m_szDistrict), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_listArea.clear();
                }

                m_listArea.addAll(list);
                m_index += list.size();
                updateSuccessView();
                onRefreshComplete();
                setMore(list);

                // Repeats setMore's threshold for hasMoreData, so both calls agree: a page of 10
                // keeps loading available.
                if (list.size() >= 10) {
                    m_listview.setHasMoreData(true);
                } else {
                    m_listview.setHasMoreData(false);
                }

                m_adapterArea.notifyDataSetChanged();
                CMTool.progressDialogDismiss();
            }

            @Override
            public void onFailure(String err) {
                CMTool.progressDialogDismiss();
                updateSuccessView();
                if (err != null) {
                    if (err.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                        // Only a refresh clears rows, but the adapter is notified in both cases.
                        // Unlike the other loaders, pull-load is not disabled here.
                        if (m_isRefresh) {
                            m_listArea.clear();
                        }
                        m_adapterArea.notifyDataSetChanged();
                        m_listview.setHasMoreData(false);
                    }
                }

                onRefreshComplete();

            }
        });

    }

    /**
     * 获取政策资讯列表
     */
    private void FetchPolicyNewsList() {
        // Reads policy type, system and the five-part area from SetMgr; the area string is parsed
        // into the shared region fields.
        String NewsType = SetMgr.GetString("policyType", "");
        String NewsKind = SetMgr.GetString("policySystem", "");
        String NewsPlace = SetMgr.GetString("entrePolicyArea", "");
        if (!StringUtils.isEmpty(NewsPlace)) {
            String[] place = NewsPlace.split("-");
            m_szDepartment = place[0].trim();
            m_szProvince = place[1].trim();
            m_szCity = place[2].trim();
            m_szDistrict = place[3].trim();
            // place has ASCII spaces removed, and any place containing 中央 collapses to exactly 中央.
            m_szPlace = place[4].replace(" ", "");
            if (m_szPlace.contains("中央")) {
                m_szPlace = "中央";
            }

        } else {
            m_szDepartment = "";
            m_szProvince = "";
            m_szCity = "";
            m_szDistrict = "";
            m_szPlace = "";
        }

        // A department of 国务院 sends 中央 as the place; otherwise the parsed place is sent. The
        // session id goes with the request. This success handler does not clear m_isRefresh;
        // onLoad clears it before more pages are requested.
        PolicyViewModel.FetchTypeNewses(this, UtilHttpRequest.getIEntrepreneurResource().FetchTypeNews(NewsType, "", ("国务院".equals(m_szDepartment) ? "中央" : m_szPlace), NewsKind, m_szProvince, m_szCity, m_szDistrict, m_index, 10, MyApplication.m_szSessionId, ""), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                if (m_isRefresh) {
                    m_listArea.clear();
                }

                m_listArea.addAll(list);
                m_index += list.size();

                m_adapterArea.notifyDataSetChanged();

                onRefreshComplete();
                setMore(list);
                updateSuccessView();

                if (list.size() >= 10) {
                    m_listview.setHasMoreData(true);
                } else {
                    m_listview.setHasMoreData(false);
                }

                CMTool.progressDialogDismiss();
            }

            @Override
            public void onFailure(String err) {
                CMTool.progressDialogDismiss();
                updateSuccessView();
                onRefreshComplete();
                if (err != null) {
                    if (err.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                        if (m_isRefresh) {
                            m_listArea.clear();
                            m_adapterArea.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

    }

    /**
     * 获取服务机构列表
     */
    private void FetchFwtOrgList() {
        // Sends the stored server type id and the region parsed from serviceOrgArea.
        m_kind1 = SetMgr.GetString("entrepreneurServerTypekind", "");
        String ServerOrgArea = SetMgr.GetString("serviceOrgArea", "");

        if (ServerOrgArea == null || ServerOrgArea.equals("")) {
            m_szProvince = "";
            m_szCity = "";
            m_szDistrict = "";
        } else {
            String[] str = ServerOrgArea.split("-");
            m_szProvince = str[0].trim();
            m_szCity = str[1].trim();
            m_szDistrict = str[2].trim();
        }

        UtilModel.FetchList(this,
                UtilHttpRequest.getIEntrepreneurResource().FetchFwtagency(m_index, 10, m_szProvince, m_szCity, m_szDistrict,
                        "", m_kind1, ""), new ResultArrayCallBackNew() {

                    @Override
                    public void onSuccess(ArrayList list) {
                        if (m_isRefresh) {
                            m_isRefresh = false;
                            m_listArea.clear();
                        }

                        onRefreshComplete();
                        setMore(list);

                        if (!StringUtils.isEmpty(list)) {
                            m_listArea.addAll(list);
                            m_index += list.size();
                        }
                        m_adapterArea.notifyDataSetChanged();

                        //界面第一次刷新走成功的
                        updateSuccessView();
                        CMTool.progressDialogDismiss();
                    }

                    @Override
                    public void onFailure(String err) {
                        CMTool.progressDialogDismiss();
                        // Any failure is handled as an empty page. A refresh clears the list, and
                        // setMore with an empty list disables further loading.
                        List list = new ArrayList();
                        if (m_isRefresh) {
                            m_isRefresh = false;
                            m_listArea.clear();
                        }

                        onRefreshComplete();
                        setMore(list);

                        if (!StringUtils.isEmpty(list)) {
                            m_listArea.addAll(list);
                            m_index += list.size();
                        }
                        m_adapterArea.notifyDataSetChanged();

                        updateSuccessView();
                    }
                });


    }


    /**
     * 初始化Header
     *
     * @return
     */
    private View createView() {
        // Inflates the header, takes its views, preselects the default cell (0, or 3 when m_szType
        // is set), builds that cell's filter row and prefetches its option lists. It runs before
        // any grid tap can happen.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_entrepreneur_view, null);

        m_textSearch = (TextView) getViewById(view, R.id.text_search);
        m_gridview = (MyGridView) getViewById(view, R.id.gridview);
        m_layoutKindType = (LinearLayout) getViewById(view, R.id.layout_kindtype);

        //分割字符
        if (StringUtils.isEmpty(m_szType)) {
            // m_KindType must be set before ShowType, which splits it into buttons.
            m_KindType = StringUtils.isEmpty(m_lists.get(0).m_KindType) ? "" : m_lists.get(0).m_KindType;
            m_lists.get(0).m_szIsSelect = true;
            m_layoutKindType.removeAllViews();
            ShowType(0);
            FetchKindType(0);
        } else {
            m_KindType = StringUtils.isEmpty(m_lists.get(3).m_KindType) ? "" : m_lists.get(3).m_KindType;
            m_lists.get(3).m_szIsSelect = true;
            m_layoutKindType.removeAllViews();
            ShowType(3);
            FetchKindType(3);
        }


        return view;
    }

    private void FetchKindType(int m_Position) {
        // Only categories 0, 1 and 3 have option lists. A code is requested only when SetMgr has
        // no cached value under code+"new". Example: for 0, with CB already cached, CC, CD and CE
        // are requested.
        if (m_Position == 0) {
            for (int i = 0; i < m_szAreaKindtype.length; i++) {
                String[] kindType = m_szAreaKindtype[i].split(",");
                m_szCodeId = kindType[0];
                m_szPprt = kindType[1];
                if (StringUtils.isEmpty(SetMgr.GetString(m_szCodeId + "new", ""))) {
                    FetchEntrepreneurType(m_szCodeId, m_szPprt);
                }
            }
        } else if (m_Position == 1) {
            for (int i = 0; i < m_szFinanceKindtype.length; i++) {
                String[] kindType = m_szFinanceKindtype[i].split(",");
                m_szCodeId = kindType[0];
                m_szPprt = kindType[1];
                if (StringUtils.isEmpty(SetMgr.GetString(m_szCodeId + "new", ""))) {
                    FetchEntrepreneurType(m_szCodeId, m_szPprt);
                }
            }


        } else if (m_Position == 3) {
            for (int i = 0; i < m_szMoocsKindtype.length; i++) {
                String[] kindType = m_szMoocsKindtype[i].split(",");
                m_szCodeId = kindType[0];
                m_szPprt = kindType[1];
                if (StringUtils.isEmpty(SetMgr.GetString(m_szCodeId + "new", ""))) {
                    FetchEntrepreneurType(m_szCodeId, m_szPprt);
                }
            }
        }
    }

    private void setRefresh() {
        // Resets the offset and the replace flag before FetchEntrepreneur runs, because each
        // loader reads m_index when it builds its request.
        if (!m_isFirst)
            CMTool.progressDialogShow(EntrepreneurShipNewActivity.this, true);
        else
            m_isFirst = false;

        m_index = 0;
        m_isRefresh = true;
        FetchEntrepreneur(m_kind0);

    }

    private void onRefreshComplete() {

        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();

    }

    private void setMore(List list) {

        if (list == null) {
            m_listview.setHasMoreData(true);
            return;
        }

        if (list.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }

    }

    /**
     * 获取创业通类型
     */
    public void FetchEntrepreneurType(final String CodeId, String kindType) {
        // Caches the option list as JSON under CodeId+"new". Empty results are not cached, so the
        // next FetchKindType requests them again.
        UtilModel.FetchList(this, UtilHttpRequest.getIEntrepreneurResource().FetchEntrepreneurKindType(CodeId), new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList list) {
                if (!StringUtils.isEmpty(list)) {
                    SetMgr.PutString(CodeId + "new", JsonUtil.getJson((Object) list));
                }
                updateSuccessView();
            }

            @Override
            public void onFailure(String err) {
                onRefreshComplete();
                updateSuccessView();
                if (err != null) {
                    if (err.equals(String.valueOf(Cmd.HttpResultEmpty))) {

                    }
                }
            }
        });

    }

    /**
     * Row buttons report an action code. The type of result depends on the code: a mooc entity, a
     * user id string, a "id,kind,op" string, a meeting id, a news id, an org id or an ImsMeeting.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object result, int position) {
            switch (type) {
                case 0:
                    //跳转浏览网址
                    EntrepreneurMoocsListEntity item = (EntrepreneurMoocsListEntity) result;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The link is moocUrl followed directly by base_Id, with no separator, opened
                    // by any app that handles ACTION_VIEW for it.
                    Uri content_url = Uri.parse(item.moocUrl + item.base_Id);
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
                case 1:
                    //分享，可收藏
                    EntrepreneurMoocsListEntity m_item = (EntrepreneurMoocsListEntity) result;
                    // The share panel's favourite action adds a mooc favourite after a login
                    // check.
                    CMTool.showShare(m_item.title, m_item.moocUrl + m_item.base_Id, m_item.brief, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!m_application.IsLogin()) {
                                jumpActivity(new Intent(EntrepreneurShipNewActivity.this, LoginActvity.class));
                                return;
                            }
                            AddFavorite(m_item.base_Id, "mooc");
                        }
                    }, null, null, m_item.pics);
                    break;
                case 2:
                    //联系咨询
                    if (!((MyApplication) getApplication()).IsLogin()) {
                        jumpActivity(new Intent(EntrepreneurShipNewActivity.this, LoginActvity.class));
                        return;
                    }
                    // The result must be a decimal user id string; Long.parseLong throws
                    // NumberFormatException on anything else.
                    String userId = (String) result;
                    CMTool.jumpContact(EntrepreneurShipNewActivity.this, Long.parseLong(userId));
                    break;
                case 3:
                    //联系咨询
                    if (!((MyApplication) getApplication()).IsLogin()) {
                        jumpActivity(new Intent(EntrepreneurShipNewActivity.this, LoginActvity.class));
                        return;
                    }
                    String userid = (String) result;
                    CMTool.jumpContact(EntrepreneurShipNewActivity.this, Long.parseLong(userid));
                    break;
                case 4:
                    //收藏
                    String[] str = ((String) result).split(",");
                    String id = str[0].trim();
                    String temp = str[1].trim();
                    String operater = str[2].trim();
                    if (temp.equals("1")) {
                        AddFavorite(id, "jrinvest");
                    } else if (temp.equals("2")) {
                        AddFavorite(id, "xmstartup");
                    } else if (temp.equals("3")) {
                        AddFavorite(id, "space");
                    } else if (temp.equals("4")) {
                        AddFavorite(id, "mooc");
                    }
                    break;
                case 5:
                    //收藏会议
                    String meetId = (String) result;
                    AddMeetingFavorite(meetId);
                    break;
                case 6:
                    //政策资讯收藏
                    String newsId = (String) result;
                    AddNewsFavorite(newsId);
                    break;
                case 7:
                    //服务机构
                    String orgId = (String) result;
                    AddOrgFavorite(orgId);
                    break;
                case 8:
                    //立即报名
                    ImsMeeting meeting = (ImsMeeting) result;
                    if (meeting != null) {
                        // Sign-up is offered only while quota exceeds people. An existing ticket
                        // shows 已报名; otherwise the meeting's ticket details go to the sign-up
                        // screen.
                        if (meeting.m_ulQuota > meeting.m_ulPeople) {
                            if (m_application.m_IMCImpl.GetMeetingTicketExist(meeting.m_ulMeetingID) != null) {
                                toast("已报名");
                            } else {
                                Intent intent1 = new Intent(EntrepreneurShipNewActivity.this, MeetingSignUpActivity.class);
                                intent1.putExtra("meetingid", meeting.m_ulMeetingID);
                                intent1.putExtra("meeting_name", meeting.m_szName);
                                intent1.putExtra("quota", meeting.m_ulQuota);
                                intent1.putExtra("people", meeting.m_ulPeople);
                                intent1.putExtra("ticket_price", meeting.m_szTicketPrice);
                                intent1.putExtra("ticket_overtime", meeting.m_ulTicketOverTime);
                                intent1.putExtra("ticket_setting", meeting.m_szTicketSetting);
                                jumpActivity(intent1);
                            }
                        } else {
                            toast("报名已满");
                        }
                    }
                    break;

            }
        }
    };

    private void AddFavorite(String id, String type) {

        if (!m_application.IsLogin()) {
            jumpActivity(new Intent(EntrepreneurShipNewActivity.this, LoginActvity.class));
            return;
        }

        UtilModel.FetchMap(this,
                UtilHttpRequest.getIEntrepreneurResource().AddFavorite(id, type, MyApplication.m_szSessionId), new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> nsiMap) {
                        if (nsiMap != null) {
                            String ret = nsiMap.get("ret");
                            if (ret.equals("ok")) {
                                toast("收藏成功");
                            } else if (ret.equals("exist")) {
                                toast("已经收藏");
                            }
                        }
                    }

                    @Override
                    public void onFailure(String err) {

                    }
                });
    }

    /**
     * Service agency favourites go to the server resource with type "agency", with the same login
     * gate and toasts.
     */
    private void AddOrgFavorite(String id) {
        if (!m_application.IsLogin()) {
            jumpActivity(new Intent(EntrepreneurShipNewActivity.this, LoginActvity.class));
            return;
        }

        UtilModel.FetchMap(this,
                UtilHttpRequest.getIServerResource().AddFavorite(id, "agency", MyApplication.m_szSessionId), new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> nsiMap) {
                        if (nsiMap != null) {
                            String ret = nsiMap.get("ret");
                            if (ret.equals("ok")) {
                                toast("收藏成功");
                            } else if (ret.equals("exist")) {
                                toast("已经收藏");
                            }
                        }
                    }

                    @Override
                    public void onFailure(String err) {

                    }
                });
    }

    /**
     * News favourites send the session id before the id. Guests reach login with mark=login,
     * unlike AddFavorite.
     */
    private void AddNewsFavorite(String id) {
        if (m_application.IsLogin()) {
            UtilModel.FetchMap(this,
                    UtilHttpRequest.getINewsResources().AddFavorite(MyApplication.m_szSessionId, id),
                    new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> nsiMap) {
                            if (nsiMap != null) {
                                String ret = nsiMap.get("ret");
                                if (ret.equals("ok")) {
                                    toast("收藏成功");
                                } else if (ret.equals("exist")) {
                                    toast("已经收藏");
                                }
                            }
                        }

                        @Override
                        public void onFailure(String err) {

                        }
                    });
        } else {
            Intent intent = new Intent(this, LoginActvity.class);
            intent.putExtra("mark", "login");
            jumpActivity(intent);
        }
    }

    /**
     * Meeting favourites follow the news pattern: login gate with mark=login, then the "ok" and
     * "exist" toasts.
     */
    private void AddMeetingFavorite(String id) {
        if (m_application.IsLogin()) {
            UtilModel.FetchMap(this,
                    UtilHttpRequest.getIMeetingResources().AddFavorite(MyApplication.m_szSessionId, id),
                    new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> nsiMap) {
                            if (nsiMap != null) {
                                String ret = nsiMap.get("ret");
                                if (ret.equals("ok")) {
                                    toast("收藏成功");
                                } else if (ret.equals("exist")) {
                                    toast("已经收藏");
                                }
                            }
                        }

                        @Override
                        public void onFailure(String err) {

                        }
                    });
        } else {
            Intent intent = new Intent(this, LoginActvity.class);
            intent.putExtra("mark", "login");
            jumpActivity(intent);
        }
    }

    /**
     * Offset from the previous onScroll callback, used to skip repeated callbacks at the same
     * position.
     */
    private int m_oldScrollY = 0;

    /**
     * Estimates the scroll offset by treating every row as tall as the first visible child.
     * Example: first visible position 2, child top -30, height 100 gives 30 + 200 = 230. An empty
     * list gives 0.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        return -top + firstVisiblePosition * c.getHeight();
    }
    /**
     * On HAVESERVERMSG, and only while MyApplication.isServerMsgVis is true, shows the message
     * icon and starts its frame animation.
     */
    @Subscribe
    public void onEventMainThread(String str){
        if(EventBusKey.HAVESERVERMSG.equals(str)){
            if(MyApplication.isServerMsgVis) {
                m_imageNewMsg.setVisibility(View.VISIBLE);
                AnimationDrawable frameAnimation = (AnimationDrawable) m_imageNewMsg.getBackground();
                frameAnimation.start();
            }
        }
    }
    @Override
    protected void onDestroy() {
        SetMgr.PutString("spaceType", "");
        SetMgr.PutString("spaceTypeId", "");
        SetMgr.PutString("spaceSize", "");
        SetMgr.PutString("spaceSizeId", "");
        SetMgr.PutString("spaceAreaText", "");
        SetMgr.PutString("baseServiceType", "");
        SetMgr.PutString("baseServiceTypeId", "");
        SetMgr.PutString("addServiceType", "");
        SetMgr.PutString("addServiceTypeId", "");

        SetMgr.PutString("projectArea", "");
        SetMgr.PutString("projectAreaId", "");
        SetMgr.PutString("projectPeriod", "");
        SetMgr.PutString("projectPeriodId", "");
        SetMgr.PutString("policyPlace", "");
        SetMgr.PutString("policyAreaText", "");

        SetMgr.PutString("moocType", "");
        SetMgr.PutString("moocTypeId", "");
        SetMgr.PutString("moocPrice", "");

        SetMgr.PutString("spaceArea", "");
        SetMgr.PutString("financeArea", "");
        SetMgr.PutString("financeAreaText", "");

        SetMgr.PutString("meetingType", "");
        SetMgr.PutString("meetingTimer", "");
        SetMgr.PutString("meetingPrice", "");
        SetMgr.PutBoolean("EntrepreneurIsNear", false);

        SetMgr.PutString("policyType", "");
        SetMgr.PutString("entrePolicyArea", "");
        SetMgr.PutString("policySystem", "");
        SetMgr.PutString("policyPlace", "");

        SetMgr.PutString("serviceOrgArea", "");
        SetMgr.PutString("serviceOrgAreaText", "");
        SetMgr.PutString("entrepreneurServerTypelist", "");
        SetMgr.PutString("entrepreneurServerType", "");
        SetMgr.PutString("entrepreneurServerTypekind", "");

        m_adapterArea.unregistEventBus();
        super.onDestroy();
    }
    /**
     * Receives a mooc entity posted on EventBus and copies its favourite count into matching rows
     * of the current list.
     */
    @Subscribe
    public void onEventMainThread(final EntrepreneurMoocsListEntity entity) {
        for (int i = 0; i < m_listArea.size(); i++) {
            // Only mooc items are considered. It copies the favourite count onto each item with
            // the same base_Id.
            if (m_listArea.get(i) instanceof EntrepreneurMoocsListEntity
                    && ((EntrepreneurMoocsListEntity) m_listArea.get(i)).base_Id.equals(entity.base_Id)) {
                ((EntrepreneurMoocsListEntity) m_listArea.get(i)).favorited_Count = entity.favorited_Count;
            }
        }
        // Redraws even when no row matched.
        m_adapterArea.notifyDataSetChanged();
    }

}
