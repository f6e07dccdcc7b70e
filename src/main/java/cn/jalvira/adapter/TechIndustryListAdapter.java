/*
 * Shows TechIndustryListEntity names as cells with thin dividers between them and colours the
 * selected entries red. changeState clears the entry chosen before, toggles the new one and
 * redraws every cell. getView reads each entry's flag to choose the colour.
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
import cn.jalvira.model.TechIndustryListEntity;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class TechIndustryListAdapter extends BaseAdapter {

	private List<TechIndustryListEntity> m_listItems;
	private Context m_Context;
	private LayoutInflater m_listContainer;
	private int m_itemViewResource;
	/**
	 * Entry from the last changeState call; only this one is cleared on the next change.
	 */
	private TechIndustryListEntity lastItemInfo = null;

	public TechIndustryListAdapter(Context context, List<TechIndustryListEntity> m_listItems, int viewResource) {
		this.m_Context = context;
		this.m_listContainer = LayoutInflater.from(m_Context);
		this.m_itemViewResource = viewResource;
		this.m_listItems = m_listItems;
	}

	public int getCount() {
		return m_listItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg3) {
		// Recycled cells keep their earlier size, divider and colour, so each of these is set
		// again below.
		if (convertView == null) {
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		final TechIndustryListEntity info = m_listItems.get(position);
		TextView tvTip = ViewHolder.get(convertView, R.id.text_tip);
		ImageView imageLine = ViewHolder.get(convertView, R.id.image_line);
		
		String szTip = info.base_Name;
		// Names longer than five characters drop to 14 sp (setTextSize(float) uses sp), and
		// shorter names use 16 sp.
		if(szTip.length()>5) {
			tvTip.setTextSize(14);
		}else {
			tvTip.setTextSize(16);
		}
		tvTip.setText(szTip);
		// Hides the divider at positions 3, 7, 11 and so on, which is the fourth cell of each run
		// of four.
		if((position + 1) % 4 == 0) {
			imageLine.setVisibility(View.GONE);
		}else {
			imageLine.setVisibility(View.VISIBLE);
		}
		
		if(info.m_szIsSelect) {
			tvTip.setTextColor(m_Context.getResources().getColor(R.color.red));
		}else {
			tvTip.setTextColor(m_Context.getResources().getColor(R.color.tvc3));
		}
		return convertView;
	}
	
	public void changeState(TechIndustryListEntity itemInfo) {
		if(lastItemInfo != null) {
			lastItemInfo.m_szIsSelect = false;
		}
		// Example: choosing A and then B clears A and sets B. Choosing B again first clears B and
		// then toggles it back to true, so it stays selected.
		itemInfo.m_szIsSelect = !itemInfo.m_szIsSelect;
		lastItemInfo = itemInfo;
		notifyDataSetChanged();
	}

}
