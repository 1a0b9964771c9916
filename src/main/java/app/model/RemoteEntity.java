/*
 * ApiClient pairs getApiPath with toJson to build its requests.
 */
package app.model;

import org.json.JSONObject;

/** A record the backend keeps: its JSON form and the API path of its kind (e.g. "tavolo/"). */
public interface RemoteEntity {
    JSONObject toJson();

    String getApiPath();
}
