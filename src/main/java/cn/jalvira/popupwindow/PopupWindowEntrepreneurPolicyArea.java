/*
 * A full-width popup lets the user pick a region as province, then city, then district, and report
 * the choice. The constructor restores a saved selection from SetMgr under the given type key and
 * shows it in three labels. When a label is blank, UpdateUI falls back to the location held in
 * MyApplication. Tapping a level opens a lazily built list popup backed by one MyRegionAdapter,
 * and a lower level opens only after a concrete higher level is chosen. onSubmit passes the choice
 * to SelectType and, for a concrete city, adds it to a count-sorted JSON list stored under
 * "often". Listeners, adapters and UpdateUI all read and write the shared m_sz* and m_center
 * fields.
 */
package cn.jalvira.popupwindow;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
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

public class PopupWindowEntrepreneurPolicyArea extends PopupWindow {
	private Activity m_Context;
	private MyApplication m_application;
	private PopupWindow m_popupProvince;
	private PopupWindow m_popupCity;
	private PopupWindow m_popupDistrict;
	private TextView m_mClear;
	
	private TextView m_textProvince;
	private TextView m_textCity;
	private TextView m_textDistrict;
	private TextView m_textCenter;
	private TextView m_textAll;
	private TextView m_Submit;
	private RelativeLayout m_layoutProvince;
	private RelativeLayout m_layoutCity;
	private RelativeLayout m_layoutDistrict;
	private LinearLayout m_layoutCenter;
	
	/**
	 * Current selection; "全部" marks a level with no concrete choice, while "" means unset and lets
	 * UpdateUI fall back to the application's location.
	 */
	private String m_szProvince = "";
	private String m_szCity = "";
	private String m_szDistrict = "";
	/**
	 * SetMgr key under which getLoacal looks up the saved "-" separated selection.
	 */
	private String m_type = "";
	/**
	 * Set to "中央" only by the center row and cleared by every other selection path; it is passed
	 * to SelectType as the center argument.
	 */
	private String m_center = "";
	
	private MyRegionAdapter m_adapterProvince;
	private MyRegionAdapter m_adapterCity;
	private MyRegionAdapter m_adapterDistrict;

	private View m_View;
	
	private boolean m_isVisibleCenter;
	
