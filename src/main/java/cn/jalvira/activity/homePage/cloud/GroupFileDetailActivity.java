/*
 * Shows the details of one group file and sets up its two action buttons according to the "type"
 * extra: a downloaded file, a local phone file, or a file stored in the group cloud. initVariables
 * copies the intent extras into fields, and initViews binds the views and calls PrepareUI, which
 * sets the labels, icons and click handlers for that mode. Cloud deletion checks permission, asks
 * for confirmation and calls the server through DeleteGroupFile; an "ok" reply leads to a success
 * dialog that posts an EventBus event and closes the screen. Local upload first asks the server
 * through FetchFileIsrepeat whether the name already exists in the group, and only an "ok" reply
 * passes the file to upLoadFile.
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
import cn.jalvira.interfaces.IDownFile;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsFileItem;
import cn.jalvira.model.ImsGroupMemberItem;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.EventBusKey;
import cn.jalvira.utils.impl.GroupFileMgrCImpl;
import cn.jalvira.view.FileTool;
import cn.jalvira.viewModel.UtilModel;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/*
 * 文件详情界面
 */
public class GroupFileDetailActivity extends BaseActivity{
    private MyApplication m_app;
    private ImageView m_imageIcon;
    private TextView m_textFileName;
    private TextView m_textFileSize;
    private TextView m_textDe;
    private TextView m_textUp;
    private LinearLayout m_layoutDelete;
    private LinearLayout m_layoutUp;
    private ImageView m_imgDe;
    private ImageView m_imgUp;
    /**
     * Selects the display mode in PrepareUI; only "download", "local" and "cloud" set up any
     * labels or handlers.
     */
    private String m_szType;
    private String m_szFileName;
    private long m_ulFileID;
    private long m_ulFileLength;
    private long m_ulMotifyTime;
    /**
     * Full path of a file on the device, read only in the "download" and "local" modes, where it
     * is wrapped in a File.
     */
    private String m_szFilePath;
    private long m_ulGroupID;
    /**
     * Compared with the local user's ID to decide whether the cloud file may be deleted without a
     * role check.
     */
    private long m_ulMemberID;


    @Override
    public int getMainLayout() {
        return R.layout.activity_file_detail;
    }

