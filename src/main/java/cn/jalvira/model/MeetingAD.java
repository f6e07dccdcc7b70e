/*
 * Holds a meeting id, a priority and an image string read from a command packet's attributes.
 */
package cn.jalvira.model;

import cn.jalvira.utils.cmdpacket.CmdPacket;

public class MeetingAD {
    public long m_ulMeetingid;
    public long m_ulPriority;
    public String m_szImage;

    public MeetingAD(CmdPacket packet) {
        this.m_ulMeetingid = packet.GetAttribUL("meetingid");
        this.m_ulPriority = packet.GetAttribUL("priority");
        this.m_szImage = packet.GetAttrib("image");
    }
}
