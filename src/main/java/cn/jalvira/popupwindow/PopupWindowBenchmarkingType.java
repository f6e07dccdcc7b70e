/*
 * Shows a drop-down list of benchmarking type names built from the given models and reports the
 * tapped entry through SelectType. The constructor copies each model's name into m_list in the
 * same order, so one position indexes both m_list and m_listBenchmarkingType. The adapter draws
 * m_list, while the click handler reads the id and district flag from the model at the same
 * position. The entry whose name equals selectedType is highlighted before setData configures the
 * window.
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
import cn.jalvira.model.BenchmarkingTypeModel;
import cn.jalvira.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 对标类别
 */

public class PopupWindowBenchmarkingType extends PopupWindow {

    private PopupwindowTypeListAdapter m_adapter;
    private ListView m_listView;
    private View m_View;
    private Activity m_Context;

    /**
     * Names shown by the adapter, parallel to m_listBenchmarkingType: entry i is the name of model
     * i.
     */
    private List<String> m_list = new ArrayList<>();
    private List<BenchmarkingTypeModel> m_listBenchmarkingType;

    public PopupWindowBenchmarkingType(final Activity context, View parentView, float scale, String selectedType, List<BenchmarkingTypeModel> list) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);

        m_View = inflater.inflate(R.layout.popupwindow_palace, null);
        m_Context = context;
        m_listBenchmarkingType = list;

        for (int i = 0; i < m_listBenchmarkingType.size(); i++) {
            m_list.add(m_listBenchmarkingType.get(i).getM_szName());
        }

        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        m_adapter = new PopupwindowTypeListAdapter(m_Context, m_list, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(m_adapter);

        m_listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                PopupWindowBenchmarkingType.this.dismiss();
                SelectType(m_list.get(position), m_listBenchmarkingType.get(position).getM_szID(), m_listBenchmarkingType.get(position).getM_IsDistrict());
            }
        });

        // The empty-selection check sits inside the loop, so it only runs when the list has
        // entries. A selectedType that matches no name means setSelectItem is never called.
        for (int i = 0; i < m_list.size(); i++) {
            if (StringUtils.isEmpty(selectedType)) {
                m_adapter.setSelectItem(-1);
                break;
            }

            if (m_list.get(i).equals(selectedType)) {
                m_adapter.setSelectItem(i);
                break;
            }
        }

        m_adapter.notifyDataSetChanged();

        setData();
    }

    /**
     * Does nothing here; a subclass that overrides it receives the tapped row's name, id and
     * district flag after dismiss() has run.
     */
    public void SelectType(String typeName, String typeId, long isDistrict) {

    }

    private void setData() {
        setContentView(this.m_View);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        setBackgroundDrawable(dw);
    }

}
