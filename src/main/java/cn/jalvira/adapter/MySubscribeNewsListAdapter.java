/*
 * Lists subscribed news items and lets each row open a slide-in panel for adding or removing a
 * favourite. getView binds a row and wires its more button to showMore, which attaches the panel
 * and sends the collect click to AddFavorite or DeleteFavourite. Both of those set
 * m_ulIsCollection on success and refresh the list. Only one panel is tracked at a time, through
 * m_content. Panels are closed by posting HidePopEntity, which the adapter receives because the
 * constructor registers it with EventBus, so the owner must call unregistEventBus when done.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNews;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MySubscribeNewsListAdapter extends BaseAdapter {
    private Context m_Context;
    private MyApplication m_application;
    private LayoutInflater m_listContainer; // 自定义视图容器
    /**
     * The panel most recently attached by showMore; the event handler hides only this one.
     */
    private View m_content;
    private List<ImsNews> m_listItems;// 数据集合
    /**
     * Number of leading rows that may be highlighted as new; positions below this value qualify.
     */
    private long m_ulNewsNum;
    /**
     * IDs of news already opened; a listed ID keeps its row on the normal background even within
     * the first m_ulNewsNum rows.
     */
    private List<String> m_clickOnList;
    /**
     * When true the panel's button removes the favourite; when false it adds one.
     */
    private boolean m_flag;
    private int m_itemViewResource;// 自定义显示布局

    public MySubscribeNewsListAdapter(BaseActivity context, List<ImsNews> listItems,
                                      int resource, boolean flag,long ulNewsNum,List<String> clickOnList) {
        m_clickOnList = clickOnList;
        m_ulNewsNum = ulNewsNum;
        this.m_Context = context;
        this.m_flag=flag;
        m_listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.m_listItems = listItems;
        m_application = (MyApplication) context.getApplication();
        m_itemViewResource = resource;
        // Guarded because EventBus rejects registering a subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventMainThread(HidePopEntity event) {
        // Acts only while the panel is still attached to a row; an event id of "-1" takes the fast
        // hide, any other id the normal one.
        if (m_content != null && m_content.getParent() != null) {
            if ("-1".equals(event.getId())) {
                CMTool.hideToolsFast(m_Context, m_content);
            } else {
                CMTool.hideTools(m_Context, m_content);
            }
        }
    }

    /**
     * EventBus keeps a reference to this adapter until this runs, so the owning screen should call
     * it when the list goes away.
     */
    public void unregistEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    /**
     * Returns null for every position; rows are read from m_listItems by index instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so a panel added by
        // showMore never appears in another position's row.
        final View finalConvertView = LayoutInflater.from(m_Context).inflate(m_itemViewResource, null);
        final ImsNews result = m_listItems.get(position);

        TextView textTitle = ViewHolder.get(finalConvertView, R.id.text_name);
        TextView textReleaseTime = ViewHolder.get(finalConvertView, R.id.text_release_time);
        ImageView ImagMore = ViewHolder.get(finalConvertView, R.id.image_more);
        LinearLayout layoutNews=ViewHolder.get(finalConvertView,R.id.layout_news);
        // Example with m_ulNewsNum 3: rows 0 to 2 get the new-item background unless their ID is
        // in m_clickOnList, and row 3 onward always gets the normal one.
        if(m_ulNewsNum>position){
            if(!m_clickOnList.contains(result.m_szNewsID)){
                layoutNews.setBackgroundDrawable(m_Context.getResources().getDrawable(R.drawable.selector_subscribe_new));
            }else{
                layoutNews.setBackgroundDrawable(m_Context.getResources().getDrawable(R.drawable.selector_news_item));
            }
        }else{
            layoutNews.setBackgroundDrawable(m_Context.getResources().getDrawable(R.drawable.selector_news_item));
        }
        textTitle.setText(result.m_szTitle);
        textReleaseTime.setText(String.format("%s", CMTool.getNewsFormatedTime(result.m_ulDate)));
        /** 每次刷新的时候点击收起弹框 */
        EventBus.getDefault().post(new HidePopEntity());
        // The click hands over the row inflated above, so the panel is added inside that row.
        ImagMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, result, position);
            }
        });
        return finalConvertView;
    }

    /**
     * Builds the action panel for one row, as wide as the screen less Dp2Px(90) and as tall as the
     * row; a 1080-pixel screen with Dp2Px returning 270 gives an 810-pixel panel.
     */
    private void showMore(View list_item_view, final ImsNews result, final int position) {
        // Posted before m_content is replaced: EventBus runs the handler during the post, so the
        // panel still held in m_content is hidden first.
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        /** 設置一個隱藏按鈕 */
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)
                - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) list_item_view).addView(m_content);
        CMTool.showTools(m_Context, m_content);

        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);

        // The contact entry is hidden, leaving collect and layout_none as the panel's actions.
        textContact.setVisibility(View.GONE);
        if(m_flag){
            textCollect.setText("取消");
        }else{
            textCollect.setText("收藏");
        }

        // Tapping layout_none only closes the panel.
        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        textCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // The add path checks login first; the remove path calls DeleteFavourite with no
                // login check.
                if(!m_flag){
                    if (m_application.IsLogin()) {
                        if (result.m_ulIsCollection == 0) {
                            AddFavorite((BaseActivity) m_Context, result.m_szNewsID,position);
                        } else {
                            CMTool.toast("已收藏");
                        }
                        // Redraws at once, before any reply; the success callback redraws again
                        // after m_ulIsCollection changes.
                        notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent((BaseActivity) m_Context, LoginActvity.class);
                        ((BaseActivity) m_Context).jumpActivity(intent);
                    }
                }else{
                    // Removal uses the numeric m_ulNewsID, while adding uses the string
                    // m_szNewsID.
                    DeleteFavourite((BaseActivity) m_Context,result.m_ulNewsID,position);
                }

            }
        });
    }
    /**
     * Checks login again, so a call without a session opens LoginActvity with mark "login" and a
     * right-to-left slide instead of sending a request.
     */
    private void AddFavorite(final BaseActivity activity, String newsId, final int ItemId) {
        if (m_application.IsLogin()) {
            PolicyViewModel.AddFavorite(activity, UtilHttpRequest.getINewsResources().AddFavorites(m_application.GetLocalUserID(), newsId), new ResultStringCallBack() {
                // ItemId is the position captured at click time; the item at that index is marked
                // collected.
                public void onSuccess(Map<String, String> value) {
                    /** 成功后将是否收藏设置为：1（已收藏） */
                    m_listItems.get(ItemId).m_ulIsCollection=1;
                    CMTool.toast("收藏成功");
                    notifyDataSetChanged();
                }

                // On failure the item is left unchanged and no message is shown.
                @Override
                public void onFailure(String msg) {
                }
            });
        } else {
            Intent intent = new Intent(activity, LoginActvity.class);
            intent.putExtra("mark", "login");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
    /**
     * Sends the news ID as a string, so 42 becomes "42", together with the static session ID. On
     * success the item at ItemId goes back to 0 and the list is redrawn. On failure nothing
     * happens.
     */
    private void DeleteFavourite(final BaseActivity activity, long sId, final int ItemId) {
        PolicyViewModel.DeleteMyFavourite(activity,
                UtilHttpRequest.getINewsResources().DeleteMyFavourite("" + sId, MyApplication.m_szSessionId),
                new ResultMapCallBack() {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        /** 成功后将是否收藏设置为：0（未收藏） */
                        CMTool.toast("取消成功");
                        m_listItems.get(ItemId).m_ulIsCollection=0;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });
    }

}
