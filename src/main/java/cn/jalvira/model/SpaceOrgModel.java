/*
 * Turns server packets into simple view models for organisation cards, holding type, image path,
 * name, id and mobile. Each packet is first read with the space-organisation keys. If that gives
 * no id, the case-record keys are used instead, so one list can hold both kinds of record.
 */
package cn.jalvira.model;

import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class SpaceOrgModel {
    public String m_szOrgType;// 机构类型（专业机构  服务机构 由字典表控制）
    public String m_szOrgImg;//  	空间图片相对路径
    public String m_szOrgName;//   	机构名称
    public String m_szOrgId  ;//	   	空间机构编号
    public String m_szOrgMobile;//   	联系电话

    /**
     * For example, a packet with "id", "name", "caseImg" and "round" but no "spaceOrgId" gets its
     * id, name, image and type from those case keys.
     */
    public SpaceOrgModel(CmdPacket p) {
        m_szOrgType  = p.GetAttrib("orgType");
        m_szOrgImg   = p.GetAttrib("img");
        m_szOrgName  = p.GetAttrib("orgName");
        m_szOrgId    = p.GetAttrib("spaceOrgId");
        m_szOrgMobile= p.GetAttrib("orgMobile");

        // 无空间机构编号时按案例字段解析
        if (StringUtils.isEmpty(m_szOrgId)) {
            m_szOrgType  =p.GetAttrib("round");
            m_szOrgImg   = p.GetAttrib("caseImg");
            m_szOrgName=p.GetAttrib("name");
            m_szOrgId  = p.GetAttrib("id");
        }
    }

    /**
     * Builds one model per queue string in queue order; each element is cast to String, so other
     * types throw ClassCastException.
     */
    public static List<SpaceOrgModel> parse(ArrayList recvQueue) {
        //解包处理
        List<SpaceOrgModel> mList = new ArrayList<SpaceOrgModel>() ;
        for (int i = 0; i < recvQueue.size(); i++) {
            String recvdata = (String) recvQueue.get(i);
            CmdPacket pYellowpage = new CmdPacket();
            pYellowpage.SetString(recvdata);
            //解包到实体类里
            SpaceOrgModel mService = new SpaceOrgModel(pYellowpage) ;
            mList.add(mService) ;
        }
        return mList ;
    }

}
