/*
 * Shows one of several fixed option lists in a popup, chosen by the flag string, and reports the
 * tapped option through SelectType. The constructor fills m_list from the array that matches flag
 * and binds it to a local adapter. It then highlights the row equal to selectedType, defaulting to
 * "全部", and configures the window in setData. The click handler shapes its report by the same
 * flag, so the flag given at construction governs both what is listed and what is reported.
 */
package cn.jalvira.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jalvira.R;
import cn.jalvira.adapter.PopupwindowTypeListAdapter;
import cn.jalvira.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 创业两类别
 */

public class PopupWindowEntrepreneurTwoType extends PopupWindow {

    private ListView m_listView;

    private View m_View;

    private Activity m_Context;

    private String[] m_szMeetingType = {"全部", "互联网", "知识产权", "两化融合", "管理体系", "人才培养", "财税咨询", "科技服务", "其他"};

    private String[] m_szMeetingTimer = {"全部", "一个星期内", "两个星期内", "一个月内", "更长"};

    private String[] m_szMeetingPrice = {"全部", "免费", "收费"};

    private String[] m_szPolicyType = {"全部", "申报快讯", "政策快讯"};

    private String[] m_szPolicySystem = {"全部", "国务院", "发改系统", "科技系统", "经信系统", "财政系统", "农业系统", "商务系统", "其他系统"};

    private String[] m_szMoocPrice = {"全部", "免费", "收费"};

    private List<String> m_list = new ArrayList<>();
    /**
     * Kept after construction because the click handler checks it again.
     */
    private String m_szFlag;


    public PopupWindowEntrepreneurTwoType(final Activity context, View parentView, float scale,
                                          String flag, String selectedType) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);

        m_View = inflater.inflate(R.layout.popupwindow_palace, null);
        m_szFlag = flag;
        m_Context = context;

        // flag must be non-null. A flag matching none of these branches leaves m_list empty, so
        // the popup shows no rows.
        if (m_szFlag.equals("活动分类")) {
            for (int i = 0; i < m_szMeetingType.length; i++) {
                m_list.add(m_szMeetingType[i]);
            }
        } else if (m_szFlag.equals("活动时段")) {
            for (int i = 0; i < m_szMeetingTimer.length; i++) {
                m_list.add(m_szMeetingTimer[i]);
            }
        } else if (m_szFlag.equals("活动价格")) {
            for (int i = 0; i < m_szMeetingPrice.length; i++) {
                m_list.add(m_szMeetingPrice[i]);
            }
        } else if (m_szFlag.equals("政策分类")) {
            for (int i = 0; i < m_szPolicyType.length; i++) {
                m_list.add(m_szPolicyType[i]);
            }
        } else if (m_szFlag.equals("幕课价格")) {
            for (int i = 0; i < m_szMoocPrice.length; i++) {
                m_list.add(m_szMoocPrice[i]);
            }
        }

        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        PopupwindowTypeListAdapter m_adapter = new PopupwindowTypeListAdapter(m_Context, m_list, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(m_adapter);

        m_listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                PopupWindowEntrepreneurTwoType.this.dismiss();
                // Time ranges report their index alongside the label
                if (m_szFlag.equals("活动时段")) {
                    // Example: tapping "一个月内" at position 3 calls SelectType("3", "一个月内"), with
                    // the index in the first parameter and the label in the second.
                    SelectType(position + "", m_list.get(position));
                }
                else {
                    // Other flags pass the label first and an empty second argument.
                    SelectType(m_list.get(position), "");
                }
            }
        });

        // Each listed array begins with "全部", so an empty selectedType highlights row 0. A value
        // absent from the chosen array leaves no row highlighted.
        if (StringUtils.isEmpty(selectedType)) {
            selectedType = "全部";
        }

        for (int i = 0; i < m_list.size(); i++) {

            if (m_list.get(i).equals(selectedType)) {
                m_adapter.setSelectItem(i);
                break;
            }
        }

        m_adapter.notifyDataSetChanged();

        setData();
    }

    /**
     * Empty here; an overriding subclass receives two values whose meaning depends on the flag, as
     * set by the click handler.
     */
    public void SelectType(String typeName, String resourceRegionType) {

    }

    /**
     * Sets up a full-width, content-high, focusable window with an opaque ColorDrawable
     * background.
     */
    private void setData() {
        setContentView(this.m_View);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        setBackgroundDrawable(dw);
    }

}
