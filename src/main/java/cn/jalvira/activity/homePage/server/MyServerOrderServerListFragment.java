/*
 * Shows one page-by-page list of service orders from the server and lets the user act on each row.
 * The argument "type" picks between two adapters, two fetch calls and two detail screens. The
 * argument "level" picks the status, pay and comment filters that are sent with each fetch.
 * setRefresh resets the offset and fetches again, and pulling up fetches the next page, which is
 * appended to the same list. Row buttons report an action code through the listener; confirm
 * dialogs then send a status triple with PutStatus, show a toast chosen by that triple and
 * refresh.
 */
package cn.jalvira.activity.homePage.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.MyServerOrderServerListAdapter;
import cn.jalvira.adapter.MyServerReceiveServerListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ServerListEntity;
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

public class MyServerOrderServerListFragment extends BaseFragment 
{

	private PullRefreshListView m_listview;

	/**
	 * m_index is the offset of the next page; it grows by each page's row count, so after two full
	 * pages of 10 it is 20. pageSize is also the threshold setMore uses to decide whether more
	 * pages may exist.
	 */
	private int m_index = 0, pageSize = 10;
	/**
	 * When true, the next successful fetch clears the rows before appending; setRefresh sets it,
	 * and a load-more or that first success clears it.
	 */
	private boolean m_isRefresh = true;

	/**
	 * Both adapters are built on this one list, so clear and addAll here show up in whichever
	 * adapter is attached.
	 */
	private ArrayList<ServerListEntity> m_lists;
	
	private String m_type = "", m_level = "";

	private Activity m_Context;

	private MyServerOrderServerListAdapter m_adapterOrder;
	private MyServerReceiveServerListAdapter m_adapterReceive;
	
	private MyApplication m_application;
	
