/*
 * Part of the stub server (see StubServer): the gapp reader's API (the base URL of its ApiClient:
 * oauth/token, devices, codes/activate, content/sign, lanes, activities, collections) and its
 * store.example SMS purchase check. Lanes are the catalog's books and magazines; a lane's files are
 * served plain (the reader encodes them itself when it stores them). SMS payment answers unpaid.
 */
package stubserver;

import stubserver.Data.User;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.Data.num;
import static stubserver.Data.str;
import static stubserver.Routes.d;
import static stubserver.Routes.map;
import static stubserver.Routes.title;
import static stubserver.Routes.url;

@SuppressWarnings("unchecked")
final class Gapp {

    /** Per user: collection id -> {id, name, items}. */
    static final Map<Integer, Map<String, Map<String, Object>>> COLLECTIONS = new ConcurrentHashMap<>();
    static final Map<Integer, List<Object>> ACTIVITIES = new ConcurrentHashMap<>();
    /** Signed content urls handed out by content/sign: signature -> isbn/file. */
    static final Map<String, String> SIGNED = new ConcurrentHashMap<>();

    private Gapp() {
    }

    static void reset() {
        COLLECTIONS.clear();
        ACTIVITIES.clear();
        SIGNED.clear();
    }

    /** store.example/store/sms.php?trans_id=...: no SMS payment is ever confirmed here (an empty answer: unpaid). */
    static Resp sms(Req r) {
        return Resp.text(200, "");
    }

    static boolean isLane(Map<String, Object> it) {
        String t = str(it, "type");
        return !"audio".equals(t) && !"skilllane".equals(t);
    }

    static Map<String, Object> lane(Map<String, Object> it) {
        String code = str(it, "code");
        return map("isbn", code, "url", url("gapp/lanes/" + code + "/"), "title", title(it), "subtitle", str(it, "description"),
                "tag", str(it, "type"), "author", d().name("authors", num(it, "author")),
                "publisher", d().name("publishers", num(it, "publisher")), "publisher_id", num(it, "publisher"),
                "cover", "cover.png", "hero", "cover.png", "price", (float) num(it, "price"), "price_unit", "THB",
                "sync_size", Content.sizeOf(it), "sync_time", str(it, "date"), "description", str(it, "description"),
                "format", "pdf".equals(str(it, "format")) ? "magazine" : "book", "store_url", url("gapp/lanes/" + code),
                "store_priority", 0, "store_hero", "cover.png", "store_banner", "cover.png", "published_time", str(it, "date"));
    }

    static User user(Req r) {
        String t = r.token();
        User u = t == null ? null : d().byToken(t);
        if (u == null) throw new Fail(401, "Unauthorized");
        return u;
    }

