/*
 * Searches groups by keyword over HTTP and lists the results in a pull-to-refresh list,
 * m_nRowCount rows at a time starting at m_nStartRow. Each response is a list of CmdPacket.
 * OnC2SReceivedPacket routes these to OnFetchSearchResult, which turns each one into an
 * ImsGroupInfo and appends it to m_dataResult, the list the adapter renders. A group is appended
 * only if its id is not listed yet and the group manager's GetGroupInfo returns null for it.
 * Submitting an empty search box fetches the group ranking instead. Tapping a row opens
 * SearchGroupInfoActivity, and a row's add button opens AddFriendInfoActivity in group mode.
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
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.ContactsViewModel;

import java.util.ArrayList;
import java.util.List;

public class AddGroupActivity extends BaseActivity {
    private PullRefreshListView m_list;
    private EditText m_editSearch;
    private SearchResultAdapter m_adapter;
    private MyApplication m_app;
    /**
     * Keyword sent with every search and highlighted in rows. It starts as the "key" extra, which
     * may be null, and is replaced by non-empty text submitted in the box.
     */
    private String m_szKey = "";
    /**
     * Paging window: onLoad moves the start by 15 (0, 15, 30…), and refresh or a new keyword
     * resets it to 0.
     */
    private int m_nStartRow = 0, m_nRowCount = 15;
    /**
     * Cleared only when a reply for start row 0 arrives, so later pages accumulate.
     */
    private List<ImsGroupInfo> m_dataResult;//存放获取到的群数据
    private boolean m_flag;

    @Override
    protected void initVariables() {
        m_dataResult = new ArrayList<ImsGroupInfo>();
        m_app = (MyApplication) getApplication();
        m_adapter = new SearchResultAdapter();
        // Absent extra leaves the key null; loadData still searches with it.
        m_szKey = getIntent().getStringExtra("key");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("添加群");
        m_list = (PullRefreshListView) findViewById(R.id.list_result);
        m_editSearch = (EditText)findViewById(R.id.edit_search);
        m_list.setAdapter(m_adapter);
        m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs this: empty text fetches the ranking from row 0, and
                // other text becomes the keyword and restarts the search at row 0; returning true
                // consumes the action.
                if(m_editSearch.getText().toString().equals("")){
                    m_nStartRow = 0;
                    onFetchGroupRank();
                }else{
                    m_szKey = m_editSearch.getText().toString();
                    refrech();
                }
                return true;
            }
        });
        /**
         * 上拉下啦
         */
        m_list.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                refrech();
            }

            @Override
            public void onLoad() {
                // Next page: with start 15 and count 15 the request asks for rows from 30.
                m_nStartRow += m_nRowCount;
                SearchGroup();
            }
        });

        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(AddGroupActivity.this, SearchGroupInfoActivity.class);
                Bundle mBundle = new Bundle();
                // Uses the extra key SearchGroupInfoActivity and AddFriendInfoActivity read the
                // group under.
                mBundle.putParcelable("cn.jnxdnenghe.ImsGroupInfo",(ImsGroupInfo)m_adapter.getItem(position));
                intent.putExtras(mBundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * Resets to the first page so the reply replaces rather than extends the list.
     */
    private void refrech(){
        m_nStartRow = 0;
        SearchGroup();
    }

    @Override
    protected void loadData() {
        // First search uses the keyword from the intent.
        SearchGroup();
    }

    /**
     * Packets outside namespace "XNS_GROUP" or with other commands are ignored; both handled
     * commands go through the same result handler.
     */
    public void OnC2SReceivedPacket(CmdPacket cmd) {
        String xns = cmd.GetXns();
        String command = cmd.GetCmd();
        if (xns.equals("XNS_GROUP")) {
            if(command.equals("SEARCH_GROUP")){
                m_flag = false;
                OnFetchSearchResult(cmd);
            }else if(command.equals("FETCH_GROUP_RANK")){
                m_flag = true;
                OnFetchSearchResult(cmd);
            }
        }
    }

    private void OnFetchSearchResult(CmdPacket cmd) {
        String szRet = cmd.GetAttrib("ret");
        // "empty" means the packet carries no group, so nothing is added.
        if (szRet.equals("empty"))
            return;
        ImsGroupInfo info = new ImsGroupInfo();
        m_app.m_GroupMgrImpl.PopCmdPacketToImsGroupInfo(cmd, info);

        // Skips a group whose id is already listed, for example one returned again on an
        // overlapping page.
        for (ImsGroupInfo saved : m_dataResult) {
            if (saved.m_ulGroupID == info.m_ulGroupID)
                return;
        }

        // Groups the group manager already holds are left out; the adapter is refreshed even when
        // nothing was added.
        if (m_app.m_GroupMgrImpl.GetGroupInfo(info.m_ulGroupID) == null) {
            m_dataResult.add(info);
        }
        m_adapter.notifyDataSetChanged();
    }

    //http请求进行群搜索
    private void OnSearchGroup(){
        // Request carries keyword, start row, row count and the local user id.
        ContactsViewModel.SearchGroup(this,UtilHttpRequest.getIContactsResource().SearchGroup(m_szKey,m_nStartRow,m_nRowCount,
                m_app.GetLocalUserID()),new ResultArrayCallBack(){
            @Override
            public void onSuccess(List result) {
                // A reply for the first page replaces earlier results before the new packets are
                // added.
                if (m_nStartRow == 0) {
                    m_dataResult.clear();
                    m_adapter.notifyDataSetChanged();
                }
                for (int i = 0; i < result.size(); i++) {
                    CmdPacket recv = (CmdPacket) result.get(i);
                    OnC2SReceivedPacket(recv);
                }
                // A page with fewer packets than the page size is the last one and turns loading
                // more off; a full page, as the first page of a new search, turns it on.
                m_list.setHasMoreData(result.size() >= m_nRowCount);
                updateSuccessView();
                m_list.onComplete();
            }
            @Override
            public void onFailure(String error) {
                // Nothing (more) matches: a new search empties the list, and loading more ends.
                if (Cmd.HttpResultEmpty.equals(error)) {
                    if (m_nStartRow == 0) {
                        m_dataResult.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    m_list.setHasMoreData(false);
                }
                // Other failures keep the list and its has-more state; the pull indicator is
                // stopped in every case.
                updateSuccessView();
                m_list.onComplete();
            }
        });
    }

    private void onFetchGroupRank(){
        // Ranking request with the same paging window but no keyword. Its success path neither
        // changes the has-more state nor calls onComplete, and failures do nothing.
        ContactsViewModel.SearchGroup(this,UtilHttpRequest.getIContactsResource().FetchGroupRank(m_nStartRow,m_nRowCount),new ResultArrayCallBack(){
            @Override
            public void onSuccess(List result) {
                if (m_nStartRow == 0) {
                    m_dataResult.clear();
                    m_adapter.notifyDataSetChanged();
                }
                for (int i = 0; i < result.size(); i++) {
                    CmdPacket recv = (CmdPacket) result.get(i);
                    OnC2SReceivedPacket(recv);
                }

            }
            @Override
            public void onFailure(String error) {
            }
        });
    }
    /**
     * All keyword searches, including refresh and paging, go through this.
     */
    private void SearchGroup() {
        OnSearchGroup();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_add_group;
    }

    /**
     * Renders m_dataResult directly; every change to that list is followed by
     * notifyDataSetChanged.
     */
    private class SearchResultAdapter extends BaseAdapter {

        public SearchResultAdapter() {
        }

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
            // Row id is the group id.
            return m_dataResult.get(position).m_ulGroupID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and looks up the row views once, then reuses them from the tag on recycled
            // rows.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.searchgroup_list_item, null);
                holder = new ViewHolder();
                holder.m_textGroupName = (TextView) convertView.findViewById(R.id.text_groupname);
                holder.m_textType = (TextView) convertView.findViewById(R.id.text_type);
                holder.m_btnAddGroup = (TextView) convertView.findViewById(R.id.button_add_group);
                holder.m_imageIcon = (ImageView) convertView.findViewById(R.id.image_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ImsGroupInfo groupInfo = m_dataResult.get(position);
            String name = groupInfo.m_szGroupName;
            if ( !StringUtils.isEmpty(m_szKey)) {
                // Every literal, case-sensitive occurrence of the keyword is wrapped by
                // CMTool.SetRedText and rendered by Html.fromHtml; with key "ab", "ab club ab"
                // gets both occurrences wrapped.
                name = name.replace(m_szKey, CMTool.SetRedText(m_szKey));
            }
            holder.m_textGroupName.setText(Html.fromHtml(name));
            holder.m_textType.setText(CMTool.getGroupType(groupInfo.m_ulGroupType));
            holder.m_btnAddGroup.setText("添加");
            if (!StringUtils.isEmpty(groupInfo.m_szGroupImage)) {
                // Same URL as the header on the add screen: group id, then the image value as
                // "time" and the header value as "header".
                String szImageURI = (Cmd.HttpUrl + "v1/image/groupheadericon/" + groupInfo.m_ulGroupID)+"?time="
                        +groupInfo.m_szGroupImage+"&header="+ groupInfo.m_ulGroupHeader;
                ImageLoaderUtil.setGroupHeader(holder.m_imageIcon, groupInfo.m_ulGroupHeader, szImageURI);
            } else  {
                ImageLoaderUtil.setGroupHeader(holder.m_imageIcon, groupInfo.m_ulGroupHeader);
            }
            // The listener is set again on every bind so a recycled row opens the group it now
            // shows.
            holder.m_btnAddGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddGroupActivity.this, AddFriendInfoActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("cn.jnxdnenghe.ImsGroupInfo",groupInfo);
                    // Type "group" makes AddFriendInfoActivity send a join request instead of a
                    // friend request.
                    intent.putExtra("type","group");
                    intent.putExtras(mBundle);
                    jumpActivity(intent);
                }
            });
            return convertView;
        }

        private final class ViewHolder {
            public TextView m_textGroupName;
            public TextView m_textType;
            public ImageView m_imageIcon;
            public TextView m_btnAddGroup;//申请加群
        }
    }
}
