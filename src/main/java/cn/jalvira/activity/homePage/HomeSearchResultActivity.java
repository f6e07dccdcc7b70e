/*
 * Shows paged keyword search results and opens a type-specific detail screen when a row is tapped.
 * initVariables reads the "key" and "type" extras and builds the adapter around the shared m_list.
 * loadData and each load-more call FetchHomeSearchResult, which requests page m_nStartRow of
 * m_nRowCount rows. On success it may narrow the rows to space entries, appends them, highlights
 * the keyword, advances the page and refreshes the list; on failure it shows the error view.
 * jumpDetailsActivity maps a row's type and field strings to a target activity and the extra key
 * that carries BaseId.
 */
package cn.jalvira.activity.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.R;
import cn.jalvira.activity.homePage.entrepreneurship.FinancingActivity;
import cn.jalvira.activity.homePage.entrepreneurship.SpaceActivity;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.activity.homePage.policy.NewsInterpretationViewActivity;
import cn.jalvira.activity.homePage.policy.NewsViewActivity;
import cn.jalvira.activity.homePage.server.ServerDetailActivity;
import cn.jalvira.activity.homePage.server.ServerOrgActivity;
import cn.jalvira.activity.homePage.technology.ExpertViewActivity;
import cn.jalvira.activity.homePage.technology.TechnologyViewActivity;
import cn.jalvira.adapter.HomeSearchResultListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.ImsNewsWeb;
import cn.jalvira.model.ImsNewsWebContent;
import cn.jalvira.model.ImsNewsWebDatas;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果
 */
public class HomeSearchResultActivity extends BaseActivity {
    private PullRefreshListView m_listView;
    /**
     * Shared with the adapter, so each clear or addAll must be followed by notifyDataSetChanged to
     * reach the screen.
     */
    private List<ImsNewsWebDatas> m_list;
    private HomeSearchResultListAdapter m_adapter;

    private String m_strKey = "";
    private String m_strType = "";
    /**
     * Page index starting at 1; it only advances after a successful load, and the value 1 tells
     * the success handler to replace rather than append.
     */
    private int m_nStartRow = 1;
    /**
     * Page size sent with the request, also used as the threshold for whether more pages may
     * exist.
     */
    private int m_nRowCount = 10;

    /**
     * Type codes are compared by index in both the filter and jumpDetailsActivity, so reordering
     * this array changes the routing; index 5 ("changdi") turns on the CdSpace-only filter.
     */
    private String[] m_strTypeName = new String[]{
            "zhengce", "jishu", "fuwu", "meeting", "chuangye", "changdi", "xiangmu", "zhuanjia"};

    /**
     * Field codes of the zhengce type; only index 4 ("ZcRead") opens the interpretation view, the
     * rest open NewsViewActivity.
     */
    private String[] m_strZcField = new String[]{
            "ShenBao", "ZiXun", "DongTai", "Policy", "ZcRead", "Template"};
    private String[] m_strCdField = new String[]{"CdSpace"};
    private String[] m_strJrField = new String[]{"JrOrganization", "JrLoan"};
    private String[] m_strFwField = new String[]{"FwOrganization", "FwService"};
    private String[] m_strJsField = new String[]{"JsSupply", "JsDemand"};
    private String[] m_strExpertField = new String[]{"Expert"};
    private String[] m_strXmField = new String[]{"XmStartup"};
    private String[] m_strHdField = new String[]{"RoadShow", "Meeting"};

