/*
 * Shows a statistics dashboard for spaces, filtered by a type picked in a grid whose cells come
 * from a JSON list stored under the "CB" preference key, with a synthetic first entry of id "0". A
 * grid click stores the picked id under "orgSpaceTypeId" and the picked name in the static m_Type,
 * then setRefresh runs FetchOrgDetail. That call reads the stored id back and, when a user is
 * logged in, adds their province, city and region. It sends the request and keeps the first
 * returned record as m_Model. updateUI then fills the summary text views, parses the record's
 * spaces JSON into the list adapter and its org-type JSON into the pie chart. onDestroy clears the
 * stored id.
 */
package cn.jalvira.activity.homePage.entrepreneurship;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.org.OrgActivity;
import cn.jalvira.adapter.EntrepreneurOrgManageAdapter;
import cn.jalvira.adapter.EntrepreneurOrgManageHeaderAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.EntrepreneurEnterTypeEntity;
import cn.jalvira.model.EntrepreneurOrgJoinListEntity;
import cn.jalvira.model.EntrepreneurOrgManageEntity;
import cn.jalvira.model.EntrepreneurTypeListEntity;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.MyListView;
import cn.jalvira.viewModel.UtilModel;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chart listener methods at the end of the class have empty bodies, so tapping a slice only
 * highlights it, which setHighlightPerTapEnabled allows.
 */
public class EntrepreneurOrgManageActivity extends BaseActivity implements OnChartValueSelectedListener {
    private MyApplication m_application;
    private TextView m_textSpaceNum;//产业园个数
    private TextView m_textSpaceSumArea;//总面积
    private TextView m_textEnterArea;//入驻面积
    private TextView m_textCurrentRate;//入驻率
    private TextView m_textFloatRate;//未入驻率
    private TextView m_textSpaceCehatchNum;//孵化产品
    private TextView m_textSpaceOrgNum;//企业入驻

    private MyListView m_listview;
    /**
     * Raw type list read from preferences; m_lists is this list with a synthetic head entry put in
     * front.
     */
    private List<EntrepreneurTypeListEntity> m_listAll;
    private EntrepreneurOrgManageHeaderAdapter m_adapter;
    /**
     * Reassigned to a new object on each pass of the spaces loop in updateUI, so rows already
     * added to m_JoinList are never overwritten.
     */
    private EntrepreneurOrgJoinListEntity m_entity;
    private EntrepreneurOrgManageAdapter m_adapterArea;
    private EntrepreneurOrgManageEntity m_Model;
    /**
     * Backs the grid. Index 0 is always the synthetic head entry with base_Id "0", which
     * FetchOrgDetail falls back to when no type id is stored.
     */
    private List<EntrepreneurTypeListEntity> m_lists;
    /**
     * Rows of the space list. onSuccess clears it before updateUI appends, so repeated refreshes
     * do not pile up rows.
     */
    private List<EntrepreneurOrgJoinListEntity> m_JoinList;
    /**
     * Slices for the pie chart, rebuilt the same way as m_JoinList on each successful fetch.
     */
    private List<EntrepreneurEnterTypeEntity> m_listOrgType;
    private EntrepreneurEnterTypeEntity m_typeEntity;
    /**
     * Static, so the value is shared by every instance and outlives this activity. Each grid click
     * sets it to the picked name, or to "" for the head entry or a blank name.
     */
    protected static String m_Type;

    /**
     * The first refresh, run from loadData, skips the progress dialog; every later refresh, run
     * from a grid click, shows it.
     */
    private boolean m_isFirst = true;
    private ScrollView m_scrollview;

    private PieChart m_pieChat;
    private TextView m_textOrg;
    private GridView m_gridview;

