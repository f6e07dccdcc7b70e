/*
 * Shows the groups held by the application in a list and opens a group conversation when a row is
 * tapped. The group list is fetched from the application in initVariables, before the adapter is
 * built, and rebuilt later in two ways. An EventBus "UpdateGroup" event or a group-related packet
 * delivered through IPacketNotify rebuilds it, while "UpdateGroupList" only refreshes the current
 * adapter. The fragment registers itself as a packet listener at setup and unregisters in
 * onDestroy.
 */
package cn.jalvira.activity.contacts;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.MyGroupAdapter;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsGroupInfo;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ContactGroupFragment extends BaseFragment implements IPacketNotify{
    private ListView m_listviewMyGrop;

    private MyGroupAdapter m_adapterMyGroup;

    private MyApplication m_application;
    private BroadcastReceiver m_broadcastReceiver;
    /**
     * GetGroupList replaces this reference rather than filling it, so an adapter built earlier
     * keeps pointing at the old list.
     */
    private List<ImsGroupInfo> m_listMyGroup;

    @Override
    public int getMainLayout() {
        return R.layout.fragment_group_list;
    }



    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_application.AddPacketNotifyListener(this);
        // This empty list is overwritten at once by GetGroupList, so the adapter below receives
        // the application's list.
        m_listMyGroup = new ArrayList<>();
        GetGroupList();
        m_adapterMyGroup = new MyGroupAdapter((MyApplication) getActivity().getApplication(), m_listMyGroup,(ContactsActivity)getActivity());

        receiver();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listviewMyGrop = (ListView) getViewById(R.id.list_my_group);
        m_listviewMyGrop.setAdapter(m_adapterMyGroup);
        // An empty-state layout replaces the list when there are no groups.
        if(m_listMyGroup.size() == 0){
            getViewById(R.id.layout_group_no_data).setVisibility(View.VISIBLE);
        } else {
            getViewById(R.id.layout_group_no_data).setVisibility(View.GONE);
        }
        //点击进入群聊界面
        m_listviewMyGrop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImsGroupInfo gContact = (ImsGroupInfo) parent.getItemAtPosition(position);
                Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().processName).buildUpon()
                        .appendPath("conversation")
                        .appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                        .appendQueryParameter("targetId", "" + gContact.m_ulGroupID)
                        .appendQueryParameter("title", gContact.m_szGroupName)
                        .build();

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra("isGroup", true);
                jumpActivity(intent);

            }
        });
    }

    @Override
    protected void loadData() {
        // Data was already loaded synchronously in initVariables, so this only switches to the
        // loaded view.
        updateSuccessView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the application from delivering packets to a destroyed fragment.
        m_application.RemovePacketNotifyListener(this);
    }
    /**
     * "UpdateGroup" refetches the list and so needs a new adapter. "UpdateGroupList" only notifies
     * the existing adapter, which shows only changes made in place to the list it already holds.
     */
    @Subscribe
    public void onEventMainThread(EventBaseModel event){

        if(event.getMsg().equals("UpdateGroup")) {
            GetGroupList();
            if(m_listMyGroup.size() == 0){
                getViewById(R.id.layout_group_no_data).setVisibility(View.VISIBLE);
            } else {
                getViewById(R.id.layout_group_no_data).setVisibility(View.GONE);
            }
            // A new adapter is required because GetGroupList swapped the list reference the old
            // adapter holds.
            m_adapterMyGroup = new MyGroupAdapter((MyApplication) getActivity().getApplication(), m_listMyGroup, (ContactsActivity)getActivity());
            m_listviewMyGrop.setAdapter(m_adapterMyGroup);
        } else if(event.getMsg().equals("UpdateGroupList")){
            m_adapterMyGroup.notifyDataSetChanged();
        }


    }


    private void GetGroupList() {
        m_listMyGroup = m_application.GetGroupItem();


    }

    /**
     * The same refetch-and-rebind as for "UpdateGroup", used by the packet handler.
     */
    private void OnGroupMessage()
    {
        GetGroupList();
        m_adapterMyGroup= new MyGroupAdapter(m_application, m_listMyGroup,(ContactsActivity)getActivity());
        m_listviewMyGrop.setAdapter(m_adapterMyGroup);
    }

    private void receiver(){
    }
    /**
     * Only the XNS_GROUP namespace is handled, and GROUP_MSG is skipped. GROUP_ITEM,
     * GROUP_MEMBER_ITEM, DELETE_GROUP_MEMBER, EXIT_GROUP and DELETE_GROUP each rebuild the list,
     * and any other command is ignored.
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket pkt) {
        String szXNSID = pkt.GetXns();
        String szCMD = pkt.GetCmd();
        if (szXNSID.equals("XNS_GROUP"))
        {
            if (!szCMD.equals("GROUP_MSG"))
            {
                if (szCMD.equals("GROUP_ITEM"))
                {
                    OnGroupMessage();
                }
                else if (szCMD.equals("GROUP_MEMBER_ITEM"))
                {
                    OnGroupMessage();
                }
                else if ((szCMD.equals("DELETE_GROUP_MEMBER")) || (szCMD.equals("EXIT_GROUP")) || (szCMD.equals("DELETE_GROUP")))
                {
                    OnGroupMessage();
                }
            }
        }
    }
}
