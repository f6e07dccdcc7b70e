/*
 * Shows policy notices in a pull-to-refresh list and fetches them page by page from
 * FetchPolicyNewNotifyList, starting at m_nStartRow. A refresh resets the offset to 0 and sets
 * m_isRefresh, so the next response replaces the list; load-more keeps the offset and appends.
 * After each response the offset grows by the number of rows received, and setMore allows further
 * loading only while full pages of m_nRowCount arrive. Tapping a row opens CalendarDetailActivity
 * with that notice's fields.
 */
package cn.jalvira.activity.homePage.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.CalendarDetailActivity;
import cn.jalvira.adapter.XMRLAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ImsPolicyNotify;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

/**
 * 项目
 */
public class Type1Fragment extends BaseFragment {

    private BaseActivity m_context;
    private PullRefreshListView m_listView;
    private BaseAdapter m_adapter;
    private ArrayList<Object> m_lists;
    /**
     * Offset of the next page to request; it equals the number of rows received since the last
     * refresh.
     */
    private int m_nStartRow = 0;
    /**
     * Page size sent to the server, and also the full-page threshold used in setMore.
     */
    private int m_nRowCount = 10;
    /**
     * When true, the next response, whether success or failure, clears m_lists before adding rows.
     */
    private boolean m_isRefresh = true;

    @Override
    public int getMainLayout() {
        return R.layout.fragment_type1;
    }


    @Override
    protected void initVariables() {
        m_context = (BaseActivity) getActivity();
        m_lists = new ArrayList<>();
        m_adapter = new XMRLAdapter(m_context, m_lists, R.layout.item_xmrl);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listView = (PullRefreshListView) getViewById(R.id.list_view);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps the current offset, so the response is appended after the rows
                // already shown.
                m_isRefresh = false;
                FetchList();
            }
        });

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImsPolicyNotify imsPolicyNotify = (ImsPolicyNotify) m_lists.get(position);
                // The area is province followed by city; when that is empty, the department with
                // every "|" removed is used instead, and the notice object is updated too.
                String area = String.format("%s%s", imsPolicyNotify.m_szProvince, imsPolicyNotify.m_szCity);
                if (area == null || area.equals("")) {
                    imsPolicyNotify.m_szDepartment = imsPolicyNotify.m_szDepartment.replace("|", "");
                    area = imsPolicyNotify.m_szDepartment;
                }
                //时间计算
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                // The times are seconds, multiplied by 1000L in long arithmetic to give Date
                // milliseconds; for example, 86400 becomes 86400000, which is one day after the
                // epoch. The text takes the form yyyy.MM.dd-yyyy.MM.dd.
                Date startDate = new Date(imsPolicyNotify.m_ulStartTime * 1000L);
                Date endDate = new Date(imsPolicyNotify.m_ulEndTime * 1000L);
                String time = String.format("%s-%s", simpleDateFormat.format(startDate), simpleDateFormat.format(endDate));
                Intent intent = new Intent(Type1Fragment.this.getActivity(), CalendarDetailActivity.class);
                intent.putExtra("policyid", imsPolicyNotify.m_szPolicyID);
                intent.putExtra("area", area);
                intent.putExtra("time", time);
                intent.putExtra("url", imsPolicyNotify.m_szUrl);
                intent.putExtra("type", imsPolicyNotify.m_szType);
                intent.putExtra("title", imsPolicyNotify.m_szNotice);
                intent.putExtra("remark", imsPolicyNotify.m_szRemark);
                Type1Fragment.this.startActivity(intent);
                Type1Fragment.this.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    private void FetchList() {
        Call<List<ImsPolicyNotify>> call = UtilHttpRequest.getICalendar().FetchPolicyNewNotifyList(m_nStartRow, m_nRowCount);
        UtilModel.FetchList(m_context, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList arrays) {
                // The old rows are cleared only when the response arrives, so they stay visible
                // while the fetch runs.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(arrays);
                if (!StringUtils.isEmpty(arrays)) {
                    m_lists.addAll(arrays);
                    m_nStartRow += arrays.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg) {
                // A failure is handled as an empty page. It clears the list on refresh, keeps the
                // offset, and disables load-more because 0 is less than m_nRowCount.
                List arrays = new ArrayList();
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(arrays);
                if (!StringUtils.isEmpty(arrays)) {
                    m_lists.addAll(arrays);
                    m_nStartRow += arrays.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }
        });
    }

    private void setRefresh() {
        m_nStartRow = 0;
        m_isRefresh = true;
        FetchList();
    }

    private void onRefreshComplete() {
        m_listView.setRefreshing(false);
        m_listView.onRefreshComplete();
        m_listView.onLoadComplete();
    }

    /**
     * With m_nRowCount 10, a page of 10 rows keeps pull loading on, while a page of 7 turns it
     * off. A null list marks more data as available and leaves the pull-load setting unchanged.
     */
    private void setMore(List arrays) {
        if (arrays == null) {
            m_listView.setHasMoreData(true);
            return;
        }
        if (arrays.size() >= m_nRowCount) {
            m_listView.setHasMoreData(true);
            m_listView.setPullLoadEnabled(true);
        } else {
            m_listView.setHasMoreData(false);
            m_listView.setPullLoadEnabled(false);
        }
    }


}
