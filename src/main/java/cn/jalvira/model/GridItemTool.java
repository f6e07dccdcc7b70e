/*
 * Same shape as GridItem, but the image is a String rather than an int, so callers pass text
 * instead of a number. The constructors differ only in how many fields they set.
 */
package cn.jalvira.model;

public class GridItemTool {
    private String m_nImage;
    private String m_szName;

    public boolean m_IsCheck;


    public GridItemTool(String name, String resId) {
        this.m_szName = name;
        this.m_nImage = resId;
    }

    public GridItemTool(String name, String resId, boolean isCheck) {
        this.m_szName = name;
        this.m_nImage = resId;
        this.m_IsCheck = isCheck;
    }

    /**
     * With only a name, the image is null and m_IsCheck is false, so getImage callers must handle
     * null.
     */
    public GridItemTool(String name) {
        this.m_szName = name;
    }

    public String getImage() {
        return m_nImage;
    }

    public void setImage(String m_nImage) {
        this.m_nImage = m_nImage;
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
