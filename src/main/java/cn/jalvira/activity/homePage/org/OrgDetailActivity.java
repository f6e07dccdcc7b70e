/*
 * Shows one company's profile, fetched by the "userid" intent extra, as three groups in a
 * pinned-header expandable list, with three tabs above it that track the visible group. m_company
 * holds only that id until GetCompanyInfo succeeds. The success callback then replaces it with the
 * fetched record, and only after that does OnFetchCompanyInfo build the group and child lists and
 * the adapter. Tab taps and the list's position callback both call setPageSelected, and
 * m_isSelected stops the list from overriding a tab that was just tapped. Row actions come back
 * from the adapter through m_listener as a type code that chooses email, dialling or chat.
 */
package cn.jalvira.activity.homePage.org;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.adapter.PinnedHeaderExpandableAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.ImsCompany;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.PinnedHeaderExpandableListView;
import cn.jalvira.viewModel.TechnologyViewModel;

import java.util.ArrayList;
import java.util.List;

public class OrgDetailActivity extends BaseActivity{
	
	private MyApplication m_application;
	
	private PinnedHeaderExpandableListView m_listView;
	private TextView m_textName;
	private TextView m_textIm;
	
	private LinearLayout m_layoutInfo;
	private TextView m_textInfo;
	private ImageView m_lineInfo;
	
	private LinearLayout m_layoutContact;
	private TextView m_textContact;
	private ImageView m_lineContact;
	
	private LinearLayout m_layoutAbout;
	private TextView m_textAbout;
	private ImageView m_lineAbout;
	
	private ArrayList<String> m_groupData = new ArrayList<>();
	private ArrayList<ArrayList<String>> m_childrenData = new ArrayList<>();
	private PinnedHeaderExpandableAdapter m_adapter;
	
	private ImsCompany m_company;
	/**
	 * Set by each tab tap, so the list's next position callback is ignored once and does not move
	 * the highlight again.
	 */
	private boolean m_isSelected = false;
	
	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_company = new ImsCompany();
		// Defaults to 0 when the extra is absent; this id is the only field filled in before the
		// fetch.
		m_company.m_ulUserID = getIntent().getLongExtra("userid",0);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("企业详情");
		
		m_listView = (PinnedHeaderExpandableListView)findViewById(R.id.expandablelistview);
		m_textName = (TextView)findViewById(R.id.text_name);
		m_textIm = (TextView)findViewById(R.id.text_im);
		
		m_layoutInfo = (LinearLayout)findViewById(R.id.layout_info);
		m_textInfo = (TextView)findViewById(R.id.text_info);
		m_lineInfo = (ImageView) findViewById(R.id.line_info);
		
		m_layoutContact = (LinearLayout)findViewById(R.id.layout_contact);
		m_textContact = (TextView)findViewById(R.id.text_contact);
		m_lineContact = (ImageView) findViewById(R.id.line_contact);
		
		m_layoutAbout = (LinearLayout)findViewById(R.id.layout_about);
		m_textAbout = (TextView)findViewById(R.id.text_about);
		m_lineAbout = (ImageView) findViewById(R.id.line_about);
		
