/*
 * Pages through one organization's services in a pull-to-refresh list. m_nStartRow is the shared
 * paging cursor: setRefresh resets it to 0, each successful page moves it forward by the page's
 * size, and a page fetched at row 0 clears the old items first. setMore compares each page's size
 * with m_nRowCount to enable or disable load-more. Two sort headers act as mutually exclusive
 * toggles, and setSelect turns their state into m_sort and reloads from row 0. Item clicks open
 * the detail screen, and adapter callbacks trigger add-to-favorite or contact, both of which
 * require login.
 */
package cn.jalvira.activity.homePage.server;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.adapter.ServerListServerAdapter;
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

public class ServerOrgServerFragment extends BaseFragment
{
	/**
	 * Host activity, used for login checks and as the context when opening other screens.
	 */
	private Activity m_Context;  //上下文
	
	//1、计算
	private int m_nStartRow = 0;     //开始行数
	/**
	 * Page size sent to the server and the threshold in setMore: a page this full means more may
	 * follow.
	 */
	private int m_nRowCount = 10;    //每页显示最多条数
	private String m_szOrgId = "";   //机构Id
	/**
	 * "" means no sort, "4" hot sort, "6" cooperation-count sort; only setSelect changes it.
	 */
	private String m_sort = "";      //排序方法
	//2、数据
	private ArrayList<ServerListEntity> m_lists;              //存储对象
	/**
	 * Built over the same m_lists instance, so changing m_lists and calling notifyDataSetChanged
	 * refreshes the rows.
	 */
	private ServerListServerAdapter m_adapter;                  //适配器
	    
	//3、控件
	private PullRefreshListView m_listview;      //列表
	//3.1、热门排序
	private LinearLayout m_layoutGood;  
	private TextView m_textGood;
	//3.1、合作排序
	private LinearLayout m_layoutCount;     
	private TextView m_textCount; 
	    
	/**
	 * 初始化变量
	 */
	@Override
	protected void initVariables()
	{
		m_szOrgId = getArguments().getString("id");
		m_Context = getActivity();
		m_lists = new ArrayList<ServerListEntity>();
	}
	    
