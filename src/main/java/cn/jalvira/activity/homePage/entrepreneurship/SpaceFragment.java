/*
 * Shows an HTML brief passed in the fragment arguments inside a WebView and lets the page open
 * tapped images in ShowWebImageActivity. initViews wraps and adjusts the markup, loads it, and
 * hands every link to an external ACTION_VIEW intent. When the page finishes, the text of the
 * imageload.js asset is passed to loadUrl. Page script can call back into
 * JavascriptInterface.openImage under the name imagelistener.
 */
package cn.jalvira.activity.homePage.entrepreneurship;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.ShowWebImageActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.utils.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SpaceFragment extends BaseFragment {

    private WebView m_webBrief;
    private String m_szBrief;

    @Override
    protected void initVariables() {
        // An empty or missing brief is replaced by placeholder text, so the WebView always has
        // something to show.
        m_szBrief = getArguments().getString("brief");
        if (StringUtils.isEmpty(m_szBrief))
            m_szBrief = "暂无相关数据!";
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_webBrief = getViewById(R.id.web_brief);

        m_webBrief.getSettings().setJavaScriptEnabled(true);
        m_webBrief.addJavascriptInterface(new JavascriptInterface(getActivity()),"imagelistener");

        m_webBrief.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                addImageClickListener();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);//设置Action
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));//设置内容地址
                startActivity(intent);//执行意图
                // Returning true keeps the WebView from navigating itself; every link leaves the
                // fragment for whatever app handles the URL.
                return true;
            }
        });

        String html1 = "<span style=\"line-height:180%;word-break:break-all;\">" + m_szBrief.trim();
        String html2 = "</span>";

        String html3 = html1 + html2;
        // Inline styles cap images at the view width with proportional height and stretch tables
        // to full width, so wide content fits the WebView.
        html3 = html3.replace("<img", "<img style=\"max-width:100%;height:auto;\"");
        html3 = html3.replace("<table", "<table width=\"100%\"");

        // 换行符转为 HTML 换行
        html3 = html3.replace("\n", "<br/>");
        // With a null base URL, relative links and image paths in the brief are not resolved
        // against any server.
        m_webBrief.loadDataWithBaseURL(null, html3, "text/html", "UTF-8", null);
        m_webBrief.getSettings().setDefaultFontSize(14);
    }

    /**
     * 给图片添加点击事件
     */
    private void addImageClickListener() {
        // An empty result, which getFromAssets returns on any read error, skips the call.
        String js = getFromAssets("imageload.js");
        if (!TextUtils.isEmpty(js))
            m_webBrief.loadUrl(js);
    }

    /**
     * [获取assets资源]
     */
    private String getFromAssets(String fileName) {
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            // Lines are concatenated with no separator, so the returned script text has no line
            // breaks.
            while ((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Exposed to page script as imagelistener; it keeps the context it was built with, and
     * openImage builds the intent from that context.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        //点击图片回调方法
        //必须添加注解,否则无法响应
        @android.webkit.JavascriptInterface
        public void openImage(String imageUrls, int position) {
            Intent intent = new Intent();
            intent.putExtra("image_urls", imageUrls);
            intent.putExtra("position", position);
            intent.setClass(context, ShowWebImageActivity.class);
            jumpActivity(intent);
        }
    }

    @Override
    protected void loadData() {
        // Nothing is fetched here: the content came in the arguments and was loaded in initViews,
        // so the success view is shown at once.
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_space;
    }
}
