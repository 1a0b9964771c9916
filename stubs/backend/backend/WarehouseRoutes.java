/*
 * Stand-in for the backend's warehouse paths: operazionemagazzinoportata/{id}/{load}/{qty} and
 * operazionemagazzinobevanda/{id}/{load}/{qty} load (true) or unload the stock of the stored dish
 * or drink (GiacenzaMagazzino) and give it a new modification time, so a sync brings it down.
 */
package backend;

import org.json.JSONObject;

final class WarehouseRoutes {
    private WarehouseRoutes() {
    }

    static void register(Backend backend) {
        for (String[] kind : new String[][] { { "portata", "operazionemagazzinoportata" }, { "bevanda", "operazionemagazzinobevanda" } }) {
            backend.route("GET", kind[1] + "/([^/]+)/([^/]+)/([^/]+)", (p, body) -> {
                JSONObject record = backend.kind(kind[0]).get(p[0]);
                if (record == null) {
                    return null;
                }
                int quantity = Integer.parseInt(p[2]);
                record.put("GiacenzaMagazzino", record.optInt("GiacenzaMagazzino") + (Boolean.parseBoolean(p[1]) ? quantity : -quantity));
                record.put("DataUltimaModifica", RecordRoutes.stamp(record));
                return record.toString();
            });
        }
    }
}
