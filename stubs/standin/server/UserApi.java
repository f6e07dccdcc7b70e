package standin.server;

import cn.jalvira.utils.Cmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server, users part: IUserResource (and IGroupResource.SetUserInfo, the same PUT v3/user).
 * The "ssid" parameter is the signed-in user's id. User answers are "<xns=XNS_IM><cmd=..>" packets with the
 * packet names ImsUserInfo reads; the password is never sent. A change of the user's info or picture is pushed
 * (ImPush) to those who have him as a friend: UpdateUserInfo, UpdateUserPicture, UpdateUserPhoto.
 */
final class UserApi {

    // the fields SetUserInfo may change
    private static final Set<String> EDITABLE = new HashSet<>(Arrays.asList(
            "nickname", "realname", "email", "gender", "birthday", "country", "province", "city", "region",
            "address", "telephone", "mobile", "site", "postalcode", "theme", "noteword", "company", "position",
            "companyAddress", "industry", "companyname"));

    // built-in friend groups of every user: 0 我的好友, 1 陌生人 (temporary friends)
    private static final long GROUP_STRANGERS = 1;
    private static final long FIRST_OWN_GROUP = 2;

    private UserApi() {
    }

    static void register() {
        StandInServer.get("v2/user/{uid}", UserApi::fetchUserInfo);
        StandInServer.put("v3/user", UserApi::setUserInfo);
        StandInServer.get("v3/user/friendToken", UserApi::friendToken);
        StandInServer.post("v1/login/rylogin", UserApi::login);
        StandInServer.post("v3/user/addTemp", UserApi::addTemp);
        StandInServer.delete("v3/user/friend", UserApi::deleteFriend);
        StandInServer.put("v3/user/updateFriendGroup", UserApi::updateFriendGroup);
        StandInServer.post("v3/user/addGroup", UserApi::addGroup);
        StandInServer.delete("v3/user/deleteGroup", UserApi::deleteGroup);
        StandInServer.put("v3/user/updateUserPicture", UserApi::updateUserPicture);
        StandInServer.put("v3/user/updatePhoto", UserApi::updatePhoto);
        StandInServer.get("v2/department/search", UserApi::searchDepartment);
    }

    static Map<String, Object> user(Object userid) {
        return Store.first("users", "userid", userid);
    }

    /** The friend groups every account has from the start: 0 我的好友 and 1 陌生人 (the app's built-in ones). */
    static void addBuiltInGroups(Object userid) {
        String[] names = {"我的好友", "陌生人"};
        for (int id = 0; id < names.length; id++) {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("groupid", id);
            g.put("userid", userid);
            g.put("groupname", names[id]);
            Store.insert("friendgroups", null, g);
        }
    }

    /** The user's picture: the uploaded photo when there is one, else the built-in header picture. */
    static String headerUrl(Map<String, Object> user) {
        if (!Store.str(user.get("icon")).isEmpty()) return Store.str(user.get("icon"));
        long photo = Store.num(user.get("headerphoto"));
        if (photo > 0) return Cmd.HttpUrl + "v1/image/headericon/" + Store.str(user.get("userid")) + "/" + photo;
        return Cmd.HttpBaseUrl + "header/" + Store.num(user.get("userheader")) + ".png";
    }

    /** The user as packet attributes: the record without password and icon, with the friend count. */
    static Map<String, Object> packetFields(Map<String, Object> user) {
        Map<String, Object> m = new LinkedHashMap<>(user);
        m.remove("password");
        m.remove("icon");
        m.put("friendcount", Store.find("friends", Store.where("userid", user.get("userid"))).size());
        return m;
    }

    /** GET v2/user/{uid}: one FETCH_USER_BASEINFO packet; an unknown user answers an empty array. */
    private static Object fetchUserInfo(Req req) {
        Map<String, Object> u = user(req.param("uid"));
        List<String> out = new ArrayList<>();
        if (u != null) out.add(Packets.of("XNS_IM", "FETCH_USER_BASEINFO", packetFields(u)));
        return out;
    }

