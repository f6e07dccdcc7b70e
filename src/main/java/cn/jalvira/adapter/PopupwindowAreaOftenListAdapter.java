/*
 * Adapter that shows each PolicyOftenListEntity as a single line of place text, built from
 * province, city and district while skipping any part equal to "全部". Rows come from the resource
 * passed to the constructor and are reused through a ListItemView holder stored in each row's tag.
 */
package cn.jalvira.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.PolicyOftenListEntity;

import java.util.List;

//区域选择界面常用地区列表适配器
public class PopupwindowAreaOftenListAdapter extends BaseAdapter {
    private Activity m_Context;                                            // 运行上下文
    private LayoutInflater m_listContainer;    // 视图容器
    private int m_itemViewResource;                                        //自定义项视图源
    private List<PolicyOftenListEntity> m_listItems;                            //当前展示数据
    private int selectItem = -1;

    // 自定义控件集合
    static class ListItemView { // 自定义控件集合
        private TextView m_name;
    }

    public PopupwindowAreaOftenListAdapter(Activity context, List<PolicyOftenListEntity> data, int resource) {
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
            // A recycled row must carry the ListItemView tag that was set when this adapter
            // inflated it; otherwise this cast fails.
            listItemView = (ListItemView) convertView.getTag();
        }
        PolicyOftenListEntity entity = m_listItems.get(position);
        String szDistrict = "";
        // The province is appended first, but a city that is not "全部" replaces the text so far,
        // and the district is then appended. For province P, city C and district D the result is
        // "CD". A city of "全部" gives "PD", and three "全部" parts give an empty line.
        if (!"全部".equals(entity.getM_szProvince())) {
            szDistrict += entity.getM_szProvince();
        }
        if (!"全部".equals(entity.getM_szCity())) {
            szDistrict = entity.getM_szCity();
        }
        if (!"全部".equals(entity.getM_szDistrict())) {
            szDistrict += entity.getM_szDistrict();
        }
        listItemView.m_name.setText(szDistrict);
        // The entity is kept as the TextView's tag, because getItem returns null and offers no
        // other way to reach it from the row.
        listItemView.m_name.setTag(entity);
        return convertView;
    }

    public void setSelectItem(int position) {
        this.selectItem = position;
    }
}
