/*
 * Feeds a ListView with at most three daily-listening items and highlights the one selected for
 * listening. getView compares each item's base_Id with the static MyApplication.m_szListen. A
 * match with isPlaying of 1 or 0 turns the title red and gives the dot the icon_count1 background.
 * Any other isPlaying value, or an id that does not match, gives the tvc2 color and the plain dot
 * shape. refresh swaps the list and redraws, so the highlight follows later changes to m_szListen.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsEverydayListen;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

/************************************************
 *  主控页面首页 每日听力列表适配器
 **/
public class MainPageDayListenAdapter extends BaseAdapter {

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        // Three or more items give three rows; fewer items show all of them.
        if (m_listItems.size() >= 3) {
            return 3;
        } else return m_listItems.size();
    }

    private Context m_context;
    private LayoutInflater m_listContainer;
    private int m_nItemViewResource;
    private List<ImsEverydayListen> m_listItems;

    @SuppressWarnings("deprecation")
    public MainPageDayListenAdapter(Context context, List<ImsEverydayListen> listItems, int nItemViewResource) {
        super();
        this.m_context = context;
        this.m_listContainer = LayoutInflater.from(context);
        this.m_nItemViewResource = nItemViewResource;
        m_listItems = listItems;
    }

    public View getView(int nPos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_nItemViewResource,
                    null);
        }
        ImsEverydayListen item = m_listItems.get(nPos);

        TextView textView_dot = ViewHolder.get(convertView, R.id.textView_dot);
        TextView titleView = ViewHolder.get(convertView, R.id.textView_title);
        titleView.setText(item.title);
        MyApplication myApp = (MyApplication) ((BaseActivity) m_context).getApplication();

        // m_szListen is the receiver of equals, so it must be non-null here; a null base_Id simply
        // fails the match.
        if (MyApplication.m_szListen.equals(item.base_Id)) {

            // Playing (1) and paused (0) look the same. Only another value, such as -1, falls back
            // to the unselected look.
            if (item.isPlaying == 1) {
                titleView.setTextColor(m_context.getResources().getColor(R.color.red));
                textView_dot.setBackgroundResource(R.mipmap.icon_count1);
            } else if (item.isPlaying == 0) {
                titleView.setTextColor(m_context.getResources().getColor(R.color.red));
                textView_dot.setBackgroundResource(R.mipmap.icon_count1);
            } else {
                //这个item没有在点击听力播放
                titleView.setTextColor(m_context.getResources().getColor(R.color.tvc2));
                textView_dot.setBackgroundResource(R.drawable.shape_dot);
            }

        } else {
            // Every branch sets both the text color and the dot background, so a recycled row
            // never keeps the previous item's highlight.
            titleView.setTextColor(m_context.getResources().getColor(R.color.tvc2));
            textView_dot.setBackgroundResource(R.drawable.shape_dot);
        }
        return convertView;
    }

    /**
     * Swaps the list reference and redraws so every visible row is compared again with m_szListen.
     */
    public void refresh(List<ImsEverydayListen> listItems) {
        m_listItems = listItems;
        notifyDataSetChanged();
    }

}
