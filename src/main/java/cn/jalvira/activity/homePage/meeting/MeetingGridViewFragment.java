/*
 * Shows a meeting's feature menu as a grid and opens the matching screen for a tapped tile.
 * initVariables reads the ImsMeetingDetail from the "meeting" argument and pairs m_nameM with
 * m_imageM into GridItem entries. A tap passes the tile's label to onClick, which picks the
 * destination by exact string comparison. Most destinations receive the meeting's base_Id; some
 * first check the login state, the organizer's id, the group id or the activity count.
 */
package cn.jalvira.activity.homePage.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.add.SearchGroupInfoActivity;
import cn.jalvira.activity.contacts.add.SearchUserInfoActivity;
import cn.jalvira.activity.homePage.meeting.swipecards.MyContactsActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.mine.VoteActivity;
import cn.jalvira.activity.mine.mymeeting.MeetingTicketActivity;
import cn.jalvira.activity.mine.mymeeting.MyCardsActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.model.GridItem;
import cn.jalvira.model.ImsMeetingDetail;
import cn.jalvira.utils.Cmd;

import java.util.ArrayList;
import java.util.List;

public class MeetingGridViewFragment extends BaseFragment {

	private GridView m_GridView;

	private List<GridItem> m_list;
	private ImsMeetingDetail m_imsMeetingDetail;
	private MyApplication m_application;
	private MyGridAdapter m_adapter;
	/**
	 * Icons and labels are parallel arrays of 17 entries, and index i of one must match index i of
	 * the other; the loop in initVariables runs over m_nameM's length, so m_imageM must be at
	 * least as long.
	 */
	private int[] m_imageM = { R.mipmap.pic_meeting_ticket,
			R.mipmap.pic_meeting_qiandao, R.mipmap.pic_meeting_draw,
			R.mipmap.pic_meeting_group, R.mipmap.pic_meeting_connection,
			R.mipmap.pic_meeting_idcard, R.mipmap.pic_meeting_chat,
			R.mipmap.pic_meeting_notify, R.mipmap.pic_meeting_vote,
			R.mipmap.pic_meeting_info, R.mipmap.pic_meeting_andsoon,
			R.mipmap.pic_meeting_andsoon, R.mipmap.pic_meeting_andsoon,
			R.mipmap.pic_meeting_andsoon, R.mipmap.pic_meeting_andsoon,
			R.mipmap.pic_meeting_andsoon, R.mipmap.pic_meeting_andsoon };
	private String[] m_nameM = { "门票", "签到", "抽奖", "群组", "人脉", "名片夹", "咨询",
			"会议通知", "问卷调查", "会议资料", "敬请期待", "敬请期待", "敬请期待", "敬请期待", "敬请期待",
			"敬请期待", "敬请期待" };

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getActivity().getApplication();
		// The fragment needs a parcelable "meeting" argument, and most branches of onClick read
		// this object.
		m_imsMeetingDetail = getArguments().getParcelable("meeting");
		m_list = new ArrayList<>();