	/**
	 * The steps run in a fixed order. The adapters are created before getLoacal, because getLoacal
	 * may fill the city and district lists. The labels are found before UpdateUI, which writes to
	 * them. The alpha and icl parameters are not read here.
	 */
	@SuppressLint("InflateParams")
	public PopupWindowEntrepreneurPolicyArea(final Activity context,
			final View parent, final float alpha, ICustomListener icl, String type, boolean isVisibleCenter) {
		super(context);
		m_application=(MyApplication)context.getApplication();
		m_View =
				((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.popupwindow_entrepreneur_area, null);
		m_Context = context;
		m_type = type;
		m_isVisibleCenter = isVisibleCenter;
		
		
		m_adapterProvince = new MyRegionAdapter();
		m_adapterCity = new MyRegionAdapter();
		m_adapterDistrict = new MyRegionAdapter();

		m_textAll = (TextView) m_View.findViewById(R.id.text_all);
		m_textCenter = (TextView) m_View.findViewById(R.id.text_center);
		m_mClear= (TextView) m_View.findViewById(R.id.m_clear);
		m_layoutProvince = (RelativeLayout) m_View.findViewById(R.id.layout_province);
		m_layoutCity = (RelativeLayout) m_View.findViewById(R.id.layout_city);
		m_layoutDistrict = (RelativeLayout) m_View.findViewById(R.id.layout_district);
		m_layoutCenter = (LinearLayout) m_View.findViewById(R.id.layout_center);
		// Whether the center row shows is fixed for this popup's life by the isVisibleCenter
		// argument.
		if (m_isVisibleCenter) {
			m_layoutCenter.setVisibility(View.VISIBLE);
		}else {
			m_layoutCenter.setVisibility(View.GONE);
		}
		
		m_textProvince = (TextView) m_View.findViewById(R.id.text_province);
		m_textCity = (TextView) m_View.findViewById(R.id.text_city);
		m_textDistrict = (TextView) m_View.findViewById(R.id.text_district);
		m_Submit = (TextView) m_View.findViewById(R.id.m_submit);
		setData();
		
		getLoacal();
		UpdateUI();
		

		m_layoutCenter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selects every level as "全部" with center "中央" and submits at once, so the center
				// row acts as a one-tap filter.
				m_szProvince = "全部";
				m_szCity = "全部";
				m_szDistrict = "全部";
				m_center = "中央";
				UpdateUI();
				onSubmit();
			}
		});
		m_textAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				m_szProvince = "全部";
				m_szCity = "全部";
				m_szDistrict = "全部";
				m_center = "";
				UpdateUI();
				onSubmit();
				
			}
		});
		
		m_mClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets every level like the "全部" row but does not submit, so the popup stays
				// open for a new choice.
				m_szProvince = "全部";
				m_szCity = "全部";
				m_szDistrict = "全部";
				m_center = "";
				UpdateUI();
			}
		});
		

		m_layoutProvince.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The popup and its list are built on the first tap only, so setProvince fills the
				// province list once and keeps that snapshot afterwards.
				if (m_popupProvince == null) {
					LayoutInflater layoutinflater =
							( context).getLayoutInflater();
					View popupwindow_layout =
							layoutinflater.inflate(
									R.layout.popup_newsalert_options, null);
					m_popupProvince =
							new PopupWindow(popupwindow_layout,
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
					
					m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
					m_popupProvince.setOutsideTouchable(true);
					m_popupProvince.setAnimationStyle(R.style.popup_style);

					ListView listview =
							(ListView) popupwindow_layout
									.findViewById(R.id.list_options);

					m_adapterProvince.setProvince();
					listview.setAdapter(m_adapterProvince);

					listview.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							m_adapterProvince.setSelectedPos(position);
							m_szProvince =
									(String) m_adapterProvince
											.getItem(position);

							// A concrete province reloads the cities with selection at row 0.
							// setCity inserts "全部" at index 0, so getItem(0) is that entry and the
							// district list loads for this province and "全部".
							if (!"全部".equals(m_szProvince)) {
								
								m_adapterCity.setCity(m_szProvince);
								m_adapterCity.setSelectedPos(0);
								if (m_adapterCity.getItem(0)!=null&&!"".equals(m_adapterCity.getItem(0))) {
									m_adapterDistrict
									.setDistrict(m_szProvince, (String) m_adapterCity.getItem(0));
								}else {
									m_adapterDistrict
									.setDistrict(m_szProvince, m_szCity);
								}
								m_adapterDistrict.setSelectedPos(0);
								
							}
							// Whatever province was picked, lower levels reset to "全部", so a stale
							// city can never be paired with a new province.
							m_szCity = "全部";
							m_szDistrict = "全部";
							m_center = "";
							UpdateUI();

							m_popupProvince.dismiss();
						}

					});
				}

				// A second tap on the province row closes the open list instead of opening another
				// one.
				if (m_popupProvince.isShowing()) {
					m_popupProvince.dismiss();
				} else {
					m_popupProvince.setFocusable(true);
					m_popupProvince.showAtLocation(parent, Gravity.CENTER, 0, 0);
				}
			}
		});

		m_layoutCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (m_popupCity == null) {
					LayoutInflater layoutinflater =
							(context).getLayoutInflater();
					View popupwindow_layout =
							layoutinflater.inflate(
									R.layout.popup_newsalert_options, null);
					m_popupCity =
							new PopupWindow(popupwindow_layout,
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
					m_popupCity.setBackgroundDrawable(new BitmapDrawable());
					m_popupCity.setOutsideTouchable(true);
					m_popupCity.setAnimationStyle(R.style.popup_style);

					ListView listview =
							(ListView) popupwindow_layout
									.findViewById(R.id.list_options);

					listview.setAdapter(m_adapterCity);

					listview.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							m_adapterCity.setSelectedPos(position);
							m_szCity = (String) m_adapterCity.getItem(position);
							// A concrete city reloads the district list for the chosen province
							// and city, keeping the district adapter in step with the city.
							if (!"全部".equals(m_szCity)) {
								m_szDistrict = "";
								m_adapterDistrict
										.setDistrict(m_szProvince, m_szCity);
								if (m_adapterDistrict.getItem(0)!=null) {
									m_szDistrict = m_adapterDistrict
											.getItem(0).toString();
								}
							}
							// The district label always returns to "全部" after a city pick.
							m_szDistrict = "全部";
							m_center = "";
							UpdateUI();

							m_popupCity.dismiss();
						}

					});
				}
				// The city list popup is built on any tap, but it is shown only when the province
				// is neither "" nor "全部".
				if (!m_szProvince.equals("") && !m_szProvince.equals("全部")) {
					if (m_popupCity.isShowing()) {
						m_popupCity.dismiss();
					} else {
						m_popupCity.setFocusable(true);
						m_popupCity.showAtLocation(parent, Gravity.CENTER, 0, 0);
					}
				}
			}
		});

		m_layoutDistrict.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (m_popupDistrict == null) {
					LayoutInflater layoutinflater =
							(context).getLayoutInflater();
					View popupwindow_layout =
							layoutinflater.inflate(
									R.layout.popup_newsalert_options, null);
					m_popupDistrict =
							new PopupWindow(popupwindow_layout,
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
					m_popupDistrict.setBackgroundDrawable(new BitmapDrawable());
					m_popupDistrict.setOutsideTouchable(true);
					m_popupDistrict.setAnimationStyle(R.style.popup_style);

					ListView listview =
							(ListView) popupwindow_layout
									.findViewById(R.id.list_options);

					listview.setAdapter(m_adapterDistrict);

					listview.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							m_adapterDistrict.setSelectedPos(position);
							m_szDistrict =
									(String) m_adapterDistrict
											.getItem(position);
							m_center = "";
							UpdateUI();

							m_popupDistrict.dismiss();
						}

					});
				}
				// Districts are offered only under a concrete city; with city "全部" or "" this tap
				// does nothing visible.
				if (!m_szCity.equals("") && !m_szCity.equals("全部")) {
					if (m_popupDistrict.isShowing()) {
						m_popupDistrict.dismiss();
					} else {
						m_popupDistrict.setFocusable(true);
						m_popupDistrict.showAtLocation(parent, Gravity.CENTER, 0, 0);
					}
				}
			}
		});

		m_Submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSubmit();
			}

		});

		


	}

	/**
	 * Closes this popup first and then reports the selection to SelectType. If the city is
	 * concrete, the province and city are then recorded as a frequently used area.
	 */
	private void onSubmit() {
		dismiss();
		if (StringUtils.isEmpty(m_szProvince)) {
			m_szProvince="";
		}
		if (StringUtils.isEmpty(m_szCity)) {
			m_szCity="";
		}
		if (StringUtils.isEmpty(m_szDistrict)) {
			m_szDistrict="";
		}
		SelectType("", "", m_center, m_szProvince, m_szCity, m_szDistrict);

		boolean bProban = false;
		if (StringUtils.isEmpty(m_szProvince) && StringUtils.isEmpty(m_szCity)
				&& StringUtils.isEmpty(m_szDistrict)) {
			bProban = true;
		}
		if ("全部".equals(m_szProvince) && "全部".equals(m_szCity)
				&& "全部".equals(m_szDistrict)) {
			bProban = true;
		}
		// This check covers the all-"全部" case above and also any concrete province with city and
		// district both "全部". Province-only picks are therefore never recorded. For example,
		// province "X" with city "全部" is skipped.
		if ("全部".equals(m_szCity) && "全部".equals(m_szDistrict)) {
			bProban = true;
		}
		if (!bProban) {

			// The district is blanked before saving, so entries are kept per province and city.
			// Province "X", city "Y", district "Z" is stored as X/Y/"" with count 1, and the field
			// stays "" afterwards.
			m_szDistrict = "";
			PolicyOftenListEntity policyoftenlistentity =
					new PolicyOftenListEntity();
			policyoftenlistentity.setM_szProvince(m_szProvince);
			policyoftenlistentity.setM_szCity(m_szCity);
			policyoftenlistentity
					.setM_szDistrict(m_szDistrict);
			policyoftenlistentity.setM_szCount(1);
			updateList(policyoftenlistentity, false);

		}

	}

	/**
	 * Restores the saved selection. Parts 1 and 2 go through PoliticalMap to become province and
	 * city names, part 3 is used as the district text, and part 0 is never read.
	 */
	private void getLoacal() {
		String area = SetMgr.GetString(m_type, "");
		if (!StringUtils.isEmpty(area)) {
			// The stored string must split into at least four parts, or the index reads below
			// throw.
			String szArry[] = area.split("-");
			//地域
			m_szProvince =
					PoliticalMap.getProvinceName(
							m_Context.getResources(), szArry[1].trim());

			m_szCity =
					PoliticalMap.getCityName(
							m_Context.getResources(), m_szProvince,szArry[2].trim());
			m_szDistrict =szArry[3].trim();
			
			// A lookup that finds nothing becomes "全部", so the labels never show a blank level
			// after a restore.
			m_szProvince = StringUtils.isEmpty(m_szProvince) ? "全部" : m_szProvince;
			m_szCity = StringUtils.isEmpty(m_szCity) ? "全部" : m_szCity;
			m_szDistrict = StringUtils.isEmpty(m_szDistrict) ? "全部" : m_szDistrict;
			// The lower-level lists are preloaded only for concrete levels, so the city and
			// district popups open on the restored region's entries.
			if (!m_szProvince.equals("全部")) {
				m_adapterCity.setCity(m_szProvince);
			}
			if (!m_szCity.equals("全部")) {
				m_adapterDistrict
						.setDistrict(m_szProvince, m_szCity);
			}
		}else {
			m_szProvince="全部";
			m_szCity="全部";
			m_szDistrict="全部";
		}
		

	}

	/**
	 * Holds one level's names, always with "全部" added at index 0, and highlights the row at
	 * m_nSelectedPos. The set* methods pick the list and the initial highlight from the current
	 * selection and the application's location.
	 */
	private class MyRegionAdapter extends BaseAdapter {

		private List<String> m_listRegion;
		// 被选择的位置
		private int m_nSelectedPos = 0;

		public void setCalss() {
			this.m_listRegion = PoliticalMap.getClassList();

			m_nSelectedPos = 0;

		}

		public void setProvince() {
			this.m_listRegion =
					PoliticalMap.getProvinceList(m_Context
							.getResources());
			this.m_listRegion.add(0, "全部");
			// The highlight follows the location province only when it is also the current pick.
			// For example, with list ["全部","A","B"] and both equal to "B", the position is 2;
			// otherwise it is 0.
			if (this.m_listRegion != null
					&& m_szProvince.equals(m_application.m_szLocationProvince))

				this.m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationProvince);
			else
				this.m_nSelectedPos = 0;
		}

		public void setCity(String province) {
			this.m_listRegion =
					PoliticalMap.getCityList(m_Context.getResources(),
							province);
			this.m_listRegion.add(0, "全部");
			// For the location province, the position moves to the location city only when
			// m_szCity equals it, and otherwise it is left unchanged. Any other province resets it
			// to 0. indexOf gives -1 for a missing name, and then no row is highlighted.
			if (this.m_listRegion != null
					&& province.equals(m_application.m_szLocationProvince)) {
				// 同省不同市时保留原选择位置
				if (m_szCity.equals(m_application.m_szLocationCity))
					this.m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationCity);
			}
			else
				m_nSelectedPos = 0;
		}

		public void setDistrict(String province, String city) {
			this.m_listRegion =
					PoliticalMap.getCountyList(m_Context.getResources(),
							province, city);
			this.m_listRegion.add(0, "全部");
			// For the location province and city, an empty or matching district moves the
			// highlight to the location district. Any other province or city resets it to 0.
			if (this.m_listRegion != null
					&& province.equals(m_application.m_szLocationProvince)
					&& city.equals(m_application.m_szLocationCity)) {
				// 同市不同区时保留原选择位置
				if (m_szDistrict.equals("") || m_szDistrict
						.equals(m_application.m_szLocationDistrict))
					this.m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationDistrict);
			}
			else
				m_nSelectedPos = 0;
		}

		public void setSelectedPos(int pos) {
			this.m_nSelectedPos = pos;
		}

		@Override
		public int getCount() {
			// An adapter whose list was never loaded reports zero rows, so an empty ListView can
			// be shown safely.
			return m_listRegion == null ? 0 : m_listRegion.size();
		}

		@Override
		public Object getItem(int pos) {
			return m_listRegion.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled rows through the ViewHolder tag to skip repeated inflation and
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView =
						m_Context.getLayoutInflater().inflate(
								R.layout.index_news_place_list, null);
				holder.m_textPlace =
						(TextView) convertView.findViewById(R.id.text_place);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.m_textPlace.setText(m_listRegion.get(pos));
			// The highlight is set or cleared on every bind, because a recycled row may still
			// carry the previous row's colors.
			if (pos == m_nSelectedPos) {
				holder.m_textPlace.setBackgroundResource(R.color.red);
				holder.m_textPlace.setTextColor(m_Context.getResources().getColor(R.color.white));
			} else {
				holder.m_textPlace.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
				holder.m_textPlace.setTextColor(m_Context.getResources().getColor(R.color.tvc6));
			}
			return convertView;
		}

		public final class ViewHolder {

			public TextView m_textPlace;
		}
	}

	/**
	 * Writes the selection into the three labels. Empty values fall back to the location in
	 * MyApplication, but only when the province is unset or equals that location province.
	 */
	private void UpdateUI() {
		// Normalizes the shared application field in place, so later equals calls on it do not
		// fail.
		m_application.m_szLocationProvince = StringUtils.isEmpty(m_application.m_szLocationProvince)?"":m_application.m_szLocationProvince;
		m_szProvince = m_szProvince.equals("")?m_application.m_szLocationProvince:m_szProvince;
		m_textProvince.setText(m_szProvince);

		// A concrete province other than the location one shows the city and district exactly as
		// stored, empty included, so the location's city never appears under a different province.
		if (!m_szProvince.equals("") && !m_szProvince.equals(m_application.m_szLocationProvince)) {
		
			m_textCity.setText(m_szCity.equals("")?"":m_szCity);

			m_textDistrict.setText(m_szDistrict.equals("")?"":m_szDistrict);

			return;
		}
		m_textCity.setText(m_szCity.equals("")?m_application.m_szLocationCity:m_szCity);

		m_textDistrict.setText(m_szDistrict.equals("")?m_application.m_szLocationDistrict:m_szDistrict);

	}

	private void setData() {
		this.setContentView(m_View);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		/* 设置弹出窗口特征 */
		this.setFocusable(true);
		// Opaque ARGB color (alpha ff) that serves as this popup's background.
		ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
		this.setBackgroundDrawable(dw);

	}

	/**
	 * Receives the final selection; here the body is empty, so only an overriding implementation
	 * sees the result.
	 */
	public void SelectType(String szClass, String szArea,
			String center, String szProvince, String szCity, String szDistrict) {

	}
	
	/**
	 * Keeps the "often" list unique by province, city and district. With REMOVES true a matching
	 * entry is deleted; otherwise the match is replaced by the entity carrying the old count plus
	 * one, or the entity is appended if there is no match.
	 */
	protected void updateList(PolicyOftenListEntity entity,boolean REMOVES) {
		boolean m_bRepeat=false;
		List<PolicyOftenListEntity> listPolicy=  JsonUtil.convertJsonToList(SetMgr.GetString("often", "[]") , new TypeToken<List<PolicyOftenListEntity>>(){}.getType());
		for (PolicyOftenListEntity policyOftenListEntity : listPolicy) 
		{
			if (policyOftenListEntity.getM_szProvince().equals(entity.getM_szProvince())&&policyOftenListEntity.getM_szCity().equals(entity.getM_szCity())&&policyOftenListEntity.getM_szDistrict().equals(entity.getM_szDistrict())) 
			{
				m_bRepeat = true;
				listPolicy.remove(policyOftenListEntity);
				if (!REMOVES)
				{
					entity.setM_szCount(policyOftenListEntity.getM_szCount()+1);
					listPolicy.add(entity);
				}
				// The loop stops right after the list is changed, so its iterator never advances
				// past the remove and add.
				break;
			}
		}
		
		if (!REMOVES&&!m_bRepeat) {
			listPolicy.add(entity);
		}
		
		// The list is re-sorted with PolicyOftenComparator before saving, so the stored order is
		// always the comparator's.
		Collections.sort(listPolicy, new PolicyOftenComparator());
		
		System.out.println("JsonUtil.getJson(list):"+JsonUtil.getJson((Object) listPolicy));
		SetMgr.PutString("often", JsonUtil.getJson((Object) listPolicy));
	}

}
