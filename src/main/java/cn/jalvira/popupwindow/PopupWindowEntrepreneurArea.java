/*
 * Builds a region filter panel where the user picks a province, then a city, then a district, each
 * from its own lazily created sub-popup list. The three selection fields are shared state: the
 * click handlers write them, the three adapters read them to preset highlights, and UpdateUI
 * copies them into the labels. The constructor must create the adapters before getLoacal, which
 * restores the last region saved under the m_type preferences key and preloads the city and
 * district lists. Submitting hands the selection to the SelectType hook and records the province
 * and city in a usage-counted JSON list stored under the "often" key.
 */
package cn.jalvira.popupwindow;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.PolicyOftenComparator;
import cn.jalvira.model.PolicyOftenListEntity;
import cn.jalvira.model.PoliticalMap;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

/**
 * The outer popup holds the three level labels and buttons; each level's list opens in a separate
 * PopupWindow centred on the parent view passed to the constructor.
 */
public class PopupWindowEntrepreneurArea extends PopupWindow {

    private Activity								m_Context;
    private MyApplication							m_application;
    private View									m_View;

    private TextView								m_textAll;
    private TextView								m_mClear;
    private RelativeLayout							m_layoutProvince;
    private RelativeLayout							m_layoutCity;
    private RelativeLayout							m_layoutDistrict;
    private TextView								m_textProvince;
    private TextView								m_textCity;
    private TextView								m_textDistrict;
    private TextView								m_Submit;

    /**
     * Each is built on the first tap of its label and then reused, so its list view keeps the same
     * adapter for the panel's lifetime.
     */
    private PopupWindow								m_popupProvince;
    private PopupWindow								m_popupCity;
    private PopupWindow								m_popupDistrict;

    /**
     * Current selection per level; "全部" means no restriction at that level, while an empty string
     * makes UpdateUI fall back to the device location values.
     */
    private String									m_szProvince	= "";
    private String									m_szCity		= "";
    private String									m_szDistrict	= "";

    private PopupWindowEntrepreneurArea.MyRegionAdapter	m_adapterProvince;
    private PopupWindowEntrepreneurArea.MyRegionAdapter	m_adapterCity;
    private PopupWindowEntrepreneurArea.MyRegionAdapter	m_adapterDistrict;

    /**
     * Preferences key that getLoacal reads the saved "province-city-district" string from.
     */
    private String									m_type			= "";
    /**
     * Passed as the third SelectType argument; every selection change in this class resets it to
     * empty.
     */
    private String                                  m_center        = "";
    private boolean                                 m_isVisibleCenter;
    /**
     * Holds at most the first five stored "often" entries; subList returns a view backed by the
     * parsed list, not a copy.
     */
    private List<PolicyOftenListEntity>             m_listTemp;

