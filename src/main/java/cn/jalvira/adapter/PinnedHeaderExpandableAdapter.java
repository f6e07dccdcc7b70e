/*
 * Builds a company detail page as an expandable list laid out for three sections, basic info,
 * contact methods and an about text, each with exactly one child row whose layout depends on the
 * section. Child values come from m_childrenData by section index and slot: section 0 reads four
 * strings, section 1 five and section 2 one. Taps on the contact rows go to the ICustomListener
 * with a code for each kind of contact. As the HeaderAdapter of PinnedHeaderExpandableListView it
 * also reports a header state for each position, fills the pinned header with a section's icon and
 * title, and keeps a click status per section.
 */
package cn.jalvira.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvira.R;
import cn.jalvira.interfaces.ICustomListener;
import cn.jalvira.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;

/**
 * ClassName： PinnedHeaderExpandableAdapter
 * describe：企业ExpandableListView适配器
 */
public class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {

    /**
     * Used only to create the inflater.
     */
    private Context m_context;// 运行上下文
    /**
     * Queried by getHeaderState for whether a group is expanded.
     */
    private PinnedHeaderExpandableListView m_listView;
    private LayoutInflater m_inflater;
    private ICustomListener m_listener;// 自定义监听器

    /**
     * Section titles; their count is the group count and each is shown on the group row and the
     * pinned header.
     */
    private ArrayList<String> m_groupData;
    /**
     * One list of strings per section, indexed by group position; the slot layout is fixed by
     * getChildView.
     */
    private ArrayList<ArrayList<String>> m_childrenData;
    /**
     * Click status per group position, written and read by the list view through
     * setGroupClickStatus and getGroupClickStatus.
     */
    private SparseIntArray groupStatusMap = new SparseIntArray();

    public PinnedHeaderExpandableAdapter(ArrayList<ArrayList<String>> m_childrenData, ArrayList<String> m_groupData, Context m_context, PinnedHeaderExpandableListView listView, ICustomListener listener) {
        // The lists are kept by reference, so later changes made by the caller appear on the next
        // bind.
        this.m_groupData = m_groupData;
        this.m_childrenData = m_childrenData;
        this.m_context = m_context;
        this.m_listView = listView;
        this.m_inflater = LayoutInflater.from(this.m_context);
        this.m_listener = listener;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every section has exactly one child row, which getHeaderState relies on.
        return 1;
    }