    @Override
    protected void initVariables() {
        m_strKey = getIntent().getStringExtra("key");
        // The type extra must be present, since FetchHomeSearchResult calls m_strType.equals on
        // it.
        m_strType = getIntent().getStringExtra("type");

        m_list = new ArrayList<>();
        // The adapter receives m_list itself, so later changes to the list are what it displays.
        m_adapter = new HomeSearchResultListAdapter(this, m_list, R.layout.list_home_search_result_item);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("搜索结果");

        m_listView = (PullRefreshListView) getViewById(R.id.list_search_result);
        // Pull-down refresh is off, so the empty onRefresh never runs; only reaching the bottom
        // triggers onLoad.
        m_listView.setPullRefreshEnable(false);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnPullListener(new PullRefreshListView.OnPullListener() {
            public void onRefresh() {
            }

            // Loads the next page using the current m_nStartRow.
            public void onLoad() {
                FetchHomeSearchResult();
            }
        });

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImsNewsWebDatas items = m_list.get(position);
                /** 政策通，技术通，服务通，路演 **/
                if (items.getType() != null && items.getField() != null) {
                    // Rows lacking a type or field do nothing when tapped.
                    jumpDetailsActivity(items);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        FetchHomeSearchResult();
    }

    /**
     * Sends the search, then turns the response into list rows, highlighting and paging state.
     */
    private void FetchHomeSearchResult() {
        String strTypes;
        if (m_strType.equals(m_strTypeName[5])) {
            strTypes = m_strTypeName[4];
        }

        // Only the keyword and paging values go to the server; the type is applied on the client
        // in the success handler.
        PolicyViewModel.FetchNewsDateils(this, UtilHttpRequest.getINewsResourcess().SearchTypeNewses(m_strKey, m_nStartRow,m_nRowCount),
                new ResultObjectCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        ImsNewsWebContent datas = ((ImsNewsWeb) result).datas;
                        List<ImsNewsWebDatas> mList = new ArrayList<>();
                        // For "changdi" only rows whose Field is "CdSpace" are kept, e.g. a page
                        // holding CdSpace, JsSupply and CdSpace yields two rows.
                        if (m_strType.equals(m_strTypeName[5])) {
                            for (int j = 0; j < datas.datas.size(); j++) {
                                if (m_strCdField[0].equals(datas.datas.get(j).Field)) {
                                    mList.add(datas.datas.get(j));
                                }
                            }
                        } else {
                            // Any other type takes the page's rows unchanged.
                            mList = datas.datas;
                        }

                        // The first page replaces old results; later pages are appended after
                        // them.
                        if (m_nStartRow == 1) {
                            m_list.clear();
                        }
                        m_list.addAll(mList);
                        // Every occurrence of the keyword in the new rows' Name is replaced with the marked-up
                        // form from CMTool.SetRedText; an empty keyword leaves names as they are.
                        if (!StringUtils.isEmpty(m_strKey)) {
                            // Starts at the first appended row so rows from earlier pages are not
                            // marked a second time, e.g. 10 existing plus 4 new rows visits
                            // indexes 10 to 13.
                            for (int i = m_list.size() - mList.size(); i < m_list.size(); i++) {
                                m_list.get(i).Name = m_list.get(i).Name.replace(m_strKey, CMTool.SetRedText(m_strKey));
                            }
                        }


                        // Advancing only here means a failed load retries the same page on the
                        // next onLoad.
                        m_nStartRow++;
                        m_adapter.notifyDataSetChanged();
                        // Stops the list's refresh and load-more indicators before the screen
                        // switches to its content view.
                        onRefreshComplete();
                        updateSuccessView();

                        // Uses the count before filtering, so a changdi page of 10 results with
                        // only 3 CdSpace rows keeps paging.
                        if (datas.datas.size() >= m_nRowCount) {
                            m_listView.setHasMoreData(true);
                        } else {
                            m_listView.setHasMoreData(false);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        System.out.println(msg);
                        // m_nStartRow and the list stay unchanged, so the data already shown is
                        // kept for the next attempt.
                        updateErrorView();
                    }
                });
    }

    private void onRefreshComplete() {
        // Clears both the refreshing and loading states so the list can accept another load.
        m_listView.setRefreshing(false);
        m_listView.onRefreshComplete();
        m_listView.onLoadComplete();
    }


