/*
 * Tracks a user's group cloud file transfers and routes the server's replies to them. It keeps
 * live lists of download sessions, upload sessions and finished downloaded files, and rebuilds
 * them from disk when InitAppData scans the download and upload temp directories. RequestDownload
 * and RequestUpload either resume a session found by file name or create and start a new one.
 * OnC2SReceivedPacket looks up the session named by a packet's "filename" attribute and forwards
 * the packet to it. The remaining methods build XNS_GROUP or XNS_FS command packets and send them
 * through MyApplication. InitAppData must run before any getter or request, because it creates the
 * lists.
 */
package cn.jalvira.utils.impl;

import android.app.Activity;
import android.content.Intent;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.cloud.GroupFileDownloadSession;
import cn.jalvira.activity.homePage.cloud.GroupFileLocalActivity;
import cn.jalvira.activity.homePage.cloud.GroupFileUploadSession;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.model.ImsFileItem;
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
import java.util.List;
import java.util.Properties;

public class GroupFileMgrCImpl implements IPacketNotify
{
	public MyApplication m_application;
	/**
	 * The getters return these lists themselves, not copies, so callers see and change the live
	 * state.
	 */
	private List<GroupFileDownloadSession> m_listDownloadSession;
	private List<GroupFileUploadSession> m_listUploadSession;
	private List<File> m_listDownloadFile;
	private File m_fileDownloadPath;
	private File m_fileUploadTempPath;
	/**
	 * Result codes of the request methods; RequestUpload returns OUT_OF_SAPCE when the group quota
	 * check fails.
	 */
	public final static short REQ_OK = 0;
	public final static short FILE_EXIST = 1;
	public final static short OUT_OF_SAPCE = 2;
	/**
	 * Static, so it is shared by all instances; DeleteUserFile puts it before the file name only
	 * when it contains a backslash.
	 */
	public static String ROOT_FILE = "";
	/**
	 * RequestUpload resets this to false, and the first UPLOAD_DATA sets it, so the screen switch
	 * in OnUploadData happens once per request.
	 */
	private boolean m_isUpload;
	/**
	 * Activity of the latest RequestUpload; OnUploadData starts the local file screen from it and
	 * then finishes it.
	 */
	private Activity m_context;
	public GroupFileMgrCImpl( MyApplication application )
	{
		
		m_application = application ;
	}

	/**
	 * Creates the lists, makes the download and upload temp directories if absent (mkdir makes
	 * only the last path element), then restores sessions from what is on disk.
	 */
	public void InitAppData()
	{
		m_listDownloadSession = new ArrayList <GroupFileDownloadSession>();
		m_listUploadSession = new ArrayList <GroupFileUploadSession>();
		m_listDownloadFile = new ArrayList <File>();
		
		m_fileDownloadPath = new File( CMTool.DOWNLOAD_DIR );
		if ( !m_fileDownloadPath.exists() )
		{
			m_fileDownloadPath.mkdir();
		}
		
		m_fileUploadTempPath = new File( CMTool.UPLOAD_TEMP_DIR );
		if ( !m_fileUploadTempPath.exists() )
		{
			m_fileUploadTempPath.mkdir();
		}
		
		// Must come after the lists are created, since both scans add to them.
		ScanDownloadPath();
		ScanUploadTempPath();
	}
	
	public long GetLocalUserID()
	{
		return m_application.GetLocalUserID() ;
	}
	
	public void SendCmdPacket( CmdPacket packet )
	{
		m_application.SendCmdPacket( packet ) ;
	}
	
	public List <GroupFileDownloadSession> GetFileDownloadSessionList()
	{
		return m_listDownloadSession;
	}
	
	public List <GroupFileUploadSession> GetFileUploadSessionList()
	{
		return m_listUploadSession;
	}
	
	public List <File> GetDownloadFileList()
	{
		return m_listDownloadFile;
	}
	
