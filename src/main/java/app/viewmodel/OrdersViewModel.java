package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

/**
 * Holds the tables, their summaries, the ordered items and the selected tile's view id. Getters
 * return the stored references, not copies.
 */
public class OrdersViewModel extends ViewModel {
    private ArrayList tables;
    private ArrayList tableSummaries;
    private ArrayList courses;
    private ArrayList drinks;
    private int selectedTableId;

    public ArrayList getDrinks() {
        return drinks;
    }

    public int getSelectedTableId() {
        return selectedTableId;
    }

    public ArrayList getCourses() {
        return courses;
    }

    public ArrayList getTables() {
        return tables;
    }

    public ArrayList getTableSummaries() {
        return tableSummaries;
    }

    /**
     * Replaces all five fields at once. A null argument is stored as given.
     */
    public void setData(ArrayList tables, ArrayList tableSummaries, ArrayList courses, ArrayList drinks, int selectedTableId) {
        this.tables = tables;
        this.tableSummaries = tableSummaries;
        this.courses = courses;
        this.drinks = drinks;
        this.selectedTableId = selectedTableId;
    }
}
