/*
 * Lets the user build a news subscription filter (a place, a publishing department, a class, and a
 * province, city and district) and submits it to the server. Two flow-chip RecyclerViews pick
 * place and department, and four popup lists, each backed by a MyRegionAdapter, pick class and
 * regions. Each pick writes into the m_sz* fields and m_nTypeFlag, then UpdateUI works out which
 * rows to show and fills empty region fields from the application's located province, city and
 * district. Confirm checks those fields against m_nTypeFlag, builds an ImsNewsAlert and sends it
 * through AddNewsAlertNew, whose reply picks a dialog or a toast. m_bClick blocks a second submit
 * until that reply arrives.
 */
package cn.jalvira.activity.homePage.jnsubscribe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.FlowTextAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.INewsResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsNewsAlert;
import cn.jalvira.model.ImsNewsAlertMark;
import cn.jalvira.model.ImsNewsSubscribeComparator;
import cn.jalvira.model.PoliticalMap;
import cn.jalvira.utils.FlowLayoutManager;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.viewModel.PolicyViewModel;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * initRecyclerView and UpdateUI use m_context, m_application and the adapters, so initVariables
 * must run before initViews.
 */
public class CustomFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView m_recycler1;
    private RecyclerView m_recycler2;
    private LinearLayout m_lLType;  //分类选择最外层
    private LinearLayout m_lLTypeAll; //分类选择
    private LinearLayout m_lLProvince;   //申请地区最外层
    private LinearLayout m_lLProvinceAll;   //申请地区最外层

    private LinearLayout m_lLCity;   //申请市区最外层
    private LinearLayout m_lLCityAll;   //申请市区最外层

    private LinearLayout m_lLDistrict;   //申请县区最外层
    private LinearLayout m_lLDistrictAll;   //申请县区最外层

    private TextView m_tvType;   //分类选择
    private TextView m_tvProvince;  //选择省份
    private TextView m_tvCity;      //选择城市
    private TextView m_tvDistrict;  //选择县区

    private LinearLayout m_lLDepartmentAll;   //权威发布最外层  地方或中央
    private FlowTextAdapter m_adapterPlace;
    private FlowTextAdapter m_adapterDepartment;
    private Button m_btnReset;
    private Button m_btnConfirm;
    private BaseActivity m_context;
    private MyApplication m_application;

    /**
     * The place click handler and UpdateUI compare against these exact strings, so changing an
     * entry here also changes which branch those methods take.
     */
    private String[] m_area = new String[]{"中央", "地方"};
    //中央列表【代表部门】
    private String[] m_type1 = new String[]{"全部", "国务院", "发改委", "财政部", "科技部",
            "工信部", "工商联", "商务部", "农业部", "水利部",
            "人社部", "税务总局"};
    //地方列表【代表系统】
    private String[] m_type2 = new String[]{"全部", "人民政府", "科技系统", "发改系统", "经信系统",
            "水利系统", "人社系统", "财政系统", "税务系统", "工商系统",
            "商务系统", "农业系统", "其他系统"};
    /**
     * The department adapter is built over this list object, and the place click clears and
     * refills it in place so the adapter keeps reading the same list.
     */
    private List<String> m_listDepartment = new ArrayList<>();  //权威发布列表
    /**
     * These selection strings use "" for unset and are compared with equals(""), so none of them
     * may be set to null.
     */
    private String m_szPlace = "";      //地域选择
    private String m_szDepartment = "";  // 权威发布
    private String m_szProvince = "";  //地域选择-省
    private String m_szCity = "";  // 地域选择-城市
    private String m_szType = "";  // 分类选择
    private String m_szDistrict = "";  // 地域选择-县区
    /**
     * Set only after a request is issued; both the success and failure callbacks of
     * AddNewsAlertNew clear it again.
     */
    private boolean m_bClick = false; //用于将订阅按钮设置为不能连续点击，等待处理结束标识，一次处理，解禁可继续点击。

    private PopupWindow m_popupProvince;
    private MyRegionAdapter m_adapterProvince;
    private PopupWindow m_popupCity;
    private MyRegionAdapter m_adapterCity;
    private PopupWindow m_popupDistrict;
    private MyRegionAdapter m_adapterDistrict;
    private PopupWindow m_popupClass;
    private MyRegionAdapter m_adapterClass;
    /**
     * -2 means no place is chosen and the province row is hidden; -1 is set for the central place
     * and shows no region rows; 0, 1 and 2 come from UpdateUI and show the province row, then also
     * the city row, then also the district row.
     */
    private int m_nTypeFlag = -2;
    /**
     * Set by Confirm and read and cleared in AddNewsAlert's success callback, so a returned alert
     * is merged at most once per set.
     */
    private boolean m_bSubscribe; //订阅后是否处理添加结果

    /**
     * The host activity is cast to BaseActivity, so hosting this fragment elsewhere throws a
     * ClassCastException. The four region adapters exist before any popup, because the class and
     * province pickers fill the city and district adapters before those popups are built.
     */
    @Override
    protected void initVariables() {
        m_context = (BaseActivity) getActivity();
        m_application = (MyApplication) m_context.getApplication();
        m_adapterProvince = new MyRegionAdapter();
        m_adapterCity = new MyRegionAdapter();
        m_adapterDistrict = new MyRegionAdapter();
        m_adapterClass = new MyRegionAdapter();
    }

    /**
     * Ends with UpdateUI while m_nTypeFlag is still -2 and no place is chosen, so only the place
     * chips show at first.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_recycler1 = getViewById(R.id.recycler_1);
        m_recycler2 = getViewById(R.id.recycler_2);
        m_lLDepartmentAll = getViewById(R.id.ll_department_all);
        m_lLTypeAll = getViewById(R.id.ll_type_all);
        m_lLProvinceAll = getViewById(R.id.ll_province_all);
        m_lLCityAll = getViewById(R.id.ll_city_all);
        m_lLDistrictAll = getViewById(R.id.ll_district_all);
        m_lLType = getViewById(R.id.ll_type);
        m_lLProvince = getViewById(R.id.ll_province);
        m_lLCity = getViewById(R.id.ll_city);
        m_lLDistrict = getViewById(R.id.ll_district);
        m_tvType = getViewById(R.id.tv_type);
        m_tvProvince = getViewById(R.id.tv_province);
        m_tvCity = getViewById(R.id.tv_city);
        m_tvDistrict = getViewById(R.id.tv_district);
        m_btnReset = getViewById(R.id.btn_reset);
        m_btnConfirm = getViewById(R.id.btn_confirm);
        m_lLType.setOnClickListener(this);
        m_lLProvince.setOnClickListener(this);
        m_lLCity.setOnClickListener(this);
        m_lLDistrict.setOnClickListener(this);
        m_btnReset.setOnClickListener(this);
        m_btnConfirm.setOnClickListener(this);
        initRecyclerView();
        UpdateUI();
    }

    /**
     * Place chips are fixed from m_area; department chips start empty and fill only after a place
     * is picked.
     */
    private void initRecyclerView() {
        m_adapterPlace = new FlowTextAdapter(Arrays.asList(m_area), m_context);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager(m_context, true);
        m_recycler1.setLayoutManager(flowLayoutManager);
        m_recycler1.setAdapter(m_adapterPlace);

        m_adapterDepartment = new FlowTextAdapter(m_listDepartment, m_context);
        FlowLayoutManager flowLayoutManager2 = new FlowLayoutManager(m_context, true);
        m_recycler2.setLayoutManager(flowLayoutManager2);
        m_recycler2.setAdapter(m_adapterDepartment);

        //地域选择
        m_adapterPlace.setClick(new FlowTextAdapter.Click() {
            @Override
            public void click(String str) {
                // Choosing central drops every region value and sets the flag to -1, so Confirm
                // sends no region; choosing local sets the flag to 0 but keeps earlier province,
                // city and district picks.
                m_szPlace = str;
                switch (str) {
                    case "中央":
                        m_listDepartment.clear();
                        m_listDepartment.addAll(Arrays.asList(m_type1));
                        // The department selection is cleared together with the list, so a
                        // department chosen from the other list is never sent.
                        m_adapterDepartment.reset();
                        m_szDepartment = "";
                        m_nTypeFlag = -1;
                        m_szProvince = "";
                        m_szCity = "";
                        m_szDistrict = "";
                        break;
                    case "地方":
                        m_listDepartment.clear();
                        m_listDepartment.addAll(Arrays.asList(m_type2));
                        m_adapterDepartment.reset();
                        m_szDepartment = "";
                        m_nTypeFlag = 0;
                        break;
                    default:
                        break;
                }
                UpdateUI();
            }
        });
        //权威发布
        m_adapterDepartment.setClick(new FlowTextAdapter.Click() {
            @Override
            public void click(String str) {
                // Picking the first entry stores an empty department string instead of the chip
                // text.
                if (str.equals("全部")) {
                    str = "";
                }
                m_szDepartment = str;
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * Rows are first all hidden by clearLinear, then reopened by place and by m_szType. Example:
     * place local, type "" leads to flag 0, only the province row, type text defaulted to the
     * province-only entry, and province taken from the located province when none is chosen. With
     * type "只订阅市级资讯" the flag becomes 1, the city row also shows and an empty m_szCity is filled
     * from the located city.
     */
    private void UpdateUI() {
        if (StringUtils.isEmpty(m_szPlace)) {
            m_lLDepartmentAll.setVisibility(View.GONE);
            m_lLTypeAll.setVisibility(View.GONE);
        } else if (m_szPlace.equals("中央")) {
            m_lLDepartmentAll.setVisibility(View.VISIBLE);
            m_lLTypeAll.setVisibility(View.GONE);
        } else if (m_szPlace.equals("地方")) {
            m_lLDepartmentAll.setVisibility(View.VISIBLE);
            m_lLTypeAll.setVisibility(View.VISIBLE);
        }
        // Clearing the texts here means a central place leaves m_tvType empty, which Confirm then
        // sends as the type.
        clearLinear();
        if (m_nTypeFlag == -2) {
            m_lLProvinceAll.setVisibility(View.GONE);
        } else if (m_nTypeFlag != -1) {
            // The type strings must match the class list entries exactly; a string matching no
            // branch leaves m_nTypeFlag and the rows as they were set before.
            if (m_szType.equals("") || m_szType.equals("订阅省级及中央资讯")
                    || m_szType.equals("只订阅省级资讯") || m_szType.equals("订阅省级及所辖地市、区县级资讯")) {
                m_lLProvinceAll.setVisibility(View.VISIBLE);
                m_nTypeFlag = 0;
            } else if (m_szType.equals("订阅市级及省级、中央资讯") || m_szType.equals("订阅市级及所辖区县级资讯") || m_szType.equals("只订阅市级资讯")) {
                m_lLProvinceAll.setVisibility(View.VISIBLE);
                m_lLCityAll.setVisibility(View.VISIBLE);
                m_nTypeFlag = 1;
            } else if (m_szType.equals("订阅区县及市级、省级、中央资讯") || m_szType.equals("只订阅区县级资讯")) {
                m_lLProvinceAll.setVisibility(View.VISIBLE);
                m_lLCityAll.setVisibility(View.VISIBLE);
                m_lLDistrictAll.setVisibility(View.VISIBLE);
                m_nTypeFlag = 2;
            }
            // An empty type is shown and stored as the province-only entry, so the default
            // persists after the first refresh.
            m_szType = (!m_szType.equals("") ? m_szType : "只订阅省级资讯");
            m_tvType.setText(m_szType);

            // A chosen province wins; otherwise the located province is used, or "" if there is
            // none.
            m_szProvince = (!m_szProvince.equals("") ? m_szProvince : (StringUtils.isEmpty(m_application.m_szLocationProvince) ? "" : m_application.m_szLocationProvince));
            m_tvProvince.setText(m_szProvince);

            // When the chosen province differs from the located one, the located city and district
            // are not shown, only the user's own picks.
            if (!m_szProvince.equals("") && !m_szProvince.equals(m_application.m_szLocationProvince)) {
                m_tvCity.setText(m_szCity.equals("") ? "" : m_szCity);
                m_tvDistrict.setText(!m_szDistrict.equals("") ? m_szDistrict : "");
            } else {
                // The located city and district are shown even when empty fields remain, but they
                // are copied into the fields only for flags 1 and 2, so a flag of 0 stores no city
                // or district.
                m_tvCity.setText(m_szCity.equals("") ? m_application.m_szLocationCity : m_szCity);
                m_tvDistrict.setText(m_szDistrict.equals("") ? m_application.m_szLocationDistrict : m_szDistrict);
                if (m_nTypeFlag == 1) {
                    m_szCity = (m_szCity.equals("") ? m_application.m_szLocationCity : m_szCity);
                } else if (m_nTypeFlag == 2) {
                    m_szCity = (m_szCity.equals("") ? m_application.m_szLocationCity : m_szCity);
                    m_szDistrict = (m_szDistrict.equals("") ? m_application.m_szLocationDistrict : m_szDistrict);
                }
            }


        }
    }

    /**
     * Hides all three region rows and blanks the four selection texts; UpdateUI reopens only the
     * rows its branches need.
     */
    private void clearLinear() {
        m_lLProvinceAll.setVisibility(View.GONE);
        m_lLCityAll.setVisibility(View.GONE);
        m_lLDistrictAll.setVisibility(View.GONE);

        m_tvType.setText("");
        m_tvProvince.setText("");
        m_tvCity.setText("");
        m_tvDistrict.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_type:
                GetType();
                break;
            case R.id.ll_province:
                GetProvince();
                break;
            case R.id.ll_city:
                GetCity();
                break;
            case R.id.ll_district:
                GetDistrict();
                break;
            case R.id.btn_reset:
                Reset();
                break;
            case R.id.btn_confirm:
                Confirm();
                break;
            default:
                break;
        }
    }

    /**
     * The popups are dropped so the next open rebuilds them, which makes the province and class
     * lists reload; the region adapters keep their last lists until a new pick reloads them.
     */
    private void Reset() {
        m_adapterPlace.reset();
        m_adapterDepartment.reset();
        m_popupProvince = null;
        m_popupCity = null;
        m_popupDistrict = null;
        m_popupClass = null;
        m_szPlace = "";
        m_szDepartment = "";
        m_szProvince = "";
        m_szCity = "";
        m_szDistrict = "";
        m_szType = "";
        m_nTypeFlag = -2;
        UpdateUI();
    }

    /**
     * Checks run in order: a pending request, the stored subscription count, an empty place, a
     * missing province for flag 0, a missing city for flags 1 and 2, a missing district for flag
     * 2. Example: flag 1 with a province but m_szCity "" shows the city toast and sends nothing.
     */
    private void Confirm() {
        if (!m_bClick) {
            // At ten or more stored subscriptions the screen closes at once without sending.
            if (m_application.m_IMCImpl.GetNewsAlertMark().size() >= 10) {
                toast("最多可以订阅10条");
                m_context.finish();
            } else {
                if (m_szPlace.equals("")) {
                    toast("请选择地域");
                } else {
                    // Flag 0 clears city and district, so values UpdateUI copied in earlier are
                    // not sent with a province-level filter.
                    if (m_nTypeFlag == 0) {
                        m_szCity = "";
                        m_szDistrict = "";
                        if (StringUtils.isEmpty(m_szProvince)) {
                            toast("请选择省份");
                            return;
                        }
                    }
                    if (m_nTypeFlag == 1) {
                        // Flag 1 keeps the city but drops any district picked under a deeper
                        // class.
                        m_szDistrict = "";
                    }
                    if ((m_nTypeFlag == 1 || m_nTypeFlag == 2) && m_szCity.equals("")) {
                        toast("请选择地市");
                    } else if ((m_nTypeFlag == 2) && m_szDistrict.equals("")) {
                        toast("请选择区县");
                    } else {
                        m_bSubscribe = true;

                        ImsNewsAlert alert = new ImsNewsAlert();
                        alert.m_strPlace = m_szPlace;
                        alert.m_strDepartment = m_szDepartment;
                        alert.m_strProvince = m_szProvince;
                        alert.m_strCity = m_szCity;
                        alert.m_strDistrict = m_szDistrict;
                        // The type is read from the TextView, which holds the defaulted class
                        // text, not from m_szType.
                        alert.m_strType = m_tvType.getText().toString();
                        AddNewsAlertNew(alert);
                        // The flag is set after the request is issued and cleared by either
                        // callback, so later taps are ignored until the reply arrives.
                        m_bClick = true;
                    }
                }
            }
        }
    }

    /**
     * Sends the filter with the application's session id and reads the reply map: "ok", "exist"
     * and "Error" with "Count Error" each open a dialog, any other "ret" shows a failure toast,
     * and "Error" with another message shows nothing.
     */
    public void AddNewsAlertNew(final ImsNewsAlert alert) {
        INewsResource service = UtilHttpRequest.getINewsResources();
        Call<Object> call = service.AddNewsAlertNew(m_application.m_szSessionId, alert.m_strType, alert.m_strPlace, alert.m_strDepartment, alert.m_strProvince, alert.m_strCity, alert.m_strDistrict);
        UtilModel.FetchMap(m_context, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                String strResult = map.get("ret");
                if (strResult.equals("ok")) {
                    SubScribeAlertDialog();
                } else if (strResult.equals("exist")) {
                    UNSubScribeAlertDialog();
                } else if (strResult.equals("Error")) {
                    String error = map.get("error");
                    if (error.equals("Count Error")) {
                        MostSubScribeAlertDialog();
                    }
                } else {
                    toast("订阅失败");
                }
                // Cleared for every success reply, including those that show nothing, so the user
                // can submit again.
                m_bClick = false;
            }

            @Override
            public void onFailure(String error) {
                m_bClick = false;
                toast("订阅失败");
            }
        });
    }

    /**
     * Sends the same fields but expects a list of alerts back; when m_bSubscribe is set, the first
     * returned alert is added to the application's mark list unless an entry with the same alert
     * id is already there, then the list is sorted and the success dialog shown.
     */
    public void AddNewsAlert(ImsNewsAlert alert) {
        INewsResource service = UtilHttpRequest.getINewsResources();
        Call<List<ImsNewsAlert>> call = service.AddNewsAlert(m_application.m_szSessionId, alert.m_strType, alert.m_strPlace, alert.m_strDepartment, alert.m_strProvince, alert.m_strCity, alert.m_strDistrict);
        PolicyViewModel.AddNewsAlert(m_context, call, new ResultArrayCallBackNew<ArrayList>() {
            @Override
            public void onSuccess(ArrayList arrayList) {
                if (m_bSubscribe) {
                    m_bSubscribe = false;
                    long ulNewsAlertID = ((ImsNewsAlert) arrayList.get(0)).m_ulAlertID;
                    ImsNewsAlertMark imsNewsAlertMark = null;
                    // The loop runs to the end, so if several marks share the id the last one is
                    // kept.
                    for (ImsNewsAlertMark alertMark : m_application.m_IMCImpl.GetNewsAlertMark()) {
                        if (alertMark.m_imsNewsAlert.m_ulAlertID == ulNewsAlertID) {
                            imsNewsAlertMark = alertMark;
                        }
                    }
                    if (imsNewsAlertMark == null) {
                        imsNewsAlertMark = new ImsNewsAlertMark();
                        imsNewsAlertMark.m_imsNewsAlert = (ImsNewsAlert) arrayList.get(0);
                        m_application.m_IMCImpl.GetNewsAlertMark().add(imsNewsAlertMark);
                    }
                    ImsNewsSubscribeComparator c = new ImsNewsSubscribeComparator();
                    Collections.sort(m_application.m_IMCImpl.GetNewsAlertMark(), c);
                    SubScribeAlertDialog();
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    /**
     * One adapter type serves the class, province, city and district lists; m_nSelectedPos marks
     * the row drawn highlighted.
     */
    private class MyRegionAdapter extends BaseAdapter {
        private List<String> m_listRegion;
        private int m_nSelectedPos = 0;

        /**
         * Loads the class list and highlights its first row.
         */
        public void setCalss() {
            m_listRegion = PoliticalMap.getClassList();
            m_nSelectedPos = 0;
        }

        /**
         * The located province is highlighted only when it is also the current selection; indexOf
         * gives -1 if it is absent, which highlights no row.
         */
        public void setProvince() {
            m_listRegion = PoliticalMap.getProvinceList(getResources());
            if (m_listRegion != null && m_szProvince.equals(m_application.m_szLocationProvince)) {
                m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationProvince);
            } else {
                m_nSelectedPos = 0;
            }
        }

        /**
         * For another province the first row is highlighted; for the located province, the located
         * city is highlighted only if it is the current city, and otherwise the earlier position
         * stays.
         */
        public void setCity(String province) {
            m_listRegion = PoliticalMap.getCityList(getResources(), province);
            if (m_listRegion != null && province.equals(m_application.m_szLocationProvince)) {
                if (m_szCity.equals(m_application.m_szLocationCity)) {
                    m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationCity);
                }
            } else {
                m_nSelectedPos = 0;
            }
        }

        /**
         * The located district is highlighted only when both province and city match the located
         * ones and the current district is empty or the located one; a province and city that do
         * not match both reset the highlight to 0.
         */
        public void setDistrict(String province, String city) {
            m_listRegion = PoliticalMap.getCountyList(getResources(), province, city);
            if (m_listRegion != null && province != null && province.equals(m_application.m_szLocationProvince)
                    && city != null && city.equals(m_application.m_szLocationCity)) {
                if (m_szDistrict.equals("") || m_szDistrict.equals(m_application.m_szLocationDistrict)) {
                    m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationDistrict);
                }
            } else {
                m_nSelectedPos = 0;
            }
        }

        /**
         * Called by the item click handlers so the tapped row stays highlighted the next time the
         * popup opens.
         */
        public void setSelectedPos(int selectedPos) {
            m_nSelectedPos = selectedPos;
        }

        @Override
        public int getCount() {
            return (m_listRegion == null ? 0 : m_listRegion.size());
        }

        @Override
        public Object getItem(int position) {
            return m_listRegion.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
                holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.m_textPlace.setText(m_listRegion.get(position));
            if (position == m_nSelectedPos) {
                holder.m_textPlace.setBackgroundResource(R.color.red);
                holder.m_textPlace.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.m_textPlace.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
                holder.m_textPlace.setTextColor(getResources().getColor(R.color.tvc3));
            }
            return convertView;
        }

        public final class ViewHolder {
            public TextView m_textPlace;
        }
    }

    /**
     * Opens the district picker only once a city is set, and a second tap while it shows closes
     * it. This method never loads the district list; the province, city and class pickers fill it
     * through setDistrict.
     */
    private void GetDistrict() {
        if (m_popupDistrict == null) {
            View content = m_context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
            // The popup is built once and reused until Reset drops it.
            m_popupDistrict = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            m_popupDistrict.setBackgroundDrawable(new BitmapDrawable());
            m_popupDistrict.setOutsideTouchable(true);
            m_popupDistrict.setAnimationStyle(R.style.popup_style);

            ListView list_options = content.findViewById(R.id.list_options);
            list_options.setAdapter(m_adapterDistrict);

            list_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the tapped district and redraws; the flag and other fields are left
                    // as they were.
                    m_adapterDistrict.setSelectedPos(position);
                    m_szDistrict = (String) m_adapterDistrict.getItem(position);
                    UpdateUI();
                    m_popupDistrict.dismiss();
                }
            });
        }

        if (m_szCity.equals("")) {
            // 未选择城市时不弹出
        } else {
            if (m_popupDistrict.isShowing()) {
                m_popupDistrict.dismiss();
            } else {
                m_popupDistrict.setFocusable(true);
                m_popupDistrict.showAtLocation(m_context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Opens the city picker only once a province is set, and a second tap closes it; the city list
     * is loaded by the province and class pickers, not here.
     */
    private void GetCity() {
        if (m_popupCity == null) {
            View content = m_context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
            m_popupCity = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            m_popupCity.setBackgroundDrawable(new BitmapDrawable());
            m_popupCity.setOutsideTouchable(true);
            m_popupCity.setAnimationStyle(R.style.popup_style);

            ListView list_options = content.findViewById(R.id.list_options);
            list_options.setAdapter(m_adapterCity);

            list_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A new city clears the district, reloads the districts for the chosen
                    // province and city, and picks the first one when there is any, so the
                    // district row is never left holding a district of the previous city.
                    m_adapterCity.setSelectedPos(position);
                    m_szCity = (String) m_adapterCity.getItem(position);
                    m_szDistrict = "";
                    m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
                    if (m_adapterDistrict.getCount() > 0 && m_adapterDistrict.getItem(0) != null) {
                        m_szDistrict = m_adapterDistrict.getItem(0).toString();
                    }
                    UpdateUI();
                    m_popupCity.dismiss();
                }
            });
        }

        if (m_szProvince.equals("")) {
            // 未选择省份时不弹出
        } else {
            if (m_popupCity.isShowing()) {
                m_popupCity.dismiss();
            } else {
                m_popupCity.setFocusable(true);
                m_popupCity.showAtLocation(m_context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * setProvince runs only when the popup is first built, so the province list and its highlight
     * are read once until Reset drops the popup.
     */
    private void GetProvince() {
        if (m_popupProvince == null) {
            View content = m_context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
            m_popupProvince = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
            m_popupProvince.setOutsideTouchable(true);
            m_popupProvince.setAnimationStyle(R.style.popup_style);

            ListView list_options = content.findViewById(R.id.list_options);
            m_adapterProvince.setProvince();
            list_options.setAdapter(m_adapterProvince);
            list_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    m_adapterProvince.setSelectedPos(position);
                    m_szProvince = (String) m_adapterProvince.getItem(position);
                    // Picking a province selects its first city and that city's first district.
                    // Example: cities [A, B] give m_szCity A and the districts of A, with
                    // m_szDistrict set to their first entry. If the city list is empty, the
                    // districts are loaded with the previous m_szCity and m_szCity becomes "".
                    m_adapterCity.setCity(m_szProvince);
                    m_adapterCity.setSelectedPos(0);
                    Object firstCity = m_adapterCity.getCount() > 0 ? m_adapterCity.getItem(0) : null;
                    if (firstCity == null || "".equals(firstCity)) {
                        m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
                    } else {
                        m_adapterDistrict.setDistrict(m_szProvince, (String) firstCity);
                    }
                    m_adapterDistrict.setSelectedPos(0);
                    m_szCity = (firstCity == null ? "" : firstCity.toString());
                    Object firstDistrict = m_adapterDistrict.getCount() > 0 ? m_adapterDistrict.getItem(0) : null;
                    m_szDistrict = (firstDistrict == null ? "" : firstDistrict.toString());
                    UpdateUI();
                    m_popupProvince.dismiss();
                }
            });
        }

        if (m_popupProvince.isShowing()) {
            m_popupProvince.dismiss();
        } else {
            m_popupProvince.setFocusable(true);
            m_popupProvince.showAtLocation(m_context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * The class list is loaded once when the popup is built. After a pick, list positions 1, 4 and
     * 7 reload the city list, and positions 2 and 5 reload both the city and the district lists,
     * so the pickers shown for that class have data to open with.
     */
    private void GetType() {
        if (m_popupClass == null) {
            View content = m_context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
            m_popupClass = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            m_popupClass.setBackgroundDrawable(new BitmapDrawable());
            m_popupClass.setOutsideTouchable(true);
            m_popupClass.setAnimationStyle(R.style.popup_style);

            ListView list_options = content.findViewById(R.id.list_options);
            m_adapterClass.setCalss();
            list_options.setAdapter(m_adapterClass);
            list_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    m_adapterClass.setSelectedPos(position);
                    m_szType = (String) m_adapterClass.getItem(position);
                    if (position == 1 || position == 4 || position == 7) {
                        // With no province chosen, the city list comes from the located province,
                        // else the user's profile province, else a fixed province name.
                        if (m_szProvince.equals("")) {
                            if (!StringUtils.isEmpty(m_application.m_szLocationProvince)) {
                                m_adapterCity.setCity(m_application.m_szLocationProvince);
                            } else if (!StringUtils.isEmpty(m_application.GetLocalUserInfo().m_szProvince)) {
                                m_adapterCity.setCity(m_application.GetLocalUserInfo().m_szProvince);
                            } else {
                                m_adapterCity.setCity("山东省");
                            }
                        } else {
                            m_adapterCity.setCity(m_szProvince);
                        }
                    } else if (position == 2 || position == 5) {
                        // Each of the four branches takes province and city from the user's picks
                        // where set and from the located values where empty.
                        if (m_szProvince.equals("") && m_szCity.equals("")) {
                            m_adapterCity.setCity(m_application.m_szLocationProvince);
                            m_adapterDistrict.setDistrict(m_application.m_szLocationProvince, m_application.m_szLocationCity);
                        } else if (!m_szProvince.equals("") && m_szCity.equals("")) {
                            m_adapterCity.setCity(m_szProvince);
                            m_adapterDistrict.setDistrict(m_szProvince, m_application.m_szLocationCity);
                        } else if (m_szProvince.equals("") && !m_szCity.equals("")) {
                            m_adapterCity.setCity(m_application.m_szLocationProvince);
                            m_adapterDistrict.setDistrict(m_application.m_szLocationProvince, m_szCity);
                        } else {
                            m_adapterCity.setCity(m_szProvince);
                            m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
                        }
                    }

                    // UpdateUI turns the new class text into m_nTypeFlag and shows the matching
                    // region rows.
                    UpdateUI();
                    m_popupClass.dismiss();
                }
            });
        }

        if (m_popupClass.isShowing()) {
            m_popupClass.dismiss();
        } else {
            m_popupClass.setFocusable(true);
            m_popupClass.showAtLocation(m_context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Not cancelable, so only the button closes it; the button returns RESULT_OK to the calling
     * activity and closes the screen with a slide animation.
     */
    public void SubScribeAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setMessage("成功添加订阅");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_context.setResult(Activity.RESULT_OK);
                m_context.finish();
                m_context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * The button only closes the dialog, leaving the user on the form to change the filter.
     */
    public void UNSubScribeAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setMessage("已经添加了相同的订阅");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * Closes the screen without setting a result, unlike the success dialog.
     */
    public void MostSubScribeAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setMessage("最多可以订阅10条");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_context.finish();
                m_context.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_custom;
    }
}
