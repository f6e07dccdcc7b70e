/*
 * Lists entrepreneurship entries of four kinds in one list, binding each kind with its own fields,
 * and offers a popup whose actions are passed back to the owner through ICustomListener. getView
 * picks the binding by the item's exact runtime class and mirrors a selection checkbox into the
 * item's m_bSelected flag. It shows that checkbox for each kind according to the ImsShowDel
 * switches. The adapter registers on the default EventBus at construction, and any HidePopEntity
 * post hides the one popup held in m_content; rows post one on every bind. The owner must call
 * unregisterEventBus when finished and decides what action codes 3 and 4 do.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import cn.jalvira.model.ImsShowDel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*
* 创业项目收藏适配器
* */
public class MyEntrepreneurCollectAdapter extends BaseAdapter {
    private LayoutInflater m_listContainer;
    /**
     * Items may be EntrepreneurAreaListEntity, EntrepreneurFinanceListEntity,
     * EntrepreneurInvestOrgListEntity or EntrepreneurMoocsListEntity; an item of any other class,
     * including a subclass, matches no branch in getView, and its row keeps the inflated defaults
     * or whatever a recycled view last showed.
     */
    private List<?> m_listItems;
    private Context m_Context;
    private int m_itemViewResource;
    private MyApplication m_application;
    /**
     * Popup most recently opened by showMore; HidePopEntity events act only on this view.
     */
    private View m_content;
    private ICustomListener m_listener;
    /**
     * Compared with "4" in showMore to decide whether to hide the contact action, so it must be
     * non-null or that comparison throws.
     */
    private String m_type;
    /**
     * Switches m_bIs1Visible to m_bIs4Visible control the selection checkbox for each kind; when
     * this is null, checkbox visibility and state are left as the row view had them.
     */
    private ImsShowDel m_show;

