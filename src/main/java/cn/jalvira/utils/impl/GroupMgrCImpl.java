/*
 * Caches the user's groups and group members and turns group actions into outgoing command packets
 * and HTTP calls. Each outgoing method builds a CmdPacket in the "XNS_GROUP" namespace and passes
 * it to the application's SendCmdPacket. Several of them also call the HTTP group resource through
 * UtilModel.FetchMap, or edit the shared system-notify list and the recent-message list held by
 * the application's m_IMCImpl. Incoming packets enter through OnC2SReceivedPacket, which
 * dispatches on the command name. The handlers update m_listGroupItems, m_listGroupMemberItems and
 * the recent list, write to DBMgr, refresh the RongIM group caches and post EventBus events. The
 * constructor leaves both collections null, so InitAppData must run before GetGroupItem or any
 * packet handler.
 */
package cn.jalvira.utils.impl;

import android.media.MediaPlayer;
import android.net.Uri;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.db.DBMgr;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.GroupItemComparator;
import cn.jalvira.model.GroupMemberItemComparator;
import cn.jalvira.model.ImRedMessage;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ImsGroupMemberItem;
import cn.jalvira.model.ImsGroupMessage;
import cn.jalvira.model.ImsMessageItem;
import cn.jalvira.model.ImsMessageItemComparator;
import cn.jalvira.model.ImsSysNotify;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.ToDoModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.viewModel.UtilModel;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Group;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Every method runs on the caller's thread, and no collection here is synchronized. Packet
 * handlers and UI calls therefore share these lists without locking.
 */
@SuppressWarnings("all")
public class GroupMgrCImpl {

    /**
     * 数据
     */
    private MyApplication m_application;		// 所属应用程序

    /**
     * Holds at most one entry per group ID for groups this class has received, because OnGroupItem
     * updates an existing entry instead of adding a duplicate. Entries are removed when the group
     * is dissolved, when the local user exits, or when the local user is deleted from the group.
     */
    private List<ImsGroupInfo> m_listGroupItems;	// 群列表

    /**
     * Maps a group ID, in decimal string form from String.valueOf, to that group's member list.
     * For example, group 1024 is stored under "1024". Every lookup must convert a long ID the same
     * way, or it finds nothing.
     */
    private Map<String, List<ImsGroupMemberItem>> m_listGroupMemberItems;


    /**
     * Once this is true, later leave-word packets are stored and listed but raise no chat
     * notification. Nothing in this class sets it back to false, so only the first leave word
     * after construction notifies.
     */
    private boolean m_bIsGroupLeaveWordNotified = false;// 群留言是不是已经通知过啦....


    /**
     * Only stores the application. Both collections stay null until InitAppData is called.
     */
    public GroupMgrCImpl(MyApplication application) {
        m_application = application;
    }

    /**
     * Replaces both caches with empty collections, so calling this again discards every cached
     * group and member.
     */
    public void InitAppData() {
        m_listGroupItems = new ArrayList<>();						// 群列表
        m_listGroupMemberItems = new HashMap<>();			// 群成员列表
    }

    /**
     * Forwards the packet unchanged to the application, which owns the connection.
     */
    public void SendCmdPacket(CmdPacket cp) {
        m_application.SendCmdPacket(cp);
    }

    public MyApplication GetApplication() {
        return m_application;
    }

    /**
     * 群信息
     * @param ulGroupID
     * @return
     */
    public ImsGroupInfo GetGroupInfo(long ulGroupID) {
        // Returns the first entry with a matching ID by linear scan. It returns null when no entry
        // matches or when InitAppData has not run yet.
        if (m_listGroupItems != null) {
            for (ImsGroupInfo gi : m_listGroupItems) {
                if (gi.m_ulGroupID == ulGroupID) {
                    return gi;
                }
            }
        }

        return null;
    }

    public List<ImsGroupInfo> GetGroupItem() {

        // Sorts the live cache in place and returns that same list, not a copy. Every holder of
        // the list sees the new order, and a caller that changes the returned list changes the
        // cache.
        GroupItemComparator comp = new GroupItemComparator();
        Collections.sort(m_listGroupItems, comp);

        return m_listGroupItems;
    }

