/*
 * Downloads one file in chunks over command packets and keeps a ".properties" record so an
 * unfinished download can be rebuilt later. The constructors take a file item, a news file or a
 * saved record; a news id of 0 selects namespace XNS_FS_UF and anything else XNS_FS_NF. Start or
 * Resume opens an append stream on "<name>.tp.data" and sends DOWNLOAD_REQ. Each reply passed to
 * RecvData is appended to that file, and the next 4096-byte chunk is requested at offset
 * m_nDoneLength until the file length is reached. Finish then renames the data file to its final
 * name and registers it with the file manager.
 */
package cn.jalvira.activity.homePage.cloud;

import cn.jalvira.model.ImsFileItem;
import cn.jalvira.model.ImsNewsFile;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.impl.FileMgrCImpl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Properties;

public class FileDownloadSession {
	private static final int MAX_DATA_SIZE = 4096;

	private FileMgrCImpl m_fileMgr;
	public String m_szFileName;
	public long m_ulFileLength = 0;
	public long m_ulNewsId = 0;
	public int m_nDoneLength = 0;
	private String m_szXNS;
	private boolean m_bIsPause = true;
	private BufferedOutputStream m_bufferedOS;
	private File m_fileDownload;
    private File m_fileProp;
    private Properties m_prop;

	public FileDownloadSession(FileMgrCImpl fileMgr, ImsFileItem fileItem) {
        m_fileMgr = fileMgr;
		m_szXNS = "XNS_FS_UF";
		m_szFileName = fileItem.m_szFileName;
		m_ulFileLength = fileItem.m_ulFileLength;
		m_ulNewsId = 0;
        StoreProp();
	}

	public FileDownloadSession(FileMgrCImpl fileMgr, ImsNewsFile newsFile) {
        m_fileMgr = fileMgr;
        m_szXNS = "XNS_FS_NF";
		m_szFileName = newsFile.m_strFileName;
		m_ulFileLength = newsFile.m_ulFileLength;
		m_ulNewsId = newsFile.m_ulNewsID;
        StoreProp();
	}


	/***
	 * 文件下载还未完成，从配置文件继续下载
	 * @param fileMgr 文件管理
	 * @param prop 属性
	 * @param fileDownload 下载文件
	 * @param fileProp 记录属性
	 */
	public FileDownloadSession(FileMgrCImpl fileMgr, Properties prop , File fileDownload , File fileProp) {
		m_fileMgr = fileMgr;
        m_prop = prop;
        m_fileDownload = fileDownload;
        m_fileProp = fileProp;
		m_szFileName = m_prop.getProperty("filename");
		m_ulFileLength = Long.parseLong(m_prop.getProperty("filelength"));
		m_ulNewsId = Long.parseLong(m_prop.getProperty("newsid"));
		// Resumes from the bytes already on disk. This works because ContinueToGetData flushes the
		// stream whenever the session is paused.
		m_nDoneLength = (int)m_fileDownload.length();
		if (m_ulNewsId == 0) {
			m_szXNS = "XNS_FS_UF";
		} else {
			m_szXNS = "XNS_FS_NF";
		}
	}


	/**
	 * Forcing the pause flag on makes Resume pass its guard, so a DOWNLOAD_REQ is sent even if the
	 * session was already running.
	 */
	public void Start() {
		m_bIsPause = true;
		Resume();
	}

	public void Pause() {
		m_bIsPause = true;
	}

	public void Resume() {
		if (m_bIsPause) {
			m_bIsPause = false;
			try {
				// The data file and stream are created lazily and reused across pause/resume; the
				// stream opens in append mode so new chunks follow the bytes already on disk.
				if (m_fileDownload == null) {
					m_fileDownload = resolveDownloadFile(m_szFileName
							+ ".tp.data");
				}
				if (m_bufferedOS == null)
					m_bufferedOS = new BufferedOutputStream(
							new FileOutputStream(m_fileDownload, true));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				m_bIsPause = true;
				return;
			} catch (IOException e) {
				e.printStackTrace();
				m_bIsPause = true;
				return;
			}
			SendRequest();
		}
	}

