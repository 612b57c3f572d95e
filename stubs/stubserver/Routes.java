/*
 * The endpoints of the stub server (see StubServer): one method per path prefix, each answering
 * with the method, path, parameters and JSON field names that the apps' request classes and models
 * use, computed from the catalog and the per-user state in Data.
 */
package stubserver;

import melnevex.lib.request.PurchaseManager;

import stubserver.Data.User;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import static stubserver.Data.flag;
import static stubserver.Data.num;
import static stubserver.Data.str;

@SuppressWarnings("unchecked")
final class Routes {

    private Routes() {
    }

    static Data d() {
        return StubServer.data;
    }

    /**
     * One prefix per base URL. ServiceUrls: accounts (getAccountUrl, getPushRegUrl), library-user (getUserLibraryUrl),
     * shop (getShopV4Url), store (getStoreUrl), bookservice (getBookServiceUrl), me-user (getUserApiUrl), au-user
     * (getAuUserApiUrl), me-catalog (getCatalogUrl), au-catalog (getAudioCatalogUrl), message (getMessageApiUrl),
     * log, analytics, backend (getReportProblemUrl), cloud, payment-android (getRedeemGooglePlayUrl), paysbuy,
     * counterservice, omise, paymentcenter, mol, p123; directcharging (DirectChargingHolder), billing and carrier
     * (OtpApi); user-api (app.evtetix / app.library); gapp (gapp's ApiClient); store-sms (its SMS check);
     * dorvarix or 2.0 (the analytics SDK's hosts). img and content are the generated files.
     */
    static Resp route(Req r) throws Exception {
        switch (r.prefix) {
            case "img": return Content.image(r);
            case "content": return Content.serve(r);
            case "store": return Legacy.store(r);
            case "bookservice": return Legacy.bookservice(r);
            case "shop": return shop(r);
            case "accounts": return Accounts.accounts(r);
            case "library-user": return Accounts.library(r);
            case "me-user": return Accounts.meUser(r);
            case "au-user": return Accounts.auUser(r);
            case "user-api": return Accounts.userApi(r);
            case "message": return Accounts.messages(r);
            case "purchaselog": return Accounts.purchaseLog(r);
            case "me-catalog": return meCatalog(r);
            case "au-catalog": return auCatalog(r);
            case "gapp": return Gapp.api(r);
            case "store-sms": return Gapp.sms(r);
            case "crosssale": return crossSale(r);
            // Payment channels, Play billing verification and carrier billing: always unpaid (paysbuy lists audio prices,
            // the payment center items' prices; a price request is no payment).
            case "paysbuy": return r.path.endsWith("api/audio/GetAudioPrice") ? prices((List<Object>) r.json.getOrDefault("ProductIds", Collections.emptyList()))
                    : r.path.endsWith("paynow.aspx") ? Resp.bytes("text/html; charset=utf-8", "<html><body>Payment not completed</body></html>".getBytes(StandardCharsets.UTF_8)) : unpaid(r);
            case "paymentcenter": return r.path.endsWith("products/price/request") ? prices(Data.JSON.readValue(r.body, List.class)) : unpaid(r);
            case "payment-android": case "counterservice": case "omise":
            case "mol": case "p123": case "directcharging": case "carrier": case "billing":
                return unpaid(r);
            // Analytics, logging and push registration hosts: accepted, answered plainly.
            case "dorvarix": case "2.0":
                return Dorvarix.serve(r);
            case "backend": return backend(r);
            case "log": case "push-reg": case "analytics": case "cloud":
                return accepted(r);
            default: return null;
        }
    }

    // ---------- common shapes ----------

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SafeVarargs
    static <T> List<T> list(T... a) {
        return java.util.Arrays.asList(a);
    }

    static Map<String, Object> error(int code, String message) {
        return map("data", null, "error", map("code", code, "message", message, "reason", reason(code)), "isSuccess", false, "message", message,
                "d", map("IsSuccess", false, "Message", message, "ResultCode", code, "MessageKey", "error"));
    }

    static String reason(int code) {
        switch (code) {
            case 400: return "bad_request";
            case 401: return "unauthorized";
            case 402: return "payment_required";
            case 403: return "forbidden";
            case 404: return "not_found";
            case 409: return "conflict";
            default: return "error";
        }
    }

    static Resp ok(Object data) {
        return Resp.json(200, map("data", data, "error", null, "isSuccess", true));
    }

    static String url(String prefixAndPath) {
        return StubServer.base + prefixAndPath;
    }

    static String app(Req r) {
        String a = r.after("app");
        return a == null ? "app" : a;
    }

    static String image(Map<String, Object> it) {
        return url("img/" + str(it, "code") + ".png");
    }

    static String kind(Map<String, Object> it) {
        String t = str(it, "type");
        switch (t) {
            case "magazine": case "newspaper": return "magazine";
            case "disney": return "disney";
            case "audio": return "audio";
            case "skilllane": return "skilllane";
            default: return "book";
        }
    }

    /** The shop v4 detail URL of an item, which the apps open as its linkUrl. */
    static String detailUrl(String app, Map<String, Object> it) {
        String k = kind(it);
        String seg = "magazine".equals(k) ? "magazineissue" : "skilllane".equals(k) ? "skilllane/course" : "disney".equals(k) ? "book" : k;
        return url("shop/app/" + app + "/" + seg + "/" + str(it, "code"));
    }

    /** A sale date as the detail pages parse it (AppConfig.DATE_FORMAT_PATTERN, yyyy-MM-dd'T'HH:mm:ss). */
    static String saleDate(Map<String, Object> it) {
        return str(it, "date") + "T00:00:00";
    }

    static String title(Map<String, Object> it) {
        return it.containsKey("issue") ? str(it, "title") + " " + str(it, "issue") : str(it, "title");
    }

