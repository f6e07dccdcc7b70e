/*
 * Shows one forum post with its comments. The post id, category id and title come from the
 * launching intent. The post body and up to three images fill a list header, and pages of comments
 * fill the list below it. Loading starts the detail request and the first comment request.
 * Pull-to-refresh resets the row offset, pull-up continues from it, and both use the same comment
 * request, where mIsRefresh decides whether results replace or extend the list. Sending a comment
 * needs login and certification, and a successful send puts a local copy at the top instead of
 * reloading.
 */
package cn.jalvira.activity.homePage.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.MainWebActivity;
import cn.jalvira.activity.homePage.ShowWebImageActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.adapter.ForumDetailsAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.forum.ForumCommentModel;
import cn.jalvira.model.forum.ForumInfoModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * @Description: 论坛详情
 */
public class ForumDetailsActivity extends BaseActivity {
	private Context mContext;
	private MyApplication m_application;

	private PullRefreshListView mListView;
	private View headerLayout;

	private EditText mEditComment;
	private TextView mSubmitComment;// 提交
	/**
	 * Backing list shared with the adapter; it is changed in place so notifyDataSetChanged picks
	 * up every change.
	 */
	private List<ForumCommentModel> mList;
	private ForumDetailsAdapter mForumDetailsAdapter;

	/**
	 * Post id from the intent, sent by the detail, comment-list and publish requests.
	 */
	private String baseId;
	private String categoryId;
	private String mTitle;

	/**
	 * Offset of the next comment page: grows by the rows each page returns and goes back to 0 on
	 * pull-to-refresh.
	 */
	private int mStartRow = 0;
	private int mRowCount = 10;
	/**
	 * True when the next comment result should replace mList rather than extend it; it starts
	 * true, so the first load fills the list.
	 */
	private boolean mIsRefresh = true;

	/**
	 * mLayoutEntity is shown only while there are no comments.
	 */
	private LinearLayout mLayoutEntity,mLayoutDetailsImages;
	private TextView mArticleTitle, mPublishTime,mCompanyName,mArticleContent;
	private ImageView mImgDetails1,mImgDetails2,mImgDetails3;

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		mContext = this;
		mList = new ArrayList<ForumCommentModel>();
		baseId = getIntent().getStringExtra("baseId");
		categoryId = getIntent().getStringExtra("categoryId");
		mTitle = getIntent().getStringExtra("title");
		// A missing or empty title falls back to a fixed label.
		if (mTitle == null || mTitle.length() == 0) {
			mTitle = "十大产业互动专区";
		}
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_forum_details;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle(mTitle);
		// Builds the header and caches its child views in fields, which the detail response fills
		// later.
		headerLayout = this.createHerderView();
		mListView = (PullRefreshListView) getViewById(R.id.list_view);
		mEditComment = (EditText) getViewById(R.id.edit_comment);
		mSubmitComment = (TextView) getViewById(R.id.submit_comment);

		mListView.setDividerHeight(1);
		mListView.addHeaderView(headerLayout);
		mForumDetailsAdapter = new ForumDetailsAdapter(mContext, mList);
		mListView.setAdapter(mForumDetailsAdapter);

		mListView.setOnPullListener(new PullRefreshListView.OnPullListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts paging at row 0 and marks the result to replace the list.
				mStartRow = 0;
				mIsRefresh = true;
				setRefresh();
			}

