/*
 * Holds one professional-service demand record taken from a server packet and lets it move between
 * Android components as a Parcelable. parse takes a queue of raw packet strings and loads each
 * into a fresh CmdPacket. The packet constructor then copies that packet's named attributes into
 * the public fields, and parse keeps the queue's order. writeToParcel and the Parcel constructor
 * are a matched pair: they must write and read the same fields in the same order and with the same
 * types, so a new field has to go in at the same position in both.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 *   转发 专业服务
 */

public class ServerNeedListEntity implements Parcelable {
    public String  m_szUid        ;//	  用户编号
    public long    m_ulAgencyid   ;//	  专业机构编号
    public String  m_szServiceid  ;//	  专业服务编号
    public String  m_szTitle;	      //专业机构名称
    public String  m_szKind1      ;//	  需求大类
    public String  m_szKind2      ;//	  需求小类
    public String  m_szKindid1    ;//	  需求大类编号
    public String  m_szKindid2    ;//	  需求小类编号
    public long    m_ulCreatetime ;//		创建时间
    public long    m_ulUserid     ;//		用户编号
    public double  m_szPrice      ;//		服务金额
    /**
     * Not read from the packet, so an entity built by the packet constructor has this null until
     * it is assigned; it is still parcelled right after the price.
     */
    public String  m_szPriceStr ;
    public String  m_szIsurgent   ;//	  是否紧急
    public String  m_szClickcount ;//	  点击量
    public String  m_szCreatetime ;//	  创建时间
    public String  m_szTell       ;//	  联系电话
    public String  m_szMobile     ;//	  手机号
    public String  m_szClosetime  ;//	  关闭时间
    public String  m_szContent    ;//	  详细内容
    public String  m_szEmail      ;//	  电子邮箱
    public String  m_szStatus     ;//	  状态
    public String  m_szUsername   ;//	  姓名
    public String  m_szDemandid   ;//	  机构需求编号
    public long    m_ulResttime   ;//		剩余时间
    public String  m_szIsevaluation;//		是否已评价
    public String  m_szIsCollection;//		是否已收藏
    public String  m_szRequireName;//		需求名称
    public String  m_szEnterprisename;//		企业名称
    public String  m_szAuditContent;//		审核内容
    /**
     * UI selection flag that the packet never sets; it survives parceling as a 1/0 byte.
     */
    public boolean m_bSelected=false; //标识是否被选中

    /**
     * Long fields come from GetAttribUL, the price from GetAttribDB, and all other fields keep the
     * text returned by GetAttrib for the key shown.
     */
    public ServerNeedListEntity(CmdPacket pYellowpage) {
        m_szUid        = pYellowpage.GetAttrib("uid") ;
        m_ulAgencyid   = pYellowpage.GetAttribUL("agencyid") ;
        m_szServiceid  = pYellowpage.GetAttrib("serviceid") ;
        m_szTitle      = pYellowpage.GetAttrib("title") ;
        m_szKind1      = pYellowpage.GetAttrib("kind1") ;
        m_szKind2      = pYellowpage.GetAttrib("kind2") ;
        m_szKindid1    = pYellowpage.GetAttrib("kindId1") ;
        m_szKindid2    = pYellowpage.GetAttrib("kindId2") ;
        // The "createtime" attribute is read twice, as a long here and as text into m_szCreatetime
        // below, so both forms of the same value are kept.
        m_ulCreatetime = pYellowpage.GetAttribUL("createtime") ;
        m_ulUserid     = pYellowpage.GetAttribUL("userid") ;
        // Despite the sz prefix, the price is held as a double parsed by GetAttribDB.
        m_szPrice      = pYellowpage.GetAttribDB("price") ;
        m_szIsurgent   = pYellowpage.GetAttrib("isurgent") ;
        m_szClickcount = pYellowpage.GetAttrib("clickcount") ;
        m_szCreatetime = pYellowpage.GetAttrib("createtime") ;
        m_szTell       = pYellowpage.GetAttrib("tell") ;
        m_szMobile     = pYellowpage.GetAttrib("mobile") ;
        m_szClosetime  = pYellowpage.GetAttrib("closetime") ; //需整理  规则
        m_szContent    = pYellowpage.GetAttrib("content") ;
        m_szEmail      = pYellowpage.GetAttrib("email") ;
        m_szStatus     = pYellowpage.GetAttrib("status") ;
        m_szUsername   = pYellowpage.GetAttrib("username") ;
        m_szDemandid   = pYellowpage.GetAttrib("demandid") ;
        m_ulResttime   = pYellowpage.GetAttribUL("resttime") ;
        m_szIsevaluation = pYellowpage.GetAttrib("isevaluation") ;
        m_szIsCollection = pYellowpage.GetAttrib("iscollection") ;
        m_szRequireName  = pYellowpage.GetAttrib("requireName") ;
        m_szEnterprisename  = pYellowpage.GetAttrib("enterprisename") ;
        m_szAuditContent  = pYellowpage.GetAttrib("auditcontent") ;
    }

