/*
 * Searches for users to add as friends and pages the results into a pull-to-refresh list. m_szKey
 * holds the search key, first from the "key" extra and then from the edit box. m_nStartRow is the
 * offset of the next page, and m_dataResult holds the collected rows that the adapter reads. A new
 * search or a pull-down resets the offset to 0 through refrech, while load-more calls SearchFriend
 * at the current offset. The HTTP callback clears the list on the first page, appends the rest,
 * marks the key in names and advances the offset. OnC2SReceivedPacket adds one user per packet
 * unless that ID is already listed, and tapping a row opens that user's profile marked as a
 * stranger.
 */
package cn.jalvira.activity.contacts.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.user.UserInfosActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.ContactsViewModel;

import java.util.ArrayList;
import java.util.List;

public class AddFriendActivity extends BaseActivity {
    private MyApplication m_application;
    private EditText m_editSearch;
    private PullRefreshListView m_list;
    private SearchResultAdapter m_adapter;
    private int m_nStartRow = 0;    // 起始行
    private int m_nRowCount = 10;    // 一次搜索多少行
    /**
     * Shared by both result paths and read directly by SearchResultAdapter; after changing it,
     * notifyDataSetChanged must be called.
     */
    private List<ImsUserInfo> m_dataResult = new ArrayList<ImsUserInfo>();
    private String m_szKey = "";

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_adapter = new SearchResultAdapter();
        m_szKey = getIntent().getStringExtra("key");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("添加好友");
        m_list = (PullRefreshListView) findViewById(R.id.list_result);
        m_editSearch = (EditText) findViewById(R.id.edit_search);
        m_list.setAdapter(m_adapter);
        m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // An empty box is ignored, yet the action is still reported as handled.
                if (m_editSearch.getText().toString().equals(""))
                    return true;

