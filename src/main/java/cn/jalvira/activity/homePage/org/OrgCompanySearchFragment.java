/*
 * Lists companies from a paged server query that is filtered by search key, industry and region,
 * and lets the user tick companies to send a notice to. setRefresh resets the offset, raises
 * m_requestId and calls FetchCorporation. That method asks for 10 rows starting at m_index, drops
 * replies whose captured id is stale, clears the list on a refresh, appends the rows and advances
 * m_index. The industry popup (listener type 0), the area popup, the host activity's search and
 * EventBus selection updates all end in setRefresh. Ticked rows gather in m_listSel through
 * listener type 5, which controls whether the send button shows and is passed on to
 * OrgSendNoticeActivity.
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
import cn.jalvira.common.base.BaseFragment;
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

import retrofit2.Call;

/**
 * 企业搜索
 */
public class OrgCompanySearchFragment extends BaseFragment {

	/**
	 * Offset of the next page: the number of rows appended since the last refresh. After two pages
	 * of 10 it is 20.
	 */
	private int m_index = 0;
	/**
	 * True from setRefresh until the next reply arrives. It tells the callback to clear m_lists
	 * before appending, and it makes onLoad do nothing.
	 */
	private boolean m_isRefresh = true;
	/**
	 * Bumped on every refresh so that replies to requests issued before it are ignored.
	 */
	private int m_requestId = 0;

	private LinearLayout m_layoutHead;
	private LinearLayout m_layoutIndustry;
	private TextView m_textIndustry;
	private LinearLayout m_layoutArea;
	private TextView m_textArea;
	private ImageView m_imageSend;
	private PullRefreshListView m_listview;
	private OrgManagerCompanyListAdapter m_adapter;

