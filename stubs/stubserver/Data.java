/*
 * Stand-in for the servers' data, part of the stub server (see StubServer): the catalog read from
 * catalog.json beside this file, and the per-user state that the real services keep (accounts and
 * passwords, tokens with expiry, devices, library and collections, wish list and follows, reviews,
 * chat messages, inbox, redeem codes, synced bookmarks and last pages, purchases). All in memory.
 */
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@SuppressWarnings("unchecked")
final class Data {

    static final ObjectMapper JSON = new ObjectMapper();
    /** Lifetime of an access token: system property stubserver.tokenSeconds, one hour by default. */
    static final long TOKEN_SECONDS = Long.getLong("stubserver.tokenSeconds", 3600);
    /** Lifetime of a refresh token: system property stubserver.refreshSeconds, thirty days by default. */
    static final long REFRESH_SECONDS = Long.getLong("stubserver.refreshSeconds", 30L * 24 * 3600);

    final Map<String, Object> catalog;
    final List<Map<String, Object>> items;
    final Map<String, Map<String, Object>> byCode = new LinkedHashMap<>();
    final Map<Integer, User> users = new ConcurrentHashMap<>();
    final Map<String, Token> tokens = new ConcurrentHashMap<>();
    final Map<String, Integer> sessions = new ConcurrentHashMap<>(); // bookservice salt / cookie -> user id
    final Set<String> issuedSalts = ConcurrentHashMap.newKeySet();
    final List<Map<String, Object>> reviews = new ArrayList<>();
    final List<Map<String, Object>> chats = new ArrayList<>();
    final Map<String, Set<Integer>> redeemed = new ConcurrentHashMap<>();
    int nextUserId = 1001;

    static final class User {
        int id;
        String username, password, firstName, lastName;
        boolean test;
        final Map<String, String> owned = new LinkedHashMap<>(); // code -> purchase date
        final Set<String> removed = new LinkedHashSet<>();
        final Map<String, String> dueDates = new LinkedHashMap<>();      // code -> loan due date
        final Set<String> wishes = new LinkedHashSet<>();
        final Set<String> follows = new LinkedHashSet<>();      // "author:11", "publisher:21", ...
        final Map<String, Map<String, String>> devices = new LinkedHashMap<>(); // platform/id -> name
        final Map<String, Map<String, Object>> lastPages = new LinkedHashMap<>();
        final List<Map<String, Object>> bookmarks = new ArrayList<>();
        final List<Map<String, Object>> collections = new ArrayList<>();
        final List<Map<String, Object>> inbox = new ArrayList<>();
        final List<Map<String, Object>> subscriptions = new ArrayList<>(); // magazine head, issues, date, autoRenewal
        final List<Map<String, Object>> purchaseLogs = new ArrayList<>();  // the app's purchase log entries
        int nextBookmark = 1;
    }

    static final class Token {
        String access, refresh;
        int userId;
        long expires, refreshExpires;

        boolean valid() {
            return System.currentTimeMillis() < expires;
        }
    }

    Data() throws Exception {
        catalog = JSON.readValue(openCatalog(), Map.class);
        items = (List<Map<String, Object>>) catalog.get("items");
        for (Map<String, Object> item : items) {
            byCode.put(str(item, "code"), item);
        }
        for (Map<String, Object> r : (List<Map<String, Object>>) catalog.get("reviews")) {
            reviews.add(new LinkedHashMap<>(r));
        }
        for (Map<String, Object> u : (List<Map<String, Object>>) catalog.get("users")) {
            User user = register(str(u, "username"), str(u, "password"), str(u, "firstName"), str(u, "lastName"));
            for (Object code : (List<Object>) u.get("owned")) {
                grant(user, code.toString());
            }
            for (Object code : (List<Object>) u.getOrDefault("wishes", new ArrayList<>())) user.wishes.add(code.toString());
            user.subscriptions.addAll((List<Map<String, Object>>) u.getOrDefault("subscriptions", new ArrayList<>()));
        }
    }

    /** catalog.json: the system property stubserver.catalog, else beside this class on the class path, else under stubs/. */
    private static InputStream openCatalog() throws Exception {
        String path = System.getProperty("stubserver.catalog");
        if (path != null) return new java.io.FileInputStream(path);
        InputStream in = Data.class.getResourceAsStream("catalog.json");
        if (in != null) return in;
        for (String p : new String[]{"stubs/stubserver/catalog.json", "../stubs/stubserver/catalog.json"}) {
            if (new File(p).isFile()) return new java.io.FileInputStream(p);
        }
        throw new java.io.FileNotFoundException("stubs/stubserver/catalog.json (set -Dstubserver.catalog=<path>)");
    }

