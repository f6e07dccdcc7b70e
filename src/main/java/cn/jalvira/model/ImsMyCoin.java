/*
 * Records one coin transaction for a user, built from explicit values, from a CmdPacket's
 * attributes, or from a parcel. The parcel order is user id, type, time, coin, project name,
 * total, which differs from the argument order of the value constructor.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

public class ImsMyCoin implements Parcelable {
    public long m_ulUserId;
    //名称
    public String m_strProject;
    //类型：转账、充值、提现、扣除
    public String m_strType;
    //币，如+200,-30
    public long m_ulCoin;
    //时间
    public long m_ulTime;
    //总数
    public long m_ulSumvalue;

    /**
     * Arguments come as user id, type, coin, name, time, total; name fills m_strProject and
     * sumvalue fills m_ulSumvalue.
     */
    public ImsMyCoin(long userid,
                     String type,
                     long coin,
                     String name,
                     long time,long sumvalue){
        m_ulUserId=userid;
        m_strType=type;
        m_ulTime=time;
        m_ulCoin=coin;
        m_strProject=name;
        m_ulSumvalue=sumvalue;
    }
    /**
     * The name accessors read and write m_strProject; there is no setter for type, user id or
     * total.
     */
    public void setName(String name){
        m_strProject=name;
    }
    public void setCoin(long coin){
        m_ulCoin=coin;
    }
    public void setTime(long time){
        m_ulTime=time;
    }

    public String getName(){
        return m_strProject;
    }
    public long getCoin(){
        return m_ulCoin;
    }
    public long getTime(){
        return m_ulTime;
    }

    /**
     * The packet attribute named value fills m_ulCoin, project fills the name, and sumvalue the
     * total.
     */
    public ImsMyCoin(CmdPacket oCmdPacket){
        m_ulUserId=oCmdPacket.GetAttribUL("userid");
        m_strProject=oCmdPacket.GetAttrib("project");
        m_strType=oCmdPacket.GetAttrib("type");
        m_ulTime=oCmdPacket.GetAttribUL("time");
        m_ulCoin=oCmdPacket.GetAttribUL("value");
        m_ulSumvalue =oCmdPacket.GetAttribUL("sumvalue");
    }

    /**
     * Reads in the same order writeToParcel writes, so the two must change together.
     */
    protected ImsMyCoin(Parcel in) {
        m_ulUserId = in.readLong();
        m_strType = in.readString();
        m_ulTime = in.readLong();
        m_ulCoin = in.readLong();
        m_strProject = in.readString();
        m_ulSumvalue = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // same order as ImsMyCoin(Parcel) reads the fields
        dest.writeLong(m_ulUserId);
        dest.writeString(m_strType);
        dest.writeLong(m_ulTime);
        dest.writeLong(m_ulCoin);
        dest.writeString(m_strProject);
        dest.writeLong(m_ulSumvalue);
    }

    public static final Creator<ImsMyCoin> CREATOR = new Creator<ImsMyCoin>() {
        @Override
        public ImsMyCoin createFromParcel(Parcel in) {
            return new ImsMyCoin(in);
        }

        @Override
        public ImsMyCoin[] newArray(int size) {
            return new ImsMyCoin[size];
        }
    };
}