    /** One item as the shop v4 widget lists show it (SearchShopWidgetInfo, WidgetInfoServiceV4, TopchartWidgetInfo). */
    static Map<String, Object> v4Item(String app, Map<String, Object> it) {
        Data d = d();
        String code = str(it, "code");
        return map(
                "Id", code, "id", Data.numericId(it), "code", code, "type", Data.typeInt(str(it, "type")),
                "issueCode", code, "bookCode", code, "headCode", it.containsKey("head") ? str(it, "head") : code,
                "title", title(it), "description", str(it, it.containsKey("head") ? "title" : "description"), // a magazine's name on its tile
                "imageUrl", image(it), "coverUrl", image(it), "coverImageUrl", image(it),
                "linkUrl", detailUrl(app, it), "navigationHint", kind(it),
                "isFree", d.free(it), "price", num(it, "price"), "currency", "THB",
                "isMatureContent", flag(it, "mature"), "isGetSample", !d.free(it),
                "isHighlighted", false, "highlightedText", "", "highlightedColor", "",
                "googlePlayProductId", "", "googlePlayOnePriceProductId", "",
                "appStoreProductId", "", "appStoreOnePriceProductId", "",
                "otherPaymentMethods", Collections.emptyList(),
                // an audiobook's product id is its numeric audio id, which its /audio/ links take
                "product", map("kind", kind(it), "id", "audio".equals(str(it, "type")) ? String.valueOf(Data.numericId(it)) : code,
                        "magazineCode", it.containsKey("head") ? str(it, "head") : ""),
                "rating", (float) d.rating(code),
                "author", d.name("authors", num(it, "author")), "publisher", d.name("publishers", num(it, "publisher")),
                "releaseDate", str(it, "date"), "widgets", Collections.emptyList());
    }

    static List<Map<String, Object>> v4Items(String app, List<Map<String, Object>> items) {
        return items.stream().map(i -> v4Item(app, i)).collect(Collectors.toList());
    }

    static <T> List<T> page(List<T> all, int start, int length) {
        if (start < 0) start = 0;
        if (length <= 0) length = all.size();
        return start >= all.size() ? Collections.emptyList() : all.subList(start, Math.min(all.size(), start + length));
    }

    static Resp unpaid(Req r) {
        String msg = "Payment not completed";
        return Resp.json(200, map("data", map("isSuccess", false, "isPaid", false, "status", "unpaid", "value", false,
                "message", msg), "error", map("code", 402, "message", msg, "reason", reason(402)), "isSuccess", false, "isPaid", false,
                "status", "unpaid", "message", msg,
                // a payment host's answer to the cart (counter service, Omise): its page here, never paid
                "result", map("isSuccess", false, "url", url(r.prefix + "/" + r.path), "message", msg, "invoiceNumber", ""),
                // the carrier's charging service answers its status as a number in Message, which PurchaseManager parses:
                // INVALID_CODE, neither of the fee types (0, 1) that a number allowed to pay gives
                "d", map("IsSuccess", false, "Message", "directcharging".equals(r.prefix) ? String.valueOf(PurchaseManager.INVALID_CODE) : msg, "ResultCode", 1, "MessageKey", "unpaid")));
    }

    static Resp accepted(Req r) {
        return Resp.json(200, map("status", "ok", "received", r.body.length(), "isSuccess", true,
                "data", map("value", true, "isSuccess", true, "code", 0, "message", "ok")));
    }

    // ---------- report a problem (ServiceUrls.getReportProblemUrl, helpshift requests) ----------

    static final List<Map<String, Object>> REPORTS = Collections.synchronizedList(new ArrayList<>());
    static final Map<String, byte[]> UPLOADS = new java.util.concurrent.ConcurrentHashMap<>();

    static Resp backend(Req r) {
        String p = r.path;
        if (p.startsWith("upload/")) {
            if ("GET".equals(r.method)) {
                byte[] b = UPLOADS.get(p);
                return b == null ? null : Resp.bytes("application/octet-stream", b);
            }
            if (!UPLOADS.containsKey(p)) throw new Fail(404, "Unknown upload target");
            UPLOADS.put(p, r.raw);
            return ok(map("isSuccess", true, "message", "Uploaded"));
        }
        if (p.endsWith("report/image/uploadTarget")) {
            String target = "upload/" + UUID.randomUUID();
            UPLOADS.put(target, new byte[0]);
            return ok(map("value", url("backend/" + target)));
        }
        if (p.endsWith("image/submit")) {
            String u = r.q("url");
            boolean known = u != null && u.startsWith(url("backend/")) && UPLOADS.containsKey(u.substring(url("backend/").length()));
            return ok(map("isSuccess", known, "message", known ? "Image attached" : "Unknown image"));
        }
        if (p.endsWith("/report")) {
            boolean complete = r.q("subject") != null && !r.q("subject").isEmpty() && r.q("body") != null && !r.q("body").isEmpty();
            if (complete) REPORTS.add(new LinkedHashMap<>(r.json));
            String msg = complete ? "Report " + REPORTS.size() + " received" : "Please give a subject and a message";
            return ok(map("isSuccess", complete, "message", msg, "userMessage", msg));
        }
        return accepted(r);
    }

    // ---------- shop v4 (ServiceUrls.getShopV4Url) ----------

    static String typeSeg(String seg) {
        switch (seg) {
            case "books": return "book";
            case "magazines": return "magazine";
            case "newspapers": return "newspaper";
            default: return seg; // novel, disney, audio, skilllane
        }
    }

