/*
 * Lets the user move one friend, given by the "userid" intent extra, into a different friend
 * group. loadData copies the application's group list into m_data, leaving out groups with IDs -1
 * and 1, and the list adapter draws each group with a checked icon on the friend's current group.
 * Tapping a row sends UpdateFriendGroup with the session ID. On an "ok" reply it hands an
 * UPDATE_FRIEND_GROUP packet to the application's packet handler and closes; any other reply,
 * exception or failure shows a retry toast.
 */
package cn.jalvira.activity.contacts.user;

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
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsGroupItem;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//移动好友分组
public class UpdateFriendGroupActivity extends BaseActivity {
    private MyApplication m_application;

    /**
     * The friend being moved. getLongExtra gives 0 when the "userid" extra is absent.
     */
    private Long m_ulUserID;

    /**
     * Target groups, read by both the click handler and the adapter. A row position is used
     * directly as an index into this list.
     */
    private List<ImsGroupItem> m_data;

    private ListView m_listUserGroup;
    private MyAdapter m_adapter;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_data = new ArrayList<>();
        m_ulUserID = getIntent().getLongExtra("userid", 0);
        m_adapter = new MyAdapter(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("选择分组");
        m_listUserGroup = (ListView) findViewById(R.id.list_user_group);
        m_listUserGroup.setAdapter(m_adapter);
        //用户分组点击事件
        m_listUserGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter draws m_data in order, so the tapped position selects the matching
                // group with no lookup through getItem.
                final ImsGroupItem imsGroupItem = m_data.get(position);
                if (imsGroupItem != null) {
                    m_application.m_IMCImpl.UpdateFriendGroup(m_ulUserID, imsGroupItem.m_ulGroupID, MyApplication.m_szSessionId, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            try {
                                // If the reply has no "ret" key, calling equals on null throws.
                                // The catch below turns that into the same error toast as a non-ok
                                // reply.
                                if (map.get("ret").equals("ok")) {
                                    toast("移动好友成功");
                                    // The packet is built here and passed straight to
                                    // m_application.OnC2SReceivedPacket. Its sender and receiver
                                    // fields are both the local user ID, and it carries the moved
                                    // user and the new group ID.
                                    CmdPacket cmdPacket = new CmdPacket("XNS_IM", "UPDATE_FRIEND_GROUP", m_application.GetLocalUserID(), m_application.GetLocalUserID());
                                    cmdPacket.PutAttribUL("userid", m_ulUserID);
                                    cmdPacket.PutAttribUL("groupid", imsGroupItem.m_ulGroupID);
                                    m_application.OnC2SReceivedPacket(cmdPacket);
                                    finish();
                                } else {
                                    toast("系统异常，请重试！");
                                }
                            } catch (Exception e) {
                                toast("系统异常，请重试！");
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            toast("系统异常，请重试！");
                        }
                    });
                } else {
                    toast("您要移动的分组不存在");
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Called before m_data is filled from the group list below.
        updateSuccessView();
        List<ImsGroupItem> list = m_application.GetUserGroupItem();
        for (ImsGroupItem imsGroupItem : list) {
            // Groups with IDs -1 and 1 are never offered as targets. For example, groups with IDs
            // {-1, 1, 5, 7} leave m_data holding only 5 and 7.
            if (imsGroupItem.m_ulGroupID != -1 && imsGroupItem.m_ulGroupID != 1) {
                m_data.add(imsGroupItem);
            }
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_update_friend_group;
    }

    /**
     * Reads m_data directly. getItem returns null and getItemId returns 0, so callers must index
     * m_data themselves, as the click handler does.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ViewHolder holder = null;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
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
                // The row is inflated with no parent and cached with its ViewHolder in the tag, so
                // recycled rows skip the findViewById calls.
                convertView = mInflater.inflate(R.layout.view_update_friend_group, null);
                holder.m_textUserGroupName = (TextView) convertView.findViewById(R.id.text_user_group_name);
                holder.m_imageStatus = (ImageView) convertView.findViewById(R.id.image_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImsGroupItem imsGroupItem = m_data.get(position);
            holder.m_textUserGroupName.setText(imsGroupItem.m_szGroupName);
            // The arrow is reset on every bind so that a recycled row which showed the check mark
            // loses it when it now shows another group.
            holder.m_imageStatus.setImageResource(R.mipmap.mine_arrow);
            //好友当前所在的分组显示为选中
            if (m_application.m_IMCImpl.GetUserItem(m_ulUserID)  != null) {
                // Compares the friend's cached group ID with this row's group. If the friend is
                // not in the cache, every row keeps the arrow.
                if (m_application.m_IMCImpl.GetUserItem(m_ulUserID).m_ulGroupID == imsGroupItem.m_ulGroupID) {
                    holder.m_imageStatus.setImageResource(R.mipmap.chx_click);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView m_textUserGroupName;
            public ImageView m_imageStatus;
        }
    }
}
