/*
 * Lists service demands for the search key from the intent and lets the user narrow them with a
 * category popup and a sort popup. Filter changes, pull-down and loadData all go through
 * setRefresh, which zeroes the row offset and sets m_isRefresh so the next successful fetch
 * replaces the list; pull-up fetches from the current offset and appends. One ICustomListener is
 * shared by the adapter and both popups: category and sort choices update m_kind1, m_kind2 and
 * m_sort, store them with SetMgr and refresh, while the contact and favourite actions need a
 * logged-in user. Row taps post a HidePopEntity event and open the demand detail with the tapped
 * item.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.adapter.ServerListServerNeedAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ServerNeedListEntity;
import cn.jalvira.model.ServerTypeListEntity;
import cn.jalvira.popupwindow.PopupWindowServerSort;
import cn.jalvira.popupwindow.PopupWindowServerType;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 服务需求列表
 */
public class ServerSearchNeedListActivity extends BaseActivity
{
	private LinearLayout m_layoutType, m_layoutSort;
	private TextView m_textType, m_textSort;
	private PullRefreshListView m_listview;
	/**
	 * Row offset, not a page number: it grows by the count actually received, e.g. 20 after two
	 * full loads of 10.
	 */
	private int m_index = 0;// 当前加载位置
	/**
	 * When true, the next successful response clears the list before adding; it is reset once
	 * applied and also by a pull-up load.
	 */
	private boolean m_isRefresh = true;// 是否需要刷新
	private String m_type = "";// 分类 用于保存当前分类名称
	private String m_kind1 = "";// 分类1
	private String m_kind2 = "";// 分类2
	/**
	 * Initial sort code "5"; after a sort choice, any code other than "1" to "4" is sent as an
	 * empty string.
	 */
	private String m_sort = "5";// 排序
	private String m_key = "";// 搜索条件

	private ArrayList<ServerNeedListEntity> m_lists;
	private ServerListServerNeedAdapter m_adapter;
	private ServerTypeListEntity m_entity;

	@Override
	public int getMainLayout()
	{
		return R.layout.activity_server_server_list;
	}

