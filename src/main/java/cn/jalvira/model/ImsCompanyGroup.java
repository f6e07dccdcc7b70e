/*
 * Represents a top-level group in the company directory, holding an id, a name and its
 * ImsCompanyChild entries. parse builds groups from packet strings, but only corpid and corpname
 * come from the packet, so the child list starts empty and callers fill it. When parceled, the id,
 * the name and the whole typed child list travel together, and equality rests on the id alone.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业名录categorybean（一级菜单）
 */
public class ImsCompanyGroup  implements Parcelable {
    public long m_ulCorpid;
    public String m_strCorpname;
    //孩子数据
    public ArrayList<ImsCompanyChild> list = new ArrayList<>();

    public ImsCompanyGroup() {

    }

    /**
     * Only the id and name are read, and list keeps its empty initial value.
     */
    public ImsCompanyGroup(CmdPacket packet) {
        m_ulCorpid = packet.GetAttribUL("corpid");
        m_strCorpname = packet.GetAttrib("corpname");
    }

    /**
     * Each element must be a String holding packet text, or the cast throws. Output order follows
     * input order, and an empty input gives an empty list.
     */
    public static List<ImsCompanyGroup> parse(ArrayList arrayList) {
        List<ImsCompanyGroup> list;
        list = new ArrayList<ImsCompanyGroup>();
        for (int i = 0; i < arrayList.size(); i++) {
            String message = (String) arrayList.get(i);
            CmdPacket cmdpkt = new CmdPacket();
            cmdpkt.SetString(message);
            ImsCompanyGroup companyGroup = new ImsCompanyGroup(cmdpkt);
            list.add(companyGroup);
        }
        return list;
    }

    /**
     * createTypedArrayList replaces the initial empty list with a new one built through
     * ImsCompanyChild.CREATOR. It must read in the same order that writeToParcel writes: the long,
     * then the string, then the typed list.
     */
    protected ImsCompanyGroup(Parcel in) {
        m_ulCorpid = in.readLong();
        m_strCorpname = in.readString();
        list = in.createTypedArrayList(ImsCompanyChild.CREATOR);
    }

    public static final Creator<ImsCompanyGroup> CREATOR = new Creator<ImsCompanyGroup>() {
        @Override
        public ImsCompanyGroup createFromParcel(Parcel in) {
            return new ImsCompanyGroup(in);
        }

        @Override
        public ImsCompanyGroup[] newArray(int size) {
            return new ImsCompanyGroup[size];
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
        ImsCompanyGroup other = (ImsCompanyGroup) o;
        if (m_ulCorpid != other.m_ulCorpid) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(m_ulCorpid);
        dest.writeString(m_strCorpname);
        // Writes each child through its own writeToParcel, which pairs with createTypedArrayList
        // on the read side.
        dest.writeTypedList(list);
    }
}
