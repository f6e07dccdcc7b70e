/*
 * Lists the user's "service" favorites in a pull-to-refresh list, loaded in pages of 10 from the
 * offset held in m_index, and lets the user delete one row, the selected rows, or all rows.
 * FetchFwtservice sends the page request. On success it clears the list first when m_isRefresh is
 * set, appends the results, advances m_index by the number of rows received, and lets setMore
 * decide whether load-more stays enabled. The delete requests edit m_Lists in their success
 * callbacks and then leave edit mode. positionTemp remembers the row opened in the detail screen,
 * so onActivityResult can remove it when the favorite was cancelled there.
 */
package cn.jalvira.activity.homePage.server;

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
import cn.jalvira.adapter.MyServerCollectListAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.interfaces.IServerResource;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsShowDel;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 我的收藏列表（服务易站）
 */
public class MyServerCollectListFragment extends BaseFragment {

    //控件声明
    private PullRefreshListView m_listview;
    private RelativeLayout m_layoutDel;
    private TextView m_btnCancle;
    private TextView m_btnDelete;
    private TextView m_btnAllDelete;

    //变量声明
    private int m_index = 0;    //当前位置
    /**
     * When true, the next successful fetch empties m_Lists before appending. It is set back to
     * false after that one use, so later pages are appended.
     */
    private boolean m_isRefresh = true; //是否下拉刷新加载
    /**
     * The adapter receives this same instance. This fragment only flips m_bIs2Visible and then
     * calls notifyDataSetChanged to enter or leave edit mode.
     */
    private ImsShowDel m_showDel;

