/*
 * Wraps a list of GridItemTool entries in one object.
 */
package cn.jalvira.model;

import java.util.ArrayList;
import java.util.List;

public class GridItemToolEventList {

    private ArrayList<GridItemTool> m_list;

    /**
     * The list must actually be an ArrayList, or the cast throws ClassCastException. The reference
     * is kept, not copied.
     */
    public GridItemToolEventList(List<GridItemTool> list) {
        m_list = (ArrayList<GridItemTool>) list;
    }

    public ArrayList<GridItemTool> getM_list() {
        return m_list;
    }

    public void setM_list(ArrayList<GridItemTool> m_list) {
        this.m_list = m_list;
    }
}
