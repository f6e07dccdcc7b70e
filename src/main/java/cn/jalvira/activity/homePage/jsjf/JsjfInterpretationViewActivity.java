/*
 * Shows the detail page of one policy interpretation item, fetched from the server by the id
 * passed in the "newsid" extra. initVariables creates a placeholder ImsNews holding only that id
 * and reads the "isNews" and "isCollection" extras. initViews wires the title bar, the WebView and
 * the two footer links. loadData then calls FetchNews, whose callback swaps in the fetched ImsNews
 * and fills the views through OnFetchNews. Favourite add and delete requests update
 * m_imsNews.m_ulIsCollection and m_bIsCollection. onBtnCancel reads that field when setting the
 * result.
 */
package cn.jalvira.activity.homePage.jsjf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.MainWebActivity;
import cn.jalvira.activity.homePage.ShowWebImageActivity;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.db.DBMgr;
import cn.jalvira.interfaces.INewsResource;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.EmptyUtils;
import cn.jalvira.viewModel.PolicyViewModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * All work happens in the initVariables, initViews and loadData hooks inherited from BaseActivity,
 * plus the network callbacks they start.
 */
public class JsjfInterpretationViewActivity extends BaseActivity {

    private MyApplication m_application;
    private LinearLayout m_layoutPolicyBack;//政策解读；
    private LinearLayout m_layoutReadDetails;//阅读全文；
    private ScrollView m_scrollView; //滚动视图;
    private ImageView m_imageCollect; //收藏图标;
    private ImageView m_imageShare; //分享图标;
    private TextView m_textNews; //标题;
    private TextView m_textTime; //发布时间;
    private TextView m_textViewCount; //浏览次数;
    private TextView m_textContent; //内容显示;
    private WebView m_webContent;	//html的内容显示控件；
    /**
     * Read from the "isNews" extra, default false; it decides whether the policy-back link just
     * finishes or opens NewsViewActivity.
     */
    private boolean m_bIsNews = false;//是否是最新资讯;
    /**
     * First set from the "isCollection" extra, then replaced by the server value in FetchNews and
     * flipped by the favourite callbacks; it picks the collect icon.
     */
    private boolean m_bIsCollection = false;//是否收藏;
    /**
     * Holds only the id until FetchNews succeeds, then refers to the object returned by the
     * server.
     */
    private ImsNews m_imsNews;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setHiddenTitleView();
        m_textBack = (TextView) getViewById(R.id.text_back);
        m_textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnCancel();
            }
        });
        m_textTitle = (TextView) getViewById(R.id.text_title);
        m_textTitle.setVisibility(View.VISIBLE);
        m_textTitle.setText("解读详情");
        m_imageCollect = (ImageView) getViewById(R.id.m_right2image);
        m_imageShare = (ImageView) getViewById(R.id.m_right1image);
        m_imageShare.setImageResource(R.mipmap.icon_share);
        // The collect icon starts hidden, so only the share icon can be tapped after this setup.
        m_imageCollect.setVisibility(View.GONE);
        m_imageShare.setVisibility(View.VISIBLE);
        // This dereferences m_imsNews and reads m_bIsCollection, so it needs the placeholder from
        // initVariables to exist already.
        UpdateCollection();

        m_imageCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightImageClick(2);
            }
        });

        m_imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightImageClick(1);
            }
        });

        m_scrollView = (ScrollView) findViewById(R.id.scroll_view);
        m_layoutPolicyBack = (LinearLayout) getViewById(R.id.layout_policy_back);
        m_layoutReadDetails = (LinearLayout)getViewById(R.id.layout_read_details);
        m_textNews = (TextView) findViewById(R.id.text_news);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textViewCount = (TextView) findViewById(R.id.text_viewcount);
        m_webContent = (WebView) findViewById(R.id.web_content);
        m_textContent = (TextView) findViewById(R.id.text_content);

        WebSettings webSettings = m_webContent.getSettings();
        // JavaScript must be on so that the script injected by addImageClickListener can run and
        // call the "imagelistener" bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        m_webContent.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
        m_webContent.setWebViewClient(new WebViewClient() {

            // WebView calls this once for every resource it loads, so the image-click script is
            // injected again for each one, for example five times for a page with four images plus
            // the HTML itself.
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                addImageClickListener();
            }

        });
        m_layoutPolicyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OnFetchNews hides this layout once data arrives, so this handler only runs while
                // the layout is still shown.
                if (m_bIsNews)//最新资讯直接返回即可;
                {
                    finish();
                } else//否则打开对应的资讯详情;
                {
                    Intent intent = new Intent();
                    intent.setClass(JsjfInterpretationViewActivity.this, NewsViewActivity.class);
                    // The filter extras are sent as empty strings and isInterpretation as true, so
                    // NewsViewActivity gets every key it may read.
                    intent.putExtra("newsid", m_imsNews.m_szNewsID);
                    intent.putExtra("type", "");
                    intent.putExtra("place", "");
                    intent.putExtra("department", "");
                    intent.putExtra("province","");
                    intent.putExtra("city","");
                    intent.putExtra("isInterpretation",true);
                    jumpActivity(intent);
                }
            }
        });
        m_layoutReadDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JsjfInterpretationViewActivity.this, MainWebActivity.class);
                // This layout is visible only when m_szReadUrl is non-empty (see OnFetchNews), so
                // the url passed here is normally set.
                intent.putExtra("weburl", m_imsNews.m_szReadUrl);
                intent.putExtra("title", "解读详情");
                intent.putExtra("flag", "解读详情");
                intent.putExtra("showShare", false);
                jumpActivity(intent);
            }
        });
    }

    /**
     * 点击标题栏的右侧	Image按钮;
     *
     * @param  isImageID
     *            1: 分享图标; 2: 收藏图标;
     */
    private void rightImageClick(final int isImageID) {
        // Any id other than 1 or 2 does nothing.
        if (isImageID == 1)//分享图标;
        {
            InitMenuPopWindow();
        } else if(isImageID == 2)//收藏图标;
        {
            AddFavorite();
        }
    }


    @Override
    public void onBtnCancel()
    {
        // The activity result is RESULT_OK only when the item ends unfavourited (m_ulIsCollection
        // 0). Otherwise no result is set before finishing.
        if (m_imsNews.m_ulIsCollection == 0)//如果解读取消了收藏;
        {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void OnAddFavorite()
    {
        INewsResource newsResource = UtilHttpRequest.getINewsResources();
        // The request sends the local user id and the item id as strings. Only the success
        // callback changes state, so a failed request leaves the icon and flags as they were.
        PolicyViewModel.AddFavorite(this, newsResource.AddReadFavorites(m_application.GetLocalUserID() + "", m_imsNews.m_szNewsID), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                m_imsNews.m_ulIsCollection = 1;//改变本条新闻是否收藏的字段;
                m_bIsCollection = true;
                UpdateCollection();
            }

            @Override
            public void onFailure(String e) {
            }
        });
    }

    private void DeleteFavourite() {
        // Unlike the add request, this one passes the item id first and the user id second. It
        // also changes state only on success.
        PolicyViewModel.DeleteMyFavourite(this, UtilHttpRequest.getINewsResources()
                .DeleteMyFavouriteInterpretation(m_imsNews.m_szNewsID + "", m_application.GetLocalUserID() + ""), new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                m_imsNews.m_ulIsCollection = 0;
                m_bIsCollection = false;
                UpdateCollection();
            }

            @Override
            public void onFailure(String e) {

            }
        });

    }

    /**
     * 更新收藏按钮的图标;
     */
    private void UpdateCollection() {
        // The intent built here is filled but never started or returned. Only the icon change has
        // a visible effect.
        Intent intent = new Intent();
        intent.putExtra("newsid", m_imsNews.m_szNewsID);
        if (m_bIsCollection) {
            intent.putExtra("isCollection", true);
            m_imageCollect.setImageResource(R.mipmap.icon_news_save_on);
        } else {
            intent.putExtra("isCollection", false);
            m_imageCollect.setImageResource(R.mipmap.icon_news_save);
        }
    }

    private void AddFavorite()
    {
        // Logged-in users toggle the favourite: delete if m_bIsCollection is true, otherwise add.
        // Users who are not logged in are sent to LoginActvity with mark "login" instead.
        if (m_application.IsLogin()) {
            if (m_bIsCollection)
                DeleteFavourite();
            else
                OnAddFavorite();

            // This redraws the icon at once with the old flag, because the request has not
            // answered yet. The callback redraws it again when the server succeeds.
            UpdateCollection();
            return;
        }

        Intent intent = new Intent(this, LoginActvity.class);
        intent.putExtra("mark", "login");
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }


    private void InitMenuPopWindow() {
        // The shared link is Cmd.HttpWebUrl plus "/ZCT/PolicyReadDetail/" plus the item id. The
        // title and raw content of the item go with it.
        String url = Cmd.HttpWebUrl + "/ZCT/PolicyReadDetail/" + m_imsNews.m_szNewsID;
        CMTool.showShare(m_imsNews.m_szTitle, url, m_imsNews.m_szContent, false, null, null, null, "");
    }

    @Override
    protected void initVariables() {
        m_imsNews = new ImsNews();
        m_imsNews.m_szNewsID = getIntent().getStringExtra("newsid");
        m_application = (MyApplication) getApplication();
        m_bIsNews = getIntent().getBooleanExtra("isNews",false);
        // getLongExtra falls back to 0, so a missing extra means not favourited. Only the exact
        // value 1 counts as favourited.
        m_bIsCollection = getIntent().getLongExtra("isCollection",0) == 1;//是否已收藏;
    }

    @Override
    protected void loadData() {
        FetchNews();
    }

    private void FetchNews() {
        // The fetch uses the id from the intent and the static session id of MyApplication.
        PolicyViewModel.FetchNewsInterpretationDateils(this, UtilHttpRequest.getINewsResources().FetchNewsDetailsRead(m_imsNews.m_szNewsID, MyApplication.m_szSessionId), new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object t) {
                // The fetched object replaces the placeholder. A null result shows the error view
                // instead of filling the page.
                m_imsNews = (ImsNews) t;
                if (m_imsNews != null) {
                    OnFetchNews();

                    // The server's favourite flag overrides the value from the intent extra.
                    m_bIsCollection = (m_imsNews.m_ulIsCollection == 1);
                    UpdateCollection();
                    updateSuccessView();
                } else
                    updateErrorView();
            }

            @Override
            public void onFailure(String msg) {
                updateErrorView();
            }
        });
    }

    private void OnFetchNews() {
        // The callback can arrive after the user has left the screen. Views are not touched once
        // the activity is finishing.
        if(JsjfInterpretationViewActivity.this.isFinishing())return;
        m_layoutPolicyBack.setVisibility(View.GONE);
        if (EmptyUtils.isEmpty(m_imsNews.m_szReadUrl)) {
            m_layoutReadDetails.setVisibility(View.GONE);
        } else {
            m_layoutReadDetails.setVisibility(View.VISIBLE);
        }

        m_textNews.setText(m_imsNews.m_szTitle);
        // Each format string takes one value: the formatted m_ulDate for %s, and m_ulViewCount for
        // %d.
        String szTime = String.format("\u53D1\u5E03\u65F6\u95F4: %s", CMTool.getNewsFormatedTime(m_imsNews.m_ulDate));
        m_textTime.setText(szTime);
        szTime = String.format("\u6D4F\u89C8\u6B21\u6570: %d\u6B21", m_imsNews.m_ulViewCount);
        m_textViewCount.setText(szTime);
        m_textContent.setVisibility(View.GONE);
        // The HTML WebView is used and the plain TextView stays hidden. Because trim is called on
        // m_szContent below, that field must not be null.
        m_webContent.setVisibility(View.VISIBLE);
        //在html里面设置line-height,会使行间距加倍
        String szHtml ="<span style=\"line-height:180%;word-break:break-all;\">" + m_imsNews.m_szContent.trim()
                .replace("<img", "<img style=\"max-width:100%;height:auto;\"")
                .replace("<table", "<table width=\"100%\"")
                + "</span>";
        // The HTML is built in steps. Every "<img" gets a max-width style so images shrink to the
        // screen, and every "<table" gets width 100%. The whole text is wrapped in a span with
        // 180% line height. Finally each newline becomes <br/>. For example, "a\n<img src=x>"
        // becomes "a<br/><img style=...max-width... src=x>" inside the span.
        szHtml = szHtml.replace("\n", "<br/>");
        // With no base URL, relative links in the content have nothing to resolve against.
        m_webContent.loadDataWithBaseURL(null, szHtml, "text/html", "UTF-8", null);
        m_webContent.getSettings().setDefaultFontSize(16);
        // This passes the current user id and the fetched item to DBMgr.InsertImsNews on every
        // successful load.
        DBMgr.InsertImsNews(((MyApplication) getApplication()).GetLocalUserID(), m_imsNews);
        // Returns to the top so a new item is not shown at an old scroll offset.
        m_scrollView.scrollTo(0,0);
    }

    /**
     * 注入js函数监听
     */
    private void addImageClickListener() {
        // An asset that cannot be read yields an empty string, and then nothing is injected.
        String js = getFromAssets("imageload.js");
        if (!TextUtils.isEmpty(js)) {
            // The asset text is passed unchanged as the URL, so the file itself must hold a form
            // that loadUrl runs.
            m_webContent.loadUrl(js);
        }
    }

    /**
     * Registered under the name "imagelistener". Page script calls openImage on it to open a
     * tapped image full screen.
     */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String szImage, int position) {
            // The string from the page is forwarded as is under "image_urls", along with the index
            // of the tapped image.
            Intent intent = new Intent();
            intent.putExtra("image_urls", szImage);
            intent.putExtra("position", position);
            intent.setClass(context, ShowWebImageActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        }
    }

    /**
     * 通过读取assets中的imageload.js实现功能
     */
    private String getFromAssets(String fileName) {
        // Lines are joined with no separator, so the script must not depend on line breaks. Any
        // exception gives "".
        String result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                result += line;
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_news_interpretation_view;
    }


}
