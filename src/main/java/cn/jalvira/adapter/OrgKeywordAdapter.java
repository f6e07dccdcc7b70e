/*
 * Binds a two-level expandable list: group titles are strings, and each child is a MyConcernModel
 * that the user can toggle in or out of a selection list matched by ID. A child tap goes through
 * select, which edits the selection list the caller passed in, and then notifyDataSetChanged makes
 * getChildView ask isHas again for every visible row, so each row shows a check or an arrow icon.
 * Group rows and the pinned header that PinnedHeaderExpandableListView asks configureHeader to
 * fill get the same icon and title. getHeaderState tells the list how to draw that header, and a
 * sparse map keeps a click status for each group.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.model.MyConcernModel;
import cn.jalvira.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;

public class OrgKeywordAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {
    private ArrayList<String> m_groupData;//父数据
    private ArrayList<ArrayList<MyConcernModel>> m_childrenData;//子数据
    /**
     * The empty list here is replaced by the constructor's selectData, so the adapter and its
     * caller share one list object and every toggle made here is visible to the caller.
     */
    private ArrayList<MyConcernModel> m_selectList = new ArrayList<MyConcernModel>();//选择数据

    private Context m_context;//上下文
    private LayoutInflater m_inflater;//布局loader
    /**
     * Used only by getHeaderState, to ask whether a group is expanded.
     */
    private PinnedHeaderExpandableListView m_listView;//可折叠列表
    private ICustomListener m_listener;

    /**
     * 构造方法
     */
    public OrgKeywordAdapter(ArrayList<ArrayList<MyConcernModel>> childrenData,
                             ArrayList<String> groupData, Context context,
                             PinnedHeaderExpandableListView listView,
                             ICustomListener listener, ArrayList<MyConcernModel> selectData) {
        this.m_groupData = groupData;
        this.m_childrenData = childrenData;
        this.m_context = context;
        this.m_listView = listView;
        m_inflater = LayoutInflater.from(m_context);
        this.m_listener = listener;
        this.m_selectList = selectData;
    }

    /**
     * 得到二级item
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes straight into the nested lists, so a position outside either list throws
        // IndexOutOfBoundsException instead of returning null.
        return m_childrenData.get(groupPosition).get(childPosition);
    }

    /**
     * 判断item是否有存在
     *
     * @param selectList
     * @param item
     * @return
     */
    private boolean isHas(ArrayList<MyConcernModel> selectList, MyConcernModel item) {
        // Matches by getM_szID equality rather than by object identity, so a different
        // MyConcernModel instance with the same ID counts as selected; an empty list gives false.
        // Each stored item's ID must be non-null because equals is called on it.
        boolean b = false;
        for (MyConcernModel innerItem : selectList) {
            if (innerItem.getM_szID().equals(item.getM_szID())) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * 切换item的选中状态
     *
     * @param selectList
     * @param item
     */
    private void select(ArrayList<MyConcernModel> selectList, MyConcernModel item) {
        // Removes the first entry whose ID equals item's, and otherwise appends item, so two taps
        // on the same child leave the list as it was. The remove inside the for-each is followed
        // at once by break, so the iterator is never advanced after the list changed, which would
        // throw ConcurrentModificationException.
        boolean b = false;
        for (MyConcernModel innerItem : selectList) {
            if (innerItem.getM_szID().equals(item.getM_szID())) {
                b = true;
                selectList.remove(innerItem);
                break;
            }
        }
        if (!b) {
            selectList.add(item);
        }
    }

    /**
     * 得到二级 item Id
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * 得到二级 item view
     */
    @Override
    public View getChildView(int groupPosition,
                             int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // v stays the recycled view when one is passed in; a new row is inflated only when
        // convertView is null, and its holder is stored as the tag so later binds skip the
        // findViewById calls.
        View v = convertView;
        try {
            final MyConcernModel item = m_childrenData.get(groupPosition).get(childPosition);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                v = LayoutInflater.from(m_context).inflate(R.layout.set_org_list_item, null);
                holder.m_setName = (TextView) v.findViewById(R.id.text_org_text);
                holder.m_setImage = (ImageView) v.findViewById(R.id.set_org_image);
                holder.m_setLayout = (RelativeLayout) v.findViewById(R.id.layout_org);
                holder.m_setTitle = (TextView) v.findViewById(R.id.text_org_title);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // The icon is chosen again on every bind because a recycled row may still show another
            // child's state.
            if (isHas(m_selectList, item))
                holder.m_setImage.setImageResource(R.mipmap.accept);
            else
                holder.m_setImage.setImageResource(R.mipmap.mine_arrow);
            // Every child row shows its layout and hides its title view; both are set on each bind
            // rather than only when the row is inflated.
            holder.m_setLayout.setVisibility(View.VISIBLE);
            holder.m_setName.setText(item.getM_szName());
            holder.m_setTitle.setVisibility(View.GONE);
            // A fresh listener is attached on every bind so it captures the item this recycled row
            // now shows; a tap toggles that item and redraws all rows so their icons follow the
            // list.
            holder.m_setLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(m_selectList, item);
                    notifyDataSetChanged();
                }
            });
        } catch (Exception ex) {
        }
        return v;
    }

    /**
     * 得到二级item的个数
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // getHeaderState also uses this count to find a group's last child.
        return m_childrenData.get(groupPosition).size();
    }

    /**
     * 得到一级 item
     */
    @Override
    public Object getGroup(int groupPosition) {
        return m_groupData.get(groupPosition);
    }

    /**
     * 得到一级item的个数
     */
    @Override
    public int getGroupCount() {
        return m_groupData.size();
    }

    /**
     * 得到一级 item ID
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * 得到一级items View
     *
     * @param groupPosition
     * @param isExpanded
     * @param convertView
     * @param parent
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolderGroup holder;
        // 分组数据
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.list_item_org_detail_group, null);
            holder = new ViewHolderGroup();
            holder.m_imageIco = (ImageView) convertView.findViewById(R.id.image_ico);
            holder.m_textName = (TextView) convertView.findViewById(R.id.text_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }
        // Every group gets the same icon; only the name differs.
        holder.m_imageIco.setImageResource(R.mipmap.org_baseinfo);
        holder.m_textName.setText(m_groupData.get(groupPosition));
        return convertView;
    }

    /**
     * Holds the four child-row views, which are looked up once for each inflated row.
     */
    private class ViewHolder {//自索引对象类
        public ImageView m_setImage;
        public TextView m_setName;
        public RelativeLayout m_setLayout;
        public TextView m_setTitle;
    }

    private class ViewHolderGroup {
        private ImageView m_imageIco;// 分组图标
        private TextView m_textName;// 分组名称
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Keyed by group position; a group that was never set reads as 0 through getGroupClickStatus.
     */
    private SparseIntArray groupStatusMap = new SparseIntArray();

    /**
     * 0: 隐藏, 1: 显示, 2: 被推上
     */
    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // Example: for a group with 3 children, childPosition 2 gives 2 and childPosition 0 or 1
        // gives 1. childPosition -1 stands for the group row itself and gives 0 when collapsed and
        // 1 when expanded. For a group with no children, childCount - 1 is -1, so the first branch
        // returns 2 for the group row whether or not it is expanded.
        int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1
                && !m_listView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * The header view must contain image_ico and text_name, as the group layout does.
     * childPosition and alpha are not used, so the header always shows the same icon and name as
     * group row groupPosition.
     */
    @Override
    public void configureHeader(View header, int groupPosition,
                                int childPosition, int alpha) {
        // 更新headview内容
        ImageView m_imageIco = (ImageView) header.findViewById(R.id.image_ico);
        // 分组标题
        TextView myConcernName = (TextView) header.findViewById(R.id.text_name);

        m_imageIco.setImageResource(R.mipmap.org_baseinfo);
        myConcernName.setText(m_groupData.get(groupPosition));
    }


    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        // The key is checked explicitly so an unknown group yields 0; SparseIntArray.get would
        // also give 0 for a missing key.
        if (groupStatusMap.indexOfKey(groupPosition) >= 0) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }
}
