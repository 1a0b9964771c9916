/*
 * Stand-in for the backend's bill paths (conto/..., coperto/): it stores each bill with its
 * orders, their deliveries and the bill's covers, and answers the open bills, the table summaries,
 * the till's settled bills, payments, discounts, restoring and moving from what it stores. Also
 * holds the bill helpers the takeaway, order and statistics routes share.
 *
 * Stored bill (kind "conto", by Id): the app's Bill JSON without Tavolo/Asporto, every key the
 * app's fromJson reads present (null where unset), plus "Incasso", the amount paid when settled:
 * {Id, DataUltimaModifica, DataSaldato, IdUtente, IdTavolo, Sconto?, Incasso?,
 *  Comande: [{Id, DataUltimaModifica, IdUtente, IdConto, Data, Cameriere, ComandeBevandeStampate,
 *             ComandePortateStampate, ConsegneBevanda: [{Id, DataUltimaModifica, IdUtente,
 *             IdComanda, IdBevanda, DataConsegna, Note?, Pagata}], ConsegnePortata: [{... IdPortata,
 *             Uscita, Ingredienti, IngredientiRimossi}]}],
 *  Coperti: [{Id, DataUltimaModifica, IdUtente, Pagato, IdConto}]}
 */
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class BillRoutes {
    private BillRoutes() {
    }

    static void register(Backend backend) {
        backend.route("GET", "conto/nonsaldato/([^/]+)/([^/]+)", (p, body) -> {
            JSONObject bill = openBill(backend, table(backend, p[0], p[1]));
            return bill == null ? "null" : billJson(backend, bill, true, true).toString();
        });
        backend.route("GET", "conto/nonsaldatonocomande/([^/]+)/([^/]+)", (p, body) -> {
            JSONObject bill = openBill(backend, table(backend, p[0], p[1]));
            return bill == null ? "null" : billJson(backend, bill, false, true).toString();
        });
        backend.route("POST", "conto/aggiungicontotavoli", (p, body) -> {
            JSONObject bill = normalize(new JSONObject(body));
            backend.kind("conto").put(bill.getString("Id"), bill);
            return summaries(backend, bill.optString("IdUtente"), true).toString();
        });
        // The new order is added to the stored bill; covers come and go through coperto/.
        backend.route("PUT", "conto/modificacontotavoli", (p, body) -> {
            JSONObject sent = normalize(new JSONObject(body));
            JSONObject bill = backend.kind("conto").get(sent.getString("Id"));
            if (bill == null) {
                backend.kind("conto").put(sent.getString("Id"), sent);
            } else {
                JSONArray orders = sent.getJSONArray("Comande");
                for (int i = 0; i < orders.length(); i++) {
                    putById(bill.getJSONArray("Comande"), orders.getJSONObject(i));
                }
                bill.put("DataUltimaModifica", RecordRoutes.now());
            }
            return summaries(backend, sent.optString("IdUtente"), true).toString();
        });
        // Pay all: conto/salda/{billId}/{amount}/{time} settles the bill.
        backend.route("GET", "conto/salda/([^/]+)/([^/]+)/([^/]+)", (p, body) -> {
            JSONObject bill = bill(backend, p[0]);
            if (bill == null) {
                return null;
            }
            bill.put("DataSaldato", RecordRoutes.fromFileTime(p[2])).put("Incasso", Double.parseDouble(p[1]))
                    .put("DataUltimaModifica", RecordRoutes.now());
            return "true";
        });
        // Pay part: conto/salda/{covers}/{time} with the bill: its deliveries' paid flags as sent,
        // and that many more of its covers paid.
        backend.route("POST", "conto/salda/([^/]+)/([^/]+)", (p, body) -> {
            JSONObject sent = new JSONObject(body);
            JSONObject bill = bill(backend, sent.getString("Id"));
            if (bill == null) {
                return null;
            }
            JSONArray sentOrders = sent.optJSONArray("Comande");
            for (int i = 0; sentOrders != null && i < sentOrders.length(); i++) {
                for (String list : new String[] { "ConsegnePortata", "ConsegneBevanda" }) {
                    JSONArray deliveries = sentOrders.getJSONObject(i).optJSONArray(list);
                    for (int j = 0; deliveries != null && j < deliveries.length(); j++) {
                        JSONObject delivery = find(bill, list, deliveries.getJSONObject(j).getString("Id"));
                        if (delivery != null) {
                            delivery.put("Pagata", deliveries.getJSONObject(j).optBoolean("Pagata"));
                        }
                    }
                }
            }
            int covers = Integer.parseInt(p[0]);
            JSONArray stored = bill.getJSONArray("Coperti");
            for (int i = 0; i < stored.length() && covers > 0; i++) {
                if (!stored.getJSONObject(i).optBoolean("Pagato")) {
                    stored.getJSONObject(i).put("Pagato", true);
                    covers--;
                }
            }
            bill.put("DataUltimaModifica", RecordRoutes.now());
            return "true";
        });
        // conto/sposta/{fromTable}/{toTable}/{key}: tables by number (or Id); onto a busy table the
        // two bills become one.
        backend.route("GET", "conto/sposta/([^/]+)/([^/]+)/([^/]+)", (p, body) -> {
            JSONObject from = table(backend, p[2], p[0]);
            JSONObject to = table(backend, p[2], p[1]);
            JSONObject bill = openBill(backend, from);
            if (bill == null || to == null) {
                return null;
            }
            JSONObject target = openBill(backend, to);
            if (target == null) {
                bill.put("IdTavolo", to.getString("Id"));
            } else {
                for (String list : new String[] { "Comande", "Coperti" }) {
                    JSONArray items = bill.getJSONArray(list);
                    for (int i = 0; i < items.length(); i++) {
                        target.getJSONArray(list).put(items.getJSONObject(i).put("IdConto", target.getString("Id")));
                    }
                }
                backend.kind("conto").remove(bill.getString("Id"));
                bill = target;
            }
            bill.put("DataUltimaModifica", RecordRoutes.now());
            return "true";
        });
        backend.route("GET", "conto/tavoliasportoconconto/([^/]+)", (p, body) -> summaries(backend, p[0], true).toString());
        backend.route("GET", "conto/tavoliasportoconcontoimpostazioni/([^/]+)", (p, body) -> new JSONObject()
                .put("TavoliConConto", summaries(backend, p[0], true))
                .put("Impostazioni", new JSONArray(SettingsRoutes.settings(backend, p[0]))).toString());
        backend.route("GET", "conto/tavoliconcontoasportisaldati/([^/]+)", (p, body) -> settled(backend, p[0]).toString());
        backend.route("GET", "conto/tavoliconcontoasportisaldatiimpostazioni/([^/]+)", (p, body) -> new JSONObject()
                .put("TavoliAsportiSaldati", settled(backend, p[0]))
                .put("Impostazioni", new JSONArray(SettingsRoutes.settings(backend, p[0]))).toString());
        backend.route("GET", "conto/aggiungisconto/([^/]+)/([^/]+)", (p, body) -> {
            JSONObject bill = bill(backend, p[0]);
            if (bill == null) {
                return null;
            }
            bill.put("Sconto", Double.parseDouble(p[1])).put("DataUltimaModifica", RecordRoutes.now());
            return "true";
        });
        backend.route("GET", "conto/rimuovisconto/([^/]+)", (p, body) -> {
            JSONObject bill = bill(backend, p[0]);
            if (bill == null) {
                return null;
            }
            bill.remove("Sconto");
            bill.put("DataUltimaModifica", RecordRoutes.now());
            return "true";
        });
        // conto/ripristina/{key}: the bill with that Id, or else the table's last settled bill.
        backend.route("GET", "conto/ripristina/([^/]+)", (p, body) -> {
            JSONObject bill = bill(backend, p[0]);
            if (bill == null) {
                for (JSONObject candidate : backend.kind("conto").values()) {
                    if (p[0].equals(candidate.optString("IdTavolo")) && !candidate.isNull("DataSaldato")
                            && (bill == null || candidate.getString("DataSaldato").compareTo(bill.getString("DataSaldato")) > 0)) {
                        bill = candidate;
                    }
                }
            }
            if (bill == null) {
                return null;
            }
            bill.remove("Incasso");
            bill.put("DataSaldato", JSONObject.NULL).put("DataUltimaModifica", RecordRoutes.now());
            return "true";
        });
        backend.route("POST", "coperto/", (p, body) -> {
            JSONObject cover = new JSONObject(body);
            JSONObject bill = backend.kind("conto").get(cover.optString("IdConto"));
            if (bill == null) {
                return null;
            }
            normalizeCover(cover, bill.getString("Id"), bill.optString("IdUtente"));
            putById(bill.getJSONArray("Coperti"), cover);
            bill.put("DataUltimaModifica", RecordRoutes.now());
            return "true";
        });
        backend.route("DELETE", "coperto/([^/]+)", (p, body) -> {
            for (JSONObject bill : backend.kind("conto").values()) {
                if (remove(bill.getJSONArray("Coperti"), p[0])) {
                    bill.put("DataUltimaModifica", RecordRoutes.now());
                    return "true";
                }
            }
            return null;
        });
    }

    /** The account's bills. */
    static List<JSONObject> bills(Backend backend, String key) {
        List<JSONObject> bills = new ArrayList<>();
        for (JSONObject bill : backend.kind("conto").values()) {
            if (key.equals(bill.optString("IdUtente"))) {
                bills.add(bill);
            }
        }
        return bills;
    }

    static boolean isOpen(JSONObject bill) {
        return bill.isNull("DataSaldato");
    }

    /** A bill by its Id, or by the Id of its takeaway. */
    static JSONObject bill(Backend backend, String id) {
        JSONObject bill = backend.kind("conto").get(id);
        JSONObject takeaway = backend.kind("asporto").get(id);
        return bill != null || takeaway == null ? bill : backend.kind("conto").get(takeaway.optString("IdConto"));
    }

    /** The account's table with that number (or that Id). */
    static JSONObject table(Backend backend, String key, String ref) {
        JSONObject found = null;
        for (JSONObject table : backend.kind("tavolo").values()) {
            if (ref.equals(table.optString("Id"))) {
                return table;
            }
            if (ref.equals(table.optString("NumeroTavolo")) && (found == null || key.equals(table.optString("IdUtente")))) {
                found = table;
            }
        }
        return found;
    }

    /** The open bill of a table, or null. */
    static JSONObject openBill(Backend backend, JSONObject table) {
        for (JSONObject bill : backend.kind("conto").values()) {
            if (table != null && isOpen(bill) && table.optString("Id").equals(bill.optString("IdTavolo"))) {
                return bill;
            }
        }
        return null;
    }

    /** The takeaway whose bill this is, or null. */
    static JSONObject takeawayOf(Backend backend, String billId) {
        for (JSONObject takeaway : backend.kind("asporto").values()) {
            if (billId.equals(takeaway.optString("IdConto"))) {
                return takeaway;
            }
        }
        return null;
    }

    /** A stored bill as the app reads it: with its table and takeaway, with or without orders. */
    static JSONObject billJson(Backend backend, JSONObject bill, boolean orders, boolean takeaway) throws Exception {
        JSONObject json = new JSONObject(bill.toString());
        if (!orders) {
            json.remove("Comande");
        }
        JSONObject table = backend.kind("tavolo").get(bill.optString("IdTavolo"));
        if (table != null) {
            json.put("Tavolo", table);
        }
        JSONObject ticket = takeaway ? takeawayOf(backend, bill.getString("Id")) : null;
        if (ticket != null) {
            json.put("Asporto", ticket);
        }
        return json;
    }

    /**
     * The open tables' summaries {NumeroTavolo, NumeroCoperti, Totale}; with takeawayTile, one
     * more with NumeroTavolo -1 for the open takeaways.
     */
    static JSONArray summaries(Backend backend, String key, boolean takeawayTile) throws Exception {
        JSONArray summaries = new JSONArray();
        boolean takeaways = false;
        double takeawayTotal = 0;
        for (JSONObject bill : bills(backend, key)) {
            JSONObject table = backend.kind("tavolo").get(bill.optString("IdTavolo"));
            if (!isOpen(bill)) {
                continue;
            }
            if (table != null) {
                summaries.put(new JSONObject().put("NumeroTavolo", table.getInt("NumeroTavolo"))
                        .put("NumeroCoperti", bill.getJSONArray("Coperti").length()).put("Totale", openTotal(backend, bill, true)));
            } else if (takeawayOf(backend, bill.getString("Id")) != null) {
                takeaways = true;
                takeawayTotal += openTotal(backend, bill, false);
            }
        }
        if (takeawayTile && takeaways) {
            summaries.put(new JSONObject().put("NumeroTavolo", -1).put("NumeroCoperti", 0).put("Totale", RecordRoutes.cents(takeawayTotal)));
        }
        return summaries;
    }

    /**
     * What is left to pay, as the orders screen shows a bill: the unpaid items, with charges the
     * service on them and the unpaid covers (per the CopertoServizio setting), less the discount.
     */
    static double openTotal(Backend backend, JSONObject bill, boolean charges) throws Exception {
        String key = bill.optString("IdUtente");
        boolean scale = Boolean.parseBoolean(SettingsRoutes.value(backend, key, "ScalaCostoIngrediente"));
        double items = 0;
        JSONArray orders = bill.getJSONArray("Comande");
        for (int i = 0; i < orders.length(); i++) {
            for (String list : new String[] { "ConsegnePortata", "ConsegneBevanda" }) {
                JSONArray deliveries = orders.getJSONObject(i).getJSONArray(list);
                for (int j = 0; j < deliveries.length(); j++) {
                    if (!deliveries.getJSONObject(j).optBoolean("Pagata")) {
                        items += price(backend, deliveries.getJSONObject(j), scale);
                    }
                }
            }
        }
        double total = items;
        String[] charge = SettingsRoutes.value(backend, key, "CopertoServizio").split("\\|");
        if (charges && charge.length >= 4) {
            if (Boolean.parseBoolean(charge[1])) {
                total += Math.round(Integer.parseInt(charge[3]) * items) / 100.0;
            }
            if (Boolean.parseBoolean(charge[0])) {
                JSONArray covers = bill.getJSONArray("Coperti");
                for (int i = 0; i < covers.length(); i++) {
                    total += covers.getJSONObject(i).optBoolean("Pagato") ? 0 : Double.parseDouble(charge[2].replace(",", "."));
                }
            }
        }
        return RecordRoutes.cents(Math.max(0, total - bill.optDouble("Sconto", 0)));
    }

    /** A delivery's price: the dish (with its added ingredients, less the removed ones when scaled) or drink. */
    static double price(Backend backend, JSONObject delivery, boolean scale) throws Exception {
        boolean course = delivery.has("IdPortata");
        JSONObject item = backend.kind(course ? "portata" : "bevanda").get(delivery.optString(course ? "IdPortata" : "IdBevanda"));
        double price = item == null ? 0 : item.optDouble("Costo", 0);
        if (course) {
            price += cost(delivery.getJSONArray("Ingredienti"));
            price -= scale ? cost(delivery.getJSONArray("IngredientiRimossi")) : 0;
        }
        return price;
    }

    private static double cost(JSONArray ingredients) throws Exception {
        double cost = 0;
        for (int i = 0; i < ingredients.length(); i++) {
            cost += ingredients.getJSONObject(i).optDouble("Costo", 0);
        }
        return cost;
    }

    /** Saldati: the account's bills settled today; TavoliAsporti: the open tables and takeaways. */
    private static JSONObject settled(Backend backend, String key) throws Exception {
        JSONArray bills = new JSONArray();
        for (JSONObject bill : bills(backend, key)) {
            if (!isOpen(bill) && bill.getString("DataSaldato").startsWith(LocalDate.now().toString())) {
                bills.put(billJson(backend, bill, true, true));
            }
        }
        return new JSONObject().put("Saldati", bills).put("TavoliAsporti", new JSONObject()
                .put("Tavoli", summaries(backend, key, false)).put("Asporti", TakeawayRoutes.openTakeaways(backend, key)));
    }

    /**
     * Makes a bill sent by the app complete for the app's fromJson (which stops at the first
     * missing key): unset values become null, and every order, delivery and cover names its
     * parent. Embedded table and takeaway are dropped (they are stored on their own).
     */
    static JSONObject normalize(JSONObject bill) throws Exception {
        String id = bill.getString("Id");
        String user = bill.optString("IdUtente");
        bill.remove("Tavolo");
        bill.remove("Asporto");
        RecordRoutes.preset(bill, "DataUltimaModifica", RecordRoutes.now());
        RecordRoutes.preset(bill, "DataSaldato", JSONObject.NULL);
        RecordRoutes.preset(bill, "IdTavolo", JSONObject.NULL);
        RecordRoutes.preset(bill, "Comande", new JSONArray());
        RecordRoutes.preset(bill, "Coperti", new JSONArray());
        JSONArray orders = bill.getJSONArray("Comande");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            order.remove("Conto");
            order.put("IdConto", id);
            RecordRoutes.preset(order, "IdUtente", user);
            RecordRoutes.preset(order, "DataUltimaModifica", RecordRoutes.now());
            RecordRoutes.preset(order, "Data", RecordRoutes.now());
            RecordRoutes.preset(order, "Cameriere", JSONObject.NULL);
            RecordRoutes.preset(order, "ComandeBevandeStampate", false);
            RecordRoutes.preset(order, "ComandePortateStampate", false);
            for (String list : new String[] { "ConsegneBevanda", "ConsegnePortata" }) {
                RecordRoutes.preset(order, list, new JSONArray());
                JSONArray deliveries = order.getJSONArray(list);
                for (int j = 0; j < deliveries.length(); j++) {
                    normalizeDelivery(deliveries.getJSONObject(j), order.getString("Id"), user, list.equals("ConsegnePortata"));
                }
            }
        }
        JSONArray covers = bill.getJSONArray("Coperti");
        for (int i = 0; i < covers.length(); i++) {
            normalizeCover(covers.getJSONObject(i), id, user);
        }
        return bill;
    }

    private static void normalizeDelivery(JSONObject delivery, String orderId, String user, boolean course) throws Exception {
        delivery.remove("Comanda");
        delivery.remove("Portata");
        delivery.remove("Bevanda");
        delivery.put("IdComanda", orderId);
        RecordRoutes.preset(delivery, "IdUtente", user);
        RecordRoutes.preset(delivery, "DataUltimaModifica", RecordRoutes.now());
        RecordRoutes.preset(delivery, "DataConsegna", JSONObject.NULL);
        RecordRoutes.preset(delivery, "Pagata", false);
        if (course) {
            RecordRoutes.preset(delivery, "Uscita", 1);
            for (String list : new String[] { "Ingredienti", "IngredientiRimossi" }) {
                RecordRoutes.preset(delivery, list, new JSONArray());
                JSONArray ingredients = delivery.getJSONArray(list);
                for (int i = 0; i < ingredients.length(); i++) {
                    // The app sends ingredients without their photo; its fromJson needs the key.
                    RecordRoutes.preset(ingredients.getJSONObject(i), "DataUltimaModifica", RecordRoutes.now());
                    RecordRoutes.preset(ingredients.getJSONObject(i), "IdUtente", user);
                    RecordRoutes.preset(ingredients.getJSONObject(i), "Descrizione", "");
                    RecordRoutes.preset(ingredients.getJSONObject(i), "Foto", "");
                }
            }
        }
    }

    private static void normalizeCover(JSONObject cover, String billId, String user) throws Exception {
        cover.put("IdConto", billId);
        RecordRoutes.preset(cover, "IdUtente", user);
        RecordRoutes.preset(cover, "DataUltimaModifica", RecordRoutes.now());
        RecordRoutes.preset(cover, "Pagato", false);
    }

    /** A delivery of the bill by Id, in ConsegnePortata or ConsegneBevanda. */
    static JSONObject find(JSONObject bill, String list, String id) throws Exception {
        JSONArray orders = bill.getJSONArray("Comande");
        for (int i = 0; i < orders.length(); i++) {
            JSONArray deliveries = orders.getJSONObject(i).getJSONArray(list);
            for (int j = 0; j < deliveries.length(); j++) {
                if (id.equals(deliveries.getJSONObject(j).optString("Id"))) {
                    return deliveries.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /** Replaces the item with the same Id, or adds it. */
    static void putById(JSONArray items, JSONObject item) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (item.getString("Id").equals(items.getJSONObject(i).optString("Id"))) {
                items.put(i, item);
                return;
            }
        }
        items.put(item);
    }

    /** Removes the item with that Id; true when there was one. */
    static boolean remove(JSONArray items, String id) {
        for (int i = 0; i < items.length(); i++) {
            if (id.equals(items.optJSONObject(i).optString("Id"))) {
                items.remove(i);
                return true;
            }
        }
        return false;
    }
}
