/*
 * Two-level service-type picker built from a flat list of ServerTypeListEntity cached under SetMgr
 * key "serverType". Entries whose base_ParentId is "" fill the left list after a leading "全部" row.
 * The right list holds entries whose base_ParentId equals the chosen parent's base_Id, headed by a
 * synthetic "全部" entry carrying that parent's id and name. A choice reaches the caller as
 * onCustomListener(0, entity, position). This happens for a right-row tap, or for a left row that
 * has no children.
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
import cn.jalvira.adapter.PopupwindowServerTypeParentListAdapter;
import cn.jalvira.adapter.PopupwindowServerTypeSubListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ServerTypeListEntity;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.viewModel.UtilModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@SuppressWarnings("unused")
public class PopupWindowServerType extends PopupWindow {

	private View									m_View;
	private Activity 								m_Context;
	/**
	 * Receives every selection; the constructor argument is used without a null check.
	 */
	private ICustomListener							m_listenerTemp = null;

	private ListView 								m_listView;
	private PopupwindowServerTypeParentListAdapter 	m_adapter;
	/**
	 * Flat list of all types parsed at construction; parent and child rows are both derived from
	 * it.
	 */
	private List<ServerTypeListEntity> 				m_listAll = new ArrayList<>();
	/**
	 * Top-level rows shown on the left; index 0 is the synthetic "全部".
	 */
	private List<ServerTypeListEntity> 				m_lists = new ArrayList<>();
	/**
	 * Children of the selected parent, shared with m_adapterSub and refilled in place.
	 */
	private List<ServerTypeListEntity> 				m_listSub = new ArrayList<>();
	/**
	 * Last parent chosen, set both by preselection and by a left-row tap.
	 */
	private ServerTypeListEntity					m_parentEntity = null;

	private ListView								m_listViewSub;
	private PopupwindowServerTypeSubListAdapter		m_adapterSub;

	public PopupWindowServerType(final Activity context, final View parent,
								 final float bgAlpha, ICustomListener listenerTemp, String szParentType, String szType) {

		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.m_View = inflater.inflate(R.layout.popupwindow_palace_sub, null);
		this.m_Context = context;
		this.m_listenerTemp = listenerTemp;

		String json = SetMgr.GetString("serverType", "");
		// With no cached JSON, a fetch is started and the cache is read again with "[]" as the
		// default. Whatever the second read returns is what gets parsed here.
		if (StringUtils.isEmpty(json)) {
			FetchFwtservicekind();
			json = SetMgr.GetString("serverType", "[]");
		}

		m_listAll = JsonUtil.convertJsonToList(json, new TypeToken<List<ServerTypeListEntity>>(){}.getType());
		for (int i = 0; i < m_listAll.size(); i++) {
			// Only an exact "" parent id counts as top-level.
			if ("".equals(m_listAll.get(i).base_ParentId)) {
				m_lists.add(m_listAll.get(i));
			}
		}
		ServerTypeListEntity entity = new ServerTypeListEntity();
		entity.base_Name = "全部";
		entity.base_ParentId = "";
		m_lists.add(0, entity);

		m_listView = (ListView)this.m_View.findViewById(R.id.list_view); 
		m_listViewSub = (ListView)this.m_View.findViewById(R.id.list_view_sub); 
		m_adapter = new PopupwindowServerTypeParentListAdapter(m_Context, m_lists,R.layout.list_item_popupwind_palace);

		m_listView.setAdapter(m_adapter);
		// When szParentType names a parent's base_Id, that row is selected and its children plus a
		// leading "全部" fill the right list. If no row matches, the right list stays empty.
		if (!StringUtils.isEmpty(szParentType)) {
			for (int i = 0; i < m_lists.size(); i++) {
				if (szParentType.equals(m_lists.get(i).base_Id)) {
					m_adapter.setSelectItem(i);
					m_parentEntity = m_lists.get(i);
					m_listSub.clear();
					for (int j = 0; j < m_listAll.size(); j++) {
						if (m_lists.get(i).base_Id.equals(m_listAll.get(j).base_ParentId)) {
							m_listSub.add(m_listAll.get(j));
						}
					}

					// Synthetic child whose base_Id is "" and whose base_ParentId is the parent's
					// id, so choosing it reports the whole parent category. m_szUseridTemp carries
					// the parent's name.
					ServerTypeListEntity entityTemp = new ServerTypeListEntity();
					entityTemp.base_Name = "全部";
					entityTemp.m_szUseridTemp = m_lists.get(i).base_Name;
					entityTemp.base_ParentId = m_lists.get(i).base_Id;
					entityTemp.base_Id = "";
					m_listSub.add(0, entityTemp);
					break;
				}
			}
		} else {
			// No parent requested: the left "全部" row is selected and the right list starts empty.
			m_adapter.setSelectItem(0);
		}

		m_adapterSub = new PopupwindowServerTypeSubListAdapter(m_Context, m_listSub, R.layout.list_item_popupwind_palace_sub);
		m_listViewSub.setAdapter(m_adapterSub);

		m_listViewSub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
				dismiss();
				m_listenerTemp.onCustomListener(0, m_listSub.get(position), position);
			}
		});

		// szType preselects a child by base_Id. With only a parent given, the synthetic "全部" child
		// at index 0 is selected instead.
		if (!StringUtils.isEmpty(szType)) {
			for (int i = 0; i < m_listSub.size(); i++) {
				if (szType.equals(m_listSub.get(i).base_Id)) {
					m_adapterSub.setSelectItem(i);
					break;
				}
			}
		} else if (!StringUtils.isEmpty(szParentType)) {
			m_adapterSub.setSelectItem(0);
		}
		m_adapterSub.notifyDataSetChanged();

		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
				m_parentEntity = m_lists.get(position);
				m_adapter.setSelectItem(position);
				m_adapter.notifyDataSetChanged();
				m_listSub.clear();
				for (int i = 0; i < m_listAll.size(); i++){
					// Children are looked up from m_listAll, the list parsed at construction, not
					// from any later fetch result.
					if (m_listAll.get(i).base_ParentId.equals(m_lists.get(position).base_Id)){
						m_listSub.add(m_listAll.get(i));
					}
				}
				// When children exist, the popup stays open with "全部" prepended and selected.
				// Otherwise the tapped parent is reported and the popup closes.
				if (!StringUtils.isEmpty(m_listSub)) {
					ServerTypeListEntity entityTemp = new ServerTypeListEntity();
					entityTemp.base_Name = "全部";
					entityTemp.m_szUseridTemp = m_lists.get(position).base_Name;
					entityTemp.base_ParentId = m_lists.get(position).base_Id;
					entityTemp.base_Id = "";
					m_listSub.add(0, entityTemp);
					m_adapterSub.setSelectItem(0);
				} else {
					dismiss();
					m_listenerTemp.onCustomListener(0, m_lists.get(position), position);
				}
				m_adapterSub.notifyDataSetChanged();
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

	/**
	 * Requests the types with the code "FWJGLX". On success it refreshes the left list and the
	 * cache, as the comment in onSuccess describes. The constructor's Activity must be a
	 * BaseActivity, or the cast throws ClassCastException.
	 */
	public void FetchFwtservicekind(){
		Call<List<ServerTypeListEntity>> call = UtilHttpRequest.getIServerResource().FetchFwtservicekind("FWJGLX");
		UtilModel.FetchList((BaseActivity) m_Context, call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList list) {
				// m_lists keeps the leading "全部" row and is refilled, and m_listAll is left as
				// parsed at construction. The cache is written only for a non-empty result.
				m_lists.subList(1, m_lists.size()).clear();
				for (int i = 0; i < list.size(); i++) {
					if ("".equals(((ServerTypeListEntity)list.get(i)).base_ParentId)) {
						m_lists.add((ServerTypeListEntity)list.get(i));
					}
				}
				if (!StringUtils.isEmpty(list))
					SetMgr.PutString("serverType", JsonUtil.getJson(list));
				m_adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String exception) {
				if (exception != null && exception.equals(String.valueOf(Cmd.HttpResultEmpty))) {

				}
			}
		});
	}
}
