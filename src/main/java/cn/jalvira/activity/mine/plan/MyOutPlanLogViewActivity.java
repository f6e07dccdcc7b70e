/*
 * A read-only viewer for an out-of-plan log, showing the load and summary passed as Intent extras.
 * Its confirm button closes the screen with the same slide-out animation as the other plan
 * screens.
 */
package cn.jalvira.activity.mine.plan;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

public class MyOutPlanLogViewActivity extends BaseActivity {

	private TextView m_textTodayLoad, m_textSummary;
	private Button m_btnConfirm;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void initViews(Bundle savedInstanceState) {

		setTitle("查看计划外日志");

		m_textTodayLoad = (TextView) findViewById(R.id.text_todayload);
		m_textSummary = (TextView) findViewById(R.id.text_summary);
		m_btnConfirm = (Button) findViewById(R.id.btn_confirm);
		
		// Only these two extras are read, and they are the only ones MyLogActivity sends for this
		// screen.
		m_textTodayLoad.setText(getIntent().getStringExtra("Real_Load"));
		m_textSummary.setText(getIntent().getStringExtra("LogSummary"));
		
		m_btnConfirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
	}

	protected void initVariables() {

	}

	protected void loadData() {
		// Nothing is fetched, so loading is reported finished immediately.
		updateSuccessView();
	}

	public int getMainLayout() {
		return R.layout.activity_my_out_plan_log_view;
	}

}
