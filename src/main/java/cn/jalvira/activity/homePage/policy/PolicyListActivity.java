/*
 * Shows policy lists in a ViewPager and offers a dialog for subscribing to policy alerts. When the
 * title passed in the Intent is "全部", four PolicyListFragment pages are built (all, "中央",
 * province, city). A tab header row above them is shown and filled with per-category counts
 * fetched from the server. Any other title gives a single page whose category is that title. The
 * tab headers and the page-change listener keep the pager and the header styling in step. In the
 * subscription dialog, ScribeAletDialog marks rows that are already subscribed, and each row
 * button runs CheckAndAddNewsAlert, which either reports a duplicate or calls AddNewsAlert.
 * initViews reads title, tabPage and isHideTopView, so initVariables must fill them first.
 */
package cn.jalvira.activity.homePage.policy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.ImsNewsAlert;
import cn.jalvira.model.ImsNewsAlertMark;
import cn.jalvira.model.ImsNewsSubscribeComparator;
import cn.jalvira.model.ImsPolicyNotify;
import cn.jalvira.model.ImsPolicyNotifyComparator;
import cn.jalvira.model.PolicyCount;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.EmptyUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

/**
 * Screen hosting the policy list pages and the subscription dialog; the layout comes from
 * getMainLayout and setup is split across initVariables, initViews and loadData.
 */
public class PolicyListActivity extends BaseActivity {

    /**
     * Application object that supplies the login state through IsLogin and the shared subscription
     * list through m_IMCImpl.GetNewsAlertMark(); the count and duplicate checks in this class read
     * that list.
     */
    private MyApplication m_application;
    private Context mContext;
    /**
     * Notices appended by OnFetchPolicyNoticeList and kept in ImsPolicyNotifyComparator order.
     */
    private List<ImsPolicyNotify> m_data;
    private RelativeLayout inTitleLayout;
    private TextView m_textBack;
    private TextView m_textTitle;
    private TextView m_textRight1;//右边按钮
    private View title_top_view;
    private ViewPager m_mViewpager;
    /**
     * The index of each fragment in this list is its pager position and also its tab header index
     * (0 to 3), so the order of the adds in initViews matters.
     */
    private List<Fragment> m_listFragment = new ArrayList<Fragment>();//存放Fragment

    private LinearLayout m_layoutTopPage;
    private LinearLayout m_layoutDeclare;
    private TextView m_textDeclare;
    private ImageView m_lineDeclare;
    private LinearLayout m_layoutInterpretation;
    private TextView m_textInterpretation;
    private ImageView m_lineInterpretation;
    private LinearLayout m_layoutCalendar;
    private TextView m_textCalendar;
    private ImageView m_lineCalendar;
    private LinearLayout m_layoutSubscribe;
    private TextView m_textSubscribe;
    private ImageView m_lineSubscribe;
    private TextView m_textExchange;
    private boolean m_bfirst = false;


    /**
     * The six dialog views from here down are null until FirstShowSelectSubscribe assigns them;
     * ScribeAletDialog and the click handlers write to them, so they may only run after that
     * assignment.
     */
    private TextView m_textFirst;
    private TextView m_imageFirst;
    private TextView m_textSecond;
    private TextView m_imageSecond;
    private TextView m_textThird;
    private TextView m_imageThird;


    /**
     * Set when the subscription dialog is built and set back to null when its close icon is
     * tapped.
     */
    private Dialog m_policySubscriptionDialog;
    /**
     * Subscriptions returned by successful AddNewsAlert calls, accumulated and kept in
     * ImsNewsSubscribeComparator order.
     */
    private List<ImsNewsAlertMark> m_newsAlertList = new ArrayList<>();

    /**
     * When true, initViews hides the top placeholder view and shows the title layout.
     */
    private boolean isHideTopView = false;
    /**
     * Requested start tab taken from the Intent; initViews maps it to a pager position, so its
     * values are not page indexes themselves.
     */
    private int tabPage = 0;
    /**
     * Category title from the Intent; the value "全部" switches the screen into the four-tab mode.
     */
    private String title;//传递来的标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Binds the title bar and the four tab headers, then builds either four fragments or one,
     * depending on title. It attaches the adapter and picks the start page from tabPage. It
     * depends on title, tabPage and isHideTopView having already been set by initVariables.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setHiddenTitleView();
        updateSuccessView();
        inTitleLayout = (RelativeLayout) getViewById(R.id.in_title_layout);
        m_textBack = (TextView) getViewById(R.id.text_back);
        // The back label runs the same cancel action as leaving the screen.
        m_textBack.setOnClickListener(view -> onBtnCancel());
        m_textTitle = (TextView) getViewById(R.id.text_title);//标题
        m_textTitle.setVisibility(View.VISIBLE);
        if (EmptyUtils.isEmpty(title)) {
            m_textTitle.setText(title);
        } else {
            m_textTitle.setText(title);
        }

