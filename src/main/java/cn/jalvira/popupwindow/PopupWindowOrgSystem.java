/*
 * Shows a full-width list of administrative-system labels, chosen by flag, and hands the tapped
 * label to SelectType. The constructor picks one of three label arrays, copies it into m_list,
 * binds it to the adapter, marks the row matching selName and then applies window settings in
 * setData. Tapping a row first dismisses the window, then calls SelectType with the label as its
 * second argument.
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
import cn.jalvira.adapter.PopupwindowSystemListAdapter;
import cn.jalvira.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowOrgSystem extends PopupWindow {

    private View m_View;
    private Activity m_Context;

    private ListView m_listView;
    private String[] m_type;
    private List<String> m_list = new ArrayList<>();

    public PopupWindowOrgSystem(Activity context, View parent, float a, AdapterView.OnItemClickListener listener,
                                String selName, String flag) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        m_View = inflater.inflate(R.layout.popupwindow_org_palace, null);

        // flag must be non-null because equals is called on it. "地域" and "中央" each select their
        // own array, and any other value falls back to the list without the "国务院" row.
        if (flag.equals("地域")) {
            m_type = new String[]{"全部", "国务院", "发改系统", "科技系统", "经信系统", "财政系统", "农业系统", "商务系统", "其他系统"};
        } else if (flag.equals("中央")) {
            m_type = new String[]{"全部", "国务院", "发改委", "科技部", "工信部", "财政部", "农业部", "商务部", "其他系统"};
        } else {
            m_type = new String[]{"全部", "发改系统", "科技系统", "经信系统", "财政系统", "农业系统", "商务系统", "其他系统",};
        }

        this.m_Context = context;


        for (int i = 0; i < m_type.length; i++) {
            m_list.add(m_type[i]);
        }

        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        PopupwindowSystemListAdapter adapter = new PopupwindowSystemListAdapter(context, m_list, R.layout.list_item_popupwind_org_palace);
        m_listView.setAdapter(adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();//dismiss window
                SelectType("", m_list.get(position), "", "", "", "");
            }
        });

        // A null or empty selName becomes "全部", so the first row is marked by default. A name that
        // is absent from the chosen array leaves no row marked.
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


    /**
     * Empty here. The click handler calls it with the label in subType and "" in every other
     * argument, so an override in a subclass receives the choice there.
     */
    public void SelectType(String type, String subType, String f_Type, String level, String qu, String tag) {
    }
}
