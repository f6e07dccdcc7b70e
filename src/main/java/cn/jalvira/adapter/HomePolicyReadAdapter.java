/*
 * Feeds a ListView with at most three policy-reading items, each showing an HTML title and a
 * thumbnail. getView first resets the image to a default placeholder. When the item has a picture
 * path, it asks MyApplication.GetUrlImage for a URL built with the sizes dip2px(100F) and
 * dip2px(75f), then hands that URL to ImageLoaderUtil with the same placeholder. refresh swaps the
 * backing list and redraws.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class HomePolicyReadAdapter extends BaseAdapter {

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
    /**
     * Used only to build sized image URLs from each item's picture path.
     */
    private MyApplication m_application;
    private LayoutInflater m_listContainer;
    private int m_nItemViewResource;
    private List<ImsNews> m_listItems;

    public HomePolicyReadAdapter(MyApplication myapplication, Context context, List<ImsNews> listItems, int nItemViewResource) {
        super();
        this.m_context = context;
        this.m_application = myapplication;
        this.m_listContainer = LayoutInflater.from(context);
        this.m_nItemViewResource = nItemViewResource;
        m_listItems = listItems;
    }

    public View getView(int nPos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_nItemViewResource,
                    null);
        }
        ImsNews item = m_listItems.get(nPos);

        ImageView iamgeView = ViewHolder.get(convertView, R.id.image_detail);
        TextView tv_title = ViewHolder.get(convertView, R.id.text_name);
        tv_title.setText(Html
                .fromHtml(item.m_szTitle));

        final String path = item.m_szPolicypic;
        // Resetting to the placeholder first keeps a recycled row from showing the previous item's
        // picture while the new one loads.
        iamgeView.setImageResource(R.mipmap.ic_policy_default);
        if (path != null) {
            String imageURL = m_application.GetUrlImage(path, CMTool.dip2px(100F), CMTool.dip2px(75f));
            // An empty URL leaves the placeholder in place instead of starting a load.
            if (!TextUtils.isEmpty(imageURL)) {
                ImageLoaderUtil.defaultImageRead(iamgeView, imageURL, R.mipmap.ic_policy_default);
            }
        } else {
            // A null path keeps the default placeholder image.
            iamgeView.setImageResource(R.mipmap.ic_policy_default);
        }

        return convertView;
    }

    /**
     * Replaces the list reference and redraws, so the three-row cap is applied again to the new
     * list.
     */
    public void refresh(List<ImsNews> listItems) {
        m_listItems = listItems;
        notifyDataSetChanged();
    }

}
