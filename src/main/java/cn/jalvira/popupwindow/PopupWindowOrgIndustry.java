/*
 * Shows a full-width drop-down list of fixed industry labels and reports the tapped one to an
 * ICustomListener. The constructor inflates the layout, copies m_arr into m_list, binds m_list to
 * the adapter, marks the preselected row and then applies the window settings through setData. A
 * tap passes code 0, the label and its position to the listener, then closes the window.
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
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowOrgIndustry extends PopupWindow {

    private PopupwindowTypeListAdapter m_adapter;
    private Activity m_Context;
    private View m_View;
    private List<String> m_list = new ArrayList<>();
    private ICustomListener m_listenerTemp;
    private ListView m_listView;
    /**
     * Display order of the rows. Index 0, "全部", is the row marked when no selection name is given.
     */
    private String[] m_arr = new String[]{
            "全部"
            , "教育"
            , "制造业"
            , "建筑业"
            , "采矿业"
            , "金融业"
            , "房地产业"
            , "批发和零售业"
            , "住宿和餐饮业"
            , "卫生和社会工作"
            , "信息传输、软件和信息技术服务业"
            , "农、林、牧、渔业"
            , "电力、热力、燃气及水生产及供应业"
            , "科学研究和技术服务业"
            , "文化、体育和娱乐业"
            , "水利、环境和公共设施管理业"
            , "交通运输、仓储和邮政业"
            , "租赁和商务服务业"
            , "居民服务、修理和其他服务业"
            , "公共管理、社会保障和社会组织"
            , "国际组织"
            , "其他行业"
    };

    public PopupWindowOrgIndustry(Activity context, View parent, float a, ICustomListener listener, String selectName) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        m_View = inflater.inflate(R.layout.popupwindow_palace, null);

        this.m_Context = context;
        this.m_listenerTemp = listener;


        //设置数据源
        for (int i = 0; i < m_arr.length; i++) {
            m_list.add(m_arr[i]);
        }

        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        m_adapter = new PopupwindowTypeListAdapter(context, m_list, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(m_adapter);

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //dismiss window
                m_listenerTemp.onCustomListener(0, m_list.get(position), position);
                dismiss();
            }
        });

        // An empty selectName marks row 0 on the first pass. Otherwise the first exact label match
        // is marked. If nothing matches, the adapter's selection is left untouched.
        for (int i = 0; i < m_list.size(); i++) {
            if (StringUtils.isEmpty(selectName)) {
                m_adapter.setSelectItem(0);
                break;
            }
            if (m_list.get(i).equals(selectName)) {
                m_adapter.setSelectItem(i);
                break;
            }
        }
        // Redraws the rows so that the selection mark set above is shown.
        m_adapter.notifyDataSetChanged();
        setData();
    }


    /**
     * 设置实例参数
     */
    private void setData() {
        setContentView(m_View);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // ARGB value for fully opaque light grey, drawn as the window background behind the list.
        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        setBackgroundDrawable(dw);
    }
}
