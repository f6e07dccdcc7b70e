/*
 * Shows a caller-supplied list of technology requirements. Each row has an HTML title, a view
 * count, a delete checkbox and a "more" button that adds a slide-in action panel with contact and
 * collect/uncollect actions. Panels are closed through the default EventBus: every bind and panel
 * action posts a HidePopEntity, and onEventMainThread hides the panel m_content currently holds.
 * The constructor registers the adapter, so the owner must call unregistEventbus when done. m_flag
 * decides whether the collect action adds a favourite after a login check or removes one, dropping
 * the row once the server confirms it.
 */
package cn.jalvira.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ITechnologyResource;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsShowDel;
import cn.jalvira.model.ImsTechnologyInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.viewModel.TechnologyViewModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TechMyCollectRequireAdapter extends BaseAdapter {
    private Context m_Context;
    /**
     * True puts the panel's second action in removal mode; false puts it in add mode.
     */
    private boolean m_flag;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private List<ImsTechnologyInfo> m_listItems;
    private MyApplication m_application;
    /**
     * The latest action panel, and the only one the event handler can hide.
     */
    private View m_content;
    /**
     * Its m_bIs1Visible decides whether rows show the delete checkbox. When it is null, the
     * checkbox visibility is left untouched.
     */
    private ImsShowDel m_show;

    /**
     * Although the parameter is typed as Context, it must be a BaseActivity whose application is a
     * MyApplication, or the casts throw ClassCastException. The list is kept by reference and
     * shared with the caller.
     */
    public TechMyCollectRequireAdapter(Context context, List<ImsTechnologyInfo> info, int resource, boolean flag,
                                       ImsShowDel show) {
        m_Context = context;
        m_listContainer = LayoutInflater.from(context);
        m_itemViewResource = resource;
        m_listItems = info;
        m_flag = flag;
        m_show = show;
        m_application = (MyApplication) ((BaseActivity) context).getApplication();
        // Guards against the exception EventBus throws on a second registration of the same
        // object.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Receives every HidePopEntity on the default bus, including those posted by other adapters.
     * It hides a panel only while that panel is attached; an id of "-1" picks the fast hide.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity event) {
        if (m_content != null) {
            if (m_content.getParent() != null) {
                if ("-1".equals(event.getId())) {
                    CMTool.hideToolsFast(m_Context, m_content);
                } else {
                    CMTool.hideTools(m_Context, m_content);
                }
            }
        }
    }

    /**
     * Call this when the adapter is discarded so the bus drops its reference and stops delivering
     * events.
     */
    public void unregistEventbus() {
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

        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        final ImageView m_imgage_line = ViewHolder.get(convertView, R.id.imgage_line);
        LinearLayout newsLayout = ViewHolder.get(convertView, R.id.layout_news);
        TextView titleName = ViewHolder.get(convertView, R.id.text_name);
        ImageView recommend = ViewHolder.get(convertView, R.id.image_recommend);
        TextView releaseTime = ViewHolder.get(convertView, R.id.text_release);
        CheckBox chekcDeleteMyFavorate = ViewHolder.get(convertView, R.id.cb_delete);
        ImageView imagelogo = ViewHolder.get(convertView, R.id.image_technology_help);
        ImageView more = ViewHolder.get(convertView, R.id.image_more);
        final TextView browseNum = ViewHolder.get(convertView, R.id.text_viewcount);
        // The listener is installed before setChecked below, so a recycled row's old listener
        // cannot write into a previous position. The selection lives on the item, so it survives
        // recycling.
        chekcDeleteMyFavorate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    m_listItems.get(position).m_bSelected = true;
                } else {
                    m_listItems.get(position).m_bSelected = false;
                }
            }
        });

        if (m_show != null) {
            if (m_show.m_bIs1Visible) {
                chekcDeleteMyFavorate.setVisibility(View.VISIBLE);
                chekcDeleteMyFavorate.setChecked(m_listItems.get(position).m_bSelected);
            } else {
                // Because the listener is already installed, this also clears the item's
                // m_bSelected whenever delete mode is off.
                chekcDeleteMyFavorate.setChecked(false);
                chekcDeleteMyFavorate.setVisibility(View.GONE);
            }
        }

        // Every bind empties and hides the logo and shows the news layout, so a recycled row never
        // keeps a previous item's image or visibility.
        imagelogo.setImageBitmap(null);
        newsLayout.setVisibility(View.VISIBLE);
        imagelogo.setVisibility(View.GONE);

        final ImsTechnologyInfo result = m_listItems.get(position);
        browseNum.setText("浏览量：" + result./* 点击量 */m_ulViewCount);
        // The title is parsed as HTML, so markup in m_szTitle renders as styled text instead of
        // showing its tags.
        titleName.setText(Html.fromHtml(result.m_szTitle));

        // Posting here closes any open panel whenever rows rebind, for example on scroll or after
        // notifyDataSetChanged.
        EventBus.getDefault().post(new HidePopEntity());
        final View finalConvertView = convertView;
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, result, position);
            }
        });

        return convertView;
    }

    /**
     * The hide event is posted first so the synchronous subscriber hides the previous panel before
     * m_content is reassigned. The new panel is then added to the row, whose root must be a
     * ViewGroup.
     */
    private void showMore(View convertView, final ImsTechnologyInfo result, final int position) {
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // For example, a 1080 px screen where Dp2Px returns 270 for 90 dp gives an 810 px wide
        // panel at full row height.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)
                - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_content);
        CMTool.showTools(m_Context, m_content);

        LinearLayout layoutNoVew = ViewHolder.get(m_content, R.id.layout_none);
        TextView contactMe = ViewHolder.get(m_content, R.id.text_contact);
        TextView collect = ViewHolder.get(m_content, R.id.text_collect);

        contactMe.setText("联系我");
        // The label follows m_flag, not the item's m_ulIsCollection.
        if (m_flag) {
            collect.setText("取消");
        } else {
            collect.setText("收藏");
        }
        layoutNoVew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });

        contactMe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                if (m_application.IsLogin()) {
                    long uid = result.m_ulUserID;
                    // When the item's m_ulUserID is the local user, the tap closes the panel and
                    // stops.
                    if (uid == m_application.GetLocalUserID()) {
                        return;
                    }
                    CMTool.jumpContact((Activity) m_Context, uid);
                } else {
                    Intent intent = new Intent((BaseActivity) m_Context, LoginActvity.class);
                    ((BaseActivity) m_Context).jumpActivity(intent);
                }
            }
        });
        collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // Add mode requires a login and sends a request only when m_ulIsCollection is 0.
                // The refresh runs immediately, before any reply.
                if (!m_flag) {
                    if (m_application.IsLogin()) {
                        if (result.m_ulIsCollection == 0) {
                            addFavorite((BaseActivity) m_Context, result.m_szTechnologyID, position);
                        } else {
                            CMTool.toast("已收藏");
                        }
                        notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent((BaseActivity) m_Context, LoginActvity.class);
                        ((BaseActivity) m_Context).jumpActivity(intent);
                    }
                } else {
                    // Removal mode skips the login check.
                    deleteFavorite((BaseActivity) m_Context, result.m_szTechnologyID, position);
                }
            }
        });
    }

    // 添加收藏需求
    private void addFavorite(final BaseActivity context, String id/* 需求Id */, final int position) {
        ITechnologyResource m_iTe = UtilHttpRequest.getITechnologyResources();
        // Sends the session ID, the requirement ID and the literal "xq". On success, the item at
        // the captured position is marked collected (1); on failure, nothing changes.
        TechnologyViewModel.AddFavorite(context, m_iTe.AddFavoriteTechnology(MyApplication.m_szSessionId, id, "xq"),
                new ResultStringCallBack() {

            @Override
            public void onSuccess(Map<String, String> content) {
                m_listItems.get(position).m_ulIsCollection = 1;
                CMTool.toast("收藏成功");
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {


            }
        });
    }

    // 取消收藏需求
    private void deleteFavorite(final BaseActivity context, String id, final int position) {
        ITechnologyResource m_iTe = UtilHttpRequest.getITechnologyResources();
        // The item is captured now so the success handler removes this exact object even if
        // indices shift before the reply.
        final ImsTechnologyInfo item = m_listItems.get(position);
        TechnologyViewModel.DeleteFavorite(context, m_iTe.DeleteFavoriteTechnology(id, MyApplication.m_szSessionId),
                new ResultStringCallBack() {

            @Override
            public void onSuccess(Map<String, String> content) {
                CMTool.toast("取消成功");
                item.m_ulIsCollection = 0;
                // Removing the item from the shared list makes its row vanish on the refresh
                // below.
                m_listItems.remove(item);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }
}
