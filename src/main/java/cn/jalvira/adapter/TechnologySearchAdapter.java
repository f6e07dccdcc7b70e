/*
 * Lists ImsNewsWebDatas search results. Each row shows a name rendered from HTML, a formatted
 * update time and a more icon that opens a favourite overlay. getView builds a fresh row on every
 * call and hands it to showMore, which inserts the overlay into the row and records it in
 * m_content for the HidePopEntity handler to hide. A tap on the overlay's action first checks
 * login, then starts DeleteFavorite or AddFavorite. Their success callbacks write m_ulIsCollection
 * on the item at the captured position and refresh the list. Logged-out users are sent to the
 * login screen instead.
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
import cn.jalvira.viewModel.TechnologyViewModel;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Search result adapter with a single favourite action. isSupplu picks which favourite endpoint is
 * called. With m_flag the action removes the favourite, otherwise it adds one. The instance stays
 * on the default EventBus until unregistEventBus is called.
 */
public class TechnologySearchAdapter extends BaseAdapter {
    private LayoutInflater m_listContainer;
    private List<ImsNewsWebDatas> m_listItems;
    private Context m_Context;
    private boolean isSupplu;
    private boolean m_flag;
    /**
     * Login state is read from this object at every tap, so a login made after construction is
     * seen.
     */
    private MyApplication m_application;
    /**
     * Last overlay opened by showMore. The event handler hides only this view.
     */
    private View m_content;
    private int m_itemViewResource;