	/**
	 * Returns the first session whose name, cut after its last backslash, equals the given name;
	 * for example "a\\b\\c.txt" matches "c.txt". Names without a backslash must match exactly;
	 * null if none match.
	 */
	public GroupFileDownloadSession GetFileDownloadSession( String name )
	{
		for ( GroupFileDownloadSession session : m_listDownloadSession )
		{
			if(session.m_szFileName.contains("\\"))
			{
				if ( session.m_szFileName.substring(session.m_szFileName.lastIndexOf("\\")+1).equals( name ) ) return session;
			}else
			{
				if ( session.m_szFileName.equals( name ) ) return session;
			}
			
		}
		
		return null;
	}
	
	/**
	 * Upload sessions match only on the exact stored name.
	 */
	public GroupFileUploadSession GetFileUploadSession( String name )
	{
		for ( GroupFileUploadSession session : m_listUploadSession )
		{
			if ( session.m_szFileName.equals( name ) ) return session;
		}
		
		return null;
	}
	
	public File GetDownloadFile( String name )
	{
		for ( File file : m_listDownloadFile )
		{
			if ( file.getName().equals( name ) ) return file;
		}
		
		return null;
	}
	
	/**
	 * Reduces the name to its part after the last backslash, e.g. "dir\\report.pdf" becomes
	 * "report.pdf", so it matches the key GetFileDownloadSession and the reply handlers use.
	 * Always returns REQ_OK.
	 */
	public short RequestDownload( ImsFileItem item )
	{
		String fileName = item.m_szFileName;
		if(fileName != null && fileName.contains("\\"))
			fileName =  fileName. substring(fileName.lastIndexOf("\\")+1,fileName.length());
		GroupFileDownloadSession downSession = GetFileDownloadSession( fileName );
		if ( downSession != null )
		{
			downSession.Resume(item.m_ulGroupID);
		}
		else
		{
			// A new download first removes any finished local copy of the same name from the list
			// and the disk.
			DeleteDownloadFile( item.m_szFileName );
			
			downSession = new GroupFileDownloadSession( this , item  );
			m_listDownloadSession.add( downSession );
			downSession.Start();
		}
		
		return REQ_OK;
	}
	
	/**
	 * Resuming skips the quota check; only a new upload is checked. Example: space 100, used 90,
	 * file 20 gives 100 < 110, so it returns OUT_OF_SAPCE and no session is created.
	 */
	public short RequestUpload( Activity context , File file, long ulGroupID )
	{
		m_isUpload = false;
		GroupFileUploadSession uploadSession = GetFileUploadSession( file.getName() );
		m_context = context;
		if ( uploadSession != null )
		{
			uploadSession.Resume(ulGroupID);
		}
		else
		{
			long groupSpace = m_application.GetGroupInfo(ulGroupID).m_ulGroupFileSpace;//group total space
			long groupUsed = m_application.GetGroupInfo(ulGroupID).m_ulGroupFileUsed;//group used space
			if(groupSpace < (file.length() + groupUsed))
				return OUT_OF_SAPCE;
			
			uploadSession = new GroupFileUploadSession( this , file ,ulGroupID);
			m_listUploadSession.add( uploadSession );
			uploadSession.Start(ulGroupID);
		}
		return REQ_OK;
	}
	
	/**
	 * The break right after remove ends the loop before the iterator touches the changed list;
	 * only the first entry with that name is dropped. The file on disk is then deleted whether or
	 * not it was listed.
	 */
	public void DeleteDownloadFile( String fileName )
	{
		for ( File file : m_listDownloadFile )
		{
			if ( file.getName().equals( fileName ) )
			{
				m_listDownloadFile.remove( file );
				break;
			}
		}
		
		File file = new File( CMTool.DOWNLOAD_DIR , fileName );
		if(file.exists())
			file.delete();
	}
	
	/**
	 * Asks the group service to remove a file entry; OnDeleteReq sends the same packet after a
	 * confirmed file-server delete.
	 */
	public void DeleteGroupFile(long fileid , long groupid)
	{
		CmdPacket packet = new CmdPacket("XNS_GROUP","DELETE_FILE_ITEM",GetLocalUserID(),GetLocalUserID());
		packet.PutAttribUL("fileid", fileid);
		packet.PutAttribUL("groupid", groupid);
		m_application.SendCmdPacket(packet);
	}
	
