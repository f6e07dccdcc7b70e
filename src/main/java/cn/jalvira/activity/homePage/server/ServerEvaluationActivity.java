/*
 * Lists the comments for the id passed in the launching intent, page by page, under four filter
 * tabs whose labels show per-category counts. loadData asks once for the counts and then starts a
 * refresh. Tab clicks and pull-down also go through setRefresh, while pull-up loading calls
 * FetchFwtEvaluation directly. The fields m_index, m_isRefresh and m_merit are shared between
 * these entry points and the fetch callbacks. A refresh zeroes the offset and flags that the next
 * successful page must replace the list, while a load keeps the offset so the page is appended.
 */
package cn.jalvira.activity.homePage.server;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.adapter.ServerEvaluationListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.OrderCommentModel;
import cn.jalvira.model.ServerEvaluationCountEntity;
import cn.jalvira.model.ServerEvaluationListsEntity;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ServerEvaluationActivity extends BaseActivity {
    // 列表
    private PullRefreshListView m_listview;
    private ServerEvaluationListAdapter m_adapter;
    private TextView m_textAll, m_textGood, m_textMiddle, m_textBad;

    // 数据
    private ArrayList<OrderCommentModel> m_lists;
    /**
     * Offset of the next page, advanced by the number of rows actually received, so after pages of
     * 10, 10 and 4 it goes 0, 10, 20, 24.
     */
    private int m_index = 0;
    /**
     * True while the pending request should replace rather than extend m_lists; it starts true
     * because the first fetch is a refresh, and it is reset to false once a successful page is
     * applied.
     */
    private boolean m_isRefresh = true;
    /**
     * Filter sent with every list request: empty for the all tab, and "1", "2" or "3" for the
     * good, middle and bad tabs; each change goes through setRefresh so the offset restarts at 0
     * for the new filter.
     */
    private String m_merit = "";
    private String id = "";

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_evaluation_list;
    }

    @Override
    protected void initVariables() {
        m_lists = new ArrayList<>();
        // This id is sent with both the count request and every list request.
        id = getIntent().getStringExtra("id");
        m_merit = "";
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // 标题栏
        setTitle("评论列表");

        // 评论类型
        m_textAll = (TextView) findViewById(R.id.text_all);
        m_textGood = (TextView) findViewById(R.id.text_good);
        m_textMiddle = (TextView) findViewById(R.id.text_middle);
        m_textBad = (TextView) findViewById(R.id.text_bad);

        // 列表
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        // m_lists is handed to the adapter and later changed in place, followed by
        // notifyDataSetChanged to redraw.
        m_adapter = new ServerEvaluationListAdapter(this, m_lists, R.layout.list_item_server_evaluation);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Clearing the flag makes the next success append to the current rows at the
                // current offset instead of clearing them.
                m_isRefresh = false;
                FetchFwtEvaluation();
            }
        });

        // 评论类型
        m_textAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab handler sets its filter, marks itself selected in white and the other
                // three unselected in tvc9, then restarts paging from offset 0.
                m_merit = "";
                m_textAll.setSelected(true);
                m_textAll.setTextColor(getResources().getColor(R.color.white));
                m_textGood.setSelected(false);
                m_textGood.setTextColor(getResources().getColor(R.color.tvc9));
                m_textMiddle.setSelected(false);
                m_textMiddle.setTextColor(getResources().getColor(R.color.tvc9));
                m_textBad.setSelected(false);
                m_textBad.setTextColor(getResources().getColor(R.color.tvc9));
                setRefresh();
            }
        });
        m_textGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_merit = "1";
                m_textAll.setSelected(false);
                m_textAll.setTextColor(getResources().getColor(R.color.tvc9));
                m_textGood.setSelected(true);
                m_textGood.setTextColor(getResources().getColor(R.color.white));
                m_textMiddle.setSelected(false);
                m_textMiddle.setTextColor(getResources().getColor(R.color.tvc9));
                m_textBad.setSelected(false);
                m_textBad.setTextColor(getResources().getColor(R.color.tvc9));
                setRefresh();
            }
        });
        m_textMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_merit = "2";
                m_textAll.setSelected(false);
                m_textAll.setTextColor(getResources().getColor(R.color.tvc9));
                m_textGood.setSelected(false);
                m_textGood.setTextColor(getResources().getColor(R.color.tvc9));
                m_textMiddle.setSelected(true);
                m_textMiddle.setTextColor(getResources().getColor(R.color.white));
                m_textBad.setSelected(false);
                m_textBad.setTextColor(getResources().getColor(R.color.tvc9));
                setRefresh();
            }
        });
        m_textBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_merit = "3";
                m_textAll.setSelected(false);
                m_textAll.setTextColor(getResources().getColor(R.color.tvc9));
                m_textGood.setSelected(false);
                m_textGood.setTextColor(getResources().getColor(R.color.tvc9));
                m_textMiddle.setSelected(false);
                m_textMiddle.setTextColor(getResources().getColor(R.color.tvc9));
                m_textBad.setSelected(true);
                m_textBad.setTextColor(getResources().getColor(R.color.white));
                setRefresh();
            }
        });

        // The all tab starts selected to match the empty initial m_merit.
        m_textAll.setSelected(true);
        m_textAll.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void loadData() {
        // The counts are fetched once per load and do not depend on the selected filter; the list
        // request is started right after without waiting for them.
        FetchFwtEvaluationCount();
        setRefresh();
    }

    // 获取评价次数
    public void FetchFwtEvaluationCount() {
        final Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtEvaluationCount(id);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList dataMap) {
                List<ServerEvaluationCountEntity> lists = ServerEvaluationCountEntity.parse(dataMap);
                // Only the first parsed entity is read; an empty result leaves the tab labels with
                // their previous text.
                if(!StringUtils.isEmpty(lists)) {
                    m_textAll.setText("全部（" + lists.get(0).m_ulCountall + "）");
                    m_textGood.setText("好评（" + lists.get(0).m_ulCountgood + "）");
                    m_textMiddle.setText("中评（" + lists.get(0).m_ulCountmiddle + "）");
                    m_textBad.setText("差评（" + lists.get(0).m_ulCountbad + "）");
                }
            }

            @Override
            public void onFailure(String errorNo) {
                if (errorNo == null) {
                    return;
                }
                if (errorNo.equals(String.valueOf(Cmd.HttpResultEmpty))) {

                }
            }
        });
    }

    // 获取评论列表
    public void FetchFwtEvaluation() {
        // The page size 10 here is the same number setMore compares against to decide whether more
        // pages exist.
        final Call<ServerEvaluationListsEntity> call = UtilHttpRequest.getIServerResource().FetchFwtEvaluation(id, m_index, 10, m_merit);
        UtilModel.FetchObject(this, call, new ResultObjectCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object ds) {
                ServerEvaluationListsEntity info = (ServerEvaluationListsEntity) ds;
                List<OrderCommentModel> lists = info.orderComment;
                // Clearing happens only after the new page arrives, so the old rows stay visible
                // while a refresh is in flight.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                // setMore sees only this page's size, not the total, so a page of fewer than 10
                // rows switches off further loading.
                setMore(lists);
                if (!StringUtils.isEmpty(lists)) {
                    m_lists.addAll(lists);
                    // The offset grows by the rows received rather than by 10, so a short page
                    // still leaves the correct next offset.
                    m_index += lists.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String errorNo) {
                // Indicators are stopped and the success view is shown on every failure, so the
                // screen does not stay in a loading state.
                onRefreshComplete();
                updateSuccessView();
                if (errorNo == null) {
                    return;
                }
                // An empty result on a refresh, for example after switching to a tab with no
                // comments, empties the shown list; on a load it only stops further paging and
                // keeps the rows already shown.
                if (errorNo.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_isRefresh) {
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * Common entry for the initial load, pull-down and tab changes.
     */
    private void setRefresh() {
        m_index = 0;
        m_isRefresh = true;
        FetchFwtEvaluation();
    }

    /**
     * All three indicators are ended because the same callbacks serve both pull-down refresh and
     * pull-up load.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    private void setMore(@SuppressWarnings("rawtypes") List lists) {
        // A null page keeps hasMoreData true and leaves the pull-load enabled state as it was.
        if (lists == null) {
            m_listview.setHasMoreData(true);
            return;
        }
        // A page of 10 keeps loading enabled and a page of 7 disables it, so when the total is an
        // exact multiple of 10, one more request is needed to find the end.
        if (lists.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }
}
