/*
 * Builds a service home screen of seven icon grids stacked in one vertical MyScrollView. Each grid
 * is filled from a pair of label and icon-name arrays through the inner TypeAdapter, and a tap on
 * a grid item routes by its label to another screen, often a web page, after a statistics event
 * and sometimes a login or certification check. Two horizontal tab strips, one inline and one
 * pinned strip shown after the top block scrolls away, jump the scroll view to a section whose
 * offset is a sum of measured view heights. onScrollChanged rebuilds the same sums to find the
 * current section, recolours its tab and centres it in both strips.
 */
package cn.jalvira.activity.homePage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.daylisten.DayListenActivity;
import cn.jalvira.activity.homePage.jnsubscribe.MySubscribeNewActivity;
import cn.jalvira.activity.homePage.mien.MienActivity;
import cn.jalvira.activity.homePage.news.NewsActivity;
import cn.jalvira.activity.homePage.policy.MainPolicyActivity;
import cn.jalvira.activity.homePage.policy.MainProjectCalActivity;
import cn.jalvira.activity.homePage.policy.PolicyHomeActivity;
import cn.jalvira.activity.homePage.server.ServerSearchOrgListActivity;
import cn.jalvira.activity.homePage.server.ServerSearchServerListActivity;
import cn.jalvira.activity.homePage.technology.TechnologyNewActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity1;
import cn.jalvira.model.GridItemTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.MyGridView;
import cn.jalvira.view.MyScrollView;

import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own MyScrollView listener, so every vertical scroll drives the pinned strip's
 * visibility and the highlighted tab. All offset arithmetic reads getHeight() of live views, so it
 * gives meaningful values only after the first layout pass; before that every term is 0.
 */
public class ServerNewActivity extends BaseActivity1 implements MyScrollView.ScrollViewListener {

    /**
     * Set in initVariables and used as the source Context of every Intent built in the click
     * handlers.
     */
    private Context m_context;
    /**
     * Used for the login check in IsLogin and the feature handlers, and for the local user info
     * read by the second shortcut image.
     */
    private MyApplication m_application;
    /**
     * Three shortcut images above the grids: the first opens the news list, the second a company
     * page chosen by certification, and the third a feedback web page.
     */
    private ImageView m_ivLike1, m_ivLike2, m_ivLike3;
    private RelativeLayout m_lLRoot;
    /**
     * m_layoutTop's height plus m_view's height is the base offset where the first section starts.
     * m_layoutSuspend is the pinned tab strip container, toggled between VISIBLE and GONE by
     * onScrollChanged.
     */
    private LinearLayout m_layoutTop, m_layoutSuspend, m_layoutScroview;
    private MyScrollView m_ScrollView;
    private HorizontalScrollView m_scrowviewType, m_scrowviewSuspend;
    /**
     * Its height is part of the base offset added to every section position and scroll threshold.
     */
    private View m_view;
    /**
     * Its height is added (k - num) times to the offset of the k-th section after the third grid,
     * so each later section's position includes that many copies of it.
     */
    private LinearLayout m_layout;
    /**
     * Section wrappers whose measured heights are summed to place the sections; the offsets use
     * wrappers 1 and 3 to 7, and wrapper 8's height also feeds the bottom padding.
     */
    private LinearLayout m_layoutGridView1, m_layoutGridView3, m_layoutGridView4, m_layoutGridView5, m_layoutGridView6, m_layoutGridView7, m_layoutGridView8;
    /**
     * Inline tab items; each one scrolls to the same offset as the pinned item with the same
     * number.
     */
    private LinearLayout m_layoutType1, m_layoutType3, m_layoutType4, m_layoutType5, m_layoutType6, m_layoutType7, m_layoutType8;
    /**
     * Pinned tab items; setCurrentTab centres one of them horizontally once its section becomes
     * current.
     */
    private LinearLayout m_layoutSuspend1, m_layoutSuspend3, m_layoutSuspend4, m_layoutSuspend5, m_layoutSuspend6, m_layoutSuspend7, m_layoutSuspend8;
    /**
     * Of these views, only the m_textSuspend labels and m_imageSuspend underline images are
     * restyled, by the OnClickType methods, with one red and visible at a time.
     */
    private TextView m_textType1, m_textType3, m_textSuspend1, m_textSuspend3, m_textSuspend4, m_textSuspend5, m_textSuspend6, m_textSuspend7, m_textSuspend8;
    private ImageView m_imageType1, m_imageType3, m_imageSuspend1, m_imageSuspend3, m_imageSuspend4, m_imageSuspend5, m_imageSuspend6, m_imageSuspend7, m_imageSuspend8;

