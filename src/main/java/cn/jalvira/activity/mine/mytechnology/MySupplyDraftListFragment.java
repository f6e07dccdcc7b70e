/*
 * Shows the user's supply entries fetched with filter code "01" in a pull-to-refresh list paged
 * ten rows at a time, and a tapped row opens its detail screen with status "draft". Every load
 * path, including updateData, goes through FetchData. Its success callback appends to m_list and
 * advances m_ulStartRow. TechnologyModel events from the EventBus update rows in place and remove
 * a row once its publish type is "02". When an entry that is not yet listed arrives with type
 * "01", the list reloads from the first page.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.TechMySupplyDraftAdapter;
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

public class MySupplyDraftListFragment extends BaseFragment{
    private MyApplication m_application;
    private Activity m_Context;
    private TechMySupplyDraftAdapter     m_adapter;
    private PullRefreshListView             m_listview;
    private ArrayList<TechnologyModel>    m_list = new ArrayList<TechnologyModel>();

    /**
     * Start row of the next request; it counts the rows loaded since the offset was last set to 0.
     */
    private long m_ulStartRow 	= 0;
    private long m_ulRowCount 	= 10;



    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_Context = getActivity();
    }

    /**
     * Fetches the first page again with the page size restored to 10. It does nothing while
     * m_Context is null, that is, before initVariables. The has-more flag is not reset here,
     * unlike onRefresh.
     */
    @Override
    public void updateData() {
        if (m_Context != null) {
            m_ulStartRow    = 0;
            m_ulRowCount    = 10;
            FetchData();
        }
    }

    /**
     * Swaps in the event's model for the row with the same m_szID. A publish type of "02" removes
     * that row and returns right away, so the reload check below is never reached for it.
     */
    @Subscribe
    public void onEventMainThread(TechnologyModel technologyModel) {
        TechnologyModel item = null;
        for (int i = 0; i < m_list.size(); i++) {
            if (m_list.get(i).m_szID.equals(technologyModel.m_szID)) {
                m_list.set(i, technologyModel);
                item = technologyModel;
                break;
            }
        }

        if (technologyModel.m_szPublishType.equals("02")) {
            m_list.remove(item);
            m_adapter.notifyDataSetChanged();
            return;
        }

        // An entry of type "01" with no row here is missing from this list, so updateData reloads
        // from offset 0. Example: a new ID with type "01" leaves item null and starts a reload,
        // while a new ID with type "03" changes nothing.
        if(item == null)
        {
            if(technologyModel.m_szPublishType.equals("01"))
                updateData();
        }

        m_adapter.notifyDataSetChanged();

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView)getViewById(R.id.list_view);
        // The adapter takes m_Context, which initVariables must have set first.
        m_adapter = new TechMySupplyDraftAdapter(m_Context, m_list, R.layout.list_item_technology);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // Offset 0 makes FetchData request the first page and makes onSuccess discard the
                // old rows. Has-more is restored because a short page may have switched it off.
                m_ulStartRow = 0;
                m_listview.setHasMoreData(true);
                FetchData();
            }

            @Override
            public void onLoad() {
                FetchData();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Goes out for every tap, before the type is checked, so it is posted even when no
                // branch matches.
                EventBus.getDefault().post(new HidePopEntity("-1"));

                TechnologyModel item = m_list.get(position);

                String strType = item.m_szType;

                // The row's m_szType chooses the patent, technology or service view, and any other
                // value opens nothing. Each branch passes supplyid 0, status "draft" and the row
                // as the parcelable "model".
                if (strType.equals("我有专利"))
                {
                    Intent intent = new Intent(getActivity(), MySupplyPatentViewActivity.class);
                    intent.putExtra("supplyid", 0);
                    intent.putExtra("status", "draft");

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", item);
                    intent.putExtras(bundle);

                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else if (strType.equals("我有技术"))
                {
                    Intent intent = new Intent(getActivity(), MySupplyTechViewActivity.class);
                    intent.putExtra("supplyid", 0);
                    intent.putExtra("status", "draft");

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", item);
                    intent.putExtras(bundle);

                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else if (strType.equals("我有服务"))
                {
                    Intent intent = new Intent(getActivity(), MySupplyServiceViewActivity.class);
                    intent.putExtra("supplyid", 0);
                    intent.putExtra("status", "draft");

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", item);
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

    private void FetchData() {

        ITechnologyResource request = UtilHttpRequest.getITechnologyResources();

        // Pages through entries with m_ulStartRow as offset and m_ulRowCount as size for the
        // current session. The cast below requires a BaseActivity host.
        Call<List<TechnologyModel>> call = request.FetchTechnologyCG(m_ulStartRow, m_ulRowCount, MyApplication.m_szSessionId, "01");
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList arrayList) {

                updateSuccessView();

                //由于是刷新，将清空之前的数据
                if (m_ulStartRow == 0) {
                    m_list.clear();
                }

                m_list.addAll(arrayList);
                m_adapter.notifyDataSetChanged();
                // Example: pages of 10, 10 and 7 rows take the offset to 10, 20 and 27. The 7-row
                // page is short of 10, so the list stops offering more.
                m_ulStartRow = m_ulStartRow + arrayList.size();
                m_listview.onComplete();
                if (arrayList.size() < m_ulRowCount) {
                    m_listview.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String result) {

                if (result != null) {
                    // The empty-result code clears the list only when the first page was asked
                    // for. Any other failure, or an empty later page, leaves the rows in place.
                    if (result.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                        if (m_ulStartRow == 0) {
                            m_list.clear();
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                }

                updateSuccessView();
                // Stops the pull animation on every failure. Because the offset did not move, the
                // next pull retries the same page.
                m_listview.onComplete();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the base class teardown, the adapter's EventBus registration is released.
        m_adapter.unregisterEventBus();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }
}
