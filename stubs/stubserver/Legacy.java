/*
 * Part of the stub server (see StubServer): the older "method" services that take a JSON POST to
 * <base><Method>. The store (ServiceUrls.getStoreUrl, read by ObServiceContext's requests) answers
 * {"<Method>Result": ...}; the bookservice (ServiceUrls.getBookServiceUrl, read by AccountApiClient's
 * JsonPostTask parsers) answers {"d": ...}, with its login by salted password hash and a session
 * cookie, as AccountApiClient and SessionRequest expect.
 */
package stubserver;

import stubserver.Data.User;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.Data.flag;
import static stubserver.Data.num;
import static stubserver.Data.str;
import static stubserver.Routes.d;
import static stubserver.Routes.image;
import static stubserver.Routes.map;
import static stubserver.Routes.page;
import static stubserver.Routes.title;

@SuppressWarnings("unchecked")
final class Legacy {

    /** The app code of the store call being answered (its tokenContext.AppCode), used in the items' links. */
    static final ThreadLocal<String> APP = ThreadLocal.withInitial(() -> Content.appCode);

    private Legacy() {
    }

    /** One item as the store's widget lists show it (PascalCase, as SearchInfo and the old WidgetInfo read it). */
    static Map<String, Object> widget(Map<String, Object> it, String parent, int order, boolean withSubwidgets) {
        Data d = d();
        String code = str(it, "code");
        Map<String, Object> m = issue(it, null);
        // a magazine's or newspaper's tile shows its Description as its name (TypedWidgetInfoItem): the title's name, not the issue's
        boolean serial = it.containsKey("head");
        m.putAll(map("Id", code, "Title", title(it), "Description", str(it, serial ? "title" : "description"), "ImageUrl", image(it),
                "HeadImageUrl", image(it), "LinkUrl", Routes.detailUrl(APP.get(), it), "ItemCode", code,
                "ItemType", Data.typeInt(str(it, "type")), "Type", Data.typeInt(str(it, "type")), "Price", d.free(it) ? "Free" : String.valueOf(num(it, "price")),
                "IsMatureContent", flag(it, "mature"), "IsGetSample", !d.free(it), "OrderWidget", String.valueOf(order),
                "ParentId", parent, "PredefinedId", parent, "Rate", String.valueOf(d.rating(code)), "isFollow", "false",
                "IsFree", d.free(it)));
        if (withSubwidgets) m.put("Subwidgets", Collections.emptyList());
        return m;
    }

    /** One issue as GetBookInfos / GetMagazineIssueInfos give it (BookInfo, MagazineIssueInfo). */
    static Map<String, Object> issue(Map<String, Object> it, User u) {
        Data d = d();
        String type = str(it, "type");
        boolean mag = "magazine".equals(type) || "newspaper".equals(type);
        return map("Code", str(it, "code"), "ItemCode", str(it, "code"), "MagazineName", str(it, "title"),
                "IssueName", mag ? str(it, "issue") : str(it, "title"), "HeadCode", mag ? str(it, "head") : str(it, "code"),
                "ParentCode", mag ? str(it, "head") : "", "MagazineType", Data.typeInt(type),
                "Author", d.name("authors", num(it, "author")), "Publisher", d.name("publishers", num(it, "publisher")),
                "Category", d.name("categories", num(it, "category")), "Summary", str(it, "description"),
                "PageCount", num(it, "pages"), "PrintLength", String.valueOf(num(it, "pages")),
                "IssueDate", str(it, "date").replace('-', '/'), "MelnevexSaleDate", str(it, "date").replace('-', '/'),
                "CoverUrl", image(it), "CoverPath", "", "Volume", "1", "Number", "1", "DueDate", "", "PricesExpire", "",
                "IsPurchased", u != null && u.owned.containsKey(str(it, "code")), "PrintListPrice", (float) num(it, "price"),
                "PrintListPriceCurrency", "THB", "Revision", 1, "FileSize", Content.sizeOf(it), "InteractiveSize", 0,
                "ReadDirection", 0, "SortIndex", 0, "Platform", 0, "Hash", Integer.toHexString(str(it, "code").hashCode()),
                "HasSingleCoverPage", true, "ISBN", "", "Language", "en", "Country", "TH", "IsDisney", "disney".equals(type),
                "IsNewspaper", "newspaper".equals(type), "IsMatureContent", flag(it, "mature"), "Type", type,
                "BestSellerRank", Routes.rank(it, false), "IsGetSample", !d.free(it));
    }

