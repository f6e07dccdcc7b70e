/*
 * Shows a paged, pull-to-refresh list of forum posts for the one industry category passed in the
 * launching intent, under a header with that category's name and summary. initVariables reads the
 * intent extras, initViews builds the header and list and wires the listeners, and loadData starts
 * the first fetch. The pull listener, the EventBus handler and getForumList share mStartRow and
 * mIsRefresh: a refresh resets the offset and replaces the list, while a load-more appends the
 * next page. The speak button leads to the publish screen, the certification web page or the login
 * screen, depending on login and certification state.
 */
package cn.jalvira.activity.homePage.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.MainWebActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.adapter.ForumListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.forum.ForumInfoModel;
import cn.jalvira.model.forum.TenIndustryModel;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class ForumListActivity extends BaseActivity {

    private Context mContext;
    private MyApplication m_application;
    private String mTitle;
    private PullRefreshListView mListView;
    private List<ForumInfoModel> mList;
    private ForumListAdapter mForumListAdapter;
    private View headerLayout;
    private LinearLayout mLayoutEntity;
    private TextView mIndustryName;
    private TextView mIndustryIntroduce;
    private TextView mIndustryRemind;
    private TenIndustryModel industryModel;

    /**
     * Offset of the first row the next request asks for; each successful page moves it forward by
     * the number of rows received.
     */
    private int mStartRow = 0;
    /**
     * Page size sent to the server, and the threshold used to decide whether more pages exist.
     */
    private int mRowCount = 10;
    /**
     * True when the next successful result should replace the list rather than be appended to it.
     */
    private boolean mIsRefresh = true;


    @Override
    protected void onStart() {
        super.onStart();
        // mContext is this activity, so the activity itself is subscribed and receives onEvent;
        // the isRegistered check keeps repeated onStart calls from registering it twice.
        if (!EventBus.getDefault().isRegistered(mContext)) {
            EventBus.getDefault().register(mContext);
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_forum_list;
    }

    @Override
    protected void initVariables() {

        m_application = (MyApplication) getApplication();
        mContext = this;
        mList = new ArrayList<>();

        mTitle = getIntent().getStringExtra("title");
        // The header and every request dereference this model, so the activity expects the
        // "industry" extra to be present.
        industryModel = (TenIndustryModel) getIntent().getSerializableExtra("industry");

        if (mTitle == null || mTitle.length() == 0) {
            mTitle = "十大产业互动专区";
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle(mTitle);
        setShowRight1(true);
        setTvRight1("发言");

        headerLayout = createHerderView();
        mListView = getViewById(R.id.list_view);
        mListView.setDivider(mContext, R.color.white);
        mListView.setDividerHeight(10);
        mListView.addHeaderView(headerLayout);
        mForumListAdapter = new ForumListAdapter(mContext, mList);
        mListView.setAdapter(mForumListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The header added below sits at position 0, so list positions are shifted by one;
                // for example, position 3 opens mList index 2, and a tap on the header gives -1
                // and is ignored.
                int row = position - 1;
                if (row >= 0) {
                    //详情展示
                    Intent intent = new Intent(mContext, ForumDetailsActivity.class);
                    intent.putExtra("baseId", mList.get(row).getBase_Id());
                    intent.putExtra("categoryId", industryModel.getCategoryId());
                    jumpActivity(intent);
                }
            }
        });
        mListView.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from the first row, and mIsRefresh makes onSuccess clear the
                // old rows before adding the new ones.
                mStartRow = 0;
                mIsRefresh = true;
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps mStartRow, which the last success has already advanced, so the
                // request asks for the page that follows.
                mIsRefresh = false;
                setRefresh();
            }
        });

        m_textRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_application.IsLogin()) {
                    //是否已经认证
                    String userCertification = SetMgr.GetString("user_certification", "1");
                    if (userCertification.equals("0")) { //已经认证
                        //发表内容
                        Intent intent = new Intent(mContext, ForumPublishActivity.class);
                        intent.putExtra("categoryId", industryModel.getCategoryId());
                        intent.putExtra("categoryName", industryModel.getCategoryName().trim());
                        jumpActivity(intent);
                    } else {
                        toast("您还未认证，无法发言！");
                        auth();
                    }

                } else {
                    toast("您还未登录，无法发言！");
                    Intent intent = new Intent(mContext, LoginActvity.class);
                    jumpActivity(intent);
                }

            }
        });

    }

    @Override
    protected void loadData() {
        // The fetched rows arrive through the callback in getForumList, which itself updates the
        // views and ends the refresh state.
        setRefresh();
        updateSuccessView();
        onRefreshComplete();
        mForumListAdapter.notifyDataSetChanged();
    }


    private View createHerderView() {
        // Inflated without a parent because it is attached later with addHeaderView.
        View mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.layout_forum_list_header, null);
        mLayoutEntity = getViewById(mHeaderView, R.id.layout_entity);
        mIndustryName = getViewById(mHeaderView, R.id.industry_title);
        mIndustryIntroduce = getViewById(mHeaderView, R.id.industry_introduce);
        mIndustryRemind = getViewById(mHeaderView, R.id.industry_remind);

        //--- 设置数据
        mIndustryName.setText(industryModel.getCategoryName().trim());
        mIndustryIntroduce.setText(industryModel.getSummary().trim());
        mIndustryRemind.setText("注意：未经允许严禁擅自发广告，违者封禁删帖！");
        return mHeaderView;
    }

    /**
     * 刷新
     */
    private void setRefresh() {
        // Both refresh and load-more go through here; mIsRefresh and mStartRow, set by the caller
        // beforehand, decide which kind of request it is.
        getForumList();
    }


    /**
     * 获取论坛列表
     */
    private void getForumList() {

        Call<List<ForumInfoModel>> call = UtilHttpRequest.getIForumResource().getForumList(industryModel.getCategoryId(), mStartRow, mRowCount);

        UtilModel.FetchList((BaseActivity) mContext, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList arrayList) {
                if (mIsRefresh) {
                    mList.clear();
                }
                mList.addAll(arrayList);
                // For example, starting at 0, a full page of 10 rows moves the offset to 10; a
                // page of 7 also moves it forward, and because 7 is below mRowCount, no more data
                // is reported.
                mStartRow += arrayList.size();

                if (arrayList.size() >= mRowCount) {
                    mListView.setHasMoreData(true);
                } else {
                    mListView.setHasMoreData(false);
                }

                // The entity layout in the header is shown only when there are no posts at all.
                if (mList != null && mList.size() > 0) {
                    mLayoutEntity.setVisibility(View.GONE);
                } else {
                    mLayoutEntity.setVisibility(View.VISIBLE);
                }
                mForumListAdapter.notifyDataSetChanged();

                onRefreshComplete();
                updateSuccessView();
            }

            @Override
            public void onFailure(String strMsg) {
                // On failure the list and mStartRow stay unchanged, so the next pull retries the
                // same offset, but the pull indicators are still reset.
                updateSuccessView();
                onRefreshComplete();
            }
        });
    }

    private void onRefreshComplete() {
        mListView.setRefreshing(false);
        // Refresh and load-more are not tracked separately, so both indicators are cleared
        // together.
        mListView.onRefreshComplete();
        mListView.onLoadComplete();
    }


    /**
     * 认证页面
     */
    private void auth() {
        // If no user name is stored, the URL is built with an empty username parameter.
        String userName = SetMgr.GetString("user_name", "");
        Intent intent = new Intent(mContext, MainWebActivity.class);
        intent.putExtra("title", "详情");
        intent.putExtra("showShare", false);
        intent.putExtra("weburl", Cmd.HttpXDNUrls + "zh/toCompanyRegister?username=" + userName);
        jumpActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ForumEventMessage event) {
        if (event == null) {
            return;
        }

        String msg = event.getMsg();
        // Only a successful publish triggers a reload from the first row, so the new post shows
        // up; any other message is ignored. The MAIN thread mode lets the list views be updated
        // here directly.
        if ("publish_content_success".equals(msg)) { //发布content成功
            mStartRow = 0;
            mIsRefresh = true;
            setRefresh();
        }
    }
}
