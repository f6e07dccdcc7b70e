/*
 * Runs the service home screen: a pull-to-refresh list of services whose header holds a search
 * box, a category grid and a two-page pager of organisation and service lists. BaseActivity drives
 * the lifecycle through initVariables, initViews and loadData. initViews must build the header
 * before it wires listeners on the header's views. loadData fills the category grid from a cached
 * copy before fetching fresh categories and the first page. A refresh resets the offset in
 * m_index, reloads the main list through FetchFwtservice and asks each pager fragment to reload,
 * while load-more calls FetchFwtservice again with the grown offset. A category tap and a city
 * picked on another screen both restart this cycle; the city is also kept in settings under
 * "serverCity".
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.SearchActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.adapter.ServerListServerAdapter;
import cn.jalvira.adapter.ServerTypeListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.model.ServerTypeListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.EventBusKey;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.UseExplainDialogUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.MyGridView;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListViewViewpaper;
import cn.jalvira.viewModel.SearchViewModel;
import cn.jalvira.viewModel.UtilModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ServerActivity extends BaseActivity
{
	/**
	 * Offset of the next request: reset to 0 on refresh and advanced by the number of rows each
	 * successful fetch returns, so it counts rows rather than pages.
	 */
	private int m_index = 0;//有偏移的当前分页索引页数  
	/**
	 * True while the next successful fetch should replace m_listLike instead of appending to it;
	 * cleared once that first page arrives.
	 */
	private boolean m_isRefresh = true;

	private PullRefreshListViewViewpaper m_listview;
	private ArrayList<ServerListEntity> m_listLike;
	private ServerListServerAdapter m_adapterLike;

	private MyApplication m_application;

	private TextView m_textSearch;
	private MyGridView m_gridview;
	private ServerTypeListAdapter m_adapter;
	private List<ServerTypeListEntity> m_lists;
	private ServerTypeListEntity m_entityType;

	private TextView m_textMore;
	private TextView m_textMoreBottom;
	private LinearLayout m_layoutServer;
	private TextView m_textServer;
	private ImageView m_lineServer;
	private TextView m_textNeed;
	private ImageView m_lineNeed;
	private LinearLayout m_layoutOrg;
	private TextView m_textOrg;
	private ImageView m_lineOrg;
	private ViewPager m_viewPager;
	/**
	 * Pager pages in index order; MyFragmentPagerAdapter swaps entries for the fragment instances
	 * the pager actually shows.
	 */
	private List<Fragment> m_listFragment = new ArrayList<>();

	/**
	 * Chooses which full-list screen setMore opens; set only by setPageSelected.
	 */
	private int m_indexServer = 0;  //当前页 0：机构 1：服务 2：需求

	private View m_Header;
	/**
	 * Header height captured after layout by setHeaderHeight and added by getScrollY once the
	 * header has scrolled off.
	 */
	private int m_HeaderHeight;
	/**
	 * Last offset seen by the list's scroll listener, used to skip callbacks that report no
	 * movement.
	 */
	private int m_oldScrollY = 0;
	private ImageView m_imageTop;
	/**
	 * One-shot flag passed to the progress dialog on the next setRefresh; a category tap sets it
	 * and setRefresh clears it.
	 */
	private boolean m_isShow = false;
	protected ImageView m_imageSend;

	/**
	 * Static, so these keep their values beyond one instance; m_kind1 is reset in initVariables
	 * and set from the tapped category's base_Id, and m_City comes from settings, the located city
	 * or the city picker.
	 */
	protected static String m_kind1 = "";
	protected static String m_City = "";
	private ImageView m_imageMap;

	private ImageView m_imageNewMsg;

	@Override
	protected void initVariables()
	{
		UseExplainDialogUtils.showDialog(this,"fuwu","服务通","提供全省服务机构资源，提供高效需求与服务对接。",false);

		m_application = (MyApplication) getApplication();
		m_kind1 = "";
		m_lists = new ArrayList<ServerTypeListEntity>();
		m_listLike = new ArrayList<ServerListEntity>();
	}

	@Override
	public int getMainLayout()
	{
		return R.layout.activity_server;
	}

	@Override
	public void action_Right1Image(final View v)
	{
		// Users who are not logged in go to the login screen and never see the menu.
		if (!((MyApplication) getApplication()).IsLogin())
		{
			jumpActivity(new Intent(this, LoginActvity.class));
			return;
		}

		// Rows are added in display order, and the two service rows only when the application's
		// m_bIsService flag is set, so row positions shift with that flag.
		final List<BasePopUpWindowModel> list = new ArrayList<>();
		if (((MyApplication) getApplication()).m_bIsService)
		{
			BasePopUpWindowModel m = new BasePopUpWindowModel();
			m.m_nId = R.mipmap.icon__find_service;
			m.m_szName = "发布服务";
			list.add(m);
		}
		if (((MyApplication) getApplication()).m_bIsService)
		{
			BasePopUpWindowModel m = new BasePopUpWindowModel();
			m.m_nId = R.mipmap.icon_pop_need_no;
			m.m_szName = "我的服务";
			list.add(m);
		}
		
		BasePopUpWindowModel m = new BasePopUpWindowModel();
		m.m_nId = R.mipmap.icon_pop_release;
		m.m_szName = "我的订单";
		list.add(m);

		BasePopUpWindowModel m1 = new BasePopUpWindowModel();
		m1.m_nId = R.mipmap.icon_pop_save;
		m1.m_szName = "我的收藏";
		list.add(m1);

		ShowPopupWindow(v, list, new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Dispatches on the row label rather than the position because the first two rows
				// may be absent.
				String szName = list.get(position).m_szName;
				switch (szName)
				{
					case "发布服务":
						Intent intent = new Intent(ServerActivity.this, MyServerIssueServerActivity.class);
						jumpActivity(intent);
						break;
					case "我的服务":
						intent = new Intent(ServerActivity.this, MyServerIssueListActivity.class);
						intent.putExtra("type","2");
						jumpActivity(intent);
						break;
					case "我的收藏":
						jumpActivity(new Intent(ServerActivity.this, MyServerCollectActivity.class));
						break;
					case "我的订单":
						intent = new Intent(ServerActivity.this, MyServerOrderOtherActivity.class);
						jumpActivity(intent);
						break;
				}
			}
		});
	}

	@Override
	public void action_Right2(View v)
	{
		Intent intent = new Intent(this, CityListActivity.class);
		// Request code 1000 is shared with the map screen; both results come back through
		// onActivityResult and carry a "city" extra.
		startActivityForResult(intent, 1000);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle("服务通");
		setShowRight1Image(false);
		setShowRight2(false);

		setShowRight1(true);
		setRight1TvDrawableLeft("说明", R.mipmap.ic_explain);
		m_textRight1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				UseExplainDialogUtils.showDialog(ServerActivity.this,"fuwu","服务通","提供全省服务机构资源，提供高效需求与服务对接。",true);
			}
		});



		// The city is taken from the value saved under "serverCity", else from the located city in
		// MyApplication, else left empty with an empty label on the right button.
		m_City = SetMgr.GetString("serverCity", "");
		if (StringUtils.isEmpty(m_City))
		{
			if (!StringUtils.isEmpty(MyApplication.m_szLocationCity))
			{
				m_City = MyApplication.m_szLocationCity;
				setRight2TvDrawableRight(m_City, R.mipmap.ico_map);
			}
			else
			{
				m_City = "";
				setRight2TvDrawableRight("", R.mipmap.ico_map);
			}
		}
		else
		{
			setRight2TvDrawableRight(m_City, R.mipmap.ico_map);
		}
		m_imageTop = (ImageView) findViewById(R.id.image_top);
		m_imageSend = (ImageView) getViewById(R.id.image_send);
		m_imageMap = (ImageView) getViewById(R.id.image_map);
		m_imageNewMsg = (ImageView) findViewById(R.id.image_new_msg);

		m_listview = (PullRefreshListViewViewpaper) getViewById(R.id.list_view);

		// The header must be inflated before any listener below, because createView is what
		// assigns m_textSearch, m_gridview, the tab views and m_viewPager.
		m_Header = createView();
		m_listview.addHeaderView(m_Header);

		m_listview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// getScrollY estimates the total offset including the header; an unchanged value
				// means no real movement, so the visibility toggle is skipped.
				int scrollY = getScrollY(view);
				if (m_oldScrollY == scrollY)
				{
					m_oldScrollY = scrollY;
					return;
				}
				m_oldScrollY = scrollY;
				// The back-to-top button appears after scrolling past one and a half window
				// heights, e.g. on a 1920-pixel window once scrollY exceeds 2880.
				if (scrollY > CMTool.getWindowsHeight(ServerActivity.this) * 1.5)
				{
					m_imageTop.setVisibility(View.VISIBLE);
				}
				else
				{
					m_imageTop.setVisibility(View.GONE);
				}
			}
		});

		m_textSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(ServerActivity.this, SearchActivity.class);
				intent.putExtra("type", SearchViewModel.SearchServer);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
			}
		});

		m_layoutOrg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_viewPager.setCurrentItem(0);
			}
		});
		m_layoutServer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_viewPager.setCurrentItem(1);
			}
		});

		m_textMore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				setMore();
			}
		});
		m_textMoreBottom.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				setMore();
			}
		});
		
		// Two pages are added in this order, so index 0 is the organisation list and 1 the service
		// list, matching the tab clicks above and the casts in setRefresh.
		ServerHomeOrgListFragment orgFragment = new ServerHomeOrgListFragment();
		m_listFragment.add(orgFragment);
		ServerHomeServerListFragment serverFragment = new ServerHomeServerListFragment();
		m_listFragment.add(serverFragment);

		m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		m_viewPager.setAdapter(adapter);
		// performClick moves the pager to page 0; setPageSelected is also called directly so tab
		// styling and m_indexServer are set even if the pager reports no page change.
		m_layoutOrg.performClick();
		setPageSelected(0);

		m_adapter = new ServerTypeListAdapter(this, m_lists, R.layout.list_item_server_grid);
		m_gridview.setAdapter(m_adapter);
		m_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A tap marks the category in the grid and remembers it for setMore. It keeps the
				// category's base_Id, which is empty for the "全部" row, and refreshes everything
				// with the progress flag set.
				m_adapter.changeState(m_lists.get(position));
				m_entityType = m_lists.get(position);
				m_kind1 = StringUtils.isEmpty(m_lists.get(position).base_Id) ? "" : m_lists.get(position).base_Id;
				m_isShow = true;
				setRefresh();
			}
		});

		m_adapterLike = new ServerListServerAdapter(this, m_listLike, R.layout.list_item_server_like,listener);
		m_listview.setAdapter(m_adapterLike);
		m_listview.setOnPullListener(new PullRefreshListViewViewpaper.OnPullListener()
		{
			@Override
			public void onRefresh()
			{
				setRefresh();
			}

			@Override
			public void onLoad()
			{
				// Load-more leaves m_index untouched so the request continues from the current
				// offset and the rows are appended.
				m_isRefresh = false;
				FetchFwtservice();
			}
		});

		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Posted on every tap, including taps on the header, before the header check.
				EventBus.getDefault().post(new HidePopEntity("-1"));
				// Position 0 is the header view added by addHeaderView, so data rows start at 1
				// and map to index position minus one in m_listLike.
				if (position < 1)
					return;
				Intent intent = new Intent(ServerActivity.this, ServerDetailActivity.class);
				intent.putExtra("item",m_listLike.get(position-1));
				jumpActivity(intent);
			}
		});
		m_imageTop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_listview.getListView().setSelection(0);
			}
		});
		m_imageMap.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(ServerActivity.this,ServerMapActivity.class);
				startActivityForResult(intent,1000);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_imageNewMsg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(ServerActivity.this,MyServerSendMsgListActivity.class);
				jumpActivity(intent);
				((AnimationDrawable) m_imageNewMsg.getBackground()).stop();
				m_imageNewMsg.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Opens the full search list for the active tab: 0 organisations, 1 services, any other value
	 * needs. The selected category is passed as "item" unless none is selected or it is the "全部"
	 * row, in which case the list opens unfiltered.
	 */
	private void setMore()
	{
		if (m_indexServer == 0)
		{
			Intent intent = new Intent(ServerActivity.this, ServerSearchOrgListActivity.class);
			if (m_entityType != null && !m_entityType.base_Name.equals("全部"))
				intent.putExtra("item", m_entityType);
			jumpActivity(intent);
		}
		else if (m_indexServer == 1)
		{
			Intent intent = new Intent(ServerActivity.this, ServerSearchServerListActivity.class);
			if (m_entityType != null && !m_entityType.base_Name.equals("全部"))
				intent.putExtra("item", m_entityType);
			jumpActivity(intent);
		}
		else
		{
			Intent intent = new Intent(ServerActivity.this, ServerSearchNeedListActivity.class);
			if (m_entityType != null && !m_entityType.base_Name.equals("全部"))
				intent.putExtra("item", m_entityType);
			jumpActivity(intent);
		}
	}

	/**
	 * Row callbacks from ServerListServerAdapter: type 4 adds the row to favourites, type 3 opens
	 * a contact for the row's creator, and other types are ignored.
	 */
	private ICustomListener listener = new ICustomListener()
	{
		@Override
		public void onCustomListener(int type, Object obj, int position)
		{
			switch (type)
			{
				case 4:  //添加收藏
					ServerListEntity item = (ServerListEntity) obj;
					AddFavorite(item.base_Id);
					break;
				case 3:  //联系发布者
					if(!((MyApplication) getApplication()).IsLogin())
					{
						jumpActivity(new Intent(ServerActivity.this, LoginActvity.class));
						return;
					}
					item = (ServerListEntity) obj;
					// id_Creator is parsed with Long.valueOf, which throws NumberFormatException
					// on text that is not a number.
					CMTool.jumpContact(ServerActivity.this, Long.valueOf(item.id_Creator));
					break;
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the adapter's event bus registration after the activity's own teardown.
		m_adapterLike.unregistEventBus();
	}

	@Override
	protected void loadData()
	{
		// Cached JSON of the last fetched categories ("[]" when none) lets the grid show at once;
		// only top-level entries, those with an empty base_ParentId, are kept.
		String szType = SetMgr.GetString("serverType", "[]");
		List<ServerTypeListEntity> lists = JsonUtil.convertJsonToList(szType, new TypeToken<List<ServerTypeListEntity>>()
		{
		}.getType());
		for (int i = 0; i < lists.size(); i++)
			if ("".equals(lists.get(i).base_ParentId))
				m_lists.add(lists.get(i));
		ServerTypeListEntity item = new ServerTypeListEntity();
		item.base_Name = "全部";
		item.base_ParentId = "";
		// An entry named "全部" with no base_Id is put first, so tapping it sets m_kind1 to "".
		m_lists.add(0, item);
		m_adapter.notifyDataSetChanged();

		// The fresh category fetch later clears and rebuilds m_lists, and setRefresh loads page
		// one of the main list plus the pager fragments.
		FetchFwtservicekind();
		setRefresh();
	}

	//获取服务列表
	private void FetchFwtservice()
	{
		// The right button shows the current city, or an empty label when none is chosen.
		if (StringUtils.isEmpty(m_City))
		{
			setRight2TvDrawableRight("", R.mipmap.ico_map);
		}
		else if ("全国".equals(m_City))
		{
			setRight2TvDrawableRight(m_City, R.mipmap.ico_map);
		}
		else
		{
			setRight2TvDrawableRight(m_City, R.mipmap.ico_map);
		}
		// Requests 10 rows starting at offset m_index; "7" and the empty strings are passed to the
		// request as given.
		UtilModel.FetchList(this,UtilHttpRequest.getIServerResource().FetchFwtservice(m_index, 10,"7", "", "", "", "", "", "", "", ""), new ResultArrayCallBackNew<ServerListEntity>()
		{
			@Override
			public void onSuccess(ArrayList<ServerListEntity> list)
			{
				// On a refresh the old rows are dropped only when the response arrives, so the
				// list stays filled while loading.
				if (m_isRefresh)
				{
					m_isRefresh = false;
					m_listLike.clear();
				}
				onRefreshComplete();
				// Turns load-more on or off from this page's size before the rows are appended.
				setMore(list);
				if (!StringUtils.isEmpty(list))  //有数据
				{
					m_listLike.addAll(list);
					// Example: after two full pages m_index is 20, so the next load-more asks from
					// offset 20.
					m_index += list.size();
				}
				m_adapterLike.notifyDataSetChanged();
				updateSuccessView();
				CMTool.progressDialogDismiss();
			}

			@Override
			public void onFailure(String errMsg)
			{
				CMTool.progressDialogDismiss();
				onRefreshComplete();
				updateSuccessView();
				// The server's empty-result code ends paging; rows are cleared only if this was a
				// refresh, so rows already loaded by earlier pages stay.
				if (errMsg != null && errMsg.equals(String.valueOf(Cmd.HttpResultEmpty)))
				{
					if (m_isRefresh)
					{
						m_listLike.clear();
					}

					m_listview.setHasMoreData(false);
					m_listview.setPullLoadEnabled(false);
				}
				m_adapterLike.notifyDataSetChanged();
			}
		});
	}

	//创建头部视图
	private View createView()
	{
		// Inflated with no parent because the view is handed to addHeaderView afterwards.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_server_view, null);

		m_textSearch = (TextView) getViewById(view, R.id.text_search);
		m_gridview = (MyGridView) getViewById(view, R.id.gridview);
		m_textMore = (TextView) getViewById(view, R.id.text_more);
		m_textMoreBottom = (TextView) getViewById(view, R.id.text_more_bottom);

		m_layoutServer = (LinearLayout) getViewById(view, R.id.layout_server);
		m_textServer = (TextView) getViewById(view, R.id.text_server);
		m_lineServer = (ImageView) getViewById(view, R.id.line_server);
		m_textNeed = (TextView) getViewById(view, R.id.text_need);
		m_lineNeed = (ImageView) getViewById(view, R.id.line_need);
		m_layoutOrg = (LinearLayout) getViewById(view, R.id.layout_org);
		m_textOrg = (TextView) getViewById(view, R.id.text_org);
		m_lineOrg = (ImageView) getViewById(view, R.id.line_org);

		m_viewPager = (ViewPager) getViewById(view, R.id.m_viewpager);

		return view;
	}

	private void setRefresh()
	{
		// m_isShow is used up here, so only the refresh right after a category tap passes true.
		CMTool.progressDialogShow(this, m_isShow);
		m_isShow = false;
		m_index = 0;
		m_isRefresh = true;
		FetchFwtservice();
		// Each fragment reload sits in its own try with an empty catch, so a failed lookup or cast
		// at one index does not stop the other reloads.
		try
		{
			ServerHomeOrgListFragment orgFragment = (ServerHomeOrgListFragment) m_listFragment.get(0);
			orgFragment.FetchFwtagency();
		}
		catch (Exception ex)
		{

		}
		try
		{
			ServerHomeServerListFragment serverFragment = (ServerHomeServerListFragment) m_listFragment.get(1);
			serverFragment.FetchFwtservice();
		}
		catch (Exception ex)
		{

		}
		try
		{
			ServerHomeNeedListFragment release = (ServerHomeNeedListFragment) m_listFragment.get(2);
			release.FetchFwtdemand();
		}
		catch (Exception ex)
		{

		}
	}

	//完成刷新
	private void onRefreshComplete()
	{
		// Finishes the pull header and the load-more footer together, since the same fetch
		// callbacks end both a refresh and a load-more.
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	private void setMore(List list)
	{
		// A null page only marks more data available and leaves pull-load as it was.
		if (list == null)
		{
			m_listview.setHasMoreData(true);
			return;
		}
		// A page of 10 or more rows implies another page may follow; e.g. 10 rows keep load-more
		// on, 7 rows turn it off.
		if (list.size() >= 10)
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

	protected void setHeaderHeight()
	{
		// One-shot listener: it removes itself on the first layout pass and stores the header's
		// height, which stays 0 until then.
		m_Header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				m_Header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				m_HeaderHeight = m_Header.getHeight();
			}
		});
	}

	private void setPageSelected(int pos)
	{
		setHeaderHeight();

		m_indexServer = pos;
		// Makes the pager rebind its pages through MyFragmentPagerAdapter.notifyDataSetChanged.
		m_viewPager.getAdapter().notifyDataSetChanged();
		// Both tabs are first reset to the grey, unselected look, then only the tab for pos is
		// highlighted in red; other values of pos leave both unselected.
		m_textOrg.setSelected(false);
		m_textOrg.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineOrg.setVisibility(View.INVISIBLE);
		m_lineOrg.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));
		m_textServer.setSelected(false);
		m_textServer.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineServer.setVisibility(View.INVISIBLE);
		m_lineServer.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));
		if (pos == 0)
		{
			m_textOrg.setSelected(true);
			m_textOrg.setTextColor(getResources().getColor(R.color.red));
			m_lineOrg.setVisibility(View.VISIBLE);
			m_lineOrg.setBackgroundColor(getResources().getColor(R.color.red));
		}
		else if (pos == 1)
		{
			m_textServer.setSelected(true);
			m_textServer.setTextColor(getResources().getColor(R.color.red));
			m_lineServer.setVisibility(View.VISIBLE);
			m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));
		}
	}

	//适配器
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Number of upcoming getItemPosition calls that should report POSITION_NONE, refilled on
		 * each notifyDataSetChanged.
		 */
		private int mChildCount = 0;

		public MyFragmentPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int pos)
		{
			return m_listFragment.get(pos);
		}

		@Override
		public int getCount()
		{
			return m_listFragment.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pos)
		{
			// The FragmentManager can return an existing fragment instead of the one in
			// m_listFragment, e.g. after state restore, so the list is updated to the live
			// instance that setRefresh later calls.
			Fragment fragment = (Fragment) super.instantiateItem(container, pos);
			m_listFragment.set(pos, fragment);
			return fragment;
		}

		@Override
		public void notifyDataSetChanged()
		{
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object)
		{
			// After a change, the next getCount() calls return POSITION_NONE so the pager drops
			// and re-adds its pages; with two pages, the first two calls do so and later calls use
			// the default.
			if (mChildCount > 0)
			{
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
	}

	// 为ViewPager添加页面切换监听
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageSelected(int position)
		{
			setPageSelected(position);
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}
	}

	public int getScrollY(AbsListView view)
	{
		// Estimates pixels scrolled from the first visible child, assuming every row is as tall as
		// that child.
		View c = view.getChildAt(0);
		if (c == null)
		{
			return 0;
		}
		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = c.getTop();
		int headerHeight = 0;
		// Once position 0, the header, is off screen its height is added; e.g. first visible 3,
		// top -40, row height 200, header 600 gives 40 + 600 + 600 = 1240.
		if (firstVisiblePosition >= 1)
		{
			headerHeight = m_HeaderHeight;
		}
		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}

	public void FetchFwtservicekind()
	{
		// Fetches the categories of kind "FWJGLX".
		UtilModel.FetchList(this,UtilHttpRequest.getIServerResource().FetchFwtservicekind("FWJGLX"), new ResultArrayCallBackNew<ServerTypeListEntity>()
		{
			@Override
			public void onSuccess(ArrayList<ServerTypeListEntity> list)
			{
				// Rebuilds the grid: entries with an empty name, the two excluded names or a
				// non-empty base_ParentId are dropped.
				m_lists.clear();
				for (int i = 0; i < list.size(); i++)
				{
					if(!StringUtils.isEmpty(list.get(i).base_Name))
					{
						if(!list.get(i).base_Name.equals("人才招聘") && !list.get(i).base_Name.equals("工程咨询"))
						{
							if (list.get(i).base_ParentId.equals("")) m_lists.add(list.get(i));
						}
					}
				}

				if (!StringUtils.isEmpty(list))
				{
					// The unfiltered response is cached under "serverType" for loadData; an empty
					// response leaves the previous cache in place.
					SetMgr.PutString("serverType", JsonUtil.getJson(list));
				}
				ServerTypeListEntity item = new ServerTypeListEntity();
				item.base_Name = "全部";
				item.base_ParentId = "";
				m_lists.add(0, item);
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
			}

			@Override
			public void onFailure(String errMsg)
			{
				onRefreshComplete();
				updateSuccessView();
				// The empty-result code also turns off load-more on the main list.
				if (errMsg != null && errMsg.equals(String.valueOf(Cmd.HttpResultEmpty)))
				{
					m_listview.setHasMoreData(false);
					m_listview.setPullLoadEnabled(false);
				}
			}
		});
	}

	private void AddFavorite(String szId)
	{
		if(!((MyApplication) getApplication()).IsLogin())
		{
			jumpActivity(new Intent(this, LoginActvity.class));
			return;
		}
		IServerResource api = UtilHttpRequest.getIServerResource();
		MyApplication app = (MyApplication) getApplication();
		UtilModel.FetchMap(this,api.AddFavorite(szId, "service", MyApplication.m_szSessionId), new ResultStringCallBack()
		{
			@Override
			public void onSuccess(Map<String, String> result)
			{
				if (result != null)
				{
					// Only the "ret" values "ok" and "exist" produce a toast; other values and
					// request failures show nothing.
					String szValue=result.get("ret");
					if(szValue.equals("ok"))
					{
						toast("收藏成功");
					}
					else if(szValue.equals("exist"))
					{
						toast("已经收藏");
					}
				}
			}

			@Override
			public void onFailure(String errMsg)
			{

			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; the city picker and the map both return here with request
		// code 1000.
		if (resultCode == RESULT_OK) // 判断返回的结果 是否成功
		{
			switch (requestCode)
			{
				case 1000:
					// The new city is shown, saved under "serverCity" and applied by restarting
					// the main list at offset 0 and reloading each fragment, as setRefresh does
					// but without the progress dialog.
					m_City = data.getStringExtra("city");
					setRight2TvDrawableRight(m_City, R.mipmap.ico_map);
					SetMgr.PutString("serverCity", m_City);
					m_index = 0;
					m_isRefresh = true;
					FetchFwtservice();
					try
					{
						ServerHomeOrgListFragment orgFragment = (ServerHomeOrgListFragment) m_listFragment.get(0);
						orgFragment.FetchFwtagency();
					}
					catch (Exception ex)
					{

					}
					try
					{
						ServerHomeServerListFragment serverFragment = (ServerHomeServerListFragment) m_listFragment.get(1);
						serverFragment.FetchFwtservice();
					}
					catch (Exception ex)
					{

					}
					try
					{
						ServerHomeNeedListFragment release = (ServerHomeNeedListFragment) m_listFragment.get(2);
						release.FetchFwtdemand();
					}
					catch (Exception ex)
					{

					}
					break;
			}
		}
	}

	/**
	 * Copies each location fix into MyApplication's static location fields and saves the city
	 * under "serverCity", which initViews reads first; a null fix is ignored.
	 */
	public class MyLocationListenner implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			if (location == null)
			{
				return;
			}
			String szLocation = location.getAddrStr();
			System.out.println("currentAddress:" + szLocation);
			System.out.println("" + location.getLatitude());
			System.out.println("" + location.getLongitude());
			MyApplication.m_ulatitude = location.getLatitude();
			MyApplication.m_ulongitude = location.getLongitude();
			MyApplication.m_szLocationProvince = location.getProvince();
			MyApplication.m_szLocationCity = location.getCity();
			MyApplication.m_szLocationDistrict = location.getDistrict();
			MyApplication.m_szLocationStreet = location.getStreet();
			SetMgr.PutString("serverCity", MyApplication.m_szLocationCity);
		}
	}

	/**
	 * EventBus handler for string events: on the new-message key, and only while
	 * MyApplication.isServerMsgVis is set, it shows the badge and starts its animation.
	 */
	@Subscribe
	public void onEventMainThread(String type)
	{
		if(EventBusKey.HAVESERVERMSG.equals(type))
		{
			if(MyApplication.isServerMsgVis)
			{
				m_imageNewMsg.setVisibility(View.VISIBLE);
				((AnimationDrawable) m_imageNewMsg.getBackground()).start();
			}
		}
	}
}
