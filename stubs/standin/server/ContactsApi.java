/*
 * Serves the friend, department, IM group, to-do answer and group folder requests from the store's
 * collections, building "<xns=..><cmd=..>" packet strings through Packets and pushing each change
 * to the other users concerned through ImPush; a group whose groupfilespace is empty is given 100
 * MB.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server, contacts part: IContactsResource (friend groups, friends, departments, IM groups and their
 * members, search, friend requests, phone-book invitations, push client ids), IGroupResource (join, invite,
 * create, roles, member card, group info, exit/disband), the answers to friend/join/invite requests of
 * IToDoResource (v3/user/invitationResult, v3/group/joinResult, v3/group/invitationResult, PUT
 * v2/bulletin/ignore/{msgid}) and the group file space listing of IDownFile (GET v2/group/file, folders, used
 * space, delete). Answers are "<xns=..><cmd=..>" packets where the app feeds them to its packet handlers.
 *
 * Collections (store.json):
 *   imgroups      groupid, groupname, groupcreator (user id), grouptime, grouptype, groupbulletin, grouptheme,
 *                 groupheader (built-in picture number), groupprovince, groupcity, groupimage, isShow,
 *                 groupfilespace (bytes)
 *   groupmembers  groupid, userid, membertype ("creator", "manager" or "normal"), membername, memberemail,
 *                 membermobile, memberremark
 *   bulletins     the to-do items the requests make: uid, touid (who answers), fromuid, fromusername, groupid,
 *                 type (1 friend request, 4 request to join a group, 5 invitation into a group), title, msg,
 *                 data (type 1: the friend group the asker puts the new friend in), time, result (0 open;
 *                 type 1: 1 accepted / 2 refused; type 4: 3 / 4; type 5: 5 / 6; 7 ignored)
 *   groupfolders  fileid (from the groupfiles id counter), groupid, userid, filename, path, parentid, time
 *   invites       userid, mobile, time (phone-book invitations)
 *   pushclients   userid, clientid
 * It reads users, friendgroups, friends, departs, departmembers and groupfiles (files of the group space).
 * The changes that the app learns of by IM commands (MyApplication.FetchCmdMsg) are pushed through ImPush:
 * invitation (a new to-do item), addFriend, createGroup, addMember, setManager, updateMemberInfo,
 * updateGroupInfo, exitGroup and deleteGroup.
 */
final class ContactsApi {

    private static final long GROUP_SPACE = 100L * 1024 * 1024;

    private ContactsApi() {
    }

    static void register() {
        // friends and friend groups
        StandInServer.get("v1/userGroup", ContactsApi::fetchUserGroup);
        StandInServer.get("v1/userFriend/search", ContactsApi::searchFriend);
        StandInServer.get("v1/userFriend/{id}", ContactsApi::fetchUserFriend);
        StandInServer.post("v3/user/invitation", ContactsApi::inviteFriend);
        StandInServer.post("v3/user/invitationResult", ContactsApi::friendResult);
        StandInServer.post("v1/invite", ContactsApi::invitePhone);
        StandInServer.put("v2/user/getuiinfo", ContactsApi::updateClientId);
        // departments
        StandInServer.get("v2/department", ContactsApi::fetchDepart);
        StandInServer.get("v2/department/item/{id}", ContactsApi::fetchDepartMember);
        // IM groups
        StandInServer.get("v1/group", ContactsApi::fetchGroups);
        StandInServer.post("v1/group", ContactsApi::addGroup);
        StandInServer.get("v1/group/search", ContactsApi::searchGroup);
        StandInServer.get("v1/group/groupRank", ContactsApi::groupRank);
        StandInServer.get("v1/group/members", ContactsApi::fetchGroupMembers);
        StandInServer.get("v1/group/members/{id}", ContactsApi::fetchGroupMember);
        StandInServer.get("v1/group/{id}", ContactsApi::fetchGroupInfo);
        StandInServer.post("v3/group/creat", ContactsApi::fastCreateGroup);
        StandInServer.post("v3/group/join", ContactsApi::joinGroup);
        StandInServer.post("v3/group/joinResult", ContactsApi::joinResult);
        StandInServer.post("v3/group/invitationMember", ContactsApi::inviteMember);
        StandInServer.post("v3/group/invitationResult", ContactsApi::invitationResult);
        StandInServer.get("v3/group/setManager", ContactsApi::setManager);
        StandInServer.put("v3/group/updateMemberInfo", ContactsApi::updateMemberInfo);
        StandInServer.put("v3/group/updateGroupInfo", ContactsApi::updateGroupInfo);
        StandInServer.get("v3/group/exitGroup", ContactsApi::exitGroup);
        StandInServer.put("v2/bulletin/ignore/{msgid}", ContactsApi::ignore);
        // group file space
        StandInServer.get("v2/group/file", ContactsApi::fetchGroupFiles);
        StandInServer.get("v2/group/file/used/{groupid}", ContactsApi::groupUsed);
        StandInServer.post("v2/group/file/{id}", ContactsApi::addGroupFolder);
        StandInServer.delete("v2/group/file", ContactsApi::deleteGroupFile);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- friends

    /** GET v1/userGroup userid: the user's friend groups (0 and 1 too, which the app merges into its built-in ones). */
    private static Object fetchUserGroup(Req req) {
        long uid = req.longParam("userid", 0);
        List<String> out = new ArrayList<>();
        for (Map<String, Object> g : Store.find("friendgroups", Store.where("userid", uid))) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("groupid", g.get("groupid"));
            f.put("groupname", g.get("groupname"));
            out.add(Packets.of("XNS_IM", "GROUP_ITEM", f));
        }
        return Reply.list(out);
    }

