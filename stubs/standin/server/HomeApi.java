package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in server, home part (home tab, service tab, policies, news, subscriptions, favourites, search, project
 * calendar, web services): IHomeResource, INewsResource and ICalendar, and the web pages the home screens open.
 *
 * Collections:
 *   news            newsid, newstype ("申报快讯" policy news, "政策解读" interpretations; "" for other news), category
 *                   (column of the news screens: 通知公告, 风采展示, 要闻快讯, 部门动态, 县区动态, 园区动态, 服务指南,
 *                   招商资讯), group (parent column, 新闻动态), title, content, date (seconds), type (policy kind, e.g.
 *                   税收政策), place (中央/地方), department, province, city, district, field, industry, pic (path
 *                   under v1/image/), viewcount, policytags, sort (pinned when > 0), istax (1: 减税降费 zone),
 *                   policytitle/policydetail (its interpretation)
 *   newsfavorites   favid, userid, newsid, addtime      readfavorites  favid, userid, newsid, addtime (interpretations)
 *   newsalerts      alertid, userid, type, place, department, province, city, district, addtime
 *   subscriptions   id, userid, region, regionName (中央/山东/济宁), type, typeName, addtime (at most 10 a user)
 *   homeads         adid, sort, strType ("0" web page, "1" native screen), strImage, strPacket, strTarget, idName, idValue
 *   hotsearch       type, searchtext                    policynotices  noticeid, policyid, notice, starttime, endtime
 *   problems        problemid, title, status (0 filed, 1 replied, 2 concluded)
 *   industries      categoryId, categoryName            newscategories categoryId, categoryName
 *   bankproducts    productid, name, bank, rate, quota, brief (the 银企通 page)
 * List answers of typed calls (Call<List<Model>>) are JSON arrays of the model's Gson fields ([] when nothing
 * matches: Gson can't read an object into a list); Call<Object> lists are packet strings or {"ret":"empty"}.
 * Other parts add the types of the shared search (POST Search/SearchService) with addSearchType.
 */
final class HomeApi {

    /** A search source of the shared POST Search/SearchService: the matching items (ImsNewsWebDatas fields). */
    interface SearchType {
        List<Map<String, Object>> find(String field, String keyword, long userId);
    }

    private static final Map<String, SearchType> SEARCH_TYPES = new LinkedHashMap<>();
    private static final String DECLARE = "申报快讯";
    private static final String READ = "政策解读";

    private HomeApi() {
    }

    static void register() {
        SEARCH_TYPES.put("zhengce", HomeApi::searchPolicies);
        // home tab
        StandInServer.get("v1/homead", HomeApi::homeAds);
        StandInServer.get("v1/homead/statistical", HomeApi::statistical);
        // news lists
        StandInServer.get("v2/news", HomeApi::columnNews);
        StandInServer.get("v1/news/listNew", req -> typed(policyNews(req, null), req));
        StandInServer.get("v1/news/typenews", req -> typed(policyNews(req, r -> !isRead(r)), req));
        StandInServer.get("v1/news/read", HomeApi::readNews);
        StandInServer.get("v1/news/jsjfnews", req -> typed(policyNews(req, r -> !isRead(r) && Store.num(r.get("istax")) == 1), req));
        StandInServer.get("v1/news/top", HomeApi::recommendNews);
        StandInServer.get("v1/news/topnews", req -> packets(sorted(Store.find("news", HomeApi::isPolicy)), req));
        StandInServer.get("v1/news/%20search", HomeApi::searchAllNews);
        StandInServer.get("v2/news/industry", req -> columns("industries", req));
        StandInServer.get("v2/news/newsCategory", req -> columns("newscategories", req));
        // details
        StandInServer.get("v1/news/{id}", HomeApi::newsDetails);
        StandInServer.get("v1/news/read/{id}", HomeApi::readDetails);
        StandInServer.get("v1/news/web/{id}", HomeApi::webNewsDetails);
        // counts
        StandInServer.get("v1/news/listNewCount", HomeApi::listNewCount);
        StandInServer.get("v1/news/listNewCountByType", HomeApi::listNewCountByType);
        // favourites
        StandInServer.get("v1/news/favorite", req -> favoriteList("newsfavorites", req, false));
        StandInServer.get("v1/news/favorite/read", req -> favoriteList("readfavorites", req, true));
        StandInServer.post("v1/news/favorite", req -> addFavorite("newsfavorites", req));
        StandInServer.post("v1/news/favorite/read", req -> addFavorite("readfavorites", req));
        StandInServer.post("v1/favoriteinterpretation", req -> addFavorite("readfavorites", req));
        StandInServer.delete("v1/news/favorite/all", req -> removeAll("newsfavorites", req));
        StandInServer.delete("v1/news/favorite/read/all", req -> removeAll("readfavorites", req));
        StandInServer.delete("v1/favorite/{id}", HomeApi::removeFavoriteById);
        // DELETE v1/sysFavorite/{id} (a favourite of a news item or an interpretation) is the services part's
        // endpoint: it removes from newsfavorites and readfavorites when no service favourite matches
        // subscriptions (济宁 region/type pairs)
        StandInServer.get("v1/news/getSubscriptionList", HomeApi::subscriptionList);
        StandInServer.get("v1/news/addSubscription", HomeApi::addSubscription);
        StandInServer.delete("v1/news/delSubscription/{id}", HomeApi::delSubscription);
        StandInServer.get("v1/news/getAlertNewsList", HomeApi::alertNewsList);
        // news alerts (the first-use dialog and the alert lists); the mine part's screens read the same
        StandInServer.get("v1/newsalert", HomeApi::alertList);
        StandInServer.get("v1/newsalert/recommend", HomeApi::alertRecommend);
        StandInServer.post("v1/newsalert", HomeApi::addAlertTyped);
        StandInServer.post("v1/newsalert/add", HomeApi::addAlert);
        StandInServer.delete("v1/newsalert/{id}", HomeApi::deleteAlert);
        StandInServer.get("v1/news/newsalert/list/{alertid}", HomeApi::alertNews);
        StandInServer.get("v1/news/newsalert/list/{alertid}/count", HomeApi::alertNewsCount);
        StandInServer.get("v1/news/newsalert/list", HomeApi::alertNewsByFields);
        // search
        StandInServer.post("Search/SearchService", HomeApi::searchService);
        StandInServer.post("v1/news/search", HomeApi::searchTitle);
        StandInServer.get("v2/news/search", HomeApi::searchNewsPackets);
        StandInServer.get("v2/news/searchInterpretation", HomeApi::searchReadPackets);
        StandInServer.get("v2/userSearch", HomeApi::hotWords);
        // project calendar
        StandInServer.get("v1/policy", HomeApi::notices);
        StandInServer.get("v1/policy/getProjectCalendarList", HomeApi::noticePage);
        // the 减税降费 zone's audio: the daily-audio items (media part's collection) of the zone's hot word
        StandInServer.get("v1/everyDayListen/jsjflist", HomeApi::taxListen);
        // web pages opened by the home and service tabs
        StandInServer.get("visual/index.html", HomeApi::bankPage);
        StandInServer.get("visual/product.html", HomeApi::productPage);
        StandInServer.get("zh/toQyPrombleList", HomeApi::problemPage);
        StandInServer.get("zh/toProjectList", HomeApi::projectPage);
    }

