/*
 * Describes one audio item in a daily listening list, built from a CmdPacket, from a status
 * message string, or from a Parcel. parse turns packet strings into items in input order. Playback
 * state, meaning isPlaying and m_progress, lives on the object and is parceled together with the
 * metadata and the nested keyword Parcelable. Equality compares titles only, using a null-safe
 * check.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsEverydayListen implements Parcelable {

    public String title; //标题
    public String sourceForm; //来源
    public String base_CreateTime; //创建时间
    public String base_Id; //音频文件id
    public String fileName; //音频文件名称
    public String filePath; //音频文件路径
    public long filSize; //大小
    public String hotKey; //关键字id
    public String m_strMsg;
    public DayListenHotKeyListEntity keyword;
    public int m_progress;
    /**
     * Playback state that starts at -1, which means not played. Both the packet and message
     * constructors leave it at -1.
     */
    public int isPlaying = -1; //播放状态，-1：未播放

    public ImsEverydayListen() {
    }

    /**
     * Sets only the message text. All metadata fields stay null or 0.
     */
    public ImsEverydayListen(String strMsg) {
        this.m_strMsg = strMsg;
    }

    /**
     * The create time comes from the "addtime" attribute and the size from "fileSize". base_Id,
     * keyword and m_strMsg are not read from the packet and stay null.
     */
    public ImsEverydayListen(CmdPacket packet) {
        title = packet.GetAttrib("title");
        sourceForm = packet.GetAttrib("sourceForm");
        base_CreateTime = packet.GetAttrib("addtime");
        fileName = packet.GetAttrib("fileName");
        filePath = packet.GetAttrib("filePath");
        filSize = packet.GetAttribUL("fileSize");
        hotKey = packet.GetAttrib("hotKey");
    }

    /**
     * Replays writeToParcel exactly. The nested keyword is read with DayListenHotKeyListEntity's
     * class loader, so that class must be the type that was written.
     */
    protected ImsEverydayListen(Parcel in) {
        title = in.readString();
        sourceForm = in.readString();
        base_CreateTime = in.readString();
        fileName = in.readString();
        filePath = in.readString();
        filSize = in.readLong();
        hotKey = in.readString();
        base_Id = in.readString();
        m_strMsg = in.readString();
        keyword = in.readParcelable(DayListenHotKeyListEntity.class.getClassLoader());
        isPlaying = in.readInt();
        m_progress = in.readInt();
    }

    public static final Creator<ImsEverydayListen> CREATOR = new Creator<ImsEverydayListen>() {
        @Override
        public ImsEverydayListen createFromParcel(Parcel in) {
            return new ImsEverydayListen(in);
        }

        @Override
        public ImsEverydayListen[] newArray(int size) {
            return new ImsEverydayListen[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        ImsEverydayListen other = (ImsEverydayListen) o;
        if (title == null ? other.title != null : !title.equals(other.title)) {
            return false;
        }
        return true;
    }

    /**
     * Each element is cast to String and loaded into a fresh CmdPacket. A non-String element
     * throws ClassCastException, and an empty input gives an empty list.
     */
    public static List<ImsEverydayListen> parse(ArrayList arrayList) {
        List<ImsEverydayListen> list;
        list = new ArrayList<ImsEverydayListen>();
        for (int i = 0; i < arrayList.size(); i++) {
            String message = (String) arrayList.get(i);
            CmdPacket cmdpkt = new CmdPacket();
            cmdpkt.SetString(message);
            ImsEverydayListen everydayListen = new ImsEverydayListen(cmdpkt);
            list.add(everydayListen);
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(sourceForm);
        dest.writeString(base_CreateTime);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeLong(filSize);
        dest.writeString(hotKey);
        dest.writeString(base_Id);
        dest.writeString(m_strMsg);
        dest.writeParcelable(keyword, flags);
        dest.writeInt(isPlaying);
        dest.writeInt(m_progress);
    }
}
