/*
 * Downloads one group file into a local ".tp.data" part file and renames it to its plain name once
 * every byte has arrived. A new session writes its metadata to a ".properties" file in
 * CMTool.DOWNLOAD_DIR. The second constructor rebuilds a session from that file plus the part
 * file. Resume opens an appending stream and starts an HttpDownloadThread whose listener passes
 * each chunk to RecvDataNew; a packet path sends DOWNLOAD_DATA requests and takes replies in
 * RecvData. The paused flag is shared with the download thread through a
 * DownLoadFileIsPauseEntity, and Finish and Cancel both drop the session from the manager's
 * session list.
 */
package cn.jalvira.activity.homePage.cloud;

import android.os.Handler;
import android.os.Message;

import cn.jalvira.MyApplication;
import cn.jalvira.interfaces.ICustomDownFileListener;
import cn.jalvira.model.DownLoadFileIsPauseEntity;
import cn.jalvira.model.ImsFileItem;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.httpdownload.HttpDownloadThread;
import cn.jalvira.utils.impl.GroupFileMgrCImpl;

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

public class GroupFileDownloadSession
{

    /**
     * Starts a fresh session with no news id, so SendRequest adds no news parameters; StoreProp
     * may prefix m_szFileName with ROOT_FILE, so the stored name can differ from
     * imsFileItem.m_szFileName.
     */
    public GroupFileDownloadSession( GroupFileMgrCImpl fileGroupMgr, ImsFileItem imsFileItem )
    {
        m_fileGroupMgr = fileGroupMgr;
        m_szXNS = "XNS_FS";

        m_szFileName = imsFileItem.m_szFileName;
        m_ulFileLength = imsFileItem.m_ulFileLength;

        m_ulGroupID = imsFileItem.m_ulGroupID;
        m_ulNewsId = 0;
        m_szPath = imsFileItem.m_szPath;

        // 同时保存下 属性文件
        StoreProp();
    }

    /**
     * Restores a saved session; the properties must hold filename, filelength, newsid, groupid and
     * path, or Long.parseLong throws NumberFormatException.
     */
    public GroupFileDownloadSession( GroupFileMgrCImpl fileGroupMgr, Properties prop, File fDataFile, File fPropFile )
    {
        m_fileGroupMgr = fileGroupMgr;
        m_prop = prop;
        m_fileDownload = fDataFile;
        m_fileProp = fPropFile;

        m_szFileName = m_prop.getProperty("filename");
        m_ulFileLength = Long.parseLong(m_prop.getProperty("filelength"));
        m_ulNewsId = Long.parseLong(m_prop.getProperty("newsid"));
        m_ulGroupID = Long.parseLong(m_prop.getProperty("groupid"));
        m_szPath = m_prop.getProperty("path");
        // The part file's current size becomes the resume offset, so bytes already on disk are not
        // requested again; the cast keeps only the low 32 bits of the size.
        m_nDoneLength = (int) m_fileDownload.length();

        if ( m_ulNewsId == 0 )
        {
            m_szXNS = "XNS_FS";
        }
        else
        {
            m_szXNS = "XNS_FS";
        }
    }

    public boolean IsPause()
    {
        return m_bIsPause;
    }

    /**
     * Setting the flag to paused first makes Resume always get past its paused check and send a
     * request.
     */
    public void Start()
    {
        m_bIsPause = true;
        m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
        Resume(m_ulGroupID);
    }


    /**
     * Only the flag changes; the stream stays open so a later Resume keeps appending to the same
     * part file.
     */
    public void Pause()
    {
        m_bIsPause = true;
        m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
    }

    /**
     * The given group id is used only when the session has none yet (zero); all work below runs
     * only from the paused state.
     */
    public void Resume(long ulGroupID)
    {
        if ( m_ulGroupID == 0 )
        {
            m_ulGroupID = ulGroupID;
        }
        if( m_bIsPause )
        {
            m_bIsPause = false;
            m_downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);
            // The part-file name keeps only the text after the last backslash and then after the
            // last slash, e.g. "docs\a/b.pdf" becomes "b.pdf" and the file "b.pdf.tp.data".
            if ( m_fileDownload == null )
            {
                String szFileName = m_szFileName;
                if( szFileName != null && szFileName.contains("\\") )
                {
                    szFileName = szFileName.substring(szFileName.lastIndexOf("\\") + 1, szFileName.length());
                }
                if( szFileName != null && szFileName.contains("/") )
                {
                    szFileName = szFileName.substring(szFileName.lastIndexOf("/") + 1);
                }
                m_fileDownload = new File(CMTool.DOWNLOAD_DIR, szFileName + ".tp.data");
            }
            try {
                // Append mode puts new bytes after those already saved; if the file cannot be
                // opened, the session returns to paused and no request is sent.
                if ( m_bufferedOS == null )
                {
                    m_bufferedOS = new BufferedOutputStream(new FileOutputStream(m_fileDownload, true));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Pause();
                return;
            }
            // 开启子线程去下载
            SendRequest();
        }
    }

