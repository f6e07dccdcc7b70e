/*
 * Carries the four review counters of a service: total, good, middle and bad. Instances come
 * either from parse, which turns each received string into a CmdPacket and reads the four counts
 * with GetAttribUL, or from a Parcel through CREATOR. writeToParcel writes the same four longs in
 * the order the Parcel constructor reads them back.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务评论统计
 */

public class ServerEvaluationCountEntity implements Parcelable {

    // 总评数
    public long m_ulCountall;
    // 好评数
    public long m_ulCountgood;
    // 中评
    public long m_ulCountmiddle;
    // 差评
    public long m_ulCountbad;


    public ServerEvaluationCountEntity(CmdPacket cmdPacket) {
        m_ulCountall = cmdPacket.GetAttribUL("countall");
        m_ulCountgood = cmdPacket.GetAttribUL("countgood");
        m_ulCountmiddle = cmdPacket.GetAttribUL("countmiddle");
        m_ulCountbad = cmdPacket.GetAttribUL("countbad");
    }

    /**
     * Returns one entity per received string, in list order, and an empty list gives an empty
     * result. Every element must be a String or the cast throws.
     */
    public static List<ServerEvaluationCountEntity> parse(ArrayList receiveArray) {
        List<ServerEvaluationCountEntity> serviceList = new ArrayList<>();
        for (int i = 0; i < receiveArray.size(); ++i) {
            String packet = (String) receiveArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(packet);
            serviceList.add(new ServerEvaluationCountEntity(cmdPacket));
        }
        return serviceList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Four longs in a fixed order. The Parcel constructor reads them back in this same order,
        // because a Parcel stores only values and no field names.
        dest.writeLong(m_ulCountall);
        dest.writeLong(m_ulCountgood);
        dest.writeLong(m_ulCountmiddle);
        dest.writeLong(m_ulCountbad);
    }

    protected ServerEvaluationCountEntity(Parcel in) {
        this.m_ulCountall = in.readLong();
        this.m_ulCountgood = in.readLong();
        this.m_ulCountmiddle = in.readLong();
        this.m_ulCountbad = in.readLong();
    }

    public static final Creator<ServerEvaluationCountEntity> CREATOR = new Creator<ServerEvaluationCountEntity>() {
        @Override
        public ServerEvaluationCountEntity createFromParcel(Parcel source) {
            return new ServerEvaluationCountEntity(source);
        }

        @Override
        public ServerEvaluationCountEntity[] newArray(int size) {
            return new ServerEvaluationCountEntity[size];
        }
    };
}
