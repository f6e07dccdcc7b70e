/*
 * Shows one image full screen, either a user's header photo or a chat picture, and lets the user
 * save it or forward it once loading succeeds. initVariables copies the intent extras into fields.
 * initViews builds the image URL from them, shows the loading dialog and hands the URL to the
 * image loader. The loader callbacks dismiss the dialog, and only on success do they keep the
 * bitmap and attach the long-press and menu-button handlers. The popup menu then starts either
 * CountingTask, which writes the shared bitmap to external storage off the UI thread, or
 * forwarding, which asks the server for a resource and opens the member picker.
 */
package cn.jalvira.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.toDo.SelectMemberActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.db.DBMgr;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsGroupMessage;
import cn.jalvira.model.ImsMessage;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.ImageLoadingDialog;
import cn.jalvira.view.localalbum.common.LocalImageHelper;
import cn.jalvira.viewModel.UtilModel;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * 查看大图（聊天图片或头像）
 */
public class BigImageViewActivity extends BaseActivity {
	private MyApplication m_application;
	private boolean m_bIsChat;
	private ImsMessage m_imsMessage;//聊天点击图片 由此参数显示
	private ImsGroupMessage m_imsGroupMessage;//聊天点击图片 由此参数显示
	private ImageView m_imageView;
	private ImageView m_imageMenu;
	private ImageLoadingDialog m_dialog;
	private Bitmap m_bitmap;//下载到本地Bitmap
	private PopupWindow m_popupMore;

	private String m_szMsgId;
	private String m_szResources;
	private boolean m_isGroup;
	/**
	 * Index of the picture inside the message, sent as imageindex in the chat image URL; it is 0
	 * when the extra is absent.
	 */
	private long m_ulBmpNum;

	private boolean m_isBig;
	private long m_ulUserid;
	/**
	 * Header photo id, used in the header image URL and again in the default-avatar fallback when
	 * loading fails.
	 */
	private long m_ulHeaderPhoto;
	private long m_ulUserHeader;
	/**
	 * Reset to false at the start of each save and set by saveImageToGallery on the CountingTask
	 * worker thread; doInBackground reads it right after the save returns.
	 */
	private boolean m_bSaveFailed;
	
	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_dialog = new ImageLoadingDialog(this);
		getIntent();
		m_szMsgId = getIntent().getStringExtra("msgid");
		m_szResources = getIntent().getStringExtra("resources");
		m_isGroup = getIntent().getBooleanExtra("isGroup", false);
		m_ulBmpNum = getIntent().getLongExtra("bmpnum", 0);
		m_isBig = getIntent().getBooleanExtra("isBig", false);
		m_ulUserid = getIntent().getLongExtra("userid", 0);
		m_ulHeaderPhoto  = getIntent().getLongExtra("headerphoto", 0);
		m_ulUserHeader = getIntent().getLongExtra("userheader", 0);

		m_bIsChat = getIntent().getBooleanExtra("ischat", false);
		m_imsMessage = getIntent().getParcelableExtra("message");
		m_imsGroupMessage = getIntent().getParcelableExtra("groupmessage");
		
