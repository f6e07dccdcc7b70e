/*
 * Shows one group member's profile and, when the viewer's role allows it, offers a popup to change
 * the member's manager role or remove them from the group. initVariables reads the member's card,
 * both roles and the IDs from the launching intent, and registers for server packets. initViews
 * fills the labels, preferring the group-card values over the user profile, and then builds the
 * popup once. Role changes and removals go through the application's group manager with callbacks.
 * Incoming XNS_GROUP packets refresh the member's role, or close the screen when the member, the
 * group or the membership goes away.
 */
package cn.jalvira.activity.contacts.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.user.UserInfosActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsGroupMemberItem;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.Map;

public class GroupMemberInfoActivity extends BaseActivity implements IPacketNotify {

    private ImageView m_userHeader;
    private TextView m_textUserName;
    private TextView m_textSend;
    private TextView m_textDetail;
    private MyApplication m_application;
    private ImsUserInfo m_toUserInfo;
    private long m_ulGroupID;
    private long m_ulMemberID;


    /**
     * Group-card values passed by the caller; when one is empty, initViews shows the matching
     * field of m_toUserInfo instead.
     */
    private String m_szMemberName;
    private String m_szMemberEmail;
    private String m_szMemberMobile;
    private String m_szMemberRemark;
    /**
     * m_szMemberType is the viewed member's role and m_szLocalMemberType the viewer's; the code
     * compares them with "creator", "manager" and "normal".
     */
    private String m_szMemberType;
    private String m_szLocalMemberType;

    private PopupWindow m_popUpwindow;
    private TextView m_textSetManager;
    private TextView m_textDelete;

