/*
 * Manages one resumable download into a temporary ".tp.data" file in the download directory, with
 * a ".properties" file holding user id, file name, length and news id so that the third
 * constructor can rebuild an interrupted session. Resume opens the output stream in append mode
 * and starts an HTTP download thread from the byte offset already received. The thread's listener
 * passes each chunk to RecvDataNew, which appends it and calls Finish once the offset reaches the
 * request's start offset plus the reported total. Finish renames the file and drops the session
 * from the file manager's list, while Cancel deletes both files instead. The pause flag is
 * mirrored into an entity shared with the thread, which RecvDataNew also reads for an error flag.
 */
package cn.jalvira.activity.homePage.cloud;

import android.os.Handler;
import android.os.Message;

import cn.jalvira.MyApplication;
import cn.jalvira.interfaces.ICustomDownFileListener;
import cn.jalvira.model.DownLoadFileIsPauseEntity;
import cn.jalvira.model.ImsFileItem;
import cn.jalvira.model.ImsNewsFile;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.httpdownload.HttpDownloadThread;
import cn.jalvira.utils.impl.FileMgrCImpl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Properties;

/**
 * 文件下载路由会话
 */
public class FileDownloadSessionNew  {
    // 文件管理对象
    private FileMgrCImpl m_fileMgr;

    // 要下载的文件名称和长度
    public String m_szFileName;
    public long m_ulFileLength = 0;
    public long m_ulNewsId = 0; // 若为公共URL文件，则其对应消息ID

    public int   m_nDoneLength = 0;  // 已接收长度
    /**
     * Set from m_nDoneLength in SendRequest, because the total that RecvDataNew receives counts
     * only from this offset.
     */
    public int  m_nDoneLengthTemp = 0;  // 记录开始请求时文件的已接收长度
    public long m_nSpeed = 0;        // 速度，字节/秒
    public long m_nLastDoneLength = 0;

    // 下载到本地的文件对象引用，及其属性对象引用
    private File m_fileDownload;
    private File m_fileProp;
    private Properties m_prop;

    // 文件数据输出流
    private BufferedOutputStream m_bufferedOS;

    // 最大数据包大小
    private static final int MAX_DATA_SIZE = 4096;

    // 标识是否暂停中
    private boolean m_bIsPause = true;

    /**
     * Holds "XNS_FS_UF" when the news id is 0 and "XNS_FS_NF" otherwise, and is used as the packet
     * namespace in SendData.
     */
    private String m_szXNS;



    /**
     * Passed to every HttpDownloadThread: the pause flag is written here, and the error flag and
     * message are read in RecvDataNew.
     */
    private DownLoadFileIsPauseEntity m_downLoadFileIsPauseEntity = new DownLoadFileIsPauseEntity();



    /**
     * The news id stays 0 and the properties file is written at once, so it exists even before
     * Start is called.
     */
    public FileDownloadSessionNew(FileMgrCImpl filemgr, ImsFileItem f)
    {
        m_fileMgr = filemgr;
        m_szXNS = "XNS_FS_UF";
        m_szFileName = f.m_szFileName;
        m_ulFileLength = f.m_ulFileLength;
        m_ulNewsId = 0; // 普通URL文件
        StoreProp();
    }

    /**
     * A non-zero news id makes SendRequest add the news type and id parameters to the URL.
     */
    public FileDownloadSessionNew(FileMgrCImpl filemgr, ImsNewsFile f)
    {
        m_fileMgr = filemgr;
        m_szXNS = "XNS_FS_NF";
        m_szFileName = f.m_strFileName;
        m_ulFileLength = f.m_ulFileLength;
        m_ulNewsId = f.m_ulNewsID;
        StoreProp();
    }

    // 从属性文件中恢复文件下载信息
    public FileDownloadSessionNew(FileMgrCImpl filemgr, Properties prop,
                               File fileDownload, File fileProp)
    {
        m_fileMgr = filemgr;
        m_prop = prop;

        m_fileDownload = fileDownload;
        m_fileProp = fileProp;

        // The keys must match those written by StoreProp, because a missing filelength or newsid
        // makes parseLong throw.
        m_szFileName = m_prop.getProperty("filename");
        m_ulFileLength = Long
                .parseLong(m_prop.getProperty("filelength"));
        m_ulNewsId = Long.parseLong(m_prop.getProperty("newsid"));
        //这个文件的大小就是已经下载了的长度（最后一次下载是中断了）
        m_nDoneLength = (int) m_fileDownload.length();

        // The namespace is not stored in the properties, so it is derived again from the news id.
        if (0 == m_ulNewsId)
            m_szXNS = "XNS_FS_UF"; // 普通URL文件
        else
            m_szXNS = "XNS_FS_NF"; // 公共URL文件
    }


