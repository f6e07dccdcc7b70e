/*
 * Holds a service type node from a server packet, with its child types in m_ListSub, so a list of
 * nodes can form a two-level or deeper tree. parse builds one node per raw packet string, and the
 * packet constructor fills only id, creation time, name and parent id. Parceling writes the two
 * selection flags, the strings and then the child list, which is handled recursively through the
 * same CREATOR.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ServerTypeListEntity implements Parcelable {
    /**
     * Two separate selection flags exist, isSelect and m_szIsSelect; both are parcelled as
     * independent bytes.
     */
    public boolean isSelect; // 	true 选中 false 不选中
    public String base_Id;
    public String base_CreateTime;
    public String base_Name;
    public String base_ParentId;
    public String m_szUseridTemp; //临时记录用户编号
    public boolean m_szIsSelect=false; // 是否选中
    /**
     * Starts empty for new instances, so code can add children without a null check.
     */
    public ArrayList<ServerTypeListEntity> m_ListSub  =new ArrayList<ServerTypeListEntity>() ;

    public ServerTypeListEntity() {
        super();
    }

    /**
     * Leaves both flags false, m_szUseridTemp null and m_ListSub empty; only the four packet
     * attributes are set.
     */
    public ServerTypeListEntity(CmdPacket pYellowpage) {
        base_Id         = pYellowpage.GetAttrib("uid");
        base_CreateTime = pYellowpage.GetAttrib("createtime");
        base_Name       = pYellowpage.GetAttrib("name");
        base_ParentId   = pYellowpage.GetAttrib("parentid");
    }

    // 解析一个列表
    public static List<ServerTypeListEntity> parse(ArrayList recvQueue) {
        List<ServerTypeListEntity> mList = new ArrayList<ServerTypeListEntity>() ;
        for (int i = 0; i < recvQueue.size(); i++) {
            String recvdata = (String) recvQueue.get(i);
            CmdPacket pYellowpage = new CmdPacket();
            pYellowpage.SetString(recvdata);
            //解包到实体类里
            ServerTypeListEntity mService = new ServerTypeListEntity(pYellowpage) ;
            mList.add(mService) ;
        }
        return mList;
    }

    public static final Creator<ServerTypeListEntity> CREATOR = new Creator<ServerTypeListEntity>() {
        @Override
        public ServerTypeListEntity createFromParcel(Parcel in) {
            return new ServerTypeListEntity(in);
        }

        @Override
        public ServerTypeListEntity[] newArray(int size) {
            return new ServerTypeListEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeString(base_Id);
        dest.writeString(base_CreateTime);
        dest.writeString(base_Name);
        dest.writeString(m_szUseridTemp);
        dest.writeString(base_ParentId);
        dest.writeByte((byte) (m_szIsSelect ? 1 : 0));
        // Writes each child through its own writeToParcel, so the whole subtree goes into the
        // parcel.
        dest.writeTypedList(m_ListSub);
    }

    protected ServerTypeListEntity(Parcel in) {
        isSelect = in.readByte() != 0;
        base_Id = in.readString();
        base_CreateTime = in.readString();
        base_Name = in.readString();
        m_szUseridTemp = in.readString();
        base_ParentId = in.readString();
        m_szIsSelect = in.readByte() != 0;
        // Rebuilds the child list through this class's CREATOR, which recurses into each child's
        // subtree.
        m_ListSub = in.createTypedArrayList(ServerTypeListEntity.CREATOR);
    }
}
