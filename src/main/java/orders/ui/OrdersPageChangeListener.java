/*
 * Page callback for the orders pager: it hides the keyboard on every scroll event and calls
 * orders.loadTables(false) once, the first time the pager reports a zero offset.
 */
package orders.ui;

import android.app.Activity;

import androidx.viewpager2.widget.ViewPager2;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import app.print.KeyboardUtils;

public class OrdersPageChangeListener extends ViewPager2.OnPageChangeCallback {

    private final OrdersActivity orders;
    /**
     * Cleared right after loadTables runs, so later returns to a zero offset never load again.
     */
    private boolean initialPending = true;

    public OrdersPageChangeListener(OrdersActivity orders) {
        this.orders = orders;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        Activity activity = orders;
        KeyboardUtils.hideKeyboard(activity, activity.getCurrentFocus());
        // Notify the activity once, the first time a page has fully settled
        if (initialPending && positionOffset == 0) {
            orders.loadTables(false);
            initialPending = false;
        }
    }

}
