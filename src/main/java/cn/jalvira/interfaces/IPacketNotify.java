/*
 * Callback contract through which a received server CmdPacket is handed to a listener.
 */
package cn.jalvira.interfaces;

import cn.jalvira.utils.cmdpacket.CmdPacket;

public interface IPacketNotify {

    /**
     * 接收到服务器的通知时回调
     * */
    void OnC2SReceivedPacket(CmdPacket cmdPacket);
}
