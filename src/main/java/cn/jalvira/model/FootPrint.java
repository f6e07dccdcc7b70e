/*
 * One sign-in record from a month, the element type of the month query in the sign service. Every
 * field is a string with a getter only, including the time and the coordinates, so numeric or date
 * use needs parsing by the caller. Fields the data does not supply stay null.
 */
package cn.jalvira.model;

/**
 * 足迹：某月的一条签到记录
 */
public class FootPrint {
    private String m_szName;         //项目名称
    private String m_szAddress;      //签到地点
    private String m_szRemark;       //备注
    private String m_szImage;        //签到照片
    private String m_szCreateTime;   //签到时间
    private String province;
    private String city;
    private String area;
    /**
     * Kept as text, like the latitude and longitude string fields that the sign request sends.
     */
    private String latitude;         //纬度
    private String longitude;        //经度

    public String getM_szName() {
        return m_szName;
    }

    public String getM_szAddress() {
        return m_szAddress;
    }

    public String getM_szRemark() {
        return m_szRemark;
    }

    public String getM_szImage() {
        return m_szImage;
    }

    public String getM_szCreateTime() {
        return m_szCreateTime;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
