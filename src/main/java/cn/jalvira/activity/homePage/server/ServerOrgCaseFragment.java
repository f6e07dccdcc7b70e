/*
 * Lists an organization's cases in a pull-to-refresh list. The organization id comes from the "id"
 * argument. The first load, pull-down and pull-up all call FetchCase, which requests the case list
 * for that id and replaces the contents of m_lists with the reply. setMore then decides from the
 * reply size whether pull-up loading stays on.
 */
package cn.jalvira.activity.homePage.server;

import android.app.Activity;
import android.os.Bundle;

import cn.jalvira.R;
import cn.jalvira.adapter.ServerCompanyCaseAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ServerCaseListEntity;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ServerOrgCaseFragment extends BaseFragment {

	private String m_szOrgId = "";

	private Activity m_Context;
	private PullRefreshListView m_listview;
	/**
	 * This is the list given to the adapter. FetchCase changes it in place and then notifies the
	 * adapter.
	 */
	private ArrayList<ServerCaseListEntity> m_lists;
	private ServerCompanyCaseAdapter m_adapter;

	@Override
	protected void initVariables() {
		m_szOrgId = getArguments().getString("id");
		m_Context = getActivity();
		m_lists = new ArrayList<ServerCaseListEntity>();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listview = getViewById(R.id.list_view);
		m_adapter = new ServerCompanyCaseAdapter(m_Context, m_lists, R.layout.list_item_server_company_case);
		m_listview.setAdapter(m_adapter);
		// Both pull directions send the same request. Each reply replaces the list instead of
		// adding to it.
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				FetchCase();
			}
		});
	}

	@Override
	protected void loadData() {
		setRefresh();
	}

	private void setRefresh() {
		FetchCase();
	}

	private void FetchCase() {
		IServerResource resource = UtilHttpRequest.getIServerResource();
		Call<List<ServerCaseListEntity>> call = resource.FetchFwtCase(m_szOrgId);
		UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList result) {
				// The list is cleared before the result is checked, so a null or empty reply
				// leaves the list empty.
				m_lists.clear();
				onRefreshComplete();
				setMore(result);
				if (!StringUtils.isEmpty(result))
					m_lists.addAll(result);
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
			}

			@Override
			public void onFailure(String strErrorNo) {
				onRefreshComplete();
				updateSuccessView();
				// A failure with the HttpResultEmpty code means there is no data, so load-more is
				// turned off. Other failures change no pull state, and the current items stay
				// shown.
				if (strErrorNo != null && strErrorNo.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					m_listview.setHasMoreData(false);
					m_listview.setPullLoadEnabled(false);
				}
			}
		});
	}

	/**
	 * One fetch serves both refresh and load, so every in-progress state is ended no matter which
	 * gesture started it.
	 */
	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	private void setMore(List<?> lists) {
		// A null list keeps hasMoreData on and does not change pullLoadEnabled.
		if (lists == null) {
			m_listview.setHasMoreData(true);
			return;
		}
		int count = lists.size();
		// Ten items is the threshold. For example, 10 or 12 results keep pull-up loading on, while
		// 7 results turn it off.
		if (count >= 10) {
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		} else {
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		}
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_listview;
	}

}
