/*
 * Shows a focusable, full-width list of fixed time-range labels and reports the one tapped, both
 * by position and by text. Unlike the label-matched lists, it picks the highlighted row by
 * comparing the passed value with row numbers. The constructor fills m_list, binds it through
 * PopupwindowTypeListAdapter, marks the row and registers the click handler. setData then applies
 * the window settings. A tap dismisses the window and sends the index as text plus the label to
 * SelectType.
 */
package cn.jalvira.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jalvira.R;
import cn.jalvira.adapter.PopupwindowTypeListAdapter;
import cn.jalvira.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowMeetingTime extends PopupWindow {
    
    private ListView m_listView;
    
    private View m_View;
    private Activity m_Context;
    private List<String> m_list = new ArrayList<String>();
    /**
     * Rows 0 to 4 in this order; the selection value refers to these positions, not to the text.
     */
    private String[] m_arr={
    		"全部","一个星期内","两个星期内","一个月内","更长"
    		};
    /**
     * str holds a row index written as text, such as "2"; null or empty becomes "0".
     */
    public PopupWindowMeetingTime(Activity context, View view, float parentWidth,
            OnItemClickListener m_Itemlistener, String str) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_View = inflater.inflate(R.layout.popupwindow_palace, null);
        m_Context = context;
        for (int i = 0; i < m_arr.length; i++) {
            m_list.add(m_arr[i]);
		}
        
        m_listView = (ListView)m_View.findViewById(R.id.list_view);
        PopupwindowTypeListAdapter adapter = new PopupwindowTypeListAdapter(context, m_list, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(adapter);
        if (StringUtils.isEmpty(str)) {
        	str = "0";
		}
        // 按序号匹配选中项
        for (int i = 0; i < m_list.size(); i++) {
        	// Compares the decimal form of i with the trimmed str, so " 3 " selects row 3, "一个月内".
        	// A label such as "全部" or a padded "02" matches no row.
        	if ((""+i).trim().equals(str.trim())) {
				adapter.setSelectItem(i);
				break;
			}
		}
        m_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				dismiss();
				// Sends the tapped position as text in the second argument and its label in the
				// seventh; e.g. tapping row 1 passes "1" and "一个星期内".
				SelectType("", ""+arg2, "", "", "", "",m_list.get(arg2));
			}
		});
        // Refresh happens after the mark is set, so the highlight shows when the list draws.
        adapter.notifyDataSetChanged();
        setData();
    }
    /**
     * Content view, full width, wrapped height, focus and an opaque light grey background.
     */
    private void setData() {
        // 设置弹出窗体的View
        this.setContentView(m_View);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }
    /**
     * Receives peplineNo, the tapped index as text, and name, its label; the other arguments are
     * "". With no body here, a caller must override it.
     */
    public void SelectType(String bigType, String peplineNo, String typ,
			String cash, 
			String smallType,
			String m_t,
			String name)
	{
		
	}
}
