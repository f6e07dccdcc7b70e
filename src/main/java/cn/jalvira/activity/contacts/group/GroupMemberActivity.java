/*
 * Lists the members of one group with a live name search and opens a detail screen for a tapped
 * member. The application's member list for the group is copied into m_listMemberItem, which is
 * the only list the adapter reads. refilterMembers rebuilds that copy from the source list in two
 * cases: on every search edit, and when a group packet arrives through the packet listener
 * registered in initVariables and removed in onDestroy. Packets reporting a removed member, an
 * exited group or a deleted group also raise m_isUpdate, so leaving the screen sets result code
 * 20.
 */
package cn.jalvira.activity.contacts.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.model.ImsGroupMemberItem;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.EditTextWithDel;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberActivity extends BaseActivity implements IPacketNotify {
	private ListView m_listView;
	private MyApplication m_application;
	private GroupMemberAdapter m_adapter;
	/**
	 * This filtered list is the adapter's data, so ListView positions index into it.
	 */
	private List<ImsGroupMemberItem> m_listMemberItem;
	/**
	 * This is the unfiltered source, and the class only reads it, each time the filter is rebuilt.
	 */
	private List<ImsGroupMemberItem> m_listMemberTemp;
	private EditTextWithDel m_editSearch;
	private long m_ulGroupID;
	private ImsGroupMemberItem imsGroup = null;
	/**
	 * Only removal-type packets set this flag, and nothing here clears it once it is set.
	 */
	private boolean m_isUpdate;

	@Override
	public void onBtnCancel() {
		if (m_isUpdate) {
			// Without a removal packet this override sets no result before closing.
			setResult(20);
		}
		super.onBtnCancel();
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_application.AddPacketNotifyListener(this);
		// A missing extra gives -1, and the id is turned into a string to look up the member list.
		m_ulGroupID = getIntent().getLongExtra("groupid", -1);
		m_listMemberTemp = m_application.GetGroupMemberList(String.valueOf(m_ulGroupID));
		m_listMemberItem = new ArrayList<ImsGroupMemberItem>();
		// The list starts as a full copy, so all members show before any search text is entered.
		m_listMemberItem.addAll(m_listMemberTemp);
		m_adapter = new GroupMemberAdapter(this);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_group_member;
	}

	protected void initViews(Bundle savedInstanceState) {

		m_listView = (ListView) findViewById(R.id.list_group_menber);
		this.setTitle("群成员");
		m_editSearch = (EditTextWithDel) findViewById(R.id.edit_search);
		m_editSearch.requestFocus();
		m_editSearch.findFocus();

		m_editSearch.setOnClear(new EditTextWithDel.onClear() {

			@Override
			public void onChanged() {
				// Hiding the keyboard is posted to the main looper, while the adapter is notified
				// straight away.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						
						
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				m_adapter.notifyDataSetChanged();
			}

		});

		m_editSearch.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				// Each edit re-filters against the full source list, so deleting characters can
				// bring members back.
				refilterMembers();
			}
		});

		m_listView.setAdapter(m_adapter);

		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImsGroupMemberItem selItem = (ImsGroupMemberItem) m_adapter.getItem(position);
				// Tapping your own row opens nothing.
				if (selItem.m_imsUserInfo.m_ulUserID == m_application.GetLocalUserID()) // 自己
					return;
				// The position indexes the same filtered list that getItem uses, so this is the
				// same item as selItem.
				imsGroup = m_listMemberItem.get(position);
				ImsUserInfo m_imsUserInfo = imsGroup.m_imsUserInfo;
				if (m_imsUserInfo != null) {

					// The local user's role in this group is sent as "localmembertype", next to
					// the tapped member's own type.
					String strLocalMemberType = m_application.m_GroupMgrImpl.GetMemberType(imsGroup.m_ulGroupID,
							m_application.GetLocalUserID());

					Intent intent = new Intent(GroupMemberActivity.this, GroupMemberInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", m_imsUserInfo);
					intent.putExtras(bundle);
					intent.putExtra("membername", imsGroup.m_szMemberName);
					intent.putExtra("memberemail", imsGroup.m_szMemberEmail);
					intent.putExtra("membermobile", imsGroup.m_szMemberMobile);
					intent.putExtra("memberremark", imsGroup.m_szMemberRemark);
					intent.putExtra("groupid", imsGroup.m_ulGroupID);
					intent.putExtra("membertype", imsGroup.m_szMemberType);
					intent.putExtra("localmembertype", strLocalMemberType);
					intent.putExtra("memberid", m_imsUserInfo.m_ulUserID);

					GroupMemberActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

				}
			}

		});
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	private class GroupMemberAdapter extends BaseAdapter {
		private LayoutInflater m_Inflater;

		public GroupMemberAdapter(Activity context) {
			m_Inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return m_listMemberItem.size();
		}

		@Override
		public Object getItem(int position) {

			return m_listMemberItem.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The id is the row position, not a member id, so it shifts whenever the filter
			// changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A layout is inflated only when there is no recycled row, and the holder stored
				// in the tag avoids repeated findViewById calls.
				convertView = m_Inflater.inflate(R.layout.group_member_list, null);
				holder = new ViewHolder();
				holder.m_userHeader = (ImageView) convertView.findViewById(R.id.view_header);
				holder.m_textNickName = (TextView) convertView.findViewById(R.id.text_nickname);
				holder.m_textTheme = (TextView) convertView.findViewById(R.id.text_theme);
				holder.m_textType = (TextView) convertView.findViewById(R.id.text_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImsGroupMemberItem item = m_listMemberItem.get(position);
			// The display name falls back to the nickname when the member name is null or empty,
			// and refilterMembers uses the same rule, so search matches the visible text.
			if (item.m_szMemberName == null || item.m_szMemberName.equals("")) {
				holder.m_textNickName.setText(item.m_imsUserInfo.m_szNickName);
			} else {
				holder.m_textNickName.setText(item.m_szMemberName);
			}

			ImageLoaderUtil.setHeader(holder.m_userHeader, item.m_imsUserInfo);

			// Rows that are neither creator nor manager get an empty label, which clears any label
			// left on a recycled row.
			if (item.m_szMemberType.equals("creator")) {
				holder.m_textType.setText("[群主]");
			} else if (item.m_szMemberType.equals("manager")) {
				holder.m_textType.setText("[管理员]");
			} else {
				holder.m_textType.setText("");
			}

			// Formatting with %s turns a null theme into the text "null" rather than leaving the
			// field blank.
			holder.m_textTheme.setText(String.format("%s", item.m_imsUserInfo.m_szTheme));
			return convertView;
		}

		private final class ViewHolder {
			public ImageView m_userHeader;
			public TextView m_textNickName;
			public TextView m_textTheme;
			public TextView m_textType;
		}
	}

	@Override
	protected void onDestroy() {
		// This unregisters the listener added in initVariables.
		m_application.RemovePacketNotifyListener(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen redraws the current filtered rows without running the filter
		// again.
		m_adapter.notifyDataSetChanged();
	}

	@Override
	public void OnC2SReceivedPacket(CmdPacket packet) {
		String xns = packet.GetXns();
		String cmd = packet.GetCmd();

		// Packets from other namespaces or with other commands are ignored.
		if (xns.equals("XNS_GROUP")) {
			if (cmd.equals("UPDATE_MEMBER_STATUS") || cmd.equals("GROUP_ITEM") || cmd.equals("GROUP_MEMBER_ITEM")
					|| cmd.equals("SET_MEMBER_TYPE")) {
				refilterMembers();
			} else if (cmd.equals("DELETE_GROUP_MEMBER") || cmd.equals("EXIT_GROUP") || cmd.equals("DELETE_GROUP")) {
				m_isUpdate = true;
				refilterMembers();
			}
		}

	}

	// Rebuilds the visible list from m_listMemberTemp with the current search text. Non-empty
	// text keeps members whose display name contains it as a case-sensitive substring, e.g. "张"
	// keeps "张三" and "小张"; empty text restores the full list. notifyDataSetChanged elsewhere
	// only redraws what the list already holds.
	private void refilterMembers() {
		String key = m_editSearch.getText().toString();
		m_listMemberItem.clear();
		for (ImsGroupMemberItem item : m_listMemberTemp) {
			String nick = (item.m_szMemberName == null || item.m_szMemberName.equals(""))
					? item.m_imsUserInfo.m_szNickName : item.m_szMemberName;
			if (StringUtils.isEmpty(key) || nick.contains(key)) {
				m_listMemberItem.add(item);
			}
		}
		m_adapter.notifyDataSetChanged();
	}

}
