/*
 * Lists sign-in counts per user, filtered by a search keyword and a start/end date range, as a
 * paged pull-to-refresh list. The start date defaults to the first of the current month, and the
 * end date stays null until it is picked. A date picker dialog updates either bound, and every
 * filter change reloads from the first row. Tapping a row opens SignListActivity with the same
 * range and that row's SignCount, so the detail list covers the same period.
 */
package cn.jalvira.activity.mine.sign;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.adapter.SignCountAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.SignCount;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.vendor.timeutils.ScreenInfo;
import cn.jalvira.vendor.timeutils.WheelMain;
import cn.jalvira.view.EditTextWithDel;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 签到次数列表
 */
public class SignListCountActivity extends BaseActivity {
	private PullRefreshListView m_listView;
	private ImageView m_lineHead;
	private LinearLayout m_lLHead;// 筛选整体
	private LinearLayout m_lLStart;// 起始时间的筛选
	private TextView m_tvStart;// 起始时间的筛选
	private LinearLayout m_lLEnd;// 结束时间的筛选
	private TextView m_tvEnd;// 结束时间的筛选
	private TextView m_tvBack;
	private EditTextWithDel m_editSearch;

	/**
	 * Replaced on each picker opening; the dialog's confirm handler reads the chosen date from the
	 * instance created for that dialog.
	 */
	private WheelMain m_wheelMain;// 时间控件类

	private List<SignCount> m_lists;
	private SignCountAdapter m_adapter;
	private SignListCountActivity m_context;

	public String m_Key = "";// 搜索关键字
	private String m_startTime;
	private String m_endTime;

	private int m_nStartRow = 0;// 分页开始数
	/**
	 * Page size; a shorter page means the last page has been reached.
	 */
	private int m_nRowCount = 20;// 分页数

	@Override
	protected void initVariables() {
		m_context = this;
		m_lists = new ArrayList<SignCount>();

		/**
		 * 起始时间的筛选，默认为当前月份的1号
		 */
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, hence the +1. Month 3 gives year + "-03-01" through the
		// zero-padded branch, and month 11 gives year + "-11-01".
		int month = calendar.get(Calendar.MONTH) + 1;
		if (month < 10) {
			m_startTime = year + "-0" + month + "-01";
		} else {
			m_startTime = year + "-" + month + "-01";
		}
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_sign_list_count;
	}