		for (int i = 0; i < m_nameM.length; i++) {
			GridItem item = new GridItem(m_nameM[i], m_imageM[i]);
			m_list.add(item);
		}
		m_adapter = new MyGridAdapter(getActivity(), m_list);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_GridView = (GridView) getViewById(R.id.gridview_meeting);
		m_GridView.setAdapter(m_adapter);
		m_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Dispatch is by label text, so renaming an entry in m_nameM also means changing
				// the matching branch in onClick.
				String name = m_list.get(position).getName().toString().trim();
				onClick(name);
			}
		});
	}

	private void onClick(String name) {
		// Ticket and sign-in both open MeetingTicketActivity with meeting set to false; sign-in
		// adds the "sigin" flag.
		if (name.equals("门票")) {
			Intent intent = new Intent(getActivity(), MeetingTicketActivity.class);
			intent.putExtra("meeting", false);
			intent.putExtra("meetingbaseid", m_imsMeetingDetail.base_Id);
			jumpActivity(intent);
		} else if (name.equals("签到")) {
			Intent intent = new Intent(getActivity(), MeetingTicketActivity.class);
			intent.putExtra("meeting", false);
			intent.putExtra("sigin", true);
			intent.putExtra("meetingbaseid", m_imsMeetingDetail.base_Id);
			jumpActivity(intent);
		} 
		else if (name.equals("会议通知")) {

			// The meeting brief, trimmed, becomes the HTML content of the notice page.
			Intent intent = new Intent(getActivity(), MeetingDetailWebActivity.class);
			intent.putExtra("content", m_imsMeetingDetail.brief.trim());
			jumpActivity(intent);
		} else if (name.equals("咨询")) {

			// Consulting needs a logged-in user, so anyone else is sent to the login screen with
			// mark "login". A logged-in user opens the organizer's profile from imsUserInfo,
			// unless the organizer is the local user.
			if (!m_application.IsLogin()) {

				Intent intent = new Intent(getActivity(), LoginActvity.class);
				intent.putExtra("mark", "login");
				jumpActivity(intent);
				return;

			} else {
				if (m_imsMeetingDetail.imsUserInfo.m_ulUserID == m_application
						.GetLocalUserID()) {
					toast("不能与自己聊天");
					return;
				} else {
					Intent intent = new Intent(
							getActivity(), SearchUserInfoActivity.class);
					intent.putExtra("userid",
							m_imsMeetingDetail.imsUserInfo.m_ulUserID);
					jumpActivity(intent);							
				}
			}
		} else if (name.equals("群组")) {
			// A groupid of 0 or less means the meeting has no group yet.
			if (m_imsMeetingDetail.groupid > 0) {
				Intent intent = new Intent(getActivity(), SearchGroupInfoActivity.class);
				intent.putExtra("groupid", m_imsMeetingDetail.groupid);
				jumpActivity(intent);
			} else {
				toast("暂未创建群组！");
			}
		} else if (name.equals("抽奖")) {
			// The activity list is a web page at Cmd.HttpMeetingActivity plus base_Id, with the
			// current session id as ssid; base_Id 7 yields the prefix + "7?ssid=" + the session
			// id.
			if (m_imsMeetingDetail.activityCount > 0) {
				Intent intent = new Intent(getActivity(), VoteActivity.class);
				intent.putExtra("weburl", Cmd.HttpMeetingActivity + m_imsMeetingDetail.base_Id + "?ssid=" + MyApplication.m_szSessionId);
				intent.putExtra("title", "活动列表");
				jumpActivity(intent);
			} else {
				toast("暂无活动！");
			}
		} else if (name.equals("人脉")) {
			Intent intent = new Intent(getActivity(), MyContactsActivity.class);
			intent.putExtra("meetingbaseid", m_imsMeetingDetail.base_Id);
			jumpActivity(intent);
		} else if (name.equals("名片夹")) {
			Intent intent = new Intent(getActivity(), MyCardsActivity.class);
			intent.putExtra("meetingbaseid", m_imsMeetingDetail.base_Id);
			jumpActivity(intent);
		} else if (name.equals("问卷调查")) {
			toast("暂无问券调查！");
		}
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	@Override
	public int getMainLayout() {
		return R.layout.fragment_meeting_gridview;
	}

	public class MyGridAdapter extends BaseAdapter {
		private List<GridItem> list;
		private LayoutInflater layoutInflater;

		public MyGridAdapter(Context context, List<GridItem> list) {
			this.list = list;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The fixed count of 8 means only the first eight labels, ticket through meeting
			// notice, are shown out of the 17 in the list.
			return 8;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new tile is inflated and its child views cached in a ViewHolder tag, and a reused
			// tile takes the holder back from its tag.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.item_gridview_meeting, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.img_mine);
				holder.name = (TextView) convertView
						.findViewById(R.id.text_mine);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getName());
			holder.imageView.setImageResource(list.get(position)
					.getImage());
			return convertView;
		}

		/**
		 * Child views of one grid tile, kept as the tile's tag.
		 */
		public class ViewHolder {
			private ImageView imageView;
			private TextView name;
		}
	}

}
