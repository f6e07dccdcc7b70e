/*
 * Builds records from command-packet strings and passes them between Android components as
 * Parcelables. parse turns each string into a CmdPacket, and the packet constructor copies the id,
 * name, order and isdistrictcomp values plus the packet's command name. The Parcel constructor and
 * writeToParcel must move the same six values in the same order. That includes the isCheck flag,
 * which the packet path never sets.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class BenchmarkingTypeModel implements Parcelable {

    private String m_szID;
    private String m_szName;
    private long m_ulOrder;
    private long m_IsDistrict;
    private String m_szType; //表明是哪一项


    /**
     * The numeric attributes are read through GetAttribUL into long fields. m_szType comes from
     * the packet's command name rather than from an attribute.
     */
    public BenchmarkingTypeModel(CmdPacket packet) {
        this.m_szID = packet.GetAttrib("id");
        this.m_szName = packet.GetAttrib("name");
        this.m_ulOrder = packet.GetAttribUL("order");
        this.m_IsDistrict = packet.GetAttribUL("isdistrictcomp");
        this.m_szType = packet.GetCmd();
    }

    public long getM_IsDistrict() {
        return m_IsDistrict;
    }

    public void setM_IsDistrict(long m_IsDistrict) {
        this.m_IsDistrict = m_IsDistrict;
    }

    public String getM_szType() {
        return m_szType;
    }

    public void setM_szType(String m_szType) {
        this.m_szType = m_szType;
    }

    public String getM_szID() {
        return m_szID;
    }

    public String getM_szName() {
        return m_szName;
    }

    public long getM_ulOrder() {
        return m_ulOrder;
    }

    public void setM_szID(String m_szID) {
        this.m_szID = m_szID;
    }

    public void setM_szName(String m_szName) {
        this.m_szName = m_szName;
    }

    public void setM_ulOrder(long m_ulOrder) {
        this.m_ulOrder = m_ulOrder;
    }

    /**
     * Expects a raw list whose elements are all Strings; any other element fails the cast with
     * ClassCastException. An empty list gives an empty result. Each string gets its own fresh
     * CmdPacket, so no parsed state carries over between entries, and output order follows input
     * order.
     */
    public static List<BenchmarkingTypeModel> parse(ArrayList list) {
        List<BenchmarkingTypeModel> entityList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String cmd = (String) list.get(i);
            CmdPacket packet = new CmdPacket();
            packet.SetString(cmd);
            entityList.add(new BenchmarkingTypeModel(packet));
        }
        return entityList;
    }

    public boolean isCheck = false;//是否选中

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_szID);
        dest.writeString(this.m_szName);
        dest.writeLong(this.m_ulOrder);
        dest.writeLong(this.m_IsDistrict);
        dest.writeString(this.m_szType);
        // Booleans travel as one byte: true is written as 1 and read back as true because the
        // reader tests for non-zero.
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering one side alone shifts
     * every later value.
     */
    protected BenchmarkingTypeModel(Parcel in) {
        this.m_szID = in.readString();
        this.m_szName = in.readString();
        this.m_ulOrder = in.readLong();
        this.m_IsDistrict = in.readLong();
        this.m_szType = in.readString();
        this.isCheck = in.readByte() != 0;
    }

    public static final Creator<BenchmarkingTypeModel> CREATOR;

    static {
        CREATOR = new Creator<BenchmarkingTypeModel>() {
            @Override
            public BenchmarkingTypeModel createFromParcel(Parcel source) {
                return new BenchmarkingTypeModel(source);
            }

            @Override
            public BenchmarkingTypeModel[] newArray(int size) {
                return new BenchmarkingTypeModel[size];
            }
        };
    }
}
