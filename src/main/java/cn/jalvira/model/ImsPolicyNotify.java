/*
 * Holds one policy notice, with its time window, remark, URL, location and type plus a nested
 * ImsPolicy, and moves it through Parcels. The packet constructor fills the notice fields from
 * lowercase attributes. It leaves m_szPolicyID, m_szType and leftdays unset and keeps the empty
 * default ImsPolicy. ImsPolicyNotifyComparator orders these notices by start time and then by end
 * time.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

public class ImsPolicyNotify implements Parcelable {
    public String m_szPolicyID;
    public ImsPolicy m_imsPolicy = new ImsPolicy();
    public long m_ulNoticeID;
    public String m_szNotice;
    public long m_ulStartTime;
    public long m_ulEndTime;
    public String m_szRemark;
    public String m_szUrl;
    public String m_szPlace;
    public String m_szDepartment;
    public String m_szProvince;
    public String m_szCity;
    public String m_szDistrict;
    public String m_szType;
    /**
     * leftdays is neither read from a packet nor parcelled, so it is 0 after unparcelling.
     */
    public long leftdays;

    public static final Creator<ImsPolicyNotify> CREATOR = new Creator<ImsPolicyNotify>() {
        @Override
        public ImsPolicyNotify createFromParcel(Parcel in) {
            return new ImsPolicyNotify(in);
        }

        @Override
        public ImsPolicyNotify[] newArray(int size) {
            return new ImsPolicyNotify[size];
        }
    };

    public ImsPolicyNotify() {
    }


    /**
     * Reads in writeToParcel's order. The nested ImsPolicy is rebuilt using ImsPolicy's class
     * loader so the unmarshaller can resolve its class and CREATOR.
     */
    protected ImsPolicyNotify(Parcel in) {
        m_szPolicyID = in.readString();
        m_imsPolicy = in.readParcelable(ImsPolicy.class.getClassLoader());
        m_ulNoticeID = in.readLong();
        m_ulStartTime = in.readLong();
        m_ulEndTime = in.readLong();
        m_szNotice = in.readString();
        m_szRemark = in.readString();
        m_szUrl = in.readString();
        m_szPlace = in.readString();
        m_szDepartment = in.readString();
        m_szProvince = in.readString();
        m_szCity = in.readString();
        m_szDistrict = in.readString();
        m_szType = in.readString();
    }

    public ImsPolicyNotify(CmdPacket pkt) {
        m_ulNoticeID = pkt.GetAttribUL("noticeid");
        m_szNotice = pkt.GetAttrib("notice");
        m_ulStartTime = pkt.GetAttribUL("starttime");
        m_ulEndTime = pkt.GetAttribUL("endtime");
        m_szRemark = pkt.GetAttrib("remark");
        m_szUrl = pkt.GetAttrib("url");
        m_szPlace = pkt.GetAttrib("place");
        m_szDepartment = pkt.GetAttrib("department");
        m_szProvince = pkt.GetAttrib("province");
        m_szCity = pkt.GetAttrib("city");
        m_szDistrict = pkt.GetAttrib("district");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable records the nested policy's class name ahead of its fields, which is why the
     * reader supplies a class loader for ImsPolicy. The order of the remaining fields must match
     * the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_szPolicyID);
        dest.writeParcelable(m_imsPolicy, flags);
        dest.writeLong(m_ulNoticeID);
        dest.writeLong(m_ulStartTime);
        dest.writeLong(m_ulEndTime);
        dest.writeString(m_szNotice);
        dest.writeString(m_szRemark);
        dest.writeString(m_szUrl);
        dest.writeString(m_szPlace);
        dest.writeString(m_szDepartment);
        dest.writeString(m_szProvince);
        dest.writeString(m_szCity);
        dest.writeString(m_szDistrict);
        dest.writeString(m_szType);
    }
}
