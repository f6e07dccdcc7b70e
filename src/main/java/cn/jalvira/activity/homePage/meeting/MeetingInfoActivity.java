/*
 * Lists the files of one meeting in a pull-to-refresh list, fetching them from the server one page
 * at a time by start row and row count. A refresh resets the start row to 0 and replaces the list
 * on success; a pull-up load keeps the offset and appends the next page. The adapter holds the
 * same list object as m_listData, so each callback changes that list and then calls
 * notifyDataSetChanged. A tap opens images in MeetingImageViewActivity and all other files in
 * MeetinginfoWebActivity.
 */
package cn.jalvira.activity.homePage.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultArrayCallBackNew;
import cn.jalvira.model.ImsMeetingFileItem;
import cn.jalvira.utils.Cmd;
import cn.jalvira.view.FileTool;
import cn.jalvira.view.pulltorefreshlv.PullRefreshListView;
import cn.jalvira.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：会议资料 activity
 */

public class MeetingInfoActivity extends BaseActivity {

    private PullRefreshListView m_listMeeting;
    private MyAdapter m_adapter;
    private List<ImsMeetingFileItem> m_listData;
    /**
     * Offset of the next page, advanced by the size of each successful page. For example, after
     * pages of 10 and 4 rows it goes to 10 and then 14.
     */
    private int m_nStartRow = 0;
    /**
     * Page size. A page with fewer rows than this marks the end of the data.
     */
    private int m_nRowCount = 10;
    /**
     * Decides in onSuccess whether rows are replaced or appended. setRefresh sets it and onLoad
     * clears it.
     */
    private boolean m_bIsRefresh = true;
    private String m_ulMeetingID;


    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("会议资料");
        m_listMeeting = (PullRefreshListView) getViewById(R.id.list_meeting);
        // m_listData is created in initVariables, which must run before this method so that the
        // adapter gets a non-null list.
        m_adapter = new MyAdapter(this,m_listData);
        m_listMeeting.setAdapter(m_adapter);

        /* 下拉刷新上拉加载相关属性和定义事件 */
        m_listMeeting.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // A load keeps m_nStartRow, so the request continues after the rows already shown.
                m_bIsRefresh = false;
                FetchMeeting();

            }
        });

        /*点击文件列表事件，如果是图片，传入url到图片查看器，如果不是图片，跳转到文件地址的浏览器*/
                m_listMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                         ImsMeetingFileItem  item = m_listData.get(position);
                        // An item counts as an image when FileTool maps its original name to the
                        // small image icon. Its name and full path then go to the image viewer,
                        // which shows a local copy when one exists.
                        if(FileTool.getFileSmallIcon(MeetingInfoActivity.this,item.oriName)==R.mipmap.icon_small_image)
                        {
                            Intent intent = new Intent(MeetingInfoActivity.this,
                                    MeetingImageViewActivity.class);
                            intent.putExtra("filename", item.oriName);
                            intent.putExtra("fileurl",item.fullPath);
                            jumpActivity(intent);
                        }else {
                            // All other files open their full path in the web activity, titled
                            // with the original name.
                            Intent intent = new Intent(MeetingInfoActivity.this,
                                    MeetinginfoWebActivity.class);
                            intent.putExtra("weburl", item.fullPath);
                            intent.putExtra("title",item.oriName);
                            jumpActivity(intent);
                        }

                    }
                });
    }

    @Override
    protected void initVariables() {
        m_ulMeetingID = getIntent().getStringExtra("meetingid");
        m_listData = new ArrayList<>();

    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_info;
    }

    /**
     * 刷新
     */
    private void setRefresh() {
        // Resetting the offset makes the request start at the first row. The old rows stay visible
        // until the response replaces them.
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchMeeting();
    }

    /**
     * @Description 获取会议资料数据
     */
    private void FetchMeeting() {
        // The meeting id comes from the "meetingid" extra, which the grid fragment sets when the
        // materials entry is tapped.
        UtilModel.FetchList(this, UtilHttpRequest.getIMeetingResources()
                        .FetchMeetingInfo(m_ulMeetingID + "", m_nStartRow, m_nRowCount),
                new ResultArrayCallBackNew() {
                    @Override
                    public void onSuccess(ArrayList list) {
                        if (m_bIsRefresh) {
                            // Only a refresh clears the old rows; a load appends after them.
                            m_listData.clear();
                        }
                        m_listData.addAll(list);
                        m_nStartRow += list.size();
                        updateSuccessView();
                        onRefreshComplete();
                        // A full page, such as 10 rows of 10, keeps loading enabled, while a page
                        // of 7 rows ends it.
                        if (list.size() >= m_nRowCount) {
                            m_listMeeting.setHasMoreData(true);
                        } else {
                            m_listMeeting.setHasMoreData(false);
                        }
                        m_adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        updateSuccessView();

                        // Only the empty-result code changes the list. On the first page it clears
                        // stale rows, and in every case it stops further loading. Other errors
                        // leave the data untouched and only stop the animations.
                        if (errMsg != null && errMsg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                            if (m_nStartRow == 0) {
                                m_listData.clear();
                            }
                            m_adapter.notifyDataSetChanged();
                            m_listMeeting.setHasMoreData(false);
                        }
                        onRefreshComplete();
                    }
                });
    }

    /**
     * 刷新控件停止动画
     */
    private void onRefreshComplete() {
        // Stops both the pull-down refresh and the pull-up load indicators, because this runs
        // after either kind of request.
        m_listMeeting.setRefreshing(false);
        m_listMeeting.onRefreshComplete();
        m_listMeeting.onLoadComplete();
    }

    public class MyAdapter extends BaseAdapter {

        private List<ImsMeetingFileItem> mlist;
        private Context mContext;
        private  LayoutInflater inflater;

        public MyAdapter(Context context, List<ImsMeetingFileItem> list) {  //构造
            this.mContext=context;
            this.mlist=list;
            inflater = LayoutInflater.from(this.mContext);

        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled. The ViewHolder kept in the tag avoids repeated findViewById calls,
         * and the text and icon are set again for every position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder  holder;
            if (convertView==null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_meetinginfo_file,null);
                holder.m_imageIcon =(ImageView) convertView
                        .findViewById(R.id.image_icon);
                holder.m_textFilename =(TextView) convertView
                        .findViewById(R.id.text_filename);
                convertView.setTag(holder);
            }else{
                holder =(ViewHolder) convertView.getTag();
            }

            ImsMeetingFileItem item=mlist.get(position);
            holder.m_textFilename.setText(item.oriName);
            holder.m_imageIcon.setImageResource(FileTool.getFileSmallIcon(MeetingInfoActivity.this,item.extendedName));
            return convertView;
        }

       private class ViewHolder{
            TextView m_textFilename;
            ImageView m_imageIcon;
        }
    }


}
