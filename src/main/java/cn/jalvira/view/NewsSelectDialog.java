/*
 * Shows a filter dialog where the user picks a news source (no limit, central or local), an
 * optional department, a subscription class, and a province, city and district, then passes the
 * choice to SelectType on submit. Each selector row builds its PopupWindow on first click. Each
 * popup's list click updates the m_sz* string fields, reloads dependent MyRegionAdapter lists from
 * PoliticalMap and calls UpdateUI. UpdateUI turns those fields and m_nTypeFlag into row visibility
 * and label text, and it also writes location defaults back into the fields. The views must be
 * bound in onCreate before InitListeners runs, because InitListeners calls Reset, which calls
 * UpdateUI.
 */
package cn.jalvira.view;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.MyNewsDepartmentAdapter;
import cn.jalvira.adapter.MyNewsPlaceAdapter;
import cn.jalvira.model.PoliticalMap;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;

import java.util.List;

public class NewsSelectDialog extends Dialog {
	/**
	 * Supplies the located province, city and district, which serve as defaults wherever the user
	 * has not chosen a region.
	 */
	private MyApplication m_application;
	private LayoutInflater factory;

	private RelativeLayout m_layoutPlace, m_layoutProvince, m_layoutCity, m_layoutDistrict, m_layoutClass;

	private TextView m_textPlace, m_textProvince, m_textCity, m_textDistrict, m_textType, m_textTitle, m_back;
	private Button btn_submit;
	private LinearLayout m_layoutLinearProvince, m_layoutLinearDivider1, m_layoutLinearCity, m_layoutLinearDivider2,
			m_layoutLinearRegion, m_layoutLinearTown, m_layoutLinearClass;
	private LinearLayout m_layoutTrans;

	/**
	 * These live as long as the dialog, so a choice in one popup can reload another popup's list
	 * before that popup is shown.
	 */
	private MyRegionAdapter m_adapterProvince, m_adapterCity, m_adapterDistrict, m_adapterClass;
	/**
	 * Each is built on the first click of its row and reused afterwards; Reset sets them to null
	 * so they are rebuilt.
	 */
	private PopupWindow m_popupPlace, m_popupProvince, m_popupCity, m_popupDistrict, m_popupClass;
	/**
	 * Region depth the current class needs: -1 hides the region rows (no place or central), 0 is
	 * province only, 1 adds city and 2 adds district. UpdateUI derives it from m_szType, and the
	 * submit handler trims fields by it.
	 */
	private int m_nTypeFlag;
	/**
	 * Holds "", "中央" or "地方"; only "地方" makes UpdateUI show the class and region rows.
	 */
	private String m_szPlace = "";
	private String m_szDepartment = "";
	private String m_szProvince = "";
	private String m_szCity = "";
	private String m_szType = "";
	private String m_szDistrict = "";

	/**
	 * Casts the application context, so this throws ClassCastException unless the app's
	 * Application is a MyApplication.
	 */
	public NewsSelectDialog(Context context) {
		super(context);
		this.factory = LayoutInflater.from(context);
		this.m_application = (MyApplication) context.getApplicationContext();
	}

