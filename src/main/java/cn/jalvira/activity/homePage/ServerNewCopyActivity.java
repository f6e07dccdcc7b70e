/*
 * Builds the service home screen: a vertical scroll view holding seven icon grids, a horizontal
 * tab strip above them, and a floating copy of that strip that appears once the page scrolls past
 * the header. initVariables creates the item lists. initViews fills each list from paired name and
 * icon-name arrays, binds it to a TypeAdapter, and wires the grid, tab and image-entry clicks. Tab
 * clicks scroll to an offset summed from measured section heights, and onScrollChanged runs the
 * same sums to choose which floating tab to highlight and to center it in both strips. Grid taps
 * call an OnClickN method that picks a target screen by the item's displayed name, some gated on
 * login and certification, and then post the tapped item on the default EventBus.
 */
package cn.jalvira.activity.homePage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
 *  首页服务界面代码（XML 为activity_server_new）
 * */

public class ServerNewCopyActivity extends BaseActivity1 implements MyScrollView.ScrollViewListener {


    //上下文对象
    private Context m_context;
    //应用程序对象
    private MyApplication m_application;

    /**
     * 控件
     */
    //新闻动态入口
    private ImageView m_ivLike1;
    //企业信息登记
    private ImageView m_ivLike2;
    //意见反馈
    private ImageView m_ivLike3;
    //第一个tab
    private LinearLayout m_layoutType1;
    private ImageView m_imageType1;
    private TextView m_textType1;
    // 第二个tab
    private LinearLayout m_layoutType3;
    private ImageView m_imageType3;
    private TextView m_textType3;
    /**
     * The tab buttons in the top strip. Each has a click listener that scrolls the page to the
     * start of its section, using the same offset as its matching m_layoutSuspend tab.
     */
    private LinearLayout m_layoutType4;
    private LinearLayout m_layoutType5;
    private LinearLayout m_layoutType6;
    private LinearLayout m_layoutType7;
    private LinearLayout m_layoutType8;
    // 浮动层上的tab
    private LinearLayout m_layoutSuspend1;
    /**
     * Mirror the m_layoutType tabs inside the floating bar. setCurrentTab measures these, not the
     * top-strip tabs, so both strips are assumed to lay their tabs out at the same x positions.
     */
    private LinearLayout m_layoutSuspend3;
    private LinearLayout m_layoutSuspend4;
    private LinearLayout m_layoutSuspend5;
    private LinearLayout m_layoutSuspend6;
    private LinearLayout m_layoutSuspend7;
    private LinearLayout m_layoutSuspend8;
    //浮动层上的顶部文字信息
    private TextView m_textSuspend1;
    /**
     * OnClickTypeN turns the selected one red and every other one grey (tvc3).
     */
    private TextView m_textSuspend3;
    private TextView m_textSuspend4;
    private TextView m_textSuspend5;
    private TextView m_textSuspend6;
    private TextView m_textSuspend7;
    private TextView m_textSuspend8;
    // 浮动层的下划线
    private ImageView m_imageSuspend1;
    /**
     * Underlines for the floating tabs. Unselected ones are set INVISIBLE, not GONE, so they keep
     * their space and the tab widths do not shift when the selection changes.
     */
    private ImageView m_imageSuspend3;
    private ImageView m_imageSuspend4;
    private ImageView m_imageSuspend5;
    private ImageView m_imageSuspend6;
    private ImageView m_imageSuspend7;
    private ImageView m_imageSuspend8;
    //控件包裹层
    private LinearLayout m_layoutScroview;
    /**
     * Both strips are scrolled to the same x by setCurrentTab. onScrollChanged shows the floating
     * strip once the top strip has scrolled out of view.
     */
    private HorizontalScrollView m_scrowviewType;//要显示的类型顶部布局
    private HorizontalScrollView m_scrowviewSuspend;//浮动的顶部布局
    /**
     * Its height, plus m_view's, is the y where the first section starts. That sum is the base of
     * every tab offset and every scroll threshold.
     */
    private LinearLayout m_layoutTop;//顶部布局
    //浮动层
    private LinearLayout m_layoutSuspend;
    //包裹所有的网格布局
    private LinearLayout m_layout;
    /**
     * The measured heights of these wrappers are added together in order to find where each later
     * section begins. Any change to their layout order must be matched in the click offsets and in
     * onScrollChanged.
     */
    private LinearLayout m_layoutGridView1;//包裹第一个网格布局
    private LinearLayout m_layoutGridView3;//包裹第二个网格布局
    private LinearLayout m_layoutGridView4;//包裹第三个网格布局
    private LinearLayout m_layoutGridView5;//包裹第四个网格布局
    private LinearLayout m_layoutGridView6;//包裹第五个网格布局
    private LinearLayout m_layoutGridView7;//包裹第六个网格布局
    private LinearLayout m_layoutGridView8;//包裹第七个网格布局
    /**
     * Its height is the visible page height used to size the bottom padding in the global layout
     * callback.
     */
    private RelativeLayout m_lLRoot;//包裹全部UI布局
    //自定义的滚动视图
    private MyScrollView m_ScrollView;
    //自定义的网格布局
    private MyGridView m_gridView1;
    /**
     * gridview3 through gridview8 are each bound to the adapter and list with the same number, and
     * their clicks go to OnClick3 through OnClick8.
     */
    private MyGridView m_gridView3;
    private MyGridView m_gridView4;
    private MyGridView m_gridView5;
    private MyGridView m_gridView6;
    private MyGridView m_gridView7;
    private MyGridView m_gridView8;
    //自定义顶部View
    private View m_view;

