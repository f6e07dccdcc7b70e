/*
 * Wraps a list of ImsCompany. The list constructor casts its argument to ArrayList, so passing any
 * other List implementation throws ClassCastException, and the same list reference is stored.
 */
package cn.jalvira.model;

import java.util.ArrayList;
import java.util.List;

public class ImsCompanyEventList {
    private ArrayList<ImsCompany> m_list;

    public ImsCompanyEventList(List<ImsCompany> list) {
        this.m_list = (ArrayList<ImsCompany>) list;
    }

    public ImsCompanyEventList(String message, int type) {

    }

    public ArrayList<ImsCompany> getM_list() {
        return m_list;
    }

    public void setM_list(ArrayList<ImsCompany> m_list) {
        this.m_list = m_list;
    }
}
