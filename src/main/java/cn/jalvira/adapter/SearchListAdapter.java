/*
 * Fills a ListView with SearchModel rows. Each row shows a type label, a content text and an icon.
 * The adapter keeps the caller's list by reference, so any later change to it shows once the list
 * redraws.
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
import cn.jalvira.model.SearchModel;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {
    private LayoutInflater m_listContainer;
    private List<SearchModel> m_listItems;
    private int m_itemViewResource;
    private Context m_Context = null;

    /**
     * @param context  -- 传递一个Activity
     * @param data     -- 传递List数据
     * @param resource -- 传递视图布局资源
     */
    public SearchListAdapter(Context context, List<SearchModel> data,
                             int resource) {
        m_Context = context;
        this.m_listContainer = LayoutInflater.from(context);
        this.m_itemViewResource = resource;
        this.m_listItems = data;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        // getItem returns null and getItemId returns 0 for every row. Click handlers must look
        // rows up in their own copy of the list.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered. Otherwise the old view is
        // refilled.
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        SearchModel item = m_listItems.get(position);
        TextView txtType = ViewHolder.get(convertView, R.id.text_search_type);
        TextView txtContent = ViewHolder.get(convertView, R.id.text_search_content);
        ImageView imageIcon = ViewHolder.get(convertView, R.id.image_icon);
        txtContent.setText(item.m_szContent);
        txtType.setText(item.m_szType);
        // m_nImage is passed straight to setImageResource, so it must hold a drawable resource id.
        imageIcon.setImageResource(item.m_nImage);

        return convertView;
    }

}
