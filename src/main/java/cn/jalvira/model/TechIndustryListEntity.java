/*
 * Models one industry entry that can hold a nested list of entries of the same type, forming a
 * tree for an expandable list. Entries are built from packet strings through parse, which fills
 * only the title, or rebuilt from a Parcel, which carries the whole subtree along recursively. The
 * two selection flags start false and are changed by callers.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 行业类其子类均使用此实体
 */
public class TechIndustryListEntity implements Parcelable {
    public boolean isSelect = false;
    public String m_szUseridTemp;//传递行业ID
    public boolean m_szIsSelect = false;//判断大类是否选中

    public String base_Name;//标题
    public ArrayList<TechIndustryListEntity> m_ListSub = new ArrayList<TechIndustryListEntity>();//展开后的子列表

    public TechIndustryListEntity() {
    }

    public TechIndustryListEntity(CmdPacket cmdPacket) {

        this.base_Name = cmdPacket.GetAttrib("name");
    }

    public TechIndustryListEntity(String base_Name) {
        this.base_Name = base_Name;
    }

    /**
     * Each element is cast to String and loaded into a fresh CmdPacket, so a non-String element
     * throws ClassCastException, and an empty input gives an empty list.
     */
    public static List<TechIndustryListEntity> parse(ArrayList data) {

        List<TechIndustryListEntity> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            String szData = (String) data.get(i);
            CmdPacket packet = new CmdPacket();
            packet.SetString(szData);
            TechIndustryListEntity model = new TechIndustryListEntity(packet);

            list.add(model);
        }
        return list;
    }


    public static final Creator<TechIndustryListEntity> CREATOR = new Creator<TechIndustryListEntity>() {
        @Override
        public TechIndustryListEntity createFromParcel(Parcel in) {
            return new TechIndustryListEntity(in);
        }

        @Override
        public TechIndustryListEntity[] newArray(int size) {
            return new TechIndustryListEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(isSelect ? (byte) 1 : (byte) 0);
        dest.writeString(base_Name);
        dest.writeString(m_szUseridTemp);
        dest.writeByte(m_szIsSelect ? (byte) 1 : (byte) 0);
        // Each child goes through its own writeToParcel, so the whole subtree is serialized, and
        // the Parcel constructor reads it back with createTypedArrayList in the same last
        // position.
        dest.writeTypedList(m_ListSub);
    }

    protected TechIndustryListEntity(Parcel in) {
        isSelect = in.readByte() != 0;
        base_Name = in.readString();
        m_szUseridTemp = in.readString();
        m_szIsSelect = in.readByte() != 0;
        m_ListSub = in.createTypedArrayList(TechIndustryListEntity.CREATOR);
    }
}
