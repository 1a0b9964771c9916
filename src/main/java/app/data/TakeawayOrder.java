/*
 * Represents a takeaway order with its recipient, time, phone, address and the bill it belongs to,
 * and converts it only to and from the remote JSON form, with no database mapping. fromJson reads
 * both the flat bill id and, when present, a nested bill object, and toJson writes them back the
 * same way. The time is kept as plain text and is not parsed.
 */
package app.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Record;
import app.model.RemoteEntity;
import app.print.DateUtils;

public class TakeawayOrder extends Record implements RemoteEntity
{
    /**
     * The id of the linked bill, stored apart from account; neither one is derived from the other.
     */
    private String accountId;
    private String userId;
    private String recipientName;
    private String time;
    private String phone;
    private String address;
    private Bill account;

    public TakeawayOrder ()
    {
        super();
    }

    /**
     * context is passed through only to Bill.fromJson for the nested bill.
     */
    public static TakeawayOrder fromJson (JSONObject json, Context context)
    {
        TakeawayOrder order = new TakeawayOrder();
        try {
            // The fixed Id constant gives null. Every key up to IdConto is required, so a missing
            // one throws, ends the block, and the partly filled order is returned. A JSON null in
            // these fields arrives as the text "null", since that is what getString returns for it
            // on Android.
            if (!json.getString("Id").equals("00000000-0000-0000-0000-000000000000")) {
                order.setId(json.getString("Id"));
                order.setLastModified(DateUtils.parseDateTime(json.getString("DataUltimaModifica")));
                order.setUserId(json.getString("IdUtente"));
                order.setRecipientName(json.getString("NominativoDestinatario"));
                order.setTime(json.getString("Ora"));
                order.setPhone(json.getString("Telefono"));
                order.setAddress(json.getString("Indirizzo"));
                order.setAccountId(json.getString("IdConto"));
                if (!json.isNull("Conto")) {
                    order.setAccount(Bill.fromJson(json.getJSONObject("Conto"), context));
                }
            } else {
                order = null;
            }
        } catch (JSONException e) {}
        return order;
    }

    private String getAccountId ()
    {
        return accountId;
    }

    private String getUserId ()
    {
        return userId;
    }

    //region RemoteEntity Implementation
    @Override
    public JSONObject toJson ()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", getId());
            if (getLastModified() != null) {
                // Spaces in the date become T, and without a date the key is omitted.
                json.put("DataUltimaModifica", DateUtils.formatDateTime(getLastModified()).replace(" ", "T"));
            }
            json.put("IdUtente", getUserId());
            json.put("NominativoDestinatario", getRecipientName());
            json.put("Ora", getTime());
            json.put("Telefono", getPhone());
            json.put("Indirizzo", getAddress());
            json.put("IdConto", getAccountId());
            // The nested bill is written only when one is loaded, while IdConto is always put; a
            // null id removes that key instead.
            if (account != null) {
                json.put("Conto", account.toJson());
            }
        } catch (JSONException e) {}
        return json;
    }
    //endregion

    @Override
    public String getApiPath ()
    {
        return "asporto/";
    }

    public Bill getAccount ()
    {
        return account;
    }

    public String getAddress ()
    {
        return address;
    }

    public String getRecipientName ()
    {
        return recipientName;
    }

    public String getTime ()
    {
        return time;
    }

    public String getPhone ()
    {
        return phone;
    }

    public void setAccount (Bill account)
    {
        this.account = account;
    }

    public void setAccountId (String accountId)
    {
        this.accountId = accountId;
    }

    public void setUserId (String userId)
    {
        this.userId = userId;
    }

    public void setAddress (String address)
    {
        this.address = address;
    }

    @Override
    public String toString ()
    {
        // The recipient's name is what shows when the order is turned into text.
        return getRecipientName();
    }

    public void setRecipientName (String recipientName)
    {
        this.recipientName = recipientName;
    }

    public void setTime (String time)
    {
        this.time = time;
    }

    public void setPhone (String phone)
    {
        this.phone = phone;
    }
}
