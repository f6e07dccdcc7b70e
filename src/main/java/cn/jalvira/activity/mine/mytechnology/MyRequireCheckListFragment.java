/*
 * Shows a paged, pull-to-refresh list of TechnologyModel records fetched with status code "02".
 * Tapping a row opens a detail screen chosen by the row's type, marked with status "check".
 * m_ulStartRow holds the offset of the next page and m_ulRowCount the page size. Pull-down and
 * updateData reset the offset to zero so the next response replaces the list, while pull-up
 * appends from the current offset. EventBus TechnologyModel events keep the list current: a
 * matching row is replaced, a row whose publish type becomes "01" is removed, and a "02" record
 * not yet listed triggers a reload. m_list is shared with the adapter, so each change is followed
 * by notifyDataSetChanged.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.TechMyRequireCheckAdapter;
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

public class MyRequireCheckListFragment extends BaseFragment {
    private Activity m_Context;
    private PullRefreshListView m_listview;
    /**
     * The same object the adapter renders; it is only changed in place.
     */
    private ArrayList<TechnologyModel> m_list = new ArrayList<>();
    private TechMyRequireCheckAdapter m_adapter;

    /**
     * Offset of the next row to request; 0 means the coming response replaces the list.
     */
    private long m_ulStartRow = 0;
    /**
     * Page size; a shorter response ends paging. updateData sets it back to 10.
     */
    private long m_ulRowCount = 10;

    private MyApplication m_application;

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_Context = getActivity();
    }

    /**
     * 从第一页重新加载列表
     */
    @Override
    public void updateData() {
        // m_Context is set in initVariables, so a call before that does nothing. This resets the
        // offset and page size and fetches page one, but unlike pull-down it leaves the list's
        // has-more-data flag as it was.
        if (m_Context != null) {
            m_ulStartRow = 0;
            m_ulRowCount = 10;
            FetchData();
        }
    }

    /**
     * Replaces the row whose m_szID matches the posted model; mainTechnologyModel stays null when
     * no row matches.
     */
    @Subscribe
    public void onEventMainThread(TechnologyModel model) {
        TechnologyModel mainTechnologyModel =null;//列表中被替换后的对象
        for (int i=0;i<m_list.size();i++){
            if (m_list.get(i).m_szID.equals(model.m_szID)){
                m_list.set(i,model);
                mainTechnologyModel = model;
                break;
            }
        }
        // Removes the matched row and returns early, which skips the reload check; when nothing
        // matched, remove is passed null and no listed row goes.
        if (model.m_szPublishType.equals("01")){//草稿状态
            m_list.remove(mainTechnologyModel);
            m_adapter.notifyDataSetChanged();
            return;
        }
        // A "02" record that is not in the list yet is new here, so the list is reloaded from the
        // first page to pick it up.
        if(mainTechnologyModel==null&&model.m_szPublishType.equals("02")){
            updateData();
        }
        // Also runs after updateData has started, and for a matched row of any publish type other
        // than "01".
        m_adapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_adapter = new TechMyRequireCheckAdapter(m_Context, m_list, R.layout.list_item_technology);
        m_listview.setAdapter(m_adapter);

        // Pull-down restarts at offset 0 and re-enables load-more; pull-up keeps the offset so the
        // next page is appended.
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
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
                // Posted on every tap, whatever the row's type.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                TechnologyModel oldRequireDetailModel = m_list.get(position);

                // Only these three type labels open a screen, and any other type is ignored. Each
                // branch sends requireid 0, status "check" and the tapped row as the parcelable
                // "model".
                String type = oldRequireDetailModel.m_szType;
                if(type.equals("我找专利")){
                    Intent intent = new Intent(getActivity(), MyRequirePatentViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status", "check");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", oldRequireDetailModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);//设置界面切换动画，从右至左
                }else if (type.equals("我找技术")){
                    Intent intent = new Intent(getActivity(), MyRequireTechViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status", "check");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", oldRequireDetailModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);//设置界面切换动画，从右至左
                }else if (type.equals("我找服务")){
                    Intent intent = new Intent(getActivity(), MyRequireServiceViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status", "check");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", oldRequireDetailModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);//设置界面切换动画，从右至左
                }

            }
        });
    }

    @Override
    protected void loadData() {
        FetchData();
    }

    /**
     * Requests m_ulRowCount rows from offset m_ulStartRow for the current session with status
     * "02"; the result comes back through the callback passed to UtilModel.FetchList.
     */
    private void FetchData() {
        ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResources();
        Call<List<TechnologyModel>> call = iTechnologyResource.FetchTechnologyXQ(m_ulStartRow, m_ulRowCount, MyApplication.m_szSessionId, "02");

        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList results) {
                updateSuccessView();

                // An offset of 0 means a first load, a refresh or updateData, so stale rows are
                // cleared first.
                if (m_ulStartRow == 0)
                    m_list.clear();

                m_list.addAll(results);
                m_adapter.notifyDataSetChanged();

                // For example, 10 rows move the offset from 0 to 10. A next page of 3 moves it to
                // 13 and, being under 10, switches load-more off.
                m_ulStartRow += results.size();

                m_listview.onComplete();
                if (results.size() < m_ulRowCount) {
                    m_listview.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // Only an HttpResultEmpty answer on the first page clears the list; any other
                // failure leaves the current rows. Both kinds of failure still complete the pull
                // indicator.
                if (errorMsg != null && errorMsg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_ulStartRow == 0) {
                        m_list.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
                updateSuccessView();
                m_listview.onComplete();
            }
        });
    }

    @Override
    public void onDestroy() {
        // After the base teardown, has the adapter undo its EventBus registration.
        super.onDestroy();
        m_adapter.unregisterEventBus();
    }

}
