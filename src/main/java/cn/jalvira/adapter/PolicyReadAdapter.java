/*
 * Adapter for a news list: each row shows an HTML-rendered name, a loaded image and a formatted
 * update time, plus a "more" button that lays an action panel over that row. The panel offers only
 * a collect action. Collecting sends a favourite request through PolicyViewModel and, on success,
 * marks the item and redraws the list. HidePopEntity events on the default EventBus close the open
 * panel, which is held in the shared content field. The constructor registers the adapter on the
 * bus, so its owner must call unregistEventbus when the list goes away.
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
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNewsWebDatas;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 政策解读列表
 */

public class PolicyReadAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer;    //视图容器
    private List<ImsNewsWebDatas> m_listItems;    //当前展示数据
    private Context context;
    private MyApplication m_application;
    /**
     * The panel most recently added by showMore; it stays null until the first tap on a more
     * button, and the event handler below acts only on this panel.
     */
    private View content;

    public PolicyReadAdapter(BaseActivity context, List<ImsNewsWebDatas> indexList) {
        m_listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        EventBus.getDefault().register(this);
        m_listItems = indexList;
        m_application = (MyApplication) context.getApplication();
    }

    public void unregistEventbus(){
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(HidePopEntity event) {
        // Nothing happens until a panel exists and is still attached. An event whose id is "-1"
        // hides it with hideToolsFast; any other id uses hideTools.
        if (content != null && content.getParent() != null)

            if ("-1".equals(event.getId())) {
                CMTool.hideToolsFast(context, content);
            } else {
                CMTool.hideTools(context, content);
            }
    }

    //获取数据总数
    public int getCount() {
        return m_listItems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so each row's
        // listener is bound to its own position and news item.
        final ImsNewsWebDatas news = m_listItems.get(position);
        final View itemView = LayoutInflater.from(context).inflate(R.layout.list_interpretation_news_item, null);

        TextView textName = ViewHolder.get(itemView, R.id.text_name);
        TextView text_release_time = ViewHolder.get(itemView, R.id.text_release_time);
        ImageView image_detail = ViewHolder.get(itemView, R.id.image_detail);
        ImageView image_more = ViewHolder.get(itemView, R.id.image_more);


        textName.setText(Html.fromHtml(news.Name));
        // Building any row posts a HidePopEntity, so an open panel is closed whenever rows are
        // redrawn, for example after notifyDataSetChanged.
        EventBus.getDefault().post(new HidePopEntity());
        image_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(itemView, news, position);
            }
        });
        String image_path = news.ImagePath;
        image_detail.setImageResource(R.mipmap.interpretationi_load);
        if (image_path != null) {
            ImageLoaderUtil.defaultImageRead(image_detail, image_path, R.mipmap.interpretationi_load);
        } else {
            image_detail.setImageResource(R.mipmap.interpretationi_load);
        }
        // All non-digit characters are stripped from UpdateTime and the rest is parsed as a long,
        // e.g. "ab12c3" becomes 123; a value with no digits makes Long.parseLong throw
        // NumberFormatException.
        text_release_time.setText(String.format("%s", CMTool.getNewsFormatedTimeNo(Long.parseLong(Pattern.compile("[^0-9]").matcher(news.UpdateTime).replaceAll("").trim()))));
        return itemView;
    }

    private void showMore(View itemView, final ImsNewsWebDatas news, final int position) {
        // This is posted before content is reassigned. With EventBus's default posting mode the
        // handler runs synchronously here, so it hides the earlier panel while content still
        // points to it.
        EventBus.getDefault().post(new HidePopEntity());
        content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);

        content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(context) - CMTool.Dp2Px(context, 90), ViewGroup.LayoutParams.MATCH_PARENT));

        ((ViewGroup) itemView).addView(content);
        CMTool.showTools(context, content);

        LinearLayout layout_none = ViewHolder.get(content, R.id.layout_none);
        TextView text_contact = ViewHolder.get(content, R.id.text_contact);
        TextView text_collect = ViewHolder.get(content, R.id.text_collect);
        text_contact.setVisibility(View.GONE);
        text_collect.setText("收藏");

        layout_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        text_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // A logged-in user with an uncollected item (m_ulIsCollection 0) triggers the
                // request, while an already collected item only shows a toast. A user who is not
                // logged in goes to the login screen instead.
                if (m_application.IsLogin()) {
                    if (news.m_ulIsCollection == 0) {
                        AddFavorite((BaseActivity) context, MyApplication.m_szSessionId, news.BaseId, position);
                    } else {
                        CMTool.toast("已收藏");
                    }
                    notifyDataSetChanged();
                } else {
                    Intent intent = new Intent(context, LoginActvity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * 收藏
     */
    private void AddFavorite(final BaseActivity context, String sessionId, final String newsId, final int position) {
        if (m_application.IsLogin()) {
            PolicyViewModel.AddFavorite(context, UtilHttpRequest.getINewsResources().AddReadFavorites(sessionId, newsId), new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    CMTool.toast("收藏成功");
                    // The item at the captured position is set to 1 and redrawn, so a later tap on
                    // collect shows the toast instead of sending another request.
                    ImsNewsWebDatas entity = m_listItems.get(position);
                    entity.m_ulIsCollection = 1L;
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure(String msg) {

                }
            });
        } else {
            Intent intent = new Intent(context, LoginActvity.class);
            intent.putExtra("mark", "login");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
