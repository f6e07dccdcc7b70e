/*
 * A department member entry. The constructor creates an empty ImsUserInfo, so the details field is
 * never null after construction, and the level starts at 0.
 */
package cn.jalvira.model;

public class ImsDepartMember {
    public long m_ulDepartID;  //部门成员所在的部门
    public ImsUserInfo m_ImsUserInfo;  //成员的详细信息
    public long m_ulLevel;

    public ImsDepartMember() {
        this.m_ImsUserInfo = new ImsUserInfo();
        this.m_ulLevel = 0;
    }
}
