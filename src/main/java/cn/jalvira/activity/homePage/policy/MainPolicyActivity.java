/*
 * Hosts a four-page policy screen: a tab row of four clickable layouts and a ViewPager whose pages
 * come from m_listFragment, with setPageSelected keeping the tab highlight in step with the
 * current page. initVariables reads the launch options from the Intent. initViews then builds the
 * title bar, tabs and pager, and on a user's first visit posts a delayed subscription dialog. In
 * that dialog three buttons each build an ImsNewsAlert for the central, provincial or city level
 * of one department system. CheckAndAddNewsAlert rejects an alert matching a stored subscription
 * and otherwise AddNewsAlert sends it to the server, while ScribeAletDialog marks rows that are
 * already subscribed and the exchange label cycles the dialog through six department systems.
 */
package cn.jalvira.activity.homePage.policy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.project.Type1Fragment;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.subscribe.SubscribePolicyFragment;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ImsNewsAlert;
import cn.jalvira.model.ImsNewsAlertMark;
import cn.jalvira.model.ImsNewsSubscribeComparator;
import cn.jalvira.model.ImsPolicyNotify;
import cn.jalvira.model.ImsPolicyNotifyComparator;
import cn.jalvira.utils.UseExplainDialogUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen state lives in instance fields set up across initVariables and initViews. m_application
 * supplies the login status, the local user ID and the shared subscription list that the dialog
 * logic reads.
 */
public class MainPolicyActivity extends BaseActivity {
    private MyApplication m_application;

    /**
     * Page order here is the pager order. Indexes 0 to 3 must match the tab click handlers in
     * initViews and the positions in setPageSelected, because MyFragmentPagerAdapter serves pages
     * straight from this list.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();

    private LinearLayout m_layoutDeclare, m_layoutInterpretation, m_layoutCalendar, m_layoutSubscribe;

    private ViewPager m_mViewpager;

    /**
     * Filled only by the success callback of AddNewsAlert, which appends the server's returned
     * alerts and re-sorts. The duplicate checks read the application's GetNewsAlertMark list
     * instead of this one.
     */
    private List<ImsNewsAlertMark> m_newsAlertList = new ArrayList<>();

    private TextView m_textBack, m_textTitle, m_textDeclare, m_textInterpretation, m_textCalendar, m_textSubscribe;

    private ImageView m_lineDeclare, m_lineInterpretation, m_lineCalendar, m_lineSubscribe;

    /**
     * Created empty in initVariables and grown by OnFetchPolicyNoticeList, which re-sorts it with
     * ImsPolicyNotifyComparator after every insert.
     */
    private List<ImsPolicyNotify> m_data;

    /**
     * Set to true when the first-visit dialog is scheduled in initViews.
     */
    private boolean m_bfirst = false;

    private TextView m_textRight1;

    private View title_top_view;

    private RelativeLayout inTitleLayout;

    /**
     * Set from the Intent extra of the same name. When true, initViews hides title_top_view and
     * shows in_title_layout; when false, both keep their layout visibility.
     */
    private boolean isHideTopView = false;

    /**
     * Tab code from the launching Intent, 0 when absent. initViews maps it to a pager index rather
     * than using it directly.
     */
    private int tabPage = 0;

    /**
     * Filled by MenusList from the stored setting menusPolicy after brackets and spaces are
     * stripped. Because the field is static, its value is shared by every instance of this
     * activity.
     */
    static String m_menus;

    /**
     * The comma-separated parts of m_menus. For the default string this holds three names.
     */
    static String[] m_menusPolicyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_main_policy;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setHiddenTitleView();
        updateSuccessView();

        inTitleLayout = (RelativeLayout) getViewById(R.id.in_title_layout);

