/*
 * Fetches yearly, monthly and daily sales statistics by key and date parts, and asks the backend
 * to drop one bill's statistics. Yearly and monthly replies parse into SalesSummary, daily replies
 * into TakingsSummary. A literal null reply or any exception yields null.
 */
package app.api;

import app.data.SalesSummary;
import app.data.TakingsSummary;

import app.net.ApiClient;

import org.json.JSONObject;

/**
 * Access to the API
 */
public abstract class StatisticsApi extends ApiClient {

    /**
     * Elimina le statistiche relative al conto
     */
    public static void deleteStatistics(String billKey) {

        try {

            // The reply is ignored, so the caller cannot tell whether the statistics were deleted.
            String url = "https://www.backend.example/api/conto/eliminastatistiche/" + billKey;

            get(url);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Restituisce le statistiche relative all'anno
     */
    public static SalesSummary getYearlyStatistics(String key, int year) {

        try {

            // The year is appended after the key as a plain integer.
            String url = "https://www.backend.example/api/conto/statisticheannuali/" + key + "/" + year;

            String result = get(url);
            if (result.equals("null"))
                return null;
            else
                return SalesSummary.parse(new JSONObject(result));

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Restituisce le statistiche relative al giorno
     */
    public static TakingsSummary getDailyStatistics(String key, int year, int month, int day) {

        try {

            // Segments follow the order key, year, month, day with no zero padding, so month 3 and
            // day 7 end the path with "/3/7".
            String url = "https://www.backend.example/api/conto/statistichegiornaliere/" + key + "/" + year + "/" + month + "/" + day;

            String result = get(url);
            if (result.equals("null"))
                return null;
            else
                return TakingsSummary.parse(new JSONObject(result));

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Restituisce le statistiche relative al mese
     */
    public static SalesSummary getMonthlyStatistics(String key, int year, int month) {

        try {

            // Month goes in unpadded after the year, and the reply shares the SalesSummary shape
            // of the yearly call.
            String url = "https://www.backend.example/api/conto/statistichemensili/" + key + "/" + year + "/" + month;

            String result = get(url);
            if (result.equals("null"))
                return null;
            else
                return SalesSummary.parse(new JSONObject(result));

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

}
