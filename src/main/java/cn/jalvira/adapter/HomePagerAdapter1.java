/*
 * Shows a list of ImsNews items in item_home_page_1 rows, each with a title and a picture, and
 * forwards row taps to a Click listener by position. A positive m_szSort marks a pinned item: its
 * title gets the ic_read_top icon in front and is shown as plain text, while other titles are
 * parsed as HTML. Pictures start as ic_policy_default and are passed to ImageLoaderUtil when
 * m_szPolicypic is set.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.interfaces.Click;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class HomePagerAdapter1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Object> list;
    private Click click;

    public HomePagerAdapter1(List<Object> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setClick(Click click){
        this.click = click;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_page_1, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MyHolder viewHolder = (MyHolder) holder;

        // The list is typed Object, so every element must be an ImsNews or the cast throws
        // ClassCastException.
        ImsNews imsNews = (ImsNews) list.get(position);

        boolean isTop = imsNews.m_szSort > 0L;//置顶
        String title = imsNews.m_szTitle;
        if(isTop) {
            // The leading space is a placeholder character: the ImageSpan over index 0 to 1 draws
            // the icon in its place, sized to the drawable's intrinsic bounds and aligned to the
            // text baseline.
            SpannableString ss = new SpannableString(" " + title);
            int length = ss.length();
            Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.ic_read_top);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.m_tvName.setText(ss);
        }else {
            viewHolder.m_tvName.setText(Html.fromHtml(imsNews.m_szTitle));
        }

        String pic = imsNews.m_szPolicypic;
        // The default is set first so the row shows it until ImageLoaderUtil replaces it.
        viewHolder.m_ivPic.setImageResource(R.mipmap.ic_policy_default);
        if(pic != null){

            ImageLoaderUtil.defaultImageRead(viewHolder.m_ivPic, pic, R.mipmap.ic_policy_default);
        }else {
            viewHolder.m_ivPic.setImageResource(R.mipmap.ic_policy_default);
        }

        viewHolder.llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // click must be set with setClick before any tap, since it is called without a
                // null check.
                click.click(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class MyHolder extends RecyclerView.ViewHolder {
        private ImageView m_ivPic;
        private TextView m_tvName;
        private LinearLayout llContent;

        public MyHolder(View view) {
            super(view);
            m_ivPic = view.findViewById(R.id.image_detail);
            m_tvName = view.findViewById(R.id.text_name);
            llContent = view.findViewById(R.id.ll_content);
        }
    }
}
