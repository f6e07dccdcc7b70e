/*
 * Shows a paged, filterable list of daily-listen audio items and controls their playback through a
 * bound NatureService. Three popups set the hot word, department and region filters. Each choice
 * is saved to preferences under "daylistenmgr", restored by getLoacal, and triggers setRefresh,
 * which resets paging and calls GetDayListen. Each item's playback state lives in m_lists as
 * isPlaying (1 playing, 0 paused, -1 idle) and m_progress. That state is updated by list taps,
 * EventBus posts and the service broadcasts handled by ProgressReceiver. A non-empty "key" extra
 * hides the filter header, turns the list into a keyword search and highlights the key in titles.
 */
package cn.jalvira.activity.homePage.daylisten;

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
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.SearchActivity;
import cn.jalvira.adapter.DayListenListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.DayListenHotKeyListEntity;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsEverydayListen;
import cn.jalvira.model.PoliticalMap;
import cn.jalvira.popupwindow.PopupWindowArea;
import cn.jalvira.popupwindow.PopupWindowHotkey;
import cn.jalvira.popupwindow.PopupWindowSystem;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.DayListenViewModel;
import cn.jalvira.viewModel.SearchViewModel;
import cn.jalvira.viewModel.UtilModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 每日一听 列表
 */
public class DayListenActivity extends BaseActivity
{

	/**
	 * Items on screen. The same list is given to the adapter and to the service on startPlay. A
	 * refresh clears it and each loaded page is appended.
	 */
	private ArrayList<ImsEverydayListen> m_lists;

	private DayListenListAdapter m_adapter;

	private LinearLayout m_layoutHotkey, m_layoutArea, m_layoutSystem, m_layoutHead;

	private TextView m_textArea, m_textSystem, m_textHotkey, m_textTitle;

	/**
	 * Offset sent with the next page request. setRefresh resets it to 0, and each non-empty page
	 * advances it by the number of items returned.
	 */
	private int m_index = 0;

	/**
	 * When true, the next successful or empty response clears m_lists before adding items.
	 * setRefresh sets it, and so does onLoad when no page has been loaded yet.
	 */
	private boolean m_isRefresh = true;

	private PullRefreshListView m_listview;

	private PopupWindowSystem m_popupWindowSystem;

	private PopupWindowArea m_popupWindowArea;

	private PopupWindowHotkey m_popupWindowHotkey;

	private ArrayList<String> m_listHotKey;

	/**
	 * Index in m_lists of the item last tapped or reported by the service. It stays -1 until then,
	 * so the play button does nothing.
	 */
	private int m_currentMusic = -1;

	/**
	 * Search keyword from the launching intent. Empty means filter mode and non-empty means search
	 * mode.
	 */
	private String m_key = "";

	/**
	 * Current filter values, where empty means no filter. They are saved in this fixed order:
	 * hotkey, department, province, city, district, place.
	 */
	private String m_szHotkey = "", m_szDepartment = "", m_szProvince = "", m_szCity = "", m_szDistrict = "",
			m_szPlace = "", m_szPosition;

	private ImageView m_imagePlay;

	private LinearLayout m_layoutTv;

	/**
	 * Assigned only in onServiceConnected, so it is null until the asynchronous bind completes.
	 * play and startPlay dereference it.
	 */
	private NatureService.NatureBinder m_natureBinder;

	/**
	 * 是否在主界面搜索 0 主界面，1搜索页面
	 */
	public static String m_isDaylistenSearch = "0";

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override protected void initVariables()
	{
		// bindService returns at once, and the binder arrives later through serviceConnection.
		connectToNatureService();
		m_key = getIntent().getStringExtra("key");

		m_szPosition = getIntent().getStringExtra("position");

		// The hotkey popup and the adapter receive these lists by reference, so later calls mutate
		// them in place and never replace them.
		m_listHotKey = new ArrayList<String>();
		listTemp = new ArrayList<DayListenHotKeyListEntity>();
		m_lists = new ArrayList<ImsEverydayListen>();
	}

