/*
 * Offers a fixed set of department names for either the central or the local level. Mode 1 uses
 * the 9 central entries, mode 2 uses the 8 local entries, and mode 0 shows no rows. getCount,
 * getItem and getView all branch on the same mode value, so setCentralOrLocal decides both the
 * size and the content of the list. The row at the stored selected position is drawn with a red
 * background and white text.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.R;

public class MyNewsDepartmentAdapter extends BaseAdapter {
    /**
     * Both arrays start with "全部", so position 0 always means all departments at the current
     * level.
     */
    private String[] m_arrayCentral = { "全部", "国务院", "发改委", "科技部", "工信部", "财政部", "农业部",
            "商务部", "其他系统" };

    private String[] m_arrayLocal = { "全部", "发改系统", "科技系统", "经信系统", "财政系统", "农业系统",
            "商务系统", "其他系统" };

    /** 0：无，1：中央，2：地方 */
    private int m_nCentralOrLocal = 0;
    private Context m_context;
    /**
     * -1 means nothing is selected. Changing the mode does not reset it, so the index applies to
     * whichever array is current. For example, central position 8 "其他系统" has no matching row in
     * the 8-entry local list, so no row is highlighted there.
     */
    private int m_nSelectedPos = -1;

    public MyNewsDepartmentAdapter(Context context) {
        this.m_context = context;
    }

    public void setSelectedPos(int nPos) {
        m_nSelectedPos = nPos;
    }

    public void setCentralOrLocal(int nCentralOrLocal) {
        m_nCentralOrLocal = nCentralOrLocal;
    }

    /**
     * In getCount and getItem, any mode other than 0 or 1 is treated as local.
     */
    public int getCount() {
        if (0 == m_nCentralOrLocal) {
            return 0;
        } else if (1 == m_nCentralOrLocal) {
            return m_arrayCentral.length;
        } else {
            return m_arrayLocal.length;
        }
    }

    public Object getItem(int position) {
        if (0 == m_nCentralOrLocal) {
            // In mode 0 there are no rows, so getItem returns an empty string instead of indexing
            // an array.
            return "";
        } else if (1 == m_nCentralOrLocal) {
            return m_arrayCentral[position];
        } else {
            return m_arrayLocal[position];
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(m_context).inflate(
                    R.layout.index_news_place_list2, null);
            holder.m_textPlace = (TextView) convertView
                    .findViewById(R.id.text_place);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text is only set for modes 1 and 2. The selection colours below are applied regardless
        // of the mode.
        if (1 == m_nCentralOrLocal) {
            holder.m_textPlace.setText(m_arrayCentral[position]);
        } else if (2 == m_nCentralOrLocal) {
            holder.m_textPlace.setText(m_arrayLocal[position]);
        }
        // Both branches set the background and text colour so recycled rows lose an earlier
        // highlight.
        if (position == m_nSelectedPos) {
            holder.m_textPlace.setBackgroundResource(R.color.red);
            holder.m_textPlace.setTextColor(m_context.getResources().getColor(
                    R.color.white));
        } else {
            holder.m_textPlace.setBackgroundResource(R.color.white);
            holder.m_textPlace.setTextColor(m_context.getResources().getColor(
                    R.color.tvc3));
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView m_textPlace;
    }
}
