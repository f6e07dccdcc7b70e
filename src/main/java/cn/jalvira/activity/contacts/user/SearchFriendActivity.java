/*
 * Filters the contact list held by the application's IM object by a key from the intent or the
 * search box, and opens a private chat with a tapped contact. Each edit or search tap reads the
 * box into m_szKey and runs SearchFriend, which empties m_dataResult and refills it through
 * OnSearchFriend. The adapter and the click handler both read m_dataResult directly, so a row
 * position is an index into it. No network request is made, and pull refresh and load more are
 * turned off.
 */
package cn.jalvira.activity.contacts.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendActivity extends BaseActivity {

	private MyApplication m_application;
	private EditText m_editSearch;
	private Button m_btnSearch;
	private PullRefreshListView m_list;
	private SearchResultAdapter m_adapter;
	/**
	 * Current results; row positions index straight into this list.
	 */
	private List<ImsUserInfo> m_dataResult;

	private String m_szKey = "";

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_dataResult = new ArrayList<>();
		m_adapter = new SearchResultAdapter();
		// The "key" extra can preset the filter applied by the first load.
		m_szKey = getIntent().getStringExtra("key");
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_add_friend;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_list = (PullRefreshListView) findViewById(R.id.list_result);
		m_editSearch = (EditText) findViewById(R.id.edit_search);
		m_btnSearch = (Button) findViewById(R.id.btn_search);
		setTitle("搜索联系人");
		m_list.setAdapter(m_adapter);
		m_editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Filtering runs on every edit, so the list follows the text as it is typed.
			@Override
			public void afterTextChanged(Editable s) {
				m_szKey = m_editSearch.getText().toString();
				SearchFriend();
			}
		});
		m_btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_szKey = m_editSearch.getText().toString();
				SearchFriend();
			}
		});
		m_list.setPullRefreshEnable(false);
		m_list.setPullLoadEnabled(false);
		m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used directly as an index, which matches the adapter only while
				// the list has no header rows.
				ImsUserInfo info = m_dataResult.get(position);
				// The user id, turned into a string, is the chat target and the nickname is its
				// title.
				RongIM.getInstance().startPrivateChat(SearchFriendActivity.this, info.m_ulUserID + "", info.m_szNickName);
			}
		});
	}

	@Override
	protected void loadData() {
		SearchFriend();
	}

	private void OnSearchFriend() {
		if (m_application.m_IMCImpl.getImsUserInfoList() != null) {
			// The key is trimmed only for matching; highlighting uses m_szKey as typed.
			String key = m_szKey.trim();
			// A blank key shows the whole contact list; otherwise a contact matches on a
			// case-sensitive substring of nickname or user name, e.g. "li" matches "alice" but not
			// "Li".
			if (key.equals(""))
				m_dataResult = m_application.m_IMCImpl.getImsUserInfoList();
			else {
				for (ImsUserInfo item : m_application.m_IMCImpl.getImsUserInfoList()) {
					if (item.m_szNickName.contains(key) || item.m_szUserName.contains(key)) {
						m_dataResult.add(item);
					}
				}
			}
		}
		m_adapter.notifyDataSetChanged();
		updateSuccessView();
	}

	private void SearchFriend() {
		// Results are cleared first, so a new search never adds to the previous one.
		m_dataResult.clear();
		OnSearchFriend();
		// Results come in a single pass, so there is never more data to load.
		m_list.setHasMoreData(false);
		m_adapter.notifyDataSetChanged();
	}

	private class SearchResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_dataResult.size();
		}

		@Override
		public Object getItem(int position) {
			return m_dataResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The user id serves as the stable row id.
			return m_dataResult.get(position).m_ulUserID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is given; its views are cached in a
			// ViewHolder on the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.searchfriend_list_item, null);
				holder = new ViewHolder();
				holder.m_userHeader = (ImageView) convertView.findViewById(R.id.view_header);
				holder.m_textNickName = (TextView) convertView.findViewById(R.id.text_nickname);
				holder.m_textStatus = (TextView) convertView.findViewById(R.id.text_status);
				holder.m_textRegion = (TextView) convertView.findViewById(R.id.text_region);
				holder.m_textTheme = (TextView) convertView.findViewById(R.id.text_theme);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImsUserInfo item = m_dataResult.get(position);
			// Each occurrence of the key in both names is wrapped by CMTool.SetRedText, and the
			// result is parsed with Html.fromHtml so the match renders highlighted.
			if (!StringUtils.isEmpty(m_szKey)) {
				// Highlight the search key in nickname and user name
				String name = item.m_szNickName.replace(m_szKey, CMTool.SetRedText(m_szKey)) + "(" + item.m_szUserName.replace(m_szKey, CMTool.SetRedText(m_szKey)) + ")";
				Spanned str = Html.fromHtml(name);
				holder.m_textNickName.setText(str);
			} else {
				holder.m_textNickName.setText(item.m_szNickName + "(" + item.m_szUserName + ")");
			}

			ImageLoaderUtil.setHeader(holder.m_userHeader, item);
			holder.m_textTheme.setText(item.m_szTheme);
			// Region shows as province and city separated by one space.
			holder.m_textRegion.setText(String.format("%s %s", item.m_szProvince, item.m_szCity));
			return convertView;
		}

		private final class ViewHolder {
			public ImageView m_userHeader;
			public TextView m_textNickName;
			public TextView m_textStatus;
			public TextView m_textRegion;
			public TextView m_textTheme;
		}
	}
}
