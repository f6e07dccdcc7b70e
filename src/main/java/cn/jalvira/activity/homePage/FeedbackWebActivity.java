/*
 * Shows a feedback web page in a WebView, but only to a logged-in user whose stored certification
 * flag is "0". Other users see a panel whose button leads to login or to certification.
 * initVariables must run before initViews, which uses m_application and m_szTitle, and loadData
 * needs the views that initViews finds. For a certified user, loadWeb posts the user's name and ID
 * as form fields to the page. Page scripts call back through the "mobile" bridge to open screens,
 * fetch user info, or close nested copies of this screen, and file-picker results are passed back
 * to the page in onActivityResult.
 */
package cn.jalvira.activity.homePage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.sign.MySignActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FeedbackWebActivity extends BaseActivity
{
	private WebView m_webView;

	private MyApplication m_application;
	private LinearLayout m_webViewLayout;
	private LinearLayout m_layoutLogin;
	private TextView mLoginBtn;
	private String m_szWebUrl;
	/**
	 * URL of the page last opened by jumpController; an EventBus string equal to it finishes this
	 * screen with result 10.
	 */
	private String m_szJumbUrl;
	/**
	 * Stays false until the first onResume, so the resume right after creation does not reload the
	 * page.
	 */
	private boolean m_bResume;
	private String m_szTitle;
	private boolean m_bShowShare;
	/**
	 * Single-URI upload callback from the openFileChooser variants, answered under
	 * FILECHOOSER_RESULTCODE.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private final static int FILECHOOSER_RESULTCODE = 2;
	/**
	 * Multi-URI upload callback from onShowFileChooser; it is answered once and then cleared,
	 * under REQUEST_SELECT_FILE.
	 */
	public ValueCallback<Uri[]> uploadMessage;
	public static final int REQUEST_SELECT_FILE = 100;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}
	@Override
	protected void initViews(Bundle savedInstanceState) 
	{
		setTitle(m_szTitle);

		m_layoutLogin = (LinearLayout) findViewById(R.id.layout_login);
		m_webViewLayout = (LinearLayout) findViewById(R.id.webView_layout);
		m_webView = (WebView) findViewById(R.id.webView);
		mLoginBtn = (TextView) findViewById(R.id.btn_login);


		// A missing certification value defaults to "1", so it counts as uncertified; only "0"
		// reveals the web layout.
		if (m_application.IsLogin()) {
			String certification = SetMgr.GetString("user_certification","1");
			if (certification.equals("0")) {
				m_layoutLogin.setVisibility(View.GONE);
				m_webViewLayout.setVisibility(View.VISIBLE);
			} else {
				mLoginBtn.setText("立即认证");
				updateSuccessView();
			}
		} else {
			updateSuccessView();
		}

		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-in, certified user gets no action from this button; a logged-in,
				// uncertified user goes to auth(); everyone else goes to the login screen.
				if (m_application.IsLogin()) {
					String certification = SetMgr.GetString("user_certification","1");
					if (!certification.equals("0")) {
						auth();
					}
				} else {
					Intent intent = new Intent(FeedbackWebActivity.this,LoginActvity.class);
					jumpActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A reload happens only when the caller set resumeUpdate and this is not the first resume;
		// it uses a plain GET, without the fields that loadWeb posts.
		if (getIntent().getBooleanExtra("resumeUpdate", false) && m_bResume) {
			m_webView.loadUrl(m_szWebUrl);
		} else {
			m_bResume = true;
		}

	}


	@Override
	public void action_Right1Image(View v) {
		InitMenuPopWindow();
	}

	@Override
	protected void initVariables() 
	{
		m_application = (MyApplication) getApplication();

		m_szWebUrl = getIntent().getStringExtra("weburl");
		m_szTitle = getIntent().getStringExtra("title");
		m_bShowShare = getIntent().getBooleanExtra("showShare", true);

		// A null title becomes empty, so setTitle and the share call never receive null.
		if(m_szTitle == null || m_szTitle.length() == 0)
			m_szTitle = "";

		// Without a URL there is nothing to show, so the screen reports an error and closes.
		if(StringUtils.isEmpty(m_szWebUrl))
		{
			toast("系统异常，请稍候重试！");
			finish();
		}

	}

	@Override
	protected void loadData() 
	{
		String cacheDir = CMTool.WEB_DIR;

		//开启 DOM storage API 功能
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setDomStorageEnabled(true);
		//开启 Application Caches 功能
		m_webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		m_webView.getSettings().setAppCachePath(cacheDir);

		m_webView.getSettings().setAllowFileAccess(true);
		m_webView.getSettings().setAppCacheEnabled(true);

		m_webView.getSettings().setSavePassword(false);
		m_webView.getSettings().setSaveFormData(false);
		m_webView.getSettings().setBuiltInZoomControls(true);
		m_webView.getSettings().setSupportZoom(true);
		m_webView.getSettings().setDisplayZoomControls(false);
		// Exposes this activity's @JavascriptInterface methods to page scripts under the name
		// "mobile".
		m_webView.addJavascriptInterface(this,"mobile");
		m_webView.getSettings().setUseWideViewPort(true);
		m_webView.getSettings().setLoadWithOverviewMode(true);
		m_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation goes to openLink, and returning true stops the WebView from
				// loading the URL itself.
				openLink(view, url, m_szWebUrl);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				updateSuccessView();
				// After each page load the share icon appears unless the caller passed
				// showShare=false (the default is true).
				if (m_bShowShare) {
					setShowRight1Image(true);
				}
			}


		});
		WebChromeClient webChromeClient = new WebChromeClient()
		{
			// Each openFileChooser variant stores a single-URI callback and opens an image picker;
			// its answer arrives in onActivityResult under FILECHOOSER_RESULTCODE.
			protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
			FeedbackWebActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
			}

			@Override
			public boolean onShowFileChooser(WebView webView,
											 ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// An earlier callback still waiting gets null first, which releases the page's
				// pending chooser before the new one replaces it.
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}

				uploadMessage = filePathCallback;

				Intent intent = fileChooserParams.createIntent();
				try
				{
					FeedbackWebActivity.this.startActivityForResult(intent, REQUEST_SELECT_FILE);
				} catch (ActivityNotFoundException e)
				{
					// If no app can pick files, the callback is dropped and false is returned, so
					// the WebView treats the chooser as not shown.
					uploadMessage = null;
					Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
					return false;
				}
				return true;
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
			FeedbackWebActivity.this.startActivityForResult( Intent.createChooser( i, "File Browser" ), FILECHOOSER_RESULTCODE );

			}

			protected void openFileChooser( ValueCallback<Uri> uploadMsg )
			{
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
			FeedbackWebActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

			}
		};
		m_webView.setWebChromeClient(webChromeClient);

		loadWeb();

	}

	@Override
	public void action_LoadAgain() {
		loadWeb();
	}

	private void loadWeb()
	{
		// Only a logged-in, certified user gets the page; otherwise the views stay as initViews
		// left them.
		if (m_application.IsLogin()) {
			String certification = SetMgr.GetString("user_certification","1");
			if (certification.equals("0")) {
				m_webView.setVisibility(View.VISIBLE);
				m_webViewLayout.setVisibility(View.VISIBLE);
				m_layoutLogin.setVisibility(View.GONE);
				ImsUserInfo imsUserInfo = m_application.GetLocalUserInfo();
				String uid =String.valueOf(imsUserInfo.m_ulUserID);
				// For example, user ID 42 named alice gives "nickname=alice&avatar=...&openid=42",
				// which is posted as bytes.
				String postData = "nickname="+imsUserInfo.m_szUserName+"&" +
						"avatar=https://tucao.qq.com/static/desktop/img/products/def-product-logo.png" +
						"&openid="+uid;

				m_webView.postUrl(m_szWebUrl, postData.getBytes());
			}

		}
	}
	@Override
	public void back(View v){

		// Back steps through the WebView history first and closes the screen only when there is no
		// history left.
		if (m_webView.canGoBack()) {
			m_webView.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
		}
	}

	@Override
	public void onBtnCancel() {
		if (m_webView.canGoBack()) {
			m_webView.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
		}
	}

	private void InitMenuPopWindow() {
		CMTool.showShare(m_szTitle,m_szWebUrl,m_szTitle,false,null,null,null,"");
	}

	@Subscribe
	public void onEventMainThread(String weburl) {
		// This fires when a nested copy opened by jumpController calls onBack and posts its own
		// URL.
		if (weburl.equals(m_szJumbUrl)) {
			setResult(10, this.getIntent());
			finish();
		}
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_feedback_web;
	}

	@JavascriptInterface
	public void jumpSignInController(final String id,final String name) {

		// Bridge methods are not called on the UI thread, so starting an activity is handed to
		// runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(FeedbackWebActivity.this,MySignActivity.class);
				intent.putExtra("id",id);
				intent.putExtra("name",name);
				jumpActivity(intent);
			}
		});

	}
	@JavascriptInterface
	public void jumpController(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Opens another copy of this screen with sharing off under request code 10; if it
				// returns result 10, onActivityResult reloads this page.
				Intent intent = new Intent(FeedbackWebActivity.this,FeedbackWebActivity.class);
				m_szJumbUrl = url;
				intent.putExtra("weburl",url);
				intent.putExtra("showShare",false);
				jumpActivity(intent,10);
			}
		});

	}

	@JavascriptInterface
	public void getUserInfo(final String methodName ) {
		// The method name may contain only word characters, '$' and '.', because it is spliced
		// into a javascript: URL.
		if (methodName == null || !methodName.matches("[\\w$.]+")) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean login = ((MyApplication) getApplication()).IsLogin();
				// Without a login, the login screen is opened under request code 1000 carrying
				// methodName, so the callback can run after login; with a login, the stored
				// user_info is passed to the function as a single-quoted string.
				if (!login) {
					Intent intent = new Intent(FeedbackWebActivity.this,LoginActvity.class);
					intent.putExtra("result","login");
					intent.putExtra("methodName",methodName);
					jumpActivity(intent,1000);
				} else {
					String user_info = SetMgr.GetString("user_info", "");
					m_webView.loadUrl("javascript:"+methodName+"('"+user_info+"')");
				}
			}
		});


	}
	@JavascriptInterface
	public void onBack(String param) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posting this page's URL lets the parent screen whose m_szJumbUrl matches finish
				// with result 10, which in turn makes its own parent reload.
				EventBus.getDefault().post(m_szWebUrl);
				FeedbackWebActivity.this.finish();
			}
		});

	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request codes are checked one after another, not exclusively, so the upload handling
		// below still runs after these.
		if (requestCode == 10 && resultCode == 10) {
			m_webView.loadUrl(m_szWebUrl);
		}

		if (requestCode == 1000 && ((MyApplication) getApplication()).IsLogin()) {
			String user_info = SetMgr.GetString("user_info", "");
			// The method name is read back from the result intent, so this depends on the login
			// screen returning the methodName extra.
			m_webView.loadUrl("javascript:" + data.getStringExtra("methodName") + "('"+user_info+"')");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later only REQUEST_SELECT_FILE is handled; parseResult turns a
			// cancel into null, which the page sees as no selection.
			if(requestCode != REQUEST_SELECT_FILE)
				return;
			if (uploadMessage == null)
				return;
			uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
			uploadMessage = null;
		} else {
			if (requestCode == FILECHOOSER_RESULTCODE) {
				if (null == mUploadMessage) {
					return;
				}
				Uri result = null;
			// Only RESULT_OK with data yields a URI; otherwise null is reported, which acts as a
			// cancel.
			if(data != null && resultCode  ==   FeedbackWebActivity.RESULT_OK  ){

				result  =  data.getData();
			}
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			} else {
			Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void auth() {
		Intent intent = new Intent(FeedbackWebActivity.this, MainWebActivity.class);
		intent.putExtra("title", "详情");
		intent.putExtra("showShare", false);
		String userName = SetMgr.GetString("user_name","");
		// The certification page is opened in MainWebActivity from the Cmd.HttpXDNUrls base plus
		// the stored user_name, titled "详情", with sharing off.
		String url = Cmd.HttpXDNUrls+"zh/toCompanyRegister?username="+userName;
		intent.putExtra("weburl",url);
		FeedbackWebActivity.this.jumpActivity(intent);
	}


}
