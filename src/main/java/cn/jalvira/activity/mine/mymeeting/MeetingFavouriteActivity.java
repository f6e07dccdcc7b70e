/*
 * Shows the user's favourite meetings as a paged, pull-to-refresh list and lets the user remove
 * favourites one at a time, by checkbox selection, or all at once. GetMeetingTicketList fetches
 * m_nRowCount rows starting at m_nStartRow and appends them to m_data, which MyAdapter draws
 * directly. Deletions go to the server through DeleteMeetingFavourite, whose success callback
 * drops the row and steps the offset back. The visibility of m_layoutDel acts as the selection
 * mode that MyAdapter reads to show checkboxes, and each row's m_bSelected carries its selection.
 * Tapping a row opens its detail screen, and detail events posted back can also remove rows.
 */
package cn.jalvira.activity.mine.mymeeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.activity.homePage.meeting.MeetingDetailActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBack;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.model.ImsMeeting;
import cn.jalvira.model.ImsMeetingDetail;
import cn.jalvira.model.ImsMeetingMark;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.cmdpacket.CmdPacket;
import cn.jalvira.utils.imageutil.ImageLoaderUtil;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.MeetingViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * @title 我的收藏
 */
public class MeetingFavouriteActivity extends BaseActivity {

    /**
     * Shared by the adapter, the click handlers and the network callbacks; positions in the list
     * view map straight to indices here.
     */
    private List<ImsMeetingMark> m_data; //列表数据
    private PullRefreshListView m_listMeetingTicket;//列表
    /**
     * Bottom bar holding the cancel, delete and delete-all buttons; MyAdapter treats its VISIBLE
     * state as selection mode.
     */
    private RelativeLayout m_layoutDel;
    private MyAdapter m_adapter;//数据适配器
    /**
     * Set when a detail screen is opened and cleared again in onResume.
     */
    private boolean m_bNext;
    /**
     * Server offset of the next page. It grows by each page's size and drops by one for every
     * favourite removed, so the next page does not skip a row that moved up.
     */
    private int m_nStartRow = 0;
    /**
     * Page size. A reply shorter than this ends paging.
     */
    private int m_nRowCount = 8;
    private TextView m_btnCancle;
    private TextView m_btnDelete;
    private TextView m_btnAllDelete;
    private MyApplication m_application;

