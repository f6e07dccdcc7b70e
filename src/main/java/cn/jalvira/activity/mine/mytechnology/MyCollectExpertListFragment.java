/*
 * Shows the current session's favourite experts in a pull-to-refresh list that pages ten rows at a
 * time. Tapping a row opens that expert's detail screen, and a delete bar lets the user remove
 * selected favourites or all of them. refreshList resets the row offset and calls FetchExpertist,
 * which replaces the list only when the offset is zero and otherwise appends, then advances
 * m_nStartRow by the rows received. DeleteFavourite lowers that offset for each removed row.
 * m_showDel is shared with the adapter, and setVisible and the cancel button flip its
 * m_bIs3Visible flag together with the delete bar. Returning from the detail screen always reloads
 * from the first page.
 */
package cn.jalvira.activity.mine.mytechnology;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.technology.ExpertViewActivity;
import cn.jalvira.adapter.TechMyCollectExpertAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ITechnologyResource;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsExpertInfo;
import cn.jalvira.model.ImsShowDel;
import cn.jalvira.utils.Cmd;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.TechnologyViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyCollectExpertListFragment extends BaseFragment {
    private PullRefreshListView m_listview;
    private TechMyCollectExpertAdapter m_adapter;
    private ArrayList<ImsExpertInfo> m_lists;
    private RelativeLayout m_layoutDel;
    private TextView m_btnCancle;
    private TextView m_btnDelete;
    private TextView m_btnAllDelete;
    private Activity m_Context;
    private MyApplication m_application;
    /**
     * Handed to the adapter at construction, so flipping m_bIs3Visible here reaches the adapter
     * after notifyDataSetChanged.
     */
    private ImsShowDel m_showDel;
    /**
     * Server offset for the next page: rows received so far, minus rows deleted locally.
     */
    private int m_nStartRow = 0;
    /**
     * Page size, also the threshold for deciding whether another page may exist.
     */
    private int m_nRowCount = 10;
    /**
     * Tracks setUserVisibleHint and is read only in the empty-result branch of FetchExpertist.
     */
    private boolean m_bIsVisible = false;

    @Override
    protected void initVariables() {
        m_Context = getActivity();
        m_lists = new ArrayList<>();
        m_application = (MyApplication) getActivity().getApplication();
        m_showDel = new ImsShowDel();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = getViewById(R.id.list_view);
        m_layoutDel = getViewById(R.id.layout_del);
        m_btnCancle = getViewById(R.id.button_cancle);
        m_btnDelete = getViewById(R.id.button_delete);
        m_btnAllDelete = getViewById(R.id.button_all_delete);
        // The adapter receives the same m_lists instance, so every add, remove or clear below must
        // be followed by notifyDataSetChanged to redraw.
        m_adapter = new TechMyCollectExpertAdapter(m_Context, m_lists, R.layout.list_item_experts, true, m_showDel);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //隐藏悬浮按钮
                EventBus.getDefault().post(new HidePopEntity("-1"));
                //实例化Intent对象
                ImsExpertInfo info = m_lists.get(position);
                Intent intent = new Intent(getActivity(), ExpertViewActivity.class);
                // The detail screen gets the user ID under "userid" and request code 0;
                // onActivityResult ignores both codes and simply reloads.
                intent.putExtra("userid", info.m_ulUserID);
                //开启Activity
                startActivityForResult(intent, 0);
                //动画
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoad() {
                // Loading more uses the current offset, so after two full pages it requests rows
                // starting at 20.
                FetchExpertist(m_nStartRow, m_nRowCount);
            }
        });
        m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_lists.size() == 0) {
                    toast("没有要删除的收藏信息");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除全部收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An ID of 0 is the delete-all signal, which DeleteFavourite's success
                            // branch turns into clearing the whole list.
                            DeleteFavourite(0);
                        }
                    });
                    // Every row is marked selected before the dialog shows, so the user sees what
                    // will go, and both the negative button and cancel clear the marks again.
                    for (int i = 0; i < m_lists.size(); i++) {
                        m_lists.get(i).m_bSelected = true;
                        m_adapter.notifyDataSetChanged();
                    }
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (int i = 0; i < m_lists.size(); i++) {
                                m_lists.get(i).m_bSelected = false;
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            for (int i = 0; i < m_lists.size(); i++) {
                                m_lists.get(i).m_bSelected = false;
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    //3:创建Dialog
                    builder.create();
                    //4:让dialog显示
                    builder.show();
                }
            }
        });
        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the selected rows, only so that an empty selection shows a toast instead
                // of a dialog.
                int temp = 0;
                //判断是否选中
                for (int i = 0; i < m_lists.size(); i++) {
                    if (m_lists.get(i).m_bSelected) {
                        temp++;
                    }
                }
                if (temp == 0) {
                    toast("至少选择一条收藏记录进行删除");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除所选收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // One request is sent per selected expert, and each success removes
                            // its own row independently of the others.
                            for (int i = 0; i < m_lists.size(); i++) {
                                if (m_lists.get(i).m_bSelected) {
                                    DeleteFavourite(m_lists.get(i).m_ulExpertID);
                                }
                            }
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    //3:创建Dialog
                    builder.create();
                    //4:让dialog显示
                    builder.show();
                }
            }
        });
        m_btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves delete mode by hiding the bar and clearing the shared flag, the reverse
                // of setVisible.
                m_layoutDel.setVisibility(View.GONE);
                m_showDel.m_bIs3Visible = false;
                //更新数据
                m_adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void loadData() {
        refreshList();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    private void refreshList() {
        m_nStartRow = 0;
        FetchExpertist(m_nStartRow, m_nRowCount);
    }

    private void FetchExpertist(final int nStartRow, int nRowCount) {
        ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
        // The session ID comes from a static field on MyApplication, so requests run under
        // whichever session is stored there.
        Call<Object> call = iTechnologyResource.FetchFavoriteExpert(MyApplication.m_szSessionId, nStartRow, nRowCount);
        TechnologyViewModel.FetchFavoriteExpert((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Indicators are stopped first so the list never stays stuck in a refreshing or
                // loading state after a response.
                RefreshComplete();

                // Offset 0 means a fresh load, so old rows are dropped before the new page is
                // added.
                if (nStartRow == 0) {
                    m_lists.clear();
                }
                // A full page suggests more data exists: 10 rows enables further loading, while 7
                // rows disables it.
                if (list.size() >= m_nRowCount) {
                    m_listview.setHasMoreData(true);
                } else {
                    m_listview.setHasMoreData(false);
                }
                m_lists.addAll(list);
                // After pages of 10 and 4 rows the offset becomes 14, so the next load starts at
                // row 14.
                m_nStartRow += list.size();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg) {
                RefreshComplete();
                // Only a failure whose message equals Cmd.HttpResultEmpty is treated as "no rows";
                // any other failure just stops the indicators and keeps the current list.
                if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    updateSuccessView();
                    // The list is cleared only for a first-page request while the fragment is
                    // visible, so an empty later page keeps the rows already shown.
                    if (m_bIsVisible && m_nStartRow == 0) {
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    RefreshComplete();
                }
            }
        });
    }

    /**
     * Ends the refresh and load indicators together, since the same fetch serves both pull
     * gestures.
     */
    private void RefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            m_bIsVisible = true;
        } else {
            m_bIsVisible = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the first page so changes made on the detail screen show up here.
        refreshList();
    }

    /**
     * Public entry into delete mode, the counterpart of the cancel button's handler.
     */
    public void setVisible() {
        m_layoutDel.setVisibility(View.VISIBLE);
        m_showDel.m_bIs3Visible = true;
        //更新数据
        m_adapter.notifyDataSetChanged();
    }

    private void DeleteFavourite(final long szExpertID) {
        ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
        Call<Object> call = iTechnologyResource.DeleteFavoriteExpert(szExpertID, MyApplication.m_szSessionId);
        TechnologyViewModel.DeleteFavorite((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> strings) {
                // A nonzero ID removes only rows carrying that expert ID, while 0 takes the
                // delete-all branch.
                if (szExpertID != 0) {
                    for (int i = 0; i < m_lists.size(); i++) {
                        if (szExpertID == m_lists.get(i).m_ulExpertID) {
                            m_lists.remove(i);
                            // Lowering the offset keeps paging aligned with the server: with 20
                            // rows loaded and one deleted, the next load asks from row 19.
                            m_nStartRow--;
                            m_layoutDel.setVisibility(View.GONE);
                            m_showDel.m_bIs3Visible = false;
                            //更新数据
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Delete-all empties the local list directly instead of refetching.
                    m_lists.clear();
                    m_layoutDel.setVisibility(View.GONE);
                    //更新数据
                    m_adapter.notifyDataSetChanged();
                }
                toast("取消成功");
            }

            // A failed delete leaves the list and the delete bar as they were, with no message.
            @Override
            public void onFailure(String msg) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter holds its own EventBus registration, which is released when the fragment is
        // destroyed.
        m_adapter.unregisterEventBus();
    }
}
