/*
 * Records on the backend when one dish delivery was served, putting its key and the date from
 * DateUtils.formatFileTime in the path. The reply is ignored and exceptions are only printed.
 */
package app.api;

import java.util.Date;

import app.print.DateUtils;

import app.net.ApiClient;

/**
 * Access to the API
 */
public abstract class DishDeliveryApi extends ApiClient {

    /**
     * Segna l'orario di consegna del piatto di un tavolo
     * @param dishDeliveryKey Consegna da segnare come evasa
     * @param date Orario di consegna
     */
    public static void markDishDelivered(String dishDeliveryKey, Date date) {

        try {

            String url = "https://www.backend.example/api/consegnaportata/" + dishDeliveryKey + "/" + DateUtils.formatFileTime(date);

            get(url);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
