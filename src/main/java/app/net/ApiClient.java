/*
 * Every request goes through request, which resolves the address, sends an optional JSON body as
 * UTF-8 and reads the response as a UTF-8 string. The protected helpers give subclasses raw
 * strings. insert, update, delete and getJsonArray build addresses from a RemoteEntity's path and
 * Id, and report the outcome as a boolean or a parsed array.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.model.Record;
import app.model.RemoteEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's HTTP client. The API classes name full addresses under {@link #DEFAULT_BASE};
 * the system property {@code backend.url} points them at another backend. A failed request
 * gives an empty body or false.
 */
public abstract class ApiClient {
    public static final String DEFAULT_BASE = "https://www.backend.example/api/";

    /**
     * Cuts DEFAULT_BASE off by its length and puts the chosen base in front, so url must start
     * with DEFAULT_BASE. Example: DEFAULT_BASE + "tavolo/7" becomes the property value +
     * "tavolo/7", and without the property the address is unchanged. A url shorter than
     * DEFAULT_BASE throws StringIndexOutOfBoundsException.
     */
    private static String resolve(String url) {
        return System.getProperty("backend.url", DEFAULT_BASE) + url.substring(DEFAULT_BASE.length());
    }

    /** The response body, or null when the request fails or the status is not 2xx. */
    private static String request(String method, String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
            connection.setRequestMethod(method);
            // Timeouts are 15 s to connect and 30 s to read; a timeout raises an IOException, so
            // the call returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Integer division keeps the hundreds digit: 204 / 100 is 2 and passes, while 404 /
            // 100 is 4 and fails.
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                return null;
            }
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which stops the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    content.write(buffer, 0, n);
                }
            }
            return content.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * After this, a failed request and a successful empty body both come back as "".
     */
    private static String orEmpty(String body) {
        return body == null ? "" : body;
    }

    protected static String get(String url) {
        return orEmpty(request("GET", url, null));
    }

    protected static String post(String url, JSONObject body) {
        return orEmpty(request("POST", url, body.toString()));
    }

    protected static String put(String url, JSONObject body) {
        return orEmpty(request("PUT", url, body.toString()));
    }

    protected static boolean putChecked(String url, JSONObject body) {
        return request("PUT", url, body.toString()) != null;
    }

    protected static String postArray(String url, JSONArray body) {
        return orEmpty(request("POST", url, body.toString()));
    }

    /** Adds a record at its API path. */
    public static boolean insert(RemoteEntity entity) {
        return request("POST", DEFAULT_BASE + entity.getApiPath(), entity.toJson().toString()) != null;
    }

    /** Replaces the record stored under its Id. */
    public static <T extends Record & RemoteEntity> boolean update(T entity) {
        return request("PUT", DEFAULT_BASE + entity.getApiPath() + entity.getId(), entity.toJson().toString()) != null;
    }

    /** Deletes the record with the given Id at an API path such as "tavolo/". */
    public static boolean delete(String id, String path) {
        return request("DELETE", DEFAULT_BASE + path + id, null) != null;
    }

    /** The full records of the given Ids at an API path; null when the request fails. */
    public static JSONArray getJsonArray(ArrayList<String> ids, String path) throws JSONException {
        // Posts the Id list as a JSON array to path + "ids". A 2xx reply with an empty body is not
        // null, and new JSONArray("") then throws JSONException.
        String body = request("POST", DEFAULT_BASE + path + "ids", new JSONArray(ids).toString());
        return body == null ? null : new JSONArray(body);
    }
}
