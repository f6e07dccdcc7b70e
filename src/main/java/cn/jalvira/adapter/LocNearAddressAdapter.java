/*
 * Adapts Baidu map PoiInfo results to rows of list_item_loc_near_address, each showing a place's
 * name and its address. The inflater is created once in the constructor and reused for every new
 * row. Rows handed back by the list are refilled rather than inflated again.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 签到位置微调：周边地点列表，每行显示地点名称和地址（地址为空时显示所在城市）。
 */
public class LocNearAddressAdapter extends BaseAdapter {

    private Context m_Context;
    private LayoutInflater m_listContainer;
    private List<PoiInfo> m_listItems;

    public LocNearAddressAdapter(Context context, List<PoiInfo> listItems) {
        m_Context = context;
        // Built from the context passed to the constructor; that context must stay valid for as
        // long as rows are inflated.
        m_listContainer = LayoutInflater.from(m_Context);
        m_listItems = listItems;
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
        View listItemView = convertView;
        if (listItemView == null) {
            listItemView = m_listContainer.inflate(R.layout.list_item_loc_near_address, null);
        }
        TextView textName = ViewHolder.get(listItemView, R.id.text_loc_name);
        TextView textAddress = ViewHolder.get(listItemView, R.id.text_loc_address);

        PoiInfo info = m_listItems.get(position);
        textName.setText(info.name);
        // Falls back to the city when StringUtils.isEmpty reports the address empty. A POI with
        // address "" therefore still shows a second line, holding its city.
        textAddress.setText(StringUtils.isEmpty(info.address) ? info.city : info.address);
        return listItemView;
    }
}
