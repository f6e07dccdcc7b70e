/*
 * Lets the user pick a comparison year from three rows (this year, last year, the year before) and
 * returns the choice. The incoming "set_time" marks the current row, and a tap sends the row as 1,
 * 2 or 3 under "set_time" with RESULT_OK. The adapter derives years from m_nNowYear and compares
 * each row with m_sSetTime.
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
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;

import java.util.Calendar;

/**
 * 对比时间选择：今年、去年、前年三行，标记"set_time"给出的一行；点中一行以"set_time"（1今年，2去年，
 * 3前年）返回RESULT_OK。
 */
public class SetContrastTimeActivity extends BaseActivity {
    private static final int TIME_COUNT = 3;

    private ListView m_listview;
    private MyAdapter m_adapter;
    /**
     * -1 means nothing selected, the same as the default used when reading the extra, so no row
     * matches it.
     */
    private short m_sSetTime = -1;
    private int m_nNowYear;

    @Override
    protected void initVariables() {
        m_sSetTime = getIntent().getShortExtra("set_time", (short) -1);
        // The current year comes from the device's calendar, and each row subtracts its position
        // from it.
        m_nNowYear = Calendar.getInstance().get(Calendar.YEAR);
        m_adapter = new MyAdapter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("对比时间");
        m_listview = (ListView) findViewById(R.id.list_view);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 gives 1, row 1 gives 2 and row 2 gives 3. It is sent as a short so the
                // caller can read it the same way this screen reads its input.
                m_sSetTime = (short) (position + 1);
                Intent intent = new Intent();
                intent.putExtra("set_time", m_sSetTime);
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

    private class MyAdapter extends BaseAdapter {
        private class ViewHolder {
            public TextView m_setName;
            public ImageView m_setImage;
        }

        @Override
        public int getCount() {
            return TIME_COUNT;
        }

        @Override
        public Object getItem(int position) {
            // Returns the year for the row, the current year minus the position. For position 2
            // that is two years before now.
            return m_nNowYear - position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SetContrastTimeActivity.this).inflate(R.layout.set_benchmarking_list_item, null);
                holder.m_setName = (TextView) convertView.findViewById(R.id.text_org_text);
                holder.m_setImage = (ImageView) convertView.findViewById(R.id.set_org_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.m_setName.setText((m_nNowYear - position) + "年");
            // Rows are compared one-based. A set_time of 2 marks position 1 with the accept icon,
            // and all other rows show the arrow.
            holder.m_setImage.setImageResource(position + 1 == m_sSetTime ? R.mipmap.accept : R.mipmap.mine_arrow);
            return convertView;
        }
    }
}
