/*
 * Describes a node in a tree of types: an id, a display name, a selection flag and a list of child
 * nodes of the same class. Nodes come from a CmdPacket (id and description only, no children),
 * from parse, or from a Parcel, where the child list is written and read recursively.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class EntrepreneurTypeListEntity implements Parcelable {
    public String base_Id;
    public String base_Name;
    public boolean m_szIsSelect = false;
    public ArrayList<EntrepreneurTypeListEntity> m_ListSub = new ArrayList<>();

    public EntrepreneurTypeListEntity() {
    }

    protected EntrepreneurTypeListEntity(Parcel in) {
        this.base_Id = in.readString();
        this.base_Name = in.readString();
        this.m_szIsSelect = in.readByte() != 0;
        // createTypedArrayList rebuilds each child through CREATOR, so the whole subtree is
        // restored. A null list written by writeToParcel comes back as null rather than empty.
        this.m_ListSub = in.createTypedArrayList(EntrepreneurTypeListEntity.CREATOR);
    }

    public static final Creator<EntrepreneurTypeListEntity> CREATOR = new Creator<EntrepreneurTypeListEntity>() {
        @Override
        public EntrepreneurTypeListEntity createFromParcel(Parcel in) {
            return new EntrepreneurTypeListEntity(in);
        }

        @Override
        public EntrepreneurTypeListEntity[] newArray(int size) {
            return new EntrepreneurTypeListEntity[size];
        }
    };

    /**
     * m_szIsSelect stays false and m_ListSub stays empty here; children must be added to m_ListSub
     * separately.
     */
    public EntrepreneurTypeListEntity(CmdPacket data) {
        base_Id = data.GetAttrib("id");
        base_Name = data.GetAttrib("description");
    }

    public static List<EntrepreneurTypeListEntity> parse(ArrayList data) {
        List<EntrepreneurTypeListEntity> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            String cmd = (String) data.get(i);
            CmdPacket rp = new CmdPacket();
            rp.SetString(cmd);
            list.add(new EntrepreneurTypeListEntity(rp));
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.base_Id);
        dest.writeString(this.base_Name);
        dest.writeByte(this.m_szIsSelect ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.m_ListSub);
    }
}
