/*
 * Shows a group's details from the application's cache, keyed by the "groupid" extra, and lets the
 * user edit them, invite members, open files and history, and toggle pin and do-not-disturb.
 * Editing name, bulletin, theme and region is allowed only for the creator or a member typed
 * creator or manager. The shared field m_imsGroupInfo may be null; loadData then stops, and every
 * handler that reads it checks first. PrepareUI redraws the whole page from the cache, and it is
 * called again after a member fetch, an edit event, a member-list return and several group events.
 * Pin and do-not-disturb switches get their listeners only after Rong returns the current state.
 */
package cn.jalvira.activity.contacts.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.user.ChatHistoryActivity;
import cn.jalvira.activity.toDo.SelectMemberActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ImsGroupMemberItem;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.OperationRong;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.SwitchButton;
import cn.jalvira.viewModel.ContactsViewModel;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * 群聊详情：群成员、群名称/公告/简介/地区、我的群名片、邀请成员、群文件、置顶、免打扰、聊天记录、
 * 退出群（群主为解散群）。由群聊界面的群图标打开（extra "groupid"）。
 */
public class GroupInfoActivity extends BaseActivity {
    /**
     * Request code used so onActivityResult can tell a return from the member list apart from
     * other results.
     */
    private static final int REQUEST_MEMBER = 20;

    private MyApplication m_application;
    /**
     * Taken from the "groupid" extra and 0 when absent. It is turned into a string ("" + id)
     * wherever Rong needs a target id.
     */
    private long m_ulGroupID;
    private ImsGroupInfo m_imsGroupInfo;

    private ImageView m_imageHeader;
    private TextView m_textGroupName;
    private TextView m_textGroupType;
    private TextView m_textMemberCount;
    private TextView m_textName;
    private TextView m_textBulletin;
    private TextView m_textTheme;
    private TextView m_textRegion;
    private TextView m_textMyCard;
    private SwitchButton m_checkTop;
    private SwitchButton m_checkIngnore;
    private Button m_btnExit;

