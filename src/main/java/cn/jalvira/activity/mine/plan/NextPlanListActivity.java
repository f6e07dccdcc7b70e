/*
 * Lists the user's next-week plans and lets each one be opened, submitted or deleted, reloading
 * the list after each change. GetPlanListTask fetches the list through PlanMgr in the background
 * and swaps it into m_listData, which MyPlanAdapter reads on every call. Submit and delete call
 * PlanMgr on plain threads and report back through handler with codes 1 to 4. The confirm button
 * of a success dialog starts a fresh GetPlanListTask. onResume clears and reloads the list each
 * time, so coming back from the add, edit or view screens shows fetched data.
 */
package cn.jalvira.activity.mine.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsSimplePlan;
import cn.jalvira.utils.impl.PlanMgr;

import java.util.ArrayList;
import java.util.List;

public class NextPlanListActivity extends BaseActivity {

	private List<ImsSimplePlan> m_listData;
	private ListView m_listView;

	private MyPlanAdapter m_adapter;

	/**
	 * The handler is made on the main thread with the default constructor, so messages from the
	 * worker threads are handled where dialogs and toasts can be shown. what is 1 for submit
	 * succeeded, 2 for submit failed, 3 for delete succeeded and 4 for delete failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// A success that arrives after the user has left the screen shows no dialog.
				if (isFinishing()) break;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						NextPlanListActivity.this);
				builder.setMessage("计划已提交");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								new GetPlanListTask().execute();
							}
						});
				// The dialog cannot be cancelled, so the only way out is the confirm button, and
				// that always triggers the reload.
				builder.setCancelable(false);

				AlertDialog alert = builder.create();
				alert.show();
				break;
			case 2:
				toast("计划提交时发生错误");
				break;
			case 4:
				toast("计划删除时发生错误");
				break;

			case 3:
				// A success that arrives after the user has left the screen shows no dialog.
				if (isFinishing()) break;
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						NextPlanListActivity.this);
				builder1.setMessage("计划已删除");
				builder1.setTitle("提示");
				builder1.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								new GetPlanListTask().execute();
							}
						});
				builder1.setCancelable(false);

				AlertDialog alert1 = builder1.create();
				alert1.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listView = (ListView) this.findViewById(R.id.list_plan);
		// This binds whatever m_adapter holds at this point, so initVariables must already have
		// created the adapter.
		m_listView.setAdapter(m_adapter);
		setTitle("填写下周计划");
		setTvRight1("添加");
		setShowRight1(true);
	}

	@Override
	public void action_Right1(View v) {
		Intent intent = new Intent(this, PlanAddActivity.class);
		// The FLAG value AddPlan tells PlanAddActivity to create a plan; tapping a row sends
		// UpdatePlan instead.
		intent.putExtra("FLAG", "AddPlan");

		jumpActivity(intent);

	}

	@Override
	protected void initVariables() {

		m_listData = new ArrayList<ImsSimplePlan>();
		m_adapter = new MyPlanAdapter();
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
		// This runs on every resume, including the first, so changes made on a screen opened from
		// here show once the user returns.
		GetPlanList();
	}

	public void GetPlanList() {
		// The list is emptied and redrawn before the fetch, so old rows are neither shown nor
		// tapped while the task runs.
		m_listData.clear();
		m_adapter.notifyDataSetChanged();
		new GetPlanListTask().execute();
	}

	private class GetPlanListTask extends AsyncTask<String, String, String> {

		/**
		 * Set in doInBackground and read in onPostExecute to choose between the error toast and
		 * swapping in the list.
		 */
		protected boolean bError = false;
		private List<ImsSimplePlan> m_result;

		@Override
		protected String doInBackground(String... params) {
			List<ImsSimplePlan> listData = PlanMgr
					.GetNextPlanList(NextPlanListActivity.this);

			// A null list counts as an error, while an empty list counts as success and simply
			// shows no rows.
			if (listData == null) {
				bError = true;
			} else {
				bError = false;
				// Kept here; onPostExecute replaces the list reference on the main thread instead
				// of filling it, and the adapter always reads the field, so the notify shows it.
				m_result = listData;
			}

			return "0";
		}

