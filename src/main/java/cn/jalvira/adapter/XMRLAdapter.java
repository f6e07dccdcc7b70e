/*
 * Shows ImsPolicyNotify entries, each row with its notice text rendered as HTML. The row's state
 * comes from comparing today's date with the entry's start and end times, which are in seconds.
 * getView also writes the computed leftdays and m_szType back onto the item, so drawing a row
 * changes its model.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.model.ImsPolicyNotify;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class XMRLAdapter extends BaseAdapter {
    private Context m_Context;
    private int m_itemViewResource;
    /**
     * Held as Object and cast to ImsPolicyNotify for each row, so any other element type throws
     * ClassCastException in getView.
     */
    private List<Object> m_listItems;
    private LayoutInflater m_listContainer;

    public XMRLAdapter(Context m_Context, List<Object> info, int itemViewResource) {
        super();
        this.m_Context = m_Context;
        this.m_listContainer = LayoutInflater.from(m_Context);
        this.m_itemViewResource = itemViewResource;
        this.m_listItems = info;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View recycledView;
        if (convertView == null) {
            recycledView = m_listContainer.inflate(this.m_itemViewResource, null);
        } else {
            recycledView = convertView;
        }
        ImageView iv_state = (ImageView) ViewHolder.get(recycledView, R.id.iv_state);
        TextView tv_title = (TextView) ViewHolder.get(recycledView, R.id.tv_title);
        TextView tv_state = (TextView) ViewHolder.get(recycledView, R.id.tv_state);
        TextView tv_days_left = (TextView) ViewHolder.get(recycledView, R.id.tv_days_left);
        TextView tv_day = (TextView) ViewHolder.get(recycledView, R.id.tv_day);
        LinearLayout ll_content = (LinearLayout) ViewHolder.get(recycledView, R.id.ll_content);

        ImsPolicyNotify item = (ImsPolicyNotify) m_listItems.get(position);

        tv_title.setText(Html.fromHtml(StringUtils.checkEmpty(item.m_szNotice)));

        // Start and end are stored in seconds; the 1000L factor turns them into long milliseconds
        // before Date uses them.
        Date date = new Date(item.m_ulStartTime * 1000L);
        Date dateEnd = new Date(item.m_ulEndTime * 1000L);
        long endNums = dateEnd.getTime();
        long startNums = date.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // LocalDate.toString yields yyyy-MM-dd, so parsing it gives midnight of today in the
            // default time zone. Every comparison below uses that midnight, not the current time.
            Date now = format.parse(LocalDate.now().toString());
            long nowNums = now.getTime();
            // Whole days between today's midnight and the end, truncated by integer division and
            // made positive. An end 2.5 days ahead (216000 s) shows 2.
            item.leftdays = Math.abs((item.m_ulEndTime - nowNums / 1000) / (24 * 3600));
            tv_days_left.setText(item.leftdays + "");

            // Because today counts from midnight, a start at 09:00 today still lies ahead. The row
            // then reads not started, with 0 days, since 32400 / 86400 truncates to 0.
            if (nowNums < startNums) {
                item.leftdays = Math.abs((item.m_ulStartTime - nowNums / 1000) / (24 * 3600));
                tv_days_left.setText(item.leftdays + "");
                item.m_szType = "未开始";
                iv_state.setImageResource(R.mipmap.ic_sb_not_start);
                tv_days_left.setVisibility(View.VISIBLE);
                tv_day.setVisibility(View.VISIBLE);
                tv_state.setText("距开始时间");
            } else if (nowNums >= startNums && nowNums <= endNums) {
                item.m_szType = "申报中";
                iv_state.setImageResource(R.mipmap.ic_sb_ongoing);
                tv_days_left.setVisibility(View.VISIBLE);
                tv_day.setVisibility(View.VISIBLE);
                tv_state.setText("距申报截止");
            } else if (nowNums > endNums) {
                item.m_szType = "截止";
                iv_state.setImageResource(R.mipmap.ic_sb_finished);
                tv_days_left.setVisibility(View.GONE);
                tv_day.setVisibility(View.GONE);
                tv_state.setText("已结束");
            }
        } catch (Exception e) {


        }


        return recycledView;
    }


}
