/*
 * Lists every live broadcast (LiveListEntity) with its title, booking count and status. getView
 * uses the holder pattern: a freshly inflated row caches its three TextViews in the inner
 * ViewHolder through setTag, and recycled rows read that holder back instead of searching their
 * views again. The value of m_intStatus selects one of three status labels.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.LiveListEntity;

import java.util.List;

public class MainPageLiveAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int i) {
        return m_listItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private Context m_context;
    private MyApplication m_application;
    private int m_itemViewResource;
    private List<LiveListEntity> m_listItems;

    public MainPageLiveAdapter(Context context, List<LiveListEntity> listItems,
                               int itemViewResource) {
        m_context = context;
        m_itemViewResource = itemViewResource;
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        m_application = (MyApplication) ((BaseActivity) m_context).getApplication();
        m_listItems = listItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        View view = null;
        // Only newly inflated rows pay for findViewById. Recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(m_context, m_itemViewResource, null);
            viewHolder.m_textTitle = (TextView) view.findViewById(R.id.live_title);
            viewHolder.m_textStatus = (TextView) view.findViewById(R.id.live_status);
            viewHolder.m_textRecNum = (TextView) view.findViewById(R.id.live_recNum);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        final LiveListEntity live = m_listItems.get(position);
        viewHolder.m_textTitle.setText(live.m_szTitlt);
        // Joins the count with the suffix, so a count of 12 shows as 12人预约.
        viewHolder.m_textRecNum.setText(live.m_szReNum + "人预约");

        int nStatus = live.m_intStatus;
        // 0 means not started (orange) and 1 means live (green). Any other value, such as 2, falls
        // through to the ended label and leaves the text color as it was.
        if (nStatus == 0) {
            viewHolder.m_textStatus.setText("直播未开始");
            viewHolder.m_textStatus.setTextColor(m_context.getResources().getColor(R.color.orange));
        } else if (nStatus == 1) {
            viewHolder.m_textStatus.setText("直播中");
            viewHolder.m_textStatus.setTextColor(m_context.getResources().getColor(R.color.green));
        } else {
            viewHolder.m_textStatus.setText("直播已结束");
        }

        return view;
    }

    /**
     * Holds the three TextViews of one row. This inner class is separate from the
     * cn.jalvira.utils.ViewHolder helper the other adapters import.
     */
    class ViewHolder {
        TextView m_textTitle;
        TextView m_textStatus;
        TextView m_textRecNum;
    }

}