    static Resp shop(Req r) {
        Data d = d();
        String app = app(r);
        List<String> s = r.seg.size() > 2 && "app".equals(r.s(0)) ? r.seg.subList(2, r.seg.size()) : r.seg;
        String head = s.isEmpty() ? "" : s.get(0);
        boolean hide = r.hideMature();
        if ("widget".equals(head) && s.size() > 1 && "search".equals(s.get(1))) {
            String type = r.q("type");
            List<Map<String, Object>> found = d.search("all".equals(type) ? null : type, r.q("keyword"), hide);
            int start = r.qi("start", 0), length = r.qi("length", 20);
            return ok(map("title", "Search: " + r.q("keyword"), "total", found.size(), "start", start, "length", length,
                    "widgets", v4Items(app, page(found, start, length))));
        }
        if ("widgets".equals(head) && s.size() >= 2) {
            String type = typeSeg(s.get(1));
            String what = s.size() > 2 ? s.get(2) : "";
            return shopWidgets(r, app, type, what, s.subList(Math.min(3, s.size()), s.size()));
        }
        if ("bundle".equals(head)) {
            Map<String, Object> it = d.item(s.size() > 1 ? s.get(1) : null);
            return ok(map("parentCode", it != null && it.containsKey("head") ? str(it, "head") : "", "parentCodes", Collections.emptyList()));
        }
        if (!s.isEmpty() && "purchaseOptions".equals(s.get(s.size() - 1))) return ok(purchaseOptions(need(s.get(s.size() - 2))));
        if (!s.isEmpty() && "subscriptionOptions".equals(s.get(s.size() - 1))) {
            String magazine = s.size() > 1 ? s.get(s.size() - 2) : "";
            if (d.items.stream().noneMatch(i -> magazine.equals(str(i, "head")))) throw new Fail(404, "No such magazine: " + magazine);
            // the catalog's plans for the magazine, each offered as a purchase of its code at its price (Play and local channels)
            List<Object> google = new ArrayList<>(), others = new ArrayList<>();
            for (Map<String, Object> plan : d.list("plans")) {
                if (!magazine.equals(str(plan, "magazine"))) continue;
                String name = str(d.issues(magazine).get(0), "title") + ", " + num(plan, "issues") + " issues";
                Map<String, Object> options = purchaseOptions(map("code", str(plan, "code"), "price", num(plan, "price"), "title", name));
                Map<String, Object> local = ((List<Map<String, Object>>) options.get("others")).get(0);
                local.put("issueAmount", num(plan, "issues"));
                local.put("promotionText", "Subscribe: " + name);
                google.add(options.get("google"));
                others.add(local);
            }
            return ok(map("google", google, "sandbox", Collections.emptyList(), "others", others,
                    "free", Collections.emptyList(), "googleOnePrice", Collections.emptyList()));
        }
        if ("skilllane".equals(head) && s.size() >= 3) {
            Map<String, Object> it = need(s.get(2));
            if (s.size() >= 5 && "chapter".equals(s.get(3))) {
                // The first chapter is the course's preview; the others need the course.
                int chapter = Integer.parseInt(s.get(4));
                User u = owner(r);
                if (chapter > 1 && !Content.canRead(u, it)) throw new Fail(403, "Course not purchased or expired");
                return ok(streaming(it, chapter, u));
            }
            return ok(skillLane(app, it));
        }
        if (s.size() >= 2) {
            String code = s.get(1);
            String sub = s.size() > 2 ? s.get(2) : "";
            if ("magazine".equals(head) || "newspaper".equals(head)) {
                List<Map<String, Object>> issues = d.issues(code);
                if (issues.isEmpty()) throw new Fail(404, "No such title: " + code);
                if ("backissue".equals(sub)) {
                    List<Map<String, Object>> back = page(issues, r.qi("start", 0), r.qi("length", 20));
                    // the detail page (DetailBackIssueResult) reads "items" as issues (name, _HeadCode), the widget lists "widgets"
                    return ok(map("total", issues.size(), "items", back.stream().map(i -> issueInfo(app, i)).collect(Collectors.toList()),
                            "widgets", v4Items(app, back)));
                }
                if ("rating".equals(sub)) return ok(rating(issues.get(0)));
                if ("issue".equals(sub)) {
                    Map<String, Object> asked = s.size() > 3 ? d.item(s.get(3)) : null;
                    return ok(related("Readers also bought", v4Items(app, alsoBought(asked != null ? asked : issues.get(0), hide))));
                }
                return ok(magazineDetail(app, issues.get(0), r));
            }
            Map<String, Object> it = need(code);
            switch (sub) {
                case "review": return ok(reviewPage(code, r.qi("start", 0), r.qi("length", 20)));
                case "rating": return ok(rating(it));
                // the detail page's lists (DetailOtherIssueResult) read "items", the widget lists "widgets"
                case "relate": return ok(related("Related", v4Items(app, d.select(str(it, "type"), hide,
                        i -> i != it && num(i, "category") == num(it, "category")))));
                case "alsoBought": return ok(related("Readers also bought", v4Items(app, alsoBought(it, hide))));
                case "author": {
                    int author = s.size() > 3 ? Integer.parseInt(s.get(3)) : num(it, "author");
                    // the author's other items of the page's own type: the page opens each in its own layout
                    return ok(related(d.name("authors", author), v4Items(app, d.select(str(it, "type"), hide,
                            i -> i != it && num(i, "author") == author))));
                }
                case "": break;
                default: return null;
            }
            switch (head) {
                case "magazineissue": {
                    // asked by issue code, the answer holds that issue only ("latestIssue" would take its place)
                    Map<String, Object> m = magazineDetail(app, it, r);
                    m.remove("latestIssue");
                    return ok(m);
                }
                case "audio": return ok(audioDetail(app, it));
                default: return ok(bookDetail(app, it, r));
            }
        }
        return null;
    }

