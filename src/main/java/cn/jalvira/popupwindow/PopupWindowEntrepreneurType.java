/*
 * Lists the entrepreneurship types for one kind code in a popup headed by a "全部" entry with id
 * "0", and reports the tapped type's name and id through SelectType. Types are read from a JSON
 * cache keyed by the code id plus "new". When that cache is empty, FetchEntrepreneurType requests
 * them, and its callback rebuilds the lists, writes the cache under the same key and refreshes the
 * adapter. m_lists holds the entities and m_list their names, so adapter row i names the entity at
 * m_lists index i.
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
import cn.jalvira.adapter.PopupwindowTypeListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.EntrepreneurTypeListEntity;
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
 * 创业类别
 */

public class PopupWindowEntrepreneurType extends PopupWindow {

    private PopupwindowTypeListAdapter m_adapter;

    private ListView m_listView;

    private ListView m_listViewSub;

    private View m_View;

    private Activity m_Context;

    /**
     * Kind code sent with the request, and the prefix of the cache key.
     */
    private String m_szCodeId;
    private String m_szPprt;
    private String[] m_szMeetingPrice = new String[]{"全部", "免费", "收费"};
    private List<String> m_list = new ArrayList<>();

    private List<EntrepreneurTypeListEntity> m_listAll = new ArrayList<>();
    /**
     * Entities behind the rows, with "全部" at index 0; the click handler and the preselection read
     * ids from here.
     */
    private List<EntrepreneurTypeListEntity> m_lists = new ArrayList<>();

    private ICustomListener m_listenerTemp;

    public PopupWindowEntrepreneurType(final Activity context, View parentView, float scale,
                                       ICustomListener listener, String selectedType, String szCodeId, String pprt) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);

        m_View = inflater.inflate(R.layout.popupwindow_palace, null);
        m_szCodeId = szCodeId;
        m_szPprt = pprt;
        m_Context = context;
        m_listenerTemp = listener;

        // Use the cached types; without a cache, request them and start from an empty list
        String strData = SetMgr.GetString(m_szCodeId + "new", "");
        if (StringUtils.isEmpty(strData)) {
            FetchEntrepreneurType();
            // The "[]" default means the parser receives a JSON array even when nothing was
            // stored. If the request's callback has already stored data by this point, this
            // re-read picks it up.
            strData = SetMgr.GetString(m_szCodeId + "new", "[]");
        }

        Type type = new TypeToken<List<EntrepreneurTypeListEntity>>() {
        }.getType();

        m_listAll = (List<EntrepreneurTypeListEntity>) JsonUtil.convertJsonToList(strData, type);
        // No parent filter is applied here; every cached entity becomes a row.
        m_lists.addAll(m_listAll);

        EntrepreneurTypeListEntity entrepreneurTypeListEntity = new EntrepreneurTypeListEntity();
        entrepreneurTypeListEntity.base_Name = "全部";
        entrepreneurTypeListEntity.base_Id = "0";
        m_lists.add(0, entrepreneurTypeListEntity);

        for (int i = 0; i < m_lists.size(); i++) {
            m_list.add(m_lists.get(i).base_Name);
        }


        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        m_listViewSub = (ListView) m_View.findViewById(R.id.list_view_sub);
        m_adapter = new PopupwindowTypeListAdapter(m_Context, m_list, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(m_adapter);

        m_listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                PopupWindowEntrepreneurType.this.dismiss();
                SelectType(m_lists.get(position).base_Name,
                        m_lists.get(position).base_Id);
            }
        });

        // The id is compared after trimming, so " 12 " matches base_Id "12". An empty selectedType
        // selects row 0, the "全部" entry, and an id that matches nothing leaves the selection
        // unset.
        if (!StringUtils.isEmpty(selectedType)) {
            for (int i = 0; i < m_lists.size(); i++) {
                if (selectedType.trim().equals(m_lists.get(i).base_Id)) {
                    m_adapter.setSelectItem(i);
                    break;
                }
            }
        } else {
            m_adapter.setSelectItem(0);
        }
        m_adapter.notifyDataSetChanged();

        setData();
    }

    /**
     * Empty here; an overriding subclass gets the tapped name and id, for example ("全部", "0") for
     * the first row.
     */
    public void SelectType(String typeName, String resourceRegionType) {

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
     * Requests the types for m_szCodeId through UtilModel.FetchList, which requires the context to
     * be a BaseActivity.
     */
    public void FetchEntrepreneurType() {
        Call<List<EntrepreneurTypeListEntity>> call = UtilHttpRequest.getIEntrepreneurResource().FetchEntrepreneurKindType(m_szCodeId);
        UtilModel.FetchList((BaseActivity) m_Context, call, new ResultArrayCallBackNew<EntrepreneurTypeListEntity>() {
            @Override
            public void onSuccess(ArrayList<EntrepreneurTypeListEntity> list) {
                // Both lists are rebuilt in place in the same order, with "全部" first, so m_list
                // and m_lists stay aligned by index for the click handler.
                m_lists.clear();
                m_lists.addAll(list);

                EntrepreneurTypeListEntity entrepreneurTypeListEntity = new EntrepreneurTypeListEntity();
                entrepreneurTypeListEntity.base_Name = "全部";
                entrepreneurTypeListEntity.base_Id = "0";
                m_lists.add(0, entrepreneurTypeListEntity);

                m_list.clear();
                for (int i = 0; i < m_lists.size(); i++) {
                    m_list.add(m_lists.get(i).base_Name);
                }

                if (!StringUtils.isEmpty(list)) {
                    // Only a result that StringUtils.isEmpty reports non-empty is stored. A later
                    // popup for the same code then reads it from the cache instead of requesting
                    // again.
                    SetMgr.PutString(m_szCodeId + "new", JsonUtil.getJson((Object) list));
                }
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String res) {
                // A failure, including the empty-result code, leaves both lists as they are.
                if (res != null) {
                    if (res.equals(String.valueOf(Cmd.HttpResultEmpty))) {

                    }
                }
            }
        });
    }
}
