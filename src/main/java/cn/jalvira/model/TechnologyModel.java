/*
 * Turns one list item from a server packet into a technology or service record, labels it with a
 * display type chosen by the packet's command name, and lets the record cross Android component
 * boundaries as a Parcelable. parse converts a list of raw packet strings into records, and the
 * Parcel constructor restores a record from what writeToParcel wrote, field by field in the same
 * order.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 科创集团 - 列表数据实体
 */
public class TechnologyModel implements Parcelable {
    /**
     * m_strId, m_szIndustryJson and m_szCooperationTypeJson are filled by neither constructor here
     * and are not parcelled, so a copy restored from a Parcel has them null.
     */
    public String m_strId;
    public String m_szType;
    public String m_szPublishType;//发布类型0：科创集团；1：科技分公司；2：金农合作
    public String m_szID;//科技成果id
    public String m_szTitle;//标题
    public String m_szContent;//内容
    public String m_szIndustry;//所属行业
    public String m_szIndustryJson;
    public String m_szInfoType;//信息类型（0：科创集团查看科技成果1: 中介机构查看科技成果2： 用户查看信息）
    public String m_szCooperationType;//合作类型（0．整体转让；1．合作开发；2. 技术入股；3. 合作生产；4. 技术咨询；5.人员培训；6. 技术服务；7.合作研究；8.共建机构；9.其他
    public String m_szCooperationTypeJson;
    public String m_szTradeType;//成果交易方式（0：转让；1：许可；2：投资入股）3：合作开发；4：技术服务；5：技术租赁
    public String m_szPatentnum;//专利数
    public String m_szMaturitytype;//成果成熟度 0: 研发阶段;1：样品阶段; 2： 小试阶段; 3ˉ 中试阶段;4： 生产示范阶段; 5： 成熟应用阶段
    public long m_ulDeadlinedate;//截止时间
    public String m_ulDeadlineTime;//删除是否要时间
    public String m_szInvestment;//投资额

    public TechnologyModel() {

    }

    public TechnologyModel(CmdPacket cmdPacket) {
        this.m_szID = cmdPacket.GetAttrib("id");
        this.m_szTitle = cmdPacket.GetAttrib("title");
        this.m_szIndustry = cmdPacket.GetAttrib("industry");
        // The line-break tag is replaced by a newline first, so the text reaches CMTool.HtmlText
        // with newlines in place of that tag.
        String szContent = cmdPacket.GetAttrib("content").replace("<br/>", "\n");
        this.m_szContent = CMTool.HtmlText(szContent);
        this.m_ulDeadlinedate = cmdPacket.GetAttribUL("deadlinedate");
        this.m_szInvestment = cmdPacket.GetAttrib("investment");
        this.m_szCooperationType = cmdPacket.GetAttrib("cooperationType");
        this.m_szInfoType = cmdPacket.GetAttrib("infoType");
        this.m_szTradeType = cmdPacket.GetAttrib("tradetype");
        this.m_szMaturitytype = cmdPacket.GetAttrib("maturitytype");
        this.m_szPatentnum = cmdPacket.GetAttrib("patentnum");

        // The command name picks the display label, for example FETCH_CG_PATENT_LIST gives 我有专利,
        // and any other command leaves m_szType null.
        switch (cmdPacket.GetCmd()) {
            case "FETCH_CG_PROJECT_LIST"://科创集团科技成果
                m_szType = "我有技术";
                break;
            case "FETCH_CG_SERVICE_LIST"://科创集团服务成果
                m_szType = "我有服务";
                break;
            case "FETCH_CG_PATENT_LIST"://科创集团专利
                m_szType = "我有专利";
                break;
            case "FETCH_XQ_SERVICE_LIST"://我找服务
                m_szType = "我找服务";
                break;
            case "FETCH_XQ_TECHNOLOGY_LIST"://我找技术
                m_szType = "我找技术";
                break;
            case "FETCH_XQ_PROJECT_LIST"://我找专利
                m_szType = "我找专利";
                break;
            default:
                break;
        }

    }



    /**
     * Each element must be a String holding one packet, which is loaded into a new CmdPacket and
     * converted; input order is kept, and an empty input yields an empty list.
     */
    public static List<TechnologyModel> parse(ArrayList data) {

        List<TechnologyModel> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            String szData = (String) data.get(i);
            CmdPacket packet = new CmdPacket();
            packet.SetString(szData);
            TechnologyModel model = new TechnologyModel(packet);

            list.add(model);
        }
        return list;
    }



    public static final Creator<TechnologyModel> CREATOR = new Creator<TechnologyModel>() {
        @Override
        public TechnologyModel createFromParcel(Parcel in) {
            return new TechnologyModel(in);
        }

        @Override
        public TechnologyModel[] newArray(int size) {
            return new TechnologyModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * m_szPublishType and m_ulDeadlineTime are not set by the packet constructor, so they carry
     * only what a caller assigned, and the Parcel constructor must read all fourteen values in
     * this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_szID);
        dest.writeString(m_szTitle);
        dest.writeString(m_szContent);
        dest.writeString(m_szIndustry);
        dest.writeString(m_szInfoType);
        dest.writeString(m_szCooperationType);
        dest.writeString(m_szTradeType);
        dest.writeString(m_szPatentnum);
        dest.writeString(m_szMaturitytype);
        dest.writeLong(m_ulDeadlinedate);
        dest.writeString(m_ulDeadlineTime);
        dest.writeString(m_szInvestment);
        dest.writeString(m_szType);
        dest.writeString(m_szPublishType);
    }

    /**
     * m_ulDeadlinedate is the only long in the sequence and is read with readLong in the tenth
     * position to match its writeLong.
     */
    protected TechnologyModel(Parcel in) {
        m_szID = in.readString();
        m_szTitle = in.readString();
        m_szContent = in.readString();
        m_szIndustry = in.readString();
        m_szInfoType = in.readString();
        m_szCooperationType = in.readString();
        m_szTradeType = in.readString();
        m_szPatentnum = in.readString();
        m_szMaturitytype = in.readString();
        m_ulDeadlinedate = in.readLong();
        m_ulDeadlineTime = in.readString();
        m_szInvestment = in.readString();
        m_szType = in.readString();
        m_szPublishType = in.readString();
    }


}
