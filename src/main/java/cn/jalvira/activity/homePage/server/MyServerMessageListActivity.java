/*
 * Shows a paged list of server messages restricted to a fixed set of message type ids, and opens a
 * related order or issue screen when a row is tapped. Pull-down and the first load call
 * setRefresh, which resets the offset and flags the next result to replace the list. Pull-up calls
 * FetchMsgList directly, so the next page is appended. m_index and m_isRefresh are shared between
 * these entry points and the asynchronous callbacks, so they carry paging state from one request
 * to the next.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.ServerMsgListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ToDoModel;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyServerMessageListActivity extends BaseActivity {

	// listview
	private PullRefreshListView m_listview;
	/**
	 * Built over m_lists itself, so the callbacks change that list in place and then call
	 * notifyDataSetChanged.
	 */
	private ServerMsgListAdapter m_adapter;

	// 变量
	private int m_index = 0;
	/**
	 * While true, the next successful response replaces the list instead of appending to it; the
	 * success callback clears it.
	 */
	private boolean m_isRefresh = true;
	private ArrayList<ToDoModel> m_lists;// 消息list
	private MyApplication m_application;
	private String m_ids = "";

	@Override
	public int getMainLayout() {
		return R.layout.activity_listview;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_lists = new ArrayList<>();

		// Sent with every request as a comma-separated filter; each id here has its own branch in
		// the row click handler.
		m_ids = "9,311,312,313,314,315,321,322,323,324,325,326,327";
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("消息记录");

		m_listview = (PullRefreshListView) this.getViewById(R.id.list_view);
		m_adapter = new ServerMsgListAdapter(this, m_lists,
				R.layout.list_item_todo, listener);
		m_listview.setAdapter(m_adapter);
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
			// 下拉刷新
			@Override
			public void onRefresh() {
				setRefresh();
			}

			// 上拉加载更多
			@Override
			public void onLoad() {
				// m_index is left as it is, so the request continues from the current offset.
				m_isRefresh = false;
				FetchMsgList();
			}
		});

		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				EventBus.getDefault().post(new HidePopEntity("-1"));
				// 根据后台返回的消息类型判断跳转的界面
				Intent item = null;
				ToDoModel model = m_lists.get(position);
				int type = model.type;

				// Each message type selects a target screen plus "type" and "index" extras. For
				// example, 314 opens MyServerOrderActivity with type "3" and index "1", which that
				// screen uses for its title and to open on its first tab.
				if (type == 9) {
					item = new Intent(MyServerMessageListActivity.this,
							MyServerOrderBuyActivity.class);
					item.putExtra("type", "2");
					item.putExtra("index", "1");
				} else if (type == 311) {
					item = new Intent(MyServerMessageListActivity.this,
							MyServerOrderBuyActivity.class);
					item.putExtra("type", "4");
					item.putExtra("index", "3");
				} else if (type == 312) {
					item = new Intent(MyServerMessageListActivity.this,
							MyServerIssueListActivity.class);
					item.putExtra("type", "2");
					item.putExtra("index", "3");
				} else if (type == 313) {
					item = new Intent(MyServerMessageListActivity.this,
							MyServerIssueListActivity.class);
					item.putExtra("type", "2");
					item.putExtra("index", "4");
				} else if (type == 314) {
					item = new Intent(MyServerMessageListActivity.this,
							MyServerOrderActivity.class);
					item.putExtra("type", "3");
					item.putExtra("index", "1");
				} else if (type == 315) {
					item = new Intent(MyServerMessageListActivity.this,
							MyServerOrderActivity.class);
					item.putExtra("type", "3");
					item.putExtra("index", "2");
				} else if (type == 321) {
					item = new Intent(MyServerMessageListActivity.this,
							MyServerIssueListActivity.class);
					item.putExtra("type", "1");
					item.putExtra("index", "3");
				} else if (type == 322) {
					item = new Intent(MyServerMessageListActivity.this,
							MyServerIssueListActivity.class);
					item.putExtra("type", "1");
					item.putExtra("index", "4");
				} else if (type == 323) {
					item = new Intent(MyServerMessageListActivity.this,
							MyServerOrderActivity.class);
					item.putExtra("type", "4");
					item.putExtra("index", "3");
				} else if (type == 324) {
					item = new Intent(MyServerMessageListActivity.this,
							MyServerOrderBuyActivity.class);
					item.putExtra("type", "1");
					item.putExtra("index", "1");
				} else if (type == 325) {
					item = new Intent(MyServerMessageListActivity.this,
							MyServerOrderBuyActivity.class);
					item.putExtra("type", "1");
					item.putExtra("index", "2");
				} else if (type == 326) {
					item = new Intent(MyServerMessageListActivity.this,
							MyServerOrderActivity.class);
					item.putExtra("type", "1");
					item.putExtra("index", "3");
				} else if (type == 327) {
					item = new Intent(MyServerMessageListActivity.this,
							MyServerOrderActivity.class);
					item.putExtra("type", "4");
					item.putExtra("index", "1");
				}

				// A type with no branch leaves item null, so tapping that row does nothing.
				if (item != null) {
					jumpActivity(item);
				}
			}
		});
	}

	@Override
	protected void loadData() {
		setRefresh();
	}

	/**
	 * Passed to the adapter; its callback is empty, so adapter events are ignored here.
	 */
	private ICustomListener listener = new ICustomListener() {
		@Override
		public void onCustomListener(int type, Object paramsObj1, int index) {

		}
	};

	// 获取消息列表
	public void FetchMsgList() {
		IServerResource clientApi = UtilHttpRequest
				.getIServerResource();

		// Requests up to 10 rows starting at m_index for the current session.
		UtilModel.FetchList(
						this,
						clientApi.FetchMsgList(
								MyApplication.m_szSessionId, m_ids, m_index, 10),
						new ResultArrayCallBackNew<ToDoModel>() {
							@Override
							public void onSuccess(ArrayList<ToDoModel> model) {
								// The list is cleared only when the reply arrives, so old rows
								// stay visible during a reload.
								if (m_isRefresh) {
									m_isRefresh = false;
									m_lists.clear();
								}
								onRefreshComplete();

								// Called before the empty check. A full page of 10 keeps pull-up
								// enabled, while a short page, for example 4 rows, turns it off.
								setMore(model);
								if (!StringUtils.isEmpty(model)) {
									m_lists.addAll(model);
									// Advances by the count actually received, not by the page
									// size.
									m_index += model.size();
								}
								m_adapter.notifyDataSetChanged();

								updateSuccessView();
							}

							@Override
							public void onFailure(String msg) {
								onRefreshComplete();
								updateSuccessView();
								// Only the empty-result code changes list state; other failures
								// just stop the indicators. m_isRefresh is not reset here, so
								// after a failed reload the next success still replaces the list.
								if (msg != null
										&& msg.equals(String
												.valueOf(Cmd.HttpResultEmpty))) {
									// An empty first page means there is nothing to show, so any
									// old rows are dropped.
									if (m_index == 0) {
										m_lists.clear();
										m_adapter.notifyDataSetChanged();
									}

									m_listview.setHasMoreData(false);
									m_listview.setPullLoadEnabled(false);
								}
							}
						});
	}

	private void setRefresh() {
		// Must be reset before FetchMsgList, which reads m_index when building the request.
		m_index = 0;
		m_isRefresh = true;
		FetchMsgList();
	}

	/**
	 * Stops both the refresh and the load indicators, because either gesture can have started the
	 * request.
	 */
	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	@SuppressWarnings("rawtypes")
	private void setMore(List list) {
		// For a null result, more data stays flagged but pull-load enabling is left unchanged.
		if (list == null) {
			m_listview.setHasMoreData(true);
			return;
		}
		// 10 matches the page size requested in FetchMsgList.
		if (list.size() >= 10) {
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		} else {
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// Only a successful result for request code 1000 reloads the list from offset 0.
		case 1000:
			setRefresh();// 刷新处理
			break;
		}
	}
}
