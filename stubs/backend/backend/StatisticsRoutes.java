/*
 * Stand-in for the backend's statistics paths (conto/statistiche..., conto/eliminastatistiche):
 * figures computed from the account's settled bills (DataSaldato in the day, month or year; the
 * takings are the amounts paid at settling, see BillRoutes). A period with no settled bill answers
 * its zero figures: the app shows them (and enables its load button again) only for a summary, as
 * it reads "null" as a failed load. Deleting statistics deletes the settled bills.
 */
package backend;

import java.time.YearMonth;

import org.json.JSONArray;
import org.json.JSONObject;

final class StatisticsRoutes {
    private StatisticsRoutes() {
    }

    static void register(Backend backend) {
        backend.route("GET", "conto/statistichegiornaliere/([^/]+)/(\\d+)/(\\d+)/(\\d+)", (p, body) -> {
            Figures day = new Figures(backend, p[0], String.format("%04d-%02d-%02d", Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3])), 0, 0);
            return day.counts(new JSONObject().put("IncassiTavoli", RecordRoutes.cents(day.tables[0]))
                    .put("IncassiAsporto", RecordRoutes.cents(day.takeaways[0])).put("IncassiBanco", RecordRoutes.cents(day.counter[0]))
                    .put("Sconti", RecordRoutes.cents(day.discounts)).put("NumeroConti", day.bills)).toString();
        });
        backend.route("GET", "conto/statistichemensili/([^/]+)/(\\d+)/(\\d+)", (p, body) -> {
            int year = Integer.parseInt(p[1]);
            int month = Integer.parseInt(p[2]);
            return sales(new Figures(backend, p[0], String.format("%04d-%02d", year, month), YearMonth.of(year, month).lengthOfMonth(), 8));
        });
        backend.route("GET", "conto/statisticheannuali/([^/]+)/(\\d+)", (p, body) ->
                sales(new Figures(backend, p[0], String.format("%04d", Integer.parseInt(p[1])), 12, 5)));
        backend.route("GET", "conto/eliminastatistiche/([^/]+)", (p, body) -> {
            for (JSONObject bill : BillRoutes.bills(backend, p[0])) {
                if (!BillRoutes.isOpen(bill)) {
                    backend.kind("conto").remove(bill.getString("Id"));
                    backend.kind("asporto").values().removeIf(t -> bill.optString("Id").equals(t.optString("IdConto")));
                }
            }
            return "true";
        });
    }

    /** A month's or year's SalesSummary JSON: totals, then one point per day or month, by X. */
    private static String sales(Figures figures) throws Exception {
        double takings = 0;
        JSONArray covers = new JSONArray(), totals = new JSONArray(), tables = new JSONArray(), takeaways = new JSONArray(), counter = new JSONArray();
        for (int x = 1; x < figures.tables.length; x++) {
            double total = figures.tables[x] + figures.takeaways[x] + figures.counter[x];
            takings += total;
            covers.put(point(x, figures.covers[x]));
            totals.put(point(x, RecordRoutes.cents(total)));
            tables.put(point(x, RecordRoutes.cents(figures.tables[x])));
            takeaways.put(point(x, RecordRoutes.cents(figures.takeaways[x])));
            counter.put(point(x, RecordRoutes.cents(figures.counter[x])));
        }
        return figures.counts(new JSONObject().put("Incassi", RecordRoutes.cents(takings)).put("Sconti", RecordRoutes.cents(figures.discounts))
                .put("NumeroContiSaldati", figures.bills)).put("PuntiStatisticheCoperti", covers).put("PuntiIncassiMensili", totals)
                .put("PuntiTavoli", tables).put("PuntiAsporto", takeaways).put("PuntiBanco", counter).toString();
    }

    private static JSONObject point(int x, double y) throws Exception {
        return new JSONObject().put("X", x).put("Y", y);
    }

    /**
     * The settled bills whose DataSaldato starts with the period, summed; per point (the two
     * digits of DataSaldato at pointAt: day or month) when points is not 0, else all at index 0.
     */
    private static final class Figures {
        final double[] tables, takeaways, counter;
        final int[] covers;
        double discounts;
        int bills, coverCount, orders;
        final JSONObject dishes = new JSONObject(), drinks = new JSONObject();

        Figures(Backend backend, String key, String period, int points, int pointAt) throws Exception {
            tables = new double[points + 1];
            takeaways = new double[points + 1];
            counter = new double[points + 1];
            covers = new int[points + 1];
            for (JSONObject bill : BillRoutes.bills(backend, key)) {
                if (BillRoutes.isOpen(bill) || !bill.getString("DataSaldato").startsWith(period)) {
                    continue;
                }
                int x = points == 0 ? 0 : Integer.parseInt(bill.getString("DataSaldato").substring(pointAt, pointAt + 2));
                double amount = bill.optDouble("Incasso", 0);
                if (!bill.isNull("IdTavolo")) {
                    tables[x] += amount;
                } else if (BillRoutes.takeawayOf(backend, bill.getString("Id")) != null) {
                    takeaways[x] += amount;
                } else {
                    counter[x] += amount;
                }
                bills++;
                discounts += bill.optDouble("Sconto", 0);
                covers[x] += bill.getJSONArray("Coperti").length();
                coverCount += bill.getJSONArray("Coperti").length();
                JSONArray billOrders = bill.getJSONArray("Comande");
                orders += billOrders.length();
                for (int i = 0; i < billOrders.length(); i++) {
                    count(dishes, billOrders.getJSONObject(i).getJSONArray("ConsegnePortata"), "IdPortata");
                    count(drinks, billOrders.getJSONObject(i).getJSONArray("ConsegneBevanda"), "IdBevanda");
                }
            }
        }

        private static void count(JSONObject sold, JSONArray deliveries, String idKey) throws Exception {
            for (int i = 0; i < deliveries.length(); i++) {
                String id = deliveries.getJSONObject(i).optString(idKey);
                sold.put(id, sold.optInt(id) + 1);
            }
        }

        /** Adds the counts and the dishes and drinks sold, by Id. */
        JSONObject counts(JSONObject json) throws Exception {
            return json.put("NumeroCoperti", coverCount).put("NumeroComande", orders)
                    .put("PortateConsumate", dishes).put("BevandeConsumate", drinks);
        }
    }
}
