/*
 * Shows a sign-in confirmation for one attendee, using only the launching intent's extras. When a
 * meeting id was passed, a right title button offers to keep signing in: it reopens the scanner
 * for the same meeting and place and closes this screen.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;

public class MeetingCodeSignActivity extends BaseActivity {
    private LinearLayout m_LayoutOther;
    private TextView m_textName, m_textMobile, m_textEmail, m_textTicketID, m_textAddTime;
    private String m_ulName, m_ulMobile, m_ulEmail, m_ulOther, m_ulMeetingID, m_ulPlaceID, m_ulTicketID;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textName = findViewById(R.id.text_name);
        m_textMobile = findViewById(R.id.text_mobile);
        m_textEmail = findViewById(R.id.text_email);
        m_textTicketID = findViewById(R.id.text_ticket_id);
        m_textAddTime = findViewById(R.id.text_add_time);
        m_LayoutOther = findViewById(R.id.layout_other);
        m_ulMeetingID = getIntent().getStringExtra("meetingid");
        m_ulPlaceID = getIntent().getStringExtra("placeid");
        m_ulName = getIntent().getStringExtra("name");
        m_ulMobile = getIntent().getStringExtra("mobile");
        m_ulEmail = getIntent().getStringExtra("email");
        m_textName.setText(m_ulName);
        m_textMobile.setText(m_ulMobile);
        m_textEmail.setText(m_ulEmail);

        m_ulOther = getIntent().getStringExtra("other");

        m_ulTicketID = getIntent().getStringExtra("ticketid");
        m_textTicketID.setText(m_ulTicketID);
        // The add-time extra is parsed by CMTool.getFormatedTimes and divided by 1000 before
        // CMTool.getAllTime formats it. The edit screen converts the ticket sell time the same
        // way.
        long addtime = CMTool.getFormatedTimes(getIntent().getStringExtra("addtime")) / 1000L;
        m_textAddTime.setText(CMTool.getAllTime(addtime));
        setTitle("签到");
        setTvRight1("继续签到");
        // The continue button appears only when a meeting id arrived, because action_Right1
        // forwards that id to the scanner.
        if (!StringUtils.isEmpty(m_ulMeetingID)) {
            setShowRight1(true);
        }
    }

    private View createView(String other) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_meeting_other, null);
        TextView textOther = view.findViewById(R.id.text_other);
        textOther.setText(other);
        return view;
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_code_sign;
    }

    @Override
    public void action_Right1(View view) {
        // Forwards the meeting and place ids this screen received, so the scanner keeps signing in
        // to the same meeting. Because finish() removes this screen, going back from the scanner
        // skips it.
        Intent intent = new Intent(this, MyScanCodeActivity.class);
        intent.putExtra("meetingid", m_ulMeetingID);
        intent.putExtra("placeid", m_ulPlaceID);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

    }

    @Override
    protected void loadData() {
        // No request is made here, since every value shown came from the intent.
        updateSuccessView();
    }
}
