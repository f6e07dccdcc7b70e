/*
 * Lists expert search results, each row showing an ImsNewsWebDatas name rendered as HTML and its
 * header image. ImageLoaderUtil.setHeader with 0L is the fallback when ImagePath is empty. The
 * constructor subscribes the adapter to the default EventBus, and unregistEventbus removes that
 * subscription when the owner is done with it. Each getView call posts a HidePopEntity, and
 * onEventMainThread reacts to such events by hiding the content view through CMTool.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNewsWebDatas;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ExpertSearchAdapter extends BaseAdapter {

    private Context mContext;
    public List<ImsNewsWebDatas> m_data;
    private LayoutInflater listContainer;
    private MyApplication m_application;

    private View content;

    public ExpertSearchAdapter(BaseActivity context, List<ImsNewsWebDatas> data) {
        mContext = context;
        listContainer = LayoutInflater.from(mContext);
        EventBus.getDefault().register(this);
        m_data = data;
        m_application = (MyApplication) context.getApplication();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEventMainThread(HidePopEntity hidePopEntity) {
        // Acts only when content is set and still attached to a parent; an id of "-1" selects
        // CMTool.hideToolsFast, and any other id selects CMTool.hideTools.
        if (content != null) {
            if (content.getParent() != null) {
                if ("-1".equals(hidePopEntity.getId())) {
                    CMTool.hideToolsFast(mContext, content);
                } else {
                    CMTool.hideTools(mContext, content);
                }
            }
        }
    }

    public void unregistEventbus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getCount() {
        return m_data.size();
    }

    @Override
    public Object getItem(int position) {
        return m_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        // A new row inflates item_expertsearch and caches its two views in a ViewHolder tag; a
        // recycled row reuses that tag, so both branches leave holder pointing at this row's
        // views.
        if (convertView == null) {
            holder = new ViewHolder();
            view = listContainer.inflate(R.layout.item_expertsearch, null);
            holder.m_textName = view.findViewById(R.id.text_name);
            holder.m_headerview = view.findViewById(R.id.img_expert_header);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        ImsNewsWebDatas imsnews = m_data.get(position);
        // Fires on every row bind, and every registered HidePopEntity subscriber receives it, this
        // adapter included.
        EventBus.getDefault().post(new HidePopEntity());

        // Empty covers both null and a zero-length path, and either one takes the setHeader
        // fallback.
        if (TextUtils.isEmpty(imsnews.ImagePath)) {
            ImageLoaderUtil.setHeader(holder.m_headerview, 0L);
        } else {
            ImageLoaderUtil.defaultImage(holder.m_headerview, imsnews.ImagePath);
        }

        String name = imsnews.Name;
        // A null Name becomes an empty string so Html.fromHtml always gets text.
        if (name == null) name = "";
        holder.m_textName.setText(Html.fromHtml(name));

        return view;
    }

    class ViewHolder {
        TextView m_textName;
        ImageView m_headerview;
    }
}
