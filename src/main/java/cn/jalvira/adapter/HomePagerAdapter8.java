/*
 * Binds up to three policy-interpretation news items from an untyped list into RecyclerView rows,
 * each showing a formatted date and a title. onBindViewHolder casts each entry to ImsNews, removes
 * the bracketed policy tag from the title, and then either puts a pinned icon in front of the
 * title through an ImageSpan or renders the title as HTML. Row taps go to the Click set with
 * setClick, which receives the position the row was bound at.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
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

/************************************************
 *  客户端新闻类 （政策解读）  Adapter
 **/
public class HomePagerAdapter8 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries must be ImsNews objects, because onBindViewHolder casts each one without checking
     * its type.
     */
    private List<Object> list;
    private Context context;

    public HomePagerAdapter8(List<Object> list, Context context) {
        this.list = list;
        this.context = context;
    }

    private Click click;

    public void setClick(Click click) {
        this.click = click;
    }

    @Override
    public int getItemViewType(int position) {
        //如果不重写该方法，所有子项都会显示成同样的viewType
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        //加载item布局
        View view = LayoutInflater.from(context).inflate(R.layout.list_top_news_item_news, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyHolder viewHolder = (MyHolder) holder;
        ImsNews m_news = (ImsNews) list.get(position);
        //******日期 时间 *******
        String dateAndTime = CMTool.getAllTimesDate(m_news.m_ulDate * 1000L);
        //*******内容*******
        viewHolder.m_tvTime.setText(dateAndTime);
        // Any positive m_policySort marks the item as pinned. Zero or a negative value renders it
        // as a normal title.
        boolean m_isImportancy = m_news.m_policySort > 0 ? true : false;  //是否置顶
        String title = m_news.m_szTitle;

        // Both tag spellings are removed wherever they appear in the title. The brackets are not
        // regex metacharacters, so replaceAll matches them literally.
        if (title != null && (title.contains("【政策解读】") || title.contains("【政策解说】"))) {
            title = title.replaceAll("【政策解读】", "").replaceAll("【政策解说】", "");
        }

        if (m_isImportancy) {  //置顶

            // The leading space is a placeholder character that the ImageSpan below draws over
            // with the pin icon, which is why the span covers index 0 to 1.
            SpannableString ss = new SpannableString(" " + title);
            int tagLength = ss.length();
            Drawable d = ContextCompat.getDrawable(context, R.mipmap.ic_read_top);
            // An ImageSpan draws nothing sensible until its drawable has bounds. Using the
            // intrinsic size shows the icon at its natural dimensions, aligned to the text
            // baseline.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.m_tvTitle.setText(ss);

        } else { //不置顶

            // A null unpinned title falls back to 暂无. The title is parsed as HTML, so markup in it
            // is rendered rather than shown literally; pinned titles skip this parsing.
            String str_title = title == null ? "暂无" : title;
            viewHolder.m_tvTitle.setText(Html
                    .fromHtml(str_title));

        }

        viewHolder.llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when the row was bound, not a position looked up
                // at tap time.
                click.click(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the rows at three: a list of five shows three rows, and a list of two shows two.
        return list.size() <= 3 ? list.size() : 3;
    }

    public static class MyHolder extends RecyclerView.ViewHolder {

        private TextView m_tvTitle;
        private TextView m_tvTime;
        private LinearLayout llContent;

        public MyHolder(View itemView) {
            super(itemView);

            m_tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            m_tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            llContent = (LinearLayout) itemView.findViewById(R.id.ll_content);
        }
    }
}
