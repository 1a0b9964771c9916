/*
 * Supplies a page that is just the inflated placeholder layout; it keeps no state and reads no
 * arguments.
 */
package orders.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import res.LayoutIds;

/**
 * Static page with no listeners and no cast to OrdersActivity, so it can be shown under any
 * activity.
 */
public class OrderSummaryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // With attachToRoot false the inflated root is returned, and the fragment manager adds it.
        return inflater.inflate(LayoutIds.fragment_placeholder,
                container,
                false);
    }

}