    /**
     * context must be a BaseActivity, as it is cast to one to reach the application object.
     */
    public MyEntrepreneurCollectAdapter(Context context, List<?> dataSource, int resource, ICustomListener listener, String type, ImsShowDel show) {
        m_Context = context;
        m_listContainer = LayoutInflater.from(m_Context);
        m_application = (MyApplication) ((BaseActivity) m_Context).getApplication();
        m_itemViewResource = resource;
        m_listItems = dataSource;
        m_listener = listener;
        m_type = type;
        m_show = show;
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * An id of "-1" chooses CMTool.hideToolsFast and any other id CMTool.hideTools; nothing
     * happens if no popup is open or it has been detached from its row.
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
     * The owner must call this when done; otherwise the default bus keeps this adapter and its
     * context reachable.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each branch below resets the checkbox listener, checked state,
        // texts and image for the current item.
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);//获取listitems的每个item
        }
        ImageView line = ViewHolder.get(convertView, R.id.imgage_line);
        final ImageView image = ViewHolder.get(convertView, R.id.image);
        ImageView image_new = ViewHolder.get(convertView, R.id.image_new);
        TextView name = ViewHolder.get(convertView, R.id.text_name);
        TextView type = ViewHolder.get(convertView, R.id.text_type);
        TextView company = ViewHolder.get(convertView, R.id.text_company);
        TextView price = ViewHolder.get(convertView, R.id.text_price);
        ImageView more = ViewHolder.get(convertView, R.id.image_more);
        final RelativeLayout layout_nopic = ViewHolder.get(convertView, R.id.layout_nopic);
        final CheckBox delete = ViewHolder.get(convertView, R.id.cb_delete);
        // The price field is hidden for all four kinds.
        price.setVisibility(View.GONE);
        // Exact class match per kind; area entries show space type, size and location, and switch
        // 1 controls their checkbox.
        if (m_listItems.get(position).getClass().equals(EntrepreneurAreaListEntity.class)) {
            final EntrepreneurAreaListEntity result = (EntrepreneurAreaListEntity) m_listItems.get(position);
            // The listener is replaced before setChecked runs below, so the state change lands on
            // this row's item rather than on the item the recycled view was last bound to.
            delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        result.m_bSelected = true;
                    } else {
                        result.m_bSelected = false;
                    }
                }
            });
            if (m_show != null) {
                if (m_show.m_bIs1Visible) {
                    delete.setVisibility(View.VISIBLE);
                    delete.setChecked(result.m_bSelected);
                } else {
                    // If the box was checked, unchecking it before hiding fires the new listener,
                    // which clears this item's m_bSelected.
                    delete.setChecked(false);
                    delete.setVisibility(View.GONE);
                }
            }
            name.setText(result.baseName);
            type.setText(result.spaceType);
            company.setText(result.spaceSize + "　" + result.province + "·" + result.city);
            image.setVisibility(View.VISIBLE);
            ImageLoaderUtil.defaultImage(image, result.image);
            // Hides any open popup each time a row is bound, for example while scrolling or after
            // notifyDataSetChanged.
            EventBus.getDefault().post(new HidePopEntity());
            // Final copy so the click listener can hand showMore the row view that will host the
            // popup.
            final View finalConvertView1 = convertView;
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMore(finalConvertView1, result, position);//显示更多
                }
            });

        } else if (m_listItems.get(position).getClass().equals(EntrepreneurFinanceListEntity.class)) {
            // Finance entries show project field and city, and switch 2 controls their checkbox.
            final EntrepreneurFinanceListEntity result = (EntrepreneurFinanceListEntity) m_listItems.get(position);
            delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        result.m_bSelected = true;
                    } else {
                        result.m_bSelected = false;
                    }
                }
            });
            if (m_show != null) {
                if (m_show.m_bIs2Visible) {
                    delete.setVisibility(View.VISIBLE);
                    delete.setChecked(result.m_bSelected);
                } else {
                    delete.setChecked(false);
                    delete.setVisibility(View.GONE);
                }
            }
            name.setText(result.baseName);
            type.setText(result.projectField);
            company.setText(result.city);
            image.setVisibility(View.VISIBLE);
            ImageLoaderUtil.defaultImage(image, result.image);
            EventBus.getDefault().post(new HidePopEntity());
            final View finalConvertView1 = convertView;
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMore(finalConvertView1, result, position);//显示更多
                }
            });

        } else if (m_listItems.get(position).getClass().equals(EntrepreneurInvestOrgListEntity.class)) {
            // Investment-organization entries show industry and brief description, and switch 3
            // controls their checkbox.
            final EntrepreneurInvestOrgListEntity result = (EntrepreneurInvestOrgListEntity) m_listItems.get(position);
            delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        result.m_bSelected = true;
                    } else {
                        result.m_bSelected = false;
                    }
                }
            });
            if (m_show != null) {
                if (m_show.m_bIs3Visible) {
                    delete.setVisibility(View.VISIBLE);
                    delete.setChecked(result.m_bSelected);
                } else {
                    delete.setChecked(false);
                    delete.setVisibility(View.GONE);
                }
            }
            name.setText(result.baseName);
            type.setText(result.industry);
            company.setText(result.m_szBriefDescription);
            image.setVisibility(View.VISIBLE);
            ImageLoaderUtil.defaultImage(image, result.image);
            EventBus.getDefault().post(new HidePopEntity());
            final View finalConvertView1 = convertView;
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMore(finalConvertView1, result, position);//显示更多
                }
            });

        } else if (m_listItems.get(position).getClass().equals(EntrepreneurMoocsListEntity.class)) {
            // Course entries show cost type plus collection and student counts, and switch 4
            // controls their checkbox.
            final EntrepreneurMoocsListEntity result = (EntrepreneurMoocsListEntity) m_listItems.get(position);
            delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        result.m_bSelected = true;
                    } else {
                        result.m_bSelected = false;
                    }
                }
            });
            if (m_show != null) {
                if (m_show.m_bIs4Visible) {
                    delete.setVisibility(View.VISIBLE);
                    delete.setChecked(result.m_bSelected);
                } else {
                    delete.setChecked(false);
                    delete.setVisibility(View.GONE);
                }

            }
            name.setText(result.baseName);
            type.setText(result.typeCost);
            image.setVisibility(View.VISIBLE);
            company.setText(result.collectionNum + "人收藏　" + result.studentNum + "人已学");
            ImageLoaderUtil.defaultImage(image, result.image);
            EventBus.getDefault().post(new HidePopEntity());
            final View finalConvertView1 = convertView;
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMore(finalConvertView1, result, position);//显示更多
                }
            });

        }
        return convertView;
    }

    /**
     * Hides the previous popup, inflates the action popup, appends it to the row (which must be a
     * ViewGroup) and shows it; its width is the screen width minus 90dp, e.g. 810px on a 1080px
     * screen where Dp2Px gives 270.
     */
    private void showMore(View finalConvertView, final Object result, final int position) {
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(
                R.layout.list_item_entrepreneur_more, null);
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) finalConvertView).addView(m_content);
        CMTool.showTools(m_Context, m_content);
        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        TextView contact = ViewHolder.get(m_content, R.id.text_contact);
        final TextView colloect = ViewHolder.get(m_content, R.id.text_collect);
        TextView other = ViewHolder.get(m_content, R.id.text_other);
        // The collect action is always labelled 取消 here, whatever the item's state.
        colloect.setText("取消");
        // For type "4" the contact action is hidden, leaving only 取消; the third action,
        // text_other, is hidden for every type.
        if (m_type.equals("4")) {
            contact.setVisibility(View.GONE);
        }
        other.setVisibility(View.GONE);

        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new HidePopEntity());
                // Code 3 hands the item and its position to the owner for the contact action; the
                // adapter does nothing further with it.
                m_listener.onCustomListener(3, result, position);
            }
        });
        colloect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new HidePopEntity());
                // Code 4 hands the item and position to the owner for the 取消 action; any change to
                // the list is left to the owner, since m_listItems is not touched here.
                m_listener.onCustomListener(4, result, position);
            }
        });
    }

    @Override
    public Object getItem(int position) {
        // Always null; the owner reads items from its own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
