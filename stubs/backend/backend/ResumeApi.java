/* Stand-in backend: the member's resume (see StandInServer). */
package backend;

import static backend.StandInServer.notLoggedIn;
import static backend.StandInServer.ok;
import static backend.StandInServer.route;

import org.json.JSONObject;

class ResumeApi {

    static final String[] PERSONAL = {"Salutation", "FirstName", "LastName", "Gender", "Birth", "Qualification",
            "Address", "Tel", "WorkingExp", "Salary", "AvailableType", "Available"};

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
    }
}
