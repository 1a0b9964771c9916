/*
 * Stand-in for the backend's kitchen and bar paths (comanda/..., consegnaportata/,
 * consegnabevanda/): the open orders come from the stored bills (see BillRoutes), and delivery
 * times are stored on the bills' deliveries (DataConsegna).
 */
package backend;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class OrderRoutes {
    private OrderRoutes() {
    }

    static void register(Backend backend) {
        for (String[] kind : new String[][] { { "portate", "ConsegnePortata" }, { "bevande", "ConsegneBevanda" } }) {
            backend.route("POST", "comanda/contoaperto" + kind[0] + "/([^/]+)", (p, body) -> openOrders(backend, p[0], kind[1], body).toString());
            backend.route("POST", "comanda/contoaperto" + kind[0] + "impostazioni/([^/]+)", (p, body) -> new JSONObject()
                    .put("Comande", openOrders(backend, p[0], kind[1], body))
                    .put("Impostazioni", new JSONArray(SettingsRoutes.settings(backend, p[0]))).toString());
            // comanda/evadi.../{orderId}/{time}: every dish (drink) of the order not yet delivered.
            backend.route("GET", "comanda/evadi" + kind[0] + "/([^/]+)/([^/]+)", (p, body) -> {
                for (JSONObject bill : backend.kind("conto").values()) {
                    JSONArray orders = bill.getJSONArray("Comande");
                    for (int i = 0; i < orders.length(); i++) {
                        if (p[0].equals(orders.getJSONObject(i).optString("Id"))) {
                            JSONArray deliveries = orders.getJSONObject(i).getJSONArray(kind[1]);
                            for (int j = 0; j < deliveries.length(); j++) {
                                if (deliveries.getJSONObject(j).isNull("DataConsegna")) {
                                    deliver(deliveries.getJSONObject(j), p[1]);
                                }
                            }
                            return "true";
                        }
                    }
                }
                return null;
            });
        }
        for (String[] kind : new String[][] { { "consegnaportata", "ConsegnePortata" }, { "consegnabevanda", "ConsegneBevanda" } }) {
            backend.route("GET", kind[0] + "/([^/]+)/([^/]+)", (p, body) -> {
                for (JSONObject bill : backend.kind("conto").values()) {
                    JSONObject delivery = BillRoutes.find(bill, kind[1], p[0]);
                    if (delivery != null) {
                        deliver(delivery, p[1]);
                        return "true";
                    }
                }
                return null;
            });
            backend.route("DELETE", kind[0] + "/([^/]+)", (p, body) -> {
                for (JSONObject bill : backend.kind("conto").values()) {
                    JSONArray orders = bill.getJSONArray("Comande");
                    for (int i = 0; i < orders.length(); i++) {
                        if (BillRoutes.remove(orders.getJSONObject(i).getJSONArray(kind[1]), p[0])) {
                            bill.put("DataUltimaModifica", RecordRoutes.now());
                            return "true";
                        }
                    }
                }
                return null;
            });
        }
    }

    private static void deliver(JSONObject delivery, String fileTime) throws Exception {
        delivery.put("DataConsegna", RecordRoutes.fromFileTime(fileTime)).put("DataUltimaModifica", RecordRoutes.now());
    }

    /**
     * The changes against the orders the screen knows (the posted Ids): the open bills' orders
     * with a dish (drink) still to deliver that it does not know, and the known ones that have
     * none left, which the screen then drops (it keeps the orders in just one of the two lists).
     * Each order carries its bill (table or takeaway) as Conto.
     */
    private static JSONArray openOrders(Backend backend, String key, String list, String body) throws Exception {
        Set<String> known = new HashSet<>();
        JSONArray ids = body.isEmpty() ? new JSONArray() : new JSONArray(body);
        for (int i = 0; i < ids.length(); i++) {
            known.add(ids.getString(i));
        }
        JSONArray answer = new JSONArray();
        for (JSONObject bill : BillRoutes.bills(backend, key)) {
            JSONArray orders = bill.getJSONArray("Comande");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                boolean pending = false;
                JSONArray deliveries = order.getJSONArray(list);
                for (int j = 0; j < deliveries.length(); j++) {
                    pending |= BillRoutes.isOpen(bill) && deliveries.getJSONObject(j).isNull("DataConsegna");
                }
                if (pending != known.contains(order.getString("Id"))) {
                    answer.put(new JSONObject(order.toString()).put("Conto", BillRoutes.billJson(backend, bill, false, true)));
                }
            }
        }
        return answer;
    }
}
