/*
 * Adapter for a second-level popup list that shows each ServerTypeListEntity by base_Name and
 * marks one chosen row with its background colour. Rows are inflated from the constructor's
 * resource only when no recycled view is supplied, and their child views are found through
 * ViewHolder.get.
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
import cn.jalvira.model.ServerTypeListEntity;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

//服务类型二级下拉列表适配器
public class PopupwindowServerTypeSubListAdapter extends BaseAdapter {
    private Activity m_Context;                                            // 运行上下文
    private LayoutInflater m_listContainer;    // 视图容器
    private int m_itemViewResource;                                        //自定义项视图源
    private List<ServerTypeListEntity> m_listItems;                            //当前展示数据
    private int selectItem = -1;

    public PopupwindowServerTypeSubListAdapter(Activity context, List<ServerTypeListEntity> data, int resource) {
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
        if (convertView == null) {
            //从布局资源构建视图
            convertView = m_listContainer.inflate(this.m_itemViewResource, null);
        }
        ServerTypeListEntity entity = m_listItems.get(position);

        TextView m_name = ViewHolder.get(convertView, R.id.m_name);
        ImageView m_select = ViewHolder.get(convertView, R.id.image_sel);


        m_name.setText(entity.base_Name);
        // The entity is held in the name view's tag, since getItem returns null.
        m_name.setTag(entity);

        // The chosen row gets the solid item_press_background colour, and every other row is reset
        // to the selector_shape_list_sub drawable. Setting the background in both cases stops a
        // recycled row from keeping an old highlight. Initially selectItem is -1, so all rows use
        // the selector.
        if (position == this.selectItem) {
            convertView.setBackgroundColor(m_Context.getResources().getColor(R.color.item_press_background));
        } else {
            convertView.setBackgroundResource(R.drawable.selector_shape_list_sub);
        }

        return convertView;
    }

    /**
     * The highlight moves only once getView runs again, for example after notifyDataSetChanged.
     */
    public void setSelectItem(int position) {
        this.selectItem = position;
    }
}
