/*
 * Shows the detail page of one subscribed news item. loadData asks the application's IMC layer to
 * fetch the item whose id came in the launching intent. The answer arrives later as a command
 * packet through OnC2SReceivedPacket, which reaches this activity because initVariables registers
 * it as a packet listener and onDestroy removes it. OnFetchWebNews copies the packet into
 * m_imsNews, fills the header rows, renders the body as plain text or as HTML in a WebView, and
 * then requests the item's files. The favourite, share and attachment actions all read m_imsNews,
 * and the favourite flag is mirrored into the collect icon by UpdateCollection.
 */
package cn.jalvira.activity.toDo.mysubscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.ShowWebImageActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.INewsResource;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.viewModel.PolicyViewModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

public class SubscibeViewActivity extends BaseActivity implements IPacketNotify {
    private MyApplication m_application;
    private ImageView m_imageDown;
    private ImageView m_imageCollect;
    private ImageView m_imageShare;
    private TextView m_textNews;
    private LinearLayout m_layoutType;
    private TextView m_textType;
    private TextView m_textTime;
    private TextView m_textViewCount;
    private LinearLayout m_layoutDepartment;
    private TextView m_textDepartment;
    private LinearLayout m_layoutRegion;
    private TextView m_textRegion;
    private TextView m_textContent;
    private WebView m_webContent;
    private TextView m_textIndustry;
    private TextView m_textField;
    private LinearLayout m_layoutIndustry;
    private LinearLayout m_layoutField;
    private ScrollView m_viewScroll;
    private LinearLayout m_layoutFileList;

    /**
     * Starts false and changes only in the success callbacks of the add and delete requests;
     * nothing in the fetch path sets it.
     */
    private boolean m_bIsCollection = false;
    /**
     * Null until the first FETCH_WEB_NEWS packet arrives, and replaced with a fresh object on
     * every such packet.
     */
    private ImsNews m_imsNews; //当前资讯
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // The three right-hand title icons are download, collect and share; their click handlers
        // below pass the codes 3, 2 and 1 that rightImageClick switches on.
        m_imageDown = (ImageView) getViewById(R.id.m_right3image);
        m_imageDown.setImageResource(R.mipmap.icon_download);
        m_imageCollect = (ImageView) getViewById(R.id.m_right2image);
        m_imageShare = (ImageView) getViewById(R.id.m_right1image);
        m_imageShare.setImageResource(R.mipmap.icon_share);

        m_imageDown.setVisibility(View.GONE);
        m_imageCollect.setVisibility(View.GONE);
        m_imageShare.setVisibility(View.GONE);

        // Runs before any data arrives, so the icon shows the not-collected image because the flag
        // is still false.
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

        m_textNews = (TextView) findViewById(R.id.text_news);
        m_layoutType = (LinearLayout) findViewById(R.id.layout_type);
        m_textType = (TextView) findViewById(R.id.text_type);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textViewCount = (TextView) findViewById(R.id.text_viewcount);
        m_layoutDepartment = (LinearLayout) findViewById(R.id.layout_department);
        m_textDepartment = (TextView) findViewById(R.id.text_department);
        m_layoutRegion = (LinearLayout) findViewById(R.id.layout_region);
        m_textRegion = (TextView) findViewById(R.id.text_region);
        m_textContent = (TextView) findViewById(R.id.text_content);
        this.m_webContent = (WebView) this.findViewById(R.id.web_content);
        m_textIndustry = (TextView) findViewById(R.id.text_industry);
        m_textField = (TextView) findViewById(R.id.text_field);
        m_layoutIndustry = (LinearLayout) findViewById(R.id.layout_industry);
        m_layoutField = (LinearLayout) findViewById(R.id.layout_field);
        m_viewScroll = (ScrollView) findViewById(R.id.scroll);
        m_layoutFileList = (LinearLayout) findViewById(R.id.layout_file_list);
        m_textTitle.setText("订阅详情");
        setShowRight1Image(false);

