/*
 * Lists ImsMeetingDetail records in a fixed row layout. Each row has a "more" button that attaches
 * an action panel, offering edit, delete and view-opinions, inside the row. Panel hiding goes
 * through the default EventBus: the adapter registers itself on construction, and every
 * HidePopEntity posted afterwards hides the panel held in m_content if that panel is still
 * attached. Only one panel is tracked at a time. Action taps are passed to the ICustomListener as
 * codes 1 (edit), 2 (delete) and 3 (view opinions), together with the record and its position. The
 * owner must call unregisterEventBus when finished, because the process-wide default bus keeps the
 * adapter registered until then.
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

public class MyMeetingReturnListAdapter extends BaseAdapter {
    /**
     * The hosting activity is used for inflation, for the application lookup, and as the context
     * passed to the CMTool show and hide helpers.
     */
    private BaseActivity m_context;
    private List<ImsMeetingDetail> m_data;
    private MyApplication m_application;
    private LayoutInflater mInflater;
    /**
     * The most recently opened action panel, shared between showMore and the event handler. It is
     * null until the first "more" tap and is replaced on each later tap.
     */
    private View m_content;
    private ICustomListener m_listener;

    public MyMeetingReturnListAdapter(BaseActivity context, List<ImsMeetingDetail> data, ICustomListener listener) {
        this.m_data = data;
        this.m_context = context;
        this.m_listener = listener;
        this.mInflater = LayoutInflater.from(this.m_context);
        m_application = (MyApplication) m_context.getApplication();
        // EventBus throws if the same subscriber is registered twice, so registration is skipped
        // when this instance is already on the bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs for every HidePopEntity on the default bus, including the ones this adapter posts
     * itself. The panel is only hidden if it exists and still has a parent. An id of "-2" selects
     * hideToolsFast, and every other id selects hideTools.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity event) {
        if (null != m_content && null != m_content.getParent()) {
            if ("-2".equals(event.getId())) {
                CMTool.hideToolsFast(m_context, m_content);
            } else {
                CMTool.hideTools(m_context, m_content);
            }
        }
    }

    /**
     * Removes the adapter from the default bus. It must be called once the list is discarded so
     * that the adapter stops receiving HidePopEntity events.
     */
    public void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }

    public int getCount() {
        return m_data.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first use the four child views are looked up once and cached in a holder stored as
        // the row's tag. Recycled rows read the holder back from that tag instead of searching the
        // view tree again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_my_meeting_item,
                    null);
            holder.m_textMeetingName = (TextView) convertView.findViewById(R.id.text_meeting_title);
            holder.m_textAddressTime = (TextView) convertView.findViewById(R.id.text_address_time);
            holder.m_imageMore = (ImageView) convertView.findViewById(R.id.image_more);
            holder.m_imageMeeting = (ImageView) convertView.findViewById(R.id.image_meeting);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final copies are needed because the click listener below captures the row view, the
        // record and the position.
        final View finalConvertView = convertView;
        final ImsMeetingDetail imsMeeting = m_data.get(position);
        holder.m_textMeetingName.setText(imsMeeting.base_Name);
        // The same province and city rule as in the meeting list applies here, but the date shown
        // is base_CreateTime. For example, "上海市" with "上海市" shows once, while "江苏省" with "南京市" is
        // concatenated.
        if (imsMeeting.province.replace("省", "").replace("市", "").trim().equals(imsMeeting.city.replace("市", "").trim())) {
            holder.m_textAddressTime.setText(imsMeeting.province + "|" + CMTool.getUnyearTime(CMTool.getFormatedTimes(imsMeeting.base_CreateTime) / 1000));
        } else {
            holder.m_textAddressTime.setText(imsMeeting.province + imsMeeting.city + "|" + CMTool.getUnyearTime(CMTool.getFormatedTimes(imsMeeting.base_CreateTime) / 1000));
        }
        // Posting while binding means any open action panel is hidden whenever a row is drawn, for
        // example during scrolling or after notifyDataSetChanged.
        EventBus.getDefault().post(new HidePopEntity());
        // The listener is set again on every bind so that a recycled row's button acts on the
        // record now shown and not on the one it was first bound to.
        holder.m_imageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMore(finalConvertView, imsMeeting, position);
            }
        });
        String banner = m_data.get(position).banner.trim();
        // The placeholder is set first so a recycled row never shows the previous banner while the
        // new image loads.
        holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
        if (!"".equals(banner)) {
            // The image URL is requested for a 120 by 80 dp slot converted to pixels. The URL is
            // also stored as the image view's tag.
            String imgurl = m_application.GetUrlImage(banner, CMTool.dip2px(120.0F), CMTool.dip2px(80.0F));
            holder.m_imageMeeting.setTag(imgurl);
            if (!TextUtils.isEmpty(imgurl)) {
                // If the image loader throws, the placeholder is shown instead of letting the
                // exception leave getView.
                try {
                    ImageLoaderUtil.defaultImage(holder.m_imageMeeting, imgurl);
                }catch (Exception e){
                    holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
                }
            }
        } else {
            holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
        }
        return convertView;
    }

    /**
     * A row cache private to this adapter. It is separate from cn.jalvira.utils.ViewHolder, which
     * is why showMore names that class in full.
     */
    private final class ViewHolder {
        public TextView m_textMeetingName;
        public TextView m_textAddressTime;
        public ImageView m_imageMore;
        public ImageView m_imageMeeting;
    }

    /**
     * 显示更多操作：编辑、删除、查看意见
     */
    private void showMore(final View view, final ImsMeetingDetail imsMeeting, final int position) {
        // Posting first hides any panel already open before m_content is overwritten. Otherwise
        // the handler would lose its reference to that panel and could no longer hide it.
        EventBus.getDefault().post(new HidePopEntity());
        m_content = mInflater.inflate(R.layout.list_item_my_meeting_more, null);
        // The panel is sized to the screen width minus 90 dp and fills the row's height.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_context) - CMTool.Dp2Px(m_context, 90.0F), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) view).addView(m_content);
        // The panel is displayed by CMTool.showTools only after it has been added to the row.
        CMTool.showTools(m_context, m_content);
        LinearLayout layout = cn.jalvira.utils.ViewHolder.get(m_content, R.id.layout_none);
        TextView txtContact = cn.jalvira.utils.ViewHolder.get(m_content, R.id.text_contact);
        TextView txtCollect = cn.jalvira.utils.ViewHolder.get(m_content, R.id.text_collect);
        TextView txtCheckOpinion = cn.jalvira.utils.ViewHolder.get(m_content, R.id.text_check);
        // The shared more-actions layout is relabelled for this list: text_contact becomes edit,
        // text_collect becomes delete, and text_check becomes view opinions.
        txtCheckOpinion.setText("查看意见");
        txtContact.setText("编辑");
        txtCollect.setText("删除");
        // Tapping the panel's empty area closes the panel and redraws the list without telling the
        // listener.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                MyMeetingReturnListAdapter.this.notifyDataSetChanged();
            }
        });
        txtCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // Delete is reported to the listener as code 2.
                m_listener.onCustomListener(2, imsMeeting, position);
            }
        });
        txtCheckOpinion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               EventBus.getDefault().post(new HidePopEntity());
                // View opinions is reported to the listener as code 3.
                m_listener.onCustomListener(3, imsMeeting, position);
            }
        });
        txtContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // Edit is reported to the listener as code 1.
                m_listener.onCustomListener(1, imsMeeting, position);
            }
        });
    }

}