    public boolean IsPause()
    {
        return m_bIsPause;
    }

    /**
     * 开始下载文件
     */
    public void Start()
    {
        // Forcing the flag to true lets Resume's guard pass, so a request is always sent.
        m_bIsPause = true;
        m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
        Resume();


    }

    public void Pause()
    {
        m_bIsPause = true;
        m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
    }

    public void Resume()
    {
        // Resume acts only while paused, so calling it again while running starts no second
        // thread.
        if (m_bIsPause)
        {
            m_bIsPause = false;
            m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
            // 打开并定位输出流
            if(null == m_fileDownload)
            {
                // 新建的文件下载任务
                m_fileDownload = new File(CMTool.DOWNLOAD_DIR, m_szFileName + ".tp.data");
            }

            try {
                // The stream is kept across pauses and opened in append mode, so new bytes land
                // after those already counted in m_nDoneLength.
                if (null == m_bufferedOS)
                {
                    m_bufferedOS = new BufferedOutputStream(new FileOutputStream(
                            m_fileDownload, true));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // If the file cannot be opened, the session returns to paused, so a later Resume
                // tries again.
                Pause();
                return;
            }
            //网络请求接口
            SendRequest();

        }
    }



    public void Cancel()
    {
        Pause();

        try {

            if(null != m_bufferedOS)
            {
                m_bufferedOS.flush();
                m_bufferedOS.close();
            }

        } catch (IOException e) {
            e.printStackTrace();

        }finally
        {
            // 删除临时文件
            if (null != m_fileDownload)
                m_fileDownload.delete();


            // 删除属性文件

            m_fileProp.delete();


            // 删除该任务
            m_fileMgr.GetFileDownloadSessionListNew().remove(this);
        }

    }

    /**
     * While running, sends an 8-byte little-endian body holding the current offset and
     * MAX_DATA_SIZE. For example, offset 8192 gives the ints 8192 then 4096. While paused, it only
     * flushes the stream.
     */
    public void ContinueToGetData()
    {
        if (!m_bIsPause)
        {
            // 继续下一次数据请求
            ByteBuffer byteBuffer = ByteBuffer.allocate(2 * 4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(m_nDoneLength);
            byteBuffer.putInt(MAX_DATA_SIZE);
            SendData(byteBuffer);
        }
        else
        {
            try {
                // 刷新当前流
                m_bufferedOS.flush();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Bridges the thread's callbacks into RecvDataNew. The fileLength argument is ignored.
     */
    private ICustomDownFileListener listener = new ICustomDownFileListener() {
        @Override
        public void onCustomListener(int fileLength, byte[] content, int readLength, int all) {
            RecvDataNew(content,readLength,all);
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the session, so the
     * error toast is posted to that thread.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    CMTool.toast(message.obj + "");
                    break;

            }

            super.handleMessage(message);
        }
    };


    public void RecvDataNew(byte[] pByteBuffer, int readLength,int all)
    {

        // On a reported error, the session shows the message and then cancels, which deletes the
        // partial file and the properties file.
        if (m_downLoadFileIsPauseEntity.isM_bIsError()) {
            Message message = new Message();
            message.what = 0;
            message.obj = m_downLoadFileIsPauseEntity.getM_bErrorMsg();
            myHandler.sendMessage(message);
            Cancel();

            try {
                m_bufferedOS.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            WriteDataToFile(pByteBuffer);

            // The offset advances by readLength, and this offset is what a later SendRequest uses
            // as its start.
            m_nDoneLength += readLength;
            //请求的所有数据
            System.out.println("m_nDoneLength:" + m_nDoneLength + "   m_nDoneLengthTemp" + m_nDoneLengthTemp + "   totalLength" + all);
            // For example, when resumed at 1000 with a total of 5000, the download finishes when
            // m_nDoneLength reaches 6000.
            if (m_nDoneLength < m_nDoneLengthTemp + all) {
                // When paused mid-transfer, the stream is flushed so the file length on disk
                // matches the bytes received, which the restoring constructor reads back as the
                // done length.
                if (m_bIsPause) {
                    try {
                        // 刷新当前流
                        m_bufferedOS.flush();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // 数据接收完毕，改名，删除属性文件，即：文件下载任务完成
                Finish();
            }
        }
    }




    /**
     * Writes the four keys to "<name>.properties" and overwrites any earlier file. Failures are
     * only printed, and the session keeps going.
     */
    private void StoreProp()
    {
        if(null == m_prop)
            m_prop = new Properties();

        m_prop.setProperty("userid",
                String.valueOf(m_fileMgr.GetLocalUserID()));
        m_prop.setProperty("filename", m_szFileName);
        m_prop.setProperty("filelength",
                String.valueOf(m_ulFileLength));
        m_prop.setProperty("newsid",
                String.valueOf(m_ulNewsId));

        // 存储文件下载参数


        // 打开（若文件不存在，则新建文件）并定位输出流

        m_fileProp = new File(CMTool.DOWNLOAD_DIR, m_szFileName
                + ".properties");

        try {

            m_prop.store(new FileOutputStream(m_fileProp), "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void SendRequest()
    {


        String session = MyApplication.m_szSessionId;
        String news = "";
        // The news parameters are added only for news files. The start parameter asks the server
        // to resume at the current offset.
        if (0 != m_ulNewsId) {
            news = "&type=news&newsid=" + m_ulNewsId;
        }


        String HttpUrl = "";
        try {

            String encodedString = URLEncoder.encode(m_szFileName, "UTF-8");
            HttpUrl = Cmd.HttpUrl + "v2/user/file/" + session + "?filename="+encodedString+"&start="
                    + m_nDoneLength + news;


        } catch (UnsupportedEncodingException e) {
            // If UTF-8 encoding fails, the raw file name goes into the URL.
            e.printStackTrace();
            HttpUrl = Cmd.HttpUrl + "v2/user/file/" + session + "?filename="+m_szFileName+"&start="
                    + m_nDoneLength + news;
        }
        System.out.println("url:" + HttpUrl);


        // The offset is recorded before the thread starts, because each completion check is
        // measured against it.
        m_nDoneLengthTemp = m_nDoneLength;
        int i = m_nDoneLength;
        HttpDownloadThread httpDownloadThread = new HttpDownloadThread(m_downLoadFileIsPauseEntity, i, 0, i, HttpUrl, listener);
        httpDownloadThread.start();
    }



    /**
     * Builds a DOWNLOAD_DATA packet with the local user id as both ids and adds the newsid
     * attribute only for news files.
     */
    private void SendData(ByteBuffer pByteBuffer)
    {

        CmdPacket packetSend = new CmdPacket(m_szXNS, "DOWNLOAD_DATA",
                m_fileMgr.GetLocalUserID(), m_fileMgr.GetLocalUserID());
        packetSend.PutAttrib("filename", m_szFileName);
        packetSend.PutAttribUL("userid",
                m_fileMgr.GetLocalUserID());

        if (0 != m_ulNewsId)
            packetSend.PutAttribUL("newsid", m_ulNewsId);

        packetSend.PutAttribDT(pByteBuffer);
        m_fileMgr.SendCmdPacket(packetSend);

    }

    private void WriteDataToFile(byte[] pDataBuffer)
    {
        try {
            m_bufferedOS.write(pDataBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing the stream before the rename makes sure all buffered bytes are written. The renamed
     * file, without the ".tp.data" suffix, is put at the head of the downloaded list, and
     * listeners are notified only after the session has been removed.
     */
    private void Finish()
    {
        try {
            m_bufferedOS.flush();
            m_bufferedOS.close();

            File fileDest = new File(CMTool.DOWNLOAD_DIR,
                    m_szFileName);
            // 改名
            m_fileDownload.renameTo(fileDest);
            // 删除属性文件
            m_fileProp.delete();

            // 将文件添加到已下载列表中
            m_fileMgr.GetDownloadFileList().add(0, fileDest);

            // 该会话完成，删除
            m_fileMgr.GetFileDownloadSessionListNew().remove(this);

            m_fileMgr.NotifyDownloadFinish(m_szFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



}
