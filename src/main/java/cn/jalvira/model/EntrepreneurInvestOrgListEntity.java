/*
 * Holds one investment-organization record, built either from a CmdPacket of named attributes or
 * from a Parcel. parse turns a list of packet strings into entities, one per string, in input
 * order. writeToParcel and the Parcel constructor form a pair: they write and read the same 21
 * fields in the same order. CREATOR routes Android's unparceling to that constructor.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class EntrepreneurInvestOrgListEntity implements Parcelable {
    public long creator;
    public long nUserid;
    public String baseId;
    public String m_szToUid;
    public String m_szFromUid;
    public String baseName;
    public String industry;
    public String investIndustury;
    public String province;
    public String city;
    public String district;
    public String pic;
    public String m_szBriefDescription;
    public long isCollection;
    public String breif;
    public boolean m_bSelected;
    public long m_isFront;
    public String rel_Id;
    public String expBrief;
    public String spaceCase;
    public String image;

    /**
     * Fills 10 of the 21 fields; the userid attribute goes into creator, not nUserid. nUserid,
     * investIndustury, province, city, district, isCollection, m_bSelected, rel_Id, expBrief,
     * spaceCase and image keep their Java defaults (0, false or null).
     */
    public EntrepreneurInvestOrgListEntity(CmdPacket data){
        creator = data.GetAttribUL("userid");
        baseId = data.GetAttrib("orgId");
        m_szToUid = data.GetAttrib("touid");
        m_szFromUid = data.GetAttrib("fromuid");
        baseName = data.GetAttrib("investName");
        industry = data.GetAttrib("field");
        pic = data.GetAttrib("investImg");
        m_szBriefDescription = data.GetAttrib("briefDescription");
        breif = data.GetAttrib("brief");
        m_isFront = data.GetAttribUL("isFront");
    }

    /**
     * Each element must be a String holding one packet. It is loaded into a fresh CmdPacket with
     * SetString and turned into one entity. An empty list gives an empty result, a null list
     * throws NullPointerException, and a non-String element throws ClassCastException.
     */
    public static List<EntrepreneurInvestOrgListEntity> parse(ArrayList data) {
        List<EntrepreneurInvestOrgListEntity> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            String cmd = (String) data.get(i);
            CmdPacket rp = new CmdPacket();
            rp.SetString(cmd);
            list.add(new EntrepreneurInvestOrgListEntity(rp));
        }
        return list;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out in declaration order. A field added here must be read back at the same
     * position in the Parcel constructor, or every later value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.creator);
        dest.writeLong(this.nUserid);
        dest.writeString(this.baseId);
        dest.writeString(this.m_szToUid);
        dest.writeString(this.m_szFromUid);
        dest.writeString(this.baseName);
        dest.writeString(this.industry);
        dest.writeString(this.investIndustury);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.district);
        dest.writeString(this.pic);
        dest.writeString(this.m_szBriefDescription);
        dest.writeLong(this.isCollection);
        dest.writeString(this.breif);
        // The flag travels as one byte, 1 for true and 0 for false, and is read back as true for
        // any nonzero byte.
        dest.writeByte(this.m_bSelected ? (byte) 1 : (byte) 0);
        dest.writeLong(this.m_isFront);
        dest.writeString(this.rel_Id);
        dest.writeString(this.expBrief);
        dest.writeString(this.spaceCase);
        dest.writeString(this.image);
    }

    protected EntrepreneurInvestOrgListEntity(Parcel in) {
        this.creator = in.readLong();
        this.nUserid = in.readLong();
        this.baseId = in.readString();
        this.m_szToUid = in.readString();
        this.m_szFromUid = in.readString();
        this.baseName = in.readString();
        this.industry = in.readString();
        this.investIndustury = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.district = in.readString();
        this.pic = in.readString();
        this.m_szBriefDescription = in.readString();
        this.isCollection = in.readLong();
        this.breif = in.readString();
        this.m_bSelected = in.readByte() != 0;
        this.m_isFront = in.readLong();
        this.rel_Id = in.readString();
        this.expBrief = in.readString();
        this.spaceCase = in.readString();
        this.image = in.readString();
    }

    /**
     * Android calls this to rebuild entities from a Parcel and to size arrays of them.
     */
    public static final Creator<EntrepreneurInvestOrgListEntity> CREATOR = new Creator<EntrepreneurInvestOrgListEntity>() {
        @Override
        public EntrepreneurInvestOrgListEntity createFromParcel(Parcel source) {
            return new EntrepreneurInvestOrgListEntity(source);
        }

        @Override
        public EntrepreneurInvestOrgListEntity[] newArray(int size) {
            return new EntrepreneurInvestOrgListEntity[size];
        }
    };
}
