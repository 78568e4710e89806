/* Stand-in backend: pages, images, events and articles (see StandInServer). */
package backend;

import static backend.StandInServer.db;
import static backend.StandInServer.fail;
import static backend.StandInServer.file;
import static backend.StandInServer.ok;
import static backend.StandInServer.route;

import java.nio.charset.StandardCharsets;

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
        route("/api/bastille/(\\w+)", r -> {
            JSONArray list = content().getJSONArray("bastille");
            for (int i = 0; i < list.length(); i++) {
                JSONObject a = list.getJSONObject(i);
                if (a.getString("Id").equals(r.group(1))) {
                    return ok(new JSONObject().put("Content", a.getString("Content")).put("Image", a.getString("Image")));
                }
            }
            return fail(2, "The article is no longer available.");
        });
    }
}