    /**
     * 群成员信息
     * @param ulGroupID
     * @param ulUserID
     * @return
     */
    public ImsGroupMemberItem GetGroupMemberItem(long ulGroupID, long ulUserID) {
        if (m_listGroupMemberItems != null) {
            // The key must be the decimal string of the group ID, matching how OnGroupMemberItem
            // stores lists. Members are matched on the user ID inside m_imsUserInfo, not on any
            // member-level field.
            List<ImsGroupMemberItem> gmis = m_listGroupMemberItems.get(String.valueOf(ulGroupID));
            if (gmis != null) {
                for (ImsGroupMemberItem gmi : gmis) {
                    if (gmi.m_imsUserInfo.m_ulUserID == ulUserID) {
                        return gmi;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获得群成员lsit
     *
     * @param groupID
     */
    public List<ImsGroupMemberItem> GetGroupMemberList(String groupID) {
        // Takes the group ID already in string form, so it must be the decimal form used as the
        // map key. Returns the live list, or null when no member packet has arrived for that
        // group.
        if (m_listGroupMemberItems != null) {
            return m_listGroupMemberItems.get(groupID);
        }
        return null;
    }




    /**
     * 获得群聊天信息
     */
    public ImsMessageItem GetGroupMessage(long groupID) {
        // Searches the shared recent-conversation list, not this class's caches, and returns the
        // first "group" entry for the given group. Returns null when no entry matches.
        List<ImsMessageItem> listItem = m_application.m_IMCImpl.GetImsMessageItem();

        for (ImsMessageItem item : listItem) {
            if (item.m_szType.equals("group")) {
                if (item.m_imsGroupMessageItem.m_ulGroupID == groupID) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * 群未读消息总数
     *
     * @return
     */
    public int GetMessageCount() {
        // Adds up the unread counts of "group" entries only and skips other entry types. For
        // example, two groups with 3 and 2 unread, plus a system entry with 4, give 5.
        int totalCount = 0;
        List<ImsMessageItem> itemList = m_application.m_IMCImpl.GetImsMessageItem();

        if (itemList != null) {
            for (ImsMessageItem item : itemList) {
                if (item.m_szType.equals("group")) {
                    totalCount += item.m_nMessageCount;
                }
            }

        }

        return totalCount;
    }

    /**
     * 群发送消息
     *
     * @param gm
     */
    public void SendGroupMessage(ImsGroupMessage gm) {
        // Both IDs start as zero. PushImsGroupMessageToCmdPakcet then sets the sender from the
        // message and copies the content attributes.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "GROUP_MSG", 0, 0);
        PushImsGroupMessageToCmdPakcet(gm, cp);
        // Sends the local row ID as "ack". A later MESSAGE_ACK packet whose "ack" equals this row
        // ID is matched in OnC2SReceivedPacket, which then stores the returned msgid on this
        // message.
        cp.PutAttribUL("ack", gm.m_ulRowID);

        // Width and height are sent only when a width string exists. The height is assumed to be
        // filled alongside the width.
        if (!StringUtils.isEmpty(gm.m_szImageWidth)) {
            cp.PutAttrib("width", gm.m_szImageWidth);
            cp.PutAttrib("height", gm.m_szImageHeight);
        }

        m_application.SendCmdPacket(cp);

        // Puts the sent message at the head of its group's recent entry. The sender is the local
        // user, so the unread count is not raised.
        AddImsMessageItem(gm);
    }

    /**
     * 获得群的留言
     */
    public void FetchGroupLeaveWord() {
        // Each GET_LEAVE_WORD reply is handled by OnGroupLeaveWord, which calls this method again.
        // Leave words are therefore fetched one after another until the server stops answering.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "GET_LEAVE_WORD", m_application.GetLocalUserID(),  m_application.GetLocalUserID());
        m_application.SendCmdPacket(cp);
    }

    /**
     * 拉取历史消息
     *
     * @param ulGroupID
     * @param szKey
     * @param usStartRow
     * @param usRowCount
     */
    public void FetchHistoryWord(long ulGroupID, String szKey, int usStartRow, int usRowCount) {
        CmdPacket cp = new CmdPacket("XNS_GROUP", "FETCH_HISTORYWORD",  m_application.GetLocalUserID(), m_application.GetLocalUserID());
        cp.PutAttribUL("groupid", ulGroupID);
        // A null key becomes an empty string, so the "key" attribute is always present in the
        // packet.
        if (szKey == null) {
            szKey = "";
        }
        cp.PutAttrib("key", szKey);
        // The int row values are widened to long for PutAttribUL.
        cp.PutAttribUL("startrow", usStartRow);
        cp.PutAttribUL("rowcount", usRowCount);
        m_application.SendCmdPacket(cp);
    }

    /**
     * 拉取群排行
     */
    public void FetchGroupRank(long ulStartRow, long usRowCount) {
        CmdPacket cp = new CmdPacket("XNS_GROUP", "FETCH_GROUP_RANK",  m_application.GetLocalUserID(), m_application.GetLocalUserID());
        cp.PutAttribUL("startrow", ulStartRow);
        cp.PutAttribUL("rowcount", usRowCount);
        m_application.SendCmdPacket(cp);
    }

    /**
     * 同意申请
     */
    public void AcceptJoinGroup(ImsSysNotify ims) {
        // The target user is the applicant taken from the notification, and the group comes from
        // the same notification.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "ACCEPT_JOIN_GROUP", m_application.GetLocalUserID(), ims.m_ulFromUID);
        cp.PutAttribUL("groupid", ims.m_ulGroupID);
        m_application.SendCmdPacket(cp);

        // The notification leaves the shared list first. That way the recent entry that showed it
        // can be pointed at the newest remaining notification, or dropped when none remain.
        m_application.m_IMCImpl.GetSysNotifyList().remove(ims);

        List<ImsMessageItem> itemList = m_application.m_IMCImpl.GetImsMessageItem();

        // Compares by reference to find the one recent entry showing this notification. The loop
        // breaks right after it changes that entry, and removing an element in the middle of a
        // for-each is only workable because the loop stops there.
        for (ImsMessageItem item : itemList) {
            if (item.m_imsSysNotify == ims) {
                if (m_application.m_IMCImpl.GetSysNotifyList().size() > 0) {
                    item.m_imsSysNotify = m_application.m_IMCImpl.GetSysNotifyList().get(m_application.m_IMCImpl.GetSysNotifyList().size() - 1);
                } else {
                    m_application.m_IMCImpl.GetImsMessageItem().remove(item);
                }
                break;
            }
        }
    }

    /**
     * @param ulGroupID
     * @param ulFromUID
     */
    public void AcceptJoinGroup(long ulGroupID, long ulFromUID) {
        // Sends the acceptance only. No notification, recent entry or to-do record is touched
        // here.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "ACCEPT_JOIN_GROUP", m_application.GetLocalUserID(), ulFromUID);
        cp.PutAttribUL("groupid", ulGroupID);
        m_application.SendCmdPacket(cp);
    }

    /**
     * 接受加入群申请
     *
     * @param model
     */
    public void AcceptJoinGroup(ToDoModel model) {
        CmdPacket cp = new CmdPacket("XNS_GROUP", "ACCEPT_JOIN_GROUP", m_application.GetLocalUserID(), model.fromuid);
        cp.PutAttribUL("groupid", model.m_ulGroupId);
        m_application.SendCmdPacket(cp);

        // The to-do is given status 3 and saved before the HTTP call is made. The stored status
        // changes whatever the HTTP request returns.
        model.m_nStatus = 3;
        DBMgr.UpdateSysMsg(model);

        // Adds the applicant, model.fromuid, as a member over HTTP. The callback is null, so the
        // result is not reported to anyone.
        UtilModel.FetchMap(null, UtilHttpRequest.getIGroupResource().addGroupMember(model.m_ulGroupId, "", model.fromuid + ""), null);
    }

    public void RejectJoinGroup(long ulGroupID, long ulFromUID) {
        // Sends the rejection only, with no change to local lists.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "REJECT_JOIN_GROUP", m_application.GetLocalUserID(), ulFromUID);
        cp.PutAttribUL("groupid", ulGroupID);
        m_application.SendCmdPacket(cp);
    }

    /**
     * 拒绝加入 群申请
     */
    public void RejectJoinGroup(ImsSysNotify ims) {
        // Same cleanup as the notification form of AcceptJoinGroup. Only the command name differs.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "REJECT_JOIN_GROUP", m_application.GetLocalUserID(), ims.m_ulFromUID);
        cp.PutAttribUL("groupid", ims.m_ulGroupID);
        m_application.SendCmdPacket(cp);

        // Removes the notification and then repoints or drops the recent entry that referenced it,
        // in the same order as in AcceptJoinGroup.
        m_application.m_IMCImpl.GetSysNotifyList().remove(ims);

        List<ImsMessageItem> itemList = m_application.m_IMCImpl.GetImsMessageItem();

        for (ImsMessageItem item : itemList) {
            if (item.m_imsSysNotify == ims) {
                if (m_application.m_IMCImpl.GetSysNotifyList().size() > 0) {
                    item.m_imsSysNotify = m_application.m_IMCImpl.GetSysNotifyList().get(m_application.m_IMCImpl.GetSysNotifyList().size() - 1);
                } else {
                    m_application.m_IMCImpl.GetImsMessageItem().remove(item);
                }
                break;
            }
        }

    }

    /**
     * 加入群
     */
    public void JoinGroup(long ulGroupID, long ulFromUID) {
        // The request text is built from the local user's nickname and a fixed template, so the
        // applicant cannot write their own message here.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "APPLY_JOIN_GROUP",  m_application.GetLocalUserID(), ulFromUID);
        cp.PutAttribUL("groupid", ulGroupID);
        cp.PutAttrib("msg", String.format("我是%s，申请加入。", m_application.GetLocalUserInfo().m_szNickName));
        m_application.SendCmdPacket(cp);
    }

    /**
     * 加入群,可以带备注信息
     */
    public void JoinGroup(long ulGroupID, long ulFromUID, String szMsg) {
        // A null or empty note falls back to the overload that builds the default text from the
        // nickname.
        if (szMsg == null || szMsg.length() == 0) {
            JoinGroup(ulGroupID, ulFromUID);
            return;
        }
        CmdPacket cp = new CmdPacket("XNS_GROUP", "APPLY_JOIN_GROUP",  m_application.GetLocalUserID(), ulFromUID);
        cp.PutAttribUL("groupid", ulGroupID);
        cp.PutAttrib("msg", szMsg);
        m_application.SendCmdPacket(cp);
    }

    public void JoinGroup(long ulGroupID, String szGroupId, String szApplyMsg, ResultStringCallBack callback) {
        // Builds the same default text as the packet overload. A non-empty szApplyMsg then
        // replaces it.
        String szNickName = m_application.GetLocalUserInfo().m_szNickName;
        String szMsg = "我是" + szNickName + "，申请加入。";

        // 有备注时用备注作为申请信息
        if (szApplyMsg != null && szApplyMsg.length() != 0) {
            szMsg = szApplyMsg;
        }
        // Sends the application over HTTP rather than as a packet, with the static session ID. The
        // supplied callback receives the result.
        UtilModel.FetchMap(null, UtilHttpRequest.getIGroupResource().JoinGroup(ulGroupID, szGroupId, szNickName, MyApplication.m_szSessionId, szMsg), callback);
    }


    /**
     * 搜索群
     */
    public void SearchGroup(String szGroupName, int ulStartRow, int usRowCount) {
        // The name is sent as given, with startrow and rowcount for paging through the results.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "SEARCH_GROUP",  m_application.GetLocalUserID(), m_application.GetLocalUserID());
        cp.PutAttrib("groupname", szGroupName);
        cp.PutAttribUL("startrow", ulStartRow);
        cp.PutAttribUL("rowcount", usRowCount);
        m_application.SendCmdPacket(cp);
    }

    /**
     * 删除群
     */
    public void DeleteGroup(long ulGroupID) {
        // Dissolves the group on the server. The local caches change only when a DELETE_GROUP
        // packet later reaches OnDeleteGroup.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "DELETE_GROUP",  m_application.GetLocalUserID(), m_application.GetLocalUserID());
        cp.PutAttribUL("groupid", ulGroupID);
        m_application.SendCmdPacket(cp);

        // Passes type 1 to exitRYGroup, where ExitGroup passes 0. This matches the 1-dissolve /
        // 0-exit convention documented on DeleteExitGroup.
        UtilModel.FetchMap(null, UtilHttpRequest.getIGroupResource().exitRYGroup(m_application.GetLocalUserID(),ulGroupID,1), null);
    }

    public void DeleteRecentGroup(long ulGroupID) {
        // The local recent entry is removed only when a DELETE_RECENT_GROUP packet arrives in
        // OnDeleteRecentGroup.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "DELETE_RECENT_GROUP",  m_application.GetLocalUserID(), m_application.GetLocalUserID());
        cp.PutAttribUL("groupid", ulGroupID);
        m_application.SendCmdPacket(cp);
    }

    public void DeleteHistoryWord(String szUID) {
        CmdPacket cp = new CmdPacket("XNS_GROUP", "DELETE_HISTORYWORD",  m_application.GetLocalUserID(), m_application.GetLocalUserID());
        // Identifies one stored message by its uid string, the msgid the server assigned and that
        // m_szUID holds.
        cp.PutAttrib("uid", szUID);
        m_application.SendCmdPacket(cp);
    }

    public void DeleteAllHistoryWord(long ulGroupID) {
        CmdPacket cp = new CmdPacket("XNS_GROUP", "DELETE_ALL_HISTORYWORD",  m_application.GetLocalUserID(), m_application.GetLocalUserID());
        cp.PutAttribUL("groupid", ulGroupID);
        m_application.SendCmdPacket(cp);
    }

    /**
     * 获取群基本信息
     */
    public void FetchGroupInfo(long ulGroupID) {
        // Only sends the request and changes no local state.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "FETCH_GROUP_BASEINFO",  m_application.GetLocalUserID(), m_application.GetLocalUserID());
        cp.PutAttribUL("groupid", ulGroupID);
        m_application.SendCmdPacket(cp);

    }

    /**
     * 退出群
     */
    public void ExitGroup(long ulGroupID) {
        // Leaves the group on the server. Local cleanup happens in OnExitGroup when an EXIT_GROUP
        // packet comes back with the local user as sender.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "EXIT_GROUP",  m_application.GetLocalUserID(), m_application.GetLocalUserID());
        cp.PutAttribUL("groupid", ulGroupID);
        m_application.SendCmdPacket(cp);

        // Passes type 0, the leave case, for the local user.
        UtilModel.FetchMap(null, UtilHttpRequest.getIGroupResource().exitRYGroup(m_application.GetLocalUserID(),ulGroupID,0), null);
    }

    /**
     * 接受群邀请
     */
    public void AcceptInviteGroup(ToDoModel model) {
        // The invite is answered to the inviter, model.fromuid.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "ACCEPT_INVITE_GROUP",  m_application.GetLocalUserID(), model.fromuid);
        cp.PutAttribUL("groupid", model.m_ulGroupId);
        m_application.SendCmdPacket(cp);

        // Status 5 is stored here, where an accepted join request stores 3. It is saved before the
        // HTTP call.
        model.m_nStatus = 5;
        DBMgr.UpdateSysMsg(model);

        UtilModel.FetchMap(null, UtilHttpRequest.getIGroupResource().addGroupMember(model.m_ulGroupId, "", m_application.GetLocalUserID() + ""), null);
    }

    public void AcceptInviteGroup(long ulGroupID, long ulFromUID) {
        // Sends the acceptance only, with no local list changes.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "ACCEPT_INVITE_GROUP",  m_application.GetLocalUserID(), ulFromUID);
        cp.PutAttribUL("groupid", ulGroupID);
        m_application.SendCmdPacket(cp);
    }

    public void AcceptInviteGroup(ImsSysNotify ims) {

        // Follows the same pattern as the other notification-based accept and reject methods. Only
        // the command name differs.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "ACCEPT_INVITE_GROUP",  m_application.GetLocalUserID(), ims.m_ulFromUID);
        cp.PutAttribUL("groupid", ims.m_ulGroupID);
        m_application.SendCmdPacket(cp);

        // Removes the notification first, so the replacement picked below is never the
        // notification just handled.
        m_application.m_IMCImpl.GetSysNotifyList().remove(ims);

        List<ImsMessageItem> itemList = m_application.m_IMCImpl.GetImsMessageItem();

        for (ImsMessageItem item : itemList) {
            if (item.m_imsSysNotify == ims) {
                if (m_application.m_IMCImpl.GetSysNotifyList().size() > 0) {
                    item.m_imsSysNotify = m_application.m_IMCImpl.GetSysNotifyList().get(m_application.m_IMCImpl.GetSysNotifyList().size() - 1);
                } else {
                    m_application.m_IMCImpl.GetImsMessageItem().remove(item);
                }
                break;
            }
        }

    }

    public void RejectInviteGroup(long ulGroupID, long ulFromUID) {
        // Sends the refusal only, with no local list changes.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "REJECT_INVITE_GROUP",  m_application.GetLocalUserID(), ulFromUID);
        cp.PutAttribUL("groupid", ulGroupID);
        m_application.SendCmdPacket(cp);
    }

    public void RejectInviteGroup(ImsSysNotify ims) {
        // Uses the inviter and group from the notification, then runs the same notification
        // cleanup as the other notification-based replies.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "REJECT_INVITE_GROUP",  m_application.GetLocalUserID(), ims.m_ulFromUID);
        cp.PutAttribUL("groupid", ims.m_ulGroupID);
        m_application.SendCmdPacket(cp);

        // Removes the notification, then repoints or drops the recent entry that referenced it.
        m_application.m_IMCImpl.GetSysNotifyList().remove(ims);

        List<ImsMessageItem> itemList = m_application.m_IMCImpl.GetImsMessageItem();

        for (ImsMessageItem item : itemList) {
            if (item.m_imsSysNotify == ims) {
                if (m_application.m_IMCImpl.GetSysNotifyList().size() > 0) {
                    item.m_imsSysNotify = m_application.m_IMCImpl.GetSysNotifyList().get(m_application.m_IMCImpl.GetSysNotifyList().size() - 1);
                } else {
                    m_application.m_IMCImpl.GetImsMessageItem().remove(item);
                }
                break;
            }
        }
    }

    /**
     * 删除群成员
     */
    public void DeleteGroupMember(long groupId, long memberId) {
        // The acting user is the local user, and the removed member goes in "memberid". The local
        // member list is trimmed only when a DELETE_GROUP_MEMBER packet reaches
        // OnDeleteGroupMember.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "DELETE_GROUP_MEMBER",  m_application.GetLocalUserID(), m_application.GetLocalUserID());
        cp.PutAttribUL("groupid", groupId);
        cp.PutAttribUL("memberid", memberId);
        m_application.SendCmdPacket(cp);

        // Passes the removed member's ID, not the local user's, with type 0.
        UtilModel.FetchMap(null, UtilHttpRequest.getIGroupResource().exitRYGroup(memberId,groupId,0), null);
    }

    /**
     * 删除群成员
     */
    public void DeleteGroupMember(long groupId, long memberId,ResultStringCallBack callBack) {

        // An HTTP-only variant that sends no packet and calls exitGroup instead of exitRYGroup.
        // The outcome goes to callBack.
        UtilModel.FetchMap(null, UtilHttpRequest.getIGroupResource().exitGroup(memberId,groupId,0),callBack);
    }

    /**
     * 群成员类型设置
     */
    public void SetMemberType(long groupId, long memberId, String memberType) {
        // Sends the role as a string. The cached member's role is updated only when a
        // SET_MEMBER_TYPE packet reaches OnSetMemberType.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "SET_MEMBER_TYPE",  m_application.GetLocalUserID(), m_application.GetLocalUserID());
        cp.PutAttribUL("groupid", groupId);
        cp.PutAttribUL("memberid", memberId);
        cp.PutAttrib("membertype", memberType);
        m_application.SendCmdPacket(cp);
    }

    public void SetMemberType(long groupId, long memberId, int memberType, ResultStringCallBack callBack) {
        // An HTTP-only variant that passes an int role to SetManager. It sends no packet and does
        // not change the cache.
        UtilModel.FetchMap(null, UtilHttpRequest.getIGroupResource().SetManager (memberId,groupId,memberType),callBack);
    }

    public String GetMemberType(long ulGroupID, long ulUserID) {
        // Returns null both when the member is not cached and when the cached member has a null
        // role.
        ImsGroupMemberItem item = GetGroupMemberItem(ulGroupID, ulUserID);
        if (item != null) {
            return item.m_szMemberType;
        }
        return null;
    }

//     ************************************************************************************
//                                  群 消息 处理
//     ************************************************************************************

    public void OnC2SReceivedPacket(CmdPacket cp) {
        // Only "XNS_GROUP" packets are handled. Commands not listed below, such as MESSAGE_BMP,
        // fall through and change nothing.
        String szXns = cp.GetXns();
        String szCmd = cp.GetCmd();

        if (szXns.equals("XNS_GROUP")) {
            if (szCmd.equals("GROUP_ITEM")) {
                OnGroupItem(cp);
            } else if (szCmd.equals("GROUP_MEMBER_ITEM")) {
                OnGroupMemberItem(cp);
            } else if (szCmd.equals("GROUP_MSG")) {
                OnGroupMessage(cp);
            } else if (szCmd.equals("GET_LEAVE_WORD")) {
                OnGroupLeaveWord(cp);
            } else if (szCmd.equals("HAS_BULLETIN")) {
                OnHasBulletin(cp);
            } else if (szCmd.equals("BULLETIN_ITEM")) {
                OnFetchBulletin(cp);
            } else if (szCmd.equals("DELETE_GROUP_MEMBER")) {
                OnDeleteGroupMember(cp);
            } else if (szCmd.equals("MESSAGE_BMP")) {
                // 不处理
            } else if (szCmd.equals("UPDATE_MEMBER_STATUS")) {
                OnUpdateUserStatus(cp);
            } else if (szCmd.equals("EXIT_GROUP")) {
                // 群成员退出群
                OnExitGroup(cp);
            } else if (szCmd.equals("DELETE_GROUP")) {
                // 群被解散
                OnDeleteGroup(cp);
            } else if (szCmd.equals("DELETE_RECENT_GROUP")) {
                // 最近联系人群
                OnDeleteRecentGroup(cp);
            } else if (szCmd.equals("SET_MEMBER_TYPE")) {
                OnSetMemberType(cp);
            }else if (szCmd.equals("MESSAGE_ACK")) {

                // A positive "redenvelopeid" in an ack means the local user sent a red envelope. A
                // full message record is then built from the ack, because no local copy with those
                // fields exists yet.
                if (cp.GetAttribUL("redenvelopeid")>0) {
                    ImsGroupMessage m_imsGroupMessageItem=new ImsGroupMessage();
                    m_imsGroupMessageItem.m_ulGroupID = cp.GetAttribUL("groupid");
                    // The sender is the local user, so AddImsMessageItem below will not raise the
                    // unread count.
                    m_imsGroupMessageItem.m_ulFromUserID = m_application.GetLocalUserID();
                    m_imsGroupMessageItem.m_ulTime = CMTool.getUnixTime();
                    m_imsGroupMessageItem.m_szMessage = cp.GetAttrib("msg");
                    m_imsGroupMessageItem.m_ulRedenvelopeID = cp.GetAttribUL("redenvelopeid");   // 红包ID
                    m_imsGroupMessageItem.m_ulRedenvelopeMoney = cp.GetAttribUL("money");             //金额
                    m_imsGroupMessageItem.m_szRemark = cp.GetAttrib("remark");           //备注
                    // The font fields get fixed defaults because the ack packet carries no font
                    // attributes.
                    m_imsGroupMessageItem.m_ulFontSize = 9;
                    m_imsGroupMessageItem.m_ulFontColor = 0;
                    m_imsGroupMessageItem.m_ulMessageStatus = 0;
                    m_imsGroupMessageItem.m_ulFontFlag = 0;
                    m_imsGroupMessageItem.m_szFontFace = "宋体";
                    // The server's "msgid" becomes the message UID, so later deletes by uid can
                    // find it.
                    m_imsGroupMessageItem.m_szUID = cp.GetAttrib("msgid");

                    // The record is first inserted into the database, then placed in the recent
                    // list, then updated in the database with the same object.
                    DBMgr.InsertGroupMsg(m_application.GetLocalUserID(),m_imsGroupMessageItem);
                    AddImsMessageItem(m_imsGroupMessageItem);
                    DBMgr.UpdateGroupMsg(m_imsGroupMessageItem);
                    ImRedMessage imRedMessage=new ImRedMessage();
                    imRedMessage.setGroupMessage(m_imsGroupMessageItem);
                    // Posts an ImRedMessage wrapping the new record, so EventBus subscribers can
                    // show the red envelope without reading the database.
                    EventBus.getDefault().post(imRedMessage);
                }

                // Runs for every ack, whether or not it carried a red envelope.
                List<ImsMessageItem> listItem = m_application.m_IMCImpl.GetImsMessageItem();
                for (ImsMessageItem item : listItem) {
                    // Matches only messages sent by the local user whose local row ID equals the
                    // acked "ack" value. The loop does not break, so every matching entry gets the
                    // msgid.
                    if (item.m_imsGroupMessageItem != null && (item.m_imsGroupMessageItem.m_ulFromUserID == m_application.GetLocalUserID()) && item.m_imsGroupMessageItem.m_ulRowID == cp.GetAttribUL("ack")) {
                        item.m_imsGroupMessageItem.m_szUID = cp.GetAttrib("msgid");

                        DBMgr.UpdateGroupMsg(item.m_imsGroupMessageItem);
                        // Posts one "UpdateContact" event for each matching entry.
                        EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
                    }
                }

            }

        }
    }

    private void OnGroupItem(CmdPacket cp) {
        // 找到匹配的，如果没有，则创建一个
        long ulGroupID = cp.GetAttribUL("groupid");
        // Looks the group up by ID and creates it only when missing, so repeated GROUP_ITEM
        // packets update one entry instead of adding duplicates.
        ImsGroupInfo info = null;
        for (ImsGroupInfo gi : m_listGroupItems) {
            if (ulGroupID == gi.m_ulGroupID) {
                info = gi;
                break;
            }
        }
        if (info == null) {
            info = new ImsGroupInfo();
            m_listGroupItems.add(info);
        }
        // Every field is overwritten from the packet, including the group ID of a newly created
        // entry.
        PopCmdPacketToImsGroupInfo(cp, info);
        //判断是否自设群头像
        String imageUrl = "";
        // With no custom image, a built-in avatar name is used, zero-padded to two digits. For
        // example, header 7 gives "group07" and header 12 gives "group12".
        if (StringUtils.isEmpty(info.m_szGroupImage)) {
            if (info.m_ulGroupHeader > 9) {
                imageUrl = CMTool.getGroupHeaderUrl("group" + info.m_ulGroupHeader);
            } else {
                imageUrl = CMTool.getGroupHeaderUrl("group0" + info.m_ulGroupHeader);
            }
        } else {
            // With a custom image, the URL uses m_szGroupImage as the "time" query value. A new
            // image value therefore gives a new URL.
            imageUrl = Cmd.HttpUrl + "v1/image/groupheadericon/" + info.m_ulGroupID + "?time=" + info.m_szGroupImage + "&header=" + info.m_ulGroupHeader;
        }
        Group group = new Group(ulGroupID + "", info.m_szGroupName, Uri.parse(imageUrl));
        // Pushes the name and avatar into RongIM's group cache so its chat screens show the
        // current data.
        RongIM.getInstance().refreshGroupInfoCache(group);
    }

    private void OnGroupMemberItem(CmdPacket cp) {
        // 找到匹配的，如果没有，则创建一个

        long ulGroupID = cp.GetAttribUL("groupid");
        long ulUserID = cp.GetAttribUL("userid");
        // A packet with user ID 0 is dropped before any list is created or changed.
        if (ulUserID == 0) {
            return;
        }

        String groupID = String.valueOf(ulGroupID);
        List<ImsGroupMemberItem> gmis = m_listGroupMemberItems.get(groupID);
        // The member list for a group is created the first time one of its members arrives.
        if (gmis == null) {
            gmis = new ArrayList<ImsGroupMemberItem>();
            m_listGroupMemberItems.put(groupID, gmis);
        }

        ImsGroupMemberItem ugmi = null;
        for (ImsGroupMemberItem gmi : gmis) {
            if (ulUserID == gmi.m_imsUserInfo.m_ulUserID) {
                ugmi = gmi;
                break;
            }
        }

        // An unknown user is appended. A known user keeps their position and has their fields
        // refreshed below.
        if (ugmi == null) {
            ugmi = new ImsGroupMemberItem();
            gmis.add(ugmi);
        }

        // Fills the member fields and replaces m_imsUserInfo with a new object built from the same
        // packet.
        PopCmdPacketToImsGroupMemberItem(cp, ugmi);

        // RongIM shows the group card name when it is non-empty, and the nickname otherwise. For
        // example, member name "" and nickname "Li" displays "Li".
        GroupUserInfo groupUserInfo = new GroupUserInfo(ulGroupID + "", ulUserID + "", ugmi.m_szMemberName.length() > 0 ? ugmi.m_szMemberName : ugmi.m_imsUserInfo.m_szNickName);
        RongIM.getInstance().refreshGroupUserInfoCache(groupUserInfo);
        //头像
        if (ugmi.m_imsUserInfo.m_ulHeaderPhoto > 0) {
            String headPhotoPath = CMTool.getHeadPhotoPath(m_application, ugmi.m_imsUserInfo);
            File fileHPhoto = new File(headPhotoPath);
            fileHPhoto.exists();
        }
    }

    /**
     * Sets the unread count to messageCount instead of adding to it. It returns without changes
     * when the group is not in the cache looked up through the application's m_GroupMgrImpl.
     */
    public void AddImsMessageItem(ImsGroupMessage item, int messageCount) {
        ImsGroupInfo groupInfo = m_application.m_GroupMgrImpl.GetGroupInfo(item.m_ulGroupID);
        if (groupInfo == null) {
            return;
        }
        List<ImsMessageItem> listItem = m_application.m_IMCImpl.GetImsMessageItem();
        if ((listItem != null) && (item != null)) {
            ImsMessageItem saveItem = null;
            // i tracks the position of the current entry. The matching entry is swapped to index
            // 0, and the final sort below still decides the order.
            int i = 0;
            for (ImsMessageItem item2 : listItem) {
                if (item2.m_szType.equals("group")) {

                    if (item2.m_imsGroupMessageItem.m_ulGroupID == item.m_ulGroupID) {
                        if (i != 0)
                            Collections.swap(listItem, i, 0);
                        saveItem = item2;
                        break;
                    }
                }
                i++;
            }
            // A group with no entry yet gets a new one at the head of the list.
            if (saveItem == null) {
                saveItem = new ImsMessageItem();
                listItem.add(0, saveItem);
            }

            // The local user's own messages leave the existing unread count unchanged.
            if (item.m_ulFromUserID != m_application.GetLocalUserID())
                saveItem.m_nMessageCount = messageCount;

            saveItem.m_imsGroupMessageItem = item;
            saveItem.m_szType = "group";

            // 排序！
            Collections.sort(listItem, new ImsMessageItemComparator());
        }
    }

    public void AddImsMessageItem(ImsGroupMessage item) {
        // Unlike the counted overload, this one does not check that the group is cached, so it can
        // add entries for groups that are not in m_listGroupItems.
        List<ImsMessageItem> listItem = m_application.m_IMCImpl.GetImsMessageItem();
        if ((listItem != null) && (item != null)) {
            // 找找看有没有
            ImsMessageItem saveItem = null;
            int i = 0;
            // The matching entry is swapped to index 0 before the sort runs. A new one is inserted
            // at index 0, as in the other overload.
            for (ImsMessageItem item2 : listItem) {
                if (item2.m_szType.equals("group")) {
                    if (item2.m_imsGroupMessageItem.m_ulGroupID == item.m_ulGroupID) {
                        if (i != 0) {
                            Collections.swap(listItem, i, 0);
                        }
                        saveItem = item2;
                        break;
                    }
                }
                i++;
            }
            if (saveItem == null) {
                saveItem = new ImsMessageItem();
                listItem.add(0, saveItem);
            }
            // Each message from another user adds one. For example, three incoming messages on a
            // fresh entry leave a count of 3.
            if (item.m_ulFromUserID != m_application.GetLocalUserID()) {
                saveItem.m_nMessageCount += 1;
            }
            // The entry always shows the latest message and is marked "group", including when it
            // was just created.
            saveItem.m_imsGroupMessageItem = item;
            saveItem.m_szType = "group";

            // 排序！
            Collections.sort(listItem, new ImsMessageItemComparator());
        }
    }

    private void OnGroupMessage(CmdPacket cp) {
        // An incoming message is parsed, added to the recent list, stored, optionally signalled
        // with a sound, and raised as a chat notification.
        ImsGroupMessage item = new ImsGroupMessage();
        PopCmdPakcetToImsGroupMessage(cp, item);

        AddImsMessageItem(item);

        DBMgr.InsertGroupMsg(m_application.GetLocalUserID(), item);
        // The sound plays unless the "msg_sound" setting is off. It defaults to on.
        if (SetMgr.GetBoolean("msg_sound", true)) {
            MediaPlayer mMediaPlayer = MediaPlayer.create(GetApplication(), R.raw.prompt);
            // Each message creates its own player, and this listener releases that player once
            // playback finishes.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mMediaPlayer.start();
        }


        // A notification is raised only for groups in the cache, using the group name as its
        // title.
        ImsGroupInfo gi = GetGroupInfo(item.m_ulGroupID);
        if (gi != null) {
            // The message text is passed through CMTool.EmotionToChianReplace before it is shown
            // in the notification.
            m_application.NotifyChat(gi.m_szGroupName, CMTool.EmotionToChianReplace(item.m_szMessage), "group", item.m_ulGroupID);
        }
    }
    private void OnGroupLeaveWord(CmdPacket cp) {
        // Leave words are parsed, listed and stored exactly like live messages. Only the
        // notification and the follow-up request differ.
        ImsGroupMessage item = new ImsGroupMessage();
        PopCmdPakcetToImsGroupMessage(cp, item);

        AddImsMessageItem(item);

        DBMgr.InsertGroupMsg(m_application.GetLocalUserID(), item);

        // Only the first leave word after construction raises a notification, which avoids one
        // notification per stored message.
        if (!m_bIsGroupLeaveWordNotified) {
            ImsGroupInfo info = GetGroupInfo(item.m_ulGroupID);
            if (info != null) {
                m_application.NotifyChat(info.m_szGroupName, CMTool.EmotionToChianReplace(item.m_szMessage), "group", item.m_ulGroupID);
            }
            m_bIsGroupLeaveWordNotified = true;
        }
        // 往前多拉一页
        FetchGroupLeaveWord();
    }

    private void OnHasBulletin(CmdPacket cp) {
        // Answers HAS_BULLETIN by requesting all bulletins, the same packet FetchBulletin sends.
        CmdPacket cp2 = new CmdPacket("XNS_GROUP", "FETCH_BULLETIN", m_application.GetLocalUserID(), m_application.GetLocalUserID());
        cp2.PutAttribUL("all", 1);
        m_application.SendCmdPacket(cp2);
    }

    private void OnFetchBulletin(CmdPacket cp) {
        // The new notification goes to the front of the shared system-notify list.
        ImsSysNotify notify = new ImsSysNotify();
        PopCmdPacketToImsSysNotify(notify, cp);

        m_application.m_IMCImpl.GetSysNotifyList().add(0, notify);

        List<ImsMessageItem> listItem = m_application.m_IMCImpl.GetImsMessageItem();
        ImsMessageItem saveItem = null;
        // A single "sys" entry is kept. The existing one is taken out so it can be re-inserted at
        // the front below.
        for (ImsMessageItem item2 : listItem) {
            if (item2.m_szType.equals("sys")) {
                // Removing inside the for-each is followed at once by break, so the iterator is
                // never advanced after the change.
                listItem.remove(item2);
                saveItem = item2;
                break;
            }
        }
        if (saveItem == null) {
            saveItem = new ImsMessageItem();
        }
        saveItem.m_imsSysNotify = notify;
        // A reused entry keeps its count and gains one. A new entry starts from its default count.
        saveItem.m_nMessageCount++;
        saveItem.m_szType = "sys";
        // After re-inserting, bulletins are requested again, so each BULLETIN_ITEM packet triggers
        // another FETCH_BULLETIN.
        listItem.add(0, saveItem);

        //拉取
        FetchBulletin();
    }

    /**
     * 拉取系统通知
     */
    public void FetchBulletin() {
        // Sends "all" set to 1, the same request OnHasBulletin sends.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "FETCH_BULLETIN",  m_application.GetLocalUserID(), m_application.GetLocalUserID());
        cp.PutAttribUL("all", 1);
        m_application.SendCmdPacket(cp);
    }

    /**
     * Public, unlike the other handlers. Removal of the local user drops all group state, while
     * removal of someone else only trims one member list.
     */
    public void OnDeleteGroupMember(CmdPacket cp) {
        long ulGroupID = cp.GetAttribUL("groupid");
        long ulMemberID = cp.GetAttribUL("memberid");

        // When the local user is removed, the group, its member list and its recent entry are all
        // dropped.
        if (m_application.GetLocalUserID() == ulMemberID) { // 把自己删除了
            // 群信息删除
            ImsGroupInfo info = null;
            for (ImsGroupInfo gi : m_listGroupItems) {
                if (ulGroupID == gi.m_ulGroupID) {
                    info = gi;
                    break;
                }
            }
            if (info != null) {
                m_listGroupItems.remove(info);
            }

            // 群成员删除
            m_listGroupMemberItems.remove(String.valueOf(ulGroupID));

            // 消息处理
            List<ImsMessageItem> listItem = m_application.m_IMCImpl.GetImsMessageItem();
            // Removes only the first recent entry for the group, then breaks out of the loop
            // before the iterator is used again.
            for (ImsMessageItem item : listItem) {
                if (item.m_szType.equals("group")) {
                    if (item.m_imsGroupMessageItem.m_ulGroupID == ulGroupID) {
                        listItem.remove(item);
                        break;
                    }
                }
            }

        } else { // 把别人删除了
            // For another member, only that user's entry is removed. Nothing happens when the
            // group's member list is not cached.
            List<ImsGroupMemberItem> gmis = m_listGroupMemberItems.get(String.valueOf(ulGroupID));
            if (gmis != null) {
                ImsGroupMemberItem memberInfo = null;
                for (ImsGroupMemberItem gmi : gmis) {
                    if (ulMemberID == gmi.m_imsUserInfo.m_ulUserID) {
                        memberInfo = gmi;
                        break;
                    }
                }
                if (memberInfo != null) {
                    gmis.remove(memberInfo);
                }
            }
            return;
        }
    }

    private void OnDeleteGroup(CmdPacket cp) {
        // A dissolved group is cleared the same way as being removed from it: group info, member
        // list and recent entry.
        long ulGroupID = cp.GetAttribUL("groupid");
        // 群信息删除
        ImsGroupInfo info = null;
        for (ImsGroupInfo gi : m_listGroupItems) {
            if (ulGroupID == gi.m_ulGroupID) {
                info = gi;
                break;
            }
        }
        if (info != null) {
            m_listGroupItems.remove(info);
        }

        // 群成员删除
        m_listGroupMemberItems.remove(String.valueOf(ulGroupID));

        // 消息处理
        List<ImsMessageItem> listItem = m_application.m_IMCImpl.GetImsMessageItem();
        for (ImsMessageItem item : listItem) {
            if (item.m_szType.equals("group")) {
                if (item.m_imsGroupMessageItem.m_ulGroupID == ulGroupID) {
                    listItem.remove(item);
                    break;
                }
            }
        }
    }

    private void OnDeleteRecentGroup(CmdPacket cp) {
        // Only the recent-list entry is removed. The group and its members stay cached.
        long ulGroupID = cp.GetAttribUL("groupid");

        // 消息处理
        List<ImsMessageItem> listItem = m_application.m_IMCImpl.GetImsMessageItem();
        for (ImsMessageItem item : listItem) {
            if (item.m_szType.equals("group")) {
                if (item.m_imsGroupMessageItem.m_ulGroupID == ulGroupID) {
                    listItem.remove(item);
                    break;
                }
            }
        }
    }

    private void OnExitGroup(CmdPacket cp) {
        long ulGroupID = cp.GetAttribUL("groupid");
        // The member who left is the packet's sender, not a "memberid" attribute as in
        // DELETE_GROUP_MEMBER.
        long ulMemberID = cp.GetFromUID();
        // The local user leaving clears all group state. Another member leaving only removes that
        // member.
        if (m_application.GetLocalUserID() == ulMemberID) { // 自己退出了
            // 群信息删除
            ImsGroupInfo info = null;
            for (ImsGroupInfo gi : m_listGroupItems) {
                if (ulGroupID == gi.m_ulGroupID) {
                    info = gi;
                    break;
                }
            }
            if (info != null) {
                m_listGroupItems.remove(info);
            }

            // 群成员删除
            m_listGroupMemberItems.remove(String.valueOf(ulGroupID));

            // 消息处理
            List<ImsMessageItem> listItem = m_application.m_IMCImpl.GetImsMessageItem();
            for (ImsMessageItem item : listItem) {
                if (item.m_szType.equals("group")) {
                    if (item.m_imsGroupMessageItem.m_ulGroupID == ulGroupID) {
                        listItem.remove(item);
                        break;
                    }
                }
            }
        } else { // 别人退出了
            List<ImsGroupMemberItem> gmis = m_listGroupMemberItems.get(String.valueOf(ulGroupID));
            if (gmis != null) {
                ImsGroupMemberItem memberInfo = null;
                for (ImsGroupMemberItem gmi : gmis) {
                    if (ulMemberID == gmi.m_imsUserInfo.m_ulUserID) {
                        memberInfo = gmi;
                        break;
                    }
                }
                if (memberInfo != null) {
                    gmis.remove(memberInfo);
                }
            }
            return;
        }
    }

    private void OnUpdateUserStatus(CmdPacket cp) {
        // The user whose status changed is the packet's sender, and the new status is written in
        // every cached group that contains them.
        long ulUserID = cp.GetFromUID();

        for (Map.Entry<String, List<ImsGroupMemberItem>> e : m_listGroupMemberItems.entrySet()) {
            for (ImsGroupMemberItem item : e.getValue()) {
                if (item.m_imsUserInfo.m_ulUserID == ulUserID) {
                    item.m_imsUserInfo.m_usStatus = cp.GetAttribUS("status");

                    // 群成员排序
                    GroupMemberItemComparator comp = new GroupMemberItemComparator();
                    // Re-sorts that group's members right after the change. The break stops the
                    // inner loop, so the sorted list's iterator is not advanced again.
                    Collections.sort(e.getValue(), comp);
                    break;
                }
            }
        }
    }

    /**
     * 成员设置处理
     */
    private void OnSetMemberType(CmdPacket cp) {
        // Updates only a member that is already cached. An unknown member or group is ignored.
        long ulGroupID = cp.GetAttribUL("groupid");
        long ulMemberID = cp.GetAttribUL("memberid");
        String szMemberType = cp.GetAttrib("membertype");

        ImsGroupMemberItem item = GetGroupMemberItem(ulGroupID, ulMemberID);
        if (item != null) {
            item.m_szMemberType = szMemberType;
        }
    }

    public void PopCmdPacketToImsGroupInfo(CmdPacket cp, ImsGroupInfo info) {
        // Copies every group attribute from the packet onto the object. Attributes missing from
        // the packet overwrite the fields with whatever GetAttrib returns for them.
        info.m_ulGroupID = cp.GetAttribUL("groupid");
        info.m_szGroupName = cp.GetAttrib("groupname");
        info.m_ulCreatorID = cp.GetAttribUL("groupcreator");
        info.m_szUserName = cp.GetAttrib("groupusername");
        info.m_ulCreateTime = cp.GetAttribUL("grouptime");
        info.m_ulGroupType = cp.GetAttribUL("grouptype");
        info.m_szBulletin = cp.GetAttrib("groupbulletin");
        info.m_szTheme = cp.GetAttrib("grouptheme");
        info.m_ucGroupMode = cp.GetAttribUC("groupmode");
        info.m_ulGroupFileSpace = cp.GetAttribUL("groupfilespace");
        info.m_ulGroupFileUsed = cp.GetAttribUL("groupfileused");
        info.m_ulGroupHeader = cp.GetAttribUL("groupheader");
        info.m_szGroupProvince = cp.GetAttrib("groupprovince");
        info.m_szGroupCity = cp.GetAttrib("groupcity");
        info.m_szGroupImage = cp.GetAttrib("groupimage");
        info.m_szIsShow = cp.GetAttrib("isShow");
    }

    public void PopCmdPacketToImsGroupMemberItem(CmdPacket cp, ImsGroupMemberItem item) {
        item.m_ulGroupID = cp.GetAttribUL("groupid");
        item.m_szMemberType = cp.GetAttrib("membertype");
        item.m_szMemberName = cp.GetAttrib("membername");
        item.m_szMemberEmail = cp.GetAttrib("memberemail");
        item.m_szMemberMobile = cp.GetAttrib("membermobile");
        item.m_szMemberRemark = cp.GetAttrib("memberremark");
        item.m_ulMemberChatTime = cp.GetAttribUL("memberchattime");

        // Builds a new ImsUserInfo from the same packet, so user fields such as the ID come from
        // it and not from the member attributes.
        item.m_imsUserInfo = new ImsUserInfo(cp);
    }

    public void PopCmdPakcetToImsGroupMessage(CmdPacket cp, ImsGroupMessage item) {
        item.m_ulGroupID = cp.GetAttribUL("groupid");
        item.m_szFromUserName = cp.GetAttrib("username");
        item.m_szLinkName = cp.GetAttrib("linkname");
        item.m_ulFromUserID = cp.GetFromUID();
        item.m_ulTime = cp.GetAttribUL("time");
        // A missing or zero time falls back to the current time in milliseconds from Calendar.
        if (item.m_ulTime == 0)
           item.m_ulTime = Calendar.getInstance().getTimeInMillis();

        item.m_szMessage = cp.GetAttrib("msg");
        item.m_ulFontSize = cp.GetAttribUL("fontsize");
        item.m_ulFontColor = cp.GetAttribUL("fontcolor");
        item.m_ulFontFlag = cp.GetAttribUL("fontflag");
        item.m_szFontFace = cp.GetAttrib("fontface");
        item.m_ulAudioCount = cp.GetAttribUL("audiocount");
        item.m_ulBmpCount = cp.GetAttribUL("bmpcount");
        item.m_ulRedenvelopeID = cp.GetAttribUL("redenvelopeid");   // 红包ID
        item.m_ulRedenvelopeMoney = cp.GetAttribUL("money");             //金额
        item.m_szRemark = cp.GetAttrib("remark");           //备注

        // Width and height are kept as comma-terminated lists with one value per image. For
        // example, a single image 320 wide is stored as "320,".
        item.m_szImageWidth = cp.GetAttrib("width")+",";
        item.m_szImageHeight = cp.GetAttrib("height")+",";
        //兼容图片
        if (item.m_szMessage != null && item.m_ulBmpCount == 0) {
            // When bmpcount is 0, images are counted by splitting the text on the "/:<bo" marker.
            // Limit -1 keeps trailing empty pieces, so two markers give 3 pieces and a count of 2.
            String[] bmpArray = item.m_szMessage.split("/:<bo", -1);
            item.m_ulBmpCount = bmpArray.length - 1;
            // For one image, the size falls back to the bmpdata0 attributes only when the plain
            // width list is just ",".
            if (item.m_ulBmpCount == 1) {
                if (item.m_szImageWidth.equals(",")) {
                    item.m_szImageWidth = cp.GetAttrib("bmpdata" + 0 + ".width")+",";
                    item.m_szImageHeight = cp.GetAttrib("bmpdata" + 0 + ".height")+",";
                }
            } else if (item.m_ulBmpCount > 1) {
                // For several images, both lists are rebuilt from bmpdata0 to bmpdata(n-1). For
                // example, widths 100 and 200 give "100,200,".
                item.m_szImageWidth = "";
                item.m_szImageHeight = "";
                for (int i = 0; i < item.m_ulBmpCount; i++) {
                    item.m_szImageWidth += cp.GetAttrib("bmpdata" + i + ".width")+",";
                    item.m_szImageHeight += cp.GetAttrib("bmpdata" + i + ".height")+",";
                }
            }
        } else if (item.m_ulBmpCount > 0) {
            // Same size handling as above, used when the packet's own bmpcount is already
            // positive.
            if (item.m_ulBmpCount == 1) {
                if (item.m_szImageWidth.equals(",")) {
                    item.m_szImageWidth = cp.GetAttrib("bmpdata" + 0 + ".width")+",";
                    item.m_szImageHeight = cp.GetAttrib("bmpdata" + 0 + ".height")+",";
                }
            } else if (item.m_ulBmpCount > 1) {
                item.m_szImageWidth = "";
                item.m_szImageHeight = "";
                for (int i = 0; i < item.m_ulBmpCount; i++) {
                    item.m_szImageWidth += cp.GetAttrib("bmpdata" + i + ".width")+",";
                    item.m_szImageHeight += cp.GetAttrib("bmpdata" + i + ".height")+",";
                }
            }
        }
        // Lists that hold only commas, such as ",,", are cleared to empty, so consumers can test
        // them with StringUtils.isEmpty.
        if (StringUtils.isEmpty(item.m_szImageWidth.replaceAll(",",""))) {
            item.m_szImageWidth="";
            item.m_szImageHeight="";
        }
        // The raw binary payload is kept on the message. It is only written to disk below when the
        // message carries audio.
        item.m_data = cp.GetAttribDT();
        item.m_szUID = cp.GetAttrib("msgid");
        item.m_szResources = cp.GetAttrib("resources");
        // 有声音？
        if (item.m_ulAudioCount > 0 && item.m_data != null) {
            // The audio goes to RECORD_DIR under a name built from group, sender and time. For
            // example, group 5, user 9 and time 100 give "g5-9-100.amr".
            BufferedOutputStream out = null;
            try {
                // 先写到本地
                item.m_data.position(0);
                // Together with the position reset just above, this makes the read cover the whole
                // buffer from index 0 to capacity, whatever state earlier reads left.
                item.m_data.limit(item.m_data.capacity());
                out = new BufferedOutputStream(new FileOutputStream(String.format("%s/g%d-%d-%d.amr", CMTool.RECORD_DIR, item.m_ulGroupID, item.m_ulFromUserID, item.m_ulTime)));
                // The array is sized to the buffer's capacity, so the entire payload is copied in
                // one get.
                byte[] data = new byte[item.m_data.capacity()];
                item.m_data.get(data);
                out.write(data, 0, data.length);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The inverse of PopCmdPakcetToImsGroupMessage for sending. It writes no width, height or
     * red-envelope attributes, and SendGroupMessage adds width and height itself.
     */
    public void PushImsGroupMessageToCmdPakcet(ImsGroupMessage item, CmdPacket cp) {
        cp.SetFromUID(item.m_ulFromUserID);
        cp.PutAttribUL("groupid", item.m_ulGroupID);
        cp.PutAttrib("username", item.m_szFromUserName);
        cp.PutAttrib("linkname", item.m_szLinkName);
        cp.PutAttribUL("time", item.m_ulTime);
        cp.PutAttrib("msg", item.m_szMessage);
        cp.PutAttribUL("fontsize", item.m_ulFontSize);
        cp.PutAttribUL("fontcolor", item.m_ulFontColor);
        cp.PutAttribUL("fontflag", item.m_ulFontFlag);
        cp.PutAttrib("fontface", item.m_szFontFace);
        cp.PutAttribUL("audiocount", item.m_ulAudioCount);
        cp.PutAttribUL("bmpcount", item.m_ulBmpCount);
        cp.PutAttribDT(item.m_data);
        // httpdata and resources are sent only as a pair, when both are non-null.
        if (item.m_szHttpData != null && item.m_szResources != null) {
            cp.PutAttrib("httpdata", item.m_szHttpData);
            cp.PutAttrib("resources", item.m_szResources);
        }
    }

    public void PopCmdPacketToImsSysNotify(ImsSysNotify notify, CmdPacket cp) {
        // Copies every notification attribute first. The type is then remapped and the display
        // text built from those fields.
        notify.m_usType = cp.GetAttribUS("type");
        notify.m_ulUID = cp.GetAttribUL("uid");
        notify.m_ulFromUID = cp.GetAttribUL("fromuid");
        notify.m_szFromNickName = cp.GetAttrib("fromusername");
        notify.m_ulToUID = cp.GetAttribUL("touid");
        notify.m_ulTime = cp.GetAttribUL("time");
        notify.m_szMsg = cp.GetAttrib("msg");
        notify.m_ulGroupID = cp.GetAttribUL("groupid");
        notify.m_ulStatus = cp.GetAttribUL("result");
        notify.m_ulUserHeader = cp.GetAttribUL("userheader");
        notify.m_ulHeaderPhoto = cp.GetAttribUL("headerphoto");
        notify.m_szRemark = cp.GetAttrib("remark");

        // Type 2 becomes 66 and type 3 becomes 77, each with a fixed accepted or rejected text
        // naming the sender.
        if (notify.m_usType == 2) {
            notify.m_usType = 66;
            notify.m_szNotifyText = notify.m_szFromNickName + "接受了您的入群请求";
        } else if (notify.m_usType == 3) {
            notify.m_usType = 77;
            notify.m_szNotifyText = notify.m_szFromNickName + "拒绝了您的入群请求";
        } else if (notify.m_usType == 4) { // 有人申请加入
            // For a join request, a non-empty remark is shown as is. Otherwise the text is
            // generated and includes the group name when the group is cached.
            if (StringUtils.isEmpty(notify.m_szRemark)) {
                ImsGroupInfo ig = GetGroupInfo(notify.m_ulGroupID);
                if (ig != null) {
                    notify.m_szNotifyText = String.format("%s 申请加入%s群", notify.m_szFromNickName, ig.m_szGroupName);
                } else {
                    notify.m_szNotifyText = String.format("%s 申请加入群", notify.m_szFromNickName);
                }
            } else {
                notify.m_szNotifyText = notify.m_szRemark;
            }
        } else if (notify.m_usType == 5) {
            // For an invitation, m_szMsg is placed where the group name goes in the text.
            notify.m_szNotifyText = String.format("%s 邀请您加入%s群", notify.m_szFromNickName, notify.m_szMsg);
        } else {
            // Every other type gets generic group-notice text and keeps its original type code.
            notify.m_szNotifyText = "群通知";
        }
    }

    /**
     * 修改群个人信息
     *
     * @param imsGroupMemberItem
     */
    public void setGroupPersonalInfo(ImsGroupMemberItem imsGroupMemberItem) {
        // Updates the local user's own card. memberid is always the local user's ID, whatever user
        // the item describes.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "SET_MEMBER_INFO", m_application.GetLocalUserID() , m_application.GetLocalUserID());

        cp.PutAttribUL("groupid", imsGroupMemberItem.m_ulGroupID);
        cp.PutAttribUL("memberid", m_application.GetLocalUserID());
        cp.PutAttrib("membername", imsGroupMemberItem.m_szMemberName);
        cp.PutAttrib("memberemail", imsGroupMemberItem.m_szMemberEmail);
        cp.PutAttrib("membermobile", imsGroupMemberItem.m_szMemberMobile);
        cp.PutAttrib("memberremark", imsGroupMemberItem.m_szMemberRemark);
        // Only sends the change. The cached member entry is not updated here.
        m_application.SendCmdPacket(cp);
    }


    /***
     * 删除退出群 type 1解散群 0退出群
     * **/


    public void DeleteExitGroup(long groupId,int type,ResultStringCallBack callBack) {
        // HTTP only, with no packet and no local cache change. Type 1 dissolves and 0 exits, as
        // documented above, and callBack receives the result.
        UtilModel.FetchMap(null, UtilHttpRequest.getIGroupResource().exitGroup(m_application.GetLocalUserInfo().m_ulUserID,groupId,type),callBack);
    }
}
