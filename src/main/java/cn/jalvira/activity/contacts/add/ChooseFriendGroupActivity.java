/*
 * Lets the user pick one of their friend groups and reports the choice over EventBus instead of as
 * an activity result. loadData copies the groups from GetUserGroupItem into m_data, skipping ids
 * -1 and 1, and the adapter renders that list. The row whose id equals m_ulGroupID, taken from the
 * "groupid" extra, gets the check icon. Tapping a row stores its id, and finishPage posts it as a
 * "USERGROUPID" event, which AddFriendInfoActivity handles, then closes the screen.
 */
package cn.jalvira.activity.contacts.add;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsGroupItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseFriendGroupActivity extends BaseActivity {
    private MyApplication m_application;
    private List<ImsGroupItem> m_data;
    private MyAdapter m_adapter;
    private ListView m_listUserGroup;
    /**
     * Currently selected group id; 0 when the extra is absent, so no row is checked unless a group
     * has id 0.
     */
    private long m_ulGroupID;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) this.getApplication();
        m_data = new ArrayList<>();
        m_ulGroupID = getIntent().getLongExtra("groupid", 0);
        m_adapter = new MyAdapter(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("选择分组");
        m_listUserGroup = (ListView) findViewById(R.id.list_user_group);
        m_listUserGroup.setAdapter(m_adapter);
        m_listUserGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // Reads m_data directly because the adapter's getItem always returns null.
                ImsGroupItem groupItem = m_data.get(position);
                if (groupItem != null) {
                    m_ulGroupID = groupItem.m_ulGroupID;
                    finishPage();
                } else {
                    toast("您要移动的分组不存在");
                }
            }
        });
    }

    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Reassigned on every getView call; it holds no state between rows.
         */
        private ViewHolder holder=null;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return m_data.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.view_update_friend_group, null);
                holder.m_textUserGroupName = (TextView) convertView.findViewById(R.id.text_user_group_name);
                holder.m_imageStatus = (ImageView) convertView.findViewById(R.id.image_status);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            ImsGroupItem groupItem = m_data.get(position);
            holder.m_textUserGroupName.setText(groupItem.m_szGroupName);
            // Resets to the arrow first because a recycled row may still show the check icon from
            // another group.
            holder.m_imageStatus.setImageResource(R.mipmap.mine_arrow);
            if(m_ulGroupID == groupItem.m_ulGroupID){
                holder.m_imageStatus.setImageResource(R.mipmap.chx_click);
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView m_textUserGroupName;
            public ImageView m_imageStatus;
        }
    }

    /**
     * 发送所选分组并关闭页面
     */
    private void finishPage() {
        // The id is narrowed to int for EventBaseModel, so an id outside int range would not
        // arrive unchanged.
        EventBus.getDefault().post(new EventBaseModel("USERGROUPID", (int) m_ulGroupID));
        finish();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
        // Groups with id -1 or 1 are never offered as choices.
        List<ImsGroupItem> groups = m_application.GetUserGroupItem();
        for (ImsGroupItem groupItem : groups){
            if(groupItem.m_ulGroupID!=-1&&groupItem.m_ulGroupID!=1){
                m_data.add(groupItem);
            }
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_update_friend_group;
    }
}