	public void Cancel() {
		Pause();
		try {
			if (m_bufferedOS != null) {
				m_bufferedOS.flush();
				m_bufferedOS.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (m_fileDownload != null)
				m_fileDownload.delete();
            if (m_fileProp != null)
                m_fileProp.delete();
            // Removes the session from the manager's list even when closing the stream throws.
            m_fileMgr.GetFileDownloadSessionList().remove(this);
		}
	}

	public void ContinueToGetData() {
		if (!m_bIsPause) {
			// The request body is 8 little-endian bytes: the start offset, then the chunk size.
			// Example: at m_nDoneLength 4096 it asks for bytes 4096 to 8191.
			ByteBuffer byteBuffer = ByteBuffer.allocate(4 + 4);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			byteBuffer.putInt(m_nDoneLength);
			byteBuffer.putInt(MAX_DATA_SIZE);
			SendData(byteBuffer);
		} else {
			try {
				m_bufferedOS.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects a buffer written up to its position and starting with a little-endian byte count
	 * followed by that many data bytes. The flip rewinds it for reading, and the limit is then
	 * widened back to capacity. Example: with a file length of 10000, m_nDoneLength 8192 and a
	 * count of 1808, the total reaches 10000, which is not below the file length, so Finish runs
	 * instead of another request.
	 */
	public void RecvData(ByteBuffer buffer) {
		((Buffer) buffer).flip();
		((Buffer) buffer).limit(buffer.capacity());
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		int readedLength = buffer.getInt();
		byte[] tempb = new byte[readedLength];
		buffer.get(tempb, 0, tempb.length);
		WriteDataToFile(tempb);
		m_nDoneLength += readedLength;
		if (m_nDoneLength < m_ulFileLength) {
			ContinueToGetData();
		} else {
			Finish();
		}
	}

	private void StoreProp() {
        if(m_prop == null)
            m_prop = new Properties();
		m_prop.setProperty("userid", String.valueOf(m_fileMgr.GetLocalUserID()));
		m_prop.setProperty("filename", m_szFileName);
		m_prop.setProperty("filelength", String.valueOf(m_ulFileLength));
		m_prop.setProperty("newsid", String.valueOf(m_ulNewsId));
		try {
			m_fileProp = resolveDownloadFile(m_szFileName + ".properties");
			m_prop.store(new FileOutputStream(m_fileProp), "");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void SendRequest() {
		CmdPacket reqPkt = new CmdPacket(m_szXNS, "DOWNLOAD_REQ",
				m_fileMgr.GetLocalUserID(), m_fileMgr.GetLocalUserID());
		reqPkt.PutAttrib("filename", m_szFileName);
		reqPkt.PutAttribUL("filelength", m_ulFileLength);
		reqPkt.PutAttribUL("userid", m_fileMgr.GetLocalUserID());
		if (m_ulNewsId != 0) {
			reqPkt.PutAttribUL("newsid", m_ulNewsId);
		}
        m_fileMgr.SendCmdPacket(reqPkt);
	}

	private void SendData(ByteBuffer byteBuffer){
		CmdPacket dataPkt = new CmdPacket(m_szXNS,
                "DOWNLOAD_DATA", m_fileMgr.GetLocalUserID(),
                m_fileMgr.GetLocalUserID());
		dataPkt.PutAttrib("filename", m_szFileName);
		dataPkt.PutAttribUL("userid", m_fileMgr.GetLocalUserID());
		if (m_ulNewsId != 0) {
			dataPkt.PutAttribUL("newsid", m_ulNewsId);
		}
		dataPkt.PutAttribDT(byteBuffer);
        m_fileMgr.SendCmdPacket(dataPkt);
	}

	/**
	 * Rejects any name whose canonical path falls outside DOWNLOAD_DIR, for example "../x". The
	 * trailing separator keeps a sibling directory such as "<dir>2" from matching the prefix. The
	 * IOException makes Resume stay paused.
	 */
	private static File resolveDownloadFile(String name) throws IOException {
		String basePath = new File(CMTool.DOWNLOAD_DIR, ".").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		File file = new File(CMTool.DOWNLOAD_DIR, name);
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	private void WriteDataToFile(byte[] recvbuffer) {
		try {
			if (m_bufferedOS != null) {
				m_bufferedOS.write(recvbuffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			m_bIsPause = true;
			// Subtracting here cancels the increment RecvData makes next, so m_nDoneLength stays
			// at the bytes actually written, and ContinueToGetData then flushes instead of asking
			// for more.
			m_nDoneLength -= recvbuffer.length;
		}
	}

	private void Finish() {
		// 下载完成，rename
		try {
			m_bufferedOS.flush();
			m_bufferedOS.close();
			File dest = resolveDownloadFile(m_szFileName);
			m_fileDownload.renameTo(dest);
            m_fileProp.delete();
			// Inserted at index 0 so the newest finished file comes first in the list.
			m_fileMgr.GetDownloadFileList().add(0, dest);
            m_fileMgr.GetFileDownloadSessionList().remove(this);
            m_fileMgr.NotifyDownloadFinish(m_szFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
