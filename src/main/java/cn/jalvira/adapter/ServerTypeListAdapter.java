/*
 * Binds ServerTypeListEntity types to text cells and keeps a single selection. changeState clears
 * the entity selected before, toggles the tapped one, and triggers a redraw in which getView
 * colours selected names red and the rest tvc3. Selection is stored on the entities and in
 * lastItemInfo, so taps must go through changeState to keep at most one entity selected.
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
import cn.jalvira.model.ServerTypeListEntity;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class ServerTypeListAdapter extends BaseAdapter {

    private Context m_Context;
    private LayoutInflater m_listContainer; // 用来控制ListView的显示
    private int m_itemViewResource;
    private List<ServerTypeListEntity> m_listItems;

    private ServerTypeListEntity lastItemInfo = null;

    /**
     * Keeps the caller's list by reference; the selection flags are written onto its entities.
     */
    public ServerTypeListAdapter(Context context, List<ServerTypeListEntity> listItems, int resource) {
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // 自定义视图
        View listItemView = null;
        if (convertView == null) {
            listItemView = m_listContainer.inflate(m_itemViewResource, null);
        } else {
            listItemView = convertView;
        }

        final ServerTypeListEntity result = m_listItems.get(position);
        TextView text_tip = ViewHolder.get(listItemView, R.id.text_tip);
        ImageView image_line = ViewHolder.get(listItemView, R.id.image_line);
        text_tip.setText(result.base_Name);

        // Hides the divider on every fourth cell: positions 3, 7 and 11 give (position + 1) % 4 ==
        // 0, while position 2 gives 3 and keeps its line.
        if ((position + 1) % 4 == 0) {
            image_line.setVisibility(View.GONE);
        } else {
            image_line.setVisibility(View.VISIBLE);
        }

        // Text colour is the only sign of selection and is set on every bind, so recycled cells
        // follow their current entity.
        if (result.m_szIsSelect)
            text_tip.setTextColor(m_Context.getResources().getColor(R.color.red));
        else
            text_tip.setTextColor(m_Context.getResources().getColor(R.color.tvc3));

        return listItemView;
    }

    /**
     * Tapping the entity already selected first clears it through lastItemInfo, then the toggle
     * turns false back to true, so it stays selected. Tapping a new one clears the old one and
     * selects the new one.
     */
    public void changeState(ServerTypeListEntity typeEntity) {
        //单选
        if (null != lastItemInfo) {
            lastItemInfo.m_szIsSelect = false;
        }
        typeEntity.m_szIsSelect = !typeEntity.m_szIsSelect;
        lastItemInfo = typeEntity;
        notifyDataSetChanged();
    }
}
