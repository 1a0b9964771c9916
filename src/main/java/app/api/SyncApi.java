/*
 * Downloads the data the synchronizer needs for a key and parses it into CategoryLists. A literal
 * null reply, a parse error or any other exception returns null.
 */
package app.api;

import app.data.CategoryLists;

import app.net.ApiClient;

import org.json.JSONObject;

/**
 * Access to the API
 */
public abstract class SyncApi extends ApiClient {

    /**
     * Restituisce i dati necessari al sincronizzatore
     */
    public static CategoryLists getSyncData(String key) {

        try {

            String url = "https://www.backend.example/api/sync/" + key;

            String result = get(url);
            if (result.equals("null"))
                return null;
            else
                return CategoryLists.parse(new JSONObject(result));

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;

    }
}
