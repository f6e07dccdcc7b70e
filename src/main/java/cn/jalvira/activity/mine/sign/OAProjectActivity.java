/*
 * Lets the user pick a project from a server list loaded in pages of 20, with pull-to-refresh and
 * load-more. GetProjectList fetches from offset m_nStartRow, clears m_data when it is 0, appends
 * the page and moves the offset forward. MyAdapter draws rows straight from m_data. Tapping a row
 * returns the project's name and id with result code 100 and closes the screen.
 */
package cn.jalvira.activity.mine.sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.OAProject;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择项目
 */
public class OAProjectActivity extends BaseActivity {

    private PullRefreshListView m_listProject;
    private MyAdapter m_adapter;
    private List<OAProject> m_data;

    /**
     * Rows already loaded and the start offset of the next request; onReflash resets it to 0.
     */
    private int m_nStartRow = 0;
    private int m_nRowCount = 20;


    @Override
    public int getMainLayout() {
        return R.layout.activity_oaproject;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void initVariables() {
        // The null check keeps an existing list if initVariables runs again on the same instance.
        if (m_data == null) {
            m_data = new ArrayList<OAProject>();
        }
        // The adapter reads m_data live, so it can be built before any data has arrived.
        m_adapter = new MyAdapter(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("选择项目");

        m_listProject = (PullRefreshListView) findViewById(R.id.list_project_list);
        m_listProject.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                onReflash();
            }

            @Override
            public void onLoad() {
                load();
            }
        });
        m_listProject.setAdapter(m_adapter);
        m_listProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The caller reads "name" and "id" under result code 100, taken from the row at
                // the tapped position.
                intent.putExtra("name", m_data.get(position).projectName);
                intent.putExtra("id", m_data.get(position).base_Id);
                setResult(100, intent);
                finish();
            }
        });
    }


    public void onReflash() {
        // With the offset at 0, the next success clears m_data before adding the first page.
        m_nStartRow = 0;
        GetProjectList();
    }

    @Override
    protected void loadData() {
        GetProjectList();
    }

    public void load() {
        GetProjectList();
    }

    /**
     * 请求项目列表
     */
    private void GetProjectList() {

        MyApplication application = (MyApplication) getApplication();
        String sessionId = application.m_szSessionId;
        UtilModel.FetchList(this,
                UtilHttpRequest.getISignResource().FetchProjectList(sessionId, m_nStartRow, m_nRowCount),
                new ResultArrayCallBackNew() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(ArrayList result) {
                if (m_nStartRow == 0) {
                    m_data.clear();
                }
                m_data.addAll(result);
                // Example: a first page of 20 rows moves the offset from 0 to 20; a second page of
                // 13 moves it to 33 and ends paging.
                m_nStartRow = m_nStartRow + result.size();
                // Load-more is only ever turned off in this class, so after a short page it stays
                // off even after a later refresh.
                if (result.size() < m_nRowCount) {
                    m_listProject.setHasMoreData(false);
                    m_listProject.setPullLoadEnabled(false);

                }
                m_listProject.onComplete();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();

            }

            @Override
            public void onFailure(String msg) {
                updateSuccessView();
                // A failed request keeps the current rows and offset, so retrying loads the same
                // page again.
                m_listProject.onComplete();

            }

        });


    }

    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Row count comes straight from m_data, so notifyDataSetChanged must follow every
            // change to it.
            return m_data.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId give no data; the click handler indexes m_data by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and reused; the holder stored in the tag avoids repeating the
            // findViewById lookup.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_project_item, null);
                holder.m_textProjectName = (TextView) convertView
                        .findViewById(R.id.text_project_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.m_textProjectName.setText(m_data.get(position).projectName);
            return convertView;
        }

        private final class ViewHolder {
            public TextView m_textProjectName;
        }
    }
}