	/**
	 * Uses the given theme and takes the application object directly instead of reading it from
	 * the context.
	 */
	public NewsSelectDialog(Context context, int theme, Application app) {
		super(context, theme);
		this.factory = LayoutInflater.from(context);
		this.m_application = (MyApplication) app;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = factory.inflate(R.layout.activity_news_select, null);
		setContentView(view);

		m_layoutPlace = (RelativeLayout) findViewById(R.id.layout_place);
		m_layoutProvince = (RelativeLayout) findViewById(R.id.layout_province);
		m_layoutCity = (RelativeLayout) findViewById(R.id.layout_city);
		m_layoutDistrict = (RelativeLayout) findViewById(R.id.layout_district);
		m_layoutClass = (RelativeLayout) findViewById(R.id.layout_class);

		m_layoutLinearRegion = (LinearLayout) findViewById(R.id.layout_region);
		m_layoutLinearProvince = (LinearLayout) findViewById(R.id.linear_province);
		m_layoutLinearCity = (LinearLayout) findViewById(R.id.linear_city);
		m_layoutLinearClass = (LinearLayout) findViewById(R.id.linear_class);
		m_layoutLinearDivider1 = (LinearLayout) findViewById(R.id.layout_divider1);
		m_layoutLinearDivider2 = (LinearLayout) findViewById(R.id.layout_divider2);
		m_layoutLinearTown = (LinearLayout) findViewById(R.id.layout_town);
		m_layoutTrans = (LinearLayout) findViewById(R.id.layout_trans);
		m_textPlace = (TextView) findViewById(R.id.text_place);
		m_textProvince = (TextView) findViewById(R.id.text_province);
		m_textCity = (TextView) findViewById(R.id.text_city);
		m_textDistrict = (TextView) findViewById(R.id.text_district);

		m_textType = (TextView) findViewById(R.id.text_class);

		btn_submit = (Button) findViewById(R.id.btn_submit);

		// The shared title bar is reused, with its back control made visible.
		m_textTitle = (TextView) findViewById(R.id.m_title);
		m_back = (TextView) findViewById(R.id.m_back);
		m_back.setVisibility(View.VISIBLE);
		m_textTitle.setText("筛选");
		// Adapters must exist before any row is clicked, because the popup handlers fill and
		// attach them. The class and province lists load only when their popups are first built.
		m_adapterProvince = new MyRegionAdapter();
		m_adapterCity = new MyRegionAdapter();
		m_adapterDistrict = new MyRegionAdapter();
		m_adapterClass = new MyRegionAdapter();

		// Order matters: InitListeners ends in Reset and UpdateUI, which read every view bound
		// above.
		InitListeners();
		UpdateUI();
	}

	/**
	 * Clears the selection via Reset, then wires one click handler per row. Each handler builds
	 * its popup once and afterwards toggles it between shown and dismissed.
	 */
	private void InitListeners() {
		Reset();
		m_layoutPlace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The nested list handlers capture the two local adapters, so the place and
				// department lists stay paired inside this one popup.
				if (m_popupPlace == null) {
					View layoutAlertPlace = getLayoutInflater().inflate(R.layout.popup_newsalert_place, null);

					m_popupPlace = new PopupWindow(layoutAlertPlace, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// 主要是控制区域之外
					m_popupPlace.setBackgroundDrawable(new BitmapDrawable());
					// true,外部可点击
					m_popupPlace.setOutsideTouchable(true);
					m_popupPlace.setAnimationStyle(R.style.popup_style);

					ListView listPlace = (ListView) layoutAlertPlace.findViewById(R.id.list_place);
					final MyNewsPlaceAdapter adapterPlace = new MyNewsPlaceAdapter(getContext());
					listPlace.setAdapter(adapterPlace);

					ListView listDepartment = (ListView) layoutAlertPlace.findViewById(R.id.list_department);
					final MyNewsDepartmentAdapter adapterDepartment = new MyNewsDepartmentAdapter(getContext());
					listDepartment.setAdapter(adapterDepartment);

					// Position 0 clears everything and closes at once. Positions 1 and 2 leave the
					// popup open so a department can be picked next. The department list is
					// switched by position and its highlight reset to row 0.
					listPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							adapterPlace.setSelectedPos(position);
							adapterPlace.notifyDataSetInvalidated();

							adapterDepartment.setCentralOrLocal(position);
							adapterDepartment.notifyDataSetInvalidated();
							adapterDepartment.setSelectedPos(0);
							if (position == 0) {
								m_szPlace = "";
								m_szProvince = "";
								m_szCity = "";
								m_szDepartment = "";
								m_szDistrict = "";
								m_szType = "";
								m_nTypeFlag = -1;
								m_popupPlace.dismiss();
								UpdateUI();
							} else if (position == 1) {
								m_szPlace = "";
								m_szProvince = "";
								m_szCity = "";
								m_szDepartment = "";
								m_szDistrict = "";
								m_szType = "";
								m_szPlace = "中央";
								m_nTypeFlag = -1;

							} else if (position == 2) {
								// Local keeps any earlier region fields and sets flag 0, so
								// UpdateUI re-derives the depth from the class.
								m_szPlace = "地方";
								m_nTypeFlag = 0;

							}
						}
					});

