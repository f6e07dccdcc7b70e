/*
 * Shows a paged, filterable list of companies, lets the user tick some of them, and hands the
 * ticked ones to OrgSendNoticeActivity. The search keyword, the industry popup (listener mode 0)
 * and the area popup (SelectType) each store their filter values and call setRefresh. setRefresh
 * resets paging and calls FetchCorporation, which asks for 10 items starting at m_index. The reply
 * callback then replaces or extends m_lists. Ticks from the adapter arrive as listener mode 5 and
 * update m_listSel, which the bottom bar turns into a JSON member list; m_requestId drops replies
 * that belong to superseded requests.
 */
package cn.jalvira.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.adapter.OrgNoticeListAdapter;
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发通知企业列表
 */
public class OrgNoticeListActivity extends BaseSearchActivity {
	private MyApplication m_application;
	/**
	 * Rows shown by the adapter: the first reply after a refresh clears it, and later replies
	 * append to it.
	 */
	private ArrayList<ImsCompany> m_lists;
	private OrgNoticeListAdapter m_adapter;

	private PullRefreshListView m_listview;

	private RelativeLayout m_layoutBottom;// 布局

	private TextView m_textCount;
	/**
	 * Ticked companies, shared with the adapter through its constructor; they are kept across
	 * refreshes, so a selection survives filter and keyword changes, and an ImsCompanyEventList
	 * event replaces them wholesale.
	 */
	private ArrayList<ImsCompany> m_listSel;

	/**
	 * Parallel lists rebuilt on every bottom-bar tap, where index j of the IDs matches index j of
	 * the names.
	 */
	private ArrayList<Long> m_listSelectID;
	private ArrayList<String> m_listSelectName;
	private String m_szKey = "";
	private String m_industry = "";
	private LinearLayout m_layoutIndustry;

	private TextView m_textIndustry;
	private LinearLayout m_layoutArea;
	private TextView m_textArea;
	/**
	 * An empty province, city or district means no restriction at that level; a "全部" choice is
	 * turned into empty.
	 */
	private String m_szProvince = "";// 省
	private String m_szCity = "";// 市
	private String m_szDistrict = "";// 区县

	private LinearLayout m_layoutHead;