    /**
     * Grids with the wrap-free layout of MyGridView; grid N is backed by m_listN through
     * m_adapterN and dispatches taps to OnClickN.
     */
    private MyGridView m_gridView1, m_gridView3, m_gridView4, m_gridView5, m_gridView6, m_gridView7, m_gridView8;
    private TypeAdapter m_adapter1, m_adapter2, m_adapter3, m_adapter4, m_adapter5, m_adapter6, m_adapter7, m_adapter8;
    /**
     * Built once in initViews from the matching name and image arrays, so a list index is also the
     * grid position passed to OnClickN.
     */
    private List<GridItemTool> m_list1, m_list2, m_list3, m_list4, m_list5, m_list6, m_list7, m_list8;
    /**
     * Parallel arrays: index i of m_imageN names the mipmap drawable for label i of m_nameN. The
     * fill loops run over the image array's length, so each name array must be at least that long.
     * The labels must match the strings compared in OnClickN exactly, because dispatch is by label
     * and not by position.
     */
    private String m_image1[] = {"ic_server_1_1", "ic_server_1_3", "ic_server_1_4", "ic_server_1_5"};
    private String m_name1[] = {"惠企政策", "每日一听", "项目日历", "政策订阅"};

    private String m_image2[] = {"ic_server_2_1", "ic_server_2_2"};
    private String m_name2[] = {"信贷产品", "融资需求"};

    private String m_image3[] = {"ic_server_3_1"};
    private String m_name3[] = {"项目入库"};

    private String m_image4[] = {"ic_server_4_1", "ic_server_4_2"};
    private String m_name4[] = {"新闻动态", "服务指南"};

    private String m_image5[] = {"ic_server_5_1", "ic_server_5_2"};
    private String m_name5[] = {"技术需求", "技术供应"};

    private String m_image6[] = {"ic_server_6_1", "ic_server_6_2"};
    private String m_name6[] = {"服务机构", "热门服务"};

    /**
     * Six credit entries; OnClick7 maps each of these labels to its own web address, so adding a
     * label here needs a matching branch there.
     */
    private String m_image7[] = {"ic_server_7_1", "ic_server_7_2", "ic_server_7_3", "ic_server_7_4", "ic_server_7_5", "ic_server_7_6"};
    private String m_name7[] = {"双公示", "红黑名单", "信用查询", "信用宣传", "信用动态", "政策法规"};

    private String m_image8[] = {"ic_server_8_1", "ic_server_8_2"};
    private String m_name8[] = {"企业经营", "项目进度"};

    /**
     * Subtracted from each section's count of m_layout heights in the offset formulas; at its
     * initial 0, section 4 adds m_layout's height once and section 8 adds it five times.
     */
    private int num = 0;

    /**
     * Layout inflated for this screen; every id looked up in initViews must exist in it.
     */
    @Override
    public int getMainLayout() {
        return R.layout.activity_server_new;
    }

    /**
     * Creates the eight empty item lists; this must run before initViews, which appends to them
     * and hands them to adapters.
     */
    @Override
    protected void initVariables() {
        m_context = ServerNewActivity.this;
        m_application = (MyApplication) getApplication();
        m_list1 = new ArrayList<GridItemTool>();
        m_list2 = new ArrayList<GridItemTool>();
        m_list3 = new ArrayList<GridItemTool>();
        m_list4 = new ArrayList<GridItemTool>();
        m_list5 = new ArrayList<GridItemTool>();
        m_list6 = new ArrayList<GridItemTool>();
        m_list7 = new ArrayList<GridItemTool>();
        m_list8 = new ArrayList<GridItemTool>();
    }

