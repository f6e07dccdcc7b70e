/*
 * register binds each route to a handler. Each handler reads Req parameters, queries or changes
 * Store collections, and returns a map, list or Reply. Builders such as meetingFields,
 * ticketFields and postFields turn records from their store names into the field names the app's
 * models read, converting epoch values with gsonTime or isoTime. Most lists are filtered, sorted
 * newest first and cut by Paging.page. Pictures other than uploads, and all daily audio, are
 * generated by Images.png and audio, while drive usage is summed from file sizes and checked
 * against the fixed DRIVE_SPACE.
 */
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
 *   meetings          meetingid, name, banner (a picture name, or a full address), category, province, city, district, address, starttime, endtime,
 *                     selltime, overtime, createtime, pricetype (1 free, 2 paid), price, sponsor, organizer, brief,
 *                     quota, people, audit (1 approved), deleted (1), showjoin, groupid, activitycount, creatorid, ticketsetting (JSON text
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
        // search of meetings (the home part's shared POST Search/SearchService, type "meeting")
        HomeApi.addSearchType("meeting", MediaApi::searchMeetings);
        // live broadcasts
        StandInServer.get("v1/live", MediaApi::lives);
        StandInServer.get("v1/live/{id}", MediaApi::liveInfo);
        StandInServer.post("v1/live/reservation/{id}", MediaApi::liveReservation);
        // daily audio
        StandInServer.get("v1/everyDayListen", MediaApi::dayListen);
        StandInServer.get("v1/everyDayListen/hotkey", MediaApi::dayListenHotkeys);
        StandInServer.get("v1/everyDayListen/file/{name}", MediaApi::dayListenFile);
        // industry forum
        StandInServer.get("v1/bbs/getTenIndustry", MediaApi::forumSections);
        StandInServer.get("v1/bbs/getBBSList/{categoryId}", MediaApi::forumPosts);
        StandInServer.get("v1/bbs/getBBSDetails/{baseId}", MediaApi::forumPost);
        StandInServer.get("v1/bbs/getBBSCommentList/{titleId}", MediaApi::forumComments);
        StandInServer.post("v1/bbs/publishBBSComment", MediaApi::publishComment);
        StandInServer.post("v1/bbs/publishBBS", MediaApi::publishPost);
        StandInServer.post("AppHandler.ashx", MediaApi::uploadImage);
        StandInServer.get("upload/{folder1}/{folder2}/{name}", MediaApi::uploadedImage);
        // personal cloud drive (the transfers are FileApi's)
        StandInServer.get("v2/user/file", MediaApi::userFiles);
        StandInServer.get("v2/user/file/used", MediaApi::userFilesUsed);
        StandInServer.get("v2/user/file/isrepeat/{id}", MediaApi::userFileRepeat);
        StandInServer.delete("v2/user/file", MediaApi::deleteUserFile);
        StandInServer.post("v2/user/file/newsFile", MediaApi::saveNewsFile);
        StandInServer.get("v2/group/file/isrepeat/{id}", MediaApi::groupFileRepeat);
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
        String banner = Store.str(m.get("banner"));
        o.put("banner", banner.isEmpty() || banner.startsWith("http") ? banner : base() + "v1/image/meeting/" + banner + ".png");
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
        Predicate<Map<String, Object>> test = m -> Store.num(m.get("audit")) == 1 && Store.num(m.get("deleted")) == 0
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
        if (m == null || Store.num(m.get("deleted")) == 1) return Reply.empty();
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

    /** Meeting search hits (ImsNewsWebDatas fields): open meetings whose name holds the keyword. */
    private static List<Map<String, Object>> searchMeetings(String field, String key, long userId) {
        List<Map<String, Object>> all = Store.find("meetings", m -> Store.num(m.get("audit")) == 1
                && Store.num(m.get("deleted")) == 0 && (key.isEmpty() || contains(m.get("name"), key)));
        all.sort(Comparator.comparingLong((Map<String, Object> m) -> Store.num(m.get("starttime"))).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : all) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("BaseId", Store.str(m.get("meetingid")));
            o.put("Name", Store.str(m.get("name")));
            o.put("Field", "Meeting");
            o.put("Type", "Meeting");
            o.put("ImagePath", meetingFields(m).get("banner"));
            o.put("UpdateTime", "/Date(" + Store.num(m.get("createtime")) * 1000 + ")/");
            out.add(o);
        }
        return out;
    }

    // ------------------------------------------------------------------ live broadcasts

    /**
     * GET v1/live/{id}: one packet of the live (LiveListEntity): time = milliseconds until the start (0 once
     * started), isend, isReservation (the user's booking), reservationNum, liveUrl, chatroom, content.
     */
    private static Object liveInfo(Req req) {
        Map<String, Object> l = Store.first("lives", "liveid", req.param("id"));
        if (l == null) return Reply.empty();
        List<String> out = new ArrayList<>();
        out.add(livePacket(l, req.userId()));
        return out;
    }

    /** GET v1/live (ssid): every live, in the packet form of v1/live/{id}. */
    private static Object lives(Req req) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> l : Store.all("lives")) out.add(livePacket(l, req.userId()));
        return out.isEmpty() ? Reply.empty() : out;
    }

    private static String livePacket(Map<String, Object> l, long uid) {
        long liveid = Store.num(l.get("liveid"));
        long left = Store.num(l.get("starttime")) * 1000 - System.currentTimeMillis();
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", liveid);
        a.put("title", Store.str(l.get("title")));
        a.put("pic", base() + "v1/image/live/" + Store.str(l.get("pic")) + ".png");
        a.put("content", Store.str(l.get("content")));
        a.put("liveUrl", Store.str(l.get("liveurl")));
        a.put("chatroom", Store.str(l.get("chatroom")));
        a.put("time", Math.max(0, left));
        a.put("isend", Store.num(l.get("ended")));
        a.put("status", left > 0 ? 0 : Store.num(l.get("ended")) == 1 ? 2 : 1);
        a.put("isReservation", uid != 0 && Store.first("livereservations", r -> Store.num(r.get("liveid")) == liveid
                && Store.num(r.get("userid")) == uid) != null ? 1 : 0);
        a.put("reservationNum", Store.find("livereservations", Store.where("liveid", liveid)).size());
        return Packets.of(a);
    }

    /**
     * POST v1/live/reservation/{id} (ssid, reservation 1 book / 0 cancel / -1 none, watch 1 counts a watch,
     * mobile): ok with the booking count.
     */
    private static Object liveReservation(Req req) {
        long liveid = Store.num(req.param("id"));
        if (Store.first("lives", "liveid", liveid) == null) return Reply.execution("直播不存在");
        long uid = req.userId();
        long reservation = req.longParam("reservation", -1);
        if (reservation != -1 && (uid == 0 || UserApi.user(uid) == null)) return Reply.execution("未登录");
        if (reservation == 1) {
            if (Store.first("livereservations", r -> Store.num(r.get("liveid")) == liveid
                    && Store.num(r.get("userid")) == uid) == null) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("liveid", liveid);
                r.put("userid", uid);
                r.put("mobile", req.param("mobile", ""));
                Store.insert("livereservations", null, r);
            }
        } else if (reservation == 0) {
            Store.remove("livereservations", r -> Store.num(r.get("liveid")) == liveid && Store.num(r.get("userid")) == uid);
        }
        if (req.longParam("watch", -1) == 1) {
            Store.update("lives", Store.where("liveid", liveid), r -> r.put("watches", Store.num(r.get("watches")) + 1));
        }
        return Reply.ok("reservationNum", Store.find("livereservations", Store.where("liveid", liveid)).size());
    }

    // ------------------------------------------------------------------ daily audio

    /**
     * GET v1/everyDayListen: the audio items, newest first, filtered by hotkey (hot word id or title), place, province,
     * city, district, department and key (title). Paged; [] when none.
     */
    private static Object dayListen(Req req) {
        String hotkey = req.param("hotkey", "");
        String place = req.param("place", "");
        String department = req.param("department", "");
        String key = req.param("key", "");
        Predicate<Map<String, Object>> test = r -> (hotkey.isEmpty() || Store.str(r.get("hotkey")).equals(hotkey)
                    || hotkeyTitle(r).equals(hotkey))
                && (place.isEmpty() || Store.str(r.get("place")).equals(place))
                && regionMatches(r.get("province"), req.param("province"))
                && regionMatches(r.get("city"), req.param("city"))
                && regionMatches(r.get("district"), req.param("district"))
                && (department.isEmpty() || Store.str(r.get("department")).equals(department))
                && (key.isEmpty() || contains(r.get("title"), key));
        List<Map<String, Object>> all = Store.find("daylisten", test);
        all.sort(Comparator.comparingLong((Map<String, Object> r) -> Store.num(r.get("createtime"))).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : Paging.page(all, req)) {
            Map<String, Object> o = new LinkedHashMap<>();
            String id = Store.str(r.get("listenid"));
            o.put("base_Id", id);
            o.put("title", Store.str(r.get("title")));
            o.put("sourceForm", Store.str(r.get("source")));
            o.put("base_CreateTime", gsonTime(Store.num(r.get("createtime"))));
            o.put("fileName", Store.str(r.get("filename")));
            o.put("filePath", base() + "v1/everyDayListen/file/" + id + ".wav");
            o.put("filSize", audio(id).length);
            o.put("hotKey", Store.str(r.get("hotkey")));
            Map<String, Object> k = Store.first("daylistenhotkeys", "hotkeyid", r.get("hotkey"));
            if (k != null) {
                Map<String, Object> kw = new LinkedHashMap<>();
                kw.put("base_Id", Store.str(k.get("hotkeyid")));
                kw.put("title", Store.str(k.get("title")));
                o.put("keyword", kw);
            }
            out.add(o);
        }
        return out;
    }

    private static String hotkeyTitle(Map<String, Object> r) {
        Map<String, Object> k = Store.first("daylistenhotkeys", "hotkeyid", r.get("hotkey"));
        return k == null ? "" : Store.str(k.get("title"));
    }

    /** GET v1/everyDayListen/hotkey: the hot words (DayListenHotKeyListEntity). */
    private static Object dayListenHotkeys(Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> k : Store.all("daylistenhotkeys")) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("base_Id", Store.str(k.get("hotkeyid")));
            o.put("title", Store.str(k.get("title")));
            out.add(o);
        }
        return out;
    }

    /** The audio of an item: one second of silence as 8 kHz 8-bit mono WAV, its length set by the id. */
    static byte[] audio(String id) {
        int samples = 8000 + (int) (Store.num(id) % 10) * 100;
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        b.write(h.array(), 0, 44);
        for (int i = 0; i < samples; i++) b.write(128);
        return b.toByteArray();
    }

    /** GET v1/everyDayListen/file/{id}.wav: the item's audio (honours Range). */
    private static Object dayListenFile(Req req) {
        String name = req.param("name");
        String id = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        if (Store.first("daylisten", "listenid", id) == null) return Reply.json(Reply.error("Not File")).status(404);
        return FileApi.ranged(req, audio(id)).header("Content-Type", "audio/wav");
    }

    // ------------------------------------------------------------------ industry forum

    /** GET v1/bbs/getTenIndustry: the sections (TenIndustryModel) with their post and comment counts. */
    private static Object forumSections(Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : Store.all("forumsections")) {
            String id = Store.str(c.get("categoryid"));
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("categoryId", id);
            o.put("categoryName", Store.str(c.get("name")));
            o.put("summary", Store.str(c.get("summary")));
            o.put("image", "upload/forum/section/" + Store.str(c.get("image")) + ".png");
            o.put("publishNumber", Store.find("forumposts", Store.where("categoryid", id)).size());
            o.put("commentNumber", Store.find("forumcomments", Store.where("categoryid", id)).size());
            out.add(o);
        }
        return out;
    }

    private static Map<String, Object> postFields(Map<String, Object> p) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("base_Id", Store.str(p.get("postid")));
        o.put("title", Store.str(p.get("title")));
        o.put("content", Store.str(p.get("content")));
        o.put("companyName", Store.str(p.get("companyname")));
        o.put("createTime", Store.num(p.get("createtime")));
        List<String> images = new ArrayList<>();
        if (p.get("images") instanceof List) {
            for (Object i : (List<?>) p.get("images")) {
                String url = Store.str(i);
                images.add(url.startsWith("http") ? url : base() + url);
            }
        }
        o.put("images", images);
        return o;
    }

    /** GET v1/bbs/getBBSList/{categoryId}: the section's posts (ForumInfoModel), newest first, paged. */
    private static Object forumPosts(Req req) {
        List<Map<String, Object>> all = Store.find("forumposts", Store.where("categoryid", req.param("categoryId")));
        all.sort(Comparator.comparingLong((Map<String, Object> p) -> Store.num(p.get("createtime"))).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : Paging.page(all, req)) out.add(postFields(p));
        return out;
    }

    /** GET v1/bbs/getBBSDetails/{baseId}: one post (ForumInfoModel). */
    private static Object forumPost(Req req) {
        Map<String, Object> p = Store.first("forumposts", "postid", req.param("baseId"));
        return p == null ? Reply.empty() : postFields(p);
    }

    /** GET v1/bbs/getBBSCommentList/{titleId}: the post's comments (ForumCommentModel), newest first, paged. */
    private static Object forumComments(Req req) {
        List<Map<String, Object>> all = Store.find("forumcomments", Store.where("postid", req.param("titleId")));
        all.sort(Comparator.comparingLong((Map<String, Object> c) -> Store.num(c.get("createtime"))).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : Paging.page(all, req)) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("content", Store.str(c.get("content")));
            o.put("companyName", Store.str(c.get("companyname")));
            o.put("createTime", isoTime(Store.num(c.get("createtime"))));
            out.add(o);
        }
        return out;
    }

    /** The name a post or comment shows for its writer: the company, else the nickname. */
    private static String writerName(Map<String, Object> u) {
        String company = Store.str(u.get("companyname"));
        return company.isEmpty() ? Store.str(u.get("nickname")) : company;
    }

    /** Only certified accounts (users.state "0") may write in the forum. */
    private static String refuseWriter(Map<String, Object> u) {
        if (u == null) return "用户不存在";
        if (!"0".equals(Store.str(u.get("state")))) return "您还未认证，无法发言";
        return null;
    }

    /** POST v1/bbs/publishBBSComment (userId, titleId, content, categoryId). */
    private static Object publishComment(Req req) {
        Map<String, Object> u = UserApi.user(req.longParam("userId", 0));
        String refused = refuseWriter(u);
        if (refused != null) return Reply.ret(refused);
        Map<String, Object> post = Store.first("forumposts", "postid", req.param("titleId"));
        if (post == null) return Reply.ret("帖子不存在");
        String content = req.param("content", "").trim();
        if (content.isEmpty()) return Reply.ret("请填写发言内容");
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("commentid", null);
        c.put("postid", Store.str(post.get("postid")));
        c.put("categoryid", Store.str(post.get("categoryid")));
        c.put("userid", Store.num(u.get("userid")));
        c.put("content", content);
        c.put("companyname", writerName(u));
        c.put("createtime", System.currentTimeMillis());
        Store.insert("forumcomments", "commentid", c);
        return Reply.ok();
    }

    /** POST v1/bbs/publishBBS (userId, title, content, categoryId, iamge1..3). */
    private static Object publishPost(Req req) {
        Map<String, Object> u = UserApi.user(req.longParam("userId", 0));
        String refused = refuseWriter(u);
        if (refused != null) return Reply.ret(refused);
        String category = req.param("categoryId", "");
        if (Store.first("forumsections", "categoryid", category) == null) return Reply.ret("版块不存在");
        String title = req.param("title", "").trim();
        String content = req.param("content", "").trim();
        if (title.isEmpty()) return Reply.ret("请输入标题");
        if (content.isEmpty()) return Reply.ret("请输入详细内容");
        List<String> images = new ArrayList<>();
        for (String n : new String[]{"iamge1", "iamge2", "iamge3"}) {
            String v = req.param(n, "").trim();
            if (!v.isEmpty()) images.add(v);
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("postid", null);
        p.put("categoryid", category);
        p.put("userid", Store.num(u.get("userid")));
        p.put("title", title);
        p.put("content", content);
        p.put("companyname", writerName(u));
        p.put("createtime", System.currentTimeMillis());
        p.put("images", images);
        Store.insert("forumposts", "postid", p);
        return Reply.ok();
    }

    /**
     * POST AppHandler.ashx (multipart: file with its filename, project, folder): keeps the picture and answers
     * {"IsSucess":true,"NetFile":address,"ErrorMsg":""}; without a picture IsSucess is false.
     */
    private static Object uploadImage(Req req) {
        Req.Part p = req.file(null);
        Map<String, Object> o = new LinkedHashMap<>();
        if (p == null || p.bytes.length == 0) {
            o.put("IsSucess", false);
            o.put("NetFile", "");
            o.put("ErrorMsg", "没有上传的图片");
            return o;
        }
        String project = req.param("project", "zh");
        String folder = req.param("folder", "images");
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("imageid", null);
        rec.put("project", project);
        rec.put("folder", folder);
        rec.put("filename", p.filename);
        rec = Store.insert("uploadedimages", "imageid", rec);
        String id = Store.str(rec.get("imageid"));
        Store.putBlob("upload/" + id, p.bytes);
        String ext = p.filename.contains(".") ? p.filename.substring(p.filename.lastIndexOf('.')) : ".jpg";
        o.put("IsSucess", true);
        o.put("NetFile", base() + "upload/" + project + "/" + folder.replace('/', '_') + "/" + id + ext);
        o.put("ErrorMsg", "");
        return o;
    }

    /** GET upload/{project}/{folder}/{id}.{ext}: an uploaded picture, or a drawn one for seed paths. */
    private static Object uploadedImage(Req req) {
        String name = req.param("name");
        String id = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        byte[] b = Store.blob("upload/" + id);
        if (b != null && Store.first("uploadedimages", "imageid", id) != null) return Reply.bytes("image/jpeg", b);
        return Reply.bytes("image/png", Images.png(req.path(), 240, 160));
    }

    // ------------------------------------------------------------------ personal cloud drive

    /** The size of everyone's drive (bytes): 300 MB, the size the app's FileMgrCImpl starts from. */
    static final long DRIVE_SPACE = 300L * 1024 * 1024;

    private static long fileSize(Map<String, Object> f) {
        byte[] b = Store.blob("userfile/" + Store.str(f.get("fileid")));
        return b != null ? b.length : FileApi.content("userfile/" + Store.str(f.get("fileid")), f).length;
    }

    private static long usedSpace(long uid) {
        long used = 0;
        for (Map<String, Object> f : Store.find("userfiles", Store.where("userid", uid))) used += fileSize(f);
        return used;
    }

    /** GET v2/user/file (ssid): the user's files as packets (ImsFileItem), newest first, paged; empty when none. */
    private static Object userFiles(Req req) {
        long uid = req.userId();
        List<Map<String, Object>> all = Store.find("userfiles", Store.where("userid", uid));
        all.sort(Comparator.comparingLong((Map<String, Object> f) -> Store.num(f.get("time"))).reversed());
        List<String> out = new ArrayList<>();
        for (Map<String, Object> f : Paging.page(all, req)) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("fileid", Store.num(f.get("fileid")));
            a.put("userid", uid);
            a.put("filename", Store.str(f.get("filename")));
            a.put("filelength", fileSize(f));
            a.put("modifytime", Store.num(f.get("time")));
            a.put("filetype", 0);
            out.add(Packets.of("XNS_IM_UF", "FETCH_USER_FILE", a));
        }
        return Reply.list(out);
    }

    /** GET v2/user/file/used (ssid): {ret, space, used} in bytes. */
    private static Object userFilesUsed(Req req) {
        long uid = req.userId();
        if (uid == 0 || UserApi.user(uid) == null) return Reply.execution("未登录");
        return Reply.ok("space", Store.str(DRIVE_SPACE), "used", Store.str(usedSpace(uid)));
    }

    /** GET v2/user/file/isrepeat/{id}?filename=: "repeat" when the user has a file of that name, else ok. */
    private static Object userFileRepeat(Req req) {
        long uid = Store.num(req.param("id"));
        String name = req.param("filename", "");
        return Store.first("userfiles", f -> Store.num(f.get("userid")) == uid
                && Store.str(f.get("filename")).equals(name)) != null ? Reply.ret("repeat") : Reply.ok();
    }

    /** DELETE v2/user/file (ssid, uid = file id, filename). */
    private static Object deleteUserFile(Req req) {
        long uid = req.userId();
        long fileid = req.longParam("uid", 0);
        String name = req.param("filename", "");
        int n = Store.remove("userfiles", f -> Store.num(f.get("userid")) == uid
                && (Store.num(f.get("fileid")) == fileid || Store.str(f.get("filename")).equals(name)));
        if (n == 0) return Reply.execution("文件不存在");
        Store.removeBlob("userfile/" + fileid);
        return Reply.ok();
    }

    /** POST v2/user/file/newsFile (ssid, filename, newsid): copies a news attachment into the user's drive. */
    private static Object saveNewsFile(Req req) {
        long uid = req.userId();
        if (uid == 0 || UserApi.user(uid) == null) return Reply.execution("未登录");
        long newsid = req.longParam("newsid", 0);
        String name = req.param("filename", "");
        Map<String, Object> src = Store.first("newsfiles", f -> Store.num(f.get("newsid")) == newsid
                && Store.str(f.get("filename")).equals(name));
        if (src == null) return Reply.execution("附件不存在");
        if (Store.first("userfiles", f -> Store.num(f.get("userid")) == uid
                && Store.str(f.get("filename")).equals(name)) != null) {
            return Reply.ret("FILE_EXIST");
        }
        byte[] bytes = FileApi.content("newsfile/" + Store.str(src.get("fileid")), src);
        if (usedSpace(uid) + bytes.length > DRIVE_SPACE) return Reply.ret("OUT_OF_SAPCE");
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("fileid", null);
        rec.put("userid", uid);
        rec.put("filename", name);
        rec.put("size", bytes.length);
        rec.put("time", now());
        rec = Store.insert("userfiles", "fileid", rec);
        Store.putBlob("userfile/" + Store.str(rec.get("fileid")), bytes);
        return Reply.ok();
    }

    /** GET v2/group/file/isrepeat/{id}?filename=: "repeat" when the group (id) has a file of that name. */
    private static Object groupFileRepeat(Req req) {
        long groupid = Store.num(req.param("id"));
        String name = req.param("filename", "");
        return Store.first("groupfiles", f -> Store.num(f.get("groupid")) == groupid
                && Store.str(f.get("filename")).equals(name)) != null ? Reply.ret("repeat") : Reply.ok();
    }
}
