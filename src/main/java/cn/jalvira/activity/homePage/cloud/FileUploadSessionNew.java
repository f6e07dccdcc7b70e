/*
 * Uploads a local file over HTTP on a background thread and copies its pause and success state
 * into an entity shared with that thread. Start or Resume checks that the file opens, then starts
 * an HttpUploadThread from the last recorded offset. The thread reports through the listener,
 * which either finishes the session or records the new offset and passes it to the file manager.
 * Pause sets the shared flag and sends a stop command packet. Cancel and Finish close the file,
 * drop the session from the file manager's new upload list and delete the properties record;
 * Finish also posts a success event and a toast.
 */
package cn.jalvira.activity.homePage.cloud;

import android.os.Handler;
import android.os.Message;

import cn.jalvira.MyApplication;
import cn.jalvira.interfaces.ICustomDownFileListener;
import cn.jalvira.model.DownLoadFileIsPauseEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.EventBusKey;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.httpdownload.HttpUploadThread;
import cn.jalvira.utils.impl.FileMgrCImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;

public class FileUploadSessionNew
{
    private FileMgrCImpl            m_fileMgr;
    private File                    m_fileUpload;
    private File                    m_fileProp;
    private boolean                    m_bIsPause = true;
    private Properties                m_prop;
    private RandomAccessFile        m_randomAccess;
    public long                        m_ulFileLength = 0;
    public int                        m_nDoneLength = 0;
    public long                     m_nSpeed = 0;
    public long                     m_nLastDoneLength = 0;
    
    public String                     m_szFileName;
    
    /**
     * Passed to each upload thread this session starts. The pause flag is copied into it on every
     * change, and its success flag decides whether a callback finishes the session or records
     * progress.
     */
    private DownLoadFileIsPauseEntity m_downLoadFileIsPauseEntity = new DownLoadFileIsPauseEntity();

    /**
     * 上传完成提示
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                CMTool.toast(m_szFileName + "上传完成");
            }
            super.handleMessage(msg);
        }
    };

    public boolean IsPause() {
        return m_bIsPause;
    }

    public FileUploadSessionNew(FileMgrCImpl fileMgr, File fileUpload)
    {
        m_fileMgr = fileMgr;
        m_fileUpload = fileUpload;
        m_szFileName = fileUpload.getName();
        m_ulFileLength = fileUpload.length();

        StoreProp();
    }

    public void Start() {
        // Forcing the flag true makes Resume always start a new upload thread, even while one is
        // running.
        m_bIsPause = true;
        m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
        Resume();
    }

    public void Pause()
    {
        m_bIsPause = true;

        m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
        CmdPacket req = new CmdPacket("XNS_FS_UF", "UPLOAD_STOP",
                m_fileMgr.GetLocalUserID(), m_fileMgr.GetLocalUserID());

        req.PutAttribUL("userid", m_fileMgr.GetLocalUserID());
        req.PutAttrib("filename", m_szFileName);

        m_fileMgr.SendCmdPacket(req);
    }

    public void Resume()
    {
        if (m_bIsPause)
        {
            m_bIsPause = false;
            m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
            try
            {
                // Opening the file here only checks that it can be read before a thread starts;
                // the thread is given the File itself.
                if (m_randomAccess == null)
                {
                    m_randomAccess = new RandomAccessFile(m_fileUpload, "r");
                }
            }
            catch (FileNotFoundException e)
            {
                // The flag is already false, so further Resume calls do nothing until Pause or
                // Start sets it again.
                e.printStackTrace();
                return;
            }

            SendRequest();
        }
    }

    public void Cancel()
    {
        Pause();

        try
        {
            if (m_randomAccess != null)
            {
                m_randomAccess.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            m_fileMgr.GetFileUploadSessionListNew().remove(this);
            m_fileProp.delete();
        }
    }

    public void Finish()
    {
        try
        {
            m_randomAccess.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            m_fileMgr.GetFileUploadSessionListNew().remove(this);
            m_fileProp.delete();

            //上传完成后,在云文件页面显示
            EventBus.getDefault().post(EventBusKey.FILEUPLOADSUCCESS);
            myHandler.sendEmptyMessage(0);
        }
    }

    public void ContinueToSendDataNew(int nOffset)
    {
        // While paused, offsets reported from outside are dropped and progress stays put.
        if (m_bIsPause)
        {
            return;
        }

        this.m_nDoneLength = nOffset;
    }

    private void StoreProp()
    {
        if(m_prop == null)
        {
            m_prop = new Properties();
        }

        m_prop.setProperty("userid", String.valueOf(m_fileMgr.GetLocalUserID()));

        m_prop.setProperty("filepath", m_fileUpload.getAbsolutePath());

        m_fileProp = new File(CMTool.UPLOAD_TEMP_DIR, m_szFileName + ".upload.properties");

        try
        {
            m_prop.store(new FileOutputStream(m_fileProp), "");
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void SendRequest()
    {
        // Cleared before each thread starts, so a success flag left over from an earlier run
        // cannot finish the new run on its first callback.
        m_downLoadFileIsPauseEntity.setM_bIsSuccess(false);
        String sessionId = MyApplication.m_szSessionId;
        String url = Cmd.HttpUrl + "v2/user/file/" + sessionId;
        // m_nDoneLength fills two argument positions, so a resumed upload gives the thread the
        // last recorded offset instead of zero. The URL ends with the current session id.
        HttpUploadThread l_thread = new HttpUploadThread(m_downLoadFileIsPauseEntity, this.m_nDoneLength,
                0, this.m_nDoneLength, url, listener,m_fileUpload,null);
        l_thread.start();
    }

    private ICustomDownFileListener listener = new ICustomDownFileListener() {
        @Override
        public void onCustomListener(int messageType, byte[] bytes, int offset, int length)
        {
            // Success on the shared entity ends the session. Any other callback counts as
            // progress, and its offset is taken as the number of bytes done.
            if (m_downLoadFileIsPauseEntity.isM_bIsSuccess()==true)
            {
                Finish();
            }
            else
            {
                m_nDoneLength = offset;
                // Progress reaches the file manager as the file name together with the new offset.
                SendDataNew(m_szFileName, m_nDoneLength);
            }
        }
    };

    private void SendDataNew(String szFileName, int nDoneLength) {
        m_fileMgr.OnUploadDataNew(szFileName, nDoneLength);
    };
}
