/*
 * Shows a list of ImsMyCoin records, each row holding a reason text, a time and a coin gain, and
 * reuses recycled rows when the list view offers them. getItem returns null and getItemId returns
 * 0 for every position. Row data is therefore reached only through the list passed to the
 * constructor.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.ImsMyCoin;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class MyCoinListAdapter extends BaseAdapter{

    private Context m_context;
    private List<ImsMyCoin> m_listItems;
    private LayoutInflater m_listContainer;
    private int m_nItemViewResource;

    public MyCoinListAdapter(Context context, List<ImsMyCoin> list, int resource) {
        m_context             = context;
        m_listContainer       = LayoutInflater.from(context);
        m_nItemViewResource   = resource;
        m_listItems           = list;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = m_listContainer.inflate(m_nItemViewResource, null);

        ImsMyCoin item = m_listItems.get(position);

        TextView tv_tip = ViewHolder.get(convertView, R.id.text_tip);
        TextView tv_time = ViewHolder.get(convertView, R.id.text_time);
        TextView tv_count = ViewHolder.get(convertView, R.id.text_count);

        tv_tip.setText(item.getName());
        // Every amount gets a plus sign in front; for example, a coin value of 5 shows as "+5".
        tv_count.setText("+" + item.getCoin());
        // The raw time is formatted for display by CMTool.getAllTimes.
        tv_time.setText(String.format("%s", CMTool.getAllTimes(item.getTime())));

        return convertView;
    }
}
