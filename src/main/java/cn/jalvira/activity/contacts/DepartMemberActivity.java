/*
 * Shows the sub-departments and members of one department, fetched from the server by the id
 * passed in the intent, as one list that a search box filters by name. loadData starts the fetch,
 * and each returned packet goes through OnC2SReceivedPacket into m_listDepart or
 * m_listDepartMember. Those two lists are then merged into m_listDepartMemberShow, which backs the
 * adapter and is also what the search watcher rebuilds. Tapping a sub-department opens another
 * instance of this activity for it, and tapping a member other than the local user opens that
 * user's info screen.
 */
package cn.jalvira.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.contacts.user.UserInfosActivity;
import cn.jalvira.adapter.ContactDepartAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.ImsDepartItem;
import cn.jalvira.model.ImsDepartMember;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.viewModel.ContactsViewModel;

import java.util.ArrayList;
import java.util.List;

public class DepartMemberActivity extends BaseActivity{

	/**
	 * Members parsed from the fetch; the search filter reads this list but never changes it.
	 */
	private List<Object> m_listDepartMember;
	/**
	 * The list the adapter shows: filled in by the fetch callback, then cleared and refilled on
	 * each search edit.
	 */
	private List<Object> m_listDepartMemberShow;
	private List<Object> m_listDepart;
	private ListView m_listMember;
	private EditText m_editSearch;
	private ContactDepartAdapter m_DepartAdapter;
	private MyApplication m_application;
	private String m_szDepartName;
	private long m_ulDepartId;

