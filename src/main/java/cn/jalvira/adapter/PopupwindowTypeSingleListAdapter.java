/*
 * Shows ServerTypeListEntity rows by base_Name and marks one row as chosen. The chosen index is
 * set from outside with setSelectItem. getView compares each position with that index. The chosen
 * row gets an orange name and a visible image_sel icon; every other row gets the tvc6 color and a
 * hidden icon.
 */
package cn.jalvira.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.ServerTypeListEntity;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class PopupwindowTypeSingleListAdapter extends BaseAdapter {
    /**
     * Holds the marked position. -1 matches no row, so nothing is marked until setSelectItem is
     * called.
     */
    private int selectItem = -1;// 初始化
    private LayoutInflater listContainer;
    private List<ServerTypeListEntity> listItems;
    private int itemViewResource;
    private Activity m_Context = null;

    public PopupwindowTypeSingleListAdapter(Activity context, List<ServerTypeListEntity> data, int resource) {
        m_Context = context;
        this.listContainer = LayoutInflater.from(m_Context);
        this.itemViewResource = resource;
        this.listItems = data;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null for every position. A row's entity can be read instead from the tag that
        // getView sets on its name view.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = listContainer.inflate(itemViewResource, null);
        }
        ServerTypeListEntity item = listItems.get(position);
        TextView name = ViewHolder.get(convertView, R.id.m_name);
        ImageView sel = ViewHolder.get(convertView, R.id.image_sel);
        name.setText(item.base_Name);
        name.setTag(item);
        // Both branches set the color and the visibility, because a recycled convertView still
        // shows how its previous row looked.
        if (position == selectItem) {
            name.setTextColor(m_Context.getResources().getColor(R.color.orange));
            sel.setVisibility(View.VISIBLE);
        } else {
            name.setTextColor(m_Context.getResources().getColor(R.color.tvc6));
            sel.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Only stores the index. Rows change once getView runs again, for example after
     * notifyDataSetChanged.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

}
