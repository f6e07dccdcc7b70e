/*
 * Shows the signed-in user's favourited "require" technology items in a paged pull-to-refresh
 * list, and lets the user delete favourites by selection or all at once. Pages are fetched with
 * the session id, starting at m_nStartRow and asking for m_nRowCount rows. A refresh resets the
 * offset to zero, so the next successful fetch replaces the list instead of appending to it. Each
 * delete is its own request, and each success removes the matching entry and moves the offset back
 * by one. The delete bar and the adapter share m_showDel, so changing its flag and notifying the
 * adapter switches the list between normal and delete mode.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.technology.TechnologyViewActivity;
import cn.jalvira.adapter.TechMyCollectRequireAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ITechnologyResource;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsShowDel;
import cn.jalvira.model.ImsTechnologyInfo;
import cn.jalvira.utils.Cmd;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.TechnologyViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyCollectRequireListFragment extends BaseFragment {
	private MyApplication m_application;

	private Activity m_Context;
	private PullRefreshListView m_listview;
	private TechMyCollectRequireAdapter m_adapter;
	// 需求列表
	private ArrayList<ImsTechnologyInfo> m_lists;
	// 需求列表起始行
	private int m_nStartRow = 0;
	/**
	 * Page size, and also the threshold for "more data": a returned page of 10 or more rows keeps
	 * load-more enabled, while a page of 7 turns it off.
	 */
	private int m_nRowCount = 10;
	// 删除主布局
	private RelativeLayout m_layoutDel;
	// 取消按钮
	private TextView m_btnCancle;
	// 删除按钮
	private TextView m_btnDelete;
	// 全部删除按钮
	private TextView m_btnAllDelete;
	// 是否显示删除布局
	private ImsShowDel m_showDel;
	/**
	 * Set in setUserVisibleHint; an empty server result clears the shown list only while this flag
	 * is true and the fetch started at row zero.
	 */
	private boolean m_bIsVisible = false;

	@Override
	public int getMainLayout() {
		return R.layout.activity_listview;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getActivity().getApplication();
		m_Context = this.getActivity();
		m_lists = new ArrayList<ImsTechnologyInfo>();
		m_showDel = new ImsShowDel();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listview = (PullRefreshListView) getViewById(R.id.list_view);
		m_layoutDel = (RelativeLayout) getViewById(R.id.layout_del);
		m_btnCancle = (TextView) getViewById(R.id.button_cancle);
		m_btnDelete = (TextView) getViewById(R.id.button_delete);
		m_btnAllDelete = (TextView) getViewById(R.id.button_all_delete);
		m_adapter = new TechMyCollectRequireAdapter(m_Context, m_lists,
				R.layout.list_technology_item, true, m_showDel);
		m_listview.setAdapter(m_adapter);
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				EventBus.getDefault().post(new HidePopEntity("-1"));
				ImsTechnologyInfo item = m_lists.get(position);
				Intent intent = new Intent(getActivity(),
						TechnologyViewActivity.class);
				intent.putExtra("technologyid", item.m_szTechnologyID);
				intent.putExtra("technologytype", "require");
				intent.putExtra("isCollection", 1L);
				// Started for a result so that onActivityResult reloads from the first page on
				// return, whatever result code the detail screen sends back.
				startActivityForResult(intent, 0);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);

			}
		});
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

			@Override
			public void onRefresh() {
				refreshList();
			}

			@Override
			public void onLoad() {
				// Load-more continues from m_nStartRow, which counts the rows already loaded minus
				// the rows deleted since.
				FetchTechnol(m_nStartRow, m_nRowCount);
			}

		});

		// 全部删除按钮
		m_btnAllDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m_lists.size() == 0) {
					toast("没有要删除的收藏信息");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle("删除收藏");
					builder.setMessage("删除全部收藏？");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Sends one delete request per favourite; the list itself
									// shrinks only in each request's success callback.
									for (int i = 0; i < m_lists.size(); i++) {
										DeleteFavourite(m_lists.get(i).m_szTechnologyID);
									}
								}
							});

					// Marks every row as selected while the dialog is open, so the user sees what
					// will be removed; the negative button and cancelling the dialog both clear
					// these marks again.
					for (int i = 0; i < m_lists.size(); i++) {
						m_lists.get(i).m_bSelected = true;
						m_adapter.notifyDataSetChanged();
					}
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									for (int i = 0; i < m_lists.size(); i++) {
										m_lists.get(i).m_bSelected = false;
										m_adapter.notifyDataSetChanged();
									}
								}
							});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							for (int i = 0; i < m_lists.size(); i++) {
								m_lists.get(i).m_bSelected = false;
								m_adapter.notifyDataSetChanged();
							}
						}
					});
					builder.create();
					builder.show();
				}
			}
		});

		// 删除按钮
		m_btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Counts the selected rows only to refuse an empty delete; the confirm handler
				// rescans the list when the user confirms.
				int select = 0;
				for (int i = 0; i < m_lists.size(); i++) {
					if (m_lists.get(i).m_bSelected) {
						select++;
					}
				}
				if (select == 0) {
					toast("至少选择一条收藏记录进行删除");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle("删除收藏");
					builder.setMessage("删除所选收藏？");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									for (int i = 0; i < m_lists.size(); i++) {
										if (m_lists.get(i).m_bSelected) {
											DeleteFavourite(m_lists.get(i).m_szTechnologyID);
										}
									}
								}
							});

					// A null listener just dismisses the dialog, so the rows stay selected for
					// another attempt.
					builder.setNegativeButton("取消", null);
					builder.create();
					builder.show();
				}
			}
		});

		// 取消按钮
		m_btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_layoutDel.setVisibility(View.GONE);
				m_showDel.m_bIs1Visible = false;
				m_adapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	protected void loadData() {
		refreshList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refreshList();
	}

	private void refreshList() {
		// Starting at zero makes onSuccess clear the list before adding rows, and lets an empty
		// result blank the list.
		m_nStartRow = 0;
		FetchTechnol(m_nStartRow, m_nRowCount);
	}

	private void FetchTechnol(int nStartRow, int nRowCount) {
		ITechnologyResource iTechnologyResource = UtilHttpRequest
				.getITechnologyResources();
		Call<ArrayList<ImsTechnologyInfo>> call = iTechnologyResource.FetchFavoriteTechnology(
				m_application.m_szSessionId, nStartRow, nRowCount, "xq");
		TechnologyViewModel.FetchFavoriteTechnology((BaseActivity) getActivity(),
				call, new ResultArrayCallBack<ImsTechnologyInfo>() {

					@Override
					public void onFailure(String errorMsg) {
						RefreshComplete();
						// A failure whose message equals the Cmd.HttpResultEmpty code means there
						// are no rows, and it is handled like an empty success; any other error
						// only stops the refresh indicators and leaves the list as it was.
						if (errorMsg != null
								&& errorMsg.equals(String
										.valueOf(Cmd.HttpResultEmpty))) {
							updateSuccessView();
							if (m_bIsVisible && m_nStartRow == 0) {
								m_lists.clear();
								m_adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onSuccess(List<ImsTechnologyInfo> result) {
						RefreshComplete();
						// Example: a refresh returns 10 rows, so the list is replaced and the
						// offset becomes 10; a later load returns 4 rows, so they are appended,
						// the offset becomes 14 and load-more is disabled.
						if (m_nStartRow == 0) {
							m_lists.clear();
						}
						if (result.size() >= m_nRowCount) {
							m_listview.setHasMoreData(true);
						} else {
							m_listview.setHasMoreData(false);
						}
						m_lists.addAll(result);
						m_nStartRow += result.size();
						m_adapter.notifyDataSetChanged();
						updateSuccessView();
					}
				});

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			m_bIsVisible = true;
		} else {
			m_bIsVisible = false;
		}
	}

	/**
	 * Clears both the refresh and the load-more indicators, because the same fetch callbacks serve
	 * both gestures.
	 */
	private void RefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	/**
	 * Public entry that puts the list into delete mode; it flips the same shared flag that the
	 * cancel button and successful deletes clear.
	 */
	public void setVisible() {
		m_layoutDel.setVisibility(View.VISIBLE);
		m_showDel.m_bIs1Visible = true;
		m_adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		m_adapter.unregistEventbus();
	}

	private void DeleteFavourite(final String szTechnologyID) {
		ITechnologyResource iTechnologyResource = UtilHttpRequest
				.getITechnologyResources();
		Call<Object> call = iTechnologyResource.DeleteFavoriteTechnology(szTechnologyID,
				m_application.m_szSessionId);
		TechnologyViewModel.DeleteFavorite((BaseActivity) getActivity(), call, new ResultStringCallBack() {
			// Failures are ignored, so the item stays in the list and still counts toward the
			// offset.
			@Override
			public void onFailure(String errorMsg) {

			}

			@Override
			public void onSuccess(Map<String, String> result) {
				for(int i=0;i<m_lists.size();i++){
					if(szTechnologyID.equals(m_lists.get(i).m_szTechnologyID)){
						m_lists.remove(i);
						// Keeps the server offset aligned with what is shown: after 14 rows are
						// loaded and one is deleted, the next page starts at 13, so no row is
						// skipped. The check stops the offset from going below zero.
						if (m_nStartRow > 0) m_nStartRow--;
						// Any successful delete leaves delete mode and hides the bar, even if
						// other requests from the same batch are still pending.
						m_layoutDel.setVisibility(View.GONE);
						m_showDel.m_bIs1Visible = false;
						m_adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}


}
