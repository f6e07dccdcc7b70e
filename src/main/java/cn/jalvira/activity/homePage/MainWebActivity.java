/*
 * Shows one web page in a WebView, taking its URL, title, flag and share switch from the launching
 * Intent. initVariables reads those extras, initViews sets up the title bar, and loadData
 * configures the WebView, its two clients and a JavaScript bridge named "mobile" before loading
 * the page. Page scripts call the bridge to open the signing screen, open another instance of this
 * screen for a new URL, ask for user info or close the screen. onActivityResult then reloads the
 * page, passes user info to a named script function, or hands chosen files to the waiting upload
 * callback.
 */
package cn.jalvira.activity.homePage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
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
import android.widget.Toast;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.sign.MySignActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.UseExplainDialogUtils;
import cn.jalvira.utils.impl.SetMgr;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("JavascriptInterface")
public class MainWebActivity extends BaseActivity {

    /**
     * Request code for the Android 5.0+ chooser; onActivityResult matches it to deliver a Uri
     * array to uploadMessage.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Request code for the older openFileChooser path, whose single-Uri callback is kept in
     * mUploadMessage.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;
    /**
     * m_szTitle starts as the Intent title and is later replaced by each page title from
     * onReceivedTitle, so sharing uses the latest title.
     */
    private String m_szTitle, m_szWebUrl;
    private WebView m_webView;
    // Uri上传文件
    public ValueCallback<Uri[]> uploadMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // setTitle uses m_szTitle, which initVariables sets to an empty string when the extra is
        // missing or empty.
        setTitle(m_szTitle);
        m_webView = (WebView) findViewById(R.id.webView);
        setResourceRight1Image(R.mipmap.icon_share);
        //银企通
        if (m_flag != null && m_flag.equals("银企通")) {
            setShowRight1(true);
            setRight1TvDrawableLeft("说明", R.mipmap.ic_explain);
            UseExplainDialogUtils.showDialog(this, "yinqi", "银企通", "提供融资指导及资金支持，解决融资的需求。", false);
        }
        m_textRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //银企通
                if (m_flag != null && m_flag.equals("银企通")) {
                    UseExplainDialogUtils.showDialog(MainWebActivity.this, "yinqi", "银企通", "提供融资指导及资金支持，解决融资的需求。", true);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after creation only sets m_bResume, because loadData already loads
        // the page; with resumeUpdate set, every later resume reloads the start URL so the page
        // picks up a new login.
        if (getIntent().getBooleanExtra("resumeUpdate", false) && m_bResume) {
            m_webView.loadUrl(m_szWebUrl);//重新登录更新
        } else {
            m_bResume = true;
        }
    }

    @Override
    public void action_Right1Image(View v) {
        InitMenuPopWindow();
    }

    @Override
    protected void initVariables() {
        m_szWebUrl = getIntent().getStringExtra("weburl");
        m_szTitle = getIntent().getStringExtra("title");
        m_flag = getIntent().getStringExtra("flag");
        // Sharing defaults to on, but the share icon appears only after a page finishes loading.
        m_bShowShare = getIntent().getBooleanExtra("showShare", true);
        if (m_szTitle == null || m_szTitle.length() == 0) {
            m_szTitle = "";
        }
        if (StringUtils.isEmpty(m_szWebUrl)) {
            toast("系统异常，请稍候重试！");
            finish();
        }
    }

