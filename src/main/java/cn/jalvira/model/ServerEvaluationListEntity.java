/*
 * Holds one service review with its user, service and order ids, three scores, a good rate, the
 * text and several times. parse turns each received string into a CmdPacket, and the CmdPacket
 * constructor reads thirteen attributes by key. writeToParcel and the Parcel constructor carry the
 * same thirteen fields in one shared order that differs from the constructor's. CREATOR lets the
 * platform rebuild instances from a Parcel.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务评论列表
 */

public class ServerEvaluationListEntity implements Parcelable {
    // uid
    public String m_szUid;
    // 提交评论的用户ID
    public long m_ulUserid;
    // 服务id
    public String m_szServiceid;
    // 订单号id
    public String m_szOrderid;
    // 时效
    public long m_ulMerit;
    // 态度
    public long m_ulAttitude;
    // 质量
    public long m_ulQuality;
    // 好评率
    public double m_szGoodrate;
    // 评论内容
    public String m_szEvaluationcontent;
    // 创建时间
    public long m_ulCreatetime;
    // 修改时间
    public long m_ulUpdatetime;
    // 服务人员名字
    public String m_szUsername;

    // 评论创建时间
    public long m_ulEvaluationcreatetime;

    /**
     * Each field is read by its attribute key. Ids, the three scores and the times use
     * GetAttribUL, goodrate uses GetAttribDB so the rate keeps its fraction, and the text values
     * use GetAttrib.
     */
    public ServerEvaluationListEntity(CmdPacket cmdPacket) {
        m_szUid = cmdPacket.GetAttrib("uid");
        m_ulCreatetime = cmdPacket.GetAttribUL("createtime");
        m_ulUpdatetime = cmdPacket.GetAttribUL("updatetime");
        m_ulUserid = cmdPacket.GetAttribUL("userid");
        m_szServiceid = cmdPacket.GetAttrib("serviceid");
        m_szOrderid = cmdPacket.GetAttrib("orderid");
        m_ulMerit = cmdPacket.GetAttribUL("merit");
        m_ulAttitude = cmdPacket.GetAttribUL("attitude");
        m_ulQuality = cmdPacket.GetAttribUL("quality");
        m_szGoodrate = cmdPacket.GetAttribDB("goodrate");
        m_szEvaluationcontent = cmdPacket.GetAttrib("evaluationcontent");
        m_szUsername = cmdPacket.GetAttrib("username");
        m_ulEvaluationcreatetime = cmdPacket.GetAttribUL("evaluationcreatetime");
    }

    /**
     * Builds one entity per element, in list order, so an empty list yields an empty list. Each
     * element is cast to String, so a non-String element throws ClassCastException.
     */
    public static List<ServerEvaluationListEntity> parse(ArrayList receiveArray) {
        List<ServerEvaluationListEntity> serviceList = new ArrayList<>();
        for (int i = 0; i < receiveArray.size(); ++i) {
            String packet = (String) receiveArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(packet);
            serviceList.add(new ServerEvaluationListEntity(cmdPacket));
        }
        return serviceList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order puts createtime and updatetime after the review text, not where the
        // CmdPacket constructor reads them. Only this sequence binds the writer to the reader.
        dest.writeString(m_szUid);
        dest.writeLong(m_ulUserid);
        dest.writeString(m_szServiceid);
        dest.writeString(m_szOrderid);
        dest.writeLong(m_ulMerit);
        dest.writeLong(m_ulAttitude);
        dest.writeLong(m_ulQuality);
        // The good rate is a double, so it is written with writeDouble. A long read at this spot
        // would misread it and shift every later field.
        dest.writeDouble(m_szGoodrate);
        dest.writeString(m_szEvaluationcontent);
        dest.writeLong(m_ulCreatetime);
        dest.writeLong(m_ulUpdatetime);
        dest.writeString(m_szUsername);
        dest.writeLong(m_ulEvaluationcreatetime);
    }

    /**
     * Reads strings, longs and the double in exactly the order writeToParcel writes them. Any
     * field added must go at the same position in both methods.
     */
    protected ServerEvaluationListEntity(Parcel in) {
        this.m_szUid = in.readString();
        this.m_ulUserid = in.readLong();
        this.m_szServiceid = in.readString();
        this.m_szOrderid = in.readString();
        this.m_ulMerit = in.readLong();
        this.m_ulAttitude = in.readLong();
        this.m_ulQuality = in.readLong();
        this.m_szGoodrate = in.readDouble();
        this.m_szEvaluationcontent = in.readString();
        this.m_ulCreatetime = in.readLong();
        this.m_ulUpdatetime = in.readLong();
        this.m_szUsername = in.readString();
        this.m_ulEvaluationcreatetime = in.readLong();
    }

    public static final Creator<ServerEvaluationListEntity> CREATOR = new Creator<ServerEvaluationListEntity>() {
        @Override
        public ServerEvaluationListEntity createFromParcel(Parcel source) {
            return new ServerEvaluationListEntity(source);
        }

        @Override
        public ServerEvaluationListEntity[] newArray(int size) {
            return new ServerEvaluationListEntity[size];
        }
    };
}
