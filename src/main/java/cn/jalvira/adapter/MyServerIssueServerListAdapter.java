/*
 * Binds a list of service entries to rows showing an image, a name, the first category's name and
 * a formatted date, and gives each row an action menu laid over it. The open menu is tracked in
 * m_content and shown or hidden through HidePopEntity events on the default EventBus: the
 * constructor subscribes, getView and showMore post before drawing, and onEventMainThread hides
 * the tracked menu. m_type chooses the menu's actions, each of which reports a numeric code, the
 * entity and its position to the ICustomListener. Callers release the adapter from the bus with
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
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyServerIssueServerListAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer; //视图容器
    private int m_itemViewResource;
    private List<ServerListEntity> m_listItems;
    /**
     * Menu variant for showMore; values outside "1" to "5" get no labels or click actions set
     * here.
     */
    private String m_type = "";
/**
 * When null, the more button is hidden, which keeps the menu, whose buttons call this listener,
 * out of reach.
 */
private ICustomListener m_listener;

    public MyServerIssueServerListAdapter(Context context, List<ServerListEntity> data, int itemViewResource, ICustomListener listener, String type) {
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
        // With no threadMode set, EventBus delivers on the posting thread. Only a menu still
        // attached to a parent is hidden; an event id of "-1" uses the fast hide, any other id the
        // normal one. Every registered adapter gets each post but acts only on its own m_content.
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
     * Only the latest menu; opening another replaces this reference after the post in showMore has
     * hidden the old one.
     */
    private View m_content;

    private Context m_Context;

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Null for every position; the listener receives the entity directly instead.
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
            // Rows are reused for other positions, so every field below is set on each bind.
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        final ServerListEntity result = m_listItems.get(position); //返回位置与item
        ImageView image = ViewHolder.get(convertView, R.id.image);
        ImageView imageNew = ViewHolder.get(convertView, R.id.image_new);
        TextView textName = ViewHolder.get(convertView, R.id.text_name);
        TextView textType = ViewHolder.get(convertView, R.id.text_type);
        TextView textCompany = ViewHolder.get(convertView, R.id.text_company);
        TextView textPrice = ViewHolder.get(convertView, R.id.text_price);

        ImageView imageMore = ViewHolder.get(convertView, R.id.image_more);

        // Set in both branches because a reused row keeps its old visibility.
        if(null == m_listener){
            imageMore.setVisibility(View.GONE);
        }else {
            imageMore.setVisibility(View.VISIBLE);
        }

        textName.setText(result.base_Name);
        // Cleared when there is no first category so a reused row does not keep the previous
        // entry's category.
        if(null != result.kindFirst){
            textType.setText(result.kindFirst.base_Name);
        }else {
            textType.setText("");
        }

        textPrice.setVisibility(View.GONE);
        // The update time is preferred; only when StringUtils.isEmpty reports it empty does the
        // row fall back to the creation time.
        if(StringUtils.isEmpty(result.base_UpdateTime)){
            textCompany.setText(CMTool.getFormatedTime(CMTool.getFormatedTimes(result.base_CreateTime)/1000));
        }else {
            textCompany.setText(CMTool.getFormatedTime(CMTool.getFormatedTimes(result.base_UpdateTime)/1000));
        }
        ImageLoaderUtil.defaultImage(image, result.image);

        // Binding any row closes the open menu, so scrolling does not leave a menu on a row being
        // reused for another entry.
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

    private void showMore(View convertView, final ServerListEntity result, final int position){
        // Posted while m_content still points at the previous menu so the subscriber hides that
        // one; after the reassignment below the old menu would no longer be reachable from here.
        EventBus.getDefault().post(new HidePopEntity());

        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // Screen width minus 90dp in pixels wide, full row height.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)-CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        // The row layout's root must be a ViewGroup for this cast to succeed.
        ViewGroup parent = (ViewGroup)convertView;
        parent.addView(m_content);

        CMTool.showTools(m_Context, m_content);

        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);
        // Third button, shown only in the "4" variant and hidden explicitly in the others.
        TextView textCredit = ViewHolder.get(m_content, R.id.text_credit);

        // Codes sent to the listener: 1 edit, 2 delete, 3 view, 4 take down, 5 returned comments.
        // For example, variant "3" offers edit (1) and take down (4).
        if("1".equals(m_type)){
            textCredit.setVisibility(View.GONE);

            textContact.setText("编辑");
            textCollect.setText("删除");
            textContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every action closes the menu before reporting the entity and position.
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
            textCredit.setVisibility(View.GONE);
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
            textCredit.setVisibility(View.GONE);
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
            // Three actions in this variant: returned comments (5), delete (2), and edit (1) on
            // the extra button.
            textCredit.setVisibility(View.VISIBLE);
            textContact.setText("退回意见");
            textCollect.setText("删除");
            textCredit.setText("编辑");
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

            textCredit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    m_listener.onCustomListener(1, result, position);
                }
            });

        }


        // A tap on the empty area only closes the menu.
        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
    }


}
