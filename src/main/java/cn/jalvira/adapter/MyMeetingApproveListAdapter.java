/*
 * Fills meeting rows in a list and lets each row open an action panel over itself when its more
 * icon is tapped. getView binds a recycled row from m_data and wires the more icon to showMore.
 * showMore inflates the panel into that row, keeps it in m_content, and offers edit and manage
 * actions that open other screens. Hiding goes through the default EventBus: getView, showMore and
 * every panel click post a HidePopEntity, and onEventMainThread hides whatever panel m_content
 * holds. The adapter registers itself when built, and its owner calls unregisterEventBus to stop
 * delivery.
 */
package cn.jalvira.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.mine.mymeeting.MeetingManageNewActivity;
import cn.jalvira.activity.mine.mymeeting.MyMeetingPostMeetingActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsMeetingDetail;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 功能描述:我的会议审核通过适配器
 */
public class MyMeetingApproveListAdapter extends BaseAdapter {
    /**
     * Read by every getCount and getView call, so it must be non-null, and each element needs
     * non-null province, city and banner-related fields for getView to work.
     */
    private List<ImsMeetingDetail> m_data;
    /**
     * Used only to turn a banner path into an image URL through GetUrlImage.
     */
    private MyApplication m_application;

    private BaseActivity m_context;
    private LayoutInflater mInflater;

    /**
     * The one panel currently tracked, or null before the first tap. Each showMore call replaces
     * it, so the handler only ever acts on the most recently inflated panel.
     */
    private View m_content;

