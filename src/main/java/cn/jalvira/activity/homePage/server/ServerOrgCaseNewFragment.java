/*
 * Shows an organization's case text as HTML in a WebView. loadData requests the organization
 * detail. On success, UpdateUI wraps the spaceCase markup (or a placeholder when it is empty),
 * fits images and tables to the width, and loads it. After each page finishes, a script read from
 * the "imageload.js" asset is run. Pages can call openImage through the "imagelistener" bridge to
 * open ShowWebImageActivity. Tapped links go to an external viewer instead of loading here.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.ShowWebImageActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.ServerOrgEntity;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.UtilModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import retrofit2.Call;

public class ServerOrgCaseNewFragment extends BaseFragment {

	private WebView m_webBrief;
	private MyApplication m_application;
	private ServerOrgEntity m_orgModel;

	private String m_szOrgId = "";
	
	private String m_szBrief;

	@Override
	protected void initVariables() {
		m_orgModel = new ServerOrgEntity();
		m_application = (MyApplication) getActivity().getApplication();
		m_szOrgId = getArguments().getString("id");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_webBrief = getViewById(R.id.web_brief);
		m_webBrief.getSettings().setJavaScriptEnabled(true);
		// Page scripts can reach openImage through the global object named "imagelistener".
		// JavaScript must be enabled, as on the line above, for the bridge to be callable.
		m_webBrief.addJavascriptInterface(new JavascriptInterface(getActivity()), "imagelistener");
		m_webBrief.setWebViewClient(new WebViewClient() {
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
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			}
		});
	}

	/**
	 * 处理图片点击
	 */
	private void addImageClickListener() {
		// An empty string means the asset was missing or could not be read, so nothing is
		// injected.
		String js = getFromAssets("imageload.js");
		if (!TextUtils.isEmpty(js)) {
			m_webBrief.loadUrl(js);
		}
	}

	/**
	 * Joins the asset's lines with no separators, so the script must still work when written as
	 * one line. Returns "" on any exception.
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
	 * js通信接口
	 */
	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * Without this annotation the method cannot be called from JavaScript on Android 4.2 and
		 * later.
		 */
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
		FetchOrgDetail();
		// This runs right after the request starts, not in its callback, so the success view is
		// shown before the content arrives.
		updateSuccessView();
	}

	private void FetchOrgDetail() {
		IServerResource resource = UtilHttpRequest.getIServerResource();
		Call<ServerOrgEntity> call = resource.FetchFwtOrgDetail(m_szOrgId, MyApplication.m_szSessionId);
		UtilModel.FetchObject((BaseActivity) getActivity(), call, new ResultObjectCallBack() {
			@Override
			public void onSuccess(Object result) {
				m_orgModel = (ServerOrgEntity)result;
				UpdateUI();
			}

			@Override
			public void onFailure(String strErrorNo) {
			}
		});
	}

	private void UpdateUI() {
		// A null result from the request stops here, and the WebView keeps whatever it showed
		// before.
		if (m_orgModel == null) {
			return;
		}

		if (StringUtils.isEmpty(m_orgModel.spaceCase)) {
			m_szBrief = "暂无相关数据！";
		} else {
			m_szBrief = m_orgModel.spaceCase;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("<span style=\"line-height:180%;word-break:break-all;\">");
		// Trims the text, then adds inline styles. For example, "<img src=a>" becomes "<img
		// style="max-width:100%;height:auto;" src=a>", and "<table" gains width="100%".
		sb.append(m_szBrief.trim().replace("<img", "<img style=\"max-width:100%;height:auto;\"").replace("<table", "<table width=\"100%\""));
		sb.append("</span>");
		String strWeb = sb.toString();
		// Newlines are turned into line breaks after wrapping, so "a\nb" is shown as two lines
		// ("a<br/>b").
		strWeb = strWeb.replace("\n", "<br/>");
		// The base URL is null and the content is UTF-8 HTML. Loading it fires onPageFinished,
		// which injects the image click script.
		m_webBrief.loadDataWithBaseURL(null, strWeb, "text/html", "UTF-8", null);
		m_webBrief.getSettings().setDefaultFontSize(14);
	}

	@Override
	public int getMainLayout() {
		return R.layout.fragment_space;
	}
}
