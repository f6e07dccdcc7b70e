/*
 * Binds a list of TechnologyModel entries to row views, and when a row's more icon is tapped it
 * attaches an action panel to that row whose edit entry opens one of three Find* activities in
 * draft mode. getView fills each row and wires the icon to showMore. showMore inflates the panel,
 * keeps it in m_Content and sets its click handlers. The panel's visibility runs through the
 * default EventBus: the constructor registers the adapter, and each HidePopEntity posted by
 * getView, showMore or the panel's handlers makes onEventMainThread hide m_Content if it is
 * attached. The owner must call unregisterEventBus once the adapter is no longer used.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.activity.mine.mytechnology.FindPatentActivity;
import cn.jalvira.activity.mine.mytechnology.FindServiceActivity;
import cn.jalvira.activity.mine.mytechnology.FindTechnologyActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.TechnologyModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TechMyRequireReturnAdapter extends BaseAdapter {

    /**
     * Inflater shared by row creation in getView and panel creation in showMore.
     */
    private LayoutInflater m_listContainer;
    private List<TechnologyModel> m_listItems;// 数据集合
    private Context m_Context;
    /**
     * Most recent panel built by showMore. One field serves every row, so opening a panel replaces
     * the reference, and only that panel is hidden by onEventMainThread.
     */
    private View m_Content;
    /**
     * Layout resource inflated for each new row in getView.
     */
    private int m_itemViewResource;

    public TechMyRequireReturnAdapter(Context context, List<TechnologyModel> data,
                                      int resource) {
        m_Context = context;
        m_listContainer = LayoutInflater.from(context);
        m_itemViewResource = resource;
        m_listItems = data;
        // Guards against double registration, which makes EventBus throw. Registering needs the
        // @Subscribe method below.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Until this runs, the default EventBus keeps a reference to the adapter and keeps delivering
     * HidePopEntity events to it.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no threadMode given, EventBus calls this on the posting thread. Every post in this
     * class comes from getView or a click handler, so it runs on the UI thread.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity event) {
        // Nothing is hidden until a panel exists and is still inside a row. An id of "-1" picks
        // CMTool.hideToolsFast, and any other id picks CMTool.hideTools.
        if (m_Content != null) {
            if (m_Content.getParent() != null) {
                if ("-1".equals(event.getId())) {
                    CMTool.hideToolsFast(m_Context,m_Content);
                } else {
                    CMTool.hideTools(m_Context,m_Content);
                }
            }
        }
    }

    @Override
    public int getCount() {
        // The count reads the list the caller passed in, so changes to that list show only after
        // notifyDataSetChanged.
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Lookups through the adapter get null and id 0; getView reads rows from m_listItems by
        // position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is, and only a missing one is inflated, with no parent.
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        ImageView imageViewLine = ViewHolder.get(convertView, R.id.imgage_line);
        final TechnologyModel result = m_listItems.get(position);
        //获取到list_item布局文件的每一个子项
        TextView textName = ViewHolder.get(convertView, R.id.text_name);
        TextView textType = ViewHolder.get(convertView, R.id.text_type);
        TextView textTrading = ViewHolder.get(convertView, R.id.text_trading);
        TextView textTime = ViewHolder.get(convertView, R.id.text_time);
        ImageView imageMore = ViewHolder.get(convertView, R.id.image_more);
        //给list_item布局文件的每个子项按实体类传值
        textName.setText(result.m_szTitle);
        textType.setText(result.m_szInfoType);
        // The cooperation type is shown only when non-empty. Otherwise the view is GONE, so a
        // recycled row never keeps the previous item's text.
        if (!StringUtils.isEmpty(result.m_szCooperationType) && (result.m_szCooperationType.length() > 0)) {
            textTrading.setText(result.m_szCooperationType);
            textTrading.setVisibility(View.VISIBLE);
        } else {
            textTrading.setVisibility(View.GONE);
        }
        // The stored deadline is multiplied by 1000 before formatting, e.g. 86400 is passed to
        // getDayTimes as 86400000.
        textTime.setText(CMTool.getDayTimes(result.m_ulDeadlinedate * 1000));
        // Each bind posts a hide event, so a panel still attached to a row that is being rebound
        // gets hidden.
        EventBus.getDefault().post(new HidePopEntity());
        // Final copy so the click handler can capture this row; the panel is added to the whole
        // row, not to the icon.
        final View finalConvertView = convertView;
        imageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView,result,position);
            }
        });
        return convertView;
    }

    /**
     * Posts a hide first so any earlier panel is dismissed, then builds a new one inside v. v must
     * be a ViewGroup or the cast below fails.
     */
    private void showMore(View v,TechnologyModel result,int position){
        EventBus.getDefault().post(new HidePopEntity());
        m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more,null);
        // The panel is the screen width minus 90 dp wide and fills the row's height. E.g. if Dp2Px
        // returns 270 on a 1080 px screen, the panel is 810 px wide.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)-CMTool.Dp2Px(m_Context,90),ViewGroup.LayoutParams.MATCH_PARENT);
        m_Content.setLayoutParams(params);
        ((ViewGroup)v).addView(m_Content);
        CMTool.showTools(m_Context,m_Content);
        LinearLayout layoutNone = ViewHolder.get(m_Content,R.id.layout_none);
        TextView textContact = ViewHolder.get(m_Content,R.id.text_contact);
        TextView textCollect = ViewHolder.get(m_Content,R.id.text_collect);
        // This list offers only the edit entry: the contact text becomes "修改" and the collect
        // entry is hidden.
        textContact.setText("修改");
        textCollect.setVisibility(View.GONE);
        // Tapping the panel's empty area only posts a hide event.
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
                final String szType = result.m_szType;
                // The model's type string picks the edit screen. A type matching none of the three
                // only hides the panel.
                if(szType.equals("我找专利")){
                    Intent intent = new Intent(m_Context,FindPatentActivity.class);
                    // Each Find* screen gets draft=true plus the model as a Parcelable under
                    // "model".
                    intent.putExtra("draft",true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    // m_Context must be a BaseActivity, since the following line casts it to apply
                    // the slide transition.
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else if(szType.equals("我找技术")) {
                    Intent intent = new Intent(m_Context,FindTechnologyActivity.class);
                    intent.putExtra("draft",true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else if(szType.equals("我找服务")) {
                    Intent intent = new Intent(m_Context,FindServiceActivity.class);
                    intent.putExtra("draft",true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

}
