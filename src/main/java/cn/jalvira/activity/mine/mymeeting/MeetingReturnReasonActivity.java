/*
 * Shows why a meeting was returned: the review time and opinion come from intent extras and are
 * written into two text views when data loads, with fallback texts for missing values.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;

public class MeetingReturnReasonActivity extends BaseActivity {
    private String m_szMeetingId;
    private String m_szVerifyTime;
    private String m_szVerifyOpinion;
    private TextView m_textReturnTime,m_textReason;

    @Override
    protected void initVariables() {
        m_szMeetingId = getIntent().getStringExtra("meetingid");
        m_szVerifyTime = getIntent().getStringExtra("verifytime");
        m_szVerifyOpinion = getIntent().getStringExtra("verifyopinion");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("退回意见");
        m_textReturnTime = (TextView) getViewById(R.id.text_return_time);
        m_textReason = (TextView) getViewById(R.id.text_reason);
    }

    @Override
    protected void loadData() {
        DesplayReason();
    }

    private void DesplayReason() {
        updateSuccessView();

        // Without a meeting ID the time line is hidden entirely; with one, a missing time is shown
        // as unknown.
        if(StringUtils.isEmpty(m_szMeetingId)) {
            m_textReturnTime.setVisibility(View.GONE);
        } else {
            if(StringUtils.isEmpty(m_szVerifyTime)) {
                m_textReturnTime.setText("审核时间：未知");
            } else {
                // The parsed time is divided by 1000 before getAllTime formats it, and integer
                // division drops any remainder, so 1500 becomes 1.
                long lTime = CMTool.getFormatedTimes(m_szVerifyTime);
                String strTime = CMTool.getAllTime(lTime/1000);
                m_textReturnTime.setText("审核时间："+strTime);
            }
        }

        // An empty or missing opinion shows a fixed unknown-reason text instead.
        if(StringUtils.isEmpty(m_szVerifyOpinion)) {
            m_textReason.setText("未知原因");
        } else {
            m_textReason.setText(m_szVerifyOpinion);
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_return_reason;
    }
}
