/*
 * Shows the signed-in user's favorited policy-interpretation news as a paged list, with
 * pull-to-refresh, load-more, deletion of checked rows, delete-all, and a per-row popup for
 * removing one entry. FetchFavoriteList asks the server for m_rowcount rows starting at
 * m_startrow, wraps the results in ImsNewsMark objects and appends them to m_lists, which the
 * inner adapter reads directly. m_startrow and m_bIsRefresh are shared paging state: a refresh
 * resets the offset and marks the next successful response to replace the list, and deletions
 * lower the offset. The adapter registers with EventBus when it is built, and onDestroy
 * unregisters it; HidePopEntity events close the open row popup.
 */
package cn.jalvira.activity.homePage.collect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.policy.NewsInterpretationViewActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.ImsNewsMark;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class NewsFavoriteInterpretListFragment extends BaseFragment {
	/**
	 * Backing rows shared with MyAdapter, which indexes this field directly; the adapter
	 * constructor does not keep the list it is given.
	 */
	private List<ImsNewsMark> m_lists = new ArrayList<>();
	private MyAdapter m_adapter;
	private PullRefreshListView m_listview;
	/**
	 * Offset of the next page. It grows by the number of rows received, drops by one per deleted
	 * row, and returns to 0 on refresh.
	 */
	private int m_startrow = 0;
	private int m_rowcount = 10;
	/**
	 * True while the next successful fetch should replace the list instead of appending to it.
	 */
	private	boolean m_bIsRefresh = true;
	/**
	 * Delete bar; its visibility also decides whether the adapter shows row checkboxes.
	 */
	private RelativeLayout m_layoutDel;
	private TextView m_btnCancle;
	private TextView m_btnDelete;
	private TextView m_btnAllDelete;
	private MyApplication m_application;

	@Override
	public int getMainLayout() {
		return R.layout.activity_news_favorite;
	}

	/**
	 * Restarts paging at the first page; the old rows stay visible until the response arrives and
	 * the success callback clears them.
	 */
	private void setRefresh(){
		m_startrow=0;
		m_bIsRefresh = true;
		FetchFavoriteList();
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getActivity().getApplication();
		m_adapter = new MyAdapter(getActivity(), m_lists);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listview = (PullRefreshListView) getViewById(R.id.list_news);
		m_layoutDel = (RelativeLayout)getViewById(R.id.layout_del);
		m_btnCancle = (TextView)getViewById(R.id.button_cancle);
		m_btnDelete = (TextView)getViewById(R.id.button_delete);
		m_btnAllDelete = (TextView)getViewById(R.id.button_all_delete);

		m_listview.setAdapter(m_adapter);
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// Keeps m_startrow, so the requested page begins right after the rows already
				// held.
				m_bIsRefresh = false;
				FetchFavoriteList();
			}
		});

		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The "-1" id makes the adapter hide any open popup without animation before
				// leaving the screen.
				EventBus.getDefault().post(new HidePopEntity("-1"));

				ImsNewsMark mark = m_lists.get(position);
				Intent intent = new Intent(getActivity(), NewsInterpretationViewActivity.class);
				intent.putExtra("newsid", mark.m_imsNews.m_szNewsID);
				intent.putExtra("type", "政策解读");
				intent.putExtra("typemark", "favorite");
				intent.putExtra("isCollection", 1l);
				intent.putExtra("isFromMy", true);

				// Request code 33 is matched in onActivityResult, where RESULT_OK triggers a
				// refresh.
				startActivityForResult(intent,33);

				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		m_btnAllDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (m_lists.size() == 0) {
					toast("没有要删除的收藏信息");
					return ;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("删除收藏");
				builder.setMessage("删除全部收藏？");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								DeleteAll();
							}
						});

				// Marks every row selected while the confirm dialog is open; the negative button
				// and dialog cancel clear the marks again.
				for (int i = 0; i < m_lists.size(); ++i) {
					m_lists.get(i).m_bSelected = true;
					m_adapter.notifyDataSetChanged();
				}

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < m_lists.size(); ++i) {
							m_lists.get(i).m_bSelected = false;
							m_adapter.notifyDataSetChanged();
						}
					}
				});

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						for (int i = 0; i < m_lists.size(); ++i) {
							m_lists.get(i).m_bSelected = false;
							m_adapter.notifyDataSetChanged();
						}
					}
				});

				builder.create();
				builder.show();
			}
		});

		m_btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Counts checked rows; with none checked only a toast is shown.
				int num = 0;
				for (int i = 0; i < m_lists.size(); ++i) {
					if (m_lists.get(i).m_bSelected)
						num++;
				}

				if (num == 0) {
					toast("至少选择一条收藏记录进行删除");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("删除收藏");
					builder.setMessage("删除所选收藏？");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,  int which) {
									// Sends one delete request per checked row; each success
									// callback removes only the rows matching its own id.
									for (int i = 0; i < m_lists.size(); ++i) {
										if (m_lists.get(i).m_bSelected) {
											DeleteFavourite("" + m_lists.get(i).m_imsNews.m_szNewsID);
										}
									}
								}
							});
					builder.setNegativeButton("取消",  null);
					builder.create();
					builder.show();
				}
			}
		});


		m_btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Redrawn rows call setChecked(false) after their check listener is attached, so a
				// checkbox that was checked also has its m_bSelected flag cleared.
				m_layoutDel.setVisibility(View.GONE);
				m_adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void loadData() {
		setRefresh();
	}

	/**
	 * Only XNS_IM / FETCH_FAVORITE packets are handled; other combinations are ignored.
	 */
	public void OnC2SReceivedPacket(CmdPacket packet) {
		String xns = packet.GetXns();
		String cmd = packet.GetCmd();
		if (xns.equals("XNS_IM")) {
			if (cmd.equals("FETCH_FAVORITE")) {
				OnFetchNewsList(packet);
			}
		}
	}

	private void OnFetchNewsList(CmdPacket packet) {
		ImsNewsMark mark = new ImsNewsMark();
		// Fills the mark's own m_imsNews in place. Rows added this way do not move m_startrow.
		m_application.m_IMCImpl.PopCmdPacketToImsNews(packet, mark.m_imsNews);
		m_lists.add(mark);
		m_adapter.notifyDataSetChanged();
	}


	/**
	 * Enters selection mode: the delete bar appears and the redraw makes the checkboxes visible.
	 */
	public void setVisible() {
		m_layoutDel.setVisibility(View.VISIBLE);
		m_adapter.notifyDataSetChanged();
	}
	/**
	 * 数据加载
	 *
	 */
	private void FetchFavoriteList(){

		// User id, offset and page size are all sent as strings.
		Call<List<ImsNews>> call = UtilHttpRequest.getINewsResources().GetFavoriteInterpretationNewsList(
				m_application.GetLocalUserID() + "",
				m_startrow+"",
				m_rowcount+"");
		PolicyViewModel.FetchNewsInterpretations((BaseActivity) getActivity(), call, new ResultArrayCallBack<ImsNews>() {
			@Override
			public void onSuccess(List<ImsNews> models) {
				List<ImsNewsMark> marks = new ArrayList<>();
				for (int i = 0; i < models.size(); i++) {
					ImsNewsMark mark = new ImsNewsMark();
					mark.m_imsNews = models.get(i);
					marks.add(mark);
				}

				// The list is cleared only here, after the first successful response following a
				// refresh, so the screen is not blanked while the request runs.
				if(m_bIsRefresh){
					m_bIsRefresh = false;
					m_lists.clear();
				}
				onRefreshComplete();
				updateSuccessView();
				// A page of 10 or more rows keeps load-more enabled; a page of 7 turns it off.
				setMore(marks);
				if (!StringUtils.isEmpty(marks)) {
					m_lists.addAll(marks);
					// Example: with m_startrow at 10 and 7 rows received, the next load starts at
					// 17.
					m_startrow+=marks.size();
				}

				m_adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String msg) {
				onRefreshComplete();
				updateSuccessView();
				// An empty result clears the list only when loading the first page; an empty later
				// page keeps the rows already shown.
				if(msg!=null&&msg.equals(Cmd.HttpResultEmpty)){
					if(m_startrow == 0){
						m_lists.clear();
					}
				}

				m_adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The id is compared as a string; callers build it by concatenating the news id with "".
	 */
	private void DeleteFavourite(final String ulNewsID) {

		Call<Object> call = UtilHttpRequest.getINewsResources().DeleteMyFavouriteInterpretation(
				ulNewsID,
				m_application.GetLocalUserID() + "");
		PolicyViewModel.DeleteMyFavourite((BaseActivity) getActivity(), call, new ResultMapCallBack() {
			@Override
			public void onSuccess(Map<String, Object> objectsMap) {
				// Each matching row removed also lowers m_startrow by one, so the server offset
				// stays aligned: with 10 rows loaded and one deleted, the next load starts at 9.
				if (ulNewsID.length() > 0) {
					for (int i = 0; i < m_lists.size(); ++i) {
						if (ulNewsID.equals(""+m_lists.get(i).m_imsNews.m_szNewsID)) {
							m_lists.remove(i);
							m_startrow--;
							m_layoutDel.setVisibility(View.GONE);
							m_adapter.notifyDataSetChanged();
						}
					}
				} else {
					m_lists.clear();
					setRefresh();
					m_layoutDel.setVisibility(View.GONE);
					m_adapter.notifyDataSetChanged();
				}
				toast("删除成功");
			}

			@Override
			public void onFailure(String erroMsg) {
				toast("删除失败");
			}
		});
	}

	/**
	 * Calls a different endpoint that takes only the user id; on success the list is cleared and
	 * reloaded from the first page.
	 */
	private void DeleteAll() {
		Call<Object> call = UtilHttpRequest.getINewsResources().DeleteMyFavouriteRead(
				m_application.GetLocalUserID() + "");
		PolicyViewModel.DeleteMyFavourite((BaseActivity) getActivity(), call, new ResultMapCallBack() {
			@Override
			public void onSuccess(Map<String, Object> objectsMap) {
				m_lists.clear();
				setRefresh();
				m_layoutDel.setVisibility(View.GONE);
				m_adapter.notifyDataSetChanged();
				toast("删除成功");
			}

			@Override
			public void onFailure(String erroMsg) {
				toast("删除失败");
			}
		});
	}

	/**
	 * Reads rows from the outer m_lists and keeps a reference only to the most recently opened
	 * popup.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater listContainer; // 视图容器
		/**
		 * Latest popup view inflated by showMore; the event handler acts on it only while it is
		 * still attached to a parent.
		 */
		private View content;
		private Context mContext;

		public MyAdapter(Context mContext, List<ImsNewsMark> lists) {
			this.mContext = mContext;
			listContainer = LayoutInflater.from(mContext);
			// 订阅隐藏弹出菜单的事件
			EventBus.getDefault().register(this);
		}

		/**
		 * An id of "-1" hides the popup at once; any other id, including the entities posted by
		 * getView and showMore, uses the animated hide.
		 */
		@Subscribe
		public void onEventMainThread(HidePopEntity msg) {
			if (content != null && content.getParent() != null) {
				if ("-1".equals(msg.getId())) {
					CMTool.hideToolsFast(mContext, content);
				} else {
					CMTool.hideTools(mContext, content);
				}
			}
		}


		@Override
		public int getCount() {
			return m_lists.size();
		}

		/**
		 * getItem returns null and getItemId returns 0; the item click handler reads m_lists by
		 * position instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.index_news_list, null);
			}

			final ImsNewsMark result = m_lists.get(position);

			TextView text_name = (TextView) ViewHolder.get(convertView,R.id.text_name);
			TextView text_content = (TextView) ViewHolder.get(convertView, R.id.text_type);
			TextView text_time = (TextView) ViewHolder.get(convertView,	R.id.text_time);

			final CheckBox cb = (CheckBox) ViewHolder.get(convertView, R.id.cb_delete);
			ImageView gengduo = (ImageView) ViewHolder.get(convertView, R.id.img_more);

			// Captured so the popup is attached to this row's view.
			final View finalConvertView = convertView;
			// The listener is replaced on every bind so a recycled checkbox writes to the current
			// position. Because it is set before setChecked below, those setChecked calls also
			// update m_bSelected when the state changes.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						m_lists.get(position).m_bSelected = true;
					} else {
						m_lists.get(position).m_bSelected = false;
					}
				}
			});

			// Checkboxes appear only while the delete bar is visible; otherwise they are unchecked
			// and hidden.
			if (m_layoutDel.getVisibility() == View.VISIBLE) {
				cb.setVisibility(View.VISIBLE);
				cb.setChecked(m_lists.get(position).m_bSelected);
			} else {
				cb.setChecked(false);
				cb.setVisibility(View.GONE);
			}

			text_name.setText(m_lists.get(position).m_imsNews.m_szTitle);
			// Type "中央" shows only the department; any other type shows department, province and
			// city separated by spaces, and a null field prints as "null".
			if(m_lists.get(position).m_imsNews.m_szType!=null&&m_lists.get(position).m_imsNews.m_szType.equals("中央")){
				text_content.setText(m_lists.get(position).m_imsNews.m_szDepartment);
			}else{
				text_content.setText(String.format("%s %s %s", m_lists.get(position).m_imsNews.m_szDepartment,m_lists.get(position).m_imsNews.m_szProvince,m_lists.get(position).m_imsNews.m_szCity));
			}
			text_time.setText(CMTool.getFormatedTimeContact(m_lists.get(position).m_imsNews.m_ulAddTime));

			// Every bind posts a hide event, so redrawing rows, for example while scrolling,
			// closes an open popup.
			EventBus.getDefault().post(new HidePopEntity());
			gengduo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMore(finalConvertView, result, position);
				}
			});


			return convertView;
		}

		/**
		 * Closes any earlier popup, then adds a new one to the row whose width is the screen width
		 * minus 90 dp. The row view must be a ViewGroup for addView to work.
		 */
		private void showMore(final View finalConvertView, final ImsNewsMark result, final int position) {
			EventBus.getDefault().post(new HidePopEntity());

			content = listContainer.inflate(R.layout.list_item_server_need_more, null);
			content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(mContext)
					- CMTool.Dp2Px(mContext, 90.0F), ViewGroup.LayoutParams.MATCH_PARENT));
			((ViewGroup) finalConvertView).addView(content);
			CMTool.showTools(mContext, content);
			final LinearLayout layout = (LinearLayout) ViewHolder.get(content, R.id.layout_none);
			final TextView textChat = (TextView) ViewHolder.get(content, R.id.text_contact);
			final TextView textCollect = (TextView) ViewHolder.get(content, R.id.text_collect);
			// The contact action is hidden, and the collect action is relabelled "取消" to remove
			// this favorite.
			textChat.setVisibility(View.GONE);
			textCollect.setText("取消");


			// Tapping the popup's empty area only closes it.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
				}
			});

			textCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new HidePopEntity());
					DeleteFavourite(result.m_imsNews.m_szNewsID+"");

				}
			});
		}

	}

	/**
	 * Ends both the pull-refresh and the load-more indicators, because the fetch callbacks cannot
	 * tell which gesture started the request.
	 */
	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	/**
	 * A null list leaves pull-load unchanged and reports more data; otherwise the threshold is the
	 * literal 10, not m_rowcount.
	 */
	private void setMore(List list) {
		if (list == null) {
			m_listview.setHasMoreData(true);
		} else {
			if (list.size() >= 10) {
				m_listview.setHasMoreData(true);
				m_listview.setPullLoadEnabled(true);
			} else {
				m_listview.setHasMoreData(false);
				m_listview.setPullLoadEnabled(false);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in the MyAdapter constructor so the bus drops this adapter.
		if (m_adapter != null) {
			EventBus.getDefault().unregister(m_adapter);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 33 from the detail screen is handled; a result of RESULT_OK reloads
		// from the first page.
		switch (requestCode) {
			case 33:
				if (resultCode == Activity.RESULT_OK) {
					setRefresh();
				}
				break;
		}
	}

}
