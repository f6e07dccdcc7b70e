/*
 * Builds one news subscription from user picks and sends it to the server. A two-list popup sets
 * place and department, a level popup sets m_szType, and three popups backed by MyRegionAdapter
 * set province, city and district, with each pick cascading into the adapters further down.
 * UpdateUI redraws rows and labels from these string fields and derives m_nTypeFlag from the level
 * text. The subscribe button then uses that flag to trim and check the region fields and rejects
 * duplicates of marks held in m_application.m_IMCImpl. AddNewsAlert posts the request and, on
 * success, stores and sorts the returned alert in that shared list.
 */
package cn.jalvira.activity.mine.subscribe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.MyNewsDepartmentAdapter;
import cn.jalvira.adapter.MyNewsPlaceAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.INewsResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ImsNewsAlert;
import cn.jalvira.model.ImsNewsAlertMark;
import cn.jalvira.model.ImsNewsSubscribeComparator;
import cn.jalvira.model.PoliticalMap;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新闻订阅编辑界面
 *
 */

public class SubscribeNewsActivity extends BaseActivity {
    private RelativeLayout m_layoutPlace, m_layoutProvince, m_layoutCity, m_layoutDistrict, m_layoutClass;
    private LinearLayout m_layoutLinearProvince, m_layoutLinearCity, m_layoutLinearClass;
    private LinearLayout m_layoutLinearDivider1, m_layoutLinearDivider2, m_layoutLinearTown, m_layoutLinearRegion;
    private TextView m_textPlace, m_textProvince, m_textCity, m_textDistrict, m_textType, m_btnSubscribe, m_btnReset;
    /**
     * Each adapter keeps its own list and highlighted row; the province and level handlers refill
     * the city and district adapters before those popups are opened.
     */
    private MyRegionAdapter m_adapterProvince, m_adapterCity, m_adapterDistrict, m_adapterClass;
    /**
     * Popups are built lazily on the first tap and reused after that; Reset nulls them so the next
     * tap rebuilds them.
     */
    private PopupWindow m_popupPlace, m_popupProvince, m_popupCity, m_popupDistrict, m_popupClass;
    private MyApplication m_application;

    /**
     * An empty string means nothing chosen; UpdateUI shows this as 不限 for place and department.
     */
    private String m_szPlace = "", m_szDepartment = "", m_szProvince = "";
    /**
     * Default level label; UpdateUI writes it into m_szType whenever no level has been chosen.
     */
    private String m_szCity = "", m_szType = "", m_szTypeHint = "订阅省级及中央资讯";
    private String m_szDistrict = "";
    /**
     * Set just before the request and cleared in onSuccess, so a success response is handled at
     * most once.
     */
    private boolean m_bSubscribe ;
    /**
     * Set once a request has been sent; nothing in this class sets it back, so later taps on the
     * subscribe button are ignored.
     */
    private boolean m_bClick = false;
    /**
     * -1 is set when the central place is picked, and 0, 1 or 2 are set by UpdateUI for the
     * province, city and district levels; as an int field it starts at 0.
     */
    private int m_nTypeFlag ;

    @Override
    protected void initVariables() {
        // The adapters exist before any popup does, so handlers can fill the city and district
        // lists before their popups are first shown.
        m_application = (MyApplication) getApplication();
        m_adapterProvince = new MyRegionAdapter();
        m_adapterCity = new MyRegionAdapter();
        m_adapterDistrict = new MyRegionAdapter();
        m_adapterClass = new MyRegionAdapter();
    }

