/*
 * Department tab of the contacts pager. It shows one list that holds department items followed by
 * department members, both read from the application's m_DepartMgrImpl. Tapping a department opens
 * DepartMemberActivity with its id and name. Tapping any member other than the local user opens
 * UserInfosActivity with that member's parcelled info. The list is refilled in loadData and
 * whenever an "UpdateGroup" event arrives, and an empty-state layout is toggled to match.
 */
package cn.jalvira.activity.contacts;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.user.UserInfosActivity;
import cn.jalvira.adapter.ContactDepartAdapter;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.ImsDepartItem;
import cn.jalvira.model.ImsDepartMember;
import cn.jalvira.model.ImsUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ContactsDepartFragment extends BaseFragment
{
    private MyApplication m_application;

    private ContactDepartAdapter m_DepartAdapter;
    private ListView m_listviewDepart;

    private BroadcastReceiver m_broadcastReceiver;
    /**
     * Holds mixed ImsDepartItem and ImsDepartMember objects; the adapter is given this same list,
     * so refilling it and notifying is enough to refresh.
     */
    private List<Object> m_listDepart;


    @Override
    public int getMainLayout() {
        return R.layout.fragment_depart_list;
    }

    @Override
    protected void initVariables()
    {
        m_application = (MyApplication) getActivity().getApplication();

        m_listDepart = new ArrayList<Object>();
        m_DepartAdapter = new ContactDepartAdapter(m_application , getActivity() , m_listDepart);
    }


    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        m_listviewDepart = (ListView) getViewById(R.id.list_depart);
        m_listviewDepart .setAdapter(m_DepartAdapter);


        m_listviewDepart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items that are neither type are ignored.
                Object o = m_DepartAdapter.GetDepartItem(position);

                if(o instanceof ImsDepartItem){
                    ImsDepartItem imsDepartItem = (ImsDepartItem) o;

                    Intent intent2Depart = new Intent(getActivity(), DepartMemberActivity.class);
                    intent2Depart.putExtra("departid",imsDepartItem.m_ulDepartID);
                    intent2Depart.putExtra("departname",imsDepartItem.m_szDepartName);
                    startActivity(intent2Depart);
                    getActivity().getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                }else if(o instanceof ImsDepartMember){
                    ImsDepartMember m_ImsDepartMember = (ImsDepartMember) o;
                    ImsUserInfo m_ImsUserInfo = m_ImsDepartMember.m_ImsUserInfo;

                    // Tapping yourself does nothing.
                    if(m_ImsUserInfo.m_ulUserID == m_application.GetLocalUserID()){
                        return;
                    }

                    Intent intent = new Intent(getActivity(), UserInfosActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo", m_ImsUserInfo);
                    intent.putExtras(bundle);
                    jumpActivity(intent);

                }
            }
        });

        receiver();
    }

    @Override
    protected void loadData() {
        GetDepartItem();
        // GetDepartItem refills the list the adapter already holds, so notifying it here refreshes
        // the rows.
        m_DepartAdapter.notifyDataSetChanged();

        if(m_listDepart.size() == 0){
            getViewById(R.id.layout_depart_no_data).setVisibility(View.VISIBLE);
        }else{
            getViewById(R.id.layout_depart_no_data).setVisibility(View.GONE);
        }
        updateSuccessView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Subscribe
    public void onEventMainThread(EventBaseModel event) {
        if (event.getMsg().equals("UpdateGroup")) {
            GetDepartItem();

            if(m_listDepart.size() == 0){
                getViewById(R.id.layout_depart_no_data).setVisibility(View.VISIBLE);
            }else{
                getViewById(R.id.layout_depart_no_data).setVisibility(View.GONE);
            }
            // Here a new adapter is built around the refilled list and reattached, rather than
            // notifying the old one.
            m_DepartAdapter = new ContactDepartAdapter(m_application , getActivity() , m_listDepart);
            m_listviewDepart .setAdapter(m_DepartAdapter);
        }
    }


    /**
     * Clears and refills in place so the adapter keeps the same list reference; departments are
     * added before members, which fixes their list positions.
     */
    protected void GetDepartItem()
    {
        m_listDepart.clear();
        List<?> listDepart = m_application.m_DepartMgrImpl.GetImsDepartItem();

        m_listDepart.addAll(listDepart);

        List<?> listMembers = m_application.m_DepartMgrImpl.GetImsDepartMemberItem();

        m_listDepart.addAll(listMembers);

    }

    private void receiver() {

    }

}
