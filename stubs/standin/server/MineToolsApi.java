/*
 * register() installs every handler of this class on StandInServer, so nothing here answers until
 * it has run: REST routes for sign-ins, technology entries, meetings and cards, and SOAP
 * operations, named one by one, for the car and plan services. REST handlers read trimmed Req
 * parameters, check them and return Reply values or lists cut by Paging. SOAP handlers take the
 * parameter map and return either JSON text built by rows() or the words True/False (cars) or
 * true/false (plans). All state lives in Store collections. Their times are epoch seconds, shown
 * as Gson date text through gsonDate, while car plans keep yyyy/MM/dd HH:mm:ss text and plans and
 * logs keep day text that is compared as strings. The meeting counters, attendee lists and member
 * lists all classify tickets through memberStatus, so they agree on who is invited, waiting,
 * approved, signed in or refused.
 */
package standin.server;

import static standin.server.ServicesApi.map;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Stand-in server, "mine work tools" part: the Mine tab's meeting publishing and management, business cards,
 * my technology supply and demand, field sign-in and footprints, and the two SOAP services of the company
 * car booking (CarService.asmx) and the plans and logs (LogService.asmx).
 *
 * Collections of the media part that this part reads and adds to (their shapes are MediaApi's):
 *   meetings        the meetings I publish are added here, with audit -1 (draft), 0 (under review), 1 (approved)
 *                   or 2 (returned) and creatorid = me, plus the fields the publishing form has beyond the media
 *                   part's: tickettype, sponsorperson, isopen, reviewphone, reviewemail, opinion and audittime
 *                   (the reviewer's reason for a return and when it was given), deleted (1 once deleted) and
 *                   qrcode (the sign-in code).
 *   techfavorites / technologies (the services part's): read for my favourite demands and supplies.
 *   expertfavorites / experts (the services part's): read for my favourite experts.
 *   meetingtickets  read for the counters and attendee tables; optional fields this part reads: invited (1 when
 *                   the organiser invited the person), signup (0 = invited, not signed up yet; missing = 1),
 *                   onsite (1 = signed up on site), company, region, invitetime, audittime, signintime (epoch
 *                   seconds), signinday (0-based meeting day of the sign-in) and placeid (its sub-venue).
 *   businesscards   read for the card list.
 * Own collections:
 *   meetingplaces   placeid, meetingId, name, time (sub-venues).
 *   mytechnology    my supplies (kind "cg") and demands (kind "xq") under TechnologyModel's Gson names
 *                   (m_szID, m_szType, m_szTitle, m_szContent, m_szIndustry, m_szIndustryJson,
 *                   m_szCooperationType, m_szTradeType, m_szMaturitytype, m_szInfoType, m_szPatentnum,
 *                   m_szInvestment, m_ulDeadlinedate (seconds), m_ulDeadlineTime, m_szPublishType
 *                   "01" draft / "02" under review / "03" approved / "04" returned) plus userid, time.
 *   signs           signid, userid, type, projectid, name (project name), address, remark, image, latitude,
 *                   longitude, province, city, area, time (epoch seconds).
 *   signprojects    base_Id, projectName.            signadmins  userid (may see everybody's sign-ins).
 *   cars            m_ulCarID, m_szCarNumber, m_szCarType, m_ulCarPersons, m_szCarStartPlace, m_ulDriverID.
 *   cardrivers      m_ulDriverID, m_szDriverName, m_ulDriverPhoneNum.   caradmins  empCode (user name).
 *   carplans        m_ulPlanID, m_ulCarID, CarUser, CarUserEMP, m_szPlanStartDate ("yyyy/MM/dd HH:mm:ss"),
 *                   m_ulPlanDays, m_szPlanDriver, m_ulPlanPersons, m_szPlanStartPlace, m_szPlanEndPlace,
 *                   m_szPlanCreateTime, m_szPlanRemark, m_szPlanStatus ("True" = cancelled), m_szPlanCancelTime,
 *                   m_szStartKilometer, m_szEndKilometer ("" until completed), m_szPlanEnder,
 *                   m_szPlanEndTime, IsFeedBack ("true" once rated), xmlFeedBack.
 *   plans           PWDID, PWID, empCode, Plan_Code, Plan_Name, Plan_Title, Plan_Content, Plan_Load, Real_Load,
 *                   Plan_StartDate, Plan_EndDate ("yyyy-MM-dd"), Plan_Status ("未提交", "已提交", "进行中",
 *                   "挂起", "已完成"), Remark.
 *   planlogs        LogID, empCode, PWDID ("" for work outside the plans), LogSummary, Real_Load, Plan_Status,
 *                   SubType ("未提交" / "已提交"), CreateTime ("yyyy-MM-dd HH:mm"), day ("yyyyMMdd").
 */
final class MineToolsApi {

    private static final String GSON_DATE = "MMM d, yyyy h:mm:ss a";
    private static final String CAR_DATE = "yyyy/MM/dd HH:mm:ss";

    private MineToolsApi() {
    }

    static void register() {
        registerSign();
        registerTechnology();
        registerMeeting();
        registerCards();
        registerCars();
        registerPlans();
    }

    // ------------------------------------------------------------------ helpers

    static String gsonDate(long seconds) {
        return new SimpleDateFormat(GSON_DATE, Locale.ENGLISH).format(new Date(seconds * 1000));
    }

    static long parseGsonDate(Object text) {
        try {
            return new SimpleDateFormat(GSON_DATE, Locale.ENGLISH).parse(Store.str(text)).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String text(Req req, String name) {
        return req.param(name, "").trim();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The user's shown name: real name, else nickname, else user name. */
    private static String personName(Map<String, Object> user) {
        if (user == null) return "";
        for (String f : new String[]{"realname", "nickname", "username"}) {
            String v = Store.str(user.get(f));
            if (!v.isEmpty()) return v;
        }
        return "";
    }

    private static Map<String, Object> userByName(String username) {
        return Store.first("users", "username", username);
    }

    private static <T> List<T> newestFirst(List<T> list, java.util.function.ToLongFunction<T> key) {
        List<T> out = new ArrayList<>(list);
        out.sort(Comparator.comparingLong(key).reversed());
        return out;
    }

    // ------------------------------------------------------------------ field sign-in (ISignResource)

    private static void registerSign() {
        StandInServer.post("v1/sign", MineToolsApi::sign);
        StandInServer.get("v1/sign", MineToolsApi::mySigns);
        StandInServer.get("v1/sign/month", MineToolsApi::signMonth);
        StandInServer.get("v1/sign/project", req -> Paging.page(Store.all("signprojects"), req));
        StandInServer.get("v1/sign/count", MineToolsApi::signCount);
        StandInServer.get("v1/sign/user", MineToolsApi::signUser);
        StandInServer.get("v1/sign/auth", MineToolsApi::signAuth);
    }

    private static Object sign(Req req) {
        long uid = req.userId();
        if (UserApi.user(uid) == null) return Reply.error("未登录");
        String lat = text(req, "latitude"), lng = text(req, "longitude"), image = text(req, "image");
        String projectId = text(req, "projectid"), projectName = text(req, "projectname");
        if (image.isEmpty()) return Reply.error("请上传图片");
        if (projectId.isEmpty() || projectName.isEmpty()) return Reply.error("请选择项目");
        try {
            Double.parseDouble(lat);
            Double.parseDouble(lng);
        } catch (NumberFormatException e) {
            return Reply.error("位置无效");
        }
        Map<String, Object> r = map("signid", null, "userid", uid, "type", req.longParam("type", 0),
                "projectid", projectId, "name", projectName, "address", text(req, "address"),
                "remark", text(req, "remark"), "image", image, "latitude", lat, "longitude", lng,
                "province", text(req, "province"), "city", text(req, "city"), "area", text(req, "area"),
                "time", now());
        Map<String, Object> saved = Store.insert("signs", "signid", r);
        return Reply.ok("id", Store.str(saved.get("signid")));
    }

    /** A sign-in in the shape of SignModel / FootPrint. */
    private static Map<String, Object> signModel(Map<String, Object> r) {
        return map("m_szName", Store.str(r.get("name")), "m_szAddress", Store.str(r.get("address")),
                "m_szRemark", Store.str(r.get("remark")), "m_szImage", Store.str(r.get("image")),
                "m_szCreateTime", gsonDate(Store.num(r.get("time"))), "province", Store.str(r.get("province")),
                "city", Store.str(r.get("city")), "area", Store.str(r.get("area")),
                "latitude", Store.str(r.get("latitude")), "longitude", Store.str(r.get("longitude")));
    }

    private static List<Map<String, Object>> signsOf(Predicate<Map<String, Object>> test) {
        return newestFirst(Store.find("signs", test), r -> Store.num(r.get("time")));
    }

    private static Object mySigns(Req req) {
        long uid = req.userId();
        long type = req.longParam("type", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : Paging.page(signsOf(r -> Store.num(r.get("userid")) == uid
                && Store.num(r.get("type")) == type), req)) {
            out.add(signModel(r));
        }
        return out;
    }

    private static Object signMonth(Req req) {
        long uid = req.userId();
        int year = req.intParam("year", 0), month = req.intParam("month", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : signsOf(r -> Store.num(r.get("userid")) == uid)) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Store.num(r.get("time")) * 1000);
            if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month) out.add(signModel(r));
        }
        return out;
    }

    /** A "yyyy-MM-dd" day as epoch seconds at its start (or end, the day after), or the fallback. */
    private static long dayBound(String day, boolean end, long fallback) {
        if (isEmpty(day)) return fallback;
        try {
            long start = new SimpleDateFormat("yyyy-MM-dd").parse(day.trim()).getTime() / 1000;
            return end ? start + 86400 : start;
        } catch (ParseException e) {
            return fallback;
        }
    }

    private static Predicate<Map<String, Object>> inRange(Req req) {
        long from = dayBound(req.param("starttime"), false, 0);
        long to = dayBound(req.param("endtime"), true, Long.MAX_VALUE);
        return r -> Store.num(r.get("time")) >= from && Store.num(r.get("time")) < to;
    }

    /** Sign-ins per person and province in the period; key filters by the person's name. */
    private static Object signCount(Req req) {
        String key = text(req, "key");
        Predicate<Map<String, Object>> range = inRange(req);
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        Map<String, Set<String>> days = new LinkedHashMap<>();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        for (Map<String, Object> r : signsOf(range)) {
            Map<String, Object> user = UserApi.user(r.get("userid"));
            String name = personName(user);
            if (!key.isEmpty() && !name.contains(key)) continue;
            String province = Store.str(r.get("province"));
            String k = Store.str(r.get("userid")) + "/" + province;
            Map<String, Object> row = rows.computeIfAbsent(k, x -> map("userid", Store.str(r.get("userid")),
                    "name", name, "province", province, "count", 0L));
            row.put("count", (Long) row.get("count") + 1);
            days.computeIfAbsent(k, x -> new HashSet<>()).add(dayFormat.format(new Date(Store.num(r.get("time")) * 1000)));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : rows.entrySet()) {
            Map<String, Object> row = e.getValue();
            row.put("count", Store.str(row.get("count")));
            row.put("days", String.valueOf(days.get(e.getKey()).size()));
            out.add(row);
        }
        return Paging.page(out, req);
    }

    private static Object signUser(Req req) {
        long uid = req.longParam("userid", -1);
        boolean byProvince = req.has("province");
        String province = req.param("province", "");
        Predicate<Map<String, Object>> range = inRange(req);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : Paging.page(signsOf(r -> Store.num(r.get("userid")) == uid && range.test(r)
                && (!byProvince || Store.str(r.get("province")).equals(province))), req)) {
            out.add(signModel(r));
        }
        return out;
    }

    /** ret "1" for users who may see everybody's sign-ins, else "0"; count = the user's sign-ins today. */
    private static Object signAuth(Req req) {
        long uid = req.userId();
        if (UserApi.user(uid) == null) return Reply.error("未登录");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis() / 1000;
        int count = Store.find("signs", r -> Store.num(r.get("userid")) == uid && Store.num(r.get("time")) >= today).size();
        boolean admin = Store.first("signadmins", "userid", uid) != null;
        return Reply.ret(admin ? "1" : "0", "count", String.valueOf(count));
    }

    // ------------------------------------------------------------------ my technology (ITechnologyResource)

    private static final String[][] TECH_KINDS = {
            {"cg", "project", "我有技术"}, {"cg", "patent", "我有专利"}, {"cg", "service", "我有服务"},
            {"xq", "technology", "我找技术"}, {"xq", "project", "我找专利"}, {"xq", "service", "我找服务"}};

    private static void registerTechnology() {
        for (String kind : new String[]{"cg", "xq"}) {
            StandInServer.get("v1/technology/my/" + kind, req -> myTechnology(req, kind));
            StandInServer.put("v1/technology/my/" + kind + "/draft", req -> submitDraft(req, kind));
        }
        StandInServer.get("v1/technology/favorite/xq", req -> favoriteTechnology(req, "xq"));
        StandInServer.get("v1/technology/favorite/cg", req -> favoriteTechnology(req, "cg"));
        StandInServer.get("v1/expert/favorite", MineToolsApi::favoriteExperts);
        for (String[] k : TECH_KINDS) {
            StandInServer.post("v1/technology/my/" + k[0] + "/" + k[1], req -> saveTechnology(req, k[0], k[2]));
        }
    }

    /**
     * The demands ("xq") or supplies ("cg") of the services part's "technologies" that I marked as favourites
     * ("techfavorites"), newest favourite first, as ImsTechnologyInfo; [] when none (the call is typed).
     */
    private static Object favoriteTechnology(Req req, String infotype) {
        long uid = req.userId();
        List<Map<String, Object>> favs = newestFirst(Store.find("techfavorites", r -> Store.num(r.get("userid")) == uid
                && infotype.equals(Store.str(r.get("infotype")))), r -> Store.num(r.get("time")));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : favs) {
            Map<String, Object> t = Store.first("technologies", r -> infotype.equals(Store.str(r.get("infotype")))
                    && Store.str(r.get("id")).equals(Store.str(f.get("technologyid"))));
            if (t == null) continue;
            rows.add(map("m_szTechnologyID", Store.str(t.get("id")), "m_szTitle", Store.str(t.get("title")),
                    "m_szIndustry", Store.str(t.get("industry")), "m_szField", Store.str(t.get("field")),
                    "m_szKeyword", Store.str(t.get("keyword")), "m_szType", Store.str(t.get("type")),
                    "m_szSubtype", Store.str(t.get("subtype")), "m_szBrief", Store.str(t.get("brief")),
                    "m_ulCreateTime", Store.num(t.get("createtime")), "m_ulViewCount", Store.num(t.get("viewcount")),
                    "m_ulUserID", Store.num(t.get("userid")), "m_szOther", Store.str(t.get("other")),
                    "m_szPic", StandInServer.baseUrl() + "v1/image/technology/" + Store.str(t.get("id")) + ".png",
                    "m_ulIsCollection", 1));
        }
        return Paging.page(rows, req);
    }

    /** The services part's "experts" that I marked as favourites ("expertfavorites"), newest first, as packets. */
    private static Object favoriteExperts(Req req) {
        long uid = req.userId();
        List<Map<String, Object>> favs = newestFirst(Store.find("expertfavorites", r -> Store.num(r.get("userid")) == uid),
                r -> Store.num(r.get("time")));
        List<String> rows = new ArrayList<>();
        for (Map<String, Object> f : favs) {
            Map<String, Object> e = Store.first("experts", "expertid", f.get("expertid"));
            if (e == null) continue;
            rows.add(Packets.of(map("expertid", e.get("expertid"), "expertname", e.get("name"), "field1", e.get("field1"),
                    "field2", e.get("field2"), "telephone", e.get("telephone"), "mobile", e.get("mobile"),
                    "email", e.get("email"), "address", e.get("address"), "firstcompany", e.get("company"),
                    "firstjob", e.get("job"), "professionaltitle", e.get("title"), "intro", e.get("intro"),
                    "experttype", e.get("type"), "userid", e.get("userid"), "iscollection", 1)));
        }
        return Reply.list(Paging.page(rows, req));
    }

    private static Object myTechnology(Req req, String kind) {
        long uid = req.userId();
        String status = text(req, "publishtype");
        List<Map<String, Object>> mine = newestFirst(Store.find("mytechnology", r -> Store.str(r.get("kind")).equals(kind)
                && Store.num(r.get("userid")) == uid
                && (status.isEmpty() || Store.str(r.get("m_szPublishType")).equals(status))), r -> Store.num(r.get("time")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : Paging.page(mine, req)) {
            Map<String, Object> m = new LinkedHashMap<>(r);
            m.remove("kind");
            m.remove("userid");
            m.remove("time");
            out.add(m);
        }
        return out;
    }

    /** "[{industry1:A, industry2:B},{industry1:C}]" as the text "A-B,C". */
    @SuppressWarnings("unchecked")
    private static String industryText(String json) {
        if (isEmpty(json) || !json.trim().startsWith("[")) return json == null ? "" : json.trim();
        StringBuilder b = new StringBuilder();
        for (Object o : (List<Object>) Json.parse(json)) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> m = (Map<String, Object>) o;
            String one = Store.str(m.get("industry1"));
            if (one.isEmpty()) continue;
            if (b.length() > 0) b.append(',');
            b.append(one);
            String two = Store.str(m.get("industry2"));
            if (!two.isEmpty()) b.append('-').append(two);
        }
        return b.toString();
    }

    /**
     * Creates (no id) or changes (id) one of my supplies or demands. Only the fields given non-empty are
     * changed, so a withdrawal that sends only publishtype "01" moves the entry back to the drafts.
     */
    private static Object saveTechnology(Req req, String kind, String type) {
        long uid = req.userId();
        if (UserApi.user(uid) == null) return Reply.error("未登录");
        String id = text(req, "id");
        String publish = text(req, "publishtype");
        if (!publish.equals("01") && !publish.equals("02")) return Reply.error("publishtype");
        Map<String, Object> fields = new LinkedHashMap<>();
        put(fields, "m_szTitle", text(req, "title"));
        put(fields, "m_szContent", text(req, "content"));
        put(fields, "m_szMaturitytype", text(req, "maturitytype"));
        put(fields, "m_szCooperationType", text(req, "cooperationType"));
        put(fields, "m_szTradeType", text(req, "tradetype"));
        put(fields, "m_szInfoType", text(req, "infoType"));
        put(fields, "m_szPatentnum", text(req, "patentnum"));
        put(fields, "m_szInvestment", text(req, "investment"));
        String industry = text(req, "industry");
        if (!industry.isEmpty()) {
            fields.put("m_szIndustryJson", industry);
            fields.put("m_szIndustry", industryText(industry));
        }
        String deadline = text(req, "deadlinedate");
        if (!deadline.isEmpty()) {
            long d = dayBound(deadline, false, -1);
            if (d < 0) return Reply.error("截止时间无效");
            fields.put("m_ulDeadlineTime", deadline);
            fields.put("m_ulDeadlinedate", d);
        }
        fields.put("m_szPublishType", publish);
        fields.put("time", now());
        if (id.isEmpty()) {
            if (Store.str(fields.get("m_szTitle")).isEmpty()) return Reply.error("请正确填写名称");
            Map<String, Object> r = map("m_szID", null, "kind", kind, "userid", uid, "m_szType", type,
                    "m_szTitle", "", "m_szContent", "", "m_szIndustry", "", "m_szIndustryJson", "[]",
                    "m_szCooperationType", "", "m_szTradeType", "", "m_szMaturitytype", "", "m_szInfoType", "",
                    "m_szPatentnum", "", "m_szInvestment", "", "m_ulDeadlinedate", 0, "m_ulDeadlineTime", "");
            r.putAll(fields);
            Map<String, Object> saved = Store.insert("mytechnology", "m_szID", r);
            Store.update("mytechnology", Store.where("m_szID", saved.get("m_szID")),
                    x -> x.put("m_szID", Store.str(x.get("m_szID"))));
            return Reply.ok("id", Store.str(saved.get("m_szID")));
        }
        int n = Store.update("mytechnology", r -> Store.str(r.get("m_szID")).equals(id)
                && Store.str(r.get("kind")).equals(kind) && Store.num(r.get("userid")) == uid, r -> r.putAll(fields));
        return n == 0 ? Reply.error("不存在") : Reply.ok("id", id);
    }

    private static void put(Map<String, Object> m, String field, String value) {
        if (!value.isEmpty()) m.put(field, value);
    }

    /** Submits a draft for review. */
    private static Object submitDraft(Req req, String kind) {
        String id = text(req, "id");
        int n = Store.update("mytechnology", r -> Store.str(r.get("m_szID")).equals(id) && Store.str(r.get("kind")).equals(kind)
                && Store.str(r.get("m_szPublishType")).equals("01"), r -> {
            r.put("m_szPublishType", "02");
            r.put("time", now());
        });
        return n == 0 ? Reply.error("不是草稿") : Reply.ok();
    }

    // ------------------------------------------------------------------ meetings I publish and manage

    private static void registerMeeting() {
        StandInServer.post("v1/meeting", MineToolsApi::addMeeting);
        StandInServer.get("v1/meeting/myMeeting", MineToolsApi::myMeetings);
        StandInServer.delete("v1/meeting/{id}", MineToolsApi::deleteMeeting);
        StandInServer.get("v1/meeting/ticket/usercount", MineToolsApi::meetingCounts);
        String[][] lists = {{"management", "all"}, {"management/signup", "signup"}, {"management/unsignin", "unsignin"},
                {"management/unsignup", "unsignup"}, {"management/approved", "approved"},
                {"management/invitation", "invitation"}, {"management/signin", "signin"}};
        for (String[] l : lists) {
            StandInServer.get("v1/meeting/" + l[0] + "/{meetingid}", req -> memberList(req, l[1]));
        }
        StandInServer.get("v1/meeting/member/{meetingid}", MineToolsApi::meetingMembers);
        StandInServer.get("v1/meeting/signin", MineToolsApi::signedInMembers);
        StandInServer.get("v1/meeting/QrCode/{meetingId}", req -> meetingCode(req, false));
        StandInServer.put("v1/meeting/QrCode/{meetingId}", req -> meetingCode(req, true));
        StandInServer.get("v1/meeting/place/{meetingid}", MineToolsApi::places);
        StandInServer.post("v1/meeting/place", MineToolsApi::savePlace);
        StandInServer.delete("v1/meeting/place/{id}", MineToolsApi::deletePlace);
    }

    private static final String[] CATEGORIES = {"互联网", "知识产权", "两化融合", "管理体系", "人才培养", "财税咨询", "科技服务", "其他"};

    private static Map<String, Object> meetingRecord(String id) {
        return Store.first("meetings", "meetingid", id);
    }

    /** Saves a draft (status -1) or submits it for review (status 0); a meetingid changes my meeting. */
    private static Object addMeeting(Req req) {
        long uid = req.userId();
        if (UserApi.user(uid) == null) return Reply.error("未登录");
        int status = req.intParam("status", 0);
        if (status != -1 && status != 0) return Reply.error("status");
        String category = text(req, "category");
        long start = req.longParam("starttime", 0), end = req.longParam("endtime", 0);
        long sell = req.longParam("ticketSelltime", 0), over = req.longParam("ticketOvertime", 0);
        if (!java.util.Arrays.asList(CATEGORIES).contains(category)) return Reply.error("请选择会议分类");
        if (text(req, "name").isEmpty()) return Reply.error("请输入会议名称");
        if (start <= 0 || end < start) return Reply.error("会议时间有误");
        if (over <= 0 || over > start || sell <= 0 || sell > over) return Reply.error("报名时间有误");
        long quota = req.longParam("quota", -1);
        if (quota <= 0) return Reply.error("请输入会议限定人数");
        String price = text(req, "ticketPrice");
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("name", text(req, "name"));
        f.put("banner", text(req, "banner"));
        f.put("category", category);
        f.put("province", text(req, "province"));
        f.put("city", text(req, "city"));
        f.put("district", text(req, "region"));
        f.put("address", text(req, "address"));
        f.put("starttime", start);
        f.put("endtime", end);
        f.put("selltime", sell);
        f.put("overtime", over);
        f.put("pricetype", price.isEmpty() || price.equals("0") ? 1 : 2);
        f.put("price", price.isEmpty() ? "0" : price);
        f.put("tickettype", text(req, "ticketType"));
        f.put("sponsor", text(req, "sponsor"));
        f.put("sponsorperson", text(req, "sponsorperson"));
        f.put("organizer", text(req, "organizer"));
        f.put("brief", text(req, "brief"));
        f.put("quota", quota);
        f.put("showjoin", req.longParam("isShowJoinBtn", 1));
        f.put("isopen", req.intParam("isopen", 1));
        f.put("loginsignup", req.intParam("isLoginSignUp", 0) == 1);
        f.put("phones", text(req, "phones"));
        f.put("reviewphone", text(req, "reviewPhone"));
        f.put("reviewemail", text(req, "reviewEmail"));
        f.put("audit", status);
        f.put("opinion", "");
        String id = text(req, "meetingid");
        if (id.isEmpty()) {
            String newId = String.valueOf(Math.max(Store.nextId("meetings", "meetingid"), 1));
            Map<String, Object> r = map("meetingid", newId, "createtime", now(), "people", 0, "groupid", 0,
                    "activitycount", 0, "creatorid", uid, "ticketsetting", text(req, "ticketSetting"), "deleted", 0,
                    "qrcode", newCode(newId));
            r.putAll(f);
            Store.insert("meetings", null, r);
            return Reply.ret("OK", "id", newId);
        }
        Map<String, Object> old = meetingRecord(id);
        if (old == null || Store.num(old.get("deleted")) == 1) return Reply.error("Null");
        if (Store.num(old.get("creatorid")) != uid) return Reply.error("unable");
        Store.update("meetings", Store.where("meetingid", id), r -> r.putAll(f));
        return Reply.ret("OK", "id", id);
    }

    /** My meetings of one audit state (-1 drafts, 0 under review, 1 approved, 2 returned), newest first. */
    private static Object myMeetings(Req req) {
        long uid = req.userId();
        long status = req.longParam("status", 0);
        List<Map<String, Object>> mine = newestFirst(Store.find("meetings", r -> Store.num(r.get("creatorid")) == uid
                && Store.num(r.get("deleted")) == 0 && Store.num(r.get("audit")) == status),
                r -> Store.num(r.get("createtime")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : Paging.page(mine, req)) out.add(meetingOut(r));
        return out;
    }

    /** A meeting as ImsMeetingDetail: the media part's fields, plus what the publisher entered. */
    private static Map<String, Object> meetingOut(Map<String, Object> r) {
        Map<String, Object> m = MediaApi.meetingFields(r);
        String banner = Store.str(r.get("banner"));
        if (banner.startsWith("http")) m.put("banner", banner);
        m.put("category", map("base_Name", Store.str(r.get("category"))));
        m.put("sponsorPerson", Store.str(r.get("sponsorperson")));
        m.put("ticketType", Store.str(r.get("tickettype")));
        m.put("reviewPhone", Store.str(r.get("reviewphone")));
        m.put("reviewEmail", Store.str(r.get("reviewemail")));
        m.put("isOpen", !r.containsKey("isopen") || Store.num(r.get("isopen")) == 1);
        m.put("isLoginSignUp", Boolean.TRUE.equals(r.get("loginsignup")));
        m.put("audit_Opinion", Store.str(r.get("opinion")));
        if (Store.num(r.get("audittime")) > 0) m.put("audit_Time", gsonDate(Store.num(r.get("audittime"))));
        m.put("days", meetingDays(r));
        return m;
    }

    private static int meetingDays(Map<String, Object> r) {
        long start = Store.num(r.get("starttime")), end = Store.num(r.get("endtime"));
        return end < start ? 1 : (int) ((end - start) / 86400) + 1;
    }

    /** ok; Null (no such meeting), already (deleted before), unable (not mine, or under review / approved). */
    private static Object deleteMeeting(Req req) {
        String id = req.param("id");
        Map<String, Object> r = meetingRecord(id);
        if (r == null) return Reply.ret("Null");
        if (Store.num(r.get("deleted")) == 1) return Reply.ret("already");
        long st = Store.num(r.get("audit"));
        if (Store.num(r.get("creatorid")) != req.userId() || (st != -1 && st != 2)) return Reply.ret("unable");
        Store.update("meetings", Store.where("meetingid", id), x -> x.put("deleted", 1));
        return Reply.ok();
    }

    private static boolean signedUp(Map<String, Object> t) {
        return !t.containsKey("signup") || Store.num(t.get("signup")) == 1;
    }

    /**
     * The member status codes of MeetingStatisticsActivity: 1 waiting for review, 2 approved and not signed
     * in, 3 signed in, 4 invited and not signed up, 5 refused.
     */
    private static int memberStatus(Map<String, Object> t) {
        if (!signedUp(t)) return 4;
        long audit = Store.num(t.get("status"));
        if (audit == 2) return 5;
        if (audit == 0) return 1;
        return Store.num(t.get("signin")) == 1 ? 3 : 2;
    }

    private static List<Map<String, Object>> ticketsOf(String meetingId) {
        return Store.find("meetingtickets", t -> Store.str(t.get("meetingid")).equals(meetingId));
    }

    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** The counters of MeetingManageNewActivity and MyMeetingPinChartActivity (all as text). */
    private static Object meetingCounts(Req req) {
        String id = req.param("meetingid", "");
        Map<String, Object> meeting = meetingRecord(id);
        if (meeting == null) return Reply.empty();
        long invited = 0, signup = 0, invitedUnsigned = 0, approved = 0, onsite = 0, today = 0;
        long dayStart = startOfToday();
        for (Map<String, Object> t : ticketsOf(id)) {
            int s = memberStatus(t);
            if (Store.num(t.get("invited")) == 1) invited++;
            if (s == 4) invitedUnsigned++;
            else signup++;
            if (s == 2 || s == 3) approved++;
            if (Store.num(t.get("onsite")) == 1) onsite++;
            if (s == 3 && Store.num(t.get("signintime")) >= dayStart) today++;
        }
        boolean over = Store.num(meeting.get("endtime")) < now();
        return Reply.ok("invitationCount", String.valueOf(invited), "signupcount", String.valueOf(signup),
                "invitationUnSignupCount", String.valueOf(invitedUnsigned), "checkcount", String.valueOf(approved),
                "totalSigninCount", String.valueOf(approved), "helpsignupcount", String.valueOf(onsite),
                "todaysignincount", String.valueOf(today), "todayunsignincount", String.valueOf(approved - today),
                "meetingover", over ? "1" : "0");
    }

    private static String timeText(Object seconds) {
        long s = Store.num(seconds);
        return s <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(s * 1000));
    }

    /**
     * The attendee tables of MeetingStatisticsActivity (MeetingManage rows, whose status is 0 not signed up,
     * 1 waiting for review, 2 approved, 3 signed in, -1 refused): type = a member status code (0 all),
     * day = the 0-based meeting day of the sign-in (-1 any), major = "1" invited / "0" not invited / "" any.
     */
    private static Object memberList(Req req, String list) {
        String id = req.param("meetingid");
        long type = req.longParam("type", 0), day = req.longParam("day", -1);
        String major = req.param("major", "");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : ticketsOf(id)) {
            int s = memberStatus(t);
            boolean signedInThatDay = s == 3 && (day < 0 || Store.num(t.get("signinday")) == day);
            boolean in;
            switch (list) {
                case "invitation":
                    in = Store.num(t.get("invited")) == 1;
                    break;
                case "signup":
                    in = s != 4;
                    break;
                case "unsignup":
                    in = s == 4;
                    break;
                case "approved":
                    in = s == 2 || s == 3;
                    break;
                case "signin":
                    in = s == 3;
                    break;
                case "unsignin":
                    in = (s == 2 || s == 3) && !signedInThatDay;
                    break;
                default:
                    in = true;
                    break;
            }
            if (!in || (type > 0 && type != s)) continue;
            if (day >= 0 && !list.equals("unsignin") && !signedInThatDay) continue;
            if (!major.isEmpty() && !String.valueOf(Store.num(t.get("invited"))).equals(major)) continue;
            out.add(map("name", Store.str(t.get("name")), "mobile", Store.str(t.get("mobile")),
                    "company", Store.str(t.get("company")), "region", Store.str(t.get("region")),
                    "status", s == 4 ? 0 : s == 5 ? -1 : s, "signupTime", s == 4 ? "" : timeText(t.get("time")),
                    "auditTime", timeText(t.get("audittime")), "signinTime", s == 3 ? timeText(t.get("signintime")) : "",
                    "invitationTime", timeText(t.get("invitetime")), "other", Store.str(t.get("other"))));
        }
        return out;
    }

    /** A ticket as ImsMeetingTicket (the media part's fields), with the row count of its list. */
    private static Map<String, Object> ticketOut(Map<String, Object> t, int count) {
        Map<String, Object> m = MediaApi.ticketFields(t);
        m.put("signinTime", s(t.get("signintime")));
        m.put("count", count);
        return m;
    }

    private static String s(Object seconds) {
        long v = Store.num(seconds);
        return v <= 0 ? "" : gsonDate(v);
    }

    /** The approved people who have not signed in yet (type "0"; all approved otherwise), by name or mobile. */
    private static Object meetingMembers(Req req) {
        String id = req.param("meetingid");
        String name = text(req, "name");
        boolean onlyUnsigned = !"1".equals(req.param("type"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> t : ticketsOf(id)) {
            int s = memberStatus(t);
            if (s != 2 && (onlyUnsigned || s != 3)) continue;
            if (!name.isEmpty() && !Store.str(t.get("name")).contains(name) && !Store.str(t.get("mobile")).contains(name)) continue;
            rows.add(t);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : Paging.page(rows, req)) out.add(ticketOut(t, rows.size()));
        return out;
    }

    /** The people signed in to the meeting (on one day, at one venue when given). */
    private static Object signedInMembers(Req req) {
        String id = text(req, "meetingid");
        long day = req.longParam("day", -1);
        String place = text(req, "placeid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> t : ticketsOf(id)) {
            if (memberStatus(t) != 3) continue;
            if (day >= 0 && Store.num(t.get("signinday")) != day) continue;
            if (!place.isEmpty() && !place.equals("-1") && !place.equals(Store.str(t.get("placeid")))) continue;
            rows.add(t);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : Paging.page(rows, req)) out.add(ticketOut(t, rows.size()));
        return out;
    }

    private static String newCode(String meetingId) {
        return meetingId + "-" + Long.toString(Math.abs(new java.util.Random().nextLong()), 36);
    }

    /** The meeting's sign-in code as "ret" (MyMeetingScanCodeActivity draws it); refresh gives it a new one. */
    private static Object meetingCode(Req req, boolean refresh) {
        // the renewal sends the id as a form field (its path keeps the "{meetingId}" placeholder)
        List<String> sent = req.params("meetingId");
        String id = sent.isEmpty() ? req.param("meetingId") : sent.get(0);
        Map<String, Object> meeting = meetingRecord(id);
        if (meeting == null || Store.num(meeting.get("deleted")) == 1) return Reply.empty();
        if (refresh || Store.str(meeting.get("qrcode")).isEmpty()) {
            String code = newCode(id);
            Store.update("meetings", Store.where("meetingid", id), r -> r.put("qrcode", code));
            meeting = meetingRecord(id);
        }
        return Reply.ret(Store.str(meeting.get("qrcode")));
    }

    private static Object places(Req req) {
        String id = req.param("meetingid");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : Store.find("meetingplaces", r -> Store.str(r.get("meetingId")).equals(id))) {
            out.add(map("base_Id", Store.str(p.get("placeid")), "meetingId", Store.str(p.get("meetingId")),
                    "name", Store.str(p.get("name")), "base_CreateTime", gsonDate(Store.num(p.get("time")))));
        }
        return out;
    }

    /** Adds a sub-venue (no placeid, or "-1") or renames one; "exist" when the meeting has that name already. */
    private static Object savePlace(Req req) {
        String name = text(req, "placename"), meetingId = text(req, "meetingid"), placeId = text(req, "placeid");
        if (name.isEmpty() || meetingRecord(meetingId) == null) return Reply.error("Error");
        if (Store.first("meetingplaces", r -> Store.str(r.get("meetingId")).equals(meetingId)
                && Store.str(r.get("name")).equals(name) && !Store.str(r.get("placeid")).equals(placeId)) != null) {
            return Reply.ret("exist");
        }
        if (placeId.isEmpty() || placeId.equals("-1")) {
            Map<String, Object> saved = Store.insert("meetingplaces", "placeid", map("placeid", null, "meetingId", meetingId,
                    "name", name, "time", now()));
            return Reply.ret("OK", "placeid", Store.str(saved.get("placeid")));
        }
        int n = Store.update("meetingplaces", Store.where("placeid", placeId), r -> r.put("name", name));
        return n == 0 ? Reply.error("Error") : Reply.ret("OK", "placeid", placeId);
    }

    /** Deletes a sub-venue; "Has Signin Error" while people are signed in there. */
    private static Object deletePlace(Req req) {
        String id = req.param("id");
        if (Store.first("meetingtickets", t -> Store.str(t.get("placeid")).equals(id) && Store.num(t.get("signin")) == 1) != null) {
            return Reply.error("Has Signin Error");
        }
        int n = Store.remove("meetingplaces", Store.where("placeid", id));
        return n == 0 ? Reply.error("Error") : Reply.ret("OK");
    }

    // ------------------------------------------------------------------ business cards

    private static void registerCards() {
        StandInServer.get("v1/user/businesCard", MineToolsApi::cardList);
    }

    /** The cards of the people holding tickets of the meeting (of any meeting I hold a ticket of without one). */
    private static Object cardList(Req req) {
        long uid = req.userId();
        String meetingId = text(req, "meetingid");
        Set<String> meetings = new HashSet<>();
        if (!meetingId.isEmpty()) {
            meetings.add(meetingId);
        } else {
            for (Map<String, Object> t : Store.find("meetingtickets", t -> Store.num(t.get("userid")) == uid)) {
                meetings.add(Store.str(t.get("meetingid")));
            }
        }
        Set<Long> people = new java.util.LinkedHashSet<>();
        for (Map<String, Object> t : Store.find("meetingtickets", t -> meetings.contains(Store.str(t.get("meetingid"))))) {
            long who = Store.num(t.get("userid"));
            if (who != uid && who != 0) people.add(who);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (long who : people) {
            Map<String, Object> card = Store.first("businesscards", "userid", who);
            Map<String, Object> user = UserApi.user(who);
            if (card == null || user == null) continue;
            Map<String, Object> info = map("m_ulUserID", who, "m_szUserName", Store.str(user.get("username")),
                    "m_szNickName", Store.str(user.get("nickname")), "m_szRealName", Store.str(card.get("name")),
                    "m_szMobile", Store.str(card.get("mobile")), "m_szEmail", Store.str(card.get("email")),
                    "m_szTelephone", Store.str(user.get("telephone")), "m_szAddress", Store.str(card.get("companyAddress")),
                    "m_ulUserHeader", Store.num(user.get("userheader")), "m_ulHeaderPhoto", Store.num(user.get("headerphoto")));
            rows.add(map("imsUserInfo", info, "company", Store.str(card.get("company")), "position", Store.str(card.get("position")),
                    "companyAddress", Store.str(card.get("companyAddress")), "industry", Store.str(card.get("industry")), "publics", 1));
        }
        return Paging.page(rows, req);
    }

    // ------------------------------------------------------------------ company cars (CarService.asmx)

    private static void registerCars() {
        StandInServer.soap("CarList", p -> rows(carList()));
        StandInServer.soap("DriverList", p -> rows(driverRows()));
        StandInServer.soap("CarPlanList", MineToolsApi::carPlanList);
        StandInServer.soap("PlanDetail", p -> {
            Map<String, Object> plan = Store.first("carplans", "m_ulPlanID", p.get("m_ulPlanID"));
            return plan == null ? rows(new ArrayList<>()) : rows(java.util.Collections.singletonList(planRow(plan)));
        });
        StandInServer.soap("DriverInfo", MineToolsApi::driverInfo);
        StandInServer.soap("AllCarPlan", MineToolsApi::allCarPlan);
        StandInServer.soap("AddCarPlan", MineToolsApi::addCarPlan);
        StandInServer.soap("UpdateCarPlan", MineToolsApi::updateCarPlan);
        StandInServer.soap("CancelPlan", MineToolsApi::cancelCarPlan);
        StandInServer.soap("CompleteCarPlan", MineToolsApi::completeCarPlan);
        StandInServer.soap("GetCarEndKilometer", MineToolsApi::carEndKilometer);
        StandInServer.soap("CheckCarPlan", p -> carFree(Store.str(p.get("m_ulCarID")), compactDate(p.get("m_szPlanStartDate")), "")
                ? "True" : "False");
        StandInServer.soap("AddCarFeedback", p -> Store.update("carplans", r -> Store.str(r.get("m_ulPlanID")).equals(Store.str(p.get("m_ulPlanID")))
                && Store.str(r.get("IsFeedBack")).equals("false"), r -> {
            r.put("IsFeedBack", "true");
            r.put("xmlFeedBack", Store.str(p.get("xmlFeedBack")));
        }) == 1 ? "True" : "False");
    }

    private static String rows(List<Map<String, Object>> rows) {
        return Json.write(map("total", rows.size(), "rows", rows));
    }

    private static String rows(List<Map<String, Object>> rows, long total, String admin) {
        return Json.write(map("total", total, "admin", admin, "rows", rows));
    }

    /** "yyyyMMddHHmmss" (or "yyyyMMdd") as a date, or null. */
    private static Date compactDate(Object text) {
        String s = Store.str(text).trim();
        try {
            if (s.length() >= 14) return new SimpleDateFormat("yyyyMMddHHmmss").parse(s.substring(0, 14));
            if (s.length() >= 12) return new SimpleDateFormat("yyyyMMddHHmm").parse(s.substring(0, 12));
            if (s.length() >= 8) return new SimpleDateFormat("yyyyMMdd").parse(s.substring(0, 8));
        } catch (ParseException e) {
            return null;
        }
        return null;
    }

    private static Date carDate(Object text) {
        try {
            return new SimpleDateFormat(CAR_DATE).parse(Store.str(text));
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean active(Map<String, Object> plan) {
        return !Store.str(plan.get("m_szPlanStatus")).equals("True") && Store.str(plan.get("m_szEndKilometer")).isEmpty();
    }

    /** True when no active plan of the car (other than exceptId) covers the given start. */
    private static boolean carFree(String carId, Date start, String exceptId) {
        if (start == null) return false;
        for (Map<String, Object> p : Store.find("carplans", r -> Store.str(r.get("m_ulCarID")).equals(carId) && active(r)
                && !Store.str(r.get("m_ulPlanID")).equals(exceptId))) {
            Date s = carDate(p.get("m_szPlanStartDate"));
            if (s == null) continue;
            long end = s.getTime() + Math.max(1, Store.num(p.get("m_ulPlanDays"))) * 86400000L;
            if (start.getTime() >= s.getTime() && start.getTime() < end) return false;
        }
        return true;
    }

    private static Map<String, Object> driver(Object driverId) {
        return Store.first("cardrivers", "m_ulDriverID", driverId);
    }

    private static List<Map<String, Object>> driverRows() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : Store.all("cardrivers")) {
            out.add(map("m_ulDriverID", Store.str(d.get("m_ulDriverID")), "m_szDriverName", Store.str(d.get("m_szDriverName"))));
        }
        return out;
    }

    /** Each car with its current or next trip ("0" as the start when it has none). */
    private static List<Map<String, Object>> carList() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> car : Store.all("cars")) {
            Map<String, Object> d = driver(car.get("m_ulDriverID"));
            String driverName = d == null ? "" : Store.str(d.get("m_szDriverName"));
            Map<String, Object> plan = null;
            for (Map<String, Object> p : Store.find("carplans", r -> Store.str(r.get("m_ulCarID")).equals(Store.str(car.get("m_ulCarID"))) && active(r))) {
                Date s = carDate(p.get("m_szPlanStartDate"));
                if (s != null && (plan == null || s.before(carDate(plan.get("m_szPlanStartDate"))))) plan = p;
            }
            Map<String, Object> row = map("m_ulCarID", Store.str(car.get("m_ulCarID")), "m_szCarNumber", Store.str(car.get("m_szCarNumber")),
                    "m_szCarType", Store.str(car.get("m_szCarType")), "m_ulCarPersons", Store.num(car.get("m_ulCarPersons")),
                    "m_szCarStartPlace", Store.str(car.get("m_szCarStartPlace")), "m_ulDriverID", Store.str(car.get("m_ulDriverID")),
                    "m_szDriverName", driverName);
            row.put("m_ulPlanPersons", plan == null ? 0 : Store.num(plan.get("m_ulPlanPersons")));
            row.put("m_szPlanDriver", plan == null ? driverName : Store.str(plan.get("m_szPlanDriver")));
            row.put("m_szPlanStartDate", plan == null ? "0" : Store.str(plan.get("m_szPlanStartDate")));
            row.put("m_szPlanStartPlace", plan == null ? "" : Store.str(plan.get("m_szPlanStartPlace")));
            row.put("m_szPlanEndPlace", plan == null ? "" : Store.str(plan.get("m_szPlanEndPlace")));
            row.put("m_ulPlanDays", plan == null ? "" : Store.str(plan.get("m_ulPlanDays")));
            out.add(row);
        }
        return out;
    }

    private static Map<String, Object> planRow(Map<String, Object> p) {
        Map<String, Object> car = Store.first("cars", "m_ulCarID", p.get("m_ulCarID"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("m_ulPlanID", Store.str(p.get("m_ulPlanID")));
        row.put("m_ulCarID", Store.str(p.get("m_ulCarID")));
        row.put("m_szCarNumber", car == null ? "" : Store.str(car.get("m_szCarNumber")));
        row.put("m_szCarType", car == null ? "" : Store.str(car.get("m_szCarType")));
        row.put("m_ulCarPersons", car == null ? 0 : Store.num(car.get("m_ulCarPersons")));
        for (String f : new String[]{"m_szPlanDriver", "m_szPlanStartDate", "m_szPlanStartPlace", "m_szPlanEndPlace",
                "m_szPlanCreateTime", "m_szPlanStatus", "m_szPlanRemark", "m_szStartKilometer", "m_szEndKilometer",
                "m_szPlanEnder", "CarUserEMP", "CarUser", "IsFeedBack"}) {
            row.put(f, Store.str(p.get(f)));
        }
        row.put("m_ulPlanPersons", Store.num(p.get("m_ulPlanPersons")));
        row.put("m_ulPlanDays", Store.str(p.get("m_ulPlanDays")));
        Map<String, Object> d = Store.first("cardrivers", "m_szDriverName", Store.str(p.get("m_szPlanDriver")).trim());
        row.put("m_ulDriverID", d == null ? "" : Store.str(d.get("m_ulDriverID")));
        return row;
    }

    private static List<Map<String, Object>> carPage(List<Map<String, Object>> all, Map<String, String> p) {
        long start = Math.max(1, Store.num(p.get("startRow")));
        long size = Store.num(p.get("PageSize"));
        return Paging.slice(all, start - 1, size <= 0 ? all.size() : size);
    }

    private static List<Map<String, Object>> plansNewestFirst(Predicate<Map<String, Object>> test) {
        return newestFirst(Store.find("carplans", test), r -> {
            Date d = carDate(r.get("m_szPlanStartDate"));
            return d == null ? 0 : d.getTime();
        });
    }

    /** The trips of one car, newest first; admin tells whether the user may book and complete trips. */
    private static String carPlanList(Map<String, String> p) {
        String carId = Store.str(p.get("m_ulCarID"));
        List<Map<String, Object>> all = plansNewestFirst(r -> Store.str(r.get("m_ulCarID")).equals(carId));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : carPage(all, p)) out.add(planRow(r));
        String admin = Store.first("caradmins", "empCode", Store.str(p.get("empCode"))) != null ? "1" : "0";
        return rows(out, all.size(), admin);
    }

    /** The trips in one state: 待出发 (not started), 外派中 (under way), 已完成 (completed). */
    private static String allCarPlan(Map<String, String> p) {
        String state = Store.str(p.get("PlanState"));
        long nowMs = System.currentTimeMillis();
        List<Map<String, Object>> all = plansNewestFirst(r -> {
            if (Store.str(r.get("m_szPlanStatus")).equals("True")) return false;
            if (!Store.str(r.get("m_szEndKilometer")).isEmpty()) return state.equals("已完成");
            Date s = carDate(r.get("m_szPlanStartDate"));
            if (s == null) return false;
            return state.equals(nowMs < s.getTime() ? "待出发" : "外派中");
        });
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : carPage(all, p)) out.add(planRow(r));
        return rows(out, all.size(), "");
    }

    private static String driverInfo(Map<String, String> p) {
        Map<String, Object> d = driver(p.get("m_ulDriverID"));
        if (d == null) return rows(new ArrayList<>());
        String name = Store.str(d.get("m_szDriverName"));
        long trips = Store.find("carplans", r -> Store.str(r.get("m_szPlanDriver")).trim().equals(name)
                && !Store.str(r.get("m_szEndKilometer")).isEmpty()).size();
        return rows(java.util.Collections.singletonList(map("m_ulDriverID", Store.str(d.get("m_ulDriverID")),
                "m_ulDriverPhoneNum", Store.str(d.get("m_ulDriverPhoneNum")), "m_ulDriverReqTimes", String.valueOf(trips))));
    }

    private static String carPlanFields(Map<String, String> p, Map<String, Object> into) {
        Date start = compactDate(p.get("m_szPlanStartDate"));
        long days = Store.num(p.get("m_ulPlanDays")), persons = Store.num(p.get("m_ulPlanPersons"));
        String driver = Store.str(p.get("m_szPlanDriver")).trim();
        if (start == null) return "start";
        if (days <= 0 || persons <= 0) return "numbers";
        if (driver.isEmpty() || Store.first("cardrivers", "m_szDriverName", driver) == null) return "driver";
        if (Store.str(p.get("m_szPlanEndPlace")).trim().isEmpty()) return "end";
        into.put("m_szPlanStartDate", new SimpleDateFormat(CAR_DATE).format(start));
        into.put("m_ulPlanDays", String.valueOf(days));
        into.put("m_ulPlanPersons", persons);
        into.put("m_szPlanDriver", driver);
        into.put("m_szPlanStartPlace", Store.str(p.get("m_szPlanStartPlace")));
        into.put("m_szPlanEndPlace", Store.str(p.get("m_szPlanEndPlace")));
        into.put("m_szPlanRemark", Store.str(p.get("m_szPlanRemark")));
        return null;
    }

    private static String addCarPlan(Map<String, String> p) {
        String carId = Store.str(p.get("m_ulCarID"));
        if (Store.first("cars", "m_ulCarID", carId) == null) return "False";
        Map<String, Object> plan = new LinkedHashMap<>();
        if (carPlanFields(p, plan) != null) return "False";
        if (!carFree(carId, carDate(plan.get("m_szPlanStartDate")), "")) return "False";
        Date created = compactDate(p.get("m_szPlanCreateTime"));
        plan.put("m_ulPlanID", null);
        plan.put("m_ulCarID", carId);
        plan.put("CarUser", Store.str(p.get("CarUser")));
        plan.put("CarUserEMP", Store.str(p.get("CarUserEMP")));
        plan.put("m_szPlanCreateTime", new SimpleDateFormat(CAR_DATE).format(created == null ? new Date() : created));
        plan.put("m_szPlanStatus", "False");
        plan.put("m_szPlanCancelTime", "");
        plan.put("m_szStartKilometer", "");
        plan.put("m_szEndKilometer", "");
        plan.put("m_szPlanEnder", "");
        plan.put("m_szPlanEndTime", "");
        plan.put("IsFeedBack", "false");
        plan.put("xmlFeedBack", "");
        Store.insert("carplans", "m_ulPlanID", plan);
        return "True";
    }

    private static String updateCarPlan(Map<String, String> p) {
        String id = Store.str(p.get("m_ulPlanID"));
        Map<String, Object> old = Store.first("carplans", "m_ulPlanID", id);
        if (old == null || !active(old)) return "False";
        Map<String, Object> fields = new LinkedHashMap<>();
        if (carPlanFields(p, fields) != null) return "False";
        if (!carFree(Store.str(old.get("m_ulCarID")), carDate(fields.get("m_szPlanStartDate")), id)) return "False";
        Store.update("carplans", Store.where("m_ulPlanID", id), r -> r.putAll(fields));
        return "True";
    }

    private static String cancelCarPlan(Map<String, String> p) {
        Date when = compactDate(p.get("m_szPlanCancelTime"));
        return Store.update("carplans", r -> Store.str(r.get("m_ulPlanID")).equals(Store.str(p.get("m_ulPlanID"))) && active(r), r -> {
            r.put("m_szPlanStatus", "True");
            r.put("m_szPlanCancelTime", new SimpleDateFormat(CAR_DATE).format(when == null ? new Date() : when));
        }) == 1 ? "True" : "False";
    }

    private static String completeCarPlan(Map<String, String> p) {
        double startKm, endKm;
        try {
            startKm = Double.parseDouble(Store.str(p.get("m_szStartKilometer")).trim());
            endKm = Double.parseDouble(Store.str(p.get("m_szEndKilometer")).trim());
        } catch (NumberFormatException e) {
            return "False";
        }
        if (endKm <= 0 || endKm < startKm) return "False";
        Map<String, Object> ender = userByName(Store.str(p.get("empCode")));
        String driver = Store.str(p.get("m_szPlanDriver")).trim();
        return Store.update("carplans", r -> Store.str(r.get("m_ulPlanID")).equals(Store.str(p.get("m_ulPlanID"))) && active(r), r -> {
            if (!driver.isEmpty()) r.put("m_szPlanDriver", driver);
            r.put("m_szStartKilometer", Store.str(p.get("m_szStartKilometer")).trim());
            r.put("m_szEndKilometer", Store.str(p.get("m_szEndKilometer")).trim());
            r.put("m_szPlanEnder", ender == null ? Store.str(p.get("empCode")) : personName(ender));
            r.put("m_szPlanEndTime", Store.str(p.get("m_szPlanEndTime")));
        }) == 1 ? "True" : "False";
    }

    /** The car's last recorded end kilometre reading ("0" when it has none). */
    private static String carEndKilometer(Map<String, String> p) {
        String carId = Store.str(p.get("m_ulCarID"));
        double max = 0;
        for (Map<String, Object> r : Store.find("carplans", r -> Store.str(r.get("m_ulCarID")).equals(carId))) {
            try {
                max = Math.max(max, Double.parseDouble(Store.str(r.get("m_szEndKilometer"))));
            } catch (NumberFormatException ignored) {
                // not completed
            }
        }
        return max == Math.rint(max) ? String.valueOf((long) max) : String.valueOf(max);
    }

    // ------------------------------------------------------------------ plans and logs (LogService.asmx)

    private static void registerPlans() {
        StandInServer.soap("CheckPlan", p -> rows(java.util.Collections.singletonList(nextWeek())));
        StandInServer.soap("PlanList", p -> plansJson(Store.str(p.get("empCode")), "this"));
        StandInServer.soap("PlanListAll", p -> plansJson(Store.str(p.get("empCode")), "all"));
        StandInServer.soap("NextPlanListAll", p -> plansJson(Store.str(p.get("empCode")), "next"));
        StandInServer.soap("AddPlan", MineToolsApi::addPlan);
        StandInServer.soap("UpdatePlan", MineToolsApi::updatePlan);
        StandInServer.soap("SubmitPlan", p -> eachId(p.get("PWDIDs"), "plans", "PWDID",
                r -> Store.str(r.get("Plan_Status")).equals("未提交"), r -> r.put("Plan_Status", "已提交")));
        StandInServer.soap("DeletePlan", p -> {
            List<String> ids = ids(p.get("PWDIDs"));
            if (ids.isEmpty()) return "false";
            for (String id : ids) {
                Map<String, Object> r = Store.first("plans", "PWDID", id);
                if (r == null || !Store.str(r.get("Plan_Status")).equals("未提交")) return "false";
            }
            Store.remove("plans", r -> ids.contains(Store.str(r.get("PWDID"))));
            return "true";
        });
        StandInServer.soap("LogEveryListNew", MineToolsApi::logList);
        StandInServer.soap("AddNormalLog", MineToolsApi::addLog);
        StandInServer.soap("AddOutPlanLog", MineToolsApi::addLog);
        StandInServer.soap("UpdateNormalLog", MineToolsApi::updateLog);
        StandInServer.soap("SubEveryLog", p -> eachId(p.get("LogIDs"), "planlogs", "LogID",
                r -> Store.str(r.get("SubType")).equals("未提交"), r -> r.put("SubType", "已提交")));
        StandInServer.soap("DelEveryLog", p -> {
            List<String> ids = ids(p.get("LogIDs"));
            if (ids.isEmpty()) return "false";
            List<Map<String, Object>> logs = Store.find("planlogs", r -> ids.contains(Store.str(r.get("LogID"))));
            if (logs.size() != ids.size()) return "false";
            for (Map<String, Object> l : logs) if (Store.str(l.get("SubType")).equals("已提交")) return "false";
            Store.remove("planlogs", r -> ids.contains(Store.str(r.get("LogID"))));
            for (Map<String, Object> l : logs) refreshRealLoad(Store.str(l.get("PWDID")));
            return "true";
        });
    }

    private static List<String> ids(Object text) {
        List<String> out = new ArrayList<>();
        for (String s : Store.str(text).split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    /** Applies the change to every listed record; "false" (and no change) when one is missing or not allowed. */
    private static String eachId(Object idText, String coll, String idField, Predicate<Map<String, Object>> allowed,
                                 java.util.function.Consumer<Map<String, Object>> change) {
        List<String> ids = ids(idText);
        if (ids.isEmpty()) return "false";
        for (String id : ids) {
            Map<String, Object> r = Store.first(coll, idField, id);
            if (r == null || !allowed.test(r)) return "false";
        }
        Store.update(coll, r -> ids.contains(Store.str(r.get(idField))), change);
        return "true";
    }

    private static Calendar monday(int weeksAhead) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int dow = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (dow == 0) dow = 7;
        c.add(Calendar.DATE, 1 - dow + 7 * weeksAhead);
        return c;
    }

    /** The plan period of next week: PWID, Plan_Name, Week_StartDate and Week_EndDate ("yyyy/M/d H:mm:ss"). */
    private static Map<String, Object> nextWeek() {
        Calendar mon = monday(1);
        Calendar sun = (Calendar) mon.clone();
        sun.add(Calendar.DATE, 6);
        SimpleDateFormat f = new SimpleDateFormat("yyyy/M/d H:mm:ss");
        return map("PWID", new SimpleDateFormat("yyyyMMdd").format(mon.getTime()),
                "Plan_Name", new SimpleDateFormat("M月d日").format(mon.getTime()) + "-" + new SimpleDateFormat("M月d日").format(sun.getTime()) + "周计划",
                "Week_StartDate", f.format(mon.getTime()), "Week_EndDate", f.format(sun.getTime()));
    }

    private static String planDay(String text) {
        Date d = compactDate(text);
        return d == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    private static String plansJson(String empCode, String which) {
        String thisWeek = new SimpleDateFormat("yyyy-MM-dd").format(monday(0).getTime());
        String nextWeek = new SimpleDateFormat("yyyy-MM-dd").format(monday(1).getTime());
        Calendar endOfThis = monday(0);
        endOfThis.add(Calendar.DATE, 6);
        String thisSunday = new SimpleDateFormat("yyyy-MM-dd").format(endOfThis.getTime());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : Store.find("plans", r -> Store.str(r.get("empCode")).equals(empCode))) {
            String start = Store.str(r.get("Plan_StartDate")), end = Store.str(r.get("Plan_EndDate"));
            boolean in;
            if (which.equals("this")) in = !Store.str(r.get("Plan_Status")).equals("未提交")
                    && start.compareTo(thisSunday) <= 0 && end.compareTo(thisWeek) >= 0;
            else if (which.equals("next")) in = end.compareTo(nextWeek) >= 0;
            else in = true;
            if (in) out.add(r);
        }
        out.sort(Comparator.comparing(r -> Store.str(r.get("Plan_StartDate"))));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : out) {
            Map<String, Object> m = new LinkedHashMap<>(r);
            m.remove("empCode");
            m.put("PWDID", Store.str(r.get("PWDID")));
            m.put("Plan_Code", Store.num(r.get("Plan_Code")));
            rows.add(m);
        }
        return rows(rows);
    }

    private static String addPlan(Map<String, String> p) {
        String emp = Store.str(p.get("empCode"));
        if (userByName(emp) == null) return "false";
        String title = Store.str(p.get("Plan_Title")).trim(), content = Store.str(p.get("Plan_Content")).trim();
        String start = planDay(p.get("Plan_StartDate")), end = planDay(p.get("Plan_EndDate"));
        if (title.isEmpty() || content.isEmpty() || start == null || end == null || end.compareTo(start) < 0) return "false";
        if (Store.num(p.get("Plan_Load")) <= 0) return "false";
        String pwid = Store.str(p.get("PWID"));
        Map<String, Object> week = nextWeek();
        long code = Store.nextId("plans", "Plan_Code");
        Store.insert("plans", "PWDID", map("PWDID", null, "PWID", pwid, "empCode", emp, "Plan_Code", code,
                "Plan_Name", pwid.equals(Store.str(week.get("PWID"))) ? week.get("Plan_Name") : "", "Plan_Title", title,
                "Plan_Content", content, "Plan_Load", Store.str(p.get("Plan_Load")).trim(), "Real_Load", "0",
                "Plan_StartDate", start, "Plan_EndDate", end, "Plan_Status", "未提交", "Remark", Store.str(p.get("Remark"))));
        return "true";
    }

    private static String updatePlan(Map<String, String> p) {
        String id = Store.str(p.get("PWDID"));
        Map<String, Object> old = Store.first("plans", "PWDID", id);
        if (old == null || !Store.str(old.get("Plan_Status")).equals("未提交")) return "false";
        String title = Store.str(p.get("Plan_Title")).trim(), content = Store.str(p.get("Plan_Content")).trim();
        String start = planDay(p.get("Plan_StartDate")), end = planDay(p.get("Plan_EndDate"));
        if (title.isEmpty() || content.isEmpty() || start == null || end == null || end.compareTo(start) < 0) return "false";
        Store.update("plans", Store.where("PWDID", id), r -> {
            r.put("Plan_Title", title);
            r.put("Plan_Content", content);
            r.put("Plan_StartDate", start);
            r.put("Plan_EndDate", end);
            r.put("Plan_Load", Store.str(p.get("Plan_Load")).trim());
            if (p.containsKey("Remark")) r.put("Remark", Store.str(p.get("Remark")));
        });
        return "true";
    }

    private static void refreshRealLoad(String pwdid) {
        if (pwdid.isEmpty()) return;
        long total = 0;
        for (Map<String, Object> l : Store.find("planlogs", r -> Store.str(r.get("PWDID")).equals(pwdid))) {
            total += Store.num(l.get("Real_Load"));
        }
        long t = total;
        Store.update("plans", Store.where("PWDID", pwdid), r -> r.put("Real_Load", String.valueOf(t)));
    }

    /** A normal log (PWDID of one of my plans, with its state) or a log of work outside the plans. */
    private static String addLog(Map<String, String> p) {
        String emp = Store.str(p.get("empCode"));
        if (userByName(emp) == null) return "false";
        String summary = Store.str(p.get("LogSummary")).trim();
        long load = Store.num(p.get("Real_Load"));
        if (summary.isEmpty() || load <= 0) return "false";
        String pwdid = Store.str(p.get("PWDID")).trim();
        String status = Store.str(p.get("Plan_Status")).trim();
        if (p.containsKey("PWDID")) {
            Map<String, Object> plan = Store.first("plans", "PWDID", pwdid);
            if (plan == null || !Store.str(plan.get("empCode")).equals(emp) || status.isEmpty()) return "false";
        }
        Date now = new Date();
        Store.insert("planlogs", "LogID", map("LogID", null, "empCode", emp, "PWDID", pwdid, "LogSummary", summary,
                "Real_Load", String.valueOf(load), "Plan_Status", status, "SubType", "未提交",
                "CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now), "day", new SimpleDateFormat("yyyyMMdd").format(now)));
        if (!pwdid.isEmpty()) {
            Store.update("plans", Store.where("PWDID", pwdid), r -> r.put("Plan_Status", status));
            refreshRealLoad(pwdid);
        }
        return "true";
    }

    private static String updateLog(Map<String, String> p) {
        String id = Store.str(p.get("LogID"));
        Map<String, Object> log = Store.first("planlogs", "LogID", id);
        String summary = Store.str(p.get("LogSummary")).trim();
        long load = Store.num(p.get("Real_Load"));
        if (log == null || !Store.str(log.get("empCode")).equals(Store.str(p.get("empCode")))
                || Store.str(log.get("SubType")).equals("已提交") || summary.isEmpty() || load <= 0) {
            return "false";
        }
        String status = Store.str(p.get("Plan_Status")).trim();
        Store.update("planlogs", Store.where("LogID", id), r -> {
            r.put("LogSummary", summary);
            r.put("Real_Load", String.valueOf(load));
            if (!status.isEmpty()) r.put("Plan_Status", status);
        });
        String pwdid = Store.str(log.get("PWDID"));
        if (!pwdid.isEmpty()) {
            if (!status.isEmpty()) Store.update("plans", Store.where("PWDID", pwdid), r -> r.put("Plan_Status", status));
            refreshRealLoad(pwdid);
        }
        return "true";
    }

    /** The logs of one person between two days ("yyyyMMdd"), newest first, paged from row 1. */
    private static String logList(Map<String, String> p) {
        String emp = Store.str(p.get("empCode"));
        String from = Store.str(p.get("startDT1")), to = Store.str(p.get("endDT1"));
        List<Map<String, Object>> logs = Store.find("planlogs", r -> Store.str(r.get("empCode")).equals(emp)
                && Store.str(r.get("day")).compareTo(from) >= 0 && Store.str(r.get("day")).compareTo(to) <= 0);
        logs.sort(Comparator.comparing((Map<String, Object> r) -> Store.str(r.get("CreateTime"))).reversed()
                .thenComparing(r -> -Store.num(r.get("LogID"))));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> l : carPage(logs, p)) {
            String pwdid = Store.str(l.get("PWDID"));
            Map<String, Object> plan = pwdid.isEmpty() ? null : Store.first("plans", "PWDID", pwdid);
            rows.add(map("LogID", Store.str(l.get("LogID")), "LogSummary", Store.str(l.get("LogSummary")), "PWDID", pwdid,
                    "Plan_Title", plan == null ? "计划外任务" : Store.str(plan.get("Plan_Title")),
                    "Plan_Content", plan == null ? "" : Store.str(plan.get("Plan_Content")),
                    "Plan_Load", plan == null ? "" : Store.str(plan.get("Plan_Load")),
                    "Plan_Status", Store.str(l.get("Plan_Status")), "Real_Load", Store.str(l.get("Real_Load")),
                    "TotalLoad", plan == null ? Store.str(l.get("Real_Load")) : Store.str(plan.get("Real_Load")),
                    "SubType", Store.str(l.get("SubType")), "CreateTime", Store.str(l.get("CreateTime"))));
        }
        return rows(rows);
    }
}
