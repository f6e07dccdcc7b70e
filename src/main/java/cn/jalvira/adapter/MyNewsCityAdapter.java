/*
 * Supplies the city choices for one province, with "全部" added in front of the cities from
 * PoliticalMap. Until setCity is called, or after setEmptyCity, the list is null and getCount
 * reports zero rows. The caller stores a selected position that is drawn highlighted. None of the
 * setters refresh the view, so redrawing is left to the caller.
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

public class MyNewsCityAdapter extends BaseAdapter {
    private Activity m_activity;
    private List<String> m_listCity;
    /**
     * -1 marks that nothing is selected, since valid positions start at 0.
     */
    private int m_nSelectedPos = -1;

    public MyNewsCityAdapter(Activity activity) {
        this.m_activity = activity;
    }

    public void setSelectedPos(int nPos) {
        m_nSelectedPos = nPos;
    }

    public void setCity(String szProvince) {
        // Putting "全部" at index 0 shifts every city by one position, so a selected position of 1
        // is the first real city. The list returned for the province must support add.
        m_listCity = PoliticalMap.getCityList(m_activity.getResources(), szProvince);
        m_listCity.add(0, "全部");
    }

    /**
     * Clearing the list makes getCount return 0, so the list shows no rows.
     */
    public void setEmptyCity() {
        m_listCity = null;
    }

    public int getCount() {
        return m_listCity == null ? 0 : m_listCity.size();
    }

    public Object getItem(int position) {
        // Unlike getCount, there is no null check here, so this is only valid after setCity and
        // for positions below getCount.
        return m_listCity.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = m_activity.getLayoutInflater().inflate(
                    R.layout.index_news_place_list2, null);
            holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.m_textPlace.setText(m_listCity.get(position));
        // Both branches set the background and text colour so a recycled row does not keep the
        // highlight of a row that was selected before.
        if (position == m_nSelectedPos) {
            holder.m_textPlace.setBackgroundResource(R.drawable.bg_text_no_corner);
            holder.m_textPlace.setTextColor(m_activity.getResources().getColor(R.color.red));
        } else {
            holder.m_textPlace.setBackgroundResource(R.color.gray);
            holder.m_textPlace.setTextColor(m_activity.getResources().getColor(android.R.color.black));
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView m_textPlace;
    }
}
