/*
 * Shows the user's meetings in a paged pull-to-refresh list and opens a detail or management
 * screen when a row is tapped. GetMeetingTicketList fetches one page over HTTP, starting at row
 * m_nStartRow. m_isRefresh decides whether the next successful response replaces m_data or is
 * appended to it. The adapter reads m_data directly, so every change to it is followed by
 * notifyDataSetChanged. Rows can also be appended through OnC2SReceivedPacket, and an ImsMeeting
 * posted on EventBus replaces the row with the same meeting ID.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ImsMeeting;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MeetingManageListActivity extends BaseActivity {
    private PullRefreshListView m_listMyMeeting;
    private MyAdapter m_adapter;
    private List<ImsMeeting> m_data;
    private MyApplication m_application;
    /**
     * Offset of the next page to request. It is reset to 0 on refresh and advanced by the number
     * of rows each successful page returns.
     */
    private int m_nStartRow = 0;
    /**
     * Page size. A page shorter than this is taken to mean there is no more data (see setMore).
     */
    private int m_nRowCount = 8;
    /**
     * When true, the next successful response clears m_data before adding rows. It starts true, so
     * the first load also starts from an empty list.
     */
    private boolean m_isRefresh = true;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listMyMeeting = (PullRefreshListView) findViewById(R.id.list_meeting_ticket);
        setTitle("会议管理");
        m_data = new ArrayList<>();
        m_application = (MyApplication) getApplication();
        m_adapter = new MyAdapter(this);
        // Pulling down restarts from row 0 and replaces the list. Pulling up requests the next
        // page from the current offset and appends it.
        m_listMyMeeting.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Clearing the flag here makes a load-more page append even if an earlier
                // refresh's response never arrived.
                m_isRefresh = false;
                loadData();
            }
        });
        m_listMyMeeting.setAdapter(m_adapter);
        m_listMyMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index into m_data, because the
                // adapter's getItem returns nothing usable.
                ImsMeeting meeting = m_data.get(position);
                // Status 0 is the row labelled 待审核 in the list; it opens MeetingDetailActivity
                // with the manage flag set. Any other status opens MeetingManageActivity with the
                // whole meeting passed as a Parcelable.
                if (meeting.m_ulStatus == 0) {
                    Intent intent = new Intent(MeetingManageListActivity.this, MeetingDetailActivity.class);
                    intent.putExtra("meetingid", meeting.m_ulMeetingID);
                    intent.putExtra("manage", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    Intent intent = new Intent(MeetingManageListActivity.this, MeetingManageActivity.class);
                    intent.putExtra("meetingid", meeting.m_ulMeetingID);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("meeting", meeting);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    @Override
    protected void initVariables() {

    }

    // 接收eventbus发送的消息
    @Subscribe
    public void onEventMainThread(ImsMeeting meeting) {
        // Does a linear search by meeting ID and replaces only the first match. A meeting that is
        // not already listed is ignored, not inserted.
        for (int i = 0; i < m_data.size(); i++) {
            if (m_data.get(i).m_ulMeetingID == meeting.m_ulMeetingID) {
                m_data.set(i, meeting);
                m_adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void loadData() {
        GetMeetingTicketList();
    }

    public void OnC2SReceivedPacket(CmdPacket cmd) {
        String szXns = cmd.GetXns();
        String szCmd = cmd.GetCmd();

        // Only packets in the XNS_IM namespace with the FETCH_MY_MEETING_LIST command are handled;
        // every other packet is dropped.
        if (!szXns.equals("XNS_IM")) {
            return;
        }

        if (szCmd.equals("FETCH_MY_MEETING_LIST")) {
            OnFetchMyMeeting(cmd);
        }
    }

    private void OnFetchMyMeeting(CmdPacket cmd) {
        // A ret of "empty" carries no meeting. Otherwise each packet yields one meeting appended
        // at the end, even if the same meeting is already in the list.
        String szRet = cmd.GetAttrib("ret");
        if (szRet.equals("empty"))
            return;

        ImsMeeting meeting = new ImsMeeting();
        m_application.m_IMCImpl.PopCmdPacketToImsMeeting(cmd, meeting);

        m_data.add(meeting);
        m_adapter.notifyDataSetChanged();
    }

    private void setRefresh() {
        // The offset is reset before the request, so the first page is fetched again.
        m_nStartRow = 0;
        m_isRefresh = true;
        GetMeetingTicketList();// 加载数据
    }

    /**
     * Both the header and the footer are reset, because the same callbacks serve refresh and
     * load-more.
     */
    private void onRefreshComplete() {
        m_listMyMeeting.setRefreshing(false);
        m_listMyMeeting.onRefreshComplete();
        m_listMyMeeting.onLoadComplete();
    }

    // 获取我的会议列表
    private void GetMeetingTicketList() {
        String szSessionId = MyApplication.m_szSessionId;
        UtilModel.FetchList(this, UtilHttpRequest.getIMeetingResource().GetMyMeetingList(m_nStartRow, m_nRowCount, szSessionId),
                new ResultArrayCallBackNew() {
                    @Override
                    public void onSuccess(ArrayList arList) {
                        List<ImsMeeting> data = ImsMeeting.parse(arList);
                        // Clearing here, not when the pull starts, keeps the old rows visible
                        // until new ones arrive. Only the first success after a refresh clears the
                        // list.
                        if (m_isRefresh) {
                            m_isRefresh = false;
                            m_data.clear();
                        }
                        onRefreshComplete();
                        // The has-more state comes from the size of the raw parsed page, before it
                        // is added to m_data.
                        setMore(data);
                        if (!StringUtils.isEmpty(data)) {
                            m_data.addAll(data);
                            // The offset moves by the rows actually received. For example,
                            // starting at 0 with 8 rows returned gives 8, so the next load-more
                            // asks from row 8.
                            m_nStartRow += data.size();
                        }
                        m_adapter.notifyDataSetChanged();// 同步adapter
                        updateSuccessView();
                    }

                    @Override
                    public void onFailure(String szCode) {
                        onRefreshComplete();
                        updateSuccessView();
                        // The empty-result code clears the list only when nothing has been loaded
                        // yet (offset 0), and in both cases disables load-more. Any other failure
                        // code leaves the data and load-more state unchanged.
                        if (szCode != null && szCode.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                            if (m_nStartRow == 0) {
                                m_data.clear();
                                m_adapter.notifyDataSetChanged();
                            }
                            m_listMyMeeting.setHasMoreData(false);
                            m_listMyMeeting.setPullLoadEnabled(false);
                        }
                    }
                });
    }

    private void setMore(List meetingtickets) {
        // A null page keeps has-more true but does not change whether pull-load is enabled.
        if (meetingtickets == null)
            m_listMyMeeting.setHasMoreData(true);
        else {
            // A full page may be followed by more rows. With page size 8, a page of 8 keeps
            // load-more on and a page of 5 turns it off.
            if (meetingtickets.size() >= m_nRowCount) {
                m_listMyMeeting.setHasMoreData(true);
                m_listMyMeeting.setPullLoadEnabled(true);
            } else {
                m_listMyMeeting.setHasMoreData(false);
                m_listMyMeeting.setPullLoadEnabled(false);
            }
        }
    }

    /**
     * 获取主布局文件
     */
    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket;
    }

    /**
     * Adapter over the outer m_data list. getItem returns null and getItemId returns 0, so callers
     * must index m_data by position, as the click listener does.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        /**
         * 初始化
         */
        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return m_data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when no recycled one is given. Its child views are
            // cached in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_meeting_item, null);
                holder.m_textMeetingName = (TextView) convertView.findViewById(R.id.text_meeting_title);
                holder.m_textAddressTime = (TextView) convertView.findViewById(R.id.text_address_time);
                holder.m_textDownTime = (TextView) convertView.findViewById(R.id.text_downtime);
                holder.m_imageMeeting = (ImageView) convertView.findViewById(R.id.image_meeting);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImsMeeting meeting = m_data.get(position);
            holder.m_textMeetingName.setText(meeting.m_szName);
            // The 省 and 市 suffixes are removed before the time is appended. For example, 广东省 and
            // 深圳市 produce "广东深圳 " followed by the formatted start time.
            holder.m_textAddressTime.setText(meeting.m_szProvince.replace("省", "") + meeting.m_szCity.replace("市", "") + " " + CMTool.getUnyearTime(meeting.m_ulStartTime));
            // Label precedence: status 0 shows 待审核 first, regardless of the ticket deadline. Next,
            // if CMTool.getCompareToTime returns true for the ticket end time, 报名结束 is shown.
            // Otherwise the remaining time is shown in green.
            if (meeting.m_ulStatus == 0) {
                holder.m_textDownTime.setTextColor(getResources().getColor(R.color.red));
                holder.m_textDownTime.setText("待审核");
            } else if (CMTool.getCompareToTime(meeting.m_ulTicketOverTime)) {
                holder.m_textDownTime.setTextColor(getResources().getColor(R.color.red));
                holder.m_textDownTime.setText("报名结束");
            } else {
                holder.m_textDownTime.setText(CMTool.getDifferDayTime(meeting.m_ulTicketOverTime));
                holder.m_textDownTime.setTextColor(getResources().getColor(R.color.green));
            }

            String szBanner = m_data.get(position).m_szBanner.trim();
            // The placeholder is set first so a recycled row never keeps the previous meeting's
            // banner. A blank banner leaves only the placeholder.
            holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
            if (!"".equals(szBanner)) {
                String szUrl = m_application.GetUrlImage(szBanner, CMTool.dip2px(120), CMTool.dip2px(80));
                holder.m_imageMeeting.setTag(szUrl);
                if (!TextUtils.isEmpty(szUrl)) {
                    // If starting the image load throws, the row falls back to the placeholder
                    // image.
                    try {
                        ImageLoaderUtil.defaultImage(holder.m_imageMeeting, szUrl);
                    } catch (Exception e) {
                        holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
                    }
                }
            } else {
                holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
            }
            return convertView;
        }

        private final class ViewHolder {
            public TextView m_textMeetingName;
            public TextView m_textAddressTime;
            public TextView m_textDownTime;
            public ImageView m_imageMeeting;
        }
    }
}
