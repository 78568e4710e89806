/* Stand-in backend: members, login and the member's own data (see StandInServer). */
package backend;

import static backend.StandInServer.fail;
import static backend.StandInServer.members;
import static backend.StandInServer.notLoggedIn;
import static backend.StandInServer.ok;
import static backend.StandInServer.route;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountApi {

    static void register() {
        // Plain text: the member's token, or a refusal containing "Invalid". A member keeps one
        // token, so a repeated login answers the same.
        route("/api/users/login", r -> {
            JSONArray members = members();
            for (int i = 0; i < members.length(); i++) {
                JSONObject m = members.getJSONObject(i);
                if (m.getString("Email").equalsIgnoreCase(String.valueOf(r.q("email")))
                        && m.getString("Password").equals(r.q("password"))) {
                    if (!m.has("Token")) m.put("Token", UUID.randomUUID().toString().replace("-", ""));
                    return m.getString("Token");
                }
            }
            return "Invalid email or password.";
        });

        // Changes the password when oldpassword is the current one; the repeat of the same change
        // (old is the previous password, new the current one) is answered the same.
        route("/api/users/update/password", r -> {
            JSONObject m = r.member();
            if (m == null) return notLoggedIn();
            String old = r.q("oldpassword"), now = r.q("newpassword");
            if (old.equals(m.getString("Password"))) {
                m.put("Password", now).put("OldPassword", old);
            } else if (!now.equals(m.getString("Password")) || !old.equals(m.optString("OldPassword"))) {
                return fail(2, "The old password is wrong.");
            }
            return ok("Password changed.");
        });

        route("/api/users/view/coverletter", r -> {
            JSONObject m = r.member();
            if (m == null) return notLoggedIn();
            return ok(new JSONObject().put("Content", m.optString("CoverLetter")));
        });

        route("/api/users/update/coverletter", r -> {
            JSONObject m = r.member();
            if (m == null) return notLoggedIn();
            m.put("CoverLetter", r.q("content"));
            return ok("Cover letter saved.");
        });

        // The member's pending resume requests.
        route("/api/users/view/request", r -> {
            JSONObject m = r.member();
            if (m == null) return notLoggedIn();
            JSONArray requests = m.getJSONArray("Requests");
            JSONArray body = new JSONArray();
            for (int i = 0; i < requests.length(); i++) {
                JSONObject q = requests.getJSONObject(i);
                if (!q.getString("Status").equals("pending")) continue;
                JSONObject item = new JSONObject();
                for (String key : new String[] {"Id", "Company", "Title", "RequestDate", "ReplyBefore"}) {
                    item.put(key, q.getString(key));
                }
                body.put(item);
            }
            return ok(body);
        });

        // Approves (approve=true) or rejects one request; the same answer again is answered as the first time.
        route("/api/users/update/request/(\\w+)", r -> {
            JSONObject m = r.member();
            if (m == null) return notLoggedIn();
            JSONArray requests = m.getJSONArray("Requests");
            for (int i = 0; i < requests.length(); i++) {
                JSONObject q = requests.getJSONObject(i);
                if (!q.getString("Id").equals(r.group(1))) continue;
                String answer = "true".equals(r.q("approve")) ? "approved" : "rejected";
                if (q.getString("Status").equals("pending")) q.put("Status", answer);
                if (!q.getString("Status").equals(answer)) return fail(3, "The request was already " + q.getString("Status") + ".");
                return ok("Request " + answer + ".");
            }
            return fail(2, "The request is no longer available.");
        });
    }
}
