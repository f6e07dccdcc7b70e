/*
 * Shows the project section: a login/certification prompt, or, once the user is logged in and
 * certified, an embedded web page listing projects. The screen state is decided from the login
 * state and the stored "user_certification" value in initViews, loadData, onResume and the
 * "logout" event handler, and each path toggles the same two views. A persisted "is_showWeb" flag,
 * shared through SetMgr, keeps onResume from reloading the page while it is already shown; it is
 * cleared when the screen closes or access is lost. The activity itself is exposed to page scripts
 * as "mobile", so those methods marked for JavaScript can open other screens, return user info and
 * close this one. Results from those screens and from file pickers come back through
 * onActivityResult.
 */
package cn.jalvira.activity.homePage.project;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.MainWebActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.sign.MySignActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.impl.SetMgr;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProjectHomeActivity extends BaseActivity {
    /**
     * Request code for the chooser started by onShowFileChooser; onActivityResult reads its result
     * only on Lollipop and later.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Request code for the single-image pickers started by the openFileChooser overloads;
     * onActivityResult reads it only below Lollipop.
     */
    private final static int FILECHOOSER_RESULTCODE = 2;

    private TextView mLoginBtn;
    private LinearLayout mLoginLayout;
    private WebView mWebView;
    private MyApplication mApplication;
    private TextView mTitle;
    /**
     * In-memory copy of the persisted "is_showWeb" flag; loadWeb sets both to true, and back,
     * onBtnCancel and the no-access paths set the stored value to false.
     */
    private boolean is_showWeb = false;
    private TextView mProjectText;

    /**
     * URL of the project list page. loadWeb sets it, openLink receives it with each navigation,
     * onBack posts it, and a request-10 result reloads it.
     */
    private String m_szWebUrl;
    /**
     * Last URL opened through jumpController; onEventMainThread compares posted strings against
     * it.
     */
    private String m_szJumbUrl;
    /**
     * Pending multi-file callback from onShowFileChooser, kept until onActivityResult answers it.
     */
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Pending single-file callback from openFileChooser, kept until onActivityResult answers it.
     */
    private ValueCallback<Uri> mUploadMessage;
    private Context mContext;


    @Override
    public int getMainLayout() {
        return R.layout.activity_project_home;
    }

    @Override
    protected void initVariables() {
        this.mContext = this;
        mApplication = (MyApplication) getApplication();
        // Reads the stored flag early, so a page already marked as shown is not reloaded by the
        // first onResume.
        is_showWeb = SetMgr.GetBoolean("is_showWeb", false);

    }

    @Override
    protected void onResume(){
        super.onResume();
        // Access is checked again on every resume because login or certification may have changed
        // on another screen. Only "0" counts as certified; a missing value defaults to "1".
        if (mApplication.IsLogin()) {
            String sign = SetMgr.GetString("user_certification", "1");
            if (sign.equals("0")){
                mLoginLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                // The stored flag is reread before deciding; if loadData already called loadWeb,
                // it is true and no second load happens.
                is_showWeb = SetMgr.GetBoolean("is_showWeb", false);
                if (!is_showWeb){
                    loadWeb();
                }
            }else {
                mLoginLayout.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                mLoginBtn.setText("立即认证");
                // Clearing the flag means that a later successful login or certification makes the
                // next onResume load the page.
                SetMgr.PutBoolean("is_showWeb", false);
            }
        }else {
            mLoginLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mLoginBtn.setText("立即登录");
            SetMgr.PutBoolean("is_showWeb", false);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setHiddenTitleView();
        mTitle = (TextView) getViewById(R.id.title);
        mTitle.setText("项目");
        mProjectText = (TextView) findViewById(R.id.project_text);
        mWebView = (WebView) findViewById(R.id.webView);
        mLoginBtn = (TextView) findViewById(R.id.btn_login);
        mLoginLayout = (LinearLayout) findViewById(R.id.layout_login);

        // At this point the layout's default visibility still applies. Only the certified branch
        // below hides the prompt; the other branches only set the button label.
        mProjectText.setText("登录并认证后可查看详情\n支持省、市项目申报审批全流程线上管理。");
        if (mApplication.IsLogin()) {
            String sign = SetMgr.GetString("user_certification", "1");
            if (sign.equals("0")){
                mLoginLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }else {
                mLoginBtn.setText("立即认证");
            }
        }else {
            mLoginBtn.setText("立即登录");
        }

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApplication.IsLogin()) {
                    String sign = SetMgr.GetString("user_certification", "1");
                    // A certified user has no action here; the button is hidden in that state
                    // anyway.
                    if (sign.equals("0")){
                    }else {
                        auth();
                    }
                }else {
                    Intent intent = new Intent(ProjectHomeActivity.this, LoginActvity.class);
                    jumpActivity(intent);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        final String m_szCachePath = CMTool.WEB_DIR;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Caps the app cache at 1024 * 1024 * 8 = 8,388,608 bytes (8 MB), stored under
        // CMTool.WEB_DIR.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        mWebView.getSettings().setAppCachePath(m_szCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        // Registers this activity under the name "mobile", so page scripts can call the methods
        // below marked @JavascriptInterface.
        mWebView.addJavascriptInterface(mContext, "mobile");
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is passed to openLink together with the current list URL.
                // Returning true stops the WebView from loading the URL itself.
                openLink(view, url, m_szWebUrl);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateSuccessView();
            }

        });

        WebChromeClient webChromeClient = new WebChromeClient() {

            // These openFileChooser overloads are not part of the public WebChromeClient API; they
            // only run where the WebView runtime calls them by name. Each one restricts the picker
            // to images and answers through mUploadMessage.
            protected void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                // A callback left from an earlier chooser is answered with null first, because the
                // WebView waits for every callback it hands out to be answered once.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // Returning false after clearing the callback tells the WebView that no
                    // chooser was opened, so it keeps no pending request.
                    uploadMessage = null;
                    Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);

            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {

                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title replaces the fixed "项目" heading, but only when it is non-empty.
                if (title != null && title.length() > 0) {
                    mTitle.setText(title);
                }
            }


        };

        mWebView.setWebChromeClient(webChromeClient);

        // The same access rule as onResume decides whether to load the page. Otherwise
        // updateSuccessView is called directly, because no onPageFinished will come.
        if (mApplication.IsLogin()) {
            String sign = SetMgr.GetString("user_certification", "1");
            if (sign.equals("0")){
                loadWeb();
            }else {
                updateSuccessView();
                SetMgr.PutBoolean("is_showWeb", false);
            }
        }else {
            updateSuccessView();
            SetMgr.PutBoolean("is_showWeb", false);
        }
    }

    private void auth(){
        Intent intent = new Intent(ProjectHomeActivity.this, MainWebActivity.class);
        intent.putExtra("title", "详情");
        intent.putExtra("showShare", false);
        // Sends the stored user name as a query parameter; if none is stored it is the empty
        // string, and the URL ends with "username=".
        String szUrl = Cmd.HttpXDNUrls + "zh/toCompanyRegister?username="
                + SetMgr.GetString("user_name", "");
        intent.putExtra("weburl", szUrl);
        jumpActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBaseModel eventMainModel) {
        // Events other than "logout" are ignored. On that event only the views are switched; no
        // page is loaded here.
        if (eventMainModel == null) {
            return;
        }
        if ("logout".equals(eventMainModel.getMsg())) {
            if (mApplication.IsLogin()){
                String sign = SetMgr.GetString("user_certification", "1");
                if (sign.equals("0")){
                    mLoginLayout.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }else {
                    mLoginLayout.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                    mLoginBtn.setText("立即认证");
                }
            }else {
                mLoginLayout.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                mLoginBtn.setText("立即登录");
            }

        }

    }

    private void loadWeb() {
        // Built each time from the current stored user name, so a different logged-in user gets
        // their own list.
        m_szWebUrl = Cmd.HttpXDNUrls + "zh/toProjectList?username=" + SetMgr.GetString("user_name", "");
        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl(m_szWebUrl);
        // Marks the page as shown in storage and in the field, so onResume skips reloading it.
        SetMgr.PutBoolean("is_showWeb", true);
        is_showWeb = true;
    }



    @Override
    public void back(View v) {
        // The back action steps through web history first. Only when there is no history left does
        // it clear the flag and close the screen with a slide-out animation.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            SetMgr.PutBoolean("is_showWeb", false);
            is_showWeb = false;
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    @Override
    public void onBtnCancel() {
        // Same behaviour as back, for the cancel path.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            SetMgr.PutBoolean("is_showWeb", false);
            is_showWeb = false;
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    @Subscribe
    public void onEventMainThread(String obj) {
        // Any String posted on the EventBus arrives here. When it equals the last URL opened by
        // jumpController, the screen closes with result code 10 and its own intent.
        if (obj.equals(m_szJumbUrl)){
            setResult(10, getIntent());
            finish();
        }
    }



    @JavascriptInterface
    public void jumpSignInController(final String id, final String name) {
        // Methods called from JavaScript run on a WebView background thread, so starting screens
        // is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, MySignActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("name", name);
                jumpActivity(intent);
            }
        });

    }



    @JavascriptInterface
    public void jumpController(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, MainWebActivity.class);
                // The URL is saved before launching with request code 10, so onEventMainThread and
                // onActivityResult can match the screen's return.
                m_szJumbUrl = text;
                intent.putExtra("weburl", text);
                intent.putExtra("showShare", false);
                jumpActivity(intent, 10);
            }
        });

    }

    @JavascriptInterface
    public void getUserInfo(final String methodName) {
        // Only names made of word characters, "$" and "." are accepted, such as "app.cb", because
        // the name is placed directly into a javascript: URL. Anything else, or null, is dropped.
        if (methodName == null || !methodName.matches("[\\w$.]+")) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the user is not logged in, the login screen is started with request code 1000
                // and carries methodName, so onActivityResult can call the page back after login.
                if (!((MyApplication) getApplication()).IsLogin()) {//是否登录判断
                    Intent intent = new Intent(mContext, LoginActvity.class);
                    intent.putExtra("result", "login");
                    intent.putExtra("methodName", methodName);
                    jumpActivity(intent, 1000);
                } else {
                    String getUserInfo = SetMgr.GetString("user_info", "");
                    // For example, methodName "app.cb" produces "javascript:app.cb('<stored
                    // user_info>')". The stored info is inserted between single quotes as it is.
                    String user_info = "javascript:" + methodName + "('" + getUserInfo + "')";
                    mWebView.loadUrl(user_info);
                }
            }
        });
    }

    @JavascriptInterface
    public void onBack(String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posts the list URL to every EventBus subscriber before closing.
                EventBus.getDefault().post(m_szWebUrl);
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A screen opened by jumpController that returns code 10 triggers a reload of the project
        // list.
        if (requestCode == 10 && resultCode == 10) {
            mWebView.loadUrl(m_szWebUrl);
        }

        if (requestCode == 1000){
            //1000登录
            if (((MyApplication) getApplication()).IsLogin()) {
                String getUserInfo = SetMgr.GetString("user_info", "");
                // The callback name comes back in the login screen's result intent, as put there
                // by getUserInfo.
                String methodName = intent.getStringExtra("methodName");
                String user_info = "javascript:" + methodName + "('" + getUserInfo + "')";
                mWebView.loadUrl(user_info);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null) return;
                uploadMessage.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (mUploadMessage == null) return;
                // A cancelled pick or a missing intent hands null to the page, which ends its
                // pending upload.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else
                Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
        }

    }


}
