/*
 * Stand-in for the backend's menu record paths: tables, course types, beverage types, dishes,
 * drinks and ingredients (insert, update, delete, fetch by ids) and the sync summaries the app's
 * MenuSyncTask reads. Records belong to the account in their IdUtente; every change gives the
 * record a later modification time, so the next sync brings it down. Also holds the small time
 * helpers the other routes share.
 */
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class RecordRoutes {
    /** The six kinds, each at its API path kind + "/". */
    static final String[] KINDS = { "tavolo", "tipoportata", "tipobevanda", "portata", "bevanda", "ingrediente" };
    /** The sync key of each kind, by the keys' meaning: T=tavolo, TB=tipobevanda, ... */
    private static final String[] SYNC_KEYS = { "T", "TP", "TB", "P", "B", "I" };

    /** The text fields each kind's fromJson reads with getString. */
    private static final Map<String, String[]> TEXT_KEYS = Map.of(
            "tavolo", new String[] { "Nome" },
            "tipoportata", new String[] { "Descrizione" },
            "tipobevanda", new String[] { "Descrizione" },
            "portata", new String[] { "Nome", "Descrizione", "Foto" },
            "bevanda", new String[] { "Nome", "Descrizione", "Foto" },
            "ingrediente", new String[] { "Descrizione", "Foto" });

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy_HH_mm_ss");

    private RecordRoutes() {
    }

    /** The current time as the app's JSON writes it, "yyyy-MM-ddTHH:mm:ss". */
    static String now() {
        return TIME.format(LocalDateTime.now());
    }

    /** A modification time later than the record's previous one, even within the same second. */
    static String stamp(JSONObject previous) {
        String now = now();
        String last = previous == null ? "" : previous.optString("DataUltimaModifica");
        if (last.compareTo(now) >= 0 && !last.equals("null")) {
            return TIME.format(LocalDateTime.parse(last, TIME).plusSeconds(1));
        }
        return now;
    }

    /** A path time "dd-MM-yyyy_HH_mm_ss" (DateUtils.formatFileTime) as a JSON time. */
    static String fromFileTime(String time) {
        return TIME.format(LocalDateTime.parse(time, FILE_TIME));
    }

    /** Puts the value only where the key is absent (the app's toJson leaves null values out). */
    static void preset(JSONObject json, String key, Object value) throws Exception {
        if (!json.has(key)) {
            json.put(key, value);
        }
    }

    static double cents(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    static void register(Backend backend) {
        for (String kind : KINDS) {
            Map<String, JSONObject> records = backend.kind(kind);
            backend.route("POST", kind + "/", (p, body) -> {
                store(kind, records, new JSONObject(body));
                return "true";
            });
            backend.route("PUT", kind + "/([^/]+)", (p, body) -> {
                store(kind, records, new JSONObject(body).put("Id", p[0]));
                return "true";
            });
            backend.route("DELETE", kind + "/([^/]+)", (p, body) -> {
                if (records.remove(p[0]) == null) {
                    return null;
                }
                // A type's dishes or drinks go with it.
                if (kind.equals("tipoportata")) {
                    backend.kind("portata").values().removeIf(r -> p[0].equals(r.optString("IdTipoPortata")));
                } else if (kind.equals("tipobevanda")) {
                    backend.kind("bevanda").values().removeIf(r -> p[0].equals(r.optString("IdTipoBevanda")));
                }
                return "true";
            });
            backend.route("POST", kind + "/ids", (p, body) -> {
                JSONArray ids = new JSONArray(body);
                JSONArray answer = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject record = records.get(ids.getString(i));
                    if (record != null) {
                        answer.put(record);
                    }
                }
                return answer.toString();
            });
        }
        backend.route("GET", "sync/([^/]+)", (p, body) -> {
            JSONObject answer = new JSONObject();
            for (int i = 0; i < KINDS.length; i++) {
                JSONArray summaries = new JSONArray();
                for (JSONObject record : backend.kind(KINDS[i]).values()) {
                    if (p[0].equals(record.optString("IdUtente"))) {
                        summaries.put(new JSONObject().put("I", record.getString("Id")).put("D", record.getString("DataUltimaModifica")));
                    }
                }
                answer.put(SYNC_KEYS[i], summaries);
            }
            return answer.toString();
        });
    }

    /**
     * Stores a record as sent, with a new modification time. The text fields the app's fromJson
     * reads with getString are kept present ("" where the app left them out), so that a record
     * without a photo still parses its cost and flags.
     */
    private static void store(String kind, Map<String, JSONObject> records, JSONObject record) throws Exception {
        String id = record.getString("Id");
        for (String key : TEXT_KEYS.get(kind)) {
            preset(record, key, "");
        }
        record.put("DataUltimaModifica", stamp(records.get(id)));
        records.put(id, record);
    }
}