	/**
	 * 初始化控件
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		m_listview = (PullRefreshListView) getViewById(R.id.list_view);
		m_layoutGood = (LinearLayout)getViewById(R.id.layout_good);
		m_textGood = (TextView)getViewById(R.id.text_good);
		m_layoutCount = (LinearLayout)getViewById(R.id.layout_count);
		m_textCount = (TextView)getViewById(R.id.text_count);

		// listener is a field initializer, so it is already set when initViews runs.
		m_adapter = new ServerListServerAdapter(getActivity(), m_lists, R.layout.list_item_server_like,listener);
		//数据填充
		m_listview.setAdapter(m_adapter);
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener()
		{  
			//下拉刷新
			public void onRefresh()
			{
				// Pull-down restarts from row 0; onLoad continues from the current m_nStartRow.
				setRefresh();
			}
			//滚动加载
			@Override
			public void onLoad()
			{
				FetchServer();
			}
		});
	  
	    
		//点击事件（跳转详情）
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Posts HidePopEntity("-1") on the default EventBus before leaving the list.
				EventBus.getDefault().post(new HidePopEntity("-1"));
				Intent intent = new Intent(getActivity(), ServerDetailActivity.class);
				// position indexes m_lists directly, and each item is cast to Parcelable for the
				// intent extra.
				intent.putExtra("item", (Parcelable) m_lists.get(position)); 
				jumpActivity(intent);
			}
		});
	    
	    
		//热门排序
		m_layoutGood.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicking the selected header clears both; clicking the other selects it and
				// clears its partner, so at most one is selected.
				if (m_textGood.isSelected())
				{
					m_textGood.setSelected(false);
					m_textCount.setSelected(false);
				}
				else
				{
					m_textGood.setSelected(true);
					m_textCount.setSelected(false);
				}
				setSelect();
			}
		});
		//合作排序
		m_layoutCount.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_textCount.isSelected())
				{
					m_textCount.setSelected(false);
					m_textGood.setSelected(false);
				}
				else
				{
					m_textCount.setSelected(true);
					m_textGood.setSelected(false);
				}
				setSelect();
			}
		});
	    
	    
	}
	    
	/**
	 * 选择排序样式
	 */
	private void setSelect()
	{
		// Selected headers get orange text and the orange arrow, others get tvc6 and the plain
		// arrow; setBounds is needed because setCompoundDrawables does not size the drawable.
		if (m_textGood.isSelected())
		{
			m_textGood.setTextColor(getResources().getColor(R.color.orange));
			Drawable drawable = getResources().getDrawable(R.mipmap.arrow_group_expand_orange);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			m_textGood.setCompoundDrawablePadding(5);
			m_textGood.setCompoundDrawables(null, null, drawable, null);
		}
		else
		{
			m_textGood.setTextColor(getResources().getColor(R.color.tvc6));
			Drawable drawable = getResources().getDrawable(R.mipmap.arrow_expand);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			m_textGood.setCompoundDrawablePadding(5);
			m_textGood.setCompoundDrawables(null, null, drawable, null);
		}
	    
		if (m_textCount.isSelected())
		{
			m_textCount.setTextColor(getResources().getColor(R.color.orange));
			Drawable drawable = getResources().getDrawable(R.mipmap.arrow_group_expand_orange);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			m_textCount.setCompoundDrawables(null, null, drawable, null);
		}
		else
		{
			m_textCount.setTextColor(getResources().getColor(R.color.tvc6));
			Drawable drawable = getResources().getDrawable(R.mipmap.arrow_expand);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			m_textCount.setCompoundDrawables(null, null, drawable, null);
		}
	    
	    
		//排序
		if (m_textGood.isSelected()) 
			m_sort = "4";//服务热度
		if (m_textCount.isSelected()) 
			m_sort = "6";//合作次数
		if (!m_textGood.isSelected()&&!m_textCount.isSelected()) 
			m_sort = "";
		//重新加载网络数据
		setRefresh();
	}
	    
	    
	/**
	 * 下拉刷新
	 */
	private void setRefresh()
	{
		// Cursor reset makes the next reply clear and replace the list instead of appending.
		m_nStartRow = 0;
		FetchServer();
	}
	    
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The adapter's EventBus registration is released here.
		m_adapter.unregistEventBus();
	}
	    
	    
	/**
	 * 加载网络数据
	 */
	@Override
	protected void loadData()
	{
		//加载网络数据
		setRefresh();
	}
	
	/**********************************************************************/
	private ICustomListener listener = new ICustomListener()
	{
		@Override
		public void onCustomListener(int type, Object object, int position)
		{
			// Type 4 adds the item to favorites, type 3 opens contact with its creator; other
			// types do nothing.
			switch (type)
			{
			/******************** 收藏 **********************/
			case 4:
				ServerListEntity model = (ServerListEntity)object;
				AddFavorite(model.base_Id);
				break;
			/********************** 点对点 **********************/
			case 3:
				//跳转至登录
				boolean blIsLogin = ((MyApplication) m_Context.getApplication()).IsLogin();
				if (!blIsLogin)
				{
					jumpActivity(new Intent(m_Context, LoginActvity.class));
					return;
				}
				else
				{
					ServerListEntity lModel = (ServerListEntity)object;
					// The creator id is turned into a string and parsed as a Long for jumpContact.
					String szCreatorId = "" + lModel.id_Creator;
					CMTool.jumpContact(m_Context, Long.valueOf(szCreatorId));
				}
				break;
			
			}
		}
	};
	    
	/**
	 * 加载网络数据
	 */
	private void FetchServer()
	{
		IServerResource iServerResource = UtilHttpRequest.getIServerResource();
		Call<List<ServerListEntity>> listomCall = iServerResource.FetchFwtservice(m_nStartRow, m_nRowCount, m_sort, "", "", "", "", "", "", m_szOrgId,"");
		UtilModel.FetchList((BaseActivity) getActivity(), listomCall, new ResultArrayCallBackNew()
		{
			@Override
			public void onSuccess(ArrayList ListModel)
				{
					// Checked before the cursor moves, so only a reply to a row-0 request clears
					// old rows.
					if(m_nStartRow == 0)
					m_lists.clear();
					onRefreshComplete();
						
						setMore(ListModel);
						if (!StringUtils.isEmpty(ListModel))
						{
							m_lists.addAll(ListModel);
							// Cursor moves by the received count, e.g. from 0 to 10 after a full
							// first page, so the next onLoad asks for row 10.
							m_nStartRow = m_nStartRow + ListModel.size();
						}
						m_adapter.notifyDataSetChanged();
						updateSuccessView();
				}
					
			@Override
			public void onFailure(String errorMsg)
				{
					onRefreshComplete();
					updateSuccessView();
						
					if(errorMsg!=null)
					{
						// The server's empty-result code clears the list only on the first page,
						// and in every case turns load-more off.
						if(errorMsg.equals(String.valueOf(Cmd.HttpResultEmpty)))
						{
							if(m_nStartRow == 0)
							{
									m_lists.clear();
									m_adapter.notifyDataSetChanged();
							}
									
							m_listview.setHasMoreData(false);
							m_listview.setPullLoadEnabled(false);
						}
					}
				}
		});
	}
	    
	//结束刷新和加载状态
	private void onRefreshComplete()
	{
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}
	
	
	
	private void setMore(@SuppressWarnings("rawtypes") List szList)
	{
		// A null page keeps has-more true but leaves pull-load as it was.
		if (null == szList)
		{
			m_listview.setHasMoreData(true);
			return;
		}
		else if (szList.size() >= m_nRowCount)
		{
			// A full page, e.g. 10 of 10, keeps loading on; a short one, e.g. 7, stops it.
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		}
		else
		{
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		}
	}
	    
	/**
	 * 加入收藏
	 */
	private void AddFavorite(String id)
	{
		boolean blIsLogin = ((MyApplication) m_Context.getApplication()).IsLogin();
		if (!blIsLogin)
		{
			jumpActivity(new Intent(m_Context, LoginActvity.class));
			return;
		}
		else
		{
			IServerResource iServerResource = UtilHttpRequest.getIServerResource();
			MyApplication APP = ((MyApplication) getActivity().getApplication());
			// Favorites are recorded with the type "service" and the current session id.
			Call<Object> Call = iServerResource.AddFavorite(id, "service", APP.m_szSessionId);
			UtilModel.FetchMap((BaseActivity) getActivity(), Call, new ResultStringCallBack()
			{
				@Override
				public void onSuccess(Map<String, String> mMap)
				{
					if (mMap != null)
					{
						String ret = mMap.get("ret");
						// "ok" shows a success toast and "exist" says it is already collected; any
						// other value shows nothing.
						if (ret.equals("ok"))
						{
							toast("收藏成功");
						}
						else if (ret.equals("exist"))
						{
							toast("已经收藏");
						}
					}
				}
				
				@Override
				public void onFailure(String errorMsg)
				{
					
				}
				
			});
		}
	}
	    
	/**
	 * 初始化
	 */
	@Override
	public int getMainLayout()
	{
		return R.layout.activity_server_company_server;
	}
}
