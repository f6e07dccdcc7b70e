/*
 * Lets the user pick a service category from a list fetched with the "FWJGLX" key. loadData fills
 * m_lists, which the adapter shares, and a tap returns the chosen name and base_Id as the result
 * with RESULT_OK, then finishes. Pull-to-refresh and load-more are off, so the list loads once.
 */
package cn.jalvira.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.R;
import cn.jalvira.adapter.ServerListSelectAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ServerTypeListEntity;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

public class ServerListSelectActivity extends BaseActivity {
    private PullRefreshListView m_listviewmeeting;
    private ServerListSelectAdapter m_adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and then notified,
     * never replaced.
     */
    private List<ServerTypeListEntity> m_lists = new ArrayList<>();

    @Override
    protected void initVariables() {
        setTitle("服务分类");

        // All view setup happens here because initViews is empty.
        m_listviewmeeting = getViewById(R.id.expert_search);
        m_adapter = new ServerListSelectAdapter(this, m_lists, R.layout.list_item_setindustrytop);
        m_listviewmeeting.setAdapter(m_adapter);
        m_listviewmeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extras are "name" for base_Name and "type" for base_Id, taken from m_lists
                // at the tapped position.
                Intent intent = new Intent();
                intent.putExtra("name", m_lists.get(position).base_Name);
                intent.putExtra("type", m_lists.get(position).base_Id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        m_listviewmeeting.setPullLoadEnabled(false);
        m_listviewmeeting.setPullRefreshEnable(false);
    }

    @Override
    protected void loadData() {
        FetchFwtservicekind();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    public void FetchFwtservicekind() {
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        UtilModel.FetchList(ServerListSelectActivity.this, iServerResource.FetchFwtservicekind("FWJGLX"), new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList result) {
                // The list is replaced, not appended, before the adapter is told to redraw.
                m_lists.clear();
                m_lists.addAll(result);
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the list keeps whatever it held before.
                updateSuccessView();
            }
        });
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_expert_search;
    }
}
