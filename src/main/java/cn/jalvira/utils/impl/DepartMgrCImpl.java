/*
 * Sends department and member fetch requests to the server through the application and collects
 * the replies into two flat lists. The replies reach this class through OnC2SReceivedPacket.
 * InitAppData must run before any reply arrives, because it creates the lists the handlers append
 * to. Each reply packet becomes exactly one item at level 1.
 */
package cn.jalvira.utils.impl;

import cn.jalvira.MyApplication;
import cn.jalvira.model.ImsDepartItem;
import cn.jalvira.model.ImsDepartMember;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DepartMgrCImpl {

	/**
	 * Supplies the local user ID, through m_IMCImpl, and the path for sending packets.
	 */
	private MyApplication m_application;
	
	private List<ImsDepartItem> m_listDepartItem;
	private List<ImsDepartMember> m_listDepartMemberItem;
	
	public DepartMgrCImpl(MyApplication application){
		m_application = application;
	}
	
	/**
	 * Replaces both lists with empty ones, so calling it again drops everything collected so far.
	 */
	public void InitAppData(){
		m_listDepartItem = new ArrayList<ImsDepartItem>();
		m_listDepartMemberItem = new ArrayList<ImsDepartMember>();
	}
	
	/**
	 * Returns the field itself, so callers see items appended later by the packet handlers.
	 */
	public List<ImsDepartItem> GetImsDepartItem(){
		return m_listDepartItem;
	}
	
	public List<ImsDepartMember> GetImsDepartMemberItem(){
		return m_listDepartMemberItem;
	}
	
	/**
	 * Both sender and receiver are the local user ID and only the department ID is attached; the
	 * answer comes back later as a DEPART_ITEM packet.
	 */
	public void FetchDepartItem(long ulDepartID) {
		CmdPacket cmdSend = new CmdPacket("XNS_DEPART", "FETCH_DEPART_ITEM", m_application.m_IMCImpl.GetLocalUserID(),
				m_application.m_IMCImpl.GetLocalUserID());
		cmdSend.PutAttribUL("departid", ulDepartID);
		m_application.SendCmdPacket(cmdSend);
	}
	
	public void FetchDepartMemberItem(long ulDepartID) {
		CmdPacket cmdSend = new CmdPacket("XNS_DEPART", "FETCH_DEPART_MEMBER_ITEM", m_application.m_IMCImpl.GetLocalUserID(),
				m_application.m_IMCImpl.GetLocalUserID());
		cmdSend.PutAttribUL("departid", ulDepartID);
		m_application.SendCmdPacket(cmdSend);
	}
	
	/**
	 * Packets with any other namespace or command are ignored without effect.
	 */
	public void OnC2SReceivedPacket(CmdPacket cmd){
		String strXns = cmd.GetXns();
		String strCmd = cmd.GetCmd();
		if (strXns.equals("XNS_DEPART")) {
			if (strCmd.equals("DEPART_ITEM")) {
				OnDepartItem(cmd);
			}
			else if (strCmd.equals("DEPART_MEMBER_ITEM")) {
				OnDepartMemberItem(cmd);
			}
		}
	}
	
	/**
	 * Appends every reply flat at level 1 rather than nesting it under its parent, even though
	 * parentid is stored; a repeated reply for the same ID adds a second entry.
	 */
	private void OnDepartItem(CmdPacket cmd){
		ImsDepartItem item = new ImsDepartItem();
		PopCmdPakcetToImsDepartItem(cmd,item);
		item.m_ulLevel = 1;
		m_listDepartItem.add(item);
	}
	
	private void OnDepartMemberItem(CmdPacket cmd){
		ImsDepartMember item = new ImsDepartMember();
		PopCmdPakcetToImsDepartMember(cmd,item);
		item.m_ulLevel = 1;
		m_listDepartMemberItem.add(item);
	}
	
	/**
	 * Depth-first search that tests each item before descending into its m_listChildDepart, so the
	 * first pre-order match wins; for [A(id 1, children [B(id 5)]), C(id 5)], searching 5 returns
	 * B, and a missing ID returns null.
	 */
	private ImsDepartItem GetDepartItem(List<ImsDepartItem> listDepartItem, long ulDepartID) {
		ImsDepartItem item;
		for (Iterator<ImsDepartItem> it = listDepartItem.iterator(); it.hasNext();) {
			item = it.next();
			if (item.m_ulDepartID == ulDepartID)
				return item;
			
			if (item.m_listChildDepart.size() > 0) {
				ImsDepartItem itemSub = GetDepartItem(item.m_listChildDepart, ulDepartID);
				if (itemSub != null)
					return itemSub;
			}
		}
		return null;
	}
	
	/**
	 * Sets only the ID, name and parent ID; all other fields of the item keep their values.
	 */
	public void PopCmdPakcetToImsDepartItem(CmdPacket cmd,ImsDepartItem item){
		item.m_ulDepartID = cmd.GetAttribUL("departid");
		item.m_szDepartName = cmd.GetAttrib("departname");
		item.m_ulParentID = cmd.GetAttribUL("parentid");
	}
	
	public void PopCmdPakcetToImsDepartMember(CmdPacket cmd,ImsDepartMember item){
		item.m_ulDepartID = cmd.GetAttribUL("departid");
		// The member's user fields are built from the same packet by the ImsUserInfo constructor.
		item.m_ImsUserInfo = new ImsUserInfo(cmd);
	}
}
