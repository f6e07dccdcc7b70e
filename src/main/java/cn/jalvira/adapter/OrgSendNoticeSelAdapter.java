/*
 * Shows a list of companies where each row displays name, industry and tech field, opens the
 * dialer for the company's number, and opens a sliding "more" menu whose only action is deletion.
 * Delete requests from both the row icon and the menu go to the ICustomListener with code 4, the
 * item and its position. The adapter registers itself on the default EventBus when built and hides
 * its current menu whenever a HidePopEntity arrives. It posts such an event on every row bind and
 * before opening a menu, so an open menu is asked to close before another appears. Callers should
 * call unregisterEventBus when the list goes away.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import cn.jalvira.model.ImsCompany;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrgSendNoticeSelAdapter extends BaseAdapter {

    /**
     * Static, so it is shared by every instance of this adapter; changeState sets it to the item
     * that was just toggled.
     */
    private static ImsCompany lastItemInfo;// 最后操作的Item

    private Context m_Context;// 运行上下文
    private LayoutInflater m_listContainer;// 视图容器
    private int m_itemViewResource;// 自定义项视图源
    private List<ImsCompany> m_listItems;// 自定义数据集合
    /**
     * The menu view most recently inflated by showMore; only this one is hidden when a
     * HidePopEntity arrives.
     */
    private View m_content;// 隐藏菜单的内容
    private ICustomListener m_listener;// 监听器

    public OrgSendNoticeSelAdapter(Context m_Context, List<ImsCompany> m_listItems, int m_itemViewResource, ICustomListener m_listener) {
        super();

        this.m_Context = m_Context;
        this.m_listContainer = LayoutInflater.from(m_Context);// 创建视图容器
        this.m_itemViewResource = m_itemViewResource;
        this.m_listItems = m_listItems;
        this.m_listener = m_listener;

        // The check keeps a second register call on an already subscribed instance from failing,
        // since EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(OrgSendNoticeSelAdapter.this)) {
            EventBus.getDefault().register(OrgSendNoticeSelAdapter.this);
        }
    }

    // 解除注册
    public void unregisterEventBus() {
        // Should be called once the list is discarded, because the constructor's registration
        // keeps this adapter reachable from the default EventBus.
        EventBus.getDefault().unregister(OrgSendNoticeSelAdapter.this);
    }

    // 隐藏弹出菜单
    @Subscribe
    public void onEventMainThread(HidePopEntity entity) {
        // A menu that was never shown, or is already detached from its row, is left alone; an
        // entity id of "-1" selects the immediate hide and any other id the regular one.
        if (m_content != null && m_content.getParent() != null) {
            if ("-1".equals(entity.getId())) {
                CMTool.hideToolsFast(m_Context, m_content);
            } else {
                CMTool.hideTools(m_Context, m_content);
            }
        }
    }

    @Override
    public int getCount() {
        // The row count follows the backing list directly, so changes to that list show after
        // notifyDataSetChanged.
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
            // Recycled rows are used as they are; ViewHolder.get finds each child view on
            // whichever row is being bound.
            convertView = m_listContainer.inflate(this.m_itemViewResource, null);
        }

        // 画横线图片
        ImageView imgageLine = ViewHolder.get(convertView, R.id.imgage_line);

        // 企业名称
        TextView textName = ViewHolder.get(convertView, R.id.text_name);

        // 所属行业
        TextView textType = ViewHolder.get(convertView, R.id.text_type);

        // 技术领域
        TextView textCompany = ViewHolder.get(convertView, R.id.text_company);

        // 支持单价
        TextView textPrice = ViewHolder.get(convertView, R.id.text_price);

        // 拨打电话
        LinearLayout layoutCall = ViewHolder.get(convertView, R.id.layout_call);

        // 更多
        ImageView imageMore = ViewHolder.get(convertView, R.id.image_more);

        // 删除
        ImageView imageDel = ViewHolder.get(convertView, R.id.image_del);

        // 设置数据
        final ImsCompany item = m_listItems.get(position);

        textName.setText(item.m_strCorpname);
        textType.setText("所属行业：" + item.m_strIndustry);
        textCompany.setText("技术领域：" + item.m_strTechfield);

        // Price isn't used in this list, so it is hidden on every bind, including on recycled
        // rows.
        textPrice.setVisibility(View.GONE);

        layoutCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String strTel;
                // The mobile number is preferred and the landline is used only when mobile is
                // empty; with neither, the user gets a toast and nothing is dialed.
                if (!StringUtils.isEmpty(item.m_strMobile)) {
                    strTel = item.m_strMobile;
                } else if (!StringUtils.isEmpty(item.m_strTelephone)) {
                    strTel = item.m_strTelephone;
                } else {
                    CMTool.toast("该企业未留电话");
                    return;
                }

                try {
                    // ACTION_DIAL opens the dialer with the number filled in rather than placing
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strTel));
                    m_Context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        // 删除
        imageDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Code 4 is the delete request; the menu's delete entry in showMore sends the same
                // code.
                m_listener.onCustomListener(4, item, position);
            }
        });

        // Each bind also posts a HidePopEntity, so a menu that was opened on a row now being
        // rebound, for example while scrolling, is closed.
        final View finalConvertView = convertView;

        // 隐藏弹出菜单
        EventBus.getDefault().post(new HidePopEntity());

        imageMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMore(finalConvertView, item, position);
            }
        });

        return convertView;
    }

    // 改变Item的状态（修改lastItemInfo和isCheck）
    public void changeState(ImsCompany item) {
        // Flips the item's check flag, remembers it in the shared lastItemInfo, then redraws all
        // rows.
        item.isCheck = !item.isCheck;

        lastItemInfo = item;

        notifyDataSetChanged();
    }

    // 显示更多
    private void showMore(View convertView, final ImsCompany result, final int position) {
        // 隐藏弹出菜单
        EventBus.getDefault().post(new HidePopEntity());

        // The hide event above is posted while m_content still points at the previous menu; this
        // line then replaces it with a freshly inflated menu.
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);

        int width = CMTool.getScreenWidth(m_Context);
        // The menu spans the screen width minus 90dp and fills the row's height; e.g. a 1080 px
        // wide screen at 3 px per dp gives 1080 - 270 = 810 px.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(width - CMTool.Dp2Px(m_Context, 90.0F), ViewGroup.LayoutParams.MATCH_PARENT));

        // The row's root view must be a ViewGroup, because the menu is added to it as a child.
        ViewGroup parent = (ViewGroup) convertView;
        parent.addView(m_content);

        CMTool.showTools(m_Context, m_content);

        // 空布局
        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        // 联系
        TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        // 删除
        TextView textCollect = ViewHolder.get(m_content, R.id.text_collect);

        // 联系
        textContact.setVisibility(View.GONE);
        // 删除
        textCollect.setText("删除");

        // Tapping the menu's empty area only closes the menu.
        layoutNone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏弹出菜单
                EventBus.getDefault().post(new HidePopEntity());
            }
        });

        // 删除
        textCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏弹出菜单
                EventBus.getDefault().post(new HidePopEntity());

                // The menu is closed first, then the listener is asked to delete this row's item.
                m_listener.onCustomListener(4, result, position);
            }
        });
    }
}
