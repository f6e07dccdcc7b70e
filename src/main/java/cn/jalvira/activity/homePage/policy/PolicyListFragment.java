/*
 * Shows a paged list of policy news for the category passed in the fragment arguments, with a
 * header of contact text chosen by that category. Pull-to-refresh resets the row offset and
 * replaces the list; load-more keeps the offset and appends. Both fetch paths send a request
 * through PolicyViewModel and share m_declareList, m_nStartRow and m_bIsRefresh, with
 * m_isRecommend choosing between the typed query and the recommendation query. Tapping an item
 * opens a detail screen, and returning from the news detail copies its collection flag back into
 * the matching list item.
 */
package cn.jalvira.activity.homePage.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.MyNewsFragmentNewAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.INewsResource;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.EmptyUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 政策列表fragment
 *
 * */

public class PolicyListFragment extends BaseFragment {

	/**
	 * 头部提示布局
	 */
	private LinearLayout layoutHead;
	/**
	 * 头部提示文字
	 */
	private TextView topText;
	/**
	 * Second header line, made visible only for the two categories whose contact text is split
	 * across both views.
	 */
	private TextView topText2;
	/**
	 * 申报快讯列表
	 */
	private PullRefreshListView m_listviewNews;
	/**
	 * 申报快讯ADAPTER
	 */
	private MyNewsFragmentNewAdapter m_adapter;
	/**
	 * 快讯类型
	 */
	private String m_szType;
	/**
	 * 地区
	 */
	private String m_szRegion = "";
	/**
	 * 部门
	 */
	private String m_szDepartment = "";
	/**
	 * 省份
	 */
	private String m_szProvince = "";
	/**
	 * 城市
	 */
	private String m_szCity = "";
	/**
	 * 县
	 */
	private String m_szDistrict = "";
	/**
	 * 区域
	 */
	private String m_szPlace = "";
	/**
	 * 开始数据行数
	 */
	private int m_nStartRow = 0;
	/**
	 * 数据行数
	 */
	private int m_nRowCount = 10;
	/**
	 * 是否刷新列表
	 */
	private boolean m_bIsRefresh = true;
	/**
	 * 快讯数据List
	 */
	private List<ImsNews> m_declareList;
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 应用实例
	 */
	private MyApplication m_application;
	/**
	 * 是否对用户可见
	 */
	private boolean m_isVisible = false;
	/**
	 * fragment是否销毁
	 */
	private boolean m_isFinished = false;
	/**
	 * 是否推荐
	 */
	private boolean m_isRecommend = false;
	/**
	 * 传入的政策分类
	 */
	private String category;
	/**
	 * 请求所在区域
	 */
	private String m_szArea;

	/**
	 * Android recreates fragments through a no-argument constructor, so all configuration arrives
	 * through getArguments() in initVariables.
	 */
	public PolicyListFragment() {}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getActivity().getApplication();
		// getArguments() must be non-null and hold "category"; initViews compares category with
		// equals and relies on it being set.
		category = getArguments().getString("category");
		m_szPlace = getArguments().getString("place");
		m_szProvince = getArguments().getString("province");
		m_szCity = getArguments().getString("city");
		// Page size rises from 10 to 15 only when place equals the central-level value or city
		// equals the single city checked here; m_nRowCount then drives both the request size and
		// the has-more test.
		if ((EmptyUtils.isNotEmpty(m_szPlace)&&m_szPlace.equals("中央"))||(EmptyUtils.isNotEmpty(m_szCity)&&m_szCity.equals("济宁市"))) {
			m_nRowCount = 15;
		}
		mContext = getActivity();
		if (m_declareList == null) {
			m_declareList = new ArrayList<ImsNews>();
		}
		// The adapter holds the same list object that the callbacks clear and fill, so
		// notifyDataSetChanged is enough to redraw; initViews attaches this adapter and needs it
		// built first.
		m_adapter = new MyNewsFragmentNewAdapter((BaseActivity) getActivity(), m_declareList, R.layout.list_top_news_item_new,false,category);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_isFinished = false;

		layoutHead = (LinearLayout) getViewById(R.id.layout_head);

		topText = (TextView) getViewById(R.id.top_text);

