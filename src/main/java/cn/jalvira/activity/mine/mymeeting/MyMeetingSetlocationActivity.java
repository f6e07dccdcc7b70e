/*
 * Lets the user pick a meeting location as a province, city and district from three cascading
 * popup lists, then hands it back to the calling activity. The starting value arrives in the
 * "SET_TEXT" extra as comma-separated parts. getLoacal parses it into the three selection fields
 * and preloads the city and district adapters. Each row's click handler builds its PopupWindow the
 * first time it is tapped, and picking an item updates the shared fields, refills the lower-level
 * adapters and resets the lower selections. UpdateUI redraws the three labels from those fields,
 * falling back to the location held in MyApplication, and OnBtnOK returns the joined value only
 * when all three parts are concrete.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.PoliticalMap;
import cn.jalvira.utils.StringUtils;

import java.util.List;

/**
 * 我的会议 -> 设置会议地点
 */

public class MyMeetingSetlocationActivity extends BaseActivity {


    @Override
    public int getMainLayout() {
        return R.layout.activity_mymeeting_set_location;
    }

    /**
     * The right title button, labelled 确认 in initViews, confirms the selection through OnBtnOK.
     */
    @Override
    public void action_Right1(View v) {
        OnBtnOK();
    }

    /**
     * Comma-separated location that comes in and goes back out through the "SET_TEXT" extra;
     * OnBtnOK rebuilds it from the three fields below.
     */
    private String m_szLocation = "";                                                               // 会议地点
    /**
     * Each of the three selection fields holds either a region name or "全部", and every handler
     * treats "全部" as nothing chosen at that level.
     */
    private String m_szProvince = "";                                                               // 省份
    private String m_szCity = "";                                                                   // 城市
    private String m_szDistrict = "";                                                               // 区县

    private MyApplication m_application;                                                            // 全局变量

    private PopupWindow m_popupProvince;                                                            // 省份弹出框
    private PopupWindow m_popupCity;                                                                // 城市弹出框
    private PopupWindow m_popupDistrict;                                                            // 区县弹出框

    private TextView m_textProvince;                                                                // 省份
    private TextView m_textCity;                                                                    // 城市
    private TextView m_textDistrict;                                                                // 区县

    /**
     * Each adapter keeps its own list and highlighted row; the city and district lists are
     * refilled whenever the level above them changes.
     */
    private MyRegionAdapter m_adapterProvince;                                                      // 省份列表适配器
    private MyRegionAdapter m_adapterCity;                                                          // 城市列表适配器
    private MyRegionAdapter m_adapterDistrict;                                                      // 区县列表适配器

    private RelativeLayout m_layoutProvince;                                                        // 省份
    private RelativeLayout m_layoutCity;                                                            // 城市
    private RelativeLayout m_layoutDistrict;                                                        // 区县

