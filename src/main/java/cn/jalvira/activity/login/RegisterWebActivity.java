/*
 * Shows one web page, taken from the launching intent's "weburl" extra, in a WebView, and exposes
 * this activity to the page's JavaScript as "mobile". Through that bridge the page can open a
 * nested copy of this activity for another URL, open MySignActivity, ask for the stored user info,
 * or close itself while posting its start URL on EventBus. A nested page that finishes with result
 * 10 makes its opener reload. A matching EventBus post makes an activity set result 10 and close.
 * File-upload requests from the page are sent to a picker, and onActivityResult hands the chosen
 * file back to the callback stored by the chooser hook that matches the SDK level.
 */
package cn.jalvira.activity.login;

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
import cn.jalvira.activity.mine.sign.MySignActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RegisterWebActivity extends BaseActivity {

    private WebView m_webView;
    private String m_szWebUrl;
    private String m_szTitle;
    /**
     * URL of the most recent nested page opened by jumpController; onEventMainThread compares
     * posted strings against it.
     */
    private String m_szJumbUrl;
    /**
     * Stays false until the first onResume, so that first resume does not reload the page loadData
     * has just started.
     */
    private boolean m_bResume;
    private boolean m_bShowShare;
    private String m_flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_we_chat_web;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(m_szTitle);
        m_webView = (WebView) findViewById(R.id.webView);

        setResourceRight1Image(R.mipmap.icon_share);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Trace: the first resume sets m_bResume to true. A later resume, after returning from
        // another screen, reloads m_szWebUrl only when the intent carried resumeUpdate=true.
        if (getIntent().getBooleanExtra("resumeUpdate", false) && m_bResume) {
            m_webView.loadUrl(m_szWebUrl);
        } else {
            m_bResume = true;
        }
    }

    @Override
    protected void initVariables() {
        m_szWebUrl = getIntent().getStringExtra("weburl");
        m_szTitle = getIntent().getStringExtra("title");
        m_flag = getIntent().getStringExtra("flag");
        // Defaults to true; jumpController passes false, so nested pages never show the share
        // icon.
        m_bShowShare = getIntent().getBooleanExtra("showShare", true);
        // A null or empty title becomes "", so initViews passes a non-null title to setTitle.
        if (m_szTitle == null || m_szTitle.length() == 0) {
            m_szTitle = "";
        }
        // Without a URL there is nothing to load, so the activity shows a toast and closes.
        if (StringUtils.isEmpty(m_szWebUrl)) {
            toast("系统异常，请稍候重试！");
            finish();
        }
    }

    @Override
    protected void loadData() {
        String cachePath = CMTool.WEB_DIR;
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes of application cache, stored under CMTool.WEB_DIR.
        m_webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        m_webView.getSettings().setAppCachePath(cachePath);
        m_webView.getSettings().setAllowFileAccess(true);
        m_webView.getSettings().setAppCacheEnabled(true);
        m_webView.getSettings().setSavePassword(false);
        m_webView.getSettings().setSaveFormData(false);
        m_webView.getSettings().setBuiltInZoomControls(true);
        m_webView.getSettings().setSupportZoom(true);
        m_webView.getSettings().setDisplayZoomControls(false);
        // Makes every @JavascriptInterface method below callable from page script, for example
        // mobile.jumpController(url). WebView calls these methods on a background thread, which is
        // why each one switches to runOnUiThread before it touches views or starts activities.
        m_webView.addJavascriptInterface(this, "mobile");
        // 支持双击缩放
        m_webView.getSettings().setUseWideViewPort(true);
        // 支持内容自适应屏幕大小
        m_webView.getSettings().setLoadWithOverviewMode(true);

        m_webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(view, url, m_szWebUrl);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateSuccessView();
                if (m_bShowShare) {
                    setShowRight1Image(true);
                }
            }

        });

        WebChromeClient webChromeClient = new WebChromeClient() {

            // This openFileChooser overload and the two below store a single-URI callback in
            // mUploadMessage and open an image picker. Its result returns with
            // FILECHOOSER_RESULTCODE and is handled in the pre-21 branch of onActivityResult.
            protected void openFileChooser(ValueCallback uploadMsg,
                    String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                RegisterWebActivity.this
                        .startActivityForResult(Intent
                                .createChooser(i, "File Browser"),
                                FILECHOOSER_RESULTCODE);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                    ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // Any earlier pending callback is answered with null first, so that request
                // completes before the new callback replaces it.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    Toast.makeText(getBaseContext(),
                            "Cannot Open File Chooser", Toast.LENGTH_LONG)
                            .show();
                    return false;
                }
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                    String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                RegisterWebActivity.this
                        .startActivityForResult(Intent
                                .createChooser(i, "File Browser"),
                                FILECHOOSER_RESULTCODE);

            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                RegisterWebActivity.this
                        .startActivityForResult(Intent.createChooser(i,
                                "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                m_szTitle = title;
                setTitle(title);
            }
        };
        m_webView.setWebChromeClient(webChromeClient);

        // 第一次加载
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
    public void back(View view) {
        // Back steps through the WebView history first. The activity finishes, with the slide-out
        // animation, only when no earlier page remains.
        if (m_webView.canGoBack()) {
            m_webView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    @Override
    public void onBtnCancel() {
        if (m_webView.canGoBack()) {
            m_webView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    @Subscribe
    public void onEventMainThread(String url) {
        if (url.equals(m_szJumbUrl)) {
            setResult(10, getIntent());// 刷新父界面
            finish();
        }
    }

    @JavascriptInterface
    public void jumpSignInController(final String id, final String name) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(RegisterWebActivity.this,
                        MySignActivity.class);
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
                Intent intent = new Intent(RegisterWebActivity.this,
                        RegisterWebActivity.class);
                m_szJumbUrl = url;
                intent.putExtra("weburl", m_szJumbUrl);
                intent.putExtra("showShare", false);
                jumpActivity(intent, 10);
            }
        });

    }

    @JavascriptInterface
    public void getUserInfo(final String methodName) {
        // Only names made of word characters, '$' and '.' are accepted, because the name is
        // spliced into a javascript: URL. For example, "app.onUser" passes, while "f('x')" is
        // ignored.
        if (methodName == null || !methodName.matches("[\\w$.]+")) {
            return;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // When logged in, calls the page function with the stored user_info string as a
                // single-quoted argument. Otherwise it opens the login screen with request code
                // 1000 and passes the method name along.
                if (((MyApplication) getApplication()).IsLogin()) {
                    String userInfo = SetMgr.GetString("user_info", "");
                    m_webView.loadUrl("javascript:" + methodName + "('"
                            + userInfo + "')");
                } else {
                    Intent intent = new Intent(RegisterWebActivity.this,
                            LoginActvity.class);
                    intent.putExtra("result", "login");
                    intent.putExtra("methodName", methodName);
                    jumpActivity(intent, 1000);
                }
            }
        });

    }

    @JavascriptInterface
    public void onBack(String title) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                EventBus.getDefault().post(m_szWebUrl);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result 10 from request 10 means a nested page opened by jumpController closed through
        // onEventMainThread, so this page reloads.
        if (requestCode == 10 && resultCode == 10) {
            // 刷新界面
            m_webView.loadUrl(m_szWebUrl);
        }
        // After the login screen returns, the JavaScript function named in the returned intent's
        // "methodName" extra is called with the user info, but only if login succeeded.
        if (requestCode == 1000 && ((MyApplication) getApplication()).IsLogin()) {
            String userInfo = SetMgr.GetString("user_info", "");
            m_webView.loadUrl("javascript:"
                    + intent.getStringExtra("methodName") + "('" + userInfo
                    + "')");
        }

        // On API 21 and later the result goes to the array callback through parseResult. Older
        // devices use the single-URI callback.
        if (Build.VERSION.SDK_INT >= 21) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams
                        .parseResult(resultCode, intent));
                uploadMessage = null;
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage)
                    return;
                // The data URI is taken only on RESULT_OK; a cancelled picker delivers null, which
                // still completes the page's request.
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else
                Toast.makeText(getBaseContext(), "Failed to Upload Image",
                        Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Single-URI callback stored by the openFileChooser overloads and cleared after each delivery.
     */
    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 2;
    /**
     * URI-array callback stored by onShowFileChooser and cleared after each delivery or launch
     * failure.
     */
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;
}
