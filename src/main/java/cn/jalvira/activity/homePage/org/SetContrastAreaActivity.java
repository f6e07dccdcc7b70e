/*
 * Shows a multi-choice list of contrast areas from the "list" extra, with the areas already chosen
 * passed in under "ids". Tapping a row toggles that area in the selection by ID and redraws the
 * accept and arrow icons. The confirm action in the title bar returns the whole selection under
 * "ids" with RESULT_OK and closes the screen. Nothing is returned when a row is tapped.
 */
package cn.jalvira.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.BenchmarkingTypeModel;

import java.util.ArrayList;

public class SetContrastAreaActivity extends BaseActivity {
    private ListView m_listview;
    private MyAdapter m_adapter;
    private ArrayList<BenchmarkingTypeModel> m_list = new ArrayList<BenchmarkingTypeModel>();
    /**
     * Holds the chosen areas; membership is decided by ID, not object identity.
     */
    private ArrayList<BenchmarkingTypeModel> m_selectList = new ArrayList<BenchmarkingTypeModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        m_list = getIntent().getParcelableArrayListExtra("list");
        m_selectList = getIntent().getParcelableArrayListExtra("ids");
        // A missing "ids" extra becomes an empty selection so isHas and select can iterate it.
        if (m_selectList == null) m_selectList = new ArrayList<BenchmarkingTypeModel>();
        m_adapter = new MyAdapter();
    }

    @Override
    public void action_Right1(View v) {
        OnBtnOK();
    }

    private void OnBtnOK() {
        Intent intent = new Intent();
        // The list is returned even when empty, which tells the caller that all areas were
        // deselected.
        intent.putParcelableArrayListExtra("ids", m_selectList);

        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("对比区域(可多选)");
        setShowRight1(true);

        setTvRight1("确认");
        m_listview = (ListView) findViewById(R.id.list_view);

        m_listview.setAdapter(m_adapter);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_org;
    }

    /**
     * Linear scan by ID; an empty list gives false.
     */
    private boolean isHas(ArrayList<BenchmarkingTypeModel> list, BenchmarkingTypeModel model) {
        for (BenchmarkingTypeModel citiesModel : list) {
            if (citiesModel.getM_szID().equals(model.getM_szID())) {
                return true;
            }
        }
        return false;
    }

    // Toggles the model's selection by ID
    private void select(ArrayList<BenchmarkingTypeModel> list, BenchmarkingTypeModel model) {
        // Removes the first match and returns at once, since continuing a for-each loop after
        // removing from the list would throw ConcurrentModificationException. With [A, B]
        // selected, tapping B gives [A], and tapping C then gives [A, C].
        for (BenchmarkingTypeModel citiesModel : list) {
            if (citiesModel.getM_szID().equals(model.getM_szID())) {
                list.remove(citiesModel);
                return;
            }
        }
        // Reached only when no entry shares the model's ID, so each ID is held at most once.
        list.add(model);
    }

    private class MyAdapter extends BaseAdapter {
        private class ViewHolder {
            public TextView m_setName;
            public ImageView m_setImage;
            public RelativeLayout m_setLayout;
        }

        private ViewHolder holder = null;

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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            holder = null;
            final BenchmarkingTypeModel model = m_list.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SetContrastAreaActivity.this).inflate(R.layout.set_org_list_item, null);
                holder.m_setName = (TextView) convertView.findViewById(R.id.text_org_text);
                holder.m_setImage = (ImageView) convertView.findViewById(R.id.set_org_image);
                holder.m_setLayout = (RelativeLayout) convertView.findViewById(R.id.layout_org);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.m_setName.setText(model.getM_szName());
            // The icon is set on every bind because recycled rows may still show another row's
            // state.
            if (isHas(m_selectList, model)) {
                holder.m_setImage.setImageResource(R.mipmap.accept);
            } else {
                holder.m_setImage.setImageResource(R.mipmap.mine_arrow);
            }

            // The listener is replaced on each bind, so a recycled row toggles the model it now
            // shows.
            holder.m_setLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    select(m_selectList, model);
                    // Redraws all rows so their icons match the changed selection.
                    m_adapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }
}
