/*
 * Keeps the app's local SQLite store on external storage. InitDB copies a bundled database
 * resource into CMTool.MY_ROOT_DIR and opens it once; every other static method then reads or
 * writes one table: sys_msg notices, im_news reading history, im_news_favorite, im_msg private
 * chat, im_group_msg group chat, im_sys_msg to-do records and the single-row im_login. All methods
 * share the static m_db handle and the m_bIsLoad flag, so InitDB must succeed before any call has
 * an effect. Until then writes do nothing and reads return empty lists, null, 0, false or an empty
 * string. SQL errors are printed and swallowed, so a caller cannot tell a failed write from a
 * successful one.
 */
package cn.jalvira.db;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import cn.jalvira.R;
import cn.jalvira.model.ImsGroupMessage;
import cn.jalvira.model.ImsMessage;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.ImsNewsMark;
import cn.jalvira.model.ImsSysMsg;
import cn.jalvira.model.ImsSysMsgMark;
import cn.jalvira.model.ToDoModel;
import cn.jalvira.utils.CMTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DBMgr {

	/**
	 * Shared handle to the working database file, opened by InitDB. Every table method uses it
	 * without a null check, which is why each one tests m_bIsLoad first.
	 */
	private static SQLiteDatabase m_db;
	/**
	 * Handle to the older im_msg.db file. It is set only inside updateLastUser while the saved
	 * login is moved across, and the Old* login helpers read and write through it.
	 */
	private static SQLiteDatabase m_db_old;
	/**
	 * Becomes true only after the database opens successfully. It gates every public method and
	 * makes later InitDB calls return at once.
	 */
	private static boolean m_bIsLoad = false;
	/**
	 * Name of the working copy under CMTool.MY_ROOT_DIR; the bundled raw resource is always copied
	 * to this name.
	 */
	private static final String DBFILE = "im_msg_version_2.db";
	/**
	 * Prepares the database in a fixed order: storage check, copy of the bundled file when needed,
	 * open, then login migration. Returns true once loaded. A first success is cached, so later
	 * calls return true without copying again, even with style true. Before that first success,
	 * style forces the copy even when the file exists, which overwrites the working file and any
	 * messages stored in it.
	 */
	public static boolean InitDB( Resources res,boolean style )
	{
		if(m_bIsLoad) return true;
			//检测外部SD卡是否挂载
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				// Without mounted external storage the file cannot live under CMTool.MY_ROOT_DIR,
				// so the flag stays false and every other method does nothing.
				m_bIsLoad = false;
				return false;
			}
			//判断当前应用的数据文件是否存在
			File f = new File(CMTool.MY_ROOT_DIR,DBFILE);
			// Copy when the working file is missing, or when style asks for a refresh; a refresh
			// replaces the existing file wholesale.
			if(!f.exists()||style){//style 需要更新
				//创建应用根目录
				File ff = new File(CMTool.MY_ROOT_DIR);
				if(!ff.exists())
				{
					// Creates the whole directory chain so that the FileOutputStream below can
					// create the file.
					ff.mkdirs();
				}
				//将RAW中的数据文件复制到存储卡中
				try {
					InputStream is = res.openRawResource(R.raw.im_msg);                  
					String outFileName = CMTool.MY_ROOT_DIR + "/" +DBFILE;
					OutputStream os = new FileOutputStream(outFileName);                
					byte[] buffer = new byte[2048];                   
					int len = 0;                   
					// Streams the resource in 2048-byte chunks until read returns -1 at the end.
					// For a 5000-byte resource this writes 2048, 2048 and then 904 bytes.
					while((len = is.read(buffer)) > 0){                           
						os.write(buffer,0,len);                   
					}  
					os.flush();                   
					os.close();                   
					is.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					m_bIsLoad = false;
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					m_bIsLoad = false;
					return false;
				}
			}
			//打开数据文件
			if(!f.exists()){
				// Checked again after the copy step; if the file is still absent, loading fails.
				m_bIsLoad = false;
				return false;
			}
			try{
				// Opened read-write because the table methods insert, update and delete through
				// this one handle.
				m_db = SQLiteDatabase.openDatabase(CMTool.MY_ROOT_DIR + "/" + DBFILE, null, SQLiteDatabase.OPEN_READWRITE);	
				m_bIsLoad = true;
			}catch (SQLiteException e){
				e.printStackTrace();
				m_bIsLoad = false;
				return false;
			}
			// Runs only after m_bIsLoad is true, because the login helpers it calls return early
			// while the flag is false.
			updateLastUser();
		return m_bIsLoad;
	}
	/**
	 * Carries the saved login from the older im_msg.db into the current file. It acts only while
	 * the current login name is empty. After copying, it blanks the old row, so a later run would
	 * move only empty strings. Any failure, including an old file that cannot be opened, is
	 * ignored and leaves the current login empty.
	 */
	private static void updateLastUser()
	{
		if( GetLastLoginUsername().length() == 0 )
		{
			File f = new File(CMTool.MY_ROOT_DIR,"im_msg.db");
			if(f.exists())
			{
				try
				{
					// Stored in m_db_old because the Old* helpers read through that field rather
					// than taking a handle.
					m_db_old = SQLiteDatabase.openDatabase(CMTool.MY_ROOT_DIR + "/im_msg.db", null, SQLiteDatabase.OPEN_READWRITE);
					String oldusername = GetOldLastLoginUsername();
					String oldpwd = GetOldLastLoginUserpwd();
					UpdateLastLoginUser(oldusername, oldpwd);
					UpdateOldLastLoginUser("", "");
				}catch(Exception e)
				{
					
				}
			}
		}
	}
	
	//插入本地系统信息
	public static void InsertSysMsg(long userid,ImsSysMsg msg){
		if(!m_bIsLoad)
			return;
		// sys_msg keeps the read flag as an integer, 1 for read and 0 for unread; the readers
		// compare it with 1.
		int isread = 0;
		if(msg.m_bMsgIsRead)
			isread = 1;
		
		// A null type is stored as an empty string rather than NULL, so such rows can still be
		// matched by a type = ? filter given an empty string; a NULL would never compare equal.
		String type = "";
		if(msg.m_szMsgType != null){
			type = msg.m_szMsgType;
		}
		
		String sql = "insert into sys_msg (userid, id, title, intro, url, type, time, senduser, senduserid, isread) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		Object[] args = new Object[]{
				userid,
				msg.m_ulMsgID,
				msg.m_szMsgTitle,
				msg.m_szMsgIntro,
				msg.m_szMsgURL,
				type,
				msg.m_ulMsgTime,
				msg.m_szSendUser,
				msg.m_ulSendUserID,
				isread
				};
		try{
			m_db.execSQL(sql, args);
		}catch (SQLiteException e){
			e.printStackTrace();
		}	
	}
	
	//针对我发出的消息插入本地数据库
	public static void InsertSendSysMsg(long userid,long msgid,String title,String intro,String url,long time,String sendusername,long senduserid){
		if(!m_bIsLoad)
			return;
		// Sent records are typed msg and start unread. The queries for sent records select rows
		// whose id equals time, so a row inserted here counts as sent only when the caller passes
		// msgid equal to time; otherwise it is listed and deleted like a received notice.
		String type = "msg";
		String sql = "insert into sys_msg (userid, id, title, intro, url, type, time, senduser, senduserid, isread) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		Object[] args = new Object[]{
				userid,
				msgid,
				title,
				intro,
				url,
				type,
				time,
				sendusername,
				senduserid,
				0
				};
		try{
			m_db.execSQL(sql, args);
		}catch (SQLiteException e){
			e.printStackTrace();
		}		
	}
	//更新通知读取状态 0为未读 1为已读
	public static void UpdateSysMsgReadStatus(long userid,boolean isread){
		if(!m_bIsLoad)
			return;
		int status = 0;
		if(isread)
			status = 1;
		// Applies to every sys_msg row of the user regardless of type or sender.
		String sql = String.format("update sys_msg set isread = %d where userid = %d ", status,userid);
		try{
			m_db.execSQL(sql);
		}catch (SQLiteException e){
			e.printStackTrace();
		}	
	}
	//删除通知内容
	public static void DelSysMsg(long userid,long id){
		if(!m_bIsLoad)
			return;
		// id <> time limits the delete to received notices, so a sent record with the same id is
		// kept.
		String sql = String.format("delete from sys_msg where id <> time and userid = %d and id = %d",userid, id);
		try{
			m_db.execSQL(sql);
		}catch (SQLiteException e){
			e.printStackTrace();
		}		
	}
	//删除自己发的通知内容
	public static void DelSendMsg(long userid,long id){
		if(!m_bIsLoad)
			return;
		// Sent records are those whose id equals time and whose sender is the owning user, which
		// is why userid is formatted twice.
		String sql = String.format("delete from sys_msg where id = time and userid = %d and senduserid = %d and id= %d",userid,userid, id);
		try{
			m_db.execSQL(sql);
		}catch (SQLiteException e){
			e.printStackTrace();
		}	
	}
	//清空本地消息
	public static void ClearSysMsg(long userid)
	{
		if(!m_bIsLoad)
			return;
		// Removes every received notice of the user but keeps sent records, whose id equals time.
		String sql = String.format("delete from sys_msg where id <> time and userid = %d",userid);
		try{
			m_db.execSQL(sql);
		}catch (SQLiteException e){
			e.printStackTrace();
		}	
	}
	//按类型清空消息
	public static void ClearSysMsg(long userid,String type)
	{
		if(!m_bIsLoad)
			return;
		// userid is formatted into the text while type is bound, so the format string keeps a
		// literal question mark for execSQL to fill.
		String sql = String.format("delete from sys_msg where id <> time and userid = %d and type = ?",userid);
		try{
			m_db.execSQL(sql, new Object[]{type});
		}catch (SQLiteException e){
			e.printStackTrace();
		}	
	}
	//清空发出的消息记录
	public static void ClearSendMsg(long userid)
	{
		if(!m_bIsLoad)
			return;
		// Counterpart of ClearSysMsg that touches only the sent records.
		String sql = String.format("delete from sys_msg where id = time and userid = %d and senduserid = %d ",userid,userid);
		try{
			m_db.execSQL(sql);
		}catch (SQLiteException e){
			e.printStackTrace();
		}	
	}
	/**
	 * Returns the newest received notice of the user (largest time, sent records excluded).
	 * Returns null when there is none, when not loaded, or on an SQL error.
	 */
	public static ImsSysMsg GetLatestSysMsg(long userid){
		if(!m_bIsLoad)
			return null;
		// limit 0, 1 means offset 0 and one row, so only the newest row is read.
		String sql = String.format("select id, title, intro, url, type, time, senduser, senduserid, isread from sys_msg where id <> time and userid = %d order by time desc limit 0, 1",userid);
		try{
			Cursor cursor = m_db.rawQuery(sql, null);
			if( cursor.moveToNext() ){
				ImsSysMsg msg = new ImsSysMsg();
				msg.m_ulMsgID = cursor.getLong(0);
				msg.m_szMsgTitle = cursor.getString(1);
				msg.m_szMsgIntro = cursor.getString(2);
				msg.m_szMsgURL = cursor.getString(3);
				msg.m_szMsgType = cursor.getString(4);
				msg.m_ulMsgTime = cursor.getLong(5);
				msg.m_szSendUser = cursor.getString(6);
				msg.m_ulSendUserID = cursor.getLong(7);
				if( cursor.getInt(8) == 1 )
					msg.m_bMsgIsRead = true;
				else
					msg.m_bMsgIsRead = false;
				cursor.close();
				return msg; 
			}else{
				cursor.close();
				return null;
			}
		}catch (SQLiteException e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Counts unread rows of one type. The id <> time filter used elsewhere is absent, so unread
	 * sent records of that type count too. String.valueOf turns a null type into the text null,
	 * which matches only rows holding that text.
	 */
	public static int GetSysMsgCount(long userid,String type){
		if(!m_bIsLoad)
			return 0;
		String sql = String.format("select count(*) from sys_msg where userid = %d and type = ? and isread = 0",userid);
		try{
			Cursor cursor = m_db.rawQuery(sql, new String[]{String.valueOf(type)});
			if( cursor.moveToNext() ){
				int count = cursor.getInt(0);
				cursor.close();
				return count;
			}else{
				cursor.close();
				return 0;
			}
		}catch (SQLiteException e){
			e.printStackTrace();
			return 0;
		}
	}
	/**
	 * Counts unread rows of every type. Sent records are included, since InsertSendSysMsg stores
	 * them with isread 0.
	 */
	public static int GetAllSysMsgCount(long userid){
		if(!m_bIsLoad)
			return 0;
		String sql = String.format("select count(*) from sys_msg where userid = %d and isread = 0",userid);
		try{
			Cursor cursor = m_db.rawQuery(sql, null);
			if( cursor.moveToNext() ){
				int count = cursor.getInt(0);
				cursor.close();
				return count;
			}else{
				cursor.close();
				return 0;
			}
			
		}catch (SQLiteException e){
			e.printStackTrace();
			return 0;
		}
	}
	/**
	 * Same as the untyped variant but limited to one type, bound as text.
	 */
	public static ImsSysMsg GetLatestSysMsg(long userid,String sysmsgtype){
		if(!m_bIsLoad)
			return null;
		String sql = String.format("select id, title, intro, url, type, time, senduser, senduserid, isread from sys_msg where id <> time and userid = %d and type = ? order by time desc limit 0, 1",userid);
		try{
			Cursor cursor = m_db.rawQuery(sql, new String[]{String.valueOf(sysmsgtype)});
			if( cursor.moveToNext() ){
				ImsSysMsg msg = new ImsSysMsg();
				msg.m_ulMsgID = cursor.getLong(0);
				msg.m_szMsgTitle = cursor.getString(1);
				msg.m_szMsgIntro = cursor.getString(2);
				msg.m_szMsgURL = cursor.getString(3);
				msg.m_szMsgType = cursor.getString(4);
				msg.m_ulMsgTime = cursor.getLong(5);
				msg.m_szSendUser = cursor.getString(6);
				msg.m_ulSendUserID = cursor.getLong(7);
				if( cursor.getInt(8) == 1 )
					msg.m_bMsgIsRead = true;
				else
					msg.m_bMsgIsRead = false;
				cursor.close();
				return msg; 
			}else{
				cursor.close();
				return null;
			}
		}catch (SQLiteException e){
			e.printStackTrace();
			return null;
		}		
	}
	
	//按类型分页查询消息，并将该用户的消息标记为已读
	public static List<ImsSysMsgMark> GetSysMsgRecord(long userid,String type,long start,long count){
		List<ImsSysMsgMark> list = new ArrayList<ImsSysMsgMark>();
		if(!m_bIsLoad) return list;
		
		// limit ?,? is filled from start and count, bound as strings, and SQLite reads them as
		// offset and row count. For example, start 20 and count 10 returns the 21st to 30th newest
		// notices of that type.
		String sql = String.format("select id, title,intro, url, type, time, senduser, senduserid, isread from sys_msg where id <> time and userid = %d and type = ? order by time desc",userid) + "  limit ?,?";
		try{
			Cursor cursor = m_db.rawQuery(sql, new String[]{String.valueOf(type), "" + start, "" + count});
			while( cursor.moveToNext() )
			{
				ImsSysMsgMark mark = new ImsSysMsgMark();
				mark.m_imsSysMsg.m_ulMsgID = cursor.getLong(0);
				mark.m_imsSysMsg.m_szMsgTitle = cursor.getString(1);
				mark.m_imsSysMsg.m_szMsgIntro = cursor.getString(2);
				mark.m_imsSysMsg.m_szMsgURL = cursor.getString(3);
				mark.m_imsSysMsg.m_szMsgType = cursor.getString(4);
				mark.m_imsSysMsg.m_ulMsgTime = cursor.getLong(5);
				mark.m_imsSysMsg.m_szSendUser = cursor.getString(6);
				mark.m_imsSysMsg.m_ulSendUserID = cursor.getLong(7);
				mark.m_imsSysMsg.m_bMsgIsRead = cursor.getInt(8) == 1;
				list.add(mark);
			}
			// Marks all of the user's sys_msg rows read, not only this page or type. The list was
			// filled before the update, so the returned marks still carry the earlier read flags.
			UpdateSysMsgReadStatus(userid, true);
			cursor.close();
		}catch (SQLiteException e){
			e.printStackTrace();
		}
		return list;
	}
	//按类型查询全部消息，并将该用户的消息标记为已读
	public static List<ImsSysMsgMark> GetSysMsgRecord(long userid,String type){
		List<ImsSysMsgMark> list = new ArrayList<ImsSysMsgMark>();
		if(!m_bIsLoad) return list;
		
		// intro is not selected, so the column indexes below are one lower than in the other
		// readers, and m_szMsgIntro keeps whatever ImsSysMsgMark starts with.
		String sql = String.format("select id, title, url, type, time, senduser, senduserid, isread from sys_msg where id <> time and userid = %d and type = ? order by time desc",userid);
		try{
			Cursor cursor = m_db.rawQuery(sql, new String[]{String.valueOf(type)});
			while( cursor.moveToNext() )
			{
				ImsSysMsgMark mark = new ImsSysMsgMark();
				mark.m_imsSysMsg.m_ulMsgID = cursor.getLong(0);
				mark.m_imsSysMsg.m_szMsgTitle = cursor.getString(1);
				mark.m_imsSysMsg.m_szMsgURL = cursor.getString(2);
				mark.m_imsSysMsg.m_szMsgType = cursor.getString(3);
				mark.m_imsSysMsg.m_ulMsgTime = cursor.getLong(4);
				mark.m_imsSysMsg.m_szSendUser = cursor.getString(5);
				mark.m_imsSysMsg.m_ulSendUserID = cursor.getLong(6);
				mark.m_imsSysMsg.m_bMsgIsRead = cursor.getInt(7) == 1;
				list.add(mark);
			}
			// Same blanket read marking as the paged variant, applied after the list has been
			// built.
			UpdateSysMsgReadStatus(userid, true);
			cursor.close();
		}catch (SQLiteException e){
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Lists all received notices of the user, newest first, without changing any read flag.
	 */
	public static List<ImsSysMsgMark> GetSysMsgRecord(long userid){
		List<ImsSysMsgMark> list = new ArrayList<ImsSysMsgMark>();
		if(!m_bIsLoad) return list;
		
		String sql = String.format("select id, title, intro, url, type, time, senduser, senduserid, isread from sys_msg where id <> time and userid = %d order by time desc",userid);
		try{
			Cursor cursor = m_db.rawQuery(sql, null);
			while( cursor.moveToNext() )
			{
				ImsSysMsgMark mark = new ImsSysMsgMark();
				mark.m_imsSysMsg.m_ulMsgID = cursor.getLong(0);
				mark.m_imsSysMsg.m_szMsgTitle = cursor.getString(1);
				mark.m_imsSysMsg.m_szMsgIntro = cursor.getString(2);
				mark.m_imsSysMsg.m_szMsgURL = cursor.getString(3);
				mark.m_imsSysMsg.m_szMsgType = cursor.getString(4);
				mark.m_imsSysMsg.m_ulMsgTime = cursor.getLong(5);
				mark.m_imsSysMsg.m_szSendUser = cursor.getString(6);
				mark.m_imsSysMsg.m_ulSendUserID = cursor.getLong(7);
				mark.m_imsSysMsg.m_bMsgIsRead = cursor.getInt(8) == 1;
				list.add(mark);
			}
			cursor.close();
		}catch (SQLiteException e){
			e.printStackTrace();
		}
		return list;
	}
	//查询自己发出的消息
	public static List<ImsSysMsgMark> GetSendMsgRecord(long userid){
		List<ImsSysMsgMark> list = new ArrayList<ImsSysMsgMark>();
		if(!m_bIsLoad) return list;
		
		// Selects the sent records: id equal to time and the owner as sender.
		String sql = String.format("select id, title, intro, url, type, time, senduser, senduserid, isread from sys_msg where id = time and userid = %d and senduserid = %d order by time desc",userid,userid);
		try{
			Cursor cursor = m_db.rawQuery(sql, null);
			while( cursor.moveToNext() )
			{
				ImsSysMsgMark mark = new ImsSysMsgMark();
				mark.m_imsSysMsg.m_ulMsgID = cursor.getLong(0);
				mark.m_imsSysMsg.m_szMsgTitle = cursor.getString(1);
				mark.m_imsSysMsg.m_szMsgIntro = cursor.getString(2);
				mark.m_imsSysMsg.m_szMsgURL = cursor.getString(3);
				mark.m_imsSysMsg.m_szMsgType = cursor.getString(4);
				mark.m_imsSysMsg.m_ulMsgTime = cursor.getLong(5);
				mark.m_imsSysMsg.m_szSendUser = cursor.getString(6);
				mark.m_imsSysMsg.m_ulSendUserID = cursor.getLong(7);
				mark.m_imsSysMsg.m_bMsgIsRead = cursor.getInt(8) == 1;
				list.add(mark);
			}
			cursor.close();
		}catch (SQLiteException e){
			e.printStackTrace();
		}
		return list;
	}
	
	//新闻记录表
	public static void InsertImsNews(long userid, ImsNews news)
	{
		if(!m_bIsLoad) return;
		
		// readtime is the insert moment in whole seconds: milliseconds divided by 1000, truncated,
		// so 5999 ms gives 5. GetNewsHistoryList orders by it, putting the latest read first.
		String sql = "insert into im_news (userid, id, title, date, viewcount, place, dept, province, city, pic, type, readtime) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		Object[] args = new Object[]{
				userid,
				news.m_ulNewsID,
				news.m_szTitle,
				news.m_ulDate,
				news.m_ulViewCount,
				news.m_szPlace,
				news.m_szDepartment,
				news.m_szProvince,
				news.m_szCity,
				news.m_szPic,
				news.m_szType,
				(new Date().getTime() / 1000)
				};
		try{
			// Nothing here looks for an existing row with the same id, so each call adds a history
			// row.
			m_db.execSQL(sql, args);
		}catch (SQLiteException e){
			e.printStackTrace();
		}
	}
	
	public static void ClearImsNews(long userid){
		if(!m_bIsLoad) return;
		String sql = String.format("delete from im_news where userid = %d",userid);
		try{
			m_db.execSQL(sql);
		}catch (SQLiteException e){
			e.printStackTrace();
		}
	}
	public static void DelImsNews(long userid,long id){
		if(!m_bIsLoad) return;
		// Removes every history row with this id for the user, so rows from repeated reads go
		// together.
		String sql = String.format("delete from im_news where userid = %d and id = %d",userid,id);
		try{
			m_db.execSQL(sql);
		}catch (SQLiteException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns one page of reading history, newest readtime first. Offset 0 and count 20 gives the
	 * 20 most recent reads. The list is empty on error or when not loaded.
	 */
	public static Collection<? extends ImsNewsMark> GetNewsHistoryList(long userid, int offset, int count)
	{
		List<ImsNewsMark> result = new ArrayList<ImsNewsMark>();
		if(!m_bIsLoad) return result;
		
		String sql = String.format("select id, title, date, viewcount, place, dept, province, city, pic, type, readtime from im_news where userid = %d order by readtime desc limit %d, %d", userid, offset, count);
		try{
			Cursor cursor = m_db.rawQuery(sql, null);
			while( cursor.moveToNext() )
			{
				ImsNewsMark mark = new ImsNewsMark();
				
				mark.m_imsNews.m_ulNewsID = cursor.getLong(0);
				mark.m_imsNews.m_szTitle = cursor.getString(1);
				mark.m_imsNews.m_ulDate = cursor.getLong(2);
				mark.m_imsNews.m_ulViewCount = cursor.getLong(3);
				mark.m_imsNews.m_szPlace = cursor.getString(4);
				mark.m_imsNews.m_szDepartment = cursor.getString(5);
				mark.m_imsNews.m_szProvince = cursor.getString(6);
				mark.m_imsNews.m_szCity = cursor.getString(7);
				mark.m_imsNews.m_szPic = cursor.getString(8);
				mark.m_imsNews.m_szType = cursor.getString(9);
				// readtime comes back as m_ulReadDate, still in seconds.
				mark.m_imsNews.m_ulReadDate = cursor.getLong(10);
				
				result.add(mark);
			}
			cursor.close();
		}catch (SQLiteException e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	//新闻收藏表
	public static void InsertFavorite(long userid, ImsNews news)
	{
		if(!m_bIsLoad) return;
		
		// Like the history insert but without readtime; favorites are later ordered by the item's
		// own date.
		String sql = "insert into im_news_favorite (userid, id, title, date, viewcount, place, dept, province, city, pic, type) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		Object[] args = new Object[]{
				userid,
				news.m_ulNewsID,
				news.m_szTitle,
				news.m_ulDate,
				news.m_ulViewCount,
				news.m_szPlace,
				news.m_szDepartment,
				news.m_szProvince,
				news.m_szCity,
				news.m_szPic,
				news.m_szType
				};
		try{
			m_db.execSQL(sql, args);
		}catch (SQLiteException e){
			e.printStackTrace();
		}
	}
	
	public static void DelFavorite(long userid,long id){
		if(!m_bIsLoad) return;
		// Matches on both id and owner, so another user's favorite with the same id is kept.
		String sql = String.format("delete from im_news_favorite where id = %d and userid = %d",id,userid);
		try{
			m_db.execSQL(sql);
		}catch (SQLiteException e){
			e.printStackTrace();
		}
	}
	
	public static void ClearFavorite(long userid){
		if(!m_bIsLoad) return;
		String sql = String.format("delete from im_news_favorite where userid = %d",userid);
		try{
			m_db.execSQL(sql);
		}catch (SQLiteException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Pages favorites by date, newest first, with start as the offset. It returns plain ImsNews
	 * objects rather than marks.
	 */
	public static List<ImsNews> GetFavoriteList(long userid, int start, int count)
	{
		List<ImsNews> list = new ArrayList<ImsNews>();
		if(!m_bIsLoad) return list;
		
		String sql = String.format("select id, title, date, viewcount, place, dept, province, city, pic, type from im_news_favorite where userid = %d order by date desc limit %d, %d ",userid, start, count);
		try{
			Cursor cursor = m_db.rawQuery(sql, null);
			while( cursor.moveToNext() )
			{
				ImsNews news = new ImsNews();
				
				news.m_ulNewsID = cursor.getLong(0);
				news.m_szTitle = cursor.getString(1);
				news.m_ulDate = cursor.getLong(2);
				news.m_ulViewCount = cursor.getLong(3);
				news.m_szPlace = cursor.getString(4);
				news.m_szDepartment = cursor.getString(5);
				news.m_szProvince = cursor.getString(6);
				news.m_szCity = cursor.getString(7);
				news.m_szPic = cursor.getString(8);
				news.m_szType = cursor.getString(9);
				
				list.add(news);
			}
			cursor.close();
		}catch (SQLiteException e){
			e.printStackTrace();
		}
		
		return list;
	}
	
	//查询消息记录
	public static List<ImsMessage> GetImsMsg(long userid, long fromuid, long touid, int count)
	{
		// Offset 0, so this returns the newest count messages of the conversation.
		return GetImsMsg( userid, fromuid, touid, 0,  count);
	}
	/**
	 * Reads one page of the private conversation between fromuid and touid from the user's own
	 * store, newest first. Each row is mapped to an ImsMessage, and fields derived from the text
	 * are filled in as it goes.
	 */
	public static List<ImsMessage> GetImsMsg(long userid, long fromuid, long touid, int start, int count)
	{
		List<ImsMessage> list = new ArrayList<ImsMessage>();
		if(!m_bIsLoad) return list;
		
		// Matches both directions of the conversation. rowid breaks ties in time, so messages
		// stored in the same second still come out in reverse insert order.
		String sql = String.format("select fromid, toid, time, msg, fontsize, fontcolor, fontflag, fontface, resources, msgid, status, mstime, standby1, standby2, standby3,standby4, standby5, rowid from im_msg where userid = %d and ((fromid = %d and toid = %d) or (fromid = %d and toid = %d)) order by time desc,rowid desc limit %d, %d", userid, fromuid, touid, touid, fromuid,start,count);
		try{
			Cursor cursor = m_db.rawQuery(sql, null);
			while( cursor.moveToNext() )
			{
				ImsMessage imsmsg = new ImsMessage();
				imsmsg.m_ulFromUserID = cursor.getLong(0);
				imsmsg.m_ulToUserID = cursor.getLong(1);
				imsmsg.m_ulTime = cursor.getLong(2);
				imsmsg.m_szMessage = cursor.getString(3);
				imsmsg.m_ulFontSize = cursor.getLong(4);
				imsmsg.m_ulFontColor = cursor.getLong(5);
				imsmsg.m_ulFontFlag = cursor.getLong(6);
				imsmsg.m_szFontFace = cursor.getString(7);
				imsmsg.m_szResources = cursor.getString(8);
				imsmsg.m_szUID = cursor.getString(9);
				imsmsg.m_ulMessageStatus = cursor.getLong(10);
				imsmsg.m_ulVoiceStartTime = cursor.getLong(11);
				// The standby columns carry extras as text: image width and height (default 0),
				// red-envelope id and amount parsed as longs (default 0), and a remark that falls
				// back to a fixed text when null.
				imsmsg.m_szImageWidth = cursor.getString(12) == null ? "0" : cursor.getString(12);
				imsmsg.m_szImageHeight = cursor.getString(13) == null ? "0" : cursor.getString(13);
				imsmsg.m_ulRedenvelopeID = cursor.getString(14) == null ? 0 : Long.parseLong(cursor.getString(14));
				imsmsg.m_ulRedenvelopeMoney = cursor.getString(15) == null ? 0 : Long.parseLong(cursor.getString(15));
				imsmsg.m_szRemark = cursor.getString(16) == null ? "恭喜发财，大吉大利！" : cursor.getString(16);
				imsmsg.m_ulRowID = cursor.getLong(17);
				// InsertImsMsg stores voice messages as 语音: followed by the count. substring(3)
				// drops those three characters, so 语音:12 yields 12.
				String pattern ="^语音:\\d+$";
				if( imsmsg.m_szMessage.matches(pattern) )
				{
					try
					{
						imsmsg.m_ulAudioCount = Long.parseLong(imsmsg.m_szMessage.substring(3));
					}
					catch(Exception e)
					{
						e.printStackTrace();
						imsmsg.m_ulAudioCount = 0;
					}
				}
				// Counts /:<bo> markers. split with limit -1 keeps trailing empty pieces, so
				// a/:<bo>b/:<bo> splits into a, b and an empty string, giving 3 - 1 = 2.
				String sRet[] = imsmsg.m_szMessage.split("/:<bo>", -1);
				imsmsg.m_ulBmpCount = sRet.length - 1;
				list.add(imsmsg);
			}
			cursor.close();
		}catch (SQLiteException e){
			e.printStackTrace();
		}		
		return list;
	}
	/**
	 * Deletes by SQLite rowid, the value that InsertImsMsg and GetImsMsg put into m_ulRowID.
	 */
	public static void DeleteUserImsMsg(long msgid){
		if(!m_bIsLoad) return;
		String sql = String.format("delete from im_msg where rowid = %d",msgid);
		try{
			m_db.execSQL(sql);
		}catch (SQLiteException e){
			e.printStackTrace();
		}
	}
	/**
	 * Same rowid-based delete for group chat rows, using the m_ulRowID set by InsertGroupMsg or
	 * GetGroupMsg.
	 */
	public static void DeleteGroupImsMsg(long msgid){
		if(!m_bIsLoad) return;
		String sql = String.format("delete from im_group_msg where rowid = %d",msgid);
		try{
			m_db.execSQL(sql);
		}catch (SQLiteException e){
			e.printStackTrace();
		}
	}
	public static void ClearImsMsg(long userid,long touid)
	{
		if(!m_bIsLoad) return;
		
		// Deletes both directions between userid and touid, but only within userid's own store.
		String sql = String.format("delete from im_msg where userid = %d and ((fromid = %d and toid = %d) or (fromid = %d and toid = %d))", userid, userid, touid, touid, userid);
		try{
			m_db.execSQL(sql);
		}catch (SQLiteException e){
			e.printStackTrace();
		}		
	}
	
	public static void ClearAllImsMsg(long userid)
	{
		if(!m_bIsLoad) return;
		
		// Wipes every private chat row owned by the user, across all conversations.
		String sql = String.format("delete from im_msg where userid = %d", userid);
		try{
			m_db.execSQL(sql);
		}catch (SQLiteException e){
			e.printStackTrace();
		}		
	}
	//获取最后一条记录
	public static ImsMessage GetLastImsMsg(long userid, long fromuid, long touid)
	{
		// count 1 at offset 0 gives the newest message of the conversation, or null when there is
		// none or the database is not loaded.
		List<ImsMessage> list = GetImsMsg(userid,  fromuid,  touid, 1);
		if( list.size() > 0 )
		{
			return list.get(0);
		}else{
			return null;
		}
	}
	public static void UpdateImsMsg(ImsMessage msg){
		if(!m_bIsLoad) return;
		
		// The row is found by owner, sender and time, with m_ulFromUserID used as the owner as
		// well, so only rows the local user stored as sender match. It binds m_szUID into msgid
		// and resets status to 0. Every matching row with the same time is changed.
		String sql = String.format("update im_msg set msgid = ?, status = 0 where userid = %d and fromid = %d and time = %d ", msg.m_ulFromUserID,msg.m_ulFromUserID,msg.m_ulTime);

		try{
			m_db.execSQL(sql, new Object[]{msg.m_szUID});
		}catch (SQLiteException e){
			e.printStackTrace();
		}
	}
	/**
	 * Tells whether any stored private message, for any owner, already carries this msgid.
	 * String.valueOf turns null into the text null.
	 */
	public static boolean GetImsMsgIsExit(String msgid){
		if(!m_bIsLoad) return false;
		String sql = "select count(*) from im_msg where msgid = ?";
		try{
			Cursor cursor = m_db.rawQuery(sql, new String[]{String.valueOf(msgid)});
			if( cursor.moveToNext() ){
				int count = cursor.getInt(0);
				cursor.close();
				if(count != 0)
					return true;
				else
					return false;
			}else{
				cursor.close();
				return false;
			}
		}catch (SQLiteException e){
			e.printStackTrace();
			return false;
		}
	}
	//插入个人消息
	public static void InsertImsMsg(long userid, ImsMessage msg)
	{
		if(!m_bIsLoad) return;
		// Voice messages are rewritten to the 语音:N text that GetImsMsg parses back. This changes
		// m_szMessage on the caller's object.
		if( msg.m_ulAudioCount > 0 )
		{
			msg.m_szMessage = String.format("语音:%d", msg.m_ulAudioCount);
		}
		String szMsg = msg.m_szMessage;
		String sql = "insert into im_msg (userid, fromid, toid, time, msg, fontsize, fontcolor, fontflag, fontface, resources, msgid, status, mstime, standby1, standby2, standby3, standby4, standby5) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// The red-envelope id and amount go to standby3 and standby4 as decimal text, which
		// GetImsMsg parses back with Long.parseLong. A null resources value is stored as an empty
		// string.
		Object[] args = new Object[]{
				userid, 
				msg.m_ulFromUserID, 
				msg.m_ulToUserID, 
				msg.m_ulTime, 
				szMsg,
				msg.m_ulFontSize,
				msg.m_ulFontColor,
				msg.m_ulFontFlag,
				msg.m_szFontFace,
				msg.m_szResources == null ? "":msg.m_szResources,
				msg.m_szUID,
				msg.m_ulMessageStatus,
				msg.m_ulVoiceStartTime,
				msg.m_szImageWidth,
				msg.m_szImageHeight,
				String.valueOf(msg.m_ulRedenvelopeID),
				String.valueOf(msg.m_ulRedenvelopeMoney),
				msg.m_szRemark
				};
		try{
			m_db.execSQL(sql, args);
			// last_insert_rowid() belongs to the connection and gives the rowid of the insert just
			// run. Selecting it from im_msg yields one copy per table row, and moveToFirst takes
			// the first. The value is written to m_ulRowID so the caller can later delete the row
			// with DeleteUserImsMsg.
			Cursor cursor = m_db.rawQuery("select last_insert_rowid() from im_msg", null);
			if( cursor.moveToFirst() )
			{
				msg.m_ulRowID = cursor.getLong(0);
			}
			cursor.close();
		}catch (SQLiteException e){
			e.printStackTrace();
		}		
	}
	public static void UpdateGroupMsg(ImsGroupMessage msg){
		if(!m_bIsLoad) return;
		
		// Matches the same way as UpdateImsMsg, but on im_group_msg: owner and sender are both
		// compared with m_ulFromUserID, plus time.
		String sql = String.format("update im_group_msg set msgid = ?, status = 0 where userid = %d and fromid = %d and time = %d ", msg.m_ulFromUserID,msg.m_ulFromUserID,msg.m_ulTime);

		try{
			m_db.execSQL(sql, new Object[]{msg.m_szUID});
		}catch (SQLiteException e){
			e.printStackTrace();
		}
	}
	//待办消息记录：已存在则更新，否则插入
	public static void InsertSyspMsg(ToDoModel msg){
		if(!m_bIsLoad) return;
		// A to-do record is identified by userid, fromid, toid, groupid and type. An existing one
		// is rewritten by UpdateSysMsg; otherwise a new row is inserted. The check and the write
		// are two separate statements.
		if(!GetSysMsg(msg)){
			String sql = "insert into im_sys_msg (userid, fromid, toid, groupid, type, title, detail, time, status) values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
			Object[] args = new Object[]{
					msg.m_ulUserId, 
					msg.fromuid, 
					msg.m_ulToId,
					msg.m_ulGroupId,
					msg.type,
					msg.title,
					msg.message,
					msg.time,
					msg.m_nStatus
					};
			try{
				m_db.execSQL(sql, args);
			}catch (SQLiteException e){
				e.printStackTrace();
			}		
		}else{
			UpdateSysMsg(msg);
		}
	}
	public static void UpdateSysMsg(ToDoModel msg){
		if(!m_bIsLoad) return;
		// Only title and detail are bound. time, status and the five key columns are formatted in,
		// and their order must follow the %d placeholders: time, status, userid, fromid, toid,
		// groupid, type.
		String sql = String.format("update im_sys_msg set title = ?, detail = ?, time = %d, status = %d where userid = %d and fromid = %d and toid = %d and groupid = %d and type = %d", 
				msg.time,
				msg.m_nStatus,
				msg.m_ulUserId,
				msg.fromuid,
				msg.m_ulToId,
				msg.m_ulGroupId,
				msg.type
				);
		try{
			m_db.execSQL(sql, new Object[]{msg.title, msg.message});
		}catch (SQLiteException e){
			e.printStackTrace();
		}
		
	}
	/**
	 * Reports whether a to-do row with the same five key values exists. It also returns false on
	 * error or when not loaded, which leads InsertSyspMsg to insert.
	 */
	public static boolean GetSysMsg(ToDoModel msg){
		if(!m_bIsLoad) return false;
		String sql = String.format("select * from im_sys_msg where userid = %d and fromid = %d and toid = %d and groupid = %d and type = %d", msg.m_ulUserId,msg.fromuid,msg.m_ulToId,msg.m_ulGroupId,msg.type);
		try{
			Cursor cursor = m_db.rawQuery(sql, null);
			boolean isexit = false;
			if(cursor.getCount()>0){
				isexit = true;
			}
			cursor.close();
			return isexit;
		}catch (SQLiteException e){
			e.printStackTrace();
			return false;
		}		
	}
	/**
	 * Lists the user's to-do rows newest first, with rowid breaking ties in time.
	 */
	public static List<ToDoModel> GetSysMsg(long userid){
		List<ToDoModel> list = new ArrayList<ToDoModel>();
		if(!m_bIsLoad) return list;
		
		String sql = String.format("select userid, fromid, toid, groupid, title, detail, time, status, type from im_sys_msg where userid = %d order by time desc,rowid desc", userid);
		try{
			Cursor cursor = m_db.rawQuery(sql, null);
			while( cursor.moveToNext() )
			{
				ToDoModel msg = new ToDoModel();
				msg.m_ulUserId = cursor.getLong(0);
				msg.fromuid = cursor.getLong(1);
				msg.m_ulToId = cursor.getLong(2);
				msg.m_ulGroupId = cursor.getLong(3);
				msg.title = cursor.getString(4);
				msg.message = cursor.getString(5);
				msg.time = cursor.getLong(6);
				msg.m_nStatus = cursor.getInt(7);
				msg.type = cursor.getInt(8);
				
				list.add(msg);
			}
			cursor.close();
		}catch (SQLiteException e){
			e.printStackTrace();
		}		
		return list;
	}
	
	//插入群消息
	public static void InsertGroupMsg(long userid, ImsGroupMessage msg)
	{
		if(!m_bIsLoad) return;
		// Same voice rewrite and standby packing as InsertImsMsg, with the group id and the sender
		// name added.
		if( msg.m_ulAudioCount > 0 )
		{
			msg.m_szMessage = String.format("语音:%d", msg.m_ulAudioCount);
		}
		String szMsg = msg.m_szMessage;
		String sql = "insert into im_group_msg (userid, groupid, fromid, fromname, time, msg, fontsize, fontcolor, fontflag, fontface, resources, msgid, status, mstime, standby1, standby2, standby3,standby4, standby5) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		Object[] args = new Object[]{
				userid, 
				msg.m_ulGroupID, 
				msg.m_ulFromUserID, 
				msg.m_szFromUserName,
				msg.m_ulTime, 
				szMsg,
				msg.m_ulFontSize,
				msg.m_ulFontColor,
				msg.m_ulFontFlag,
				msg.m_szFontFace,
				msg.m_szResources != null ? msg.m_szResources:"",
				msg.m_szUID,
				msg.m_ulMessageStatus,
				msg.m_ulVoiceStartTime,
				msg.m_szImageWidth,
				msg.m_szImageHeight,
				String.valueOf(msg.m_ulRedenvelopeID),
				String.valueOf(msg.m_ulRedenvelopeMoney),
				msg.m_szRemark
				};
		try{
			m_db.execSQL(sql, args);
			// Reads back the new rowid into m_ulRowID so the row can later be removed with
			// DeleteGroupImsMsg.
			Cursor cursor = m_db.rawQuery("select last_insert_rowid() from im_group_msg", null);
			if( cursor.moveToFirst() )
			{
				msg.m_ulRowID = cursor.getLong(0);
			}
			cursor.close();
		}catch (SQLiteException e){
			e.printStackTrace();
		}		
	}	
	
	public static List<ImsGroupMessage> GetGroupMsg(long userid, long groupid, int count)
	{
		// Offset 0, so this returns the newest count group messages.
		return GetGroupMsg(userid, groupid, 0, count);
	}
	public static List<ImsGroupMessage> GetGroupMsg(long userid, long groupid, int start, int count)
	{
		List<ImsGroupMessage> list = new ArrayList<ImsGroupMessage>();
		if(!m_bIsLoad) return list;
		
		// Newest first within one group, with rowid breaking ties in time. The standby columns
		// decode as in GetImsMsg, at indexes shifted by the extra groupid and fromname columns.
		String sql = String.format("select groupid, fromid, fromname, time, msg, fontsize, fontcolor, fontflag, fontface, resources, msgid , status, mstime, standby1, standby2, standby3,standby4,standby5, rowid from im_group_msg where userid = %d and groupid = %d order by time desc,rowid desc limit %d, %d", userid, groupid,start, count);
		try{
			Cursor cursor = m_db.rawQuery(sql, null);
			while( cursor.moveToNext() )
			{
				ImsGroupMessage imsgroupmsg = new ImsGroupMessage();
				imsgroupmsg.m_ulGroupID = cursor.getLong(0);
				imsgroupmsg.m_ulFromUserID = cursor.getLong(1);
				imsgroupmsg.m_szFromUserName = cursor.getString(2);
				imsgroupmsg.m_ulTime = cursor.getLong(3);
				imsgroupmsg.m_szMessage = cursor.getString(4);
				imsgroupmsg.m_ulFontSize = cursor.getLong(5);
				imsgroupmsg.m_ulFontColor = cursor.getLong(6);
				imsgroupmsg.m_ulFontFlag = cursor.getLong(7);
				imsgroupmsg.m_szFontFace = cursor.getString(8);
				imsgroupmsg.m_szResources = cursor.getString(9);
				imsgroupmsg.m_szUID = cursor.getString(10);
				imsgroupmsg.m_ulMessageStatus = cursor.getLong(11);
				imsgroupmsg.m_ulVoiceStartTime = cursor.getLong(12);
				imsgroupmsg.m_szImageWidth = cursor.getString(13) == null ? "0" : cursor.getString(13);
				imsgroupmsg.m_szImageHeight = cursor.getString(14) == null ? "0" : cursor.getString(14);
				imsgroupmsg.m_ulRedenvelopeID = cursor.getString(15) == null ? 0 : Long.parseLong(cursor.getString(15));
				imsgroupmsg.m_ulRedenvelopeMoney = cursor.getString(16) == null ? 0 : Long.parseLong(cursor.getString(16));
				imsgroupmsg.m_szRemark = cursor.getString(17) == null ? "恭喜发财，大吉大利！" : cursor.getString(17);
				imsgroupmsg.m_ulRowID = cursor.getLong(18);
				String pattern ="^语音:\\d+$";
				if( imsgroupmsg.m_szMessage.matches(pattern) )
				{
					try
					{
						imsgroupmsg.m_ulAudioCount = Long.parseLong(imsgroupmsg.m_szMessage.substring(3));
					}
					catch(Exception e)
					{
						e.printStackTrace();
						imsgroupmsg.m_ulAudioCount = 0;
					}
				}
				// Counts occurrences of /:<bo, without the closing bracket used in GetImsMsg. With
				// limit -1, n markers give n + 1 pieces and so a count of n.
				String sRet[] = imsgroupmsg.m_szMessage.split("/:<bo", -1);
				imsgroupmsg.m_ulBmpCount = sRet.length - 1;
				list.add(imsgroupmsg);
			}
			cursor.close();
		}catch (SQLiteException e){
			e.printStackTrace();
		}
		
		return list;
	}
	public static void ClearGroupMsg(long userid, long groupid)
	{
		if(!m_bIsLoad) return;
		// Removes the user's stored messages for one group only.
		String sql = String.format("delete from im_group_msg where userid = %d and groupid = %d", userid, groupid);
		try{
			m_db.execSQL(sql);
		}catch (SQLiteException e){
			e.printStackTrace();
		}		
	}
	
	public static void ClearAllGroupMsg(long userid)
	{
		if(!m_bIsLoad) return;
		String sql = String.format("delete from im_group_msg where userid = %d", userid);
		try{
			m_db.execSQL(sql);
		}catch (SQLiteException e){
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * im_login holds a single row with id 1. This only updates that row, so if the file has no
	 * such row nothing is saved. The password is stored as given.
	 */
	public static void UpdateLastLoginUser(String username, String pwd){
		if(!m_bIsLoad) return;
		String sql = "update im_login set username = ?, pwd = ? where id = 1";
		try{
			m_db.execSQL(sql, new Object[]{username, pwd});
		}catch (SQLiteException e){
			e.printStackTrace();
		}	
	}
	/**
	 * Returns the saved name, or an empty string when not loaded, when the row or value is
	 * missing, or on any error. updateLastUser treats the empty string as nothing saved yet.
	 */
	public static String GetLastLoginUsername(){
		if(!m_bIsLoad) return "";
		try{
			String sql = "select username from im_login where id = 1";
			try{
				Cursor cursor = m_db.rawQuery(sql, null);
				if( cursor.moveToNext() )
				{
					String username = "";
					if(cursor.getString(0) != null)
						username = cursor.getString(0);
					cursor.close();
					return username; 
				}else{
					cursor.close();
					return "";
				}
			}catch (SQLiteException e){
				e.printStackTrace();
				return "";
			}		
		}catch(Throwable e){
			return "";
		}
	}
	
	/**
	 * Reads through m_db_old without checking m_bIsLoad. Because it catches Throwable, it returns
	 * an empty string if m_db_old was never opened.
	 */
	public static String GetOldLastLoginUserpwd(){
		try{
			String sql = "select pwd from im_login where id = 1";
			try{
				Cursor cursor = m_db_old.rawQuery(sql, null);
				if( cursor.moveToNext() )
				{
					String pwd = "";
					if(cursor.getString(0) != null)
						pwd = cursor.getString(0);
					
					cursor.close();
					return pwd; 
				}else{
					cursor.close();
					return "";
				}
			}catch (SQLiteException e){
				e.printStackTrace();
				return "";
			}		
		
		}catch(Throwable e){
			return "";
		}
	}
	
	/**
	 * Writes through m_db_old, so updateLastUser must have opened the older file first.
	 */
	public static void UpdateOldLastLoginUser(String username, String pwd){	
		String sql = "update im_login set username = ?, pwd = ? where id = 1";
		try{
			m_db_old.execSQL(sql, new Object[]{username, pwd});
		}catch (SQLiteException e){
			e.printStackTrace();
		}	
	}
	/**
	 * Name counterpart of GetOldLastLoginUserpwd, with the same empty-string fallbacks.
	 */
	public static String GetOldLastLoginUsername(){
		
		try{
			String sql = "select username from im_login where id = 1";
			try{
				Cursor cursor = m_db_old.rawQuery(sql, null);
				if( cursor.moveToNext() )
				{
					String username = "";
					if(cursor.getString(0) != null)
						username = cursor.getString(0);
					cursor.close();
					return username; 
				}else{
					cursor.close();
					return "";
				}
			}catch (SQLiteException e){
				e.printStackTrace();
				return "";
			}		
		
		}catch(Throwable e){
			return "";
		}
	}
	/**
	 * Password counterpart of GetLastLoginUsername, with the same empty-string fallbacks.
	 */
	public static String GetLastLoginUserpwd(){
		if(!m_bIsLoad) return "";
		try{
			String sql = "select pwd from im_login where id = 1";
			try{
				Cursor cursor = m_db.rawQuery(sql, null);
				if( cursor.moveToNext() )
				{
					String pwd = "";
					if(cursor.getString(0) != null)
						pwd = cursor.getString(0);
					
					cursor.close();
					return pwd; 
				}else{
					cursor.close();
					return "";
				}
			}catch (SQLiteException e){
				e.printStackTrace();
				return "";
			}		
		}catch(Throwable e){
			return "";
		}
	}
}
