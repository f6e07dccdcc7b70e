/*
 * Shows the attendees of one meeting as a table with a locked header row and name column, and lets
 * the user narrow it by attendance status, sign-in day and whether the attendee was invited. The
 * meeting id and the number of meeting days come from the launching intent. loadData and every
 * filter choice call FetchList, which sends the shared type, day and major filters for that
 * meeting and, on success, replaces m_lists and rebuilds the table through initTab, with columns
 * picked by type. Each filter header opens a popup built by ShowPopupWindowWithoutICON, which
 * highlights the row last chosen for that filter. Choosing a status also resets or locks the other
 * filters, and the day filter opens only while the signed-in status is selected.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.adapter.ChoosePopupAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.MeetingManage;
import cn.jalvira.utils.CMTool;
import cn.jalvira.view.MypopupWindow;
import cn.jalvira.viewModel.MeetingViewModel;
import cn.jalvira.viewModel.UtilModel;

import com.rmondjone.locktableview.DisplayUtil;
import com.rmondjone.locktableview.LockTableView;
import com.rmondjone.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：参会人员管理
 */
public class MeetingSignListActivity extends BaseActivity {
    private LinearLayout mContentView;
    /**
     * Holds the rows of the last successful fetch. FetchList refills it and initTab reads it, so
     * it always matches the filters of the most recent successful request.
     */
    private List<MeetingManage> m_lists;
    private String m_meetingid;
    private LinearLayout m_llState, m_llSignTime, m_llSignType;
    private TextView m_tv1, m_tv2, m_tv3, m_tv4, m_tv5;
    private TextView m_tvState, m_tvTime, m_tvType;
    /**
     * These three positions remember the popup row last chosen for status, day and invitation.
     * Each is passed to ChoosePopupAdapter when its popup opens, and each stays -1 until the user
     * first picks from that popup.
     */
    private int m_statePos = -1;
    private int m_timePos = -1;
    private int m_typePos = -1;
    private LinearLayout m_layoutHead;
    /**
     * Number of meeting days taken from the intent. It sets how many 第N天 rows the day popup
     * offers.
     */
    private int m_days;//多少天

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_sign_list;
    }

    @Override
    protected void initVariables() {
        m_lists = new ArrayList<>();
        m_meetingid = getIntent().getStringExtra("meetingid");
		// Defaults to 1 when the caller passes no days extra, so the day popup still offers one
		// day besides 全部.
		m_days = getIntent().getIntExtra("days", 1);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("参会人员管理");
        mContentView = (LinearLayout) findViewById(R.id.contentView);

        m_tv5 = (TextView) findViewById(R.id.tv_5);
        m_tv4 = (TextView) findViewById(R.id.tv_4);
        m_tv3 = (TextView) findViewById(R.id.tv_3);
        m_tv2 = (TextView) findViewById(R.id.tv_2);
        m_tv1 = (TextView) findViewById(R.id.tv_1);

        m_tvState = (TextView) findViewById(R.id.tv_state);
        m_tvTime = (TextView) findViewById(R.id.tv_time);
        m_tvType = (TextView) findViewById(R.id.tv_type);

        m_layoutHead = (LinearLayout) findViewById(R.id.layout_head);
        m_llSignType = (LinearLayout) findViewById(R.id.ll_sign_type);
        m_llSignTime = (LinearLayout) findViewById(R.id.ll_sign_time);
        m_llState = (LinearLayout) findViewById(R.id.ll_state);
        // Screen metrics are copied into DisplayUtil here, while the views are set up, before any
        // table is built from fetched data.
        initDisplayOpinion();

        //签到状态点击事件
        m_llState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup rows are rebuilt on every click. Each m_nId equals the type code that
                // the matching switch case below sends, for example row 1 (待报名) carries 4 and sets
                // type = 4.
                final List<BasePopUpWindowModel> list = new ArrayList<>();
                BasePopUpWindowModel mm0 = new BasePopUpWindowModel();
                mm0.m_szName = "全部";
                mm0.m_nId = 0;
                list.add(mm0);

                BasePopUpWindowModel mm1 = new BasePopUpWindowModel();
                mm1.m_szName = "待报名";
                mm1.m_nId = 4;
                list.add(mm1);

                BasePopUpWindowModel mm2 = new BasePopUpWindowModel();
                mm2.m_szName = "待审核";
                mm2.m_nId = 1;
                list.add(mm2);

                BasePopUpWindowModel mm3 = new BasePopUpWindowModel();
                mm3.m_szName = "待签到";
                mm3.m_nId = 2;
                list.add(mm3);

                BasePopUpWindowModel mm4 = new BasePopUpWindowModel();
                mm4.m_szName = "已签到";
                mm4.m_nId = 3;
                list.add(mm4);

                BasePopUpWindowModel mm5 = new BasePopUpWindowModel();
                mm5.m_szName = "审核未通过";
                mm5.m_nId = 5;
                list.add(mm5);

                ShowPopupWindowWithoutICON("state", m_layoutHead, list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                        // The switch goes by row index, not by m_nId. Reordering the rows above
                        // without changing these cases would send the wrong type.
                        m_statePos = index;
                        switch (index) {
                            case 0: //全部
                                m_tvState.setText("状态");
                                // Every status except 已签到 clears the day filter back to -1 and its
                                // popup position to 0, because the day popup refuses to open
                                // unless type is 3. A day chosen under 已签到 would otherwise keep
                                // filtering after the status changes.
                                type = 0;
                                day = -1;
                                m_tvTime.setText("签到时间");
                                m_timePos = 0;
                                m_llSignType.setClickable(true);
                                break;
                            case 1://待报名
                                m_tvState.setText(list.get(index).m_szName);
                                type = 4;
                                day = -1;
                                m_tvTime.setText("签到时间");
                                m_timePos = 0;
                                // 待报名 disables the invitation header and resets its filter to all
                                // (major "" and position 0). The other cases make the header
                                // clickable again.
                                m_llSignType.setClickable(false);
                                m_typePos = 0;
                                major = "";
                                m_tvType.setText("是否为邀请参会");
                                break;
                            case 2: //待审核
                                m_tvState.setText(list.get(index).m_szName);
                                type = 1;
                                day = -1;
                                m_tvTime.setText("签到时间");
                                m_timePos = 0;
                                m_llSignType.setClickable(true);
                                break;
                            case 3://待签到
                                m_tvState.setText(list.get(index).m_szName);
                                type = 2;
                                day = -1;
                                m_tvTime.setText("签到时间");
                                m_timePos = 0;
                                m_llSignType.setClickable(true);
                                break;
                            case 4://已签到
                                m_tvState.setText(list.get(index).m_szName);
                                // Only this case keeps the current day filter and its label, so
                                // switching to 已签到 keeps a day chosen earlier under the same
                                // status.
                                type = 3;
                                m_llSignType.setClickable(true);
                                break;
                            case 5://审核未通过
                                m_tvState.setText(list.get(index).m_szName);
                                type = 5;
                                day = -1;
                                m_tvTime.setText("签到时间");
                                m_timePos = 0;
                                m_llSignType.setClickable(true);
                                break;
                        }
                        // For row 0 the header keeps the generic 状态 label set in the switch. Any
                        // other row shows the chosen status name.
                        if (index != 0) {
                            m_tvState.setText(list.get(index).m_szName);
                        }
                        refreshData();
                    }
                });
            }
        });

        //签到时间点击事件
        m_llSignTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //计算共几天,动态显示
                if (type != 3) {
                    CMTool.toast("非已签到状态,不可筛选签到时间!");
                    return;
                }
                final List<BasePopUpWindowModel> list = new ArrayList<>();
                BasePopUpWindowModel mm0 = new BasePopUpWindowModel();
                mm0.m_szName = "全部";
                mm0.m_nId = -1;
                list.add(mm0);
                int nCnt = 0;
                nCnt = m_days;
                // Day rows use zero-based ids after the 全部 row, whose id is -1. With m_days = 3
                // the list is 全部(-1), 第1天(0), 第2天(1), 第3天(2).
                for (int i = 0; i < nCnt; i++) {
                    BasePopUpWindowModel mm = new BasePopUpWindowModel();
                    mm.m_szName = "第" + (i + 1) + "天";
                    mm.m_nId = i;
                    list.add(mm);
                }
                ShowPopupWindowWithoutICON("time", m_layoutHead, list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                        m_timePos = index;
                        if (index == 0) {
                            m_tvTime.setText("签到时间");
                        } else {
                            m_tvTime.setText(list.get(index).m_szName);
                        }
                        // day takes the row's id, not its index. Picking 第2天 at index 2 sends day
                        // = 1, and 全部 sends -1.
                        day = list.get(index).m_nId;
                        refreshData();
                    }
                });
            }
        });

        //邀请
        m_llSignType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<BasePopUpWindowModel> list = new ArrayList<>();
                BasePopUpWindowModel mm0 = new BasePopUpWindowModel();
                mm0.m_szName = "全部";
                mm0.m_nId = -1;
                list.add(mm0);

                BasePopUpWindowModel mm1 = new BasePopUpWindowModel();
                mm1.m_szName = "是";
                mm1.m_nId = 0;
                list.add(mm1);

                BasePopUpWindowModel mm2 = new BasePopUpWindowModel();
                mm2.m_szName = "否";
                mm2.m_nId = 1;
                list.add(mm2);

                ShowPopupWindowWithoutICON("type", m_layoutHead, list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                        // major is set by row index, not by m_nId. Index 1 (是) sends "1", index 2
                        // (否) sends "0", and 全部 sends "" to drop the filter.
                        m_typePos = index;
                        switch (index) {
                            case 0:
                                major = "";
                                m_tvType.setText("是否为邀请参会");
                                break;
                            case 1:
                                major = "1";
                                m_tvType.setText(list.get(index).m_szName);
                                break;
                            case 2:
                                major = "0";
                                m_tvType.setText(list.get(index).m_szName);
                                break;
                        }
                        refreshData();
                    }
                });
            }
        });


    }

    /**
     * Status filter code sent to the server, and also the column layout chosen in initTab: 0 all,
     * 1 pending review, 2 pending sign-in, 3 signed in, 4 pending signup, 5 review rejected.
     */
    private int type = 0; //筛选条件
    /**
     * Day filter: the zero-based day index, or -1 for all days. It starts at -1, so the first load
     * sends no day filter, the same as the 全部 choices.
     */
    private int day = -1; //筛选时间条件
    /**
     * Invitation filter: "" for all, "1" for 是, "0" for 否.
     */
    private String major = "";

    private void refreshData() {
        FetchList();
    }

    private void FetchList() {
        // The request carries the current type, day and major, so every caller must update those
        // fields before calling. With the initial values (0, -1, "") the first load asks for all
        // attendees on all days.
        MeetingViewModel.FechMeetingPlaceList(this,
                UtilHttpRequest.getIMeetingResources().FechMeetingManageMentList(m_meetingid,
                        type, day, major), new ResultArrayCallBack<MeetingManage>() {
                    @Override
                    public void onSuccess(List<MeetingManage> data) {
                        // The list is cleared before the new rows are added, so the table never
                        // mixes results from two filter choices. initTab(type) runs only after the
                        // list is refilled because it reads m_lists.
                        m_lists.clear();
                        m_lists.addAll(data);
                        initTab(type);
                        updateSuccessView();
                    }

                    @Override
                    public void onFailure(String msg) {
                        // On failure m_lists and the table built earlier are left unchanged. Only
                        // the loading state is closed.
                        updateSuccessView();
                    }
                });
    }


    @Override
    protected void loadData() {
        // The first load uses the default filters, so the table opens on the 全部 layout.
        FetchList();
    }

    private void FetchNumber() {
        UtilModel.FetchMap(this,
                UtilHttpRequest.getIMeetingResources().FetchMeetingStatistical("" + m_meetingid),
                new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        int n = Integer.parseInt("" + map.get("invitationCount"));
                        int n1 = Integer.parseInt("" + map.get("totalSigninCount"));
                        int n2 = Integer.parseInt("" + map.get("signupcount"));
                        int n3 = Integer.parseInt("" + map.get("helpsignupcount"));
                        int n4 = Integer.parseInt("" + map.get("uncheckcount"));
                        m_tv1.setText("邀请人数：" + n + "人");
                        m_tv2.setText("报名人数：" + n2 + "人");
                        m_tv3.setText("签到人数：" + n1 + "人");
                        m_tv4.setText("代报名人数：" + n3 + "人");
                        m_tv5.setText("未审核人数：" + n4 + "人");
                    }

                    @Override
                    public void onFailure(String msg) {
                        m_tv1.setText("邀请人数：0人");
                        m_tv2.setText("报名人数：0人");
                        m_tv3.setText("签到人数：0人");
                        m_tv4.setText("代报名人数：0人");
                        m_tv5.setText("未审核人数：0人");
                    }
                });
    }

    /**
     * Builds a header row plus one row per entry of m_lists, with columns chosen by nTag (the
     * current type). The header row must be first in listData because the table treats row 0 as
     * the locked title row.
     */
    private void initTab(int nTag) {
        //1.准备好表格中的数据，注意：数据的第一行一定是表头的标题名称
        //表头
        ArrayList<String> mFirstRow = new ArrayList<>();

        //List包含的是每一行的所有数据
        ArrayList<ArrayList<String>> listData = new ArrayList<>();
        // Layouts with the same nTag code as the status filter show one time column suited to that
        // status: signup time for 1, audit time for 2 and 5, sign-in time for 3, invitation time
        // for 4. Only the 全部 layout (0) also shows a status column and all three times.
        switch (nTag) {
            case 0://全部
                mFirstRow.add("姓名");
                mFirstRow.add("状态");
                mFirstRow.add("手机");
                mFirstRow.add("单位");
                mFirstRow.add("地区");
                mFirstRow.add("报名时间");
                mFirstRow.add("审核时间");
                mFirstRow.add("签到时间");

                listData.add(mFirstRow);

                for (int i = 0; i < m_lists.size(); i++) {
                    int nStatus = m_lists.get(i).getStatus();
                    ArrayList<String> secondRow = new ArrayList<>();
                    secondRow.add((i + 1) + "　" + m_lists.get(i).getName());

                    // Status codes in the data differ from the filter codes: -1 rejected, 0
                    // pending signup, 1 pending review, 2 pending sign-in, 3 signed in.
                    switch (nStatus) {
                        case -1:
                            secondRow.add("审核未通过");
                            break;
                        case 0:
                            secondRow.add("待报名");
                            break;
                        case 1:
                            secondRow.add("待审核");
                            break;
                        case 2:
                            secondRow.add("待签到");
                            break;
                        case 3:
                            secondRow.add("已签到");
                            break;
                    }

                    secondRow.add(m_lists.get(i).getMobile());
                    secondRow.add(m_lists.get(i).getCompany());
                    secondRow.add(m_lists.get(i).getRegion());
                    secondRow.add(m_lists.get(i).getSignupTime());
                    secondRow.add(m_lists.get(i).getAuditTime());
                    secondRow.add(m_lists.get(i).getSigninTime());
                    listData.add(secondRow);
                }
                break;
            case 1: {
                mFirstRow.add("姓名");
                mFirstRow.add("报名时间");
                mFirstRow.add("手机");
                mFirstRow.add("单位");
                mFirstRow.add("地区");

                listData.add(mFirstRow);

                for (int i = 0; i < m_lists.size(); i++) {
                    int nStatus = m_lists.get(i).getStatus();
                    ArrayList<String> secondRow = new ArrayList<>();
                    secondRow.add((i + 1) + "　" + m_lists.get(i).getName());


                    secondRow.add(m_lists.get(i).getSignupTime());
                    secondRow.add(m_lists.get(i).getMobile());
                    secondRow.add(m_lists.get(i).getCompany());
                    secondRow.add(m_lists.get(i).getRegion());
                    listData.add(secondRow);
                }
                break;
            }
            case 2:
                mFirstRow.add("姓名");
                mFirstRow.add("审核时间");
                mFirstRow.add("手机");
                mFirstRow.add("单位");
                mFirstRow.add("地区");

                listData.add(mFirstRow);
                for (int i = 0; i < m_lists.size(); i++) {
                    int nStatus = m_lists.get(i).getStatus();
                    ArrayList<String> secondRow = new ArrayList<>();
                    secondRow.add((i + 1) + "　" + m_lists.get(i).getName());


                    secondRow.add(m_lists.get(i).getAuditTime());
                    secondRow.add(m_lists.get(i).getMobile());
                    secondRow.add(m_lists.get(i).getCompany());
                    secondRow.add(m_lists.get(i).getRegion());
                    listData.add(secondRow);
                }
                break;
            case 3:
                mFirstRow.add("姓名");
                mFirstRow.add("签到时间");
                mFirstRow.add("手机");
                mFirstRow.add("单位");
                mFirstRow.add("地区");

                listData.add(mFirstRow);
                for (int i = 0; i < m_lists.size(); i++) {
                    int nStatus = m_lists.get(i).getStatus();
                    ArrayList<String> secondRow = new ArrayList<>();
                    secondRow.add((i + 1) + "　" + m_lists.get(i).getName());


                    secondRow.add(m_lists.get(i).getSigninTime());
                    secondRow.add(m_lists.get(i).getMobile());
                    secondRow.add(m_lists.get(i).getCompany());
                    secondRow.add(m_lists.get(i).getRegion());
                    listData.add(secondRow);
                }
                break;
            case 4:
                mFirstRow.add("姓名");
                mFirstRow.add("邀请时间");
                mFirstRow.add("手机");
                mFirstRow.add("单位");
                mFirstRow.add("地区");

                listData.add(mFirstRow);

                for (int i = 0; i < m_lists.size(); i++) {
                    int nStatus = m_lists.get(i).getStatus();
                    ArrayList<String> secondRow = new ArrayList<>();
                    secondRow.add((i + 1) + "　" + m_lists.get(i).getName());


                    secondRow.add(m_lists.get(i).getInvitationTime());
                    secondRow.add(m_lists.get(i).getMobile());
                    secondRow.add(m_lists.get(i).getCompany());
                    secondRow.add(m_lists.get(i).getRegion());
                    listData.add(secondRow);
                }
                break;
            case 5:
                mFirstRow.add("姓名");
                mFirstRow.add("审核时间");
                mFirstRow.add("手机");
                mFirstRow.add("单位");
                mFirstRow.add("地区");

                listData.add(mFirstRow);

                for (int i = 0; i < m_lists.size(); i++) {
                    int nStatus = m_lists.get(i).getStatus();
                    ArrayList<String> secondRow = new ArrayList<>();
                    secondRow.add((i + 1) + "　" + m_lists.get(i).getName());


                    secondRow.add(m_lists.get(i).getAuditTime());
                    secondRow.add(m_lists.get(i).getMobile());
                    secondRow.add(m_lists.get(i).getCompany());
                    secondRow.add(m_lists.get(i).getRegion());
                    listData.add(secondRow);
                }
                break;
        }

        //2.创建LockTableView对象
        //注意：this、mContentView参数请勿随意改动
        final LockTableView mLockTableView = new LockTableView(this, mContentView, listData);
        //3.对表格进行相关配置
        Log.e("表格加载开始", "当前线程：" + Thread.currentThread());

        // Locking the first row and first column keeps the headers and the numbered name column in
        // view while the body scrolls in either direction. The 无 string fills any cell whose value
        // is null.
        mLockTableView
                .setLockFristColumn(true) //是否锁定第一列
                .setLockFristRow(true) //是否锁定第一行
                .setMaxColumnWidth(120) //列最大宽度
                .setMinColumnWidth(30) //列最小宽度
                .setMinRowHeight(15)//行最小高度
                .setMaxRowHeight(30)//行最大高度
                .setTextViewSize(12) //单元格字体大小
                .setFristRowBackGroudColor(R.color.table_head)//表头背景色
                .setTableHeadTextColor(R.color.blue_color) //表头字体颜色
                .setTableContentTextColor(R.color.tvc3) //单元格字体颜色
                .setNullableString("无") //空值替换值
                .setTableViewListener(new LockTableView.OnTableViewListener() {
                    //设置横向滚动监听
                    @Override
                    public void onTableViewScrollChange(int x, int y) {
                    }
                })
                .setTableViewRangeListener(new LockTableView.OnTableViewRangeListener() {
                    //设置横向滚动到达左右边界监听
                    @Override
                    public void onLeft(HorizontalScrollView view) {
                    }

                    @Override
                    public void onRight(HorizontalScrollView view) {
                    }
                })
                .setOnLoadingListener(new LockTableView.OnLoadingListener() {
                    //设置加载监听,表格在滚动到底部和顶部时会有相应的回调
                    @Override
                    public void onRefresh(final XRecyclerView mXRecyclerView, final ArrayList<ArrayList<String>> tableDatas) {
                        //刷新加载(替换表格数据)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                /*********模拟新的数据*********/
                                ArrayList<ArrayList<String>> newDatas = new ArrayList<>();

                                //第一行：
                                ArrayList<String> mFirstRow = new ArrayList<>();
                                mFirstRow.add("标题");
                                for (int i = 0; i < 10; i++) {
                                    mFirstRow.add("标题" + i);
                                }
                                newDatas.add(mFirstRow);
                                //后面每一行的数据：
                                for (int i = 0; i < 20; i++) {
                                    ArrayList<String> mRow = new ArrayList<>();
                                    mRow.add("标题" + i);
                                    for (int j = 0; j < 10; j++) {
                                        mRow.add("数据" + j);
                                    }
                                    newDatas.add(mRow);
                                }

                                // The refresh callback replaces the whole table with a freshly
                                // built header row plus 20 rows of 11 cells, then ends the refresh
                                // spinner.
                                mLockTableView.setTableDatas(newDatas);

                                //结束刷新
                                mXRecyclerView.refreshComplete();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onLoadMore(final XRecyclerView mXRecyclerView, final ArrayList<ArrayList<String>> mTableDatas) {
                        //数据加载("模拟加载10条数据 最多模拟5次")
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Each load-more call appends 10 rows while the table holds at
                                // most 60 rows. The 21 rows left by a refresh grow to 31, 41, 51
                                // and 61, after which the next call marks the list as having no
                                // more.
                                if (mTableDatas.size() <= 60) {
                                    for (int i = 0; i < 10; i++) {
                                        ArrayList<String> MoreData = new ArrayList<>();
                                        MoreData.add("标题" + (mTableDatas.size() - 1));
                                        for (int j = 0; j < 10; j++) {
                                            MoreData.add("数据" + j);
                                        }
                                        mTableDatas.add(MoreData);
                                    }
                                    mLockTableView.setTableDatas(mTableDatas);
                                } else {
                                    mXRecyclerView.setNoMore(true);
                                }
                                //结束加载
                                mXRecyclerView.loadMoreComplete();
                            }
                        }, 1000);
                    }
                })
                .setOnItemClickListenter(new LockTableView.OnItemClickListenter() {
                    //设置表格点击事件监听
                    @Override
                    public void onItemClick(View item, int position) {
                        // The click position is only logged. Rows do not open anything.
                        Log.e("点击事件", "" + position);
                    }
                })
                .setOnItemLongClickListenter(new LockTableView.OnItemLongClickListenter() {
                    //设置表格长按事件监听
                    @Override
                    public void onItemLongClick(View item, int position) {
                        Log.e("长按事件", "" + position);
                    }
                })
                .setOnItemSeletor(R.color.transparent) //设置点击后单元格的颜色
                .show(); //显示表格,此方法必须调用

        //4.表格实用方法
        //禁用下拉刷新
        mLockTableView.getTableScrollView().setPullRefreshEnabled(false);
        //禁用上拉加载更多
        mLockTableView.getTableScrollView().setLoadingMoreEnabled(false);
        //更换默认的刷新样式
        mLockTableView.getTableScrollView().setRefreshProgressStyle(4);
        //获取每列最大宽度集合(dp)
        Log.e("每列最大宽度(dp)", mLockTableView.getColumnMaxWidths().toString());
        //获取每行最大高度集合(dp)
        Log.e("每行最大高度(dp)", mLockTableView.getRowMaxHeights().toString());
        //获取表格所有的滚动视图
        Log.e("表格所有的滚动视图", mLockTableView.getScrollViews().toString());
        //获取表格头部固定视图(锁列)
        Log.e("表格头部固定视图(锁列)", mLockTableView.getLockHeadView().toString());
        //获取表格头部固定视图(不锁列)
        Log.e("表格头部固定视图(不锁列)", mLockTableView.getUnLockHeadView().toString());
    }

    /**
     * Copies the density, density dpi and screen size into DisplayUtil's static fields, in pixels
     * and, through px2dip, in dp.
     */
    private void initDisplayOpinion() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DisplayUtil.density = dm.density;
        DisplayUtil.densityDPI = dm.densityDpi;
        DisplayUtil.screenWidthPx = dm.widthPixels;
        DisplayUtil.screenhightPx = dm.heightPixels;
        DisplayUtil.screenWidthDip = DisplayUtil.px2dip(getApplicationContext(), dm.widthPixels);
        DisplayUtil.screenHightDip = DisplayUtil.px2dip(getApplicationContext(), dm.heightPixels);
    }

    /**
     * Shows a choice list under the given view. szTag must be "state", "time" or "type" so the
     * adapter gets the matching remembered position, and listener receives the tapped row index
     * into list.
     */
    public void ShowPopupWindowWithoutICON(final String szTag, View view,
                                           final List<BasePopUpWindowModel> list, final AdapterView.OnItemClickListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        RelativeLayout layoutPopup = (RelativeLayout) layoutInflater.inflate(R.layout.popupwindow_palace, null);
        ListView listView = (ListView) layoutPopup.findViewById(R.id.list_view);
        ChoosePopupAdapter simpleAdapter = null;
        // Measuring with 0, 0 (unspecified size) gives the inflated layout its natural size before
        // it goes into the popup.
        layoutPopup.measure(0, 0);
        switch (szTag) {
            case "state":
                simpleAdapter = new ChoosePopupAdapter(this, list, R.layout.list_item_popupwind_palace, m_statePos);
                break;
            case "time":
                simpleAdapter = new ChoosePopupAdapter(this, list, R.layout.list_item_popupwind_palace, m_timePos);
                break;
            case "type":
                simpleAdapter = new ChoosePopupAdapter(this, list, R.layout.list_item_popupwind_palace, m_typePos);
                break;
        }
        listView.setAdapter(simpleAdapter);
        // The popup is created at half the window width, then resized to match the parent at both
        // sizes. The translucent background fills the area below the anchor, and a tap on it
        // reaches layoutPopup's click listener.
        final MypopupWindow m_popupWindow = new MypopupWindow(layoutPopup, CMTool.getWindowsWidth(this)/2, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        m_popupWindow.setFocusable(true);
        // 0x33000000 is black at low alpha in ARGB, so the screen behind the popup is dimmed
        // rather than hidden.
        m_popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        m_popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        m_popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        int nWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int nWidthPop = m_popupWindow.getWidth();
        int nHeight = m_layoutTitle.getHeight();
        int nHeightPop = m_popupWindow.getHeight();
        // The popup opens just below the head layout passed in by each filter, so the table behind
        // it shows through the dimmed area.
        m_popupWindow.showAsDropDown(view);// 参数view为弹窗定位所相对的view

        // A tap on the popup root, outside the list rows, closes the popup without choosing a row
        // or changing any filter.
        layoutPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupWindow.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the caller's listener runs, so a listener that
                // refetches data or opens another popup does not leave this one on screen.
                m_popupWindow.dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });

    }

}
