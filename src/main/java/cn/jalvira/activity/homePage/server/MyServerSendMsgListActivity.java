/*
 * Shows the signed-in user's consultation messages in a pull-to-refresh list and lets the user
 * open, contact or call each sender. loadData and both pull gestures go through setRefresh, which
 * resets the paging state and calls FetchFwtdemand. The fetch callback fills m_lists, which the
 * adapter shares, and it also sets the list's load-more state. The adapter reports button taps
 * through listener with an action code.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.activity.toDo.SendNoticeServerOrgDetailActivity;
import cn.jalvira.adapter.MyServerSendMsgListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ToDoModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户咨询 列表
 *
 */

public class MyServerSendMsgListActivity extends BaseActivity {
	private MyApplication m_application;
	/**
	 * Count of items loaded so far; it is reset to 0 before each fetch and checked on failure to
	 * decide whether to clear the list.
	 */
	private int m_index = 0;
	/**
	 * Set before a fetch so the next success replaces m_lists instead of appending to it.
	 */
	private boolean m_isRefresh = true;
	private PullRefreshListView m_listview;
	private MyServerSendMsgListAdapter m_adapter;
	private ArrayList<ToDoModel> m_lists;


	@Override
	public int getMainLayout() {
		return R.layout.activity_listview;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_application.isServerMsgVis=false;
		m_lists = new ArrayList<ToDoModel>();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("用户咨询");

		m_listview = (PullRefreshListView) getViewById(R.id.list_view);

		m_adapter = new MyServerSendMsgListAdapter(this, m_lists, R.layout.list_item_server_need, listener);
		m_listview.setAdapter(m_adapter);

		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// Loading more also reloads from the start, because it goes through setRefresh as
				// well.
				setRefresh();
			}
		});

		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int index,
					long id) {
				// Posts a HidePopEntity with "-1" on the default EventBus before leaving. The
				// detail screen receives the same item both as the "item" extra and as "model"
				// inside a bundle.
				EventBus.getDefault().post(new HidePopEntity("-1"));

				Intent intent = new Intent(MyServerSendMsgListActivity.this,
						SendNoticeServerOrgDetailActivity.class);

				intent.putExtra("item",(Parcelable) m_lists.get(index));
				Bundle bundle = new Bundle();
				bundle.putParcelable("model",(Parcelable) m_lists.get(index));
				intent.putExtras(bundle);
				jumpActivity(intent);
			}
		});

	}

	@Override
	protected void loadData() {
		setRefresh();
	}

	// Refresh
	private void setRefresh() {
		m_index = 0;
		m_isRefresh = true;
		FetchFwtdemand();
	}

	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();

	}

	/**
	 * A page of 10 or more items keeps pull-to-load on, and a page of 7 turns it off. A null list
	 * keeps has-more set without touching pull-to-load.
	 */
	private void setMore(List list) {
		if (list == null) {
			m_listview.setHasMoreData(true);
			return;
		}
		if (list.size() >= 10) {
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		} else {
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		}
	}
	
	//查看用户咨询信息
	public void FetchFwtdemand() {
		IServerResource service = UtilHttpRequest.getIServerResource();

		UtilModel.FetchList(this, service.FetchSendMsg(MyApplication.m_szSessionId), new ResultArrayCallBackNew(){

			@Override
			public void onSuccess(ArrayList mList) {
				// The first success after setRefresh empties the old rows, so the new page
				// replaces them.
				if (m_isRefresh) {
					m_isRefresh = false;
					m_lists.clear();
				}
				onRefreshComplete();
				setMore(mList);
				if (!StringUtils.isEmpty(mList)) {
					m_lists.addAll(mList);
					// Advances the loaded count by the page size, for example from 0 to 10; the
					// step is skipped when StringUtils reports the list empty.
					m_index = m_index + mList.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
			}

			@Override
			public void onFailure(String str) {
				onRefreshComplete();
				updateSuccessView();
				// Only the server's empty-result code changes the list: rows are cleared if
				// nothing was loaded yet, and loading more is turned off. Other failures just end
				// the refresh spinner.
				if (str != null
						&& str.equals(String
								.valueOf(Cmd.HttpResultEmpty))) {
					if (m_index == 0)
						m_lists.clear();
					m_adapter.notifyDataSetChanged();
					m_listview.setHasMoreData(false);
					m_listview.setPullLoadEnabled(false);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the adapter drop its EventBus registration when the screen goes away.
		m_adapter.unregisterEventBus();
	}

	//回调
	private ICustomListener listener=new ICustomListener() {
		@Override
		public void onCustomListener(int nResult, Object oEvent, int nPosition) {
			// Action 3 needs a login; without one the login screen opens instead of the contact
			// screen.
			if(nResult==3){
				//联系需求发出方
				if (!((MyApplication) getApplication()).IsLogin()) {
					jumpActivity(new Intent(MyServerSendMsgListActivity.this, LoginActvity.class));
					return;
				}

				ToDoModel model= (ToDoModel) oEvent;

				CMTool.jumpContact(MyServerSendMsgListActivity.this,model.fromuid);
			}else if(nResult==4){//拨打电话
				try {
					ToDoModel entity = (ToDoModel) oEvent;

					String szBuffer = entity.data;

					// The phone is the second comma-separated field of data, so "x,123" gives
					// "123". Null data or a missing second field throws, and the catch below
					// swallows the exception.
					if(szBuffer.contains(",")){
						String[] szS = szBuffer.split(",");

						String phone=szS[1];

						if(!StringUtils.isEmpty(phone)) {
							// ACTION_DIAL opens the dialer with the number filled in rather than
							// placing the call.
							Intent localIntent = new Intent(
									Intent.ACTION_DIAL,
									Uri.parse(new StringBuilder("tel:")
											.append(phone).toString()));
							jumpActivity(localIntent);
						}else{
							CMTool.toast("该用户未留电话");
						}
					}
				}catch (Exception e){

				}
			}
		}
	};
}
