/*
 * Shows a paged, pull-to-refresh list of service-organization search results for the key passed in
 * the launching intent, with that key highlighted in each name. loadData and pull-down both go
 * through setRefresh, which resets the page to 1 and then calls FetchExpert; pull-up calls
 * FetchExpert directly with the current page. The success callback replaces or appends to
 * m_policyLists, advances the page and decides from the batch size whether more can be loaded.
 * Tapping a row opens the organization screen with its BaseId, and a returned result with a
 * favourite flag updates the matching row.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.R;
import cn.jalvira.adapter.MeetingSearchAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.ImsNewsWeb;
import cn.jalvira.model.ImsNewsWebDatas;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务机构搜索列表
 */
public class ServerSearchListActivity extends BaseActivity
{
	/**
	 * One-based page number sent with the request; it is 1 at success time only for the first
	 * page, which is how the callback knows to clear the list.
	 */
	private int m_nStartRow = 1;// 开始页码
	/**
	 * Page size sent with the request and also the threshold for whether another page may exist.
	 */
	private int m_nRowCount = 10;// 每页个数
	private PullRefreshListView m_listviewmeeting;
	private MeetingSearchAdapter m_adapter;
	private List<ImsNewsWebDatas> m_policyLists = new ArrayList<>();
	private String m_szKey = "";// 搜索条件
	private String m_szType = "";// 类型

	@Override
	public int getMainLayout()
	{
		return R.layout.activity_expert_search;
	}

	@Override
	protected void initVariables()
	{
		m_szKey = getIntent().getStringExtra("key");
		m_adapter = new MeetingSearchAdapter(this, m_policyLists, R.layout.list_meeting_item);

	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle("服务机构");
		m_listviewmeeting = (PullRefreshListView) getViewById(R.id.expert_search);
		m_listviewmeeting.setAdapter(m_adapter);
		// 为列表添加刷新事件
		m_listviewmeeting.setOnPullListener(new PullRefreshListView.OnPullListener()
		{
			@Override
			public void onRefresh()
			{
				setRefresh();
			}

			@Override
			public void onLoad()
			{
				FetchExpert();
			}

		});
		// 列表事件监听
		m_listviewmeeting.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ImsNewsWebDatas temp = m_policyLists.get(position);
				Intent intent = new Intent(ServerSearchListActivity.this, ServerOrgActivity.class);
				intent.putExtra("uid", temp.BaseId);
				jumpActivity(intent);
			}
		});
	}

	/**
	 * 设置刷新
	 */
	private void setRefresh()
	{
		m_nStartRow = 1;
		FetchExpert();
	}

	/**
	 * 获取数据
	 */
	private void FetchExpert()
	{
		// The search is sent with the fixed arguments "fuwu" and "FwOrganization", the key, an
		// empty string, the page and the page size.
		PolicyViewModel.FetchNewsDateils(this, UtilHttpRequest.getINewsResourcess().SearchTypeNewses("fuwu", "FwOrganization", m_szKey, "", m_nStartRow, m_nRowCount),
		new ResultObjectCallBack()
		{
			@Override
			public void onSuccess(Object ret)
			{
				ImsNewsWeb imsNewsWeb = (ImsNewsWeb) ret;
				List<ImsNewsWebDatas> list = imsNewsWeb.datas.datas;
				if (m_nStartRow == 1)
				{
					m_policyLists.clear();
				}
				m_policyLists.addAll(list);

				// 设置搜索变色
				if (!StringUtils.isEmpty(m_szKey))
				{
					// Starts at the first newly appended row, so older rows that already carry the
					// markup are not wrapped again; e.g. 10 old rows plus 10 new ones loops over
					// indices 10 to 19.
					for (int i = m_policyLists.size() - list.size(); i < m_policyLists.size(); i++)
					{
						m_policyLists.get(i).Name = m_policyLists.get(i).Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
					}
				}

				// The page advances only on success, so a failed pull-up asks for the same page
				// again.
				m_nStartRow++;

				m_adapter.notifyDataSetChanged();
				onRefreshComplete();
				updateSuccessView();
				// A full batch (10 or more) keeps load-more on; a shorter batch is treated as the
				// last page.
				if (list.size() >= m_nRowCount)
				{
					m_listviewmeeting.setHasMoreData(true);
				} else
				{
					m_listviewmeeting.setHasMoreData(false);
				}
			}

			@Override
			public void onFailure(String arg)
			{
				// On failure the list and page are left unchanged; only the message is shown and
				// the indicators are stopped.
				CMTool.toast(arg);
				onRefreshComplete();
			}
		});
	}

	@Override
	protected void loadData()
	{
		setRefresh();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// 取消注册EventBus
		m_adapter.unregistEventBus();
	}

	/**
	 * 刷新完成方法
	 */
	private void onRefreshComplete()
	{
		m_listviewmeeting.setRefreshing(false);
		m_listviewmeeting.onRefreshComplete();
		m_listviewmeeting.onLoadComplete();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first row whose BaseId equals the returned id gets its favourite flag set to 1
		// or 0 before the list is redrawn.
		if (data != null)
		{
			// 是否收藏
			boolean isClean = data.getBooleanExtra("isCollection", false);
			// 收藏ID
			String id = data.getStringExtra("TechnologyID");
			if (id.length() > 0)
			{
				for (ImsNewsWebDatas entry : m_policyLists)
				{
					if (entry.BaseId.equals(id))
					{
						// 设置收藏标识
						entry.m_ulIsCollection = isClean ? 1 : 0;
						// 列表刷新
						m_adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
}
