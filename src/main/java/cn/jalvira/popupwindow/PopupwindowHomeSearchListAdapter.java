/*
 * List adapter for the home search scope choices. It draws one row per string and highlights a
 * single chosen row. The caller sets the chosen index through setSelectItem, then calls
 * notifyDataSetChanged. getView compares each position with that index to choose a red background
 * with white text, or the default colors.
 */
package cn.jalvira.popupwindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

//首页搜索范围选择列表适配器
public class PopupwindowHomeSearchListAdapter extends BaseAdapter {
    private Activity m_Context;                                            // 运行上下文
    private LayoutInflater m_listContainer;    // 视图容器
    private int m_itemViewResource;                                        //自定义项视图源
    private List<String> m_listItems;                            //当前展示数据
    /**
     * -1 matches no position, so no row is highlighted until setSelectItem is called.
     */
    private int selectItem = -1;

    public PopupwindowHomeSearchListAdapter(Activity context, List<String> data, int resource) {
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
        return m_listItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    //页面构建
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = m_listContainer.inflate(this.m_itemViewResource, null);
        }
        final String entity = m_listItems.get(position);

        LinearLayout m_layout = ViewHolder.get(convertView, R.id.m_layout);
        TextView m_name = ViewHolder.get(convertView, R.id.m_name);

        m_name.setText(entity);
        // The tag keeps the row text on the view, so code that holds the view can read the text
        // back.
        m_name.setTag(entity);

        // 选中项红底白字，其余恢复默认
        if (position == this.selectItem) {
            m_layout.setBackgroundResource(R.color.red);
            m_name.setTextColor(m_Context.getResources().getColor(R.color.white));
        } else {
            // Both branches must set colors because rows are recycled. Without this reset, a
            // reused view would keep the red of an earlier selected row.
            m_layout.setBackgroundResource(0);
            m_name.setTextColor(m_Context.getResources().getColor(R.color.tvc6));
        }
        return convertView;
    }

    /**
     * Only stores the index; the list redraws after notifyDataSetChanged.
     */
    public void setSelectItem(int position) {
        this.selectItem = position;
    }
}
