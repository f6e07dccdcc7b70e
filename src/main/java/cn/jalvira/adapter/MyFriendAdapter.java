/*
 * Builds the contacts friend list as expandable groups whose members are looked up on demand. The
 * group list is held here, but each group's users come from MyApplication.GetUserItem by group ID
 * whenever a count, child or view is needed, so counts and rows follow the application's current
 * data. Group rows show an arrow for the expanded state, the name and a member count, and user
 * rows show avatar, nickname, theme and a mobile-client icon.
 */
package cn.jalvira.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.ContactsActivity;
import cn.jalvira.model.ImsGroupItem;
import cn.jalvira.model.ImsUserItem;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class MyFriendAdapter extends BaseExpandableListAdapter {
	private ContactsActivity m_context;
	private MyApplication m_application;
	/**
	 * Replaced by setListUserGroup, and the caller must then notify the adapter for the list to
	 * redraw.
	 */
	private List<ImsGroupItem> m_listUserGroupItems;

	public MyFriendAdapter(MyApplication app, ContactsActivity context, List<ImsGroupItem> userItems) {

		m_application = app;
		m_context = context;

		m_listUserGroupItems = userItems;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Looks the group up by position, then fetches its users by ID, so GetUserItem must return
		// a list at least childPosition + 1 long.
		ImsGroupItem item = m_listUserGroupItems.get(groupPosition);

		List<ImsUserItem> listChildItems = m_application.GetUserItem(item.m_ulGroupID);

		ImsUserItem userItem = listChildItems.get(childPosition);

		// Returns the user's info object rather than the ImsUserItem.
		return userItem.m_ImsUserInfo;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		FriendUserHolder holder = null;

		// The layout is inflated and its child views found only for a new row, and recycled rows
		// reuse the holder kept in the tag.
		if (null == convertView) {
			holder = new FriendUserHolder();

			convertView = m_context.getLayoutInflater().inflate(R.layout.contact_friend_user_list, null);

			holder.m_viewHeader  = (ImageView) convertView.findViewById(R.id.view_header);
			holder.m_textNickName = (TextView) convertView.findViewById(R.id.text_nickname);
			holder.m_textTheme = (TextView) convertView.findViewById(R.id.text_theme);

			holder.m_textCount = (TextView) convertView.findViewById(R.id.messages_count);
			holder.m_imageClient = (ImageView) convertView.findViewById(R.id.image_client);
			holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);

			convertView.setTag(holder);
		} else {
			holder = (FriendUserHolder) convertView.getTag();
		}

		ImsGroupItem groupItem = m_listUserGroupItems.get(groupPosition);
		List<ImsUserItem> listChildItems = m_application.GetUserItem(groupItem.m_ulGroupID);

		ImsUserItem item = listChildItems.get(childPosition);
		// A null entry leaves the recycled row showing its previous user.
		if (item != null) {
			holder.m_viewHeader.setBackgroundColor(m_context.getResources().getColor(R.color.white));
			ImageLoaderUtil.setHeader(holder.m_viewHeader, item.m_ImsUserInfo);

			holder.m_textNickName.setText(item.m_ImsUserInfo.m_szNickName);

			// 状态 0、4 时不显示客户端图标
			if ((item.m_ImsUserInfo.m_usStatus != 0) && (item.m_ImsUserInfo.m_usStatus != 4)) {
				// Only "android" or "iphone" clients get the mobile icon, and every other value
				// hides it.
				if (item.m_ImsUserInfo.szClient.equals("android") || item.m_ImsUserInfo.szClient.equals("iphone")) {
					holder.m_imageClient.setImageResource(R.mipmap.client_mobile);
					holder.m_imageClient.setVisibility(View.VISIBLE);

				} else {
					holder.m_imageClient.setVisibility(View.GONE);
				}

			} else {
				holder.m_imageClient.setVisibility(View.GONE);
			}

			if ((item.m_ImsUserInfo.m_usStatus == 1)) {
				CMTool.getOnlineClient(item.m_ImsUserInfo.szClient);
			}

			// The time field is cleared on every bind, so a reused row never shows an old value.
			holder.m_textTime.setText("");
			if (StringUtils.isEmpty(item.m_ImsUserInfo.m_szTheme)) {
				holder.m_textTheme.setText("");
			} else {
				holder.m_textTheme.setText(String.format("%s", item.m_ImsUserInfo.m_szTheme));
			}
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ImsGroupItem item = m_listUserGroupItems.get(groupPosition);
		// Asks the application again on every call, so the count follows its current list for this
		// group ID.
		List<ImsUserItem> listChildItems = m_application.GetUserItem(item.m_ulGroupID);

		return listChildItems.size();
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
		return groupPosition;
	}

	/**
	 * Swaps the reference only; the adapter reads group entries from the new list on its next
	 * call.
	 */
	public void setListUserGroup(List<ImsGroupItem> groupItems) {
		m_listUserGroupItems = groupItems;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		FriendGroupHolder holder = null;

		if (null == convertView) {
			holder = new FriendGroupHolder();

			convertView = m_context.getLayoutInflater().inflate(R.layout.contact_friend_group_list, null);

			holder.m_textIcon = (ImageView) convertView.findViewById(R.id.image_icon);
			holder.m_textName = (TextView) convertView.findViewById(R.id.text_name);

			holder.m_textCount = (TextView) convertView.findViewById(R.id.messages_count);
			holder.m_textCountTag = (TextView) convertView.findViewById(R.id.text_count1);

			convertView.setTag(holder);
		} else {
			holder = (FriendGroupHolder) convertView.getTag();
		}

		// The arrow image shows whether the group is open.
		if (isExpanded) {
			holder.m_textIcon.setImageResource(R.mipmap.arrow_group_expand);

		} else {
			holder.m_textIcon.setImageResource(R.mipmap.arrow_group);
		}

		ImsGroupItem groupItem = (ImsGroupItem) getGroup(groupPosition);

		holder.m_textName.setText(groupItem.m_szGroupName);

		List<ImsUserItem> listChildItems = m_application.GetUserItem(groupItem.m_ulGroupID);

		// This counter is increased once for each child, so a group of 5 users shows "(5)"
		// whatever their statuses.
		int nOnline = 0;
		for (ImsUserItem item : listChildItems) {

			if (item.m_ImsUserInfo.m_usStatus != 0) {
				short onlineClient = item.m_ImsUserInfo.m_usStatus;
			}
			nOnline++;

		}

		// The second count label is hidden on every group row.
		holder.m_textCountTag.setVisibility(View.GONE);
		holder.m_textCount.setText(String.format("(%d)", nOnline));

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// False, because group and child IDs are positions and change when the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private final class FriendGroupHolder {
		public ImageView m_textIcon;
		public TextView m_textName;

		public TextView m_textCount;
		public TextView m_textCountTag;
	}

	private final class FriendUserHolder {
		public ImageView m_viewHeader;
		public TextView m_textNickName;
		public TextView m_textTheme;

		public TextView m_textCount;
		public ImageView m_imageClient;
		public TextView m_textTime;
	}

}
