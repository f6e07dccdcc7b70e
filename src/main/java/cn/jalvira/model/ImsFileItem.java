/*
 * Holds one file or folder entry decoded from a command packet string. The static parse turns a
 * list of such strings into items by building a CmdPacket for each string and handing it to the
 * packet constructor, which copies the named attributes into the public fields.
 */
package cn.jalvira.model;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsFileItem {

	public long m_ulUserID;
	public long m_ulGroupID;
	public long m_ulFileType;
	public long m_ulFileLength;
	public long m_ulParentID;
	public long m_ulFileID;
	public long m_ulMemberID;
	public String m_szUserName;
	public long m_ulMotifyTime;
	public long m_ulDelete;
	public String m_szFileName;
	public String m_szPath;

	public ImsFileItem()
	{

	}
	
	/**
	 * Copies eleven packet attributes by name. m_szPath is not among them, so it stays null after
	 * this constructor.
	 */
	public ImsFileItem(CmdPacket cmdPacket)
	{
		super();
		this.m_ulUserID = cmdPacket.GetAttribUL("userid");
		this.m_szUserName = cmdPacket.GetAttrib("username");
		this.m_ulFileType =  cmdPacket.GetAttribUL("filetype");
		this.m_ulMotifyTime = cmdPacket.GetAttribUL("modifytime");
		this.m_ulGroupID = cmdPacket.GetAttribUL("groupid");
		this.m_ulDelete = cmdPacket.GetAttribUL("delete");
		this.m_ulParentID = cmdPacket.GetAttribUL("parentid");
		this.m_szFileName =  cmdPacket.GetAttrib("filename");
		this.m_ulFileLength = cmdPacket.GetAttribUL("filelength");
		this.m_ulFileID = cmdPacket.GetAttribUL("fileid");
		this.m_ulMemberID = cmdPacket.GetAttribUL("memberid");

	}
	/**
	 * Keeps input order, and an empty list gives an empty result. Any element that is not a String
	 * throws ClassCastException.
	 */
	public static List<ImsFileItem> parse(ArrayList arrayList){
		List<ImsFileItem> result =new ArrayList();
		for(int i= 0;i<arrayList.size();i++){

			String s = (String)arrayList.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(s);
			result.add(new ImsFileItem(cmdPacket));
		}
		return result;
	}
}
