/*
 * Saves and loads settings as JSON arrays against the backend. saveSettings serializes each
 * Setting with toJson in list order and posts the array with no exception handling, so any failure
 * reaches the caller. getSettings parses each element back with Setting.fromJson.
 */
package app.api;

import java.util.ArrayList;

import app.data.Setting;

import app.net.ApiClient;

import org.json.JSONArray;

/**
 * Access to the API
 */
public abstract class SettingsApi extends ApiClient {

    /**
     * Salva tutte le impostazioni indicate
     */
    public static void saveSettings(ArrayList<Setting> settings) {

        JSONArray jsonSettings = new JSONArray();
        for (Setting s : settings)
            jsonSettings.put(s.toJson());

        String url = "https://www.backend.example/api/impostazione/save";

        postArray(url, jsonSettings);

    }

    /**
     * Restituisce le impostazioni relative alla chiave indicata
     */
    public static ArrayList<Setting> getSettings(String key) {

        try {

            String url = "https://www.backend.example/api/impostazione/" + key;

            String result = get(url);
            // A literal null reply yields null, which is distinct from the empty list returned for
            // an empty array. A reply that is not an array is caught and also returns null.
            if (result.equals("null"))
                return null;
            else {

                ArrayList<Setting> settings = new ArrayList<>();

                JSONArray jsonSettings = new JSONArray(result);
                for (int i = 0; i < jsonSettings.length(); i++)
                    settings.add(Setting.fromJson(jsonSettings.getJSONObject(i)));

                return settings;
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;

    }

}