    //数据声明
    private Activity m_Context;
    /**
     * The adapter uses this list directly, so every add, remove or clear is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ServerListEntity> m_Lists;
    private MyServerCollectListAdapter m_Adapter;

    @Override
    protected void initVariables() {
        m_Context = getActivity();
        m_showDel = new ImsShowDel();
        m_Lists = new ArrayList<ServerListEntity>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = getViewById(R.id.list_view);
        m_layoutDel = getViewById(R.id.layout_del);
        m_btnCancle = (TextView) getViewById(R.id.button_cancle);
        m_btnDelete = (TextView) getViewById(R.id.button_delete);
        m_btnAllDelete = (TextView) getViewById(R.id.button_all_delete);
        // Row callbacks arrive through listener with a viewId: 3 for the avatar and 4 for the
        // per-row delete.
        m_Adapter = new MyServerCollectListAdapter(m_Context, m_Lists, R.layout.list_item_server_like, listener, m_showDel);
        m_listview.setAdapter(m_Adapter);

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps m_index, so the request continues after the rows already shown.
                // Clearing m_isRefresh keeps those rows when the results arrive.
                m_isRefresh = false;
                FetchFwtservice();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // Request code 1000 and positionTemp together let onActivityResult remove this row
                // if the detail screen reports the favorite as no longer collected.
                positionTemp = position;
                Intent intent = new Intent(m_Context, ServerDetailActivity.class);
                intent.putExtra("isCollect", true);
                intent.putExtra("id", m_Lists.get(position).rel_Id);
                startActivityForResult(intent, 1000);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });


        m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing loaded, only a toast is shown and no dialog opens.
                if (m_Lists.size() == 0) {
					toast("没有要删除的收藏信息");
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("删除收藏");
                builder.setMessage("删除全部收藏？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteAllFavorite();    //删除全部收藏
                    }
                });
                // Marks every row as selected while the confirm dialog is open. Both the negative
                // button and a dialog cancel clear the marks again. On confirm, DeleteAllFavorite
                // empties the list.
                for (int i = 0; i < m_Lists.size(); i++) {
                    m_Lists.get(i).m_bSelected = true;
                    m_Adapter.notifyDataSetChanged();
                }

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < m_Lists.size(); i++) {
                            m_Lists.get(i).m_bSelected = false;
                            m_Adapter.notifyDataSetChanged();
                        }
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        for (int i = 0; i < m_Lists.size(); i++) {
                            m_Lists.get(i).m_bSelected = false;
                            m_Adapter.notifyDataSetChanged();
                        }
                    }
                });

                builder.create();
                builder.show();
            }
        });

        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the marked rows. With none marked, a toast is shown and no request is
                // sent.
                int nCount = 0;
                for (int i = 0; i < m_Lists.size(); i++) {
                    if (m_Lists.get(i).m_bSelected) {
                        nCount++;
                    }
                }
                if (nCount == 0) {
                    toast("至少选择一条收藏记录进行删除");
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("删除收藏");
                builder.setMessage("删除所选收藏？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each selected row sends its own request and overwrites positionTemp.
                        // Every success response then removes the entry whose rel_Id matches
                        // the deleted id.
                        for (int i = 0; i < m_Lists.size(); i++) {
                            if (m_Lists.get(i).m_bSelected) {
                                positionTemp = i;  //删除成功后用来处理删除条目，避免出现编辑状态删除错位
                                DeleteFavorite(m_Lists.get(i).rel_Id);    //删除收藏
                            }
                        }
                    }
                });
                // A null listener only dismisses the dialog, so the row selections stay as they
                // were.
                builder.setNegativeButton("取消", null);
                builder.create();
                builder.show();
            }
        });

        m_btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves edit mode. The m_bSelected flags on the rows are left as they were.
                m_layoutDel.setVisibility(View.GONE);
                m_showDel.m_bIs2Visible = false;
                m_Adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void loadData() {
        // The first load is always a refresh from offset 0.
        setRefresh();
    }

    /**
     * Requests 10 service favorites starting at m_index, using the session id. For example, after
     * two full pages m_index is 20, so load-more asks for the rows from offset 20.
     */
    public void FetchFwtservice() {
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        Call<List<ServerListEntity>> fetchQuery = iServerResource.FetchFwtfavorite(MyApplication.m_szSessionId, m_index, 10, "service");
        UtilModel.FetchList((BaseActivity) getActivity(), fetchQuery, new ResultArrayCallBackNew<ServerListEntity>() {
            @Override
            public void onSuccess(ArrayList<ServerListEntity> results) {
                // The old rows are cleared only once new data arrives, so a refresh keeps showing
                // them until then.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_Lists.clear();
                }
                onRefreshComplete();
                setMore(results);
                // m_index grows by the rows actually received. For example, 7 rows move it from 20
                // to 27, and setMore has already turned load-more off because 7 is less than 10.
                if (!StringUtils.isEmpty(results)) {
                    m_Lists.addAll(results);
                    m_index += results.size();
                }
                m_Adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String error) {
                onRefreshComplete();
                updateSuccessView();
                // Only an error equal to Cmd.HttpResultEmpty is handled. At offset 0 it empties
                // the list, and at any offset it turns off load-more. Any other error leaves the
                // list unchanged.
                if (null != error) {
                    if (error.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                        if (m_index == 0) {
                            m_Lists.clear();
                            m_Adapter.notifyDataSetChanged();
                        }
                        m_listview.setHasMoreData(false);
                        m_listview.setPullLoadEnabled(false);
                    }
                }
            }
        });
    }

    //下拉刷新
    private void setRefresh() {
        // Starting again from offset 0, together with m_isRefresh, makes the results replace the
        // current list.
        m_index = 0;
        m_isRefresh = true;
        FetchFwtservice();
    }

    /**
     * Both pull-down and load-more use the same callbacks, so all three indicators are reset each
     * time.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int viewId, Object data, int position) {
            switch (viewId) {
                case 3:   //头像的点击事件
                    ServerListEntity serverEntity = (ServerListEntity) data;
                    CMTool.jumpContact(m_Context, serverEntity.id_Creator);
                    break;
                case 4:  //删除item的点击事件
                    // The index is stored before the request. The success callback removes the
                    // row by its id.
                    positionTemp = position;
                    ServerListEntity deleteServerListEntity = m_Lists.get(positionTemp);
                    DeleteFavorite(deleteServerListEntity.rel_Id);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called by the host activity's title-bar button. It shows the delete bar and puts the rows
     * into edit mode.
     */
    public void setVisible() {
        m_layoutDel.setVisibility(View.VISIBLE);
        m_showDel.m_bIs2Visible = true;
        m_Adapter.notifyDataSetChanged();
    }

    /**
     * A null result keeps has-more true and leaves the pull-load setting unchanged. A page of 10
     * or more rows means more may follow. A shorter page means the end is reached: 10 rows keep
     * load-more on, 9 rows turn it off.
     */
    private void setMore(List results) {
        if (null == results) {
            m_listview.setHasMoreData(true);
            return;
        }
        if (results.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    // 删除收藏记录
    private void DeleteFavorite(final String id) {
        // Deletes one favorite by its rel_Id. The response map's "ret" must be "ok" for the list
        // to change, and any other value only shows a toast. onFailure is empty, so a failed
        // request changes nothing and shows no message.
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        Call<Object> call = iServerResource.DeleteFavorite(id, MyApplication.m_szSessionId);
        UtilModel.FetchMap((BaseActivity)getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> results) {
                if (null != results) {
                    String ret = results.get("ret");
                    if (ret.equals("ok")) {
                        // An id of "0" is handled as deleting everything. Any other id removes
                        // only the row with that rel_Id.
                        if (id.equals("0")) {
                            m_Lists.clear();    //删除全部的收藏
                        } else {
                            for (int i = 0; i < m_Lists.size(); i++) {
                                if (id.equals(m_Lists.get(i).rel_Id)) {
                                    m_Lists.remove(i);   //删除一条收藏
                                    // The deleted row no longer exists on the server, so the
                                    // offset shrinks by one to stay aligned. For example, with 20
                                    // rows loaded, deleting one gives 19, and the next load asks
                                    // for offset 19 so no row is skipped.
                                    m_index--;
                                    break;
                                }
                            }
                        }
                        // Any successful delete leaves edit mode, including one in a batch started
                        // from the delete-selected dialog.
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs2Visible = false;
                        m_Adapter.notifyDataSetChanged();
                        toast("取消成功");
                    } else if (ret.equals("exist")) {
                        toast("取消失败");
                    } else {
                        toast("取消失败");
                    }
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    //删除全部
    private void DeleteAllFavorite() {
        // Deletes all favorites of type "service" in one request. On "ok" it empties the list and
        // leaves edit mode; any other "ret" value only shows a toast, and onFailure does nothing.
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        Call<Object> call = iServerResource.DeleteAllFavorite("service", MyApplication.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> results) {
                if (null != results) {
                    String ret = results.get("ret");
                    if (ret.equals("ok")) {
                        m_Lists.clear();    //清空数据
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs2Visible = false;
                        m_Adapter.notifyDataSetChanged();
                        toast("取消成功");

                    } else if (ret.equals("exist")) {
                        toast("取消失败");
                    } else {
                        toast("取消失败");
                    }
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /*
     * 处理当在服务收藏页面的详情页面取消收藏后刷新列表
     */
    private int positionTemp = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1000) {
            // A missing "m_bIsCollection" extra defaults to true, which keeps the row. Only an
            // explicit false removes the row at positionTemp and reduces m_index by one, matching
            // the single-row delete.
            boolean isCollection = data.getBooleanExtra("m_bIsCollection", true);
            if (!isCollection) {
                m_Lists.remove(positionTemp);
                m_index--;
                m_Adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

}
