/*
 * Shows a paged list of companies that can be filtered by search key, industry and region, and
 * lets the user pick companies to send a notice to. Every change of key, filter or incoming
 * selection goes through setRefresh, which resets the offset, bumps the request counter and calls
 * FetchCorporation. FetchCorporation asks for 10 rows starting at m_index, and its callback either
 * replaces or extends m_lists. The industry popup and the list adapter both report back through
 * the shared listener by an id code. Ticked companies gather in m_listSel, which decides whether
 * the send button shows and is handed to OrgSendNoticeActivity.
 */
package cn.jalvira.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.adapter.OrgManagerCompanyListAdapter;
import cn.jalvira.common.base.BaseSearchActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsCompany;
import cn.jalvira.model.ImsCompanyEventList;
import cn.jalvira.popupwindow.PopupWindowArea;
import cn.jalvira.popupwindow.PopupWindowOrgIndustry;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgManagerListActivity extends BaseSearchActivity {
	private OrgManagerCompanyListAdapter m_adapter;
	private PullRefreshListView m_listview;
	private ArrayList<ImsCompany> m_lists;
	private LinearLayout m_mRoot;
	private LinearLayout m_layoutHead;
	private LinearLayout m_layoutIndustry;
	private TextView m_textIndustry;
	private LinearLayout m_layoutArea;
	private TextView m_textArea;
	/**
	 * Row offset for the next request; it advances by the number of rows each reply adds, so after
	 * two full pages it is 20.
	 */
	private int m_index = 0;
	/**
	 * True from setRefresh until the first reply arrives; while set, the reply clears m_lists
	 * before adding rows and pull-up loading is ignored.
	 */
	private boolean m_isRefresh = true;
	/** Bumped on every refresh so that replies to requests issued before it are ignored. */
	private int m_requestId = 0;
	private String m_industry = "";
	private String m_szProvince = "";
	private String m_szCity = "";
	private String m_szDistrict = "";
	private MyApplication m_application;
	private String m_szKey = "";
	private ImageView m_imageSend;
	private ArrayList<Long> m_listSelectID; //选中企业的ID
	private ArrayList<String> m_listSelectName; //选中企业的名称
	/**
	 * Companies the user has ticked; this same list object is given to the adapter and is kept
	 * across refreshes.
	 */
	private ArrayList<ImsCompany> m_listSel;
	@Override
	protected void initVariables() {
		m_listSel = new ArrayList<>();
		// A non-empty key from the caller hides the filter header below and is sent as the search
		// term of every request.
		m_szKey = getIntent().getStringExtra("key");
		m_lists = new ArrayList<>();
		m_application = (MyApplication) getApplication();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("管企业");
		m_mRoot = (LinearLayout) getViewById(R.id.m_root);
		m_layoutHead = (LinearLayout) getViewById(R.id.layout_head);
		m_layoutIndustry = (LinearLayout)findViewById(R.id.layout_industry);
		m_textIndustry = (TextView)findViewById(R.id.text_industry);
		m_layoutArea = (LinearLayout)findViewById(R.id.layout_area);
		m_textArea = (TextView)findViewById(R.id.text_area);
		m_imageSend = (ImageView)findViewById(R.id.image_send);
		m_listview = (PullRefreshListView) getViewById(R.id.list_view);

		if(!StringUtils.isEmpty(m_szKey)) {
			m_layoutHead.setVisibility(View.GONE);
		}
		m_adapter = new OrgManagerCompanyListAdapter(this, m_lists, R.layout.list_item_org_manager, true, listener,m_listSel);
		m_listview.setAdapter(m_adapter);

		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// A load-more during a pending refresh would fetch from the reset offset 0 and
				// append rows the refresh is about to put back, so it is skipped.
				if (m_isRefresh) {
					return;
				}
				m_isRefresh = false;
				FetchCorporation();
			}
		});


		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Posts a hide request, with "-1" as its argument, before the detail screen opens
				// for the tapped company's user ID.
				EventBus.getDefault().post(new HidePopEntity("-1"));
				ImsCompany entity = m_lists.get(position);
				Intent intent = new Intent(OrgManagerListActivity.this,OrgDetailActivity.class);
				intent.putExtra("userid", entity.m_ulUserID);
				jumpActivity(intent);
			}
		});

		m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupWindowOrgIndustry popupWindow = new PopupWindowOrgIndustry(
						OrgManagerListActivity.this,
						v,
						v.getWidth(),
						listener,
						m_industry);
				popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
					}
				});
				CMTool.showPopupdown(popupWindow,m_layoutIndustry);
			}
		});
		m_layoutArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupWindowArea popupWindow = new PopupWindowArea(
						OrgManagerListActivity.this,
						v,
						v.getWidth(),
						null,
						"OrgManager",false){
					@Override
					public void SelectType(String szSchool_type, String szProvinceCode, String szCityCode, String szProvince, String szCity, String szDistrict) {
						m_szProvince = szProvince;
						m_szCity = szCity;
						m_szDistrict = szDistrict;

						// "全部" at a level clears that level and every finer one; picking province
						// "全部" also puts the label back to the placeholder.
						if("全部".equals(m_szProvince)) {
							m_szProvince = "";
							m_szCity = "";
							m_szDistrict = "";
							m_textArea.setText("地域");
						}
						if("全部".equals(m_szCity)){
							m_szCity = "";
							m_szDistrict = "";
						}
						if("全部".equals(m_szDistrict)){
							m_szDistrict = "";
						}
						// These three checks run from coarse to fine, so the label ends on the
						// most specific level that is set: province A with city "全部" shows A,
						// while province A, city B and district C shows C.
						if(!StringUtils.isEmpty(m_szProvince)&& !"全部".equals(m_szProvince)) {
							m_textArea.setText(m_szProvince);
						}
						if(!StringUtils.isEmpty(m_szCity)&& !"全部".equals(m_szCity)) {
							m_textArea.setText(m_szCity);
						}
						if(!StringUtils.isEmpty(m_szDistrict)&& !"全部".equals(m_szDistrict)) {
							m_textArea.setText(m_szDistrict);
						}

						// Saves the current industry and region together as one string under the
						// "OrgManager" key.
						SetMgr.PutString("OrgManager", m_industry+ " - -" + m_szProvince+ " -"+ m_szCity+ " -"+ m_szDistrict+ " ");

						setRefresh();
						super.SelectType(szSchool_type, szProvinceCode, szCityCode, szProvince, szCity, szDistrict);
					}
				};
				popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
					}
				});
				CMTool.showPopupdown(popupWindow,m_layoutArea);
			}
		});

		m_imageSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user who is not logged in is sent to the login screen and nothing is sent.
				if (!((MyApplication) getApplication()).IsLogin()) {
					Intent intent = new Intent(OrgManagerListActivity.this, LoginActvity.class);
					jumpActivity(intent);
					return;
				}
				m_listSelectID = new ArrayList<>();
				m_listSelectName = new ArrayList<>();
				for(int i = 0;i<m_listSel.size();i++){
					m_listSelectID.add(m_listSel.get(i).m_ulCorpid);
					m_listSelectName.add(m_listSel.get(i).m_strCorpname);
				}
				// With nothing ticked the user gets a prompt and no screen is opened.
				if(StringUtils.isEmpty(m_listSelectID)){
					toast("请选择要发送的企业");
					return;
				}
				JSONArray jsonArray = new JSONArray();
				if(m_listSelectID != null ){
					for(int i=0;i < m_listSelectID.size();i++) {
						try {
							JSONObject object = new JSONObject();
							// Each member entry pairs the company ID under "userid" with the
							// company name under "username", in the same order as m_listSel.
							object.put("userid",m_listSelectID.get(i));
							object.put("username",m_listSelectName.get(i));
							jsonArray.put(object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				Intent intent = new Intent(OrgManagerListActivity.this, OrgSendNoticeActivity.class);
				intent.putExtra("list", m_listSel);
				intent.putExtra("member",jsonArray.toString());
				intent.putExtra("msgtitle","");
				intent.putExtra("msgintro","");
				intent.putExtra("url","");
				intent.putExtra("isPost",true);
				jumpActivity(intent);
			}
		});
	}

	@Override
	public void action_EditSearch(View view, String szKey) {
		m_szKey = szKey;
		setRefresh();
	}

	@Override
	protected void loadData() {
		// For a government account the region filter starts from the account's province, city and
		// area, and the label shows the finest one given, before the first fetch.
		if (m_application.m_bIsGov) {
			if (!StringUtils.isEmpty(m_application.m_szGovProvince)) {
				m_szProvince = m_application.m_szGovProvince;
				m_textArea.setText(m_szProvince);
			}
			if (!StringUtils.isEmpty(m_application.m_szGovCity)) {
				m_szCity = m_application.m_szGovCity;
				m_textArea.setText(m_szCity);
			}
			if (!StringUtils.isEmpty(m_application.m_szGovArea)) {
				m_szDistrict = m_application.m_szGovArea;
				m_textArea.setText(m_szDistrict);
			}
		}
		setRefresh();
	}

	private ICustomListener listener = new ICustomListener() {

		@Override
		public void onCustomListener(int id, Object object, int position) {
			// Code 0 is an industry pick from the popup, 3 is the adapter's send-to-one action and
			// 5 is a tick change on a row; other codes are ignored.
			switch (id) {
			case 0:
				String industry = (String) object;
				m_industry =industry;
				m_textIndustry.setText(m_industry);
				// "全部" means no industry filter: the stored value is cleared and the label shows
				// the placeholder again.
				if("全部".equals(industry)){
					m_industry = "";
					m_textIndustry.setText("行业");
				}

				SetMgr.PutString("OrgManager", m_industry+ " - -" + m_szProvince+ " -"+ m_szCity+ " -"+ m_szDistrict+ " ");

				setRefresh();
				break;
			case 3: //向单个企业发送通知
				ImsCompany entity = (ImsCompany)object;
				ArrayList<ImsCompany> list = new ArrayList<>();
				list.add(entity);
				Intent intent = new Intent(OrgManagerListActivity.this, OrgSendNoticeActivity.class);
				intent.putExtra("list", list);
				// For a single company the member JSON is empty and only the one-element list is
				// passed.
				intent.putExtra("member","");
				intent.putExtra("msgtitle","");
				intent.putExtra("msgintro","");
				intent.putExtra("url","");
				intent.putExtra("isPost",true);
				jumpActivity(intent);
				break;
				case 5: //选中该item
					ImsCompany entity1 = (ImsCompany) object;
					// The entity's isCheck flag already holds the new state, so it is added on
					// tick and removed on untick.
					if(entity1.isCheck){
						m_listSel.add(entity1);
					}else{
						m_listSel.remove(entity1);
					}
					setSendVis();
					break;
			default:
				break;
			}
		}
	};

	private void setRefresh() {
		m_index = 0;
		m_isRefresh = true;
		// Any reply still pending from an earlier request now carries an old id and is dropped in
		// the callback.
		m_requestId++;
		FetchCorporation();
	}

	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	private void setMore(List list) {
		// With no list the loader is told more data exists, but pull-up loading is not turned on
		// or off.
		if (list == null) {
			m_listview.setHasMoreData(true);
			return;
		}

		// Pages are requested 10 at a time, so a page of 10 suggests more may follow; a page of 7
		// turns pull-up loading off.
		if (list.size() >= 10) {
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		} else {
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		}
	}

	private void setSendVis(){
		if(m_listSel.size() > 0){
			m_imageSend.setVisibility(View.VISIBLE);
		}else{
			m_imageSend.setVisibility(View.GONE);
		}
	}
	public void FetchCorporation(){
		// Captures the counter now so the callback can tell whether a newer refresh started while
		// this request was pending.
		final int requestId = m_requestId;
		ResultArrayCallBackNew resultCallback = new ResultArrayCallBackNew<HashMap<String, Object>>() {
			@Override
			public void onSuccess(ArrayList<HashMap<String, Object>> list) {
				if (requestId != m_requestId) {
					return;
				}
				List<ImsCompany> list_data = ImsCompany.parse(list);

				// On a refresh reply the old rows are cleared only now, so the list keeps showing
				// the previous results until the new page arrives.
				if (m_isRefresh) {
					m_isRefresh = false;
					m_lists.clear();
				}
				onRefreshComplete();
				setMore(list_data);
				// Empty or missing pages add nothing and leave the offset unchanged.
				if (!StringUtils.isEmpty(list_data)) {
					m_lists.addAll(list_data);
					m_index += list_data.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
				setSendVis();
			}

			@Override
			public void onFailure(String msg) {
				if (requestId != m_requestId) {
					return;
				}
				// A failed request goes through the same steps as an empty page: a pending refresh
				// clears the list and pull-up loading is turned off.
				List<ImsCompany> list_data = new ArrayList<>();

				if (m_isRefresh) {
					m_isRefresh = false;
					m_lists.clear();
				}
				onRefreshComplete();
				setMore(list_data);
				if (!StringUtils.isEmpty(list_data)) {
					m_lists.addAll(list_data);
					m_index += list_data.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
				setSendVis();
			}
		};
		// Sends the offset, a page size of 10, the search key, the industry and the three region
		// levels; empty strings are sent for filters that are not set.
		UtilModel.FetchList(this, UtilHttpRequest.getIOrgResource().FetchCorporation(m_index, 10, m_szKey, m_industry, m_szProvince, m_szCity, m_szDistrict), resultCallback);
	}
	@Subscribe
	public void onEventMainThread(ImsCompanyEventList event) {
		// The event's list replaces the current selection completely, and the page is then fetched
		// again from offset 0.
		ArrayList<ImsCompany> list = event.getM_list();
		m_listSel.clear();
		m_listSel.addAll(list);
		setRefresh();
		setSendVis();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter unregisters itself from EventBus when the screen is destroyed.
		m_adapter.unregistEventBus();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_org_company_search;
	}
}
