/*
 * Shows the details of one file in one of three modes picked by the "type" intent extra: a
 * downloaded file, a local file that can be uploaded, or a file on the cloud drive. initVariables
 * reads the extras and registers the screen for server packets. initViews binds the views and
 * calls PrepareUI, which sets labels, icons and click handlers for the chosen mode. Cloud deletion
 * goes through the file manager and an HTTP request; on success it updates local state, posts an
 * ImsFileItem on EventBus and closes. An upload first asks the server whether the name repeats,
 * then starts the transfer and turns its result code into a message.
 */
package cn.jalvira.activity.homePage.cloud;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.interfaces.IUploadFile;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsFileItem;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.view.FileTool;
import cn.jalvira.viewModel.UtilModel;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Gets server packets through OnC2SReceivedPacket while it is registered with the application,
 * from initVariables until onDestroy.
 */
public class FileDetailActivity extends BaseActivity implements IPacketNotify{
    private TextView m_textFileName;
    private TextView m_textFileSize;
    private TextView m_textDownload;
    private TextView m_textDelete;
    private LinearLayout m_layoutDelete;
    private LinearLayout m_layoutDownload;
    private ImageView m_imageIcon;
    private ImageView m_imgDownload;
    private ImageView m_imgDelete;

    private MyApplication m_application;
    private String m_szFileName;         //文件名称
    /**
     * Only cloud mode fills these from the extras; when an extra is absent the value is 0.
     */
    private long m_ulFileID;             //文件ID
    private long m_ulFileLength;         //文件长度
    private long m_ulMotifyTime;         //文件修改时间
    /**
     * Used in download and local modes, where it must not be null, because new File(null) throws a
     * NullPointerException.
     */
    private String m_szFilePath;
    /**
     * PrepareUI compares this with "download", "local" and "cloud"; any other value leaves both
     * buttons without handlers, and null makes the first equals call throw.
     */
    private String m_szType;//该文件的类型（当初始化界面时候判断类型）

    @Override
    protected void initVariables() {
        m_application = (MyApplication)getApplication();
        // Paired with the removal in onDestroy, so the application stops calling back into a
        // destroyed screen.
        m_application.AddPacketNotifyListener(this);
        Intent intent = getIntent();
        m_szType = intent.getStringExtra("type");
        m_szFileName = intent.getStringExtra("filename");
        m_ulFileID = intent.getLongExtra("fileid",0);
        m_ulFileLength = intent.getLongExtra("filelength",0);
        m_ulMotifyTime = intent.getLongExtra("motifytime",0);
        m_szFilePath = intent.getStringExtra("filepath");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的文件");
        m_textDownload = (TextView)getViewById(R.id.text_download);
        m_textDelete = (TextView)getViewById(R.id.text_delete);
        m_layoutDelete = (LinearLayout)getViewById(R.id.layout_delete);
        m_layoutDownload = (LinearLayout)getViewById(R.id.layout_download);
        m_imgDownload = (ImageView)getViewById(R.id.img_download);
        m_imgDelete = (ImageView)getViewById(R.id.img_delete);
        m_imageIcon = (ImageView)findViewById(R.id.image_icon);
        m_textFileName = (TextView)findViewById(R.id.text_filename);
        m_textFileSize = (TextView)findViewById(R.id.text_size);
        // Needs the views bound above and the fields filled by initVariables, because every branch
        // reads both.
        PrepareUI();

    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the application's listener list would keep a reference to the finished
        // activity.
        m_application.RemovePacketNotifyListener(this);
    }

