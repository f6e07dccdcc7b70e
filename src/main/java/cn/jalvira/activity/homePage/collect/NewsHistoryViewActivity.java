/*
 * Shows the detail page for one news item opened from the user's collection. loadData reads the
 * "newsid" extra and FetchNews requests the details; on success OnFetchNews fills the header views
 * and renders the HTML body in a WebView. When the page finishes loading, a script read from
 * assets is run so that taps on images call back into JavascriptInterface.openImage, which opens
 * an image viewer. The three title-bar icons go through rightImageClick to share, toggle the
 * favourite state, or scroll to the attachment list. m_imsNews is shared state set only by the
 * fetch callback, and every favourite or share path depends on it being non-null.
 */
package cn.jalvira.activity.homePage.collect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import cn.jalvira.activity.homePage.cloud.NewsFileActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.INewsResource;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.ImsNewsFile;
import cn.jalvira.model.NewsDetailsEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.viewModel.PolicyViewModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

public class NewsHistoryViewActivity extends BaseActivity implements IPacketNotify {

    /**
     * Raw string taken from the "newsid" intent extra and sent unchanged in the details request;
     * it may be null if the extra is absent.
     */
    public   String m_szNewsID;
    /**
     * Null until the details request succeeds with a news object; m_ulIsCollection on it is 1 for
     * collected and anything else for not collected.
     */
    private ImsNews m_imsNews;
    private TextView m_textNews;
    private TextView m_textTime;
    private TextView m_textViewCount;
    private LinearLayout m_layoutType;
    private TextView m_textType;
    private LinearLayout m_layoutDepartment;
    private TextView m_textDepartment;
    private TextView m_textContent;
    private LinearLayout m_layoutFileList;
    private LinearLayout m_layoutFileContent;
    private WebView m_webContent;
    private ImageView m_imageCollect;
    private ImageView m_imageShare;
    private ScrollView m_viewScroll;
    private ImageView m_imageDown;
    private LinearLayout m_layoutRegion;
    private TextView m_textRegion;
    private LinearLayout m_layoutIndustry;
    private TextView m_textIndustry;
    private TextView m_textField;
    private LinearLayout m_layoutField;
    private MyApplication m_application;
    private long m_ulNewsId;
    @Override
    public int getMainLayout() {
        return R.layout.activity_news_history_view;
    }

