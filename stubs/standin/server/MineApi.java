package standin.server;

import static standin.server.ServicesApi.map;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in server, Mine and To-do part: points (ICoinResource), the to-do inbox and pushed messages
 * (IToDoResource's bulletin, sysmsg and notice calls), the wallet's withdrawals (IMyWealth; the balance, v1/money,
 * is the services part's), the ticket list, ticket detail and ticket sign-in and the meeting favourites list (the
 * IMeetingResource calls of the ticket screens), project subscriptions (INewsResource's policyalert calls) and
 * the feedback form (IHomeResource.AddFeedback). The news alerts (policy subscriptions) are the home part's
 * (HomeApi); consulting service organisations and the orders are the services part's (ServicesApi).
 *
 * Collections of other parts that this part reads or adds to (their shapes are the owners'):
 *   bulletins       (contacts part) the to-do items: uid, touid (the owner), fromuid, fromusername, groupid, type,
 *                   title, msg, data, time, result (status), userheader, headerphoto[, remark]; listed and deleted
 *                   here.
 *   meetings, meetingtickets, meetingfavorites (media part): read; a sign-in sets a ticket's signin (1) and
 *                   signintime, a re-submission (PUT) its details and status.
 *   wallets         (services part) userid, sum: a withdrawal takes its amount off the balance.
 *   news            (home part) the news a project subscription matches (by title or tags).
 * Own collections (times are epoch seconds):
 *   coins           coinid, userid, project (what the points were for), type ("login" for the daily log-in
 *                   points, others as the project kind), value (negative when spent), time
 *   sysmsgs         msgid, userid (the receiver), title, intro, url, type ("msg" 系统推送, "notice" 订阅通知), time,
 *                   senduser, senduserid, delivered (1 once the receiver's app fetched it)
 *   encashments     getmoneyid, userid, getmoney, allmoney, remark, bankaccountholder, banknumber, bankname, mobile,
 *                   state (0 pending, 1 paid, 2 failed), enchashmentdate, transferdate
 *   policytypes     typeid, typename, centralid, localid (the project kinds of the project subscriptions)
 *   policyprojects  policyid, title, centralid, localid, time
 *   policyalerts    id, userid, policyid, title, addtime, readtime (matchnum counts the project's news after it)
 *   feedbacks       feedbackid, userid, product, feedback, phone, platform, time
 */
final class MineApi {

    private MineApi() {
    }

    static void register() {
        // points
        StandInServer.get("v2/jifen", MineApi::coinList);
        StandInServer.get("v2/jifen/tip", MineApi::coinTip);
        // to-do and pushed messages
        StandInServer.get("v2/bulletin", MineApi::todoList);
        StandInServer.delete("v2/bulletin/{msgid}", MineApi::todoDelete);
        StandInServer.get("v2/bulletin/count", MineApi::todoCount);
        StandInServer.get("v1/immsg", MineApi::sysMsgs);
        StandInServer.post("v1/sendnotice", MineApi::sendNotice);
        // wallet
        StandInServer.get("v1/redenvelope/getmoney", MineApi::encashmentList);
        StandInServer.get("v1/redenvelope/getmoney/{id}", MineApi::encashmentView);
        StandInServer.post("v1/redenvelope/getmoney", MineApi::encashmentAdd);
        // tickets and meeting favourites
        StandInServer.get("v1/meeting/ticket/list", MineApi::ticketList);
        StandInServer.get("v1/meeting/ticket/list/{id}", MineApi::ticketListOfMeeting);
        StandInServer.get("v1/meeting/ticket/signin", MineApi::ticketSignin);
        StandInServer.get("v1/meeting/ticket/signin/independent", MineApi::ticketSigninByMeetingCode);
        StandInServer.get("v1/meeting/ticket/{id}", MineApi::ticketPacket);
        StandInServer.put("v1/meeting/ticket/{id}", MineApi::ticketUpdate);
        StandInServer.get("v1/meeting/favorite", MineApi::meetingFavorites);
        // project subscriptions
        StandInServer.get("v1/policyalert", MineApi::policyAlerts);
        StandInServer.get("v1/policyalert/recommend", MineApi::policyAlertRecommend);
        StandInServer.post("v1/policyalert", MineApi::policyAlertAdd);
        StandInServer.delete("v1/policyalert/{id}", MineApi::policyAlertDelete);
        StandInServer.get("v1/policyalert/type", MineApi::policyTypes);
        StandInServer.get("v1/policyalert/type/list", MineApi::policyList);
        StandInServer.get("v1/policyalert/type/search", MineApi::policySearch);
        StandInServer.get("v1/policyalert/policy/{id}", MineApi::policyNews);
        // feedback
        StandInServer.post("v1/feedback", MineApi::feedback);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean signedIn(long uid) {
        return uid != 0 && UserApi.user(uid) != null;
    }

    private static Comparator<Map<String, Object>> newestFirst(String timeField) {
        return (a, b) -> Long.compare(Store.num(b.get(timeField)), Store.num(a.get(timeField)));
    }

    // ------------------------------------------------------------------ points

    private static List<Map<String, Object>> coinsOf(long uid) {
        List<Map<String, Object>> list = Store.find("coins", r -> Store.num(r.get("userid")) == uid);
        list.sort(newestFirst("time"));
        return list;
    }

    /**
     * GET v2/jifen (ssid, startrow, rowcount): the points history, newest first, with the running total; the
     * time in milliseconds (the list formats it with CMTool.getAllTimes).
     */
    private static Object coinList(Req req) {
        long uid = req.userId();
        List<Map<String, Object>> all = coinsOf(uid);
        // the total after each entry: the sum of that entry and all older ones
        long total = 0;
        for (Map<String, Object> c : all) total += Store.num(c.get("value"));
        List<Map<String, Object>> out = new ArrayList<>();
        long running = total;
        for (Map<String, Object> c : all) {
            out.add(map("userid", uid, "project", Store.str(c.get("project")), "type", Store.str(c.get("type")),
                    "time", Store.num(c.get("time")) * 1000, "value", Store.num(c.get("value")), "sumvalue", running));
            running -= Store.num(c.get("value"));
        }
        List<Map<String, Object>> page = Paging.page(out, req);
        List<String> packets = new ArrayList<>();
        for (Map<String, Object> p : page) packets.add(Packets.of(p));
        return Reply.list(packets);
    }

    /** The local day number of an epoch second (China time, the app's zone). */
    private static long day(long seconds) {
        return (seconds + TimeZone.getTimeZone("Asia/Shanghai").getOffset(seconds * 1000) / 1000) / 86400;
    }

    /**
     * GET v2/jifen/tip (ssid): one packet with sumscore (the balance), addscore (all points earned), reducescore
     * (all points spent, as a positive number) and logincount (the days in a row, ending at the last log-in, on
     * which the daily log-in points were earned).
     */
    private static Object coinTip(Req req) {
        long uid = req.userId();
        if (!signedIn(uid)) return Reply.empty();
        long add = 0, reduce = 0;
        Set<Long> loginDays = new LinkedHashSet<>();
        for (Map<String, Object> c : coinsOf(uid)) {
            long v = Store.num(c.get("value"));
            if (v >= 0) add += v;
            else reduce -= v;
            if (Store.str(c.get("type")).equals("login")) loginDays.add(day(Store.num(c.get("time"))));
        }
        long run = 0;
        if (!loginDays.isEmpty()) {
            long last = loginDays.stream().mapToLong(Long::longValue).max().getAsLong();
            while (loginDays.contains(last - run)) run++;
        }
        List<String> out = new ArrayList<>();
        out.add(Packets.of(map("userid", uid, "sumscore", add - reduce, "addscore", add, "reducescore", reduce,
                "logincount", run)));
        return out;
    }

    // ------------------------------------------------------------------ to-do

    private static List<Map<String, Object>> todosOf(long uid) {
        List<Map<String, Object>> list = Store.find("bulletins", r -> Store.num(r.get("touid")) == uid);
        list.sort(newestFirst("time"));
        return list;
    }

    /** GET v2/bulletin (startrow, rowcount, ssid): the user's to-do items, newest first, as FETCH_BULLETIN packets. */
    private static Object todoList(Req req) {
        long uid = req.userId();
        if (!signedIn(uid)) return Reply.error("Auth Error");
        return Reply.list(Packets.all("XNS_IM", "FETCH_BULLETIN", Paging.page(todosOf(uid), req)));
    }

    /** DELETE v2/bulletin/{msgid} (ssid): removes one of the user's to-do items. */
    private static Object todoDelete(Req req) {
        long uid = req.userId();
        String id = req.param("msgid", "");
        int n = Store.remove("bulletins", r -> Store.num(r.get("touid")) == uid && Store.str(r.get("uid")).equals(id));
        return n > 0 ? Reply.ok() : Reply.execution("待办不存在");
    }

    /** GET v2/bulletin/count (ssid): how many of the user's to-do items wait for an answer (result 0). */
    private static Object todoCount(Req req) {
        long uid = req.userId();
        long n = todosOf(uid).stream().filter(r -> Store.num(r.get("result")) == 0).count();
        return Reply.ok("count", Store.str(n));
    }

    /**
     * GET v1/immsg (userid): the pushed messages the user's app has not fetched yet, as FETCH_NEW_SYSMSG packets
     * (the app stores them locally); they count as delivered afterwards.
     */
    private static Object sysMsgs(Req req) {
        long uid = req.longParam("userid", 0);
        List<Map<String, Object>> list = Store.find("sysmsgs", r -> Store.num(r.get("userid")) == uid
                && Store.num(r.get("delivered")) == 0);
        list.sort(newestFirst("time"));
        List<String> out = new ArrayList<>();
        for (Map<String, Object> m : list) out.add(sysMsgPacket(m));
        Store.update("sysmsgs", r -> Store.num(r.get("userid")) == uid, r -> r.put("delivered", 1));
        return Reply.list(out);
    }

    private static String sysMsgPacket(Map<String, Object> m) {
        return Packets.of("XNS_IM", "FETCH_NEW_SYSMSG", map("msgid", Store.num(m.get("msgid")),
                "title", Store.str(m.get("title")), "intro", Store.str(m.get("intro")), "url", Store.str(m.get("url")),
                "type", Store.str(m.get("type")), "time", Store.num(m.get("time")),
                "senduser", Store.str(m.get("senduser")), "senduserid", Store.num(m.get("senduserid"))));
    }

    /**
     * POST v1/sendnotice (msgtitle, msgintro, userids "id|id|...", senduser (the sender's name), ssid): a pushed
     * message (type "msg") for each receiver, pushed to him (SendNotice); one that reached his app counts as delivered.
     */
    private static Object sendNotice(Req req) {
        long uid = req.userId();
        if (!signedIn(uid)) return Reply.error("Auth Error");
        String title = req.param("msgtitle", "").trim();
        String intro = req.param("msgintro", "").trim();
        if (title.isEmpty() || intro.isEmpty()) return Reply.execution("标题和内容不能为空");
        Set<Long> receivers = new LinkedHashSet<>();
        for (String s : req.param("userids", "").split("\\|")) {
            try {
                if (!s.trim().isEmpty()) receivers.add(Long.parseLong(s.trim()));
            } catch (NumberFormatException e) {
                return Reply.execution("收件人无效");
            }
        }
        if (receivers.isEmpty()) return Reply.execution("没有收件人");
        for (long to : receivers) {
            if (UserApi.user(to) == null) return Reply.execution("收件人不存在");
        }
        long time = now();
        for (long to : receivers) {
            Map<String, Object> m = Store.insert("sysmsgs", "msgid", map("msgid", null, "userid", to, "title", title, "intro", intro, "url", "",
                    "type", "msg", "time", time, "senduser", req.param("senduser", ""), "senduserid", uid, "delivered", 0));
            if (ImPush.command(uid, to, "SendNotice", sysMsgPacket(m))) {
                Store.update("sysmsgs", Store.where("msgid", m.get("msgid")), r -> r.put("delivered", 1));
            }
        }
        return Reply.ok();
    }

    // ------------------------------------------------------------------ wallet

    private static double balance(long uid) {
        Map<String, Object> w = Store.first("wallets", "userid", uid);
        return w == null ? 0 : Double.parseDouble(Store.str(w.get("sum")));
    }

    private static Map<String, Object> encashmentPacketFields(Map<String, Object> e) {
        return map("getmoneyid", Store.num(e.get("getmoneyid")), "userid", Store.num(e.get("userid")),
                "getmoney", Store.str(e.get("getmoney")), "transferdate", Store.num(e.get("transferdate")),
                "state", Store.num(e.get("state")), "enchashmentdate", Store.num(e.get("enchashmentdate")),
                "bankaccountholder", Store.str(e.get("bankaccountholder")), "banknumber", Store.str(e.get("banknumber")),
                "bankname", Store.str(e.get("bankname")), "mobile", Store.str(e.get("mobile")));
    }

    /** GET v1/redenvelope/getmoney (startrow, rowcount, ssid): the user's withdrawals, newest first. */
    private static Object encashmentList(Req req) {
        long uid = req.userId();
        List<Map<String, Object>> list = Store.find("encashments", r -> Store.num(r.get("userid")) == uid);
        list.sort(newestFirst("enchashmentdate"));
        List<String> out = new ArrayList<>();
        for (Map<String, Object> e : Paging.page(list, req)) out.add(Packets.of(encashmentPacketFields(e)));
        return Reply.list(out);
    }

    /** GET v1/redenvelope/getmoney/{id}: one withdrawal. */
    private static Object encashmentView(Req req) {
        Map<String, Object> e = Store.first("encashments", r -> Store.str(r.get("getmoneyid")).equals(req.param("id")));
        if (e == null) return Reply.empty();
        List<String> out = new ArrayList<>();
        out.add(Packets.of(encashmentPacketFields(e)));
        return out;
    }

    /**
     * POST v1/redenvelope/getmoney (ssid, getmoney, getAllmoney, remark, bankaccountholder, banknumber, bankname,
     * mobile): a withdrawal request; the amount leaves the balance at once and the request waits (state 0).
     */
    private static Object encashmentAdd(Req req) {
        long uid = req.userId();
        if (!signedIn(uid)) return Reply.error("Auth Error");
        double amount;
        try {
            amount = Double.parseDouble(req.param("getmoney", "").trim());
        } catch (NumberFormatException e) {
            return Reply.execution("提现金额无效");
        }
        double have = balance(uid);
        if (amount <= 0 || amount > have) return Reply.execution("提现金额无效");
        if (req.param("bankaccountholder", "").trim().isEmpty() || req.param("banknumber", "").trim().length() < 16
                || req.param("bankname", "").trim().isEmpty()) {
            return Reply.execution("银行卡信息不完整");
        }
        String left = String.valueOf(Math.round((have - amount) * 100) / 100.0);
        if (Store.update("wallets", Store.where("userid", uid), w -> w.put("sum", Double.parseDouble(left))) == 0) {
            return Reply.execution("提现金额无效");
        }
        long time = now();
        Store.insert("encashments", "getmoneyid", map("getmoneyid", null, "userid", uid,
                "getmoney", req.param("getmoney", "").trim(), "allmoney", req.param("getAllmoney", ""),
                "remark", req.param("remark", ""), "bankaccountholder", req.param("bankaccountholder", "").trim(),
                "banknumber", req.param("banknumber", "").trim(), "bankname", req.param("bankname", "").trim(),
                "mobile", req.param("mobile", "").trim(), "state", 0, "enchashmentdate", time, "transferdate", 0));
        return Reply.ok();
    }

    // ------------------------------------------------------------------ tickets

    /** A ticket as ImsMeetingTicket's Gson fields (the media part's shape) plus oriID and the sign-in time. */
    private static Map<String, Object> ticketJson(Map<String, Object> t) {
        Map<String, Object> o = MediaApi.ticketFields(t);
        o.put("oriID", Store.num(t.get("ticketid")));
        if (Store.num(t.get("signin")) == 1 && Store.num(t.get("signintime")) > 0) {
            o.put("signinTime", MediaApi.gsonTime(Store.num(t.get("signintime"))));
        }
        if (Store.num(t.get("audittime")) > 0) o.put("audit_Time", MediaApi.gsonTime(Store.num(t.get("audittime"))));
        else o.put("audit_Time", MediaApi.gsonTime(Store.num(t.get("time"))));
        return o;
    }

    private static List<Map<String, Object>> ticketsOf(long uid) {
        List<Map<String, Object>> list = Store.find("meetingtickets", r -> Store.num(r.get("userid")) == uid);
        list.sort(newestFirst("time"));
        return list;
    }

    /** GET v1/meeting/ticket/list (ssid): the user's tickets, newest first ([] when none: a typed list call). */
    private static Object ticketList(Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : ticketsOf(req.userId())) out.add(ticketJson(t));
        return out;
    }

    private static Map<String, Object> meetingOf(String idOrCode) {
        return Store.first("meetings", m -> Store.str(m.get("meetingid")).equals(idOrCode)
                || (!Store.str(m.get("qrcode")).isEmpty() && Store.str(m.get("qrcode")).equals(idOrCode)));
    }

    /** GET v1/meeting/ticket/list/{id} (ssid): the user's tickets of one meeting, by its id or its sign-in code. */
    private static Object ticketListOfMeeting(Req req) {
        Map<String, Object> m = meetingOf(req.param("id"));
        List<Map<String, Object>> out = new ArrayList<>();
        if (m == null) return out;
        String meetingId = Store.str(m.get("meetingid"));
        for (Map<String, Object> t : ticketsOf(req.userId())) {
            if (Store.str(t.get("meetingid")).equals(meetingId)) out.add(ticketJson(t));
        }
        return out;
    }

    /** GET v1/meeting/ticket/{id} (ssid): the ticket as a packet (ticket_* names and the meeting's packet names). */
    private static Object ticketPacket(Req req) {
        Map<String, Object> t = Store.first("meetingtickets", r -> Store.str(r.get("ticketid")).equals(req.param("id")));
        if (t == null || Store.num(t.get("userid")) != req.userId()) return Reply.empty();
        Map<String, Object> p = map("ticket_ticketid", Store.num(t.get("ticketid")), "ticket_userid", Store.num(t.get("userid")),
                "ticket_name", Store.str(t.get("name")), "ticket_email", Store.str(t.get("email")),
                "ticket_mobile", Store.str(t.get("mobile")), "ticket_other", Store.str(t.get("other")),
                "ticket_code", Store.str(t.get("code")), "ticket_status", Store.num(t.get("status")),
                "ticket_signin", Store.num(t.get("signin")), "ticket_meetingid", Store.num(t.get("meetingid")),
                "ticket_addtime", Store.num(t.get("time")), "ticket_signintime", Store.num(t.get("signintime")),
                "ticket_verifytime", Store.num(t.get("audittime")),
                "ticket_majorticketid", Store.num(t.get("majorticketid")));
        Map<String, Object> m = meetingOf(Store.str(t.get("meetingid")));
        if (m != null) {
            p.put("baseid", Store.str(m.get("meetingid")));
            p.put("meetingid", Store.num(m.get("meetingid")));
            p.put("name", Store.str(m.get("name")));
            p.put("province", Store.str(m.get("province")));
            p.put("city", Store.str(m.get("city")));
            p.put("region", Store.str(m.get("district")));
            p.put("address", Store.str(m.get("address")));
            p.put("starttime", Store.num(m.get("starttime")));
            p.put("endtime", Store.num(m.get("endtime")));
            p.put("sponsor", Store.str(m.get("sponsor")));
            p.put("organizer", Store.str(m.get("organizer")));
            p.put("ticket_price", Store.str(m.get("price")));
            p.put("ticket_selltime", Store.num(m.get("selltime")));
            p.put("ticket_overtime", Store.num(m.get("overtime")));
            p.put("creatorid", Store.num(m.get("creatorid")));
            p.put("groupid", Store.num(m.get("groupid")));
            p.put("activityCount", Store.num(m.get("activitycount")));
        }
        List<String> out = new ArrayList<>();
        out.add(Packets.of(p));
        return out;
    }

    /**
     * PUT v1/meeting/ticket/{id} (ssid, name, mobile, email, other, meetingid): the holder changes the sign-up
     * details of a ticket; it waits for review again (status 0). Answers the ticket.
     */
    private static Object ticketUpdate(Req req) {
        long uid = req.userId();
        String id = req.param("id", "");
        String name = req.param("name", "").trim();
        String mobile = req.param("mobile", "").trim();
        if (name.isEmpty() || mobile.isEmpty()) return Reply.execution("姓名和手机不能为空");
        int n = Store.update("meetingtickets", r -> Store.str(r.get("ticketid")).equals(id) && Store.num(r.get("userid")) == uid, t -> {
            t.put("name", name);
            t.put("mobile", mobile);
            t.put("email", req.param("email", "").trim());
            t.put("other", req.param("other", ""));
            t.put("status", 0);
        });
        if (n == 0) return Reply.execution("票不存在");
        return ticketJson(Store.first("meetingtickets", r -> Store.str(r.get("ticketid")).equals(id)));
    }

    private static Map<String, Object> refusal(String error) {
        return Reply.error(error);
    }

    /** Signs a ticket in, unless its meeting is over or it isn't approved; answers the ticket or a refusal. */
    private static Object signIn(Map<String, Object> t) {
        Map<String, Object> m = meetingOf(Store.str(t.get("meetingid")));
        if (m == null) return refusal("Ticket Error");
        if (now() > Store.num(m.get("endtime"))) return refusal("time_error");
        if (Store.num(t.get("status")) != 1) return refusal("Ticket Error");
        Object ticketid = t.get("ticketid");
        if (Store.num(t.get("signin")) != 1) {
            long time = now();
            Store.update("meetingtickets", Store.where("ticketid", ticketid), r -> {
                r.put("signin", 1);
                r.put("signintime", time);
            });
        }
        return ticketJson(Store.first("meetingtickets", Store.where("ticketid", ticketid)));
    }

    /**
     * GET v1/meeting/ticket/signin (ssid, code, placeid, meetingid): the organiser signs an attendee in by the
     * ticket's number. Only the meeting's creator may; with a meetingid the ticket must be of that meeting.
     */
    private static Object ticketSignin(Req req) {
        long uid = req.userId();
        String code = req.param("code", "").trim();
        if (code.isEmpty()) return refusal("Code Null Error");
        Map<String, Object> t = Store.first("meetingtickets", r -> Store.str(r.get("code")).equals(code));
        if (t == null) return refusal("Code Error");
        String meetingId = req.param("meetingid", "").trim();
        if (!meetingId.isEmpty() && !meetingId.equals("0") && !meetingId.equals("-1")
                && !Store.str(t.get("meetingid")).equals(meetingId)) {
            return refusal("Code Error");
        }
        Map<String, Object> m = meetingOf(Store.str(t.get("meetingid")));
        if (m == null || Store.num(m.get("creatorid")) != uid) return refusal("creator_error");
        return signIn(t);
    }

    /**
     * GET v1/meeting/ticket/signin/independent (ssid, code, placeid, ticketid): the ticket holder signs in by
     * scanning the meeting's sign-in code.
     */
    private static Object ticketSigninByMeetingCode(Req req) {
        String code = req.param("code", "").trim();
        if (code.isEmpty()) return refusal("Code Null Error");
        String ticketId = req.param("ticketid", "").trim();
        if (ticketId.isEmpty()) return refusal("TicketId Null Error");
        Map<String, Object> t = Store.first("meetingtickets", r -> Store.str(r.get("ticketid")).equals(ticketId)
                && Store.num(r.get("userid")) == req.userId());
        if (t == null) return refusal("Ticket Error");
        Map<String, Object> m = meetingOf(Store.str(t.get("meetingid")));
        if (m == null || !Store.str(m.get("qrcode")).equals(code)) return refusal("Code Error");
        return signIn(t);
    }

    /** GET v1/meeting/favorite (startrow, rowcount, ssid): the user's favourite meetings (ImsMeeting), newest first. */
    private static Object meetingFavorites(Req req) {
        long uid = req.userId();
        List<Map<String, Object>> favs = Store.find("meetingfavorites", r -> Store.num(r.get("userid")) == uid);
        favs.sort(newestFirst("time"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : Paging.page(favs, req)) {
            Map<String, Object> m = meetingOf(Store.str(f.get("meetingid")));
            if (m != null) out.add(MediaApi.meetingFields(m));
        }
        return out;
    }

    // ------------------------------------------------------------------ project subscriptions

    private static List<Map<String, Object>> policyAlertsOf(long uid) {
        List<Map<String, Object>> list = Store.find("policyalerts", r -> Store.num(r.get("userid")) == uid);
        list.sort(newestFirst("addtime"));
        return list;
    }

    /** The news of a project: the news whose title or tags name it, dated after the given time. */
    private static List<Map<String, Object>> projectNews(String title, long after) {
        List<Map<String, Object>> list = Store.find("news", n -> Store.num(n.get("date")) > after
                && !title.isEmpty() && (Store.str(n.get("title")).contains(title) || Store.str(n.get("policytags")).contains(title)));
        list.sort(newestFirst("date"));
        return list;
    }

    private static Map<String, Object> policyAlertFields(Map<String, Object> a) {
        return map("id", Store.num(a.get("id")), "userid", Store.num(a.get("userid")), "policyid", Store.num(a.get("policyid")),
                "addtime", Store.num(a.get("addtime")), "title", Store.str(a.get("title")),
                "matchnum", projectNews(Store.str(a.get("title")), Store.num(a.get("readtime"))).size());
    }

    /** GET v1/policyalert (ssid): the user's project subscriptions with their new-news counts. */
    private static Object policyAlerts(Req req) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> a : policyAlertsOf(req.userId())) out.add(Packets.of(policyAlertFields(a)));
        return Reply.list(out);
    }

    /** GET v1/policyalert/recommend: the projects subscribed by most users. */
    private static Object policyAlertRecommend(Req req) {
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (Map<String, Object> a : Store.all("policyalerts")) counts.merge(Store.num(a.get("policyid")), 1, Integer::sum);
        List<Map.Entry<Long, Integer>> ranked = new ArrayList<>(counts.entrySet());
        ranked.sort((x, y) -> y.getValue() - x.getValue());
        List<String> out = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : ranked) {
            Map<String, Object> p = Store.first("policyprojects", "policyid", e.getKey());
            if (p != null) out.add(Packets.of(map("policyid", e.getKey(), "title", Store.str(p.get("title")), "count", e.getValue())));
        }
        return Reply.list(out);
    }

    /** POST v1/policyalert (ssid, title, policyid): subscribes to a project; answers the subscription. */
    private static Object policyAlertAdd(Req req) {
        long uid = req.userId();
        if (!signedIn(uid)) return Reply.error("Auth Error");
        long policyId = req.longParam("policyid", 0);
        Map<String, Object> p = Store.first("policyprojects", "policyid", policyId);
        if (p == null) return Reply.execution("项目不存在");
        Map<String, Object> a = Store.first("policyalerts", r -> Store.num(r.get("userid")) == uid
                && Store.num(r.get("policyid")) == policyId);
        if (a == null) {
            long time = now();
            a = Store.insert("policyalerts", "id", map("id", null, "userid", uid, "policyid", policyId,
                    "title", Store.str(p.get("title")), "addtime", time, "readtime", time));
        }
        List<String> out = new ArrayList<>();
        out.add(Packets.of(policyAlertFields(a)));
        return out;
    }

    /** DELETE v1/policyalert/{id} (ssid): ends the subscription to the project (id is the project's policyid). */
    private static Object policyAlertDelete(Req req) {
        long uid = req.userId();
        long policyId = req.longParam("id", 0);
        int n = Store.remove("policyalerts", r -> Store.num(r.get("userid")) == uid && Store.num(r.get("policyid")) == policyId);
        List<String> out = new ArrayList<>();
        out.add(Packets.of(map("ret", n > 0 ? "ok" : "empty", "policyid", policyId)));
        return out;
    }

    /** GET v1/policyalert/type (ssid): the project kinds. */
    private static Object policyTypes(Req req) {
        List<Map<String, Object>> list = Store.all("policytypes");
        list.sort(Comparator.comparingLong(r -> Store.num(r.get("typeid"))));
        List<String> out = new ArrayList<>();
        for (Map<String, Object> t : list) {
            out.add(Packets.of(map("typeid", Store.num(t.get("typeid")), "typename", Store.str(t.get("typename")),
                    "centralid", Store.str(t.get("centralid")), "localid", Store.str(t.get("localid")))));
        }
        return Reply.list(out);
    }

    private static Object policyPackets(List<Map<String, Object>> projects) {
        projects.sort(newestFirst("time"));
        List<String> out = new ArrayList<>();
        for (Map<String, Object> p : projects) {
            out.add(Packets.of(map("policyid", Store.num(p.get("policyid")), "title", Store.str(p.get("title")))));
        }
        return Reply.list(out);
    }

    /** GET v1/policyalert/type/list (ssid, centralid, localid): the projects of one kind. */
    private static Object policyList(Req req) {
        String central = req.param("centralid", "");
        String local = req.param("localid", "");
        return policyPackets(Store.find("policyprojects", p -> Store.str(p.get("centralid")).equals(central)
                && Store.str(p.get("localid")).equals(local)));
    }

    /** GET v1/policyalert/type/search (ssid, title): the projects whose title holds the words. */
    private static Object policySearch(Req req) {
        String title = req.param("title", "").trim();
        if (title.isEmpty()) return Reply.empty();
        return policyPackets(Store.find("policyprojects", p -> Store.str(p.get("title")).contains(title)));
    }

    /**
     * GET v1/policyalert/policy/{id} (ssid, startrow, rowcount, policy): the news of a subscribed project, newest
     * first; reading the first page marks them read for the new-news count.
     */
    private static Object policyNews(Req req) {
        long uid = req.userId();
        long policyId = req.longParam("id", 0);
        Map<String, Object> p = Store.first("policyprojects", "policyid", policyId);
        if (p == null) return Reply.empty();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : projectNews(Store.str(p.get("title")), 0)) {
            out.add(map("newsid", Store.num(n.get("newsid")), "title", Store.str(n.get("title")), "date", Store.num(n.get("date")),
                    "place", Store.str(n.get("place")), "department", Store.str(n.get("department")),
                    "province", Store.str(n.get("province")), "city", Store.str(n.get("city")), "type", Store.str(n.get("type"))));
        }
        if (req.longParam("startrow", 0) == 0) {
            long time = now();
            Store.update("policyalerts", r -> Store.num(r.get("userid")) == uid && Store.num(r.get("policyid")) == policyId,
                    r -> r.put("readtime", time));
        }
        List<String> packets = new ArrayList<>();
        for (Map<String, Object> n : Paging.page(out, req)) packets.add(Packets.of(n));
        return Reply.list(packets);
    }

    /** POST v1/feedback (ssid, product, feedback, phone, platform): {"ret":"OK"} (the form checks for "OK"). */
    private static Object feedback(Req req) {
        long uid = req.userId();
        String text = req.param("feedback", "").trim();
        String phone = req.param("phone", "").trim();
        if (text.length() < 11 || !phone.matches("1\\d{10}")) return Reply.execution("反馈内容或手机号无效");
        Store.insert("feedbacks", "feedbackid", map("feedbackid", null, "userid", uid, "product", req.param("product", ""),
                "feedback", text, "phone", phone, "platform", req.param("platform", ""), "time", now()));
        return Reply.ret("OK");
    }
}
