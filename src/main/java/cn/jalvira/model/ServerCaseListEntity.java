/*
 * Holds one case record received from the server and passes it between Android components. parse
 * turns each received string into a CmdPacket through SetString, and the CmdPacket constructor
 * copies ten named attributes into the public fields. writeToParcel and the Parcel constructor
 * flatten and rebuild the same ten fields in one shared order. CREATOR lets the platform call that
 * Parcel constructor when it unmarshals an instance or needs a typed array.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ServerCaseListEntity implements Parcelable {
    // 案例id
    public String m_szUid;
    // 运营商Id
    public long m_ulAgencyid;
    // 案例内容
    public String m_szContent;
    // 创建日期
    public long m_ulCreatetime;
    // 修改日期
    public long m_ulUpdatetime;
    // 服务id
    public String m_szServiceid;
    // 案例名称
    public String m_szTitle;
    // 用户名
    public String m_szUsername;
    // 一级分类id
    public String m_szKind1;
    // 二级分类id
    public String m_szKind2;

    /**
     * Reads each field by its attribute key: the agency id and the two times go through
     * GetAttribUL into longs, and the other seven values stay strings as GetAttrib returns them.
     */
    public ServerCaseListEntity(CmdPacket cmdPacket) {
        m_szUid = cmdPacket.GetAttrib("uid");
        m_ulAgencyid = cmdPacket.GetAttribUL("agencyid");
        m_szContent = cmdPacket.GetAttrib("content");
        m_ulCreatetime = cmdPacket.GetAttribUL("createtime");
        m_ulUpdatetime = cmdPacket.GetAttribUL("updatetime");
        m_szServiceid = cmdPacket.GetAttrib("serviceid");
        m_szTitle = cmdPacket.GetAttrib("title");
        m_szUsername = cmdPacket.GetAttrib("username");
        m_szKind1 = cmdPacket.GetAttrib("kind1");
        m_szKind2 = cmdPacket.GetAttrib("kind2");
    }

    /**
     * Builds one entity per element, in list order, so an empty list gives an empty result. Each
     * element is cast to String, so any other element type throws ClassCastException.
     */
    public static List<ServerCaseListEntity> parse(ArrayList receiveArray) {
        List<ServerCaseListEntity> serviceList = new ArrayList<>();
        for (int i = 0; i < receiveArray.size(); ++i) {
            String packet = (String) receiveArray.get(i);
            // A new CmdPacket is made for each element and filled from that element's string
            // before the constructor reads it.
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(packet);
            serviceList.add(new ServerCaseListEntity(cmdPacket));
        }
        return serviceList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the whole format, since a Parcel carries no field names. Content
        // goes after title here, not in declaration order, and the Parcel constructor must read in
        // exactly this sequence or values land in the wrong fields.
        dest.writeString(m_szUid);
        dest.writeLong(this.m_ulAgencyid);
        dest.writeLong(this.m_ulCreatetime);
        dest.writeLong(this.m_ulUpdatetime);
        dest.writeString(m_szServiceid);
        dest.writeString(m_szTitle);
        dest.writeString(m_szContent);
        dest.writeString(m_szUsername);
        dest.writeString(m_szKind1);
        dest.writeString(m_szKind2);
    }

    /**
     * Mirrors writeToParcel step for step. Reading a long where a string was written, or the
     * reverse, would shift every later field.
     */
    protected ServerCaseListEntity(Parcel in) {
        this.m_szUid = in.readString();
        this.m_ulAgencyid = in.readLong();
        this.m_ulCreatetime = in.readLong();
        this.m_ulUpdatetime = in.readLong();
        this.m_szServiceid = in.readString();
        this.m_szTitle = in.readString();
        this.m_szContent = in.readString();
        this.m_szUsername = in.readString();
        this.m_szKind1 = in.readString();
        this.m_szKind2 = in.readString();
    }

    public static final Creator<ServerCaseListEntity> CREATOR = new Creator<ServerCaseListEntity>() {
        @Override
        public ServerCaseListEntity createFromParcel(Parcel source) {
            return new ServerCaseListEntity(source);
        }

        @Override
        public ServerCaseListEntity[] newArray(int size) {
            return new ServerCaseListEntity[size];
        }
    };
}
