/*
 * Shows the user's point totals, taken from the launching intent's extras, above a paged
 * point-history list fetched from the server. A pull-down refresh resets the offset and replaces
 * the rows. A pull-up load keeps the offset and appends the next page. The pull listener and the
 * request callback share m_nStartRow and m_bIsRefresh, which tell the callback where the page
 * starts and whether to clear first. The right-hand title action opens MyCoinDetailActivity with
 * the total score.
 */
package cn.jalvira.activity.mine.mycoin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.MyCoinListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICoinResource;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.ImsMyCoin;
import cn.jalvira.utils.Cmd;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.MyCoinModel;

import java.util.ArrayList;
import java.util.List;

public class MyCoinActivity extends BaseActivity {
    //我的积分
    private TextView m_textIn;
    private TextView m_textOut;
    private TextView m_textDay;
    /**
     * These extras may be null when the caller does not supply them; initViews substitutes
     * defaults.
     */
    private String m_szSumScore;
    private String m_szAddscore;
    private String m_szReducescore;
    private String m_szLogincount;

    private MyCoinListAdapter m_adapter;

    private PullRefreshListView m_listview;// 上拉刷新

    private ArrayList<ImsMyCoin> m_lists;

    /**
     * Offset of the next page; it advances by the number of rows actually received.
     */
    private int m_nStartRow = 0;
    /**
     * A page that comes back with this many rows is taken to mean more may exist.
     */
    private int m_nRowCount = 8;// 每次请求的条数

    /**
     * When true, the next result replaces the list instead of appending to it.
     */
    private boolean m_bIsRefresh = true;
    private MyApplication m_application;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        m_lists = new ArrayList<ImsMyCoin>();
        m_application = (MyApplication) getApplication();

        m_szSumScore = getIntent().getStringExtra("sumscore");
        m_szAddscore = getIntent().getStringExtra("addscore");
        m_szReducescore = getIntent().getStringExtra("reducescore");
        m_szLogincount = getIntent().getStringExtra("logincount");

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的积分");
        setShowRight1(true);
        setTvRight1("积分规则");

        m_listview = (PullRefreshListView) findViewById(R.id.list_view);

        // The adapter wraps the same m_lists instance, so the callbacks change that list and then
        // notify the adapter.
        m_adapter = new MyCoinListAdapter(MyCoinActivity.this, m_lists, R.layout.list_item_coin);

        m_textIn = getViewById(R.id.text_in);
        m_textOut = getViewById(R.id.text_out);
        m_textDay = getViewById(R.id.text_day);

        // A null extra shows "0分"; for example, "120" shows "120分". A null login count shows one
        // day.
        m_textIn.setText(m_szAddscore==null?"0分":(m_szAddscore+"分"));
        m_textOut.setText(m_szReducescore==null?"0分":(m_szReducescore+"分"));
        m_textDay.setText(m_szLogincount==null?"您已连续登录1天":("您已连续登录"+m_szLogincount+"天"));

        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Loading more keeps m_nStartRow, so the request continues after the rows already
                // shown.
                m_bIsRefresh = false;
                loadData();
            }
        });
    }
    
    private void setRefresh() {
        // The offset is reset before the flag is set, so the request fetches the first page and
        // its result replaces the list.
        m_nStartRow = 0;
        m_bIsRefresh = true;
        loadData();
    }

    @Override
    public void action_Right1(View view) {
        Intent intent = new Intent(this, MyCoinDetailActivity.class);
        // Passes the total through as received, which may be null.
        intent.putExtra("sumscore", m_szSumScore);
        jumpActivity(intent);
    }

    @Override
    protected void loadData() {
        GetJifenList();
    }

    private void GetJifenList() {
        ICoinResource iCoinResource = UtilHttpRequest.getICoinResource();
        // Requests m_nRowCount rows starting at m_nStartRow, using the application's session id.
        MyCoinModel.FetchCoinList(MyCoinActivity.this,
                iCoinResource.GetCoinList(MyApplication.m_szSessionId,m_nStartRow,m_nRowCount),
                new ResultArrayCallBack() {

                    @Override
                    public void onSuccess(List list) {
                        // Only a refresh clears the list, and it clears right before the new page
                        // is added, so the old rows stay visible until data arrives.
                        if (m_bIsRefresh)
                            m_lists.clear();

                        m_lists.addAll(list);
                        // Example: the start is 0 and 8 rows arrive, so the offset becomes 8. The
                        // next load gets 5 rows, so the offset becomes 13 and no more data is
                        // flagged.
                        m_nStartRow += list.size();

                        m_adapter.notifyDataSetChanged();
                        onRefreshComplete();
                        updateSuccessView();
                        // A short page, including an empty one, marks the end of the history.
                        if (list.size() >= m_nRowCount) {
                            m_listview.setHasMoreData(true);
                        } else {
                            m_listview.setHasMoreData(false);
                        }
                        updateSuccessView();
                    }

                    @Override
                    public void onFailure(String erroCode) {
                        // On the empty-result code a refresh clears the old rows so stale history
                        // is not left on screen. Any other failure (already toasted) keeps the rows
                        // shown; either way the view is shown and the indicators stop.
                        if (erroCode!=null && erroCode.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                            if (m_bIsRefresh) {
                                m_lists.clear();
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                        updateSuccessView();
                        onRefreshComplete();
                    }
                });
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever one was running.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_coin;
    }
}
