/*
 * Shows the local user's collected business cards in a pull-to-refresh list, 16 rows per page.
 * Loading first asks the server whether the user has a card of their own. If the reply is
 * "CardHave", the card list is fetched; any other reply sends the user to the personal-info
 * screen. Each page request is built from m_nStartRow and m_nRowCount, and the returned cards are
 * flattened into m_data, which MyAdapter renders. m_isRefresh decides whether the next successful
 * reply replaces m_data or appends to it.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.mine.PersonalInfoaActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.ImsUserInfoCard;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class MyCardsActivity extends BaseActivity {

	
	private MyApplication m_application;

	private long m_ulMeetingId; // 会议ID

	private PullRefreshListView m_listMeetingTicket;
	private MyAdapter m_adapter;
	private List<ImsUserInfo> m_data;

	/**
	 * Paging offset sent with each list request. It advances by the size of each non-empty page,
	 * so a first page of 16 makes the next request start at row 16.
	 */
	private int m_nStartRow = 0;
	/**
	 * Page size sent to the server; setMore also uses it as the threshold for a full page.
	 */
	private int m_nRowCount = 16;

	private String m_MeetingBaseId;

	/**
	 * Starts true, so the first successful page clears m_data before filling it. A pull-up sets it
	 * to false so the next page is appended.
	 */
	private boolean m_isRefresh = true;

	@Override
	public int getMainLayout() {
		return R.layout.activity_meeting_member_more;
	}

	@Override
	protected void initVariables() {
		if (this.m_data == null) {
			this.m_data = new ArrayList<ImsUserInfo>();
		}
		// Falls back to 0 when the extra is absent.
		this.m_ulMeetingId = getIntent().getLongExtra("meetingid", 0);
		m_application = (MyApplication) this.getApplication();
		m_adapter = new MyAdapter(this);
		// Null when the extra is absent; it is passed unchanged as the last argument of the
		// card-list request.
		m_MeetingBaseId= getIntent().getStringExtra("meetingbaseid");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listMeetingTicket = (PullRefreshListView) this
				.getViewById(R.id.list_meeting_ticket);
		setTitle("我的名片夹");
		m_listMeetingTicket.setAdapter(m_adapter);
		m_listMeetingTicket
				.setOnPullListener(new PullRefreshListView.OnPullListener() {
					public void onRefresh() {
						setRefresh();
					}

					public void onLoad() {
						// A pull-up reruns loadData, so the card-ownership check runs again before
						// the next page is requested from the current m_nStartRow.
						m_isRefresh = false;
						loadData();
					}
				});

		m_listMeetingTicket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes m_data directly, because MyAdapter.getItem returns
				// null.
				ImsUserInfo item = m_data.get(position);
				Intent intent = new Intent(MyCardsActivity.this,
						UserCardActivity.class);
				Bundle bundle = new Bundle();
				// The target screen receives the whole user record under this key, along with a
				// "stranger" marker and the user id.
				bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", item);
				intent.putExtras(bundle);

				intent.putExtra("stranger", "stranger");
				intent.putExtra("userid", item.m_ulUserID);
				startActivity(intent);
				MyCardsActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	@Override
	protected void loadData() {
		FetchCard();
		
	}

	private void toInfo() {
		Intent intent = new Intent(MyCardsActivity.this,
				PersonalInfoaActivity.class);
		jumpActivity(intent);
	}

	@Subscribe
	public void onEventMainThread(EventBaseModel baseModel) {
		// An "ok" event requests a page using the current m_nStartRow and m_isRefresh values; it
		// does not reset paging.
		if ("ok".equals(baseModel.getMsg())) {
			GetMeetingCardList();
		}
		
		if("finish".equals(baseModel.getMsg())){
			this.finish();
		}
	}

	/** 获取名片 */
	private void FetchCard() {
		UtilModel.FetchMap(
				this,
				UtilHttpRequest.getIMeetingResources().FetchCard(
						m_application.GetLocalUserID()),
				new ResultStringCallBack() {

					@Override
					public void onSuccess(Map<String, String> map) {
						try {
							// If the reply has no "ret" key, the call on null throws, and the
							// catch below shows the server-error toast.
							if (map.get("ret").equals("CardHave")) {
								GetMeetingCardList();
							} else {
								toInfo();
							}

						} catch (Exception e) {
							toast("服务器异常，请重试！");
						}
					}

					@Override
					public void onFailure(String e) {
						// A network failure shows the error view instead of the list.
						updateErrorView();
					}
				});
	}

	/** 刷新列表 */
	private void setRefresh() {
		// Resets paging to the first row so the refreshed reply replaces the list.
		m_nStartRow = 0;
		this.m_isRefresh = true;
		GetMeetingCardList();
	}

	private void onRefreshComplete() {
		m_listMeetingTicket.setRefreshing(false);
		m_listMeetingTicket.onRefreshComplete();
		m_listMeetingTicket.onLoadComplete();
	}

	private void setMore(List list) {
		// A null list leaves pull-load settings unchanged and only marks more data as available.
		if (list == null) {
			m_listMeetingTicket.setHasMoreData(true);
			return;
		}
		// A short page means the server has no more rows. For example, 10 rows with a page size of
		// 16 disables pull-up, while exactly 16 rows keeps it enabled.
		if (list.size() < m_nRowCount) {
			m_listMeetingTicket.setHasMoreData(false);
			m_listMeetingTicket.setPullLoadEnabled(false);
		} else {
			m_listMeetingTicket.setHasMoreData(true);
			m_listMeetingTicket.setPullLoadEnabled(true);
		}
	}

	private void GetMeetingCardList() {
		UtilModel.FetchList(
				this,
				UtilHttpRequest.getIMeetingResources()
						.FechMyCardList(m_nStartRow, m_nRowCount,
								m_application.m_szSessionId,m_MeetingBaseId),
				new ResultArrayCallBackNew() {

					@Override
					public void onSuccess(ArrayList list) {

						List<ImsUserInfo> data = new ArrayList<ImsUserInfo>();
						ImsUserInfoCard model ;
						// Each element is an ImsUserInfoCard. Its card fields overwrite the
						// embedded ImsUserInfo, so the adapter and the click handler read
						// everything from a single object.
						for(int i=0;i<list.size();i++){
							model = (ImsUserInfoCard)list.get(i);
							model.imsUserInfo.m_szCompany=model.company;
							model.imsUserInfo.m_szPosition=model.position;
							model.imsUserInfo.m_szCompanyAdd=model.companyAddress;
							model.imsUserInfo.m_szIndustry = model.industry;
							data.add(model.imsUserInfo);
						}
						
						// Clearing happens only after the new page has arrived, so a refresh swaps
						// the old rows for the new ones in one step.
						if (m_isRefresh) {
							m_isRefresh = false;
							m_data.clear();
						}
						onRefreshComplete();
						setMore(list);
						// An empty page adds nothing and leaves the offset where it was.
						if (!StringUtils.isEmpty(list)) {
							m_data.addAll(data);
							m_nStartRow += list.size();
						}
						m_adapter.notifyDataSetChanged();
						updateSuccessView();
					}

					@Override
					public void onFailure(String e) {
						onRefreshComplete();
						updateSuccessView();
						// Only the server's empty-result code is handled specially: the list is
						// cleared if this was a refresh, and loading more is disabled. Any other
						// failure just stops the spinner.
						if (e != null
								&& e.equals(String.valueOf(Cmd.HttpResultEmpty))) {
							if (m_isRefresh)
								m_data.clear();
							m_adapter.notifyDataSetChanged();
							m_listMeetingTicket.setHasMoreData(false);
							m_listMeetingTicket.setPullLoadEnabled(false);
						} 
					}
				});
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return m_data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored in the view's tag, which avoids repeated
			// view lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.my_card_item, null);
				holder.m_textCardName = (TextView) convertView
						.findViewById(R.id.card_name);
				holder.m_textCardMobile = (TextView) convertView
						.findViewById(R.id.card_mobile);
				holder.m_textCardCompany = (TextView) convertView
						.findViewById(R.id.card_company);
				holder.m_textCardPosition = (TextView) convertView
						.findViewById(R.id.card_position);
				holder.m_textCardCompanyAddress = (TextView) convertView
						.findViewById(R.id.card_address);
				holder.m_textName = (TextView) convertView
						.findViewById(R.id.text_name);
				holder.m_textCompany = (TextView) convertView
						.findViewById(R.id.text_company);
				holder.m_textPosition = (TextView) convertView
						.findViewById(R.id.text_position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImsUserInfo model = m_data.get(position);

			holder.m_textCardName.setText(model.m_szRealName);
			holder.m_textCardMobile.setText(model.m_szMobile);

			// Name, company and position appear twice per row, once in the card area and once in
			// the header text views.
			holder.m_textName.setText(model.m_szRealName);
			holder.m_textCardCompany.setText(model.m_szCompany);
			holder.m_textCardPosition.setText(model.m_szPosition);
			holder.m_textCardCompanyAddress.setText(model.m_szCompanyAdd);
			
			holder.m_textCompany.setText(model.m_szCompany);
			holder.m_textPosition.setText(model.m_szPosition);

			return convertView;
		}

	}

	private final class ViewHolder {
		public TextView m_textCardName;
		public TextView m_textCardMobile;
		public TextView m_textCardCompany;
		public TextView m_textCardPosition;

		public TextView m_textName;
		public TextView m_textCompany;
		public TextView m_textPosition;
		public TextView m_textCardCompanyAddress;

	}
}
