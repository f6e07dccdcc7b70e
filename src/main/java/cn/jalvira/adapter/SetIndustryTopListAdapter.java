/*
 * Binds SetIndustryListEntity industries to rows that show a name and a marker image: the accept
 * icon when the entity is selected and the arrow icon otherwise. changeState toggles one entity
 * without clearing the others, so several can be selected, and then redraws the list. Each name
 * view carries its entity as a tag, so code that holds the view can get the entity back with
 * getTag.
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
import cn.jalvira.model.SetIndustryListEntity;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class SetIndustryTopListAdapter extends BaseAdapter {

    private Activity m_Context;
    private LayoutInflater m_listContainer; // 用来控制ListView的显示
    private int m_itemViewResource;
    private List<SetIndustryListEntity> m_listItems;

    /**
     * Static, so the last toggled entity is shared by every instance of this adapter.
     */
    private static SetIndustryListEntity lastItemInfo = null;

    public SetIndustryTopListAdapter(Activity context, List<SetIndustryListEntity> listItems, int resource) {
        m_Context = context;
        m_listContainer = LayoutInflater.from(m_Context);
        m_itemViewResource = resource;
        m_listItems = listItems;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        View listItemView = null;
        // Reuses the recycled row if given; otherwise inflates the configured row layout.
        if (convertView == null) {
            listItemView = m_listContainer.inflate(m_itemViewResource, null);
        } else {
            listItemView = convertView;
        }

        final SetIndustryListEntity result = m_listItems.get(position);
        TextView textName = ViewHolder.get(listItemView, R.id.m_name);
        ImageView imageSel = ViewHolder.get(listItemView, R.id.image_sel);

        textName.setText(result.getM_szName());
        // The tag is reset on every bind, so a recycled row points to the entity it now shows.
        textName.setTag(result);

        // Both branches make the image visible and only swap the resource, so a recycled row shows
        // the icon that matches its current entity.
        if (result.isSelect()) {
            imageSel.setImageResource(R.mipmap.accept);
            imageSel.setVisibility(View.VISIBLE);
        } else {
            imageSel.setImageResource(R.mipmap.mine_arrow);
            imageSel.setVisibility(View.VISIBLE);
        }

        return listItemView;
    }

    /**
     * Toggles through the entity's own setter and records it in lastItemInfo; notifyDataSetChanged
     * then lets getView redraw the icons.
     */
    public void changeState(SetIndustryListEntity m_typeEntity) {
        m_typeEntity.setSelect(!m_typeEntity.isSelect());
        lastItemInfo = m_typeEntity;
        notifyDataSetChanged();
    }
}
