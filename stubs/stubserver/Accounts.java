/*
 * Part of the stub server (see StubServer): the REST services keyed by user. accounts (sign-in,
 * register, refresh, profile, authorized devices), library-user (library, removal and restore,
 * collections, synced bookmarks and last pages, SkillLane), me-user and au-user (token exchange,
 * redeem, shelves, audio chapters and downloads), user-api (app.evtetix / app.library), and the
 * message service (inbox, unread count, read marks), and the purchase log service (the app's log entries).
 * Answers use the {"data": ..., "error": ...} envelope that ApiResponse and its kind read.
 */
package stubserver;

import stubserver.Data.Token;
import stubserver.Data.User;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.Data.num;
import static stubserver.Data.str;
import static stubserver.Routes.d;
import static stubserver.Routes.image;
import static stubserver.Routes.map;
import static stubserver.Routes.ok;
import static stubserver.Routes.requireUser;
import static stubserver.Routes.title;

@SuppressWarnings("unchecked")
final class Accounts {

    private Accounts() {
    }

    static Map<String, Object> token(Token t, User u) {
        return map("accessToken", t.access, "refreshToken", t.refresh, "accessTokenLifetimeInSeconds", (int) Data.TOKEN_SECONDS,
                "accessTokenExpiresDate", Instant.ofEpochMilli(t.expires).toString(), "userId", u.id, "melnevexNumericId", u.id,
                "melnevexMeUserId", u.id, "permissionLevel", 0, "flags", "", "facebookConnectActionDone", 0,
                "token", t.access, "expiresIn", (int) Data.TOKEN_SECONDS);
    }

    static Map<String, Object> profile(User u) {
        return map("id", u.id, "username", u.username, "name", u.firstName, "lastname", u.lastName, "email", u.username, "emailAddress", u.username,
                "firstName", u.firstName, "lastName", u.lastName, "displayName", (u.firstName + " " + u.lastName).trim(),
                "gender", "", "age", 0, "personalid", "", "memberTypeID", 0, "memberTypeName", "member",
                "melnevexNumericId", u.id, "isTestUser", u.test, "userId", u.id, "melnevexId", u.username);
    }

    static String username(Map<String, Object> json) {
        for (String k : new String[]{"username", "userName", "melnevexId", "emailAddress", "email", "login"}) {
            if (json.get(k) != null) return json.get(k).toString();
        }
        return null;
    }

    static Resp signIn(Req r) {
        User u = d().login(username(r.json), str(r.json, "password"));
        if (u == null) throw new Fail(401, "Invalid username or password");
        String device = str(r.json, "deviceId") != null ? str(r.json, "deviceId") : str(r.json, "machineId");
        // the device's id comes after its platform ("deva/<id>"); machinePlatform names the device
        String id = device == null ? null : device.substring(device.indexOf('/') + 1);
        if (id != null) u.devices.putIfAbsent(id, map2("deviceId", id, "displayName", str(r.json, "machinePlatform") != null ? str(r.json, "machinePlatform") : id));
        return ok(token(d().issue(u), u));
    }