	public void GetGroupFile(long group_id,long parent_id)
	{
		CmdPacket packet = new CmdPacket("XNS_GROUP","FETCH_FILE_LIST",GetLocalUserID(),GetLocalUserID());
		packet.PutAttribUL("groupid", group_id);
		packet.PutAttribUL("parentid", parent_id);
		m_application.SendCmdPacket(packet);
	}
	
	/**
	 * Asks the file server to delete the stored file; a reply with errcode "ok" then triggers the
	 * group entry removal in OnDeleteReq.
	 */
	public void DeleteUserFile(ImsFileItem item)
	{
		CmdPacket packet = new CmdPacket("XNS_FS","DELETE_REQ",GetLocalUserID(),GetLocalUserID());
		packet.PutAttribUL("groupid", item.m_ulGroupID);
		packet.PutAttribUL("userid", item.m_ulUserID);
		packet.PutAttribUL("fileid", item.m_ulFileID);		
		String filename = item.m_szFileName;
		if(ROOT_FILE != null && ROOT_FILE.contains("\\"))
			packet.PutAttrib("filename", ROOT_FILE+filename);
		else
			packet.PutAttrib("filename", filename);
		m_application.SendCmdPacket(packet);
	}
	
	public void AddGroupFileItem(String filename, long filelength, long parent_id, long group_id)
	{
		CmdPacket packet = new CmdPacket("XNS_GROUP","GROUP_FILE_ITEM",GetLocalUserID(),GetLocalUserID());
		packet.PutAttrib("filename", filename);
		packet.PutAttribUL("filelength", filelength);
		packet.PutAttribUL("parentid", parent_id);
		// filetype 0 marks a plain file; OnUpdateCloud sends 1 for a folder.
		packet.PutAttribUL("filetype", 0L);
		packet.PutAttribUL("groupid", group_id);
		m_application.SendCmdPacket(packet);
		
	}
	
	/**
	 * Only creates the folder on the file server; the group entry is added when the ADD_FOLDER
	 * reply reaches OnUpdateCloud.
	 */
	public void AddNewFile(String foldername, String folderpath, long parentid, long groupid)
	{
		CmdPacket packet = new CmdPacket("XNS_FS","ADD_FOLDER",GetLocalUserID(),GetLocalUserID());
		packet.PutAttrib("foldername", foldername);
		packet.PutAttrib("folderpath", folderpath);
		packet.PutAttribUL("parentid", parentid);
		packet.PutAttribUL("groupid", groupid);
		m_application.SendCmdPacket(packet);
	}
	
	public void NotifyDownloadFinish( String filePath )
	{
		m_application.NotifyFile( filePath , "group");
	}
	
	/**
	 * Only the XNS_FS namespace is handled; other namespaces and unknown commands are ignored.
	 */
	@Override
	public void OnC2SReceivedPacket( CmdPacket packet )
	{
		String xns = packet.GetXns();
		String cmd = packet.GetCmd() ;
		
		if ( xns.equals( "XNS_FS" ) )
		{
			if ( cmd.equals( "DOWNLOAD_REQ"  ) )
				OnDownloadReq( packet );
			
			else if ( cmd.equals( "DOWNLOAD_DATA" ) )
				OnDownloadData( packet );
			
			else if ( cmd.equals( "UPLOAD_REQ"  ) )
				OnUploadReq( packet );
			
			else if ( cmd.equals( "UPLOAD_DATA" ) )
				OnUploadData( packet );
			
			else if ( cmd.equals( "UPLOAD_OVER" ) )
				OnUploadOver( packet );
			
			else if ( cmd.equals( "DELETE_REQ" ) )
				OnDeleteReq(packet);
			
			else if ( cmd.equals( "ADD_FOLDER" ) )
			{
				OnUpdateCloud(packet);
			}
		}
	}
	/**
	 * Registers the newly created folder as a group item, copying name, parent and group from the
	 * reply; the reply's errcode is not checked here.
	 */
	private void OnUpdateCloud(CmdPacket packet)
	{
		CmdPacket p = new CmdPacket("XNS_GROUP","GROUP_FILE_ITEM",GetLocalUserID(),GetLocalUserID());
		p.PutAttrib("filename", packet.GetAttrib("foldername"));
		p.PutAttribUL("parentid", packet.GetAttribUL("parentid"));
		p.PutAttribUL("filetype", 1L);
		p.PutAttribUL("groupid", packet.GetAttribUL("groupid"));
		m_application.SendCmdPacket(p);
	}
	/**
	 * Any errcode other than "ok" leaves the group entry in place.
	 */
	private void OnDeleteReq(CmdPacket packet)
	{
		String errcode = packet.GetAttrib("errcode");
		if(errcode.equals("ok"))
		{
			CmdPacket p = new CmdPacket("XNS_GROUP","DELETE_FILE_ITEM",GetLocalUserID(),GetLocalUserID());
			p.PutAttribUL("fileid", packet.GetAttribUL("fileid"));
			p.PutAttribUL("groupid", packet.GetAttribUL("groupid"));
			SendCmdPacket(p);
		}
	}
	
