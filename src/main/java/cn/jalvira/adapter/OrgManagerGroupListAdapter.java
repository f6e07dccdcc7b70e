/*
 * Lists ImsCompany entries as groups, each showing its name, a date made from the registration
 * time, a fixed info text, a check toggle and a "more" button that slides in a panel with three
 * actions. Selection lives only in each item's isCheck flag, which changeState flips. Each action
 * goes to the ICustomListener with a number: 5 for check, 3 for notify, 4 for edit and 33 for
 * delete. showMore opens the panels and EventBus closes them: binding a row, opening a panel and
 * choosing an action each post HidePopEntity, and this adapter's subscriber answers by hiding the
 * panel in m_content. Registration happens in the constructor, so the owner must call
 * unregisterEventBus when finished.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsCompany;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrgManagerGroupListAdapter extends BaseAdapter {
    private List<ImsCompany> m_listItems;//列数据信息组
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;//layout资源文件
    private Context m_Context;//上下文对象
    private ICustomListener m_listener;//回调接口
    private static ImsCompany lastItemInfo;
    /**
     * The latest panel opened by showMore; the subscriber can only hide this one.
     */
    private View m_content;
    private MyApplication m_application;

    public OrgManagerGroupListAdapter(Context context,
                                      List<ImsCompany> listItems, int resource, boolean bIsHome, ICustomListener listener) {
        this.m_Context = context;
        m_listContainer = LayoutInflater.from(context);//创建视图容器布局并设置上下文
        m_itemViewResource = resource;
        this.m_listItems = listItems;
        this.m_listener = listener;
        m_application = (MyApplication) m_Context.getApplicationContext();
        // The check keeps the same instance from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Acts only while the panel is still attached; an event whose id is "-1" uses the fast hide,
     * and any other id uses the normal one.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity event) {
        if (m_content != null && m_content.getParent() != null) {
            if ("-1".equals(event.getId())) {
                CMTool.hideToolsFast(m_Context, m_content);
            } else {
                CMTool.hideTools(m_Context, m_content);
            }
        }
    }

    public void unregisterEventBus() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }

        final LinearLayout m_allViewLayout=ViewHolder.get(convertView,R.id.layout_allView);
        final ImageView m_checkImage = ViewHolder.get(convertView, R.id.image_check);
        final TextView m_groupNameText = ViewHolder.get(convertView, R.id.text_group_name);
        final TextView m_timeText=ViewHolder.get(convertView,R.id.text_time);
        final TextView m_groupInfoText=ViewHolder.get(convertView,R.id.text_group_info);
        final ImageView m_moreImage = ViewHolder.get(convertView, R.id.image_more);

        final ImsCompany result = m_listItems.get(position);
        m_groupNameText.setText(result.m_strCorpname);
        m_timeText.setText(CMTool.getDateTime(result.m_ulRegtime));
        // The info line shows the same fixed text on every row rather than data from the model.
        m_groupInfoText.setText("群组简介。。。。。");
        // The listener is replaced on each bind so a recycled row reports the item it now shows.
        // changeState runs before the callback, so code 5 arrives with isCheck already flipped.
        m_checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(result);
                m_listener.onCustomListener(5, result,position);
            }
        });
        // Both branches pass isCheck itself, so the check image's selected state always matches
        // the flag.
        if (result.isCheck) {
            m_checkImage.setSelected(result.isCheck);
        } else {
            m_checkImage.setSelected(result.isCheck);
        }
        // Hides any open panel whenever a row is bound, for example after changeState's redraw.
        EventBus.getDefault().post(new HidePopEntity());
        final View finalConvertView = convertView;
        m_moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, result, position);
            }
        });
        return convertView;
    }

    /**
     * EventBus delivers the hide to this subscriber while m_content still points at the old panel.
     * Only after that is m_content replaced by a new panel, sized to the screen width minus 90dp
     * by full height and added into the row, which must be a ViewGroup.
     */
    private void showMore(View v, final ImsCompany item, final int position) {
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.list_item_my_meeting_more, null);
        int w = CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90);
        int h = ViewGroup.LayoutParams.MATCH_PARENT;
        m_content.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        ((ViewGroup) v).addView(m_content);
        CMTool.showTools(m_Context, m_content);

        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);
        TextView textCheck = ViewHolder.get(m_content, R.id.text_check);
        // The three text slots are relabelled notify, edit and delete (通知, 编辑, 删除), and delete
        // gets a gray background.
        textContact.setText("通知");
        textCollect.setText("编辑");
        textCheck.setText("删除");
        textCheck.setBackgroundResource(R.color.gray);
        // Tapping the empty part of the panel only closes it.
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
                m_listener.onCustomListener(3, item,position);
            }
        });
        textCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                m_listener.onCustomListener(4, item,position);
            }
        });
        // Delete reports code 33. Each of the three actions posts the hide before it calls the
        // listener.
        textCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                m_listener.onCustomListener(33, item,position);
            }
        });
    }

    /**
     * Flips the flag and redraws; the toggle is stored nowhere except in the item itself.
     */
    public void changeState(ImsCompany item) {
        item.isCheck = !item.isCheck;
        lastItemInfo = item;
        notifyDataSetChanged();
    }

}
