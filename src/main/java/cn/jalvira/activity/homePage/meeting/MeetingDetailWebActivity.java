/*
 * Shows the meeting notice HTML passed in the "content" extra inside a WebView. initVariables
 * rewrites the markup, initViews finds the view, and loadData loads the markup and turns on zoom
 * and a wide-viewport, single-column layout.
 */
package cn.jalvira.activity.homePage.meeting;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

/**
 * 会议详情
 */

public class MeetingDetailWebActivity extends BaseActivity {

    private WebView m_webContent;
    private String m_szWebContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        m_szWebContent = getIntent().getStringExtra("content");
        // Without content the activity shows an error toast and finishes; the return skips the
        // string edits below, which would fail on null.
        if (m_szWebContent == null){
            toast("系统异常，请重试！");
            finish();
            return;
        }
        // Every img tag gets max-width 100% and auto height so images shrink to the screen width;
        // the wrapping span sets the line height and breaks long words.
        m_szWebContent = m_szWebContent.replace("<img","<img style=\"max-width:100%;height:auto;\"");
        m_szWebContent = "<span style=\"line-height:180%;word-break:break-all;\">"+m_szWebContent+"</span>";
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("会议通知");
        m_webContent = (WebView) findViewById(R.id.web_content);
    }

    @Override
    protected void loadData() {

        WebSettings mWebSettings;
        // With a null base URL, relative links in the markup have nothing to resolve against.
        m_webContent.loadDataWithBaseURL(null, m_szWebContent, "text/html", "UTF-8", null);

        mWebSettings = m_webContent.getSettings();
        mWebSettings.setDefaultFontSize(16);
        mWebSettings.setSupportZoom(true);//支持缩放
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setUseWideViewPort(true);//自适应分辨率
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setLoadWithOverviewMode(true);

        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_detail_web;
    }
}