	@Override
	protected void initViews(Bundle saveInstanceState) {
		setHiddenTitleView();
		m_listView = (PullRefreshListView) findViewById(R.id.list_view);
		m_lineHead = (ImageView) findViewById(R.id.line_head);
		m_lLHead = (LinearLayout) findViewById(R.id.ll_head);
		m_lLEnd = (LinearLayout) findViewById(R.id.ll_end);
		m_tvEnd = (TextView) findViewById(R.id.tv_end);
		m_lLStart = (LinearLayout) findViewById(R.id.ll_start);
		m_tvStart = (TextView) findViewById(R.id.tv_start);
		m_tvBack = (TextView) findViewById(R.id.tv_back);
		m_editSearch = (EditTextWithDel) findViewById(R.id.edit_search);

		m_listView.setDividerHeight(0);
		m_editSearch = (EditTextWithDel) findViewById(R.id.edit_search);

		m_tvStart.setText(m_startTime);

		m_adapter = new SignCountAdapter(m_context, m_lists,
				R.layout.item_sign_count);
		m_listView.setAdapter(m_adapter);

		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int i,
					long l) {
				SignCount model = m_lists.get(i);
				Intent intent = new Intent(m_context, SignListActivity.class);
				// The end time may still be null here if no end date was picked.
				intent.putExtra("startTime", m_startTime);
				intent.putExtra("endTime", m_endTime);
				intent.putExtra("model", model);
				jumpActivity(intent);
			}
		});

		m_listView.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				refreshList();
			}

			@Override
			public void onLoad() {
				FetchList(m_Key);
			}
		});

		// ----搜索----//
		m_editSearch.setOnClear(new EditTextWithDel.onClear() {
			@Override
			public void onChanged() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						m.hideSoftInputFromWindow(
								m_context.getCurrentFocus()
										.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
			}
		});

		m_editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Every edit, including clearing, resets paging and refetches using the new keyword.
			@Override
			public void afterTextChanged(Editable s) {
				if (!StringUtils.isEmpty(s.toString())) {
					m_Key = s.toString();
				} else {
					m_Key = "";
				}
				refreshList();
			}
		});

		m_tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		m_lLStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTime(m_tvStart, 0);
			}
		});

		m_lLEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTime(m_tvEnd, 1);
			}
		});
	}

	@Override
	protected void loadData() {
		refreshList();
	}

	/**
	 * 刷新列表
	 */
	private void refreshList() {
		// Offset 0 makes the next successful response replace the current rows.
		m_nStartRow = 0;
		FetchList(m_Key);
	}

	/**
	 * 签到数据次数请求
	 * 
	 * @param key
	 *            :搜索关键字
	 */
	private void FetchList(String key) {
		// Snapshot of the requested offset; the callback uses it to tell a first page from a later
		// one.
		final int startRow = m_nStartRow;
		UtilModel.FetchList(this, UtilHttpRequest.getISignResource()
				.FetchSignCountList(m_nStartRow, m_nRowCount, key, m_startTime,
						m_endTime), new ResultArrayCallBackNew() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ArrayList lists) {
				RefreshComplete();
				if (startRow == 0) {
					m_lists.clear();
					// On a first page the field is reset before being advanced, so with 20 rows
					// per page a full first page leaves it at 20, and a following page of 7 leaves
					// it at 27 and ends paging.
					m_nStartRow = 0;
				}
				if (lists.size() < m_nRowCount) {
					m_listView.setHasMoreData(false);
				} else {
					m_listView.setHasMoreData(true);
				}
				m_lists.addAll(lists);
				m_nStartRow = m_nStartRow + lists.size();
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
			}

			@Override
			public void onFailure(String resultCode) {
				updateSuccessView();
				RefreshComplete();
				// Only an empty-result code on the first page clears the list; any other failure
				// leaves the shown rows untouched.
				if (resultCode != null)
					if (resultCode.equals(String
							.valueOf(Cmd.HttpResultEmpty))) {
						if (startRow == 0) {
							m_lists.clear();
							m_nStartRow = 0;
							m_adapter.notifyDataSetChanged();
						}
					}
			}

		});
	}

	private void RefreshComplete() {
		m_listView.setRefreshing(false);
		m_listView.onRefreshComplete();
		m_listView.onLoadComplete();
	}

	/**
	 * 选择年月日时间
	 * 
	 * @param tv
	 *            :TextView
	 * @param type
	 *            :0起始时间，1结束时间
	 */
	private void getTime(final TextView tv, final int type) {
		// Builds a fresh wheel picker each time, starting from the date already shown in tv when
		// there is one.
		View contentView = LayoutInflater.from(m_context).inflate(
				R.layout.timepicker, null);

		final ScreenInfo screenInfo = new ScreenInfo(this);
		m_wheelMain = new WheelMain(contentView, false);
		m_wheelMain.screenheight = screenInfo.getHeight();

		String time = StringUtils.getEditText(tv);
		Calendar calendar = Calendar.getInstance();
		// Text containing "-" is taken as year-month-day. The month is decremented because the
		// picker receives zero-based months, as in the else branch that passes Calendar.MONTH
		// unchanged. Text that does not split into three numbers throws.
		if (time.contains("-")) {
			String[] times = time.split("-");
			m_wheelMain.initDateTimePicker(Integer.parseInt(times[0]),
					Integer.parseInt(times[1]) - 1, Integer.parseInt(times[2]));
		} else {
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			// With no date yet shown, the start picker opens on the first of the current month and
			// the end picker on today.
			if (type == 0) {
				m_wheelMain.initDateTimePicker(year, month, 1);
			} else if (type == 1) {
				m_wheelMain.initDateTimePicker(year, month, day);
			}
		}

		new AlertDialog.Builder(m_context).setTitle("选择时间")// 设置对话框(dialog)的标题
				.setView(contentView)// 设置要显示在该对话框中的布局
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int i) {
						// Confirm stores the picked value in the bound selected by type, echoes it
						// to the label and reloads from page 0; cancel changes nothing.
						if (type == 0) {
							m_startTime = m_wheelMain.getTime();
						} else if (type == 1) {
							m_endTime = m_wheelMain.getTime();
						}
						tv.setText(m_wheelMain.getTime());
						refreshList();
					}
				}).setNegativeButton("取消", null).show();
	}
}
