/*
 * Turns one JSON object into six lists of Entity values, one list per short-coded key. The static
 * parse is the only way to build an instance, since the constructor is private. Each key is
 * optional: parse checks it with isNull, walks its array in index order and appends each converted
 * entry to the matching list. The getters hand out those same lists, so anything a caller adds or
 * removes changes this object for every other holder.
 */
package app.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryLists {
    private final ArrayList courseTypes = new ArrayList();
    private final ArrayList courses = new ArrayList();
    private final ArrayList tables = new ArrayList();
    private final ArrayList drinks = new ArrayList();
    private final ArrayList ingredients = new ArrayList();
    private final ArrayList drinkTypes = new ArrayList();

    private CategoryLists() {
    }

    /**
     * Keys are read in a fixed order, TP, P, TB, B, I, T, and one JSONException anywhere ends the
     * whole pass. Lists for keys already read stay filled, so a bad third entry under P leaves P's
     * list with two items, and every later list stays empty. The object is returned either way,
     * never null.
     */
    public static CategoryLists parse(JSONObject data){
        CategoryLists obj = new CategoryLists();
        try {
            // TP
            if(!data.isNull("TP")) {
                JSONArray entries = data.getJSONArray("TP");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject item = entries.getJSONObject(i);
                    obj.getCourseTypes().add(Entity.fromJson(item));
                }
            }
            // P
            if(!data.isNull("P")) {
                JSONArray entries = data.getJSONArray("P");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject item = entries.getJSONObject(i);
                    obj.getCourses().add(Entity.fromJson(item));
                }
            }
            // TB
            if(!data.isNull("TB")) {
                JSONArray entries = data.getJSONArray("TB");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject item = entries.getJSONObject(i);
                    // The key-to-list mapping does not follow declaration order: TB fills
                    // drinkTypes, B fills drinks and T fills tables, so keep these pairs together
                    // when editing.
                    obj.getDrinkTypes().add(Entity.fromJson(item));
                }
            }
            // B
            if(!data.isNull("B")) {
                JSONArray entries = data.getJSONArray("B");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject item = entries.getJSONObject(i);
                    obj.getDrinks().add(Entity.fromJson(item));
                }
            }
            // I
            if(!data.isNull("I")) {
                JSONArray entries = data.getJSONArray("I");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject item = entries.getJSONObject(i);
                    obj.getIngredients().add(Entity.fromJson(item));
                }
            }
            // T
            if(!data.isNull("T")) {
                JSONArray entries = data.getJSONArray("T");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject item = entries.getJSONObject(i);
                    obj.getTables().add(Entity.fromJson(item));
                }
            }
        } catch (JSONException e) {
        }
        return obj;
    }

    public ArrayList getDrinks() {
        return drinks;
    }

    public ArrayList getIngredients() {
        return ingredients;
    }

    public ArrayList getCourses() {
        return courses;
    }

    public ArrayList getDrinkTypes() {
        return drinkTypes;
    }

    public ArrayList getTables() {
        return tables;
    }

    public ArrayList getCourseTypes() {
        return courseTypes;
    }
}
