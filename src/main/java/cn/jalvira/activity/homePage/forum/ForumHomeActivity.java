/*
 * Lists industry categories in a two-column grid. Each tile shows an image, a name, a publish
 * count and a comment count, and opens ForumListActivity with the tapped model. getTenIndustry
 * loads the data and replaces the whole list each time. The activity also subscribes to EventBus
 * from onStart and runs the same request again when a ForumEventMessage reports a successful
 * publish, so the counts are refreshed.
 */
package cn.jalvira.activity.homePage.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseActivity1;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.forum.TenIndustryModel;
import cn.jalvira.utils.Cmd;
import cn.jalvira.view.recyclerview.DividerGridItemDecoration;
import cn.jalvira.view.recyclerview.QuickAdapter;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * @Description: 十大产业互动专区
 */
public class ForumHomeActivity extends BaseActivity1 {

	private Context mContext;

	private TextView mTitle;
	private RecyclerView mRecyclerView;
	private QuickAdapter mAdapter;
	private List<TenIndustryModel> mList;

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the activity returns to the foreground, and EventBus throws if a
		// subscriber registers twice, hence the check.
		if (!EventBus.getDefault().isRegistered(mContext)) {
			EventBus.getDefault().register(mContext);
		}
	}

	@Override
	protected void initVariables() {
		mContext = this;
		mList = new ArrayList<TenIndustryModel>();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_forum_home;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setHiddenTitleView();
		mTitle = (TextView) getViewById(R.id.title);
		mTitle.setText("十大产业互动专区");
		mRecyclerView = (RecyclerView) getViewById(R.id.forum_home_recyclerview);
		// Two columns per row.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
		mRecyclerView.setLayoutManager(gridLayoutManager);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		mAdapter = new QuickAdapter<TenIndustryModel>(mList) {
            @Override
            public void convert(VH holder, final TenIndustryModel data, int position) {
            	// The image path from the model is prefixed with Cmd.HttpWebUrl to form the full
            	// URL.
            	holder.setImage(R.id.industry_image, Cmd.HttpWebUrl
    					+ data.getImage());
    			holder.setText(R.id.industry_name, data.getCategoryName());
    			holder.setText(R.id.industry_publish, String.valueOf(data.getPublishNumber()));
    			holder.setText(R.id.industry_comment, String.valueOf(data.getCommentNumber()));
    			holder.itemView.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					Intent intent = new Intent(mContext,ForumListActivity.class);
    					// The whole model is passed as an extra, so TenIndustryModel must stay
    					// Serializable or Parcelable.
    					intent.putExtra("industry",data);
    					jumpActivity(intent);
    				}
    			});
            }

            @Override
            public int getLayoutId(int position) {
                return R.layout.item_ten_industry;
            }
        };
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.addItemDecoration(new DividerGridItemDecoration(this));
	}

	@Override
	protected void loadData() {
		getTenIndustry();
	}

	/**
	 * 获取十大产业
	 */
	private void getTenIndustry() {
		Call<List<TenIndustryModel>> call = UtilHttpRequest.getIForumResource().getTenIndustry();
		UtilModel.FetchList((BaseActivity) null, call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList arrayList) {
				// Clearing before adding makes each response, including event-driven reloads,
				// replace the grid.
				mList.clear();
				mList.addAll(arrayList);
				mAdapter.notifyDataSetChanged();
				updateSuccessView();
			}

			@Override
			public void onFailure(String err) {
				// A failed load switches to the error view.
				updateErrorView();
			}
		});
	}

	/**
	 * 监听发表成功通知
	 *
	 * @param message EventBus消息
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ForumEventMessage message){
		// Only the "publish_content_success" message triggers a reload; other messages and null
		// are ignored.
		if(message != null && "publish_content_success".equals(message.getMsg())){
			//发表成功刷新列表
			getTenIndustry();
		}
	}
}
