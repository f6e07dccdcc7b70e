/*
 * Uploads a local file in pieces over command packets and keeps a properties record of the pending
 * upload. Start or Resume opens the file for reading and sends an upload request. Each packet
 * passed to ContinueToSendData names an offset and a length, and the session answers with that
 * byte range in a data packet. Pause sends a stop packet, and until Resume runs the session
 * ignores incoming packets. Cancel and Finish close the file, drop the session from the file
 * manager's upload list and delete the record; Finish also registers the file as a user file.
 */
package cn.jalvira.activity.homePage.cloud;

import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.impl.FileMgrCImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Properties;

public class FileUploadSession 
{
	private FileMgrCImpl			m_fileMgr;
	private File					m_fileUpload;
	private File					m_fileProp;
	/**
	 * Starts true so the first Start or Resume gets past Resume's guard.
	 */
	private boolean					m_bIsPause = true;
	private Properties				m_prop;	
	private RandomAccessFile		m_randomAccess;
	public long						m_ulFileLength = 0;	
	/**
	 * One past the last byte sent: the requested offset plus the bytes actually read.
	 */
	public int						m_nDoneLength = 0;
	
	public String 					m_szFileName;
	
	public FileUploadSession(FileMgrCImpl fileMgr, File fileUpload)
	{
		m_fileMgr = fileMgr;
		m_fileUpload = fileUpload;
		m_szFileName = fileUpload.getName();
		m_ulFileLength = fileUpload.length();
		
		StoreProp();
	}
	
	/**
	 * Rebuilds a session from an existing properties record without writing anything; the length
	 * is read again from disk.
	 */
	public FileUploadSession(FileMgrCImpl fileMgr, Properties prop,
			File fileUpload, File fileProp)
	{
		m_fileMgr = fileMgr;		
		m_fileUpload = fileUpload;
		m_fileProp= fileProp;
		m_prop = prop;
		
		m_szFileName = m_fileUpload.getName();
		m_ulFileLength = m_fileUpload.length();
	}

	public void Start() {
		// Forcing the flag true makes Resume always send a fresh request, even when the session is
		// already running.
		m_bIsPause = true;
		
		Resume();
	}
	
	public void Pause()
	{
		m_bIsPause = true;
		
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
			
			try 
			{
				if (m_randomAccess == null) 
				{
					m_randomAccess = new RandomAccessFile(m_fileUpload, "r");
				}
			} 
			catch (FileNotFoundException e) 
			{
				// The flag is already cleared here, so later Resume calls do nothing until Pause
				// or Start sets it again.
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
			m_fileMgr.GetFileUploadSessionList().remove(this);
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
			
			m_fileMgr.AddUserFile(m_szFileName, m_ulFileLength);
			m_fileMgr.GetFileUploadSessionList().remove(this);
			m_fileProp.delete();

			CMTool.toast(m_szFileName+"上传完成");
		}
	}
	
	public void ContinueToSendData(CmdPacket pack) 
	{
		if (m_bIsPause) 
		{
			return;
		}
		
		ByteBuffer dt = pack.GetAttribDT(); //获取传递过来的文件数据，进行上传
		if (dt == null) 
		{
			Cancel();
			return;
		}
		else
		{
			// Sets the limit to the full capacity so the 8-byte header can be read whatever limit
			// the buffer arrived with; the position is not reset.
			dt.limit(dt.capacity());
			dt.order(ByteOrder.LITTLE_ENDIAN);
			
			// The offset and length ints need 8 bytes, so a shorter buffer cancels the upload.
			if (dt.remaining() < 8)
			{
				Cancel();
				return;
			}
	
			int nOffset = dt.getInt(); //开始位置
			int nLength = dt.getInt(); //长度
			
			if (nOffset < 0 || nLength < 0 || nOffset > m_ulFileLength)
			{
				Cancel();
				return;
			}
			// Clamps the range to the end of the file. For a 3000-byte file, offset 1000 with
			// length 4096 gives 2000 bytes, and offset 3000 gives 0 and an empty data packet.
			nLength = (int) Math.min((long) nLength, m_ulFileLength - nOffset);
			
			int nRead = 0;
			
			try 
			{
				byte[] abyBuffer = new byte[nLength];
				m_randomAccess.seek(nOffset);
				
				// A single read may return fewer bytes than asked for, so this loops until the
				// range is full or the file ends.
				while (nRead < nLength) 
				{
					int nReadOnce = m_randomAccess.read(abyBuffer, nRead, nLength - nRead);
					if(nReadOnce == -1)
					{
						break;
					}
					nRead += nReadOnce;
				}
				
				int nBufferLength = 8 + nLength;
				
				ByteBuffer dataToSend = ByteBuffer.allocate(nBufferLength);
				dataToSend.order(ByteOrder.LITTLE_ENDIAN);
				
				dataToSend.putInt(nOffset);
				// Reports the bytes actually read, which are fewer than the clamped length if the
				// file ends early.
				dataToSend.putInt(nRead);
				
				dataToSend.put(abyBuffer, 0, nRead);
				
				SendData(dataToSend);
				
				// Set only after sending, so after an IOException the progress stays where it was.
				m_nDoneLength = nOffset + nRead;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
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
		CmdPacket req = new CmdPacket("XNS_FS_UF", "UPLOAD_REQ",
				m_fileMgr.GetLocalUserID(), m_fileMgr.GetLocalUserID());
	
		req.PutAttrib("filename", m_szFileName);			
		req.PutAttribUL("filelength", m_ulFileLength);
		req.PutAttribUL("userid", m_fileMgr.GetLocalUserID());			

		m_fileMgr.SendCmdPacket(req);
	}
	
	private void SendData(ByteBuffer dataToSend)
	{
		CmdPacket req = new CmdPacket("XNS_FS_UF", "UPLOAD_DATA",
				m_fileMgr.GetLocalUserID(), m_fileMgr.GetLocalUserID());

		req.PutAttrib("filename", m_szFileName);
		req.PutAttribUL("userid", m_fileMgr.GetLocalUserID());
		req.PutAttribDT(dataToSend);	
		
		m_fileMgr.SendCmdPacket(req);	
	}
}
