/*
 * Fills a flat list with ImsCompany rows showing name, address, industry and tech field, plus a
 * check toggle and a "more" button that slides in a panel with one notify action. Selection is
 * kept in each item's isCheck flag, which is set from the caller's listSelect by corp ID; each
 * change goes to the ICustomListener with code 5 for the check and code 3 for notify. The sliding
 * panel is run through EventBus: every row bind, every panel open and every panel action posts
 * HidePopEntity, and this adapter's subscriber then hides whatever panel m_content holds. The
 * constructor registers with EventBus, and the owner must call unregistEventBus to stop receiving
 * events.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsCompany;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrgManagerCompanyListAdapter extends BaseAdapter {
    private List<ImsCompany> m_listItems;//列数据信息组
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;//layout资源文件
    private Context m_Context;//上下文对象
    private ICustomListener m_listener;//回调接口
    private static ImsCompany lastItemInfo;
    /**
     * The panel opened most recently; opening another one replaces this reference, so only the
     * latest panel can be hidden.
     */
    private View m_content;
    private List<ImsCompany> listSelect;
    private MyApplication m_application;

    public OrgManagerCompanyListAdapter(Context context,
                                        List<ImsCompany> listItems, int resource, boolean bIsHome, ICustomListener listener, List<ImsCompany> listSelect) {
        this.m_Context = context;
        m_listContainer = LayoutInflater.from(context);//创建视图容器布局并设置上下文
        m_itemViewResource = resource;
        this.m_listItems = listItems;
        this.m_listener = listener;
        this.listSelect = listSelect;
        m_application = (MyApplication) m_Context.getApplicationContext();
        // The check keeps the same instance from being registered a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Hides the panel only while it is still attached to a row. An event whose id is "-1" uses
     * CMTool's fast hide, and any other id uses the normal hide.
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
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The row root is inflated with no parent; its child views are then fetched through
            // ViewHolder.get by ID on every bind.
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        //获得控件
        final ImageView m_lineImage = ViewHolder.get(convertView, R.id.imgage_line);
        final LinearLayout m_allViewLayout = ViewHolder.get(convertView, R.id.layout_allView);
        final ImageView m_checkImage = ViewHolder.get(convertView, R.id.image_check);
        final TextView m_nameText = ViewHolder.get(convertView, R.id.text_name);//名称
        final TextView m_addrText = ViewHolder.get(convertView, R.id.text_addr);//地址
        final TextView m_industryText = ViewHolder.get(convertView, R.id.text_industry);//工业
        final TextView m_productText = ViewHolder.get(convertView, R.id.text_product);//产品
        final ImageView m_moreImage = ViewHolder.get(convertView, R.id.image_more);//更多

        final ImsCompany result = m_listItems.get(position);
        m_nameText.setText(result.m_strCorpname);
        m_addrText.setText(result.m_strProvince);
        m_industryText.setText(result.m_strIndustry);
        m_productText.setText(result.m_strTechfield);
        // For government users the address narrows with the configured scope: a province scope
        // shows the city, a city or area scope shows the region, and the later checks win. For
        // example, with both province and city set, the region is shown.
        if (m_application.m_bIsGov) {
            if (!StringUtils.isEmpty(m_application.m_szGovProvince)) {
                m_addrText.setText(result.m_strCity);
            }
            if (!StringUtils.isEmpty(m_application.m_szGovCity)) {
                m_addrText.setText(result.m_strRegion);
            }
            if (!StringUtils.isEmpty(m_application.m_szGovArea)) {
                m_addrText.setText(result.m_strRegion);
            }
        }
        // Captures this bind's item and position. changeState flips isCheck and redraws before
        // code 5 reaches the listener, so the listener already sees the new flag.
        m_checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(result);
                m_listener.onCustomListener(5, result, position);
            }
        });
        // This loop only ever sets isCheck to true: an item whose corp ID is in listSelect shows
        // as checked, and an item not in it keeps whatever flag it already had.
        for (int i = 0; i < listSelect.size(); i++) {
            if (result.m_ulCorpid == listSelect.get(i).m_ulCorpid) {
                result.isCheck = true;
                break;
            }
        }
        if (result.isCheck) {
            m_checkImage.setSelected(result.isCheck);
        } else {
            m_checkImage.setSelected(result.isCheck);
        }
        // Posting on every bind makes the subscriber hide any open panel whenever rows are
        // redrawn, for example after a check toggle.
        EventBus.getDefault().post(new HidePopEntity());
        final View finalConvertView = convertView;
        m_moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, result, position);
            }
        });
        return convertView;
    }

    /**
     * The hide is posted first, while m_content still points at the old panel. A new panel is then
     * inflated, sized to the screen width minus 90dp by full height, and added into the row view,
     * so the row's root layout must be a ViewGroup.
     */
    private void showMore(View v, final ImsCompany item, final int position) {
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        int w = CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90);
        int h = ViewGroup.LayoutParams.MATCH_PARENT;
        m_content.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        ((ViewGroup) v).addView(m_content);
        CMTool.showTools(m_Context, m_content);
        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);
        // The contact slot is hidden and the collect slot is relabelled notify (通知), so notify is
        // the only action; tapping the empty area just closes the panel.
        textContact.setVisibility(View.GONE);
        textCollect.setText("通知");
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
                m_listener.onCustomListener(3, item, position);
            }
        });
    }

    /**
     * Public so callers can also toggle an item. notifyDataSetChanged redraws the rows, and
     * through getView that also hides any open panel.
     */
    public void changeState(ImsCompany item) {
        item.isCheck = !item.isCheck;
        lastItemInfo = item;
        notifyDataSetChanged();
    }

}
