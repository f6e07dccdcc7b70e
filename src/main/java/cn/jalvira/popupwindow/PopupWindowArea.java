/*
 * Shows a popup for choosing a province, city and district, or "all" or the central level, and
 * hands the choice to SelectType when the user submits. Each level opens its own list popup, fed
 * by one of three MyRegionAdapter instances. Picking a higher level reloads the adapters below it
 * and resets their selection strings to 全部. All of these handlers share the m_szProvince,
 * m_szCity, m_szDistrict and m_center strings, and UpdateUI redraws from them. Submitted choices
 * that go below province level are counted in a JSON list under the "often" setting, and the first
 * five entries of that list appear in a grid for one-tap reuse or long-press removal.
 */
package cn.jalvira.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.PopupwindowAreaOftenListAdapter;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.PolicyOftenComparator;
import cn.jalvira.model.PolicyOftenListEntity;
import cn.jalvira.model.PoliticalMap;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.MyGridView;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class PopupWindowArea extends PopupWindow
{
	private Activity m_Context;
	private View m_View;
	private MyApplication m_application = null;
	// Set once in the constructor; it decides whether the central-level row and its divider are
	// shown.
	private boolean m_isVisibleCenter;
	
	private MyRegionAdapter m_adapterProvince;
	private MyRegionAdapter m_adapterCity;
	private MyRegionAdapter m_adapterDistrict;
	private PopupWindow m_popupProvince;
	private PopupWindow m_popupCity;
	private PopupWindow m_popupDistrict;
	
	// Selection state shared by every handler. 全部 marks "all" at a level, and an empty string
	// marks no value, which UpdateUI fills from the device location for the province.
	private String m_szProvince = "";
	private String m_szCity = "";
	private String m_szDistrict = "";
	
	// Key under which getLoacal reads a saved selection; the values OrgNotice and OrgManager also
	// switch on setLevel's locking.
	private String m_type = "";
	// 中央 only after the central row is tapped; every other pick clears it, so it reaches
	// SelectType only for a central submission.
	private String m_center = "";

	private TextView m_textAll;
	private TextView m_textCenter;
	private TextView m_mClear ;
	private LinearLayout m_layoutOften;
	private MyGridView m_gridView;
	private RelativeLayout m_layoutProvince;
	private RelativeLayout m_layoutCity;
	private RelativeLayout m_layoutDistrict;
	private LinearLayout m_layoutCenter;
	private ImageView m_lineCenter;
	private TextView m_textProvince;
	private TextView m_textCity;
	private TextView m_textDistrict;
	private TextView m_Submit;
	// At most five entries of the stored often list; grid positions index straight into it, so it
	// must be replaced whenever the grid adapter is.
	private List<PolicyOftenListEntity> m_listTemp;
	
	@SuppressLint("InflateParams")
	public PopupWindowArea(final Activity context, final View view, float factor, final ICustomListener listener, String type, boolean isVisibleCenter)
	{
		super(context);
		m_application = (MyApplication)context.getApplication();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = inflater.inflate(R.layout.popupwindow_area, null);
		m_Context = context;
		m_type = type;
		m_isVisibleCenter = isVisibleCenter;
		
		m_adapterProvince = new MyRegionAdapter();
		m_adapterCity = new MyRegionAdapter();
		m_adapterDistrict = new MyRegionAdapter();

		m_textAll = (TextView) m_View.findViewById(R.id.text_all);
		m_textCenter = (TextView) m_View.findViewById(R.id.text_center);
		m_mClear = (TextView) m_View.findViewById(R.id.m_clear);
		m_layoutOften = (LinearLayout) m_View.findViewById(R.id.layout_often);
		m_gridView = (MyGridView) m_View.findViewById(R.id.grid_view);
		m_layoutProvince = (RelativeLayout) m_View.findViewById(R.id.layout_province);
		m_layoutCity = (RelativeLayout) m_View.findViewById(R.id.layout_city);
		m_layoutDistrict = (RelativeLayout) m_View.findViewById(R.id.layout_district);
		m_layoutCenter = (LinearLayout) m_View.findViewById(R.id.layout_center);
		m_lineCenter = (ImageView) m_View.findViewById(R.id.line_center);
		if(m_isVisibleCenter)
		{
			m_layoutCenter.setVisibility(View.VISIBLE);
			m_lineCenter.setVisibility(View.VISIBLE);
		}
		else
		{
			m_layoutCenter.setVisibility(View.GONE);
			m_lineCenter.setVisibility(View.GONE);
		}
		m_textProvince = (TextView) m_View.findViewById(R.id.text_province);
		m_textCity = (TextView) m_View.findViewById(R.id.text_city);
		m_textDistrict = (TextView) m_View.findViewById(R.id.text_district);
		m_Submit = (TextView) m_View.findViewById(R.id.m_submit);
		
		// The order matters: the content view must be set and all views found before getLoacal,
		// because setLevel hides and disables them, and the adapters must exist because getLoacal
		// fills them. UpdateUI then shows the restored values.
		setData();
		
		getLoacal();
		
		UpdateUI();
		
		m_layoutCenter.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Central level: every region goes to 全部 with center 中央. onSubmit then stops
				// before recording, so this choice never enters the often list.
				m_szProvince = "全部";
				m_szCity = "全部";
				m_szDistrict = "全部";
				m_center = "中央";
				UpdateUI();
				onSubmit();
			}
		});
		m_textAll.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				m_szProvince = "全部";
				m_szCity = "全部";
				m_szDistrict = "全部";
				m_center = "";
				UpdateUI();
				
				onSubmit();
			}
		});
		// Resets to all without submitting; setLevel then puts back any government-locked levels,
		// so the clear cannot unlock them.
		m_mClear.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				m_szProvince = "全部";
				m_szCity = "全部";
				m_szDistrict = "全部";
				m_center = "";
				setLevel();
				UpdateUI();
			}
		});
		
		m_layoutProvince.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The list popup is built on the first tap only; later taps reuse it and its
				// adapter, so the selection highlight is kept between openings.
				if(m_popupProvince == null)
				{
					View subView = m_Context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupProvince = new PopupWindow(subView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					m_popupProvince.setBackgroundDrawable(new BitmapDrawable());
					m_popupProvince.setOutsideTouchable(true);
					m_popupProvince.setAnimationStyle(R.style.popup_style);

					ListView listview = (ListView) subView.findViewById(R.id.list_options);
					m_adapterProvince.setProvince();
					listview.setAdapter(m_adapterProvince);

					listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
						{
							m_adapterProvince.setSelectedPos(position);
							m_szProvince = (String) m_adapterProvince.getItem(position);
							// A real province reloads the city list and points the district list
							// at 全部 of that province. Picking 全部 leaves the lower adapters as they
							// were, but the strings below are reset either way.
							if(!"全部".equals(m_szProvince))
							{
								m_adapterCity.setCity(m_szProvince);
								m_adapterCity.setSelectedPos(0);
								if(m_adapterCity.getItem(0) == null || "".equals(m_adapterCity.getItem(0))) m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
								else m_adapterDistrict.setDistrict(m_szProvince, (String) m_adapterCity.getItem(0));
								m_adapterDistrict.setSelectedPos(0);
								
							}
							m_szCity = "全部";
							m_szDistrict = "全部";
							m_center = "";
							UpdateUI();
							m_popupProvince.dismiss();
						}
					});
				}
				
				if(m_popupProvince.isShowing())
				{
					m_popupProvince.dismiss();
				}
				else
				{
					m_popupProvince.setFocusable(true);
					m_popupProvince.showAtLocation(view, Gravity.CENTER, 0, 0);
				}
				
			}
		});
		
		m_layoutCity.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(m_popupCity == null)
				{
					View subView = m_Context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupCity = new PopupWindow(subView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					m_popupCity.setBackgroundDrawable(new BitmapDrawable());
					m_popupCity.setOutsideTouchable(true);
					m_popupCity.setAnimationStyle(R.style.popup_style);

					ListView listview = (ListView) subView.findViewById(R.id.list_options);
					listview.setAdapter(m_adapterCity);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
						{
							m_adapterCity.setSelectedPos(position);
							m_szCity = (String) m_adapterCity.getItem(position);
							// Reloads the district list for the chosen city. The district string
							// is then reset to 全部 a few lines down, so only the adapter keeps the
							// new list.
							if(!"全部".equals(m_szCity))
							{
								m_szDistrict = "";
								m_adapterDistrict.setDistrict(m_szProvince, m_szCity);//因为县市是联动的，所以在改变城市的时候就应该初始化县市的值
								if(m_adapterDistrict.getItem(0) != null) m_szDistrict = m_adapterDistrict.getItem(0).toString();
							}
							
							m_szDistrict = "全部";
							m_center = "";
							
							UpdateUI();
							m_popupCity.dismiss();
						}
					});
				}
				
				// The city list opens only for a real province; with 全部 or nothing chosen, the tap
				// is ignored.
				if(!m_szProvince.equals("") && !m_szProvince.equals("全部"))
				{
					if(m_popupCity.isShowing())
					{
						m_popupCity.dismiss();
					}
					else
					{
						m_popupCity.setFocusable(true);
						m_popupCity.showAtLocation(view, Gravity.CENTER, 0, 0);
					}
				}
			}
		});
		
		m_layoutDistrict.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(m_popupDistrict == null)
				{
					View subView = m_Context.getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
					m_popupDistrict = new PopupWindow(subView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					m_popupDistrict.setBackgroundDrawable(new BitmapDrawable());
					m_popupDistrict.setOutsideTouchable(true);
					m_popupDistrict.setAnimationStyle(R.style.popup_style);

					ListView listview = (ListView) subView.findViewById(R.id.list_options);
					listview.setAdapter(m_adapterDistrict);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
						{
							m_adapterDistrict.setSelectedPos(position);
							m_szDistrict = (String) m_adapterDistrict.getItem(position);
							m_center = "";
							UpdateUI();
							m_popupDistrict.dismiss();
						}
					});
				}
				
				// Likewise, the district list opens only once a concrete city is chosen.
				if(!m_szCity.equals("") && !m_szCity.equals("全部"))
				{
					if(m_popupDistrict.isShowing())
					{
						m_popupDistrict.dismiss();
					}
					else
					{
						m_popupDistrict.setFocusable(true);
						m_popupDistrict.showAtLocation(view, Gravity.CENTER, 0, 0);
					}
				}
			}
		});
		
		m_Submit.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				onSubmit();
				
			}
		});

		// Reads the saved often list, with "[]" as the default so a first run gives an empty grid.
		List<PolicyOftenListEntity> list = JsonUtil.convertJsonToList(SetMgr.GetString("often", "[]"), new TypeToken<List<PolicyOftenListEntity>>()
		{
		}.getType());
		// subList returns a view of the loaded list. For example, eight stored entries show
		// positions 0 to 4, and three show all three.
		m_listTemp = list.size() > 5 ? list.subList(0, 5) : list;
		
		m_gridView.setAdapter(new PopupwindowAreaOftenListAdapter(m_Context, m_listTemp, R.layout.list_item_popupwind_area_often));
		m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				m_szProvince = m_listTemp.get(position).getM_szProvince();
				m_szCity = m_listTemp.get(position).getM_szCity();
				m_szDistrict = m_listTemp.get(position).getM_szDistrict();
				
				// Stored entries use an empty string for a missing level; it is turned into 全部 so
				// UpdateUI and onSubmit treat it as "all".
				m_szProvince = m_szProvince.equals("") ? "全部" : m_szProvince;
				m_szCity = m_szCity.equals("") ? "全部" : m_szCity;
				m_szDistrict = m_szDistrict.equals("") ? "全部" : m_szDistrict;
				
				if(!m_szProvince.equals("全部")) m_adapterCity.setCity(m_szProvince);
				if(!m_szCity.equals("全部")) m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
				m_center = "";
				UpdateUI();
				
				// Submitting from the grid goes through updateList again, so each reuse raises
				// that entry's count by one.
				onSubmit();
			}
		});

		m_gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
				builder.setMessage("确认删除");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The deletion is written to storage first, and setRefresh then reloads
						// the grid from storage, so the grid matches what was saved.
						updateList(m_listTemp.get(position), true);
						setRefresh();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create();
				builder.show();
				return true;
			}
		});
	}
	
	// onSubmit passes the final selection here. The body is empty in this class, so any reaction
	// to a submission needs an override.
	public void SelectType(String szClass, String szArea, String center, String szProvince, String szCity, String szDistrict) 
	{
	}

	// Dismisses first and normalises missing values to empty strings before reporting the
	// selection. After that, it records to the often list only selections that include a concrete
	// city or district.
	private void onSubmit()
	{
		dismiss();

		if (StringUtils.isEmpty(m_szProvince)) m_szProvince = "";
		if (StringUtils.isEmpty(m_szCity)) m_szCity = "";
		if (StringUtils.isEmpty(m_szDistrict)) m_szDistrict = "";
		
		SelectType("", "", m_center, m_szProvince, m_szCity, m_szDistrict);
		
		if (StringUtils.isEmpty(m_szProvince) && StringUtils.isEmpty(m_szCity) && StringUtils.isEmpty(m_szDistrict)) return;
		if("全部".equals(m_szProvince) && "全部".equals(m_szCity) && "全部".equals(m_szDistrict)) return;
		// Also covers a province-only pick: for example, a province with city and district both 全部
		// is reported but not recorded.
		if("全部".equals(m_szCity) && "全部".equals(m_szDistrict)) return;
		// Records are kept at province-plus-city level. The district is cleared on this instance
		// too, so a later UpdateUI shows an empty or location district.
		m_szDistrict = "";
		PolicyOftenListEntity entity = new PolicyOftenListEntity();
		entity.setM_szProvince(m_szProvince);
		entity.setM_szCity(m_szCity);
		entity.setM_szDistrict(m_szDistrict);
		entity.setM_szCount(1);
		// Goes in with count 1, but updateList replaces that count with the stored count plus one
		// when a matching entry exists.
		updateList(entity, false);
	}
	
	// Restores the saved region selection for the current type
	private void getLoacal()
	{
		// The saved value is split on "-"; parts 2, 3 and 4 are read as the province code, city
		// code and district, so it must have at least five parts. The codes are turned into names
		// through PoliticalMap.
		String szLevel = SetMgr.GetString(m_type, "");
		if(!StringUtils.isEmpty(szLevel))
		{
			String str[] = szLevel.split("-");
			m_szProvince = PoliticalMap.getProvinceName(m_Context.getResources(), str[2].trim());
			m_szCity = PoliticalMap.getCityName(m_Context.getResources(), m_szProvince, str[3].trim());
			m_szDistrict = str[4].trim();
			// setLevel runs before the 全部 defaults, so government-fixed regions override restored
			// ones, and only levels still empty fall back to 全部.
			setLevel();
			m_szProvince = StringUtils.isEmpty(m_szProvince) ? "全部" : m_szProvince;
			m_szCity = StringUtils.isEmpty(m_szCity) ? "全部" : m_szCity;
			m_szDistrict = StringUtils.isEmpty(m_szDistrict) ? "全部" : m_szDistrict;
			if(!m_szProvince.equals("全部")) m_adapterCity.setCity(m_szProvince);
			if(!m_szCity.equals("全部")) m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
			return;
		}
		else
		{
			m_szProvince = "全部";
			m_szCity = "全部";
			m_szDistrict = "全部";
			setLevel();
			
			
			// With nothing saved, only these two types preload the adapters, because only they can
			// have setLevel put a concrete government region in place of 全部.
			if("OrgNotice".equals(m_type) || "OrgManager".equals(m_type))
			{
				m_szProvince = StringUtils.isEmpty(m_szProvince) ? "全部" : m_szProvince;
				m_szCity = StringUtils.isEmpty(m_szCity) ? "全部" : m_szCity;
				m_szDistrict = StringUtils.isEmpty(m_szDistrict) ? "全部" : m_szDistrict;
				if(!m_szProvince.equals("全部")) m_adapterCity.setCity(m_szProvince);
				if(!m_szCity.equals("全部")) m_adapterDistrict.setDistrict(m_szProvince, m_szCity);
			}
		}
	}
	
	// An empty province takes the location province. When the province is the location province,
	// empty city and district also show the location values; for any other province, they stay
	// blank.
	private void UpdateUI()
	{
		MyApplication.m_szLocationProvince = StringUtils.isEmpty(MyApplication.m_szLocationProvince) ? "" : MyApplication.m_szLocationProvince;
		m_szProvince = m_szProvince.equals("") ? MyApplication.m_szLocationProvince : m_szProvince;
		
		m_textProvince.setText(m_szProvince);
		if(m_szProvince.equals("") || m_szProvince.equals(MyApplication.m_szLocationProvince))
		{
			m_textCity.setText(m_szCity.equals("") ? MyApplication.m_szLocationCity : m_szCity);
			m_textDistrict.setText(m_szDistrict.equals("") ? MyApplication.m_szLocationDistrict : m_szDistrict);
		}
		else
		{
			m_textCity.setText(m_szCity.equals("") ? "" : m_szCity);
			m_textDistrict.setText(m_szDistrict.equals("") ? "" : m_szDistrict);
		}
	}

	private void setData()
	{
		this.setContentView(m_View);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
		this.setBackgroundDrawable(dw);
	}

	// Loads the stored list and looks for the first entry that matches on province, city and
	// district. A delete removes that entry. An add either replaces it with a higher count or
	// appends the new entity, and the sorted result is written back under "often".
	protected void updateList(PolicyOftenListEntity entity, boolean delete)
	{
		List<PolicyOftenListEntity> list = JsonUtil.convertJsonToList(SetMgr.GetString("often", "[]"), new TypeToken<List<PolicyOftenListEntity>>() {}.getType());
		boolean contaisE = false;
		for(PolicyOftenListEntity e : list)
		{
			if(e.getM_szProvince().equals(entity.getM_szProvince()) && e.getM_szCity().equals(entity.getM_szCity()) && e.getM_szDistrict().equals(entity.getM_szDistrict()))
			{
				list.remove(e);
				contaisE = true;
				if(!delete)
				{
					// The condition is always true on this branch, so the count is the stored
					// count plus one. For example, a stored count of 3 becomes 4 on the
					// replacement entry.
					entity.setM_szCount(e.getM_szCount() + ((contaisE && !delete) ? 1 : 0));
					list.add(entity);
				}
				break;
			}
		}
		if(!delete && !contaisE)
		{
			list.add(entity);
		}
		// Ordering comes from PolicyOftenComparator; the grid's first five positions follow this
		// saved order.
		Collections.sort(list, new PolicyOftenComparator());
		System.out.println("JsonUtil.getJson(list):" + JsonUtil.getJson((Object) list));
		SetMgr.PutString("often", JsonUtil.getJson((Object) list));
	}

	// Rebuilds m_listTemp and a fresh grid adapter from storage, so positions line up with the
	// saved list again after a deletion.
	private void setRefresh()
	{
		List<PolicyOftenListEntity> list = JsonUtil.convertJsonToList(SetMgr.GetString("often", "[]"), new TypeToken<List<PolicyOftenListEntity>>() {}.getType());
		m_listTemp = list.size() > 5 ? list.subList(0, 5) : list;
		PopupwindowAreaOftenListAdapter adapter = new PopupwindowAreaOftenListAdapter(m_Context, m_listTemp, R.layout.list_item_popupwind_area_often);
		m_gridView.setAdapter(adapter);
	}
	
	// Only for the OrgNotice and OrgManager types: the often grid is hidden. For government users,
	// each level with a configured government value takes that value, and its row is disabled so
	// its picker cannot be opened.
	private void setLevel()
	{
		if("OrgNotice".equals(m_type) || "OrgManager".equals(m_type))
		{
			m_layoutOften.setVisibility(View.GONE);
			if(m_application.m_bIsGov)
			{
				if(StringUtils.isEmpty(m_application.m_szGovProvince) == false)
				{
					m_layoutProvince.setEnabled(false);
					m_szProvince = m_application.m_szGovProvince;
				}
				if(StringUtils.isEmpty(m_application.m_szGovCity) == false)
				{
					m_layoutCity.setEnabled(false);
					m_szCity = m_application.m_szGovCity;
				}
				if(StringUtils.isEmpty(m_application.m_szGovArea) == false)
				{
					m_layoutDistrict.setEnabled(false);
					m_szDistrict = m_application.m_szGovArea;
				}
			}
		}
	}

	// Backs one level's list popup. After every set call, position 0 holds 全部, and getView
	// highlights m_nSelectedPos.
	private class MyRegionAdapter extends BaseAdapter
	{
		private List<String> m_listRegion;
		private int m_nSelectedPos = 0;

		public void setCalss()
		{
			m_listRegion = PoliticalMap.getClassList();
			m_nSelectedPos = 0;
		}
		
		public void setProvince()
		{
			m_listRegion = PoliticalMap.getProvinceList(m_Context.getResources());
			m_listRegion.add(0, "全部");
			// When the province is the location province, the highlight goes to its index. indexOf
			// gives -1 when the name is absent, and then no row is highlighted.
			if(m_listRegion != null && m_szProvince.equals(MyApplication.m_szLocationProvince)) m_nSelectedPos = m_listRegion.indexOf(MyApplication.m_szLocationProvince);
			else m_nSelectedPos = 0;
		}

		public void setCity(String szProvince)
		{
			m_listRegion = PoliticalMap.getCityList(m_Context.getResources(), szProvince);
			m_listRegion.add(0, "全部");
			// In the location province, the selection moves to the location city only if that city
			// is current. Otherwise the previous position is kept, while any other province resets
			// to 0.
			if(m_listRegion != null && szProvince.equals(MyApplication.m_szLocationProvince))
			{
				if(m_szCity.equals(MyApplication.m_szLocationCity)) m_nSelectedPos = m_listRegion.indexOf(MyApplication.m_szLocationCity);
			}
			else m_nSelectedPos = 0;
		}

		public void setDistrict(String szProvince, String szCity)
		{
			m_listRegion = PoliticalMap.getCountyList(m_Context.getResources(), szProvince, szCity);
			m_listRegion.add(0, "全部");
			// The same rule as setCity one level down: in the location province and city, the
			// location district is highlighted only when the district is empty or already matches.
			if(m_listRegion != null && szProvince.equals(MyApplication.m_szLocationProvince) && szCity.equals(MyApplication.m_szLocationCity))
			{
				if(m_szDistrict.equals("") || m_szDistrict.equals(MyApplication.m_szLocationDistrict)) m_nSelectedPos = m_listRegion.indexOf(MyApplication.m_szLocationDistrict);
			}
			else m_nSelectedPos = 0;
		}
		
		public void setSelectedPos(int pos)
		{
			m_nSelectedPos = pos;
		}

		@Override
		public int getCount()
		{
			return m_listRegion == null ? 0 : m_listRegion.size();
		}

		@Override
		public Object getItem(int position)
		{
			return m_listRegion.get(position);
		}

		@Override
		public long getItemId(int id)
		{
			return id;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = m_Context.getLayoutInflater().inflate(R.layout.index_news_place_list, null);
				holder.m_textPlace = (TextView) convertView.findViewById(R.id.text_place);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.m_textPlace.setText(m_listRegion.get(pos));
			// The selected row is drawn red on white text; every other row gets the plain selector
			// background, which recycled views need because they keep old colours.
			if (pos == m_nSelectedPos)
			{
				holder.m_textPlace.setBackgroundResource(R.color.red);
				holder.m_textPlace.setTextColor(m_Context.getResources().getColor(R.color.white));
			}
			else
			{
				holder.m_textPlace.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
				holder.m_textPlace.setTextColor(m_Context.getResources().getColor(R.color.tvc6));
			}
			return convertView;
		}

		public final class ViewHolder
		{
			public TextView m_textPlace;
		}
	}
}
