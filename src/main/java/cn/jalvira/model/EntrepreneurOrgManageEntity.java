/*
 * Carries twelve String attributes read from a CmdPacket, all kept as text exactly as supplied. It
 * can be built from a packet or a Parcel. It is both Parcelable and Serializable, so it can travel
 * in an Intent either way, and Java serialization covers all of its fields since they are Strings.
 * parse builds one entity per packet string, in order.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EntrepreneurOrgManageEntity implements Parcelable,Serializable {
    public String m_szCurrentEnter;// 当前入驻
    public String m_szSpaceSumArea; // 入驻总面积
    public String m_szCurrentEnterRate;// 当前入驻率
    public String m_szSpaceNum;// 空间数量
    public String m_szSpaceOrgNum;// 入驻机构数量
    public String m_szEnterArea;// 入驻总面积
    public String m_szFloatRate;// 浮动比例
    public String m_szProjectNum;// 孵化项目数量
    public String m_szAgencyNum; // 中介机构数量
    public String m_szSpaceCehatchNum;// 孵化总面积
    public String m_szSpaces;// 空间类型
    public String m_szOrgType;// 孵化器类型

    /**
     * The order of reads here does not matter, since each attribute is fetched by name. Values
     * stay as text, so numeric-looking ones need parsing before any arithmetic.
     */
    public EntrepreneurOrgManageEntity(CmdPacket data) {
        m_szCurrentEnter = data.GetAttrib("currentEnter");
        m_szCurrentEnterRate = data.GetAttrib("currentEnterRate");
        m_szSpaceSumArea = data.GetAttrib("spaceSumArea");
        m_szSpaceNum = data.GetAttrib("spaceNum");
        m_szSpaceOrgNum = data.GetAttrib("spaceOrgNum");
        m_szEnterArea = data.GetAttrib("enterArea");
        m_szFloatRate = data.GetAttrib("floatRate");
        m_szProjectNum = data.GetAttrib("projectNum");
        m_szAgencyNum = data.GetAttrib("agencyNum");
        m_szSpaceCehatchNum = data.GetAttrib("spaceCehatchNum");
        m_szSpaces = data.GetAttrib("spaces");
        m_szOrgType = data.GetAttrib("orgType");
    }

    /**
     * Each element must be a String; it is loaded into a fresh CmdPacket and becomes one entity.
     * An empty input gives an empty list.
     */
    public static List<EntrepreneurOrgManageEntity> parse(ArrayList data) {
        List<EntrepreneurOrgManageEntity> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            String cmd = (String) data.get(i);
            CmdPacket rp = new CmdPacket();
            rp.SetString(cmd);
            list.add(new EntrepreneurOrgManageEntity(rp));
        }
        return list;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel order here puts spaceSumArea before currentEnterRate, unlike the packet
     * constructor. That is harmless because only this method and the Parcel constructor must
     * agree, position by position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_szCurrentEnter);
        dest.writeString(this.m_szSpaceSumArea);
        dest.writeString(this.m_szCurrentEnterRate);
        dest.writeString(this.m_szSpaceNum);
        dest.writeString(this.m_szSpaceOrgNum);
        dest.writeString(this.m_szEnterArea);
        dest.writeString(this.m_szFloatRate);
        dest.writeString(this.m_szProjectNum);
        dest.writeString(this.m_szAgencyNum);
        dest.writeString(this.m_szSpaceCehatchNum);
        dest.writeString(this.m_szSpaces);
        dest.writeString(this.m_szOrgType);
    }

    /**
     * Reads the twelve Strings back in exactly the order writeToParcel wrote them, so every field
     * is restored.
     */
    protected EntrepreneurOrgManageEntity(Parcel in) {
        this.m_szCurrentEnter = in.readString();
        this.m_szSpaceSumArea = in.readString();
        this.m_szCurrentEnterRate = in.readString();
        this.m_szSpaceNum = in.readString();
        this.m_szSpaceOrgNum = in.readString();
        this.m_szEnterArea = in.readString();
        this.m_szFloatRate = in.readString();
        this.m_szProjectNum = in.readString();
        this.m_szAgencyNum = in.readString();
        this.m_szSpaceCehatchNum = in.readString();
        this.m_szSpaces = in.readString();
        this.m_szOrgType = in.readString();
    }

    /**
     * Lets Android recreate the entity from a Parcel and allocate typed arrays of it.
     */
    public static final Creator<EntrepreneurOrgManageEntity> CREATOR = new Creator<EntrepreneurOrgManageEntity>() {
        @Override
        public EntrepreneurOrgManageEntity createFromParcel(Parcel source) {
            return new EntrepreneurOrgManageEntity(source);
        }

        @Override
        public EntrepreneurOrgManageEntity[] newArray(int size) {
            return new EntrepreneurOrgManageEntity[size];
        }
    };

}
