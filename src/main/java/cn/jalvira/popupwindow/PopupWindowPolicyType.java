/*
 * Shows a full-width list of policy categories and hands the tapped name to SelectType. Category
 * data comes from a JSON cache in SetMgr under "policyType" or, when that is empty, from a network
 * call whose result is cached for next time. setType turns m_listAll into the display list m_list,
 * prefixed with "全部", and the adapter is bound to that same m_list, so filling it and notifying
 * the adapter updates the rows. On the cached path the rows exist before the preselection loop
 * runs; on the network path m_list is still empty then, so no row is marked.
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
import cn.jalvira.adapter.PopupwindowTypeListAdapter;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.ColumnInfo;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.viewModel.PolicyViewModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowPolicyType extends PopupWindow {
    private Activity m_Context;
    private View m_View;
    private List<String> m_list = new ArrayList<>();
    private ListView m_listView;
    /**
     * Raw category records; m_list holds only their display names.
     */
    private List<ColumnInfo> m_listAll = new ArrayList<>();
    /**
     * Kept as a field, not a local, so the network callback can notify it once data arrives.
     */
    private PopupwindowTypeListAdapter adapter;

    public PopupWindowPolicyType(Activity context, View parent, float a, AdapterView.OnItemClickListener listener,
                                 String selName, String flag) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        m_View = inflater.inflate(R.layout.popupwindow_palace, null);

        this.m_Context = context;

        // cached category list, fetched from the server when absent
        String typeFinds = SetMgr.GetString("policyType", "");
        if (StringUtils.isEmpty(typeFinds)) {
            getType();
        } else {
            // Parsing is synchronous, so setType fills m_list before the adapter and the selection
            // loop below read it.
            m_listAll = JsonUtil.convertJsonToList(typeFinds, new TypeToken<List<ColumnInfo>>() {
            }.getType());
            setType();
        }

        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        adapter = new PopupwindowTypeListAdapter(context, m_list, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();//dismiss window
                SelectType(m_list.get(position));
            }
        });


        if (StringUtils.isEmpty(selName)) {
            selName = "全部";
        }
        // Marks the first row whose label equals selName, looking only at rows already in m_list
        // at this point.
        for (int i = 0; i < m_list.size(); i++) {
            if (m_list.get(i).equals(selName)) {
                adapter.setSelectItem(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        setData();
    }


    /**
     * 设置实例参数
     */
    private void setData() {
        setContentView(m_View);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        this.setBackgroundDrawable(dw);
    }


    /**
     * Empty here. The click handler calls it after dismiss with the tapped label, so a subclass
     * override receives the choice.
     */
    public void SelectType(String type) {
    }


    private void getType() {
        PolicyViewModel.FetchTypeNewses(null,
                UtilHttpRequest.getINewsResources().getNewsCategory(""),
                new ResultArrayCallBack<ColumnInfo>() {
                    @Override
                    public void onSuccess(List<ColumnInfo> beanModels) {
                        // Clears before adding, so the records match the server response.
                        m_listAll.clear();
                        m_listAll.addAll(beanModels);

                        // Stores the response as JSON under the key read in the constructor, but
                        // only when StringUtils.isEmpty reports it non-empty. This lets a later
                        // popup take the cached path.
                        if (!StringUtils.isEmpty(beanModels)) {
                            SetMgr.PutString("policyType", JsonUtil.getJson(beanModels));
                        }
                        setType();
                        // m_list changed after the adapter was bound, so the adapter must be told
                        // to redraw.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String message) {
                    }
                });
    }

    /**
     * Appends to m_list rather than replacing it; with records named A and B, an empty m_list
     * becomes ["全部", "A", "B"]. A null m_listAll adds nothing.
     */
    private void setType() {
        if(m_listAll!=null){
            m_list.add("全部");

            for (ColumnInfo info : m_listAll) {
                m_list.add(info.getCategoryName());
            }
        }
    }

}
