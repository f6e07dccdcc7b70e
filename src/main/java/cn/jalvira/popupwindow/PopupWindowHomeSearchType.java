/*
 * Shows a small fixed-size focusable list of two search-scope labels and reports the one tapped.
 * The constructor copies m_arr into m_list, binds it through PopupwindowHomeSearchListAdapter with
 * its own row layout and highlights the row matching the passed label. setData then sets the
 * content and a 220 by 640 size. A tap dismisses the window and passes the label to SelectType.
 * The static getTotalHeightofListView stands apart: it measures every row of any ListView and
 * resizes that list to fit them.
 */
package cn.jalvira.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jalvira.R;
import cn.jalvira.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowHomeSearchType extends PopupWindow {
    
    private ListView m_listView;
    private View m_View;
    private Activity m_Context;
    private List<String> m_list = new ArrayList<String>();
    
    /**
     * Both scope labels; "全部" doubles as the default highlighted row.
     */
    private String[] m_arr={
    		"全部","找政策"
    		};
    /**
     * str is the current scope label; null or empty becomes "全部", which highlights row 0.
     */
    public PopupWindowHomeSearchType(Activity context, View view, float parentWidth,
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
        PopupwindowHomeSearchListAdapter adapter = new PopupwindowHomeSearchListAdapter(context, m_list, R.layout.list_item_popupwind_homesearch);
        m_listView.setAdapter(adapter);
        m_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Closes the window before reporting, then looks up the label by the tapped
				// position in m_list.
				dismiss();
				SelectType(m_list.get(arg2));
			}
		});
        if (StringUtils.isEmpty(str)) {
        	str = "全部";
		}
        // First exact match wins, e.g. str "找政策" marks row 1; an unknown label leaves every row
        // unmarked.
        for (int i = 0; i < m_list.size(); i++) {
        	if (m_list.get(i).equals(str)) {
				adapter.setSelectItem(i);
				break;
			}
		}
        adapter.notifyDataSetChanged();
        setData(view,parentWidth);
    }
    /**
     * Size is set in pixels: 220 wide and 640 high, whatever the number of rows.
     */
    private void setData(View view,float parentWidth) {
    	// 设置弹出窗体的View
        this.setContentView(m_View);
        // 设置弹出窗体的宽
        this.setWidth(220);
        // 设置弹出窗体的高
        this.setHeight(640);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }
    
    /**
     * Sums the measured heights of all rows, sets the list's layout height to that sum plus one
     * divider between each pair of rows, and requests a new layout.
     */
    public static int getTotalHeightofListView(ListView listView) { 
        ListAdapter mAdapter = listView.getAdapter();  
        // Without an adapter it returns 0 and leaves the list's layout untouched.
        if (mAdapter == null) { 
            return 0; 
        } 
        int totalHeight = 0; 
        for (int i = 0; i < mAdapter.getCount(); i++) { 
            // A null convertView makes a fresh row view for each position, so each measurement is
            // taken on a newly built row.
            View mView = mAdapter.getView(i, null, listView); 
            // UNSPECIFIED with size 0 lets each row report its own desired height with no limit.
            mView.measure( 
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
             
            totalHeight += mView.getMeasuredHeight();  
        } 
        ViewGroup.LayoutParams params = listView.getLayoutParams(); 
        // E.g. 3 rows of 50 px with a 1 px divider give 150 + 1 * 2 = 152.
        params.height = totalHeight 
                + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params); 
        listView.requestLayout();
        // Returns only the summed row heights, 150 in that example, not the height set on the
        // list.
        return totalHeight; 
         
    }
    /**
     * Receives the tapped label; it has no body here, so the choice reaches a caller only by
     * overriding it.
     */
    public void SelectType(String label) {
	}
}
