/*
 * Binds TechnologyModel rows in the same way as the draft list, but each row's overlay offers only
 * the edit action. getView fills a possibly reused row and routes the more icon to showMore, which
 * inserts the overlay into that row and keeps it in m_Content. The adapter registers on the
 * default EventBus when it is built, and each posted HidePopEntity hides the overlay in m_Content
 * if it is still attached. unregisterEventBus ends that registration.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.mine.mytechnology.PostPatentActivity;
import cn.jalvira.activity.mine.mytechnology.PostServiceActivity;
import cn.jalvira.activity.mine.mytechnology.PostTechnologyActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.TechnologyModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TechMySupplyReturnAdapter extends BaseAdapter {
    private List<TechnologyModel> m_listItems;
    private Context m_Context;
    private LayoutInflater m_listContainer;
    /**
     * Last overlay from showMore, null until one opens. It is the only view the event handler ever
     * hides.
     */
    private View m_Content;
    private int m_itemViewResource;

    public TechMySupplyReturnAdapter(Context m_Context, List<TechnologyModel> m_listItems, int m_itemViewResource) {
        this.m_Context = m_Context;
        m_listContainer = LayoutInflater.from(m_Context);
        this.m_itemViewResource = m_itemViewResource;
        this.m_listItems = m_listItems;
        // Skipping an instance that is already registered avoids the exception EventBus throws on
        // a second register.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Runs synchronously inside post on the posting thread. An id of "-1" chooses the fast hide
     * and every other id chooses the normal one. An absent or detached overlay is left alone.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity event) {
        if (m_Content != null && m_Content.getParent() != null) {
            if ("-1".equals(event.getId())) {
                CMTool.hideToolsFast(m_Context, m_Content);
            } else {
                CMTool.hideTools(m_Context, m_Content);
            }
        }
    }

    /**
     * Must be called when the list is torn down, or the bus keeps this adapter and its Context
     * reachable.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A recycled row keeps its old contents, so every field below is set or hidden explicitly.
        if (view == null) {
            view = m_listContainer.inflate(m_itemViewResource, null);
        }
        final TechnologyModel result = m_listItems.get(i);
        TextView text_name = ViewHolder.get(view, R.id.text_name);
        TextView text_type = ViewHolder.get(view, R.id.text_type);
        TextView text_trading = ViewHolder.get(view, R.id.text_trading);
        TextView text_time = ViewHolder.get(view, R.id.text_time);
        ImageView image_more = ViewHolder.get(view, R.id.image_more);
        text_name.setText(result.m_szTitle);
        text_type.setText(result.m_szTradeType);
        // The label is shown only for a non-empty cooperation type and hidden otherwise, so
        // recycled rows don't show a stale value.
        if (!StringUtils.isEmpty(result.m_szCooperationType) && result.m_szCooperationType.length() > 0) {
            text_trading.setText(result.m_szCooperationType);
            text_trading.setVisibility(View.VISIBLE);
        } else {
            text_trading.setVisibility(View.GONE);
        }
        // The deadline is scaled by 1000 before formatting, e.g. a stored 3600 is formatted as
        // 3600000.
        text_time.setText(CMTool.getDayTimes(result.m_ulDeadlinedate * 1000));
        // Each bind posts a hide event, which closes any overlay left open while rows are rebound.
        EventBus.getDefault().post(new HidePopEntity());
        final View finalConvertView = view;
        image_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, result, i);

            }
        });
        return view;

    }

    private void showMore(View convertView, final TechnologyModel result, final int i) {
        // Posted while m_Content still holds the old overlay, so that overlay is hidden before the
        // field is overwritten.
        EventBus.getDefault().post(new HidePopEntity());
        m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // The overlay's width is the screen width minus 90 dp: on a 720 px screen where 90 dp is
        // 180 px, it is 540 px. Its height is MATCH_PARENT, so it fills the row.
        m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        // The row root must be a ViewGroup, or this cast throws.
        ViewGroup parent = (ViewGroup) convertView;
        parent.addView(m_Content);
        CMTool.showTools(m_Context, m_Content);
        LinearLayout layout_none = ViewHolder.get(m_Content, R.id.layout_none);
        TextView text_contact = ViewHolder.get(m_Content, R.id.text_contact);
        TextView text_collect = ViewHolder.get(m_Content, R.id.text_collect);
        text_contact.setText("修改");
        // The second action is hidden, so this overlay offers only the edit action.
        text_collect.setVisibility(View.GONE);
        layout_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        text_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // The three recognised type values open their matching post screen with draft=true
                // and the model under "model". An unknown type only closes the overlay. The
                // transition call needs m_Context to be a BaseActivity.
                String type = result.m_szType;
                if (type.equals("我有专利")) {
                    Intent intent = new Intent(m_Context, PostPatentActivity.class);
                    intent.putExtra("draft", true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (type.equals("我有技术")) {
                    Intent intent = new Intent(m_Context, PostTechnologyActivity.class);
                    intent.putExtra("draft", true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (type.equals("我有服务")) {
                    Intent intent = new Intent(m_Context, PostServiceActivity.class);
                    intent.putExtra("draft", true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }
}