    @Override
    protected void initVariables() {
        // An existing list is kept rather than replaced.
        if (m_data == null) {
            m_data = new ArrayList<>();
        }
        m_application = (MyApplication) getApplication();
        m_adapter = new MyAdapter(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listMeetingTicket = (PullRefreshListView) findViewById(R.id.list_meeting_ticket);
        setShowRight1Image(true);//右边按钮
        setResourceRight1Image(R.mipmap.title_delete);//右边图片
        setTitle("我的收藏");
        m_layoutDel = getViewById(R.id.layout_del);
        m_btnCancle = getViewById(R.id.button_cancle);
        m_btnDelete = getViewById(R.id.button_delete);
        m_btnAllDelete = getViewById(R.id.button_all_delete);

        //下拉上拉
        m_listMeetingTicket.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                onReflash();
            }

            @Override
            public void onLoad() {
                load();
            }
        });
        m_listMeetingTicket.setAdapter(m_adapter);

        //列表点击响应
        m_listMeetingTicket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem returns null, so the row is read from m_data by position.
                ImsMeetingMark data = m_data.get(position);
                Intent intent = new Intent(MeetingFavouriteActivity.this, MeetingDetailActivity.class);
                intent.putExtra("meetingbaseid", data.m_imsMeeting.base_Id);
                startActivityForResult(intent, 10);
                m_bNext = true;
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        //列表长按删除
        m_listMeetingTicket.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MeetingFavouriteActivity.this);
                builder.setTitle("删除收藏");
                builder.setMessage("删除该收藏？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed locally at once, without waiting for the server.
                        // DeleteMeetingFavourite's success callback then finds no row with this
                        // id. It still lowers m_nStartRow if more than one row remains. If this
                        // was the last row, it clears and reloads from row 0.
                        ImsMeetingMark data = m_data.get(position);
                        String meetingId = data.m_imsMeeting.base_Id;
                        DeleteMeetingFavourite(meetingId);
                        m_data.remove(data);
                        m_adapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create();
                builder.show();
                return true;
            }
        });
        //全部删除按钮
        m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing loaded, the dialog is never shown.
                if (m_data.size() == 0) {
                    toast("没有要删除的收藏信息");
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MeetingFavouriteActivity.this);
                builder.setTitle("删除收藏");
                builder.setMessage("删除全部收藏？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // One delete request is sent per favourite. Each success callback removes
                        // its own row later.
                        for (int i = 0; i < m_data.size(); i++) {
                            DeleteMeetingFavourite(m_data.get(i).m_imsMeeting.base_Id);
                        }
                    }
                });
                // Every row is marked selected before the dialog appears, so checkboxes that are
                // showing turn checked. The negative button and the cancel listener both undo
                // this.
                for (int i = 0; i < m_data.size(); i++) {
                    m_data.get(i).m_bSelected = true;
                    m_adapter.notifyDataSetChanged();
                }
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < m_data.size(); i++) {
                            m_data.get(i).m_bSelected = false;
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                });
                // Covers dismissal by back press or an outside tap, which does not reach the
                // negative button.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        for (int i = 0; i < m_data.size(); i++) {
                            m_data.get(i).m_bSelected = false;
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                });
                builder.create();
                builder.show();
            }
        });
        //删除按钮
        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the checked rows first, so the confirmation only appears when at least
                // one is selected.
                int nCount = 0;
                for (int i = 0; i < m_data.size(); i++) {
                    if (m_data.get(i).m_bSelected) {
                        nCount++;
                    }
                }
                if (nCount == 0) {
                    toast("至少选择一条收藏记录进行删除");
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MeetingFavouriteActivity.this);
                builder.setTitle("删除收藏");
                builder.setMessage("删除所选收藏？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only selected rows are sent for deletion. Rows are removed from m_data
                        // when each request succeeds, not here.
                        for (int i = 0; i < m_data.size(); i++) {
                            if (m_data.get(i).m_bSelected) {
                                DeleteMeetingFavourite(m_data.get(i).m_imsMeeting.base_Id);
                            }
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create();
                builder.show();
            }
        });
        m_btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the bar ends selection mode. The following redraw hides every checkbox.
                m_layoutDel.setVisibility(View.GONE);
                for (int i = 0; i < m_data.size(); i++) {
                    m_data.get(i).m_bSelected = false;
                }
                m_adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * @param meetingId 收藏的会议ID
     * @return void 返回类型
     * @Description 删除会议收藏
     */
    private void DeleteMeetingFavourite(final String meetingId) {
        String szSessionId = m_application.m_szSessionId;
        // The request is built with the current session id. Failures are ignored, so the row stays
        // in the list.
        MeetingViewModel.DeleteFavourite(this, UtilHttpRequest.getIMeetingResources().DeleteFavourite(meetingId, szSessionId), new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> data) {

                // With more than one row, the matching row is removed and the offset drops by one.
                // For example, after one page of 8, the offset goes from 8 to 7, so the next page
                // starts at the row that slid into position 7 on the server.
                if (m_data.size() > 1) {
                    m_nStartRow--;
                    for (int i = 0; i < m_data.size(); i++) {
                        if (meetingId.equals(m_data.get(i).m_imsMeeting.base_Id)) {
                            m_data.remove(i);
                            m_layoutDel.setVisibility(View.GONE);
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // With one row or none left, the list is cleared and reloaded from offset 0
                    // rather than adjusted.
                    m_data.clear();
                    RefreshMeetingTicketList();
                    m_adapter.notifyDataSetChanged();
                }
                toast("删除成功");
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    @Override
    public void action_Right1(View view) {
        // On confirmation this clears the in-memory list and redraws it. It sends no delete
        // request.
        if (m_data.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MeetingFavouriteActivity.this);
            builder.setTitle("删除收藏");
            builder.setMessage("删除该收藏？");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_data.clear();
                    m_adapter.notifyDataSetChanged();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create();
            builder.show();
        }
    }

    @Override
    public void action_Right1Image(View view) {
        // Enters selection mode. The redraw makes the adapter show a checkbox on every row.
        m_layoutDel.setVisibility(View.VISIBLE);
        m_adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_bNext) {
            m_bNext = false;
        }
    }

    /**
     * Handles an ImsMeetingDetail event by removing the first row with the same base_Id and
     * stepping the offset back by one, as a server-side delete does. Events without an id are
     * ignored.
     */
    @Subscribe
    public void onEventMainThread(ImsMeetingDetail meetingDetail) {
        if (meetingDetail == null || meetingDetail.base_Id == null) {
            return;
        }

        for (int i = 0; i < m_data.size(); i++) {
            ImsMeetingMark mark = m_data.get(i);
            if (meetingDetail.base_Id.equals(mark.m_imsMeeting.base_Id)) {
                m_data.remove(mark);
                m_nStartRow--;
                m_adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meetin_favorite;
    }

    @Override
    protected void loadData() {
        GetMeetingTicketList();
    }

    /**
     * Only the XNS_IM namespace with the FETCH_FAVORITE_MEETING_LIST command is handled. Any other
     * packet is ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket cmdPacket) {
        String szXNS = cmdPacket.GetXns();
        String szCMD = cmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM")) {
            if (szCMD.equals("FETCH_FAVORITE_MEETING_LIST")) {
                OnFetchMeetingTciket(cmdPacket);
            }
        }
    }

    /**
     * @return void 返回类型
     * @Description 处理FETCH_FAVORITE_MEETING_LIST
     */
    private void OnFetchMeetingTciket(CmdPacket cmdPacket) {
        // Each packet becomes one new row at the end of m_data. No redraw is requested here.
        ImsMeetingMark favoriteMeeting = new ImsMeetingMark();
        m_application.m_IMCImpl.PopCmdPacketToImsMeeting(cmdPacket, favoriteMeeting.m_imsMeeting);
        m_data.add(favoriteMeeting);
    }

    /**
     * @return void 返回类型
     * @Description 更新列表显示,获取收藏列表
     */
    private void RefreshMeetingTicketList() {
        onReflash();
    }

    /**
     * @return void 返回类型
     * @Description 下拉刷新
     */
    public void onReflash() {
        // Resetting the offset to 0 makes the next reply replace the list instead of extending it.
        m_nStartRow = 0;
        GetMeetingTicketList();
    }

    /**
     * Fetches the next page from the current offset, appending to what is already shown.
     */
    public void load() {
        GetMeetingTicketList();
    }

    /**
     * @return void 返回类型
     * @Description 获取收藏列表
     */
    private void GetMeetingTicketList() {
        String szSessionId = m_application.m_szSessionId;
        // The request asks for m_nRowCount rows starting at m_nStartRow. The reply is a list of
        // ImsMeeting objects, each wrapped in a new ImsMeetingMark.
        MeetingViewModel.GetMeetingFavoriteList(this, UtilHttpRequest.getIMeetingResources().GetMeetingFavoriteList(m_nStartRow, m_nRowCount, szSessionId), new ResultArrayCallBack() {

            @Override
            public void onSuccess(List data) {
                // An offset of 0 means a fresh load, so old rows are dropped before the new page
                // is added.
                if (m_nStartRow == 0) {
                    m_data.clear();
                }

                for (Object obj:data){
                    ImsMeeting imsMeeting= (ImsMeeting) obj;
                    ImsMeetingMark mark =new ImsMeetingMark();
                    mark.m_imsMeeting=imsMeeting;
                    m_data.add(mark);
                }
                // For example, with offset 16 and a reply of 5 rows, the offset becomes 21. Since
                // 5 < 8, the list reports no more data and pull-to-load is turned off.
                m_nStartRow += data.size();
                if (data.size() < m_nRowCount) {
                    m_listMeetingTicket.setHasMoreData(false);
                    m_listMeetingTicket.setPullLoadEnabled(false);
                }
                m_listMeetingTicket.onComplete();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                // On failure the list view's refresh state is still ended, so its loading
                // indicator stops.
                updateSuccessView();
                m_listMeetingTicket.onComplete();
            }
        });
    }

    /**
     * Caches the child views of one row layout. It is stored as the row view's tag, so recycled
     * rows skip findViewById.
     */
    private final class ViewHolder {
        public TextView m_textMeetingName;
        public TextView m_textAddressTime;
        public CheckBox m_cbDelete;
        public TextView m_textDownTime;
        public ImageView m_imageMeeting;
    }

    /**
     * Binds m_data rows to list_meeting_item views. The selection state comes from each row's
     * m_bSelected and the visibility of m_layoutDel.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return m_data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int currentPosition, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_meeting_item, null);
                holder.m_textMeetingName = (TextView) convertView.findViewById(R.id.text_meeting_title);
                holder.m_textAddressTime = (TextView) convertView.findViewById(R.id.text_address_time);
                holder.m_cbDelete = (CheckBox) convertView.findViewById(R.id.cb_delete);
                holder.m_textDownTime = (TextView) convertView.findViewById(R.id.text_downtime);
                holder.m_imageMeeting = (ImageView) convertView.findViewById(R.id.image_meeting);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is replaced before setChecked below, so the checkbox writes to the row
            // it now shows and not the one it showed before recycling. When a checked box is
            // hidden, setChecked(false) fires this listener and clears that row's m_bSelected.
            holder.m_cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                    if (isChecked) {
                        m_data.get(currentPosition).m_bSelected = true;
                    } else {
                        m_data.get(currentPosition).m_bSelected = false;
                    }
                }
            });
            // Outside selection mode the checkbox is reset and hidden, so a recycled view never
            // carries a tick into a new row.
            if (m_layoutDel.getVisibility() == View.VISIBLE) {
                holder.m_cbDelete.setVisibility(View.VISIBLE);
                holder.m_cbDelete.setChecked(m_data.get(currentPosition).m_bSelected);
            } else {
                holder.m_cbDelete.setChecked(false);
                holder.m_cbDelete.setVisibility(View.GONE);
            }
            holder.m_textMeetingName.setText(m_data.get(currentPosition).m_imsMeeting.base_Name);
            // The province loses "省" and "市", and the city loses "市", before they are compared.
            // For "北京市"/"北京市" both become "北京", so only the province is shown. For "广东省"/"广州市"
            // they differ, and the text is "广东省广州市". The start time follows the bar.
            String meetingProvince = m_data.get(currentPosition).m_imsMeeting.province.replace("省", "").replace("市", "").trim();
            String meetingCity = m_data.get(currentPosition).m_imsMeeting.city.replace("市", "").trim();
            if (meetingProvince.equals(meetingCity)) {
                holder.m_textAddressTime.setText(m_data.get(currentPosition).m_imsMeeting.province + "|" + CMTool.getUnyearTime(CMTool.getFormatedTimes(m_data.get(currentPosition).m_imsMeeting.startTime) / 1000));
            } else {
                holder.m_textAddressTime.setText(m_data.get(currentPosition).m_imsMeeting.province + m_data.get(currentPosition).m_imsMeeting.city + "|" + CMTool.getUnyearTime(CMTool.getFormatedTimes(m_data.get(currentPosition).m_imsMeeting.startTime) / 1000));
            }
            // The ticket deadline is converted by getFormatedTimes, divided by 1000, and checked
            // with getCompareToTime. A true result shows "报名结束" in red. Otherwise the text from
            // getDifferDayTime is shown in green.
            boolean ticketOver = CMTool.getCompareToTime(CMTool.getFormatedTimes(m_data.get(currentPosition).m_imsMeeting.ticketOvertime) / 1000);
            if (ticketOver) {
                holder.m_textDownTime.setTextColor(getResources().getColor(R.color.red));
                holder.m_textDownTime.setText("报名结束");
            } else {
                holder.m_textDownTime.setText(CMTool.getDifferDayTime(CMTool.getFormatedTimes(m_data.get(currentPosition).m_imsMeeting.ticketOvertime) / 1000));
                holder.m_textDownTime.setTextColor(getResources().getColor(R.color.green));
            }
            String imageBanner = m_data.get(currentPosition).m_imsMeeting.banner.trim();
            // The placeholder is set first, so a recycled view does not keep the previous row's
            // banner while the new one loads.
            holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
            if (!"".equals(imageBanner)) {
                // The image URL is requested at 120×80 dp converted to pixels. It is stored as the
                // view's tag and loaded only when it is non-empty.
                String url = m_application.GetUrlImage(imageBanner, CMTool.dip2px(120), CMTool.dip2px(80));
                holder.m_imageMeeting.setTag(url);
                if (!TextUtils.isEmpty(url)) {
                    ImageLoaderUtil.defaultImage(holder.m_imageMeeting, url);
                }
            } else {
                holder.m_imageMeeting.setImageResource(R.mipmap.image_load);
            }
            return convertView;
        }
    }
}
