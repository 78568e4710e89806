/* Stand-in backend: applications and uploads (see StandInServer). */
package backend;

import static backend.StandInServer.db;
import static backend.StandInServer.fail;
import static backend.StandInServer.notLoggedIn;
import static backend.StandInServer.ok;
import static backend.StandInServer.parts;
import static backend.StandInServer.route;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class ApplyApi {

    /** Guests' applications (the member's go to its "Applied" list); dropped by reset(). */
    static JSONArray guestApplications() {
        return (JSONArray) db.computeIfAbsent("applications", k -> new JSONArray());
    }

    /** Uploaded files by name; dropped by reset(). */
    @SuppressWarnings("unchecked")
    static Map<String, byte[]> uploads() {
        return (Map<String, byte[]>) db.computeIfAbsent("uploads", k -> new LinkedHashMap<String, byte[]>());
    }

    /**
     * Records an application for the job of the path: the member's (token) in its "Applied" list, else a
     * guest's (member null, application its details) in the guests' list. The same one again changes nothing.
     */
    static String apply(StandInServer.Request r, JSONObject member, JSONObject application, String what)
            throws Exception {
        JSONObject job = JobsApi.job(r.group(1));
        if (job == null) return fail(2, "This job is no longer open for applications.");
        if (member != null) {
            JSONArray applied = member.getJSONArray("Applied");
            if (!JobsApi.contains(applied, r.group(1))) applied.put(r.group(1));
        } else {
            application.put("Job", r.group(1));
            JSONArray list = guestApplications();
            boolean known = false;
            for (int i = 0; i < list.length(); i++) known |= list.getJSONObject(i).toString().equals(application.toString());
            if (!known) list.put(application);
        }
        return ok("Application sent for " + job.getString("Title") + " at " + job.getString("Company") + " (" + what + ").");
    }

    /** The guest's details of the query's keys. */
    static JSONObject guest(StandInServer.Request r, String... keys) throws Exception {
        JSONObject application = new JSONObject();
        for (String key : keys) application.put(key, r.q(key) == null ? "" : r.q(key));
        return application;
    }

    static void register() {
        // The online resume: the member applies with its account.
        route("/api/jobs/apply/(\\w+)", r -> r.member() == null ? notLoggedIn()
                : apply(r, r.member(), null, "online resume"));

        // A guest's email application with links to the resume and the cover letter.
        route("/api/jobs/apply/(\\w+)/email", r -> apply(r, null, guest(r, "firstname", "lastname", "email", "tel",
                "resume", "coverletter", "promote_external", "promote_jm"), "email"));

        // The member's resume as a link (Dropbox).
        route("/api/jobs/apply/(\\w+)/cloud", r -> r.member() == null ? notLoggedIn()
                : apply(r, r.member(), null, "resume " + r.q("resume")));

        // Photos or a resume file (multipart, one file per part named image...): the member's (token) or,
        // under /email, a guest's.
        route("/api/jobs/apply/(\\w+)(/email)?/camera", r -> {
            int files = 0;
            for (Map.Entry<String, List<byte[]>> part : parts(r).entrySet()) {
                if (part.getKey().startsWith("image")) files += part.getValue().size();
            }
            String what = files + " file(s)";
            if (r.group(2) != null) {
                return apply(r, null, guest(r, "firstname", "lastname", "email", "promote_jm").put("files", files), what);
            }
            return r.member() == null ? notLoggedIn() : apply(r, r.member(), null, what);
        });

        // A local file for an email application; the link to it is the site host + "file".
        route("/Upload/UploadFile/", r -> {
            Matcher name = Pattern.compile("qqfilename=\"([^\"/]*)\"")
                    .matcher(new String(r.body, StandardCharsets.ISO_8859_1));
            name.find();
            uploads().put(name.group(1), parts(r).get("uploaded_file").get(0));
            return new JSONObject().put("success", "true").put("file", "/uploads/" + name.group(1)).toString();
        });

        // Saves every listed job (id, repeated) to the member's clipboard.
        route("/api/jobs/save", r -> {
            JSONObject m = r.member();
            if (m == null) return notLoggedIn();
            for (String id : r.all("id")) {
                if (JobsApi.job(id) == null) return fail(2, "The job " + id + " is no longer available.");
            }
            JSONArray saved = m.getJSONArray("Saved");
            for (String id : r.all("id")) {
                if (!JobsApi.contains(saved, id)) saved.put(id);
            }
            return ok(r.all("id").size() + " job(s) saved to your clipboard.");
        });
    }
}