		topText2 = (TextView) getViewById(R.id.top_text_2);

		m_listviewNews = (PullRefreshListView) getViewById(R.id.list_news);

		m_listviewNews.setAdapter(m_adapter);
		m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {

			@Override
			public void onRefresh() {
				if(m_isRecommend){
					setRefreshRecommend();
				}else {
					setRefresh();
				}
			}

			@Override
			public void onLoad() {
				// Clearing the refresh flag makes onSuccess append, and m_nStartRow is left at the
				// count already loaded, so the next page starts where the last one ended.
				m_bIsRefresh = false;

				if (m_isRecommend) {
					FetchNewsRecommend();
				} else {
					FetchTypeNews();
				}
			}
		});

		m_listviewNews.setOnItemClickListener((parent, view, position, id) -> {
			EventBus.getDefault().post(new HidePopEntity("-1"));
			//通知隐藏悬浮窗
			ImsNews news = m_declareList.get(position);
			// Read items (isRead == 1) open the interpretation view through jumpActivity; the
			// others open NewsViewActivity for a result so onActivityResult can sync the
			// collection state.
			if(news.isRead==1){
				Intent intent = new Intent(getActivity(), NewsInterpretationViewActivity.class);
				intent.putExtra("newsid", news.m_szNewsID);
				intent.putExtra("type", "惠企政策");
				intent.putExtra("place", m_szPlace);
				intent.putExtra("department", m_szDepartment);
				intent.putExtra("province", m_szProvince);
				intent.putExtra("city", m_szCity);
				intent.putExtra("isCollection", news.m_ulIsCollection);
				jumpActivity(intent);
			}else {
				Intent intent = new Intent(getActivity(), NewsViewActivity.class);
				intent.putExtra("newsid", news.m_szNewsID);
				intent.putExtra("type", "申报快讯");
				intent.putExtra("tiitle","惠企政策");
				intent.putExtra("place", m_szPlace);
				intent.putExtra("department", m_szDepartment);
				intent.putExtra("province", m_szProvince);
				intent.putExtra("city", m_szCity);
				intent.putExtra("isCollection", news.m_ulIsCollection);
				startActivityForResult(intent, 0);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}

		});
		// The assignment copies category into m_szType before the test; for "全部" the header is
		// hidden and an empty type string is sent so the query is not limited to one category.
		if ((m_szType = category).equals("全部")) {
			layoutHead.setVisibility(View.GONE);
			topText.setText("");
			m_szType = "";
		}else if(category.equals("税收政策")){
			topText.setText("感谢您的浏览，对相关政策如有疑问，请拨打市税务局赵甲，电话：5550101，咨询了解。");
		}else if(category.equals("土地政策")){
			topText.setText("感谢您的浏览，对相关政策如有疑问，请拨打市自然资源规划局钱乙、冯丙，电话：5550102，咨询了解。");
		}else if(category.equals("科技政策")){
			topText.setText("感谢您的浏览，对相关政策如有疑问，请拨打市科技局卫丁，电话：5550103，咨询了解。");
		}else if(category.equals("人才政策")){
			topText.setText("感谢您的浏览，对相关政策如有疑问，请拨打市人力资源社会保障局蒋戊，电话：5550104，咨询了解。");
		}else if(category.equals("财政金融政策")){
			topText.setText("感谢您的浏览，对相关政策如有疑问，请拨打相关电话，咨询了解。");
			topText2.setText("市财政局沈己，电话：5550105、市地方金融监管局韩庚，电话：5550106");
			topText2.setVisibility(View.VISIBLE);
		}else if(category.equals("信用政策")){
			topText.setText("感谢您的浏览，对相关政策如有疑问，请拨打市发展改革委杨辛，电话：5550107，咨询了解。");
		}else if(category.equals("双创政策")){
			topText.setText("感谢您的浏览，对相关政策如有疑问，请拨打市投资促进局朱壬，电话：5550108，咨询了解。");
		}else if(category.equals("产业政策")){
			topText.setText("感谢您的浏览，对相关政策如有疑问，请拨打市工业和信息化局秦癸、尤子，电话：5550109，咨询了解。");
		}else if(category.equals("其他政策")){
			topText.setText("感谢您的浏览，对相关政策如有疑问，请拨打相关电话，咨询了解。");
			topText2.setText("市税务局赵甲，电话：5550101、市自然资源规划局钱乙、冯丙，电话：5550102\n市科技局卫丁，电话：5550103、市人力资源社会保障局蒋戊，电话：5550104\n市财政局沈己，电话：5550105、市地方金融监管局韩庚，电话：5550106\n市发展改革委杨辛，电话：5550107、市投资促进局朱壬，电话：5550108\n市工业和信息化局秦癸、尤子，电话：5550109");
			topText2.setVisibility(View.VISIBLE);
		}else if(category.equals("疫情政策")){
			layoutHead.setVisibility(View.GONE);
		}
	}

	/**
	 * 下拉刷新
	 */
	private void setRefresh() {
		// A plain refresh always leaves recommend mode and stores that choice under the
		// "declareIsRecommed" key before resetting the offset to the first page.
		m_isRecommend = false;

		SetMgr.PutBoolean("declareIsRecommed", m_isRecommend);
		m_nStartRow = 0;
		m_bIsRefresh = true;
		FetchTypeNews();
	}

	/**
	 * 推荐列表下拉刷新
	 */
	private void setRefreshRecommend() {
		// Unlike setRefresh, the current mode is stored as it is rather than forced off.
		SetMgr.PutBoolean("declareIsRecommed", m_isRecommend);
		m_nStartRow = 0;
		m_bIsRefresh = true;
		FetchNewsRecommend();
	}

	/**
	 * 详情页面返回，同步收藏状态
	 */
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);  
	    // data is null when the detail screen closes without setting a result, so nothing is
	    // synced.
	    if (data != null) {  
	    	boolean isCollection = data.getBooleanExtra("isCollection", false);
	    	String newsid = data.getStringExtra("newsid");
	        //得到新Activity 关闭后返回的数据  
	        if(newsid != null){
	        	// Only the first item with a matching id is updated, then the loop stops.
	        	for(ImsNews news : m_declareList){
	        		if(news.m_szNewsID.equals(newsid)){
	        			// The returned boolean is stored as 1 or 0 in the item's long collection
	        			// field.
	        			news.m_ulIsCollection = isCollection ? 1L : 0L;
	        			m_adapter.notifyDataSetChanged();
	        			break;
	        		}
	        	}
	        }
	    }
	}

	@Override
	protected void loadData() {
		// Initial load follows the current mode and always starts from row 0 as a refresh.
		if(m_isRecommend){
			setRefreshRecommend();
		}else {
			setRefresh();
		}
	}

	/**
	 * 申报快讯列表数据请求
	 */
	private void FetchTypeNews() {
		// The progress dialog is opened only on this path, and both callbacks dismiss it.
		CMTool.progressDialogShow(mContext, true);

		INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
		Call<List<ImsNews>> call = iNewsResources.FetchNewListNew("", m_szType, m_szPlace, m_szDepartment,
				m_szProvince, m_szCity, m_szDistrict, m_nStartRow, m_nRowCount, MyApplication.m_szSessionId,
				m_szRegion);
		PolicyViewModel.FetchTypeNewses((BaseActivity) getActivity(), call, new ResultArrayCallBack() {

			@Override
			public void onSuccess(List list) {
				// On refresh the old rows are dropped before adding, so a refresh replaces the
				// page instead of duplicating it.
				if (m_bIsRefresh) {
					m_declareList.clear();
				}
				m_declareList.addAll(list);
				// The offset grows by the rows actually received: with 10 rows per page, a first
				// load of 10 moves m_nStartRow from 0 to 10 and the next load asks from row 10.
				m_nStartRow += list.size();
				m_adapter.notifyDataSetChanged();
				onRefreshComplete();

				updateSuccessView();
				// A full page (size at least m_nRowCount) is taken to mean more rows may exist; a
				// short page such as 7 of 10 turns load-more off.
				if (list.size() >= m_nRowCount) {
					m_listviewNews.setHasMoreData(true);
				} else {
					m_listviewNews.setHasMoreData(false);
				}

				CMTool.progressDialogDismiss();
			}

			@Override
			public void onFailure(String errMsg) {
				updateSuccessView();
				onRefreshComplete();
				if (errMsg != null) {
					// An empty-result code clears the list only when the fragment is visible and
					// this was a refresh; a failed load-more or a hidden fragment keeps the rows
					// already shown.
					if (errMsg.equals(String.valueOf(Cmd.HttpResultEmpty) )) {
						if (m_isVisible) {
							if (m_bIsRefresh) {
								m_declareList.clear();
								m_adapter.notifyDataSetChanged();
							}
						}
					}
				}
				CMTool.progressDialogDismiss();
			}

		});

	}

	/**
	 * 推荐列表数据请求
	 */
	private void FetchNewsRecommend() {

		INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
		// The recommendation query reads the location fields that MyLocationListenner stores on
		// MyApplication, plus the shared offset and page size.
		Call<List<ImsNews>> call = iNewsResources.FetchNewsRecommend(MyApplication.m_szSessionId, "",
				"订阅市级及省级、中央资讯", "地方", "", MyApplication.m_szLocationProvince,
				MyApplication.m_szLocationCity, MyApplication.m_szLocationDistrict, m_nStartRow, m_nRowCount);

		PolicyViewModel.FetchTypeNewses((BaseActivity) getActivity(), call, new ResultArrayCallBack() {

			@Override
			public void onSuccess(List list) {
				// A null first element is treated as a failed request: the list is left as it was,
				// the indicators stop and a retry message is shown.
				if(list.get(0) != null){
					if (m_bIsRefresh) {
						m_declareList.clear();
					}
					m_declareList.addAll(list);
					m_nStartRow += list.size();
					m_adapter.notifyDataSetChanged();
					onRefreshComplete();

					updateSuccessView();
					if (list.size() >= m_nRowCount) {
						m_listviewNews.setHasMoreData(true);
					} else {
						m_listviewNews.setHasMoreData(false);
					}
				}else{
					onRefreshComplete();
					CMTool.toast("网络请求异常，请稍后重试！");
				}
			}

			@Override
			public void onFailure(String errMsg) {
				// Same empty-result handling as the typed query; no progress dialog was opened on
				// this path, so none is dismissed.
				updateSuccessView();
				onRefreshComplete();
				if (errMsg != null) {
					if (errMsg.equals(String.valueOf(Cmd.HttpResultEmpty) )) {
						if (m_isVisible) {
							if (m_bIsRefresh) {
								m_declareList.clear();
								m_adapter.notifyDataSetChanged();
							}
						}
					}
				}

			}

		});

	}

	/**
	 * 定位获取经纬度
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Location callbacks arriving after onDestroy are ignored, so no request or list
			// update runs on a destroyed fragment.
			if (m_isFinished) {
				return;
			}

			// Without a location the recommendation list is still refreshed, using whatever
			// location values were stored earlier.
			if (location == null) {
				setRefreshRecommend();
				return;
			}
			// These static fields are shared across the app and are read by FetchNewsRecommend
			// when it builds its query.
			MyApplication.m_ulatitude = location.getLatitude();
			MyApplication.m_ulongitude = location.getLongitude();
			MyApplication.m_szLocationProvince = location.getProvince();
			MyApplication.m_szLocationCity = location.getCity();
			MyApplication.m_szLocationDistrict = location.getDistrict();
			MyApplication.m_szLocationStreet = location.getStreet();

			setRefreshRecommend();
		}
	}

	/**
	 * Stops the refresh spinner and both the pull and load states, whichever one started the
	 * request.
	 */
	private void onRefreshComplete() {
		m_listviewNews.setRefreshing(false);
		m_listviewNews.onRefreshComplete();
		m_listviewNews.onLoadComplete();
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// m_isVisible gates the list clearing in the empty-result branches of both fetch
		// callbacks.
		if (isVisibleToUser) {
			m_isVisible = true;
		} else {
			m_isVisible = false;
		}
	}

	@Override
	public void onDestroy() {
		// Set before teardown so later location callbacks return early; the adapter's event bus
		// subscription is released here as well.
		m_isFinished = true;
		m_adapter.unregistEventBus();
		super.onDestroy();
	}

	@Override
	public int getMainLayout() {
		return R.layout.fragment_policy_list;
	}
}
