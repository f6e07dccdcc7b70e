/*
 * Lists the user's work logs. Unsubmitted logs can be submitted or deleted, and tapping a log
 * opens a detail screen for it. GetLogList empties the list and starts GetLogListTask, whose
 * onPostExecute swaps in the fetched list and refreshes MyLogAdapter on the UI thread. Submit and
 * delete run PlanMgr calls on plain threads and report back through handler with codes 1 to 4; the
 * button on a success dialog calls GetLogList again. Each row's click, submit and delete listeners
 * find their log through the position stored in the view's tag.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsSimpleLog;
import cn.jalvira.utils.impl.PlanMgr;

import java.util.ArrayList;
import java.util.List;

public class MyLogActivity extends BaseActivity {
	// 1/2: submit succeeded/failed, 3/4: delete succeeded/failed
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				// A success that arrives after the user has left the screen shows no dialog.
				if (isFinishing()) break;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MyLogActivity.this);
				builder.setMessage("日志已提交");

				builder.setTitle("提示");

				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The list reloads only when the user presses the dialog button,
								// not when the message arrives, so it changes only after the
								// result has been acknowledged.
								GetLogList();
							}
						});

				builder.setCancelable(false);
				builder.create().show();
				break;
			case 2:
				MyLogActivity.this.toast("日志提交时发生错误");
				break;
			case 3:
				// A success that arrives after the user has left the screen shows no dialog.
				if (isFinishing()) break;
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						MyLogActivity.this);
				builder1.setMessage("日志已删除");
				builder1.setTitle("提示");

				builder1.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								GetLogList();
							}
						});

				builder1.setCancelable(false);
				builder1.create().show();
				break;
			case 4:
				MyLogActivity.this.toast("日志删除时发生错误");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * GetLogListTask replaces this list wholesale on success. MyLogAdapter reads the field on each
	 * call, so it sees the new list without being rebuilt.
	 */
	private List<ImsSimpleLog> m_listData;
	private ListView m_listView;
	private MyLogAdapter m_adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void initViews(Bundle savedInstanceState) {
		setTitle("日志");

		m_listView = (ListView) findViewById(R.id.list_plan);
		m_adapter = new MyLogAdapter();
		m_listView.setAdapter(m_adapter);

	}

	/**
	 * GetLogList and MyLogAdapter both dereference m_listData, so this must run before either of
	 * them is used.
	 */
	protected void initVariables() {
		m_listData = new ArrayList<ImsSimpleLog>();
	}

	public void onResume() {
		super.onResume();
		// This runs on every resume, so returning from a viewer screen fetches the logs again.
		init();
		GetLogList();
	}

	public void onBackPressed() {
		// The transition override comes after finish so that it applies to this screen's exit.
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	public void GetLogList() {
		// Clearing and notifying before the fetch empties the rows at once. If the fetch then
		// fails, the list stays empty rather than showing the old logs.
		m_listData.clear();
		m_adapter.notifyDataSetChanged();
		new GetLogListTask().execute();
	}

	public int getMainLayout() {
		return R.layout.activity_my_log;
	}

	protected void loadData() {

	}

	private class MyLogAdapter extends BaseAdapter {
		public int getCount() {
			return m_listData.size();
		}

		public Object getItem(int position) {
			return m_listData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			ViewHolder holder;
			// Listeners are attached only when a row is inflated, and recycled rows keep them.
			// Each listener therefore reads the row's current position from the tag set below
			// instead of capturing position.
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(MyLogActivity.this).inflate(
						R.layout.list_item_log, null);
				holder.m_layoutItem = (RelativeLayout) view
						.findViewById(R.id.layout_item);
				holder.m_textTitle = (TextView) view.findViewById(R.id.text_name);
				
				holder.m_textTime = (TextView) view.findViewById(R.id.text_time);
				holder.m_textRealload = (TextView) view
						.findViewById(R.id.text_realload);
				holder.m_textCotent = (TextView) view
						.findViewById(R.id.text_content);
				holder.m_btnSubmit = (Button) view.findViewById(R.id.button_submit);
				holder.m_btnDelete = (Button) view.findViewById(R.id.button_delete);

				holder.m_layoutItem.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						int nIndex = (Integer) v.getTag();
						ImsSimpleLog log = m_listData.get(nIndex);
						// Out-of-plan logs, titled 计划外任务 or empty (shown with that label),
						// get a viewer that only needs load and summary.
						if (log.m_szPlanTitle.equals("计划外任务") || log.m_szPlanTitle.equals("")) {
							Intent intent = new Intent(MyLogActivity.this,
									MyOutPlanLogViewActivity.class);
							intent.putExtra("Real_Load", log.m_szRealLoad);
							intent.putExtra("LogSummary", log.m_szLogSummary);

							jumpActivity(intent);

						} else {
							Intent intent = new Intent(MyLogActivity.this,
									MyLogViewActivity.class);

							intent.putExtra("LogID", log.m_szID);
							intent.putExtra("PWDID", log.m_szPWDID);
							intent.putExtra("Plan_Title", log.m_szPlanTitle);
							intent.putExtra("Plan_Content", log.m_szPlanContent);
							intent.putExtra("Plan_Load", log.m_szPlanLoad);
							intent.putExtra("Plan_Status", log.m_szPlanStatus);
							intent.putExtra("Real_Load", log.m_szRealLoad);
							intent.putExtra("Total_Load", log.m_szTotalLoad);
							intent.putExtra("SubType", log.m_szSubType);
							intent.putExtra("LogSummary", log.m_szLogSummary);
							
							jumpActivity(intent);
						}
					}
				});

				holder.m_btnSubmit.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						int nIndex = (Integer) v.getTag();
						final ImsSimpleLog log = m_listData.get(nIndex);

						// PlanMgr.SubEveryLog runs off the UI thread, and its boolean result
						// becomes message 1 or 2 for handler.
						new Thread(new Runnable() {
							public void run() {
								Message msg = Message.obtain();
								if (PlanMgr.SubEveryLog(log.m_szID,
										MyLogActivity.this)) {
									msg.what = 1;
								} else {
									msg.what = 2;
								}
								handler.sendMessage(msg);

							}
						}).start();

					}
				});

				holder.m_btnDelete.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						int nIndex = (Integer) v.getTag();
						final ImsSimpleLog log = m_listData.get(nIndex);

						AlertDialog.Builder builder = new AlertDialog.Builder(
								MyLogActivity.this);
						builder.setMessage("确认要删除吗？");

						builder.setTitle("提示");

						// Nothing is sent until the user confirms. The cancel button has a null
						// listener, which just closes the dialog.
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

										new Thread(new Runnable() {
											public void run() {
												Message msg = Message.obtain();
												if (PlanMgr.DelEveryLog(log.m_szID,
														MyLogActivity.this)) {
													msg.what = 3;
												} else {
													msg.what = 4;
												}
												handler.sendMessage(msg);
											}
										}).start();

									}
								});

						builder.setNegativeButton("取消", null);
						builder.setCancelable(false);
						builder.create().show();

					}
				});

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// Example: a row first inflated for position 0 and later recycled for position 7 gets
			// tag 7 on all three views here, so tapping its delete button removes the log at index
			// 7.
			holder.m_layoutItem.setTag(position);
			holder.m_btnSubmit.setTag(position);
			holder.m_btnDelete.setTag(position);

			ImsSimpleLog log = m_listData.get(position);
			// An empty plan title is shown with the out-of-plan label, which matches the test that
			// picks the viewer when the row is tapped.
			holder.m_textTitle.setText(log.m_szPlanTitle.equals("")?"计划外任务":log.m_szPlanTitle);
			
			holder.m_textTime.setText(String.format("创建时间:%s    %s", log.m_szCreatTime,log.m_szSubType));
			holder.m_textRealload.setText(String.format("投入时间:%s小时",
					log.m_szRealLoad));
			holder.m_textCotent
					.setText(String.format("工作描述:%s", log.m_szLogSummary));

			// Submitted logs lose both buttons. The explicit VISIBLE branch is needed because a
			// recycled row may have had them hidden.
			if (log.m_szSubType.equals("已提交")) {
				holder.m_btnSubmit.setVisibility(View.GONE);
				holder.m_btnDelete.setVisibility(View.GONE);
			} else {
				holder.m_btnSubmit.setVisibility(View.VISIBLE);
				holder.m_btnDelete.setVisibility(View.VISIBLE);
			}

			return view;
		}

		private class ViewHolder {
			public RelativeLayout m_layoutItem;
			public TextView m_textTitle, m_textTime, m_textRealload, m_textCotent;
			public Button m_btnSubmit, m_btnDelete;
		}

	}

	private class GetLogListTask extends AsyncTask<String, String, String> {

		/**
		 * doInBackground always returns "0", so the outcome reaches onPostExecute through bError
		 * and m_result instead.
		 */
		protected boolean bError = false;
		private List<ImsSimpleLog> m_result;

		protected String doInBackground(String... params) {

			List<ImsSimpleLog> list = PlanMgr.GetLogList(MyLogActivity.this);
			// A null list from PlanMgr.GetLogList marks failure, while an empty list counts as
			// success.
			if (list == null) {
				bError = true;
			} else {
				bError = false;

				// The reference is replaced on the UI thread in onPostExecute, because the adapter
				// reads the field on every call.
				m_result = list;
			}

			return "0";
		}

		protected void onPostExecute(String result) {
			if (bError) {
				MyLogActivity.this.toast("获取日志失败");
			} else {
				m_listData = m_result;
			}
			// The adapter is notified on both paths, so after a failure it reflects the list that
			// GetLogList already emptied.
			m_adapter.notifyDataSetChanged();
			updateSuccessView();

			super.onPostExecute(result);
		}

	}

}
