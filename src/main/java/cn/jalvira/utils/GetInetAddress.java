/*
 * Resolves a host name to its IP address text through a blocking InetAddress lookup, returning an
 * empty string when resolution fails.
 */
package cn.jalvira.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 域名解析
 */
public class GetInetAddress {

    /**
     * 把主机名解析为 IP 地址文本；解析失败时返回 ""。会访问网络，不能在主线程调用。
     */
    public static String GetInetAddress(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            return "";
        }
    }
}