    @SuppressWarnings("deprecation")
    public PopupWindowEntrepreneurArea(Activity pContext, View viewparent, float fHeight,
                                       ICustomListener listener, String szType, boolean isVisibleCenter){
        super(pContext);
        m_application = (MyApplication) pContext.getApplication();
        LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        m_View = inflater.inflate(R.layout.popupwindow_org_area, null);
        this.m_Context = pContext;
        this.m_type = szType;
        this.m_isVisibleCenter = isVisibleCenter;

        // The adapters must exist before getLoacal runs, because it loads the city and district
        // lists into them.
        m_adapterProvince = new MyRegionAdapter();
        m_adapterCity = new MyRegionAdapter();
        m_adapterDistrict = new MyRegionAdapter();

        m_textAll = m_View.findViewById(R.id.text_all);
        m_mClear = m_View.findViewById(R.id.m_clear);
        m_layoutProvince = m_View.findViewById(R.id.layout_province);
        m_layoutCity = m_View.findViewById(R.id.layout_city);
        m_layoutDistrict = m_View.findViewById(R.id.layout_district);
        m_textProvince = m_View.findViewById(R.id.text_province);
        m_textCity = m_View.findViewById(R.id.text_city);
        m_textDistrict = m_View.findViewById(R.id.text_district);
        m_Submit = m_View.findViewById(R.id.m_submit);

        // Order matters: setData installs the content view, getLoacal fills the selection fields,
        // and UpdateUI can only then show the restored region.
        setData();
        getLoacal();
        UpdateUI();

        // "All" resets every level to "全部" and submits at once, which closes the panel.
        m_textAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_szProvince = "全部";// 全部
                m_szCity = "全部";
                m_szDistrict = "全部";
                m_center = "";
                UpdateUI();
                onSubmit();
            }
        });

        // Clear resets the same fields as "All" but does not submit, so the panel stays open for a
        // new choice.
        m_mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_szProvince = "全部";// 全部
                m_szCity = "全部";
                m_szDistrict = "全部";
                m_center = "";
                UpdateUI();
            }
        });

        // 所在省份弹出框
        m_layoutProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The province list is loaded by setProvince only here, on first creation, so
                // later opens show the list and highlight left from earlier taps.
                if (m_popupProvince == null) {
                    LayoutInflater layoutInflater = m_Context.getLayoutInflater();
                    View viewPrefecture = layoutInflater.inflate(R.layout.popup_newsalert_options, null);
                    m_popupProvince = new PopupWindow(viewPrefecture, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A non-null background together with setOutsideTouchable lets a touch outside
                    // dismiss the popup on older Android releases.
                    m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
                    m_popupProvince.setOutsideTouchable(true);
                    m_popupProvince.setAnimationStyle(R.style.popup_style);

                    ListView listProvince = viewPrefecture.findViewById(R.id.list_options);
                    m_adapterProvince.setProvince();
                    listProvince.setAdapter(m_adapterProvince);
                    listProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            m_adapterProvince.setSelectedPos(arg2);
                            m_szProvince = (String) m_adapterProvince.getItem(arg2);

                            // Picking a real province reloads the city list and preloads the
                            // district list; picking "全部" leaves both lists as they were, which is
                            // harmless because the city popup will not open while the province is
                            // "全部".
                            if (!"全部".equals(m_szProvince)) {
                                m_adapterCity.setCity(m_szProvince);
                                m_adapterCity.setSelectedPos(0);
                                // setCity always inserts "全部" at index 0, so item 0 here is "全部"
                                // and the else branch passes it as the city to setDistrict.
                                if (m_adapterCity.getItem(0) == null || "".equals(m_adapterCity.getItem(0))) {
                                    m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
                                } else {
                                    m_adapterDistrict.setDistrict(m_szProvince, (String) m_adapterCity.getItem(0));
                                }
                                m_adapterDistrict.setSelectedPos(0);
                            }

                            // Any province change clears the lower levels, so city and district
                            // must be chosen again.
                            m_szCity = "全部";
                            m_szDistrict = "全部";
                            m_center = "";
                            UpdateUI();

                            m_popupProvince.dismiss();
                        }
                    });
                }

                // A second tap on the label while the list is showing closes it instead of
                // reopening it.
                if (m_popupProvince.isShowing()) {
                    m_popupProvince.dismiss();
                } else {
                    m_popupProvince.setFocusable(true);
                    m_popupProvince.showAtLocation(viewparent, Gravity.CENTER, 0, 0);
                }
            }
        });

        // 所在城市弹出框
        m_layoutCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_popupCity == null) {
                    LayoutInflater layoutInflater = m_Context.getLayoutInflater();
                    View viewPrefecture = layoutInflater.inflate(R.layout.popup_newsalert_options, null);
                    m_popupCity = new PopupWindow(viewPrefecture, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    m_popupCity.setBackgroundDrawable(new BitmapDrawable());
                    m_popupCity.setOutsideTouchable(true);
                    m_popupCity.setAnimationStyle(R.style.popup_style);

                    ListView listCity = viewPrefecture.findViewById(R.id.list_options);
                    listCity.setAdapter(m_adapterCity);
                    listCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            m_adapterCity.setSelectedPos(arg2);
                            m_szCity = (String) m_adapterCity.getItem(arg2);

                            // A real city reloads the district list for that province and city;
                            // the label is reset to "全部" afterwards either way, so the district
                            // must be chosen explicitly.
                            if (!"全部".equals(m_szCity)) {
                                m_szDistrict = "";
                                m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
                                if (m_adapterDistrict.getItem(0) != null) {
                                    m_szDistrict = m_adapterDistrict.getItem(0).toString();
                                }
                            }
                            m_szDistrict = "全部";
                            m_center = "";
                            UpdateUI();

                            m_popupCity.dismiss();
                        }
                    });
                }

                // The check sits after creation, so the popup is built even when no province is
                // chosen but is only shown once a real province is selected.
                if ((m_szProvince.equals("")) || (m_szProvince.equals("全部"))) {
                    return;
                }

                if (m_popupCity.isShowing()) {
                    m_popupCity.dismiss();
                } else {
                    m_popupCity.setFocusable(true);
                    m_popupCity.showAtLocation(viewparent, Gravity.CENTER, 0, 0);
                }
            }
        });

        // 所在区县弹出框
        m_layoutDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_popupDistrict == null) {
                    LayoutInflater layoutInflater = m_Context.getLayoutInflater();
                    View viewPrefecture = layoutInflater.inflate(R.layout.popup_newsalert_options, null);
                    m_popupDistrict = new PopupWindow(viewPrefecture, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    m_popupDistrict.setBackgroundDrawable(new BitmapDrawable());
                    m_popupDistrict.setOutsideTouchable(true);
                    m_popupDistrict.setAnimationStyle(R.style.popup_style);

                    ListView listDistrict = viewPrefecture.findViewById(R.id.list_options);
                    listDistrict.setAdapter(m_adapterDistrict);
                    listDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            m_adapterDistrict.setSelectedPos(arg2);
                            m_szDistrict = (String) m_adapterDistrict.getItem(arg2);
                            m_center = "";
                            UpdateUI();

                            m_popupDistrict.dismiss();
                        }
                    });
                }

                // Likewise the district list opens only after a real city is chosen, not while the
                // city is empty or "全部".
                if ((m_szCity.equals("")) || (m_szCity.equals("全部"))) {
                    return;
                }

                if (m_popupDistrict.isShowing()) {
                    m_popupDistrict.dismiss();
                } else {
                    m_popupDistrict.setFocusable(true);
                    m_popupDistrict.showAtLocation(viewparent, Gravity.CENTER, 0, 0);
                }
            }
        });
        m_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });

        //获取组织常用地区SharedPreferences数据
        String strJsonOften = SetMgr.GetString("often", "[]");
        // The stored value defaults to "[]", so on first use this yields an empty list and
        // m_listTemp is empty.
        List<PolicyOftenListEntity> list1 = JsonUtil.convertJsonToList(strJsonOften, new TypeToken<List<PolicyOftenListEntity>>(){}.getType());
        m_listTemp = list1.size() > 5 ? list1.subList(0, 5) : list1;

    }

    /**
     * Receives the submitted selection as two empty strings, the centre value, then province, city
     * and district; it is empty here, so the result only reaches a caller through an overriding
     * subclass.
     */
    public void SelectType(String param1, String param2, String param3, String param4, String param5, String param6) { }

    /**
     * Closes the panel first, reports the selection, and only then decides whether it is worth
     * recording as a frequently used region.
     */
    private void onSubmit() {
        dismiss();
        // Empty values are normalised to "" before they are passed to SelectType.
        if (StringUtils.isEmpty(m_szProvince)) m_szProvince = "";
        if (StringUtils.isEmpty(m_szCity)) m_szCity     = "";
        if (StringUtils.isEmpty(m_szDistrict)) m_szDistrict = "";
        SelectType("", "", m_center, m_szProvince, m_szCity,m_szDistrict);

        // Nothing is recorded when every level is empty, or when city and district are both "全部";
        // for example province "P" with city and district "全部" returns here, so a province on its
        // own is never recorded.
        if (StringUtils.isEmpty(m_szProvince) && StringUtils.isEmpty(m_szCity) && StringUtils.isEmpty(m_szDistrict))    return;
        if ("全部".equals(m_szProvince) && "全部".equals(m_szCity) && "全部".equals(m_szDistrict))   return;
        if ("全部".equals(m_szCity) && "全部".equals(m_szDistrict))    return;

        // The district is blanked before recording, so entries are keyed by province and city
        // only: P, C and district D is stored as (P, C, "") with count 1. The field itself stays
        // "" afterwards.
        m_szDistrict = "";

        PolicyOftenListEntity policyOftenListEntity = new PolicyOftenListEntity();
        policyOftenListEntity.setM_szProvince(m_szProvince);
        policyOftenListEntity.setM_szCity(m_szCity);
        policyOftenListEntity.setM_szDistrict(m_szDistrict);
        policyOftenListEntity.setM_szCount(1);

        updateList(policyOftenListEntity, false);
    }

    /**
     * With nothing saved all levels become "全部"; otherwise the saved parts are mapped to display
     * names through PoliticalMap and any part that maps to empty becomes "全部".
     */
    private void getLoacal() {
        String szRegionName = SetMgr.GetString(m_type, "");
        if (szRegionName == null || szRegionName.equals("")) {
            m_szProvince = "全部";// 全部
            m_szCity  = "全部";
            m_szDistrict = "全部";
        } else {
            // The stored value is read as "province-city-district"; a missing or empty city or
            // district part is treated as empty.
            String[] szTempStr = szRegionName.split("-", -1);
            // The city name is resolved within the already resolved province, so the province must
            // be set first.
            m_szProvince = PoliticalMap.getProvinceName(m_Context.getResources(), szTempStr[0].trim());
            m_szCity = szTempStr.length > 1 ? PoliticalMap.getCityName(m_Context.getResources(), m_szProvince,szTempStr[1].trim()) : "";
            m_szDistrict = szTempStr.length > 2 ? szTempStr[2].trim() : "";

            m_szProvince = StringUtils.isEmpty(m_szProvince) ? "全部" : m_szProvince;
            m_szCity     = StringUtils.isEmpty(m_szCity) ? "全部" : m_szCity;
            m_szDistrict = StringUtils.isEmpty(m_szDistrict) ? "全部" : m_szDistrict;
            // Only real levels get their lists loaded, so the city and district popups open on the
            // restored region's lists. The province list is not loaded here; it is filled on first
            // open.
            if (!m_szProvince.equals("全部")) {
                m_adapterCity.setCity(m_szProvince);
            }

            if (!m_szCity.equals("全部")){
                m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
            }
        }
    }

    /**
     * Reads the current selection and device location and writes both the labels and m_szProvince,
     * which is replaced by the location province when empty.
     */
    private void UpdateUI() {
        MyApplication.m_szLocationProvince = StringUtils.isEmpty(MyApplication.m_szLocationProvince)?"":MyApplication.m_szLocationProvince;
        m_szProvince = m_szProvince.equals("")?MyApplication.m_szLocationProvince : m_szProvince;
        m_textProvince.setText(m_szProvince);
        // When the chosen province is the device's own, empty city and district labels show the
        // location values while the fields stay empty; for example location P/C/D with city ""
        // shows C. For other provinces empty stays blank.
        if (m_szProvince.equals("")||m_szProvince.equals(MyApplication.m_szLocationProvince)) {
            m_textCity.setText((m_szCity.equals(""))?MyApplication.m_szLocationCity : m_szCity);
            m_textDistrict.setText((m_szDistrict.equals(""))?MyApplication.m_szLocationDistrict : m_szDistrict);
        }else {
            m_textCity.setText(m_szCity.equals("")?"":m_szCity);
            m_textDistrict.setText(m_szDistrict.equals("")?"":m_szDistrict);
        }
    }

    /**
     * Configures the outer popup as full width and content height, focusable, on an opaque colour
     * background.
     */
    private void setData() {
        this.setContentView(m_View);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        this.setBackgroundDrawable(dw);
    }

    /**
     * Rewrites the stored "often" list: a matching entry is removed, and unless isRecord is true
     * the new entity is re-added with the old count plus one. With isRecord true a match is only
     * deleted and nothing new is added.
     */
    protected void updateList(PolicyOftenListEntity entity, boolean isRecord) {
        String strJsonOften = SetMgr.GetString("often", "[]");
        List<PolicyOftenListEntity> list = JsonUtil.convertJsonToList(strJsonOften, new TypeToken<List<PolicyOftenListEntity>>(){}.getType());

        boolean b = false;
        // Matching compares all three fields with equals, so a stored entry with a null field
        // would throw here.
        for (PolicyOftenListEntity i:list) {
            if(i.getM_szProvince().equals(entity.getM_szProvince()) &&
                    i.getM_szCity().equals(entity.getM_szCity()) &&
                    i.getM_szDistrict().equals(entity.getM_szDistrict())){
                // Removing inside the for-each is allowed only because the loop breaks immediately
                // after; continuing would throw ConcurrentModificationException.
                list.remove(i);
                if(!isRecord){
                    // Example: stored (P, C, "", 3) and a new submit of P, C gives a single entry
                    // (P, C, "", 4).
                    entity.setM_szCount(i.getM_szCount()+1);
                    list.add(entity);
                    b = true;
                }
                break;
            }
        }
        // A first-time region is appended with the count set by the caller, which onSubmit sets to
        // 1.
        if(!isRecord && !b){
            list.add(entity);
        }
        // The order produced by PolicyOftenComparator is what a reader of the stored list sees,
        // and what the top-five cut in the constructor and setRefresh relies on.
        Collections.sort(list,new PolicyOftenComparator());
        System.out.println("JsonUtil.getJson(list):"+JsonUtil.getJson(list));
        SetMgr.PutString("often", JsonUtil.getJson(list));
    }

    /**
     * Re-reads the stored list and keeps the first five entries, as the constructor does.
     */
    private  void setRefresh(){
        String strJson = SetMgr.GetString("often", "[]");
        List<PolicyOftenListEntity> listTemp = JsonUtil.convertJsonToList(strJson, new TypeToken<List<PolicyOftenListEntity>>(){}.getType());
        m_listTemp = listTemp.size() > 5 ? listTemp.subList(0, 5) : listTemp;
    }


    /**
     * Holds one level's names plus the index to highlight; every set* method replaces the list, so
     * one adapter instance serves the whole lifetime of its popup.
     */
    private class MyRegionAdapter extends BaseAdapter {
        private List<String>	m_listRegion;
        /**
         * Index of the highlighted row; after setProvince, setCity and setDistrict, index 0 is the
         * inserted "全部" row.
         */
        private int nSelectedPos = 0;

        /**
         * Loads the class list with no "全部" row and highlights its first entry.
         */
        public void setCalss() {
            m_listRegion = PoliticalMap.getClassList();
            nSelectedPos = 0;
        }

        /**
         * Inserting "全部" shifts every real name down by one index. The device location province is
         * highlighted only when it is also the current selection; indexOf returns -1 if it is
         * absent, which highlights no row.
         */
        public void setProvince() {
            m_listRegion = PoliticalMap.getProvinceList(m_Context.getResources());
            m_listRegion.add(0,"全部");
            if ((!m_szProvince.equals(m_application.m_szLocationProvince)) || (m_listRegion == null)) {
                nSelectedPos = 0;
                return;
            }

            nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationProvince);
        }

        /**
         * If the province is the device's own but the current city is not the location city,
         * nSelectedPos keeps whatever value it had before.
         */
        public void setCity(String szProvince) {
            m_listRegion = PoliticalMap.getCityList(m_Context.getResources(), szProvince);
            m_listRegion.add(0,"全部");
            if ((!szProvince.equals(m_application.m_szLocationProvince)) || (m_listRegion == null)) {
                nSelectedPos = 0;
                return;
            }

            // 所在省份但不是所在城市时保留当前选中项
            if (m_szCity.equals(m_application.m_szLocationCity)) {
                nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationCity);
            }
        }

        /**
         * The location district is preselected only when both province and city match the device
         * location.
         */
        public void setDistrict(String szProvince, String szCity) {
            m_listRegion = PoliticalMap.getCountyList(m_Context.getResources(), szProvince, szCity);
            m_listRegion.add(0,"全部");
            if ((!szProvince.equals(m_application.m_szLocationProvince))
                    || (!szCity.equals(m_application.m_szLocationCity))
                    || (m_listRegion == null)) {
                nSelectedPos = 0;
                return;
            }
            // 已选其他区县时保留当前选中项
            if ((!m_szDistrict.equals("")) && (!m_szDistrict.equals(m_application.m_szLocationDistrict))) {
                return;
            }
            nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationDistrict);
        }

        public void setSelectedPos(int arg2) {
            this.nSelectedPos = arg2;
        }

        public final class ViewHolder {
            public TextView m_textPlace;
        }

        @Override
        public int getCount() {
            // Reports zero rows until a set* method has loaded a list, so an unloaded popup shows
            // as empty.
            return m_listRegion == null ? 0 : m_listRegion.size();
        }

        @Override
        public Object getItem(int index) {
            // Expects a loaded list; it throws if the list is null or the index is out of range.
            return m_listRegion.get(index);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Reuses the recycled row and its tagged ViewHolder when available, inflating a new
            // one only when convertView is null.
            PopupWindowEntrepreneurArea.MyRegionAdapter.ViewHolder holder = null;
            if (convertView == null) {
                holder = new PopupWindowEntrepreneurArea.MyRegionAdapter.ViewHolder();
                convertView = m_Context.getLayoutInflater().inflate(R.layout.index_news_place_list, null);
                holder.m_textPlace = convertView.findViewById(R.id.text_place);
                convertView.setTag(holder);
            } else {
                holder = (PopupWindowEntrepreneurArea.MyRegionAdapter.ViewHolder) convertView.getTag();
            }

            holder.m_textPlace.setText(m_listRegion.get(pos));
            // Only the selected row is drawn in red with white text; every other row must be reset
            // explicitly because recycled rows keep their previous styling.
            if (pos == nSelectedPos) {
                holder.m_textPlace.setBackgroundResource(R.color.red);
                holder.m_textPlace.setTextColor(m_Context.getResources().getColor(R.color.white));
            } else {
                holder.m_textPlace.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
                holder.m_textPlace.setTextColor(m_Context.getResources().getColor(R.color.tvc6));
            }
            return convertView;
        }
    }
}
