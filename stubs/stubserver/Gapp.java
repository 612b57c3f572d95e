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

    private Gapp() {
    }

    static void reset() {
        COLLECTIONS.clear();
        ACTIVITIES.clear();
    }

    /** store.example/store/sms.php?trans_id=...: no SMS payment is ever confirmed here. */
    static Resp sms(Req r) {
        return Resp.text(200, "0");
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
                "cover", Routes.image(it), "hero", Routes.image(it), "price", num(it, "price"), "price_unit", "THB",
                "sync_size", Content.sizeOf(it), "sync_time", str(it, "date"), "description", str(it, "description"),
                "format", "pdf".equals(str(it, "format")) ? "magazine" : "book", "store_url", url("gapp/lanes/" + code),
                "store_priority", 0, "published_time", str(it, "date"));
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
                User u = user(r);
                boolean ok = d().free(it) || u.owned.containsKey(str(it, "code"));
                return Resp.json(200, map("isbn", str(it, "code"), "permission", ok ? 1 : 0, "allowed", ok));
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
            return Resp.json(200, map("title", title(it), "url", url("gapp/lanes/" + str(it, "code") + "/"), "isbn", str(it, "code")));
        }
        if (p.equals("content/sign")) {
            Map<String, Object> it = Routes.need(r.q("isbn"));
            if (!d().free(it) && !u.owned.containsKey(str(it, "code"))) return Resp.json(403, map("error", "Not purchased"));
            String loc = r.q("url") == null ? "index.json" : r.q("url");
            String file = loc.startsWith("http") ? loc.replaceFirst("^.*/lanes/[^/]+/", "") : loc.replaceFirst("^/", "");
            byte[] body = laneBytes(it, file);
            if (body == null) return Resp.json(404, map("error", "No such file"));
            return Resp.json(200, map("url", url("gapp/lanes/" + str(it, "code") + "/" + file), "size", body.length));
        }
        if (p.equals("activities")) {
            Object body = r.body.trim().isEmpty() ? null : Data.JSON.readValue(r.body, Object.class);
            ACTIVITIES.computeIfAbsent(u.id, k -> new ArrayList<>()).add(body);
            return Resp.text(200, "ok");
        }
        if (s.size() >= 1 && "collections".equals(s.get(0))) {
            Map<String, Map<String, Object>> cols = COLLECTIONS.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
            if (s.size() == 1 && "POST".equals(r.method)) {
                String id = String.valueOf(cols.size() + 1);
                Map<String, Object> c = map("id", id, "name", r.q("name"));
                cols.put(id, c);
                return Resp.json(200, c);
            }
            if (s.size() == 1) return Resp.json(200, new ArrayList<>(cols.values()));
            if (!cols.containsKey(s.get(1))) return Resp.json(404, map("error", "No such collection"));
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> it : d().library(u, Gapp::isLane)) items.add(lane(it));
            return Resp.json(200, items);
        }
        return null;
    }

    static User refreshUser(Req r) {
        Data.Token t = d().refresh(r.q("refresh_token"));
        return t == null ? null : d().users.get(t.userId);
    }

    /** A lane's index (its pages) and its pages as small HTML articles. */
    static byte[] laneBytes(Map<String, Object> it, String file) throws Exception {
        int pages = Math.max(1, num(it, "pages"));
        if (file.isEmpty() || file.equals("index.json")) {
            List<Object> sections = new ArrayList<>();
            for (int i = 1; i <= pages; i++) {
                sections.add(map("name", "Page " + i, "title", "Page " + i, "url", "page" + i + ".html", "type", "article",
                        "img", Routes.image(it), "subs", new ArrayList<>()));
            }
            return Data.JSON.writeValueAsBytes(map("isbn", str(it, "code"), "title", title(it), "type", str(it, "type"),
                    "status", 1, "publisher_id", num(it, "publisher"), "publisher_name", d().name("publishers", num(it, "publisher")),
                    "sections", sections));
        }
        if (file.matches("page\\d+\\.html")) {
            int n = Integer.parseInt(file.replaceAll("\\D", ""));
            if (n < 1 || n > pages) return null;
            return ("<html><head><meta charset=\"utf-8\"><title>" + Content.esc(title(it)) + "</title></head><body><h1>"
                    + Content.esc(title(it)) + "</h1><h2>Page " + n + "</h2><p>" + Content.esc(str(it, "description"))
                    + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        if (file.equals("cover.png")) return Content.image(null, str(it, "code"));
        return null;
    }

    static Resp laneFile(Req r) throws Exception {
        int i = r.seg.indexOf("lanes");
        Map<String, Object> it = Routes.need(r.seg.get(i + 1));
        String file = String.join("/", r.seg.subList(i + 2, r.seg.size()));
        byte[] b = laneBytes(it, file);
        if (b == null) return null;
        String type = file.endsWith(".html") ? "text/html; charset=utf-8" : file.endsWith(".png") ? "image/png" : "application/json";
        return Resp.bytes(type, b);
    }
}
