/*
 * Shows ImsCompany rows with name, address, industry and tech field, plus a text button that
 * switches between add (添加) and cancel (取消). An item counts as chosen when its isCheck flag is
 * set, either by a tap through changeState or because its corp ID appears in the caller's
 * listSelect. Each tap flips the flag, redraws the list and sends code 5 with the item and
 * position to the ICustomListener; this adapter has no EventBus panel.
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
import cn.jalvira.model.ImsCompany;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

public class OrgNoticeListAdapter extends BaseAdapter {
    private List<ImsCompany> m_listItems;//列数据信息组
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;//layout资源文件
    private Context m_Context;//上下文对象
    private ICustomListener m_listener;//回调接口
    private static ImsCompany lastItemInfo;
    private MyApplication m_application;
    private List<ImsCompany> listSelect;

    public OrgNoticeListAdapter(Context context,
                                List<ImsCompany> listItems, int resource, boolean bIsHome, ICustomListener listener, List<ImsCompany> listSelect) {
        this.m_Context = context;
        m_listContainer = LayoutInflater.from(context);//创建视图容器布局并设置上下文
        m_itemViewResource = resource;
        this.m_listItems = listItems;
        this.m_listener = listener;
        this.listSelect = listSelect;
        m_application = (MyApplication) m_Context.getApplicationContext();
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
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        final ImageView m_lineImage = ViewHolder.get(convertView, R.id.imgage_line);
        final LinearLayout m_allViewLayout = ViewHolder.get(convertView, R.id.layout_allView);
        // In this layout the view with ID image_check is used as a TextView.
        final TextView m_checkText = ViewHolder.get(convertView, R.id.image_check);
        final TextView m_nameText = ViewHolder.get(convertView, R.id.text_name);//名称
        final TextView m_addrText = ViewHolder.get(convertView, R.id.text_addr);//地址
        final TextView m_industryText = ViewHolder.get(convertView, R.id.text_industry);//工业
        final TextView m_productText = ViewHolder.get(convertView, R.id.text_product);//产品

        final ImsCompany result = m_listItems.get(position);
        m_nameText.setText(result.m_strCorpname);
        m_addrText.setText(result.m_strProvince);
        m_industryText.setText(result.m_strIndustry);
        m_productText.setText(result.m_strTechfield);
        // For government users the address narrows with the scope: a province scope shows the
        // city, and a city or area scope shows the region, which overrides the city.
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
        // This loop only ever sets the flag to true; an item missing from listSelect keeps
        // whatever isCheck it already had.
        for (int i = 0; i < listSelect.size(); i++) {
            if (result.m_ulCorpid == listSelect.get(i).m_ulCorpid) {
                result.isCheck = true;
                break;
            }
        }
        // Both the label and the color are set in each branch because a recycled row may still
        // carry the other state. Chosen rows read cancel in ARGB color 0xFFFD5B35, and the others
        // read add in white.
        if (result.isCheck) {
            m_checkText.setText("取消");
            m_checkText.setTextColor(0xFFFD5B35);
            m_checkText.setSelected(result.isCheck);
        } else {
            m_checkText.setText("添加");
            m_checkText.setTextColor(0xFFFFFFFF);
            m_checkText.setSelected(result.isCheck);
        }
        // The toggle runs before the callback, so the listener sees the new isCheck.
        m_checkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(result);
                m_listener.onCustomListener(5, result, position);
            }
        });
        return convertView;
    }

    /**
     * Public toggle; notifyDataSetChanged makes getView redraw the button label and color.
     */
    public void changeState(ImsCompany item) {
        item.isCheck = !item.isCheck;
        lastItemInfo = item;
        notifyDataSetChanged();
    }

}
