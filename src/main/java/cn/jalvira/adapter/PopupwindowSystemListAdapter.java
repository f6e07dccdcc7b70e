/*
 * Adapter for a list of strings in the system-selection popup that highlights one chosen row. It
 * saves each row layout's original background when the row is inflated, so it can restore that
 * background after the row stops being selected. Only newly inflated rows save the background, and
 * recycled rows reuse what was saved.
 */
package cn.jalvira.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

//系统选择界面列表适配器
public class PopupwindowSystemListAdapter extends BaseAdapter {
    private Activity m_Context;                                            // 运行上下文
    private LayoutInflater m_listContainer;    // 视图容器
    private int m_itemViewResource;                                        //自定义项视图源
    private List<String> m_listItems;                            //当前展示数据
    private int selectItem = -1;

    public PopupwindowSystemListAdapter(Activity context, List<String> data, int resource) {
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
            // At inflation the layout's own background is stored as a keyed tag under
            // R.id.m_layout. This must happen before any selection styling, because setting the
            // red resource replaces the background, and the drawable would otherwise be lost.
            LinearLayout inflatedLayout = ViewHolder.get(convertView, R.id.m_layout);
            inflatedLayout.setTag(R.id.m_layout, inflatedLayout.getBackground());
        }
        final String entity = m_listItems.get(position);

        LinearLayout m_layout = ViewHolder.get(convertView, R.id.m_layout);
        TextView m_name = ViewHolder.get(convertView, R.id.m_name);
        ImageView m_select = ViewHolder.get(convertView, R.id.image_sel);

        m_name.setText(entity);
        // The string is stored as the name view's tag, since getItem returns null.
        m_name.setTag(entity);

        // The selected row gets a red background and white text; other rows get their inflated
        // background back and their text colour set.
        if (position == this.selectItem) {
            m_layout.setBackgroundResource(R.color.red);
            m_name.setTextColor(m_Context.getResources().getColor(R.color.white));
        } else {
            // The background saved at inflation is reapplied. If the layout had no background, the
            // saved value is null and the row is left without one.
            m_layout.setBackgroundDrawable((Drawable) m_layout.getTag(R.id.m_layout));
            m_name.setTextColor(m_Context.getResources().getColor(R.color.tvc6));
        }

        return convertView;
    }

    /**
     * -1, the initial value, matches no row. A change shows only when getView runs again, such as
     * after notifyDataSetChanged.
     */
    public void setSelectItem(int position) {
        this.selectItem = position;
    }

}
