/*
 * Holds one news alert, built from a CmdPacket, from a Parcel, or empty; parse maps a list of
 * packet strings to alerts. The packet constructor sets only the alert id, location, department,
 * type, match count, add time and user id. m_strBaseID, tags, totalCount and nSubscribe keep their
 * defaults there and travel only through the Parcel. writeToParcel and the Parcel constructor
 * share one field order, which both must keep.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsNewsAlert implements Parcelable {
    public long m_ulAlertID;
    /**
     * The string fields start as "", but the packet constructor overwrites most of them with
     * whatever GetAttrib returns, so the empty default holds only for instances built without a
     * packet.
     */
    public String m_strPlace = "";
    public String m_strDepartment = "";
    public String m_strProvince = "";
    public String m_strCity = "";
    public String m_strDistrict = "";
    public long m_ulMatchNum;
    public long m_ulAddTime;
    public long m_ulUserID;
    public String m_strBaseID = "";
    public String m_strType = "";
    public String tags = "";

    public long totalCount;
    public long nSubscribe;

    public static final Creator<ImsNewsAlert> CREATOR = new Creator<ImsNewsAlert>() {
        @Override
        public ImsNewsAlert createFromParcel(Parcel in) {
            return new ImsNewsAlert(in);
        }

        @Override
        public ImsNewsAlert[] newArray(int size) {
            return new ImsNewsAlert[size];
        }
    };

    public ImsNewsAlert() {
    }

    protected ImsNewsAlert(Parcel in) {
        m_strBaseID = in.readString();
        m_ulAlertID = in.readLong();
        totalCount = in.readLong();
        m_strPlace = in.readString();
        m_strDepartment = in.readString();
        m_strProvince = in.readString();
        m_strCity = in.readString();
        m_strDistrict = in.readString();
        m_strType = in.readString();
        tags = in.readString();
        m_ulMatchNum = in.readLong();
        m_ulAddTime = in.readLong();
        m_ulUserID = in.readLong();
        nSubscribe = in.readLong();
    }

    public ImsNewsAlert(CmdPacket pkt) {
        m_ulAlertID = pkt.GetAttribUL("alertid");
        m_strPlace = pkt.GetAttrib("place");
        m_strDepartment = pkt.GetAttrib("department");
        m_strProvince = pkt.GetAttrib("province");
        m_strCity = pkt.GetAttrib("city");
        m_strDistrict = pkt.GetAttrib("district");
        m_ulMatchNum = pkt.GetAttribUL("matchnum");
        m_ulAddTime = pkt.GetAttribUL("addtime");
        m_ulUserID = pkt.GetAttribUL("userid");
        m_strType = pkt.GetAttrib("type");
    }

    /**
     * Creates one CmdPacket per input string, in input order; an empty list gives an empty result.
     */
    public static List<ImsNewsAlert> parse(ArrayList<String> packet) {
        List<ImsNewsAlert> list = new ArrayList<>();
        int i = 0;
        for (; i < packet.size(); i++) {
            String data = packet.get(i);
            CmdPacket cmd = new CmdPacket();
            cmd.SetString(data);
            ImsNewsAlert imsNewsAlert = new ImsNewsAlert(cmd);
            list.add(imsNewsAlert);
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is one string, two longs, eight strings, then four longs, and it must match
     * the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_strBaseID);
        dest.writeLong(m_ulAlertID);
        dest.writeLong(totalCount);
        dest.writeString(m_strPlace);
        dest.writeString(m_strDepartment);
        dest.writeString(m_strProvince);
        dest.writeString(m_strCity);
        dest.writeString(m_strDistrict);
        dest.writeString(m_strType);
        dest.writeString(tags);
        dest.writeLong(m_ulMatchNum);
        dest.writeLong(m_ulAddTime);
        dest.writeLong(m_ulUserID);
        dest.writeLong(nSubscribe);
    }
}
