/*
 * Shows a focusable, full-width drop-down list of fixed title labels and reports the label the
 * user taps. The constructor inflates the shared popupwindow_palace layout, copies m_szArr into
 * m_list and binds that list through PopupwindowTypeListAdapter. It then highlights the row equal
 * to the passed label, and setData installs the view and window settings last. A tap dismisses the
 * window and hands the row's label to SelectType as its third argument.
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

public class PopupWindowExpert extends PopupWindow {
	 
    private ListView m_listView;
    private View m_mView;
    private Activity m_mContext;
    private List<String> m_list = new ArrayList<String>();
    
    /**
     * Row labels in display order; the first one, "全部", is also the row highlighted when the
     * caller gives no current value.
     */
    private String[] m_szArr = {
    		"全部","工程师","高级工程师","研究员","副教授","教授","经济师","高级经济师"
    		};
    
    /**
     * str is the currently chosen label; null or empty falls back to "全部", so with str null row 0
     * is highlighted.
     */
    public PopupWindowExpert(Activity context, View view, float parentWidth,
            OnItemClickListener m_Itemlistener, String str) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_mView = inflater.inflate(R.layout.popupwindow_palace, null);
        m_mContext = context;
        for (int i = 0; i < m_szArr.length; i++) {
            m_list.add(m_szArr[i]);
		}
        m_listView = (ListView)m_mView.findViewById(R.id.list_view);
        PopupwindowTypeListAdapter adapter = new PopupwindowTypeListAdapter(context, m_list, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(adapter);
        m_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The window closes first, then the label at the tapped position is reported; arg2
				// indexes m_list directly because the adapter was built from that list in the same
				// order.
				dismiss();
				SelectType("", "", m_list.get(arg2), "", "", "");
			}
		});
        if (StringUtils.isEmpty(str)) {
        	str = "全部";
		}
        // Stops at the first row equal to str; if no row matches, setSelectItem is never called
        // and no row is marked.
        for (int i = 0; i < m_list.size(); i++) {
        	if (m_list.get(i).equals(str)) {
				adapter.setSelectItem(i);
				break;
			}
		}
        // Refresh runs after the selection is set so the list redraws with the highlight.
        adapter.notifyDataSetChanged();
        setData();
    }
    /**
     * Runs at the end of the constructor, after the list is filled, so the window already holds
     * its content and size before any caller shows it.
     */
    private void setData() {
        // 设置弹出窗体的View
        this.setContentView(m_mView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Fully opaque light grey, in ARGB form 0xAARRGGBB.
        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }
    /**
     * Receives the tapped label in typ; this class passes "" for the other five arguments, and
     * with no body here a caller sees the choice only by overriding it.
     */
    public void SelectType(String bigType, String peplineNo, String typ,
			String cash, 
			String smallType,
			String m_t)
	{
		
	}
}
