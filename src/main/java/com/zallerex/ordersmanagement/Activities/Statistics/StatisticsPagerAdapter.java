package com.zallerex.ordersmanagement.Activities.Statistics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import fragments.AnnualFragment;
import fragments.DailyFragment;
import fragments.MonthlyFragment;

/**
 * Adattatore che visualizza le pagine contenenti le schede delle statistiche
 */

class StatisticsPagerAdapter extends FragmentStateAdapter {

    @Override
    public int getItemCount() {
        // This must stay equal to the number of tab positions handled in StatisticsActivity, which
        // are 0, 1 and 2.
        return 3; /* Tre schede (una giornaliera, una mensile e una annuale) */
    }

    /**
     * FragmentStateAdapter requires a new fragment on each call. Returning a cached instance
     * breaks state restore.
     */
    @Override
    public Fragment createFragment(int position) {
        /* Dichiaro il Fragment da restituire */
        Fragment itemFragment;

        /* Applico il layout in base alla pagina selezionata */
        switch (position) {
            case 0:
                /* Restituisco il fragment che visualizza le statistiche giornaliere */
                itemFragment = new DailyFragment();

                break;
            case 1:
                /* Restituisco il fragment che visualizza le statistiche mensili */
                itemFragment = new MonthlyFragment();

                break;
            case 2:
                /* Restituisco il fragment che visualizza le statistiche annuali */
                itemFragment = new AnnualFragment();

                break;
            // This is reached only if getItemCount grows beyond 3 without a matching case here.
            default:
                /* Il valore di default corrisponde alla scheda delle statistiche giornaliere */
                itemFragment = new DailyFragment();

                break;
        }

        return itemFragment;
    }

    /**
     * Costruttore
     * @param fragmentActivity  Istanza dell'attività corrente
     */
    StatisticsPagerAdapter(FragmentActivity fragmentActivity) {
        // Fragments are tied to this activity's lifecycle and fragment manager.
        super(fragmentActivity);
    }
}
