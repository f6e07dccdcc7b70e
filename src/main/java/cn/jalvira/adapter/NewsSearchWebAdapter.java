/*
 * Binds ImsNewsWebDatas rows: an HTML title, a release time built from the digits of UpdateTime,
 * and a more button that opens the action panel through showMore. The collect click checks login,
 * then goes to DeleteFavorite or AddFavorite. Both callbacks set m_ulIsCollection and redraw the
 * list. m_content tracks the single open panel that HidePopEntity events close, and
 * unregistEventBus ends the EventBus registration made in the constructor.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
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
import cn.jalvira.model.ImsNewsWebDatas;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Adapter for web search results. It uses the same slide-in panel and EventBus closing as the
 * subscribed news list. With the flag set the panel removes the favourite, otherwise it adds one.
 */
public class NewsSearchWebAdapter extends BaseAdapter {
    private Context m_Context;
    private MyApplication m_application;
    private LayoutInflater m_listContainer; // 自定义视图容器
    /**
     * A single panel reference shared by all rows, replaced each time showMore runs.
     */
    private View m_content;
    private List<ImsNewsWebDatas> m_listItems;// 数据集合
    private boolean m_flag;
    private int m_itemViewResource;// 自定义显示布局

    public NewsSearchWebAdapter(BaseActivity context, List<ImsNewsWebDatas> listItems,
                                int resource,boolean flag) {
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
        // Ignored when no panel was opened or it has been detached; id "-1" selects the fast hide.
        if (m_content != null && m_content.getParent() != null) {
            if ("-1".equals(event.getId())) {
                CMTool.hideToolsFast(m_Context, m_content);
            } else {
                CMTool.hideTools(m_Context, m_content);
            }
        }
    }

    /**
     * The owner must call this; until then EventBus keeps this adapter registered.
     */
    public void unregistEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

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
        // Reuses convertView when given, so a row is inflated only the first time it is bound.
        if (convertView == null) {
            convertView = LayoutInflater.from(m_Context).inflate(
                    m_itemViewResource, null);
        }
        final ImsNewsWebDatas imsNews = m_listItems.get(position);

        ImageView imgLine=ViewHolder.get(convertView,R.id.imgage_line);
        TextView textTitle = ViewHolder.get(convertView, R.id.text_name);
        TextView textReleaseTime = ViewHolder.get(convertView, R.id.text_release_time);
        LinearLayout layoutInfo = ViewHolder.get(convertView, R.id.linear_add_comment);
        ImageView ImagFavorite =ViewHolder.get(convertView,R.id.image_favorite);
        TextView textFavorite =ViewHolder.get(convertView,R.id.text_favorite);
        ImageView ImagMore = ViewHolder.get(convertView, R.id.image_more);
        TextView tag1 = ViewHolder.get(convertView, R.id.tag1);
        TextView tag2 = ViewHolder.get(convertView, R.id.tag2);
        TextView tag3 = ViewHolder.get(convertView, R.id.tag3);
        // Name is parsed as HTML, so tags in it are rendered rather than shown as text.
        textTitle.setText(Html.fromHtml(imsNews.Name));
        // Every non-digit is stripped before parsing, so "ab12cd34" parses as 1234. A value with
        // no digits leaves an empty string, and parseLong then throws NumberFormatException; a
        // digit run too long for a long throws the same way.
        textReleaseTime.setText(String.format("%s", CMTool.getNewsFormatedTimeNo
                (Long.parseLong(Pattern.compile("[^0-9]").matcher(imsNews.UpdateTime).replaceAll("").trim()))));
        /** 每次刷新的时候点击收起弹框 */
        EventBus.getDefault().post(new HidePopEntity());
        // A final copy, so the click listener can hand this row to showMore.
        final View finalConvertView = convertView;
        ImagMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, imsNews, position);
            }
        });
        return convertView;
    }

    private void showMore(View list_item_view, final ImsNewsWebDatas result, final int position) {
        // Posted before m_content is replaced: the handler runs during the post and hides the
        // previous panel while m_content still refers to it.
        EventBus.getDefault().post(new HidePopEntity());
        // The panel is as wide as the screen less Dp2Px(90), so a 1080-pixel screen with Dp2Px
        // returning 270 gives 810 pixels.
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        /** 設置一個隱藏按鈕 */
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)
                - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) list_item_view).addView(m_content);
        CMTool.showTools(m_Context, m_content);

        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);
        textContact.setVisibility(View.GONE);
        // The label depends on m_flag, and so does the click handler below.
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
                // Login is checked before either action here, so removal also needs a session.
                if (m_application.IsLogin()) {
                    // With m_flag the favourite is removed. Otherwise 0 means not collected, and any
                    // other value only shows a toast.
                    if (m_flag) {
                        DeleteFavorite((BaseActivity) m_Context, result.BaseId, position);
                    } else if (result.m_ulIsCollection == 0L) {
                        AddFavorite((BaseActivity) m_Context, result.BaseId,position);
                    } else {
                        CMTool.toast("已收藏");
                    }
                    // Redraws immediately; the request callbacks redraw again once the flag
                    // changes.
                    notifyDataSetChanged();
                } else {
                    Intent intent = new Intent((BaseActivity) m_Context, LoginActvity.class);
                    ((BaseActivity) m_Context).jumpActivity(intent);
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
                // Marks the item at the position captured at click time as collected; onFailure
                // leaves it unchanged and shows nothing.
                public void onSuccess(Map<String, String> value) {
                    /** 成功后将是否收藏设置为：1（已收藏） */
                    m_listItems.get(ItemId).m_ulIsCollection=1;
                    CMTool.toast("收藏成功");
                    notifyDataSetChanged();
                }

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
     * 取消收藏
     */
    private void DeleteFavorite(BaseActivity activity, String newsId, final int ItemId) {
        // Sends BaseId with the local user ID turned into a string. On success m_ulIsCollection at
        // the captured position is reset to 0 and the list is redrawn; on failure nothing happens.
        PolicyViewModel.DeleteMyFavourite(activity, UtilHttpRequest.getINewsResources()
                .DeleteMyFavouriteInterpretation(newsId, m_application.GetLocalUserID() + ""), new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> value) {
                m_listItems.get(ItemId).m_ulIsCollection = 0;
                CMTool.toast("取消成功");
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }}
