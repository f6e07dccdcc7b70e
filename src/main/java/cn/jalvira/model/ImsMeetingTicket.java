/*
 * Holds one meeting ticket and moves it between attribute packets, Android parcels and plain
 * objects. parse turns each string of a list into a CmdPacket and hands it to the packet
 * constructor. That constructor fills the m_-prefixed ticket fields and builds the nested
 * ImsMeeting from the same packet. writeToParcel and the Parcel constructor share one fixed field
 * order, so the two must change together. The camelCase fields are carried through parcels but are
 * not filled from packets.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsMeetingTicket implements Parcelable {
    /**
     * The camelCase fields here through count are not touched by the packet constructor, so after
     * parse they keep Java defaults (0 or null) unless assigned directly.
     */
    public long oriID;
    public String ret;
    public String error;

    public long m_ulUserID;		//用户ID
    public long m_ulTicketAddTime;
    //票务参数
    public long audit_Status;
    public String base_CreateTime;
    public String base_Name;
    public String base_Id;
    public String code;
    public String majorTicketid;
    public String mobile;
    public String email;
    //票务参数
    public long isSignin;
    public String signinTime;
    public String audit_Time;
    public String other;
    public int count;  //当前票剩余数

    /**
     * Starts false under every constructor except the Parcel one, which restores the parceled
     * value.
     */
    public boolean isCheck = false;
    //	会议参数
    public ImsMeetings meeting;
    public ImsMeeting m_imsMeeting;
    public long m_ulTicketID;
    //	票务参数
    public String m_szOther;
    public String m_szTicketName;
    public String m_szEmail;
    public String m_szMobile;
    public String m_szCode;
    public long m_ulTicketStatus;
    public long m_ulSignin;			//票务码是否签到(0未签到，1签到)
    public long m_ulTicketMeetingID;		//会议ID
    public long m_ulSigninTime;
    public long m_ulTicketVerifyTime;	//核实时间
    public long m_ulMajorTicketID;			//主票ID，如果是主票，则等于m_ulTicketID

    /**
     * Allocates both nested meeting objects so code that reaches into meeting or m_imsMeeting
     * finds no null on a new ticket.
     */
    public ImsMeetingTicket() {
        meeting = new ImsMeetings();
        m_imsMeeting = new ImsMeeting();
    }

    /**
     * meeting is left empty while m_imsMeeting reads its own fields from the same packet; the
     * ticket attributes are then read by their ticket_ names.
     */
    public ImsMeetingTicket(CmdPacket oCmdPacket) {
        meeting = new ImsMeetings();
        m_imsMeeting = new ImsMeeting(oCmdPacket);

        m_ulTicketID = oCmdPacket.GetAttribUL("ticket_ticketid");			//主键，自动增长方式
        m_ulUserID = oCmdPacket.GetAttribUL("ticket_userid");
        m_szTicketName = oCmdPacket.GetAttrib("ticket_name");			//姓名
        m_szEmail = oCmdPacket.GetAttrib("ticket_email");				//邮件
        m_szMobile = oCmdPacket.GetAttrib("ticket_mobile");			//手机
        m_szOther = oCmdPacket.GetAttrib("ticket_other");				//备注
        m_szCode = oCmdPacket.GetAttrib("ticket_code");				//验证码
        m_ulTicketStatus = oCmdPacket.GetAttribUL("ticket_status");	//0未使用，1未核实，2已核实3已签到(已作废，9已取消)
        m_ulSignin = oCmdPacket.GetAttribUL("ticket_signin");			//票务码是否签到(0未签到，1签到)
        m_ulTicketMeetingID = oCmdPacket.GetAttribUL("ticket_meetingid");		//会议ID
        m_ulTicketAddTime = oCmdPacket.GetAttribUL("ticket_addtime");		//注册时间
        m_ulSigninTime = oCmdPacket.GetAttribUL("ticket_signintime");	//签到时间
        m_ulTicketVerifyTime = oCmdPacket.GetAttribUL("ticket_verifytime");	//注册核实时间
        m_ulMajorTicketID = oCmdPacket.GetAttribUL("ticket_majorticketid");			//主票ID，如果是主票，则等于m_ulTicketID

        // Set after m_imsMeeting is built, so this packet value replaces whatever that constructor
        // left in m_ulActivityCount.
        m_imsMeeting.m_ulActivityCount = oCmdPacket.GetAttribUL("activityCount");
    }

    /**
     * Every element must be a String, or the cast throws ClassCastException; output keeps input
     * order, one ticket per string, and an empty list yields an empty list.
     */
    public static List<ImsMeetingTicket> parse(ArrayList ticketList) {
        List<ImsMeetingTicket> vtTicket = new ArrayList<ImsMeetingTicket>();
        for (int i = 0; i < ticketList.size(); i++) {
            String ticket = (String) ticketList.get(i);
            CmdPacket oCmdPacket = new CmdPacket();
            oCmdPacket.SetString(ticket);
            vtTicket.add(new ImsMeetingTicket(oCmdPacket));
        }
        return vtTicket;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in exactly the order the Parcel constructor reads them; a field added here
     * must be added at the same spot there, or every later read shifts. flags is passed on to both
     * nested meeting objects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(oriID);
        dest.writeString(ret);
        dest.writeString(error);
        dest.writeLong(audit_Status);
        dest.writeString(base_CreateTime);
        dest.writeString(base_Name);
        dest.writeString(base_Id);
        dest.writeLong(isSignin);
        dest.writeString(majorTicketid);
        dest.writeString(mobile);
        dest.writeString(code);
        dest.writeString(email);
        dest.writeString(signinTime);
        dest.writeString(audit_Time);
        dest.writeString(other);

        dest.writeParcelable(meeting, flags);
        dest.writeParcelable(m_imsMeeting, flags);

        dest.writeLong(m_ulTicketID);
        dest.writeLong(m_ulUserID);
        dest.writeString(m_szTicketName);	//姓名
        dest.writeString( m_szEmail);
        dest.writeString( m_szMobile);
        dest.writeString(m_szOther);
        dest.writeString(m_szCode);
        dest.writeLong(m_ulTicketStatus);
        dest.writeLong(m_ulSignin);
        dest.writeLong(m_ulTicketMeetingID);	//会议ID
        dest.writeLong(m_ulTicketAddTime);		//票务添加时间
        dest.writeLong(m_ulSigninTime);
        dest.writeLong(m_ulTicketVerifyTime);
        dest.writeLong(m_ulMajorTicketID);
        // isCheck travels as one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeInt(count);
    }

    protected ImsMeetingTicket(Parcel in){
        oriID = in.readLong();
        ret = in.readString();
        error = in.readString();
        audit_Status = in.readLong();
        base_CreateTime = in.readString();
        base_Name = in.readString();
        base_Id = in.readString();
        isSignin = in.readLong();
        majorTicketid = in.readString();
        mobile = in.readString();
        code = in.readString();
        email = in.readString();
        signinTime = in.readString();
        audit_Time = in.readString();
        other = in.readString();
        // Each nested object is rebuilt with its own class loader; if null was written for it, it
        // comes back null.
        meeting = in.readParcelable( ImsMeetings.class.getClassLoader());
        m_imsMeeting = in.readParcelable( ImsMeeting.class.getClassLoader());
        m_ulTicketID = in.readLong();
        m_ulUserID = in.readLong();
        m_szTicketName = in.readString();
        m_szEmail = in.readString();
        m_szMobile = in.readString();
        m_szOther = in.readString();
        m_szCode = in.readString();
        m_ulTicketStatus = in.readLong();
        m_ulSignin = in.readLong();
        m_ulTicketMeetingID = in.readLong();
        m_ulTicketAddTime = in.readLong();
        m_ulSigninTime = in.readLong();
        m_ulTicketVerifyTime = in.readLong();
        m_ulMajorTicketID = in.readLong();
        isCheck = in.readByte() != 0;
        count = in.readInt();
    }

    public static final Creator<ImsMeetingTicket> CREATOR = new Creator<ImsMeetingTicket>() {
        @Override
        public ImsMeetingTicket createFromParcel(Parcel in) {
            return new ImsMeetingTicket(in);
        }

        @Override
        public ImsMeetingTicket[] newArray(int size) {
            return new ImsMeetingTicket[size];
        }
    };
}
