/*
 * Shows a paged, pull-to-refresh list of technology records fetched with the fixed kind "xq",
 * filtered by industry, type and a province/city/district area chosen from three popups. Each
 * filter choice updates its field and label, writes all filter fields to SetMgr under "Requrie" as
 * one dash-separated string, and reloads from row 0. getLoacal parses that string back into the
 * fields at the end of initViews. FetchTechnol holds the paging state in m_nStartRow, and the
 * list, adapter and result callbacks all work on m_dataRequire. When m_szKey is non-empty, the
 * filter header is hidden, the key is sent with each request and matches in titles are
 * highlighted.
 */
package cn.jalvira.activity.homePage.technology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.TechMyCollectRequireAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ITechnologyResource;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsTechnologyInfo;
import cn.jalvira.model.PoliticalMap;
import cn.jalvira.popupwindow.PopupWindowArea;
import cn.jalvira.popupwindow.PopupWindowRegionRequrie;
import cn.jalvira.popupwindow.PopupWindowTypeTlg;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.TechnologyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class TechnologyRequrieFragment extends BaseFragment {

    private PullRefreshListView m_List;

    private LinearLayout m_layoutRegion;
    private TextView m_textRegion;
    private LinearLayout m_layoutType;
    private TextView m_textType;
    private LinearLayout m_layoutArea;
    private TextView m_textArea;

    /**
     * Backing rows for the list; the fragment mutates it and then calls
     * m_adapter.notifyDataSetChanged, and item clicks index into it by position.
     */
    private List<ImsTechnologyInfo> m_dataRequire;

    /**
     * 记录起始行
     */
    private int m_nStartRow = 0, m_nRowCount = 10;


    private TechMyCollectRequireAdapter m_adapter;
    private MyApplication m_application;
    private String m_szExperttype = "";
    private String m_szRegion = "";
    private String m_szProvince = "";
    private String m_szCity = "";
    private String m_szDistrict = "";

    /**
     * Search keyword; it must be set before initViews runs, since the header is hidden only when
     * it is already non-empty there.
     */
    public String m_szKey = "";
    /**
     * Tracks setUserVisibleHint so that an empty-result failure clears the list only while this
     * page is shown.
     */
    private boolean m_bVisible = false;

    @Override
    public int getMainLayout() {
        return R.layout.fragment_technology_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Uses the layout that getLoacal splits on '-': region, an empty slot, province, city,
        // district, type, so a value containing '-' would shift the later fields.
        SetMgr.PutString("Requrie", m_szRegion + " - -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szExperttype + " ");

        if (m_szKey.length() > 0) {
            getViewById(R.id.layout_head).setVisibility(View.GONE);
        }
        m_List = (PullRefreshListView) getViewById(R.id.list_news);

        m_layoutRegion = (LinearLayout) getViewById(R.id.layout_region);
        m_textRegion = (TextView) getViewById(R.id.text_region);
        m_layoutType = (LinearLayout) getViewById(R.id.layout_type);
        m_textType = (TextView) getViewById(R.id.text_type);
        m_layoutArea = (LinearLayout) getViewById(R.id.layout_area);
        m_textArea = (TextView) getViewById(R.id.text_area);
        m_List.setAdapter(m_adapter);
        m_List.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // Pull-down restarts from row 0; pull-up continues from the current m_nStartRow.
                RefreshNewsList();
            }

            @Override
            public void onLoad() {
                FetchTechnol();
            }
        });
        m_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Posted before opening the detail screen; the receiver is elsewhere.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsTechnologyInfo item = m_dataRequire.get(position);
                Intent intent = new Intent(getActivity(), TechnologyViewActivity.class);
                // onActivityResult reads back "isCollection" and "TechnologyID" from the returned
                // intent to update this item.
                intent.putExtra("technologyid", item.m_szTechnologyID);
                intent.putExtra("technologytype", "require");
                intent.putExtra("isCollection", item.m_ulIsCollection);
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupWindowRegionRequrie pop = new PopupWindowRegionRequrie(getActivity(), v, v.getWidth(), null,m_szRegion) {
                    @Override
                    public void SelectType(String key, String name, String region,String Province,String city,String district) {
                        TechnologyRequrieFragment.this.m_szRegion = region;
                        TechnologyRequrieFragment.this.m_textRegion.setText(TechnologyRequrieFragment.this.m_szRegion);

                        // Choosing "全部" clears the filter and restores the placeholder label
                        // instead of showing "全部".
                        if ("全部".equals(TechnologyRequrieFragment.this.m_szRegion)) {
                            TechnologyRequrieFragment.this.m_szRegion = "";
                            TechnologyRequrieFragment.this.m_textRegion.setText("行业");
                        }
                        SetMgr.PutString("Requrie", TechnologyRequrieFragment.this.m_szRegion + " - -" + TechnologyRequrieFragment.this.m_szProvince + " -" + TechnologyRequrieFragment.this.m_szCity + " -" + TechnologyRequrieFragment.this.m_szDistrict + " -" + TechnologyRequrieFragment.this.m_szExperttype + " ");
                        // Reloads from row 0 so the new filter replaces, rather than appends to,
                        // the rows already shown.
                        TechnologyRequrieFragment.this.RefreshNewsList();
                        super.SelectType(key, name, region, Province, city, district);
                    }
                };
                pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    public void onDismiss() {
                    }
                });

                CMTool.showPopupdown(pop, m_layoutRegion);
            }
        });
        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupWindowTypeTlg pop = new PopupWindowTypeTlg(getActivity(), v, v.getWidth(), null,m_szExperttype) {
                    @Override
                    public void SelectType(String key, String name, String region,String Province,String city,String district) {
                        // The type popup delivers its choice in the region argument, which is why
                        // m_szExperttype is taken from region.
                        TechnologyRequrieFragment.this.m_szExperttype = region;
                        TechnologyRequrieFragment.this.m_textType.setText(TechnologyRequrieFragment.this.m_szExperttype);
                        if ("全部".equals(TechnologyRequrieFragment.this.m_szExperttype)) {
                            TechnologyRequrieFragment.this.m_szExperttype = "";
                            TechnologyRequrieFragment.this.m_textType.setText("类型");
                        }
                        SetMgr.PutString("Requrie", TechnologyRequrieFragment.this.m_szRegion + " - -" + TechnologyRequrieFragment.this.m_szProvince + " -" + TechnologyRequrieFragment.this.m_szCity + " -" + TechnologyRequrieFragment.this.m_szDistrict + " -" + TechnologyRequrieFragment.this.m_szExperttype + " ");
                        TechnologyRequrieFragment.this.RefreshNewsList();
                        super.SelectType(key, name, region, Province, city, district);
                    }
                };
                pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(pop, m_layoutType);

            }
        });
        m_layoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupWindowArea popupWindow = new PopupWindowArea(getActivity(), v, v.getWidth(), null, "Requrie", false) {
                    @Override
                    public void SelectType(String key, String name, String region, String Province, String city, String district) {

                        // The area choice cascades: "全部" at a level clears that level and every
                        // level below it.
                        TechnologyRequrieFragment.this.m_szProvince = Province;
                        TechnologyRequrieFragment.this.m_szCity = city;
                        TechnologyRequrieFragment.this.m_szDistrict = district;
                        if ("全部".equals(TechnologyRequrieFragment.this.m_szProvince)) {
                            TechnologyRequrieFragment.this.m_szProvince = "";
                            TechnologyRequrieFragment.this.m_szCity = "";
                            TechnologyRequrieFragment.this.m_szDistrict = "";

                            TechnologyRequrieFragment.this.m_textArea.setText("地域");
                        }
                        if ("全部".equals(TechnologyRequrieFragment.this.m_szCity)) {
                            TechnologyRequrieFragment.this.m_szCity = "";
                            TechnologyRequrieFragment.this.m_szDistrict = "";
                        }
                        if ("全部".equals(TechnologyRequrieFragment.this.m_szDistrict)) {
                            TechnologyRequrieFragment.this.m_szDistrict = "";
                        }
                        // The label shows the most specific level that is set, since later checks
                        // overwrite earlier ones: province P, city C and district "全部" leaves
                        // district empty and shows C.
                        if (!StringUtils.isEmpty(TechnologyRequrieFragment.this.m_szProvince) && !"全部".equals(TechnologyRequrieFragment.this.m_szProvince)) {
                            TechnologyRequrieFragment.this.m_textArea.setText(TechnologyRequrieFragment.this.m_szProvince);
                        }
                        if (!StringUtils.isEmpty(TechnologyRequrieFragment.this.m_szCity) && !"全部".equals(TechnologyRequrieFragment.this.m_szCity)) {
                            TechnologyRequrieFragment.this.m_textArea.setText(TechnologyRequrieFragment.this.m_szCity);
                        }
                        if (!StringUtils.isEmpty(TechnologyRequrieFragment.this.m_szDistrict) && !"全部".equals(TechnologyRequrieFragment.this.m_szDistrict)) {
                            TechnologyRequrieFragment.this.m_textArea.setText(TechnologyRequrieFragment.this.m_szDistrict);
                        }

                        SetMgr.PutString("Requrie", TechnologyRequrieFragment.this.m_szRegion + " - -" + TechnologyRequrieFragment.this.m_szProvince + " -" + TechnologyRequrieFragment.this.m_szCity + " -" + TechnologyRequrieFragment.this.m_szDistrict + " -" + TechnologyRequrieFragment.this.m_szExperttype + " ");
                        TechnologyRequrieFragment.this.RefreshNewsList();
                        super.SelectType(key, name, region, Province, city, district);
                    }
                };
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(popupWindow, m_layoutArea);
            }

        });
        getLoacal();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        if (m_dataRequire == null) {
            m_dataRequire = new ArrayList<>();
        }
        // The adapter receives m_dataRequire itself, so later additions and clears in this
        // fragment reach it through notifyDataSetChanged.
        m_adapter = new TechMyCollectRequireAdapter(getActivity(), m_dataRequire, R.layout.list_technology_item, false, null);

    }

    /**
     * Bumps the view count of the first row with the same ID and stops; an ID not on the list
     * changes nothing.
     */
    @Subscribe
    public void onEventMainThread(ImsTechnologyInfo technol) {
        for (int i = 0; i < m_dataRequire.size(); i++) {
            ImsTechnologyInfo pushTechnol = m_dataRequire.get(i);
            if (pushTechnol.m_szTechnologyID.equals(technol.m_szTechnologyID)) {
                pushTechnol.m_ulViewCount++;
                m_adapter.notifyDataSetChanged();
                return;
            }
        }

    }

    @Override
    protected void loadData() {
        RefreshNewsList();
    }

    /**
     * 刷新完成
     */
    private void RefreshComplete() {
        m_List.setRefreshing(false);
        m_List.onRefreshComplete();
        m_List.onLoadComplete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m_adapter.unregistEventbus();
    }

    /**
     * 获取技术需求信息
     */
    private void FetchTechnol() {
        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        // Sends the current offset, page size and every filter field; empty strings stand for
        // filters with no choice.
        Call<List<ImsTechnologyInfo>> call = iTechnologyResources.FetchTechnology(this.m_nStartRow, this.m_nRowCount, "xq", m_szRegion, MyApplication.m_szSessionId, m_szExperttype, m_szProvince, m_szCity, m_szDistrict, m_szKey, "");
        TechnologyViewModel.FetchTechnol((BaseActivity) getActivity(), call, new ResultArrayCallBack<ImsTechnologyInfo>() {
            @Override
            public void onSuccess(List<ImsTechnologyInfo> dto) {
                RefreshComplete();
                // Offset 0 marks a fresh load, so old rows are dropped before the new page is
                // appended.
                if (m_nStartRow == 0) {
                    m_dataRequire.clear();
                }
                // A full page suggests more may follow: with 10 rows per page, a first page of 10
                // sets the offset to 10 and keeps load-more on; a next page of 4 sets it to 14 and
                // turns it off.
                if (dto.size() >= m_nRowCount) {
                    m_List.setHasMoreData(true);
                } else {
                    m_List.setHasMoreData(false);
                }
                if (!StringUtils.isEmpty(m_szKey)) {
                    // 标红搜索关键字
                    for (int i = 0; i < dto.size(); i++) {
                        // Replaces every occurrence of the keyword in each title with the
                        // CMTool.SetRedText form before the rows reach the adapter.
                        dto.get(i).m_szTitle = dto.get(i).m_szTitle.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }
                m_dataRequire.addAll(dto);
                m_nStartRow = m_nStartRow + dto.size();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String error) {
                updateSuccessView();
                RefreshComplete();
                // Only the HttpResultEmpty code means no rows matched; the list is cleared when
                // this was a fresh load on the visible page, and other errors leave the rows as
                // they are.
                if (error != null && error.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_bVisible) {
                        if (m_nStartRow == 0) {
                            m_dataRequire.clear();
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                    RefreshComplete();
                }
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            m_bVisible = true;
        } else {
            m_bVisible = false;
        }
    }

    /**
     * 刷新列表数据
     */
    private void RefreshNewsList() {

        // Resetting the offset makes FetchTechnol's success path clear the old rows.
        m_nStartRow = 0;
        FetchTechnol();
    }

    /**
     * Entry point for callers outside the fragment: shows the loading prompt, replaces the
     * industry filter and reloads from row 0 without touching the saved filter string.
     */
    public void RefreshNewsList(String strRegion) {

        m_viewPromptLoading.setVisibility(View.VISIBLE);
        m_szRegion = strRegion;
        m_nStartRow = 0;
        FetchTechnol();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent == null) {
            return;
        }
        // A missing extra counts as not collected, and an absent or empty ID leaves the list
        // untouched.
        boolean isCollection = intent.getBooleanExtra("isCollection", false);
        String id = intent.getStringExtra("TechnologyID");
        if (id != null && id.length() > 0) {
            for (ImsTechnologyInfo info : m_dataRequire) {
                if (info.m_szTechnologyID.equals(id)) {
                    // The flag is stored as 1 or 0, the same field the item click passes as
                    // "isCollection".
                    info.m_ulIsCollection = isCollection ? 1 : 0;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }


        }
    }

    /**
     * Restores filters from the string written under "Requrie": splitting "A - -P -C -D -T " on
     * '-' gives index 0 region, 2 province, 3 city, 4 district and 5 type, and the trims strip the
     * padding spaces.
     */
    private void getLoacal() {
        String searchhistory = SetMgr.GetString("Requrie", "");
        if (searchhistory != null && !searchhistory.equals("")) {

            String[] str = searchhistory.split("-");
            m_szRegion = str[0].trim();
            // Province and city pass through PoliticalMap, with the resolved province used to look
            // up the city, while region, district and type are used as stored.
            m_szProvince = PoliticalMap.getProvinceName(getResources(), str[2].trim());
            m_szCity = PoliticalMap.getCityName(getResources(), m_szProvince, str[3].trim());
            m_szDistrict = str[4].trim();
            m_szExperttype = str[5].trim();

            if (!StringUtils.isEmpty(m_szRegion)) {
                m_textRegion.setText(m_szRegion);
            }
            if (!StringUtils.isEmpty(m_szExperttype)) {
                m_textType.setText(m_szExperttype);
            }
            // The area label ends on the most specific non-empty level, in the same order as the
            // area popup uses.
            if (!StringUtils.isEmpty(m_szProvince)) {
                m_textArea.setText(m_szProvince);
            }
            if (!StringUtils.isEmpty(m_szCity)) {
                m_textArea.setText(m_szCity);
            }
            if (!StringUtils.isEmpty(m_szDistrict)) {
                m_textArea.setText(m_szDistrict);
            }
        }

    }
}
