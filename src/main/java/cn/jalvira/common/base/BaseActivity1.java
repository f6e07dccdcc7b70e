/*
 * Base activity that puts every subclass screen inside a shared frame. The frame has a title bar
 * with a back view, two text buttons and two image buttons, a main area holding the layout from
 * getMainLayout, and loading and loading-error prompts. onCreate first checks whether the launch
 * intent is a push link; if it is, it hands off to WelcomeActivity and finishes. Otherwise it
 * builds the frame and then calls init, initVariables, initViews and loadData in that order, so
 * each hook can rely on the base views existing. Title clicks go through one listener to
 * overridable action hooks. Retrofit calls registered with addRequrst are cancelled in onDestroy,
 * which also unregisters from the default EventBus.
 */
package cn.jalvira.common.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.WelcomeActivity;
import cn.jalvira.adapter.BasePopUpWindowAdapter;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Activity基类
 */

public abstract class BaseActivity1 extends FragmentActivity {
    public LayoutInflater m_inflater;                                // 界面加载器
    public LinearLayout m_layoutMain;                                // 主内容布局
    public LinearLayout m_layoutTitle;                               // 标题布局
    public LinearLayout m_layoutActivity;                            // 活动布局
    private LinearLayout m_layoutIdTop;                              // 顶部布局
    public TextView m_textBack;                                    // 返回按钮文本
    public TextView m_textTitle;                                   // 标题文本
    public TextView m_textSubtitle;                                // 副标题文本
    public TextView m_textRight1;                                  // 右1按钮文本
    public TextView m_textRight2;                                  // 右2按钮文本
    /**
     * Inflated from getMainLayout in initBaseView; it stays null if that inflation throws.
     */
    public View m_viewMain;                                        // 主体内容界面
    public View m_viewPromptLoading;                               // 加载中提示信息
    public View m_viewPromptLoadingError;                          // 加载失败提示信息
    public View m_viewTitle;                              // 标题界面
    public ImageView m_right1Image;                                       // 右1按钮图片
    public ImageView m_right2Image;                                       // 右2按钮图片
    private TextView m_textEmptyTip;                                 // 加载为空提示文本
    /**
     * Created lazily by getM_listRequest, so it is null until the first addRequrst; onDestroy
     * checks for null before cancelling.
     */
    private List<Call> m_listRequest; //请求列表
    /**
     * 按钮点击事件
     */
    private android.view.View.OnClickListener myOnClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every title control and the empty tip share this listener, which dispatches by view
            // id. A view with any other id is ignored. The back view ends in onBtnCancel; the
            // other cases call hooks that do nothing unless a subclass overrides them.
            switch (v.getId()) {
                case R.id.m_back: // 返回按钮
                    back(v);
                    break;
                case R.id.m_right1: // 右1按钮
                    action_Right1(v);
                    break;
                case R.id.m_right2: // 右2按钮
                    action_Right2(v);
                    break;
                case R.id.m_right1_image: //右1图片
                    action_Right1Image(v);
                    break;
                case R.id.m_right2_image: //右2图片
                    action_Right2Image(v);
                    break;
                case R.id.m_empty_tip: // 加载为空提示
                    action_LoadAgain();
                    break;
            }
        }
    };

    /**
     * Allocates the list on first use, so screens that never register a request never create it.
     */
    private List<Call> getM_listRequest() {
        if (m_listRequest == null) {
            m_listRequest = new ArrayList<>();
        }
        return m_listRequest;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * 界面销毁<br>
     * 1.尝试关闭打开的网络请求
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made at the end of onCreate.
        EventBus.getDefault().unregister(this);
        if (m_listRequest != null && m_listRequest.size() > 0) {
            // Calls every registered call's cancel, whether it is finished or still running;
            // Retrofit aborts running calls and routes their callbacks to the failure path.
            for (Call call : m_listRequest) {
                call.cancel();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        StatService.onResume(this);

        // FLAG_DEBUGGABLE is clear in release builds, so the statistics call inside the check runs
        // only for release builds, or when reading the flags throws.
        ApplicationInfo info = this.getApplicationInfo();
        try {
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                StatService.onResume(this);
            }
        } catch (Exception e) {
            StatService.onResume(this);
        }


        MyApplication myApplication = (MyApplication) getApplication();

        // Only a logged-in user triggers this: each time a screen derived from this class resumes,
        // an ANDROID_HEARTBEAT command packet with the local user id goes through MyApplication.
        if (myApplication.IsLogin()) {
            CmdPacket packet = new CmdPacket("XNS_IM", "ANDROID_HEARTBEAT", myApplication.GetLocalUserID(), 0L);
            ((MyApplication) getApplication()).SendCmdPacket(packet);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The statistics onPause here pairs with the statistics onResume calls made in onResume.
        StatService.onPause(this);

        //注意：StatService.onPause(this)需要在onPause()方法中调用。

        ApplicationInfo info = this.getApplicationInfo();
        // The same release-build check as in onResume.
        try {
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                StatService.onPause(this);
            }
        } catch (Exception e) {
            StatService.onPause(this);
        }
    }

    /**
     * 界面创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //改变状态栏字色为黑色，android6.0以上生效
        setStatusBarTextColor(true);

        // A launch intent whose data URI has isFromPush=true comes from a push or a notification.
        // It is forwarded to WelcomeActivity with the targetId and title query values. finish and
        // return then skip setContentView, the frame setup, every abstract hook and the EventBus
        // registration.
        Intent intent = getIntent();
        if (intent.getData() != null) {
            String isFromPush = intent.getData().getQueryParameter("isFromPush");
            //push 和通知
            if (isFromPush != null && isFromPush.equals("true")) {
                Intent intent2 = new Intent(this, WelcomeActivity.class);
                intent2.putExtra("ispush", true);
                intent2.putExtra("targetId", intent.getData().getQueryParameter("targetId"));
                intent2.putExtra("title", intent.getData().getQueryParameter("title"));
                // The last path segment is upper-cased in the US locale and parsed as a
                // Conversation.ConversationType; for example, a path ending in /group sets
                // isgroup. A segment that names no type makes valueOf throw
                // IllegalArgumentException.
                if (Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US)).equals(Conversation.ConversationType.GROUP)) {
                    intent2.putExtra("isgroup", true);
                }
                jumpActivity(intent2);
                // The overridden finish plays the slide-back animation after the forward jump.
                finish();
                return;
            }
        }

        // 如果EditText跳转到下一个Activity,其实每个EditText都获取焦点
        // 输入法想弹起来获取焦点是在onResume中的，这个可以阻止输入法自动弹起来
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        // 设置界面布局
        setContentView(R.layout.base_activity1);
        // 初始化基本布局相关控件
        initBaseView();
        // 在加载数据前做全部控件处理
        init();
        // 初始化变量
        initVariables();
        // 初始化事件监听
        initViews(savedInstanceState);
        // 加载数据
        loadData();

        // Registration comes after loadData, so non-sticky events posted while the hooks run are
        // not delivered here. The catch-all onEventAsync subscriber ensures register finds at
        // least one @Subscribe method.
        EventBus.getDefault().register(this);


        ApplicationInfo info = this.getApplicationInfo();
        try {
            // Statistics setup runs only when FLAG_DEBUGGABLE is clear. The catch block repeats
            // the same configuration if the flag check throws.
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                //百度统计
                StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
                //session的有效期，默认30秒。
                StatService.setSessionTimeOut(30);
                StatService.setOn(this, 1);
                // 可选的日志发送策略。
                StatService.setLogSenderDelayed(10);

                // 当设置的发送策略为 SendStrategyEnum.APP_START 时，根据 rtd
                // 参数来决定在启动时是否要启动
                // 广告监测助手日志发送,建议设置为false。
                StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1,
                        false);
            }
        } catch (Exception e) {
            //百度统计
            StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
            //session的有效期，默认30秒。
            StatService.setSessionTimeOut(30);
            StatService.setOn(this, 1);
            // 可选的日志发送策略。
            StatService.setLogSenderDelayed(10);
            // 当设置的发送策略为 SendStrategyEnum.APP_START 时，根据 rtd
            // 参数来决定在启动时是否要启动
            // 广告监测助手日志发送,建议设置为false。
            StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1,
                    false);
        }

    }


    /**
     * Layout id inflated into the main area by initBaseView. It is called during onCreate before
     * initVariables, so it must not depend on state set there.
     */
    public abstract int getMainLayout();

    /**
     * 初始化变量<br>
     */
    protected abstract void initVariables();

    /**
     * 初始化事件监听<br>
     * (可在此设置控件事件监听等)
     */
    protected abstract void initViews(Bundle savedInstanceState);

    /**
     * 加载数据<br>
     */
    protected abstract void loadData();


    /**
     * 提示窗口，底部Item
     *
     */


    public void ShowPopupWindow(View referenceView, List<BasePopUpWindowModel> basePopUpWindowModelList, final AdapterView.OnItemClickListener onItemClickListener) {
        // Shows the item list in a dimmed popup below referenceView. The arrow image is moved
        // toward the reference view's center. A tap outside the list dismisses the popup, and an
        // item tap dismisses it before forwarding to onItemClickListener.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.base_popupwindow_more, null);
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        ImageView imageView = (ImageView) layout.findViewById(R.id.image_arrow);

        final ListView listView = (ListView) layout.findViewById(R.id.list_popup);

        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // Distance from the window's right edge to referenceView's horizontal center, taking
        // getRight as window-relative (true when its parent starts at the left edge). Example: a
        // 1080 px window with right 1040 and width 80 gives 1080 - 1040 + 40 = 80.
        int rightMargin = CMTool.getWindowsWidth(this) - referenceView.getRight() + referenceView.getWidth() / 2;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.rightMargin = rightMargin;
        imageView.setLayoutParams(layoutParams);

        BasePopUpWindowAdapter adapter = new BasePopUpWindowAdapter(this, basePopUpWindowModelList, R.layout.list_item_popupwindow);
        listView.setAdapter(adapter);

        // The half-width size given here is replaced by MATCH_PARENT for width and height just
        // below, so the popup covers the window with a translucent black fill. Being focusable
        // with a background lets back or an outside touch dismiss it.
        final PopupWindow m_popupWindow = new PopupWindow(layout, CMTool.getWindowsWidth(this) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_popupWindow.setFocusable(true);
        m_popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        m_popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        m_popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        //弹窗的X轴偏移
        int offsetX = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2 - m_popupWindow.getWidth() / 2;
        //当前的屏幕Y轴
        int currentY = 0;

        m_layoutTitle.getHeight();
        int navY = m_popupWindow.getHeight() / 2;
        // From API 24 the popup is placed at an absolute screen position, just below
        // referenceView. Earlier versions use showAsDropDown anchored to the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            referenceView.getLocationOnScreen(location);
            currentY = location[1];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) { //Android 7.1
                // On 7.1 and later the height shrinks to the space below the reference view.
                // Example: a 1920 px display with the view at y 200 and 120 tall gives 1920 - 200
                // - 120 = 1600.
                m_popupWindow.setHeight(((WindowManager) m_popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() - currentY - referenceView.getHeight());
            }
            // offsetX was computed after setWidth(MATCH_PARENT), so getWidth returned -1, and -1 /
            // 2 is 0 in integer division. That makes offsetX half the display width, for example
            // 540 on a 1080 px display.
            m_popupWindow.showAtLocation(referenceView, Gravity.NO_GRAVITY, offsetX, currentY + referenceView.getHeight());
        } else {
            m_popupWindow.showAsDropDown(referenceView, offsetX, 0);
        }


        // The root layout fills the popup, so any tap the list does not consume closes it.
        layout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                m_popupWindow.dismiss();
            }

        });

        // Dismissing first means the popup is already gone when the caller's listener runs.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_popupWindow.dismiss();
                onItemClickListener.onItemClick(parent, view, position, id);
            }
        });
    }


    /**
     * Builds, sizes, places and dismisses the popup by the same steps as ShowPopupWindow above.
     */
    public void ShowPopupWindows(View referenceView, List<BasePopUpWindowModel> basePopUpWindowModelList, final AdapterView.OnItemClickListener onItemClickListener) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.base_popupwindow_more, null);
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        ImageView imageView = (ImageView) layout.findViewById(R.id.image_arrow);

        final ListView listView = (ListView) layout.findViewById(R.id.list_popup);

        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int rightMargin = CMTool.getWindowsWidth(this) - referenceView.getRight() + referenceView.getWidth() / 2;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.rightMargin = rightMargin;
        imageView.setLayoutParams(layoutParams);

        BasePopUpWindowAdapter adapter = new BasePopUpWindowAdapter(this, basePopUpWindowModelList, R.layout.list_item_popupwindow);
        listView.setAdapter(adapter);

        final PopupWindow m_popupWindow = new PopupWindow(layout, CMTool.getWindowsWidth(this) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_popupWindow.setFocusable(true);
        m_popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        m_popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        m_popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        //弹窗的X轴偏移
        int offsetX = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2 - m_popupWindow.getWidth() / 2;
        //当前的屏幕Y轴
        int currentY = 0;

        referenceView.getBottom();
        int navY = m_popupWindow.getHeight() / 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            referenceView.getLocationOnScreen(location);
            currentY = location[1];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                // As in ShowPopupWindow, on 7.1 and later the height becomes the display height
                // minus the reference view's screen y and height.
                m_popupWindow.setHeight(((WindowManager) m_popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() - currentY - referenceView.getHeight());
            }

            // Places the popup below referenceView on API 24 and later; older versions use the
            // drop-down call.
            m_popupWindow.showAtLocation(referenceView, Gravity.NO_GRAVITY, offsetX, currentY + referenceView.getHeight());
        } else {
            m_popupWindow.showAsDropDown(referenceView, offsetX, 0);
        }


        layout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                m_popupWindow.dismiss();
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_popupWindow.dismiss();
                onItemClickListener.onItemClick(parent, view, position, id);
            }
        });
    }

    /**
     * 设置界面背景色<br>
     *
     * @param color
     */
    public void setBackgroundColor(int color) {
        // m_layoutActivity is the frame's root and is set only once initBaseView has run in
        // onCreate.
        m_layoutActivity.setBackgroundColor(color);
    }

    /**
     * 初始化基本布局相关控件<br>
     */
    private void initBaseView() {
        // Looks views up in base_activity1, so it must run after setContentView. The title layout
        // base_header_title1 goes into view_title and the subclass layout into view_main.
        m_inflater = getLayoutInflater();
        m_layoutActivity = (LinearLayout) findViewById(R.id.activity_base);
        m_layoutTitle = (LinearLayout) findViewById(R.id.view_title);
        m_layoutMain = (LinearLayout) findViewById(R.id.view_main);
        // 加载中提示信息
        m_viewPromptLoading = findViewById(R.id.prompt_loading);
        // 加载失败提示信息
        m_viewPromptLoadingError = findViewById(R.id.prompt_loading_error);

        m_viewTitle = m_inflater.inflate(R.layout.base_header_title1, null);
        try {
            // If the subclass layout fails to inflate, the app's launch intent is started with
            // FLAG_ACTIVITY_CLEAR_TOP, and this activity carries on with m_viewMain null.
            m_viewMain = m_inflater.inflate(getMainLayout(), null);
        } catch (Exception e) {
            //主体布局加载失败时，清除之前的activity并重新启动应用
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(
                            getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }


        m_layoutTitle.addView(m_viewTitle);
        try {
            // With m_viewMain null, addView throws and the empty catch swallows it, which leaves
            // the main area empty.
            m_layoutMain.addView(m_viewMain, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
        }
        m_layoutIdTop = (LinearLayout) findViewById(R.id.id_top);
        // 返回按钮文本
        m_textBack = (TextView) findViewById(R.id.m_back);
        // 标题文本
        m_textTitle = (TextView) findViewById(R.id.m_title);
        // 副标题文本
        m_textSubtitle = (TextView) findViewById(R.id.m_subtitle);
        // 按钮1文本
        m_textRight1 = (TextView) findViewById(R.id.m_right1);
        // 按钮2文本
        m_textRight2 = (TextView) findViewById(R.id.m_right2);
        // 按钮1图片
        m_right1Image = (ImageView) findViewById(R.id.m_right1_image);
        // 按钮2图片
        m_right2Image = (ImageView) findViewById(R.id.m_right2_image);

        // 设置点击事件监听
        m_textBack.setOnClickListener(myOnClickListener); // 返回按钮
        // All title controls share myOnClickListener. A new title control needs both a listener
        // here and a matching id case in that listener.
        m_textRight1.setOnClickListener(myOnClickListener); // 右1按钮
        m_textRight2.setOnClickListener(myOnClickListener); // 右2按钮
        m_right1Image.setOnClickListener(myOnClickListener); // 右1图片
        m_right2Image.setOnClickListener(myOnClickListener); // 右2图片
        // 加载为空提示
        m_textEmptyTip = (TextView) findViewById(R.id.m_empty_tip);
        // Tapping the empty tip calls action_LoadAgain, which does nothing unless overridden.
        m_textEmptyTip.setOnClickListener(myOnClickListener);
    }

    /**
     * 加载数据前加载全部基本控件处理<br>
     */
    public void init() {
        // Starting state before loadData: content hidden but still taking its space, loading
        // prompt shown. Subclasses end it with updateSuccessView or updateErrorView.
        m_layoutMain.setVisibility(View.INVISIBLE);
        m_viewPromptLoading.setVisibility(View.VISIBLE);
        m_viewPromptLoadingError.setVisibility(View.INVISIBLE);
    }

    /**
     * 功能描述：根据Id查询对应的View对象<br>
     * <br>
     *
     * @param id View控件的id
     * @return T
     */
    public <T extends View> T getViewById(int id) {
        // Searches the whole window content, including the title and main layouts added by
        // initBaseView.
        return findViewById(id);
    }

    /**
     * 功能描述：根据Id查询对应的View对象<br>
     * <br>
     *
     * @param id View控件的id
     * @return T
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(View view, int id) {
        // Searches only below view. The unchecked cast fails with ClassCastException at the call
        // site if the found view is not the expected type.
        return (T) view.findViewById(id);
    }

    /**
     * 更新主体布局为加载失败<br>
     */
    public void updateErrorView() {
        // INVISIBLE rather than GONE keeps the main area's space while the error prompt is shown.
        m_layoutMain.setVisibility(View.INVISIBLE);
        m_viewPromptLoading.setVisibility(View.INVISIBLE);
        m_viewPromptLoadingError.setVisibility(View.VISIBLE);
    }

    /**
     * 更新主体布局为加载成功<br>
     */
    public void updateSuccessView() {
        m_layoutMain.setVisibility(View.VISIBLE);
        m_viewPromptLoading.setVisibility(View.INVISIBLE);
        m_viewPromptLoadingError.setVisibility(View.INVISIBLE);
    }

    /**
     * 标题隐藏<br>
     */
    public void setHiddenTitleView() {
        // GONE also removes the title bar's space, so the main area moves up.
        m_layoutTitle.setVisibility(View.GONE);
    }

    /**
     * 设置空提示信息
     *
     * @param tip
     */
    public void setEmpty_tip(String tip) {
        // Sets the text of m_empty_tip; tapping it triggers action_LoadAgain.
        m_textEmptyTip.setText(tip);
    }

    /**
     * 设置标题文本<br>
     *
     * @param title
     */
    public void setTitle(String title) {
        // Overloads Activity's setTitle(CharSequence). A String argument picks this method and
        // sets the frame's title view; other CharSequence arguments still go to the framework
        // method.
        m_textTitle.setText(title);
    }

    /**
     * 设置副标题文本<br>
     *
     * @param subTitle
     */
    public void setSubtitle(String subTitle) {
        // Null or empty input leaves the subtitle unchanged, so this method never hides it.
        if (subTitle != null && subTitle.length() > 0) {
            m_textSubtitle.setVisibility(View.VISIBLE);
            m_textSubtitle.setText(subTitle);
        }
    }

    /**
     * 设置是否显示按钮1<br>
     *
     * @param show
     */
    public void setShowRight1(boolean show) {
        // GONE frees the button's space in the title bar, unlike INVISIBLE.
        if (show)
            m_textRight1.setVisibility(View.VISIBLE);
        else
            m_textRight1.setVisibility(View.GONE);
    }

    /**
     * 设置是否显示按钮2<br>
     *
     * @param show
     */
    public void setShowRight2(boolean show) {
        if (show)
            m_textRight2.setVisibility(View.VISIBLE);
        else
            m_textRight2.setVisibility(View.GONE);
    }

    /**
     * 设置是否显示返回按钮<br>
     *
     * @param show
     */
    public void setShowBack(boolean show) {
        if (show)
            m_textBack.setVisibility(View.VISIBLE);
        else
            m_textBack.setVisibility(View.GONE);
    }

    /**
     * 设置按钮1是否可用<br>
     *
     * @param enabled
     */
    public void setEnabledRight1(boolean enabled) {
        // A disabled view stays visible, but touches on it no longer reach its click listener.
        m_textRight1.setEnabled(enabled);
    }

    /**
     * 设置是否显示按钮1图片<br>
     *
     * @param show
     */
    public void setShowRight1Image(boolean show) {
        if (show)
            m_right1Image.setVisibility(View.VISIBLE);
        else
            m_right1Image.setVisibility(View.GONE);
    }

    /**
     * 设置是否显示按钮2图片<br>
     *
     * @param show
     */
    public void setShowRight2Image(boolean show) {
        if (show)
            m_right2Image.setVisibility(View.VISIBLE);
        else
            m_right2Image.setVisibility(View.GONE);
    }

    /**
     * 取消按钮点击<br>
     */
    public void onBtnCancel() {
        // The back key and the title back view both end here, so overriding this changes every
        // back path.
        finish();
    }

    public void back(View view) {
        // The view argument is not used.
        onBtnCancel();
    }

    /**
     * 右1按钮点击<br>
     * (如需实现此方法，在子类Activity中重写才有效)
     */
    public void action_Right1(View view) {
    }

    /**
     * 右2按钮点击<br>
     * (如需实现此方法，在子类Activity中重写才有效)
     */
    public void action_Right2(View view) {
    }

    /**
     * 右1图片点击<br>
     * (如需实现此方法，在子类Activity中重写才有效)
     */
    public void action_Right1Image(View view) {
    }

    /**
     * 右2图片点击<br>
     * (如需实现此方法，在子类Activity中重写才有效)
     */
    public void action_Right2Image(View view) {
    }

    /**
     * 重新加载数据<br>
     * (如需实现此方法，在子类Activity中重写才有效)
     */
    public void action_LoadAgain() {
    }

    /**
     * 设置“按钮1”文本<br>
     *
     * @param text
     */
    public void setTvRight1(String text) {
        m_textRight1.setText(text);
    }

    /**
     * 根据drawable id设置“按钮1”背景<br>
     *
     * @param resourceId
     */
    public void setResourceRight1(int resourceId) {
        // Clears the text so only the background drawable shows.
        m_textRight1.setText("");
        m_textRight1.setBackgroundResource(resourceId);
    }

    /**
     * 设置“按钮1”文本以及右边drawable<br>
     *
     * @param text
     * @param resourceId
     */
    public void setRight1TvDrawableRight(String text, int resourceId) {
        // 设置按钮Text
        m_textRight1.setText(text);

        // 设置Drawable
        Drawable rightDrawable = getResources().getDrawable(resourceId);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size first. The padding of 5 is in pixels.
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
                rightDrawable.getMinimumHeight());
        m_textRight1.setCompoundDrawables(null, null, rightDrawable, null);
        m_textRight1.setCompoundDrawablePadding(5);
    }

    /**
     * 设置“按钮2”文本以及右边drawable<br>
     *
     * @param text
     * @param resourceId
     */
    public void setRight2TvDrawableRight(String text, int resourceId) {
        // 设置按钮Text
        m_textRight2.setText(text);

        // 设置Drawable
        Drawable rightDrawable = getResources().getDrawable(resourceId);
        // Same bounds and pixel padding as setRight1TvDrawableRight, applied to button 2.
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
                rightDrawable.getMinimumHeight());
        m_textRight2.setCompoundDrawables(null, null, rightDrawable, null);
        m_textRight2.setCompoundDrawablePadding(5);
    }

    /**
     * 设置“按钮1”图片<br>
     *
     * @param resourceId
     */
    public void setResourceRight1Image(int resourceId) {
        m_right1Image.setImageResource(resourceId);
    }

    /**
     * 设置“按钮2”图片<br>
     *
     * @param resourceId
     */
    public void setResourceRight2Image(int resourceId) {
        m_right2Image.setImageResource(resourceId);
    }

    /**
     * 重写方法<br>
     * Activity中按键监听<br>
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed and routed to onBtnCancel, bypassing the framework's
            // default back handling. Other keys fall through.
            onBtnCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 吐司(短时间)<br>
     *
     * @param msg
     */
    public void toast(String msg) {
        CMTool.toast(msg);
    }

    /**
     * 添加关联Activity的请求<br>
     *
     * @param call
     */
    public void addRequrst(Call call) {
        // Calls are only added, never removed, so each registered call is kept and cancelled in
        // onDestroy, even after it completes.
        getM_listRequest().add(call);
    }

    /**
     * 界面跳转<br>
     *
     * @param intent
     */
    public void jumpActivity(Intent intent) {
        // Forward screens slide in from the right; finish plays the reverse slide.
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void jumpActivity(Intent intent, int requestCode) {
        // Same forward animation for screens started for a result.
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 功能描述：activity结束<br>
     * <br>
     */
    @Override
    public void finish() {
        // Every finish plays the reverse slide, including onBtnCancel and the push redirect in
        // onCreate.
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }


    /**
     * 设置状态栏字体颜色 为黑色
     *
     * @param isTextColorBlack 黑色为true,白色为false
     */
    public void setStatusBarTextColor(boolean isTextColorBlack) {
        //6.0以上
        if (Build.VERSION.SDK_INT >= 23) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR makes API 23+ draw dark status bar icons.
            // setSystemUiVisibility replaces all flags rather than adding, so either branch clears
            // any other system UI flags.
            if (isTextColorBlack) {
                //6.0以上设置状态栏字体颜色为黑色
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }

    }

    /**
     * Takes Object, so with EventBus's default event inheritance it receives every posted event
     * and ignores it. Its main role is to give every subclass a subscriber method so register
     * succeeds.
     */
    @Subscribe
    public void onEventAsync(Object object) {

    }
}
