/*
 * Shows one policy interpretation article: the news id comes in through the launching intent, the
 * detail is fetched from the news resource, and the result is drawn as title, time and view count
 * plus HTML in a WebView. initVariables seeds m_imsNews with only the id. FetchNews replaces it
 * with the server object and then OnFetchNews fills the views and stores the article in the local
 * database. Share and favourite actions read the same m_imsNews. Favourite requests flip
 * m_bIsCollection only on success, and UpdateCollection redraws the icon from that flag.
 */
package cn.jalvira.activity.homePage.policy;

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

public class NewsInterpretationViewActivity extends BaseActivity {

    private LinearLayout m_layoutPolicyBack;
    private ScrollView m_scrollView;
    private TextView m_textNews;
    private TextView m_textTime;
    private TextView m_textViewCount;
    private TextView m_textContent;

    private MyApplication m_application;
    /**
     * Starts as an empty ImsNews that holds only the intent's id, then is replaced whole by the
     * fetched object; every handler here reads its fields.
     */
    private ImsNews m_imsNews;
    /**
     * Taken from the "isNews" extra; when true, the back-to-policy row just closes this screen
     * instead of opening another.
     */
    private boolean m_bIsNews = false;
    private ImageView m_imageCollect;
    private ImageView m_imageShare;
    /**
     * Mirrors m_imsNews.m_ulIsCollection (1 means collected) and alone decides which favourite
     * icon is drawn.
     */
    private boolean m_bIsCollection = false;
    private LinearLayout m_layoutReadDetails;

    private WebView m_webContent;

    @Override
    public int getMainLayout() {
        return R.layout.activity_news_interpretation_view;
    }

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
        m_imageCollect.setVisibility(View.GONE);
        m_imageShare.setVisibility(View.VISIBLE);
        // Reads m_imsNews.m_szNewsID, so m_imsNews must already exist when initViews runs, or this
        // throws NullPointerException.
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
        m_layoutReadDetails = (LinearLayout) getViewById(R.id.layout_read_details);
        m_textNews = (TextView) findViewById(R.id.text_news);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textViewCount = (TextView) findViewById(R.id.text_viewcount);

        m_webContent = (WebView) findViewById(R.id.web_content);
        m_textContent = (TextView) findViewById(R.id.text_content);

        WebSettings settings = m_webContent.getSettings();
        // JavaScript must be on for the injected image script and the "imagelistener" bridge below
        // to run.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // 添加js交互接口类，并起别名 imagelistener
        m_webContent.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");

