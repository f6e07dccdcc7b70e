/*
 * Shows one technology supply or demand record, picked by the "technologyid" and "technologytype"
 * intent extras. It loads the record and its publisher over HTTP through TechnologyViewModel and
 * fills text views, an HTML WebView and label/value rows. It also lets a logged-in user toggle the
 * favorite state, share the record, or call, text or chat with the publisher. The "cg"/"xq" type
 * set in initViews picks every endpoint later used by loadData, favorites and sharing. Favorite
 * changes are always reported back to the caller through setResult.
 */
package cn.jalvira.activity.homePage.technology;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.ShowWebImageActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ITechnologyResource;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsTechnologyInfo;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.viewModel.TechnologyViewModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen showing one technology record, its brief and its publisher's contact details.
 */
public class TechnologyViewActivity extends BaseActivity {
    /**
     * Holds only the ID until a fetch succeeds, then is replaced by the server object, which is
     * shared by rendering, sharing and favorites.
     */
    private ImsTechnologyInfo m_imsTechnologyInfo;
    /**
     * Stays an empty placeholder until OnFetchUserBaseInfo replaces it, so contact clicks before
     * the fetch completes see its default fields.
     */
    private ImsUserInfo m_imsUserInfo;

    /**
     * Current favorite state; it changes only inside a successful add/delete callback, never when
     * the request is sent.
     */
    private boolean m_bIsCollection = false;

    private MyApplication m_app;

    private TextView m_textName,m_textTime,m_textViewCount,m_textIndustry,m_textField,m_textKeyWord;

    private TextView m_textContactName, m_textContactTelephone, m_textContactMobile, m_textContactEmail, m_textContactAddress;

    private WebView m_webBrief;

    private LinearLayout m_layoutCall, m_layoutSMS, m_layoutIM;
    private LinearLayout m_layoutDivider;

    /**
     * Result code for setResult: 1 for supply records, 2 otherwise, so the caller can tell which
     * list to refresh.
     */
    private int m_nNum;
    /**
     * "cg" for supply, "xq" for demand; it selects the fetch, favorite and share endpoints, and
     * null or other values lead to the error view.
     */
    private String m_szType;
    private String m_szTypes;

    /**
     * Paired by index with IndustryZH: a server industry name IndustryZH[i] is shown as
     * IndustryJN[i].
     */
    private String IndustryJN[]={"新信息技术","高端装备","新能源新材料","节能环保","医疗健康","高端化工","纺织服装","高端农业","文化旅游"};
    private String IndustryZH[]={"电子信息","航空航天","新型材料","新能源和节能","生物医药","化学化工","轻工纺织","农林牧业","教育休闲"};


    /**
     * Reads the launch extras. "technologytype" must be present, since equals is called on it
     * directly; "isCollection" is read as a long where 1 means favorited.
     */
    @Override
    protected void initVariables() {
        m_imsTechnologyInfo = new ImsTechnologyInfo();
        m_imsUserInfo = new ImsUserInfo();
        m_imsTechnologyInfo.m_szTechnologyID = getIntent().getStringExtra("technologyid");
        m_bIsCollection = getIntent().getLongExtra("isCollection", 0) == 1;
        m_nNum = getIntent().getStringExtra("technologytype").equals("supply") ? 1 : 2;

        m_app = (MyApplication)getApplication();

    }