			@Override
			public void onLoad() {
				// Load keeps mStartRow, so the request asks for the rows after those already
				// shown.
				mIsRefresh = false;
				setRefresh();
			}
		});

		mSubmitComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not logged in: opens the login screen instead of sending.
				if (!m_application.IsLogin()) {
					toast("您还未登录，无法回复！");
					Intent intent = new Intent(mContext, LoginActvity.class);
					jumpActivity(intent);
				} else {
					// Only a stored user_certification of "0" passes; a missing value defaults to
					// "1" and leads to the certification page.
					if (!SetMgr.GetString("user_certification", "1").equals(
							"0")) {
						toast("您还未认证，无法回复！");
						auth();
						return;
					}

					// Blank text is rejected before any request is made.
					String comment = StringUtils.getEditText(mEditComment);
					if (comment == null || comment.length() <= 0) {
						toast("请填写发言内容");
						return;
					}
					submitComment();
				}
			}
		});
	}

	@Override
	protected void loadData() {
		// The two requests run independently, so the header and the comments can arrive in either
		// order.
		getForumDetails();
		setRefresh();
	}

	/**
	 * 头部
	 */
	private View createHerderView() {
		View result = LayoutInflater.from(mContext).inflate(
				R.layout.layout_forum_details_header, null);
		mLayoutEntity = (LinearLayout) getViewById(result, R.id.layout_entity);
		mArticleTitle = (TextView) getViewById(result, R.id.article_title);
		mCompanyName = (TextView) getViewById(result, R.id.company_name);
		mPublishTime = (TextView) getViewById(result, R.id.publish_time);
		mArticleContent = (TextView) getViewById(result, R.id.article_content);
		mLayoutDetailsImages = (LinearLayout) getViewById(result, R.id.layout_details_images);
		mImgDetails1 = (ImageView) getViewById(result, R.id.img_details_1);
		mImgDetails2 = (ImageView) getViewById(result, R.id.img_details_2);
		mImgDetails3 = (ImageView) getViewById(result, R.id.img_details_3);
		return result;
	}

	/**
	 * Callers set mStartRow and mIsRefresh before calling, because the request reads both.
	 */
	private void setRefresh() {
		getForumCommentList();
	}

	/**
	 * 提交评论
	 */
	private void submitComment() {
		// The dialog stays up until one of the two callbacks dismisses it.
		CMTool.progressDialogShow(mContext, "请稍候...", false);
		// Sends the stored user id (0 when absent) and the edit box text as it is at send time.
		UtilModel.FetchMap(this, UtilHttpRequest.getIForumResource()
				.publishBBSComment(SetMgr.GetInt("user_id", 0), baseId,
						StringUtils.getEditText(mEditComment), categoryId),
				new ResultStringCallBack() {
					@Override
					public void onSuccess(Map<String, String> result) {
						CMTool.progressDialogDismiss();
						if (result != null) {
							String ret = result.get("ret");
							// The local copy reads the edit box before it is cleared below, so
							// this order must be kept.
							if (ret.equals("ok")) {
								ForumCommentModel commentModel = new ForumCommentModel();
								commentModel.setContent(StringUtils
										.getEditText(mEditComment));
								commentModel.setCreateTime(new Timestamp(
										(new Date()).getTime()));
								commentModel.setCompanyName(SetMgr.GetString(
										"user_nickname", ""));
								// The new comment goes first, in newest-first order; mStartRow is
								// not changed, so the next pull-up offset does not count this row.
								mList.add(0, commentModel);
								if (mList != null && mList.size() > 0) {
									mLayoutEntity.setVisibility(View.GONE);
								} else {
									mLayoutEntity.setVisibility(View.VISIBLE);
								}
								mForumDetailsAdapter.notifyDataSetChanged();
								mEditComment.setText("");
								toast("发表成功");
							} else {
								// Any other ret value is shown to the user as the message.
								toast(ret);
							}
						}
					}

					@Override
					public void onFailure(String err) {
						CMTool.progressDialogDismiss();
						toast("发表失败");
					}
				});
	}

	/**
	 * 获取详情
	 */
	private void getForumDetails() {
		Call<ForumInfoModel> call = UtilHttpRequest.getIForumResource()
				.getForumDetails(baseId);
		UtilModel.FetchObject((BaseActivity) mContext, call,
				new ResultObjectCallBack() {
					@Override
					public void onSuccess(Object object) {
						ForumInfoModel data = (ForumInfoModel) object;
						//标题图片
						List<String> imgUrls = data.getImages();
						setDetailsImage(imgUrls);

						mArticleTitle.setText(StringUtils
								.checkEmpty(data.getTitle()));
						mCompanyName.setText(StringUtils.checkEmpty(data
								.getCompanyName()));
						// The creation time is formatted by CMTool.getAllTimesDate before display.
						mPublishTime.setText(StringUtils.checkEmpty(StringUtils
								.checkEmpty(CMTool.getAllTimesDate(data
										.getCreateTime()))));
						mArticleContent.setText(StringUtils.checkEmpty(data
								.getContent()));
					}

					// On failure the header keeps its empty views.
					@Override
					public void onFailure(String err) {

					}
				});
	}

	/**
	 * 获取评论列表
	 */
	private void getForumCommentList() {
		Call<List<ForumCommentModel>> call = UtilHttpRequest
				.getIForumResource().getForumCommentList(baseId, mStartRow,
						mRowCount);
		UtilModel.FetchList((BaseActivity) mContext, call,
				new ResultArrayCallBackNew() {
					@Override
					public void onSuccess(ArrayList arrayList) {
						// On refresh the old comments are dropped; on load the page is appended.
						if (mIsRefresh) {
							mList.clear();
						}
						mList.addAll(arrayList);
						// Example with mRowCount 10: a full page of 10 moves the offset from 0 to
						// 10 and allows more; a later page of 4 moves it to 14 and stops further
						// loading.
						mStartRow = mStartRow + arrayList.size();

						if (arrayList.size() >= mRowCount) {
							mListView.setHasMoreData(true);
						} else {
							mListView.setHasMoreData(false);
						}

						// Shows the placeholder only when the merged list is empty.
						if (mList != null && mList.size() > 0) {
							mLayoutEntity.setVisibility(View.GONE);
						} else {
							mLayoutEntity.setVisibility(View.VISIBLE);
						}

						mForumDetailsAdapter.notifyDataSetChanged();
						// Success and failure both end the refresh and load indicators, so the
						// list never stays busy.
						onRefreshComplete();
						updateSuccessView();
					}

					@Override
					public void onFailure(String err) {
						updateSuccessView();
						onRefreshComplete();
					}
				});
	}

	/**
	 * Clears both refresh and load states, because either gesture may have started the request.
	 */
	private void onRefreshComplete() {
		mListView.setRefreshing(false);
		mListView.onRefreshComplete();
		mListView.onLoadComplete();
	}

	/**
	 * 标题图片展示
	 */
	private void setDetailsImage(List<String> mImages) {
		// With no images the whole image row is hidden.
		if (mImages != null && mImages.size() > 0) {
			WindowManager wm1 = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm1.getDefaultDisplay().getMetrics(metrics);
			int disWidth = metrics.widthPixels;
			// Three square tiles with four 7dp gaps: on a 1080 px screen where Dp2Px gives 21,
			// each side is (1080 - 84) / 3 = 332 px.
			int width = (disWidth - CMTool.Dp2Px(mContext, 7.0F) * 4) / 3;
			ViewGroup.LayoutParams params1 = mImgDetails1.getLayoutParams();
			ViewGroup.LayoutParams params2 = mImgDetails2.getLayoutParams();
			ViewGroup.LayoutParams params3 = mImgDetails3.getLayoutParams();
			params1.width = width;
			params1.height = width;
			params2.width = width;
			params2.height = width;
			params3.width = width;
			params3.height = width;
			mImgDetails1.setLayoutParams(params1);
			mImgDetails2.setLayoutParams(params2);
			mImgDetails3.setLayoutParams(params3);

			// Comma-joined URLs go to the viewer along with the index of the tapped tile.
			final String finalImageUrls;
			if (mImages.size() == 1) {
				ImageLoaderUtil.defaultImage(mImgDetails1, mImages.get(0));
				mImgDetails2.setVisibility(View.GONE);
				mImgDetails3.setVisibility(View.GONE);
				finalImageUrls = mImages.get(0);
			} else if (mImages.size() == 2) {
				ImageLoaderUtil.defaultImage(mImgDetails1, mImages.get(0));
				ImageLoaderUtil.defaultImage(mImgDetails2, mImages.get(1));
				mImgDetails3.setVisibility(View.GONE);
				finalImageUrls = mImages.get(0) + "," + mImages.get(1);
			} else if (mImages.size() == 3) {
				ImageLoaderUtil.defaultImage(mImgDetails1, mImages.get(0));
				ImageLoaderUtil.defaultImage(mImgDetails2, mImages.get(1));
				ImageLoaderUtil.defaultImage(mImgDetails3, mImages.get(2));
				finalImageUrls = mImages.get(0) + "," + mImages.get(1) + ","
						+ mImages.get(2);
			} else {
				finalImageUrls = "";
			}

			// Each tile opens the viewer at its own index 0, 1 or 2.
			mImgDetails1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("image_urls", finalImageUrls);
					intent.putExtra("position", 0);
					intent.setClass(mContext, ShowWebImageActivity.class);
					jumpActivity(intent);
				}
			});
			mImgDetails2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("image_urls", finalImageUrls);
					intent.putExtra("position", 1);
					intent.setClass(mContext, ShowWebImageActivity.class);
					jumpActivity(intent);
				}
			});
			mImgDetails3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("image_urls", finalImageUrls);
					intent.putExtra("position", 2);
					intent.setClass(mContext, ShowWebImageActivity.class);
					jumpActivity(intent);
				}
			});
			mLayoutDetailsImages.setVisibility(View.VISIBLE);
		} else {
			mLayoutDetailsImages.setVisibility(View.GONE);
		}
	}

	/**
	 * 认证
	 */
	private void auth() {
		// Opens a web page for registration, built from Cmd.HttpXDNUrls and the stored user_name,
		// with sharing turned off.
		Intent intent = new Intent(mContext, MainWebActivity.class);
		intent.putExtra("title", "详情");
		intent.putExtra("showShare", false);
		intent.putExtra("weburl", Cmd.HttpXDNUrls
				+ "zh/toCompanyRegister?username="
				+ SetMgr.GetString("user_name", ""));
		jumpActivity(intent);
	}

}
