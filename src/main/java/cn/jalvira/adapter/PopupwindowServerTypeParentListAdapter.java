/*
 * Adapter that lists ServerTypeListEntity items by base_Name as the first-level menu of a popup.
 * It highlights one chosen row by background. Rows are inflated from the resource given to the
 * constructor and reuse a ListItemView holder kept in the row tag.
 */
package cn.jalvira.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.ServerTypeListEntity;

import java.util.List;

//服务类型一级菜单适配器
public class PopupwindowServerTypeParentListAdapter extends BaseAdapter {
    private Activity m_Context;                                            // 运行上下文
    private LayoutInflater m_listContainer;    // 视图容器
    private int m_itemViewResource;                                        //自定义项视图源
    private List<ServerTypeListEntity> m_listItems;                            //当前展示数据
    private int selectItem = -1;

    // 自定义控件集合
    static class ListItemView { // 自定义控件集合
        private TextView m_name;
    }

    public PopupwindowServerTypeParentListAdapter(Activity context, List<ServerTypeListEntity> data, int resource) {
        this.m_Context = context;
        this.m_listContainer = LayoutInflater.from(context);
        this.m_itemViewResource = resource;
        this.m_listItems = data;
    }

    //获取数据总数
    public int getCount() {
        return m_listItems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }


    //页面构建
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {
            //从布局资源构建视图
            convertView = m_listContainer.inflate(this.m_itemViewResource, null);
            listItemView = new ListItemView();

            //获取控件对象
            listItemView.m_name = (TextView) convertView.findViewById(R.id.m_name);

            //设置控件集到convertView
            convertView.setTag(listItemView);

        } else {
            // Reuse relies on the ListItemView tag set when this adapter inflated the row; a row
            // without that tag would break this cast.
            listItemView = (ListItemView) convertView.getTag();
        }
        ServerTypeListEntity entity = m_listItems.get(position);
        listItemView.m_name.setText(entity.base_Name);
        // The entity itself is stored on the name view, as getItem returns null.
        listItemView.m_name.setTag(entity);

        // The chosen row gets the flat background_color, and every other row gets the selector
        // drawable back. Because both cases set a background, a recycled row does not keep an
        // earlier highlight. With selectItem at its initial -1, every row uses the selector.
        if (position == this.selectItem) {
            convertView.setBackgroundColor(m_Context.getResources().getColor(R.color.background_color));
        } else {
            convertView.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
        }

        return convertView;
    }

    /**
     * The new position shows only when rows are rebuilt, for example after notifyDataSetChanged.
     */
    public void setSelectItem(int position) {
        this.selectItem = position;
    }

}
