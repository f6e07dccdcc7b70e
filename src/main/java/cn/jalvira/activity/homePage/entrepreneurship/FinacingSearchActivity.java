/*
 * Searches remote "xiangmu" records for a keyword taken from the launching intent and lists them
 * one page at a time in a pull-to-refresh list. The first load and a pull-down reset the page
 * counter to 1 and fetch. A pull-up fetches with whatever counter the last successful response
 * left. Each successful response clears the list only when the counter is 1, appends the new rows,
 * marks keyword matches in red, advances the counter and decides from the page size whether more
 * pages exist. Tapping a row opens FinancingActivity with that row's BaseId.
 */
package cn.jalvira.activity.homePage.entrepreneurship;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.R;
import cn.jalvira.adapter.ServerSearchAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNewsWeb;
import cn.jalvira.model.ImsNewsWebDatas;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 融资项目
 */
public class FinacingSearchActivity extends BaseActivity {
    /**
     * m_nStartRow goes up by one after every successful fetch and is reset to 1 by setRefresh. A
     * failed fetch leaves it unchanged, so the next pull-up requests the same value again.
     */
    private int m_nStartRow = 1, m_nRowCount = 10;
    private PullRefreshListView m_listview;
    private ServerSearchAdapter m_adapter;
    private String m_szKey = "";
    private List<ImsNewsWebDatas> m_financingLists = new ArrayList<>();
    private boolean m_bCompany = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        m_szKey = getIntent().getStringExtra("key");//获得搜索关键词
        // The adapter is built on m_financingLists itself. Mutating that list and then calling
        // notifyDataSetChanged is how new rows reach the screen.
        m_adapter = new ServerSearchAdapter(this, m_financingLists, R.layout.list_meeting_item);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("\u878d\u8d44\u9879\u76ee");
        m_listview = (PullRefreshListView) getViewById(R.id.expert_search);
        m_listview.setAdapter(m_adapter);

        /**
         * 下拉刷新、上拉加载
         */
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchFinacing();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts a HidePopEntity carrying "-1" to EventBus subscribers before navigating
                // away.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(FinacingSearchActivity.this, FinancingActivity.class);
                intent.putExtra("id", m_financingLists.get(position).BaseId);
                jumpActivity(intent);
            }
        });
    }

    private void setRefresh() {
        m_nStartRow = 1;
        FetchFinacing();
    }

    private void FetchFinacing() {
        PolicyViewModel.FetchNewsDateils(this, UtilHttpRequest.getINewsResourcess().SearchTypeNewses("xiangmu", "", m_szKey, "", m_nStartRow, m_nRowCount), new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object model) {
                ImsNewsWeb model2 = (ImsNewsWeb) model;
                List<ImsNewsWebDatas> lists2 = model2.datas.datas;
                // The list is cleared only once the first page has arrived. A failed refresh
                // therefore keeps the rows already shown.
                if (m_nStartRow == 1) {
                    m_financingLists.clear();
                }
                m_financingLists.addAll(lists2);

                //标红搜索关键字
                if (!StringUtils.isEmpty(m_szKey)) {
                    // String.replace swaps every exact, case-sensitive occurrence of the key in
                    // Name for its red-marked form. Only rows of the page just received are visited.
                    for (int i = 0; i < lists2.size(); i++) {
                        // lists2 holds the same objects just added to m_financingLists, so
                        // renaming them here also changes what the adapter shows.
                        lists2.get(i).Name = lists2.get(i).Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }
                m_nStartRow++;
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();

                // The list treats a page as full when it has at least m_nRowCount rows, and only
                // then allows another pull-up. With 10 rows per page, 10 rows returned enables
                // loading more; 7 rows ends paging.
                if (lists2.size() >= m_nRowCount) {
                    m_listview.setHasMoreData(true); // 还有更多的数据
                } else {
                    m_listview.setHasMoreData(false); // 没有更多的数据
                }
            }

            @Override
            public void onFailure(String message) {
                onRefreshComplete();
                CMTool.toast(message);
            }
        });
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_expert_search;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the adapter drop its EventBus registration when the screen goes away.
        m_adapter.unregistEventBus();
    }

    /**
     * Ends the refresh and load indicators together, because this is called whichever gesture
     * started the fetch.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }
}
