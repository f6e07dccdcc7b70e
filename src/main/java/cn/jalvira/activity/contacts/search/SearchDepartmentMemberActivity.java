/*
 * Searches departments and department members by a text key and lists the matches, fetching them
 * in pages of ten through a remote call. A search started from the launching intent, the search
 * box, the button or a pull-down resets the offset to row 0 and replaces the list, while a pull-up
 * keeps the offset and appends the next page. Each string in a reply is wrapped in a CmdPacket and
 * dispatched by namespace and command into a department or member entry in m_dataResult. That list
 * is shared by the callback, the adapter and the click handler. Tapping a department opens its
 * member list, and tapping another user opens their profile.
 */
package cn.jalvira.activity.contacts.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import cn.jalvira.activity.contacts.DepartMemberActivity;
import cn.jalvira.activity.contacts.user.UserInfosActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IUserResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ImsDepartItem;
import cn.jalvira.model.ImsDepartMember;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：搜索组织架构和成员
 */

public class SearchDepartmentMemberActivity extends BaseActivity {


    private SearchResultAdapter m_adapter;
    private EditText m_editSearch;
    private Button m_btnSearch;
    private PullRefreshListView m_list;
    /**
     * Mixed list of ImsDepartItem and ImsDepartMember entries in arrival order; the adapter and
     * the item click handler both index straight into it.
     */
    private List<Object> m_dataResult;
    private String m_szKey = "";
    /**
     * Row offset sent with the next request; it grows by the size of each full page and Refresh
     * sets it back to 0.
     */
    private int m_nStartrow = 0;
    /**
     * Page size; a reply with at least this many entries is taken to mean more rows may follow.
     */
    private int m_nRowcount = 10;
    /**
     * Decides whether the next reply replaces the list (true) or is appended to it (false).
     */
    private boolean m_bRefresh = true;

    private MyApplication m_application;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_dataResult = new ArrayList<>();
        m_adapter = new SearchResultAdapter();

        // Search key sent with every request, first read from the launching intent's "key" extra,
        // then taken from the search box on each new search.
        m_szKey = getIntent().getStringExtra("key");

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_list = (PullRefreshListView) findViewById(R.id.list_result);
        m_editSearch = (EditText) findViewById(R.id.edit_search);
        m_btnSearch = (Button) findViewById(R.id.btn_search);

        setTitle("搜索同事");

