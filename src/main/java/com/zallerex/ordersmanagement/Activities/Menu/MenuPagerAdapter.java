/*
 * Creates each menu page fragment on demand for a ViewPager2, chosen by its position among a fixed
 * count of six.
 */
package com.zallerex.ordersmanagement.Activities.Menu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.ui.search.TablesPageFragment;
import app.ui.search.ProductSearchFragment;
import app.ui.search.CourseTypesPageFragment;
import app.ui.search.IngredientsPageFragment;
import app.ui.search.BeverageTypesPageFragment;
import app.ui.search.DishesPageFragment;

/**
 * The six pages of MenuActivity, in the order of its tabs: tables, course types, beverage types,
 * dishes, drinks and ingredients. The last three pages carry a search field.
 */
public class MenuPagerAdapter extends FragmentStateAdapter {

    public MenuPagerAdapter(@NonNull MenuActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Positions 0 to 4 each have their own case, and every other position, which is 5 in
        // practice, gets the ingredients page. These cases must stay in step with getItemCount.
        switch (position) {
            case 0:
                return new TablesPageFragment();
            case 1:
                return new CourseTypesPageFragment();
            case 2:
                return new BeverageTypesPageFragment();
            case 3:
                return new DishesPageFragment();
            case 4:
                return new ProductSearchFragment();
            default:
                return new IngredientsPageFragment();
        }
    }

    @Override
    public int getItemCount() {
        // Must match the number of tabs; a larger count would repeat the ingredients page at every
        // extra position.
        return 6;
    }
}
