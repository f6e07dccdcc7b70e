/*
 * Lists experts that match a search key in a pull-to-refresh list, loads them ten per page from a
 * news-search request of type "zhuanjia", and opens the expert detail screen when a row is tapped.
 * The initial load and a pull-down both go through setRefresh, which resets the page counter and
 * then calls FetchExpert; a pull-up calls FetchExpert with the current counter. The callback
 * appends results to m_expertLists, which the adapter holds by reference, so notifyDataSetChanged
 * is enough to redraw.
 */
package cn.jalvira.activity.homePage.technology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.R;
import cn.jalvira.adapter.ExpertSearchAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNewsWeb;
import cn.jalvira.model.ImsNewsWebDatas;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ExpertSearchActivity extends BaseActivity {

  private PullRefreshListView m_listview;
  private ExpertSearchAdapter m_adapter;

  /**
   * Page number sent as the start row, not a row offset: it starts at 1 and each successful fetch
   * adds one.
   */
  private int m_nStartRow = 1;
  private int m_nRowCount = 10;
  private String m_szKey = "";
  /**
   * Same list instance handed to the adapter in initVariables; it is cleared and filled in place,
   * never reassigned, so the adapter keeps seeing current data.
   */
  private List<ImsNewsWebDatas> m_expertLists = new ArrayList<>();

  private boolean m_bCompany = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void initVariables() {
    m_szKey = getIntent().getStringExtra("key");
    m_adapter = new ExpertSearchAdapter(this, m_expertLists);
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    // m_bCompany is only read here, to choose the title.
    if(m_bCompany){
      setTitle("企业");
    }else{
      setTitle("专家团队");
    }
    m_listview = (PullRefreshListView) getViewById(R.id.expert_search);
    m_listview.setAdapter(m_adapter);
    m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

      @Override
      public void onRefresh() {
        setRefresh();
      }

      @Override
      public void onLoad() {
        FetchExpert();
      }
    });
    m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        EventBus.getDefault().post(new HidePopEntity(("-1")));
        ImsNewsWebDatas datas = m_expertLists.get(position);
        Intent intent = new Intent(ExpertSearchActivity.this, ExpertViewActivity.class);
        // The tapped row's BaseId goes out as "expertid", the extra ExpertViewActivity uses to
        // fetch the expert.
        intent.putExtra("expertid", datas.BaseId);
        jumpActivity(intent);
      }
    });
  }

  private void setRefresh() {
    m_nStartRow = 1;
    FetchExpert();
  }

  private void FetchExpert() {
    PolicyViewModel.FetchNewsDateils(this, UtilHttpRequest.getINewsResourcess().SearchTypeNewses("zhuanjia", "", m_szKey, "", m_nStartRow, m_nRowCount),new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object object) {
                List<ImsNewsWebDatas> datas = ((ImsNewsWeb) object).datas.datas;
                // Page 1 means a refresh, so earlier rows are dropped before the new ones are
                // added.
                if (m_nStartRow == 1) {
                    m_expertLists.clear();
                }
                m_expertLists.addAll(datas);
                if (!StringUtils.isEmpty(m_szKey)) {
                    // Starts at the first appended row so rows from earlier pages are not wrapped
                    // again; e.g. 10 rows already held and 10 received gives indices 10 to 19.
                    for (int i = m_expertLists.size() - datas.size(); i < m_expertLists.size(); i++) {
                        m_expertLists.get(i).Name = m_expertLists.get(i).Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }
                for (ImsNewsWebDatas data : datas) {
                    // Only image paths containing "/Content/images" get the site host prefixed;
                    // all others stay as received.
                    if (!StringUtils.isEmpty(data.ImagePath) && data.ImagePath.contains("/Content/images")) {
                        data.ImagePath = "http://www.sample-site.example/" + data.ImagePath;
                    }
                }
                m_nStartRow += 1;
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // A full page means more may exist; e.g. 10 of 10 rows allows another pull-up,
                // while 4 rows stops paging.
                if (datas.size() >= m_nRowCount) {
                    m_listview.setHasMoreData(true);
                } else {
                    m_listview.setHasMoreData(false);
                }
            }
            @Override
            public void onFailure(String strError) {
                CMTool.toast(strError);
                // The counter is not advanced on failure, so the next pull asks for the same page
                // again.
                onRefreshComplete();
            }
        });
  }

  @Override
  protected void loadData() {
    setRefresh();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    m_adapter.unregistEventbus();
  }

  /**
   * Clears both the pull-down and the pull-up indicators, since either gesture may have started
   * the fetch.
   */
  private void onRefreshComplete() {
    m_listview.setRefreshing(false);
    m_listview.onRefreshComplete();
    m_listview.onLoadComplete();
  }

  @Override
  public int getMainLayout() {
    return R.layout.activity_expert_search;
  }
}
