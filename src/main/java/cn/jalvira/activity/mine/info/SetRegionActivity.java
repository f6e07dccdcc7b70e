/*
 * Lets the user pick a province, city and district from three cascading popup lists, showing "全部"
 * for any level left unset. The choice lives in three string fields seeded from intent extras.
 * Each pick in a popup updates those fields, clears the lower levels, refills or empties the next
 * level's adapter, sends the changed keys to the server through SetUserInfo, and refreshes the
 * labels with UpdateUI. Each popup and its ListView are built on the first tap of their row and
 * reused afterwards, so the adapters, not the popups, carry the current lists. The OK button
 * copies the three values into the shared local user info only when all three are non-empty, then
 * closes the screen.
 */
package cn.jalvira.activity.mine.info;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.PoliticalMap;
import cn.jalvira.utils.CMTool;
import cn.jalvira.viewModel.UtilModel;

import java.util.List;
import java.util.Map;

/**
 * ClassName	:SetRegionActivity
 * Description	:设置省级、市级、县级地区
 */
public class SetRegionActivity extends BaseActivity {

    private MyApplication m_application;
    /**
     * Application-wide local user object; OK writes into it directly, so anything later reading
     * GetLocalUserInfo sees the new region.
     */
    private ImsUserInfo m_userInfo;

    private RelativeLayout m_layoutProvince;
    private RelativeLayout m_layoutCity;
    private RelativeLayout m_layoutDistrict;
    private TextView m_textProvince;
    private TextView m_textCity;
    private TextView m_textDistrict;
    /**
     * An empty string means nothing is chosen at this level and is shown as "全部"; UpdateUI, the OK
     * check and the adapters all compare against "" and not against null.
     */
    private String m_szProvince = "";                                    //选择省
    private String m_szCity = "";                                        //选择市
    private String m_szDistrict = "";                                    //选择县
    private Button m_btnOK;                                                //完成按钮
    private PopupWindow m_popupProvince;
    private PopupWindow m_popupCity;
    private PopupWindow m_popupDistrict;
    private MyRegionAdapter m_adapterProvince;
    private MyRegionAdapter m_adapterCity;
    private MyRegionAdapter m_adapterDistrict;


    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_userInfo = m_application.GetLocalUserInfo();

