/*
 * Fetches sign-up statistics for the meeting id passed in the intent and draws them as a pie chart
 * with a caption for each count. The request is sent from initViews rather than loadData, and its
 * success callback turns the four counts into sweep angles for the PinChart. m_bvis1 and the click
 * handler on m_textVis together decide whether the chart layout is shown: the callback clears the
 * flag when all counts are zero, and in both cases triggers the click from code.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.view.PinChart;
import cn.jalvira.viewModel.UtilModel;

import java.util.Map;

/**
 * 统计图表
 *
 * 调用接口 FetchMeetingStatistical，传递参数 meetingid
 *
 *                         应报人数：invitationCount
 *                         应到人数：totalSigninCount
 *                         实到人数：signupcount
 *                         现到人数：helpsignupcount
 *
 * 报名人数统计，圆饼图，各项占比显示。
 * 如果数据为0，显示暂无报名人数。
 */
public class MyMeetingPinChartActivity extends BaseActivity {

    private TextView m_textVis, m_textChart1;

    private LinearLayout m_layoutChart1;

    private PinChart m_viewChart1;
    private TextView m_text1;
    private TextView m_text2;
    private TextView m_text3;
    private TextView m_text4;
    private String m_ulMeetingid;


    @Override
    protected void initVariables() {
        Intent intent = getIntent();
        // Read once here; initViews uses it to build the statistics request.
        m_ulMeetingid = intent.getStringExtra("meetingid");
    }


    @Override
    protected void loadData() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("统计图表");

        m_textVis = (TextView) findViewById(R.id.text_vis);

        m_textChart1 = (TextView) findViewById(R.id.text_chart1);

        m_viewChart1 = (PinChart) findViewById(R.id.view_chart1);

        m_layoutChart1 = (LinearLayout) findViewById(R.id.layout_chart1);

        m_text1 = (TextView) findViewById(R.id.text_1);
        m_text2 = (TextView) findViewById(R.id.text_2);
        m_text3 = (TextView) findViewById(R.id.text_3);
        m_text4 = (TextView) findViewById(R.id.text_4);
        m_textVis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only shows the chart layout, never hides it, and only while m_bvis1 is still
                // true.
                if (m_layoutChart1.getVisibility() != View.VISIBLE && m_bvis1) {
                    m_layoutChart1.setVisibility(View.VISIBLE);
                }
            }
        });

        UtilModel.FetchMap(this, UtilHttpRequest.getIMeetingResources().FetchMeetingStatistical("" + m_ulMeetingid), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // Each value is turned into text before parsing, so a missing key gives the text
                // null and parseInt throws NumberFormatException.
                int inviteCount = Integer.parseInt(map.get("invitationCount") + "");
                int signCount = Integer.parseInt(map.get("totalSigninCount") + "");
                int signupcount = Integer.parseInt(map.get("signupcount") + "");
                int helpsignupcount = Integer.parseInt(map.get("helpsignupcount") + "");

                // Sum of the four counts; each slice gets its count's share of 360 degrees.
                int order = inviteCount + signCount + signupcount + helpsignupcount;

                // With all counts zero, the flag is cleared before the click from code so the
                // chart layout is not revealed; only the no-sign-ups text is set.
                if (order == 0) {
                    m_textChart1.setText("暂无报名人数");
                    m_bvis1 = false;
                    m_textVis.performClick();
                    updateSuccessView();
                    return;
                }

                //四项所占角度之和为360
                int a = 360 * inviteCount / order;
                int b = 360 * signCount / order;
                int c = 360 * signupcount / order;
                // Integer division truncates a, b and c, so d takes the remainder and the slices
                // always total 360; e.g. counts 1, 1, 1, 4 give order 7, a = b = c = 51 and d =
                // 207.
                int d = 360 - a - b - c;

                // Angles are assigned in the same order as the captions text_1 to text_4.
                m_viewChart1.sweepAngles = new float[]{a, b, c, d};
                m_text1.setText("应报(" + inviteCount + ")人【邀请参会人数】");
                m_text2.setText("应到(" + signCount + ")人【审核通过人数】");
                m_text3.setText("实到(" + signupcount + ")人【实际签到人数】");
                m_text4.setText("现到(" + helpsignupcount + ")人【现场报名人数】");


                // Now that the chart has data, the click reveals its layout if it was hidden.
                m_textVis.performClick();
                updateSuccessView();

            }

            @Override
            public void onFailure(String tips) {
                // Failure only shows a toast; updateSuccessView is not called here.
                toast("网络请求异常，请稍后重试！");
            }
        });
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_meeting_pinchart;
    }

    /**
     * Starts true and is only cleared when every count is zero; once false, m_textVis clicks no
     * longer reveal the chart.
     */
    private boolean m_bvis1 = true;
}
