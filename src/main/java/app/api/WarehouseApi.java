/*
 * Sends a load or unload movement for a drink's or dish's stock. The key, the addMovement flag as
 * "true" or "false", and the quantity go into the URL, so key, true and 5 give ".../key/true/5".
 * Neither method catches exceptions or reads the reply, so anything thrown by get reaches the
 * caller.
 */
package app.api;

import app.net.ApiClient;

/**
 * Access to the API
 */
public abstract class WarehouseApi extends ApiClient {

    /**
     * Esegue l'operazione specificata al magazzino della bevanda specificata
     * @param drinkWarehouseKey Bevanda da aggiornare
     * @param addMovement true se si tratta di un caregamento, false altrimenti
     * @param quantity Numero di bevande da caricare o scaricare
     */
    public static void drinkWarehouseOperation(String drinkWarehouseKey, boolean addMovement, int quantity) {

        String url = "https://www.backend.example/api/operazionemagazzinobevanda/" + drinkWarehouseKey + "/" + addMovement + "/" + quantity;

        get(url);
    }

    /**
     * Esegue l'operazione specificata al magazzino della portata specificata
     * @param dishWarehouseKey Portata da aggiornare
     * @param addMovement true se si tratta di un caregamento, false altrimenti
     * @param quantity Numero di portate da caricare o scaricare
     */
    public static void dishWarehouseOperation(String dishWarehouseKey, boolean addMovement, int quantity) {

        String url = "https://www.backend.example/api/operazionemagazzinoportata/" + dishWarehouseKey + "/" + addMovement + "/" + quantity;

        get(url);
    }

}
