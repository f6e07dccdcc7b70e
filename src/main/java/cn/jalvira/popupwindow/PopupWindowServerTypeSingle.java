/*
 * Shows a full-width, focusable popup that lists the top-level service types under a leading "全部"
 * row. Top-level types are those whose base_ParentId is "", and the list comes from the JSON
 * cached under the "serverType" setting. When that setting is empty, FetchFwtservicekind requests
 * the list. Its success callback refills m_lists, caches the response and refreshes the adapter. A
 * tap reports the row to the listener and closes the popup, and the row whose base_Id equals
 * typename starts highlighted.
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
 * 设置PopupWindow单选列表
 */
public class PopupWindowServerTypeSingle extends PopupWindow {
    private Activity m_Context;
    private View m_View;
    private ListView m_listView;
    private PopupwindowTypeSingleListAdapter m_adapter;
    private ICustomListener m_listenerTemp;

    /**
     * Rows behind the adapter: the "全部" row sits at index 0 and the top-level entries follow it.
     */
    private List<ServerTypeListEntity> m_lists = new ArrayList<>();
    /**
     * Every parsed entry, children included; only the constructor reads it.
     */
    private List<ServerTypeListEntity> m_listAll = new ArrayList<>();

    public PopupWindowServerTypeSingle(Activity context, View view, float alpha, ICustomListener listener, String typename, String position) {
        super(context);
        m_View = ((LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_palace, null);
        m_Context = context;
        m_listenerTemp = listener;

        String serverType = SetMgr.GetString("serverType", "");
        if (StringUtils.isEmpty(serverType)) {
            FetchFwtservicekind();
            // Read again after the fetch starts, with "[]" as the default, so the parse below gets
            // an empty JSON array when nothing is stored yet.
            serverType = SetMgr.GetString("serverType", "[]");
        }
        Type type = new TypeToken<List<ServerTypeListEntity>>() {}.getType();
        m_listAll = JsonUtil.convertJsonToList(serverType, type);
        for (int i = 0; i < m_listAll.size(); i++) {
            // Only a parent id that is exactly the empty string counts as top-level; a null parent
            // id fails this test.
            if ("".equals(m_listAll.get(i).base_ParentId)) {
                m_lists.add(m_listAll.get(i));
            }
        }

        ServerTypeListEntity serverTypeListEntity = new ServerTypeListEntity();
        serverTypeListEntity.base_Name = "全部";
        serverTypeListEntity.base_Id = "";
        serverTypeListEntity.base_ParentId = "";
        // Inserted at index 0 after filtering, so click positions and the highlight index both
        // count it; an empty typename matches its empty base_Id.
        m_lists.add(0, serverTypeListEntity);

        m_listView = m_View.findViewById(R.id.list_view);
        m_adapter = new PopupwindowTypeSingleListAdapter(m_Context, m_lists, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(m_adapter);
        //设置点击事件
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //onItemClick方法参数含义：parent : 发生此单击事件的ListView
            //                       view : 组件容器，如ListItem、RelativeView，即当前项
            //                       position : 所点击的项在集合中的位置
            //                       id : 所点击的行的id
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes code 0, the tapped entity and its position; position 0 is the "全部" row,
                // whose base_Id is "".
                m_listenerTemp.onCustomListener(0, m_lists.get(position), position);
                dismiss();
            }
        });
        // typename is compared with base_Id, not base_Name, and the first match is highlighted, so
        // "" selects row 0. When nothing matches, this loop highlights no row.
        for (int i = 0; i < m_lists.size(); i++) {
            if (typename.equals(m_lists.get(i).base_Id)) {
                m_adapter.setSelectItem(i);
                break;
            }
        }
        m_adapter.notifyDataSetChanged();

        setData();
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
        // Requests the list with the argument "FWJGLX"; m_Context must be a BaseActivity, or the
        // cast below throws ClassCastException.
        Call<List<ServerTypeListEntity>> call = UtilHttpRequest.getIServerResource().FetchFwtservicekind("FWJGLX");
        UtilModel.FetchList((BaseActivity) m_Context, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList dataList) {
                // m_lists keeps the "全部" row added in the constructor and is refilled with
                // top-level entries from the response. m_listAll keeps what the constructor read.
                m_lists.subList(1, m_lists.size()).clear();
                for (int i = 0; i < dataList.size(); i++) {
                    if ("".equals(((ServerTypeListEntity) dataList.get(i)).base_ParentId)) {
                        m_lists.add((ServerTypeListEntity) dataList.get(i));
                    }
                }
                if (!StringUtils.isEmpty(dataList)) {
                    // Stores the whole response as JSON under "serverType", children included, so
                    // the next popup reads it from the cache.
                    SetMgr.PutString("serverType",(JsonUtil.getJson((Object) dataList)));
                }
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMsg) {
                // Both branches are empty, so a failed fetch leaves the lists, the adapter and the
                // cache unchanged.
                if (errorMsg != null) {
                    if (errorMsg.equals(String.valueOf(Cmd.HttpResultEmpty))) {// 返回数据为空时process
                    }
                }
            }
        });
    }
}