		@Override
		protected void onPostExecute(String result) {

			if (bError) {
				// On failure the add action is disabled and m_listData keeps what it held. After
				// GetPlanList that is empty; after a reload triggered from a dialog it is the old
				// rows.
				setEnabledRight1(false);
				toast("获取计划失败");
			} else {
				m_listData = m_result;
			}

			// updateSuccessView runs on both paths, error or not, before the adapter redraws from
			// the current m_listData.
			updateSuccessView();
			m_adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	private class MyPlanAdapter extends BaseAdapter {

		public MyPlanAdapter() {
		}

		@Override
		public int getCount() {
			return m_listData.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so the same plan can get a different id after a reload.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final ImsSimplePlan planItem = m_listData
					.get(position);

			// Child views are inflated and cached only for a new row; a recycled row reuses the
			// ViewHolder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(NextPlanListActivity.this)
						.inflate(R.layout.list_item_next_plan, null);
				holder.m_layoutItem = (LinearLayout) convertView
						.findViewById(R.id.layout_item);
				holder.m_textTitle = (TextView) convertView
						.findViewById(R.id.text_name);
				holder.m_textInfo = (TextView) convertView
						.findViewById(R.id.text_type);
				holder.m_textTime = (TextView) convertView
						.findViewById(R.id.text_time);
				holder.m_textContent = (TextView) convertView
						.findViewById(R.id.text_content);
				holder.m_textStatus = (TextView) convertView
						.findViewById(R.id.text_status);
				holder.m_buttonPlan = (RelativeLayout) convertView
						.findViewById(R.id.button_plan);
				holder.m_buttonSubmit = (Button) convertView
						.findViewById(R.id.button_submit);
				holder.m_buttonDelete = (Button) convertView
						.findViewById(R.id.button_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.m_textTitle.setText(planItem.m_szTitle);
			holder.m_textInfo.setText(String.format("计划时间：%s至%s",
					planItem.m_szStartDate, planItem.m_szEndDate));
			holder.m_textTime.setText(String.format("预估%s时  已投入%s时",
					planItem.m_szPlanLoad, planItem.m_szRealLoad));
			holder.m_textContent.setText(planItem.m_szContent);
			holder.m_textStatus.setText(String.format("计划状态：%s",
					planItem.m_szStatus));

			// The submit/delete bar shows only for 未提交 and hides for 已提交, comparing trimmed text.
			// Any other status, or null, leaves the visibility the recycled row had last.
			if (planItem.m_szStatus != null
					&& planItem.m_szStatus.trim().equals("未提交")) {
				holder.m_buttonPlan.setVisibility(View.VISIBLE);
			} else if (planItem.m_szStatus != null
					&& planItem.m_szStatus.trim().equals("已提交")) {
				holder.m_buttonPlan.setVisibility(View.GONE);
			}

			holder.m_layoutItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This is an exact, untrimmed compare. Only a status of exactly 已提交 opens the
					// read-only view; anything else, including 已提交 with padding, opens
					// PlanAddActivity in UpdatePlan mode.
					if (planItem.m_szStatus.equals("已提交")) {
						Intent intent = new Intent(NextPlanListActivity.this,
								MyPlanViewActivity.class);
						intent.putExtra("PWDID", planItem.m_szPWDID);
						intent.putExtra("Title", planItem.m_szTitle);
						intent.putExtra("Status", planItem.m_szStatus);
						intent.putExtra("Content", planItem.m_szContent);
						intent.putExtra("StartDate", planItem.m_szStartDate);
						intent.putExtra("EndDate", planItem.m_szEndDate);
						intent.putExtra("Plan_Load", planItem.m_szPlanLoad);
						intent.putExtra("Real_Load", planItem.m_szRealLoad);
						// The key "remark" is the one MyPlanViewActivity reads from its extras
						// bundle; the edit screen gets the same value under "Remark".
						intent.putExtra("remark", planItem.m_szRemark);
						intent.putExtra("flag", true);
						jumpActivity(intent);
					} else {
						Intent intent = new Intent(NextPlanListActivity.this,
								PlanAddActivity.class);
						intent.putExtra("PWDID", planItem.m_szPWDID);
						intent.putExtra("Plan_Title", planItem.m_szTitle);
						intent.putExtra("Plan_Content", planItem.m_szContent);
						intent.putExtra("Plan_Load", planItem.m_szPlanLoad);
						intent.putExtra("Plan_Status", planItem.m_szStatus);
						intent.putExtra("Real_Load", planItem.m_szRealLoad);
						// Total_Load carries the planned load, the same value as Plan_Load.
						intent.putExtra("Total_Load", planItem.m_szPlanLoad);
						intent.putExtra("Plan_StartDate", planItem.m_szStartDate);
						intent.putExtra("Plan_EndDate", planItem.m_szEndDate);
						intent.putExtra("Remark", planItem.m_szRemark);
						intent.putExtra("Plan_Name", planItem.m_szPlanName);
						intent.putExtra("FLAG", "UpdatePlan");
						jumpActivity(intent);
					}
				}
			});

			holder.m_buttonSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// PlanMgr runs on a worker thread and the outcome goes back through handler,
					// because the success dialog has to be built on the main thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg = Message.obtain();

							if (PlanMgr.SubNextPlan(planItem.m_szPWDID,
									NextPlanListActivity.this)) {
								msg.what = 1;
							} else {
								msg.what = 2;
							}

							NextPlanListActivity.this.handler
									.sendMessage(msg);
						}
					}).start();

				}
			});

			holder.m_buttonDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deleting needs a confirm. The cancel button has no listener and only closes
					// the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							NextPlanListActivity.this);
					builder.setMessage("确认要删除吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("确认",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new Thread(new Runnable() {

										@Override
										public void run() {
											Message msg = Message.obtain();

											// This follows the submit pattern, but with codes 3
											// and 4 so handler shows the delete wording.
											if (PlanMgr
													.DelSelectPlan(
															planItem.m_szPWDID,
															NextPlanListActivity.this)) {
												msg.what = 3;
											} else {
												msg.what = 4;
											}

											NextPlanListActivity.this.handler
													.sendMessage(msg);
										}
									}).start();
								}
							});
					builder.setNegativeButton("取消", null);
					builder.setCancelable(false);

					AlertDialog alert = builder.create();
					alert.show();

				}
			});

			return convertView;
		}

		private class ViewHolder {
			public LinearLayout m_layoutItem;
			public TextView m_textTitle;
			public TextView m_textInfo;
			public TextView m_textTime;
			public TextView m_textContent;
			public TextView m_textStatus;
			public RelativeLayout m_buttonPlan;
			public Button m_buttonSubmit;
			public Button m_buttonDelete;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left,
				R.anim.out_to_right);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_my_plan;
	}

}
