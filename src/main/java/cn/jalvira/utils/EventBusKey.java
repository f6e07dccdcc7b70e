package cn.jalvira.utils;

/**
 * 通过 EventBus 投递的字符串事件，订阅方用 equals 比较。
 */
public class EventBusKey {
    /** 通知消息发送成功 */
    public static final String SENDMSGSUCCESS = "SENDMSGSUCCESS";
    /** 云盘文件上传成功 */
    public static final String FILEUPLOADSUCCESS = "FILEUPLOADSUCCESS";
    /** 有新的服务消息 */
    public static final String HAVESERVERMSG = "HAVESERVERMSG";
    /** 群文件删除成功 */
    public static final String GROUPFILEDELETESUCCESS = "GROUPFILEDELETESUCCESS";
}