	@Override protected void initViews(Bundle savedInstanceState)
	{
		m_layoutHead = (LinearLayout) findViewById(R.id.layout_head);

		setTitle("每日一听");

		// The filter header is shown only in filter mode. Search mode has no filters to choose.
		if (StringUtils.isEmpty(m_key))
		{
			m_layoutHead.setVisibility(View.VISIBLE);
		}
		else
		{
			m_layoutHead.setVisibility(View.GONE);
		}

		m_layoutHotkey = (LinearLayout) getViewById(R.id.layout_hotkey);
		m_layoutArea = (LinearLayout) getViewById(R.id.layout_area);
		m_layoutSystem = (LinearLayout) getViewById(R.id.layout_system);
		m_textHotkey = (TextView) getViewById(R.id.text_hotkey);
		m_textArea = (TextView) getViewById(R.id.text_area);
		m_textSystem = (TextView) getViewById(R.id.text_system);

		m_imagePlay = (ImageView) getViewById(R.id.image_play);
		m_layoutTv = (LinearLayout) getViewById(R.id.layout_tv);
		m_textTitle = (TextView) getViewById(R.id.text_title);

		m_listview = (PullRefreshListView) getViewById(R.id.list_view);

		m_imagePlay.setOnClickListener(new View.OnClickListener()
		{

			@Override public void onClick(View v)
			{
				// -1 means no item has been selected yet, so the toggle is skipped.
				if (m_currentMusic >= 0)
				{
					EventBus.getDefault().post("MainPouseActivity");
					play(m_currentMusic);
				}
			}

		});

		m_layoutHotkey.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// The popup receives the current hot word and the shared m_listHotKey.
				// GetDayListenHotkey refills that list in place.
				m_popupWindowHotkey = new PopupWindowHotkey(DayListenActivity.this, v, v.getWidth(), null,
						m_szHotkey, m_listHotKey)
				{
					@Override public void SelectType(String positionLeft, String positionMiddle,
							String positionRight, String districtID, String city, String distinct)
					{
						m_szHotkey = positionRight;
						m_textHotkey.setText(m_szHotkey);

						// "不限" is the entry placed first in m_listHotKey. Choosing it clears the
						// hot word filter and restores the placeholder label.
						if ("不限".equals(m_szHotkey))
						{
							m_szHotkey = "";
							m_textHotkey.setText("热词");
						}

						// Each value is followed by " -". With hotkey "A" and the rest empty this
						// gives "A - - - - - ", which getLoacal splits on "-" into six parts and
						// trims back to "A" and five empty strings.
						SetMgr.PutString("daylistenmgr", m_szHotkey + " -" + m_szDepartment + " -" + m_szProvince
								+ " -" + m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");

						setRefresh();
						super.SelectType(positionLeft, positionMiddle, positionRight, districtID, city, distinct);
					}
				};
				m_popupWindowHotkey.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				m_popupWindowHotkey.setOnDismissListener(new PopupWindow.OnDismissListener()
				{

					@Override public void onDismiss()
					{

					}
				});
				CMTool.showPopupdown(m_popupWindowHotkey, m_layoutHotkey);
			}

		});

		m_layoutArea.setOnClickListener(new View.OnClickListener()
		{

			@Override public void onClick(View v)
			{
				m_popupWindowArea = new PopupWindowArea(DayListenActivity.this, v, v.getWidth(), null,
						"daylistenmgr", true)
				{

					@Override public void SelectType(String positionLeft, String positionMiddle, String positionRight,
							String districtID, String city, String distinct)
					{
						// The popup returns place, province, city and district. "全部" at one level
						// clears that level and every level below it.
						m_szPlace = positionRight;
						m_szProvince = districtID;
						m_szCity = city;
						m_szDistrict = distinct;

						if ("全部".equals(m_szProvince))
						{
							m_szProvince = "";
							m_szCity = "";
							m_szDistrict = "";
							m_textArea.setText("地域");
						}

						if ("全部".equals(m_szCity))
						{
							m_szCity = "";
							m_szDistrict = "";
						}

						if ("全部".equals(m_szDistrict))
						{
							m_szDistrict = "";
						}

						// These checks run from broad to narrow, so the label ends on the most
						// specific non-empty level. For example, province P with city "全部" leaves
						// the label P. A chosen place overrides all of them below.
						if (!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince))
						{
							m_textArea.setText(m_szProvince);
						}

						if (!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity))
						{
							m_textArea.setText(m_szCity);
						}

						if (!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict))
						{
							m_textArea.setText(m_szDistrict);
						}

						// With no place chosen, a department from this fixed list is dropped. A
						// chosen place always drops the department. Both paths reset the system
						// label to its placeholder.
						if (StringUtils.isEmpty(m_szPlace))
						{

							String[] departmentArray = new String[] { "国务院", "发改委", "科技部", "工信部", "财政部", "农业部",
									"商务部" };

							for (int i = 0; i < departmentArray.length; i++)
							{
								if (departmentArray[i].equals(m_szDepartment))
								{
									m_szDepartment = "";
									m_textSystem.setText("系统");
									break;
								}
							}

						}
						else
						{
							m_textArea.setText(m_szPlace);
							m_szDepartment = "";
							m_textSystem.setText("系统");
						}

						SetMgr.PutString("daylistenmgr", m_szHotkey + " -" + m_szDepartment + " -" + m_szProvince
								+ " -" + m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");

						setRefresh();
						super.SelectType(positionLeft, positionMiddle, positionRight, districtID, city, distinct);
					}
				};
				m_popupWindowArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				m_popupWindowArea.setOnDismissListener(new PopupWindow.OnDismissListener()
				{

					@Override public void onDismiss()
					{

					}
				});
				CMTool.showPopupdown(m_popupWindowArea, m_layoutArea);
			}

		});

		m_layoutSystem.setOnClickListener(new View.OnClickListener()
		{

			@Override public void onClick(View v)
			{
				// The popup is passed the current area label text along with the current
				// department.
				String szTemp = m_textArea.getText().toString().trim();

				m_popupWindowSystem = new PopupWindowSystem(DayListenActivity.this, v, v.getWidth(), null,
						m_szDepartment, szTemp)
				{

					@Override public void SelectType(String positionLeft, String positionMiddle, String positionRight,
							String districtID, String city, String distinct)
					{
						// The department comes from positionMiddle, while the other popups read
						// positionRight.
						m_szDepartment = positionMiddle;
						m_textSystem.setText(m_szDepartment);

						if ("全部".equals(m_szDepartment))
						{
							m_szDepartment = "";
							m_textSystem.setText("系统");
						}

						SetMgr.PutString("daylistenmgr", m_szHotkey + " -" + m_szDepartment + " -" + m_szProvince
								+ " -" + m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");

						setRefresh();
						super.SelectType(positionLeft, positionMiddle, positionRight, districtID, city, distinct);
					}
				};
				m_popupWindowSystem.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				m_popupWindowSystem.setOnDismissListener(new PopupWindow.OnDismissListener()
				{

					@Override public void onDismiss()
					{

					}
				});
				CMTool.showPopupdown(m_popupWindowSystem, m_layoutSystem);
			}

		});

		// The adapter reports row actions through listener. Only type 3, share, is handled.
		m_adapter = new DayListenListAdapter(this, m_lists, R.layout.list_item_home_day_listen, listener);
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Records in the static flag whether the tap came from filter mode ("0") or search
				// mode ("1").
				if (StringUtils.isEmpty(m_key))
				{
					m_isDaylistenSearch = "0";
				}
				else
				{
					m_isDaylistenSearch = "1";
				}

				m_currentMusic = position;

				((MyApplication) getApplication()).m_szDaylisten = m_lists.get(position).title;

				// The app-wide m_szListen holds the id of the last tapped item. The event posted
				// differs depending on whether the same item is tapped again, and then the id is
				// overwritten.
				if (((MyApplication) getApplication()).m_szListen.equals(m_lists.get(position).base_Id))
				{
					EventBus.getDefault().post("MainPouseActivity");
				}
				else
				{
					EventBus.getDefault().post("MainWindow");
				}

				((MyApplication) getApplication()).m_szListen = m_lists.get(position).base_Id;

				// An item already playing or paused is only toggled by play(). Only an idle item
				// (-1) starts fresh from position 0 in the final branch.
				if (m_lists.get(m_currentMusic).isPlaying == 1)
				{
					play(m_currentMusic);
					if (!CMTool.CheckNetwork(DayListenActivity.this))
					{
						toast("网络请求异常，请稍后重试！");
					}
					return;
				}
				else if (m_lists.get(m_currentMusic).isPlaying == 0)
				{
					play(m_currentMusic);
					if (!CMTool.CheckNetwork(DayListenActivity.this))
					{
						toast("网络请求异常，请稍后重试！");
					}
					return;
				}
				else
				{

					m_oldProgress = 0;
					m_currentPosition = 0;

					m_textTitle.setText(Html.fromHtml(m_lists.get(m_currentMusic).title));
					m_imagePlay.setImageResource(R.mipmap.daylisten_pause);

					// Every other row is cleared so that exactly one item is marked as current.
					for (int i = 0; i < m_lists.size(); i++)
					{
						m_lists.get(i).isPlaying = -1;
						m_lists.get(i).m_progress = 0;
					}

					m_lists.get(m_currentMusic).isPlaying = 1;
					m_adapter.refresh(m_lists);
					EventBus.getDefault().post(new HidePopEntity());
					// The whole list and the start index are handed to the service, which requires
					// the binder to be connected by now.
					m_natureBinder.startPlay(m_currentMusic, m_currentPosition, m_lists);
				}

			}

		});

		m_listview.setAdapter(m_adapter);
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener()
		{

			@Override public void onRefresh()
			{
				setRefresh();
			}

			@Override public void onLoad()
			{
				// A load-more pull before any page has arrived (m_index 0) is treated as a
				// refresh, so the list is replaced rather than appended.
				m_isRefresh = m_index == 0;
				GetDayListen();
			}

		});

		m_listview.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// isStop is false while the user drags or flings. ProgressReceiver skips adapter
				// refreshes during that time so scrolling is not disturbed.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
				{
					EventBus.getDefault().post(new HidePopEntity());
				}

				if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING)
				{
					isStop = false;
				}
				else
				{
					isStop = true;
				}

			}

			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
				if (StringUtils.isEmpty(m_lists))
				{
					return;
				}

				try
				{

					// The bar m_layoutTv is hidden when the current item sits below the first
					// visible row. Otherwise it is shown for a playing or paused item. Item 0 is
					// the exception and shows only once scrolled past. Example: current 3 with
					// first visible 5 shows it, and first visible 2 hides it. With m_currentMusic
					// at -1 the get throws and the catch leaves the bar unchanged.
					if (m_currentMusic > firstVisibleItem)
					{
						m_layoutTv.setVisibility(View.GONE);
					}
					else
					{

						if (m_lists.get(m_currentMusic).isPlaying == 1
								|| m_lists.get(m_currentMusic).isPlaying == 0)
						{
							if (m_currentMusic == 0)
							{
								if (m_currentMusic < firstVisibleItem)
								{
									m_layoutTv.setVisibility(View.VISIBLE);
								}
								else
								{
									m_layoutTv.setVisibility(View.GONE);
								}
							}
							else
							{
								m_layoutTv.setVisibility(View.VISIBLE);
							}

						}
					}

				}
				catch (Exception e)
				{

				}

			}
		});

	}

	@Override public void action_Right1Image(View v)
	{
		// Opens the search screen in daily-listen mode. That screen reads m_isDaylistenSearch and
		// reposts selections.
		Intent intent = new Intent(DayListenActivity.this, SearchActivity.class);
		intent.putExtra("type", SearchViewModel.SearchDaylisten);
		jumpActivity(intent);
	}

	@Override protected void loadData()
	{
		// Hot words cached by an earlier GetDayListenHotkey success, defaulting to an empty JSON
		// array. "不限" is then put at index 0 so the popup can clear the filter.
		List<String> listStr = JsonUtil.convertJsonToList(SetMgr.GetString("dayListenHotKey", "[]"),
				new TypeToken<List<String>>()
				{
				}.getType());

		for (int i = 0; i < listStr.size(); i++)
		{
			m_listHotKey.add(listStr.get(i));
		}
		m_listHotKey.add(0, "不限");

		// Saved filters and cached hot-word entities are restored before the first request, so
		// setRefresh queries with them and can map the hot word title to its id.
		getLoacal();
		GetDayListenHotkey();
		m_listview.startFirst();
		setRefresh();
	}

	private boolean isStop = true;

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// 当该组件被成功绑定时，回调该方法
			// 取得Binder
			m_natureBinder = (NatureService.NatureBinder) service;
			// Synchronises the play button icon with the service state as soon as the binder is
			// available.
			if (m_natureBinder.isPlaying())
			{
				m_imagePlay.setImageResource(R.mipmap.daylisten_pause);
			}
			else
			{
				m_imagePlay.setImageResource(R.mipmap.daylisten_play);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{

		}

	};

	/**
	 * Toggles the service between pause and start regardless of which item is playing. The
	 * position only decides which row receives the new flag, 0 or 1. It returns early on an empty
	 * list and needs a non-null binder.
	 */
	private void play(int position)
	{

		if (StringUtils.isEmpty(m_lists))
		{
			return;
		}
		// 如果是正在播放
		if (m_natureBinder.isPlaying())
		{
			m_natureBinder.pouse();
			m_imagePlay.setImageResource(R.mipmap.daylisten_play);
			m_lists.get(position).isPlaying = 0;
			m_adapter.refresh(m_lists);
		}
		else
		{
			m_natureBinder.start();
			m_imagePlay.setImageResource(R.mipmap.daylisten_pause);
			m_lists.get(position).isPlaying = 1;
			m_adapter.refresh(m_lists);
		}
	}

	/**
	 * 查询每日一听
	 */
	private void GetDayListen()
	{

		String id = "";

		// Maps the chosen hot word title to its base_Id through listTemp, and the last match wins.
		// With no match, an empty id is sent.
		for (int i = 0; i < listTemp.size(); i++)
		{
			if (m_szHotkey.equals(listTemp.get(i).title))
			{
				id = listTemp.get(i).base_Id;
			}
		}

		// Filter mode sends offset, page size 10, hot word id, place (or "中央" when the department
		// is "国务院"), region parts and department. Search mode sends only offset, size and the key.
		DayListenViewModel.FetchDayListen(DayListenActivity.this, StringUtils.isEmpty(m_key)

		? UtilHttpRequest.getIDayListenResource().FetchDayListen(m_index, 10L, id, ("国务院"
				.equals(m_szDepartment) ? "中央" : m_szPlace), m_szProvince, m_szCity, m_szDistrict, m_szDepartment, "")

				: UtilHttpRequest.getIDayListenResource().FetchDayListen(m_index, 10L, "", "", "", "",
						"", "", m_key),

				new ResultArrayCallBack()
				{

					@Override public void onSuccess(List lists)
					{
						// The first response after a refresh replaces the old rows, and the flag
						// is cleared so later pages append.
						if (m_isRefresh)
						{
							m_isRefresh = false;
							m_lists.clear();
						}

						onRefreshComplete();
						// Called before the empty check, so a short or empty page still turns off
						// load-more.
						setMore(lists);

						if (StringUtils.isEmpty(lists))
						{

						}
						else
						{
							m_lists.addAll(lists);

							if (!StringUtils.isEmpty(m_key))
							{
								// Only the newly appended rows are highlighted. For example, with
								// 20 items after adding 10, i runs from 10 to 19, so earlier rows
								// are not wrapped twice.
								for (int i = m_lists.size() - lists.size(); i < m_lists.size(); i++)
								{
									m_lists.get(i).title = m_lists.get(i).title.replace(m_key,
											CMTool.SetRedText(m_key));
								}
							}

							// The next request's offset becomes the number of items loaded so far,
							// such as 0, then 10, then 20.
							m_index += lists.size();
						}

						m_adapter.notifyDataSetChanged();
						int count = m_lists.size();

						if (m_natureBinder != null)
						{
							m_natureBinder.notifyActivity();
						}

						count = m_lists.size();

						updateSuccessView();

					}

					@Override public void onFailure(String error)
					{
						onRefreshComplete();

						// Only HttpResultEmpty during a refresh clears the list. Other errors keep
						// the rows already shown.
						if (error != null)
						{
							if (error.equals(Cmd.HttpResultEmpty))
							{
								if (m_isRefresh)
								{
									m_isRefresh = false;
									m_lists.clear();
								}

								m_adapter.notifyDataSetChanged();
							}
						}

						updateSuccessView();
					}
				});
	}

	/**
	 * 刷新
	 */
	private void setRefresh()
	{
		m_index = 0;
		m_isRefresh = true;
		GetDayListen();
	}

	/**
	 * 刷新完成
	 */
	private void onRefreshComplete()
	{
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	/**
	 * 加载更多设置
	 */
	private void setMore(List<?> lists)
	{
		// A null page leaves load-more on. A page under the size of 10 means no more data, so 7
		// items disables pull-to-load and 10 keeps it on.
		if (lists == null)
		{
			m_listview.setHasMoreData(true);
			return;
		}

		if (lists.size() >= 10)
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

	private void connectToNatureService()
	{
		// The bind uses the application context, and onDestroy unbinds through the same context
		// with the same connection, as the bind and unbind pair requires.
		Intent nature = new Intent(getApplicationContext(), NatureService.class);
		getApplicationContext().bindService(nature, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override protected void onResume()
	{
		super.onResume();

		// With no item recorded app-wide, every row is set back to idle.
		if (StringUtils.isEmpty(((MyApplication) getApplication()).m_szListen))
		{
			Reset();
		}
		updataProgress();
	}

	public void updataProgress()
	{

		// A receiver is registered on resume unless one is still registered. onStop unregisters it
		// once, guarded by m_bIsUnRegister.
		registerReceiver();

		if (m_natureBinder != null)
		{
			m_natureBinder.notifyActivity();
		}

		// Re-marks playback from the app-wide id. The matching row gets m_oldProgress and
		// isPlaying 1, and every other row is reset to idle.
		if (m_lists != null)
		{
			for (int i = 0; i < m_lists.size(); i++)
			{
				if (((MyApplication) getApplication()).m_szListen.equals(m_lists.get(i).base_Id))
				{
					m_textTitle.setText(Html.fromHtml(m_lists.get(i).title));
					m_lists.get(i).m_progress = m_oldProgress;
					m_lists.get(i).isPlaying = 1;
				}
				else
				{
					m_lists.get(i).isPlaying = -1;
					m_lists.get(i).m_progress = 0;
				}
			}
		}

		m_adapter.refresh(m_lists);

	}

	@Override protected void onStop()
	{
		super.onStop();
		// The flag makes sure the receiver is unregistered only once. Unregistering a receiver
		// that is not registered throws.
		if (!m_bIsUnRegister)
		{
			m_bIsUnRegister = true;
			getApplicationContext().unregisterReceiver(m_progressReceiver);
		}
	}

	/**
	 * 注册接收器
	 */
	public void registerReceiver()
	{
		/** ProgressReceiver **/
		if (m_progressReceiver != null && !m_bIsUnRegister)
		{
			return;
		}
		m_bIsUnRegister = false;

		m_progressReceiver = new ProgressReceiver();
		IntentFilter filter = new IntentFilter();

		filter.addAction(NatureService.ACTION_UPDATE_PROGRESS);
		filter.addAction(NatureService.ACTION_UPDATE_DURATION);
		filter.addAction(NatureService.ACTION_UPDATE_CURRENT_MUSIC);

		getApplicationContext().registerReceiver(m_progressReceiver, filter);
	}

	@Override public int getMainLayout()
	{
		return R.layout.activity_home_day_listen;
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		// Detaches the adapter from EventBus and releases the service bind made in
		// connectToNatureService.
		m_adapter.unregistEventBus();
		getApplicationContext().unbindService(serviceConnection);
	}

	public boolean m_bIsUnRegister;
	public ProgressReceiver m_progressReceiver;

	/**
	 * Receives service broadcasts for progress, current track and duration, and applies them to
	 * m_lists on the main thread. Entities not found in m_lists are ignored, so results from
	 * another list do not move the selection.
	 */
	class ProgressReceiver extends BroadcastReceiver
	{

		@Override public void onReceive(Context contex, Intent intent)
		{

			String action = intent.getAction();
			try
			{
				if (NatureService.ACTION_UPDATE_PROGRESS.equals(action))
				{
					int progress = intent.getIntExtra(NatureService.ACTION_UPDATE_PROGRESS, 0);
					ImsEverydayListen entity = (ImsEverydayListen) intent
							.getParcelableExtra(NatureService.ACTION_UPDATE_PROGRESS_ENTITY);

					if (!m_lists.contains(entity))
					{
						return;
					}

					m_currentMusic = m_lists.indexOf(entity);

					if (progress > 0)
					{
						m_currentPosition = progress;
						try
						{
							// Integer percentage computed as (position/1000*100)/(max/1000). For
							// example, 45500 and 180000 give 45*100/180 = 25. A max below 1000
							// divides by zero, and the catch leaves the old progress.
							m_lists.get(m_currentMusic).m_progress = (m_currentPosition / 1000 * 100)
									/ (m_currentMax / 1000);
						}
						catch (Exception e)
						{

						}

						// Only a rise in progress updates the row, and the redraw happens only
						// when the list is not scrolling.
						if (m_lists.get(m_currentMusic).m_progress > m_oldProgress)
						{
							m_oldProgress = m_lists.get(m_currentMusic).m_progress;
							if (isStop)
								m_adapter.refresh(m_lists);
						}
					}
				}
				else if (NatureService.ACTION_UPDATE_CURRENT_MUSIC.equals(action))
				{

					ImsEverydayListen entity = (ImsEverydayListen) intent
							.getParcelableExtra(NatureService.ACTION_UPDATE_CURRENT_MUSIC_ENTITY);
					if (!m_lists.contains(entity))
					{
						return;
					}

					// A new track restarts progress tracking. All rows are cleared, and the
					// current row is marked 1 or 0 according to the binder's state.
					m_currentMusic = m_lists.indexOf(entity);
					m_oldProgress = 0;

					if (StringUtils.isEmpty(m_lists))
					{
						return;
					}
					for (int i = 0; i < m_lists.size(); i++)
					{
						m_lists.get(i).isPlaying = -1;
						m_lists.get(i).m_progress = 0;
					}

					if (m_natureBinder.isPlaying())
					{
						m_lists.get(m_currentMusic).isPlaying = 1;
					}
					else
					{
						m_lists.get(m_currentMusic).isPlaying = 0;
					}

					m_textTitle.setText(Html.fromHtml(m_lists.get(m_currentMusic).title));
					m_adapter.refresh(m_lists);

				}
				else if (NatureService.ACTION_UPDATE_DURATION.equals(action))
				{
					// Stores the duration that later progress broadcasts divide by. It stays 0
					// until this action arrives.
					m_currentMax = intent.getIntExtra(NatureService.ACTION_UPDATE_DURATION, 0);
				}
			}
			catch (Exception e)
			{
				if (m_natureBinder != null)
				{
					m_natureBinder.notifyActivity();
				}
			}
		}

	}

	/**
	 * m_oldProgress is the highest percentage shown for the current item and is reset on a track
	 * change. m_currentMax and m_currentPosition hold the last duration and position from the
	 * service.
	 */
	private int m_oldProgress, m_currentMax, m_currentPosition;

	/**
	 * Hot word entities with title and base_Id, loaded from cache or the network. GetDayListen
	 * uses them to turn a title into an id.
	 */
	private List<DayListenHotKeyListEntity> listTemp;

	/**
	 * 获取本地
	 */

	private void getLoacal()
	{
		// Loads cached hot-word entities, then parses the saved filter string into its six parts.
		// Province and city go through PoliticalMap lookups. The area label ends on the most
		// specific non-empty value, with place winning over district, city and province.
		listTemp = JsonUtil.convertJsonToList(
				SetMgr.GetString("dayListenListHot", "[]"),
				new TypeToken<List<DayListenHotKeyListEntity>>()
				{
				}.getType());
		{

			String areaTemp = SetMgr.GetString("daylistenmgr", "");

			if (areaTemp != null && !areaTemp.equals(""))
			{

				String[] temp = areaTemp.split("-");
				m_szHotkey = temp[0].trim();
				m_szDepartment = temp[1].trim();
				m_szProvince = PoliticalMap.getProvinceName(getResources(), temp[2].trim());
				m_szCity = PoliticalMap.getCityName(getResources(), m_szProvince, temp[3].trim());
				m_szDistrict = temp[4].trim();
				m_szPlace = temp[5].trim();

				if (!StringUtils.isEmpty(m_szHotkey))
				{
					m_textHotkey.setText(m_szHotkey);
				}

				if (!StringUtils.isEmpty(m_szDepartment))
				{
					m_textSystem.setText(m_szDepartment);
				}

				if (!StringUtils.isEmpty(m_szProvince))
				{
					m_textArea.setText(m_szProvince);
				}

				if (!StringUtils.isEmpty(m_szCity))
				{
					m_textArea.setText(m_szCity);
				}

				if (!StringUtils.isEmpty(m_szDistrict))
				{
					m_textArea.setText(m_szDistrict);
				}

				if (!StringUtils.isEmpty(m_szPlace))
				{
					m_textArea.setText(m_szPlace);
				}
			}
		}
	}

	/**
	 * 查询热词
	 */

	private void GetDayListenHotkey()
	{
		// On success, listTemp and m_listHotKey are replaced, and both the entity JSON and the
		// title list are cached. The title list is cached only when non-empty. "不限" goes back at
		// index 0, and on failure the cached values stay in use.
		UtilModel.FetchList(DayListenActivity.this, UtilHttpRequest.getIDayListenResource().FetchDayListenHotkey(),
				new ResultArrayCallBackNew()
				{
					@SuppressWarnings("unchecked") @Override public void onSuccess(ArrayList listTempNew)
					{

						m_listHotKey.clear();
						List<String> list = new ArrayList<String>();

						listTemp = listTempNew;

						SetMgr.PutString("dayListenListHot", JsonUtil.getJson((Object) listTemp));

						for (int i = 0; i < listTemp.size(); i++)
						{
							list.add(listTemp.get(i).title);
						}

						for (int i = 0; i < listTemp.size(); i++)
						{
							m_listHotKey.add(listTemp.get(i).title);
						}

						if (!StringUtils.isEmpty(list))
						{
							SetMgr.PutString("dayListenHotKey", JsonUtil.getJson((Object) list));
						}
						m_listHotKey.add(0, "不限");

					}

					@Override public void onFailure(String error)
					{
						if (error != null)
						{
							if (error.equals(Cmd.HttpResultEmpty))
							{
							}
						}

					}
				});

	}

	@Subscribe
	public void onEventMainThread(String arg)
	{

		// The string "DayListenActivity" clears all row marks. "DayListen" re-syncs the marks to
		// the app-wide m_szListen the same way updataProgress does.
		if (arg != null && arg.equals("DayListenActivity"))
		{
			Reset();
		}
		else if (arg != null && arg.equals("DayListen"))
		{
			for (int i = 0; i < m_lists.size(); i++)
			{

				if (((MyApplication) getApplication()).m_szListen.equals(m_lists.get(i).base_Id))
				{
					m_textTitle.setText(Html.fromHtml(m_lists.get(i).title));
					m_lists.get(i).m_progress = m_oldProgress;
					m_lists.get(i).isPlaying = 1;
				}
				else
				{
					m_lists.get(i).isPlaying = -1;
					m_lists.get(i).m_progress = 0;
				}
			}

			m_adapter.refresh(m_lists);
		}
	}

	@Subscribe
	public void onEventMainThread(ImsEverydayListen entity)
	{
		// Acts like tapping the row whose base_Id matches. It toggles a playing or paused row, or
		// starts an idle one from 0. It posts no EventBus events and does not check the network.
		for (int i = 0; i < m_lists.size(); i++)
		{

			if (entity.base_Id.equals(m_lists.get(i).base_Id))
			{
				m_currentMusic = i;

				if (m_lists.get(m_currentMusic).isPlaying == 1)
				{
					play(m_currentMusic);
					return;
				}
				else if (m_lists.get(m_currentMusic).isPlaying == 0)
				{
					play(m_currentMusic);
					return;
				}
				else
				{

					m_oldProgress = 0;
					m_currentPosition = 0;

					m_textTitle.setText(Html.fromHtml(m_lists.get(m_currentMusic).title));
					m_imagePlay.setImageResource(R.mipmap.daylisten_pause);

					for (int j = 0; j < m_lists.size(); j++)
					{
						m_lists.get(j).isPlaying = -1;
						m_lists.get(j).m_progress = 0;
					}

					m_lists.get(m_currentMusic).isPlaying = 1;
					m_adapter.refresh(m_lists);
					m_natureBinder.startPlay(m_currentMusic, m_currentPosition, m_lists);
				}

			}
		}

	}

	/**
	 * Sets every row to idle with zero progress and redraws, without touching the service.
	 */
	private void Reset()
	{
		for (int i = 0; i < m_lists.size(); i++)
		{
			m_lists.get(i).isPlaying = -1;
			m_lists.get(i).m_progress = 0;
		}

		m_adapter.refresh(m_lists);
	}

	private void InitMenuPopWindow(final ImsEverydayListen imsEverydayListen)
	{
		// Builds the share URL from the item's base_Id and uses the title as both the share title
		// and its text.
		String url = String.format("http://m.share.example/VoiceView.aspx?id=%s", imsEverydayListen.base_Id);
		CMTool.showShare(imsEverydayListen.title, url, imsEverydayListen.title, false, null, null, null, "");
	}

	/**
	 * Adapter callback for row actions. The object is cast to the row's item, and type 3 opens
	 * sharing for it.
	 */
	private ICustomListener listener = new ICustomListener()
	{

		@Override
		public void onCustomListener(int type, Object object, int data)
		{
			ImsEverydayListen entity = (ImsEverydayListen) object;

			// 3: 分享
			if (type == 3)
			{
				InitMenuPopWindow(entity);
			}
		}
	};
}
