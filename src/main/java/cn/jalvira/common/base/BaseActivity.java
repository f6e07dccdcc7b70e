/*
 * Base for screens that share one title bar and one main area: onCreate inflates base_activity and
 * adds the header and the subclass layout from getMainLayout to it, then calls initVariables,
 * initViews and loadData in that order. The main area starts hidden behind a loading view until a
 * subclass calls updateSuccessView or updateErrorView. Title-bar clicks and the back key go to
 * overridable hooks. The class also registers with EventBus, reports resume and pause to Baidu
 * statistics outside debuggable builds, sends a heartbeat while logged in, and cancels Retrofit
 * calls collected through addRequrst on destroy.
 */
package cn.jalvira.common.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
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
import cn.jalvira.utils.SystemBarTintManager;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.view.AppUpdate;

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
 * Subclasses supply the four abstract members; getMainLayout is read inside initBaseView, before
 * initVariables runs, so it must not depend on fields that initVariables sets.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * 布局填充器
     */
    public LayoutInflater m_inflater;
    /**
     * Stays null until the first addRequrst, which is why onDestroy checks for null before
     * cancelling.
     */
    private List<Call> m_listRequest;

    /**
     * One listener serves every title-bar view and the empty tip; each id goes to its hook, so
     * subclasses override the hook instead of setting their own listener. An id not listed does
     * nothing.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.m_back:
                    back(v);
                    break;
                case R.id.m_right1:
                    action_Right1(v);
                    break;
                case R.id.m_right2:
                    action_Right2(v);
                    break;
                case R.id.m_right1_image:
                    action_Right1Image(v);
                    break;
                case R.id.m_left1_image:
                    action_Left1Image(v);
                    break;
                case R.id.m_right2_image:
                    action_Right2Image(v);
                    break;
                case R.id.m_empty_tip:
                    action_LoadAgain();
                    break;
            }
        }
    };
    /**
     * 返回按钮
     */
    public TextView m_textBack;
    /**
     * 标题
     */
    public TextView m_textTitle;
    /**
     * 子标题
     */
    public TextView m_textSubtitle;
    /**
     * 右1选项
     */
    public TextView m_textRight1;
    /**
     * 右2选项
     */
    public TextView m_textRight2;
    /**
     * 右1图片
     */
    public ImageView m_right1Image;
    /**
     * 右2图片
     */
    public ImageView m_right2Image;
    /**
     * 左1选项
     */
    public ImageView m_Left1Image;
    /**
     * 标题布局
     */
    public View m_viewTitle;

    /**
     * 分割线
     */
    public View m_viewLine;
    /**
     * Root of the subclass layout; stays null when inflating getMainLayout throws in initBaseView.
     */
    public View m_viewMain;
    /**
     * 主页面
     */
    public LinearLayout m_layoutMain;
    /**
     * 标题
     */

    public LinearLayout m_layoutTitle;
    private LinearLayout m_layoutIdTop;
    public LinearLayout m_layoutActivity;
    /**
     * 点击加载动画
     */

    public View m_viewPromptLoading;
    /**
     * 点击加载失败
     */
    public View m_viewPromptLoadingError;
    private TextView m_textEmptyTip;
    /**
     * Creates the list on first use, so activities that never add a call allocate nothing.
     */
    private List<Call> getM_listRequest() {
        if (m_listRequest == null) {
            m_listRequest = new ArrayList<Call>();
        }
        return m_listRequest;
    }

    /**
     * 初始化变量
     */
    protected abstract void initVariables();

    /**
     * 初始化界面视图
     *
     * @param savedInstanceState
     */
    protected abstract void initViews(Bundle savedInstanceState);

    /**
     * 加载数据
     */
    protected abstract void loadData();

    /**
     * 主布局
     *
     * @return
     */
    public abstract int getMainLayout();

    /**
     * 总线
     *
     * @param obj
     */
    @Subscribe
    public void onEventAsync(Object obj) {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register at the end of onCreate.
        EventBus.getDefault().unregister(this);
        // Cancels each Retrofit call passed to addRequrst so no callback completes after the
        // screen is gone.
        if (m_listRequest != null && m_listRequest.size() > 0) {
            for (Call Call : m_listRequest) {
                Call.cancel();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationInfo appInfo = getApplicationInfo();
        try {
            // A set FLAG_DEBUGGABLE bit means a debug build, where statistics are skipped; if
            // anything in the try throws, the catch makes the same call without the check.
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                StatService.onResume(this);
            }
        } catch (Exception e) {
            StatService.onResume(this);
        }
        // Casts to the app's Application subclass; while a user is logged in, every resume sends a
        // heartbeat command packet that carries the local user id.
        MyApplication IMApplication = (MyApplication) getApplication();
        if (IMApplication.IsLogin()) {
            CmdPacket packet = new CmdPacket("XNS_IM", "ANDROID_HEARTBEAT", IMApplication.GetLocalUserID(), 0L);
            IMApplication.SendCmdPacket(packet);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationInfo appInfo = getApplicationInfo();
        try {
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                StatService.onPause(this);
            }
        } catch (Exception e) {
            StatService.onPause(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A launch URI with isFromPush=true is forwarded to WelcomeActivity with its targetId and
        // title query values, and this activity finishes before building any views or registering
        // with EventBus.
        if (null != intent.getData()) {
            String temp = intent.getData().getQueryParameter("isFromPush");
            if (null != temp && temp.equals("true")) {
                Intent startIntent = new Intent(BaseActivity.this, WelcomeActivity.class);
                startIntent.putExtra("ispush", true);
                startIntent.putExtra("targetId", intent.getData().getQueryParameter("targetId"));
                startIntent.putExtra("title", intent.getData().getQueryParameter("title"));
                // The upper-cased last path segment must name a ConversationType constant or
                // valueOf throws; only GROUP adds isgroup, e.g. a path ending in /group sets it.
                if (Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US))
                        .equals(Conversation.ConversationType.GROUP)) {
                    startIntent.putExtra("isgroup", true);
                }
                jumpActivity(startIntent);
                finish();
                return;
            }
        }
        // setContentView must come before initBaseView, whose findViewById calls resolve against
        // base_activity.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.base_activity);
        // On KitKat and later the status bar is tinted with theme_color; the text color request
        // only takes effect on Marshmallow and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTextColor(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.theme_color);
        }
        // Base views are set up before the subclass hooks so that initViews and loadData can use
        // the title fields and m_layoutMain.
        initBaseView();
        initVariables();
        initViews(savedInstanceState);
        loadData();
        EventBus.getDefault().register(this);
        ApplicationInfo appInfo = getApplicationInfo();
        try {
            // Only non-debuggable builds set the statistics key, session timeout, log delay and an
            // app-start send strategy; the catch repeats the same setup with no build check if
            // this block throws.
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                StatService.setAppKey("YOUR_BAIDU_APP_KEY");
                StatService.setSessionTimeOut(30);
                StatService.setOn(this, 1);
                StatService.setLogSenderDelayed(10);
                StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
            }
        } catch (Exception e) {
            StatService.setAppKey("YOUR_BAIDU_APP_KEY");
            StatService.setSessionTimeOut(30);
            StatService.setOn(this, 1);
            StatService.setLogSenderDelayed(10);
            StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A font scale other than the default goes through getResources, which resets it to 1
        // before the superclass handles the change.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        //非默认值
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.fontScale = 1;//固定字体缩放
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * 显示弹出菜单
     */
    public void ShowPopupWindow(View currentView, List<BasePopUpWindowModel> listPopup, AdapterView.OnItemClickListener onclick) {
        // 自定义布局视图
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.base_popupwindow_more, null);
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 自定义小箭头图片
        final ImageView image = (ImageView) layout.findViewById(R.id.image_arrow);
        // listview列表
        final ListView lst_popup = (ListView) layout.findViewById(R.id.list_popup);
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 小箭头距离
        int right = CMTool.getWindowsWidth(this) - currentView.getRight() + (currentView.getWidth() / 2);
        // The arrow's right margin is window width minus the anchor's right edge plus half its
        // width, e.g. 1080 - 1000 + 50 = 130, which puts the arrow at the anchor's center, x =
        // 950.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
        params.rightMargin = (right);
        image.setLayoutParams(params);
        // adapter //导入数据
        BasePopUpWindowAdapter adapter = new BasePopUpWindowAdapter(this, listPopup, R.layout.list_item_popupwindow);
        lst_popup.setAdapter(adapter);
        // 获取popupwindow宽高
        final PopupWindow m_popupWindow = new PopupWindow(layout, CMTool.getWindowsWidth(this) / 2,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        m_popupWindow.setFocusable(true);// 点击屏幕其他地方弹出框消失
        // Translucent black backdrop; after the resize to MATCH_PARENT below it spans the screen
        // around the list.
        m_popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        // 设置popupwindow宽高
        m_popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        m_popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // getWidth returns the MATCH_PARENT value -1 set just above, and -1 / 2 is 0 in integer
        // division, so x is half the display width, e.g. 540 on a 1080-pixel display.
        int x = (((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2 - (m_popupWindow.getWidth() / 2));
        m_layoutTitle.getHeight();
        int moveY = m_popupWindow.getHeight() / 2;
        // From Nougat on, the popup is placed with showAtLocation just below the anchor's
        // on-screen bottom edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //获取控件的位置信息
            int[] location = new int[2];
            currentView.getLocationOnScreen(location);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                WindowManager manager = ((WindowManager) m_popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE));
                // Height is the space left below the anchor, e.g. a display of 1920 with the
                // anchor at top 200 and height 100 gives 1620.
                int dismissY = manager.getDefaultDisplay().getHeight() - location[1] - currentView.getHeight();
                m_popupWindow.setHeight(dismissY);
            }
            //在控件下方显示
            m_popupWindow.showAtLocation(currentView, Gravity.NO_GRAVITY, x,
                    (location[1] + currentView.getHeight() + 0));
        } else {
            // Before Nougat the popup drops down from the anchor, shifted right by x.
            m_popupWindow.showAsDropDown(currentView, x, 0);
        }
        layout.setOnClickListener(new View.OnClickListener() {
            //点击空白处隐藏弹出框
            @Override
            public void onClick(View v) {
                m_popupWindow.dismiss();
            }
        });
        // 点击事件
        lst_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before forwarding, so the caller's listener runs with the popup
                // already closed.
                m_popupWindow.dismiss();
                onclick.onItemClick(parent, view, position, id);

            }
        });
    }

    /**
     * Static variant for a caller's own popup: from Nougat on, its height is first limited to the
     * screen height below the anchor's visible bottom, e.g. 1920 - 300 = 1620 pixels, then it
     * drops down from the anchor.
     */
    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            popupWindow.setHeight(height);
            popupWindow.showAsDropDown(anchor, xoff, yoff);
        } else {
            popupWindow.showAsDropDown(anchor, xoff, yoff);
        }
    }

    /**
     * Builds the same popup as ShowPopupWindow; they differ only in the y offset added on the
     * Nougat path.
     */
    public void ShowPopupWindows(View currentView, List<BasePopUpWindowModel> listPopup, AdapterView.OnItemClickListener onclick) {
        // 自定义布局视图
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.base_popupwindow_more, null);
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 自定义小箭头图片
        final ImageView image = (ImageView) layout.findViewById(R.id.image_arrow);
        // listview列表
        final ListView lst_popup = (ListView) layout.findViewById(R.id.list_popup);
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 小箭头距离
        int right = CMTool.getWindowsWidth(this) - currentView.getRight() + (currentView.getWidth() / 2);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
        params.rightMargin = (right);
        image.setLayoutParams(params);
        // adapter //导入数据
        BasePopUpWindowAdapter adapter = new BasePopUpWindowAdapter(this, listPopup, R.layout.list_item_popupwindow);
        lst_popup.setAdapter(adapter);
        // 获取popupwindow宽高
        final PopupWindow m_popupWindow = new PopupWindow(layout, CMTool.getWindowsWidth(this) / 2,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        m_popupWindow.setFocusable(true);// 点击屏幕其他地方弹出框消失
        m_popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        // 设置popupwindow宽高
        m_popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        m_popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // As in ShowPopupWindow, x works out to half the display width.
        int x = (((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2 - (m_popupWindow.getWidth() / 2));
        int moveY =  m_popupWindow.getHeight() / 2 ;
        // As in ShowPopupWindow, the API 24 position is directly under the anchor's screen
        // position. y is moveY, which is 0.
        int y=moveY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //获取控件的位置信息
            int[] location = new int[2];
            currentView.getLocationOnScreen(location);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                WindowManager manager = ((WindowManager) m_popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE));
                int dismissY = manager.getDefaultDisplay().getHeight() - location[1] - currentView.getHeight();
                m_popupWindow.setHeight(dismissY);
            }
            //在控件下方显示
            m_popupWindow.showAtLocation(currentView, Gravity.NO_GRAVITY, x,
                    (location[1] + currentView.getHeight() + y));
        } else {
            m_popupWindow.showAsDropDown(currentView, x, 0);
        }
        layout.setOnClickListener(new View.OnClickListener() {
            //点击空白处隐藏弹出框
            @Override
            public void onClick(View v) {
                m_popupWindow.dismiss();
            }
        });
        // 点击事件
        lst_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_popupWindow.dismiss();
                onclick.onItemClick(parent, view, position, id);

            }
        });
    }

    /**
     * Colors the outer base layout, which sits behind both the title and the main area.
     */
    public void setBackgroundColor(int color) {
        m_layoutActivity.setBackgroundColor(color);
    }

    private void initBaseView() {
        m_inflater = this.getLayoutInflater();
        // These containers come from base_activity; the header and the subclass layout are added
        // into them below.
        m_layoutActivity = (LinearLayout) findViewById(R.id.activity_base);
        m_layoutTitle = (LinearLayout) findViewById(R.id.view_title);
        m_layoutMain = (LinearLayout) findViewById(R.id.view_main);
        // 点击加载时布局
        m_viewPromptLoading = findViewById(R.id.prompt_loading);
        // 点击加载失败布局
        m_viewPromptLoadingError = findViewById(R.id.prompt_loading_error);

        m_viewTitle = m_inflater.inflate(R.layout.base_header_title, null);
        try {
            m_viewMain = m_inflater.inflate(getMainLayout(), null);
        } catch (Exception e) {
            // 主布局加载失败时重新启动应用
            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            // The launch intent of this package is started with CLEAR_TOP; m_viewMain stays null
            // and the setup below still runs.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        m_layoutTitle.addView(m_viewTitle);
        try {
            // Any exception from addView, including one from the null child left by a failed
            // inflate, is swallowed so the title bar is still wired.
            m_layoutMain.addView(m_viewMain, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {

        }
        m_layoutIdTop = (LinearLayout) findViewById(R.id.id_top);

        // The title-bar ids resolve inside m_viewTitle, attached to m_layoutTitle above, so these
        // lookups must follow that addView.
        m_textBack = (TextView) findViewById(R.id.m_back);
        m_textTitle = (TextView) findViewById(R.id.m_title);
        m_textSubtitle = (TextView) findViewById(R.id.m_subtitle);
        m_textRight1 = (TextView) findViewById(R.id.m_right1);
        m_textRight2 = (TextView) findViewById(R.id.m_right2);
        m_right1Image = (ImageView) findViewById(R.id.m_right1_image);
        m_right2Image = (ImageView) findViewById(R.id.m_right2_image);
        m_viewLine = findViewById(R.id.view_line);
        m_Left1Image = (ImageView) findViewById(R.id.m_left1_image);
        m_textBack.setOnClickListener(myOnClickListener);
        m_textRight1.setOnClickListener(myOnClickListener);
        m_textRight2.setOnClickListener(myOnClickListener);
        m_right1Image.setOnClickListener(myOnClickListener);
        m_Left1Image.setOnClickListener(myOnClickListener);
        m_right2Image.setOnClickListener(myOnClickListener);
        m_textEmptyTip = (TextView) findViewById(R.id.m_empty_tip);
        m_textEmptyTip.setOnClickListener(myOnClickListener);
        // Setup ends in the loading state; the subclass hooks run only after this returns.
        init();
    }


    /**
     * 初始化加载视图
     */
    public void init() {
        // 隐藏主布局
        m_layoutMain.setVisibility(View.INVISIBLE);
        // 点击加载
        m_viewPromptLoading.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the main area's space in the layout, unlike GONE; updateSuccessView and
        // updateErrorView later switch among these three views.
        m_viewPromptLoadingError.setVisibility(View.INVISIBLE);
    }

    /**
     * Activity可根据ID获取视图
     *
     * @param resId
     * @return
     */
    public <T extends View> T getViewById(int resId) {
        // Unchecked cast: a wrong T compiles but throws ClassCastException at the caller's
        // assignment, and an unknown id gives null.
        return (T) this.findViewById(resId);
    }

    /**
     * View可根据ID获取视图
     *
     * @param view
     * @param resId
     * @return
     */
    protected <T extends View> T getViewById(View view, int resId) {
        return (T) view.findViewById(resId);
    }
    /**
     * 数据加载失败页面
     */
    public void updateErrorView() {
        // Only the error view stays visible; the main area keeps its layout space while hidden.
        m_layoutMain.setVisibility(View.INVISIBLE);
        m_viewPromptLoading.setVisibility(View.INVISIBLE);
        m_viewPromptLoadingError.setVisibility(View.VISIBLE);
    }

    /**
     * 数据加载成功页面
     */
    public void updateSuccessView() {
        m_layoutMain.setVisibility(View.VISIBLE);
        m_viewPromptLoading.setVisibility(View.INVISIBLE);
        m_viewPromptLoadingError.setVisibility(View.INVISIBLE);
    }
    /**
     * 隐藏标题布局
     */
    public void setHiddenTitleView() {
        // GONE removes the title area from the layout so the main area can use its space.
        m_layoutTitle.setVisibility(View.GONE);
    }
    /**
     * 空页面文本
     */
    public void setEmpty_tip(String empty_tip) {
        m_textEmptyTip.setText(empty_tip);
    }

    /**
     * 设置标题文字
     *
     * @param text
     */
    public void setTitle(String text) {
        m_textTitle.setText(text);
    }

    /**
     * 子标题
     *
     * @param text
     */
    public void setSubtitle(String text) {
        // Null or empty text leaves the subtitle as it was, so this cannot hide a subtitle once
        // shown.
        if (text != null && text.length() > 0) {
            m_textSubtitle.setVisibility(View.VISIBLE);
            m_textSubtitle.setText(text);
        }
    }


    /**
     * 右一
     *
     * @param show
     */
    public void setShowRight1(boolean show) {
        if (show) {
            m_textRight1.setVisibility(View.VISIBLE);
        } else {
            m_textRight1.setVisibility(View.GONE);
        }
    }

    /**
     * 右二
     *
     * @param show
     */
    public void setShowRight2(boolean show) {
        if (show) {
            m_textRight2.setVisibility(View.VISIBLE);
        } else {
            m_textRight2.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示返回按钮
     *
     * @param show
     */
    public void setShowBack(boolean show) {
        if (show) {
            m_textBack.setVisibility(View.VISIBLE);
        } else {
            m_textBack.setVisibility(View.GONE);
        }
    }

    /**
     * 右一是否可点击
     *
     * @param enabled
     */
    public void setEnabledRight1(boolean enabled) {
        m_textRight1.setEnabled(enabled);
    }

    /**
     * 是否显示左按钮
     *
     * @param show
     */
    public void setShowLeft1Image(boolean show) {
        if (show) {
            m_Left1Image.setVisibility(View.VISIBLE);
        } else {
            m_Left1Image.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示右按钮
     *
     * @param show
     */
    public void setShowRight1Image(boolean show) {
        if (show) {
            m_right1Image.setVisibility(View.VISIBLE);
        } else {
            m_right1Image.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示右按钮
     *
     * @param show
     */
    public void setShowRight2Image(boolean show) {
        if (show) {
            m_right2Image.setVisibility(View.VISIBLE);
        } else {
            m_right2Image.setVisibility(View.GONE);
        }
    }

    /**
     * Empty hooks called from myOnClickListener; a subclass overrides the one for each title-bar
     * view it shows.
     */
    public void action_Right1(View v) {

    }

    public void action_Right2(View v) {
    }

    public void action_Right1Image(View v) {

    }

    public void action_Left1Image(View v) {

    }

    public void action_Right2Image(View v) {

    }

    /**
     * Called when m_empty_tip is tapped; does nothing unless overridden.
     */
    public void action_LoadAgain() {

    }

    /**
     * 返回
     */
    public void onBtnCancel() {
        // Both the back button and the back key end here, so overriding this changes both.
        finish();
    }

    /**
     * 返回
     *
     * @param v
     */
    public void back(View v) {
        onBtnCancel();
    }

    /**
     * 自定义右1文本
     *
     * @param title
     */
    public void setTvRight1(String title) {
        m_textRight1.setText(title);
    }

    /**
     * 自定义右1资源
     *
     * @param resId
     */
    public void setResourceRight1(int resId) {
        // Text is cleared so that only the background resource shows.
        m_textRight1.setText("");
        m_textRight1.setBackgroundResource(resId);
    }

    /**
     * 自定义右1文本和右侧资源
     *
     * @param title
     */
    public void setRight1TvDrawableRight(String title, int resId) {
        m_textRight1.setText(title);
        Drawable rightDrawableShow = getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
        // used; the padding is 5 pixels.
        rightDrawableShow.setBounds(0, 0, rightDrawableShow.getMinimumWidth(), rightDrawableShow.getMinimumHeight());
        m_textRight1.setCompoundDrawables(null, null, rightDrawableShow, null);
        m_textRight1.setCompoundDrawablePadding(5);
    }

    /**
     * 自定义右1文本和左侧资源
     *
     * @param title
     */
    public void setRight1TvDrawableLeft(String title, int resId) {
        m_textRight1.setText(title);
        Drawable leftDrawableShow = getResources().getDrawable(resId);
        // The left icon is fixed at 50 by 50 pixels, whatever the drawable's own size.
        leftDrawableShow.setBounds(0, 0, 50, 50);
        m_textRight1.setCompoundDrawables(leftDrawableShow, null, null, null);
        m_textRight1.setCompoundDrawablePadding(5);
    }

    public void setRight2TvDrawableLeft(String title, int resId) {
        m_textRight2.setText(title);
        Drawable leftDrawableShow = getResources().getDrawable(resId);
        // Same fixed 50 by 50 pixel icon as the right 1 version, placed on right 2.
        leftDrawableShow.setBounds(0, 0, 50, 50);
        m_textRight2.setCompoundDrawables(leftDrawableShow, null, null, null);
        m_textRight2.setCompoundDrawablePadding(5);
    }

    public void setRight2TvDrawableRight(String title, int resId) {
        m_textRight2.setText(title);
        Drawable rightDrawableShow = getResources().getDrawable(resId);
        // Uses the drawable's minimum size for its bounds, as the right 1 version does.
        rightDrawableShow.setBounds(0, 0, rightDrawableShow.getMinimumWidth(), rightDrawableShow.getMinimumHeight());
        m_textRight2.setCompoundDrawables(null, null, rightDrawableShow, null);
        m_textRight2.setCompoundDrawablePadding(5);
    }

    /**
     * 自定义左1资源
     *
     * @param resId
     */
    public void setResourceLeft1Image(int resId) {
        m_Left1Image.setImageResource(resId);
    }

    /**
     * 自定义右1资源
     *
     * @param resId
     */
    public void setResourceRight1Image(int resId) {
        m_right1Image.setImageResource(resId);
    }

    /**
     * 自定义右2资源
     *
     * @param resId
     */
    public void setResourceRight2Image(int resId) {
        m_right2Image.setImageResource(resId);
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //Back 键操作
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed here and always goes through onBtnCancel; other keys keep the
                // default handling.
                onBtnCancel();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Toast TextView
     *
     * @param msg
     */
    public void toast(String msg) {
        CMTool.toast(msg);
    }

    public void addRequrst(Call Call) {
        // Calls added here are cancelled in onDestroy and are not removed from the list when they
        // finish.
        getM_listRequest().add(Call);
    }

    /**
     * 标题下分割线
     *
     * @param show
     */
    public void setLineVisible(boolean show) {
        if (show) {
            m_viewLine.setVisibility(View.VISIBLE);
        } else {
            m_viewLine.setVisibility(View.GONE);
        }
    }

    /**
     * 跳转页面
     *
     * @param it
     */
    public void jumpActivity(Intent it) {

        startActivity(it);
        // Slides in from the right; finish plays the reverse.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void jumpActivity(Intent it, int requsetCode) {

        startActivityForResult(it, requsetCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void finish() {
        super.finish();
        // Each finish, including onBtnCancel and the push forward in onCreate, slides out to the
        // right.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * For the web screens: a link on the host of the page the screen was opened with loads in the
     * view; any other goes to the browser, and stays unopened when no app takes it.
     */
    protected void openLink(WebView view, String url, String startUrl) {
        // TextUtils.equals treats two null hosts as equal, so two URLs that both lack a host also
        // load in the view.
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(startUrl).getHost())) {
            view.loadUrl(url);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从安装授权页返回后继续安装
        if (requestCode == 10012) {
            // Runs for request code 10012 whatever resultCode is returned.
            AppUpdate.GetInstance(BaseActivity.this).installAPK();
        }
    }

    /**
     * 状态栏字体颜色
     *
     * @param isDark 字体是否为深色
     */
    public void setStatusBarTextColor(boolean isDark) {
        // Below Marshmallow this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setSystemUiVisibility replaces the whole flag set, so passing SYSTEM_UI_FLAG_VISIBLE
            // also clears any other UI flags on the decor view.
            if (isDark) {
                //字体颜色为黑色
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                //字体颜色为白色
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

}
