package standin.server;

import cn.jalvira.utils.Cmd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in server, services part: the service hub (IServerResource: services, providers, demands, orders,
 * reviews, favourites, consultations), the technology hub (ITechnologyResource: demands, supplies, experts,
 * companies), the entrepreneurship hub (IEntrepreneurResource: spaces, projects, investors, courses) and the
 * government hub (IOrgResource), plus the payment calls of the order payment screen (v1/pingpay/limit,
 * Payment/OrderPayPingxxAPP).
 * A consultation and an application to a demand also add a to-do entry (bulletins, the contacts part's collection)
 * for its receiver. DELETE v1/sysFavorite/{relId} also removes a news favourite of the home part (the app deletes
 * both through that one endpoint).
 * Collections (store.json):
 *   syscodes       codeId, base_Id, base_Name, base_ParentId (service kinds FWJGLX, entrepreneurship codes)
 *   fwagencies     base_Id, base_Name, idCreator (owner user), kind, org_ScopeBussiness, org_LegalAdress,
 *                  province, city, area, mobile, telephone, latitude, longitude, brief (HTML), cases (HTML)
 *   fwqualifications uid, agencyid, title, content, createtime
 *   fwservices     base_Id, base_Name, agencyId, id_Creator, kind1, kind2 (syscode ids), price (yuan), content,
 *                  province, city, status ("-1" draft/taken down, "0" in review, "1" published, "2" returned),
 *                  audit_Opinion, createtime (ms)
 *   fwserviceorders base_Id, order_No, userid (buyer), name, mobile, productId, sellerId, authenticationId, note,
 *                  price and amount (cents), count, order_Status, pay_Status, comment_Status, createtime (ms),
 *                  confirmed (1 once the provider confirmed it from the to-do list)
 *   fwcomments     base_Id, orderid, serviceid, userid, rank1, rank2, note, platformRank, platformNote, time
 *   fwdemands      uid, userid, title, kind1, kind2, price, content, tell, mobile, email, requirename, closetime,
 *                  isurgent, province, city, status (save/submit/pass/back/cancel), createtime, clickcount
 *   fwdemandorders id, demandid, userid (demand owner), agencyid (applicant user), status
 *                  (submit/deal/done/cancel/close), submittime; an application also adds a to-do entry (bulletins,
 *                  the mine part's collection, type 327) for the demand's owner
 *   sysfavorites   userid, relId, category (service, demand, agency, space, xmstartup, jrinvest, mooc), time
 *   fwmsgs         uid, fromuid, touid, title, msg, name, phone, time (consultations of providers)
 *   wallets        userid, sum (the balance, yuan)
 *   fwcharges      orderid, type, source, userid, time (online payment requests, answered unpaid)
 *   technologies   id, infotype ("xq" demand / "cg" supply), title, industry, field, keyword, type, brief,
 *                  province, city, district, userid, viewcount, createtime (s), other
 *   techfavorites  userid, technologyid, infotype             experts / expertfavorites, corporations
 *   spaces, projects, investorgs, moocs, moocchapters, investcases   (entrepreneurship)
 *   govaccounts    userid, province, city, area; concerns, concernsystems, concernranks, concernkeywords,
 *   decisions, markcategories, markinfos, markvalues, govnotices (government hub)
 */
final class ServicesApi {

    private ServicesApi() {
    }

    static void register() {
        // service hub
        StandInServer.get("v1/syscode", ServicesApi::syscodes);
        StandInServer.get("v1/fwservice", req -> page(services(req, r -> true), req));
        StandInServer.get("v1/fwservice/my", ServicesApi::myServices);
        StandInServer.get("v1/fwservice/{id}", ServicesApi::serviceDetail);
        StandInServer.post("v1/fwservice", ServicesApi::saveService);
        StandInServer.put("v1/fwservice/{id}", ServicesApi::serviceStatus);
        StandInServer.delete("v1/fwservice", ServicesApi::deleteService);
        StandInServer.get("v1/fwagency", ServicesApi::agencies);
        StandInServer.get("v1/fwagency/{id}", ServicesApi::agencyDetail);
        StandInServer.get("v1/fwagency/qualification", req ->
                Store.find("fwqualifications", Store.where("agencyid", req.param("agencyId"))));
        StandInServer.get("v1/fwagency/case", ServicesApi::agencyCases);
        StandInServer.get("v1/fwagency/service", ServicesApi::agencyServices);
        StandInServer.get("v1/fwagency/isservice", req ->
                agencyOf(req.longParam("userid", 0)) != null ? Reply.ok() : Reply.ret("no"));
        StandInServer.get("v1/fwdemand", ServicesApi::demands);
        StandInServer.get("v1/fwdemand/my", ServicesApi::myDemands);
        StandInServer.get("v1/fwdemand/{id}", ServicesApi::demandDetail);
        StandInServer.post("v1/fwdemand", ServicesApi::saveDemand);
        StandInServer.put("v1/fwdemand/{id}", ServicesApi::demandStatus);
        StandInServer.delete("v1/fwdemand", ServicesApi::deleteDemand);
        StandInServer.post("v1/fwdemand/order", ServicesApi::applyDemand);
        StandInServer.get("v1/fwdemand/order", ServicesApi::demandOrders);
        StandInServer.put("v1/fwdemand/order/{id}", ServicesApi::demandOrderStatus);
        StandInServer.get("v1/fwdemand/tender", ServicesApi::tenders);
        StandInServer.post("v1/fworder", ServicesApi::placeOrder);
        StandInServer.get("v1/fworder", req -> orders(req, "userid"));
        StandInServer.get("v1/fworder/receive", req -> orders(req, "sellerId"));
        StandInServer.get("v1/fworder/status", ServicesApi::orderStatus);
        StandInServer.put("v1/fworder/{id}", ServicesApi::putOrderStatus);
        StandInServer.post("v1/fworder/comment", ServicesApi::evaluateOrder);
        StandInServer.get("v1/fworder/comment/{id}", ServicesApi::evaluationDetail);
        StandInServer.post("v1/fwevaluation", ServicesApi::addEvaluation);
        StandInServer.get("v1/fwevaluation", ServicesApi::evaluations);
        StandInServer.get("v1/fwevaluation/count", ServicesApi::evaluationCount);
        StandInServer.get("v1/sysFavorite", ServicesApi::favorites);
        StandInServer.post("v1/sysFavorite", ServicesApi::addFavorite);
        StandInServer.delete("v1/sysFavorite/alldel", ServicesApi::deleteAllFavorites);
        StandInServer.delete("v1/sysFavorite/{relId}", ServicesApi::deleteFavorite);
        StandInServer.get("v1/fwmsg", ServicesApi::messages);
        StandInServer.get("v1/fwmsg/send", ServicesApi::messages);
        StandInServer.post("v2/webservice/fwt/sendmsg", ServicesApi::consult);
        // the balance and payment calls of the order payment screen
        StandInServer.get("v1/money", ServicesApi::money);
        StandInServer.get("v1/pingpay/limit", ServicesApi::payLimit);
        StandInServer.post("Payment/OrderPayPingxxAPP", ServicesApi::onlineCharge);
        Tech.register();
        Entre.register();
        Gov.register();
        // this part's types of the home part's shared keyword search (POST Search/SearchService)
        HomeApi.addSearchType("fuwu", (field, key, user) -> "FwOrganization".equals(field)
                ? hits(Store.all("fwagencies"), "base_Id", "base_Name", "fwagency", field, key)
                : hits(Store.find("fwservices", Store.where("status", "1")), "base_Id", "base_Name", "fwservice", "FwService", key));
        HomeApi.addSearchType("jishu", (field, key, user) -> hits(Store.find("technologies",
                Store.where("infotype", "JsSupply".equals(field) ? "cg" : "xq")), "id", "title", "technology",
                "JsSupply".equals(field) ? "JsSupply" : "JsDemand", key));
        HomeApi.addSearchType("zhuanjia", (field, key, user) -> hits(Store.all("experts"), "expertid", "name", "expert", "Expert", key));
        HomeApi.addSearchType("chuangye", (field, key, user) -> hits(Store.all("spaces"), "base_Id", "name", "spaces", "CdSpace", key));
        HomeApi.addSearchType("xiangmu", (field, key, user) -> hits(Store.all("projects"), "base_Id", "title", "projects", "XmStartup", key));
        HomeApi.addSearchType("jinrong", (field, key, user) -> hits(Store.all("investorgs"), "base_Id", "name", "investorgs", "JrOrganization", key));
        HomeApi.addSearchType("peixun", (field, key, user) -> hits(Store.all("moocs"), "base_Id", "title", "moocs", "PxCourse", key));
    }

    /** Search hits (ImsNewsWebDatas fields) of the records whose name field contains the keyword. */
    private static List<Map<String, Object>> hits(List<Map<String, Object>> records, String idField, String nameField,
                                                  String imageKind, String field, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : records) {
            if (!contains(r.get(nameField), key)) continue;
            long time = Store.num(r.get("createtime"));
            out.add(map("BaseId", Store.str(r.get(idField)), "Name", Store.str(r.get(nameField)), "Field", field, "Type", field,
                    "ImagePath", image(imageKind, r.get(idField)),
                    "UpdateTime", time == 0 ? "" : "/Date(" + (time < 100000000000L ? time * 1000 : time) + ")/"));
        }
        return out;
    }

    // ------------------------------------------------------------------ helpers

    /** A page of a typed list answer (Call<List<Model>>): an empty page is [], which Gson reads as a list. */
    static Object page(List<Map<String, Object>> list, Req req) {
        return Paging.page(list, req);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || "全部".equals(s.trim()) || "全国".equals(s.trim());
    }

    /** Region names compared without their 省/市/区/县 ending, so "济宁" matches "济宁市". */
    static boolean sameRegion(Object stored, String wanted) {
        if (blank(wanted)) return true;
        return strip(Store.str(stored)).equals(strip(wanted));
    }

    private static String strip(String s) {
        s = s.trim();
        return s.length() > 1 && "省市区县".indexOf(s.charAt(s.length() - 1)) >= 0 ? s.substring(0, s.length() - 1) : s;
    }

    static boolean contains(Object text, String key) {
        return blank(key) || Store.str(text).contains(key.trim());
    }

    static String image(String kind, Object id) {
        return Cmd.HttpUrl + "v1/image/" + kind + "/" + Store.str(id) + ".png";
    }

    /** The form Gson reads into java.util.Date and CMTool.getFormatedTimes parses. */
    static String dateText(long ms) {
        return new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.ENGLISH).format(new Date(ms));
    }

    static Map<String, Object> map(Object... nameValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < nameValues.length; i += 2) m.put(String.valueOf(nameValues[i]), nameValues[i + 1]);
        return m;
    }

    static String userName(Object userid) {
        Map<String, Object> u = UserApi.user(userid);
        if (u == null) return "";
        String real = Store.str(u.get("realname"));
        return real.isEmpty() ? Store.str(u.get("nickname")) : real;
    }

    /** A signed-in request: the user of "ssid", or null when it names no user. */
    static Map<String, Object> signedIn(Req req) {
        return req.userId() == 0 ? null : UserApi.user(req.userId());
    }

    static Object authError() {
        return Reply.error("Auth Error");
    }

    static String kindName(Object id) {
        Map<String, Object> k = Store.first("syscodes", "base_Id", id);
        return k == null ? "" : Store.str(k.get("base_Name"));
    }

    /** A kind given by id or by name: its id ("" when unknown). */
    private static String kindId(String idOrName) {
        if (idOrName == null || idOrName.isEmpty()) return "";
        Map<String, Object> k = Store.first("syscodes", "base_Id", idOrName);
        if (k == null) k = Store.first("syscodes", "base_Name", idOrName);
        return k == null ? "" : Store.str(k.get("base_Id"));
    }

    static boolean isFavorite(long userid, String category, Object relId) {
        return userid != 0 && Store.first("sysfavorites", r -> Store.num(r.get("userid")) == userid
                && category.equals(Store.str(r.get("category"))) && Store.str(relId).equals(Store.str(r.get("relId")))) != null;
    }

    // ------------------------------------------------------------------ kinds

    private static Object syscodes(Req req) {
        return Store.find("syscodes", Store.where("codeId", req.param("codeId", "")));
    }

    // ------------------------------------------------------------------ services

    private static Map<String, Object> agencyOf(long userid) {
        return userid == 0 ? null : Store.first("fwagencies", "idCreator", userid);
    }

    private static List<Map<String, Object>> comments(Object serviceid) {
        return Store.find("fwcomments", Store.where("serviceid", serviceid));
    }

    /** A service as ServerListEntity reads it (Gson names). */
    private static Map<String, Object> serviceEntity(Map<String, Object> s, long viewer) {
        Map<String, Object> agency = Store.first("fwagencies", "base_Id", s.get("agencyId"));
        String agencyName = agency == null ? "" : Store.str(agency.get("base_Name"));
        List<Map<String, Object>> comments = comments(s.get("base_Id"));
        long good = comments.stream().filter(c -> Store.num(c.get("rank1")) >= 4).count();
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("base_Id", Store.str(s.get("base_Id")));
        e.put("base_Name", s.get("base_Name"));
        e.put("product_Name", s.get("base_Name"));
        e.put("baseName", s.get("base_Name"));
        e.put("kind1", kindName(s.get("kind1")));
        e.put("m_szKindid1", Store.str(s.get("kind1")));
        e.put("kindFirst", map("base_Id", Store.str(s.get("kind1")), "base_Name", kindName(s.get("kind1"))));
        e.put("sysAuthentication", map("base_Id", Store.str(s.get("agencyId")), "base_Name", agencyName));
        e.put("agencyName", agencyName);
        e.put("authentication_Id", Store.str(s.get("agencyId")));
        e.put("id_Creator", Store.num(s.get("id_Creator")));
        e.put("price", ((Number) (s.get("price") instanceof Number ? s.get("price") : 0)).doubleValue());
        e.put("money", e.get("price"));
        e.put("image", image("fwservice", s.get("base_Id")));
        e.put("content", s.get("content"));
        e.put("address", agency == null ? "" : agency.get("org_LegalAdress"));
        e.put("mobile", agency == null ? "" : agency.get("mobile"));
        e.put("latitude", agency == null ? 0 : agency.get("latitude"));
        e.put("longitude", agency == null ? 0 : agency.get("longitude"));
        long orders = Store.find("fwserviceorders", r -> Store.str(s.get("base_Id")).equals(Store.str(r.get("productId")))
                && "3".equals(Store.str(r.get("order_Status")))).size();
        e.put("exchange", String.valueOf(orders + Store.num(s.get("exchange"))));
        // 好评率 scaled by 100 (9850 = 98.5 %)
        e.put("rate_Reputation", comments.isEmpty() ? 0 : Math.round(good * 10000.0 / comments.size()));
        if (!comments.isEmpty()) {
            Map<String, Object> last = comments.get(comments.size() - 1);
            e.put("sysOrderComment", map("rank1", Store.num(last.get("rank1")), "rank2", Store.num(last.get("rank2")),
                    "note", last.get("note")));
            double avg = comments.stream().mapToLong(c -> Store.num(c.get("rank1"))).average().orElse(5);
            e.put("rank", avg >= 4 ? 1 : avg >= 3 ? 2 : 3);
        }
        e.put("isCollection", isFavorite(viewer, "service", s.get("base_Id")) ? "1" : "0");
        e.put("audit_Opinion", s.get("audit_Opinion"));
        e.put("base_CreateTime", dateText(Store.num(s.get("createtime"))));
        return e;
    }

    private static Comparator<Map<String, Object>> serviceOrder(String order, long viewer) {
        Comparator<Map<String, Object>> newest = Comparator.comparingLong(r -> -Store.num(r.get("createtime")));
        switch (order == null ? "" : order) {
            case "3": return Comparator.comparingLong(r -> Store.num(serviceEntity(r, viewer).get("rate_Reputation")));
            case "4": return Comparator.<Map<String, Object>>comparingLong(r -> Store.num(serviceEntity(r, viewer).get("rate_Reputation"))).reversed();
            case "5": return Comparator.comparingLong(r -> Store.num(serviceEntity(r, viewer).get("exchange")));
            case "6": return Comparator.<Map<String, Object>>comparingLong(r -> Store.num(serviceEntity(r, viewer).get("exchange"))).reversed();
            default: return newest;
        }
    }

    /** Published services filtered by the list parameters (status "" = published only). */
    private static List<Map<String, Object>> services(Req req, Predicate<Map<String, Object>> more) {
        String status = req.param("status", "");
        String wantStatus = status.isEmpty() || "pass".equals(status) ? "1" : status;
        String orgid = req.param("orgid", req.param("agencyId", ""));
        List<Map<String, Object>> found = Store.find("fwservices", r -> wantStatus.equals(Store.str(r.get("status")))
                && more.test(r)
                && sameRegion(r.get("province"), req.param("province"))
                && sameRegion(r.get("city"), req.param("city"))
                && (blank(req.param("kind")) || Store.str(r.get("kind1")).equals(req.param("kind")))
                && (blank(req.param("subkind")) || Store.str(r.get("kind2")).equals(req.param("subkind")))
                && (orgid.isEmpty() || Store.str(r.get("agencyId")).equals(orgid))
                && contains(Store.str(r.get("base_Name")) + Store.str(r.get("content")), req.param("key")));
        found.sort(serviceOrder(req.param("order"), req.userId()));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : found) out.add(serviceEntity(r, req.userId()));
        return out;
    }

    private static Object myServices(Req req) {
        long owner = req.longParam("userid", req.userId());
        String status = req.param("status", "");
        List<Map<String, Object>> found = Store.find("fwservices", r -> Store.num(r.get("id_Creator")) == owner
                && (status.isEmpty() || status.equals(Store.str(r.get("status")))));
        found.sort(Comparator.comparingLong(r -> -Store.num(r.get("createtime"))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : found) out.add(serviceEntity(r, owner));
        return page(out, req);
    }

    private static Object serviceDetail(Req req) {
        Map<String, Object> s = Store.first("fwservices", "base_Id", req.param("id"));
        if (s == null) return Reply.empty();
        // a service not yet published is shown to its owner only
        if (!"1".equals(Store.str(s.get("status"))) && Store.num(s.get("id_Creator")) != req.userId()) return Reply.empty();
        return serviceEntity(s, req.userId());
    }

    /** POST v1/fwservice: a new service (empty id) or an edit of the owner's; publishtype "-1" saves a draft. */
    private static Object saveService(Req req) {
        Map<String, Object> user = signedIn(req);
        if (user == null) return authError();
        Map<String, Object> agency = agencyOf(req.userId());
        if (agency == null) return Reply.error("not a service provider");
        String name = req.param("name", "").trim();
        if (name.isEmpty() || req.param("content", "").trim().isEmpty()) return Reply.error("name and content required");
        double price;
        try {
            price = Double.parseDouble(req.param("price", "").trim());
        } catch (NumberFormatException e) {
            return Reply.error("price must be a number");
        }
        String kind = kindId(req.param("kind1"));
        if (kind.isEmpty()) return Reply.error("unknown kind");
        String status = "-1".equals(req.param("publishtype")) ? "-1" : "0";
        String id = req.param("id", "");
        Map<String, Object> fields = map("base_Name", name, "content", req.param("content"), "kind1", kind,
                "kind2", kindId(req.param("kind2")), "price", price, "province", req.param("province", ""),
                "city", req.param("city", ""), "image", req.param("image", ""), "status", status, "audit_Opinion", "");
        if (id.isEmpty()) {
            fields.put("agencyId", agency.get("base_Id"));
            fields.put("id_Creator", req.userId());
            fields.put("createtime", System.currentTimeMillis());
            Map<String, Object> r = Store.insert("fwservices", "base_Id", fields);
            return Reply.ok("id", Store.str(r.get("base_Id")));
        }
        int n = Store.update("fwservices", r -> Store.str(r.get("base_Id")).equals(id)
                && Store.num(r.get("id_Creator")) == req.userId(), r -> r.putAll(fields));
        return n == 0 ? Reply.error("no such service") : Reply.ok("id", id);
    }

    /** PUT v1/fwservice/{id}: the owner takes a service down ("-1") or changes its status. */
    private static Object serviceStatus(Req req) {
        if (signedIn(req) == null) return authError();
        String status = req.param("status", "");
        if (!status.matches("-1|0")) return Reply.error("status not allowed");
        int n = Store.update("fwservices", r -> Store.str(r.get("base_Id")).equals(req.param("id"))
                && Store.num(r.get("id_Creator")) == req.userId(), r -> r.put("status", status));
        return n == 0 ? Reply.error("no such service") : Reply.ok();
    }

    private static Object deleteService(Req req) {
        if (signedIn(req) == null) return authError();
        int n = Store.remove("fwservices", r -> Store.str(r.get("base_Id")).equals(req.param("id"))
                && Store.num(r.get("id_Creator")) == req.userId());
        if (n == 0) return Reply.error("no such service");
        Store.remove("sysfavorites", r -> "service".equals(Store.str(r.get("category"))) && Store.str(r.get("relId")).equals(req.param("id")));
        return Reply.ok();
    }

    // ------------------------------------------------------------------ providers

    /** A provider as ServerOrgEntity reads it. */
    static Map<String, Object> agencyEntity(Map<String, Object> a, long viewer) {
        Map<String, Object> e = new LinkedHashMap<>();
        String id = Store.str(a.get("base_Id"));
        e.put("base_Id", id);
        e.put("rel_Id", id);
        e.put("base_Name", a.get("base_Name"));
        e.put("baseName", a.get("base_Name"));
        e.put("org_ScopeBussiness", a.get("org_ScopeBussiness"));
        e.put("org_LegalAdress", a.get("org_LegalAdress"));
        e.put("m_szProvince", a.get("province"));
        e.put("m_szCity", a.get("city"));
        e.put("m_szBrief", a.get("brief"));
        e.put("exp_Brief", a.get("brief"));
        e.put("spaceCase", a.get("cases"));
        e.put("m_szMobile", a.get("mobile"));
        e.put("m_szTelephone", a.get("telephone"));
        e.put("image", image("fwagency", id));
        e.put("idCreator", Store.num(a.get("idCreator")));
        e.put("createUser", Store.num(a.get("idCreator")));
        e.put("m_nIsCollection", isFavorite(viewer, "agency", id) ? "1" : "0");
        e.put("rate_Reputation", agencyRate(id));
        e.put("m_szAgencyid", id);
        e.put("latitude", a.get("latitude"));
        e.put("longitude", a.get("longitude"));
        return e;
    }

    /** Share of good reviews (rank1 >= 4) over the provider's services (0..1). */
    private static double agencyRate(String agencyId) {
        long all = 0, good = 0;
        for (Map<String, Object> s : Store.find("fwservices", Store.where("agencyId", agencyId))) {
            for (Map<String, Object> c : comments(s.get("base_Id"))) {
                all++;
                if (Store.num(c.get("rank1")) >= 4) good++;
            }
        }
        return all == 0 ? 0 : Math.round(good * 1000.0 / all) / 1000.0;
    }

    private static Object agencies(Req req) {
        String kind = req.param("kind", "");
        List<Map<String, Object>> found = Store.find("fwagencies", r -> sameRegion(r.get("province"), req.param("province"))
                && sameRegion(r.get("city"), req.param("city"))
                && sameRegion(r.get("area"), req.param("area"))
                && (blank(kind) || ("," + Store.str(r.get("kind")) + ",").contains("," + kind + ","))
                && contains(Store.str(r.get("base_Name")) + Store.str(r.get("org_ScopeBussiness")), req.param("key")));
        String order = req.param("order", "");
        if ("1".equals(order)) found.sort(Comparator.comparingDouble(r -> -agencyRate(Store.str(r.get("base_Id")))));
        else if ("2".equals(order)) found.sort(Comparator.comparingDouble(r -> agencyRate(Store.str(r.get("base_Id")))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : found) out.add(agencyEntity(r, req.userId()));
        return page(out, req);
    }

    private static Object agencyDetail(Req req) {
        Map<String, Object> a = Store.first("fwagencies", "base_Id", req.param("id"));
        return a == null ? Reply.empty() : agencyEntity(a, req.userId());
    }

    /** GET v1/fwagency/case: the provider's finished orders as cases. */
    private static Object agencyCases(Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : Store.find("fwserviceorders", r -> Store.str(r.get("authenticationId")).equals(req.param("agencyId"))
                && "3".equals(Store.str(r.get("order_Status"))))) {
            Map<String, Object> s = Store.first("fwservices", "base_Id", o.get("productId"));
            out.add(map("m_szUid", Store.str(o.get("base_Id")), "m_ulAgencyid", Store.num(o.get("authenticationId")),
                    "m_szContent", o.get("note"), "m_ulCreatetime", Store.num(o.get("createtime")),
                    "m_szServiceid", Store.str(o.get("productId")), "m_szTitle", s == null ? "" : s.get("base_Name"),
                    "m_szUsername", userName(o.get("userid")), "m_szKind1", s == null ? "" : kindName(s.get("kind1"))));
        }
        return out;
    }

    /** GET v1/fwagency/service: the provider's published services, as packets. */
    private static Object agencyServices(Req req) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> s : Paging.page(services(req, r -> true), req)) {
            out.add(Packets.of(map("uid", s.get("base_Id"), "title", s.get("base_Name"), "kind1", s.get("kind1"),
                    "price", s.get("price"), "agencyid", s.get("authentication_Id"), "userid", s.get("id_Creator"))));
        }
        return Reply.list(out);
    }

    // ------------------------------------------------------------------ demands

    /** A demand as the ServerNeedListEntity packet carries it. */
    private static String demandPacket(Map<String, Object> d, long viewer) {
        Map<String, Object> owner = UserApi.user(d.get("userid"));
        long close = Store.num(d.get("closetime"));
        return Packets.of(map("uid", d.get("uid"), "demandid", d.get("uid"), "title", d.get("title"),
                "kind1", kindName(d.get("kind1")), "kind2", kindName(d.get("kind2")),
                "kindId1", d.get("kind1"), "kindId2", d.get("kind2"),
                "createtime", Store.num(d.get("createtime")), "userid", d.get("userid"), "price", d.get("price"),
                "isurgent", d.get("isurgent"), "clickcount", d.get("clickcount"), "tell", d.get("tell"),
                "mobile", d.get("mobile"), "closetime", close,
                "content", d.get("content"), "email", d.get("email"), "status", d.get("status"),
                "username", userName(d.get("userid")),
                "resttime", close == 0 ? 0 : close - System.currentTimeMillis(),
                "iscollection", isFavorite(viewer, "demand", d.get("uid")) ? "1" : "0",
                "requireName", d.get("requirename"), "auditcontent", d.get("auditcontent"),
                "enterprisename", owner == null ? "" : owner.get("companyname")));
    }

    private static List<String> demandPackets(List<Map<String, Object>> list, Req req) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> d : Paging.page(list, req)) out.add(demandPacket(d, req.userId()));
        return out;
    }

    private static Object demands(Req req) {
        List<Map<String, Object>> found = Store.find("fwdemands", r -> "pass".equals(Store.str(r.get("status")))
                && sameRegion(r.get("city"), req.param("city"))
                && (blank(req.param("kind")) || Store.str(r.get("kind1")).equals(req.param("kind")))
                && (blank(req.param("subkind")) || Store.str(r.get("kind2")).equals(req.param("subkind")))
                && contains(Store.str(r.get("title")) + Store.str(r.get("content")), req.param("key")));
        found.sort(Comparator.comparingLong(r -> -Store.num(r.get("createtime"))));
        return Reply.list(demandPackets(found, req));
    }

    private static Object myDemands(Req req) {
        if (signedIn(req) == null) return authError();
        String status = req.param("status", "");
        List<Map<String, Object>> found = Store.find("fwdemands", r -> Store.num(r.get("userid")) == req.userId()
                && (status.isEmpty() || status.equals(Store.str(r.get("status")))));
        found.sort(Comparator.comparingLong(r -> -Store.num(r.get("createtime"))));
        return Reply.list(demandPackets(found, req));
    }

    private static Object demandDetail(Req req) {
        Map<String, Object> d = Store.first("fwdemands", "uid", req.param("id"));
        if (d == null || (!"pass".equals(Store.str(d.get("status"))) && Store.num(d.get("userid")) != req.userId())) {
            return Reply.empty();
        }
        Store.update("fwdemands", Store.where("uid", req.param("id")), r -> r.put("clickcount", Store.num(r.get("clickcount")) + 1));
        List<String> out = new ArrayList<>();
        out.add(demandPacket(Store.first("fwdemands", "uid", req.param("id")), req.userId()));
        return out;
    }

    /** POST v1/fwdemand: publishtype "save" keeps a draft, "submit" sends it for review. */
    private static Object saveDemand(Req req) {
        if (signedIn(req) == null) return authError();
        String title = req.param("title", "").trim();
        if (title.isEmpty() || kindId(req.param("kind1")).isEmpty()) return Reply.error("title and kind required");
        long close = 0;
        try {
            if (!req.param("closetime", "").isEmpty()) close = new SimpleDateFormat("yyyy-MM-dd").parse(req.param("closetime")).getTime();
        } catch (Exception e) {
            return Reply.error("closetime must be yyyy-MM-dd");
        }
        String status = "save".equals(req.param("publishtype")) ? "save" : "submit";
        Map<String, Object> fields = map("title", title, "province", req.param("province", ""), "city", req.param("city", ""),
                "email", req.param("email", ""), "content", req.param("content", ""), "kind1", kindId(req.param("kind1")),
                "kind2", kindId(req.param("kind2")), "price", req.param("price", ""), "tell", req.param("tel", ""),
                "mobile", req.param("mobile", ""), "requirename", req.param("requirename", ""), "closetime", close,
                "isurgent", req.param("isurgent", "0"), "status", status);
        String id = req.param("id", "");
        if (id.isEmpty()) {
            fields.put("userid", req.userId());
            fields.put("createtime", System.currentTimeMillis());
            fields.put("clickcount", 0);
            return Reply.ok("id", Store.str(Store.insert("fwdemands", "uid", fields).get("uid")));
        }
        int n = Store.update("fwdemands", r -> Store.str(r.get("uid")).equals(id) && Store.num(r.get("userid")) == req.userId(),
                r -> r.putAll(fields));
        return n == 0 ? Reply.error("no such demand") : Reply.ok("id", id);
    }

    private static Object demandStatus(Req req) {
        if (signedIn(req) == null) return authError();
        String status = req.param("status", "");
        if (!status.matches("save|submit|cancel")) return Reply.error("status not allowed");
        int n = Store.update("fwdemands", r -> Store.str(r.get("uid")).equals(req.param("id"))
                && Store.num(r.get("userid")) == req.userId(), r -> r.put("status", status));
        return n == 0 ? Reply.error("no such demand") : Reply.ok();
    }

    private static Object deleteDemand(Req req) {
        if (signedIn(req) == null) return authError();
        int n = Store.remove("fwdemands", r -> Store.str(r.get("uid")).equals(req.param("id"))
                && Store.num(r.get("userid")) == req.userId());
        return n == 0 ? Reply.error("no such demand") : Reply.ok();
    }

    /** POST v1/fwdemand/order: a provider applies to a published demand. */
    private static Object applyDemand(Req req) {
        if (signedIn(req) == null) return authError();
        Map<String, Object> d = Store.first("fwdemands", "uid", req.param("demandid"));
        if (d == null || !"pass".equals(Store.str(d.get("status")))) return Reply.error("no such demand");
        if (Store.num(d.get("userid")) == req.userId()) return Reply.error("own demand");
        if (Store.first("fwdemandorders", r -> Store.str(r.get("demandid")).equals(req.param("demandid"))
                && Store.num(r.get("agencyid")) == req.userId() && !"cancel".equals(Store.str(r.get("status")))) != null) {
            return Reply.ret("exist");
        }
        long now = System.currentTimeMillis() / 1000;
        Store.insert("fwdemandorders", "id", map("demandid", Store.str(d.get("uid")), "userid", Store.num(d.get("userid")),
                "agencyid", req.userId(), "status", "submit", "submittime", now));
        // the demand's owner finds the application in the to-do list (type 327: applications to confirm)
        Map<String, Object> me = UserApi.user(req.userId());
        ImPush.toDo(Store.insert("bulletins", "uid", map("touid", Store.num(d.get("userid")), "fromuid", req.userId(),
                "fromusername", me.get("nickname"), "groupid", 0, "type", 327, "title", "需求申请",
                "msg", userName(req.userId()) + "申请了您的需求：" + Store.str(d.get("title")), "data", Store.str(d.get("uid")),
                "time", now, "result", 0, "userheader", Store.num(me.get("userheader")), "headerphoto", Store.num(me.get("headerphoto")))));
        return Reply.ok();
    }

    /** GET v1/fwdemand/order: type "0" my applications, "1" applications to my demands; status submit/deal/done. */
    private static Object demandOrders(Req req) {
        if (signedIn(req) == null) return authError();
        String side = "1".equals(req.param("type")) ? "userid" : "agencyid";
        String status = req.param("status", "");
        List<Map<String, Object>> found = Store.find("fwdemandorders", r -> Store.num(r.get(side)) == req.userId()
                && (status.isEmpty() || status.equals(Store.str(r.get("status")))
                || ("submit".equals(status) && Store.str(r.get("status")).matches("cancel|close"))));
        List<String> out = new ArrayList<>();
        for (Map<String, Object> o : Paging.page(found, req)) {
            Map<String, Object> d = Store.first("fwdemands", "uid", o.get("demandid"));
            Map<String, Object> agency = agencyOf(Store.num(o.get("agencyid")));
            out.add(Packets.of(map("id", o.get("id"), "demandid", o.get("demandid"), "demandName", d == null ? "" : d.get("title"),
                    "submittime", o.get("submittime"), "createtime", o.get("submittime"), "userid", o.get("userid"),
                    "agencyid", o.get("agencyid"), "agencyname", agency == null ? userName(o.get("agencyid")) : agency.get("base_Name"),
                    "username", userName(o.get("userid")), "status", o.get("status"))));
        }
        return Reply.list(out);
    }

    /** PUT v1/fwdemand/order/{id}: the demand's owner accepts (deal) or refuses (close), the applicant cancels or finishes. */
    private static Object demandOrderStatus(Req req) {
        if (signedIn(req) == null) return authError();
        String status = req.param("status", "");
        Map<String, Object> o = Store.first("fwdemandorders", "id", req.param("id"));
        if (o == null) return Reply.error("no such order");
        boolean owner = Store.num(o.get("userid")) == req.userId();
        boolean applicant = Store.num(o.get("agencyid")) == req.userId();
        String now = Store.str(o.get("status"));
        boolean allowed = ("deal".equals(status) || "close".equals(status)) ? owner && "submit".equals(now)
                : "cancel".equals(status) ? applicant && "submit".equals(now)
                : "done".equals(status) && applicant && "deal".equals(now);
        if (!allowed) return Reply.error("status not allowed");
        Store.update("fwdemandorders", Store.where("id", req.param("id")), r -> r.put("status", status));
        return Reply.ok();
    }

    /** GET v1/fwdemand/tender: the services of the providers that applied to a demand, as packets. */
    private static Object tenders(Req req) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> o : Store.find("fwdemandorders", Store.where("demandid", req.param("demandid")))) {
            Map<String, Object> agency = agencyOf(Store.num(o.get("agencyid")));
            if (agency == null) continue;
            for (Map<String, Object> s : Store.find("fwservices", r -> Store.str(r.get("agencyId")).equals(Store.str(agency.get("base_Id")))
                    && "1".equals(Store.str(r.get("status"))))) {
                out.add(Packets.of(map("uid", s.get("base_Id"), "serviceid", s.get("base_Id"), "title", s.get("base_Name"),
                        "agencyid", agency.get("base_Id"), "agencyname", agency.get("base_Name"), "price", s.get("price"),
                        "userid", s.get("id_Creator"), "kind1", kindName(s.get("kind1")))));
            }
        }
        return Reply.list(Paging.page(out, req));
    }

    // ------------------------------------------------------------------ orders

    /** POST v1/fworder: answers statue "ok" with the new order number; an open order of the same service is "exist". */
    private static Object placeOrder(Req req) {
        if (signedIn(req) == null) return Reply.ret("Error", "statue", "Error", "error", "Auth Error");
        Map<String, Object> s = Store.first("fwservices", "base_Id", req.param("productId"));
        if (s == null || !"1".equals(Store.str(s.get("status")))) return map("ret", "Error", "statue", "Error", "error", "no such service");
        if (Store.num(s.get("id_Creator")) == req.userId()) return map("ret", "Error", "statue", "Error", "error", "own service");
        if (!req.param("mobile", "").matches("1\\d{10}")) return map("ret", "Error", "statue", "Error", "error", "mobile");
        int count = Math.max(1, req.intParam("count", 1));
        if (Store.first("fwserviceorders", r -> Store.num(r.get("userid")) == req.userId()
                && Store.str(r.get("productId")).equals(req.param("productId"))
                && "1".equals(Store.str(r.get("order_Status"))) && "1".equals(Store.str(r.get("pay_Status")))) != null) {
            return map("ret", "exist", "statue", "exist");
        }
        // the price is the service's own (in cents), whatever the client sent
        long price = Math.round(((Number) s.get("price")).doubleValue() * 100);
        long now = System.currentTimeMillis();
        String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + String.format("%04d", Store.nextId("fwserviceorders", "seq"));
        boolean free = price == 0;
        Map<String, Object> o = Store.insert("fwserviceorders", "base_Id", map("order_No", orderNo, "userid", req.userId(),
                "name", req.param("name", ""), "mobile", req.param("mobile"), "productId", Store.str(s.get("base_Id")),
                "sellerId", Store.num(s.get("id_Creator")), "authenticationId", Store.str(s.get("agencyId")),
                "note", req.param("note", ""), "productType", req.param("productType", "FwService"), "price", price,
                "count", count, "amount", price * count, "order_Status", free ? "2" : "1", "pay_Status", free ? "2" : "1",
                "comment_Status", "0", "platform", req.param("platform", ""), "createtime", now));
        return map("ret", "ok", "statue", "ok", "orderNo", orderNo, "id", Store.str(o.get("base_Id")));
    }

    /** An order as ServerListEntity reads it. */
    private static Map<String, Object> orderEntity(Map<String, Object> o) {
        Map<String, Object> s = Store.first("fwservices", "base_Id", o.get("productId"));
        Map<String, Object> e = s == null ? new LinkedHashMap<>() : serviceEntity(s, 0);
        Map<String, Object> agency = Store.first("fwagencies", "base_Id", o.get("authenticationId"));
        e.put("base_Id", Store.str(o.get("base_Id")));
        e.put("order_No", o.get("order_No"));
        e.put("rel_Id", Store.str(o.get("productId")));
        e.put("product_Name", s == null ? "" : s.get("base_Name"));
        e.put("product_Pic", image("fwservice", o.get("productId")));
        e.put("fwService", map("base_Id", Store.str(o.get("productId")), "base_Name", s == null ? "" : s.get("base_Name"),
                "image", image("fwservice", o.get("productId")),
                "kindFirst", s == null ? null : map("base_Id", Store.str(s.get("kind1")), "base_Name", kindName(s.get("kind1")))));
        e.put("agencyName", agency == null ? "" : agency.get("base_Name"));
        e.put("sysAuthentication", map("base_Id", Store.str(o.get("authenticationId")), "base_Name", agency == null ? "" : agency.get("base_Name")));
        e.put("id_Creator", Store.num(o.get("sellerId")));
        e.put("create_id", Store.num(o.get("userid")));
        e.put("price", Store.num(o.get("price")));
        e.put("amount", Store.num(o.get("amount")));
        e.put("m_dAmount", Store.num(o.get("amount")));
        e.put("count_Order", Store.num(o.get("count")));
        e.put("m_szNote", o.get("note"));
        e.put("prefer_Info", "无");
        e.put("order_Status", o.get("order_Status"));
        e.put("pay_Status", o.get("pay_Status"));
        e.put("comment_Status", o.get("comment_Status"));
        e.put("create_Date", dateText(Store.num(o.get("createtime"))));
        e.put("m_szUsername", o.get("name"));
        return e;
    }

    /** GET v1/fworder (side "userid": bought) and v1/fworder/receive (side "sellerId": received). */
    private static Object orders(Req req, String side) {
        if (signedIn(req) == null) return authError();
        List<Map<String, Object>> found = Store.find("fwserviceorders", r -> Store.num(r.get(side)) == req.userId()
                && (blank(req.param("orderStatus")) || req.param("orderStatus").equals(Store.str(r.get("order_Status"))))
                && (blank(req.param("payStatus")) || req.param("payStatus").equals(Store.str(r.get("pay_Status"))))
                && (blank(req.param("commentStatus")) || req.param("commentStatus").equals(Store.str(r.get("comment_Status"))))
                && (blank(req.param("orderNo")) || req.param("orderNo").equals(Store.str(r.get("order_No"))))
                && contains(r.get("name"), req.param("name")) && contains(r.get("mobile"), req.param("mobile")));
        found.sort(Comparator.comparingLong(r -> -Store.num(r.get("createtime"))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : found) out.add(orderEntity(o));
        return page(out, req);
    }

    /**
     * PUT v1/fworder/{id}: the buyer's status steps, each from the state it follows: cancel (4/1/0 from 1/1/0),
     * confirm the service (3/5/0 from 2/2/0), ask for a refund (2/3/0 from 2/2/0), refund received (4/4/0 from
     * 2/3/0).
     */
    private static Object putOrderStatus(Req req) {
        if (signedIn(req) == null) return authError();
        Map<String, Object> o = Store.first("fwserviceorders", "base_Id", req.param("id"));
        if (o == null) return Reply.error("no such order");
        if ("deal".equals(req.param("orderStatus")) && req.param("payStatus", "").isEmpty()) return confirmTodoOrder(req, o);
        String from = Store.str(o.get("order_Status")) + "/" + Store.str(o.get("pay_Status")) + "/" + Store.str(o.get("comment_Status"));
        String to = req.param("orderStatus", "") + "/" + req.param("payStatus", "") + "/" + req.param("commentStatus", "");
        boolean buyer = Store.num(o.get("userid")) == req.userId();
        boolean allowed = buyer && (("4/1/0".equals(to) && "1/1/0".equals(from)) || ("3/5/0".equals(to) && "2/2/0".equals(from))
                || ("2/3/0".equals(to) && "2/2/0".equals(from)) || ("4/4/0".equals(to) && "2/3/0".equals(from)));
        if (!allowed) return Reply.error("status not allowed");
        Store.update("fwserviceorders", Store.where("base_Id", req.param("id")), r -> {
            r.put("order_Status", req.param("orderStatus"));
            r.put("pay_Status", req.param("payStatus"));
            r.put("comment_Status", req.param("commentStatus"));
        });
        return Reply.ok();
    }

    /** The to-do view of an order: done once finished, deal once the provider confirmed it, else submit. */
    private static String todoStatus(Map<String, Object> o) {
        return "3".equals(Store.str(o.get("order_Status"))) ? "done" : Store.num(o.get("confirmed")) == 1 ? "deal" : "submit";
    }

    /** GET v1/fworder/status: an order's to-do status (submit, deal, done) for its buyer or provider. */
    private static Object orderStatus(Req req) {
        if (signedIn(req) == null) return authError();
        Map<String, Object> o = Store.first("fwserviceorders", r -> Store.str(r.get("base_Id")).equals(req.param("id"))
                && (Store.num(r.get("userid")) == req.userId() || Store.num(r.get("sellerId")) == req.userId()));
        if (o == null) return Reply.ret("error", "error", "order not exist");
        return Reply.ok("status", todoStatus(o), "orderNo", Store.str(o.get("order_No")));
    }

    /** The to-do form of PUT v1/fworder/{id} (orderStatus "deal", nothing else): the provider confirms the order. */
    private static Object confirmTodoOrder(Req req, Map<String, Object> o) {
        if (Store.num(o.get("sellerId")) != req.userId()) return authError();
        if (!"submit".equals(todoStatus(o))) return Reply.ret("exist");
        Store.update("fwserviceorders", Store.where("base_Id", o.get("base_Id")), r -> r.put("confirmed", 1));
        return Reply.ok();
    }

    /** POST v1/fworder/comment: the buyer rates a finished order once. */
    private static Object evaluateOrder(Req req) {
        if (signedIn(req) == null) return authError();
        Map<String, Object> o = Store.first("fwserviceorders", "base_Id", req.param("id"));
        if (o == null || Store.num(o.get("userid")) != req.userId()) return Reply.error("no such order");
        if (!"0".equals(Store.str(o.get("comment_Status")))) return Reply.ret("exist");
        if (!"3".equals(Store.str(o.get("order_Status")))) return Reply.error("order not finished");
        Store.insert("fwcomments", "base_Id", map("orderid", Store.str(o.get("base_Id")), "serviceid", Store.str(o.get("productId")),
                "userid", req.userId(), "rank1", req.longParam("rank1", 0), "rank2", req.longParam("rank2", 0),
                "note", req.param("note", ""), "platformRank", req.longParam("platformRank", 0),
                "platformNote", req.param("platformNote", ""), "time", System.currentTimeMillis()));
        Store.update("fwserviceorders", Store.where("base_Id", req.param("id")), r -> r.put("comment_Status", "1"));
        return Reply.ok();
    }

    /** GET v1/fworder/comment/{id}: the order's review (orderComment) and platform rating (platformComments). */
    private static Object evaluationDetail(Req req) {
        Map<String, Object> c = Store.first("fwcomments", "orderid", req.param("id"));
        Map<String, Object> o = Store.first("fwserviceorders", "base_Id", req.param("id"));
        if (c == null || o == null) return Reply.empty();
        Map<String, Object> s = Store.first("fwservices", "base_Id", o.get("productId"));
        List<Object> order = new ArrayList<>();
        order.add(map("base_Id", Store.str(c.get("base_Id")), "rank1", Store.num(c.get("rank1")), "rank2", Store.num(c.get("rank2")),
                "note", c.get("note"), "comment_Date", dateText(Store.num(c.get("time"))),
                "service_Name", s == null ? "" : s.get("base_Name"), "product_Pic", image("fwservice", o.get("productId"))));
        List<Object> platform = new ArrayList<>();
        platform.add(map("rank", Store.num(c.get("platformRank")), "note", c.get("platformNote")));
        return map("base_Id", Store.str(o.get("base_Id")), "amount", Store.num(o.get("amount")), "orderComment", order,
                "platformComments", platform);
    }

    /** POST v1/fwevaluation: the older review form, stored like an order review. */
    private static Object addEvaluation(Req req) {
        if (signedIn(req) == null) return authError();
        Map<String, Object> o = Store.first("fwserviceorders", "base_Id", req.param("orderid"));
        if (o == null || Store.num(o.get("userid")) != req.userId()) return Reply.error("no such order");
        if (Store.first("fwcomments", "orderid", req.param("orderid")) != null) return Reply.ret("exist");
        Store.insert("fwcomments", "base_Id", map("orderid", req.param("orderid"), "serviceid", req.param("serviceid", Store.str(o.get("productId"))),
                "userid", req.userId(), "rank1", req.longParam("evaluateLevel", 0), "rank2", req.longParam("efficiencyLevel", 0),
                "note", req.param("content", ""), "platformRank", req.longParam("qualityLevel", 0), "platformNote", "",
                "time", System.currentTimeMillis()));
        Store.update("fwserviceorders", Store.where("base_Id", req.param("orderid")), r -> r.put("comment_Status", "1"));
        return Reply.ok();
    }

    private static String merit(Map<String, Object> c) {
        long r = Store.num(c.get("rank1"));
        return r >= 4 ? "1" : r == 3 ? "2" : "3";
    }

    /** GET v1/fwevaluation: the service's reviews, filtered by merit (1 good, 2 middle, 3 bad, as the reviews tabs send it) when given. */
    private static Object evaluations(Req req) {
        List<Map<String, Object>> found = comments(req.param("serviceid"));
        String merit = req.param("merit", "");
        if (!merit.isEmpty()) found.removeIf(c -> !merit.equals(merit(c)));
        found.sort(Comparator.comparingLong(c -> -Store.num(c.get("time"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : Paging.page(found, req)) {
            Map<String, Object> o = Store.first("fwserviceorders", "base_Id", c.get("orderid"));
            out.add(map("base_Id", Store.str(c.get("base_Id")), "amount", o == null ? "0" : String.valueOf(Store.num(o.get("amount")) / 100.0),
                    "comment_Date", dateText(Store.num(c.get("time"))), "note", c.get("note"), "rank1", Store.num(c.get("rank1")),
                    "rank2", Store.num(c.get("rank2")), "username", userName(c.get("userid"))));
        }
        if (out.isEmpty()) return Reply.empty();
        return map("orderComment", out);
    }

    private static Object evaluationCount(Req req) {
        List<Map<String, Object>> all = comments(req.param("serviceid"));
        List<String> out = new ArrayList<>();
        out.add(Packets.of(map("countall", all.size(), "countgood", all.stream().filter(c -> "1".equals(merit(c))).count(),
                "countmiddle", all.stream().filter(c -> "2".equals(merit(c))).count(),
                "countbad", all.stream().filter(c -> "3".equals(merit(c))).count())));
        return out;
    }

    // ------------------------------------------------------------------ favourites

    /** The favourited object of a category in the shape its list reads, or null when it is gone. */
    private static Map<String, Object> favoriteEntity(String category, String relId, long viewer) {
        Map<String, Object> e = null;
        switch (category) {
            case "service": {
                Map<String, Object> s = Store.first("fwservices", "base_Id", relId);
                if (s != null) e = serviceEntity(s, viewer);
                break;
            }
            case "agency": {
                Map<String, Object> a = Store.first("fwagencies", "base_Id", relId);
                if (a != null) e = agencyEntity(a, viewer);
                break;
            }
            case "demand": {
                Map<String, Object> d = Store.first("fwdemands", "uid", relId);
                if (d != null) e = map("base_Id", relId, "base_Name", d.get("title"), "m_szTitle", d.get("title"),
                        "content", d.get("content"), "kind1", kindName(d.get("kind1")), "isCollection", "1");
                break;
            }
            default:
                e = Entre.favoriteEntity(category, relId, viewer);
        }
        if (e != null) e.put("rel_Id", relId);
        return e;
    }

    private static Object favorites(Req req) {
        if (signedIn(req) == null) return authError();
        String category = req.param("category", "");
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> favs = Store.find("sysfavorites", r -> Store.num(r.get("userid")) == req.userId()
                && category.equals(Store.str(r.get("category"))));
        favs.sort(Comparator.comparingLong(r -> -Store.num(r.get("time"))));
        for (Map<String, Object> f : favs) {
            Map<String, Object> e = favoriteEntity(category, Store.str(f.get("relId")), req.userId());
            if (e != null) out.add(e);
        }
        return page(out, req);
    }

    private static Object addFavorite(Req req) {
        if (signedIn(req) == null) return authError();
        String category = req.param("category", "");
        String relId = req.param("relId", "");
        if (favoriteEntity(category, relId, req.userId()) == null) return Reply.error("nothing to collect");
        if (isFavorite(req.userId(), category, relId)) return Reply.ret("exist");
        Store.insert("sysfavorites", null, map("userid", req.userId(), "relId", relId, "category", category,
                "time", System.currentTimeMillis()));
        return Reply.ok();
    }

    private static Object deleteFavorite(Req req) {
        if (signedIn(req) == null) return authError();
        int n = Store.remove("sysfavorites", r -> Store.num(r.get("userid")) == req.userId()
                && Store.str(r.get("relId")).equals(req.param("relId")));
        if (n == 0) {
            // the news screens delete their favourites (home part: newsfavorites, readfavorites) here too
            Predicate<Map<String, Object>> news = r -> Store.num(r.get("userid")) == req.userId()
                    && Store.str(r.get("newsid")).equals(req.param("relId"));
            n = Store.remove("newsfavorites", news) + Store.remove("readfavorites", news);
        }
        return n == 0 ? Reply.error("not collected") : Reply.ok();
    }

    private static Object deleteAllFavorites(Req req) {
        if (signedIn(req) == null) return authError();
        Store.remove("sysfavorites", r -> Store.num(r.get("userid")) == req.userId()
                && Store.str(r.get("category")).equals(req.param("category", "")));
        return Reply.ok();
    }

    // ------------------------------------------------------------------ consultations

    /**
     * POST v2/webservice/fwt/sendmsg (touserid "2|3", title, message, phone, name): one consultation to each user (a
     * provider's owner, or the consulter when a provider answers), which also lands in that user's to-do list (type
     * 16, data "name,phone").
     */
    private static Object consult(Req req) {
        Map<String, Object> me = signedIn(req);
        if (me == null) return authError();
        String title = req.param("title", "").trim();
        String message = req.param("message", "").trim();
        String name = req.param("name", "").trim();
        String phone = req.param("phone", "").trim();
        if (title.isEmpty() || message.isEmpty()) return Reply.execution("咨询信息不完整");
        List<Long> to = new ArrayList<>();
        for (String t : req.param("touserid", "").split("\\|")) {
            if (t.trim().isEmpty()) continue;
            Map<String, Object> u = UserApi.user(t.trim());
            if (u == null) return Reply.execution("服务机构不存在");
            to.add(Store.num(u.get("userid")));
        }
        if (to.isEmpty()) return Reply.execution("没有服务机构");
        long time = System.currentTimeMillis() / 1000;
        for (long t : to) {
            Store.insert("fwmsgs", "uid", map("fromuid", req.userId(), "touid", t, "title", title, "msg", message,
                    "name", name, "phone", phone, "time", time));
            ImPush.toDo(Store.insert("bulletins", "uid", map("touid", t, "fromuid", req.userId(), "fromusername", me.get("nickname"),
                    "groupid", 0, "type", 16, "title", title, "msg", message, "data", name + "," + phone, "time", time,
                    "result", 0, "userheader", Store.num(me.get("userheader")), "headerphoto", Store.num(me.get("headerphoto")))));
        }
        return Reply.ok();
    }

    /** GET v1/fwmsg and v1/fwmsg/send: consultations received by the signed-in user, newest first. */
    private static Object messages(Req req) {
        if (signedIn(req) == null) return authError();
        List<Map<String, Object>> found = Store.find("fwmsgs", r -> Store.num(r.get("touid")) == req.userId());
        found.sort(Comparator.comparingLong(r -> -Store.num(r.get("time"))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : found) {
            out.add(map("m_ulUID", Store.num(m.get("uid")), "fromuid", Store.num(m.get("fromuid")), "m_ulToId", Store.num(m.get("touid")),
                    "m_ulUserId", Store.num(m.get("touid")), "type", 0, "title", m.get("title"), "message", m.get("msg"),
                    "data", Store.str(m.get("name")) + "," + Store.str(m.get("phone")), "time", Store.num(m.get("time")),
                    "m_szFromUserName", userName(m.get("fromuid")), "nickname", userName(m.get("fromuid"))));
        }
        return page(out, req);
    }

    // ------------------------------------------------------------------ wallet

    /** GET v1/money: the balance, one packet (sum, yuan). */
    private static Object money(Req req) {
        if (signedIn(req) == null) return authError();
        Map<String, Object> w = Store.first("wallets", "userid", req.userId());
        List<String> out = new ArrayList<>();
        out.add(Packets.of(map("userid", req.userId(), "sum", w == null ? 0 : w.get("sum"))));
        return out;
    }

    /** GET v1/pingpay/limit: limits in cents. */
    private static Object payLimit(Req req) {
        if (signedIn(req) == null) return authError();
        return Reply.ok("limit", "5000", "daylLimit", "20000");
    }

    /**
     * POST Payment/OrderPayPingxxAPP: the online payment channel is not served here (Ping++ was removed from
     * the app); the request is recorded and answered unpaid, and the order stays unpaid.
     */
    private static Object onlineCharge(Req req) {
        Map<String, Object> o = Store.first("fwserviceorders", "order_No", req.param("orderid"));
        if (o == null) return Reply.error("no such order");
        Store.insert("fwcharges", null, map("orderid", req.param("orderid"), "type", req.param("type", ""),
                "source", req.param("source", ""), "userid", Store.num(o.get("userid")), "time", System.currentTimeMillis()));
        return Reply.ret("unpaid", "orderid", req.param("orderid"));
    }

    /** A user as ImsUserInfo reads it (Gson names). */
    static Map<String, Object> userInfo(Object userid) {
        Map<String, Object> u = UserApi.user(userid);
        if (u == null) return map("m_ulUserID", Store.num(userid));
        return map("m_ulUserID", Store.num(u.get("userid")), "m_szUserName", u.get("username"), "m_szNickName", u.get("nickname"),
                "m_szRealName", u.get("realname"), "m_szTelephone", u.get("telephone"), "m_szMobile", u.get("mobile"),
                "m_szEmail", u.get("email"), "m_szAddress", u.get("address"), "m_szCompany", u.get("company"),
                "m_szPosition", u.get("position"), "m_ulUserHeader", Store.num(u.get("userheader")));
    }

    // ================================================================== technology hub

    static final class Tech {

        private Tech() {
        }

        static void register() {
            StandInServer.get("v1/technology/xq", req -> list(req, "xq"));
            StandInServer.get("v1/technology/cg", req -> list(req, "cg"));
            StandInServer.get("v1/technology/xq/{id}", req -> detail(req, "xq"));
            StandInServer.get("v1/technology/cg/{id}", req -> detail(req, "cg"));
            StandInServer.post("v1/technology/favorite/xq", req -> addFavorite(req, "xq"));
            StandInServer.post("v1/technology/favorite/cg", req -> addFavorite(req, "cg"));
            StandInServer.delete("v1/technology/favorite/xq/{technologyid}", req -> deleteFavorite(req, "xq"));
            StandInServer.delete("v1/technology/favorite/cg/{technologyid}", req -> deleteFavorite(req, "cg"));
            StandInServer.get("v1/expert", Tech::experts);
            StandInServer.get("v1/expert/{id}", Tech::expertDetail);
            StandInServer.post("v1/expert/favorite", Tech::addExpertFavorite);
            StandInServer.delete("v1/expert/favorite/{expertid}", Tech::deleteExpertFavorite);
            StandInServer.get("v1/corporation", req -> Reply.list(companies(req)));
            StandInServer.get("v1/corporation/{userid}", Tech::company);
        }

        private static boolean favorite(long userid, String infotype, Object id) {
            return userid != 0 && Store.first("techfavorites", r -> Store.num(r.get("userid")) == userid
                    && infotype.equals(Store.str(r.get("infotype"))) && Store.str(id).equals(Store.str(r.get("technologyid")))) != null;
        }

        /** A demand or supply as ImsTechnologyInfo reads it. */
        private static Map<String, Object> entity(Map<String, Object> t, long viewer) {
            return map("m_szTechnologyID", Store.str(t.get("id")), "m_szTitle", t.get("title"), "m_szIndustry", t.get("industry"),
                    "m_szField", t.get("field"), "m_szKeyword", t.get("keyword"), "m_szType", t.get("type"),
                    "m_szSubtype", t.get("subtype"), "m_szBrief", t.get("brief"), "m_ulCreateTime", Store.num(t.get("createtime")),
                    "m_ulViewCount", Store.num(t.get("viewcount")), "m_ulUserID", Store.num(t.get("userid")),
                    "m_szPic", image("technology", t.get("id")), "m_szOther", t.get("other"),
                    "m_ulIsCollection", favorite(viewer, Store.str(t.get("infotype")), t.get("id")) ? 1 : 0,
                    "imsUserInfo", userInfo(t.get("userid")));
        }

        private static Object list(Req req, String infotype) {
            List<Map<String, Object>> found = Store.find("technologies", r -> infotype.equals(Store.str(r.get("infotype")))
                    && (blank(req.param("industry")) || contains(r.get("industry"), req.param("industry")))
                    && (blank(req.param("type")) || req.param("type").equals(Store.str(r.get("type"))))
                    && sameRegion(r.get("province"), req.param("province")) && sameRegion(r.get("city"), req.param("city"))
                    && sameRegion(r.get("district"), req.param("district"))
                    && contains(Store.str(r.get("title")) + Store.str(r.get("keyword")), req.param("key")));
            found.sort(Comparator.comparingLong(r -> -Store.num(r.get("createtime"))));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : found) out.add(entity(t, req.userId()));
            return page(out, req);
        }

        private static Object detail(Req req, String infotype) {
            Predicate<Map<String, Object>> which = r -> infotype.equals(Store.str(r.get("infotype")))
                    && Store.str(r.get("id")).equals(req.param("id"));
            if (Store.update("technologies", which, r -> r.put("viewcount", Store.num(r.get("viewcount")) + 1)) == 0) {
                return Reply.ret("Empty");
            }
            return entity(Store.first("technologies", which), req.userId());
        }

        private static Object addFavorite(Req req, String infotype) {
            if (signedIn(req) == null) return authError();
            String id = req.param("technologyid", "");
            if (Store.first("technologies", r -> infotype.equals(Store.str(r.get("infotype"))) && Store.str(r.get("id")).equals(id)) == null) {
                return Reply.error("no such item");
            }
            if (favorite(req.userId(), infotype, id)) return Reply.ret("exist");
            Store.insert("techfavorites", null, map("userid", req.userId(), "technologyid", id, "infotype", infotype,
                    "time", System.currentTimeMillis()));
            return Reply.ok();
        }

        private static Object deleteFavorite(Req req, String infotype) {
            if (signedIn(req) == null) return authError();
            int n = Store.remove("techfavorites", r -> Store.num(r.get("userid")) == req.userId()
                    && infotype.equals(Store.str(r.get("infotype"))) && Store.str(r.get("technologyid")).equals(req.param("technologyid")));
            return n == 0 ? Reply.error("not collected") : Reply.ok();
        }

        /** An expert as ImsExpertInfo reads it. */
        private static Map<String, Object> expert(Map<String, Object> e, long viewer) {
            long id = Store.num(e.get("expertid"));
            boolean fav = viewer != 0 && Store.first("expertfavorites", r -> Store.num(r.get("userid")) == viewer
                    && Store.num(r.get("expertid")) == id) != null;
            return map("m_strExpertID", String.valueOf(id), "m_ulExpertID", id, "m_strExpertName", e.get("name"),
                    "m_strField1", e.get("field1"), "m_strField2", e.get("field2"), "m_strTelephone", e.get("telephone"),
                    "m_strMobile", e.get("mobile"), "m_strEmail", e.get("email"), "m_strAddress", e.get("address"),
                    "m_strFirstCompany", e.get("company"), "m_strFirstJob", e.get("job"),
                    "m_strProfessionalTitle", e.get("title"), "m_strExpertType", e.get("type"), "m_strIntro", e.get("intro"),
                    "m_strLogo", image("expert", id), "m_ulUserID", Store.num(e.get("userid")), "m_ulIsCollection", fav ? 1 : 0);
        }

        private static Object experts(Req req) {
            List<Map<String, Object>> found = Store.find("experts", r -> (blank(req.param("organizetype")) || contains(Store.str(r.get("field1")) + Store.str(r.get("field2")), req.param("organizetype")))
                    && (blank(req.param("professionaltitle")) || req.param("professionaltitle").equals(Store.str(r.get("title"))))
                    && (blank(req.param("type")) || req.param("type").equals(Store.str(r.get("type"))))
                    && sameRegion(r.get("province"), req.param("province")) && sameRegion(r.get("city"), req.param("city"))
                    && contains(Store.str(r.get("name")) + Store.str(r.get("field1")), req.param("key")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> e : found) out.add(expert(e, req.userId()));
            return page(out, req);
        }

        private static Object expertDetail(Req req) {
            Map<String, Object> e = Store.first("experts", "expertid", req.param("id"));
            return e == null ? Reply.empty() : expert(e, req.userId());
        }

        private static Object addExpertFavorite(Req req) {
            if (signedIn(req) == null) return authError();
            long id = req.longParam("expertid", 0);
            if (Store.first("experts", "expertid", id) == null) return Reply.error("no such expert");
            if (Store.first("expertfavorites", r -> Store.num(r.get("userid")) == req.userId() && Store.num(r.get("expertid")) == id) != null) {
                return Reply.ret("exist");
            }
            Store.insert("expertfavorites", null, map("userid", req.userId(), "expertid", id, "time", System.currentTimeMillis()));
            return Reply.ok();
        }

        private static Object deleteExpertFavorite(Req req) {
            if (signedIn(req) == null) return authError();
            int n = Store.remove("expertfavorites", r -> Store.num(r.get("userid")) == req.userId()
                    && Store.str(r.get("expertid")).equals(req.param("expertid")));
            return n == 0 ? Reply.error("not collected") : Reply.ok();
        }

        /** Companies (ImsCompany packets) by name, industry and region; shared with the government hub. */
        static List<String> companies(Req req) {
            List<Map<String, Object>> found = Store.find("corporations", r -> contains(r.get("corpname"), req.param("corpname"))
                    && (blank(req.param("industry")) || contains(r.get("industry"), req.param("industry")))
                    && sameRegion(r.get("province"), req.param("province")) && sameRegion(r.get("city"), req.param("city"))
                    && sameRegion(r.get("region"), req.param("region")));
            List<String> out = new ArrayList<>();
            for (Map<String, Object> c : Paging.page(found, req)) out.add(Packets.of(c));
            return out;
        }

        private static Object company(Req req) {
            Map<String, Object> c = Store.first("corporations", "userid", req.param("userid"));
            if (c == null) return Reply.empty();
            List<String> out = new ArrayList<>();
            out.add(Packets.of(c));
            return out;
        }
    }

    // ================================================================== entrepreneurship hub

    static final class Entre {

        private Entre() {
        }

        static void register() {
            StandInServer.get("v1/space", Entre::spaces);
            StandInServer.get("v1/space/{id}", req -> detail("spaces", "space", req));
            StandInServer.get("v1/spaceImage", req -> images("spaces", req.param("spaceId")));
            StandInServer.get("v1/xmstartup", Entre::projects);
            StandInServer.get("v1/xmstartup/{id}", req -> detail("projects", "xmstartup", req));
            StandInServer.get("v1/financingImage", req -> images("projects", req.param("financingId")));
            StandInServer.get("v1/investOrg", Entre::investors);
            StandInServer.get("v1/investOrg/{id}", req -> detail("investorgs", "jrinvest", req));
            StandInServer.get("v1/mooc", Entre::moocs);
            StandInServer.get("v1/mooc/{id}", req -> detail("moocs", "mooc", req));
            StandInServer.get("v1/mooc/pxCourceChapter", Entre::chapters);
        }

        private static String names(Object codes) {
            StringBuilder b = new StringBuilder();
            for (String c : Store.str(codes).split(",")) {
                if (c.isEmpty()) continue;
                if (b.length() > 0) b.append("、");
                b.append(kindName(c));
            }
            return b.toString();
        }

        private static boolean hasCode(Object codes, String code) {
            return blank(code) || ("," + Store.str(codes) + ",").contains("," + code + ",");
        }

        private static List<String> pictures(String coll, Map<String, Object> r) {
            List<String> out = new ArrayList<>();
            for (int i = 1; i <= Store.num(r.get("pictures")); i++) out.add(image(coll, r.get("base_Id") + "-" + i));
            return out;
        }

        /** One record of a category in the shape of its model (EntrepreneurAreaListEntity and the others). */
        static Map<String, Object> entity(String coll, Map<String, Object> r, String category, long viewer) {
            String id = Store.str(r.get("base_Id"));
            long fav = isFavorite(viewer, category, id) ? 1 : 0;
            Map<String, Object> e = map("base_Id", id, "rel_Id", id, "isCollection", fav, "image", image(coll, id),
                    "province", r.get("province"), "city", r.get("city"), "district", r.get("district"));
            switch (coll) {
                case "spaces":
                    e.putAll(map("m_szSpaceId", id, "m_szUid", id, "m_szSpaceName", r.get("name"), "baseName", r.get("name"),
                            "m_szProvince", r.get("province"), "m_szCity", r.get("city"), "m_szArea", r.get("district"),
                            "m_szSpaceType", kindName(r.get("spaceType")), "spaceType", kindName(r.get("spaceType")),
                            "m_szSpaceSize", kindName(r.get("spaceSize")), "spaceSize", kindName(r.get("spaceSize")),
                            "m_szBasisServiceType", names(r.get("basisService")), "serviceName", names(r.get("addedService")),
                            "m_szLinkmanName", r.get("linkman"), "m_szLinkmanMobile", r.get("mobile"), "m_szLinkmanPhone", r.get("phone"),
                            "m_szSpacePicture", image(coll, id), "m_ulSpaceCehatchNum", Store.num(r.get("capacity")),
                            "m_ulCurrentEnter", Store.num(r.get("entered")), "m_ulProjectCount", Store.str(r.get("entered")),
                            "m_ulOccupancyRate", Store.num(r.get("capacity")) == 0 ? "0" : String.valueOf(Store.num(r.get("entered")) * 100 / Store.num(r.get("capacity"))),
                            "spaceBrief", r.get("brief"), "companyBrief", r.get("requirement"), "joinCondition", r.get("requirement"),
                            "m_ulUserId", Store.num(r.get("userid")), "m_logoList", pictures(coll, r)));
                    break;
                case "projects":
                    e.putAll(map("title", r.get("title"), "baseName", kindName(r.get("industry")), "projectField", kindName(r.get("industry")),
                            "industry", kindName(r.get("industry")), "financeStep", kindName(r.get("financeStep")),
                            "scale", r.get("scale"), "financeIntroduction", r.get("introduction"), "base_Note", r.get("investors"),
                            "teamIntroduction", r.get("team"), "address", r.get("address"), "id_Creator", Store.num(r.get("userid")),
                            "m_szArea", r.get("district"), "picList", pictures(coll, r)));
                    break;
                case "investorgs":
                    e.putAll(map("baseId", id, "baseName", r.get("name"), "industry", r.get("industry"),
                            "investIndustury", r.get("industry"), "pic", image(coll, id), "breif", r.get("brief"),
                            "m_szBriefDescription", r.get("brief"), "expBrief", r.get("brief"), "spaceCase", r.get("cases"),
                            "creator", Store.num(r.get("userid")), "nUserid", Store.num(r.get("userid"))));
                    break;
                default:
                    e.putAll(map("title", r.get("title"), "baseName", r.get("title"), "base_Name", r.get("title"),
                            "moocUrl", r.get("url"), "pics", image(coll, id), "typeCost", r.get("moneytype"),
                            "tuition", r.get("tuition"), "brief", r.get("brief"),
                            "chapterCount", Store.find("moocchapters", Store.where("courseId", id)).size(),
                            "user_Count", Store.num(r.get("students")), "studentNum", Store.num(r.get("students")),
                            "favorited_Count", String.valueOf(Store.find("sysfavorites", f -> "mooc".equals(Store.str(f.get("category")))
                                    && id.equals(Store.str(f.get("relId")))).size())));
            }
            return e;
        }

        /** The favourited record of an entrepreneurship category, or null; a space's favourite also holds it as cdSpace. */
        static Map<String, Object> favoriteEntity(String category, String relId, long viewer) {
            String coll = "space".equals(category) ? "spaces" : "xmstartup".equals(category) ? "projects"
                    : "jrinvest".equals(category) ? "investorgs" : "mooc".equals(category) ? "moocs" : null;
            if (coll == null) return null;
            Map<String, Object> r = Store.first(coll, "base_Id", relId);
            if (r == null) return null;
            Map<String, Object> e = entity(coll, r, category, viewer);
            if ("spaces".equals(coll)) e.put("cdSpace", map("base_Id", relId, "base_Name", r.get("name")));
            return e;
        }

        private static Object list(String coll, String category, Req req, Predicate<Map<String, Object>> test) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : Store.find(coll, r -> test.test(r) && sameRegion(r.get("province"), req.param("province"))
                    && sameRegion(r.get("city"), req.param("city"))
                    && sameRegion(r.get("district"), req.param("area", req.param("district"))))) {
                out.add(entity(coll, r, category, req.userId()));
            }
            return page(out, req);
        }

        private static Object spaces(Req req) {
            return list("spaces", "space", req, r -> hasCode(r.get("spaceType"), req.param("spaceType"))
                    && hasCode(r.get("spaceSize"), req.param("spaceSize"))
                    && hasCode(r.get("basisService"), req.param("basisServiceType"))
                    && hasCode(r.get("addedService"), req.param("addedServiceType")));
        }

        private static Object projects(Req req) {
            return list("projects", "xmstartup", req, r -> hasCode(r.get("industry"), req.param("industry"))
                    && hasCode(r.get("financeStep"), req.param("financestep"))
                    && contains(r.get("title"), req.param("key")));
        }

        private static Object investors(Req req) {
            return list("investorgs", "jrinvest", req, r -> contains(r.get("industry"), req.param("industry"))
                    && contains(r.get("name"), req.param("key")));
        }

        private static Object moocs(Req req) {
            return list("moocs", "mooc", req, r -> hasCode(r.get("mooctype"), req.param("mooctype"))
                    && (blank(req.param("moneytype")) || req.param("moneytype").equals(Store.str(r.get("moneytype")))));
        }

        private static Object detail(String coll, String category, Req req) {
            Map<String, Object> r = Store.first(coll, "base_Id", req.param("id"));
            return r == null ? Reply.empty() : entity(coll, r, category, req.userId());
        }

        /** The record's pictures, one packet with "img" each. */
        private static Object images(String coll, String id) {
            Map<String, Object> r = Store.first(coll, "base_Id", id);
            List<String> out = new ArrayList<>();
            if (r != null) for (String p : pictures(coll, r)) out.add(Packets.of(map("img", p)));
            return Reply.list(out);
        }

        private static Object chapters(Req req) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : Store.find("moocchapters", Store.where("courseId", req.param("courseId")))) {
                out.add(map("base_Id", Store.str(c.get("base_Id")), "title", c.get("title"),
                        "id_Parent", Store.str(c.get("parent")), "id_Level", Store.num(c.get("level"))));
            }
            return out;
        }
    }

    // ================================================================== government hub

    static final class Gov {

        private Gov() {
        }

        static void register() {
            StandInServer.get("v2/user/govinfo", Gov::govInfo);
            StandInServer.get("v1/zwt/myconcern", Gov::myConcern);
            StandInServer.post("v1/zwt/myconcern", Gov::saveConcern);
            StandInServer.get("v1/zwt/myconcern/system", req -> concernItems(Store.find("concernsystems",
                    r -> sameRegion(r.get("province"), req.param("province", "")) && !blank(req.param("province")))));
            StandInServer.get("v1/zwt/myconcern/rank", req -> concernItems(Store.find("concernranks",
                    Store.where("parid", req.param("systemid", "")))));
            StandInServer.get("v1/zwt/myconcern/keyword", Gov::keywords);
            StandInServer.post("v1/zwt/myconcern/keyword", req -> request(req, "concernkeywordrequests", req.param("keyword", "")));
            StandInServer.get("v1/zwt/myconcern/list", Gov::decisions);
            StandInServer.get("v2/zwt/markanalysis/category", req -> Reply.list(packets(Store.all("markcategories"), null)));
            StandInServer.get("v2/zwt/markanalysis/info", Gov::markInfo);
            StandInServer.get("v2/zwt/markanalysis/markvalue", Gov::markValues);
            StandInServer.post("v2/zwt/markanalysis/keyword", req -> request(req, "markkeywordrequests", req.param("keyword", "")));
            StandInServer.get("v2/corporation/search", req -> Reply.list(Tech.companies(req)));
            StandInServer.post("v2/webservice/zwt/sendmsg", Gov::sendNotice);
        }

        private static Map<String, Object> gov(Req req) {
            return req.userId() == 0 ? null : Store.first("govaccounts", "userid", req.userId());
        }

        private static Object govInfo(Req req) {
            Map<String, Object> g = gov(req);
            if (g == null) return Reply.ret("no");
            return Reply.ok("province", Store.str(g.get("province")), "city", Store.str(g.get("city")), "area", Store.str(g.get("area")));
        }

        private static List<String> packets(List<Map<String, Object>> records, String cmd) {
            List<String> out = new ArrayList<>();
            for (Map<String, Object> r : records) out.add(cmd == null ? Packets.of(r) : Packets.of("", cmd, r));
            return out;
        }

        private static Object concernItems(List<Map<String, Object>> records) {
            return Reply.list(packets(records, null));
        }

        private static List<Map<String, Object>> byIds(String coll, String ids) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : ids.split(",")) {
                Map<String, Object> r = id.trim().isEmpty() ? null : Store.first(coll, "id", id.trim());
                if (r != null) out.add(r);
            }
            return out;
        }

        /** GET v1/zwt/myconcern: the saved concerns as groupid -1 (area), 0 (system), 1 ranks, 2 offices, 3 keywords. */
        private static Object myConcern(Req req) {
            if (gov(req) == null) return authError();
            Map<String, Object> c = Store.first("concerns", "userid", req.userId());
            if (c == null) return Reply.ret("Empty");
            List<String> out = new ArrayList<>();
            out.add(Packets.of(map("groupid", -1, "name", c.get("province"))));
            Map<String, Object> system = Store.first("concernsystems", "id", c.get("systemid"));
            out.add(Packets.of(map("groupid", 0, "id", c.get("systemid"), "name", system == null ? "" : system.get("name"))));
            out.addAll(packets(byIds("concernranks", Store.str(c.get("rank"))), null));
            out.addAll(packets(byIds("concernranks", Store.str(c.get("office"))), null));
            out.addAll(packets(byIds("concernkeywords", Store.str(c.get("keys"))), null));
            return out;
        }

        private static Object saveConcern(Req req) {
            if (gov(req) == null) return authError();
            if (blank(req.param("province")) || Store.first("concernsystems", "id", req.param("systemid", "")) == null
                    || byIds("concernranks", req.param("rank", "")).isEmpty() || byIds("concernranks", req.param("office", "")).isEmpty()) {
                return Reply.error("area, system, rank and office required");
            }
            Map<String, Object> fields = map("userid", req.userId(), "province", req.param("province"), "systemid", req.param("systemid"),
                    "rank", req.param("rank"), "office", req.param("office"), "keys", req.param("keys", ""));
            Store.remove("concerns", Store.where("userid", req.userId()));
            Store.insert("concerns", null, fields);
            return Reply.ok();
        }

        /** GET v1/zwt/myconcern/keyword?ids=office ids: the offices' keywords (groupid 3, parid = office). */
        private static Object keywords(Req req) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : req.param("ids", "").split(",")) {
                if (!id.trim().isEmpty()) out.addAll(Store.find("concernkeywords", Store.where("parid", id.trim())));
            }
            return concernItems(out);
        }

        /** A request a person handles later (new keyword): stored, answered ok. */
        private static Object request(Req req, String coll, String keyword) {
            if (signedIn(req) == null) return authError();
            if (keyword.trim().isEmpty()) return Reply.error("keyword required");
            Store.insert(coll, null, map("userid", req.userId(), "keyword", keyword.trim(), "type", req.param("type", ""),
                    "time", System.currentTimeMillis()));
            return Reply.ok();
        }

        /** GET v1/zwt/myconcern/list: news of a type for the area, matching the user's keywords and the search. */
        private static Object decisions(Req req) {
            if (gov(req) == null) return authError();
            Map<String, Object> c = Store.first("concerns", "userid", req.userId());
            List<String> keys = new ArrayList<>();
            if (c != null) for (Map<String, Object> k : byIds("concernkeywords", Store.str(c.get("keys")))) keys.add(Store.str(k.get("name")));
            List<Map<String, Object>> found = Store.find("decisions", r -> Store.str(r.get("type")).equals(req.param("type", ""))
                    && sameRegion(r.get("province"), req.param("province"))
                    && contains(Store.str(r.get("title")) + Store.str(r.get("content")), req.param("search"))
                    && (keys.isEmpty() || keys.stream().anyMatch(k -> (Store.str(r.get("title")) + Store.str(r.get("content"))).contains(k))));
            found.sort(Comparator.comparingLong(r -> -Store.num(r.get("date"))));
            return Reply.list(packets(Paging.page(found, req), null));
        }

        private static Object markInfo(Req req) {
            String category = req.param("categoryid", "");
            List<String> out = new ArrayList<>();
            for (Map<String, Object> a : Store.find("markinfos", r -> "area".equals(Store.str(r.get("kind"))))) {
                out.add(Packets.of("", "FETCH_MARK_AREA_LIST", map("id", a.get("id"), "name", a.get("name"), "order", a.get("order"))));
            }
            for (Map<String, Object> k : Store.find("markinfos", r -> "keyword".equals(Store.str(r.get("kind")))
                    && Store.str(r.get("categoryid")).equals(category))) {
                out.add(Packets.of("", "FETCH_MARK_KEYWORD_LIST", map("id", k.get("id"), "name", k.get("name"), "order", k.get("order"))));
            }
            return Reply.list(out);
        }

        /** GET v2/zwt/markanalysis/markvalue: one packet per area and keyword asked for, of the year asked for. */
        private static Object markValues(Req req) {
            List<String> out = new ArrayList<>();
            for (String area : req.param("areaid", "").split(",")) {
                for (String key : req.param("keywordid", "").split(",")) {
                    if (area.isEmpty() || key.isEmpty()) continue;
                    Map<String, Object> v = Store.first("markvalues", r -> Store.str(r.get("areaid")).equals(area)
                            && Store.str(r.get("keywordid")).equals(key) && Store.num(r.get("year")) == req.longParam("time", 0));
                    Map<String, Object> a = Store.first("markinfos", "id", area);
                    Map<String, Object> k = Store.first("markinfos", "id", key);
                    if (a == null || k == null) continue;
                    out.add(Packets.of(map("areaid", area, "areaname", a.get("name"), "keywordid", key, "keywordname", k.get("name"),
                            "value", v == null ? "" : v.get("value"))));
                }
            }
            return Reply.list(out);
        }

        /** POST v2/webservice/zwt/sendmsg: a notice to each company user of touserid ("5|6"). */
        private static Object sendNotice(Req req) {
            if (gov(req) == null) return authError();
            String title = req.param("title", "").trim();
            if (title.isEmpty() || req.param("message", "").trim().isEmpty()) return Reply.error("title and message required");
            int sent = 0;
            for (String to : req.param("touserid", "").split("\\|")) {
                if (Store.first("corporations", "userid", to.trim()) == null) continue;
                Store.insert("govnotices", "id", map("fromuid", req.userId(), "touid", Long.parseLong(to.trim()), "title", title,
                        "message", req.param("message"), "time", System.currentTimeMillis() / 1000));
                sent++;
            }
            return sent == 0 ? Reply.error("no receiver") : Reply.ok("count", String.valueOf(sent));
        }
    }
}