    // 跳转详情界面
    private void jumpDetailsActivity(ImsNewsWebDatas itemModel){
        // Type selects the section and Field the record kind; BaseId goes to the target under a
        // key that differs per target, and any combination not matched below opens nothing.
        Intent intent;
        if (itemModel.getType().equals(m_strTypeName[0])){ // 政策通
            if (itemModel.getField().equals(m_strZcField[0])) {
                intent = new Intent(this, NewsViewActivity.class);
                intent.putExtra("newsid",itemModel.BaseId);
                jumpActivity(intent);
            } else if (itemModel.getField().equals(m_strZcField[1])) {//政策咨询
                intent = new Intent(this, NewsViewActivity.class);
                intent.putExtra("newsid",itemModel.BaseId);
                jumpActivity(intent);
            } else if (itemModel.getField().equals(m_strZcField[2])) {//政策动态
                intent = new Intent(this, NewsViewActivity.class);
                intent.putExtra("newsid",itemModel.BaseId);
                jumpActivity(intent);
            } else if (itemModel.getField().equals(m_strZcField[3])) {
                intent = new Intent(this, NewsViewActivity.class);
                intent.putExtra("newsid",itemModel.BaseId);
                jumpActivity(intent);
            } else if (itemModel.getField().equals(m_strZcField[4])) {// 政策解读
                intent = new Intent(this, NewsInterpretationViewActivity.class);
                intent.putExtra("newsid",itemModel.BaseId);
                jumpActivity(intent);
            } else if (itemModel.getField().equals(m_strZcField[5])) {// 申报模板
                intent = new Intent(this, NewsViewActivity.class);
                intent.putExtra("newsid",itemModel.BaseId);
                jumpActivity(intent);
            }
        }else if (itemModel.getType().equals(m_strTypeName[1])) {  // 技术通
            if (itemModel.getField().equals(m_strJsField[0])) {// 技术供给
                intent = new Intent(this, TechnologyViewActivity.class);
                // Supply and demand share TechnologyViewActivity and differ only in the
                // "technologytype" value, "supply" or "require".
                intent.putExtra("technologyid",itemModel.BaseId);
                intent.putExtra("technologytype","supply");
                jumpActivity(intent);
            } else if (itemModel.getField().equals(m_strJsField[1])) {// 技术需求
                intent = new Intent(this, TechnologyViewActivity.class);
                intent.putExtra("technologyid",itemModel.BaseId);
                intent.putExtra("technologytype","require");
                jumpActivity(intent);
            }
        }else if (itemModel.getType().equals(m_strTypeName[2])){ // 服务通
            if (itemModel.getField().equals(m_strFwField[0])){ // 服务机构
                intent = new Intent(this, ServerOrgActivity.class);
                intent.putExtra("uid",itemModel.BaseId);
                jumpActivity(intent);
            }else if (itemModel.getField().equals(m_strFwField[1])){ //服务产品
                intent = new Intent(this, ServerDetailActivity.class);
                // Marks the service detail screen as opened from search, alongside the service id.
                intent.putExtra("isHomeSearch",true);
                intent.putExtra("serverid",itemModel.BaseId);
                jumpActivity(intent);
            }
        }else if (itemModel.getType().equals(m_strTypeName[3])) { //活动
            // Meeting rows open the meeting detail whatever their field.
            intent = new Intent(this, MeetingDetailActivity.class);
            intent.putExtra("meetingbaseid",itemModel.BaseId);
            jumpActivity(intent);
        }else if (itemModel.getType().equals(m_strTypeName[4])) { // 创业通
            // Both "chuangye" and "changdi" rows open SpaceActivity, and only when the field is
            // "CdSpace".
            if (itemModel.getField().equals(m_strCdField[0])) {
                intent = new Intent(this, SpaceActivity.class);
                intent.putExtra("spaceid",itemModel.BaseId);
                jumpActivity(intent);
            }
        }else if (itemModel.getType().equals(m_strTypeName[5])) { // 场地
            if (itemModel.getField().equals(m_strCdField[0])) {
                intent = new Intent(this, SpaceActivity.class);
                intent.putExtra("spaceid",itemModel.BaseId);
                jumpActivity(intent);
            }
        }else if (itemModel.getType().equals(m_strTypeName[6])) { // xiangmu
            // Project rows pass BaseId under the plain key "id".
            intent = new Intent(this, FinancingActivity.class);
            intent.putExtra("id",itemModel.BaseId);
            jumpActivity(intent);
        }else if (itemModel.getType().equals(m_strTypeName[7])) {
            intent = new Intent(this, ExpertViewActivity.class);
            intent.putExtra("expertid",itemModel.BaseId);
            jumpActivity(intent);
        }
    }
    @Override
    public int getMainLayout() {
        return R.layout.activity_home_search_result;
    }
}
