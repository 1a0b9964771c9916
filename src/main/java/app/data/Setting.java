/*
 * Holds one named setting value from the remote service. fromJson and toJson map the Id,
 * DataUltimaModifica, IdUtente, Nome and Valore keys, and findByName picks a setting out of a
 * loaded list. Within this class only fromJson sets the name and user id, while the value has a
 * public setter.
 */
package app.data;

import java.util.ArrayList;

import app.model.RemoteEntity;
import app.model.Record;
import app.print.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends Record implements RemoteEntity {

    private String userId;
    private String name;
    private String value;

    private String getUserId() {
        return userId;
    }

    private String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    private void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns null for the fixed Id constant checked below. A missing key throws JSONException,
     * which is swallowed, leaving the later fields null.
     */
    public static Setting fromJson(JSONObject json) {

        Setting impostazione = new Setting();

        try {

            String id = json.getString("Id");
            if (id.equals("00000000-0000-0000-0000-000000000000")) {
                return null;
            }

            impostazione.setId(json.getString("Id"));
            impostazione.setLastModified(DateUtils.parseDateTime(json.getString("DataUltimaModifica")));
            impostazione.setUserId(json.getString("IdUtente"));
            impostazione.setName(json.getString("Nome"));
            impostazione.setValue(json.getString("Valore"));

        } catch (JSONException e) {

        }

        return impostazione;

    }

    /**
     * Scans the list in order and returns the first setting whose name equals the argument
     * exactly, or null. Each element must be a Setting with a non-null name.
     */
    public static Setting findByName(ArrayList settings, String name) {
        for (Setting setting : (ArrayList<Setting>) settings) {
            if (setting.getName().equals(name))
            return setting;
        }
        return null;
    }

    @Override
    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {

            json.put("Id", getId());

            if (getLastModified() != null)
                json.put("DataUltimaModifica", DateUtils.formatDateTime(getLastModified()).replace(" ", "T"));
            json.put("IdUtente", getUserId());
            json.put("Nome", getName());
            json.put("Valore", getValue());

        } catch (JSONException e) {
        }

        return json;
    }

    @Override
    public String getApiPath() {
        return "impostazione/";
    }
}
