/* Stand-in backend: pages, images, events, articles, news, the magazine and advertising (see StandInServer). */
package backend;

import static backend.StandInServer.db;
import static backend.StandInServer.fail;
import static backend.StandInServer.file;
import static backend.StandInServer.ok;
import static backend.StandInServer.route;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ContentApi {

    static JSONObject content() {
        return (JSONObject) db.get("content");
    }

    /** The list entries without the given keys. */
    static JSONArray without(JSONArray list, String... keys) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = new JSONObject(list.getJSONObject(i).toString());
            for (String key : keys) item.remove(key);
            out.put(item);
        }
        return out;
    }

    static void register() {
        // The root of every host answers the certificate-pin probes.
        route("/", r -> "<html><body>Stand-in backend</body></html>");
        route("/api/html/([\\w.]+)", r -> {
            byte[] page = file("html/" + r.group(1));
            return page == null ? null : new String(page, StandardCharsets.UTF_8);
        });
        route("/images/([\\w.]+)", r -> file("images/" + r.group(1)));

        route("/api/events", r -> ok(content().getJSONArray("events")));

        route("/api/bastille", r -> ok(without(content().getJSONArray("bastille"), "Content")));
        route("/api/bastille/(\\w+)", r -> article("bastille", r.group(1)));

        route("/api/news/category", r -> ok(content().getJSONArray("newscategories")));
        // The category's articles, newest first as kept.
        route("/api/news/category/(\\w+)", r -> {
            JSONArray news = content().getJSONArray("news"), list = new JSONArray();
            for (int i = 0; i < news.length(); i++) {
                if (news.getJSONObject(i).getString("Category").equals(r.group(1))) list.put(news.getJSONObject(i));
            }
            return ok(without(list, "Category", "Content"));
        });
        route("/api/news/(\\w+)", r -> article("news", r.group(1)));

        // The current issue: the one of the latest date.
        route("/api/magazine", r -> {
            JSONArray issues = content().getJSONArray("magazine");
            JSONObject current = issues.getJSONObject(0);
            for (int i = 1; i < issues.length(); i++) {
                if (day(issues.getJSONObject(i)).isAfter(day(current))) current = issues.getJSONObject(i);
            }
            return ok(current);
        });
        // Every distribution point, or only the hotspots (the points with a Coord), by district.
        route("/api/magazine/(distribute|hotspot)", r -> {
            boolean hotspot = r.group(1).equals("hotspot");
            JSONArray points = content().getJSONArray("magazinepoints");
            Map<String, JSONArray> districts = new LinkedHashMap<String, JSONArray>();
            for (int i = 0; i < points.length(); i++) {
                JSONObject p = points.getJSONObject(i);
                if (hotspot && !p.has("Coord")) continue;
                districts.computeIfAbsent(p.getString("District"), d -> new JSONArray())
                        .put(hotspot ? new JSONObject().put("Name", p.getString("Name")).put("Coord", p.getString("Coord")) : p.getString("Name"));
            }
            JSONArray body = new JSONArray();
            for (Map.Entry<String, JSONArray> d : districts.entrySet()) {
                body.put(new JSONObject().put("Name", d.getKey()).put("Locations", d.getValue()));
            }
            return ok(body);
        });

        // A plain document (data/advertise.json), no Status or Body.
        route("/api/json/advertise.json", r -> db.get("advertise").toString());
        // Records the enquiry (an identical one once) and thanks the sender.
        route("/api/advertise/enquiry", r -> {
            JSONObject enquiry = new JSONObject();
            for (String key : new String[] {"name", "title", "company", "contact", "email", "service", "detail"}) {
                enquiry.putOpt(key, r.q(key));
            }
            JSONArray enquiries = content().getJSONArray("enquiries");
            boolean known = false;
            for (int i = 0; i < enquiries.length(); i++) known |= enquiries.get(i).toString().equals(enquiry.toString());
            if (!known) enquiries.put(enquiry);
            return ok("Thank you, " + r.q("name") + ". We will contact you at " + r.q("email") + " within two working days.");
        });
    }

    /** {"Content","Image"} of an article of the list, or Status 2 when it is gone. */
    static String article(String list, String id) throws Exception {
        JSONArray articles = content().getJSONArray(list);
        for (int i = 0; i < articles.length(); i++) {
            JSONObject a = articles.getJSONObject(i);
            if (a.getString("Id").equals(id)) {
                return ok(new JSONObject().put("Content", a.getString("Content")).put("Image", a.getString("Image")));
            }
        }
        return fail(2, "The article is no longer available.");
    }

    static LocalDate day(JSONObject item) throws Exception {
        return LocalDate.parse(item.getString("Date"), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }
}
