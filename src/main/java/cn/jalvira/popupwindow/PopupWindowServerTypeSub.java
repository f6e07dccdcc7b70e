/*
 * Shows a two-column popup with the top-level service types (base_ParentId "") on the left. The
 * right column holds the entries whose base_ParentId equals the chosen parent's base_Id. Both
 * columns come from the JSON cached under "serverType", and FetchFwtservicekind fetches it when
 * the cache is empty. m_parentEntity and m_listSub are shared by the preselection code, the parent
 * click handler and the child click handler. A parent tap stores the parent and rebuilds
 * m_listSub, and a child tap closes the popup and reports the parent and the child together.
 */
package cn.jalvira.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jalvira.R;
import cn.jalvira.adapter.PopupwindowServerTypeParentListAdapter;
import cn.jalvira.adapter.PopupwindowServerTypeSubListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustom2Listener;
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
 * 设置PopupWindow单选列表
 */
public class PopupWindowServerTypeSub extends PopupWindow {
    private Activity m_Context;
    private View m_View;
    private ListView m_listView;
    private ListView m_listViewSub;
    private PopupwindowServerTypeParentListAdapter m_adapter;
    private PopupwindowServerTypeSubListAdapter m_adapterSub;
    private ICustom2Listener m_listenerTemp;

    /**
     * Left column rows, top-level entries only; unlike the single-column popup, there is no "全部"
     * row.
     */
    private List<ServerTypeListEntity> m_lists = new ArrayList<>();
    /**
     * All parsed entries; both columns are derived from it, and only the constructor assigns it.
     */
    private List<ServerTypeListEntity> m_listsAll = new ArrayList<>();

    /**
     * Right column rows, the children of m_parentEntity; they are cleared and refilled in place
     * whenever the parent changes.
     */
    private List<ServerTypeListEntity> m_listSub = new ArrayList<>();
    /**
     * Parent whose children are in m_listSub. It stays null until a parent is preselected or
     * tapped, and the end of the constructor tests for that null.
     */
    private ServerTypeListEntity m_parentEntity = null;

