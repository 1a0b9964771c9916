/*
 * Updates user data, reads an account expiry value, logs in and checks whether a username exists.
 * Usernames and emails are URL-encoded as UTF-8 before going into a path, and login credentials
 * travel in a JSON body with Username and Password fields. Failures become false, 0 or null
 * depending on the return type.
 */
package app.api;

import java.net.URLEncoder;

import app.data.User;

import app.net.ApiClient;

import org.json.JSONObject;

/**
 * Access to the API
 */
public abstract class UserApi extends ApiClient {

    /**
     * Aggiorna i dati nel database
     * @return true se ha aggiornato i dati correttamente, false altrimenti
     */
    public static boolean updateUser(User user, String key) {

        try {

            String url = "https://www.backend.example/api/utente/" + key;

            // The result is whatever putChecked reports; any exception becomes false without a
            // stack trace.
            return putChecked(url, user.toJson());
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Restituisce la data di scadenza di un utente, o 0 se non disponibile
     */
    public static int getUserExpiry(String username, String password) {

        // Stays 0 when the reply is empty or cannot be parsed, and the exception is swallowed
        // silently. A reply of "30" returns 30, while "abc" throws NumberFormatException and
        // returns 0.
        int expiry = 0;

        try {

            String url = "https://www.backend.example/api/utente/scadenza/" + URLEncoder.encode(username, "UTF-8");

            String result = get(url);
            if (!result.isEmpty()) {
                expiry = Integer.parseInt(result);
            }

        }
        catch (Exception ignored) {
        }

        return expiry;

    }

    /**
     * Effettua il login con l'username e la password indicati
     * @return Restituisce i dati dell'utente, o null in caso ci sia stato un errore
     */
    public static User loginUser(String username, String password) {

        try {

            String url = "https://www.backend.example/api/utente/login";

            // The reply must be a JSON object for User.fromJson; anything else throws and returns
            // null.
            return User.fromJson(new JSONObject(post(url, new JSONObject().put("Username", username).put("Password", password))));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Verifica se esista un utente con quell'username
     */
    public static boolean checkUsername(String username, String email) {

        try {

            String url = "https://www.backend.example/api/utente/checkusername/" + URLEncoder.encode(username, "UTF-8") + "/" + URLEncoder.encode(email, "UTF-8");

            // Quotes are stripped first, so a JSON string reply with quotes around true still
            // parses as true. Boolean.parseBoolean ignores case and returns false for any other
            // text.
            return Boolean.parseBoolean(get(url).replace("\"", ""));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
