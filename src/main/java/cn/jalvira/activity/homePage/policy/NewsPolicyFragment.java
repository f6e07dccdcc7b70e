/*
 * Shows a paged list of policy news that the user can filter by domain, area and department, or
 * switch to a recommended list driven by the device location. Each filter popup writes its choice
 * into the m_sz fields, saves them under the "policy" key in SetMgr, and calls setRefresh.
 * loadData reads that saved string back through getLoacal before the first fetch. The two fetch
 * methods share the paging state: m_nStartRow is the offset, m_bIsRefresh decides replace or
 * append, and m_policyList is the list the adapter displays. The location listener stores the fix
 * in MyApplication statics and then loads the recommended list.
 */
package cn.jalvira.activity.homePage.policy;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.MyNewsFragmentAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.INewsResource;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.PoliticalMap;
import cn.jalvira.popupwindow.PopupWindowArea;
import cn.jalvira.popupwindow.PopupWindowRegion;
import cn.jalvira.popupwindow.PopupWindowSystem;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.PermissionRequest;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * The list's pull-to-refresh and pull-to-load callbacks, the three filter popups and the recommend
 * button all feed into setRefresh, setRefreshRecommend or a direct fetch. All of them share the
 * filter fields and paging counters below.
 */
public class NewsPolicyFragment extends BaseFragment {

    private MyApplication m_application;
    /**
     * Backing list shared with m_adapter. Fetch callbacks and onActivityResult change it in place,
     * and every change is followed by notifyDataSetChanged.
     */
    private List<ImsNews> m_policyList;
    private MyNewsFragmentAdapter m_adapter;
    /**
     * Filter values sent with each filtered fetch. An empty string means no filter, and a "全部"
     * choice from a popup is turned into an empty string.
     */
    private String m_szRegion = "";
    private String m_szDepartment = "";
    private String m_szProvince = "";
    private String m_szCity = "";
    private String m_szDistrict = "";
    private String m_szPlace = "";
    /**
     * Row offset for the next page. A refresh resets it to 0 and each successful page adds its
     * size, so after pages of 10 and 10 it is 20.
     */
    private int m_nStartRow = 0;
    /**
     * Page size. A page with fewer rows than this tells the list there is nothing more to load.
     */
    private int m_nRowCount = 10;
    /**
     * True makes the next successful fetch replace the list. A pull-up load sets it to false so
     * results are appended.
     */
    private boolean m_bIsRefresh = true;
    /**
     * Updated by setUserVisibleHint. While false, an empty-result failure does not clear the list.
     */
    private boolean m_isVisible = false;

    /**
     * Set in onDestroy so location results that arrive after the fragment is gone are ignored.
     */
    private boolean m_isFinished = false;

    private PullRefreshListView m_listviewNews;
    private LinearLayout m_layoutRecommend;
    private LinearLayout m_layoutArea;
    private LinearLayout m_layoutPalace;
    private LinearLayout m_layoutSystem;
    private TextView m_textRecommend;
    /**
     * Chooses which fetch refresh and load-more use. The recommend label is red while this is
     * true.
     */
    private boolean m_isRecommend = false;
    private TextView m_textArea;
    private TextView m_textPalace;
    private TextView m_textSystem;
    private PopupWindowArea m_popupWindowArea;
    private PopupWindowSystem m_popupWindowSystem;
    private PopupWindowRegion m_popupWindowPalace;


    @Override
    public int getMainLayout() {
        return R.layout.fragment_news_list;
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Reset here so location results after the views are rebuilt are handled again.
        m_isFinished = false;

        m_layoutRecommend = getViewById(R.id.layout_recommend);
        m_layoutArea = getViewById(R.id.layout_area);
        m_layoutPalace = getViewById(R.id.layout_palace);
        m_layoutSystem = getViewById(R.id.layout_system);

        m_textRecommend = getViewById(R.id.text_recommend);
        m_textArea = getViewById(R.id.text_area);
        m_textPalace = getViewById(R.id.text_palace);
        m_textSystem = getViewById(R.id.text_system);

        m_listviewNews = getViewById(R.id.list_news);
        m_listviewNews.setAdapter(m_adapter);
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // A pull-down refresh stays in the current mode. In recommend mode it also clears
                // every filter through setRefreshRecommend.
                if (m_isRecommend) {
                    setRefreshRecommend();
                } else {
                    setRefresh();
                }
            }