    /**
     * With no thread mode given, EventBus runs this on the posting thread, synchronously inside
     * post. It acts only when a panel exists and is still attached to a parent. An id of "-2"
     * picks the fast hide and anything else the normal one.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity entity) {
        if (m_content != null) {
            if (m_content.getParent() != null) {
                if ("-2".equals(entity.getId())) {
                    CMTool.hideToolsFast(m_context, m_content);
                } else {
                    CMTool.hideTools(m_context, m_content);
                }
            }
        }
    }

    /**
     * Registers at once, so hide events reach onEventMainThread from the first bind until
     * unregisterEventBus is called.
     */
    public MyMeetingApproveListAdapter(BaseActivity context, List<ImsMeetingDetail> data) {
        m_data = data;
        m_context = context;
        mInflater = LayoutInflater.from(m_context);
        m_application = (MyApplication) m_context.getApplication();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The default bus keeps a reference to every registered subscriber, so the owner calls this
     * when the list is torn down.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getCount() {
        return m_data.size();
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
        final ViewHolder holder;
        final View finalConvertView;
        // Rows are recycled. A fresh row is inflated and its children are cached in a tag, and a
        // reused row gets that cached holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_my_meeting_item, null);
            holder.m_textMeetingName = (TextView) convertView.findViewById(R.id.text_meeting_title);//会议
            holder.m_textAddressTime = (TextView) convertView.findViewById(R.id.text_address_time);//会议时间
            holder.m_imageMore = (ImageView) convertView.findViewById(R.id.image_more);

            holder.m_imageMeeting = (ImageView) convertView.findViewById(R.id.image_meeting);//banner
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ImsMeetingDetail imsMeeting = m_data.get(position);
        holder.m_textMeetingName.setText(imsMeeting.base_Name);
        // Shows the province alone when it names the same place as the city, and both otherwise.
        // The province drops 省 and 市, the city drops 市, and both are trimmed. "北京市"/"北京市" both
        // become "北京", giving "北京市|…". "广东省"/"广州市" become "广东"/"广州", giving "广东省广州市|…". The time
        // part is getFormatedTimes of the create time, divided by 1000 and passed to
        // getUnyearTime.
        if (imsMeeting.province.replace("省", "").replace("市", "").trim().equals(imsMeeting.city.replace("市", "").trim())) {
            holder.m_textAddressTime.setText(imsMeeting.province + "|" + CMTool.getUnyearTime(CMTool.getFormatedTimes(imsMeeting.base_CreateTime) / 1000));
        } else {
            holder.m_textAddressTime.setText(imsMeeting.province + imsMeeting.city + "|" + CMTool.getUnyearTime(CMTool.getFormatedTimes(imsMeeting.base_CreateTime) / 1000));
        }
        // Every bind, including the rebind after notifyDataSetChanged, sends the tracked panel
        // down the hide path.
        EventBus.getDefault().post(new HidePopEntity());
        // The click listener needs an effectively final row reference, and convertView was
        // reassigned above.
        finalConvertView = convertView;
        holder.m_imageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, imsMeeting, position);
            }
        });
        // picpath stays empty unless StringUtils.isEmpty rejects the banner, and an empty path
        // keeps the placeholder.
        String picpath = "";
        if (!StringUtils.isEmpty(m_data.get(position).banner)) {
            picpath = m_data.get(position).banner.trim();
        }
        // The placeholder is set first so a recycled row does not keep the previous meeting's
        // banner while the new one loads, or when this meeting has none.
        holder.m_imageMeeting.setImageResource(R.mipmap.image_load);

        if(!"".equals(picpath)){
            // Asks for a 120 by 80 dp image, converted to pixels. The resulting URL is also stored
            // as the view's tag.
            String url = m_application.GetUrlImage(picpath, CMTool.dip2px(120), CMTool.dip2px(80));
            holder.m_imageMeeting.setTag(url);
            if (! TextUtils.isEmpty(url)) {
                // If the loader call throws, the row falls back to the placeholder, and an empty
                // URL simply leaves it in place.
                try {
                    ImageLoaderUtil.defaultImage(holder.m_imageMeeting, url);
                } catch (Exception e) {
                    holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
                }
            }
        } else {
            holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
        }
        return convertView;
    }

    /**
     * Order matters. The hide event is posted while m_content still points at the previous panel
     * and is handled before this method replaces it, so only the old panel is hidden.
     */
    private void showMore(View convertView, final ImsMeetingDetail result, final int position) {
        EventBus.getDefault().post(new HidePopEntity());
        m_content = mInflater.inflate(R.layout.list_item_my_meeting_more, null);
        // The panel is the screen width minus 90 dp wide and as tall as the row. It is then added
        // straight into the row, so the row's root view must be a ViewGroup or the cast throws.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_context) - CMTool.Dp2Px(m_context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_content);
        CMTool.showTools(m_context, m_content);
        // Children are found through the utils ViewHolder helper, a separate class from the inner
        // ViewHolder below.
        LinearLayout layout = (LinearLayout) cn.jalvira.utils.ViewHolder.get(m_content, R.id.layout_none);
        TextView textContact = (TextView) cn.jalvira.utils.ViewHolder.get(m_content, R.id.text_contact);
        TextView textCollect = (TextView) cn.jalvira.utils.ViewHolder.get(m_content, R.id.text_collect);
        TextView textCheck = (TextView) cn.jalvira.utils.ViewHolder.get(m_content, R.id.text_check);
        // The shared panel layout is relabelled: the contact slot becomes edit, the collect slot
        // becomes manage, and the check slot is hidden.
        textContact.setText("编辑");
        textCollect.setText("管理");
        textCheck.setVisibility(View.GONE);
        // Tapping the blank area hides the panel and rebinds the list, and getView then posts the
        // hide event again.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                notifyDataSetChanged();
            }
        });
        //管理
        textCollect.setOnClickListener(new View.OnClickListener() {
            // Manage opens MeetingManageNewActivity with the meeting id and the whole meeting as a
            // Parcelable under "meeting".
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                Intent mIntent = new Intent(m_context, MeetingManageNewActivity.class);
                mIntent.putExtra("meetingid", result.base_Id);
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("meeting", result);
                mIntent.putExtras(mBundle);
                m_context.startActivity(mIntent);
                m_context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        //编辑
        textContact.setOnClickListener(new View.OnClickListener() {
            // Edit opens MyMeetingPostMeetingActivity with the meeting as "model" and isDraf
            // false. Like manage, it hides the panel first and then applies the
            // in_from_right/out_to_left transition.
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                Intent mIntent = new Intent(m_context, MyMeetingPostMeetingActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("model", result);
                mIntent.putExtra("isDraf", false);
                mIntent.putExtras(mBundle);
                m_context.startActivity(mIntent);
                m_context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * Holds the four row children so a reused row skips findViewById.
     */
    private final class ViewHolder {
        public TextView m_textMeetingName;//会议名称
        public TextView m_textAddressTime;//会议时间、地址
        public ImageView m_imageMore;
        public ImageView m_imageMeeting;
    }

}
