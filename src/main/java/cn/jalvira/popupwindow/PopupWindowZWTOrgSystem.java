/*
 * Drop-down over an array of system names supplied by the caller. The constructor copies the array
 * into m_list, builds the adapter, highlights the row matching selName and configures the window.
 * Tapping a row closes the window and passes the name to SelectType. SelectType's default body
 * does nothing, so callers override it to receive the choice.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 政务通所属系统的下拉框：列出调用者给的系统名（按所选区域从服务器取得），标记当前系统，
 * 点中一项后把系统名作为SelectType的第二个参数交给调用者。
 */
public class PopupWindowZWTOrgSystem extends PopupWindow {

    private View m_View;
    private Activity m_Context;

    private ListView m_listView;
    private List<String> m_list = new ArrayList<>();

    public PopupWindowZWTOrgSystem(Activity context, View parent, float a, AdapterView.OnItemClickListener listener,
                                   String selName, String[] systems) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        m_View = inflater.inflate(R.layout.popupwindow_org_palace, null);

        this.m_Context = context;

        // A null array yields an empty list, so the window opens with no rows instead of failing.
        if (systems != null) {
            for (int i = 0; i < systems.length; i++) {
                m_list.add(systems[i]);
            }
        }

        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        PopupwindowSystemListAdapter adapter = new PopupwindowSystemListAdapter(context, m_list, R.layout.list_item_popupwind_org_palace);
        m_listView.setAdapter(adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();//dismiss window
                // The other five arguments are always empty strings, so overrides only need to
                // read subType.
                SelectType("", m_list.get(position), "", "", "", "");
            }
        });

        // Unlike PopupWindowType, there is no fallback entry. If selName is null or not among the
        // names, no row is highlighted.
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
        // Makes a full-width window whose height wraps the rows. It is focusable, so it takes
        // input while shown.
        setContentView(m_View);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        this.setBackgroundDrawable(dw);
    }

    /**
     * 选中一项后回调，由调用者重写；第二个参数是所选系统
     */
    public void SelectType(String type, String subType, String f_Type, String level, String qu, String tag) {
    }
}