    /**
     * Sets up the toolbar icons, binds views and configures the brief WebView. It also sets
     * m_szType, which loadData and the favorite methods depend on, and installs the call/SMS/IM
     * handlers.
     */
    @Override
    protected void initViews(final Bundle savedInstanceState) {
        m_textBack.setVisibility(View.VISIBLE);

        setShowRight2Image(false);
        setResourceRight2Image(R.mipmap.icon_news_save_on);
        setShowRight1Image(false);
        setResourceRight1Image(R.mipmap.icon_share);

        // Runs before any data loads so the favorite icon and the default activity result already
        // match the incoming state.
        UpdateCollection();

        {
            m_textName = (TextView)findViewById(R.id.text_name);

            m_textTime = (TextView)findViewById(R.id.text_time);

            m_textViewCount = (TextView)findViewById(R.id.text_viewcount);

            m_textIndustry = (TextView)findViewById(R.id.text_industry);

            m_textField = (TextView)findViewById(R.id.text_field);

            m_textKeyWord = (TextView)findViewById(R.id.text_keyword);

            m_layoutDivider = (LinearLayout) findViewById(R.id.layout_info_divider);

            m_textContactName = (TextView)findViewById(R.id.text_contactname);

            m_textContactTelephone = (TextView)findViewById(R.id.text_telephone);

            m_textContactMobile = (TextView)findViewById(R.id.text_mobile);

            m_textContactEmail = (TextView)findViewById(R.id.text_email);

            m_textContactAddress = (TextView)findViewById(R.id.text_address);

            m_webBrief = (WebView) findViewById(R.id.web_brief);

            // Same extra as in initVariables: "supply" maps to "cg" and anything else to "xq".
            String type = getIntent().getStringExtra("technologytype");
            m_webBrief.getSettings().setJavaScriptEnabled(true);//设置webview支持javascript脚本
            // The object is exposed to page scripts as window.imagelistener, the name the injected
            // image script calls openImage through.
            m_webBrief.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
            m_webBrief.setWebViewClient(new WebViewClient() {

                // Re-injects the image click script each time a page finishes loading, since
                // loadDataWithBaseURL replaces the document and drops earlier handlers.
                public void onPageFinished(WebView view, String url) {
                    // html加载完成之后，添加监听图片的点击js函数
                    super.onPageFinished(view, url);
                    addImageClickListener();
                }

                public void onLoadResource(WebView paramWebView, String paramString) {
                    super.onLoadResource(paramWebView, paramString);
                }


                // Every link tapped inside the brief is handed to an external ACTION_VIEW intent;
                // returning true keeps the WebView on the brief.
                public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
                    Uri localUri = Uri.parse(paramString);
                    Intent localIntent = new Intent(Intent.ACTION_VIEW);
                    localIntent.setData(localUri);
                    startActivity(localIntent);
                    return true;
                }

            });
            if (type.equals("supply")) {
                setTitle("技术供应");
                m_szType="cg";
            } else {
                setTitle("技术需求");
                m_szType="xq";
            }

            m_layoutCall = (LinearLayout)findViewById(R.id.layout_call);

            m_layoutSMS = (LinearLayout)findViewById(R.id.layout_sms);

            m_layoutIM = (LinearLayout)findViewById(R.id.layout_im);

            // Dial handler: requires login and refuses the user's own record. It then dials the
            // landline if it is non-empty once dashes are removed and not "仅好友可见" (friends only),
            // otherwise the mobile under the same test.
            m_layoutCall.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!m_app.IsLogin())
                    {
                        openLogin();
                        return;
                    }
                    long ulUserID = m_imsUserInfo.m_ulUserID;
                    if (ulUserID == m_app.GetLocalUserID())
                    {
                        toast("不能给自己打电话");
                        return;
                    }
                    // Both numbers must be non-null and at least one must not be the friends-only
                    // placeholder; otherwise the add-friend hint is shown.
                    if (m_imsUserInfo.m_szTelephone != null && m_imsUserInfo.m_szMobile != null
                            && (!m_imsUserInfo.m_szTelephone.equals("仅好友可见") || !m_imsUserInfo.m_szMobile.equals("仅好友可见") || (ulUserID == m_app.GetLocalUserID())))
                    {

                        // If neither number qualifies, this stays empty and the dialer opens with
                        // only "tel:" and no number.
                        String strTelNum = "";
                        if (!m_imsUserInfo.m_szTelephone.replace("-","").equals("") && !m_imsUserInfo.m_szTelephone.equals("仅好友可见")) {
                            strTelNum = m_imsUserInfo.m_szTelephone;
                        }else if(!m_imsUserInfo.m_szMobile.equals("") && !m_imsUserInfo.m_szMobile.equals("仅好友可见")){
                            strTelNum = m_imsUserInfo.m_szMobile;
                        }
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strTelNum));
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                    } else {
                        toast("添加好友后才可以给对方打电话");
                    }

                }
            });

            // SMS handler: same login and self checks as dialing, but only the mobile number is
            // used, since an SMS needs a mobile.
            m_layoutSMS.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!m_app.IsLogin())
                    {
                        openLogin();
                        return;
                    }

                    if (m_imsUserInfo.m_ulUserID == m_app.GetLocalUserID())
                    {
                        toast("不能给自己发短信");
                        return;
                    }

                    if (m_imsUserInfo.m_szMobile != null && !m_imsUserInfo.m_szMobile.equals("仅好友可见")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.putExtra("sms_body", "");
                        intent.putExtra("address", m_imsUserInfo.m_szMobile);
                        // This MIME type with the "address" and "sms_body" extras opens the system
                        // messaging composer prefilled with the number and an empty body.
                        intent.setType("vnd.android-dir/mms-sms");
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    } else {
                        toast("添加好友后才可以给对方发短信");
                    }

                }
            });

            // Chat handler: after the login and self checks, CMTool.jumpContact receives the
            // publisher's user ID.
            m_layoutIM.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (m_app.IsLogin())
                    {
                        long ulUserID = m_imsUserInfo.m_ulUserID;
                        if (ulUserID == m_app.GetLocalUserID())
                        {
                            toast("不能和自己聊天");
                            return;
                        }

                        CMTool.jumpContact(TechnologyViewActivity.this,ulUserID);

                    }
                    else
                    {
                        openLogin();
                    }
                }
            });

        }

    }

    /**
     * Packs the record ID and current favorite flag into the activity result under code m_nNum and
     * swaps the favorite icon. It runs after every state change, so the caller always gets the
     * latest state.
     */
    private void UpdateCollection()
    {
        Intent intent = new Intent();
        intent.putExtra("TechnologyID", m_imsTechnologyInfo.m_szTechnologyID);
        if (m_bIsCollection)
        {
            intent.putExtra("isCollection", true);
            setResourceRight2Image(R.mipmap.icon_news_save_on);
        }
        else
        {
            intent.putExtra("isCollection", false);
            setResourceRight2Image(R.mipmap.icon_news_save);
        }

        setResult(m_nNum, intent);
    }

    @Override
    public void action_Right1Image(View view) {
        if (m_imsTechnologyInfo != null)
        {
            InitMenuPopWindow();
        }
    }

    /**
     * Favorite toggle, also reached from the share panel. It sends add or delete depending on the
     * current flag; the request callback flips the flag and calls UpdateCollection again.
     */
    @Override
    public void action_Right2Image(View view) {
        if (m_app.IsLogin())
        {
            if (m_bIsCollection)
            {
                deleteFavorite(TechnologyViewActivity.this, m_imsTechnologyInfo.m_szTechnologyID);
            }
            else
            {
                addFavorite(TechnologyViewActivity.this, m_imsTechnologyInfo.m_szTechnologyID);
            }

            // Called while the request is still pending, so it re-publishes the unchanged state;
            // the visible toggle comes from the success callback.
            UpdateCollection();
        }
        else
        {
            openLogin();
        }
    }

    // 打开登录
    private void openLogin()
    {
        Intent intent = new Intent(TechnologyViewActivity.this, LoginActvity.class);
        intent.putExtra("mark", "login");
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    // 添加收藏
    private void addFavorite(BaseActivity activity, String technologyid) {
        // Supply records ("cg") go to the supply favorite endpoint and all others to the demand
        // one; both take the session ID, the record ID and the type string.
        if (m_szType.equals("cg")) {
            ITechnologyResource ITechnologyResources = UtilHttpRequest.getITechnologyResources();
            TechnologyViewModel.AddFavorite(activity, ITechnologyResources.AddFavoriteTechnologySupply(MyApplication.m_szSessionId, technologyid, m_szType), new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    m_bIsCollection = true;
                    UpdateCollection();
                }

                @Override
                public void onFailure(String errorMessage) {
                }
            });

        } else {
            ITechnologyResource ITechnologyResources = UtilHttpRequest.getITechnologyResources();
            TechnologyViewModel.AddFavorite(activity, ITechnologyResources.AddFavoriteTechnology(MyApplication.m_szSessionId, technologyid, m_szType), new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    m_bIsCollection = true;
                    UpdateCollection();
                }

                @Override
                public void onFailure(String errorMessage) {
                }
            });
        }
    }

    // 删除收藏
    private void deleteFavorite(BaseActivity activity,String technologyid){
        // Delete uses the argument order (ID, session) and branches on the exact type; an unknown
        // type shows the error view instead of sending anything.
        if (m_szType != null && m_szType.equals("cg")){
            ITechnologyResource ITechnologyResources = UtilHttpRequest.getITechnologyResources();
            TechnologyViewModel.DeleteFavorite(null, ITechnologyResources.DeleteFavoriteTechnologySupply(technologyid, MyApplication.m_szSessionId), new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    m_bIsCollection = false;
                    UpdateCollection();
                }

                @Override
                public void onFailure(String errorMessage) {
                }
            });
        }else if (m_szType != null && m_szType.equals("xq")){
            ITechnologyResource ITechnologyResources = UtilHttpRequest.getITechnologyResources();
            TechnologyViewModel.DeleteFavorite(activity, ITechnologyResources.DeleteFavoriteTechnology(technologyid, MyApplication.m_szSessionId), new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    m_bIsCollection = false;
                    UpdateCollection();
                }

                @Override
                public void onFailure(String errorMessage) {
                }
            });
        }else {
            updateErrorView();
        }

    }

    /**
     * Chooses the fetch by m_szType, which initViews must already have set; null or unknown types
     * go straight to the error view.
     */
    @Override
    protected void loadData(){
        if (m_szType != null && m_szType.equals("cg")){
            FetchTechnologySupply();
        }else if (m_szType != null && m_szType.equals("xq")){
            FetchTechnology();
        }else {
            updateErrorView();
        }
    }
    /**
     * Fetches a supply record; on success the technology fields render first, then the publisher's
     * contact block.
     */
    private void FetchTechnologySupply() {//获取技术供应信息
        ITechnologyResource ITechnologyResources = UtilHttpRequest.getITechnologyResources();
        TechnologyViewModel.FetchTechnologyInfo(TechnologyViewActivity.this, ITechnologyResources.FetchTechnologyInfoSupply(m_imsTechnologyInfo.m_szTechnologyID), new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object object) {
                updateSuccessView();
                ImsTechnologyInfo imsTechnologyInfo = (ImsTechnologyInfo) object;
                // A record without publisher info is treated as a failure, so the contact handlers
                // never work with a null m_imsUserInfo from the server.
                if (imsTechnologyInfo.imsUserInfo != null){
                    OnFetchTechnology(imsTechnologyInfo);
                    OnFetchUserBaseInfo(imsTechnologyInfo);
                }else {
                    updateErrorView();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // An "Empty" error means the record no longer exists, so the user is told it was
                // deleted before the error view is shown.
                if(errorMessage.equals("Empty")){
                    if (m_szType.equals("cg")){
                        toast("该供应已删除！");
                    }else {
                        toast("该需求已删除！");
                    }
                }
                updateErrorView();
            }
        });
    }

    public void OnC2SReceivedPacket(CmdPacket packet)
    {
        String XNS = packet.GetXns();
        String cmd = packet.GetCmd();

        if (XNS.equals("XNS_IM"))
        {
            if (cmd.equals("FETCH_TECHNOLOGY"))
            {

            }
            else if (cmd.equals("FETCH_USER_BASEINFO"))
            {

            }
        }
    }
    /**
     * Demand counterpart of FetchTechnologySupply; it differs only in the endpoint and shares the
     * same success and failure handling.
     */
    private void FetchTechnology() {//获取技术需求信息
        ITechnologyResource ITechnologyResources = UtilHttpRequest.getITechnologyResources();
        TechnologyViewModel.FetchTechnologyInfo(TechnologyViewActivity.this, ITechnologyResources.FetchTechnologyInfo(m_imsTechnologyInfo.m_szTechnologyID), new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object object) {
                updateSuccessView();
                ImsTechnologyInfo imsTechnologyInfo = (ImsTechnologyInfo) object;
                if (imsTechnologyInfo.imsUserInfo != null){
                    OnFetchTechnology(imsTechnologyInfo);
                    OnFetchUserBaseInfo(imsTechnologyInfo);
                }else {
                    updateErrorView();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                if(errorMessage.equals("Empty")){
                    if (m_szType.equals("cg")){
                        toast("该供应已删除！");
                    }else {
                        toast("该需求已删除！");
                    }
                }
                updateErrorView();

            }
        });
    }

    /**
     * Stores the fetched record, broadcasts it on the default EventBus for any subscribers, then
     * fills the header, the brief HTML and the extra info rows.
     */
    private void OnFetchTechnology(ImsTechnologyInfo imsTechnologyInfo)
    {
        m_imsTechnologyInfo = imsTechnologyInfo;
        EventBus.getDefault().post(m_imsTechnologyInfo);


        // CR and LF are stripped so the title shows as one line.
        m_textName.setText(m_imsTechnologyInfo.m_szTitle.replace("\r","").replace("\n",""));

        m_textTime.setText(String.format("发布时间 : %s", CMTool.getFormatedTime(m_imsTechnologyInfo.m_ulCreateTime)));

        m_textViewCount.setText(String.format("浏览次数: %d", m_imsTechnologyInfo.m_ulViewCount));



        // Only the first IndustryZH name found in the string is replaced; for example "电子信息,软件"
        // becomes "新信息技术,软件", and later matches stay as they are.
        String temp1="";
        temp1=m_imsTechnologyInfo.m_szIndustry;
        // 将行业名称替换为本地行业分类名称
        if (!StringUtils.isEmpty(temp1)) {
            for (int i=0;i<IndustryZH.length;i++){
                if (temp1.contains(IndustryZH[i])){
                    temp1=temp1.replace(IndustryZH[i],IndustryJN[i]);
                    break;
                }
            }
        }
        m_textIndustry.setText(temp1);

        m_textField.setText(m_imsTechnologyInfo.m_szField);

        m_textKeyWord.setText(m_imsTechnologyInfo.m_szKeyword);



        {

            // The brief is wrapped in a span with 180% line height and forced word breaking. Every
            // <img> gets max-width:100% and every <table> width 100%, so wide content fits the
            // screen.
            String szPage = "<span style=\"line-height:180%;word-break:break-all;\">"
                    + m_imsTechnologyInfo.m_szBrief.trim()
                    .replace("<img", "<img style=\"max-width:100%;height:auto;\"")// 图片适应宽度
                    .replace("<table", "<table width=\"100%\"")// 表格适应宽度
                    + "</span>";
            // Newlines become <br/> because HTML would otherwise collapse them into spaces.
            szPage= szPage.replace("\n","<br/>");

            // A null base URL means relative links in the brief have no host to resolve against.
            m_webBrief.loadDataWithBaseURL(null, szPage, "text/html", "UTF-8", null);

            m_webBrief.getSettings().setDefaultFontSize(14);


            // m_szOther holds "label:value" entries joined by '^'. For example
            // "Stage:pilot^Price:100" gives two rows; an empty or null value hides the row
            // container.
            if (m_imsTechnologyInfo.m_szOther !=null && !m_imsTechnologyInfo.m_szOther.equals("")){
                String[] str = m_imsTechnologyInfo.m_szOther.split("\\^");

                for (String info:str){
                    // Each entry has CRLF removed and is trimmed, then split on ':'. Only entries
                    // with exactly one colon give two parts and are shown, so "Time:10:30" gives
                    // three parts and is skipped.
                    String[] infos = info.replace("\r\n","").trim().split(":");
                    if (infos.length == 2){
                        LinearLayout layoutDivider = (LinearLayout) LayoutInflater.from(this).inflate(
                                R.layout.index_technology_info, null);
                        ((TextView)layoutDivider.findViewById(R.id.text_label)).setText(infos[0]);
                        ((TextView)layoutDivider.findViewById(R.id.text_product)).setText(infos[1]);
                        ((LinearLayout)layoutDivider.findViewById(R.id.layout_item)).setTag("tag");//添加tag
                        // Rows are appended to whatever the container already holds, and it is
                        // made visible only once a valid row exists.
                        m_layoutDivider.addView(layoutDivider);
                        m_layoutDivider.setVisibility(View.VISIBLE);
                    }
                }
            }else {
                m_layoutDivider.setVisibility(View.GONE);
            }
            m_layoutDivider.invalidate();

        }
    }

    /**
     * Loads the image click script from assets and runs it in the brief; an empty result, such as
     * a failed read, injects nothing.
     */
    private void addImageClickListener(){
        // 注入assets中的图片点击脚本
        String js = getFromAssets("imageload.js");
        if (!TextUtils.isEmpty(js)) {
            // loadUrl runs the text as script only when it is a javascript: URL, so the asset
            // content must be in that form.
            m_webBrief.loadUrl(js);
        }
    }

    /**
     * 从assets目录下读取文件
     */
    private String getFromAssets(String fileName){
        // Reads a whole asset as text; any exception returns "" instead of propagating.
        try {
            InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            String Result="";
            // Lines are concatenated with no separator, so the script must not depend on line
            // breaks; a // comment would swallow the code joined after it.
            while((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Bridge called from page JavaScript when a brief image is tapped.
     */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * The annotation is required for page scripts to reach the method on current Android
         * versions. It passes the image URL string and tapped index to ShowWebImageActivity.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String imgs,int position) {

            Intent intent = new Intent();
            intent.putExtra("image_urls", imgs);
            intent.putExtra("position", position);
            intent.setClass(context, ShowWebImageActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
        }
    }
    /**
     * Stores the publisher and fills the contact block. When logged out, the phone, mobile, email
     * and address fields are overwritten with "登录可见" (visible after login) before display.
     */
    private void OnFetchUserBaseInfo(ImsTechnologyInfo imsTechnologyInfo)//获取发布人信息
    {

        m_imsUserInfo = imsTechnologyInfo.imsUserInfo;

        m_szTypes=imsTechnologyInfo.m_szType;

        // The overwrite changes the stored user object, but the call and SMS handlers check login
        // first, so these placeholder values are never dialed or messaged.
        if (!m_app.IsLogin())
        {

            m_imsUserInfo.m_szTelephone = "登录可见";
            m_imsUserInfo.m_szMobile = "登录可见";
            m_imsUserInfo.m_szEmail = "登录可见";
            m_imsUserInfo.m_szAddress = "登录可见";

        }

        m_textContactName.setText(StringUtils.checkEmpty(m_imsUserInfo.m_szNickName));

        m_textContactTelephone.setText(StringUtils.checkEmpty(m_imsUserInfo.m_szTelephone));

        m_textContactMobile.setText(StringUtils.checkEmpty(m_imsUserInfo.m_szMobile));

        m_textContactEmail.setText(StringUtils.checkEmpty(m_imsUserInfo.m_szEmail));

        m_textContactAddress.setText(StringUtils.checkEmpty(m_imsUserInfo.m_szAddress));
    }


    /**
     * Builds the web detail URL for the current type and opens the share panel with the title, a
     * text form of the brief and a favorite toggle.
     */
    private void InitMenuPopWindow() {

        String url = "";
        // With no valid type no URL can be built, so a network-error toast is shown and nothing is
        // shared.
        if (!StringUtils.isEmpty(m_szType) && m_szType.equals("xq")){
            url = Cmd.HttpWebUrl+ "App/JsDemandDetail/" + m_imsTechnologyInfo.m_szTechnologyID;
        }else if (!StringUtils.isEmpty(m_szType) && m_szType.equals("cg")){
            url = Cmd.HttpWebUrl+ "App/JsSupplyDetail/" + m_imsTechnologyInfo.m_szTechnologyID;
        }else {
            CMTool.toast("网络错误");
            return;
        }

        // The panel's extra button routes to action_Right2Image, so favoriting from the share
        // panel follows the same login and toggle rules.
        CMTool.showShare(m_imsTechnologyInfo.m_szTitle,url,CMTool.HtmlText(m_imsTechnologyInfo.m_szBrief), false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_Right2Image(null);
            }
        },"technologyid:"+m_imsTechnologyInfo.m_szTechnologyID,this,"");
    }

    @Override
    public int getMainLayout(){
        return R.layout.activity_technology_view;
    }
}
