/*
 * Shows a paged, pull-to-refresh list of policy news in one of two modes: filtered by user-chosen
 * criteria, or recommended by the device's location. Each filter popup writes into the m_sz*
 * fields and calls setRefresh, which resets paging and runs FetchTypeNews. The recommend tab runs
 * setRefreshRecommend, which clears every filter and runs FetchNewsRecommend, sometimes only after
 * MyLocationListenner has stored a location fix. Both fetches share m_declareList, m_nStartRow and
 * m_bIsRefresh: a refresh replaces the list, while load-more appends and moves the start row on by
 * the rows received. m_isRecommend picks which fetch refresh, load-more and loadData use, and the
 * detail screen's result writes back each item's collection flag.
 */
package cn.jalvira.activity.homePage.policy;

import android.Manifest;
import android.content.Context;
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
import cn.jalvira.popupwindow.PopupWindowDeclareArea;
import cn.jalvira.popupwindow.PopupWindowPolicyType;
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
 * 申报快讯 fragment
 */

public class NewsDeclareFragment extends BaseFragment {
    private Context mContext;
    private MyNewsFragmentAdapter m_adapter;
    private MyApplication m_application;
    /**
     * Filter values passed to FetchTypeNews; each handler resets the matching field to empty when
     * the user picks "全部", and clearAll empties them all.
     */
    private String m_szRegion = "";
    private String m_szDepartment = "";
    private String m_szProvince = "";
    private String m_szCity = "";
    private String m_szDistrict = "";
    private String m_szPlace = "";
    /**
     * Unlike the fields above, m_szArea and m_szType start as null; m_szType is sent to the
     * request as it stands until a type or area is picked.
     */
    private String m_szArea;
    private String m_szType;
    /**
     * Paging offset sent with each request; set to 0 on refresh and advanced by the size of every
     * page received.
     */
    private int m_nStartRow = 0;
    /**
     * Page size; a page with fewer rows than this marks the list as having no more data.
     */
    private int m_nRowCount = 10;

    /**
     * True means the next successful page replaces the list; onLoad sets it false so the page is
     * appended, and both setRefresh methods set it back to true.
     */
    private boolean m_bIsRefresh = true;
    private boolean m_isVisible = false;    // 是否可见
    /**
     * Set in onDestroy so that location callbacks arriving after the fragment is gone do nothing.
     */
    private boolean m_isFinished = false;
    /**
     * Selects the mode used by pull-to-refresh, load-more and loadData; persisted under
     * "declareIsRecommed" whenever it changes.
     */
    private boolean m_isRecommend = false;

    /**
     * Created once and afterwards only changed in place with clear and addAll; it is the list
     * handed to the adapter, so changes appear after notifyDataSetChanged.
     */
    private List<ImsNews> m_declareList;
    private PullRefreshListView m_listviewNews;
    private TextView m_textRecommend;
    private PopupWindowRegion m_popupWindowRegion;
    private PopupWindowDeclareArea m_popupWindowArea;
    private PopupWindowSystem m_popupWindowSystem;
    private PopupWindowPolicyType m_popupWindowType;
    private LinearLayout m_layoutRecommend, m_layoutArea, m_layoutRegion, m_layoutSystem, m_layoutType;
    private TextView m_textArea, m_textPalace, m_textSystem, m_textType;


    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_isFinished = false;
        m_layoutRecommend = (LinearLayout) getViewById(R.id.layout_recommend);
        m_layoutArea = (LinearLayout) getViewById(R.id.layout_area);
        m_layoutRegion = (LinearLayout) getViewById(R.id.layout_palace);
        m_layoutSystem = (LinearLayout) getViewById(R.id.layout_system);
        m_layoutType = (LinearLayout) getViewById(R.id.layout_type);

        m_textRecommend = (TextView) getViewById(R.id.text_recommend);
        m_textArea = (TextView) getViewById(R.id.text_area);
        m_textPalace = (TextView) getViewById(R.id.text_palace);
        m_textSystem = (TextView) getViewById(R.id.text_system);
        m_textType = (TextView) getViewById(R.id.text_type);

