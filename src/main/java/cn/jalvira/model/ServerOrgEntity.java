/*
 * Describes one organisation (professional or service agency) as parsed from a server packet. It
 * can be passed as a Parcelable or as a Serializable. parse wraps each raw string of a queue in a
 * CmdPacket and hands it to the packet constructor, which fills a subset of the fields.
 * writeToParcel and the Parcel constructor carry all 22 fields and must stay in the same order,
 * which differs from the declaration order because it begins with exp_Brief.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 证照  专业机构   与服务机构 信息
 */

public class ServerOrgEntity implements Parcelable , Serializable{
    public String rel_Id; // 关系表编号
    public String base_Id; // 计划编号
    /**
     * Two name fields coexist: baseName is filled from "companyname" and base_Name from
     * "agencyname".
     */
    public String baseName;//企业简称   --证照信息列表
    public String base_Name;//企业名称 -- 根据需求 列表
    public String org_ScopeBussiness; // 主营业务
    public String org_LegalAdress; // 注册地址
    public String m_szProvince; // 所在省份代码
    public String m_szCity;//所在城市代码
    public String m_szBrief;	//公司简介
    public String spaceCase;//空间机构类型
    public String m_szTelephone; // 机构联系电话
    public String m_szMobile; // 机构联系电话
    public String image; // 头像图片地址
    public String  exp_Brief; // 空间机构介绍
    public long idCreator; // 创建人编号
    public long createUser;	// 用户编号
    /**
     * Stored as the text returned by GetAttrib, although the m_n prefix suggests a number.
     */
    public String m_nIsCollection;// 是否已收藏标识  ----空间机构 列表
    public double rate_Reputation; // 好评率
    public String m_szAgencyid;// 专业机构编号
    public double latitude;//纬度
    public double longitude;//经度

    /**
     * Defaults to false whichever constructor runs; it is carried through the parcel as a byte.
     */
    public boolean isCheck; // 是否被选中

    /**
     * Fills 17 fields from packet keys. The keys and field names do not line up: "uid" goes to
     * base_Id, "userid" to idCreator and "address" to org_LegalAdress. rel_Id, spaceCase,
     * exp_Brief and createUser have no key here and stay at null or 0.
     */
    public ServerOrgEntity(CmdPacket pYellowpage) {
        base_Id         = pYellowpage.GetAttrib("uid");
        org_ScopeBussiness = pYellowpage.GetAttrib("mainservice");
        base_Name          = pYellowpage.GetAttrib("agencyname");
        baseName           = pYellowpage.GetAttrib("companyname");//专业机构名称
        image         = pYellowpage.GetAttrib("image" );
        m_szProvince  = pYellowpage.GetAttrib("province" );
        m_szCity      = pYellowpage.GetAttrib("city" );
        org_LegalAdress     = pYellowpage.GetAttrib("address" );
        m_szBrief     = pYellowpage.GetAttrib("brief" );
        idCreator     = pYellowpage.GetAttribUL("userid" );
        m_nIsCollection= pYellowpage.GetAttrib("iscollection");
        // Good-rate, latitude and longitude are parsed as doubles with GetAttribDB; all others
        // stay as text.
        rate_Reputation= pYellowpage.GetAttribDB("goodrate");
        m_szAgencyid  = pYellowpage.GetAttrib("agencyid");
        latitude      = pYellowpage.GetAttribDB("latitude");   //纬度
        longitude     = pYellowpage.GetAttribDB("longitude");  //经度
        m_szMobile    = pYellowpage.GetAttrib("mobile");
        m_szTelephone = pYellowpage.GetAttrib("telephone" );

    }


    // 解析一个列表
    public static List<ServerOrgEntity> parse(ArrayList recvQueue) {
        List<ServerOrgEntity> mList = new ArrayList<ServerOrgEntity>() ;
        for (int i = 0; i < recvQueue.size(); i++) {
            String recvdata = (String) recvQueue.get(i);
            CmdPacket pYellowpage = new CmdPacket();
            pYellowpage.SetString(recvdata);
            //解包到实体类里
            ServerOrgEntity mService = new ServerOrgEntity(pYellowpage) ;
            mList.add(mService) ;
        }
        return mList;
    }

    /**
     * Empty instance for code that fills fields by hand.
     */
    public ServerOrgEntity() {
        isCheck = false;
    }

    /**
     * Reads in writeToParcel's order, not declaration order. For example, rel_Id comes after
     * m_szMobile and before the isCheck byte, and m_szTelephone and spaceCase are last.
     */
    protected ServerOrgEntity(Parcel in) {
        exp_Brief = in.readString();
        base_Id = in.readString();
        org_ScopeBussiness = in.readString();
        base_Name = in.readString();
        baseName = in.readString();
        image = in.readString();
        org_LegalAdress = in.readString();
        m_szCity = in.readString();
        m_szProvince = in.readString();
        m_szBrief = in.readString();
        idCreator = in.readLong();
        createUser = in.readLong();
        m_nIsCollection = in.readString();
        rate_Reputation = in.readDouble();
        m_szAgencyid = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        m_szMobile = in.readString();
        rel_Id = in.readString();
        isCheck = in.readByte() != 0;
        m_szTelephone = in.readString();
        spaceCase = in.readString();
    }

    /**
     * Android looks this field up by name to rebuild instances from a Parcel.
     */
    public static final Creator<ServerOrgEntity> CREATOR = new Creator<ServerOrgEntity>() {
        @Override
        public ServerOrgEntity createFromParcel(Parcel in) {
            return new ServerOrgEntity(in);
        }

        @Override
        public ServerOrgEntity[] newArray(int size) {
            return new ServerOrgEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(exp_Brief);
        dest.writeString(base_Id);
        dest.writeString(org_ScopeBussiness);
        dest.writeString(base_Name);
        dest.writeString(baseName);
        dest.writeString(image);
        dest.writeString(org_LegalAdress);
        dest.writeString(m_szCity);
        dest.writeString(m_szProvince);
        dest.writeString(m_szBrief);
        dest.writeLong(idCreator);
        dest.writeLong(createUser);
        dest.writeString(m_nIsCollection);
        dest.writeDouble(rate_Reputation);
        dest.writeString(m_szAgencyid);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(m_szMobile);
        dest.writeString(rel_Id);
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeString(m_szTelephone);
        dest.writeString(spaceCase);
    }
}