					listDepartment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							adapterDepartment.setSelectedPos(position);
							// With the place list on row 1 (central), province and city are
							// cleared so no region goes out with a central choice.
							if (adapterPlace.getSelectedPos() == 1) {
								m_szProvince = "";
								m_szCity = "";
							}
							// Row 0 means no department; an empty m_szDepartment makes UpdateUI
							// label the place as place plus "-不限".
							if (position == 0)
								m_szDepartment = "";
							else
								m_szDepartment = adapterDepartment.getItem(position).toString();

							UpdateUI();
							m_popupPlace.dismiss();
						}

					});
				}
				// A second tap on the row while the popup is open dismisses it.
				if (m_popupPlace.isShowing())
					m_popupPlace.dismiss();
				else {
					m_popupPlace.setFocusable(true);
					// This popup drops down under its row, while the others are centred over the
					// dialog.
					m_popupPlace.showAsDropDown(m_layoutPlace);
				}
			}
		});

		m_layoutClass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_popupClass == null) {
					View layoutAlertClass = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);

					m_popupClass = new PopupWindow(layoutAlertClass, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// 主要是控制区域之外
					m_popupClass.setBackgroundDrawable(new BitmapDrawable());
					// true,外部可点击
					m_popupClass.setOutsideTouchable(true);
					m_popupClass.setAnimationStyle(R.style.popup_style);

					ListView listOptions = (ListView) layoutAlertClass.findViewById(R.id.list_options);
					// Reloads the class list and resets its highlight to row 0 each time the popup
					// is built.
					m_adapterClass.setCalss();
					listOptions.setAdapter(m_adapterClass);

					listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							m_adapterClass.setSelectedPos(position);
							m_szType = (String) m_adapterClass.getItem(position);

							// Some class positions need a fresh city list (1, 4, 7) or fresh city
							// and district lists (2, 5), so the next city or district popup
							// matches. A missing province or city falls back to the located one.
							if (position == 1 || position == 4 || position == 7) {
								if (m_szProvince.equals(""))
									m_adapterCity.setCity(m_application.m_szLocationProvince);
								else
									m_adapterCity.setCity(m_szProvince);
							} else if (position == 2 || position == 5) {
								// Example: province "" and city "X" takes the last-but-one branch,
								// giving the located province's cities and that province's
								// districts of "X".
								if (m_szProvince.equals("") && m_szCity.equals("")) {
									m_adapterCity.setCity(m_application.m_szLocationProvince);
									m_adapterDistrict.setDistrict(m_application.m_szLocationProvince,
											m_application.m_szLocationCity);
								} else if (!m_szProvince.equals("") && m_szCity.equals("")) {
									m_adapterCity.setCity(m_szProvince);
									m_adapterDistrict.setDistrict(m_szProvince, m_application.m_szLocationCity);
								} else if (m_szProvince.equals("") && !m_szCity.equals("")) {
									m_adapterCity.setCity(m_application.m_szLocationProvince);
									m_adapterDistrict.setDistrict(m_application.m_szLocationProvince, m_szCity);
								} else {
									m_adapterCity.setCity(m_szProvince);
									m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
								}
							}

							// UpdateUI turns the new m_szType into m_nTypeFlag and the matching
							// rows.
							UpdateUI();
							m_popupClass.dismiss();
						}
					});
				}
				if (m_popupClass.isShowing()) {
					m_popupClass.dismiss();
				} else {
					m_popupClass.setFocusable(true);
					// Shown centred in the window that holds the title view.
					m_popupClass.showAtLocation(m_textTitle, Gravity.CENTER, 0, 0);
				}
			}
		});

		m_layoutProvince.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_popupProvince == null) {
					View layoutAlertProvince = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);

					m_popupProvince = new PopupWindow(layoutAlertProvince, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// 主要是控制区域之外
					m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
					// true,外部可点击
					m_popupProvince.setOutsideTouchable(true);
					m_popupProvince.setAnimationStyle(R.style.popup_style);

					ListView listOptions = (ListView) layoutAlertProvince.findViewById(R.id.list_options);
					// Loaded once when the popup is built; the highlight starts on the located
					// province if that is the current one.
					m_adapterProvince.setProvince();
					listOptions.setAdapter(m_adapterProvince);

					listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							m_adapterProvince.setSelectedPos(position);

							m_szProvince = (String) m_adapterProvince.getItem(position);

							// Picking a province cascades: the city list reloads and its first
							// entry becomes m_szCity. The district list for that city then loads
							// and its first entry becomes m_szDistrict. Both highlights are forced
							// to row 0 to match.
							m_adapterCity.setCity(m_szProvince);
							m_adapterCity.setSelectedPos(0);

							// An empty city list leaves firstCity null. The district list then
							// falls back to the previous m_szCity, and m_szCity ends up "".
							Object firstCity = m_adapterCity.getCount() > 0 ? m_adapterCity.getItem(0) : null;
							if (firstCity != null && !"".equals(firstCity))
								m_adapterDistrict.setDistrict(m_szProvince, (String) firstCity);
							else
								m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
							m_adapterDistrict.setSelectedPos(0);

							m_szCity = (firstCity == null ? "" : firstCity.toString());
							// An empty district list leaves m_szDistrict as "" instead of reading
							// past the list.
							Object firstDistrict = m_adapterDistrict.getCount() > 0 ? m_adapterDistrict.getItem(0) : null;
							m_szDistrict = (firstDistrict == null ? "" : firstDistrict.toString());
							UpdateUI();
							m_popupProvince.dismiss();
						}

					});
				}
				if (m_popupProvince.isShowing()) {
					m_popupProvince.dismiss();
				} else {
					m_popupProvince.setFocusable(true);
					m_popupProvince.showAtLocation(m_textTitle, Gravity.CENTER, 0, 0);
				}
			}
		});

		m_layoutCity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_popupCity == null) {
					View layoutAlertCity = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);

					m_popupCity = new PopupWindow(layoutAlertCity, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// 主要是控制区域之外
					m_popupCity.setBackgroundDrawable(new BitmapDrawable());
					// true,外部可点击
					m_popupCity.setOutsideTouchable(true);
					m_popupCity.setAnimationStyle(R.style.popup_style);

					ListView listOptions = (ListView) layoutAlertCity.findViewById(R.id.list_options);
					// Shows whatever list the province or class handler last loaded into
					// m_adapterCity; nothing is loaded here.
					listOptions.setAdapter(m_adapterCity);

					listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							m_adapterCity.setSelectedPos(position);
							m_szCity = (String) m_adapterCity.getItem(position);
							// Cleared before setDistrict, which reads m_szDistrict. When this is
							// the located city, an empty value lets it highlight the located
							// district.
							m_szDistrict = "";
							m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
							// The district field then takes the list's first entry, or stays ""
							// when the list is empty.
							if (m_adapterDistrict.getCount() > 0 && m_adapterDistrict.getItem(0) != null)
								m_szDistrict = m_adapterDistrict.getItem(0).toString();
							UpdateUI();
							m_popupCity.dismiss();
						}

					});
				}
				// The popup is built above even with no province, but it is not shown until one is
				// held. UpdateUI fills m_szProvince from the location whenever the flag is not -1.
				if (m_szProvince.equals(""))
					return;
				if (m_popupCity.isShowing()) {
					m_popupCity.dismiss();
				} else {
					m_popupCity.setFocusable(true);
					m_popupCity.showAtLocation(m_textTitle, Gravity.CENTER, 0, 0);
				}
			}
		});

		m_layoutDistrict.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_popupDistrict == null) {
					View layoutAlertDistrict = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);

					m_popupDistrict = new PopupWindow(layoutAlertDistrict, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// 主要是控制区域之外
					m_popupDistrict.setBackgroundDrawable(new BitmapDrawable());
					// true,外部可点击
					m_popupDistrict.setOutsideTouchable(true);
					m_popupDistrict.setAnimationStyle(R.style.popup_style);

					ListView listOptions = (ListView) layoutAlertDistrict.findViewById(R.id.list_options);
					listOptions.setAdapter(m_adapterDistrict);

					listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							m_adapterDistrict.setSelectedPos(position);
							m_szDistrict = (String) m_adapterDistrict.getItem(position);
							UpdateUI();
							m_popupDistrict.dismiss();
						}

					});
				}
				// Likewise, the district popup is not shown until a city is held.
				if (m_szCity.equals(""))
					return;
				if (m_popupDistrict.isShowing()) {
					m_popupDistrict.dismiss();
				} else {
					m_popupDistrict.setFocusable(true);
					m_popupDistrict.showAtLocation(m_textTitle, Gravity.CENTER, 0, 0);
				}
			}
		});

		// Validates the selection against m_nTypeFlag, then closes and reports it.
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// No place means no filter: every field is blanked and the flag set to 0, so the
				// checks below pass.
				if (m_szPlace.equals("")) {
					m_nTypeFlag = 0;
					m_szType = "";
					m_szDepartment = "";
					m_szPlace = "";
					m_szProvince = "";
					m_szCity = "";
					m_szDistrict = "";
				}
				// Drops fields deeper than the class needs: flag 0 keeps only the province, and
				// flag 1 keeps province and city.
				if (m_nTypeFlag == 0) {
					m_szCity = "";
					m_szDistrict = "";
				}
				if (m_nTypeFlag == 1) {
					m_szDistrict = "";
				}
				// Example: flag 2 with m_szCity "" shows the city prompt and returns, leaving the
				// dialog open. Flag -1 skips both checks.
				if ((m_nTypeFlag == 1 || m_nTypeFlag == 2) && m_szCity.equals("")) {
					CMTool.toast("请选择地市");
					return;
				}
				if (m_nTypeFlag == 2 && m_szDistrict.equals("")) {
					CMTool.toast("请选择区县");
					return;
				}
				// Dismissal is requested before the selection is handed to SelectType.
				dismiss();
				SelectType(m_szType, m_szDepartment, m_szPlace, m_szProvince, m_szCity, m_szDistrict);
			}
		});

		m_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Rebuilds row visibility and labels from the fields. It also sets m_nTypeFlag, defaults
	 * m_szType and copies located values into empty fields, so callers rely on it to normalise
	 * state, not just to redraw.
	 */
	private void UpdateUI() {
		if (m_szPlace.equals("地方")) {
			m_layoutLinearClass.setVisibility(View.VISIBLE);
			m_layoutLinearRegion.setVisibility(View.VISIBLE);
			m_layoutTrans.setVisibility(View.GONE);
		} else {
			m_layoutLinearRegion.setVisibility(View.GONE);
			m_layoutLinearClass.setVisibility(View.GONE);
			m_layoutTrans.setVisibility(View.VISIBLE);
		}

		// Everything starts hidden and blank, so each branch below only turns on what its depth
		// needs; with flag -1 the region rows stay hidden.
		clearLinear();
		if (m_nTypeFlag != -1) {
			// An m_szType matching none of these strings leaves m_nTypeFlag as it was and shows no
			// region rows.
			if (m_szType.equals("") || m_szType.equals("订阅省级及中央资讯")) {
				m_layoutLinearProvince.setVisibility(View.VISIBLE);
				m_nTypeFlag = 0;
			} else if (m_szType.equals("只订阅省级资讯") || m_szType.equals("订阅省级及所辖地市、区县级资讯")) {
				m_layoutLinearProvince.setVisibility(View.VISIBLE);
				m_nTypeFlag = 0;
			} else if (m_szType.equals("订阅市级及省级、中央资讯") || m_szType.equals("订阅市级及所辖区县级资讯") || m_szType.equals("只订阅市级资讯")) {
				m_layoutLinearProvince.setVisibility(View.VISIBLE);
				m_layoutLinearDivider1.setVisibility(View.VISIBLE);
				m_layoutLinearCity.setVisibility(View.VISIBLE);
				m_nTypeFlag = 1;
			} else if (m_szType.equals("订阅区县及市级、省级、中央资讯") || m_szType.equals("只订阅区县级资讯")) {
				m_layoutLinearProvince.setVisibility(View.VISIBLE);
				m_layoutLinearDivider1.setVisibility(View.VISIBLE);
				m_layoutLinearCity.setVisibility(View.VISIBLE);
				m_layoutLinearTown.setVisibility(View.VISIBLE);
				m_layoutLinearDivider2.setVisibility(View.VISIBLE);
				m_nTypeFlag = 2;
			}

			// An empty class defaults to the province-and-central option. After Reset, with the
			// flag not -1, the type therefore never stays empty.
			m_szType = m_szType.equals("") ? "订阅省级及中央资讯" : m_szType;
			m_textType.setText(m_szType);
			// Whatever StringUtils.isEmpty treats as empty becomes "", so the equals calls below
			// can run on it.
			m_application.m_szLocationProvince = StringUtils.isEmpty(m_application.m_szLocationProvince) ? ""
					: m_application.m_szLocationProvince;
			m_szProvince = m_szProvince.equals("") ? m_application.m_szLocationProvince : m_szProvince;
			m_textProvince.setText(m_szProvince);
			// Within the located province, the labels show the located city and district as
			// placeholders. Only at depth 1 or 2 are those values copied into the fields, so
			// submit validation sees them. In another province, empty fields stay blank.
			if (m_szProvince.equals("")
					|| m_szProvince.equals(m_application.m_szLocationProvince)) {
				m_textCity.setText(m_szCity.equals("") ? m_application.m_szLocationCity : m_szCity);
				m_textDistrict.setText(m_szDistrict.equals("") ? m_application.m_szLocationDistrict : m_szDistrict);

				if (m_nTypeFlag == 1) {
					m_szCity = m_szCity.equals("") ? m_application.m_szLocationCity : m_szCity;
				} else if (m_nTypeFlag == 2) {
					m_szCity = m_szCity.equals("") ? m_application.m_szLocationCity : m_szCity;
					m_szDistrict = m_szDistrict.equals("") ? m_application.m_szLocationDistrict : m_szDistrict;
				}
			} else {
				m_textCity.setText(m_szCity.equals("") ? "" : m_szCity);
				m_textDistrict.setText(m_szDistrict.equals("") ? "" : m_szDistrict);
			}

		}
		// Label is "不限" with no place, place plus "-不限" with no department, else place and
		// department joined by a dash.
		if (m_szPlace.equals("") || m_szDepartment.equals("")) {
			if (!m_szPlace.equals(""))
				m_textPlace.setText(m_szPlace + "-不限");
			else
				m_textPlace.setText("不限");
		} else {
			m_textPlace.setText(m_szPlace + "-" + m_szDepartment);
		}
	}

	/**
	 * Hides the province, city and district rows and dividers and blanks their labels; the class
	 * and region containers are set by UpdateUI.
	 */
	private void clearLinear() {
		m_layoutLinearProvince.setVisibility(View.GONE);
		m_layoutLinearDivider1.setVisibility(View.GONE);
		m_layoutLinearDivider2.setVisibility(View.GONE);
		m_layoutLinearCity.setVisibility(View.GONE);
		m_layoutLinearTown.setVisibility(View.GONE);
		m_textType.setText("");
		m_textProvince.setText("");
		m_textCity.setText("");
		m_textDistrict.setText("");
	}

	/**
	 * Drops the popups so they are rebuilt with fresh lists on next click, clears every selection
	 * string and refreshes. m_nTypeFlag is left unchanged.
	 */
	private void Reset() {
		m_popupPlace = null;
		m_popupProvince = null;
		m_popupCity = null;
		m_popupDistrict = null;
		m_popupClass = null;
		m_szPlace = "";
		m_szDepartment = "";
		m_szProvince = "";
		m_szCity = "";
		m_szDistrict = "";
		m_szType = "";
		UpdateUI();
	}

	/**
	 * Receives the final filter on submit. Its body is empty here, so the choice has effect only
	 * where this method is overridden.
	 */
	public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity,
			String szDistrict) {
	}

	/**
	 * One list of strings with a highlighted row; the set* methods swap the list from PoliticalMap
	 * and choose which row is highlighted.
	 */
	private class MyRegionAdapter extends BaseAdapter {
		private List<String> m_listRegion;
		/**
		 * Index of the highlighted row; a -1 from indexOf highlights no row.
		 */
		private int m_nSelectedPos = 0;

		public void setCalss() {
			m_listRegion = PoliticalMap.getClassList();
			m_nSelectedPos = 0;
		}

		public void setProvince() {
			m_listRegion = PoliticalMap.getProvinceList(getContext().getResources());

			// Highlights the located province when it is the current one, otherwise row 0.
			if (m_listRegion != null && m_szProvince.equals(m_application.m_szLocationProvince))
				m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationProvince);
			else
				m_nSelectedPos = 0;
		}

		public void setCity(String szProvince) {
			m_listRegion = PoliticalMap.getCityList(getContext().getResources(), szProvince);
			// In the located province the highlight moves to the located city only when that city
			// is current; otherwise the previous position is kept. Any other province resets it to
			// 0.
			if (m_listRegion != null && szProvince.equals(m_application.m_szLocationProvince)) {
				// keep the current selection unless the located city is chosen
				if (m_szCity.equals(m_application.m_szLocationCity))
					m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationCity);
			} else
				m_nSelectedPos = 0;
		}

		public void setDistrict(String szProvince, String szCity) {
			m_listRegion = PoliticalMap.getCountyList(getContext().getResources(), szProvince, szCity);
			// For the located province and city, the highlight moves to the located district when
			// no district or the located one is held; otherwise it is kept. Other regions reset it
			// to 0.
			if (m_listRegion != null && szProvince.equals(m_application.m_szLocationProvince)
					&& szCity.equals(m_application.m_szLocationCity)) {
				// keep the current selection when another district is already chosen
				if (m_szDistrict.equals("") || m_szDistrict.equals(m_application.m_szLocationDistrict))
					m_nSelectedPos = m_listRegion.indexOf(m_application.m_szLocationDistrict);
			} else
				m_nSelectedPos = 0;
		}

		public void setSelectedPos(int nPos) {
			m_nSelectedPos = nPos;
		}

		@Override
		public int getCount() {
			// A list not loaded yet counts as empty, so the ListView draws no rows.
			return m_listRegion == null ? 0 : m_listRegion.size();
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
			ViewHolder holder = null;
			// Inflates a row only when there is no recycled view, and caches its TextView in the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
				holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.m_textPlace.setText(m_listRegion.get(position));
			// The selected row is red with white text. Other rows are reset explicitly, because
			// recycled views keep their last colors.
			if (position == m_nSelectedPos) {
				holder.m_textPlace.setBackgroundResource(R.color.red);
				holder.m_textPlace.setTextColor(getContext().getResources().getColor(R.color.white));
			} else {
				holder.m_textPlace.setBackgroundResource(R.color.background_color);
				holder.m_textPlace.setTextColor(getContext().getResources().getColor(R.color.tvc3));
			}
			return convertView;
		}

		public final class ViewHolder {
			public TextView m_textPlace;
		}
	}
}