    private void PrepareUI(){
        // Download and local modes read name and size from the file on disk, while cloud mode uses
        // the values passed in the intent.
        if(m_szType.equals("download")) {   //下载列表的详情
            m_textDownload.setText("打开");
            m_textDelete.setText("删除");
            m_imgDownload.setImageResource(R.mipmap.icon_open_cloud);
            m_imgDelete.setImageResource(R.mipmap.icon_delete_cloud);
            // File.length() returns 0 for a path that no longer exists, so a deleted file shows a
            // size of 0 here rather than failing.
            final File file =new File(m_szFilePath);
            m_imageIcon.setImageResource(FileTool.getFileBigIcon(this,file.getName()));
            m_textFileName.setText(file.getName());
            m_textFileSize.setText(CMTool.getFileSize(file.length()));

            m_layoutDownload.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   try {
                       // viewFile throws ActivityNotFoundException when no installed app can open
                       // this kind of file, and the catch turns that into a toast.
                       FileIntentBuilder.viewFile(FileDetailActivity.this, file);
                   } catch (ActivityNotFoundException e) {
                       toast("无法打开该文件，请安装相关应用");
                   }
               }
           });
            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FileDetailActivity.this);
                    builder.setMessage("确认删除该文件？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The file is deleted by its name alone, not its full path, and the
                            // screen then closes with the slide-back animation.
                            m_application.m_FileMgrImpl.DeleteDownloadFile(file.getName());
                            finish();
                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            });
        }else if(m_szType.equals("local")) {   //本地上传的的详情
            m_textDownload.setText("打开");
            m_textDelete.setText("上传至网盘");
            m_imgDownload.setImageResource(R.mipmap.icon_open_cloud);
            m_imgDelete.setImageResource(R.mipmap.icon_upload_cloud);
            final File file =new File(m_szFilePath);
            m_imageIcon.setImageResource(FileTool.getFileBigIcon(this,file.getName()));
            m_textFileName.setText(file.getName());
            m_textFileSize.setText(CMTool.getFileSize(file.length()));

            m_layoutDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FileIntentBuilder.viewFile(FileDetailActivity.this, file);
                    } catch (ActivityNotFoundException e) {
                        toast("无法打开该文件，请安装相关应用");
                    }
                }
            });
            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Upload is not started directly: the server is asked first whether a file of
                    // this name already exists.
                    FetchFileIsrepeat(file);
                }
            });
        }else if(m_szType.equals("cloud")) {   //网盘的的详情
            m_textDelete.setText("删除");
            m_imgDelete.setImageResource(R.mipmap.icon_delete_cloud);
            m_imageIcon.setImageResource(FileTool.getFileBigIcon(this,m_szFileName));
            m_textFileName.setText(m_szFileName);
            m_textFileSize.setText(CMTool.getFileSize(m_ulFileLength));
            // Snapshot of the cloud file built from the extras plus the local user id, shared by
            // the download and delete handlers below.
            final ImsFileItem fileItem = new ImsFileItem();
            fileItem.m_szFileName = m_szFileName;
            fileItem.m_ulFileID = m_ulFileID;
            fileItem.m_ulFileLength = m_ulFileLength;
            fileItem.m_ulMotifyTime = m_ulMotifyTime;
            fileItem.m_ulUserID = m_application.GetLocalUserID();
            // A non-null result means the file is already on the phone, so the left button opens
            // it instead of downloading it again.
            final File file = m_application.m_FileMgrImpl.GetDownloadFile(m_szFileName);
            if (file != null) {
                m_textDownload.setText("已下载，点击打开");
                m_imgDownload.setImageResource(R.mipmap.icon_open_cloud);
                m_layoutDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            FileIntentBuilder.viewFile(FileDetailActivity.this, file);
                        } catch (ActivityNotFoundException e) {
                            toast("无法打开该文件，请安装相关应用");
                        }
                    }
                });
            } else {
                m_textDownload.setText("下载至手机");
                m_imgDownload.setImageResource(R.mipmap.icon_download_cloud);
                m_layoutDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The download is queued before the screen switches to
                        // FileDownloadActivity, with "type" set to false, and this screen is
                        // finished so back does not return here.
                        m_application.m_FileMgrImpl.RequestDownloadNew(fileItem);
                        Intent intent = new Intent(FileDetailActivity.this, FileDownloadActivity.class);
                        intent.putExtra("type", false);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        finish();
                    }
                });
            }
            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FileDetailActivity.this);
                    builder.setMessage("确认删除该文件？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the file through the file manager and also calls the HTTP
                            // delete below; the screen closes only when the HTTP reply reports
                            // success.
                            m_application.m_FileMgrImpl.DeleteUserFile(fileItem);
                            // The id becomes text by concatenation, so a file id of 42 is sent as
                            // "42".
                            DeleteUserFile(fileItem.m_ulFileID + "", fileItem.m_szFileName);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            });
        }
    }

    //删除用户文件
    private void DeleteUserFile(String id, String name){
        IUploadFile iUserFile = UtilHttpRequest.getIUploadFile();
        final MyApplication application = (MyApplication) getApplication();
        // Sends the current session id with the file id and name; the callback runs with the reply
        // parsed into a string map.
        UtilModel.FetchMap(FileDetailActivity.this, iUserFile.DeleteUserFile(MyApplication.m_szSessionId, id, name), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // A null map is ignored, and only a "ret" value of "ok" counts as success.
                if(map != null){
                    String result = map.get("ret");
                    if(result.equals("ok")){
                        // Uses the field m_ulFileID, which holds the same id that was sent in the
                        // request.
                        m_application.m_FileMgrImpl.OnDeleteUserFileNew(m_ulFileID); //此处更新本地文件
                        ImsFileItem item1 = new ImsFileItem();
                        item1.m_ulFileID = m_ulFileID;
                        // The posted item carries only the file id, so EventBus subscribers can
                        // find and drop that file.
                        EventBus.getDefault().post(item1);
                        toast("删除成功");
                        finish();

                    }else if(result.equals("exist")){
                        toast("提交失败");
                    }else{
                        toast("提交失败");
                    }
                }
            }

            // On failure no message is shown and the screen stays open.
            @Override
            public void onFailure(String ex) {

            }
        });

    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket Packet) {
        // Only the DEL_USER_FILE command in the XNS_IM_UF namespace is handled; all other packets
        // are ignored.
        String szXNS = Packet.GetXns();
        String szCMD = Packet.GetCmd();
        if (szXNS.equals("XNS_IM_UF")) {
            if (szCMD.equals("DEL_USER_FILE")) {
                OnDelete(Packet);
            }
        }
    }

    private void OnDelete(CmdPacket cmdPacket){
        // Packets for other files are skipped. Outside cloud mode, m_ulFileID is 0 unless a
        // "fileid" extra was given.
        if(cmdPacket.GetAttribUL("fileid") == m_ulFileID) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("文件删除");
            builder.setMessage("文件删除成功");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            });
            builder.create();
            builder.show();
        }
    }

    private void upLoadFile(File file) {
        // Result 0 means the upload started, 1 means the file is already on the drive, and 2 means
        // there is not enough space; any other value shows no message.
        short tResult = m_application.m_FileMgrImpl.RequestUploadNew(file);
        if (tResult == 0) {
            toast("文件开始上传");

            Intent intent = new Intent(this,FileLocalActivity.class);
            // REORDER_TO_FRONT brings an existing FileLocalActivity forward instead of stacking a
            // new copy, and this screen then finishes.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("type", false);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            finish();

        } else if (tResult == 1) {
            toast("该文件已存在网盘中");
        } else if (tResult == 2) {
            toast("您的网盘空间容量不足");
        }
    }

    //获取文件是否重复
    public void FetchFileIsrepeat(final File file) {
        // Checks by the local user id and the file name only, so a different file with the same
        // name is reported as a repeat.
        UtilModel.FetchMap(FileDetailActivity.this,
                UtilHttpRequest.getIDownFile().FetchFileIsrepeat(m_application.GetLocalUserID(), file.getName()),
                new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        String result = map.get("ret");
                        // Putting the constant first means a reply with no "ret" entry falls
                        // through to the retry message instead of throwing.
                        if("ok".equals(result)){
                            upLoadFile(file);
                        }else if("repeat".equals(result)){
                            toast("该文件已存在网盘中");
                        }else {
                            toast("获取网络数据失败，请重试");
                        }
                    }

                    @Override
                    public void onFailure(String ex) {
                        // A transport failure shows the same retry message as an unknown reply.
                        toast("获取网络数据失败，请重试");
                    }
                });
    }



    @Override
    public int getMainLayout() {
        // Layout that holds the view ids bound in initViews.
        return R.layout.activity_file_detail;
    }
}
