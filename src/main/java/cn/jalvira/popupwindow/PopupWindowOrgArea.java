/*
 * Shows a region picker with three cascading levels (province, city, district), each opened as its
 * own list popup that is built on first use and backed by a MyRegionAdapter. The constructor
 * restores the last choice saved under the given type key. Every pick resets the lower levels to
 * 全部 and refreshes the labels through UpdateUI, which falls back to the application's located
 * region for blank values. Submitting passes the values to the overridable SelectType hook. Unless
 * the choice is blank, or its city and district are both 全部, it also records the province and city
 * in a usage-counted 'often' list, stored as JSON through SetMgr.
 */
package cn.jalvira.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.PolicyOftenComparator;
import cn.jalvira.model.PolicyOftenListEntity;
import cn.jalvira.model.PoliticalMap;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

/**选择地区*/
public class PopupWindowOrgArea extends PopupWindow {
	private MyApplication m_application;
	private Activity m_Context;
	private View m_View;

	private TextView m_textAll;
	private TextView m_mClear;
	private RelativeLayout m_layoutProvince;
	private RelativeLayout m_layoutCity;
	private RelativeLayout m_layoutDistrict;
	private TextView m_textProvince;
	private TextView m_textCity;
	private TextView m_textDistrict;
	private TextView m_Submit;
	private PopupWindow m_popupProvince;
	private PopupWindow m_popupCity;
	private PopupWindow m_popupDistrict;
	private MyRegionAdapter m_adapterProvince;
	private MyRegionAdapter m_adapterCity;
	private MyRegionAdapter m_adapterDistrict;

	/**
	 * First five entries of the stored 'often' list; subList gives a view backed by the freshly
	 * parsed list, not a separate list.
	 */
	private List<PolicyOftenListEntity> m_listTemp;

	/**
	 * Current selection. 全部 means no filter at that level and "" means unset, and UpdateUI and
	 * onSubmit treat the two differently.
	 */
	private String m_szProvince = "";
	private String m_szCity = "";
	private String m_szDistrict = "";

	/**
	 * Key under which SetMgr holds the earlier selection that getLoacal restores.
	 */
	private String m_type = "";// 区分使用
	/**
	 * Cleared by every selection and passed to SelectType as its center argument.
	 */
	private String m_center = "";
	private boolean m_isVisibleCenter;