	/**
	 * Receives action codes 0 to 8 from the adapters with the row item and its position; codes 2
	 * to 5 only call PutStatus after the user confirms.
	 */
	private ICustomListener listener = new ICustomListener()
	{
		
		@Override
		public void onCustomListener(int i, Object obj, int position) 
		{
			positionTemp = position;
			final ServerListEntity result = (ServerListEntity) obj;
			switch(i)
			{
				case 0:
					if("1".equals(m_type))
					{
						// For type "1" the contact id is id_Creator parsed as a long; otherwise
						// m_ulDemanduserid is used directly.
						CMTool.jumpContact(m_Context, Long.valueOf(result.id_Creator));
					}
					else
					{
						CMTool.jumpContact(m_Context, result.m_ulDemanduserid);
					}
					break;
				case 1:
					positionTemp = position;
					Intent intent1 = new Intent(MyServerOrderServerListFragment.this.getActivity(), MyServerPayTypeActivity.class);
					intent1.putExtra("item", result);
					jumpActivity(intent1);
					break;
				case 2:
					positionTemp = position;
					AlertDialog.Builder builder2 = new AlertDialog.Builder(MyServerOrderServerListFragment.this.getActivity());
					builder2.setTitle("确定取消付款？");
					builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							// PutStatus matches this exact triple to pick its cancel-result toast,
							// so the strings here and there must stay in step.
							PutStatus(result.base_Id, "4", "1", "0");
						}
					});
					builder2.setNegativeButton("取消", null);
					builder2.show();
					break;
				case 3:
					positionTemp = position;
					AlertDialog.Builder builder3 = new AlertDialog.Builder(MyServerOrderServerListFragment.this.getActivity());
					builder3.setTitle("确认已收到服务？");
					builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							PutStatus(result.base_Id, "3", "5", "0");
						}
					});
					builder3.setNegativeButton("取消", null);
					builder3.show();
					break;
				case 4:
					positionTemp = position;
					AlertDialog.Builder builder4 = new AlertDialog.Builder(MyServerOrderServerListFragment.this.getActivity());
					builder4.setTitle("确定申请退款？");
					builder4.setPositiveButton("确定", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							PutStatus(result.base_Id, "2", "3", "0");
						}
					});
					builder4.setNegativeButton("取消", null);
					builder4.show();
					break;
				case 5:
					positionTemp = position;
					AlertDialog.Builder builder5 = new AlertDialog.Builder(MyServerOrderServerListFragment.this.getActivity());
					builder5.setTitle("确认已收到退款？");
					builder5.setPositiveButton("确定", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							PutStatus(result.base_Id, "4", "4", "0");
						}
					});
					builder5.setNegativeButton("取消", null);
					builder5.show();
					break;
				case 6:
					Intent intent6 = new Intent(MyServerOrderServerListFragment.this.getActivity(), EvaluateServerActivity.class);
					intent6.putExtra("item", result);
					jumpActivity(intent6);
					break;
				case 7:
					Intent intent7 = new Intent(MyServerOrderServerListFragment.this.getActivity(), ServerSeeEvaluate.class);
					intent7.putExtra("item", result);
					jumpActivity(intent7);
					break;
				case 8:
					positionTemp = position;
					// Drops the row from the local list only, without a server call; a later
					// refresh reloads it from the server.
					m_lists.remove(positionTemp);
					m_adapterOrder.notifyDataSetChanged();
					break;
				default:
					;
			}
		}
	};
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Reloads from offset 0 on every resume, so returning from the pay or evaluate screens
		// shows fresh statuses.
		setRefresh();
	}
	
	@Override
	protected void initVariables() 
	{
		// Needs arguments holding "type" and "level"; getArguments() returning null would throw
		// here.
		m_type = getArguments().getString("type");
		m_level = getArguments().getString("level");
		m_Context = getActivity();
		m_lists = new ArrayList<>();
		m_application = (MyApplication) getActivity().getApplication();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) 
	{
		m_listview = getViewById(R.id.list_view);
		// Both adapters are always created, even though only one is attached; onDestroy relies on
		// m_adapterReceive existing.
		m_adapterOrder = new MyServerOrderServerListAdapter(m_Context, m_lists, R.layout.myserver_order_server_item, listener, m_type, m_level);
		m_adapterReceive = new MyServerReceiveServerListAdapter(m_Context, m_lists, R.layout.myserver_receive_server_item, listener, m_type, m_level);
		
		// Any type other than "1" or "2" leaves the list view with no adapter.
		if("1".equals(m_type))
		{
			m_listview.setAdapter(m_adapterOrder);
		}
		else if("2".equals(m_type))
		{
			m_listview.setAdapter(m_adapterReceive);
		}
		
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() 
		{	@Override
			public void onRefresh() 
			{
				setRefresh();
			}

			@Override
			public void onLoad()
			{
				// Clearing the flag makes the next success append to the current rows instead of
				// replacing them.
				m_isRefresh = false;
				FetchService();
			}
		});

		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Posts a HidePopEntity with "-1" on the default EventBus before opening the
				// detail screen.
				EventBus.getDefault().post(new HidePopEntity("-1"));
				if("1".equals(m_type))
				{
					Intent intent = new Intent(m_Context, MyServerBuyOrderDetailActivity.class);
					intent.putExtra("item", (Parcelable) m_lists.get(position));
					jumpActivity(intent);
				}
				else if("2".equals(m_type))
				{
					Intent intent = new Intent(m_Context, MyServerReceiveOrderDetailActivity.class);
					intent.putExtra("item", (Parcelable) m_lists.get(position));
					jumpActivity(intent);
				}
			}
		});
	}
	
	public void FetchService()
	{
		Call<List<ServerListEntity>> call = null;
		String statusValue = "", payValue = "", commentValue = "";
		
		// order, pay and comment status filters for each list level
		if("1".equals(m_level))
		{
			statusValue = "";
			payValue = "";
			commentValue = "";
		}
		else if("2".equals(m_level))
		{
			statusValue = "1";
			payValue = "1";
			commentValue = "0";
		}
		else if("3".equals(m_level))
		{
			statusValue = "2";
			payValue = "2";
			commentValue = "0";
		}
		else if("4".equals(m_level))
		{
			statusValue = "3";
			payValue = "5";
			commentValue = "0";
		}
		else if("5".equals(m_level))
		{
			statusValue = "2";
			payValue = "3";
			commentValue = "0";
		}
		
		if("1".equals(m_type))
		{
			// Both calls pass the current offset and pageSize; for a type other than "1" or "2",
			// call stays null.
			call = UtilHttpRequest.getIServerResource().FetchOrderService(MyApplication.m_szSessionId, m_index, pageSize, "", statusValue, payValue, commentValue);
		}
		else if("2".equals(m_type))
		{
			call = UtilHttpRequest.getIServerResource().FetchReceiveService(MyApplication.m_szSessionId, m_index, pageSize, "", "", "", statusValue, payValue, commentValue, "");
		}

		UtilModel.FetchList((BaseActivity)getActivity(), call, new ResultArrayCallBackNew()
		{
			@Override
			public void onSuccess(@SuppressWarnings("rawtypes") ArrayList list)
			{
				// The old rows are cleared only when the response arrives, so they stay visible
				// while a refresh is loading.
				if (m_isRefresh)
				{
					m_isRefresh = false;
					m_lists.clear();
				}
				onRefreshComplete();
				// Runs before the empty check, so a null list still reaches setMore.
				setMore(list);
				if (!StringUtils.isEmpty(list))
				{
					m_lists.addAll(list);
					// A page of 7 rows at offset 20 moves the offset to 27.
					m_index += list.size();
				}
				if("1".equals(m_type))
				{
					m_adapterOrder.notifyDataSetChanged();
				}
				else if("2".equals(m_type))
				{
					m_adapterReceive.notifyDataSetChanged();
				}
				updateSuccessView();
			}

			@Override
			public void onFailure(String szMsg)
			{
				onRefreshComplete();
				updateSuccessView();
				// A message equal to Cmd.HttpResultEmpty means no rows came back; at offset 0 the
				// list is emptied so an empty filter shows nothing, and load-more is switched off
				// either way.
				if (szMsg != null && szMsg.equals(String.valueOf(Cmd.HttpResultEmpty)))
				{
					if (m_index == 0)
					{
						m_lists.clear();
						if("1".equals(m_type)) m_adapterOrder.notifyDataSetChanged();
						else if("2".equals(m_type)) m_adapterReceive.notifyDataSetChanged();
					}
					m_listview.setHasMoreData(false);
					m_listview.setPullLoadEnabled(false);
				}
			}
		});
	}
	
	public void setRefresh()
	{
		m_index = 0;
		m_isRefresh = true;
		FetchService();
	}
	
	private void onRefreshComplete() 
	{
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	/**
	 * A page of at least pageSize rows (10 or more) turns load-more on, and a shorter page turns
	 * it off; a null list marks more data as available but leaves pull-load unchanged.
	 */
	private void setMore(List list) 
	{
		if(list != null)
		{
			if(list.size() >= pageSize)
			{
				m_listview.setHasMoreData(true);
				m_listview.setPullLoadEnabled(true);
			}
			else
			{
				m_listview.setHasMoreData(false);
				m_listview.setPullLoadEnabled(false);
			}
		}
		else
		{
			m_listview.setHasMoreData(true);
		}
	}

	@Override
	protected void loadData()
	{
	}

	@Override
	public int getMainLayout()
	{
		return R.layout.activity_listview;
	}
	
	/**
	 * Shows a non-cancelable progress dialog and sends the id and status triple with the session
	 * id. The reply map's "ret" value decides between the success and failure toasts, and each
	 * toast is chosen by matching the same triples the listener sends.
	 */
	private void PutStatus(String Id, final String orderStatus, final String payStatus, final String commentStatus)
	{
		CMTool.progressDialogShow(getActivity(), "请稍候...", false);
		Call<Object> call = UtilHttpRequest.getIServerResource().PutStatus(Id, orderStatus, payStatus, commentStatus, MyApplication.m_szSessionId);
		UtilModel.FetchMap((BaseActivity)getActivity(), call, new ResultStringCallBack()
		{
			@Override
			public void onSuccess(Map<String, String> result)
			{
				if(result != null)
				{
					String ret = result.get("ret");
					
					CMTool.progressDialogDismiss();
					if(ret.equals("ok"))
					{
						//取消
						if(orderStatus.equals("4") && "1".equals(payStatus) && "0".equals(commentStatus))
						{
							toast("取消成功");
						}
						//申请退款
						else if(orderStatus.equals("2") && "3".equals(payStatus) && "0".equals(commentStatus))
						{
							toast("申请成功");
						}
						//确认收到服务
						else if(orderStatus.equals("3") && "5".equals(payStatus) && "0".equals(commentStatus))
						{
							toast("确认成功");
						}
						//确认已退款
						else if(orderStatus.equals("4") && "4".equals(payStatus) && "0".equals(commentStatus))
						{
							toast("确认成功");
						}
						// Reloads this list from offset 0 after any "ok" reply, including triples
						// that match none of the toasts above.
						setRefresh();
						// On level "1" the fragment at index 1 of the activity's static fragment
						// list is refreshed as well; that index must hold a
						// MyServerOrderServerListFragment or the cast fails.
						if(m_level.equals("1"))
						{
							((MyServerOrderServerListFragment)MyServerOrderBuyActivity.m_myServerOrderActivity.m_listFragment.get(1)).setVisible();
						}
					}
					else
					{
						//取消
						if(orderStatus.equals("4") && "1".equals(payStatus) && "0".equals(commentStatus))
						{
							toast("取消失败");
						}
						//申请退款
						else if(orderStatus.equals("2") && "3".equals(payStatus) && "0".equals(commentStatus))
						{
							toast("申请失败");
						}
						//确认收到服务
						else if(orderStatus.equals("3") && "5".equals(payStatus) && "0".equals(commentStatus))
						{
							toast("确认失败");
						}
						//确认已退款
						else if(orderStatus.equals("4") && "4".equals(payStatus) && "0".equals(commentStatus))
						{
							toast("确认失败");
						}
					}
				}
			}

			@Override
			public void onFailure(String szMsg)
			{
				// Only closes the progress dialog; no toast is shown and the list is not
				// refreshed.
				CMTool.progressDialogDismiss();
			}
		});
	}

	/**
	 * Holds the row position of the last listener action; case 8 reads it to pick the row to
	 * remove.
	 */
	private int positionTemp = -1;

	//---------------------------------对外方法---------------------------------//

	public void setVisible()
	{
		// Public entry that other screens call to reload this list from offset 0.
		setRefresh();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Only the receive adapter is unregistered from EventBus here; the order adapter gets no
		// such call.
		m_adapterReceive.unregistEventBus();
	}
}
