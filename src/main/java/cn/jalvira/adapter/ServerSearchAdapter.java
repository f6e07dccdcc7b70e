/*
 * Binds ImsNewsWebDatas search results to rows with an HTML-rendered title, an update time built
 * from the digits of a string, and a thumbnail. At construction the adapter also subscribes itself
 * to the default EventBus. On each HidePopEntity event it hides m_content, using
 * CMTool.hideToolsFast when the event id is "-1" and CMTool.hideTools otherwise. The subscription
 * lasts until unregistEventBus is called, and until then the bus holds a reference to the adapter
 * and, through it, the activity.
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

public class ServerSearchAdapter extends BaseAdapter {

    private Context m_Context;
    private LayoutInflater m_listContainer; // 用来控制ListView的显示
    private int m_itemViewResource;
    private List<ImsNewsWebDatas> m_listItems;
    private MyApplication m_application;

    private View m_content;                       //筛选布局

    /**
     * Takes a BaseActivity so that getApplication can be cast to MyApplication.
     */
    public ServerSearchAdapter(BaseActivity context, List<ImsNewsWebDatas> listItems, int resource) {
        m_Context = context;
        m_listContainer = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_listItems = listItems;
        m_application = (MyApplication) context.getApplication();
        m_itemViewResource = resource;
        // The isRegistered check avoids the EventBusException that EventBus throws when one
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(ServerSearchAdapter.this)) {
            EventBus.getDefault().register(ServerSearchAdapter.this);
        }

    }

    //EventBus机制
    @Subscribe
    public void onEventMainThread(HidePopEntity hidePopEntity) {
        // Because @Subscribe sets no thread mode, this runs on the thread that posted the event.
        // The event is ignored unless m_content exists and is attached to a parent.
        if (m_content == null)
            return;
        if (m_content.getParent() == null)
            return;
        if ("-1".equals(hidePopEntity.getId()))
            CMTool.hideToolsFast(m_Context, m_content);
        else
            CMTool.hideTools(m_Context, m_content);
    }

    /**
     * 调用于解注册
     * 建议在OnDestroy中使用
     */
    public void unregistEventBus() {
        // Undoes the registration made in the constructor.
        EventBus.getDefault().unregister(this);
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
        // 自定义视图
        View listItemView = null;
        // Reuses the recycled row if given; otherwise inflates the configured row layout.
        if (convertView == null) {
            listItemView = m_listContainer.inflate(m_itemViewResource, null);
        } else {
            listItemView = convertView;
        }

        TextView textTitle = ViewHolder.get(listItemView, R.id.text_meeting_title);
        TextView textAddressTime = ViewHolder.get(listItemView, R.id.text_address_time);
        TextView textDowntime = ViewHolder.get(listItemView, R.id.text_downtime);
        ImageView imageMeeting = ViewHolder.get(listItemView, R.id.image_meeting);

        TextView textPrice = ViewHolder.get(listItemView, R.id.text_price);

        // Price and countdown are hidden on every bind, including on recycled rows.
        textPrice.setVisibility(View.GONE);
        textDowntime.setVisibility(View.GONE);

        ImsNewsWebDatas result = m_listItems.get(position);
        // Name is parsed as HTML, so tags in it become styling and entities are unescaped.
        textTitle.setText(Html.fromHtml(result.Name));
        String time;
        if (!StringUtils.isEmpty(result.UpdateTime)) {
            //转换时间  将时间戳转换为时间格式
            Pattern p = Pattern.compile("[^0-9]");
            Matcher m = p.matcher(result.UpdateTime);
            time = String.format("%s", CMTool.getNewsFormatedTimeNo(Long.parseLong(m.replaceAll("").trim())));
            //显示时间
            textAddressTime.setText(time);
        }
        // Rows without an image path show the local placeholder resource instead of loading one.
        if (!TextUtils.isEmpty(result.ImagePath)) {
            ImageLoaderUtil.defaultImage(imageMeeting, result.ImagePath);
        } else {
            imageMeeting.setImageResource(R.mipmap.image_load);
        }
        return listItemView;
    }
}
