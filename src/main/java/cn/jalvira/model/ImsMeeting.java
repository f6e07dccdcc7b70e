/*
 * Carries one meeting record in two sets of public fields and moves it across Android process or
 * component boundaries as a Parcelable. The CmdPacket constructor fills only the m_-prefixed
 * fields, each from one named attribute of the packet, and parse applies it to a list of packet
 * strings. The unprefixed fields are set only by callers or by the Parcel constructor.
 * writeToParcel and the Parcel constructor form one contract: they write and read every field of
 * both sets in the same fixed order, so any field added to one must be added to the other at the
 * same position.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsMeeting  implements  Parcelable {
    /**
     * The m_ fields are filled by the CmdPacket constructor: numeric ones through GetAttribUL into
     * a long, text ones through GetAttrib.
     */
    public long    m_ulMeetingID;
    public String  m_szName;
    public String  m_szBaseId;
    public String  m_szProvince;
    public String  m_szCity;
    public String  m_szRegion;
    public String  m_szAddress;
    public long    m_ulStartTime;
    public long    m_ulEndTime;
    public String  m_szSponsor;//主办方
    public String  m_szSponsorPerson;//主办方负责人
    public String  m_szOrganizer;
    public String  m_szBanner;
    public long    m_ulQuota;
    public String  m_szBrief;
    public String  m_szTicketType;
    public String  m_szTicketPrice;
    public String  m_szTicketPay;
    public long    m_ulTicketSellTime;
    public long    m_ulTicketOverTime;
    public long    m_ulIsOpen;
    public long    m_ulIsShowJoinBtn;
    public long    m_ulAddTime;
    public long    m_ulCreatorID;
    public long    m_ulStatus;
    public String  m_szTicketSetting;
    public long    m_ulPeople;
    public long    m_ulGroupID;
    public String  m_szGroupList;
    public long    m_ulActivityCount;
    public long    m_ulIsCollection;
    public String  m_szCategory;
    public String  m_szPhone;
    public String  m_szReviewPhone;
    public String  m_szReviewEmail;
    /**
     * No packet attribute feeds this flag, so the CmdPacket constructor leaves it false; it
     * changes only by direct assignment or when read back from a Parcel.
     */
    public boolean m_bIsChange;
    public long    m_ulVerifyTime;
    public long    m_ulVerifyUserid;
    public String  m_szVerifyOpinion;
    /**
     * The unprefixed fields are never set by the CmdPacket constructor, and nothing here copies
     * values between them and the m_ fields; startTime (text) and m_ulStartTime (long), for
     * example, are independent.
     */
    public String banner;
    public String base_Id;
    public String base_Name;
    public String city;
    public String districtID;
    public String district;
    public String province;
    public String sponsor;
    public String sponsorPerson;
    public String startTime;
    public String endTime;
    public String remindTime;
    public long ticketPriceType;
    public String brief;
    public String ticketType;
    public String ticketPrice;
    public String ticketPay;
    public String ticketSelltime;
    public String ticketOvertime;
    public String topTime;
    public String topOrder;
    public String phones;
    public String reviewPhone;
    public String reviewEmail;
    public String organizer;
    public String ticketSetting;
    /**
     * Boxed Integer and Boolean fields can be null, which is why they are parceled with writeValue
     * and readValue rather than writeInt or writeByte.
     */
    public Integer quota;
    public Integer people;
    public long isShowJoinBtn;
    public boolean isOpen;
    public Boolean isCompetition;
    public String base_CreateTime;
    public String base_UpdateTime;
    public String base_Note;
    public Integer favoriteCount;
    public long audit_Status;
    public String authentication_Id;
    public Integer audit_Id;
    public String audit_Opinion;
    public String audit_Time;
    public Integer status;
    public String simpleBrief;
    public String grouplist;
    public Integer visitTimes;
    public Integer groupid;
    public String creatorid;
    public int isCollection;
    /**
     * Nested Parcelable; it is flattened inside this object's parcel and rebuilt with
     * ImsUserInfo's class loader.
     */
    public ImsUserInfo   imsUserInfo;
    public String  address;
    public Integer joinCount;
    public Integer oriID;
    public String cityID;
    public String provinceID;
    public String verifyTime;
    public String verifyUserid;
    public String verifyOpinion;

    /**
     * Android looks up this public static CREATOR to rebuild instances; createFromParcel hands the
     * parcel to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ImsMeeting> CREATOR = new Parcelable.Creator<ImsMeeting>() {
        public ImsMeeting createFromParcel(Parcel paramAnonymousParcel) {
            return new ImsMeeting(paramAnonymousParcel);
        }

        // Returns an array of the requested length with every slot null; the framework fills it
        // afterwards.
        public ImsMeeting[] newArray(int paramAnonymousInt) {
            return new ImsMeeting[paramAnonymousInt];
        }
    };

    /**
     * Leaves every field at its Java default (null, 0 or false); used when a record is built by
     * hand, for example by ImsMeetingMark.
     */
    public ImsMeeting()
    {
    }

    /**
     * Maps each attribute key, exactly as spelled here, to one m_ field. The order of assignments
     * has no effect, since each reads a separate key; only the Parcel methods depend on field
     * order.
     */
    public ImsMeeting(CmdPacket cmdPacket){
        m_szBaseId              = cmdPacket.GetAttrib("baseid");
        m_ulMeetingID			= cmdPacket.GetAttribUL("meetingid");
        m_szName                = cmdPacket.GetAttrib("name");
        m_szProvince            = cmdPacket.GetAttrib("province");
        m_szCity                = cmdPacket.GetAttrib("city");
        m_szRegion              = cmdPacket.GetAttrib("region");
        m_szAddress             = cmdPacket.GetAttrib("address");
        m_ulStartTime           = cmdPacket.GetAttribUL("starttime");
        m_ulEndTime				= cmdPacket.GetAttribUL("endtime");
        m_szSponsor             = cmdPacket.GetAttrib("sponsor");
        m_szOrganizer           = cmdPacket.GetAttrib("organizer");
        m_szBanner              = cmdPacket.GetAttrib("banner");
        m_ulQuota				= cmdPacket.GetAttribUL("quota");
        m_szBrief               = cmdPacket.GetAttrib("brief");
        m_szTicketType          = cmdPacket.GetAttrib("ticket_type");
        m_szTicketPrice         = cmdPacket.GetAttrib("ticket_price");
        m_szTicketPay           = cmdPacket.GetAttrib("ticket_pay");
        m_ulTicketSellTime 		= cmdPacket.GetAttribUL("ticket_selltime");
        m_ulTicketOverTime 		= cmdPacket.GetAttribUL("ticket_overtime");
        m_ulAddTime				= cmdPacket.GetAttribUL("addtime");
        m_ulCreatorID			= cmdPacket.GetAttribUL("creatorid");
        m_ulStatus				= cmdPacket.GetAttribUL("status");
        m_szTicketSetting       = cmdPacket.GetAttrib("ticket_setting");
        m_ulPeople				= cmdPacket.GetAttribUL("people");
        m_ulGroupID				= cmdPacket.GetAttribUL("groupid");
        m_szGroupList           = cmdPacket.GetAttrib("grouplist");
        // These keys are camel case while others, such as "iscollection", are all lower case, so
        // each key must be kept exactly as written.
        m_ulIsOpen				= cmdPacket.GetAttribUL("isOpen");
        m_ulIsShowJoinBtn		= cmdPacket.GetAttribUL("isShowJoinBtn");
        m_ulIsCollection        = cmdPacket.GetAttribUL("iscollection");
        m_szCategory            = cmdPacket.GetAttrib("category");
        m_szPhone               = cmdPacket.GetAttrib("phone");
        m_szReviewPhone         = cmdPacket.GetAttrib("reviewPhone");
        m_szReviewEmail         = cmdPacket.GetAttrib("reviewEmail");
        m_ulActivityCount		= cmdPacket.GetAttribUL("activityCount");
        m_ulVerifyTime			= cmdPacket.GetAttribUL("verifyTime");
        m_ulVerifyUserid		= cmdPacket.GetAttribUL("verifyUserid");
        m_szVerifyOpinion       = cmdPacket.GetAttrib("verifyOpinion");
        m_szSponsorPerson       = cmdPacket.GetAttrib("sponsorperson");

    }

    /**
     * Builds one ImsMeeting per input string, keeping input order; an empty list gives an empty
     * result, and a null list throws NullPointerException at vstr.size().
     */
    public static List<ImsMeeting> parse(ArrayList<String> vstr){
        List<ImsMeeting> list = new ArrayList<>();
        for(int i=0 ;i<vstr.size(); ++i){
            String  str = vstr.get(i);
            // A new CmdPacket for every string keeps attributes from an earlier entry from leaking
            // into the next meeting.
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(str);
            list.add(new ImsMeeting(cmdPacket));
        }
        return list;
    }

    /**
     * Zero means the flattened data holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeLong(this.m_ulMeetingID);
        paramParcel.writeString(this.m_szName);
        paramParcel.writeString(this.m_szBaseId);
        paramParcel.writeString(this.m_szProvince);
        paramParcel.writeString(this.m_szCity);
        paramParcel.writeString(this.m_szRegion);
        paramParcel.writeString(this.m_szAddress);
        paramParcel.writeLong(this.m_ulStartTime);
        paramParcel.writeLong(this.m_ulEndTime);
        paramParcel.writeString(this.m_szSponsor);
        paramParcel.writeString(this.m_szSponsorPerson);
        paramParcel.writeString(this.m_szOrganizer);
        paramParcel.writeString(this.m_szBanner);
        paramParcel.writeLong(this.m_ulQuota);
        paramParcel.writeString(this.m_szBrief);
        paramParcel.writeString(this.m_szTicketType);
        paramParcel.writeString(this.m_szTicketPrice);
        paramParcel.writeString(this.m_szTicketPay);
        paramParcel.writeLong(this.m_ulTicketSellTime);
        paramParcel.writeLong(this.m_ulTicketOverTime);
        paramParcel.writeLong(this.m_ulIsOpen);
        paramParcel.writeLong(this.m_ulIsShowJoinBtn);
        paramParcel.writeLong(this.m_ulAddTime);
        paramParcel.writeLong(this.m_ulCreatorID);
        paramParcel.writeLong(this.m_ulStatus);
        paramParcel.writeString(this.m_szTicketSetting);
        paramParcel.writeLong(this.m_ulPeople);
        paramParcel.writeLong(this.m_ulGroupID);
        paramParcel.writeString(this.m_szGroupList);
        paramParcel.writeLong(this.m_ulActivityCount);
        paramParcel.writeLong(this.m_ulIsCollection);
        paramParcel.writeString(this.m_szCategory);
        paramParcel.writeString(this.m_szPhone);
        paramParcel.writeString(this.m_szReviewPhone);
        paramParcel.writeString(this.m_szReviewEmail);
        // Parcel has no boolean write here, so true becomes byte 1 and false becomes 0; the reader
        // turns any non-zero byte back into true.
        paramParcel.writeByte( this.m_bIsChange ? (byte) 1 : (byte) 0);
        paramParcel.writeLong(this.m_ulVerifyTime);
        paramParcel.writeLong(this.m_ulVerifyUserid);
        paramParcel.writeString(this.m_szVerifyOpinion);

        // The unprefixed fields follow, in an order of their own that does not match their
        // declaration order; the reader below follows this write order.
        paramParcel.writeString(this.banner);
        paramParcel.writeString(this.base_Id);
        paramParcel.writeString(this.base_Name);
        paramParcel.writeString(this.city);
        paramParcel.writeString(this.district);
        paramParcel.writeString(this.province);
        paramParcel.writeString(this.startTime);
        paramParcel.writeString(this.ticketOvertime);
        paramParcel.writeLong(this.ticketPriceType);
        paramParcel.writeString(this.base_CreateTime);
        paramParcel.writeLong(this.audit_Status);
        paramParcel.writeInt(this.isCollection);
        // Passes the same flags down to the nested object; a null imsUserInfo is written as a null
        // marker and reads back as null.
        paramParcel.writeParcelable(this.imsUserInfo, paramInt);
        paramParcel.writeString(this.address);
        // writeValue stores a type tag before the value, so a null Integer round-trips as null
        // instead of failing on unboxing.
        paramParcel.writeValue(this.audit_Id);
        paramParcel.writeString(this.audit_Opinion);
        paramParcel.writeString(this.audit_Time);
        paramParcel.writeString(this.authentication_Id);
        paramParcel.writeString(this.base_Note);
        paramParcel.writeString(this.base_UpdateTime);
        paramParcel.writeString(this.brief);
        paramParcel.writeString(this.cityID);
        paramParcel.writeString(this.creatorid);
        paramParcel.writeString(this.districtID);
        paramParcel.writeString(this.endTime);
        paramParcel.writeValue(this.favoriteCount);
        paramParcel.writeValue(this.groupid);
        paramParcel.writeString(this.grouplist);
        paramParcel.writeValue(this.isCompetition);
        paramParcel.writeValue(this.joinCount);
        paramParcel.writeString(this.organizer);
        paramParcel.writeValue(this.oriID);
        paramParcel.writeValue(this.people);
        paramParcel.writeString(this.phones);
        paramParcel.writeString(this.provinceID);
        paramParcel.writeValue(this.quota);
        paramParcel.writeString(this.remindTime);
        paramParcel.writeString(this.reviewEmail);
        paramParcel.writeString(this.reviewPhone);
        paramParcel.writeString(this.simpleBrief);
        paramParcel.writeString(this.sponsor);
        paramParcel.writeString(this.sponsorPerson);
        paramParcel.writeValue(this.status);
        paramParcel.writeString(this.ticketPay);
        paramParcel.writeString(this.ticketPrice);
        paramParcel.writeString(this.ticketSelltime);
        paramParcel.writeString(this.ticketSetting);
        paramParcel.writeString(this.ticketType);
        paramParcel.writeString(this.topOrder);
        paramParcel.writeString(this.topTime);
        paramParcel.writeString(this.verifyOpinion);
        paramParcel.writeString(this.verifyTime);
        paramParcel.writeString(this.verifyUserid);
        paramParcel.writeValue(this.visitTimes);
        // The last two values; the Parcel constructor must also end with them, or every later read
        // in a surrounding parcel is shifted.
        paramParcel.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
        paramParcel.writeLong(this.isShowJoinBtn);

    }

    /**
     * Must read in exactly the order writeToParcel writes: a single missed or extra read misaligns
     * all later fields, turning strings into numbers or throwing.
     */
    protected ImsMeeting(Parcel in) {
        this.m_ulMeetingID = in.readLong();
        this.m_szName = in.readString();
        this.m_szBaseId = in.readString();
        this.m_szProvince = in.readString();
        this.m_szCity = in.readString();
        this.m_szRegion = in.readString();
        this.m_szAddress = in.readString();
        this.m_ulStartTime = in.readLong();
        this.m_ulEndTime = in.readLong();
        this.m_szSponsor = in.readString();
        this.m_szSponsorPerson = in.readString();
        this.m_szOrganizer = in.readString();
        this.m_szBanner = in.readString();
        this.m_ulQuota = in.readLong();
        this.m_szBrief = in.readString();
        this.m_szTicketType = in.readString();
        this.m_szTicketPrice = in.readString();
        this.m_szTicketPay = in.readString();
        this.m_ulTicketSellTime = in.readLong();
        this.m_ulTicketOverTime = in.readLong();
        this.m_ulIsOpen = in.readLong();
        this.m_ulIsShowJoinBtn = in.readLong();
        this.m_ulAddTime = in.readLong();
        this.m_ulCreatorID = in.readLong();
        this.m_ulStatus = in.readLong();
        this.m_szTicketSetting = in.readString();
        this.m_ulPeople = in.readLong();
        this.m_ulGroupID = in.readLong();
        this.m_szGroupList = in.readString();
        this.m_ulActivityCount = in.readLong();
        this.m_ulIsCollection = in.readLong();
        this.m_szCategory = in.readString();
        this.m_szPhone = in.readString();
        this.m_szReviewPhone = in.readString();
        this.m_szReviewEmail = in.readString();
        // Reverses the byte encoding above: 0 gives false, any other value gives true.
        this.m_bIsChange = in.readByte() != 0;
        this.m_ulVerifyTime = in.readLong();
        this.m_ulVerifyUserid = in.readLong();
        this.m_szVerifyOpinion = in.readString();
        this.banner = in.readString();
        this.base_Id = in.readString();
        this.base_Name = in.readString();
        this.city = in.readString();
        this.district = in.readString();
        this.province = in.readString();
        this.startTime = in.readString();
        this.ticketOvertime = in.readString();
        this.ticketPriceType = in.readLong();
        this.base_CreateTime = in.readString();
        this.audit_Status = in.readLong();
        this.isCollection = in.readInt();
        // The class loader lets the parcel locate ImsUserInfo's CREATOR when the default loader
        // cannot.
        this.imsUserInfo = in.readParcelable(ImsUserInfo.class.getClassLoader());
        this.address = in.readString();
        // readValue returns Object, so each boxed field is cast back to its declared type; a null
        // written earlier comes back as null.
        this.audit_Id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.audit_Opinion = in.readString();
        this.audit_Time = in.readString();
        this.authentication_Id = in.readString();
        this.base_Note = in.readString();
        this.base_UpdateTime = in.readString();
        this.brief = in.readString();
        this.cityID = in.readString();
        this.creatorid = in.readString();
        this.districtID = in.readString();
        this.endTime = in.readString();
        this.favoriteCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.groupid = (Integer) in.readValue(Integer.class.getClassLoader());
        this.grouplist = in.readString();
        this.isCompetition = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.joinCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.organizer = in.readString();
        this.oriID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.people = (Integer) in.readValue(Integer.class.getClassLoader());
        this.phones = in.readString();
        this.provinceID = in.readString();
        this.quota = (Integer) in.readValue(Integer.class.getClassLoader());
        this.remindTime = in.readString();
        this.reviewEmail = in.readString();
        this.reviewPhone = in.readString();
        this.simpleBrief = in.readString();
        this.sponsor = in.readString();
        this.sponsorPerson = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ticketPay = in.readString();
        this.ticketPrice = in.readString();
        this.ticketSelltime = in.readString();
        this.ticketSetting = in.readString();
        this.ticketType = in.readString();
        this.topOrder = in.readString();
        this.topTime = in.readString();
        this.verifyOpinion = in.readString();
        this.verifyTime = in.readString();
        this.verifyUserid = in.readString();
        this.visitTimes = (Integer) in.readValue(Integer.class.getClassLoader());
        // Matches the final two writes: isOpen as a byte, then isShowJoinBtn as a long.
        this.isOpen = in.readByte() != 0;
        this.isShowJoinBtn = in.readLong();
    }


}
