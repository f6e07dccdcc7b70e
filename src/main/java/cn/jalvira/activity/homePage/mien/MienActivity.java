/*
 * Shows a paged, pull-to-refresh list of ImsNews items from the "风采展示" category. A pull-down
 * refresh resets the start row and replaces the list, while load-more keeps the start row and
 * appends the next page. Both paths share mStartRow and mIsRefresh, which FetchNews's callback
 * reads to decide whether to clear mList. Tapping an item opens NewsViewActivity with its id and
 * collection flag.
 */
package cn.jalvira.activity.homePage.mien;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;
import cn.jalvira.adapter.MienAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.Cmd;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Title: 风采展示
 */
public class MienActivity extends BaseActivity {

    private MienAdapter mAdapter;
    private PullRefreshListView mListView;
    private MyApplication mApplication;
    private Context mContext;
    private int mStartRow = 0;
    /**
     * 页面加载行数
     */
    private int mRowCount = 10;
    /**
     * Chooses whether the next successful response replaces mList (true) or is appended to it
     * (false).
     */
    private boolean mIsRefresh = true;

    /**
     * The adapter holds this same list, so clearing or adding here must be followed by
     * notifyDataSetChanged.
     */
    private List<ImsNews> mList = new ArrayList<>();

    @Override
    public int getMainLayout() {
        return R.layout.activity_mien;
    }

    @Override
    protected void initVariables() {
        mApplication = (MyApplication) getApplication();
        mContext = this;
        mAdapter = new MienAdapter(mContext, mList, R.layout.item_mien);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("风采展示");
        mListView = getViewById(R.id.list_mien);
        mListView.setAdapter(mAdapter);
        mListView.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // mStartRow is left as is here, so the request continues from the end of the rows
                // already loaded.
                mIsRefresh = false;
                FetchNews();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                // Posts a HidePopEntity with "-1" on the default EventBus before leaving the list.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsNews entity = mList.get(postion);
                Intent intent = new Intent(MienActivity.this, NewsViewActivity.class);
                intent.putExtra("newsid", entity.m_szNewsID);
                intent.putExtra("type", "");
                intent.putExtra("isCollection", entity.m_ulIsCollection);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    /**
     * Both fields must be set before FetchNews, because its callback reads mIsRefresh to decide
     * whether to clear mList.
     */
    private void setRefresh() {
        mStartRow = 0;
        mIsRefresh = true;
        FetchNews();
    }


    private void FetchNews() {
        PolicyViewModel.FetchTypeNewses(this,
                UtilHttpRequest.getINewsResources().FetchJNNews(mStartRow, mRowCount, "风采展示", ""),
                new ResultArrayCallBack() {
                    @Override
                    public void onSuccess(List ret) {
                        if (mIsRefresh) {
                            mList.clear();
                        }
                        mList.addAll(ret);
                        // Example: a refresh returns 10, so mStartRow becomes 10 and more data is
                        // flagged. A load-more then returns 4, so mStartRow becomes 14 and
                        // setHasMoreData(false) stops further loading.
                        mStartRow += ret.size();
                        mAdapter.notifyDataSetChanged();
                        onRefreshComplete();
                        updateSuccessView();
                        if (ret.size() >= mRowCount) {
                            mListView.setHasMoreData(true);
                        } else {
                            mListView.setHasMoreData(false);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        updateSuccessView();
                        onRefreshComplete();
                        // Only the empty-result code during a refresh clears the list. Any other
                        // failure, or an empty result on load-more, keeps the rows already shown.
                        if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                            if (mIsRefresh){
                                mList.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * Ends both the refresh and load-more indicators, because either gesture may have started the
     * request.
     */
    private void onRefreshComplete() {
        mListView.setRefreshing(false);
        mListView.onRefreshComplete();
        mListView.onLoadComplete();
    }

    @Override
    public void action_Right1Image(View v) {
    }
}
