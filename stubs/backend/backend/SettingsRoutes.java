/*
 * Stand-in for the backend's settings paths (impostazione/{key}, impostazione/save). Each account
 * starts with the twelve named settings the app's SettingsLoader reads, so that a save has rows to
 * update; the other routes read the same rows (cover and service charge, ingredient cost scale).
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class SettingsRoutes {
    /** Name and starting value of each setting (value formats of ChargeSettings and OrderTicket). */
    private static final String[][] DEFAULTS = {
            { "CopertoServizio", "false|false|0,0|0" },
            { "DimensioniCaratteriStampa", "12" },
            { "NomeAttivita", "" },
            { "IndirizzoAttivita", "" },
            { "TelefonoAttivita", "" },
            { "AlertEmailMagazzino", "false" },
            { "EmailAlertMagazzino", "" },
            { "AbilitaSuoniComandePortate", "false" },
            { "AbilitaSuoniComandeBevande", "false" },
            { "VisualizzaNomiTavoli", "false" },
            { "ScalaCostoIngrediente", "false" },
            { "ServizioConsegne", "false|19:00|22:00|1;2;3;4;5;6;7|5|1" },
    };

    private SettingsRoutes() {
    }

    static void register(Backend backend) {
        backend.route("GET", "impostazione/([^/]+)", (p, body) -> new JSONArray(settings(backend, p[0])).toString());
        backend.route("POST", "impostazione/save", (p, body) -> {
            Map<String, JSONObject> stored = backend.kind("impostazione");
            JSONArray sent = new JSONArray(body);
            for (int i = 0; i < sent.length(); i++) {
                JSONObject setting = sent.getJSONObject(i);
                JSONObject row = stored.get(setting.getString("Id"));
                if (row == null) {
                    stored.put(setting.getString("Id"), setting);
                    row = setting;
                }
                row.put("Valore", setting.opt("Valore"));
                row.put("DataUltimaModifica", RecordRoutes.now());
            }
            return "true";
        });
    }

    /** The account's settings, created with their starting values on first use. */
    static synchronized List<JSONObject> settings(Backend backend, String key) throws Exception {
        List<JSONObject> settings = new ArrayList<>();
        for (JSONObject setting : backend.kind("impostazione").values()) {
            if (key.equals(setting.optString("IdUtente"))) {
                settings.add(setting);
            }
        }
        if (settings.isEmpty()) {
            for (String[] entry : DEFAULTS) {
                JSONObject setting = new JSONObject().put("Id", UUID.randomUUID().toString())
                        .put("DataUltimaModifica", RecordRoutes.now()).put("IdUtente", key)
                        .put("Nome", entry[0]).put("Valore", entry[1]);
                backend.kind("impostazione").put(setting.getString("Id"), setting);
                settings.add(setting);
            }
        }
        return settings;
    }

    /** The value of one of the account's settings. */
    static String value(Backend backend, String key, String name) throws Exception {
        for (JSONObject setting : settings(backend, key)) {
            if (name.equals(setting.optString("Nome"))) {
                return setting.optString("Valore");
            }
        }
        return "";
    }
}
