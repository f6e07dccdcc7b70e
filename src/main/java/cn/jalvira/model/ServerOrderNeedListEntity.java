/*
 * Holds one row of an agency's list of published demands, built from a CmdPacket and passed around
 * as a Parcelable. parse turns each raw packet string in a queue into a CmdPacket and then into an
 * entity, keeping queue order. The four long fields and six string fields go into the parcel in
 * the same order that the Parcel constructor reads them back.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 *      机构的  发布需求 列表实体类
 */

public class ServerOrderNeedListEntity implements Parcelable {

    public long m_ulSubmittime;//	  	提交时间
    public long m_ulCreatetime;//		创建时间
    public long m_ulAgencyid  ;//		专业机构编号
    public long m_ulUserid    ;//		用户编号
    public String m_szDemandName;//	  	需求名称
    public String m_szDemandid  ; //	  	机构需求编号
    public String m_szId        ; //	  	编号
    public String m_szAgencyname ;//	  	专业机构名称
    public String m_szStatus     ;//	  	状态
    public String m_szUsername    ;//	  	用户名

    /**
     * Returns the shared static CREATOR.
     */
    public static Parcelable.Creator<ServerOrderNeedListEntity> getCREATOR() {
        return CREATOR;
    }

    /**
     * Times and ids are read with GetAttribUL as longs; the names, ids and status are kept as
     * GetAttrib text. The keys mix lowercase and camel case ("demandName"), as the packet's
     * attribute names are spelled.
     */
    public ServerOrderNeedListEntity(CmdPacket p){
        m_ulSubmittime= p.GetAttribUL("submittime");
        m_ulCreatetime= p.GetAttribUL("createtime");
        m_ulAgencyid  = p.GetAttribUL("agencyid");
        m_ulUserid    = p.GetAttribUL("userid");
        m_szDemandName= p.GetAttrib("demandName");
        m_szDemandid  = p.GetAttrib("demandid");
        m_szId        = p.GetAttrib("id");
        m_szAgencyname= p.GetAttrib("agencyname");
        m_szStatus    = p.GetAttrib("status");
        m_szUsername  = p.GetAttrib("username");
    }

    /**
     * Gives an empty list for an empty queue; a non-String element throws ClassCastException on
     * the cast.
     */
    public static List<ServerOrderNeedListEntity> parse(ArrayList recvQueue) {
        //解包处理
        List<ServerOrderNeedListEntity> mList = new ArrayList<ServerOrderNeedListEntity>() ;
        for (int i = 0; i < recvQueue.size(); i++) {
            String recvdata = (String) recvQueue.get(i);
            CmdPacket pYellowpage = new CmdPacket();
            pYellowpage.SetString(recvdata);
            //解包到实体类里
            ServerOrderNeedListEntity mService = new ServerOrderNeedListEntity(pYellowpage) ;
            mList.add(mService) ;
        }
        return mList ;
    }


    /**
     * Android finds this field by name to recreate instances through the protected Parcel
     * constructor.
     */
    public static final Creator<ServerOrderNeedListEntity> CREATOR = new Creator<ServerOrderNeedListEntity>() {
        @Override
        public ServerOrderNeedListEntity createFromParcel(Parcel in) {
            return new ServerOrderNeedListEntity(in);
        }

        @Override
        public ServerOrderNeedListEntity[] newArray(int size) {
            return new ServerOrderNeedListEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(m_ulSubmittime);
        dest.writeLong(m_ulCreatetime);
        dest.writeLong(m_ulAgencyid);
        dest.writeLong(m_ulUserid);
        dest.writeString(m_szDemandName);
        dest.writeString(m_szDemandid);
        dest.writeString(m_szId);
        dest.writeString(m_szAgencyname);
        dest.writeString(m_szStatus);
        dest.writeString(m_szUsername);
    }

    /**
     * Mirrors writeToParcel field by field, so a field added there must be read here at the same
     * position.
     */
    protected ServerOrderNeedListEntity(Parcel in) {
        m_ulSubmittime = in.readLong();
        m_ulCreatetime = in.readLong();
        m_ulAgencyid = in.readLong();
        m_ulUserid = in.readLong();
        m_szDemandName = in.readString();
        m_szDemandid = in.readString();
        m_szId = in.readString();
        m_szAgencyname = in.readString();
        m_szStatus = in.readString();
        m_szUsername = in.readString();
    }
}
