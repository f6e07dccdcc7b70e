package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

/**
 * Stand-in server, media part: meetings (list and filters, detail, favourites, sign-up tickets, materials,
 * contact cards), live broadcasts (info, booking), daily audio (list, hot words), the industry forum (sections,
 * posts, comments, publishing, the picture upload handler AppHandler.ashx) and the personal cloud drive's
 * list, space and delete calls (the transfers themselves are FileApi's).
 *
 * Collections (times are epoch seconds in the store; the app gets them in the forms its models read):
 *   meetings          meetingid, name, banner, category, province, city, district, address, starttime, endtime,
 *                     selltime, overtime, createtime, pricetype (1 free, 2 paid), price, sponsor, organizer, brief,
 *                     quota, people, audit, showjoin, groupid, activitycount, creatorid, ticketsetting (JSON text
 *                     of extra sign-up fields: name -> "y" required / "n" optional), loginsignup, phones
 *   meetingfavorites  userid, meetingid
 *   meetingtickets    ticketid, meetingid, userid, name, mobile, email, other, majorticketid, code, status,
 *                     signin, time
 *   meetingfiles      fileid, meetingid, name, ext, size, time
 *   businesscards     userid, name, mobile, email, wechat, company, position, industry, companyAddress
 *   lives             liveid, title, pic, content, liveurl, chatroom, starttime, ended (0/1), reservations,
 *                     watches
 *   livereservations  liveid, userid, mobile
 *   daylisten         listenid, title, source, createtime, filename, size, hotkey (hot word id), place,
 *                     province, city, district, department
 *   daylistenhotkeys  hotkeyid, title
 *   forumsections     categoryid, name, summary, image
 *   forumposts        postid, categoryid, userid, title, content, companyname, createtime (ms), images (list)
 *   forumcomments     commentid, postid, categoryid, userid, content, companyname, createtime (ms)
 *   uploadedimages    imageid, project, folder, filename (the bytes are blobs "upload/<imageid>")
 */
final class MediaApi {

    private MediaApi() {
    }

    static void register() {
        // meetings
        StandInServer.get("v1/meeting", MediaApi::meetings);
        StandInServer.get("v1/meeting/{meetingid}", MediaApi::meetingDetail);
        StandInServer.post("v1/meeting/favorite", MediaApi::addFavorite);
        StandInServer.delete("v1/meeting/favorite", MediaApi::deleteFavorite);
        StandInServer.post("v1/meeting/ticket", MediaApi::joinMeeting);
        StandInServer.get("v1/meeting/file/{meetingid}", MediaApi::meetingFiles);
        StandInServer.get("v1/meeting/file/download/{fileid}", MediaApi::meetingFileContent);
        StandInServer.get("v1/meeting/ticket/myContacts", MediaApi::myContacts);
        StandInServer.get("v1/user/businesCard/{userid}", MediaApi::fetchCard);
        StandInServer.post("v1/user/businesCard", MediaApi::updateCard);
    }

    // ------------------------------------------------------------------ helpers

    private static String base() {
        return StandInServer.baseUrl();
    }

