/*
 * Pairs a to-do count with a flag that tells whether the count is an increment; the no-argument
 * constructor leaves the count 0 and the flag false.
 */
package cn.jalvira.model;

public class ToDoCountModel {
    private int m_count;
    private boolean m_isAdd;//!@是否是增量

    public ToDoCountModel(){

    }

    public ToDoCountModel(int count,boolean isAdd){
        m_count = count;
        m_isAdd = isAdd;
    }

    public int getCount() {
        return m_count;
    }

    public void setCount(int count) {
        this.m_count = count;
    }

    public boolean isAdd() {
        return m_isAdd;
    }

    public void setIsAdd(boolean isAdd) {
        this.m_isAdd = isAdd;
    }
}
