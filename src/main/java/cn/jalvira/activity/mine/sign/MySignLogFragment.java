/*
 * Shows the user's sign-in records as a paged pull-to-refresh list of 10 rows per request.
 * refreshList resets the row offset to 0 and FetchList asks the server for the next page from
 * m_nStartRow, clearing the list only when the first page arrives. Tapping a row opens
 * SignLocationMapActivity with the record as a Parcelable, and adapter callback flag 0 opens that
 * record's image full screen. An event bus message of type 1 with the text "success" triggers a
 * fresh reload.
 */
package cn.jalvira.activity.mine.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.adapter.MySignAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.ISignResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.EventBaseModel;
import cn.jalvira.model.SignModel;
import cn.jalvira.utils.Cmd;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * @describe 签到的日志列表
 */
public class MySignLogFragment extends BaseFragment {

    private MyApplication m_application;

    private MySignAdapter m_adapter;
    private ArrayList<SignModel> m_lists;

    private PullRefreshListView m_listview;

    private Activity m_Context;
    /**
     * Number of rows already loaded, used as the start offset of the next request; reset to 0 by
     * refreshList.
     */
    private int m_nStartRow = 0;
    private int m_nRowCount = 10;

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_Context = getActivity();
        m_lists = new ArrayList<SignModel>();

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);

        // The adapter gets listener so it can report row actions back here by flag and position.
        m_adapter = new MySignAdapter(m_Context, m_lists, R.layout.list_item_sign, listener);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SignModel signModel = m_lists.get(position);
                Intent intent = new Intent(getActivity(), SignLocationMapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("signmodel", signModel);
                intent.putExtras(bundle);
                jumpActivity(intent);

            }
        });

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoad() {
                FetchList();
            }
        });
    }

    @Override
    protected void loadData() {
        refreshList();
    }

    private void refreshList() {
        // Resetting the offset makes onSuccess replace the list instead of appending to it.
        m_nStartRow = 0;
        FetchList();
    }


    public ICustomListener listener = new ICustomListener() {

        @Override
        public void onCustomListener(int flag, Object object, int position) {
            switch (flag) {
                // 进入大图查看界面
                case 0:
                    Intent intent = new Intent(getActivity(), SignBigImageViewActivity.class);
                    intent.putExtra("image", m_lists.get(position).m_szImage);
                    jumpActivity(intent);
                    break;

                default:
                    break;
            }

        }
    };


    /**
     * 列表数据获取
     */
    private void FetchList() {


        ISignResource service = UtilHttpRequest.getISignResource();
        Call<List<SignModel>> call = service.FetchMySignList(m_application.m_szSessionId,
                m_nStartRow, m_nRowCount, 0);

        // The host activity must be a BaseActivity, or this cast throws.
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(ArrayList result) {

                RefreshComplete();
                // Old rows are cleared only when the first page comes back, so they stay visible
                // while a refresh is running.
                if (m_nStartRow == 0) {
                    m_lists.clear();
                }
                // A full page means more may follow. Example: 10 rows keeps load-more on and 7
                // turns it off; if the last page has exactly 10 rows, one more request is needed
                // to find that nothing is left.
                if (result.size() >= m_nRowCount) {
                    m_listview.setHasMoreData(true);

                } else {
                    m_listview.setHasMoreData(false);
                }
                m_lists.addAll(result);
                // Offset grows by the rows received: 0, then 10, then 20.
                m_nStartRow += result.size();
                m_adapter.notifyDataSetChanged();

                updateSuccessView();

            }

            @Override
            public void onFailure(String msg) {
                updateSuccessView();
                RefreshComplete();
                // An empty result on the first page clears the list so old records disappear; an
                // empty later page leaves the loaded rows alone. The error code is compared as its
                // string form.
                if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))
                        && m_nStartRow == 0) {
                    m_lists.clear();
                    m_adapter.notifyDataSetChanged();


                }
            }
        });

    }

    /**
     * 刷新完成
     */
    private void RefreshComplete() {

        // Both the pull-down and load-more indicators are stopped, whichever one started the
        // request.
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel eventBaseModel) {

        boolean bFlag = false;
        if (eventBaseModel.getType() == 1) {

            bFlag = true;
        }

        // & does not short-circuit, so getMsg() is called for every event type and must not be
        // null.
        if (eventBaseModel.getMsg().equals("success") & bFlag) {

            refreshList();
        }

    }


}
