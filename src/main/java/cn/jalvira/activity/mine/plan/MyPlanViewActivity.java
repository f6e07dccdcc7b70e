/*
 * Shows one plan read-only from the intent extras sent by the list screen, and lets the user go on
 * to write a log for it. initVariables takes the remark and plan id out of the intent. initViews
 * fills every other field from the extras and wires the button. loadData switches straight to the
 * loaded view because nothing is fetched.
 */
package cn.jalvira.activity.mine.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

public class MyPlanViewActivity extends BaseActivity {

	private TextView m_textTitle;
	private TextView m_textContent;
	private TextView m_textStatus;
	private TextView m_textTime;
	private TextView m_textPlanLoad;
	private TextView m_textRealLoad;
	private TextView m_remark;
	private Button m_btnSave;
	private LinearLayout m_remarkStatus;

	private String m_szPWDID;
	private String m_szRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		setTitle("查看计划");

		m_textTitle = (TextView) findViewById(R.id.text_title);
		m_textContent = (TextView) findViewById(R.id.text_content);
		m_textStatus = (TextView) findViewById(R.id.text_status);
		m_textTime = (TextView) findViewById(R.id.text_time);
		m_textPlanLoad = (TextView) findViewById(R.id.text_plan_load);
		m_textRealLoad = (TextView) findViewById(R.id.text_real_load);
		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_remark = (TextView) findViewById(R.id.remark);
		m_remarkStatus = (LinearLayout) findViewById(R.id.remark_status);
		
		// This reads m_szRemark as set by initVariables, so the remark row appears only if that
		// method has already run and the intent carried a "remark" string.
		if(m_szRemark!=null){
			m_remarkStatus.setVisibility(View.VISIBLE);
		}
		m_textTitle.setText(getIntent().getStringExtra("Title"));
		m_textContent.setText(getIntent().getStringExtra("Content"));
		String szStatus = getIntent().getStringExtra("Status");
		m_textStatus.setText(szStatus);
		// A plan whose status is exactly 已完成 gets no button, so no log can be started from this
		// screen for it.
		if (szStatus.equals("已完成")) {
			m_btnSave.setVisibility(View.GONE);
		}
		// Start and end extras are joined with " - ", so a start of a and an end of b show as "a -
		// b".
		m_textTime.setText(String.format("%s - %s", getIntent()
				.getStringExtra("StartDate"), getIntent()
				.getStringExtra("EndDate")));
		m_textPlanLoad.setText(getIntent().getStringExtra("Plan_Load"));
		m_textRealLoad.setText(getIntent().getStringExtra("Real_Load"));
		m_remark.setText(m_szRemark);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// This screen finishes before AddLogActivity starts, so Back from the log screen
				// skips it. Only the plan id is passed on.
				finish();
				Intent intent = new Intent(MyPlanViewActivity.this,
						AddLogActivity.class);
				intent.putExtra("PWDID", m_szPWDID);
				MyPlanViewActivity.this.startActivity(intent);
				MyPlanViewActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	@Override
	protected void initVariables() {
		Bundle bundle = this.getIntent().getExtras();
		// getExtras gives null when the intent has no extras at all, and this guard then leaves
		// m_szRemark null.
		if (bundle != null) {
			m_szRemark = bundle.getString("remark");
		}
		m_szPWDID = getIntent().getStringExtra("PWDID");
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_my_plan_view;
	}

}
