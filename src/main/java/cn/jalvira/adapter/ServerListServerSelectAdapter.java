/*
 * Binds ServerListEntity records to display rows showing the service name, its first-level kind,
 * its certification name, a starting price and an image loaded from the entity's image value. No
 * click handlers are set in getView, so each row only displays its data.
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
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class ServerListServerSelectAdapter extends BaseAdapter {

    private Context m_Context;
    private LayoutInflater m_listContainer; // 用来控制ListView的显示
    private int m_itemViewResource;
    private List<ServerListEntity> m_listItems;
    private ICustomListener m_listener;


    /**
     * Keeps the caller's list by reference, so changes to it show after notifyDataSetChanged.
     */
    public ServerListServerSelectAdapter(Context context, List<ServerListEntity> listItems, int resource, ICustomListener listener) {
        m_Context = context;
        m_listContainer = LayoutInflater.from(m_Context);
        m_itemViewResource = resource;
        m_listItems = listItems;
        m_listener = listener;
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
        // Reuses the recycled row when one is given; otherwise inflates the row layout passed to
        // the constructor.
        if (convertView == null) {
            listItemView = m_listContainer.inflate(m_itemViewResource, null);
        } else {
            listItemView = convertView;
        }

        ImageView imageLine = ViewHolder.get(listItemView, R.id.imgage_line);
        ImageView image = ViewHolder.get(listItemView, R.id.image);
        ImageView imageNew = ViewHolder.get(listItemView, R.id.image_new);

        TextView textName = ViewHolder.get(listItemView, R.id.text_name);
        TextView textType = ViewHolder.get(listItemView, R.id.text_type);
        TextView textCompany = ViewHolder.get(listItemView, R.id.text_company);
        TextView textPrice = ViewHolder.get(listItemView, R.id.text_price);

        ServerListEntity result = m_listItems.get(position);
        textName.setText(result.base_Name);
        // kindFirst may be null; clearing the text in that case stops a recycled row from showing
        // the previous service's type.
        if (result.kindFirst != null)
            textType.setText(result.kindFirst.base_Name);
        else
            textType.setText("");

        // When sysAuthentication is null, the row shows a placeholder meaning "none yet" instead
        // of a certification name.
        if (result.sysAuthentication != null)
            textCompany.setText(result.sysAuthentication.base_Name);
        else
            textCompany.setText("暂无");
        // String.valueOf prints the price in its default text form with no rounding or formatting,
        // placed between the yuan sign and a "from" suffix.
        textPrice.setText("￥ " + String.valueOf(result.price) + "起");

        ImageLoaderUtil.defaultImage(image, result.image);
        return listItemView;
    }
}
