/*
 * Renders every meeting (ImsMeeting) with an HTML title, a location-and-date line, a free/paid
 * label and a banner image. getView replaces a null name with an empty string and parses startTime
 * with an English "MMM d, yyyy K:m:s a" pattern into epoch milliseconds. It then shows either the
 * province alone or province plus city, followed by "|" and the date from CMTool.getUnyearTime.
 * Banner URLs are sized through MyApplication.GetUrlImage, which the constructor reaches by
 * casting the context to BaseActivity.
 */
package cn.jalvira.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.ImsMeeting;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MainPageMeetingAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int i) {
        return m_listItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private Context m_context;
    private MyApplication m_application;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private List<ImsMeeting> m_listItems;

    public MainPageMeetingAdapter(Context context, List<ImsMeeting> listItems,
                             int itemViewResource) {
        m_context = context;
        m_listContainer = LayoutInflater.from(context);
        m_itemViewResource = itemViewResource;
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        m_application = (MyApplication) ((BaseActivity) m_context).getApplication();
        m_listItems = listItems;
    }

    @SuppressLint("SetTextI18n")
    public View getView(int nPos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource,
                    null);
        }

        TextView titleView = ViewHolder.get(convertView, R.id.text_meeting_title);//获取id
        TextView addressTime = ViewHolder.get(convertView, R.id.text_address_time);//获取id
        ImageView image_meeting = ViewHolder.get(convertView, R.id.image_meeting);//获取id
        TextView text_price = ViewHolder.get(convertView, R.id.text_price);//获取id

        ImsMeeting itemMeeting = m_listItems.get(nPos);

        //标题
        itemMeeting.base_Name = itemMeeting.base_Name == null ? "" : itemMeeting.base_Name;
        titleView.setText(Html
                .fromHtml(itemMeeting.base_Name));

        //时间/地址
        String time_province = "";
        String time_city = "";
        // The 省 and 市 suffixes are stripped only for the comparison below, and the text that is
        // shown uses the original values. For example, province 北京市 and city 北京市 both become 北京,
        // so the city is not repeated.
        time_province = itemMeeting.province.replace("省", "").replace("市", "").trim();
        time_city = itemMeeting.city.replace("市", "").trim();

        String time = itemMeeting.startTime;
        // The pattern expects an English month abbreviation, day, year, a 12-hour time and an
        // AM/PM marker. K is the 0–11 hour, so the marker decides which half of the day the time
        // falls in.
        SimpleDateFormat localTime = new SimpleDateFormat("MMM d, yyyy K:m:s a", Locale.ENGLISH);
        long meet_time;
        try {
            meet_time = localTime.parse(time).getTime();

            if (time_province.equals(time_city)) {
                // The time is converted to seconds here because getUnyearTime is given meet_time
                // divided by 1000.
                addressTime.setText(itemMeeting.province + "|" + CMTool.getUnyearTime(meet_time / 1000));
            } else {
                addressTime.setText(itemMeeting.province + itemMeeting.city + "|" + CMTool.getUnyearTime(meet_time / 1000));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //金额
        if (itemMeeting.ticketPriceType == 1) {
            text_price.setText("免费");
        } else if (itemMeeting.ticketPriceType == 2) {
            text_price.setText("收费");
        }

        //加载图片
        String img_url = itemMeeting.banner.trim();
        if (!"".equals(img_url)) {
            // Requests the banner through GetUrlImage with the sizes dip2px(120f) by dip2px(80f),
            // and the loader then shows it in image_meeting.
            ImageLoaderUtil.defaultImage(image_meeting, m_application.GetUrlImage(img_url, CMTool.dip2px(120f), CMTool.dip2px(80f)));
        } else {
            image_meeting.setImageResource(R.mipmap.image_load);
        }

        return convertView;
    }
}
