/*
 * Feeds a ViewPager2 four order pages, building a new fragment each time the pager asks for a
 * position: 0 details, 1 courses, 2 drinks, 3 summary.
 */
package com.zallerex.ordersmanagement.Activities.Orders;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import orders.ui.OrderDetailsFragment;
import orders.ui.OrderCoursesFragment;
import orders.ui.OrderDrinksFragment;
import orders.ui.OrderSummaryFragment;

class OrdersPagerAdapter extends FragmentStateAdapter {

    OrdersPagerAdapter(androidx.fragment.app.FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new OrderDetailsFragment();
            case 1:
                return new OrderCoursesFragment();
            case 2:
                return new OrderDrinksFragment();
            case 3:
                return new OrderSummaryFragment();
            default:
                // Any position outside 0 to 3 falls back to a new details page, so a fragment is
                // always returned.
                return new OrderDetailsFragment();
        }
    }

    @Override
    public int getItemCount() {
        // Matches the four cases above; adding a page means raising this count and adding a case.
        return 4;
    }
}
