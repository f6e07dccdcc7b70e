/*
 * Row model for a search list: m_type holds the row type, and each constructor fills one payload
 * (text, department item, user, group or conversation search result) and sets m_flag, while
 * listPosition and sectionPosition place the row within its section.
 */
package cn.jalvira.model;

import io.rong.imlib.model.SearchConversationResult;

public class SearchContactModel {

    public static final int SECTION = 1;
    public static final int ITEM = 0;

    public int listPosition;    //the position of listView showen
    public int sectionPosition; //用于判断当前listView的位置item属于哪一个section。
    /**
     * Set per constructor: 0 for text, 10 for type only, 2 for a group and 4 for a conversation
     * result, chosen by the caller for department items and users; the positional constructor
     * leaves the default 0.
     */
    public int m_type;
    public int m_flag;
    public ImsDepartItem m_imsDepartmentItem;
    public String m_text;
    public ImsUserInfo m_imsUserInfo;
    public ImsGroupInfo m_imsGroupInfo;
    public SearchConversationResult m_result;

    public SearchContactModel(int type, String text) {
        m_type = type;
        m_text = text;
        m_flag = 0;
    }

    public SearchContactModel(int type) {
        m_type = type;
        m_flag = 10;
    }

    public SearchContactModel(int type, String text, int sectionPosition, int listPosition) {
        m_type = type;
        m_text = text;
        this.sectionPosition = sectionPosition;
        this.listPosition = listPosition;
    }

    public SearchContactModel(int type, ImsDepartItem imsDepartmentItem, int flag) {
        m_type = type;
        m_imsDepartmentItem = imsDepartmentItem;
        m_flag = flag;
    }

    public SearchContactModel(int type, ImsUserInfo imsUserInfo, int flag) {
        m_type = type;
        m_imsUserInfo = imsUserInfo;
        m_flag = flag;
    }

    public SearchContactModel(int type, ImsGroupInfo imsGroupInfo) {
        m_type = type;
        m_imsGroupInfo = imsGroupInfo;
        m_flag = 2;
    }

    /**
     * m_result holds the io.rong.imlib search result as given; no fields are copied out of it.
     */
    public SearchContactModel(int type, SearchConversationResult result) {
        m_type = type;
        m_result = result;
        m_flag = 4;
    }

    public int getSectionPosition() {
        return sectionPosition;
    }

    public void setSectionPosition(int sectionPosition) {
        this.sectionPosition = sectionPosition;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }


    @Override
    public String toString() {
        return m_text;
    }
}