    /**
     * Role the popup's first entry requests, set by UpdatePopTextView: "normal" when the member is
     * a manager, otherwise "manager".
     */
    private String m_szSetManager = "";
    /**
     * Request flag passed to the group manager: 1 grants manager rights and 0 revokes them,
     * recomputed from m_szSetManager on each tap.
     */
    private int m_isManager = 0;
    private TextView m_textNickName;
    private TextView m_textRemark;
    private TextView m_textMobile;
    private TextView m_textEmail;
    private TextView m_textGroupNickName;
    /**
     * Set to true by UpdatePopTextView when the viewer may remove this member; the delete entry
     * opens its confirmation only while it is true.
     */
    private boolean m_bDelete = false;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_application.AddPacketNotifyListener(this);
        // The caller must supply this parcelable, because initViews reads its fields without a
        // null check.
        m_toUserInfo = getIntent().getParcelableExtra("cn.jnxdnenghe.ImsUserInfo");
        Bundle bundle = getIntent().getExtras();
        // Without extras the strings stay null and both IDs stay 0, so the settings entry is never
        // shown.
        if(bundle !=null){
            m_szMemberName = bundle.getString("membername");
            m_szMemberEmail = bundle.getString("memberemail");
            m_szMemberMobile = bundle.getString("membermobile");
            m_szMemberRemark = bundle.getString("memberremark");
            m_szMemberType = bundle.getString("membertype");
            m_szLocalMemberType = bundle.getString("localmembertype");
            m_ulGroupID = bundle.getLong("groupid");
            m_ulMemberID = bundle.getLong("memberid");
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textSend = (TextView) getViewById(R.id.btn_chat);
        m_textDetail = (TextView) getViewById(R.id.btn_detail);
        m_textNickName = findViewById(R.id.text_nickname);
        m_textUserName = findViewById(R.id.text_username);
        m_textRemark = findViewById(R.id.text_remark);
        m_textMobile = findViewById(R.id.text_mobile);
        m_textEmail = findViewById(R.id.text_email);
        m_textGroupNickName = findViewById(R.id.text_groupnickname);

        m_userHeader = findViewById(R.id.view_header);
        setTitle("群成员信息");

        // The settings entry appears for a creator viewing anyone, or for a manager viewing a
        // normal member; a manager viewing another manager gets none.
        if(m_szLocalMemberType != null && m_szMemberType != null) {
            if (m_szLocalMemberType.equals("creator") ||
                    (m_szLocalMemberType.equals("manager") && m_szMemberType.equals("normal"))) {
                setShowRight1(true);
                setTvRight1("设置");
            }
        }
        m_textNickName.setText(m_toUserInfo.m_szNickName);
        m_textUserName.setText(m_toUserInfo.m_szUserName);
        m_textRemark.setText(m_szMemberRemark);
        // If the group card has no mobile number, the profile's number is shown instead; the email
        // and group nickname below fall back the same way.
        if(StringUtils.isEmpty(m_szMemberMobile)){
            m_textMobile.setText(m_toUserInfo.m_szMobile);
        }
        else {
            m_textMobile.setText(m_szMemberMobile);
        }
        if(StringUtils.isEmpty(m_szMemberEmail)){
            m_textEmail.setText(m_toUserInfo.m_szEmail);
        }else {
            m_textEmail.setText(m_szMemberEmail);
        }
        if(StringUtils.isEmpty(m_szMemberName)){
            m_textGroupNickName.setText(m_toUserInfo.m_szNickName);
        }
        else {
            m_textGroupNickName.setText(m_szMemberName);
        }
        ImageLoaderUtil.setHeader(m_userHeader, m_toUserInfo);
        m_textSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat with this member, keyed by their user ID.
                CMTool.jumpContact(GroupMemberInfoActivity.this, m_toUserInfo.m_ulUserID);
            }
        });
        m_textDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupMemberInfoActivity.this, UserInfosActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", m_toUserInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_userHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupMemberInfoActivity.this, UserInfosActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", m_toUserInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        // Built once here so that m_textSetManager exists before packets or callbacks call
        // UpdatePopTextView.
        ShowPopWindow();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_group_user_info;
    }

    /**
     * Only the deletion of the group shown here closes the screen.
     */
    private void OnDeleteGroup(CmdPacket xNS){
        if(xNS.GetAttribUL("groupid") != m_ulGroupID)
            return;
        finish();
    }

    /**
     * Closes only when the removed member is the one shown.
     */
    private void onDelete(CmdPacket xNS) {
        if(xNS.GetAttribUL("memberid") != m_ulMemberID)
            return;
        finish();
    }

    /**
     * The member who left is identified by the packet's sender ID, not by an attribute.
     */
    private void OnExitGroup(CmdPacket xNS) {
        if(xNS.GetFromUID() != m_ulMemberID)
            return;
        finish();
    }

    /**
     * Handles a role change sent by the server. Both the member and the group must match before
     * the stored role and the popup text are updated.
     */
    private void SetMemberType(CmdPacket xNS) {
        long ulMemberID = xNS.GetAttribUL("memberid");
        String szMemberType = xNS.GetAttrib("membertype");
        if(m_ulMemberID != ulMemberID || xNS.GetAttribUL("groupid") != m_ulGroupID)
            return;
        m_szMemberType = szMemberType;
        UpdatePopTextView();
    }

    /**
     * Inflates the popup's two entries and wires them up. The popup is shown later by
     * action_Right1.
     */
    private void ShowPopWindow() {
        View contentView = getLayoutInflater()
                .inflate(R.layout.pop_group_member_set, null);
        m_textSetManager = contentView.findViewById(R.id.text_set_manager);
        m_textDelete = contentView.findViewById(R.id.text_delete);
        UpdatePopTextView();
        m_textSetManager.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_popUpwindow.dismiss();
                        // For example, if the member is a manager, m_szSetManager is "normal", so
                        // the flag becomes 0 and a revoke request is sent; if the member is
                        // normal, the flag becomes 1.
                        if(m_szSetManager.equals("") || m_szSetManager.equals("normal")){
                            m_isManager = 0;
                        }
                        else {
                            m_isManager = 1;
                        }
                        SetMemberType(m_ulGroupID, m_ulMemberID, m_isManager);
                    }
                });
        m_textDelete.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_popUpwindow.dismiss();
                        if(m_bDelete){
                            AlertDialog.Builder builder = new AlertDialog.Builder(GroupMemberInfoActivity.this);
                            builder.setMessage("确定将该联系人从群中删除？");
                            builder.setTitle("提示");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The removal request is sent only after the user confirms.
                                    DeleteGroupMember(m_ulGroupID, m_ulMemberID);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(false);//像这样设置你按返回键的时候会发生什么
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                });
        // A focusable popup that accepts outside touches closes when the user taps outside it; the
        // empty background drawable below is what lets outside taps dismiss it on older Android
        // versions.
        m_popUpwindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        m_popUpwindow.setTouchable(true);
        m_popUpwindow.setOutsideTouchable(true);
        m_popUpwindow.setAnimationStyle(R.style.popup_style);
        m_popUpwindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
    }

    @Override
    public void action_Right1(View view) {
        // Drops the popup below the tapped title-bar view, shifted 160 px left and 15 px down.
        m_popUpwindow.showAsDropDown(view,  -160, 15);
    }

    /**
     * Asks the server to change the member's role. On a "ret" of "ok", the role is written both
     * into the application's cached member item and into m_szMemberType, so other screens that
     * read the cache see the new role. Any other reply, a thrown exception or a failure callback
     * shows the same retry toast.
     */
    private void SetMemberType(long ulGroupID, long ulMemberID, int isManager){
		m_application.m_GroupMgrImpl.SetMemberType(ulGroupID, ulMemberID, isManager, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				try {
					if(map.get("ret").equals("ok")) {
                        // The cached item is changed in place, not copied.
                        ImsGroupMemberItem memberItem = m_application.GetGroupMemberItem(ulGroupID, ulMemberID);
                        if(isManager == 1) {
                            toast("设置成功！");
                            memberItem.m_szMemberType = "manager";
                            m_szMemberType = "manager";
                        }
                        else {
                            toast("取消成功！");
                            memberItem.m_szMemberType = "normal";
                            m_szMemberType = "normal";
                        }
                        UpdatePopTextView();
					}
					else {
						toast("系统异常，请重试！");
					}
				} catch (Exception e) {
					toast("系统异常，请重试！");
				}
			}

			@Override
			public void onFailure(String msg) {
				toast("系统异常，请重试！");
			}
		});
	}

	/**
	 * Asks the server to remove the member. On "ok", the member's item is dropped from the group's
	 * cached member list before the screen closes.
	 */
	private void DeleteGroupMember(long ulGroupID, long ulMemberID){
		m_application.m_GroupMgrImpl.DeleteGroupMember(ulGroupID, ulMemberID, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				try {
					if(map.get("ret").equals("ok")) {
						toast("删除群成员成功！");
                        ImsGroupMemberItem groupMemberItem = m_application.GetGroupMemberItem(ulGroupID, ulMemberID);
                        m_application.m_GroupMgrImpl.GetGroupMemberList(String.valueOf(ulGroupID)).remove(groupMemberItem);
						finish();
					}
					else {
						toast("系统异常，请重试！");
					}
				} catch (Exception e) {
					toast("系统异常，请重试！");
				}
			}

			@Override
			public void onFailure(String msg) {
				toast("系统异常，请重试！");
			}
		});
	}

	/**
	 * Recomputes the first entry's text, the delete permission and the requested role from the two
	 * roles. A creator can toggle the manager role of any member. A manager viewing a normal
	 * member sees only deletion. Any other pair leaves the earlier values unchanged.
	 */
	private void UpdatePopTextView(){
        if(m_szLocalMemberType != null && m_szMemberType != null) {
            if (m_szLocalMemberType.equals("creator")) {
                if (m_szMemberType.equals("manager")) {
                    m_textSetManager.setVisibility(View.VISIBLE);
                    m_textSetManager.setText("取消管理员资格");
                    m_bDelete = true;
                    m_szSetManager = "normal";
                } else {
                    m_textSetManager.setVisibility(View.VISIBLE);
                    m_textSetManager.setText("设置为管理员");
                    m_bDelete = true;
                    m_szSetManager = "manager";
                }
            } else if (m_szLocalMemberType.equals("manager")) {
                if (m_szMemberType.equals("normal")) {
                    m_textSetManager.setVisibility(View.GONE);
                    m_bDelete = true;
                    m_szSetManager = "manager";
                }
            }
        }
	}

    @Override
    public void OnC2SReceivedPacket(CmdPacket xNS) {
        String szXNS = xNS.GetXns();
        String szCmd = xNS.GetCmd();
        // Dispatches first on the namespace and then on the command name.
        if (szXNS.equals("XNS_IM")) {
            // header photo packets need no handling on this screen
            if(szCmd.equals("GET_HEADER_PHOTO")) {
            }
        }
        else if (szXNS.equals("XNS_GROUP")) {
            if(szCmd.equals("SET_MEMBER_TYPE")){
                SetMemberType(xNS);
            }
            else if(szCmd.equals("DELETE_GROUP_MEMBER")) {
                onDelete(xNS);
            }
            else if(szCmd.equals("DELETE_GROUP")) {
                OnDeleteGroup(xNS);
            }
            else if(szCmd.equals("EXIT_GROUP")) {
                OnExitGroup(xNS);
            }
        }
    }

}