    /**
     * Looks up all views, wires the shortcut images, fills and attaches the grids, binds the tab
     * items to scroll offsets and schedules the one-time bottom padding. The tab handlers compute
     * offsets at tap time, not here, so they see the heights measured by then.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("服务");
        // Hides the back text, as this screen has no back button in its title bar.
        m_textBack.setVisibility(View.GONE);

        m_ivLike1 = getViewById(R.id.iv_like_1);
        m_ivLike2 = getViewById(R.id.iv_like_2);
        m_ivLike3 = getViewById(R.id.iv_like_3);
        m_lLRoot = getViewById(R.id.ll_root);
        m_layoutTop = getViewById(R.id.layout_top);
        m_layoutSuspend = getViewById(R.id.layout_suspend);
        m_layoutScroview = getViewById(R.id.layout_scrollView);
        m_ScrollView = getViewById(R.id.scrollView);
        // Registers this activity so onScrollChanged receives every vertical scroll position.
        m_ScrollView.setScrollViewListener(this);
        m_scrowviewType = getViewById(R.id.scrollview_type);
        m_scrowviewSuspend = getViewById(R.id.scrollview_suspend);
        m_view = getViewById(R.id.view);
        m_layout = getViewById(R.id.layout);

        m_layoutGridView1 = getViewById(R.id.layout_gridview1);
        m_layoutGridView3 = getViewById(R.id.layout_gridview3);
        m_layoutGridView4 = getViewById(R.id.layout_gridview4);
        m_layoutGridView5 = getViewById(R.id.layout_gridview5);
        m_layoutGridView6 = getViewById(R.id.layout_gridview6);
        m_layoutGridView7 = getViewById(R.id.layout_gridview7);
        m_layoutGridView8 = getViewById(R.id.layout_gridview8);

        m_layoutType1 = getViewById(R.id.layout_type1);
        m_layoutType3 = getViewById(R.id.layout_type3);
        m_layoutType4 = getViewById(R.id.layout_type4);
        m_layoutType5 = getViewById(R.id.layout_type5);
        m_layoutType6 = getViewById(R.id.layout_type6);
        m_layoutType7 = getViewById(R.id.layout_type7);
        m_layoutType8 = getViewById(R.id.layout_type8);

        m_layoutSuspend1 = getViewById(R.id.layout_suspend1);
        m_layoutSuspend3 = getViewById(R.id.layout_suspend3);
        m_layoutSuspend4 = getViewById(R.id.layout_suspend4);
        m_layoutSuspend5 = getViewById(R.id.layout_suspend5);
        m_layoutSuspend6 = getViewById(R.id.layout_suspend6);
        m_layoutSuspend7 = getViewById(R.id.layout_suspend7);
        m_layoutSuspend8 = getViewById(R.id.layout_suspend8);

        m_textSuspend1 = getViewById(R.id.text_suspend1);
        m_textSuspend3 = getViewById(R.id.text_suspend3);
        m_textSuspend4 = getViewById(R.id.text_suspend4);
        m_textSuspend5 = getViewById(R.id.text_suspend5);
        m_textSuspend6 = getViewById(R.id.text_suspend6);
        m_textSuspend7 = getViewById(R.id.text_suspend7);
        m_textSuspend8 = getViewById(R.id.text_suspend8);

        m_imageSuspend1 = getViewById(R.id.line_suspend1);
        m_imageSuspend3 = getViewById(R.id.line_suspend3);
        m_imageSuspend4 = getViewById(R.id.line_suspend4);
        m_imageSuspend5 = getViewById(R.id.line_suspend5);
        m_imageSuspend6 = getViewById(R.id.line_suspend6);
        m_imageSuspend7 = getViewById(R.id.line_suspend7);
        m_imageSuspend8 = getViewById(R.id.line_suspend8);

        m_gridView1 = getViewById(R.id.gridview1);
        m_gridView3 = getViewById(R.id.gridview3);
        m_gridView4 = getViewById(R.id.gridview4);
        m_gridView5 = getViewById(R.id.gridview5);
        m_gridView6 = getViewById(R.id.gridview6);
        m_gridView7 = getViewById(R.id.gridview7);
        m_gridView8 = getViewById(R.id.gridview8);

        // Opens the news list with the same category extra that OnClick4 sends for the news label,
        // with no login check.
        m_ivLike1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(m_context, NewsActivity.class);
                intent.putExtra("category", "新闻动态");
                jumpActivity(intent);
            }
        });

        // Needs a logged-in user; IsLogin redirects to the login screen and returns false
        // otherwise, so the handler stops.
        m_ivLike2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!IsLogin()) {
                    return;
                }
                Intent webIntent = new Intent(m_context, MainWebActivity.class);
                webIntent.putExtra("title", "详情");
                webIntent.putExtra("showShare", false);
                // With local user info present, a stored certification flag of "0" selects the
                // company info page, and any other value, including the default "1" when nothing
                // is stored, selects the registration page. With no local user info the
                // registration page is used regardless of the flag. The stored user name is
                // appended as a query parameter, or an empty string if none is stored.
                if (m_application.GetLocalUserInfo() != null) {
                    String isCertification = SetMgr.GetString("user_certification", "1");
                    if (isCertification.equals("0")) {
                        webIntent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/companyInfo?username=" + SetMgr.GetString("user_name", ""));
                    } else {
                        webIntent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/toCompanyRegister?username=" + SetMgr.GetString("user_name", ""));
                    }
                } else {
                    webIntent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/toCompanyRegister?username=" + SetMgr.GetString("user_name", ""));
                }
                jumpActivity(webIntent);
            }
        });

        // Opens the feedback page in MainWebActivity, with the "flag" extra set to the same label
        // as the title and sharing turned off.
        m_ivLike3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(m_context, MainWebActivity.class);
                webIntent.putExtra("weburl", "https://support.qq.com/products/PRODUCT_ID");
                webIntent.putExtra("title", "意见反馈");
                webIntent.putExtra("flag", "意见反馈");
                webIntent.putExtra("showShare", false);
                jumpActivity(webIntent);
            }
        });

        // Builds one GridItemTool per label/icon pair in array order, so grid position i shows
        // m_name1[i].
        for (int i = 0; i < m_image1.length; i++) {
            GridItemTool itemTool = new GridItemTool(m_name1[i], m_image1[i]);
            m_list1.add(itemTool);
        }
        m_adapter1 = new TypeAdapter(this, m_list1, R.layout.item_gridview_center);
        m_gridView1.setAdapter(m_adapter1);
        // Each tap first runs the label-based navigation, then logs the label and posts the same
        // GridItemTool on the default EventBus, so subscribers elsewhere learn which item was
        // chosen.
        m_gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnClick1(position);
                Log.d("OkHttp", "onItemClick: " + m_list1.get(position).getName());
                EventBus.getDefault().post(m_list1.get(position));
            }
        });
        // List 2 and its adapter are built like the others.
        for (int i = 0; i < m_image2.length; i++) {
            GridItemTool itemTool = new GridItemTool(m_name2[i], m_image2[i]);
            m_list2.add(itemTool);
        }
        m_adapter2 = new TypeAdapter(this, m_list2, R.layout.item_gridview_center);

        for (int i = 0; i < m_image3.length; i++) {
            GridItemTool itemTool = new GridItemTool(m_name3[i], m_image3[i]);
            m_list3.add(itemTool);
        }
        m_adapter3 = new TypeAdapter(this, m_list3, R.layout.item_gridview_center);
        m_gridView3.setAdapter(m_adapter3);
        // Same pattern as grid 1 without the log line: navigate by label, then post the tapped
        // item on EventBus.
        m_gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnClick3(position);
                EventBus.getDefault().post(m_list3.get(position));
            }
        });

        for (int i = 0; i < m_image4.length; i++) {
            GridItemTool itemTool = new GridItemTool(m_name4[i], m_image4[i]);
            m_list4.add(itemTool);
        }
        m_adapter4 = new TypeAdapter(this, m_list4, R.layout.item_gridview_center);
        m_gridView4.setAdapter(m_adapter4);
        m_gridView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnClick4(position);
                EventBus.getDefault().post(m_list4.get(position));

            }
        });

        for (int i = 0; i < m_image5.length; i++) {
            GridItemTool itemTool = new GridItemTool(m_name5[i], m_image5[i]);
            m_list5.add(itemTool);
        }
        m_adapter5 = new TypeAdapter(this, m_list5, R.layout.item_gridview_center);
        m_gridView5.setAdapter(m_adapter5);
        m_gridView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnClick5(position);
                EventBus.getDefault().post(m_list5.get(position));
            }
        });

        for (int i = 0; i < m_image6.length; i++) {
            GridItemTool itemTool = new GridItemTool(m_name6[i], m_image6[i]);
            m_list6.add(itemTool);
        }
        m_adapter6 = new TypeAdapter(this, m_list6, R.layout.item_gridview_center);
        m_gridView6.setAdapter(m_adapter6);
        m_gridView6.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnClick6(position);
                EventBus.getDefault().post(m_list6.get(position));
            }
        });

        for (int i = 0; i < m_image7.length; i++) {
            GridItemTool itemTool = new GridItemTool(m_name7[i], m_image7[i]);
            m_list7.add(itemTool);
        }
        m_adapter7 = new TypeAdapter(this, m_list7, R.layout.item_gridview_center);
        m_gridView7.setAdapter(m_adapter7);
        m_gridView7.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnClick7(position);
                EventBus.getDefault().post(m_list7.get(position));
            }
        });

        for (int i = 0; i < m_image8.length; i++) {
            GridItemTool itemTool = new GridItemTool(m_name8[i], m_image8[i]);
            m_list8.add(itemTool);
        }
        m_adapter8 = new TypeAdapter(this, m_list8, R.layout.item_gridview_center);
        m_gridView8.setAdapter(m_adapter8);
        m_gridView8.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnClick8(position);
                EventBus.getDefault().post(m_list8.get(position));
            }
        });

        // Section 1 starts right under the top block, so its offset is m_layoutTop plus m_view;
        // the inline and pinned items for the same section share the formula.
        m_layoutType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight());
            }
        });

        m_layoutSuspend1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight());
            }
        });

        m_layoutType3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Section 3 adds grid wrapper 1's height and a 5 pixel margin. With top 300, view
                // 20 and wrapper 1 at 400, it scrolls to 725, just past the 720 threshold in
                // onScrollChanged, so section 3 becomes the highlighted tab.
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + 5);
            }
        });

        m_layoutSuspend3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + 5);
            }
        });

        m_layoutType4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Section 4 adds one m_layout height (1 - num) and grid wrapper 3. With top 300,
                // view 20, wrapper 1 at 400, m_layout at 50, wrapper 3 at 200 and num 0, it
                // scrolls to 300+20+400+50+200+5 = 975.
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (1 - num) + m_layoutGridView3.getHeight() + 5);
            }
        });

        m_layoutSuspend4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (1 - num) + m_layoutGridView3.getHeight() + 5);
            }
        });

        m_layoutType5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Section 5 extends the section 4 sum by another m_layout copy and grid wrapper 4;
                // the trailing 5 keeps the target just beyond the matching threshold in
                // onScrollChanged.
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (2 - num) + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + 5);
            }
        });

        m_layoutSuspend5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (2 - num) + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + 5);
            }
        });

        m_layoutType6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Section 6 sums wrappers 1 and 3 to 5 and three m_layout heights when num is 0,
                // plus the same 5 pixel margin.
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (3 - num) + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight() + 5);
            }
        });

        m_layoutSuspend6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (3 - num) + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight() + 5);
            }
        });

        m_layoutType7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Section 7 adds wrapper 6 and a fourth m_layout height to the section 6 sum.
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (4 - num) + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight() + m_layoutGridView6.getHeight() + 5);
            }
        });

        m_layoutSuspend7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (4 - num) + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight() + m_layoutGridView6.getHeight() + 5);
            }
        });

        m_layoutType8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Section 8 is the deepest offset; it can only be reached if the content below it
                // is tall enough, which the bottom padding set below provides.
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (5 - num) + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight() + m_layoutGridView6.getHeight() + m_layoutGridView7.getHeight() + 5);
            }
        });

        m_layoutSuspend8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (5 - num) + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight() + m_layoutGridView6.getHeight() + m_layoutGridView7.getHeight() + 5);
            }
        });

        // Pad the bottom so that the last section can still be scrolled up under the tab bar
        ViewTreeObserver vto = m_layoutGridView8.getViewTreeObserver();
        // Runs once after layout: the listener removes itself first, so the padding is set on the
        // first global layout only and later layouts do not change it again.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                m_layoutGridView8.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = m_layoutGridView8.getHeight();
                // Bottom padding equals the root height minus the inline tab strip, the last
                // section's grid and one m_layout height, plus 5. With a 1800 root, 100 strip, 400
                // grid and 50 m_layout, it pads by 1255, enough for a scroll to the section 8
                // offset.
                m_layoutScroview.setPadding(0, 0, 0, m_lLRoot.getHeight() - m_scrowviewType.getHeight() - height - m_layout.getHeight() + 5);
            }
        });
    }

    /**
     * No data is fetched; the base screen is switched straight to its content state.
     */
    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * Runs on every vertical scroll. It first shows or hides the pinned strip, then picks the
     * current section from y against thresholds equal to the tab offsets without the 5 pixel
     * margin.
     */
    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The pinned strip appears only once y passes the base offset, the point where the inline
        // strip has scrolled out of view; at or below it the strip is GONE.
        if (y > m_layoutTop.getHeight() + m_view.getHeight()) {
            m_layoutSuspend.setVisibility(View.VISIBLE);
        } else if (y <= m_layoutTop.getHeight() + m_view.getHeight()) {
            m_layoutSuspend.setVisibility(View.GONE);
        }

