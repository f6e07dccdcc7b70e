/*
 * Shows a web page in a WebView, taking the URL and title from the launching intent. JavaScript is
 * enabled, and links open inside the view, except links to DownLoadFile.aspx, which go to the
 * system through an ACTION_VIEW intent. If no URL is passed, it loads a fixed questionnaire list
 * page with the application's session id as the ssid query parameter. Each finished page load
 * calls updateSuccessView. The cancel button steps back through the web history before it closes
 * the screen.
 */
package cn.jalvira.activity.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

//问卷调查

public class VoteActivity extends BaseActivity{
	
	private WebView m_webView;
	private String m_szWebUrl;
	private String m_szTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The title comes from m_szTitle, so initVariables must already have run, or the title is
		// null.
		setTitle(m_szTitle);
		m_webView = (WebView) findViewById(R.id.webView);
	}

	@Override
	protected void initVariables() {
		m_szWebUrl = getIntent().getStringExtra("weburl");
		m_szTitle = getIntent().getStringExtra("title");
		// A null or empty title falls back to the questionnaire default, and then the zoom branch
		// in loadData is not taken.
		if(m_szTitle == null || m_szTitle.length() == 0)
			m_szTitle = "问卷调查";
	}

	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void loadData() {
		// Zoom controls, wide viewport, single-column layout and overview mode are turned on only
		// when the title is exactly the project-details string. All other titles keep the WebView
		// defaults.
		if("项目详细信息".equals(m_szTitle)){
			//修改网页在手机客户端的展示方式
			//支持缩放
			m_webView.getSettings().setSupportZoom(true);
			//设置内置的缩放方式
			m_webView.getSettings().setBuiltInZoomControls(true);
			//自适应屏幕
			m_webView.getSettings().setUseWideViewPort(true);
			m_webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			m_webView.getSettings().setLoadWithOverviewMode(true);
		}
		
		//处理webView中的链接，以防止在系统自带浏览器中打开
		m_webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL containing DownLoadFile.aspx is handed to another app to open the file.
				// Every other URL is loaded in this same WebView.
				if(url.contains("DownLoadFile.aspx")){
					//如果是下载附件的链接，创建一个打开文件类型的Intent，将url通过setData方法传入，在intent打开时就会调用该文件
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					startActivity(intent);
				}else{					
					view.loadUrl(url);
				}

				// The method returns true in both branches, so the WebView never does its own
				// default handling of the URL.
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This runs after every finished load, including each in-view navigation, and not
				// only the first page.
				updateSuccessView();
			}
		});
		
		 //启用JavaScriptEnabled功能
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.setWebChromeClient(new WebChromeClient());
		// 加载页面
		if (m_szWebUrl != null && m_szWebUrl.length() > 0) {
			// 根据传入的URL加载页面
			m_webView.loadUrl(m_szWebUrl);
		} else {
			MyApplication app = (MyApplication) getApplication();
			String szSsid = MyApplication.m_szSessionId;
			// The URL is built as the fixed page plus "?ssid=" plus the session id. A null id is
			// formatted as the text "null".
			String szUrl = String.format("%s?ssid=%s",
					"https://www.vendor.example/imclient/innerui/questionList.aspx", szSsid);
			m_webView.loadUrl(szUrl);

		}
	}

	@Override
	public void back(View view) {
		finish();
	}
	
	// 取消按钮事件
	@Override
	public void onBtnCancel() {
		// Cancel first walks back through the WebView history. It finishes the activity, with a
		// slide animation, only when there is nothing left to go back to.
		if (m_webView.canGoBack()) {
			m_webView.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

		}
	}
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_we_chat_web;
	}

}