	@Override
	protected void initVariables()
	{
		// The item may be absent; when it has a name, its id preselects the first-level category
		// in initViews.
		m_entity = getIntent().getParcelableExtra("item");
		m_key = getIntent().getStringExtra("key");
		m_lists = new ArrayList<ServerNeedListEntity>();

	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle("需求");
		m_layoutType = (LinearLayout) getViewById(R.id.layout_type);
		m_textType = (TextView) getViewById(R.id.text_type);
		m_layoutSort = (LinearLayout) getViewById(R.id.layout_sort);
		m_textSort = (TextView) getViewById(R.id.text_sort);
		m_listview = (PullRefreshListView) getViewById(R.id.list_view);
		// The same listener goes to the adapter and both popups, so the nType values handled there
		// come from these sources.
		m_adapter = new ServerListServerNeedAdapter(this, m_lists, R.layout.list_item_server_need, listener);
		m_listview.setAdapter(m_adapter);
		// 刷新事件
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener()
		{
			@Override
			public void onRefresh()
			{
				setRefresh();
			}

			@Override
			public void onLoad()
			{
				// Pull-up keeps the current offset and turns off clearing so the next rows are
				// appended.
				m_isRefresh = false;
				FetchFwtdemand();
			}
		});
		// 列表事件
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 发送事件，隐藏popwindow控件
				EventBus.getDefault().post(new HidePopEntity("-1"));
				Intent intent = new Intent(ServerSearchNeedListActivity.this, ServerNeedDetailActivity.class);
				intent.putExtra("item", (Parcelable) m_lists.get(position));
				jumpActivity(intent);
			}
		});
		m_layoutType.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The current category pair is handed to the popup; the choice comes back through
				// the listener's category case.
				PopupWindowServerType typePop = new PopupWindowServerType(ServerSearchNeedListActivity.this, view, view.getWidth(), listener, m_kind1, m_kind2);
				typePop.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				typePop.setOnDismissListener(new PopupWindow.OnDismissListener()
				{
					@Override
					public void onDismiss()
					{
					}
				});
				CMTool.showPopupdown(typePop, m_layoutType);
			}
		});

		m_layoutSort.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				PopupWindowServerSort sortPop = new PopupWindowServerSort(ServerSearchNeedListActivity.this, view, view.getWidth(), listener, m_sort, "need");
				sortPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				sortPop.setOnDismissListener(new PopupWindow.OnDismissListener()
				{
					@Override
					public void onDismiss()
					{

					}
				});
				CMTool.showPopupdown(sortPop, m_layoutSort);
			}
		});
		// Without an item m_kind1 stays empty, so the first request is not limited by category.
		if (m_entity == null)
		{
			return;
		} else
		{
			if (!StringUtils.isEmpty(m_entity.base_Name))
			{
				m_kind1 = m_entity.base_Id;
				m_textType.setText(m_entity.base_Name);
			}
		}
	}

	@Override
	protected void loadData()
	{
		setRefresh();
	}

	private void setRefresh()
	{
		m_index = 0;
		m_isRefresh = true;
		FetchFwtdemand();
	}

	/**
	 * 刷新完毕
	 */
	private void onRefreshComplete()
	{
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	/**
	 * 判断是否还有更多
	 * 
	 * @param list
	 */
	private void setMore(List<?> list)
	{
		// A null list is treated as more data available and leaves the pull-load setting as it
		// was.
		if (list == null)
		{
			m_listview.setHasMoreData(true);
			return;
		}
		// The threshold of 10 matches the page size sent in the request below.
		if (list.size() >= 10)
		{
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		} else
		{
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		}
	}

	/**
	 * 获取服务需求列表
	 */
	public void FetchFwtdemand()
	{
		// The request arguments are the offset, a page size of 10, the sort code, an empty string,
		// both category ids and the key.
		UtilModel.FetchList(this, UtilHttpRequest.getIServerResource().FetchFwtdemand(m_index, 10, m_sort, "", m_kind1, m_kind2, m_key), new ResultArrayCallBackNew()
		{
			@SuppressWarnings("rawtypes")
			@Override
			public void onSuccess(ArrayList list)
			{
				List<ServerNeedListEntity> resultList = ServerNeedListEntity.parse(list);
				// Clearing happens only on success, so a failed refresh keeps the previous rows on
				// screen unless the server reports an empty result.
				if (m_isRefresh)
				{
					m_isRefresh = false;
					m_lists.clear();
				}
				onRefreshComplete();
				setMore(resultList);
				if (!StringUtils.isEmpty(resultList))
				{
					if (!StringUtils.isEmpty(m_key))
					{
						// Highlighting is applied to the new rows before they are appended, so
						// existing rows are not wrapped a second time.
						for (int i = 0; i < resultList.size(); i++)
						{
							// 设置搜索变色
							resultList.get(i).m_szTitle = resultList.get(i).m_szTitle.replace(m_key, CMTool.SetRedText(m_key));
						}
					}
					m_lists.addAll(resultList);
					// E.g. 7 rows received at offset 20 move the offset to 27.
					m_index += resultList.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();

			}

			@Override
			public void onFailure(String arg)
			{
				onRefreshComplete();
				updateSuccessView();
				if (arg != null)
				{
					// An empty-result code clears the list only when loading from offset 0, and in
					// every such case stops further loading; other failures just end the
					// indicators.
					if (arg.equals(String.valueOf(Cmd.HttpResultEmpty)))
					{
						if (m_index == 0)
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

	private void AddFavorite(String uid)
	{
		// Without a login the user is sent to the login screen and no request is made.
		if (!((MyApplication) getApplication()).IsLogin())
		{
			jumpActivity(new Intent(this, LoginActvity.class));
			return;
		} else
		{
			IServerResource iServerResource = UtilHttpRequest.getIServerResource();
			MyApplication app = (MyApplication) getApplication();
			UtilModel.FetchMap(this, iServerResource.AddFavorite(uid, "demand", MyApplication.m_szSessionId), new ResultStringCallBack()
			{
				@Override
				public void onSuccess(Map<String, String> map)
				{
					if (map != null)
					{
						// Only "ok" and "exist" produce a message; other values and failures are
						// silently ignored.
						String result = map.get("ret");
						if (result.equals("ok"))
						{
							toast("收藏成功");
						} else if (result.equals("exist"))
						{
							toast("已经收藏");
						}
					}
				}

				@Override
				public void onFailure(String arg)
				{

				}
			});
		}
	}

	private ICustomListener listener = new ICustomListener()
	{
		@Override
		public void onCustomListener(int nType, Object obj, int index)
		{
			switch (nType)
			{
			case 0:// 分类点击回调
				ServerTypeListEntity temp = (ServerTypeListEntity) obj;
				// Three cases: "全部" with no parent clears both levels; "全部" with a parent keeps
				// only the first level and shows m_szUseridTemp; any other entry sets both levels
				// from its ids.
				if ("全部".equals(temp.base_Name) && "".equals(temp.base_ParentId))
				{
					m_kind1 = "";
					m_kind2 = "";
					m_type = "全部";
					m_textType.setText("全部分类");
				} else if ("全部".equals(temp.base_Name))
				{
					m_kind1 = temp.base_ParentId;
					m_kind2 = "";
					m_type = temp.m_szUseridTemp;
					m_textType.setText(m_type);
				} else
				{
					m_kind1 = temp.base_ParentId;
					m_kind2 = temp.base_Id;
					m_type = temp.base_Name;
					m_textType.setText(m_type);
				}
				// Stored as "kind1:kind2:sort" plus a trailing space, e.g. first level "12", no
				// second level and sort "1" gives "12::1 ".
				SetMgr.PutString("serverNeed", m_kind1 + ":" + m_kind2 + ":" + m_sort + " ");
				setRefresh();
				break;
			case 1:// 排序点击回调
				// Codes "1" to "4" map to time-based labels; anything else is shown as overall
				// ordering and cleared to "" before the refresh.
				m_sort = obj.toString();
				String sort = "";
				if ("2".equals(m_sort))
				{
					sort = "发布时间从低到高";
				} else if ("1".equals(m_sort))
				{
					sort = "发布时间从高到低";
				} else if ("4".equals(m_sort))
				{
					sort = "剩余时间从低到高";
				} else if ("3".equals(m_sort))
				{
					sort = "剩余时间从高到低";
				} else
				{
					sort = "综合排序";
				}
				m_textSort.setText(sort);
				if ("综合排序".equals(sort))
				{
					m_sort = "";
					m_textSort.setText("综合排序");
				}
				SetMgr.PutString("serverNeed", m_kind1 + ":" + m_kind2 + ":" + m_sort + " ");
				setRefresh();
				break;
			// Opening a contact needs a login; otherwise the entity's user id is passed to the
			// contact screen.
			case 3:// 联系人
				if (!((MyApplication) getApplication()).IsLogin())
				{
					jumpActivity(new Intent(ServerSearchNeedListActivity.this, LoginActvity.class));
				} else
				{
					ServerNeedListEntity entity = (ServerNeedListEntity) obj;
					CMTool.jumpContact(ServerSearchNeedListActivity.this, entity.m_ulUserid);
				}
				break;
			case 4:// 收藏点击
				// Login is checked inside AddFavorite, which sends the entity's uid.
				ServerNeedListEntity entity = (ServerNeedListEntity) obj;
				AddFavorite(entity.m_szUid);
				break;
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The adapter's EventBus registration is ended together with the activity.
		m_adapter.unregisterEventBus();
	}
}
