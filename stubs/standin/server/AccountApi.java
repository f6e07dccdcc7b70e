/*
 * Answers the app's sign-in, sign-up, verification-code, password and region requests from the
 * store's collections: each XDN call decrypts its "token" field with Cmd.XDNKey and replies with a
 * code "0" or "1" map, a successful sign-in or sign-up adds the encrypted user info, and every SMS
 * (the codes and the "Send" web service alike) is only written to the smsoutbox collection.
 */
package standin.server;

import cn.jalvira.utils.Cmd;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server, sign-in part: IJNXDNResource (dn/app/login, getCode, register, retrievePwd, updatePwd,
 * dn/getRegionCode), IForumResource.saveLoginInfo and the SMS web service's "Send" operation.
 * The XDN calls post a form field "token" holding AesUtil.aesEncrypt(JSON object, Cmd.XDNKey) and answer an
 * XDNModel: code "0" done, "1" refused with msg; a sign-in or sign-up answers token = the user info JSON
 * (userid as text, username, nickname, companyname, state, icon, mobile) encrypted the same way.
 * The token objects: login {other, username (or mobile), password}; getCode {mobile, flag: "0" sign-up,
 * "1" forgotten password} (answers the code in cnt); register {mobile, code, username, password, region};
 * retrievePwd {mobile, code, password}; updatePwd {username or mobile, password, and oldpassword or code}.
 */
final class AccountApi {

    private static final SecureRandom random = new SecureRandom();

    private AccountApi() {
    }

    static void register() {
        StandInServer.post("dn/app/login", AccountApi::login);
        StandInServer.post("dn/app/getCode", AccountApi::getCode);
        StandInServer.post("dn/app/register", AccountApi::signUp);
        StandInServer.post("dn/app/retrievePwd", AccountApi::retrievePwd);
        StandInServer.post("dn/app/updatePwd", AccountApi::updatePwd);
        StandInServer.get("dn/getRegionCode", req -> regions());
        StandInServer.post("v1/loginInfo/save", AccountApi::saveLoginInfo);
        StandInServer.soap("Send", AccountApi::sendSms);
    }