        // Each of the three extras is expected to be present: a missing key yields null, and
        // UpdateUI and the click handlers call equals on these fields.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            m_szProvince = bundle.getString("province");
            m_szCity = bundle.getString("city");
            m_szDistrict = bundle.getString("region");
        }
        // All three adapters exist before any popup does, so the province handler can refill or
        // clear the city and district adapters even if those popups were never opened.
        m_adapterProvince = new MyRegionAdapter();
        m_adapterCity = new MyRegionAdapter();
        m_adapterDistrict = new MyRegionAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("地区");
        m_btnOK = findViewById(R.id.btn_ok);
        m_layoutProvince = findViewById(R.id.layout_province);
        m_layoutCity = findViewById(R.id.layout_city);
        m_layoutDistrict = findViewById(R.id.layout_district);
        m_textProvince = findViewById(R.id.text_province);
        m_textCity = findViewById(R.id.text_city);
        m_textDistrict = findViewById(R.id.text_district);


        m_btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //地区有一个没选择完整，那么将会提示
                if(m_szProvince.equals("") || m_szCity.equals("") || m_szDistrict.equals("")){
                    toast("请选选择您的所在地");
                }else{
                    //都选择了，点击ok返回设置页面
                    m_userInfo.m_szProvince = m_szProvince;
                    m_userInfo.m_szCity = m_szCity;
                    m_userInfo.m_szRegion = m_szDistrict;

                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            }
        });


        // 省，市，县三个layout添加点击事件
        // 省布局的触发事件
        m_layoutProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on the first tap only; later taps reuse it and just toggle
                // whether it is showing.
                if (m_popupProvince == null) {
                    View view = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupProvince = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
                    // 这样设置之后就可以使用除PopupWindow之外的控件来关闭PopupWindow
                    m_popupProvince.setOutsideTouchable(true);
                    // 加入动画
                    m_popupProvince.setAnimationStyle(R.style.popup_style);

                    ListView listView = view.findViewById(R.id.list_options);
                    // Loads the province names, puts 全部 at index 0 and highlights the row that
                    // matches the current m_szProvince.
                    m_adapterProvince.setProvince();
                    listView.setAdapter(m_adapterProvince);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            m_adapterProvince.setSelectedPos(position);
                            //选择全部的时候
                            if (position == 0) {
                                //清空已选的省、市、县
                                m_szProvince = "";
                                m_szCity = "";
                                m_szDistrict = "";
                                // Emptying the lower adapters leaves an already built city or
                                // district popup with no rows until a new province is chosen.
                                m_adapterCity.clearData();
                                m_adapterDistrict.clearData();
                            } else if (!m_szProvince.equals(m_adapterProvince.getItem(position))) {

                                //将选中的省保存，清空市、县
                                //在设置内部数据
                                m_szProvince = (String) m_adapterProvince.getItem(position);
                                m_szCity = "";
                                m_szDistrict = "";
                                // setCity picks its highlight from m_szCity, which was reset to ""
                                // just above, so the city list lands on 全部 at index 0; the reset
                                // has to come before this call.
                                m_adapterCity.setCity(m_szProvince);
                                m_adapterDistrict.clearData();
                            }
                            // The province key goes to the server, with "" when "全部" is
                            // picked. City and district are sent with it so they stay consistent.
                            SetUserInfo("province",m_szProvince);
                            // Re-picking the province already held skips both branches above, so
                            // the same three values are sent again unchanged.
                            SetUserInfo("city",m_szCity);
                            SetUserInfo("region",m_szDistrict);
                            UpdateUI();
                            m_popupProvince.dismiss();
                        }
                    });
                }
                if (m_popupProvince.isShowing()) {
                    m_popupProvince.dismiss();
                } else {
                    // Focus is set just before each show, so the popup receives touches and key
                    // events while it is open.
                    m_popupProvince.setFocusable(true);
                    // The popup is centred over the whole window rather than anchored to the row
                    // that was tapped.
                    m_popupProvince.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
                            0, 0);
                }
            }
        });


        //新增市布局
        m_layoutCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_popupCity == null) {

                    // 未选择省时不获取市级数据
                    if (m_szProvince == null || m_szProvince.equals("")) {
                        return;
                    }

                    View view = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupCity = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    m_popupCity.setBackgroundDrawable(new BitmapDrawable());
                    // 这样设置之后就可以使用除PopupWindow之外的控件来关闭PopupWindow
                    m_popupCity.setOutsideTouchable(true);
                    // 加入动画
                    m_popupCity.setAnimationStyle(R.style.popup_style);

                    ListView listView = view.findViewById(R.id.list_options);

                    // The highlight comes from the current m_szCity, so a city passed in through
                    // the extras is preselected on first open.
                    m_adapterCity.setCity(m_szProvince);
                    listView.setAdapter(m_adapterCity);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            m_adapterCity.setSelectedPos(position);
                            //选择全部的时候
                            if (position == 0) {
                                // Choosing 全部 at city level keeps the province and clears only
                                // city and district, so only the city and region keys are sent
                                // below.
                                m_szCity = "";
                                m_szDistrict = "";
                                m_adapterDistrict.clearData();
                            } else if (!m_szCity.equals(m_adapterCity.getItem(position))) {

                                //将选中的市保存，清空县

                                m_szCity = (String) m_adapterCity.getItem(position);
                                m_szDistrict = "";
                                // District names depend on both the province and the city;
                                // m_szDistrict is already "" here, so the list opens on 全部.
                                m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
                            }
                            SetUserInfo("city",m_szCity);
                            SetUserInfo("region",m_szDistrict);
                            UpdateUI();
                            m_popupCity.dismiss();
                        }
                    });
                }
                if (m_popupCity.isShowing()) {
                    m_popupCity.dismiss();
                } else {
                    m_popupCity.setFocusable(true);
                    m_popupCity.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
                            0, 0);
                }
            }
        });


        m_layoutDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_popupDistrict == null) {
                    // 未选择市时不获取县级数据
                    if (m_szCity == null || m_szCity.equals("")) {
                        // As with the city popup, this check applies only before the district
                        // popup is first built.
                        return;
                    }

                    View view = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupDistrict = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    m_popupDistrict.setBackgroundDrawable(new BitmapDrawable());
                    // 这样设置之后就可以使用除PopupWindow之外的控件来关闭PopupWindow
                    m_popupDistrict.setOutsideTouchable(true);
                    // 加入动画
                    m_popupDistrict.setAnimationStyle(R.style.popup_style);
                    ListView listView = view.findViewById(R.id.list_options);

                    m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
                    listView.setAdapter(m_adapterDistrict);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            m_adapterDistrict.setSelectedPos(position);
                            //选择全部的时候
                            if (position == 0) {
                                // The district is the lowest level, so nothing below it needs
                                // clearing and only the region key is sent.
                                m_szDistrict = "";
                                //由于县级是最低级的区域所以不存在下一级设置
                                //如果选择了一个县的话
                            } else {
                                m_szDistrict = (String) m_adapterDistrict.getItem(position);
                            }
                            SetUserInfo("region",m_szDistrict);
                            UpdateUI();
                            m_popupDistrict.dismiss();
                        }
                    });

                }
                if (m_popupDistrict.isShowing()) {
                    m_popupDistrict.dismiss();
                } else {
                    m_popupDistrict.setFocusable(true);
                    m_popupDistrict.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
                            0, 0);
                }
            }
        });

        // Fills the three labels from the extras before any popup is opened.
        UpdateUI();
    }

    @Override
    protected void loadData() {
        // Nothing is fetched here, because region lists come from PoliticalMap when a popup is
        // built, so this only calls updateSuccessView.
        updateSuccessView();
    }

    private void UpdateUI(){
        // For example, with province set and city "", the first label shows the province name and
        // the second shows 全部.
        m_textProvince.setText(m_szProvince.equals("") ? "全部" : m_szProvince);
        m_textCity.setText(m_szCity.equals("") ? "全部" : m_szCity);
        m_textDistrict.setText(m_szDistrict.equals("") ? "全部" : m_szDistrict);
    }

    /**
     * Sends one key and value per call and does not wait for the result; the fields already hold
     * the new choice and are not rolled back when the server answers with anything other than
     * "ok".
     */
    private void SetUserInfo(final String key, String value){
        UtilModel.FetchMap(this, UtilHttpRequest.getIUserResource()
                        .SetUserInfo(key, value, MyApplication.m_szSessionId),
                new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> resultMap) {
                        try {
                            // A reply without "ret" gives null, and the equals call then throws;
                            // the catch below turns that into the same toast.
                            String ret = resultMap.get("ret");
                            if (!ret.equals("ok")) {
                                CMTool.toast("系统异常，请重试！");
                            }
                        } catch (Exception e) {
                            CMTool.toast("系统异常，请重试！");
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        toast("系统异常，请重试！");
                    }

                });

    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_region;
    }


    /**
     * Holds one level's names with 全部 at index 0 and the row to highlight; a null list means the
     * level is cleared and shows no rows.
     */
    private class MyRegionAdapter extends BaseAdapter {
        /**
         * Index 0 is always the 全部 row that each setter inserts, so zero also means nothing is
         * chosen.
         */
        private int m_nSelectedPos = 0;                    //默认选择第一个数据，也就是全部项
        private List<String> m_listRegion;


        public void setProvince() {
            m_listRegion = PoliticalMap.getProvinceList(getResources());
            // The list returned by PoliticalMap must accept add, because 全部 is inserted at the
            // front.
            m_listRegion.add(0, "全部");
            // For example, with [全部, A, B] and m_szProvince "B" the highlight becomes 2; ""
            // matches no name, so it falls back to 0.
            if (m_listRegion.contains(m_szProvince))
                m_nSelectedPos = m_listRegion.indexOf(m_szProvince);
            else
                m_nSelectedPos = 0;
        }

        public void setCity(String province) {
            m_listRegion = PoliticalMap.getCityList(getResources(), province);
            m_listRegion.add(0, "全部");
            if (m_listRegion.contains(m_szCity))
                m_nSelectedPos = m_listRegion.indexOf(m_szCity);
            else
                m_nSelectedPos = 0;
        }

        public void setDistrict(String province, String city) {
            m_listRegion = PoliticalMap.getCountyList(getResources(), province, city);
            m_listRegion.add(0, "全部");
            if (m_listRegion.contains(m_szDistrict))
                m_nSelectedPos = m_listRegion.indexOf(m_szDistrict);
            else
                m_nSelectedPos = 0;
        }

        public void setSelectedPos(int pos) {
            // Only records the row to highlight; getView applies it when rows are drawn.
            m_nSelectedPos = pos;
        }

        public void clearData() {
            // A null list makes getCount return 0, so the ListView shows no rows and getItem is
            // never reached.
            m_listRegion = null;
            m_nSelectedPos = 0;
        }

        @Override
        public int getCount() {
            return m_listRegion == null ? 0 : m_listRegion.size();
        }

        @Override
        public Object getItem(int position) {
            // Only safe while a list is loaded; it is called from item clicks, which can only
            // happen on rows that exist.
            return m_listRegion.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public final class ViewHolder {
            public TextView m_textPlace;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled, with the holder kept in the view's tag so
            // findViewById is not repeated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
                holder.m_textPlace = convertView.findViewById(R.id.text_place);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String szPlace = m_listRegion.get(position);
            holder.m_textPlace.setText(szPlace);
            // 选中项使用不同的背景
            if (position == m_nSelectedPos) {
                holder.m_textPlace.setBackgroundResource(R.drawable.bg_place_liston);
            } else {
                holder.m_textPlace.setBackgroundResource(R.drawable.bg_place_list);
            }
            return convertView;
        }

    }

}
