/*
 * Holds one ImsRedbag record copied from CmdPacket attributes, and parse maps a list of packet
 * strings into records in input order.
 */
package cn.jalvira.model;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsRedbag {
    public long m_ulID;
    public String m_szTitle;
    public String m_szMoney;
    public long m_ulAddtime;
    public long m_ulEndtime;
    public long m_ulUserid;
    public long m_ulFriendId;
    public long m_ulGroupId;

    public ImsRedbag(CmdPacket pkt) {
        m_ulID = pkt.GetAttribUL("id");
        m_szTitle = pkt.GetAttrib("title");
        // The money attribute is an integer count of hundredths, divided by 100 and formatted with
        // two decimals: 1234 gives "12.34" and 5 gives "0.05". String.format uses the default
        // locale, so the decimal separator may be a comma.
        m_szMoney = String.format("%.2f", (double) pkt.GetAttribUL("money") / 100);
        // The add time comes from the "time" attribute, not "addtime" as in the other models.
        m_ulAddtime = pkt.GetAttribUL("time");
        m_ulEndtime = pkt.GetAttribUL("endtime");
        m_ulUserid = pkt.GetAttribUL("userid");
        m_ulFriendId = pkt.GetAttribUL("friendid");
        m_ulGroupId = pkt.GetAttribUL("groupid");
    }

    public ImsRedbag() {
    }

    public static List<ImsRedbag> parse(ArrayList<String> packet) {
        List<ImsRedbag> list = new ArrayList<>();
        for (int i = 0; i < packet.size(); i++) {
            String data = packet.get(i);
            CmdPacket cmd = new CmdPacket();
            cmd.SetString(data);
            ImsRedbag imsRedbag = new ImsRedbag(cmd);
            list.add(imsRedbag);
        }
        return list;
    }
}
