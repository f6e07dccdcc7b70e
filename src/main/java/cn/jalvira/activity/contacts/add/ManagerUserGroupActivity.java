/*
 * Lets the user add, rename and delete the user groups held by MyApplication, listing every group
 * from index 3 onward. Each change is first sent to the server through m_IMCImpl. When the reply
 * carries ret "ok", a CmdPacket describing the change is passed to OnC2SReceivedPacket to update
 * the application's group data. Then m_listUserGroupItems is adjusted and the adapter refreshed.
 * Row position p maps to application group index p + 3. Each item's m_bIsChanged flag is the
 * shared state that decides whether its row shows the delete button.
 */
package cn.jalvira.activity.contacts.add;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsGroupItem;
import cn.jalvira.model.ImsUserItem;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ManagerUserGroupActivity extends BaseActivity {
    private LinearLayout m_layoutAdd;
    private ListView m_listGroup;
    private MyAdapter m_adapter;
    /**
     * Holds the application's group objects from index 3 onward, so rows built at start share
     * objects with the application list; adapter positions index this list.
     */
    private List<ImsGroupItem> m_listUserGroupItems;
    private MyApplication m_application;
    /**
     * Kept in a field because the asynchronous AddUserGroup callback reads it to build the packet
     * and the new row after the dialog has closed.
     */
    private String m_szUserGroupName;

    @Override
    public int getMainLayout() {
        return R.layout.activity_manage_group;
    }

    @Override
    protected void initVariables() {
        // Cast to MyApplication to reach GetUserGroupItem, m_IMCImpl, GetLocalUserID and
        // OnC2SReceivedPacket, which every handler below uses.
        m_application = (MyApplication) getApplication();
        m_adapter = new MyAdapter(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_layoutAdd = (LinearLayout) findViewById(R.id.layout_add);
        m_listGroup = (ListView) findViewById(R.id.list_group_manager);
        setTitle("分组管理");

        // The right button's clicks arrive in action_Right1, and the back button is hidden, so
        // leaving goes through that button.
        setTvRight1("完成");
        setShowRight1(true);
        setShowBack(false);
        TextView add_tv = (TextView) findViewById(R.id.text_add);
        add_tv.setText("添加分组");
        m_listUserGroupItems = new ArrayList<>();
        // the first three groups are not listed for editing; list index i maps to group index i + 3
        for (int i = 3; i < m_application.GetUserGroupItem().size(); i++) {
            ImsGroupItem imsGroupItem = m_application.GetUserGroupItem().get(i);
            // Clears leftover flags on the shared group objects so no row opens with its delete
            // button showing.
            imsGroupItem.m_bIsChanged = false;
            m_listUserGroupItems.add(imsGroupItem);
        }
        m_listGroup.setAdapter(m_adapter);
        m_layoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = getLayoutInflater();
                View view = layoutInflater.inflate(R.layout.dialog_edit, (ViewGroup) findViewById(R.id.dialog_edit));
                final EditText editText = (EditText) view.findViewById(R.id.edittext_add);
                // LengthFilter stops typing past 10 characters; the length check in the confirm
                // handler repeats the same limit.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                editText.setHint("最多10字");
                AlertDialog.Builder builder = new AlertDialog.Builder(ManagerUserGroupActivity.this);
                builder.setTitle("输入要添加的分组名")
                        .setView(view);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_szUserGroupName = editText.getText().toString();
                        if (m_szUserGroupName.length() > 10) {
                            toast("群组长度不能超过10个字");
                            return;
                        }
                        // An empty name closes the dialog with no request and no message.
                        if (m_szUserGroupName != null && !m_szUserGroupName.equals("")) {
                            List<ImsGroupItem> listUserGroupItems = m_application.GetUserGroupItem();
                            // Duplicates are checked against all application groups, including the
                            // three not listed, by exact case-sensitive string match.
                            for (ImsGroupItem item : listUserGroupItems) {
                                if (item.m_szGroupName.equals(m_szUserGroupName)) {
                                    toast("已存在该分组");
                                    return;
                                }
                            }
                            // Passes 0L as the group id for a new group; the rename path calls the
                            // same method with an existing id.
                            m_application.m_IMCImpl.AddUserGroup(m_szUserGroupName, 0L, MyApplication.m_szSessionId, new ResultMapCallBack() {
                                @Override
                                public void onSuccess(Map<String, Object> data) {
                                    try {
                                        // A missing "ret" key throws here and lands in the catch
                                        // below, giving the same generic error toast as a non-"ok"
                                        // reply.
                                        if (((String) data.get("ret")).equals("ok")) {

                                            CmdPacket packet = new CmdPacket("XNS_IM", "GROUP_ITEM",
                                                    m_application.GetLocalUserID(),
                                                    m_application.GetLocalUserID());
                                            packet.PutAttrib("groupname", m_szUserGroupName);
                                            // The returned group id comes as a Double, as numbers
                                            // do when parsed from JSON, and is narrowed to int;
                                            // for example 42.0 becomes 42.
                                            packet.PutAttribUL("groupid", (int) ((Double) data.get("groupid")).doubleValue());
                                            // Hands the GROUP_ITEM packet to the application so
                                            // its group list gains the new group; the rename and
                                            // delete paths update it the same way.
                                            m_application.OnC2SReceivedPacket(packet);

                                            toast("创建分组成功");

                                            // Reads the id from the application list at local size
                                            // + 2; with 2 groups listed that is index 4.
                                            ImsGroupItem groupItem = new ImsGroupItem(
                                                    m_application.GetUserGroupItem().get(m_listUserGroupItems.size() + 2).m_ulGroupID,
                                                    m_szUserGroupName);
                                            m_listUserGroupItems.add(groupItem);

                                            m_adapter.notifyDataSetChanged();
                                        } else {
                                            toast("系统异常，请重试！");
                                        }
                                    } catch (Exception exception) {
                                        toast("系统异常，请重试！");
                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                    toast("系统异常，请重试！");
                                }
                            });
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    public class MyAdapter extends BaseAdapter {
        /**
         * Defaults to the application context; the one-argument constructor used in initVariables
         * replaces it with the activity.
         */
        Context context = getApplication();
        /**
         * Only the delete handler writes this field, resetting it to false; the rename handler
         * uses its own local variable of the same name.
         */
        boolean isShown = false;

        public MyAdapter() {
        }

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return m_listUserGroupItems.size();
        }

        @Override
        public Object getItem(int i) {
            return m_listUserGroupItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id because the items have no separate stable
            // key.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Recycles row views: a view is inflated and its children looked up once, then the
            // holder is fetched from the tag on later binds.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_manager_group, null);
                viewHolder.strName = (TextView) view.findViewById(R.id.text_groupname);
                viewHolder.imgDelete = (ImageView) view.findViewById(R.id.img_delete);
                viewHolder.layoutName = (LinearLayout) view.findViewById(R.id.layout_groupname);
                viewHolder.layoutCancel = (Button) view.findViewById(R.id.layout_cancel);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Final copy so the anonymous listeners below can use the holder of the row being
            // bound.
            final ViewHolder viewHolder2 = viewHolder;
            final ImsGroupItem imsGroupItem = (ImsGroupItem) getItem(position);
            viewHolder2.strName.setText(imsGroupItem.m_szGroupName);
            // Listeners are set again on each bind so they capture this bind's position and item,
            // not those of the row the view last showed.
            viewHolder2.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the tapped row's flag and clears every other, so one tap shows its
                    // delete button and a second tap hides it.
                    for (ImsGroupItem item : m_listUserGroupItems) {
                        if (item.equals(imsGroupItem)) {
                            item.m_bIsChanged = !item.m_bIsChanged;
                        } else {
                            item.m_bIsChanged = false;
                        }
                    }
                    m_adapter.notifyDataSetChanged();
                }
            });
            viewHolder.layoutName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a name while any delete button is open only closes the buttons; the
                    // rename dialog opens only when no row was flagged.
                    notifyDataSetChanged();
                    boolean isShown = false;
                    for (ImsGroupItem imsItem : m_listUserGroupItems) {
                        if (imsItem.m_bIsChanged) {
                            isShown = true;
                        }
                        imsItem.m_bIsChanged = false;
                    }
                    if (!isShown) {

                        LayoutInflater layoutInflater = getLayoutInflater();
                        View view = layoutInflater.inflate(R.layout.dialog_edit, (ViewGroup) findViewById(R.id.dialog_edit));
                        final EditText editText = (EditText) view.findViewById(R.id.edittext_add);
                        // Prefills the current trimmed name and puts the cursor at its end so the
                        // user can edit it in place.
                        editText.setText(viewHolder2.strName.getText().toString().trim());
                        editText.setSelection(viewHolder2.strName.getText().toString().trim().length());
                        editText.setHint("最多10字");
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                        AlertDialog.Builder builder = new AlertDialog.Builder(ManagerUserGroupActivity.this);
                        builder.setTitle("输入新组名").setView(view);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String szUserGroupName = editText.getText().toString();
                                if (szUserGroupName.length() > 10) {
                                    toast("群组长度不能超过10个字");
                                    return;
                                }
                                if (szUserGroupName != null && !szUserGroupName.equals("")) {
                                    List<ImsGroupItem> listUserGroupItems = m_application.GetUserGroupItem();
                                    // Any match ends the rename. If the match is the row's own
                                    // current name, it ends silently; otherwise a duplicate toast
                                    // is shown.
                                    for (ImsGroupItem item : listUserGroupItems) {
                                        if (item.m_szGroupName.equals(szUserGroupName)) {
                                            if (!imsGroupItem.m_szGroupName.equals(item.m_szGroupName)) {
                                                toast("已存在该分组");
                                            }
                                            return;
                                        }
                                    }
                                    // Rename goes through AddUserGroup with the row's existing
                                    // group id, looked up at position + 3 in the application list.
                                    m_application.m_IMCImpl.AddUserGroup(szUserGroupName, m_application.GetUserGroupItem().get(position + 3).m_ulGroupID, MyApplication.m_szSessionId, new ResultMapCallBack() {
                                        @Override
                                        public void onSuccess(Map<String, Object> data) {
                                            try {
                                                if (((String) data.get("ret")).equals("ok")) {
                                                    CmdPacket packet = new CmdPacket("XNS_IM", "UPDATE_GROUP",
                                                            m_application.GetLocalUserID(),
                                                            m_application.GetLocalUserID());
                                                    // Uses the same position + 3 lookup as the request,
                                                    // so the packet names the group that was renamed.
                                                    packet.PutAttribUL("groupid", m_application.GetUserGroupItem().get(position + 3).m_ulGroupID);
                                                    packet.PutAttrib("groupname", szUserGroupName);
                                                    m_application.OnC2SReceivedPacket(packet);
                                                    toast("修改组名成功");
                                                    // Sets the name on both the application entry and
                                                    // the row's item; for rows loaded at start these are
                                                    // the same object.
                                                    m_application.GetUserGroupItem().get(position + 3).m_szGroupName = szUserGroupName;
                                                    ((ImsGroupItem) MyAdapter.this.getItem(position)).m_szGroupName = szUserGroupName;
                                                    m_adapter.notifyDataSetChanged();
                                                } else {
                                                    toast("系统异常，请重试！");
                                                }
                                            } catch (Exception exception) {
                                                toast("系统异常，请重试！");
                                            }
                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            toast("系统异常，请重试！");
                                        }
                                    });
                                }
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.create();
                        builder.show();
                    }
                }
            });
            viewHolder2.layoutCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the group's members by id before anything is sent, so a non-empty
                    // group never reaches the delete request.
                    List<ImsUserItem> listUserItems = m_application.m_IMCImpl.GetUserItemList(m_application.GetUserGroupItem().get(position + 3).m_ulGroupID);
                    isShown = false;
                    if (m_application.GetUserGroupItem() != null) {
                        // a group that still contains users cannot be deleted
                        for (ImsUserItem item : listUserItems) {
                            toast("该分组下存在用户，不能删除。");
                            viewHolder2.layoutCancel.setVisibility(View.GONE);
                            return;
                        }
                    }
                    // Captured in a final local so the success callback puts the same id into the
                    // DELETE_GROUP packet that was sent to the server.
                    final long groupid = m_application.GetUserGroupItem().get(position + 3).m_ulGroupID;
                    m_application.m_IMCImpl.DeleteUserGroup(groupid, MyApplication.m_szSessionId, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> data) {
                            try {
                                if (data.get("ret").equals("ok")) {
                                    CmdPacket packet = new CmdPacket("XNS_IM", "DELETE_GROUP",
                                            m_application.GetLocalUserID(),
                                            m_application.GetLocalUserID());
                                    packet.PutAttribUL("groupid", groupid);
                                    m_application.OnC2SReceivedPacket(packet);

                                    // Removes the row at the position captured when the view was
                                    // bound, and only after the server replied "ok".
                                    m_listUserGroupItems.remove(m_listUserGroupItems.get(position));
                                    m_adapter.notifyDataSetChanged();
                                    toast("删除分组成功");
                                } else
                                    toast("系统异常，请重试！");
                            } catch (Exception exception) {
                                toast("系统异常，请重试！");
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            toast("系统异常，请重试！");
                        }
                    });
                }
            });
            // Visibility is set on every bind because a recycled view still carries the previous
            // row's state.
            if (imsGroupItem.m_bIsChanged) {
                viewHolder2.layoutCancel.setVisibility(View.VISIBLE);
            } else {
                viewHolder2.layoutCancel.setVisibility(View.GONE);
            }

            return view;
        }

        public class ViewHolder {
            private TextView strName;
            private ImageView imgDelete;
            private LinearLayout layoutName;
            private Button layoutCancel;
        }
    }

    @Override
    public void action_Right1(View view) {
        // The "完成" button ends the screen through onBtnCancel.
        onBtnCancel();
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so this exit uses the in_from_top and out_to_bottom
        // animations instead of the default.
        overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
    }
}
