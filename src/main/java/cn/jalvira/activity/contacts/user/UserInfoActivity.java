/*
 * Shows a private-chat details screen for one user: avatar, nickname, theme, chat history,
 * clearing messages, pin and do-not-disturb switches, the profile and starting a group chat. The
 * user arrives as a parcelable ImsUserInfo extra. loadData draws it at once, requests fresh info
 * over HTTP, and asks the Rong IM client for the pin and notification states that set the two
 * switches. Each FETCH_USER_BASEINFO or FETCH_USER_INFO packet replaces m_imsUserInfo and redraws.
 * EventBus events close the screen after a group is created or when this user is deleted; an
 * ImsUserInfo event with a matching ID replaces the data and reloads.
 */
package cn.jalvira.activity.contacts.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.toDo.SelectMemberActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.OperationRong;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.cmdpacket.CmdPacketToModel;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.RoundImageView;
import cn.jalvira.view.SwitchButton;
import cn.jalvira.viewModel.UtilModel;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class UserInfoActivity extends BaseActivity {
    private MyApplication m_application;

    private RoundImageView m_userHeaderView;

    /**
     * Both switches mirror the Rong conversation state that getState reads. Their listeners write
     * changes back through OperationRong.
     */
    private SwitchButton m_checkTop,m_checkIngnore;

    private RelativeLayout m_layoutShowLog,m_layoutCleanLog;

    private TextView m_textName;

    private TextView m_textTheme;

    private ImsUserInfo m_imsUserInfo;
    /**
     * String ID from the "userid" extra, used only to match EventBus payloads. Rong calls and
     * server requests use m_imsUserInfo.m_ulUserID instead.
     */
    private String m_szUserId;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_szUserId = getIntent().getStringExtra("userid");
        // The same key is used when passing the object on to UserInfosActivity.
        m_imsUserInfo = getIntent().getParcelableExtra("cn.jnxdnenghe.ImsUserInfo");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("聊天详情");
        m_userHeaderView = findViewById(R.id.image_header);
        m_layoutShowLog = findViewById(R.id.layout_log);
        m_layoutCleanLog = findViewById(R.id.layout_clean_log);
        m_checkTop=getViewById(R.id.checkbox_top);
        m_checkIngnore=getViewById(R.id.checkbox_ingnore);
        m_textName=getViewById(R.id.text_user_name);
        m_textTheme=getViewById(R.id.text_user_theme);
    }

    @Override
    protected void loadData() {
        // Without the parcelable extra nothing is drawn or requested, even if a "userid" extra is
        // present.
        if (m_imsUserInfo != null) {
            FetchUserBaseInfo(m_imsUserInfo.m_ulUserID);
            // Rong takes conversation target IDs as strings, so the numeric ID is turned into its
            // decimal text. Clearing, pinning and muting use the same form.
            getState("" + m_imsUserInfo.m_ulUserID);
            // Draws the data from the extra right away. The HTTP reply comes later and redraws
            // through OnC2SReceivedPacket.
            OnFetchUserBaseInfo();
        }
    }

    //根据ID检索用户基本资料
    private void FetchUserBaseInfo(final long userid) {
        UtilModel.FetchList(this, UtilHttpRequest.getIUserResource().FetchUserInfo(userid), new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList arrayList) {
                // The response is turned into packets, and each one goes through
                // OnC2SReceivedPacket. Only XNS_IM user-info packets have any effect there.
                List<CmdPacket> cmdPacketList = CmdPacketToModel.onFetchCmdPacket(arrayList);
                for (int i = 0; i < cmdPacketList.size(); i++) {
                    CmdPacket cmdPacket = cmdPacketList.get(i);
                    OnC2SReceivedPacket(cmdPacket);
                }
            }

            @Override
            public void onFailure(String error) {
                // On failure only the content view is shown, so the screen keeps the data drawn
                // from the extra.
                updateSuccessView();
            }
        });
    }

    /**
     * Runs once per load and again for every matching packet. Each run replaces the listeners
     * instead of adding more, because the set-listener calls keep only one listener.
     */
    private void OnFetchUserBaseInfo() {
        updateSuccessView();
        if (m_imsUserInfo != null) {
            //设置头像
            ImageLoaderUtil.setHeader(m_userHeaderView,m_imsUserInfo);
            //会话名字
            m_textName.setText(m_imsUserInfo.m_szNickName);
            //会话主题
            if (StringUtils.isEmpty(m_imsUserInfo.m_szTheme)){
                // An empty theme hides the theme line.
                m_textTheme.setVisibility(View.GONE);
            }else {
                m_textTheme.setText(m_imsUserInfo.m_szTheme);
            }
            //当前正在聊天详情 聊天记录
            m_layoutShowLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The history target ID comes from the application's cached user info, not
                    // from m_imsUserInfo.
                    ImsUserInfo imsUserInfo = m_application.GetUserInfo(m_imsUserInfo.m_ulUserID);
                    Intent intent = new Intent(UserInfoActivity.this, ChatHistoryActivity.class);
                    intent.putExtra("TargetId", "" + imsUserInfo.m_ulUserID);
                    intent.putExtra("type",Conversation.ConversationType.PRIVATE);
                    jumpActivity(intent);
                }
            });
            //清空聊天记录
            m_layoutCleanLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(UserInfoActivity.this);
                    normalDialog.setTitle("清空聊天记录");
                    normalDialog.setMessage("清空与该联系人的所有聊天记录？");
                    normalDialog.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE,""+m_imsUserInfo.m_ulUserID, new RongIMClient.ResultCallback<Boolean>() {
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
                    normalDialog.setNegativeButton("取消",
                            null);
                    // 显示
                    normalDialog.create();
                    // Only "确认" clears the messages; "取消" has no listener and just closes the
                    // dialog.
                    normalDialog.show();
                }
            });
            //置顶设置
            m_checkTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // This also fires when getState's callback changes the switch after this
                    // listener is attached, which sends the same value back to Rong.
                    if (b){
                        if (m_imsUserInfo != null) {
                            OperationRong.setConversationTop(UserInfoActivity.this,Conversation.ConversationType.PRIVATE , ""+m_imsUserInfo.m_ulUserID ,true);
                        }
                    }else {
                        if (m_imsUserInfo != null) {
                            OperationRong.setConversationTop(UserInfoActivity.this,Conversation.ConversationType.PRIVATE , ""+m_imsUserInfo.m_ulUserID ,false);
                        }
                    }
                }
            });
            //免打扰设置
            m_checkIngnore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b){
                        if (m_imsUserInfo != null) {
                            OperationRong.setConverstionNotif(UserInfoActivity.this,Conversation.ConversationType.PRIVATE , ""+m_imsUserInfo.m_ulUserID ,true);
                        }
                    }else {
                        if (m_imsUserInfo != null) {
                            OperationRong.setConverstionNotif(UserInfoActivity.this,Conversation.ConversationType.PRIVATE , ""+m_imsUserInfo.m_ulUserID ,false);
                        }
                    }
                    // The switch already holds b, so setChecked changes nothing and does not call
                    // this listener again.
                    m_checkIngnore.setChecked(b);
                }
            });
            //个人资料
            getViewById(R.id.layout_header).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(UserInfoActivity.this, UserInfosActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the current object, which may already have been replaced by server
                    // data.
                    bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", m_imsUserInfo);
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                }
            });
            //发起群聊
            findViewById(R.id.text_group_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(UserInfoActivity.this, SelectMemberActivity.class);
                    // The friend's ID and name go to the member picker, and isGroup is set to
                    // true.
                    intent.putExtra("friendid", m_imsUserInfo.m_ulUserID);
                    intent.putExtra("friendname", m_imsUserInfo.m_szNickName);
                    intent.putExtra("titleS", "发起群聊");
                    intent.putExtra("isGroup", true);
                    jumpActivity(intent);
                }
            });
        }


    }

    /**
     * Only XNS_IM packets with these two commands are handled, and both are treated the same way;
     * all other packets are ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket cmdPacket) {
        String xns = cmdPacket.GetXns();
        String cmd = cmdPacket.GetCmd();
        if (xns.equals("XNS_IM")) {
            if (cmd.equals("FETCH_USER_BASEINFO")) {
                // The object built from the packet replaces the one from the intent, and later
                // clicks use the new data.
                m_imsUserInfo = new ImsUserInfo(cmdPacket);
                OnFetchUserBaseInfo();
            } else if (cmd.equals("FETCH_USER_INFO")) {
                m_imsUserInfo = new ImsUserInfo(cmdPacket);
                OnFetchUserBaseInfo();
            }
        }
    }

    /**
     * Makes two independent async queries. Their error callbacks do nothing, and a null
     * conversation leaves the pin switch unchanged.
     */
    private void getState(String userid) {
        if(userid!=null){
            if(RongIM.getInstance()!=null){
                RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE,userid,new RongIMClient.ResultCallback<Conversation>(){
                    @Override
                    public void onSuccess(Conversation conversation) {
                        if(conversation==null)
                            return;
                        if(conversation.isTop())
                            m_checkTop.setChecked(true);
                        else
                            m_checkTop.setChecked(false);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
                RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE,userid,new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>(){
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                        // Any status other than DO_NOT_DISTURB unchecks the switch.
                        if(conversationNotificationStatus== Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)
                            m_checkIngnore.setChecked(true);
                        else
                            m_checkIngnore.setChecked(false);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.user_info;
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel eventBaseModel) {
        if (eventBaseModel != null) {
            if (eventBaseModel.getMsg() != null) {
                if (eventBaseModel.getMsg().equals("CreateGroupSuccess")) {
                    finish();
                }
                // The payload is compared with the "userid" extra. If that extra was absent,
                // m_szUserId is null and this check never closes the screen.
                if(eventBaseModel.getMsg().equals("DeleteFriend")){
                    if(eventBaseModel.getData()!=null){
                        if (eventBaseModel.getData().equals(m_szUserId)) {
                            finish();
                        }
                    }

                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(ImsUserInfo imsUserInfo){
        if (imsUserInfo != null) {
            // Compares the decimal form of the event's ID with m_szUserId. On a match loadData
            // runs again, which repeats the server request and both Rong state queries.
            if ((""+imsUserInfo.m_ulUserID).equals(m_szUserId)) {
                m_imsUserInfo = imsUserInfo;
                loadData();
            }
        }
    }
}
