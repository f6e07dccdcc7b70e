/*
 * Row model that works like a tagged union: the constructor used decides which payload is set and
 * which m_flag value marks it, with m_szType and the two position fields carried alongside.
 */
package cn.jalvira.model;

public class SearchFriendModel {
    public static final int SECTION = 1;
    public static final int ITEM = 0;

    public int listPosition;
    public int sectionPosition;

    public String m_szText;
    public int m_szType;
    /**
     * 0 for text, 1 for ImsUserInfo, 2 for ImsGroupInfo and 3 for ImsDepartMember; the no-argument
     * and positional constructors leave the default 0, so a 0 flag does not by itself mean text
     * was given.
     */
    public int m_flag;

    public ImsUserInfo m_imsUserInfo;
    public ImsGroupInfo m_imsGroupInfo;
    public ImsDepartMember m_imsDepartMember;

    public SearchFriendModel() {

    }

    public SearchFriendModel(int type, String text) {
        m_szType = type;
        m_szText = text;
        m_flag = 0;
    }

    public SearchFriendModel(int type, ImsUserInfo imsUserInfo) {
        m_szType = type;
        m_imsUserInfo = imsUserInfo;
        m_flag = 1;
    }

    public SearchFriendModel(int type, ImsGroupInfo imsGroupInfo) {
        m_szType = type;
        m_imsGroupInfo = imsGroupInfo;
        m_flag = 2;
    }

    public SearchFriendModel(int type, ImsDepartMember imsDepartMember) {
        m_szType = type;
        m_imsDepartMember = imsDepartMember;
        m_flag = 3;
    }

    public SearchFriendModel(int type, String text, int sectionPosition, int listPosition) {
        m_szType = type;
        m_szText = text;
        this.sectionPosition = sectionPosition;
        this.listPosition = listPosition;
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
        // Returns m_szText, which is null for instances built without text and never assigned.
        return m_szText;
    }
}
