/*
 * Binds SignCount statistics to display rows showing a name, a province, a sign-in count and a day
 * count. No click handlers are set in getView and no selection is kept; each row only reflects its
 * record.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.SignCount;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class SignCountAdapter extends BaseAdapter {

    private Context m_Context;
    private LayoutInflater m_listContainer; // 用来控制ListView的显示
    private int m_itemViewResource;

    private List<SignCount> m_listItems;

    private View m_content;

    /**
     * Keeps the caller's list by reference, so updates show after notifyDataSetChanged.
     */
    public SignCountAdapter(Context Context, List<SignCount> m_listItems, int m_itemViewResource) {
        m_Context = Context;
        m_listContainer = LayoutInflater.from(m_Context);
        this.m_itemViewResource = m_itemViewResource;
        this.m_listItems = m_listItems;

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

        TextView tv_name = ViewHolder.get(listItemView, R.id.tv_name);
        TextView tv_province = ViewHolder.get(listItemView, R.id.tv_province);
        TextView tv_sign_num = ViewHolder.get(listItemView, R.id.tv_sign_num);
        TextView tv_days_num = ViewHolder.get(listItemView, R.id.tv_days_num);
        SignCount signCount = m_listItems.get(position);
        tv_name.setText(signCount.getName());
        // An empty province is replaced with a text meaning "no location information yet", so a
        // recycled row never keeps an old province.
        tv_province.setText(StringUtils.isEmpty(signCount.getProvince()) ? "暂无定位信息" : signCount.getProvince());
        // The count and days values go to setText exactly as their getters return them, with no
        // formatting added.
        tv_sign_num.setText(signCount.getCount());
        tv_days_num.setText(signCount.getDays());
        return listItemView;
    }
}