    @Override
    protected void initVariables() {
        m_listAll = new ArrayList<>();
        m_lists = new ArrayList<>();
        m_JoinList = new ArrayList<>();
        m_listOrgType = new ArrayList<>();
        m_application = (MyApplication) getApplication();
        // The loop below calls size() on the result, so the conversion must return a list even
        // when the stored string is the "" default.
        m_listAll = JsonUtil.convertJsonToList(SetMgr.GetString("CB", ""), new TypeToken<List<EntrepreneurTypeListEntity>>() {
        }.getType());
        // Synthetic head entry. Its id "0" parses as type 0 in FetchOrgDetail.
        EntrepreneurTypeListEntity listEntity = new EntrepreneurTypeListEntity();
        listEntity.base_Id = "0";
        listEntity.base_Name = "全部";
        m_lists.add(listEntity);
        for (int i = 0; i < m_listAll.size(); i++) {
            m_lists.add(m_listAll.get(i));
        }
        // The grid opens with the head entry marked as selected.
        m_lists.get(0).m_szIsSelect = true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("政务管理");
        m_gridview = (GridView) getViewById(R.id.gridview);
        m_textOrg = (TextView) getViewById(R.id.text_org);
        m_listview = (MyListView) getViewById(R.id.mylistview);
        m_scrollview = (ScrollView) getViewById(R.id.scrollview);
        m_scrollview.fullScroll(View.FOCUS_UP);
        m_textSpaceNum = (TextView) getViewById(R.id.text_num_count);
        m_textSpaceSumArea = (TextView) getViewById(R.id.text_area_count);
        m_textEnterArea = (TextView) getViewById(R.id.text_join_area);
        m_textCurrentRate = (TextView) getViewById(R.id.text_join_rate);
        m_textFloatRate = (TextView) getViewById(R.id.text_notjoin_rate);
        m_textSpaceCehatchNum = (TextView) getViewById(R.id.text_fh_count);
        m_textSpaceOrgNum = (TextView) getViewById(R.id.text_org_enter_count);
        // Focus is pulled onto this layout so that, as the screen opens, no child further down
        // takes focus and scrolls the ScrollView to itself.
        getViewById(R.id.layout_goto_org).setFocusable(true);
        getViewById(R.id.layout_goto_org).setFocusableInTouchMode(true);
        getViewById(R.id.layout_goto_org).requestFocus();
        //饼图
        m_pieChat = (PieChart) findViewById(R.id.piechat);
        //设置显示百分比
        m_pieChat.setUsePercentValues(true);
        //设置图标描述的展示
        m_pieChat.getDescription().setEnabled(false);
        //图标距离四周距离
        m_pieChat.setExtraOffsets(5, 10, 5, 5);
        //设置拖动阻力速度百分比
        m_pieChat.setDragDecelerationFrictionCoef(0.95f);
        //开启中间圆洞
        m_pieChat.setDrawHoleEnabled(true);
        //设置圆洞的颜色,也就是相当于内环的颜色
        m_pieChat.setHoleColor(Color.WHITE);
        //设置透明圆的颜色,相当于外环的颜色
        m_pieChat.setTransparentCircleColor(Color.WHITE);
        //设置外环的透明度
        m_pieChat.setTransparentCircleAlpha(110);
        // Both radii are percentages of the chart radius, so a 3% translucent ring shows between
        // the 58% hole and the slices.
        m_pieChat.setHoleRadius(58.0f);
        m_pieChat.setTransparentCircleRadius(61.0f);
        m_pieChat.setDrawCenterText(true);
        //设置初始的旋转角度
        m_pieChat.setRotationAngle(0);
        //允许piechat转动
        m_pieChat.setRotationEnabled(true);
        //点击展示
        m_pieChat.setHighlightPerTapEnabled(true);
        m_pieChat.setOnChartValueSelectedListener(this);
        // m_listOrgType is still empty at this point, so the chart starts with an empty data set
        // until updateUI refills it after a fetch.
        setData();
        m_pieChat.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend mlegend = m_pieChat.getLegend();
        mlegend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        mlegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        mlegend.setOrientation(Legend.LegendOrientation.VERTICAL);
        mlegend.setDrawInside(false);
        mlegend.setXEntrySpace(7f);
        mlegend.setYEntrySpace(0f);
        mlegend.setYOffset(0f);
        m_pieChat.setEntryLabelColor(Color.RED);
        m_pieChat.setEntryLabelTextSize(12f);
        // With entry labels off, slice names appear only in the legend; slices show only their
        // percent values.
        m_pieChat.setDrawEntryLabels(false);
        m_adapter = new EntrepreneurOrgManageHeaderAdapter(this, m_lists, R.layout.list_item_entre_grid);
        m_gridview.setAdapter(m_adapter);
        m_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A tap on any other cell first marks the head entry unselected. A tap on the head
                // is passed to changeState only while the head is unselected, so tapping it again
                // does not toggle it.
                if (position != 0) {
                    m_lists.get(0).m_szIsSelect = false;
                    m_adapter.changeState(m_lists.get(position));
                } else if (!m_lists.get(0).m_szIsSelect) {
                    m_adapter.changeState(m_lists.get(position));
                }
                m_Type = !StringUtils.isEmpty(m_lists.get(position).base_Name)
                        && !m_lists.get(position).base_Name.equals("全部") ? m_lists.get(position).base_Name
                        : "";
                // FetchOrgDetail reads this id back. A refresh runs on every tap, including a tap
                // on the cell that is already picked.
                SetMgr.PutString("orgSpaceTypeId", m_lists.get(position).base_Id);
                setRefresh();
            }
        });
        m_textOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpActivity(new Intent(EntrepreneurOrgManageActivity.this, OrgActivity.class));
            }
        });
        m_adapterArea = new EntrepreneurOrgManageAdapter(this, m_JoinList, R.layout.list_item_org_joinarea);
        m_listview.setAdapter(m_adapterArea);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(EntrepreneurOrgManageActivity.this, SpaceActivity.class);
                // The uid here is the "spaceId" value parsed in updateUI.
                intent.putExtra("spaceid", m_JoinList.get(i).getM_szUid());
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    /**
     * Shows the dialog only after the first call; updateUI or the fetch callbacks dismiss it.
     */
    private void setRefresh() {
        if (!m_isFirst)
            CMTool.progressDialogShow(this, true);
        else
            m_isFirst = false;
        //获取创业空间信息
        FetchOrgDetail();
    }

    /**
     * 获取空间信息
     */
    private void FetchOrgDetail() {
        String m_szProvinceVal = "";
        String m_szCityVal = "";
        String m_szRegionVal = "";
        String type = SetMgr.GetString("orgSpaceTypeId", "");
        // Uses the stored id, or the head's "0" when none is stored (for example right after
        // onDestroy cleared it). Long.parseLong throws NumberFormatException if the id is not
        // numeric.
        long orgType = Long.parseLong(StringUtils.isEmpty(type) ? m_lists.get(0).base_Id : type);
        // When no user is logged in, or a field is empty, the location values stay "" and are sent
        // that way.
        if (m_application.IsLogin()) {
            ImsUserInfo imsInfo = m_application.GetLocalUserInfo();
            if (null != imsInfo) {
                m_szProvinceVal = StringUtils.isEmpty(imsInfo.m_szProvince) ? "" : imsInfo.m_szProvince;
                m_szCityVal = StringUtils.isEmpty(imsInfo.m_szCity) ? "" : imsInfo.m_szCity;
                m_szRegionVal = StringUtils.isEmpty(imsInfo.m_szRegion) ? "" : imsInfo.m_szRegion;
            }
        }
        UtilModel.FetchList(EntrepreneurOrgManageActivity.this, UtilHttpRequest.getIEntrepreneurResource().FetchOrgDetail(m_szProvinceVal, m_szCityVal, m_szRegionVal, orgType),new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList array) {
                List<EntrepreneurOrgManageEntity> lists = EntrepreneurOrgManageEntity.parse(array);
                // Only the first record is used. With no records, the summary views keep their
                // previous values and only the loading state ends.
                if(!StringUtils.isEmpty(lists)){
                    m_Model = lists.get(0);
                    m_JoinList.clear();
                    m_listOrgType.clear();
                    updateUI();
                } else {
                    updateSuccessView();
                    CMTool.progressDialogDismiss();
                }
            }

            @Override
            public void onFailure(String message) {
                updateSuccessView();
                CMTool.progressDialogDismiss();
            }
        });



    }


    private void updateUI() {
        // Empty fields show as "0" followed by the unit, e.g. an empty area gives "0㎡" and an
        // empty org count gives "0家".
        m_textSpaceSumArea.setText((StringUtils.isEmpty(m_Model.m_szSpaceSumArea) ? "0" : m_Model.m_szSpaceSumArea) + "㎡");
        m_textEnterArea.setText(StringUtils.isEmpty(m_Model.m_szEnterArea) ? "0" : m_Model.m_szEnterArea);
        m_textCurrentRate.setText((StringUtils.isEmpty(m_Model.m_szCurrentEnterRate) ? "0" : m_Model.m_szCurrentEnterRate) + "%");
        m_textFloatRate.setText((StringUtils.isEmpty(m_Model.m_szFloatRate) ? "0" : m_Model.m_szFloatRate) + "%");
        m_textSpaceCehatchNum.setText(StringUtils.isEmpty(m_Model.m_szSpaceCehatchNum) ? "0" : m_Model.m_szSpaceCehatchNum);
        m_textSpaceOrgNum.setText((StringUtils.isEmpty(m_Model.m_szSpaceOrgNum) ? "0" : m_Model.m_szSpaceOrgNum) + "家");
        String m_szSpaces = m_Model.m_szSpaces;
        // m_szSpaces holds a JSON array string. A missing key on any space throws and ends parsing
        // at that space. Spaces parsed before it stay in m_JoinList, and the adapter is still
        // notified.
        try {
            JSONArray array = new JSONArray(m_szSpaces);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                m_entity = new EntrepreneurOrgJoinListEntity();
                m_entity.m_szUid = object.getString("spaceId");
                m_entity.m_img = object.getString("spacePicture");
                m_entity.m_szSpaceName = object.getString("spaceName");
                // getString throws JSONException when a key is absent; only a present but empty
                // count falls back to "0".
                m_entity.m_ulFhNum = StringUtils.isEmpty(object.getString("spaceCehatchNum")) ? "0" : object.getString("spaceCehatchNum");
                m_entity.m_ulJoinNum = StringUtils.isEmpty(object.getString("spaceOrgNum")) ? "0" : object.getString("spaceOrgNum");
                m_JoinList.add(m_entity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        m_adapterArea.notifyDataSetChanged();
        // The shown space count is the number of rows parsed above, not a server field, so a parse
        // that stops early lowers it.
        m_textSpaceNum.setText(m_JoinList.size() == 0 ? "0" : "" + m_JoinList.size());
        String m_szOrgType = m_Model.m_szOrgType;
        // Parsed like the spaces: a missing key or a non-numeric orgNum throws and stops the loop,
        // keeping the types read before it.
        try {
            JSONArray array = new JSONArray(m_szOrgType);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                m_typeEntity = new EntrepreneurEnterTypeEntity();
                m_typeEntity.m_szOrgType = object.getString("orgType");
                m_typeEntity.m_ulOrgNum = object.getLong("orgNum");
                m_listOrgType.add(m_typeEntity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no org types both chart areas are hidden and the chart keeps its old data.
        // Otherwise it is rebuilt from m_listOrgType.
        if (m_listOrgType.size() == 0) {
            getViewById(R.id.layout_chat_text).setVisibility(View.GONE);
            getViewById(R.id.layout_chat).setVisibility(View.GONE);
        } else {
            getViewById(R.id.layout_chat_text).setVisibility(View.VISIBLE);
            getViewById(R.id.layout_chat).setVisibility(View.VISIBLE);
            setData();
        }
        // Runs on every path through updateUI. On the first refresh the dialog was never shown, so
        // the dismiss has nothing to close.
        updateSuccessView();
        CMTool.progressDialogDismiss();
    }

    /**
     * Each slice value is orgNum × 100. setUsePercentValues(true) draws each slice as its share of
     * the total, so the scale cancels out: counts 3 and 1 give values 300 and 100, drawn as 75%
     * and 25%.
     */
    private void setData() {
        java.util.ArrayList<PieEntry> m_values = new ArrayList<>();
        for (int i = 0; i < m_listOrgType.size(); i++) {
            m_values.add(new PieEntry(m_listOrgType.get(i).getM_ulOrgNum() * 100, m_listOrgType.get(i).getM_szOrgType()));
        }
        PieDataSet dataSet = new PieDataSet(m_values, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        // Five templates plus holo blue form one palette. MPAndroidChart reuses colors in order
        // when there are more slices than colors.
        ArrayList<Integer> colors = new ArrayList<>();
        for (int c : ColorTemplate.JOYFUL_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.COLORFUL_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.LIBERTY_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.PASTEL_COLORS) {
            colors.add(c);
        }
        for (int c : ColorTemplate.VORDIPLOM_COLORS) {
            colors.add(c);
        }
        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        m_pieChat.setData(data);
        // Clears any slice highlighted on the previous data set, since indices may now point to
        // different types.
        m_pieChat.highlightValues(null);
        m_pieChat.invalidate();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_entrepreneur_org;
    }

    @Override
    protected void onDestroy() {
        // Resets the stored type so the next instance falls back to the head's id, matching its
        // grid, which also starts on the head.
        SetMgr.PutString("orgSpaceTypeId", "");
        // The list adapter has its own EventBus registration, which must be released here with the
        // activity.
        m_adapterArea.unregisterEventBus();
        super.onDestroy();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
}