    static Resp api(Req r) throws Exception {
        String p = r.path;
        List<String> s = r.seg;
        if (p.equals("oauth/token")) {
            User u = "refresh_token".equals(r.q("grant_type")) ? refreshUser(r) : d().login(r.q("username"), r.q("password"));
            if (u == null) return Resp.json(401, map("error", "invalid_grant", "error_description", "Wrong e-mail or password"));
            if (r.q("device_id") != null) u.devices.putIfAbsent(r.q("device_id"), Accounts.map2("deviceId", r.q("device_id"), "displayName", "reader"));
            Data.Token t = d().issue(u);
            return Resp.json(200, map("user_id", String.valueOf(u.id), "display_name", (u.firstName + " " + u.lastName).trim(),
                    "access_token", t.access, "refresh_token", t.refresh, "expires_in", Data.TOKEN_SECONDS,
                    "expired_at", t.expires / 1000));
        }
        if (s.size() >= 2 && "lanes".equals(s.get(0))) {
            Map<String, Object> it = Routes.need(s.get(1));
            if (s.size() == 2) return Resp.json(200, lane(it));
            if ("permission".equals(s.get(2))) {
                String t = r.token();
                User u = t == null ? null : d().byToken(t);
                if (t != null && u == null) throw new Fail(401, "Unauthorized");
                boolean owned = u != null && u.owned.containsKey(str(it, "code"));
                return Resp.json(200, map("free", d().free(it), "permission", owned ? "purchased" : ""));
            }
            return laneFile(r);
        }
        if (p.equals("lanes")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> it : d().select(null, false, Gapp::isLane)) out.add(lane(it));
            return Resp.json(200, out);
        }
        User u = user(r);
        if (s.size() == 2 && "devices".equals(s.get(0)) && "DELETE".equals(r.method)) {
            boolean removed = u.devices.remove(s.get(1)) != null;
            return removed ? Resp.json(200, map("status", "ok")) : Resp.json(404, map("error", "No such device"));
        }
        if (p.equals("codes/activate")) {
            Map<String, Object> codes = (Map<String, Object>) d().catalog.get("redeemCodes");
            String code = r.q("code") == null ? "" : r.q("code").trim().toUpperCase();
            if (!codes.containsKey(code) || !isLane(d().item(String.valueOf(codes.get(code))))) {
                return Resp.json(406, map("error", "This code is not accepted"));
            }
            String[] why = new String[1];
            Map<String, Object> it = d().redeem(u, code, why);
            if (it == null) return Resp.json(405, map("error", why[0]));
            return Resp.json(200, map("title", title(it), "url", url("gapp/lanes/" + str(it, "code") + "/page1.html"), "isbn", str(it, "code")));
        }
        if (p.equals("content/sign")) {
            Map<String, Object> it = Routes.need(r.q("isbn"));
            if (!d().free(it) && !u.owned.containsKey(str(it, "code"))) return Resp.json(403, map("error", "Not purchased"));
            String loc = r.q("url") == null ? "index.json" : r.q("url");
            String file = loc.startsWith("http") ? loc.replaceFirst("^.*/lanes/[^/]+/", "") : loc.replaceFirst("^/", "");
            byte[] body = laneBytes(it, file);
            if (body == null) return Resp.json(404, map("error", "No such file"));
            String sig = java.util.UUID.randomUUID().toString();
            SIGNED.put(sig, str(it, "code") + "/" + file);
            return Resp.json(200, map("url", url("gapp/lanes/" + str(it, "code") + "/" + file + "?sig=" + sig), "size", body.length));
        }
        if (p.equals("activities")) {
            Object body = r.body.trim().isEmpty() ? new ArrayList<>() : Data.JSON.readValue(r.body, Object.class);
            for (Object o : body instanceof List ? (List<Object>) body : Collections.singletonList(body)) {
                if (o instanceof Map) apply(u, (Map<String, Object>) o);
            }
            return Resp.text(200, "ok");
        }
        if (s.size() >= 1 && "collections".equals(s.get(0))) {
            Map<String, Map<String, Object>> cols = COLLECTIONS.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
            if (s.size() == 1 && "POST".equals(r.method)) {
                int id = cols.size() + 1;
                Map<String, Object> c = map("id", id, "name", r.q("name"));
                cols.put(String.valueOf(id), c);
                return Resp.json(200, c);
            }
            if (s.size() == 1) {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> c : cols.values()) out.add(map("id", c.get("id"), "name", c.get("name")));
                return Resp.json(200, out);
            }
            if (!cols.containsKey(s.get(1))) return Resp.json(404, map("error", "No such collection"));
            return Resp.json(200, collectionItems(u, s.get(1)));
        }
        return null;
    }

    /** One synced action: reading positions and bookmarks go to the user's sync state, collection changes to the collection. */
    static void apply(User u, Map<String, Object> a) {
        ACTIVITIES.computeIfAbsent(u.id, k -> new ArrayList<>()).add(a);
        String isbn = str(a, "isbn");
        switch (String.valueOf(a.get("action"))) {
            case "save_recent_position":
                u.lastPages.put(isbn, map("bookCode", isbn, "type", str(a, "section"), "lastPageIndex", num(a, "position"), "syncLastDate", Data.now()));
                break;
            case "clear_recent_position":
                u.lastPages.remove(isbn);
                break;
            case "add_bookmark":
                u.bookmarks.add(map("bookMarkId", u.nextBookmark++, "bookCode", isbn, "markName", str(a, "text"), "type", str(a, "section"),
                        "pageIndex", num(a, "position"), "syncLastDate", Data.now()));
                break;
            case "remove_bookmark":
                u.bookmarks.removeIf(b -> isbn.equals(str(b, "bookCode")) && String.valueOf(a.get("section")).equals(str(b, "type"))
                        && num(a, "position") == num(b, "pageIndex"));
                break;
            case "add_collection_item":
            case "remove_collection_item": {
                Map<String, Object> c = COLLECTIONS.computeIfAbsent(u.id, k -> new LinkedHashMap<>()).get(str(a, "collection_id"));
                if (c == null) break;
                List<String> items = (List<String>) c.computeIfAbsent("items", k -> new ArrayList<String>());
                items.remove(isbn);
                if (String.valueOf(a.get("action")).startsWith("add")) items.add(isbn);
                break;
            }
            default:
                break;
        }
    }

    /** A collection's lanes: those added to it; the first (home) collection also holds every lane the user owns. */
    static List<Object> collectionItems(User u, String id) {
        Map<String, Object> c = COLLECTIONS.get(u.id).get(id);
        List<String> codes = new ArrayList<>((List<String>) c.getOrDefault("items", new ArrayList<String>()));
        if ("1".equals(id)) {
            for (Map<String, Object> it : d().library(u, Gapp::isLane)) if (!codes.contains(str(it, "code"))) codes.add(str(it, "code"));
        }
        List<Object> out = new ArrayList<>();
        for (String code : codes) {
            Map<String, Object> it = d().item(code);
            if (it != null) out.add(lane(it));
        }
        return out;
    }

    /**
     * The ixvavel-format download of melnevex (IxvavelDownloadService, IxvavelAlacarteRequestFactory):
     * .../<book|magazine|magazineissue>/<code>/download/lane/index gives the lane's index.json url,
     * .../download/lane/private?contentId=<section> a signed url of that section (LaneItem, LaneAsset).
     */
    static Resp ixvavel(Req r, User u) throws Exception {
        int i = r.seg.indexOf("download");
        Map<String, Object> it = Routes.need(r.seg.get(i - 1));
        if (u == null || (!d().free(it) && !u.owned.containsKey(str(it, "code")))) throw new Fail(403, "Not purchased");
        if ("index".equals(r.s(i + 2))) {
            return Routes.ok(map("laneIsbn", str(it, "code"), "assetUrl", url("gapp/lanes/" + str(it, "code") + "/index.json")));
        }
        String file = r.q("contentId") == null ? "" : r.q("contentId");
        if (laneBytes(it, file) == null) throw new Fail(404, "No such section: " + file);
        String sig = java.util.UUID.randomUUID().toString();
        SIGNED.put(sig, str(it, "code") + "/" + file);
        return Routes.ok(map("assetUrl", url("gapp/lanes/" + str(it, "code") + "/" + file + "?sig=" + sig)));
    }

    static User refreshUser(Req r) {
        Data.Token t = d().refresh(r.q("refresh_token"));
        return t == null ? null : d().users.get(t.userId);
    }

    /** A section is public when the lane is free or it is the first page; the others are read through content/sign. */
    static boolean isPublic(Map<String, Object> it, String file) {
        return d().free(it) || !file.matches("page\\d+\\.html") || "page1.html".equals(file);
    }

    /**
     * A lane's files: index.json (meta and sections, each page with the layout and media of the lane's catalog entry),
     * one HTML section per page with its image and stylesheet, the cover, and the entry's media (a .wav sound).
     */
    static byte[] laneBytes(Map<String, Object> it, String file) throws Exception {
        int pages = Math.max(1, num(it, "pages"));
        String author = d().name("authors", num(it, "author"));
        if (file.isEmpty() || file.equals("index.json")) {
            List<Object> sections = new ArrayList<>();
            for (int i = 1; i <= pages; i++) {
                sections.add(map("type", isPublic(it, "page" + i + ".html") ? "public" : "private", "name", "page" + i + ".html",
                        "title", "Page " + i, "subtitle", title(it), "layout", it.getOrDefault("layout", ""), "media", it.getOrDefault("media", ""),
                        "cover", "cover.png", "hero", it.containsKey("layout") ? "Images/page" + i + ".png" : "",
                        "author", author));
            }
            return Data.JSON.writeValueAsBytes(map("meta", map("isbn", str(it, "code"), "title", title(it), "subtitle", str(it, "description"),
                    "cover", "cover.png", "hero", "cover.png", "publisher_id", num(it, "publisher"),
                    "publisher", d().name("publishers", num(it, "publisher"))), "sections", sections));
        }
        if (file.matches("page\\d+\\.html")) {
            int n = Integer.parseInt(file.replaceAll("\\D", ""));
            if (n < 1 || n > pages) return null;
            return ("<html><head><meta charset=\"utf-8\"><title>" + Content.esc(title(it)) + "</title>"
                    + "<link rel=\"stylesheet\" href=\"Styles/book.css\"></head><body><h1 id=\"1\">" + Content.esc(title(it))
                    + "</h1><img src=\"Images/page" + n + ".png\"/><h2 id=\"2\">Page " + n + "</h2><p id=\"3\">"
                    + Content.esc(str(it, "description")) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        if (file.equals(str(it, "media")) && file.endsWith(".wav")) return Content.wav(1, true);
        if (file.equals("Styles/book.css")) return "body { font-family: serif; margin: 1em; } h1 { color: #224466; }".getBytes(StandardCharsets.UTF_8);
        if (file.equals("cover.png")) return Content.png(str(it, "code"));
        if (file.matches("Images/page\\d+\\.png")) return Content.png(str(it, "code") + file);
        return null;
    }

    static Resp laneFile(Req r) throws Exception {
        int i = r.seg.indexOf("lanes");
        Map<String, Object> it = Routes.need(r.seg.get(i + 1));
        String file = String.join("/", r.seg.subList(i + 2, r.seg.size()));
        String sig = r.q("sig");
        if (!isPublic(it, file) && (sig == null || !(str(it, "code") + "/" + file).equals(SIGNED.get(sig)))) {
            return Resp.json(403, map("error", "This section needs a signed url"));
        }
        byte[] b = laneBytes(it, file);
        if (b == null) return null;
        String type = file.endsWith(".html") ? "text/html; charset=utf-8" : file.endsWith(".png") ? "image/png"
                : file.endsWith(".css") ? "text/css" : file.endsWith(".wav") ? "audio/wav" : "application/json";
        return Resp.bytes(type, b);
    }
}
