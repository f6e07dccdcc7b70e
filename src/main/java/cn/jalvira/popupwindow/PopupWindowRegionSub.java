/*
 * Shows a two-column region picker whose left list holds the top-level regions parsed from the
 * bundled asset "tlg_region.txt", headed by an added "全部" row. The right list holds the children
 * of the selected left row. Tapping a left row with no children dismisses the popup and reports
 * that row's title. Tapping a left row with children stores its title in m_szTitle and swaps the
 * right list's contents. Tapping a right row dismisses and reports m_szTitle with the child name.
 * Every report goes through SelectType, which has an empty body here.
 */
package cn.jalvira.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jalvira.R;
import cn.jalvira.adapter.PopupwindowTypeParentListAdapter;
import cn.jalvira.adapter.PopupwindowTypeSubListAdapter;
import cn.jalvira.model.RegionListEntity;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class PopupWindowRegionSub extends PopupWindow{

	private View									m_View;
	private Activity 								m_Context;

	private ListView 								m_listView;

	private PopupwindowTypeParentListAdapter 		m_adapter;

	private ListView								m_listViewSub;

	private PopupwindowTypeSubListAdapter 			adapterSub;
	/**
	 * Top-level rows shown in the left list; index 0 is the synthetic "全部" entry inserted in the
	 * constructor.
	 */
	private List<RegionListEntity>					m_list	= null;
	/**
	 * Children of the selected left row; the sub adapter is built over this list, so it is
	 * refilled in place rather than reassigned.
	 */
	private List<String>							m_listSub = new ArrayList<String>();
	/**
	 * Title of the last left row tapped that had children; stays "" until such a tap happens.
	 */
	private String									m_szTitle = "";

	public PopupWindowRegionSub(final Activity context, final View parent,
			final float bgAlpha, AdapterView.OnItemClickListener clickListenerType) {

		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.m_View = inflater.inflate(R.layout.popupwindow_palace_sub, null);

		this.m_Context = context;

		String szTemp = getString(m_Context);
		m_list = JsonUtil.convertJsonToList(szTemp, new TypeToken<List<RegionListEntity>>(){}.getType());
		RegionListEntity items = new RegionListEntity();
		items.setTitle("全部");
		m_list.add(0, items);

		m_listView = (ListView) this.m_View.findViewById(R.id.list_view);
		m_listViewSub = (ListView) this.m_View.findViewById(R.id.list_view_sub);
		m_adapter = new PopupwindowTypeParentListAdapter(m_Context, m_list, R.layout.list_item_popupwind_palace);
		m_listView.setAdapter(m_adapter);

		// Row 0 is preselected and its children seed the right list before the sub adapter is
		// created.
		m_adapter.setSelectItem(0);
		m_listSub.addAll(m_list.get(0).getChild());
		adapterSub = new PopupwindowTypeSubListAdapter(m_Context, m_listSub, R.layout.list_item_popupwind_palace_sub);
		m_listViewSub.setAdapter(adapterSub);
		m_listViewSub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
				dismiss();
				// Before any left tap, the children of row 0 are shown while m_szTitle is still
				// "", so a child picked then is reported with an empty parent title.
				SelectType("", m_szTitle, m_listSub.get(position), "", "", "");
			}
		});
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
				// A left row whose child list StringUtils treats as empty acts as a leaf and is
				// reported directly instead of opening a sublist.
				if (StringUtils.isEmpty(m_list.get(position).getChild())){
					dismiss();
					SelectType("", "", m_list.get(position).getTitle(), "", "", "");
				} else {
					m_szTitle = m_list.get(position).getTitle();
					m_adapter.setSelectItem(position);
					m_adapter.notifyDataSetChanged();
					// Clear-then-addAll keeps the same list object, so notifyDataSetChanged on
					// adapterSub shows the new children.
					m_listSub.clear();
					m_listSub.addAll(m_list.get(position).getChild());
					adapterSub.notifyDataSetChanged();
				}
			}
		});

		setData();
	}

	private void setData(){
		// 设置PopupWindow的View
		this.setContentView(m_View);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow可获得焦点
		this.setFocusable(true);
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(new ColorDrawable(0xfff5f5f5));

	}

	public void SelectType(String value, String valueParent,
		String valueName, String isUserScore, String remark, String strPriceUnit){

	}

	@SuppressWarnings("finally")
	private String getString(Context context){
		int size;
		byte[] buffer;
		String result = "[]";

		try {
			InputStream inputStream = context.getAssets().open("tlg_region.txt");

			size = inputStream.available();
			buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();

			result = new String(buffer, "UTF-8");
		} catch (Exception e) {
			// fall back to an empty list
		} finally{
			return result;
		}
	}
}
