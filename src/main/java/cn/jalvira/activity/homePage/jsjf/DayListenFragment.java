/*
 * Shows a paged list of daily listening items fetched over HTTP, binds to NatureService for
 * playback, and keeps each row's isPlaying flag and m_progress in step with that service. play()
 * sets isPlaying to 0 after pausing and to 1 after starting, and rows not in use hold -1. A row
 * tap, the header play button or an ImsEverydayListen event either toggles the active item through
 * play() or starts a new one through startPlay(). Service broadcasts for progress, duration and
 * current item reach ProgressReceiver, which is registered on resume and unregistered in onStop.
 * m_application.m_szListen holds the base_Id of the selected item, and it is used to re-mark the
 * rows on resume and on the "DayListen" event.
 */
package cn.jalvira.activity.homePage.jsjf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.daylisten.NatureService;
import cn.jalvira.adapter.DayJSJFListenListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.DayListenHotKeyListEntity;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsEverydayListen;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.DayListenViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 
 *    每日一听列表的实现
 * 
 * 
 */
public class DayListenFragment extends BaseFragment {
	private MyApplication m_application;
	private LinearLayout m_layoutHead;
	private ImageView m_imagePlay;
	private LinearLayout m_layoutTv;
	private TextView m_textTitle;
	private PullRefreshListView m_listview;
	/**
	 * Offset of the next page, equal to the number of items loaded since the last refresh;
	 * setRefresh puts it back to 0.
	 */
	private int m_index = 0;
	/**
	 * When true, the next result (a page or the empty-result code) clears m_lists before any rows
	 * are added, so a refresh replaces the list instead of appending to it.
	 */
	private boolean m_isRefresh = true;
	private List<DayListenHotKeyListEntity> listTemp;
	private DayJSJFListenListAdapter m_adapter;
	private ArrayList<ImsEverydayListen> m_lists;
	public ProgressReceiver m_progressReceiver;
	private NatureService.NatureBinder m_natureBinder;
	/**
	 * Highest percentage seen for the current item; a progress broadcast only redraws the list
	 * when the value rises above this.
	 */
	private int m_oldProgress;
	/**
	 * Index in m_lists of the selected item, -1 until one is chosen; the header button does
	 * nothing while it is negative.
	 */
	private int m_currentMusic = -1;
	private int m_currentPosition = 0;
	/**
	 * True while the list is idle; progress redraws are skipped during a touch scroll or a fling.
	 */
	private boolean isStop = true;
	/**
	 * Duration from the UPDATE_DURATION broadcast, used as the divisor when progress is turned
	 * into a percentage.
	 */
	private int m_currentMax;
	/**
	 * Together with m_progressReceiver, this lets registerReceiver and onStop each act only once
	 * per resume/stop cycle.
	 */
	public boolean m_bIsUnRegister;
	
