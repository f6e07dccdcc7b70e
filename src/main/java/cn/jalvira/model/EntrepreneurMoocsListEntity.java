/*
 * Holds one course listing, built from a CmdPacket of named attributes or restored from a Parcel.
 * parse maps each packet string in a list to one entity, in the same order. Attributes read with
 * GetAttribUL are stored as longs; the rest stay as the packet's text. writeToParcel and the
 * Parcel constructor must list all 23 fields in the same order, and CREATOR hands Android's
 * unparceling to that constructor.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class EntrepreneurMoocsListEntity implements Parcelable {
    public String moocUrl;
    public String base_Id;
    public String baseName;
    public String base_Name;
    public long m_ulUid;
    public String m_szToUid;
    public String m_szFromUid;
    public String title;
    public String pics;
    public String typeCost;
    public long user_Count;
    public long studentNum;
    public long m_ulHappienutsNum;
    public long isCollection;
    public String tuition;
    public long chapterCount;
    public String brief;
    public String favorited_Count;
    public String collectionNum;
    public String m_szSource;
    public boolean m_bSelected;
    public String rel_Id;
    public String image;

    /**
     * Fills 14 of the 23 fields. moocUrl, baseName, base_Name, studentNum, isCollection,
     * collectionNum, m_bSelected, rel_Id and image keep their defaults: null, 0 or false.
     */
    public EntrepreneurMoocsListEntity(CmdPacket data) {
        base_Id = data.GetAttrib("id");
        m_ulUid = data.GetAttribUL("userId");
        m_szToUid = data.GetAttrib("touid");
        m_szFromUid = data.GetAttrib("fromuid");
        title = data.GetAttrib("name");
        typeCost = data.GetAttrib("costType");
        pics = data.GetAttrib("images");

        // The studentNum attribute lands in user_Count, and the studentNum field itself stays 0
        // after this constructor.
        user_Count = data.GetAttribUL("studentNum");
        m_ulHappienutsNum = data.GetAttribUL("happienutsNum");
        tuition = data.GetAttrib("tuition");
        chapterCount = data.GetAttribUL("chapterNum");
        brief = data.GetAttrib("brief");
        // The collectionNum attribute is kept as text in favorited_Count, while the collectionNum
        // field stays null.
        favorited_Count = data.GetAttrib("collectionNum");
        m_szSource = data.GetAttrib("source");


    }

    /**
     * Each list element is cast to String, loaded into a new CmdPacket and passed to the packet
     * constructor. An empty list yields an empty list, and a non-String element throws
     * ClassCastException.
     */
    public static List<EntrepreneurMoocsListEntity> parse(ArrayList data) {
        List<EntrepreneurMoocsListEntity> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            String cmd = (String) data.get(i);
            CmdPacket rp = new CmdPacket();
            rp.SetString(cmd);
            list.add(new EntrepreneurMoocsListEntity(rp));
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor read for read. Inserting or reordering a
     * line here without the same change there shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.moocUrl);
        dest.writeString(this.base_Id);
        dest.writeString(this.baseName);
        dest.writeString(this.base_Name);
        dest.writeLong(this.m_ulUid);
        dest.writeString(this.m_szToUid);
        dest.writeString(this.m_szFromUid);
        dest.writeString(this.title);
        dest.writeString(this.pics);
        dest.writeString(this.typeCost);
        dest.writeLong(this.user_Count);
        dest.writeLong(this.studentNum);
        dest.writeLong(this.m_ulHappienutsNum);
        dest.writeLong(this.isCollection);
        dest.writeString(this.tuition);
        dest.writeLong(this.chapterCount);
        dest.writeString(this.brief);
        dest.writeString(this.favorited_Count);
        dest.writeString(this.collectionNum);
        dest.writeString(this.m_szSource);
        // The boolean is sent as a single byte and read back as true when nonzero.
        dest.writeByte(this.m_bSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.rel_Id);
        dest.writeString(this.image);
    }

    protected EntrepreneurMoocsListEntity(Parcel in) {
        this.moocUrl = in.readString();
        this.base_Id = in.readString();
        this.baseName = in.readString();
        this.base_Name = in.readString();
        this.m_ulUid = in.readLong();
        this.m_szToUid = in.readString();
        this.m_szFromUid = in.readString();
        this.title = in.readString();
        this.pics = in.readString();
        this.typeCost = in.readString();
        this.user_Count = in.readLong();
        this.studentNum = in.readLong();
        this.m_ulHappienutsNum = in.readLong();
        this.isCollection = in.readLong();
        this.tuition = in.readString();
        this.chapterCount = in.readLong();
        this.brief = in.readString();
        this.favorited_Count = in.readString();
        this.collectionNum = in.readString();
        this.m_szSource = in.readString();
        this.m_bSelected = in.readByte() != 0;
        this.rel_Id = in.readString();
        this.image = in.readString();
    }

    public static final Creator<EntrepreneurMoocsListEntity> CREATOR = new Creator<EntrepreneurMoocsListEntity>() {
        @Override
        public EntrepreneurMoocsListEntity createFromParcel(Parcel source) {
            return new EntrepreneurMoocsListEntity(source);
        }

        @Override
        public EntrepreneurMoocsListEntity[] newArray(int size) {
            return new EntrepreneurMoocsListEntity[size];
        }
    };
}