    /**
     * The constructor takes a BaseActivity, which is what lets the later casts of m_Context to
     * BaseActivity succeed.
     */
    public TechnologySearchAdapter(BaseActivity m_Context, List<ImsNewsWebDatas> m_listItems, int m_itemViewResource, boolean m_flag,boolean isSupplu) {
        this.m_Context = m_Context;
        this.m_flag = m_flag;
        m_listContainer = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.m_listItems = m_listItems;
        m_application = (MyApplication) m_Context.getApplication();
        this.m_itemViewResource = m_itemViewResource;
        this.isSupplu=isSupplu;
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Delivered synchronously on the posting thread. A "-1" id hides the overlay through
     * hideToolsFast and any other id through hideTools. Nothing happens once the overlay is
     * detached.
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


    public void unregistEventBus() {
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
        // The view argument is ignored and a new row is inflated on every call, so no state from
        // an earlier row can carry over, at the cost of one inflation per bind.
        final View finalConvertView = LayoutInflater.from(m_Context).inflate(m_itemViewResource, null);
        final ImsNewsWebDatas result = m_listItems.get(i);
        ImageView imgage_line = ViewHolder.get(finalConvertView, R.id.imgage_line);
        TextView text_name = ViewHolder.get(finalConvertView, R.id.text_name);
        TextView text_release_time = ViewHolder.get(finalConvertView, R.id.text_release_time);
        LinearLayout linear_add_comment = ViewHolder.get(finalConvertView, R.id.linear_add_comment);
        ImageView image_favorite = ViewHolder.get(finalConvertView, R.id.image_favorite);
        TextView text_favorite = ViewHolder.get(finalConvertView, R.id.text_favorite);
        ImageView image_more = ViewHolder.get(finalConvertView, R.id.image_more);
        TextView text_tag1 = ViewHolder.get(finalConvertView, R.id.tag1);
        TextView text_tag2 = ViewHolder.get(finalConvertView, R.id.tag2);
        TextView text_tag3 = ViewHolder.get(finalConvertView, R.id.tag3);
        // HTML markup in the name is rendered as styled text rather than shown as tags.
        text_name.setText(Html.fromHtml(result.Name));
        // Every non-digit is stripped, e.g. "x12y34" becomes "1234", and the rest is parsed as a
        // long. An UpdateTime with no digits yields "" and Long.parseLong throws
        // NumberFormatException.
        String updatetime = Pattern.compile("[^0-9]").matcher(result.UpdateTime).replaceAll("").trim();
        text_release_time.setText(String.format("%s", CMTool.getNewsFormatedTimeNo(Long.parseLong(updatetime))));
        // Every bind posts a hide event, so an overlay opened in another row is closed as rows are
        // rebuilt.
        EventBus.getDefault().post(new HidePopEntity());
        image_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, result, i);

            }
        });
        return finalConvertView;
    }


    private void showMore(View convertView, final ImsNewsWebDatas result, final int position) {
        // Posted before m_content is reassigned, so the previous overlay is the one that gets
        // hidden.
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // The width is the screen width minus 90 dp, e.g. 1440 px minus 360 px gives 1080 px when
        // 90 dp is 360 px.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup parent = (ViewGroup) convertView;
        parent.addView(m_content);
        CMTool.showTools(m_Context, m_content);
        LinearLayout layout_none = ViewHolder.get(m_content, R.id.layout_none);
        TextView text_contact = ViewHolder.get(m_content, R.id.text_contact);
        TextView text_collect = ViewHolder.get(m_content, R.id.text_collect);
        // Only the favourite action is offered here, and the other action is hidden.
        text_contact.setVisibility(View.GONE);
        // The label depends on m_flag, and so does the click below.
        if (m_flag) {
            text_collect.setText("取消");
        } else {
            text_collect.setText("收藏");
        }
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
                // Login is checked first. A logged-out user is sent to the login screen and no
                // request is made.
                if (m_application.IsLogin()) {
                    // With m_flag the favourite is removed. Otherwise only items with m_ulIsCollection
                    // of 0 send a request, and any other value just shows the already-collected toast.
                    if (m_flag) {
                        DeleteFavorite((BaseActivity) m_Context, result.BaseId, position);
                    } else if (result.m_ulIsCollection == 0) {
                        AddFavorite((BaseActivity) m_Context, result.BaseId, position);
                    } else {
                        CMTool.toast("已收藏");
                    }
                    // Runs as soon as the request is started, before any reply arrives. The
                    // success callbacks notify again after updating the item.
                    notifyDataSetChanged();
                } else {
                    Intent intent = new Intent((BaseActivity) m_Context, LoginActvity.class);
                    ((BaseActivity) m_Context).jumpActivity(intent);
                }
            }
        });
    }

    /**
     * Posts the add request. On success it marks the item at itemId as collected with 1, which
     * makes later taps show the already-collected toast instead. itemId is the position captured
     * when the overlay opened. Failures are ignored, with no toast and no state change.
     */
    private void AddFavorite(final BaseActivity activity, String ID, final int itemId) {
        Call<Object> call;
        if (m_application.IsLogin()) {
            // isSupplu chooses both the endpoint and the code argument passed with it. Both
            // branches share the same success handling.
            if (isSupplu){
                call = UtilHttpRequest.getITechnologyResources().AddFavoriteTechnologySupply(m_application.m_szSessionId, ID, "cg");
                TechnologyViewModel.AddFavorite((BaseActivity) m_Context, call, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> resultMap) {
                        m_listItems.get(itemId).m_ulIsCollection = 1l;
                        CMTool.toast("收藏成功");
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
            }else {
                call = UtilHttpRequest.getITechnologyResources().AddFavoriteTechnology(m_application.m_szSessionId, ID, "xq");
                TechnologyViewModel.AddFavorite((BaseActivity) m_Context, call, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> resultMap) {
                        m_listItems.get(itemId).m_ulIsCollection = 1l;
                        CMTool.toast("收藏成功");
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
            }

        } else {
            // Opens the login screen with mark=login and a slide-in transition, and no request is
            // sent.
            Intent intent = new Intent(activity, LoginActvity.class);
            intent.putExtra("mark", "login");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * 取消收藏
     */
    private void DeleteFavorite(BaseActivity activity, String ID, final int itemId) {
        // The delete endpoints take the item id first and the session id second, the reverse of
        // the add calls. The session id is read through the class rather than m_application.
        Call<Object> call = isSupplu ? UtilHttpRequest.getITechnologyResources().DeleteFavoriteTechnologySupply(ID, MyApplication.m_szSessionId)
                : UtilHttpRequest.getITechnologyResources().DeleteFavoriteTechnology(ID, MyApplication.m_szSessionId);
        TechnologyViewModel.DeleteFavorite(activity, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> resultMap) {
                // Resetting the flag to 0 lets a later tap without m_flag add the favourite again,
                // and the row itself stays in the list. Failures are ignored.
                m_listItems.get(itemId).m_ulIsCollection = 0;
                CMTool.toast("取消成功");
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }
}
