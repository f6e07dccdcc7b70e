/*
 * Shows one of seven meeting participant lists, chosen by the "type" extra, as a table with a
 * locked header row and first column, filtered by status, meeting day and whether the member was
 * invited. initVariables reads the launch extras; initViews sets the title, builds the three popup
 * option lists with their click handlers, and may preset the status and day filters; loadData
 * fetches with those filters. Each popup pick updates the shared filter fields type, day and major
 * and calls FetchList, which picks a request by list kind and sends the meeting id with those
 * three filters. On success the result replaces m_lists, initTab rebuilds the table with fixed
 * columns chosen by the current status filter plus extra columns read from JSON, and the title
 * count becomes the result size. The saved popup positions are handed back to the popup adapter
 * each time a popup reopens.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.adapter.ChoosePopupAdapter;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.model.BasePopUpWindowModel;
import cn.jalvira.model.MeetingManage;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.MypopupWindow;
import cn.jalvira.viewModel.MeetingViewModel;

import com.rmondjone.locktableview.DisplayUtil;
import com.rmondjone.locktableview.LockTableView;
import com.rmondjone.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Overrides initVariables, initViews, loadData and getMainLayout from BaseActivity; initViews
 * reads m_type and m_num, so the extras must already be read when it runs.
 */
public class MeetingStatisticsActivity extends BaseActivity {

    /**
     * Number of meeting days from the "days" extra, default 1; it sizes the day options in m_list2
     * and caps the default day chosen for the sign-in lists.
     */
    private int m_days;
    /**
     * Meeting id from the "meetingid" extra, passed as the first argument to every list request.
     */
    private String m_meetingid;
    private TextView m_tv1;
    /**
     * Row passed to the status popup adapter; -1 means none yet, and it is set to the tapped
     * position on each pick.
     */
    private int m_statePos = -1;
    private TextView m_tv2;
    private TextView m_tv3;
    private ImageView m_iv1;
    private ImageView m_iv2;
    /**
     * Row passed to the day popup adapter; -1 until set, 0 after resetTv2 (the "全部" row), or the
     * row of the default day chosen in initListDatas.
     */
    private int m_timePos = -1;
    /**
     * Row passed to the invitation popup adapter; -1 until set, and reset to 0 when the status
     * filter switches to "待报名".
     */
    private int m_typePos = -1;
    /**
     * Count shown in the title, first from the "num" extra and then the size of each successful
     * result; initViews and updateTitle call equals on it, so it must not be null when m_type is 1
     * to 7.
     */
    private String m_num;
    private LinearLayout m_ll1;
    private LinearLayout m_ll2;
    private LinearLayout m_ll3;
    private LinearLayout m_contentView;
    /**
     * Status filter id sent to the server and also the key initTab uses to pick its fixed columns;
     * 0 means all, and initListDatas presets it to 4, 3 or 2 for list kinds 3, 5 and 6.
     */
    private int type = 0;
    /**
     * Day filter sent to the server: -1 for all days, otherwise a zero-based day index matching
     * the m_nId values in m_list2.
     */
    private int day = -1;
    /**
     * Invitation filter sent to the server: "" for all, "1" for the "是" row and "0" for the "否"
     * row.
     */
    private String major = "";
    /**
     * Options of the status popup, rebuilt per list kind in initListDatas; each m_nId is the
     * status id copied into type when that row is picked.
     */
    List<BasePopUpWindowModel> m_list1 = new ArrayList<>();
    /**
     * Options of the day popup: "全部" with id -1 followed by one row per meeting day with ids 0 to
     * m_days - 1.
     */
    List<BasePopUpWindowModel> m_list2 = new ArrayList<>();
    /**
     * Options of the invitation popup in fixed order 全部, 是, 否; the handler maps positions, not
     * these ids, to major.
     */
    List<BasePopUpWindowModel> m_list3 = new ArrayList<>();
    /**
     * List kind 1 to 7 from the "type" extra; it picks the title, the request method, which filter
     * cells are shown and how extra columns are built.
     */
    private int m_type;
    /**
     * Filter bar holding the three filter cells; every popup drops down below it, and list kind 3
     * hides it entirely.
     */
    private LinearLayout m_layoutHead;
    /**
     * JSON object string from the "ticketSetting" extra; for list kinds other than 1 and 3 its
     * keys become the extra column headers and its key order drives the extra cells of each row.
     */
    private String m_ticketSetting;
    /**
     * Members from the latest successful request; cleared and refilled before each table rebuild.
     */
    private List<MeetingManage> m_lists;
    /**
     * Meeting start time string from the "startTime" extra, turned into milliseconds by
     * CMTool.getFormatedTimes to work out which meeting day today is.
     */
    private String m_startTime;

    /**
     * Reads all launch extras into fields; m_lists is created here so the success callback can
     * clear and fill it without a null check.
     */
    @Override
    protected void initVariables() {
        m_lists = new ArrayList<>();
        m_meetingid = getIntent().getStringExtra("meetingid");
        // days and type fall back to 1 when absent, while the string extras stay null if not
        // passed.
        m_days = getIntent().getIntExtra("days", 1);
        m_type = getIntent().getIntExtra("type", 1);
        m_num = getIntent().getStringExtra("num");
        m_ticketSetting = getIntent().getStringExtra("ticketSetting");
        m_startTime = getIntent().getStringExtra("startTime");
    }