	private ArrayList<ImsCompany> m_listSel;// 已选列表
	/**
	 * The same instance is handed to the adapter, so it is changed in place and then followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<ImsCompany> m_lists;// 企业列表

	private MyApplication m_application;

	@Override
	protected void initViews(Bundle savedInstanceState) {

		m_layoutHead = (LinearLayout) getViewById(R.id.layout_head);
		m_layoutIndustry = (LinearLayout) getViewById(R.id.layout_industry);
		m_textIndustry = (TextView) getViewById(R.id.text_industry);
		m_layoutArea = (LinearLayout) getViewById(R.id.layout_area);
		m_textArea = (TextView) getViewById(R.id.text_area);
		m_imageSend = (ImageView) getViewById(R.id.image_send);

		m_listview = (PullRefreshListView) getViewById(R.id.list_view);
		// The adapter works on m_lists and m_listSel directly and reports ticks and single-company
		// sends back through listener.
		m_adapter = new OrgManagerCompanyListAdapter(getActivity(), m_lists,
				R.layout.list_item_org_manager, true, listener, m_listSel);
		m_listview.setAdapter(m_adapter);

		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// Load-more is ignored while a refresh reply is pending, so further pages are only
				// requested after the first page has set m_index.
				if (m_isRefresh) {
					return;
				}
				m_isRefresh = false;
				FetchCorporation();
			}
		});

		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Posts a HidePopEntity with "-1" on the default bus before the detail screen
				// opens.
				EventBus.getDefault().post(new HidePopEntity("-1"));

				ImsCompany ims = m_lists.get(position);
				Intent intent = new Intent(getActivity(),
						OrgDetailActivity.class);
				intent.putExtra("userid", ims.m_ulUserID);
				jumpActivity(intent);
			}
		});
		// 行业分类
		m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The industry popup reports its choice through listener as type 0 and is given
				// the current m_industry.
				PopupWindowOrgIndustry pwAdapter = new PopupWindowOrgIndustry(
						getActivity(), v, v.getWidth(), listener, m_industry);
				pwAdapter.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.transparent));
				pwAdapter.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
				CMTool.showPopupdown(pwAdapter, m_layoutIndustry);
			}
		});
		// 地域分类
		m_layoutArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupWindowArea pwArea = new PopupWindowArea(getActivity(), v,
						v.getWidth(), null, "OrgManager", false) {
					@Override
					public void SelectType(String id, String name,
							String parent_ids, String province, String city,
							String area) {
						// For each region level, "全部" clears that level and every finer one. For
						// example, a province of "全部" empties all three levels and resets the
						// label. The label then shows the finest non-empty level: province P, city
						// C and district "全部" leave the label as C.
						m_szProvince = province;
						m_szCity = city;
						m_szDistrict = area;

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
						// Saves the combined industry and region filter as one string under
						// "OrgManager", in the same format that listener type 0 writes.
						SetMgr.PutString("OrgManager", m_industry + " - -"
								+ m_szProvince + " -" + m_szCity + " -"
								+ m_szDistrict + " ");
						// 设置刷新，重新初始请求参数
						setRefresh();
						super.SelectType(id, name, parent_ids, province, city,
								area);
					}
				};
				pwArea.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.transparent));
				pwArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
				CMTool.showPopupdown(pwArea, m_layoutArea);
			}
		});
		// 筛选发送
		m_imageSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sending needs a login, so a logged-out user is sent to the login screen instead.
				if (!m_application.IsLogin()) {
					jumpActivity(new Intent(getActivity(), LoginActvity.class));
				} else {
					// IDs and names are rebuilt from m_listSel on each tap so they stay
					// index-aligned. Each JSON entry then pairs m_ulCorpid as "userid" with the
					// company name.
					m_listSelectID = new ArrayList<Long>();
					m_listSelectName = new ArrayList<String>();
					for (int i = 0; i < m_listSel.size(); i++) {
						m_listSelectID.add(m_listSel.get(i).m_ulCorpid);
						m_listSelectName.add(m_listSel.get(i).m_strCorpname);
					}
					if (StringUtils.isEmpty(m_listSelectID)) {
						toast("请选择要发送的企业");
					} else {
						JSONArray array = new JSONArray();
						if (m_listSelectID != null) {
							for (int i = 0; i < m_listSelectID.size(); i++) {
								try {
									JSONObject json = new JSONObject();
									json.put("userid", m_listSelectID.get(i));
									json.put("username", m_listSelectName.get(i));
									array.put(json);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// The full ticked list and the JSON member array both go to the notice
						// screen, with empty title, intro and url.
						Intent intent = new Intent(getActivity(),
								OrgSendNoticeActivity.class);
						// 已选列表
						intent.putExtra("list", m_listSel);
						// 备选发送人员
						intent.putExtra("member", array.toString());
						// 标题
						intent.putExtra("msgtitle", "");
						// 内容
						intent.putExtra("msgintro", "");
						intent.putExtra("url", "");
						intent.putExtra("isPost", true);
						jumpActivity(intent);
					}
				}
			}
		});
	}

	private ArrayList<Long> m_listSelectID;
	private ArrayList<String> m_listSelectName;

	@Override
	protected void initVariables() {
		m_listSel = new ArrayList<ImsCompany>();
		m_lists = new ArrayList<ImsCompany>();
		m_application = (MyApplication) getActivity().getApplication();
	}

	@Override
	protected void loadData() {

		// 政府优先筛选地域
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

	private String m_industry = "";
	private String m_szProvince = "";
	private String m_szCity = "";
	private String m_szDistrict = "";

	private String m_key = "";

	/**
	 * Dispatches on type: 0 sets the industry filter, 3 sends to one company and 5 toggles a tick.
	 * Other types are ignored.
	 */
	private ICustomListener listener = new ICustomListener() {
		@Override
		public void onCustomListener(int type, Object object, int count) {
			switch (type) {
			case 0:
				m_industry = (String) object;
				m_textIndustry.setText(m_industry);
				// "全部" clears the industry filter and puts back the default label.
				if ("全部".equals(m_industry)) {
					m_industry = "";
					m_textIndustry.setText("行业");
				}

				SetMgr.PutString("OrgManager", m_industry + " - -"
						+ m_szProvince + " -" + m_szCity + " -" + m_szDistrict
						+ " ");
				// 设置刷新
				setRefresh();
				break;
			case 3:
				// 代表发送给某一个
				ImsCompany ims = (ImsCompany) object;
				// A single company is wrapped in a one-element list and sent with an empty member
				// string.
				ArrayList<ImsCompany> list = new ArrayList<ImsCompany>();
				list.add(ims);
				Intent intentSend = new Intent(getActivity(),
						OrgSendNoticeActivity.class);
				// 已选列表
				intentSend.putExtra("list", list);
				// 备选发送人员
				intentSend.putExtra("member", "");
				// 标题
				intentSend.putExtra("msgtitle", "");
				// 内容
				intentSend.putExtra("msgintro", "");
				intentSend.putExtra("url", "");
				intentSend.putExtra("isPost", true);
				jumpActivity(intentSend);
				break;
			// 勾选或取消勾选
			case 5:
				ImsCompany ims1 = (ImsCompany) object;
				// The adapter sets isCheck before calling here, so the flag decides whether the
				// company is added to or removed from m_listSel.
				if (ims1.isCheck) {
					m_listSel.add(ims1);
				} else {
					m_listSel.remove(ims1);
				}
				setSendVis();
				break;
			}
		}
	};