    static Map<String, String> map2(String... kv) {
        Map<String, String> m = new java.util.LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static Resp refresh(Req r) {
        String rt = str(r.json, "refreshToken") != null ? str(r.json, "refreshToken") : r.q("refreshToken");
        Token t = rt == null ? null : d().refresh(rt);
        if (t == null) throw new Fail(401, "Refresh token is not valid");
        return ok(token(t, d().users.get(t.userId)));
    }

    static Resp register(Req r) {
        String name = username(r.json);
        String pw = str(r.json, "password");
        if (name == null || !name.contains("@")) throw new Fail(400, "Please enter a valid e-mail address");
        if (pw == null || pw.length() < 6) throw new Fail(400, "Password must have at least 6 characters");
        if (d().byName(name) != null) throw new Fail(409, "This e-mail address is already registered");
        User u = d().register(name, pw, str(r.json, "firstName"), str(r.json, "lastName"));
        return ok(map("code", 0, "message", "Account created", "userId", u.id));
    }

    static Resp devices(Req r, User u) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : u.devices.entrySet()) {
            // deviceKey and deviceType are the id and platform that the device's removal path names
            items.add(map("deviceId", e.getKey(), "id", e.getKey(), "displayName", e.getValue().get("displayName"),
                    "name", e.getValue().get("displayName"), "deviceName", e.getValue().get("displayName"), "deviceKey", e.getKey(),
                    "deviceType", "deva", "machinePlatform", "deva", "platform", "android"));
        }
        return ok(map("items", items, "action", null));
    }

    static Resp deviceAction(Req r, User u, String deviceId, String action) {
        if ("DELETE".equals(r.method) || "delete".equals(action) || "deauthorize".equals(action)) {
            boolean removed = u.devices.remove(deviceId) != null;
            return ok(map("isSuccess", removed, "code", removed ? 0 : 1, "message", removed ? "Device removed" : "No such device"));
        }
        String name = str(r.json, "displayName") != null ? str(r.json, "displayName") : deviceId;
        u.devices.put(deviceId, map2("deviceId", deviceId, "displayName", name));
        return ok(map("isSuccess", true, "code", 0, "message", "Device saved"));
    }

    // ---------- accounts ----------

    static Resp accounts(Req r) {
        String p = r.path;
        if (p.equals("auth") || p.equals("meauth/melnevex") || p.startsWith("meauth/melnevex/authorize") || p.equals("authorize")) {
            return signIn(r);
        }
        if (p.startsWith("auth/facebook")) throw new Fail(401, "Facebook sign-in is not available");
        if (p.equals("auth/refresh") || p.endsWith("accesstoken/refresh")) return refresh(r);
        if (p.endsWith("register")) return register(r);
        if (p.endsWith("requestresetmail") || p.equals("resetpassword")) {
            String name = r.after("melnevex") != null ? r.after("melnevex") : username(r.json);
            if (d().byName(name) == null) throw new Fail(404, "No account with this e-mail address");
            return ok(map("code", 0, "message", "Reset e-mail sent"));
        }
        if (p.startsWith("registerpush") || r.seg.contains("registerpush") || p.contains("gcm/deviceToken")) return Routes.accepted(r);
        User u = requireUser(r);
        if (p.endsWith("/profile")) {
            if ("PUT".equals(r.method) || "POST".equals(r.method)) {
                if (str(r.json, "name") != null) u.firstName = str(r.json, "name");
                if (str(r.json, "lastname") != null) u.lastName = str(r.json, "lastname");
            }
            return ok(profile(u));
        }
        if (p.endsWith("/flags")) return ok(map("isGlobalTester", u.test, "isTestUser", u.test, "canBuyClassicSubscription", false));
        if (p.endsWith("security/password")) {
            if (!u.password.equals(str(r.json, "oldPassword")) && !u.password.equals(str(r.json, "currentPassword"))
                    && !u.password.equals(str(r.json, "oldpassword"))) {
                throw new Fail(400, "Old password is wrong");
            }
            u.password = str(r.json, "newPassword") != null ? str(r.json, "newPassword") : str(r.json, "password");
            return ok(map("code", 0, "message", "Password changed", "isSuccess", true, "userMessage", "Password changed"));
        }
        if (p.toLowerCase().endsWith("authorizeddevices")) return devices(r, u);
        int i = r.seg.indexOf("authorizedDevice");
        if (i < 0) i = r.seg.indexOf("authorizeddevice");
        if (i >= 0 && r.seg.size() >= i + 3) return deviceAction(r, u, r.seg.get(i + 2), null);
        return null;
    }

    // ---------- library-user ----------

    static Map<String, Object> libraryItem(Map<String, Object> it, User u) {
        String type = str(it, "type");
        boolean epub = "epub".equals(str(it, "format"));
        List<Object> chapters = (List<Object>) it.get("chapters");
        boolean skill = "skilllane".equals(type);
        Instant end = expiry(it, u);
        // an audiobook's library code is its numeric audio id (the shelf reads it as a number)
        return map("id", Data.numericId(it), "code", "audio".equals(type) ? String.valueOf(Data.numericId(it)) : str(it, "code"),
                "itemCode", str(it, "code"), "name", title(it),
                "displayName", title(it), "title", title(it), "author", d().name("authors", num(it, "author")),
                "narrator", it.containsKey("narrator") ? str(it, "narrator") : "", "instructor", skill ? d().name("authors", num(it, "author")) : "",
                "headCode", it.containsKey("head") ? str(it, "head") : str(it, "code"), "issueDate", str(it, "date"),
                "purchaseDate", u.owned.get(str(it, "code")), "coverUrl", image(it), "coverImageUrl", image(it),
                "itemType", Routes.kind(it), "defaultFormat", epub ? "epub" : "audio".equals(type) ? "audio" : "pdf",
                "contentFormats", map("supportsPdf", "pdf".equals(str(it, "format")), "supportsEpub", epub, "supportsIxvavel", false),
                "contentRevision", revision(it), "hash", Integer.toHexString(str(it, "code").hashCode()), "isMatureContent", Data.flag(it, "mature"),
                "isRemove", u.removed.contains(str(it, "code")), "readDirection", 0, "path", skill ? "skilllane/course/" + str(it, "code") : "",
                "duration", chapters == null ? 0 : chapters.size() * Content.CHAPTER_SECONDS,
                "expired", expired(it, u), "expireInfo", expireInfo(end), "bookSeriesCode", null, "bookSeriesName", null, "bookSeriesOrder", 0,
                "audioId", Data.numericId(it), "chapters", chapters == null ? Collections.emptyList() : Content.chapters(it), "addedDate", u.owned.get(str(it, "code")),
                "permissionLevel", 0, "isReadNow", false, "loanDate", u.dueDates.containsKey(str(it, "code")) ? u.owned.get(str(it, "code")) : null,
                "dueDate", u.dueDates.get(str(it, "code")));
    }

    /** When the item runs out for the user: a loan's due date, else a course's end in the catalog (after its last day); null for never. */
    static Instant expiry(Map<String, Object> it, User u) {
        String due = u.dueDates.get(str(it, "code"));
        if (due != null) return Instant.parse(due);
        return it.containsKey("end") ? java.time.LocalDate.parse(str(it, "end")).plusDays(1).atStartOfDay(java.time.ZoneOffset.UTC).toInstant() : null;
    }

    static boolean expired(Map<String, Object> it, User u) {
        Instant end = expiry(it, u);
        return end != null && !end.isAfter(Instant.now());
    }

    /** The time left until the expiry, in the parts that the app's GetMagazineLibraryExpiredInfo reads; null for never. */
    static Map<String, Object> expireInfo(Instant end) {
        if (end == null) return null;
        long left = Math.max(0, end.toEpochMilli() - System.currentTimeMillis());
        return map("expireDate", end.toString(), "isExpire", left == 0, "days", (int) (left / 86400000), "hours", (int) (left / 3600000 % 24),
                "minutes", (int) (left / 60000 % 60), "seconds", (int) (left / 1000 % 60), "milliseconds", (int) (left % 1000));
    }

    /** An item's content revision: the catalog's, else 1. */
    static int revision(Map<String, Object> it) {
        return it.containsKey("revision") ? num(it, "revision") : 1;
    }

    static Resp libraryList(User u, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> it : d().library(u, i -> type == null || "all".equals(type) || type.equals(Routes.kind(i))
                || ("include".equals(type) && true))) {
            out.add(libraryItem(it, u));
        }
        // the whole library also lists what the reader removed (isRemove), which the device offers to restore
        for (String code : type == null ? u.removed : Collections.<String>emptySet()) {
            if (d().item(code) != null && u.owned.containsKey(code)) out.add(libraryItem(d().item(code), u));
        }
        return ok(map("items", out, "lastestSyncLibrary", Data.now()));
    }

    /**
     * One change to the reader's own shelves: a rename (oldCollectionName -> newCollectionName), or a row that the
     * device adds or deletes (action 2): a shelf itself (key "Default", kept with no key and type) or an item on it.
     */
    static void applyCollectionChange(User u, Map<String, Object> m) {
        if (m.containsKey("newCollectionName")) {
            for (Map<String, Object> row : u.collections) {
                if (str(m, "oldCollectionName") != null && str(m, "oldCollectionName").equals(str(row, "collectionName"))) {
                    row.put("collectionName", str(m, "newCollectionName"));
                }
            }
            return;
        }
        String name = str(m, "collectionName");
        String key = "Default".equals(str(m, "key")) ? null : str(m, "key");
        String type = "Default".equals(str(m, "itemType")) ? null : str(m, "itemType");
        boolean delete = "2".equals(str(m, "action"));
        u.collections.removeIf(row -> String.valueOf(name).equals(str(row, "collectionName"))
                && (delete && key == null || java.util.Objects.equals(key, str(row, "key"))));
        if (!delete) u.collections.add(map("collectionName", name, "itemType", type, "key", key, "syncTimeStamp", Data.now()));
    }

    static Resp library(Req r) throws Exception {
        User u = requireUser(r);
        if (r.path.contains("download/lane/")) return Gapp.ixvavel(r, u);
        List<String> s = r.seg;
        String p = r.path;
        if (p.endsWith("/flags")) return ok(map("isTestUser", u.test, "canBuyClassicSubscription", false));
        int li = s.indexOf("library");
        if (li >= 0 && !p.endsWith("sync/library")) {
            String next = li + 1 < s.size() ? s.get(li + 1) : "all";
            switch (next) {
                case "book": return libraryList(u, "book");
                case "magazine": return libraryList(u, "magazine");
                case "all": case "include": return libraryList(u, null);
                case "remove": {
                    List<Map<String, Object>> out = new ArrayList<>();
                    for (String c : u.removed) {
                        if (d().item(c) != null) out.add(libraryItem(d().item(c), u));
                    }
                    return ok(map("items", out, "lastestSyncLibrary", Data.now()));
                }
                default: {
                    Map<String, Object> it = Routes.need(next);
                    String code = str(it, "code");
                    if (!u.owned.containsKey(code)) throw new Fail(404, "Not in library");
                    if ("DELETE".equals(r.method)) u.removed.add(code);
                    else if ("PUT".equals(r.method) || "POST".equals(r.method)) u.removed.remove(code);
                    if (li + 2 < s.size() && "chapters".equals(s.get(li + 2))) return ok(map("items", Content.chapters(it)));
                    if (li + 2 < s.size() && "download".equals(s.get(li + 2))) return ok(Content.audioFiles(it));
                    return ok(map("value", true, "isSuccess", true, "item", libraryItem(it, u)));
                }
            }
        }
        if (!s.contains("collection") && (p.endsWith("initsync") || p.endsWith("sync/library") || p.endsWith("/sync"))) {
            // the device's removals and restores ("Items": key, isRemove) or, at its first sync, its removals ("RemovedItems": BookCode)
            Object list = r.json.get("Items") != null ? r.json.get("Items") : r.json.get("RemovedItems");
            List<Object> items = list instanceof List ? (List<Object>) list : Collections.emptyList();
            for (Object o : items) {
                if (!(o instanceof Map)) continue;
                Map<String, Object> m = (Map<String, Object>) o;
                Map<String, Object> it = d().item(str(m, "key") != null ? str(m, "key") : str(m, "BookCode"));
                String code = it == null ? null : str(it, "code");
                if (code == null || !u.owned.containsKey(code)) continue;
                if (m.containsKey("BookCode") || Boolean.TRUE.equals(m.get("isRemove"))) u.removed.add(code);
                else u.removed.remove(code);
            }
            return ok(map("value", true));
        }
        if (s.contains("revision")) return ok(map("value", revision(Routes.need(s.get(s.size() - 1)))));
        if (s.contains("collection")) {
            if (p.endsWith("collection/sync") || p.endsWith("rename/sync")) {
                Object items = r.json.get("items");
                if (items == null && r.body.trim().startsWith("[")) {
                    try {
                        items = Data.JSON.readValue(r.body, List.class);
                    } catch (Exception e) {
                        throw new Fail(400, "Bad collection list");
                    }
                }
                if (items instanceof List) {
                    for (Object o : (List<Object>) items) {
                        if (o instanceof Map) applyCollectionChange(u, (Map<String, Object>) o);
                    }
                }
                if (p.endsWith("rename/sync")) return ok(map("value", true));
            }
            return ok(map("items", u.collections));
        }
        int bi = s.indexOf("bookmark");
        if (bi >= 0) {
            String item = bi + 1 < s.size() ? s.get(bi + 1) : "";
            if ("DELETE".equals(r.method)) {
                u.bookmarks.removeIf(b -> String.valueOf(num(b, "bookMarkId")).equals(item));
                return ok(map("value", true));
            }
            if (bi + 2 < s.size()) {
                Map<String, Object> b = map("bookMarkId", u.nextBookmark++, "bookCode", item, "pageIndex", r.qi("pageIndex", 0),
                        "chapterIndex", r.qi("chapterIndex", 0), "amountPage", r.qi("amountPage", 0), "markName", r.q("markName"),
                        "mPageIndexName", r.q("mPageIndexName"), "type", r.q("type"), "lastPageIndex", r.qi("pageIndex", 0),
                        "syncLastDate", Data.now());
                if ("update".equals(s.get(bi + 2))) u.bookmarks.removeIf(x -> num(x, "bookMarkId") == r.qi("bookMarkId", -1));
                u.bookmarks.add(b);
                return ok(map("value", true));
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> b : u.bookmarks) {
                if (item.equals(str(b, "bookCode"))) out.add(b);
            }
            return ok(map("items", out));
        }
        int lp = s.indexOf("lastestpage");
        if (lp >= 0) {
            String item = s.get(lp + 1);
            int page = s.indexOf("page");
            if (page > lp) {
                u.lastPages.put(item, map("bookCode", item, "type", s.get(lp + 2), "lastPageIndex", Integer.parseInt(s.get(page + 1)),
                        "syncLastDate", Data.now()));
                return ok(map("code", 0, "message", "Saved"));
            }
            Map<String, Object> m = u.lastPages.get(item);
            return ok(m != null ? m : map("bookCode", item, "lastPageIndex", 0, "syncLastDate", "", "type", ""));
        }
        int sk = s.indexOf("course");
        if (s.contains("skilllane") && sk >= 0) {
            Map<String, Object> it = Routes.need(s.get(sk + 1));
            String code = str(it, "code");
            String last = s.get(s.size() - 1);
            if ("canpurchase".equals(last)) return ok(map("value", !u.owned.containsKey(code)));
            if ("free".equals(last)) {
                if (!d().free(it)) throw new Fail(402, "This course is not free");
                d().grant(u, code);
                return ok(map("code", 0, "message", "Added"));
            }
            if (!u.owned.containsKey(code)) throw new Fail(403, "Course not purchased");
            if (s.contains("chapter") && expired(it, u)) throw new Fail(403, "Course expired");
            if (s.contains("chapter")) return ok(Routes.streaming(it, Integer.parseInt(last), u));
            return ok(Routes.skillLane(app(r), it));
        }
        if (s.contains("skilllane")) {
            // Connecting a SkillLane account: remembered per user as a follow-like flag. "connect" answers the
            // sign-in page (data.value); the page hands a one-time code back through its redirect, which
            // "connect/confirm?token=" exchanges; "profile" answers the state, and each change answers "true".
            String page = "library-user/app/" + app(r) + "/user/" + u.id + "/skilllane/authorize";
            if (p.endsWith("disconnect")) u.follows.remove("skilllane:connected");
            else if (p.endsWith("connect/confirm")) {
                if (r.q("token") == null || !u.follows.remove("skilllane:code:" + r.q("token"))) throw new Fail(400, "Unknown SkillLane code");
                u.follows.add("skilllane:connected");
            } else if (p.endsWith("/connect")) {
                return ok(map("value", Routes.url(page)));
            } else if (p.endsWith("/authorize")) {
                String code = UUID.randomUUID().toString();
                u.follows.add("skilllane:code:" + code);
                Resp back = Resp.text(302, "");
                back.headers.put("Location", Routes.url(page + "/done?status=success&code=" + code));
                return back;
            } else if (p.endsWith("/authorize/done")) {
                return Resp.text(200, "SkillLane account connected");
            }
            boolean on = u.follows.contains("skilllane:connected");
            if (p.endsWith("/profile")) return ok(map("connect", on, "email", on ? u.username : ""));
            return ok(map("value", "true"));
        }
        if (p.contains("canPurchase") || p.contains("canpurchase")) {
            String c = r.q("purchaseCode") != null ? r.q("purchaseCode") : r.q("productCode");
            // a magazine's plan (subscriptionOptions) is checked by its code as an item is
            Map<String, Object> it = d().purchasable(c);
            boolean can = it != null && !u.owned.containsKey(str(it, "code"));
            // PaymentResultCore reads the check under "result"
            Map<String, Object> check = map("value", can, "isSuccess", can, "message", it == null ? "Unknown product" : can ? "Can purchase" : "This item is already purchased");
            return Resp.json(200, map("data", check, "result", check, "error", null, "isSuccess", true));
        }
        if (p.contains("preparepurchase")) return Routes.unpaid(r);
        if (p.contains("subscription")) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> sub : u.subscriptions) out.add(subscription(u, sub));
            return ok(map("items", out));
        }
        if (p.contains("promotion")) return ok(map("message", "Share to get this book", "isShared", false));
        return null;
    }

    /** A magazine subscription: the issues still to come are those bought less the ones since its start in the library. */
    static Map<String, Object> subscription(User u, Map<String, Object> sub) {
        String head = str(sub, "magazine");
        List<Map<String, Object>> issues = d().issues(head);
        int delivered = d().library(u, i -> head.equals(str(i, "head")) && str(i, "date").compareTo(str(sub, "date")) >= 0).size();
        boolean renews = Data.flag(sub, "autoRenewal");
        return map("magazineCode", head, "magazineName", issues.isEmpty() ? head : str(issues.get(0), "title"),
                "remainingIssueCount", Math.max(0, num(sub, "issues") - delivered), "renewSubId", renews ? 1 : 0,
                "isAutoRenewal", renews, "subscribeDate", str(sub, "date"),
                "lastUpdate", issues.isEmpty() ? str(sub, "date") : str(issues.get(0), "date"), "messageText", "", "isUnRenewSub", !renews);
    }

    /** The purchase log service: POST app/<app>/user/<id>/alacarte/userpurchaselog keeps the user's entry. */
    static Resp purchaseLog(Req r) {
        if (!"POST".equals(r.method) || !r.path.endsWith("alacarte/userpurchaselog")) return null;
        User u = requireUser(r);
        Map<String, Object> entry = new java.util.LinkedHashMap<>(r.json);
        entry.put("app", app(r));
        entry.put("received", Data.now());
        synchronized (u) {
            u.purchaseLogs.add(entry);
            return ok(map("isSuccess", true, "userMessage", "Log " + u.purchaseLogs.size() + " saved"));
        }
    }

    static String app(Req r) {
        return Routes.app(r);
    }

    // ---------- me-user / au-user ----------

    static Resp meUser(Req r) throws Exception {
        String p = r.path;
        if (p.equals("authorize") || p.startsWith("meauth/melnevex/authorize")) {
            // the store app authorizes a signed-in user's access token here (no password)
            String access = str(r.json, "accessToken");
            if (str(r.json, "password") != null || access == null) return signIn(r);
            User u = d().byToken(access);
            if (u == null) throw new Fail(401, "Access token is not valid");
            return ok(token(d().issue(u), u));
        }
        if (p.endsWith("accesstoken/refresh")) return refresh(r);
        if (p.startsWith("meauth/melnevex/user/") && p.endsWith("register")) return register(r);
        if (p.startsWith("meauth/melnevex/user/") && p.endsWith("resetpassword")) {
            if (d().byName(r.after("user")) == null) throw new Fail(404, "No account with this e-mail address");
            return ok(map("isSuccess", true, "userMessage", "Reset e-mail sent"));
        }
        if (p.contains("download/lane/")) return Gapp.ixvavel(r, requireUser(r));
        int bi = r.seg.indexOf("book");
        if (bi >= 0 && r.seg.size() > bi + 1 && "user".equals(r.s(0)) == false) {
            return Content.bookUrls(r, Routes.need(r.seg.get(bi + 1)));
        }
        int ai = r.seg.indexOf("audio");
        if (ai >= 0 && r.seg.size() > ai + 2 && !"user".equals(r.s(0))) {
            Map<String, Object> it = Routes.need(r.seg.get(ai + 1));
            if ("chapters".equals(r.seg.get(ai + 2))) return ok(map("items", Content.chapters(it)));
            // the chapters' keys go to a reader who owns the audiobook, until a loan of it runs out
            User owner = requireUser(r);
            if (!owner.owned.containsKey(str(it, "code")) || expired(it, owner)) throw new Fail(403, "Not in library or expired");
            return ok(Content.audioFiles(it));
        }
        int mi = r.seg.indexOf("magazineissue");
        if (mi >= 0 && r.seg.size() > mi + 1) return Content.bookUrls(r, Routes.need(r.seg.get(mi + 1)));
        User u = requireUser(r);
        if (p.endsWith("/redeem")) {
            String[] why = new String[1];
            String code = r.q("code") != null ? r.q("code") : r.q("redeemCode");
            Map<String, Object> it = d().redeem(u, code, why);
            if (it == null) throw new Fail(400, why[0]);
            return ok(map("isSuccess", true, "message", "Redeemed " + title(it), "productCode", str(it, "code"),
                    "item", libraryItem(it, u)));
        }
        if (p.endsWith("/userInfo") || p.endsWith("/" + u.id)) return ok(profile(u));
        if (p.endsWith("/isPaid") || p.contains("canPurchase") || p.contains("canusereferralcode")) return ok(map("value", false));
        if (p.endsWith("/plans") || p.contains("subscription")) return ok(map("items", Collections.emptyList()));
        int si = r.seg.indexOf("shelf");
        if (si >= 0 && si + 1 < r.seg.size()) {
            String type = "audio".equals(r.seg.get(si + 1)) ? "audio" : "book";
            if (si + 2 >= r.seg.size()) return libraryList(u, type);
            Map<String, Object> it = Routes.need(r.seg.get(si + 2));
            if (!u.owned.containsKey(str(it, "code"))) throw new Fail(404, "Not on the shelf");
            return ok(libraryItem(it, u));
        }
        if (p.contains("registerpush")) return Routes.accepted(r);
        if (p.endsWith("/corporate")) return ok(map("items", Collections.emptyList()));
        if (r.seg.contains("library") || r.seg.contains("shelf")) return library(r);
        return null;
    }

    static Resp auUser(Req r) throws Exception {
        User u = requireUser(r);
        List<String> s = r.seg;
        int gi = s.indexOf("getfree");
        if (gi >= 0) {
            Map<String, Object> it = Routes.need(s.get(gi + 1));
            if (!d().free(it)) throw new Fail(402, "This audiobook is not free");
            d().grant(u, str(it, "code"));
            return ok(map("value", true, "isSuccess", true, "audioId", str(it, "code")));
        }
        if (r.path.endsWith("/plans")) return ok(map("items", Collections.emptyList()));
        int wi = s.indexOf("wishlist");
        if (wi >= 0) {
            if (wi + 1 == s.size()) {
                List<Map<String, Object>> out = new ArrayList<>();
                for (String c : u.wishes) {
                    Map<String, Object> it = d().item(c);
                    if (it != null && "audio".equals(str(it, "type"))) out.add(Routes.audioBook(app(r), it));
                }
                return ok(map("title", "Wish list", "widgets", out, "total", out.size()));
            }
            Map<String, Object> it = Routes.need(s.get(s.size() - 1));
            String code = str(it, "code");
            switch (s.get(wi + 1)) {
                case "add": u.wishes.add(code); break;
                case "delete": return ok(map("code", 0, "message", u.wishes.remove(code) ? "Removed" : "Not in wish list"));
                default: break;
            }
            return ok(map("value", u.wishes.contains(code)));
        }
        int cp = s.indexOf("canpurchase");
        if (cp >= 0) return ok(map("value", !u.owned.containsKey(str(Routes.need(s.get(cp + 1)), "code"))));
        if (r.path.endsWith("/revision")) {
            // the audio library's revision (CountInfo's "a"): how many audiobooks it holds, which each addition moves
            int n = d().library(u, i -> "audio".equals(str(i, "type"))).size();
            return ok(map("value", n, "contentRevision", n, "a", n));
        }
        int li = s.indexOf("library");
        if (li >= 0 && li + 1 == s.size()) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> it : d().library(u, i -> "audio".equals(str(i, "type")))) out.add(libraryItem(it, u));
            // "data": the audio subscription packages (AudioBookListData); the catalog sells none.
            return ok(map("items", out, "audioBooks", out, "data", Collections.emptyList()));
        }
        return library(r);
    }

    // ---------- user-api (app.evtetix.api.ApiUrls, app.library.*Api) ----------

    static final Set<String> NONCES = ConcurrentHashMap.newKeySet();

    static Map<String, Object> device(String id, Map<String, String> d) {
        return map("deviceId", id, "deviceName", d.get("displayName"), "deviceModel", "Android", "deviceKey", id,
                "deviceType", "android");
    }

    static Resp userApi(Req r) {
        String p = r.path;
        if (p.equals("auth/nonce/next")) {
            String nonce = UUID.randomUUID().toString();
            NONCES.add(nonce);
            return ok(map("value", nonce));
        }
        if (p.equals("auth/member/authorize/token")) {
            // The authorization token is an access token issued at sign-in; with a nonce from
            // auth/nonce/next (used once) it is exchanged for a fresh token.
            User u = d().byToken(r.q("authorizationToken") != null ? r.q("authorizationToken") : r.q("authCode"));
            if (u == null) throw new Fail(401, "Authorization token is not valid");
            if (!NONCES.remove(r.q("nonce"))) throw new Fail(400, "Unknown or used nonce");
            if (r.q("deviceId") != null) u.devices.putIfAbsent(r.q("deviceId"), map2("deviceId", r.q("deviceId"), "displayName", r.q("deviceId")));
            Token t = d().issue(u);
            return ok(map("melnevexId", u.username, "melnevexNumericId", u.id, "accessToken", t.access,
                    "accessTokenExpiresDate", Instant.ofEpochMilli(t.expires).toString(), "tkAccessToken", t.refresh));
        }
        if (p.equals("auth/member/signout")) {
            String t = r.token();
            boolean known = t != null && d().tokens.remove(t) != null;
            return ok(map("isSuccess", known, "message", known ? "Signed out" : "Not signed in"));
        }
        User u = requireUser(r);
        if (p.endsWith("/profile")) return ok(profile(u));
        int ic = r.seg.indexOf("itemCode");
        if (ic >= 0) {
            Map<String, Object> it = d().item(r.seg.get(ic + 1));
            String code = it == null ? r.seg.get(ic + 1) : str(it, "code");
            boolean owned = it != null && u.owned.containsKey(code) && !u.removed.contains(code);
            if (p.endsWith("borrow/extend")) {
                if (!owned) return ok(map("isSuccess", false, "message", "No loan of " + code));
                Instant due = u.dueDates.containsKey(code) ? Instant.parse(u.dueDates.get(code)) : Instant.now();
                due = (due.isBefore(Instant.now()) ? Instant.now() : due).plusSeconds(7 * 86400);
                u.dueDates.put(code, due.toString());
                return ok(map("isSuccess", true, "message", "Loan extended to " + due.toString().substring(0, 10)));
            }
            if (p.endsWith("/return")) {
                if (owned) {
                    u.removed.add(code);
                    u.dueDates.remove(code);
                }
                return ok(map("isSuccess", owned, "message", owned ? "Returned " + code : "No loan of " + code));
            }
        }
        int ad = r.seg.indexOf("authorizeddevices");
        if (ad >= 0) {
            if (ad + 1 == r.seg.size()) {
                List<Map<String, Object>> items = new ArrayList<>();
                for (Map.Entry<String, Map<String, String>> e : u.devices.entrySet()) items.add(device(e.getKey(), e.getValue()));
                return ok(map("items", items));
            }
            String id = r.seg.get(ad + 1);
            if ("DELETE".equals(r.method)) {
                boolean removed = u.devices.remove(id) != null;
                return ok(map("isSuccess", removed, "message", removed ? "Device removed" : "No such device"));
            }
            Map<String, String> dev = u.devices.get(id);
            if (dev == null) throw new Fail(404, "No such device");
            String action = ad + 2 < r.seg.size() ? r.seg.get(ad + 2) : "";
            if (str(r.json, "displayName") != null) dev.put("displayName", str(r.json, "displayName"));
            Map<String, Object> out = device(id, dev);
            out.put("action", action);
            return ok(out);
        }
        int li = r.seg.indexOf("library");
        if (li >= 0) {
            if (li + 1 < r.seg.size() && "audio".equals(r.seg.get(li + 1)) && li + 3 < r.seg.size()) {
                Map<String, Object> it = Routes.need(r.seg.get(li + 2));
                if (!u.owned.containsKey(str(it, "code"))) throw new Fail(403, "Not in library");
                switch (r.seg.get(li + 3)) {
                    case "chapters": return ok(map("items", Content.chapters(it)));
                    case "download":
                        if (expired(it, u)) throw new Fail(403, "Loan expired");
                        return ok(Content.audioFiles(it));
                    case "revision": return ok(map("contentRevision", revision(it)));
                    default: return null;
                }
            }
            String type = li + 1 < r.seg.size() ? r.seg.get(li + 1) : "all";
            if (li + 2 < r.seg.size()) {
                Map<String, Object> it = Routes.need(r.seg.get(li + 2));
                return ok(map("items", Collections.singletonList(libraryItem(it, u))));
            }
            return libraryList(u, "all".equals(type) ? null : type);
        }
        return null;
    }

    // ---------- message service ----------

    static Resp messages(Req r) {
        List<String> s = r.seg;
        String p = r.path;
        if (s.contains("sender")) return ok(map("name", "Store team", "imageUrl", Routes.url("img/sender.png")));
        String uid = r.after("user");
        // the app sends this service the user's id (or melnevex id) as its token, not an access token: the path names the user
        User u = uid != null && uid.matches("\\d+") && !"0".equals(uid) ? d().users.get(Integer.parseInt(uid)) : Routes.owner(r);
        if (u == null && uid != null && uid.matches("\\d+") && !"0".equals(uid)) throw new Fail(404, "No such user");
        List<Map<String, Object>> inbox = u != null ? u.inbox : appInbox();
        if (p.endsWith("/read")) {
            int id = Integer.parseInt(s.get(s.size() - 2));
            boolean found = false;
            for (Map<String, Object> m : inbox) {
                if (num(m, "id") == id) {
                    m.put("read", true);
                    found = true;
                }
            }
            return ok(map("isSuccess", found, "userMessage", found ? "Marked as read" : "No such message"));
        }
        if (p.endsWith("unreadcount") || p.endsWith("newmessagecount")) {
            return ok(map("value", (int) inbox.stream().filter(m -> !Boolean.TRUE.equals(m.get("read"))).count()));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        // a page "messages/<fromId>,<toId>" holds the messages with ids between the two, newest first ("n": the newest
        // end, so "<id>,n" asks for those newer than id); autoDisplayOnly=true keeps those the app shows by itself
        String[] range = s.get(s.size() - 1).split(",");
        long a = range.length < 2 ? Long.MAX_VALUE : bound(range[0]), b = range.length < 2 ? 0 : bound(range[1]);
        for (Map<String, Object> m : inbox) {
            int id = num(m, "id");
            if (id <= Math.min(a, b) || id >= Math.max(a, b) || "true".equals(r.q("autoDisplayOnly")) && !Data.flag(m, "autoDisplay")) continue;
            out.add(map("id", num(m, "id"), "messageId", num(m, "id"), "title", str(m, "subject"), "subject", str(m, "subject"),
                    "message", str(m, "body"), "body", str(m, "body"), "detail", str(m, "body"), "createDate", str(m, "date"), "date", str(m, "date"), "sendDate", str(m, "date"),
                    "isRead", Boolean.TRUE.equals(m.get("read")), "imageUrl", "", "linkUrl", str(m, "link"), "emailType", 0));
        }
        int limit = r.qi("limit", out.size());
        return ok(map("items", Routes.page(out, 0, limit)));
    }

    static long bound(String id) {
        return id.matches("\\d+") ? Long.parseLong(id) : Long.MAX_VALUE;
    }

    private static List<Map<String, Object>> appInboxCache;

    static synchronized void reset() {
        appInboxCache = null;
    }

    static synchronized List<Map<String, Object>> appInbox() {
        if (appInboxCache == null) {
            appInboxCache = new ArrayList<>();
            for (Map<String, Object> m : d().list("messages")) {
                if (!Data.flag(m, "announcement")) continue;
                Map<String, Object> c = new java.util.LinkedHashMap<>(m);
                c.put("id", d().messageId(m));
                appInboxCache.add(c);
            }
        }
        return appInboxCache;
    }
}
