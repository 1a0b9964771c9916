package com.zallerex.ordersmanagement.Activities.Menu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.ui.search.FirstLayoutFragment;
import app.ui.search.ProductSearchFragment;
import app.ui.search.SecondLayoutFragment;
import app.ui.search.SecondSearchFragment;
import app.ui.search.ThirdLayoutFragment;
import app.ui.search.ThirdSearchFragment;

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
        switch (position) {
            case 0:
                return new FirstLayoutFragment();
            case 1:
                return new SecondLayoutFragment();
            case 2:
                return new ThirdLayoutFragment();
            case 3:
                return new ThirdSearchFragment();
            case 4:
                return new ProductSearchFragment();
            default:
                return new SecondSearchFragment();
        }
    }

    @Override
    public int getItemCount() {
        return 6;
    }
}
