/*
 * Shows a pull-to-refresh list of demand orders, loaded ten at a time from FetchDemand. The
 * "level" and "type" arguments become the server's status and type filters, and m_index is the
 * offset for the next page. A refresh resets the offset and clears the old rows on the next
 * success, while load-more appends. Row buttons in the adapter call back into listener, which
 * records the row and opens a contact or, after a confirm dialog, sends a status change through
 * PutStatus. A successful change either reloads the list or removes that row.
 */
package cn.jalvira.activity.homePage.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.MyServerOrderNeedListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ServerOrderNeedListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyServerOrderNeedListFragment extends BaseFragment{

	private MyApplication m_application;
	/**
	 * Number of rows loaded so far, sent as the offset of the next request.
	 */
	private int m_index = 0;
	/**
	 * When true, the next successful response replaces m_Lists instead of appending to it.
	 */
	private boolean m_isRefresh = true;
	private ArrayList<ServerOrderNeedListEntity> m_Lists;//数据
	private MyServerOrderNeedListAdapter m_adapter;
	private PullRefreshListView m_listview;
	private Activity m_Context;
	private String m_type = "";
	private String m_level = "";

	@Override
	public int getMainLayout() {
		return R.layout.activity_listview;
	}

	@Override
	protected void initVariables() {
		// Requires an arguments bundle holding "type" and "level".
		m_type = getArguments().getString("type");
		m_level = getArguments().getString("level");
		m_Context = getActivity();
		m_Lists = new ArrayList<>();
		m_application = (MyApplication)getActivity().getApplication();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listview = (PullRefreshListView) getViewById(R.id.list_view);

		// The adapter shares m_Lists, so changes to the list appear after notifyDataSetChanged,
		// and its row buttons report back through listener.
		m_adapter = new MyServerOrderNeedListAdapter(m_Context, m_Lists, R.layout.list_item_server_order_server,listener, m_type, m_level);
		m_listview.setAdapter(m_adapter);

		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// Load-more keeps the current offset and appends the next page.
				m_isRefresh = false;
				FetchDemand();
			}
		});

		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EventBus.getDefault().post(new HidePopEntity("-1"));
				Intent intent = new Intent(m_Context, ServerNeedDetailActivity.class);
				intent.putExtra("isGone", true);
				intent.putExtra("isCollect", true);
				intent.putExtra("id", m_Lists.get(position).m_szDemandid);
				jumpActivity(intent);
			}
		});
	}

	@Override
	protected void loadData() {
		setRefresh();
	}

	public void FetchDemand(){
		String level = "";
		// Maps level "1", "2" and "3" to submit, deal and done, and type "3" and "4" to "0" and
		// "1", with empty strings otherwise; for example level "2" and type "4" send "deal" and
		// "1".
		if ("1".equals(m_level)) {
			level = "submit";
		}else if ("2".equals(m_level)) {
			level = "deal";
		}else if ("3".equals(m_level)) {
			level = "done";
		}

		String type = "";
		if ("3".equals(m_type)) {
			type = "0";
		}else if ("4".equals(m_type)) {
			type = "1";
		}

		IServerResource iServerResource = UtilHttpRequest.getIServerResource();
		// Page size 10 matches the threshold that setMore uses to decide whether more data exists.
		Call<Object> call = iServerResource.FetchDemand(m_application.m_szSessionId,m_index,10,level,type);
		UtilModel.FetchList((BaseActivity)getActivity(), call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList arr) {
				List<ServerOrderNeedListEntity> lists = ServerOrderNeedListEntity.parse(arr);

				// Old rows are cleared only once new data arrives, so the list stays filled while
				// the request runs.
				if (m_isRefresh){
					m_isRefresh =false;
					m_Lists.clear();
				}
				onRefreshComplete();
				setMore(lists);

				if (!StringUtils.isEmpty(lists)) {
					m_Lists.addAll(lists);
					// The offset grows by the rows received, so two full pages give m_index 20.
					m_index += lists.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
			}

			@Override
			public void onFailure(String msg) {
				onRefreshComplete();
				updateSuccessView();
				// For the empty-result code, rows are cleared only when nothing is loaded yet, and
				// load-more is turned off in both cases.
				if (msg!=null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					if (m_index == 0) {
						m_Lists.clear();
						m_adapter.notifyDataSetChanged();
					}
					m_listview.setHasMoreData(false);
					m_listview.setPullLoadEnabled(false);
				}
			}
		});
	}

	/**刷新*/
	public void setRefresh() {
		m_index = 0;
		m_isRefresh = true;
		FetchDemand();
	}


	private void onRefreshComplete(){
		m_listview.setRefreshing(false);//刷新
		m_listview.onRefreshComplete();//刷新完成
		m_listview.onLoadComplete();//加载
	}
	/**
	 * A null list leaves load-more as it is and marks more data; 10 or more rows enable it, and 7
	 * rows, for example, disable it.
	 */
	private void setMore(List lists){
		if (lists == null) {
			m_listview.setHasMoreData(true);
		}else {
			if (lists.size() >= 10) {
				m_listview.setHasMoreData(true);
				m_listview.setPullLoadEnabled(true);
			}else {
				m_listview.setHasMoreData(false);
				m_listview.setPullLoadEnabled(false);
			}
		}
	}

	private ICustomListener listener = new ICustomListener() {
		@Override
		public void onCustomListener(int type, Object object, int position) {
			// The row index is kept for removing that row after a status change.
			positionTemp = position;
			final ServerOrderNeedListEntity result = (ServerOrderNeedListEntity) object;
			// Codes: 1 opens contacts with the user id when m_type is "3" and the agency id
			// otherwise, 7 sends deal at once, and 6, 10 and 8 ask for confirmation before sending
			// done, cancel and close.
			switch (type) {
				case 1://通讯录
					if ("3".equals(m_type)) {
						CMTool.jumpContact(m_Context,result.m_ulUserid);
					}else {
						CMTool.jumpContact(m_Context,result.m_ulAgencyid);
					}
					break;
				case 7://进行

					PutStatus(result.m_szId,"deal");
					break;
				case 6://完成
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle( "确定完成？" ) ;
					builder.setPositiveButton( "确定" , new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PutStatus(result.m_szId,"done");
						}
					});
					builder.setNegativeButton( "取消" ,  null );
					builder.show();
					break;
				case 10://取消
					AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity());
					builder3.setTitle( "确定取消？" ) ;
					builder3.setPositiveButton( "确定" , new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PutStatus(result.m_szId,"cancel");
						}
					});
					builder3.setNegativeButton( "取消" ,  null );
					builder3.show();
					break;

				case 8://拒绝
					AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
					builder2.setTitle( "确定拒绝？" ) ;
					builder2.setPositiveButton( "确定" , new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PutStatus(result.m_szId,"close");
						}
					});
					builder2.setNegativeButton( "取消" ,  null );
					builder2.show();
					break;

				default:
					break;

			}
		}
	};

	/**
	 * Sends the new status and reads the "ret" entry of the reply map; only "ok" changes the list.
	 */
	private void PutStatus(String demandId,final String status){
		IServerResource iServerResource = UtilHttpRequest.getIServerResource();
		Call<Object> call = iServerResource.UpdateDemandOrder(demandId,m_application.m_szSessionId,status);
		UtilModel.FetchMap((BaseActivity)getActivity(), call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> maps) {
				if (maps!=null) {
					String ret = maps.get("ret");
					if (ret.equals("ok")) {
						// Cancel and close reload everything from offset 0. Deal and done drop
						// only the row at positionTemp, and under a level filter m_index shrinks by one.
						if ("cancel".equals(status) || "close".equals(status)) {
							toast("提交成功");
							setRefresh();
						}else {
							m_Lists.remove(positionTemp);
							if ("1".equals(m_level) || "2".equals(m_level) || "3".equals(m_level)) {
								m_index--;
							}
							m_adapter.notifyDataSetChanged();
						}
					}else if (ret.equals("exist")) {
						toast("提交失败");
					}else {
						toast("提交失败");
					}
				}
			}

			@Override
			public void onFailure(String msg) {

			}
		});
	}

	/**
	 * Stays -1 until a row callback sets it.
	 */
	private int positionTemp = -1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Activity activity = getActivity();
		// Results other than OK are ignored.
		if (resultCode != activity.RESULT_OK) {// 此处的 RESULT_OK 是系统自定义得一个常量
			return;
		}
		switch (requestCode) {
			// Request code 1000 reloads the list from offset 0.
			case 1000:
				setRefresh();
				break;

			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter unregisters its EventBus subscription when this fragment is destroyed.
		m_adapter.unregisterEventBus();
	}

}