        m_textBack = (TextView) getViewById(R.id.text_back);
        m_textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnCancel();
            }
        });

        m_textTitle = (TextView) getViewById(R.id.text_title);
        m_textTitle.setVisibility(View.VISIBLE);
        m_textTitle.setText("政策通");

        m_textRight1 = (TextView) getViewById(R.id.m_right1text);
        m_textRight1.setVisibility(View.VISIBLE);
        m_textRight1.setText("说明");
        // setCompoundDrawables draws a drawable at its own bounds, so the bounds must be set
        // first. Here a 50 by 50 pixel box places the explain icon to the left of the 说明 label,
        // with 5 pixels of padding.
        Drawable drawableRight1 = getResources().getDrawable(R.mipmap.ic_explain);
        drawableRight1.setBounds(0, 0, 50, 50);
        m_textRight1.setCompoundDrawables(drawableRight1, null, null, null);
        m_textRight1.setCompoundDrawablePadding(5);
        m_textRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs on an explicit press of the 说明 label and passes true as the last argument,
                // whereas the call in initVariables passes false.
                UseExplainDialogUtils.showDialog(MainPolicyActivity.this, "zhengce", "政策通",
                        "展示新旧动能转换相关的最新快讯、动态，在线了解招商资讯、企业风采。", true);
            }
        });

        title_top_view = findViewById(R.id.title_top_view);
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

        m_mViewpager = (ViewPager) findViewById(R.id.m_viewpager);

        if (isHideTopView){
            title_top_view.setVisibility(View.GONE);
            inTitleLayout.setVisibility(View.VISIBLE);
        }

        // Each tab layout only moves the pager. The highlight change comes from
        // MyOnPageChangeListener once the page is selected.
        m_layoutDeclare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(0);
            }
        });
        m_layoutInterpretation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(1);
            }
        });
        m_layoutCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(2);
            }
        });
        m_layoutSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(3);
            }
        });

        // Added in page order 0 to 3. The tab handlers above and setPageSelected both assume this
        // order.
        NewsDeclareFragment newsDeclareFragment = new NewsDeclareFragment();
        m_listFragment.add(newsDeclareFragment);

        NewsInterpretationFragment newsInterpretationFragment = new NewsInterpretationFragment();
        m_listFragment.add(newsInterpretationFragment);

        Type1Fragment type1Fragment = new Type1Fragment();
        m_listFragment.add(type1Fragment);

        SubscribePolicyFragment subscribePolicyFragment = new SubscribePolicyFragment();
        m_listFragment.add(subscribePolicyFragment);

        // Page changes, whether by swipe or by setCurrentItem, reach setPageSelected through this
        // listener.
        m_mViewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_mViewpager.setAdapter(myFragmentPagerAdapter);

        // map the requested tab to a pager page
        if (tabPage == 1){
            // tabPage is not the page index itself: 1 opens page 1, 2 opens page 0, 3 opens page
            // 2, 4 opens page 3, and 0 or any other value opens page 0. For example, tabPage 3
            // from the Intent shows the Type1Fragment page.
            m_mViewpager.setCurrentItem(1);
        }else if (tabPage == 2){
            m_mViewpager.setCurrentItem(0);
        }else if (tabPage == 3){
            m_mViewpager.setCurrentItem(2);
        }else if (tabPage == 4){
            m_mViewpager.setCurrentItem(3);
        }else {
            m_mViewpager.setCurrentItem(0);
        }

        // Runs once per user, because the flag key has the local user ID appended. m_application
        // must already be set here, which initVariables does. The flag is cleared only inside the
        // delayed runnable, just before the dialog is built. So the subscription dialog appears
        // after 500 ms and is not offered to that user again; a screen left before then shows
        // nothing and keeps the flag, so the dialog is offered the next time.
        if (SetMgr.GetBoolean("first_policy_boot" + m_application.GetLocalUserID(), true)) {
            m_bfirst = true;
            // Handler() binds to the current thread's Looper, which is the main thread here, so
            // the runnable runs on the UI thread where the dialog can be built.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    SetMgr.PutBoolean("first_policy_boot" + m_application.GetLocalUserID(), false);
                    m_bShowDialog = true;
                    FirstShowSelectSubscribe();
                }
            }, 500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_listFragment.get(resultCode).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initVariables() {
        // Runs before m_application is assigned, so this call uses only the activity context and
        // fixed strings.
        UseExplainDialogUtils.showDialog(this, "zhengce", "政策通",
                "提供最近中央、山东省、济宁市三级惠企政策信息，以及全面的政策解读信息。", false);

        m_application = (MyApplication) getApplication();
        m_data = new ArrayList<>();
        // Both extras fall back to defaults when the Intent lacks them: false keeps the standard
        // title bar and 0 selects page 0.
        isHideTopView = getIntent().getBooleanExtra("isHideTopView",false);
        tabPage = getIntent().getIntExtra("tabPage",0);
    }

    /**
     * Loads the policy menu names into the static fields. After [, ] and spaces are removed, a
     * stored "[a, b]" becomes "a,b". Any result that is empty or not exactly 14 characters is
     * replaced by the default list, which is written back to storage. The default 申报快讯,最新政策,政策解读
     * has 4+1+4+1+4 = 14 characters, so it passes the check on the next load. The split always
     * yields at least one element.
     */
    private void MenusList() {
        m_menus = SetMgr.GetString("menusPolicy", "");
        m_menus = m_menus.replace("[", "").replace("]", "").replace(" ", "");
        if (m_menus.equals("") || m_menus.length() != 14){
            m_menus = "申报快讯,最新政策,政策解读";
            SetMgr.PutString("menusPolicy",m_menus);
        }
        m_menusPolicyList = m_menus.split(",");
    }

    /**
     * Entry point for command packets. Only the pair XNS_IM and FETCH_POLICY_NOTICE is handled,
     * and every other packet is ignored. Because the namespace is compared first, a packet from
     * another namespace never reaches the command check.
     */
    public void OnC2SReceivedPacket(CmdPacket cmdPacket) {
        String szXns = cmdPacket.GetXns();
        String szCmd = cmdPacket.GetCmd();
        if (szXns.equals("XNS_IM") && szCmd.equals("FETCH_POLICY_NOTICE")) {
            OnFetchPolicyNoticeList(cmdPacket);
        }
    }

    /**
     * Each call appends one default-constructed ImsPolicyNotify, without reading fields from the
     * packet, and re-sorts all of m_data. So m_data grows by exactly one entry per handled packet.
     */
    private void OnFetchPolicyNoticeList(CmdPacket cmdPacket) {
        ImsPolicyNotify imsPolicyNotify = new ImsPolicyNotify();
        m_data.add(imsPolicyNotify);

        ImsPolicyNotifyComparator bc = new ImsPolicyNotifyComparator();
        Collections.sort(m_data, bc);
    }

    /**
     * Kept so the delete icon's handler can dismiss the dialog; that handler sets it to null
     * afterwards.
     */
    private Dialog m_policySubscriptionDialog;

    /**
     * Label views whose text, such as 科技系统+中央, chooses the department in the button handlers and
     * drives the exchange cycle.
     */
    private TextView m_textFirst, m_textSecond, m_textThird, m_textExchange;

    /**
     * Subscribe buttons for the central, provincial and city rows. A subscribed row shows 已订阅 on a
     * transparent background and is disabled.
     */
    private TextView m_imageFirst, m_imageSecond, m_imageThird;

    private boolean m_bShowDialog = false;

    /**
     * Builds the centred first-visit dialog and wires its buttons. setCancelable(false) stops back
     * presses and outside taps from closing it, so only the delete icon dismisses it.
     */
    private void FirstShowSelectSubscribe() {
        m_policySubscriptionDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        m_policySubscriptionDialog.setContentView(R.layout.policy_subscription_dialog);
        Window dlgwin = m_policySubscriptionDialog.getWindow();
        dlgwin.setGravity(Gravity.CENTER);
        m_policySubscriptionDialog.setCancelable(false);
        m_policySubscriptionDialog.show();

        ImageView imageDelete = (ImageView) m_policySubscriptionDialog.findViewById(R.id.image_delete);
        m_textFirst = (TextView) m_policySubscriptionDialog.findViewById(R.id.text_first);
        m_imageFirst = (TextView) m_policySubscriptionDialog.findViewById(R.id.image_first);
        m_textSecond = (TextView) m_policySubscriptionDialog.findViewById(R.id.text_second);
        m_imageSecond = (TextView) m_policySubscriptionDialog.findViewById(R.id.image_second);
        m_textThird = (TextView) m_policySubscriptionDialog.findViewById(R.id.text_third);
        m_imageThird = (TextView) m_policySubscriptionDialog.findViewById(R.id.image_third);
        m_textExchange = (TextView) m_policySubscriptionDialog.findViewById(R.id.text_exchange);

        // Marks rows already subscribed under the initial 科技 department names. An empty province
        // selects the first row, a province alone the second row, and a province plus a city the
        // third row.
        ScribeAletDialog("科技部", "中央", "", "", "");
        ScribeAletDialog("科技系统", "地方", "山东省", "", "订阅省级及中央资讯");
        ScribeAletDialog("科技系统", "地方", "山东省", "济宁市", "订阅市级及省级、中央资讯");

        imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_policySubscriptionDialog.dismiss();
                m_policySubscriptionDialog = null;
            }
        });

        m_imageFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_application.IsLogin()) {
                    // The limit is checked against the application's subscription list. With 10 or
                    // more stored entries, no request is made and only the toast appears.
                    if (m_application.m_IMCImpl.GetNewsAlertMark().size() >= 10) {
                        toast("最多可以订阅10条");
                        return;
                    }

                    ImsNewsAlert newsAlert = new ImsNewsAlert();
                    newsAlert.m_strPlace = "中央";
                    String textFirst = m_textFirst.getText().toString().trim();
                    // The label text selects the central department name. A label outside the six
                    // cases leaves m_strDepartment unset, which CheckAndAddNewsAlert compares as
                    // an empty string.
                    switch (textFirst) {
                        case "科技系统+中央":
                            newsAlert.m_strDepartment = "科技部";
                            break;
                        case "经信系统+中央":
                            newsAlert.m_strDepartment = "工信部";
                            break;
                        case "发改系统+中央":
                            newsAlert.m_strDepartment = "发改委";
                            break;
                        case "财政系统+中央":
                            newsAlert.m_strDepartment = "财政部";
                            break;
                        case "商务系统+中央":
                            newsAlert.m_strDepartment = "商务部";
                            break;
                        case "农业系统+中央":
                            newsAlert.m_strDepartment = "农业部";
                            break;
                    }
                    CheckAndAddNewsAlert(newsAlert);

                    // Runs whether CheckAndAddNewsAlert found a duplicate or sent a request, so
                    // the button shows 已订阅 and is disabled either way.
                    m_imageFirst.setBackgroundResource(R.color.transparent);
                    m_imageFirst.setText("已订阅");
                    m_imageFirst.setEnabled(false);

                } else {
                    // When the user is not logged in, this opens the login screen with mark=login
                    // instead of subscribing. The dialog stays open behind it.
                    Intent intent = new Intent(MainPolicyActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });

        m_imageSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_application.IsLogin()) {
                    if (m_application.m_IMCImpl.GetNewsAlertMark().size() >= 10) {
                        toast("最多可以订阅10条");
                        return;
                    }

                    ImsNewsAlert newsAlert = new ImsNewsAlert();
                    // On the provincial row, the type text together with 山东省 forms the match key
                    // that ScribeAletDialog also uses for this row.
                    newsAlert.m_strPlace = "地方";
                    newsAlert.m_strType = "订阅省级及中央资讯";
                    String textSecond = m_textSecond.getText().toString().trim();
                    switch (textSecond) {
                        case "科技系统+山东":
                            newsAlert.m_strDepartment = "科技系统";
                            newsAlert.m_strProvince = "山东省";
                            break;
                        case "经信系统+山东":
                            newsAlert.m_strDepartment = "经信系统";
                            newsAlert.m_strProvince = "山东省";
                            break;
                        case "发改系统+山东":
                            newsAlert.m_strDepartment = "发改系统";
                            newsAlert.m_strProvince = "山东省";
                            break;
                        case "财政系统+山东":
                            newsAlert.m_strDepartment = "财政系统";
                            newsAlert.m_strProvince = "山东省";
                            break;
                        case "商务系统+山东":
                            newsAlert.m_strDepartment = "商务系统";
                            newsAlert.m_strProvince = "山东省";
                            break;
                        case "农业系统+山东":
                            newsAlert.m_strDepartment = "农业系统";
                            newsAlert.m_strProvince = "山东省";
                            break;
                    }
                    CheckAndAddNewsAlert(newsAlert);

                    m_imageSecond.setBackgroundResource(R.color.transparent);
                    m_imageSecond.setText("已订阅");
                    m_imageSecond.setEnabled(false);

                } else {
                    Intent intent = new Intent(MainPolicyActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });

        m_imageThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_application.IsLogin()) {
                    if (m_application.m_IMCImpl.GetNewsAlertMark().size() >= 10) {
                        toast("最多可以订阅10条");
                        return;
                    }

                    ImsNewsAlert newsAlert = new ImsNewsAlert();
                    // The city row adds 济宁市 as the city, so the duplicate check goes one level
                    // deeper than it does for the provincial row.
                    newsAlert.m_strPlace = "地方";
                    newsAlert.m_strType = "订阅市级及省级、中央资讯";
                    String textThird = m_textThird.getText().toString().trim();
                    switch (textThird) {
                        case "科技系统+济宁":
                            newsAlert.m_strDepartment = "科技系统";
                            newsAlert.m_strProvince = "山东省";
                            newsAlert.m_strCity = "济宁市";
                            break;
                        case "经信系统+济宁":
                            newsAlert.m_strDepartment = "经信系统";
                            newsAlert.m_strProvince = "山东省";
                            newsAlert.m_strCity = "济宁市";
                            break;
                        case "发改系统+济宁":
                            newsAlert.m_strDepartment = "发改系统";
                            newsAlert.m_strProvince = "山东省";
                            newsAlert.m_strCity = "济宁市";
                            break;
                        case "财政系统+济宁":
                            newsAlert.m_strDepartment = "财政系统";
                            newsAlert.m_strProvince = "山东省";
                            newsAlert.m_strCity = "济宁市";
                            break;
                        case "商务系统+济宁":
                            newsAlert.m_strDepartment = "商务系统";
                            newsAlert.m_strProvince = "山东省";
                            newsAlert.m_strCity = "济宁市";
                            break;
                        case "农业系统+济宁":
                            newsAlert.m_strDepartment = "农业系统";
                            newsAlert.m_strProvince = "山东省";
                            newsAlert.m_strCity = "济宁市";
                            break;
                    }
                    CheckAndAddNewsAlert(newsAlert);

                    m_imageThird.setBackgroundResource(R.color.transparent);
                    m_imageThird.setText("已订阅");
                    m_imageThird.setEnabled(false);

                } else {
                    Intent intent = new Intent(MainPolicyActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });

        // Cycles the three rows through six systems in a fixed ring, keyed on the first label: 科技,
        // then 发改, 经信, 财政, 农业, 商务, and back to 科技. Each step resets all three buttons to the icon,
        // empty text and enabled, then calls ScribeAletDialog for the new system. The reset must
        // come first, or it would undo the 已订阅 marks. A first label outside the six cases changes
        // nothing.
        m_textExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String textFirst = m_textFirst.getText().toString().trim();
                switch (textFirst) {
                    case "科技系统+中央":
                        //切换到发改系统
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

                        //刷新发改系统三个订阅的状态
                        ScribeAletDialog("发改部", "中央", "", "", "");
                        ScribeAletDialog("发改系统", "地方", "山东省", "", "订阅省级及中央资讯");
                        ScribeAletDialog("发改系统", "地方", "山东省", "济宁市", "订阅市级及省级、中央资讯");
                        break;
                    case "经信系统+中央":
                        //切换到财政系统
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

                        //刷新财政系统三个订阅的状态
                        ScribeAletDialog("财政部", "中央", "", "", "");
                        ScribeAletDialog("财政系统", "地方", "山东省", "", "订阅省级及中央资讯");
                        ScribeAletDialog("财政系统", "地方", "山东省", "济宁市", "订阅市级及省级、中央资讯");
                        break;
                    case "发改系统+中央":
                        //切换到经信系统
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

                        //刷新经信系统三个订阅的状态
                        ScribeAletDialog("经信部", "中央", "", "", "");
                        ScribeAletDialog("经信系统", "地方", "山东省", "", "订阅省级及中央资讯");
                        ScribeAletDialog("经信系统", "地方", "山东省", "济宁市", "订阅市级及省级、中央资讯");
                        break;
                    case "财政系统+中央":
                        //切换到农业系统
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

                        //刷新农业系统三个订阅的状态
                        ScribeAletDialog("农业部", "中央", "", "", "");
                        ScribeAletDialog("农业系统", "地方", "山东省", "", "订阅省级及中央资讯");
                        ScribeAletDialog("农业系统", "地方", "山东省", "济宁市", "订阅市级及省级、中央资讯");
                        break;
                    case "商务系统+中央":
                        //切换到科技系统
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

                        //刷新科技系统三个订阅的状态
                        ScribeAletDialog("科技部", "中央", "", "", "");
                        ScribeAletDialog("科技系统", "地方", "山东省", "", "订阅省级及中央资讯");
                        ScribeAletDialog("科技系统", "地方", "山东省", "济宁市", "订阅市级及省级、中央资讯");
                        break;
                    case "农业系统+中央":
                        //切换到商务系统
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

                        //刷新商务系统三个订阅的状态
                        ScribeAletDialog("商务部", "中央", "", "", "");
                        ScribeAletDialog("商务系统", "地方", "山东省", "", "订阅省级及中央资讯");
                        ScribeAletDialog("商务系统", "地方", "山东省", "济宁市", "订阅市级及省级、中央资讯");
                        break;
                }
            }
        });
    }

    /**
     * Sends newsAlert only if no stored subscription matches it. Null fields of newsAlert become
     * empty strings for the comparison only; the object itself is passed on unchanged. A stored
     * entry matches when place, department and type are equal and the province, city and district
     * also agree, level by level, as far as newsAlert fills them in. The first match shows the
     * 已经添加了相同的订阅 dialog and returns without sending a request.
     */
    protected void CheckAndAddNewsAlert(ImsNewsAlert newsAlert) {
        String strType;
        String strPlace;
        String strDepartment;
        String strProvince;
        String strCity;
        String strDistrict;

        if (newsAlert.m_strPlace == null)
            strPlace = "";
        else
            strPlace = newsAlert.m_strPlace;

        if (newsAlert.m_strType == null)
            strType = "";
        else
            strType = newsAlert.m_strType;

        if (newsAlert.m_strDepartment == null)
            strDepartment = "";
        else
            strDepartment = newsAlert.m_strDepartment;

        if (newsAlert.m_strProvince == null)
            strProvince = "";
        else
            strProvince = newsAlert.m_strProvince;

        if (newsAlert.m_strCity == null)
            strCity = "";
        else
            strCity = newsAlert.m_strCity;

        if (newsAlert.m_strDistrict == null)
            strDistrict = "";
        else
            strDistrict = newsAlert.m_strDistrict;

        // ScribeAletDialog runs when the dialog opens and replaces null place, department and type
        // in the stored entries with empty strings before this loop reads them.
        for (ImsNewsAlertMark newsAlertMark : m_application.m_IMCImpl.GetNewsAlertMark()) {
            if (newsAlertMark.m_imsNewsAlert.m_strPlace.equals(strPlace)
                    && newsAlertMark.m_imsNewsAlert.m_strDepartment.equals(strDepartment)
                    && newsAlertMark.m_imsNewsAlert.m_strType.equals(strType)) {
                // Example: a provincial alert 地方/科技系统/订阅省级及中央资讯/山东省 with an empty city matches a
                // stored entry with the same first three fields and province 山东省, whatever that
                // entry's city is.
                if (strProvince == null || strProvince.equals("")) {
                    UNSubScribeAlertDialog();
                    return;
                } else {
                    if (newsAlertMark.m_imsNewsAlert.m_strProvince.equals(strProvince)) {
                        if (strCity == null || "".equals(strCity)) {
                            UNSubScribeAlertDialog();
                            return;
                        } else {
                            if (newsAlertMark.m_imsNewsAlert.m_strCity.equals(strCity)) {
                                if (strDistrict == null || "".equals(strDistrict)) {
                                    UNSubScribeAlertDialog();
                                    return;
                                } else {
                                    if (newsAlertMark.m_imsNewsAlert.m_strDistrict.equals(strDistrict)) {
                                        UNSubScribeAlertDialog();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when the loop found no match, which includes the case where the stored list
        // is empty.
        AddNewsAlert(newsAlert);
    }

    /**
     * Builds the add-subscription request from the session ID and the raw fields of newsAlert,
     * nulls included, and passes it to PolicyViewModel.AddNewsAlertHome with a callback. On
     * success, each returned item is wrapped in a new ImsNewsAlertMark and appended to
     * m_newsAlertList, which is then re-sorted with ImsNewsSubscribeComparator. A failure leaves
     * all state unchanged.
     */
    public void AddNewsAlert(ImsNewsAlert newsAlert) {
        PolicyViewModel.AddNewsAlertHome(this,
                UtilHttpRequest.getINewsResources().AddNewsAlert(MyApplication.m_szSessionId,
                        newsAlert.m_strType, newsAlert.m_strPlace, newsAlert.m_strDepartment,
                        newsAlert.m_strProvince, newsAlert.m_strCity, newsAlert.m_strDistrict),
                new ResultArrayCallBackNew() {
                    @Override
                    public void onSuccess(ArrayList arrayList) {
                        List<ImsNewsAlertMark> imsNewsAlertMarkList = new ArrayList<>();
                        for (int i = 0; i < arrayList.size(); i++) {
                            ImsNewsAlertMark imsNewsAlertMark = new ImsNewsAlertMark();
                            // The cast expects every element passed to the callback to be an
                            // ImsNewsAlert; any other type throws ClassCastException here.
                            imsNewsAlertMark.m_imsNewsAlert = (ImsNewsAlert) arrayList.get(i);

                            imsNewsAlertMarkList.add(imsNewsAlertMark);
                        }
                        m_newsAlertList.addAll(imsNewsAlertMarkList);

                        ImsNewsSubscribeComparator bc = new ImsNewsSubscribeComparator();
                        Collections.sort(m_newsAlertList, bc);
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
    }

    /**
     * Tells the user the subscription already exists. The confirm button only closes the dialog,
     * and setCancelable(false) removes every other way to dismiss it.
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
     * Marks one row's button as already subscribed when a stored subscription matches the given
     * fields. The row is chosen by which arguments are empty: no province targets m_imageFirst, a
     * province without a city targets m_imageSecond, and both target m_imageThird. This method
     * only adds marks, and a button with no match keeps its previous state, which is why the
     * exchange handler resets the buttons first.
     */
    private void ScribeAletDialog(String department, String place, String province,
                                  String city, String type) {
        for (ImsNewsAlertMark newsAlertMark : m_application.m_IMCImpl.GetNewsAlertMark()) {

            // normalise missing fields of the stored subscription
            if (newsAlertMark.m_imsNewsAlert.m_strPlace == null)
                newsAlertMark.m_imsNewsAlert.m_strPlace = "";

            if (newsAlertMark.m_imsNewsAlert.m_strDepartment == null)
                newsAlertMark.m_imsNewsAlert.m_strDepartment = "";

            if (newsAlertMark.m_imsNewsAlert.m_strType == null)
                newsAlertMark.m_imsNewsAlert.m_strType = "";

            // The first three fields must match. For example, a call with 科技部, 中央 and an empty
            // type matches a stored central entry whose type is empty or was null before the
            // normalising step above.
            if (newsAlertMark.m_imsNewsAlert.m_strPlace.equals(place)
                    && newsAlertMark.m_imsNewsAlert.m_strDepartment.equals(department)
                    && newsAlertMark.m_imsNewsAlert.m_strType.equals(type)) {
                if (province == null || province.equals("")) {
                    m_imageFirst.setBackgroundResource(R.color.transparent);
                    m_imageFirst.setText("已订阅");
                    m_imageFirst.setEnabled(false);
                    break;
                } else {
                    if (newsAlertMark.m_imsNewsAlert.m_strProvince.equals(province)) {
                        if (city == null || "".equals(city)) {
                            m_imageSecond.setBackgroundResource(R.color.transparent);
                            m_imageSecond.setText("已订阅");
                            m_imageSecond.setEnabled(false);
                            break;
                        } else {
                            // The city branch has no break, so the loop carries on through the
                            // remaining entries. Marking the third button again has no further
                            // effect.
                            if (newsAlertMark.m_imsNewsAlert.m_strCity.equals(city)) {
                                m_imageThird.setBackgroundResource(R.color.transparent);
                                m_imageThird.setText("已订阅");
                                m_imageThird.setEnabled(false);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Resets all four tabs to unselected, with tvc6 text colour and a hidden underline, then
     * highlights only the tab at position with red text and a visible underline. A position
     * outside 0 to 3 leaves every tab unselected. The underline colour is red in both states, so
     * its visibility alone shows which tab is selected.
     */
    private void setPageSelected(int position) {

        m_textDeclare.setSelected(false);
        m_textDeclare.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineDeclare.setVisibility(View.INVISIBLE);
        m_lineDeclare.setBackgroundColor(getResources().getColor(R.color.red));

        m_textInterpretation.setSelected(false);
        m_textInterpretation.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineInterpretation.setVisibility(View.INVISIBLE);
        m_lineInterpretation.setBackgroundColor(getResources().getColor(R.color.red));

        m_textCalendar.setSelected(false);
        m_textCalendar.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineCalendar.setVisibility(View.INVISIBLE);
        m_lineCalendar.setBackgroundColor(getResources().getColor(R.color.red));

        m_textSubscribe.setSelected(false);
        m_textSubscribe.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineSubscribe.setVisibility(View.INVISIBLE);
        m_lineSubscribe.setBackgroundColor(getResources().getColor(R.color.red));

        if (position == 0) {
            m_textDeclare.setSelected(true);
            m_textDeclare.setTextColor(getResources().getColor(R.color.red));
            m_lineDeclare.setVisibility(View.VISIBLE);
            m_lineDeclare.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 1) {
            m_textInterpretation.setSelected(true);
            m_textInterpretation.setTextColor(getResources().getColor(R.color.red));
            m_lineInterpretation.setVisibility(View.VISIBLE);
            m_lineInterpretation.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 2) {
            m_textCalendar.setSelected(true);
            m_textCalendar.setTextColor(getResources().getColor(R.color.red));
            m_lineCalendar.setVisibility(View.VISIBLE);
            m_lineCalendar.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 3) {
            m_textSubscribe.setSelected(true);
            m_textSubscribe.setTextColor(getResources().getColor(R.color.red));
            m_lineSubscribe.setVisibility(View.VISIBLE);
            m_lineSubscribe.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Only onPageSelected does anything. Scroll offsets and scroll state are ignored, so the tab
     * highlight switches in one step when a page becomes selected rather than following the drag.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Serves the fragments of m_listFragment by position. FragmentPagerAdapter keeps pages it has
     * created in the FragmentManager and calls getItem only for a page it does not yet hold, so
     * the list must contain all four fragments before setAdapter.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return m_listFragment.get(position);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }
    }

    @Override
    protected void loadData() {

    }
}