        // Thresholds are tested from the deepest section upward, so the first match is the section
        // whose start y has passed. With the sample heights above, y = 980 fails the section 5
        // test (1225) but passes section 4's 970. A y at or below the base offset matches no
        // branch, and the last highlighted tab is left unchanged.
        if (y > m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (5 - num) + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight() + m_layoutGridView6.getHeight() + m_layoutGridView7.getHeight()) {

            setCurrentTab(m_layoutSuspend8);
            OnClickType8();
        } else if (y > m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (4 - num) + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight() + m_layoutGridView6.getHeight()) {

            setCurrentTab(m_layoutSuspend7);
            OnClickType7();
        } else if (y > m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (3 - num) + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight()) {

            setCurrentTab(m_layoutSuspend6);
            OnClickType6();
        } else if (y > m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (2 - num) + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight()) {

            setCurrentTab(m_layoutSuspend5);
            OnClickType5();
        } else if (y > m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (1 - num) + m_layoutGridView3.getHeight()) {

            setCurrentTab(m_layoutSuspend4);
            OnClickType4();
        } else if (y > m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight()) {

            setCurrentTab(m_layoutSuspend3);
            OnClickType3();
        } else if (y > m_layoutTop.getHeight() + m_view.getHeight()) {

            setCurrentTab(m_layoutSuspend1);
            OnClickType1();
        }
    }

    /**
     * Marks section 1 as current in the pinned strip: its label red and its underline visible, all
     * other labels in the tvc3 colour and their underlines INVISIBLE so the strip keeps its
     * layout.
     */
    private void OnClickType1() {
        m_textSuspend1.setTextColor(getResources().getColor(R.color.red));
        m_imageSuspend1.setVisibility(View.VISIBLE);

        m_textSuspend3.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);

        m_textSuspend4.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);

        m_textSuspend5.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);

        m_textSuspend6.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);

        m_textSuspend7.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);

        m_textSuspend8.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend8.setVisibility(View.INVISIBLE);
    }

    private void OnClickType2() {
        m_textSuspend1.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);

        m_textSuspend3.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);

        m_textSuspend4.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);

        m_textSuspend5.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);

        m_textSuspend6.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);

        m_textSuspend7.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);

        m_textSuspend8.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend8.setVisibility(View.INVISIBLE);
    }

    /**
     * Same recolouring as OnClickType1, with section 3 as the highlighted one.
     */
    private void OnClickType3() {
        m_textSuspend1.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);

        m_textSuspend3.setTextColor(getResources().getColor(R.color.red));
        m_imageSuspend3.setVisibility(View.VISIBLE);

        m_textSuspend4.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);

        m_textSuspend5.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);

        m_textSuspend6.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);

        m_textSuspend7.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);

        m_textSuspend8.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend8.setVisibility(View.INVISIBLE);
    }

    /**
     * Same recolouring, with section 4 highlighted.
     */
    private void OnClickType4() {
        m_textSuspend1.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);

        m_textSuspend3.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);

        m_textSuspend4.setTextColor(getResources().getColor(R.color.red));
        m_imageSuspend4.setVisibility(View.VISIBLE);

        m_textSuspend5.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);

        m_textSuspend6.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);

        m_textSuspend7.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);

        m_textSuspend8.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend8.setVisibility(View.INVISIBLE);
    }

    /**
     * Same recolouring, with section 5 highlighted.
     */
    private void OnClickType5() {
        m_textSuspend1.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);

        m_textSuspend3.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);

        m_textSuspend4.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);

        m_textSuspend5.setTextColor(getResources().getColor(R.color.red));
        m_imageSuspend5.setVisibility(View.VISIBLE);

        m_textSuspend6.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);

        m_textSuspend7.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);

        m_textSuspend8.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend8.setVisibility(View.INVISIBLE);
    }

    /**
     * Same recolouring, with section 6 highlighted.
     */
    private void OnClickType6() {
        m_textSuspend1.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);

        m_textSuspend3.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);

        m_textSuspend4.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);

        m_textSuspend5.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);

        m_textSuspend6.setTextColor(getResources().getColor(R.color.red));
        m_imageSuspend6.setVisibility(View.VISIBLE);

        m_textSuspend7.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);

        m_textSuspend8.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend8.setVisibility(View.INVISIBLE);
    }

    /**
     * Same recolouring, with section 7 highlighted.
     */
    private void OnClickType7() {
        m_textSuspend1.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);

        m_textSuspend3.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);

        m_textSuspend4.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);

        m_textSuspend5.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);

        m_textSuspend6.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);

        m_textSuspend7.setTextColor(getResources().getColor(R.color.red));
        m_imageSuspend7.setVisibility(View.VISIBLE);

        m_textSuspend8.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend8.setVisibility(View.INVISIBLE);
    }

    /**
     * Same recolouring, with section 8 highlighted.
     */
    private void OnClickType8() {
        m_textSuspend1.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);

        m_textSuspend3.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);

        m_textSuspend4.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);

        m_textSuspend5.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);

        m_textSuspend6.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);

        m_textSuspend7.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);

        m_textSuspend8.setTextColor(getResources().getColor(R.color.red));
        m_imageSuspend8.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the application's login state, and when logged out also starts the login screen with
     * the "mark" extra set to "login" before returning false, so callers only need to stop on
     * false.
     */
    private boolean IsLogin() {
        if (!m_application.IsLogin()) {
            Intent intent = new Intent(m_context, LoginActvity.class);
            intent.putExtra("mark", "login");
            jumpActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * Records a "policy" statistics event for any tap in grid 1, then opens the screen matching
     * the tapped label, passing tabPage and isHideTopView extras to the policy-related screens.
     */
    private void OnClick1(int i) {
        StatService.trackCustomKVEvent(getApplication(), "policy", null);

        String name1 = m_list1.get(i).getName().toString().trim();
        if (name1 != null) {
            Intent intent = new Intent();

            if (name1.equals("惠企政策")) {
                intent.setClass(m_context, PolicyHomeActivity.class);
                intent.putExtra("tabPage", 2);
                intent.putExtra("isHideTopView", true);
                intent.putExtra("isMain", 0);
                jumpActivity(intent);
            } else if (name1.equals("政策解读")) {
                intent.setClass(m_context, MainPolicyActivity.class);
                intent.putExtra("isHideTopView", true);
                intent.putExtra("tabPage", 1);
                jumpActivity(intent);
            } else if (name1.equals("项目日历")) {
                intent.setClass(m_context, MainProjectCalActivity.class);
                intent.putExtra("isHideTopView", true);
                intent.putExtra("tabPage", 3);
                jumpActivity(intent);
            } else if (name1.equals("每日一听")) {
                intent.setClass(m_context, DayListenActivity.class);
                jumpActivity(intent);
            } else if (name1.equals("政策订阅")) {
                // Unlike IsLogin, a logged-out user only sees a toast here and is not sent to the
                // login screen.
                if (m_application.IsLogin()) {
                    intent.setClass(m_context, MySubscribeNewActivity.class);
                    intent.putExtra("isHideTopView", true);
                    intent.putExtra("tabPage", 4);
                    jumpActivity(intent);
                } else {
                    toast("您还未登录，无法查看此功能！");
                }
            }

        }
    }

    private void OnClick2(int i) {
        String name2 = m_list2.get(i).getName().toString().trim();
        Intent intent = new Intent();
        if (name2 != null) {
            if (name2.equals("信贷产品")) {
                StatService.trackCustomKVEvent(getApplication(), "bank", null);
                intent.setClass(m_context, MainWebActivity.class);
                intent.putExtra("weburl", Cmd.HttpWebUrl + "visual/index.html");
                intent.putExtra("title", "详情");
                intent.putExtra("flag", "银企通");
                intent.putExtra("showShare", false);
                jumpActivity(intent);
            } else if (name2.equals("融资需求")) {
                StatService.trackCustomKVEvent(getApplication(), "bank", null);
                intent.setClass(m_context, MainWebActivity.class);
                intent.putExtra("weburl", Cmd.HttpWebUrl + "visual/index.html");
                intent.putExtra("title", "详情");
                intent.putExtra("flag", "银企通");
                intent.putExtra("showShare", false);
                jumpActivity(intent);
            }
        }
    }

    /**
     * Project entry requires both login and a certification flag of "0"; the two failing cases
     * show different toasts and open nothing. The web address carries the stored user name.
     */
    private void OnClick3(int i) {
        StatService.trackCustomKVEvent(getApplication(), "project", null);

        String name2 = m_list3.get(i).getName().toString().trim();
        if (name2 != null) {
            Intent intent = new Intent();

            if (name2.equals("项目入库")) {
                if (m_application.IsLogin()) {
                    String isCertification = SetMgr.GetString("user_certification", "1");
                    if (isCertification.equals("0")) {
                        intent.setClass(m_context, MainWebActivity.class);
                        intent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/toProjectList?username=" + SetMgr.GetString("user_name", ""));
                        intent.putExtra("title", "详情");
                        intent.putExtra("flag", "企业项目入库");
                        intent.putExtra("showShare", false);
                        jumpActivity(intent);
                    } else {
                        toast("您还未认证，无法查看此功能！");
                    }
                } else {
                    toast("您还未登录，无法查看此功能！");
                }
            }
        }
    }

    /**
     * Both news labels open the same NewsActivity and differ only in the "category" extra, which
     * is the label itself.
     */
    private void OnClick4(int i) {
        StatService.trackCustomKVEvent(getApplication(), "news", null);

        String name3 = m_list4.get(i).getName().toString().trim();
        if (name3 != null) {
            Intent intent = new Intent();
            if (name3.equals("新闻动态")) {
                intent.setClass(m_context, NewsActivity.class);
                intent.putExtra("category", "新闻动态");
                jumpActivity(intent);
            } else if (name3.equals("服务指南")) {
                intent.setClass(m_context, NewsActivity.class);
                intent.putExtra("category", "服务指南");
                jumpActivity(intent);
            } else if (name3.equals("招商资讯")) {
                intent.setClass(m_context, NewsActivity.class);
                intent.putExtra("category", "招商资讯");
                jumpActivity(intent);
            } else if (name3.equals("企业风采")) {
                intent.setClass(m_context, MienActivity.class);
                jumpActivity(intent);
            }
        }

    }

    /**
     * Both technology labels open TechnologyNewActivity; the "which" extra is 0 for the first
     * label and 1 for the second.
     */
    private void OnClick5(int i) {
        StatService.trackCustomKVEvent(getApplication(), "technology", null);

        String name3 = m_list5.get(i).getName().toString().trim();
        if (name3 != null) {
            Intent intent = new Intent();
            if (name3.equals("技术需求")) {
                intent.setClass(m_context, TechnologyNewActivity.class);
                intent.putExtra("which", 0);
                jumpActivity(intent);
            } else if (name3.equals("技术供应")) {

                intent.setClass(m_context, TechnologyNewActivity.class);
                intent.putExtra("which", 1);
                jumpActivity(intent);
            }
        }
    }

    /**
     * Records a "service" event and opens either the organisation search list or the service
     * search list, with no extras.
     */
    private void OnClick6(int i) {
        StatService.trackCustomKVEvent(getApplication(), "service", null);

        String name3 = m_list6.get(i).getName().toString().trim();
        if (name3 != null) {
            Intent intent = new Intent();
            if (name3.equals("服务机构")) {
                intent.setClass(m_context, ServerSearchOrgListActivity.class);
                jumpActivity(intent);
            } else if (name3.equals("热门服务")) {

                intent.setClass(m_context, ServerSearchServerListActivity.class);
                jumpActivity(intent);
            }
        }
    }

    /**
     * Records a "promise" event and opens EnterpriseCreditWebActivity for every tap, with the
     * address chosen by label and the label itself as the page title.
     */
    private void OnClick7(int i) {
        StatService.trackCustomKVEvent(getApplication(), "promise", null);

        String name3 = m_list7.get(i).getName().toString().trim();
        if (name3 != null) {
            Intent intent = new Intent();
            // Starts empty and is replaced by the branch whose label matches the tapped item.
            String url = "";
            if (name3.equals("双公示")) {
                url = "http://credit.jining.gov.cn/wx/toQuerySgsPage?type=1&fromPage=main";
            } else if (name3.equals("红黑名单")) {
                url = "http://credit.jining.gov.cn/wx/toQueryhhbByPage";
            } else if (name3.equals("信用查询")) {
                url = "http://credit.jining.gov.cn/wx/xycx";
            } else if (name3.equals("信用宣传")) {
                url = "http://credit.jining.gov.cn/wx/toArticleList?searchText=xyxc";
            } else if (name3.equals("信用动态")) {
                url = "http://credit.jining.gov.cn/wx/toArticleList?searchText=xydt";
            } else if (name3.equals("政策法规")) {
                url = "http://credit.jining.gov.cn/wx/toArticleList?searchText=zcfg";
            }
            intent.setClass(m_context, EnterpriseCreditWebActivity.class);
            intent.putExtra("showShare", false);
            intent.putExtra("weburl", url);
            intent.putExtra("title", name3);
            jumpActivity(intent);
        }
    }

    /**
     * Both labels need login and a certification flag of "0", and open the same problem-list
     * address with the stored user name; only the "flag" extra differs between them.
     */
    private void OnClick8(int i) {
        StatService.trackCustomKVEvent(getApplication(), "problem", null);

        String name3 = m_list8.get(i).getName().toString().trim();
        if (name3 != null) {
            Intent intent = new Intent();

            if (name3.equals("企业经营")) {
                if (m_application.IsLogin()) {
                    String isCertification = SetMgr.GetString("user_certification", "1");
                    if (isCertification.equals("0")) {
                        intent.setClass(m_context, MainWebActivity.class);
                        intent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/toQyPrombleList?username=" + SetMgr.GetString("user_name", ""));
                        intent.putExtra("title", "详情");
                        intent.putExtra("flag", "企业经营问题");
                        intent.putExtra("showShare", false);
                        jumpActivity(intent);
                    } else {
                        toast("您还未认证，无法查看此功能！");
                    }
                } else {
                    toast("您还未登录，无法查看此功能！");
                }
            } else if (name3.equals("项目进度")) {
                if (m_application.IsLogin()) {
                    String isCertification = SetMgr.GetString("user_certification", "1");
                    if (isCertification.equals("0")) {
                        intent.setClass(m_context, MainWebActivity.class);
                        intent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/toQyPrombleList?username=" + SetMgr.GetString("user_name", ""));
                        intent.putExtra("title", "详情");
                        intent.putExtra("flag", "项目进度问题");
                        intent.putExtra("showShare", false);
                        jumpActivity(intent);
                    } else {
                        toast("您还未认证，无法查看此功能！");
                    }
                } else {
                    toast("您还未登录，无法查看此功能！");
                }
            }
        }
    }

    /**
     * Scrolls both horizontal strips so the given tab sits centred on screen. The tab's left edge
     * minus the left margin that would centre it gives the scroll x. With a 1080 wide screen and a
     * 200 wide tab at left 900, the margin is 440 and the strips scroll to 460. Both strips get
     * the same x, so they stay aligned, which assumes their items share positions.
     */
    public void setCurrentTab(LinearLayout l) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenwidth = dm.widthPixels;
        // Integer division; an odd leftover pixel is dropped.
        int screenleft = (screenwidth - l.getWidth()) / 2;
        int distance = l.getLeft();
        int pos = distance - screenleft;
        // A negative x for tabs near the start is passed through unchanged to smoothScrollTo.
        m_scrowviewSuspend.smoothScrollTo(pos, 0);
        m_scrowviewType.smoothScrollTo(pos, 0);
    }

    /**
     * Grid adapter over a list of GridItemTool; each cell shows the item's name and the mipmap
     * drawable whose resource name is the item's image string.
     */
    public class TypeAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<GridItemTool> list;
        private Context context;
        private int resId;

        /**
         * Keeps the caller's list object, so adding to it later is only displayed after the
         * adapter is told the data changed. resId must be a layout containing the img_mine and
         * text_mine views.
         */
        public TypeAdapter(Context context, List<GridItemTool> list, int resId) {
            super();
            this.list = list;
            this.context = context;
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.resId = resId;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a cell only when no recycled view is supplied and caches its two child views in
         * a ViewHolder tag, so recycled cells skip the findViewById calls.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(resId, null);
                holder = new ViewHolder();

                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.img_mine);
                holder.name = (TextView) convertView
                        .findViewById(R.id.text_mine);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(list.get(position).getName());
            // Resolves the drawable by name at bind time through getIdentifier in the app's own
            // package; a name with no matching mipmap resource yields id 0.
            int d = getResources().getIdentifier(list.get(position).getImage(), "mipmap", getPackageName());
            holder.imageView.setImageResource(d);
            return convertView;
        }

        /**
         * Holds the two child views of one cell; it is stored as the cell's tag and read back when
         * the cell is recycled.
         */
        public class ViewHolder {
            private ImageView imageView;
            private TextView name;
        }
    }

}