    /**
     * Returns the same static CREATOR instance that Android uses for unparceling.
     */
    public static Parcelable.Creator<ServerNeedListEntity> getCREATOR() {
        return CREATOR;
    }

    /**
     * An empty queue gives an empty list. Each element is cast to String, so a non-String element
     * throws ClassCastException and a null queue throws NullPointerException.
     */
    public static List<ServerNeedListEntity> parse(ArrayList recvQueue) {
        //解包处理
        List<ServerNeedListEntity> mList = new ArrayList<ServerNeedListEntity>() ;
        for (int i = 0; i < recvQueue.size(); i++) {
            String recvdata = (String) recvQueue.get(i);
            CmdPacket pYellowpage = new CmdPacket();
            pYellowpage.SetString(recvdata);
            //解包到实体类里
            ServerNeedListEntity mService = new ServerNeedListEntity(pYellowpage) ;
            mList.add(mService) ;
        }
        return mList ;
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them. For example, after the uid
     * string and six more values come the two longs createtime and userid, then the double price,
     * then the price string; any shift in this sequence would put values into the wrong fields.
     */
    protected ServerNeedListEntity(Parcel in) {
        m_szUid = in.readString();
        m_ulAgencyid = in.readLong();
        m_szServiceid = in.readString();
        m_szTitle = in.readString();
        m_szKind1 = in.readString();
        m_szKind2 = in.readString();
        m_szKindid1 = in.readString();
        m_szKindid2 = in.readString();
        m_ulCreatetime = in.readLong();
        m_ulUserid = in.readLong();
        m_szPrice = in.readDouble();
        m_szPriceStr = in.readString();
        m_szIsurgent = in.readString();
        m_szClickcount = in.readString();
        m_szCreatetime = in.readString();
        m_szTell = in.readString();
        m_szMobile = in.readString();
        m_szClosetime = in.readString();
        m_szContent = in.readString();
        m_szEmail = in.readString();
        m_szStatus = in.readString();
        m_szUsername = in.readString();
        m_szDemandid = in.readString();
        m_ulResttime = in.readLong();
        m_szIsevaluation = in.readString();
        m_szIsCollection = in.readString();
        m_szRequireName = in.readString();
        m_szEnterprisename = in.readString();
        m_szAuditContent = in.readString();
        // Any nonzero byte is read as true, matching the 1 or 0 written for m_bSelected.
        m_bSelected = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild entities from a Parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<ServerNeedListEntity> CREATOR = new Creator<ServerNeedListEntity>() {
        @Override
        public ServerNeedListEntity createFromParcel(Parcel in) {
            return new ServerNeedListEntity(in);
        }

        @Override
        public ServerNeedListEntity[] newArray(int size) {
            return new ServerNeedListEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_szUid);
        dest.writeLong(m_ulAgencyid);
        dest.writeString(m_szServiceid);
        dest.writeString(m_szTitle);
        dest.writeString(m_szKind1);
        dest.writeString(m_szKind2);
        dest.writeString(m_szKindid1);
        dest.writeString(m_szKindid2);
        dest.writeLong(m_ulCreatetime);
        dest.writeLong(m_ulUserid);
        dest.writeDouble(m_szPrice);
        dest.writeString(m_szPriceStr);
        dest.writeString(m_szIsurgent);
        dest.writeString(m_szClickcount);
        dest.writeString(m_szCreatetime);
        dest.writeString(m_szTell);
        dest.writeString(m_szMobile);
        dest.writeString(m_szClosetime);
        dest.writeString(m_szContent);
        dest.writeString(m_szEmail);
        dest.writeString(m_szStatus);
        dest.writeString(m_szUsername);
        dest.writeString(m_szDemandid);
        dest.writeLong(m_ulResttime);
        dest.writeString(m_szIsevaluation);
        dest.writeString(m_szIsCollection);
        dest.writeString(m_szRequireName);
        dest.writeString(m_szEnterprisename);
        dest.writeString(m_szAuditContent);
        dest.writeByte((byte) (m_bSelected ? 1 : 0));
    }
}
