/*
 * Inflates the search layout. When the host is an attached OrdersActivity, it adds a TextWatcher
 * to editDrinksFilter that calls loadDrinks on changes made while the field has focus. The focus
 * test runs inside the watcher at each change, so focus decides call by call: typing "col" into
 * the focused field gives three calls, while setText from code with the focus elsewhere gives
 * none.
 */
package orders.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import res.LayoutIds;
import res.ViewIds;

/**
 * Search page. Each user edit to the search field is reported to the hosting OrdersActivity.
 */
public class OrderDrinksFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot false returns the inflated root for the fragment manager to place.
        final View fragment = inflater.inflate(LayoutIds.fragment_search,
                container,
                false);
        // Throws ClassCastException if the host is a different activity. If the fragment is not
        // attached, no listener is added and the bare view is returned.
        final OrdersActivity activity = (OrdersActivity)getActivity();

        if (activity != null) {
            // Declared final so the anonymous watcher can read its focus state.
            final EditText searchInput = (EditText)
                    fragment.findViewById(ViewIds.editDrinksFilter);
            // If the layout has no editDrinksFilter view, the page shows with no listener.
            if (searchInput != null) {
                searchInput.addTextChangedListener(new TextWatcher() {
                    // The empty beforeTextChanged and afterTextChanged only satisfy the
                    // TextWatcher interface.
                    @Override
                    public void beforeTextChanged(CharSequence charSequence,
                                                  int i,
                                                  int i1,
                                                  int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence,
                                              int i,
                                              int i1,
                                              int i2) {
                        // Only react to edits made by the user, not to programmatic changes
                        if (searchInput.isFocused()) {
                            // No text is passed. The call is made on every focused edit, including
                            // each deleted character.
                            activity.loadDrinks();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }
        }

        // Returned in every case, with or without the listener.
        return fragment;
    }

}