	@Override
	protected void initVariables() {
		m_listDepartMember = new ArrayList<Object>();
		m_listDepartMemberShow  = new ArrayList<Object>();
		m_listDepart = new ArrayList<Object>();
		m_application = (MyApplication) getApplication();
		// -1 marks a missing id, and loadData closes the screen when it sees it.
		m_ulDepartId  = getIntent().getLongExtra("departid", -1);
		m_szDepartName = getIntent().getStringExtra("departname");
		if (m_szDepartName == null || m_szDepartName.length() == 0)
		{
			// Fallback title, used when the extra is absent or empty.
			m_szDepartName = "成员列表";
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listMember = (ListView) findViewById(R.id.list_member);
		m_editSearch = (EditText) findViewById(R.id.edit_search_history);
		
		setTitle(m_szDepartName);
		
		m_editSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Before the fetch has returned, or when it returned nothing, edits leave the
				// shown list alone.
				if(m_listDepartMember.size() == 0 && m_listDepart.size() == 0)
				{
					return;
				}
				
				m_listDepartMemberShow.clear();
				
				for (Object obj : m_listDepartMember) {
					ImsDepartMember imsDepartMember = (ImsDepartMember) obj;
					// This is a case-sensitive substring match, so empty text matches every entry
					// and restores the full list. After a search, members are listed before
					// departments, whereas the first load puts departments first.
					if(imsDepartMember.m_ImsUserInfo.m_szRealName.contains(s.toString()))
					{
						m_listDepartMemberShow.add(obj);
					}
				}
				
				for (Object obj : m_listDepart) {
					ImsDepartItem imsDepartItem = (ImsDepartItem) obj;
					if(imsDepartItem.m_szDepartName.contains(s.toString()))
					{
						m_listDepartMemberShow.add(obj);
					}
				}
				
				if(m_DepartAdapter == null )
				{
					m_DepartAdapter = new ContactDepartAdapter(m_application, DepartMemberActivity.this, m_listDepartMemberShow);
					m_listMember.setAdapter(m_DepartAdapter);
				}
				
				m_DepartAdapter.notifyDataSetChanged();
			}
		});
		
		m_listMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is resolved by the adapter against m_listDepartMemberShow,
				// so it respects the current filter.
				Object obj = m_DepartAdapter.GetDepartItem(position);
				if(obj instanceof ImsDepartItem)
				{
					ImsDepartItem imsDepartItem = (ImsDepartItem) obj;
					Intent intent = new Intent(DepartMemberActivity.this, DepartMemberActivity.class);
					// These are the same extra keys that initVariables reads, so the new screen
					// loads this sub-department.
					intent.putExtra("departid", imsDepartItem.m_ulDepartID);
					intent.putExtra("departname", imsDepartItem.m_szDepartName);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				else if(obj instanceof ImsDepartMember)
				{
					ImsDepartMember imsDepartMember = (ImsDepartMember) obj;
					ImsUserInfo imsUserInfo = 	imsDepartMember.m_ImsUserInfo;
					
					// Tapping your own entry does nothing.
					if(imsUserInfo.m_ulUserID == m_application.GetLocalUserID())
					{
						return;
					}
					
					Intent intent = new Intent(DepartMemberActivity.this, UserInfosActivity.class);
		        	Bundle bundle = new Bundle();
		        	bundle.putParcelable("cn.jnxdnenghe.ImsUserInfo",imsUserInfo);
		        	intent.putExtras(bundle);
		        	jumpActivity(intent);
				}
			}
		});
		
	}

	@Override
	protected void loadData() {
		// A missing department id shows an error toast and closes the screen instead of fetching.
		if(m_ulDepartId == -1 )
		{
			toast("程序异常请重试!");
			finish();
		}
		else
		{
			getDepartList();
		}
	}
	
	private void getDepartList()
	{
		ContactsViewModel.FetchDepartMember(this, UtilHttpRequest.getIContactsResource().FetchDepartMember(m_ulDepartId), new ResultArrayCallBack() {
			
			@Override
			public void onSuccess(List listSource) {
				// Every element is treated as a CmdPacket and is parsed into one of the two source
				// lists.
				for(int i=0; i<listSource.size();i++)
				{
					CmdPacket cmdPacketItem = (CmdPacket) listSource.get(i);
					OnC2SReceivedPacket(cmdPacketItem);
				}
				// Departments are added first, then members, and a new adapter is built over the
				// combined list.
				m_listDepartMemberShow.addAll(m_listDepart);
				m_listDepartMemberShow.addAll(m_listDepartMember);
				m_DepartAdapter = new ContactDepartAdapter(m_application, DepartMemberActivity.this, m_listDepartMemberShow);
				m_listMember.setAdapter(m_DepartAdapter);
				m_DepartAdapter.notifyDataSetChanged();
				updateSuccessView();
			}
			
			@Override
			public void onFailure(String msg) {
				// On failure updateSuccessView is still called, and the lists stay empty.
				updateSuccessView();
			}
		});
	}

	/**
	 * Only the XNS_DEPART namespace with DEPART_ITEM or DEPART_MEMBER_ITEM adds an entry; any
	 * other packet is ignored.
	 */
	public void OnC2SReceivedPacket(CmdPacket cp) {

		String szXns = cp.GetXns();
		String szCmd = cp.GetCmd();

		if (szXns.equals("XNS_DEPART")) {
			if (szCmd.equals("DEPART_ITEM")) {
				OnDepartItem(cp);
			} else if (szCmd.equals("DEPART_MEMBER_ITEM")) {
				OnDepartMemberItem(cp);
			}
		}
	}
	
	private void OnDepartItem(CmdPacket cp) {
		ImsDepartItem imsDepartItem = new ImsDepartItem();
		m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartItem(cp, imsDepartItem);
		// Every department loaded here gets level 1, whatever the packet held.
		imsDepartItem.m_ulLevel = 1;
		m_listDepart.add(imsDepartItem);

	}
	
	private void OnDepartMemberItem(CmdPacket cp) {
		ImsDepartMember imsDepartMember = new ImsDepartMember();
		m_application.m_DepartMgrImpl.PopCmdPakcetToImsDepartMember(cp, imsDepartMember);
		// Members get level 1 in the same way.
		imsDepartMember.m_ulLevel = 1;
		m_listDepartMember.add(imsDepartMember);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_depart_member;
	}

}
