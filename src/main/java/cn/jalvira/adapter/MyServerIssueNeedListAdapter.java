/*
 * Binds a list of service-need entries to rows showing a title and a deadline countdown, and lets
 * each row open an action menu laid over it. The open menu is kept in m_content and shown or
 * hidden through HidePopEntity events on the default EventBus: the constructor subscribes, getView
 * and showMore post an event before drawing, and onEventMainThread hides the tracked menu. m_type
 * picks which actions the menu offers, and each action reports a numeric code, the entity and its
 * position to the ICustomListener. Callers release the adapter from the bus with
 * unregisterEventBus.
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
import cn.jalvira.model.ServerNeedListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyServerIssueNeedListAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer; //视图容器
    private int m_itemViewResource;
    private List<ServerNeedListEntity> m_listItems;
    /**
     * Selects the menu variant in showMore; values outside "1" to "5" get no labels or click
     * actions set here.
     */
    private String m_type = "";
    /**
     * When null, getView hides the more button, so the menu, whose buttons call this listener,
     * cannot be opened.
     */
    private ICustomListener m_listener;

    public MyServerIssueNeedListAdapter(Context context, List<ServerNeedListEntity> data, int itemViewResource, ICustomListener listener, String type) {
        m_Context = context;
        this.m_listContainer = LayoutInflater.from(context);
        this.m_itemViewResource = itemViewResource;
        this.m_listItems = data;
        this.m_listener = listener;
        m_type = type;

        // Guarded because EventBus throws when a subscriber that is already registered registers
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    //定义EventBus响应的方法
    @Subscribe
    public void onEventMainThread(HidePopEntity event){
        // With no threadMode given, EventBus delivers on the posting thread. Only a menu still
        // attached to a parent is hidden; an event id of "-1" takes the fast hide, any other id
        // the normal one. Every registered adapter receives each post but acts only on its own
        // m_content.
        if(null != m_content && null != m_content.getParent()){
            if("-1".equals(event.getId())){
                CMTool.hideToolsFast(m_Context, m_content);
            }else {
                CMTool.hideTools(m_Context, m_content);
            }
        }
    }


    /**
     * Until this is called, the default bus holds a reference to this adapter and keeps delivering
     * HidePopEntity to it.
     */
    public void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }


    /**
     * Only the most recently opened menu is tracked; showMore posts the hide before replacing this
     * reference, so the previous menu is closed first.
     */
    private View m_content;

    private Context m_Context;

    @Override
    public int getCount() {
        // Reads the caller's list itself rather than a copy, so changes to it show after
        // notifyDataSetChanged.
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; row data reaches callers only through the entity passed
        // to ICustomListener.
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
            // Rows are reused for later positions, which is why every view below is set on each
            // bind.
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        final ServerNeedListEntity result = m_listItems.get(position); //返回位置与item
        final TextView textName = ViewHolder.get(convertView, R.id.text_name);
        final TextView textTime = ViewHolder.get(convertView, R.id.text_time);

        ImageView imageMore = ViewHolder.get(convertView, R.id.image_more);
        // Set in both branches because a reused row keeps the visibility it had.
        if(null == m_listener){
            imageMore.setVisibility(View.GONE);
        }else {
            imageMore.setVisibility(View.VISIBLE);
        }

        // Whole days left, treating m_ulResttime as milliseconds; integer division truncates
        // toward zero, so 129,600,000 (1.5 days) gives 1 and "1天后截止", 72,000,000 (20 hours) gives
        // 0 and "今天截止", and -129,600,000 gives -1 and "已截止". A deadline less than a day past also
        // yields 0 and reads as due today.
        long times = result.m_ulResttime/(1000*60*60*24);
        if(0 == times){
            textTime.setText("今天截止");
        }else if(times < 0){
            textTime.setText("已截止");
        }else {
            textTime.setText(times + "天后截止");
        }
        textName.setText(result.m_szTitle);

        // Binding any row closes the open menu, so scrolling does not leave a menu on a row being
        // reused for another entry.
        EventBus.getDefault().post(new HidePopEntity());

        // Copied to a final local so the click handler can capture it.
        final View finalConvertView = convertView;
        imageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, result, position);

            }
        });
        return convertView;
    }


    private void showMore(View convertView, final ServerNeedListEntity result, final int position){
        // Posted while m_content still points at the previous menu so the subscriber hides that
        // one; posting after the reassignment below would find the new, not yet attached view and
        // leave the old menu showing.
        EventBus.getDefault().post(new HidePopEntity());

        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // Screen width minus 90dp converted to pixels wide, full row height.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)-CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        // The row layout's root must be a ViewGroup for this cast to succeed.
        ViewGroup parent = (ViewGroup)convertView;
        parent.addView(m_content);

        CMTool.showTools(m_Context, m_content);

        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);

        // Codes sent to the listener: 1 edit, 2 delete, 3 view, 4 take down, 5 returned comments.
        // Variants "2" and "5" hide the first button and keep only view.
        if("1".equals(m_type)){
            textContact.setText("编辑");
            textCollect.setText("删除");
            textContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each action closes the menu first, then reports the entity and row position.
                    EventBus.getDefault().post(new HidePopEntity());
                    m_listener.onCustomListener(1, result, position);
                }
            });
            textCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    m_listener.onCustomListener(2, result, position);
                }
            });
        }else if("2".equals(m_type) || "5".equals(m_type)){
            textContact.setVisibility(View.GONE);
            textCollect.setText("查看");
            textCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    m_listener.onCustomListener(3, result, position);
                }
            });
        }else if("3".equals(m_type)){
            textContact.setText("编辑");
            textCollect.setText("下架");
            textContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    m_listener.onCustomListener(1, result, position);
                }
            });
            textCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    m_listener.onCustomListener(4, result, position);
                }
            });
        }else if("4".equals(m_type)){
            textContact.setText("退回意见");
            textCollect.setText("删除");
            textContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    m_listener.onCustomListener(5, result, position);
                }
            });
            textCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    m_listener.onCustomListener(2, result, position);
                }
            });
        }


        // A tap on the empty area around the buttons only closes the menu.
        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
    }



}
