/*
 * Describes one live-stream listing, filled from a command packet's attributes either singly or
 * via parse over a list of raw packet strings. It is carried between Android components as a
 * Parcelable whose write and read methods share one positional field sequence.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class LiveListEntity implements Parcelable {
    public int m_intIsReservation;
    public int m_intIsEnd;
    public long m_szResidueTime;
    public String m_szContent;
    /**
     * This is a boxed Long. Both constructors assign it from a primitive long and writeToParcel
     * unboxes it, so it must not be set to null before parceling.
     */
    public Long m_szId;
    public String m_szReNum;
    public String m_szLiveUrl;
    public String m_szChatRoomId;
    public String m_szTitlt;
    public String m_szPic;
    public int m_intStatus;

    public static final Parcelable.Creator<LiveListEntity> CREATOR = new Creator<LiveListEntity>() {
        @Override
        public LiveListEntity createFromParcel(Parcel source) {
            return new LiveListEntity(source);
        }

        @Override
        public LiveListEntity[] newArray(int size) {
            return new LiveListEntity[size];
        }
    };

    /**
     * GetAttribUL returns numeric attributes as long. The int fields take them through a narrowing
     * cast that keeps only the low 32 bits, while the time and id stay long.
     */
    public LiveListEntity(CmdPacket packet) {
        this.m_intIsReservation = (int) packet.GetAttribUL("isReservation");
        this.m_intIsEnd = (int) packet.GetAttribUL("isend");
        this.m_szResidueTime = packet.GetAttribUL("time");
        this.m_szContent = packet.GetAttrib("content");
        this.m_szId = packet.GetAttribUL("id");
        this.m_szReNum = packet.GetAttrib("reservationNum");
        this.m_szLiveUrl = packet.GetAttrib("liveUrl");
        this.m_szChatRoomId = packet.GetAttrib("chatroom");
        this.m_szTitlt = packet.GetAttrib("title");
        this.m_szPic = packet.GetAttrib("pic");
        this.m_intStatus = (int) packet.GetAttribUL("status");
    }


    /**
     * Parses each list element as a packet string, in order, into one entity; an empty input
     * yields an empty list.
     */
    public static List<LiveListEntity> parse(ArrayList arrayList) {
        List<LiveListEntity> list = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            String data = (String) arrayList.get(i);
            CmdPacket packet = new CmdPacket();
            packet.SetString(data);
            LiveListEntity entity = new LiveListEntity(packet);
            list.add(entity);
        }
        return list;
    }

    /**
     * Reads the fields in write order; m_szId gets the primitive value boxed back into a Long.
     */
    protected LiveListEntity(Parcel in) {
        this.m_intIsReservation = in.readInt();
        this.m_intIsEnd = in.readInt();
        this.m_szResidueTime = in.readLong();
        this.m_szContent = in.readString();
        this.m_szId = in.readLong();
        this.m_szReNum = in.readString();
        this.m_szLiveUrl = in.readString();
        this.m_szChatRoomId = in.readString();
        this.m_szTitlt = in.readString();
        this.m_szPic = in.readString();
        this.m_intStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.m_intIsReservation);
        dest.writeInt(this.m_intIsEnd);
        dest.writeLong(this.m_szResidueTime);
        dest.writeString(this.m_szContent);
        dest.writeLong(this.m_szId);
        dest.writeString(this.m_szReNum);
        dest.writeString(this.m_szLiveUrl);
        dest.writeString(this.m_szChatRoomId);
        dest.writeString(this.m_szTitlt);
        dest.writeString(this.m_szPic);
        dest.writeInt(this.m_intStatus);
    }
}
