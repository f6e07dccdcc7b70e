/*
 * A node in a department tree that holds its own id, its parent id, its child departments and its
 * members. The constructor creates both lists empty, so children can be appended at once, and the
 * node starts collapsed at level 0.
 */
package cn.jalvira.model;

import java.util.ArrayList;
import java.util.List;

public class ImsDepartItem {
    public long m_ulDepartID; //部门ID
    public long m_ulParentID;  //父部门ID
    public String m_szDepartName; //部门名称
    public List<ImsDepartItem> m_listChildDepart; //子部门集合
    public List<ImsDepartMember> m_listChildMember; //部门成员集合
    public boolean m_bExpand; //是否展开
    public long m_ulLevel;

    public ImsDepartItem() {
        this.m_listChildDepart = new ArrayList<>();
        this.m_listChildMember = new ArrayList<>();
        this.m_bExpand = false;
        this.m_ulLevel = 0;
    }
}