    /**
     * 控件对应的数据
     */
    //第一个网格里面的数据
    private String[] m_image1 = {"ic_server_1_1", "ic_server_1_3", "ic_server_1_4", "ic_server_1_5"};
    /**
     * Paired by index with m_image1. The fill loop runs over the image array's length and reads
     * the name at the same index, so a shorter name array throws ArrayIndexOutOfBoundsException.
     */
    private String[] m_name1 = {"惠企政策", "每日一听", "项目日历", "政策订阅"};
    //第二个网格里面的数据
    private String[] m_image2 = {"ic_server_2_1", "ic_server_2_2"};
    /**
     * Turned into m_list2 and m_adapter2 like the others, with OnClick2 handling these two names.
     */
    private String[] m_name2 = {"信贷产品", "融资需求"};
    //第三个网格里面的数据
    private String[] m_image3 = {"ic_server_3_1"};
    private String[] m_name3 = {"项目入库"};
    //第四个网格里面的数据
    private String[] m_image4 = {"ic_server_4_1", "ic_server_4_2"};
    private String[] m_name4 = {"新闻动态", "服务指南"};
    //第五个网格里面的数据
    private String[] m_image5 = {"ic_server_5_1", "ic_server_5_2"};
    private String[] m_name5 = {"技术需求", "技术供应"};
    //第六个网格里面的数据
    private String[] m_image6 = {"ic_server_6_1", "ic_server_6_2"};
    private String[] m_name6 = {"服务机构", "热门服务"};
    //第七个网格里面的数据
    private String[] m_image7 = {"ic_server_7_1", "ic_server_7_2", "ic_server_7_3", "ic_server_7_4", "ic_server_7_5", "ic_server_7_6"};
    /**
     * Each name must match a string in OnClick7 exactly, because dispatch is by displayed name,
     * not by position. The name is also passed on as the web page title.
     */
    private String[] m_name7 = {"双公示", "红黑名单", "信用查询", "信用宣传", "信用动态", "政策法规"};
    //第八个网格里面的数据
    private String[] m_image8 = {"ic_server_8_1", "ic_server_8_2",};
    /**
     * OnClick8 checks these two names. Both go to the same web address and differ only in the flag
     * extra.
     */
    private String[] m_name8 = {"企业经营", "项目进度"};


    /**
     * 集合
     */
    //第一个网格布局的list
    private List<GridItemTool> m_list1;
    //第二个网格布局的list
    private List<GridItemTool> m_list2;
    //第三个网格布局的list
    private List<GridItemTool> m_list3;
    //第四个网格布局的list
    private List<GridItemTool> m_list4;
    //第五个网格布局的list
    private List<GridItemTool> m_list5;
    //第六个网格布局的list
    private List<GridItemTool> m_list6;
    //第七个网格布局的list
    private List<GridItemTool> m_list7;
    //第八个网格布局的list
    private List<GridItemTool> m_list8;


    /**
     * 网格适配器
     */
    //第一个网格布局的适配器
    private TypeAdapter m_adapter1;
    //第二个网格布局的适配器
    private TypeAdapter m_adapter2;
    //第三个网格布局的适配器
    private TypeAdapter m_adapter3;
    //第四个网格布局的适配器
    private TypeAdapter m_adapter4;
    //第五个网格布局的适配器
    private TypeAdapter m_adapter5;
    //第六个网格布局的适配器
    private TypeAdapter m_adapter6;
    //第七个网格布局的适配器
    private TypeAdapter m_adapter7;
    //第八个网格布局的适配器
    private TypeAdapter m_adapter8;

    //计算tab滚动位置时扣除的分隔布局个数
    private int num = 0;

    /**
     * Supplies the layout resource whose views initViews looks up by id.
     */
    @Override
    public int getMainLayout() {
        return R.layout.activity_server_new;
    }

    /**
     * Every list must exist before initViews fills it; otherwise the add calls in the fill loops
     * throw NullPointerException.
     */
    @Override
    protected void initVariables() {
        //上下文对象
        m_context = this;
        //应用程序对象
        m_application = (MyApplication) getApplication();
        //第一个网格布局的list
        m_list1 = new ArrayList<GridItemTool>();
        //第二个网格布局的list
        m_list2 = new ArrayList<GridItemTool>();
        //第三个网格布局的list
        m_list3 = new ArrayList<GridItemTool>();
        //第四个网格布局的list
        m_list4 = new ArrayList<GridItemTool>();
        //第五个网格布局的list
        m_list5 = new ArrayList<GridItemTool>();
        //第六个网格布局的list
        m_list6 = new ArrayList<GridItemTool>();
        //第七个网格布局的list
        m_list7 = new ArrayList<GridItemTool>();
        //第八个网格布局的list
        m_list8 = new ArrayList<GridItemTool>();
    }

