/*
 * Binds SignModel sign-in records to rows showing a photo, a name, an address, a time and a
 * remark. A tap on the photo is sent to the ICustomListener with code 0, the record and its
 * position, which the existing comment marks as a preview. The time passes through
 * CMTool.getFormatedTimes, is divided by 1000, and is formatted by CMTool.getAllTime.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.SignModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class SignListAdapter extends BaseAdapter {

    private Context m_Context;
    private LayoutInflater m_listContainer; // 用来控制ListView的显示
    private int m_itemViewResource;
    private List<SignModel> m_listItems;
    private ICustomListener listener;

    private View m_content;

    /**
     * Stores the listener that receives photo taps; it is called from the click handler set in
     * getView.
     */
    public SignListAdapter(Context Context, List<SignModel> m_listItems, int m_itemViewResource, ICustomListener listener) {
        m_Context = Context;
        m_listContainer = LayoutInflater.from(m_Context);
        this.m_itemViewResource = m_itemViewResource;
        this.m_listItems = m_listItems;
        this.listener = listener;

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
        // Reuses the recycled row if given; otherwise inflates the configured row layout.
        if (convertView == null) {
            listItemView = m_listContainer.inflate(m_itemViewResource, null);
        } else {
            listItemView = convertView;
        }

        ImageView image = ViewHolder.get(listItemView, R.id.image);
        TextView text_name = ViewHolder.get(listItemView, R.id.text_name);
        TextView text_address = ViewHolder.get(listItemView, R.id.text_address);
        TextView text_time = ViewHolder.get(listItemView, R.id.text_time);
        TextView text_remark = ViewHolder.get(listItemView, R.id.text_remark);
        // Final so the click handler below captures the record bound in this call.
        final SignModel result = m_listItems.get(position);
        ImageLoaderUtil.defaultImage(image, result.m_szImage);
        text_name.setText(result.m_szName);
        text_address.setText(result.m_szAddress);
        // The value from getFormatedTimes is divided by 1000 before getAllTime formats it, so
        // 1500000000000 becomes 1500000000.
        text_time.setText(CMTool.getAllTime(CMTool.getFormatedTimes(result.m_szCreateTime) / 1000));
        // An empty remark shows a text meaning "none" instead of leaving the old text on a
        // recycled row.
        text_remark.setText(StringUtils.isEmpty(result.m_szRemark)?"无":result.m_szRemark);
        //点击图片预览
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCustomListener(0, result, position);
            }
        });
        return listItemView;
    }
}