    /** Epoch seconds as the app's Gson date text, e.g. "Mar 5, 2035 9:30:00 AM" (CMTool.getFormatedTimes). */
    static String gsonTime(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.ENGLISH);
        return f.format(new Date(seconds * 1000));
    }

    /** Epoch milliseconds as ISO 8601 (UTC), which Gson reads into Date/Timestamp fields. */
    static String isoTime(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean contains(Object field, String key) {
        return Store.str(field).contains(key);
    }

    private static String strip(String s) {
        return s.replace("省", "").replace("市", "").trim();
    }

    /** A region filter: empty or "全部" matches all; otherwise the names are compared without 省/市. */
    private static boolean regionMatches(Object field, String filter) {
        if (filter == null || filter.trim().isEmpty() || filter.equals("全部")) return true;
        return strip(Store.str(field)).equals(strip(filter));
    }

    // ------------------------------------------------------------------ meetings

    private static Map<String, Object> meeting(String id) {
        return Store.first("meetings", "meetingid", id);
    }

    /** The ImsMeeting fields (its Gson names) of a meeting record. */
    static Map<String, Object> meetingFields(Map<String, Object> m) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("base_Id", Store.str(m.get("meetingid")));
        o.put("base_Name", Store.str(m.get("name")));
        o.put("banner", base() + "v1/image/meeting/" + Store.str(m.get("banner")) + ".png");
        o.put("province", Store.str(m.get("province")));
        o.put("city", Store.str(m.get("city")));
        o.put("district", Store.str(m.get("district")));
        o.put("address", Store.str(m.get("address")));
        o.put("startTime", gsonTime(Store.num(m.get("starttime"))));
        o.put("endTime", gsonTime(Store.num(m.get("endtime"))));
        o.put("ticketSelltime", gsonTime(Store.num(m.get("selltime"))));
        o.put("ticketOvertime", gsonTime(Store.num(m.get("overtime"))));
        o.put("base_CreateTime", gsonTime(Store.num(m.get("createtime"))));
        o.put("ticketPriceType", Store.num(m.get("pricetype")));
        o.put("ticketPrice", Store.str(m.get("price")));
        o.put("sponsor", Store.str(m.get("sponsor")));
        o.put("organizer", Store.str(m.get("organizer")));
        o.put("brief", Store.str(m.get("brief")));
        o.put("quota", Store.num(m.get("quota")));
        o.put("people", Store.num(m.get("people")));
        o.put("ticketSetting", Store.str(m.get("ticketsetting")));
        o.put("groupid", Store.num(m.get("groupid")));
        o.put("creatorid", Store.str(m.get("creatorid")));
        o.put("audit_Status", Store.num(m.get("audit")));
        o.put("isShowJoinBtn", Store.num(m.get("showjoin")));
        o.put("phones", Store.str(m.get("phones")));
        return o;
    }

    /** The time filter of the list: 1 within a week, 2 within two weeks, 3 within a month, 4 later. */
    private static boolean timeMatches(Map<String, Object> m, String time) {
        long start = Store.num(m.get("starttime"));
        long n = now();
        long day = 24 * 3600;
        switch (time == null ? "" : time.trim()) {
            case "1":
                return start >= n && start <= n + 7 * day;
            case "2":
                return start >= n && start <= n + 14 * day;
            case "3":
                return start >= n && start <= n + 30 * day;
            case "4":
                return start > n + 30 * day;
            default:
                return true;
        }
    }

    /**
     * GET v1/meeting: the open meetings, newest start first, filtered by type (category), time (see
     * timeMatches), free (免费 / 收费), province, city and region; with "key" a search by name. Paged.
     */
    private static Object meetings(Req req) {
        String type = req.param("type", "");
        String time = req.param("time", "");
        String free = req.param("free", "");
        String key = req.param("key", "");
        Predicate<Map<String, Object>> test = m -> Store.num(m.get("audit")) == 1
                && (type.isEmpty() || type.equals("全部") || Store.str(m.get("category")).equals(type))
                && timeMatches(m, time)
                && (free.isEmpty() || free.equals("全部")
                    || (free.equals("免费") && Store.num(m.get("pricetype")) == 1)
                    || (free.equals("收费") && Store.num(m.get("pricetype")) == 2))
                && regionMatches(m.get("province"), req.param("province"))
                && regionMatches(m.get("city"), req.param("city"))
                && regionMatches(m.get("district"), req.param("region"))
                && (key.isEmpty() || contains(m.get("name"), key));
        List<Map<String, Object>> all = Store.find("meetings", test);
        all.sort(Comparator.comparingLong((Map<String, Object> m) -> Store.num(m.get("starttime"))).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : Paging.page(all, req)) out.add(meetingFields(m));
        // the typed list call reads a JSON array only: an empty page is []
        return out;
    }

    /** The user's main ticket of the meeting (the first one not signed up for someone else), or null. */
    private static Map<String, Object> majorTicket(long uid, String meetingid) {
        if (uid == 0) return null;
        return Store.first("meetingtickets", t -> Store.num(t.get("userid")) == uid
                && Store.str(t.get("meetingid")).equals(meetingid)
                && Store.str(t.get("majorticketid")).equals(Store.str(t.get("ticketid"))));
    }

    /** GET v1/meeting/{meetingid}: ImsMeetingDetail; with ssid the user's favourite flag and main ticket. */
    private static Object meetingDetail(Req req) {
        Map<String, Object> m = meeting(req.param("meetingid"));
        if (m == null) return Reply.empty();
        long uid = req.userId();
        String id = Store.str(m.get("meetingid"));
        Map<String, Object> o = meetingFields(m);
        o.put("activityCount", Store.num(m.get("activitycount")));
        o.put("isLoginSignUp", Boolean.TRUE.equals(m.get("loginsignup")));
        o.put("isCollection", uid != 0 && Store.first("meetingfavorites", r -> Store.num(r.get("userid")) == uid
                && Store.str(r.get("meetingid")).equals(id)) != null ? 1 : 0);
        Map<String, Object> ticket = majorTicket(uid, id);
        if (ticket != null) o.put("m_szMajorTicketID", Store.str(ticket.get("ticketid")));
        Map<String, Object> category = new LinkedHashMap<>();
        category.put("base_Name", Store.str(m.get("category")));
        o.put("category", category);
        Map<String, Object> creator = UserApi.user(m.get("creatorid"));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("m_ulUserID", Store.num(m.get("creatorid")));
        if (creator != null) {
            info.put("m_szUserName", Store.str(creator.get("username")));
            info.put("m_szNickName", Store.str(creator.get("nickname")));
        }
        o.put("imsUserInfo", info);
        return o;
    }

    /** POST v1/meeting/favorite (ssid, meetingid): ok, or "exist" when it is a favourite already. */
    private static Object addFavorite(Req req) {
        long uid = req.userId();
        String id = req.param("meetingid", "");
        if (uid == 0 || UserApi.user(uid) == null) return Reply.execution("未登录");
        if (meeting(id) == null) return Reply.execution("会议不存在");
        if (Store.first("meetingfavorites", r -> Store.num(r.get("userid")) == uid
                && Store.str(r.get("meetingid")).equals(id)) != null) {
            return Reply.ret("exist");
        }
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("userid", uid);
        rec.put("meetingid", id);
        rec.put("time", now());
        Store.insert("meetingfavorites", null, rec);
        return Reply.ok();
    }

    /** DELETE v1/meeting/favorite (meetingid, ssid). */
    private static Object deleteFavorite(Req req) {
        long uid = req.userId();
        String id = req.param("meetingid", "");
        int n = Store.remove("meetingfavorites", r -> Store.num(r.get("userid")) == uid
                && Store.str(r.get("meetingid")).equals(id));
        return n > 0 ? Reply.ok() : Reply.empty();
    }

    /** A ticket record as ImsMeetingTicket (its Gson names), with its meeting. */
    static Map<String, Object> ticketFields(Map<String, Object> t) {
        Map<String, Object> o = new LinkedHashMap<>();
        Map<String, Object> m = meeting(Store.str(t.get("meetingid")));
        o.put("base_Id", Store.str(t.get("ticketid")));
        o.put("m_ulTicketID", Store.num(t.get("ticketid")));
        o.put("m_ulUserID", Store.num(t.get("userid")));
        o.put("m_ulTicketMeetingID", Store.num(t.get("meetingid")));
        o.put("base_Name", Store.str(t.get("name")));
        o.put("mobile", Store.str(t.get("mobile")));
        o.put("email", Store.str(t.get("email")));
        o.put("other", Store.str(t.get("other")));
        o.put("code", Store.str(t.get("code")));
        o.put("majorTicketid", Store.str(t.get("majorticketid")));
        o.put("audit_Status", Store.num(t.get("status")));
        o.put("isSignin", Store.num(t.get("signin")));
        o.put("base_CreateTime", gsonTime(Store.num(t.get("time"))));
        o.put("m_ulTicketAddTime", Store.num(t.get("time")));
        if (m != null) {
            Map<String, Object> fields = meetingFields(m);
            o.put("m_imsMeeting", fields);
            o.put("meeting", fields);
        }
        return o;
    }

    /**
     * POST v1/meeting/ticket (ssid, name, mobile, email, other, meetingid, majorticketid[, ticketId]): signs a
     * person up. {"ret":"Time Out"} once selling has ended or the quota is reached, {"ret":"Already Join"} when
     * the mobile is signed up for the meeting; else the new ticket (its own id is the main ticket id when no
     * majorticketid is given). A ticketId re-submits that ticket's details.
     */
    private static Object joinMeeting(Req req) {
        String id = req.param("meetingid", "");
        Map<String, Object> m = meeting(id);
        if (m == null) return Reply.execution("会议不存在");
        String mobile = req.param("mobile", "").trim();
        String name = req.param("name", "").trim();
        if (name.isEmpty() || mobile.isEmpty()) return Reply.execution("姓名和手机不能为空");
        long ticketId = req.longParam("ticketId", 0);
        if (ticketId > 0) {
            int n = Store.update("meetingtickets", Store.where("ticketid", ticketId), t -> {
                t.put("name", name);
                t.put("mobile", mobile);
                t.put("email", req.param("email", ""));
                t.put("other", req.param("other", ""));
                t.put("status", 1);
            });
            return n == 0 ? Reply.execution("票不存在") : ticketFields(Store.first("meetingtickets", "ticketid", ticketId));
        }
        long n = now();
        if (n > Store.num(m.get("overtime")) || n < Store.num(m.get("selltime"))
                || Store.num(m.get("people")) >= Store.num(m.get("quota"))) {
            return Reply.ret("Time Out");
        }
        if (Store.first("meetingtickets", t -> Store.str(t.get("meetingid")).equals(id)
                && Store.str(t.get("mobile")).equals(mobile)) != null) {
            return Reply.ret("Already Join");
        }
        long uid = req.userId();
        long ticketid = Store.nextId("meetingtickets", "ticketid");
        String major = req.param("majorticketid", "");
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("ticketid", ticketid);
        t.put("meetingid", id);
        t.put("userid", uid);
        t.put("name", name);
        t.put("mobile", mobile);
        t.put("email", req.param("email", ""));
        t.put("other", req.param("other", ""));
        t.put("majorticketid", major.isEmpty() || major.equals("null") ? String.valueOf(ticketid) : major);
        t.put("code", String.format("%08d", (ticketid * 7919 + Store.num(id)) % 100000000));
        t.put("status", 1);
        t.put("signin", 0);
        t.put("time", n);
        Store.insert("meetingtickets", "ticketid", t);
        Store.update("meetings", Store.where("meetingid", id), r -> r.put("people", Store.num(r.get("people")) + 1));
        return ticketFields(t);
    }

    /** GET v1/meeting/file/{meetingid}: the meeting's materials (ImsMeetingFileItem), paged; [] when none. */
    private static Object meetingFiles(Req req) {
        String id = req.param("meetingid");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : Paging.page(Store.find("meetingfiles", Store.where("meetingid", id)), req)) {
            Map<String, Object> o = new LinkedHashMap<>();
            String fileid = Store.str(f.get("fileid"));
            String ext = Store.str(f.get("ext"));
            o.put("base_Id", fileid);
            o.put("rel_Id", id);
            o.put("oriName", Store.str(f.get("name")));
            o.put("extendedName", ext);
            o.put("size", Store.num(f.get("size")));
            o.put("base_CreateTime", gsonTime(Store.num(f.get("time"))));
            o.put("fullPath", base() + "v1/meeting/file/download/" + fileid + "." + ext);
            out.add(o);
        }
        return out;
    }

    /** GET v1/meeting/file/download/{fileid}.{ext}: a material's content (pictures are drawn). */
    private static Object meetingFileContent(Req req) {
        String name = req.param("fileid");
        String fileid = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        Map<String, Object> f = Store.first("meetingfiles", "fileid", fileid);
        if (f == null) return Reply.json(Reply.error("Not File")).status(404);
        String ext = Store.str(f.get("ext")).toLowerCase(Locale.US);
        if (ext.matches("png|jpg|jpeg|gif|bmp")) {
            return Reply.bytes("image/png", Images.png("meetingfile/" + fileid, 480, 320));
        }
        return Reply.bytes("application/octet-stream", FileApi.content("meetingfile/" + fileid, f));
    }

    /** The ImsUserInfo fields (Gson names) of a user, with the card's details where the user has a card. */
    private static Map<String, Object> userInfoFields(Map<String, Object> u, Map<String, Object> card) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("m_ulUserID", Store.num(u.get("userid")));
        o.put("m_szUserName", Store.str(u.get("username")));
        o.put("m_szNickName", Store.str(u.get("nickname")));
        o.put("m_szRealName", card != null ? Store.str(card.get("name")) : Store.str(u.get("realname")));
        o.put("m_szMobile", card != null ? Store.str(card.get("mobile")) : Store.str(u.get("mobile")));
        o.put("m_szEmail", card != null ? Store.str(card.get("email")) : Store.str(u.get("email")));
        o.put("m_szAddress", Store.str(u.get("address")));
        o.put("m_ulUserHeader", Store.num(u.get("userheader")));
        o.put("m_ulHeaderPhoto", Store.num(u.get("headerphoto")));
        o.put("m_ulRegTime", Store.num(u.get("regtime")));
        o.put("m_ulFriendCount", Store.find("friends", Store.where("userid", u.get("userid"))).size());
        return o;
    }

    /**
     * GET v1/meeting/ticket/myContacts (ssid[, meetingid], startrow, rowcount): the people holding a ticket of
     * a meeting the user holds a ticket of (of that meeting only with meetingid), not the user, as
     * ImsUserInfoCard (card details where they have a card, else their profile). Paged; [] when none.
     */
    private static Object myContacts(Req req) {
        long uid = req.userId();
        String only = req.param("meetingid", "");
        List<String> mine = new ArrayList<>();
        for (Map<String, Object> t : Store.find("meetingtickets", Store.where("userid", uid))) {
            String mid = Store.str(t.get("meetingid"));
            if ((only.isEmpty() || only.equals(mid)) && !mine.contains(mid)) mine.add(mid);
        }
        List<Long> people = new ArrayList<>();
        for (Map<String, Object> t : Store.find("meetingtickets", t -> mine.contains(Store.str(t.get("meetingid"))))) {
            long other = Store.num(t.get("userid"));
            if (other != 0 && other != uid && !people.contains(other)) people.add(other);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Long other : Paging.page(people, req)) {
            Map<String, Object> u = UserApi.user(other);
            if (u == null) continue;
            Map<String, Object> card = Store.first("businesscards", "userid", other);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("imsUserInfo", userInfoFields(u, card));
            Map<String, Object> src = card != null ? card : u;
            o.put("company", Store.str(src.get("company")));
            o.put("position", Store.str(src.get("position")));
            o.put("companyAddress", Store.str(src.get("companyAddress")));
            o.put("industry", Store.str(src.get("industry")));
            out.add(o);
        }
        return out;
    }

    /** GET v1/user/businesCard/{userid}: {"ret":"CardHave"} when the user has filled in a card, else empty. */
    private static Object fetchCard(Req req) {
        long uid = Store.num(req.param("userid"));
        return Store.first("businesscards", "userid", uid) != null ? Reply.ret("CardHave") : Reply.empty();
    }

    /** POST v1/user/businesCard: saves (creates or replaces) the user's card. */
    private static Object updateCard(Req req) {
        long uid = req.longParam("userid", 0);
        if (uid == 0 || UserApi.user(uid) == null) return Reply.execution("用户不存在");
        String name = req.param("name", "").trim();
        String mobile = req.param("mobile", "").trim();
        if (name.isEmpty() || mobile.isEmpty()) return Reply.execution("姓名和手机不能为空");
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("userid", uid);
        card.put("name", name);
        card.put("mobile", mobile);
        card.put("email", req.param("eamil", ""));
        card.put("wechat", req.param("wechat", ""));
        card.put("company", req.param("company", ""));
        card.put("position", req.param("position", ""));
        card.put("industry", req.param("industry", ""));
        card.put("companyAddress", req.param("companyAddress", ""));
        Store.remove("businesscards", Store.where("userid", uid));
        Store.insert("businesscards", null, card);
        return Reply.ok();
    }
}
