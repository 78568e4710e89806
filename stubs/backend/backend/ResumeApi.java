/* Stand-in backend: the member's resume (see StandInServer). */
package backend;

import static backend.StandInServer.fail;
import static backend.StandInServer.notLoggedIn;
import static backend.StandInServer.ok;
import static backend.StandInServer.route;

import org.json.JSONArray;
import org.json.JSONObject;

class ResumeApi {

    static final String[] PERSONAL = {"Salutation", "FirstName", "LastName", "Gender", "Birth", "Qualification",
            "Address", "Tel", "WorkingExp", "Salary", "AvailableType", "Available"};
    /** The update parameters of PERSONAL, in the same order. */
    static final String[] PERSONAL_PARAMS = {"salutation", "firstname", "lastname", "gender", "birth", "qualification",
            "address", "tel", "workingexp", "salary", "available_type", "available"};
    static final String[] SKILLS = {"Spoken", "Written", "Computer", "EngType", "ChiType", "Shorthand", "AudioType",
            "Others"};

    static void register() {
        // The member's personal details: each key the member has.
        route("/api/users/view/personal", r -> {
            JSONObject m = r.member();
            if (m == null) return notLoggedIn();
            JSONObject body = new JSONObject();
            for (String key : PERSONAL) {
                if (m.has(key)) body.put(key, m.getString(key));
            }
            return ok(body);
        });

        // Sets each personal detail the request gives.
        route("/api/users/update/personal", r -> {
            JSONObject m = r.member();
            if (m == null) return notLoggedIn();
            for (int i = 0; i < PERSONAL.length; i++) {
                if (r.q(PERSONAL_PARAMS[i]) != null) m.put(PERSONAL[i], r.q(PERSONAL_PARAMS[i]));
            }
            return ok("Personal info saved.");
        });

        route("/api/users/view/skills", r -> {
            JSONObject m = r.member();
            if (m == null) return notLoggedIn();
            return ok(m.getJSONObject("Skills"));
        });

        // Sets each skill the request gives (the app sends only the non-empty ones).
        route("/api/users/update/skills", r -> {
            JSONObject m = r.member();
            if (m == null) return notLoggedIn();
            for (String key : SKILLS) {
                if (r.q(key.toLowerCase()) != null) m.getJSONObject("Skills").put(key, r.q(key.toLowerCase()));
            }
            return ok("Skills info saved.");
        });

        entries("education", "Education", "institute", "Institute", "to_m", "ToMonth", "to_yyyy", "ToYear",
                "qualification", "Qualification", "specification", "Specification");
        entries("qualification", "Qualifications", "period_yyyy", "Period", "description", "Description");
        entries("employment", "Employment", "company", "Company", "title", "Title", "from", "From", "to", "To",
                "now", "Now", "industry", "Industry", "jobnature", "JobNature", "duty", "Duty");
    }

    /**
     * The view, delete and update paths of one list of the member (key): fields are pairs of update
     * parameter and entry key; an empty parameter leaves the key out (the "To" of a present job).
     */
    static void entries(String name, String key, String... fields) {
        route("/api/users/view/" + name, r -> {
            JSONObject m = r.member();
            if (m == null) return notLoggedIn();
            return ok(m.getJSONArray(key));
        });

        // A repeated delete finds nothing more to remove and answers as the first.
        route("/api/users/delete/" + name + "/(\\w+)", r -> {
            JSONObject m = r.member();
            if (m == null) return notLoggedIn();
            JSONArray list = m.getJSONArray(key);
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("Id").equals(r.group(1))) list.remove(i--);
            }
            return ok("Deleted.");
        });

        // Id "0" adds the entry unless the same one is there already; another Id replaces that entry.
        route("/api/users/update/" + name + "/(\\w+)", r -> {
            JSONObject m = r.member();
            if (m == null) return notLoggedIn();
            JSONArray list = m.getJSONArray(key);
            JSONObject entry = new JSONObject();
            for (int f = 0; f < fields.length; f += 2) {
                String value = r.q(fields[f]);
                if (value != null && !value.isEmpty()) entry.put(fields[f + 1], value);
            }
            int next = 1;
            for (int i = 0; i < list.length(); i++) {
                JSONObject old = list.getJSONObject(i);
                next = Math.max(next, Integer.parseInt(old.getString("Id")) + 1);
                if (r.group(1).equals("0") && same(old, entry, fields)) return ok("Saved.");
                if (old.getString("Id").equals(r.group(1))) {
                    list.put(i, entry.put("Id", r.group(1)));
                    return ok("Saved.");
                }
            }
            if (!r.group(1).equals("0")) return fail(2, "The entry no longer exists.");
            list.put(entry.put("Id", String.valueOf(next)));
            return ok("Saved.");
        });
    }

    private static boolean same(JSONObject a, JSONObject b, String[] fields) {
        for (int f = 1; f < fields.length; f += 2) {
            if (!a.optString(fields[f]).equals(b.optString(fields[f]))) return false;
        }
        return true;
    }
}