    @Override
    public int getChildTypeCount() {
        // Four view types: one for each of sections 0 to 2, plus a shared type for any later
        // position.
        return 4;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Each group has its own child layout, so a recycled view only comes from the same group.
        return groupPosition <= 2 ? groupPosition : 3;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole string list of the section and ignores childPosition, since there is
        // only one child.
        return m_childrenData.get(groupPosition);
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Only the holder that matches groupPosition gets filled; the other two stay null.
        InfoViewHolder infoViewHolder = null;
        ContactViewHolder contactViewHolder = null;
        AboutViewHolder aboutViewHolder = null;

        try {
            // New rows get the section's layout with its holder stored as the tag; recycled rows
            // read the tag back, and it holds the matching holder type because getChildType keeps
            // views within their section.
            if (convertView == null) {
                if (groupPosition == 0) {
                    convertView = m_inflater.inflate(R.layout.list_item_org_detail_child_info, null);
                    infoViewHolder = new InfoViewHolder();
                    infoViewHolder.m_textIndustry = (TextView) convertView.findViewById(R.id.text_industry);
                    infoViewHolder.m_textTechfield = (TextView) convertView.findViewById(R.id.text_techfield);
                    infoViewHolder.m_textScope = (TextView) convertView.findViewById(R.id.text_scope);
                    infoViewHolder.m_textRegaddress = (TextView) convertView.findViewById(R.id.text_regaddress);
                    convertView.setTag(infoViewHolder);
                } else if (groupPosition == 1) {
                    convertView = m_inflater.inflate(R.layout.list_item_org_detail_child_contact, null);
                    contactViewHolder = new ContactViewHolder();
                    contactViewHolder.m_textCorpname = (TextView) convertView.findViewById(R.id.text_corpname);
                    contactViewHolder.m_textEmail = (TextView) convertView.findViewById(R.id.text_email);
                    contactViewHolder.m_textPhone = (TextView) convertView.findViewById(R.id.text_phone);
                    contactViewHolder.m_textTelphone = (TextView) convertView.findViewById(R.id.text_telphone);
                    contactViewHolder.m_layoutEmail = (LinearLayout) convertView.findViewById(R.id.layout_email);
                    contactViewHolder.m_layoutPhone = (LinearLayout) convertView.findViewById(R.id.layout_phone);
                    contactViewHolder.m_layoutTelphone = (LinearLayout) convertView.findViewById(R.id.layout_telphone);
                    contactViewHolder.m_textOnline = (TextView) convertView.findViewById(R.id.text_online);
                    contactViewHolder.m_layoutOnline = (LinearLayout) convertView.findViewById(R.id.layout_online);
                    convertView.setTag(contactViewHolder);
                } else if (groupPosition == 2) {
                    convertView = m_inflater.inflate(R.layout.list_item_org_detail_child_about, null);
                    aboutViewHolder = new AboutViewHolder();
                    aboutViewHolder.m_textIntro = (TextView) convertView.findViewById(R.id.text_intro);
                    convertView.setTag(aboutViewHolder);
                }
            } else {
                if (groupPosition == 0) {
                    infoViewHolder = (InfoViewHolder) convertView.getTag();
                } else if (groupPosition == 1) {
                    contactViewHolder = (ContactViewHolder) convertView.getTag();
                } else if (groupPosition == 2) {
                    aboutViewHolder = (AboutViewHolder) convertView.getTag();
                }
            }

            // Slot order in m_childrenData: section 0 holds industry, tech field, scope and
            // registered address; section 1 holds company name, email, mobile, landline and online
            // contact; section 2 holds the intro.
            if (groupPosition == 0) {
                infoViewHolder.m_textIndustry.setText(m_childrenData.get(0).get(0));
                infoViewHolder.m_textTechfield.setText(m_childrenData.get(0).get(1));
                infoViewHolder.m_textScope.setText(m_childrenData.get(0).get(2));
                infoViewHolder.m_textRegaddress.setText(m_childrenData.get(0).get(3));
            } else if (groupPosition == 1) {
                contactViewHolder.m_textCorpname.setText(m_childrenData.get(1).get(0));
                contactViewHolder.m_textEmail.setText(m_childrenData.get(1).get(1));
                contactViewHolder.m_textPhone.setText(m_childrenData.get(1).get(2));
                contactViewHolder.m_textTelphone.setText(m_childrenData.get(1).get(3));
                contactViewHolder.m_textOnline.setText(m_childrenData.get(1).get(4));

                // 邮箱
                contactViewHolder.m_layoutEmail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Listener codes are 0 for email, 1 for mobile, 2 for landline and 3 for
                        // online, each sent with the matching value and position 0; the value is
                        // read when tapped, so it reflects the current data.
                        m_listener.onCustomListener(0, m_childrenData.get(1).get(1), 0);
                    }
                });

