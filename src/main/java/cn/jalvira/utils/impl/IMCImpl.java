package cn.jalvira.utils.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.db.DBMgr;
import cn.jalvira.interfaces.IContactsResource;
import cn.jalvira.interfaces.IMeetingResource;
import cn.jalvira.interfaces.IOrgResource;
import cn.jalvira.interfaces.IRedbagResource;
import cn.jalvira.interfaces.IUserResource;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImRedMessage;
import cn.jalvira.model.ImsCorpInfo;
import cn.jalvira.model.ImsEverydayListen;
import cn.jalvira.model.ImsExpertInfo;
import cn.jalvira.model.ImsGroupItem;
import cn.jalvira.model.ImsGroupMemberItem;
import cn.jalvira.model.ImsGroupMessage;
import cn.jalvira.model.ImsMeeting;
import cn.jalvira.model.ImsMeetingPlace;
import cn.jalvira.model.ImsMeetingSignIn;
import cn.jalvira.model.ImsMeetingTicket;
import cn.jalvira.model.ImsMeetingTicketComparator;
import cn.jalvira.model.ImsMessage;
import cn.jalvira.model.ImsMessageItem;
import cn.jalvira.model.ImsMessageItemComparator;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.ImsNewsAlert;
import cn.jalvira.model.ImsNewsAlertMark;
import cn.jalvira.model.ImsNewsSubscribeComparator;
import cn.jalvira.model.ImsPolicy;
import cn.jalvira.model.ImsPolicyAlert;
import cn.jalvira.model.ImsPolicyAlertComparator;
import cn.jalvira.model.ImsPolicyAlertMark;
import cn.jalvira.model.ImsPolicyNotify;
import cn.jalvira.model.ImsPolicyType;
import cn.jalvira.model.ImsServicerInfo;
import cn.jalvira.model.ImsSysMsg;
import cn.jalvira.model.ImsSysMsgItem;
import cn.jalvira.model.ImsSysNotify;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.ImsUserItem;
import cn.jalvira.model.ImsWechatNews;
import cn.jalvira.model.RedEnvelopeGetMoney;
import cn.jalvira.model.ToDoModel;
import cn.jalvira.model.UserItemComparator;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.ContactsViewModel;
import cn.jalvira.viewModel.MeetingViewModel;
import cn.jalvira.viewModel.UtilModel;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class IMCImpl {
    /**
     * Static, so it is shared by every instance and readable without one. GetFriendContactList and
     * GetGroupContactList set it to true when their request finishes, whether it succeeds or
     * fails, together with the "nodata" event. Nothing in this class sets it back to false.
     */
    public static boolean isNoData = false;
    /**
     * Lets only the first FETCH_LEAVEWORD reply raise a chat notification. Once OnFetchLeaveWord
     * sets it, nothing here clears it, and InitAppData leaves it as it is.
     */
    private boolean m_bIsLeaveWordNotified = false;
    /**
     * The owning application object. Every outgoing packet goes through its SendCmdPacket, and the
     * group and department managers (m_GroupMgrImpl, m_DepartMgrImpl) are reached through it.
     */
    private MyApplication m_application;
    /**
     * OnLocalUserInfo replaces it whole, and so does OnSetUserInfo when the packet carries the
     * local id. Handlers such as OnUpdateUserStatus, OnSetTheme, OnHasBulletin and the MESSAGE_ACK
     * branch read it without a null check, so they need LOCAL_USER_INFO to have arrived first.
     */
    private ImsUserInfo m_localUserInfo;
    /**
     * The conversation list. Each entry has m_szType "user", "group" or "sys", and the type
     * decides which payload is filled: m_imsMessage, m_imsGroupMessageItem or m_imsSysNotify. Most
     * inserts re-sort it with ImsMessageItemComparator.
     */
    private List<ImsMessageItem> m_listMessageItem;
    /**
     * Contact members, keyed by the decimal string of their group id, for example "0" for the
     * built-in friends group. Handlers remove a user's old entry before adding a new one, which
     * keeps each user in at most one list.
     */
    private Map<String, List<ImsUserItem>> m_listUserItems;
    /**
     * Group headers in display order. The list starts with the three built-in groups added by
     * InitAppData, and OnUserGroupItem appends server groups after them.
     */
    private List<ImsGroupItem> m_listUserGroupItems;
    private List<ImsSysNotify> m_listSysNotify;
    private ImsSysMsgItem m_imsSysMsgItem;
    /**
     * Snapshot list that is cleared and refilled on every GetImsRecentMessageItem call. A caller
     * holding the returned reference sees its contents change on the next call.
     */
    private List<ImsMessageItem> m_listRecentMessageItem;
    /**
     * Filled by GetImsSysMessageItem. ClearImsSysMessageItem removes exactly these entries from
     * the main list, so it depends on the last snapshot.
     */
    private List<ImsMessageItem> m_listSysMessageItem;
    private List<ImsNewsAlertMark> m_listNewsAlert;
    private List<ImsPolicyAlertMark> m_listPolicyAlert;
    private List<ImsMeetingTicket> m_listMeetingTickets;
    private List<Long> m_listAgreeNews;

    private List<Long> m_listDisAgreeNews;

    /**
     * Created once and never reassigned. The setters clear and refill these lists in place, so any
     * reference handed out earlier stays valid.
     */
    private List<ImsNewsAlert> m_recommendNewsList = new ArrayList<>();
    private List<ImsPolicyAlert> m_recommendPolicyList = new ArrayList<>();

    public IMCImpl(MyApplication application) {
        // The application reference is stored before InitAppData runs, so the caches are ready as
        // soon as the constructor returns.
        m_application = application;
        InitAppData();
    }

    // 初始化内存数据
    public void InitAppData() {
        // Resets the caches to empty lists and then adds three built-in groups: -1 "最近联系人", 0
        // "我的好友" and 1 "陌生人". Only groups 0 and 1 get member lists in m_listUserItems, so
        // GetUserItemList(-1) returns null unless a server packet later files a user under -1.
        // m_localUserInfo, the leave-word flag, the two snapshot lists and the recommend lists
        // keep their values.
        m_imsSysMsgItem = null;
        m_listMessageItem = new ArrayList<ImsMessageItem>();
        m_listUserItems = new HashMap<String, List<ImsUserItem>>();
        m_listUserGroupItems = new ArrayList<ImsGroupItem>();
        m_listSysNotify = new ArrayList<ImsSysNotify>();
        m_listNewsAlert = new ArrayList<ImsNewsAlertMark>();
        m_listPolicyAlert = new ArrayList<ImsPolicyAlertMark>();
        m_listMeetingTickets = new ArrayList<ImsMeetingTicket>();
        m_listAgreeNews = new ArrayList<Long>();
        m_listDisAgreeNews = new ArrayList<Long>();
        ImsGroupItem imsGroupItem = new ImsGroupItem(-1L, "最近联系人");
        m_listUserGroupItems.add(imsGroupItem);
        ImsGroupItem imsGroupItem1 = new ImsGroupItem(0L, "我的好友");
        m_listUserGroupItems.add(imsGroupItem1);
        m_listUserItems.put(String.valueOf(imsGroupItem1.m_ulGroupID), new ArrayList<ImsUserItem>());
        ImsGroupItem imsGroupItem2 = new ImsGroupItem(1L, "陌生人");
        m_listUserGroupItems.add(imsGroupItem2);
        m_listUserItems.put(String.valueOf(imsGroupItem2.m_ulGroupID), new ArrayList<ImsUserItem>());
    }

    public void SendCmdPacket(CmdPacket cp) {
        // Passes the packet to the application unchanged, for callers that hold this object rather
        // than the application.
        m_application.SendCmdPacket(cp);
    }

    public MyApplication GetApplication() {
        return m_application;
    }

    public ImsUserInfo GetLocalUserInfo() {
        // Creates an empty ImsUserInfo on first use so callers never get null. After that,
        // GetLocalUserID reads the placeholder's id and no longer takes its own null branch.
        if (m_localUserInfo == null)
            m_localUserInfo = new ImsUserInfo();
        return m_localUserInfo;
    }

    public long GetLocalUserID() {
        // Returns 0 until a user info exists. Most builders below put this id in both the from and
        // to fields, so a request sent before login carries 0 in both.
        if (m_localUserInfo == null)
            return 0;
        return m_localUserInfo.m_ulUserID;
    }

    /**
     * 获取好友列表
     *
     * @return
     */
    public List<ImsUserInfo> getImsUserInfoList() {
        // Collects every member list into one flat list, skipping only the "-1" key. The strangers
        // group "1" is included, unlike in IsMyFriend. HashMap iteration order is unspecified, so
        // the result is not in group display order.
        List<ImsUserInfo> list = new ArrayList<>();
        if (m_listUserItems != null) {
            Set<Map.Entry<String, List<ImsUserItem>>> set = m_listUserItems.entrySet();
            for (Map.Entry<String, List<ImsUserItem>> en : set) {
                if (en.getKey().equals("-1")) { // 跳过最近联系人组
                    continue;
                } else {
                    for (ImsUserItem itemUserItem : en.getValue()) {
                        list.add(itemUserItem.m_ImsUserInfo);
                    }
                }
            }
        }
        return list;
    }

    public ImsUserInfo GetUserInfo(long ulUserID) {
        // Scans every group, strangers included, and returns the first match in HashMap iteration
        // order. It returns the cached object itself, so changes made through the result change
        // the cache.
        if (m_listUserItems != null) {
            Set<Map.Entry<String, List<ImsUserItem>>> set = m_listUserItems.entrySet();
            for (Map.Entry<String, List<ImsUserItem>> en : set) {
                for (ImsUserItem itemUserItem : en.getValue()) {
                    if (itemUserItem.m_ImsUserInfo.m_ulUserID == ulUserID)
                        return itemUserItem.m_ImsUserInfo;
                }
            }
        }
        return null;
    }

    public ImsUserItem GetUserItem(long ulUserID) {
        // Same scan as GetUserInfo but returns the item wrapper, which also carries the user's
        // group id and chat time.
        if (m_listUserItems != null) {
            Set<Map.Entry<String, List<ImsUserItem>>> set = m_listUserItems.entrySet();
            for (Map.Entry<String, List<ImsUserItem>> en : set) {
                for (ImsUserItem listItemUserItem : en.getValue()) {
                    if (listItemUserItem.m_ImsUserInfo.m_ulUserID == ulUserID)
                        return listItemUserItem;
                }
            }
        }
        return null;
    }

    public boolean IsMyFriend(long ulUserID) {
        // A user counts as a friend when found in any group except "1" (strangers). AddFriend uses
        // this to refuse a request to someone who is already a friend.
        if (m_listUserItems != null) {
            Set<Map.Entry<String, List<ImsUserItem>>> set = m_listUserItems.entrySet();
            for (Map.Entry<String, List<ImsUserItem>> en : set) {
                if (en.getKey().equals("1")) // 跳过陌生人组
                    continue;

                for (ImsUserItem itemUserItem : en.getValue()) {
                    if (itemUserItem.m_ImsUserInfo.m_ulUserID == ulUserID)
                        return true;
                }
            }
        }
        return false;
    }

    public List<ImsUserItem> GetUserItemList(long l) {
        // Looks up the group id's decimal string, so 0 becomes "0". It returns the live list, or
        // null for a group that has no member list.
        if (m_listUserItems != null)
            return m_listUserItems.get(String.valueOf(l));

        return null;
    }

    public List<ImsGroupItem> GetUserGroupItem() {
        // Created lazily so callers never get null, even if the field was cleared.
        if (m_listUserGroupItems == null)
            m_listUserGroupItems = new ArrayList<ImsGroupItem>();

        return m_listUserGroupItems;
    }

    public Map<String, List<ImsUserItem>> GetUserItems() {
        if (m_listUserItems == null)
            m_listUserItems = new HashMap<>();

        return m_listUserItems;
    }

    public List<ImsNewsAlertMark> GetNewsAlertMark() {
        // Returns the live subscription list that OnNewsAlert and AddNewsAlertMark keep sorted.
        if (m_listNewsAlert == null)
            m_listNewsAlert = new ArrayList<ImsNewsAlertMark>();

        return m_listNewsAlert;
    }

    public void AddNewsAlertMark(List<ImsNewsAlertMark> list) {
        if (m_listNewsAlert == null)
            m_listNewsAlert = new ArrayList<ImsNewsAlertMark>();

        // Appends without checking alert ids, unlike OnNewsAlert, which replaces an existing mark.
        // A null argument throws here.
        m_listNewsAlert.addAll(list);

        Comparator<ImsNewsAlertMark> comparator = new ImsNewsSubscribeComparator();
        // Re-sorts the whole list after the append so the new marks land in comparator order.
        Collections.sort(m_listNewsAlert, comparator);
    }

    public void DeleteNewsAlertMark(ImsNewsAlertMark ImsNewsAlert) {
        // Matches on m_ulAlertID rather than object identity. The loop breaks right after the
        // removal, and that is what keeps the for-each from throwing
        // ConcurrentModificationException.
        for (ImsNewsAlertMark imsNewsAlertMark : m_listNewsAlert) {
            if (imsNewsAlertMark.m_imsNewsAlert.m_ulAlertID == ImsNewsAlert.m_imsNewsAlert.m_ulAlertID) {
                m_listNewsAlert.remove(imsNewsAlertMark);
                break;
            }
        }
    }

    public List<ImsMeetingTicket> GetMeetingTicket() {
        if (m_listMeetingTickets == null)
            m_listMeetingTickets = new ArrayList<ImsMeetingTicket>();

        return m_listMeetingTickets;
    }

    public ImsMeetingTicket GetMeetingTicketInfo(String idd) {
        // Returns null, not an empty result, when the list was never created.
        if (m_listMeetingTickets == null) {
            return null;
        }

        for (ImsMeetingTicket m_listMeetingTicket : m_listMeetingTickets) {
            // Compares by calling equals on each ticket's base_Id, so every ticket in the list
            // needs a non-null base_Id.
            if (m_listMeetingTicket.base_Id.equals(idd)) {
                return m_listMeetingTicket;
            }
        }
        return null;
    }

    public ImsMeetingTicket GetMeetingTicketInfoLong(long ulUserID) {
        if (m_listMeetingTickets == null) {
            return null;
        }

        for (ImsMeetingTicket m_listMeetingTicket : m_listMeetingTickets) {
            // Despite the parameter name, the value is compared with each ticket's oriID field.
            if (m_listMeetingTicket.oriID == ulUserID) {
                return m_listMeetingTicket;
            }
        }
        return null;
    }

    public void AddMeetingTicket(ImsMeetingTicket ImsMeetingTicket) {
        // Replaces by ticket id: an existing ticket with the same m_ulTicketID is removed before
        // the new one is added. For example, with tickets 5 and 9 cached, adding a new ticket 9
        // leaves 5 and the new 9, in comparator order. The list is read without a null check and
        // relies on InitAppData having created it.
        for (ImsMeetingTicket imsMeetingTicket : m_listMeetingTickets) {
            if (imsMeetingTicket.m_ulTicketID == ImsMeetingTicket.m_ulTicketID) {
                m_listMeetingTickets.remove(imsMeetingTicket);
                break;
            }
        }

        m_listMeetingTickets.add(ImsMeetingTicket);
        Comparator<ImsMeetingTicket> comparator = new ImsMeetingTicketComparator();
        Collections.sort(m_listMeetingTickets, comparator);
    }

    public boolean GetMeetingTicketMobile(String base_id, String mobile) {
        if (m_listMeetingTickets == null) {
            return false;
        }

        for (ImsMeetingTicket m_listMeetingTicket : m_listMeetingTickets) {
            // True only when one ticket matches both the mobile and the base id. Each ticket's
            // mobile and base_Id must be non-null for equals to be called on them.
            if (m_listMeetingTicket.mobile.equals(mobile) && m_listMeetingTicket.base_Id.equals(base_id)) {
                return true;
            }
        }
        return false;
    }

    public ImsMeetingTicket GetMeetingTicketExist(long ulMeetingID) {
        // Only the local user's ticket for meeting ulMeetingID is returned. This loop reads the list
        // without a null check, unlike the getters above.
        for (ImsMeetingTicket m_listMeetingTicket : m_listMeetingTickets) {
            // Before login GetLocalUserID is 0, so only tickets whose user id is 0 can match then.
            if (m_listMeetingTicket.m_ulUserID == GetLocalUserID() && m_listMeetingTicket.m_ulTicketMeetingID == ulMeetingID) {
                return m_listMeetingTicket;
            }
        }
        return null;
    }

    public List<ImsPolicyAlertMark> GetPolicyAlertMark() {
        if (m_listPolicyAlert == null)
            m_listPolicyAlert = new ArrayList<ImsPolicyAlertMark>();

        return m_listPolicyAlert;
    }

    public List<ImsSysNotify> GetSysNotifyList() {
        // Returned without the null check the other getters make. OnFetchBulletin inserts at index
        // 0, so the list runs newest first.
        return m_listSysNotify;
    }

    public void ConfirmSysNotify(ImsSysNotify imsSysNotify) {
        // Removes the notice, then looks for the conversation entry that holds this exact object
        // (compared with ==). That entry is pointed at the last remaining notice, which is the
        // oldest because notices are prepended, or dropped when none are left. Example: with
        // notices [C, B, A] and the entry showing C, confirming C leaves [B, A] and the entry
        // shows A.
        m_listSysNotify.remove(imsSysNotify);

        for (ImsMessageItem listItemImsMessageItem : m_listMessageItem) {
            if (listItemImsMessageItem.m_imsSysNotify == imsSysNotify) {
                if (m_listSysNotify.size() > 0)
                    listItemImsMessageItem.m_imsSysNotify = m_listSysNotify.get(m_listSysNotify.size() - 1);
                else
                    m_listMessageItem.remove(listItemImsMessageItem);

                // The break after a possible removal keeps the for-each from failing on its next
                // step.
                break;
            }
        }
    }

    public ImsSysMsgItem GetSysMsgItem() {
        // Builds a new item on every call, replacing the cached one, and fills it with the latest
        // system message stored in DBMgr for the local user. Counts gathered by OnFetchNewSysMsg
        // on the old item are dropped.
        m_imsSysMsgItem = new ImsSysMsgItem();
        m_imsSysMsgItem.m_imsSysMsg = DBMgr.GetLatestSysMsg(GetLocalUserID());
        return m_imsSysMsgItem;
    }

    public int GetAllSysMsgCount() {
        // Reads the count from the local database, not from the in-memory lists.
        return DBMgr.GetAllSysMsgCount(GetLocalUserID());
    }

    public int GetSysMsgCount(String type) {
        // Counts only stored system messages of the given type for the local user.
        return DBMgr.GetSysMsgCount(GetLocalUserID(), type);
    }

    public ImsSysMsg GetSysMsgItem(String type) {
        return DBMgr.GetLatestSysMsg(GetLocalUserID(), type);
    }

    public List<ImsMessageItem> GetImsMessageItem() {
        if (m_listMessageItem == null)
            m_listMessageItem = new ArrayList<ImsMessageItem>();

        return m_listMessageItem;
    }

    public List<ImsMessageItem> GetImsRecentMessageItem() {
        // The snapshot list is reused, and the same object is returned on every call.
        if (m_listRecentMessageItem == null)
            m_listRecentMessageItem = new ArrayList<ImsMessageItem>();
        else
            m_listRecentMessageItem.clear();

        for (ImsMessageItem imsMessageItem : GetImsMessageItem()) {
            // Null entries and system entries are skipped. Group conversations are always kept.
            if (imsMessageItem == null || imsMessageItem.m_szType.equals("sys")) {
                continue;
            } else if (imsMessageItem.m_szType.equals("group")) {
                m_listRecentMessageItem.add(imsMessageItem);
                continue;
            } else {
                // The peer is m_ulUserId when set (OnUserItem and OnRecentUserItem set it);
                // otherwise it is the other side of the message. Example: a message from 42 to
                // local user 7 with m_ulUserId 0 gives peer 42.
                long ulUserID = imsMessageItem.m_imsMessage.m_ulUserId;
                if (ulUserID == 0) {
                    if (imsMessageItem.m_imsMessage.m_ulFromUserID == m_application.GetLocalUserID())
                        ulUserID = imsMessageItem.m_imsMessage.m_ulToUserID;
                    else
                        ulUserID = imsMessageItem.m_imsMessage.m_ulFromUserID;
                }
                // A user conversation is kept only when the application knows the peer, so chats
                // with people outside the contact cache are hidden.
                if (m_application.GetUserInfo(ulUserID) != null)
                    m_listRecentMessageItem.add(imsMessageItem);
            }
        }
        return m_listRecentMessageItem;
    }

    public List<ImsMessageItem> GetImsSysMessageItem() {
        if (m_listSysMessageItem == null)
            m_listSysMessageItem = new ArrayList<ImsMessageItem>();
        else
            m_listSysMessageItem.clear();

        for (ImsMessageItem imsMessageItem : GetImsMessageItem()) {
            // Builds the snapshot that ClearImsSysMessageItem later removes from the main list.
            if (imsMessageItem != null && imsMessageItem.m_szType.equals("sys"))
                m_listSysMessageItem.add(imsMessageItem);
        }
        return m_listSysMessageItem;
    }

    public void ClearImsSysMessageItem() {
        // Removes exactly the entries captured by the last GetImsSysMessageItem call. It must run
        // after that getter, or the snapshot field is still null or out of date.
        GetImsMessageItem().removeAll(m_listSysMessageItem);
        m_listSysMessageItem.clear();
    }

    public int GetMessageCount() {
        // Adds up unread counts of "user" entries only. Example: two user chats with 2 and 3
        // unread plus a group with 4 give 5.
        int nCount = 0;
        if (m_listMessageItem != null) {
            for (ImsMessageItem imsMessageItem : m_listMessageItem) {
                if (imsMessageItem.m_szType.equals("user"))
                    nCount += imsMessageItem.m_nMessageCount;
            }
        }
        return nCount;
    }

    public int GetSysNotifyCount() {
        // Each cached notice counts as one, whether or not it has been shown.
        if (m_listSysNotify != null)
            return m_listSysNotify.size();

        return 0;
    }

    public void AddImsMessageItem(ImsMessage imsMessage, int nMessageCount) {
        // Used for offline-message batches, where the server supplies the unread count.
        ImsMessageItem imsMessageItem = null;
        if (m_listMessageItem == null)
            return;

        if (imsMessage == null)
            return;

        long ulFriendID;
        // The friend is whichever side of the message is not the local user.
        if (imsMessage.m_ulFromUserID == GetLocalUserID())
            ulFriendID = imsMessage.m_ulToUserID;
        else
            ulFriendID = imsMessage.m_ulFromUserID;

        int i = 0;
        // Finds the user entry for this friend by sender or recipient only; unlike the
        // one-argument overload, m_ulUserId is not checked. A match is swapped to index 0, and a
        // new entry is inserted there.
        for (ImsMessageItem listItemImsMessageItem : m_listMessageItem) {
            if (listItemImsMessageItem.m_szType.equals("user")
                    && (listItemImsMessageItem.m_imsMessage.m_ulFromUserID == ulFriendID || listItemImsMessageItem.m_imsMessage.m_ulToUserID == ulFriendID)) {
                imsMessageItem = listItemImsMessageItem;

                if (i != 0)
                    Collections.swap(m_listMessageItem, i, 0);
                break;
            }
            i++;
        }

        if (imsMessageItem == null) {
            imsMessageItem = new ImsMessageItem();
            m_listMessageItem.add(0, imsMessageItem);
        }

        // Only incoming messages overwrite the unread count; an outgoing one leaves it as it was.
        if (imsMessage.m_ulToUserID == GetLocalUserID())
            imsMessageItem.m_nMessageCount = nMessageCount;

        imsMessageItem.m_imsMessage = imsMessage;
        imsMessageItem.m_szType = "user";

        Comparator<ImsMessageItem> comparator = new ImsMessageItemComparator();
        // The final sort decides the order. Collections.sort is stable, so the move to index 0
        // only matters among entries the comparator treats as equal.
        Collections.sort(m_listMessageItem, comparator);
    }

    public void AddImsMessageItem(ImsMessage imsMessage) {
        // Per-message variant used for sent messages, offline replies and the red-envelope
        // acknowledgement.
        ImsMessageItem imsMessageItem = null;
        if (m_listMessageItem == null)
            return;

        if (imsMessage == null)
            return;

        long ulFriendID;
        if (imsMessage.m_ulFromUserID == GetLocalUserID())
            ulFriendID = imsMessage.m_ulToUserID;
        else
            ulFriendID = imsMessage.m_ulFromUserID;

        int i = 0;
        for (ImsMessageItem listItemImsMessageItem : m_listMessageItem) {
            // Also matches m_ulUserId, so entries built by OnUserItem or OnRecentUserItem, which
            // set that field, are found as well.
            if (listItemImsMessageItem.m_szType.equals("user")
                    && (listItemImsMessageItem.m_imsMessage.m_ulFromUserID == ulFriendID || listItemImsMessageItem.m_imsMessage.m_ulToUserID == ulFriendID || listItemImsMessageItem.m_imsMessage.m_ulUserId == ulFriendID)) {
                imsMessageItem = listItemImsMessageItem;

                if (i != 0)
                    Collections.swap(m_listMessageItem, i, 0);
                break;
            }
            i++;
        }

        if (imsMessageItem == null) {
            imsMessageItem = new ImsMessageItem();
            m_listMessageItem.add(0, imsMessageItem);
        }
        // Adds one unread per incoming message. Example: two incoming and one outgoing message
        // raise the count by 2.
        if (imsMessage.m_ulToUserID == GetLocalUserID())
            imsMessageItem.m_nMessageCount++;

        imsMessageItem.m_imsMessage = imsMessage;
        imsMessageItem.m_szType = "user";

        Comparator<ImsMessageItem> comparator = new ImsMessageItemComparator();
        Collections.sort(m_listMessageItem, comparator);
    }

    public ImsMessageItem GetFriendMessage(long userid) {
        // Returns the first user entry where the friend is sender or recipient. Entries matched
        // only through m_ulUserId are not found, and the result is null when there is no such
        // entry.
        for (ImsMessageItem imsMessageItem : m_listMessageItem) {
            if (imsMessageItem.m_szType.equals("user")
                    && (imsMessageItem.m_imsMessage.m_ulFromUserID == userid || imsMessageItem.m_imsMessage.m_ulToUserID == userid)) {
                return imsMessageItem;
            }
        }
        return null;
    }

    public void UpdateUserStatus() {
        // Reads m_localUserInfo directly, so it needs LOCAL_USER_INFO to have arrived. The
        // "client" attribute is always "android".
        CmdPacket cp = new CmdPacket("XNS_IM", "UPDATE_USER_STATUS", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUS("status", m_localUserInfo.m_usStatus);
        cp.PutAttrib("client", "android");
        m_application.SendCmdPacket(cp);
    }

    public void SendMessage(ImsMessage imsMessage) {
        // From and to start at 0 and are overwritten by PushImsMessageToCmdPakcet.
        CmdPacket cp = new CmdPacket("XNS_IM", "MESSAGE", 0, 0);
        PushImsMessageToCmdPakcet(imsMessage, cp);
        // The local row id goes out as "ack". The server's MESSAGE_ACK returns it, and
        // OnC2SReceivedPacket uses it to attach the server msgid to the right stored message.
        cp.PutAttribUL("ack", imsMessage.m_ulRowID);
        // Image size attributes are added only when a width string exists. They use the
        // comma-separated format built in PopCmdPakcetToImsMessage.
        if (!StringUtils.isEmpty(imsMessage.m_szImageWidth)) {
            cp.PutAttrib("width", imsMessage.m_szImageWidth);
            cp.PutAttrib("height", imsMessage.m_szImageHeight);
        }
        m_application.SendCmdPacket(cp);
        // Added to the conversation list after sending. The message is outgoing, so the unread
        // count stays the same.
        AddImsMessageItem(imsMessage);
    }

    public void SendVideoMessage(ImsMessage imsMessage) {
        // Unlike SendMessage, no ack attribute is added and the conversation list is left
        // unchanged.
        CmdPacket cp = new CmdPacket("XNS_IM", "MESSAGE_VIDEO", 0, 0);
        PushImsMessageToCmdPakcet(imsMessage, cp);
        m_application.SendCmdPacket(cp);
    }

    public void AddNewsComment(long ulNewsID, String szUserName, String szNickName, String szComment) {
        // The news is addressed by "web_newsid", unlike the "newsid" used by FetchNews.
        CmdPacket cp = new CmdPacket("XNS_IM", "ADD_NEWS_COMMENT", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("web_newsid", ulNewsID);
        cp.PutAttrib("username", szUserName);
        cp.PutAttrib("nickname", szNickName);
        cp.PutAttrib("comment", szComment);
        m_application.SendCmdPacket(cp);
    }

    public void FetchNewsComment(long ulNewsID, long lStartRow, long lRowCount) {
        // Pages comments by start row and row count.
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_NEWS_COMMENT", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("web_newsid", ulNewsID);
        cp.PutAttribUL("startrow", lStartRow);
        cp.PutAttribUL("rowcount", lRowCount);
        m_application.SendCmdPacket(cp);
    }

    public void FetchNewsAlert() {
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_NEWS_ALERT", GetLocalUserID(), GetLocalUserID());
        m_application.SendCmdPacket(cp);
    }

    public List<Long> getListAgreeNews() {
        return m_listAgreeNews;
    }

    public List<Long> getListDisAgreeNews() {
        return m_listDisAgreeNews;
    }

    public void FetchNewsCount() {
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_NEWS_COUNT", GetLocalUserID(), GetLocalUserID());
        m_application.SendCmdPacket(cp);
    }

    public void FetchNewsList(long lStartRow, long lRowCount, String szType, String szPlace, String szDepartment, String szProvince, String szCity, String szDistrict, String szIndustry, String szField, String szScale, String szTopNews) {
        // Each null filter is sent as "", so every attribute is always present in the packet.
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_NEWS_LIST", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("startrow", lStartRow);
        cp.PutAttribUL("rowcount", lRowCount);
        cp.PutAttrib("type", szType == null ? "" : szType);
        cp.PutAttrib("place", szPlace == null ? "" : szPlace);
        cp.PutAttrib("department", szDepartment == null ? "" : szDepartment);
        cp.PutAttrib("province", szProvince == null ? "" : szProvince);
        cp.PutAttrib("city", szCity == null ? "" : szCity);
        cp.PutAttrib("district", szDistrict == null ? "" : szDistrict);
        cp.PutAttrib("industry", szIndustry == null ? "" : szIndustry);
        cp.PutAttrib("field", szField == null ? "" : szField);
        cp.PutAttrib("scale", szScale == null ? "" : szScale);
        cp.PutAttrib("topnews", szTopNews == null ? "" : szTopNews);
        m_application.SendCmdPacket(cp);
    }

    public void FetchNextNews(long ulNewsID, long ulDate, String szType, String szPlace, String szDepartment, String szProvince, String szCity, String szDistrict, String szIndustry, String szField, String szScale, String szTopNews) {
        // Asks for the news after the given id and date, not for a page of rows.
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_NEXT_NEWS", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("newsid", ulNewsID);
        cp.PutAttribUL("date", ulDate);
        cp.PutAttrib("type", szType == null ? "" : szType);
        cp.PutAttrib("place", szPlace == null ? "" : szPlace);
        cp.PutAttrib("department", szDepartment == null ? "" : szDepartment);
        cp.PutAttrib("province", szProvince == null ? "" : szProvince);
        cp.PutAttrib("city", szCity == null ? "" : szCity);
        cp.PutAttrib("district", szDistrict == null ? "" : szDistrict);
        cp.PutAttrib("industry", szIndustry == null ? "" : szIndustry);
        cp.PutAttrib("field", szField == null ? "" : szField);
        cp.PutAttrib("scale", szScale == null ? "" : szScale);
        cp.PutAttrib("topnews", szTopNews == null ? "" : szTopNews);
        m_application.SendCmdPacket(cp);
    }

    public void FetchRelatedNews(long ulNewsID, String szType, String szPlace, String szDepartment, String szProvince, String szCity, String szDistrict, String szIndustry, String szField, String szScale) {
        // Same filters as FetchNewsList minus topnews, keyed by the current news id.
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_RELATED_NEWS", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("newsid", ulNewsID);
        cp.PutAttrib("type", szType == null ? "" : szType);
        cp.PutAttrib("place", szPlace == null ? "" : szPlace);
        cp.PutAttrib("department", szDepartment == null ? "" : szDepartment);
        cp.PutAttrib("province", szProvince == null ? "" : szProvince);
        cp.PutAttrib("city", szCity == null ? "" : szCity);
        cp.PutAttrib("district", szDistrict == null ? "" : szDistrict);
        cp.PutAttrib("industry", szIndustry == null ? "" : szIndustry);
        cp.PutAttrib("field", szField == null ? "" : szField);
        cp.PutAttrib("scale", szScale == null ? "" : szScale);
        m_application.SendCmdPacket(cp);
    }

    public void FetchTypeNewsList(long lStartRow, long lRowCount, String szNewsType, String szType, String szPlace, String szDepartment, String szProvince, String szCity, String szDistrict) {
        // Adds a "newstype" filter to the location filters of FetchRegionNewsList.
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_TYPE_NEWS_LIST", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("startrow", lStartRow);
        cp.PutAttribUL("rowcount", lRowCount);
        cp.PutAttrib("newstype", szNewsType == null ? "" : szNewsType);
        cp.PutAttrib("type", szType == null ? "" : szType);
        cp.PutAttrib("place", szPlace == null ? "" : szPlace);
        cp.PutAttrib("department", szDepartment == null ? "" : szDepartment);
        cp.PutAttrib("province", szProvince == null ? "" : szProvince);
        cp.PutAttrib("city", szCity == null ? "" : szCity);
        cp.PutAttrib("district", szDistrict == null ? "" : szDistrict);
        m_application.SendCmdPacket(cp);
    }

    public void FetchRegionNewsList(long lStartRow, long lRowCount, String szType, String szPlace, String szDepartment, String szProvince, String szCity, String szDistrict) {
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_REGION_NEWS_LIST", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("startrow", lStartRow);
        cp.PutAttribUL("rowcount", lRowCount);
        cp.PutAttrib("type", szType == null ? "" : szType);
        cp.PutAttrib("place", szPlace == null ? "" : szPlace);
        cp.PutAttrib("department", szDepartment == null ? "" : szDepartment);
        cp.PutAttrib("province", szProvince == null ? "" : szProvince);
        cp.PutAttrib("city", szCity == null ? "" : szCity);
        cp.PutAttrib("district", szDistrict == null ? "" : szDistrict);
        m_application.SendCmdPacket(cp);
    }

    public void PopCmdPacketToImsEverydayListen(CmdPacket cp, ImsEverydayListen ImsEverydayListen) {
        // "addtime" goes to base_CreateTime and "fileSize" is read as an unsigned long into
        // filSize. Attributes missing from the packet take whatever GetAttrib returns for them.
        ImsEverydayListen.title = cp.GetAttrib("title");
        ImsEverydayListen.sourceForm = cp.GetAttrib("sourceForm");
        ImsEverydayListen.base_CreateTime = cp.GetAttrib("addtime");
        ImsEverydayListen.fileName = cp.GetAttrib("fileName");
        ImsEverydayListen.filePath = cp.GetAttrib("filePath");
        ImsEverydayListen.filSize = cp.GetAttribUL("fileSize");
    }

    public void FetchPolicyNewsList(long lStartRow, long lRowCount, long ulPolicyID) {
        // The policy id goes out under the attribute name "policy".
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_POLICY_NEWS_LIST", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("startrow", lStartRow);
        cp.PutAttribUL("rowcount", lRowCount);
        cp.PutAttribUL("policy", ulPolicyID);
        m_application.SendCmdPacket(cp);
    }

    public void FetchNews(long newsid) {
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_NEWS", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("newsid", newsid);
        m_application.SendCmdPacket(cp);
    }

    public void FetchMeetingList(long ulStartRow, long ulRowCount) {
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_MEETING_LIST", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("startrow", ulStartRow);
        cp.PutAttribUL("rowcount", ulRowCount);
        m_application.SendCmdPacket(cp);
    }

    public void FetchMeeting(long ulMeetingID) {
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_MEETING", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("meetingid", ulMeetingID);
        m_application.SendCmdPacket(cp);
    }

    public void FetchMeetingTicketList() {
        // Unlike FetchMeetingTicket further down, this goes over the packet channel.
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_MEETING_TICKET", GetLocalUserID(), GetLocalUserID());
        m_application.SendCmdPacket(cp);
    }

    public void JoinMeeting(String szTicketName, String szMobile, String szEmail, String szOther, long ulMeetingID, long ulMajorTicketID) {
        // The JOIN_MEETING reply is handled by OnMeetingTickets, which adds the ticket to the
        // cache if its id is new.
        CmdPacket cp = new CmdPacket("XNS_IM", "JOIN_MEETING", GetLocalUserID(), GetLocalUserID());
        cp.PutAttrib("ticket_name", szTicketName);
        cp.PutAttrib("ticket_mobile", szMobile);
        cp.PutAttrib("ticket_email", szEmail);
        cp.PutAttrib("ticket_other", szOther);
        cp.PutAttribUL("ticket_meetingid", ulMeetingID);
        cp.PutAttribUL("ticket_majorticketid", ulMajorTicketID);
        m_application.SendCmdPacket(cp);
    }

    public void RejoinMeeting(long ulTicketID, String szTicketName, String szMobile, String szEmail, String szOther, long ulMeetingID) {
        // Carries the existing ticket id so the server updates that ticket.
        CmdPacket cp = new CmdPacket("XNS_IM", "REJOIN_MEETING", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("ticket_id", ulTicketID);
        cp.PutAttrib("ticket_name", szTicketName);
        cp.PutAttrib("ticket_mobile", szMobile);
        cp.PutAttrib("ticket_email", szEmail);
        cp.PutAttrib("ticket_other", szOther);
        cp.PutAttribUL("ticket_meetingid", ulMeetingID);
        m_application.SendCmdPacket(cp);
    }

    public void FetchTechnology(String technologyid) {
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_TECHNOLOGY", GetLocalUserID(), GetLocalUserID());
        cp.PutAttrib("technologyid", technologyid);
        m_application.SendCmdPacket(cp);
    }

    public void SearchTechnology(String key, String type, long startRow, long rowCount) {
        CmdPacket cp = new CmdPacket("XNS_IM", "SEARCH_TECHNOLOGY", GetLocalUserID(), GetLocalUserID());
        // Only the key is replaced with "" when null; type is sent as given.
        cp.PutAttrib("key", key == null ? "" : key);
        cp.PutAttrib("type", type);
        cp.PutAttribUL("startrow", startRow);
        cp.PutAttribUL("rowcount", rowCount);
        m_application.SendCmdPacket(cp);
    }

    public void FetchNewsFile(long newsid) {
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_NEWS_FILE", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("newsid", newsid);
        m_application.SendCmdPacket(cp);
    }

    public void FetchWebNews(long ulWebNewsID) {
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_WEB_NEWS", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("web_newsid", ulWebNewsID);
        m_application.SendCmdPacket(cp);
    }

    public void FetchShakeNews(String szProvince, String szCity) {
        // Province and city are sent as given, without a null guard.
        CmdPacket cp = new CmdPacket("XNS_IM", "SHAKE_NEWS", GetLocalUserID(), GetLocalUserID());
        cp.PutAttrib("province", szProvince);
        cp.PutAttrib("city", szCity);
        m_application.SendCmdPacket(cp);
    }

    public void UpdateNewsAlertMatchNum(long ulAlertID) {
        // Sent for one news subscription, identified by its alert id.
        CmdPacket cp = new CmdPacket("XNS_IM", "UPDATE_ALERT_MATCHNUM", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("alertid", ulAlertID);
        m_application.SendCmdPacket(cp);
    }

    public void UpdatePolicyAlertMatchNum(long ulID) {
        CmdPacket cp = new CmdPacket("XNS_IM", "UPDATE_POLICY_MATCHNUM", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("id", ulID);
        m_application.SendCmdPacket(cp);
    }

    public void FetchUserBaseInfo(long userID) {
        // The user id to look up goes in an attribute; both packet addresses stay the local user.
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_USER_BASEINFO", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("userid", userID);
        m_application.SendCmdPacket(cp);
    }

    public void SearchNews(long startRow, long rowCount, String key) {
        CmdPacket cp = new CmdPacket("XNS_IM", "SEARCH_NEWS", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("startrow", startRow);
        cp.PutAttribUL("rowcount", rowCount);
        cp.PutAttrib("key", key == null ? "" : key);
        m_application.SendCmdPacket(cp);
    }

    public void AcceptFriend(ImsSysNotify imsSysNotify) {
        // The packet is addressed to the requester's id. The local notice is then removed and the
        // conversation entry repointed or dropped, as in ConfirmSysNotify.
        CmdPacket cp = new CmdPacket("XNS_IM", "ACCEPT_FRIEND", GetLocalUserID(), imsSysNotify.m_ulFromUID);
        m_application.SendCmdPacket(cp);

        m_listSysNotify.remove(imsSysNotify);

        for (ImsMessageItem listItemImsMessageItem : m_listMessageItem) {
            if (listItemImsMessageItem.m_imsSysNotify == imsSysNotify) {
                if (m_listSysNotify.size() > 0)
                    listItemImsMessageItem.m_imsSysNotify = m_listSysNotify.get(m_listSysNotify.size() - 1);
                else
                    m_listMessageItem.remove(listItemImsMessageItem);

                break;
            }
        }
    }

    public void AcceptFriend(long userID) {
        // Sends the acceptance only; cached notices and conversations are left unchanged.
        CmdPacket cp = new CmdPacket("XNS_IM", "ACCEPT_FRIEND", GetLocalUserID(), userID);
        m_application.SendCmdPacket(cp);
    }

    // 接受好友请求
    public void AcceptFriend(ToDoModel to) {
        CmdPacket cp = new CmdPacket("XNS_IM", "ACCEPT_FRIEND", GetLocalUserID(), to.fromuid);
        m_application.SendCmdPacket(cp);
        // Sets the status to 1 right after sending, without waiting for a server reply.
        to.m_nStatus = 1;

    }

    public void RejectFriend(long userID) {
        // Counterpart of AcceptFriend(long); sends only, with no local cleanup.
        CmdPacket cp = new CmdPacket("XNS_IM", "REJECT_FRIEND", GetLocalUserID(), userID);
        m_application.SendCmdPacket(cp);
    }

    public void RejectFriend(ImsSysNotify imsSysNotify) {
        // After sending, the notice is removed locally and the conversation entry handled as in
        // ConfirmSysNotify.
        CmdPacket cp = new CmdPacket("XNS_IM", "REJECT_FRIEND", GetLocalUserID(), imsSysNotify.m_ulFromUID);
        m_application.SendCmdPacket(cp);

        m_listSysNotify.remove(imsSysNotify);
        for (ImsMessageItem listItemImsMessageItem : m_listMessageItem) {
            if (listItemImsMessageItem.m_imsSysNotify == imsSysNotify) {
                if (m_listSysNotify.size() > 0)
                    listItemImsMessageItem.m_imsSysNotify = m_listSysNotify.get(m_listSysNotify.size() - 1);
                else
                    m_listMessageItem.remove(listItemImsMessageItem);

                break;
            }
        }
    }

    public void DeleteNewsAlert(long ulAlertID) {
        // The local subscription list changes only when the DELETE_NEWS_ALERT reply reaches
        // OnDeleteNewsAlert.
        CmdPacket cp = new CmdPacket("XNS_IM", "DELETE_NEWS_ALERT", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("alertid", ulAlertID);
        m_application.SendCmdPacket(cp);
    }

    public void AddNewsAlert(ImsNewsAlert ImsNewsAlert) {
        // Alert fields are sent as they are, without the null-to-empty guards used by the news
        // fetches.
        CmdPacket cp = new CmdPacket("XNS_IM", "ADD_NEWS_ALERT", GetLocalUserID(), GetLocalUserID());
        cp.PutAttrib("place", ImsNewsAlert.m_strPlace);
        cp.PutAttrib("department", ImsNewsAlert.m_strDepartment);
        cp.PutAttrib("province", ImsNewsAlert.m_strProvince);
        cp.PutAttrib("city", ImsNewsAlert.m_strCity);
        cp.PutAttrib("district", ImsNewsAlert.m_strDistrict);
        cp.PutAttrib("type", ImsNewsAlert.m_strType);
        m_application.SendCmdPacket(cp);
    }

    // 添加好友
    public void AddFriend(long userID, String memo, long groupid, ResultStringCallBack callBack) {

        String msg = memo;
        // 判断对方是否已经为自己好友
        if (IsMyFriend(userID)) {
            // When the user is already a friend, a toast is shown and the callback is never
            // called.
            CMTool.toast("对方已是您好友！");
            return;
        }
        // 备注为空时使用默认的验证信息
        if (StringUtils.isEmpty(memo)) {
            // Default greeting built from the nickname in m_localUserInfo. The request itself
            // takes the nickname from m_application.GetLocalUserInfo().
            msg = String.format("我是%s，想加您为好友。", m_localUserInfo.m_szNickName);
        }
        IContactsResource iContactsResources = UtilHttpRequest.getIContactsResource();
        // The server gets the target id as a string and the chosen local group id; the reply goes
        // only to the caller's callback.
        UtilModel.FetchMap(null, iContactsResources.userInviteFriend(MyApplication.m_szSessionId, m_application.GetLocalUserInfo().m_szNickName, msg, userID + "", groupid), callBack);
    }

    public void AddTempFriend(final Activity mContext, long userID) {
        final IUserResource iUserResource = UtilHttpRequest.getIUserResource();
        // The HTTP call uses the session id set by OnLoginSession.
        Call<Object> call = iUserResource.addTemp(MyApplication.m_szSessionId, userID);
        UtilModel.FetchList((BaseActivity) null, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList array) {
                // The first list element is read as a packet string and loaded into a USER_ITEM
                // packet. Its "userid" is copied to "friendid", and the packet goes through the
                // application's dispatch so the contact caches learn the new user before the
                // private chat opens.
                if (array.size() > 0) {
                    String packet = (String) array.get(0);
                    CmdPacket cmdPacket = new CmdPacket("XNS_IM", "USER_ITEM", m_application.GetLocalUserID(), m_application.GetLocalUserID());
                    cmdPacket.SetString(packet);
                    long l = cmdPacket.GetAttribUL("userid");
                    cmdPacket.PutAttribUL("friendid", l);
                    m_application.OnC2SReceivedPacket(cmdPacket);
                    String name = cmdPacket.GetAttrib("nickname");
                    RongIM.getInstance().startPrivateChat(mContext, "" + l, name);

                } else {
                    CMTool.toast("系统异常，请重试！");
                }

            }

            @Override
            public void onFailure(String msg) {
                // Any failure message other than exactly "Execution
                // Error:java.lang.NullPointerException" shows a toast; that one string leads to
                // CMTool.jumpContact with Cmd.OnlineUserId.
                if (StringUtils.isEmpty(msg) || !msg.equals("Execution Error:java.lang.NullPointerException")) {
                    CMTool.toast("系统异常，请重试！");
                } else {
                    CMTool.jumpContact(mContext, Cmd.OnlineUserId);
                }

            }
        });


    }

    /**
     * 结束当前界面
     */
    private void finish(Activity mContext) {
        // Closes the activity and plays the slide-in-right, slide-out-left animation pair.
        mContext.finish();
        mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    //分组添加好友

    public void AddUserGroup(String groupName, long userid, String usersID, ResultMapCallBack result_map) {

        IUserResource iUserResource = UtilHttpRequest.getIUserResource();
        // HTTP only; the local group maps stay unchanged here. The GROUP_ITEM, DELETE_GROUP and
        // UPDATE_FRIEND_GROUP handlers change them when those packets arrive.
        UtilModel.FetchMapObject(null, iUserResource.AddUserGroup(usersID, groupName, userid), result_map);
    }


    //修改好友分组命名
    public void UpdateFriendGroup(Long friendid, Long groupid, String groupName, ResultStringCallBack callBack) {
        IUserResource iUserResource = UtilHttpRequest.getIUserResource();
        // HTTP only; the reply goes to the caller's callback.
        UtilModel.FetchMap(null, iUserResource.updateFriendGroup(friendid, groupid, groupName), callBack);
    }


    // 删除好友分组
    public void DeleteUserGroup(Long groupID, String usersID, ResultStringCallBack resultStringCallBack) {
        IUserResource iUserResource = UtilHttpRequest.getIUserResource();
        // HTTP only; the local group is removed by OnDeleteUserGroup when a DELETE_GROUP packet
        // arrives.
        UtilModel.FetchMap(null, iUserResource.DeleteUserGroup(groupID, usersID), resultStringCallBack);
    }

    public void SearchFriend(String szUserName, int startrow, int rowcount) {
        // The int row arguments are widened and sent as unsigned-long attributes.
        CmdPacket cp = new CmdPacket("XNS_IM", "SEARCH_FRIEND", GetLocalUserID(), GetLocalUserID());
        cp.PutAttrib("username", szUserName);
        cp.PutAttribUL("startrow", startrow);
        cp.PutAttribUL("rowcount", rowcount);
        m_application.SendCmdPacket(cp);
    }

    public void SendFeedback(String feedback, String email, String product) {
        CmdPacket cp = new CmdPacket("XNS_IM", "ADD_USER_FEEDBACK", GetLocalUserID(), GetLocalUserID());
        cp.PutAttrib("product", product);
        cp.PutAttrib("feedback", feedback);
        cp.PutAttrib("email", email);
        // The platform is always sent as "android".
        cp.PutAttrib("platform", "android");
        m_application.SendCmdPacket(cp);
    }

    public void AddPolicyAlert(long policyid, String title) {
        // OnAddPolicyAlert does nothing with the reply, so the local list stays unchanged.
        CmdPacket cp = new CmdPacket("XNS_IM", "ADD_POLICY_ALERT", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("policyid", policyid);
        cp.PutAttrib("title", title);
        m_application.SendCmdPacket(cp);
    }

    public void DeletePolicyAlert(long ulID) {
        // Sends the alert's row "id". OnDeletePolicyAlert matches the reply on "policyid" instead.
        CmdPacket cp = new CmdPacket("XNS_IM", "DELETE_POLICY_ALERT", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("id", ulID);
        m_application.SendCmdPacket(cp);
    }

    public void FetchServicerList(int startrow, int rowcount, String servname, String servtype, String province, String city) {
        // Uses the SEARCH_SERVICER command; the text filters are sent without null guards.
        CmdPacket cp = new CmdPacket("XNS_IM", "SEARCH_SERVICER", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("startrow", startrow);
        cp.PutAttribUL("rowcount", rowcount);
        cp.PutAttrib("servname", servname);
        cp.PutAttrib("servtype", servtype);
        cp.PutAttrib("province", province);
        cp.PutAttrib("city", city);
        m_application.SendCmdPacket(cp);
    }

    public void FetchTechnologyList(int startrow, int rowcount, String szType, String szIndustry) {
        // Industry and type are sent as given.
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_TECHNOLOGY_LIST", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("startrow", startrow);
        cp.PutAttribUL("rowcount", rowcount);
        cp.PutAttrib("industry", szIndustry);
        cp.PutAttrib("type", szType);
        m_application.SendCmdPacket(cp);
    }

    public void FetchPolicyList(String szCentral, String szLocal) {
        // Central and local policy ids go out as strings.
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_POLICY_LIST", GetLocalUserID(), GetLocalUserID());
        cp.PutAttrib("centralid", szCentral);
        cp.PutAttrib("localid", szLocal);
        m_application.SendCmdPacket(cp);
    }

    public void FetchPolicyType() {
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_POLICY_TYPE", GetLocalUserID(), GetLocalUserID());
        m_application.SendCmdPacket(cp);
    }

    public void FetchPolicyAlert() {
        // OnC2SReceivedPacket matches the FETCH_POLICY_ALERT reply but does nothing with it.
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_POLICY_ALERT", GetLocalUserID(), GetLocalUserID());
        m_application.SendCmdPacket(cp);
    }

    public void FetchServicerInfo(long userid) {
        // Looks up servicer details for the given user id.
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_USER_SERVICERINFO", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("userid", userid);
        m_application.SendCmdPacket(cp);
    }

    public void FetchWechatNewsList() {
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_WECHAT_NEWS_LIST", GetLocalUserID(), GetLocalUserID());
        m_application.SendCmdPacket(cp);
    }

    public void FetchWechatNews(long newsid) {
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_WECHAT_NEWS", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("newsid", newsid);
        m_application.SendCmdPacket(cp);
    }

    public void FetchImsCorpInfo(long userid) {
        // The reply shape matches PopCmdPacketToImsCorpInfo.
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_USER_CORPORATIONINFO", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("userid", userid);
        m_application.SendCmdPacket(cp);
    }

    public void FetchImsExpertInfo(long userid) {
        // The reply shape matches PopCmdPacketToImsExpertInfo.
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_USER_EXPERTINFO", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("userid", userid);
        m_application.SendCmdPacket(cp);
    }

    public void FetchAddressBookFriend(String address) {
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_ADDRESS_BOOK_FRIEND", GetLocalUserID(), GetLocalUserID());
        // The phone numbers go in the "telephone" attribute.
        cp.PutAttrib("telephone", address);
        m_application.SendCmdPacket(cp);
    }

    public void FetchExpert(long startRow, long rowCount, String szField, String szExpertname) {
        CmdPacket cp = new CmdPacket("XNS_IM", "SEARCH_EXPERT", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("startrow", startRow);
        cp.PutAttribUL("rowcount", rowCount);
        cp.PutAttrib("field", szField);
        // The expert name is sent under the key "expertpname".
        cp.PutAttrib("expertpname", szExpertname);
        m_application.SendCmdPacket(cp);
    }

    public void FetchFavoriteNewsList(long lStartRow, long lRowCount) {
        // Pages favourites by start row and row count.
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_FAVORITE", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("startrow", lStartRow);
        cp.PutAttribUL("rowcount", lRowCount);
        m_application.SendCmdPacket(cp);
    }

    public void AddFavorite(long newsid) {
        CmdPacket cp = new CmdPacket("XNS_IM", "ADD_FAVORITE", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("newsid", newsid);
        m_application.SendCmdPacket(cp);
    }

    public void SearchPolicyList(String city) {
        CmdPacket cp = new CmdPacket("XNS_IM", "SEARCH_POLICY_LIST", GetLocalUserID(), GetLocalUserID());
        // The value is sent as the search "key", though the parameter is named city.
        cp.PutAttrib("key", city);
        m_application.SendCmdPacket(cp);
    }

    public void AddPolicyInfomation(long newsid) {
        CmdPacket cp = new CmdPacket("XNS_IM", "ADD_POLICY_INFORMATION", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("newsid", newsid);
        m_application.SendCmdPacket(cp);
    }

    public void DelFavoriteNews(long newsid) {
        CmdPacket cp = new CmdPacket("XNS_IM", "DEL_FAVORITE", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("newsid", newsid);
        m_application.SendCmdPacket(cp);
    }

    public void OnDelAllFavorite() {
        // Clears every favourite in one request.
        CmdPacket cp = new CmdPacket("XNS_IM", "DEL_ALL_FAVORITE", GetLocalUserID(), GetLocalUserID());
        m_application.SendCmdPacket(cp);
    }

    /**
     * 删除联系人
     */
    public void DeleteRecentFriend(long ulFriendID) {
        // Addressed to the friend id; OnDeleteRecentFriend drops the local conversation when the
        // reply arrives.
        CmdPacket cp = new CmdPacket("XNS_IM", "DELETE_RECENT_FRIEND", GetLocalUserID(), ulFriendID);
        m_application.SendCmdPacket(cp);
    }

    // 删除好友
    public void DeleteFriend(final long ulFriendID) {
        // On success it posts "DeleteFriend" with the id as a string, removes the user from every
        // group, posts "UpdateFriend" and deletes the RongIM private conversation. Failures are
        // ignored, and the entry in m_listMessageItem stays, unlike with OnDeleteFriend.
        IUserResource iUserResource = UtilHttpRequest.getIUserResource();
        UtilModel.FetchMap(null, iUserResource.deleteFrirnd(ulFriendID, MyApplication.m_szSessionId), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                EventBus.getDefault().post(new EventBaseModel("DeleteFriend", ulFriendID + ""));
                Set<Map.Entry<String, List<ImsUserItem>>> set = m_listUserItems.entrySet();

                for (Map.Entry<String, List<ImsUserItem>> en : set) {
                    for (ImsUserItem itemUserItem : en.getValue()) {
                        if (itemUserItem.m_ImsUserInfo.m_ulUserID == ulFriendID) {
                            en.getValue().remove(itemUserItem);
                            // The break only leaves the inner loop, so every group is still
                            // checked and the map's entry set is never changed structurally.
                            break;
                        }
                    }
                }
                EventBus.getDefault().post(new EventBaseModel("UpdateFriend"));
                RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, ulFriendID + "", new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {

                    }
                });
            }

            @Override
            public void onFailure(String msg) {

            }
        });


    }

    public void DeleteHistoryWord(String uid) {
        // Deletes one stored message by its uid.
        CmdPacket cp = new CmdPacket("XNS_IM", "DELETE_HISTORYWORD", GetLocalUserID(), GetLocalUserID());
        cp.PutAttrib("uid", uid);
        m_application.SendCmdPacket(cp);
    }

    public void DeleteAllHistoryWord(long friendid) {
        // Deletes the whole history with one friend.
        CmdPacket cp = new CmdPacket("XNS_IM", "DELETE_ALL_HISTORYWORD", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("friendid", friendid);
        m_application.SendCmdPacket(cp);
    }

    public void OnC2SReceivedPacket(CmdPacket cp) {
        // Only the "XNS_IM" namespace is handled here, and unknown commands fall through silently.
        // "MESSAGE_BMP" and "FETCH_POLICY_ALERT" are matched but do nothing.
        String szClassName = cp.GetXns();
        String szCmdName = cp.GetCmd();
        if (szClassName.equals("XNS_IM")) {
            if (szCmdName.equals("LOCAL_USER_INFO"))
                OnLocalUserInfo(cp);
            else if (szCmdName.equals("LOGIN"))
                OnLogin(cp);
            else if (szCmdName.equals("FETCH_SYSMSG"))
                OnFetchSysMsg(cp);
            else if (szCmdName.equals("FETCH_NEW_SYSMSG"))
                OnFetchNewSysMsg(cp);
            else if (szCmdName.equals("USER_ITEM"))
                OnUserItem(cp);
            else if (szCmdName.equals("GROUP_ITEM"))
                OnUserGroupItem(cp);
            else if (szCmdName.equals("DELETE_GROUP"))
                OnDeleteUserGroup(cp);
            else if (szCmdName.equals("UPDATE_FRIEND_GROUP"))
                OnUpdateFriendGroup(cp);
            else if (szCmdName.equals("SET_USERINFO"))
                OnSetUserInfo(cp);
            else if (szCmdName.equals("UPDATE_USER_STATUS"))
                OnUpdateUserStatus(cp);
            else if (szCmdName.equals("DELETE_FRIEND"))
                OnDeleteFriend(cp);
            else if (szCmdName.equals("MESSAGE"))
                OnMessage(cp);
            else if (szCmdName.equals("SET_THEME"))
                OnSetTheme(cp);
            else if (szCmdName.equals("HAS_BULLETIN"))
                OnHasBulletin(cp);
            else if (szCmdName.equals("FETCH_BULLETIN")) {
                OnFetchBulletin(cp);

                // For bulletins of type 7, the ticket whose id, as a string, equals "data" gets
                // status 1. Example: data "15" matches m_ulTicketID 15. For every ticket whose
                // meeting group the group manager does not know, GetGroupList is called again, so
                // several such tickets trigger several refetches.
                if (cp.GetAttribUS("type") == 7) {
                    for (int i = 0; i < GetMeetingTicket().size(); i++) {
                        ImsMeetingTicket m = GetMeetingTicket().get(i);
                        if (("" + m.m_ulTicketID).equals(cp.GetAttrib("data"))) {
                            m.m_ulTicketStatus = 1L;
                        }

                        if (m_application.m_GroupMgrImpl.GetGroupInfo(m.m_imsMeeting.m_ulGroupID) == null) {
                            this.GetGroupList();
                        }
                    }
                }
            } else if (szCmdName.equals("FETCH_LEAVEWORD"))
                OnFetchLeaveWord(cp);
            else if (szCmdName.equals("DELETE_RECENT_FRIEND"))
                OnDeleteRecentFriend(cp);
            else if (szCmdName.equals("MESSAGE_BMP"))
                ;
            else if (szCmdName.equals("GET_HEADER_PHOTO"))
                onGetHeaderPhoto(cp);
            else if (szCmdName.equals("SET_PICTURE"))
                onSetPicture(cp);
            else if(szCmdName.equals("LOGIN_SESSION")){
                OnLoginSession(cp);
            }
            else if (szCmdName.equals("NEWS_ALERT"))
                OnNewsAlert(cp);
            else if (szCmdName.equals("DELETE_NEWS_ALERT"))
                OnDeleteNewsAlert(cp);
            else if (szCmdName.equals("DELETE_POLICY_ALERT"))
                OnDeletePolicyAlert(cp);
            else if (szCmdName.equals("FETCH_POLICY_ALERT"))
                ;
            else if (szCmdName.equals("ADD_POLICY_ALERT"))
                OnAddPolicyAlert(cp);
            else if (szCmdName.equals("JOIN_MEETING"))
                OnMeetingTickets(cp);
            else if (szCmdName.equals("MESSAGE_ACK")) {
                // A positive "redenvelopeid" means the acknowledged message was a red envelope.
                // The client builds its own copy from local user to "friendid", stores it, adds it
                // to the conversation list and posts it as an ImRedMessage.
                if (cp.GetAttribUL("redenvelopeid") > 0) {

                    ImsMessage henvelopes = new ImsMessage();
                    henvelopes.m_ulToUserID = cp.GetAttribUL("friendid");
                    henvelopes.m_ulFromUserID = m_localUserInfo.m_ulUserID;
                    henvelopes.m_ulTime = CMTool.getUnixTime();
                    henvelopes.m_szMessage = cp.GetAttrib("msg");

                    henvelopes.m_ulRedenvelopeID = cp.GetAttribUL("redenvelopeid");
                    henvelopes.m_ulRedenvelopeMoney = cp.GetAttribUL("money");
                    henvelopes.m_szRemark = cp.GetAttrib("remark");

                    // Font fields are fixed values here, not read from the packet.
                    henvelopes.m_ulFontSize = 9;
                    henvelopes.m_ulFontColor = 0x00000000;
                    henvelopes.m_ulMessageStatus = 0;
                    henvelopes.m_ulFontFlag = 0;
                    henvelopes.m_szFontFace = "宋体";
                    henvelopes.m_szUID = cp.GetAttrib("msgid");


                    // Inserted first so the record exists in DBMgr before UpdateImsMsg writes it
                    // again after the list update.
                    DBMgr.InsertImsMsg(m_application.GetLocalUserID(), henvelopes);
                    AddImsMessageItem(henvelopes);
                    DBMgr.UpdateImsMsg(henvelopes);
                    ImRedMessage ime = new ImRedMessage();
                    ime.setMessage(henvelopes);
                    EventBus.getDefault().post(ime);
                }
                List<ImsMessageItem> items = GetImsMessageItem();
                // Every outgoing message whose local row id equals "ack" takes the server "msgid",
                // is updated in the database and triggers "UpdateContact". The loop does not stop
                // at the first match.
                for (ImsMessageItem imsMessageItem : items) {
                    if (imsMessageItem.m_imsMessage != null && imsMessageItem.m_imsMessage.m_ulFromUserID == m_application.GetLocalUserID() && imsMessageItem.m_imsMessage.m_ulRowID == cp.GetAttribUL("ack")) {
                        imsMessageItem.m_imsMessage.m_szUID = cp.GetAttrib("msgid");
                        DBMgr.UpdateImsMsg(imsMessageItem.m_imsMessage);
                        EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
                    }
                }
            }
        }
    }

    public void OnLoginSession(CmdPacket cp){
        // The session id becomes the local user id in decimal, for example 1024 gives "1024". The
        // HTTP calls in this class send that value as their session.
        MyApplication.m_szSessionId=""+GetLocalUserID();
        EventBus.getDefault().post(new EventBaseModel("SessionId"));
    }

    private void GetTodayDate() {
        // Stores today's date in the application as eight digits in year, month, day order.
        Date mDate = new Date();
        SimpleDateFormat f = new SimpleDateFormat();
        f.applyPattern("yyyyMMdd");
        m_application.m_szTodayDate = f.format(mDate);
    }

    public void GetRedbagLimite() {
        IRedbagResource iRedbagResource = UtilHttpRequest.getIRedbagResource();
        UtilModel.FetchMap(null, iRedbagResource.GetLimit(MyApplication.m_szSessionId), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // A reply whose "ret" is "ok" has its limits divided by 100 with integer division,
                // so "5000" gives 50 and "199" gives 1. Any other reply, or a failure, falls back
                // to 50 and 200. A non-numeric value throws from parseInt.
                if (map.get("ret").equals("ok")) {
                    m_application.m_nLimitMoney = Integer.parseInt(map.get("limit")) / 100;
                    m_application.m_nDayLimitMoney = Integer.parseInt(map.get("daylLimit")) / 100;
                } else {
                    m_application.m_nLimitMoney = 50;
                    m_application.m_nDayLimitMoney = 200;
                }
            }

            @Override
            public void onFailure(String msg) {
                m_application.m_nLimitMoney = 50;
                m_application.m_nDayLimitMoney = 200;
            }
        });
    }

    private void GetIsGovernment() {
        IOrgResource iOrgResources = UtilHttpRequest.getIOrgResource();
        UtilModel.FetchMap(null, iOrgResources.FetchGovInfo(MyApplication.m_szSessionId), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // A reply whose "ret" is "ok" sets the flag, with missing province, city or area
                // stored as "". An exception while reading them sets the flag back to false.
                if (map.get("ret").equals("ok")) {
                    m_application.m_bIsGov = true;
                    try {
                        m_application.m_szGovProvince = map.get("province") == null ? "" : map.get("province");
                        m_application.m_szGovCity = map.get("city") == null ? "" : map.get("city");
                        m_application.m_szGovArea = map.get("area") == null ? "" : map.get("area");
                    } catch (Exception ex) {
                        m_application.m_bIsGov = false;
                    }
                } else {
                    m_application.m_bIsGov = false;
                }
            }

            @Override
            public void onFailure(String msg) {
                m_application.m_bIsGov = false;
            }
        });
    }

    // 上报个推 clientid
    public void SetGetuiClientID(String getuiClientID) {
        // Sends the push client id under the current session; a null id is skipped, and both
        // callbacks ignore the outcome.
        if (getuiClientID != null) {
            IContactsResource iContactsResource = UtilHttpRequest.getIContactsResource();
            UtilModel.FetchMap(null, iContactsResource.updateClientId(MyApplication.m_szSessionId, getuiClientID), new ResultStringCallBack() {
                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onSuccess(Map<String, String> map) {

                }
            });

        }
    }

    public void SetGetuiClientID() {
        // Starts the push SDK with the application context before asking it for the client id,
        // then uploads the id the same way as the overload above.
        PushManager.getInstance().initialize(m_application);
        String getuiClientID = PushManager.getInstance().getClientid(m_application);
        System.out.println("---------------------" + getuiClientID);
        if (getuiClientID != null) {
            IContactsResource iContactsResource = UtilHttpRequest.getIContactsResource();
            UtilModel.FetchMap(null, iContactsResource.updateClientId(MyApplication.m_szSessionId, getuiClientID), new ResultStringCallBack() {
                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onSuccess(Map<String, String> map) {

                }
            });

        }
    }

    public void FetchMeetingTicket(final ResultArrayCallBack arrayCallBack) {
        IMeetingResource iMeetingResources = UtilHttpRequest.getIMeetingResources();
        MeetingViewModel.FetchMeetingTicket(iMeetingResources.FetchMeetingTicket(MyApplication.m_szSessionId), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List array) {
                // On success the cached tickets are replaced by the server list, each ticket's
                // m_ulTicketAddTime is recomputed from base_CreateTime, and the list is sorted.
                // The caller gets the original array, not the sorted cache. A null array is
                // reported as a failure with a null message.
                if (m_listMeetingTickets != null && array != null) {
                    m_listMeetingTickets.clear();
                    m_listMeetingTickets.addAll(array);

                    for (ImsMeetingTicket listMeetingTicket : m_listMeetingTickets) {
                        listMeetingTicket.m_ulTicketAddTime = CMTool.getFormatedTimes(listMeetingTicket.base_CreateTime);
                    }

                    Comparator<ImsMeetingTicket> comparator = new ImsMeetingTicketComparator();
                    Collections.sort(m_listMeetingTickets, comparator);
                    if (arrayCallBack != null) {
                        arrayCallBack.onSuccess(array);
                    }
                } else {
                    if (arrayCallBack != null) {
                        arrayCallBack.onFailure(null);
                    }
                }

            }

            @Override
            public void onFailure(String msg) {
                if (arrayCallBack != null) {
                    arrayCallBack.onFailure(msg);
                }
            }
        });


    }

    public void OnLocalUserInfo(CmdPacket cp) {
        // Replaces the local info and pushes its nickname and header image URL into the RongIM
        // cache, so chat screens show the current profile.
        m_localUserInfo = new ImsUserInfo(cp);
        UserInfo userInfo = new UserInfo(m_localUserInfo.m_ulUserID + "",
                m_localUserInfo.m_szNickName, Uri.parse(CMTool.getUserHeaderImageUrl(m_localUserInfo.m_ulHeaderPhoto, m_localUserInfo.m_ulUserHeader, m_localUserInfo.m_ulUserID)));
        RongIM.getInstance().refreshUserInfoCache(userInfo);
    }

    public void OnLogin(CmdPacket cp) {
        // Only a "ret" of 0 counts as success. The conversation list is cleared first so the
        // fetches that follow do not duplicate entries. "login" is posted right away, before any
        // HTTP result has arrived.
        if (cp.GetAttribUS("ret") == 0) {
            m_listMessageItem.clear();
            UpdateUserLoaction();
            // Starts the chain friend groups → friends → chat groups and departments.
            GetFriendGroupList();
            GetSysMsg();
            GetIsGovernment();
            GetIsService();
            DBMgr.ClearSendMsg(GetLocalUserID());

            EventBus.getDefault().post(new EventBaseModel("login"));
        }
    }

    private void GetSysMsg() {
        Call<Object> stringCall = UtilHttpRequest.getIToDoResource().FetchSysMsg(GetLocalUserID());
        UtilModel.FetchList((BaseActivity) null, stringCall, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList arrayList) {
                // Each string element is parsed into a CmdPacket and sent through the
                // application's dispatcher, not this one, so packets of other namespaces reach
                // their own managers. Failures are ignored.
                for (int i = 0; i < arrayList.size(); i++) {
                    String packet = (String) arrayList.get(i);
                    CmdPacket cp = new CmdPacket();
                    cp.SetString(packet);
                    m_application.OnC2SReceivedPacket(cp);

                }
            }

            @Override
            public void onFailure(String msg) {


            }
        });


    }

    private void GetIsService() {
        UtilModel.FetchMap(null, UtilHttpRequest.getIServerResource().FetchFwtIsService(GetLocalUserID()), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // A "ret" of "ok" marks the user as a service account; any other reply or a
                // failure clears the flag.
                if (map.get("ret").equals("ok"))
                    m_application.m_bIsService = true;
                else
                    m_application.m_bIsService = false;
            }

            @Override
            public void onFailure(String msg) {
                m_application.m_bIsService = false;
            }
        });
    }

    // 查询好友分组
    private void GetFriendGroupList() {
        IContactsResource iContactsResources = UtilHttpRequest.getIContactsResource();
        ContactsViewModel.FetchUserGroup(null, iContactsResources.FetchUserGroup(GetLocalUserID()), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List array) {
                // Each group packet is dispatched here (GROUP_ITEM creates the member lists)
                // before friends are fetched, so friend packets land in existing lists. On failure
                // the friend fetch is skipped and the chain goes straight to chat groups and
                // departments.
                for (int i = 0; i < array.size(); i++) {
                    CmdPacket cp = (CmdPacket) array.get(i);
                    OnC2SReceivedPacket(cp);
                }
                GetFriendList();
            }

            @Override
            public void onFailure(String msg) {
                GetGroupList();
                GetDepartList();
            }
        });


    }

    // 查询好友列表
    private void GetFriendList() {
        IContactsResource iContactsResources = UtilHttpRequest.getIContactsResource();
        ContactsViewModel.FetchUserFriend(null, iContactsResources.FetchUserFriend(GetLocalUserID()), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List array) {
                // Friend packets go through this class's dispatcher. Either outcome then fetches
                // chat groups and departments and posts "UpdateFriend".
                for (int i = 0; i < array.size(); i++) {
                    CmdPacket cp = (CmdPacket) array.get(i);
                    OnC2SReceivedPacket(cp);
                }
                GetGroupList();
                GetDepartList();
                EventBus.getDefault().post(new EventBaseModel("UpdateFriend"));
            }

            @Override
            public void onFailure(String msg) {
                GetGroupList();
                GetDepartList();
                EventBus.getDefault().post(new EventBaseModel("UpdateFriend"));
            }
        });
    }

    //最近联系人
    private void GetFriendContactList() {
        IContactsResource iContactsResources = UtilHttpRequest.getIContactsResource();
        ContactsViewModel.FetchUserContactList(null, iContactsResources.FetchUserContactList(GetLocalUserID()), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List array) {
                // Each packet goes through OnRecentUserItem. Either outcome posts "UpdateContact"
                // and "nodata" and sets isNoData.
                for (int i = 0; i < array.size(); i++) {
                    CmdPacket cp = (CmdPacket) array.get(i);
                    OnRecentUserItem(cp);
                }
                EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
                EventBus.getDefault().post(new EventBaseModel("nodata"));
                isNoData = true;
            }

            @Override
            public void onFailure(String msg) {
                EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
                EventBus.getDefault().post(new EventBaseModel("nodata"));
                isNoData = true;
            }
        });
    }

    //接收离线消息
    private void GetLeavewordInfo() {
        IContactsResource iContactsResources = UtilHttpRequest.getIContactsResource();
        ContactsViewModel.FetchUserLeaveword(null, iContactsResources.FetchUserLeaveword(GetLocalUserID()), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List array) {
                // Goes from last to first, so the first array element is added last. The count
                // attribute is cast from unsigned long to int.
                for (int i = array.size() - 1; i > -1; i--) {
                    CmdPacket cp = (CmdPacket) array.get(i);
                    ImsMessage imessage = new ImsMessage();
                    PopCmdPakcetToImsMessage(cp, imessage);
                    AddImsMessageItem(imessage, (int) cp.GetAttribUL("count"));
                }
                EventBus.getDefault().post(new EventBaseModel("UpdateContactCount"));
                EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
            }

            @Override
            public void onFailure(String msg) {
                EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
            }
        });
    }

    // 查询群组列表
    public void GetGroupList() {
        // The group manager's list is cleared before the request, so a failed request leaves it
        // empty. "UpdateGroup" is posted either way.
        m_application.m_GroupMgrImpl.GetGroupItem().clear();
        IContactsResource iContactsResources = UtilHttpRequest.getIContactsResource();
        ContactsViewModel.FetchGroup(null, iContactsResources.FetchGroup(GetLocalUserID()), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List array) {
                for (int i = 0; i < array.size(); i++) {
                    CmdPacket cp = (CmdPacket) array.get(i);
                    m_application.m_GroupMgrImpl.OnC2SReceivedPacket(cp);
                }
                EventBus.getDefault().post(new EventBaseModel("UpdateGroup"));
            }

            @Override
            public void onFailure(String msg) {
                EventBus.getDefault().post(new EventBaseModel("UpdateGroup"));

            }
        });


    }

    //最近联系（群）
    public void GetGroupContactList() {
        IContactsResource iContactsResources = UtilHttpRequest.getIContactsResource();
        ContactsViewModel.FetchGroupContactList(null, iContactsResources.FetchGroupContactList(GetLocalUserID()), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List array) {
                // Recent group entries are built first, then group offline counts are fetched, so
                // those counts apply to entries that now exist.
                for (int i = 0; i < array.size(); i++) {
                    CmdPacket cp = (CmdPacket) array.get(i);
                    OnRecentGroupItem(cp);
                }
                GetGroupLeavewordInfo();
                EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
                EventBus.getDefault().post(new EventBaseModel("nodata"));
                isNoData = true;
            }

            @Override
            public void onFailure(String msg) {
                EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
                EventBus.getDefault().post(new EventBaseModel("nodata"));
                isNoData = true;
            }
        });
    }


    //接收离线消息
    private void GetGroupLeavewordInfo() {
        IContactsResource iContactsResources = UtilHttpRequest.getIContactsResource();
        ContactsViewModel.FetchGroupLeaveword(null, iContactsResources.FetchGroupLeaveword(GetLocalUserID()), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List array) {
                // Unlike the user version, this goes from first to last. Each message and its
                // count go to the group manager.
                for (int i = 0; i < array.size(); i++) {
                    CmdPacket cp = (CmdPacket) array.get(i);
                    ImsGroupMessage imessage = new ImsGroupMessage();
                    m_application.m_GroupMgrImpl.PopCmdPakcetToImsGroupMessage(cp, imessage);
                    m_application.m_GroupMgrImpl.AddImsMessageItem(imessage, (int) cp.GetAttribUL("count"));
                }
                EventBus.getDefault().post(new EventBaseModel("UpdateContactCount"));
                EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
            }

            @Override
            public void onFailure(String msg) {
                EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
            }
        });
    }

    // 查询公告列表
    private void GetBulletinList() {
        IContactsResource iContactsResources = UtilHttpRequest.getIContactsResource();
        ContactsViewModel.FetchBulletin(null, iContactsResources.FetchBulletin(GetLocalUserID()), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List array) {
                // Each packet is dispatched both here and to the group manager, so both can react
                // to the same bulletin.
                for (int i = 0; i < array.size(); i++) {
                    CmdPacket cp = (CmdPacket) array.get(i);
                    OnC2SReceivedPacket(cp);
                    m_application.m_GroupMgrImpl.OnC2SReceivedPacket(cp);
                }
                EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
            }

            @Override
            public void onFailure(String msg) {
                EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
            }
        });
    }

    // 查询单位列表
    private void GetDepartList() {

        // Both department caches are cleared before the request, so a failed fetch leaves them
        // empty; "UpdateDepart" is posted either way.
        m_application.m_DepartMgrImpl.GetImsDepartItem().clear();
        m_application.m_DepartMgrImpl.GetImsDepartMemberItem().clear();

        IContactsResource iContactsResources = UtilHttpRequest.getIContactsResource();
        ContactsViewModel.FetchDepart(null, iContactsResources.FetchDepart(GetLocalUserID()), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List array) {
                for (int i = 0; i < array.size(); i++) {
                    CmdPacket cp = (CmdPacket) array.get(i);
                    m_application.m_DepartMgrImpl.OnC2SReceivedPacket(cp);
                }
                EventBus.getDefault().post(new EventBaseModel("UpdateDepart"));
            }

            @Override
            public void onFailure(String msg) {
                EventBus.getDefault().post(new EventBaseModel("UpdateDepart"));
            }
        });


    }

    private void OnRecentGroupItem(CmdPacket cp) {
        // Packets for groups the group manager does not know are dropped.
        if (m_application.m_GroupMgrImpl.GetGroupInfo(cp.GetAttribUL("groupid")) == null)
            return;

        ImsMessageItem imsMessageItem = new ImsMessageItem();
        imsMessageItem.m_imsGroupMessageItem = new ImsGroupMessage();
        imsMessageItem.m_imsGroupMessageItem.m_ulGroupID = cp.GetAttribUL("groupid");
        imsMessageItem.m_imsGroupMessageItem.m_szMessage = cp.GetAttrib("msg");
        imsMessageItem.m_imsGroupMessageItem.m_ulAudioCount = cp.GetAttribUL("audiocount");
        // A message with audio shows "语音：" plus the count as its preview, for example 3 gives
        // "语音：3".
        if (imsMessageItem.m_imsGroupMessageItem.m_ulAudioCount > 0)
            imsMessageItem.m_imsGroupMessageItem.m_szMessage = "语音：" + imsMessageItem.m_imsGroupMessageItem.m_ulAudioCount;
        imsMessageItem.m_imsGroupMessageItem.m_ulTime = cp.GetAttribUL("chattime");
        imsMessageItem.m_imsGroupMessageItem.m_ulFromUserID = cp.GetAttribUL("fromuid");
        imsMessageItem.m_imsGroupMessageItem.m_ulRedenvelopeID = cp.GetAttribUL("redenvelopeid");
        imsMessageItem.m_imsGroupMessageItem.m_szRemark = cp.GetAttrib("remark");
        imsMessageItem.m_imsGroupMessageItem.m_szFromUserName = cp.GetAttrib("username");
        imsMessageItem.m_nMessageCount = 0;
        imsMessageItem.m_szType = "group";
        imsMessageItem.m_imsGroupMessageItem.m_szUID = cp.GetAttrib("msgid");

        // Works on the application's IMCImpl list, replaces any entry with the same group id, then
        // appends the new one and sorts.
        List<ImsMessageItem> list = m_application.m_IMCImpl.GetImsMessageItem();
        for (ImsMessageItem listItemImsMessageItem : (list)) {
            if (listItemImsMessageItem.m_szType.equals("group") && listItemImsMessageItem.m_imsGroupMessageItem.m_ulGroupID == imsMessageItem.m_imsGroupMessageItem.m_ulGroupID) {
                list.remove(listItemImsMessageItem);
                break;
            }
        }

        list.add(imsMessageItem);

        Comparator<ImsMessageItem> comparator = new ImsMessageItemComparator();
        Collections.sort(list, comparator);
    }

    // 最近联系人
    private void OnRecentUserItem(CmdPacket cp) {
        // Updates the contact caches first; the same packet is then read again to build the
        // conversation entry.
        OnRecentUser(cp);
        ImsUserItem listItemImsUserItem = new ImsUserItem();
        PopCmdPacketToImsUserItem(cp, listItemImsUserItem);
        // No conversation entry is made when the chat time is 0.
        if (listItemImsUserItem.m_ulChatTime > 0) {
            ImsMessageItem imsMessageItem = new ImsMessageItem();
            imsMessageItem.m_imsMessage = new ImsMessage();
            PopCmdPakcetToImsMessage(cp, imsMessageItem.m_imsMessage);
            imsMessageItem.m_szType = "user";
            if (imsMessageItem.m_imsMessage.m_ulAudioCount > 0)
                imsMessageItem.m_imsMessage.m_szMessage = "语音:" + imsMessageItem.m_imsMessage.m_ulAudioCount;

            for (ImsMessageItem listItemImsMessageItem1 : (m_listMessageItem)) {
                if (listItemImsUserItem.m_ImsUserInfo == null)
                    return;
                if (listItemImsMessageItem1.m_szType.equals("user")
                        && (listItemImsMessageItem1.m_imsMessage.m_ulFromUserID == listItemImsUserItem.m_ImsUserInfo.m_ulUserID
                        || listItemImsMessageItem1.m_imsMessage.m_ulToUserID == listItemImsUserItem.m_ImsUserInfo.m_ulUserID
                        || listItemImsMessageItem1.m_imsMessage.m_ulUserId == listItemImsUserItem.m_ImsUserInfo.m_ulUserID)) {
                    m_listMessageItem.remove(listItemImsMessageItem1);
                    break;
                }
            }
            // The entry is keyed by m_ulUserId and stamped with the contact's chat time rather
            // than the message time.
            imsMessageItem.m_imsMessage.m_ulUserId = listItemImsUserItem.m_ImsUserInfo.m_ulUserID;
            imsMessageItem.m_imsMessage.m_ulTime = listItemImsUserItem.m_ulChatTime;
            m_listMessageItem.add(imsMessageItem);

            Comparator<ImsMessageItem> comparator = new ImsMessageItemComparator();
            Collections.sort(m_listMessageItem, comparator);
        }
    }

    private void OnFetchSysMsg(CmdPacket cpRecv) {
        // Reads msgid0 to msgid(N-1) and sends one FETCH_NEW_SYSMSG request for each. Example:
        // count 2 sends two requests, for msgid0 and msgid1.
        long ulCount = cpRecv.GetAttribUL("count");
        for (int i = 0; i < ulCount; i++) {
            long msgid = cpRecv.GetAttribUL(String.format("msgid%d", i));

            CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_NEW_SYSMSG", GetLocalUserID(), GetLocalUserID());
            cp.PutAttribUL("msgid", msgid);
            m_application.SendCmdPacket(cp);
        }
    }

    private void OnFetchNewSysMsg(CmdPacket cp) {
        if (m_imsSysMsgItem == null || m_imsSysMsgItem.m_imsSysMsg == null)
            m_imsSysMsgItem = new ImsSysMsgItem();
        // When the cached item already holds a message, that same ImsSysMsg object is refilled, so
        // each packet overwrites the previous message fields in memory.
        m_imsSysMsgItem.m_nMsgCount++;
        PopCmdPacketToImsSysMsg(cp, m_imsSysMsgItem.m_imsSysMsg);
        m_application.NotifySysMsg();
        DBMgr.InsertSysMsg(GetLocalUserID(), m_imsSysMsgItem.m_imsSysMsg);//入库
    }

    // 更新联系人列表
    private void OnRecentUser(CmdPacket cp) {
        ImsUserItem listItemImsUserItem = new ImsUserItem();
        // Any existing entry for this user is removed from its group. The old group id is copied
        // onto the new item, so a recent-contact packet does not move the user; the packet's own
        // group id is used only for users not yet cached.
        PopCmdPacketToImsUserItem(cp, listItemImsUserItem);

        Set<Map.Entry<String, List<ImsUserItem>>> set = m_listUserItems.entrySet();
        for (Map.Entry<String, List<ImsUserItem>> en : set) {
            for (ImsUserItem itemUserItem : en.getValue()) {
                if (itemUserItem.m_ImsUserInfo.m_ulUserID == listItemImsUserItem.m_ImsUserInfo.m_ulUserID) {
                    listItemImsUserItem.m_ulGroupID = itemUserItem.m_ulGroupID;
                    en.getValue().remove(itemUserItem);
                    break;
                }
            }
        }
        // A member list is created when the target group has none yet.
        List<ImsUserItem> listUserItems = m_listUserItems.get(String.valueOf(listItemImsUserItem.m_ulGroupID));
        if (listUserItems == null) {
            listUserItems = new ArrayList<ImsUserItem>();
            m_listUserItems.put(String.valueOf(listItemImsUserItem.m_ulGroupID), listUserItems);
        }
        if (listItemImsUserItem.m_ImsUserInfo.m_ulHeaderPhoto > 0) {
            String headerpath = CMTool.getHeadPhotoPath(m_application, listItemImsUserItem.m_ImsUserInfo);
            File fheaderImage = new File(headerpath);
            fheaderImage.exists();
        }
        listUserItems.add(listItemImsUserItem);

        // Each insert re-sorts only the list it touched.
        Comparator<ImsUserItem> comparator = new UserItemComparator();
        Collections.sort(listUserItems, comparator);
    }

    private void OnUserItem(CmdPacket cp) {
        ImsUserItem listItemImsUserItem = new ImsUserItem();
        // Unlike OnRecentUser, the group id comes from the packet, so this can move a user.
        // Example: a user cached under "0" arriving with groupid 5 is removed from "0" and added
        // to "5", which is created if missing.
        PopCmdPacketToImsUserItem(cp, listItemImsUserItem);
        UserInfo user = new UserInfo(listItemImsUserItem.m_ImsUserInfo.m_ulUserID
                + "", listItemImsUserItem.m_ImsUserInfo.m_szNickName,
                Uri.parse(CMTool.getUserHeaderImageUrl(listItemImsUserItem.m_ImsUserInfo.m_ulHeaderPhoto, listItemImsUserItem.m_ImsUserInfo.m_ulUserHeader, listItemImsUserItem.m_ImsUserInfo.m_ulUserID)));
        // The RongIM cache is refreshed for every user item so chat screens show the current
        // nickname and avatar.
        RongIM.getInstance().refreshUserInfoCache(user);
        Set<Map.Entry<String, List<ImsUserItem>>> set = m_listUserItems.entrySet();
        for (Map.Entry<String, List<ImsUserItem>> en : set) {
            for (ImsUserItem itemUserItem : en.getValue()) {
                if (itemUserItem.m_ImsUserInfo.m_ulUserID == listItemImsUserItem.m_ImsUserInfo.m_ulUserID) {
                    en.getValue().remove(itemUserItem);
                    break;
                }
            }
        }
        List<ImsUserItem> listUserItems = m_listUserItems.get(String.valueOf(listItemImsUserItem.m_ulGroupID));
        if (listUserItems == null) {
            listUserItems = new ArrayList<ImsUserItem>();
            m_listUserItems.put(String.valueOf(listItemImsUserItem.m_ulGroupID), listUserItems);
        }

        if (listItemImsUserItem.m_ImsUserInfo.m_ulHeaderPhoto > 0) {
            String headerpath = CMTool.getHeadPhotoPath(m_application, listItemImsUserItem.m_ImsUserInfo);
            File fheaderImage = new File(headerpath);
            fheaderImage.exists();
        }
        listUserItems.add(listItemImsUserItem);

        Comparator<ImsUserItem> comparator = new UserItemComparator();
        Collections.sort(listUserItems, comparator);

        // With a positive chat time, a conversation entry is made with only m_ulUserId and the
        // time set. It replaces any existing entry for that user, matched by sender, recipient or
        // user id.
        if (listItemImsUserItem.m_ulChatTime > 0) {
            ImsMessageItem imsMessageItem = new ImsMessageItem();
            imsMessageItem.m_imsMessage = new ImsMessage();
            imsMessageItem.m_szType = "user";
            imsMessageItem.m_imsMessage.m_ulUserId = listItemImsUserItem.m_ImsUserInfo.m_ulUserID;

            for (ImsMessageItem listItemImsMessageItem1 : (m_listMessageItem)) {
                if (listItemImsUserItem.m_ImsUserInfo == null)
                    return;
                if (listItemImsMessageItem1.m_szType.equals("user")
                        && (listItemImsMessageItem1.m_imsMessage.m_ulFromUserID == listItemImsUserItem.m_ImsUserInfo.m_ulUserID
                        || listItemImsMessageItem1.m_imsMessage.m_ulToUserID == listItemImsUserItem.m_ImsUserInfo.m_ulUserID
                        || listItemImsMessageItem1.m_imsMessage.m_ulUserId == listItemImsUserItem.m_ImsUserInfo.m_ulUserID)) {
                    m_listMessageItem.remove(listItemImsMessageItem1);
                    break;
                }
            }
            imsMessageItem.m_imsMessage.m_ulUserId = listItemImsUserItem.m_ImsUserInfo.m_ulUserID;
            imsMessageItem.m_imsMessage.m_ulTime = listItemImsUserItem.m_ulChatTime;
            m_listMessageItem.add(imsMessageItem);

            Comparator<ImsMessageItem> messageComparator = new ImsMessageItemComparator();
            Collections.sort(m_listMessageItem, messageComparator);
        }

    }

    public void PopCmdPacketToImsNewsAlert(CmdPacket cp, ImsNewsAlert imsNewsAlert) {
        // Copies the subscription's filters, match count, time and owner from the packet.
        imsNewsAlert.m_ulAlertID = cp.GetAttribUL("alertid");
        imsNewsAlert.m_strPlace = cp.GetAttrib("place");
        imsNewsAlert.m_strDepartment = cp.GetAttrib("department");
        imsNewsAlert.m_strProvince = cp.GetAttrib("province");
        imsNewsAlert.m_strCity = cp.GetAttrib("city");
        imsNewsAlert.m_strDistrict = cp.GetAttrib("district");
        imsNewsAlert.m_ulMatchNum = cp.GetAttribUL("matchnum");
        imsNewsAlert.m_ulAddTime = cp.GetAttribUL("addtime");
        imsNewsAlert.m_ulUserID = cp.GetAttribUL("userid");
        imsNewsAlert.m_strType = cp.GetAttrib("type");
    }

    public void OnFetchPolicyAlert(CmdPacket cp) {
        // Adds a new mark or updates one with the same "id". Without a break, the last matching
        // mark wins. OnC2SReceivedPacket does not call this, since FETCH_POLICY_ALERT is a no-op
        // there.
        long id = cp.GetAttribUL("id");
        ImsPolicyAlertMark imsPolicyAlertMark = null;
        for (ImsPolicyAlertMark listImsPolicyAlertMark : m_listPolicyAlert) {
            if (listImsPolicyAlertMark.m_ImsPolicyAlert.m_ulID == id)
                imsPolicyAlertMark = listImsPolicyAlertMark;
        }
        if (imsPolicyAlertMark == null) {
            imsPolicyAlertMark = new ImsPolicyAlertMark();
            m_listPolicyAlert.add(imsPolicyAlertMark);
        }
        m_application.m_IMCImpl.PopCmdPacketToImsPolicyAlert(cp, imsPolicyAlertMark.m_ImsPolicyAlert);

        Comparator<ImsPolicyAlertMark> comparator = new ImsPolicyAlertComparator();
        Collections.sort(m_listPolicyAlert, comparator);
    }

    public void OnDeletePolicyAlert(CmdPacket cp) {
        // On "ok", the first mark whose policy id equals "policyid" is removed, and the method
        // returns at once.
        if (cp.GetAttrib("ret").equals("ok")) {
            long policyid = cp.GetAttribUL("policyid");
            for (int i = 0; i < m_listPolicyAlert.size(); i++) {
                if (m_listPolicyAlert.get(i).m_ImsPolicyAlert.m_ulPolicyID == policyid) {
                    m_listPolicyAlert.remove(i);
                    return;
                }
            }
        }
    }

    public void AddGroup(long ulGroupHeader, String szGroupName, long ulGroupType, String szGroupProvince, String szGroupCity, String szGroupTheme, String szGroupBulletin) {
        // Sent in the "XNS_GROUP" namespace, which OnC2SReceivedPacket here does not handle.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "ADD_GROUP", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("groupheader", ulGroupHeader);
        cp.PutAttrib("groupname", szGroupName);
        cp.PutAttribUL("grouptype", ulGroupType);
        cp.PutAttrib("groupprovince", szGroupProvince);
        cp.PutAttrib("groupcity", szGroupCity);
        cp.PutAttrib("grouptheme", szGroupTheme);
        cp.PutAttrib("groupbulletin", szGroupBulletin);
        m_application.SendCmdPacket(cp);
    }

    public void InviteGroupMember(long ulUserID, long ulGroupID, String szMsg) {
        // Addressed to the invitee; the group id and invitation text go in attributes.
        CmdPacket cp = new CmdPacket("XNS_GROUP", "INVITE_GROUP_MEMBER", GetLocalUserID(), ulUserID);
        cp.PutAttribUL("groupid", ulGroupID);
        cp.PutAttrib("msg", szMsg);
        m_application.SendCmdPacket(cp);
    }

    private void OnUserGroupItem(CmdPacket cp) {
        // A group id that already exists only gets its name updated and the method returns. A new
        // group is appended and given an empty member list if it has none.
        ImsGroupItem ImsGroupItem = new ImsGroupItem();
        PopCmdPacketToImsGroupItem(cp, ImsGroupItem);
        for (ImsGroupItem listGroupItem : m_listUserGroupItems) {
            if (listGroupItem.m_ulGroupID == ImsGroupItem.m_ulGroupID) {
                listGroupItem.m_szGroupName = ImsGroupItem.m_szGroupName;
                return;
            }
        }
        m_listUserGroupItems.add(ImsGroupItem);

        if (m_listUserItems.get(String.valueOf(ImsGroupItem.m_ulGroupID)) == null) {
            List<ImsUserItem> listUserItems = new ArrayList<ImsUserItem>();
            m_listUserItems.put(String.valueOf(ImsGroupItem.m_ulGroupID), listUserItems);
        }
    }

    private void OnDeleteUserGroup(CmdPacket cp) {
        // Removes the header and the whole member list, so users filed under that group disappear
        // from the cache with it.
        long ulGroupID = cp.GetAttribUL("groupid");
        for (ImsGroupItem listGroupItem : m_listUserGroupItems) {
            if (listGroupItem.m_ulGroupID == ulGroupID) {
                m_listUserGroupItems.remove(listGroupItem);
                break;
            }
        }
        if (m_listUserItems != null)
            m_listUserItems.remove(String.valueOf(ulGroupID));
    }

    // 修改分组
    private void OnUpdateFriendGroup(CmdPacket cp) {
        // Moves a cached user to a new group. Unknown users are ignored, and the target list is
        // not re-sorted, unlike in OnUserItem.
        long ulUserID = cp.GetAttribUL("userid");
        long ulGroupID = cp.GetAttribUL("groupid");

        if (m_listUserItems == null)
            return;

        ImsUserItem pUserItem = null;

        Set<Map.Entry<String, List<ImsUserItem>>> en = m_listUserItems.entrySet();
        for (Map.Entry<String, List<ImsUserItem>> entry : en) {
            for (ImsUserItem listUserItem : entry.getValue()) {
                if (listUserItem.m_ImsUserInfo.m_ulUserID == ulUserID) {
                    // The break only leaves the inner loop, so later groups are still scanned and
                    // pUserItem holds the last match.
                    entry.getValue().remove(listUserItem);
                    pUserItem = listUserItem;
                    break;
                }
            }
        }

        if (pUserItem == null)
            return;

        pUserItem.m_ulGroupID = ulGroupID;

        List<ImsUserItem> listUserItems = m_listUserItems.get(String.valueOf(ulGroupID));
        if (listUserItems == null) {
            listUserItems = new ArrayList<ImsUserItem>();
            m_listUserItems.put(String.valueOf(ulGroupID), listUserItems);
        }
        listUserItems.add(pUserItem);
    }

    private void OnSetUserInfo(CmdPacket cp) {
        // The RongIM cache is refreshed first. Then the local info is replaced when the id is
        // ours; otherwise each cached item for that user gets the new info object.
        ImsUserInfo ImsUserInfo = new ImsUserInfo(cp);

        UserInfo user = new UserInfo(ImsUserInfo.m_ulUserID
                + "", ImsUserInfo.m_szNickName,
                Uri.parse(CMTool.getUserHeaderImageUrl(ImsUserInfo.m_ulHeaderPhoto, ImsUserInfo.m_ulUserHeader, ImsUserInfo.m_ulUserID)));
        RongIM.getInstance().refreshUserInfoCache(user);
        if (ImsUserInfo.m_ulUserID == GetLocalUserID()) {
            m_localUserInfo = ImsUserInfo;
        } else {
            Set<Map.Entry<String, List<ImsUserItem>>> en = m_listUserItems.entrySet();
            for (Map.Entry<String, List<ImsUserItem>> entry : en) {
                for (ImsUserItem listUserItem : entry.getValue()) {
                    if (listUserItem.m_ImsUserInfo.m_ulUserID == ImsUserInfo.m_ulUserID) {
                        listUserItem.m_ImsUserInfo = ImsUserInfo;
                        break;
                    }
                }
            }
        }
    }

    private void OnUpdateUserStatus(CmdPacket cp) {
        // The user comes from the packet's from-uid, not from an attribute.
        long ulUserID = cp.GetFromUID();

        if (ulUserID == GetLocalUserID()) {
            m_localUserInfo.m_usStatus = cp.GetAttribUS("status");
            m_localUserInfo.szClient = cp.GetAttrib("client");
        } else {
            Set<Map.Entry<String, List<ImsUserItem>>> en = m_listUserItems.entrySet();
            for (Map.Entry<String, List<ImsUserItem>> entry : en) {
                for (ImsUserItem listUserItem : entry.getValue()) {
                    if (listUserItem.m_ImsUserInfo.m_ulUserID == ulUserID) {
                        listUserItem.m_ImsUserInfo.m_usStatus = cp.GetAttribUS("status");
                        listUserItem.m_ImsUserInfo.szClient = cp.GetAttrib("client");
                        // Only the group list holding the changed user is re-sorted.
                        Comparator<ImsUserItem> comparator = new UserItemComparator();
                        Collections.sort(entry.getValue(), comparator);
                        break;
                    }
                }
            }
        }

    }

    private void OnDeleteFriend(CmdPacket cp) {
        // Removes the user from every group and drops the first user conversation that names them
        // as sender, recipient or user id.
        long ulUserID = cp.GetAttribUL("userid");

        Set<Map.Entry<String, List<ImsUserItem>>> en = m_listUserItems.entrySet();
        for (Map.Entry<String, List<ImsUserItem>> entry : en) {
            for (ImsUserItem listUserItem : entry.getValue()) {
                if (listUserItem.m_ImsUserInfo.m_ulUserID == ulUserID) {
                    entry.getValue().remove(listUserItem);
                    break;
                }
            }
        }

        for (ImsMessageItem listItemImsMessageItem : m_listMessageItem) {
            if (listItemImsMessageItem.m_szType.equals("user")
                    && (listItemImsMessageItem.m_imsMessage.m_ulFromUserID == ulUserID
                    || listItemImsMessageItem.m_imsMessage.m_ulToUserID == ulUserID
                    || listItemImsMessageItem.m_imsMessage.m_ulUserId == ulUserID)) {
                m_listMessageItem.remove(listItemImsMessageItem);
                break;
            }
        }
    }

    //接收消息
    private void OnMessage(CmdPacket cp) {
        // Incoming chats go into RongIM's private conversation with the sender, and m_ulUserId
        // stays unset. Image messages need both a positive image count and a non-empty resource
        // name; audio comes next; everything else is text.
        ImsMessage message = new ImsMessage();
        PopCmdPakcetToImsMessage(cp, message);

        if (message.m_ulBmpCount > 0 && message.m_szResources.length() > 0) {
            String szPath = ImageLoaderUtil.GetChatImageUrl(message.m_szUID, "user", message.m_ulBmpNum);
            final ImsMessage imsMessage = message;

            // The image is downloaded asynchronously, so the RongIM message is inserted only after
            // loading succeeds; failures are only printed.
            ImageLoader.getInstance().loadImage(szPath, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    System.out.println(failReason.toString());
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              final Bitmap loadedImage) {

                    try {
                        File myCaptureFile = new File(CMTool.PIC_DIR,
                                imsMessage.m_szResources);
                        // Both paths are resolved to canonical form, and nothing is written when
                        // the resource name points outside PIC_DIR, for example "../x.jpg".
                        String basePath = new File(String.valueOf(CMTool.PIC_DIR)).getCanonicalPath();
                        if (!basePath.endsWith(File.separator))
                            basePath += File.separator;
                        if (!myCaptureFile.getCanonicalPath().startsWith(basePath))
                            return;
                        myCaptureFile.createNewFile();

                        String strFileName = myCaptureFile.getAbsolutePath();
                        FileOutputStream bos = new FileOutputStream(strFileName);
                        // Saved as JPEG at quality 60 under the resource name.
                        loadedImage.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                        bos.close();

                        String localPicUrl = ImageLoaderUtil.GetChatImageUrl(imsMessage.m_szUID, "user", imsMessage.m_ulBmpNum, 0, 0);
                        Uri imgUri = Uri.fromFile(myCaptureFile);

                        Uri localUri = Uri.parse(localPicUrl);

                        // The saved file's URI is passed as the first argument and the URL from
                        // GetChatImageUrl with 0, 0 as the second.
                        ImageMessage imageMessage = ImageMessage.obtain(imgUri, localUri, true);

                        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE,
                                imsMessage.m_ulFromUserID + "", imsMessage.m_ulFromUserID + "", imageMessage, null);

                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else if (message.m_ulAudioCount > 0) {
            // Same name format PopCmdPakcetToImsMessage uses when it caches inline audio, for
            // example from 42 to 7 at time 1000 gives "42-7-1000.amr". A packet that carried the
            // audio therefore finds the file present and skips the download.
            String name = String.format("%s/%d-%d-%d.amr", CMTool.RECORD_DIR, message.m_ulFromUserID, message.m_ulToUserID, message.m_ulTime);
            final File fileAudio = new File(name);
            if (!fileAudio.exists()) {
                IContactsResource iContactsResources = UtilHttpRequest.getIContactsResource();
                ContactsViewModel.FetchChatVoice(null, iContactsResources.FetchChatVoice("user", message.m_szUID), new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        try {
                            String info = map.get("ret");
                            // Replies that are missing, empty or contain "Execution Error" are
                            // dropped. Otherwise the Base64 text is decoded and written to the
                            // same file name before the voice message is inserted.
                            if (info == null || info.length() <= 0 || info.contains("Execution Error"))
                                return;

                            byte[] bytes = Base64.decode(info, Base64.DEFAULT);
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(name));
                            bos.write(bytes, 0, bytes.length);
                            bos.flush();
                            bos.close();

                            VoiceMessage voiceMessage = VoiceMessage.obtain(Uri.fromFile(fileAudio), (int) message.m_ulAudioCount);

                            RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, message.m_ulFromUserID + "", message.m_ulFromUserID + "", voiceMessage, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
            } else {
                // The audio count is cast to int and used as the voice message duration.
                VoiceMessage voiceMessage = VoiceMessage.obtain(Uri.fromFile(fileAudio), (int) message.m_ulAudioCount);

                RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, message.m_ulFromUserID + "", message.m_ulFromUserID + "", voiceMessage, null);
            }
        } else {
            TextMessage myTextMessage = TextMessage.obtain(message.m_szMessage);

            RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, message.m_ulFromUserID + "", message.m_ulFromUserID + "", myTextMessage, null);
        }
    }

    private void OnSetTheme(CmdPacket cp) {
        // Unknown users are ignored; the local user's theme is written to m_localUserInfo.
        if (cp.GetFromUID() == GetLocalUserID())
            m_localUserInfo.m_szTheme = cp.GetAttrib("theme");
        else {
            ImsUserInfo userInfo = GetUserInfo(cp.GetFromUID());
            if (userInfo != null)
                userInfo.m_szTheme = cp.GetAttrib("theme");
        }
    }

    private void OnHasBulletin(CmdPacket cp) {
        // Answers the notice by asking for all bulletins, using the id in m_localUserInfo for both
        // addresses.
        CmdPacket cp2 = new CmdPacket("XNS_IM", "FETCH_BULLETIN", m_localUserInfo.m_ulUserID, m_localUserInfo.m_ulUserID);
        cp2.PutAttribUL("all", 1);
        m_application.SendCmdPacket(cp2);
    }

    private void OnFetchBulletin(CmdPacket cp2) {
        // Each bulletin is prepended as a notice, and the single "sys" conversation entry is
        // reused with its unread count raised by one and moved to index 0 without sorting.
        // Example: an entry with 2 unread becomes 3 and moves to the top.
        m_application.VibrateNotice();
        ImsSysNotify imsSysNotify = new ImsSysNotify();
        PopCmdPacketToImsSysNotify(cp2, imsSysNotify);
        m_listSysNotify.add(0, imsSysNotify);

        ImsMessageItem imsMessageItem = null;
        for (ImsMessageItem listItemImsMessageItem : m_listMessageItem) {
            if (listItemImsMessageItem.m_szType.equals("sys")) {
                imsMessageItem = listItemImsMessageItem;
                m_listMessageItem.remove(listItemImsMessageItem);
                break;
            }
        }
        if (imsMessageItem == null)
            imsMessageItem = new ImsMessageItem();
        imsMessageItem.m_imsSysNotify = imsSysNotify;
        imsMessageItem.m_nMessageCount++;
        imsMessageItem.m_szType = "sys";

        m_listMessageItem.add(0, imsMessageItem);

        // Asks for the next bulletin as soon as one is handled, so the chain ends only when no
        // further FETCH_BULLETIN packet arrives.
        FetchBulletin();
    }

    private void OnFetchLeaveWord(CmdPacket cp) {
        ImsMessage message = new ImsMessage();
        PopCmdPakcetToImsMessage(cp, message);

        // Each offline message raises the conversation's unread count and is stored in the
        // database.
        AddImsMessageItem(message);
        DBMgr.InsertImsMsg(GetLocalUserID(), message);

        // Only the first offline message raises a notification, and only when the sender is
        // cached. The flag is set even when no notification was shown.
        if (!m_bIsLeaveWordNotified) {
            ImsUserInfo userInfo = GetUserInfo(message.m_ulFromUserID);
            if (userInfo != null)
                m_application.NotifyChat(userInfo.m_szNickName, CMTool.EmotionToChianReplace(message.m_szMessage), "user", userInfo.m_ulUserID);

            m_bIsLeaveWordNotified = true;
        }

        // Asks for the next offline message straight away, repeating the pattern used for
        // bulletins.
        FetchLeaveWord();
    }

    private void OnDeleteRecentFriend(CmdPacket cp) {
        // Removes only the first user conversation that names this friend as sender, recipient or
        // user id.
        long ulFriendID = cp.GetAttribUL("friendid");
        for (ImsMessageItem listItemImsMessageItem : m_listMessageItem) {
            if (listItemImsMessageItem.m_szType.equals("user")
                    && (listItemImsMessageItem.m_imsMessage.m_ulFromUserID == ulFriendID
                    || listItemImsMessageItem.m_imsMessage.m_ulToUserID == ulFriendID
                    || listItemImsMessageItem.m_imsMessage.m_ulUserId == ulFriendID)) {
                m_listMessageItem.remove(listItemImsMessageItem);
                break;
            }
        }
    }

    private void OnNewsAlert(CmdPacket cp) {
        // Updates the mark with the same alert id or appends a new one. Its alert object is always
        // rebuilt from the packet, while the mark's other fields are kept.
        long ulAlertID = cp.GetAttribUL("alertid");

        ImsNewsAlertMark imsNewsAlertMark = null;
        for (ImsNewsAlertMark listImsNewsAlertMark : m_listNewsAlert) {
            if (listImsNewsAlertMark.m_imsNewsAlert.m_ulAlertID == ulAlertID)
                imsNewsAlertMark = listImsNewsAlertMark;
        }
        if (imsNewsAlertMark == null) {
            imsNewsAlertMark = new ImsNewsAlertMark();
            m_listNewsAlert.add(imsNewsAlertMark);
        }
        imsNewsAlertMark.m_imsNewsAlert = new ImsNewsAlert(cp);


        Comparator<ImsNewsAlertMark> comparator = new ImsNewsSubscribeComparator();
        Collections.sort(m_listNewsAlert, comparator);
    }

    private void OnMeetingTickets(CmdPacket cp) {
        // The packet is parsed once to build the ticket, ignored if its "ticket_ticketid" is
        // already cached, and otherwise added, parsed into the same object again and sorted.
        ImsMeetingTicket m_meetingTicket = new ImsMeetingTicket();
        PopCmdPacketToImsMeetingTicket(cp, m_meetingTicket);
        long ticketid = cp.GetAttribUL("ticket_ticketid");
        for (ImsMeetingTicket t : m_listMeetingTickets) {
            if (t.m_ulTicketID == ticketid) {
                return;
            }
        }
        m_listMeetingTickets.add(m_meetingTicket);
        PopCmdPacketToImsMeetingTicket(cp, m_meetingTicket);
        Comparator<ImsMeetingTicket> comparator = new ImsMeetingTicketComparator();
        Collections.sort(m_listMeetingTickets, comparator);

    }

    private void OnAddPolicyAlert(CmdPacket cp) {
    }

    private void OnDeleteNewsAlert(CmdPacket cp) {
        // The cached mark is removed only when "ret" equals "err_no".
        if (cp.GetAttrib("ret").equals("err_no")) {
            long ulAlertID = cp.GetAttribUL("alertid");
            for (ImsNewsAlertMark listImsNewsAlertMark : m_listNewsAlert) {
                if (listImsNewsAlertMark.m_imsNewsAlert.m_ulAlertID == ulAlertID) {
                    m_listNewsAlert.remove(listImsNewsAlertMark);
                    break;
                }
            }
        }
    }

    public void FetchLeaveWord() {
        // Each reply is handled by OnFetchLeaveWord, which calls this again.
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_LEAVEWORD", GetLocalUserID(), GetLocalUserID());
        m_application.SendCmdPacket(cp);
    }

    public void FetchHistoryWord(long ulFriendID, String szKey, int nStartRow, int nRowCout) {
        // A null key is sent as ""; the friend, key and paging select the history rows.
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_HISTORYWORD", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("friendid", ulFriendID);
        cp.PutAttrib("key", szKey == null ? "" : szKey);
        cp.PutAttribUL("startrow", nStartRow);
        cp.PutAttribUL("rowcount", nRowCout);
        m_application.SendCmdPacket(cp);
    }

    public void FetchBulletin() {
        // "all" is set to 1, as in OnHasBulletin.
        CmdPacket cp = new CmdPacket("XNS_IM", "FETCH_BULLETIN", GetLocalUserID(), GetLocalUserID());
        cp.PutAttribUL("all", 1);
        m_application.SendCmdPacket(cp);
    }

    public void UpdateUserLoaction() {
        CmdPacket cp = new CmdPacket("XNS_IM", "UPDATE_USER_LOCATION", GetLocalUserID(), GetLocalUserID());
        // The packet is built first but nothing is sent while no province is known.
        if (MyApplication.m_szLocationProvince == null)
            return;
        cp.PutAttrib("province", MyApplication.m_szLocationProvince);
        cp.PutAttrib("city", MyApplication.m_szLocationCity);
        // Latitude and longitude are sent as double attributes.
        cp.PutAttribDB("latitude", MyApplication.m_ulatitude);
        cp.PutAttribDB("longitude", MyApplication.m_ulongitude);

        m_application.SendCmdPacket(cp);
    }

    public void PopCmdPacketToImsUserItem(CmdPacket cp, ImsUserItem ImsUserItem) {
        // Builds a new ImsUserInfo from the packet each time, so items never share an info object;
        // group, inviter, accept flag and chat time come from the same packet.
        ImsUserItem.m_ImsUserInfo = new ImsUserInfo(cp);

        ImsUserItem.m_ulGroupID = cp.GetAttribUL("groupid");
        ImsUserItem.m_ulInvitatorID = cp.GetAttribUL("invitatorid");
        ImsUserItem.m_ucAcceptFlag = cp.GetAttribUC("acceptflag");

        ImsUserItem.m_ulChatTime = cp.GetAttribUL("chattime");
    }

    public static void PopCmdPacketToImsNews(CmdPacket cp, ImsNews imsNews) {
        // Static, so it can be used without an instance. Missing attributes take whatever
        // GetAttrib returns for them.
        imsNews.m_ulNewsID = cp.GetAttribUL("newsid");
        imsNews.m_ulWebNewsID = cp.GetAttribUL("web_newsid");
        imsNews.m_szTitle = cp.GetAttrib("title");
        imsNews.m_ulDate = cp.GetAttribUL("date");
        imsNews.m_ulViewCount = cp.GetAttribUL("viewcount");
        imsNews.m_szContent = cp.GetAttrib("content");

        imsNews.m_szPlace = cp.GetAttrib("place");
        imsNews.m_szDepartment = cp.GetAttrib("department");
        imsNews.m_szProvince = cp.GetAttrib("province");
        imsNews.m_szCity = cp.GetAttrib("city");
        imsNews.m_szDistrict = cp.GetAttrib("district");

        imsNews.m_szIndustry = cp.GetAttrib("industry");
        imsNews.m_szField = cp.GetAttrib("field");
        imsNews.m_szScale = cp.GetAttrib("scale");

        imsNews.m_szPic = cp.GetAttrib("pic");
        imsNews.m_szType = cp.GetAttrib("type");
        imsNews.m_ulCommentCount = cp.GetAttribUL("commentcount");

        //政策诠释内容
        imsNews.m_szDetail = cp.GetAttrib("policydetail");
        imsNews.m_szPolicypic = cp.GetAttrib("policypic");
    }

    public void PopCmdPacketToRedEnvelopeGetMoney(CmdPacket cp, RedEnvelopeGetMoney model){
        model.m_ulGetMoneyID = cp.GetAttribUL("getmoneyid");
        model.m_ulUserID = cp.GetAttribUL("userid");
        model.m_szGetMoney=cp.GetAttrib("getmoney");
        model.m_ulTransferDate=cp.GetAttribUL("transferdate");
        model.m_ulState = cp.GetAttribUL("state");
        model.m_ulEnchashmentDate = cp.GetAttribUL("enchashmentdate");
        model.m_szBankAccountHolder = cp.GetAttrib("bankaccountholder");
        model.m_szBankNumber=cp.GetAttrib("banknumber");
        model.m_szBankName=cp.GetAttrib("bankname");
        model.m_szMobile=cp.GetAttrib("mobile");
    }

    public void PopCmdPacketToImsNewsInterpretation(CmdPacket cp, ImsNews ImsNews) {
        ImsNews.m_ulNewsID = cp.GetAttribUL("newsid");
        ImsNews.m_ulWebNewsID = cp.GetAttribUL("web_newsid");
        // The title comes from "policytitle" when it is non-empty, otherwise from "title"; the
        // content comes from "policydetail". Example: an empty "policytitle" gives the "title"
        // value.
        ImsNews.m_szTitle = cp.GetAttrib(cp.GetAttrib("policytitle") == null || cp.GetAttrib("policytitle").length() == 0 ? "title" : "policytitle");
        ImsNews.m_ulDate = cp.GetAttribUL("date");
        ImsNews.m_ulViewCount = cp.GetAttribUL("viewcount");
        ImsNews.m_szContent = cp.GetAttrib("policydetail");

        ImsNews.m_szPlace = cp.GetAttrib("place");
        ImsNews.m_szDepartment = cp.GetAttrib("department");
        ImsNews.m_szProvince = cp.GetAttrib("province");
        ImsNews.m_szCity = cp.GetAttrib("city");
        ImsNews.m_szDistrict = cp.GetAttrib("district");

        ImsNews.m_szIndustry = cp.GetAttrib("industry");
        ImsNews.m_szField = cp.GetAttrib("field");
        ImsNews.m_szScale = cp.GetAttrib("scale");

        ImsNews.m_szPic = cp.GetAttrib("pic");
        ImsNews.m_szType = cp.GetAttrib("type");
        ImsNews.m_ulCommentCount = cp.GetAttribUL("commentcount");

        ImsNews.m_szPolicypic = cp.GetAttrib("policypic");


    }

    public void PopCmdPacketToImsMeeting(CmdPacket cp, ImsMeeting ImsMeeting) {
        // Copies the meeting fields from unprefixed attributes plus the "ticket_"-prefixed sale
        // settings.
        ImsMeeting.m_ulMeetingID = cp.GetAttribUL("meetingid");
        ImsMeeting.m_szName = cp.GetAttrib("name");
        ImsMeeting.m_szProvince = cp.GetAttrib("province");
        ImsMeeting.m_szCity = cp.GetAttrib("city");
        ImsMeeting.m_szRegion = cp.GetAttrib("region");
        ImsMeeting.m_szAddress = cp.GetAttrib("address");
        ImsMeeting.m_ulStartTime = cp.GetAttribUL("starttime");
        ImsMeeting.m_ulEndTime = cp.GetAttribUL("endtime");
        ImsMeeting.m_szSponsor = cp.GetAttrib("sponsor");
        ImsMeeting.m_szOrganizer = cp.GetAttrib("organizer");
        ImsMeeting.m_szBanner = cp.GetAttrib("banner");
        ImsMeeting.m_ulQuota = cp.GetAttribUL("quota");
        ImsMeeting.m_szBrief = cp.GetAttrib("brief");
        ImsMeeting.m_szTicketType = cp.GetAttrib("ticket_type");
        ImsMeeting.m_szTicketPrice = cp.GetAttrib("ticket_price");
        ImsMeeting.m_szTicketPay = cp.GetAttrib("ticket_pay");
        ImsMeeting.m_ulTicketSellTime = cp.GetAttribUL("ticket_selltime");
        ImsMeeting.m_ulTicketOverTime = cp.GetAttribUL("ticket_overtime");
        ImsMeeting.m_ulAddTime = cp.GetAttribUL("addtime");
        ImsMeeting.m_ulCreatorID = cp.GetAttribUL("creatorid");
        ImsMeeting.m_ulStatus = cp.GetAttribUL("status");
        ImsMeeting.m_szTicketSetting = cp.GetAttrib("ticket_setting");
        ImsMeeting.m_ulPeople = cp.GetAttribUL("people");
        ImsMeeting.m_ulGroupID = cp.GetAttribUL("groupid");
        ImsMeeting.m_szGroupList = cp.GetAttrib("grouplist");
        ImsMeeting.m_ulIsShowJoinBtn = cp.GetAttribUL("isShowJoinBtn");
    }

    public void PopCmdPacketToImsMeetingPlace(CmdPacket cp, ImsMeetingPlace ImsMeetingPlace) {
        // Copies the four place fields.
        ImsMeetingPlace.m_ulPlaceID = cp.GetAttribUL("placeid");
        ImsMeetingPlace.m_ulMeetingID = cp.GetAttribUL("meetingid");
        ImsMeetingPlace.m_szMeetingPlace = cp.GetAttrib("meetingplace");
        ImsMeetingPlace.m_ulAddTime = cp.GetAttribUL("addtime");
    }

    public void PopCmdPacketToImsMeetingTicket(CmdPacket cp, ImsMeetingTicket ImsMeetingTicket) {
        // Fills the nested meeting from the same packet first, then the "ticket_" fields. The
        // ticket's m_imsMeeting must be non-null.
        this.PopCmdPacketToImsMeeting(cp, ImsMeetingTicket.m_imsMeeting);

        ImsMeetingTicket.m_ulTicketID = cp.GetAttribUL("ticket_ticketid");
        ImsMeetingTicket.m_ulUserID = cp.GetAttribUL("ticket_userid");
        ImsMeetingTicket.m_szTicketName = cp.GetAttrib("ticket_name");
        ImsMeetingTicket.m_szEmail = cp.GetAttrib("ticket_email");
        ImsMeetingTicket.m_szMobile = cp.GetAttrib("ticket_mobile");
        ImsMeetingTicket.m_szOther = cp.GetAttrib("ticket_other");
        ImsMeetingTicket.m_szCode = cp.GetAttrib("ticket_code");
        ImsMeetingTicket.m_ulTicketStatus = cp.GetAttribUL("ticket_status");
        ImsMeetingTicket.m_ulSignin = cp.GetAttribUL("ticket_signin");
        ImsMeetingTicket.m_ulTicketMeetingID = cp.GetAttribUL("ticket_meetingid");
        ImsMeetingTicket.m_ulTicketAddTime = cp.GetAttribUL("ticket_addtime");
        ImsMeetingTicket.m_ulSigninTime = cp.GetAttribUL("ticket_signintime");
        ImsMeetingTicket.m_ulTicketVerifyTime = cp.GetAttribUL("ticket_verifytime");
        ImsMeetingTicket.m_ulMajorTicketID = cp.GetAttribUL("ticket_majorticketid");

        ImsMeetingTicket.m_imsMeeting.m_ulActivityCount = cp.GetAttribUL("activityCount");

    }

    public void PopCmdPacketToImsSysMsg(CmdPacket cp, ImsSysMsg imsSysMsg) {
        imsSysMsg.m_ulMsgID = cp.GetAttribUL("msgid");
        imsSysMsg.m_szMsgTitle = cp.GetAttrib("title");
        imsSysMsg.m_szMsgIntro = cp.GetAttrib("intro");
        imsSysMsg.m_szMsgURL = cp.GetAttrib("url");
        imsSysMsg.m_szMsgType = cp.GetAttrib("type");
        imsSysMsg.m_ulMsgTime = cp.GetAttribUL("time");
        imsSysMsg.m_szSendUser = cp.GetAttrib("senduser");
        imsSysMsg.m_ulSendUserID = cp.GetAttribUL("senduserid");
        // Every parsed system message starts unread.
        imsSysMsg.m_bMsgIsRead = false;
    }

    public void PopCmdPacketToImsGroupItem(CmdPacket cp, ImsGroupItem ImsGroup) {
        // Only the id and name are copied; the member list lives in m_listUserItems.
        ImsGroup.m_ulGroupID = cp.GetAttribUL("groupid");
        ImsGroup.m_szGroupName = cp.GetAttrib("groupname");
    }

    public void PopCmdPacketToImsGroupMemberItem(CmdPacket cp, ImsGroupMemberItem ImsGroupMember) {
        ImsGroupMember.m_ulGroupID = cp.GetAttribUL("groupid");
        // The member's user details come from the same packet through the ImsUserInfo constructor.
        ImsGroupMember.m_szMemberType = cp.GetAttrib("membertype");

        ImsGroupMember.m_imsUserInfo = new ImsUserInfo(cp);
    }

    public void PopCmdPakcetToImsMessage(CmdPacket cp, ImsMessage msg) {
        msg.m_ulToUserID = cp.GetToUID();
        msg.m_ulFromUserID = cp.GetFromUID();
        // The time defaults to the current Unix time in seconds and is replaced by the packet's
        // "time" when that is non-zero.
        msg.m_ulTime = Calendar.getInstance().getTimeInMillis() / 1000;
        msg.m_ulTime = cp.GetAttribUL("time") == 0 ? msg.m_ulTime : cp.GetAttribUL("time");
        msg.m_szMessage = cp.GetAttrib("msg");
        msg.m_ulFontSize = cp.GetAttribUL("fontsize");
        msg.m_ulFontColor = cp.GetAttribUL("fontcolor");
        msg.m_ulFontFlag = cp.GetAttribUL("fontflag");
        msg.m_szFontFace = cp.GetAttrib("fontface");
        msg.m_ulAudioCount = cp.GetAttribUL("audiocount");
        msg.m_ulBmpCount = cp.GetAttribUL("bmpcount");
        msg.m_ulRedenvelopeID = cp.GetAttribUL("redenvelopeid");
        msg.m_ulRedenvelopeMoney = cp.GetAttribUL("money");
        msg.m_szRemark = cp.GetAttrib("remark");
        // An empty or missing remark becomes the default greeting text.
        if (msg.m_szRemark == null || msg.m_szRemark.length() == 0) {
            msg.m_szRemark = "恭喜发财，大吉大利！";
        }

        // Width and height are kept as comma-terminated lists, one value per image, for example
        // "640," for one image.
        msg.m_szImageWidth = cp.GetAttrib("width") + ",";
        msg.m_szImageHeight = cp.GetAttrib("height") + ",";
        if (msg.m_szMessage != null && msg.m_ulBmpCount == 0) {
            // With no image count in the packet, images are counted by the "/:<bo>" markers. The
            // -1 limit keeps trailing empty parts, so N markers give N+1 parts and N images.
            // Example: "a/:<bo>b/:<bo>" splits into 3 parts and gives 2.
            String[] arrayText = msg.m_szMessage.split("/:<bo>", -1);
            msg.m_ulBmpCount = arrayText.length - 1;
            if (msg.m_ulBmpCount == 1) {
                // For a single image, the per-image "bmpdata0" size is used only when the
                // top-level width produced just ",".
                if (msg.m_szImageWidth.equals(",")) {
                    msg.m_szImageWidth = cp.GetAttrib("bmpdata0.width") + ",";
                    msg.m_szImageHeight = cp.GetAttrib("bmpdata0.height") + ",";
                }
            } else if (msg.m_ulBmpCount > 1) {
                // For several images the lists are rebuilt from bmpdata0 to bmpdata(N-1). Example:
                // 2 images give "w0,w1,".
                msg.m_szImageWidth = "";
                msg.m_szImageHeight = "";
                for (int i = 0; i < msg.m_ulBmpCount; i++) {
                    msg.m_szImageWidth += cp.GetAttrib("bmpdata" + i + ".width") + ",";
                    msg.m_szImageHeight += cp.GetAttrib("bmpdata" + i + ".height") + ",";
                }
            }
        } else {
            // Same size handling as above, for packets that already carry a positive image count.
            if (msg.m_ulBmpCount > 0) {
                if (msg.m_ulBmpCount == 1) {
                    if (msg.m_szImageWidth.equals(",")) {
                        msg.m_szImageWidth = cp.GetAttrib("bmpdata0.width") + ",";
                        msg.m_szImageHeight = cp.GetAttrib("bmpdata0.height") + ",";
                    }
                } else if (msg.m_ulBmpCount > 1) {
                    msg.m_szImageWidth = "";
                    msg.m_szImageHeight = "";
                    for (int i = 0; i < msg.m_ulBmpCount; i++) {
                        msg.m_szImageWidth += cp.GetAttrib("bmpdata" + i + ".width") + ",";
                        msg.m_szImageHeight += cp.GetAttrib("bmpdata" + i + ".height") + ",";
                    }
                }
            }
        }
        // When only commas are left, for example ",,", both size strings are cleared so senders
        // skip the size attributes.
        if (StringUtils.isEmpty(msg.m_szImageWidth.replaceAll(",", ""))) {
            msg.m_szImageWidth = "";
            msg.m_szImageHeight = "";
        }

        msg.m_data = cp.GetAttribDT();
        msg.m_szUID = cp.GetAttrib("msgid");
        msg.m_szResources = cp.GetAttrib("resources");

        // 将语音缓存到本地文件中
        if (msg.m_ulAudioCount > 0 && msg.m_data != null) {
            try {
                // The buffer is rewound to position 0 with its limit set to capacity, so the whole
                // capacity is written whatever its earlier state. The file name matches the one
                // OnMessage checks.
                msg.m_data.position(0);
                msg.m_data.limit(msg.m_data.capacity());
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(String.format("%s/%d-%d-%d.amr", CMTool.RECORD_DIR, msg.m_ulFromUserID, msg.m_ulToUserID, msg.m_ulTime)));
                byte bytes[] = new byte[msg.m_data.capacity()];
                msg.m_data.get(bytes);
                bos.write(bytes, 0, bytes.length);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void PopCmdPacketToImsSysNotify(CmdPacket cp, ImsSysNotify imsSysNotify) {
        imsSysNotify.m_usType = cp.GetAttribUS("type");
        imsSysNotify.m_ulUID = cp.GetAttribUL("uid");
        imsSysNotify.m_ulFromUID = cp.GetAttribUL("fromuid");
        imsSysNotify.m_szFromNickName = cp.GetAttrib("fromusername");
        imsSysNotify.m_ulToUID = cp.GetAttribUL("touid");
        imsSysNotify.m_ulTime = cp.GetAttribUL("time");
        imsSysNotify.m_szMsg = cp.GetAttrib("msg");
        imsSysNotify.m_ulGroupID = cp.GetAttribUL("groupid");
        imsSysNotify.m_ulStatus = cp.GetAttribUL("result");
        imsSysNotify.m_ulUserHeader = cp.GetAttribUL("userheader");
        imsSysNotify.m_ulHeaderPhoto = cp.GetAttribUL("headerphoto");

        // Types 1, 2 and 3 get request, accepted and rejected texts built from the sender's
        // nickname; any other type gets the generic "好友通知".
        if (imsSysNotify.m_usType == 1)
            imsSysNotify.m_szNotifyText = imsSysNotify.m_szFromNickName + "请求加您为好友";
        else if (imsSysNotify.m_usType == 2)
            imsSysNotify.m_szNotifyText = imsSysNotify.m_szFromNickName + "接受了您的好友请求";
        else if (imsSysNotify.m_usType == 3)
            imsSysNotify.m_szNotifyText = imsSysNotify.m_szFromNickName + "拒绝了您的好友请求";
        else
            imsSysNotify.m_szNotifyText = "好友通知";

    }

    public void PushImsMessageToCmdPakcet(ImsMessage message, CmdPacket cp) {
        // From and to come from the message, replacing the zeros SendMessage started with.
        cp.SetToUID(message.m_ulToUserID);
        cp.SetFromUID(message.m_ulFromUserID);

        cp.PutAttrib("msg", message.m_szMessage);
        cp.PutAttribUL("fontsize", message.m_ulFontSize);
        cp.PutAttribUL("fontcolor", message.m_ulFontColor);
        cp.PutAttribUL("fontflag", message.m_ulFontFlag);
        cp.PutAttrib("fontface", message.m_szFontFace);
        cp.PutAttribUL("audiocount", message.m_ulAudioCount);
        cp.PutAttribUL("bmpcount", message.m_ulBmpCount);
        cp.PutAttribDT(message.m_data);

        // "httpdata" and "resources" are sent only when both are present.
        if (message.m_szHttpData != null && message.m_szResources != null) {
            cp.PutAttrib("httpdata", message.m_szHttpData);
            cp.PutAttrib("resources", message.m_szResources);
        }
    }

    public void PopCmdPacketToImsServicerInfo(CmdPacket cp, ImsServicerInfo ImsServicerInfo) {
        // Copies the servicer fields field by field from same-named attributes.
        ImsServicerInfo.m_ulServID = cp.GetAttribUL("servicerid");
        ImsServicerInfo.m_szServName = cp.GetAttrib("servname");
        ImsServicerInfo.m_szServType = cp.GetAttrib("servtype");
        ImsServicerInfo.m_szServScope = cp.GetAttrib("servscope");
        ImsServicerInfo.m_szServProduct = cp.GetAttrib("servproduct");
        ImsServicerInfo.m_szServBrief = cp.GetAttrib("servbrief");
        ImsServicerInfo.m_szServCertify = cp.GetAttrib("servcertify");
        ImsServicerInfo.m_szProvince = cp.GetAttrib("province");
        ImsServicerInfo.m_szCity = cp.GetAttrib("city");
        ImsServicerInfo.m_szRegion = cp.GetAttrib("region");
        ImsServicerInfo.m_szRegAddress = cp.GetAttrib("regaddress");
        ImsServicerInfo.m_szZipCode = cp.GetAttrib("zipcode");
        ImsServicerInfo.m_ulRegTime = cp.GetAttribUL("regtime");
        ImsServicerInfo.m_szRegCapital = cp.GetAttrib("regcapital");
        ImsServicerInfo.m_szContactName = cp.GetAttrib("contactname");
        ImsServicerInfo.m_szTelephone = cp.GetAttrib("telephone");
        ImsServicerInfo.m_szMobile = cp.GetAttrib("mobile");
        ImsServicerInfo.m_szEmail = cp.GetAttrib("email");
        ImsServicerInfo.m_ulUserID = cp.GetAttribUL("userid");
    }

    public void PopCmdPacketToImsPolicy(CmdPacket cp, ImsPolicy ImsPolicy) {
        // Only the title and policy id are copied.
        ImsPolicy.m_szTitle = cp.GetAttrib("title");
        ImsPolicy.m_ulPolicyID = cp.GetAttribUL("policyid");
    }

    public void PopCmdPacketToImsPolicyType(CmdPacket cp, ImsPolicyType imsPolicyType) {
        // Central and local ids stay strings, matching what FetchPolicyList sends.
        imsPolicyType.m_ulTypeID = cp.GetAttribUL("typeid");
        imsPolicyType.m_szTypeName = cp.GetAttrib("typename");
        imsPolicyType.m_szCentralID = cp.GetAttrib("centralid");
        imsPolicyType.m_szLocalID = cp.GetAttrib("localid");
    }

    public void PopCmdPacketToImsPolicyAlert(CmdPacket cp, ImsPolicyAlert ImsPolicyAlert) {
        // Fills the alert in place; its mark's position in the list is fixed by the caller's sort.
        ImsPolicyAlert.m_ulID = cp.GetAttribUL("id");
        ImsPolicyAlert.m_ulUserID = cp.GetAttribUL("userid");
        ImsPolicyAlert.m_ulPolicyID = cp.GetAttribUL("policyid");
        ImsPolicyAlert.m_ulAddTime = cp.GetAttribUL("addtime");
        ImsPolicyAlert.m_szTitle = cp.GetAttrib("title");
        ImsPolicyAlert.m_ulMatchNum = cp.GetAttribUL("matchnum");
    }

    public void PopCmdPacketToImsWechatNews(CmdPacket cp, ImsWechatNews ImsWechatNews) {
        // Copies the wechat message id and URL alongside the usual news fields.
        ImsWechatNews.m_ulNewsID = cp.GetAttribUL("newsid");
        ImsWechatNews.m_ulWeChatMsgID = cp.GetAttribUL("wechat_msgid");
        ImsWechatNews.m_strWeChatURL = cp.GetAttrib("wechat_url");
        ImsWechatNews.m_strTitle = cp.GetAttrib("title");
        ImsWechatNews.m_strContent = cp.GetAttrib("content");
        ImsWechatNews.m_strPic = cp.GetAttrib("pic");
        ImsWechatNews.m_ulViewCount = cp.GetAttribUL("viewcount");
        ImsWechatNews.m_ulDate = cp.GetAttribUL("date");
        ImsWechatNews.m_ulParentID = cp.GetAttribUL("parentid");
    }

    public void PopCmdPacketToImsCorpInfo(CmdPacket cp, ImsCorpInfo ImsCorpInfo) {
        // The high-tech flag is read as an unsigned char; the rest are strings or unsigned longs.
        ImsCorpInfo.m_ulCorpID = cp.GetAttribUL("corpid");
        ImsCorpInfo.m_strCorpName = cp.GetAttrib("corpname");
        ImsCorpInfo.m_strIndustry = cp.GetAttrib("industry");
        ImsCorpInfo.m_strTechField = cp.GetAttrib("techfield");
        ImsCorpInfo.m_strContactName = cp.GetAttrib("contactname");
        ImsCorpInfo.m_strTelephone = cp.GetAttrib("telephone");
        ImsCorpInfo.m_strMobile = cp.GetAttrib("mobile");
        ImsCorpInfo.m_strEmail = cp.GetAttrib("email");
        ImsCorpInfo.m_strProvince = cp.GetAttrib("province");
        ImsCorpInfo.m_strCity = cp.GetAttrib("city");
        ImsCorpInfo.m_strRegion = cp.GetAttrib("region");
        ImsCorpInfo.m_strRegAddress = cp.GetAttrib("regaddress");
        ImsCorpInfo.m_strZipCode = cp.GetAttrib("zipcode");
        ImsCorpInfo.m_ulRegTime = cp.GetAttribUL("regtime");
        ImsCorpInfo.m_strRegCapital = cp.GetAttrib("regcapital");
        ImsCorpInfo.m_strScope = cp.GetAttrib("scope");
        ImsCorpInfo.m_strProduct = cp.GetAttrib("product");
        ImsCorpInfo.m_strIntro = cp.GetAttrib("intro");
        ImsCorpInfo.m_ulEmployee = cp.GetAttribUL("employee");
        ImsCorpInfo.m_ucHighTech = cp.GetAttribUC("hightech");
        ImsCorpInfo.m_ulUserID = cp.GetAttribUL("userid");
    }

    public void PopCmdPacketToImsExpertInfo(CmdPacket cp, ImsExpertInfo ImsExpertInfo) {
        // The second company and job come from "seccompany" and "secjob".
        ImsExpertInfo.m_ulExpertID = cp.GetAttribUL("expertid");
        ImsExpertInfo.m_strExpertName = cp.GetAttrib("expertname");
        ImsExpertInfo.m_strField1 = cp.GetAttrib("field1");
        ImsExpertInfo.m_strField2 = cp.GetAttrib("field2");
        ImsExpertInfo.m_strTelephone = cp.GetAttrib("telephone");
        ImsExpertInfo.m_strMobile = cp.GetAttrib("mobile");
        ImsExpertInfo.m_strEmail = cp.GetAttrib("email");
        ImsExpertInfo.m_strAddress = cp.GetAttrib("address");
        ImsExpertInfo.m_strFirstCompany = cp.GetAttrib("firstcompany");
        ImsExpertInfo.m_strFirstJob = cp.GetAttrib("firstjob");
        ImsExpertInfo.m_strSecondCompany = cp.GetAttrib("seccompany");
        ImsExpertInfo.m_strSecondJob = cp.GetAttrib("secjob");
        ImsExpertInfo.m_strProfessionalTitle = cp.GetAttrib("professionaltitle");
        ImsExpertInfo.m_strPostalCode = cp.GetAttrib("postalcode");
        ImsExpertInfo.m_strIntro = cp.GetAttrib("intro");
        ImsExpertInfo.m_ulUserID = cp.GetAttribUL("userid");
    }

    public void PopCmdPacketToImsPolicyNotify(CmdPacket cp, ImsPolicyNotify ImsPolicyNotify) {
        // Fills the nested policy from the same packet first, then the notice fields.
        this.PopCmdPacketToImsPolicy(cp, ImsPolicyNotify.m_imsPolicy);

        ImsPolicyNotify.m_ulNoticeID = cp.GetAttribUL("noticeid");
        ImsPolicyNotify.m_szNotice = cp.GetAttrib("notice");
        ImsPolicyNotify.m_ulStartTime = cp.GetAttribUL("starttime");
        ImsPolicyNotify.m_ulEndTime = cp.GetAttribUL("endtime");
        ImsPolicyNotify.m_szRemark = cp.GetAttrib("remark");
        ImsPolicyNotify.m_szUrl = cp.GetAttrib("url");

        ImsPolicyNotify.m_szPlace = cp.GetAttrib("place");
        ImsPolicyNotify.m_szDepartment = cp.GetAttrib("department");
        ImsPolicyNotify.m_szProvince = cp.GetAttrib("province");
        ImsPolicyNotify.m_szCity = cp.GetAttrib("city");
        ImsPolicyNotify.m_szDistrict = cp.GetAttrib("district");
    }

    private void onGetHeaderPhoto(CmdPacket cp) {
        // Updates the header photo id for the local user or a cached user and refreshes their
        // RongIM cache entry; unknown senders are ignored.
        long ulFromUID = cp.GetFromUID();
        long lHeaderPhoto = cp.GetAttribUL("headerphoto");

        if (ulFromUID == GetLocalUserID()) {
            m_localUserInfo.m_ulHeaderPhoto = lHeaderPhoto;
            UserInfo user = new UserInfo(m_localUserInfo.m_ulUserID
                    + "", m_localUserInfo.m_szNickName,
                    Uri.parse(CMTool.getUserHeaderImageUrl(m_localUserInfo.m_ulHeaderPhoto, m_localUserInfo.m_ulUserHeader, m_localUserInfo.m_ulUserID)));
            RongIM.getInstance().refreshUserInfoCache(user);

        } else {
            ImsUserInfo imsUserInfo = GetUserInfo(ulFromUID);
            if (imsUserInfo != null) {
                imsUserInfo.m_ulHeaderPhoto = lHeaderPhoto;

                UserInfo user = new UserInfo(imsUserInfo.m_ulUserID
                        + "", imsUserInfo.m_szNickName,
                        Uri.parse(CMTool.getUserHeaderImageUrl(imsUserInfo.m_ulHeaderPhoto, imsUserInfo.m_ulUserHeader, imsUserInfo.m_ulUserID)));
                RongIM.getInstance().refreshUserInfoCache(user);
            }
        }
    }

    public void SetHeaderPhoto(ByteBuffer data, long lHeaderPhoto) {
        // The image bytes travel as the packet's binary data next to the photo id.
        CmdPacket cp = new CmdPacket("XNS_IM", "SET_HEADER_PHOTO",
                m_application.m_IMCImpl.GetLocalUserID(),
                m_application.m_IMCImpl.GetLocalUserID());
        cp.PutAttribUL("headerphoto", lHeaderPhoto);
        cp.PutAttribDT(data);
        m_application.SendCmdPacket(cp);
    }

    private void onSetPicture(CmdPacket cp) {
        // The packet's userheader value is stored and m_ulHeaderPhoto is reset to 0 before the URL
        // is built, so the cache entry uses the userheader value with no header photo.
        long ulFromUID = cp.GetFromUID();
        long lUserHeader = cp.GetAttribUL("userheader");

        if (ulFromUID == GetLocalUserID()) {
            m_localUserInfo.m_ulUserHeader = lUserHeader;
            m_localUserInfo.m_ulHeaderPhoto = 0;
            UserInfo user = new UserInfo(m_localUserInfo.m_ulUserID
                    + "", m_localUserInfo.m_szNickName,
                    Uri.parse(CMTool.getUserHeaderImageUrl(m_localUserInfo.m_ulHeaderPhoto, m_localUserInfo.m_ulUserHeader, m_localUserInfo.m_ulUserID)));
            RongIM.getInstance().refreshUserInfoCache(user);

        } else {
            ImsUserInfo imsUserInfo = GetUserInfo(ulFromUID);
            if (imsUserInfo != null) {
                imsUserInfo.m_ulUserHeader = lUserHeader;
                imsUserInfo.m_ulHeaderPhoto = 0;

                UserInfo user = new UserInfo(imsUserInfo.m_ulUserID
                        + "", imsUserInfo.m_szNickName,
                        Uri.parse(CMTool.getUserHeaderImageUrl(imsUserInfo.m_ulHeaderPhoto, imsUserInfo.m_ulUserHeader, imsUserInfo.m_ulUserID)));
                RongIM.getInstance().refreshUserInfoCache(user);
            }
        }
    }

    public List<ImsNewsAlert> GetRecommendNewsList() {
        return m_recommendNewsList;
    }

    public void SetRecommendNewsList(List<ImsNewsAlert> recommendList) {
        // Cleared and refilled in place so references handed out by GetRecommendNewsList stay
        // valid.
        m_recommendNewsList.clear();
        m_recommendNewsList.addAll(recommendList);
    }

    public List<ImsPolicyAlert> GetRecommendPolicyList() {
        return m_recommendPolicyList;
    }

    public void SetRecommendPolicyList(List<ImsPolicyAlert> recommendList) {
        // Same in-place refill as the news list.
        m_recommendPolicyList.clear();
        m_recommendPolicyList.addAll(recommendList);
    }

    public void GetLoginUser() {
    }

    public void SetUserInfo() {
        // The application fills the packet from m_localUserInfo. A SET_USERINFO packet for the
        // local id later replaces that object in OnSetUserInfo.
        CmdPacket cp = new CmdPacket("XNS_IM", "SET_USERINFO", GetLocalUserID(), GetLocalUserID());
        m_application.PushUserInfoToCmdPacket(cp, m_localUserInfo);

        m_application.SendCmdPacket(cp);
    }

    public void SendSysMsg(Long uid, String title, String intro, String url, String type, String senduser) {
    }

    public void SetPicture(long l) {
        // Sends the chosen userheader value; onSetPicture applies it when the matching packet
        // arrives.
        CmdPacket cp = new CmdPacket("XNS_IM", "SET_PICTURE", m_application.m_IMCImpl.GetLocalUserID(),
                m_application.m_IMCImpl.GetLocalUserID());
        cp.PutAttribUL("userheader", l);
        m_application.SendCmdPacket(cp);
    }

    public void PopCmdPacketToUserInfo(CmdPacket cp, ImsUserInfo ImsUserInfo) {
        // Fills an existing object field by field, unlike the ImsUserInfo(cp) constructor used by
        // the handlers above.
        ImsUserInfo.m_ulUserID = cp.GetAttribUL("userid");
        ImsUserInfo.m_szUserName = cp.GetAttrib("username");
        ImsUserInfo.m_szPassword = cp.GetAttrib("password");
        ImsUserInfo.m_szNickName = cp.GetAttrib("nickname");
        ImsUserInfo.m_szEmail = cp.GetAttrib("email");
        ImsUserInfo.m_szRealName = cp.GetAttrib("realname");
        ImsUserInfo.m_usGender = cp.GetAttribUS("gender");
        ImsUserInfo.m_szBirthDay = cp.GetAttrib("birthday");
        ImsUserInfo.m_szCountry = cp.GetAttrib("country");
        ImsUserInfo.m_szProvince = cp.GetAttrib("province");
        ImsUserInfo.m_szCity = cp.GetAttrib("city");
        ImsUserInfo.m_szRegion = cp.GetAttrib("region");
        ImsUserInfo.m_szAddress = cp.GetAttrib("address");
        ImsUserInfo.m_szTelephone = cp.GetAttrib("telephone");
        ImsUserInfo.m_szMobile = cp.GetAttrib("mobile");
        ImsUserInfo.m_szSite = cp.GetAttrib("site");
        ImsUserInfo.m_szPostalcode = cp.GetAttrib("postalcode");
        ImsUserInfo.m_szTheme = cp.GetAttrib("theme");
        ImsUserInfo.m_szNoteWord = cp.GetAttrib("noteword");
        ImsUserInfo.m_ulRegTime = cp.GetAttribUL("regtime");
        ImsUserInfo.m_usRole = cp.GetAttribUS("role");
        ImsUserInfo.m_usAuth = cp.GetAttribUS("auth");
        ImsUserInfo.m_ulUserHeader = cp.GetAttribUL("userheader");
        ImsUserInfo.m_usStatus = cp.GetAttribUS("status");
        ImsUserInfo.szIpInfo = cp.GetAttrib("ipinfo");
        ImsUserInfo.m_usOnlineDays = cp.GetAttribUS("onlinedays");
        ImsUserInfo.m_usOnlineToday = cp.GetAttribUS("onlinetoday");
        ImsUserInfo.szVersion = cp.GetAttrib("version");
        ImsUserInfo.szClient = cp.GetAttrib("client");
        ImsUserInfo.m_ulHeaderPhoto = cp.GetAttribUL("headerphoto");
        ImsUserInfo.m_szDate = cp.GetAttrib("date");
    }

    public void PopCmdPacketToImsMeetingSignin(CmdPacket cp, ImsMeetingSignIn signIn) {
        // Fills the ticket, and through it the meeting, from the same packet, then adds the
        // sign-in time from "signintime".
        this.PopCmdPacketToImsMeetingTicket(cp, signIn.m_imsMeetingTicket);
        signIn.m_ulSigninTime = cp.GetAttribUL("signintime");
    }
}
