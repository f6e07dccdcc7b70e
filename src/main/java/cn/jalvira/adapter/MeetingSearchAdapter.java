/*
 * Lists ImsNewsWebDatas entries with a title, a formatted update time and an image. It also
 * listens on the default EventBus for HidePopEntity events and hides a tool view when one arrives.
 * The constructor registers the adapter with EventBus, so the owner must call unregistEventBus
 * when done; until then the bus holds a reference to the adapter. The constructor needs a
 * BaseActivity whose application is a MyApplication.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNewsWebDatas;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MeetingSearchAdapter extends BaseAdapter {

    /**
     * This is the view handed to CMTool when a hide event arrives. The handler does nothing while
     * it is null or not attached to a parent.
     */
    private View m_content;
    private Context m_Context;
    private MyApplication m_application;
    private List<ImsNewsWebDatas> m_listItems;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;

    public MeetingSearchAdapter(BaseActivity context, List<ImsNewsWebDatas> list, int resource) {
        m_Context         = context;
        m_listContainer   = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_listItems       = list;
        m_application     = (MyApplication)context.getApplication();
        m_itemViewResource = resource;

        // The check keeps registration to once per instance, because EventBus rejects registering
        // the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventMainThread(HidePopEntity entity) {
        if (m_content == null || m_content.getParent() == null) return;
        else {
            // An id of "-1" picks the fast hide. Any other id, null included, uses the normal
            // hide.
            if ("-1".equals(entity.getId())) {
                CMTool.hideToolsFast(m_Context, m_content);
            }
            else {
                CMTool.hideTools(m_Context, m_content);
            }
        }
    }

    /**
     * 反注册EventBus
     */
    public void unregistEventBus() {
        // Call this when the owning screen goes away, since the constructor registered this
        // adapter.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = m_listContainer.inflate(m_itemViewResource, null);

        TextView tv_title      = ViewHolder.get(convertView, R.id.text_meeting_title);
        TextView tv_addresstime= ViewHolder.get(convertView, R.id.text_address_time);
        TextView tv_price      = ViewHolder.get(convertView, R.id.text_price);
        TextView tv_downtime   = ViewHolder.get(convertView, R.id.text_downtime);
        ImageView image        = ViewHolder.get(convertView, R.id.image_meeting);
        // The price and countdown fields of the shared layout are hidden on every row.
        tv_price.setVisibility(View.GONE);
        tv_downtime.setVisibility(View.GONE);
        ImsNewsWebDatas item   = m_listItems.get(position);

        tv_title.setText(Html.fromHtml(item.Name));
        // Every non-digit character is removed before parsing, so "a1b2" becomes "12"; the result
        // is read as a long and formatted by CMTool.getNewsFormatedTimeNo. A value with no digits
        // leaves an empty string, which Long.parseLong rejects with NumberFormatException.
        if (!StringUtils.isEmpty(item.UpdateTime)) {
            String p = "[^0-9]";
            Pattern pattern = Pattern.compile(p);
            Matcher m = pattern.matcher(item.UpdateTime);
            String strTime = m.replaceAll("").trim();
            tv_addresstime.setText(String.format("%s", CMTool.getNewsFormatedTimeNo(Long.parseLong(strTime))));

        }
        // Rows without an image path show the image_load placeholder, which also replaces whatever
        // a recycled row was showing.
        if (!TextUtils.isEmpty(item.ImagePath)) {
            ImageLoaderUtil.defaultImage(image, item.ImagePath);
        }
        else {
            image.setImageResource(R.mipmap.image_load);
        }

        return convertView;
    }
}
