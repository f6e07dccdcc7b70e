/*
 * Shows a fixed list of five declaration-area labels in a popup and hands the tapped label to
 * SelectType. The constructor copies m_arr into m_list, binds it to the adapter, highlights the
 * row equal to selectedType and then configures the window in setData.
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
import cn.jalvira.adapter.PopupwindowDeclareAreaListAdapter;
import cn.jalvira.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 申报地区
 */

public class PopupWindowDeclareArea extends PopupWindow {

    private ListView m_listView;
    private View m_View;
    private Activity m_Context;
    /**
     * Order matters: "全部" sits at index 0, which is the row highlighted when no selection is
     * passed in.
     */
    private String[] m_arr = {"全部", "中央", "山东省", "济宁市", "县市区"};
    private List<String> m_list = new ArrayList<>();

    public PopupWindowDeclareArea(final Activity context, View parentView, float scale, android.widget.AdapterView.OnItemClickListener itemClickListener, String selectedType) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);

        m_View = inflater.inflate(R.layout.popupwindow_palace, null);
        m_Context = context;

        for (int i = 0; i < m_arr.length; i++) {
            m_list.add(m_arr[i]);
        }

        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        PopupwindowDeclareAreaListAdapter m_adapter = new PopupwindowDeclareAreaListAdapter(m_Context, m_list, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(m_adapter);

        m_listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                PopupWindowDeclareArea.this.dismiss();
                // Dismisses first, then passes only the label; no id or index is reported.
                SelectType(m_list.get(position));
            }
        });

        // An empty selectedType falls back to "全部", so row 0 is highlighted. A value not in m_arr
        // matches nothing, and setSelectItem is never called.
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
     * Does nothing here; an overriding subclass receives the chosen label.
     */
    public void SelectType(String type) {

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
