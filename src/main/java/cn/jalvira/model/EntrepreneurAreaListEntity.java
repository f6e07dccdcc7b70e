/*
 * Holds one listing record built either from a command-packet string or from a Parcel, and passed
 * between Android components as a Parcelable. parse wraps each string in a new CmdPacket, and the
 * packet constructor copies the space, location, contact, capacity and service attributes. The
 * fields declared after parse, the logo list, the project count, the occupancy rate and the
 * selection flag are not touched there; they keep null, zero or false until assigned.
 * writeToParcel and the Parcel constructor list every field in one shared order, including four
 * nested EntrepreneurEntity values and the string list.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class EntrepreneurAreaListEntity implements Parcelable {

    /**
     * Selection flag that is not read from packets; it defaults to false and crosses a Parcel as a
     * single byte, 1 for true.
     */
    public boolean m_bSelected;


    public String m_ulProjectCount; //入驻项目
    public String m_ulOccupancyRate;
    public String m_szUid;
    public String m_szToUid;
    public String m_szFromUid;
    public String m_szSpaceSize;
    public String m_szSpaceType;
    public String m_szSpaceName;// 空间名称
    public String m_szSpaceId;// 空间id
    public String m_szProvince;// 省份
    public String m_szCity;// 城市
    public String m_szArea;// 区县
    public String m_szLinkmanName;// 联系人名称
    public String m_szLinkmanMobile;// 联系人手机号
    public String m_szLinkmanPhone;// 联系人电话
    public String m_szSpacePicture;//空间图片
    public long m_ulSpaceCehatchNum;//空间可容纳企业数量
    public long m_ulCurrentEnter;//已入住企业
    public String spaceBrief;//空间简介
    public String m_szBasisServiceType;//基本服务
    public String serviceName;//增值服务
    public long m_ulUserId;
    public String companyBrief;//入驻要求


    /**
     * Never filled from a packet, so it is null unless assigned. writeStringList then writes a
     * null marker, and createStringArrayList returns null.
     */
    public List<String> m_logoList;//logo列表

    public EntrepreneurAreaListEntity(CmdPacket packet) {
        // The userid attribute is read twice: as a string into m_szUid here, and through
        // GetAttribUL into m_ulUserId near the end.
        this.m_szUid = packet.GetAttrib("userid");
        this.m_ulSpaceCehatchNum = packet.GetAttribUL("spaceCehatchNum");
        this.m_ulCurrentEnter = packet.GetAttribUL("currentEnter");
        this.m_szToUid = packet.GetAttrib("touid");
        this.m_szFromUid = packet.GetAttrib("fromuid");
        this.m_szSpaceSize = packet.GetAttrib("spaceSize");
        this.m_szSpaceType = packet.GetAttrib("spaceType");
        this.m_szSpaceName = packet.GetAttrib("spaceName");
        this.m_szSpaceId = packet.GetAttrib("spaceId");
        this.m_szProvince = packet.GetAttrib("province");
        this.m_szCity = packet.GetAttrib("city");
        this.m_szArea = packet.GetAttrib("area");
        this.m_szLinkmanName = packet.GetAttrib("linkmanName");
        // Mobile and phone are looked up under keys spelled like the field names, unlike the other
        // attributes. These keys must match what the packet producer sends.
        this.m_szLinkmanMobile = packet.GetAttrib("m_szLinkmanMobile");
        this.m_szLinkmanPhone = packet.GetAttrib("m_szLinkmanPhone");
        this.m_szSpacePicture = packet.GetAttrib("spacePicture");
        this.spaceBrief = packet.GetAttrib("spaceBrief");
        this.m_szBasisServiceType = packet.GetAttrib("basisServiceType");
        // The addedServiceType attribute lands in serviceName. The packet's spaceType and
        // spaceSize go to the m_sz fields, not to the same-named plain fields declared below.
        this.serviceName = packet.GetAttrib("addedServiceType");
        this.m_ulUserId = packet.GetAttribUL("userid");
        this.companyBrief = packet.GetAttrib("companyBrief");
    }

    /**
     * Each element must be a String or the cast throws ClassCastException. An empty input yields
     * an empty list, and order is preserved with one entity per string.
     */
    public static List<EntrepreneurAreaListEntity> parse(ArrayList list) {
        List<EntrepreneurAreaListEntity> entityList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String cmd = (String) list.get(i);
            CmdPacket packet = new CmdPacket();
            packet.SetString(cmd);
            entityList.add(new EntrepreneurAreaListEntity(packet));
        }
        return entityList;
    }


    /**
     * Stored as a long rather than a boolean, so it crosses a Parcel with writeLong and readLong.
     */
    public long isCollection;

    public String joinCondition;
    public String baseName;
    public String spaceType;
    public String spaceSize;
    public String province;
    public String city;
    public String district;
    public String image;
    public String base_Id;
    /**
     * Nested Parcelables, each possibly null: writeParcelable writes a null marker for null, and
     * readParcelable then returns null.
     */
    public EntrepreneurEntity cdSpace;
    public EntrepreneurEntity pxCourse;
    public EntrepreneurEntity xmStartup;
    public EntrepreneurEntity sys_Authentication;
    public String rel_Id;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the Parcel layout. Longs, the selection byte, the nested entities and the
     * list sit between strings, and the Parcel constructor must read them at the same positions.
     * Adding a field means inserting the write and the read at matching spots.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_ulProjectCount);
        dest.writeString(this.m_ulOccupancyRate);
        dest.writeString(this.m_szUid);
        dest.writeString(this.m_szToUid);
        dest.writeString(this.m_szFromUid);
        dest.writeString(this.m_szSpaceSize);
        dest.writeString(this.m_szSpaceType);
        dest.writeString(this.m_szSpaceName);
        dest.writeString(this.m_szSpaceId);
        dest.writeString(this.m_szProvince);
        dest.writeString(this.m_szCity);
        dest.writeString(this.m_szArea);
        dest.writeString(this.m_szLinkmanName);
        dest.writeString(this.m_szLinkmanMobile);
        dest.writeString(this.m_szLinkmanPhone);
        dest.writeString(this.m_szSpacePicture);
        dest.writeLong(this.m_ulSpaceCehatchNum);
        dest.writeLong(this.m_ulCurrentEnter);
        dest.writeString(this.spaceBrief);
        dest.writeString(this.m_szBasisServiceType);
        dest.writeString(this.serviceName);
        dest.writeLong(this.m_ulUserId);
        dest.writeLong(this.isCollection);
        dest.writeString(this.companyBrief);
        dest.writeByte(this.m_bSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.joinCondition);
        dest.writeString(this.baseName);
        dest.writeString(this.spaceType);
        dest.writeString(this.spaceSize);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.district);
        dest.writeString(this.image);
        dest.writeString(this.base_Id);
        // Each nested entity is written with its class name ahead of its fields, which
        // readParcelable uses to rebuild it.
        dest.writeParcelable(this.cdSpace, flags);
        dest.writeParcelable(this.pxCourse, flags);
        dest.writeParcelable(this.xmStartup, flags);
        dest.writeParcelable(this.sys_Authentication, flags);
        dest.writeString(this.rel_Id);
        dest.writeStringList(this.m_logoList);
    }

    /**
     * Mirrors writeToParcel step for step. For example, m_bSelected true is written as byte 1 and
     * read back as 1 != 0, which is true.
     */
    protected EntrepreneurAreaListEntity(Parcel in) {
        this.m_ulProjectCount = in.readString();
        this.m_ulOccupancyRate = in.readString();
        this.m_szUid = in.readString();
        this.m_szToUid = in.readString();
        this.m_szFromUid = in.readString();
        this.m_szSpaceSize = in.readString();
        this.m_szSpaceType = in.readString();
        this.m_szSpaceName = in.readString();
        this.m_szSpaceId = in.readString();
        this.m_szProvince = in.readString();
        this.m_szCity = in.readString();
        this.m_szArea = in.readString();
        this.m_szLinkmanName = in.readString();
        this.m_szLinkmanMobile = in.readString();
        this.m_szLinkmanPhone = in.readString();
        this.m_szSpacePicture = in.readString();
        this.m_ulSpaceCehatchNum = in.readLong();
        this.m_ulCurrentEnter = in.readLong();
        this.spaceBrief = in.readString();
        this.m_szBasisServiceType = in.readString();
        this.serviceName = in.readString();
        this.m_ulUserId = in.readLong();
        this.isCollection = in.readLong();
        this.companyBrief = in.readString();
        this.m_bSelected = in.readByte() != 0;
        this.joinCondition = in.readString();
        this.baseName = in.readString();
        this.spaceType = in.readString();
        this.spaceSize = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.district = in.readString();
        this.image = in.readString();
        this.base_Id = in.readString();
        // Uses EntrepreneurEntity's class loader so readParcelable can resolve the class name
        // written with each nested entity.
        this.cdSpace = in.readParcelable(EntrepreneurEntity.class.getClassLoader());
        this.pxCourse = in.readParcelable(EntrepreneurEntity.class.getClassLoader());
        this.xmStartup = in.readParcelable(EntrepreneurEntity.class.getClassLoader());
        this.sys_Authentication = in.readParcelable(EntrepreneurEntity.class.getClassLoader());
        this.rel_Id = in.readString();
        // Returns a new ArrayList, or null when null was written.
        this.m_logoList = in.createStringArrayList();
    }

    public static final Creator<EntrepreneurAreaListEntity> CREATOR = new Creator<EntrepreneurAreaListEntity>() {
        @Override
        public EntrepreneurAreaListEntity createFromParcel(Parcel source) {
            return new EntrepreneurAreaListEntity(source);
        }

        @Override
        public EntrepreneurAreaListEntity[] newArray(int size) {
            return new EntrepreneurAreaListEntity[size];
        }
    };
}
