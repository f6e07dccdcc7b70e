/*
 * Shows a list of category labels with a divider after each label except every fourth, per the
 * existing row comment, and colours the selected label red. Selection lives in each entity's
 * m_szIsSelect flag, and changeState is the only place in this class that sets it.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.EntrepreneurHeaderEntity;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

/**
 * 
 * Listview Adapter适配器
 */
public class EntrepreneurListAdapter extends BaseAdapter {
	/**
	 * 上下文
	 */
	private Context m_Context;
	private LayoutInflater m_listContainer;
	/**
	 * 项目资源ID
	 */
	private int m_itemViewResource;
	/**
	 * 加载数据
	 */
	private List<EntrepreneurHeaderEntity> m_listItems;
	
	/**
	 * Remembers the last entity passed to changeState so its flag can be cleared on the next call.
	 */
	private EntrepreneurHeaderEntity lastItemInfo = null;//记录之前选择的项
	
	public EntrepreneurListAdapter(Context c, List<EntrepreneurHeaderEntity> items, int r) {
		m_Context = c;
		m_listContainer = LayoutInflater.from(m_Context);
		m_itemViewResource = r;
		m_listItems = items;
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}
		
		EntrepreneurHeaderEntity item = m_listItems.get(position);
		TextView text_tip 	= ViewHolder.get(convertView, R.id.text_tip);
		ImageView image_line = ViewHolder.get(convertView, R.id.image_line);
		
		text_tip.setText(item.m_szTypeName);
		// Positions 3, 7 and 11 give (position + 1) % 4 == 0, so their dividers are hidden.
		if((position + 1) % 4 == 0){//每行最后一竖直线改变
			image_line.setVisibility(View.GONE);
		}else{
			image_line.setVisibility(View.VISIBLE);
		}
		// The colour is read from the entity's flag rather than from the view, so a recycled row
		// shows the state of its new item.
		if (item.m_szIsSelect) {
			text_tip.setTextColor(m_Context.getResources().getColor(R.color.red));
		} else {
			text_tip.setTextColor(m_Context.getResources().getColor(R.color.tvc3));
		}
		return convertView;
	}
	
	/** 改变点击效果 **/
	public void changeState(EntrepreneurHeaderEntity entity) {
		// Passing the same entity twice keeps it selected: its flag is cleared first and then
		// toggled back to true.
		if (lastItemInfo != null) {
			lastItemInfo.m_szIsSelect = false;
		}
		entity.m_szIsSelect = !entity.m_szIsSelect;
		lastItemInfo = entity;
		// Redraws all rows so both the old and the new selection colours update.
		notifyDataSetChanged();
	}
}
