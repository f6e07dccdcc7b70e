/*
 * Checks a JSON version manifest on the server against the installed package's version code,
 * offers a popup with the change log, and downloads and installs the new APK. One instance is
 * created through GetInstance and holds the activity, a Handler and the popup. GetNewVerion fills
 * the static manifest fields that ShowUpdate and the download later read, so it must run first,
 * normally through CheckUpdateImmediately. Installation reads jalvira.apk from CMTool.MY_ROOT_DIR,
 * and UI work from the download thread is posted back through the Handler.
 */
package cn.jalvira.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsDepartItem;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.downloadapk.DownloadAppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明：应用更新
 */

public class AppUpdate {
	/**
	 * Set to true only by CheckUpdateImmediately and never reset in this class.
	 */
	public static boolean m_bNewVersion = false;
	/**
	 * The first activity passed to GetInstance is kept; later calls return this same object, and
	 * only ShowUpdate replaces m_context.
	 */
	private static AppUpdate m_AppUpdate = null;
	/**
	 * Static and assigned in the constructor, so GetNewVerion uses the default manifest until an
	 * instance exists.
	 */
	private static MyApplication m_application =null;
	public static String m_szVerFie = cn.jalvira.utils.Cmd.HttpUrl + "jalvira/android/ver.json";
	public static String m_szZHVerFie = cn.jalvira.utils.Cmd.HttpUrl + "jalvira/android/ver_zh.json";
	/**
	 * Set to -1 when the manifest entry cannot be parsed; it keeps its previous value when the
	 * manifest array is empty.
	 */
	public static int m_nNewVerCode; //服务器上版本号
	private static String m_szNewVersion;
	private static String m_szNewFile;
	private static String m_szChangeLog;
	private BaseActivity m_context=null;
	private Handler m_handler;
	private View m_viewUpdate;
	private PopupWindow m_popupUpdate;
	private ProgressDialog m_progressDialog;
	/**
	 * Must be built on a thread with a Looper, normally the main thread, because StartUpdate and
	 * UpdateError post UI work through this Handler.
	 */
	private AppUpdate(BaseActivity context){
		m_context = context;
		m_application = (MyApplication) context.getApplication();
		m_handler = new Handler();
	}
	public static AppUpdate GetInstance(BaseActivity context){
		if (m_AppUpdate == null){
			m_AppUpdate = new AppUpdate(context);
		}
		return m_AppUpdate;
	}
	//检查最新版本
	public boolean CheckUpdateImmediately(){
		// Reports an update only if the manifest was read and its code is strictly greater: server
		// 12 against installed 11 gives true, and 12 against 12 gives false.
		boolean b = GetNewVerion();	
		if (b){
			if(m_nNewVerCode > GetVerCode(m_context)){
				m_bNewVersion = true;return true;
			}				
		}
		return false;	
	}
	/*
	 * 显示更新弹窗
	 */
	public void ShowUpdate(View view, final BaseActivity context){
		// Later installs start activities from this newest activity.
		m_context=context;  
		// Dismisses a popup that is still showing so that two are never stacked.
		if(m_popupUpdate != null && m_popupUpdate.isShowing()){
			m_popupUpdate.dismiss();
			m_popupUpdate = null;
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_viewUpdate = inflater.inflate(R.layout.popup_update, null);

		m_popupUpdate = new PopupWindow(m_viewUpdate,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// A non-null background lets the popup react to outside touches and the back key on older
		// Android versions.
		m_popupUpdate.setBackgroundDrawable(new BitmapDrawable());
		m_popupUpdate.setAnimationStyle(R.style.popup_style);    
		TextView textView=(TextView)m_viewUpdate.findViewById(R.id.text_update);
		Button btnok=(Button)m_viewUpdate.findViewById(R.id.btn_ok);
		Button btnCancel=(Button)m_viewUpdate.findViewById(R.id.btn_cancel);
		// Uses the static manifest fields; if GetNewVerion never filled them, the text shows
		// "null".
		textView.setText(String.format("济宁新动能v%s新版发布啦!\n%s", m_szNewVersion,m_szChangeLog));

		btnok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_popupUpdate.dismiss();
				CMTool.toast("正在下载...");

				// The file name matches the one that install() and installAPK look for.
				DownloadAppUtils.downloadForAutoInstall(context,m_szNewFile, "jalvira.apk", "济宁新动能");
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_popupUpdate.dismiss();
			}
		});
		if (!m_popupUpdate.isShowing()) {
			// Focus lets the buttons and the back key reach the popup.
			m_popupUpdate.setFocusable(true);
			m_popupUpdate.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}
	/**
	 * Returns an empty string if the package lookup fails.
	 */
	public String GetVerName(){
		String szVerName = "";
		try {
			PackageInfo info = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
			szVerName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			szVerName = "";
		}
		return szVerName;
	}
	public static String GetVerName(Context context){
		String szVerName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			szVerName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			szVerName = "";
		}
		return szVerName;
	}


	public static int GetVerCode(Context context){
		// Stays -1 on lookup failure, so any server code of 0 or more counts as newer.
		int verCode = -1;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			verCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {	

		}
		return verCode;
	}
	/*
	 * 获取新版本号
	 */
	public static boolean GetNewVerion(){
		try{
			// Becomes 1 only for a logged-in user whose first department has m_ulParentID 518, and
			// that switches to m_szZHVerFie.
			int nCompanyID = 0;
			if(m_application != null && m_application.IsLogin()){
				List<ImsDepartItem> listDepart = m_application.m_DepartMgrImpl.GetImsDepartItem();
				if (listDepart != null && !listDepart.isEmpty()){
					ImsDepartItem depart = listDepart.get(0);
					if (depart != null && depart.m_ulParentID == 518){
						nCompanyID = 1;
					}
				}
			}
			String szVerFile = m_szVerFie;
			if (nCompanyID != 0){
				szVerFile = m_szZHVerFie;
			}
			// Any network or JSON error reaches the outer catch and returns false, leaving earlier
			// static values unchanged.
			String szResult = NetworkTool.getContent(szVerFile);
			JSONArray jsonArray = new JSONArray(szResult);
			// An empty array still returns true without touching the fields.
			if (jsonArray.length() >0){
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				try{
					// All four keys must exist and vercode must parse as an int: "15" gives 15,
					// while "1.5" throws and the fields are reset.
					m_nNewVerCode = Integer.parseInt(jsonObject.getString("vercode"));
					m_szNewVersion = jsonObject.getString("vername");
					m_szNewFile = jsonObject.getString("apkname");
					m_szChangeLog = jsonObject.getString("changelog");
				}
				catch(Exception e) {
					m_nNewVerCode = -1;
					m_szNewVersion = "";
					m_szNewFile = "";
					m_szChangeLog = "";
					return false;
				}
			}
		}
		catch (Exception e) {
			return false;
		}		
		return true;
	}   
	/*
	 * 下载新版本
	 */
	private void DownFile(final String url){	
		// The dialog is built on the calling thread, and the transfer runs on a new thread.
		int nDialogStyle = ProgressDialog.STYLE_HORIZONTAL;  
		try{
			m_progressDialog = new ProgressDialog(m_context);  
			m_progressDialog.setProgressStyle(nDialogStyle);  
			m_progressDialog.setTitle("正在下载");
			m_progressDialog.setMessage("请稍候...");
			m_progressDialog.setProgress(0);
			m_progressDialog.setCancelable(false);
			m_progressDialog.show();

			new Thread(){
				public void run(){
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url);
					try{
						HttpResponse httpResponse = httpClient.execute(httpGet);
						HttpEntity httpEntity = httpResponse.getEntity();
						// Content length in bytes, which becomes the dialog's maximum, so progress
						// is counted in bytes.
						int size = (int)httpEntity.getContentLength();
						m_progressDialog.setMax(size);
						InputStream is = httpEntity.getContent();
						FileOutputStream fileOutputStream = null;
						if(is !=null){
							File file = new File(CMTool.MY_ROOT_DIR, "jalvira.apk");
							fileOutputStream = new FileOutputStream(file);
							int downsize = 0;
							byte[] buf = new byte[1024];
							int len = 0;
							while ((len = is.read(buf)) != -1){
								fileOutputStream.write(buf,0,len);
								downsize += len;
								m_progressDialog.setProgress(downsize);
								// Labels use integer division: 2,500,000 bytes total and 5,120
								// read shows "5KB/2441KB".
								int nTotalK = size/1024;
								int nCurK = downsize/1024;
								m_progressDialog.setProgressNumberFormat(String.format("%dKB/%dKB", nCurK,nTotalK));
							}
						}
						fileOutputStream.flush();
						if(fileOutputStream != null){
							fileOutputStream.close();
						}
						// Runs only after the file is written and closed.
						StartUpdate();
					}
					catch (Exception e) {
						// Any failure during the transfer only dismisses the dialog.
						UpdateError();
					}
				}
			}.start();

		}
		catch(Exception e) {
		}
	}
	/**
	 * Posted to the Handler because dismissing the dialog and starting activities must happen on
	 * its thread.
	 */
	private void StartUpdate(){
		m_handler.post(new Runnable() {
			public void run() {
				m_progressDialog.dismiss();
				install();
			}
		});
	}
	/* 下载打开文件 */
	public void installAPK() {
		// Unlike install(), this skips the API 26 settings step and opens the installer directly.
		File file = new File(CMTool.MY_ROOT_DIR, "jalvira.apk");
		if(!file.exists()){
			return;
		}
		install(file);
	}
	public void install() {
		File file = new File(CMTool.MY_ROOT_DIR, "jalvira.apk");
		if(!file.exists()){
			return;
		}
		//判断是否是Android O以及更高的版本
		if (Build.VERSION.SDK_INT >= 26) {
			Uri packageURI = Uri.parse("package:" + m_context.getPackageName());
			Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_context.startActivityForResult(intent, 10012);
			return;
		}
		install(file);
	}

	private void install(File file){
		Intent intent = new Intent();
		//执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		//执行的数据类型
		String type = getMIMEType(file);
		//Android 7.0起不能把file://交给其他应用，经FileProvider给出content://
		Uri uri = Uri.fromFile(file);
		if (Build.VERSION.SDK_INT >= 24) {
			// getUriForFile needs this authority to match a declared FileProvider whose paths
			// cover CMTool.MY_ROOT_DIR.
			uri = FileProvider.getUriForFile(m_context, m_context.getPackageName() + ".fileprovider", file);
			// The read grant lets the installer open the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, type);
		m_context.startActivity(intent);
	}
	/**
	 * Dismisses the progress dialog on the Handler's thread after a failed download.
	 */
	private void UpdateError(){   	    	
		m_handler.post(new Runnable() {		
			public void run() {
				m_progressDialog.dismiss();							
			}
		});
	}
	private static String getMIMEType(File f) {
		String type="";
		String fName=f.getName();
		/* 取得扩展名 */
		String end=fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase();

		/* 依扩展名的类型决定MimeType */
		if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||
				end.equals("xmf")||end.equals("ogg")||end.equals("wav")){
			type = "audio";
		}else if(end.equals("3gp")||end.equals("mp4")){
			type = "video";
		}else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||
				end.equals("jpeg")||end.equals("bmp")){
			type = "image";
		}else if(end.equals("apk")){
			type = "application/vnd.android.package-archive";
		}else{
			type="*";
		}
		//非apk类型加上通配子类型
		if(end.equals("apk")) {
		}
		else {
			type += "/*";
		}
		return type;
	}
}