        // The right-hand title button is hidden on this screen.
        m_textRight1 = (TextView) getViewById(R.id.m_right1text);//标题栏右侧按钮；
        m_textRight1.setVisibility(View.GONE);
        title_top_view = findViewById(R.id.title_top_view);//顶部placeholder
        m_mViewpager = (ViewPager) findViewById(R.id.m_viewpager);
        m_layoutTopPage = (LinearLayout) findViewById(R.id.layout_top_page);
        m_layoutDeclare = (LinearLayout) findViewById(R.id.layout_declare);
        m_textDeclare = (TextView) findViewById(R.id.text_declare);
        m_lineDeclare = (ImageView) findViewById(R.id.line_declare);
        m_layoutInterpretation = (LinearLayout) findViewById(R.id.layout_interpretation);
        m_textInterpretation = (TextView) findViewById(R.id.text_interpretation);
        m_lineInterpretation = (ImageView) findViewById(R.id.line_interpretation);
        m_layoutCalendar = (LinearLayout) findViewById(R.id.layout_calendar);
        m_textCalendar = (TextView) findViewById(R.id.text_calendar);
        m_lineCalendar = (ImageView) findViewById(R.id.line_calendar);
        m_layoutSubscribe = (LinearLayout) findViewById(R.id.layout_subscribe);
        m_textSubscribe = (TextView) findViewById(R.id.text_subscribe);
        m_lineSubscribe = (ImageView) findViewById(R.id.line_subscribe);


        // With isHideTopView set, the placeholder at the top is removed and the regular title
        // layout is forced visible instead.
        if (isHideTopView) {
            title_top_view.setVisibility(View.GONE);
            inTitleLayout.setVisibility(View.VISIBLE);
        }

        // Each tab header jumps straight to its page. In single-fragment mode only page 0 exists,
        // and ViewPager clamps a larger index to the last page, so these clicks then stay on page
        // 0.
        m_layoutDeclare.setOnClickListener(view -> m_mViewpager.setCurrentItem(0));
        m_layoutInterpretation.setOnClickListener(view -> m_mViewpager.setCurrentItem(1));
        m_layoutCalendar.setOnClickListener(view -> m_mViewpager.setCurrentItem(2));
        m_layoutSubscribe.setOnClickListener(view -> m_mViewpager.setCurrentItem(3));

        // Four-tab mode. Each fragment gets the same "category" argument plus at most one extra
        // filter key ("place", "province" or "city"), which tells it which subset to show.
        if (EmptyUtils.isNotEmpty(title) && title.equals("全部")) {
            m_layoutTopPage.setVisibility(View.VISIBLE);//如果跳转过来的是全部，则需要显示数量；
            // Page 0 has no extra filter key, so it shows the whole category.
            PolicyListFragment infoListFragmentDiQu = new PolicyListFragment();//全部
            Bundle mbundleDiQu = new Bundle();
            mbundleDiQu.putString("category", title);
            infoListFragmentDiQu.setArguments(mbundleDiQu);
            m_listFragment.add(infoListFragmentDiQu);


            PolicyListFragment infoListFragmentHangYe = new PolicyListFragment();//中央
            Bundle mbundleHangYe = new Bundle();
            mbundleHangYe.putString("category", title);
            mbundleHangYe.putString("place", "中央");
            infoListFragmentHangYe.setArguments(mbundleHangYe);
            m_listFragment.add(infoListFragmentHangYe);


            PolicyListFragment infoListFragmentSheng = new PolicyListFragment();//省级
            Bundle mbundleSheng = new Bundle();
            mbundleSheng.putString("category", title);
            mbundleSheng.putString("province", "山东省");
            infoListFragmentSheng.setArguments(mbundleSheng);
            m_listFragment.add(infoListFragmentSheng);

            PolicyListFragment infoListFragmentShi = new PolicyListFragment();//市级
            Bundle mbundleShi = new Bundle();
            mbundleShi.putString("category", title);
            mbundleShi.putString("city", "济宁市");
            infoListFragmentShi.setArguments(mbundleShi);
            m_listFragment.add(infoListFragmentShi);

        } else {

            // Any other title gives one page filtered only by category. A null title is still
            // passed through as the category argument.
            PolicyListFragment infoListFragment = new PolicyListFragment();
            Bundle mbundleDiQu = new Bundle();
            mbundleDiQu.putString("category", title);
            infoListFragment.setArguments(mbundleDiQu);
            m_listFragment.add(infoListFragment);
        }

        // The listener is attached before the adapter and before the start page is set, so the
        // page-change callbacks apply to the initial selection as well.
        m_mViewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        //构建适配器
        MyFragmentPagerAdapter mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        //设定适配器
        m_mViewpager.setAdapter(mAdapter);

