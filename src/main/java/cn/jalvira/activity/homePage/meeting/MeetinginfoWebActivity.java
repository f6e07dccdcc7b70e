/*
 * Shows a document in a WebView by putting the URL from the intent inside a viewer-service
 * address, then first checking off the main thread that this address answers with HTTP status 200.
 * initVariables reads the URL and title and closes the screen when the URL is empty. loadData
 * configures the WebView and calls loadWeb, and the retry action calls loadWeb again. The back and
 * cancel actions step back through web history before closing the screen.
 */
package cn.jalvira.activity.homePage.meeting;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;

public class MeetinginfoWebActivity extends BaseActivity {

    /**
     * Full viewer address built in the background thread and read again in onPostExecute.
     */
    private String m_url;
    /**
     * Raw document URL from the intent, sent inside the viewer address as the furl parameter.
     */
    private String m_szWebUrl;
    private WebView m_webView;
    private String m_szTitle;

    @Override
    public int getMainLayout() {
        return R.layout.activity_we_chat_web;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(m_szTitle);
        m_webView = (WebView) findViewById(R.id.webView);
        setShowRight1Image(false);

    }

    protected void initVariables() {
        m_szWebUrl = getIntent().getStringExtra("weburl");
        m_szTitle = getIntent().getStringExtra("title");
        // A missing or empty title becomes "" so setTitle always receives a string.
        if(m_szTitle == null||m_szTitle.length() == 0){
            m_szTitle = "";
        }
        // Without a document URL there is nothing to show, so the user gets a toast and the screen
        // closes.
        if(StringUtils.isEmpty(m_szWebUrl)){
            toast("系统异常，请稍候重试！");
            finish();
        }
    }

    @Override
    protected void loadData() {
        String dir = CMTool.WEB_DIR;
        /**启用支持javascript **/
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setDomStorageEnabled(true);
        // App cache capped at 1024 * 1024 * 8 = 8,388,608 bytes, stored under CMTool.WEB_DIR.
        m_webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        m_webView.getSettings().setAppCachePath(dir);
        m_webView.getSettings().setAllowFileAccess(false);
        m_webView.getSettings().setAppCacheEnabled(true);
        m_webView.getSettings().setSupportZoom(true);//支持缩放
        m_webView.getSettings().setBuiltInZoomControls(true);
        m_webView.getSettings().setUseWideViewPort(true);

        /**缩放至屏幕的大小**/
        m_webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置布局适应屏幕
        m_webView.getSettings().setLoadWithOverviewMode(true);
        m_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);//设置默认的ZoomDensity
        m_webView.getSettings().setUseWideViewPort(true);
        m_webView.setWebViewClient(new WebViewClient() {  //进度条结束
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 使用WebView加载显示url
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The content view replaces the loading state once a page finishes.
                updateSuccessView();

            }
        });
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title is ignored; the screen keeps the title taken from the intent.
                super.onReceivedTitle(view, title);
            }
        };
        m_webView.setWebChromeClient(wvcc);
        loadWeb();
    }

    @Override
    public void action_LoadAgain(){
        loadWeb();
    }

    private void loadWeb(){
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                // Uri.encode escapes the document URL so its own ? and & do not split the outer
                // query string.
                m_url = "http://ow365.cn/?i=" + Cmd.MeetingCode + "&furl=" + Uri.encode(m_szWebUrl);
                // The status request runs in doInBackground, because Android does not allow
                // network calls on the main thread.
                int status = CMTool.getRespStatus(m_url);
                return status+"";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The status comes back as text; anything other than "200" hides the WebView and
                // shows the error view, where action_LoadAgain can retry.
                if(!"200".equals(result)){
                    m_webView.setVisibility(View.GONE);
                    updateErrorView();
                }else {
                    m_webView.setVisibility(View.VISIBLE);
                    m_webView.loadUrl(m_url);
                }
            }
        }.execute();
    }

    @Override
    public void back(View v){
        finish();
    }

    @Override
    public void onBtnCancel(){
        // Back first moves through the page history inside the WebView and closes the screen only
        // when there is no history left.
        if(m_webView.canGoBack()){
            m_webView.goBack();
            return;
        }
        finish();
        // Exit uses the slide-in-from-left transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
