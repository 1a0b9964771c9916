/*
 * Records on the backend when one drink delivery was served, putting its key and the formatted
 * date in the URL. The reply is ignored and exceptions are only printed.
 */
package app.api;

import java.util.Date;

import app.print.DateUtils;

import app.net.ApiClient;

/**
 * Access to the API
 */
public abstract class DrinkDeliveryApi extends ApiClient {

    /**
     * Segna l'orario di consegna di una bevanda di un tavolo
     */
    public static void markDrinkDelivered(String drinkDeliveryKey, Date date) {

        try {

            String url = "https://www.backend.example/api/consegnabevanda/" + drinkDeliveryKey + "/" + DateUtils.formatFileTime(date);

            get(url);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
