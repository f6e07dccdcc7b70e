/*
 * Lists the user's requirements in the returned state, fetched page by page through
 * FetchTechnologyXQ with the session ID and code "04". A pull refresh restarts from row 0, and a
 * load-more continues from m_ulStartRow. Both use one callback that clears or appends and then
 * advances the offset. Tapping an item opens the patent, technology or service view screen with
 * status "return". TechnologyModel events posted by those screens replace or remove the matching
 * entry.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.TechMyRequireReturnAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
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

/**
 * 我的需求列表————已退回<br>
 */

public class MyRequireReturnListFragment extends BaseFragment {

    private MyApplication m_application;
    private Activity m_Context;

    private PullRefreshListView m_listview;   //listview对象
    private TechMyRequireReturnAdapter m_adapter; // listview适配器
    /**
     * Backs the adapter directly, so each change here must be followed by notifyDataSetChanged
     * before the list view shows it.
     */
    private ArrayList<TechnologyModel> m_list = new ArrayList<TechnologyModel>(); //listview数据
    /**
     * Offset of the next page, advanced by the size of each successful result; m_ulRowCount is the
     * page size asked for.
     */
    private long m_ulStartRow = 0;
    private long m_ulRowCount = 10;


    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_Context = getActivity();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_adapter = new TechMyRequireReturnAdapter(m_Context, m_list, R.layout.list_item_technology);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // With the offset at 0, the next success clears the list instead of appending.
                // Load-more is turned back on here because a short page may have disabled it.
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

                // Posts HidePopEntity("-1") before choosing a screen by the item's type label. An
                // item of any other type gets only this post.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                TechnologyModel technologyModel = m_list.get(position);
                String type = technologyModel.m_szType;

                if (type.equals("我找专利")) {
                    Intent intent = new Intent(getActivity(), MyRequirePatentViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status", "return");

                    Bundle b = new Bundle();
                    b.putParcelable("model", technologyModel);
                    intent.putExtras(b);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (type.equals("我找技术")) {
                    Intent intent = new Intent(getActivity(), MyRequireTechViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status", "return");
                    Bundle b = new Bundle();
                    b.putParcelable("model", technologyModel);
                    intent.putExtras(b);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (type.equals("我找服务")) {
                    Intent intent = new Intent(getActivity(), MyRequireServiceViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status", "return");

                    Bundle b = new Bundle();
                    b.putParcelable("model", technologyModel);
                    intent.putExtras(b);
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

    /*
     数据获取
     */
    private void FetchData() {

        //查询参数
        Call<List<TechnologyModel>> call = UtilHttpRequest.getITechnologyResources().FetchTechnologyXQ(m_ulStartRow, m_ulRowCount, m_application.m_szSessionId, "04");

        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList result) {
                updateSuccessView();

                // The list is cleared only when the first page arrives, so old entries stay on
                // screen until a refresh succeeds.
                if (m_ulStartRow == 0) {
                    m_list.clear();
                }

                m_list.addAll(result);
                m_adapter.notifyDataSetChanged();

                // Example: a first page of 10 sets the offset to 10. A second page of 4 sets it to
                // 14 and, being shorter than 10, turns off load-more.
                m_ulStartRow += result.size();

                m_listview.onComplete();

                if (result.size() < m_ulRowCount) {
                    m_listview.setHasMoreData(false);
                }

            }

            @Override
            public void onFailure(String error) {
                // An error equal to Cmd.HttpResultEmpty on the first page empties the list; later
                // pages and other errors keep the current entries. Either way the loading state is
                // closed.
                if (error != null) {
                    if (error.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                        if (m_ulStartRow == 0) {
                            m_list.clear();
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                }

                updateSuccessView();
                m_listview.onComplete();

            }
        });

    }


    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter holds its own EventBus registration, which is released here.
        m_adapter.unregisterEventBus();
    }

    @Subscribe
    public void onEventMainThread(TechnologyModel technologyModel) {

        // Stays null when no entry has the event's ID. In that case ArrayList.remove(null) removes
        // nothing unless the list holds a null element.
        TechnologyModel newModel = null;

        for (int i=0;i<m_list.size();i++) {

            if (m_list.get(i).m_szID.equals(technologyModel.m_szID)) {
                m_list.set(i, technologyModel);
                newModel = technologyModel;
                break;
            }
        }

        // "02" and "01" are the publish types the view screens set on submit or withdrawal, so
        // such an entry leaves this list. Other types keep the replaced entry in place.
        if(technologyModel.m_szPublishType.equals("02") || technologyModel.m_szPublishType.equals("01")) {
            m_list.remove(newModel);
        }

        m_adapter.notifyDataSetChanged();

    }
}