        m_listviewNews = (PullRefreshListView) getViewById(R.id.list_news);
        // m_adapter is built in initVariables, so that method must already have run when this line
        // executes.
        m_listviewNews.setAdapter(m_adapter);
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from row 0 in whichever mode is active.
                if (m_isRecommend) {
                    setRefreshRecommend();
                } else {
                    setRefresh();
                }
            }

            @Override
            public void onLoad() {
                // Load-more keeps m_nStartRow, so the request asks for the rows after those
                // already shown.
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
                final ImsNews item = m_declareList.get(position);
                Intent intent = new Intent(getActivity(), NewsViewActivity.class);
                intent.putExtra("newsid", item.m_szNewsID);
                // The detail screen gets the news id and the current filters; its result comes
                // back through onActivityResult.
                intent.putExtra("type", "申报快讯");
                intent.putExtra("tiitle", "政策详情");
                intent.putExtra("place", m_szPlace);
                intent.putExtra("department", m_szDepartment);
                intent.putExtra("province", m_szProvince);
                intent.putExtra("city", m_szCity);
                intent.putExtra("isCollection", item.m_ulIsCollection);
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recommendations need a location, so when neither province nor city is cached,
                // permission is requested first and the listener calls setRefreshRecommend once a
                // fix arrives. Otherwise the cached location is used at once.
                if (StringUtils.isEmpty(MyApplication.m_szLocationProvince) && StringUtils.isEmpty(MyApplication.m_szLocationCity)) {
                    PermissionRequest.getPermissionUtil().requestLocation(getContext(), new PermissionRequest.PermissionCallback() {
                        @Override
                        public void onSuccessful(List grantedPermissions) {
                            // The permission is checked again here rather than trusting the
                            // callback. The same check runs in onFailure, so both outcomes start
                            // or re-request location when permission is held and show a toast when
                            // it is not.
                            if (AndPermission.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                                // 判断百度定位是否已经开启
                                if (((MyApplication) getActivity().getApplication()).isStartedLocationClient()) {
                                    ((MyApplication) getActivity().getApplication()).requestLocationClient(new MyLocationListenner());
                                } else {
                                    ((MyApplication) getActivity().getApplication()).startLocationClient(new MyLocationListenner());
                                }
                            } else {
                                CMTool.toast("您拒绝了定位权限");
                            }

                        }

                        // Runs the same permission check and location start as onSuccessful.
                        @Override
                        public void onFailure(List deniedPermissions) {
                            if (AndPermission.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                                // 判断百度定位是否已经开启
                                if (((MyApplication) getActivity().getApplication()).isStartedLocationClient()) {
                                    ((MyApplication) getActivity().getApplication()).requestLocationClient(new MyLocationListenner());
                                } else {
                                    ((MyApplication) getActivity().getApplication()).startLocationClient(new MyLocationListenner());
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
            public void onClick(View v) {
                // The overridden SelectType maps the chosen area onto province, city, district and
                // place, and each recognised choice also clears type and department. For example,
                // picking "济宁市" gives province 山东省, city 济宁市 and every other field empty. A value
                // not matched below only changes m_szArea and the label, and it leaves the other
                // filters as they were.
                m_popupWindowArea = new PopupWindowDeclareArea(getActivity(), v, v.getWidth(), null, m_szArea) {
                    @Override
                    public void SelectType(String string) {
                        m_szArea = string;
                        m_textArea.setText(m_szArea);
                        // "全部" drops every location filter and puts the placeholder label back.
                        if ("全部".equals(m_szArea)) {
                            m_textArea.setText("地域");
                            m_szProvince = "";
                            m_szCity = "";
                            m_szDistrict = "";
                            m_szDepartment = "";
                            m_szType = "";
                            m_szPlace = "";
                            m_textType.setText("类型");
                        }

                        if ("中央".equals(m_szArea)) {
                            m_szProvince = "";
                            m_szCity = "";
                            m_szDistrict = "";
                            m_szDepartment = "";
                            m_szType = "";
                            // The central level is expressed through m_szPlace rather than through
                            // province, city or district.
                            m_szPlace = "中央";
                            m_textType.setText("类型");
                        }

                        if ("山东省".equals(m_szArea)) {
                            m_szProvince = "山东省";
                            m_szCity = "";
                            m_szDistrict = "";
                            m_szDepartment = "";
                            m_szPlace = "";
                            m_szType = "";
                            m_textType.setText("类型");
                        }
                        if ("济宁市".equals(m_szArea)) {
                            m_szProvince = "山东省";
                            m_szCity = "济宁市";
                            m_szDistrict = "";
                            m_textType.setText("类型");
                            m_szType = "";
                            m_szDepartment = "";
                            m_szPlace = "";
                        }
                        if ("县市区".equals(m_szArea)) {
                            m_szProvince = "山东省";
                            m_szCity = "济宁市";
                            m_szDistrict = "县市区";
                            m_textType.setText("类型");
                            m_szType = "";
                            m_szDepartment = "";
                            m_szPlace = "";
                        }
                        // Reloads from row 0 with the new filters before the popup's own handling
                        // runs.
                        setRefresh();
                        super.SelectType(m_szArea);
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

        m_layoutRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field popup; the chosen field becomes m_szRegion, and "全部" clears it and
                // restores the "领域" label.
                m_popupWindowRegion = new PopupWindowRegion(getActivity(), v, v.getWidth(), null, m_szRegion) {
                    @Override
                    public void SelectType(String szProvince, String szCity, String szRegion, String szIndustry, String szcunjie, String szvillivesgeild) {
                        m_szRegion = szRegion;
                        m_textPalace.setText(m_szRegion);
                        if ("全部".equals(m_szRegion)) {
                            m_szRegion = "";
                            m_textPalace.setText("领域");
                        }
                        setRefresh();
                        // The popup's own handler still receives the original szRegion, even when
                        // m_szRegion was just cleared.
                        super.SelectType(szProvince, szCity, szRegion, szIndustry, szcunjie, szvillivesgeild);
                    }
                };
                m_popupWindowRegion.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_popupWindowRegion.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(m_popupWindowRegion, m_layoutRegion);
            }
        });

        m_layoutSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system popup is given the area label's current text along with the current
                // department.
                String szArea = m_textArea.getText().toString().trim();
                m_popupWindowSystem = new PopupWindowSystem(getActivity(), v, v.getWidth(), null, m_szDepartment, szArea) {
                    @Override
                    public void SelectType(String szProvince, String szSystem, String szCity, String szDistrict, String szPlace, String villivesgeild) {
                        // Only the system value is used by this fragment; the other arguments are
                        // only forwarded to the popup.
                        m_szDepartment = szSystem;
                        m_textSystem.setText(m_szDepartment);
                        if ("全部".equals(m_szDepartment)) {
                            m_szDepartment = "";
                            m_textSystem.setText("系统");
                        }
                        setRefresh();
                        super.SelectType(szProvince, szSystem, szCity, szDistrict, szPlace, villivesgeild);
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

        m_layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type label's current text is what goes to the popup as its last argument.
                String szArea = m_textType.getText().toString().trim();
                m_popupWindowType = new PopupWindowPolicyType(getActivity(), v, v.getWidth(), null, m_szType, szArea) {
                    @Override
                    public void SelectType(String string) {
                        m_szType = string;
                        m_textType.setText(m_szType);
                        if ("全部".equals(m_szType)) {
                            m_szType = "";
                            m_textType.setText("类型");
                        }
                        setRefresh();
                        super.SelectType(string);
                    }
                };
                m_popupWindowType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                m_popupWindowType.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                CMTool.showPopupdown(m_popupWindowType, m_layoutType);
            }
        });
    }

    /**
     * Switches to filter mode with the filters kept: the recommend label turns grey, the mode is
     * persisted, and paging restarts at row 0.
     */
    private void setRefresh() {
        m_textRecommend.setTextColor(getResources().getColor(R.color.tvc6));
        m_isRecommend = false;
        SetMgr.PutBoolean("declareIsRecommed", m_isRecommend);
        m_nStartRow = 0;
        m_bIsRefresh = true;

        FetchTypeNews();
    }

    /**
     * Switches to recommend mode: the label turns red and every filter and label is cleared, so
     * going back to filter mode starts with no filters.
     */
    private void setRefreshRecommend() {
        m_textRecommend.setTextColor(getResources().getColor(R.color.red));
        m_isRecommend = true;
        SetMgr.PutBoolean("declareIsRecommed", m_isRecommend);
        clearAll();
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchNewsRecommend();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        mContext = getActivity();
        // The list is created only when absent, so a repeated call keeps the items already loaded.
        if (m_declareList == null) {
            m_declareList = new ArrayList<>();
        }
        m_adapter = new MyNewsFragmentAdapter((BaseActivity) getActivity(), m_declareList, R.layout.list_top_news_item, false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any result that carries a "newsid" updates the item with
        // that id. For example, isCollection true sets m_ulIsCollection to 1, and a missing extra
        // gives 0. Only the first matching item is changed.
        if (data != null) {
            boolean isCollection = data.getBooleanExtra("isCollection", false);
            String id = data.getStringExtra("newsid");

            if (id != null) {
                for (ImsNews news : m_declareList) {
                    if (news.m_szNewsID.equals(id)) {
                        news.m_ulIsCollection = isCollection ? 1 : 0;
                        m_adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_news_list;
    }


    @Override
    protected void loadData() {
        // The initial load uses whichever mode is currently active.
        if (m_isRecommend) {
            setRefreshRecommend();
        } else {
            setRefresh();
        }
    }

    /**
     * Reads the "declare" setting and splits it on "-". It needs at least six parts, in this
     * order: field, department, province, city, district, place; fewer parts make the indexing
     * below throw.
     */
    private void getLoacal() {
        String value = SetMgr.GetString("declare", "");
        if (value != null && !value.equals("")) {
            String[] items = value.split("-");
            m_szRegion = items[0].trim();
            m_szDepartment = items[1].trim();
            // Province and city are resolved through PoliticalMap; the other parts are only
            // trimmed.
            m_szProvince = PoliticalMap.getProvinceName(getResources(), items[2].trim());
            m_szCity = PoliticalMap.getCityName(getResources(), m_szProvince, items[3].trim());
            m_szDistrict = items[4].trim();
            m_szPlace = items[5].trim();

            if (!(StringUtils.isEmpty(m_szRegion))) {
                m_textPalace.setText(m_szRegion);
            }
            if (!(StringUtils.isEmpty(m_szDepartment))) {
                m_textSystem.setText(m_szDepartment);
            }

            // Later non-empty values overwrite earlier ones, so the area label shows the most
            // specific level; a province and city with no district or place shows the city.
            if (!(StringUtils.isEmpty(m_szProvince))) {
                m_textArea.setText(m_szProvince);
            }
            if (!(StringUtils.isEmpty(m_szCity))) {
                m_textArea.setText(m_szCity);
            }
            if (!(StringUtils.isEmpty(m_szDistrict))) {
                m_textArea.setText(m_szDistrict);
            }
            if (!(StringUtils.isEmpty(m_szPlace))) {
                m_textArea.setText(m_szPlace);
            }
        }
    }

    /**
     * 清除所有查询条件、文本
     */
    private void clearAll() {
        m_szRegion = "";
        m_szDepartment = "";
        m_szProvince = "";
        m_szCity = "";
        m_szDistrict = "";
        m_szPlace = "";
        m_szType = "";

        // Restores the same placeholder labels the popup handlers use when "全部" is chosen.
        m_textPalace.setText("领域");
        m_textSystem.setText("系统");
        m_textArea.setText("地域");
        m_textType.setText("类型");
    }

    private void FetchTypeNews() {
        // The progress dialog shown here is dismissed in both the success and failure callbacks.
        CMTool.progressDialogShow(mContext, true);
        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();
        String m_placce = "";
        // The department "国务院" forces the place to "中央" whatever m_szPlace holds; any other
        // department sends m_szPlace unchanged.
        if ("国务院".equals(m_szDepartment)) {
            m_placce = "中央";
        } else {
            m_placce = m_szPlace;
        }
        Call<List<ImsNews>> call = iNewsResources.FetchTypeNews("", m_szType, m_placce, m_szDepartment, m_szProvince, m_szCity, m_szDistrict, m_nStartRow, m_nRowCount, MyApplication.m_szSessionId, m_szRegion);
        // 得到数据之后，刷新ListView视图
        PolicyViewModel.FetchTypeNewses((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List t) {
                // On refresh the old rows are dropped before the new page is added; on load-more
                // they are kept.
                if (m_bIsRefresh) {
                    m_declareList.clear();
                }
                m_declareList.addAll(t);
                // For example, a first page of 10 rows sets the start to 10 and allows more
                // loading; a next page of 4 rows sets it to 14 and stops further loading.
                m_nStartRow += t.size();
                m_adapter.notifyDataSetChanged();

                onRefreshComplete();
                updateSuccessView();

                if (t.size() >= m_nRowCount) {
                    m_listviewNews.setHasMoreData(true);
                } else {
                    m_listviewNews.setHasMoreData(false);
                }
                CMTool.progressDialogDismiss();
            }

            @Override
            public void onFailure(String e) {
                updateSuccessView();
                onRefreshComplete();
                // Only the empty-result code clears the list, and only while the fragment is
                // visible and refreshing. Other errors, and an empty load-more, leave the shown
                // rows in place.
                if (e != null && e.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_isVisible && m_bIsRefresh) {
                        m_declareList.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
                CMTool.progressDialogDismiss();
            }
        });
    }


    private void FetchNewsRecommend() {
        INewsResource iNewsResources = UtilHttpRequest.getINewsResources();

        // Uses the location stored in MyApplication, fixed category strings and the shared paging
        // offset, so load-more in this mode continues from m_nStartRow like the filter mode.
        Call<List<ImsNews>> call = iNewsResources.FetchNewsRecommend(MyApplication.m_szSessionId,
                "", "订阅市级及省级、中央资讯", "地方", "", MyApplication.m_szLocationProvince, MyApplication.m_szLocationCity,
                MyApplication.m_szLocationDistrict, m_nStartRow, m_nRowCount);
        // 得到数据之后，刷新ListView视图
        PolicyViewModel.FetchTypeNewses((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List t) {
                // A null first element is taken as a failed request: the indicators stop, a toast
                // is shown, and the list is left unchanged.
                if (t.get(0) != null) {
                    if (m_bIsRefresh) {
                        m_declareList.clear();
                    }
                    m_declareList.addAll(t);
                    m_nStartRow += t.size();
                    m_adapter.notifyDataSetChanged();

                    onRefreshComplete();
                    updateSuccessView();

                    if (t.size() >= m_nRowCount) {
                        m_listviewNews.setHasMoreData(true);
                    } else {
                        m_listviewNews.setHasMoreData(false);
                    }
                } else {
                    onRefreshComplete();
                    CMTool.toast("网络请求异常，请稍后重试！");
                }
            }

            @Override
            public void onFailure(String e) {
                updateSuccessView();
                onRefreshComplete();
                // As in FetchTypeNews, the list is cleared only for the empty-result code while
                // visible and refreshing.
                if (e != null && e.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_isVisible && m_bIsRefresh) {
                        m_declareList.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Refresh and load-more both finish through this method, so all of the list's loading
     * indicators are reset together.
     */
    private void onRefreshComplete() {
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Kept in m_isVisible so that failure callbacks clear the list only while the page is
        // shown.
        if (isVisibleToUser) {
            m_isVisible = true;
        } else {
            m_isVisible = false;
        }
    }

    /**
     * Stores each fix in MyApplication's static fields, which the check in the recommend click
     * handler and FetchNewsRecommend both read. After storing it, the listener always reloads
     * recommendations.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (m_isFinished) {
                return;
            }
            // With no location the recommendations are still loaded, using whatever location
            // values were stored before.
            if (location == null) {
                setRefreshRecommend();
                return;
            }
            MyApplication.m_ulatitude = location.getLatitude();
            MyApplication.m_ulongitude = location.getLongitude();
            MyApplication.m_szLocationProvince = location.getProvince();
            MyApplication.m_szLocationCity = location.getCity();
            MyApplication.m_szLocationDistrict = location.getDistrict();
            MyApplication.m_szLocationStreet = location.getStreet();
            setRefreshRecommend();
        }
    }

    @Override
    public void onDestroy() {
        // Set first so that any location callback arriving from now on returns at once; the
        // adapter then unregisters from EventBus.
        m_isFinished = true;
        /* 反注册EventBus */
        m_adapter.unregistEventBus();
        super.onDestroy();
    }
}
