/*
 * Builds project-financing list records from command-packet strings and moves them between Android
 * components as Parcelables. parse wraps each string in a fresh CmdPacket, and the packet
 * constructor maps attribute names onto differently named fields. baseName, projectField,
 * isCollection, rel_Id, address, picList and m_bSelected are not set there. writeToParcel and the
 * Parcel constructor share one field order, with picList written before address.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class EntrepreneurFinanceListEntity implements Parcelable {


    public boolean m_bSelected;

    public String base_Id;
    public String baseName;//分类
    public String projectField;//产品行业
    public long id_Creator;// 发布人
    public String m_szToUid;// 项目负责人
    public String m_szFromUid;// 项目负责人的手机号
    public String title;//标题（字段：projectName）
    public String province;//省份
    public String city;//地级市
    public String m_szArea;//区
    public String image;//图片
    public String industry;//行业
    public long isCollection;//是否收藏
    public String scale;//期望融资金额
    public String financeIntroduction;
    public String financeStep;//融资阶段
    public String base_Note;//目前融资方
    public String teamIntroduction;//创始人简介
    public String rel_Id;
    public String address;
    public List<String> picList;


    public EntrepreneurFinanceListEntity(CmdPacket packet) {
        this.base_Id = packet.GetAttrib("id");
        // userid is read as a number via GetAttribUL into id_Creator, while touid and fromuid stay
        // strings.
        this.id_Creator = packet.GetAttribUL("userid");
        this.m_szToUid = packet.GetAttrib("touid");
        this.m_szFromUid = packet.GetAttrib("fromuid");
        this.title = packet.GetAttrib("projectName");
        // The projectField attribute fills industry, not the projectField field, which the packet
        // path leaves null.
        this.industry = packet.GetAttrib("projectField");
        this.province = packet.GetAttrib("province");
        this.city = packet.GetAttrib("city");
        this.m_szArea = packet.GetAttrib("area");
        // Attribute names differ from field names here: projectImg goes to image,
        // expectFinancingMoeny to scale, projectBrief to financeIntroduction, round to
        // financeStep, and financiers to base_Note.
        this.image = packet.GetAttrib("projectImg");
        this.scale = packet.GetAttrib("expectFinancingMoeny");
        this.financeIntroduction = packet.GetAttrib("projectBrief");
        this.financeStep = packet.GetAttrib("round");
        this.base_Note = packet.GetAttrib("financiers");
        this.teamIntroduction = packet.GetAttrib("projectTeamBrief");
    }

    /**
     * Every element must be a String or the cast throws. An empty list gives an empty result, one
     * entity per string in input order.
     */
    public static List<EntrepreneurFinanceListEntity> parse(ArrayList list) {
        List<EntrepreneurFinanceListEntity> entityList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String cmd = (String) list.get(i);
            CmdPacket packet = new CmdPacket();
            packet.SetString(cmd);
            entityList.add(new EntrepreneurFinanceListEntity(packet));
        }
        return entityList;
    }

    /**
     * The order here is the Parcel layout: the selection byte follows teamIntroduction, and
     * picList comes before address. The reader must follow it exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.base_Id);
        dest.writeString(this.baseName);
        dest.writeString(this.projectField);
        dest.writeLong(this.id_Creator);
        dest.writeString(this.m_szToUid);
        dest.writeString(this.m_szFromUid);
        dest.writeString(this.title);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.m_szArea);
        dest.writeString(this.image);
        dest.writeString(this.industry);
        dest.writeLong(this.isCollection);
        dest.writeString(this.scale);
        dest.writeString(this.financeIntroduction);
        dest.writeString(this.financeStep);
        dest.writeString(this.base_Note);
        dest.writeString(this.teamIntroduction);
        dest.writeByte(this.m_bSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.rel_Id);
        // A null picList is written as a null marker and read back as null by
        // createStringArrayList.
        dest.writeStringList(this.picList);
        dest.writeString(this.address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in writeToParcel's order; swapping picList and address on one side only would misread
     * both.
     */
    protected EntrepreneurFinanceListEntity(Parcel in) {
        this.base_Id = in.readString();
        this.baseName = in.readString();
        this.projectField = in.readString();
        this.id_Creator = in.readLong();
        this.m_szToUid = in.readString();
        this.m_szFromUid = in.readString();
        this.title = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.m_szArea = in.readString();
        this.image = in.readString();
        this.industry = in.readString();
        this.isCollection = in.readLong();
        this.scale = in.readString();
        this.financeIntroduction = in.readString();
        this.financeStep = in.readString();
        this.base_Note = in.readString();
        this.teamIntroduction = in.readString();
        // Any non-zero byte counts as true, so the 1 written for a selected item comes back true.
        this.m_bSelected = in.readByte() != 0;
        this.rel_Id = in.readString();
        this.picList = in.createStringArrayList();
        this.address = in.readString();
    }

    public static final Creator<EntrepreneurFinanceListEntity> CREATOR = new Creator<EntrepreneurFinanceListEntity>() {
        @Override
        public EntrepreneurFinanceListEntity createFromParcel(Parcel source) {
            return new EntrepreneurFinanceListEntity(source);
        }

        @Override
        public EntrepreneurFinanceListEntity[] newArray(int size) {
            return new EntrepreneurFinanceListEntity[size];
        }
    };
}