                m_szKey = m_editSearch.getText().toString();
                refrech();
                return true;
            }
        });

        m_list.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                refrech();
            }

            @Override
            public void onLoad() {
                // Load-more keeps m_nStartRow, so the next page starts after the rows already
                // received.
                SearchFriend();
            }
        });

        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(AddFriendActivity.this, UserInfosActivity.class);
                Bundle bundle = new Bundle();
                // The row's ImsUserInfo is passed as a Parcelable; its names may already contain
                // the markup added for the search key.
                bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", (ImsUserInfo) m_adapter.getItem(i));
                intent.putExtras(bundle);
                // The "stranger" extra is passed with the value "stranger".
                intent.putExtra("stranger", "stranger");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    protected void loadData() {
        refrech();
    }

    private void refrech() {
        // Resetting the offset makes the next success callback clear the old rows instead of
        // appending to them.
        m_nStartRow = 0;

        SearchFriend();
    }

    public void OnC2SReceivedPacket(CmdPacket packet) {
        String szXns = packet.GetXns();
        String szCmd = packet.GetCmd();

        // Only SEARCH_FRIEND packets in the XNS_IM namespace are handled; any other packet is
        // ignored.
        if (szXns.equals("XNS_IM")) {
            if (szCmd.equals("SEARCH_FRIEND"))
                OnFetchSearchResult(packet);
        }
    }

    private void OnFetchSearchResult(CmdPacket packet) {
        String ret = packet.GetAttrib("ret");
        // A "ret" of "empty" adds nothing and leaves the list as it is.
        if (!ret.equals("empty")) {
            // 创建用户
            ImsUserInfo ui = new ImsUserInfo(packet);
            // 添加到结果列表
            for (ImsUserInfo userinfo : m_dataResult) {
                // A user already in the list, matched by m_ulUserID, is skipped, so repeated
                // packets add no duplicate rows.
                if (userinfo.m_ulUserID == ui.m_ulUserID)
                    return;
            }

            m_dataResult.add(ui);

            // 刷新listView
            m_adapter.notifyDataSetChanged();
            m_list.setVisibility(View.VISIBLE);
        }
    }

    private void SearchFriend() {
        // The request carries the key, start row, page size and local user ID; the callback
        // decides whether the page replaces or extends the list.
        ContactsViewModel.SearchFriend(this, UtilHttpRequest.getIContactsResource().SearchFriend(m_szKey, m_nStartRow, m_nRowCount, m_application.GetLocalUserID()), new ResultArrayCallBack<ImsUserInfo>() {
            @Override
            public void onSuccess(List<ImsUserInfo> imsUserInfos) {
                // An empty page is handled as the server's empty answer.
                if (imsUserInfos.size() == 0) {
                    // Routing through onFailure also leaves m_nStartRow unchanged.
                    onFailure(Cmd.HttpResultEmpty);
                    return;
                }
                // Only the first page replaces earlier results; later pages are appended.
                if (m_nStartRow == 0)
                    m_dataResult.clear();
                m_dataResult.addAll(imsUserInfos);
                if (!StringUtils.isEmpty(m_szKey)) {
                    // Only the page just added is marked: with 10 rows held and 10 new ones, i
                    // runs from 10 to 19, so earlier rows are not wrapped a second time.
                    for (int i = m_dataResult.size() - imsUserInfos.size(); i < m_dataResult.size(); i++) {
                        m_dataResult.get(i).m_szNickName = m_dataResult.get(i).m_szNickName.replace(m_szKey, CMTool.SetRedText(m_szKey));
                        m_dataResult.get(i).m_szUserName = m_dataResult.get(i).m_szUserName.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }
                // The offset grows by rows actually received, e.g. 0, 10, 20 for full pages of 10.
                m_nStartRow += imsUserInfos.size();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();

                // A page shorter than the page size is the last one and turns load-more off; a
                // full page, as the first page of a new search, turns it on.
                m_list.setHasMoreData(imsUserInfos.size() >= m_nRowCount);
                m_list.onComplete();
            }

            @Override
            public void onFailure(String t) {
                // Nothing (more) matches: a new search empties the list, and load-more ends.
                if (Cmd.HttpResultEmpty.equals(t)) {
                    if (m_nStartRow == 0) {
                        m_dataResult.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    m_list.setHasMoreData(false);
                }
                // Other failures keep the rows and the load-more state, but the loading indicator
                // is still completed.
                updateSuccessView();
                m_list.onComplete();
            }
        });

    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_add_friend;
    }

    private class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_dataResult.size();
        }

        @Override
        public Object getItem(int i) {
            return m_dataResult.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The user ID serves as the row ID.
            return m_dataResult.get(i).m_ulUserID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the tag, so the child lookups run only
            // when a row view is first inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.searchfriend_list_item, null);
                holder = new ViewHolder();
                holder.m_userHeader = (ImageView) convertView.findViewById(R.id.view_header);
                holder.m_textNickName = (TextView) convertView.findViewById(R.id.text_nickname);
                holder.m_textStatus = (TextView) convertView.findViewById(R.id.text_status);
                holder.m_textRegion = (TextView) convertView.findViewById(R.id.text_region);
                holder.m_textTheme = (TextView) convertView.findViewById(R.id.text_theme);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            ImsUserInfo ui = m_dataResult.get(position);
            // Html.fromHtml renders the markup CMTool.SetRedText inserted around the key, shown as
            // "nickname(username)".
            holder.m_textNickName.setText(Html.fromHtml(ui.m_szNickName + "(" + ui.m_szUserName + ")"));
            ImageLoaderUtil.setHeader(holder.m_userHeader, ui);
            holder.m_textTheme.setText(ui.m_szTheme);
            // Province and city are joined with a single space.
            holder.m_textRegion.setText(String.format("%s %s", ui.m_szProvince, ui.m_szCity));
            return convertView;
        }

        private final class ViewHolder {
            public ImageView m_userHeader;
            public TextView m_textNickName;
            public TextView m_textStatus;
            public TextView m_textTheme;
            public TextView m_textRegion;
        }
    }
}
