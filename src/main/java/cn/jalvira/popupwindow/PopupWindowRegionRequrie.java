/*
 * Shows a full-width list of region titles loaded from a JSON asset and hands the tapped title to
 * SelectType. The constructor reads the asset text through getString and parses it into
 * RegionListEntity records. It copies their titles into m_list, puts "全部" in front, binds the list
 * to the adapter, marks the row matching selName and applies window settings in setData. Tapping
 * dismisses the window, then passes the title as the third argument of SelectType.
 */
package cn.jalvira.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jalvira.R;
import cn.jalvira.adapter.PopupwindowTypeListAdapter;
import cn.jalvira.model.RegionListEntity;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PopupWindowRegionRequrie extends PopupWindow {

    private Activity m_Context;
    private View m_View;

    private ListView m_listView;

    private List<String> m_list = new ArrayList<>();

    public PopupWindowRegionRequrie(Activity context, View parent, float a, AdapterView.OnItemClickListener listener, String selName) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        m_View = inflater.inflate(R.layout.popupwindow_palace, null);

        this.m_Context = context;

        // datas.size() is called next, so the parse must yield a list. When the asset cannot be
        // read, the "[]" text gives an empty list and the popup shows only "全部".
        List<RegionListEntity> datas = JsonUtil.convertJsonToList(getString(m_Context),
                new TypeToken<List<RegionListEntity>>() {
                }.getType());
        //设置数据源

        for (int i = 0; i < datas.size(); i++) {
            m_list.add(datas.get(i).getTitle());
        }

        // Inserted at index 0 after the loop, shifting the titles down: titles [A, B] become
        // ["全部", A, B]. Row positions are therefore one more than the matching datas indices.
        m_list.add(0, "全部");


        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        PopupwindowTypeListAdapter adapter = new PopupwindowTypeListAdapter(context, m_list, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();//dismiss window
                SelectType("", "", m_list.get(position), "", "", "");
            }
        });


        // A null or empty selName marks the "全部" row. A title that matches no row marks nothing.
        if (StringUtils.isEmpty(selName)) {
            selName = "全部";
        }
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
     * Empty here. The click handler passes the title in f_type and "" elsewhere, so an override
     * receives it in that argument.
     */
    public void SelectType(String type, String subType, String f_type, String level, String qu, String tag) {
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


    // reads the region list JSON from assets, "[]" on failure
    private String getString(Context context) {
        String json = "[]";
        try {
            InputStream in = context.getAssets().open("tlg_region.txt");
            // The buffer is sized from available() and filled by a single read call, then decoded
            // as UTF-8. Any exception, including a missing asset, keeps the default text.
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            in.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception e) {

        }
        return json;

    }
}
