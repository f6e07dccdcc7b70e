/*
 * Shows up to three ImsPolicyNotify items in item_home_page_3 rows, and forwards row taps to a
 * Click listener by position. Each row has its notice as HTML, a state icon and label, and a day
 * count. The state comes from comparing today's midnight with m_ulStartTime and m_ulEndTime, both
 * in seconds: before the start is one state, within the range another, and after the end a third.
 * onBindViewHolder also writes the state text m_szType back into the model, so list items change
 * as rows are bound.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.interfaces.Click;
import cn.jalvira.model.ImsPolicyNotify;
import cn.jalvira.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class HomePagerAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Object> list;
    private Click click;

    public HomePagerAdapter3(List<Object> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setClick(Click click){
        this.click = click;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_page_3, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MyHolder viewHolder = (MyHolder) holder;

        ImsPolicyNotify imsPolicyNotify = (ImsPolicyNotify) list.get(position);
        // Both times are seconds and are converted to milliseconds so they compare with
        // currentTime below.
        Date date1 = new Date(imsPolicyNotify.m_ulStartTime * 1000L);
        Date date2 = new Date(imsPolicyNotify.m_ulEndTime * 1000L);
        long startTime = date1.getTime();
        long endTime = date2.getTime();

        viewHolder.m_tvTitle.setText(Html.fromHtml(StringUtils.checkEmpty(imsPolicyNotify.m_szNotice)));

        // If anything in the try block throws, the exception is dropped and the state views keep
        // whatever they showed from their last bind.
        try{
            // Today's date is printed as yyyy-MM-dd and parsed back, which gives the current day's
            // midnight in the default time zone rather than the current instant.
            LocalDate localDate = LocalDate.now();
            SimpleDateFormat format  = new SimpleDateFormat("yyyy-MM-dd");
            Date d = format.parse(localDate.toString());
            long currentTime = d.getTime();
            // Days are counted from today's midnight to the start time before start, otherwise to
            // the end time, in whole days; integer division truncates. Example: an end time 2.5
            // days after midnight gives 2. The result is also written to the model's leftdays.
            imsPolicyNotify.leftdays = Math.abs(((currentTime < startTime ? imsPolicyNotify.m_ulStartTime : imsPolicyNotify.m_ulEndTime) - currentTime / 1000) / (24 * 60 * 60 ));
            viewHolder.m_tvDayLeft.setText(""+imsPolicyNotify.leftdays);

            // Example: a start 3 days after midnight gives 未开始 with 3 shown; a past start with a
            // future end gives 申报中 counting to the end; an end already passed gives 截止 and hides
            // both day views.
            if (currentTime < startTime) {
                imsPolicyNotify.m_szType = "未开始";
                viewHolder.m_ivState.setImageResource(R.mipmap.ic_sb_not_start);
                viewHolder.m_tvDayLeft.setVisibility(View.VISIBLE);
                viewHolder.m_tvDay.setVisibility(View.VISIBLE);
                viewHolder.m_tvState.setText("距开始时间");
            } else if (currentTime >= startTime && currentTime <= endTime) {
                imsPolicyNotify.m_szType = "申报中";
                viewHolder.m_ivState.setImageResource(R.mipmap.ic_sb_ongoing);
                viewHolder.m_tvDayLeft.setVisibility(View.VISIBLE);
                viewHolder.m_tvDay.setVisibility(View.VISIBLE);
                viewHolder.m_tvState.setText("距申报截止");
            } else if (currentTime > endTime) {
                imsPolicyNotify.m_szType = "截止";
                viewHolder.m_ivState.setImageResource(R.mipmap.ic_sb_finished);
                viewHolder.m_tvDayLeft.setVisibility(View.GONE);
                viewHolder.m_tvDay.setVisibility(View.GONE);
                viewHolder.m_tvState.setText("已结束");
            }
        }catch (Exception ex){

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
        // At most three notices are shown, whatever the list size.
        return list.size() <= 3 ? list.size() : 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for its own position.
        return position;
    }

    public static class MyHolder extends RecyclerView.ViewHolder {
        private TextView m_tvTitle;
        private TextView m_tvState;
        private TextView m_tvDayLeft;
        private TextView m_tvDay;
        private ImageView m_ivState;
        private LinearLayout llContent;

        public MyHolder(View view) {
            super(view);
            m_tvTitle = view.findViewById(R.id.tv_title);
            m_tvState = view.findViewById(R.id.tv_state);
            m_tvDayLeft = view.findViewById(R.id.tv_days_left);
            m_tvDay = view.findViewById(R.id.tv_day);
            m_ivState = view.findViewById(R.id.iv_state);
            llContent = view.findViewById(R.id.ll_content);
        }
    }
}
