/*
 * Fills meeting rows in a list and gives each row a panel with edit and delete actions. These
 * actions are reported to an ICustomListener instead of being carried out here. getView binds a
 * recycled row from m_data and wires the more icon to showMore, which inflates the panel into that
 * row and keeps it in m_content. HidePopEntity events on the default EventBus reach
 * onEventMainThread, which hides that panel. getView, showMore and every panel click post them.
 * The adapter registers when built, and its owner calls unregisterEventBus.
 */
package cn.jalvira.adapter;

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
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsMeetingDetail;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 功能描述:草稿的会议列表适配器
 */
public class MyMeetingDrafListAdapter extends BaseAdapter {
    /**
     * Must be non-null with non-null province, city and banner in every element, since getView
     * reads them unchecked.
     */
    private List<ImsMeetingDetail> m_data;
    private MyApplication m_application;

    /**
     * Receives panel actions as onCustomListener(code, meeting, position), with 1 for edit and 2
     * for delete. It must be non-null once either action is tapped.
     */
    private ICustomListener m_listener;
    private BaseActivity m_context;
    private LayoutInflater mInflater;

    /**
     * Holds only the latest panel; showMore overwrites it on each tap.
     */
    private View m_content;

    /**
     * Runs synchronously on the posting thread in the default thread mode. A missing or detached
     * panel is ignored, and id "-2" picks the fast hide.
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
     * Registers with the default bus immediately, so panel hiding works from the first bind.
     */
    public MyMeetingDrafListAdapter(BaseActivity context, List<ImsMeetingDetail> data, ICustomListener listener) {
        m_data = data;
        m_context = context;
        m_listener = listener;
        mInflater = LayoutInflater.from(m_context);
        m_application = (MyApplication) m_context.getApplication();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The owner calls this when done, because the default bus keeps registered subscribers
     * reachable.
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
        // Inflates and caches children for a new row, and reuses the cached holder for a recycled
        // one.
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
        // The province is shown alone when, stripped of 省/市 and trimmed, it equals the city
        // stripped of 市. For example, "天津市"/"天津市" shows "天津市|…", while "浙江省"/"杭州市" shows
        // "浙江省杭州市|…". The time comes from getFormatedTimes of the create time, divided by 1000,
        // through getUnyearTime.
        if (imsMeeting.province.replace("省", "").replace("市", "").trim().equals(imsMeeting.city.replace("市", "").trim())) {
            holder.m_textAddressTime.setText(imsMeeting.province + "|" + CMTool.getUnyearTime(CMTool.getFormatedTimes(imsMeeting.base_CreateTime) / 1000));
        } else {
            holder.m_textAddressTime.setText(imsMeeting.province +  imsMeeting.city+ "|" + CMTool.getUnyearTime(CMTool.getFormatedTimes(imsMeeting.base_CreateTime) / 1000));
        }
        // Sends the tracked panel through the hide path on every bind.
        EventBus.getDefault().post(new HidePopEntity());
        // Final copy for the listener, since convertView itself was reassigned.
        finalConvertView = convertView;
        holder.m_imageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, imsMeeting, position);
            }
        });


        // No null check before trim, so every banner must be non-null. A blank banner keeps the
        // placeholder.
        String picpath = m_data.get(position).banner.trim();
        // Clears any banner left by the recycled row before the new load.
        holder.m_imageMeeting.setImageResource(R.mipmap.image_load);

        if(!"".equals(picpath)){
            // Requests a 120 by 80 dp image, in pixels, and stores the URL as the tag.
            String url = m_application.GetUrlImage(picpath, CMTool.dip2px(120), CMTool.dip2px(80));
            holder.m_imageMeeting.setTag(url);
            if (! TextUtils.isEmpty(url)) {
                // A throwing loader falls back to the placeholder.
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

    private void showMore(View convertView, final ImsMeetingDetail result, final int position) {
        // Posted before m_content is reassigned, so the synchronous handler hides the previous
        // panel, not the new one.
        EventBus.getDefault().post(new HidePopEntity());
        m_content = mInflater.inflate(R.layout.list_item_my_meeting_more, null);
        // The panel is screen width minus 90 dp wide and row height. It is added into the row,
        // whose root must be a ViewGroup.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_context) - CMTool.Dp2Px(m_context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_content);
        CMTool.showTools(m_context, m_content);
        LinearLayout layout = (LinearLayout) cn.jalvira.utils.ViewHolder.get(m_content, R.id.layout_none);
        TextView textContact = (TextView) cn.jalvira.utils.ViewHolder.get(m_content, R.id.text_contact);
        TextView textCollect = (TextView) cn.jalvira.utils.ViewHolder.get(m_content, R.id.text_collect);
        TextView textCheck = (TextView) cn.jalvira.utils.ViewHolder.get(m_content, R.id.text_check);
        // Relabels the shared panel so the contact slot is edit and the collect slot is delete,
        // and hides the check slot.
        textContact.setText("编辑");
        textCollect.setText("删除");
        textCheck.setVisibility(View.GONE);

        // A blank-area tap hides the panel and rebinds the list.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                notifyDataSetChanged();
            }
        });
        //删除
        textCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // Delete reports code 2 with the meeting and row position. This adapter never
                // changes m_data itself, so the listener must update the list and refresh.
                m_listener.onCustomListener(2, result, position);
            }
        });
        //编辑
        textContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // Edit reports code 1, and the listener decides what screen to open.
                m_listener.onCustomListener(1, result, position);
            }
        });
    }

    /**
     * Caches the four row children for reuse.
     */
    private final class ViewHolder {
        public TextView m_textMeetingName;//会议名称
        public TextView m_textAddressTime;//会议时间、地址
        public ImageView m_imageMore;
        public ImageView m_imageMeeting;
    }

}
