/*
 * Part of the stub server (see StubServer): the analytics SDK's region hosts
 * (<region>-mapx.analytics.example and <region>-ma.analytics.example, path /2.0/app/...). Events and
 * user updates are recorded and accepted; the status check answers in the XML that the SDK parses.
 */
package stubserver;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Routes.map;

final class Dorvarix {

    /** Every event received: app key, event name and its parameters. */
    static final List<Map<String, Object>> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private Dorvarix() {
    }

    static Resp serve(Req r) {
        List<String> s = r.seg;
        int v = s.indexOf("2.0");
        List<String> p = "2.0".equals(r.prefix) ? s : v >= 0 ? s.subList(v + 1, s.size()) : s;
        if (p.size() < 3 || !"app".equals(p.get(0))) return null;
        String apiKey = p.get(1);
        if (p.size() == 4 && "analytics".equals(p.get(2)) && "status".equals(p.get(3))) {
            String next = LocalDateTime.now().plusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><apiResponse success=\"true\"><data><analytics><id>" + Content.esc(apiKey)
                    + "</id><statId>" + Math.abs(apiKey.hashCode()) + "</statId><isAlive>true</isAlive><nextStatusCheckingDate>" + next
                    + "</nextStatusCheckingDate></analytics></data></apiResponse>";
            return Resp.bytes("application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }
        boolean event = p.size() == 5 && "event".equals(p.get(2)) && "create".equals(p.get(4));
        boolean update = p.size() == 5 && "user".equals(p.get(2)) && "update".equals(p.get(4));
        if (!event && !update) return null;
        if (event && (isEmpty(r.query.get("u")) || isEmpty(r.query.get("s")))) {
            return Resp.json(400, map("status", "ERROR", "message", "Parameters u and s are required"));
        }
        EVENTS.add(map("apiKey", apiKey, "event", event ? p.get(3) : "user update", "user", update ? p.get(3) : r.query.get("u"),
                "params", new LinkedHashMap<>(r.query)));
        return Resp.json(200, map("status", "OK", "count", EVENTS.size()));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