    /** Lets another part answer its own type of the shared search (POST Search/SearchService). */
    static void addSearchType(String type, SearchType source) {
        SEARCH_TYPES.put(type, source);
    }

    // ---------------------------------------------------------------- news records

    private static boolean isPolicy(Map<String, Object> r) {
        String t = Store.str(r.get("newstype"));
        return t.equals(DECLARE) || t.equals(READ);
    }

    private static boolean isRead(Map<String, Object> r) {
        return Store.str(r.get("newstype")).equals(READ);
    }

    private static boolean hasRead(Map<String, Object> r) {
        return !Store.str(r.get("policydetail")).isEmpty();
    }

    /** Newest first; pinned (sort > 0) ones first of all. */
    private static List<Map<String, Object>> sorted(List<Map<String, Object>> list) {
        list.sort(Comparator.comparingLong((Map<String, Object> r) -> -Math.min(1, Store.num(r.get("sort"))))
                .thenComparingLong(r -> -Store.num(r.get("date"))));
        return list;
    }

    private static Map<String, Object> news(String id) {
        return Store.first("news", "newsid", id);
    }

    private static boolean favorite(String coll, long userId, Object newsId) {
        return userId != 0 && Store.first(coll, r -> Store.num(r.get("userid")) == userId
                && Store.str(r.get("newsid")).equals(Store.str(newsId))) != null;
    }

    /**
     * An ImsNews under its Gson field names; empty values are left out (the screens test them for null), except the
     * region (province, city, district), which the detail screens print as they come: "" when the item has none.
     */
    private static Map<String, Object> newsObj(Map<String, Object> r, long userId) {
        Map<String, Object> m = new LinkedHashMap<>();
        String id = Store.str(r.get("newsid"));
        boolean read = isRead(r);
        m.put("m_ulNewsID", Store.num(id));
        m.put("m_szNewsID", id);
        put(m, "m_szTitle", r.get("title"));
        put(m, "m_strTitle", r.get("title"));
        m.put("m_ulDate", Store.num(r.get("date")));
        for (String[] f : new String[][]{{"place", "Place"}, {"province", "Province"}, {"city", "City"},
                {"district", "District"}, {"industry", "Industry"}, {"field", "Field"}, {"type", "Type"}}) {
            put(m, "m_sz" + f[1], r.get(f[0]));
            put(m, "m_str" + f[1], r.get(f[0]));
        }
        for (String f : new String[]{"Province", "City", "District"}) {
            m.put("m_sz" + f, Store.str(r.get(f.toLowerCase())));
            m.put("m_str" + f, Store.str(r.get(f.toLowerCase())));
        }
        put(m, "m_szDepartment", r.get("department"));
        put(m, "m_strSource", r.get("department"));
        put(m, "m_szContent", r.get("content"));
        put(m, "m_szDetail", r.get("policydetail"));
        put(m, "m_strPolicytitle", r.get("policytitle"));
        put(m, "m_szPolicyTags", r.get("policytags"));
        if (!Store.str(r.get("pic")).isEmpty()) m.put("m_szPic", StandInServer.baseUrl() + "v1/image/" + Store.str(r.get("pic")));
        m.put("m_ulViewCount", Store.num(r.get("viewcount")));
        m.put("m_ulIsCollection", favorite(read ? "readfavorites" : "newsfavorites", userId, id) ? 1 : 0);
        m.put("isRead", read ? 1 : 0);
        m.put("isShowTop", Store.num(r.get("sort")) > 0 ? 1 : 0);
        m.put("m_policySort", Store.num(r.get("sort")));
        m.put("m_szSort", Store.num(r.get("sort")));
        return m;
    }

