package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

/**
 * Holds the order lists and count for the screen. Getters return the stored references, not
 * copies.
 */
public class OrdersViewModel extends ViewModel {
    private ArrayList orders;
    private ArrayList products;
    private ArrayList beverages;
    private ArrayList dishes;
    private int count;

    public ArrayList getDishes() {
        return dishes;
    }

    public int getCount() {
        return count;
    }

    public ArrayList getBeverages() {
        return beverages;
    }

    public ArrayList getOrders() {
        return orders;
    }

    public ArrayList getProducts() {
        return products;
    }

    /**
     * Replaces all five fields at once. A null argument is stored as given.
     */
    public void setData(ArrayList orders, ArrayList products, ArrayList beverages, ArrayList dishes, int count) {
        this.orders = orders;
        this.products = products;
        this.beverages = beverages;
        this.dishes = dishes;
        this.count = count;
    }
}
