/*
 * Holds one policy alert record copied from the CmdPacket attributes id, userid, policyid,
 * addtime, title and matchnum. ImsPolicyAlertMark wraps it with a selection flag, and
 * ImsPolicyAlertComparator sorts those wrappers by add time.
 */
package cn.jalvira.model;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsPolicyAlert {
    public long m_ulID;
    public long m_ulUserID;
    public long m_ulPolicyID;
    public long m_ulAddTime;
    public String m_szTitle;
    public long m_ulMatchNum;


    public ImsPolicyAlert(CmdPacket pkt) {
        m_ulID = pkt.GetAttribUL("id");
        m_ulUserID = pkt.GetAttribUL("userid");
        m_ulPolicyID = pkt.GetAttribUL("policyid");
        m_ulAddTime = pkt.GetAttribUL("addtime");
        m_szTitle = pkt.GetAttrib("title");
        m_ulMatchNum = pkt.GetAttribUL("matchnum");
    }

    public ImsPolicyAlert() {
    }

    /**
     * Maps each packet string to one alert through a fresh CmdPacket, preserving order; an empty
     * input gives an empty list.
     */
    public static List<ImsPolicyAlert> parse(ArrayList<String> packet) {
        List<ImsPolicyAlert> list = new ArrayList<>();
        int i = 0;
        for (; i < packet.size(); i++) {
            String data = packet.get(i);
            CmdPacket cmd = new CmdPacket();
            cmd.SetString(data);
            ImsPolicyAlert imsPolicyAlert = new ImsPolicyAlert(cmd);
            list.add(imsPolicyAlert);
        }
        return list;
    }
}