        if (tabPage == 1) {
            m_mViewpager.setCurrentItem(1);
        }

        // Maps tabPage to a pager position: 1→1, 2→0, 3→2, 4→3, and any other value (including the
        // default 0)→0. For example, an Intent with tabPage 4 opens on page 3, the city page; in
        // single-fragment mode the clamp brings every result back to page 0.
        if (tabPage == 1) {
            m_mViewpager.setCurrentItem(1);
        } else if (tabPage == 2) {
            m_mViewpager.setCurrentItem(0);
        } else if (tabPage == 3) {
            m_mViewpager.setCurrentItem(2);
        } else if (tabPage == 4) {
            m_mViewpager.setCurrentItem(3);
        } else {
            m_mViewpager.setCurrentItem(0);

        }


    }


    /**
     * Passes the result on to the fragment whose list index equals resultCode. resultCode
     * therefore has to lie between 0 and m_listFragment.size() − 1, otherwise List.get throws
     * IndexOutOfBoundsException. In single-fragment mode that means only 0 is accepted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_listFragment.get(resultCode).onActivityResult(requestCode, resultCode, data);
        // resultCode 是根据 fragments 在 viewPager 中的排序得到的索引值
    }

    /**
     * Reads the Intent extras that initViews and loadData rely on. Missing extras fall back to
     * false, 0 and null.
     */
    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        mContext = this;
        m_data = new ArrayList<>();
        isHideTopView = getIntent().getBooleanExtra("isHideTopView", false);
        tabPage = getIntent().getIntExtra("tabPage", 0);
        title = getIntent().getStringExtra("title");////传递来的tab对应的标题


    }

    /**
     * Counts are only requested in four-tab mode, because only that mode shows the header row that
     * displays them.
     */
    @Override
    protected void loadData() {
        if (EmptyUtils.isNotEmpty(title) && title.equals("全部")) {
            FetchNewsCount();//查询各类型数量
        }
    }

    /**
     * Shows a blocking progress dialog and asks the server for per-category policy counts. Both
     * the success and failure callbacks call updateSuccessView and dismiss the progress dialog, so
     * the spinner never stays up after the request returns. A failure leaves the header labels
     * unchanged.
     */
    private void FetchNewsCount() {
        CMTool.progressDialogShow(mContext, true);
        Call<PolicyCount> mCall = UtilHttpRequest.getINewsResources().FetchNewsListNewCount();
        PolicyViewModel.FetchNewsDateils((BaseActivity) mContext, mCall, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object object) {
                PolicyListActivity.this.updateSuccessView();
                CMTool.progressDialogDismiss();
                PolicyCount policyCount = (PolicyCount) object;

                if (EmptyUtils.isNotEmpty(policyCount)) {
                    // A count of 0 is shown as empty brackets rather than "(0)": an all-count of 0
                    // gives "全部()" and 12 gives "全部(12)". The four labels follow the same order as
                    // the four fragments built in initViews.
                    m_textDeclare.setText("全部(" + (policyCount.getAllCount() == 0 ? "" : policyCount.getAllCount()) + ")");
                    m_textInterpretation.setText("中央(" + (policyCount.getPlaceCount() == 0 ? "" : policyCount.getPlaceCount()) + ")");
                    m_textCalendar.setText("山东(" + (policyCount.getProvinceCount() == 0 ? "" : policyCount.getProvinceCount()) + ")");
                    m_textSubscribe.setText("济宁(" + (policyCount.getCityCount() == 0 ? "" : policyCount.getCityCount()) + ")");
                }
            }

            @Override
            public void onFailure(String error) {
                PolicyListActivity.this.updateSuccessView();
                CMTool.progressDialogDismiss();
            }
        });


    }

    /**
     * Routes incoming command packets. Only the "XNS_IM" namespace with the "FETCH_POLICY_NOTICE"
     * command is handled, and every other packet is ignored. equals is called on the values
     * returned by GetXns and GetCmd, so both must be non-null.
     */
    public void OnC2SReceivedPacket(CmdPacket Packet) {
        final String szXns = Packet.GetXns();
        final String szCmd = Packet.GetCmd();

        if (szXns.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_POLICY_NOTICE")) {
                OnFetchPolicyNoticeList(Packet);
            }
        }
    }

    /**
     * Each call appends one newly constructed ImsPolicyNotify, without reading the packet, then
     * re-sorts the whole m_data list with ImsPolicyNotifyComparator.
     */
    private void OnFetchPolicyNoticeList(CmdPacket Packet) {
        //获取列表

        ImsPolicyNotify ims = new ImsPolicyNotify();

        m_data.add(ims);
        ImsPolicyNotifyComparator comparator = new ImsPolicyNotifyComparator();
        Collections.sort(m_data, comparator);
    }

    /**
     * Builds the centered subscription dialog with three rows for one department group: central,
     * province level and city level. setCancelable(false) means back and outside taps do not close
     * it, so the delete icon is the only way out. The row views are looked up after
     * setContentView, and only then does ScribeAletDialog get called to mark existing
     * subscriptions.
     */
    private void FirstShowSelectSubscribe() {
        m_policySubscriptionDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        m_policySubscriptionDialog.setContentView(R.layout.policy_subscription_dialog);
        m_policySubscriptionDialog.getWindow().setGravity(Gravity.CENTER);
        m_policySubscriptionDialog.setCancelable(false);
        m_policySubscriptionDialog.show();
        ImageView m_delete = (ImageView) m_policySubscriptionDialog.findViewById(R.id.image_delete);
        m_textFirst = (TextView) m_policySubscriptionDialog.findViewById(R.id.text_first);
        m_imageFirst = (TextView) m_policySubscriptionDialog.findViewById(R.id.image_first);
        m_textSecond = (TextView) m_policySubscriptionDialog.findViewById(R.id.text_second);
        m_imageSecond = (TextView) m_policySubscriptionDialog.findViewById(R.id.image_second);
        m_textThird = (TextView) m_policySubscriptionDialog.findViewById(R.id.text_third);
        m_imageThird = (TextView) m_policySubscriptionDialog.findViewById(R.id.image_third);
        m_textExchange = (TextView) m_policySubscriptionDialog.findViewById(R.id.text_exchange);


        // The three calls describe the starting group's rows (central, province, city). Each call
        // can switch one row's button to "已订阅" when a matching subscription already exists.
        ScribeAletDialog("科技部", "中央", "", "", "");
        ScribeAletDialog("科技系统", "地方", "山东省", "", "订阅省级及中央资讯");
        ScribeAletDialog("科技系统", "地方", "山东省", "济宁市", "订阅市级及省级、中央资讯");


        // Closes the dialog and drops the reference so that a later build starts fresh.
        m_delete.setOnClickListener(view -> {
            m_policySubscriptionDialog.dismiss();
            m_policySubscriptionDialog = null;
        });

        // Central row. A user who is not logged in is sent to the login screen. If the shared
        // subscription list already holds 10 or more entries, a toast is shown and nothing is
        // added. Otherwise the department is chosen from the row text.
        m_imageFirst.setOnClickListener(view -> {
            //存到服务器；
            if (m_application.IsLogin()) {
                int count = m_application.m_IMCImpl.GetNewsAlertMark().size();
                if (count >= 10) {
                    toast("最多可以订阅10条");
                } else {
                    ImsNewsAlert imsNewsAlert = new ImsNewsAlert();
                    imsNewsAlert.m_strPlace = "中央";
                    String title = m_textFirst.getText().toString().trim();
                    // Row text that matches no case leaves the department null;
                    // CheckAndAddNewsAlert later treats that null as "".
                    switch (title) {
                        case "科技系统+中央":
                            imsNewsAlert.m_strDepartment = "科技部";
                            break;
                        case "发改系统+中央":
                            imsNewsAlert.m_strDepartment = "发改委";
                            break;
                        case "经信系统+中央":
                            imsNewsAlert.m_strDepartment = "工信部";
                            break;
                        case "财政系统+中央":
                            imsNewsAlert.m_strDepartment = "财政部";
                            break;
                        case "农业系统+中央":
                            imsNewsAlert.m_strDepartment = "农业部";
                            break;
                        case "商务系统+中央":
                            imsNewsAlert.m_strDepartment = "商务部";
                            break;
                    }

                    CheckAndAddNewsAlert(imsNewsAlert);

                    // The button is switched to "已订阅" and disabled right after the request is
                    // handed off, whether or not it was sent or succeeded. If a duplicate was
                    // found, the button is marked as well.
                    m_imageFirst.setBackgroundResource(R.color.transparent);
                    m_imageFirst.setText("已订阅");
                    m_imageFirst.setEnabled(false);
                }

            } else {
                Intent intent = new Intent(this, LoginActvity.class);
                intent.putExtra("mark", "login");
                jumpActivity(intent);
            }

        });

        // Province row. It follows the same login and 10-entry checks as the central row, with
        // place "地方" and the province-level type fixed. The row text picks the department and sets
        // the province.
        m_imageSecond.setOnClickListener(view -> {
            //存到服务器；
            if (m_application.IsLogin()) {
                int count = m_application.m_IMCImpl.GetNewsAlertMark().size();
                if (count >= 10) {
                    toast("最多可以订阅10条");
                } else {
                    ImsNewsAlert imsNewsAlert = new ImsNewsAlert();
                    imsNewsAlert.m_strPlace = "地方";
                    imsNewsAlert.m_strType = "订阅省级及中央资讯";

                    String title = m_textSecond.getText().toString().trim();
                    switch (title) {
                        case "科技系统+山东":
                            imsNewsAlert.m_strDepartment = "科技系统";
                            imsNewsAlert.m_strProvince = "山东省";
                            break;
                        case "发改系统+山东":
                            imsNewsAlert.m_strDepartment = "发改系统";
                            imsNewsAlert.m_strProvince = "山东省";
                            break;
                        case "经信系统+山东":
                            imsNewsAlert.m_strDepartment = "经信系统";
                            imsNewsAlert.m_strProvince = "山东省";
                            break;
                        case "财政系统+山东":
                            imsNewsAlert.m_strDepartment = "财政系统";
                            imsNewsAlert.m_strProvince = "山东省";
                            break;
                        case "农业系统+山东":
                            imsNewsAlert.m_strDepartment = "农业系统";
                            imsNewsAlert.m_strProvince = "山东省";
                            break;
                        case "商务系统+山东":
                            imsNewsAlert.m_strDepartment = "商务系统";
                            imsNewsAlert.m_strProvince = "山东省";
                            break;
                    }

                    CheckAndAddNewsAlert(imsNewsAlert);

                    m_imageSecond.setBackgroundResource(R.color.transparent);
                    m_imageSecond.setText("已订阅");
                    m_imageSecond.setEnabled(false);
                }

            } else {
                Intent intent = new Intent(this, LoginActvity.class);
                intent.putExtra("mark", "login");
                jumpActivity(intent);
            }


        });
        // City row. It works like the province row, but uses the city-level type and fills
        // department, province and city from the row text.
        m_imageThird.setOnClickListener(view -> {
            //存到服务器；
            if (m_application.IsLogin()) {
                int count = m_application.m_IMCImpl.GetNewsAlertMark().size();
                if (count >= 10) {
                    toast("最多可以订阅10条");
                } else {
                    ImsNewsAlert imsNewsAlert = new ImsNewsAlert();
                    imsNewsAlert.m_strPlace = "地方";
                    imsNewsAlert.m_strType = "订阅市级及省级、中央资讯";
                    String title = m_textThird.getText().toString().trim();
                    switch (title) {
                        case "科技系统+济宁":
                            imsNewsAlert.m_strDepartment = "科技系统";
                            imsNewsAlert.m_strProvince = "山东省";
                            imsNewsAlert.m_strCity = "济宁市";
                            break;
                        case "发改系统+济宁":
                            imsNewsAlert.m_strDepartment = "发改系统";
                            imsNewsAlert.m_strProvince = "山东省";
                            imsNewsAlert.m_strCity = "济宁市";
                            break;
                        case "经信系统+济宁":
                            imsNewsAlert.m_strDepartment = "经信系统";
                            imsNewsAlert.m_strProvince = "山东省";
                            imsNewsAlert.m_strCity = "济宁市";
                            break;
                        case "财政系统+济宁":
                            imsNewsAlert.m_strDepartment = "财政系统";
                            imsNewsAlert.m_strProvince = "山东省";
                            imsNewsAlert.m_strCity = "济宁市";
                            break;
                        case "农业系统+济宁":
                            imsNewsAlert.m_strDepartment = "农业系统";
                            imsNewsAlert.m_strProvince = "山东省";
                            imsNewsAlert.m_strCity = "济宁市";
                            break;
                        case "商务系统+济宁":
                            imsNewsAlert.m_strDepartment = "商务系统";
                            imsNewsAlert.m_strProvince = "山东省";
                            imsNewsAlert.m_strCity = "济宁市";
                            break;
                    }

                    CheckAndAddNewsAlert(imsNewsAlert);
                    m_imageThird.setBackgroundResource(R.color.transparent);
                    m_imageThird.setText("已订阅");
                    m_imageThird.setEnabled(false);
                }
            } else {
                Intent intent = new Intent(this, LoginActvity.class);
                intent.putExtra("mark", "login");
                jumpActivity(intent);
            }

        });

        // Cycles the dialog to the next department group, keyed on the central row's text: 科技 → 发改
        // → 经信 → 财政 → 农业 → 商务 → back to 科技. Each step relabels the three rows, resets their
        // buttons to the enabled icon state, and then calls ScribeAletDialog to re-mark rows that
        // are already subscribed. Text outside the six known values changes nothing.
        m_textExchange.setOnClickListener(view -> {
            //点击的时候根据前面的切换；
            String title = m_textFirst.getText().toString().trim();
            switch (title) {
                case "科技系统+中央":
                    m_textFirst.setText("发改系统+中央");
                    m_textSecond.setText("发改系统+山东");
                    m_textThird.setText("发改系统+济宁");
                    m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                    m_imageFirst.setText("");
                    m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                    m_imageSecond.setText("");
                    m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                    m_imageThird.setText("");
                    m_imageFirst.setEnabled(true);
                    m_imageSecond.setEnabled(true);
                    m_imageThird.setEnabled(true);

                    ScribeAletDialog("发改部", "中央", "", "", "");
                    ScribeAletDialog("发改系统", "地方", "山东省", "", "订阅省级及中央资讯");
                    ScribeAletDialog("发改系统", "地方", "山东省", "济宁市", "订阅市级及省级、中央资讯");
                    break;
                case "发改系统+中央":
                    m_textFirst.setText("经信系统+中央");
                    m_textSecond.setText("经信系统+山东");
                    m_textThird.setText("经信系统+济宁");
                    m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                    m_imageFirst.setText("");
                    m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                    m_imageSecond.setText("");
                    m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                    m_imageThird.setText("");
                    m_imageFirst.setEnabled(true);
                    m_imageSecond.setEnabled(true);
                    m_imageThird.setEnabled(true);

                    ScribeAletDialog("经信部", "中央", "", "", "");
                    ScribeAletDialog("经信系统", "地方", "山东省", "", "订阅省级及中央资讯");
                    ScribeAletDialog("经信系统", "地方", "山东省", "济宁市", "订阅市级及省级、中央资讯");


                    break;

                case "经信系统+中央":
                    m_textFirst.setText("财政系统+中央");
                    m_textSecond.setText("财政系统+山东");
                    m_textThird.setText("财政系统+济宁");
                    m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                    m_imageFirst.setText("");
                    m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                    m_imageSecond.setText("");
                    m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                    m_imageThird.setText("");
                    m_imageFirst.setEnabled(true);
                    m_imageSecond.setEnabled(true);
                    m_imageThird.setEnabled(true);

                    ScribeAletDialog("财政部", "中央", "", "", "");
                    ScribeAletDialog("财政系统", "地方", "山东省", "", "订阅省级及中央资讯");
                    ScribeAletDialog("财政系统", "地方", "山东省", "济宁市", "订阅市级及省级、中央资讯");


                    break;

                case "财政系统+中央":
                    m_textFirst.setText("农业系统+中央");
                    m_textSecond.setText("农业系统+山东");
                    m_textThird.setText("农业系统+济宁");
                    m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                    m_imageFirst.setText("");
                    m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                    m_imageSecond.setText("");
                    m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                    m_imageThird.setText("");
                    m_imageFirst.setEnabled(true);
                    m_imageSecond.setEnabled(true);
                    m_imageThird.setEnabled(true);

                    ScribeAletDialog("农业部", "中央", "", "", "");
                    ScribeAletDialog("农业系统", "地方", "山东省", "", "订阅省级及中央资讯");
                    ScribeAletDialog("农业系统", "地方", "山东省", "济宁市", "订阅市级及省级、中央资讯");


                    break;

                case "农业系统+中央":
                    m_textFirst.setText("商务系统+中央");
                    m_textSecond.setText("商务系统+山东");
                    m_textThird.setText("商务系统+济宁");
                    m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                    m_imageFirst.setText("");
                    m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                    m_imageSecond.setText("");
                    m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                    m_imageThird.setText("");
                    m_imageFirst.setEnabled(true);
                    m_imageSecond.setEnabled(true);
                    m_imageThird.setEnabled(true);


                    ScribeAletDialog("商务部", "中央", "", "", "");
                    ScribeAletDialog("商务系统", "地方", "山东省", "", "订阅省级及中央资讯");
                    ScribeAletDialog("商务系统", "地方", "山东省", "济宁市", "订阅市级及省级、中央资讯");


                    break;

                case "商务系统+中央":
                    m_textFirst.setText("科技系统+中央");
                    m_textSecond.setText("科技系统+山东");
                    m_textThird.setText("科技系统+济宁");
                    m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                    m_imageFirst.setText("");
                    m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                    m_imageSecond.setText("");
                    m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                    m_imageThird.setText("");
                    m_imageFirst.setEnabled(true);
                    m_imageSecond.setEnabled(true);
                    m_imageThird.setEnabled(true);

                    ScribeAletDialog("科技部", "中央", "", "", "");
                    ScribeAletDialog("科技系统", "地方", "山东省", "", "订阅省级及中央资讯");
                    ScribeAletDialog("科技系统", "地方", "山东省", "济宁市", "订阅市级及省级、中央资讯");


                    break;
            }
        });

    }

    //添加订阅管理
    protected void CheckAndAddNewsAlert(ImsNewsAlert imsNewsAlert) {
        // Null fields of the new entry are turned into "" so the comparisons below never see null
        // on this side. The fields of stored marks are compared with equals called on them, so
        // they must be non-null whenever their level is reached.
        String strPlace = imsNewsAlert.m_strPlace == null ? "" : imsNewsAlert.m_strPlace;
        String strType = imsNewsAlert.m_strType == null ? "" : imsNewsAlert.m_strType;
        String strDepartment = imsNewsAlert.m_strDepartment == null ? "" : imsNewsAlert.m_strDepartment;
        String strProvince = imsNewsAlert.m_strProvince == null ? "" : imsNewsAlert.m_strProvince;
        String strCity = imsNewsAlert.m_strCity == null ? "" : imsNewsAlert.m_strCity;
        String strDistrict = imsNewsAlert.m_strDistrict == null ? "" : imsNewsAlert.m_strDistrict;
        List<ImsNewsAlertMark> imsNewsAlertMarks = m_application.m_IMCImpl.GetNewsAlertMark();
        // Example: the city row for 科技系统 builds place "地方", department "科技系统", the city-level
        // type, province "山东省", city "济宁市" and no district. A stored mark with the same five
        // values then takes the no-district branch and is reported as a duplicate.
        for (ImsNewsAlertMark mark : imsNewsAlertMarks) {
            if (mark.m_imsNewsAlert.m_strPlace.equals(strPlace) && mark.m_imsNewsAlert.m_strDepartment.equals(strDepartment)
                    && mark.m_imsNewsAlert.m_strType.equals(strType)) {
                if (strProvince != null && !strProvince.equals("")) {//选择的这一个有省级，
                    if (mark.m_imsNewsAlert.m_strProvince.equals(strProvince)) {
                        if (strCity != null && !"".equals(strCity)) {//选择的这一个有市级，
                            if (mark.m_imsNewsAlert.m_strCity.equals(strCity)) {
                                if (strDistrict != null && !"".equals(strDistrict)) {
                                    if (mark.m_imsNewsAlert.m_strDistrict.equals(strDistrict)) {
                                        UNSubScribeAlertDialog();
                                        return;
                                    }
                                } else {
                                    UNSubScribeAlertDialog();
                                    return;
                                }
                            }
                        } else {
                            UNSubScribeAlertDialog();
                            return;
                        }
                    }
                } else {
                    UNSubScribeAlertDialog();
                    return;
                }
            }
        }
        AddNewsAlert(imsNewsAlert);
    }

    //发送添加订阅管理
    public void AddNewsAlert(ImsNewsAlert imsNewsAlert) {
        String strSid = MyApplication.m_szSessionId;
        String mNATITLE = imsNewsAlert.m_strType;
        String mNAAREA1 = imsNewsAlert.m_strPlace;
        String mNADOM = imsNewsAlert.m_strDepartment;

        String mNAAREA2 = imsNewsAlert.m_strProvince;
        String mNAAREA3 = imsNewsAlert.m_strCity;
        String mNAAREA4 = imsNewsAlert.m_strDistrict;
        PolicyViewModel.AddNewsAlertHome(this,
                UtilHttpRequest.getINewsResources().AddNewsAlert(strSid, mNATITLE, mNAAREA1, mNADOM, mNAAREA2, mNAAREA3, mNAAREA4),
                new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList obj) {

                List<ImsNewsAlertMark> imsNewsAlertMarks = new ArrayList<ImsNewsAlertMark>();

                for (int i = 0; i < obj.size(); i++) {
                    ImsNewsAlertMark mark = new ImsNewsAlertMark();
                    mark.m_imsNewsAlert = (ImsNewsAlert) obj.get(i);
                    imsNewsAlertMarks.add(mark);
                }
                m_newsAlertList.addAll(imsNewsAlertMarks);
                ImsNewsSubscribeComparator comparator = new ImsNewsSubscribeComparator();
                Collections.sort(m_newsAlertList, comparator);

            }

            @Override
            public void onFailure(String error) {

            }
        });


    }

    /**
     * Tells the user that the same subscription already exists. setCancelable(false) means only
     * the confirm button, whose handler does nothing beyond the default dismiss, closes the
     * message.
     */
    public void UNSubScribeAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("已经添加了相同的订阅");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        builder.setCancelable(false);

        builder.create();
        builder.show();
    }

    /**
     * Marks one dialog row as subscribed when the shared list already holds a matching entry. A
     * match needs equal place, department and type. With no province given, the central row is
     * marked. With a province, the stored province must be equal: no city marks the province row,
     * and an equal city marks the city row. The first two cases return at once, while a city match
     * keeps scanning. The dialog row views must already be assigned.
     */
    private void ScribeAletDialog(String department, String place, String province, String city, String type) {

        List<ImsNewsAlertMark> imsNewsAlertMarks = m_application.m_IMCImpl.GetNewsAlertMark();

        for (ImsNewsAlertMark mark : imsNewsAlertMarks) {
            // Null place, department and type are replaced with "" on the stored marks themselves,
            // so the shared list is changed for later readers too. Stored province and city are
            // not normalised, so they must be non-null wherever they are compared.
            mark.m_imsNewsAlert.m_strPlace = mark.m_imsNewsAlert.m_strPlace == null ? "" : mark.m_imsNewsAlert.m_strPlace;
            mark.m_imsNewsAlert.m_strDepartment = mark.m_imsNewsAlert.m_strDepartment == null ? "" : mark.m_imsNewsAlert.m_strDepartment;
            mark.m_imsNewsAlert.m_strType = mark.m_imsNewsAlert.m_strType == null ? "" : mark.m_imsNewsAlert.m_strType;
            if (mark.m_imsNewsAlert.m_strPlace.equals(place) && mark.m_imsNewsAlert.m_strDepartment.equals(department) &&
                    mark.m_imsNewsAlert.m_strType.equals(type)) {
                if (province == null || province.equals("")) {
                    m_imageFirst.setBackgroundResource(R.color.transparent);
                    m_imageFirst.setText("已订阅");
                    m_imageFirst.setEnabled(false);
                    return;
                } else {
                    // Example: for ("科技系统", "地方", "山东省", "", province-level type), a stored mark
                    // equal in those fields reaches this check. With province "山东省" and the city
                    // argument empty, the province row becomes "已订阅" and is disabled.
                    if (mark.m_imsNewsAlert.m_strProvince.equals(province)) {
                        if (city != null && !"".equals(city)) {
                            if (mark.m_imsNewsAlert.m_strCity.equals(city)) {
                                m_imageThird.setBackgroundResource(R.color.transparent);
                                m_imageThird.setText("已订阅");
                                m_imageThird.setEnabled(false);

                            }
                        } else {
                            m_imageSecond.setBackgroundResource(R.color.transparent);
                            m_imageSecond.setText("已订阅");
                            m_imageSecond.setEnabled(false);
                            return;
                        }
                    }
                }


            }
        }


    }

    /**
     * Resets all four tab headers to the unselected state and grey text, then makes only the
     * header at position selected with blue text. A position outside 0–3 leaves every header
     * unselected. The underline images stay hidden in both branches, so the selected state and the
     * text colour are what mark the current tab.
     */
    private void setPageSelected(int position) {
        m_textDeclare.setSelected(false);
        m_textDeclare.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineDeclare.setVisibility(View.GONE);
        m_lineDeclare.setBackgroundColor(getResources().getColor(R.color.blue));
        m_textInterpretation.setSelected(false);
        m_textInterpretation.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineInterpretation.setVisibility(View.GONE);
        m_lineInterpretation.setBackgroundColor(getResources().getColor(R.color.blue));
        m_textCalendar.setSelected(false);
        m_textCalendar.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineCalendar.setVisibility(View.GONE);
        m_lineCalendar.setBackgroundColor(getResources().getColor(R.color.blue));
        m_textSubscribe.setSelected(false);
        m_textSubscribe.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineSubscribe.setVisibility(View.GONE);
        m_lineSubscribe.setBackgroundColor(getResources().getColor(R.color.blue));
        if (position == 0) {
            m_textDeclare.setSelected(true);
            m_textDeclare.setTextColor(getResources().getColor(R.color.blue));
            m_lineDeclare.setVisibility(View.GONE);
            m_lineDeclare.setBackgroundColor(getResources().getColor(R.color.blue));
        } else if (position == 1) {
            m_textInterpretation.setSelected(true);
            m_textInterpretation.setTextColor(getResources().getColor(R.color.blue));
            m_lineInterpretation.setVisibility(View.GONE);
            m_lineInterpretation.setBackgroundColor(getResources().getColor(R.color.blue));
        } else if (position == 2) {
            m_textCalendar.setSelected(true);
            m_textCalendar.setTextColor(getResources().getColor(R.color.blue));
            m_lineCalendar.setVisibility(View.GONE);
            m_lineCalendar.setBackgroundColor(getResources().getColor(R.color.blue));
        } else if (position == 3) {
            m_textSubscribe.setSelected(true);
            m_textSubscribe.setTextColor(getResources().getColor(R.color.blue));
            m_lineSubscribe.setVisibility(View.GONE);
            m_lineSubscribe.setBackgroundColor(getResources().getColor(R.color.blue));
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_policy_list;
    }

    //-------------------------------------------------------------------------------------------

    /**
     * 定义适配器
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Serves the pages from m_listFragment, which must be filled before setAdapter so that
         * getCount is right from the start.
         */
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the same fragment instance for a given position every time, rather than creating
         * a new one.
         */
        @Override
        public Fragment getItem(int position) {
            //得到相应位置的Fragment
            return m_listFragment.get(position);
        }

        @Override
        public int getCount() {
            //Fragment的个数
            return m_listFragment.size();
        }
    }

    /**
     * ViewPager的监听器
     * 当ViewPager中页面的状态发生改变时调用
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Header styling runs only in four-tab mode, the only mode in which initViews makes the
         * header row visible.
         */
        @Override
        public void onPageSelected(int position) {
            if (EmptyUtils.isNotEmpty(title) && title.equals("全部")) {
                setPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

}
