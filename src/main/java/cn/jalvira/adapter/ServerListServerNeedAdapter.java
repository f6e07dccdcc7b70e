/*
 * Lists service-need entries with an urgency tag, category, deadline and price, and lets each row
 * open an action panel. getView binds one ServerNeedListEntity per position and hides the more
 * icon when no ICustomListener was passed. showMore inflates the panel into the row, keeps it in
 * m_content, and reports contact and collect taps as codes 3 and 4. Open panels are closed by
 * posting HidePopEntity on the default EventBus, which this adapter joins in its constructor and
 * leaves in unregisterEventBus.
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
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ServerNeedListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ServerListServerNeedAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private Context m_Context;
    /**
     * 列表内容
     */
    private List<ServerNeedListEntity> m_listItems;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private ICustomListener m_listener;

    /**
     * The most recently opened panel; showMore overwrites it, and onEventMainThread hides only
     * this one.
     */
    private View m_content;

    public ServerListServerNeedAdapter(Context context, List<ServerNeedListEntity> data, int resource, ICustomListener listener) {
        this.m_Context = context;
        this.m_listContainer = LayoutInflater.from(context);
        this.m_itemViewResource = resource;
        this.m_listItems = data;
        this.m_listener = listener;
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered synchronously on the posting thread, since no threadMode is given; an id of "-1"
     * picks the fast hide, and a panel that is not attached to a row is skipped.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity entity) {
        if (null != m_content && m_content.getParent() != null) {
            if ("-1".equals(entity.getId())) {
                CMTool.hideToolsFast(m_Context, m_content);
            } else {
                CMTool.hideTools(m_Context, m_content);
            }
        }
    }


    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = m_listContainer.inflate(
                    this.m_itemViewResource, null);
        }
        // Read before the views are looked up; a position outside m_listItems throws here.
        final ServerNeedListEntity result = m_listItems.get(position);

        final ImageView imageLine = ViewHolder.get(convertView, R.id.imgage_line);
        final ImageView image = ViewHolder.get(convertView, R.id.image);
        final ImageView imageNew = ViewHolder.get(convertView, R.id.image_new);

        final TextView textName = ViewHolder.get(convertView, R.id.text_name);
        final TextView textType = ViewHolder.get(convertView, R.id.text_type);
        final TextView textCompany = ViewHolder.get(convertView, R.id.text_company);
        final TextView textPrice = ViewHolder.get(convertView, R.id.text_price);
        final ImageView imageMore = ViewHolder.get(convertView, R.id.image_more);

        final LinearLayout layoutTag = ViewHolder.get(convertView, R.id.layout_tag);
        final TextView textTag = ViewHolder.get(convertView, R.id.text_tag);
        final TextView textTime = ViewHolder.get(convertView, R.id.text_time);

        // The panel's buttons call m_listener, so without a listener the more icon is hidden and
        // showMore cannot be reached.
        if (null == m_listener) {
            imageMore.setVisibility(View.GONE);
        } else {
            imageMore.setVisibility(View.VISIBLE);
        }
        // INVISIBLE rather than GONE keeps the tag's space, so urgent and normal rows stay
        // aligned; both branches set visibility, so a recycled row never keeps a stale tag.
        if ("1".equals(result.m_szIsurgent)) {
            layoutTag.setVisibility(View.VISIBLE);
        } else {
            layoutTag.setVisibility(View.INVISIBLE);
        }
        textName.setText(Html.fromHtml(result.m_szTitle));
        // With kind2 empty only kind1 is shown; otherwise the two are joined with a full-width
        // colon.
        if (StringUtils.isEmpty(result.m_szKind2)) {
            textType.setText(result.m_szKind1);
        } else {
            textType.setText(result.m_szKind1 + "：" + result.m_szKind2);
        }

        // Remaining milliseconds are divided by 86,400,000 (one day) and truncated toward zero:
        // 172,800,000 gives 2 and the "days left" text, 3,600,000 gives 0 and the "ends today"
        // text, and -3,600,000 also gives 0, so only rows at least a full day past the deadline
        // get the "ended" text.
        long lTime = result.m_ulResttime / (1000 * 60 * 60 * 24);
        if (0 == lTime) {
            textTime.setText("今天截止");
        } else if (lTime < 0) {
            textTime.setText("已截止");
        } else {
            textTime.setText(lTime + "天后截止");
        }

        textPrice.setText("￥" + StringUtils.getFormatDouble(result.m_szPrice));
        // Each bind asks any open panel to close, so a panel is not left on a row being refilled
        // with other data.
        EventBus.getDefault().post(new HidePopEntity());
        final View finalConvertView = convertView;
        imageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, result, position);
            }
        });
        return convertView;
    }

    private void showMore(View convertView, final ServerNeedListEntity result, final int position) {
        // Sent before m_content is reassigned, so the earlier panel is the one told to hide.
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.
                list_item_server_need_more, null);
        // Width is the screen width minus 90 dp, height matches the row; the panel is then added
        // as a child of the row view.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) -
                CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_content);
        CMTool.showTools(m_Context, m_content);
        final LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        final TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        final TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);
        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        textContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // Code 3 reports contact and code 4 below reports collect, each with the entity
                // and position captured when the row was bound.
                m_listener.onCustomListener(3, result, position);
            }
        });

        textCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                m_listener.onCustomListener(4, result, position);
            }
        });
    }
}
