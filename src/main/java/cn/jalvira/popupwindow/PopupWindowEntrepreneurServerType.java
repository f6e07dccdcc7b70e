/*
 * Offers the top-level service types as a single-choice popup list headed by a "全部" entry, and
 * reports the tapped type's name and id through SelectType. Types come from a JSON cache read
 * through SetMgr. When that cache is empty, FetchFwtservicekind requests them, and its success
 * callback rebuilds m_lists, caches the full result and refreshes the adapter. Both the
 * constructor and the callback keep only entries whose base_ParentId is "" and put "全部" at index
 * 0.
 */
package cn.jalvira.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jalvira.R;
import cn.jalvira.adapter.PopupwindowTypeSingleListAdapter;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 创业服务类型
 */

public class PopupWindowEntrepreneurServerType extends PopupWindow {

    private PopupwindowTypeSingleListAdapter m_adapter;

    private ListView m_listView;

    private View m_View;

    private Activity m_Context;

    /**
     * Every type parsed from the cache, child types included; only the constructor reads it.
     */
    private List<ServerTypeListEntity> m_listAll = new ArrayList<>();
    /**
     * Rows shown by the adapter and read by the click handler: the "全部" entry followed by
     * top-level types.
     */
    private List<ServerTypeListEntity> m_lists = new ArrayList<>();

    private ICustomListener m_listenerTemp;

    public PopupWindowEntrepreneurServerType(final Activity context, View parentView, float scale,
                                             ICustomListener listener, String selectedType) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);

        m_View = inflater.inflate(R.layout.popupwindow_palace, null);
        m_Context = context;
        m_listenerTemp = listener;

        String strData = SetMgr.GetString("entrepreneurServerTypelist", "");

        if (!StringUtils.isEmpty(strData)) {
            Type type = new TypeToken<List<ServerTypeListEntity>>() {
            }.getType();

            m_listAll = (List<ServerTypeListEntity>) JsonUtil.convertJsonToList(strData, type);
        } else {
            // Without a cache m_listAll stays empty, so the list built below holds only the "全部"
            // row until onSuccess replaces the contents of m_lists.
            FetchFwtservicekind();
        }

        // Only top-level types are listed
        for (int i = 0; i < m_listAll.size(); i++) {
            if ("".equals(m_listAll.get(i).base_ParentId)) {
                m_lists.add(m_listAll.get(i));
            }
        }

        ServerTypeListEntity ServerTypeListEntity = new ServerTypeListEntity();
        ServerTypeListEntity.base_Name = "全部";
        // The empty id lets this entry match an empty selectedType: selectedType "" highlights row
        // 0.
        ServerTypeListEntity.base_Id = "";
        ServerTypeListEntity.base_ParentId = "";
        m_lists.add(0, ServerTypeListEntity);


        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        m_adapter = new PopupwindowTypeSingleListAdapter(m_Context, m_lists, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(m_adapter);

        m_listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // SelectType runs before dismiss(), so an override is called while the window is
                // still showing.
                SelectType(m_lists.get(position).base_Name, m_lists.get(position).base_Id);
                PopupWindowEntrepreneurServerType.this.dismiss();
            }
        });

        // selectedType must be non-null because equals is called on it. It is compared with
        // base_Id, not the name, and a value with no match leaves no row highlighted.
        for (int i = 0; i < m_lists.size(); i++) {
            if (selectedType.equals(m_lists.get(i).base_Id)) {
                m_adapter.setSelectItem(i);
                break;
            }
        }

        m_adapter.notifyDataSetChanged();

        setData();
    }

    /**
     * Empty here; an overriding subclass gets the tapped name and id.
     */
    public void SelectType(String typeName, String typeId) {

    }

    private void setData() {
        setContentView(this.m_View);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        setBackgroundDrawable(dw);
    }

    /**
     * Requests the types for kind code "FWJGLX" through UtilModel.FetchList, which requires the
     * context to be a BaseActivity.
     */
    public void FetchFwtservicekind() {
        Call<List<ServerTypeListEntity>> call = UtilHttpRequest.getIServerResource().FetchFwtservicekind("FWJGLX");
        UtilModel.FetchList((BaseActivity) m_Context, call, new ResultArrayCallBackNew<ServerTypeListEntity>() {
            @Override
            public void onSuccess(ArrayList<ServerTypeListEntity> list) {
                // m_lists is refilled in place rather than reassigned, with the same top-level
                // filter and leading "全部" row as the constructor.
                m_lists.clear();

                for (int i = 0; i < list.size(); i++) {
                    if ("".equals(list.get(i).base_ParentId)) {
                        m_lists.add(list.get(i));
                    }
                }

                ServerTypeListEntity ServerTypeListEntity = new ServerTypeListEntity();
                ServerTypeListEntity.base_Name = "全部";
                ServerTypeListEntity.base_Id = "";
                ServerTypeListEntity.base_ParentId = "";
                m_lists.add(0, ServerTypeListEntity);

                if (!StringUtils.isEmpty(list)) {
                    // The unfiltered list is cached, which is why the constructor filters
                    // m_listAll again on the next open. The write happens only when
                    // StringUtils.isEmpty reports the list non-empty.
                    SetMgr.PutString("entrepreneurServerTypelist", JsonUtil.getJson((Object) list));
                }
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String res) {
                // Failures, including the empty-result code, change nothing, so the list keeps its
                // current rows.
                if (res != null) {
                    if (res.equals(String.valueOf(Cmd.HttpResultEmpty))) {

                    }
                }
            }
        });
    }

}