            @Override
            public void onLoad() {
                // m_nStartRow is left as it is, so the fetch continues after the rows already
                // shown, and the success path appends instead of clearing.
                m_bIsRefresh = false;
                if (m_isRecommend) {
                    FetchNewsRecommend();
                } else {
                    FetchTypeNews();
                }
            }
        });
        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));

                // The click position is used directly as an index into m_policyList.
                ImsNews news = m_policyList.get(position);
                Intent it = new Intent(getActivity(), NewsViewActivity.class);
                it.putExtra("newsid", news.m_szNewsID);
                it.putExtra("type", "政策快讯");
                it.putExtra("place", m_szPlace);
                it.putExtra("department", m_szDepartment);
                it.putExtra("province", m_szProvince);
                it.putExtra("city", m_szCity);
                it.putExtra("isCollection", news.m_ulIsCollection);
                // Request code 0. The result comes back in onActivityResult, which syncs the
                // item's collection flag.
                startActivityForResult(it, 0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A location fix is asked for only when both the cached province and city are
                // empty. Otherwise the recommend list loads right away with the stored location.
                if ((StringUtils.isEmpty(MyApplication.m_szLocationProvince) && StringUtils
                        .isEmpty(MyApplication.m_szLocationCity))) {
                    PermissionRequest.getPermissionUtil().requestLocation(getContext(), new PermissionRequest
                            .PermissionCallback() {
                        @Override
                        public void onSuccessful(List<String> grantPermissions) {
                            // Both callbacks check the real permission state again and do the same
                            // thing. If the location client is already running a new fix is
                            // requested, otherwise the client is started. Either way
                            // MyLocationListenner later triggers setRefreshRecommend.
                            if (AndPermission.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                                if (((MyApplication) getActivity().getApplication()).isStartedLocationClient()) {
                                    ((MyApplication) getActivity().getApplication()).requestLocationClient(new
                                            NewsPolicyFragment.MyLocationListenner());
                                } else {
                                    ((MyApplication) getActivity().getApplication()).startLocationClient(new
                                            NewsPolicyFragment.MyLocationListenner());
                                }
                            } else {
                                CMTool.toast("您拒绝了定位权限");
                            }
                        }

                        @Override
                        public void onFailure(List<String> deniedPermissions) {
                            // Runs the same check as onSuccessful, so the location request still
                            // goes ahead whenever fine location is in fact granted.
                            if (AndPermission.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                                if (((MyApplication) getActivity().getApplication()).isStartedLocationClient()) {
                                    ((MyApplication) getActivity().getApplication()).requestLocationClient(new
                                            NewsPolicyFragment.MyLocationListenner());
                                } else {
                                    ((MyApplication) getActivity().getApplication()).startLocationClient(new
                                            NewsPolicyFragment.MyLocationListenner());
                                }
                            } else {
                                CMTool.toast("您拒绝了定位权限");
                            }
                        }
                    });
                } else {
                    setRefreshRecommend();
                }
            }
        });

        m_layoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on each tap. Its SelectType override copies the chosen
                // place, province, city and district into the filter fields.
                m_popupWindowArea = new PopupWindowArea(getActivity(), view, view.getWidth(), null, "policy", true) {
                    @Override
                    public void SelectType(String szId, String szName, String place, String province, String city,
                                           String district) {
                        m_szPlace = place;
                        m_szProvince = province;
                        m_szCity = city;
                        m_szDistrict = district;

                        // "全部" at one level clears that level and every level below it. For
                        // example, a province of "全部" empties province, city and district and
                        // resets the label to "地域".
                        if ("全部".equals(m_szProvince)) {
                            m_szProvince = "";
                            m_szCity = "";
                            m_szDistrict = "";
                            m_textArea.setText("地域");
                        }

                        if ("全部".equals(m_szCity)) {
                            m_szCity = "";
                            m_szDistrict = "";
                        }

                        if ("全部".equals(m_szDistrict)) {
                            m_szDistrict = "";
                        }

                        // These checks run in order, so the label ends up showing the deepest
                        // non-empty level. A province P, city C and empty district leave the label
                        // showing C.
                        if (!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince)) {
                            m_textArea.setText(m_szProvince);
                        }

                        if (!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity)) {
                            m_textArea.setText(m_szCity);
                        }

                        if (!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict)) {
                            m_textArea.setText(m_szDistrict);
                        }

                        // With no place chosen, the department is cleared only if it is one of the
                        // listed departments. With a place chosen, the department is always
                        // cleared and the label shows the place.
                        if (StringUtils.isEmpty(m_szPlace)) {
                            String[] szDepartment = {"国务院", "发改委", "科技部", "工信部", "财政部", "农业部", "商务部"};
                            for (int i = 0; i < szDepartment.length; i++) {
                                if (szDepartment[i].equals(m_szDepartment)) {
                                    m_szDepartment = "";
                                    m_textSystem.setText("系统");
                                    break;
                                }
                            }
                        } else {
                            m_textArea.setText(m_szPlace);
                            m_szDepartment = "";
                            m_textSystem.setText("系统");
                        }
                        // Saved as the six fields in fixed order, each followed by " -", with a
                        // trailing space. getLoacal splits on "-" and trims each part, so empty
                        // fields come back as empty strings.
                        SetMgr.PutString("policy", m_szRegion + " -" + m_szDepartment + " -" + m_szProvince + " -" +
                                m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");
                        // More-data is turned off before the reload. The success callback turns it
                        // back on if a full page arrives.
                        m_listviewNews.setHasMoreData(false);
                        setRefresh();
                        super.SelectType(szId, szName, place, province, city, district);
                    }
                };
                m_popupWindowArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_popupWindowArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(m_popupWindowArea, m_layoutArea);
            }
        });

        m_layoutPalace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current region is handed to the popup, and the chosen one comes back in
                // SelectType.
                m_popupWindowPalace = new PopupWindowRegion(getActivity(), view, view.getWidth(), null, m_szRegion) {
                    @Override
                    public void SelectType(String szId, String szName, String region, String place, String province,
                                           String city) {
                        m_szRegion = region;
                        m_textPalace.setText(m_szRegion);
                        // "全部" clears the domain filter and puts the label back to "领域".
                        if ("全部".equals(m_szRegion)) {
                            m_szRegion = "";
                            m_textPalace.setText("领域");
                        }
                        SetMgr.PutString("policy", m_szRegion + " -" + m_szDepartment + " -" + m_szProvince + " -" +
                                m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");
                        setRefresh();
                        super.SelectType(szId, szName, region, place, province, city);
                    }
                };
                m_popupWindowPalace.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_popupWindowPalace.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(m_popupWindowPalace, m_layoutPalace);
            }
        });

        m_layoutSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The area label's text goes to the department popup as the place. It may be a
                // province, city, district, place, or the "地域" placeholder.
                String szPlace = m_textArea.getText().toString().trim();
                m_popupWindowSystem = new PopupWindowSystem(getActivity(), view, view.getWidth(), null,
                        m_szDepartment, szPlace) {
                    @Override
                    public void SelectType(String szID, String szName, String place, String province, String city,
                                           String district) {
                        // The department filter is taken from the chosen name, not from szID.
                        m_szDepartment = szName;
                        m_textSystem.setText(m_szDepartment);
                        if ("全部".equals(m_szDepartment)) {
                            m_szDepartment = "";
                            m_textSystem.setText("系统");
                        }
                        SetMgr.PutString("policy", m_szRegion + " -" + m_szDepartment + " -" + m_szProvince + " -" +
                                m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " ");
                        setRefresh();
                        super.SelectType(szID, szName, place, province, city, district);
                    }
                };
                m_popupWindowSystem.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_popupWindowSystem.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(m_popupWindowSystem, m_layoutSystem);
            }
        });
    }

    /**
     * Leaves recommend mode and keeps the current filters. It resets paging to row 0 and fetches
     * the filtered list as a replacing refresh.
     */
    private void setRefresh() {
        m_textRecommend.setTextColor(getResources().getColor(R.color.tvc6));
        m_isRecommend = false;
        SetMgr.PutBoolean("policyIsRecommed", m_isRecommend);

        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchTypeNews();
    }

    /**
     * Clears every filter and its label in memory only, leaving the saved "policy" string alone.
     * It then fetches the recommend list from row 0 as a replacing refresh.
     */
    private void setRefreshRecommend() {
        m_textRecommend.setTextColor(getResources().getColor(R.color.red));
        m_isRecommend = true;
        clearAll();
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchNewsRecommend();
    }

    @Override
    protected void initVariables() {
        // The list is created only when null, so existing items survive another call. The adapter
        // is rebuilt around that same list object.
        m_application = (MyApplication) getActivity().getApplication();
        if (m_policyList == null) {
            m_policyList = new ArrayList<>();
        }
        m_adapter = new MyNewsFragmentAdapter((BaseActivity) getActivity(), m_policyList, R.layout
                .list_top_news_item, false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The detail screen returns the news id and its new collection state. Only the first
        // matching item is updated, and an absent id is ignored.
        boolean isCollection = data.getBooleanExtra("isCollection", false);
        String newsID = data.getStringExtra("newsid");
        if (newsID != null) {
            for (ImsNews news : m_policyList) {
                if (newsID.equals(news.m_szNewsID)) {
                    // The boolean result is stored as 1 or 0 in the item's collection field.
                    news.m_ulIsCollection = isCollection ? 1 : 0;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void loadData() {
        // In filtered mode the saved filters are restored before the first fetch. Recommend mode
        // starts from cleared filters instead.
        if (m_isRecommend) {
            setRefreshRecommend();
        } else {
            getLoacal();
            setRefresh();
        }
    }

    /**
     * Sends the filters and paging window to the server. When the department is "国务院", "中央" is
     * sent as the place instead of m_szPlace.
     */
    private void FetchTypeNews() {// 获取政策快讯列表
        Call<List<ImsNews>> call = UtilHttpRequest.getINewsResources()
                .FetchTypeNews("政策快讯", "", "国务院".equals(m_szDepartment) ? "中央" : m_szPlace, m_szDepartment,
                        m_szProvince, m_szCity, m_szDistrict, m_nStartRow, m_nRowCount, MyApplication.m_szSessionId, m_szRegion);
        PolicyViewModel.FetchTypeNewses((BaseActivity) getActivity(), call, new ResultArrayCallBack<ImsNews>() {
            @Override
            public void onSuccess(List<ImsNews> newses) {
                // Worked example with a page size of 10. A refresh that returns 10 rows shows 10
                // rows, sets the offset to 10 and allows more loading. A following load of 4 rows
                // gives 14 rows, an offset of 14, and no more loading.
                if (m_bIsRefresh) {
                    m_policyList.clear();
                }
                m_policyList.addAll(newses);
                m_nStartRow += newses.size();
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                if (newses.size() >= m_nRowCount) {
                    m_listviewNews.setHasMoreData(true);
                } else {
                    m_listviewNews.setHasMoreData(false);
                }
                updateSuccessView();
            }

            @Override
            public void onFailure(String szResult) {
                updateSuccessView();
                onRefreshComplete();
                // Only the HttpResultEmpty code clears the list, and only while the fragment is
                // visible and this was a refresh. Other failures leave the old rows in place.
                if (szResult != null && szResult.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (!m_isVisible) {
                        return;
                    }
                    if (m_bIsRefresh) {
                        m_policyList.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Uses the cached location statics from MyApplication rather than the filter fields. Its
     * paging works the same way as FetchTypeNews.
     */
    protected void FetchNewsRecommend() {// 推荐新闻
        Call<List<ImsNews>> call = UtilHttpRequest.getINewsResources()
                .FetchNewsRecommend(MyApplication.m_szSessionId, "政策快讯", "订阅市级及省级、中央资讯", "地方", "", MyApplication
                                .m_szLocationProvince, MyApplication.m_szLocationCity, MyApplication.m_szLocationDistrict,
                        m_nStartRow, m_nRowCount);
        PolicyViewModel.FetchTypeNewses((BaseActivity) getActivity(), call, new ResultArrayCallBack<ImsNews>() {
            @Override
            public void onSuccess(List<ImsNews> newses) {
                // Same handling as the filtered fetch: replace on refresh, append on load, advance
                // the offset, and enable more loading only after a full page.
                if (m_bIsRefresh) {
                    m_policyList.clear();
                }
                m_policyList.addAll(newses);
                m_nStartRow += newses.size();
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                if (newses.size() >= m_nRowCount) {
                    m_listviewNews.setHasMoreData(true);
                } else {
                    m_listviewNews.setHasMoreData(false);
                }
                updateSuccessView();
            }

            @Override
            public void onFailure(String szResult) {
                updateSuccessView();
                onRefreshComplete();
                // As in the filtered fetch, only an empty result clears the list, and only while
                // the fragment is visible and this was a refresh.
                if (szResult != null && szResult.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (!m_isVisible) {
                        return;
                    }
                    if (m_bIsRefresh) {
                        m_policyList.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Read by the fetch failure handlers to decide whether an empty result may clear the
            // list.
            m_isVisible = true;
        } else {
            m_isVisible = false;
        }
    }


    /**
     * An inner class, so each callback works on this fragment's fields. Every handled result ends
     * with setRefreshRecommend.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Results that arrive after onDestroy are dropped without touching the views.
            if (m_isFinished) {
                return;
            }
            // A null location still loads the recommend list, using whatever location values are
            // already cached.
            if (location == null) {
                setRefreshRecommend();
                return;
            }

            String currentAddress = location.getAddrStr();
            System.out.println("currentAddress:" + currentAddress);
            System.out.println(location.getLatitude() + "");
            System.out.println(location.getLongitude() + "");
            // Caching the fix in MyApplication statics means later recommend taps skip the
            // location request once a province or city is known.
            MyApplication.m_ulatitude = location.getLatitude();
            MyApplication.m_ulongitude = location.getLongitude();

            // 获取位置信息
            MyApplication.m_szLocationProvince = location.getProvince();
            MyApplication.m_szLocationCity = location.getCity();
            MyApplication.m_szLocationDistrict = location.getDistrict();
            MyApplication.m_szLocationStreet = location.getStreet();

            setRefreshRecommend();
        }
    }

    /**
     * Restores the filters saved by the popups and updates the labels to match. Nothing happens
     * when no string has been saved.
     */
    private void getLoacal() {
        String strPalace = SetMgr.GetString("policy", "");
        if (strPalace == null || strPalace.equals("")) {
            return;
        }
        // The saved format gives six parts in the order domain, department, province, city,
        // district, place. For example, "A -B - - - - " splits into "A ", "B " and four blank
        // parts, which trim to "A", "B" and four empty strings.
        String strArray[] = strPalace.split("-");
        m_szRegion = strArray[0].trim();
        m_szDepartment = strArray[1].trim();
        // Province and city go through PoliticalMap lookups. The city lookup uses the province
        // name already resolved.
        m_szProvince = PoliticalMap.getProvinceName(getResources(), strArray[2].trim());
        m_szCity = PoliticalMap.getCityName(getResources(), m_szProvince, strArray[3].trim());
        m_szDistrict = strArray[4].trim();
        m_szPlace = strArray[5].trim();

        String Place = m_szPlace.equals("") ? "" : "-" + m_szPlace;
        String Department = m_szDepartment.equals("") ? "" : "-" + m_szDepartment;
        String Province = m_szProvince.equals("") ? "" : "-" + m_szProvince;
        String City = m_szCity.equals("") ? "" : "-" + m_szCity;
        String District = m_szDistrict.equals("") ? "" : "-" + m_szDistrict;
        String szPlaceText = m_szRegion + Department + Province + City + District + Place;
        // Each label is set only when its value is non-empty. The area label ends on the deepest
        // non-empty level, just as the area popup leaves it.
        if (!StringUtils.isEmpty(m_szRegion)) {
            m_textPalace.setText(m_szRegion);
        }
        if (!StringUtils.isEmpty(m_szDepartment)) {
            m_textSystem.setText(m_szDepartment);
        }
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

    /**
     * Resets the filter fields and all three labels to their placeholders. The saved SetMgr string
     * is not changed.
     */
    private void clearAll() {
        m_szRegion = "";
        m_szDepartment = "";
        m_szProvince = "";
        m_szCity = "";
        m_szDistrict = "";
        m_szPlace = "";
        m_textPalace.setText("领域");
        m_textSystem.setText("系统");
        m_textArea.setText("地域");

    }

    /**
     * Ends both the refresh and the load indicators, whichever of the two started the fetch.
     */
    private void onRefreshComplete() {
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }

    @Override
    public void onDestroy() {
        // The flag is set before the super call so later location callbacks return early. The
        // adapter's EventBus registration is released here as well.
        m_isFinished = true;
        m_adapter.unregistEventBus();
        super.onDestroy();
    }
}
