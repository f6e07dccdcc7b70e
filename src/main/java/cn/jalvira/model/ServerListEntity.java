/*
 * Holds one service listing with its price, location, order, review and audit data, plus nested
 * ServerFirstEntity parts and a SysOrderComment. parse turns each received string into a
 * CmdPacket, and the CmdPacket constructor fills only a subset of the fields. The rest keep their
 * defaults, or the empty ServerFirstEntity objects made by the field initializers. writeToParcel
 * and the Parcel constructor carry every field, nested objects and lists included, in one shared
 * order, and that order is the only format binding the two.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ServerListEntity implements Parcelable {
    /**
     * Leaves every field at its default, except fields with initializers: three empty
     * ServerFirstEntity objects and m_bSelected set to false.
     */
    public ServerListEntity() {
    }

    /**
     * The CmdPacket constructor does not set this field, so it stays null on that path and is
     * written to a Parcel as a null marker.
     */
    public SysOrderComment sysOrderComment;
    // 服务id
    public String base_Id;
    // 名称
    public String base_Name;
    // 名称
    public String baseName;

    /**
     * The initializer means a new entity holds an empty object here instead of null. The Parcel
     * constructor replaces it with whatever was written, which is null if null was assigned before
     * writing.
     */
    public ServerFirstEntity kindFirst = new ServerFirstEntity();
    // 一级类型
    public String kind1;
    // 一级分类Id
    public String m_szKindid1;

    // 二级服务
    public ServerFirstEntity fwService = new ServerFirstEntity();

    // 三级平台评价
    public ArrayList<ServerFirstEntity> platformComments;

    // 四级订单评价
    public ArrayList<ServerFirstEntity> orderComment;

    //审核
    public ServerFirstEntity sysAuthentication = new ServerFirstEntity();

    // 价格
    public double price;
    // 价格
    public double money;
    // 价格
    public double amount;
    // 价格文字描述
    public String m_szPriceStr;

    // 纬度
    public double latitude;
    // 经度
    public double longitude;

    // 区域id
    public String m_szAreaid;
    // 详情
    public String content;
    // 时间
    public String create_Date;
    public String base_UpdateTime;
    public String base_CreateTime;
    /**
     * Filled from the updatetime attribute as a number. base_UpdateTime and base_CreateTime above
     * are strings set only by direct assignment or from a Parcel.
     */
    public long m_ulUpdatetime;
    /**
     * Filled from the meritcount attribute through GetAttribUL.
     */
    public long m_ulMeritcount;
    /**
     * Filled from the ordercount attribute through GetAttribUL.
     */
    public long m_ulOrdercount;
    //订单数
    public long count_Order;
    // 订单状态: processing未处理，processExecute处理中，
    // serviceProvided已提供服务 cancelled已取消，
    // serviceProvidedTodo退款中 ， serviceProvidedNot退款成功  // serviceProvidedNot退款失败
    //serviceReject   拒绝退款  applyRefundOrder  申请退款
    public String m_szOrderstatus;
    // 地址
    public String address;
    // 联系电话
    public String mobile;

    // 创建用户
    public long id_Creator;

    // 服务id
    public String m_szServiceid;
    // 订单id
    public String m_szOrderid;
    // 时效
    public long rank;
    // 态度
    public long m_ulAttitude;
    // 质量
    public long m_ulQuality;
    // 评论内容
    public String m_szEvaluationcontent;

    // 好评率
    public double rate_Reputation;

    // 本账号是否评论
    public String m_szIsevaluation;

    // 运营商名称
    public String agencyName;

    // 服务人员名字
    public String m_szUsername;

    // 服务名称
    public String product_Name;

    // 服务用户id
    public long m_ulDemanduserid;

    // 是否收藏 0未收藏，1已收藏
    public String isCollection;

    // 服务审核不通过/暂停时的提示理由
    public String audit_Opinion;
    /**
     * Filled from the image attribute by the CmdPacket constructor and carried as a string through
     * a Parcel.
     */
    public String image;
    
    // 是否选中
    public boolean m_bSelected = false;

    /**
     * This field and the others down to rel_Id are never read by the CmdPacket constructor. They
     * get values only by direct assignment or from a Parcel.
     */
    public String m_szRelId;

    public String m_szTitle;

    public long m_ulBaseCreateTime;

    public String order_Status;

    public String comment_Status;

    public String pay_Status;

    public String order_No;

    public long create_id;

    public String prefer_Info;

    public long m_lRank1;
    public long m_lRank2;
    public long m_lRank3;

    /**
     * Stays null on the CmdPacket path, because the exchange attribute is read into the numeric
     * count_Order instead.
     */
    public String exchange;

    public String m_szNote;

    public double m_dAmount;

    public long m_ulCommentDate;

    public String authentication_Id;

    public String rel_Id;



    /**
     * Maps server keys onto fields whose names differ: uid to base_Id, name to base_Name, kindId1
     * to m_szKindid1, servicename to product_Name, auditcontent to audit_Opinion and goodrate to
     * rate_Reputation. Price, the rate and the coordinates use GetAttribDB, and counts and ids use
     * GetAttribUL.
     */
    public ServerListEntity(CmdPacket cmdPacket) {
        base_Id = cmdPacket.GetAttrib("uid");
        base_Name = cmdPacket.GetAttrib("name");
        m_szKindid1 = cmdPacket.GetAttrib("kindId1");
        image = cmdPacket.GetAttrib("image");
        price = cmdPacket.GetAttribDB("price");
        m_szAreaid = cmdPacket.GetAttrib("areaid");
        content = cmdPacket.GetAttrib("content");
        m_ulUpdatetime = cmdPacket.GetAttribUL("updatetime");
        m_ulMeritcount = cmdPacket.GetAttribUL("meritcount");
        m_ulOrdercount = cmdPacket.GetAttribUL("ordercount");
        // The exchange attribute goes through GetAttribUL into count_Order, not into the string
        // field named exchange.
        count_Order = cmdPacket.GetAttribUL("exchange");
        m_szOrderstatus = cmdPacket.GetAttrib("orderstatus");

        address = cmdPacket.GetAttrib("address");
        // The userid attribute is stored as id_Creator.
        id_Creator = cmdPacket.GetAttribUL("userid");
        m_szServiceid = cmdPacket.GetAttrib("serviceid");
        m_szOrderid = cmdPacket.GetAttrib("orderid");
        // The merit attribute is stored in rank.
        rank = cmdPacket.GetAttribUL("merit");
        m_ulAttitude = cmdPacket.GetAttribUL("attitude");
        m_ulQuality = cmdPacket.GetAttribUL("quality");
        m_szEvaluationcontent = cmdPacket.GetAttrib("evaluationcontent");
        rate_Reputation = cmdPacket.GetAttribDB("goodrate");

        m_szIsevaluation = cmdPacket.GetAttrib("isevaluation");
        agencyName = cmdPacket.GetAttrib("agencyname");
        product_Name = cmdPacket.GetAttrib("servicename");
        m_ulDemanduserid = cmdPacket.GetAttribUL("demanduserid");
        isCollection = cmdPacket.GetAttrib("iscollection");
        // Coordinates are read as doubles, so fractional degrees keep their precision.
        latitude = cmdPacket.GetAttribDB("latitude");
        longitude = cmdPacket.GetAttribDB("longitude");
        m_szUsername = cmdPacket.GetAttrib("username");
        audit_Opinion = cmdPacket.GetAttrib("auditcontent");
    }

    /**
     * Builds one entity per element, in list order, and an empty list gives an empty result. Each
     * element must be a String, or the cast throws ClassCastException.
     */
    public static List<ServerListEntity> parse(ArrayList receiveArray) {
        List<ServerListEntity> serviceList = new ArrayList<>();
        for (int i = 0; i < receiveArray.size(); ++i) {
            String packet = (String) receiveArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(packet);
            serviceList.add(new ServerListEntity(cmdPacket));
        }
        return serviceList;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, not in declaration order. For
     * example, product_Pic is read last, after exchange. Nested objects use readParcelable with
     * each class's own loader, and the two lists use ServerFirstEntity.CREATOR.
     */
    protected ServerListEntity(Parcel in) {
        sysOrderComment = in.readParcelable(SysOrderComment.class.getClassLoader());
        base_Id = in.readString();
        base_Name = in.readString();
        baseName = in.readString();
        // Overwrites the initializer's empty object. An entry written as null comes back as null
        // here.
        kindFirst = in.readParcelable(ServerFirstEntity.class.getClassLoader());
        kind1 = in.readString();
        m_szKindid1 = in.readString();
        fwService = in.readParcelable(ServerFirstEntity.class.getClassLoader());
        // A list written as null, because it was never assigned, comes back as null.
        platformComments = in.createTypedArrayList(ServerFirstEntity.CREATOR);
        orderComment = in.createTypedArrayList(ServerFirstEntity.CREATOR);
        sysAuthentication = in.readParcelable(ServerFirstEntity.class.getClassLoader());
        price = in.readDouble();
        money = in.readDouble();
        amount = in.readDouble();
        m_szPriceStr = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        m_szAreaid = in.readString();
        content = in.readString();
        create_Date = in.readString();
        base_UpdateTime = in.readString();
        base_CreateTime = in.readString();
        m_ulUpdatetime = in.readLong();
        m_ulMeritcount = in.readLong();
        m_ulOrdercount = in.readLong();
        count_Order = in.readLong();
        m_szOrderstatus = in.readString();
        address = in.readString();
        id_Creator = in.readLong();
        m_szServiceid = in.readString();
        m_szOrderid = in.readString();
        rank = in.readLong();
        m_ulAttitude = in.readLong();
        m_ulQuality = in.readLong();
        m_szEvaluationcontent = in.readString();
        rate_Reputation = in.readDouble();
        m_szIsevaluation = in.readString();
        agencyName = in.readString();
        m_szUsername = in.readString();
        product_Name = in.readString();
        m_ulDemanduserid = in.readLong();
        isCollection = in.readString();
        audit_Opinion = in.readString();
        image = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        m_bSelected = in.readByte() != 0;
        m_szRelId = in.readString();
        m_szTitle = in.readString();
        m_ulBaseCreateTime = in.readLong();
        order_Status = in.readString();
        comment_Status = in.readString();
        pay_Status = in.readString();
        order_No = in.readString();
        create_id = in.readLong();
        prefer_Info = in.readString();
        m_lRank1 = in.readLong();
        m_lRank2 = in.readLong();
        m_lRank3 = in.readLong();
        m_szNote = in.readString();
        m_dAmount = in.readDouble();
        m_ulCommentDate = in.readLong();
        authentication_Id = in.readString();
        rel_Id = in.readString();
        exchange = in.readString();
        product_Pic = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first, matching the first read in the Parcel constructor. writeParcelable stores
        // the class name so the reader can locate SysOrderComment through the given loader.
        dest.writeParcelable(sysOrderComment, flags);
        dest.writeString(base_Id);
        dest.writeString(base_Name);
        dest.writeString(baseName);
        dest.writeParcelable(kindFirst, flags);
        dest.writeString(kind1);
        dest.writeString(m_szKindid1);
        dest.writeParcelable(fwService, flags);
        // writeTypedList writes -1 for a null list, so unassigned comment lists survive the round
        // trip as null.
        dest.writeTypedList(platformComments);
        dest.writeTypedList(orderComment);
        dest.writeParcelable(sysAuthentication, flags);
        dest.writeDouble(price);
        dest.writeDouble(money);
        dest.writeDouble(amount);
        dest.writeString(m_szPriceStr);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(m_szAreaid);
        dest.writeString(content);
        dest.writeString(create_Date);
        dest.writeString(base_UpdateTime);
        dest.writeString(base_CreateTime);
        dest.writeLong(m_ulUpdatetime);
        dest.writeLong(m_ulMeritcount);
        dest.writeLong(m_ulOrdercount);
        dest.writeLong(count_Order);
        dest.writeString(m_szOrderstatus);
        dest.writeString(address);
        dest.writeLong(id_Creator);
        dest.writeString(m_szServiceid);
        dest.writeString(m_szOrderid);
        dest.writeLong(rank);
        dest.writeLong(m_ulAttitude);
        dest.writeLong(m_ulQuality);
        dest.writeString(m_szEvaluationcontent);
        dest.writeDouble(rate_Reputation);
        dest.writeString(m_szIsevaluation);
        dest.writeString(agencyName);
        dest.writeString(m_szUsername);
        dest.writeString(product_Name);
        dest.writeLong(m_ulDemanduserid);
        dest.writeString(isCollection);
        dest.writeString(audit_Opinion);
        dest.writeString(image);
        // m_bSelected becomes one byte because Parcel offers no boolean writer used here: 1 for
        // true, 0 for false.
        dest.writeByte((byte) (m_bSelected ? 1 : 0));
        dest.writeString(m_szRelId);
        dest.writeString(m_szTitle);
        dest.writeLong(m_ulBaseCreateTime);
        dest.writeString(order_Status);
        dest.writeString(comment_Status);
        dest.writeString(pay_Status);
        dest.writeString(order_No);
        dest.writeLong(create_id);
        dest.writeString(prefer_Info);
        dest.writeLong(m_lRank1);
        dest.writeLong(m_lRank2);
        dest.writeLong(m_lRank3);
        dest.writeString(m_szNote);
        dest.writeDouble(m_dAmount);
        dest.writeLong(m_ulCommentDate);
        dest.writeString(authentication_Id);
        dest.writeString(rel_Id);
        dest.writeString(exchange);
        // Last entry in the format. A new field must be added at the same position here and in the
        // Parcel constructor, wherever it is declared.
        dest.writeString(product_Pic);
    }

    // 图片
    public String product_Pic;
}