    /**
     * Sets the title from m_type and the passed count, binds the views, then builds the filter
     * lists; initListDatas must run after the findViewById calls because it hides cells and writes
     * m_tv2.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {

        // Title text is the list kind's label followed by the count in parentheses, e.g. m_type 2
        // with m_num "12" gives "报名人员管理(12人)"; an m_type outside 1 to 7 sets no title here.
        switch (m_type) {
            case 1:
                if (m_num.equals("0")) {
                    setTitle("邀请人员管理(0人)");
                } else {
                    setTitle("邀请人员管理(" + m_num + "人)");
                }
                break;
            case 2:
                if (m_num.equals("0")) {
                    setTitle("报名人员管理(0人)");
                } else {
                    setTitle("报名人员管理(" + m_num + "人)");
                }
                break;
            case 3:
                if (m_num.equals("0")) {
                    setTitle("未报名人员管理(0人)");
                } else {
                    setTitle("未报名人员管理(" + m_num + "人)");
                }
                break;
            case 4:
                if (m_num.equals("0")) {
                    setTitle("审核人员管理(0人)");
                } else {
                    setTitle("审核人员管理(" + m_num + "人)");
                }
                break;
            case 5:
                if (m_num.equals("0")) {
                    setTitle("签到人员管理(0人)");
                } else {
                    setTitle("签到人员管理(" + m_num + "人)");
                }
                break;
            case 6:
                if (m_num.equals("0")) {
                    setTitle("未签到人员管理(0人)");
                } else {
                    setTitle("未签到人员管理(" + m_num + "人)");
                }
                break;
            case 7:
                if (m_num.equals("0")) {
                    setTitle("参会人员管理(0人)");
                } else {
                    setTitle("参会人员管理(" + m_num + "人)");
                }
                break;

            default:
                break;
        }

        m_contentView = ((LinearLayout) findViewById(R.id.contentView));
        m_layoutHead = ((LinearLayout) findViewById(R.id.layout_head));

        m_ll3 = ((LinearLayout) findViewById(R.id.ll_3));
        m_tv3 = ((TextView) findViewById(R.id.tv_3));
        m_ll2 = ((LinearLayout) findViewById(R.id.ll_2));
        m_tv2 = ((TextView) findViewById(R.id.tv_2));
        m_ll1 = ((LinearLayout) findViewById(R.id.ll_1));
        m_tv1 = ((TextView) findViewById(R.id.tv_1));
        m_iv1 = ((ImageView) findViewById(R.id.iv_1));
        m_iv2 = ((ImageView) findViewById(R.id.iv_2));
        // Builds popup options and may preset type, day and m_timePos, so it runs before the
        // listeners that read those fields are registered.
        initListDatas();
        // Fills DisplayUtil's static screen values before any LockTableView is built in initTab.
        initDisplayOpinion();
        // Status filter: picking a row copies its m_nId into type and clears the filters that the
        // new status does not use, then refetches.
        m_ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status popup lists m_list1 and receives m_statePos as its current row.
                ShowPopupWindowWithoutICON("state", m_layoutHead, m_list1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        m_statePos = position;
                        // type takes the row's id, not its position; for list kinds 1 and 7 the
                        // rows 全部, 待报名, 待审核, 待签到, 已签到, 审核未通过 give 0, 4, 1, 2, 3, 5.
                        type = m_list1.get(position).m_nId;
                        String szN = m_list1.get(position).m_szName;
                        int nId = -1;
                        // The name is mapped to a local case number only to decide which other
                        // filters to reset; this number is separate from the id stored in type.
                        switch (szN) {
                            case "全部":
                                nId = 0;
                                break;
                            case "待报名":
                                nId = 1;
                                break;
                            case "待审核":
                                nId = 2;
                                break;
                            case "待签到":
                                nId = 3;
                                break;
                            case "已签到":
                                nId = 4;
                                break;
                            case "审核未通过":
                                nId = 5;
                                break;
                        }
                        // Every status except 已签到 resets the day filter to all, since the day cell
                        // only opens while type is 3 or for list kind 6.
                        switch (nId) {
                            case 0:
                                //全部
                                resetTv2();
                                // Position 0 is skipped by the label update below, so the cell's
                                // placeholder text is restored here instead.
                                m_tv1.setText("状态");
                                break;
                            case 1:
                                //待报名
                                resetTv2();
                                // Selecting 待报名 also clears the invitation filter, and m_ll3
                                // refuses to open while type is 4, so major stays "" for as long
                                // as that status is chosen.
                                m_typePos = 0;
                                major = "";
                                break;
                            case 2:
                                //待审核
                                resetTv2();
                                break;

                            case 3:
                                //待签到
                                resetTv2();
                                break;

                            case 4:
                                //已签到

                                break;

                            case 5:
                                //审核未通过
                                resetTv2();
                                break;
                        }
                        // Example: list kind 1, tapping row 1 stores type 4, resets day to -1 and
                        // major to "", labels the cell 待报名 and fetches with those values.
                        if (position != 0) {
                            m_tv1.setText(m_list1.get(position).m_szName);
                        }
                        refreshData();
                    }
                });
            }
        });

        // Day filter: it opens only for list kind 6 or while the status filter is 已签到 (type 3);
        // otherwise a toast explains why nothing opens.
        m_ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (m_type == 6 || type == 3) {
                    ShowPopupWindowWithoutICON("time", m_layoutHead, m_list2, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            m_timePos = position;
                            // Row 0 is 全部, so the cell goes back to its placeholder, 会议时间 for list
                            // kind 6 and 签到时间 otherwise.
                            if (position == 0) {
                                if (m_type == 6) {
                                    m_tv2.setText("会议时间");
                                }else {
                                    m_tv2.setText("签到时间");
                                }
                            } else {
                                m_tv2.setText(m_list2.get(position).m_szName);
                            }
                            // day takes the row's id: -1 for 全部, otherwise row p gives p - 1, e.g.
                            // row 2 (第2天) sends day 1.
                            day = m_list2.get(position).m_nId;
                            refreshData();
                        }
                    });
                }else {
                    CMTool.toast("非已签到状态,不可筛选签到时间!");

                }

            }
        });

        // Invitation filter: blocked while type is 4, the 待报名 status id.
        m_ll3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 4) {
                    toast("待报名状态,不可筛选");
                    return;
                }
                ShowPopupWindowWithoutICON("type", m_layoutHead, m_list3, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        m_typePos = position;
                        // major is chosen by position, so it does not depend on the ids stored in
                        // m_list3; row 0 sends "", row 1 sends "1" and row 2 sends "0".
                        switch (position) {
                            case 0:
                                //全部
                                major = "";
                                m_tv3.setText("是否为邀请参会");
                                break;
                            case 1:
                                //是
                                major = "1";
                                m_tv3.setText(m_list3.get(position).m_szName);
                                break;

                            case 2:
                                //否
                                major = "0";
                                m_tv3.setText(m_list3.get(position).m_szName);
                                break;

                        }
                        refreshData();
                    }
                });
            }
        });
    }

    /**
     * Puts the day filter back to all: m_timePos 0 points at the 全部 row, day -1 matches that row's
     * id, and the label is restored per list kind.
     */
    private void resetTv2() {
        m_timePos = 0;
        day = -1;
        if (m_type == 6) {
            m_tv2.setText("会议时间");
        }else {
            m_tv2.setText("签到时间");
        }
    }

