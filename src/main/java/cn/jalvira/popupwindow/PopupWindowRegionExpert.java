/*
 * Shows a full-width list of fixed industry-field labels for expert filtering and hands the tapped
 * one to SelectType. The constructor copies m_arr into m_list, binds that list to the adapter,
 * marks the row equal to selName and then sets size, focus and background in setData. A tap
 * dismisses the window before passing the label as the third argument of SelectType.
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

public class PopupWindowRegionExpert extends PopupWindow {
    private List<String> m_list = new ArrayList<>();
    /**
     * The display order of the rows. "全部" at index 0 is the default selection.
     */
    String[] m_arr = new String[]{"全部", "电子信息", "新型材料", "新能源和节能", "环保和资源", "生物医药", "海洋开发", "航空航天", "农林牧业", "采矿冶金", "化学化工", "橡胶塑料", "机械制造", "电气自动化", "安全防护", "轻工纺织", "包装印刷", "仪器仪表", "建材建筑", "食品饮料", "家居用品", "交通运输", "教育休闲", "其他"};
    private Activity m_Context;
    private View m_View;
    private ListView m_listView;

    public PopupWindowRegionExpert(Activity context, View parent, float a, AdapterView.OnItemClickListener listener, String selName) {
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


        // Without a name, the "全部" row is marked. With a name that matches no label, no row is
        // marked.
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
     * Empty here. The click handler puts the label in f_type and "" in every other argument, so a
     * subclass override receives it there.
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
        // Focusable so the popup takes key focus, such as the back key, while it is shown.
        this.setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        this.setBackgroundDrawable(dw);

    }
}
