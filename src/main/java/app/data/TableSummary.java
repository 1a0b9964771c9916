/*
 * Holds the table number, cover count and total read from one JSON object. The setters are
 * private, so only fromJson can set values. A missing key throws inside the try, leaving that
 * field and any later ones at zero.
 */
package app.data;

import org.json.JSONException;
import org.json.JSONObject;

public class TableSummary
{
    private int tableNumber;
    private int covers;
    private double total;

    public TableSummary ()
    {
    }

    public static TableSummary fromJson (JSONObject json)
    {
        TableSummary summary = new TableSummary();
        try {
            summary.setTableNumber(json.getInt("NumeroTavolo"));
            summary.setCovers(json.getInt("NumeroCoperti"));
            summary.setTotal(json.getDouble("Totale"));
        } catch (JSONException e) {}
        return summary;
    }

    private void setCovers (int covers)
    {
        this.covers = covers;
    }

    private void setTableNumber (int tableNumber)
    {
        this.tableNumber = tableNumber;
    }

    private void setTotal (double total)
    {
        this.total = total;
    }

    public int getCovers ()
    {
        return covers;
    }

    public int getTableNumber ()
    {
        return tableNumber;
    }

    public double getTotal ()
    {
        return total;
    }
}
