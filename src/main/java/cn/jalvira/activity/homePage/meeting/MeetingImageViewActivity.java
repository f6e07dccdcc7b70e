/*
 * Shows one image full screen. It prefers a copy already stored under CMTool.PIC_DIR and otherwise
 * loads the given URL through the image loader while a loading dialog is shown. A tap on the image
 * closes the screen. Once loading completes, the bitmap is kept, and a long press or the menu icon
 * opens a bottom popup whose save action writes the bitmap to external storage on an AsyncTask.
 * saveImageToGallery runs on the task's worker thread and reports through the volatile m_saved
 * flag; doInBackground turns that flag into the result that onPostExecute shows as a toast.
 */
package cn.jalvira.activity.homePage.meeting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.ImageLoadingDialog;
import cn.jalvira.view.localalbum.common.LocalImageHelper;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 描述：全屏展示图片 activity
 */

public class MeetingImageViewActivity extends BaseActivity {

    private ImageView m_imageView;
    /**
     * File name and remote URL come from the "filename" and "fileurl" extras read in
     * initVariables.
     */
    private String m_fileName;
    private String m_szUrl;
    private ImageLoadingDialog m_dialog;
    /**
     * Set only in onLoadingComplete and null until then. The save action does nothing while it is
     * null.
     */
    private   Bitmap m_bitmap;

    private ImageView m_imageMenu;
    private PopupWindow m_popupMore;  //底部上滑View
    /**
     * Written by saveImageToGallery on the AsyncTask worker thread. It is true only after the JPEG
     * has been written without an exception.
     */
    private volatile boolean m_saved;

    @Override
    protected void initVariables() {
        m_dialog = new ImageLoadingDialog(this);
        m_fileName = getIntent().getStringExtra("filename");
        m_szUrl= getIntent().getStringExtra("fileurl");
        }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setHiddenTitleView();
        setBackgroundColor(R.color.black);
        m_imageView = (ImageView) findViewById(R.id.div_main);
        m_imageMenu =(ImageView) findViewById(R.id.image_menu);

        String szUrl = m_szUrl;

        if (m_fileName != null && m_fileName.length() > 0) {
            File file = new File(CMTool.PIC_DIR + "/" + m_fileName);
            if (file.exists()) {
                szUrl = "file://" + CMTool.PIC_DIR + "/"
                        + m_fileName;
            }
        }
        if(szUrl.length()==0){
            szUrl=String.format(szUrl);
        }

        // The dialog is shown before loading starts. Every terminal callback of the listener
        // (failure, completion and cancellation) dismisses it.
        m_dialog.show();
        // The tap-to-close listener is installed right away, while the menu listeners wait for a
        // loaded bitmap.
        imageClick();      //点击事件

        ImageLoaderUtil.defaultImage(m_imageView, szUrl, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {

            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                m_dialog.dismiss();
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                m_dialog.dismiss();
                m_bitmap = arg2;
                // Menu listeners are attached only here, so an image that fails to load offers no
                // save menu.
                imageLongClick();     //长按事件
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

    @Override
    public int getMainLayout() {
        return R.layout.big_image;
    }

    /**
     * 长按事件
     */
    private void imageLongClick(){
        m_imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                InitMenuPopWindow();
                // Returning true consumes the long press, so it is not also delivered as a click,
                // which would finish the activity.
                return true;
            }
        });

        m_imageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InitMenuPopWindow();
            }
        });
    }

    /**
     * 点击事件 图片结束当前Activity
     */
    private void imageClick(){
        m_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
    }

    /**
     * 初始化长按选择菜单
     */
    private void InitMenuPopWindow() {
        // A new popup and content view are built on every call and stored in m_popupMore, which
        // the listeners below dismiss.
        View contentView = LayoutInflater.from(getApplication()).inflate(
                R.layout.view_big_image_menu, null);

        LinearLayout layoutSave = (LinearLayout) contentView
                .findViewById(R.id.layout_save_image);   //保存图片
        LinearLayout layoutForwarding = (LinearLayout) contentView
                .findViewById(R.id.layout_forwarding);  //图片转发
        LinearLayout layoutCancel = (LinearLayout) contentView
                .findViewById(R.id.layout_cancel);      //图片取消
        LinearLayout layoutDivider = (LinearLayout) contentView
                .findViewById(R.id.divider);

        // Taps on the content view that no option row consumes dismiss the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });

        layoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();   //popupwindow 消失
                // The popup is dismissed either way, but the background save starts only when a
                // bitmap was loaded.
                if (m_bitmap != null){
                    new  CountingTask().execute();
                }
            }
        });

        // Only save and cancel are offered; forwarding and its divider are hidden.
        layoutForwarding.setVisibility(View.GONE);
        layoutDivider.setVisibility(View.GONE);

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });

        // The popup fills the whole screen so its content view can catch taps around the menu
        // rows.
        m_popupMore = new PopupWindow(contentView, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        m_popupMore.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        m_popupMore.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 0xb0000000 is black with alpha 0xb0. Both this drawable and the transparent one above
        // are replaced by the BitmapDrawable set after showAtLocation, which is the background
        // that stays in effect.
        m_popupMore.setBackgroundDrawable(dw);
        m_popupMore.showAtLocation((View) findViewById(R.id.div_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // setFocusable and setOutsideTouchable are called after the popup is already shown, so the
        // final update() call is what applies them to the popup on screen.
        m_popupMore.setFocusable(true);
        m_popupMore.setBackgroundDrawable(new BitmapDrawable());
        m_popupMore.setOutsideTouchable(true);
        m_popupMore.update();
    }

    /**
     * 保存图片到手机
     *
     * @param context 应用context
     * @param bmp     图片
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        m_saved = false;
        // The album directory sits directly under the root of external storage, and mkdir creates
        // only this one level.
        File appDir = new File(Environment.getExternalStorageDirectory(), "示例相册");
        if (!appDir.exists()) {
            //若不存在文件路径则建立文件路径文件夹
            appDir.mkdir();
        }
        // Each save gets a new file named by the current time in milliseconds plus ".jpg".
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. The stream is flushed and closed before the
            // file is handed to MediaStore.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            // A failed write returns early and leaves m_saved false, so the task reports failure.
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // 把文件插入到系统图库
        try {
            // Inserting into MediaStore is best effort. Its FileNotFoundException is only logged,
            // and the save still counts as successful because the file itself was written.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+file.getAbsolutePath())));

        // The local image helper reloads its data after the media-scanner broadcast, and setting
        // m_saved to true is the very last step.
        LocalImageHelper.getInstance().initData();
        m_saved = true;
    }

    /**
     *  销毁时释放资源
     * */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bitmap belongs to the loader's memory cache and is not recycled here. The dialog is
        // dismissed here as well in case loading is still running when the activity goes away.
        m_dialog.dismiss();
    }

    /**
     *
     * 拦截触摸事件
     * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports any touch that no child view consumed as handled, so it goes no further.
        return true;
    }

    /**
     * @Description 异步保存图片
     */
    private class CountingTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on the worker thread. m_bitmap was set on the main thread in onLoadingComplete
            // before the save option could start this task.
            saveImageToGallery(MeetingImageViewActivity.this,m_bitmap);
            // The result is 1 when the file was written, else 0. onPostExecute runs on the main
            // thread and shows the toast after saveImageToGallery returns.
            return m_saved ? 1 : 0;
        }
        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            // doInBackground returns only 0 or 1, so any value other than 1 is shown as a failure.
            if (count != null && count == 1) {
                toast("保存成功");
            } else {
                toast("保存失败");
            }
        }
    }

}
