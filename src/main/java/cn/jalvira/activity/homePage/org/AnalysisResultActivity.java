/*
 * Shows a benchmark table with one row per keyword and one column per area, where the first column
 * is the reference area that the other columns are compared against. initVariables reads the
 * category, time, reference area, comparison areas and keywords from the Intent. initViews builds
 * the header from the area names. loadData fetches every value in one request and groups the
 * returned packets into one map per keyword. All horizontal scroll views (the header and one per
 * row) are kept in mHScrollViews so that scrolling the touched one moves the rest through
 * onScrollChanged.
 */
package cn.jalvira.activity.homePage.org;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.BenchmarkingTypeModel;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class AnalysisResultActivity extends BaseActivity {

    private String m_szCategory;
    private BenchmarkingTypeModel m_area;
    private MyAdapter m_adapter;
    private ListView mListView;
    /**
     * One map per keyword row. The key "title" holds the keyword name and each area name maps to
     * that area's value string.
     */
    private List<Map<String, String>> m_list = new ArrayList<>();
    /**
     * Column headers: the reference area first, then the comparison areas in Intent order. getView
     * uses the same order to look up values by area name.
     */
    private List<String> m_listTitle = new ArrayList<>();
    protected List<CHScrollView> mHScrollViews = new ArrayList<>();
    private ArrayList<BenchmarkingTypeModel> m_areaList = new ArrayList<>();
    private ArrayList<BenchmarkingTypeModel> m_keyList = new ArrayList<>();
    private int m_nTime = 0;

    @Override
    public int getMainLayout() {
        return R.layout.activity_analysis_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        // The "time" extra defaults to 0 when absent and is passed unchanged to the request.
        m_nTime = getIntent().getIntExtra("time", 0);
        m_szCategory = getIntent().getStringExtra("category");
        m_area = getIntent().getParcelableExtra("area");
        m_areaList = getIntent().getParcelableArrayListExtra("areas");
        m_keyList = getIntent().getParcelableArrayListExtra("keys");
        // If the category or reference area is missing, or either list is empty, the user sees a
        // toast and the activity finishes.
        if (StringUtils.isEmpty(m_szCategory) || m_area == null || StringUtils.isEmpty(m_areaList) ||
                StringUtils.isEmpty(m_keyList)) {
            toast("系统异常，请重试！");
            finish();
        }

        m_adapter = new MyAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("对标结果");
        CHScrollView scrollView = findViewById(R.id.item_scroll_title);
        m_layoutTitle = findViewById(R.id.layout_title);
        // The header scroll view is registered first, so it scrolls together with the rows.
        mHScrollViews.add(scrollView);

        // 地点存储
        m_listTitle.add(m_area.getM_szName());
        for (int i = 0; i < m_areaList.size(); i++) {
            m_listTitle.add(m_areaList.get(i).getM_szName());
        }

        for (int i = 0; i < m_listTitle.size(); i++) {
            final String strItem = m_listTitle.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.analysis_result_text_item, null);
            TextView textView = view.findViewById(R.id.text_conten);
            textView.setText(strItem);
            textView.setTextColor(getResources().getColor(R.color.black));
            m_layoutTitle.addView(view);
        }

        mListView = findViewById(R.id.scroll_list);
        mListView.setAdapter(m_adapter);
    }

    /**
     * Registers a row's scroll view and lines it up with the last registered view's current
     * offset. The scrollTo is posted to the list so it runs after the current bind and layout
     * instead of inside it.
     */
    public void addHViews(final CHScrollView hScrollView){
        if(!mHScrollViews.isEmpty()){
            int size = mHScrollViews.size();
            CHScrollView scrollView = mHScrollViews.get(size - 1);
            final int scrollX = scrollView.getScrollX();

            // Only a non-zero offset is copied over.
            if(scrollX != 0){
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }

        mHScrollViews.add(hScrollView);
    }

    @Override
    protected void loadData() {
        // Builds comma-separated ID strings with a trailing comma and the reference area first.
        // For example, area 1 with comparison areas 2 and 3 gives "1,2,3,".
        String szIds = m_area.getM_szID() + ",";
        String szKeyIds = "";

        for (int i = 0; i < m_areaList.size(); i++) {
            szIds += m_areaList.get(i).getM_szID() + ",";
        }

        for (int i = 0; i < m_keyList.size(); i++) {
            szKeyIds += m_keyList.get(i).getM_szID() + ",";
        }

        Call<Object> fetch = UtilHttpRequest.getIOrgResource()
                .FetchMarkValue(m_szCategory, szIds, szKeyIds, m_nTime, "", "");

        UtilModel.FetchList(this, fetch, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
                List<CmdPacket> tempList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Each result item is a packet string, parsed into a CmdPacket so its
                    // attributes can be read.
                    String szPacket = (String)list.get(i);
                    CmdPacket cmdPacket = new CmdPacket();
                    cmdPacket.SetString(szPacket);
                    tempList.add(cmdPacket);
                }

                for (int i = 0; i < m_keyList.size(); i++) {
                    Map<String, String> map = new HashMap<>();

                    map.put("title", m_keyList.get(i).getM_szName());
                    for (CmdPacket cp : tempList) {
                        // Packets are matched to a row by keyword name and stored under their
                        // "areaname". That name must equal a header title for getView to find it.
                        // A later packet for the same area overwrites an earlier one.
                        if (cp.GetAttrib("keywordname").equals(m_keyList.get(i).getM_szName())) {
                            map.put(cp.GetAttrib("areaname"), cp.GetAttrib("value"));
                        }
                    }

                    m_list.add(map);
                }

                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String errorMsg) {
                // On failure the table stays empty, but the view still leaves its loading state.
                updateSuccessView();
            }
        });
    }

    /**
     * Called by the CHScrollView the user is touching. Every other registered view smooth-scrolls
     * to the same offset. The touched view is skipped because it is already there.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt){
        for (CHScrollView scrollView : mHScrollViews) {
            if(mTouchView != scrollView)
                scrollView.smoothScrollTo(l, t);
        }
    }

    /**
     * Set by CHScrollView.onTouchEvent. Only this view forwards its scroll changes here.
     */
    public HorizontalScrollView mTouchView;
    public LinearLayout m_layoutTitle;

    /**
     * 内容适配器
     */
    private class MyAdapter extends BaseAdapter {
        private ViewHolder holder = null;
        /**
         * Seconds since the epoch at adapter creation. It is used as the base for the IDs of the
         * cell views.
         */
        private int m_nID;

        public MyAdapter() {
            m_nID = (int)(new Date().getTime() / 1000);
        }

        @Override
        public int getCount() {
            return m_list.size();
        }

        @Override
        public Object getItem(int position) {
            return m_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports ID 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            holder = null;
            View view = null;
            if (null == convertView) {
                holder = new ViewHolder();
                view = LayoutInflater.from(AnalysisResultActivity.this).inflate(R.layout.analysis_result_item, null);
                holder.m_textTitle = view.findViewById(R.id.item_title);
                holder.m_scrollview = view.findViewById(R.id.item_scroll);
                holder.m_layout = view.findViewById(R.id.layout_content);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // Each bind registers the row's scroll view and aligns it with the current horizontal
            // offset.
            addHViews(holder.m_scrollview);

            final Map<String, String> map = m_list.get(position);

            holder.m_textTitle.setText(map.get("title"));

            // Holds this row's first-column value. It stays 0 when the first cell is empty, so the
            // later cells then show raw values.
            double dBase = 0;
            for (int ii = 1; ii < m_listTitle.size() + 1; ii++) {
                View viewContent;
                // A recycled row already has its cells, so the ii-th cell is found again by the ID
                // it was given when it was created. Otherwise a cell is inflated, given that ID
                // and appended. With m_nID 1000 and three columns, the IDs are 1001, 1002 and
                // 1003.
                if (holder.m_layout.getChildCount() > ii - 1) {
                    int nAddID = m_nID + ii;
                    viewContent = view.findViewById(nAddID);
                } else {
                    viewContent = LayoutInflater.from(AnalysisResultActivity.this).inflate(R.layout.analysis_result_text_item, null);
                    viewContent.setId(m_nID + ii);
                    holder.m_layout.addView(viewContent);
                }

                TextView textView = viewContent.findViewById(R.id.text_conten);
                String str = map.get(m_listTitle.get(ii - 1));
                if (str == null || str.length() == 0) {
                    textView.setText("暂无");
                } else {
                    // The first column is the base. Later columns show the percent change against
                    // a non-zero base (otherwise only the value): base 200 and value 250 give
                    // "250(+25%)", and 150 gives "150(-25%)". The
                    // int cast truncates toward zero, so 0.129 shows as +12%.
                    if (ii == 1) {
                        dBase = Double.parseDouble(str);
                        textView.setText(str);
                    } else {
                        if (dBase == 0) {
                            textView.setText(str);
                        } else {
                            double dValue = Double.parseDouble(str);
                            double result = (dValue - dBase) / dBase;
                            String format = result > 0 ? "+" : "";
                            textView.setText(str + "(" + format + (int)(result * 100) + "%)");
                        }
                    }
                }
            }

            return view;
        }
    }

    private class ViewHolder {
        public TextView m_textTitle;
        public CHScrollView m_scrollview;
        public LinearLayout m_layout;
    }
}
