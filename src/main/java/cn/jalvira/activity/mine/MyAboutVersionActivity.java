/*
 * Shows the release notes for the installed version in a WebView, after a background check that
 * the page's URL answers with status 200. The URL is Cmd.HttpUrl, then the app_version string,
 * then the version name, then .html. Either the error layout or the WebView is shown. The success
 * view is marked when the error layout appears or when a page finishes loading, so loadData itself
 * does nothing.
 */
package cn.jalvira.activity.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.view.AppUpdate;

/**
 * 版本说明
 */
public class MyAboutVersionActivity extends BaseActivity {
    private WebView m_webContent;
    private LinearLayout m_layoutError;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("版本说明");

        m_webContent = (WebView) findViewById(R.id.web_content);
        m_layoutError = (LinearLayout) findViewById(R.id.layout_error);

        m_webContent.setHorizontalScrollBarEnabled(false);
        m_webContent.setVerticalScrollBarEnabled(false);
        m_webContent.getSettings().setJavaScriptEnabled(true);
        m_webContent.getSettings().setSupportZoom(false);
        m_webContent.getSettings().setBuiltInZoomControls(false);
        m_webContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        m_webContent.getSettings().setDefaultTextEncodingName("UTF -8");

        m_webContent.setWebViewClient(new WebViewClient() {
            // Loading the URL into the same view and returning true keeps every followed link
            // inside this WebView instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 内容还是在当前WebView中打开
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateSuccessView();
            }
        });

        final String strUrl = cn.jalvira.utils.Cmd.HttpUrl + getString(R.string.app_version) + AppUpdate.GetVerName(this) + ".html";
        // 先检查说明页是否可访问，再决定显示网页或错误页
        new AsyncTask<String, Integer, String>() {
            // The status request runs off the main thread in doInBackground; onPostExecute then
            // changes the views on the main thread.
            @Override
            protected String doInBackground(String... params) {
                // Joining with an empty string turns the status into text, so only a status of 200
                // becomes "200"; every other value takes the error branch.
                return "" + CMTool.getRespStatus(strUrl);
            }

            @Override
            protected void onPostExecute(String strReturnData) {
                super.onPostExecute(strReturnData);

                if (!"200".equals(strReturnData)) {
                    m_layoutError.setVisibility(View.VISIBLE);
                    m_webContent.setVisibility(View.GONE);
                    updateSuccessView();
                } else {
                    m_layoutError.setVisibility(View.GONE);
                    m_webContent.setVisibility(View.VISIBLE);
                    m_webContent.loadUrl(strUrl);
                }
            }
        }.execute();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_about_version;
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initVariables() {
    }
}
