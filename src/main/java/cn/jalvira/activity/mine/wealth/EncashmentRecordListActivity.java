/*
 * Shows the user's withdrawal records in a pull-to-refresh list, fetched ten at a time. Both
 * loadData and pull-down refresh go through setRefresh, which resets the offset and marks the next
 * response as a replacement. Pull-up load keeps the offset and appends instead. Each successful
 * response clears the list if that flag is set, advances m_nIndex by the rows received, lets
 * setMore decide whether more pages can be loaded, and notifies the adapter, which reads m_lists
 * directly. Tapping a row opens the detail screen with that record's id.
 */
package cn.jalvira.activity.mine.wealth;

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
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IMyWealth;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.RedEnvelopeGetMoney;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.MyWealthViewModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录列表
 */
public class EncashmentRecordListActivity extends BaseActivity {
	private MyAdapter m_adapter;
	/**
	 * Shared backing list: the adapter and the click handler both index it by position.
	 */
	private List<RedEnvelopeGetMoney> m_lists = new ArrayList<RedEnvelopeGetMoney>();

	/**
	 * Offset sent as the index argument, equal to the number of records appended since the last
	 * refresh; after two full pages it is 20.
	 */
	private int m_nIndex = 0;
	/**
	 * True means the next successful response replaces the list; it is cleared on that response so
	 * later pages append.
	 */
	private boolean m_bIsRefresh = true;
	private PullRefreshListView m_listview;

	@Override
	protected void initVariables() {
		m_adapter = new MyAdapter(this);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("提现记录");
		m_listview = (PullRefreshListView) findViewById(R.id.list_news);
		m_listview.setAdapter(m_adapter);
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the record's id under the key getmoneyid, which the detail screen reads
				// with getLongExtra.
				RedEnvelopeGetMoney item = m_lists.get(position);
				Intent it = new Intent(EncashmentRecordListActivity.this, EncashmentRecordViewActivity.class);
				it.putExtra("getmoneyid", item.m_ulGetMoneyID);
				jumpActivity(it);
			}
		});
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				setRefresh();

			}

			@Override
			public void onLoad() {
				// m_nIndex is left as it is, so the request asks for the rows after those already
				// shown.
				m_bIsRefresh = false;
				FetchEncashmentRecordList();
			}
		});
	}

	@Override
	protected void loadData() {
		setRefresh();
	}

	private void setRefresh() {
		this.m_nIndex = 0;
		m_bIsRefresh = true;
		FetchEncashmentRecordList();
	}

	private void FetchEncashmentRecordList() {
		IMyWealth iMyWealth = UtilHttpRequest.getIMyWealth();
		String szIndex = "" + m_nIndex;
		// Page size is fixed at 10, the same threshold setMore uses to decide that the last page
		// was reached.
		String szCount = "10";
		String szSessionId = MyApplication.m_szSessionId;
		MyWealthViewModel.FetchEncashmentInfoList(this, iMyWealth.FetchEncashmentInfoList(szIndex, szCount, szSessionId), new ResultArrayCallBack() {
			@Override
			public void onSuccess(List list) {
				updateSuccessView();
				System.out.println("list:::" + list.size());
				// The clear happens here rather than in setRefresh, so old rows stay on screen
				// until new data arrives.
				if (m_bIsRefresh) {
					m_bIsRefresh = false;
					m_lists.clear();
				}

				onRefreshComplete();
				// Called before the emptiness check, so an empty page also turns off pull-up
				// loading.
				setMore(list);
				if (!StringUtils.isEmpty(list)) {
					m_lists.addAll((List<RedEnvelopeGetMoney>) list);
					// For example, a first page of 10 rows sets m_nIndex to 10, and the next
					// onLoad requests from offset 10.
					m_nIndex += list.size();
				}
				m_adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String szMessage) {
				updateSuccessView();
				// Failure only stops the spinners; m_lists and m_nIndex are unchanged, and
				// m_bIsRefresh stays true after a failed refresh, so pulling down again still
				// replaces the list.
				onRefreshComplete();
				if (szMessage != null) {
					if (szMessage.equals(Cmd.HttpResultEmpty))
					{
					}
				}
			}
		});
	}

	/**
	 * 完成加载
	 */
	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	/**
	 * A null page leaves more data possible; otherwise 10 or more rows keep pull-up loading on,
	 * while 7 rows, for example, mark the end and turn it off.
	 */
	private void setMore(List listItems) {
		if (listItems == null) {
			m_listview.setHasMoreData(true);
			return;
		}
		// 如果请求条数小于10条，就取消上拉加载更多
		if (listItems.size() >= 10) {
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		} else {
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		}
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_newsalert_list;
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return m_lists.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from m_lists by position in getView and in the click handler, not
			// through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the three TextViews only for a new row; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_encashment_record_list, null);
				holder.m_textEncashmentMoney = (TextView) convertView.findViewById(R.id.text_encashment_money);
				holder.m_textState = (TextView) convertView.findViewById(R.id.text_state);
				holder.m_textTime = (TextView) convertView.findViewById(R.id.text_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DecimalFormat df = new DecimalFormat("######0.00");
			// The amount string is parsed and shown with two decimals, so "3.5" displays as 3.50.
			holder.m_textEncashmentMoney.setText("提现金额：" + df.format(Double.parseDouble(m_lists.get(position).m_szGetMoney.toString())));
			holder.m_textTime.setText(CMTool.getNewsFormatedTime(m_lists.get(position).m_ulEnchashmentDate));
			long ulState = m_lists.get(position).m_ulState;
			// State 0 is shown as pending in grey, 1 as success in green, and any other value as
			// failure in red.
			if (ulState == 0) {
				holder.m_textState.setText("正在提现中");
				holder.m_textState.setTextColor(getResources().getColor(R.color.selector_gray_text_color));
			} else if (ulState == 1) {
				holder.m_textState.setText("提现成功");
				holder.m_textState.setTextColor(getResources().getColor(R.color.green));
			} else {
				holder.m_textState.setText("提现失败");
				holder.m_textState.setTextColor(getResources().getColor(R.color.red));
			}

			return convertView;
		}

		private final class ViewHolder {
			public TextView m_textEncashmentMoney;
			public TextView m_textState;
			public TextView m_textTime;
		}
	}
}
