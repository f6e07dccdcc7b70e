/*
 * Shows creation search results, which mix four kinds of entity, in one list and lets the user
 * open an action panel over a row. getView picks the row's fields by the exact class of each item,
 * and each "more" button calls showMore. The adapter registers itself on the default EventBus, and
 * every HidePopEntity posted, whether by getView, showMore or a panel button, reaches
 * onEventMainThread, which hides the one open panel kept in m_content. Panel buttons report back
 * through ICustomListener with action code 3 or 4, and the owner must call unregisterEventBus when
 * finished.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.EntrepreneurAreaListEntity;
import cn.jalvira.model.EntrepreneurFinanceListEntity;
import cn.jalvira.model.EntrepreneurInvestOrgListEntity;
import cn.jalvira.model.EntrepreneurMoocsListEntity;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 创业搜索结果列表的适配器
 */
public class MyEntrepreneurSerchAdapter extends BaseAdapter {
    private MyApplication m_application;
    /**
     * The one action panel currently open, shared by all rows; showMore replaces it and
     * onEventMainThread hides it.
     */
    private View           m_content;
    /**
     * Holds any mix of the four entity classes tested in getView; each element's exact class
     * decides how its row is filled.
     */
    private List<?>        m_listItems;
    private Context        m_Context;             // 运行上下文
    private LayoutInflater m_listContainer;       // 视图容器
    private int            m_itemViewResource;    // 自定义项视图源
    private ICustomListener m_listener;
    /**
     * Compared with "4" in showMore to hide the contact action, so it must not be null.
     */
    private String          m_type;

    public MyEntrepreneurSerchAdapter(Context pContext, List<?> pListItems, int pResource,
            ICustomListener listener, String m_type) {
        m_Context = pContext;
        this.m_listContainer = LayoutInflater.from(pContext); // 创建视图容器并设置上下文
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        m_application = (MyApplication) ((BaseActivity) m_Context).getApplication();
        this.m_itemViewResource = pResource;
        this.m_listItems = pListItems;
        this.m_listener = listener;
        this.m_type = m_type;
        // The check keeps a second adapter construction step from registering the same object
        // twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * 使用EventBus 收起已展开的更多操作视图
     *
     * @param model
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity model) {
        // Acts only if a panel exists and is still attached to a row, so a detached panel is left
        // alone.
        if (m_content != null && m_content.getParent() != null) {
            // An event whose id is "-1" takes the fast hide, and any other id takes the normal
            // hide.
            if ("-1".equals(model.getId())) {
                CMTool.hideToolsFast(m_Context, m_content);
            } else {
                CMTool.hideTools(m_Context, m_content);
            }
        }
    }

