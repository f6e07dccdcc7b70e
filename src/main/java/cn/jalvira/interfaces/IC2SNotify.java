/*
 * C2S link callbacks: a connect event carrying an ip string, a connect error, or a received
 * CmdPacket.
 */
package cn.jalvira.interfaces;

import cn.jalvira.utils.cmdpacket.CmdPacket;

public interface IC2SNotify {
    void OnC2SConnectError();

    void OnC2SReceivedPacket(CmdPacket oPacket);

    void OnC2SConnect(String ip);
}
