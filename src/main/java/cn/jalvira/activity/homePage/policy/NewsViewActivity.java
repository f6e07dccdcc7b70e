/*
 * Shows one news article's details. initVariables reads the article id and flags from the
 * launching Intent, initViews binds the views and builds a WebView in code, and loadData then asks
 * the server for the details through PolicyViewModel. When the details arrive, the HTML body is
 * rendered into that WebView, the metadata views are filled, up to three related items are listed,
 * and the article is stored through DBMgr. The title-bar buttons share the article, toggle the
 * favourite or scroll to the attachments. The collection state lives in m_bIsCollection, and every
 * UpdateCollection call copies it into the activity result, using m_nNum as the result code. After
 * each page load a script from the assets is run, and page scripts call back into
 * JavascriptInterface.openImage to open an image viewer.
 */
package cn.jalvira.activity.homePage.policy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.ShowWebImageActivity;
import cn.jalvira.activity.homePage.cloud.NewsFileActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.db.DBMgr;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.ImsNewsFile;
import cn.jalvira.model.NewsDetailsEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.PolicyViewModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

public class NewsViewActivity extends BaseActivity {
    /**
     * Result code checked in onActivityResult: any child screen that returns 100 clears the
     * comment rows and scrolls to the comment section.
     */
    private static final int RESULT_NUMBER = 100;

    private MyApplication m_application;
    private ImsNews m_imsNews;
    /**
     * Optional heading from the "tiitle" extra; when it is null, initViews shows a fixed default
     * heading instead.
     */
    private String tiitle;

    /**
     * Related items from the most recent successful fetch, each passed to OnFetchRelatedNews.
     */
    private List<ImsNews> m_listNews;
    /**
     * Fallback id from the "web_newsid" extra; FetchNews uses it only when the "newsid" extra was
     * absent.
     */
    private String m_szPolicyID;

    private LinearLayout m_layoutFileList;
    private LinearLayout m_layoutFileContent;
    private LinearLayout m_layoutRelatedNews;
    private LinearLayout m_layoutRelatedContent;

    private LinearLayout m_layoutComment;
    private LinearLayout m_layoutCommentContent;
    private boolean m_bNoMoreComment = false;

    /**
     * Hidden on the next touch-down in the scroll view and then set to null, so it is hidden at
     * most once per assignment.
     */
    private LinearLayout m_layoutDialog;
    private LinearLayout m_layoutInterpretationEnter;

    /**
     * When true, the interpretation entry finishes this screen instead of opening another
     * interpretation screen.
     */
    private boolean m_bIsInterpretation = false;
    /**
     * Starts from the long extra "isCollection", where only 1 means collected. OnFetchNews
     * overwrites it with the server's value, and the favourite callbacks flip it.
     */
    private boolean m_bIsCollection = false;

    private ImageView m_imageDown;
    private ImageView m_imageShare;
    private ImageView m_imageCollect;
    private TextView m_textBack;
    private TextView m_textTitle;

    private ScrollView m_scrollView;
    private FrameLayout m_frameContent;
    private LinearLayout m_layoutDepartment;
    private LinearLayout m_layoutIndustry;
    private LinearLayout m_layoutField;
    private LinearLayout m_layoutRegion;

    private TextView m_textNews;
    private ImageView m_imageShow;
    private TextView m_textContent;
    private TextView m_textTime;
    private TextView m_textViewCount;
    private TextView m_textDepartment;
    private TextView m_textRegion;
    private TextView m_textIndustry;
    private TextView m_textField;
    private WebView m_webContent;
    /**
     * Result code passed to setResult in UpdateCollection, so the caller gets 0 or 1 depending on
     * the "type" extra this screen was launched with.
     */
    private int m_nNum = 0;

