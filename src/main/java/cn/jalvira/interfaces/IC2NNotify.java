/*
 * Callbacks for the C2N link: a connection error, or each received CmdPacket.
 */
package cn.jalvira.interfaces;

import cn.jalvira.utils.cmdpacket.CmdPacket;

public interface IC2NNotify {
    void OnC2NConnectError();

    void OnC2NReceivedPacket(CmdPacket oPacket);
}
