/*
 * Holds the base addresses and response markers used across the app. Every server constant starts
 * from one base string, read once when the class loads. The property must therefore be set before
 * Cmd is first touched.
 */
package cn.jalvira.utils;

/**
 * 服务器地址与接口约定的常量。
 * 所有地址都来自同一个设置：Java 系统属性 jalvira.server.port（默认 18080），指向本机 127.0.0.1 上的服务器。
 * 地址都以 "/" 结尾，调用处直接拼接 "v1/..."、"zh/..."、"header/" 等相对路径。
 */
public class Cmd {

    /**
     * System.getProperty returns the default when the property is unset, so the base is always a
     * complete address ending with a slash.
     */
    private static final String m_szServer = "http://127.0.0.1:" + System.getProperty("jalvira.server.port", "18080") + "/";

    // 接口服务器（Retrofit 的基地址、图片、文件）
    public static final String HttpBaseUrl = m_szServer;
    public static final String HttpUrl = m_szServer;
    public static final String HttpUrls = m_szServer;
    // 网页与 .net 图片服务器
    public static final String HttpWebUrl = m_szServer;
    // 新动能平台（登录、注册、网页）
    public static final String HttpXDNUrls = m_szServer;
    public static final String HttpXDNUrl = m_szServer;
    // 会议分享页与会议活动页（活动页地址后直接拼会议 id）
    public static final String HttpMeetingUrl = m_szServer;
    public static final String HttpMeetingActivity = m_szServer + "Meeting/Activity/";
    // 行业图标，后接 "分类id.png"
    public static final String IndustryImageUrl = m_szServer + "v1/image/industry/";

    // 会议文档在线预览服务的帐号标识
    public static final String MeetingCode = "jalvira";

    // 接口应答 ret 的取值：结果为空、执行出错
    public static final String HttpResultEmpty = "empty";
    public static final String HttpResultExecution = "Execution Error";

    // 在线客服帐号
    public static final long OnlineUserId = 10000;

    // C2N 服务器地址，首次连接时解析
    public static String m_c2nHost = "";

    // 登录、注册等令牌的 AES 密钥（16 字节）
    public static final String XDNKey = "jalvira#xdn@2018";

    /**
     * 邀请好友的短信内容
     *
     * @param nick 邀请人的昵称
     */
    public static String GetInviteSMS(String nick) {
        // HttpUrl already ends with a slash, so the download path is appended directly. For
        // example, nick "A" gives a text that begins with "A邀请您".
        return String.format("%s邀请您使用济宁新动能客户端，下载地址：%sjalvira/android/jalvira.apk", nick, HttpUrl);
    }
}
