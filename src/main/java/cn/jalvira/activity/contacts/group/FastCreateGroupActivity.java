/*
 * Lets the user pick contacts from friend groups in an expandable list or from a name search, then
 * starts a group chat with them. Both lists and both click handlers share one selection state, the
 * parallel lists m_listSelect and m_listSelectName, so a pick made in one view shows as checked in
 * the other. Confirming with no pick shows a toast. With one pick it opens that contact. With more
 * it asks for confirmation and sends a fast-create request holding the local user plus every pick.
 * On success the new groups are added to the application's group manager, an event is posted and
 * the group conversation opens. initVariables must run before initViews, which attaches the
 * adapters that initVariables builds.
 */
package cn.jalvira.activity.contacts.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IGroupResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ImsGroupItem;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.model.ImsUserItem;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.cmdpacket.CmdPacketToModel;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.EditTextWithDel;
import cn.jalvira.viewModel.UtilModel;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FastCreateGroupActivity extends BaseActivity {
    private MyApplication m_application;
    private String m_szUserids = "";//创建群聊用到的用户id集合
    private String m_szUsenames = "";//创建群聊用到的用户名称集合

    /**
     * User IDs whose rows cannot be toggled by a click; both adapters draw them with the fixed
     * chx_click_s checkbox drawable instead of the normal one.
     */
    private List<Long> m_listMemberID;

    /**
     * Handler for the right title button. The button is disabled first so a second tap cannot
     * start a second request. It is enabled again on an empty selection, on dialog cancel or
     * dismiss, on request failure and on success. With exactly one pick no group is made: the
     * contact is opened and the activity finishes.
     */
    public void action_Right1(View view) {
        m_textRight1.setClickable(false);
        if (m_listSelect.size() == 0) {
            toast("请选择要添加的群成员");
            m_textRight1.setClickable(true);
        } else if (m_listSelect.size() == 1) {
            CMTool.jumpContact(FastCreateGroupActivity.this, m_listSelect.get(0));
            finish();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("添加群成员");
            dialog.setMessage("添加所选群成员？");
            dialog.setPositiveButton("确认",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Both strings are rebuilt from scratch on each confirm, so a repeated
                            // confirm does not append twice. With local user "Ann" (ID 5) and
                            // picks "Bob"/7 and "Cy"/9, names become "Ann,Bob,Cy" and IDs "5,7,9".
                            m_szUsenames = m_application.GetLocalUserInfo().m_szNickName;
                            m_szUserids = "" + m_application.GetLocalUserID();
                            for (String nickname : m_listSelectName) {
                                m_szUsenames = m_szUsenames + "," + nickname;
                            }

                            for (long ai : m_listSelect) {
                                m_szUserids = m_szUserids + "," + ai;
                            }
                            // The group name is capped at its first 20 characters plus "...", so
                            // it is at most 23 characters long; the ID string is never cut.
                            if (m_szUsenames.length() > 20) {
                                m_szUsenames = m_szUsenames.substring(0, 20) + "...";
                            }
                            FastCreateGroup(m_szUsenames, m_szUserids);
                        }
                    });
            dialog.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            m_textRight1.setClickable(true);
                        }
                    });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    m_textRight1.setClickable(true);
                }
            });
            dialog.create();
            dialog.show();
        }
    }

    /** 快速创建群聊 */
    private void FastCreateGroup(String GroupName, String UserIDs) {
        // Sends the comma-joined IDs, the group name and the session ID to the create-group
        // endpoint through UtilModel.FetchList, which reports back through the callback below.
        UtilModel.FetchList(this,
                UtilHttpRequest.getIGroupResource().FastCreateGroup(UserIDs, GroupName, MyApplication.m_szSessionId),
                new ResultArrayCallBackNew() {
                    public void onSuccess(ArrayList arrayList) {
                        List<CmdPacket> lsit = CmdPacketToModel.onFetchCmdPacket(arrayList);
                        // Each returned packet becomes one ImsGroupInfo; the last one built is
                        // what the conversation is opened for. An empty packet list leads to
                        // nothing further: no toast and no navigation.
                        if (lsit.size() > 0) {
                            ImsGroupInfo imsGroupInfo = null;
                            toast("创建成功");
                            for (CmdPacket item : lsit) {
                                imsGroupInfo = new ImsGroupInfo();
                                // The packet fills the object first. The lines after it then
                                // overwrite creator, name, type and the remaining fields with
                                // local values.
                                m_application.m_GroupMgrImpl.PopCmdPacketToImsGroupInfo(item, imsGroupInfo);
                                imsGroupInfo.m_ulCreatorID = m_application.GetLocalUserID();
                                imsGroupInfo.m_szGroupName = GroupName;
                                imsGroupInfo.m_ulGroupType = CMTool.getGroupTypeID("");
                                imsGroupInfo.m_ulGroupHeader = 0;
                                imsGroupInfo.m_szBulletin = "";
                                imsGroupInfo.m_szTheme = "";
                                imsGroupInfo.m_szGroupProvince = "";
                                imsGroupInfo.m_szGroupCity = "";
                                // 100 * 1024 * 1024 evaluates to 104,857,600, well within int
                                // range.
                                imsGroupInfo.m_ulGroupFileSpace = 100 * 1024 * 1024;
                                imsGroupInfo.m_ulGroupFileUsed = 0;
                                // Added straight into the group manager's list so the new group is
                                // known locally without a reload.
                                m_application.m_GroupMgrImpl.GetGroupItem().add(imsGroupInfo);
                            }
                            CreateSuccessfinish(imsGroupInfo);
                        }
                    }

                    @Override
                    public void onFailure(String exception) {
                        m_textRight1.setClickable(true);
                        toast("系统异常，请重试！");
                    }
                });
    }

    /**
     * Ends the flow after a successful create. It posts a "CreateGroupSuccess" event, opens the
     * group conversation and closes this screen.
     */
    private void CreateSuccessfinish(ImsGroupInfo imsGroupInfo) {
        m_textRight1.setClickable(true);
        //发布创建群聊成功事件
        EventBus.getDefault().post(new EventBaseModel("CreateGroupSuccess"));
        //跳转到聊天界面
        Uri uri = Uri.parse("rong://" + getApplicationInfo().processName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                .appendQueryParameter("targetId", imsGroupInfo.m_ulGroupID + "")
                .appendQueryParameter("title", imsGroupInfo.m_szGroupName).build();
        // The URI has the scheme rong, the process name as host, and the path conversation/ plus
        // the lowercased GROUP type name. It carries targetId set to the group ID and title set to
        // the group name, both as query parameters that the URI builder encodes.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("isGroup", true);
        jumpActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        // Redraws the friend list on return so checkbox states match the current selection lists.
        super.onResume();
        if (m_adapterFriend != null) {
            m_adapterFriend.notifyDataSetChanged();
        }
    }

    private EditTextWithDel m_editSearch;
    private ListView m_listSearch;
    private ExpandableListView m_listFriend;

    /**
     * Selected user IDs. The list is kept in step with m_listSelectName by adding and removing
     * both together in every click handler.
     */
    private List<Long> m_listSelect;
    private List<String> m_listSelectName;

    /**
     * Friend groups shown as the expandable list's headers, after filtering and reordering in
     * initVariables.
     */
    private List<ImsGroupItem> m_listUserGroupItems;

    private SearchAdapter m_adapterSearch;
    private MyFriendAdapter m_adapterFriend;

    /**
     * Current search matches that back SearchAdapter; search() refills the list.
     */
    private List<ImsUserInfo> m_listSearchFriend;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) this.getApplication();
        m_listSelect = new ArrayList<Long>();
        m_listSelectName = new ArrayList<String>();
        m_listMemberID = new ArrayList<Long>();
        m_listUserGroupItems = new ArrayList<ImsGroupItem>();
        m_listSearchFriend = new ArrayList<ImsUserInfo>();

        // A caller can preselect one friend. A missing "friendid" extra reads as 0, and a missing
        // or empty name also skips the preselect.
        long fid = getIntent().getLongExtra("friendid", 0);
        String fname = getIntent().getStringExtra("friendname");
        if (fid > 0 && !StringUtils.isEmpty(fname)) {
            m_listSelect.add(fid);
            m_listSelectName.add(fname);
        }
        for (ImsGroupItem imsGroupItem : m_application.GetUserGroupItem()) {
            // Only groups with an ID of -1 or lower are left out of the list.
            if (imsGroupItem.m_ulGroupID > -1) {
                m_listUserGroupItems.add(imsGroupItem);
            }
        }
        // 把第二个分组移到列表末尾
        if (m_listUserGroupItems.size() > 1) {
            // For example [A, B, C] becomes [A, C, B]; with fewer than two groups nothing moves.
            ImsGroupItem item = m_listUserGroupItems.get(1);
            m_listUserGroupItems.remove(1);
            m_listUserGroupItems.add(item);
        }
        // Both adapters read the activity's lists directly, so these must exist before the
        // adapters are used.
        m_adapterFriend = new MyFriendAdapter(m_application, this);
        m_adapterSearch = new SearchAdapter(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("发起群聊");
        setShowRight1(true);
        setTvRight1("确认");
        m_editSearch = (EditTextWithDel) getViewById(R.id.edit_search);

        m_listSearch = (ListView) getViewById(R.id.list_search);
        m_listSearch.setAdapter(m_adapterSearch);

        m_listFriend = (ExpandableListView) findViewById(R.id.list_friend);
        m_listFriend.setAdapter(m_adapterFriend);
        m_listFriend.setGroupIndicator(null);
        m_listFriend.setDivider(null);

        // When the search box is cleared through its delete control, the soft keyboard is hidden.
        // The hide is posted to the main looper, so it runs after the current event finishes.
        m_editSearch.setOnClear(new EditTextWithDel.onClear() {
            public void onChanged() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
            }

        });
        // Tapping a search result toggles that user's selection unless the ID is in
        // m_listMemberID. uid is a primitive long, so remove resolves to remove(Object) through
        // boxing and drops the value rather than an index. The name list drops its first equal
        // string.
        m_listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                ImsUserInfo imsUserInfo = m_listSearchFriend.get(position);
                if (imsUserInfo != null) {
                    long uid = imsUserInfo.m_ulUserID;
                    String nickname = imsUserInfo.m_szNickName;
                    if (m_listMemberID.contains(uid)) {
                        return;
                    }
                    if (m_listSelect.contains(uid)) {
                        m_listSelect.remove(uid);
                        m_listSelectName.remove(nickname);
                    } else {
                        m_listSelect.add(uid);
                        m_listSelectName.add(nickname);
                    }
                }
                m_adapterSearch.notifyDataSetChanged();
            }
        });
        // Same toggle as the search list, on the friend tree. It returns true in every case so the
        // click counts as handled and nothing else acts on it.
        m_listFriend.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                ImsUserInfo imsUserInfo = (ImsUserInfo) m_adapterFriend.getChild(groupPosition, childPosition);
                if (imsUserInfo != null) {
                    long uid = imsUserInfo.m_ulUserID;
                    String nickname = imsUserInfo.m_szNickName;
                    if (m_listMemberID.contains(uid)) {
                        return true;
                    }
                    if (m_listSelect.contains(uid)) {
                        m_listSelect.remove(uid);
                        m_listSelectName.remove(nickname);
                    } else {
                        m_listSelect.add(uid);
                        m_listSelectName.add(nickname);
                    }
                }
                m_adapterFriend.notifyDataSetChanged();
                return true;
            }

        });

        m_editSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any non-empty text switches to the search list and searches the trimmed text; empty
            // text goes back to the friend tree and redraws it. Text of spaces only is non-empty
            // but trims to "", which every name contains, so every user is listed.
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    search(s.toString().trim());
                    m_listSearch.setVisibility(View.VISIBLE);
                    m_listFriend.setVisibility(View.GONE);
                } else {
                    m_listSearch.setVisibility(View.GONE);
                    m_listFriend.setVisibility(View.VISIBLE);
                    m_adapterFriend.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The last search key, read by SearchAdapter to highlight matches. Being static, it is shared
     * by every instance and keeps its value after the activity ends.
     */
    private static String m_key = "";

    /**
     * Rebuilds m_listSearchFriend from the IMC user list, keeping users whose nickname or user
     * name contains the key. The match is case-sensitive: "an" matches "Dana" but not "ANN". If
     * the user list is null the old results stay, though the adapter is still refreshed.
     */
    private void search(String key) {
        m_key = key;
        if (m_application.m_IMCImpl.getImsUserInfoList() != null) {
            String filter = key.trim();
            m_listSearchFriend.clear();
            for (ImsUserInfo imsUserInfo : m_application.m_IMCImpl.getImsUserInfoList()) {
                if (imsUserInfo.m_szNickName.contains(filter) || imsUserInfo.m_szUserName.contains(filter)) {
                    m_listSearchFriend.add(imsUserInfo);
                }
            }
        }
        m_adapterSearch.notifyDataSetChanged();
        updateSuccessView();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * Back while searching clears the text, which fires the watcher, and shows the friend tree
     * again. That branch returns without calling super, so the activity stays open. Back from the
     * friend tree finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (m_listSearch.getVisibility() == View.VISIBLE) {
                m_editSearch.setText("");
                m_listSearch.setVisibility(View.GONE);
                m_listFriend.setVisibility(View.VISIBLE);
                m_adapterFriend.notifyDataSetChanged();
                return false;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Headers come from m_listUserGroupItems and children from m_application.GetUserItem for each
     * header's group ID. IDs are plain positions, which is why hasStableIds reports false.
     */
    public class MyFriendAdapter extends BaseExpandableListAdapter {
        private MyApplication m_application;
        private FastCreateGroupActivity m_context;

        public MyFriendAdapter(MyApplication application, FastCreateGroupActivity context) {
            this.m_application = application;
            this.m_context = context;
        }

        public Object getGroup(int groupPosition) {
            return m_listUserGroupItems.get(groupPosition);
        }

        public int getGroupCount() {
            return m_listUserGroupItems.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            FriendGroupHolder holder = null;
            if (convertView == null) {
                holder = new FriendGroupHolder();
                // The unread-count badge is hidden only when a view is first inflated; recycled
                // views keep it hidden because this layout never shows it again.
                convertView = m_context.getLayoutInflater().inflate(R.layout.contact_friend_group_list, null);
                holder.m_textIcon = (ImageView) convertView.findViewById(R.id.image_icon);
                holder.m_textName = (TextView) convertView.findViewById(R.id.text_name);
                View unReadCountView = convertView.findViewById(R.id.messages_count);
                unReadCountView.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (FriendGroupHolder) convertView.getTag();
            }
            // The arrow image follows the expanded state on every bind, because a recycled header
            // may have belonged to a group in the other state.
            if (isExpanded) {
                holder.m_textIcon.setImageResource(R.mipmap.arrow_group_expand);
            } else {
                holder.m_textIcon.setImageResource(R.mipmap.arrow_group);
            }
            ImsGroupItem imsGroupItem = m_listUserGroupItems.get(groupPosition);
            holder.m_textName.setText(imsGroupItem.m_szGroupName);

            return convertView;
        }

        public boolean hasStableIds() {
            return false;
        }

        /**
         * The child count is fetched from the application on every call, so it reflects changes to
         * a friend group without any copy held here.
         */
        public int getChildrenCount(int groupPosition) {
            ImsGroupItem imsGroupItem = m_listUserGroupItems.get(groupPosition);
            return m_application.GetUserItem(imsGroupItem.m_ulGroupID).size();
        }

        /**
         * Returns the row's ImsUserInfo, which may be null; the child click handler checks for
         * that before toggling.
         */
        public Object getChild(int groupPosition, int childPosition) {
            ImsGroupItem imsGroupItem = m_listUserGroupItems.get(groupPosition);
            return m_application.GetUserItem(imsGroupItem.m_ulGroupID).get(childPosition).m_ImsUserInfo;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            FriendUserHolder holder = null;
            if (convertView == null) {
                holder = new FriendUserHolder();
                convertView = m_context.getLayoutInflater().inflate(R.layout.invite_group_user_list, null);

                holder.m_cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
                holder.m_viewHeader = (ImageView) convertView.findViewById(R.id.view_header);
                holder.m_textNickName = (TextView) convertView.findViewById(R.id.text_nickname);
                convertView.setTag(holder);
            } else {
                holder = (FriendUserHolder) convertView.getTag();
            }
            ImsGroupItem item = m_listUserGroupItems.get(groupPosition);
            ImsUserInfo info = m_application.GetUserItem(item.m_ulGroupID).get(childPosition).m_ImsUserInfo;

            // Both the drawable and the checked state are set on every bind, in each branch. A
            // recycled row would otherwise keep the previous user's checkbox.
            if (info != null) {
                if (m_listMemberID.contains(info.m_ulUserID)) {
                    holder.m_cbSelect.setButtonDrawable(R.mipmap.chx_click_s);
                } else {
                    holder.m_cbSelect.setButtonDrawable(R.drawable.btn_check_item_bg);
                }
                if (m_listSelect.contains(info.m_ulUserID)) {
                    holder.m_cbSelect.setChecked(true);
                } else {
                    holder.m_cbSelect.setChecked(false);
                }
                ImageLoaderUtil.setHeader(holder.m_viewHeader, info);
                holder.m_textNickName.setText(info.m_szNickName);
            }
            return convertView;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Caches a header's child views in the view tag so reuse skips findViewById.
         */
        private final class FriendGroupHolder {
            public ImageView m_textIcon;
            public TextView m_textName;
        }

        /**
         * Caches a friend row's checkbox, avatar and nickname views in the view tag for reuse.
         */
        private final class FriendUserHolder {
            public CheckBox m_cbSelect;
            public ImageView m_viewHeader;
            public TextView m_textNickName;
        }
    }

    /**
     * Flat list of search results from m_listSearchFriend, with the same row layout and selection
     * drawing as the friend tree.
     */
    public class SearchAdapter extends BaseAdapter {

        private FastCreateGroupActivity m_context;

        public SearchAdapter(FastCreateGroupActivity context) {
            this.m_context = context;
        }

        public int getCount() {
            return m_listSearchFriend.size();
        }

        public Object getItem(int position) {
            return m_listSearchFriend.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            FriendUserHolder holder = null;
            if (convertView == null) {
                holder = new FriendUserHolder();
                convertView = m_context.getLayoutInflater().inflate(R.layout.invite_group_user_list, null);
                holder.m_cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
                holder.m_viewHeader = (ImageView) convertView.findViewById(R.id.view_header);
                holder.m_textNickName = (TextView) convertView.findViewById(R.id.text_nickname);
                convertView.setTag(holder);
            } else {
                holder = (FriendUserHolder) convertView.getTag();
            }
            // As in the friend tree, drawable and checked state are set in each branch so recycled
            // rows show the right state.
            ImsUserInfo info = m_listSearchFriend.get(position);
            if (info != null) {

                if (m_listMemberID.contains(info.m_ulUserID)) {
                    holder.m_cbSelect.setButtonDrawable(R.mipmap.chx_click_s);
                } else {
                    holder.m_cbSelect.setButtonDrawable(R.drawable.btn_check_item_bg);
                }
                if (m_listSelect.contains(info.m_ulUserID)) {
                    holder.m_cbSelect.setChecked(true);
                } else {
                    holder.m_cbSelect.setChecked(false);
                }

                ImageLoaderUtil.setHeader(holder.m_viewHeader, info);
                String nickName = info.m_szNickName;
                String userName = info.m_szUserName;
                // 高亮显示搜索关键字
                String NewNickName = nickName.replace(m_key, CMTool.SetRedText(m_key));
                // Every occurrence of m_key is wrapped in the markup from CMTool.SetRedText, and
                // Html.fromHtml renders it. For nickname "Dana", user name "dan01" and key "an",
                // the row reads Dana(dan01) with "an" marked in both parts.
                String NewUserName = userName.replace(m_key, CMTool.SetRedText(m_key));
                holder.m_textNickName.setText(Html.fromHtml(NewNickName + "(" + NewUserName + ")"));
            }
            return convertView;
        }

        /**
         * Same view cache as the friend rows, kept separately for this adapter.
         */
        private final class FriendUserHolder {
            public CheckBox m_cbSelect;
            public ImageView m_viewHeader;
            public TextView m_textNickName;
        }
    }

    /**
     * Layout that BaseActivity inflates for this screen; it must contain edit_search, list_search
     * and list_friend.
     */
    @Override
    public int getMainLayout() {
        return R.layout.ac_fast_create_group;
    }
}