    /** GET v1/userFriend/{id}: the user's friends, each with the friend group it sits in. */
    private static Object fetchUserFriend(Req req) {
        long uid = Store.num(req.param("id"));
        List<String> out = new ArrayList<>();
        for (Map<String, Object> link : Store.find("friends", Store.where("userid", uid))) {
            Map<String, Object> u = UserApi.user(link.get("friendid"));
            if (u == null) continue;
            Map<String, Object> f = UserApi.packetFields(u);
            f.put("groupid", link.get("groupid"));
            out.add(Packets.of("XNS_IM", "USER_ITEM", f));
        }
        return Reply.list(out);
    }

    private static boolean isFriend(long owner, long friend) {
        return Store.first("friends", r -> Store.num(r.get("userid")) == owner && Store.num(r.get("friendid")) == friend) != null;
    }

    /**
     * GET v1/userFriend/search username, startrow, rowcount, userid: users whose account, nickname, real name or
     * mobile holds the key (every user when there is no key), the asker left out; one page.
     */
    private static Object searchFriend(Req req) {
        String key = req.param("username", "").trim();
        long self = req.longParam("userid", 0);
        List<String> hits = new ArrayList<>();
        for (Map<String, Object> u : Store.all("users")) {
            if (Store.num(u.get("userid")) == self) continue;
            if (key.isEmpty() || Store.str(u.get("username")).contains(key) || Store.str(u.get("nickname")).contains(key)
                    || Store.str(u.get("realname")).contains(key) || Store.str(u.get("mobile")).contains(key)) {
                hits.add(Packets.of("XNS_IM", "SEARCH_FRIEND", UserApi.packetFields(u)));
            }
        }
        return Reply.list(Paging.page(hits, req));
    }

    /**
     * POST v3/user/invitation ssid, name, message, userid, group: a friend request to userid (a to-do of type 1);
     * an open request of the same asker is renewed rather than doubled.
     */
    private static Object inviteFriend(Req req) {
        long from = req.userId();
        long to = req.longParam("userid", 0);
        Map<String, Object> asker = UserApi.user(from);
        if (asker == null || UserApi.user(to) == null) return Reply.error("用户不存在");
        if (from == to) return Reply.error("不能添加自己为好友");
        if (isFriend(from, to)) return Reply.ret("exist");
        String msg = req.param("message", "");
        String group = Store.str(req.longParam("group", 0));
        int n = Store.update("bulletins", r -> openItem(r, 1, from, to, 0), r -> {
            r.put("msg", msg);
            r.put("data", group);
            r.put("time", now());
        });
        if (n == 0) {
            Map<String, Object> b = todo(1, from, to, 0, "好友申请", msg);
            b.put("data", group);
            ImPush.toDo(Store.insert("bulletins", "uid", b));
        }
        return Reply.ok();
    }

    private static boolean openItem(Map<String, Object> r, int type, long from, long to, long groupid) {
        return Store.num(r.get("type")) == type && Store.num(r.get("fromuid")) == from && Store.num(r.get("touid")) == to
                && Store.num(r.get("groupid")) == groupid && Store.num(r.get("result")) == 0;
    }

    private static Map<String, Object> todo(int type, long from, long to, long groupid, String title, String msg) {
        Map<String, Object> asker = UserApi.user(from);
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("uid", null);
        b.put("touid", to);
        b.put("fromuid", from);
        b.put("fromusername", asker == null ? "" : asker.get("nickname"));
        b.put("groupid", groupid);
        b.put("type", type);
        b.put("title", title);
        b.put("msg", msg);
        b.put("data", "");
        b.put("time", now());
        b.put("result", 0);
        b.put("userheader", asker == null ? 0 : Store.num(asker.get("userheader")));
        b.put("headerphoto", asker == null ? 0 : Store.num(asker.get("headerphoto")));
        return b;
    }

