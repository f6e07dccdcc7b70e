/*
 * Backs a list of ImsNews policy items. Each row gets a title, a release time, up to three tags
 * and a more button that opens a collect popup. getView fills a newly inflated row and hands it to
 * showMore on tap, and showMore attaches the single shared popup m_content to that row. Building
 * rows, opening a popup and tapping it all post a HidePopEntity over EventBus, which
 * onEventMainThread receives to close the popup. Favourite requests go through PolicyViewModel,
 * and their success callbacks update m_ulIsCollection and refresh the list.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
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
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的政策适配器
 */
public class MyNewsFragmentAdapter extends BaseAdapter {
    private List<ImsNews> m_listItems; //数据集合
    private LayoutInflater m_listContainer;//视图容器
    private Context m_Context;
    /**
     * Row layout id. It must contain every id looked up in getView, and its root must be a
     * ViewGroup because showMore adds the popup into it.
     */
    private int m_itemViewResource;//自定义项视图源
    /**
     * True makes the popup action remove a favourite, labelled 取消; false makes it add one,
     * labelled 收藏.
     */
    private boolean m_flag;
    private MyApplication m_application;
    private View m_content;

    public MyNewsFragmentAdapter(BaseActivity context, List<ImsNews> data,
                                 int resource, boolean flag) {//构造函数
        m_Context = context;
        m_flag = flag;
        m_listContainer = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 创建视图容器并设置上下文
        m_listItems = data;
        m_application = (MyApplication) context.getApplication();
        m_itemViewResource = resource;

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventMainThread(HidePopEntity pojo) {
        //判断弹出框是否已经创建
        if (m_content != null && m_content.getParent() != null) {
            //在判断父容器是否为空，然后进行隐藏
            if ("-1".equals(pojo.getId())) {
                CMTool.hideToolsFast(m_Context, m_content);
            } else {
                CMTool.hideTools(m_Context, m_content);
            }
        }
    }

    /**
     * The owner must call this when the list is discarded, since the default bus holds this
     * adapter and keeps delivering events to it.
     */
    public void unregistEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused. The listener below
        // captures this row so the popup opens inside it.
        final View finalConvertView = LayoutInflater.from(m_Context).inflate(m_itemViewResource, null);
        final int pos = position;
        final ImsNews imsNews = m_listItems.get(position);

        ImageView image_line = ViewHolder.get(finalConvertView, R.id.imgage_line);
        TextView text_name = ViewHolder.get(finalConvertView, R.id.text_name);
        TextView text_release_time = ViewHolder.get(finalConvertView, R.id.text_release_time);
        LinearLayout linear_add_comment = ViewHolder.get(finalConvertView, R.id.linear_add_comment);
        ImageView image_favorite = ViewHolder.get(finalConvertView, R.id.image_favorite);
        TextView text_favorite = ViewHolder.get(finalConvertView, R.id.text_favorite);
        ImageView image_more = ViewHolder.get(finalConvertView, R.id.image_more);
        TextView tag1 = ViewHolder.get(finalConvertView, R.id.tag1);
        TextView tag2 = ViewHolder.get(finalConvertView, R.id.tag2);
        TextView tag3 = ViewHolder.get(finalConvertView, R.id.tag3);

        boolean top = imsNews.m_policySort > 0;

        String policyTitle = imsNews.m_szTitle;

        if (top) {
            // Items with m_policySort above 0 are pinned. The leading space is the character the
            // ImageSpan replaces with the pin icon: "ABC" becomes " ABC", and index 0 to 1 shows
            // the icon. This branch does not parse HTML.
            String text = " " + policyTitle;
            SpannableString ss = new SpannableString(text);
            ss.length();
            Drawable drawable = ContextCompat.getDrawable(m_Context, R.mipmap.ic_read_top);
            //这里设置图片的大小
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            ss.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//换成你要的位置就OK了 可以是图片的开头或者结尾
            text_name.setText(ss);
        } else {
            policyTitle = policyTitle == null ? "暂无" : policyTitle;
            text_name.setText(Html.fromHtml(policyTitle));
        }
        text_release_time.setText(String.format("%s", CMTool.getNewsFormatedTime(imsNews.m_ulDate)));
        // Only the first three comma-separated tags are shown. "a,b" fills tag1 and tag2 and
        // leaves tag3 as inflated. "," splits to an empty array, since trailing empty strings are
        // dropped, and hides all three.
        if(!StringUtils.isEmpty(imsNews.m_szPolicyTags)){
            String[] split = imsNews.m_szPolicyTags.split(",");
            int length = split.length;
            if(length>0){
                tag1.setVisibility(View.VISIBLE);
                if(length>=1){
                    tag1.setText(split[0]);
                    if(length>=2){
                        tag2.setVisibility(View.VISIBLE);
                        tag2.setText(split[1]);
                        if(length>=3){
                            tag3.setVisibility(View.VISIBLE);
                            tag3.setText(split[2]);
                        }
                    }
                }
            }else{
                tag1.setVisibility(View.GONE);
                tag2.setVisibility(View.GONE);
                tag3.setVisibility(View.GONE);
            }
        }else{
            tag1.setVisibility(View.GONE);
            tag2.setVisibility(View.GONE);
            tag3.setVisibility(View.GONE);
        }

        // Each row build posts a hide, so any refresh such as notifyDataSetChanged closes an open
        // popup.
        EventBus.getDefault().post(new HidePopEntity());
        image_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMore(finalConvertView, imsNews, pos);
            }
        });

        return finalConvertView;
    }

    /**
     * 在当前的item上弹出更多的弹窗
     */
    private void showMore(final View v, final ImsNews result, final int pos) {
        // Posted before m_content is replaced. The bus delivers it synchronously on this thread,
        // so the handler still sees and hides the previously opened popup.
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // Width is the screen width less 90dp, and the height fills the row.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));

        ((ViewGroup) v).addView(m_content);
        CMTool.showTools(m_Context, m_content);

        LinearLayout layout_none = ViewHolder.get(m_content, R.id.layout_none);

        TextView text_contact = ViewHolder.get(m_content, R.id.text_contact);
        TextView text_collect = ViewHolder.get(m_content, R.id.text_collect);

        text_contact.setVisibility(View.GONE);
        if (m_flag) {
            text_collect.setText("取消");
        } else {
            text_collect.setText("收藏");
        }

        layout_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });

        text_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap hides the popup first. In favourite mode the item is removed.
                // Otherwise a logged-in user adds it unless m_ulIsCollection is already non-zero,
                // which only shows 已收藏, and a guest goes to LoginActvity.
                EventBus.getDefault().post(new HidePopEntity());
                if (!m_flag) {
                    if (m_application.IsLogin()) {
                        if (result.m_ulIsCollection == 0) {
                            AddFavorite((BaseActivity) m_Context, result.m_szNewsID, pos);
                        } else {
                            CMTool.toast("已收藏");
                        }
                        notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent((BaseActivity) m_Context, LoginActvity.class);
                        ((BaseActivity) m_Context).jumpActivity(intent);
                    }
                } else {
                    DeleteFavourite((BaseActivity) m_Context, result.m_ulNewsID, pos);
                }
            }
        });
    }

    /**
     * 加入收藏
     */
    private void AddFavorite(final BaseActivity activity, String szNewsID, final int pos) {
        // Login is checked again; a guest is sent to LoginActvity with mark set to login and a
        // slide transition.
        if (m_application.IsLogin()) {
            PolicyViewModel.AddFavorite(activity, UtilHttpRequest.getINewsResources()
                    .AddFavorites(m_application.GetLocalUserID(), szNewsID), new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> result) {
                    // Only success marks the item at the captured position and refreshes; a
                    // failure leaves the flag unchanged and shows nothing.
                    m_listItems.get(pos).m_ulIsCollection = 1;
                    CMTool.toast("收藏成功");
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure(String error) {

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
    private void DeleteFavourite(BaseActivity activity, long ulNewsID, final int pos) {
        // Removal sends the numeric m_ulNewsID as a string with the shared session id, while
        // adding sends m_szNewsID with the local user id.
        PolicyViewModel.DeleteMyFavourite(activity, UtilHttpRequest.getINewsResources()
                .DeleteMyFavouriteInterpretation(ulNewsID + "", MyApplication.m_szSessionId), new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                CMTool.toast("取消成功");
                m_listItems.get(pos).m_ulIsCollection = 0;
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

}
