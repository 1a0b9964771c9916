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
        Entity entity;

        entity = new Entity();
        try
        {
            if ((src.getString("I").equals("00000000-0000-0000-0000-000000000000")))
            {
                return null;
            }
            entity.setId(src.getString("I"));
            entity.setLastModified(DateUtils.parseDateTime(src.getString(("D"))));
        }
        catch (JSONException e)
        {

        }
        return entity;
    }

    /**
     * Returns the first entry whose Id equals entity's, or null; every entry must be an Entity.
     */
    public static Entity findById(ArrayList list, Entity entity)
    {
        Entity entry;

        for (int i = 0; i < list.size(); i++)
        {
            entry = (Entity)list.get(i);
            if (entry.getId().compareTo( entity.getId()) == 0)
            {
                return entry;
            }
        }
        return null;
    }
}
