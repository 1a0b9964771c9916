/*
 * Stand-in for the backend's account and licence paths. Sign-in is a plain stand-in that keeps
 * the registered users; the licence path always answers that no days remain, so the app's expiry
 * check always refuses here.
 */
package backend;

import org.json.JSONObject;

final class AccountRoutes {
    private static final String NO_ID = "00000000-0000-0000-0000-000000000000";

    private AccountRoutes() {
    }

    static void register(Backend backend) {
        // the credentials come in the body, not in the path
        backend.route("POST", "utente/login", (p, body) -> {
            JSONObject credentials = new JSONObject(body);
            for (JSONObject user : backend.kind("utente").values()) {
                if (credentials.getString("Username").equals(user.optString("Username"))
                        && credentials.getString("Password").equals(user.optString("Password"))) {
                    return user.toString();
                }
            }
            return new JSONObject().put("Id", NO_ID).toString();
        });
        // true when the name is free
        backend.route("GET", "utente/checkusername/([^/]+)/([^/]*)", (p, body) -> {
            for (JSONObject user : backend.kind("utente").values()) {
                if (p[0].equalsIgnoreCase(user.optString("Username"))) {
                    return "false";
                }
            }
            return "true";
        });
        backend.route("PUT", "utente/([^/]+)", (p, body) -> {
            backend.kind("utente").put(p[0], new JSONObject(body).put("Id", p[0]));
            return "true";
        });
        backend.route("GET", "utente/scadenza/([^/]+)", (p, body) -> "0");
    }
}
