/*
 * Shows a full-width list of fixed technology-field labels and hands the tapped one to SelectType.
 * The constructor copies m_arr into m_list, binds it to the adapter, marks the row matching
 * selName and applies window settings in setData. Tapping dismisses the window first, then passes
 * the label as the third argument of SelectType.
 */
package cn.jalvira.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jalvira.R;
import cn.jalvira.adapter.PopupwindowTypeListAdapter;
import cn.jalvira.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowRegion extends PopupWindow {

    private Activity m_Context;
    private View m_View;

    private List<String> m_list = new ArrayList<>();
    /**
     * Rows in display order. "全部" comes first and is marked by default when no name is given.
     */
    private String[] m_arr = new String[]{"全部", "电子信息", "生物与医药", "新材料", "新能源与节能", "资源与环境", "高技术服务", "航空航天", "先进制造与自动化", "其他领域"};
    private ListView m_listView;

    public PopupWindowRegion(Activity context, View parent, float a, AdapterView.OnItemClickListener listener, String selName) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        m_View = inflater.inflate(R.layout.popupwindow_palace, null);

        this.m_Context = context;
        //设置数据源
        for (int i = 0; i < m_arr.length; i++) {
            m_list.add(m_arr[i]);
        }


        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        PopupwindowTypeListAdapter adapter = new PopupwindowTypeListAdapter(context, m_list, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();//dismiss window
                SelectType("", "", m_list.get(position), "", "", "");
            }
        });


        // A null or empty selName falls back to "全部", which marks row 0. A name not found in m_arr
        // marks nothing.
        if (StringUtils.isEmpty(selName)) {
            selName = "全部";
        }
        for (int i = 0; i < m_list.size(); i++) {
            if (m_list.get(i).equals(selName)) {
                adapter.setSelectItem(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        setData();
    }

    /**
     * Empty here. The click handler fills only f_type with the label and passes "" for the rest,
     * so an override receives the choice in that argument.
     */
    public void SelectType(String type, String subType, String f_type, String level, String qu, String tag) {
    }


    /**
     * 设置实例参数
     */
    private void setData() {
        setContentView(m_View);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);

        // Opaque light grey in ARGB, set as the popup's background drawable.
        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        this.setBackgroundDrawable(dw);

    }
}
