/*
 * Holds one comment on an article, read from a CmdPacket by attribute name, with the author data
 * built from the same packet by ImsUserInfo. The no-arg constructor keeps the zero, empty-string
 * and empty ImsUserInfo defaults.
 */
package cn.jalvira.model;

import cn.jalvira.utils.cmdpacket.CmdPacket;

public class ImsNewsComment {
    public long m_ulCommentID = 0;
    public String m_szComment = "";
    public long m_ulAgree = 0;
    public long m_ulDisAgree = 0;
    public long m_ulAddTime = 0;
    public ImsUserInfo m_userInfo = new ImsUserInfo();

    public ImsNewsComment(CmdPacket pkt) {
        m_ulCommentID = pkt.GetAttribUL("commentid");
        m_szComment = pkt.GetAttrib("comment");
        m_ulAgree = pkt.GetAttribUL("agree");
        m_ulDisAgree = pkt.GetAttribUL("disagree");
        m_ulAddTime = pkt.GetAttribUL("addtime");
        m_userInfo = new ImsUserInfo(pkt);
    }

    public ImsNewsComment() {
    }
}
