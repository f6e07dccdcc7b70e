/*
 * Feeds a ListView with at most three policy-document titles taken from a list of ImsNews,
 * rendering each title as HTML. getView inflates the row layout given to the constructor only when
 * no recycled view is passed in, then fills the row's title TextView through the ViewHolder
 * helper. refresh swaps in a new list and triggers a redraw.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

/************************************************
 *  主控页面首页 政策文件列表适配
 **/
public class HomePolicyAdapter extends BaseAdapter {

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
        // With three or more items only the first three rows appear, and an empty list yields zero
        // rows.
        if (m_listItems.size() >= 3) {
            return 3;
        } else return m_listItems.size();
    }

    private Context m_context;
    private LayoutInflater m_listContainer;
    private int m_nItemViewResource;
    private List<ImsNews> m_listItems;

    public HomePolicyAdapter(Context context, List<ImsNews> listItems, int nItemViewResource) {
        super();
        this.m_context = context;
        this.m_listContainer = LayoutInflater.from(context);
        this.m_nItemViewResource = nItemViewResource;
        m_listItems = listItems;
    }

    public View getView(int nPos, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; only the title text is rewritten for the new
        // position.
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_nItemViewResource,
                    null);
        }
        ImsNews item = m_listItems.get(nPos);

        TextView titleView = ViewHolder.get(convertView, R.id.textView_title);
        titleView.setText(Html
                .fromHtml(item.m_szTitle));

        return convertView;
    }

    /**
     * Keeps a reference to the passed list instead of copying it, so later changes to that list
     * show up on the next redraw.
     */
    public void refresh(List<ImsNews> listItems) {
        m_listItems = listItems;
        notifyDataSetChanged();
    }

}