    /**
     * First load, using whatever filters initViews prepared.
     */
    @Override
    protected void loadData() {
        FetchList();
    }

    /**
     * Called after every filter pick; it refetches with the current type, day and major.
     */
    private void refreshData() {
        FetchList();
    }

    /**
     * Chooses the request by list kind, each taking the same meeting id and three filters, and
     * hands it to MeetingViewModel with a callback.
     */
    private void FetchList() {

        Call<List<MeetingManage>> call = null;
        // A list kind outside 1 to 7 matches no case and leaves call null.
        switch (m_type) {
            case 1:
                call = UtilHttpRequest.getIMeetingResources().FechMeetingInvitationList(m_meetingid, type, day, major);
                break;
            case 2:
                call = UtilHttpRequest.getIMeetingResources().FechMeetingSignUpList(m_meetingid, type, day, major);
                break;
            case 3:
                call = UtilHttpRequest.getIMeetingResources().FechMeetingUnSignUpList(m_meetingid, type, day, major);
                break;
            case 4:
                call = UtilHttpRequest.getIMeetingResources().FechMeetingApprovedList(m_meetingid, type, day, major);
                break;
            case 5:
                call = UtilHttpRequest.getIMeetingResources().FechMeetingSignInList(m_meetingid, type, day, major);
                break;
            case 6:
                call = UtilHttpRequest.getIMeetingResources().FechMeetingUnSignInList(m_meetingid, type, day, major);
                break;
            case 7:
                call = UtilHttpRequest.getIMeetingResources().FechMeetingManageMentList(m_meetingid, type, day, major);
                break;
        }
        // Results arrive through onSuccess with the member list or through onFailure with a
        // message string.
        MeetingViewModel.FechMeetingPlaceList(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // m_lists is replaced before initTab, which reads it for both the headers and the
                // rows.
                m_lists.clear();
                m_lists.addAll(list);
                // initTab takes the current status filter, so the column set follows the status
                // chosen rather than the list kind.
                initTab(type);
                // The title count becomes the number of rows returned under the current filters,
                // replacing the figure passed in at launch.
                m_num = list.size() + "";
                updateTitle();
                updateSuccessView();
            }

            @Override
            public void onFailure(String e) {
                // On failure the previous table, list and title stay as they were;
                // updateSuccessView is called on both outcomes.
                updateSuccessView();
            }
        });
    }

    /**
     * Same label table as in initViews, reapplied after m_num changes.
     */
    private void updateTitle() {
        switch (m_type) {
            case 1:
                if (m_num.equals("0")) {
                    setTitle("邀请人员管理(0人)");
                } else {
                    setTitle("邀请人员管理(" + m_num + "人)");
                }
                break;
            case 2:
                if (m_num.equals("0")) {
                    setTitle("报名人员管理(0人)");
                } else {
                    setTitle("报名人员管理(" + m_num + "人)");
                }
                break;
            case 3:
                if (m_num.equals("0")) {
                    setTitle("未报名人员管理(0人)");
                } else {
                    setTitle("未报名人员管理(" + m_num + "人)");
                }
                break;
            case 4:
                if (m_num.equals("0")) {
                    setTitle("审核人员管理(0人)");
                } else {
                    setTitle("审核人员管理(" + m_num + "人)");
                }
                break;
            case 5:
                if (m_num.equals("0")) {
                    setTitle("签到人员管理(0人)");
                } else {
                    setTitle("签到人员管理(" + m_num + "人)");
                }
                break;
            case 6:
                if (m_num.equals("0")) {
                    setTitle("未签到人员管理(0人)");
                } else {
                    setTitle("未签到人员管理(" + m_num + "人)");
                }
                break;
            case 7:
                if (m_num.equals("0")) {
                    setTitle("参会人员管理(0人)");
                } else {
                    setTitle("参会人员管理(" + m_num + "人)");
                }
                break;


        }
    }

    /**
     * Builds the three option lists for the current list kind, hides the filter cells it does not
     * use, and for list kinds 5 and 6 preselects today's meeting day.
     */
    private void initListDatas() {
        // Clearing first keeps the lists from doubling if this runs more than once.
        if (null != m_list1) m_list1.clear();
        if (null != m_list2) m_list2.clear();
        if (null != m_list3) m_list3.clear();

        // The invitation options are the same for every list kind.
        BasePopUpWindowModel basePopUpWindowModel3 = new BasePopUpWindowModel();
        basePopUpWindowModel3.m_szName = "全部";
        basePopUpWindowModel3.m_nId = -1;
        m_list3.add(basePopUpWindowModel3);

        BasePopUpWindowModel basePopUpWindowModel3_1 = new BasePopUpWindowModel();
        basePopUpWindowModel3_1.m_szName = "是";
        basePopUpWindowModel3_1.m_nId = 0;
        m_list3.add(basePopUpWindowModel3_1);

        BasePopUpWindowModel basePopUpWindowModel3_2 = new BasePopUpWindowModel();
        basePopUpWindowModel3_2.m_szName = "否";
        basePopUpWindowModel3_2.m_nId = 1;
        m_list3.add(basePopUpWindowModel3_2);

        // Each list kind offers a different subset of statuses; kinds 3, 5 and 6 instead fix type
        // and hide the status cell or the whole bar, so their requests always carry that status.
        switch (m_type) {
            case 1:
                //邀请人员管理
                m_ll3.setVisibility(View.GONE);
                m_iv2.setVisibility(View.GONE);
                BasePopUpWindowModel basePopUpWindowModel1 = new BasePopUpWindowModel();
                basePopUpWindowModel1.m_szName = "全部";
                basePopUpWindowModel1.m_nId = 0;
                m_list1.add(basePopUpWindowModel1);

                BasePopUpWindowModel basePopUpWindowModel1_2 = new BasePopUpWindowModel();
                basePopUpWindowModel1_2.m_szName = "待报名";
                basePopUpWindowModel1_2.m_nId = 4;
                m_list1.add(basePopUpWindowModel1_2);

                BasePopUpWindowModel basePopUpWindowModel1_3 = new BasePopUpWindowModel();
                basePopUpWindowModel1_3.m_szName = "待审核";
                basePopUpWindowModel1_3.m_nId = 1;
                m_list1.add(basePopUpWindowModel1_3);

                BasePopUpWindowModel basePopUpWindowModel1_4 = new BasePopUpWindowModel();
                basePopUpWindowModel1_4.m_szName = "待签到";
                basePopUpWindowModel1_4.m_nId = 2;
                m_list1.add(basePopUpWindowModel1_4);

                BasePopUpWindowModel basePopUpWindowModel1_5 = new BasePopUpWindowModel();
                basePopUpWindowModel1_5.m_szName = "已签到";
                basePopUpWindowModel1_5.m_nId = 3;
                m_list1.add(basePopUpWindowModel1_5);

                BasePopUpWindowModel basePopUpWindowModel1_6 = new BasePopUpWindowModel();
                basePopUpWindowModel1_6.m_szName = "审核未通过";
                basePopUpWindowModel1_6.m_nId = 5;
                m_list1.add(basePopUpWindowModel1_6);

                break;
            case 2:
                //报名人员管理
                BasePopUpWindowModel basePopUpWindowModel2_1 = new BasePopUpWindowModel();
                basePopUpWindowModel2_1.m_szName = "全部";
                basePopUpWindowModel2_1.m_nId = 0;
                m_list1.add(basePopUpWindowModel2_1);

                BasePopUpWindowModel basePopUpWindowModel2_2 = new BasePopUpWindowModel();
                basePopUpWindowModel2_2.m_szName = "待审核";
                basePopUpWindowModel2_2.m_nId = 1;
                m_list1.add(basePopUpWindowModel2_2);

                BasePopUpWindowModel basePopUpWindowModel2_3 = new BasePopUpWindowModel();
                basePopUpWindowModel2_3.m_szName = "待签到";
                basePopUpWindowModel2_3.m_nId = 2;
                m_list1.add(basePopUpWindowModel2_3);

                BasePopUpWindowModel basePopUpWindowModel2_4 = new BasePopUpWindowModel();
                basePopUpWindowModel2_4.m_szName = "已签到";
                basePopUpWindowModel2_4.m_nId = 3;
                m_list1.add(basePopUpWindowModel2_4);

                BasePopUpWindowModel basePopUpWindowModel2_5 = new BasePopUpWindowModel();
                basePopUpWindowModel2_5.m_szName = "审核未通过";
                basePopUpWindowModel2_5.m_nId = 5;
                m_list1.add(basePopUpWindowModel2_5);

                break;
            case 3:
                //未报名人员管理
                type = 4;
                m_layoutHead.setVisibility(View.GONE);
                break;
            case 4:
                //审核人员管理
                BasePopUpWindowModel basePopUpWindowModel4_1 = new BasePopUpWindowModel();
                basePopUpWindowModel4_1.m_szName = "全部";
                basePopUpWindowModel4_1.m_nId = 0;
                m_list1.add(basePopUpWindowModel4_1);

                BasePopUpWindowModel basePopUpWindowModel4_2 = new BasePopUpWindowModel();
                basePopUpWindowModel4_2.m_szName = "待签到";
                basePopUpWindowModel4_2.m_nId = 2;
                m_list1.add(basePopUpWindowModel4_2);

                BasePopUpWindowModel basePopUpWindowModel4_3 = new BasePopUpWindowModel();
                basePopUpWindowModel4_3.m_szName = "已签到";
                basePopUpWindowModel4_3.m_nId = 3;
                m_list1.add(basePopUpWindowModel4_3);

                break;
            case 5:
                //签到人员管理
                type = 3;
                m_ll1.setVisibility(View.GONE);
                m_iv1.setVisibility(View.GONE);
                break;
            case 6:
                //未签到人员管理
                type = 2;
                m_ll1.setVisibility(View.GONE);
                m_iv1.setVisibility(View.GONE);
                m_tv2.setText("会议时间");
                break;
            case 7:
                //参会人员管理
                BasePopUpWindowModel basePopUpWindowModel7_1 = new BasePopUpWindowModel();
                basePopUpWindowModel7_1.m_szName = "全部";
                basePopUpWindowModel7_1.m_nId = 0;
                m_list1.add(basePopUpWindowModel7_1);

                BasePopUpWindowModel basePopUpWindowModel7_2 = new BasePopUpWindowModel();
                basePopUpWindowModel7_2.m_szName = "待报名";
                basePopUpWindowModel7_2.m_nId = 4;
                m_list1.add(basePopUpWindowModel7_2);

                BasePopUpWindowModel basePopUpWindowModel7_3 = new BasePopUpWindowModel();
                basePopUpWindowModel7_3.m_szName = "待审核";
                basePopUpWindowModel7_3.m_nId = 1;
                m_list1.add(basePopUpWindowModel7_3);

                BasePopUpWindowModel basePopUpWindowModel7_4 = new BasePopUpWindowModel();
                basePopUpWindowModel7_4.m_szName = "待签到";
                basePopUpWindowModel7_4.m_nId = 2;
                m_list1.add(basePopUpWindowModel7_4);

                BasePopUpWindowModel basePopUpWindowModel7_5 = new BasePopUpWindowModel();
                basePopUpWindowModel7_5.m_szName = "已签到";
                basePopUpWindowModel7_5.m_nId = 3;
                m_list1.add(basePopUpWindowModel7_5);

                BasePopUpWindowModel basePopUpWindowModel7_6 = new BasePopUpWindowModel();
                basePopUpWindowModel7_6.m_szName = "审核未通过";
                basePopUpWindowModel7_6.m_nId = 5;
                m_list1.add(basePopUpWindowModel7_6);

                break;
        }
        // Day options: row 0 is 全部 (-1), then row k for k >= 1 is 第k天 with id k - 1; e.g. m_days 3
        // gives 全部, 第1天, 第2天, 第3天 with ids -1, 0, 1, 2.
        BasePopUpWindowModel basePopUpWindowModel2 = new BasePopUpWindowModel();
        basePopUpWindowModel2.m_szName = "全部";
        basePopUpWindowModel2.m_nId = -1;
        m_list2.add(basePopUpWindowModel2);
        for (int i = 0; i < m_days; i++) {
            BasePopUpWindowModel basePopUpWindowModel2_1 = new BasePopUpWindowModel();
            basePopUpWindowModel2_1.m_szName = "第" + (i + 1) + "天";
            basePopUpWindowModel2_1.m_nId = i;
            m_list2.add(basePopUpWindowModel2_1);
        }
        // Both calendars start at the current time; now is then moved to the meeting start.
        Calendar now = Calendar.getInstance();
        Calendar today = Calendar.getInstance();      //今天

        // i is the 1-based meeting day that today falls on, taken from the day-of-year numbers of
        // the start date and today; e.g. start on day 100 and today day 102 gives i = 3.
        now.setTimeInMillis(CMTool.getFormatedTimes(m_startTime));
        int week1 = now.get(Calendar.DAY_OF_YEAR);
        int week2 = today.get(Calendar.DAY_OF_YEAR);
        int i = week2 - week1 + 1;

        // After the last day the default is the last day: m_days 3 and i 5 give 第3天 and day 2.
        // With m_days 0 and a started meeting this branch gives 第0天 and day -1.
        if (i > m_days) {
            //初始化时间
            if (m_type == 5 || m_type == 6) {
                BasePopUpWindowModel dayModel = new BasePopUpWindowModel();
                String m_szName = "第" + m_days + "天";
                dayModel.m_szName = m_szName;
                dayModel.m_nId = m_days - 1;

                day = m_days - 1;
                m_tv2.setText(m_szName);
                // The scan finds the row whose name and id both match; with the layout built above
                // that is row day + 1, e.g. day 2 gives m_timePos 3.
                for (int j = 0; j < m_list2.size(); j++) {
                    if (m_list2.get(j).m_szName.equals(m_szName) && m_list2.get(j).m_nId == day) {
                        m_timePos = j;
                    }
                }
                Log.d("m_timePos", "initListDatas: --->" + m_timePos);
            }

        } else if (i > 0 && i <= m_days) {
            // During the meeting the default is today's day: i 2 gives 第2天, day 1 and m_timePos 2.
            if (m_type == 5 || m_type == 6) {
                BasePopUpWindowModel dayModel = new BasePopUpWindowModel();
                String m_szName = "第" + i + "天";
                dayModel.m_szName = m_szName;
                dayModel.m_nId = i - 1;
                day = i - 1;
                m_tv2.setText(m_szName);
                for (int j = 0; j < m_list2.size(); j++) {
                    if (m_list2.get(j).m_szName.equals(m_szName) && m_list2.get(j).m_nId == day) {
                        m_timePos = j;
                    }
                }
                Log.d("m_timePos", "initListDatas: --->" + m_timePos);
            }

        } else if (i <= 0) {
            // Before the meeting starts (i <= 0) the default is 第1天, day 0 and m_timePos 1.
            if (m_type == 5 || m_type == 6) {
                BasePopUpWindowModel dayModel = new BasePopUpWindowModel();
                String m_szName = "第1天";
                dayModel.m_szName = m_szName;
                dayModel.m_nId = 0;

                day = 0;
                m_tv2.setText(m_szName);
                for (int j = 0; j < m_list2.size(); j++) {
                    if (m_list2.get(j).m_szName.equals(m_szName) && m_list2.get(j).m_nId == day) {
                        m_timePos = j;
                    }
                }
                Log.d("m_timePos", "initListDatas: --->" + m_timePos);
            }
        }
    }

    /**
     * Returns the value under the first key the JSON object's iterator yields, or "无" when the
     * string is empty, does not parse as an object, or has no keys.
     */
    private String getValue(String object) {
        if (StringUtils.isEmpty(object)) {
            return "无";
        }
        JSONObject jsonObject;
        String value = "无";
        try {
            jsonObject = new JSONObject(object);
            Iterator<String> sIterator = jsonObject.keys();
            while (sIterator.hasNext()) {

                String key = sIterator.next();
                value = jsonObject.getString(key);
                // break keeps only the first pair.
                break;
            }
        } catch (JSONException e) {
            // A parse failure keeps the "无" default set above.
            e.printStackTrace();

        }
        return value;
    }

    /**
     * Builds a header row plus one row per member of m_lists for the given status filter, then
     * hands the rows to a new LockTableView inside m_contentView. Each status case has the same
     * shape: fixed columns, extra columns from JSON, then rows whose extra cells follow the same
     * JSON source.
     */
    private void initTab(int type) {
        ArrayList<ArrayList<String>> tableDatas = new ArrayList<>();

        ArrayList<String> column = new ArrayList<>();
        // Any type other than 0 to 5 matches no case and leaves tableDatas empty.
        switch (type) {
            case 0:
                //全部
                column.add("姓名");
                column.add("状态");
                column.add("手机");
                column.add("报名时间");
                column.add("审核时间");
                column.add("签到时间");
                // For list kinds 1 and 3 the extra headers are the keys of the first member's
                // other JSON, so the headers fit the rows only if every member shares those keys;
                // with no members it falls back to 公司 and 部门. Other list kinds take keys from
                // m_ticketSetting instead.
                if (m_type == 1 || m_type == 3) {
                    if (m_lists.size() > 0) {
                        try {
                            JSONObject object = new JSONObject(m_lists.get(0).getOther());
                            Iterator<String> sIterator = object.keys();
                            while (sIterator.hasNext()) {
                                String key = sIterator.next();
                                String value = object.getString(key);
                                column.add(key);
                            }
                        } catch (JSONException e) {
                            // If the JSON does not parse, no extra header columns are added and
                            // the table keeps only its fixed columns.
                            e.printStackTrace();
                        }
                    }else {
                        column.add("公司");
                        column.add("部门");
                    }
                } else if (!StringUtils.isEmpty(m_ticketSetting)) {
                    try {
                        JSONObject object = new JSONObject(m_ticketSetting);
                        Iterator<String> sIterator = object.keys();
                        while (sIterator.hasNext()) {
                            String key = sIterator.next();
                            String value = object.getString(key);
                            column.add(key);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                tableDatas.add(column);
                for (int i = 0; i < m_lists.size(); i++) {
                    int status = m_lists.get(i).getStatus();
                    ArrayList<String> rows = new ArrayList<>();
                    int j1 = i + 1;
                    rows.add(j1 + "　" + m_lists.get(i).getName());
                    // Server status codes map to text here: -1 审核未通过, 0 待报名, 1 待审核, 2 待签到, 3 已签到;
                    // these differ from the filter ids in m_list1, where 审核未通过 is 5 and 待报名 is 4.
                    // Any other code adds no cell, so later cells move one column left.
                    switch (status) {
                        case -1:
                            rows.add("审核未通过");
                            break;
                        case 0:
                            rows.add("待报名");
                            break;
                        case 1:
                            rows.add("待审核");
                            break;
                        case 2:
                            rows.add("待签到");
                            break;
                        case 3:
                            rows.add("已签到");
                            break;

                    }
                    rows.add(m_lists.get(i).getMobile());
                    rows.add(m_lists.get(i).getSignupTime());
                    rows.add(m_lists.get(i).getAuditTime());
                    rows.add(m_lists.get(i).getSigninTime());
                    // A member with no other JSON gets one "无" per m_ticketSetting key, so its
                    // extra cells line up with ticket-setting headers.
                    if (StringUtils.isEmpty(m_lists.get(i).getOther())) {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject object = new JSONObject(m_ticketSetting);
                                Iterator<String> sIterator = object.keys();
                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    object.getString(key);

                                    String s = "无";
                                    rows.add(s);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {

                        // List kinds 1 and 3 copy every value of the member's own JSON in its key
                        // order, matching headers taken from the first member.
                        if (m_type == 1 || m_type == 3) {
                            try {
                                JSONObject object = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> sIterator = object.keys();

                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    String val = object.getString(key);
                                    rows.add(val);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject object1 = new JSONObject(m_ticketSetting);
                                JSONObject object2 = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> sIterator = object1.keys();
                                Iterator<String> object2_sIterator = object2.keys();
                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    if (!StringUtils.isEmpty(object2.getString(key))) {
                                        rows.add(object2.getString(key));
                                    } else {
                                        String s = "无";
                                        rows.add(s);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                    tableDatas.add(rows);
                }
                break;
            case 1:
                //待审核
                column.add("姓名");
                column.add("报名时间");
                column.add("手机");
                if (m_type == 1 || m_type == 3) {
                    if (m_lists.size() > 0) {
                        try {
                            JSONObject object = new JSONObject(m_lists.get(0).getOther());
                            Iterator<String> sIterator = object.keys();
                            while (sIterator.hasNext()) {
                                String key = sIterator.next();
                                String value = object.getString(key);
                                column.add(key);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        column.add("公司");
                        column.add("部门");
                    }
                } else if (!StringUtils.isEmpty(m_ticketSetting)) {
                    try {
                        JSONObject object = new JSONObject(m_ticketSetting);
                        Iterator<String> sIterator = object.keys();
                        while (sIterator.hasNext()) {
                            String key = sIterator.next();
                            String value = object.getString(key);
                            column.add(key);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                tableDatas.add(column);
                for (int i = 0; i < m_lists.size(); i++) {
                    int status = m_lists.get(i).getStatus();
                    ArrayList<String> rows = new ArrayList<>();
                    int j1 = i + 1;
                    rows.add(j1 + "　" + m_lists.get(i).getName());
                    rows.add(m_lists.get(i).getSignupTime());
                    rows.add(m_lists.get(i).getMobile());

                    if (StringUtils.isEmpty(m_lists.get(i).getOther())) {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject object = new JSONObject(m_ticketSetting);
                                Iterator<String> sIterator = object.keys();
                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    object.getString(key);

                                    String s = "无";
                                    rows.add(s);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {

                        if (m_type == 1 || m_type == 3) {
                            try {
                                JSONObject object = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> sIterator = object.keys();

                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    String val = object.getString(key);
                                    rows.add(val);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject object1 = new JSONObject(m_ticketSetting);
                                JSONObject object2 = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> sIterator = object1.keys();
                                Iterator<String> object2_sIterator = object2.keys();
                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    if (!StringUtils.isEmpty(object2.getString(key))) {
                                        rows.add(object2.getString(key));
                                    } else {
                                        String s = "无";
                                        rows.add(s);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }


                    tableDatas.add(rows);
                }
                break;
            case 2:
                //待签到
                column.add("姓名");
                column.add("审核时间");
                column.add("手机");
                if (m_type == 1 || m_type == 3) {
                    if (m_lists.size() > 0) {
                        try {
                            JSONObject object = new JSONObject(m_lists.get(0).getOther());
                            Iterator<String> sIterator = object.keys();
                            while (sIterator.hasNext()) {
                                String key = sIterator.next();
                                String value = object.getString(key);
                                column.add(key);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        column.add("公司");
                        column.add("部门");
                    }
                } else if (!StringUtils.isEmpty(m_ticketSetting)) {
                    try {
                        JSONObject object = new JSONObject(m_ticketSetting);
                        Iterator<String> sIterator = object.keys();
                        while (sIterator.hasNext()) {
                            String key = sIterator.next();
                            String value = object.getString(key);
                            column.add(key);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                tableDatas.add(column);
                for (int i = 0; i < m_lists.size(); i++) {
                    int status = m_lists.get(i).getStatus();
                    ArrayList<String> rows = new ArrayList<>();
                    int j1 = i + 1;
                    rows.add(j1 + "　" + m_lists.get(i).getName());
                    rows.add(m_lists.get(i).getAuditTime());
                    rows.add(m_lists.get(i).getMobile());
                    if (StringUtils.isEmpty(m_lists.get(i).getOther())) {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject object = new JSONObject(m_ticketSetting);
                                Iterator<String> sIterator = object.keys();
                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    object.getString(key);

                                    String s = "无";
                                    rows.add(s);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {

                        if (m_type == 1 || m_type == 3) {
                            try {
                                JSONObject object = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> sIterator = object.keys();

                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    String val = object.getString(key);
                                    rows.add(val);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject object1 = new JSONObject(m_ticketSetting);
                                JSONObject object2 = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> sIterator = object1.keys();
                                Iterator<String> object2_sIterator = object2.keys();
                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    if (!StringUtils.isEmpty(object2.getString(key))) {
                                        rows.add(object2.getString(key));
                                    } else {
                                        String s = "无";
                                        rows.add(s);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }


                    tableDatas.add(rows);
                }
                break;
            case 3:
                //已签到
                column.add("姓名");
                column.add("签到时间");
                column.add("手机");
                if (m_type == 1 || m_type == 3) {
                    if (m_lists.size() > 0) {
                        try {
                            JSONObject object = new JSONObject(m_lists.get(0).getOther());
                            Iterator<String> sIterator = object.keys();
                            while (sIterator.hasNext()) {
                                String key = sIterator.next();
                                String value = object.getString(key);
                                column.add(key);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        column.add("公司");
                        column.add("部门");
                    }
                } else if (!StringUtils.isEmpty(m_ticketSetting)) {
                    try {
                        JSONObject object = new JSONObject(m_ticketSetting);
                        Iterator<String> sIterator = object.keys();
                        while (sIterator.hasNext()) {
                            String key = sIterator.next();
                            String value = object.getString(key);
                            column.add(key);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                tableDatas.add(column);
                for (int i = 0; i < m_lists.size(); i++) {
                    int status = m_lists.get(i).getStatus();
                    ArrayList<String> rows = new ArrayList<>();
                    int j1 = i + 1;
                    rows.add(j1 + "　" + m_lists.get(i).getName());
                    rows.add(m_lists.get(i).getSigninTime());
                    rows.add(m_lists.get(i).getMobile());
                    if (StringUtils.isEmpty(m_lists.get(i).getOther())) {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject object = new JSONObject(m_ticketSetting);
                                Iterator<String> sIterator = object.keys();
                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    object.getString(key);

                                    String s = "无";
                                    rows.add(s);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {

                        if (m_type == 1 || m_type == 3) {
                            try {
                                JSONObject object = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> sIterator = object.keys();

                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    String val = object.getString(key);
                                    rows.add(val);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject object1 = new JSONObject(m_ticketSetting);
                                JSONObject object2 = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> sIterator = object1.keys();
                                Iterator<String> object2_sIterator = object2.keys();
                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    if (!StringUtils.isEmpty(object2.getString(key))) {
                                        rows.add(object2.getString(key));
                                    } else {
                                        String s = "无";
                                        rows.add(s);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }


                    tableDatas.add(rows);
                }
                break;
            case 4:
                //待报名
                column.add("姓名");
                column.add("邀请时间");
                column.add("手机");
                if (m_type == 1 || m_type == 3) {
                    if (m_lists.size() > 0) {
                        try {
                            JSONObject object = new JSONObject(m_lists.get(0).getOther());
                            Iterator<String> sIterator = object.keys();
                            while (sIterator.hasNext()) {
                                String key = sIterator.next();
                                String value = object.getString(key);
                                column.add(key);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        column.add("公司");
                        column.add("部门");
                    }
                } else if (!StringUtils.isEmpty(m_ticketSetting)) {
                    try {
                        JSONObject object = new JSONObject(m_ticketSetting);
                        Iterator<String> sIterator = object.keys();
                        while (sIterator.hasNext()) {
                            String key = sIterator.next();
                            String value = object.getString(key);
                            column.add(key);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                tableDatas.add(column);
                for (int i = 0; i < m_lists.size(); i++) {
                    int status = m_lists.get(i).getStatus();
                    ArrayList<String> rows = new ArrayList<>();
                    int j1 = i + 1;
                    rows.add(j1 + "　" + m_lists.get(i).getName());
                    rows.add(m_lists.get(i).getInvitationTime());
                    rows.add(m_lists.get(i).getMobile());
                    if (StringUtils.isEmpty(m_lists.get(i).getOther())) {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject object = new JSONObject(m_ticketSetting);
                                Iterator<String> sIterator = object.keys();
                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    object.getString(key);

                                    String s = "无";
                                    rows.add(s);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {

                        if (m_type == 1 || m_type == 3) {
                            try {
                                JSONObject object = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> sIterator = object.keys();

                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    String val = object.getString(key);
                                    rows.add(val);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject object1 = new JSONObject(m_ticketSetting);
                                JSONObject object2 = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> sIterator = object1.keys();
                                Iterator<String> object2_sIterator = object2.keys();
                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    if (!StringUtils.isEmpty(object2.getString(key))) {
                                        rows.add(object2.getString(key));
                                    } else {
                                        String s = "无";
                                        rows.add(s);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }


                    tableDatas.add(rows);
                }
                break;

            case 5:
                //审核未通过
                column.add("姓名");
                column.add("审核时间");
                column.add("手机");
                if (m_type == 1 || m_type == 3) {
                    if (m_lists.size() > 0) {
                        try {
                            JSONObject object = new JSONObject(m_lists.get(0).getOther());
                            Iterator<String> sIterator = object.keys();
                            while (sIterator.hasNext()) {
                                String key = sIterator.next();
                                String value = object.getString(key);
                                column.add(key);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        column.add("公司");
                        column.add("部门");
                    }
                } else if (!StringUtils.isEmpty(m_ticketSetting)) {
                    try {
                        JSONObject object = new JSONObject(m_ticketSetting);
                        Iterator<String> sIterator = object.keys();
                        while (sIterator.hasNext()) {
                            String key = sIterator.next();
                            String value = object.getString(key);
                            column.add(key);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                tableDatas.add(column);
                for (int i = 0; i < m_lists.size(); i++) {
                    int status = m_lists.get(i).getStatus();
                    ArrayList<String> rows = new ArrayList<>();
                    int j1 = i + 1;
                    rows.add(j1 + "　" + m_lists.get(i).getName());
                    rows.add(m_lists.get(i).getAuditTime());
                    rows.add(m_lists.get(i).getMobile());
                    if (StringUtils.isEmpty(m_lists.get(i).getOther())) {
                        if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject object = new JSONObject(m_ticketSetting);
                                Iterator<String> sIterator = object.keys();
                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    object.getString(key);

                                    String s = "无";
                                    rows.add(s);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {

                        if (m_type == 1 || m_type == 3) {
                            try {
                                JSONObject object = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> sIterator = object.keys();

                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    String val = object.getString(key);
                                    rows.add(val);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (!StringUtils.isEmpty(m_ticketSetting)) {
                            try {
                                JSONObject object1 = new JSONObject(m_ticketSetting);
                                JSONObject object2 = new JSONObject(m_lists.get(i).getOther());
                                Iterator<String> sIterator = object1.keys();
                                Iterator<String> object2_sIterator = object2.keys();
                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    if (!StringUtils.isEmpty(object2.getString(key))) {
                                        rows.add(object2.getString(key));
                                    } else {
                                        String s = "无";
                                        rows.add(s);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }


                    tableDatas.add(rows);
                }
                break;
            default:
                break;
        }


        // Row 0 of tableDatas is the header built above and each later row is one member; a new
        // table is created on every successful fetch.
        LockTableView mLockTableView = new LockTableView(this, m_contentView, tableDatas);

        Log.e("表格加载开始", "当前线程：" + Thread.currentThread());
        // Empty cells show "无", the same placeholder used above for missing JSON values; the
        // scroll, edge, loading and refresh callbacks do nothing, and click and long click only
        // log the row position.
        mLockTableView.setLockFristColumn(true) //是否锁定第一列
                .setLockFristRow(true) //是否锁定第一行
                .setMaxColumnWidth(220) //列最大宽度
                .setMinColumnWidth(70)  //列最小宽度
                .setMinRowHeight(15)    //行最小高度
                .setMaxRowHeight(30)    //行最大高度
                .setTextViewSize(12)    //单元格字体大小
                .setFristRowBackGroudColor(R.color.table_head)   //表头背景色
                .setTableHeadTextColor(R.color.blue_color) //表头字体颜色
                .setTableContentTextColor(R.color.tvc3) //单元格字体颜色
                .setNullableString("无") //空值替换值
                .setTableViewListener(new LockTableView.OnTableViewListener() {
                    @Override
                    public void onTableViewScrollChange(int x, int y) {
                    }
                })//设置横向滚动监听
                .setTableViewRangeListener(new LockTableView.OnTableViewRangeListener() {
                    @Override
                    public void onLeft(HorizontalScrollView view) {
                        //已经滚动到最左边了

                    }

                    @Override
                    public void onRight(HorizontalScrollView view) {
                        //已经滚动到最右边了

                    }
                })//设置横向滚动边界监听
                .setOnLoadingListener(new LockTableView.OnLoadingListener() {
                    @Override
                    public void onLoadMore(XRecyclerView view, ArrayList<ArrayList<String>> data) {
                        //上拉加载监听 data:原始数据
                    }

                    @Override
                    public void onRefresh(XRecyclerView view, ArrayList<ArrayList<String>> data) {
                        //下拉刷新监听 data:原始数据
                    }
                }) //设置上下拉监听
                .setOnItemClickListenter(new LockTableView.OnItemClickListenter() {
                    @Override
                    public void onItemClick(View item, int position) {
                        Log.e("点击事件", "" + position);
                    }
                }) //设置点击监听
                .setOnItemLongClickListenter(new LockTableView.OnItemLongClickListenter() {

                    @Override
                    public void onItemLongClick(View item, int position) {
                        Log.e("长按事件", "" + position);
                    }
                })//设置长按监听
                .setOnItemSeletor(R.color.transparent)  //设置条目选中颜色
                .show(); //显示表格
        // Pull-to-refresh and load-more are turned off on the table's scroll view after show, so
        // reloading happens only through the filter popups.
        mLockTableView.getTableScrollView().setPullRefreshEnabled(false);
        mLockTableView.getTableScrollView().setLoadingMoreEnabled(false);
        mLockTableView.getTableScrollView().setRefreshProgressStyle(4);
        // These logs dump the table's measured sizes and internal views.
        Log.e("每列最大宽度(dp)", mLockTableView.getColumnMaxWidths().toString());
        Log.e("每行最大高度(dp)", mLockTableView.getRowMaxHeights().toString());
        Log.e("表格所有的滚动视图", mLockTableView.getScrollViews().toString());
        Log.e("表格头部固定视图(锁列)", mLockTableView.getLockHeadView().toString());
        Log.e("表格头部固定视图(不锁列)", mLockTableView.getUnLockHeadView().toString());

    }

    /**
     * Copies the screen's density, size in pixels and size in dip into DisplayUtil's static
     * fields, which are shared across the process and overwritten on each call.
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
     * Shows a popup under the given anchor listing list, passing the saved position for tag to
     * ChoosePopupAdapter; tapping a row dismisses the popup and then forwards the click to
     * listener, while tapping outside the list only dismisses.
     */
    public void ShowPopupWindowWithoutICON(final String tag, View view, final List<BasePopUpWindowModel> list, final AdapterView.OnItemClickListener listener) {

        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") RelativeLayout pop_Layout = (RelativeLayout) mLayoutInflater.inflate(R.layout.popupwindow_palace, null);
        ListView listView = (ListView) pop_Layout.findViewById(R.id.list_view);
        ChoosePopupAdapter baseAdapter = null;
        pop_Layout.measure(0, 0);
        // tag selects which saved position the adapter receives: "state" uses m_statePos, "time"
        // m_timePos and "type" m_typePos; any other tag leaves the adapter null.
        switch (tag) {
            case "state":
                baseAdapter = new ChoosePopupAdapter(this, list, R.layout.list_item_popupwind_palace, m_statePos);
                break;
            case "time":
                baseAdapter = new ChoosePopupAdapter(this, list, R.layout.list_item_popupwind_palace, m_timePos);
                break;
            case "type":
                baseAdapter = new ChoosePopupAdapter(this, list, R.layout.list_item_popupwind_palace, m_typePos);
                break;
        }
        listView.setAdapter(baseAdapter);

        // Created at half the window width with wrapped height, then resized to MATCH_PARENT in
        // both directions, so the popup and its translucent black background (alpha 0x33) take the
        // parent's full size.
        final MypopupWindow m_popupWindow = new MypopupWindow(pop_Layout,
                CMTool.getWindowsWidth(MeetingStatisticsActivity.this) / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        m_popupWindow.setFocusable(true);// 获取焦点
        m_popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        m_popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        m_popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        int xPos = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth() / 2
                - m_popupWindow.getWidth() / 2;
        int yPos = m_layoutTitle.getHeight()+m_popupWindow.getHeight()/2;
        // Anchored below view, which every caller in this class passes as m_layoutHead, so the
        // filter bar stays visible above the list.
        m_popupWindow.showAsDropDown(view);
        // Clicks on the root layout outside the list dismiss without making a selection.
        pop_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupWindow.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing before forwarding means the handler's refetch runs with the popup
                // already closed.
                m_popupWindow.dismiss();
                listener.onItemClick(parent, view, position, id);

            }
        });

    }

    /**
     * Layout inflated for this screen; it must contain every view id looked up in initViews.
     */
    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_statistics;
    }
}
