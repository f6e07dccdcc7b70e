/*
 * Binds ImsNews items to rows built from a layout resource chosen by the caller, setting an
 * optional image, the title and a formatted publish time. That layout must contain children with
 * the ids image, text_title and text_time, since getView looks up all three on every row.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

/**
 * 风采展示列表：图片、标题、发布时间。
 */
public class MienAdapter extends BaseAdapter {

    private Context mContext;
    private List<ImsNews> mList;
    /**
     * Layout resource used for every row, so one adapter class can serve differently styled lists.
     */
    private int mRes;

    public MienAdapter(Context context, List<ImsNews> list, int resource) {
        mContext = context;
        mList = list;
        mRes = resource;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflates with a null parent, so the chosen layout's root layout_ attributes are not
            // applied.
            view = LayoutInflater.from(mContext).inflate(mRes, null);
        }
        ImsNews news = mList.get(i);
        ImageView image = ViewHolder.get(view, R.id.image);
        TextView title = ViewHolder.get(view, R.id.text_title);
        TextView time = ViewHolder.get(view, R.id.text_time);
        // Visibility is set in both branches because rows are recycled. A row that hid its image
        // for one item must show it again for the next item that has a picture.
        if (StringUtils.isEmpty(news.m_szPic)) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            ImageLoaderUtil.defaultImage(image, news.m_szPic);
        }
        title.setText(news.m_szTitle);
        time.setText(CMTool.getNewsFormatedTimes(news.m_ulDate));
        return view;
    }
}
