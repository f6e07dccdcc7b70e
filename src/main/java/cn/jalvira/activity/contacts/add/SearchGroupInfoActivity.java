/*
 * Shows a group's profile and, when the screen is opened from an invitation to-do item, lets the
 * user accept, reject or ignore that invitation. Group data comes from a parcelable intent extra,
 * from the application's group manager, or, failing both, from a server fetch. The fetch returns
 * CmdPacket results that pass through OnC2SReceivedPacket into getGroupInfo and then
 * ShowGroupInfo. View setup reads fields that initVariables fills, so initVariables has to run
 * first. The activity registers as a packet listener in initVariables and unregisters in
 * onDestroy, and reports invitation outcomes to its caller with result codes 5 (accepted), 6
 * (rejected) and 7 (ignored or group gone).
 */
package cn.jalvira.activity.contacts.add;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.interfaces.IToDoResource;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.ContactsViewModel;
import cn.jalvira.viewModel.UtilModel;

import com.google.zxing.WriterException;

import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class SearchGroupInfoActivity extends BaseActivity implements IPacketNotify {
    /**
     * From the "userid" extra; sent as the first argument of every invitationResult call and
     * returned in the accept and reject result intents.
     */
    private long m_ulUserID;
    /**
     * From the "groupid" extra, 0 if absent; used for the server fetch, the invitation calls, the
     * chat target and EXIT_GROUP matching.
     */
    private long m_groupID;
    private MyApplication m_application;
    private TextView m_textGroupName;
    private TextView m_textType;
    private TextView m_textTheme;
    private TextView m_btnChat;
    private TextView m_textGroupcity;
    private TextView m_textBulletin;
    /**
     * Stays null until the intent extra, the group manager cache or a fetched packet supplies it;
     * loadData and the click handlers branch on that null.
     */
    private ImsGroupInfo m_groupInfo;
    /**
     * True when opened from a to-do item; together with m_ulState it decides whether the accept,
     * reject and ignore row or the single action button is shown.
     */
    private boolean m_bIsToDo;
    private Button m_btnAccept;     //同意
    private Button m_btnReject;     //拒绝
    private Button m_btnIgnore;     //忽略

    private ImageView m_imageIcon;
    private RelativeLayout m_layoutScan;
    /**
     * Keeps repeated taps from stacking QR-code dialogs; set after show() and cleared by the
     * dialog's dismiss listener.
     */
    private boolean m_isShowDlg = false;
    /**
     * Defaults to -1 when the extra is missing. 5 and 6 pick the accepted and rejected layouts,
     * the same numbers used as result codes for accept and reject; any other value shows the
     * pending-invitation buttons.
     */
    private long m_ulState;
    /**
     * To-do record ID; passed to updateState in onIgnore and echoed back as "uid" in the result.
     */
    private long m_ulUID;

    @Override
    public int getMainLayout() {
        return R.layout.activity_search_group_info;
    }

    /**
     * Replaces m_groupInfo with a fresh object built from the packet's named attributes, then
     * redraws, so the most recent matching packet always wins.
     */
    private void getGroupInfo(CmdPacket cmdPacket) {
        m_groupInfo = new ImsGroupInfo();
        m_groupInfo.m_ulGroupID = cmdPacket.GetAttribUL("groupid");
        m_groupInfo.m_szGroupName = cmdPacket.GetAttrib("groupname");
        m_groupInfo.m_ulCreatorID = cmdPacket.GetAttribUL("groupcreator");
        m_groupInfo.m_szUserName = cmdPacket.GetAttrib("groupusername");
        m_groupInfo.m_ulCreateTime = cmdPacket.GetAttribUL("grouptime");
        m_groupInfo.m_ulGroupType = cmdPacket.GetAttribUL("grouptype");
        m_groupInfo.m_szBulletin = cmdPacket.GetAttrib("groupbulletin");
        m_groupInfo.m_szTheme = cmdPacket.GetAttrib("grouptheme");
        m_groupInfo.m_ucGroupMode = cmdPacket.GetAttribUC("groupmode");
        m_groupInfo.m_ulGroupFileSpace = cmdPacket.GetAttribUL("groupfilespace");
        m_groupInfo.m_ulGroupFileUsed = cmdPacket.GetAttribUL("groupfileused");
        m_groupInfo.m_ulGroupHeader = cmdPacket.GetAttribUL("groupheader");
        m_groupInfo.m_szGroupProvince = cmdPacket.GetAttrib("groupprovince");
        m_groupInfo.m_szGroupCity = cmdPacket.GetAttrib("groupcity");
        m_groupInfo.m_szGroupImage = cmdPacket.GetAttrib("groupimage");
        m_groupInfo.m_szIsShow = cmdPacket.GetAttrib("isShow");

        ShowGroupInfo();
    }

    /**
     * Switches to the success view before filling fields, so a fetch that first failed and later
     * succeeded still shows content.
     */
    private void ShowGroupInfo() {
        updateSuccessView();
        m_textGroupName.setText(m_groupInfo.m_szGroupName);
        m_textType.setText(CMTool.getGroupType(m_groupInfo.m_ulGroupType));
        // An empty theme or bulletin hides its TextView instead of leaving a blank line; no branch
        // here makes it visible again.
        if (StringUtils.isEmpty(m_groupInfo.m_szTheme)) {
            m_textTheme.setVisibility(View.GONE);
        } else {
            m_textTheme.setText(m_groupInfo.m_szTheme);
        }
        // Province and city are joined with no separator, e.g. "山东" + "济南" gives "山东济南"; if either
        // is null the field is blanked.
        if (m_groupInfo.m_szGroupProvince != null && m_groupInfo.m_szGroupCity != null) {
            m_textGroupcity.setText(m_groupInfo.m_szGroupProvince + m_groupInfo.m_szGroupCity);
        } else {
            m_textGroupcity.setText("");
        }

        if (StringUtils.isEmpty(m_groupInfo.m_szBulletin)) {
            m_textBulletin.setVisibility(View.GONE);
        } else {
            m_textBulletin.setText(m_groupInfo.m_szBulletin);
        }
        // When isShow is "1" only the built-in header selected by m_ulGroupHeader is used, even if
        // a custom image exists. Otherwise a non-empty m_szGroupImage builds a URL; for group
        // 1001, image "42" and header 3 that is Cmd.HttpUrl +
        // "v1/image/groupheadericon/1001?time=42&header=3".
        if (m_groupInfo.m_szIsShow.equals("1")) {
            ImageLoaderUtil.setGroupHeader(m_imageIcon, m_groupInfo.m_ulGroupHeader);
        } else {
            if (!StringUtils.isEmpty(m_groupInfo.m_szGroupImage)) {
                String url = Cmd.HttpUrl + "v1/image/groupheadericon/" + m_groupInfo.m_ulGroupID + "?time=" + m_groupInfo.m_szGroupImage + "&header=" + m_groupInfo.m_ulGroupHeader;
                ImageLoaderUtil.setGroupHeader(m_imageIcon, m_groupInfo.m_ulGroupHeader, url);
            } else {
                ImageLoaderUtil.setGroupHeader(m_imageIcon, m_groupInfo.m_ulGroupHeader);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with AddPacketNotifyListener in initVariables so the application no longer
        // delivers packets to a destroyed activity.
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_application.AddPacketNotifyListener(this);

        // Missing IDs default to 0, while state defaults to -1 so that an absent state cannot be
        // mistaken for 5 or 6.
        m_ulUserID = getIntent().getLongExtra("userid", 0);
        m_ulUID = getIntent().getLongExtra("uid", 0);
        m_groupID = getIntent().getLongExtra("groupid", 0);
        m_bIsToDo = getIntent().getBooleanExtra("istodo", false);
        m_ulState = getIntent().getLongExtra("state", -1);
        m_groupInfo = getIntent().getParcelableExtra("cn.jnxdnenghe.ImsGroupInfo");
        // Falls back to the group manager's copy; if that is also null, loadData fetches the group
        // from the server.
        if (m_groupInfo == null) {
            m_groupInfo = m_application.m_GroupMgrImpl.GetGroupInfo(m_groupID);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textGroupName = (TextView) findViewById(R.id.text_groupname);
        m_textGroupcity = (TextView) findViewById(R.id.group_address);
        m_textType = (TextView) findViewById(R.id.group_type);
        m_textTheme = (TextView) findViewById(R.id.text_theme);
        m_textBulletin = (TextView) findViewById(R.id.text_bulletin);
        m_btnChat = (TextView) getViewById(R.id.btn_add_chat);
        m_imageIcon = (ImageView) findViewById(R.id.image_icon);
        m_layoutScan = (RelativeLayout) getViewById(R.id.group_scan_layout);
        setTitle("群信息");
        // The button label doubles as the mode switch for its click handler: "申请加入" (apply to
        // join) leads to the join path, and the layout's default text is kept when the user
        // already belongs to the group or the screen is a to-do.
        if (m_groupInfo != null) {
            if (!m_bIsToDo && m_application.GetGroupInfo(m_groupInfo.m_ulGroupID) == null) {
                m_btnChat.setText("申请加入");
            }
            ShowGroupInfo();
        } else {
            m_btnChat.setText("申请加入");
        }
        m_btnAccept = (Button) findViewById(R.id.btn_accept);
        m_btnReject = (Button) findViewById(R.id.btn_reject);
        m_btnIgnore = (Button) findViewById(R.id.btn_ignore);
        m_layoutScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs group info because the dialog shows the group's name, header and ID-based
                // QR code.
                if (!m_isShowDlg && m_groupInfo != null) {
                    View view = LayoutInflater.from(SearchGroupInfoActivity.this).inflate(R.layout.scan_group_dialog, null);
                    ImageView imageviewscan = (ImageView) view.findViewById(R.id.image_scan);
                    ImageView imageviewheader = (ImageView) view.findViewById(R.id.view_header);
                    TextView viewgroupname = (TextView) view.findViewById(R.id.group_name);
                    if (m_groupInfo != null) {
                        viewgroupname.setText(m_groupInfo.m_szGroupName);
                        if (!StringUtils.isEmpty(m_groupInfo.m_szGroupImage)) {
                            String url = Cmd.HttpUrl + "v1/image/groupheadericon/" + m_groupInfo.m_ulGroupID + "?time=" + m_groupInfo.m_szGroupImage + "&header=" + m_groupInfo.m_ulGroupHeader;
                            ImageLoaderUtil.setGroupHeader(imageviewheader, m_groupInfo.m_ulGroupHeader, url);
                        } else {
                            ImageLoaderUtil.setGroupHeader(imageviewheader, m_groupInfo.m_ulGroupHeader);
                        }
                    }
                    // Per-group cache file, e.g. group 1001 gives CMTool.PIC_DIR +
                    // "/group/1001-scan.bmp"; an existing file is decoded directly instead of
                    // regenerating the code.
                    String path = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", "group", m_groupInfo.m_ulGroupID, "scan");
                    if (new File(path).exists()) {
                        imageviewscan.setImageBitmap(BitmapFactory.decodeFile(path));
                    } else {
                        Bitmap bitmap = null;
                        try {
                            // On WriterException the QR image stays empty but the dialog is still
                            // shown; a generated bitmap is handed to saveGroupBitmap before
                            // display.
                            bitmap = CMTool.Create2DCode(SearchGroupInfoActivity.this, "http://app.qrhost.example/?groupid=" + m_groupInfo.m_ulGroupID);
                            CMTool.saveGroupBitmap(bitmap, m_groupInfo.m_ulGroupID);
                            imageviewscan.setImageBitmap(bitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }
                    // A bare AlertDialog is shown first and the inflated layout is then installed
                    // on its window with setContentView.
                    Dialog dialog = new AlertDialog.Builder(SearchGroupInfoActivity.this).create();
                    dialog.show();
                    m_isShowDlg = true;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            m_isShowDlg = false;
                        }
                    });
                    dialog.getWindow().setContentView(view);
                }
            }
        });
        // Accept answers the invitation with code 1. Only a "ok" ret returns result 5 with groupid
        // and userid and closes the screen. Any other ret, or a missing ret (whose null equals
        // call is caught), or a failed request shows the retry toast and keeps the screen open.
        m_btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
                Call<Object> call = iToDoResource.invitationResult("" + m_ulUserID, m_groupID, "", 1, m_application.GetLocalUserInfo().m_szNickName, "", MyApplication.m_szSessionId);
                UtilModel.FetchMap(SearchGroupInfoActivity.this, call, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> data) {
                        try {
                            if (data.get("ret").equals("ok")) {
                                Intent intent = new Intent();
                                intent.putExtra("groupid", m_groupID);
                                intent.putExtra("userid", m_ulUserID);
                                setResult(5, intent);
                                finish();
                            } else {
                                toast("系统异常，请重试！");
                            }
                        } catch (Exception r) {
                            toast("系统异常，请重试！");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        toast("系统异常，请重试！");
                    }
                });
            }
        });

        // Mirrors accept with code 0 and result 6.
        m_btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
                Call<Object> call = iToDoResource.invitationResult("" + m_ulUserID, m_groupID, "",
                        0, m_application.GetLocalUserInfo().m_szNickName, "", MyApplication.m_szSessionId);
                UtilModel.FetchMap(SearchGroupInfoActivity.this, call, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> data) {
                        try {
                            if (data.get("ret").equals("ok")) {
                                Intent intent = new Intent();
                                intent.putExtra("groupid", m_groupID);
                                intent.putExtra("userid", m_ulUserID);
                                setResult(6, intent);
                                finish();
                            } else {
                                toast("系统异常，请重试！");
                            }
                        } catch (Exception r) {
                            toast("系统异常，请重试！");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        toast("系统异常，请重试！");
                    }
                });
            }
        });

        m_btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIgnore();
            }
        });

        m_btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "发送消息" (send message) is set only in the to-do state-5 branch when the group
                // manager knows the group; any other label takes the join or view path.
                if (m_btnChat.getText().toString().equals("发送消息")) {
                    ImsGroupInfo group = m_application.GetGroupInfo(m_groupID);
                    // If the group is not cached, a placeholder carrying just the ID and an empty
                    // name still gives a usable conversation target.
                    if (group == null) {
                        group = new ImsGroupInfo();
                        group.m_ulGroupID = m_groupID;
                        group.m_szGroupName = "";
                    }
                    Uri uri = Uri.parse("rong://" + SearchGroupInfoActivity.this.getApplicationInfo().processName).buildUpon()
                            .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                            .appendQueryParameter("targetId", group.m_ulGroupID + "")
                            .appendQueryParameter("title", group.m_szGroupName)
                            .build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.putExtra("isGroup", true);
                    jumpActivity(intent);
                } else {
                    //加入或查看群
                    MyApplication application = (MyApplication) getApplication();
                    // Membership is checked against the group manager again at click time. Members
                    // get a "您已经加入了该群" (already joined) notice; others go to AddFriendInfoActivity
                    // with type "group" and the parcelled info. With no info at all the user is
                    // told the group does not exist and the screen closes.
                    if (m_groupInfo != null) {
                        if (application.m_GroupMgrImpl.GetGroupInfo(m_groupInfo.m_ulGroupID) != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SearchGroupInfoActivity.this);
                            builder.setMessage("您已经加入了该群");
                            builder.setPositiveButton("确认", null);
                            builder.create();
                            builder.show();
                        } else {
                            Intent intent = new Intent(SearchGroupInfoActivity.this, AddFriendInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("cn.jnxdnenghe.ImsGroupInfo", m_groupInfo);
                            intent.putExtra("type", "group");
                            intent.putExtras(bundle);
                            jumpActivity(intent);
                        }
                    } else {
                        toast("该群不存在");
                        finish();
                    }
                }
            }
        });
        // State 5 shows the action button labelled by membership, state 6 shows a disabled "已拒绝"
        // (rejected) button, other to-do states show the three-button row, and non-to-do screens
        // always show the action button.
        if (m_bIsToDo) {
            if (m_ulState == 5) {
                findViewById(R.id.layout_accept).setVisibility(View.GONE);
                findViewById(R.id.btn_add_chat).setVisibility(View.VISIBLE);
                if (m_application.m_GroupMgrImpl.GetGroupInfo(m_groupID) != null) {
                    m_btnChat.setText("发送消息");
                } else {
                    m_btnChat.setText("申请加入");
                }
            } else if (m_ulState == 6) {
                findViewById(R.id.layout_accept).setVisibility(View.GONE);
                findViewById(R.id.btn_add_chat).setVisibility(View.VISIBLE);
                m_btnChat.setText("已拒绝");
                // The rejected button gets muted text and a different background and is made
                // non-clickable, so its chat handler never runs.
                m_btnChat.setTextColor(getResources().getColor(R.color.tvc3));
                m_btnChat.setBackground(getResources().getDrawable(R.drawable.contact_start_video));
                m_btnChat.setClickable(false);
            } else {
                findViewById(R.id.layout_accept).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_add_chat).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.layout_accept).setVisibility(View.GONE);
            findViewById(R.id.btn_add_chat).setVisibility(View.VISIBLE);
        }
    }


    /**
     * 忽略
     */
    private void onIgnore() {
        // Marks the to-do item for m_ulUID through updateState. Only a non-null "ok" ret returns
        // result 7 with the uid and finishes; other responses and failures leave the screen
        // unchanged with no message.
        IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
        UtilModel.FetchMap(this, iToDoResource.updateState(MyApplication.m_szSessionId, m_ulUID), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> data) {
                String ret = data.get("ret");
                if (ret != null && ret.equals("ok")) {
                    Intent intent = new Intent();
                    intent.putExtra("uid", m_ulUID);
                    setResult(7, intent);
                    finish();
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    @Override
    protected void loadData() {
        // Fetches only when neither the intent nor the group manager supplied the group; the first
        // FetchGroup argument is passed as null.
        if (m_groupInfo == null) {
            ContactsViewModel.FetchGroup(null, UtilHttpRequest.getIContactsResource().FetchGroupInfo(m_groupID), new ResultArrayCallBack() {
                @Override
                public void onSuccess(List data) {
                    if (data.size() == 0) {
                        // An empty result for state 5, 6 or -1 just reports that the group does
                        // not exist. For a pending invitation the invitation is first answered
                        // with code 0. Whatever that call returns, success sends result 7 with
                        // groupid and userid, so the caller can drop the item; failure shows the
                        // retry toast. Both paths finish.
                        if (m_ulState == 5 || m_ulState == 6 || m_ulState == -1) {
                            toast("该群不存在");
                            finish();
                        } else {
                            IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
                            Call<Object> call = iToDoResource.invitationResult("" + m_ulUserID, m_groupID, "", 0,
                                    m_application.GetLocalUserInfo().m_szNickName, "", MyApplication.m_szSessionId);
                            UtilModel.FetchMap(SearchGroupInfoActivity.this, call, new ResultStringCallBack() {
                                @Override
                                public void onSuccess(Map<String, String> data) {
                                    Intent intent = new Intent();
                                    intent.putExtra("groupid", m_groupID);
                                    intent.putExtra("userid", m_ulUserID);
                                    setResult(7, intent);
                                    toast("该群不存在");
                                    finish();
                                }

                                @Override
                                public void onFailure(String msg) {
                                    toast("系统异常，请重试！");
                                    finish();
                                }
                            });
                        }
                    }
                    // Fetched packets go through the same handler as pushed ones, so each reaches
                    // getGroupInfo only if it is XNS_GROUP / FETCH_GROUP_BASEINFO.
                    for (int i = 0; i < data.size(); i++) {
                        CmdPacket cmdPacket = (CmdPacket) data.get(i);
                        OnC2SReceivedPacket(cmdPacket);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // Shows the error view on a failed fetch; the success view returns only when
                    // ShowGroupInfo runs.
                    updateErrorView();
                }
            });
        }
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket cmdPacket) {
        // Called both by loadData and by the application as a registered listener; packets with
        // other namespaces or commands are ignored.
        String szXNS = cmdPacket.GetXns();
        String szCMD = cmdPacket.GetCmd();
        if (szXNS.equals("XNS_GROUP")) {
            if (szCMD.equals("FETCH_GROUP_BASEINFO")) {
                getGroupInfo(cmdPacket);
            }
        }
    }

    /**
     * The event data carries the group ID as a decimal string. A match resets the label to "申请加入"
     * (apply to join), so the next tap takes the join path instead of opening the chat.
     */
    @Subscribe
    public void onEventMainThread(EventBaseModel msg) {
        if (msg.getMsg().equals("EXIT_GROUP")) {
            long groupid = Long.parseLong(msg.getData());
            if (m_groupID == groupid) {
                m_btnChat.setText("申请加入");
            }
        }
    }
}