	/**
	 * Strips the name the same way RequestDownload does, so the lookup key matches. Replies for
	 * unknown files are dropped; "error" cancels the session and any other errcode asks it for
	 * more data.
	 */
	private void OnDownloadReq( CmdPacket packet )
	{
		String filename = packet.GetAttrib( "filename" );
		if(filename != null && filename.contains("\\"))
			filename =  filename. substring(filename.lastIndexOf("\\")+1,filename.length());
		GroupFileDownloadSession session = GetFileDownloadSession( filename );
		if ( session == null ) return;
		
		String errcode = packet.GetAttrib( "errcode" );
		if ( errcode.equals( "error" ) )
			session.Cancel();
		else
			session.ContinueToGetData();
	}
	
	private void OnDownloadData( CmdPacket packet )
	{
		String filename = packet.GetAttrib( "filename" );
		if(filename != null && filename.contains("\\"))
			filename =  filename. substring(filename.lastIndexOf("\\")+1,filename.length());
		GroupFileDownloadSession session = GetFileDownloadSession( filename );
		if ( session == null ) return;
		
		// A packet without a data payload is ignored.
		ByteBuffer buf = packet.GetAttribDT();
		if ( buf != null )
			session.RecvData( buf );
	}
	
	/**
	 * Acts only on error replies; after a successful reply, data flows once UPLOAD_DATA arrives.
	 * Both known error kinds show a toast, and every error cancels the session for the reply's
	 * group.
	 */
	private void OnUploadReq( CmdPacket packet )
	{
		GroupFileUploadSession session = GetFileUploadSession( packet.GetAttrib( "filename" ) );
		if ( session == null ) return;
		
		String errcode = packet.GetAttrib( "errcode" );
		if ( errcode.equals( "error" ) )
		{
			if ( packet.GetAttrib( "err" ).equals( "file_exist" ) )
			{
				CMTool.toast( "该文件已存在网盘中" );
				session.Cancel(packet.GetAttribUL("groupid"));
			}
			else if ( packet.GetAttrib( "err" ).equals( "dir_error" ) )
			{
				CMTool.toast( "该文件目录有问题" );
				session.Cancel(packet.GetAttribUL("groupid"));
			}
			else
				session.Cancel(packet.GetAttribUL("groupid"));
		}
	}
	
