/*
 * Binds TechnologyModel entries to row views and lets each row open an action panel whose edit
 * entry reopens the entry in one of three Post* activities, passing draft=false and approve=true.
 * getView fills the title, trade type, optional cooperation type and deadline, shows "无截止日期" when
 * the deadline is 0, and wires the more icon to showMore. showMore inflates the panel into the row
 * and keeps it in m_Content. The adapter registers itself on the default EventBus at construction,
 * and each HidePopEntity it receives hides the attached panel. The owner must call
 * unregisterEventBus to stop that delivery.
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

public class TechMySupplyApproveAdapter extends BaseAdapter {

    /**
     * Inflater used both for rows in getView and for the panel in showMore.
     */
    private LayoutInflater m_listContainer;
    private List<TechnologyModel> m_listItems;// 数据集合
    private Context m_Context;
    /**
     * The single panel shared by all rows. It is replaced on each showMore, and it is the only
     * view onEventMainThread hides.
     */
    private View m_Content;
    /**
     * Row layout inflated when the list supplies no recycled view.
     */
    private int m_itemViewResource;

    public TechMySupplyApproveAdapter(Context context, List<TechnologyModel> data,
                                      int resource) {
        m_Context = context;
        m_listContainer = LayoutInflater.from(context);
        m_itemViewResource = resource;
        m_listItems = data;
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Without this call, the default EventBus keeps holding the adapter and keeps delivering
     * events to it.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * No threadMode is set, so EventBus delivers on the posting thread. All posts here come from
     * getView or click handlers on the UI thread.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity event) {
        // Acts only when a panel has been built and is still attached to a row. The id "-1"
        // selects hideToolsFast, and every other id selects hideTools.
        if (m_Content != null) {
            if (m_Content.getParent() != null) {
                if ("-1".equals(event.getId())) {
                    CMTool.hideToolsFast(m_Context,m_Content);
                } else {
                    CMTool.hideTools(m_Context,m_Content);
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Row count follows the caller's list directly; edits to it need notifyDataSetChanged to
        // appear.
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // The adapter yields null items and id 0, so row data comes only from m_listItems inside
        // getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered.
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        final TechnologyModel result = m_listItems.get(position);
        //获取list_item布局文件的每一个子项
        TextView textName = ViewHolder.get(convertView, R.id.text_name);
        TextView textType = ViewHolder.get(convertView, R.id.text_type);
        TextView textTrading = ViewHolder.get(convertView, R.id.text_trading);
        TextView textTime = ViewHolder.get(convertView, R.id.text_time);
        ImageView imageMore = ViewHolder.get(convertView, R.id.image_more);
        //给list_item布局文件的每个子项按实体类传值
        textName.setText(result.m_szTitle);
        textType.setText(result.m_szTradeType);
        // A non-empty cooperation type is shown. An empty one hides the view with GONE so a
        // recycled row drops the old value.
        if (!StringUtils.isEmpty(result.m_szCooperationType) && (result.m_szCooperationType.length() > 0)) {
            textTrading.setText(result.m_szCooperationType);
            textTrading.setVisibility(View.VISIBLE);
        } else {
            textTrading.setVisibility(View.GONE);
        }
        // A deadline of 0 shows the fixed "无截止日期" text. Any other value is multiplied by 1000
        // before formatting, e.g. 3600 becomes 3600000.
        if (result.m_ulDeadlinedate == 0) {
            textTime.setText("无截止日期");
        } else {
            textTime.setText(CMTool.getDayTimes(result.m_ulDeadlinedate * 1000));
        }
        // Posting on every bind hides a panel left attached to a row that is being rebound.
        EventBus.getDefault().post(new HidePopEntity());
        // Final copy so the click handler can reach this row; showMore attaches the panel to the
        // row, not to the icon.
        final View finalConvertView = convertView;
        imageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView,result,position);
            }
        });
        return convertView;
    }

    /**
     * Dismisses any earlier panel by posting a hide, then adds a new one to v, which must be a
     * ViewGroup for the cast to succeed.
     */
    private void showMore(View v, TechnologyModel result, int position){
        EventBus.getDefault().post(new HidePopEntity());
        m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more,null);
        // The width is the screen width minus 90 dp, and the height matches the row. E.g. if Dp2Px
        // returns 270 on a 1080 px screen, the panel is 810 px wide.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)-CMTool.Dp2Px(m_Context,90),ViewGroup.LayoutParams.MATCH_PARENT);
        m_Content.setLayoutParams(params);
        ((ViewGroup)v).addView(m_Content);
        CMTool.showTools(m_Context,m_Content);
        LinearLayout layoutNone = ViewHolder.get(m_Content,R.id.layout_none);
        TextView textContact = ViewHolder.get(m_Content,R.id.text_contact);
        TextView textCollect = ViewHolder.get(m_Content,R.id.text_collect);
        // Only the edit entry is offered here: the contact text reads "修改" and the collect entry
        // is GONE.
        textContact.setText("修改");
        textCollect.setVisibility(View.GONE);
        // Tapping outside the entries only posts a hide.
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
                final String szType = result.m_szType;
                // The type string chooses among the three Post* screens. An unmatched type ends
                // after the hide.
                if(szType.equals("我有专利")){
                    Intent intent = new Intent(m_Context,PostPatentActivity.class);
                    // Both flags go out, draft=false and approve=true, together with the model as
                    // a Parcelable under "model".
                    intent.putExtra("draft",false);
                    intent.putExtra("approve",true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    // The cast on the following line requires m_Context to be a BaseActivity so
                    // the slide transition can be set.
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else if(szType.equals("我有技术")) {
                    Intent intent = new Intent(m_Context,PostTechnologyActivity.class);
                    intent.putExtra("draft",false);
                    intent.putExtra("approve",true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else if(szType.equals("我有服务")) {
                    Intent intent = new Intent(m_Context,PostServiceActivity.class);
                    intent.putExtra("draft",false);
                    intent.putExtra("approve",true);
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