    /** PUT v3/user key=value for the ssid user. */
    private static Object setUserInfo(Req req) {
        String key = req.param("key", "");
        String value = req.param("value", "");
        if (user(req.userId()) == null) return Reply.error("用户不存在");
        if (!EDITABLE.contains(key)) return Reply.error("不能修改的资料：" + key);
        Store.update("users", Store.where("userid", req.userId()), u -> u.put(key, value));
        ImPush.toFriendsOf(req.userId(), "UpdateUserInfo", ImPush.json(key, value));
        return Reply.ok();
    }

    /** GET v3/user/friendToken: the user's IM token, "0" when the user has none. */
    private static Object friendToken(Req req) {
        Map<String, Object> u = user(req.param("userid", ""));
        if (u == null) return Reply.error("用户不存在");
        String token = Store.str(u.get("token"));
        return Reply.ok("token", token.isEmpty() ? "0" : token);
    }

    /** POST v1/login/rylogin name, pwd: the user id and IM token. */
    private static Object login(Req req) {
        String name = req.param("name", "");
        Map<String, Object> u = Store.first("users", "username", name);
        if (u == null || !Store.str(u.get("password")).equals(req.param("pwd", ""))) return Reply.error("用户名或密码错误");
        return Reply.ok("userid", Store.str(u.get("userid")), "token", Store.str(u.get("token")));
    }

    private static Map<String, Object> friendLink(long owner, long friend) {
        return Store.first("friends", r -> Store.num(r.get("userid")) == owner && Store.num(r.get("friendid")) == friend);
    }

    /**
     * POST v3/user/addTemp: makes the user a temporary friend (group 陌生人) of the ssid user and answers the
     * friend's packet. An unknown user answers the execution error the caller turns to customer service.
     */
    private static Object addTemp(Req req) {
        long owner = req.userId();
        long friend = req.longParam("userid", 0);
        Map<String, Object> u = user(friend);
        if (u == null || user(owner) == null) return Reply.ret(Cmd.HttpResultExecution + ":java.lang.NullPointerException");
        Map<String, Object> link = friendLink(owner, friend);
        if (link == null) {
            link = new LinkedHashMap<>();
            link.put("userid", owner);
            link.put("friendid", friend);
            link.put("groupid", GROUP_STRANGERS);
            link = Store.insert("friends", null, link);
        }
        Map<String, Object> fields = packetFields(u);
        fields.put("groupid", link.get("groupid"));
        List<String> out = new ArrayList<>();
        out.add(Packets.of("XNS_IM", "USER_ITEM", fields));
        return out;
    }

    /** DELETE v3/user/friend userid, ssid. */
    private static Object deleteFriend(Req req) {
        long owner = req.userId();
        long friend = req.longParam("userid", 0);
        int n = Store.remove("friends", r -> Store.num(r.get("userid")) == owner && Store.num(r.get("friendid")) == friend);
        return n > 0 ? Reply.ok() : Reply.error("不是好友");
    }

    private static boolean ownsGroup(long owner, long groupid) {
        if (groupid == 0 || groupid == GROUP_STRANGERS) return true;
        return Store.first("friendgroups", r -> Store.num(r.get("userid")) == owner && Store.num(r.get("groupid")) == groupid) != null;
    }

    /** PUT v3/user/updateFriendGroup friendid, groupid, ssid: moves a friend to another of the user's groups. */
    private static Object updateFriendGroup(Req req) {
        long owner = req.userId();
        long friend = req.longParam("friendid", 0);
        long groupid = req.longParam("groupid", -1);
        if (!ownsGroup(owner, groupid)) return Reply.error("分组不存在");
        int n = Store.update("friends", r -> Store.num(r.get("userid")) == owner && Store.num(r.get("friendid")) == friend,
                r -> r.put("groupid", groupid));
        return n > 0 ? Reply.ok() : Reply.error("不是好友");
    }