    /** How an item can be had: free, or its price through Play and the local payment channels (which answer unpaid). */
    static Map<String, Object> purchaseOptions(Map<String, Object> it) {
        String code = str(it, "code");
        if (d().free(it)) {
            return map("free", map("purchaseCode", code, "title", "Get free", "imageUrl", "", "issueAmount", 1),
                    "google", null, "googleOnePrice", null, "sandbox", null, "others", Collections.emptyList());
        }
        int price = num(it, "price");
        // the cart pays by the option's method (its group) and the picked channel's code: Paysbuy (WEB_TH, credit card),
        // 7-Eleven's Counter Service (COUNTER_SERVICE) and Omise's credit card (OMISE)
        List<Map<String, Object>> others = new ArrayList<>();
        for (String[] m : new String[][]{{"WEB_TH", "CC", "Paysbuy"}, {"COUNTER_SERVICE", "CS", "Counter Service"}, {"OMISE", "OM", "Credit card"}}) {
            others.add(map("purchaseCode", code, "method", m[0], "price", (float) price, "priceText", price + " THB",
                    "title", title(it), "currencyCode", "THB", "promotionText", m[2], "imageUrl", "", "issueAmount", 1,
                    "channel", list(map("code", m[1], "name", m[2], "imageUrl", "")), "taxInclude", null));
        }
        // carrier billing: the store app sends an option without a method (not an audiobook's) to the carrier's charging service
        if (!"audio".equals(str(it, "type"))) {
            others.add(map("purchaseCode", code, "method", "", "price", (float) price, "priceText", price + " THB", "title", title(it),
                    "currencyCode", "THB", "promotionText", "Pay by mobile bill", "imageUrl", "", "issueAmount", 1,
                    "channel", Collections.emptyList(), "taxInclude", null));
        }
        return map("free", null, "sandbox", null, "googleOnePrice", null,
                "google", map("title", "Buy " + title(it), "productId", "stub." + code.toLowerCase(Locale.ROOT), "promotionText", "", "imageUrl", ""),
                "others", others);
    }

    static Map<String, Object> need(String code) {
        Map<String, Object> it = d().item(code);
        if (it == null) throw new Fail(404, "No such item: " + code);
        return it;
    }

    /** Items that owners of this one also own, most bought first. */
    static List<Map<String, Object>> alsoBought(Map<String, Object> it, boolean hide) {
        Data d = d();
        Map<String, Integer> count = new LinkedHashMap<>();
        for (User u : d.users.values()) {
            if (!u.owned.containsKey(str(it, "code"))) continue;
            for (String c : u.owned.keySet()) count.merge(c, 1, Integer::sum);
        }
        count.remove(str(it, "code"));
        List<Map<String, Object>> out = d.select(str(it, "type"), hide, i -> count.containsKey(str(i, "code")));
        out.sort((a, b) -> count.get(str(b, "code")) - count.get(str(a, "code")));
        if (out.isEmpty()) {
            out = d.select(str(it, "type"), hide, i -> i != it);
            out.sort(d.bySales());
            out = page(out, 0, 5);
        }
        return out;
    }