    /** The token's JSON object, or null when it does not decrypt to one. */
    private static Map<String, Object> token(Req req) {
        String plain = Crypto.decrypt(req.param("token"), Cmd.XDNKey);
        if (plain == null) return null;
        try {
            return Json.parseObject(plain);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> xdn(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> refuse(String msg) {
        return xdn("1", msg);
    }

    /** The user info that a sign-in hands out (encrypted in XDNModel.token). */
    static String userInfo(Map<String, Object> user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userid", Store.str(user.get("userid")));
        info.put("username", Store.str(user.get("username")));
        info.put("nickname", Store.str(user.get("nickname")));
        info.put("companyname", Store.str(user.get("companyname")));
        info.put("state", Store.str(user.get("state")));
        info.put("icon", UserApi.headerUrl(user));
        info.put("mobile", Store.str(user.get("mobile")));
        return Json.write(info);
    }

    private static Object login(Req req) {
        Map<String, Object> t = token(req);
        if (t == null) return refuse("登录信息无效");
        String name = Store.str(t.get("username")).trim();
        String password = Store.str(t.get("password"));
        if (name.isEmpty() || password.isEmpty()) return refuse("请输入用户名和密码");
        Map<String, Object> user = Store.first("users", "username", name);
        if (user == null) user = Store.first("users", "mobile", name);
        if (user == null) return refuse("您输入的帐号不存在");
        if (!Store.str(user.get("password")).equals(password)) return refuse("您输入的密码错误");
        Map<String, Object> m = xdn("0", "登录成功");
        m.put("token", Crypto.encrypt(userInfo(user), Cmd.XDNKey));
        return m;
    }

    private static boolean isMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }

    private static Object getCode(Req req) {
        Map<String, Object> t = token(req);
        if (t == null) return refuse("请求无效");
        String mobile = Store.str(t.get("mobile")).trim();
        if (!isMobile(mobile)) return refuse("请输入正确的手机号码");
        // flag "0": a code for signing up, "1": for a forgotten password
        boolean registered = Store.first("users", "mobile", mobile) != null;
        String flag = Store.str(t.get("flag"));
        if (flag.equals("0") && registered) return refuse("该手机号已被注册");
        if (flag.equals("1") && !registered) return refuse("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        Store.remove("smscodes", Store.where("mobile", mobile));
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("mobile", mobile);
        rec.put("code", code);
        rec.put("time", System.currentTimeMillis() / 1000);
        Store.insert("smscodes", null, rec);
        outbox(mobile, "验证码：" + code);
        Map<String, Object> m = xdn("0", "验证码已发送");
        m.put("cnt", code);
        return m;
    }

    /** True when the mobile was sent this code by getCode. */
    private static boolean codeMatches(String mobile, String code) {
        return !code.isEmpty() && Store.first("smscodes", r -> Store.str(r.get("mobile")).equals(mobile)
                && Store.str(r.get("code")).equals(code)) != null;
    }

    private static Object signUp(Req req) {
        Map<String, Object> t = token(req);
        if (t == null) return refuse("请求无效");
        String mobile = Store.str(t.get("mobile")).trim();
        String code = Store.str(t.get("code")).trim();
        String name = Store.str(t.get("username")).trim();
        String password = Store.str(t.get("password"));
        String region = Store.str(t.get("region"));
        if (mobile.isEmpty() || name.isEmpty() || password.isEmpty()) return refuse("请填写完整的注册信息");
        if (!isMobile(mobile)) return refuse("请输入正确的手机号码");
        if (!codeMatches(mobile, code)) return refuse("验证码错误");
        if (Store.first("users", "username", name) != null) return refuse("该用户名已被注册");
        if (Store.first("users", "mobile", mobile) != null) return refuse("该手机号已被注册");
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userid", null);
        user.put("username", name);
        user.put("password", password);
        user.put("nickname", name);
        user.put("companyname", "");
        user.put("state", "1");
        user.put("mobile", mobile);
        user.put("region", region);
        user.put("gender", 0);
        user.put("userheader", 1);
        user.put("headerphoto", 0);
        user.put("regtime", System.currentTimeMillis() / 1000);
        user.put("token", "");
        user = Store.insert("users", "userid", user);
        UserApi.addBuiltInGroups(user.get("userid"));
        Store.remove("smscodes", Store.where("mobile", mobile));
        Map<String, Object> m = xdn("0", "注册成功");
        m.put("token", Crypto.encrypt(userInfo(user), Cmd.XDNKey));
        return m;
    }

    /** Forgotten password: {mobile, code, password}. */
    private static Object retrievePwd(Req req) {
        Map<String, Object> t = token(req);
        if (t == null) return refuse("请求无效");
        String mobile = Store.str(t.get("mobile")).trim();
        String password = Store.str(t.get("password"));
        if (mobile.isEmpty() || password.isEmpty()) return refuse("请填写手机号码和新密码");
        if (Store.first("users", "mobile", mobile) == null) return refuse("该手机号未注册");
        if (!codeMatches(mobile, Store.str(t.get("code")).trim())) return refuse("验证码错误");
        Store.update("users", Store.where("mobile", mobile), u -> u.put("password", password));
        Store.remove("smscodes", Store.where("mobile", mobile));
        return xdn("0", "密码已重置");
    }

    /**
     * Change of password: the user by username or mobile, proved by the old password (oldpassword) or by the
     * mobile's code (code); password is the new one.
     */
    private static Object updatePwd(Req req) {
        Map<String, Object> t = token(req);
        if (t == null) return refuse("请求无效");
        String name = Store.str(t.get("username")).trim();
        String mobile = Store.str(t.get("mobile")).trim();
        String password = Store.str(t.get("password"));
        Map<String, Object> user = !name.isEmpty() ? Store.first("users", "username", name) : Store.first("users", "mobile", mobile);
        if (user == null) return refuse("用户不存在");
        if (password.isEmpty()) return refuse("请输入新密码");
        String userMobile = Store.str(user.get("mobile"));
        if (t.containsKey("oldpassword")) {
            if (!Store.str(user.get("password")).equals(Store.str(t.get("oldpassword")))) return refuse("原密码错误");
        } else if (!codeMatches(userMobile, Store.str(t.get("code")).trim())) {
            return refuse("验证码错误");
        }
        Store.update("users", Store.where("userid", user.get("userid")), u -> u.put("password", password));
        Store.remove("smscodes", Store.where("mobile", userMobile));
        return xdn("0", "密码修改成功");
    }

    private static Object regions() {
        Map<String, Object> m = new LinkedHashMap<>();
        java.util.List<Map<String, Object>> list = new java.util.ArrayList<>();
        for (Map<String, Object> r : Store.all("regions")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("code", Store.str(r.get("code")));
            item.put("name", Store.str(r.get("name")));
            list.add(item);
        }
        m.put("code", list.isEmpty() ? "1" : "0");
        m.put("msg", list.isEmpty() ? "暂无地区" : "");
        m.put("data", list);
        return m;
    }

    private static Object saveLoginInfo(Req req) {
        String userid = req.param("userid", "");
        if (Store.num(userid) == 0) return Reply.error("userid 无效");
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("userid", Store.num(userid));
        rec.put("username", req.param("username", ""));
        rec.put("password", req.param("password", ""));
        rec.put("nickname", req.param("nickname", ""));
        rec.put("time", System.currentTimeMillis() / 1000);
        Store.remove("logininfo", Store.where("userid", userid));
        Store.insert("logininfo", null, rec);
        return Reply.ok();
    }

    private static void outbox(String mobile, String content) {
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("id", null);
        rec.put("mobile", mobile);
        rec.put("content", content);
        rec.put("time", System.currentTimeMillis() / 1000);
        Store.insert("smsoutbox", "id", rec);
    }

    /**
     * SMS web service "Send": jsonString = {"ReceivePhoneNumber", "Content", ...}. The message goes to the
     * outbox; the answer text holds "success" when it was taken (what the callers look for).
     */
    private static String sendSms(Map<String, String> params) {
        Map<String, Object> msg;
        try {
            msg = Json.parseObject(params.getOrDefault("jsonString", ""));
        } catch (RuntimeException e) {
            return Json.write(Reply.ret("fail", "msg", "jsonString 无效"));
        }
        String mobile = Store.str(msg.get("ReceivePhoneNumber")).trim();
        String content = Store.str(msg.get("Content"));
        if (!isMobile(mobile)) return Json.write(Reply.ret("fail", "msg", "手机号码无效"));
        if (content.isEmpty()) return Json.write(Reply.ret("fail", "msg", "短信内容为空"));
        outbox(mobile, content);
        return Json.write(Reply.ret("success", "mobile", mobile));
    }
}
