/*
 * Shows the user's friend groups in an expandable list, with the users of each group as its
 * children. The list is rebuilt from the application's group list when a listed IM packet arrives
 * or an "UpdateFriend" event is posted. The fragment registers itself as a packet listener in
 * initVariables and removes itself in onDestroy. A long press on an inner group shows a popup that
 * links to group management, and a long press on a user asks to confirm deleting that friend. A
 * tap on a user opens their info screen.
 */
package cn.jalvira.activity.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.add.ManagerUserGroupActivity;
import cn.jalvira.activity.contacts.user.UserInfosActivity;
import cn.jalvira.adapter.MyFriendAdapter;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsGroupItem;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FriendFragment extends BaseFragment implements IPacketNotify{

	private MyApplication m_application;
	private PopupWindow m_popupWindow;
	private ExpandableListView m_listFriend;
	private MyFriendAdapter m_adapterFriend;
	private TextView m_textManager;
	/**
	 * Holds only groups whose id is greater than -1, with the original second group moved to the
	 * end. Both initVariables and updateList build it this way.
	 */
	private List<ImsGroupItem> m_listUserGroupItems;

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getActivity().getApplication();
		m_application.AddPacketNotifyListener(this);
		m_listUserGroupItems = new ArrayList<ImsGroupItem>();
		for (ImsGroupItem imsGroupItem : m_application.GetUserGroupItem()) {
			if(imsGroupItem.m_ulGroupID > -1)
			{
				m_listUserGroupItems.add(imsGroupItem);
			}
		}
		
		// 将第二个分组移到列表末尾
		if (m_listUserGroupItems.size() > 1) {
			// Example: groups [A, B, C, D] become [A, C, D, B].
			ImsGroupItem tempGroupItem = m_listUserGroupItems.get(1);
			m_listUserGroupItems.remove(1);
			m_listUserGroupItems.add(tempGroupItem);
		}
		
		// The adapter is created before any view exists, and initViews attaches it to the list.
		m_adapterFriend = new MyFriendAdapter(m_application, (ContactsActivity)getActivity(), m_listUserGroupItems);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listFriend=(ExpandableListView)getViewById(R.id.list_friend);
		m_listFriend.setAdapter(m_adapterFriend);
		// The popup is built once; on later calls an existing popup is only dismissed.
		GetPopupWindowsInstance();
		SetContact();
		receiver();
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}
	
	private void GetPopupWindowsInstance() {
		if (m_popupWindow != null) {
			m_popupWindow.dismiss();
		} else {
			InitPopuptWindow();
		}
	}
	
	private void InitPopuptWindow() {
		// 获取自定义布局文件popup_window的视图
		View customView = LayoutInflater.from((ContactsActivity)getActivity()).inflate(R.layout.popup_window, null);
		m_textManager = (TextView)
				customView.findViewById(cn.jalvira.R.id.text_delete);
		m_textManager.setText("分组管理");
		m_textManager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ManagerUserGroupActivity.class);
		         startActivity(intent);
		         // The animation is applied to the parent of the hosting activity, so this
		         // requires ContactsActivity to be embedded in a parent activity. jumpActivity
		         // does the same.
		         getActivity().getParent().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);

		         DismissPopupWindowInstance();
			}
		});

		// 创建PopupWindow实例,宽高均为自适应内容
		m_popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that setOutsideTouchable can close the popup on a touch
		// outside, which older platform versions need.
		m_popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置按钮关闭控制
		m_popupWindow.setOutsideTouchable(true);
		// 设置PopupWindow关闭监听
		m_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	private void DismissPopupWindowInstance() {
		if (m_popupWindow != null)
		{
			m_popupWindow.dismiss();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	private void updateList(){
		
		// A new list object is built each time and handed to the adapter, rather than changing the
		// old one in place.
		m_listUserGroupItems=new ArrayList<ImsGroupItem>();
		for (ImsGroupItem imsGroupItem : m_application.GetUserGroupItem()) {
			if(imsGroupItem.m_ulGroupID > -1)
			{
				m_listUserGroupItems.add(imsGroupItem);
			}
		}
		
		// 将第二个分组移到列表末尾
		if (m_listUserGroupItems.size() > 1) {
			ImsGroupItem tempGroupItem = m_listUserGroupItems.get(1);
			m_listUserGroupItems.remove(1);
			m_listUserGroupItems.add(tempGroupItem);
		}
		
		if(m_adapterFriend==null){
			m_adapterFriend = new MyFriendAdapter(m_application, (ContactsActivity)getActivity(), m_listUserGroupItems);
			m_listFriend.setAdapter(m_adapterFriend);	
		}else{
			m_adapterFriend.setListUserGroup(m_listUserGroupItems);
		}	
		m_adapterFriend.notifyDataSetChanged();
	}
	
	@Subscribe
	public void onEventMainThread(EventBaseModel eventBaseModel){
		// Only events whose message is exactly "UpdateFriend" trigger a rebuild.
		if(eventBaseModel.getMsg().equals("UpdateFriend")){
			updateList();
		}
	}

	private void SetContact() {
		m_listFriend.setGroupIndicator(null);//隐藏组图标
		m_listFriend.setDivider(null);// 隐藏分隔线
		
		//长按删除好友
		m_listFriend.setOnItemLongClickListener(new
				AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent,
				View view,	int position, long id) {

				// Flat position 0 is consumed without any action.
				if(position==0){
					return true;//点击第一项不操作
				}
				
				if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP)//point to the group
				{
					long position2 =
						((ExpandableListView)parent).getExpandableListPosition(position);
					int groupPosition = ExpandableListView.getPackedPositionGroup(position2);
					// Only groups strictly between the first and the last get the popup. With 4
					// groups, positions 1 and 2 qualify, so the first group and the group moved to
					// the end never do.
					if(groupPosition>0 && groupPosition < m_listUserGroupItems.size()-1)
					{
						final int height = view.getHeight();
						final int width = view.getWidth();
						// The popup is placed half the row width to the right and the row height
						// plus 60 pixels above the row's bottom edge.
						m_popupWindow.showAsDropDown(view, width / 2, -height - 60);
					}
				}

				if(ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD)//point to the child
				{
					long position2 =
							((ExpandableListView)parent).getExpandableListPosition(position);
					int groupPosition = ExpandableListView.getPackedPositionGroup(position2);
					int childPosition = ExpandableListView.getPackedPositionChild(position2);
					final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					final ImsUserInfo imsUserInfo = (ImsUserInfo) m_adapterFriend.getChild(groupPosition, childPosition);

					// A child with no user behind it is consumed silently.
					if(imsUserInfo==null) return true;

					builder.setMessage("确定删除该好友" + "(" + imsUserInfo.m_szNickName+")?");
					builder.setTitle("提示");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Only the delete request is sent here. The list changes
									// later, when a DELETE_FRIEND packet reaches
									// OnC2SReceivedPacket and calls updateList.
									m_application.m_IMCImpl.DeleteFriend(imsUserInfo.m_ulUserID);
								}
							}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.setCancelable(false);
					builder.create().show();

				}
				// The long press is always consumed, so it is never also handled as a click.
				return true;
			}
		});
		
		m_listFriend.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The selected user is passed under the same parcel key that DepartMemberActivity
				// uses for UserInfosActivity.
				ImsUserInfo imsUserInfo = (ImsUserInfo) m_adapterFriend.getChild(groupPosition, childPosition);

				Intent intent = new Intent(getActivity(), UserInfosActivity.class);
	        	Bundle bundle = new Bundle();
	        	bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo",imsUserInfo);
	        	intent.putExtras(bundle);
	        	jumpActivity(intent);
				return true;
			}
		});
	}
	
	@Override
	public void jumpActivity(Intent intent) {
        startActivity(intent);
        getActivity().getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void OnC2SReceivedPacket(CmdPacket cp) {
		String xns = cp.GetXns();
		String cmd = cp.GetCmd();

		//接收处理数据包
		if (xns.equals("XNS_IM")){
			if (cmd.equals("MESSAGE") 		
				|| cmd.equals("FETCH_LEAVEWORD")	
				|| cmd.equals("FETCH_BULLETIN")
				|| cmd.equals("DELETE_FRIEND")
				|| cmd.equals("SET_USERINFO")
				|| cmd.equals("USER_ITEM")
				|| cmd.equals("SET_THEME") 
				|| cmd.equals("UPDATE_USER_STATUS")
				|| cmd.equals("UPDATE_FRIEND_GROUP") 
				|| cmd.equals("DELETE_GROUP")
				|| cmd.equals("GET_HEADER_PHOTO")
				|| cmd.equals("SET_PICTURE")) {
				
				updateList();  	
			}
		}		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the packet listener that initVariables added, so the application stops
		// calling this fragment.
		m_application.RemovePacketNotifyListener(this);
	}
	
	private void receiver() {

    }

    @Override
	public int getMainLayout() {
		return R.layout.fragment_friend_list;
	}

}
