/*
 * Shows a list of EntrepreneurTypeListEntity names where one item can be selected. getView paints
 * each row's name red when its m_szIsSelect flag is set and tvc3 otherwise, and hides the divider
 * image on every fourth row. changeState is the only method here that moves the selection: it
 * clears the previously picked entity, flips the tapped one and redraws the list. The selection
 * therefore lives in the entities themselves plus lastItemInfo.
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
import cn.jalvira.model.EntrepreneurTypeListEntity;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class EntrepreneurOrgManageHeaderAdapter extends BaseAdapter {

    private Context m_Context;
    private LayoutInflater m_listContainer;
    private List<EntrepreneurTypeListEntity> m_listItems;
    private int m_itemViewResource;

    /**
     * Entity picked by the last changeState call; null until the first call.
     */
    private EntrepreneurTypeListEntity lastItemInfo = null;


    public EntrepreneurOrgManageHeaderAdapter(Context context, List<EntrepreneurTypeListEntity> data, int resource) {
        this.m_Context = context;
        m_listContainer = LayoutInflater.from(context);
        this.m_itemViewResource = resource;
        this.m_listItems = data;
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
        View view;

        if (convertView == null) {
            view = m_listContainer.inflate(m_itemViewResource, null);
        } else {
            view = convertView;
        }

        EntrepreneurTypeListEntity itemInfo = m_listItems.get(position);

        // Both child views are fetched by id from the inflated row through ViewHolder.get on every
        // bind.
        TextView text_tip = ViewHolder.get(view, R.id.text_tip);
        ImageView image_line = ViewHolder.get(view, R.id.image_line);
        text_tip.setText(itemInfo.base_Name);
        // Positions 3, 7, 11 and so on give (position + 1) % 4 == 0, so the divider after every
        // fourth item is hidden and all others are shown.
        if ((position + 1) % 4 == 0) {
            image_line.setVisibility(View.GONE);
        } else {
            image_line.setVisibility(View.VISIBLE);
        }

        if (itemInfo.m_szIsSelect) {
            text_tip.setTextColor(this.m_Context.getResources().getColor(R.color.red));
        } else {
            text_tip.setTextColor(this.m_Context.getResources().getColor(R.color.tvc3));
        }

        return view;
    }


    public void changeState(EntrepreneurTypeListEntity itemInfo) {
        if (lastItemInfo != null) {
            lastItemInfo.m_szIsSelect = false;
        }

        // The old item is cleared before the toggle, so tapping the same item twice keeps it
        // selected: the clear sets it false and the toggle sets it true again.
        itemInfo.m_szIsSelect = !itemInfo.m_szIsSelect;

        lastItemInfo = itemInfo;

        notifyDataSetChanged();
    }
}
