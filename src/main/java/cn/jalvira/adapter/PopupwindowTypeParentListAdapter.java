/*
 * Adapter for the first-level region list that shows each RegionListEntity by getTitle and gives
 * one chosen row a different background. Rows are inflated from the constructor's resource and
 * reuse a ListItemView holder saved in the row's tag.
 */
package cn.jalvira.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.RegionListEntity;

import java.util.List;

//区域一级列表适配器
public class PopupwindowTypeParentListAdapter extends BaseAdapter {
    private Activity m_Context;                                            // 运行上下文
    private LayoutInflater m_listContainer;    // 视图容器
    private int m_itemViewResource;                                        //自定义项视图源
    private List<RegionListEntity> m_listItems;                            //当前展示数据
    private int selectItem = -1;

    static class ListItemView { // 自定义控件集合
        private TextView m_textName;
    }

    public PopupwindowTypeParentListAdapter(Activity context, List<RegionListEntity> data, int resource) {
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
            listItemView.m_textName = (TextView) convertView.findViewById(R.id.m_name);

            //设置控件集到convertView
            convertView.setTag(listItemView);

        } else {
            // Reuse depends on the ListItemView tag set when this adapter inflated the row; any
            // other tag would make this cast throw ClassCastException.
            listItemView = (ListItemView) convertView.getTag();
        }
        RegionListEntity entity = m_listItems.get(position);
        listItemView.m_textName.setText(entity.getTitle());
        // The entity is stored on the title view as its tag, since getItem returns null.
        listItemView.m_textName.setTag(entity);
        // 如果当前删选项等于内容项的位置，就将背景色改成选择颜色
        if (position == this.selectItem) {
            convertView.setBackgroundColor(m_Context.getResources().getColor(R.color.background_color));
        } else {
            // Other rows get the selector drawable back, which undoes the highlight on recycled
            // rows. Initially selectItem is -1, so every row shows the selector.
            convertView.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
        }

        return convertView;
    }

    /**
     * The new position takes effect only when getView is called again, for example after
     * notifyDataSetChanged.
     */
    public void setSelectItem(int position) {
        this.selectItem = position;
    }

}
