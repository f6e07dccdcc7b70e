/*
 * Holds the detailed view of one meeting, with two nested Parcelable objects for user info and
 * category, and moves it between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel process the same fields in the same fixed order, which differs from declaration
 * order only in that days comes before isLoginSignUp. Adding a field means adding it to both
 * methods at the same position.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsMeetingDetail implements Parcelable {
    public long activityCount;
    public String m_szMajorTicketID; //ticketid
    public String organizer; //主办单位
    public String ticketSetting;
    public long people; //允许最多参加人
    public String banner; //大图
    public long isCollection;   // 1已收藏,0未收藏
    /**
     * Both nested objects are created eagerly, so an instance from the no-argument constructor
     * never has null imsUserInfo or category.
     */
    public ImsUserInfos  imsUserInfo  = new ImsUserInfos();
    public String base_Id;
    public String address; //详细地址
    public String base_CreateTime; //活动创建时间
    public String base_Name; //活动标题
    public String brief; //详细介绍
    public Categorys category = new Categorys();
    public long audit_Status; //活动审核状态
    public long isShowJoinBtn; //是否显示 立即参加 按钮
    public long quota;   // 限制多少人参加
    public long ticketPriceType;
    public long groupid; //关联群组id
    public String city; //活动地点 市
    public String district; //活动地点 区
    public String endTime; //活动结束时间
    public String isCompetition; //1：前台在线投票 0 ：线下活动
    public boolean isOpen; //是否公开
    public String isTop; // 1为置顶 0为否
    public String phones; //联系电话
    public String province; //活动地点 省
    public String sponsor; // 主办单位
    public String sponsorPerson; //主办方负责人
    public String ticketType; //是否需要购票
    public String ticketPrice; //票价
    public String startTime; //活动开始时间
    public String ticketOvertime; //购票停止时间
    public String ticketSelltime; //购票开始时间
    public String topOrder;
    public String topTime; //置顶开始时间
    public String reviewPhone; //审核提醒电话
    public String reviewEmail; //审核提醒邮件地址

    /**
     * These fields are set by callers and travel through the parcel like the rest, with boolean
     * values encoded as one byte.
     */
    public boolean m_bIsChange;
    public String audit_Time;
    public String audit_Opinion;
    public boolean isLoginSignUp;//是否登录报名
    public int days;

    public ImsMeetingDetail() {
    }

    /**
     * Reads in writeToParcel's exact order; any divergence misaligns every following field.
     */
    protected ImsMeetingDetail(Parcel in) {
        activityCount = in.readLong();
        m_szMajorTicketID = in.readString();
        organizer = in.readString();
        ticketSetting = in.readString();
        people = in.readLong();
        banner = in.readString();
        isCollection = in.readLong();
        // Replaces the eagerly created default; if a null was written, this field becomes null
        // after unparceling.
        imsUserInfo = in.readParcelable(ImsUserInfos.class.getClassLoader());
        base_Id = in.readString();
        address = in.readString();
        base_CreateTime = in.readString();
        base_Name = in.readString();
        brief = in.readString();
        category = in.readParcelable(Categorys.class.getClassLoader());
        audit_Status = in.readLong();
        isShowJoinBtn = in.readLong();
        quota = in.readLong();
        ticketPriceType = in.readLong();
        groupid = in.readLong();
        city = in.readString();
        district = in.readString();
        endTime = in.readString();
        isCompetition = in.readString();
        // Byte 0 means false and any other value means true, matching writeToParcel.
        isOpen = in.readByte() != 0;
        isTop = in.readString();
        phones = in.readString();
        province = in.readString();
        sponsor = in.readString();
        sponsorPerson = in.readString();
        ticketType = in.readString();
        ticketPrice = in.readString();
        startTime = in.readString();
        ticketOvertime = in.readString();
        ticketSelltime = in.readString();
        topOrder = in.readString();
        topTime = in.readString();
        reviewPhone = in.readString();
        reviewEmail = in.readString();
        m_bIsChange = in.readByte() != 0;
        audit_Time = in.readString();
        audit_Opinion = in.readString();
        // days is read before isLoginSignUp, mirroring the write order, although they are declared
        // in the reverse order.
        days = in.readInt();
        isLoginSignUp = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeLong(this.activityCount);
        paramParcel.writeString(this.m_szMajorTicketID);
        paramParcel.writeString(this.organizer);
        paramParcel.writeString(this.ticketSetting);
        paramParcel.writeLong(this.people);
        paramParcel.writeString(this.banner);
        paramParcel.writeLong(this.isCollection);
        paramParcel.writeParcelable(this.imsUserInfo, paramInt);
        paramParcel.writeString(this.base_Id);
        paramParcel.writeString(this.address);
        paramParcel.writeString(this.base_CreateTime);
        paramParcel.writeString(this.base_Name);
        paramParcel.writeString(this.brief);
        // Nested object is flattened inline with the same flags; it is rebuilt with Categorys'
        // class loader on the reading side.
        paramParcel.writeParcelable(this.category, paramInt);
        paramParcel.writeLong(this.audit_Status);
        paramParcel.writeLong(this.isShowJoinBtn);
        paramParcel.writeLong(this.quota);
        paramParcel.writeLong(this.ticketPriceType);
        paramParcel.writeLong(this.groupid);
        paramParcel.writeString(this.city);
        paramParcel.writeString(this.district);
        paramParcel.writeString(this.endTime);
        paramParcel.writeString(this.isCompetition);
        paramParcel.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
        paramParcel.writeString(this.isTop);
        paramParcel.writeString(this.phones);
        paramParcel.writeString(this.province);
        paramParcel.writeString(this.sponsor);
        paramParcel.writeString(this.sponsorPerson);
        paramParcel.writeString(this.ticketType);
        paramParcel.writeString(this.ticketPrice);
        paramParcel.writeString(this.startTime);
        paramParcel.writeString(this.ticketOvertime);
        paramParcel.writeString(this.ticketSelltime);
        paramParcel.writeString(this.topOrder);
        paramParcel.writeString(this.topTime);
        paramParcel.writeString(this.reviewPhone);
        paramParcel.writeString(this.reviewEmail);
        paramParcel.writeByte( this.m_bIsChange ? (byte) 1 : (byte) 0);
        paramParcel.writeString(this.audit_Time);
        paramParcel.writeString(this.audit_Opinion);
        paramParcel.writeInt(this.days);
        paramParcel.writeByte(this.isLoginSignUp ? (byte) 1 : (byte) 0);
    }

    /**
     * Android finds this public static CREATOR by name to rebuild ImsMeetingDetail objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<ImsMeetingDetail> CREATOR = new Parcelable.Creator<ImsMeetingDetail>() {
        public ImsMeetingDetail createFromParcel(Parcel paramAnonymousParcel) {
            return new ImsMeetingDetail(paramAnonymousParcel);
        }

        public ImsMeetingDetail[] newArray(int paramAnonymousInt) {
            return new ImsMeetingDetail[paramAnonymousInt];
        }
    };

}
