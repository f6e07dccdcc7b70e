/*
 * Supplies a list view with province names, led by one extra entry at position 0, and paints the
 * row at the selected position gray and every other row white. The selected index lives in the
 * adapter and is only read while a row is bound, so whoever changes it must refresh the list for
 * the highlight to move.
 */
package cn.jalvira.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.PoliticalMap;

import java.util.List;

public class MyNewsProvinceAdapter extends BaseAdapter {

	Activity m_activity;
	/**
	 * Starts at 0, so the leading extra entry is highlighted until another position is set.
	 */
	private int m_nSelectedPos = 0;

	private List<String> m_listProvince;

	public MyNewsProvinceAdapter(Activity activity) {
		this.m_activity = activity;

		m_listProvince = PoliticalMap.getProvinceList(this.m_activity.getResources());
		// Inserting at index 0 shifts every province down by one, so a province's position here is
		// one more than its index in the list returned above.
		m_listProvince.add(0, "全部");
	}

	public void setSelectedPos(int nSelectedPos) {
		m_nSelectedPos = nSelectedPos;
	}

	public int getSelectedPos() {
		return m_nSelectedPos;
	}

	@Override
	public int getCount() {
		return m_listProvince.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listProvince.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = m_activity.getLayoutInflater().inflate(R.layout.index_news_place_list, null);
			holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.m_textPlace.setText(m_listProvince.get(position));
		// Both branches set a background on every bind, so a recycled row never keeps the previous
		// row's highlight.
		if (position == m_nSelectedPos)
			holder.m_textPlace.setBackgroundColor(m_activity.getResources().getColor(R.color.gray));
		else
			holder.m_textPlace.setBackgroundResource(R.color.white);
		return convertView;
	}

	public final class ViewHolder {
		public TextView m_textPlace;
	}
}
