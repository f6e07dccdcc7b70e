/*
 * Shows a selectable list of industry names loaded from a JSON asset, preselects the names passed
 * in under GET_INDUSTRY, and lets the user pick at most three. The confirm button in the title bar
 * joins the selected names with commas and returns them under SET_INDUSTRY_TOP with RESULT_OK.
 * m_list is shared by the adapter, the click handler and the confirm step, so selection state
 * lives in its entries.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalvira.R;
import cn.jalvira.adapter.SetIndustryTopListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.RegionListEntity;
import cn.jalvira.model.SetIndustryListEntity;
import cn.jalvira.utils.JsonUtil;
import cn.jalvira.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SetIndustryTopActivity extends BaseActivity {

    private ListView m_listView;
    private List<SetIndustryListEntity> m_list;
    private SetIndustryTopListAdapter m_adapter;

    private String m_szIndustry;

    /**
     * Fills the fields at construction so initVariables can append to the list and initViews can
     * test the industry string.
     */
    public SetIndustryTopActivity() {
        m_list = new ArrayList<SetIndustryListEntity>();
        m_szIndustry = "";
    }

    @Override
    protected void initVariables() {
        String str = getString(this);
        // Each entry's title becomes a row name and every row starts unselected. If the asset
        // cannot be read, getString yields "[]" and the list stays empty.
        List list = JsonUtil.convertJsonToList(str,
                new TypeToken<List<RegionListEntity>>() {
                }.getType());
        for (int i = 0; i < list.size(); i++) {
            SetIndustryListEntity s = new SetIndustryListEntity();
            s.setSelect(false);
            s.setM_szName(((RegionListEntity) list.get(i)).getTitle());
            m_list.add(s);
        }
        Intent intent = getIntent();
        m_szIndustry = intent.getStringExtra("GET_INDUSTRY");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("行业领域");
        setShowRight1(true);
        setTvRight1("确认");
        // Matches each comma part exactly against the row names; for example, "A,B" selects the
        // rows named A and B. Parts with no matching row are ignored.
        if (StringUtils.isEmpty(m_szIndustry) == false) {
            String[] arr = m_szIndustry.split(",");
            for (int i = 0; i < m_list.size(); i++) {
                for (int j = 0; j < arr.length; j++) {
                    if (m_list.get(i).getM_szName().equals(arr[j])) {
                        m_list.get(i).setSelect(true);
                    }
                }
            }
        }
        m_listView = (ListView) findViewById(R.id.list_view);
        m_adapter = new SetIndustryTopListAdapter(SetIndustryTopActivity.this,
                m_list, R.layout.list_item_setindustrytop);
        m_listView.setAdapter(m_adapter);

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The limit is checked only when selecting. With three rows selected, a fourth tap
                // is refused with a toast, while deselecting is always allowed.
                if (m_list.get(position).isSelect() == false) {
                    int n = 0;
                    for (int i = 0; i < m_list.size(); i++) {
                        if (m_list.get(i).isSelect())
                            n++;
                    }
                    if (n >= 3) {
                        toast("行业领域最多只能选择3个");
                        return;
                    }
                }
                m_adapter.changeState(m_list.get(position));
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public void action_Right1(View view) {
        OnBtnOK();
    }

    private void OnBtnOK() {
        // Rebuilt in list order, not tap order. For example, rows A and B selected give "A,B," and
        // the trailing comma is cut to give "A,B". With nothing selected, an empty string is
        // returned.
        m_szIndustry = "";
        for (int i = 0; i < m_list.size(); i++) {
            if (m_list.get(i).isSelect()) {
                m_szIndustry += m_list.get(i).getM_szName() + ",";
            }
        }
        if (m_szIndustry.length() > 0)
            m_szIndustry = m_szIndustry.substring(0, m_szIndustry.length() - 1);

        Intent intent = new Intent();
        intent.putExtra("SET_INDUSTRY_TOP", m_szIndustry);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * 从assets 文件夹中读取 tlg_region.txt 的内容，失败时返回 "[]"
     *
     * @param context
     */
    private String getString(Context context) {
        String result = "[]";
        try {
            // Sizes the buffer from available(), reads once and decodes as UTF-8; any exception
            // returns the default "[]".
            InputStream in = context.getAssets().open("tlg_region.txt");
            // 获取文件的字节数
            int lenght = in.available();
            // 创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
            in.read(buffer);
            in.close();
            result = new String(buffer, "UTF-8");
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_industry_top;
    }
}
