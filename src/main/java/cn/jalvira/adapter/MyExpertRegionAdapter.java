/*
 * Lists a fixed set of ten technology field labels, starting with "全部", and highlights the one
 * selected row. The holder is cached in the row tag, and the owner sets the selection with
 * setSelectedPos.
 */
package cn.jalvira.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.R;

public class MyExpertRegionAdapter extends BaseAdapter {
	/**
	 * Starts at 0, so "全部" is highlighted until another index is set; a value outside 0–9
	 * highlights no row.
	 */
	private int m_nSelectedPos = 0;
	Activity m_activity;
	
	public MyExpertRegionAdapter(Activity activity) {
		m_activity = activity;
	}
	
	
	/**
	 * The row count and getItem both come from this array, and positions map directly to its
	 * indexes.
	 */
	String[] m_arrayType = { "全部", "电子信息技术", "生物与新医药技术", "航空航天技术", "新材料技术", "高技术服务业",
					  	  "新能源及节能技术", "资源与环境技术", "高新技术改造传统产业", "企业管理"};
	
	public void setSelectedPos(int nSelectedPos) {
		m_nSelectedPos = nSelectedPos;
	}
	
	public int getSelectedPos() {
		return m_nSelectedPos;
	}

	@Override
	public int getCount() {
		return m_arrayType.length;
	}

	@Override
	public Object getItem(int position) {
		return m_arrayType[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = m_activity.getLayoutInflater();
			// Each new row is inflated once, and its TextView is kept in the tag, so recycled rows
			// skip findViewById.
			convertView = inflater.inflate(R.layout.index_news_place_list, null);

			viewHolder.m_textType = (TextView)convertView.findViewById(R.id.text_place);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.m_textType.setText(m_arrayType[position]);
		
		// The selected row gets a white background, and every other row gets the selector
		// drawable, so a recycled row loses an earlier highlight.
		if (position == m_nSelectedPos) {
			viewHolder.m_textType.setBackgroundResource(R.color.white);
		} else {
			viewHolder.m_textType.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
		}
		
		return convertView;
	}
	
	public final class ViewHolder {
		public TextView  m_textType;
	}

}
