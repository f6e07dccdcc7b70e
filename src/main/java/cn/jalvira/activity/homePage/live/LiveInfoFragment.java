/*
 * Renders a live stream's HTML description, passed in under the "liveinfo" argument, in a white
 * WebView. Images are scaled to the screen width, tables are stretched to full width, and text is
 * set at 16 with 180% line height.
 */
package cn.jalvira.activity.homePage.live;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseFragment;

public class LiveInfoFragment extends BaseFragment {

    private MyApplication m_application;
    private WebView m_webviewLiveInfo;

    String m_szLiveInfo;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_szLiveInfo = getArguments().getString("liveinfo");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_webviewLiveInfo = (WebView)getViewById(R.id.live_info_webview);

        m_webviewLiveInfo.setBackgroundColor(Color.WHITE);

        // m_szLiveInfo must already be set by initVariables. Every img tag gains max-width:100%
        // and every table tag gains width 100%, so wide content fits the screen; the span adds
        // line spacing and lets long words wrap.
        String content= "<span style=\"line-height:180%;word-break:break-all;\">"+m_szLiveInfo.trim()
                .replace("<img", "<img style=\"max-width:100%;height:auto;\"")
                .replace("<table","<table width=\"100%\"") + "</span>";

        m_webviewLiveInfo.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        m_webviewLiveInfo.getSettings().setDefaultFontSize(16);
    }

    @Override
    protected void loadData() {

        // Nothing is fetched here, because the content already arrived through the arguments.
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_live_info;
    }
}
