/*
 * Binds a list of ServerOrgEntity records to row views for a multi-select list of service
 * organisations. getView fills each row with the name, the business scope, and either the
 * reputation or the address. It wires three click targets: the check image and the content area
 * both flip the entity's isCheck through changeState and then report the entity and its position
 * to the ICustomListener with code 0, while the call area opens the dialer. Selection is stored on
 * the entities themselves, so the caller's list and this adapter share it. changeState calls
 * notifyDataSetChanged, which makes getView redraw each check image from isCheck.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.ServerOrgEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class ServerListServerOrgSelAdapter extends BaseAdapter {

    private Context m_Context;
    private LayoutInflater m_listContainer; // 用来控制ListView的显示
    private int m_itemViewResource;
    private List<ServerOrgEntity> m_listItems;
    private ICustomListener m_listener;

    private static ServerOrgEntity lastItemInfo = null;

    /**
     * Holds a reference to the caller's list rather than a copy, so changes made to that list
     * appear after notifyDataSetChanged; the inflater is built once from the context.
     */
    public ServerListServerOrgSelAdapter(Context context, List<ServerOrgEntity> listItems, int resource, ICustomListener listener) {
        m_Context = context;
        m_listContainer = LayoutInflater.from(m_Context);
        m_itemViewResource = resource;
        m_listItems = listItems;
        m_listener = listener;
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
        // 自定义视图
        View listItemView = null;
        // Reuses the recycled row when the ListView passes one in; otherwise inflates a fresh row
        // from the layout resource given to the constructor.
        if (convertView == null) {
            listItemView = m_listContainer.inflate(m_itemViewResource, null);
        } else {
            listItemView = convertView;
        }

        final ImageView imageCheck = ViewHolder.get(listItemView, R.id.image_check);
        ImageView imageLine = ViewHolder.get(listItemView, R.id.imgage_line);
        ImageView image = ViewHolder.get(listItemView, R.id.image);
        ImageView imageNew = ViewHolder.get(listItemView, R.id.image_new);

        TextView textName = ViewHolder.get(listItemView, R.id.text_name);
        TextView textType = ViewHolder.get(listItemView, R.id.text_type);
        TextView textCompany = ViewHolder.get(listItemView, R.id.text_company);
        TextView textPrice = ViewHolder.get(listItemView, R.id.text_price);
        LinearLayout layout_call = ViewHolder.get(listItemView, R.id.layout_call);
        LinearLayout layout_content = ViewHolder.get(listItemView, R.id.layout_content);

        // The entity and position are final because the click listeners below capture them; each
        // bind sets new listeners, so a recycled row acts on the entity it currently shows.
        final ServerOrgEntity result = m_listItems.get(position);
        textName.setText(result.base_Name);
        // With no business scope the label keeps only the "main business" prefix; otherwise the
        // scope follows it with a trailing "etc.".
        if (StringUtils.isEmpty(result.org_ScopeBussiness)) {
            textType.setText("主营：");
        } else {
            textType.setText("主营：" + result.org_ScopeBussiness + "等");
        }
        // Reputation is read as a fraction: 0.957 * 100 = 95.7, which the int cast truncates to 95
        // and shows as 95%. A non-empty legal address then overwrites this text, so such rows show
        // the address instead of the rating.
        textCompany.setText("好评率：" + (int) (result.rate_Reputation * 100) + "%");
        if (!TextUtils.isEmpty(result.org_LegalAdress)) {
            textCompany.setText("地址：" + result.org_LegalAdress);
        }
        textPrice.setVisibility(View.GONE);

        // Toggles the entity before calling the listener, so the listener sees the new isCheck
        // value; the content area below does the same.
        imageCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(result);
                m_listener.onCustomListener(0, result, position);
            }
        });

        layout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(result);
                m_listener.onCustomListener(0, result, position);
            }
        });

        // Prefers the mobile number and falls back to the landline; with neither set it shows a
        // toast and returns without dialing.
        layout_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = null;
                if (!StringUtils.isEmpty(result.m_szMobile)) {
                    phone = result.m_szMobile;
                } else if (!StringUtils.isEmpty(result.m_szTelephone)) {
                    phone = result.m_szTelephone;
                } else {
                    CMTool.toast("该服务机构未留电话");
                    return;
                }
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call; any exception from startActivity is caught and ignored.
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    m_Context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        // Sets the selected state on every bind so a recycled row does not keep the check state of
        // the entity it showed before.
        if (result.isCheck){
            imageCheck.setSelected(result.isCheck);
        }else{
            imageCheck.setSelected(result.isCheck);
        }

        ImageLoaderUtil.defaultImage(image, result.image);
        return listItemView;
    }

    /**
     * Flips only this entity's isCheck and leaves the others alone, so several rows can be checked
     * at once. lastItemInfo is static and holds the last toggled entity across all instances, and
     * notifyDataSetChanged rebinds the visible rows.
     */
    public void changeState(ServerOrgEntity serverOrgEntity) {
        //多选
        serverOrgEntity.isCheck = !serverOrgEntity.isCheck;
        lastItemInfo = serverOrgEntity;
        notifyDataSetChanged();
    }
}
