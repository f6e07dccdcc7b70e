/*
 * Shows the local user's saved news items in a pull-to-refresh list, fetched from the server nine
 * rows at a time, and lets the user open an item, remove one from a row popup, remove the checked
 * ones, or remove all. m_lists is shared state: the inner adapter reads it directly for every row,
 * while the fetch and delete callbacks change it and then call notifyDataSetChanged. m_startrow
 * holds the paging offset and m_isRefresh says whether the next successful fetch replaces the list
 * or appends to it. The visibility of m_layoutDel switches selection mode, and getView checks it
 * to show or hide each row's checkbox. The adapter listens on EventBus for HidePopEntity events so
 * that only one row popup stays open.
 */
package cn.jalvira.activity.homePage.collect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.model.HidePopEntity;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.ImsNewsMark;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.ViewHolder;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 我的收藏
 */
public class NewsFavoriteListFragment extends BaseFragment {
    /**
     * Backing data for the list, read directly by MyAdapter; each entry wraps one ImsNews plus its
     * m_bSelected checkbox state.
     */
    private List<ImsNewsMark> m_lists = new ArrayList<ImsNewsMark>();
    private MyAdapter m_adapter;

    private PullRefreshListView m_listview;
    private RelativeLayout m_layoutDel;
    private TextView m_btnCancle, m_btnDelete, m_btnAllDelete;

    private MyApplication m_application;
    /**
     * Offset of the next page to request; it grows by each page's size and drops by one for each
     * single row removed on the server.
     */
    private int m_startrow = 0;
    /**
     * Page size sent with every fetch; a page shorter than this turns off pull-to-load in setMore.
     */
    private int m_rowcount = 9;
    /**
     * True when the next successful fetch should replace m_lists instead of appending to it.
     */
    private boolean m_isRefresh = true;

