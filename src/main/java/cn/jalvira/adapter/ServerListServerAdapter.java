/*
 * Binds server rows for a ListView from one of two lists and lets each row open an action panel
 * laid over it. getView picks one of three row forms: organisation rows from m_orgList when
 * m_bIsOrg is set, otherwise ServerListEntity rows in either the my-server form or the priced
 * form. Tapping a row's more icon makes a showMore method inflate a panel into that row, keep it
 * in m_content, and wire its buttons to report codes 3 and 4 through ICustomListener. Panels are
 * closed through EventBus: each HidePopEntity posted, including the one from every getView call,
 * reaches onEventMainThread, which hides the panel held in m_content. The constructor registers
 * the adapter on the default bus, so the owner must call unregistEventBus when done with it.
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
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.model.ServerOrgEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ServerListServerAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private Context m_Context;
    /**
     * 列表内容
     */
    private List<ServerListEntity> m_listItems;
    /**
     * Rows shown instead of m_listItems when m_bIsOrg is true; getCount and getView both switch on
     * that flag, so the flag and the list must stay in step.
     */
    private List<ServerOrgEntity> m_orgList;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private ICustomListener m_listener;
    private boolean m_bIsOrg;
    /**
     * Read only when m_bIsOrg is false; it selects the my-server row form, which shows no price
     * and opens the edit panel through showMoreMyServer.
     */
    private boolean m_bIsMyServer;
    /**
     * The most recently opened action panel; each showMore call overwrites it, so only this panel
     * can be reached by onEventMainThread.
     */
    private View m_content;


    /**
     * data is kept by reference, so changes made to that list appear after notifyDataSetChanged;
     * resource is the layout inflated for each new row.
     */
    public ServerListServerAdapter(Context context, List<ServerListEntity> data, int resource, ICustomListener listener) {
        this.m_Context = context;
        this.m_listContainer = LayoutInflater.from(context);
        this.m_itemViewResource = resource;
        this.m_listItems = data;
        this.m_listener = listener;
        // The default EventBus keeps a reference to each registered subscriber until it is
        // unregistered, which is what unregistEventBus is for.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * With no threadMode given, EventBus delivers this on the posting thread, inside the post call
     * itself, so a showMore method can close the old panel before it replaces m_content.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity entity) {
        // A panel that is not attached to a row is skipped; an id of "-1" selects the fast hide,
        // any other id the normal one.
        if (null != m_content && m_content.getParent() != null) {
            if ("-1".equals(entity.getId())) {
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
        if (m_bIsOrg) {
            return m_orgList.size();
        }
        return m_listItems.size();
    }

    /**
     * Returns null and 0 for every position; rows are read by position straight from the lists
     * inside getView.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so each branch below sets the texts it shows again
        // rather than relying on the row's earlier content.
        if (convertView == null) {
            convertView = m_listContainer.inflate(
                    this.m_itemViewResource, null);
        }
        final ImageView imageLine = ViewHolder.get(convertView, R.id.imgage_line);
        final ImageView image = ViewHolder.get(convertView, R.id.image);
        final ImageView imageNew = ViewHolder.get(convertView, R.id.image_new);

        final TextView textName = ViewHolder.get(convertView, R.id.text_name);
        final TextView textType = ViewHolder.get(convertView, R.id.text_type);
        final TextView textCompany = ViewHolder.get(convertView, R.id.text_company);
        final TextView textPrice = ViewHolder.get(convertView, R.id.text_price);
        final ImageView imageMore = ViewHolder.get(convertView, R.id.image_more);
        if (m_bIsOrg) {
            final ServerOrgEntity result = m_orgList.get(position);
            textName.setText(Html.fromHtml(result.base_Name));
            if (StringUtils.isEmpty(result.org_ScopeBussiness)) {
                // An empty scope still shows the bare label, so the line keeps its prefix.
                textType.setText("主营：");
            } else {
                textType.setText("主营：" + result.org_ScopeBussiness + "等");
            }

            textPrice.setVisibility(View.GONE);
            ImageLoaderUtil.defaultImage(image, result.image);
            // Posting on every bind asks any open panel to close, so a panel does not stay on a
            // recycled row that now shows other data.
            EventBus.getDefault().post(new HidePopEntity());
            // The click listener needs a final reference to the row, because convertView is a
            // reassigned parameter.
            final View finalConvertView = convertView;
            imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMore(finalConvertView, result, position);
                }
            });
        } else {
            if (m_bIsMyServer) {
                // This form leaves the price view alone and opens the edit panel instead of the
                // contact and collect one.
                final ServerListEntity result = m_listItems.get(position);
                textName.setText(Html.fromHtml(result.base_Name));
                if (null != result.kindFirst) {
                    textType.setText(result.kindFirst.base_Name);
                } else {
                    textType.setText("");
                }

                if (null != result.sysAuthentication) {
                    textCompany.setText(result.sysAuthentication.base_Name);
                } else {
                    textCompany.setText("暂无");
                }

                ImageLoaderUtil.defaultImage(image, result.image);
                EventBus.getDefault().post(new HidePopEntity());
                final View finalConvertView = convertView;
                imageMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreMyServer(finalConvertView, result, position);
                    }
                });
            } else {
                final ServerListEntity result = m_listItems.get(position);
                textName.setText(Html.fromHtml(result.base_Name));
                if (null != result.kindFirst) {
                    textType.setText(result.kindFirst.base_Name);
                } else {
                    textType.setText("");
                }
                // As in the my-server form, a missing sysAuthentication falls back to "暂无".
                textCompany.setText(null != result.sysAuthentication ? result.sysAuthentication.base_Name : "暂无");
                // The price is appended as String.valueOf gives it, between the currency sign and
                // the trailing label.
                textPrice.setText("￥ " + String.valueOf(result.price) + "起");
                ImageLoaderUtil.defaultImage(image, result.image);
                EventBus.getDefault().post(new HidePopEntity());
                final View finalConvertView = convertView;
                imageMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMore(finalConvertView, result, position);
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Opens the panel for a priced server row, showing its reputation rate and exchange count
     * above the contact and collect buttons.
     */
    private void showMore(View convertView, final ServerListEntity result, final int position) {
        // Posted while m_content still points at the previous panel, so that panel is told to hide
        // before the next line overwrites the field.
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.
                list_item_server_like_more, null);
        // The panel is as wide as the screen minus 90 dp and as tall as the row; for example, with
        // a 1080 px screen where Dp2Px gives 270 for 90 dp, the panel is 810 px wide.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) -
                CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_content);
        // Called only after the panel has been added to the row, so the showing step works on an
        // attached view.
        CMTool.showTools(m_Context, m_content);
        final LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);

        final TextView textGood = ViewHolder.get(m_content, R.id.text_good);
        final TextView textCount = ViewHolder.get(m_content, R.id.text_count);

        final TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        final TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);

        // The rate goes through getFormatDouble here, whereas showMoreMyServer uses
        // getFormatDouble100.
        textGood.setText(StringUtils.getFormatDouble(result.rate_Reputation) + "%");
        textCount.setText(result.exchange + "次");
        // Tapping the empty area of the panel only closes it and reports nothing.
        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        textContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // The panel is closed first, then code 3 passes the contact action to the owner
                // together with this row's entity and position.
                m_listener.onCustomListener(3, result, position);
            }
        });

        textCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // Code 4 passes the collect action in the same way.
                m_listener.onCustomListener(4, result, position);
            }
        });
    }

    /**
     * Organisation variant: same sizing and the same codes 3 and 4, but it uses the need panel
     * layout and shows no rate or count.
     */
    private void showMore(View convertView, final ServerOrgEntity result, final int position) {
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.
                list_item_server_need_more, null);
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) -
                CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_content);
        CMTool.showTools(m_Context, m_content);
        final LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        final TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        final TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);
        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        textContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                m_listener.onCustomListener(3, result, position);
            }
        });

        textCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                m_listener.onCustomListener(4, result, position);
            }
        });
    }

    /**
     * My-server variant of the liked-server panel: the contact button is relabelled as edit, and
     * the second button is relabelled as delete and then hidden.
     */
    private void showMoreMyServer(View convertView, final ServerListEntity result, final int position) {
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.
                list_item_server_like_more, null);
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) -
                CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_content);
        CMTool.showTools(m_Context, m_content);
        final LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);

        final TextView textGood = ViewHolder.get(m_content, R.id.text_good);
        final TextView textCount = ViewHolder.get(m_content, R.id.text_count);

        final TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        final TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);
        textContact.setText("编辑");
        textCollect.setText("删除");
        // Hidden, so only code 3 can be reported from this panel even though a code 4 listener is
        // wired below.
        textCollect.setVisibility(View.GONE);
        textGood.setText(StringUtils.getFormatDouble100(result.rate_Reputation) + "%");
        textCount.setText(result.exchange + "次");
        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        textContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                m_listener.onCustomListener(3, result, position);
            }
        });

        textCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                m_listener.onCustomListener(4, result, position);
            }
        });
    }


}
