/*
 * Models one company entry, filled either from a CmdPacket attribute set or from a Parcel. parse
 * turns a list of packet strings into companies by loading each string into a new CmdPacket and
 * reading named attributes. The object crosses component boundaries through writeToParcel and the
 * Parcel constructor, which share a fixed field order that includes the isCheck selection flag.
 * Two instances count as equal when their m_ulCorpid values match, whatever their other fields
 * hold.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsCompany implements Parcelable {

    public long m_ulCorpid;//单位ID
    public String m_strCorpname;//单位名称
    public String m_strIndustry;//行业
    public String m_strTechfield;//技术领域
    public String m_strContactname;//联系人
    public String m_strTelephone;//电话
    public String m_strMobile;//手机
    public String m_strEmail;//邮箱
    public String m_strProvince;//省
    public String m_strCity;//市
    public String m_strRegion;//区
    public String m_strRegAddress;//注册地址
    public String m_strZipcode;//邮编
    public String m_strRegcapital;//注册资金
    public String m_strScope;//经营范围
    public String m_strProduct;//主导产品
    public String m_strIntro;//单位介绍
    public long m_ulUserID;//用户ID
    public long m_ulHightech;//高新技术企业
    public long m_ulEmployee;//员工人数
    public long m_ulRegtime;//注册时间
    public String m_strUserstatus;//会员级别

    /**
     * A UI selection flag. It is never read from a packet, so packet-built companies start
     * unselected. It does survive parceling as a single byte.
     */
    public boolean isCheck = false; //是否已选中，默认false
    public static final Creator<ImsCompany> CREATOR = new Creator<ImsCompany>() {
        @Override
        public ImsCompany createFromParcel(Parcel in) {
            return new ImsCompany(in);
        }

        @Override
        public ImsCompany[] newArray(int size) {
            return new ImsCompany[size];
        }
    };

    public ImsCompany() {

    }

    /**
     * Maps packet attribute names to fields. The numeric fields use GetAttribUL and the text
     * fields use GetAttrib. isCheck is left at false.
     */
    public ImsCompany(CmdPacket packet) {
        m_ulCorpid = packet.GetAttribUL("corpid");
        m_strCorpname = packet.GetAttrib("corpname");
        m_strIndustry = packet.GetAttrib("industry");
        m_strTechfield = packet.GetAttrib("techfield");
        m_strContactname = packet.GetAttrib("contactname");
        m_strTelephone = packet.GetAttrib("telephone");
        m_strMobile = packet.GetAttrib("mobile");
        m_strEmail = packet.GetAttrib("email");
        m_strProvince = packet.GetAttrib("province");
        m_strCity = packet.GetAttrib("city");
        m_strRegion = packet.GetAttrib("region");
        m_strRegAddress = packet.GetAttrib("regaddress");
        m_strZipcode = packet.GetAttrib("zipcode");
        m_ulRegtime = packet.GetAttribUL("regtime");
        m_strRegcapital = packet.GetAttrib("regcapital");
        m_strScope = packet.GetAttrib("scope");
        m_strProduct = packet.GetAttrib("product");
        m_strIntro = packet.GetAttrib("intro");
        m_ulUserID = packet.GetAttribUL("userid");
        m_ulEmployee = packet.GetAttribUL("employee");
        m_ulHightech = packet.GetAttribUL("hightech");
        m_strUserstatus = packet.GetAttrib("userstatus");
    }

    /**
     * Must mirror writeToParcel field for field. The last byte becomes isCheck, so 1 gives true
     * and 0 gives false.
     */
    protected ImsCompany(Parcel in) {
        m_ulCorpid = in.readLong();
        m_strCorpname = in.readString();
        m_strIndustry = in.readString();
        m_strTechfield = in.readString();
        m_strContactname = in.readString();
        m_strTelephone = in.readString();
        m_strMobile = in.readString();
        m_strEmail = in.readString();
        m_strProvince = in.readString();
        m_strCity = in.readString();
        m_strRegion = in.readString();
        m_strRegAddress = in.readString();
        m_strZipcode = in.readString();
        m_strRegcapital = in.readString();
        m_strScope = in.readString();
        m_strProduct = in.readString();
        m_strIntro = in.readString();
        m_ulUserID = in.readLong();
        m_ulHightech = in.readLong();
        m_ulEmployee = in.readLong();
        m_ulRegtime = in.readLong();
        m_strUserstatus = in.readString();
        isCheck = in.readByte() != 0;
    }

    /**
     * Builds one ImsCompany per element and keeps the input order. Each element is cast to String,
     * so a non-String element throws ClassCastException. An empty input gives an empty list, and a
     * null input throws at size().
     */
    public static List<ImsCompany> parse(ArrayList arrayList) {
        List<ImsCompany> list;
        list = new ArrayList<ImsCompany>();
        for (int i = 0; i < arrayList.size(); i++) {
            String message = (String) arrayList.get(i);
            CmdPacket cmdpkt = new CmdPacket();
            cmdpkt.SetString(message);
            ImsCompany company = new ImsCompany(cmdpkt);
            list.add(company);
        }
        return list;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        ImsCompany other = (ImsCompany) o;
        if (m_ulCorpid != other.m_ulCorpid) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(m_ulCorpid);
        dest.writeString(m_strCorpname);
        dest.writeString(m_strIndustry);
        dest.writeString(m_strTechfield);
        dest.writeString(m_strContactname);
        dest.writeString(m_strTelephone);
        dest.writeString(m_strMobile);
        dest.writeString(m_strEmail);
        dest.writeString(m_strProvince);
        dest.writeString(m_strCity);
        dest.writeString(m_strRegion);
        dest.writeString(m_strRegAddress);
        dest.writeString(m_strZipcode);
        dest.writeString(m_strRegcapital);
        dest.writeString(m_strScope);
        dest.writeString(m_strProduct);
        dest.writeString(m_strIntro);
        dest.writeLong(m_ulUserID);
        dest.writeLong(m_ulHightech);
        dest.writeLong(m_ulEmployee);
        dest.writeLong(m_ulRegtime);
        dest.writeString(m_strUserstatus);
        dest.writeByte((byte) (isCheck ? 1 : 0));
    }
}
