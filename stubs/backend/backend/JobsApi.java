/* Stand-in backend: reference lists and jobs (see StandInServer). */
package backend;

import static backend.StandInServer.db;
import static backend.StandInServer.fail;
import static backend.StandInServer.notLoggedIn;
import static backend.StandInServer.ok;
import static backend.StandInServer.route;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JobsApi {

    static JSONArray jobs() {
        return (JSONArray) db.get("jobs");
    }

    static JSONObject job(String id) throws JSONException {
        JSONArray jobs = jobs();
        for (int i = 0; i < jobs.length(); i++) {
            if (jobs.getJSONObject(i).getString("Id").equals(id)) return jobs.getJSONObject(i);
        }
        return null;
    }

    /** A job as the lists give it, "Saved" for the member (null: none). */
    static JSONObject listItem(JSONObject job, JSONObject member) throws JSONException {
        boolean saved = member != null && contains(member.optJSONArray("Saved"), job.getString("Id"));
        JSONObject item = new JSONObject();
        for (String key : new String[] {"Title", "Id", "Company", "Priority", "Date", "Tel", "WhatsApp", "Salary", "Location"}) {
            item.put(key, job.getString(key));
        }
        return item.put("Saved", saved ? "true" : "false");
    }

    static boolean contains(JSONArray list, String value) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getString(i).equals(value)) return true;
        }
        return false;
    }

    /** Jobs matching the search keys of /api/jobs/search, newest first. */
    static List<JSONObject> search(StandInServer.Request r) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray jobs = jobs();
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject j = jobs.getJSONObject(i);
            if (anyOf(r, j, "Industry", "industry", "industry2", "industry3")
                    && anyOf(r, j, "JobNature", "jobnature", "jobnature2", "jobnature3", "function")
                    && anyOf(r, j, "Qualification", "qualification") && anyOf(r, j, "JobType", "jobtype")
                    && anyOf(r, j, "CompanyId", "company")
                    && (!"true".equals(r.q("parttime")) || j.getBoolean("PartTime"))
                    && keywordMatches(r.q("keyword"), j)) {
                found.add(j);
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        found.sort((a, b) -> {
            try {
                return format.parse(b.getString("Date")).compareTo(format.parse(a.getString("Date")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return found;
    }

    /** True when none of the keys is given or the job's field equals one of the given values. */
    private static boolean anyOf(StandInServer.Request r, JSONObject job, String field, String... keys)
            throws JSONException {
        boolean given = false;
        for (String key : keys) {
            String v = r.q(key);
            if (v == null || v.isEmpty()) continue;
            given = true;
            if (v.equals(job.getString(field))) return true;
        }
        return !given;
    }

    /** Comma-separated keywords; a job matches when its title, company or description holds one. */
    private static boolean keywordMatches(String keyword, JSONObject job) throws JSONException {
        if (keyword == null || keyword.trim().isEmpty()) return true;
        String text = (job.getString("Title") + " " + job.getString("Company") + " " + job.getString("Description"))
                .toLowerCase(Locale.US);
        for (String k : keyword.split(",")) {
            if (!k.trim().isEmpty() && text.contains(k.trim().toLowerCase(Locale.US))) return true;
        }
        return false;
    }

    /** The name of an entry of a reference list (refs.json). */
    static String refName(String list, String id) throws JSONException {
        JSONArray refs = ((JSONObject) db.get("refs")).getJSONArray(list);
        for (int i = 0; i < refs.length(); i++) {
            if (refs.getJSONObject(i).getString("Id").equals(id)) return refs.getJSONObject(i).getString("Name");
        }
        return "";
    }

    /** The member's Saved or Applied jobs as list items. */
    static String memberList(StandInServer.Request r, String key) throws JSONException {
        JSONObject m = r.member();
        if (m == null) return notLoggedIn();
        JSONArray ids = m.getJSONArray(key);
        JSONArray body = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            body.put(listItem(job(ids.getString(i)), m));
        }
        return ok(body);
    }

    static void register() {
        route("/api/refs/(industries|jobnatures|educations|jobtypes|workexperiences)",
                r -> ok(((JSONObject) db.get("refs")).getJSONArray(r.group(1))));

        route("/api/jobs/list/hot", r -> {
            JSONArray body = new JSONArray();
            JSONArray jobs = jobs();
            for (int i = 0; i < jobs.length(); i++) {
                if (jobs.getJSONObject(i).getBoolean("Hot")) body.put(listItem(jobs.getJSONObject(i), r.member()));
            }
            return ok(body);
        });

        // Pages of `count` (default 20) from page 1.
        route("/api/jobs/search", r -> {
            List<JSONObject> found = search(r);
            int count = r.q("count") == null ? 20 : Integer.parseInt(r.q("count"));
            int page = r.q("page") == null ? 1 : Integer.parseInt(r.q("page"));
            JSONArray body = new JSONArray();
            JSONObject member = r.member();
            for (int i = (page - 1) * count; i >= 0 && i < found.size() && i < page * count; i++) {
                body.put(listItem(found.get(i), member));
            }
            return ok(body);
        });

        // How many jobs match the search keys of /api/jobs/search.
        route("/api/jobs/count", r -> ok(search(r).size()));

        // One job: the detail screen's keys and the QR list's (Title, Company, Date); names for the refs.
        route("/api/jobs/view2/([^/]+)", r -> {
            JSONObject j = job(r.group(1));
            if (j == null) return fail(2, "The job is no longer available.");
            JSONObject body = new JSONObject();
            for (String key : new String[] {"Title", "Company", "Date", "Description", "RelWorkingExp", "TotalWorkingExp",
                    "Salary", "CompanyId", "Href", "Tel", "WhatsApp", "Location"}) {
                body.put(key, j.getString(key));
            }
            body.put("Qualification", refName("educations", j.getString("Qualification")));
            body.put("JobNature", refName("jobnatures", j.getString("JobNature")));
            return ok(body.put("JobType", refName("jobtypes", j.getString("JobType"))));
        });

        // Saves a job to the member's clipboard, or deletes it (/delete); a repeat changes nothing more.
        route("/api/jobs/save/([^/]+)(/delete)?", r -> {
            JSONObject m = r.member();
            if (m == null) return notLoggedIn();
            if (job(r.group(1)) == null) return fail(2, "The job is no longer available.");
            JSONArray saved = m.getJSONArray("Saved");
            boolean delete = r.group(2) != null;
            for (int i = 0; i < saved.length() && delete; i++) {
                if (saved.getString(i).equals(r.group(1))) saved.remove(i);
            }
            if (!delete && !contains(saved, r.group(1))) saved.put(r.group(1));
            return ok(delete ? "The job has been deleted from your clipboard." : "The job has been saved to your clipboard.");
        });

        route("/api/jobs/list/saved", r -> memberList(r, "Saved"));
        route("/api/jobs/list/applied", r -> memberList(r, "Applied"));
    }
}