        m_list.setAdapter(m_adapter);
        m_list.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }

            @Override
            public void onLoad() {
                // Pull-up leaves m_nStartrow as it is so the request asks for the next page, and
                // clearing the flag makes onSuccess append instead of clear.
                m_bRefresh = false;
                OnSearchFriend();
            }
        });
        m_editSearch.addTextChangedListener(new TextWatcher() {

            /**
             * 此方法在文本改变之前被触发
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            /**
             * 此方法在文本改变的时候触发
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, final int count) {

            }

            /**
             * 此方法在文本改变之后触发
             */
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a fresh search from row 0 with the whole box text, so each
                // keystroke sends its own request.
                m_szKey = m_editSearch.getText().toString();
                Refresh();
            }
        });
        m_btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_szKey = m_editSearch.getText().toString();
                Refresh();
            }
        });
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = m_dataResult.get(position);
                if(item instanceof  ImsDepartItem){
                    ImsDepartItem ims = (ImsDepartItem)item;
                    Intent intent = new Intent(SearchDepartmentMemberActivity.this, DepartMemberActivity.class);
                    intent.putExtra("departid",ims.m_ulDepartID);
                    intent.putExtra("departname",ims.m_szDepartName);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                }else if (item instanceof ImsDepartMember){
                    final ImsUserInfo pbUserInfo = ((ImsDepartMember) item).m_ImsUserInfo;
                    // Tapping the signed-in user's own entry does nothing.
                    if (pbUserInfo.m_ulUserID == m_application.GetLocalUserID()){
                        return;
                    }
                    Intent intent = new Intent(SearchDepartmentMemberActivity.this,
                            UserInfosActivity.class);
                    Bundle bundle = new Bundle();
                    // The user info travels as a Parcelable under this key, which the profile
                    // screen must read back with the same key.
                    bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", pbUserInfo);
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                }
            }
        });
    }
    /**
     * Starts a search from the first page whose reply replaces the current results; used by
     * loadData, pull-down, typing and the button.
     */
    private void Refresh() {
        m_nStartrow = 0;
        m_bRefresh = true;
        OnSearchFriend();
    }
    /**
     * Ends both the pull-down and the pull-up indicators, because the same callbacks finish either
     * kind of request.
     */
    private void onRefreshComplete()
    {
        m_list.setRefreshing(false);
        m_list.onRefreshComplete();
        m_list.onLoadComplete();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void loadData() {
        Refresh();
    }
    /**
     * Only DEPART_ITEM and DEPART_MEMBER_ITEM in the XNS_DEPART namespace add entries; every other
     * packet is ignored.
     */
    public void OnC2SReceivedPacket(final CmdPacket cmdpkt) {
        final String strXNS = cmdpkt.GetXns();
        final String strCMD = cmdpkt.GetCmd();
        if( strXNS.equals("XNS_DEPART")) {
            if( strCMD.equals("DEPART_ITEM")) {
                OnDepartItem(cmdpkt);
            }else if( strCMD.equals("DEPART_MEMBER_ITEM")) {
                OnDepartMemberItem(cmdpkt);
            }
        }
    }
    private void OnDepartItem(final CmdPacket cmdpkt) {
        ImsDepartItem item = new ImsDepartItem();
        m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartItem(cmdpkt, item);
        // Every search result is given level 1, overwriting whatever the packet parsing set.
        item.m_ulLevel = 1;
        m_dataResult.add(item);
    }
    private void OnDepartMemberItem(final CmdPacket cmdpkt) {
        ImsDepartMember item = new ImsDepartMember();
        m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartMember(cmdpkt, item);
        item.m_ulLevel = 1;
        m_dataResult.add(item);
    }
    /**
     * Sends the session id, current key, offset and page size; the reply arrives in onSuccess or
     * onFailure below.
     */
    private void OnSearchFriend(){
        UtilModel.FetchList(SearchDepartmentMemberActivity.this,
                UtilHttpRequest.getIUserResource().FetchDepartMemberList(m_application.m_szSessionId, m_szKey, m_nStartrow,m_nRowcount), new ResultArrayCallBackNew(){
                    @Override
                    public void onSuccess(ArrayList response) {
                        // Clearing happens here rather than before the request, so old results
                        // stay visible until the new page arrives.
                        if(m_bRefresh) {
                            m_dataResult.clear();
                        }
                        for (int i = 0; i < response.size(); i++) {
                            // Each reply element is cast to String and parsed as one command
                            // packet.
                            String stringData= (String) response.get(i);
                            CmdPacket pkt = new CmdPacket();
                            pkt.SetString(stringData);
                            OnC2SReceivedPacket(pkt);
                        }

                        m_adapter.notifyDataSetChanged();
                        onRefreshComplete();

                        updateSuccessView();

                        // Example: offset 0 and a reply of 10 entries moves the offset to 10 and
                        // enables loading more; a reply of 7 disables it and keeps the offset.
                        if(response.size() >= m_nRowcount) {
                            m_nStartrow += response.size();
                            m_list.setHasMoreData(true);
                        } else {
                            m_list.setHasMoreData(false);
                        }



                    }

                    @Override
                    public void onFailure(String msg) {
                        // After a failed pull-up none of this runs, so the list and the offset
                        // stay as they were.
                        if(m_bRefresh) {
                            m_dataResult.clear();
                            updateSuccessView();
                            onRefreshComplete();
                            m_list.setHasMoreData(false);
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * 搜索结果适配器
     */
    private class SearchResultAdapter extends BaseAdapter {
        public SearchResultAdapter() {
            super();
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Picks the row layout from the entry type, and any entry that is not an ImsDepartItem
            // is cast to ImsDepartMember; a new view is inflated on every call.
            Object item = m_dataResult.get(position);
            View itemView;
            if(item instanceof ImsDepartItem) {
                ImsDepartItem itemDepart = (ImsDepartItem) item;
                itemView = SearchDepartmentMemberActivity.this.getLayoutInflater()
                        .inflate(R.layout.contact_depart_group_list, null);

                ((TextView) itemView.findViewById(R.id.text_name)).setText(itemDepart.m_szDepartName);
                ((ImageView) itemView.findViewById(R.id.iamge_icon)).setImageResource(R.mipmap.depart);

            } else {
                ImsDepartMember itemDepartUser = (ImsDepartMember) item;
                itemView = SearchDepartmentMemberActivity.this.getLayoutInflater()
                        .inflate(R.layout.contact_depart_user_list, null);

                ImageView userHeader = (ImageView) itemView.findViewById(R.id.view_header);
                TextView textNickName = (TextView) itemView.findViewById(R.id.text_nickname);
                TextView textTheme = (TextView) itemView.findViewById(R.id.text_theme);

                ImageLoaderUtil.setHeader(userHeader,itemDepartUser.m_ImsUserInfo);
                textNickName.setText(itemDepartUser.m_ImsUserInfo.m_szRealName);
                // String.format with %s turns a null theme into the text "null" instead of
                // failing.
                textTheme.setText(String.format("%s",itemDepartUser.m_ImsUserInfo.m_szTheme));

            }
            return itemView;
        }

        private final class ViewHolder {
            public TextView m_textNickName;
            public TextView m_textTheme;
            public ImageView m_userHeader;
            public TextView m_textStatus;
            public TextView m_textRegion;
        }

    }

}