    @Override
    public int getMainLayout() {
        return R.layout.activity_group_info;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_ulGroupID = getIntent().getLongExtra("groupid", 0);
        // Null when the group is not in the cache, which loadData reports with a toast.
        m_imsGroupInfo = m_application.GetGroupInfo(m_ulGroupID);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("群聊详情");
        m_imageHeader = (ImageView) findViewById(R.id.image_group_header);
        m_textGroupName = (TextView) findViewById(R.id.text_group_name);
        m_textGroupType = (TextView) findViewById(R.id.text_group_type);
        m_textMemberCount = (TextView) findViewById(R.id.text_member_count);
        m_textName = (TextView) findViewById(R.id.text_set_name);
        m_textBulletin = (TextView) findViewById(R.id.text_set_bulletin);
        m_textTheme = (TextView) findViewById(R.id.text_set_theme);
        m_textRegion = (TextView) findViewById(R.id.text_set_region);
        m_textMyCard = (TextView) findViewById(R.id.text_my_card);
        m_checkTop = (SwitchButton) findViewById(R.id.checkbox_top);
        m_checkIngnore = (SwitchButton) findViewById(R.id.checkbox_ingnore);
        m_btnExit = (Button) findViewById(R.id.btn_exit_group);

        findViewById(R.id.layout_group_member).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 成员列表读缓存，缓存还没有时先取成员
                if (m_application.GetGroupMemberList(String.valueOf(m_ulGroupID)) == null) {
                    // The fetch does not open the member list, so the user must tap again once the
                    // members have arrived.
                    FetchGroupMembers();
                    return;
                }
                Intent intent = new Intent(GroupInfoActivity.this, GroupMemberActivity.class);
                intent.putExtra("groupid", m_ulGroupID);
                jumpActivity(intent, REQUEST_MEMBER);
            }
        });
        findViewById(R.id.layout_set_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSetGroupText(SetGroupInfoTextActivity.SET_GROUPINFO_NAME);
            }
        });
        findViewById(R.id.layout_set_bulletin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSetGroupText(SetGroupInfoTextActivity.SET_GROUPINFO_BULLETIN);
            }
        });
        findViewById(R.id.layout_set_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSetGroupText(SetGroupInfoTextActivity.SET_GROUPINFO_THEME);
            }
        });
        findViewById(R.id.layout_set_region).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission rule as OnSetGroupText, and it also blocks the tap while the
                // group info is unknown.
                if (m_imsGroupInfo == null || !IsManager()) {
                    toast("只有群主和管理员可以修改");
                    return;
                }
                Intent intent = new Intent(GroupInfoActivity.this, SetGroupRegionActivity.class);
                intent.putExtra("groupid", m_ulGroupID);
                // Province and city go as separate extras as well as inside the whole ImsGroupInfo
                // parcel.
                intent.putExtra("province", m_imsGroupInfo.m_szGroupProvince);
                intent.putExtra("city", m_imsGroupInfo.m_szGroupCity);
                intent.putExtra(ImsGroupInfo.PAR_KEY, m_imsGroupInfo);
                jumpActivity(intent);
            }
        });
        findViewById(R.id.layout_my_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupInfoActivity.this, GroupMemberSettingActivity.class);
                intent.putExtra("groupid", m_ulGroupID);
                jumpActivity(intent);
            }
        });
        findViewById(R.id.layout_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite screen needs the group name, so nothing happens until the group info
                // is loaded.
                if (m_imsGroupInfo == null) {
                    return;
                }
                Intent intent = new Intent(GroupInfoActivity.this, SelectMemberActivity.class);
                intent.putExtra("groupid", m_ulGroupID);
                intent.putExtra("groupname", m_imsGroupInfo.m_szGroupName);
                intent.putExtra("titleS", "邀请成员");
                intent.putExtra("isGroup", true);
                jumpActivity(intent);
            }
        });
        findViewById(R.id.layout_group_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupInfoActivity.this, GroupFileHelperActivity.class);
                intent.putExtra("groupid", m_ulGroupID);
                jumpActivity(intent);
            }
        });
        findViewById(R.id.layout_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupInfoActivity.this, ChatHistoryActivity.class);
                intent.putExtra("TargetId", "" + m_ulGroupID);
                intent.putExtra("type", Conversation.ConversationType.GROUP);
                jumpActivity(intent);
            }
        });
        findViewById(R.id.layout_clean_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GroupInfoActivity.this);
                builder.setTitle("清空聊天记录");
                builder.setMessage("清空本群的所有聊天记录？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a toast follows either result, and the screen is not redrawn.
                        RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, "" + m_ulGroupID, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                toast("聊天记录已清空");
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                toast("系统异常，请重试！");
                            }
                        });
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
        m_btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnExitGroup();
            }
        });
    }

    @Override
    protected void loadData() {
        // The page is marked as loaded before the null check, so a missing group still shows the
        // layout along with the toast.
        updateSuccessView();
        if (m_imsGroupInfo == null) {
            toast("该群不存在或您已不在该群中");
            return;
        }
        PrepareUI();
        // Reads pin and do-not-disturb state first. The switch listeners are attached only inside
        // its callbacks.
        getState();
        // The fetch runs only when the member cache is empty, and its callback redraws the page.
        if (m_application.GetGroupMemberList(String.valueOf(m_ulGroupID)) == null) {
            FetchGroupMembers();
        }
    }

    /**
     * Needs a non-null m_imsGroupInfo, and every caller checks this first. It reads the member
     * cache each time, so the count and card name follow the latest cache.
     */
    private void PrepareUI() {
        String szGroupImage = m_imsGroupInfo.m_szGroupImage;
        // A non-empty m_szGroupImage is sent as the "time" query value next to the header number.
        // For group 42 with image "abc" the URL ends in "groupheadericon/42?time=abc&header=" plus
        // m_ulGroupHeader; otherwise only the header number is used.
        if (!StringUtils.isEmpty(szGroupImage)) {
            ImageLoaderUtil.setGroupHeader(m_imageHeader, m_imsGroupInfo.m_ulGroupHeader, Cmd.HttpUrl + "v1/image/groupheadericon/"
                    + m_imsGroupInfo.m_ulGroupID + "?time=" + szGroupImage + "&header=" + m_imsGroupInfo.m_ulGroupHeader);
        } else {
            ImageLoaderUtil.setGroupHeader(m_imageHeader, m_imsGroupInfo.m_ulGroupHeader);
        }
        m_textGroupName.setText(m_imsGroupInfo.m_szGroupName);
        m_textGroupType.setText(CMTool.getGroupType(m_imsGroupInfo.m_ulGroupType));
        m_textName.setText(m_imsGroupInfo.m_szGroupName);
        m_textBulletin.setText(m_imsGroupInfo.m_szBulletin);
        m_textTheme.setText(m_imsGroupInfo.m_szTheme);
        // ValueOf keeps a null part from printing as "null". Province "A" with a null city shows
        // "A".
        m_textRegion.setText(ValueOf(m_imsGroupInfo.m_szGroupProvince) + ValueOf(m_imsGroupInfo.m_szGroupCity));

        List<ImsGroupMemberItem> members = m_application.GetGroupMemberList(String.valueOf(m_ulGroupID));
        // Left blank until the member list is cached. Three cached members show "3人".
        m_textMemberCount.setText(members == null ? "" : members.size() + "人");
        ImsGroupMemberItem myItem = m_application.GetGroupMemberItem(m_ulGroupID, m_application.GetLocalUserID());
        // Falls back to the local user's nickname when the user has no member item or an empty
        // card name.
        if (myItem != null && !StringUtils.isEmpty(myItem.m_szMemberName)) {
            m_textMyCard.setText(myItem.m_szMemberName);
        } else {
            m_textMyCard.setText(m_application.GetLocalUserInfo().m_szNickName);
        }
        // Uses the same IsCreator test as OnExitGroup, so the label always matches the action
        // taken.
        m_btnExit.setText(IsCreator() ? "解散该群" : "退出该群");
    }

    private static String ValueOf(String sz) {
        return sz == null ? "" : sz;
    }

    private boolean IsCreator() {
        // Also false while the group info is null.
        return m_imsGroupInfo != null && m_imsGroupInfo.m_ulCreatorID == m_application.GetLocalUserID();
    }

    /**
     * 群主或管理员（成员类型creator/manager）才能修改群资料。
     */
    private boolean IsManager() {
        if (IsCreator()) {
            return true;
        }
        ImsGroupMemberItem myItem = m_application.GetGroupMemberItem(m_ulGroupID, m_application.GetLocalUserID());
        // If the local user has no cached member item, a non-creator counts as not a manager.
        return myItem != null && ("creator".equals(myItem.m_szMemberType) || "manager".equals(myItem.m_szMemberType));
    }

    private void OnSetGroupText(short sType) {
        if (m_imsGroupInfo == null || !IsManager()) {
            toast("只有群主和管理员可以修改");
            return;
        }
        Intent intent = new Intent(this, SetGroupInfoTextActivity.class);
        // The edit type goes as a short under "SET_TYPE", together with the whole group info
        // parcel.
        intent.putExtra("SET_TYPE", sType);
        intent.putExtra(ImsGroupInfo.PAR_KEY, m_imsGroupInfo);
        jumpActivity(intent);
    }

    // 取群成员，放入群管理的缓存
    private void FetchGroupMembers() {
        // Each returned packet is tagged XNS_GROUP / GROUP_MEMBER_ITEM before it is handed to
        // m_GroupMgrImpl.OnC2SReceivedPacket, so the group manager handles it as a member item.
        ContactsViewModel.FetchGroupMember(this, UtilHttpRequest.getIContactsResource().FetchGroupMember(m_ulGroupID), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                for (int i = 0; i < list.size(); i++) {
                    CmdPacket packet = (CmdPacket) list.get(i);
                    packet.SetXns("XNS_GROUP");
                    packet.SetCmd("GROUP_MEMBER_ITEM");
                    m_application.m_GroupMgrImpl.OnC2SReceivedPacket(packet);
                }
                // PrepareUI would dereference a null group, so the redraw is skipped when the
                // group is unknown.
                if (m_imsGroupInfo != null) {
                    PrepareUI();
                }
            }

            @Override
            public void onFailure(String error) {
                toast("获取群成员失败");
            }
        });
    }

    private void getState() {
        RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, "" + m_ulGroupID, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                if (conversation != null) {
                    // The listener is removed before setChecked. BindSwitches from the other
                    // callback may already have attached it, and the restored state would
                    // otherwise be written back through OperationRong.
                    m_checkTop.setOnCheckedChangeListener(null);
                    m_checkTop.setChecked(conversation.isTop());
                }
                // Called on both success and error, so the switches work even when the
                // conversation cannot be read.
                BindSwitches();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                BindSwitches();
            }
        });
        // The two reads complete in any order, so BindSwitches can run twice, which only replaces
        // the listeners. On error here nothing is bound by this callback.
        RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, "" + m_ulGroupID, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus status) {
                // Same reason as for the pin switch: detach first so DO_NOT_DISTURB read from Rong
                // is not sent back.
                m_checkIngnore.setOnCheckedChangeListener(null);
                m_checkIngnore.setChecked(status == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
                BindSwitches();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /**
     * 开关的监听在读出会话状态之后才挂上，读出的状态不会再写回。
     */
    private void BindSwitches() {
        m_checkTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // b is the switch's new state, passed through as the pin value.
                OperationRong.setConversationTop(GroupInfoActivity.this, Conversation.ConversationType.GROUP, "" + m_ulGroupID, b);
            }
        });
        m_checkIngnore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                OperationRong.setConverstionNotif(GroupInfoActivity.this, Conversation.ConversationType.GROUP, "" + m_ulGroupID, b);
            }
        });
    }

    /**
     * 群主解散群（type 1），其他成员退出群（type 0）。成功后按本地收到的EXIT_GROUP/DELETE_GROUP处理：
     * 去掉群和成员缓存，关闭本群的聊天，移除会话。
     */
    private void OnExitGroup() {
        if (m_imsGroupInfo == null) {
            return;
        }
        // Decided once, before the dialog opens, so the message, the server type and the local
        // packet all agree.
        final boolean bDelete = IsCreator();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(bDelete ? "确定解散该群？" : "确定退出该群？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Type 1 dissolves the group and type 0 leaves it, matching bDelete.
                m_application.m_GroupMgrImpl.DeleteExitGroup(m_ulGroupID, bDelete ? 1 : 0, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        // Only a "ret" of exactly "ok" counts as success. A missing key or any
                        // other value shows the error toast and changes nothing.
                        if (!"ok".equals(map.get("ret"))) {
                            toast("系统异常，请重试！");
                            return;
                        }
                        long ulLocalID = m_application.GetLocalUserID();
                        // The local user id fills both id slots. The packet goes through
                        // m_application.OnC2SReceivedPacket, the same entry point used for
                        // received packets, and the Rong conversation is removed before the group
                        // list is refreshed and the page closes.
                        CmdPacket packet = new CmdPacket("XNS_GROUP", bDelete ? "DELETE_GROUP" : "EXIT_GROUP", ulLocalID, ulLocalID);
                        packet.PutAttribUL("groupid", m_ulGroupID);
                        m_application.OnC2SReceivedPacket(packet);
                        RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, "" + m_ulGroupID, null);
                        m_application.updateIMUI("UpdateGroupList");
                        toast(bDelete ? "已解散该群" : "已退出该群");
                        finish();
                    }

                    @Override
                    public void onFailure(String result) {
                        toast("系统异常，请重试！");
                    }
                });
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the member list is handled, and only while the group was known. A
        // null re-read means the group is gone from the cache, so the page closes.
        if (requestCode == REQUEST_MEMBER && m_imsGroupInfo != null) {
            m_imsGroupInfo = m_application.GetGroupInfo(m_ulGroupID);
            if (m_imsGroupInfo == null) {
                finish();
            } else {
                PrepareUI();
            }
        }
    }

    /**
     * 修改群名称、公告、简介、地区后收到改过的群资料。
     */
    @Subscribe
    public void onEventMainThread(ImsGroupInfo imsGroupInfo) {
        // Events for other groups are ignored.
        if (imsGroupInfo != null && imsGroupInfo.m_ulGroupID == m_ulGroupID) {
            ImsGroupInfo cached = m_application.GetGroupInfo(m_ulGroupID);
            // The five edited fields are copied into the cached object, so anything else holding
            // that instance sees the edit. When nothing is cached, or the event carries the cached
            // instance itself, the event object is used directly.
            if (cached != null && cached != imsGroupInfo) {
                cached.m_szGroupName = imsGroupInfo.m_szGroupName;
                cached.m_szBulletin = imsGroupInfo.m_szBulletin;
                cached.m_szTheme = imsGroupInfo.m_szTheme;
                cached.m_szGroupProvince = imsGroupInfo.m_szGroupProvince;
                cached.m_szGroupCity = imsGroupInfo.m_szGroupCity;
                m_imsGroupInfo = cached;
            } else {
                m_imsGroupInfo = imsGroupInfo;
            }
            PrepareUI();
        }
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel event) {
        // Event data carries the group id as a string. DELETE_GROUP closes the page for any user,
        // EXIT_GROUP only when the local user is the one who left, and the member and info events
        // redraw the page.
        if (event == null || event.getMsg() == null) {
            return;
        }
        if (event.getMsg().equals("DELETE_GROUP") && ("" + m_ulGroupID).equals(event.getData())) {
            finish();
        } else if (event.getMsg().equals("EXIT_GROUP") && ("" + m_ulGroupID).equals(event.getData())
                && event.getUlUserId() == m_application.GetLocalUserID()) {
            finish();
        } else if ((event.getMsg().equals("SET_GROUPMEMBER") || event.getMsg().equals("UpdateGroupInfo")
                || event.getMsg().equals("SET_MEMBER_TYPE")) && m_imsGroupInfo != null) {
            PrepareUI();
        }
    }
}
