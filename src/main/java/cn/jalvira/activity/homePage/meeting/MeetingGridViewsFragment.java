/*
 * Builds a fixed list of named grid entries with icons and shows part of it in a GridView. A tap
 * either opens the meeting-materials screen or shows a coming-soon toast. initVariables must run
 * before initViews, because initViews attaches the adapter and list that initVariables creates.
 * The fragment and its adapter share m_list and both read it from index 8 on, so grid position p
 * always stands for list entry p + 8.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.common.base.BaseFragment;
import cn.jalvira.model.GridItem;
import cn.jalvira.model.ImsMeeting;
import cn.jalvira.model.ImsMeetingDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：会议 gridView 页面
 */

public class MeetingGridViewsFragment extends BaseFragment {

    private GridView m_GridView;
    private MyGridAdapter m_adapter;
    private List<GridItem> m_list;

    private ImsMeeting m_imsMeeting;
    private ImsMeetingDetail m_imsMeetingDetail;

    /**
     * Icon for each entry; index i is paired with m_nameM[i] when the list is built.
     */
    private int[] m_imageM = { R.mipmap.pic_meeting_ticket, R.mipmap.pic_meeting_qiandao, R.mipmap
            .pic_meeting_draw, R.mipmap.pic_meeting_group, R.mipmap.pic_meeting_connection, R
            .mipmap.pic_meeting_idcard, R.mipmap.pic_meeting_chat, R.mipmap.pic_meeting_notify, R
            .mipmap.pic_meeting_vote, R.mipmap.pic_meeting_info, R.mipmap.pic_meeting_andsoon, R
            .mipmap.pic_meeting_andsoon, R.mipmap.pic_meeting_andsoon,R.mipmap
            .pic_meeting_andsoon,R.mipmap.pic_meeting_andsoon, R.mipmap.pic_meeting_andsoon,
            R.mipmap.pic_meeting_andsoon };
    /**
     * Entry names. An empty string marks a filler cell, which is drawn as a white cell with no
     * text or icon.
     */
    private String[] m_nameM = { "门票", "签到", "抽奖", "群组", "人脉", "名片夹", "咨询", "会议通知",
            "问卷调查", "会议资料", "敬请期待", "", "", "", "", "" };

    @Override
    protected void initVariables() {
        m_list = new ArrayList<>();

        // The fragment's arguments must hold a parcelable under "meeting". Its base_Id is later
        // passed to the materials screen.
        m_imsMeetingDetail = this.getArguments().getParcelable("meeting");
        // Creates one GridItem per name, so the list length follows m_nameM, which has 16 entries.
        for (int i = 0; i < m_nameM.length; i++) {
            GridItem item = new GridItem(m_nameM[i], m_imageM[i]);
            m_list.add(item);
        }

        m_adapter = new MyGridAdapter(getActivity(), m_list);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_GridView = (GridView) getViewById(R.id.gridview_meeting);
        m_GridView.setAdapter(m_adapter);

        /**
         * @Description 点击响应函数
         */
        m_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position is shifted by 8 to match the adapter. For example, position 1
                // maps to entry 9, "会议资料", which opens the materials list for this meeting.
                // Entries are matched by their text, so changing a name changes what a tap does.
                if (m_list.get(position + 8).getName().toString().trim().equals("会议资料")) {
                    Intent intent = new Intent(getActivity(),
                            MeetingInfoActivity.class);
                    intent.putExtra("meetingid", m_imsMeetingDetail.base_Id);
                    jumpActivity(intent);

                } else if (m_list.get(position + 8).getName().toString().trim().equals("敬请期待")){
                    toast("敬请期待！");
                    }
                }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_meeting_gridview;
    }

    /**
     * 适配器
     */
    public class MyGridAdapter extends BaseAdapter {
        private List<GridItem> list;
        private LayoutInflater layoutInflater;
        private Context context;

        public MyGridAdapter(Context context, List<GridItem> list) {
            this.list = list;
            this.context = context;

            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Only entries from index 8 on are shown, so with 16 entries the grid has 8 cells.
            return list.size()-8;
        }

        @Override
        public Object getItem(int position) {
            // getItem, getItemId, getView and the click listener all use the same offset of 8, so
            // changing it in one place means changing it in all of them.
            return list.get(position+8);
        }

        @Override
        public long getItemId(int position) {

            return position+8;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A cell is inflated only when no recycled view is offered; otherwise its ViewHolder
            // is taken back from the tag, which avoids calling findViewById again.
            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.item_gridview_meeting, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.img_mine);
                holder.name = (TextView) convertView.findViewById(R.id.text_mine);
                // 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
                convertView.setTag(holder);
                // 如果缓存convertView不为空，则直接通过Tag找到ViewHolder
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 设置文字和图片
            if (list.get(position+8).getName().equals("")) {
                holder.name.setText("");
                holder.imageView.setImageResource(R.color.transparent);
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
            } else {

                holder.name.setText(list.get(position+8).getName());
                holder.imageView.setImageResource(list.get(position+8).getImage());
            }
            return convertView;
        }

        // ViewHolder
        public class ViewHolder {
            private TextView name;
            private ImageView imageView;
        }

    }





}
