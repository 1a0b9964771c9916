package app.data;

import java.util.ArrayList;

import app.model.Record;
import app.print.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built from the short keys "I" and "D". An all-zero "I" yields null, and a missing key leaves the
 * record partly filled.
 */
public class Entity extends Record {

    public static Entity fromJson(JSONObject src)
    {
        Entity a;

        a = new Entity();
        try
        {
            if ((src.getString("I").equals("00000000-0000-0000-0000-000000000000")))
            {
                return null;
            }
            a.setId(src.getString("I"));
            a.setLastModified(DateUtils.parseDateTime(src.getString(("D"))));
        }
        catch (JSONException e)
        {

        }
        return a;
    }

    /**
     * Returns the first entry whose Id equals a's, or null; every entry must be an Entity.
     */
    public static Entity findById(ArrayList list, Entity a)
    {
        Entity t;

        for (int i = 0; i < list.size(); i++)
        {
            t = (Entity)list.get(i);
            if (t.getId().compareTo( a.getId()) == 0)
            {
                return t;
            }
        }
        return null;
    }
}