    /**
     * Pausing first lets the download thread see the flag; the part and properties files are
     * deleted and the session is removed in finally, so this happens even if flush or close fails.
     */
    public void Cancel ()
    {
        Pause();
        try
        {
            if ( m_bufferedOS != null )
            {
                m_bufferedOS.flush();
                m_bufferedOS.close();
            }
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
        finally
        {
            if ( m_fileDownload != null )
            {
                m_fileDownload.delete();
            }
            m_fileProp.delete();
            m_fileGroupMgr.GetFileDownloadSessionList().remove(this);
        }
    }

    /**
     * The request body is 8 little-endian bytes, the offset and then the chunk size; after 8192
     * bytes it holds 8192 and 4096. When paused, the data written so far is only flushed.
     */
    public void ContinueToGetData()
    {
        if( !m_bIsPause )
        {
            ByteBuffer byteStart = ByteBuffer.allocate(8);
            byteStart.order(ByteOrder.LITTLE_ENDIAN);
            byteStart.putInt(m_nDoneLength);
            byteStart.putInt(MAX_DATA_SIZE);
            SendData(byteStart);
        }
        else
        {
            try
            {
                m_bufferedOS.flush();
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads from position 0 up to the full capacity, whatever was written; a reply is a 4-byte
     * little-endian length followed by that many bytes. For a 10000-byte file, chunks of 4096,
     * 4096 and 1808 bring the count to 10000 and call Finish.
     */
    public void RecvData ( ByteBuffer byteBuf )
    {
        // 读数据
        byteBuf.flip();
        byteBuf.limit(byteBuf.capacity());
        byteBuf.order(ByteOrder.LITTLE_ENDIAN);
        int nByData = byteBuf.getInt();
        byte bDataTemp[] = new byte[nByData];
        byteBuf.get(bDataTemp, 0, bDataTemp.length);
        WriteDataToFile(bDataTemp);
        m_nDoneLength += nByData;
        if ( m_nDoneLength < m_ulFileLength )
        {
            ContinueToGetData();
        }
        else
        {
            Finish();
        }
    }

    // private

    private void StoreProp ()
    {
        // Saves the metadata that the restoring constructor reads back.
        if ( m_prop == null )
        {
            m_prop = new Properties();
        }
        m_prop.setProperty("userid", String.valueOf(m_fileGroupMgr.GetLocalUserID()));

        // A ROOT_FILE that already contains a backslash is joined directly; otherwise a backslash
        // is added, so "dir" and "a.txt" give "dir\a.txt".
        if ( !GroupFileMgrCImpl.ROOT_FILE.equals("") )
        {
            if ( GroupFileMgrCImpl.ROOT_FILE.contains("\\") )
            {
                m_szFileName = GroupFileMgrCImpl.ROOT_FILE + m_szFileName;
            } else
            {
                m_szFileName = GroupFileMgrCImpl.ROOT_FILE + "\\" + m_szFileName;
            }
        }

        m_prop.setProperty("filename", m_szFileName);
        m_prop.setProperty("filelength", String.valueOf(m_ulFileLength));
        m_prop.setProperty("newsid", String.valueOf(m_ulNewsId));
        m_prop.setProperty("groupid", String.valueOf(m_ulGroupID));
        m_prop.setProperty("path", m_szPath);
        // The properties file is named from the text after the last slash only, and the stream is
        // created here for store.
        m_fileProp = new File(CMTool.DOWNLOAD_DIR, m_szFileName.substring(m_szFileName.lastIndexOf("/") + 1) + ".properties");
        try
        {
            m_prop.store(new FileOutputStream(m_fileProp), "");
        }
        catch ( FileNotFoundException e )
        {
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the download URL from the session id, the URL-encoded file name and path, the offset,
     * and the group id. The news parameters are added only for a non-zero news id, and the raw
     * values are used if UTF-8 encoding throws.
     */
    private void SendRequest ()
    {
        String szSessionId = MyApplication.m_szSessionId;
        String str = "";
        if ( m_ulNewsId != 0 )
        {
            str = "&type=news&newsid=" + m_ulNewsId;
        }

        String url="";
        try {
            url = Cmd.HttpUrl + "v2/group/file/" + szSessionId + "?filename=" + URLEncoder.encode(m_szFileName, "UTF-8") + "&start=" + m_nDoneLength + "&path=" + URLEncoder.encode(m_szPath, "UTF-8") + "&groupid=" + m_ulGroupID + str;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = Cmd.HttpUrl + "v2/group/file/" + szSessionId + "?filename=" + m_szFileName + "&start=" + m_nDoneLength + "&path=" + m_szPath + "&groupid=" + m_ulGroupID + str;
        }
        // Records the offset this request started from; RecvDataNew measures completion from it.
        m_nDoneLengthTemp = m_nDoneLength;
        HttpDownloadThread httpDownloadThread = new HttpDownloadThread(m_downLoadFileIsPauseEntity, m_nDoneLengthTemp, 0, m_nDoneLengthTemp, url, listener);
        httpDownloadThread.start();
    }

    /**
     * Runs on the download thread through the listener, where iFileLength is the total that thread
     * reports. Resuming at 3000 with 7000 reported, the download finishes once m_nDoneLength
     * reaches 10000.
     */
    public void RecvDataNew (byte[] bDataTemp,int readLength, int iFileLength)
    {
        if(m_downLoadFileIsPauseEntity.isM_bIsError())
        {
            // The error text goes through myHandler so the toast is shown on the handler's thread
            // and not on the download thread.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = m_downLoadFileIsPauseEntity.getM_bErrorMsg();
            myHandler.sendMessage(msg);
            Cancel();
            try {
                m_bufferedOS.flush();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }else {
            WriteDataToFile(bDataTemp);
            m_nDoneLength += readLength;

            System.out.println("m_nDoneLength:"+m_nDoneLength+"   m_nDoneLengthTemp"+m_nDoneLengthTemp+"   totalLength"+iFileLength);

            // While bytes remain, nothing is requested here because the thread keeps reading; a
            // pause only flushes what has arrived.
            if ( m_nDoneLength < (m_nDoneLengthTemp+iFileLength) )
            {
                if(m_bIsPause){
                    try {
                        m_bufferedOS.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                Finish();
            }
        }
    }


    /**
     * Wraps the 8-byte body in a DOWNLOAD_DATA packet whose sender and receiver are both the local
     * user id.
     */
    private void SendData ( ByteBuffer byteBuf )
    {
        CmdPacket packet = new CmdPacket(m_szXNS, "DOWNLOAD_DATA", m_fileGroupMgr.GetLocalUserID(), m_fileGroupMgr.GetLocalUserID());
        packet.PutAttribUL("groupid", m_ulGroupID);
        packet.PutAttrib("filename", m_szFileName);
        packet.PutAttribUL("userid", m_fileGroupMgr.GetLocalUserID());
        packet.PutAttribDT(byteBuf);
        m_fileGroupMgr.SendCmdPacket(packet);
    }

    // 写入文件
    private void WriteDataToFile ( byte[] bDataArray )
    {
        // Needs m_bufferedOS already opened by Resume.
        try
        {
            m_bufferedOS.write(bDataArray);
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
    }

    // 完成后 将 m_fileDownload 重命名 为m_szFileName
    private void Finish ()
    {
        try
        {
            // The stream is flushed and closed before the rename so that the renamed file holds
            // every byte.
            m_bufferedOS.flush();
            m_bufferedOS.close();

            String szFileName = m_szFileName;
            if( szFileName != null && szFileName.contains("\\") )
            {
                szFileName = szFileName.substring(szFileName.lastIndexOf("\\") + 1, szFileName.length());
            }
            if( szFileName != null && szFileName.contains("/") )
            {
                szFileName = szFileName.substring(szFileName.lastIndexOf("/") + 1);
            }
            // The finished file takes the same stripped name as the part file, minus the
            // ".tp.data" suffix.
            File fileFinish = new File(CMTool.DOWNLOAD_DIR, szFileName);
            // 修改 m_fileDownload 的文件名 为 fileFinish
            m_fileDownload.renameTo(fileFinish);
            // 删除 m_fileProp
            m_fileProp.delete();
            // 添加到 m_fileGroupMgr.GetDownloadFileList() 中去
            m_fileGroupMgr.GetDownloadFileList().add(0, fileFinish);
            // Removing the session before notifying means listeners see it already gone from the
            // session list.
            m_fileGroupMgr.GetFileDownloadSessionList().remove(this);
            m_fileGroupMgr.NotifyDownloadFinish(szFileName);
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Total size in bytes; RecvData stops requesting once the count reaches it.
     */
    public long m_ulFileLength = 0;
    public long m_ulNewsId = 0;
    public long m_ulGroupID = 0;

    public int m_nDoneLength = 0;//本地缓存的下载长度
    /**
     * Offset at which the current HTTP request began.
     */
    public int m_nDoneLengthTemp = 0;
    public long m_nSpeed = 0;
    public long m_nLastDoneLength = 0;
    public String m_szFileName;
    public String m_szPath;

    private GroupFileMgrCImpl m_fileGroupMgr;
    private String m_szXNS;
    /**
     * Largest chunk, 4096 bytes, asked for in each packet request.
     */
    private static final int MAX_DATA_SIZE = 1024 * 4;
    private BufferedOutputStream m_bufferedOS;

    private Properties m_prop;
    private File m_fileDownload;
    private File m_fileProp;
    /**
     * Sessions begin paused, so nothing downloads until Start or Resume.
     */
    private boolean m_bIsPause = true;

    /**
     * Shared with HttpDownloadThread, which reads the paused flag and reports errors through it.
     */
    private DownLoadFileIsPauseEntity m_downLoadFileIsPauseEntity = new DownLoadFileIsPauseEntity();

    /**
     * Passes each chunk from the download thread to RecvDataNew.
     */
    private ICustomDownFileListener listener = new ICustomDownFileListener() {
        @Override
        public void onCustomListener(int what, byte[] content, int readLength, int all) {
            RecvDataNew( content, readLength, all);
        }
    };
    /**
     * Bound to the looper of the thread that creates the session; message 0 shows its text as a
     * toast.
     */
    private Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    CMTool.toast(msg.obj+"");
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
