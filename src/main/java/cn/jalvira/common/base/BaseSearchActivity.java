/*
 * Provides an abstract base screen with a search-capable header, a subclass-supplied main layout,
 * and loading, error and content states. onCreate sets the shared base layout and builds the
 * header and main view. It then calls the subclass hooks initVariables, initViews and loadData in
 * that order, and only afterwards registers with EventBus. The header switches between a title
 * mode and a search mode through one shared click listener, and the back key leaves search mode
 * before it closes the screen. Retrofit calls handed to addRequrst are cancelled in onDestroy, and
 * Baidu statistics are reported only for non-debuggable builds.
 */
package cn.jalvira.common.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.adapter.BasePopUpWindowAdapter;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.EditTextWithDel;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public abstract class BaseSearchActivity extends FragmentActivity{
    // 根布局
    public LinearLayout m_layoutActivity;
    public LinearLayout m_layoutTitle;
    public LinearLayout m_layoutMain;

    public TextView m_textBack;
    // 布局
    public View m_viewTitle;
    public View m_viewMain;

    // 视图
    public View m_viewPromptLoading;

    public View m_viewPromptLoadingError;

    public LayoutInflater m_inflater;

    private TextView m_textEmptyTip;

    /*标题布局*/
    private RelativeLayout m_layoutIdTop;
    private EditTextWithDel m_editSearch;
    private TextView m_textCancel;
    private TextView m_textTitle;
    private ImageView m_imageSearch;
    private ImageView m_imageAddGroup;

    /**
     * Created lazily by the getter below, so it stays null until the first addRequrst; onDestroy
     * checks for null before cancelling.
     */
    private List<Call> m_listRequest;

    private List<Call> getM_listRequest() {
        if (m_listRequest == null) {
            m_listRequest = new ArrayList<>();
        }

        return m_listRequest;
    }

    /**
     * Layout resource inflated into the main area by initBaseView; it is read during onCreate,
     * before initVariables, so it must not depend on state set there.
     */
    public abstract int getMainLayout();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initVariables();

    protected abstract void loadData();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of onCreate, and comes before the cancellation
        // loop.
        EventBus.getDefault().unregister(this);

        // Cancels every call recorded through addRequrst, whether or not it has finished.
        if (m_listRequest != null && m_listRequest.size() > 0) {
            for (Call call : m_listRequest) {
                call.cancel();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();//统计时长
        ApplicationInfo appInfo = BaseSearchActivity.this.getApplicationInfo();
        try {
            // Statistics are sent only when the app is not debuggable; if reading the flags
            // throws, the catch still reports, so a failed check counts as a release build.
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                StatService.onResume(BaseSearchActivity.this);
            }
        } catch (Exception e) {
            StatService.onResume(BaseSearchActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();//统计时长
        ApplicationInfo appInfo = BaseSearchActivity.this.getApplicationInfo();
        try {
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                StatService.onPause(BaseSearchActivity.this);
            }
        } catch (Exception e) {
            StatService.onPause(BaseSearchActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the header holds an
        // edit field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.base_activity);
        // Must run first: it inflates getMainLayout() and resolves the header views that the
        // subclass hooks below may use.
        initBaseView();
        initVariables();
        initViews(savedInstanceState);
        loadData();
        // Registration happens after loadData, so events posted synchronously during loadData are
        // not delivered to this activity.
        EventBus.getDefault().register(this);
        ApplicationInfo appInfo = BaseSearchActivity.this.getApplicationInfo();

        try {
            // Same non-debuggable rule as onResume: release builds configure Baidu statistics with
            // a 30-second session timeout and a 10-second sending delay, sending logs at app
            // start.
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                StatService.setAppKey("YOUR_BAIDU_APP_KEY");
                StatService.setSessionTimeOut(30);
                StatService.setOn(BaseSearchActivity.this, 1);
                StatService.setLogSenderDelayed(10);
                StatService.setSendLogStrategy(BaseSearchActivity.this, SendStrategyEnum.APP_START, 1, false);
            }
        } catch (Exception e) {
            StatService.setAppKey("YOUR_BAIDU_APP_KEY");
            StatService.setSessionTimeOut(30);
            StatService.setOn(BaseSearchActivity.this, 1);
            StatService.setLogSenderDelayed(10);
            StatService.setSendLogStrategy(BaseSearchActivity.this, SendStrategyEnum.APP_START, 1, false);
        }
    }

    /**
     * Shows a dimmed popup list under the anchor view, with an arrow pointing at the anchor's
     * centre; choosing an item closes the popup and then forwards the click to the given listener.
     */
    public void ShowPopupWindow(View view, List<BasePopUpWindowModel> list_model, AdapterView.OnItemClickListener listener){
        LinearLayout layout = (LinearLayout) LayoutInflater.from(BaseSearchActivity.this).inflate(R.layout.base_popupwindow_more,null);
        ImageView image_arrow=(ImageView)layout.findViewById(R.id.image_arrow);
        ListView list_popu=(ListView)layout.findViewById(R.id.list_popup);
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        //箭头对准锚点视图的中间
        int arrow_margint = CMTool.getWindowsWidth(BaseSearchActivity.this) -view.getRight()+ view.getWidth() / 2;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image_arrow.getLayoutParams();
        layoutParams.rightMargin = arrow_margint;
        image_arrow.setLayoutParams(layoutParams);
        BasePopUpWindowAdapter adapter=new BasePopUpWindowAdapter(BaseSearchActivity.this,list_model,R.layout.list_item_popupwindow);
        list_popu.setAdapter(adapter);
        final PopupWindow m_popupWindow = new PopupWindow(layout, CMTool.getWindowsWidth(BaseSearchActivity.this)/2, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Being focusable and having a background lets a touch outside the popup or the back key
        // dismiss it.
        m_popupWindow.setFocusable(true);
        m_popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        // These overwrite the half-width size passed to the constructor, so the popup and its
        // translucent background fill the screen.
        m_popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        m_popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        m_popupWindow.showAsDropDown(view, ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2 - m_popupWindow.getWidth() / 2, 0);

        // A tap on the dimmed area around the list closes the popup.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupWindow.dismiss();
            }
        });

        list_popu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_popupWindow.dismiss();
                listener.onItemClick(parent,view,position,id);
            }
        });
    }

    public void setBackgroundColor(int color) {
        m_layoutActivity.setBackgroundColor(color);
    }

    /**
     * Subscribing to Object gives register() the handler method EventBus requires; with EventBus's
     * default event inheritance it is called for every posted event, and subclasses may override
     * it.
     */
    @Subscribe
    public void onEventAsync(Object obj){

    }

    private void initBaseView() {
        m_inflater = getLayoutInflater();

        m_layoutActivity = (LinearLayout) findViewById(R.id.activity_base);
        m_layoutTitle = (LinearLayout) findViewById(R.id.view_title);
        m_layoutMain = (LinearLayout) findViewById(R.id.view_main);

        m_viewPromptLoading = findViewById(R.id.prompt_loading);
        m_viewPromptLoadingError = findViewById(R.id.prompt_loading_error);

        // The header cast needs a RelativeLayout root; getMainLayout() may have any root.
        m_viewTitle = (RelativeLayout) m_inflater.inflate(R.layout.base_header_search, null);
        // Both views are added to the window before any findViewById call below, because the
        // header widgets are looked up from the activity rather than from m_viewTitle.
        m_viewMain = m_inflater.inflate(getMainLayout(), null);

        m_layoutTitle.addView(m_viewTitle);
        m_layoutMain.addView(m_viewMain, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        /*获取搜索栏视图*/
        m_layoutIdTop = (RelativeLayout) findViewById(R.id.id_top);
        m_textBack = (TextView) findViewById(R.id.text_back);//后退
        m_editSearch = (EditTextWithDel) findViewById(R.id.edit_search);//编辑栏搜索
        m_textCancel = (TextView) findViewById(R.id.text_cancel);
        m_textTitle = (TextView)findViewById(R.id.text_title);//标题
        m_imageSearch = (ImageView)findViewById(R.id.image_search);
        m_imageAddGroup = (ImageView)findViewById(R.id.image_add_group);
        // myOnClickListener is a field initializer, so it already exists when onCreate reaches
        // this point.
        m_textBack.setOnClickListener(this.myOnClickListener);
        m_textCancel.setOnClickListener(this.myOnClickListener);
        m_imageSearch.setOnClickListener(this.myOnClickListener);
        m_textEmptyTip = (TextView) findViewById(R.id.m_empty_tip);
        m_textEmptyTip.setOnClickListener(myOnClickListener);

        // Puts the screen into the loading state before the subclass hooks run.
        init();

        m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the IME send action and the hardware Enter key. For Enter, only
                // ACTION_DOWN passes, so one key press searches once.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // 软键盘的发送动作不带按键事件
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        action_EditSearch(v, StringUtils.getEditText(m_editSearch));
                    }
                }
                // Returning false lets the default editor handling continue after the search.
                return false;
            }
        });

        m_imageAddGroup.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        action_AddGroup();
                    }
                }
        );

        m_editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString().length();
            }
        });

    }

    /**
     * 提示信息
     */
    public void init() {
        // INVISIBLE keeps the main area's space in the layout while the loading prompt shows.
        m_layoutMain.setVisibility(View.INVISIBLE);
        m_viewPromptLoading.setVisibility(View.VISIBLE);

        m_viewPromptLoadingError.setVisibility(View.INVISIBLE);
    }

    /**
     * The view type is inferred from the assignment target, so callers write no cast; a wrong
     * target type fails with ClassCastException where the result is used.
     */
    protected <T extends View> T getViewById(int id) {
        return findViewById(id);
    }

    protected <T extends View> T getViewById(View layout, int id) {
        return layout.findViewById(id);
    }

    /**
     * 错误
     */
    public void updateErrorView() {
        m_layoutMain.setVisibility(View.INVISIBLE);
        m_viewPromptLoading.setVisibility(View.INVISIBLE);
        m_viewPromptLoadingError.setVisibility(View.VISIBLE);
    }

    /**
     * 成功
     */
    public void updateSuccessView() {
        m_layoutMain.setVisibility(View.VISIBLE);
        m_viewPromptLoading.setVisibility(View.INVISIBLE);
        m_viewPromptLoadingError.setVisibility(View.INVISIBLE);
    }

    public void setHiddenTitleView() {
        m_layoutTitle.setVisibility(View.GONE);
    }

    /**
     * 添加图片显示
     */
    public void setAddImgShow(boolean add){
        if(add){
            m_imageAddGroup.setVisibility(View.VISIBLE);
        }else{
            m_imageAddGroup.setVisibility(View.GONE);
        }
    }

    /**
     * 搜索图片显示
     */
    public void setSearchImgShow(boolean show){
        if(show){
            m_imageSearch.setVisibility(View.VISIBLE);
        }else{
            m_imageSearch.setVisibility(View.GONE);
        }
    }

    public void setEmpty_tip(String empty_tip) {
        m_textEmptyTip.setText(empty_tip);
    }

    public void setTitle(String title){
        //设置title
        m_textTitle.setText(title);
    }

    /**
     * Shows or hides the cancel text that leaves search mode.
     */
    public void setShowRight1(boolean show){
        if(show){
            m_textCancel.setVisibility(View.VISIBLE);
        }else{
            m_textCancel.setVisibility(View.GONE);
        }
    }

    public void setShowBack(boolean show){
        if(show){
            m_textBack.setVisibility(View.VISIBLE);
        }else{
            m_textBack.setVisibility(View.GONE);
        }
    }


    /**
     * In search mode, clicking cancel collapses the header back to title mode, then the cleared
     * text is passed to action_EditSearch so the subclass can reset its results; otherwise the
     * screen closes.
     */
    public void onBtnCancel(){
        if(m_editSearch.getVisibility() == View.VISIBLE){
            m_textCancel.performClick();
            m_editSearch.setText("");
            action_EditSearch(m_editSearch,"");
        }else{
            this.finish();
        }
    }

    /**
     * 后退按下
     */
    public void back(View v) {
        onBtnCancel();
    }

    /**
     * Shared click handler for the header and the empty tip; the search icon and the cancel text
     * swap title mode and search mode by switching the same four views in opposite directions.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.m_empty_tip: {
                    action_LoadAgain();
                    break;
                }
                case R.id.text_back://后退
                    back(v);
                    break;
                case R.id.text_cancel:
                    m_editSearch.setVisibility(View.GONE);
                    m_textCancel.setVisibility(View.GONE);
                    m_textTitle.setVisibility(View.VISIBLE);
                    m_imageSearch.setVisibility(View.VISIBLE);
                    break;
                case R.id.image_search:
                    m_textTitle.setVisibility(View.GONE);
                    m_imageSearch.setVisibility(View.GONE);
                    m_editSearch.setVisibility(View.VISIBLE);
                    m_textCancel.setVisibility(View.VISIBLE);
                    break;
            }
        }

    };

    /**
     * Default hooks do nothing; subclasses override the ones they need. The empty tip triggers
     * action_LoadAgain, the editor action and onBtnCancel trigger action_EditSearch, and the add
     * icon triggers action_AddGroup.
     */
    public void action_LoadAgain(){
    }

    public void action_EditSearch(View view,String value){
    }

    public void action_AddGroup(){}

    public void action_TextSearch(View view, String value) {
    }

    /**
     * The back key is always consumed and routed through onBtnCancel, so in search mode the first
     * press only leaves the search.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBtnCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void toast(String msg) {
        CMTool.toast(msg);
    }

    /**
     * The call is cancelled in onDestroy; the list is never pruned, so finished calls stay in it
     * until then.
     */
    public void addRequrst(Call call) {
        getM_listRequest().add(call);
    }

    public void jumpActivity(Intent intent) {
        // overridePendingTransition has to follow startActivity directly: the new screen slides in
        // from the right, and finish below plays the reverse slide.
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
