/*
 * Carries a group's profile, its creator, its file space figures and its location, and lets it
 * pass between Android components as a Parcelable. writeToParcel and the Parcel constructor handle
 * the same seventeen fields in the same order. A field added to one must be added at the same
 * position in the other, or every later read is shifted.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsGroupInfo implements Parcelable {

	public static final String PAR_KEY="cn.jnxdnenghe.ImsGroupInfo";
	//群组ID
	public long m_ulGroupID;
	//群组名称
	public String m_szGroupName;
	//群创建者用户ID
	public long m_ulCreatorID;
	//群创建者用户名（登录名）
	public String m_szUserName;
	//群创建时间
	public long m_ulCreateTime;
	public long m_ulGroupType;
	public String m_szBulletin;
	//群主题
	public String m_szTheme;
	//群模式
	public char m_ucGroupMode;
	//群空间
	public long m_ulGroupFileSpace;
	//群已用空间
	public long m_ulGroupFileUsed;
	//群标识
	public long m_ulGroupHeader;
	//省（或自治区、直辖市）
	public String m_szGroupProvince;
	//市（或地、州）
	public String m_szGroupCity;
	//县（或区、镇）
	public String m_szGroupRegion;
	public String m_szIsShow;
	//群头像地址
	public String m_szGroupImage;

	/**
	 * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
	 * array of nulls.
	 */
	public static final Creator<ImsGroupInfo> CREATOR = new Creator<ImsGroupInfo>() {
		@Override
		public ImsGroupInfo createFromParcel(Parcel in) {
			return new ImsGroupInfo(in);
		}

		@Override
		public ImsGroupInfo[] newArray(int size) {
			return new ImsGroupInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(m_ulGroupID);
		out.writeString(m_szGroupName);
		out.writeLong(m_ulCreatorID);
		out.writeString(m_szUserName);
		out.writeLong(m_ulCreateTime);
		out.writeLong(m_ulGroupType);
		out.writeString(m_szBulletin);
		out.writeString(m_szTheme);
		// Parcel has no char writer, so the mode is written as an int and cast back to char when
		// it is read.
		out.writeInt(m_ucGroupMode);
		out.writeLong(m_ulGroupFileSpace);
		out.writeLong(m_ulGroupFileUsed);
		out.writeLong(m_ulGroupHeader);
		out.writeString(m_szGroupProvince);
		out.writeString(m_szGroupCity);
		out.writeString(m_szGroupRegion);
		out.writeString(m_szIsShow);
		out.writeString(m_szGroupImage);
	}

	/**
	 * Leaves every field at its Java default, so the strings start as null.
	 */
	public ImsGroupInfo(){

	}

	protected ImsGroupInfo(Parcel in) {
		m_ulGroupID = in.readLong();
		m_szGroupName = in.readString();
		m_ulCreatorID = in.readLong();
		m_szUserName = in.readString();
		m_ulCreateTime = in.readLong();
		m_ulGroupType = in.readLong();
		m_szBulletin = in.readString();
		m_szTheme = in.readString();
		m_ucGroupMode = (char)in.readInt();
		m_ulGroupFileSpace = in.readLong();
		m_ulGroupFileUsed = in.readLong();
		m_ulGroupHeader = in.readLong();
		m_szGroupProvince = in.readString();
		m_szGroupCity = in.readString();
		m_szGroupRegion = in.readString();
		m_szIsShow = in.readString();
		m_szGroupImage = in.readString();
	}
}