    @Override
    protected void loadData() {
        String path = CMTool.WEB_DIR;
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setDomStorageEnabled(true);
        // The application cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes and stored under
        // CMTool.WEB_DIR.
        m_webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        m_webView.getSettings().setAppCachePath(path);
        m_webView.getSettings().setAllowFileAccess(true);//设置允许访问文件数据
        m_webView.getSettings().setAppCacheEnabled(true);//设置启用或禁用缓存。
        m_webView.getSettings().setSavePassword(false);//不让 webview 记住密码。
        m_webView.getSettings().setSaveFormData(false);//不让 WebView 保存表单数据
        m_webView.getSettings().setBuiltInZoomControls(true); // 设置显示缩放按钮
        m_webView.getSettings().setSupportZoom(true); // 支持缩放
        m_webView.getSettings().setDisplayZoomControls(false); // 不显示webview缩放按钮
        // Every @JavascriptInterface method of this activity becomes callable from page script as
        // mobile.methodName(...).
        m_webView.addJavascriptInterface(this, "mobile");//将自己写的这个方法要暴露给js
        m_webView.getSettings().setUseWideViewPort(true);
        m_webView.getSettings().setLoadWithOverviewMode(true);
        m_webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation goes through openLink with the start URL, and returning true
                // stops the WebView from loading the link on its own.
                openLink(view, url, m_szWebUrl);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, switching the base view to its success state and
                // showing the share icon when showShare allows.
                updateSuccessView();
                if (m_bShowShare) {
                    setShowRight1Image(true);
                }
            }
        });

        WebChromeClient wvcc = new WebChromeClient() {

            //<input type='file' /> 类型上传表单文件
            protected void openFileChooser(ValueCallback<Uri> valueCallback) {
                // Each openFileChooser overload stores the single-Uri callback and opens a chooser
                // limited to images, whatever acceptType asks for; the answer returns under
                // FILECHOOSER_RESULTCODE.
                mUploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                MainWebActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            protected void openFileChooser(ValueCallback valueCallback, String acceptType) {
                mUploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                MainWebActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mUploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                MainWebActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            // For Android >= 5.0
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Only one callback can be pending, so an earlier one is completed with null
                // before it is replaced, which keeps the older request from waiting forever.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // Clearing the callback and returning false tells the WebView that no chooser
                    // opened, so the page does not wait for a result.
                    uploadMessage = null;
                    Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                m_szTitle = title;
                setTitle(title);
            }

        };
        // 上传文件
        m_webView.setWebChromeClient(wvcc);
        loadWeb();
    }

    @Override
    public void action_LoadAgain() {
        loadWeb();
    }

    private void loadWeb() {
        m_webView.setVisibility(View.VISIBLE);
        m_webView.loadUrl(m_szWebUrl);
    }

    @Override
    public void back(View v) {
        // Back first steps through the WebView history and closes the screen with the slide-out
        // animation only when there is no page to return to.
        if (m_webView.canGoBack()) {
            m_webView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    @Override
    public void onBtnCancel() {
        // Cancel follows the same rule as the back button.
        if (m_webView.canGoBack()) {
            m_webView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    private void InitMenuPopWindow() {
        // Shares the current title together with the start URL, not the URL of the page now shown.
        CMTool.showShare(m_szTitle, m_szWebUrl, m_szTitle, false, null, null, null, "");
    }


    @Subscribe
    public void onEventMainThread(String url) {
        // m_szJumbUrl is set only by jumpController, so before that no URL matches. Example: this
        // screen opened a child for URL X; the child's onBack posts X, this screen matches it,
        // sets result 10 and finishes, and its own opener reloads if it used request code 10.
        if (url.equals(m_szJumbUrl)) {
            setResult(10, getIntent());
            finish();
        }
    }

    private String m_szJumbUrl, m_flag;
    private boolean m_bResume, m_bShowShare;

    @JavascriptInterface
    public void jumpSignInController(final String id, final String name) {
        // Bridge methods are called off the UI thread, so each one posts its UI work through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainWebActivity.this, MySignActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("name", name);
                jumpActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void jumpController(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainWebActivity.this, MainWebActivity.class);
                // Remembering the child URL lets onEventMainThread recognise the child's close
                // event.
                m_szJumbUrl = url;
                intent.putExtra("weburl", url);
                intent.putExtra("showShare", false);
                // Request code 10: when the child finishes with result 10, onActivityResult
                // reloads this page.
                jumpActivity(intent, 10);
            }
        });
    }

    @JavascriptInterface
    public void getUserInfo(final String methodName) {
        // The name is pasted into a javascript: URL, so only word characters, dots and $ are
        // allowed; "app.cb_1" passes, while "x();y" is silently ignored.
        if (methodName == null || !methodName.matches("[\\w$.]+")) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a login, the login screen is opened with the script function name, and
                // the request 1000 branch of onActivityResult reads that name back from the
                // returned Intent.
                if (!((MyApplication) getApplication()).IsLogin()) {
                    Intent intent = new Intent(MainWebActivity.this, LoginActvity.class);
                    intent.putExtra("result", "login");
                    intent.putExtra("methodName", methodName);
                    jumpActivity(intent, 1000);
                    return;
                }
                String user_info = SetMgr.GetString("user_info", "");
                // The stored user info, or an empty string when none is saved, is passed as one
                // single-quoted argument to the named script function.
                m_webView.loadUrl("javascript:" + methodName + "('" + user_info + "')");
            }
        });
    }

    @JavascriptInterface
    public void onBack(String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posting its own start URL lets the screen that opened this one, whose
                // m_szJumbUrl matches, finish as well.
                EventBus.getDefault().post(m_szWebUrl);
                finish();
            }
        });
    }

    /**
     * 处理页面跳转、登录及文件选择的返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reloads only when a child opened by jumpController ends with result 10.
        if (requestCode == 10 && resultCode == 10) {
            m_webView.loadUrl(m_szWebUrl);
        }

        if (requestCode == 1000) {
            if (((MyApplication) getApplication()).IsLogin()) {
                String user_info = SetMgr.GetString("user_info", "");
                // The function name comes from the Intent returned by the login screen, not from
                // this screen's own fields.
                m_webView.loadUrl("javascript:" + intent.getStringExtra("methodName") + "('" + user_info + "')");
            }
        }
        // Android 5.0+ 文件选择
        if (Build.VERSION.SDK_INT >= 21) {
            Uri[] results = null;
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null) {
                    return;
                }
                results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                uploadMessage.onReceiveValue(results);
                uploadMessage = null;
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage) {
                    return;
                }
                Uri result = null;
                // A Uri is delivered only on RESULT_OK with returned data; otherwise null is
                // passed so the page stops waiting.
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }else {
                Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 上传旧版
     */
    private ValueCallback<Uri> mUploadMessage;

    @Override
    public int getMainLayout() {
        // The layout must contain the R.id.webView view that initViews looks up.
        return R.layout.activity_we_chat_web;
    }
}
