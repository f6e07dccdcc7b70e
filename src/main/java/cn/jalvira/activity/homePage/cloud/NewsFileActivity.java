/*
 * Shows a news attachment's name and size and offers three actions: forward it to the user's cloud
 * space over HTTP, open the cloud file screen, or download it. A download needs storage
 * permission; the file is then queued in the application's file manager and the download screen
 * opens. All values come from the launching intent, read in initVariables before initViews builds
 * the views. The activity also stays registered with the application as a packet listener until
 * onDestroy. It reacts to user-file and forward replies that name this attachment.
 */
package cn.jalvira.activity.homePage.cloud;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IDownFile;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsNewsFile;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.viewModel.UtilModel;

import com.yanzhenjie.permission.AndPermission;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class NewsFileActivity extends BaseActivity implements IPacketNotify{
    private String m_szFilePath;
    private long m_ulFileLength;
    private String m_szFileName;
    private long m_ulNewsID;
    private long m_ulFileID;

    private Button m_btnForward;
    private Button m_btnCloud;
    private Button m_btnDownload;
    private TextView m_textFileName;
    private TextView m_textFileLength;

    private MyApplication m_application;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initVariables, so the application stops delivering
        // packets to this finished activity.
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // Paired with the removal in onDestroy. From here on, command packets the application
        // dispatches reach OnC2SReceivedPacket.
        m_application.AddPacketNotifyListener(this);

        Intent it = getIntent();
        // Missing extras give 0 for the ids and the length, and null for the name and the path.
        m_ulNewsID = it.getLongExtra("newsid", 0);
        m_ulFileID = it.getLongExtra("fileid", 0);
        m_ulFileLength = it.getLongExtra("filelength", 0);
        m_szFileName = it.getStringExtra("filename");
        m_szFilePath = it.getStringExtra("filepath");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_btnForward = (Button) findViewById(R.id.button_forward);
        m_btnCloud = (Button) findViewById(R.id.button_cloud);
        m_btnDownload = (Button) findViewById(R.id.button_download);
        m_textFileName = (TextView) findViewById(R.id.text_filename);
        m_textFileLength = (TextView) findViewById(R.id.text_filelength);

        setTitle("附件下载");
        // Name and length are read from the intent again; they match the fields set in
        // initVariables. CMTool.getFileSize turns the byte count into the text of the bracketed
        // size label.
        m_textFileName.setText(getIntent().getStringExtra("filename"));
        final long filesize = getIntent().getLongExtra("filelength", 0);
        // 初始化列表项 文件大小
        m_textFileLength.setText(String.format("( 文件大小：%s )", CMTool.getFileSize(filesize)));

        m_btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 转发文件到云空间
                IDownFile downFile = UtilHttpRequest.getIDownFile();

                // The forward call sends the session id, the file name and the news id.
                Call<Object> user_File_forward = downFile.uploadNewsFile(MyApplication.m_szSessionId,m_szFileName,m_ulNewsID);
                UtilModel.FetchMap(NewsFileActivity.this, user_File_forward, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> httpResponseInfo) {
                        // The response's ret value picks the toast. ok means forwarded, FILE_EXIST
                        // means already in the cloud drive, and OUT_OF_SAPCE means no space left.
                        // Any other value, or a failed call, shows the generic server error.
                        if ((httpResponseInfo.get("ret").equals("ok"))) {
                            toast("已转发到您的云空间，点击云空间查看");
                        }else  if (httpResponseInfo.get("ret").equals("FILE_EXIST")) {
                            toast("该文件已存在网盘中");
                        }else  if (httpResponseInfo.get("ret").equals("OUT_OF_SAPCE")) {
                            toast("您的网盘空间容量不足");
                        }else{
                            toast("服务器异常，请重试！");
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        toast("服务器异常，请重试！");
                    }
                });

            }
        });

        m_btnCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only navigates; nothing about this attachment is passed to the cloud screen.
                startActivity(new Intent(NewsFileActivity.this, FileCloudActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request goes through PermissionRequest, and both of its callbacks
                // lead to the same check below.
                PermissionRequest.getPermissionUtil()
                        .requestExternalStorge(NewsFileActivity.this, new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onSuccessful(List grantPermissions) {
                                // The permission is checked again rather than trusting which
                                // callback fired. So onFailure below runs the same download steps
                                // when the permission is in fact held.
                                if (AndPermission.hasPermission(NewsFileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    // 要下载的文件 存到下载管理器中
                                    final ImsNewsFile fileNewsSession = new ImsNewsFile();
                                    fileNewsSession.m_strFileName = m_szFileName;	// 远程文件名；
                                    fileNewsSession.m_strFilePath = m_szFilePath;
                                    fileNewsSession.m_ulFileLength = m_ulFileLength;
                                    fileNewsSession.m_ulNewsID = m_ulNewsID;
                                    m_application.m_FileMgrImpl.RequestDownloadNew(fileNewsSession);
                                    // 进入下载管理界面
                                    final Intent intent = new Intent(NewsFileActivity.this, FileDownloadActivity.class);
                                    intent.putExtra("type", false);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                }else{
                                    CMTool.toast("您拒绝了读取存储的权限");
                                }
                            }

                            @Override
                            public void onFailure(List deniedPermissions) {
                                if (AndPermission.hasPermission(NewsFileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    // 要下载的文件 存到下载管理器中
                                    final ImsNewsFile fileNewsSession = new ImsNewsFile();
                                    fileNewsSession.m_strFileName = m_szFileName;	// 远程文件名；
                                    fileNewsSession.m_strFilePath = m_szFilePath;
                                    fileNewsSession.m_ulFileLength = m_ulFileLength;
                                    fileNewsSession.m_ulNewsID = m_ulNewsID;
                                    m_application.m_FileMgrImpl.RequestDownloadNew(fileNewsSession);
                                    // 进入下载管理界面
                                    final Intent intent = new Intent(NewsFileActivity.this, FileDownloadActivity.class);
                                    intent.putExtra("type", false);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                }else{
                                    CMTool.toast("您拒绝了读取存储的权限");
                                }
                            }
                        });
            }
        });
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_news_file;
    }

    @Override
    protected void loadData() {
        // Nothing is fetched here; the page is shown at once from the intent values.
        updateSuccessView();
    }

    private void OnGetUserFile(CmdPacket pkt){
		String filename = pkt.GetAttrib("filename");
		// The listener receives packets for any file, so only a reply naming this attachment shows
		// the toast.
		if (filename.equals(m_szFileName))
		{
            toast("已转发到您的云空间，点击云空间查看");
		}
	}

	// 云盘转发
	private void OnForwardReq(CmdPacket pkt){
		// errcode selects the outcome. file_exist and error only toast, ok acts only when the
		// packet names this attachment, and any other code is ignored.
		String ERRCODE = pkt.GetAttrib("errcode");
		if (ERRCODE.equals("file_exist"))
		{
			toast("您已转发过该文件");
		}
		else if(ERRCODE.equals("error"))
		{
			toast("文件错误，暂时无法转发");
		}
		else if(ERRCODE.equals("ok") && pkt.GetAttrib("filename").equals(m_szFileName))
		{
			// 添加到自己的网盘文件列表中
			m_application.m_FileMgrImpl.AddUserFile(m_szFileName, m_ulFileLength);

			// 相关文件转发 +1
			m_application.m_FileMgrImpl.ForwardNewsFileCount(m_ulFileID);
		}
	}

	@Override
	public void OnC2SReceivedPacket(CmdPacket packet) {
		// Dispatches by namespace, then by command. XNS_IM_UF with GET_USER_FILE and XNS_FS_NF
		// with FORWARD_REQ are handled; every other packet is ignored.
		String xns = packet.GetXns();
		String cmd = packet.GetCmd();
		if(xns.equals("XNS_IM_UF")){
			if(cmd.equals("GET_USER_FILE")){
				OnGetUserFile(packet);
			}
		}else if(xns.equals("XNS_FS_NF")){
			if(cmd.equals("FORWARD_REQ")){
				OnForwardReq(packet);			
			}		
		}  
	}


}
