/*
 * Keeps the client-side state of a user's cloud file storage: the remote file list and quota, the
 * completed local downloads, and two parallel sets of download and upload sessions (the original
 * kind and a "New" kind). InitAppData must run before anything else, since it creates the lists,
 * makes sure the download and upload-temp directories exist, and rebuilds resumable sessions from
 * .properties files found there. Request methods look a session up by file name and resume it, or
 * check for duplicates and quota, then create and start a new one. Server replies arrive through
 * OnC2SReceivedPacket, which routes by namespace and command to handlers that find the session
 * named in the packet and drive it. New upload sessions are advanced through OnUploadDataNew
 * rather than through that router.
 */
package cn.jalvira.utils.impl;

import cn.jalvira.MyApplication;
import cn.jalvira.activity.homePage.cloud.FileDownloadSession;
import cn.jalvira.activity.homePage.cloud.FileDownloadSessionNew;
import cn.jalvira.activity.homePage.cloud.FileItemComparator;
import cn.jalvira.activity.homePage.cloud.FileUploadSession;
import cn.jalvira.activity.homePage.cloud.FileUploadSessionNew;
import cn.jalvira.model.ImsFileItem;
import cn.jalvira.model.ImsNewsFile;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileMgrCImpl {
	/**
	 * Used to send packets, to read the local user id, and to report finished downloads.
	 */
	public MyApplication m_application;
	
	/**
	 * Result codes returned by the request methods; OUT_OF_SAPCE means the file would push usage
	 * past the quota.
	 */
	public final static short REQ_OK = 0;
	public final static short FILE_EXIST = 1;
	public final static short OUT_OF_SAPCE = 2;
	
	/**
	 * Both directories come from CMTool constants and are created in InitAppData if missing.
	 */
	private File m_fileDownloadPath;
	private File m_fileUploadTempPath;
	/**
	 * Completed files in the download directory, kept unique by name and sorted newest first after
	 * each scan.
	 */
	private List<File> m_listDownloadFile;
	/**
	 * Remote file list built from GET_USER_FILE packets and kept sorted by FileItemComparator; its
	 * lengths are summed into m_ulFileUsed.
	 */
	private List<ImsFileItem> m_listUserFile;
	
	/**
	 * Every session list is searched linearly by file name; the New lists are
	 * CopyOnWriteArrayList, the others plain ArrayList.
	 */
	private List<FileDownloadSession> m_listDownloadSession;
	private List<FileDownloadSessionNew> m_listDownloadSessionNew;
	private List<FileUploadSession> m_listUploadSession;
	private List<FileUploadSessionNew> m_listUploadSessionNew;
	
	/**
	 * Quota and usage in bytes; the quota keeps its default until a GET_USER_SPACE packet replaces
	 * it.
	 */
	private long m_ulFileSpace;
	private long m_ulFileUsed;
	
	public FileMgrCImpl(MyApplication application){
		m_application = application;
	}
	
	public void InitAppData() {
		// Default quota is 300 * 1024 * 1024 = 314,572,800 bytes, computed in long arithmetic.
		m_ulFileSpace = 300 * 1024l * 1024l;
		m_ulFileUsed = 0;

		// The lists must exist before the scans at the end of this method, because the scans add
		// into them.
		m_listDownloadSessionNew = new CopyOnWriteArrayList<FileDownloadSessionNew>();
		m_listUploadSession = new ArrayList<FileUploadSession>();
		m_listDownloadSession = new ArrayList<FileDownloadSession>();
		m_listUploadSessionNew = new CopyOnWriteArrayList<FileUploadSessionNew>();
		m_listDownloadFile = new ArrayList<File>();
		m_listUserFile = new ArrayList<ImsFileItem>();

		m_fileDownloadPath = new File(CMTool.DOWNLOAD_DIR);
		if (!m_fileDownloadPath.exists()) {
			// mkdir creates only the last path level and its result is ignored, so the parent
			// directory has to exist already.
			m_fileDownloadPath.mkdir();
		}
		m_fileUploadTempPath = new File(CMTool.UPLOAD_TEMP_DIR);
		if (!m_fileUploadTempPath.exists()) {
			// 创建目录
			m_fileUploadTempPath.mkdir();
		}
		// Both download scans read the same .properties files, so one partial download can yield a
		// session in each list; ScanFile's name check stops the second pass from adding completed
		// files twice.
		ScanDownloadPath();
		ScanDownloadPathNew();
		ScanUploadTempPath();
	}
	
	public long GetLocalUserID(){
		return m_application.GetLocalUserID();
	}
	
	public void SendCmdPacket(CmdPacket cmd){
		m_application.SendCmdPacket(cmd);
	}
	
	/**
	 * These getters return the live internal lists, so callers see later changes and any change
	 * they make affects this object.
	 */
	public List<FileDownloadSession> GetFileDownloadSessionList() {
		return m_listDownloadSession;
	}

	public List<FileDownloadSessionNew> GetFileDownloadSessionListNew() {
		return m_listDownloadSessionNew;
	}

	
	public List<FileUploadSession> GetFileUploadSessionList(){
		return m_listUploadSession;
	}
	
	public List<FileUploadSessionNew> GetFileUploadSessionListNew(){
		return m_listUploadSessionNew;
	}
	
	public List<File> GetDownloadFileList(){
		return m_listDownloadFile;
	}
	
	/**
	 * Returns the first session whose name equals the argument exactly, or null if none matches;
	 * the three lookups below work the same way.
	 */
	public FileDownloadSession GetFileDownloadSession(String strFileName) {
		FileDownloadSession session;
		for (Iterator<FileDownloadSession> it = m_listDownloadSession.iterator(); it.hasNext();) {
			session = it.next();
			if (session.m_szFileName.equals(strFileName))
				return session;
		}
		return null;
	}
	
	public FileDownloadSessionNew GetFileDownloadSessionNew(String strFileName) {
		FileDownloadSessionNew session;
		for (Iterator<FileDownloadSessionNew> it = m_listDownloadSessionNew.iterator(); it.hasNext();) {
			session = it.next();
			if (session.m_szFileName.equals(strFileName))
				return session;
		}
		return null;
	}
	
	public FileUploadSession GetFileUploadSession(String strFileName){
		FileUploadSession session;
		for (Iterator<FileUploadSession> it = m_listUploadSession.iterator(); it.hasNext();) {
			session = it.next();
			if (session.m_szFileName.equals(strFileName))
				return session;
		}
		return null;
	}
	
	public FileUploadSessionNew GetFileUploadSessionNew(String strFileName){
		FileUploadSessionNew session;
		for (Iterator<FileUploadSessionNew> it = m_listUploadSessionNew.iterator(); it.hasNext();) {
			session = it.next();
			if (session.m_szFileName.equals(strFileName))
				return session;
		}
		return null;
	}
	
	public File GetDownloadFile(String strFileName){
		File file;
		for (Iterator<File> it = m_listDownloadFile.iterator(); it.hasNext();) {
			file = it.next();
			if (file.getName().equals(strFileName))
				return file;
		}
		return null;
	}
	
	public List<ImsFileItem> GetUserFileList(){
		return m_listUserFile; 
	}
	
	/**
	 * Matches on file id rather than name; returns null when the id is not in the remote list.
	 */
	public ImsFileItem GetUserFileItem(long ulFileID){
		ImsFileItem item;
		for (Iterator<ImsFileItem> it = m_listUserFile.iterator(); it.hasNext();) {
			item = it.next();
			if (item.m_ulFileID == ulFileID)
				return item;
		}
		return null; 
	}
	
	public long GetUserTotalSpace(){
		return m_ulFileSpace;
	}
	
	/**
	 * Usage is the server-reported total plus the lengths of every original-style upload session
	 * still listed, so pending uploads count against the quota; e.g. 100 MB stored plus a 20 MB
	 * upload in progress gives 120 MB. Only m_listUploadSession is summed.
	 */
	public long GetUserUsedSapce(){
		//上传文件空间
		long ulUploadUsed = 0;
		FileUploadSession session;
		for (Iterator<FileUploadSession> it = m_listUploadSession.iterator(); it
				.hasNext();) {
			session = it.next();
			ulUploadUsed += session.m_ulFileLength;
		}
		return m_ulFileUsed + ulUploadUsed;
	}
	
	/**
	 * An existing session with the same name is resumed; otherwise any local copy of the file is
	 * deleted before a fresh session starts. The result is REQ_OK on both paths.
	 */
	public short RequestDownload(ImsFileItem item){
		FileDownloadSession downloadSession = GetFileDownloadSession(item.m_szFileName);
		if (downloadSession != null) {
			downloadSession.Resume();
		}
		else {
			DeleteDownloadFile(item.m_szFileName);
			downloadSession = new FileDownloadSession(this, item);
			m_listDownloadSession.add(downloadSession);
			downloadSession.Start();
		}
		return REQ_OK;
	}

	public short RequestDownloadNew(ImsFileItem item){
		FileDownloadSessionNew downloadSession = GetFileDownloadSessionNew(item.m_szFileName);
		if (downloadSession != null) {
			downloadSession.Resume();
		}
		else {
			DeleteDownloadFile(item.m_szFileName);
			downloadSession = new FileDownloadSessionNew(this, item);
			m_listDownloadSessionNew.add(downloadSession);
			downloadSession.Start();
		}
		return REQ_OK;
	}
	
	
	/**
	 * Besides starting the session, this variant reports the news file download to the server by
	 * file id; a resumed session sends nothing.
	 */
	public short RequestDownload(ImsNewsFile newsFile){
		FileDownloadSession downloadSession = GetFileDownloadSession(newsFile.m_strFileName);
		if (downloadSession != null) {
			downloadSession.Resume();
		}
		else {
			DeleteDownloadFile(newsFile.m_strFileName);
			downloadSession = new FileDownloadSession(this, newsFile);
			m_listDownloadSession.add(downloadSession);
			downloadSession.Start();
			
			CmdPacket cmdSend = new CmdPacket("XNS_IM_UF", "DOWNLOAD_NEWS_FILE", GetLocalUserID(), GetLocalUserID());
			cmdSend.PutAttribUL("fileid", newsFile.m_ulFileID);
			SendCmdPacket(cmdSend);
		}
		return REQ_OK;
	}
	
	public short RequestDownloadNew(ImsNewsFile newsFile){
		FileDownloadSessionNew downloadSession = GetFileDownloadSessionNew(newsFile.m_strFileName);
		if (downloadSession != null) {
			downloadSession.Resume();
		}
		else {
			DeleteDownloadFile(newsFile.m_strFileName);
			downloadSession = new FileDownloadSessionNew(this, newsFile);
			m_listDownloadSessionNew.add(downloadSession);
			downloadSession.Start();
		}
		return REQ_OK;
	}

	
	/**
	 * A matching session is resumed without any checks. A new upload is refused with FILE_EXIST if
	 * the remote list already holds that name, or with OUT_OF_SAPCE if it would not fit. E.g.
	 * quota 300 MB, used 290 MB, file 20 MB: 300 < 310, so it is refused, while an exact fit
	 * passes.
	 */
	public short RequestUpload(File file) {
		FileUploadSession uploadSession = GetFileUploadSession(file.getName());
		if (uploadSession != null) {
			uploadSession.Resume();
		}
		else {
			// 判断文件是否存在
			String strFileName = file.getName();
			ImsFileItem item;
			for (Iterator<ImsFileItem> it = m_listUserFile.iterator(); it.hasNext();) {
				item = it.next();
				if (item.m_szFileName.equals(strFileName)) {
					// 已经存在
					return FILE_EXIST;
				}
			}
			// 判断空间是否足够
			if (this.GetUserTotalSpace() < file.length() + GetUserUsedSapce()) {
				return OUT_OF_SAPCE;
			}
			uploadSession = new FileUploadSession(this, file);
			m_listUploadSession.add(uploadSession);
			uploadSession.Start();
		}
		return REQ_OK;
	}
	
	/**
	 * Same checks as RequestUpload, but the session goes into the New list, which GetUserUsedSapce
	 * does not sum.
	 */
	public short RequestUploadNew(File file) {
		FileUploadSessionNew uploadSession = GetFileUploadSessionNew(file.getName());
		if (uploadSession != null) {
			uploadSession.Resume();
		}
		else {
			// 判断文件是否存在
			String strFileName = file.getName();
			ImsFileItem item;
			for (Iterator<ImsFileItem> it = m_listUserFile.iterator(); it.hasNext();) {
				item = it.next();
				if (item.m_szFileName.equals(strFileName)) {
					// 已经存在
					return FILE_EXIST;
				}
			}
			// 判断空间是否足够
			if (this.GetUserTotalSpace() < file.length() + GetUserUsedSapce()) {
				return OUT_OF_SAPCE;
			}
			uploadSession = new FileUploadSessionNew(this, file);
			m_listUploadSessionNew.add(uploadSession);
			uploadSession.Start();
		}
		return REQ_OK;
	}
	
	/**
	 * Removes the first list entry with this name, then deletes the file from DOWNLOAD_DIR whether
	 * or not it was listed.
	 */
	public void DeleteDownloadFile(String strFileName){
		// 从下载文件列表中删除
		File file;
		for (Iterator<File> it = m_listDownloadFile.iterator(); it.hasNext();) {
			file = it.next();
			if (file.getName().equals(strFileName)) {
				// The break right after remove is required, because continuing to iterate an
				// ArrayList after removing from it throws ConcurrentModificationException.
				m_listDownloadFile.remove(file);
				break;
			}
		}
		// 删除文件
		file = new File(CMTool.DOWNLOAD_DIR, strFileName);
		if (file.exists()) {
			// 从下载目录删除
			file.delete();
		}
	}
	
	/**
	 * Applies the same duplicate-name and quota checks as an upload, using the given length; only
	 * the news id and file name are sent.
	 */
	public short ForwardReq(long ulNewsID,String strFileName, long ulFileLength) {
		// 判断文件是否存在
		ImsFileItem item;
		for (Iterator<ImsFileItem> it = m_listUserFile.iterator(); it.hasNext();) {
			item = it.next();
			if (item.m_szFileName.equals(strFileName)) {
				// 已经存在
				return FILE_EXIST;
			}
		}
		// 判断空间是否足够
		if (GetUserTotalSpace() < ulFileLength + GetUserUsedSapce()) {
			return OUT_OF_SAPCE;
		}

		CmdPacket cmd = new CmdPacket("XNS_FS_NF",
				"FORWARD_REQ", GetLocalUserID(),
				GetLocalUserID());
		cmd.PutAttribUL("newsid", ulNewsID);
		cmd.PutAttrib("filename", strFileName);
		SendCmdPacket(cmd);
		return REQ_OK;
	}
	
	/**
	 * Only sends the request. The local list changes later: a DELETE_REQ reply of "ok" sends
	 * DEL_USER_FILE, and the incoming DEL_USER_FILE packet removes the item.
	 */
	public void DeleteUserFile(ImsFileItem item){
		CmdPacket cmd = new CmdPacket("XNS_FS_UF", "DELETE_REQ", GetLocalUserID(), GetLocalUserID());
		cmd.PutAttribUL("userid", item.m_ulUserID);
		cmd.PutAttribUL("fileid", item.m_ulFileID);
		cmd.PutAttrib("filename", item.m_szFileName);
		SendCmdPacket(cmd);
	}

	public void AddUserFile(String strFileName, long ulFileLength) {
		CmdPacket cmd = new CmdPacket("XNS_IM_UF", "ADD_USER_FILE",
				GetLocalUserID(), GetLocalUserID());
		cmd.PutAttrib("filename", strFileName);
		cmd.PutAttribUL("filelength", ulFileLength); // 该文件长度
		SendCmdPacket(cmd);
	}
	
	/**
	 * Raises the local usage figure; the next UpdateUserUsedSapce recomputes it from the remote
	 * list and overwrites this addition.
	 */
	public void AddUserFileSpace(String strFileName, long ulFileLength){
		m_ulFileUsed += ulFileLength;
	}
	
	public void ForwardNewsFileCount(long ulFileID) {
		CmdPacket cmd = new CmdPacket("XNS_IM_UF", "FORWARD_NEWS_FILE", GetLocalUserID(), GetLocalUserID());
		cmd.PutAttribUL("fileid", ulFileID);
		SendCmdPacket(cmd);
	}
	
	public void NotifyDownloadFinish(String strFileName){
		m_application.NotifyFile(strFileName,"personal");
	}
	
	/**
	 * Commands not named here are ignored, as are namespaces other than the three handled.
	 */
	public void OnC2SReceivedPacket(CmdPacket cmd){
		String strXns = cmd.GetXns();
		String strCmd = cmd.GetCmd();
		if (strXns.equals("XNS_FS_UF") || strXns.equals("XNS_FS_NF")) {
			if (strCmd.equals("DOWNLOAD_REQ")) {
				OnDownloadReq(cmd);
			} else if (strCmd.equals("DOWNLOAD_DATA")) {
				OnDownloadData(cmd);
			} else if (strCmd.equals("UPLOAD_REQ")) {
				OnUploadReq(cmd);
			} else if (strCmd.equals("UPLOAD_DATA")) {
				OnUploadData(cmd);
			} else if (strCmd.equals("UPLOAD_OVER")) {
				OnUploadOver(cmd);
			} else if (strCmd.equals("DELETE_REQ")) {
				OnDeleteReq(cmd);
			}
		} else if (strXns.equals("XNS_IM_UF")) {
			if (strCmd.equals("GET_USER_FILE")) {
				OnGetUserFile(cmd);
			} else if (strCmd.equals("GET_USER_SPACE")) {
				OnGetUserSpace(cmd);
			} else if (strCmd.equals("DEL_USER_FILE")) {
				OnDeleteUserFile(cmd);
			}
		}
	}
	
	/**
	 * Updates the item with this id in place, or appends a new one, then re-sorts the whole list
	 * and recomputes usage on every packet.
	 */
	private void OnGetUserFile(CmdPacket cmd) {
		long ulFileID = cmd.GetAttribUL("fileid");
		ImsFileItem item;
		item = GetUserFileItem(ulFileID);
		if (item == null) {
			item = new ImsFileItem();
			m_listUserFile.add(item);
		}

		item.m_ulFileID = ulFileID;
		item.m_szFileName = cmd.GetAttrib("filename");
		item.m_ulFileLength = cmd.GetAttribUL("filelength");
		item.m_ulMotifyTime = cmd.GetAttribUL("modifytime");
		item.m_ulUserID = cmd.GetAttribUL("userid");
		
		//排序
		FileItemComparator comparator = new FileItemComparator();
		Collections.sort(m_listUserFile, comparator);
		
		UpdateUserUsedSapce();
	}
	
	private void OnGetUserSpace(CmdPacket cmd) {
		m_ulFileSpace = cmd.GetAttribUL("filespace");
	}
	
	/**
	 * Ids not present in the list are ignored.
	 */
	private void OnDeleteUserFile(CmdPacket cmd) {
		ImsFileItem item;
		item = GetUserFileItem(cmd.GetAttribUL("fileid"));
		if (item != null) {
			m_listUserFile.remove(item);
			UpdateUserUsedSapce();
		}
	}

	/**
	 * Same removal as the DEL_USER_FILE handler, taking the file id directly instead of a packet.
	 */
	public void OnDeleteUserFileNew(long ulFileID){
		ImsFileItem item;
		item = GetUserFileItem(ulFileID);
		if (item != null) {
			m_listUserFile.remove(item);
			UpdateUserUsedSapce();
		}
	}

	
	/**
	 * Any errcode other than "ok" is ignored; on success the server is sent DEL_USER_FILE, whose
	 * reply removes the item locally.
	 */
	private void OnDeleteReq(CmdPacket cmd) {
		String strResult = cmd.GetAttrib("errcode");
		if (strResult.equals("ok")) {
			// 删除成功，并且发送删除消息
			CmdPacket cmdSend = new CmdPacket("XNS_IM_UF", "DEL_USER_FILE", GetLocalUserID(), GetLocalUserID());
			cmdSend.PutAttribUL("fileid", cmd.GetAttribUL("fileid")); 
			SendCmdPacket(cmdSend);
		}
	}
	
	/**
	 * Replies naming no known session are dropped; "error" cancels the session, any other result
	 * asks it for more data.
	 */
	private void OnDownloadReq(CmdPacket cmd) {
		// 判断文件下载会话是否存在
		FileDownloadSession downloadSession = GetFileDownloadSession(cmd.GetAttrib("filename"));
		if (downloadSession == null)
			return;
		String strResult = cmd.GetAttrib("errcode");
		if (strResult.equals("error")) {
			downloadSession.Cancel();
		}else {
			//通知继续要数据
			downloadSession.ContinueToGetData();
		}
	}
	
	private void OnDownloadData(CmdPacket cmd) {
		FileDownloadSession downloadSession = GetFileDownloadSession(cmd.GetAttrib("filename"));
		if (downloadSession == null)
			return;
		// Packets without a data attribute are dropped.
		ByteBuffer data = cmd.GetAttribDT();
		if (data != null)
			downloadSession.RecvData(data);
	}
	
	/**
	 * Only an "error" result acts, by cancelling; any other result leaves the session waiting for
	 * UPLOAD_DATA.
	 */
	private void OnUploadReq(CmdPacket cmd) {
		FileUploadSession uploadSession = GetFileUploadSession(cmd.GetAttrib("filename"));
		if (uploadSession == null)
			return;
		String strResult = cmd.GetAttrib("errcode");
		if (strResult.equals("error")) {
			uploadSession.Cancel();
		}
	}
	
	/**
	 * Each UPLOAD_DATA reply lets the session send its next piece, passing the whole packet along.
	 */
	private void OnUploadData(CmdPacket cmd) {
		FileUploadSession uploadSession = GetFileUploadSession(cmd.GetAttrib("filename"));
		if (uploadSession == null)
			return;
		// 继续下一次发送
		uploadSession.ContinueToSendData(cmd);
	}
	
	public void OnUploadDataNew(String fileName,int nOffset){
		FileUploadSessionNew uploadSession = GetFileUploadSessionNew(fileName);
		if (uploadSession == null)
			return;
		uploadSession.ContinueToSendDataNew(nOffset);
	}
	
	/**
	 * UPLOAD_OVER ends the matching session; unknown names are ignored.
	 */
	private void OnUploadOver(CmdPacket cmd) {
		FileUploadSession uploadSession = GetFileUploadSession(cmd.GetAttrib("filename"));
		if (uploadSession == null)
			return;
		// 结束会话
		uploadSession.Finish();
	}
	
	/**
	 * In the download directory, a ".properties" file marks a partial download and other
	 * non-".tp.data" files are completed ones. A session is rebuilt only if the stored userid
	 * equals the local user and "<filename>.tp.data" exists. A properties file without userid
	 * throws NullPointerException, which the last catch handles, so that file is skipped and the
	 * scan goes on.
	 */
	private void ScanDownloadPath() {
		File[] files = m_fileDownloadPath.listFiles();
		if (files == null || files.length == 0)
			return;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory() || file.getName().endsWith(".tp.data"))
				continue;

			// 扫描下载目录
			if (file.getName().endsWith(".properties")) {
				Properties pro = new Properties();
				try {
					pro.load(new FileInputStream(file));
					if (pro.get("userid").equals(String.valueOf(m_application.GetLocalUserID()))) {
						// 检查数据文件是否存在
						File fileData = new File(CMTool.DOWNLOAD_DIR, pro.getProperty("filename") + ".tp.data");
						if (fileData.exists()) {
							FileDownloadSession downloadSession = new FileDownloadSession(this, pro, fileData, file);
							m_listDownloadSession.add(downloadSession);
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ScanFile(file);
			}
		}

		Comparator<File> comparator = new MyDownloadFileComparator();
		Collections.sort(m_listDownloadFile, comparator);
	}
	
	/**
	 * Same scan as ScanDownloadPath, except that properties files carrying a groupid are skipped
	 * and the sessions go into the New list.
	 */
	private void ScanDownloadPathNew() {
		File[] files = m_fileDownloadPath.listFiles();
		if (files != null && files.length != 0) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory() || file.getName().endsWith(".tp.data"))
					continue;

				// 扫描下载目录
				if (file.getName().endsWith(".properties")) {
					Properties pro = new Properties();
					try {
						pro.load(new FileInputStream(file));
						if (pro.get("groupid") == null) {
							if (pro.get("userid").equals(String.valueOf(m_application.GetLocalUserID()))) {
								// 检查数据文件是否存在
								File fileData = new File(CMTool.DOWNLOAD_DIR, pro.getProperty("filename") + ".tp.data");
								if (fileData.exists()) {
									FileDownloadSessionNew downloadSession = new FileDownloadSessionNew(this, pro, fileData, file);
									m_listDownloadSessionNew.add(downloadSession);
								}
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ScanFile(file);
				}
			}
		}

		Comparator<File> comparator = new MyDownloadFileComparator();
		Collections.sort(m_listDownloadFile, comparator);
	}
	
	/**
	 * Adds the file only if no listed file has the same name, comparing by name alone.
	 */
	private void ScanFile(File file) {
		boolean bNoExist = true;
		for (int j = 0; j < m_listDownloadFile.size(); j++) {
			File fileSaved = m_listDownloadFile.get(j);
			if (fileSaved.getName().equals(file.getName())) {
				// 存在，不需要再添加了
				bNoExist = false;
				break;
			}
		}

		if (bNoExist) {
			m_listDownloadFile.add(file);
		}
	}
	
	/**
	 * Rebuilds original-style upload sessions from ".upload.properties" files whose userid matches
	 * the local user. Here the data file is read from the absolute "filepath" property rather than
	 * from a fixed directory. A properties file that cannot be opened or read is skipped.
	 */
	private void ScanUploadTempPath() {
		File[] files = m_fileUploadTempPath.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory() || !file.getName().endsWith(".upload.properties"))
				continue;
			Properties pro = new Properties();
			try {
				pro.load(new FileInputStream(file));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				continue;
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}

			if (pro.get("userid").equals(String.valueOf(m_application.GetLocalUserID()))) {
				// 检查数据文件是否存在
				File fileData = new File(pro.getProperty("filepath"));
				if (fileData.exists()) {
					FileUploadSession uploadSession = new FileUploadSession(this, pro, fileData, file);
					m_listUploadSession.add(uploadSession);
				}
			}
		}

		return;
	}
	
	/**
	 * Recomputes usage from scratch as the sum of all remote file lengths, discarding anything
	 * AddUserFileSpace added.
	 */
	private void UpdateUserUsedSapce(){
		m_ulFileUsed = 0;
		ImsFileItem item;
		for (Iterator<ImsFileItem> it = m_listUserFile.iterator(); it.hasNext();) {
			item = it.next();
			m_ulFileUsed += item.m_ulFileLength;
		}
	}
	
	//比较器：按修改时间从新到旧
	private class MyDownloadFileComparator implements Comparator<File> {

		@Override
		public int compare(File file1, File file2) {
			// The arguments are reversed to sort newest first; e.g. file1 at 2000 and file2 at
			// 1000 gives compare(1000, 2000) < 0, so file1 comes first.
			return Long.compare(file2.lastModified(), file1.lastModified());
		}
		
	}
}