	public PopupWindowOrgArea(Activity context, final View parent, float bgAlpha,
							  final ICustomListener l, String type, boolean isVisibleCenter) {
		super(context);
		this.m_application = (MyApplication) context.getApplication();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.m_View = inflater.inflate(R.layout.popupwindow_org_area, null);
		this.m_Context = context;
		this.m_type = type;
		this.m_isVisibleCenter = isVisibleCenter;

		m_adapterProvince = new MyRegionAdapter();
		m_adapterCity = new MyRegionAdapter();
		m_adapterDistrict = new MyRegionAdapter();

		this.m_textAll = (TextView) m_View.findViewById(R.id.text_all);
		this.m_mClear = (TextView) m_View.findViewById(R.id.m_clear);
		this.m_layoutProvince = (RelativeLayout) m_View
				.findViewById(R.id.layout_province);
		this.m_layoutCity = (RelativeLayout) m_View.findViewById(R.id.layout_city);
		this.m_layoutDistrict = (RelativeLayout) m_View
				.findViewById(R.id.layout_district);
		this.m_textProvince = (TextView) m_View.findViewById(R.id.text_province);
		this.m_textCity = (TextView) m_View.findViewById(R.id.text_city);
		this.m_textDistrict = (TextView) m_View.findViewById(R.id.text_district);
		this.m_Submit = (TextView) m_View.findViewById(R.id.m_submit);

		// The order matters. setData attaches m_View as content, getLoacal fills the selection
		// fields and adapter lists from storage, and only then does UpdateUI write the fields into
		// the labels.
		setData();
		getLoacal();
		UpdateUI();

		/**全部*/
		m_textAll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				m_szProvince = "全部";
				m_szCity = "全部";
				m_szDistrict = "全部";
				m_center = "";
				UpdateUI();
				onSubmit();
			}
		});
		/**清空*/
		m_mClear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				m_szProvince = "全部";
				m_szCity = "全部";
				m_szDistrict = "全部";
				m_center = "";
				UpdateUI();
			}
		});

		/**点击省份*/
		m_layoutProvince.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The province popup is built on the first tap and reused afterwards, so its
				// adapter list is loaded only once, with 全部 at index 0.
				if (m_popupProvince == null) {
					LayoutInflater layoutInflater = m_Context.getLayoutInflater();
					View popupView = layoutInflater.inflate(R.layout.popup_newsalert_options, null);
					m_popupProvince = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
					m_popupProvince.setOutsideTouchable(true);
					m_popupProvince.setAnimationStyle(R.style.popup_style);
					ListView lv = (ListView) popupView.findViewById(R.id.list_options);
					
					m_adapterProvince.setProvince();
					lv.setAdapter(m_adapterProvince);
					lv.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							m_adapterProvince.setSelectedPos(arg2);
							m_szProvince = (String) m_adapterProvince.getItem(arg2);
							// Picking a real province preloads the city and district adapters so
							// their popups are ready. Picking 全部 leaves their old lists in place,
							// but the city popup then refuses to open.
							if (!"全部".equals(m_szProvince)) {
								/**设置城市*/
								m_adapterCity.setCity(m_szProvince);
								m_adapterCity.setSelectedPos(0);
								// setCity inserts 全部 at index 0, so getItem(0) here is that entry,
								// and the district adapter is loaded for the pair (province, 全部).
								if (m_adapterCity.getItem(0) != null && !("".equals(m_adapterCity.getItem(0)))) {//如果city的第一项不等于空或者"",则district应该等于对应的第一项
									m_adapterDistrict.setDistrict(m_szProvince, (String) m_adapterCity.getItem(0));
								} else {//省份已经选择，市区未选择时，只需展示对应省份的市区
									m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
								}
								m_adapterDistrict.setSelectedPos(0);
							}
							// The lower levels reset to 全部 after every province pick, so a new
							// province never keeps an old city or district.
							m_szCity = "全部";
							m_szDistrict = "全部";
							m_center = "";
							UpdateUI();
							m_popupProvince.dismiss();
						}
					});
				}
				// Tapping the row while its list is open closes it, so each row works as a toggle.
				if (m_popupProvince.isShowing()) {
					m_popupProvince.dismiss();
				} else {
					m_popupProvince.setFocusable(true);
					m_popupProvince.showAtLocation(parent, Gravity.CENTER, 0, 0);
				}
			}
		});
		
		/**点击市区*/
		m_layoutCity.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The city popup is created even when the guard below returns, so a first tap with
				// no province builds it without showing it.
				if (m_popupCity == null) {
					LayoutInflater layoutInflater = m_Context.getLayoutInflater();
					View popupView = layoutInflater.inflate(R.layout.popup_newsalert_options, null);
					m_popupCity = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					m_popupCity.setBackgroundDrawable(new BitmapDrawable());
					m_popupCity.setOutsideTouchable(true);
					m_popupCity.setAnimationStyle(R.style.popup_style);
					ListView lv = (ListView) popupView.findViewById(R.id.list_options);
					lv.setAdapter(m_adapterCity);
					lv.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							m_adapterCity.setSelectedPos(arg2);
							m_szCity = (String) m_adapterCity.getItem(arg2);
							// For a real city the district adapter is reloaded for the new pair,
							// but the field is set to 全部 afterwards on every path, so m_szDistrict
							// ends as 全部 whichever city was picked.
							if (!"全部".equals(m_szCity)) {
								m_szDistrict = "";
								m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
								if (m_adapterDistrict.getItem(0) != null) {
									m_szDistrict = m_adapterDistrict.getItem(0).toString();
								}
								
							}
							m_szDistrict = "全部";
							m_center = "";
							UpdateUI();
							m_popupCity.dismiss();
						}
					});
				}

				/**如果省份信息为空或者等于'全部',市区就无法再选择了*/
				if (m_szProvince.equals("") || m_szProvince.equals("全部")) {
					return;
				}
				if (m_popupCity.isShowing()) {
					m_popupCity.dismiss();
				} else {
					m_popupCity.setFocusable(true);
					m_popupCity.showAtLocation(parent, Gravity.CENTER, 0, 0);
				}
			}
		});

		/**点击区县*/
		m_layoutDistrict.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (m_popupDistrict == null) {
					LayoutInflater layoutInflater = m_Context
							.getLayoutInflater();
					View popupView = layoutInflater.inflate(
							R.layout.popup_newsalert_options, null);
					m_popupDistrict = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					m_popupDistrict.setBackgroundDrawable(new BitmapDrawable());
					m_popupDistrict.setOutsideTouchable(true);
					m_popupDistrict.setAnimationStyle(R.style.popup_style);
					ListView lv = (ListView) popupView
							.findViewById(R.id.list_options);
					lv.setAdapter(m_adapterDistrict);
					lv.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
							m_adapterDistrict.setSelectedPos(arg2);
							m_szDistrict = (String) m_adapterDistrict.getItem(arg2);
							m_center = "";
							UpdateUI();
							m_popupDistrict.dismiss();
						}
					});
				}
				/**如果市区信息为空或者等于'全部',区县就无法再选择了*/
				if (m_szCity.equals("") || m_szCity.equals("全部")) {
					return;
					}
			
				if (m_popupDistrict.isShowing()) {
					m_popupDistrict.dismiss();
				} else {
					m_popupDistrict.setFocusable(true);
					m_popupDistrict.showAtLocation(parent, Gravity.CENTER, 0, 0);
				}
			}
		});

		/**提交数据*/
		m_Submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onSubmit();
			}
		});

		// The default "[]" makes a missing key parse as an empty list.
		List<PolicyOftenListEntity> list = JsonUtil.convertJsonToList(
				SetMgr.GetString("often", "[]"),
				new TypeToken<List<PolicyOftenListEntity>>() {
				}.getType());

		// Keeps at most five entries; for example, 8 stored entries give indices 0 to 4, which are
		// the first five in PolicyOftenComparator order because updateList saves the list sorted.
		if (list.size() > 5) {
			m_listTemp = list.subList(0, 5);
		} else {
			m_listTemp = list;
		}
	}

	/**
	 * Dismisses this popup, passes the choice to SelectType, and then records it in the history
	 * unless nothing concrete was chosen.
	 */
	private void onSubmit() {
		dismiss();
		if (StringUtils.isEmpty(m_szProvince)) 
			m_szProvince = "";
		if (StringUtils.isEmpty(m_szCity)) 
			m_szCity = "";
		if (StringUtils.isEmpty(m_szDistrict)) 
			m_szDistrict = "";
		
		SelectType("", "", m_center, m_szProvince, m_szCity,
				m_szDistrict);

		if (StringUtils.isEmpty(m_szProvince)
				&& StringUtils.isEmpty(m_szCity)
				&& StringUtils.isEmpty(m_szDistrict)) {
			return;
		}
		// The three early exits skip the history for an all-blank choice, for all 全部, and for a
		// province with city and district at 全部; for example, (P, 全部, 全部) reaches SelectType but
		// is never recorded.
		if ("全部".equals(m_szProvince)
				&& "全部".equals(m_szCity)
				&& "全部".equals(m_szDistrict)) {
			return;
		}
		if ("全部".equals(m_szCity)
				&& "全部".equals(m_szDistrict)) {
			return;
		}

		// The district is cleared before the entry is built, so history entries are keyed by
		// province and city only. A count of 1 is the starting value, which updateList raises on a
		// repeat.
		m_szDistrict = "";
		PolicyOftenListEntity entity = new PolicyOftenListEntity();
		entity.setM_szProvince(m_szProvince);
		entity.setM_szCity(m_szCity);
		entity.setM_szDistrict(m_szDistrict);
		entity.setM_szCount(1);
		updateList(entity,false);
	}

	/**
	 * The saved value must split on "-" into at least five parts, because indexes 2 to 4 are read;
	 * fewer parts throw ArrayIndexOutOfBoundsException.
	 */
	private void getLoacal() {
		String string = SetMgr.GetString(m_type, "");
		if (string == null || string.equals("")) {
			m_szProvince = "全部";
			m_szCity = "全部";
			m_szDistrict = "全部";
		} else {
			String[] split = string.split("-");
			// Names come from PoliticalMap lookups; empty results fall back to 全部 just below.
			m_szProvince = PoliticalMap.getProvinceName(m_Context.getResources(), split[2].trim());
			m_szCity = PoliticalMap.getCityName(m_Context.getResources(), m_szProvince, split[3].trim());
			m_szDistrict = split[4].trim();

			m_szProvince = StringUtils.isEmpty(m_szProvince) ? "全部" : m_szProvince;
			m_szCity = StringUtils.isEmpty(m_szCity) ? "全部" : m_szCity;
			m_szDistrict = StringUtils.isEmpty(m_szDistrict) ? "全部" : m_szDistrict;

			// Adapters are loaded only for concrete levels, so popups opened later list entries
			// that match the restored selection.
			if (!m_szProvince.equals("全部")) {
				m_adapterCity.setCity(m_szProvince);
			}
			if (!m_szCity.equals("全部")) {
				m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
			}
		}
	}

	/**
	 * A blank province is replaced in the field itself by the application's located province. A
	 * blank city or district is filled in only on the labels, and only when the province is the
	 * located one.
	 */
	private void UpdateUI() {
		/**省份为空时使用定位的地区信息*/
		m_szProvince = m_szProvince.equals("") ? m_application.m_szLocationProvince : m_szProvince;
		m_textProvince.setText(m_szProvince);
		// For example, with located province A, fields ("", "", "") give labels A, located city,
		// located district, while fields (B, "", "") give labels B, "", "".
		if (!m_szProvince.equals("") && !m_szProvince.equals(m_application.m_szLocationProvince)) {
			m_textCity.setText(m_szCity.equals("") ? "" : m_szCity);
			m_textDistrict.setText(m_szDistrict.equals("") ? "" : m_szDistrict);
		} else {
			m_textCity.setText(m_szCity.equals("") ? m_application.m_szLocationCity : m_szCity);
			m_textDistrict.setText(m_szDistrict.equals("") ? m_application.m_szLocationDistrict : m_szDistrict);
		}
	}

	/** 设置PopupWindow的View 及 PopupWindow的各个属性 */
	private void setData() {
		setContentView(this.m_View);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
		setBackgroundDrawable(dw);
	}

	/**
	 * With b true, a matching entry is only deleted. With b false, the entry is added, or its
	 * count is raised when it is already there.
	 */
	protected void updateList(PolicyOftenListEntity select,boolean b) {
		List<PolicyOftenListEntity> list = JsonUtil.convertJsonToList(
				SetMgr.GetString("often", "[]"),
				new TypeToken<List<PolicyOftenListEntity>>() {
				}.getType());

		boolean isRepeat = false;
		for (PolicyOftenListEntity entity : list) {
			if (entity.getM_szProvince().equals(select.getM_szProvince())
					&& entity.getM_szCity().equals(select.getM_szCity())
					&& entity.getM_szDistrict().equals(select.getM_szDistrict())) {
				isRepeat = true;
				// The break right after this is required, because continuing the for-each after
				// remove would throw ConcurrentModificationException.
				list.remove(entity);
				if (!b) {
					// For example, a stored count of 3 saves select with count 4; it is re-added
					// at the end and then placed by the sort.
					select.setM_szCount(entity.getM_szCount() + 1);
					list.add(select);
				}
				break;
			}
		}
		if (!b && !isRepeat) {
			list.add(select);
		}
		// The list is saved in sorted order, so the first five taken by the constructor and
		// setRefresh follow PolicyOftenComparator.
		Collections.sort(list, new PolicyOftenComparator());
		System.out.println("JsonUtil.getJson(list):" + JsonUtil.getJson((Object) list));
		SetMgr.PutString("often", JsonUtil.getJson((Object) list));
	}

	/**
	 * Repeats the constructor's load-and-trim so that m_listTemp reflects the stored list after it
	 * changes.
	 */
	private void setRefresh() {
		List<PolicyOftenListEntity> list = JsonUtil.convertJsonToList(
				SetMgr.GetString("often", "[]"),
				new TypeToken<List<PolicyOftenListEntity>>() {
				}.getType());
		if (list.size() > 5) {
			m_listTemp = list.subList(0, 5);
		} else {
			m_listTemp = list;
		}
	}

	///////////重写/////////
	public void SelectType(String m_type, String m_class, String m_center,
			String m_province, String m_city, String m_district) {
	}

	
	/**
	 * Holds a list of names with one highlighted row. The set* loaders replace the list and choose
	 * the highlight, and the click handlers move the highlight with setSelectedPos.
	 */
	private class MyRegionAdapter extends BaseAdapter {

		private List<String> m_listRegion;
		/**
		 * Index in m_listRegion of the highlighted row; a -1 from indexOf matches no row, so
		 * nothing is highlighted.
		 */
		private int m_nSelectedPos = 0;
		public final class ViewHolder {
			public TextView m_textPlace;
		}

		public void setCalss() {
			m_listRegion = PoliticalMap.getClassList();
			m_nSelectedPos = 0;
		}
		/**
		 * 全部 is prepended, so real provinces start at index 1. The located province is highlighted
		 * only when the current choice equals it; otherwise row 0 is.
		 */
		public void setProvince() {
			m_listRegion = PoliticalMap.getProvinceList(m_Context.getResources());
			m_listRegion.add(0, "全部");
			if (m_listRegion != null) {
				/**使用来判断市区省份信息是否相同*/
				if (m_szProvince.equals(m_application.m_szLocationProvince)) {
					m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationProvince);
					return;
				}
			}
			m_nSelectedPos = 0;
		}

		public void setCity(String province) {
			m_listRegion = PoliticalMap.getCityList(m_Context.getResources(), province);
			m_listRegion.add(0, "全部");
			if (m_listRegion != null) {
				// When the province is the located one but the current city is not, this returns
				// without touching m_nSelectedPos, so the previous highlight stays.
				if (province.equals(m_application.m_szLocationProvince)) {
					if (m_szCity.equals(m_application.m_szLocationCity)) {
						m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationCity);
					}
					return;
				}
			}
			m_nSelectedPos = 0;
		}

		public void setDistrict(String province, String city) {
			m_listRegion = PoliticalMap.getCountyList(m_Context.getResources(), province, city);
			m_listRegion.add(0, "全部");
			if (m_listRegion != null) {
				// Within the located province and city, a different non-empty m_szDistrict keeps
				// the old highlight. Otherwise the located district is highlighted; for example,
				// m_szDistrict "" leads to indexOf(located district).
				if (province.equals(m_application.m_szLocationProvince)) {
					if (city.equals(m_application.m_szLocationCity)) {
						/**区县信息不为空的情况下,赋值给县区*/

						if (!m_szDistrict.equals("")) {
							if (!m_szDistrict.equals(m_application.m_szLocationDistrict)) {
								return;
							}
						}

						m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationDistrict);
						return;
					}
				}
			}
			m_nSelectedPos = 0;
		}

		public void setSelectedPos(int nSelectPos) {
			this.m_nSelectedPos = nSelectPos;
		}

		@Override
		public int getCount() {
			return m_listRegion == null ? 0 : m_listRegion.size();
		}

		@Override
		public Object getItem(int position) {
			// Throws NullPointerException until a set* loader has run, because m_listRegion is
			// still null; getCount reports 0 in that case, so the ListView asks for no items.
			return m_listRegion.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// 判断是否缓存
			if (convertView == null) {
				convertView = m_Context.getLayoutInflater().inflate(
						R.layout.index_news_place_list, null);
				holder = new ViewHolder();
				holder.m_textPlace = (TextView) convertView
						.findViewById(R.id.text_place);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.m_textPlace.setText(m_listRegion.get(position));
			
			/**选中项高亮显示*/
			if (position == m_nSelectedPos) {
				holder.m_textPlace.setBackgroundResource(R.color.red);
				holder.m_textPlace.setTextColor(m_Context.getResources().getColor(R.color.white));
			} else {
				holder.m_textPlace.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
				holder.m_textPlace.setTextColor(m_Context.getResources().getColor(R.color.tvc6));
			}

			return convertView;
		}

	}

}