	@Override
	protected void initVariables() {
		m_listSel = new ArrayList<ImsCompany>();
		m_szKey = getIntent().getStringExtra("key");
		m_lists = new ArrayList<ImsCompany>();
		m_application = (MyApplication) getApplication();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("发通知");
		m_layoutHead = (LinearLayout) getViewById(R.id.layout_head);
		m_layoutIndustry = (LinearLayout) findViewById(R.id.layout_industry);
		m_textIndustry = (TextView) findViewById(R.id.text_industry);
		m_layoutArea = (LinearLayout) findViewById(R.id.layout_area);
		m_textArea = (TextView) findViewById(R.id.text_area);
		m_listview = (PullRefreshListView) getViewById(R.id.list_view);

		m_layoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		m_textCount = (TextView) findViewById(R.id.text_count);// 文本
		// A screen opened with a starting keyword hides the filter head, so only the keyword
		// narrows the list.
		if (!StringUtils.isEmpty(m_szKey)) {

			m_layoutHead.setVisibility(View.GONE);
		}
		// Passing listener and m_listSel lets the adapter report ticks back through mode 5 against
		// the same selection list.
		m_adapter = new OrgNoticeListAdapter(OrgNoticeListActivity.this,
				m_lists, R.layout.list_item_org_notice, true, listener,
				m_listSel);
		m_listview.setAdapter(m_adapter);// 适配器
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

			@Override
			public void onRefresh() {// 刷新

				setRefresh();
			}

			@Override
			public void onLoad() {// 加载更多
				// Load-more is ignored while a refresh is waiting for its first reply, which would
				// otherwise reuse the reset offset.
				if (m_isRefresh) {
					return;
				}
				m_isRefresh = false;
				FetchCorporation();
			}
		});

		m_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// 隐藏弹窗
						EventBus.getDefault().post(new HidePopEntity("-1"));
						ImsCompany entity = m_lists.get(position);
						Intent intent = new Intent(OrgNoticeListActivity.this,
								OrgDetailActivity.class);
						intent.putExtra("userid", entity.m_ulUserID);
						jumpActivity(intent);
					}
				});

		m_layoutIndustry.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				PopupWindowOrgIndustry view = new PopupWindowOrgIndustry(
						OrgNoticeListActivity.this, v, v.getWidth(), listener,
						m_industry);
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.transparent));
				view.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {

					}
				});
				CMTool.showPopupdown(view, m_layoutIndustry);
			}
		});
		m_layoutArea.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				PopupWindowArea view = new PopupWindowArea(
						OrgNoticeListActivity.this, v, v.getWidth(), null,
						"OrgNotice", false) {
					@Override
					public void SelectType(String code, String parentCode,
							String TypeName, String province, String city,
							String area) {
						m_szProvince = province;
						m_szCity = city;
						m_szDistrict = area;
						// "全部" at a level clears that level and every level below it. The label
						// then shows the most specific level left: province A, city B, district
						// "全部" leaves the label on B.
						if ("全部".equals(m_szProvince)) {
							m_szProvince = "";
							m_szCity = "";
							m_szDistrict = "";
							m_textArea.setText("地域");
						}
						if ("全部".equals(m_szCity)) {
							m_szCity = "";
							m_szDistrict = "";
						}
						if ("全部".equals(m_szDistrict)) {
							m_szDistrict = "";
						}
						if (!StringUtils.isEmpty(m_szProvince)
								&& !"全部".equals(m_szProvince)) {
							m_textArea.setText(m_szProvince);
						}

						if (!StringUtils.isEmpty(m_szCity)
								&& !"全部".equals(m_szCity)) {
							m_textArea.setText(m_szCity);
						}

						if (!StringUtils.isEmpty(m_szDistrict)
								&& !"全部".equals(m_szDistrict)) {
							m_textArea.setText(m_szDistrict);
						}
						// Stores the filter summary under "OrgNotice" in the same format as
						// industry mode 0: industry, " - -", province, " -", city, " -", district,
						// " ".
						SetMgr.PutString("OrgNotice", m_industry + " - -"
								+ m_szProvince + " -" + m_szCity + " -"
								+ m_szDistrict + " ");
						setRefresh();
						super.SelectType(code, parentCode, TypeName, province,
								city, area);
					}

				};
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.transparent));
				view.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						
					}
				});
				CMTool.showPopupdown(view, m_layoutArea);
			}
		});
		m_layoutBottom.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				MyApplication application = (MyApplication) getApplication();
				// Sending needs a login, so a guest goes to the login screen and nothing is built.
				if (!application.IsLogin()) {
					jumpActivity(new Intent(OrgNoticeListActivity.this,
							LoginActvity.class));
					return;
				}
				m_listSelectID = new ArrayList<Long>();
				m_listSelectName = new ArrayList<String>();
				for (int i = 0; i < m_listSel.size(); i++) {
					m_listSelectID.add(m_listSel.get(i).m_ulCorpid);
					m_listSelectName.add(m_listSel.get(i).m_strCorpname);

				}
				if (StringUtils.isEmpty(m_listSelectID)) {
					toast("请添加要发送的企业");
					return;
				}
				// Each entry is {userid: company id, username: company name}, with m_ulCorpid
				// stored under the "userid" key.
				JSONArray arry = new JSONArray();
				if (m_listSelectID != null) {
					for (int j = 0; j < m_listSelectID.size(); j++) {
						try {
							JSONObject obj = new JSONObject();
							obj.put("userid", m_listSelectID.get(j));
							obj.put("username", m_listSelectName.get(j));
							arry.put(obj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// The selected ImsCompany list goes along with the JSON members, while title,
				// intro and url are passed as empty strings.
				jumpActivity(new Intent(OrgNoticeListActivity.this,
						OrgSendNoticeActivity.class).putExtra("list", m_listSel)
						.putExtra("member", arry.toString())
						.putExtra("msgtitle", "").putExtra("msgintro", "")
						.putExtra("url", ""));

			}
		});
	}

	
	/**
	 * A new keyword replaces the previous one and restarts from the first page.
	 */
	public void action_EditSearch(View v, String keywords) {
		m_szKey = keywords;
		setRefresh();
	}

	// 获取数据更新View
	@Override
	protected void loadData() {

		// A government account starts filtered to its own region, and the label ends on the most
		// specific non-empty level it has.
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

	/**
	 * Offset of the next page, advanced by the number of companies each successful reply adds.
	 */
	private int m_index = 0;
	/** 是否刷新 */
	private boolean m_isRefresh = true;
	/** Bumped on every refresh so that replies to requests issued before it are ignored. */
	private int m_requestId = 0;

	/** 下拉刷新 */
	private void setRefresh() {
		m_index = 0;// 初始化item的位置
		m_isRefresh = true;
		// Any callback that captured an older id returns early, so a slow reply for old filters
		// can't mix into the new list.
		m_requestId++;
		FetchCorporation();
	}

	/** 请求完成 */
	private void onRefreshComplete() {

		m_listview.setRefreshing(false);// 下拉刷新
		m_listview.onRefreshComplete();// 下拉刷新
		m_listview.onLoadComplete();// 加载更多
	}

	/**
	 * 设置加载更多
	 * 
	 * @param lists
	 */
	private void setMore(List lists) {

		// With a null page, "has more" is set but pull-load enabling is left as it was.
		if (lists == null) {// 控制有无更多
			m_listview.setHasMoreData(true);
			return;
		}
		// A full page of 10 means more may follow; a page of 7 turns load-more off.
		if (lists.size() >= 10) {// 控制能否上拉加载
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		} else {
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		}
	}

	private ICustomListener listener = new ICustomListener() {
		@Override
		public void onCustomListener(int mode, Object object, int position) {
			// Mode 0 is an industry choice from the popup, mode 5 is a tick change from the
			// adapter, and mode 3 does nothing.
			switch (mode) {
			case 0:

				m_industry = (String) object;
				m_textIndustry.setText(m_industry);
				if ("全部".equals(m_industry)) {
					m_industry = "";
					m_textIndustry.setText("行业");
				}

				SetMgr.PutString("OrgNotice", m_industry + " - -" + m_szProvince
						+ " -" + m_szCity + " -" + m_szDistrict + " ");
				setRefresh();
				break;

			case 3:

				break;
			case 5:

				ImsCompany comp = (ImsCompany) object;
				// A ticked company is added and an unticked one is removed; removal uses
				// ImsCompany's equals, as List.remove(Object) does.
				if (comp.isCheck) {
					m_listSel.add(comp);
				} else {
					m_listSel.remove(comp);
				}
				setSendVis();
				break;
			}
		}
	};

	// 显示已选企业数量
	private void setSendVis() {
		m_textCount.setText(m_listSel.size() + "");
	}

	public void FetchCorporation() {
		// Captured now so the callbacks can tell whether a newer refresh started while this
		// request was in flight.
		final int requestId = m_requestId;
		UtilModel.FetchList(this, UtilHttpRequest.getIOrgResource()
				.FetchCorporation(m_index, 10, m_szKey,
						m_industry, m_szProvince, m_szCity, m_szDistrict),
				new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList objects) {
				if (requestId != m_requestId) {
					return;
				}
				List<ImsCompany> lists = ImsCompany.parse(objects);
				// Only the first reply after setRefresh clears the old rows, and the flag then
				// lets later load-more replies append.
				if (m_isRefresh) {
					m_isRefresh = false;
					m_lists.clear();
				}
				onRefreshComplete();
				setMore(lists);// 根据参数判断更多
				if (!StringUtils.isEmpty(lists)) {
					m_lists.addAll(lists);
					m_index = m_index + lists.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
				setSendVis();
			}

			@Override
			public void onFailure(String error) {
				if (requestId != m_requestId) {
					return;
				}
				// A failure is handled as an empty page: after a refresh the list is emptied,
				// load-more turns off because 0 is under 10, and the success view is still shown.
				List<ImsCompany> lists = new ArrayList<ImsCompany>();
				if (m_isRefresh) {
					m_isRefresh = false;
					m_lists.clear();
				}
				onRefreshComplete();
				setMore(lists);// 根据参数判断更多
				if (!StringUtils.isEmpty(lists)) {
					m_lists.addAll(lists);
					m_index = m_index + lists.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
				setSendVis();
			}
		});
	}

	@Subscribe
	public void onEventMainThread(ImsCompanyEventList event) {
		ArrayList<ImsCompany> list = event.getM_list();
		// The event's list becomes the whole selection before the list reloads and the count label
		// updates.
		m_listSel.clear();
		m_listSel.addAll(list);
		setRefresh();
		setSendVis();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_org_notice;
	}
}