    /** Sets the result of the open to-do items that match (all of them: a request may have been sent twice). */
    private static int answer(int type, long from, long to, long groupid, int result) {
        return Store.update("bulletins", r -> openItem(r, type, from, to, groupid), r -> r.put("result", result));
    }

    private static void link(long owner, long friend, long groupid) {
        if (isFriend(owner, friend)) {
            // a temporary friend (group 陌生人) becomes a friend in the given group
            Store.update("friends", r -> Store.num(r.get("userid")) == owner && Store.num(r.get("friendid")) == friend,
                    r -> r.put("groupid", groupid));
            return;
        }
        Map<String, Object> l = new LinkedHashMap<>();
        l.put("userid", owner);
        l.put("friendid", friend);
        l.put("groupid", groupid);
        Store.insert("friends", null, l);
    }

    private static long ownGroupOrDefault(long owner, long groupid) {
        if (groupid <= 1) return 0;
        return Store.first("friendgroups", r -> Store.num(r.get("userid")) == owner && Store.num(r.get("groupid")) == groupid) != null ? groupid : 0;
    }

    /**
     * POST v3/user/invitationResult userid (the asker), type (1 accept, 0 refuse), name, ssid: answers the open
     * friend request. Accepting makes both friends (the asker keeps the new friend in the group chosen when
     * asking) and answers the asker's USER_ITEM packet; refusing answers an empty array.
     */
    private static Object friendResult(Req req) {
        long me = req.userId();
        long asker = req.longParam("userid", 0);
        Map<String, Object> u = UserApi.user(asker);
        if (u == null || UserApi.user(me) == null) return Reply.error("用户不存在");
        boolean accept = req.longParam("type", 0) == 1;
        Map<String, Object> item = Store.first("bulletins", r -> openItem(r, 1, asker, me, 0));
        answer(1, asker, me, 0, accept ? 1 : 2);
        List<String> out = new ArrayList<>();
        if (!accept) return out;
        long askerGroup = item == null ? 0 : ownGroupOrDefault(asker, Store.num(item.get("data")));
        link(me, asker, 0);
        link(asker, me, askerGroup);
        Map<String, Object> f = UserApi.packetFields(u);
        f.put("groupid", 0);
        out.add(Packets.of("XNS_IM", "USER_ITEM", f));
        Map<String, Object> mine = UserApi.packetFields(UserApi.user(me));
        mine.put("groupid", askerGroup);
        ImPush.command(me, asker, "addFriend", Packets.of("XNS_IM", "USER_ITEM", mine));
        return out;
    }

    /** POST v1/invite ssid, mobile: an SMS invitation of a phone-book contact, kept in invites. */
    private static Object invitePhone(Req req) {
        long uid = req.userId();
        String mobile = req.param("mobile", "").trim();
        if (UserApi.user(uid) == null) return Reply.error("用户不存在");
        if (mobile.isEmpty()) return Reply.error("手机号为空");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userid", uid);
        r.put("mobile", mobile);
        r.put("time", now());
        Store.insert("invites", null, r);
        return Reply.ok();
    }

