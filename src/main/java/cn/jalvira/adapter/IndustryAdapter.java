/*
 * Shows industry categories (ColumnInfo) as rows, each with a category name and an image. The
 * image URL is Cmd.IndustryImageUrl followed by the category id and ".png". On every call, getView
 * works out a target image size from the current screen width and passes it to ImageLoaderUtil, so
 * the image is requested at about half the screen width with a 0.6 height ratio.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.ColumnInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

/**
 * 行业
 */
public class IndustryAdapter extends BaseAdapter {

    private Context mContext;
    private List<ColumnInfo> mList;
    private int mRes;

    public IndustryAdapter(Context context, List<ColumnInfo> list, int resource) {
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
           // Rows are inflated only when nothing is recycled; the image and name are rebound on
           // every call.
           view = LayoutInflater.from(mContext).inflate(mRes, null);
        }

        ColumnInfo columnInfo = mList.get(i);
        ImageView image = ViewHolder.get(view, R.id.image);
        TextView name = ViewHolder.get(view, R.id.text_name);

        //计算图片大小   间距+padding
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int imageWeight = metrics.widthPixels;
        // Takes half the screen width and subtracts dip2px(10) twice for spacing and padding; the
        // height passed below is 0.6 of the result. For example, on a 1080 px wide screen where
        // dip2px(10) returns 30: 540 − 60 = 480 px wide and 288 px high.
        imageWeight = (imageWeight / 2) - CMTool.dip2px(10) * 2;
        ImageLoaderUtil.defaultImage(image, Cmd.IndustryImageUrl + columnInfo.getCategoryId() + ".png",
                new ImageSize(imageWeight, (int) (imageWeight * 0.6)));
        name.setText(columnInfo.getCategoryName());
        return view;
    }
}
