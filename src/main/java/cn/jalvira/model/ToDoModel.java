/*
 * Holds one to-do or notification entry, built from a server packet by the CmdPacket constructor
 * or by parse for a list of packet strings, and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the seventeen fields in identical order.
 * nickname and headerphoto are never filled from the packet here and are only carried through the
 * Parcel.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ToDoModel implements Parcelable {

    public long m_ulUID;
    public long m_ulUserId;
    public long fromuid;
    public long m_ulToId;
    public long m_ulGroupId;
    public int type;
    public String title;
    public String message;
    public String data;
    public long time;
    public long m_nStatus;
    public long m_ulUserHeader = 0;
    public long m_ulHeaderPhoto = 0;
    public String m_szFromUserName;
    public String m_szRemark;         //提示
    public String nickname;
    public String headerphoto;

    public ToDoModel() {
    }


    public static final Creator<ToDoModel> CREATOR = new Creator<ToDoModel>() {
        @Override
        public ToDoModel createFromParcel(Parcel in) {
            return new ToDoModel(in);
        }

        @Override
        public ToDoModel[] newArray(int size) {
            return new ToDoModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(m_ulUID);
        dest.writeLong(m_ulUserId);
        dest.writeLong(fromuid);
        dest.writeLong(m_ulToId);
        dest.writeLong(m_ulGroupId);
        dest.writeInt(type);
        dest.writeString(title);
        // The sender name is written between title and message, not in field declaration order,
        // and the Parcel constructor reads it in the same slot.
        dest.writeString(m_szFromUserName);
        dest.writeString(message);
        dest.writeString(data);
        dest.writeLong(time);
        dest.writeLong(m_nStatus);
        dest.writeLong(m_ulUserHeader);
        dest.writeLong(m_ulHeaderPhoto);
        dest.writeString(m_szRemark);
        dest.writeString(nickname);
        dest.writeString(headerphoto);
    }

    protected ToDoModel(Parcel in) {
        m_ulUID = in.readLong();
        m_ulUserId = in.readLong();
        fromuid = in.readLong();
        m_ulToId = in.readLong();
        m_ulGroupId = in.readLong();
        type = in.readInt();
        title = in.readString();
        m_szFromUserName = in.readString();
        message = in.readString();
        data = in.readString();
        time = in.readLong();
        m_nStatus = in.readLong();
        m_ulUserHeader = in.readLong();
        m_ulHeaderPhoto = in.readLong();
        m_szRemark = in.readString();
        nickname = in.readString();
        headerphoto = in.readString();
    }

    public ToDoModel(CmdPacket cmdPacket) {
        this.m_ulUID = cmdPacket.GetAttribUL("uid");
        // m_ulUserId and m_ulToId both come from the touid attribute, so after this constructor
        // they always hold the same value.
        this.m_ulUserId = cmdPacket.GetAttribUL("touid");
        this.fromuid = cmdPacket.GetAttribUL("fromuid");
        this.m_ulToId = cmdPacket.GetAttribUL("touid");
        this.m_ulGroupId = cmdPacket.GetAttribUL("groupid");
        this.type = (int) cmdPacket.GetAttribUS("type");
        this.title = cmdPacket.GetAttrib("title");
        this.message = cmdPacket.GetAttrib("msg");
        this.data = cmdPacket.GetAttrib("data");
        this.m_szFromUserName = cmdPacket.GetAttrib("fromusername");
        this.time = cmdPacket.GetAttribUL("time");
        // m_nStatus comes from the result attribute rather than one named status.
        this.m_nStatus = cmdPacket.GetAttribUL("result");
        this.m_ulUserHeader = cmdPacket.GetAttribUL("userheader");
        // The headerphoto attribute fills the long m_ulHeaderPhoto, while the String field
        // headerphoto stays null here.
        this.m_ulHeaderPhoto = cmdPacket.GetAttribUL("headerphoto");
        this.m_szRemark = cmdPacket.GetAttrib("remark");
    }

    /**
     * Each element is cast to String and parsed into its own CmdPacket; order is kept, and a
     * non-String element throws ClassCastException.
     */
    public static List<ToDoModel> parse(ArrayList data) {

        List<ToDoModel> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            String szData = (String) data.get(i);
            CmdPacket packet = new CmdPacket();
            packet.SetString(szData);
            ToDoModel model = new ToDoModel(packet);

            list.add(model);
        }
        return list;
    }
}