    // ---------- catalog ----------

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? null : v.toString();
    }

    static int num(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(v.toString());
    }

    static boolean flag(Map<String, Object> m, String k) {
        return Boolean.TRUE.equals(m.get(k));
    }

    Map<String, Object> item(String code) {
        if (code == null) return null;
        Map<String, Object> it = byCode.get(code);
        if (it == null) {
            for (Map<String, Object> i : items) {
                if (code.equalsIgnoreCase(str(i, "code")) || code.equals(String.valueOf(numericId(i)))) return i;
            }
        }
        return it;
    }

    /** An item, else a magazine's plan, by the code that a purchase check names. */
    Map<String, Object> purchasable(String code) {
        Map<String, Object> it = item(code);
        if (it != null || code == null) return it;
        return list("plans").stream().filter(plan -> code.equalsIgnoreCase(str(plan, "code"))).findFirst().orElse(null);
    }

    /** The numeric id that int-keyed requests use: the digits of the code. */
    static int numericId(Map<String, Object> item) {
        return Integer.parseInt(str(item, "code").replaceAll("[^0-9]", ""));
    }

    String type(Map<String, Object> item) {
        return str(item, "type");
    }

    static int typeInt(String type) {
        switch (type) {
            case "magazine": return 0;
            case "book": return 1;
            case "newspaper": return 2;
            case "audio": return 3;
            case "disney": return 5;
            case "novel": return 6;
            case "skilllane": return 8;
            default: return -1;
        }
    }

    Map<String, Object> named(String list, int id) {
        for (Map<String, Object> m : (List<Map<String, Object>>) catalog.get(list)) {
            if (num(m, "id") == id) return m;
        }
        return null;
    }

    String name(String list, int id) {
        Map<String, Object> m = named(list, id);
        return m == null ? "" : str(m, "name");
    }

    List<Map<String, Object>> list(String list) {
        return (List<Map<String, Object>>) catalog.get(list);
    }

    boolean free(Map<String, Object> item) {
        return num(item, "price") == 0;
    }

    /** Items of a type ("all" or null for every type); newspapers count as magazines where the app merges them. */
    List<Map<String, Object>> select(String type, boolean hideMature, Predicate<Map<String, Object>> filter) {
        return items.stream()
                .filter(i -> type == null || "all".equals(type) || type.equals(type(i))
                        || ("magazine".equals(type) && "newspaper".equals(type(i))))
                .filter(i -> !hideMature || !flag(i, "mature"))
                .filter(filter)
                .collect(Collectors.toList());
    }

    List<Map<String, Object>> search(String type, String keyword, boolean hideMature) {
        String q = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        return select(type, hideMature, i -> q.isEmpty() || text(i).contains(q));
    }

    private String text(Map<String, Object> i) {
        return (str(i, "title") + " " + (i.containsKey("issue") ? str(i, "issue") : "") + " " + str(i, "description") + " "
                + name("authors", num(i, "author")) + " " + name("publishers", num(i, "publisher")) + " "
                + name("categories", num(i, "category")) + " " + str(i, "code")).toLowerCase(Locale.ROOT);
    }

    /** Sales seen by the charts: the catalog's count plus what users bought here. */
    int sales(Map<String, Object> item) {
        int n = num(item, "sales");
        for (User u : users.values()) {
            if (u.owned.containsKey(str(item, "code"))) n++;
        }
        return n;
    }

    Comparator<Map<String, Object>> byDate() {
        return Comparator.comparing((Map<String, Object> i) -> str(i, "date")).reversed();
    }

    Comparator<Map<String, Object>> bySales() {
        return Comparator.comparingInt((Map<String, Object> i) -> sales(i)).reversed();
    }

    List<Map<String, Object>> issues(String head) {
        List<Map<String, Object>> out = select(null, false, i -> head.equals(str(i, "head")));
        out.sort(byDate());
        return out;
    }

    double rating(String code) {
        List<Map<String, Object>> r = reviewsOf(code);
        return r.isEmpty() ? 0 : r.stream().mapToInt(m -> num(m, "rating")).average().orElse(0);
    }

    synchronized List<Map<String, Object>> reviewsOf(String code) {
        return reviews.stream().filter(r -> code.equals(str(r, "code"))).collect(Collectors.toList());
    }

    synchronized void addReview(String code, String user, String name, int rating, String subject, String text) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("user", user);
        r.put("name", name);
        r.put("rating", rating);
        r.put("subject", subject);
        r.put("text", text);
        r.put("date", now().substring(0, 10)); // the day, as the seeded reviews give it
        reviews.add(0, r);
    }

    synchronized void addChat(String code, String user, String name, String subject, String text) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("user", user);
        r.put("name", name);
        r.put("subject", subject);
        r.put("text", text);
        r.put("date", now().substring(0, 10)); // the day, as the seeded reviews give it
        chats.add(0, r);
    }

    synchronized List<Map<String, Object>> chatsOf(String code) {
        return chats.stream().filter(r -> code.equals(str(r, "code"))).collect(Collectors.toList());
    }

    /** The name a user's reviews and messages show. */
    static String displayName(User u) {
        String n = (u.firstName + " " + u.lastName).trim();
        return n.isEmpty() ? u.username.replaceFirst("@.*", "") : n;
    }

    /** The shown name of a review or message: its author's display name, or the seeded user name. */
    static String shownName(Map<String, Object> m) {
        return m.get("name") != null ? m.get("name").toString() : str(m, "user");
    }

    static String now() {
        return java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).withNano(0).toString();
    }

    // ---------- users, tokens, library ----------

    synchronized User register(String username, String password, String first, String last) {
        User u = new User();
        u.id = nextUserId++;
        u.username = username;
        u.password = password;
        u.firstName = first == null ? "" : first;
        u.lastName = last == null ? "" : last;
        for (Map<String, Object> m : list("messages")) {
            if (flag(m, "announcement")) continue; // the app's announcements are not the reader's own
            Map<String, Object> msg = new LinkedHashMap<>(m);
            msg.put("id", messageId(m));
            msg.put("read", false);
            u.inbox.add(msg);
        }
        users.put(u.id, u);
        return u;
    }

    /** A catalog message's id: the catalog lists them newest first, and a newer message has a higher id. */
    int messageId(Map<String, Object> m) {
        return list("messages").size() - list("messages").indexOf(m);
    }

    User byName(String username) {
        if (username == null) return null;
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(username.trim())) return u;
        }
        return null;
    }

    User login(String username, String password) {
        User u = byName(username);
        return u != null && u.password.equals(password) ? u : null;
    }

    Token issue(User u) {
        Token t = new Token();
        t.access = "at-" + UUID.randomUUID();
        t.refresh = "rt-" + UUID.randomUUID();
        t.userId = u.id;
        t.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
        t.refreshExpires = System.currentTimeMillis() + REFRESH_SECONDS * 1000;
        tokens.put(t.access, t);
        tokens.put(t.refresh, t);
        return t;
    }

    Token refresh(String refreshToken) {
        Token old = tokens.get(refreshToken);
        if (old == null || !refreshToken.equals(old.refresh) || System.currentTimeMillis() >= old.refreshExpires) return null;
        // a refresh token is used once; the old access token lasts until it expires (requests sent beside the refresh carry it)
        tokens.remove(old.refresh);
        return issue(users.get(old.userId));
    }

    /** The user behind an access token, or null when it is unknown or expired. */
    User byToken(String access) {
        Token t = access == null ? null : tokens.get(access);
        return t != null && t.valid() && access.equals(t.access) ? users.get(t.userId) : null;
    }

    /** Adds an item to a user's library; false when it was already there. */
    synchronized boolean grant(User u, String code) {
        u.removed.remove(code);
        if (u.owned.containsKey(code)) return false;
        u.owned.put(code, now());
        return true;
    }

    /** Redeems a code once per user: returns the item added, or null with the reason in why[0]. */
    synchronized Map<String, Object> redeem(User u, String code, String[] why) {
        Map<String, Object> codes = (Map<String, Object>) catalog.get("redeemCodes");
        Object target = code == null ? null : codes.get(code.trim().toUpperCase(Locale.ROOT));
        if (target == null) {
            why[0] = "Invalid code";
            return null;
        }
        Set<Integer> who = redeemed.computeIfAbsent(code.trim().toUpperCase(Locale.ROOT), k -> new LinkedHashSet<>());
        if (!who.add(u.id)) {
            why[0] = "This code has already been used";
            return null;
        }
        grant(u, target.toString());
        return item(target.toString());
    }

    List<Map<String, Object>> library(User u, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String code : u.owned.keySet()) {
            Map<String, Object> it = item(code);
            if (it != null && !u.removed.contains(code) && filter.test(it)) out.add(it);
        }
        return out;
    }

    // ---------- bookservice password hashing, as the app's AccountApiClient computes it ----------

    static String sha256b64(String s) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    /** Matches the hashed password that the app sent against each salt this server handed out. */
    User checkHashed(String username, String hashed, Collection<String> salts) throws Exception {
        User u = byName(username);
        if (u == null || hashed == null) return null;
        String inner = sha256b64(u.password + "|" + username.toLowerCase(Locale.ROOT));
        for (String salt : salts) {
            if (hashed.equals(sha256b64(inner + "|" + salt))) return u;
        }
        return null;
    }
}
