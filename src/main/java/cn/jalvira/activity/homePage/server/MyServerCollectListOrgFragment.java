/*
 * Shows the session's favorited organizations (category "agency") in a pull-to-refresh list, paged
 * 10 at a time, and lets them be removed one at a time, by selection, or all at once. m_index is
 * the server offset for the next page. Pull-to-refresh resets it and sets m_isRefresh so the next
 * successful response replaces the list, while load-more appends. Every removal of a single row
 * decrements m_index, so the following page request does not skip an entry the server still holds.
 * positionTemp carries the row last acted on from a click to the later result callback.
 */
package cn.jalvira.activity.homePage.server;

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
import cn.jalvira.adapter.MyServerCollectListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsShowDel;
import cn.jalvira.model.ServerOrgEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyServerCollectListOrgFragment extends BaseFragment {

	private Activity m_Context;
	private PullRefreshListView m_listview;
	private MyServerCollectListAdapter m_adapter;
	private RelativeLayout m_layoutDel;
	private TextView m_btnCancle, m_btnDelete, m_btnAllDelete;

	private ImsShowDel m_showDel;
	private ArrayList<ServerOrgEntity> m_lists;
	/**
	 * Offset sent with the next page request: rows received since the last refresh minus rows
	 * removed one at a time afterwards.
	 */
	private int m_index = 0;
	/**
	 * When true, the next successful fetch clears m_lists before appending, so old rows stay
	 * visible until the new page arrives.
	 */
	private boolean m_isRefresh = true;

	@Override
	protected void initVariables() {
		m_Context = getActivity();
		m_showDel = new ImsShowDel();
		m_lists = new ArrayList<ServerOrgEntity>();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listview = (PullRefreshListView) getViewById(R.id.list_view);
		m_layoutDel = (RelativeLayout) getViewById(R.id.layout_del);
		m_btnCancle = (TextView) getViewById(R.id.button_cancle);
		m_btnDelete = (TextView) getViewById(R.id.button_delete);
		m_btnAllDelete = (TextView) getViewById(R.id.button_all_delete);

		// The adapter reports per-row actions through listener (codes 3 and 4, handled below) and
		// reads m_showDel to decide whether selection mode is shown.
		m_adapter = new MyServerCollectListAdapter(m_Context, m_lists, R.layout.list_item_server_like, true, listener,
				m_showDel);
		m_listview.setAdapter(m_adapter);
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// Load-more keeps the current m_index, so the request continues after the rows
				// already loaded.
				m_isRefresh = false;
				FetchFwtservice();
			}
		});
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EventBus.getDefault().post(new HidePopEntity("-1"));
				// Recorded so onActivityResult can remove this row if the detail screen reports it
				// is no longer collected.
				positionTemp = position;
				Intent intent = new Intent(m_Context, ServerOrgActivity.class);
				intent.putExtra("orgname", m_lists.get(position).baseName);
				intent.putExtra("uid", m_lists.get(position).rel_Id);
				intent.putExtra("isCollect", true);
				// Request code 1000 is the one onActivityResult checks.
				startActivityForResult(intent, 1000);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		m_btnAllDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m_lists.size() == 0) {
					toast("没有要删除的收藏信息");
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("删除收藏");
				builder.setMessage("删除全部收藏？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DeleteAllFavorite();
					}
				});
				// Every row is marked checked before the dialog appears, so the user sees what
				// will go; the negative button and cancel both clear the marks again.
				for (int i = 0; i < m_lists.size(); i++) {
					m_lists.get(i).isCheck = true;
					m_adapter.notifyDataSetChanged();
				}
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < m_lists.size(); i++) {
							m_lists.get(i).isCheck = false;
							m_adapter.notifyDataSetChanged();
						}
					}
				});
				// Covers dismissal by back or an outside touch, which fires neither button and
				// would otherwise leave all rows checked.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						for (int i = 0; i < m_lists.size(); i++) {
							m_lists.get(i).isCheck = false;
							m_adapter.notifyDataSetChanged();
						}
					}
				});
				builder.create();
				builder.show();
			}
		});
		m_btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int selectct = 0;
				for (int i = 0; i < m_lists.size(); i++) {
					if (m_lists.get(i).isCheck)
						selectct++;
				}
				if (selectct == 0) {
					toast("至少选择一条收藏记录进行删除");
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("删除收藏");
				builder.setMessage("删除所选收藏？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// One DeleteFavorite request is sent per checked row, and positionTemp
						// ends at the last checked index. Each response finds its row by rel_Id,
						// not by position, because earlier removals shift the indices.
						for (int i = 0; i < m_lists.size(); i++) {
							if (m_lists.get(i).isCheck) {
								positionTemp = i;
								DeleteFavorite(m_lists.get(i).rel_Id);
							}
						}
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create();
				builder.show();
			}
		});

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
		// The first load goes through setRefresh, so it starts at offset 0 and replaces the list.
		setRefresh();
	}

	public void FetchFwtservice() {
		IServerResource service = UtilHttpRequest.getIServerResource();
		MyApplication app = (MyApplication) getActivity().getApplication();
		Call<List<ServerOrgEntity>> call = service
				.FetchOrgfavorite(app.m_szSessionId, m_index, 10, "agency");
		UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {

			@Override
			public void onSuccess(ArrayList entiyt) {
				if (m_isRefresh) {
					m_isRefresh = false;
					m_lists.clear();
				}
				onRefreshComplete();
				setMore(entiyt);
				if (!StringUtils.isEmpty(entiyt)) {
					m_lists.addAll(entiyt);
					// For example, two full pages followed by a page of 3 leave m_index at 23.
					m_index += entiyt.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
			}

			@Override
			public void onFailure(String msg) {
				onRefreshComplete();
				updateSuccessView();
				// A failure message equal to Cmd.HttpResultEmpty means no further data. The list
				// is cleared only when the offset is 0, so an empty load-more page keeps the rows
				// already shown.
				if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					if (m_index == 0)
						m_lists.clear();
					m_adapter.notifyDataSetChanged();
					m_listview.setHasMoreData(false);
					m_listview.setPullLoadEnabled(false);
				}
			}
		});
	}

	private void setRefresh() {
		m_index = 0;
		m_isRefresh = true;
		FetchFwtservice();
	}

	/**
	 * All three calls are made because either a refresh or a load may have started this fetch.
	 */
	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	/**
	 * Enters selection mode: shows the delete bar and sets the flag the adapter reads. The cancel
	 * button and successful deletes undo it.
	 */
	public void setVisible() {
		m_layoutDel.setVisibility(View.VISIBLE);
		m_showDel.m_bIs1Visible = true;
		m_adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("rawtypes")
	private void setMore(List entiyt) {
		// A null page still marks more data available and leaves the pull-load setting unchanged.
		if (entiyt == null) {
			m_listview.setHasMoreData(true);
			return;
		}
		// A full page of 10 suggests more may follow; 7 items, for example, turn load-more off.
		if (entiyt.size() >= 10) {
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		} else {
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		}
	}

	private void DeleteFavorite(final String rel_Id) {
		IServerResource service = UtilHttpRequest.getIServerResource();
		MyApplication app = (MyApplication) getActivity().getApplication();
		Call<Object> call = service.DeleteFavorite(rel_Id, app.m_szSessionId);
		UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {

			@Override
			public void onSuccess(Map<String, String> map) {
				if (map != null) {
					// Only "ok" counts as success. The row with this rel_Id is removed and
					// selection mode ends.
					if (map.get("ret").equals("ok")) {
						// m_index is decremented with the removal so the next page's offset stays
						// aligned with the shortened server list.
						for (int i = 0; i < m_lists.size(); i++) {
							if (rel_Id != null && rel_Id.equals(m_lists.get(i).rel_Id)) {
								m_lists.remove(i);
								m_index--;
								break;
							}
						}
						m_layoutDel.setVisibility(View.GONE);
						m_showDel.m_bIs1Visible = false;
						m_adapter.notifyDataSetChanged();
						toast("取消成功");
					} else {
						toast("取消失败");
					}
				}
			}

			@Override
			public void onFailure(String msg) {
			}
		});
	}

	private void DeleteAllFavorite() {
		IServerResource service = UtilHttpRequest.getIServerResource();
		MyApplication app = (MyApplication) getActivity().getApplication();
		Call<Object> call = service.DeleteAllFavorite("agency", app.m_szSessionId);
		UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {

			@Override
			public void onSuccess(Map<String, String> map) {
				if (map != null) {
					// On "ok" the whole list is cleared and selection mode ends; other replies
					// only show a failure toast.
					if (map.get("ret").equals("ok")) {
						m_lists.clear();
						m_layoutDel.setVisibility(View.GONE);
						m_showDel.m_bIs1Visible = false;
						m_adapter.notifyDataSetChanged();
						toast("取消成功");
					} else {
						toast("取消失败");
					}
				}
			}

			@Override
			public void onFailure(String msg) {
			}
		});
	}

	/**
	 * Index in m_lists of the row last acted on. onActivityResult removes this index, so it
	 * must be set before it fires.
	 */
	private int positionTemp = -1;
	/**
	 * Code 3 opens contact for the row's idCreator; code 4 deletes the favorite of the row at
	 * position. Other codes are ignored.
	 */
	private ICustomListener listener = new ICustomListener() {

		@Override
		public void onCustomListener(int what, Object val, int position) {
			switch (what) {
			case 3:// 联系信息
				ServerOrgEntity entity = (ServerOrgEntity) val;
				CMTool.jumpContact(m_Context, entity.idCreator);
				break;
			case 4: // 取消收藏
				positionTemp = position;
				ServerOrgEntity entity2 = m_lists.get(positionTemp);
				DeleteFavorite(entity2.rel_Id);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or other non-OK results leave the list untouched.
		if (resultCode != m_Context.RESULT_OK)
			return;
		if (requestCode == 1000) {
			// A missing extra defaults to true, which keeps the row; only an explicit false
			// removes the row at positionTemp and shrinks the offset.
			if (!data.getBooleanExtra("m_bIsCollection", true)) {
				m_lists.remove(positionTemp);
				m_index--;
				m_adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter's EventBus registration is released together with the fragment.
		m_adapter.unregisterEventBus();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_listview;
	}

}
