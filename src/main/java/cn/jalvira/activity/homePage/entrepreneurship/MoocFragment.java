/*
 * A list fragment that runs in one of two modes chosen by the "issearch" argument: keyword search
 * over MOOC courses, or the user's favorited MOOCs. Both modes share m_listArea, which feeds
 * whichever single adapter initVariables creates, and m_index, the offset of the next page
 * requested in pages of 10. Pull-to-refresh resets the offset and reloads, while pulling to load
 * appends the next page. Adapters report row actions through listener, which adds or removes a
 * favorite or opens a contact. In favorites mode a bottom bar offers cancel, delete-selected and
 * delete-all, and both delete actions ask for confirmation in a dialog first.
 */
package cn.jalvira.activity.homePage.entrepreneurship;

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
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.adapter.MyEntrepreneurCollectAdapter;
import cn.jalvira.adapter.MyEntrepreneurSerchAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IEntrepreneurResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EntrepreneurMoocsListEntity;
import cn.jalvira.model.ImsShowDel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListViewViewpaper;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class MoocFragment extends BaseFragment {
	
	private PullRefreshListViewViewpaper m_listview;
	private MyEntrepreneurSerchAdapter m_adapter;// 搜索列表
	private MyEntrepreneurCollectAdapter m_adapterArea;// 收藏列表
	/**
	 * Rows shown by the active adapter. Besides paging, it is shrunk by favorite deletes and by
	 * onActivityResult.
	 */
	private List<EntrepreneurMoocsListEntity> m_listArea;
	private boolean m_isSearch;// 是否是搜索状态
	private String m_szKey;

	private MyApplication m_application;

	/**
	 * Offset sent with the next page request. It grows by the number of rows received and drops by
	 * one for each removed row, so it tracks the length of the shortened list.
	 */
	private int m_index = 0;

	private RelativeLayout m_layoutDel;
	private TextView m_btnCancle;
	private TextView m_btnDelete;
	private TextView m_btnAllDelete;
	/**
	 * Index of the row last acted on, or -1 before any. DeleteFavorite uses it to find its row,
	 * and onActivityResult removes the row at this index.
	 */
	private int m_nPositionTemp = -1;
	/**
	 * Shared with the collect adapter. Its m_bIs4Visible flag is always switched together with
	 * m_layoutDel's visibility, followed by a refresh of the adapter.
	 */
	private ImsShowDel m_showDel;

	private ICustomListener listener = new ICustomListener() {

		@Override
		public void onCustomListener(int type, Object obj, int position) {
			// Type 4 toggles a favorite and type 3 opens a contact. Any other type is ignored.
			switch (type) {
			case 4:
				// Must be set before DeleteFavorite runs, because that method reads its target row
				// from this field rather than from obj.
				m_nPositionTemp = position;
				EntrepreneurMoocsListEntity mm = (EntrepreneurMoocsListEntity) obj;
				if (m_isSearch)
					AddFavorite(mm.base_Id, mm.title);
				else
					DeleteFavorite(mm.base_Id);
				break;
			case 3:
				// Contacting requires a session, so a guest is sent to the login screen instead.
				if (!m_application.IsLogin()) {
					jumpActivity(new Intent(getActivity(), LoginActvity.class));
					return;
				}
				EntrepreneurMoocsListEntity m = (EntrepreneurMoocsListEntity) obj;
				CMTool.jumpContact(getActivity(), m.m_ulUid);
				break;
			}
		}
	};

	/**
	 * 添加收藏
	 */
	private void AddFavorite(String szId, String szName) {
		// Favoriting needs a session id, so without a login the user is redirected and no request
		// is made.
		if (!m_application.IsLogin()) {
			jumpActivity(new Intent(getActivity(), LoginActvity.class));
			return;
		}
		IEntrepreneurResource service = UtilHttpRequest.getIEntrepreneurResource();
		// "mooc" is the favorite category. The same string scopes DelAllFavorite and
		// FetchFavoriteEntreMooc.
		Call<Object> call = service.AddFavorite(szId, "mooc", m_application.m_szSessionId);
		UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {

			@Override
			public void onSuccess(Map<String, String> result) {
				// A null result is ignored. Only "ok" and "exist" produce a toast, and the list is
				// left unchanged because in search mode the row stays.
				if (result != null) {
					String szStatus = result.get("ret");
					if (szStatus.equals("ok")) {
						toast("收藏成功");
					} else if (szStatus.equals("exist")) {
						toast("已经收藏");
					}
				}
			}

			@Override
			public void onFailure(String szError) {
			}
		});

	}

	/**
	 * 删除所有收藏
	 */
	private void DeleteAllFavorite() {
		IEntrepreneurResource service = UtilHttpRequest.getIEntrepreneurResource();
		// Removes every favorite in the "mooc" category for this session.
		Call<Object> call = service.DelAllFavorite("mooc", m_application.m_szSessionId);
		UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {

			@Override
			public void onSuccess(Map<String, String> result) {
				if (result != null) {
					String szStatus = result.get("ret");
					// Only "ok" empties the local list. Both branches hide the delete bar and
					// redraw the list.
					if (szStatus.equals("ok")) {
						toast("收藏已取消");
						m_listArea.clear();
						m_layoutDel.setVisibility(View.GONE);
						m_showDel.m_bIs4Visible = false;
						m_adapterArea.notifyDataSetChanged();
					} else {
						toast("取消失败");
						m_layoutDel.setVisibility(View.GONE);
						m_showDel.m_bIs4Visible = false;
						m_adapterArea.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(String szError) {
			}
		});
	}

	/**
	 * 删除收藏
	 */
	private void DeleteFavorite(String szId) {
		// The item is captured now, and the callback removes the object rather than an index.
		// Example: with rows 1 and 3 selected, the batch loop captures row 1, then row 3, and each
		// reply removes its own item whatever order the replies arrive in.
		final EntrepreneurMoocsListEntity item = m_listArea.get(m_nPositionTemp);
		IEntrepreneurResource service = UtilHttpRequest.getIEntrepreneurResource();
		Call<Object> call = service.DelFavorite(szId, m_application.m_szSessionId);
		UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {

			@Override
			public void onSuccess(Map<String, String> result) {
				if (result != null) {
					String szStatus = result.get("ret");
					if (szStatus.equals("ok")) {
						toast("收藏已取消");
						// This removes the row that was at m_nPositionTemp when the request was
						// sent, so that field must hold the deleted item's index before the call.
						m_listArea.remove(item);
						// Keeps the paging offset in step with the shortened list.
						m_index--;
						m_layoutDel.setVisibility(View.GONE);
						m_showDel.m_bIs4Visible = false;
						m_adapterArea.notifyDataSetChanged();
					} else {
						toast("取消失败");
						m_layoutDel.setVisibility(View.GONE);
						m_showDel.m_bIs4Visible = false;
						m_adapterArea.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(String szError) {
			}
		});
	}

	@Override
	public int getMainLayout() {

		return R.layout.fragment_mooc;
	}

	@Override
	protected void initVariables() {
		// Without arguments the fragment defaults to favorites mode with no search key.
		if (getArguments() != null) {
			m_isSearch = getArguments().getBoolean("issearch", false);
			m_szKey = getArguments().getString("key", "");
		}
		m_index = 0;
		m_application = (MyApplication) getActivity().getApplication();
		m_listArea = new ArrayList<EntrepreneurMoocsListEntity>();
		m_showDel = new ImsShowDel();

		// Only one adapter is built and the other stays null. Code that touches m_adapterArea (the
		// delete bar and setVisible) therefore belongs to favorites mode.
		if (m_isSearch) {
			m_adapter = new MyEntrepreneurSerchAdapter(getActivity(), m_listArea, R.layout.list_item_server_like,
					listener, "4");
		} else {
			m_adapterArea = new MyEntrepreneurCollectAdapter(getActivity(), m_listArea, R.layout.list_item_server_like,
					listener, "4", m_showDel);
		}
	}

	@Override
	protected void initViews(Bundle p_savedInstanceState) {

		m_listview = (PullRefreshListViewViewpaper) getViewById(R.id.list_view);
		m_layoutDel = (RelativeLayout) getViewById(R.id.layout_del);
		m_btnCancle = (TextView) getViewById(R.id.button_cancle);
		m_btnDelete = (TextView) getViewById(R.id.button_delete);
		m_btnAllDelete = (TextView) getViewById(R.id.button_all_delete);

		if (m_isSearch)
			m_listview.setAdapter(m_adapter);
		else
			m_listview.setAdapter(m_adapterArea);

		m_listview.setOnPullListener(new PullRefreshListViewViewpaper.OnPullListener() {

			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				FetchEntrepreneurMoocList();
			}
		});
		// Opens the course and records its row index, so the result handler knows which row to
		// drop if the course was unfavorited.
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				m_nPositionTemp = position;
				EntrepreneurMoocsListEntity m = m_listArea.get(position);
				Intent toCourse = new Intent(getActivity(), MoocActivity.class);
				toCourse.putExtra("id", m.rel_Id);
				// Request code 4 is the one matched in onActivityResult.
				startActivityForResult(toCourse, 4);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_btnAllDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m_listArea.size() == 0) {
					toast("没有要删除的收藏信息");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("删除收藏");
					builder.setMessage("删除全部收藏？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							DeleteAllFavorite();
						}
					});
					// Marks every row as selected while the dialog is open. Both the negative
					// button and cancelling the dialog clear these marks, while confirming deletes
					// everything.
					for (int i = 0; i < m_listArea.size(); i++) {
						m_listArea.get(i).m_bSelected = true;
						m_adapterArea.notifyDataSetChanged();
					}
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							for (int i = 0; i < m_listArea.size(); i++) {
								m_listArea.get(i).m_bSelected = false;
								m_adapterArea.notifyDataSetChanged();
							}
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {
							for (int i = 0; i < m_listArea.size(); i++) {
								m_listArea.get(i).m_bSelected = false;
								m_adapterArea.notifyDataSetChanged();
							}
						}
					});
					builder.create();
					builder.show();
				}
			}
		});

		m_btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Counts the selected rows so that an empty selection only shows a toast.
				int nCount = 0;
				for (int i = 0; i < m_listArea.size(); i++) {
					if (m_listArea.get(i).m_bSelected)
						nCount++;
				}
				if (nCount == 0) {
					toast("至少选择一条收藏记录进行删除");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("删除收藏");
					builder.setMessage("删除所选收藏？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Sends one DeleteFavorite request per selected row. m_nPositionTemp
							// is set to i just before each call so that the request captures that
							// row.
							for (int i = 0; i < m_listArea.size(); i++) {
								if (m_listArea.get(i).m_bSelected) {
									m_nPositionTemp = i;
									DeleteFavorite(m_listArea.get(i).base_Id);
								}
							}
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create();
					builder.show();
				}
			}
		});

		m_btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the bar without clearing any row's m_bSelected flag.
				m_layoutDel.setVisibility(View.GONE);
				m_showDel.m_bIs4Visible = false;
				m_adapterArea.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 刷新数据
	 * */
	private void setRefresh() {
		// With the offset back at 0, the success callback clears the list before adding the first
		// page.
		m_index = 0;
		FetchEntrepreneurMoocList();
	}

	/**
	 * 刷新结束
	 * */
	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	/**
	 * 设置列表分页
	 * 
	 * */
	private void setMore(List lists) {
		// A null page keeps load-more available. A page of 10 or more rows means more may exist;
		// for example, a page of 7 rows disables pulling to load.
		if (lists == null) {
			m_listview.setHasMoreData(true);
		} else {
			boolean bMore = (lists.size() >= 10);// 每页返回的数据有10条
			if (bMore) {
				m_listview.setHasMoreData(true);
				// 加载完成，设置可再次加载更多
				m_listview.setPullLoadEnabled(true);
			} else {
				// 显示没有更多数据
				m_listview.setHasMoreData(false);
				// 设置不可加载更多
				m_listview.setPullLoadEnabled(false);
			}
		}
	}

	/***
	 * 获取MOOC列表
	 */
	private void FetchEntrepreneurMoocList() {
		Call<List<EntrepreneurMoocsListEntity>> call;
		if (m_isSearch) {
			// Search request with offset m_index, page size 10, two empty string arguments and the
			// key.
			call = UtilHttpRequest.getIEntrepreneurResource().FetchEntrepreneurMoocList(m_index, 10, "", "", m_szKey);
		} else {
			call = UtilHttpRequest.getIEntrepreneurResource().FetchFavoriteEntreMooc(m_application.m_szSessionId,
					m_index, 10, "mooc");
		}

		UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ArrayList list) {
				// The first page replaces the list, and later pages are appended.
				if (m_index == 0) {
					m_listArea.clear();
				}
				onRefreshComplete();
				setMore(list);
				if (!StringUtils.isEmpty(list)) {
					m_listArea.addAll(list);
					// Each occurrence of the search key in a new page's title is replaced with
					// the highlighted markup from CMTool.SetRedText.
					if (!StringUtils.isEmpty(m_szKey)) {
						// Starts at size minus the page size, so only newly appended rows are
						// marked. For example, with 10 old rows and 10 new ones, i runs from 10 to
						// 19, and earlier titles are not wrapped a second time.
						for (int i = m_listArea.size() - list.size(); i < m_listArea.size(); i++) {

							m_listArea.get(i).title = m_listArea.get(i).title.replace(m_szKey,
									CMTool.SetRedText(m_szKey));
						}
					}
					// Advances the offset only when rows arrived, so an empty page leaves it
					// unchanged.
					m_index += list.size();
				}
				if (m_isSearch)
					m_adapter.notifyDataSetChanged();
				else
					m_adapterArea.notifyDataSetChanged();
				updateSuccessView();
				CMTool.progressDialogDismiss();
			}

			@Override
			public void onFailure(String szError) {
				CMTool.progressDialogDismiss();
				onRefreshComplete();
				updateSuccessView();
				// Only an error equal to Cmd.HttpResultEmpty switches off further loading. Other
				// errors leave the paging state as it was.
				if ((szError != null) && szError.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					m_listview.setHasMoreData(false);
					m_listview.setPullLoadEnabled(false);
				}
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		if (resultCode == activity.RESULT_OK) {
			switch (requestCode) {
			case 4:
				// Only favorites mode reacts. A missing extra defaults to true, which keeps the
				// row.
				if (!m_isSearch) {
					boolean bIsCollection = data.getBooleanExtra("m_bIsCollection", true);
					if (!bIsCollection) {
						// Removes the row recorded by the item click that opened the course.
						m_listArea.remove(m_nPositionTemp);
						m_index--;
						m_adapterArea.notifyDataSetChanged();
					}
				}
				break;
			}

		}
	}

	@Override
	protected void loadData() {
		FetchEntrepreneurMoocList();
	}

	/**
	 * 显示删除选择布局
	 */
	public void setVisible() {
		// Shows the multi-delete bar. It works only in favorites mode, because it refreshes
		// m_adapterArea.
		m_layoutDel.setVisibility(View.VISIBLE);
		m_showDel.m_bIs4Visible = true;
		m_adapterArea.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each adapter is null-checked because only one of them was created.
		if (m_adapterArea != null) {
			m_adapterArea.unregisterEventBus();
		}
		if (m_adapter != null) {
			m_adapter.unregisterEventBus();
		}

	}
}
