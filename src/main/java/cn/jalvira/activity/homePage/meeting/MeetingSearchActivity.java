/*
 * Shows a paged list of meeting search results for a keyword passed in by the launching intent,
 * with that keyword highlighted inside each result's name. The pull list's refresh and load-more
 * callbacks both lead into FetchMeeting, which requests one page at m_nStartRow and then either
 * replaces or extends m_meetingLists, the list the adapter also reads. Tapping a row opens the
 * meeting detail screen by its base id. A result returned to this screen can update the collection
 * flag of the matching row in place.
 */
package cn.jalvira.activity.homePage.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.R;
import cn.jalvira.adapter.MeetingSearchAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.ImsNewsWeb;
import cn.jalvira.model.ImsNewsWebDatas;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

public class MeetingSearchActivity extends BaseActivity {

    /**
     * Page position sent with the next request: reset to 1 by setRefresh and advanced by one, not
     * by m_nRowCount, after each successful response.
     */
    private int                         m_nStartRow      = 1;
    /**
     * Page size asked of the server; a response with fewer items than this ends paging.
     */
    private int                         m_nRowCount      = 10;
    private PullRefreshListView         m_listviewmeeting;
    /**
     * Shared by reference with the adapter and changed in place, so notifyDataSetChanged picks up
     * every edit.
     */
    private List<ImsNewsWebDatas> m_meetingLists    = new ArrayList<>();
    private MeetingSearchAdapter        m_adapter;
    private String                      m_szKey          = "";
    private String                      m_szType         = "";

    @Override
    public int getMainLayout() {
        return R.layout.activity_expert_search;
    }

    @Override
    protected void initVariables() {
        m_szKey = getIntent().getStringExtra("key");
        m_adapter = new MeetingSearchAdapter(this,m_meetingLists,R.layout.list_meeting_item);
    }

    @Override
    @SuppressWarnings("all")
    protected void initViews(Bundle savedInstanceState) {
        setTitle("会议");
        m_listviewmeeting = getViewById(R.id.expert_search);
        m_listviewmeeting.setAdapter(m_adapter);
        m_listviewmeeting.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchMeeting();
            }
        });

        m_listviewmeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position maps straight onto m_meetingLists because the adapter displays
                // that same list.
                ImsNewsWebDatas mData = m_meetingLists.get(position);
                Intent intent = new Intent(MeetingSearchActivity.this, MeetingDetailActivity.class);
                intent.putExtra("meetingbaseid", mData.BaseId);
                jumpActivity(intent);
            }
        });

    }

    private void setRefresh() {
        // Starting again from 1 makes the next successful response clear the list instead of
        // appending to it.
        m_nStartRow = 1;
        FetchMeeting();
    }

    private void FetchMeeting() {
        PolicyViewModel.FetchNewsDateils(this, UtilHttpRequest.getINewsResourcess().SearchTypeNewses("meeting", "", m_szKey, "", m_nStartRow, m_nRowCount), new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object obj) {
                ImsNewsWeb imsNewsWeb = (ImsNewsWeb) obj;
                List<ImsNewsWebDatas> lists = imsNewsWeb.datas.datas;
                // Only the first page replaces the contents; every later page is appended.
                if (m_nStartRow == 1) {
                    m_meetingLists.clear();
                }
                m_meetingLists.addAll(lists);
                if (StringUtils.isEmpty(m_szKey) == false) {
                    // Only the items just added get highlighted, so earlier rows are not wrapped
                    // twice; with 10 rows held and 10 received, i runs from 10 to 19.
                    for (int i = m_meetingLists.size() - lists.size(); i < m_meetingLists.size(); i++) {
                        m_meetingLists.get(i).Name = m_meetingLists.get(i).Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }
                // Advanced only on success; a failure keeps the value, so the next pull asks for
                // the same page again.
                m_nStartRow = m_nStartRow + 1;
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // With m_nRowCount 10, a page of 7 turns load-more off, while a full page of 10
                // keeps it on.
                if (lists.size() >= m_nRowCount) {
                    m_listviewmeeting.setHasMoreData(true);
                } else {
                    m_listviewmeeting.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String error) {
                CMTool.toast(error);
                // Indicators are also stopped on failure, otherwise the refresh or load spinner
                // would keep running.
                onRefreshComplete();
            }
        });
    }

    @Override
    protected void loadData() {
        // The first load goes through the same path as pull-to-refresh.
        setRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the adapter unregister from its event bus once the screen is gone.
        m_adapter.unregistEventBus();
    }


    /**
     * One completion handler serves both refresh and load-more, so it clears every indicator
     * state.
     */
    private void onRefreshComplete() {
        m_listviewmeeting.setRefreshing(false);
        m_listviewmeeting.onRefreshComplete();
        m_listviewmeeting.onLoadComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(data != null ){
            boolean isCollection = data.getBooleanExtra("isCollection", false);
            String  Id           = data.getStringExtra("TechnologyID");
            // Finds the row whose BaseId equals the returned TechnologyID, sets its flag to 1 or
            // 0, and stops at the first match.
            if(Id.length() > 0) {
                for (ImsNewsWebDatas ins : m_meetingLists) {
                    if (ins.BaseId.equals(Id)) {
                        ins.m_ulIsCollection = isCollection ? 1:0;
                        m_adapter.notifyDataSetChanged();
                        return;
                    }
                }

            }
        }
    }
}