    @Override
    public int getMainLayout() {
        return R.layout.activity_news_view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is compared, not requestCode, so whichever child returns 100 triggers
        // the reset. The comment rows are removed before scrolling to the top of the comment
        // block.
        if (resultCode == RESULT_NUMBER) {
            m_layoutCommentContent.removeAllViews();
            m_scrollView.scrollTo(0, m_layoutComment.getTop());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();

        m_imsNews = new ImsNews();
        m_imsNews.m_szNewsID = getIntent().getStringExtra("newsid");
        m_szPolicyID = getIntent().getStringExtra("web_newsid");
        tiitle = getIntent().getStringExtra("tiitle");

        m_bIsInterpretation = getIntent().getBooleanExtra("isInterpretation", false);
        // getLongExtra yields the default 0 when the extra is missing or stored as another type,
        // so a boolean or int extra under this key reads as not collected.
        m_bIsCollection = getIntent().getLongExtra("isCollection", 0) == 1;

        // The null test comes first, so a missing "type" extra selects code 0 without calling
        // equals on null; only other non-null values select 1.
        if (getIntent().getStringExtra("type") == null || getIntent().getStringExtra("type").equals("申报快讯")) {
            m_nNum = 0;
        } else {
            m_nNum = 1;
        }
    }

    /**
     * Dispatches the title-bar buttons: 1 shares, 2 toggles the favourite, 3 jumps to the
     * attachment list.
     */
    private void rightImageClick(int nType) {
        switch (nType) {
            case 1:
                InitMenuPopWindow();
                break;
            case 2:
                AddFavorite();
                break;
            case 3:
                // Attachments count as available only if the file list is visible, shown on screen
                // and its window has focus. If any check fails, a toast appears and the scroll
                // position stays unchanged.
                if (!m_layoutFileList.hasWindowFocus() || m_layoutFileList.getVisibility() != View.VISIBLE
                        || !m_layoutFileList.isShown()) {
                    toast("没有附件可供下载");
                    return;
                } else {
                    m_scrollView.scrollTo(0, m_layoutFileList.getTop());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the add request for the current user and article. On success the flag is set both in
     * the field and in the model, and then the icon and result are refreshed. A failure is ignored
     * and leaves the state as it was.
     */
    private void OnAddFavorite() {
        PolicyViewModel.AddFavorite(NewsViewActivity.this, UtilHttpRequest.getINewsResources()
                .AddFavorites(m_application.GetLocalUserID(), m_imsNews.m_szNewsID), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                m_bIsCollection = true;
                m_imsNews.m_ulIsCollection = 1;
                UpdateCollection();
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Sends the removal request with the news id first and the user id second, both turned into
     * strings. On success the flag is cleared in the field and the model, and the icon and result
     * are refreshed.
     */
    private void DeleteFavourite() {
        PolicyViewModel.DeleteMyFavourite(NewsViewActivity.this,
                UtilHttpRequest.getINewsResources().DeleteMyFavouriteInterpretation(m_imsNews.m_szNewsID + "", m_application.GetLocalUserID() + ""),
                new ResultMapCallBack() {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        m_bIsCollection = false;
                        m_imsNews.m_ulIsCollection = 0;
                        UpdateCollection();
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
    }

    /**
     * Logged-in users toggle the favourite according to the current flag. Anyone else is sent to
     * the login screen with "mark" set to "login", and nothing is retried after logging in.
     */
    private void AddFavorite() {
        if (m_application.IsLogin()) {
            if (m_bIsCollection) {
                DeleteFavourite();
            } else {
                OnAddFavorite();
            }
            // The flag only changes inside the callbacks, so this call shows the state as it was
            // when the request was issued. The callback's own UpdateCollection then shows the new
            // state.
            UpdateCollection();
        } else {
            Intent intent = new Intent(NewsViewActivity.this, LoginActvity.class);
            intent.putExtra("mark", "login");
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Sets the favourite icon and replaces the activity result with the news id and a boolean
     * "isCollection", so the caller sees the last state set before finishing. It needs
     * m_imageCollect, so it can only run once initViews has bound it.
     */
    private void UpdateCollection() {
        Intent intent = new Intent();
        intent.putExtra("newsid", m_imsNews.m_szNewsID);
        if (m_bIsCollection) {
            intent.putExtra("isCollection", true);
            m_imageCollect.setImageResource(R.mipmap.icon_news_save_on);
        } else {
            intent.putExtra("isCollection", false);
            m_imageCollect.setImageResource(R.mipmap.icon_news_save);
        }
        NewsViewActivity.this.setResult(m_nNum, intent);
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
        m_layoutInterpretationEnter = (LinearLayout) getViewById(R.id.layout_interpretation_enter);
        m_textTitle = (TextView) getViewById(R.id.text_title);
        m_textTitle.setVisibility(View.VISIBLE);
        if (tiitle != null) {
            m_textTitle.setText(tiitle);
        } else {
            m_textTitle.setText("资讯详情");
        }

        m_imageDown = (ImageView) getViewById(R.id.m_right3image);
        m_imageDown.setImageResource(R.mipmap.icon_download);

        m_imageCollect = (ImageView) getViewById(R.id.m_right2image);
        m_imageShare = (ImageView) getViewById(R.id.m_right1image);
        m_imageShare.setImageResource(R.mipmap.icon_share);

        // The favourite icon starts GONE, so it takes no taps until something makes it visible;
        // the share icon is shown.
        m_imageCollect.setVisibility(View.GONE);
        m_imageShare.setVisibility(View.VISIBLE);

        // First call: the icon follows the Intent's flag, and a default result is set before any
        // server data arrives.
        UpdateCollection();

        m_imageDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightImageClick(3);
            }
        });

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

        m_textNews = (TextView) findViewById(R.id.text_news);
        m_imageShow = (ImageView) findViewById(R.id.show_image);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textViewCount = (TextView) findViewById(R.id.text_viewcount);
        m_layoutDepartment = (LinearLayout) findViewById(R.id.layout_department);
        m_textDepartment = (TextView) findViewById(R.id.text_department);
        m_layoutRegion = (LinearLayout) findViewById(R.id.layout_region);
        m_textRegion = (TextView) findViewById(R.id.text_region);
        m_frameContent = (FrameLayout) getViewById(R.id.frame_web);
        m_textContent = (TextView) findViewById(R.id.text_content);
        m_textIndustry = (TextView) findViewById(R.id.text_industry);
        m_textField = (TextView) findViewById(R.id.text_field);
        m_layoutIndustry = (LinearLayout) findViewById(R.id.layout_industry);
        m_layoutField = (LinearLayout) findViewById(R.id.layout_field);
        m_layoutFileList = (LinearLayout) findViewById(R.id.layout_file_list);
        m_layoutFileContent = (LinearLayout) findViewById(R.id.layout_file_content);
        m_layoutRelatedNews = (LinearLayout) findViewById(R.id.layout_related_news);
        m_layoutRelatedContent = (LinearLayout) findViewById(R.id.layout_related_content);
        m_layoutComment = (LinearLayout) findViewById(R.id.layout_comment);
        m_layoutCommentContent = (LinearLayout) findViewById(R.id.layout_comment_content);

        // The WebView is created here but added to m_frameContent only in OnFetchNews, once there
        // is content to show.
        m_webContent = new WebView(this);
        WebSettings webSettings = m_webContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        // Page scripts reach JavascriptInterface.openImage through the window object named
        // "imagelistener".
        m_webContent.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
        m_webContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The image script is injected again after every page finish, not only after the
                // first one.
                addImageClickListener();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
        });
        // From an interpretation screen this just finishes. Otherwise it opens
        // NewsInterpretationViewActivity for this article with empty filter extras and "isNews"
        // set to true.
        m_layoutInterpretationEnter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (m_bIsInterpretation) {
                    NewsViewActivity.this.finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(NewsViewActivity.this, NewsInterpretationViewActivity.class);
                    intent.putExtra("newsid", m_imsNews.m_szNewsID);
                    intent.putExtra("type", "");
                    intent.putExtra("place", "");
                    intent.putExtra("department", "");
                    intent.putExtra("province", "");
                    intent.putExtra("city", "");
                    intent.putExtra("isNews", true);
                    jumpActivity(intent);
                }
            }
        });
        // Returning false leaves the touch to the ScrollView, so scrolling still works.
        m_scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (m_layoutDialog != null) {
                            m_layoutDialog.setVisibility(View.GONE);
                            m_layoutDialog = null;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // reaching the bottom does not load more comments
                        if (m_scrollView.getChildAt(0).getMeasuredHeight() <= v.getHeight() + v.getScrollY()) {
                            if (!m_bNoMoreComment) {
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void loadData() {
        FetchNews();
    }

    /**
     * GetXns must return non-null, because equals is called on it.
     */
    public void OnC2SReceivedPacket(CmdPacket cmd) {
        String xns = cmd.GetXns();
        String command = cmd.GetCmd();

        // packets are recognised but not handled here
        if (xns.equals("XNS_IM")) {
            if (command.equals("FETCH_NEWS")) {
            } else if (command.equals("FETCH_RELATED_NEWS")) {
            } else if (command.equals("FETCH_NEWS_FILE")) {
            }
        }
    }

    private void FetchNews() {
        // The "newsid" extra wins when present; otherwise the "web_newsid" value is requested. The
        // user id is turned into a string for the request.
        PolicyViewModel.FetchNewsDateils(NewsViewActivity.this, m_imsNews.m_szNewsID != null ?
                (UtilHttpRequest.getINewsResources()
                        .FetchNewsDetails(m_imsNews.m_szNewsID, m_application.GetLocalUserID() + "")) :
                (UtilHttpRequest.getINewsResources()
                        .FetchNewsDetails(m_szPolicyID, m_application.GetLocalUserID() + "")), new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object result) {
                NewsDetailsEntity entity = (NewsDetailsEntity) result;
                // The related list is taken even when the response carries no news, so related
                // rows can appear beside the error view.
                m_listNews = entity.related;
                if (entity.news != null) {
                    m_imsNews = entity.news;
                    // The article is rendered before updateSuccessView switches the screen state.
                    OnFetchNews();
                    updateSuccessView();
                } else {
                    updateErrorView();
                }
                // Every related item is passed on, and OnFetchRelatedNews itself stops adding rows
                // after three.
                if (m_listNews != null) {
                    for (int index = 0; index < m_listNews.size(); index++) {
                        OnFetchRelatedNews(m_listNews.get(index));
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed request shows the same success view, with the views left unfilled.
                // updateErrorView is used only when a response arrives without news.
                updateSuccessView();
            }
        });
    }

    private void OnFetchNews() {
        // The server's value replaces the flag read from the Intent.
        m_bIsCollection = (m_imsNews.m_ulIsCollection == 1) ? true : false;
        UpdateCollection();
        // UpdateCollection runs before this check, so the result is still updated while finishing,
        // but the views are left unfilled.
        if (isFinishing()) {
            return;
        }

        // The interpretation entry appears only when both the title and the detail are non-null.
        if (m_imsNews.m_strTitle == null || m_imsNews.m_szDetail == null) {
            m_layoutInterpretationEnter.setVisibility(View.GONE);
        } else {
            m_layoutInterpretationEnter.setVisibility(View.VISIBLE);
        }

        // setImage
        if (!StringUtils.isEmpty(m_imsNews.m_szPic)) {
            ImageLoaderUtil.defaultImage(m_imageShow, m_imsNews.m_szPic);
            m_imageShow.setVisibility(View.VISIBLE);
        }
        m_textNews.setText(m_imsNews.m_strTitle);
        m_textTime.setText(String.format("发布时间: %s", CMTool.getNewsFormatedTime(m_imsNews.m_ulDate)));
        m_textViewCount.setText(String.format("浏览次数: %d次", m_imsNews.m_ulViewCount));
        m_layoutDepartment.setVisibility(m_imsNews.m_szDepartment == null ? View.GONE : View.VISIBLE);
        m_textDepartment.setText(m_imsNews.m_szDepartment);
        m_layoutRegion.setVisibility(View.VISIBLE);
        // A place equal to that one fixed value is shown alone. Any other place joins province,
        // city and district with spaces, and String.format prints a null part as "null", e.g. "A
        // null C".
        if (m_imsNews.m_strPlace != null && m_imsNews.m_strPlace.equals("中央"))
            m_textRegion.setText("中央");
        else
            m_textRegion.setText(String.format("%s %s %s", m_imsNews.m_strProvince, m_imsNews.m_strCity, m_imsNews.m_strDistrict));

        m_textIndustry.setText(m_imsNews.m_strIndustry);
        m_layoutIndustry.setVisibility(m_imsNews.m_strIndustry == null ? View.GONE : View.VISIBLE);

        m_textField.setText(m_imsNews.m_strField);
        m_layoutField.setVisibility(m_imsNews.m_strField == null ? View.GONE : View.VISIBLE);

        m_textContent.setVisibility(View.GONE);
        m_frameContent.setVisibility(View.VISIBLE);
        // m_szContent must be non-null for trim. Images get a max width of 100% and auto height so
        // they fit the screen, and tables are stretched to full width; e.g. "<img src=x>" becomes
        // "<img style=\"max-width:100%;height:auto;\" src=x>".
        String htmkString = m_imsNews.m_szContent.trim()
                .replace("<img", "<img style=\"max-width:100%;height:auto;\"")
                .replace("<table", "<table width=\"100%\"");
        // The body is wrapped in a span for line spacing and word breaking. Newlines become <br/>
        // only after trim has removed the leading and trailing ones.
        htmkString = "<span style=\"line-height:180%;word-break:break-all;\">" + htmkString + "</span>";
        htmkString = htmkString.replace("\n", "<br/>");
        // With a null base URL the page loads as about:blank, so relative links in the content do
        // not resolve against any server.
        m_webContent.loadDataWithBaseURL(null, htmkString, "text/html", "UTF-8", null);

        int sizei = 16;
        m_webContent.getSettings().setDefaultFontSize(sizei);
        // The WebView joins the layout only now, after its content has been loaded.
        m_frameContent.addView(m_webContent);

        // The rendered article is stored for the local user, and then the view returns to the top.
        DBMgr.InsertImsNews(((MyApplication) getApplication()).GetLocalUserID(), m_imsNews);
        m_scrollView.scrollTo(0, 0);
    }

    private void addImageClickListener() {
        // runs the script from assets/imageload.js in the loaded page
        String js = getFromAssets("imageload.js");
        if (!TextUtils.isEmpty(js)) {
            m_webContent.loadUrl(js);
        }

    }

    /**
     * Reads the asset line by line and drops the line breaks, so the script must still work on one
     * line (no // comments). Any exception is printed and "" is returned.
     */
    private String getFromAssets(String fileName) {
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null) {
                Result += line;
            }
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Bridge object exposed to page scripts; its context is the activity that launches the image
     * viewer.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 点击图片回调方法
         */
        @android.webkit.JavascriptInterface
        public void openImage(String max, int pos) {
            // The @android.webkit.JavascriptInterface annotation is what lets page scripts call
            // this method on newer Android. The passed string and position go to
            // ShowWebImageActivity as "image_urls" and "position".
            Intent intent = new Intent();
            intent.putExtra("image_urls", max);
            intent.putExtra("position", pos);
            intent.setClass(context, ShowWebImageActivity.class);
            jumpActivity(intent);
        }

    }

    private void OnFetchRelatedNews(ImsNews news) {
        // The section is made visible even when the cap below stops the row from being added.
        m_layoutRelatedNews.setVisibility(View.VISIBLE);
        // Rows are added only while the child count is 0, 1 or 2, counting any children already in
        // the layout. With five related items, three rows appear and the fourth call returns here
        // at count 3.
        if (m_layoutRelatedContent.getChildCount() > 2) {
            return;
        }
        View convertView = LayoutInflater.from(this).inflate(R.layout.view_relatednews_list, null);

        TextView textName = (TextView) convertView.findViewById(R.id.text_name);
        textName.setText(news.m_strTitle);

        convertView.setTag(news);
        // Opens a fresh NewsViewActivity for the tapped item, copying the filter extras from this
        // Intent, and finishes this screen so the stack does not grow. "tiitle", "web_newsid",
        // "isInterpretation" and "isCollection" are not copied, so the new screen falls back to
        // their defaults.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImsNews item = (ImsNews) v.getTag();
                Intent oldintent = getIntent();
                Intent intent = new Intent(NewsViewActivity.this, NewsViewActivity.class);
                intent.putExtra("newsid", item.m_szNewsID);
                intent.putExtra("type", oldintent.getStringExtra("type"));
                intent.putExtra("place", oldintent.getStringExtra("place"));
                intent.putExtra("department", oldintent.getStringExtra("department"));
                intent.putExtra("province", oldintent.getStringExtra("province"));
                intent.putExtra("city", oldintent.getStringExtra("city"));
                intent.putExtra("industry", oldintent.getStringExtra("industry"));
                intent.putExtra("field", oldintent.getStringExtra("field"));
                intent.putExtra("scale", oldintent.getStringExtra("scale"));
                NewsViewActivity.this.finish();
                jumpActivity(intent);
            }
        });

        m_layoutRelatedContent.addView(convertView);
    }

    private void OnFetchNewsFile(CmdPacket cmd) {
        // Each call shows the file list and the download button and appends one more attachment
        // row built from the packet.
        m_layoutFileList.setVisibility(View.VISIBLE);
        m_imageDown.setVisibility(View.VISIBLE);
        ImsNewsFile file = new ImsNewsFile(cmd);
        View convertView = LayoutInflater.from(this).inflate(R.layout.view_news_filelist, null);

        TextView textFileName = (TextView) convertView.findViewById(R.id.text_filename);
        textFileName.setText(file.m_strFileName);

        convertView.setTag(file);
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Logged-in users open NewsFileActivity with the file's id, name, length, news id
                // and path. Anyone else is sent to the login screen instead.
                if (m_application.IsLogin()) {
                    ImsNewsFile item = (ImsNewsFile) v.getTag();
                    Intent intent = new Intent(NewsViewActivity.this, NewsFileActivity.class);
                    intent.putExtra("fileid", item.m_ulFileID);
                    intent.putExtra("filename", item.m_strFileName);
                    intent.putExtra("filelength", item.m_ulFileLength);
                    intent.putExtra("newsid", item.m_ulNewsID);
                    intent.putExtra("filepath", item.m_strFilePath);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    Intent intent = new Intent(NewsViewActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
        m_layoutFileContent.addView(convertView);
    }

    /**
     * 分享功能
     */
    private void InitMenuPopWindow() {
        // The share uses m_szTitle and the raw HTML of m_szContent. The link ends with the article
        // id, or with the news id when the article id is empty; e.g. an empty article id with news
        // id "42" gives HttpWebUrl + "Article/ArticeDetail/42".
        String title = m_imsNews.m_szTitle;
        String content = m_imsNews.m_szContent;
        String cuurl = Cmd.HttpWebUrl + "Article/ArticeDetail/" + (StringUtils.isEmpty(m_imsNews.m_szArticleId) ? m_imsNews.m_szNewsID : m_imsNews.m_szArticleId);
        CMTool.showShare(title, cuurl, content, false, null, null, this, "");
    }
}
