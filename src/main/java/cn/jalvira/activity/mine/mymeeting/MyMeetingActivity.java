/*
 * Menu screen for the user's meeting features, where each row opens another screen. Users whose
 * m_usAuth is 1 also see a manage row and a "发布" header action that opens the meeting-posting
 * screen. For all other users the manage row is hidden and the header action is not shown. The
 * ticket row and the joined-meetings row open the same MeetingTicketActivity, told apart only by
 * the boolean "meeting" extra.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.meeting.swipecards.MyContactsActivity;
import cn.jalvira.common.base.BaseActivity;

public class MyMeetingActivity extends BaseActivity {

	private RelativeLayout m_layoutMeetingTacket;
	private RelativeLayout m_layoutMeetingJoin;
	private RelativeLayout m_layoutMeetingManage;
	private RelativeLayout m_layoutMeetingFavourite;
	private RelativeLayout m_layoutIdcard;
	private MyApplication m_application;

	@Override
	public int getMainLayout() {
		return R.layout.activity_mine_meeting;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) this.getApplication();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		setTitle("我的会议通");
		m_layoutMeetingTacket = (RelativeLayout) this
				.findViewById(R.id.layout_meeting_tacket);
		m_layoutMeetingJoin = (RelativeLayout) this
				.findViewById(R.id.layout_meeting_join);
		m_layoutMeetingManage = (RelativeLayout) this
				.findViewById(R.id.layout_meeting_manage);
		m_layoutMeetingFavourite = (RelativeLayout) this
				.findViewById(R.id.layout_meeting_favourite);
		m_layoutIdcard = (RelativeLayout) this
				.findViewById(R.id.layout_idcard);

		// Reads the auth flag directly from the local user info, which must already be loaded when
		// this screen is created.
		if (m_application.GetLocalUserInfo().m_usAuth == 1) {
			setShowRight1(true);
			setTvRight1("发布");
			m_layoutMeetingManage.setVisibility(View.VISIBLE);
		} else {
			m_layoutMeetingManage.setVisibility(View.GONE);
		}
		
		
		m_layoutMeetingTacket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingActivity.this,
						MeetingTicketActivity.class);
				// Passing false opens the ticket view; the joined-meetings row below passes true
				// to the same screen.
				intent.putExtra("meeting", false);
				jumpActivity(intent);
			}
		});

		m_layoutMeetingJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingActivity.this,
						MeetingTicketActivity.class);
				intent.putExtra("meeting", true);
				jumpActivity(intent);
			}
		});

		m_layoutMeetingManage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MyMeetingActivity.this,
						MyMeetingManagerActivity.class);
				jumpActivity(intent);
			}
		});

		m_layoutMeetingFavourite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingActivity.this,
						MeetingFavouriteActivity.class);
				jumpActivity(intent);
			}
		});
		
		
		m_layoutIdcard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMeetingActivity.this,
						MyCardsActivity.class);
				jumpActivity(intent);
			}
		});
		
		findViewById(R.id.layout_contact).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentToContacts = new Intent(MyMeetingActivity.this,MyContactsActivity.class);
				// A meeting id of 0 is passed as an int extra when the contacts screen is opened
				// from this menu.
				intentToContacts.putExtra("meetingid", 0);
		        jumpActivity(intentToContacts);
			}
		});
	}

	@Override
	protected void loadData() {
		// The menu is static, so no data is loaded and the content view is shown at once.
		updateSuccessView();
	}

	@Override
	public void action_Right1(View v) {
		Intent intent = new Intent(MyMeetingActivity.this,
				MyMeetingPostMeetingActivity.class);
		jumpActivity(intent);
	}
}
