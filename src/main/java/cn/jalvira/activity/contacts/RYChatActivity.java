/*
 * Hosts a RongIM chat screen for either a group or a single user, chosen by the launching intent,
 * and closes itself when that conversation stops being valid. initVariables reads the target id,
 * group flag and title from the intent; initViews builds the title bar from them; and onCreate
 * registers a group-member provider for group chats. Two channels can end the screen: EventBus
 * events handled by the onEventMainThread overloads, and server packets delivered through
 * OnC2SReceivedPacket. All of these compare incoming ids with m_ulGroupID or m_ulUserID, which are
 * set once from the target id.
 */
package cn.jalvira.activity.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.group.GroupInfoActivity;
import cn.jalvira.activity.contacts.user.UserInfoActivity;
import cn.jalvira.activity.mine.FeedbackActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ImsGroupMemberItem;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.viewModel.ContactsViewModel;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class RYChatActivity extends BaseActivity implements IPacketNotify
{

    /**
     * Starts empty so setTitle never gets a field that has not been assigned, but initVariables
     * replaces it with the URI's "title" parameter, which may be null.
     */
    private String m_szTitle = "";
    /**
     * Raw target id as a string; events compare against this text, while packets compare against
     * the parsed numeric fields below.
     */
    public String m_szTargetId;

    private MyApplication m_application;

    /**
     * Only one of m_ulGroupID and m_ulUserID is filled, depending on this flag; the other stays 0.
     */
    private boolean m_bIsGroup;
    private long m_ulGroupID;
    private long m_ulUserID;

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_ryuser_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Relies on initVariables having set m_bIsGroup by this point; if it has not, the field is
        // still false and no provider is registered.
        if (m_bIsGroup)
        {
            RongIM.getInstance().setGroupMembersProvider(new RongIM.IGroupMembersProvider()
            {
                @Override
                public void getGroupMembers(String groupId, RongIM.IGroupMemberCallback iGroupMemberCallback)
                {
                    // Members cached in the group manager are used first; a null list, not an
                    // empty one, triggers the network fetch below.
                    List<ImsGroupMemberItem> imsGroupMemberItemList = m_application.m_GroupMgrImpl.GetGroupMemberList(groupId);
                    if (imsGroupMemberItemList != null)
                    {
                        List<UserInfo> userInfoList = new ArrayList<>();
                        for (ImsGroupMemberItem item : imsGroupMemberItemList)
                        {
                            // The group alias wins and the nickname is only a fallback, so a
                            // member with alias "" and nickname "Tom" is shown as "Tom".
                            String szRealName = item.m_szMemberName.length() == 0 ? item.m_imsUserInfo.m_szNickName : item.m_szMemberName;
                            String szUserImgUrl = CMTool.getUserHeaderImageUrl(
                                    item.m_imsUserInfo.m_ulHeaderPhoto,
                                    item.m_imsUserInfo.m_ulUserHeader,
                                    item.m_imsUserInfo.m_ulUserID);
                            UserInfo userInfo = new UserInfo("" + item.m_imsUserInfo.m_ulUserID, szRealName, Uri.parse(szUserImgUrl));
                            // Each member is also pushed into RongIM's user cache, so names and
                            // avatars in the message list match this list.
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                            userInfoList.add(userInfo);
                        }
                        iGroupMemberCallback.onGetGroupMembersResult(userInfoList);
                    }
                    else
                    {

                        // groupId comes from RongIM as a string and must parse as a long, or this
                        // throws before any request is made.
                        Call<Object> call = UtilHttpRequest.getIContactsResource().FetchGroupMember(Long.parseLong(groupId));
                        ContactsViewModel.FetchGroupMember(RYChatActivity.this, call, new ResultArrayCallBack()
                        {
                            @Override
                            public void onSuccess(List mList)
                            {
                                List<UserInfo> userInfoList = new ArrayList<>();
                                for (int n = 0; n < mList.size(); n++)
                                {
                                    CmdPacket packet = (CmdPacket) mList.get(n);
                                    // Retagging the packet lets the group manager handle each
                                    // fetched item as if it had arrived as a GROUP_MEMBER_ITEM
                                    // packet.
                                    packet.SetXns("XNS_GROUP");
                                    packet.SetCmd("GROUP_MEMBER_ITEM");
                                    ((MyApplication) getApplication()).m_GroupMgrImpl.OnC2SReceivedPacket(packet);
                                    long userID = packet.GetAttribUL("userid");
                                    long headerphoto = packet.GetAttribUL("headerphoto");
                                    long userheader = packet.GetAttribUL("userheader");
                                    String szRealName = packet.GetAttrib("membername").length() == 0 ? packet.GetAttrib("nickname") : packet.GetAttrib("membername");
                                    String szUserImgUrl = CMTool.getUserHeaderImageUrl(headerphoto, userheader, userID);
                                    UserInfo userInfo = new UserInfo("" + userID, szRealName, Uri.parse(szUserImgUrl));
                                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                                    userInfoList.add(userInfo);
                                }
                                iGroupMemberCallback.onGetGroupMembersResult(userInfoList);
                            }

                            @Override
                            public void onFailure(String error)
                            {

                            }
                        });
                    }
                }
            });
        }
    }


    @Override
    protected void initVariables()
    {
        m_application = (MyApplication) getApplication();
        m_application.AddPacketNotifyListener(this);
        Intent intent = getIntent();
        m_bIsGroup = intent.getBooleanExtra("isGroup", false);
        // The intent must carry a data URI with a numeric "targetId" query parameter; a missing
        // URI or a non-numeric id makes the lines below throw.
        m_szTargetId = intent.getData().getQueryParameter("targetId");
        if (m_bIsGroup)
        {
            m_ulGroupID = Long.parseLong(m_szTargetId);
        }
        else
        {
            m_ulUserID = Long.parseLong(m_szTargetId);
        }
        m_szTitle = intent.getData().getQueryParameter("title");
    }


    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setTitle(m_szTitle);
        if (m_bIsGroup)
        {
            setShowRight1Image(true);
            setResourceRight1Image(R.mipmap.ic_group_info);
        }
        else
        {
            // Only this one user id gets a text button that opens FeedbackActivity; every other
            // one-to-one chat gets the contact-info icon.
            if (m_ulUserID == 102)
            {
                setShowRight1(true);
                m_textRight1.setText("我要投诉");
                m_textRight1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        jumpActivity(new Intent(RYChatActivity.this, FeedbackActivity.class));
                    }
                });
            }
            else
            {
                setShowRight1Image(true);
                setResourceRight1Image(R.mipmap.ic_connect_info);
            }
        }
    }

    @Override
    public void action_Right1Image(View view)
    {
        if (m_bIsGroup)
        {
            Intent intent = new Intent(this, GroupInfoActivity.class);
            intent.putExtra("groupid", m_ulGroupID);
            // Groups open their info screen for a result with request code 10; the user branch
            // below uses jumpActivity instead.
            startActivityForResult(intent, 10);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
        else
        {
            Intent intent = new Intent(this, UserInfoActivity.class);
            Bundle bundle = new Bundle();
            // If the user is not cached locally, a blank ImsUserInfo carrying only the id is sent,
            // so UserInfoActivity always receives a parcelable.
            ImsUserInfo imsUserInfo = m_application.GetUserInfo(m_ulUserID);
            if (imsUserInfo == null)
            {
                imsUserInfo = new ImsUserInfo();
                imsUserInfo.m_ulUserID = m_ulUserID;
            }
            intent.putExtra("isChat", true);
            intent.putExtra("userid",m_ulUserID);
            bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", imsUserInfo);
            intent.putExtras(bundle);
            jumpActivity(intent);
        }
    }


    @Override
    protected void loadData()
    {
        updateSuccessView();
    }

    /**
     * Every check repeats the null guards because an event may arrive with no message; getData()
     * itself is not null-checked.
     */
    @Subscribe
    public void onEventMainThread(EventBaseModel eventBaseModel)
    {
        if (m_bIsGroup)
        {
            // The group id is compared as text, so group 5001 matches only data "5001", not
            // "05001".
            if (eventBaseModel != null && eventBaseModel.getMsg() != null && eventBaseModel.getMsg().equals("DELETE_GROUP") && eventBaseModel.getData().equals(m_ulGroupID + ""))
            {
                finish();
            }

            if (eventBaseModel != null && eventBaseModel.getMsg() != null && eventBaseModel.getMsg().equals("EXIT_GROUP"))
            {
                long userid = eventBaseModel.getUlUserId();
                // For EXIT_GROUP the data must be a numeric group id, and the screen closes only
                // when the local user is the one who left this group.
                long groupid = Long.parseLong(eventBaseModel.getData());
                if (m_ulGroupID == groupid)
                {
                    if (m_application.GetLocalUserID() == userid)
                    {
                        finish();
                    }
                }
            }
        }
        // Any successful group creation closes this chat, whatever its target.
        if (eventBaseModel != null && eventBaseModel.getMsg() != null && eventBaseModel.getMsg().equals("CreateGroupSuccess"))
        {
            finish();
        }
        // A "RYCHAT" event for the same target closes this instance; onResume posts such events
        // when a chat is reopened from a push.
        if (eventBaseModel != null && eventBaseModel.getMsg() != null && eventBaseModel.getMsg().equals("RYCHAT") && eventBaseModel.getData().equals(m_szTargetId))
        {
            finish();
        }
    }

    @Subscribe
    public void onEventMainThread(ImsGroupInfo imsGroupInfo)
    {
        if (m_bIsGroup)
        {
            if (m_ulGroupID == imsGroupInfo.m_ulGroupID)
            {
                setTitle(imsGroupInfo.m_szGroupName);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // m_application is null if initVariables never ran, so the listener is removed only when
        // it was added.
        if (m_application != null)
            m_application.RemovePacketNotifyListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Intent intent = getIntent();
        // Only chats opened with an "isFromPush" query parameter post the event below.
        if (intent.getData() == null || intent.getData().getQueryParameter("isFromPush") == null)
            return;
        // Unregistering around the post keeps this instance from receiving its own "RYCHAT" event
        // and finishing itself, while any other open chat with the same target still finishes; the
        // screen then registers again for later events.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new EventBaseModel("RYCHAT", intent.getData().getQueryParameter("targetId")));
        EventBus.getDefault().register(this);

    }

    /**
     * Called for incoming server packets once initVariables has added this activity as a listener;
     * unhandled namespaces and commands are ignored.
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket packet)
    {
        String szXns = packet.GetXns();
        String szCmd = packet.GetCmd();

        if (szXns.equals("XNS_IM"))
        {
            if (!szCmd.equals("MESSAGE"))
            {
                // A one-to-one chat closes when its peer is removed as a friend; group chats
                // ignore this command.
                if (szCmd.equals("DELETE_FRIEND"))
                {
                    if (!m_bIsGroup)
                    {
                        long userid = packet.GetAttribUL("userid");
                        if (userid == m_ulUserID)
                        {
                            finish();
                        }
                    }
                }
            }
        }
        else if (szXns.equals("XNS_GROUP"))
        {
            // Group commands apply only to a group chat, and ordinary GROUP_MSG traffic is skipped
            // before the command checks.
            if (m_bIsGroup && !szCmd.equals("GROUP_MSG"))
            {
                if (szCmd.equals("DELETE_GROUP_MEMBER"))
                {
                    long ulGroupID = packet.GetAttribUL("groupid");
                    long lMemberID = packet.GetAttribUL("memberid");
                    // Both ids must match: the removed member must be the local user and the group
                    // must be this chat's group.
                    if (m_application.GetLocalUserID() == lMemberID && ulGroupID == m_ulGroupID)
                    {
                        finish();
                    }
                }
                else if (szCmd.equals("EXIT_GROUP"))
                {
                    // For EXIT_GROUP the leaver is taken from the packet's sender id, not from an
                    // attribute as in DELETE_GROUP_MEMBER.
                    long lUserID = packet.GetFromUID();
                    long ulGroupID = packet.GetAttribUL("groupid");
                    if (m_application.GetLocalUserID() == lUserID && ulGroupID == m_ulGroupID)
                        finish();
                }
                else if (szCmd.equals("DELETE_GROUP"))
                {
                    // Deleting the group closes the chat for every member, whoever sent the
                    // command.
                    long ulGroupID = packet.GetAttribUL("groupid");
                    if (ulGroupID == m_ulGroupID)
                        finish();
                }
            }
        }
    }
}
