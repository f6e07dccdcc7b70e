/*
 * Shows a paged, pull-to-refresh list of technology supply entries from the technology resource
 * service. The list can be filtered by region, type, area (province, city, district) and an
 * optional search key. Each of the three header popups rewrites its filter fields, saves all
 * filters as one hyphen-joined string under the "supply" setting, and restarts the list from row
 * zero. Pulling up loads the next page from the running offset. Every fetch goes through
 * FetchTechnol, whose callback clears the shared m_dataSupply list on a first page, appends the
 * results and notifies the adapter that reads the same list. Detail screens opened from a row
 * report collection state back through onActivityResult, and posted ImsTechnologyInfo events bump
 * a row's view count.
 */
package cn.jalvira.activity.homePage.technology;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.TechMyCollectSupplyAdapter;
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
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

// 技术供应
public class TechnologySupplyFragment extends BaseFragment {
    /**
     * Offset of the next page to request: reset to 0 for a fresh list and advanced by each page's
     * size, so after pages of 10 and 7 rows it is 17.
     */
    private int m_nStartRow = 0;
    /**
     * Page size sent with every request; a returned page shorter than this marks the end of the
     * data.
     */
    private int m_nRowCount = 10;
    /**
     * Filter values sent with each request; an empty string means no filter, which is also what
     * choosing the 全部 entry stores.
     */
    private String m_szExperttype ="";
    private String m_szRegion= "";
    private String m_szProvince= "";
    private String m_szCity= "";
    private String m_szDistrict= "";

    private MyApplication m_application;
    private TechMyCollectSupplyAdapter m_adapter;
    /**
     * The adapter holds this same list, so every change here is followed by notifyDataSetChanged.
     */
    private List<ImsTechnologyInfo> m_dataSupply;
    private PullRefreshListView m_List;

    private LinearLayout m_layoutRegion;
    private TextView m_textRegion;
    private LinearLayout m_layoutType;
    private TextView m_textType;
    private LinearLayout m_layoutArea;
    private TextView m_textArea;

    /**
     * Search key set from outside before the views are built; when non-empty the filter header is
     * hidden and each match in a title is replaced with CMTool.SetRedText output.
     */
    public String m_szKey="";

