/*
 * Describes one meeting file entry that can be built from a CmdPacket or passed between Android
 * components as a Parcelable. parse turns a list of packet strings into entries by giving each
 * string to its own CmdPacket and the packet constructor. That constructor fills only the seven m_
 * fields. The Parcel constructor and writeToParcel carry all eighteen fields in declaration order.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsMeetingFileItem implements Parcelable {
    public String  m_szFileName;
    public long  m_ulFileSize;
    public long    m_ulFromUserID;
    public long    m_ulToUserID;
    public String  m_szFilePath;
    public String  m_szFileURLName;
    public String   m_ulFileType;
    /**
     * Fields from here down are not set by the CmdPacket constructor; they stay null or 0 unless
     * assigned directly or read from a Parcel.
     */
    public String base_Id;
    public String base_CreateTime;
    public String base_UpdateTime;
    public String category;
    public String convertFilePath;
    public String coreId;
    public String extendedName;
    public String fullPath;
    public String oriName;
    public String rel_Id;
    public long size;

    public ImsMeetingFileItem(){

    }
    public static final Creator<ImsMeetingFileItem> CREATOR = new Creator<ImsMeetingFileItem>() {
        @Override
        public ImsMeetingFileItem createFromParcel(Parcel in) {
            return new ImsMeetingFileItem(in);
        }

        @Override
        public ImsMeetingFileItem[] newArray(int size) {
            return new ImsMeetingFileItem[size];
        }
    };

    /**
     * Reads each attribute key as spelled here; sizes and user ids come through GetAttribUL, while
     * the "type" attribute is kept as raw text in m_ulFileType.
     */
    public ImsMeetingFileItem(CmdPacket cmdPacket){
        m_ulFromUserID  = cmdPacket.GetAttribUL("fromuid");
        m_ulToUserID    = cmdPacket.GetAttribUL("touid");
        m_ulFileType    = cmdPacket.GetAttrib("type");
        m_szFileName    = cmdPacket.GetAttrib("fileName");
        m_ulFileSize    = cmdPacket.GetAttribUL("fileSize");
        m_szFilePath    = cmdPacket.GetAttrib("filePath");
        m_szFileURLName = cmdPacket.GetAttrib("fileUrlName");
    }
    /**
     * Returns the entries in input order; an empty list yields an empty list, and a null list
     * throws NullPointerException.
     */
    public static List<ImsMeetingFileItem> parse(ArrayList<String> vstr){
        List<ImsMeetingFileItem> coreFiles = new ArrayList<>();
        for(int i=0 ;i<vstr.size(); ++i){
            String  str = vstr.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(str);
            ImsMeetingFileItem it = new ImsMeetingFileItem(cmdPacket);
            coreFiles.add(it);
        }
        return coreFiles;
    }

    /**
     * Reads fields in declaration order, which is also the order writeToParcel writes them; the
     * two must change together.
     */
    protected ImsMeetingFileItem(Parcel in) {
        m_szFileName = in.readString();
        m_ulFileSize = in.readLong();
        m_ulFromUserID = in.readLong();
        m_ulToUserID = in.readLong();
        m_szFilePath = in.readString();
        m_szFileURLName = in.readString();
        m_ulFileType = in.readString();
        base_Id = in.readString();
        base_CreateTime = in.readString();
        base_UpdateTime = in.readString();
        category = in.readString();
        convertFilePath = in.readString();
        coreId = in.readString();
        extendedName = in.readString();
        fullPath = in.readString();
        oriName = in.readString();
        rel_Id = in.readString();
        size = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeString(this.m_szFileName);
        paramParcel.writeLong(this.m_ulFileSize);
        paramParcel.writeLong(this.m_ulFromUserID);
        paramParcel.writeLong(this.m_ulToUserID);
        paramParcel.writeString(this.m_szFilePath);
        paramParcel.writeString(this.m_szFileURLName);
        paramParcel.writeString(this.m_ulFileType);
        paramParcel.writeString(this.base_Id);
        paramParcel.writeString(this.base_CreateTime);
        paramParcel.writeString(this.base_UpdateTime);
        paramParcel.writeString(this.category);
        paramParcel.writeString(this.convertFilePath);
        paramParcel.writeString(this.coreId);
        paramParcel.writeString(this.extendedName);
        paramParcel.writeString(this.fullPath);
        paramParcel.writeString(this.oriName);
        paramParcel.writeString(this.rel_Id);
        paramParcel.writeLong(this.size);

    }
}