    /**
     * Finds every view, fills and binds the grids, and attaches all click listeners. Tab offsets
     * are not computed here but read from view heights at click time, so they follow whatever the
     * layout has measured by then.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("服务");
        m_textBack.setVisibility(View.GONE);
        // 新闻动态页面
        m_ivLike1 = (ImageView) getViewById(R.id.iv_like_1);
        // 企业信息登记
        m_ivLike2 = (ImageView) getViewById(R.id.iv_like_2);
        // 意见反馈
        m_ivLike3 = (ImageView) getViewById(R.id.iv_like_3);
        //包裹全部UI布局
        m_lLRoot = (RelativeLayout) getViewById(R.id.ll_root);
        //顶部布局
        m_layoutTop = (LinearLayout) getViewById(R.id.layout_top);
        //浮动层
        m_layoutSuspend = (LinearLayout) getViewById(R.id.layout_suspend);
        m_layoutScroview = (LinearLayout) getViewById(R.id.layout_scrollView);
        // Registering the activity as listener routes each vertical scroll change to
        // onScrollChanged, which drives the floating bar.
        m_ScrollView = (MyScrollView) getViewById(R.id.scrollView);
        //为滚动视图设置滚动监听
        m_ScrollView.setScrollViewListener(this);
        m_scrowviewType = (HorizontalScrollView) getViewById(R.id.scrollview_type);
        m_scrowviewSuspend = (HorizontalScrollView) getViewById(R.id.scrollview_suspend);
        // m_view sits between the header and the first grid, so its height is added to every
        // offset.
        m_view = getViewById(R.id.view);
        // Its height is used as the size of one separator between sections. Section k's offset
        // adds it (k - num) times.
        m_layout = (LinearLayout) getViewById(R.id.layout);
        m_layoutGridView1 = (LinearLayout) getViewById(R.id.layout_gridview1);
        m_layoutGridView3 = (LinearLayout) getViewById(R.id.layout_gridview3);
        m_layoutGridView4 = (LinearLayout) getViewById(R.id.layout_gridview4);
        m_layoutGridView5 = (LinearLayout) getViewById(R.id.layout_gridview5);
        m_layoutGridView6 = (LinearLayout) getViewById(R.id.layout_gridview6);
        m_layoutGridView7 = (LinearLayout) getViewById(R.id.layout_gridview7);
        m_layoutGridView8 = (LinearLayout) getViewById(R.id.layout_gridview8);
        m_layoutType1 = (LinearLayout) getViewById(R.id.layout_type1);
        m_layoutType3 = (LinearLayout) getViewById(R.id.layout_type3);
        m_layoutType4 = (LinearLayout) getViewById(R.id.layout_type4);
        m_layoutType5 = (LinearLayout) getViewById(R.id.layout_type5);
        m_layoutType6 = (LinearLayout) getViewById(R.id.layout_type6);
        m_layoutType7 = (LinearLayout) getViewById(R.id.layout_type7);
        m_layoutType8 = (LinearLayout) getViewById(R.id.layout_type8);
        m_layoutSuspend1 = (LinearLayout) getViewById(R.id.layout_suspend1);
        m_layoutSuspend3 = (LinearLayout) getViewById(R.id.layout_suspend3);
        m_layoutSuspend4 = (LinearLayout) getViewById(R.id.layout_suspend4);
        m_layoutSuspend5 = (LinearLayout) getViewById(R.id.layout_suspend5);
        m_layoutSuspend6 = (LinearLayout) getViewById(R.id.layout_suspend6);
        m_layoutSuspend7 = (LinearLayout) getViewById(R.id.layout_suspend7);
        m_layoutSuspend8 = (LinearLayout) getViewById(R.id.layout_suspend8);
        m_textSuspend1 = (TextView) getViewById(R.id.text_suspend1);
        m_textSuspend3 = (TextView) getViewById(R.id.text_suspend3);
        m_textSuspend4 = (TextView) getViewById(R.id.text_suspend4);
        m_textSuspend5 = (TextView) getViewById(R.id.text_suspend5);
        m_textSuspend6 = (TextView) getViewById(R.id.text_suspend6);
        m_textSuspend7 = (TextView) getViewById(R.id.text_suspend7);
        m_textSuspend8 = (TextView) getViewById(R.id.text_suspend8);
        m_imageSuspend1 = (ImageView) getViewById(R.id.line_suspend1);
        m_imageSuspend3 = (ImageView) getViewById(R.id.line_suspend3);
        m_imageSuspend4 = (ImageView) getViewById(R.id.line_suspend4);
        m_imageSuspend5 = (ImageView) getViewById(R.id.line_suspend5);
        m_imageSuspend6 = (ImageView) getViewById(R.id.line_suspend6);
        m_imageSuspend7 = (ImageView) getViewById(R.id.line_suspend7);
        m_imageSuspend8 = (ImageView) getViewById(R.id.line_suspend8);
        //第一个网格布局
        m_gridView1 = (MyGridView) this.getViewById(R.id.gridview1);
        //第二个网格布局
        m_gridView3 = (MyGridView) this.getViewById(R.id.gridview3);
        //第三个网格布局
        m_gridView4 = (MyGridView) this.getViewById(R.id.gridview4);
        //第四个网格布局
        m_gridView5 = (MyGridView) this.getViewById(R.id.gridview5);
        //第五个网格布局
        m_gridView6 = (MyGridView) this.getViewById(R.id.gridview6);
        //第六个网格布局
        m_gridView7 = (MyGridView) this.getViewById(R.id.gridview7);
        //第七个网格布局
        m_gridView8 = (MyGridView) this.getViewById(R.id.gridview8);

        //新闻动态
        m_ivLike1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the news list with category "新闻动态", the same screen and extra that
                // OnClick4 uses for that grid item, but without the analytics event.
                Intent intent1 = new Intent();
                intent1.setClass(m_context, NewsActivity.class);
                intent1.putExtra("category", "新闻动态");
                jumpActivity(intent1);
            }
        });
        //企业信息
        m_ivLike2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IsLogin() has already started the login screen when it returns false, so
                // returning here avoids launching a second screen.
                if (!IsLogin()) {
                    return;
                }
                Intent intent = new Intent(m_context, MainWebActivity.class);
                intent.putExtra("title", "详情");
                intent.putExtra("showShare", false);
                // A certification value of "0" opens the company info page. Any other value,
                // including the default "1" when nothing is stored, or no local user info, opens
                // the registration page. Both pages carry the stored user name as a query
                // parameter.
                if (m_application.GetLocalUserInfo() != null) {
                    if (SetMgr.GetString("user_certification", "1").equals("0")) {
                        intent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/companyInfo?username=" + SetMgr.GetString("user_name", ""));
                    } else {
                        intent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/toCompanyRegister?username=" + SetMgr.GetString("user_name", ""));
                    }
                } else {
                    intent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/toCompanyRegister?username=" + SetMgr.GetString("user_name", ""));
                }
                jumpActivity(intent);
            }
        });
        //意见反馈
        m_ivLike3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback opens in the shared web activity with sharing off. The flag extra lets
                // that activity tell this entry apart from other pages.
                Intent intent = new Intent(m_context, MainWebActivity.class);
                intent.putExtra("weburl", "https://support.qq.com/products/PRODUCT_ID");
                intent.putExtra("title", "意见反馈");
                intent.putExtra("flag", "意见反馈");
                intent.putExtra("showShare", false);
                jumpActivity(intent);
            }
        });

        /**************************** 第一个网格内容********************/
        for (int i = 0; i < m_image1.length; i++) {
            // Builds one GridItemTool per icon name. The adapter later resolves the icon string to
            // a mipmap resource.
            GridItemTool item = new GridItemTool(m_name1[i], m_image1[i]);
            m_list1.add(item);
        }
        //适配器
        m_adapter1 = new TypeAdapter(this, m_list1, R.layout.item_gridview_center);
        //设置网格的适配器
        m_gridView1.setAdapter(m_adapter1);
        //网格项的点击事件
        m_gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Navigation starts first, then the tap is logged and the same GridItemTool is
                // posted to any EventBus subscriber. The post happens even when OnClick1 only
                // shows a toast.
                OnClick1(position);
                Log.d("OkHttp", "onItemClick: " + m_list1.get(position).getName());
                //发送选中的网格项
                EventBus.getDefault().post(m_list1.get(position));
            }
        });

        /**************************** 第二个网格内容********************/
        for (int i = 0; i < m_image2.length; i++) {
            // Fills m_list2 for m_adapter2 in the same way as the other lists.
            GridItemTool item = new GridItemTool(m_name2[i], m_image2[i]);
            m_list2.add(item);
        }
        //适配器
        m_adapter2 = new TypeAdapter(this, m_list2, R.layout.item_gridview_center);

        /**************************** 第三个网格内容********************/
        for (int i = 0; i < m_image3.length; i++) {
            GridItemTool item = new GridItemTool(m_name3[i], m_image3[i]);
            m_list3.add(item);
        }
        //适配器
        m_adapter3 = new TypeAdapter(this, m_list3, R.layout.item_gridview_center);
        //设置网格的适配器
        m_gridView3.setAdapter(m_adapter3);
        // Same pattern as grid 1: route by position to OnClick3, then broadcast the tapped item.
        m_gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnClick3(position);
                EventBus.getDefault().post(m_list3.get(position));
            }
        });

        /**************************** 第四个网格内容********************/
        for (int i = 0; i < m_image4.length; i++) {
            GridItemTool item = new GridItemTool(m_name4[i], m_image4[i]);
            m_list4.add(item);
        }
        //适配器
        m_adapter4 = new TypeAdapter(this, m_list4, R.layout.item_gridview_center);
        //设置网格的适配器
        m_gridView4.setAdapter(m_adapter4);
        // Routes to OnClick4, then posts the tapped item on the EventBus.
        m_gridView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnClick4(position);
                EventBus.getDefault().post(m_list4.get(position));
            }
        });

        /**************************** 第五个网格内容********************/
        for (int i = 0; i < m_image5.length; i++) {
            GridItemTool item = new GridItemTool(m_name5[i], m_image5[i]);
            m_list5.add(item);
        }
        //适配器
        m_adapter5 = new TypeAdapter(this, m_list5, R.layout.item_gridview_center);
        //设置网格的适配器
        m_gridView5.setAdapter(m_adapter5);
        // Routes to OnClick5, then posts the tapped item on the EventBus.
        m_gridView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnClick5(position);
                EventBus.getDefault().post(m_list5.get(position));
            }
        });

        /**************************** 第六个网格内容********************/
        for (int i = 0; i < m_image6.length; i++) {
            GridItemTool item = new GridItemTool(m_name6[i], m_image6[i]);
            m_list6.add(item);
        }
        //适配器
        m_adapter6 = new TypeAdapter(this, m_list6, R.layout.item_gridview_center);
        //设置网格的适配器
        m_gridView6.setAdapter(m_adapter6);
        // Routes to OnClick6, then posts the tapped item on the EventBus.
        m_gridView6.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnClick6(position);
                EventBus.getDefault().post(m_list6.get(position));
            }
        });

        /**************************** 第七个网格内容********************/
        for (int i = 0; i < m_image7.length; i++) {
            GridItemTool item = new GridItemTool(m_name7[i], m_image7[i]);
            m_list7.add(item);
        }
        //适配器
        m_adapter7 = new TypeAdapter(this, m_list7, R.layout.item_gridview_center);
        //设置网格的适配器
        m_gridView7.setAdapter(m_adapter7);
        // Routes to OnClick7, then posts the tapped item on the EventBus.
        m_gridView7.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnClick7(position);
                EventBus.getDefault().post(m_list7.get(position));
            }
        });

        /**************************** 第八个网格内容********************/
        for (int i = 0; i < m_image8.length; i++) {
            GridItemTool item = new GridItemTool(m_name8[i], m_image8[i]);
            m_list8.add(item);
        }
        //适配器
        m_adapter8 = new TypeAdapter(this, m_list8, R.layout.item_gridview_center);
        m_gridView8.setAdapter(m_adapter8);
        // Routes to OnClick8, then posts the tapped item on the EventBus.
        m_gridView8.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnClick8(position);
                EventBus.getDefault().post(m_list8.get(position));
            }
        });

        //第一个tab按钮
        m_layoutType1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The first section starts right below the header and m_view. For example, with
                // heights 200 and 100 the page scrolls to y = 300, which is also the point where
                // onScrollChanged first shows the floating bar.
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight()+m_view.getHeight());
            }
        });
        m_layoutSuspend1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight()+m_view.getHeight());
            }
        });
        //第二个tab按钮
        m_layoutType3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Start of the m_layoutGridView3 section: header, view, and grid 1, plus 5 px. The
                // extra 5 px puts y just past the strict "greater than" threshold in
                // onScrollChanged, so this tab ends up highlighted.
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight()+m_view.getHeight()+m_layoutGridView1.getHeight()+5);
            }
        });
        m_layoutSuspend3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight()+m_view.getHeight()+m_layoutGridView1.getHeight()+5);
            }
        });
        //第三个tab按钮
        m_layoutType4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Adds one separator (1 - num) and m_layoutGridView3. Example with num 0 and
                // heights top 200, view 100, grid1 300, separator 20, grid3 150:
                // 200+100+300+20+150+5 = 775.
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight()+m_view.getHeight()+m_layoutGridView1.getHeight()+m_layout.getHeight()*(1-num)+m_layoutGridView3.getHeight()+5);
            }
        });
        m_layoutSuspend4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight()+m_view.getHeight()+m_layoutGridView1.getHeight()+m_layout.getHeight()*(1-num)+m_layoutGridView3.getHeight()+5);
            }
        });
        //第四个tab按钮
        m_layoutType5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each further tab adds one more separator multiple and the previous wrapper's
                // height; this one uses (2 - num) separators and adds m_layoutGridView4.
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight()+m_view.getHeight()+m_layoutGridView1.getHeight()+m_layout.getHeight()*(2-num)+m_layoutGridView3.getHeight()+m_layoutGridView4.getHeight()+5);
            }
        });
        m_layoutSuspend5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight()+m_view.getHeight()+m_layoutGridView1.getHeight()+m_layout.getHeight()*(2-num)+m_layoutGridView3.getHeight()+m_layoutGridView4.getHeight()+5);
            }
        });
        //第五个tab按钮
        m_layoutType6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Adds (3 - num) separators and m_layoutGridView5.
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight()+m_view.getHeight()+m_layoutGridView1.getHeight()+m_layout.getHeight()*(3-num)+m_layoutGridView3.getHeight()+m_layoutGridView4.getHeight()+m_layoutGridView5.getHeight()+5);
            }
        });
        m_layoutSuspend6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight()+m_view.getHeight()+m_layoutGridView1.getHeight()+m_layout.getHeight()*(3-num)+m_layoutGridView3.getHeight()+m_layoutGridView4.getHeight()+m_layoutGridView5.getHeight()+5);
            }
        });
        //第六个tab按钮
        m_layoutType7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Adds (4 - num) separators and m_layoutGridView6.
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight()+m_view.getHeight()+m_layoutGridView1.getHeight()+m_layout.getHeight()*(4-num)+m_layoutGridView3.getHeight()+m_layoutGridView4.getHeight()+m_layoutGridView5.getHeight()+m_layoutGridView6.getHeight()+5);
            }
        });
        m_layoutSuspend7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight()+m_view.getHeight()+m_layoutGridView1.getHeight()+m_layout.getHeight()*(4-num)+m_layoutGridView3.getHeight()+m_layoutGridView4.getHeight()+m_layoutGridView5.getHeight()+m_layoutGridView6.getHeight()+5);
            }
        });
        //第七个tab按钮
        m_layoutType8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Adds (5 - num) separators and m_layoutGridView7, reaching the last section.
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight()+m_view.getHeight()+m_layoutGridView1.getHeight()+m_layout.getHeight()*(5-num)+m_layoutGridView3.getHeight()+m_layoutGridView4.getHeight()+m_layoutGridView5.getHeight()+m_layoutGridView6.getHeight()+m_layoutGridView7.getHeight()+5);
            }
        });
        m_layoutSuspend8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight()+m_view.getHeight()+m_layoutGridView1.getHeight()+m_layout.getHeight()*(5-num)+m_layoutGridView3.getHeight()+m_layoutGridView4.getHeight()+m_layoutGridView5.getHeight()+m_layoutGridView6.getHeight()+m_layoutGridView7.getHeight()+5);
            }
        });
        //布局完成后给底部留白，使最后一个网格也能滚动到顶部
        m_layoutGridView8.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first call, so the padding is computed once from
                // the first full layout and later layout passes do not change it.
                m_layoutGridView8.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Bottom padding equal to the page height, minus the tab strip, the last grid and
                // one separator, plus 5 px, gives room to scroll the last section to the top.
                // Example: 1800 - 120 - 300 - 20 + 5 = 1365 px.
                m_layoutScroview.setPadding(0, 0, 0, m_lLRoot.getHeight() - m_scrowviewType.getHeight()
                        - m_layoutGridView8.getHeight() - m_layout.getHeight() + 5);
            }
        });
    }

    @Override
    protected void loadData() {
        // No data is fetched; the grids are built from the fixed arrays in initViews, so the base
        // class is told straight away that the page is ready.
        updateSuccessView();
    }

    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The floating bar appears once y passes the header plus m_view. With heights 200 and 100,
        // y = 301 shows it and y = 300 hides it.
        if (y > m_layoutTop.getHeight() + m_view.getHeight()) {
            m_layoutSuspend.setVisibility(View.VISIBLE);
        } else {
            m_layoutSuspend.setVisibility(View.GONE);
        }
        // 根据滚动位置切换选中的tab
        if (y > m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight()
                + m_layout.getHeight()*(5-num) + m_layoutGridView3.getHeight()
                + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight()
                + m_layoutGridView6.getHeight() +m_layoutGridView7.getHeight()) {
            // Thresholds are tested from the last section upward, so the first match is the
            // deepest section the page has passed. Each sum leaves out the 5 px used by the click
            // offsets, so a tab click lands just past its own threshold.
            setCurrentTab(m_layoutSuspend8);
            OnClickType8();
        } else if (y > m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight()
                + m_layout.getHeight()*(4-num) + m_layoutGridView3.getHeight()
                + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight()
                + m_layoutGridView6.getHeight()) {
            setCurrentTab(m_layoutSuspend7);
            OnClickType7();
        } else if (y > m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight()
                + m_layout.getHeight()*(3-num) + m_layoutGridView3.getHeight()
                + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight()) {
            setCurrentTab(m_layoutSuspend6);
            OnClickType6();
        } else if (y > m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight()
                + m_layout.getHeight()*(2-num) + m_layoutGridView3.getHeight()
                + m_layoutGridView4.getHeight()) {
            setCurrentTab(m_layoutSuspend5);
            OnClickType5();
        } else if (y > m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight()
                + m_layout.getHeight()*(1-num) + m_layoutGridView3.getHeight()) {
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


    // 以下行改变浮动栏tab样式
    private void OnClickType1() {
        // Selects the first floating tab: red text and a visible underline on it, grey text and a
        // hidden underline on the other six.
        m_textSuspend1.setTextColor(this.getResources().getColor(R.color.red));
        m_imageSuspend1.setVisibility(View.VISIBLE);
        m_textSuspend3.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);
        m_textSuspend4.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);
        m_textSuspend5.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);
        m_textSuspend6.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);
        m_textSuspend7.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);
        m_textSuspend8.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend8.setVisibility(View.INVISIBLE);
    }

    /**
     * Greys every floating tab and hides every underline, leaving no tab selected.
     */
    private void OnClickType2() {
        m_textSuspend1.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);
        m_textSuspend3.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);
        m_textSuspend4.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);
        m_textSuspend5.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);
        m_textSuspend6.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);
        m_textSuspend7.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);
        m_textSuspend8.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend8.setVisibility(View.INVISIBLE);
    }

    /**
     * Same pattern as OnClickType1, with the second floating tab (m_textSuspend3) selected.
     */
    private void OnClickType3() {
        m_textSuspend1.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);
        m_textSuspend3.setTextColor(this.getResources().getColor(R.color.red));
        m_imageSuspend3.setVisibility(View.VISIBLE);
        m_textSuspend4.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);
        m_textSuspend5.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);
        m_textSuspend6.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);
        m_textSuspend7.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);
        m_textSuspend8.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend8.setVisibility(View.INVISIBLE);
    }

    /**
     * Selects m_textSuspend4 and greys the rest.
     */
    private void OnClickType4() {
        m_textSuspend1.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);
        m_textSuspend3.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);
        m_textSuspend4.setTextColor(this.getResources().getColor(R.color.red));
        m_imageSuspend4.setVisibility(View.VISIBLE);
        m_textSuspend5.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);
        m_textSuspend6.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);
        m_textSuspend7.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);
        m_textSuspend8.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend8.setVisibility(View.INVISIBLE);
    }

    /**
     * Selects m_textSuspend5 and greys the rest.
     */
    private void OnClickType5() {
        m_textSuspend1.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);
        m_textSuspend3.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);
        m_textSuspend4.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);
        m_textSuspend5.setTextColor(this.getResources().getColor(R.color.red));
        m_imageSuspend5.setVisibility(View.VISIBLE);
        m_textSuspend6.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);
        m_textSuspend7.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);
        m_textSuspend8.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend8.setVisibility(View.INVISIBLE);
    }

    /**
     * Selects m_textSuspend6 and greys the rest.
     */
    private void OnClickType6() {
        m_textSuspend1.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);
        m_textSuspend3.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);
        m_textSuspend4.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);
        m_textSuspend5.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);
        m_textSuspend6.setTextColor(this.getResources().getColor(R.color.red));
        m_imageSuspend6.setVisibility(View.VISIBLE);
        m_textSuspend7.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);
        m_textSuspend8.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend8.setVisibility(View.INVISIBLE);
    }

    /**
     * Selects m_textSuspend7 and greys the rest.
     */
    private void OnClickType7() {
        m_textSuspend1.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);
        m_textSuspend3.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);
        m_textSuspend4.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);
        m_textSuspend5.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);
        m_textSuspend6.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);
        m_textSuspend7.setTextColor(this.getResources().getColor(R.color.red));
        m_imageSuspend7.setVisibility(View.VISIBLE);
        m_textSuspend8.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend8.setVisibility(View.INVISIBLE);
    }

    /**
     * Selects m_textSuspend8, the last section's tab, and greys the rest.
     */
    private void OnClickType8() {
        m_textSuspend1.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);
        m_textSuspend3.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);
        m_textSuspend4.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);
        m_textSuspend5.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);
        m_textSuspend6.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);
        m_textSuspend7.setTextColor(this.getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);
        m_textSuspend8.setTextColor(this.getResources().getColor(R.color.red));
        m_imageSuspend8.setVisibility(View.VISIBLE);
    }

    // 定义tab适配器
    public class TypeAdapter extends BaseAdapter {

        /**
         * Held by reference, so items added to the list after construction show up at the next
         * redraw.
         */
        private List<GridItemTool> list;
        // 上下文
        private Context context;
        private LayoutInflater layoutInflater;
        private int resId;

        /**
         * resId is the row layout to inflate. It must contain img_mine and text_mine, or getView
         * fails when it fills the holder.
         */
        public TypeAdapter(Context context, List<GridItemTool> list,
                           int resId) {
            this.list = list;
            this.context = context;
            layoutInflater = (LayoutInflater) context
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            this.resId = resId;
        }

        @Override
        public int getCount() {
            // The grid shows exactly as many cells as the list holds.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id. Click listeners here index their list by
            // position, not by id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Inflated without a parent, so the row's root layout params are not applied from
                // the grid.
                convertView = layoutInflater.inflate(resId, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView
                        .findViewById(R.id.img_mine);
                viewHolder.name = (TextView) convertView
                        .findViewById(R.id.text_mine);
                convertView.setTag(viewHolder);
            } else {
                // A recycled cell carries its holder in the tag, which avoids repeated
                // findViewById calls; every field is reset below so no old content remains.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name.setText(list.get(position).getName());
            // Turns the stored icon name into a mipmap id at runtime. Android returns 0 when no
            // resource has that name, so a mistyped name in an m_image array fails silently
            // instead of at compile time.
            int id = getResources().getIdentifier(list.get(position).getImage(),
                    "mipmap", getPackageName());
            viewHolder.imageView.setImageResource(id);

            return convertView;
        }

        /**
         * Caches the two child views of one cell and is stored in the cell's tag.
         */
        public class ViewHolder {
            private TextView name;
            private ImageView imageView;
        }
    }

    //未登录时跳转登录页
    private boolean IsLogin() {
        // Besides answering, this opens the login screen with mark "login" when the user is logged
        // out. Callers should only use it where that redirect is wanted.
        if (!m_application.IsLogin()) {
            Intent intent = new Intent(m_context, LoginActvity.class);
            intent.putExtra("mark", "login");
            jumpActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * 【惠企政策】界面点击函数
     *
     * @param position 按钮的索引，具体参考m_list1数组
     */
    private void OnClick1(int position) {
        //统计埋点
        StatService.trackCustomKVEvent(getApplication(), "policy", null);
        // Dispatch goes by the trimmed display name, so renaming an entry in m_name1 without
        // matching it here leaves the tap doing nothing. The analytics event above fires for every
        // tap, even ones that end in a toast.
        String temp = m_list1.get(position).getName().toString().trim();
        if (!(temp == null)) {
            Intent intent = new Intent();
            if (temp.equals("惠企政策")) {
                intent.setClass(m_context, PolicyHomeActivity.class);
                // tabPage, isHideTopView and isMain are read by the target screen. Each entry
                // passes a different tabPage value (1 to 4).
                intent.putExtra("tabPage",2);
                intent.putExtra("isHideTopView",true);
                intent.putExtra("isMain",0);//不是主界面
                jumpActivity(intent);
            } else if (temp.equals("政策解读")) {
                intent.setClass(m_context, MainPolicyActivity.class);
                intent.putExtra("isHideTopView",true);
                intent.putExtra("tabPage",1);
                jumpActivity(intent);
            } else if (temp.equals("每日一听")) {
                intent.setClass(m_context, DayListenActivity.class);
                jumpActivity(intent);
            } else if (temp.equals("项目日历")) {
                intent.setClass(m_context, MainProjectCalActivity.class);
                intent.putExtra("isHideTopView",true);
                intent.putExtra("tabPage",3);
                jumpActivity(intent);
            } else if (temp.equals("政策订阅")) {
                // Checks login directly and only shows a toast, unlike IsLogin(), which would also
                // open the login screen.
                if(m_application.IsLogin()) {
                    intent.setClass(m_context, MySubscribeNewActivity.class);
                    intent.putExtra("isHideTopView",true);
                    intent.putExtra("tabPage",4);
                    jumpActivity(intent);
                }else {
                    toast("您还未登录，无法查看此功能！");
                }

            }

        }
    }

    /**
     * 【信贷产品、融资需求】界面的功能跳转
     *
     * @param position 按钮的索引，具体参考m_list2数组
     */
    private void OnClick2(int position) {
        // Both names open the same web page with the same extras; only the branch taken differs.
        String temp = m_list2.get(position).getName().toString().trim();
        Intent intent = new Intent();
        if (!(temp == null)) {
            if (temp.equals("信贷产品")) {
                //统计埋点
                StatService.trackCustomKVEvent(getApplication(), "bank", null);
                intent.setClass(m_context, MainWebActivity.class);
                intent.putExtra("weburl", Cmd.HttpWebUrl + "visual/index.html");
                intent.putExtra("title", "详情");
                intent.putExtra("flag", "银企通");
                intent.putExtra("showShare", false);
                jumpActivity(intent);
            } else if (temp.equals("融资需求")) {
                //统计埋点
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
     * 【项目入库】界面的功能跳转
     *
     * @param position 按钮的索引，具体参考m_list3数组
     */
    private void OnClick3(int position) {
        //统计埋点
        StatService.trackCustomKVEvent(getApplication(), "project", null);
        // Only the single "项目入库" item is handled. It needs both login and a stored certification
        // value of "0"; each failed check shows its own toast.
        String temp = m_list3.get(position).getName().toString().trim();
        if (!(temp == null)) {
            Intent intent = new Intent();
            //跳转企业项目入库
            if (temp.equals("项目入库")) {
                //判断登录
                if (m_application.IsLogin()) {
                    //用户的认证信息判断
                    if (SetMgr.GetString("user_certification", "1").equals("0")) {//如果已认证
                        // The project list page receives the stored user name as a query
                        // parameter, and the flag extra identifies the page to the web activity.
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
     * 【新闻动态、服务指南】界面的功能跳转
     *
     * @param position 按钮的索引，具体参考m_list4数组
     */
    private void OnClick4(int position) {
        //统计埋点
        StatService.trackCustomKVEvent(getApplication(), "news", null);
        // Three of the names open the same news screen and differ only in the category extra;
        // "企业风采" opens a separate screen with no extras.
        String temp = m_list4.get(position).getName().toString().trim();
        if (!(temp == null)) {
            Intent intent = new Intent();
            if (temp.equals("新闻动态")) {//新闻动态
                intent.setClass(m_context, NewsActivity.class);
                intent.putExtra("category","新闻动态");
                jumpActivity(intent);
            } else if (temp.equals("服务指南")) {//服务指南
                intent.setClass(m_context, NewsActivity.class);
                intent.putExtra("category","服务指南");
                jumpActivity(intent);
            } else if (temp.equals("招商资讯")) {//招商资讯
                intent.setClass(m_context, NewsActivity.class);
                intent.putExtra("category","招商资讯");
                jumpActivity(intent);
            } else if (temp.equals("企业风采")) {
                intent.setClass(m_context, MienActivity.class);
                jumpActivity(intent);
            }
        }
    }

    /**
     * 【技术需求】界面的功能跳转
     *
     * @param position 按钮的索引，具体参考m_list5数组
     */
    private void OnClick5(int position) {
        //统计埋点
        StatService.trackCustomKVEvent(getApplication(), "technology", null);
        // Both entries open the same screen; the "which" extra, 0 for demand or 1 for supply,
        // picks its initial content.
        String temp = m_list5.get(position).getName().toString().trim();
        if (!(temp == null)) {
            Intent intent = new Intent();
            if (temp.equals("技术需求")) {
                intent.setClass(m_context, TechnologyNewActivity.class);
                intent.putExtra("which",0);
                jumpActivity(intent);
            } else if (temp.equals("技术供应")) {
                intent.setClass(m_context, TechnologyNewActivity.class);
                intent.putExtra("which",1);
                jumpActivity(intent);
            }
        }
    }

    /**
     * 【服务机构、热门服务】界面的功能跳转
     *
     * @param position 按钮的索引，具体参考m_list6数组
     */
    private void OnClick6(int position) {
        //统计埋点
        StatService.trackCustomKVEvent(getApplication(), "service", null);
        // Each name opens its own list screen with no extras.
        String temp = m_list6.get(position).getName().toString().trim();
        if (!(temp == null)) {
            Intent intent = new Intent();
            if (temp.equals("服务机构")) {
                intent.setClass(m_context, ServerSearchOrgListActivity.class);
                jumpActivity(intent);
            }else if(temp.equals("热门服务")) {
                intent.setClass(m_context, ServerSearchServerListActivity.class);
                jumpActivity(intent);
            }
        }
    }

    //信用相关界面的跳转
    private void OnClick7(int position) {
        //统计埋点
        StatService.trackCustomKVEvent(getApplication(), "promise", null);
        // The analytics event fires before the name is checked, once per tap on any credit item.
        String temp = m_list7.get(position).getName().toString().trim();
        if (!(temp == null)) {
            Intent intent = new Intent();
            String url = "";
            //这些功能的跳转
            if (temp.equals("双公示")) {
                url =
                        "http://credit.jining.gov.cn/wx/toQuerySgsPage?type=1&fromPage=main";
            } else if (temp.equals("红黑名单")) {
                url =
                        "http://credit.jining.gov.cn/wx/toQueryhhbByPage";
            } else if (temp.equals("信用查询")) {
                url =
                        "http://credit.jining.gov.cn/wx/xycx";
            } else if (temp.equals("信用宣传")) {
                url =
                        "http://credit.jining.gov.cn/wx/toArticleList?searchText=xyxc";
            } else if (temp.equals("信用动态")) {
                url =
                        "http://credit.jining.gov.cn/wx/toArticleList?searchText=xydt";
            } else if (temp.equals("政策法规")) {
                url =
                        "http://credit.jining.gov.cn/wx/toArticleList?searchText=zcfg";
            }
            // All credit entries open the same web page class. The tapped name becomes the page
            // title, and only the URL differs. A name with no branch above still reaches this
            // point, with url left as the empty string.
            intent.setClass(m_context, EnterpriseCreditWebActivity.class);
            intent.putExtra("showShare", false);
            intent.putExtra("weburl", url);
            intent.putExtra("title", temp);
            jumpActivity(intent);
        }
    }

    //企业经营、项目进度问题界面的跳转
    private void OnClick8(int position) {
        //统计埋点
        StatService.trackCustomKVEvent(getApplication(), "problem", null);
        // Both items need login and a certification value of "0". They share the web address and
        // differ only in the flag extra that tells the web page which question type to show.
        String temp = m_list8.get(position).getName().toString().trim();
        if (!(temp == null)) {
            Intent intent = new Intent();
            if (temp.equals("企业经营")) {
                //判断登录
                if (m_application.IsLogin()) {
                    //用户的认证信息判断
                    if (SetMgr.GetString("user_certification", "1").equals("0")) {//如果已认证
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

            } else if (temp.equals("项目进度")) {


                if (m_application.IsLogin()) {
                    //用户的认证信息判断
                    if (SetMgr.GetString("user_certification", "1").equals("0")) {//如果已认证
                        //跳转
                        intent.setClass(m_context, MainWebActivity.class);
                        // Same address as the "企业经营" branch; only the flag value changes.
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

    //把选中的标签滚动到屏幕中间
    public void setCurrentTab(LinearLayout image) {
        //屏幕宽度减去tab宽度后的一半
        int left = (getResources().getDisplayMetrics().widthPixels - image.getWidth()) / 2;
        // Centers the tab: the margin is half of the screen width minus the tab width. Example:
        // screen 1080, tab 200 gives a margin of 440, and a tab whose left edge is at 900 scrolls
        // both strips to x = 460.
        int scrollX = image.getLeft() - left;
        //针对浮动TAB
        m_scrowviewSuspend.smoothScrollTo(scrollX, 0);
        //针对顶部TAB
        m_scrowviewType.smoothScrollTo(scrollX, 0);
    }
}