        // JavaScript is enabled so that the script injected from assets can run and call back into
        // the object registered under the name "imagelistener".
        m_webContent.getSettings().setJavaScriptEnabled(true);
        m_webContent.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
        // onLoadResource fires for every resource the page loads, so the image-click script is
        // injected again each time, for example once per image in the content.
        m_webContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                addImageClickListener();
            }
        });
    }

    private void rightImageClick(int id) {
        switch (id) {
            case 1:
                InitMenuPopWindow();
                break;
            case 2:
                //收藏
                AddFavorite();
                break;
            case 3:
                //查看附件
                if (m_layoutFileList.hasWindowFocus()
                        && m_layoutFileList.getVisibility() == View.VISIBLE
                        && m_layoutFileList.isShown()) {
                    // Scrolls vertically by the list's top offset within its parent, leaving the
                    // horizontal position at 0.
                    m_viewScroll.scrollTo(0, m_layoutFileList.getTop());
                } else {
                    toast("没有附件可供下载");
                }
                break;
        }

    }

    /**
     * Deletes the current item from the favourites, identified by its numeric id converted to a
     * string. On success it clears the flag and redraws the icon; on failure the state stays as it
     * was.
     */
    private void DeleteFavourite() {
        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        String newsId = m_imsNews.m_ulNewsID + "";
        PolicyViewModel.DeleteMyFavourite(this, iNewsResource.DeleteMyFavourite(newsId, m_application.m_szSessionId), new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                m_bIsCollection = false;
                UpdateCollection();
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * Opens the login screen, with extra "mark" set to "login" and a slide animation, when the
     * user is not logged in. Otherwise it toggles: a collected item is deleted, any other item is
     * added. The UpdateCollection call right after runs before either request answers, so it
     * redraws the current state; the callbacks redraw it again once the server replies.
     */
    private void AddFavorite() {
        if (this.m_application.IsLogin()) {
            if (m_bIsCollection) {
                DeleteFavourite();
            } else
                OnAddFavorite();
            UpdateCollection();
        } else {
            Intent intent = new Intent(this, LoginActvity.class);
            intent.putExtra("mark", "login");
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    private void UpdateCollection() {
        if (m_bIsCollection)
            m_imageCollect.setImageResource(R.mipmap.icon_news_save_on);
        else
            m_imageCollect.setImageResource(R.mipmap.icon_news_save);
    }

    /**
     * Unlike delete, add identifies the item by its string id m_szNewsID. Success sets the flag
     * and redraws the icon.
     */
    private void OnAddFavorite() {
        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        PolicyViewModel.AddFavorite(this, iNewsResource.AddFavorite(m_application.m_szSessionId, m_imsNews.m_szNewsID), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                m_bIsCollection = true;
                UpdateCollection();
            }

            @Override
            public void onFailure(String msg) {

            }
        });

    }

    @Override
    protected void initVariables() {
        // The registration is undone in onDestroy, so packet delivery to this activity ends when
        // it is destroyed.
        m_application = (MyApplication) getApplication();
        m_application.AddPacketNotifyListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    protected void loadData() {
        // The id comes from the "web_newsid" extra; a missing extra yields 0, which is still sent.
        // The reply arrives asynchronously as a packet.
        m_application.m_IMCImpl.FetchWebNews(getIntent().getLongExtra("web_newsid", 0));
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket cmdPacket) {
        // Only packets with namespace "XNS_IM" and command "FETCH_WEB_NEWS" are handled; every
        // other packet is ignored.
        String strXns = cmdPacket.GetXns();
        String strCmd = cmdPacket.GetCmd();
        if (strXns.equals("XNS_IM")) {
            if (strCmd.equals("FETCH_WEB_NEWS")) {
                //网站资讯查询
                OnFetchWebNews(cmdPacket);
            }
        }
    }

    private void OnFetchWebNews(CmdPacket cmdPacket) {
        // The scroll view is shown only once data has arrived.
        m_viewScroll.setVisibility(View.VISIBLE);
        this.m_imsNews = new ImsNews();
        this.m_application.m_IMCImpl.PopCmdPacketToImsNews(cmdPacket, this.m_imsNews);
        updateSuccessView();

        //类别
        m_layoutType.setVisibility(this.m_imsNews.m_szType.equals("") ? View.GONE : View.VISIBLE);
        m_textType.setText(this.m_imsNews.m_szType);

        m_textNews.setText(this.m_imsNews.m_szTitle);
        m_textTime.setText(String.format("发布时间: %s", CMTool.getNewsFormatedTime(this.m_imsNews.m_ulDate)));
        m_textViewCount.setText(String.format("浏览次数: %d", this.m_imsNews.m_ulViewCount));

        //发文部门
        m_layoutDepartment.setVisibility(this.m_imsNews.m_szDepartment.equals("") ? View.GONE : View.VISIBLE);
        m_textDepartment.setText(this.m_imsNews.m_szDepartment);
        //行政区域
        m_layoutRegion.setVisibility(View.VISIBLE);
        if (this.m_imsNews.m_szPlace.equals("中央"))
            m_textRegion.setText(this.m_imsNews.m_szPlace);
        else
            m_textRegion.setText(String.format("%s %s", this.m_imsNews.m_szProvince, this.m_imsNews.m_szCity));
        //所属行业
        m_textIndustry.setText(this.m_imsNews.m_szIndustry);
        m_layoutIndustry.setVisibility(this.m_imsNews.m_szIndustry.equals("") ? View.GONE : View.VISIBLE);
        //所属领域
        m_textField.setText(this.m_imsNews.m_szField);
        m_layoutField.setVisibility(this.m_imsNews.m_szField.equals("") ? View.GONE : View.VISIBLE);

        // Any occurrence of "img" or "table" in the content, even in plain prose, routes it to the
        // WebView; all other content goes to the TextView.
        if (this.m_imsNews.m_szContent.contains("img") || this.m_imsNews.m_szContent.contains("table")) {
            m_textContent.setVisibility(View.GONE);
            m_webContent.setVisibility(View.VISIBLE);

            // Wraps the body in a span with 180% line height and break-all wrapping, and rewrites
            // the tags so images and tables fit the screen width. For example, "<img src=x>"
            // becomes "<img style="max-width:100%;height:auto;" src=x>".
            String content = "<span style=\"line-height:180%;word-break:break-all;\">"
                    + this.m_imsNews.m_szContent.trim().replace("<img", "<img style=\"max-width:100%;height:auto;\"")
                    .replace("<table", "<table width=\"100%\"")
                    + "</span>";
            // Newlines become <br/> because HTML would otherwise collapse them into spaces.
            content = content.replace("\n", "<br/>");
            m_webContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            m_webContent.getSettings().setDefaultFontSize(16);
        } else {
            m_textContent.setVisibility(View.VISIBLE);
            m_webContent.setVisibility(View.GONE);
            m_textContent.setText(this.m_imsNews.m_szContent.trim());
        }
        m_textContent.setText(this.m_imsNews.m_szContent.trim());
        // Returns to the top so each newly loaded item starts at its header, then asks for the
        // files attached to the item's numeric id.
        m_viewScroll.scrollTo(0, 0);
        m_application.m_IMCImpl.FetchNewsFile(m_imsNews.m_ulNewsID);

    }

    // 注入js函数监听
    private void addImageClickListener() {
        // An empty result, which is what a failed asset read returns, skips injection. loadUrl
        // executes the text only if the asset holds a javascript: URL.
        String javascript = getFromAssets("imageload.js");
        if (!TextUtils.isEmpty(javascript)) {
            m_webContent.loadUrl(javascript);
        }
    }

    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String jsonUrls, int position) {
            Intent intent = new Intent();
            intent.putExtra("image_urls", jsonUrls);
            intent.putExtra("position", position);
            intent.setClass(context, ShowWebImageActivity.class);
            jumpActivity(intent);
        }
    }


    /**
     * Concatenates the lines without separators, so line breaks are dropped: "a\nb" reads as "ab".
     * On any exception it prints the stack trace and returns "".
     */
    private String getFromAssets(String fileName) {
        try {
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
     * Builds the share link from the numeric news id and passes the title, link and content to the
     * share panel. The panel's favourite action goes through AddFavorite, so it keeps the same
     * login check and toggle.
     */
    private void InitMenuPopWindow() {
        String url = String.format("http://m.news.example/NewsView.aspx?newsid=%d", m_imsNews.m_ulNewsID);
        CMTool.showShare(m_imsNews.m_szTitle,
                url,
                m_imsNews.m_szContent,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddFavorite();
                    }
                },
                null,
                null, "");
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_subscribe_view;
    }
}
