/*
 * Shows a caller-supplied list of experts. Each row has a header image, name, type, fields, a
 * delete checkbox and a "more" button that adds a slide-in action panel with contact and
 * collect/uncollect actions. Open panels are closed through the default EventBus: every bind and
 * every panel action posts a HidePopEntity, and onEventMainThread hides whichever panel m_content
 * currently holds. The constructor registers the adapter on the bus, so the owner must call
 * unregisterEventBus when done. m_isMyFavorate decides whether the collect action adds a favourite
 * or removes one, and a removal drops the row once the server confirms it.
 */
package cn.jalvira.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import cn.jalvira.activity.homePage.technology.ExpertViewActivity;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ITechnologyResource;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsExpertInfo;
import cn.jalvira.model.ImsShowDel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.viewModel.TechnologyViewModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TechMyCollectExpertAdapter extends BaseAdapter {
    /**
     * Supplies the login check and the local user ID for the contact and collect actions.
     */
    private MyApplication m_application;
    /**
     * When true, the panel's second action removes the expert from favourites with no login check.
     * When false, it adds a favourite after a login check.
     */
    private boolean m_isMyFavorate;
    /**
     * The most recently opened action panel. Only this one can be hidden by the event handler, so
     * an older panel must be closed before this field is replaced.
     */
    private View m_content;
    private int m_itemViewResource;
    private LayoutInflater m_listContainer;
    private Context m_Context;
    /**
     * Its m_bIs3Visible decides whether rows show the delete checkbox. When it is null, the
     * checkbox keeps whatever visibility the layout or a previous bind gave it.
     */
    private ImsShowDel m_showDel;

    /**
     * The context must be a BaseActivity whose application is a MyApplication, or the casts here
     * and in the click handlers throw ClassCastException. The list is stored by reference, so the
     * caller and the adapter share it and row removals are visible to both.
     */
    public TechMyCollectExpertAdapter(Activity context, List<ImsExpertInfo> info, int resource, boolean isMyFavorate,
                                      ImsShowDel showDel) {
        m_isMyFavorate = isMyFavorate;
        m_Context = context;
        m_application = (MyApplication) ((BaseActivity) context).getApplication();
        m_listContainer = LayoutInflater.from(context);
        m_itemViewResource = resource;
        m_listItems = info;
        m_showDel = showDel;

        // The check avoids the exception EventBus throws when the same object is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Must be called when the adapter is discarded; otherwise the default bus keeps a reference to
     * it and keeps delivering hide events.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs for every HidePopEntity posted on the default bus, including posts from other adapters.
     * A panel is hidden only while it is still attached to a parent. An id of "-1" selects the
     * fast hide, and any other id selects the normal one.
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
     * Row data; it must be non-null because getCount reads its size directly.
     */
    private List<ImsExpertInfo> m_listItems;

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

        final ImsExpertInfo expertInfo = m_listItems.get(position);
        TextView expertName = ViewHolder.get(convertView, R.id.text_name);
        TextView expertType = ViewHolder.get(convertView, R.id.text_type);
        TextView expertField = ViewHolder.get(convertView, R.id.text_product);
        ImageView expertHeadUrl = ViewHolder.get(convertView, R.id.img_expert_header);
        ImageView more = ViewHolder.get(convertView, R.id.image_more);
        CheckBox chekcDeleteMyFavorate = ViewHolder.get(convertView, R.id.cb_delete);
        // 点击收藏列表中的->“删除”
        chekcDeleteMyFavorate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The selection is stored on the item itself so it survives row recycling; the
                // bind below restores it through setChecked.
                if (isChecked) {
                    m_listItems.get(position).m_bSelected = true;
                } else {
                    m_listItems.get(position).m_bSelected = false;
                }
            }
        });
        /**
         * 点击收藏列表中的->“删除”
         */
        if (m_showDel != null) {
            // The listener above is replaced before setChecked runs, so on a recycled row the old
            // listener for a previous position never fires. setChecked does fire the new listener,
            // so the else branch also resets this item's m_bSelected to false whenever delete mode
            // is off.
            if (m_showDel.m_bIs3Visible) {
                chekcDeleteMyFavorate.setVisibility(View.VISIBLE);
                chekcDeleteMyFavorate.setChecked(m_listItems.get(position).m_bSelected);
            } else {
                chekcDeleteMyFavorate.setChecked(false);
                chekcDeleteMyFavorate.setVisibility(View.GONE);
            }
        }

        ImageLoaderUtil.setHeader(expertHeadUrl, expertInfo.m_ulUserHeader);
        expertName.setText(expertInfo.m_strExpertName);
        expertType.setText("类" + "\t\t   " + "型：" + expertInfo.m_strExpertType);
        expertField.setEllipsize(TextUtils.TruncateAt.END);
        expertField.setSingleLine();
        // A null or empty second field shows only the first. For example, fields "A" and "B" give
        // "擅长领域：A、B", while "A" and "" give "擅长领域：A".
        if (expertInfo.m_strField2 == null || expertInfo.m_strField2.equals("")) {
            expertField.setText("擅长领域：" + expertInfo.m_strField1);
        } else {
            expertField.setText("擅长领域：" + expertInfo.m_strField1 + "、" + expertInfo.m_strField2);
        }
        // Each bind posts a hide event, so any open panel closes whenever the list rebinds a row,
        // for example on scroll or after notifyDataSetChanged.
        EventBus.getDefault().post(new HidePopEntity());
        final View finalConvertView = convertView;
        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMore(finalConvertView, expertInfo, position);
            }
        });


        // Tapping the header opens the expert's page and passes the user ID under the "userid"
        // extra.
        expertHeadUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_Context, ExpertViewActivity.class);
                intent.putExtra("userid", expertInfo.m_ulUserID);
                m_Context.startActivity(intent);
                ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        return convertView;
    }

    /**
     * Builds a fresh action panel and adds it to the row. The hide event is posted first and
     * delivered synchronously to onEventMainThread, which uses the default posting thread mode.
     * This way the previous panel is hidden while m_content still points to it; reversing the
     * steps would leave the old panel open with no reference to close it.
     */
    private void showMore(View convertView, final ImsExpertInfo result, final int position) {
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // The width is the screen width minus 90 dp, and the height matches the row. For example,
        // a 1080 px screen where Dp2Px gives 270 for 90 dp yields an 810 px panel.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90),
                ViewGroup.LayoutParams.MATCH_PARENT));

        ((ViewGroup) convertView).addView(m_content);
        // The row's root view must be a ViewGroup, or the cast above throws.
        CMTool.showTools(m_Context, m_content);

        LinearLayout layoutNoVew = ViewHolder.get(m_content, R.id.layout_none);
        TextView contactMe = ViewHolder.get(m_content, R.id.text_contact);
        TextView collect = ViewHolder.get(m_content, R.id.text_collect);
        contactMe.setText("联系我");
        // The label of the second action follows the adapter mode, not the item's
        // m_ulIsCollection.
        if (m_isMyFavorate) {
            collect.setText("取消");
        } else {
            collect.setText("收藏");
        }

        // Tapping the panel's empty area only closes the panel.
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
                    // does nothing else.
                    if (uid == m_application.GetLocalUserID()) {
                        return;
                    }
                    CMTool.jumpContact((Activity) m_Context, uid);
                } else {
                    // When not logged in, the login screen opens instead.
                    Intent intent = new Intent(m_Context, LoginActvity.class);
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });

        collect.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // Add mode needs a login. An item already collected (m_ulIsCollection not 0) only
                // shows a toast. notifyDataSetChanged runs at once, before any server reply, which
                // rebinds rows and posts more hide events.
                if (!m_isMyFavorate) {
                    if (m_application.IsLogin()) {
                        if (result.m_ulIsCollection == 0) {
                            addFavorite((BaseActivity) m_Context, result.m_ulExpertID, position);
                        } else {
                            CMTool.toast("已收藏");
                        }
                        notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent((BaseActivity) m_Context, LoginActvity.class);
                        ((BaseActivity) m_Context).jumpActivity(intent);
                    }
                } else {
                    // Favourites mode removes the item without checking the login state.
                    deleteFavorite((BaseActivity) m_Context, result.m_ulExpertID, position);
                }
            }
        });
    }

    // 添加收藏专家
    private void addFavorite(final BaseActivity context, long id, final int position) {
        ITechnologyResource m_iTechnology = UtilHttpRequest.getITechnologyResource();
        // The request carries the session ID and the expert ID. On success, the item at the
        // captured position is marked collected (1) and the list refreshes; on failure, nothing
        // changes.
        TechnologyViewModel.AddFavorite(context, m_iTechnology.AddFavoriteExpert(MyApplication.m_szSessionId, id),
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

    // 删除收藏专家
    private void deleteFavorite(final BaseActivity context, long id, final int position) {
        ITechnologyResource m_iTechnology = UtilHttpRequest.getITechnologyResource();
        // The item object is captured before the request, so the success handler removes that
        // object rather than whatever sits at the index when the reply arrives.
        final ImsExpertInfo item = m_listItems.get(position);
        TechnologyViewModel.DeleteFavorite(context, m_iTechnology.DeleteFavoriteExpert(id, MyApplication.m_szSessionId),
                new ResultStringCallBack() {

            @Override
            public void onSuccess(Map<String, String> content) {
                CMTool.toast("取消成功");
                item.m_ulIsCollection = 0;
                // Removing the item from the shared list drops its row on the refresh below. On
                // failure, the row stays.
                m_listItems.remove(item);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }
}
