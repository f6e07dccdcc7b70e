/*
 * Describes one expert profile, built from CmdPacket attributes or restored from a Parcel. The
 * packet constructor fills the numeric ids and text attributes by name. writeToParcel and the
 * Parcel constructor share a fixed order that also carries m_strLogo, m_strExpertID and the
 * isCheck flag. The class defines no equals override, so instances compare by reference.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

public class ImsExpertInfo implements Parcelable {

    public String m_strLogo;
    public String m_strExpertID;
    public String m_strExpertName;
    public String m_strField1;
    public String m_strField2;
    public String m_strTelephone;
    public String m_strMobile;
    public String m_strEmail;
    public String m_strAddress;
    public String m_strFirstCompany;
    public String m_strFirstJob;
    public String m_strSecondCompany;
    public String m_strSecondJob;
    public String m_strProfessionalTitle;
    public String m_strExpertType;
    public String m_strPostalCode;
    public String m_strIntro;
    public long m_ulUserHeader;
    public long m_ulExpertID;//专家ID
    public long m_ulUserID;
    public long m_ulIsCollection;
    public long m_ulHeaderPhoto;
    /**
     * Two separate selection flags. Only isCheck is written to the parcel. m_bSelected falls back
     * to false on any instance rebuilt from a Parcel.
     */
    public boolean isCheck = false; //是否已选中，默认false
    public boolean m_bSelected = false;//是否选中

    public ImsExpertInfo() {
    }

    /**
     * m_strLogo and m_strExpertID are not read from the packet and stay null. The numeric expert
     * id comes from "expertid" through GetAttribUL.
     */
    public ImsExpertInfo(CmdPacket packet) {
        m_ulExpertID = packet.GetAttribUL("expertid");
        m_strExpertName = packet.GetAttrib("expertname");
        m_strField1 = packet.GetAttrib("field1");
        m_strField2 = packet.GetAttrib("field2");
        m_strTelephone = packet.GetAttrib("telephone");
        m_strMobile = packet.GetAttrib("mobile");
        m_strEmail = packet.GetAttrib("email");
        m_strAddress = packet.GetAttrib("address");
        m_strFirstCompany = packet.GetAttrib("firstcompany");
        m_strFirstJob = packet.GetAttrib("firstjob");
        m_strSecondCompany = packet.GetAttrib("seccompany");
        m_strSecondJob = packet.GetAttrib("secjob");
        m_strProfessionalTitle = packet.GetAttrib("professionaltitle");
        m_strPostalCode = packet.GetAttrib("postalcode");
        m_strIntro = packet.GetAttrib("intro");
        m_ulUserID = packet.GetAttribUL("userid");
        m_ulUserHeader = packet.GetAttribUL("userheader");
        m_ulHeaderPhoto = packet.GetAttribUL("headerphoto");
        m_ulIsCollection = packet.GetAttribUL("iscollection");
        m_strExpertType = packet.GetAttrib("experttype");
    }


    /**
     * Must match writeToParcel's sequence. The long m_ulExpertID sits between the two leading
     * strings and the name, so moving it on only one side misreads every later field.
     */
    protected ImsExpertInfo(Parcel in) {
        m_strLogo = in.readString();
        m_strExpertID = in.readString();
        m_ulExpertID = in.readLong();
        m_strExpertName = in.readString();
        m_strField1 = in.readString();
        m_strField2 = in.readString();
        m_strTelephone = in.readString();
        m_strMobile = in.readString();
        m_strEmail = in.readString();
        m_strAddress = in.readString();
        m_strFirstCompany = in.readString();
        m_strFirstJob = in.readString();
        m_strSecondCompany = in.readString();
        m_strSecondJob = in.readString();
        m_strProfessionalTitle = in.readString();
        m_strExpertType = in.readString();
        m_strPostalCode = in.readString();
        m_strIntro = in.readString();
        m_ulUserID = in.readLong();
        m_ulUserHeader = in.readLong();
        m_ulHeaderPhoto = in.readLong();
        m_ulIsCollection = in.readLong();
        isCheck = in.readByte() != 0;
    }

    /**
     * Android calls this to rebuild ImsExpertInfo objects and arrays from parcels.
     */
    public static final Creator<ImsExpertInfo> CREATOR = new Creator<ImsExpertInfo>() {
        @Override
        public ImsExpertInfo createFromParcel(Parcel in) {
            return new ImsExpertInfo(in);
        }

        @Override
        public ImsExpertInfo[] newArray(int size) {
            return new ImsExpertInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_strLogo);
        dest.writeString(m_strExpertID);
        dest.writeLong(m_ulExpertID);
        dest.writeString(m_strExpertName);
        dest.writeString(m_strField1);
        dest.writeString(m_strField2);
        dest.writeString(m_strTelephone);
        dest.writeString(m_strMobile);
        dest.writeString(m_strEmail);
        dest.writeString(m_strAddress);
        dest.writeString(m_strFirstCompany);
        dest.writeString(m_strFirstJob);
        dest.writeString(m_strSecondCompany);
        dest.writeString(m_strSecondJob);
        dest.writeString(m_strProfessionalTitle);
        dest.writeString(m_strExpertType);
        dest.writeString(m_strPostalCode);
        dest.writeString(m_strIntro);
        dest.writeLong(m_ulUserID);
        dest.writeLong(m_ulUserHeader);
        dest.writeLong(m_ulHeaderPhoto);
        dest.writeLong(m_ulIsCollection);
        dest.writeByte((byte) (isCheck ? 1 : 0));
    }
}