    private static void put(Map<String, Object> m, String key, Object value) {
        if (!Store.str(value).isEmpty()) m.put(key, Store.str(value));
    }

    /** The "<name=value>" packet of a news item, as ImsNews(CmdPacket, is_new) reads it. */
    private static String newsPacket(Map<String, Object> r, long userId) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("newsid", r.get("newsid"));
        for (String f : new String[]{"title", "content", "place", "department", "province", "city", "district",
                "industry", "field", "type", "policytitle", "policydetail", "policytags"}) {
            if (!Store.str(r.get(f)).isEmpty()) p.put(f, r.get(f));
        }
        p.put("date", Store.num(r.get("date")));
        p.put("viewcount", Store.num(r.get("viewcount")));
        if (!Store.str(r.get("pic")).isEmpty()) p.put("pic", StandInServer.baseUrl() + "v1/image/" + Store.str(r.get("pic")));
        p.put("iscollection", favorite(isRead(r) ? "readfavorites" : "newsfavorites", userId, r.get("newsid")) ? 1 : 0);
        p.put("m_szSort", Store.num(r.get("sort")));
        p.put("m_policySort", Store.num(r.get("sort")));
        return Packets.of(p);
    }

    private static Object typed(List<Map<String, Object>> records, Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : Paging.page(records, req)) out.add(newsObj(r, req.userId()));
        return out;
    }

    private static Object packets(List<Map<String, Object>> records, Req req) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> r : Paging.page(records, req)) out.add(newsPacket(r, req.userId()));
        return Reply.list(out);
    }

    /** A filter parameter holds when it is empty or equals the record's field (department: contained in it). */
    private static boolean matches(Map<String, Object> r, Req req, String... names) {
        for (String n : names) {
            String v = req.param(n, "").trim();
            if (v.isEmpty()) continue;
            String have = Store.str(r.get(n));
            if (n.equals("department") ? !have.contains(v) : !have.equals(v)) return false;
        }
        return true;
    }

    private static List<Map<String, Object>> policyNews(Req req, Predicate<Map<String, Object>> extra) {
        return sorted(Store.find("news", r -> isPolicy(r) && (extra == null || extra.test(r))
                && matches(r, req, "newstype", "type", "place", "department", "province", "city", "district")));
    }

    private static Object columnNews(Req req) {
        String category = req.param("category", "");
        String type = req.param("type", "");
        return typed(sorted(Store.find("news", r -> type.isEmpty()
                ? Store.str(r.get("category")).equals(category) || Store.str(r.get("group")).equals(category)
                : Store.str(r.get("category")).equals(type))), req);
    }

    /** Interpretations (FetchTypeNewsRead; IsTax=1 keeps those of the 减税降费 zone). */
    private static Object readNews(Req req) {
        boolean tax = req.param("IsTax", "").equals("1");
        return typed(sorted(Store.find("news", r -> isRead(r) && (!tax || Store.num(r.get("istax")) == 1)
                && matches(r, req, "type", "place", "department", "province", "city", "district"))), req);
    }

    /** Near the user: central policies and those of the located province (and city, when one is given). */
    private static Object recommendNews(Req req) {
        String province = req.param("province", "");
        String city = req.param("city", "");
        return typed(sorted(Store.find("news", r -> isPolicy(r) && (Store.str(r.get("place")).equals("中央")
                || (!province.isEmpty() && Store.str(r.get("province")).equals(province)
                && (Store.str(r.get("city")).isEmpty() || city.isEmpty() || Store.str(r.get("city")).equals(city)))))), req);
    }

    private static Object searchAllNews(Req req) {
        String title = req.param("title", "");
        return typed(sorted(Store.find("news", r -> Store.str(r.get("title")).contains(title))), req);
    }

    private static Object columns(String coll, Req req) {
        List<Map<String, Object>> all = Store.all(coll);
        long count = req.longParam("rowCount", 0);
        if (count > 0) all = Paging.slice(all, 0, count);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : all) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("categoryId", Store.str(r.get("categoryId")));
            m.put("categoryName", Store.str(r.get("categoryName")));
            out.add(m);
        }
        return out;
    }

    /** NewsDetailsEntity: the item (its views counted) and up to three related ones of the same kind. */
    private static Object newsDetails(Req req) {
        String id = req.param("id");
        // a notice refers to its policy as "...newsid=N"
        if (id.contains("id=")) id = id.substring(id.lastIndexOf("id=") + 3);
        Map<String, Object> r = news(id);
        if (r == null) return Reply.empty();
        Store.update("news", Store.where("newsid", id), x -> x.put("viewcount", Store.num(x.get("viewcount")) + 1));
        r = news(id);
        final Map<String, Object> item = r;
        final String newsId = id;
        List<Map<String, Object>> related = new ArrayList<>();
        for (Map<String, Object> o : sorted(Store.find("news", x -> !Store.str(x.get("newsid")).equals(newsId)
                && Store.str(x.get("newstype")).equals(Store.str(item.get("newstype")))
                && Store.str(x.get("category")).equals(Store.str(item.get("category")))))) {
            if (related.size() == 3) break;
            related.add(newsObj(o, req.userId()));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("news", newsObj(r, req.userId()));
        m.put("related", related);
        return m;
    }

    /** The interpretation of a policy item, as the ImsNews its screen reads (title, content = the interpretation). */
    private static Object readDetails(Req req) {
        String id = req.param("id");
        Map<String, Object> r = news(id);
        if (r == null || !hasRead(r)) return Reply.empty();
        Store.update("news", Store.where("newsid", id), x -> x.put("viewcount", Store.num(x.get("viewcount")) + 1));
        r = news(id);
        Map<String, Object> m = newsObj(r, req.userId());
        m.put("m_szTitle", Store.str(r.get("policytitle")));
        m.put("m_szContent", Store.str(r.get("policydetail")));
        m.put("m_ulIsCollection", favorite("readfavorites", req.userId(), id) ? 1 : 0);
        return m;
    }

    private static Object webNewsDetails(Req req) {
        Map<String, Object> r = news(req.param("id"));
        if (r == null) return Reply.empty();
        Store.update("news", Store.where("newsid", req.param("id")), x -> x.put("viewcount", Store.num(x.get("viewcount")) + 1));
        return Reply.ok("title", Store.str(r.get("title")), "content", Store.str(r.get("content")));
    }

    // ---------------------------------------------------------------- counts

    private static long count(Predicate<Map<String, Object>> test) {
        return Store.find("news", r -> isPolicy(r) && test.test(r)).size();
    }

    private static Object listNewCount(Req req) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("allCount", count(r -> true));
        m.put("placeCount", count(r -> Store.str(r.get("place")).equals("中央")));
        m.put("provinceCount", count(r -> Store.str(r.get("province")).equals("山东省")));
        m.put("cityCount", count(r -> Store.str(r.get("city")).equals("济宁市")));
        m.put("countByTR", count(r -> true));
        return m;
    }

    /** A subscription's region (中央, 山东, 济宁) as a test on policy items. */
    private static Predicate<Map<String, Object>> region(String region) {
        switch (region == null ? "" : region) {
            case "中央":
                return r -> Store.str(r.get("place")).equals("中央");
            case "山东":
                return r -> Store.str(r.get("province")).equals("山东省");
            case "济宁":
                return r -> Store.str(r.get("city")).equals("济宁市");
            default:
                return r -> true;
        }
    }

    private static Predicate<Map<String, Object>> kind(String type) {
        return r -> type == null || type.isEmpty() || type.equals("全部") || Store.str(r.get("type")).equals(type);
    }

    private static Object listNewCountByType(Req req) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("countByTR", count(region(req.param("region")).and(kind(req.param("type")))));
        return m;
    }

    // ---------------------------------------------------------------- favourites

    private static long user(Req req) {
        return req.has("ssid") ? req.userId() : req.longParam("userid", 0);
    }

    private static Object favoriteList(String coll, Req req, boolean read) {
        long userId = user(req);
        List<Map<String, Object>> favs = Store.find(coll, r -> Store.num(r.get("userid")) == userId);
        favs.sort(Comparator.comparingLong(r -> -Store.num(r.get("addtime"))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : Paging.page(favs, req)) {
            Map<String, Object> r = news(Store.str(f.get("newsid")));
            if (r == null) continue;
            Map<String, Object> m = newsObj(r, userId);
            if (read) {
                m.put("m_szTitle", Store.str(r.get("policytitle")).isEmpty() ? Store.str(r.get("title")) : Store.str(r.get("policytitle")));
                m.put("isRead", 1);
            }
            m.put("m_ulIsCollection", 1);
            m.put("m_ulAddTime", Store.num(f.get("addtime")));
            // the favourites rows format these without a null check
            for (String k : new String[]{"m_szType", "m_szDepartment", "m_szProvince", "m_szCity"}) m.putIfAbsent(k, "");
            out.add(m);
        }
        return out;
    }

    private static Object addFavorite(String coll, Req req) {
        long userId = user(req);
        String newsId = req.param("newsid", "");
        if (userId == 0 || news(newsId) == null) return Reply.execution("no such user or news");
        if (favorite(coll, userId, newsId)) return Reply.ret("exist");
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("userid", userId);
        f.put("newsid", Store.num(newsId));
        f.put("addtime", System.currentTimeMillis() / 1000);
        Map<String, Object> saved = Store.insert(coll, "favid", f);
        return Reply.ok("favid", Store.str(saved.get("favid")));
    }

    private static Object removeAll(String coll, Req req) {
        long userId = user(req);
        Store.remove(coll, r -> Store.num(r.get("userid")) == userId);
        return Reply.ok();
    }

    private static Object removeFavoriteById(Req req) {
        long userId = user(req);
        long favId = Store.num(req.param("id"));
        int n = Store.remove("newsfavorites", r -> Store.num(r.get("userid")) == userId && Store.num(r.get("favid")) == favId);
        return n > 0 ? Reply.ok() : Reply.error("no such favourite");
    }

    // ---------------------------------------------------------------- subscriptions

    private static Map<String, Object> subscriptionObj(Map<String, Object> r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", Store.str(r.get("id")));
        m.put("userid", Store.num(r.get("userid")));
        m.put("region", Store.str(r.get("region")));
        m.put("regionName", Store.str(r.get("regionName")));
        m.put("type", Store.str(r.get("type")));
        m.put("typeName", Store.str(r.get("typeName")));
        return m;
    }

    private static Object subscriptionList(Req req) {
        long userId = req.longParam("userid", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : Store.find("subscriptions", x -> Store.num(x.get("userid")) == userId)) {
            out.add(subscriptionObj(r));
        }
        return out;
    }

    private static final String[] REGIONS = {"中央", "山东", "济宁"};
    private static final String[] KINDS = {"全部", "税收政策", "土地政策", "科技政策", "人才政策", "财政金融政策", "信用政策", "双创政策", "产业政策", "其他政策"};

    private static int index(String[] names, String name) {
        for (int i = 0; i < names.length; i++) if (names[i].equals(name)) return i;
        return -1;
    }

    /** ret "ok"; "-4" the user has the same one; "-5" the user has 10 already. */
    private static Object addSubscription(Req req) {
        long userId = req.longParam("userid", 0);
        String region = req.param("region", "");
        String type = req.param("type", "");
        if (userId == 0 || index(REGIONS, region) < 0 || index(KINDS, type) < 0) return Reply.error("bad subscription");
        List<Map<String, Object>> mine = Store.find("subscriptions", r -> Store.num(r.get("userid")) == userId);
        for (Map<String, Object> r : mine) {
            if (Store.str(r.get("regionName")).equals(region) && Store.str(r.get("typeName")).equals(type)) return Reply.ret("-4");
        }
        if (mine.size() >= 10) return Reply.ret("-5");
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("userid", userId);
        s.put("region", String.valueOf(index(REGIONS, region) + 1));
        s.put("regionName", region);
        s.put("type", String.valueOf(index(KINDS, type)));
        s.put("typeName", type);
        s.put("addtime", System.currentTimeMillis() / 1000);
        Map<String, Object> saved = Store.insert("subscriptions", "id", s);
        return Reply.ok("id", Store.str(saved.get("id")));
    }

    private static Object delSubscription(Req req) {
        long userId = req.longParam("userid", 0);
        String id = req.param("id");
        int n = Store.remove("subscriptions", r -> Store.num(r.get("userid")) == userId && Store.str(r.get("id")).equals(id));
        return n > 0 ? Reply.ok() : Reply.error("no such subscription");
    }

    private static Object alertNewsList(Req req) {
        return typed(sorted(Store.find("news", r -> isPolicy(r) && region(req.param("region")).test(r)
                && kind(req.param("type")).test(r))), req);
    }

    // ---------------------------------------------------------------- news alerts

    /** The policy items an alert matches: central ones, and for a local alert those of its province and city levels. */
    private static Predicate<Map<String, Object>> alertTest(String place, String province, String city) {
        return r -> {
            if (!isPolicy(r)) return false;
            if (Store.str(r.get("place")).equals("中央")) return true;
            if (place.equals("中央") || province.isEmpty()) return false;
            if (!Store.str(r.get("province")).equals(province)) return false;
            String c = Store.str(r.get("city"));
            return c.isEmpty() || c.equals(city);
        };
    }

    private static Predicate<Map<String, Object>> alertTest(Map<String, Object> a) {
        return alertTest(Store.str(a.get("place")), Store.str(a.get("province")), Store.str(a.get("city")));
    }

    private static Map<String, Object> alertObj(Map<String, Object> a, long userId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("m_ulAlertID", Store.num(a.get("alertid")));
        m.put("m_strType", Store.str(a.get("type")));
        m.put("m_strPlace", Store.str(a.get("place")));
        m.put("m_strDepartment", Store.str(a.get("department")));
        m.put("m_strProvince", Store.str(a.get("province")));
        m.put("m_strCity", Store.str(a.get("city")));
        m.put("m_strDistrict", Store.str(a.get("district")));
        m.put("m_ulAddTime", Store.num(a.get("addtime")));
        m.put("m_ulUserID", Store.num(a.get("userid")));
        m.put("m_strBaseID", Store.str(a.get("alertid")));
        long matches = Store.find("news", alertTest(a)).size();
        m.put("m_ulMatchNum", matches);
        m.put("totalCount", matches);
        m.put("nSubscribe", userId != 0 && findAlert(userId, a) != null ? 1 : 0);
        return m;
    }

    private static Map<String, Object> findAlert(long userId, Map<String, Object> a) {
        return Store.first("newsalerts", r -> Store.num(r.get("userid")) == userId
                && Store.str(r.get("type")).equals(Store.str(a.get("type")))
                && Store.str(r.get("place")).equals(Store.str(a.get("place")))
                && Store.str(r.get("department")).equals(Store.str(a.get("department")))
                && Store.str(r.get("province")).equals(Store.str(a.get("province")))
                && Store.str(r.get("city")).equals(Store.str(a.get("city")))
                && Store.str(r.get("district")).equals(Store.str(a.get("district"))));
    }

    private static Object alertList(Req req) {
        long userId = req.userId();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : Store.find("newsalerts", r -> Store.num(r.get("userid")) == userId)) out.add(alertObj(a, userId));
        return out;
    }

    /** The three levels the first-use dialog offers (中央; 省级及中央; 市级及省级、中央), each with its match count. */
    private static Object alertRecommend(Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        String[][] levels = {{"", "中央", "科技部", "", ""}, {"订阅省级及中央资讯", "地方", "科技系统", "山东省", ""},
                {"订阅市级及省级、中央资讯", "地方", "科技系统", "山东省", "济宁市"}};
        for (String[] l : levels) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("alertid", 0);
            a.put("type", l[0]);
            a.put("place", l[1]);
            a.put("department", l[2]);
            a.put("province", l[3]);
            a.put("city", l[4]);
            a.put("district", "");
            out.add(alertObj(a, req.userId()));
        }
        return out;
    }

    private static Map<String, Object> alertFromRequest(Req req) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("userid", req.userId());
        for (String f : new String[]{"type", "place", "department", "province", "city", "district"}) a.put(f, req.param(f, ""));
        a.put("addtime", System.currentTimeMillis() / 1000);
        return a;
    }

    /** POST v1/newsalert: the added alert (or the same one the user has), as a one-item list. */
    private static Object addAlertTyped(Req req) {
        if (req.userId() == 0) return new ArrayList<>();
        Map<String, Object> a = alertFromRequest(req);
        Map<String, Object> have = findAlert(req.userId(), a);
        Map<String, Object> saved = have != null ? have : Store.insert("newsalerts", "alertid", a);
        List<Object> out = new ArrayList<>();
        out.add(alertObj(saved, req.userId()));
        return out;
    }

    private static Object addAlert(Req req) {
        if (req.userId() == 0) return Reply.error("not signed in");
        Map<String, Object> a = alertFromRequest(req);
        if (findAlert(req.userId(), a) != null) return Reply.ret("exist");
        Map<String, Object> saved = Store.insert("newsalerts", "alertid", a);
        return Reply.ok("alertid", Store.str(saved.get("alertid")));
    }

    private static Object deleteAlert(Req req) {
        long userId = req.userId();
        String id = req.param("id");
        int n = Store.remove("newsalerts", r -> Store.num(r.get("userid")) == userId && Store.str(r.get("alertid")).equals(id));
        return n > 0 ? Reply.ok() : Reply.error("no such alert");
    }

    private static Object alertNews(Req req) {
        Map<String, Object> a = Store.first("newsalerts", r -> Store.str(r.get("alertid")).equals(req.param("alertid"))
                && Store.num(r.get("userid")) == req.userId());
        if (a == null) return new ArrayList<>();
        return typed(sorted(Store.find("news", alertTest(a))), req);
    }

    private static Object alertNewsCount(Req req) {
        Map<String, Object> a = Store.first("newsalerts", r -> Store.str(r.get("alertid")).equals(req.param("alertid"))
                && Store.num(r.get("userid")) == req.userId());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("totalcount", a == null ? "0" : String.valueOf(Store.find("news", alertTest(a)).size()));
        return m;
    }

    private static Object alertNewsByFields(Req req) {
        return typed(sorted(Store.find("news", alertTest(req.param("place", ""), req.param("province", ""), req.param("city", "")))), req);
    }

    // ---------------------------------------------------------------- search

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    /** The search service's time: a .NET JSON date, "/Date(milliseconds)/" (the lists keep its digits). */
    private static String netDate(long seconds) {
        return "/Date(" + seconds * 1000 + ")/";
    }

    /** 政策 search: field "ZcRead" looks in the interpretations, "ShenBao" in the 申报快讯, "" in all policy items. */
    private static List<Map<String, Object>> searchPolicies(String field, String keyword, long userId) {
        boolean read = "ZcRead".equals(field);
        boolean declare = "ShenBao".equals(field);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : sorted(Store.find("news", x -> (read ? hasRead(x) : declare ? Store.str(x.get("newstype")).equals(DECLARE) : isPolicy(x))
                && (read ? Store.str(x.get("policytitle")) : Store.str(x.get("title"))).contains(keyword)))) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("BaseId", Store.str(r.get("newsid")));
            d.put("Name", read ? Store.str(r.get("policytitle")) : Store.str(r.get("title")));
            d.put("UpdateTime", netDate(Store.num(r.get("date"))));
            // no picture: no ImagePath (the rows load any ImagePath they get)
            if (!Store.str(r.get("pic")).isEmpty()) d.put("ImagePath", StandInServer.baseUrl() + "v1/image/" + Store.str(r.get("pic")));
            d.put("Field", Store.str(r.get("field")));
            d.put("Type", Store.str(r.get("type")));
            d.put("m_ulIsCollection", favorite(read ? "readfavorites" : "newsfavorites", userId, r.get("newsid")) ? 1 : 0);
            out.add(d);
        }
        return out;
    }

    /** ImsNewsWeb: one page (index from 1, size) of the items, under datas.datas. */
    private static Object webPage(List<Map<String, Object>> all, Req req) {
        int size = Math.max(1, req.intParam("size", 10));
        int index = Math.max(1, req.intParam("index", 1));
        List<Map<String, Object>> page = Paging.slice(all, (long) (index - 1) * size, size);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("datas", page);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", true);
        m.put("message", "ok");
        m.put("pageIndex", index);
        m.put("pageSize", size);
        m.put("pageCount", (all.size() + size - 1) / size);
        m.put("dataCount", all.size());
        m.put("dataSize", page.size());
        m.put("dataStart", (index - 1) * size);
        m.put("datas", content);
        return m;
    }

    private static Object searchService(Req req) {
        SearchType source = SEARCH_TYPES.get(req.param("type", ""));
        List<Map<String, Object>> all = source == null ? new ArrayList<>()
                : source.find(req.param("field", ""), req.param("keyword", "").trim(), req.userId());
        return webPage(all, req);
    }

    private static Object searchTitle(Req req) {
        String title = req.param("title", "").trim();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> r : sorted(Store.find("news", x -> Store.str(x.get("title")).contains(title)))) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("BaseId", Store.str(r.get("newsid")));
            d.put("Name", Store.str(r.get("title")));
            d.put("UpdateTime", netDate(Store.num(r.get("date"))));
            d.put("Type", Store.str(r.get("category")).isEmpty() ? Store.str(r.get("newstype")) : Store.str(r.get("category")));
            d.put("Field", Store.str(r.get("field")));
            all.add(d);
        }
        return webPage(all, req);
    }

    private static Object searchNewsPackets(Req req) {
        String key = req.param("key", "").trim();
        String newstype = req.param("newstype", "");
        return packets(sorted(Store.find("news", r -> isPolicy(r) && !isRead(r)
                && (newstype.isEmpty() || Store.str(r.get("newstype")).equals(newstype) || Store.str(r.get("type")).equals(newstype))
                && Store.str(r.get("title")).contains(key))), req);
    }

    /** Interpretation packets, as onFetchNewsInterpretation reads them (policytitle, policydetail, newsid). */
    private static Object searchReadPackets(Req req) {
        String key = req.param("key", "").trim();
        return packets(sorted(Store.find("news", r -> hasRead(r) && Store.str(r.get("policytitle")).contains(key))), req);
    }

    private static Object hotWords(Req req) {
        String type = req.param("type", "");
        List<String> out = new ArrayList<>();
        for (Map<String, Object> r : Store.find("hotsearch", x -> Store.str(x.get("type")).equals(type))) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("searchtext", r.get("searchtext"));
            out.add(Packets.of(p));
        }
        return Reply.list(out);
    }

    // ---------------------------------------------------------------- home

    private static Object homeAds(Req req) {
        List<Map<String, Object>> ads = Store.all("homeads");
        ads.sort(Comparator.comparingLong(r -> Store.num(r.get("sort"))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : ads) {
            Map<String, Object> m = new LinkedHashMap<>();
            String type = Store.str(r.get("strType"));
            m.put("strType", type);
            m.put("strImage", StandInServer.baseUrl() + Store.str(r.get("strImage")));
            m.put("strPacket", Store.str(r.get("strPacket")));
            // a web advert names a page of this site
            m.put("strTarget", type.equals("0") ? StandInServer.baseUrl() + Store.str(r.get("strTarget")) : Store.str(r.get("strTarget")));
            Map<String, Object> params = new LinkedHashMap<>();
            if (!Store.str(r.get("idName")).isEmpty()) params.put(Store.str(r.get("idName")), Store.str(r.get("idValue")));
            m.put("mapParameters", params);
            out.add(m);
        }
        return out;
    }

    /** XDNModel: filed, replied and concluded problems (as text). */
    private static Object statistical(Req req) {
        List<Map<String, Object>> all = Store.all("problems");
        long replied = all.stream().filter(r -> Store.num(r.get("status")) >= 1).count();
        long concluded = all.stream().filter(r -> Store.num(r.get("status")) == 2).count();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", "0");
        m.put("msg", "ok");
        m.put("cnt", String.valueOf(all.size()));
        m.put("flag", String.valueOf(replied));
        m.put("dnConclude", String.valueOf(concluded));
        return m;
    }

    // ---------------------------------------------------------------- project calendar

    private static Map<String, Object> noticeObj(Map<String, Object> r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("m_szPolicyID", Store.str(r.get("policyid")));
        m.put("m_ulNoticeID", Store.num(r.get("noticeid")));
        m.put("m_szNotice", Store.str(r.get("notice")));
        m.put("m_ulStartTime", Store.num(r.get("starttime")));
        m.put("m_ulEndTime", Store.num(r.get("endtime")));
        m.put("m_szRemark", Store.str(r.get("remark")));
        m.put("m_szUrl", Store.str(r.get("url")));
        m.put("m_szProvince", Store.str(r.get("province")));
        m.put("m_szCity", Store.str(r.get("city")));
        m.put("m_szDepartment", Store.str(r.get("department")));
        m.put("m_szType", Store.str(r.get("type")));
        return m;
    }

    /** The notices whose period (starttime to endtime, seconds) overlaps the asked one. */
    private static Object notices(Req req) {
        long start = req.longParam("starttime", 0);
        long end = req.longParam("endtime", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> all = Store.find("policynotices", r -> Store.num(r.get("starttime")) <= end
                && Store.num(r.get("endtime")) >= start);
        all.sort(Comparator.comparingLong(r -> Store.num(r.get("starttime"))));
        for (Map<String, Object> r : all) out.add(noticeObj(r));
        return out;
    }

    /** All notices, latest deadline first, one page. */
    private static Object noticePage(Req req) {
        List<Map<String, Object>> all = Store.all("policynotices");
        all.sort(Comparator.comparingLong(r -> -Store.num(r.get("endtime"))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : Paging.page(all, req)) out.add(noticeObj(r));
        return out;
    }

    // ---------------------------------------------------------------- 减税降费 audio

    /** ImsEverydayListen items of the daylisten collection; IsTax=1 keeps those under the hot word 减税降费. */
    private static Object taxListen(Req req) {
        boolean tax = req.param("IsTax", "").equals("1");
        Map<String, Object> word = Store.first("daylistenhotkeys", "title", "减税降费");
        String taxKey = word == null ? "" : Store.str(word.get("hotkeyid"));
        List<Map<String, Object>> all = Store.find("daylisten", r -> !tax || Store.str(r.get("hotkey")).equals(taxKey));
        all.sort(Comparator.comparingLong(r -> -Store.num(r.get("createtime"))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : Paging.page(all, req)) {
            Map<String, Object> o = new LinkedHashMap<>();
            String id = Store.str(r.get("listenid"));
            o.put("base_Id", id);
            o.put("title", Store.str(r.get("title")));
            o.put("sourceForm", Store.str(r.get("source")));
            o.put("base_CreateTime", MediaApi.gsonTime(Store.num(r.get("createtime"))));
            o.put("fileName", Store.str(r.get("filename")));
            o.put("filePath", StandInServer.baseUrl() + "v1/everyDayListen/file/" + id + ".wav");
            o.put("hotKey", Store.str(r.get("hotkey")));
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- web pages

    private static String esc(Object v) {
        return Store.str(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    /** A page whose links call the app's JS bridge (window.mobile): getUserInfo, jumpController, jumpSignInController, onBack. */
    private static Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"></head><body>"
                + "<h3>" + esc(title) + "</h3><p id=\"user\"></p>" + body
                + "<p><a href=\"javascript:window.mobile.getUserInfo('showUser')\">我的信息</a> "
                + "<a href=\"javascript:window.mobile.onBack('')\">返回</a></p>"
                + "<script>function showUser(info){document.getElementById('user').innerText=info;}</script>"
                + "</body></html>";
        return Reply.text("text/html; charset=UTF-8", html);
    }

    /** 银企通: the loan products; each opens its page and lets the user sign up. */
    private static Object bankPage(Req req) {
        StringBuilder b = new StringBuilder("<ul>");
        for (Map<String, Object> r : Store.all("bankproducts")) {
            String url = StandInServer.baseUrl() + "visual/product.html?id=" + Store.str(r.get("productid"));
            b.append("<li><a href=\"javascript:window.mobile.jumpController('").append(url).append("')\">")
                    .append(esc(r.get("name"))).append("</a> ").append(esc(r.get("bank")))
                    .append(" 年利率").append(esc(r.get("rate"))).append(" 额度").append(esc(r.get("quota")))
                    .append(" <a href=\"javascript:window.mobile.jumpSignInController('").append(esc(r.get("productid")))
                    .append("','").append(esc(r.get("name"))).append("')\">报名</a></li>");
        }
        return page("银企通", b.append("</ul>").toString());
    }

    private static Object productPage(Req req) {
        Map<String, Object> r = Store.first("bankproducts", "productid", req.param("id", ""));
        if (r == null) return Reply.text("text/html; charset=UTF-8", "<html><body>没有这个产品</body></html>").status(404);
        return page(Store.str(r.get("name")), "<p>" + esc(r.get("bank")) + "</p><p>年利率" + esc(r.get("rate"))
                + "，额度" + esc(r.get("quota")) + "</p><p>" + esc(r.get("brief")) + "</p>"
                + "<p><a href=\"javascript:window.mobile.jumpSignInController('" + esc(r.get("productid")) + "','"
                + esc(r.get("name")) + "')\">报名</a></p>");
    }

    private static final String[] PROBLEM_STATES = {"已受理", "已回复", "已办结"};

    /** 问题通: the filed problems and where each stands. */
    private static Object problemPage(Req req) {
        StringBuilder b = new StringBuilder("<ul>");
        for (Map<String, Object> r : Store.all("problems")) {
            int s = (int) Math.max(0, Math.min(2, Store.num(r.get("status"))));
            b.append("<li>").append(esc(r.get("title"))).append(" ").append(PROBLEM_STATES[s]).append("</li>");
        }
        return page("企业问题", b.append("</ul>").toString());
    }

    /** 项目通: the project notices, each with its period. */
    private static Object projectPage(Req req) {
        StringBuilder b = new StringBuilder("<ul>");
        for (Map<String, Object> r : Store.all("policynotices")) {
            b.append("<li>").append(esc(r.get("notice"))).append(" ").append(day(Store.num(r.get("starttime"))))
                    .append(" 至 ").append(day(Store.num(r.get("endtime")))).append("</li>");
        }
        return page("项目申报", b.append("</ul>").toString());
    }
}
