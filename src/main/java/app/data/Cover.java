/*
 * Represents a cover tied to a bill through IdConto, with a paid flag; fromJson and toJson map it
 * to and from the remote JSON keys, and Bill parses its Coperti array through fromJson.
 */
package app.data;

import app.model.RemoteEntity;
import app.model.Record;
import app.print.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Cover extends Record implements RemoteEntity {

    private String billId;
    private boolean paid;
    private String userId;

    private String getBillId() {
        return billId;
    }

    private String getUserId() {
        return userId;
    }

    private void setPaid(boolean paid) {
        this.paid = paid;
    }

    /**
     * Returns null for the fixed Id constant checked below, and Bill skips such entries. A missing
     * key throws JSONException, which is swallowed, leaving the later fields unset.
     */
    public static Cover fromJson(JSONObject json) {
        Cover coperto = new Cover();

        try {

            String id = json.getString("Id");
            if (id.equals("00000000-0000-0000-0000-000000000000")) {
                return null;
            }

            coperto.setId(json.getString("Id"));
            coperto.setLastModified(DateUtils.parseDateTime(json.getString("DataUltimaModifica")));
            coperto.setUserId(json.getString("IdUtente"));
            coperto.setPaid(json.getBoolean("Pagato"));
            coperto.setBillId(json.getString("IdConto"));

        } catch (JSONException e) {

        }

        return coperto;

    }

    @Override
    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {

            json.put("Id", getId());

            if (getLastModified() != null)
                json.put("DataUltimaModifica", DateUtils.formatDateTime(getLastModified()).replace(" ", "T"));
            // IdUtente and IdConto are left out when null, since put with a null value removes the
            // key.
            json.put("IdUtente", getUserId());
            json.put("Pagato", isPaid());
            json.put("IdConto", getBillId());

        } catch (JSONException e) {
        }

        return json;

    }

    @Override
    public String getApiPath() {
        return "coperto/";
    }

    public boolean isPaid() {
        return paid;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
