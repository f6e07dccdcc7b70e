/*
 * Lists organisations with a selectable check icon and an action panel for each row. getView binds
 * each ServerOrgEntity; tapping the check icon flips the entity's isCheck through changeState,
 * which redraws the list, and then reports code 5 to ICustomListener. The more icon opens a panel
 * through showMore whose buttons report codes 3 and 4, and a HidePopEntity posted on the default
 * EventBus closes the latest panel via onEventMainThread. The constructor registers on the bus, so
 * unregisterEventBus must be called once the adapter is no longer used.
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
import cn.jalvira.model.ServerOrgEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ServerListServerOrgAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private Context m_Context;
    /**
     * The last panel opened by showMore; onEventMainThread hides it only while it is attached to a
     * row.
     */
    private View m_content;
    /**
     * 列表内容
     */
    private List<ServerOrgEntity> m_listItems;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private ICustomListener m_listener;

    /**
     * data is kept by reference, so selection flags flipped by changeState live in the caller's
     * entities.
     */
    public ServerListServerOrgAdapter(Context context, List<ServerOrgEntity> data, int resource, boolean isChecked, ICustomListener listener) {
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

    @Subscribe
    public void onEventMainThread(HidePopEntity entity) {
        // An id of "-1" picks the fast hide, any other id the normal one; the handler runs on the
        // posting thread because no threadMode is set.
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

        // The check icon shows selection through its selected state, which is read from each
        // entity's isCheck on every bind.
        final ImageView imageCheck = ViewHolder.get(convertView, R.id.image_check);
        final ImageView imageLine = ViewHolder.get(convertView, R.id.imgage_line);
        final ImageView image = ViewHolder.get(convertView, R.id.image);
        final ImageView imageNew = ViewHolder.get(convertView, R.id.image_new);

        final TextView textName = ViewHolder.get(convertView, R.id.text_name);
        final TextView textType = ViewHolder.get(convertView, R.id.text_type);
        final TextView textCompany = ViewHolder.get(convertView, R.id.text_company);
        final TextView textPrice = ViewHolder.get(convertView, R.id.text_price);
        final ImageView imageMore = ViewHolder.get(convertView, R.id.image_more);


        final ServerOrgEntity result = m_listItems.get(position);
        textName.setText(Html.fromHtml(result.base_Name));
        // An empty scope leaves just the label; otherwise the scope is shown followed by a
        // trailing suffix.
        if (StringUtils.isEmpty(result.org_ScopeBussiness)) {
            textType.setText("主营：");
        } else {
            textType.setText("主营：" + result.org_ScopeBussiness + "等");
        }

        // Organisation rows carry no price, so the price view is always hidden.
        textPrice.setVisibility(View.GONE);
        imageCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the listener runs, so code 5 reports the entity with
                // its new isCheck value.
                changeState(result);
                m_listener.onCustomListener(5, result, position);
            }
        });
        //根据isCheck来设置checkbox的选中状况
        if (result.isCheck) {
            // Both branches set the selected state from isCheck, so a recycled row always shows
            // the state of the entity now bound to it.
            imageCheck.setSelected(result.isCheck);
        } else {
            imageCheck.setSelected(result.isCheck);
        }
        ImageLoaderUtil.defaultImage(image, result.image);
        // Each bind asks any open panel to close, so a panel does not stay on a row that is being
        // refilled.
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


    private void showMore(View convertView, final ServerOrgEntity result, final int position) {
        // Posted while m_content still refers to the old panel, so that panel is closed before
        // being replaced.
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.
                list_item_server_need_more, null);
        // Width is the screen width minus 90 dp, height matches the row, and the panel is added as
        // a child of the row view.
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
                // Code 3 reports contact and code 4 below reports collect, each after the panel
                // has been asked to close.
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

    /**
     * Static, so one value is shared by every instance of this adapter; changeState sets it to the
     * entity toggled most recently.
     */
    private static ServerOrgEntity lastItemInfo;

    /**
     * Toggles one entity's selection; notifyDataSetChanged makes the list call getView again,
     * which redraws every check icon from isCheck.
     */
    public void changeState(ServerOrgEntity info) {
        info.isCheck = !info.isCheck;
        lastItemInfo = info;
        notifyDataSetChanged();
    }
}