    /**
     * Two-column picker: top-level types on the left, children of the chosen parent on the right.
     * The tap simulated at the end reads m_lists.get(0), so it runs only when a top-level
     * entry exists and no parent was preselected.
     */
    public PopupWindowServerTypeSub(Activity context, View view, float alpha, ICustom2Listener listener, String userPostionTypeParent, String userPostionType) {
        super(context);
        m_View = ((LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_palace_sub, null);
        m_Context = context;
        m_listenerTemp = listener;

        String serverType = SetMgr.GetString("serverType", "");
        if (StringUtils.isEmpty(serverType)) {
            FetchFwtservicekind();
            // Same default as the single list: "[]" gives an empty parse while the cache is still
            // empty.
            serverType = SetMgr.GetString("serverType", "[]");
        }
        Type type = new TypeToken<List<ServerTypeListEntity>>() {}.getType();
        m_listsAll = JsonUtil.convertJsonToList(serverType, type);
        for (int i = 0; i < m_listsAll.size(); i++) {
            if ("".equals(m_listsAll.get(i).base_ParentId)) {
                m_lists.add(m_listsAll.get(i));
            }
        }

        m_listView = m_View.findViewById(R.id.list_view);
        m_listViewSub = m_View.findViewById(R.id.list_view_sub);
        m_adapter = new PopupwindowServerTypeParentListAdapter(m_Context, m_lists, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(m_adapter);
        // With a parent id, the matching top-level row is highlighted and its children are loaded.
        // If no row matches, m_parentEntity stays null and the simulated tap at the end takes row
        // 0. With no parent id, row 0 is highlighted here and the simulated tap then loads its
        // children.
        if (!StringUtils.isEmpty(userPostionTypeParent)) {
            for (int i = 0; i < m_lists.size(); i++) {
                if (userPostionTypeParent.equals(m_lists.get(i).base_Id)) {
                    m_adapter.setSelectItem(i);
                    m_parentEntity = m_lists.get(i);
                    m_listSub.clear();
                    for (int j = 0; j < m_listsAll.size(); j++) {
                        // Example: with A (id "1", parent ""), B (id "2", parent "1") and C (id
                        // "3", parent "1") cached, a preselected "1" makes m_lists [A] and
                        // m_listSub [B, C].
                        if (m_lists.get(i).base_Id.equals(m_listsAll.get(j).base_ParentId)) {
                            m_listSub.add(m_listsAll.get(j));
                        }
                    }
                    break;
                }
            }
        } else {
            m_adapter.setSelectItem(0);
        }

        m_adapterSub = new PopupwindowServerTypeSubListAdapter(m_Context, m_listSub, R.layout.list_item_popupwind_palace_sub);
        m_listViewSub.setAdapter(m_adapterSub);
        //设置子级点击事件
        m_listViewSub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //onItemClick方法参数含义：parent : 发生此单击事件的ListView
            //                       view : 组件容器，如ListItem、RelativeView，即当前项
            //                       position : 所点击的项在集合中的位置
            //                       id : 所点击的行的id
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // Dismisses first, then reports the parent, the child and the child's position.
                // m_parentEntity is already set here, by the preselection or by a tap on the
                // parent list.
                m_listenerTemp.onCustomListener(0, m_parentEntity, m_listSub.get(position), position);
            }
        });
        // A child id is looked up by base_Id, and only among the loaded children. Without a child
        // id, the first child is highlighted only when a parent id was given. Without either id,
        // m_listSub is still empty here, and the simulated tap fills it.
        if (!StringUtils.isEmpty(userPostionType)) {
            for (int i = 0; i < m_listSub.size(); i++) {
                if (userPostionType.equals(m_listSub.get(i).base_Id)) {
                    m_adapterSub.setSelectItem(i);
                    break;
                }
            }
        } else {
            if (!StringUtils.isEmpty(userPostionTypeParent)) {
                m_adapterSub.setSelectItem(0);
            }
        }
        m_adapterSub.notifyDataSetChanged();

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A parent tap keeps the popup open: it records the parent, moves the left
                // highlight, rebuilds the children and highlights child 0. With the example data,
                // tapping A shows [B, C] with B highlighted.
                m_parentEntity = m_lists.get(position);
                m_adapter.setSelectItem(position);
                m_adapter.notifyDataSetChanged();
                m_listSub.clear();
                for (int i = 0; i < m_listsAll.size(); i++) {
                    if (m_listsAll.get(i).base_ParentId.equals(m_lists.get(position).base_Id)) {
                        m_listSub.add(m_listsAll.get(i));
                    }
                }
                // Child 0 is highlighted even when the new parent has no children and m_listSub is
                // empty.
                m_adapterSub.setSelectItem(0);
                m_adapterSub.notifyDataSetChanged();
            }
        });

        setData();
        // Runs the parent listener for row 0 after both adapters are set, unless a parent was
        // preselected above or there is no top-level entry. m_parentEntity, m_listSub and both
        // highlights then end on the first parent and its first child. The row view is null
        // before layout, which the listener ignores.
        if (m_parentEntity == null && !m_lists.isEmpty()) {
            m_listView.performItemClick(m_listView.getChildAt(0), 0, m_listView.getItemIdAtPosition(0));
        }
    }

    // 设置View操作
    private void setData() {
        setContentView(m_View);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xfff5f5f5));
    }

    /**
     * 获取服务类型列表，成功后缓存到本地
     */
    public void FetchFwtservicekind() {
        // m_Context must be a BaseActivity, or the cast throws ClassCastException.
        Call<List<ServerTypeListEntity>> call = UtilHttpRequest.getIServerResource().FetchFwtservicekind("FWJGLX");
        UtilModel.FetchList((BaseActivity) m_Context, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList dataList) {
                // Clears m_lists completely, since this popup has no fixed first row, then refills
                // it with top-level entries.
                m_lists.clear();
                for (int i = 0; i < dataList.size(); i++) {
                    if ("".equals(((ServerTypeListEntity) dataList.get(i)).base_ParentId)) {
                        m_lists.add((ServerTypeListEntity) dataList.get(i));
                    }
                }
                if (!StringUtils.isEmpty(dataList)) {
                    SetMgr.PutString("serverType",(JsonUtil.getJson((Object) dataList)));
                }
                // Only the left adapter is refreshed. m_listsAll and m_listSub keep the
                // constructor's data, so parent taps still build children from the cache read at
                // construction.
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMsg) {
                // Both branches are empty, so a failed fetch changes nothing.
                if (errorMsg != null) {
                    if (errorMsg.equals(String.valueOf(Cmd.HttpResultEmpty))) {// 返回数据为空时process
                    }
                }
            }
        });
    }
}