        // onLoadResource fires once per loaded resource, so the image-click script is injected
        // again each time, which covers images that load late.
        m_webContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                addImageClickListener();
            }
        });

        m_layoutPolicyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this screen was opened from a news page, finishing returns to that page
                // rather than stacking a new one.
                if (m_bIsNews) {
                    finish();
                    return;
                }
                // Otherwise opens NewsViewActivity for the same id, with empty filter extras and
                // isInterpretation set to true.
                Intent intent = new Intent();
                intent.setClass(NewsInterpretationViewActivity.this, NewsViewActivity.class);
                intent.putExtra("newsid", m_imsNews.m_szNewsID);
                intent.putExtra("type", "");
                intent.putExtra("place", "");
                intent.putExtra("department", "");
                intent.putExtra("province", "");
                intent.putExtra("city", "");
                intent.putExtra("isInterpretation", true);
                jumpActivity(intent);
            }
        });

        m_layoutReadDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // m_szReadUrl is only filled after the fetch, and OnFetchNews shows this row only
                // when that URL is non-empty.
                Intent intent = new Intent(NewsInterpretationViewActivity.this, MainWebActivity.class);
                intent.putExtra("weburl", m_imsNews.m_szReadUrl);
                intent.putExtra("title", "解读详情");
                intent.putExtra("flag", "解读详情");
                intent.putExtra("showShare", false);
                jumpActivity(intent);
            }
        });
    }

    /**
     * 1 opens the share sheet and 2 toggles the favourite; any other value does nothing.
     */
    private void rightImageClick(int type) {
        switch (type) {
            case 1:
                InitMenuPopWindow(); //菜单弹窗
                break;
            case 2:
                AddFavorite();
                break;
        }

    }

    @Override
    public void onBtnCancel() {
        // The caller gets RESULT_OK only when the article is not collected at exit; otherwise no
        // result is set before finishing.
        if (m_imsNews.m_ulIsCollection == 0) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void OnAddFavorite() {

        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        // Prefixing "" turns the user id into a String, whatever type GetLocalUserID returns.
        String readUserid = "" + m_application.GetLocalUserID();
        String m_szNewsID = m_imsNews.m_szNewsID;

        PolicyViewModel.AddFavorite(this, iNewsResources.AddReadFavorites(readUserid, m_szNewsID), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> resultBody) {

                // Local state changes only on success; the empty onFailure leaves the flag and
                // icon as they were.
                m_imsNews.m_ulIsCollection = 1;
                m_bIsCollection = true;

                UpdateCollection();
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    // 删除我的收藏解读
    private void DeleteFavourite() {

        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        String newsid = "" + m_imsNews.m_szNewsID;
        String readUserid = "" + m_application.GetLocalUserID();

        PolicyViewModel.DeleteMyFavourite(this, iNewsResources.DeleteMyFavouriteInterpretation(newsid, readUserid), new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> resultBody) {

                m_imsNews.m_ulIsCollection = 0;
                m_bIsCollection = false;

                UpdateCollection();
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    // 解读 更新收藏状态
    private void UpdateCollection() {
        Intent intent = new Intent();
        intent.putExtra("newsid", m_imsNews.m_szNewsID);
        // true draws icon_news_save_on, false draws icon_news_save.
        if (m_bIsCollection) {
            intent.putExtra("isCollection", true);
            m_imageCollect.setImageResource(R.mipmap.icon_news_save_on);
        } else {
            intent.putExtra("isCollection", false);
            m_imageCollect.setImageResource(R.mipmap.icon_news_save);
        }
    }

    private void AddFavorite() {
        if (m_application.IsLogin()) {
            // Toggles: a collected article is removed from favourites, any other is added.
            if (m_bIsCollection) {
                DeleteFavourite();
            } else {
                OnAddFavorite();
            }

            // Runs at once with the unchanged flag; the request callbacks call UpdateCollection
            // again once the server confirms.
            UpdateCollection();
        } else {
            // A user who is not logged in is sent to the login screen with mark "login"; the
            // favourite action is not retried afterwards.
            Intent intent = new Intent(this, LoginActvity.class);
            intent.putExtra("mark", "login");
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    // 显示分享
    private void InitMenuPopWindow() {

        // For news id "42" this yields Cmd.HttpWebUrl followed by "/ZCT/PolicyReadDetail/42",
        // shared with the title and raw content.
        String szShateMsgUrl = Cmd.HttpWebUrl + "/ZCT/PolicyReadDetail/" + m_imsNews.m_szNewsID;

        CMTool.showShare(m_imsNews.m_szTitle,
                szShateMsgUrl,
                m_imsNews.m_szContent, false, null, null, null, "");
    }

    @Override
    protected void initVariables() {
        m_imsNews = new ImsNews();
        m_imsNews.m_szNewsID = getIntent().getStringExtra("newsid");
        m_application = (MyApplication) getApplication();
        m_bIsNews = getIntent().getBooleanExtra("isNews", false);
        // The extra is read as a long: 1 gives true, and any other value, including a missing
        // extra (default 0), gives false.
        m_bIsCollection = getIntent().getLongExtra("isCollection", 0) == 1;
    }

    @Override
    protected void loadData() {
        FetchNews();
    }

    private void FetchNews() {

        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        String m_szNewsID = m_imsNews.m_szNewsID;
        // The session id is read from the static field on MyApplication, not from this activity.
        String sessionId = MyApplication.m_szSessionId;

        PolicyViewModel.FetchNewsInterpretationDateils(this, iNewsResources.FetchNewsDetailsRead(m_szNewsID, sessionId), new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object resultBody) {

                ImsNews imsNews = (ImsNews) resultBody;
                if (imsNews != null) {
                    // Replacing the whole object means the id shown and used from here on is the
                    // server's, not the intent's.
                    m_imsNews = imsNews;

                    OnFetchNews();

                    // The server's collection state overrides the value passed in the
                    // "isCollection" extra.
                    m_bIsCollection = m_imsNews.m_ulIsCollection == 1;
                    UpdateCollection();

                    updateSuccessView();
                } else {
                    updateErrorView();
                }
            }

            @Override
            public void onFailure(String msg) {
                updateErrorView();
            }
        });
    }

    private void OnFetchNews() {
        // The request can finish after the user has left; touching views of a finishing activity
        // is skipped.
        if (isFinishing()) {
            return;
        }

        // The back-to-policy row is hidden after every successful load, so its click handler can
        // only be reached before the fetch completes.
        m_layoutPolicyBack.setVisibility(View.GONE);
        if (EmptyUtils.isEmpty(m_imsNews.m_szReadUrl)) {
            // 没有解读url，隐藏解读详情
            m_layoutReadDetails.setVisibility(View.GONE);
        } else {
            m_layoutReadDetails.setVisibility(View.VISIBLE);
        }
        m_textNews.setText(m_imsNews.m_szTitle);
        m_textTime.setText(String.format("发布时间: %s", CMTool.getNewsFormatedTime(m_imsNews.m_ulDate)));
        m_textViewCount.setText(String.format("浏览次数: %d次", m_imsNews.m_ulViewCount));

        m_textContent.setVisibility(View.GONE);
        m_webContent.setVisibility(View.VISIBLE);
        // m_szContent must be non-null here; trim on null throws NullPointerException.
        String szContent = m_imsNews.m_szContent.trim();

        String szHead = "<span style=\"line-height:180%;word-break:break-all;\">";
        String szTail = "</span>";

        // Example: "<img src=a>" becomes "<img style="max-width:100%;height:auto;" src=a>", so
        // images shrink to the view width.
        szContent = szContent.replace("<img", "<img style=\"max-width:100%;height:auto;\"");
        szContent = szContent.replace("<table", "<table width=\"100%\"");

        szContent = szHead + szContent + szTail;

        // Runs after trim and wrapping, so only inner newlines become breaks: "<p>a\nb</p>" ends
        // as "<p>a<br/>b</p>" inside the span.
        szContent = szContent.replace("\n", "<br/>");

        // With a null base URL, relative links in the content have no base to resolve against.
        m_webContent.loadDataWithBaseURL(null, szContent, "text/html", "UTF-8", null);
        WebSettings webSettings = m_webContent.getSettings();
        webSettings.setDefaultFontSize(16);

        // Stores the fetched article locally under the current user's id on every successful load.
        DBMgr.InsertImsNews(((MyApplication) getApplication()).GetLocalUserID(), m_imsNews);

        // New content was just loaded, so the outer scroll is reset to the top.
        m_scrollView.scrollTo(0, 0);

    }

    private void addImageClickListener() {
        // An empty string means the asset could not be read, and then nothing is injected.
        String js = getFromAssets("imageload.js");
        if (!TextUtils.isEmpty(js)) {
            m_webContent.loadUrl(js);
        }
    }

    private String getFromAssets(String fileName) {
        try {
            // Lines are joined with no separator, so the script's line breaks are lost.
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Exposed to page script as "imagelistener"; only methods marked with the annotation can be
     * called from JavaScript.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String img, int position) {
            Intent intent = new Intent();
            intent.putExtra("image_urls", img);
            intent.putExtra("position", position);
            intent.setClass(context, ShowWebImageActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
