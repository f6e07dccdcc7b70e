// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one location fix with its address.
package com.baidu.location;

public class BDLocation {

    private final double m_latitude;
    private final double m_longitude;
    private final float m_radius;
    private final String m_province;
    private final String m_city;
    private final String m_district;
    private final String m_street;
    private final String m_streetNumber;

    /**
     * Only LocationClient in this package creates fixes; the SDK's class also has a public
     * no-argument constructor.
     */
    BDLocation(double latitude, double longitude, float radius, String province, String city, String district,
               String street, String streetNumber) {
        m_latitude = latitude;
        m_longitude = longitude;
        m_radius = radius;
        m_province = province;
        m_city = city;
        m_district = district;
        m_street = street;
        m_streetNumber = streetNumber;
    }

    public double getLatitude() {
        return m_latitude;
    }

    public double getLongitude() {
        return m_longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return m_radius;
    }

    public String getProvince() {
        return m_province;
    }

    public String getCity() {
        return m_city;
    }

    public String getDistrict() {
        return m_district;
    }

    public String getStreet() {
        return m_street;
    }

    public String getStreetNumber() {
        return m_streetNumber;
    }

    /** The whole address: province, city, district, street and number; null for a fix without address. */
    public String getAddrStr() {
        if (m_province == null) {
            return null;
        }
        return m_province + m_city + m_district + m_street + m_streetNumber;
    }
}
