/*
 * Shows a focusable single-choice popup over a fixed nine-label list beginning with "全部". The row
 * equal to typename starts highlighted, or "全部" when typename is empty. A tap closes the popup and
 * passes the tapped label to SelectType, which has an empty body here.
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
import cn.jalvira.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置PopupWindow单选列表
 */
public class PopupWindowSystemCentral extends PopupWindow {

    private Activity m_Context;
    private View m_View;
    private ListView m_listView;

    private List<String> m_list = new ArrayList<>();
    /**
     * The same nine labels that PopupWindowSystem uses for "地域" and "中央".
     */
    private String[] m_type = {"全部", "国务院", "发改委", "科技部", "工信部", "财政部", "农业部", "商务部", "其他系统"};

    public PopupWindowSystemCentral(Activity context, View view, float alpha, AdapterView.OnItemClickListener listener, String typename) {
        super(context);
        m_View = ((LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_palace, null);
        m_Context = context;

        for (int i = 0; i < m_type.length; i++) {
            m_list.add(m_type[i]);
        }

        m_listView = (ListView) m_View.findViewById(R.id.list_view);

        final PopupwindowTypeListAdapter adapter = new PopupwindowTypeListAdapter(m_Context, m_list, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(adapter);
        //设置点击事件
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //onItemClick方法参数含义：parent : 发生此单击事件的ListView
            //                       view : 组件容器，如ListItem、RelativeView，即当前项
            //                       position : 所点击的项在集合中的位置
            //                       id : 所点击的行的id
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // dismiss is called before SelectType, so an override runs after the popup has
                // been dismissed.
                SelectType("", m_list.get(position),"","","","");
            }
        });
        // An empty typename falls back to "全部", which is row 0.
        if (StringUtils.isEmpty(typename)){
            typename = "全部";
        }
        // The first exact match wins; a label outside the list leaves this loop highlighting no
        // row.
        for (int i = 0; i < m_list.size(); i++) {
            if (m_list.get(i).equals(typename)) {
                adapter.setSelectItem(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();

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
     * Empty hook: the second argument is the tapped label, and the others are empty strings.
     */
    public void SelectType(String orgid, String localcentral,String content,String imageurl,String tissnam,String category){

    }
}