    static Resp shopWidgets(Req r, String app, String type, String what, List<String> rest) {
        Data d = d();
        boolean hide = r.hideMature();
        String root = "shop/app/" + app + "/widgets/" + r.s(3) + "/";
        switch (what) {
            case "categories":
            case "newcategories": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> c : d.list("categories")) {
                    if (!type.equals(str(c, "type")) && !("magazine".equals(type) && "newspaper".equals(str(c, "type")))) continue;
                    out.add(map("title", str(c, "name"), "id", num(c, "id"), "imageUrl", url("img/cat" + num(c, "id") + ".png"),
                            "iconImageUrl", url("img/cat" + num(c, "id") + ".png"),
                            "linkUrl", url(root + "sortmenu?category=" + num(c, "id")),
                            "linkSortUrl", url(root + "sortmenu?category=" + num(c, "id")),
                            "widgets", Collections.emptyList(), "widgetsIncluded", false));
                }
                return ok(map("title", "Categories", "widgets", out));
            }
            case "publishers":
            case "newpublisher": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> p : d.list("publishers")) {
                    int id = num(p, "id");
                    if (d.select(type, hide, i -> num(i, "publisher") == id).isEmpty()) continue;
                    out.add(map("title", str(p, "name"), "id", id, "imageUrl", url("img/pub" + id + ".png"),
                            "linkUrl", url(root + "list?publisher=" + id + "&sort=date"), "widgets", Collections.emptyList()));
                }
                return ok(map("title", "Publishers", "widgets", out));
            }
            case "topchart":
            case "newarrival": {
                String sort = "topchart".equals(what) ? "sales" : "date";
                if (rest.isEmpty()) {
                    // Menu of categories; each opens a menu of price kinds.
                    List<Map<String, Object>> menu = new ArrayList<>();
                    menu.add(map("title", "All", "imageUrl", "", "linkUrl", url(root + what + "/all")));
                    for (Map<String, Object> c : d.list("categories")) {
                        if (type.equals(str(c, "type"))) menu.add(map("title", str(c, "name"), "imageUrl", "",
                                "linkUrl", url(root + what + "/" + num(c, "id"))));
                    }
                    return ok(map("title", "topchart".equals(what) ? "Top charts" : "New arrivals", "widgets", menu));
                }
                String cat = "all".equals(rest.get(0)) ? "" : "&category=" + rest.get(0);
                return ok(map("title", "Price", "widgets", list(
                        map("title", "Paid", "linkUrl", url(root + "list?sort=" + sort + "&price=paid" + cat)),
                        map("title", "Free", "linkUrl", url(root + "list?sort=" + sort + "&price=free" + cat)))));
            }
            case "sortmenu": {
                // each order descending and ascending (CategorySortMenuJson); the first is the list shown first
                String filter = "";
                for (String k : list("category", "publisher", "author")) if (r.query.containsKey(k)) filter += "&" + k + "=" + r.q(k);
                List<Map<String, Object>> items = new ArrayList<>();
                for (String[] sort : new String[][]{{"Newest", "date"}, {"Best selling", "sales"}, {"Title", "title"}}) {
                    items.add(map("title", sort[0], "isDesc", true, "linkUrl", url(root + "list?sort=" + sort[1] + filter)));
                    items.add(map("title", sort[0], "isDesc", false, "linkUrl", url(root + "list?sort=" + sort[1] + "&order=asc" + filter)));
                }
                return ok(map("title", "Sort", "items", items));
            }
            case "list": {
                List<Map<String, Object>> found = listQuery(type, r);
                int start = r.qi("start", 0), length = r.qi("length", 20);
                return ok(map("title", listTitle(type, r), "total", found.size(), "widgets", v4Items(app, page(found, start, length))));
            }
            case "feature": {
                List<Map<String, Object>> sections = new ArrayList<>();
                List<Map<String, Object>> all = d.select(type, hide, i -> true);
                all.sort(d.byDate());
                sections.add(map("title", "New", "type", 1, "typeName", "list", "imageUrl", "", "linkUrl", url(root + "list?sort=date"),
                        "widgets", v4Items(app, all)));
                all.sort(d.bySales());
                sections.add(map("title", "Popular", "type", 1, "typeName", "list", "imageUrl", "", "linkUrl", url(root + "list?sort=sales"),
                        "widgets", v4Items(app, all)));
                return ok(map("title", "Featured", "widgets", sections));
            }
            default:
                return null;
        }
    }

    static String listTitle(String type, Req r) {
        Data d = d();
        if (r.query.containsKey("category")) return d.name("categories", r.qi("category", 0));
        if (r.query.containsKey("publisher")) return d.name("publishers", r.qi("publisher", 0));
        return ("sales".equals(r.q("sort")) ? "Top " : "New ") + type;
    }

    /** A list widget's items: filtered by category, publisher, author or price kind, sorted by date, sales or title. */
    static List<Map<String, Object>> listQuery(String type, Req r) {
        Data d = d();
        int cat = r.qi("category", -1), pub = r.qi("publisher", -1), author = r.qi("author", -1);
        String price = r.q("price");
        List<Map<String, Object>> found = d.select(type, r.hideMature(), i -> (cat < 0 || num(i, "category") == cat)
                && (pub < 0 || num(i, "publisher") == pub) && (author < 0 || num(i, "author") == author)
                && (price == null || ("free".equals(price) == d.free(i))));
        String sort = r.q("sort");
        if ("sales".equals(sort)) found.sort(d.bySales());
        else if ("title".equals(sort)) found.sort((a, b) -> title(a).compareToIgnoreCase(title(b)));
        else found.sort(d.byDate());
        if ("asc".equals(r.q("order"))) Collections.reverse(found);
        return found;
    }

    /** An author, publisher or category of a detail page; both its links are its sort menu, which the list pages read. */
    static Map<String, Object> named(String list, int id, String root) {
        String menu = url(root + "sortmenu?" + list.replaceAll("s$", "").replace("categorie", "category") + "=" + id);
        return map("id", id, "name", d().name(list, id), "linkUrl", menu, "imageUrl", url("img/" + list + id + ".png"),
                "iconImage", url("img/" + list + id + ".png"), "linkSortUrl", menu);
    }

    static Map<String, Object> bookDetail(String app, Map<String, Object> it, Req r) {
        Data d = d();
        String root = "shop/app/" + app + "/widgets/" + ("disney".equals(str(it, "type")) ? "disney" : "books") + "/";
        int pages = num(it, "pages");
        boolean epub = "epub".equals(str(it, "format"));
        Map<String, Object> m = v4Item(app, it);
        m.putAll(map("_Id", Data.numericId(it), "name", title(it), "summary", str(it, "description"), "isbn", "978" + Data.numericId(it),
                "issueDate", str(it, "date"), "melnevexSaleDate", saleDate(it), "googleProductId", "", "appleProductId", "",
                "coverPrice", (float) num(it, "price"), "coverPriceCurrency", "THB", "country", "TH", "language", "en",
                "headCode", str(it, "code"), "isMarker", false, "readDirection", 0,
                "primaryCategory", named("categories", num(it, "category"), root), "secondaryCategory", named("categories", num(it, "category"), root),
                "primaryCategoryRank", rank(it, true), "secondaryCategoryRank", rank(it, true), "bestSellerRank", rank(it, false),
                "publisher", named("publishers", num(it, "publisher"), root),
                "authors", list(named("authors", num(it, "author"), root)),
                "parentBooks", Collections.emptyList(),
                "pdfContentInfo", epub ? null : map("pageCount", pages, "totalPagesSizeInBytes", pages * 2000, "interactiveSizeInBytes", 0,
                        "totalPagesSizeDisplayText", (pages * 2) + " KB", "interactiveSizeDisplayText", "0 KB",
                        "supportInteractiveImage", false, "supportInteractiveVideo", false, "supportInteractiveAudio", false, "hasSample", true),
                "epubContentInfo", epub ? map("pageCount", pages, "fileSizeInBytes", pages * 1500, "hasSample", true) : null,
                "isPurchased", owner(r) != null && owner(r).owned.containsKey(str(it, "code"))));
        return m;
    }

    static int rank(Map<String, Object> it, boolean inCategory) {
        Data d = d();
        List<Map<String, Object>> all = d.select(str(it, "type"), false, i -> !inCategory || num(i, "category") == num(it, "category"));
        all.sort(d.bySales());
        return all.indexOf(it) + 1;
    }

    static Map<String, Object> issueInfo(String app, Map<String, Object> it) {
        int pages = num(it, "pages");
        return map("_HeadCode", str(it, "head"), "_Id", Data.numericId(it), "code", str(it, "code"), "printLength", pages,
                "coverImageUrl", image(it), "appleProductId", "", "appleOnePriceProductId", "", "googleProductId", "",
                "isFree", d().free(it), "isMarker", false, "isGetSample", !d().free(it), "melnevexSaleDate", saleDate(it),
                "isbn", "", "name", str(it, "issue"), "issueDate", str(it, "date"), "readDirection", 0,
                "price", num(it, "price"), "linkUrl", detailUrl(app, it),
                "pdfContentInfo", map("pageCount", pages, "totalPagesSizeInBytes", pages * 2000, "interactiveSizeInBytes", 0,
                        "totalPagesSizeDisplayText", (pages * 2) + " KB", "interactiveSizeDisplayText", "0 KB",
                        "supportInteractiveImage", false, "supportInteractiveVideo", false, "supportInteractiveAudio", false, "hasSample", true));
    }

    static Map<String, Object> magazineDetail(String app, Map<String, Object> it, Req r) {
        Data d = d();
        String root = "shop/app/" + app + "/widgets/" + ("newspaper".equals(str(it, "type")) ? "newspapers" : "magazines") + "/";
        List<Map<String, Object>> issues = d.issues(str(it, "head"));
        Map<String, Object> m = v4Item(app, it);
        m.putAll(map("issue", issueInfo(app, it), "latestIssue", issueInfo(app, issues.get(0)), "magazineName", str(it, "title"),
                "summary", str(it, "description"), "country", "TH", "language", "en",
                "publisher", named("publishers", num(it, "publisher"), root),
                "primaryCategory", named("categories", num(it, "category"), root), "secondaryCategory", named("categories", num(it, "category"), root),
                "primaryCategoryRank", rank(it, true), "secondaryCategoryRank", rank(it, true), "bestSellerRank", rank(it, false),
                "headCode", str(it, "head"), "coverPrice", (float) num(it, "price"), "coverPriceCurrency", "THB",
                "backIssueCount", issues.size()));
        return m;
    }

    static Map<String, Object> audioDetail(String app, Map<String, Object> it) {
        Data d = d();
        String code = str(it, "code");
        List<Object> chapters = (List<Object>) it.get("chapters");
        int a = num(it, "author"), p = num(it, "publisher"), c = num(it, "category");
        return map("audioId", String.valueOf(Data.numericId(it)), "code", code, "title", str(it, "title"), "author", d.name("authors", a),
                "authorIds", list(String.valueOf(a)), "authorNames", list(d.name("authors", a)),
                "authorUrls", list(url("shop/app/" + app + "/widgets/audio/list?author=" + a)),
                "narrator", str(it, "narrator"), "narratorIds", list("1"), "narratorNames", list(str(it, "narrator")),
                "narratorUrls", list(""), "category", d.name("categories", c), "categoryId", String.valueOf(c),
                "categoryUrl", url("shop/app/" + app + "/widgets/audio/list?category=" + c), "subCategory", "", "subCategoryId", "",
                "subCategoryUrl", "", "chapter", chapters.size(), "country", "TH", "coverUrl", image(it),
                "currency", "THB", "description", str(it, "description"), "duration", Content.CHAPTER_SECONDS * chapters.size(),
                "format", "mp3", "googlePlayProductId", "", "appStoreProductId", "", "appStoreOnePriceProductId", "",
                "isFree", d.free(it), "isMatureContent", flag(it, "mature"), "isbn", "", "language", "en",
                "linkShareFacebook", detailUrl(app, it), "paysBuyProductId", "", "permissionLevel", "0",
                "price", (float) num(it, "price"), "publishDate", str(it, "date"), "saleDate", saleDate(it),
                "publisher", d.name("publishers", p), "publisherId", String.valueOf(p),
                "publisherUrl", url("shop/app/" + app + "/widgets/audio/list?publisher=" + p),
                "rating", (float) d.rating(code), "audioSaleDate", str(it, "date"), "sampleFileUrl", url("content/audio/" + code + "/sample.mp3"),
                "size", Content.audioSize() * chapters.size());
    }

    static Map<String, Object> skillLane(String app, Map<String, Object> it) {
        Map<String, Object> m = v4Item(app, it);
        List<Object> chapters = (List<Object>) it.get("chapters");
        List<Map<String, Object>> ch = new ArrayList<>();
        for (int i = 0; i < chapters.size(); i++) {
            ch.add(map("id", i + 1, "order", i + 1, "title", chapters.get(i), "name", chapters.get(i),
                    "duration", Content.CHAPTER_SECONDS, "isPreview", i == 0));
        }
        String[] instructor = d().name("authors", num(it, "author")).split(" ", 2); // first and last name, as the app reads them
        m.putAll(map("courseId", str(it, "code"), "name", str(it, "title"), "instructors", list(map("name", d().name("authors", num(it, "author")),
                "firstName", instructor[0], "lastName", instructor.length > 1 ? instructor[1] : "")),
                "parts", list(map("id", 1, "title", str(it, "title"), "name", str(it, "title"), "course_id", str(it, "code"), "chapters", ch)), "chapters", ch));
        return m;
    }

    /** A course chapter's stream: a plain generated media file, with an expiry like the real signed links. */
    static Map<String, Object> streaming(Map<String, Object> it, int chapter, User u) {
        if (chapter < 1 || chapter > ((List<Object>) it.get("chapters")).size()) throw new Fail(404, "No such chapter: " + chapter);
        String link = url("content/stream/" + str(it, "code") + "/" + chapter + ".wav");
        return map("url", link, "streamingUrl", link, "chapterId", chapter,
                "expireDate", java.time.Instant.now().plusSeconds(Data.TOKEN_SECONDS).toString(),
                // the names that the app's SkillLaneChapterStreamingUrlInfo reads
                "hls_streaming_url", link, "id", chapter, "name", ((List<Object>) it.get("chapters")).get(chapter - 1), "duration", Content.CHAPTER_SECONDS);
    }

    static Map<String, Object> rating(Map<String, Object> it) {
        String code = str(it, "code");
        List<Map<String, Object>> rv = d().reviewsOf(code);
        int[] n = new int[6];
        for (Map<String, Object> m : rv) n[Math.max(1, Math.min(5, num(m, "rating")))]++;
        return map("itemId", code, "rate1", n[1], "rate2", n[2], "rate3", n[3], "rate4", n[4], "rate5", n[5],
                "overallRating", (float) d().rating(code), "numberOfReview", rv.size());
    }

    static Map<String, Object> related(String title, List<Map<String, Object>> items) {
        // the detail lists' DetailOtherIssueInfo reads "id" as an audiobook's id, the code to open it by
        for (Map<String, Object> i : items) if (!"audio".equals(str((Map<String, Object>) i.get("product"), "kind"))) i.remove("id");
        return map("title", title, "widgets", items, "items", items);
    }

    static Map<String, Object> reviewPage(String code, int start, int length) {
        // what readers wrote on the item: their messages (the detail page's submit box), newest first, then their reviews
        List<Map<String, Object>> all = new ArrayList<>(d().chatsOf(code));
        all.addAll(d().reviewsOf(code));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : page(all, start, length)) {
            out.add(map("reviewer", Data.shownName(m), "displayName", Data.shownName(m), "rating", num(m, "rating"),
                    "subject", str(m, "subject"), "title", str(m, "subject"), "message", str(m, "text"), "reviewText", str(m, "text"),
                    "reviewDate", str(m, "date"), "createDate", str(m, "date"), "isVerifiedPurchase", isOwnedBy(str(m, "user"), code),
                    // the names that the v4 detail's DetailReviewInfo reads
                    "messager", Data.shownName(m), "messageText", str(m, "text"), "creatDate", str(m, "date"),
                    "createDatetime", str(m, "date"), "melnevexVeriflyPurchase", isOwnedBy(str(m, "user"), code),
                    "itemName", d().item(code) == null ? "" : title(d().item(code))));
        }
        return map("start", start, "length", length, "total", all.size(), "totalReviewAvailable", all.size(),
                "items", out, "reviews", out);
    }

    static boolean isOwnedBy(String username, String code) {
        for (User u : d().users.values()) {
            if ((u.username.equals(username) || u.username.startsWith(username + "@")) && u.owned.containsKey(code)) return true;
        }
        return false;
    }

    /** The signed-in caller by access token; an unknown or expired token gets 401, as the apps expect. */
    static User owner(Req r) {
        String t = r.token();
        if (t == null || t.isEmpty() || "Guest".equals(t)) return null;
        User u = d().byToken(t);
        if (u == null) {
            Integer id = d().sessions.get(t);
            if (id != null) return d().users.get(id);
        }
        return u;
    }

    static User requireUser(Req r) {
        User u = owner(r);
        String t = r.token();
        if (u == null && t != null && !t.isEmpty()) throw new Fail(401, "Token expired or invalid");
        if (u == null) {
            String id = r.after("user");
            if (id == null) id = r.after("users");
            if (id != null && id.matches("\\d+")) u = d().users.get(Integer.parseInt(id));
        }
        if (u == null) throw new Fail(401, "Please sign in");
        return u;
    }

    // ---------- me-catalog ("MeFree" checks) and au-catalog (audio widgets) ----------

    static Resp meCatalog(Req r) {
        String code = r.seg.isEmpty() ? null : r.seg.get(r.seg.size() - 1);
        Map<String, Object> it = need(code);
        int size = Content.sizeOf(it);
        // permissionLevel 0: free to read in the app; 1: must be bought.
        return ok(map("code", str(it, "code"), "title", title(it), "issueName", it.containsKey("issue") ? str(it, "issue") : str(it, "title"),
                "magazineName", str(it, "title"), "coverImageUrl", image(it), "magazineCode", it.containsKey("head") ? str(it, "head") : "",
                "digitalFormat", str(it, "format"), "digitalSizeByteCount", size, "digitalPageCount", num(it, "pages"),
                "digitalSizeDisplayText", (size / 1024 + 1) + " KB", "availableDate", str(it, "date"), "releaseDate", str(it, "date"),
                "paperPrintLength", num(it, "pages"), "permissionLevel", d().free(it) ? 0 : 1,
                "digitalInteractiveSizeByteCount", 0, "digitalInteractiveSizeDisplayText", "0 KB",
                "isFree", d().free(it), "price", num(it, "price")));
    }

    /** One audiobook as the audio catalog's widget trees list it (AudioBookInfo). */
    static Map<String, Object> audioBook(String app, Map<String, Object> it) {
        Data d = d();
        String code = str(it, "code");
        return map("id", Data.numericId(it), "audioId", Data.numericId(it), "name", str(it, "title"), "title", str(it, "title"),
                "authorName", d.name("authors", num(it, "author")), "category", d.name("categories", num(it, "category")),
                "publisher", d.name("publishers", num(it, "publisher")), "coverUrl", image(it), "imageUrl", image(it),
                "samepleFileUrl", url("content/audio/" + code + "/sample.mp3"), "format", "mp3", "language", "en",
                "isFree", d.free(it), "isMatureContent", flag(it, "mature"), "saleDate", str(it, "date"),
                "description", str(it, "description"), "linkUrl", "app/" + app + "/audio/" + Data.numericId(it),
                "navigationHint", "audio", "isHighlighted", false, "highlightedText", "", "highlightedColor", "",
                "price", num(it, "price"), "currency", "THB", "paysBuyProductId", code, "googlePlayProductId", "",
                "total", 0, "widgets", Collections.emptyList());
    }

    /**
     * paysbuy api/audio/GetAudioPrice and the payment center's price request: each asked product's price (an
     * audiobook's paysBuyProductId is its code; the payment center is asked {productId, type, paymentMethod} each).
     */
    static Resp prices(List<Object> asked) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object a : asked) {
            Object id = a instanceof Map ? ((Map<String, Object>) a).get("productId") : a;
            Map<String, Object> it = d().item(String.valueOf(id));
            if (it == null) continue;
            double price = num(it, "price");
            out.add(map("productCode", String.valueOf(id), "purchaseCode", str(it, "code"), "price", price, "currencyCode", "THB",
                    "description", str(it, "title"), "priceText", String.format(Locale.US, "%.2f THB", price)));
        }
        return ok(map("items", out));
    }

    /** api.example's cross-sale (app/<app>/crosssale/book|audio/<code>): the audiobook or book by the same author, if any. */
    static Resp crossSale(Req r) {
        boolean book = "book".equals(r.after("crosssale"));
        Map<String, Object> it = need(r.s(r.seg.size() - 1));
        List<Map<String, Object>> other = d().select(book ? "audio" : "book", false, i -> num(i, "author") == num(it, "author"));
        Map<String, Object> side = other.isEmpty() ? null : book ? map("audioId", Data.numericId(other.get(0))) : map("bookCode", str(other.get(0), "code"));
        return ok(map("book", book ? null : side, "audio", book ? side : null));
    }

    static Map<String, Object> audioSection(String app, String title, String link, List<Map<String, Object>> books, int total) {
        List<Map<String, Object>> w = new ArrayList<>();
        for (int i = 0; i < books.size(); i++) {
            Map<String, Object> b = audioBook(app, books.get(i));
            b.put("orderId", i);
            w.add(b);
        }
        return map("title", title, "name", title, "linkUrl", link, "navigationHint", "list", "total", total, "widgets", w,
                "audioBooks", w, "items", w);
    }

    /**
     * The audio catalog: audio/<id> is one book's detail, .../purchaseOptions its prices; any other path is a widget:
     * widget/author and widget/publisher the browse entries (widget/author/<id> one author's books), with paging
     * (start/length) a flat list filtered by keyword, category, author, publisher and price, else the featured sections
     * New, Popular and Free.
     */
    static Resp auCatalog(Req r) {
        Data d = d();
        String app = app(r);
        String audio = r.after("audio");
        if (audio != null && d.item(audio) != null && r.path.endsWith("purchaseOptions")) return ok(purchaseOptions(d.item(audio)));
        if (audio != null && d.item(audio) != null) return ok(audioDetail(app, d.item(audio)));
        String base = r.path;
        int ci = r.seg.indexOf("category");
        if (ci >= 0 && ci + 1 == r.seg.size()) {
            List<Map<String, Object>> cats = new ArrayList<>();
            for (Map<String, Object> c : d.list("categories")) {
                if (!"audio".equals(str(c, "type"))) continue;
                cats.add(map("title", str(c, "name"), "imageUrl", url("img/cat" + num(c, "id") + ".png"), "iconImageUrl",
                        url("img/cat" + num(c, "id") + ".png"), "linkUrl", "app/" + app + "/widget/category/" + num(c, "id"),
                        "subCate", Collections.emptyList()));
            }
            return ok(map("title", "Categories", "subCate", cats, "widgets", cats));
        }
        if (ci >= 0) {
            int id = Integer.parseInt(r.seg.get(ci + 1));
            List<Map<String, Object>> found = d.select("audio", r.hideMature(), i -> num(i, "category") == id);
            found.sort(d.byDate());
            return ok(audioSection(app, d.name("categories", id), base, page(found, r.qi("start", 0), r.qi("length", 20)), found.size()));
        }
        int wi = r.seg.indexOf("widget");
        String by = wi >= 0 && wi + 1 < r.seg.size() ? r.seg.get(wi + 1) : "";
        if ("author".equals(by) || "publisher".equals(by)) {
            // the browse page: one entry per author or publisher, holding its books; an entry's link lists its books
            String list = by + "s";
            if (wi + 2 < r.seg.size()) {
                int id = Integer.parseInt(r.seg.get(wi + 2));
                List<Map<String, Object>> found = d.select("audio", r.hideMature(), i -> num(i, by) == id);
                found.sort(d.byDate());
                return ok(audioSection(app, d.name(list, id), base, found, found.size()));
            }
            List<Map<String, Object>> entries = new ArrayList<>();
            for (Map<String, Object> a : d.list(list)) {
                List<Map<String, Object>> found = d.select("audio", r.hideMature(), i -> num(i, by) == num(a, "id"));
                found.sort(d.byDate());
                if (!found.isEmpty()) entries.add(audioSection(app, str(a, "name"), base + "/" + num(a, "id"), found, found.size()));
            }
            Map<String, Object> root = audioSection(app, by, base, Collections.emptyList(), entries.size());
            root.put("widgets", entries);
            return ok(root);
        }
        if (r.query.containsKey("start") || r.query.containsKey("length") || r.query.containsKey("keyword") || r.query.containsKey("category")) {
            List<Map<String, Object>> found = listQuery("audio", r);
            String q = r.q("keyword");
            if (q != null) found.retainAll(d.search("audio", q, r.hideMature()));
            int start = r.qi("start", 0), length = r.qi("length", 20);
            return ok(audioSection(app, listTitle("audio", r), base, page(found, start, length), found.size()));
        }
        List<Map<String, Object>> all = d.select("audio", r.hideMature(), i -> true);
        List<Map<String, Object>> sections = new ArrayList<>();
        all.sort(d.byDate());
        sections.add(audioSection(app, "New", base + "?sort=date", all, all.size()));
        List<Map<String, Object>> top = new ArrayList<>(all);
        top.sort(d.bySales());
        sections.add(audioSection(app, "Popular", base + "?sort=sales", top, top.size()));
        List<Map<String, Object>> free = d.select("audio", r.hideMature(), d::free);
        if (!free.isEmpty()) sections.add(audioSection(app, "Free", base + "?price=free", free, free.size()));
        Map<String, Object> root = audioSection(app, "Audiobooks", base, Collections.emptyList(), all.size());
        root.put("widgets", sections);
        return ok(root);
    }
}
