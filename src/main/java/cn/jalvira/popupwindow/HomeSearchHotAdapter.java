/*
 * Grid adapter over a list of hot words owned by the caller. getCount and getItem read that list
 * directly, so changes to it appear after notifyDataSetChanged. Each cell's text_name label shows
 * one word.
 */
package cn.jalvira.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

/**
 * 首页搜索热词宫格：每格一个热词。
 */
public class HomeSearchHotAdapter extends BaseAdapter {
    private Context m_Context;
    private List<String> m_listItems;
    private int m_itemViewResource;

    public HomeSearchHotAdapter(Context context, List<String> data, int resource) {
        m_Context = context;
        m_listItems = data;
        m_itemViewResource = resource;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return m_listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused when one is passed in; only a fresh cell is inflated from the
        // layout given to the constructor.
        if (convertView == null) {
            convertView = LayoutInflater.from(m_Context).inflate(m_itemViewResource, null);
        }
        // ViewHolder.get looks up text_name on this cell, so the item layout must contain that id.
        TextView name = ViewHolder.get(convertView, R.id.text_name);
        name.setText(m_listItems.get(position));
        return convertView;
    }
}