		m_layoutInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Group indexes 0, 1 and 2 follow the order in which OnFetchCompanyInfo adds the
				// groups, so each tab scrolls to its own section.
				m_listView.setSelectedGroup(0);
				setPageSelected(0);
				m_isSelected = true;
			}
		});
		
		m_layoutContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				m_listView.setSelectedGroup(1);
				setPageSelected(1);
				m_isSelected = true;
			}
		});
		
		m_layoutAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				m_listView.setSelectedGroup(2);
				setPageSelected(2);
				m_isSelected = true;
			}
		});
		
		// Highlights the first tab before any data arrives.
		setPageSelected(0);
		
		m_textIm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (m_company == null)
					return ;
				// The notice screen gets a one-element list holding the current company, with
				// empty message fields. If the fetch has not finished, that object carries only
				// the user id.
				ArrayList<ImsCompany> list = new ArrayList<>();
				list.add(m_company);
				
				Intent intent = new Intent(OrgDetailActivity.this, OrgSendNoticeActivity.class);
				intent.putExtra("list", list);
				intent.putExtra("member", "");
				intent.putExtra("msgtitle", "");
				intent.putExtra("msgintro", "");
				intent.putExtra("url", "");
				intent.putExtra("isPost", true);
				jumpActivity(intent);
			}
		});
	}

	@Override
	protected void loadData() {
		GetCompanyInfo();
	}
	
	private void GetCompanyInfo() {
		TechnologyViewModel.FetchCompanyInfo(this, 
				UtilHttpRequest.getITechnologyResource().FetchCompanyInfo(m_company.m_ulUserID),
				new ResultArrayCallBack() {
			
			@Override
			public void onSuccess(List list) {
				// Only the first element of the result is used; it replaces the placeholder object
				// that held just the id.
				m_company = (ImsCompany) list.get(0);
				OnFetchCompanyInfo();
				updateSuccessView();
			}
			
			@Override
			public void onFailure(String error) {
				if (error == null)
					return ;
				// Only the empty-result code ends the loading state. Any other error message
				// leaves the view unchanged.
				if (error.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					updateSuccessView();
				}
			}
		});
	}
	
	private void OnFetchCompanyInfo() {
		m_textName.setText(m_company.m_strCorpname);
		
		// The insertion order here fixes the group indexes that the tabs and setPageSelected rely
		// on.
		m_groupData.add("基本信息");
		m_groupData.add("联系方式");
		m_groupData.add("关于我们");
		
		// The basic-info group has four rows: industry, tech field, scope and registered address.
		ArrayList<String> childData = new ArrayList<>();
		childData.add(m_company.m_strIndustry);
		childData.add(m_company.m_strTechfield);
		childData.add(m_company.m_strScope);
		childData.add(m_company.m_strRegAddress);
		
		m_childrenData.add(childData);
		
		childData = new ArrayList<>();
		childData.add(m_company.m_strContactname);
		childData.add(m_company.m_strEmail);
		// Empty mobile and landline numbers show a placeholder text in place of a blank row.
		childData.add(StringUtils.isEmpty(m_company.m_strMobile)?"无":m_company.m_strMobile);
		childData.add(StringUtils.isEmpty(m_company.m_strTelephone)?"无":m_company.m_strTelephone);
		// A status of exactly "1" picks the online-message label; anything else, including null,
		// picks the offline one.
		childData.add("1".equals(m_company.m_strUserstatus)?"在线消息":"离线留言");
		
		m_childrenData.add(childData);
		
		childData = new ArrayList<>();
		
		childData.add(m_company.m_strIntro);
		
		m_childrenData.add(childData);
		
		// The header is inflated with the list as parent but not attached, so the list's layout
		// params apply without adding it as a child.
		m_listView.setHeaderView(getLayoutInflater().inflate(
				R.layout.list_item_org_detail_group_head, m_listView, false));
		
		m_adapter = new PinnedHeaderExpandableAdapter(
				m_childrenData, m_groupData, OrgDetailActivity.this, m_listView,m_listener);
		m_listView.setAdapter(m_adapter);
		
		// Every group is expanded so all rows are visible at once.
		for (int i = 0; i < m_groupData.size(); i++) {
			m_listView.expandGroup(i);
		}
		
		// The type reported by the list is used as the tab index for setPageSelected, unless a tab
		// tap has just set m_isSelected.
		m_listView.setSelectPosition(new ICustomListener() {
			@Override
			public void onCustomListener(int type, Object data, int position) {
				if (m_isSelected)
					m_isSelected = false;
				else
					setPageSelected(type);
			}
		});
		
		m_listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() { //关闭孩子的点击事件,有需要请回调
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return true;
			}
		});
		
		// Returning true consumes group clicks, so tapping a header never collapses the groups
		// that were expanded above.
		m_listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}
	
	/**
	 * First resets all three tabs to the unselected colour with hidden underlines, then highlights
	 * only the one matching type. A type outside 0 to 2 leaves every tab unselected.
	 */
	private void setPageSelected(int type) {
		m_textInfo.setSelected(false);
		m_textInfo.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineInfo.setVisibility(View.INVISIBLE);
		m_lineInfo.setBackgroundColor(getResources().getColor(R.color.red));
		m_textContact.setSelected(false);
		m_textContact.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineContact.setVisibility(View.INVISIBLE);
		m_lineContact.setBackgroundColor(getResources().getColor(R.color.red));
		m_textAbout.setSelected(false);
		m_textAbout.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineAbout.setVisibility(View.INVISIBLE);
		m_lineAbout.setBackgroundColor(getResources().getColor(R.color.red));
		
		if (type == 0) {
			m_textInfo.setSelected(true);
			m_textInfo.setTextColor(getResources().getColor(R.color.red));
			m_lineInfo.setVisibility(View.VISIBLE);
			m_lineInfo.setBackgroundColor(getResources().getColor(R.color.red));
		}
		else if (type == 1) {
			m_textContact.setSelected(true);
			m_textContact.setTextColor(getResources().getColor(R.color.red));
			m_lineContact.setVisibility(View.VISIBLE);
			m_lineContact.setBackgroundColor(getResources().getColor(R.color.red));
		}
		else if (type == 2) {
			m_textAbout.setSelected(true);
			m_textAbout.setTextColor(getResources().getColor(R.color.red));
			m_lineAbout.setVisibility(View.VISIBLE);
			m_lineAbout.setBackgroundColor(getResources().getColor(R.color.red));
		}
	}

	/**
	 * The adapter reports row actions through this listener. Type picks the action, and the other
	 * arguments are ignored.
	 */
	private ICustomListener m_listener = new ICustomListener() {
		@Override
		public void onCustomListener(int type, Object data, int position) {
			if (m_company == null)
				return ;
			Intent intent;
			switch (type) {
			case 0://邮件
				// Any exception from building or starting the mail intent is swallowed, so the tap
				// just does nothing.
				try {
					intent = new Intent(android.content.Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("mailto:"+m_company.m_strEmail));
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
					jumpActivity(intent);
				} catch (Exception e) {}
				break;
			case 1://移动电话
				// An empty number makes the tap do nothing, which matches the placeholder row
				// shown for it.
				if (StringUtils.isEmpty(m_company.m_strMobile))
					return ;
				intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + m_company.m_strMobile));
				jumpActivity(intent);
				break;
			case 2://固定电话
				if (StringUtils.isEmpty(m_company.m_strTelephone))
					return ;
				intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + m_company.m_strTelephone));
				jumpActivity(intent);
				break;
			case 3://在线消息
				// A logged-in user opens a chat with the company's user id, unless that id is
				// their own, in which case nothing happens. Otherwise the login screen opens.
				if (m_application.IsLogin()) {
					long id = m_company.m_ulUserID;
					if (id ==  m_application.GetLocalUserID())
						return ;
					CMTool.jumpContact(OrgDetailActivity.this, id);
				}else {
					intent = new Intent(OrgDetailActivity.this, LoginActvity.class);
					jumpActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_org_detail;
	}
	
}
