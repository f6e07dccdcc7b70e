/*
 * Shows a focusable, full-width list whose labels come entirely from the caller's array and
 * reports the one tapped. The constructor swaps m_arr for that array, copies it into m_list, binds
 * it through PopupwindowTypeListAdapter and highlights the row matching the passed label. setData
 * then applies the window settings. A tap dismisses the window and passes the single label to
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

public class PopupWindowMeeting extends PopupWindow {
    
    private ListView m_listView;
    private View m_View;
    private Activity m_Context;
    private List<String> m_list = new ArrayList<String>();
    /**
     * The constructor replaces this with s before reading it, so the rows shown are exactly the
     * caller's.
     */
    private String[] m_arr={
    		"全部","附近"
    		};
    public PopupWindowMeeting(Activity context, View view, float parentWidth,
            OnItemClickListener m_Itemlistener, String str,String[]s) {
        super(context);
        // Must come before the copy loop; a null s throws NullPointerException at m_arr.length.
        m_arr=s;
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
        m_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				dismiss();
				// The label is taken from m_list at the tapped position, so it mirrors s[arg2].
				SelectType(m_list.get(arg2));
			}
		});
        // The "全部" fallback highlights a row only if s contains that label; otherwise nothing is
        // marked.
        if (StringUtils.isEmpty(str)) {
        	str = "全部";
		}
        for (int i = 0; i < m_list.size(); i++) {
        	if (m_list.get(i).equals(str)) {
				adapter.setSelectItem(i);
				break;
			}
		}
        adapter.notifyDataSetChanged();
        setData();
    }
    /**
     * Installs the inflated view at full width and content height, makes the window focusable and
     * sets an opaque light grey background.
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
     * Receives the tapped label; it has no body here, so a caller acts on it only by overriding.
     */
    public void SelectType(String label) {
	}
}
