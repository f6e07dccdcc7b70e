/*
 * Holds one qualification entry of an agency (uid, agency id, image, title, content and creation
 * time), all kept as strings. The entry is built from a CmdPacket and passed between components as
 * a Parcelable. parse turns every raw packet string in a queue into an entry in the same order.
 * The six strings are parcelled and read back in one fixed order.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 *  资质实体类
 */

public class ServerOrgZizhiEntity implements Parcelable {
    public String  m_szUid        ;//	  	序号
    public String m_szAgencyid    ;//	  专业机构编号
    public String m_szImage       ;//	  	资质照片
    public String m_szTitle       ;//	  	资质名称
    public String m_szContent     ;//	  	资质描述
    public String m_szCreatetime  ;//	  	创建时间

    /**
     * Each field takes GetAttrib's text as is, with no numeric parsing, so createtime stays a
     * string.
     */
    public ServerOrgZizhiEntity(CmdPacket p){
        m_szUid      = p.GetAttrib("uid");
        m_szAgencyid = p.GetAttrib("agencyid");
        m_szImage    = p.GetAttrib("image");
        m_szTitle    = p.GetAttrib("title");
        m_szContent  = p.GetAttrib("content");
        m_szCreatetime = p.GetAttrib("createtime");
    }

    /**
     * An empty queue gives an empty list; each element must be a String or the cast throws
     * ClassCastException.
     */
    public static List<ServerOrgZizhiEntity> parse(ArrayList recvQueue) {
        //解包处理
        List<ServerOrgZizhiEntity> mList = new ArrayList<ServerOrgZizhiEntity>() ;
        for (int i = 0; i < recvQueue.size(); i++) {
            String recvdata = (String) recvQueue.get(i);
            CmdPacket pYellowpage = new CmdPacket();
            pYellowpage.SetString(recvdata);
            //解包到实体类里
            ServerOrgZizhiEntity mService = new ServerOrgZizhiEntity(pYellowpage) ;
            mList.add(mService) ;
        }
        return mList ;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_szUid);
        dest.writeString(m_szAgencyid);
        dest.writeString(m_szImage);
        dest.writeString(m_szTitle);
        dest.writeString(m_szContent);
        dest.writeString(m_szCreatetime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name to recreate entries from a Parcel.
     */
    public static final Creator<ServerOrgZizhiEntity> CREATOR = new Creator<ServerOrgZizhiEntity>() {
        @Override
        public ServerOrgZizhiEntity createFromParcel(Parcel in) {
            return new ServerOrgZizhiEntity(in);
        }

        @Override
        public ServerOrgZizhiEntity[] newArray(int size) {
            return new ServerOrgZizhiEntity[size];
        }
    };

    /**
     * Must match writeToParcel's order exactly, or each string would land in its neighbour's
     * field.
     */
    protected ServerOrgZizhiEntity(Parcel in) {
        m_szUid = in.readString();
        m_szAgencyid = in.readString();
        m_szImage = in.readString();
        m_szTitle = in.readString();
        m_szContent = in.readString();
        m_szCreatetime = in.readString();
    }

}
