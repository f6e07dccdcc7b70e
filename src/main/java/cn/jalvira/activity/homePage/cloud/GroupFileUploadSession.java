/*
 * Manages one group-file upload from a local file. The first constructor records the user id and
 * absolute path in a properties file under the upload temp directory. The second rebuilds a
 * session from such a file that is already loaded. Start or Resume opens the file read-only and
 * launches an HttpUploadThread, whose listener either finishes the session or forwards the reached
 * offset to the group file manager. In a packet-driven path the server asks for an offset and
 * length, and ContinueToSendData replies with that slice. Pause, Cancel and Finish share
 * m_bIsPause, which is mirrored into the entity handed to the upload thread.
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
import cn.jalvira.utils.impl.GroupFileMgrCImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;

// 群组文件上传会话
public class GroupFileUploadSession {
	public long					m_ulFileLength = 0;		// 文件总字节数
	/**
	 * Byte count confirmed so far. It is set by the packet path, by ContinueToSendDataNew and by
	 * the upload listener, and it is passed to each new HttpUploadThread.
	 */
	public int					m_nDoneLength = 0;		// 已经完成的文件传输字节数
	public long         		m_nSpeed = 0;			// 传输速度
	public long					m_nLastDoneLength = 0;	// 使用"m_nDoneLength"来计算传输速度
	public String				m_szFileName;			// 远程文件名
	private GroupFileMgrCImpl	m_fileGroupMgr;			// 群组文件管理器对象
	
	private Properties	m_prop;				// 文件属性集
	private File		m_fileProp;			// 文件属性集文件句柄
	private File		m_fileUpload;		// 待上传文件
	private RandomAccessFile	m_randomAccess;		// 随机访问文件句柄
	/**
	 * Starts true so the first Resume passes its guard. Every change is copied into
	 * downLoadFileIsPauseEntity, the object the upload thread receives.
	 */
	private boolean				m_bIsPause = true;	// 是否暂停传送
	private DownLoadFileIsPauseEntity  downLoadFileIsPauseEntity =  new DownLoadFileIsPauseEntity(); //http Post 文件暂停
	
	private String m_szPath = "";
    private long m_szParentid = 0;
	
	/**
	 * 群组文件上传会话构造函数
	 * @param fileGroupMgr
	 * @param fileUpload
	 * @param groupid
	 */
	public GroupFileUploadSession(GroupFileMgrCImpl fileGroupMgr, File fileUpload, long groupid)
	{
		m_fileGroupMgr = fileGroupMgr;
		m_fileUpload = fileUpload;
		m_szFileName = fileUpload.getName();
		m_ulFileLength = fileUpload.length();
		
		StoreProp(groupid);
	}
	
	/**
	 * 群组文件上传会话构造函数
	 * @param fileGroupMgr
	 * @param prop
	 * @param fileUpload
	 * @param fileProp
	 */
	public GroupFileUploadSession(GroupFileMgrCImpl fileGroupMgr, Properties prop, File fileUpload, File fileProp)
	{
		// Restores a session from saved upload info. Unlike the other constructor it writes no
		// properties file; it keeps the one passed in, so Cancel and Finish delete that file.
		m_fileGroupMgr = fileGroupMgr;
		m_fileUpload = fileUpload;
        m_fileProp = fileProp;
        m_prop = prop;
        
		m_szFileName = fileUpload.getName();
		m_ulFileLength = fileUpload.length();
	}
	
	public boolean IsPause() {
		return m_bIsPause;
	}

	/**
	 * 启动群组文件上传
	 * @param groupId
	 */
	public void Start(long groupId)
	{
		// Forcing the flag to true makes Resume run even on a session that is already running, so
		// Start sends a new request unless the file cannot be opened.
		m_bIsPause = true;
        downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause); //暂停
        Resume(groupId);
    }

	/**
	 * 暂停群组文件上传
	 */
	public void Pause(long groupId)
	{
		m_bIsPause = true;
		 downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause);//暂停
		 
		 // Asks the server over the command channel to stop; sender and receiver ids are both the
		 // local user.
		 CmdPacket pkt = new CmdPacket("XNS_FS", "UPLOAD_STOP", m_fileGroupMgr.GetLocalUserID(), m_fileGroupMgr.GetLocalUserID());
		 pkt.PutAttribUL("groupid", groupId);
		 pkt.PutAttribUL("userid", m_fileGroupMgr.GetLocalUserID());
		 pkt.PutAttrib("filename", m_szFileName);
		 m_fileGroupMgr.SendCmdPacket(pkt);
    }
	
	/**
	 * 继续群组文件上传
	 * @param groupId 
	 */
	public void Resume(long groupId)
	{
		if (m_bIsPause)
		{
			m_bIsPause = false;
            downLoadFileIsPauseEntity.setM_bIsPause(m_bIsPause); //开始
            try
			{
				// The handle is opened once and reused across pause and resume; only Cancel or
				// Finish close it.
				if (m_randomAccess == null)
				{
					m_randomAccess = new RandomAccessFile(m_fileUpload, "r");		
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				// The flag stays false here although no request was sent, so a later Resume does
				// nothing until Start or Pause sets it back to true.
				return;
			}
	
			SendRequest(groupId);
		}
	}
	
	/**
	 * 取消上传群组文件
	 * @param groupId
	 */
	public void Cancel(long groupId)
	{
		// Pause runs first so the server gets UPLOAD_STOP before the local cleanup.
		Pause(groupId);
		try
		{
			if(m_randomAccess != null)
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
			// This is inside finally, so the session leaves the manager's list and its properties
			// file is deleted even when closing the handle fails.
			m_fileGroupMgr.GetFileUploadSessionList().remove(this);
			
			// 删除群组文件上传信息文件
			m_fileProp.delete();
		}
	}
	
	/**
	 * 群组文件完成
	 * @param packet
	 */
	public void Finish(CmdPacket packet)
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
			// The new item's parent and group come from the server's completion packet. The same
			// cleanup as Cancel follows, and a toast is shown directly.
			m_fileGroupMgr.AddGroupFileItem(m_szFileName, m_ulFileLength, packet.GetAttribUL("parentid"), packet.GetAttribUL("groupid"));
			m_fileGroupMgr.GetFileUploadSessionList().remove(this);
			
			// 删除群组文件上传信息文件
            m_fileProp.delete();
		    CMTool.toast("上传完成");
		}
	}
	
	// 持续发送文件上传数据
	public void ContinueToSendData(CmdPacket packet){
		if (m_bIsPause)return;
		ByteBuffer byteBuffer = packet.GetAttribDT();
		if(byteBuffer == null){
			// A packet without a data attribute cancels the whole upload.
			Cancel(packet.GetAttribUL("groupid")); //文件传错
			return;
		}		
		// The payload is read over its full capacity in little-endian order. It must hold at least
		// two ints: the offset, then the requested length.
		byteBuffer.limit(byteBuffer.capacity());
    	byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		if(byteBuffer.remaining() < 4 + 4){
			Cancel(packet.GetAttribUL("groupid")); //文件传错
			return;
		}
        
        final int	offset = byteBuffer.getInt();
        final int	requested = byteBuffer.getInt();
		int	dwRead = 0;
		try
		{			
			final long	fileLength = m_randomAccess.length();
			// Negative or out-of-range requests are dropped with no reply.
			if (offset < 0 || requested < 0 || offset > fileLength)
			{
				return;
			}
			// Clamps the read to the end of the file. Example: for a 3000-byte file, offset 1000
			// and requested 4096 give bytes = 2000. The reply then holds 8 header bytes plus 2000
			// data bytes, and m_nDoneLength becomes 3000. An offset equal to the length yields an
			// empty slice.
			final int	bytes = (int) Math.min((long) requested, fileLength - offset);
			final byte[]	buffer = new byte[bytes];
			m_randomAccess.seek(offset);

			while (dwRead < bytes)
			{
				final int	dwReadBytes = m_randomAccess.read(buffer, dwRead, bytes - dwRead);
				// A -1 from read ends the loop early. The header then carries dwRead, the count
				// actually read, rather than bytes.
				if(dwReadBytes == -1) {break;}
				
				dwRead += dwReadBytes;
			}
			// 发送偏移和接收到的数据的大小
			final ByteBuffer	newByteBuffer = ByteBuffer.allocate(bytes + 4 + 4);
			newByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			newByteBuffer.putInt(offset);
			newByteBuffer.putInt(dwRead);
			// 发送接收到的数据
			newByteBuffer.put(buffer, 0, dwRead);
			
			// 发送文件数据包
			SendData(newByteBuffer, packet.GetAttribUL("groupid"));
            
			m_nDoneLength = offset + dwRead;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Records progress reported by the manager only while running; a paused session keeps its last
	 * value.
	 */
	public void ContinueToSendDataNew(int offset){
		if (m_bIsPause)return;
		m_nDoneLength = offset;
	}
	
	/**
	 * 存储属性
	 * @param groupid
	 */
	private void StoreProp(long groupid)
	{
		if (m_prop == null)
		{
			m_prop = new Properties();
		}
		
		m_prop.setProperty("userid", String.valueOf(m_fileGroupMgr.GetLocalUserID()));
		m_prop.setProperty("filepath", m_fileUpload.getAbsolutePath());
		
		// The name depends only on the file name, so two uploads of same-named files use the same
		// properties path.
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
	
	// 发送群组文件上传请求（上传群组文件或断点续传群组文件）
	private void SendRequest(long groupId){
		// Cleared before each request so the listener's success check reflects only the thread
		// started here.
		downLoadFileIsPauseEntity.setM_bIsSuccess(false);
		String sessionid = MyApplication.m_szSessionId;
		// The URL is the HTTP base plus the group id and the current session id. The form fields
		// path and parentid come from m_szPath and m_szParentid.
		String url = Cmd.HttpUrl+"v2/group/file/"+groupId+"/"+sessionid;
		Map<String, String> map = new HashMap<String, String>();
		map.put("path", m_szPath);
		map.put("groupid", groupId+"");
		map.put("parentid", m_szParentid+"");
		new HttpUploadThread(downLoadFileIsPauseEntity,m_nDoneLength,0, m_nDoneLength, url, listener,m_fileUpload, map).start();
	}
	
	private ICustomDownFileListener listener = new ICustomDownFileListener() {
		
		@Override
		public void onCustomListener(int code, byte[] data, int finishPosition,int hasRead) {
				// Success is read from the shared entity, not from code. Otherwise finishPosition
				// becomes the new done count and is passed, with the file name, to the manager's
				// OnUploadDataNew.
				if(downLoadFileIsPauseEntity.isM_bIsSuccess()){
					Finish();
				}else{					
					m_nDoneLength = finishPosition; //偏移
					SendDataNew(m_szFileName,m_nDoneLength);
				}
		}

	};
	// 发送群组文件数据（上传群组文件数据）
	private void SendData(ByteBuffer buffer, long groupId){
		CmdPacket pkt = new CmdPacket("XNS_FS", "UPLOAD_DATA", m_fileGroupMgr.GetLocalUserID(), m_fileGroupMgr.GetLocalUserID());
		pkt.PutAttribUL("groupid", groupId);
		pkt.PutAttrib("filename", m_szFileName);
		pkt.PutAttribDT(buffer);
		m_fileGroupMgr.SendCmdPacket(pkt);
	}
	
	private void SendDataNew(String filename,int offset) {
		
		m_fileGroupMgr.OnUploadDataNew(filename,offset);
	}
	
	/**
	 * Handler() without a looper binds to the looper of the thread that creates the session.
	 * Finish posts message 0 here, so the toast runs on that thread whichever thread calls Finish.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(0 == msg.what){
				 CMTool.toast("上传完成");
			}
			super.handleMessage(msg);
		}
	};

    /**
     * Completion path used by the HTTP listener. It does the same cleanup as Cancel but sends no
     * UPLOAD_STOP and adds no group item. It broadcasts FILEUPLOADSUCCESS on the default EventBus
     * before the toast.
     */
    public void Finish() {
        try {
            m_randomAccess.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            m_fileGroupMgr.GetFileUploadSessionList().remove(this);

            // 删除群组文件上传信息文件
            m_fileProp.delete();
            EventBus.getDefault().post(EventBusKey.FILEUPLOADSUCCESS);
            myHandler.sendEmptyMessage(0);
        }
    }
}
