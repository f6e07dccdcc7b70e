/*
 * Holds a name, an int image value and a check flag for one grid entry. The constructors differ
 * only in how many of these they set.
 */
package cn.jalvira.model;

public class GridItem {
    private int m_nImage;
    private String m_szName;

    public boolean m_IsCheck;


    public GridItem(String name, int resId) {
        this.m_szName = name;
        this.m_nImage = resId;
    }

    public GridItem(String name, int resId, boolean isCheck) {
        this.m_szName = name;
        this.m_nImage = resId;
        this.m_IsCheck = isCheck;
    }

    /**
     * With only a name, the image stays 0 and the check flag stays false.
     */
    public GridItem(String name) {
        this.m_szName = name;
    }

    public void setImage(int m_nImage) {
        this.m_nImage = m_nImage;
    }

    public int getImage() {
        return m_nImage;
    }

    public void setName(String m_szName) {
        this.m_szName = m_szName;
    }

    public String getName() {
        return m_szName;
    }

    public boolean isM_IsCheck() {
        return m_IsCheck;
    }

    public void setM_IsCheck(boolean m_IsCheck) {
        this.m_IsCheck = m_IsCheck;
    }

}