    @Override
    protected void initVariables() {
        // Null when the caller sends no extra; getLoacal treats null and empty the same way.
        m_szLocation = getIntent().getStringExtra("SET_TEXT");

        m_application = (MyApplication) getApplication();

        m_adapterProvince = new MyRegionAdapter();
        m_adapterCity = new MyRegionAdapter();
        m_adapterDistrict = new MyRegionAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("会议地点");

        setShowRight1(true);
        setTvRight1("确认");

        m_layoutProvince = (RelativeLayout) findViewById(R.id.layout_province);
        m_layoutCity = (RelativeLayout) findViewById(R.id.layout_city);
        m_layoutDistrict = (RelativeLayout) findViewById(R.id.layout_district);

        m_textProvince = (TextView) findViewById(R.id.text_province);
        m_textCity = (TextView) findViewById(R.id.text_city);
        m_textDistrict = (TextView) findViewById(R.id.text_district);


        // Needs the adapters created in initVariables, because it may call setCity and setDistrict
        // on them, and must come before UpdateUI, which shows the fields it fills.
        getLoacal();

        UpdateUI();

        m_layoutProvince.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {


                // The popup and its item listener are created once, on the first tap, and the same
                // instance is reused on every later tap.
                if (m_popupProvince == null) {
                    View popupView = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);

                    m_popupProvince = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A background drawable is set together with outside-touchable so that a touch
                    // outside the popup closes it.
                    m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
                    m_popupProvince.setOutsideTouchable(true);
                    m_popupProvince.setAnimationStyle(R.style.popup_style);


                    ListView listPlace = (ListView) popupView.findViewById(R.id.list_options);
                    // The province list is loaded only here, when the popup is first built; later
                    // taps reuse the loaded list.
                    m_adapterProvince.setProvince();
                    listPlace.setAdapter(m_adapterProvince);

                    listPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            m_adapterProvince.setSelectedPos(position);

                            m_szProvince = (String) m_adapterProvince.getItem(position);

                            // Picking a real province refills the city list for it and preloads
                            // the district list for the city list's first entry, with both
                            // highlights moved to row 0; picking "全部" leaves the lower lists as
                            // they were.
                            if (!"全部".equals(m_szProvince)) {
                                m_adapterCity.setCity(m_szProvince);
                                m_adapterCity.setSelectedPos(0);
                                if (m_adapterCity.getItem(0) != null && !"".equals(m_adapterCity.getItem(0))) {
                                    m_adapterDistrict.setDistrict(m_szProvince, (String) m_adapterCity.getItem(0));
                                } else {
                                    m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
                                }
                                m_adapterDistrict.setSelectedPos(0);
                            }

                            // Any province pick clears city and district, so OnBtnOK rejects the
                            // location until both are chosen again.
                            m_szCity = "全部";
                            m_szDistrict = "全部";

                            UpdateUI();
                            m_popupProvince.dismiss();
                        }
                    });
                }


                // Tapping the row while its popup is open closes it; otherwise the popup is made
                // focusable and shown centred over the screen.
                if (m_popupProvince.isShowing())
                    m_popupProvince.dismiss();
                else {
                    m_popupProvince.setFocusable(true);
                    m_popupProvince.showAtLocation(arg0, Gravity.CENTER, 0, 0);
                }


            }
        });


        m_layoutCity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {


                // Built the same way as the province popup, but no data is loaded here: its
                // adapter was already filled by getLoacal or by the province handler.
                if (m_popupCity == null) {
                    View popupView = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);

                    m_popupCity = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    m_popupCity.setBackgroundDrawable(new BitmapDrawable());
                    m_popupCity.setOutsideTouchable(true);
                    m_popupCity.setAnimationStyle(R.style.popup_style);

                    ListView listPlace = (ListView) popupView.findViewById(R.id.list_options);
                    listPlace.setAdapter(m_adapterCity);

                    listPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            m_adapterCity.setSelectedPos(position);

                            m_szCity = (String) m_adapterCity.getItem(position);

                            // A concrete city refills the district list for that province and
                            // city.
                            if (!"全部".equals(m_szCity)) {

                                m_szDistrict = "";

                                m_adapterDistrict.setDistrict(m_szProvince, m_szCity);

                                if (m_adapterDistrict.getItem(0) != null) {
                                    m_szDistrict = m_adapterDistrict.getItem(0).toString();
                                }

                            }
                            // The district is reset to "全部" after every city pick, so confirming
                            // still needs a choice from the district popup.
                            m_szDistrict = "全部";
                            UpdateUI();
                            m_popupCity.dismiss();
                        }
                    });
                }

                // The city popup opens only once a concrete province is chosen; before that the
                // tap has no visible effect, although the popup is still created.
                if (!m_szProvince.equals("") && !m_szProvince.equals("全部")) {
                    if (m_popupCity.isShowing())
                        m_popupCity.dismiss();
                    else {
                        m_popupCity.setFocusable(true);
                        m_popupCity.showAtLocation(arg0, Gravity.CENTER, 0, 0);
                    }
                }
            }
        });


        m_layoutDistrict.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                if (m_popupDistrict == null) {
                    // 初始new一个
                    View popupView = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);

                    m_popupDistrict = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    m_popupDistrict.setBackgroundDrawable(new BitmapDrawable());
                    m_popupDistrict.setOutsideTouchable(true);
                    m_popupDistrict.setAnimationStyle(R.style.popup_style);

                    ListView listPlace = (ListView) popupView.findViewById(R.id.list_options);
                    listPlace.setAdapter(m_adapterDistrict);

                    listPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            m_adapterDistrict.setSelectedPos(position);

                            m_szDistrict = (String) m_adapterDistrict.getItem(position);

                            UpdateUI();

                            m_popupDistrict.dismiss();
                        }
                    });
                }

                // As with cities, the district popup opens only after a concrete city has been
                // chosen.
                if (!m_szCity.equals("") && !m_szCity.equals("全部")) {
                    if (m_popupDistrict.isShowing())
                        m_popupDistrict.dismiss();
                    else {
                        m_popupDistrict.setFocusable(true);
                        m_popupDistrict.showAtLocation(arg0, Gravity.CENTER, 0, 0);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }


    /**
     * 获取预设值
     */
    private void getLoacal() {

        String szLocation = m_szLocation;

        if (szLocation != null && !szLocation.equals("")) {

            // For example "A, B, C" splits into "A", " B" and " C", and trim turns these into A, B
            // and C.
            String[] arrSplit = szLocation.split(",");

            m_szProvince = arrSplit[0].trim();
            m_szCity = arrSplit[1].trim();
            m_szDistrict = arrSplit[2].trim();

            // Province and city are normalised through PoliticalMap name lookups, the city looked
            // up within the resolved province; the district is kept exactly as it was passed in.
            m_szProvince = PoliticalMap.getProvinceName(getResources(), m_szProvince);
            m_szCity = PoliticalMap.getCityName(getResources(), m_szProvince, m_szCity);

            // A level whose lookup came back empty becomes "全部", so it shows as unselected and
            // blocks confirmation.
            m_szProvince = StringUtils.isEmpty(m_szProvince) ? "全部" : m_szProvince;
            m_szCity = StringUtils.isEmpty(m_szCity) ? "全部" : m_szCity;
            m_szDistrict = StringUtils.isEmpty(m_szDistrict) ? "全部" : m_szDistrict;

            // The lower lists are preloaded only for concrete levels, so the city and district
            // popups show the right entries when first opened.
            if (!m_szProvince.equals("全部"))
                m_adapterCity.setCity(m_szProvince);

            if (!m_szCity.equals("全部"))
                m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
        } else {
            // With no preset value, all three levels start as "全部".
            m_szProvince = "全部";
            m_szCity = "全部";
            m_szDistrict = "全部";
        }
    }

    /**
     * 更新UI
     */
    private void UpdateUI() {
        // Normalises the shared location province so that the comparisons below see "" whenever
        // StringUtils reports it as empty.
        MyApplication.m_szLocationProvince = StringUtils.isEmpty(MyApplication.m_szLocationProvince) ? "" : MyApplication.m_szLocationProvince;

        // An empty province falls back to the province stored in MyApplication.
        m_szProvince = m_szProvince.equals("") ? MyApplication.m_szLocationProvince : m_szProvince;

        m_textProvince.setText(m_szProvince);

        // When the shown province differs from the stored one, city and district show their own
        // values; when it matches, an empty city or district is filled from MyApplication's stored
        // city and district.
        if (m_szProvince.equals("") || !m_szProvince.equals(MyApplication.m_szLocationProvince)) {

            m_textCity.setText(m_szCity.equals("") ? "" : m_szCity);
            m_textDistrict.setText(m_szDistrict.equals("") ? "" : m_szDistrict);
        } else {

            m_textCity.setText(m_szCity.equals("") ? MyApplication.m_szLocationCity : m_szCity);
            m_textDistrict.setText(m_szDistrict.equals("") ? MyApplication.m_szLocationDistrict : m_szDistrict);
        }

    }

    private void OnBtnOK() {
        // Rebuilt from scratch on each press, so a rejected attempt leaves no partial text behind.
        m_szLocation = "";

        // Each level must be non-empty and not "全部" before the next level is checked; the first
        // one that fails shows the same toast and the activity stays open.
        if (!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince)) {
            m_szLocation += m_szProvince + ",";

            if (!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity)) {
                m_szLocation += m_szCity + ",";

                if (!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict)) {
                    m_szLocation += m_szDistrict + ",";
                } else {
                    toast("请输入会议地点");
                    return;
                }
            } else {
                toast("请输入会议地点");
                return;
            }
        } else {
            toast("请输入会议地点");
            return;
        }

        // Every part was appended with a trailing comma, so the last one is cut: province A, city
        // B and district C give "A,B,C," and then "A,B,C".
        if (m_szLocation.length() > 0) {
            m_szLocation = m_szLocation.substring(0, m_szLocation.length() - 1);
        }

        // The result goes back under the same "SET_TEXT" key that initVariables reads, so the
        // caller can pass it in again next time.
        Intent intent = new Intent();
        intent.putExtra("SET_TEXT", m_szLocation);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * List adapter shared by the three popups; each instance holds one level's names plus the
     * index of the highlighted row.
     */
    private class MyRegionAdapter extends BaseAdapter {
        private List<String> m_listRegion;               //栏目集合
        private int m_nSelectedPos = 0;                  //选中项

        public void setProvince() {
            m_listRegion = PoliticalMap.getProvinceList(getResources());

            // "全部" is put at index 0, so real region names start at index 1, and the selected
            // index is counted over this extended list.
            m_listRegion.add(0, "全部");

            // The stored location province is highlighted only when the current province equals
            // it; otherwise row 0 ("全部") is highlighted.
            if (m_listRegion != null && m_szProvince.equals(m_application.m_szLocationProvince))
                m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationProvince);
            else
                m_nSelectedPos = 0;
        }

        public void setCity(String szProvinceName) {
            m_listRegion = PoliticalMap.getCityList(getResources(), szProvinceName);

            m_listRegion.add(0, "全部");

            // Highlights the stored location city only when both the province and the current city
            // match MyApplication's stored values.
            if (m_listRegion != null && szProvinceName.equals(m_application.m_szLocationProvince)) {
                if (m_szCity.equals(m_application.m_szLocationCity))
                    m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationCity);
            } else
                m_nSelectedPos = 0;
        }

        public void setDistrict(String szProvinceName, String szCityName) {
            m_listRegion = PoliticalMap.getCountyList(getResources(), szProvinceName, szCityName);

            m_listRegion.add(0, "全部");

            // The district highlight follows the stored location only when both province and city
            // match it and the current district is empty or equal to the stored one.
            if (m_listRegion != null && szProvinceName.equals(m_application.m_szLocationProvince) && szCityName.equals(m_application.m_szLocationCity)) {
                if (m_szDistrict.equals("") || m_szDistrict.equals(m_application.m_szLocationDistrict))
                    m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationDistrict);
            } else
                m_nSelectedPos = 0;
        }

        public void setSelectedPos(int position) {
            m_nSelectedPos = position;
        }

        /**
         * Reports zero rows until one of the set methods has loaded a list.
         */
        public int getCount() {
            if (m_listRegion == null)
                return 0;

            return m_listRegion.size();
        }

        public Object getItem(int position) {
            return m_listRegion.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are inflated only when no recycled view is passed in; a recycled view
            // returns its holder through its tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);

                holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.m_textPlace.setText(m_listRegion.get(position));

            // Only the selected row gets the red background and white text; the others are reset
            // explicitly, because a recycled view may still carry the highlight from an earlier
            // row.
            if (position == m_nSelectedPos) {
                holder.m_textPlace.setBackgroundResource(R.color.red);
                holder.m_textPlace.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.m_textPlace.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
                holder.m_textPlace.setTextColor(getResources().getColor(R.color.tvc6));
            }

            return convertView;
        }

        public final class ViewHolder {
            public TextView m_textPlace;
        }
    }
}
