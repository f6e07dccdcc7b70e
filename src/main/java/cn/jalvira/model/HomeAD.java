/*
 * Holds four String fields and a nested MapParamaters object, each with a getter and setter and no
 * logic.
 */
package cn.jalvira.model;

public class HomeAD {
    public String m_strImage;
    public String m_strTarget;
    public String m_strPacket;
    public String m_strType;

    /**
     * Created eagerly, so getMapParamaters returns a non-null object unless setMapParamaters was
     * given null.
     */
    public MapParamaters m_mapParamaters = new MapParamaters();


    public String getStrType() {
        return m_strType;
    }

    public void setStrType(String m_strType) {
        this.m_strType = m_strType;
    }

    public String getStrImage() {
        return m_strImage;
    }

    public void setStrImage(String m_strImage) {
        this.m_strImage = m_strImage;
    }

    public String getStrPacket() {
        return m_strPacket;
    }

    public void setStrPacket(String m_strPacket) {
        this.m_strPacket = m_strPacket;
    }

    public String getStrTarget() {
        return m_strTarget;
    }

    public void setStrTarget(String m_strTarget) {
        this.m_strTarget = m_strTarget;
    }

    public MapParamaters getMapParamaters() {
        return m_mapParamaters;
    }

    public void setMapParamaters(MapParamaters m_mapParamaters) {
        this.m_mapParamaters = m_mapParamaters;
    }

    /**
     * An inner, non-static class: each instance is tied to an enclosing HomeAD. Code outside
     * HomeAD must therefore create one as homeAD.new MapParamaters(), not with a plain new. Its
     * two fields start null.
     */
    public class MapParamaters {
        public String idName;
        public String meetingid;

        public String getIdName() {
            return idName;
        }

        public void setIdName(String idName) {
            this.idName = idName;
        }

        public String getMeetingid() {
            return meetingid;
        }

        public void setMeetingid(String meetingid) {
            this.meetingid = meetingid;
        }
    }
}
