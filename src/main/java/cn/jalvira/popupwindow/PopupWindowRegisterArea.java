/*
 * Shows a one-column popup listing the names of the RegionCode entries passed in. It preselects
 * the row whose name equals blngregion, or equals "全部" when blngregion is empty. A tap dismisses
 * the popup and hands the matching RegionCode to SelectType, which has an empty body here.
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
import cn.jalvira.adapter.PopupwindowDeclareAreaListAdapter;
import cn.jalvira.model.RegisterAreaModel;
import cn.jalvira.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class PopupWindowRegisterArea extends PopupWindow{

	private View									m_View;
	private Activity 								m_Context;

	private ListView 								m_listView;

	/**
	 * Display names, built in the same order as mList so a list position indexes both.
	 */
	private List<String>							m_list	= new ArrayList<>();
	/**
	 * Replaced by the constructor argument; the initial empty list is discarded.
	 */
	private List<RegisterAreaModel.RegionCode>		mList = new ArrayList<>();

	public PopupWindowRegisterArea(final Activity context, final View parent,
								   final float bgAlpha, AdapterView.OnItemClickListener clickListenerType,
								   final String blngregion, List<RegisterAreaModel.RegionCode> mList) {

		super(context);

		this.mList = mList;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.m_View = inflater.inflate(R.layout.popupwindow_palace, null);

		this.m_Context = context;

		for (int i = 0; i < mList.size(); i++) {
			m_list.add(mList.get(i).getName());
		}
		m_listView = (ListView) this.m_View.findViewById(R.id.list_view);
		PopupwindowDeclareAreaListAdapter m_adapter = new PopupwindowDeclareAreaListAdapter(m_Context, m_list, R.layout.list_item_popupwind_palace);
		m_listView.setAdapter(m_adapter);
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
				dismiss();
				// Qualified to name the field rather than the constructor parameter of the same
				// name; both refer to the list the names were built from.
				SelectType(PopupWindowRegisterArea.this.mList.get(position));
			}
		});

		String szName = blngregion;

		// An empty blngregion falls back to "全部"; if no name matches, the loop selects nothing and
		// the adapter keeps its default.
		if (StringUtils.isEmpty(szName)){
			szName = "全部";
		}
		for (int i = 0; i < m_list.size(); i++) {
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

	public void SelectType(RegisterAreaModel.RegionCode type){

	}

}
