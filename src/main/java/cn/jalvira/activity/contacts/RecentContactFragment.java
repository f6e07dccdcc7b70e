/*
 * Shows the recent-conversation list, with one row per recent item of type "sys", "group" or
 * "user", read from the application's IMCImpl and drawn by the inner adapter. initVariables
 * registers the fragment for packet notifications and fetches the first list. initViews wires the
 * list and its click handlers, and loadData chooses between the loading view, the empty view and
 * the list. Selected incoming packets and an "UpdateContact" event lead to updateList, which
 * refetches the items and redraws them. A tap on a group or user row opens its chat screen, a long
 * press asks to remove it from the recent list, and onDestroy removes the packet listener that
 * initVariables added.
 */
package cn.jalvira.activity.contacts;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.group.GroupChatActivity;
import cn.jalvira.activity.contacts.user.UserChatActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.model.ImsMessageItem;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.utils.impl.IMCImpl;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Registered with MyApplication as an IPacketNotify listener, so OnC2SReceivedPacket is called for
 * packets the application reports while the registration lasts.
 */
public class RecentContactFragment extends BaseFragment implements
        IPacketNotify {

    private ListView m_list;
    private MyApplication m_application;
    /**
     * Items behind the adapter. getCount, getItem and getView all read this field on every call,
     * so assigning a new list and then calling notifyDataSetChanged is enough to show it.
     */
    private List<ImsMessageItem> m_data;
    private MyAdapter m_adapter;
    private LinearLayout m_layoutNoData;// 没有数据时展示
    private RelativeLayout m_layoutLoad;// 加载中
    private BroadcastReceiver m_broadcastReceiver;
    private BroadcastReceiver m_broadcastLogout;// 注销
    private BroadcastReceiver m_broadcastNoData;// 没有数据

    /**
     * Must complete before initViews and loadData: initViews attaches m_adapter to the list, and
     * loadData reads m_data.size(), so either would fail on a null field.
     */
    @Override
    protected void initVariables() {
        m_application = (MyApplication) ((getActivity()
                .getApplication()));
        // Paired with RemovePacketNotifyListener in onDestroy.
        m_application.AddPacketNotifyListener(this);
        m_data = m_application.m_IMCImpl.GetImsRecentMessageItem();
        m_adapter = new MyAdapter(getActivity());
        receiver();
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_list = (ListView) getViewById(R.id.list_recent);

        m_layoutLoad = (RelativeLayout) getViewById(R.id.layout_loading);
        m_layoutNoData = (LinearLayout) getViewById(R.id.layout_recent_no_data);
        // Starts in the loading state; loadData then switches to the list or to the empty view.
        m_layoutLoad.setVisibility(View.VISIBLE);

        m_list.setAdapter(m_adapter);
        // Every path returns true, which consumes the long press so the item-click listener does
        // not also fire for it. A "sys" row, or a row whose group or user info cannot be found,
        // gets no dialog.
        m_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                final ImsMessageItem imsMessageItem = (ImsMessageItem) m_adapter
                        .getItem(arg2);
                if (imsMessageItem == null) {
                    return true;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Group rows: the prompt names the group, and confirming asks the group manager to
                // delete the recent entry. m_data is not edited here; the row goes when updateList
                // reloads the list, as it does for a DELETE_RECENT_GROUP packet.
                if (imsMessageItem.m_szType.equals("group")) {
                    final long ulGroupID = imsMessageItem.m_imsGroupMessageItem.m_ulGroupID;
                    ImsGroupInfo imsGroupInfo = m_application.m_GroupMgrImpl
                            .GetGroupInfo(ulGroupID);
                    if (imsGroupInfo == null) {
                        return true;
                    }
                    // 确定要删除
                    builder.setMessage("确定从最近联系人列表中删除群("
                            + imsGroupInfo.m_szGroupName + ")?")
                            .setTitle("提示").setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    m_application.m_GroupMgrImpl
                                            .DeleteRecentGroup(ulGroupID);
                                    if (m_data.size() == 0) {
                                        m_layoutNoData
                                                .setVisibility(View.VISIBLE);
                                    }
                                }
                            }).setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });

                } else if (imsMessageItem.m_szType.equals("user")) {
                    // An m_ulUserId of 0 means the peer is worked out from the direction: if the
                    // local user sent the message the peer is the receiver, otherwise the sender.
                    // With local ID 10, a message from 10 to 42 gives 42, and one from 42 to 10
                    // also gives 42.
                    long ulUserID = imsMessageItem.m_imsMessage.m_ulUserId;
                    if (ulUserID == 0) {
                        if (imsMessageItem.m_imsMessage.m_ulFromUserID == m_application
                                .GetLocalUserID())
                            ulUserID = imsMessageItem.m_imsMessage.m_ulToUserID;
                        else
                            ulUserID = imsMessageItem.m_imsMessage.m_ulFromUserID;
                    }
                    final ImsUserInfo imsUserInfo = m_application.m_IMCImpl
                            .GetUserInfo(ulUserID);
                    if (imsUserInfo == null) {
                        return true;
                    }

                    builder.setMessage(
                            "确定从最近联系人列表中删除好友("
                                    + imsUserInfo.m_szNickName + ")?")
                            .setTitle("提示")
                            .setPositiveButton("确认",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            // Besides the IMCImpl call, the item is removed from
                                            // m_data and the adapter notified at once, and the
                                            // empty view appears when that was the last row.
                                            m_application.m_IMCImpl
                                                    .DeleteRecentFriend(imsUserInfo.m_ulUserID);
                                            m_data.remove(imsMessageItem);
                                            m_adapter.notifyDataSetChanged();
                                            if (m_data.size() == 0) {
                                                m_layoutNoData
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }).setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    return true;
                }

                // Not cancelable, so the back key and outside taps do not close the dialog; it
                // ends only through one of its two buttons.
                builder.setCancelable(false);
                builder.create().show();
                return true;
            }
        });
        // Indexes m_data by position, the same list the adapter draws. "sys" rows and rows whose
        // group or user info is missing open nothing.
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                ImsMessageItem imsMessageItem = m_data.get(arg2);
                if (imsMessageItem == null)
                    return;
                if (imsMessageItem.m_szType.equals("group")) {
                    long ulGroupID = imsMessageItem.m_imsGroupMessageItem.m_ulGroupID;
                    ImsGroupInfo imsGroupInfo = m_application.m_GroupMgrImpl
                            .GetGroupInfo(ulGroupID);
                    if (imsGroupInfo == null) {
                        return;
                    }

                    // GroupChatActivity receives the message UID under "msgid" and the group ID
                    // under "groupid".
                    Intent intent = new Intent(getActivity(),
                            GroupChatActivity.class);
                    intent.putExtra("msgid",
                            imsMessageItem.m_imsGroupMessageItem.m_szUID);
                    intent.putExtra("groupid",
                            imsMessageItem.m_imsGroupMessageItem.m_ulGroupID);
                    startActivity(intent);
                    // getParent() must be non-null here, so the hosting activity has to be
                    // embedded in a parent activity; the slide animation is applied on that
                    // parent.
                    getActivity().getParent().overridePendingTransition(
                            R.anim.in_from_right, R.anim.out_to_left);
                } else if (imsMessageItem.m_szType.equals("sys")) {
                    // system notifications open nothing
                } else if (imsMessageItem.m_szType.equals("user")) {
                    // Same peer-ID rule as in the long-press handler.
                    long ulUserID = imsMessageItem.m_imsMessage.m_ulUserId;
                    if (ulUserID == 0) {
                        if (imsMessageItem.m_imsMessage.m_ulFromUserID == m_application
                                .GetLocalUserID())
                            ulUserID = imsMessageItem.m_imsMessage.m_ulToUserID;
                        else
                            ulUserID = imsMessageItem.m_imsMessage.m_ulFromUserID;
                    }

                    ImsUserInfo imsUserInfo = m_application.m_IMCImpl
                            .GetUserInfo(ulUserID);
                    if (imsUserInfo == null) {
                        return;
                    }

                    Intent intent = new Intent(getActivity(),
                            UserChatActivity.class);
                    intent.putExtra("msgid",
                            imsMessageItem.m_imsMessage.m_szUID);
                    // The whole ImsUserInfo travels as a Parcelable in the extras bundle;
                    // UserChatActivity has to read it back under this same key.
                    Bundle data = new Bundle();
                    data.putParcelable("cn.jnxdnenghe.ImsUserInfo", imsUserInfo);
                    intent.putExtras(data);
                    startActivity(intent);
                    getActivity().getParent().overridePendingTransition(
                            R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    /**
     * Three states. With items, both overlays are hidden. With an empty list, the empty view is
     * shown when the static IMCImpl.isNoData flag is set, and the loading view otherwise.
     */
    @Override
    protected void loadData() {
        if (m_data.size() == 0) {

            boolean isNoData = IMCImpl.isNoData;
            if (isNoData) {
                m_layoutLoad.setVisibility(View.GONE);
                m_layoutNoData.setVisibility(View.VISIBLE);
            } else {
                m_layoutLoad.setVisibility(View.VISIBLE);
                m_layoutNoData.setVisibility(View.GONE);
            }

        } else {
            m_layoutLoad.setVisibility(View.GONE);
            m_layoutNoData.setVisibility(View.GONE);
        }
        updateSuccessView();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The null check covers destruction before initVariables assigned m_application.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (m_application != null) {
            m_application.RemovePacketNotifyListener(this);
        }

    }

    /**
     * Dispatches on the event's message string, which must be non-null. "UpdateContact" reloads
     * the list and hides both overlays when it has items. "logout" and "nodata" change only the
     * overlays, and only while the list is empty, to the loading view and to the empty view
     * respectively; other messages are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventBaseModel obj) {

        if (obj.getMsg().equals("UpdateContact")) {
            updateList();
            if (m_data.size() > 0) {
                m_layoutLoad.setVisibility(View.GONE);
                m_layoutNoData.setVisibility(View.GONE);
            }
        } else if (obj.getMsg().equals("logout")) {
            if (m_data.size() == 0) {
                m_layoutLoad.setVisibility(View.VISIBLE);
                m_layoutNoData.setVisibility(View.GONE);
            }
        } else if (obj.getMsg().equals("nodata")) {
            if (m_data.size() == 0) {
                m_layoutLoad.setVisibility(View.GONE);
                m_layoutNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces m_data with a fresh list from IMCImpl and notifies the adapter, then sets the
     * overlays by the same three-way rule as loadData. Example: an empty list with isNoData false
     * leaves the loading view showing.
     */
    private void updateList() {
        m_data = m_application.m_IMCImpl.GetImsRecentMessageItem();
        m_adapter.notifyDataSetChanged();

        if (m_data.size() == 0) {

            boolean isNoData = IMCImpl.isNoData;
            if (isNoData) {
                m_layoutLoad.setVisibility(View.GONE);
                m_layoutNoData.setVisibility(View.VISIBLE);
            } else {
                m_layoutLoad.setVisibility(View.VISIBLE);
                m_layoutNoData.setVisibility(View.GONE);
            }

        } else {
            m_layoutLoad.setVisibility(View.GONE);
            m_layoutNoData.setVisibility(View.GONE);
        }
    }

    /**
     * Filters by namespace, then by command: nine XNS_IM commands and six XNS_GROUP commands
     * trigger updateList, and any other packet is ignored. GetXns() must be non-null, and GetCmd()
     * as well once the namespace matches, since equals is called on both.
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket pack) {
        String xns = pack.GetXns();
        String cmd = pack.GetCmd();
        if (xns.equals("XNS_IM")) {
            if (cmd.equals("MESSAGE")
                    || cmd.equals("FETCH_LEAVEWORD")
                    || cmd.equals("DELETE_RECENT_FRIEND")
                    || cmd.equals("FETCH_BULLETIN")
                    || cmd.equals("DELETE_FRIEND")
                    || cmd.equals("SET_USERINFO")
                    || cmd.equals("USER_ITEM")
                    || cmd.equals("SET_THEME")
                    || cmd.equals("FETCH_USER_BASEINFO"))
                updateList();
        } else if (xns.equals("XNS_GROUP")) {
            if (cmd.equals("GROUP_MSG")
                    || cmd.equals("GET_LEAVE_WORD")
                    || cmd.equals("BULLETIN_ITEM")
                    || cmd.equals("GROUP_MEMBER_ITEM")
                    || cmd.equals("DELETE_RECENT_GROUP")
                    || cmd.equals("DELETE_GROUP"))
                updateList();
        }
    }

    /**
     * Draws each recent item into the contact_friend_user_list row layout. It reads the fragment's
     * m_data on every call and looks up group and user details through m_application as each row
     * is bound.
     */
    private class MyAdapter extends BaseAdapter {
        private Context m_context;
        /**
         * Reset at the start of every getView, so it carries nothing from one row to the next.
         */
        private ViewHolder holder = null;

        public MyAdapter(Context _context) {
            m_context = _context;
        }

        /**
         * Caches a row's child views so that recycled rows skip findViewById; stored as the row
         * view's tag.
         */
        private class ViewHolder {
            public ImageView m_viewHeader;
            public TextView m_textNickName;
            public TextView m_textTime;
            public TextView m_textTheme;
            public TextView m_textCount;
            public ImageView m_imageClient;
            public ImageView m_imageSend;
        }

        @Override
        public int getCount() {
            return m_data.size();
        }

        @Override
        public Object getItem(int arg0) {
            return m_data.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports ID 0; the click handlers work by position instead.
            return 0;
        }

        /**
         * Reuses arg1 when given, otherwise inflates a row and attaches a new ViewHolder as its
         * tag. A recycled row keeps whatever the previous item set until a branch below overwrites
         * it, and an early return for a missing item, group or user leaves those old contents as
         * they are.
         */
        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View convertView = arg1;
            holder = null;
            if (arg1 == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater
                        .from(getActivity())
                        .inflate(
                                R.layout.contact_friend_user_list,
                                null);
                holder.m_viewHeader = (ImageView) convertView
                        .findViewById(R.id.view_header);
                holder.m_textNickName = (TextView) convertView
                        .findViewById(R.id.text_nickname);
                holder.m_textTheme = (TextView) convertView
                        .findViewById(R.id.text_theme);
                holder.m_textCount = (TextView) convertView
                        .findViewById(R.id.messages_count);
                holder.m_imageClient = (ImageView) convertView
                        .findViewById(R.id.image_client);
                holder.m_textTime = (TextView) convertView
                        .findViewById(R.id.text_time);
                holder.m_imageSend = (ImageView) convertView
                        .findViewById(R.id.image_send);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null element returns the row without binding anything.
            ImsMessageItem imsMessageItem = m_data.get(arg0);
            if (imsMessageItem == null)
                return convertView;

            // System-notice row: the notice text takes the name slot and the preview is blank. The
            // badge shows the total system-notice count from IMCImpl and stays visible even when
            // that count is 0.
            if (imsMessageItem.m_szType.equals("sys")) {
                holder.m_textNickName
                        .setText(imsMessageItem.m_imsSysNotify.m_szNotifyText);
                holder.m_textTheme.setText("");
                holder.m_textTime
                        .setText(CMTool
                                .getFormatedTimeContact(imsMessageItem.m_imsSysNotify.m_ulTime));

                holder.m_viewHeader
                        .setBackgroundResource(R.mipmap.sys_remind);
                holder.m_textCount.setText(String.valueOf(m_application.m_IMCImpl
                        .GetSysNotifyCount()));
                holder.m_textCount.setVisibility(View.VISIBLE);
                holder.m_imageClient.setVisibility(View.GONE);
                holder.m_imageSend.setVisibility(View.GONE);
            } else if (imsMessageItem.m_szType.equals("group")) {
                long ulGroupID = imsMessageItem.m_imsGroupMessageItem.m_ulGroupID;
                ImsGroupInfo imsGroupInfo = m_application.m_GroupMgrImpl
                        .GetGroupInfo(ulGroupID);
                if (imsGroupInfo == null) {
                    return convertView;
                }
                holder.m_textNickName.setText(imsGroupInfo.m_szGroupName);
                holder.m_textTime
                        .setText(CMTool
                                .getFormatedTimeContact(imsMessageItem.m_imsGroupMessageItem.m_ulTime));
                // These two checks write back into the model. An audio count N sets the preview to
                // the voice label plus N, and a red-envelope ID above 0 then replaces it with the
                // envelope label plus the remark, so the envelope label wins when both apply. The
                // rewritten m_szMessage stays on the item for later binds.
                if (imsMessageItem.m_imsGroupMessageItem.m_ulAudioCount > 0){
                    imsMessageItem.m_imsGroupMessageItem.m_szMessage = "语音：" + imsMessageItem.m_imsGroupMessageItem.m_ulAudioCount;
                }

                if (imsMessageItem.m_imsGroupMessageItem.m_ulRedenvelopeID > 0){
                    imsMessageItem.m_imsGroupMessageItem.m_szMessage = "【红包】" + imsMessageItem.m_imsGroupMessageItem.m_szRemark;
                }
                // Send indicator: hidden when the item has a UID other than empty or the literal
                // "null", hidden when there is no text, shown otherwise. It runs after the rewrite
                // above, so an audio or envelope item always counts as having text.
                if (imsMessageItem.m_imsGroupMessageItem.m_szUID != null
                        && imsMessageItem.m_imsGroupMessageItem.m_szUID
                        .length() > 0
                        && !imsMessageItem.m_imsGroupMessageItem.m_szUID
                        .equals("null"))
                    holder.m_imageSend.setVisibility(View.GONE);
                else if (imsMessageItem.m_imsGroupMessageItem.m_szMessage == null
                        || imsMessageItem.m_imsGroupMessageItem.m_szMessage
                        .length() == 0)
                    holder.m_imageSend.setVisibility(View.GONE);
                else
                    holder.m_imageSend.setVisibility(View.VISIBLE);

                // The local user's own messages show without a sender prefix. Others' messages get
                // "name：" in front and leave the preview blank when empty.
                if (imsMessageItem.m_imsGroupMessageItem.m_ulFromUserID == m_application
                        .GetLocalUserID()) {
                    holder.m_textTheme
                            .setText(CMTool.EmotionToChianReplace(imsMessageItem.m_imsGroupMessageItem.m_szMessage));
                } else {
                    if (!StringUtils
                            .isEmpty(imsMessageItem.m_imsGroupMessageItem.m_szMessage)) {
                        holder.m_textTheme
                                .setText(imsMessageItem.m_imsGroupMessageItem.m_szFromUserName
                                        + "："
                                        + CMTool.EmotionToChianReplace(imsMessageItem.m_imsGroupMessageItem.m_szMessage));
                    } else {
                        holder.m_textTheme.setText("");
                    }
                }

                holder.m_imageClient.setVisibility(View.GONE);
                // The badge caps at 99: a count of 150 shows "99", a count of 5 shows "5", and 0
                // or less hides it.
                if (imsMessageItem != null && imsMessageItem.m_nMessageCount > 0) {
                    holder.m_textCount.setVisibility(View.VISIBLE);
                    if (imsMessageItem.m_nMessageCount > 99) {
                        holder.m_textCount.setText("99");
                    } else
                        holder.m_textCount.setText(String
                                .valueOf(imsMessageItem.m_nMessageCount));
                } else
                    holder.m_textCount.setVisibility(View.GONE);

                holder.m_viewHeader.setTag(new Date());
                // With a non-empty m_szGroupImage, the loader gets a URL built from Cmd.HttpUrl,
                // the group ID, that value as the time parameter and the header value. Without one
                // it gets only the header value.
                if (!StringUtils.isEmpty(imsGroupInfo.m_szGroupImage)) {
                    String szGroupImage = Cmd.HttpUrl
                            + "v1/image/groupheadericon/"
                            + imsGroupInfo.m_ulGroupID + "?time="
                            + imsGroupInfo.m_szGroupImage + "&header="
                            + imsGroupInfo.m_ulGroupHeader;
                    ImageLoaderUtil
                            .setGroupHeader(holder.m_viewHeader,
                                    imsGroupInfo.m_ulGroupHeader,
                                    szGroupImage);
                } else {
                    ImageLoaderUtil
                            .setGroupHeader(holder.m_viewHeader,
                                    imsGroupInfo.m_ulGroupHeader);
                }
            } else if (imsMessageItem.m_szType.equals("user")) {

                // Same peer-ID rule as in the click handlers, but the user is looked up here
                // through m_application.GetUserInfo, while the handlers use m_IMCImpl.GetUserInfo.
                long ulUserID = imsMessageItem.m_imsMessage.m_ulUserId;
                if (ulUserID == 0) {
                    if (imsMessageItem.m_imsMessage.m_ulFromUserID == m_application
                            .GetLocalUserID())
                        ulUserID = imsMessageItem.m_imsMessage.m_ulToUserID;
                    else
                        ulUserID = imsMessageItem.m_imsMessage.m_ulFromUserID;
                }
                ImsUserInfo imsUserInfo = m_application.GetUserInfo(ulUserID);
                if (imsUserInfo == null) {
                    return convertView;
                }
                ImageLoaderUtil.setHeader(holder.m_viewHeader, imsUserInfo);

                // Send indicator for direct messages: hidden when the peer sent the message, when
                // the item has a UID other than empty or "null", or when there is no text. This
                // check runs before the audio and envelope rewrite below, so the first bind sees
                // the original text and later binds see the rewritten one.
                if (imsMessageItem.m_imsMessage.m_ulFromUserID == imsUserInfo.m_ulUserID)
                    holder.m_imageSend.setVisibility(View.GONE);
                else if (imsMessageItem.m_imsMessage.m_szUID != null
                        && imsMessageItem.m_imsMessage.m_szUID.length() > 0
                        && !imsMessageItem.m_imsMessage.m_szUID.equals("null"))
                    holder.m_imageSend.setVisibility(View.GONE);
                else if (imsMessageItem.m_imsMessage.m_szMessage == null
                        || imsMessageItem.m_imsMessage.m_szMessage.length() == 0)
                    holder.m_imageSend.setVisibility(View.GONE);
                else
                    holder.m_imageSend.setVisibility(View.VISIBLE);

                holder.m_textNickName.setText(imsUserInfo.m_szNickName);
                holder.m_imageClient.setVisibility(View.GONE);
                holder.m_textTime
                        .setText(CMTool
                                .getFormatedTimeContact(imsMessageItem.m_imsMessage.m_ulTime));
                // Same write-back preview rules as the group branch, with the envelope label
                // taking precedence over audio.
                if (imsMessageItem.m_imsMessage.m_ulAudioCount > 0){
                    imsMessageItem.m_imsMessage.m_szMessage = "语音：" + imsMessageItem.m_imsMessage.m_ulAudioCount;
                }
                if (imsMessageItem.m_imsMessage.m_ulRedenvelopeID > 0){
                    imsMessageItem.m_imsMessage.m_szMessage = "【红包】" + imsMessageItem.m_imsMessage.m_szRemark;
                }
                holder.m_textTheme
                        .setText(CMTool.EmotionToChianReplace(imsMessageItem.m_imsMessage.m_szMessage));
                // The badge comes from the friend's own message item in IMCImpl, not from this
                // row's item. A null item or a count of 0 hides it, and a count above 99 shows
                // "99".
                ImsMessageItem friendItem = m_application.m_IMCImpl
                        .GetFriendMessage(imsUserInfo.m_ulUserID);
                if (friendItem == null || friendItem.m_nMessageCount == 0){
                    holder.m_textCount.setVisibility(View.GONE);
                }else{
                    if (friendItem.m_nMessageCount>0 && friendItem.m_nMessageCount<=99){
                        holder.m_textCount.setText(String.valueOf(friendItem.m_nMessageCount));
                    }else if (friendItem.m_nMessageCount>99){
                        holder.m_textCount.setText("99");
                    }
                    holder.m_textCount.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

    private void receiver() {

    }

    /**
     * Must contain the list_recent, layout_loading and layout_recent_no_data views that initViews
     * looks up.
     */
    @Override
    public int getMainLayout() {
        return R.layout.fragment_recent_list;
    }

}