	/**
	 * The id is raised before the fetch, so FetchCorporation captures the new value and every
	 * older reply is discarded.
	 */
	private void setRefresh() {
		m_index = 0;
		m_isRefresh = true;
		m_requestId++;
		FetchCorporation();
	}

	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * A page of 10 rows, the page size FetchCorporation requests, keeps load-more on. A shorter
	 * page turns it off. A null list only marks that more data exists.
	 */
	private void setMore(List list) {
		if (list == null) {
			m_listview.setHasMoreData(true);
			return;
		}
		if (list.size() >= 10) {
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		} else {
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		}
	}

	private void setSendVis() {
		if (m_listSel.size() > 0) {
			m_imageSend.setVisibility(View.VISIBLE);
		} else {
			m_imageSend.setVisibility(View.GONE);
		}
	}

	public void FetchCorporation() {

		// Captured so the callbacks can tell whether a newer refresh has been issued since this
		// request started.
		final int requestId = m_requestId;
		Call<Object> call = UtilHttpRequest.getIOrgResource().FetchCorporation(
				m_index, 10, m_key, m_industry, m_szProvince, m_szCity,
				m_szDistrict);

		UtilModel.FetchList((BaseSearchActivity) getActivity(), call,
				new ResultArrayCallBackNew() {
					@Override
					public void onSuccess(ArrayList dataList) {
						// Example: typing twice quickly issues requests 1 and 2. If reply 1
						// arrives after that, 1 != 2 and it is dropped, so it cannot mix into the
						// new results.
						if (requestId != m_requestId) {
							return;
						}
						List<ImsCompany> list = ImsCompany.parse(dataList);
						if (m_isRefresh) {
							m_isRefresh = false;
							m_lists.clear();
						}
						onRefreshComplete();
						setMore(list);
						if (!StringUtils.isEmpty(list)) {
							m_lists.addAll(list);
							// Advances by the rows actually received, so the next load starts
							// right after them.
							m_index = m_index + list.size();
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
						// A failure is handled as an empty page: a refresh clears the list, the
						// spinners stop, and load-more turns off because 0 < 10.
						List list = new ArrayList<ImsCompany>();

						if (m_isRefresh) {
							m_isRefresh = false;
							m_lists.clear();
						}

						onRefreshComplete();
						setMore(list);

						if (!StringUtils.isEmpty(list)) {
							m_lists.addAll(list);
							m_index = m_index + list.size();
						}

						m_adapter.notifyDataSetChanged();
						updateSuccessView();

						setSendVis();
					}

				});
	}

	@Subscribe
	public void onEventMainThread(ImsCompanyEventList entity) {
		// Replaces the whole selection with the list from the event, then refetches so the rows
		// show it.
		ArrayList<ImsCompany> m_list = entity.getM_list();
		m_listSel.clear();
		m_listSel.addAll(m_list);
		setRefresh();
		setSendVis();
	}

	/**
	 * Stores the key, refetches from offset 0 and hides the industry and area header.
	 */
	public void action_EditSearch(View view, String m_key) {

		this.m_key = m_key;
		setRefresh();
		m_layoutHead.setVisibility(View.GONE);

	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_org_company_search;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the adapter's own EventBus registration along with the fragment.
		m_adapter.unregistEventBus();
	}
}
