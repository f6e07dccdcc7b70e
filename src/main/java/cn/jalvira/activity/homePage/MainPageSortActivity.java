/*
 * Lets the user reorder the home-page tool entries by dragging and saves the order when leaving.
 * initVariables reads the saved list from the "mainpagesorts" setting and appends any default
 * entries beyond its length; initViews builds the defaults on the first run when nothing is saved.
 * Drops move an item within the adapter. onBtnCancel writes m_lists back as JSON and posts it in a
 * GridItemToolEventList over EventBus before closing.
 */
package cn.jalvira.activity.homePage;

import android.os.Bundle;

import cn.jalvira.R;
import cn.jalvira.adapter.MainPageSortListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.GridItemTool;
import cn.jalvira.model.GridItemToolEventList;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.impl.SetMgr;
import cn.jalvira.view.dslv.DragSortListView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页排序界面 拖拽item，排序位置
 */
public class MainPageSortActivity extends BaseActivity {
    private DragSortListView m_listView;
    private MainPageSortListAdapter m_adapter;
    private List<GridItemTool> m_lists;
    /**
     * Icons and names are parallel arrays: index k of each describes the same entry, in default
     * order.
     */
    private String[] m_imageF = new String[] {"icon_discount","icon_guide","icon_mien","icon_information","icon_news","icon_service","icon_enterprise_credit","icon_problem"};
    private String[] m_nameF = new String[] {"政策通","银企通","项目通","资讯通","技术通","服务通","企信通","问题通"};


    @Override
    protected void initVariables() {
        String strJson = SetMgr.GetString("mainpagesorts", "[]");
        m_lists = JsonUtil.convertJsonToList(strJson, new TypeToken<List<GridItemTool>>(){}.getType());
        /** 添加首页缺省数据项 **/
        if (!StringUtils.isEmpty(m_lists) && m_imageF.length > m_lists.size()) {
            for (int k = m_lists.size(); k < m_imageF.length; k++) {
                GridItemTool model = new GridItemTool(m_nameF[k], m_imageF[k], false);
                m_lists.add(model);
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("更多");

        m_listView = (DragSortListView) findViewById(R.id.list_view);
        m_listView.setDropListener(onDrop);

        // Only the first run with no saved data builds defaults, with 政策通 and 问题通 visible; once
        // the flag is cleared an empty list stays empty.
        if (StringUtils.isEmpty(m_lists)) {
            m_lists = new ArrayList<>();
            if (SetMgr.GetBoolean("firstsortboot", true)) {
                /** 添加首页缺省数据项 **/
                for (int i = 0; i < m_imageF.length; i++) {
                    boolean isShow = false;
                    if (m_nameF[i].equals("政策通") || m_nameF[i].equals("问题通")) {
                        isShow = true;
                    } else {
                        isShow = false;
                    }
                    GridItemTool model = new GridItemTool(m_nameF[i], m_imageF[i], isShow);
                    m_lists.add(model);
                }
                // Clearing the flag keeps the defaults from being rebuilt on later visits.
                SetMgr.PutBoolean("firstsortboot", false);
            }
        }
        m_adapter = new MainPageSortListAdapter(this, m_lists, R.layout.list_item_main_page_sort);
        m_listView.setAdapter(m_adapter);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Moves the dragged item by removing it and inserting it again at the drop position.
            GridItemTool item = (GridItemTool) m_adapter.getItem(from);
            m_adapter.remove(item);
            m_adapter.insert(item, to);
        }
    };

    @Override
    public void onBtnCancel() {
        // Saving and posting happen before super.onBtnCancel, so the stored order and subscribers
        // see the list as arranged when the screen closes.
        String json = JsonUtil.getJson((Object) m_lists);
        SetMgr.PutString("mainpagesorts", json);
        EventBus.getDefault().post(new GridItemToolEventList(m_lists));
        super.onBtnCancel();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_main_page_sort;
    }
}
