/*
 * Stand-in for the backend's takeaway paths (asporto/...): a takeaway ticket is stored on its own
 * (kind "asporto": the app's TakeawayOrder JSON without Conto) and its bill with the other bills,
 * linked by IdConto; the answers put the bill back in as Conto.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class TakeawayRoutes {
    private TakeawayRoutes() {
    }

    static void register(Backend backend) {
        backend.route("POST", "asporto/aggiungiasportotavoli", (p, body) -> {
            JSONObject takeaway = new JSONObject(body);
            JSONObject bill = takeaway.optJSONObject("Conto");
            takeaway.remove("Conto");
            if (bill != null) {
                RecordRoutes.preset(bill, "IdUtente", takeaway.optString("IdUtente"));
                BillRoutes.normalize(bill);
                backend.kind("conto").put(bill.getString("Id"), bill);
                takeaway.put("IdConto", bill.getString("Id"));
            }
            RecordRoutes.preset(takeaway, "DataUltimaModifica", RecordRoutes.now());
            for (String key : new String[] { "NominativoDestinatario", "Ora", "Telefono", "Indirizzo" }) {
                RecordRoutes.preset(takeaway, key, "");
            }
            RecordRoutes.preset(takeaway, "IdConto", JSONObject.NULL);
            backend.kind("asporto").put(takeaway.getString("Id"), takeaway);
            return BillRoutes.summaries(backend, takeaway.optString("IdUtente"), true).toString();
        });
        backend.route("GET", "asporto/contoaperto/([^/]+)", (p, body) -> openTakeaways(backend, p[0]).toString());
        backend.route("GET", "asporto/contoapertoimpostazioni/([^/]+)", (p, body) -> new JSONObject()
                .put("Asporti", openTakeaways(backend, p[0]))
                .put("Impostazioni", new JSONArray(SettingsRoutes.settings(backend, p[0]))).toString());
        backend.route("GET", "asporto/single/([^/]+)", (p, body) -> {
            JSONObject takeaway = backend.kind("asporto").get(p[0]);
            return takeaway == null ? "null" : takeawayJson(backend, takeaway).toString();
        });
    }

    /** The account's takeaways whose bill is open, each with its bill. */
    static JSONArray openTakeaways(Backend backend, String key) throws Exception {
        JSONArray takeaways = new JSONArray();
        for (JSONObject takeaway : backend.kind("asporto").values()) {
            JSONObject bill = backend.kind("conto").get(takeaway.optString("IdConto"));
            if (key.equals(takeaway.optString("IdUtente")) && bill != null && BillRoutes.isOpen(bill)) {
                takeaways.put(takeawayJson(backend, takeaway));
            }
        }
        return takeaways;
    }

    private static JSONObject takeawayJson(Backend backend, JSONObject takeaway) throws Exception {
        JSONObject json = new JSONObject(takeaway.toString());
        JSONObject bill = backend.kind("conto").get(takeaway.optString("IdConto"));
        if (bill != null) {
            json.put("Conto", BillRoutes.billJson(backend, bill, true, false));
        }
        return json;
    }
}
