/*
 * Lets the user choose friends to invite into an existing group, then sends the invitation.
 * Friends are read from the application's cached friend groups and shown in an expandable list.
 * Any non-blank text in the search box swaps that list for a flat list filtered from the
 * application's user list. Both lists toggle user IDs in the shared m_listSelect, show current
 * group members (m_listMemberID) with a fixed drawable and ignore taps on them. Confirming joins
 * the selected IDs with commas, posts them through InviteMember, and closes the screen when the
 * reply's "ret" is "ok".
 */
package cn.jalvira.activity.contacts.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IGroupResource;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsGroupItem;
import cn.jalvira.model.ImsGroupMemberItem;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.EditTextWithDel;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InviteGroupMemberActivity extends BaseActivity {

	/**
	 * Friend groups with a non-negative ID, in display order; each entry is one group row of
	 * MyFriendAdapter.
	 */
	private List<ImsGroupItem> m_listUserGroupItems;
	/**
	 * Current members of the target group, taken from the application's cache by group ID.
	 */
	private List<ImsGroupMemberItem> m_listMemberItem;
	/**
	 * Search results; SearchAdapter and the search click listener both index it by list position,
	 * so the two stay aligned.
	 */
	private List<ImsUserInfo> m_listSearchFriend;
	/**
	 * IDs of users already in the group; their rows show a fixed drawable and taps on them change
	 * nothing.
	 */
	private List<Long> m_listMemberID;
	/**
	 * User IDs picked in either list; an ID is added only when absent, so each user appears at
	 * most once.
	 */
	private List<Long> m_listSelect;
	
	private ExpandableListView m_listFriend;
	private ListView m_listSearch;
	
	private EditTextWithDel m_editSearch;
	
	private MyApplication m_application;
	private MyFriendAdapter m_adapterFriend;
	private SearchAdapter m_adapterSearch;
	
	/**
	 * Last search key, used by SearchAdapter to highlight matches; an empty key turns highlighting
	 * off, and being static it outlives this activity instance.
	 */
	private static String m_key = "";
	
	/**
	 * Target group ID from the "groupid" extra, or -1 when the extra is missing.
	 */
	private long m_ulGroupID;
	private String m_szGroupName = "";
	private String m_userIds = "";
	
	@Override
	public void action_Right1(View v) {
		// The button is disabled for the whole confirm-and-send flow to block a second tap, and
		// each path that ends the flow enables it again.
		m_textRight1.setClickable(false);
		if (m_listSelect.size() == 0) {
			toast("请选择要添加的群成员");
			m_textRight1.setClickable(true);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("添加群成员");
		builder.setMessage("添加所选群成员？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reset before building, so a second confirmation does not append to the IDs from
				// the first.
				m_userIds = "";
				for (long id : m_listSelect) {
					m_userIds += id + ",";
				}
				if (m_userIds.length() > 0) {
					// Drops the trailing comma, for example selection [12, 34] builds "12,34," and
					// sends "12,34".
					m_userIds = m_userIds.substring(0, m_userIds.length() - 1);
					inviteGroupMembers(m_userIds);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_textRight1.setClickable(true);
			}
		});
		// Without a button press the dialog cannot close, so it cannot be dismissed in a way that
		// leaves the confirm button disabled.
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}
	
	/**
	 * Sends the invitation with the group ID, group name, local nickname and session ID, then
	 * shows the outcome and re-enables the confirm button.
	 */
	private void inviteGroupMembers(String userIds) {
		IGroupResource resource = UtilHttpRequest.getIGroupResource();
		ResultStringCallBack callBack = new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				try {
					// A reply without a "ret" key throws here and ends in the catch, which shows
					// the same error toast.
					if (map.get("ret").equals("ok")) {
						toast("邀请已发送，等待好友验证通过...");
						finish();
					} else {
						toast("系统异常，请重试！");
					}
				} catch (Exception e) {
					toast("系统异常，请重试！");
				}
				m_textRight1.setClickable(true);
			}
			
			@Override
			public void onFailure(String error) {
				m_textRight1.setClickable(true);
				toast("系统异常，请重试！");
			}
		};
		UtilModel.FetchMap(this, resource.InviteMember(userIds, m_ulGroupID, m_szGroupName,
				m_application.GetLocalUserInfo().m_szNickName, MyApplication.m_szSessionId), callBack);
	}
	
	@Override
	protected void onResume() {
		// Redraws the friend list so rows reflect any change to the cached friend data made while
		// the screen was paused.
		super.onResume();
		if (m_adapterFriend != null)
			m_adapterFriend.notifyDataSetChanged();
	}
	
	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_listMemberItem = new ArrayList<>();
		m_listSelect = new ArrayList<>();
		m_listMemberID = new ArrayList<>();
		m_listSearchFriend = new ArrayList<>();
		m_ulGroupID = getIntent().getLongExtra("groupid", -1);
		m_szGroupName = getIntent().getStringExtra("groupname");
		m_listUserGroupItems = new ArrayList<>();
		// Groups with a negative ID are left out of the list.
		for (ImsGroupItem groupItem : m_application.GetUserGroupItem()) {
			if (groupItem.m_ulGroupID > -1) {
				m_listUserGroupItems.add(groupItem);
			}
		}
		// move the second group to the end of the list
		if (m_listUserGroupItems.size() > 1) {
			// For example [A, B, C] becomes [A, C, B]; with one group nothing moves.
			ImsGroupItem groupItem = m_listUserGroupItems.get(1);
			m_listUserGroupItems.remove(1);
			m_listUserGroupItems.add(groupItem);
		}
		m_listMemberItem = m_application.GetGroupMemberList(m_ulGroupID + "");
		for (ImsGroupMemberItem item : m_listMemberItem) {
			m_listMemberID.add(item.m_imsUserInfo.m_ulUserID);
		}
		// The adapters are created here and attached in initViews, which reads the lists filled
		// above.
		m_adapterFriend = new MyFriendAdapter(m_application, this);
		m_adapterSearch = new SearchAdapter(this);
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("邀请群成员");
		setShowRight1(true);
		setTvRight1("确认");
		
		m_editSearch = (EditTextWithDel) getViewById(R.id.edit_search);
		m_listSearch = (ListView) getViewById(R.id.list_search);
		m_listSearch.setAdapter(m_adapterSearch);
		m_listFriend = (ExpandableListView) findViewById(R.id.list_friend);
		m_listFriend.setAdapter(m_adapterFriend);
		m_listFriend.setGroupIndicator(null);
		m_listFriend.setDivider(null);
		
		// When the search box is cleared through its delete control, the soft keyboard is hidden
		// by a task posted to the main thread.
		m_editSearch.setOnClear(new EditTextWithDel.onClear() {
			@Override
			public void onChanged() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
			}
		});
		m_listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position maps straight into m_listSearchFriend, since SearchAdapter draws its
				// rows from that list.
				ImsUserInfo info = m_listSearchFriend.get(position);
				if (info != null) {
					long ulUserID = info.m_ulUserID;
					String szNickName = info.m_szNickName;
					if (m_listMemberID.contains(ulUserID)) {
						return;
					}
					if (m_listSelect.contains(ulUserID)) {
						m_listSelect.remove(ulUserID);
					} else {
						m_listSelect.add(ulUserID);
					}
				}
				m_adapterSearch.notifyDataSetChanged();
			}
		});
		m_listFriend.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition,
					long id) {
				// Returns the user at this position of the application's per-group user list.
				ImsUserInfo info = (ImsUserInfo) m_adapterFriend.getChild(groupPosition, childPosition);
				if (info != null) {
					long ulUserID = info.m_ulUserID;
					if (m_listMemberID.contains(ulUserID)) {
						return true;
					}
					if (m_listSelect.contains(ulUserID)) {
						m_listSelect.remove(ulUserID);
					} else {
						m_listSelect.add(ulUserID);
					}
				}
				m_adapterFriend.notifyDataSetChanged();
				// Returning true marks the click as handled.
				return true;
			}
		});
		m_editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The length is checked before trimming, so text made only of spaces searches with
				// an empty key, which every name contains, and lists all users unhighlighted.
				if (s.toString().length() > 0) {
					search(s.toString().trim());
					m_listSearch.setVisibility(View.VISIBLE);
					m_listFriend.setVisibility(View.GONE);
				} else {
					m_listSearch.setVisibility(View.GONE);
					m_listFriend.setVisibility(View.VISIBLE);
					// Redraws the friend list so picks made in the search list show up there.
					m_adapterFriend.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Row views cached in a convertView's tag so a recycled row skips its findViewById calls.
	 */
	private final class FriendGroupHolder {
		public ImageView m_textIcon;
		public TextView m_textName;
	}
	
	private final class FriendUserHolder {
		public ImageView m_viewHeader;
		public TextView m_textNickName;
		public CheckBox m_cbSelect;
	}
	
	/**
	 * Group rows come from m_listUserGroupItems, and the children of each group come from the
	 * application's user list for that group's ID.
	 */
	public class MyFriendAdapter extends BaseExpandableListAdapter {
		private MyApplication m_application;
		private InviteGroupMemberActivity m_context;
		
		public MyFriendAdapter(MyApplication application, InviteGroupMemberActivity context) {
			m_application = application;
			m_context = context;
		}
		
		@Override
		public Object getGroup(int groupPosition) {
			return m_listUserGroupItems.get(groupPosition);
		}
		
		@Override
		public int getGroupCount() {
			return m_listUserGroupItems.size();
		}
		
		@Override
		public long getGroupId(int groupPosition) {
			// IDs are plain positions, which is why hasStableIds returns false.
			return groupPosition;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			FriendGroupHolder holder = null;
			if (convertView == null) {
				holder = new FriendGroupHolder();
				convertView = m_context.getLayoutInflater().inflate(R.layout.contact_friend_group_list, null);
				holder.m_textIcon = (ImageView) convertView.findViewById(R.id.image_icon);
				holder.m_textName = (TextView) convertView.findViewById(R.id.text_name);
				// The shared group row layout has a message count view, which is hidden on this
				// screen.
				convertView.findViewById(R.id.messages_count).setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (FriendGroupHolder) convertView.getTag();
			}
			if (isExpanded) {
				holder.m_textIcon.setImageResource(R.mipmap.arrow_group_expand);
			} else {
				holder.m_textIcon.setImageResource(R.mipmap.arrow_group);
			}
			ImsGroupItem item = m_listUserGroupItems.get(groupPosition);
			holder.m_textName.setText(item.m_szGroupName);
			return convertView;
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			ImsGroupItem item = m_listUserGroupItems.get(groupPosition);
			// The count and getChild both read the application's list for the same group ID, so a
			// child position stays within the list it was counted from.
			return m_application.GetUserItem(item.m_ulGroupID).size();
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			ImsGroupItem item = m_listUserGroupItems.get(groupPosition);
			return m_application.GetUserItem(item.m_ulGroupID).get(childPosition).m_ImsUserInfo;
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			FriendUserHolder holder = null;
			if (convertView == null) {
				holder = new FriendUserHolder();
				convertView = m_context.getLayoutInflater().inflate(R.layout.invite_group_user_list, null);
				holder.m_cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
				holder.m_viewHeader = (ImageView) convertView.findViewById(R.id.view_header);
				holder.m_textNickName = (TextView) convertView.findViewById(R.id.text_nickname);
				convertView.setTag(holder);
			} else {
				holder = (FriendUserHolder) convertView.getTag();
			}
			ImsGroupItem item = m_listUserGroupItems.get(groupPosition);
			ImsUserInfo userInfo = m_application.GetUserItem(item.m_ulGroupID).get(childPosition).m_ImsUserInfo;
			if (userInfo != null) {
				// Current members get a fixed drawable in place of the normal selectable checkbox
				// background.
				if (m_listMemberID.contains(userInfo.m_ulUserID)) {
					holder.m_cbSelect.setButtonDrawable(R.mipmap.chx_click_s);
				} else {
					holder.m_cbSelect.setButtonDrawable(R.drawable.btn_check_item_bg);
				}
				// Both branches set the state because a recycled view keeps the checked state of
				// the row it last showed.
				if (m_listSelect.contains(userInfo.m_ulUserID)) {
					holder.m_cbSelect.setChecked(true);
				} else {
					holder.m_cbSelect.setChecked(false);
				}
				ImageLoaderUtil.setHeader(holder.m_viewHeader, userInfo);
				holder.m_textNickName.setText(userInfo.m_szNickName);
			}
			return convertView;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/**
	 * Flat list of search results, drawn with the same row layout and selection rules as the
	 * friend list.
	 */
	public class SearchAdapter extends BaseAdapter {
		private InviteGroupMemberActivity m_context;
		
		public SearchAdapter(InviteGroupMemberActivity context) {
			m_context = context;
		}
		
		@Override
		public int getCount() {
			return m_listSearchFriend.size();
		}
		
		@Override
		public Object getItem(int position) {
			return m_listSearchFriend.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendUserHolder holder = null;
			if (convertView == null) {
				holder = new FriendUserHolder();
				convertView = m_context.getLayoutInflater().inflate(R.layout.invite_group_user_list, null);
				holder.m_cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
				holder.m_viewHeader = (ImageView) convertView.findViewById(R.id.view_header);
				holder.m_textNickName = (TextView) convertView.findViewById(R.id.text_nickname);
				convertView.setTag(holder);
			} else {
				holder = (FriendUserHolder) convertView.getTag();
			}
			ImsUserInfo info = m_listSearchFriend.get(position);
			if (info != null) {
				if (m_listMemberID.contains(info.m_ulUserID)) {
					holder.m_cbSelect.setButtonDrawable(R.mipmap.chx_click_s);
				} else {
					holder.m_cbSelect.setButtonDrawable(R.drawable.btn_check_item_bg);
				}
				if (m_listSelect.contains(info.m_ulUserID)) {
					holder.m_cbSelect.setChecked(true);
				} else {
					holder.m_cbSelect.setChecked(false);
				}
				ImageLoaderUtil.setHeader(holder.m_viewHeader, info);
				String szNickName = info.m_szNickName;
				String szUserName = info.m_szUserName;
				// Every occurrence of the key in both names is wrapped with CMTool.SetRedText, and
				// the result is rendered through Html.fromHtml as "nickname(username)".
				if (m_key.length() > 0) {
					szNickName = szNickName.replace(m_key, CMTool.SetRedText(m_key));
					szUserName = szUserName.replace(m_key, CMTool.SetRedText(m_key));
				}
				holder.m_textNickName.setText(Html.fromHtml(szNickName + "(" + szUserName + ")"));
			}
			return convertView;
		}
	}
	
	private void search(String key) {
		// The key is stored before the null check, so highlighting follows the new key even when
		// no user list exists and the old results stay.
		m_key = key.trim();
		if (m_application.m_IMCImpl.getImsUserInfoList() != null) {
			key = key.trim();
			m_listSearchFriend.clear();
			for (ImsUserInfo info : m_application.m_IMCImpl.getImsUserInfoList()) {
				// Case-sensitive substring match on nickname or username; a user matching both
				// fields is still added only once.
				if (info.m_szNickName.contains(key) || info.m_szUserName.contains(key)) {
					m_listSearchFriend.add(info);
				}
			}
		}
		m_adapterSearch.notifyDataSetChanged();
		updateSuccessView();
	}
	
	@Override
	protected void loadData() {
		// All data is prepared in initVariables, so loading only updates the view state.
		updateSuccessView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while the search list is showing clears the query and returns to the friend
			// list without closing the screen. Clearing the text also triggers afterTextChanged,
			// which makes the same view switch.
			if (m_listSearch.getVisibility() == View.VISIBLE) {
				m_editSearch.setText("");
				m_listSearch.setVisibility(View.GONE);
				m_listFriend.setVisibility(View.VISIBLE);
				m_adapterFriend.notifyDataSetChanged();
				return false;
			}
			// Otherwise the activity finishes before the key is passed to the superclass.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public int getMainLayout() {
		return R.layout.ac_fast_create_group;
	}
	
}
