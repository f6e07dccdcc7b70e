/*
 * Represents one followed item (id, name, group id and parent id) read from a command packet,
 * exposed through getters and setters, and parceled in a fixed field order. MyConcernKeysModel
 * creates one of these per packet and files them by group id, while parse builds a plain list from
 * raw packet strings without any grouping.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class MyConcernModel implements Parcelable {
    /**
     * id : 1130,
     * name : 转型幼教专员
     * groupid : 0
     */
    private String m_szID;
    private String m_szName;
    private long m_ulGroupId;
    private String m_szParId;

    /**
     * Reads four attributes by key; groupid is the only numeric one and is kept as the long that
     * GetAttribUL returns.
     */
    public MyConcernModel(CmdPacket packet) {
        this.m_szID = packet.GetAttrib("id");
        this.m_szName = packet.GetAttrib("name");
        this.m_ulGroupId = packet.GetAttribUL("groupid");
        this.m_szParId = packet.GetAttrib("parid");
    }

    /**
     * Keeps input order and does no filtering by group, so every element becomes an entry; an
     * empty input yields an empty list.
     */
    public static List<MyConcernModel> parse(ArrayList arrayList) {
        List<MyConcernModel> list = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            String data = (String) arrayList.get(i);
            CmdPacket packet = new CmdPacket();
            packet.SetString(data);
            MyConcernModel model = new MyConcernModel(packet);
            list.add(model);
        }
        return list;
    }

    public String getM_szID() {
        return m_szID;
    }

    public void setM_szID(String m_szID) {
        this.m_szID = m_szID;
    }

    public String getM_szName() {
        return m_szName;
    }

    public void setM_szName(String m_szName) {
        this.m_szName = m_szName;
    }

    public long getM_ulGroupId() {
        return m_ulGroupId;
    }

    public void setM_ulGroupId(long m_ulGroupId) {
        this.m_ulGroupId = m_ulGroupId;
    }

    public String getM_szParId() {
        return m_szParId;
    }

    public void setM_szParId(String m_szParId) {
        this.m_szParId = m_szParId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_szID);
        dest.writeString(this.m_szName);
        dest.writeLong(this.m_ulGroupId);
        dest.writeString(this.m_szParId);
    }

    protected MyConcernModel(Parcel in) {
        this.m_szID = in.readString();
        this.m_szName = in.readString();
        this.m_ulGroupId = in.readLong();
        this.m_szParId = in.readString();
    }

    public static final Creator<MyConcernModel> CREATOR = new Creator<MyConcernModel>() {
        @Override
        public MyConcernModel createFromParcel(Parcel source) {
            return new MyConcernModel(source);
        }

        @Override
        public MyConcernModel[] newArray(int size) {
            return new MyConcernModel[size];
        }
    };
}
