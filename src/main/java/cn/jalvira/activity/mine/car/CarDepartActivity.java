/*
 * Lets the user pick a person from the department directory and hands that person's nickName and
 * userName back to the caller as the activity result. initVariables registers the activity as a
 * packet listener and fills m_listDepartMember from the department manager's cache. initViews
 * binds that list, so it depends on the list that initVariables creates. Tapping a department
 * loads its contents over HTTP and replaces the rows. Tapping a member either returns at once from
 * locally known user info, or fetches the user and finishes once the reply reaches
 * OnC2SReceivedPacket; m_bIsOpen lets back or cancel restore the top-level list before closing.
 */
package cn.jalvira.activity.mine.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.ContactDepartAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IPacketNotify;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ImsDepartItem;
import cn.jalvira.model.ImsDepartMember;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.cmdpacket.CmdPacketToModel;
import cn.jalvira.viewModel.ContactsViewModel;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

public class CarDepartActivity extends BaseActivity implements IPacketNotify{

    private ListView m_listDepart;//通讯录显示的列表
    private ContactDepartAdapter m_adapterDepart;//通讯录适配器
    private List<Object> m_listDepartMember;//通讯录列表中显示的数据

    private MyApplication m_application;
    /**
     * Set to true by OnDepartMemberItem whenever a member row is added; back and cancel read it to
     * choose between restoring the cached list and finishing the activity.
     */
    private boolean m_bIsOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 从部门管理器加载通讯录数据
     */
    protected void GetDepartItem()
    {
        // Clearing first keeps repeated calls from duplicating rows; departments are added before
        // members, so all department rows come first in the list.
        m_listDepartMember.clear();
        m_listDepartMember.addAll(m_application.m_DepartMgrImpl.GetImsDepartItem());
        m_listDepartMember.addAll(m_application.m_DepartMgrImpl.GetImsDepartMemberItem());
    }

