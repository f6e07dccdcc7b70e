package cn.jalvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.ToDoModel;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class ServerMsgListAdapter extends BaseAdapter {

    private Context m_context;
    private LayoutInflater m_listContainer; // 用来控制ListView的显示
    private int m_itemViewResource;
    private List<ToDoModel> m_listItems;
    private MyApplication m_application;

    public ServerMsgListAdapter(Context context, List<ToDoModel> listItems, int resource, ICustomListener listener) {
        m_context = context;
        m_listContainer = LayoutInflater.from(m_context);
        m_itemViewResource = resource;
        m_listItems = listItems;
        // Throws ClassCastException if the context is not a BaseActivity or its application is not
        // a MyApplication.
        m_application = (MyApplication) ((BaseActivity) context).getApplication();
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        View listItemView = null;
        // Reuses the recycled row if given; otherwise inflates the configured row layout.
        if (convertView == null) {
            listItemView = m_listContainer.inflate(m_itemViewResource, null);
        } else {
            listItemView = convertView;
        }

        ImageView imageIcon = ViewHolder.get(listItemView, R.id.image_icon);
        TextView textTitle = ViewHolder.get(listItemView, R.id.text_title);
        TextView textContent = ViewHolder.get(listItemView, R.id.text_content);
        TextView textTime = ViewHolder.get(listItemView, R.id.text_time);

        TextView textState = ViewHolder.get(listItemView, R.id.text_state);
        TextView textForward = ViewHolder.get(listItemView, R.id.text_forward);
        TextView textMore = ViewHolder.get(listItemView, R.id.text_more);

        ToDoModel result = m_listItems.get(position);
        textTitle.setText(result.title);
        textContent.setText(result.message);
        // The stored time is passed to CMTool.getMinutesTime, and its result is shown as given.
        textTime.setText(CMTool.getMinutesTime(result.time));
        // Every row passes the same key and the same fallback icon, whatever the item holds.
        ImageLoaderUtil.defaultImage(imageIcon, "BULLETIN_SERVICE_APPLY", R.mipmap.icon_contract);

        // Resets visibility and text on each bind, so a recycled row ends up in the same state
        // whichever item it showed before.
        textState.setVisibility(View.GONE);
        textMore.setVisibility(View.VISIBLE);
        textMore.setText("查看详情>>");
        return listItemView;
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list, since it indexes the
        // list directly.
        return m_listItems.get(position);
    }
}
