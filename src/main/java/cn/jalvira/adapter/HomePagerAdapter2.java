/*
 * Shows up to three ImsNews items in item_home_page_2 rows with title and date, and passes row
 * taps to a Click listener by position. Titles lose either of the two bracketed prefixes. A
 * positive m_policySort puts the ic_read_top icon before the title as plain text. Otherwise the
 * title is parsed as HTML, with "暂无" shown when it is missing.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.interfaces.Click;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.CMTool;

import java.util.List;

public class HomePagerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Object> list;
    private Click click;

    public HomePagerAdapter2(List<Object> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setClick(Click click){
        this.click = click;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_page_2, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MyHolder viewHolder = (MyHolder) holder;

        ImsNews imsNews = (ImsNews) list.get(position);
        // m_ulDate is in seconds and is scaled to milliseconds for CMTool.getAllTimesDate; for
        // example 1,500,000,000 becomes 1,500,000,000,000.
        viewHolder.m_tvTime.setText(CMTool.getAllTimesDate(imsNews.m_ulDate * 1000L));

        boolean isTop = imsNews.m_policySort > 0L;//置顶
        String title = imsNews.m_szTitle;
        String prefix = "【政策解读】";
        String prefixNew = "【政策解说】";
        // replaceAll treats each prefix as a regular expression; these contain no special
        // characters, so every occurrence anywhere in the title is removed, not only a leading
        // one.
        if(title != null && (title.contains(prefix) || title.contains(prefixNew))){
            title = title.replaceAll(prefix, "");
            title = title.replaceAll(prefixNew, "");
        }
        if(isTop) {
            // The space at index 0 is covered by the ImageSpan, so the icon appears in front of
            // the title.
            SpannableString ss = new SpannableString(" " + title);
            int length = ss.length();
            Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.ic_read_top);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.m_tvTitle.setText(ss);
        }else {
            viewHolder.m_tvTitle.setText(Html.fromHtml(title == null ? "暂无":title));
        }

        viewHolder.llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.click(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the row count at three: a list of 5 items shows 3, and a list of 2 shows 2.
        return list.size() <= 3 ? list.size() : 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never reused across positions.
        return position;
    }

    public static class MyHolder extends RecyclerView.ViewHolder {
        private TextView m_tvTitle;
        private TextView m_tvTime;
        private LinearLayout llContent;

        public MyHolder(View view) {
            super(view);
            m_tvTitle = view.findViewById(R.id.tv_title);
            m_tvTime = view.findViewById(R.id.tv_time);
            llContent = view.findViewById(R.id.ll_content);
        }
    }
}
