/*
 * Binds order records for service needs to rows with a name, a submit time and, depending on side,
 * the requester's or agency's name, and gives each row an action menu laid over it. The open menu
 * lives in m_content and is hidden through HidePopEntity events on the default EventBus, posted
 * whenever a row is bound, a menu opens or a menu button is tapped. m_type picks the side ("3"
 * requester, "4" service agency) and m_level the stage ("1" awaiting confirmation, "2" in
 * progress, "3" completed). Together with each record's m_szStatus they decide which buttons show
 * and which code reaches the ICustomListener.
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

import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ServerOrderNeedListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 *
 * @Function: 我的需求列表适配器
 *
 */
public class MyServerOrderNeedListAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer; //视图容器
    private int m_itemViewResource;
    private List<ServerOrderNeedListEntity> m_listItems;
    private ICustomListener m_listener;
    /**
     * Compared against "3"/"4" and "1"/"2"/"3"; other values leave the tip and work buttons with
     * their layout labels and close-only clicks, while contact still reports code 1.
     */
    private String m_type, m_level;

    public MyServerOrderNeedListAdapter(Context context, List<ServerOrderNeedListEntity> data, int itemViewResource, ICustomListener listener, String subType, String subViewType) {
        m_Context = context;
        this.m_listContainer = LayoutInflater.from(m_Context);
        this.m_itemViewResource = itemViewResource;
        this.m_listItems = data;
        this.m_listener = listener;
        this.m_type = subType;
        this.m_level = subViewType;

        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    //定义EventBus响应的方法
    @Subscribe
    public void onEventMainThread(HidePopEntity event){
        // Delivered on the posting thread since no threadMode is set. Only a menu still attached
        // is hidden, fast for id "-1" and normal otherwise; each registered adapter acts only on
        // its own m_content.
        if(null != m_content && null != m_content.getParent()){
            if("-1".equals(event.getId())){
                CMTool.hideToolsFast(m_Context, m_content);
            }else {
                CMTool.hideTools(m_Context, m_content);
            }
        }
    }


    /**
     * Until this is called, the default bus holds this adapter and keeps delivering HidePopEntity
     * to it.
     */
    public void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }


    private Context m_Context;
    /**
     * The latest opened menu only; showMore posts the hide before replacing it.
     */
    private View m_content;


    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Null for every position; listeners get the entity itself instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //自定义视图
        if (convertView == null) {
            // Rows are reused for later positions, so each text below is set on every bind, even
            // to "".
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        ImageView imageLine = ViewHolder.get(convertView, R.id.imgage_line);

        ImageView imageNew = ViewHolder.get(convertView, R.id.image_new);
        TextView textName = ViewHolder.get(convertView, R.id.text_name);
        TextView textTime = ViewHolder.get(convertView, R.id.text_time);
        TextView textType = ViewHolder.get(convertView, R.id.text_type);
        TextView textCompany = ViewHolder.get(convertView, R.id.text_company);
        TextView textPrice = ViewHolder.get(convertView, R.id.text_price);
        ImageView imageMore = ViewHolder.get(convertView, R.id.image_more);

        final ServerOrderNeedListEntity result = m_listItems.get(position); //返回位置与item

        textName.setText(result.m_szDemandName);
        textTime.setText("时间：" + CMTool.getNewsFormatedTime(result.m_ulSubmittime));
        textType.setText("");
        // The requester side shows the user name and the agency side the agency name; any other
        // side clears the field so a reused row shows no stale name.
        if("3".equals(m_type)){
            textCompany.setText("需求方：" + result.m_szUsername);
        }else if("4".equals(m_type)){
            textCompany.setText("服务机构：" + result.m_szAgencyname);
        }else {
            textCompany.setText("");
        }
        textPrice.setText("");

        // Binding any row closes the open menu, so scrolling does not leave a menu on a row reused
        // for another record.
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

    private void showMore(View convertView, final ServerOrderNeedListEntity result, final int position){
        // Posted while m_content still refers to the previous menu, so that one is hidden before
        // the reference moves to the new view.
        EventBus.getDefault().post(new HidePopEntity());

        // Inflated fresh on each open, so unlike the rows the menu needs no resetting.
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_order_more, null);
        // Screen width minus 90dp in pixels wide, full row height; the cast below requires the
        // row's root to be a ViewGroup.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)-CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup parent = (ViewGroup)convertView;
        parent.addView(m_content);

        CMTool.showTools(m_Context, m_content);

        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        TextView textTip = ViewHolder.get(m_content, R.id.text_tip);
        TextView textWork = ViewHolder.get(m_content, R.id.text_work);
        TextView textContact = ViewHolder.get(m_content, R.id.text_contact);

        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });

        // Default actions that only close the menu. setOnClickListener replaces a listener, so
        // branches below that attach a coded action take over, while buttons left as status labels
        // keep this behaviour.
        textTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });

        textWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });



        // Example: the requester side at stage "1" with m_szStatus "cancel" hides tip, shows work
        // as "已取消" (cancelled) with only the close action, and keeps contact.
        if("3".equals(m_type)){ //需求方（发起）
            if("1".equals(m_level)){ //待确认
                // Preset so the "close" status below shows "已拒绝" (rejected) without setting the
                // text again.
                textWork.setText("已拒绝");
                textContact.setText("联系");

                textTip.setVisibility(View.GONE);
                textWork.setVisibility(View.GONE);
                textContact.setVisibility(View.VISIBLE);

                if("close".equals(result.m_szStatus)){ //已驳回
                    textWork.setVisibility(View.VISIBLE);
                }else if("cancel".equals(result.m_szStatus)){ //已取消
                    textWork.setVisibility(View.VISIBLE);
                    textWork.setText("已取消");
                }else { //待确认
                    // Any status other than "close" or "cancel" counts as awaiting confirmation
                    // and offers cancelling, reported as code 10.
                    textWork.setVisibility(View.VISIBLE);
                    textWork.setText("取消");
                    textWork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new HidePopEntity());
                            m_listener.onCustomListener(10, result, position);
                        }
                    });
                }
            }
            else if("2".equals(m_level)){ //进行中

                // In progress, work becomes "完成" (complete), reported as code 6.
                textWork.setText("完成");
                textContact.setText("联系");

                textTip.setVisibility(View.GONE);
                textWork.setVisibility(View.VISIBLE);
                textContact.setVisibility(View.VISIBLE);

                textWork.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new HidePopEntity());
                        m_listener.onCustomListener(6, result, position);
                    }
                });
            }else if("3".equals(m_level)){ //已完成

                textContact.setText("联系");

                textTip.setVisibility(View.GONE);
                textWork.setVisibility(View.GONE);
                textContact.setVisibility(View.VISIBLE);
            }
        }else if("4".equals(m_type)){ //服务机构（被邀请）
            // On the agency side while awaiting confirmation, tip is accept (code 7) and work is
            // reject (code 8), unless the record is already closed or cancelled.
            if("1".equals(m_level)){ //待确认
                textTip.setText("接受");
                textWork.setText("拒绝");
                textContact.setText("联系");

                textTip.setVisibility(View.VISIBLE);
                textWork.setVisibility(View.VISIBLE);
                textContact.setVisibility(View.VISIBLE);

                // Attached before the status check; for "close" and "cancel" tip is then hidden,
                // so the accept action cannot be reached.
                textTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new HidePopEntity());
                        m_listener.onCustomListener(7, result, position);
                    }
                });

                // A closed or cancelled record turns work into a status label that keeps its
                // close-only click.
                if("close".equals(result.m_szStatus)){ //已拒绝
                    textWork.setText("已拒绝");
                    textTip.setVisibility(View.GONE);
                }else if("cancel".equals(result.m_szStatus)){ //已取消
                    textWork.setText("已取消");
                    textTip.setVisibility(View.GONE);
                }else { //待确认
                    textWork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new HidePopEntity());
                            m_listener.onCustomListener(8, result, position);
                        }
                    });
                }
            }
            else if("2".equals(m_level)){ //进行中

                // In progress and completed leave only the contact button on the agency side.
                textContact.setText("联系");

                textTip.setVisibility(View.GONE);
                textWork.setVisibility(View.GONE);
                textContact.setVisibility(View.VISIBLE);
            }else if("3".equals(m_level)){ //已完成

                textContact.setText("联系");

                textTip.setVisibility(View.GONE);
                textWork.setVisibility(View.GONE);
                textContact.setVisibility(View.VISIBLE);
            }
        }

        // Attached after every branch, so contact reports code 1 for every side and stage,
        // including values that match no branch.
        textContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                m_listener.onCustomListener(1, result, position);
            }
        });
    }


}