	public static String m_isDaylistenSearch="0";	
	//绑定服务
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// m_natureBinder stays null until this runs, which is why some later calls check it
			// first; the header icon is matched to the service state here.
			m_natureBinder = (NatureService.NatureBinder) binder;
			if (m_natureBinder.isPlaying()){
				m_imagePlay.setImageResource(R.mipmap.daylisten_pause);
			}else{
				m_imagePlay.setImageResource(R.mipmap.daylisten_play);
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	
	@Override
	protected void initVariables() {
		m_application=(MyApplication) getActivity().getApplication();
		connectToNatureService();
		listTemp = new ArrayList<DayListenHotKeyListEntity>() ;
		m_lists = new ArrayList<ImsEverydayListen>();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_layoutHead = (LinearLayout) getViewById(R.id.layout_head);
		m_layoutHead.setVisibility(View.GONE);
		m_imagePlay = (ImageView) getViewById(R.id.image_play);
		m_layoutTv = (LinearLayout) getViewById(R.id.layout_tv);
		m_textTitle = (TextView) getViewById(R.id.text_title);
		m_listview = (PullRefreshListView) getViewById(R.id.list_view);
		m_imagePlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (m_currentMusic>=0) {
					EventBus.getDefault().post("MainPouseActivity");
					play(m_currentMusic);
				}
				
			}
		});
		
		m_adapter=new DayJSJFListenListAdapter(getActivity(), m_lists, R.layout.list_item_home_day_listen,listener);
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				m_isDaylistenSearch="0";
				m_currentMusic = position;
				m_application.m_szDaylisten = m_lists.get(position).title;
				// Compares with the previous selection before it is overwritten: the same base_Id
				// posts "MainPouseActivity", a different one posts "MainWindow".
				if (m_application.m_szListen.equals(m_lists.get(position).base_Id)) {
					EventBus.getDefault().post("MainPouseActivity");
				}else{
					EventBus.getDefault().post("MainWindow");
				}
				m_application.m_szListen = m_lists.get(position).base_Id;
				// A flag of 1 or 0 means this row is already the active item, so play() only
				// pauses or resumes it; any other value falls to the branch that starts it from
				// the beginning.
				if(m_lists.get(m_currentMusic).isPlaying==1){
					play(m_currentMusic);
					if (!CMTool.CheckNetwork(getActivity())) {
						toast("网络请求异常，请稍后重试！");
					}
				}else if (m_lists.get(m_currentMusic).isPlaying==0) {
					play(m_currentMusic);
					if (!CMTool.CheckNetwork(getActivity())) {
						toast("网络请求异常，请稍后重试！");
					}
				}else{
					// Starting a new item sets every row to idle with no progress, marks only this
					// row as 1, then hands the whole list, the index and position 0 to the
					// service.
					m_oldProgress=0;
					m_currentPosition=0;
					m_textTitle.setText(Html.fromHtml(m_lists.get(m_currentMusic).title));
					m_imagePlay.setImageResource(R.mipmap.daylisten_pause);
					for (int i = 0; i < m_lists.size(); i++) {
						m_lists.get(i).isPlaying=-1;
						m_lists.get(i).m_progress=0;
					}
					m_lists.get(m_currentMusic).isPlaying=1;
					m_adapter.refresh(m_lists);
					EventBus.getDefault().post(new HidePopEntity());
					m_natureBinder.startPlay(m_currentMusic,m_currentPosition,m_lists);
				}
			}
		});
		m_listview.setAdapter(m_adapter);
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// Load-more also replaces the list when nothing is loaded yet, because m_index is
				// then 0.
				m_isRefresh = m_index == 0;
				GetDayListen();
			}
		});
		
		m_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					EventBus.getDefault().post(new HidePopEntity());
				}
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING
						&& scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					isStop = true;
				} else {
					isStop = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (StringUtils.isEmpty(m_lists)) {
					return;
				}
				try {
					// 滚动到这个位置就要消失了
					if (m_currentMusic > firstVisibleItem) {
						m_layoutTv.setVisibility(View.GONE);
					} else {
						if (m_lists.get(m_currentMusic).isPlaying == 1
								|| m_lists.get(m_currentMusic).isPlaying == 0) {
							if (m_currentMusic == 0) {
								if (m_currentMusic<firstVisibleItem) {
									m_layoutTv.setVisibility(View.VISIBLE);
								}else{
									m_layoutTv.setVisibility(View.GONE);
								}
							}else{								
								m_layoutTv.setVisibility(View.VISIBLE);
							}
						} 
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void loadData() {
		// The first page is requested by the same refresh path that pull-to-refresh uses.
		m_listview.startFirst();
		setRefresh();
	}

	@Override
	public int getMainLayout() {
		return  R.layout.activity_home_day_listen;
	}
	
	// 播放每日一听
	private void play(int position){
		// The branch taken depends on the service's playing state, not on the row flag; only the
		// row at position and the header icon are updated.
		if (!StringUtils.isEmpty(m_lists)) {
			if (m_natureBinder.isPlaying()) {
				m_natureBinder.pouse();
				m_imagePlay.setImageResource(R.mipmap.daylisten_play);
				m_lists.get(position).isPlaying=0;
				m_adapter.refresh(m_lists);
			}else{
				m_natureBinder.start();
				m_imagePlay.setImageResource(R.mipmap.daylisten_pause);
				m_lists.get(position).isPlaying=1;
				m_adapter.refresh(m_lists);
			}
		}
	}

	/**
	 * 获取每日一听列表
	 */
	private void GetDayListen() {
		// Requests 10 items starting at offset m_index; the other query arguments are fixed.
		Call<List<ImsEverydayListen>> call=UtilHttpRequest.getIDayListenResource().FetchJsjfDayListen(m_index, 10L, "", "", "", "", "", "", "", "1");
		DayListenViewModel.FetchDayListen((BaseActivity) getActivity(),call, new ResultArrayCallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(List returnObj) {
				if (m_isRefresh) {
					m_isRefresh=false;
					m_lists.clear();
				}
				onRefreshComplete();
				// Runs before the rows are added, so it judges the returned page by its own size.
				setMore(returnObj);
				if (!StringUtils.isEmpty(returnObj)) {
					m_lists.addAll(returnObj);
					// The offset advances by the items received; for example, two pages of 10 give
					// m_index 20 for the third request.
					m_index+=returnObj.size();
				}
				m_adapter.notifyDataSetChanged();
				if (m_natureBinder != null) {
					m_natureBinder.notifyActivity();
				}
				updateSuccessView();
			}

			@Override
			public void onFailure(String returnMsg) {
				onRefreshComplete();
				// Only the empty-result code clears the list, and only on a refresh; any other
				// failure keeps the rows already shown.
				if (returnMsg!=null&&returnMsg.equals(Cmd.HttpResultEmpty)) {
					if (m_isRefresh) {
						m_isRefresh=false;
						m_lists.clear();
					}
					m_adapter.notifyDataSetChanged();
				}
				updateSuccessView();
			}
		});
	}

	/**
	 * 每日一听刷新加载数据
	 */
	private void setRefresh() {
		m_index=0;
		m_isRefresh=true;
		GetDayListen();
	}

	/**
	 * 刷新成功后要做的事情
	 */
	private void onRefreshComplete(){
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	/**
	 * A page of 10 or more keeps pull-load on. A shorter page marks the last page and turns it
	 * off. A null page keeps has-more true and leaves pull-load as it was.
	 */
	private void setMore(List returnObj){
		if (returnObj==null) {
			m_listview.setHasMoreData(true);
			return;
		}
		if (returnObj.size() >= 10) {
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		} else {
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		}
	}
	
	//连接service
	private void connectToNatureService(){
		// Binds through the application context; onDestroy unbinds through the same context.
		Intent intent = new Intent(getActivity().getApplicationContext(), NatureService.class);
		getActivity().getApplicationContext().bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no selection recorded, every row is set back to idle before updataProgress re-marks
		// the list.
		if (StringUtils.isEmpty(m_application.m_szListen)) {
			Reset();
		}
		updataProgress();
	}
	
	/**
	 * 更新列表进度
	 */
	public void updataProgress(){
		// A receiver is registered on resume unless one is still registered, and unregistered in
		// onStop, so progress updates arrive only while the fragment is visible.
		registerReceiver();
		if (m_natureBinder != null) {
			m_natureBinder.notifyActivity();
		}
		if (m_lists!=null) {
			// The row whose base_Id matches m_szListen is marked playing with the last known
			// percentage; all other rows become idle at 0.
			for (int i = 0; i < m_lists.size(); i++) {
				if (m_application.m_szListen.equals(m_lists.get(i).base_Id)) {
					m_textTitle.setText(Html.fromHtml(m_lists.get(i).title));
					m_lists.get(i).m_progress=m_oldProgress;
					m_lists.get(i).isPlaying=1;
				}else{
					m_lists.get(i).isPlaying=-1;
					m_lists.get(i).m_progress=0;
				}
			}
		}
		m_adapter.refresh(m_lists);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Guarded so that a second onStop without a resume in between does not try to unregister
		// again.
		if (!m_bIsUnRegister) {
			m_bIsUnRegister = true;
			getActivity().getApplicationContext().unregisterReceiver(m_progressReceiver);
		}
	}
	
	/**
	 * 注册广播
	 */
	public void registerReceiver() {
		// Returns early while a receiver is still registered; after onStop a new receiver instance
		// is created and registered.
		if (m_progressReceiver != null && !m_bIsUnRegister)
			return;
		m_bIsUnRegister=false;
		m_progressReceiver = new ProgressReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.nature.UPDATE_PROGRESS");
		filter.addAction("com.example.nature.UPDATE_DURATION");
		filter.addAction("com.example.nature.UPDATE_CURRENT_MUSIC");
		getActivity().getApplicationContext().registerReceiver(m_progressReceiver, filter);
	}
	
	// 用来接收来自服务的广播更新进度
	class ProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try{
				//来自服务的广播更新进度
				if ("com.example.nature.UPDATE_PROGRESS".equals(action)) {
					int currentTime = intent.getIntExtra("com.example.nature.UPDATE_PROGRESS", 0);
					ImsEverydayListen imsEverydayListen = intent.getParcelableExtra("com.example.nature.UPDATE_PROGRESS_ENTITY");
					// Lookup uses contains/indexOf, so it depends on ImsEverydayListen equality;
					// broadcasts about items not in this list are ignored.
					if (!m_lists.contains(imsEverydayListen)) {
						return;
					}
					m_currentMusic = m_lists.indexOf(imsEverydayListen);
					if (currentTime > 0) {
						m_currentPosition=currentTime;
						try {
							// The division is integer only. Example: position 45000 with
							// m_currentMax 180000 gives 45000/1000=45, then 4500, then /180 = 25.
							// A duration below 1000 divides by zero, and the catch keeps the
							// previous progress.
							m_lists.get(m_currentMusic).m_progress=m_currentPosition/1000*100/(m_currentMax/1000); 
						} catch (Exception e) {
						}
						// Only a rising percentage triggers a redraw, and only while the list is
						// not scrolling.
						if (m_lists.get(m_currentMusic).m_progress>m_oldProgress) {
							m_oldProgress = m_lists.get(m_currentMusic).m_progress;								
							if (isStop) {									
								m_adapter.refresh(m_lists);
							}
						}
					}
				}else if("com.example.nature.UPDATE_CURRENT_MUSIC".equals(action)){
					ImsEverydayListen imsEverydayListen = intent.getParcelableExtra("com.example.nature.UPDATE_CURRENT_MUSIC_ENTITY");
					//如果广播发送的结构体内容在其列表中不存在直接返回
					if (!m_lists.contains(imsEverydayListen)) {
						return;
					}
					m_currentMusic = m_lists.indexOf(imsEverydayListen);
					// A new current item resets the tracked percentage, clears every row, then
					// marks this row 1 or 0 from the service's state.
					m_oldProgress = 0;
					if (StringUtils.isEmpty(m_lists)) {
						return;
					}
					for (int i = 0; i < m_lists.size(); i++) {
						m_lists.get(i).isPlaying=-1;
						m_lists.get(i).m_progress=0;
					}
					if (m_natureBinder.isPlaying()) {
						m_lists.get(m_currentMusic).isPlaying=1;
					}else{
						m_lists.get(m_currentMusic).isPlaying=0;
					}
					m_textTitle.setText(Html.fromHtml(m_lists.get(m_currentMusic).title));
					m_adapter.refresh(m_lists);
				}else if("com.example.nature.UPDATE_DURATION".equals(action)){
					// Defaults to 0 when the extra is missing.
					m_currentMax = intent.getIntExtra("com.example.nature.UPDATE_DURATION", 0);
				}
			}catch (Exception e){
				// Any failure while handling a broadcast ends with a notifyActivity call on the
				// binder, when it is connected.
				if (m_natureBinder != null) {
					m_natureBinder.notifyActivity();
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the adapter's EventBus registration and the service binding made in
		// initVariables.
		m_adapter.unregistEventBus();
		getActivity().getApplicationContext().unbindService(serviceConnection);
	}

	@Subscribe
	public void onEventMainThread(String str) {
		if (str!=null&&str.equals("DayListenActivity")) {
			Reset();
		}else if(str!=null&&str.equals("DayListen")) {
			for (int i = 0; i < m_lists.size(); i++) {
				if (m_application.m_szListen.equals(m_lists.get(i).base_Id)) {
					m_textTitle.setText(Html.fromHtml(m_lists.get(i).title));
					m_lists.get(i).m_progress=m_oldProgress;
					m_lists.get(i).isPlaying=1;
				}else{
					m_lists.get(i).isPlaying=-1;
					m_lists.get(i).m_progress=0;
				}
			}
			m_adapter.refresh(m_lists);
		}
	}
	
	@Subscribe//每日一听页面播放
	public void onEventMainThread(ImsEverydayListen imsEverydayListen) {
		for (int i = 0; i < m_lists.size(); i++) {
			if (imsEverydayListen.base_Id.equals(m_lists.get(i).base_Id)) {
				m_currentMusic = i;
				if(m_lists.get(m_currentMusic).isPlaying==1){
					play(m_currentMusic);
					return;
				}else if (m_lists.get(m_currentMusic).isPlaying==0) {
					play(m_currentMusic);
					return;
				}else{
					m_oldProgress=0;
					m_currentPosition=0;
					m_textTitle.setText(Html.fromHtml(m_lists.get(m_currentMusic).title));
					m_imagePlay.setImageResource(R.mipmap.daylisten_pause);
					for (int j = 0; j < m_lists.size(); j++) {
						m_lists.get(j).isPlaying=-1;
						m_lists.get(j).m_progress=0;
					}
					m_lists.get(m_currentMusic).isPlaying=1;
					m_adapter.refresh(m_lists);
					m_natureBinder.startPlay(m_currentMusic,m_currentPosition,m_lists);
				}
			}
		}
	}
	
	//将列表重置为没点击过的状态
	private void Reset(){
		// Every row goes back to idle with zero progress; the selection index and m_oldProgress
		// are left unchanged.
		for (int i = 0; i < m_lists.size(); i++) {
			m_lists.get(i).isPlaying=-1;
			m_lists.get(i).m_progress=0;
		}
		m_adapter.refresh(m_lists);
	}
	
	// 回调接口
	private ICustomListener listener = new ICustomListener() {

		@Override
		public void onCustomListener(int id, Object result, int position) {
			ImsEverydayListen dayListen = (ImsEverydayListen) result;
		}
	};
}
