/*
 * Fills each row of a list of ServerListEntity items. getView reuses a recycled row when it is
 * given one and finds its image and three text fields through ViewHolder.get. It then copies the
 * item's name, first kind, starting price and image into them. The constructor keeps the list it
 * is given rather than a copy, so changes to that list appear once the list view redraws.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class MainPageServerAdapter extends BaseAdapter {

    private Context m_Context;
    private List<ServerListEntity> m_listItems;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;

    public MainPageServerAdapter(Context context, List<ServerListEntity> list, int resource) {
        m_Context         = context;
        m_listContainer   = LayoutInflater.from(context);
        m_itemViewResource = resource;
        m_listItems       = list;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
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
        // Rows are inflated without a parent, so layout params on the resource's root view are not
        // applied.
        if (convertView == null) convertView = m_listContainer.inflate(m_itemViewResource, null);

        ImageView    imageView = ViewHolder.get(convertView, R.id.image);
        TextView     tv_name   = ViewHolder.get(convertView, R.id.text_name);
        TextView     tv_type   = ViewHolder.get(convertView, R.id.text_type);
        TextView     tv_price  = ViewHolder.get(convertView, R.id.text_price);
        ServerListEntity item  = m_listItems.get(position);

        // The name is parsed as HTML, so any markup in base_Name is rendered instead of being
        // shown as text.
        tv_name.setText(Html.fromHtml(item.base_Name));
        // A row without kindFirst gets an empty type label. Clearing it stops a recycled row from
        // showing the previous item's type.
        if (item.kindFirst != null) {
            tv_type.setText(item.kindFirst.base_Name);
        } else {
            tv_type.setText("");
        }
        // The price sits between a currency sign and a trailing suffix; for example, a price of 88
        // shows as "￥ 88起".
        tv_price.setText("￥ " + String.valueOf(item.price) + "起");
        ImageLoaderUtil.defaultImage(imageView, item.image);

        return convertView;
    }
}