    @Override
    public int getMainLayout() {
        return R.layout.fragment_technology_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Saves the filters joined by hyphens in the order region, an empty slot, province, city,
        // district, type; getLoacal splits on hyphens and reads them by position, so the positions
        // hold only while no value contains a hyphen.
        SetMgr.PutString("supply",m_szRegion +" - -"+ m_szProvince +" -"+m_szCity+" -"+ m_szDistrict+" -"+m_szExperttype+" ");
        if (m_szKey.length()>0) {
            getViewById(R.id.layout_head).setVisibility(View.GONE);
        }
        m_List = getViewById(R.id.list_news);
        m_layoutRegion = getViewById(R.id.layout_region);
        m_textRegion = getViewById(R.id.text_region);
        m_layoutType = getViewById(R.id.layout_type);
        m_textType = getViewById(R.id.text_type);
        m_layoutArea = getViewById(R.id.layout_area);
        m_textArea = getViewById(R.id.text_area);
        // Uses the adapter built in initVariables, so that method has to have run first.
        m_List.setAdapter(m_adapter);
        m_List.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // Pull-down restarts from row zero, while pull-up continues from m_nStartRow.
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
                // Posts a HidePopEntity, then opens the detail screen with the row id, the fixed
                // type "supply" and the collection flag; the changed flag comes back through
                // onActivityResult.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // The click position indexes m_dataSupply directly, since the adapter shows that
                // list in order.
                ImsTechnologyInfo item = m_dataSupply.get(position);
                Intent in = new Intent(getActivity(),TechnologyViewActivity.class);
                in.putExtra("technologyid", item.m_szTechnologyID);
                in.putExtra("technologytype","supply");
                in.putExtra("isCollection",item.m_ulIsCollection);
                startActivityForResult(in,0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_layoutRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupWindowRegionRequrie popregion =new PopupWindowRegionRequrie(getActivity(), v, v.getWidth(), null,m_szRegion) {
                    @Override
                    public void SelectType(String id, String key, String name,String pid,String cid,String ptype) {
                        // Choosing 全部 clears the region filter and puts back the placeholder label
                        // instead of the chosen name.
                        m_szRegion=name;
                        m_textRegion.setText(name);
                        if ("全部".equals(name)) {
                            m_szRegion="";
                            m_textRegion.setText("行业");
                        }
                        // The save and refetch come after the fields are final, so the stored
                        // string and the request carry the same values.
                        SetMgr.PutString("supply",m_szRegion +" - -"+ m_szProvince +" -"+m_szCity+" -"+ m_szDistrict+" -"+m_szExperttype+" ");
                        RefreshNewsList();
                        super.SelectType(id,key,name,pid,cid,ptype);
                    }
                };
                Drawable drawable = getResources().getDrawable(R.drawable.transparent);
                popregion.setBackgroundDrawable(drawable);
                popregion.setOnDismissListener(new PopupWindow.OnDismissListener(){
                    @Override public void onDismiss(){
                    }
                });
                CMTool.showPopupdown(popregion, m_layoutRegion);
            }
        });

        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupWindowTypeTlg typeTlg =new PopupWindowTypeTlg(getActivity(), v, v.getWidth(), null,m_szExperttype) {
                    @Override
                    public void SelectType(String id, String key, String name,String pid,String cid,String ptype) {
                        // Same handling as the region popup: 全部 clears the type filter and
                        // restores its placeholder label.
                        m_szExperttype=name;
                        m_textType.setText(m_szExperttype);
                        if ("全部".equals(m_szExperttype)) {
                            m_szExperttype="";
                            m_textType.setText("类型");
                        }
                        SetMgr.PutString("supply",m_szRegion +" - -"+ m_szProvince +" -"+m_szCity+" -"+ m_szDistrict+" -"+m_szExperttype+" ");
                        RefreshNewsList();
                        super.SelectType(id,key,name,pid,cid,ptype);
                    }
                };
                Drawable drawable = getResources().getDrawable(R.drawable.transparent);
                typeTlg.setBackgroundDrawable(drawable);
                typeTlg.setOnDismissListener(new PopupWindow.OnDismissListener(){
                    @Override public void onDismiss(){
                    }
                });
                CMTool.showPopupdown(typeTlg, m_layoutType);
            }
        });
        m_layoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupWindowArea popregion =new PopupWindowArea(getActivity(), v, v.getWidth(), null,"supply", false) {
                    @Override
                    public void SelectType(String id, String key, String name,String province,String city,String district) {
                        // A 全部 level clears itself and every level below it; for example province
                        // P with city 全部 leaves only P as the filter.
                        m_szProvince=province;
                        m_szCity= city;
                        m_szDistrict= district;
                        if ("全部".equals(m_szProvince)) {
                            m_szProvince="";
                            m_szCity="";
                            m_szDistrict="";
                            m_textArea.setText("地域");
                        }
                        if ("全部".equals(m_szCity)) {
                            m_szCity="";
                            m_szDistrict="";
                        }
                        if ("全部".equals(m_szDistrict)) {
                            m_szDistrict="";
                        }
                        // The label shows the most specific level left, so a district overrides a
                        // city, which overrides a province.
                        if(!StringUtils.isEmpty(m_szProvince)&&!"全部".equals(m_szProvince)){
                            m_textArea.setText(m_szProvince);
                        }
                        if(!StringUtils.isEmpty(m_szCity)&&!"全部".equals(m_szCity)){
                            m_textArea.setText(m_szCity);
                        }
                        if(!StringUtils.isEmpty(m_szDistrict)&&!"全部".equals(m_szDistrict)){
                            m_textArea.setText(m_szDistrict);
                        }
                        SetMgr.PutString("supply",m_szRegion +" - -"+ m_szProvince +" -"+m_szCity+" -"+ m_szDistrict+" -"+m_szExperttype+" ");
                        RefreshNewsList();
                        super.SelectType(id, key, name, province, city, district);
                    }
                };
                Drawable drawable = getResources().getDrawable(R.drawable.transparent);
                popregion.setBackgroundDrawable(drawable);
                popregion.setOnDismissListener(new PopupWindow.OnDismissListener(){
                    @Override public void onDismiss(){
                    }
                });
                CMTool.showPopupdown(popregion, m_layoutArea);
            }
        });
        // Called last because it writes the restored filters into the header labels looked up
        // above.
        getLoacal();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        // The list is only created when missing, so a later call keeps the rows already loaded.
        if (m_dataSupply == null) m_dataSupply = new ArrayList<>();
        m_adapter = new TechMyCollectSupplyAdapter(getActivity(),m_dataSupply,R.layout.list_technology_item,false,null);
    }

    //定义处理接收方法
    @Subscribe
    public void onEventMainThread(ImsTechnologyInfo imsTechnologyInfo) {
        // Increments the view count of only the first row whose id matches the posted entry, then
        // redraws.
        for (int i=0; i<m_dataSupply.size(); i++) {
            ImsTechnologyInfo imsTechnologyInfo2 = m_dataSupply.get(i);
            if (imsTechnologyInfo2.m_szTechnologyID.equals(imsTechnologyInfo.m_szTechnologyID)) {
                imsTechnologyInfo2.m_ulViewCount += 1;
                m_adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void loadData() {
        RefreshNewsList();
    }

    private void RefreshNewsList() {
        // A zero offset makes the success callback clear the list before adding the new page.
        m_nStartRow = 0;
        FetchTechnol();
    }
    public void RefreshNewsList(String type) {
        // Public entry that shows the loading prompt and replaces the region filter with the given
        // value before refetching from row zero.
        m_viewPromptLoading.setVisibility(View.VISIBLE);
        m_szRegion = type;
        m_nStartRow = 0;
        FetchTechnol();
    }
    /**
     * Tracks setUserVisibleHint; an empty result only clears the list while this is true.
     */
    private boolean m_bIsVisible=false;

    private void RefreshComplete() {
        // Stops every pull indicator, whether the call came from a refresh or a load-more.
        m_List.setRefreshing(false);
        m_List.onRefreshComplete();
        m_List.onLoadComplete();
    }
    private void FetchTechnol() {
        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        // The filters, session id and search key go out with the current offset and page size.
        Call<List<ImsTechnologyInfo>> call = iTechnologyResources.FetchTechnologySupply(m_nStartRow,m_nRowCount,"cg",m_szRegion,MyApplication.m_szSessionId,m_szExperttype,m_szProvince,m_szCity,m_szDistrict,m_szKey,"");
        // Casts the host to BaseActivity, so this fragment needs a BaseActivity host.
        TechnologyViewModel.FetchTechnol((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List obj) {
                RefreshComplete();
                // A first page replaces the list, and later pages append to it.
                if (m_nStartRow == 0) m_dataSupply.clear();
                // A full page of 10 rows keeps load-more enabled, while 7 rows turns it off.
                if (obj.size() >= m_nRowCount) {
                    m_List.setHasMoreData(true);
                } else {
                    m_List.setHasMoreData(false);
                }
                // Highlights the search key inside each title before the rows reach the list.
                if(!StringUtils.isEmpty(m_szKey)){
                    for(int i=0;i<obj.size();i++){
                        ((ImsTechnologyInfo) obj.get(i)).m_szTitle = ((ImsTechnologyInfo) obj.get(i)).m_szTitle.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }
                m_dataSupply.addAll(obj);
                // The offset advances by the number of rows actually received.
                m_nStartRow += obj.size();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String result) {
                updateSuccessView();
                RefreshComplete();
                // An empty-result code from the server is handled apart from other failures, which
                // leave the list as it was.
                if (result != null && result.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    // Clears the rows only for a first-page request while the fragment is visible.
                    if (m_bIsVisible && m_nStartRow==0) {
                        m_dataSupply.clear();
                        m_adapter.notifyDataSetChanged();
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
            m_bIsVisible=true;
        } else {
            m_bIsVisible=false;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing changes when the detail screen returned no data.
        if(data==null)return;
        boolean isCollection = data.getBooleanExtra("isCollection",false);
        // Reads the id under "TechnologyID" and the flag under "isCollection", then stores the
        // flag on the matching row as 1 or 0.
        String technologyid = data.getStringExtra("TechnologyID");
        if(technologyid.length()>0){
            for (ImsTechnologyInfo item:m_dataSupply) {
                if(item.m_szTechnologyID.equals(technologyid)){
                    item.m_ulIsCollection = isCollection?1:0;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
    private void getLoacal() {
        String savedFilters = SetMgr.GetString("supply", "");
        // With no saved string the filters keep their defaults.
        if (savedFilters == null || savedFilters.equals("")) return;
        // For example "A - -P -C -D -T " splits into "A ", " ", "P ", "C ", "D ", "T ", so index 1
        // is skipped; province and city are passed through PoliticalMap.
        String[] split = savedFilters.split("-");
        m_szRegion = split[0].trim();
        m_szProvince = PoliticalMap.getProvinceName(getResources(), split[2].trim());
        m_szCity = PoliticalMap.getCityName(getResources(), m_szProvince, split[3].trim());
        m_szDistrict = split[4].trim();
        m_szExperttype = split[5].trim();
        if(!StringUtils.isEmpty(m_szRegion)) {
            // A region value containing a comma is labelled with the part after the first comma.
            if (m_szRegion.contains(",")) {
                String[] split1 = m_szRegion.split(",");
                m_textRegion.setText(split1[1]);
            } else {
                m_textRegion.setText(m_szRegion);
            }
        }
        if(!StringUtils.isEmpty(m_szExperttype)){
            m_textType.setText(m_szExperttype);
        }
        // These checks run in order, so the area label ends on the most specific saved level.
        if(!StringUtils.isEmpty(m_szProvince)){
            m_textArea.setText(m_szProvince);
        }
        if(!StringUtils.isEmpty(m_szCity)){
            m_textArea.setText(m_szCity);
        }
        if(!StringUtils.isEmpty(m_szDistrict)){
            m_textArea.setText(m_szDistrict);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the adapter drop its EventBus registration along with the fragment.
        m_adapter.unregistEventBus();
    }
}
