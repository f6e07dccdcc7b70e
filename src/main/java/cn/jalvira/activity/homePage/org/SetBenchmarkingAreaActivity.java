/*
 * Shows a single-choice list of benchmarking areas taken from the "list" extra and marks the
 * current choice, passed in as "ids", with an accept icon. Tapping a row returns that area under
 * "ids" with RESULT_OK and closes the screen, so the caller can pass it back in next time.
 */
package cn.jalvira.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.model.BenchmarkingTypeModel;

import java.util.ArrayList;

public class SetBenchmarkingAreaActivity extends BaseActivity {
    private ListView m_listview;
    private MyAdapter m_adapter;
    /**
     * Replaced in initVariables by the list from the intent; the adapter reads this field on each
     * call, so it sees the replacement.
     */
    private ArrayList<BenchmarkingTypeModel> m_list=new ArrayList<BenchmarkingTypeModel>();
    /**
     * Null means nothing is chosen yet, and every row then shows the arrow icon.
     */
    private BenchmarkingTypeModel m_select=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
      m_list=getIntent().getParcelableArrayListExtra("list");
		m_select=getIntent().getParcelableExtra("ids");
        m_adapter=new MyAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("当前区域");
        m_listview=(ListView) findViewById(R.id.list_view);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The result uses the same "ids" key the screen reads its current choice from.
				m_select=m_list.get(position);
				Intent intent=new Intent();
				intent.putExtra("ids", m_select);

                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }
    @Override
    public int getMainLayout() {
        return R.layout.activity_set_benchmarking;
    }
    private class MyAdapter extends BaseAdapter{
        private class ViewHolder {
            public TextView m_setName;
            public ImageView m_setImage;
            public RelativeLayout m_setLayout;
        }
        /**
         * One holder field is shared by all rows and reassigned on every getView call.
         */
        private ViewHolder holder=null;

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
            holder=null;
            final BenchmarkingTypeModel model=m_list.get(position);
            // A new row view is inflated only when there is no recycled view; otherwise the holder
            // stored in its tag is reused.
            if (convertView==null) {
                holder=new ViewHolder();
                convertView=LayoutInflater.from(SetBenchmarkingAreaActivity.this).inflate(R.layout.set_benchmarking_list_item, null);
                holder.m_setName=(TextView) convertView.findViewById(R.id.text_org_text);
                holder.m_setImage=(ImageView) convertView.findViewById(R.id.set_org_image);
                holder.m_setLayout=(RelativeLayout) convertView.findViewById(R.id.layout_org);

                convertView.setTag(holder);
            }else {
                holder=(ViewHolder) convertView.getTag();
            }

            holder.m_setName.setText(model.getM_szName());
            if (m_select==null) {
                holder.m_setImage.setImageResource(R.mipmap.mine_arrow);
            } else {
                // Matching is by ID because the model unparcelled from "ids" is a different object
                // from those in m_list.
                if (model.getM_szID().equals(m_select.getM_szID())) {
                    holder.m_setImage.setImageResource(R.mipmap.accept);
                } else {
                    holder.m_setImage.setImageResource(R.mipmap.mine_arrow);
                }
            }

            return convertView;
        }
    }
}