    /**
     * Starts over from the first page; used by pull-down, the first load, returning from the
     * detail screen and after deletions.
     */
    private void setRefresh() {
        m_startrow = 0;
        m_isRefresh = true;
        FetchFavoriteList();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_adapter = new MyAdapter(getActivity(), m_lists);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = getViewById(R.id.list_news);
        m_layoutDel = getViewById(R.id.layout_del);
        m_btnCancle = getViewById(R.id.button_cancle);
        m_btnDelete = getViewById(R.id.button_delete);
        m_btnAllDelete = getViewById(R.id.button_all_delete);

        m_listview.setAdapter(m_adapter);

        // Pull-down restarts paging from zero, while pull-up keeps m_startrow and only clears
        // m_isRefresh so the results are appended.
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_isRefresh = false;
                FetchFavoriteList();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //创建发布的事件
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsNewsMark imsNewsMark = m_lists.get(position);
                Intent mIntent = new Intent(getActivity(), NewsHistoryViewActivity.class);
                mIntent.putExtra("newsid", imsNewsMark.m_imsNews.m_szNewsID);
                mIntent.putExtra("typemark", "favorite");
                // Request code 33 is matched in onActivityResult, where RESULT_OK reloads the list
                // from the first page.
                startActivityForResult(mIntent, 33);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);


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
                            DeleteAll();
                        }
                    });

                    // Every row is marked before the dialog opens, so checkboxes show as ticked
                    // while the delete bar is visible; both the negative button and cancelling
                    // clear the marks again.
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

                    builder.create();
                    builder.show();
                }
            }
        });

        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the ticked rows so that an empty selection gets a toast instead of a
                // confirm dialog.
                int n = 0;
                for (int i = 0; i < m_lists.size(); i++) {
                    if (m_lists.get(i).m_bSelected == true)
                        n++;
                }
                if (n == 0) {
                    toast("至少选择一条收藏记录进行删除");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除所选收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends one separate delete request per ticked row; each success
                            // removes its own row in DeleteFavourite's callback.
                            for (int i = 0; i < m_lists.size(); i++) {
                                if (m_lists.get(i).m_bSelected == true)
                                    DeleteFavourite(m_lists.get(i).m_imsNews.m_szNewsID + "");
                            }
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            }
        });

        m_btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the bar and redrawing makes getView call setChecked(false) on each row,
                // which through the checkbox listener also clears that row's m_bSelected.
                m_layoutDel.setVisibility(View.GONE);
                m_adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Enters selection mode: the redraw makes getView show a checkbox on every row, ticked from
     * m_bSelected.
     */
    public void setVisible() {
        m_layoutDel.setVisibility(View.VISIBLE);
        m_adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    //--------------------------------------------------------------------------------------
    //接收服务器的数据信息
    //--------------------------------------------------------------------------------------
    public void OnC2SReceivedPacket(CmdPacket RecvPacket) {
        String strXNS = RecvPacket.GetXns();
        String strCMD = RecvPacket.GetCmd();

        if (strXNS.equals("XNS_IM")) {
            if (strCMD.equals("FETCH_FAVORITE")) {
                OnFetchNewsList(RecvPacket);
            }
        }
    }

    //--------------------------------------------------------------------------------------
    //处理服务器返回的数据信息
    //--------------------------------------------------------------------------------------
    //接收到服务器返回的收藏记录
    private void OnFetchNewsList(CmdPacket RecvPacket) {
        // Each such packet adds exactly one row, filled in by the application's m_IMCImpl from the
        // packet contents.
        ImsNewsMark macImsNewsMark = new ImsNewsMark();
        m_application.m_IMCImpl.PopCmdPacketToImsNews(RecvPacket, macImsNewsMark.m_imsNews);

        m_lists.add(macImsNewsMark);
        m_adapter.notifyDataSetChanged();
    }

    /**
     * 获取当前用户的所有的收藏列表
     */
    private void FetchFavoriteList() {
        // The user id, offset and page size are all sent as strings; for example, the first
        // request sends offset "0" and count "9".
        Call<List<ImsNews>> GetFavoriteNewsList = UtilHttpRequest.getINewsResources().GetFavoriteNewsList(m_application.GetLocalUserID() + "", m_startrow + "", m_rowcount + "");
        PolicyViewModel.GetFavoriteNewsList((BaseActivity) getActivity(), GetFavoriteNewsList, new ResultArrayCallBack() {

            @Override
            public void onSuccess(List list) {
                //进行数据转换
                List<ImsNewsMark> lists = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    ImsNewsMark imsNewsMark = new ImsNewsMark();
                    imsNewsMark.m_imsNews = (ImsNews) list.get(i);
                    lists.add(imsNewsMark);
                }

                // Clearing happens only on the first successful page after a refresh and before
                // the new rows are added, so a refresh replaces the list instead of duplicating
                // it.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                //处理界面显示
                updateSuccessView();
                onRefreshComplete();
                // setMore runs on the converted page, so its size decides whether pull-up loading
                // stays enabled.
                setMore(lists);
                // Only a page that StringUtils reports as non-empty is appended and moves the
                // offset; for example, pages of 9 and then 4 rows leave m_startrow at 13 and turn
                // off further loading.
                if (!StringUtils.isEmpty(lists)) {
                    m_lists.addAll(lists);
                    m_startrow += lists.size();
                }
                //刷新适配器
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                //处理界面显示
                updateSuccessView();
                onRefreshComplete();
                // A Cmd.HttpResultEmpty reply on the first page clears the list, so a user with no
                // saved items sees an empty list; on later pages the rows already shown are kept.
                if (msg != null && msg.equals(Cmd.HttpResultEmpty)) {
                    if (m_startrow == 0) {
                        m_lists.clear();
                    }
                }

                m_adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 删除收藏
     */
    private void DeleteFavourite(String newsID) {
        Call<Object> DeleteMyFavouriteInterpretation = UtilHttpRequest.getINewsResources().DeleteMyFavouriteInterpretation(newsID, m_application.GetLocalUserID() + "");
        PolicyViewModel.DeleteMyFavourite((BaseActivity) getActivity(), DeleteMyFavouriteInterpretation, new ResultMapCallBack() {

            @Override
            public void onSuccess(Map<String, Object> params) {
                //处理界面显示
                if (newsID.length() > 0) {
                    for (int i = 0; i < m_lists.size(); i++) {
                        if (newsID.equals(m_lists.get(i).m_imsNews.m_szNewsID + "")) {
                            m_lists.remove(i);
                            // Each removed row moves the offset back by one, so the next page
                            // request matches the server's list after the deletion.
                            m_startrow--;
                            m_layoutDel.setVisibility(View.GONE);
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    m_lists.clear();
                    setRefresh();
                    m_layoutDel.setVisibility(View.GONE);
                    m_adapter.notifyDataSetChanged();
                }
                toast("删除成功");
            }

            @Override
            public void onFailure(String msg) {
                //处理界面显示
                toast("删除失败");

            }
        });
    }

    /**
     * 删除全部的收藏信息
     */
    private void DeleteAll() {
        // Sends only the user id, so the server removes every saved item for this user, not just
        // the rows loaded so far.
        Call<Object> DeleteMyFavouriteNews = UtilHttpRequest.getINewsResources().DeleteMyFavouriteNews(m_application.GetLocalUserID() + "");

        PolicyViewModel.DeleteMyFavourite((BaseActivity) getActivity(), DeleteMyFavouriteNews, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> params) {
                //处理界面显示
                m_lists.clear();
                // Reloads from offset zero after the server-side clear, so the list shows whatever
                // the server still returns.
                setRefresh();
                m_layoutDel.setVisibility(View.GONE);
                m_adapter.notifyDataSetChanged();
                toast("删除成功");
            }

            @Override
            public void onFailure(String msg) {
                //处理界面显示
                toast("删除失败");
            }
        });
    }

    /**
     * Ends both the refresh and the load indicator, because either pull-down or pull-up may have
     * started the fetch.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A null page keeps loading enabled; otherwise a full page of m_rowcount or more keeps pull-up
     * loading on, and a shorter page means the end was reached.
     */
    private void setMore(List lists) {
        if (lists == null) {
            m_listview.setHasMoreData(true);
            return;
        }
        if (lists.size() >= m_rowcount) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 33:
                // Only RESULT_OK triggers a reload; any other result keeps the current rows and
                // offset.
                if (resultCode == getActivity().RESULT_OK) {
                    setRefresh();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the EventBus registration done in the adapter constructor, so the bus stops
        // delivering to this adapter once the fragment is destroyed.
        if (m_adapter != null) {
            EventBus.getDefault().unregister(m_adapter);
        }
        super.onDestroy();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_news_favorite;
    }

    /**
     * Inner class so it can read m_lists and m_layoutDel directly; it also owns the popup that
     * opens from a row's more icon.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * The most recently inflated row popup, the only one the HidePopEntity subscriber can
         * hide.
         */
        private View content;
        private LayoutInflater listContainer;

        public MyAdapter(Context context, List<ImsNewsMark> list) {
            mContext = context;
            listContainer = LayoutInflater.from(context);
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onEventMainThread(HidePopEntity hidePopEntity) {
            if (null != content && content.getParent() != null) {
                if ("-1".equals(hidePopEntity.getId())) {
                    CMTool.hideToolsFast(mContext, content);
                } else {
                    CMTool.hideTools(mContext, content);
                }

            }
        }

        @Override
        public int getCount() {
            return m_lists.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are looked up by position in m_lists each time, so a recycled view always shows the
         * item now at that position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = listContainer.inflate(
                        R.layout.index_news_list, null);
            }

            final ImsNewsMark result = m_lists.get(position);

            final View finalConvertView = convertView;

            TextView txtName = (TextView) ViewHolder.get(convertView, R.id.text_name);
            TextView txtType = (TextView) ViewHolder.get(convertView, R.id.text_type);
            TextView txtTime = (TextView) ViewHolder.get(convertView, R.id.text_time);
            CheckBox ckbDelete = (CheckBox) ViewHolder.get(convertView, R.id.cb_delete);
            ImageView ivMore = ViewHolder.get(convertView, R.id.img_more);

            // The listener is replaced before setChecked runs below, so the setChecked call writes
            // through to the current position's m_bSelected and not to the item the recycled view
            // showed earlier.
            ckbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked == true)
                        m_lists.get(position).m_bSelected = true;
                    else
                        m_lists.get(position).m_bSelected = false;
                }
            });

            // In selection mode the checkbox mirrors the stored flag; otherwise unchecking it also
            // clears the stored flag through the listener above.
            if (m_layoutDel.getVisibility() == View.VISIBLE) {
                ckbDelete.setVisibility(View.VISIBLE);
                ckbDelete.setChecked(m_lists.get(position).m_bSelected);
            } else {
                ckbDelete.setChecked(false);
                ckbDelete.setVisibility(View.GONE);
            }

            txtName.setText(m_lists.get(position).m_imsNews.m_szTitle);

            // When the type equals the fixed value tested here, only the department is shown;
            // otherwise department, province and city are joined with single spaces.
            if (m_lists.get(position).m_imsNews.m_szType.equals("中央")) {
                txtType.setText(m_lists.get(position).m_imsNews.m_szDepartment);
            } else {
                //格式化部分信息
                txtType.setText(String.format("%s %s %s", m_lists.get(position).m_imsNews.m_szDepartment, m_lists.get(position).m_imsNews.m_szProvince, m_lists.get(position).m_imsNews.m_szCity));
            }


            txtTime.setText(CMTool.getFormatedTimeContact(m_lists.get(position).m_imsNews.m_ulAddTime));


            //隐藏更多的操作效果
            EventBus.getDefault().post(new HidePopEntity());


            //更多效果的实现
            ivMore.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    showMore(finalConvertView, result, position);
                }
            });

            return convertView;
        }

        /**
         * Adds an action popup over one row with a cancel-favourite action; the contact action is
         * hidden in this list.
         */
        private void showMore(View convertView, final ImsNewsMark result, final int position) {

            // With EventBus's default delivery on the posting thread, this hides the previous
            // popup before content is reassigned below, so the earlier popup is not left open.
            EventBus.getDefault().post(new HidePopEntity());

            content = this.listContainer.inflate(R.layout.list_item_server_need_more, null);

            // The popup leaves 90dp of the row uncovered; for example, if Dp2Px returns 270 for
            // 90dp, a 1080px wide screen gives a popup 810px wide.
            int width = CMTool.getScreenWidth(mContext) - CMTool.Dp2Px(mContext, 90f);


            content.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) convertView).addView(content);

            CMTool.showTools(mContext, content);
            LinearLayout layoutNoNone = ViewHolder.get(content, R.id.layout_none);
            TextView txtCallPerson = ViewHolder.get(content, R.id.text_contact);
            TextView txtCollect = ViewHolder.get(content, R.id.text_collect);

            //隐藏掉一项
            txtCallPerson.setVisibility(View.GONE);
            txtCollect.setText("取消");


            // Tapping the empty area of the popup only closes it.
            layoutNoNone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                }
            });

            txtCollect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes the popup first, then removes this row's item through the same path
                    // as a single delete.
                    EventBus.getDefault().post(new HidePopEntity());
                    DeleteFavourite(result.m_imsNews.m_szNewsID + "");
                }
            });


        }

    }


}