		// A group message is wrapped into an ImsMessage so forwarding can work from m_imsMessage
		// alone; m_imsGroupMessage stays set and later selects the group type in forwarding.
		if (m_imsMessage == null && m_imsGroupMessage != null) {
			m_imsMessage = new ImsMessage(m_imsGroupMessage);
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setHiddenTitleView();
		setBackgroundColor(R.color.black);
		m_imageView = (ImageView) findViewById(R.id.div_main);//大图控件 长连监听
		m_imageMenu = (ImageView) findViewById(R.id.image_menu);//大图控件 点击监听
		String szUrl = "";
		
		if (m_isBig) {//头像
			// The header view hides the bottom bar and builds the URL from the user id and the
			// photo id, so user 42 with photo 7 gives HttpUrl + v1/image/headerimage/42/7.
			findViewById(R.id.layout_bottom).setVisibility(View.GONE);
			szUrl = Cmd.HttpUrl + "v1/image/headerimage/" + m_ulUserid + "/" + m_ulHeaderPhoto;
		} else {
			// A cached copy under PIC_DIR wins over the network; the null and length checks stop
			// an empty resource name from matching the directory itself.
			if (m_szResources != null && m_szResources.length() > 0 && (new File(CMTool.PIC_DIR + "/" + m_szResources)).exists()) {
				szUrl = "file://" + CMTool.PIC_DIR + "/" + m_szResources;
			}
			if (szUrl.length() == 0) {
				// For example, msgid abc in a group chat with index 2 gives HttpUrl +
				// v1/chat/chatimg/?msgId=abc&type=group&imageindex=2.
				szUrl = String.format("%sv1/chat/chatimg/?msgId=%s&type=%s&imageindex=%s", Cmd.HttpUrl, m_szMsgId, m_isGroup?"group":"user", m_ulBmpNum);
			}
		}
		
		// The dialog is shown before loading starts; every loader callback except onLoadingStarted
		// dismisses it, and onDestroy dismisses it too if the activity closes first.
		m_dialog.show();
		// Tap-to-close is attached now so the user can leave even if loading fails; save and
		// forward are attached only in onLoadingComplete.
		imageClick();
		ImageLoaderUtil.defaultImage(m_imageView, szUrl, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {

			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {//联网失败 显示默认头像
				m_dialog.dismiss();
				// Only the header view falls back to the default avatar; a failed chat image
				// leaves the view empty and attaches no menu.
				if (m_isBig) {
					ImsUserInfo imsUserInfo = new ImsUserInfo();
					imsUserInfo.m_ulUserID = m_ulUserid;
					imsUserInfo.m_ulUserHeader = m_ulUserHeader;
					imsUserInfo.m_ulHeaderPhoto  = m_ulHeaderPhoto;
					ImageLoaderUtil.setHeader(m_imageView, imsUserInfo);
				}
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {//加载完成
				m_dialog.dismiss();
				// This is the loader's bitmap; save and mTask use this reference. It stays owned
				// by the loader and is not recycled here.
				m_bitmap = arg2;
				// The menu handlers are attached only here, so the save and forward menu cannot
				// open before a bitmap has arrived.
				imageLongClick();
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				m_dialog.dismiss();
			}
		});
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}
	/**
	 * 点击关闭
	 */
	private void imageClick() {
		m_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				BigImageViewActivity.this.finish();
			}
		});
	}
	/**
	 * 保存菜单
	 */
	private void imageLongClick() {
		// Returning true consumes the long press, so the tap-to-close click handler does not also
		// fire and finish the activity.
		m_imageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				InitMenuPopWindow();
				return true;
			}
		});
		m_imageMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				InitMenuPopWindow();
			}
		});
	}
	
	private void forwarding() {
		// There is nothing to forward when the activity was opened without a message extra, as in
		// the header view.
		if (m_imsMessage == null) {
			return;
		}
		// The success callback edits this clone rather than m_imsMessage itself.
		final ImsMessage message = m_imsMessage.clone();
		// The type is user unless a group message was passed in, matching the type used in the
		// chat image URL.
		UtilModel.FetchMap(this, UtilHttpRequest.getIContactsResource().repeat(message.m_ulBmpNum, message.m_szUID, m_imsGroupMessage==null?"user":"group"), new ResultStringCallBack() {
			
			@Override
			public void onSuccess(Map<String, String> map) {
				String szResouce = map.get("ret");
				// The server reports failure in the payload: a missing or empty ret, or the
				// literal error or Exception, goes to onFailure, which only logs.
				if (szResouce != null && szResouce.length() > 0 && !szResouce.equals("error") && !szResouce.equals("Exception")) {
					message.m_szHttpData = szResouce;
					message.m_ulBmpCount = 0;
					Intent intent = new Intent(BigImageViewActivity.this, SelectMemberActivity.class);
					intent.putExtra("ischat", true);
					intent.putExtra("isimage", true);
					Bundle bundle = new Bundle();
					bundle.putParcelable("message", message);
					intent.putExtras(bundle);
					jumpActivity(intent);
				} else {
					onFailure(null);
				}
			}
			
			@Override
			public void onFailure(String error) {
				System.out.println("-------------------error");
			}
		});
	}
	
	/**
	 * 弹出保存/转发菜单
	 */
	private void InitMenuPopWindow() {
		// 获取LayoutInflater实例
		View view = LayoutInflater.from(getApplication()).inflate(
				R.layout.view_big_image_menu, null);
		LinearLayout save = (LinearLayout) view
				.findViewById(R.id.layout_save_image);
		LinearLayout forwarding = (LinearLayout) view
				.findViewById(R.id.layout_forwarding);
		LinearLayout cancel = (LinearLayout) view.findViewById(R.id.layout_cancel);
		// 监听
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_popupMore.dismiss();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				m_popupMore.dismiss();
				// This guard keeps the save task from compressing a null bitmap.
				if (m_bitmap != null) {
					new CountingTask().execute();
				}
			}
		});
		
		forwarding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				m_popupMore.dismiss();
				forwarding();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				m_popupMore.dismiss();
			}
		});

		// A new popup is built on every long press or menu tap, replacing the earlier m_popupMore
		// reference that the row handlers dismiss.
		m_popupMore = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		m_popupMore.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 底部弹出动画
		m_popupMore.setAnimationStyle(R.style.AnimBottom);
		//设置背景颜色
	    m_popupMore.setBackgroundDrawable(new ColorDrawable(0xb0000000));

		m_popupMore.showAtLocation((View) findViewById(R.id.div_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Focus, outside-touch and background are changed after showAtLocation, and the update()
		// call below applies them to the popup already on screen.
		m_popupMore.setFocusable(true);
		// 设置允许在外点击消失
		m_popupMore.setBackgroundDrawable(new BitmapDrawable());
		m_popupMore.setOutsideTouchable(true);
		// 刷新状态
		m_popupMore.update();
	}
	
    /**
     * The result is 1 on success and 0 on failure; onPostExecute runs on the UI thread to show the toast.
     */
    private class CountingTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... arg0) {
        	// Runs on a worker thread; the result comes from the flag the save sets, because
        	// saveImageToGallery returns nothing.
        	saveImageToGallery(BigImageViewActivity.this, m_bitmap);
            return m_bSaveFailed ? 0 : 1;
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result != null && result == 1) {
                toast("保存成功");
            } else {
                toast("保存失败");
            }
        }
    }
    
    public void saveImageToGallery(Context context, Bitmap bmp) {  
        // 首先保存图片
        m_bSaveFailed = false;
        // Files go into a folder at the external storage root, created on the first save; if mkdir
        // fails, the open below throws FileNotFoundException and the flag is set.
        File appDir = new File(Environment.getExternalStorageDirectory(), "济宁新动能");
        if (!appDir.exists()) {  
            appDir.mkdir();  
        }
        // The name is the current time in milliseconds, so each save normally gets a new file
        // rather than overwriting an earlier one.
        String fileName = System.currentTimeMillis() + ".jpg";  
        File file = new File(appDir, fileName);  
        try {  
            FileOutputStream fos = new FileOutputStream(file);  
            // Quality 100 JPEG; a false return from compress counts as failure even though no
            // exception is thrown.
            if (!bmp.compress(CompressFormat.JPEG, 100, fos)) {
                m_bSaveFailed = true;
            }
            fos.flush();  
            fos.close();  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
            m_bSaveFailed = true;
        } catch (IOException e) {  
            e.printStackTrace();  
            m_bSaveFailed = true;
        }  
      
        // 其次把文件插入到系统图库
        try {  
            // Gallery insertion errors are only logged and leave m_bSaveFailed unchanged, so the
            // toast reflects only the file write.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),  
                    file.getAbsolutePath(), fileName, null);  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        }  
      
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
        LocalImageHelper.getInstance().initData();
    }
    
    @Override
	public void onDestroy(){
		super.onDestroy();
		// Dismisses the loading dialog when the activity closes before any loader callback has
		// done so.
		m_dialog.dismiss();
	}
	
    /**
     * Builds an outgoing image message to m_imsMessage's recipient from the loaded bitmap, saves
     * it as a bmp under PIC_DIR, stores it in the database and opens the member picker; the result
     * field holds an error text and stays empty on success.
     */
    private class mTask extends AsyncTask<String, Integer, String> {
		String result = "";
		File bmpFile;
		ImsMessage message = new ImsMessage();

		@Override
		protected String doInBackground(String... arg0) {
			message.m_ulToUserID = m_imsMessage.m_ulToUserID;
			message.m_ulFromUserID = m_application.GetLocalUserID();
			message.m_ulTime = CMTool.getUnixTime();
			message.m_szMessage = "/:<bo>";
			message.m_ulFontSize = 9;
			message.m_ulFontColor = 0;
			message.m_ulFontFlag = 0;
			message.m_szFontFace = "宋体";
			message.m_ulBmpCount = 1;
			message.m_ulMessageStatus = 1;
			// The name joins sender, receiver, time and index 0, so sender 5, receiver 9 and time
			// 100 give 5-9-100-0.bmp.
			String szPropName = String.format("%s-%s-%s-%s.bmp", message.m_ulFromUserID, message.m_ulToUserID, message.m_ulTime, 0);
			bmpFile = new File(CMTool.PIC_DIR + File.separator + szPropName);
			// A false return from SaveBmp is reported as too large to send; the exists check also
			// rejects a true return that left no file.
			if (CMTool.SaveBmp(m_bitmap, bmpFile) && bmpFile.exists()) {
				try {
					InputStream inputStream = new BufferedInputStream(new FileInputStream(bmpFile));
					byte[] Buffer = new byte[4096];

					ByteBuffer buf = ByteBuffer.allocate((int) bmpFile.length());
					while (true) {
						int num = inputStream.read(Buffer);
						if (num <= 0)
							break;
						buf.put(Buffer, 0, num);
					}

					inputStream.close();

					message.m_szResources = szPropName;
					message.m_szImageWidth = m_bitmap.getWidth() + "";
					message.m_szImageHeight = m_bitmap.getHeight() + "";
					DBMgr.InsertImsMsg(m_application.GetLocalUserID(), message);
					return null;
				} catch (Exception e) {
					e.printStackTrace();
					result = "发送失败";
				}
			} else {
				result = "图片过大，无法发送";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The field, not the parameter, decides the outcome, because doInBackground returns
			// null on every path.
			if (this.result.length() > 0) {
				toast(this.result);
			} else {
				m_application.m_IMCImpl.AddImsMessageItem(message);
				Intent intent = new Intent(BigImageViewActivity.this, SelectMemberActivity.class);
				intent.putExtra("isimage", true);
				intent.putExtra("ischat", true);
				intent.putExtra("imagepath", bmpFile.getPath());
				Bundle bundle = new Bundle();
				bundle.putParcelable("message", message);
				intent.putExtras(bundle);
				jumpActivity(intent);
			}
		}
    }

	@Override
	public int getMainLayout() {
		return R.layout.big_image;
	}
	//屏蔽基类的触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

}