                // 手机
                contactViewHolder.m_layoutPhone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        m_listener.onCustomListener(1, m_childrenData.get(1).get(2), 0);
                    }
                });

                // 固话
                contactViewHolder.m_layoutTelphone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        m_listener.onCustomListener(2, m_childrenData.get(1).get(3), 0);
                    }
                });

                // 在线
                contactViewHolder.m_layoutOnline.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        m_listener.onCustomListener(3, m_childrenData.get(1).get(4), 0);
                    }
                });
            } else if (groupPosition == 2) {
                aboutViewHolder.m_textIntro.setText(m_childrenData.get(2).get(0));
            }
        } catch (Exception ex) {

        }

        return convertView;
    }

    @Override
    public int getGroupCount() {
        // The number of groups depends on the titles list, not on m_childrenData.
        return m_groupData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return m_groupData.get(groupPosition);
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        ViewHolderGroup viewHolderGroup;

        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.list_item_org_detail_group, null);

            viewHolderGroup = new ViewHolderGroup();
            viewHolderGroup.m_imageIco = (ImageView) convertView.findViewById(R.id.image_ico);
            viewHolderGroup.m_textName = (TextView) convertView.findViewById(R.id.text_name);
            convertView.setTag(viewHolderGroup);
        } else {
            viewHolderGroup = (ViewHolderGroup) convertView.getTag();
        }

        // The icon is picked by section index, matching the one configureHeader uses for the
        // pinned header.
        if (groupPosition == 0) {
            viewHolderGroup.m_imageIco.setImageResource(R.mipmap.org_baseinfo);
        } else if (groupPosition == 1) {
            viewHolderGroup.m_imageIco.setImageResource(R.mipmap.org_contactmethod);
        } else if (groupPosition == 2) {
            viewHolderGroup.m_imageIco.setImageResource(R.mipmap.org_aboutus);
        }

        // The title is read at the same index as the group position.
        viewHolderGroup.m_textName.setText(m_groupData.get(groupPosition));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // This is always 1 here, since every section has one child.
        final int childCount = getChildrenCount(groupPosition);

        // With one child per section, child position 0 always returns 2; a group row
        // (childPosition -1) returns 0 while collapsed and 1 while expanded, as does any other
        // position.
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1 && !m_listView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
        // Applies the same icon and title as getGroupView to the floating header; the alpha
        // argument is not used here.
        if (groupPosition == 0) {
            ImageView imageView = (ImageView) header.findViewById(R.id.image_ico);
            imageView.setImageResource(R.mipmap.org_baseinfo);
        } else if (groupPosition == 1) {
            ImageView imageView = (ImageView) header.findViewById(R.id.image_ico);
            imageView.setImageResource(R.mipmap.org_contactmethod);
        } else if (groupPosition == 2) {
            ImageView imageView = (ImageView) header.findViewById(R.id.image_ico);
            imageView.setImageResource(R.mipmap.org_aboutus);
        }

        TextView textView = (TextView) header.findViewById(R.id.text_name);
        textView.setText(m_groupData.get(groupPosition));
    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        // A later call for the same group overwrites the earlier status.
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        // Groups that never had a status set report 0.
        if (groupStatusMap.indexOfKey(groupPosition) >= 0)
            return groupStatusMap.get(groupPosition);
        else return 0;
    }

    // 分组ViewHolder
    private class ViewHolderGroup {
        /**
         * Cached lookups for the group row's icon and title, stored as the row's tag.
         */
        private ImageView m_imageIco;
        private TextView m_textName;
    }

    // 基本信息
    private class InfoViewHolder {
        // 所属行业
        private TextView m_textIndustry;
        // 技术领域
        private TextView m_textTechfield;
        // 经营范围
        private TextView m_textScope;
        // 注册地址
        private TextView m_textRegaddress;
    }

    // 联系方式
    private class ContactViewHolder {
        // 企业名称
        private TextView m_textCorpname;
        // 邮箱
        private TextView m_textEmail;
        // 手机
        private TextView m_textPhone;
        // 固定电话
        private TextView m_textTelphone;
        // 在线联系
        private TextView m_textOnline;
        /**
         * Clickable rows wrapping each contact value; getChildView attaches their listeners on
         * every bind.
         */
        private LinearLayout m_layoutEmail;
        private LinearLayout m_layoutPhone;
        private LinearLayout m_layoutTelphone;
        private LinearLayout m_layoutOnline;
    }

    // 关于我们
    private class AboutViewHolder {
        // 企业介绍
        private TextView m_textIntro;
    }
}
