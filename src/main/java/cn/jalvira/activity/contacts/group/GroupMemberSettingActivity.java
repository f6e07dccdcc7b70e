/*
 * Shows the local user's own card in one group (nickname, phone, email, remark) and opens an
 * editor for each field. The card is read from the application's group manager using the group ID
 * and the local user's ID, and empty card fields fall back to the local user's profile. initUI
 * runs again on a GROUP_MEMBER_ITEM packet or a "SET_GROUPMEMBER" event, so changes made in the
 * editor show here. A DELETE_GROUP event for this group, or an EXIT_GROUP event by the local user
 * for this group, closes the screen.
 */
package cn.jalvira.activity.contacts.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsGroupMemberItem;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import org.greenrobot.eventbus.Subscribe;

public class GroupMemberSettingActivity extends BaseActivity implements View.OnClickListener, IPacketNotify {
	private MyApplication m_application;

	private RelativeLayout m_layoutNickName;
	private RelativeLayout m_layoutPhone;
	private RelativeLayout m_layoutEmail;
	private RelativeLayout m_layoutRemark;

	private TextView m_textNickName;
	private TextView m_textPhone;
	private TextView m_textEmail;
	private TextView m_textRemark;

	private long m_ulGroupID;
	private ImsGroupMemberItem m_memberItem;

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_application.AddPacketNotifyListener(this);
		// Defaults to -1 when the caller passes no group ID.
		m_ulGroupID = getIntent().getLongExtra("groupid",-1);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_textNickName = (TextView)findViewById(R.id.set_nickname_text);
		m_textPhone = (TextView)findViewById(R.id.set_cellphone_text);
		m_textEmail = (TextView)findViewById(R.id.set_email_text);
		m_textRemark = (TextView)findViewById(R.id.set_remark_text);

		m_layoutNickName = (RelativeLayout)findViewById(R.id.userset_nickname_layout);
		m_layoutPhone = (RelativeLayout)findViewById(R.id.userset_cellphone_layout);
		m_layoutEmail = (RelativeLayout)findViewById(R.id.userset_email_layout);
		m_layoutRemark = (RelativeLayout)findViewById(R.id.userset_remark_layout);
		setTitle("我的群名片");

		m_layoutNickName.setOnClickListener(this);
		m_layoutPhone.setOnClickListener(this);
		m_layoutEmail.setOnClickListener(this);
		m_layoutRemark.setOnClickListener(this);

		initUI();
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	/**
	 * Passes the packet to the group manager's parser, then rebuilds the labels from the manager's
	 * data via initUI.
	 */
	private void OnSetGroupPersonalInfo(CmdPacket xNS){
		ImsGroupMemberItem groupMemberItem = new ImsGroupMemberItem();
		m_application.m_GroupMgrImpl.PopCmdPacketToImsGroupMemberItem(xNS, groupMemberItem);
		initUI();
	}

	private void initUI() {
		m_memberItem = m_application.m_GroupMgrImpl.GetGroupMemberItem(m_ulGroupID, m_application.GetLocalUserID());
		ImsUserInfo localUserInfo = m_application.GetLocalUserInfo();

		if(m_memberItem != null) {
			if (!StringUtils.isEmpty(m_memberItem.m_szMemberName)) {
				m_textNickName.setText(m_memberItem.m_szMemberName);
			} else {
				m_textNickName.setText(localUserInfo.m_szNickName);
			}
			if (!StringUtils.isEmpty(m_memberItem.m_szMemberMobile)) {
				m_textPhone.setText(m_memberItem.m_szMemberMobile);
			} else {
				m_textPhone.setText(localUserInfo.m_szMobile);
			}
			if (!StringUtils.isEmpty(m_memberItem.m_szMemberEmail)) {
				m_textEmail.setText(m_memberItem.m_szMemberEmail);
			} else {
				m_textEmail.setText(localUserInfo.m_szEmail);
			}
			m_textRemark.setText(m_memberItem.m_szMemberRemark);
		}
		else{
			m_textNickName.setText(localUserInfo.m_szNickName);
			m_textPhone.setText(localUserInfo.m_szMobile);
			m_textEmail.setText(localUserInfo.m_szEmail);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.userset_nickname_layout:
				// The type code is sent as a short, so the receiver has to read it back as a short.
				OnShowSetTextActivity(GroupMemberSettingTextActivity.SET_USERINFO_NICKNAME);
				break;
			case R.id.userset_cellphone_layout:
				OnShowSetTextActivity(GroupMemberSettingTextActivity.SET_USERINFO_CELLPHONE);
				break;
			case R.id.userset_email_layout:
				OnShowSetTextActivity(GroupMemberSettingTextActivity.SET_USERINFO_EMAIL);
				break;
			case R.id.userset_remark_layout:
				OnShowSetTextActivity(GroupMemberSettingTextActivity.SET_USERINFO_REMARK);
				break;
			default:
				break;
		}
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_group_personal_card;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_application.RemovePacketNotifyListener(this);
	}

	/**
	 * The editor receives the field type and the group ID; which field it edits depends only on
	 * ulType.
	 */
	private void OnShowSetTextActivity(short ulType){
		Intent intent = new Intent(GroupMemberSettingActivity.this, GroupMemberSettingTextActivity.class);
		intent.putExtra("SET_TYPE", ulType);
		intent.putExtra("groupid", m_ulGroupID);
		GroupMemberSettingActivity.this.startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void OnC2SReceivedPacket(CmdPacket xNS) {
		String szXNS = xNS.GetXns();
		String szCmd = xNS.GetCmd();
		if (szXNS.equals("XNS_GROUP")) {
			if(szCmd.equals("GROUP_MEMBER_ITEM")) {
				OnSetGroupPersonalInfo(xNS);
			}
		}
	}

	@Subscribe
	public void onEventMainThread(EventBaseModel event) {
		if(event.getMsg().equals("SET_GROUPMEMBER"))
		{
			initUI();
		}
		// The event data carries the group ID as a decimal string; for example, group 42 matches
		// "42".
		if(event.getMsg().equals("DELETE_GROUP") && event.getData().equals(""+m_ulGroupID))
		{
			finish();
		}
		if(event.getMsg().equals("EXIT_GROUP"))
		{
			long ulUserId = event.getUlUserId();
			// Long.parseLong throws if the event data is not a number.
			long ulGroupID = Long.parseLong(event.getData());
			if(m_ulGroupID == ulGroupID )
			{
				// Leaves only when the local user is the one who exited.
				if(m_application.GetLocalUserID() == ulUserId) {
					finish();
				}
			}
		}
	}
}
