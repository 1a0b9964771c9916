/*
 * Models a user account exchanged with the server as JSON. fromJson reads every key and returns
 * null if any is missing or mistyped, whereas the order and delivery parsers here keep a partial
 * object. toJson writes the same keys back through private getters. Outside code can therefore set
 * username, password, email and expiry but can read none of them. The validated and new flags are
 * set only from JSON.
 */
package app.data;

import java.util.Date;

import app.model.Record;
import app.model.RemoteEntity;
import app.print.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends Record implements RemoteEntity
{
    private String username;
    private String password;
    private String email;

    private boolean isValidated;
    private boolean isNew;

    private Date licenseExpiry;
    private String getPassword()
    {
        return password;
    }

    private String getUsername()
    {
        return username;
    }

    private boolean isNew()
    {
        return isNew;
    }

    private void setNew(boolean isNew)
    {
        this.isNew = isNew;
    }

    private boolean isValidated()
    {
        return isValidated;
    }

    private void setValidated(boolean isValidated)
    {
        this.isValidated = isValidated;
    }

    private String getEmail()
    {
        return email;
    }

    private Date getLicenseExpiry()
    {
        return licenseExpiry;
    }

    /**
     * Returns null for an all-zero Id, and for a reply with a key missing or of the wrong type.
     */
    public static User fromJson(JSONObject src)
    {
        User utente;

        utente = new User();
        try
        {
            if ((src.getString("Id").equals("00000000-0000-0000-0000-000000000000")))
            {
                return null;
            }
            utente.setId(src.getString("Id"));
            utente.setLastModified(DateUtils.parseDateTime(src.getString(("DataUltimaModifica"))));
            utente.setUsername(src.getString("Username"));
            utente.setPassword(src.getString("Password"));
            utente.setValidated(src.getBoolean(("IsValidated")));
            utente.setNew(src.getBoolean(("IsNew")));
            // The expiry must be present as a string when parsing, while toJson leaves this key
            // out when no expiry is set.
            utente.setLicenseExpiry(DateUtils.parseDateTime(src.getString(("DataScadenzaLicenza"))));
            utente.setEmail(src.getString("Email"));
        }
        catch (JSONException e)
        {
            return null;
        }
        return utente;
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json;

        json = new JSONObject();
        try
        {
            // A null Id, username, password or email drops out of the output, since org.json
            // removes a key put as null.
            json.put("Id", getId());
            if (getLastModified() != null)
            {
                json.put("DataUltimaModifica", DateUtils.formatDateTime(getLastModified() ).replace(" ", "T"));
            }
            json.put("Username", getUsername());
            json.put("Password", getPassword());
            json.put("IsValidated", isValidated());
            json.put("IsNew", isNew());
            if (licenseExpiry !=null)
            {
                json.put("DataScadenzaLicenza", DateUtils.formatDateTime(getLicenseExpiry()).replace(" ", "T"));
            }
            json.put("Email", getEmail());
        }
        catch (JSONException e)
        {

        }
        return json;
    }

    @Override
    public String getApiPath() {
        return "utente/";
    }


    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setLicenseExpiry(Date licenseExpiry)
    {
        this.licenseExpiry = licenseExpiry;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
    public void setUsername(String username)
    {
        this.username = username;
    }
}
