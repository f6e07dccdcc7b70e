/*
 * Shows the groups from the application's group manager whose names contain a search key, and
 * opens a group conversation when a row is tapped. The key comes first from the launching intent
 * and then from each edit in the search box. Every change runs SearchGroup, which empties the
 * shared result list, refills it in OnSearchGroup and tells the adapter to redraw. The adapter
 * reads that same list and the current key, so each row highlights the matched text and shows the
 * group's type and header image.
 */
package cn.jalvira.activity.contacts.group;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupActivity extends BaseActivity {
    private MyApplication m_application;
    private List<ImsGroupInfo> m_dataResult;// 模糊查找后的数据
    private EditText m_editSearch;// 搜索编辑框
    private PullRefreshListView m_list;// ListView
    private SearchResultAdapter m_adapter;// 适配器
    private String m_szKey = "";// 关键字

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_dataResult = new ArrayList<>();
        m_adapter = new SearchResultAdapter();
        // The key starts from the launching intent. Typing in the search box replaces this
        // value and re-runs the search.
        m_szKey = getIntent().getStringExtra("key");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_list = (PullRefreshListView) findViewById(R.id.list_result);
        m_editSearch = (EditText) findViewById(R.id.edit_search);
        setTitle("搜索群");
        m_list.setAdapter(m_adapter);
        m_editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                m_szKey = s.toString();
                SearchGroup();
            }
        });
        // Pull-to-load and pull-to-refresh are both off; the list changes only through
        // SearchGroup.
        m_list.setPullLoadEnabled(false);
        m_list.setPullRefreshEnable(false);
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                ImsGroupInfo entry = (ImsGroupInfo) adapterView.getItemAtPosition(i);
                Uri uri = Uri.parse("rong://" + getApplicationInfo().processName).buildUpon()
                        .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                        .appendQueryParameter("targetId", entry.m_ulGroupID + "")
                        .appendQueryParameter("title", entry.m_szGroupName).build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra("isGroup", true);
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        // The first search uses the intent's key, so the screen opens already filtered, or with
        // every group when the key is blank.
        SearchGroup();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_add_group;
    }

    // 模糊查询群
    private void OnSearchGroup() {
        // A null group list from the manager leaves the results empty, but the view is still
        // marked as loaded.
        if (m_application.m_GroupMgrImpl.GetGroupItem() != null) {
            // Matching uses the trimmed key and a case-sensitive substring test. For example, the
            // key " ab " becomes "ab", which matches "Lab team" but not "AB club". A key that is
            // blank after trimming adds every group.
            String m_szFilterStr = m_szKey.trim();
            if (m_szFilterStr.equals("")) {
                m_dataResult.addAll(m_application.m_GroupMgrImpl.GetGroupItem());
            } else {
                for (ImsGroupInfo m_loader : m_application.m_GroupMgrImpl.GetGroupItem()) {
                    if (m_loader.m_szGroupName.contains(m_szFilterStr)) {
                        m_dataResult.add(m_loader);
                    }
                }
            }
        }
        updateSuccessView();
    }

    // 查询群
    private void SearchGroup() {
        // Clearing first matters because OnSearchGroup only appends; without it, results from
        // earlier keystrokes would pile up. notifyDataSetChanged must follow the refill so the
        // list redraws from the new contents.
        m_dataResult.clear();
        OnSearchGroup();
        m_adapter.notifyDataSetChanged();
    }

    // SearchResult数据适配器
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
            return m_dataResult.get(position).m_ulGroupID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and its views cached in a ViewHolder tag only once; recycled rows
            // reuse that tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.searchgroup_list_item, null);
                holder = new ViewHolder();
                holder.m_groupHeader = (ImageView) convertView.findViewById(R.id.image_icon);
                holder.m_textGroupName = (TextView) convertView.findViewById(R.id.text_groupname);
                holder.m_textType = (TextView) convertView.findViewById(R.id.text_type);
                holder.m_btnAdd = (TextView) convertView.findViewById(R.id.button_add_group);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImsGroupInfo m_ims = m_dataResult.get(position);
            // Every occurrence of the untrimmed key in the name is replaced with
            // CMTool.SetRedText's markup, and the result is parsed by Html.fromHtml so the matches
            // show in red. Any markup already in the group name is parsed as well.
            if (!StringUtils.isEmpty(m_szKey)) // 设置红色字体
            {
                String szGroupName = m_ims.m_szGroupName;
                holder.m_textGroupName.setText(Html.fromHtml(szGroupName.replace(m_szKey, CMTool.SetRedText(m_szKey))));
            } else {
                holder.m_textGroupName.setText(m_ims.m_szGroupName);
            }

            // The row layout's add button is hidden on every row; tapping a row opens the chat
            // instead.
            holder.m_btnAdd.setVisibility(View.GONE);
            holder.m_textType.setText(CMTool.getGroupType(m_ims.m_ulGroupType));
            // With an image stamp, the header is fetched from the server using the group id, the
            // stamp as the time query parameter and the header index. Without a stamp, only the
            // header index is passed.
            if (!StringUtils.isEmpty(m_ims.m_szGroupImage)) {
                String szHeaderLoadUrl = Cmd.HttpUrl + "v1/image/groupheadericon/" + m_ims.m_ulGroupID + "?time=" + m_ims.m_szGroupImage
                        + "&header=" + m_ims.m_ulGroupHeader;
                ImageLoaderUtil.setGroupHeader(holder.m_groupHeader, m_ims.m_ulGroupHeader, szHeaderLoadUrl);
            } else {
                ImageLoaderUtil.setGroupHeader(holder.m_groupHeader, m_ims.m_ulGroupHeader);
            }

            return convertView;
        }


        private final class ViewHolder {
            public ImageView m_groupHeader;
            public TextView m_textGroupName;
            private TextView m_textType;
            public TextView m_btnAdd;
        }
    }
}