    static List<Map<String, Object>> widgets(List<Map<String, Object>> items, String parent) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) out.add(widget(items.get(i), parent, i, true));
        return out;
    }

    /** Items that a widget id names: "0.feature_book", "0.topseller_magazine_free", "0.newrelease_novel_paid", ... */
    static List<Map<String, Object>> widgetItems(String id, boolean hide) {
        Data d = d();
        String name = id.replaceFirst("^\\d+\\.", "");
        // a browse entry's pages (GetSubWidgetInfo) hold its own items, as browse lists them
        if (name.startsWith("browse.")) return browseItems(name.split("\\."), hide);
        String[] p = name.split("[_.]");
        String kind = p[0];
        String type = p.length > 1 ? p[1] : null;
        String price = p.length > 2 ? p[2] : null;
        if (p.length > 2 && "feature".equals(kind)) return sectionItems(type, p[2], hide);
        List<Map<String, Object>> out = d.select(type, hide, i -> price == null || "free".equals(price) == d.free(i));
        out.sort("newrelease".equals(kind) ? d.byDate() : d.bySales());
        return out;
    }

    static final String[] SECTIONS = {"new", "top", "free"};

    static List<Map<String, Object>> sectionItems(String type, String section, boolean hide) {
        Data d = d();
        List<Map<String, Object>> out = d.select(type, hide, i -> !"free".equals(section) || d.free(i));
        out.sort("top".equals(section) ? d.bySales() : d.byDate());
        return out;
    }

    static Map<String, Object> widgetInfo(String id, boolean hide, Map<String, Object> tokenContext) {
        Data d = d();
        String plain = id.replaceFirst("^\\d+\\.", "");
        Map<String, Object> root = map("Id", id, "Title", plain.replace('_', ' '), "Description", "", "ImageUrl", "",
                "LinkUrl", "", "ItemType", -1, "OrderWidget", "0", "PredefinedId", id, "ParentId", "", "DefaultSort", "Rank");
        List<Map<String, Object>> subs = new ArrayList<>();
        if (plain.startsWith("feature_")) {
            String type = plain.substring("feature_".length());
            for (int s = 0; s < SECTIONS.length; s++) {
                List<Map<String, Object>> items = sectionItems(type, SECTIONS[s], hide);
                if (items.isEmpty()) continue;
                String sid = id + "." + SECTIONS[s];
                subs.add(map("Id", sid, "Title", Character.toUpperCase(SECTIONS[s].charAt(0)) + SECTIONS[s].substring(1) + " " + type,
                        "Description", "", "ImageUrl", "", "LinkUrl", "", "ItemType", Data.typeInt(type), "Type", 3, "OrderWidget", String.valueOf(s),
                        "PredefinedId", sid, "ParentId", id, "Subwidgets", widgets(items, sid)));
            }
        } else if (plain.startsWith("categories")) {
            for (Map<String, Object> c : d.list("categories")) {
                String cid = id + "." + num(c, "id");
                subs.add(map("Id", cid, "Title", str(c, "name"), "Description", "", "ImageUrl", Routes.url("img/cat" + num(c, "id") + ".png"),
                        "LinkUrl", "", "ItemType", Data.typeInt(str(c, "type")), "OrderWidget", String.valueOf(subs.size()),
                        "PredefinedId", cid, "ParentId", id,
                        "Subwidgets", widgets(d.select(str(c, "type"), hide, i -> num(i, "category") == num(c, "id")), cid)));
            }
        } else if (plain.startsWith("promotions")) {
            List<Map<String, Object>> free = d.select(null, hide, d::free);
            subs.add(map("Id", id + ".free", "Title", "Free this week", "ItemType", -1, "OrderWidget", "0", "PredefinedId", id + ".free",
                    "ParentId", id, "LinkUrl", "", "ImageUrl", "", "Subwidgets", widgets(free, id + ".free")));
        } else if (plain.startsWith("browse.")) {
            subs = browse(id, plain.split("\\."), hide);
        } else {
            subs = widgets(widgetItems(id, hide), id);
        }
        root.put("Subwidgets", subs);
        return root;
    }

    /**
     * The browse pages: "0.browse.author", ".publisher_book", ".magazine" (titles by head code) and ".publisher_magazine"
     * list one entry per author, publisher or title, holding its items, newest first; an entry's id answers its sort
     * section ("Newest", whose id answers the items), a title's id its issues.
     */
    static List<Map<String, Object>> browse(String id, String[] p, boolean hide) {
        Data d = d();
        String kind = p[1];
        String type = kind.endsWith("book") || "author".equals(kind) ? "book" : "magazine";
        java.util.function.Function<Map<String, Object>, String> key = browseKey(kind);
        List<Map<String, Object>> items = browseItems(p, hide);
        if (p.length > 3 || (p.length == 3 && "magazine".equals(kind))) return widgets(items, id);
        if (p.length == 3) {
            return Collections.singletonList(map("Id", id + ".date", "Title", "Newest", "Description", "", "ImageUrl", "", "LinkUrl", "",
                    "ItemType", Data.typeInt(type), "OrderWidget", "0", "PredefinedId", id + ".date", "ParentId", id,
                    "Subwidgets", widgets(items, id + ".date")));
        }
        Map<String, List<Map<String, Object>>> groups = new java.util.LinkedHashMap<>();
        for (Map<String, Object> i : items) groups.computeIfAbsent(key.apply(i), k -> new ArrayList<>()).add(i);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> g : groups.entrySet()) {
            Map<String, Object> first = g.getValue().get(0);
            String name = "author".equals(kind) ? d.name("authors", num(first, "author"))
                    : "magazine".equals(kind) ? str(first, "title") : d.name("publishers", num(first, "publisher"));
            String gid = id + "." + g.getKey();
            out.add(map("Id", gid, "Title", name, "Description", "", "ImageUrl", image(first), "LinkUrl", "",
                    "ItemType", Data.typeInt(type), "OrderWidget", String.valueOf(out.size()), "PredefinedId", gid, "ParentId", id,
                    "isFollow", "false", "Subwidgets", widgets(g.getValue(), gid)));
        }
        return out;
    }

    /** What a browse page groups by: the author, the title's head code or the publisher. */
    static java.util.function.Function<Map<String, Object>, String> browseKey(String kind) {
        return "author".equals(kind) ? i -> String.valueOf(num(i, "author"))
                : "magazine".equals(kind) ? i -> str(i, "head") : i -> String.valueOf(num(i, "publisher"));
    }

    /** The items of a browse page, or of its entry (p[2]), newest first. */
    static List<Map<String, Object>> browseItems(String[] p, boolean hide) {
        Data d = d();
        String kind = p[1];
        String type = kind.endsWith("book") || "author".equals(kind) ? "book" : "magazine";
        java.util.function.Function<Map<String, Object>, String> key = browseKey(kind);
        List<Map<String, Object>> items = d.select(type, hide, i -> p.length < 3 || p[2].equals(key.apply(i)));
        items.sort(d.byDate());
        return items;
    }

    static final String[] FOLLOW_SORTS = {"default", "rank", "date", "price", "title"};

    /**
     * The follow list: "0.follow_book" has one sub-widget per sort (default, rank, date, price, title, in the
     * order that the app picks them by); the id of a sort, with ".desc" and a filter (".all", ".category",
     * ".author", ".publisher"), lists the items of that kind by what the user follows.
     */
    static Map<String, Object> followWidget(String id, User u, boolean hide) {
        Map<String, Object> root = map("Id", id, "Title", "Following", "Description", "", "ImageUrl", "", "LinkUrl", "",
                "ItemType", -1, "OrderWidget", "0", "PredefinedId", id, "ParentId", "", "DefaultSort", "Date");
        List<Map<String, Object>> subs = new ArrayList<>();
        if (id.matches("\\d+\\.follow_[a-z]+")) {
            for (String sort : FOLLOW_SORTS) {
                subs.add(map("Id", id + "." + sort, "Title", sort, "Description", "", "ImageUrl", "", "LinkUrl", "", "ItemType", -1,
                        "OrderWidget", String.valueOf(subs.size()), "PredefinedId", id + "." + sort, "ParentId", id,
                        "Subwidgets", Collections.emptyList()));
            }
        } else {
            subs = widgets(followItems(id, u, hide), id);
        }
        root.put("Subwidgets", subs);
        return root;
    }

    static List<Map<String, Object>> followItems(String id, User u, boolean hide) {
        Data d = d();
        String[] p = id.replaceFirst("^\\d+\\.follow_", "").split("\\.");
        String kind = p[0], sort = p.length > 1 ? p[1] : "default", filter = p[p.length - 1];
        boolean all = !Arrays.asList("category", "author", "publisher").contains(filter);
        List<Map<String, Object>> out = d.select(null, hide, i -> u != null && kind.equals(Routes.kind(i))
                && ((all || "author".equals(filter)) && u.follows.contains("author:" + num(i, "author"))
                || (all || "publisher".equals(filter)) && u.follows.contains("publisher:" + num(i, "publisher"))
                || (all || "category".equals(filter)) && u.follows.contains(kind + "category:" + num(i, "category"))));
        Comparator<Map<String, Object>> order = "rank".equals(sort) ? d.bySales()
                : "price".equals(sort) ? Comparator.comparingInt(i -> num(i, "price"))
                : "title".equals(sort) ? Comparator.comparing(Routes::title) : d.byDate();
        out.sort(id.contains(".desc") ? order.reversed() : order);
        return out;
    }

    static String code(Map<String, Object> json) {
        Object v = json.get("itemId");
        if (v == null) v = json.get("contentCode");
        if (v == null) v = json.get("bookCode");
        if (v == null) v = json.get("magazineCode");
        if (v == null) v = json.get("issueCode");
        String s = v == null ? "" : v.toString().replaceFirst("^(bookcode|magazinecode|issuecode)_", "");
        Map<String, Object> it = d().item(s);
        return it == null ? s : str(it, "code");
    }

    /** The signed-in caller of a store request, from its tokenContext.TokenKey (an access token or a bookservice salt). */
    static User storeUser(Req r) {
        Object tc = r.json.get("tokenContext");
        String key = tc instanceof Map ? str((Map<String, Object>) tc, "TokenKey") : null;
        if (key == null || "Guest".equals(key)) return Routes.owner(r);
        User u = d().byToken(key);
        if (u == null && d().sessions.containsKey(key)) u = d().users.get(d().sessions.get(key));
        return u;
    }

    static Resp result(String method, Object value) {
        return Resp.json(200, map(method + "Result", value));
    }

    static Resp store(Req r) throws Exception {
        Data d = d();
        Object tc = r.json.get("tokenContext");
        String app = tc instanceof Map ? str((Map<String, Object>) tc, "AppCode") : null;
        APP.set(app != null && !app.isEmpty() ? app : Content.appCode);
        String method = r.s(0);
        boolean hide = r.hideMature() || "true".equals(String.valueOf(r.json.get("hideMature")))
                || "true".equals(String.valueOf(r.json.get("isHideMature")));
        User u = storeUser(r);
        int start = r.qi("start", r.qi("skip", 0)), length = r.qi("length", r.qi("take", 20));
        switch (method) {
            case "GetWidgetInfo":
                if (String.valueOf(r.q("id")).contains(".follow_")) return result(method, followWidget(r.q("id"), u, hide));
                return result(method, widgetInfo(r.q("id"), hide, null));
            case "GetSubWidgetInfo":
            case "GetWidgetBackIssueMagazine": {
                List<Map<String, Object>> items = r.json.containsKey("magazineCode")
                        ? d.issues(str(r.json, "magazineCode")) : String.valueOf(r.q("id")).contains(".follow_")
                        ? followItems(r.q("id"), u, hide) : widgetItems(r.q("id"), hide);
                return result(method, widgets(page(items, start, length), r.q("id")));
            }
            case "SearchBookInfo": case "SearchMagazineInfo": case "SearchDisneyInfo": case "SearchNovelInfo": {
                String type = method.substring(6, method.length() - 4).toLowerCase();
                List<Map<String, Object>> out = new ArrayList<>();
                int i = 0;
                for (Map<String, Object> it : page(d.search(type, r.q("keyword"), hide), start, length)) {
                    Map<String, Object> w = widget(it, "search", i++, false);
                    w.put("Subwidgets", "");
                    out.add(w);
                }
                return result(method, out);
            }
            case "GetMetaBookInfos": case "GetMetaMagazineInfos": case "GetMetaMagazineIssueInfos": {
                String key = r.q("searchKey") == null ? r.q("keyword") : r.q("searchKey");
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> it : page(d.search(method.contains("Book") ? "book" : "magazine", key, hide), start, length)) {
                    out.add(issue(it, u));
                }
                return result(method, out);
            }
            case "GetBookInfos": case "GetMagazineIssueInfos": case "GetMagazineInfosEx": case "GetBookRelate":
                return result(method, issues(r, u, method));
            case "GetBookPages":
                return result(method, Content.pageList(Routes.need(str(r.json, "bookCode") == null ? code(r.json) : str(r.json, "bookCode"))));
            case "GetItemReview": {
                String c = code(r.json);
                List<Map<String, Object>> rs = new ArrayList<>();
                for (Map<String, Object> m : page(d.reviewsOf(c), start, length)) {
                    rs.add(map("Reviewer", Data.shownName(m), "ReviewText", str(m, "text"), "Rating", (float) num(m, "rating"),
                            "Subject", str(m, "subject"), "ReviewDate", str(m, "date"), "UserId", str(m, "user"),
                            "MelnevexVeriflyPurchase", Routes.isOwnedBy(str(m, "user"), c)));
                }
                return result(method, map("start", start, "length", length, "totalReviewAvailable", d.reviewsOf(c).size(), "Reviews", rs));
            }
            case "GetItemRating": {
                Map<String, Object> rt = Routes.rating(Routes.need(code(r.json)));
                return result(method, map("Rating", rt.get("overallRating"), "TotalReview", rt.get("numberOfReview"),
                        "Rate1", rt.get("rate1"), "Rate2", rt.get("rate2"), "Rate3", rt.get("rate3"), "Rate4", rt.get("rate4"), "Rate5", rt.get("rate5")));
            }
            case "SubmitItemReview": {
                if (u == null) throw new Fail(401, "Please sign in");
                Map<String, Object> rv = (Map<String, Object>) r.json.get("review");
                Routes.need(code(r.json));
                d.addReview(code(r.json), u.username, Data.displayName(u), Math.max(1, Math.min(5, num(rv, "Rating"))), str(rv, "Subject"), str(rv, "ReviewText"));
                return result(method, true);
            }
            case "SubmitItemMessage": {
                if (u == null) throw new Fail(401, "Please sign in");
                Map<String, Object> m = (Map<String, Object>) r.json.get("message");
                d.addChat(code(r.json), u.username, Data.displayName(u), str(m, "Subject"), str(m, "MessageText"));
                return result(method, true);
            }
            case "GetItemMessage": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> m : page(d.chatsOf(code(r.json)), start, length)) {
                    out.add(map("CreateDate", str(m, "date"), "ItemName", code(r.json), "MessageText", str(m, "text"),
                            "Messager", Data.shownName(m), "Subject", str(m, "subject"), "UserId", 0, "UserType", 0,
                            "MelnevexVeriflyPurchase", Routes.isOwnedBy(str(m, "user"), code(r.json))));
                }
                return result(method, out);
            }
            case "IsUserWishBook": case "IsUserWishmagazine":
                return result(method, u != null && u.wishes.contains(code(r.json)));
            case "GetUserWishBookInfo": case "GetUserWishMagazineInfo": {
                if (u == null) throw new Fail(401, "Please sign in");
                boolean mag = method.contains("Magazine");
                List<Map<String, Object>> items = new ArrayList<>();
                for (String c : u.wishes) {
                    Map<String, Object> it = d.item(c);
                    if (it != null && mag == "magazine".equals(Routes.kind(it))) items.add(it);
                }
                return result(method, widgets(page(items, start, length), "wish"));
            }
            case "GetUserFollowInfo": {
                List<Map<String, Object>> out = new ArrayList<>();
                // Follows are kept as "<kind>:<numeric id>"; the app's GetUserFollowInfo reads Id, Code
                // ("<id>.BookCategory" ...), Name and Type (1 book category, 2 magazine category, 3 author, 4 publisher).
                if (u != null) for (String f : u.follows) {
                    String[] kv = f.split(":");
                    int type = FOLLOW_KINDS.indexOf(kv[0]) + 1;
                    if (type == 0 || !kv[1].matches("\\d+")) continue;
                    int id = Integer.parseInt(kv[1]);
                    String list = type <= 2 ? "categories" : kv[0] + "s";
                    out.add(map("Id", id, "Code", id + "." + FOLLOW_CODES.get(type - 1), "Name", d.name(list, id), "Type", type));
                }
                return result(method, out);
            }
            case "GetPromotionInfo": {
                List<Map<String, Object>> out = new ArrayList<>();
                // the free items' promotion runs to the end of this month, in the pattern PromotionView reads
                String expires = java.time.YearMonth.now().atEndOfMonth().atTime(23, 59, 59)
                        .format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
                for (Map<String, Object> it : page(d.select(null, false, d::free), start, length)) {
                    out.add(map("PromotionId", Data.numericId(it), "Title", "Free: " + title(it), "SubTitle", str(it, "description"),
                            "Detail", str(it, "description"), "ImageUrl", image(it), "LinkUrl", Routes.detailUrl(APP.get(), it),
                            "AppCode", "app", "OrderId", out.size(), "ImageWidth", 120, "ImageHeight", 160, "Subject", title(it),
                            "CreatDate", str(it, "date"), "ExpiredDate", expires));
                }
                return result(method, out);
            }
            case "GetSubscriptionOptions":
                return result(method, Collections.emptyList());
            case "GetItemURL": {
                String code = code(r.json).isEmpty() ? r.q("itemCode") : code(r.json);
                // a magazine's head code stands for its newest issue
                List<Map<String, Object>> heads = code == null ? Collections.emptyList() : d().issues(code);
                Map<String, Object> it = d().item(code) == null && !heads.isEmpty() ? heads.get(0) : Routes.need(code);
                return Resp.json(200, map("GetItemURLResult", Content.itemUrl(it), "d", Content.itemUrl(it)));
            }
            default:
                return bookservice(r);
        }
    }

    static List<Map<String, Object>> issues(Req r, User u, String method) {
        Data d = d();
        Object codes = r.json.get("bookCodes");
        if (codes == null) codes = r.json.get("magazineIssueCodes");
        if (codes == null) codes = r.json.get("magazineCodes");
        List<Map<String, Object>> out = new ArrayList<>();
        if ("GetBookRelate".equals(method)) {
            Map<String, Object> it = Routes.need(code(r.json));
            for (Map<String, Object> i : d.select(str(it, "type"), false, x -> x != it && num(x, "category") == num(it, "category"))) {
                out.add(issue(i, u));
            }
            return out;
        }
        if (codes instanceof List) {
            for (Object c : (List<Object>) codes) {
                Map<String, Object> it = d.item(String.valueOf(c));
                if (it == null && "GetMagazineInfosEx".equals(method) && !d.issues(String.valueOf(c)).isEmpty()) {
                    List<Map<String, Object>> iss = d.issues(String.valueOf(c));
                    Map<String, Object> m = issue(iss.get(0), u);
                    m.putAll(map("Name", str(iss.get(0), "title"), "Code", String.valueOf(c), "Description", str(iss.get(0), "description"),
                            "LatestIssue", issue(iss.get(0), u), "MagazineIssueCount", iss.size(), "RealPrice", num(iss.get(0), "price"),
                            "RealPriceCurrency", "THB", "Subscriptions", Collections.emptyList(), "AutoSubscriptions", Collections.emptyList()));
                    out.add(m);
                } else if (it != null) {
                    out.add(issue(it, u));
                }
            }
        }
        return out;
    }

    // ---------- bookservice (AccountApiClient) ----------

    /** Follow kinds in the order of the app's follow types 1 to 4, and the code suffix of each. */
    static final List<String> FOLLOW_KINDS = java.util.Arrays.asList("bookcategory", "magazinecategory", "author", "publisher");
    static final List<String> FOLLOW_CODES = java.util.Arrays.asList("BookCategory", "MagazineCategory", "Author", "Publisher");

    /** The answer that PaysbuyParser reads ("d": Success, ReferencCode, ApproveCode, ErrorMessage). */
    static Map<String, Object> paysbuy(boolean ok, String error) {
        Map<String, Object> m = map("Success", ok, "ReferencCode", ok ? "F" + System.nanoTime() : "", "ApproveCode", ok ? "FREE" : "");
        if (error != null) m.put("ErrorMessage", error);
        return m;
    }

    static Resp dResp(Object v) {
        return Resp.json(200, map("d", v));
    }

    static Map<String, Object> status(boolean ok, String message) {
        return map("IsSuccess", ok, "Message", message, "ResultCode", ok ? 0 : 1, "MessageKey", ok ? "success" : "error");
    }

    static Map<String, Object> wishInfo(boolean ok, String message, boolean follow) {
        return map("__type", "UserWishListInfo", "ResultCode", ok ? 0 : 1, "Message", message, "AttachData", "", "AttachData2", "",
                "IsFollow", follow);
    }

    /** The bookservice caller: the session cookie set at login, or a tokenkey / accountName / tokenContext in the body. */
    static User sessionUser(Req r) {
        String cookie = r.header("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";\\s*")) {
                if (c.startsWith("stubsession=")) {
                    Integer id = d().sessions.get(c.substring("stubsession=".length()));
                    if (id != null) return d().users.get(id);
                }
            }
        }
        String key = str(r.json, "tokenkey");
        if (key != null && d().sessions.containsKey(key)) return d().users.get(d().sessions.get(key));
        // PaysbuyClient's check-outs go out with no session (JsonPostTask with a null session): the body's accountName
        // is the user id
        String account = str(r.json, "accountName");
        if (account != null && account.matches("\\d+")) return d().users.get(Integer.valueOf(account));
        return storeUser(r);
    }

    static User needSession(Req r) {
        User u = sessionUser(r);
        if (u == null) throw new Fail(401, "Session expired");
        return u;
    }

    static Resp bookservice(Req r) throws Exception {
        Data d = d();
        String method = r.s(0);
        switch (method) {
            case "RequestSessionID":
            case "GetSalt": {
                String salt = UUID.randomUUID().toString().replace("-", "");
                d.issuedSalts.add(salt);
                return dResp(salt);
            }
            case "AccountAuthentication": {
                String salt = null;
                User u = null;
                for (String s : d.issuedSalts) {
                    u = d.checkHashed(str(r.json, "username"), str(r.json, "hashedPassword"), Collections.singleton(s));
                    if (u != null) {
                        salt = s;
                        break;
                    }
                }
                if (u == null) return dResp(map("IsSuccess", false, "Message", "Invalid username or password", "IsTestAccount", false));
                d.sessions.put(salt, u.id);
                Resp resp = dResp(map("IsSuccess", true, "Message", "Login success", "IsTestAccount", u.test,
                        "FirstName", u.firstName, "LastName", u.lastName, "Result", salt, "UserId", u.id));
                resp.headers.put("Set-Cookie", "stubsession=" + salt + "; Path=/");
                return resp;
            }
            case "RestoreSession":
            case "RefreshToken": {
                String key = str(r.json, "tokenkey");
                return dResp(key != null && d.sessions.containsKey(key) ? key : "null");
            }
            case "AccountLogout": {
                User u = sessionUser(r);
                if (u != null) d.sessions.values().removeIf(id -> id == u.id);
                return dResp(status(true, "Signed out"));
            }
            case "RegisterNewAccount": {
                String name = str(r.json, "username");
                if (name == null || !name.contains("@")) return dResp(status(false, "Please enter a valid e-mail address"));
                if (d.byName(name) != null) return dResp(status(false, "This e-mail address is already registered"));
                if (str(r.json, "password") == null || str(r.json, "password").length() < 6) return dResp(status(false, "Password too short"));
                d.register(name, str(r.json, "password"), str(r.json, "firstname"), str(r.json, "lastname"));
                return dResp(status(true, "Account created"));
            }
            case "RequestPasswordResetEmail":
                return dResp(d.byName(str(r.json, "username")) != null ? status(true, "Reset e-mail sent")
                        : status(false, "No account with this e-mail address"));
            case "ChangePassword": {
                User u = needSession(r);
                User check = d.checkHashed(u.username, str(r.json, "hashedOldPassword"), d.issuedSalts);
                if (check == null) return dResp(status(false, "Old password is wrong"));
                u.password = str(r.json, "newpassword");
                return dResp(status(true, "Password changed"));
            }
            case "GetAccountAuthenticationMethod":
                return dResp(map("Method", 0, "Salt", "", "IsSuccess", true));
            case "GetAccountInfo": {
                User u = needSession(r);
                return dResp(map("Email", u.username, "FirstName", u.firstName, "LastName", u.lastName, "IsTest", u.test,
                        "RegisDate", "2026/01/01", "UserId", u.id));
            }
            case "GetBookInfos":
            case "GetMagazineIssueInfos": {
                User u = sessionUser(r);
                List<Map<String, Object>> out = issues(r, u, method);
                return Resp.json(200, map("d", out, method + "Result", out));
            }
            case "GetMagazineInfos": case "GetMagazineInfosEx": case "GetMetaBookInfos": case "GetMetaMagazineInfos":
            case "GetMetaMagazineIssueInfos": {
                Resp inner = store(withMethod(r, method.equals("GetMagazineInfos") ? "GetMagazineInfosEx" : method));
                Map<String, Object> m = Data.JSON.readValue(inner.body, Map.class);
                return dResp(m.values().iterator().next());
            }
            case "GetBookPages":
                return dResp(Content.pageList(Routes.need(str(r.json, "magazineIssueCode"))));
            case "GetAssetFiles":
            case "TestGetAssetFiles":
                return dResp(Content.assetFiles(r, sessionUser(r)));
            case "SubmitUserWishBook": case "SubmitUserWishMagazine": {
                User u = needSession(r);
                Routes.need(code(r.json));
                boolean added = u.wishes.add(code(r.json));
                return dResp(wishInfo(true, added ? "Added to wish list" : "Already in wish list", true));
            }
            case "RemoveUserWishBook": case "RemoveUserWishMagazine": {
                User u = needSession(r);
                boolean removed = u.wishes.remove(code(r.json));
                return dResp(wishInfo(removed, removed ? "Removed from wish list" : "Not in wish list", false));
            }
            case "SubmitUserFollowBookCategory": case "SubmitUserFollowMagazineCategory": case "SubmitUserFollowAuthor":
            case "SubmitUserFollowPublisher": case "UnFollowBookCategory": case "UnFollowMagazineCategory": case "UnFollowAuthor":
            case "UnFollowPublisher": {
                User u = needSession(r);
                // The app sends the followed thing's code ("12.item_of_categories_book", "11.author..."): its
                // numeric prefix is the id.
                String code = r.json.get("code") != null ? String.valueOf(r.json.get("code")) : firstValue(r.json);
                // a magazine's publisher goes through the magazine category call: its code names it
                String kind = code.contains(".publisher") ? "publisher" : code.contains(".author") ? "author"
                        : method.replaceFirst("^(SubmitUserFollow|UnFollow)", "").toLowerCase();
                String target = kind + ":" + code.replaceFirst("^(\\d+).*$", "$1");
                boolean follow = method.startsWith("Submit");
                if (follow) u.follows.add(target);
                else u.follows.remove(target);
                return dResp(wishInfo(true, follow ? "Following" : "Not following", follow));
            }
            case "GetSyncLastPageInfo": {
                User u = needSession(r);
                Map<String, Object> lp = u.lastPages.get(str(r.json, "issueCode"));
                int idx = lp == null ? 0 : num(lp, "lastPageIndex");
                String date = lp == null ? "" : str(lp, "syncLastDate");
                return dResp(map("bookCode", str(r.json, "issueCode"), "lastPageIndex", idx, "syncLastDate", date, "type", "book",
                        "BookCode", str(r.json, "issueCode"), "LastPageIndex", idx, "SyncLastDate", date));
            }
            case "SubmitSyncLastPage": {
                User u = needSession(r);
                u.lastPages.put(str(r.json, "issueCode"), map("lastPageIndex", num(r.json, "pageIndex"), "syncLastDate", Data.now()));
                return dResp(wishInfo(true, "Saved", false));
            }
            case "GetSyncBookMarkInfo": {
                User u = needSession(r);
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> b : u.bookmarks) {
                    if (str(r.json, "issueCode").equals(str(b, "bookCode"))) out.add(b);
                }
                return dResp(out);
            }
            case "SubmitSyncBookMark": {
                User u = needSession(r);
                u.bookmarks.add(map("bookMarkId", u.nextBookmark++, "bookCode", str(r.json, "issueCode"), "pageIndex", num(r.json, "pageIndex"),
                        "chapterIndex", num(r.json, "chapterIndex"), "amountPage", num(r.json, "amountPage"), "markName", str(r.json, "markName"),
                        "type", "book", "lastPageIndex", num(r.json, "pageIndex"), "syncLastDate", Data.now()));
                return dResp(wishInfo(true, "Saved", false));
            }
            case "RemoveUserSyncBookMark": {
                User u = needSession(r);
                boolean removed = u.bookmarks.removeIf(b -> num(b, "bookMarkId") == num(r.json, "bookMarkId"));
                return dResp(wishInfo(removed, removed ? "Removed" : "No such bookmark", false));
            }
            case "CheckOutFreeBooksEx": {
                // PaysbuyClient's check-out of free items: each free item is added to the library; a paid one fails.
                User u = needSession(r);
                List<String> got = new ArrayList<>();
                Object items = r.json.get("items");
                if (items instanceof List) for (Object o : (List<Object>) items) {
                    Map<String, Object> it = o instanceof Map ? d.item(str((Map<String, Object>) o, "Code")) : null;
                    if (it == null || !d.free(it)) return dResp(paysbuy(false, "Not a free item"));
                    d.grant(u, str(it, "code"));
                    got.add(str(it, "code"));
                }
                return dResp(paysbuy(!got.isEmpty(), got.isEmpty() ? "No items" : null));
            }
            case "PayWithPaysbuyEx":
                needSession(r);
                return dResp(paysbuy(false, "Payment was not completed"));
            case "RedeemProduct":
            case "RedeemCode": {
                User u = needSession(r);
                String code = redeemCode(r.json);
                if (code == null) {
                    // A store receipt is never verified here: the purchase stays unpaid.
                    return dResp(map("IsSuccess", false, "Message", "Purchase could not be verified", "ResultCode", 2));
                }
                String[] why = new String[1];
                Map<String, Object> it = d.redeem(u, code, why);
                if (it == null) return dResp(map("IsSuccess", false, "Message", why[0], "ResultCode", 1));
                return dResp(map("IsSuccess", true, "Message", "Redeemed " + title(it), "ResultCode", 0,
                        "ProductCode", Collections.singletonList(map("ProductCode", str(it, "code"), "Code", str(it, "code"),
                                "ProductType", Routes.kind(it), "Title", title(it)))));
            }
            case "CanPurchaseProduct": {
                User u = needSession(r);
                String c = str(r.json, "productCode") != null ? str(r.json, "productCode") : code(r.json);
                boolean owned = u.owned.containsKey(c);
                return dResp(status(!owned, owned ? "Already purchased" : "Can purchase"));
            }
            case "CanPurchaseProductGooglePlay": {
                // the check before Play billing opens: appID is the Play product id of an item or a magazine's plan ("stub.<code>")
                User u = needSession(r);
                String sku = str(r.json, "appID");
                Map<String, Object> it = d.purchasable(sku == null ? null : sku.replaceFirst("^stub\\.", ""));
                if (it == null) return dResp(status(false, "Unknown product"));
                boolean owned = u.owned.containsKey(str(it, "code"));
                return dResp(status(!owned, owned ? "Already purchased" : "Can purchase"));
            }
            case "GetUserSubscriptions":
            case "GetPriceInfos":
            case "GetSubscriptionOptions":
                return dResp(Collections.emptyList());
            case "GetCurrentSubscription":
                return dResp(map("IsSuccess", false, "Message", "No subscription", "ResultCode", 1));
            case "RegisterAPNS":
                return dResp(status(true, "Registered"));
            case "MobileRequestOnetimePassword":
            case "MobileDetectClientInfo":
            case "BindThe1Card":
                // Carrier billing and loyalty cards are not available: answered as not paid / not bound.
                return dResp(status(false, "Service not available"));
            case "GetItemURL":
                return store(r);
            default:
                return null;
        }
    }

    /**
     * The code of a redeem call: a "redeemCode" / "code" field, or the redeem dialog's "1.0;promotion;code" text, sent
     * plain or as a Base64 transactionReceipt (productType "Redeem"). Null for a store purchase receipt.
     */
    static String redeemCode(Map<String, Object> json) {
        for (String k : new String[]{"redeemCode", "code", "param", "transactionReceipt"}) {
            String v = str(json, k);
            if (v == null) continue;
            if ("transactionReceipt".equals(k)) {
                try {
                    v = new String(java.util.Base64.getMimeDecoder().decode(v), java.nio.charset.StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    return null;
                }
                if (!v.startsWith("1.0;")) return null;
            }
            return v.startsWith("1.0;") ? v.substring(v.lastIndexOf(';') + 1) : v;
        }
        return null;
    }

    static String firstValue(Map<String, Object> json) {
        for (Map.Entry<String, Object> e : json.entrySet()) {
            if (!"optionalParams".equals(e.getKey()) && !"tokenContext".equals(e.getKey()) && e.getValue() != null) return e.getValue().toString();
        }
        return "";
    }

    static Req withMethod(Req r, String method) {
        Req copy = new Req();
        copy.ex = r.ex;
        copy.method = r.method;
        copy.prefix = "store";
        copy.seg = Collections.singletonList(method);
        copy.path = method;
        copy.query = r.query;
        copy.json = r.json;
        copy.body = r.body;
        return copy;
    }
}
