/*
 * Holds metadata for one file (id, name, path, URL, length, a news id, and download and forward
 * counts), copied from same-named lowercase CmdPacket attributes. The no-arg constructor leaves
 * all fields null or 0.
 */
package cn.jalvira.model;

import cn.jalvira.utils.cmdpacket.CmdPacket;

public class ImsNewsFile {
    public long m_ulFileID;
    public String m_strFileName;
    public String m_strFilePath;
    public String m_strFileUrl;
    public long m_ulFileLength;
    public long m_ulNewsID;
    public long m_ulDownload;
    public long m_ulForward;


    public ImsNewsFile(CmdPacket pkt) {
        m_ulFileID = pkt.GetAttribUL("fileid");
        m_strFileName = pkt.GetAttrib("filename");
        m_strFilePath = pkt.GetAttrib("filepath");
        m_strFileUrl = pkt.GetAttrib("fileurl");
        m_ulFileLength = pkt.GetAttribUL("filelength");
        m_ulNewsID = pkt.GetAttribUL("newsid");
        m_ulDownload = pkt.GetAttribUL("download");
        m_ulForward = pkt.GetAttribUL("forward");
    }

    public ImsNewsFile() {
    }
}
