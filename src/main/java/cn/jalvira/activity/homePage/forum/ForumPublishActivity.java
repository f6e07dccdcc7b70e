/*
 * Lets the user write a forum post with a title, a body and image URLs in a category passed in by
 * the launching Intent, then sends it to the server. A tap in the photo adapter records a position
 * and a mode, then opens a chooser dialog that starts either the camera or the gallery after a
 * permission check. The picked or captured file goes through FileAccessor.getSmallPicture and is
 * uploaded, and the URL the server returns is stored in m_urlList, the same list the adapter
 * displays. On submit, up to three of those URLs are copied into the publish request, and a reply
 * of "ok" posts an EventBus message and closes the screen.
 */
package cn.jalvira.activity.homePage.forum;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.adapter.PhotoAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.FileAccessor;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.UploadFileUtil;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.dealhead.ModifyAvatarDialog;
import cn.jalvira.viewModel.UtilModel;

import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ForumPublishActivity extends BaseActivity {

    /**
     * This activity, kept as the context passed to the adapter, the dialogs and the permission
     * helper.
     */
    private BaseActivity m_context;
    private TextView m_tvName;
    private EditText m_edtTitle, m_edtContent;
    private Button m_btnSubmit;
    private RecyclerView m_recyclerPhoto;
    private PhotoAdapter m_adapter;
    /**
     * Output file for the camera. It stays empty until a capture is launched, and the camera
     * result branch uploads only when it is non-empty.
     */
    private String m_capturePath = "";
    /**
     * File actually uploaded: the getSmallPicture output, or the original path if that call
     * throws.
     */
    private String m_filePathStr = "";
    /**
     * Request codes that onActivityResult uses to tell a gallery pick (1) from a camera capture
     * (2).
     */
    public final static int REQUEST_LOAD = 1;
    public final static int REQUEST_CAMERA = 2;
    /**
     * Set by the adapter's click callback and read later in the upload callback. With m_state
     * "add" the new URL is appended; with "change" it replaces the entry at m_position; any other
     * value changes nothing.
     */
    private int m_position;
    private String m_state;
    private String categoryId;
    private String categoryName;
    /**
     * The same list instance is handed to PhotoAdapter, so every change here must be followed by a
     * notify call for the view to match.
     */
    private List<String> m_urlList = new ArrayList<>();
    /**
     * Start as empty strings and are sent as they are for any slot that submit does not fill.
     */
    private String m_imageUrl1 = "" ,m_imageUrl2 = "" ,m_imageUrl3 = "";

    @Override
    protected void initVariables() {
        m_context = this;
        // Both extras are null if the caller did not set them. categoryId goes unchanged into the
        // publish request.
        categoryId = getIntent().getStringExtra("categoryId");
        categoryName = getIntent().getStringExtra("categoryName");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("十大产业互动专区");
        m_tvName = (TextView) getViewById(R.id.tv_name);
        m_edtTitle = (EditText) getViewById(R.id.edt_title);
        m_edtContent = (EditText) getViewById(R.id.edt_content);
        m_recyclerPhoto = (RecyclerView) getViewById(R.id.recycler_photo);
        m_btnSubmit = (Button) getViewById(R.id.btn_submit);

        m_tvName.setText(categoryName);

        // Runs after the views are looked up, because it uses m_recyclerPhoto.
        initRecyclerView();

        m_btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit(){
        // The title is checked before the content. The first empty field shows a toast and
        // returns, so no request is sent.
        if (StringUtils.isEmpty(m_edtTitle)){
            toast("请输入标题");
            return;
        }
        if (StringUtils.isEmpty(m_edtContent)){
            toast("请输入详细内容");
            return;
        }

        for (int i = 0; i < m_urlList.size(); i ++){
            Log.d("OkHttp", "图片:---> "+ m_urlList.get(i));
        }

        // Example: with two URLs, slots 1 and 2 take list items 0 and 1, and slot 3 keeps its
        // current value ("" on a first submit). A size above 3 matches no case and leaves all
        // three slots as they were.
        switch (m_urlList.size()) {
            case 0:
                break;
            case 1:
                m_imageUrl1 = m_urlList.get(0);
                break;
            case 2:
                m_imageUrl1 = m_urlList.get(0);
                m_imageUrl2 = m_urlList.get(1);
                break;
            case 3:
                m_imageUrl1 = m_urlList.get(0);
                m_imageUrl2 = m_urlList.get(1);
                m_imageUrl3 = m_urlList.get(2);
                break;
        }

        // The progress dialog stays up until one of the two callbacks below dismisses it.
        CMTool.progressDialogShow(m_context,"请稍候...",false);
        // The user id is read from SetMgr, falling back to 0 if none is stored. The title and
        // content are read from the edit texts at send time.
        UtilModel.FetchMap(this, UtilHttpRequest.getIForumResource().publishBBS(SetMgr.GetInt("user_id",0)
                ,StringUtils.getEditText(m_edtTitle),StringUtils.getEditText(m_edtContent)
                ,categoryId,m_imageUrl1,m_imageUrl2,m_imageUrl3
        ), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                CMTool.progressDialogDismiss();
                // A null result only dismisses the dialog; the user sees no message.
                if(result != null)
                {
                    String ret = result.get("ret");
                    // Only "ok" counts as success. Any other ret value is shown to the user as the
                    // toast text.
                    if (ret.equals("ok")){
                        // The event is posted before finish() so that any subscriber hears about
                        // the new post.
                        EventBus.getDefault().post(new ForumEventMessage("publish_content_success"));
                        toast("发表成功");
                        finish();
                    }else {
                        toast(ret);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                CMTool.progressDialogDismiss();
                toast("发表失败");
            }
        });
    }

    private void initRecyclerView() {
        if (m_recyclerPhoto != null) {
            // 使用这个设置可以提高性能
            m_recyclerPhoto.setHasFixedSize(true);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(m_context);  //创建线性布局
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        m_recyclerPhoto.setLayoutManager(layoutManager);                //给RecyclerView设置布局管理器
        // The adapter gets m_urlList itself, not a copy, plus the number 3.
        m_adapter = new PhotoAdapter(m_urlList,m_context,3);
        m_recyclerPhoto.setItemAnimator(new DefaultItemAnimator());     //给RecyclerView设置item动画
        m_recyclerPhoto.setAdapter(m_adapter);                          //给RecyclerView设置适配器
        // The position and state are recorded before the chooser opens, because the upload
        // finishes asynchronously and needs them to place the returned URL.
        m_adapter.setClick(new PhotoAdapter.Click() {
            @Override
            public void click(int position,String state) {
                m_position = position;
                m_state = state;
                TakePhoto();
            }
        });
    }

    @Override
    protected void loadData() {
        // No data is fetched here; the screen just switches straight to its success view.
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_forum_publish;
    }

    /**
     * 拍照
     */
    private void TakePhoto() {
        // Three actions: doGoToDefault only closes the dialog, doGoToPhone starts the camera, and
        // doGoToImg starts the gallery picker.
        ModifyAvatarDialog myDialog = new ModifyAvatarDialog(m_context, true) {
            @Override
            public void doGoToDefault() {
                dismiss();
            }

            @Override
            public void doGoToPhone() {
                dismiss();
                // Both callbacks re-check the real grant state through AndPermission. What happens
                // next therefore depends on which permissions are currently held, not on which
                // callback fired.
                PermissionRequest.getPermissionUtil().requestCamStorge(m_context, new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onSuccessful(List grantedPermissions) {
                        if (AndPermission.hasPermission(m_context, Manifest.permission.CAMERA) &&
                                AndPermission.hasPermission(m_context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // The camera is started only when external storage is mounted;
                            // otherwise a toast asks the user to check the SD card.
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                Intent intent3 = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                String sdDir = CMTool.PIC_DIR;
                                File destDir = new File(sdDir);
                                if (!destDir.exists()) {
                                    destDir.mkdirs();
                                }
                                //照片保存的路径
                                m_capturePath = CMTool.PIC_DIR + "/"
                                        + System.currentTimeMillis() + ".jpg";
                                // With EXTRA_OUTPUT set, the camera writes the image to this file.
                                // That is why the camera result is read from m_capturePath and not
                                // from the returned Intent.
                                intent3.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(m_capturePath)));
                                intent3.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                startActivityForResult(intent3, REQUEST_CAMERA);
                            } else {
                                toast("请确认已经插入SD卡");
                            }
                            // The transition is applied whether or not the camera intent was
                            // started.
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else if (AndPermission.hasAlwaysDeniedPermission(m_context, grantedPermissions)) {
                            AndPermission.defaultSettingDialog(m_context)
                                    .setTitle("权限申请失败")
                                    .setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!")
                                    .setPositiveButton("去设置")
                                    .show();
                        } else {
                            CMTool.toast("您拒绝了打开摄像头的权限");
                        }
                    }

                    @Override
                    public void onFailure(List deniedPermissions) {
                        // Same grant check as in onSuccessful: if both permissions are now held,
                        // the camera still starts even from the failure callback.
                        if (AndPermission.hasPermission(m_context, Manifest.permission.CAMERA) &&
                                AndPermission.hasPermission(m_context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                Intent intent3 = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                String sdDir = CMTool.PIC_DIR;
                                File destDir = new File(sdDir);
                                if (!destDir.exists()) {
                                    destDir.mkdirs();
                                }
                                //照片保存的路径
                                m_capturePath = CMTool.PIC_DIR + "/"
                                        + System.currentTimeMillis() + ".jpg";
                                intent3.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(m_capturePath)));
                                intent3.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                startActivityForResult(intent3, REQUEST_CAMERA);
                            } else {
                                toast("请确认已经插入SD卡");
                            }
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else if (AndPermission.hasAlwaysDeniedPermission(m_context, deniedPermissions)) {
                            AndPermission.defaultSettingDialog(m_context)
                                    .setTitle("权限申请失败")
                                    .setMessage("您拒绝了开启摄像头的权限,无法使用摄像头功能,请开启摄像头的权限!")
                                    .setPositiveButton("去设置")
                                    .show();
                        } else {
                            CMTool.toast("您拒绝了打开摄像头的权限");
                        }
                    }
                });
            }

            @Override
            public void doGoToImg() {
                dismiss();
                // Only read access is needed here, because the gallery returns an existing image
                // rather than writing a new file.
                PermissionRequest.getPermissionUtil().requestExternalStorge(m_context, new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onSuccessful(List grantedPermissions) {
                        if (AndPermission.hasPermission(m_context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // ACTION_PICK on the external images collection returns the chosen
                            // item's content URI in data.getData().
                            Intent intent2 = new Intent(
                                    Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent2, REQUEST_LOAD);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else {
                            CMTool.toast("您拒绝了读取权限");
                        }
                    }

                    @Override
                    public void onFailure(List deniedPermissions) {
                        // As with the camera, the picker still opens from the failure callback if
                        // read permission is actually held.
                        if (AndPermission.hasPermission(m_context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            Intent intent2 = new Intent(
                                    Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent2, REQUEST_LOAD);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else {
                            CMTool.toast("您拒绝了读取权限");
                        }
                    }
                });

            }

        };

        // The dialog is shown here, then shown again after its styled title is set below.
        myDialog.show();

        // 字体居中
        AlignmentSpan.Standard as1 = new AlignmentSpan.Standard(
                Layout.Alignment.ALIGN_CENTER);
        // Title size of 25, measured in dip because the second argument is true.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(25, true);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("请选择图片");
        // The range 0 to 5 covers all five characters appended above, so the centering and size
        // apply to the whole title.
        ssb.setSpan(as1, 0, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(ass, 0, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        myDialog.setTitle(ssb);
        myDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so nothing is uploaded.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOAD:
                    String sourcePath;
                    Uri uri = data.getData();
                    // The DATA column holds the file system path of the image.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // 获取游标
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    // If no cursor comes back, the URI path itself is used, but only for the
                    // extensions listed. Example: a path ending ".png" is accepted, while one
                    // ending ".webp" is rejected with a toast.
                    if (cursor == null) {
                        if (uri != null) {
                            String path = uri.getPath();
                            if (path != null
                                    && (path.endsWith(".jpg")
                                    || path.endsWith(".jpeg")
                                    || path.endsWith(".png") || path
                                    .endsWith(".gif"))) {
                                sourcePath = path;
                            } else {
                                sourcePath = null;
                                toast("相片格式不支持");
                            }
                        } else {
                            sourcePath = null;
                            toast("相片不能选取");
                        }
                    } else {
                        // An empty cursor yields no path and its own toast.
                        if (cursor.moveToFirst()) {
                            int column_index = cursor
                                    .getColumnIndexOrThrow(proj[0]);
                            // 获取图片路径
                            sourcePath = cursor.getString(column_index);
                        } else {
                            sourcePath = null;
                            toast("云相册相片不能选取");
                        }
                        // The cursor is closed on both the found and the empty path.
                        cursor.close();
                    }
                    // 上传文件
                    if (sourcePath != null && !sourcePath.equals("")) {
                        uploadImage(sourcePath);
                    } else {
                        toast("获取图片失败");
                    }
                    break;
                case REQUEST_CAMERA:
                    if (m_capturePath != null && m_capturePath.length() > 0) {
                        uploadImage(m_capturePath);
                    }
                    break;
            }
        }
    }

    private void uploadImage(String strImageFile) {

        try {
            // If getSmallPicture throws, the error is logged and the original file is uploaded
            // instead.
            m_filePathStr = FileAccessor.getSmallPicture(strImageFile);
        } catch (Exception e1) {
            System.out.println("压缩图片错误：" + e1.toString());
            m_filePathStr = strImageFile;
            e1.printStackTrace();
        }

        // The upload is asynchronous; the list and the adapter change only inside its callback.
        UploadFileUtil.UploadDotNetImage(m_filePathStr, "zh", "images/custom", new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                try {

                    // The value is concatenated to a string, so both Boolean true and the text
                    // "true" match. A missing value becomes "null" and counts as a failure.
                    if ("true".equals("" + result.get("IsSucess"))) {//说明上传成功
                        String strImageUrl = "" + result.get("NetFile");
                        switch (m_state){
                            case "add":
                                m_urlList.add(strImageUrl);
                                // The range refresh after the insert redraws every visible item.
                                m_adapter.notifyItemInserted(m_urlList.size());
                                m_adapter.notifyItemRangeChanged(0, m_urlList.size());
                                break;
                            case "change":
                                // Remove followed by add at the same index replaces the entry and
                                // keeps the order. Example: [a, b, c] with position 1 becomes [a,
                                // x, c].
                                m_urlList.remove(m_position);
                                m_urlList.add(m_position , strImageUrl);
                                m_adapter.notifyItemChanged(m_position);
                                m_adapter.notifyItemRangeChanged(0, m_urlList.size());
                                break;
                        }
                    } else {
                        // The server's ErrorMsg is shown as it is, or the text "null" if it is
                        // absent.
                        toast("" + result.get("ErrorMsg"));
                    }
                } catch (Exception e) {
                    toast("上传失败");
                }
            }

            @Override
            public void onFailure(String result) {
                // A transport failure leaves m_urlList and the adapter unchanged.
                toast("上传失败");
            }
        });
    }
}
