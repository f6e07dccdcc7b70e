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

/**
 * 技术需求、技术供应的类型下拉框：全部、技术、专利、服务（与“我有/我找技术、专利、服务”对应）。
 */
public class PopupWindowTypeTlg extends PopupWindow {

    private String[] m_arr = new String[]{"全部", "技术", "专利", "服务"};
    private List<String> m_list = new ArrayList<>();
    private Activity m_Context;
    private View m_View;
    private ListView m_listView;

    public PopupWindowTypeTlg(Activity context, View parent, float a, AdapterView.OnItemClickListener listener, String selName) {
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
                // 选中的类型放在第三个参数
                dismiss();//dismiss window
                SelectType("", "", m_list.get(position), "", "", "");
            }
        });

        // 未选过类型时标记“全部”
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
     * 选中一项后回调，由调用者重写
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

        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        this.setBackgroundDrawable(dw);
    }
}