    /**
     * Replaces the visible rows with the children of one department; the list is cleared only when
     * the reply holds at least one packet, so an empty reply leaves the current rows on screen.
     */
    private void getDepartList(long ulDepartID) {
        ContactsViewModel.FetchDepartMember(
                this,
                UtilHttpRequest.getIContactsResource().FetchDepartMember(ulDepartID),
                new ResultArrayCallBack() {
                    @Override
                    public void onSuccess(List mData) {
                        if (mData.size() > 0) {
                            m_listDepartMember.clear();
                        }
                        // Any command other than DEPART_ITEM is treated as a member; for example,
                        // a reply with 2 DEPART_ITEM and 3 other packets gives 5 rows, all at
                        // level 1, and sets m_bIsOpen because members were added.
                        for (int i = 0; i < mData.size(); i++) {
                            // A packet that fails the cast or the conversion is skipped and the
                            // loop goes on with the next one.
                            try {
                                CmdPacket item = (CmdPacket) mData.get(i);
                                if (item.GetCmd().equals("DEPART_ITEM")) {
                                    OnDepartItem(item);
                                } else {
                                    OnDepartMemberItem(item);
                                }
                            } catch (Exception e) {

                            }
                        }
                        // A new adapter is built over the same list object and set on the
                        // ListView, so the view picks up the rebuilt contents.
                        m_adapterDepart = new ContactDepartAdapter(m_application, CarDepartActivity.this, m_listDepartMember);
                        m_listDepart.setAdapter(m_adapterDepart);
                        m_adapterDepart.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String failure) {

                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key with true keeps the base class from also handling it; the first
        // press after opening a department returns to the cached top-level list and a second press
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (m_bIsOpen) {
                m_bIsOpen = false;
                GetDepartItem();
                m_adapterDepart = new ContactDepartAdapter(m_application, this, m_listDepartMember);
                m_listDepart.setAdapter(m_adapterDepart);
                m_adapterDepart.notifyDataSetChanged();
                return true;
            } else {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // The listener added here is removed in onDestroy, which keeps the application from
        // calling back into a destroyed activity.
        m_application.AddPacketNotifyListener(this);
        m_listDepartMember = new ArrayList<Object>();
        GetDepartItem();
    }

    @Override
    public void onBtnCancel() {
        // Mirrors the back-key logic so the toolbar cancel and the hardware back key behave the
        // same way.
        if (m_bIsOpen) {
            m_bIsOpen = false;
            GetDepartItem();
            m_adapterDepart = new ContactDepartAdapter(m_application, this, m_listDepartMember);
            m_listDepart.setAdapter(m_adapterDepart);
            m_adapterDepart.notifyDataSetChanged();
        } else {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    protected void initViews(Bundle savedInstanceState) {
        setTitle("用车人");
        m_listDepart = (ListView) findViewById(R.id.list_depart);//通讯录显示的列表

        m_adapterDepart = new ContactDepartAdapter((MyApplication) getApplication(), this, m_listDepartMember);
        m_listDepart.setAdapter(m_adapterDepart);
        m_adapterDepart.notifyDataSetChanged();
        m_listDepart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The adapter returns either a department or a member for a row; any other object
                // is ignored.
                Object obj = m_adapterDepart.GetDepartItem(position);
                if (obj instanceof ImsDepartItem) {
                    final ImsDepartItem departamentInfo = (ImsDepartItem) obj;
                    getDepartList(departamentInfo.m_ulDepartID);
                } else if (obj instanceof ImsDepartMember) {
                    ImsDepartMember memberInfo = (ImsDepartMember) obj;
                    MyApplication myApplication = (MyApplication) CarDepartActivity.this.getApplication();
                    ImsUserInfo userInfo;
                    // The local user's record comes from GetLocalUserInfo rather than the
                    // GetUserInfo lookup used for everyone else, so the two are told apart by user
                    // ID.
                    if (memberInfo.m_ImsUserInfo.m_ulUserID == myApplication.GetLocalUserID()) {
                        userInfo = myApplication.GetLocalUserInfo();
                    } else {
                        userInfo = myApplication.GetUserInfo(memberInfo.m_ImsUserInfo.m_ulUserID);
                    }
                    // A null result means the user is not known locally; FetchUserBaseInfo then
                    // requests it, and OnAddTempFriend later returns the same two extras.
                    if (userInfo != null) {
                        Intent intent = new Intent();
                        intent.putExtra("nickName", userInfo.m_szNickName);
                        intent.putExtra("userName", userInfo.m_szUserName);
                        CarDepartActivity.this.setResult(RESULT_OK, intent);
                        CarDepartActivity.this.finish();
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    } else {
                        FetchUserBaseInfo(memberInfo.m_ImsUserInfo.m_ulUserID);
                    }
                }
            }
        });
        // Runs after the adapter is set so that a root department with no loaded children can ask
        // the manager for them.
        GetDepartRoot();
    }

    /**
     * Each packet in the HTTP reply is passed to OnC2SReceivedPacket as though it had been pushed,
     * so a FETCH_USER_INFO or FETCH_USER_BASEINFO packet ends the activity with a result.
     */
    private void FetchUserBaseInfo(long ulUserID) {
        UtilModel.FetchList(
                this,
                UtilHttpRequest.getIUserResource().FetchUserInfo(ulUserID),
                new ResultArrayCallBackNew() {

                    @Override
                    public void onSuccess(ArrayList mData) {
                        List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(mData);
                        for (int i = 0; i < list.size(); i++) {
                            CmdPacket item = list.get(i);
                            OnC2SReceivedPacket(item);
                        }
                    }

                    @Override
                    public void onFailure(String failure) {
                        updateSuccessView();
                    }

                }
        );
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_application.RemovePacketNotifyListener(this);
    }

    /**
     * Only the first cached department is examined, and a fetch is issued only when it is a root
     * (parent ID 0) with neither child departments nor members yet, which avoids refetching on
     * every open.
     */
    protected void GetDepartRoot() {
        List<ImsDepartItem> list = m_application.m_DepartMgrImpl.GetImsDepartItem();
        if (list != null && list.isEmpty() == false) {
            ImsDepartItem departItem = list.get(0);
            if (departItem != null && departItem.m_ulParentID == 0) {
                if (departItem.m_listChildDepart.size() == 0 && departItem.m_listChildMember.size() == 0) {
                    m_application.m_DepartMgrImpl.FetchDepartItem(departItem.m_ulDepartID);
                    m_application.m_DepartMgrImpl.FetchDepartMemberItem(departItem.m_ulDepartID);
                }
            }
        }
    }

    private void OnDepartItem(CmdPacket cmdPacket) {
        ImsDepartItem imsDepartItem = new ImsDepartItem();
        m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartItem(cmdPacket, imsDepartItem);
        // The level is forced to 1 after the conversion, overriding any level the packet carried,
        // so every fetched row is drawn at the same depth.
        imsDepartItem.m_ulLevel = 1;
        // The row is appended without refreshing the adapter; getDepartList rebuilds the adapter
        // after its loop.
        m_listDepartMember.add(imsDepartItem);
    }

    private void OnDepartMemberItem(CmdPacket cmdPacket) {
        m_bIsOpen = true;
        ImsDepartMember imsMemberItem = new ImsDepartMember();
        m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartMember(cmdPacket, imsMemberItem);
        imsMemberItem.m_ulLevel = 1;
        m_listDepartMember.add(imsMemberItem);
    }

    private void OnAddTempFriend(CmdPacket cmdPacket) {
        // The user info is built directly from the reply packet, and the extras match those set in
        // the tap handler so the caller reads one format either way.
        ImsUserInfo userInfo = new ImsUserInfo(cmdPacket);
        Intent intent = new Intent();
        intent.putExtra("nickName", userInfo.m_szNickName);
        intent.putExtra("userName", userInfo.m_szUserName);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket cmdPacket) {
        // Dispatches on namespace and then command; any packet not matched below is ignored.
        String strXns = cmdPacket.GetXns();
        String strCmd = cmdPacket.GetCmd();
        if (strXns.equals("XNS_DEPART")) {//通讯录信息
            if (strCmd.equals("DEPART_ITEM")) {
                OnDepartItem(cmdPacket);
            } else if (strCmd.equals("DEPART_MEMBER_ITEM")) {
                OnDepartMemberItem(cmdPacket);
            }
        } else if (strXns.equals("XNS_IM")) {
            if (strCmd.equals("FETCH_USER_BASEINFO")) {
                OnAddTempFriend(cmdPacket);
            } else if (strCmd.equals("FETCH_USER_INFO")) {
                OnAddTempFriend(cmdPacket);
            }
        }
    }


    @Override
    public int getMainLayout() {
        return R.layout.activity_car_depart;
    }
}
