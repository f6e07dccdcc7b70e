/*
 * Lists the user's plans and opens MyPlanViewActivity for a tapped plan. Each resume loads the
 * current plans through GetPlanListTask, while action_Right1 switches to every plan through
 * GetAllPlanListTask. Both tasks fetch through PlanMgr in the background and, on success, refill
 * m_listData in place before notifying MyPlanAdapter. m_bFlag records which set is on screen and
 * travels to the viewer as the "flag" extra.
 */
package cn.jalvira.activity.mine.plan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.adapter.MyPlanAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsSimplePlan;
import cn.jalvira.utils.impl.PlanMgr;

import java.util.ArrayList;
import java.util.List;

public class MyPlanActivity extends BaseActivity {

	private List<ImsSimplePlan> m_listData;
	private ListView m_listView;
	private MyPlanAdapter m_adapter;
	// true while the list shows all plans rather than only the current ones
	private boolean m_bFlag;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void action_Right1(View v) {
		// The flag is set before the task starts, so a tap made while loading already forwards
		// true.
		m_bFlag = true;
		new GetAllPlanListTask().execute();
	}

	protected void initViews(Bundle savedInstanceState) {
		setTitle("我的计划");
		setTvRight1("全部");
		setShowRight1(true);

		m_listView = (ListView) findViewById(R.id.list_plan);
		
		// The tasks clear and refill this same list object rather than assigning a new one, so the
		// list handed to the adapter here stays the one that gets filled.
		m_adapter = new MyPlanAdapter(this, m_listData, R.layout.list_item_plan);
		m_listView.setAdapter(m_adapter);

		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ImsSimplePlan plan = m_listData.get(position);
				Intent intent = new Intent(MyPlanActivity.this,
						MyPlanViewActivity.class);
				intent.putExtra("PWDID", plan.m_szPWDID);
				intent.putExtra("Title", plan.m_szTitle);
				intent.putExtra("Status", plan.m_szStatus);
				intent.putExtra("Content", plan.m_szContent);
				intent.putExtra("StartDate", plan.m_szStartDate);
				intent.putExtra("EndDate", plan.m_szEndDate);
				intent.putExtra("Plan_Load", plan.m_szPlanLoad);
				intent.putExtra("Real_Load", plan.m_szRealLoad);
				// Tells the viewer whether the plan came from the all-plans list.
				intent.putExtra("flag", m_bFlag);
				jumpActivity(intent);
			}
		});
	}

	protected void initVariables() {
		m_listData = new ArrayList<ImsSimplePlan>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// GetPlanList resets m_bFlag, so coming back from the viewer switches back to the current
		// plans even if "全部" had been chosen.
		GetPlanList();
	}

	public void GetPlanList() {
		m_bFlag = false;
		new GetPlanListTask().execute();
	}

	public int getMainLayout() {
		return R.layout.activity_my_plan;
	}

	@Override
	protected void loadData() {
		
	}

	private class GetPlanListTask extends AsyncTask<String, String, String> {

		protected boolean bError = false;
		private List<ImsSimplePlan> m_fetched;

		@Override
		protected String doInBackground(String... params) {
			List<ImsSimplePlan> list = PlanMgr.GetPlanList(MyPlanActivity.this);
			// A null result means failure, in which case the list keeps whatever it showed before.
			if (list == null) {
				bError = true;
			} else {
				bError = false;
				m_fetched = list;
			}
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			if (bError) {
				MyPlanActivity.this.toast("获取计划失败");

			} else {
				m_listData.clear();
				for (ImsSimplePlan plan : m_fetched) {
					m_listData.add(plan);
				}
			}
			updateSuccessView();
			m_adapter.notifyDataSetChanged();
			

			super.onPostExecute(result);
		}

	}
	
	private class GetAllPlanListTask extends AsyncTask<String, String, String> {

		protected boolean bError = false;
		private List<ImsSimplePlan> m_fetched;

		@Override
		protected String doInBackground(String... params) {
			List<ImsSimplePlan> list = PlanMgr.GetAllPlanList(MyPlanActivity.this);
			if (list == null) {
				bError = true;
			} else {
				bError = false;
				m_fetched = list;
			}
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			if (bError) {
				MyPlanActivity.this.toast("获取计划失败");

			} else {
				m_listData.clear();
				for (ImsSimplePlan plan : m_fetched) {
					m_listData.add(plan);
				}
				// Only this task shows a toast on success; apart from that and the PlanMgr call,
				// it matches GetPlanListTask.
				MyPlanActivity.this.toast("获取全部计划成功");
			}
			updateSuccessView();
			m_adapter.notifyDataSetChanged();
			

			super.onPostExecute(result);
		}

	}

}