    /** POST v3/user/addGroup ssid, groupname, groupid: groupid 0 makes a new group, else renames that one. */
    private static Object addGroup(Req req) {
        long owner = req.userId();
        String name = req.param("groupname", "").trim();
        long groupid = req.longParam("groupid", 0);
        if (user(owner) == null) return Reply.error("用户不存在");
        if (name.isEmpty()) return Reply.error("分组名称为空");
        if (groupid == 0) {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("groupid", Math.max(FIRST_OWN_GROUP, Store.nextId("friendgroups", "groupid")));
            g.put("userid", owner);
            g.put("groupname", name);
            g = Store.insert("friendgroups", null, g);
            return Reply.ok("groupid", g.get("groupid"));
        }
        int n = Store.update("friendgroups", r -> Store.num(r.get("userid")) == owner && Store.num(r.get("groupid")) == groupid,
                r -> r.put("groupname", name));
        return n > 0 ? Reply.ok("groupid", groupid) : Reply.error("分组不存在");
    }

    /** DELETE v3/user/deleteGroup groupid, ssid: only a group of the user's own that holds no friend. */
    private static Object deleteGroup(Req req) {
        long owner = req.userId();
        long groupid = req.longParam("groupid", 0);
        if (Store.first("friends", r -> Store.num(r.get("userid")) == owner && Store.num(r.get("groupid")) == groupid) != null) {
            return Reply.error("该分组下存在用户");
        }
        int n = Store.remove("friendgroups", r -> Store.num(r.get("userid")) == owner && Store.num(r.get("groupid")) == groupid);
        return n > 0 ? Reply.ok() : Reply.error("分组不存在");
    }

    /** PUT v3/user/updateUserPicture userheader, ssid: picks a built-in header picture. */
    private static Object updateUserPicture(Req req) {
        long header = req.longParam("userheader", -1);
        if (header < 0) return Reply.error("userheader 无效");
        int n = Store.update("users", Store.where("userid", req.userId()), u -> {
            u.put("userheader", header);
            u.put("headerphoto", 0);
        });
        if (n == 0) return Reply.error("用户不存在");
        ImPush.toFriendsOf(req.userId(), "UpdateUserPicture",
                Packets.of("XNS_IM", "SET_PICTURE", ServicesApi.map("fromuid", req.userId(), "userheader", header)));
        return Reply.ok();
    }

    /** PUT v3/user/updatePhoto ssid: the uploaded photo (POST v1/image/header) becomes the user's picture. */
    private static Object updatePhoto(Req req) {
        long uid = req.userId();
        if (Store.blob("header/" + uid) == null) return Reply.error("没有上传的头像");
        int n = Store.update("users", Store.where("userid", uid), u -> u.put("headerphoto", System.currentTimeMillis() / 1000));
        if (n == 0) return Reply.error("用户不存在");
        ImPush.toFriendsOf(uid, "UpdateUserPhoto",
                Packets.of("XNS_IM", "GET_HEADER_PHOTO", ServicesApi.map("fromuid", uid, "headerphoto", user(uid).get("headerphoto"))));
        return Reply.ok();
    }

    /**
     * GET v2/department/search ssid, key, startrow, rowcount: departments whose name holds the key
     * (DEPART_ITEM packets) then department members whose nickname, real name or user name holds it
     * (DEPART_MEMBER_ITEM packets: the user's fields and departid), one page of them.
     */
    private static Object searchDepartment(Req req) {
        String key = req.param("key", "").trim();
        List<String> hits = new ArrayList<>();
        for (Map<String, Object> d : Store.all("departs")) {
            if (Store.str(d.get("departname")).contains(key)) hits.add(Packets.of("XNS_DEPART", "DEPART_ITEM", d));
        }
        for (Map<String, Object> m : Store.all("departmembers")) {
            Map<String, Object> u = user(m.get("userid"));
            if (u == null) continue;
            if (Store.str(u.get("nickname")).contains(key) || Store.str(u.get("realname")).contains(key)
                    || Store.str(u.get("username")).contains(key)) {
                Map<String, Object> fields = packetFields(u);
                fields.put("departid", m.get("departid"));
                hits.add(Packets.of("XNS_DEPART", "DEPART_MEMBER_ITEM", fields));
            }
        }
        return Reply.list(Paging.page(hits, req));
    }
}
