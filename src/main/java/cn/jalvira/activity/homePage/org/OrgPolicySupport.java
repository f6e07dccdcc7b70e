/*
 * Lets the user pick a region, a system within it, one or more ranks, one or more offices and then
 * keywords, and saves that chain with `AddMyConcern`. `loadData` seeds the province, either from
 * the application's saved concern model in update mode or from the app's default province, and
 * hands off to `UpdateAreaUI`. That method fetches the region's systems into `m_mapSystem`; a
 * system chosen in the popup goes through `UpdateSystemUI`, which resolves the department ID and
 * fetches the rank and office groups into `m_mapRank`. Ranks, offices and keywords are picked in
 * separate activities whose results come back through `onActivityResult` into `selectRank`,
 * `selectOffice` and `selectKeys`, and each level clears the levels below it when its value
 * changes. A successful save copies the selection into the shared application model.
 */
package cn.jalvira.activity.homePage.org;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.login.LoginActvity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IOrgResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.MyConcernKeysModel;
import cn.jalvira.model.MyConcernModel;
import cn.jalvira.model.PoliticalMap;
import cn.jalvira.popupwindow.PopupWindowZWTOrgSystem;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 决策支持
 */
public class OrgPolicySupport extends BaseActivity {

	/**
	 * Application instance that holds the shared concern model (`m_myConcernKeysModel`) and the
	 * default province (`m_szGovProvince`).
	 */
	private MyApplication m_application;
	private MyRegionAdapter m_adapterProvince;
	/**
	 * Read from the intent extra "update" (default false); when true, `loadData` and both fetch
	 * callbacks read `m_application.m_myConcernKeysModel`, so that model must already exist.
	 */
	private boolean m_bIsUpdate;

	private RelativeLayout m_layoutArea, m_layoutSystem, m_layoutRank, m_layoutManagementOffice;
	private Button m_btnSave, m_btnSee;
	private TextView m_textArea, m_textSystem, m_textRank, m_textManagementOffice;
	private PopupWindow m_popupProvince;
	private PopupWindowZWTOrgSystem m_popupWindowSystem;

	/**
	 * The department is tracked by name (shown text and cache key) and by ID (sent to the server
	 * and used to fetch ranks); `UpdateSystemUI` derives the ID from the name.
	 */
	private String m_szDepartment = "";
	private String m_szDepartmentID = "";
	private String m_szProvince = "";
	/**
	 * Comma-joined ID strings built by `selectOffice` and `selectRank`, for example "3,7", sent
	 * as-is on save.
	 */
	private String m_szSetManagementOffice = "", m_szSetRank = "";

	/**
	 * Current selections; they are handed to the picker activities under "ids" so the pickers can
	 * show what is already chosen.
	 */
	private ArrayList<MyConcernModel> m_listRank = new ArrayList<>();
	private ArrayList<MyConcernModel> m_listOffice = new ArrayList<>();
	/**
	 * Systems per province, so revisiting a region rebuilds names from the cache instead of
	 * refetching.
	 */
	private Map<String, List<MyConcernModel>> m_mapSystem = new HashMap<>();
	/**
	 * System names handed to the system popup; emptied before a fetch, so a popup opened before
	 * the fetch returns gets an empty array.
	 */
	private String[] m_szSystems = null;
	/**
	 * Key is province, department name and a suffix joined without a separator: province "A" and
	 * department "B" give "ABrank" and "ABoffice".
	 */
	private Map<String, ArrayList<MyConcernModel>> m_mapRank = new HashMap<>();
	private String[] m_szRanks = null;
	private String[] m_szOffices = null;

	/**
	 * Comma-joined keyword IDs; may be empty when saved, since save does not require keywords.
	 */
	private String m_szKeys = "";
	private ArrayList<MyConcernModel> m_listKeys = new ArrayList<>();