    /**
     * 结束时移除EventBus
     */
    public void unregisterEventBus() {
        // Until this runs, the default bus keeps a reference to the adapter and keeps delivering
        // HidePopEntity events to it.
        EventBus.getDefault().unregister(MyEntrepreneurSerchAdapter.this);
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

    /**
     * ListView Item设置
     */
    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        // 自定义视图
        View itemView = convertView;
        // Reuses the recycled row when there is one and inflates the item layout only when there
        // is none.
        if (itemView == null) {
            // 获取list_item布局文件的视图
            itemView = m_listContainer.inflate(this.m_itemViewResource, null);
        }
        // A final copy of the row, so the click listeners can pass it to showMore, which adds the
        // panel into it.
        final View rowView = itemView;
        ImageView     m_imageLine       = ViewHolder.get(itemView, R.id.imgage_line);
        ImageView     m_imageThumbnails = ViewHolder.get(itemView, R.id.image);
        ImageView     m_imageIcon       = ViewHolder.get(itemView, R.id.image_new);
        TextView      m_textName        = ViewHolder.get(itemView, R.id.text_name);
        TextView      m_textType        = ViewHolder.get(itemView, R.id.text_type);
        TextView      m_textCompany     = ViewHolder.get(itemView, R.id.text_company);
        TextView      m_textPrice       = ViewHolder.get(itemView, R.id.text_price);
        ImageView     m_imageMore       = ViewHolder.get(itemView, R.id.image_more);
        RelativeLayout m_noPic           = ViewHolder.get(itemView, R.id.layout_nopic);
        // The price field is hidden for every item type.
        m_textPrice.setVisibility(View.GONE);

        // Uses exact class equality, so a subclass matches no branch, and a row for an unmatched
        // item keeps the texts and listener left from its last use.
        if (m_listItems.get(position).getClass().equals(EntrepreneurAreaListEntity.class)) {
            // 园区
            final EntrepreneurAreaListEntity model = (EntrepreneurAreaListEntity) m_listItems.get(position);
            m_textName.setText(Html.fromHtml(model.m_szSpaceName));
            m_textType.setText(model.m_szSpaceType);
            m_textCompany.setText(model.m_szSpaceSize + "　" + model.m_szProvince + "·" + model.m_szCity);

            m_imageThumbnails.setVisibility(View.VISIBLE);
            ImageLoaderUtil.defaultImage(m_imageThumbnails, model.m_szSpacePicture);
            // Binding any row closes whatever panel is open, so a panel does not stay over a row
            // that has just been recycled for other data.
            EventBus.getDefault().post(new HidePopEntity());
            m_imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this row, its entity and its position, so the panel's actions can
                    // report which item they belong to.
                    showMore(rowView, model, position);
                }
            });


        } else if (m_listItems.get(position).getClass().equals(EntrepreneurFinanceListEntity.class)) {
            // 融资
            final EntrepreneurFinanceListEntity model = (EntrepreneurFinanceListEntity) m_listItems.get(position);
            m_textName.setText(Html.fromHtml(model.title));
            m_textType.setText(model.industry);
            m_textCompany.setText(model.city);

            m_imageThumbnails.setVisibility(View.VISIBLE);
            ImageLoaderUtil.defaultImage(m_imageThumbnails, model.image);
            EventBus.getDefault().post(new HidePopEntity());
            m_imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMore(rowView, model, position);
                }
            });

        } else if (m_listItems.get(position).getClass().equals(EntrepreneurInvestOrgListEntity.class)) {
            // 投资机构
            final EntrepreneurInvestOrgListEntity model = (EntrepreneurInvestOrgListEntity) m_listItems.get(position);
            m_textName.setText(Html.fromHtml(model.baseName));
            m_textType.setText(model.industry);
            // Province, city and district are joined with no separator.
            m_textCompany.setText(model.province + model.city + model.district);

            m_imageThumbnails.setVisibility(View.VISIBLE);
            ImageLoaderUtil.defaultImage(m_imageThumbnails, model.pic);
            EventBus.getDefault().post(new HidePopEntity());
            m_imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMore(rowView, model, position);
                }
            });

        } else if (m_listItems.get(position).getClass().equals(EntrepreneurMoocsListEntity.class)) {
            // MOOCS课程
            final EntrepreneurMoocsListEntity model = (EntrepreneurMoocsListEntity) m_listItems.get(position);
            m_textName.setText(Html.fromHtml(model.title));
            m_textType.setText(model.typeCost);
            m_imageThumbnails.setVisibility(View.VISIBLE);
            m_textCompany.setText(model.favorited_Count + "人收藏　" + model.user_Count + "人已学");

            ImageLoaderUtil.defaultImage(m_imageThumbnails, model.pics);
            EventBus.getDefault().post(new HidePopEntity());
            m_imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMore(rowView, model, position);
                }
            });
        }

        return itemView;
    }


    /**
     * 在列表项上展开更多操作视图
     */
    private void showMore(View view, final Object model, final int postion) {
        // Closes any panel open on another row first, since m_content can track only one panel.
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.list_item_entrepreneur_more, null);
        // The panel is as wide as the screen less the value CMTool.Dp2Px gives for 90; if the
        // width is 1080 and that value is 270, the panel is 810 wide, and it fills the row's
        // height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT);
        m_content.setLayoutParams(layoutParams);

        ViewGroup mViewGroup = (ViewGroup) view;
        // The row view must be a ViewGroup, because the panel is added to it as a child.
        mViewGroup.addView(m_content);
        CMTool.showTools(m_Context, m_content);
        LinearLayout m_noLayout      = ViewHolder.get(m_content, R.id.layout_none);
        TextView     m_textContact   = ViewHolder.get(m_content, R.id.text_contact);
        TextView     m_textCollect   = ViewHolder.get(m_content, R.id.text_collect);
        TextView     m_OtherOperate  = ViewHolder.get(m_content, R.id.text_other);

        // When the adapter's type is "4", the contact action is not offered.
        if(m_type.equals("4")) {
            m_textContact.setVisibility(View.GONE);
        }

        // The third action is hidden for every type.
        m_OtherOperate.setVisibility(View.GONE);

        // Tapping the empty part of the panel only closes it.
        m_noLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());

            }
        });
        m_textContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is closed before the listener runs, and action code 3 is sent with the
                // entity and its position.
                EventBus.getDefault().post(new HidePopEntity());
               m_listener.onCustomListener(3, model, postion);

            }
        });
        m_textCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // Action code 4 is sent with the same entity and position after the panel is
                // closed.
                m_listener.onCustomListener(4, model, postion);

            }
        });
    }
}
