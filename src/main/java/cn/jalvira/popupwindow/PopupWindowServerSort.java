/*
 * Sort-order popup whose rows come from m_arr when type is "server", from m_arr1 when type is
 * "org", and from neither for any other type. It preselects the row matching the incoming sort
 * code. On a tap it dismisses and calls onCustomListener(1, code, position). For "server", the
 * second to fifth labels map to "3" through "6"; for "org", the second label maps to "2" and the
 * third to "1". "综合排序" maps to "" in both cases. The constructor decodes sort with the same pairs,
 * so the preselected row matches what a tap would report.
 */
package cn.jalvira.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jalvira.R;
import cn.jalvira.adapter.PopupwindowServerTypeListAdapter;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class PopupWindowServerSort extends PopupWindow{

	private View									m_View;
	private Activity 								m_Context;
	private ICustomListener							m_listenerTemp;

	private ListView 								m_listView;

	private PopupwindowServerTypeListAdapter		m_adapter;
	private List<String>							m_list	= new ArrayList<String>();
	private String[]								m_arr	= new String[]{"综合排序","好评率从低到高","好评率从高到低","对接量从低到高","对接量从高到低"};
	/**
	 * The first three labels of m_arr, used for "org".
	 */
	private String[]								m_arr1	= new String[]{"综合排序","好评率从低到高","好评率从高到低"};
	private String 									m_sort;
	private String									m_typeTemp;

	public PopupWindowServerSort(final Activity context, final View parent,
								 final float bgAlpha, ICustomListener listenerTemp, String sort, String type) {

		super(context);
		
		this.m_View = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_palace, null);

		this.m_Context = context;
		this.m_sort = sort;
		this.m_typeTemp = type;
		this.m_listenerTemp = listenerTemp;

		if ("server".equals(m_typeTemp)){
			for (int i = 0; i < m_arr.length; i++){
				m_list.add(m_arr[i]);
			}
		} else if ("org".equals(m_typeTemp)){
			for (int i = 0; i < m_arr1.length; i++){
				m_list.add(m_arr1[i]);
			}
		}
		
		m_listView = (ListView)m_View.findViewById(R.id.list_view);
		this.m_adapter = new PopupwindowServerTypeListAdapter(this.m_Context, this.m_list, R.layout.list_item_popupwind_server_sort);
		this.m_listView.setAdapter(this.m_adapter);
		this.m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
				dismiss();
				// The selection is updated after dismiss, so it only shows if this same popup is
				// shown again.
				m_adapter.setSelectItem(position);
				if ("org".equals(m_typeTemp)){
					String type = "";
					if ((m_list.get(position)).equals("好评率从低到高")){
						type = "2";
					} else if ((m_list.get(position)).equals("好评率从高到低")){
						type = "1";
					}
					m_listenerTemp.onCustomListener(1, type, position);
				} else {
					String type = "";
					if ((m_list.get(position)).equals("好评率从低到高")){
						type = "3";
					} else if ((m_list.get(position)).equals("好评率从高到低")){
						type = "4";
					} else if ((m_list.get(position)).equals("对接量从低到高")){
						type = "5";
					} else if ((m_list.get(position)).equals("对接量从高到低")){
						type = "6";
					}
					m_listenerTemp.onCustomListener(1, type, position);
				}
			}
		});

		// Default when sort matches no code, for example an empty or unknown value.
		String szName = "综合排序";
		if (StringUtils.isEmpty(sort)){
			// "全部" matches none of the codes below, so an empty sort leaves szName at "综合排序". For
			// example, type "org" with sort "1" yields "好评率从高到低", which is row 2 of m_arr1.
			sort = "全部";
		}
		if ("server".equals(type)){
			if ("3".equals(sort)){
				szName = "好评率从低到高";
			} else if ("4".equals(sort)){
				szName = "好评率从高到低";
			} else if ("5".equals(sort)){
				szName = "对接量从低到高";
			} else if ("6".equals(sort)){
				szName = "对接量从高到低";
			}
		} else if ("org".equals(type)){
			if ("2".equals(sort)){
				szName = "好评率从低到高";
			} else if ("1".equals(sort)){
				szName = "好评率从高到低";
			}
		}
		for (int i = 0; i < m_list.size(); i++){
			if (m_list.get(i).equals(szName)){
				m_adapter.setSelectItem(i);
				break;
			}
		}
		m_adapter.notifyDataSetChanged();

		setData();
	}

	private void setData(){
		// 设置PopupWindow的View
		this.setContentView(m_View);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow可获得焦点
		this.setFocusable(true);
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(new ColorDrawable(0xfff5f5f5));

	}
}
