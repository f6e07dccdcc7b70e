/*
 * Shows one user's sign-in records for a date range as a paged, pull-to-refresh list, using the
 * SignCount, start time and end time passed in by the opening intent. initVariables reads those
 * extras, initViews wires the adapter, search box, row taps and pull gestures, and loadData starts
 * the first fetch. refreshList and FetchList share the paging offset m_nStartRow: a refresh resets
 * it to 0 and each successful page advances it. Tapping a row opens that record on a map, and
 * tapping a record's image opens it full size.
 */
package cn.jalvira.activity.mine.sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.SignRecordListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.SignCount;
import cn.jalvira.model.SignModel;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.EditTextWithDel;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;

/**
 * 单个人的签到记录的详细
 */
public class SignListActivity extends BaseActivity {
	private PullRefreshListView m_listview;
	/**
	 * Backing list owned by this activity and shared with the adapter, so it must only be changed
	 * on the UI thread and be followed by notifyDataSetChanged.
	 */
	private ArrayList<SignModel> m_lists;
	private SignRecordListAdapter m_adapter;
	private EditTextWithDel m_editSearch;
	private MyApplication m_application;

	private int m_nStartRow = 0;// 分页开始数
	/**
	 * Page size; a page shorter than this tells the list view that no more data remains.
	 */
	private int m_nRowCount = 10;// 分页数
	public String m_Key = "";// 搜索关键字

	/**
	 * Required: FetchList reads the user id and province from it, so a missing "model" extra makes
	 * every fetch fail.
	 */
	private SignCount m_model;// SignCount model
	private String m_startTime;
	private String m_endTime;

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_lists = new ArrayList<SignModel>();

		m_model = (SignCount) getIntent().getSerializableExtra("model");
		m_startTime = getIntent().getStringExtra("startTime");
		m_endTime = getIntent().getStringExtra("endTime");
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_sign_listview;
	}

	@Override
	protected void initViews(Bundle saveInstanceState) {
		setTitle("签到列表");
		m_listview = (PullRefreshListView) getViewById(R.id.list_view);
		m_listview.setDividerHeight(0);
		m_editSearch = (EditTextWithDel) findViewById(R.id.edit_search);

		// ----适配器----//
		m_adapter = new SignRecordListAdapter(SignListActivity.this, m_lists,
				R.layout.item_sigin_list, listener);
		m_listview.setAdapter(m_adapter);

		// ----搜索----//
		m_editSearch.setOnClear(new EditTextWithDel.onClear() {
			@Override
			public void onChanged() {
				// The keyboard is hidden on a posted runnable, so it runs after the clear action
				// has finished on the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						m.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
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

			@Override
			public void afterTextChanged(Editable s) {
				// Any text change, including the clear action, resets paging and reloads from the
				// first row.
				if (!StringUtils.isEmpty(s.toString())) {
					m_Key = s.toString();
				} else {
					m_Key = "";
				}
				refreshList();
			}
		});
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int i,
					long arg3) {
				// Row positions are used directly as list indexes, so the adapter must show
				// m_lists in the same order.
				SignModel model = m_lists.get(i);
				Intent intent = new Intent(SignListActivity.this,
						SignLocationMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("signmodel", model);
				intent.putExtras(bundle);
				jumpActivity(intent);
			}
		});

		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				refreshList();
			}

			@Override
			public void onLoad() {
				// A load-more request continues from the offset left by the last successful page.
				FetchList(m_Key);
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
		// Resetting the offset to 0 makes the next success replace the list instead of appending
		// to it.
		m_nStartRow = 0;
		FetchList(m_Key);
	}

	/**
	 * 签到数据请求
	 */
	private void FetchList(String key) {
		// The offset is captured when the request is made, so the callback decides between
		// clearing and appending, and computes the next offset, from the offset that was actually
		// requested.
		final int startRow = m_nStartRow;
		UtilModel.FetchList(this, UtilHttpRequest.getISignResource()
				.FetchSignUserList(startRow, m_nRowCount,
						m_model.getUserid(), m_startTime, m_endTime,
						m_model.getProvince()), new ResultArrayCallBackNew() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ArrayList lists) {
				RefreshComplete();
				if (startRow == 0) {
					m_lists.clear();
				}
				// With 10 rows per page, a first page of 10 keeps loading enabled and moves the
				// offset to 10; a following page of 4 disables it and moves the offset to 14.
				if (lists.size() < m_nRowCount) {
					m_listview.setHasMoreData(false);
				} else {
					m_listview.setHasMoreData(true);
				}
				m_lists.addAll(lists);
				m_nStartRow = startRow + lists.size();
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
			}

			@Override
			public void onFailure(String resultCode) {
				updateSuccessView();
				RefreshComplete();
				// An empty-result code on the first page clears stale rows; other failures, or
				// empty later pages, keep what is already shown.
				if (resultCode != null)
					if (resultCode.equals(String
							.valueOf(Cmd.HttpResultEmpty))) {
						if (startRow == 0) {
							m_lists.clear();
							m_adapter.notifyDataSetChanged();
						}
					}
			}

		});
	}

	/**
	 * Ends every pending pull state, so both refresh and load indicators stop whichever one
	 * started the request.
	 */
	private void RefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	// ----------------------图片监听-------------------------
	public ICustomListener listener = new ICustomListener() {
		@Override
		public void onCustomListener(int id, Object arg1, int pos) {
			// Only id 0, an image tap, is handled; pos indexes m_lists, and other ids are ignored.
			switch (id) {
			case 0:
				Intent intent = new Intent(SignListActivity.this,
						SignBigImageViewActivity.class);
				intent.putExtra("image", m_lists.get(pos).m_szImage);
				jumpActivity(intent);
				break;
			}
		}
	};
}