    /** PUT v2/user/getuiinfo ssid, clientid: the push client id of the user. */
    private static Object updateClientId(Req req) {
        long uid = req.userId();
        String clientid = req.param("clientid", "");
        if (UserApi.user(uid) == null) return Reply.error("用户不存在");
        if (Store.update("pushclients", Store.where("userid", uid), r -> r.put("clientid", clientid)) == 0) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("userid", uid);
            r.put("clientid", clientid);
            Store.insert("pushclients", null, r);
        }
        return Reply.ok();
    }

    // ---------------------------------------------------------------- departments

    private static List<String> departContent(long departid) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> d : Store.find("departs", Store.where("parentid", departid))) {
            out.add(Packets.of("XNS_DEPART", "DEPART_ITEM", d));
        }
        for (Map<String, Object> m : Store.find("departmembers", Store.where("departid", departid))) {
            Map<String, Object> u = UserApi.user(m.get("userid"));
            if (u == null) continue;
            Map<String, Object> f = UserApi.packetFields(u);
            f.put("departid", departid);
            out.add(Packets.of("XNS_DEPART", "DEPART_MEMBER_ITEM", f));
        }
        return out;
    }

    /**
     * GET v2/department userid: the organisation the user works in (the top department above the user's
     * departments): its departments and its own members.
     */
    private static Object fetchDepart(Req req) {
        long uid = req.longParam("userid", 0);
        Set<Long> roots = new LinkedHashSet<>();
        for (Map<String, Object> m : Store.find("departmembers", Store.where("userid", uid))) {
            long id = Store.num(m.get("departid"));
            for (int guard = 0; guard < 100; guard++) {
                Map<String, Object> d = Store.first("departs", "departid", id);
                if (d == null || Store.num(d.get("parentid")) == 0) break;
                id = Store.num(d.get("parentid"));
            }
            roots.add(id);
        }
        List<String> out = new ArrayList<>();
        for (long root : roots) out.addAll(departContent(root));
        return Reply.list(out);
    }

    /** GET v2/department/item/{id}: the department's sub-departments and members. */
    private static Object fetchDepartMember(Req req) {
        return Reply.list(departContent(Store.num(req.param("id"))));
    }

    // ---------------------------------------------------------------- IM groups

    static Map<String, Object> group(Object groupid) {
        return Store.first("imgroups", "groupid", groupid);
    }

    static Map<String, Object> member(long groupid, long userid) {
        return Store.first("groupmembers", r -> Store.num(r.get("groupid")) == groupid && Store.num(r.get("userid")) == userid);
    }

    private static boolean canManage(long groupid, long userid) {
        Map<String, Object> m = member(groupid, userid);
        if (m == null) return false;
        String type = Store.str(m.get("membertype"));
        return type.equals("creator") || type.equals("manager");
    }

    private static long used(long groupid) {
        long used = 0;
        for (Map<String, Object> f : Store.find("groupfiles", Store.where("groupid", groupid))) used += Store.num(f.get("size"));
        return used;
    }

    /** The group as the packet fields PopCmdPacketToImsGroupInfo reads. */
    private static Map<String, Object> groupFields(Map<String, Object> g) {
        Map<String, Object> f = new LinkedHashMap<>(g);
        Map<String, Object> creator = UserApi.user(g.get("groupcreator"));
        f.put("groupusername", creator == null ? "" : creator.get("username"));
        if (Store.str(f.get("groupfilespace")).isEmpty()) f.put("groupfilespace", GROUP_SPACE);
        f.put("groupfileused", used(Store.num(g.get("groupid"))));
        f.put("membercount", Store.find("groupmembers", Store.where("groupid", g.get("groupid"))).size());
        return f;
    }

    private static Map<String, Object> memberFields(Map<String, Object> m) {
        Map<String, Object> u = UserApi.user(m.get("userid"));
        if (u == null) return null;
        Map<String, Object> f = UserApi.packetFields(u);
        f.put("groupid", m.get("groupid"));
        for (String k : new String[]{"membertype", "membername", "memberemail", "membermobile", "memberremark"}) {
            f.put(k, Store.str(m.get(k)));
        }
        return f;
    }

    /** GET v1/group userid: the groups the user is a member of. */
    private static Object fetchGroups(Req req) {
        long uid = req.longParam("userid", 0);
        List<String> out = new ArrayList<>();
        for (Map<String, Object> m : Store.find("groupmembers", Store.where("userid", uid))) {
            Map<String, Object> g = group(m.get("groupid"));
            if (g != null) out.add(Packets.of("XNS_GROUP", "GROUP_ITEM", groupFields(g)));
        }
        return Reply.list(out);
    }

    /** GET v1/group/{id}: the group's base info (FETCH_GROUP_BASEINFO); an empty array when there is none. */
    private static Object fetchGroupInfo(Req req) {
        Map<String, Object> g = group(req.param("id"));
        List<String> out = new ArrayList<>();
        if (g != null) out.add(Packets.of("XNS_GROUP", "FETCH_GROUP_BASEINFO", groupFields(g)));
        return out;
    }

    /** GET v1/group/members groupid: the members (GROUP_MEMBER_ITEM: the user and the member card). */
    private static Object fetchGroupMembers(Req req) {
        long gid = req.longParam("groupid", 0);
        List<String> out = new ArrayList<>();
        for (Map<String, Object> m : Store.find("groupmembers", Store.where("groupid", gid))) {
            Map<String, Object> f = memberFields(m);
            if (f != null) out.add(Packets.of("XNS_GROUP", "GROUP_MEMBER_ITEM", f));
        }
        return Reply.list(out);
    }

    /** GET v1/group/members/{id} groupid: one member. */
    private static Object fetchGroupMember(Req req) {
        Map<String, Object> m = member(req.longParam("groupid", 0), Store.num(req.param("id")));
        List<String> out = new ArrayList<>();
        Map<String, Object> f = m == null ? null : memberFields(m);
        if (f != null) out.add(Packets.of("XNS_GROUP", "GROUP_MEMBER_ITEM", f));
        return Reply.list(out);
    }

    private static List<String> groupList(List<Map<String, Object>> groups, String cmd, Req req) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> g : Paging.page(groups, req)) out.add(Packets.of("XNS_GROUP", cmd, groupFields(g)));
        return out;
    }

    /** GET v1/group/search username (the key), startrow, rowcount: groups whose name or number holds the key. */
    private static Object searchGroup(Req req) {
        String key = req.param("username", "").trim();
        List<Map<String, Object>> hits = Store.find("imgroups", g -> key.isEmpty()
                || Store.str(g.get("groupname")).contains(key) || Store.str(g.get("groupid")).equals(key));
        return Reply.list(groupList(hits, "SEARCH_GROUP", req));
    }

    /** GET v1/group/groupRank startrow, rowcount: groups by member count, largest first. */
    private static Object groupRank(Req req) {
        List<Map<String, Object>> all = Store.all("imgroups");
        all.sort(Comparator.comparingInt((Map<String, Object> g) -> -Store.find("groupmembers", Store.where("groupid", g.get("groupid"))).size()));
        return Reply.list(groupList(all, "FETCH_GROUP_RANK", req));
    }

    private static Map<String, Object> newGroup(long creator, String name, long type, String bulletin, String theme,
                                                String province, String city, long header) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("groupid", null);
        g.put("groupname", name);
        g.put("groupcreator", creator);
        g.put("grouptime", now());
        g.put("grouptype", type);
        g.put("groupbulletin", bulletin);
        g.put("grouptheme", theme);
        g.put("groupheader", header);
        g.put("groupprovince", province);
        g.put("groupcity", city);
        g.put("groupimage", "");
        g.put("isShow", "1");
        g.put("groupfilespace", GROUP_SPACE);
        g = Store.insert("imgroups", "groupid", g);
        addMember(Store.num(g.get("groupid")), creator, "creator");
        return g;
    }

    private static void addMember(long groupid, long userid, String type) {
        if (member(groupid, userid) != null) return;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("groupid", groupid);
        m.put("userid", userid);
        m.put("membertype", type);
        m.put("membername", "");
        m.put("memberemail", "");
        m.put("membermobile", "");
        m.put("memberremark", "");
        Store.insert("groupmembers", null, m);
    }

    /**
     * POST v1/group userid, groupname, grouptype, groupbulletin, grouptheme, groupprovince, groupcity,
     * groupheader: a new group with the user as its creator; answers its GROUP_ITEM packet.
     */
    private static Object addGroup(Req req) {
        long uid = req.longParam("userid", 0);
        String name = req.param("groupname", "").trim();
        if (UserApi.user(uid) == null) return Reply.error("用户不存在");
        if (name.isEmpty()) return Reply.error("群名称为空");
        Map<String, Object> g = newGroup(uid, name, req.longParam("grouptype", 0), req.param("groupbulletin", ""),
                req.param("grouptheme", ""), req.param("groupprovince", ""), req.param("groupcity", ""),
                req.longParam("groupheader", 0));
        List<String> out = new ArrayList<>();
        out.add(Packets.of("XNS_GROUP", "GROUP_ITEM", groupFields(g)));
        ImPush.toMembers(Store.num(g.get("groupid")), uid, "createGroup", ImPush.json("groupInfo", out.get(0)));
        return out;
    }

    private static List<Long> ids(String csv) {
        List<Long> out = new ArrayList<>();
        for (String s : csv.split(",")) {
            long id = Store.num(s.trim());
            if (id > 0 && !out.contains(id)) out.add(id);
        }
        return out;
    }

    /**
     * POST v3/group/creat userids (the creator first), groupname, ssid: a group of the ssid user holding the
     * listed users; answers its GROUP_ITEM packet.
     */
    private static Object fastCreateGroup(Req req) {
        long uid = req.userId();
        String name = req.param("groupname", "").trim();
        if (UserApi.user(uid) == null) return Reply.error("用户不存在");
        if (name.isEmpty()) return Reply.error("群名称为空");
        Map<String, Object> g = newGroup(uid, name, 0, "", "", "", "", 0);
        long gid = Store.num(g.get("groupid"));
        for (long id : ids(req.param("userids", ""))) {
            if (UserApi.user(id) != null) addMember(gid, id, "normal");
        }
        List<String> out = new ArrayList<>();
        out.add(Packets.of("XNS_GROUP", "GROUP_ITEM", groupFields(g)));
        ImPush.toMembers(gid, uid, "createGroup", ImPush.json("groupInfo", out.get(0)));
        return out;
    }

    /** Tells the group's members, the new one too, that the user joined (addMember with the group's packet). */
    private static void memberAdded(long groupid, long from, long userid) {
        String group = Packets.of("XNS_GROUP", "GROUP_ITEM", groupFields(group(groupid)));
        ImPush.toMembers(groupid, from, "addMember", ImPush.json("userid", Store.str(userid), "groupInfo", group));
    }

    /**
     * POST v3/group/join groupid, groupname, username, ssid, remark: a request to join (a to-do of type 4 for the
     * group's creator); "exist" when the user is a member already, "not exist" when there is no such group.
     */
    private static Object joinGroup(Req req) {
        long uid = req.userId();
        long gid = req.longParam("groupid", 0);
        Map<String, Object> g = group(gid);
        if (g == null) return Reply.ret("not exist");
        if (UserApi.user(uid) == null) return Reply.error("用户不存在");
        if (member(gid, uid) != null) return Reply.ret("exist");
        long creator = Store.num(g.get("groupcreator"));
        String msg = req.param("remark", "");
        int n = Store.update("bulletins", r -> openItem(r, 4, uid, creator, gid), r -> {
            r.put("msg", msg);
            r.put("time", now());
        });
        if (n == 0) ImPush.toDo(Store.insert("bulletins", "uid", todo(4, uid, creator, gid, "申请加入群：" + Store.str(g.get("groupname")), msg)));
        return Reply.ok();
    }

    /**
     * POST v3/group/joinResult userid (the asker), groupid, uid, type (1 accept, 0 refuse), username, groupname,
     * ssid: answers the request to join; only the group's creator or a manager may.
     */
    private static Object joinResult(Req req) {
        long me = req.userId();
        long asker = req.longParam("userid", 0);
        long gid = req.longParam("groupid", 0);
        Map<String, Object> g = group(gid);
        if (g == null) return Reply.ret("not exist");
        if (!canManage(gid, me)) return Reply.error("无权处理该申请");
        boolean accept = req.longParam("type", 0) == 1;
        long creator = Store.num(g.get("groupcreator"));
        answer(4, asker, creator, gid, accept ? 3 : 4);
        if (accept && UserApi.user(asker) != null) {
            addMember(gid, asker, "normal");
            memberAdded(gid, me, asker);
        }
        return Reply.ok();
    }

    /**
     * POST v3/group/invitationMember userids, groupid, groupname, username, ssid: invitations (to-do items of
     * type 5) to the listed users who are not members yet; only members may invite.
     */
    private static Object inviteMember(Req req) {
        long me = req.userId();
        long gid = req.longParam("groupid", 0);
        Map<String, Object> g = group(gid);
        if (g == null) return Reply.ret("not exist");
        if (member(gid, me) == null) return Reply.error("您不在该群中");
        int n = 0;
        for (long id : ids(req.param("userids", ""))) {
            if (UserApi.user(id) == null || member(gid, id) != null) continue;
            if (Store.first("bulletins", r -> openItem(r, 5, me, id, gid)) == null) {
                ImPush.toDo(Store.insert("bulletins", "uid", todo(5, me, id, gid, "邀请您加入群：" + Store.str(g.get("groupname")),
                        Store.str(UserApi.user(me).get("nickname")) + "邀请您加入群" + Store.str(g.get("groupname")))));
            }
            n++;
        }
        return n > 0 ? Reply.ok() : Reply.error("没有可邀请的用户");
    }

    /**
     * POST v3/group/invitationResult userid (who invited), groupid, uid, type (1 accept, 0 refuse), username,
     * groupname, ssid: answers the invitation; accepting makes the ssid user a member.
     */
    private static Object invitationResult(Req req) {
        long me = req.userId();
        long inviter = req.longParam("userid", 0);
        long gid = req.longParam("groupid", 0);
        boolean accept = req.longParam("type", 0) == 1;
        if (group(gid) == null) {
            answer(5, inviter, me, gid, 6);
            return Reply.ret("not exist");
        }
        answer(5, inviter, me, gid, accept ? 5 : 6);
        if (accept) {
            addMember(gid, me, "normal");
            memberAdded(gid, me, me);
        }
        return Reply.ok();
    }

    /** PUT v2/bulletin/ignore/{msgid} ssid: the user's to-do item is ignored (result 7). */
    private static Object ignore(Req req) {
        long me = req.userId();
        long msgid = Store.num(req.param("msgid"));
        int n = Store.update("bulletins", r -> Store.num(r.get("uid")) == msgid && Store.num(r.get("touid")) == me,
                r -> r.put("result", 7));
        return n > 0 ? Reply.ok() : Reply.error("待办不存在");
    }

    /** GET v3/group/setManager userid, groupid, isManager (1 or 0): a normal member becomes a manager or back. */
    private static Object setManager(Req req) {
        long uid = req.longParam("userid", 0);
        long gid = req.longParam("groupid", 0);
        Map<String, Object> m = member(gid, uid);
        if (m == null) return Reply.error("不是群成员");
        if (Store.str(m.get("membertype")).equals("creator")) return Reply.error("不能设置群主");
        String type = req.longParam("isManager", 0) == 1 ? "manager" : "normal";
        Store.update("groupmembers", r -> Store.num(r.get("groupid")) == gid && Store.num(r.get("userid")) == uid,
                r -> r.put("membertype", type));
        ImPush.toMembers(gid, uid, "setManager", ImPush.json("userid", Store.str(uid), "groupid", Store.str(gid), "type", type));
        return Reply.ok();
    }

    /** PUT v3/group/updateMemberInfo key (name, email, mobile, remark), value, ssid, groupid: the user's card. */
    private static Object updateMemberInfo(Req req) {
        long me = req.userId();
        long gid = req.longParam("groupid", 0);
        String key = req.param("key", "");
        if (!key.equals("name") && !key.equals("email") && !key.equals("mobile") && !key.equals("remark")) {
            return Reply.error("不能修改的资料：" + key);
        }
        String value = req.param("value", "");
        int n = Store.update("groupmembers", r -> Store.num(r.get("groupid")) == gid && Store.num(r.get("userid")) == me,
                r -> r.put("member" + key, value));
        if (n == 0) return Reply.error("不是群成员");
        ImPush.toMembers(gid, me, "updateMemberInfo", ImPush.json("id", ServicesApi.map("groupid", gid), "groupmember" + key, value));
        return Reply.ok();
    }

    /**
     * PUT v3/group/updateGroupInfo key, value, groupid, ssid: the group's name, bulletin, introduction or region;
     * only its creator or a manager may change them.
     */
    private static Object updateGroupInfo(Req req) {
        long me = req.userId();
        long gid = req.longParam("groupid", 0);
        String key = req.param("key", "");
        String value = req.param("value", "");
        if (group(gid) == null) return Reply.ret("not exist");
        if (!key.equals("groupname") && !key.equals("groupbulletin") && !key.equals("grouptheme")
                && !key.equals("groupprovince") && !key.equals("groupcity")) {
            return Reply.error("不能修改的资料：" + key);
        }
        if (key.equals("groupname") && value.trim().isEmpty()) return Reply.error("群名称为空");
        if (!canManage(gid, me)) return Reply.error("只有群主和管理员可以修改");
        Store.update("imgroups", Store.where("groupid", gid), r -> r.put(key, value));
        Map<String, Object> g = group(gid);
        ImPush.toMembers(gid, me, "updateGroupInfo", ImPush.json("groupid", gid, "groupname", Store.str(g.get("groupname")),
                "grouptype", Store.num(g.get("grouptype")), "groupprovince", Store.str(g.get("groupprovince")),
                "groupcity", Store.str(g.get("groupcity")), "groupbulletin", Store.str(g.get("groupbulletin")),
                "grouptheme", Store.str(g.get("grouptheme"))));
        return Reply.ok();
    }

    /**
     * GET v3/group/exitGroup userid, groupid, isCreate: isCreate 1 disbands the group (only its creator may:
     * the group, its members, its open to-do items and its file space go); 0 takes the member out (the creator
     * can't leave, he disbands).
     */
    private static Object exitGroup(Req req) {
        long uid = req.longParam("userid", 0);
        long gid = req.longParam("groupid", 0);
        Map<String, Object> g = group(gid);
        if (g == null) return Reply.ret("not exist");
        boolean creator = Store.num(g.get("groupcreator")) == uid;
        if (req.longParam("isCreate", 0) == 1) {
            if (!creator) return Reply.error("只有群主可以解散群");
            ImPush.toMembers(gid, uid, "deleteGroup", ImPush.json("groupid", Store.str(gid)));
            Store.remove("imgroups", Store.where("groupid", gid));
            Store.remove("groupmembers", Store.where("groupid", gid));
            Store.remove("bulletins", r -> Store.num(r.get("groupid")) == gid && Store.num(r.get("result")) == 0);
            Store.remove("groupfolders", Store.where("groupid", gid));
            Store.remove("groupfiles", r -> {
                boolean of = Store.num(r.get("groupid")) == gid;
                if (of) Store.removeBlob("groupfile/" + Store.str(r.get("fileid")));
                return of;
            });
            return Reply.ok();
        }
        if (creator) return Reply.error("群主不能退出群，只能解散");
        int n = Store.remove("groupmembers", r -> Store.num(r.get("groupid")) == gid && Store.num(r.get("userid")) == uid);
        if (n == 0) return Reply.error("不是群成员");
        ImPush.toMembers(gid, uid, "exitGroup", ImPush.json("userid", Store.str(uid), "groupid", Store.str(gid)));
        return Reply.ok();
    }

    // ---------------------------------------------------------------- group file space

    private static String userName(Object userid) {
        Map<String, Object> u = UserApi.user(userid);
        return u == null ? "" : Store.str(u.get("nickname"));
    }

    /**
     * GET v2/group/file ssid, startrow, rowcount, groupid, parentid: one page of the folder's content, folders
     * first (filetype 1; "delete" 1 when the folder is empty), then files (filetype 0).
     */
    private static Object fetchGroupFiles(Req req) {
        long gid = req.longParam("groupid", 0);
        long parent = req.longParam("parentid", 0);
        List<String> out = new ArrayList<>();
        for (Map<String, Object> d : Store.find("groupfolders", r -> Store.num(r.get("groupid")) == gid && Store.num(r.get("parentid")) == parent)) {
            long id = Store.num(d.get("fileid"));
            boolean empty = Store.first("groupfolders", Store.where("parentid", id)) == null
                    && Store.first("groupfiles", r -> Store.num(r.get("groupid")) == gid && Store.num(r.get("parentid")) == id) == null;
            out.add(Packets.of(fileFields(d, 1, 0, empty)));
        }
        for (Map<String, Object> f : Store.find("groupfiles", r -> Store.num(r.get("groupid")) == gid && Store.num(r.get("parentid")) == parent)) {
            out.add(Packets.of(fileFields(f, 0, Store.num(f.get("size")), true)));
        }
        return Reply.list(Paging.page(out, req));
    }

    private static Map<String, Object> fileFields(Map<String, Object> r, int type, long length, boolean deletable) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("fileid", r.get("fileid"));
        f.put("groupid", r.get("groupid"));
        f.put("parentid", r.get("parentid"));
        f.put("filename", r.get("filename"));
        f.put("path", Store.str(r.get("path")));
        f.put("filetype", type);
        f.put("filelength", length);
        f.put("modifytime", Store.num(r.get("time")));
        f.put("userid", r.get("userid"));
        f.put("memberid", r.get("userid"));
        f.put("username", userName(r.get("userid")));
        f.put("delete", deletable ? 1 : 0);
        return f;
    }

    /** GET v2/group/file/used/{groupid}: the group's space and the bytes its files take. */
    private static Object groupUsed(Req req) {
        Map<String, Object> g = group(req.param("groupid"));
        if (g == null) return Reply.ret("not exist");
        long space = Store.str(g.get("groupfilespace")).isEmpty() ? GROUP_SPACE : Store.num(g.get("groupfilespace"));
        return Reply.ok("space", Store.str(space), "used", Store.str(used(Store.num(g.get("groupid")))));
    }

    /** POST v2/group/file/{id} (the ssid) path, groupid, parentid, folder: a new folder of a member. */
    private static Object addGroupFolder(Req req) {
        long uid = Store.num(req.param("id"));
        long gid = req.longParam("groupid", 0);
        long parent = req.longParam("parentid", 0);
        String name = req.param("folder", "").trim();
        if (group(gid) == null) return Reply.ret("not exist");
        if (member(gid, uid) == null) return Reply.error("您不在该群中");
        if (name.isEmpty()) return Reply.error("文件夹名称为空");
        if (Store.first("groupfolders", r -> Store.num(r.get("groupid")) == gid && Store.num(r.get("parentid")) == parent
                && Store.str(r.get("filename")).equalsIgnoreCase(name)) != null) {
            return Reply.ret("exist");
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("fileid", Store.nextId("groupfiles", "fileid"));
        d.put("groupid", gid);
        d.put("userid", uid);
        d.put("filename", name);
        d.put("path", req.param("path", ""));
        d.put("parentid", parent);
        d.put("time", now());
        Store.insert("groupfolders", null, d);
        return Reply.ok();
    }

    /**
     * DELETE v2/group/file ssid, uid (the file id), type (1 folder, 0 file), path, groupid, filename: an empty
     * folder, or a file, of the group; its owner, the creator or a manager may.
     */
    private static Object deleteGroupFile(Req req) {
        long me = req.userId();
        long gid = req.longParam("groupid", 0);
        long id = req.longParam("uid", 0);
        boolean folder = req.longParam("type", 0) == 1;
        String coll = folder ? "groupfolders" : "groupfiles";
        Map<String, Object> r = Store.first(coll, x -> Store.num(x.get("fileid")) == id && Store.num(x.get("groupid")) == gid);
        if (r == null) return Reply.error("文件不存在");
        if (Store.num(r.get("userid")) != me && !canManage(gid, me)) return Reply.error("无权删除");
        if (folder && (Store.first("groupfolders", Store.where("parentid", id)) != null
                || Store.first("groupfiles", x -> Store.num(x.get("groupid")) == gid && Store.num(x.get("parentid")) == id) != null)) {
            return Reply.ret("noempty");
        }
        Store.remove(coll, x -> Store.num(x.get("fileid")) == id && Store.num(x.get("groupid")) == gid);
        if (!folder) Store.removeBlob("groupfile/" + id);
        return Reply.ok();
    }
}
