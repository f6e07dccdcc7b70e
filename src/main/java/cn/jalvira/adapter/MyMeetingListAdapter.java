/*
 * Binds a list of ImsMeeting records to rows built from a layout chosen by the caller, with one
 * row per list element in list order. getView reuses a recycled row when one is passed in and
 * fills five views: the title, a location and start-date line, the registration deadline state, a
 * price label and the banner image. While rows are drawn, null name, province and city fields are
 * written back into the meeting objects as empty strings, so the caller's list is changed. The
 * constructor casts the context to BaseActivity, so only an activity of that type can host the
 * adapter.
 */
package cn.jalvira.adapter;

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

import java.util.List;

public class MyMeetingListAdapter extends BaseAdapter {
    private MyApplication m_application;
    private int m_itemViewResource;
    private LayoutInflater m_listContainer;
    private List<ImsMeeting> m_listItems;
    private Context m_context;

    public MyMeetingListAdapter(Context context, List<ImsMeeting> list, int itemViewResource) {
        this.m_context = context;
        this.m_listContainer = LayoutInflater.from(context);
        this.m_itemViewResource = itemViewResource;
        // The cast throws ClassCastException unless the context is a BaseActivity whose
        // application object is a MyApplication.
        m_application = (MyApplication) ((BaseActivity) m_context).getApplication();
        this.m_listItems = list;
    }

    public int getCount() {
        return m_listItems.size();
    }

    public Object getItem(int position) {
        return m_listItems.get(position);
    }

    public long getItemId(int position) {
        // The row id is the position itself, so ids are only stable while the list is not
        // reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is given. Every view below is set on
        // both paths so a reused row does not keep another meeting's values.
        if (convertView == null ) {
            convertView = m_listContainer.inflate(this.m_itemViewResource,
                    null);
        }
        TextView meetingNameTxt = ViewHolder.get(convertView, R.id.text_meeting_title);
        TextView addressTimeTxt = ViewHolder.get(convertView, R.id.text_address_time);
        TextView downTimeTxt = ViewHolder.get(convertView, R.id.text_downtime);
        ImageView meetingImg = ViewHolder.get(convertView, R.id.image_meeting);
        TextView moneyTxt = ViewHolder.get(convertView, R.id.text_price);
        ImsMeeting meeting = m_listItems.get(position);
        // A null name is stored back as an empty string so that Html.fromHtml and the later
        // province and city string calls always receive a non-null value.
        meeting.base_Name = meeting.base_Name == null ? "" : meeting.base_Name;
        meetingNameTxt.setText(Html.fromHtml(meeting.base_Name));
        meeting.province = meeting.province == null ? "" : meeting.province;
        meeting.city = meeting.city == null ? "" : meeting.city;
        // The province and city are compared after the province and city suffix characters are
        // removed, so a municipality is not shown twice. For example, province and city both "北京市"
        // reduce to "北京" and show as "北京市|date". "广东省" and "广州市" reduce to different values and
        // show as "广东省广州市|date".
        if (meeting.province.replace("省", "").replace("市", "").trim().equals(meeting.city.replace("市", "").trim())) {
            // The start time is converted by getFormatedTimes and divided by 1000 before
            // getUnyearTime formats it.
            addressTimeTxt.setText(
            meeting.province + "|" + CMTool.getUnyearTime(CMTool.getFormatedTimes(meeting.startTime) / 1000));
        } else {
            addressTimeTxt.setText(
            meeting.province + meeting.city +
            "|" + CMTool.getUnyearTime(CMTool.getFormatedTimes(meeting.startTime) / 1000));
        }
        // When getCompareToTime reports that the ticket deadline has passed, the row shows "报名结束"
        // in red. Otherwise it shows getDifferDayTime's text in blue. The colour is set in both
        // branches because recycled rows would otherwise keep the previous colour.
        if (CMTool.getCompareToTime(CMTool.getFormatedTimes(meeting.ticketOvertime) / 1000)) {
            downTimeTxt.setTextColor(m_context.getResources().getColor(R.color.red));
            downTimeTxt.setText("报名结束");
        } else {
            downTimeTxt.setText(CMTool.getDifferDayTime(CMTool.getFormatedTimes(meeting.ticketOvertime) / 1000));
            downTimeTxt.setTextColor(m_context.getResources().getColor(R.color.blue));
        }
        // Type 1 shows "免费" and type 2 shows "收费". Any other type leaves the label's text as it
        // was.
        if (meeting.ticketPriceType  == 1) {
            moneyTxt.setText("免费");
        } else if (meeting.ticketPriceType == 2) {
            moneyTxt.setText("收费");
        }
        // The banner URL is trimmed, so a value made only of spaces is treated as empty and the
        // placeholder mipmap is shown.
        String url = meeting.banner.trim();
        if (!"".equals(url)) {
            ImageLoaderUtil.defaultImage(meetingImg, url);
        } else {
            meetingImg.setImageResource(R.mipmap.image_load);
        }
        return convertView;
    }
}