    @Override
    protected void initVariables() {
        m_app = (MyApplication) getApplication();
        Intent intent = getIntent();
        m_szType = intent.getStringExtra("type");
        m_szFileName = intent.getStringExtra("filename");
        // Missing long extras fall back to 0, so a cloud file opened without "fileid" or "groupid"
        // is sent to the server with ID 0.
        m_ulFileID=intent.getLongExtra("fileid",0);
        m_ulFileLength=intent.getLongExtra("filelength",0);
        m_ulMotifyTime=intent.getLongExtra("motifytime",0);
        m_szFilePath = intent.getStringExtra("filepath");
        m_ulGroupID=intent.getLongExtra("groupid",0);
        m_ulMemberID=intent.getLongExtra("memberid",0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的文件");
        m_layoutDelete = (LinearLayout)getViewById(R.id.layout_delete);
        m_layoutUp = (LinearLayout)getViewById(R.id.layout_download);
        m_textDe = (TextView)getViewById(R.id.text_delete);
        m_textUp = (TextView)getViewById(R.id.text_download);
        m_imgDe = (ImageView)getViewById(R.id.img_delete);
        m_imgUp = (ImageView)getViewById(R.id.img_download);
        m_layoutDelete=(LinearLayout) getViewById(R.id.layout_delete);

        m_imageIcon = (ImageView) findViewById(R.id.image_icon);
        m_textFileName = (TextView) findViewById(R.id.text_filename);
        m_textFileSize=(TextView) findViewById(R.id.text_size);
        // PrepareUI reads the fields filled in by initVariables, including m_szType, on which
        // equals is called directly, so the "type" extra has to be present.
        PrepareUI();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void PrepareUI()
    {
        // Downloaded file: the right button opens it, and the left button deletes the local copy
        // after a confirmation.
        if (m_szType.equals("download"))
        {
            m_textUp.setText("打开");
            m_imgUp.setImageResource(R.mipmap.icon_open_cloud);
            m_textDe.setText("删除");
            m_imgDe.setImageResource(R.mipmap.icon_delete_cloud);
            // Name, icon and size come from the file on disk, not from the intent extras.
            final File file = new File(m_szFilePath);
            m_imageIcon.setImageResource(FileTool.getFileBigIcon(this,file.getName()));
            m_textFileName.setText(file.getName());
            m_textFileSize.setText(CMTool.getFileSize(file.length()));
            m_layoutUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        FileIntentBuilder.viewFile(GroupFileDetailActivity.this,file);
                    } catch (ActivityNotFoundException e) {
                        toast("无法打开该文件，请安装相关应用");
                    }
                }
            });

            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupFileDetailActivity.this);
                    builder.setMessage("确认删除该文件？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The file manager is given only the bare file name, so it resolves
                            // the copy inside its own download folder rather than using
                            // m_szFilePath.
                            m_app.m_FileGroupMgrImpl.DeleteDownloadFile(file.getName());
                            finish();
                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        }
                    });
                    builder.setNegativeButton("取消",null);
                    builder.create();
                    builder.show();

                }
            });
        }
        else if (m_szType.equals("local"))
        {
            m_textUp.setText("打开");
            m_imgUp.setImageResource(R.mipmap.icon_open_cloud);
            m_textDe.setText("上传至网盘");
            m_imgDe.setImageResource(R.mipmap.icon_upload_cloud);
            final File file = new File(m_szFilePath);
            m_imageIcon.setImageResource(FileTool.getFileBigIcon(this,file.getName()));
            m_textFileName.setText(file.getName());
            m_textFileSize.setText(CMTool.getFileSize(file.length()));
            m_layoutUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        FileIntentBuilder.viewFile(GroupFileDetailActivity.this,file);
                    } catch (ActivityNotFoundException e) {
                        toast("无法打开该文件，请安装相关应用");
                    }
                }
            });

            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Upload is not started here; the server duplicate check in FetchFileIsrepeat
                    // runs first and decides whether upLoadFile is called.
                    FetchFileIsrepeat(file);
                }
            });
        }
        else if (m_szType.equals("cloud"))
        {
            m_textDe.setText("删除");
            m_imgDe.setImageResource(R.mipmap.icon_delete_cloud);
            m_imageIcon.setImageResource(FileTool.getFileBigIcon(this,m_szFileName));
            m_textFileName.setText(m_szFileName);
            m_textFileSize.setText(CMTool.getFileSize(m_ulFileLength));
            final ImsFileItem fileItem=new ImsFileItem();
            fileItem.m_szFileName=m_szFileName;
            fileItem.m_ulFileID=m_ulFileID;
            fileItem.m_ulFileLength=m_ulFileLength;
            fileItem.m_ulMotifyTime=m_ulMotifyTime;
            // The owner is set to the local user, not to the uploader, so the later check against
            // m_ulMemberID compares the local user with the "memberid" extra.
            fileItem.m_ulUserID =m_app.GetLocalUserID();
            fileItem.m_ulGroupID=m_ulGroupID;
            // Cloud files in this screen are always treated as sitting in the root folder, both
            // for download and for deletion.
            fileItem.m_szPath= GroupFileMgrCImpl.ROOT_FILE;

            // 去掉文件名中的 Windows 路径前缀
            final String fileName;
            String filename=m_szFileName;
            // Only the part after the last backslash is kept, for example "docs\\plan.txt" becomes
            // "plan.txt"; lastIndexOf plus 1 skips the backslash itself.
            if (filename != null && filename.contains("\\")) {
                filename = filename.substring(filename.lastIndexOf("\\") + 1, filename.length());
                fileName = filename;
            } else {
                fileName=filename;
            }

            // A non-null result means a local copy with this name already exists, so the button
            // opens it instead of downloading again.
            final File file=m_app.m_FileGroupMgrImpl.GetDownloadFile(fileName);
            if (file!=null)
            {
                m_textUp.setText("已下载，点击打开");
                m_imgUp.setImageResource(R.mipmap.icon_open_cloud);
                m_layoutUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            FileIntentBuilder.viewFile(GroupFileDetailActivity.this,file);
                        } catch (ActivityNotFoundException e) {
                            toast("无法打开该文件，请安装相关应用");
                        }
                    }
                });
            }
            else
            {
                m_textUp.setText("下载至手机");
                m_layoutUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The download is queued before leaving, and the download list screen is
                        // opened for the same group with "type" set to false.
                        m_app.m_FileGroupMgrImpl.RequestDownload(fileItem);
                        Intent intent = new Intent(GroupFileDetailActivity.this, GroupFileDownloadActivity.class);
                        intent.putExtra("groupid",m_ulGroupID);
                        intent.putExtra("type",false);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        finish();
                    }
                });
            }
            m_layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the user ID matches the "memberid" extra, the user may delete without
                    // further checks; otherwise the local user's role in the group decides.
                    if (fileItem.m_ulUserID==m_ulMemberID){
                        deleteFile(fileItem);
                    }else{
                        ImsGroupMemberItem memeberItem= m_app.m_GroupMgrImpl.GetGroupMemberItem(m_ulGroupID,m_app.GetLocalUserID());
                        // Only the "creator" and "manager" roles may delete another member's file;
                        // any other role gets the refusal dialog.
                        if (memeberItem.m_szMemberType.equals("creator")||memeberItem.m_szMemberType.equals("manager")){
                            deleteFile(fileItem);
                        }else{
                            NotDeleteFile();
                        }
                    }
                }
            });
        }
    }

    /**
     * Refusal dialog; both buttons just close it, so nothing else changes.
     */
    private void NotDeleteFile(){
        AlertDialog.Builder builder = new AlertDialog.Builder(GroupFileDetailActivity.this);
        builder.setMessage("只有文件上传者、群主、管理员才能删除文件!");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton("取消",null);
        builder.create();
        builder.show();
    }

    /**
     * Asks for confirmation before the server call; numeric fields are turned into strings because
     * the request interface takes them that way.
     */
    private void deleteFile(final ImsFileItem fileItem){
        AlertDialog.Builder builder = new AlertDialog.Builder(GroupFileDetailActivity.this);
        builder.setMessage("确认删除该文件？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DeleteGroupFile(fileItem.m_ulFileID+"", fileItem.m_ulFileType+"",GroupFileMgrCImpl.ROOT_FILE, fileItem.m_ulGroupID+"", fileItem.m_szFileName);
            }
        });
        builder.setNegativeButton("取消",null);
        builder.create();
        builder.show();
    }

    /**
     * Runs only after the server answered "ok"; confirming the dialog posts GROUPFILEDELETESUCCESS
     * so other screens can refresh their file lists, then closes this one.
     */
    private void OnDelete()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(GroupFileDetailActivity.this);
        builder.setTitle("文件删除");
        builder.setMessage("文件删除成功");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(EventBusKey.GROUPFILEDELETESUCCESS);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Sends the delete request with the current session ID and passes the reply map to the
     * callback.
     */
    public void DeleteGroupFile(String id,String type,String file_path,String group_id,String file_name) {

        IDownFile iDownFile= UtilHttpRequest.getIDownFile();
        //调用接口并拿到结果回调
        UtilModel.FetchMap(this, iDownFile.DeleteGroupFile(MyApplication.m_szSessionId,id,type,file_path,""+group_id,file_name), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // A null map leaves the screen unchanged, and a reply other than "ok" only shows a
                // failure toast.
                if (map!=null) {
                    if (map.get("ret").equals("ok")){
                        OnDelete();
                    }else{
                        toast("删除失败");
                    }
                }
            }

            // A network failure is ignored, so the user sees no message and stays on this screen.
            @Override
            public void onFailure(String msg) {

            }
        });
    }


    /**
     * The manager's result code chooses the outcome: 0 means the upload has started, 1 means the
     * file is already in the cloud, and 2 means there is not enough space; any other code shows
     * nothing.
     */
    private void upLoadFile(File file)
    {
        short res = m_app.m_FileGroupMgrImpl.RequestUpload(this,file,m_ulGroupID);

        if (res == 0) {
            toast("文件开始上传");
            Intent intent = new Intent(this, GroupFileLocalActivity.class);
            // 若该界面已在栈中，则将其移到栈顶而不新建实例
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("type",false);

            startActivity(intent);
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            finish();
        } else if (res == 1) {
            toast("该文件已存在网盘中");
        } else if (res == 2) {
            toast("您的网盘空间容量不足");
        }
    }

    /**
     * Asks the server whether a file with this name already exists in the group before any upload
     * is attempted.
     */
    public void FetchFileIsrepeat(final File file) {

        IDownFile iDownFile= UtilHttpRequest.getIDownFile();
        //调用接口并拿到结果回调
        UtilModel.FetchMap(this, iDownFile.FetchGroupFileIsrepeat(m_ulGroupID,file.getName()), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                String ret= map.get("ret");
                // Comparing with the constant first keeps a missing "ret" value from throwing; it
                // then falls through to the retry message.
                if ("ok".equals(ret)){
                    upLoadFile(file);
                }else if ("repeat".equals(ret)){
                    toast("该文件已存在网盘中");
                }else {
                    toast("获取网络数据失败，请重试");
                }
            }

            @Override
            public void onFailure(String msg) {
                toast("获取网络数据失败，请重试");
            }
        });
    }
}
