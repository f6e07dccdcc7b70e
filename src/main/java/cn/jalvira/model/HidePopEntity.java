/*
 * Serializable pair of a name and an id, with getters and setters.
 */
package cn.jalvira.model;

import java.io.Serializable;

public class HidePopEntity implements Serializable {

    /**
     * 名称
     */
    private String m_szName;

    /**
     * ID
     */
    private String m_szId;

    public HidePopEntity() {
    }

    /**
     * Sets only the id; the name stays null until setName is called.
     */
    public HidePopEntity(String relId) {
        this.m_szId = relId;
    }

    public String getId() {
        return m_szId;
    }

    public void setId(String relId) {
        this.m_szId = relId;
    }

    public String getName() {
        return m_szName;
    }

    public void setName(String name) {
        this.m_szName = name;
    }
}
