/*
 * Serves as the menu of this section: each of five rows opens one screen through jumpActivity,
 * namely MyPlanActivity, MyLogActivity, AddLogActivity, AddOutPlanLogActivity and
 * NextPlanListActivity. Nothing is loaded here, so initVariables sets nothing and loadData shows
 * the finished view at once.
 */
package cn.jalvira.activity.mine.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

public class PlanActivity extends BaseActivity {

	private RelativeLayout m_layoutMyPlan;
	private RelativeLayout m_layoutMyLog;
	private RelativeLayout m_layoutAddLog;
	private RelativeLayout m_layoutAddOutPlanLog;
	private RelativeLayout m_layoutNextPlanList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		setTitle("日志系统");

		m_layoutMyPlan = (RelativeLayout) findViewById(R.id.layout_plan);
		m_layoutMyLog = (RelativeLayout) findViewById(R.id.layout_log);
		m_layoutAddLog = (RelativeLayout) findViewById(R.id.layout_addlog);
		m_layoutAddOutPlanLog = (RelativeLayout) findViewById(R.id.layout_addoutlog);
		m_layoutNextPlanList = (RelativeLayout) findViewById(R.id.layout_nextplanlist);

		// Each listener builds a bare Intent with no extras. AddLogActivity opened from here
		// therefore gets no PWDID, unlike when MyPlanViewActivity opens it.
		m_layoutMyPlan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpActivity(new Intent(PlanActivity.this,
						MyPlanActivity.class));
			}
		});
		m_layoutMyLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpActivity(new Intent(PlanActivity.this,
						MyLogActivity.class));
			}
		});
		m_layoutAddLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpActivity(new Intent(PlanActivity.this,
						AddLogActivity.class));
			}
		});
		m_layoutAddOutPlanLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpActivity(new Intent(PlanActivity.this,
						AddOutPlanLogActivity.class));
			}
		});

		// 下周计划
		m_layoutNextPlanList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpActivity(new Intent(PlanActivity.this,
						NextPlanListActivity.class));
			}
		});
	}

	@Override
	protected void initVariables() {
	}

	@Override
	protected void loadData() {
		// The menu fetches no data, so the loaded view is shown straight away.
		updateSuccessView();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_plan;
	}
}
