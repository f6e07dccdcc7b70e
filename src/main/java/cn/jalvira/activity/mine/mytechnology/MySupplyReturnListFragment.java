/*
 * Lists the user's supply records fetched with status code "04", one page of up to ten rows at a
 * time, in a pull-to-refresh list. FetchData appends each page to m_list, which the adapter reads.
 * It advances the row offset and turns off "load more" when a page comes back short. Tapping a row
 * opens the patent, technology or service detail screen in "return" mode. When a TechnologyModel
 * arrives on the EventBus, the matching row is replaced, or it is dropped if its publish type is
 * "02" or "01".
 */
package cn.jalvira.activity.mine.mytechnology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.TechMySupplyReturnAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ITechnologyResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.TechnologyModel;
import cn.jalvira.utils.Cmd;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MySupplyReturnListFragment extends BaseFragment {

    private PullRefreshListView m_listview;
    /**
     * The list instance that the adapter reads. It is only cleared and refilled in place, never
     * reassigned, so notifyDataSetChanged sees every change.
     */
    private ArrayList<TechnologyModel> m_list = new ArrayList<TechnologyModel>();
    private TechMySupplyReturnAdapter m_adapter;

    /**
     * m_ulStartRow is the offset of the next page and grows by the number of rows received;
     * m_ulRowCount is the fixed page size of 10.
     */
    private long m_ulStartRow = 0, m_ulRowCount = 10;
    private Activity m_Context;
    private MyApplication m_application;

    @Override
    protected void initVariables() {
        m_application = (MyApplication)getActivity().getApplication();
        m_Context = getActivity();
    }

    /**
     * Matches the posted model to a row by m_szID and replaces the first match. The rows are
     * assumed to hold non-null ids.
     */
    @Subscribe
    public void onEventMainThread(TechnologyModel model) {
        TechnologyModel tmodel = null;
        for (int i=0;i<m_list.size();i++) {
            if (m_list.get(i).m_szID.equals(model.m_szID)) {
                tmodel = model;
                m_list.set(i, tmodel);
                break;
            }
        }
        // Posted models with publish type "02" (submitted) or "01" (withdrawn) are removed from
        // this list. When no row matched, tmodel is null and remove(null) deletes nothing unless
        // the list holds a null.
        if(model.m_szPublishType.equals("02") || model.m_szPublishType.equals("01")){
            m_list.remove(tmodel);
        }
        m_adapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_listview = (PullRefreshListView)getViewById(R.id.list_view);
        m_adapter = new TechMySupplyReturnAdapter(m_Context, m_list, R.layout.list_item_technology);

        m_listview.setAdapter(m_adapter);

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from offset 0 and re-enables loading more, so the success
                // callback clears the old rows before adding the new ones.
                m_ulStartRow = 0;
                m_listview.setHasMoreData(true);
                FetchData();
            }

            @Override
            public void onLoad() {
                // Load-more keeps the current offset, so the next page is appended after the rows
                // already shown.
                FetchData();
            }
        });


        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before navigating, it posts a HidePopEntity with "-1" on the bus.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                TechnologyModel tmodel = m_list.get(position);
                String type = tmodel.m_szType;
                // Routes by the row's type label: patent, technology or service. A row with any
                // other label opens nothing.
                if (type.equals("我有专利")){
                    Intent intent = new Intent(getActivity(), MySupplyPatentViewActivity.class);
                    intent.putExtra("supplyid", 0);
                    // Every detail screen opened from here gets status "return", which hides its
                    // commit button but keeps its update button.
                    intent.putExtra("status","return");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", tmodel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else if (type.equals("我有技术")){
                    Intent intent = new Intent(getActivity(), MySupplyTechViewActivity.class);
                    intent.putExtra("supplyid", 0);
                    intent.putExtra("status", "return");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", tmodel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else if (type.equals("我有服务")){
                    Intent intent = new Intent(getActivity(), MySupplyServiceViewActivity.class);
                    intent.putExtra("supplyid", 0);
                    intent.putExtra("status","return");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", tmodel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        FetchData();
    }

    private void FetchData(){
        ITechnologyResource resource = UtilHttpRequest.getITechnologyResources();
        // Requests rows starting at m_ulStartRow, up to m_ulRowCount of them, for this session,
        // with status code "04".
        Call<List<TechnologyModel>> call = resource.FetchTechnologyCG(m_ulStartRow, m_ulRowCount, MyApplication.m_szSessionId,"04");
        UtilModel.FetchList((BaseActivity)getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList array) {
                updateSuccessView();
                // Only the first page replaces the list; later pages are appended.
                if(m_ulStartRow == 0){
                    m_list.clear();
                }
                m_list.addAll(array);
                m_adapter.notifyDataSetChanged();
                // Example: a first page of 10 rows moves the offset from 0 to 10. A second page of
                // 3 rows moves it to 13, and because 3 is less than 10, it also turns off loading
                // more.
                m_ulStartRow += array.size();
                m_listview.onComplete();
                if(array.size() < m_ulRowCount){
                    m_listview.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String msg) {
                // An empty-result code on the first page clears any stale rows. An empty result on
                // a later page, or any other failure, keeps the current rows.
                if(msg!=null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))&&m_ulStartRow==0){
                    m_list.clear();
                    m_adapter.notifyDataSetChanged();
                }
                // Both outcomes end the list's loading state, so the pull indicator never stays
                // spinning.
                updateSuccessView();
                m_listview.onComplete();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the adapter from the EventBus when the fragment is destroyed.
        m_adapter.unregisterEventBus();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

}