	@Override
	public int getMainLayout() {
		return R.layout.activity_org_policy_support;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_adapterProvince = new MyRegionAdapter();
		m_bIsUpdate = getIntent().getBooleanExtra("update", false);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("决策支持");
		updateSuccessView();

		m_layoutArea = (RelativeLayout) getViewById(R.id.layout_area);
		m_layoutSystem = (RelativeLayout) getViewById(R.id.layout_system);
		m_layoutRank = (RelativeLayout) getViewById(R.id.layout_rank);
		m_layoutManagementOffice = (RelativeLayout) getViewById(R.id.layout_management_office);
		m_btnSave = (Button) getViewById(R.id.btn_save);
		m_btnSee = (Button) getViewById(R.id.btn_see);
		m_textArea = (TextView) getViewById(R.id.text_area);
		m_textSystem = (TextView) getViewById(R.id.text_system);
		m_textRank = (TextView) getViewById(R.id.text_rank);
		m_textManagementOffice = (TextView) getViewById(R.id.text_management_office);

		m_layoutArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The province popup and its list are built once, on first click; the adapter
				// loads the province list only at that point.
				if (m_popupProvince == null) {
					View view = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupProvince = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// Setting a background drawable, together with outside-touchable, lets a touch
					// outside the popup dismiss it.
					m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
					m_popupProvince.setOutsideTouchable(true);
					m_popupProvince.setAnimationStyle(R.style.popup_style);

					ListView listOptions = (ListView) view.findViewById(R.id.list_options);
					m_adapterProvince.setProvince();
					listOptions.setAdapter(m_adapterProvince);
					listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							// Highlights the row, then `UpdateAreaUI` compares the new province
							// with the shown text and resets every lower level only if it differs.
							m_adapterProvince.setSelectedPos(position);
							m_szProvince = (String) m_adapterProvince.getItem(position);
							UpdateAreaUI();
							m_popupProvince.dismiss();
						}
					});
				}
				// A second click on the area row while the popup is open closes it instead of
				// reopening it.
				if (m_popupProvince.isShowing()) {
					m_popupProvince.dismiss();
				} else {
					m_popupProvince.setFocusable(true);
					m_popupProvince.showAtLocation(v, Gravity.CENTER, 0, 0);
				}
			}
		});

		m_layoutSystem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				String szArea = m_textArea.getText().toString().trim();

				// A system can only be picked once an area is shown.
				if (szArea == null || szArea.equals("")) {
					toast("请选择所在区域！");
					return;
				}

				// A fresh popup is built on each click, seeded with the current department name
				// and whatever system names are cached at that moment.
				m_popupWindowSystem = new PopupWindowZWTOrgSystem(OrgPolicySupport.this, v, v.getWidth(), null, m_szDepartment, m_szSystems) {


					@Override
					public void SelectType(String level1, String level2, String groupId, String rankId, String officeId, String szSystem) {
						// The second-level value is taken as the department name before the base
						// handling runs; `UpdateSystemUI` then resets lower levels if it changed.
						m_szDepartment = level2;

						UpdateSystemUI();

						super.SelectType(level1, level2, groupId, rankId, officeId, szSystem);
					}
				};

				m_popupWindowSystem.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				m_popupWindowSystem.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
				m_popupWindowSystem.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});

		m_layoutRank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rank list exists only after `UpdateSystemUI` has fetched or found the groups
				// for the current province and department.
				if (m_mapRank.get(m_szProvince + m_szDepartment + "rank") == null) {
					toast("请正确选择所属系统！");
					return;
				}

				Intent intent = new Intent(OrgPolicySupport.this, SetOrgActivity.class);
				intent.putExtra("isrank", true);
				intent.putParcelableArrayListExtra("ids", m_listRank);
				intent.putParcelableArrayListExtra("list", m_mapRank.get(m_szProvince + m_szDepartment + "rank"));
				// Request code 0; the chosen ranks come back in `onActivityResult` under "ids".
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutManagementOffice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offices depend on ranks, so a rank must be chosen first.
				if (m_szSetRank.length() == 0) {
					toast("请选择职级");
					return;
				}
				if (m_mapRank.get(m_szProvince + m_szDepartment + "office") == null) {
					toast("请正确选择所属系统！");
					return;
				}

				Intent intent = new Intent(OrgPolicySupport.this, SetOrgActivity.class);
				intent.putExtra("isrank", false);
				intent.putParcelableArrayListExtra("ids", m_listOffice);
				intent.putParcelableArrayListExtra("list", m_mapRank.get(m_szProvince + m_szDepartment + "office"));
				// Request code 1; handled by `selectOffice` on return.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The four checks run in chain order, so the toast names the first missing level.
				if (m_szProvince.length() == 0) {
					toast("请选择所在区域");
					return;
				}
				if (m_szDepartmentID.length() == 0) {
					toast("请选择所属系统");
					return;
				}
				if (m_szSetRank.length() == 0) {
					toast("请选择职级");
					return;
				}
				if (m_szSetManagementOffice.length() == 0) {
					toast("请选择分管处室");
					return;
				}

				IOrgResource iOrgResource = UtilHttpRequest.getIOrgResource();
				// Sends the session ID and the comma-joined ID strings built by the select
				// methods.
				Call<Object> call = iOrgResource.AddMyConcern(MyApplication.m_szSessionId, m_szKeys, m_szProvince, m_szDepartmentID, m_szSetRank, m_szSetManagementOffice);
				UtilModel.FetchMap(OrgPolicySupport.this, call, new ResultStringCallBack() {
					@Override
					public void onSuccess(Map<String, String> map) {
						try {
							// A missing "ret" entry throws inside the try and ends in the same
							// failure toast as a non-"ok" value.
							if (map.get("ret").equals("ok")) {
								// The shared model is created on first save, and the lists are
								// stored by reference, not copied.
								if (m_application.m_myConcernKeysModel == null)
									m_application.m_myConcernKeysModel = new MyConcernKeysModel();
								m_application.m_myConcernKeysModel.m_szProvince = m_szProvince;
								m_application.m_myConcernKeysModel.m_szDepartment = m_szDepartment;
								m_application.m_myConcernKeysModel.m_szDepartmentID = m_szDepartmentID;
								m_application.m_myConcernKeysModel.m_listKeys = m_listKeys;
								m_application.m_myConcernKeysModel.m_listRank = m_listRank;
								m_application.m_myConcernKeysModel.m_listOffice = m_listOffice;
								// Update mode posts two events with codes -1 and -2 and returns to
								// the caller; otherwise this screen closes and
								// `DecisionSupportActivity` opens.
								if (m_bIsUpdate) {
									EventBus.getDefault().post(new EventBaseModel("", -1));
									EventBus.getDefault().post(new EventBaseModel("", -2));
									finish();
								} else {
									finish();
									jumpActivity(new Intent(OrgPolicySupport.this, DecisionSupportActivity.class));
								}
							} else {
								toast("保存失败，请重试！");
							}
						} catch (Exception e) {
							toast("保存失败，请重试！");
						}
					}

					@Override
					public void onFailure(String message) {
						toast("保存失败，请重试！");
					}
				});
			}
		});

		m_btnSee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keywords are chosen per office, so offices must be set; request code 2 returns
				// through `selectKeys`.
				if (m_szSetManagementOffice.length() == 0) {
					toast("请选择分管处室");
					return;
				}

				Intent intent = new Intent(OrgPolicySupport.this, OrgKeywordListActivity.class);
				intent.putExtra("ids", m_szSetManagementOffice);
				intent.putParcelableArrayListExtra("idlist", m_listOffice);
				intent.putParcelableArrayListExtra("list", m_listKeys);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	@Override
	protected void loadData() {
		// The text is set before `UpdateAreaUI` so its comparison finds no change and keeps state;
		// a saved province of "全部" becomes "" there, differs from the text and triggers a reset.
		if (m_bIsUpdate) {
			m_szProvince = m_application.m_myConcernKeysModel.m_szProvince;
			m_textArea.setText(m_szProvince);
		} else {
			m_szProvince = m_application.m_szGovProvince;
			m_textArea.setText(m_szProvince);
		}
		UpdateAreaUI();
	}

	// 更新所在区域UI
	private void UpdateAreaUI() {
		// The "全部" entry maps to an empty province, which stops before any fetch.
		m_szProvince = m_szProvince.equals("全部") ? "" : m_szProvince;

		// A changed province clears all lower selections and the department ID; the department
		// name itself is left for `UpdateSystemUI` to compare.
		if (!m_szProvince.equals(m_textArea.getText().toString())) {
			m_textArea.setText(m_szProvince);
			m_textSystem.setText("");
			m_textManagementOffice.setText("");
			m_textRank.setText("");
			m_listKeys.clear();
			m_listRank.clear();
			m_listOffice.clear();
			m_szSetRank = "";
			m_szSetManagementOffice = "";
			m_szKeys = "";
			m_szDepartmentID = "";
		}
		if (m_szProvince.equals(""))
			return;

		// Cleared first so stale names from another province are not offered while a fetch is
		// pending.
		m_szSystems = new String[0];
		// A missing or empty cache entry triggers an asynchronous fetch; the callback fills the
		// names and, in update mode, restores the saved department and continues the chain.
		if (m_mapSystem.get(m_szProvince) == null || m_mapSystem.get(m_szProvince).size() == 0) {
			IOrgResource iOrgResource = UtilHttpRequest.getIOrgResource();
			UtilModel.FetchList(this, iOrgResource.FetchConcernSystem(m_szProvince), new ResultArrayCallBackNew() {
				@Override
				public void onSuccess(ArrayList list) {
					List<MyConcernModel> listSystem = MyConcernModel.parse(list);
					m_mapSystem.put(m_szProvince, listSystem);

					m_szSystems = new String[listSystem.size()];
					for (int i = 0; i < listSystem.size(); i++)
						m_szSystems[i] = listSystem.get(i).getM_szName();

					if (m_bIsUpdate) {
						m_szDepartment = m_application.m_myConcernKeysModel.m_szDepartment;
						m_szDepartmentID = m_application.m_myConcernKeysModel.m_szDepartmentID;
						UpdateSystemUI();
					}
				}

				@Override
				public void onFailure(String message) {
				}
			});
			// The callback completes the work, so the synchronous path below is skipped.
			return;
		}

		// On a cache hit only the names are rebuilt; the update-mode restore in the callback does
		// not run here.
		List<MyConcernModel> listSystem = m_mapSystem.get(m_szProvince);
		m_szSystems = new String[listSystem.size()];
		for (int i = 0; i < listSystem.size(); i++)
			m_szSystems[i] = listSystem.get(i).getM_szName();
	}

	// 更新所属系统UI
	private void UpdateSystemUI() {
		// Same "全部" to empty mapping as for the province.
		m_szDepartment = m_szDepartment.equals("全部") ? "" : m_szDepartment;

		// A changed department clears ranks, offices and keywords; the department ID is kept
		// because it is recomputed just below.
		if (!m_szDepartment.equals(m_textSystem.getText().toString())) {
			m_textSystem.setText(m_szDepartment);
			m_textManagementOffice.setText("");
			m_textRank.setText("");
			m_listKeys.clear();
			m_listRank.clear();
			m_listOffice.clear();
			m_szSetRank = "";
			m_szSetManagementOffice = "";
			m_szKeys = "";
		}
		if (m_szDepartment.equals(""))
			return;

		m_szRanks = new String[0];
		m_szOffices = new String[0];

		// Looks up the ID by exact name match in the cached systems for the current province; if
		// several match, the last wins, and if none match the previous ID stays.
		for (MyConcernModel systemTemp : m_mapSystem.get(m_szProvince)) {
			if (systemTemp.getM_szName().equals(m_szDepartment)) {
				m_szDepartmentID = systemTemp.getM_szID();
			}
		}

		// Refetches unless both groups are cached and non-empty, so a department with ranks but no
		// offices is fetched again on every call.
		if (m_mapRank.get(m_szProvince + m_szDepartment + "rank") == null ||
				m_mapRank.get(m_szProvince + m_szDepartment + "rank").size() == 0 ||
				m_mapRank.get(m_szProvince + m_szDepartment + "office") == null ||
				m_mapRank.get(m_szProvince + m_szDepartment + "office").size() == 0) {

			IOrgResource iOrgResource = UtilHttpRequest.getIOrgResource();
			UtilModel.FetchList(this, iOrgResource.FetchConcernRank(m_szDepartmentID), new ResultArrayCallBackNew() {
				@Override
				public void onSuccess(ArrayList list) {
					List<MyConcernModel> listRank = MyConcernModel.parse(list);

					// 组 1 为职级，组 2 为分管处室
					ArrayList<MyConcernModel> listRankTemp = new ArrayList<>();
					ArrayList<MyConcernModel> listOfficeTemp = new ArrayList<>();
					for (int i = 0; i < listRank.size(); i++) {
						if (listRank.get(i).getM_ulGroupId() == 1)
							listRankTemp.add(listRank.get(i));
						else if (listRank.get(i).getM_ulGroupId() == 2)
							listOfficeTemp.add(listRank.get(i));
					}

					// Both groups are cached together under the name-based keys, even when one is
					// empty.
					m_mapRank.put(m_szProvince + m_szDepartment + "rank", listRankTemp);
					m_mapRank.put(m_szProvince + m_szDepartment + "office", listOfficeTemp);

					m_szRanks = new String[listRankTemp.size()];
					for (int i = 0; i < listRankTemp.size(); i++)
						m_szRanks[i] = listRankTemp.get(i).getM_szName();

					m_szOffices = new String[listOfficeTemp.size()];
					for (int i = 0; i < listOfficeTemp.size(); i++)
						m_szOffices[i] = listOfficeTemp.get(i).getM_szName();

					// Saved choices are restored in the order rank, office, keywords, because each
					// select can clear the levels after it; doing keywords last keeps them.
					if (m_bIsUpdate) {
						selectRank(m_application.m_myConcernKeysModel.m_listRank);
						selectOffice(m_application.m_myConcernKeysModel.m_listOffice);
						selectKeys(m_application.m_myConcernKeysModel.m_listKeys);
					}
				}

				@Override
				public void onFailure(String message) {
					toast(message);
				}
			});
			return;
		}

		// Cache hit: both lists are known non-null and non-empty from the check above.
		ArrayList<MyConcernModel> listRankTemp = m_mapRank.get(m_szProvince + m_szDepartment + "rank");
		ArrayList<MyConcernModel> listOfficeTemp = m_mapRank.get(m_szProvince + m_szDepartment + "office");

		m_szRanks = new String[listRankTemp.size()];
		for (int i = 0; i < listRankTemp.size(); i++)
			m_szRanks[i] = listRankTemp.get(i).getM_szName();

		m_szOffices = new String[listOfficeTemp.size()];
		for (int i = 0; i < listOfficeTemp.size(); i++)
			m_szOffices[i] = listOfficeTemp.get(i).getM_szName();
	}

	/**
	 * Joins IDs and names with commas and strips the trailing comma, for example IDs 3 and 7 give
	 * "3,7".
	 */
	private void selectRank(ArrayList<MyConcernModel> user) {
		m_listRank = user;
		m_szSetRank = "";

		if (m_listRank != null && m_listRank.size() > 0) {
			String szRankName = "";
			for (MyConcernModel u : m_listRank) {
				m_szSetRank += u.getM_szID() + ",";
				szRankName += u.getM_szName() + ",";
			}
			m_szSetRank = m_szSetRank.substring(0, m_szSetRank.length() - 1);
			szRankName = szRankName.substring(0, szRankName.length() - 1);

			// 原有职级中有未被此次选中的，则清空分管处室和关键词
			String[] szRankNameTemp = m_textRank.getText().toString().split(",");
			boolean bClearDiv = false;
			for (String aSzRankNameTemp : szRankNameTemp)
				if (!("," + szRankName).contains("," + aSzRankNameTemp)) {
					bClearDiv = true;
				}
			if (bClearDiv) {
				m_szSetManagementOffice = "";
				m_textManagementOffice.setText("");
				m_listOffice.clear();
				m_listKeys.clear();
				m_szKeys = "";
			}

			m_textRank.setText(szRankName);
		} else {
			m_szSetRank = "";
			m_textRank.setText("");
			m_szSetManagementOffice = "";
			m_textManagementOffice.setText("");
			m_listOffice.clear();
			m_listKeys.clear();
			m_szKeys = "";
		}
	}

	/**
	 * The office list passed in becomes the current list by reference; its IDs are joined like the
	 * rank IDs.
	 */
	private void selectOffice(ArrayList<MyConcernModel> user) {
		m_listOffice = user;

		if (m_listOffice != null && m_listOffice.size() > 0) {
			m_szSetManagementOffice = "";
			String szOfficeName = "";
			for (MyConcernModel u : m_listOffice) {
				m_szSetManagementOffice += u.getM_szID() + ",";
				szOfficeName += u.getM_szName() + ",";
			}
			m_szSetManagementOffice = m_szSetManagementOffice.substring(0, m_szSetManagementOffice.length() - 1);
			szOfficeName = szOfficeName.substring(0, szOfficeName.length() - 1);

			// 分管处室数量有变化或原有处室未被此次选中，则清空关键词
			String[] szOfficeNameTemp = m_textManagementOffice.getText().toString().split(",");
			boolean bClearKeys = false;
			// Keywords are cleared if the office count changed or any old name is missing: old
			// text "X,Y" with new offices X, Y, Z gives 2 versus 3 and clears them.
			if (szOfficeNameTemp.length == m_listOffice.size()) {
				for (String aSzOfficeNameTemp : szOfficeNameTemp)
					if (!("," + szOfficeName).contains("," + aSzOfficeNameTemp))
						bClearKeys = true;
			} else
				bClearKeys = true;
			if (bClearKeys) {
				m_szKeys = "";
				m_listKeys.clear();
			}

			m_textManagementOffice.setText(szOfficeName);
		} else {
			m_szSetManagementOffice = "";
			m_textManagementOffice.setText("");
			m_szKeys = "";
			m_listKeys.clear();
		}
	}

	/**
	 * Rebuilds the comma-joined keyword IDs from the returned list, so it replaces the previous
	 * keyword selection entirely.
	 */
	private void selectKeys(ArrayList<MyConcernModel> user) {
		m_listKeys = user;

		if (m_listKeys != null && m_listKeys.size() > 0) {
			m_szKeys = "";
			for (MyConcernModel u : m_listKeys)
				m_szKeys += u.getM_szID() + ",";
			m_szKeys = m_szKeys.substring(0, m_szKeys.length() - 1);
		} else {
			m_szKeys = "";
			m_listKeys.clear();
		}
	}

	/**
	 * Adapter over the province names that highlights one selected row.
	 */
	private class MyRegionAdapter extends BaseAdapter {
		private List<String> m_listRegion;
		/**
		 * Starts at 0, so the first province is highlighted until the user picks one.
		 */
		private int m_nSelectedPos = 0;

		public final class ViewHolder {
			public TextView m_textPlace;
		}

		public void setProvince() {
			m_listRegion = PoliticalMap.getProvinceList(getResources());
		}

		public void setSelectedPos(int pos) {
			m_nSelectedPos = pos;
		}

		@Override
		public int getCount() {
			// Returns 0 until `setProvince` has loaded the list.
			return (m_listRegion == null) ? 0 : m_listRegion.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listRegion.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled; the holder caches the text view so `findViewById` runs once per
			// row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
				holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.m_textPlace.setText(m_listRegion.get(position));

			// Both branches set background and color, because a recycled row may carry the
			// highlight from another position.
			if (position == m_nSelectedPos) {
				holder.m_textPlace.setBackgroundResource(R.color.red);
				holder.m_textPlace.setTextColor(getResources().getColor(R.color.white));
			} else {
				holder.m_textPlace.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
				holder.m_textPlace.setTextColor(getResources().getColor(R.color.tvc6));
			}

			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 from any child activity sends the user to login and closes this screen,
		// before the request code is checked.
		if (resultCode == 100) {
			startActivity(new Intent(OrgPolicySupport.this, LoginActvity.class));
			finish();
		} else {
			if (requestCode == 0 && resultCode == RESULT_OK) {
				if (data != null) {
					ArrayList<MyConcernModel> t = data.getParcelableArrayListExtra("ids");
					selectRank(t);
				} else {
					m_szSetRank = "";
					m_textRank.setText("");
					m_szSetManagementOffice = "";
					m_textManagementOffice.setText("");
					m_listOffice.clear();
					m_listKeys.clear();
				}
			} else if (requestCode == 1 && resultCode == RESULT_OK) {
				if (data != null) {
					ArrayList<MyConcernModel> t = data.getParcelableArrayListExtra("ids");
					selectOffice(t);
				} else {
					m_szSetManagementOffice = "";
					m_textManagementOffice.setText("");
					m_szKeys = "";
					m_listKeys.clear();
				}
			} else if (requestCode == 2 && resultCode == RESULT_OK) {
				if (data != null) {
					ArrayList<MyConcernModel> t = data.getParcelableArrayListExtra("ids");
					selectKeys(t);
				} else {
					// A result without data clears only the keywords.
					m_szKeys = "";
					m_listKeys.clear();
				}
			}
		}
	}
}
