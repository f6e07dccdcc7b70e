/*
 * Holds a user's profile and moves it in two ways. The CmdPacket constructor fills fields from
 * keyed attributes, and Parcelable support copies the whole object between Android components.
 * parse turns a list of serialized packet strings into user objects through the packet
 * constructor. writeToParcel and the Parcel constructor must walk the fields in one identical
 * order, with short fields widened to int on write and narrowed back on read.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsUserInfo implements Parcelable{

	public long    m_ulUserID = 0;	//用户ID
	public String  m_szUserName;	//用户名称
	public String  m_szPassword;	//用户密码
	public String  m_szNickName;	//用户昵称
	public String  m_szEmail;	//电子邮箱
	public String  m_szRealName;	//真实名称
	/**
	 * Gender, role, auth, status and the two online counters are shorts, filled by GetAttribUS
	 * when built from a packet.
	 */
	public short m_usGender = 0;	//用户性别(1为男，2为女)
	public String  m_szBirthDay;	//用户生日
	public String  m_szCountry;	//用户国家
	public String  m_szProvince;	//所属省份
	public String  m_szCity;	//所属城市
	public String  m_szRegion;	//所属区域
	public String  m_szAddress;	//所在地址
	public String  m_szTelephone;	//电话号码
	public String  m_szMobile;	//手机号码
	public String  m_szSite;	//用户主页
	public String  m_szPostalcode;	//　邮政编码
	public String  m_szTheme;	//用户主题UID
	public String  m_szNoteWord;	//留言内容
	public long    m_ulRegTime = 0;	//注册时间
	public short m_usRole = 0;	//生理角色
	public short m_usAuth = 0;	//用户状态(0-正常，1-只读，2禁止)
	public long m_ulUserHeader = 0;	//用户头像资源ID
	public short m_usStatus = 0;	//用户注册状态(0-未确认，1-已确认，2-已禁止)
	public String szIpInfo;	//用户所属省份地址
	public short m_usOnlineDays = 0;	//累计上网天数
	public short m_usOnlineToday = 0;	//累计上网时长
	public String szVersion;	//版本号
	public String szClient;	//客户端地址
	public long m_ulHeaderPhoto = 0;	//临时头像
	/**
	 * Coordinates come from the lat and lng attributes via GetAttribDB and travel through the
	 * Parcel as doubles.
	 */
	public double m_lslatitude = 0;
	public double m_lslongitude = 0;
	public long m_ulFriendCount = 0;	// 好友数量
	public String m_szToken;
	public String m_szDate;
	public String m_szCompany;
	public String m_szPosition;
	public String m_szCompanyAdd;
	public String m_szIndustry;

    public static final String PAR_KEY = "cn.jnxdnenghe.ImsUserInfo";

	public ImsUserInfo() {}

	/**
	 * Each element of the raw list is cast to String, so a non-string element throws
	 * ClassCastException. Each string is loaded into a new CmdPacket and decoded; results keep
	 * input order, and an empty input gives an empty list.
	 */
	public static List<ImsUserInfo> parse(ArrayList values){
		List<ImsUserInfo> imsUserInfos = new ArrayList<ImsUserInfo>();
		for (int i = 0; i < values.size(); i++) {
			String attrib = (String) values.get(i);
			CmdPacket packet = new CmdPacket();
			packet.SetString(attrib);
			ImsUserInfo imsUserInfo = new ImsUserInfo(packet);
			imsUserInfos.add(imsUserInfo);
		}

		return imsUserInfos;
	}

	/**
	 * Attributes are looked up by key, so the order of these assignments does not matter, unlike
	 * the Parcel code. The key for the company address is companyAddress, while the other keys
	 * here are all lower case.
	 */
	public ImsUserInfo(CmdPacket packet) {
		m_ulUserID = packet.GetAttribUL("userid");
		m_szUserName = packet.GetAttrib("username");
		m_szPassword = packet.GetAttrib("password");
		m_szNickName = packet.GetAttrib("nickname");
		m_szEmail = packet.GetAttrib("email");
		m_szRealName = packet.GetAttrib("realname");
		m_usGender = packet.GetAttribUS("gender");
		m_szBirthDay = packet.GetAttrib("birthday");
		m_szCountry = packet.GetAttrib("country");

		m_szProvince = packet.GetAttrib("province");
		m_szCity = packet.GetAttrib("city");
		m_szRegion = packet.GetAttrib("region");
		m_szAddress = packet.GetAttrib("address");

		m_szTelephone = packet.GetAttrib("telephone");
		m_szMobile = packet.GetAttrib("mobile");
		m_szSite = packet.GetAttrib("site");
		m_szPostalcode = packet.GetAttrib("postalcode");
		m_szTheme = packet.GetAttrib("theme");
		m_szNoteWord = packet.GetAttrib("noteword");
		m_ulRegTime = packet.GetAttribUL("regtime");
		m_usRole = packet.GetAttribUS("role");
		m_usAuth = packet.GetAttribUS("auth");
		m_ulUserHeader = packet.GetAttribUL("userheader");
		m_usStatus = packet.GetAttribUS("status");
		szIpInfo = packet.GetAttrib("ipinfo");
		m_usOnlineDays = packet.GetAttribUS("onlinedays");
		m_usOnlineToday = packet.GetAttribUS("onlinetoday");
		szVersion = packet.GetAttrib("version");
		szClient = packet.GetAttrib("client");
		m_ulHeaderPhoto = packet.GetAttribUL("headerphoto");
		m_szCompany = packet.GetAttrib("company");
		m_szPosition = packet.GetAttrib("position");
		m_szCompanyAdd = packet.GetAttrib("companyAddress");
		m_szIndustry = packet.GetAttrib("industry");
		m_lslatitude = packet.GetAttribDB("lat");
		m_lslongitude = packet.GetAttribDB("lng");
		m_ulFriendCount = packet.GetAttribUL("friendcount");
		m_szToken = packet.GetAttrib("token");
		m_szDate  = packet.GetAttrib("date");
	}

	@Override
	public int describeContents() {
		// Zero means nothing in the parcel is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(m_ulUserID);
		dest.writeString(m_szUserName);
		dest.writeString(m_szPassword);
		dest.writeString(m_szNickName);
		dest.writeString(m_szEmail);
		dest.writeString(m_szRealName);
		// Shorts are widened to int here because the Parcel code uses writeInt, and the
		// constructor casts each back with (short).
		dest.writeInt(m_usGender);
		dest.writeString(m_szBirthDay);
		dest.writeString(m_szCountry);
		dest.writeString(m_szProvince);
		dest.writeString(m_szCity);
		dest.writeString(m_szRegion);
		dest.writeString(m_szAddress);
		dest.writeString(m_szTelephone);
		dest.writeString(m_szMobile);
		dest.writeString(m_szSite);
		dest.writeString(m_szPostalcode);
		dest.writeString(m_szTheme);
		dest.writeString(m_szNoteWord);
		dest.writeLong(m_ulRegTime);
		dest.writeInt(m_usRole);
		dest.writeInt(m_usAuth);
		dest.writeLong(m_ulUserHeader);
		dest.writeInt(m_usStatus);
		dest.writeString(szIpInfo);
		dest.writeInt(m_usOnlineDays);
		dest.writeInt(m_usOnlineToday);
		dest.writeString(szVersion);
		dest.writeString(szClient);
		dest.writeLong(m_ulHeaderPhoto);
		dest.writeDouble(m_lslatitude);
		dest.writeDouble(m_lslongitude);
		dest.writeLong(m_ulFriendCount);
		dest.writeString(m_szToken);
		dest.writeString(m_szDate);
		dest.writeString(m_szCompany);
		dest.writeString(m_szPosition);
		dest.writeString(m_szCompanyAdd);
		dest.writeString(m_szIndustry);

	}


	/**
	 * Rebuilds instances through the protected Parcel constructor; newArray only allocates a
	 * null-filled array of the requested size.
	 */
	public static final Creator<ImsUserInfo> CREATOR = new Creator<ImsUserInfo>() {
		@Override
		public ImsUserInfo createFromParcel(Parcel source) {
			return new ImsUserInfo(source);
		}

		@Override
		public ImsUserInfo[] newArray(int size) {
			return new ImsUserInfo[size];
		}
	};

	/**
	 * Must read in exactly the order writeToParcel writes. Adding a field on only one side shifts
	 * every later read, so later fields receive the wrong data.
	 */
	protected ImsUserInfo(Parcel in) {
		m_ulUserID = in.readLong();
		m_szUserName = in.readString();
		m_szPassword = in.readString();
		m_szNickName = in.readString();
		m_szEmail = in.readString();
		m_szRealName = in.readString();
		// Narrowed back to short, matching the writeInt in writeToParcel.
		m_usGender = (short) in.readInt();
		m_szBirthDay = in.readString();
		m_szCountry = in.readString();
		m_szProvince = in.readString();
		m_szCity = in.readString();
		m_szRegion = in.readString();
		m_szAddress = in.readString();
		m_szTelephone = in.readString();
		m_szMobile = in.readString();
		m_szSite = in.readString();
		m_szPostalcode = in.readString();
		m_szTheme = in.readString();
		m_szNoteWord = in.readString();
		m_ulRegTime = in.readLong();
		m_usRole = (short) in.readInt();
		m_usAuth = (short) in.readInt();
		m_ulUserHeader = in.readLong();
		m_usStatus = (short) in.readInt();
		szIpInfo = in.readString();
		m_usOnlineDays = (short) in.readInt();
		m_usOnlineToday = (short) in.readInt();
		szVersion = in.readString();
		szClient = in.readString();
		m_ulHeaderPhoto = in.readLong();
		m_lslatitude = in.readDouble();
		m_lslongitude = in.readDouble();
		m_ulFriendCount = in.readLong();
		m_szToken = in.readString();
		m_szDate = in.readString();
		m_szCompany = in.readString();
		m_szPosition = in.readString();
		m_szCompanyAdd = in.readString();
		m_szIndustry = in.readString();

	}
}
