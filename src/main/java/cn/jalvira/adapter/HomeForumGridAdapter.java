/*
 * Fills the home page's industry grid from a list of TenIndustryModel, one cell per entry: an
 * image loaded through ImageLoaderUtil, the category name and the publish count. Cells are
 * recycled: a view is inflated only when none is passed in, and all three fields are reset on
 * every call, so a reused cell never keeps another entry's data.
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
import cn.jalvira.model.forum.TenIndustryModel;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

/**
 * 首页“十大产业互动专区”宫格：每个产业显示图片、名称和发帖数。
 */
public class HomeForumGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<TenIndustryModel> mList;

    public HomeForumGridAdapter(Context context, List<TenIndustryModel> list) {
        mContext = context;
        mList = list;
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_home_forum_grid, null);
        }
        // getCount and getView read the caller's list directly, so its size must not change
        // without a following notifyDataSetChanged.
        TenIndustryModel model = mList.get(i);
        ImageView image = ViewHolder.get(view, R.id.industry_image);
        TextView name = ViewHolder.get(view, R.id.industry_name);
        TextView publish = ViewHolder.get(view, R.id.industry_publish);
        // 图片为相对路径，前接Cmd.HttpWebUrl
        ImageLoaderUtil.defaultImage(image, Cmd.HttpWebUrl + model.getImage());
        name.setText(model.getCategoryName());
        // Converting the count to text avoids TextView.setText(int), which would treat the number
        // as a string resource id; a count of 12 shows as "12".
        publish.setText(String.valueOf(model.getPublishNumber()));
        return view;
    }
}
