/*
 * All fields are strings with getters only. cnt, flag and dnConclude change meaning from call to
 * call, so the reader must know which request produced this response.
 */
package cn.jalvira.model;

/**
 * 新动能平台接口的应答（Gson 按字段名解析）：
 * code 为 "1" 表示失败，msg 为提示；登录、注册成功时 token 为 AES 加密的用户信息 JSON；
 * 获取验证码时 cnt 为验证码；问题统计时 cnt、flag、dnConclude 为申请、回复、办结数。
 */
public class XDNModel {

    private String code;
    private String msg;
    private String token;
    private String cnt;
    private String flag;
    private String dnConclude;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public String getCnt() {
        return cnt;
    }

    public String getFlag() {
        return flag;
    }

    public String getDnConclude() {
        return dnConclude;
    }
}