    @Override
    protected void initVariables() {
        m_application= (MyApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The default title bar is hidden, so the back button, title and three right icons below
        // are wired by hand.
        setHiddenTitleView();

        m_textBack =(TextView)getViewById(R.id.text_back);
        m_textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnCancel();
            }
        });
        m_textTitle=(TextView)getViewById(R.id.text_title);
        m_textTitle.setVisibility(View.VISIBLE);
        m_textTitle.setText("新闻详情");

        m_imageDown = (ImageView) getViewById(R.id.m_right3image);
        m_imageDown.setImageResource(R.mipmap.icon_download);
        m_imageCollect = (ImageView) getViewById(R.id.m_right2image);
        m_imageCollect.setImageResource(R.mipmap.icon_news_save_on);
        m_imageShare = (ImageView) getViewById(R.id.m_right1image);
        m_imageShare.setImageResource(R.mipmap.icon_share);

        m_imageCollect.setVisibility(View.VISIBLE);
        m_imageShare.setVisibility(View.VISIBLE);

        // Each icon passes its slot number to rightImageClick: 3 is download, 2 is collect, 1 is
        // share.
        m_imageDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightImageClick(3);
            }
        });
        m_imageCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightImageClick(2);
            }
        });
        m_imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rightImageClick(1);
            }
        });

        m_textNews = (TextView) findViewById(R.id.text_news);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textViewCount = (TextView) findViewById(R.id.text_viewcount);
       m_layoutType = (LinearLayout) findViewById(R.id.layout_type);
        m_textType = (TextView) findViewById(R.id.text_type);
        m_layoutDepartment = (LinearLayout) findViewById(R.id.layout_department);
        m_textDepartment = (TextView) findViewById(R.id.text_department);
        m_layoutRegion = (LinearLayout) findViewById(R.id.layout_region);
        m_textRegion = (TextView) findViewById(R.id.text_region);
        m_textContent = (TextView) findViewById(R.id.text_content);
        m_webContent = (WebView) findViewById(R.id.web_content);
        m_textIndustry = (TextView) findViewById(R.id.text_industry);
        m_textField = (TextView) findViewById(R.id.text_field);
        m_layoutIndustry = (LinearLayout) findViewById(R.id.layout_industry);
        m_layoutField = (LinearLayout) findViewById(R.id.layout_field);
        m_viewScroll = (ScrollView) findViewById(R.id.scroll);
        m_layoutFileList = (LinearLayout) findViewById(R.id.layout_file_list);
        m_layoutFileContent = (LinearLayout) findViewById(R.id.layout_file_content);

        // JavaScript must be on for the injected asset script to run; the bridge object is visible
        // to page scripts as window.imagelistener, so the script has to use that exact name.
        m_webContent.getSettings().setJavaScriptEnabled(true);
        m_webContent.addJavascriptInterface(new JavascriptInterface(this),"imagelistener");

        m_webContent.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                //页面加载完成后要回调的方法
                super.onPageFinished(view, url);
                // Injecting only after onPageFinished means the body's images are already in the
                // DOM when the script looks for them.
                NewsHistoryViewActivity.this.addImageClickListener();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // Every link tapped inside the article is handed to an ACTION_VIEW intent, and
            // returning true stops the WebView from loading it itself, so this page stays showing
            // the article.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                NewsHistoryViewActivity.this.startActivity(intent);
                return true;
            }});

    }

    @Override
    public void onBtnCancel() {
        // RESULT_OK is set only when an item was loaded and is now uncollected, telling the caller
        // the item left the collection; otherwise the result stays at its default.
        if (m_imsNews != null && m_imsNews.m_ulIsCollection == 0) {
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }
    @Override
    protected void loadData() {
        m_szNewsID = getIntent().getStringExtra("newsid");

        FetchNews();
    }
    private void FetchNews() {
        INewsResource module = UtilHttpRequest.getINewsResources();
                // The user ID is turned into a string by appending "". A successful response whose
                // news field is null is treated the same as a failure and shows the error view.
                PolicyViewModel.FetchNewsDateils(this, module.FetchNewsDetails(m_szNewsID,m_application.GetLocalUserID()+""), new ResultObjectCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        // The cast relies on this callback always delivering a NewsDetailsEntity.
                        NewsDetailsEntity newsDetailsEntity = (NewsDetailsEntity) object;
                        m_imsNews =newsDetailsEntity.news;

                        if (m_imsNews != null) {
                            OnFetchNews();
                            updateSuccessView();


                        } else {
                            updateErrorView();
                        }
                    }
                    @Override
                    public void onFailure(String message) {
                        updateErrorView();
                    }
                }
                );

    }
    /**
     * Acts as a toggle on the current flag. Both requests are asynchronous, so the
     * UpdateCollection call here still sees the old flag; the icon changes again when a success
     * callback updates the flag.
     */
    private void AddFavorite() {
        if (m_imsNews.m_ulIsCollection == 1) {
            DeleteFavourite();
        } else {
            OnAddFavorite();
        }
        UpdateCollection();
    }
    /**
     * The icon reflects only the flag: 1 shows the filled save icon, any other value shows the
     * empty one.
     */
    private void UpdateCollection() {
        if (m_imsNews.m_ulIsCollection == 1) {
            m_imageCollect.setImageResource(R.mipmap.icon_news_save_on);
        } else {
            m_imageCollect.setImageResource(R.mipmap.icon_news_save);
        }
    }
    /**
     * On success the flag becomes 1 and the icon is refreshed. Failures are ignored, so the flag
     * and the icon stay as they were.
     */
    private void OnAddFavorite() {
        PolicyViewModel.AddFavorite(this, UtilHttpRequest.getINewsResources()
                .AddFavorites(
                        m_application.GetLocalUserID(), m_imsNews.m_szNewsID), new ResultStringCallBack() {

                   @Override
                   public void onSuccess(Map<String, String> map) {
                       m_imsNews.m_ulIsCollection = 1L;
                       UpdateCollection();
                   }

                   @Override
                   public void onFailure(String message) {
                   }
               }
        );
    }

    /**
     * Share and collect need the loaded news, so they return early while m_imsNews is null;
     * download only inspects the attachment layout and works before loading finishes.
     */
    private void rightImageClick(int position) {
        if (position != 3 && m_imsNews == null) {
            return;
        }
        switch (position) {
            case 1:
                InitMenuPopWindow();
                break;
            case 2:
                if (m_imsNews.m_ulIsCollection == 1) {
                    DeleteFavourite();
                } else {
                    AddFavorite();
                }
                UpdateCollection();
                break;
            case 3:

                // All three checks must hold. For example, with the list visible but the window
                // lacking focus, such as while a dialog is open, the toast is shown instead of
                // scrolling.
                if (m_layoutFileList.hasWindowFocus()&&m_layoutFileList.getVisibility() == View.VISIBLE&&
                        m_layoutFileList.isShown()) {

                    int top = m_layoutFileList.getTop();

                    m_viewScroll.scrollTo(0, top);
                } else {
                    toast("没有附件可供下载");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removal is keyed by the news ID and the session ID, not the user ID used when adding. On
     * success the flag is set to 0 and the icon is redrawn; failures leave both unchanged.
     */
    private void DeleteFavourite() {
        PolicyViewModel.DeleteMyFavourite(this, UtilHttpRequest.getINewsResources()
                .DeleteMyFavouriteInterpretation("" + m_imsNews.m_szNewsID,
                        MyApplication.m_szSessionId), new ResultMapCallBack() {

            @Override
            public void onSuccess(Map<String, Object> object) {
                m_imageCollect.setImageResource(R.mipmap.icon_news_save);
                m_imsNews.m_ulIsCollection = 0L;
                UpdateCollection();
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }



    private void InitMenuPopWindow() {
        // The news ID is substituted into the %s of this template to build the link handed to the
        // share sheet.
        String newsShareUrl = "http://m.news-portal.example/NewsView.aspx?newsid=%s";
        String url= String.format(newsShareUrl,m_imsNews.m_szNewsID);
        // The share sheet gets the title, link and raw content. Its extra click listener toggles
        // the favourite the same way the collect icon does, and the "newsid:" string is passed
        // with the ID appended.
        CMTool.showShare(m_imsNews.m_szTitle,url,
                m_imsNews.m_szContent,false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (m_imsNews.m_ulIsCollection == 1) {
                            DeleteFavourite();
                        } else {
                            AddFavorite();
                        }
                        UpdateCollection();
                    }
                },
                "newsid:"+m_imsNews.m_szNewsID,this,"");
    }
    private void OnFetchNews() {
        // Every loaded item is marked collected whatever the response held. The collect icon
        // therefore starts filled, and the first tap on it sends a delete request.
        m_imsNews.m_ulIsCollection = 1;
        // Type and department rows are hidden when their text is the empty string, while the
        // industry and field rows further down are hidden only when their value is null.
        m_layoutType.setVisibility(m_imsNews.m_szType.equals("") ? View.GONE : View.VISIBLE);
        m_textType.setText(m_imsNews.m_szType);
        m_textNews.setText(m_imsNews.m_szTitle);
        m_textTime.setText(String.format("发布时间: %s", CMTool.getNewsFormatedTime(m_imsNews.m_ulDate)));
        m_textViewCount.setText(String.format("浏览次数: %d次", m_imsNews.m_ulViewCount));
        m_layoutDepartment.setVisibility(m_imsNews.m_szDepartment.equals("") ? View.GONE : View.VISIBLE);
        m_textDepartment.setText(m_imsNews.m_szDepartment);
        m_layoutRegion.setVisibility(View.VISIBLE);
        // A place equal to the literal shown is displayed as is; any other place shows province
        // and city joined by one space, e.g. "A" and "B" give "A B".
        if (m_imsNews.m_szPlace.equals("中央")) {
            m_textRegion.setText("中央");
        } else {
            m_textRegion.setText(String.format("%s %s",m_imsNews.m_szProvince,
                    m_imsNews.m_szCity));
        }
        m_textIndustry.setText(m_imsNews.m_szIndustry);
        m_layoutIndustry.setVisibility(m_imsNews.m_szIndustry == null ? View.GONE : View.VISIBLE);
        m_textField.setText(m_imsNews.m_szField);
        m_layoutField.setVisibility(m_imsNews.m_szField == null ? View.GONE : View.VISIBLE);
        m_textContent.setVisibility(View.GONE);
        m_webContent.setVisibility(View.VISIBLE);
        // The body is trimmed, images are capped at full width with proportional height, tables
        // are stretched to full width, and everything is wrapped in a span with 180% line height
        // and break-all wrapping.
        String data = "<span style=\"line-height:180%;word-break:break-all;\">"+m_imsNews.m_szContent.trim().replace("<img", "<img style=\"max-width:100%;height:auto;\"").replace("<table", "<table width=\"100%\"")+"</span>";

        // Plain newlines are kept as visible breaks: content "a\nb" becomes "<span
        // ...>a<br/>b</span>". Trailing newlines were already removed by trim.
        data = data.replace("\n","<br/>");
        // With a null base URL, relative links or image paths in the content have nothing to
        // resolve against.
        m_webContent.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        m_webContent.getSettings().setDefaultFontSize(16);
        // Scrolling back to the top keeps the view from staying at an old scroll position once the
        // new content is laid out.
        m_viewScroll.scrollTo(0, 0);
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket cmdPacket) {
        String xns = cmdPacket.GetXns();
        String cmd = cmdPacket.GetCmd();
        // News packets are recognised but not handled here
        if (xns.equals("XNS_IM") && cmd.equals("FETCH_NEWS")) {

        } else if (xns.equals("XNS_IM") && cmd.equals("FETCH_NEWS_FILE")) {

        }
    }
    /**
     * Only methods marked with the JavascriptInterface annotation can be called from page scripts
     * through this object.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String img,int x) {

            Intent intent = new Intent();
            intent.putExtra("image_urls", img);
            intent.putExtra("position", x);
            intent.setClass(context, ShowWebImageActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
    private void addImageClickListener() {

        // The asset's whole text is passed to loadUrl, so it runs as script only if it is written
        // as a "javascript:" URL. An empty result, including a failed read, skips injection.
        String jsCode = getFromAssets("imageload.js");
        if (!TextUtils.isEmpty(jsCode)){
            m_webContent.loadUrl(jsCode);
        }
    }

    /**
     * Lines are joined with no separator, so the asset must not depend on line breaks; any
     * exception is printed and yields "".
     */
    private String getFromAssets(String fileName){
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName) );
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            String Result="";
            while((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
    /**
     * Each call appends one row for a single attachment built from the packet, and shows both the
     * list and the download icon, so the scroll check in rightImageClick can find it.
     */
    private void OnFetchNewsFile(CmdPacket cmdPacket) {
        m_layoutFileList.setVisibility(View.VISIBLE);

        m_imageDown.setVisibility(View.VISIBLE);

        ImsNewsFile imsNewsFile = new ImsNewsFile(cmdPacket);

        LayoutInflater inflater = LayoutInflater.from(NewsHistoryViewActivity.this);
        View view = inflater.inflate(R.layout.view_news_filelist, null);
        TextView textFileName = (TextView) view.findViewById(R.id.text_filename);
        textFileName.setText(imsNewsFile.m_strFileName);
        // The row keeps its ImsNewsFile as its tag, so the shared click handler reads the file
        // from the tapped view instead of capturing it.
        view.setTag(imsNewsFile);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImsNewsFile imsFile = (ImsNewsFile) view.getTag();
                // The file's ID, name, length, news ID and path are passed as extras to the file
                // screen, using the same slide animation as the image viewer.
                Intent intent = new Intent(NewsHistoryViewActivity.this, NewsFileActivity.class);
                intent.putExtra("fileid", imsFile.m_ulFileID);
                intent.putExtra("filename", imsFile.m_strFileName);
                intent.putExtra("filelength", imsFile.m_ulFileLength);
                intent.putExtra("newsid", imsFile.m_ulNewsID);
                intent.putExtra("filepath", imsFile.m_strFilePath);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutFileContent.addView(view);
    }
}
