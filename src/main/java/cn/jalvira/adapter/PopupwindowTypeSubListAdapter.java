/*
 * Shows a list of strings as rows, one of which can be marked through setSelectItem. getView
 * writes each string into the name view and its tag. The chosen row gets the background_color fill
 * and every other row gets the selector_shape_list_sub drawable.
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
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class PopupwindowTypeSubListAdapter extends BaseAdapter {
    /**
     * -1 matches no position, so no row gets the plain fill until an index is set.
     */
    private int selectItem = -1;// 初始化
    private LayoutInflater listContainer;
    private List<String> listItems;
    private int itemViewResource;
    private Activity m_Context = null;

    public PopupwindowTypeSubListAdapter(Activity context, List<String> data, int resource) {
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
        String item = listItems.get(position);
        TextView name = ViewHolder.get(convertView, R.id.m_name);
        ImageView sel = ViewHolder.get(convertView, R.id.image_sel);
        name.setText(item);
        name.setTag(item);
        // Each branch resets the background, because a recycled row may still carry the fill of a
        // row that was chosen earlier.
        if (position == selectItem) {
            convertView.setBackgroundColor(m_Context.getResources().getColor(R.color.background_color));
        } else {
            convertView.setBackgroundResource(R.drawable.selector_shape_list_sub);
        }
        return convertView;
    }

    /**
     * Stores the index only. The new background appears when the list next redraws its rows.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

}
