/*
 * Lists policy news items and lets the user add each one to, or remove it from, their favorites
 * through a popup attached to the row. The adapter registers itself on the default EventBus when
 * it is built. Every HidePopEntity post, whether from row binding, popup opening or popup taps,
 * hides the single popup held in m_content if that popup is still attached. The collect button
 * sends either the remove-favorite request or, for a logged-in user, the add-favorite request.
 * Each success callback updates m_ulIsCollection on the item at the captured position and then
 * refreshes the list.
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

/**
 * 决策适配器
 */

public class MyDecisionFragmentAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private Context m_Context;
    /**
     * 数据集合
     */
    private List<ImsNews> m_listItems;
    /**
     * LayoutInflater
     */
    private LayoutInflater m_listContainer;
    /**
     * listitem的ID
     */
    private int m_itemViewResource;

    /**
     * Popup most recently opened by showMore; HidePopEntity events act only on this one view, so
     * opening a new popup replaces the reference to the previous one.
     */
    private View m_content;
    private MyApplication m_application;
    /**
     * When true, the collect button reads 取消 and removes a favorite; when false, it reads 收藏 and
     * adds one; the constructor always overwrites this default.
     */
    private boolean m_flag = true;

    /**
     * context must be a BaseActivity, because it is cast back to one for the application object,
     * login navigation and network calls; registering on the default bus lets popup-hide events
     * reach onEventMainThread.
     */
    public MyDecisionFragmentAdapter(BaseActivity context, List<ImsNews> dataSource, int resource, boolean flag) {
        m_Context = context;
        m_flag = flag;
        m_listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_listItems = dataSource;
        m_application = (MyApplication) context.getApplication();
        m_itemViewResource = resource;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs for every HidePopEntity and does nothing unless a popup exists and still has a parent;
     * an id of "-1" selects CMTool.hideToolsFast, any other id CMTool.hideTools.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity event) {
        //处理事件
        if (m_content != null && m_content.getParent() != null) {
            if ("-1".equals(event.getId())) {
                CMTool.hideToolsFast(m_Context, m_content);
            } else {
                CMTool.hideTools(m_Context, m_content);
            }
        }
    }

    /**
     * The owner must call this when the list is torn down, since the default bus keeps a
     * registered subscriber, and with it the context and data, reachable.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Object getItem(int i) {
        // Always null; rows are read straight from m_listItems by position instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the recycled view is not used, so a popup
        // added to an earlier row view is not carried over.
        final View finalConvertView = LayoutInflater.from(m_Context).inflate(m_itemViewResource, null);
        final ImsNews imsNews = m_listItems.get(i);
        TextView name = ViewHolder.get(finalConvertView, R.id.text_name);
        TextView releaseTime = ViewHolder.get(finalConvertView, R.id.text_release_time);
        ImageView more = ViewHolder.get(finalConvertView, R.id.image_more);
        name.setText(imsNews.m_szTitle);
        releaseTime.setText(String.format("%s", CMTool.getNewsFormatedTime(imsNews.m_ulDate)));
        // Hides any open popup whenever a row is bound, for example while scrolling or after
        // notifyDataSetChanged.
        EventBus.getDefault().post(new HidePopEntity());
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMore(finalConvertView, imsNews, i);////显示更多
            }
        });
        return finalConvertView;
    }

    /**
     * Hides any earlier popup, then inflates a new one, appends it to the row view (which must be
     * a ViewGroup) and shows it; its width is the screen width minus 90dp, e.g. 810px on a 1080px
     * screen where Dp2Px returns 270.
     */
    private void showMore(View finalConvertView, ImsNews result, final int ItemId) {
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(
                R.layout.list_item_server_need_more, null);
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) finalConvertView).addView(m_content);
        CMTool.showTools(m_Context, m_content);
        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        TextView contact = ViewHolder.get(m_content, R.id.text_contact);
        TextView colloect = ViewHolder.get(m_content, R.id.text_collect);
        contact.setVisibility(View.GONE);
        if (m_flag) {
            colloect.setText("取消");
        } else {
            colloect.setText("收藏");
        }

        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        colloect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new HidePopEntity());
                // Add mode: a logged-in user triggers AddFavorite only when m_ulIsCollection is 0
                // and otherwise gets a 已收藏 toast, while a guest is sent to the login screen.
                if (!m_flag) {
                    if (m_application.IsLogin()) {
                        if (result.m_ulIsCollection == 0) {
                            BaseActivity activity = (BaseActivity) m_Context;
                            AddFavorite(activity, result.m_szNewsID, ItemId);
                        } else {
                            CMTool.toast("已收藏");
                        }
                        // Rebinds all rows as soon as the request has been started, which also
                        // posts HidePopEntity again through getView.
                        notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent((BaseActivity) m_Context, LoginActvity.class);
                        ((BaseActivity) m_Context).jumpActivity(intent);
                    }
                } else {
                    BaseActivity activity = (BaseActivity) m_Context;
                    DeleteFavourite(activity, result.m_ulNewsID, ItemId);//ItemId为列表的position值
                }
            }
        });
    }

    /**
     * 添加收藏
     *
     * @param activity
     * @param newsId   新闻政策id
     */
    private void AddFavorite(final BaseActivity activity, String newsId, final int ItemId) {
        // Login is checked again here, so this method holds its own precondition; a guest is sent
        // to the login screen with the "mark" extra and a slide transition.
        if (m_application.IsLogin()) {
            PolicyViewModel.AddFavorite(activity, UtilHttpRequest.getINewsResource().AddFavorite(m_application.m_szSessionId, newsId), new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> result) {
                    // ItemId is the position captured when the popup opened, so whichever item
                    // sits at that index when the response arrives is marked collected.
                    m_listItems.get(ItemId).m_ulIsCollection = 1;
                    CMTool.toast("收藏成功");
                    notifyDataSetChanged();//更新列表
                }

                // Failures are ignored: there is no toast, and the item's flag keeps its previous
                // value.
                @Override
                public void onFailure(String error) {

                }
            });
        } else {//登陆
            Intent intent = new Intent(activity, LoginActvity.class);
            intent.putExtra("mark", "login");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }


    /**
     * 取消收藏
     *
     * @param activity
     * @param newsId   新闻政策id
     */
    private void DeleteFavourite(BaseActivity activity, long newsId, final int ItemId) {
        // Turns the numeric id into text, e.g. 42 becomes "42"; this path sends m_ulNewsID, while
        // adding sends m_szNewsID.
        String id = newsId + "";
        PolicyViewModel.DeleteMyFavourite(activity, UtilHttpRequest.getINewsResource().DeleteMyFavourite(id, m_application.m_szSessionId), new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                CMTool.toast("取消成功");
                // Clears the flag on the item at the captured position; the adapter does not
                // remove the item from m_listItems, so its row stays in the list.
                m_listItems.get(ItemId).m_ulIsCollection = 0;
                notifyDataSetChanged();//更新列表
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }
}
