/*
 * Runs the policy news screen: a ViewPager of fragments driven by three tab headers, plus toolbar
 * actions for search, a favourites popup and a usage explanation dialog. initVariables caches the
 * application, reads the "pageType" extra and loads the tab names, and initViews then builds the
 * pager and picks the starting page from pageType, so it depends on initVariables having run
 * first. Subscriptions (news alerts) live in the application's m_IMCImpl store. The subscription
 * dialog shows one department system at three levels (central, Shandong province, Jining city),
 * marks rows that are already stored, checks for duplicates and the ten-item cap before sending an
 * add request, and merges server results into m_newsAlertList.
 */
package cn.jalvira.activity.homePage.policy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.SearchActivity;
import cn.jalvira.activity.homePage.collect.MyCollectActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.ImsNewsAlert;
import cn.jalvira.model.ImsNewsAlertMark;
import cn.jalvira.model.ImsNewsSubscribeComparator;
import cn.jalvira.model.ImsPolicyNotify;
import cn.jalvira.model.ImsPolicyNotifyComparator;
import cn.jalvira.utils.UseExplainDialogUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.viewModel.PolicyViewModel;
import cn.jalvira.viewModel.SearchViewModel;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PolicyActivity extends BaseActivity {
    private ViewPager m_mViewpager;
    private LinearLayout m_layoutDeclare, m_layoutPolicy, m_layoutInterpretation;
    private TextView m_textDeclare, m_textPolicy, m_textInterpretation;
    private ImageView m_lineDeclare, m_linePolicy, m_lineInterpretation;
    /**
     * Fragments the pager shows, indexed by page position; initViews fills them, the adapter
     * serves them, and onActivityResult picks one by index.
     */
    private List<Fragment> m_listFragment = new ArrayList<Fragment>();
    /**
     * Gate for the subscription refresh in onResume; it starts false and nothing here sets it to
     * true.
     */
    private boolean m_bfirst = false;
    private MyApplication m_application;
    /**
     * Policy notices, re-sorted with ImsPolicyNotifyComparator after every append so they stay in
     * comparator order.
     */
    private List<ImsPolicyNotify> m_data;

    /**
     * Subscription marks for this screen. onResume takes them from the application store and the
     * add and fetch callbacks append to them; it stays null until onResume's logged-in branch
     * runs.
     */
    private List<ImsNewsAlertMark> m_newsAlertList;

    /**
     * Subscription picker dialog; set to null when the user closes it with the delete icon.
     */
    private Dialog m_policySubscriptionDialog;
    /**
     * Label and button views of the three dialog rows (central, province, city) and the
     * switch-system link. The "image" views are TextViews used as buttons: icon_more with no text
     * when available, transparent with "已订阅" and disabled when subscribed.
     */
    private TextView m_textFirst, m_imageFirst, m_textSecond, m_imageSecond,
            m_textThird, m_imageThird, m_textExchange;

    /**
     * When true, a successful GetMyNewsAlert re-marks the dialog rows; it starts false.
     */
    private boolean m_bShowDialog = false;
    /**
     * Starting tab requested by the caller through the "pageType" extra; 1 opens page 1 and
     * anything else opens page 0.
     */
    private int pageType = 0;

    /**
     * Comma-separated tab names read from the "menusPolicy" setting; static, so every instance of
     * this screen shares it.
     */
    static String m_menus;
    /**
     * m_menus split on commas, so the default yields three names.
     */
    static String[] m_menusPolicyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Logged-in path only. It reuses the cached marks and asks the server only when that list
        // is empty, so a user with no subscriptions triggers a fetch on every resume.
        if (m_bfirst && m_application.IsLogin()){
            m_newsAlertList = m_application.m_IMCImpl.GetNewsAlertMark();
            if(m_newsAlertList.size()==0){
                GetMyNewsAlert();
            }
        }
        super.onResume();
    }

    @Override
    protected void initViews(Bundle bundle) {
        setShowRight1Image(true);
        updateSuccessView();
        m_textTitle.setText("政策通");
        m_textBack.setVisibility(View.VISIBLE);
        setShowRight2(true);
        // The explain action opens the same dialog that initVariables shows on entry, but passes
        // true as the last argument instead of false.
        setRight2TvDrawableLeft("说明",R.mipmap.ic_explain);
        m_textRight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UseExplainDialogUtils.showDialog(PolicyActivity.this,"zhengce","政策通","提供最近中央、山东省、济宁市三级惠企政策信息，以及全面的政策解读信息。",true);
            }
        });
        m_layoutDeclare = (LinearLayout) findViewById(R.id.layout_declare);
        m_textDeclare = (TextView) findViewById(R.id.text_declare);
        m_lineDeclare = (ImageView) findViewById(R.id.line_declare);

        m_layoutPolicy = (LinearLayout) findViewById(R.id.layout_policy);
        m_textPolicy = (TextView) findViewById(R.id.text_policy);
        m_linePolicy = (ImageView) findViewById(R.id.line_policy);

        m_layoutInterpretation = (LinearLayout) findViewById(R.id.layout_interpretation);
        m_textInterpretation = (TextView) findViewById(R.id.text_interpretation);
        m_lineInterpretation = (ImageView) findViewById(R.id.line_interpretation);

        m_mViewpager = (ViewPager) findViewById(R.id.m_viewpager);

        // Header taps only move the pager; the header styling follows through the page-change
        // listener.
        m_layoutDeclare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_mViewpager.setCurrentItem(0);
            }
        });
        m_layoutPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_mViewpager.setCurrentItem(1);
            }
        });
        m_layoutInterpretation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_mViewpager.setCurrentItem(2);
            }
        });
        // Two fragments are added in order, so page 0 is the declaration news and page 1 the
        // interpretation page. The adapter therefore reports 2 pages, and ViewPager clamps a
        // larger index such as 2 to the last page, 1.
        Fragment newsDeclareFragment = new NewsDeclareFragment();//申报快讯
        m_listFragment.add(newsDeclareFragment);
        Fragment newsInterpretationFragment = new NewsInterpretationFragment();//政策解读
        m_listFragment.add(newsInterpretationFragment);
        // The listener keeps the header highlight in step with swipes as well as taps.
        m_mViewpager.setOnPageChangeListener(new PolicyActivity.MyOnPageChangeListener());
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_mViewpager.setAdapter(adapter);

        // For pageType 1 the headers are styled and the pager is moved directly. The policy
        // header's click also requests item 1, which is already current.
        if(pageType == 1){
            setPageSelected(1);
            m_mViewpager.setCurrentItem(1);
            m_layoutPolicy.performClick();
        }else {
            // The declaration header's click requests item 0. setPageSelected(0) is then called
            // directly so the headers are styled even if no page-change callback fires for the
            // page that is already current.
            m_layoutDeclare.performClick();
            setPageSelected(0);
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the fragment at index resultCode. resultCode must therefore
        // be 0 or 1, a valid index into m_listFragment, or get throws IndexOutOfBoundsException.
        m_listFragment.get(resultCode).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void action_Right2Image(View v) {
        // Opens search in policy mode with a slide-up transition.
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("type",SearchViewModel.SearchPolicy);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_bottom,R.anim.out_to_top);
    }

    @Override
    public void action_Right1Image(View v) {
        // The popup gets one entry, "我的收藏" (my favourites), so position 0 is the only item the
        // click handler acts on. tPopupWindow is built but never added.
        List<BasePopUpWindowModel> vtPopupWindow = new ArrayList<BasePopUpWindowModel>();
        BasePopUpWindowModel tPopupWindow = new BasePopUpWindowModel();
        BasePopUpWindowModel tPopupWindow2 = new BasePopUpWindowModel();
        tPopupWindow2.m_nId = R.mipmap.icon_pop_save;
        tPopupWindow2.m_szName = "我的收藏";
        vtPopupWindow.add(tPopupWindow2);
        ShowPopupWindow(v, vtPopupWindow, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // Favourites need a session; without one the user is sent to login instead.
                    if (m_application.IsLogin()) {
                        jumpActivity(new Intent(PolicyActivity.this, MyCollectActivity.class));
                    } else {
                        jumpActivity(new Intent(PolicyActivity.this, LoginActvity.class));
                    }

                }
            }
        });
    }

    @Override
    protected void initVariables() {
        // Shows the explanation dialog with false as the last argument, before any view setup.
        UseExplainDialogUtils.showDialog(this,"zhengce","政策通","提供最近中央、山东省、济宁市三级惠企政策信息，以及全面的政策解读信息。",false);
        m_application = (MyApplication) getApplication();
        m_data = new ArrayList<ImsPolicyNotify>();
        // Defaults to 0, the first page, when the caller passes no extra.
        pageType = getIntent().getIntExtra("pageType",0);
        MenusList();

    }

    /**
     * Loads the tab names from settings. Brackets and spaces are stripped first, so a stored list
     * form like "[a, b, c]" becomes "a,b,c". Only a 14-character result is kept: the default
     * "申报快讯,最新政策,政策解读" is 4+1+4+1+4 = 14 characters. Any other length, including empty, resets the
     * setting to that default and writes it back.
     */
    private void MenusList() {
        m_menus = SetMgr.GetString("menusPolicy", "");
        m_menus = m_menus.replace("[", "");
        m_menus = m_menus.replace("]", "");
        m_menus = m_menus.replace(" ", "");
        if (m_menus.equals("") || m_menus.length() != 14) {
            m_menus = "申报快讯,最新政策,政策解读";
            SetMgr.PutString("menusPolicy", m_menus);//默认数据
        }
        m_menusPolicyList = m_menus.split(",");
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_policy;
    }

    /**
     * Reacts only to namespace "XNS_IM" with command "FETCH_POLICY_NOTICE"; every other packet is
     * ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket pCP) {
        String strXNS = pCP.GetXns();
        String strCmd = pCP.GetCmd();
        if (strXNS.equals("XNS_IM")) {
            if (strCmd.equals("FETCH_POLICY_NOTICE"))
                OnFetchPolicyNoticeList(pCP);
        }
    }

    private void OnFetchPolicyNoticeList(CmdPacket pCP) {
        // Appends a newly constructed ImsPolicyNotify without reading pCP, then re-sorts the whole
        // list.
        ImsPolicyNotify tPolicyNotify = new ImsPolicyNotify();
        m_data.add(tPolicyNotify);
        Comparator comp = new ImsPolicyNotifyComparator();
        Collections.sort(m_data, comp);
    }

    /**
     * Builds the centred subscription dialog and binds its row views. It then marks rows that are
     * already subscribed for the default tech system and wires each row button to build an
     * ImsNewsAlert for its level. The switch link cycles through six department systems. The row
     * views are only bound here, so ScribeAletDialog needs this method to have run first.
     */
    private void FirstShowSelectSubscribe() {
        m_policySubscriptionDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        m_policySubscriptionDialog.setContentView(R.layout.policy_subscription_dialog);
        Window dialogWindow = m_policySubscriptionDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // Not cancelable, so the delete icon is the only way to close it.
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

        // The three checks cover the central, province and city rows in that order. The central
        // call passes an empty type, so it only matches stored marks whose type is empty or null.
        ScribeAletDialog("科技部", "中央", "", "", "");
        ScribeAletDialog("科技系统", "地方", "山东省", "", "订阅省级及中央资讯");
        ScribeAletDialog("科技系统", "地方", "山东省", "济宁市", "订阅市级及省级、中央资讯");

        imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_policySubscriptionDialog.dismiss();
                m_policySubscriptionDialog = null;
            }
        });
        // First row: central subscription. It needs a login and fewer than 10 stored marks; the
        // check is size >= 10, so the 10th add is still allowed.
        m_imageFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否登录
                if (m_application.IsLogin()) {
                    //判断订阅数量
                    if (m_application.m_IMCImpl.GetNewsAlertMark().size() >= 10) {
                        toast("最多可以订阅10条");
                        return;
                    } else {
                        // The row label selects a ministry name; a label outside the six cases
                        // leaves the department null, and CheckAndAddNewsAlert treats that as "".
                        ImsNewsAlert tNewsAlert = new ImsNewsAlert();
                        tNewsAlert.m_strPlace = "中央";
                        String strFirst = m_textFirst.getText().toString().trim();
                        switch (strFirst) {
                            case "科技系统+中央":
                                tNewsAlert.m_strDepartment = "科技部";
                                break;
                            case "经信系统+中央":
                                tNewsAlert.m_strDepartment = "工信部";
                                break;
                            case "财政系统+中央":
                                tNewsAlert.m_strDepartment = "财政部";
                                break;
                            case "农业系统+中央":
                                tNewsAlert.m_strDepartment = "农业部";
                                break;
                            case "商务系统+中央":
                                tNewsAlert.m_strDepartment = "商务部";
                                break;
                            case "发改系统+中央":
                                tNewsAlert.m_strDepartment = "发改委";
                                break;
                        }
                        // The row is marked subscribed as soon as CheckAndAddNewsAlert returns,
                        // before the server callback has run.
                        CheckAndAddNewsAlert(tNewsAlert);
                        m_imageFirst.setBackgroundResource(R.color.transparent);
                        m_imageFirst.setText("已订阅");
                        m_imageFirst.setEnabled(false);
                    }
                } else {
                    // Without a session the user is sent to login with mark "login"; nothing is
                    // queued.
                    Intent intent = new Intent(PolicyActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });
        // Second row: province subscription for 山东省, typed "订阅省级及中央资讯", with the department taken
        // from the label's system.
        m_imageSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_application.IsLogin()) {
                    //判断订阅数量
                    if (m_application.m_IMCImpl.GetNewsAlertMark().size() >= 10) {
                        toast("最多可以订阅10条");
                        return;
                    } else {
                        ImsNewsAlert tNewsAlert = new ImsNewsAlert();
                        tNewsAlert.m_strPlace = "地方";
                        tNewsAlert.m_strType = "订阅省级及中央资讯";
                        String strSecond = m_textSecond.getText().toString().trim();
                        switch (strSecond) {
                            case "科技系统+山东":
                                tNewsAlert.m_strDepartment = "科技系统";
                                tNewsAlert.m_strProvince = "山东省";
                                break;
                            case "经信系统+山东":
                                tNewsAlert.m_strDepartment = "经信系统";
                                tNewsAlert.m_strProvince = "山东省";
                                break;
                            case "财政系统+山东":
                                tNewsAlert.m_strDepartment = "财政系统";
                                tNewsAlert.m_strProvince = "山东省";
                                break;
                            case "农业系统+山东":
                                tNewsAlert.m_strDepartment = "农业系统";
                                tNewsAlert.m_strProvince = "山东省";
                                break;
                            case "商务系统+山东":
                                tNewsAlert.m_strDepartment = "商务系统";
                                tNewsAlert.m_strProvince = "山东省";
                                break;
                            case "发改系统+山东":
                                tNewsAlert.m_strDepartment = "发改系统";
                                tNewsAlert.m_strProvince = "山东省";
                                break;
                        }
                        CheckAndAddNewsAlert(tNewsAlert);
                        m_imageSecond.setBackgroundResource(R.color.transparent);
                        m_imageSecond.setText("已订阅");
                        m_imageSecond.setEnabled(false);
                    }
                } else {
                    Intent intent = new Intent(PolicyActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });
        // Third row: city subscription for 济宁市 within 山东省, typed "订阅市级及省级、中央资讯".
        m_imageThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_application.IsLogin()) {
                    //判断订阅数量
                    if (m_application.m_IMCImpl.GetNewsAlertMark().size() >= 10) {
                        toast("最多可以订阅10条");
                        return;
                    } else {
                        ImsNewsAlert tNewsAlert = new ImsNewsAlert();
                        tNewsAlert.m_strPlace = "地方";
                        tNewsAlert.m_strType = "订阅市级及省级、中央资讯";
                        String strSecond = m_textThird.getText().toString().trim();
                        switch (strSecond) {
                            case "科技系统+济宁":
                                tNewsAlert.m_strDepartment = "科技系统";
                                tNewsAlert.m_strProvince = "山东省";
                                tNewsAlert.m_strCity = "济宁市";
                                break;
                            case "经信系统+济宁":
                                tNewsAlert.m_strDepartment = "经信系统";
                                tNewsAlert.m_strProvince = "山东省";
                                tNewsAlert.m_strCity = "济宁市";
                                break;
                            case "财政系统+济宁":
                                tNewsAlert.m_strDepartment = "财政系统";
                                tNewsAlert.m_strProvince = "山东省";
                                tNewsAlert.m_strCity = "济宁市";
                                break;
                            case "农业系统+济宁":
                                tNewsAlert.m_strDepartment = "农业系统";
                                tNewsAlert.m_strProvince = "山东省";
                                tNewsAlert.m_strCity = "济宁市";
                                break;
                            case "商务系统+济宁":
                                tNewsAlert.m_strDepartment = "商务系统";
                                tNewsAlert.m_strProvince = "山东省";
                                tNewsAlert.m_strCity = "济宁市";
                                break;
                            case "发改系统+济宁":
                                tNewsAlert.m_strDepartment = "发改系统";
                                tNewsAlert.m_strProvince = "山东省";
                                tNewsAlert.m_strCity = "济宁市";
                                break;
                        }
                        CheckAndAddNewsAlert(tNewsAlert);
                        m_imageThird.setBackgroundResource(R.color.transparent);
                        m_imageThird.setText("已订阅");
                        m_imageThird.setEnabled(false);
                    }
                } else {
                    Intent intent = new Intent(PolicyActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });
        // Switches all three rows to the next system in the cycle 科技 → 发改 → 经信 → 财政 → 农业 → 商务 →
        // 科技, keyed on the first row's label. A label outside the six cases changes nothing. Each
        // case resets every button to available before its three ScribeAletDialog calls; reversing
        // that order would wipe the "已订阅" marks those calls set.
        m_textExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strFirst = m_textFirst.getText().toString().trim();
                switch (strFirst) {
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
                }
            }
        });

    }

    //订阅
    protected void CheckAndAddNewsAlert(ImsNewsAlert tNewsAlert) {
        // Copies the alert's fields and replaces null with "", so each local is non-null and can
        // be compared with equals against stored marks.
        String strPlace = tNewsAlert.m_strPlace;
        String strType = tNewsAlert.m_strType;
        String strDepartment = tNewsAlert.m_strDepartment;
        String strProvince = tNewsAlert.m_strProvince;
        String strCity = tNewsAlert.m_strCity;
        String strDistrict = tNewsAlert.m_strDistrict;
        if (tNewsAlert.m_strPlace == null)
            strPlace = "";
        if (tNewsAlert.m_strType == null)
            strType = "";
        if (tNewsAlert.m_strDepartment == null)
            strDepartment = "";
        if (tNewsAlert.m_strProvince == null)
            strProvince = "";
        if (tNewsAlert.m_strCity == null)
            strCity = "";
        if (tNewsAlert.m_strDistrict == null)
            strDistrict = "";
        // A stored mark matches only when place, department and type are equal. The check then
        // narrows by level: an empty province means the central subscription exists; an equal
        // province with an empty city means the province one exists, and so on down to the city
        // and district. For example, a stored {地方, 科技系统, 订阅省级及中央资讯, 山东省} mark and a new second-row
        // alert with city "" give a duplicate. A duplicate shows the notice and returns without
        // any request. The stored mark's province, city and district are dereferenced at each
        // level reached, so they must be non-null there.
        List<ImsNewsAlertMark> newsAlertMarkList = m_application.m_IMCImpl.GetNewsAlertMark();
        for (ImsNewsAlertMark tNewsAlertMark : newsAlertMarkList
                ) {
            if (tNewsAlertMark.m_imsNewsAlert.m_strPlace.equals(strPlace)
                    && tNewsAlertMark.m_imsNewsAlert.m_strDepartment.equals(strDepartment)
                    && tNewsAlertMark.m_imsNewsAlert.m_strType.equals(strType)) {

                if (strProvince == null || strProvince.equals("")) {
                    UNSubScribeAlertDialog();
                    return;//central level already subscribed
                }
                if (tNewsAlertMark.m_imsNewsAlert.m_strProvince.equals(strProvince) ) {

                    if (strCity == null || "".equals(strCity)) {
                        UNSubScribeAlertDialog();
                        return;//province level already subscribed
                    }
                    if (tNewsAlertMark.m_imsNewsAlert.m_strCity.equals(strCity)) {

                        if (strDistrict == null || "".equals(strDistrict)) {
                            UNSubScribeAlertDialog();
                            return;//city level already subscribed
                        }
                        else if (tNewsAlertMark.m_imsNewsAlert.m_strDistrict.equals(strDistrict)) {
                            UNSubScribeAlertDialog();
                            return;//district level already subscribed
                        }

                    }
                }
            }
        }
        //does not exist, add it
        AddNewsAlert(tNewsAlert);
    }

    /**
     * Copies the alert's fields into finals for the add request and posts it through
     * PolicyViewModel.AddNewsAlertHome. On success each returned element is cast to ImsNewsAlert
     * (anything else throws ClassCastException) and wrapped in a mark. The marks are appended to
     * m_newsAlertList, which must already be set by onResume, and the list is re-sorted with
     * ImsNewsSubscribeComparator. Failures are ignored, so a row already shown as subscribed stays
     * that way.
     */
    public void AddNewsAlert(ImsNewsAlert tNewsAlert) {
        final String szSessionId = MyApplication.m_szSessionId;
        final String newsAlertType = tNewsAlert.m_strType;
        final String strPlace = tNewsAlert.m_strPlace;
        final String newsAlertDepartment = tNewsAlert.m_strDepartment;
        final String newsAlertProvince = tNewsAlert.m_strProvince;
        final String newsAlertCity = tNewsAlert.m_strCity;
        final String newsAlertDistrict = tNewsAlert.m_strDistrict;
        PolicyViewModel.AddNewsAlertHome(this, UtilHttpRequest.getINewsResources().AddNewsAlert(szSessionId, newsAlertType, strPlace, newsAlertDepartment, newsAlertProvince, newsAlertCity, newsAlertDistrict),
                new ResultArrayCallBackNew() {
                    @Override
                    public void onSuccess(ArrayList arrayList) {
                        List<ImsNewsAlertMark> list = new ArrayList<>();
                        for (int i = 0; i < arrayList.size(); i++) {
                            ImsNewsAlertMark tImsNewsAlertMark = new ImsNewsAlertMark();
                            tImsNewsAlertMark.m_imsNewsAlert = (ImsNewsAlert) arrayList.get(i);
                            list.add(tImsNewsAlertMark);
                        }
                        m_newsAlertList.addAll(list);
                        Comparator comp = new ImsNewsSubscribeComparator();
                        Collections.sort(m_newsAlertList, comp);
                    }
                    @Override
                    public void onFailure(String strErr) {

                    }
                });
    }

    /**
     * Modal notice that the same subscription already exists ("已经添加了相同的订阅"). The confirm button
     * only closes it, and it can't be dismissed any other way.
     */
    public void UNSubScribeAlertDialog() {
        AlertDialog.Builder diaBuilder = new AlertDialog.Builder(this);
        diaBuilder.setMessage("已经添加了相同的订阅");
        diaBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        diaBuilder.setCancelable(false);
        diaBuilder.create();
        diaBuilder.show();
    }

    /**
     * Marks dialog rows whose subscription is already stored. Stored marks with null place,
     * department or type are set to "" in place, which changes the shared store's objects. On a
     * match, an empty strProvince marks the first row and returns. An equal province with an empty
     * strCity marks the second row and returns. An equal city marks the third row, and the loop
     * keeps going. For example, the city call (科技系统, 地方, 山东省, 济宁市, 订阅市级及省级、中央资讯) disables the
     * third button when a mark with those values and city 济宁市 is stored.
     */
    private void ScribeAletDialog(String strDepartment, String strPlace, String strProvince, String strCity, String strType) {
        List<ImsNewsAlertMark> newsAlertMarkList = m_application.m_IMCImpl.GetNewsAlertMark();
        for (ImsNewsAlertMark tNewsAlertMark : newsAlertMarkList
                ) {
            if (tNewsAlertMark.m_imsNewsAlert.m_strPlace == null)
                tNewsAlertMark.m_imsNewsAlert.m_strPlace = "";
            if (tNewsAlertMark.m_imsNewsAlert.m_strDepartment == null)
                tNewsAlertMark.m_imsNewsAlert.m_strDepartment = "";
            if (tNewsAlertMark.m_imsNewsAlert.m_strType == null)
                tNewsAlertMark.m_imsNewsAlert.m_strType = "";
            if (tNewsAlertMark.m_imsNewsAlert.m_strPlace.equals(strPlace)
                    && tNewsAlertMark.m_imsNewsAlert.m_strDepartment.equals(strDepartment)
                    && tNewsAlertMark.m_imsNewsAlert.m_strType.equals(strType)) {
                if (strProvince == null || strProvince.equals("")) {
                    m_imageFirst.setBackgroundResource(R.color.transparent);
                    m_imageFirst.setText("已订阅");
                    m_imageFirst.setEnabled(false);
                    return;//判断中央
                }
                if (tNewsAlertMark.m_imsNewsAlert.m_strProvince.equals(strProvince)) {
                    if (strCity == null || "".equals(strCity)) {
                        m_imageSecond.setBackgroundResource(R.color.transparent);
                        m_imageSecond.setText("已订阅");
                        m_imageSecond.setEnabled(false);
                        return;//判断省级
                    }
                    if (tNewsAlertMark.m_imsNewsAlert.m_strCity.equals(strCity)) {
                        m_imageThird.setBackgroundResource(R.color.transparent);
                        m_imageThird.setText("已订阅");
                        m_imageThird.setEnabled(false);
                    }
                }

            }
        }
    }

    /**
     * Fetches this session's subscriptions, wraps each returned ImsNewsAlert in a mark and appends
     * them to m_newsAlertList. When m_bShowDialog is set it re-runs the tech-system row checks;
     * those read the application store, not m_newsAlertList. Failures are ignored.
     */
    public void GetMyNewsAlert(){
        final String szSessionId = MyApplication.m_szSessionId;
        UtilModel.FetchList(this, UtilHttpRequest.getINewsResources().FetchNewsAlert(szSessionId), new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList arrayList) {
                List<ImsNewsAlertMark> list = new ArrayList<>();
                for (int i = 0; i < arrayList.size(); i++) {
                    ImsNewsAlertMark tImsNewsAlertMark = new ImsNewsAlertMark();
                    tImsNewsAlertMark.m_imsNewsAlert = (ImsNewsAlert) arrayList.get(i);
                    list.add(tImsNewsAlertMark);
                }
                m_newsAlertList.addAll(list);
                if (m_bShowDialog){
                    ScribeAletDialog("科技部", "中央", "", "", "");
                    ScribeAletDialog("科技系统", "地方", "山东省", "", "订阅省级及中央资讯");
                    ScribeAletDialog("科技系统", "地方", "山东省", "济宁市", "订阅市级及省级、中央资讯");
                }
            }

            @Override
            public void onFailure(String strErr) {

            }
        });
    }
    /**
     * Serves m_listFragment by position, so the page count equals the list size, 2 after
     * initViews.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // 得到每个item
        @Override
        public Fragment getItem(int position) {
            return m_listFragment.get(position);
        }

        // 得到当前一共有多少个item
        @Override
        public int getCount() {
            return m_listFragment.size();
        }

    }

    /**
     * Only page selection matters here; header styling follows the selected page, and scroll
     * events are ignored.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setPageSelected(position);
        }

    }

    /**
     * First resets all three headers to grey (tvc6) with hidden underlines, then highlights the
     * chosen one in red. Positions 1 and 2 both highlight the interpretation header, which matches
     * the second fragment, and no position highlights the policy header. A position outside 0 to 2
     * leaves every header grey.
     */
    private void setPageSelected(int position) {
        m_textDeclare.setSelected(false);
        m_textDeclare.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineDeclare.setVisibility(View.INVISIBLE);
        m_lineDeclare.setBackgroundColor(getResources().getColor(R.color.red));
        m_textPolicy.setSelected(false);
        m_textPolicy.setTextColor(getResources().getColor(R.color.tvc6));
        m_linePolicy.setVisibility(View.INVISIBLE);
        m_linePolicy.setBackgroundColor(getResources().getColor(R.color.red));
        m_textInterpretation.setSelected(false);
        m_textInterpretation.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineInterpretation.setVisibility(View.INVISIBLE);
        m_lineInterpretation.setBackgroundColor(getResources().getColor(R.color.red));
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
            m_textInterpretation.setSelected(true);
            m_textInterpretation.setTextColor(getResources().getColor(R.color.red));
            m_lineInterpretation.setVisibility(View.VISIBLE);
            m_lineInterpretation.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

}