	/**
	 * On the first UPLOAD_DATA after a request, it shows a toast, brings GroupFileLocalActivity to
	 * the front with extra "type" set to false, and finishes the requesting activity. Every
	 * packet, the first included, then goes to the session.
	 */
	private void OnUploadData( CmdPacket packet )
	{
		GroupFileUploadSession session = GetFileUploadSession( packet.GetAttrib( "filename" ) );
		if ( session == null ) return;
		
		if(!m_isUpload)
		{
			m_isUpload = true;
			CMTool.toast("文件开始上传");
			Intent intent = new Intent(m_context,GroupFileLocalActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("type", false);
			m_context.startActivity(intent);
			m_context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			m_context.finish();
		}
		session.ContinueToSendData( packet );
	}
	
	/**
	 * Public path that continues a known upload from a given byte offset; unknown names are
	 * ignored.
	 */
	public void OnUploadDataNew( String fileName , int offset )
	{
		GroupFileUploadSession session = GetFileUploadSession( fileName );
		if ( session == null ) return;
		
		session.ContinueToSendDataNew( offset );
	}
	
	/**
	 * UPLOAD_OVER hands the final reply to the session.
	 */
	private void OnUploadOver( CmdPacket packet )
	{
		GroupFileUploadSession session = GetFileUploadSession( packet.GetAttrib( "filename" ) );
		if ( session == null ) return;
		
		session.Finish(packet);
	}
	
	/**
	 * Partial ".tp.data" files are skipped. Each ".properties" file restores a download session
	 * when its userid equals the local user and its data file exists. Every other file counts as a
	 * finished download. A missing userid makes equals run on null, and the final catch handles
	 * that.
	 */
	private void ScanDownloadPath()
	{
		File[] tmpFiles = m_fileDownloadPath.listFiles();
		if ( tmpFiles == null || tmpFiles.length == 0 ) return;
		
		for ( File file : tmpFiles )
		{
			if ( file.isDirectory() ) continue;
			if ( file.getName().endsWith( ".tp.data" ) ) continue;
			
			if ( file.getName().endsWith( ".properties" ) )
			{
				Properties prop = new Properties();
				try
				{
					prop.load( new FileInputStream( file ) );
					System.out.println("prop.get(\"userid\"):"+prop.get("userid"));
					System.out.println("m_application.GetLocalUserID():"+m_application.GetLocalUserID());
					if ( prop.get("userid").equals(String.valueOf(m_application.GetLocalUserID())))
					{
						// For example, filename "a.doc" expects the partial data in
						// "a.doc.tp.data".
						File dataFile = new File( CMTool.DOWNLOAD_DIR , prop.getProperty( "filename" ) + ".tp.data" );
						if ( dataFile.exists() )
						{
							GroupFileDownloadSession session = new GroupFileDownloadSession( this , prop ,dataFile, file );
							m_listDownloadSession.add( session );
						}
					}
				}
				catch ( FileNotFoundException e )
				{
					e.printStackTrace();
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
			else
			{
				m_listDownloadFile.add( file );
			}
		}
		
		// Sorted once, after every file has been added.
		Collections.sort( m_listDownloadFile,new MyDownloadFileComparator() );
	}
	
	/**
	 * Only ".upload.properties" files restore sessions, and only when the userid matches and the
	 * source file at "filepath" still exists; files that fail to load are skipped.
	 */
	private void ScanUploadTempPath()
	{
		File[] tmpFiles = m_fileUploadTempPath.listFiles();
		if ( tmpFiles == null || tmpFiles.length == 0 ) return;
		
		for ( File file : tmpFiles )
		{
			if ( file.isDirectory() ) continue;
			if ( !file.getName().endsWith( ".upload.properties" ) ) continue;
			
			Properties prop = new Properties();
			try
			{
				prop.load( new FileInputStream( file ) );
			}
			catch ( FileNotFoundException e )
			{
				e.printStackTrace();
				continue;
			}
			catch ( IOException e )
			{
				e.printStackTrace();
				continue;
			}
			
			if ( prop.get("userid").equals(String.valueOf(m_application.GetLocalUserID())))
			{
				File uploadFile = new File( prop.getProperty( "filepath" ) );
				if ( uploadFile.exists() )
				{
					GroupFileUploadSession session = new GroupFileUploadSession( this , prop , uploadFile ,file );
					m_listUploadSession.add( session );
				}
			}
		}
	}
	
	// newest files first
	private class MyDownloadFileComparator implements Comparator<File>
	{		
		@Override
		public int compare( File file , File otherFile )
		{
			// The arguments are swapped, so the order is descending: for times 200 and 100,
			// compare(f100, f200) returns compare(200, 100) > 0, which puts f200 first.
			return Long.compare(otherFile.lastModified(), file.lastModified());
		}
	}
}