    @Override
   protected void initViews(Bundle savedInstanceState) {
        setTitle("政策订阅");
        m_layoutPlace = (RelativeLayout) findViewById(R.id.layout_place);
        m_layoutProvince = (RelativeLayout) findViewById(R.id.layout_province);
        m_layoutCity = (RelativeLayout) findViewById(R.id.layout_city);
        m_layoutDistrict = (RelativeLayout) findViewById(R.id.layout_district);
        m_layoutClass = (RelativeLayout) findViewById(R.id.layout_class);

        m_layoutLinearRegion = (LinearLayout) findViewById(R.id.layout_region);
        m_layoutLinearProvince = (LinearLayout) findViewById(R.id.linear_province);
        m_layoutLinearCity = (LinearLayout) findViewById(R.id.linear_city);
        m_layoutLinearClass = (LinearLayout) findViewById(R.id.linear_class);
        m_layoutLinearDivider1 = (LinearLayout) findViewById(R.id.layout_divider1);
        m_layoutLinearDivider2 = (LinearLayout) findViewById(R.id.layout_divider2);
        m_layoutLinearTown = (LinearLayout) findViewById(R.id.layout_town);

        m_textPlace = (TextView) findViewById(R.id.text_place);
        m_textProvince = (TextView) findViewById(R.id.text_province);
        m_textCity = (TextView) findViewById(R.id.text_city);
        m_textDistrict = (TextView) findViewById(R.id.text_district);
        m_textType = (TextView) findViewById(R.id.text_class);

        m_btnSubscribe = (TextView) getViewById(R.id.btn_subsrcibe);
        m_btnReset = (TextView) getViewById(R.id.btn_reset);
        m_btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Reset();
            }
        });

        // Listeners come first, then UpdateUI. With every selection empty, UpdateUI hides the
        // region rows, shows the default level and preloads the location province.
        InitListeners();
        UpdateUI();
    }

    @Override
    protected void loadData() {
        // No data is fetched here; the screen works only from local picks and location values on
        // m_application.
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_subscibe_news;
    }

    public void  OnC2SReceivedPacket(CmdPacket cmdPacket)
    {
        // Only the XNS_IM / NEWS_ALERT pair is routed on; any other packet is ignored.
        String szXns =  cmdPacket.GetXns();
        String szCmd =  cmdPacket.GetCmd();

        if (szXns.equals("XNS_IM") && szCmd.equals("NEWS_ALERT")){
            OnNewsAlert(cmdPacket);}
    }
    private  void OnNewsAlert(CmdPacket cmdPacket){
    }

    // 添加订阅成功提示
    public void SubScribeAlertDialog() {
        // Not cancelable, so only the confirm button closes it, and confirm also closes the screen
        // with a slide-out animation.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("成功添加订阅");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SubscribeNewsActivity.this.finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    public void UNSubScribeAlertDialog() {
        // Shown when the duplicate scan matches an existing mark; confirm only closes the dialog,
        // so the user stays on the screen to change the choice.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("已经添加了相同的订阅");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }
    private void InitListeners() {
        m_layoutPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside-touch dismissal of a PopupWindow needs a background drawable, so an
                // empty BitmapDrawable is set before setOutsideTouchable.
                if (m_popupPlace == null) {
                    View popupView = getLayoutInflater().inflate(R.layout.popup_newsalert_place, null);
                    m_popupPlace = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    m_popupPlace.setBackgroundDrawable(new BitmapDrawable());
                    m_popupPlace.setOutsideTouchable(true);
                    m_popupPlace.setAnimationStyle(R.style.popup_style);

                    ListView list_place = (ListView) popupView.findViewById(R.id.list_place);
                    final MyNewsPlaceAdapter adapterPlace = new MyNewsPlaceAdapter(SubscribeNewsActivity.this);
                    list_place.setAdapter(adapterPlace);

                    ListView list_department = (ListView) popupView.findViewById(R.id.list_department);
                    final MyNewsDepartmentAdapter adapterDepartment = new MyNewsDepartmentAdapter(SubscribeNewsActivity.this);
                    list_department.setAdapter(adapterDepartment);

                    list_place.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Index 0 (不限) clears place, department, province and city and closes
                            // at once. Index 1 is central (flag -1) and 2 is local (flag 0); both
                            // keep the popup open so a department can be picked from the list that
                            // setCentralOrLocal(i) switched to.
                            adapterPlace.setSelectedPos(i);
                            adapterPlace.notifyDataSetInvalidated();

                            adapterDepartment.setCentralOrLocal(i);
                            adapterDepartment.notifyDataSetInvalidated();
                            adapterDepartment.setSelectedPos(0);

                            if (i == 0) {
                                m_szPlace = "";
                                m_szProvince ="" ;
                                m_szCity = "";
                                m_szDepartment = "";
                                m_popupPlace.dismiss();
                                UpdateUI();
                            } else if (i == 1) {
                                m_szPlace = "中央";
                                m_nTypeFlag = -1;
                            }  else if (i == 2) {
                                m_szPlace = "地方";
                                m_nTypeFlag = 0;
                            }
                        }
                    });

                    list_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            adapterDepartment.setSelectedPos(i);

                            // 中央刷新地方
                            if (adapterPlace.getSelectedPos() == 1) {
                                m_szProvince = "";
                                m_szCity = "";
                                m_szDistrict = "";
                            }

                            // Row 0 of the department list means any department and is stored as
                            // empty, so the label then reads place-不限.
                            if (i == 0) {
                                m_szDepartment = "";
                            } else {
                                m_szDepartment = adapterDepartment.getItem(i).toString();
                            }
                            m_popupPlace.dismiss();
                            UpdateUI();
                        }
                    });
                }

                // A second tap on the same row closes an open popup instead of showing it again.
                if (m_popupPlace.isShowing()) {
                    m_popupPlace.dismiss();
                } else {
                    m_popupPlace.setFocusable(true);
                    m_popupPlace.showAsDropDown(m_layoutPlace);
                }
            }
        });

        m_layoutClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_popupClass == null) {
                    View popupView = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupClass = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    m_popupClass.setBackgroundDrawable(new BitmapDrawable());
                    m_popupClass.setOutsideTouchable(true);
                    m_popupClass.setAnimationStyle(R.style.popup_style);

                    ListView list_options = (ListView) popupView.findViewById(R.id.list_options);
                    // Loads the level list and resets the highlight to row 0; this runs only when
                    // the popup is first built.
                    m_adapterClass.setCalss();
                    list_options.setAdapter(m_adapterClass);
                    list_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            m_adapterClass.setSelectedPos(position);
                           m_szType = (String) m_adapterClass.getItem(position);

                            // Rows 1, 4 and 7 prefill the city list by falling back from chosen
                            // province to located province to user-info province to 山东省. Rows 2
                            // and 5 prefill city and district lists, taking chosen values where
                            // set and location values otherwise. For example, with nothing chosen
                            // they load cities of the located province and districts of the
                            // located city. Other rows leave both adapters unchanged.
                            if (position == 1 || position == 4 || position == 7) {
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
                            }else{
                                if (position == 2||position == 5){
                                    if (m_szProvince.equals("")&&m_szCity.equals("")) {
                                        m_adapterCity.setCity(m_application.m_szLocationProvince);
                                        m_adapterDistrict.setDistrict(m_application.m_szLocationProvince,m_application.m_szLocationCity);
                                    } else if(!m_szProvince.equals("")&&m_szCity.equals("")){
                                        m_adapterCity.setCity(m_szProvince);
                                        m_adapterDistrict.setDistrict(m_szProvince,m_application.m_szLocationCity);

                                    }else if (m_szProvince.equals("") && !m_szCity.equals("")) {
                                        m_adapterCity.setCity(m_application.m_szLocationProvince);
                                        m_adapterDistrict.setDistrict(m_application.m_szLocationProvince,m_szCity);
                                    }else{
                                        m_adapterCity.setCity(m_szProvince);
                                        m_adapterDistrict.setDistrict(m_szProvince,m_szCity);
                                    }

                                }
                            }
                            // The level itself is recomputed in UpdateUI from the m_szType text,
                            // not from the row position.
                            UpdateUI();
                            m_popupClass.dismiss();
                        }
                    });
            }

                if (m_popupClass.isShowing()) {
                    m_popupClass.dismiss();
                } else {
                    m_popupClass.setFocusable(true);
                    m_popupClass.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        });

        m_layoutProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_popupProvince == null) {
                    View popupView = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupProvince = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
                    m_popupProvince.setOutsideTouchable(true);
                    m_popupProvince.setAnimationStyle(R.style.popup_style);

                    ListView list_options = (ListView) popupView.findViewById(R.id.list_options);
                    m_adapterProvince.setProvince();
                    list_options.setAdapter(m_adapterProvince);
                    list_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            m_adapterProvince.setSelectedPos(i);
                            // Picking a province cascades down the chain. For example, a city list
                            // [C1, C2] sets m_szCity to C1, reloads districts for (province, C1)
                            // and takes its first entry, or "" if it has none. When the city list
                            // is empty, districts are loaded with the previous m_szCity, and
                            // m_szCity then becomes "".
                            m_szProvince = (String) m_adapterProvince.getItem(i);

                            m_adapterCity.setCity(m_szProvince);
                            m_adapterCity.setSelectedPos(0);
                            Object firstCity = m_adapterCity.getCount() > 0 ? m_adapterCity.getItem(0) : null;
                            if (firstCity==null||"".equals(firstCity)){
                                m_adapterDistrict.setDistrict(m_szProvince,m_szCity);
                            }else{
                                m_adapterDistrict.setDistrict(m_szProvince,(String)firstCity);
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
                    m_popupProvince.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        });

        m_layoutCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_popupCity == null) {
                    View popupView = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupCity = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    m_popupCity.setBackgroundDrawable(new BitmapDrawable());
                    m_popupCity.setOutsideTouchable(true);
                    m_popupCity.setAnimationStyle(R.style.popup_style);

                    ListView list_options = (ListView) popupView.findViewById(R.id.list_options);
                    list_options.setAdapter(m_adapterCity);
                    list_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            m_adapterCity.setSelectedPos(i);
                            // A new city invalidates the old district, so it becomes the first
                            // district of that city, or "" when the list is empty.
                            m_szCity = (String) m_adapterCity.getItem(i);

                            m_szDistrict = "";
                            m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
                            if (m_adapterDistrict.getCount() > 0 && m_adapterDistrict.getItem(0) != null)
                                m_szDistrict = m_adapterDistrict.getItem(0).toString();
                            UpdateUI();

                            m_popupCity.dismiss();
                        }
                    });
                }

                // The popup is built even without a province, but it is shown only once a province
                // is set, because until then the city list has nothing to match.
                if (m_szProvince.equals(""))
                    return;

                if (m_popupCity.isShowing()) {
                    m_popupCity.dismiss();
                } else {
                    m_popupCity.setFocusable(true);
                    m_popupCity.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        });

        m_layoutDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_popupDistrict == null) {
                    View popupView = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                    m_popupDistrict = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    m_popupDistrict.setBackgroundDrawable(new BitmapDrawable());
                    m_popupDistrict.setOutsideTouchable(true);
                    m_popupDistrict.setAnimationStyle(R.style.popup_style);

                    ListView list_options = (ListView) popupView.findViewById(R.id.list_options);
                    list_options.setAdapter(m_adapterDistrict);
                    list_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            m_adapterDistrict.setSelectedPos(i);
                           m_szDistrict = (String) m_adapterDistrict.getItem(i);
                            UpdateUI();

                            m_popupDistrict.dismiss();
                        }
                    });
                }

                // Same gate one level down: the district popup is shown only after a city is set.
                if (m_szCity.equals(""))
                    return;

                if (m_popupDistrict.isShowing()) {
                    m_popupDistrict.dismiss();
                } else {
                    m_popupDistrict.setFocusable(true);
                    m_popupDistrict.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        });

        m_btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!m_bClick)
                {
                // With 10 or more stored marks the screen shows a message and closes without
                // sending.
                if (m_application.m_IMCImpl.GetNewsAlertMark().size() >= 10) {
                    toast("最多可以订阅10条");
                    finish();
                    return;
                }
                if (m_szPlace.equals("")) {
                    toast("请选择系统");
                    return;
                }
                // The flag trims the region to the chosen level: level 0 keeps only the province,
                // and level 1 drops the district. Level 1 then requires a city, and level 2
                // requires both city and district. Flag -1 skips all of these checks.
                if(m_nTypeFlag == 0)
                {
                    m_szCity = "";
                    m_szDistrict ="";
                }
                if(m_nTypeFlag == 1)
                {
                    m_szDistrict ="";
                }
                if(m_nTypeFlag == 1 ||m_nTypeFlag ==2)
                {
                    if (m_szCity.equals("") ) {
                    toast("请选择地市");
                    return;}
                }
                if(m_nTypeFlag == 2)
                {
                    if (m_szDistrict.equals("") ) {
                    toast("请选择区县");
                    return;
                }
            }

                // The level is read from the label, not from m_szType. For a central place
                // UpdateUI skips the level block after clearLinear has blanked the label, so the
                // type is "".
                String szClass = m_textType.getText().toString();

                // 本地订阅是否重复判断
                for (ImsNewsAlertMark i : m_application.m_IMCImpl.GetNewsAlertMark()) {
                    if (i.m_imsNewsAlert.m_strPlace.equals(m_szPlace)
                            && i.m_imsNewsAlert.m_strDepartment.equals(m_szDepartment)
                            && i.m_imsNewsAlert.m_strType.equals(szClass)) {
                        if (m_szProvince != null && !m_szProvince.equals("")) {
                            if (i.m_imsNewsAlert.m_strProvince.equals(m_szProvince)) {
                                if (m_szCity != null && !"".equals(m_szCity)) {
                                    if (i.m_imsNewsAlert.m_strCity.equals(m_szCity)) {
                                        if (m_szDistrict != null && !"".equals(m_szDistrict)) {
                                            if (i.m_imsNewsAlert.m_strDistrict.equals(m_szDistrict)) {
                                                UNSubScribeAlertDialog();
                                                return;
                                            }
                                        }else{
                                            UNSubScribeAlertDialog();
                                            return;
                                        }
                                    }
                                } else {
                                    UNSubScribeAlertDialog();
                                    return;
                                }
                            }
                        } else {
                            UNSubScribeAlertDialog();
                            return;
                        }
                    }
                }
                m_bSubscribe = true;
                ImsNewsAlert imsNewsAlert = new ImsNewsAlert();
                imsNewsAlert.m_strPlace = m_szPlace;
                imsNewsAlert.m_strDepartment = m_szDepartment;
                imsNewsAlert.m_strProvince = m_szProvince;
                imsNewsAlert.m_strCity = m_szCity;
                imsNewsAlert.m_strDistrict=m_szDistrict;
                // The type is taken from the label again, matching szClass used in the duplicate
                // scan.
                imsNewsAlert.m_strType = m_textType.getText().toString();
                AddNewsAlert(imsNewsAlert);
                    // Set right after sending, whatever the result, so a second tap cannot send
                    // again while the request is pending.
                    m_bClick = true;

            }
        }
        });
    }

    public void AddNewsAlert(ImsNewsAlert imsNewsAlert) {
        // The request carries the session id followed by type, place, department, province, city
        // and district, in that order. PolicyViewModel runs it and reports back through the
        // callback below.
        INewsResource iNewsResource = UtilHttpRequest.getINewsResources();
        PolicyViewModel.AddNewsAlert(
                this,
                iNewsResource.AddNewsAlert(m_application.m_szSessionId,
                        imsNewsAlert.m_strType,
                        imsNewsAlert.m_strPlace,
                        imsNewsAlert.m_strDepartment,
                        imsNewsAlert.m_strProvince,
                        imsNewsAlert.m_strCity,
                        imsNewsAlert.m_strDistrict),
                new ResultArrayCallBackNew() {
                    @Override
                    public void onSuccess(ArrayList list) {
                        if (m_bSubscribe) {
                            m_bSubscribe = false;

                            ImsNewsAlertMark imsNewsAlertMark = null;
                            long ulAlertID;
                            // The first element of the returned list is taken as the created
                            // alert. If a stored mark already has its id, the last such mark is
                            // kept and nothing is added; otherwise the alert is wrapped and
                            // appended.
                            ulAlertID = ((ImsNewsAlert) list.get(0)).m_ulAlertID;
                            for (ImsNewsAlertMark i : m_application.m_IMCImpl.GetNewsAlertMark()) {
                                if (i.m_imsNewsAlert.m_ulAlertID==ulAlertID) {
                                    imsNewsAlertMark=i;
                                }
                            }

                            if (imsNewsAlertMark == null) {
                                imsNewsAlertMark = new ImsNewsAlertMark();
                                imsNewsAlertMark.m_imsNewsAlert = (ImsNewsAlert) list.get(0);
                                m_application.m_IMCImpl.GetNewsAlertMark().add(imsNewsAlertMark);
                            }

                            ImsNewsSubscribeComparator imsNewsSubscribeComparator = new ImsNewsSubscribeComparator();
                            // The shared list is re-sorted after every add, so other readers see
                            // it in comparator order.
                            Collections.sort(m_application.m_IMCImpl.GetNewsAlertMark(), imsNewsSubscribeComparator);

                            SubScribeAlertDialog();
                        }
                    }
                    @Override
                    public void onFailure(String msg) {
                    }
                }
        );
    }
    private void PopCmdPacket(CmdPacket cmdPacket) {
    }

    //更新UI
    private void UpdateUI() {
        // The level and region rows are shown only for the local place 地方; for 不限 or central they
        // are hidden.
        if (!m_szPlace.equals("地方")) {
            m_layoutLinearRegion.setVisibility(View.GONE);
            m_layoutLinearClass.setVisibility(View.GONE);
        }else{
            m_layoutLinearClass.setVisibility(View.VISIBLE);
            m_layoutLinearRegion.setVisibility(View.VISIBLE);

        }
        // 恢复
        clearLinear();
        // 设置级别显示
        if (m_nTypeFlag != -1) {
            // The level strings map to flag 0 (province row), 1 (province and city) or 2
            // (province, city and district). "" maps to 0. Any other string leaves the flag
            // unchanged and shows no level row.
            if (m_szType.equals("") || m_szType.equals("订阅省级及中央资讯") || m_szType.equals("只订阅省级资讯") || m_szType.equals("订阅省级及所辖地市、区县级资讯"))
            {
                m_layoutLinearProvince.setVisibility(View.VISIBLE);
                m_nTypeFlag = 0;
            }
            else if (m_szType.equals("订阅市级及省级、中央资讯") || m_szType.equals("订阅市级及所辖区县级资讯") || m_szType.equals("只订阅市级资讯"))
            {
                m_layoutLinearProvince.setVisibility(View.VISIBLE);
                m_layoutLinearDivider1.setVisibility(View.VISIBLE);
                m_layoutLinearCity.setVisibility(View.VISIBLE);
                m_nTypeFlag = 1;

            }else if (m_szType.equals("订阅区县及市级、省级、中央资讯") || m_szType.equals("只订阅区县级资讯"))
            {
                m_layoutLinearProvince.setVisibility(View.VISIBLE);
                m_layoutLinearDivider1.setVisibility(View.VISIBLE);
                m_layoutLinearCity.setVisibility(View.VISIBLE);
                m_layoutLinearTown.setVisibility(View.VISIBLE);
                m_layoutLinearDivider2.setVisibility(View.VISIBLE);
                m_nTypeFlag = 2;

            }

            // The hint is stored back into m_szType, so the default level is what gets displayed
            // and sent.
            m_szType = (!m_szType.equals("")) ? m_szType : m_szTypeHint;
            m_textType.setText(m_szType);

            // 设置省份
            String szProvince = StringUtils.isEmpty(m_application.m_szLocationProvince) ? "" : m_application.m_szLocationProvince;
            // The location province is written into the field, not only shown, so the subscription
            // has a province without any pick.
            m_szProvince = (!m_szProvince.equals("")) ? m_szProvince : szProvince;
            m_textProvince.setText(m_szProvince);

            // 设置城市区县
            if (m_szProvince.equals("") || m_szProvince.equals(m_application.m_szLocationProvince)) {
                String szCity = m_szCity.equals("") ? m_application.m_szLocationCity : m_szCity;
                m_textCity.setText(szCity);

               String szDistrict = m_szDistrict.equals("") ? (m_application.m_szLocationDistrict) : m_szDistrict;
                m_textDistrict.setText(szDistrict);

                if(m_nTypeFlag == 1)
                {
                    m_szCity = m_szCity.equals("") ? m_application.m_szLocationCity : m_szCity;
                }
                if(m_nTypeFlag == 2)
                {
                    m_szCity = m_szCity.equals("") ? m_application.m_szLocationCity : m_szCity;
                    m_szDistrict = m_szDistrict.equals("") ? (m_application.m_szLocationDistrict) : m_szDistrict;
                }

            } else
                    {
                        String szCity = m_szCity.equals("") ? "" : m_szCity;
                        m_textCity.setText(szCity);
                        String szDistrict = m_szDistrict.equals("") ? "" : m_szDistrict;
                        m_textDistrict.setText(szDistrict);
                    }
        }

        // 全局地方显示
        if (!m_szPlace.equals("") && !m_szDepartment.equals(""))
            m_textPlace.setText(m_szPlace + "-" + m_szDepartment);
        else if (!m_szPlace.equals(""))
            m_textPlace.setText(m_szPlace + "-不限");
        else {
            m_textPlace.setText("不限");
        }
    }

    // 重置选择
    private void Reset() {
        // The popups are dropped so they rebuild on the next tap, while the adapters keep their
        // lists. m_nTypeFlag is not reset here, so a previous -1 still skips the level block in
        // UpdateUI.
        m_popupPlace=null;
        m_popupProvince=null;
        m_popupCity=null;
        m_popupDistrict=null;
        m_popupClass=null;

        m_szPlace = "";
        m_szDepartment ="";
        m_szProvince = "";
        m_szCity = "";
        m_szDistrict="";
        m_szType="";
        UpdateUI();
    }

    // 恢复
    private void clearLinear() {
        // Every level row is hidden and every label blanked, so UpdateUI shows only what the
        // current level needs.
        m_layoutLinearProvince.setVisibility(View.GONE);
        m_layoutLinearDivider1.setVisibility(View.GONE);
        m_layoutLinearDivider2.setVisibility(View.GONE);
        m_layoutLinearCity.setVisibility(View.GONE);
        m_layoutLinearTown.setVisibility(View.GONE);

        m_textType.setText("");
        m_textProvince.setText("");
        m_textCity.setText("");
        m_textDistrict.setText("");
    }

    /**
     * String list with one highlighted row; PoliticalMap supplies the lists, and the setters
     * choose which row to highlight.
     */
    private class MyRegionAdapter extends BaseAdapter {
        private List<String> m_listRegion;
        private int m_nSelectedPos = 0;

        public void setCalss() {
            m_listRegion = PoliticalMap.getClassList();
            m_nSelectedPos = 0;
        }

        public void setProvince() {
            m_listRegion = PoliticalMap.getProvinceList(getResources());
            // The location province is highlighted only when it is also the current pick; indexOf
            // returns -1 if it is absent, and then no row is highlighted.
            if (m_listRegion == null || !m_szProvince.equals(m_application.m_szLocationProvince)) {
                m_nSelectedPos = 0;
            } else
                m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationProvince);
        }

        public void setCity(String szProvince) {
            m_listRegion = PoliticalMap.getCityList(getResources(), szProvince);
            // Row 0 is used unless the province is the located one. In that case the location city
            // is highlighted only if it is the current city; otherwise the previous position is
            // kept.
            if (m_listRegion == null || !szProvince.equals(m_application.m_szLocationProvince)) {
                m_nSelectedPos = 0;
            } else if (m_szCity.equals(m_application.m_szLocationCity)) {
                m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationCity);
            }
        }

        public void setDistrict(String szProvince, String szCity) {
            m_listRegion = PoliticalMap.getCountyList(getResources(), szProvince, szCity);
            // Row 0 is used unless province and city both match the location. In that case the
            // location district is highlighted when no district is chosen or the located one is;
            // otherwise the previous position is kept.
            if (m_listRegion == null || szProvince == null || !szProvince.equals(m_application.m_szLocationProvince) || szCity == null || !szCity.equals(m_application.m_szLocationCity)) {
                m_nSelectedPos = 0;
            } else if (m_szDistrict.equals("") || m_szDistrict.equals(m_application.m_szLocationDistrict)) {
                m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationDistrict);
            }
        }

        public void setSelectedPos(int position) {
            m_nSelectedPos = position;
        }

        @Override
        public int getCount() {
            return m_listRegion == null ? 0 : m_listRegion.size();
        }

        @Override
        public Object getItem(int i) {
            // A null list never gets here through the ListView, since getCount reports 0.
            return m_listRegion.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // The row view and its holder are reused through the view tag, so only the text and
            // colors change per row.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
                viewHolder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.m_textPlace.setText(m_listRegion.get(i));

            // The selected row is drawn white on red; every other row gets the default shape and
            // text color again, because reused views may carry the highlight.
            if (i == m_nSelectedPos) {
                viewHolder.m_textPlace.setBackgroundResource(R.color.red);
                viewHolder.m_textPlace.setTextColor(getResources().getColor(R.color.white));
            } else {
                viewHolder.m_textPlace.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
                viewHolder.m_textPlace.setTextColor(getResources().getColor(R.color.tvc3));
            }

            return convertView;
        }

        public final class ViewHolder {
            public TextView m_textPlace;
        }
    }

}
