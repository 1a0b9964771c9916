/*
 * Inflates the order input layout. When the host is an attached OrdersActivity and the layout has
 * editCoursesFilter, it adds a TextWatcher whose onTextChanged calls loadCourses. The activity is
 * captured once at view creation, so the watcher keeps calling that instance for as long as this
 * view lives. The call carries no text and comes once per change, so typing three letters gives
 * three calls.
 */
package orders.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import res.LayoutIds;
import res.ViewIds;

/**
 * Courses page. Every change of its filter is forwarded to the hosting OrdersActivity.
 */
public class OrderCoursesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot false returns the inflated root, which the fragment manager adds to the
        // container.
        final View fragment = inflater.inflate(LayoutIds.fragment_order_input,
                container,
                false);
        // Throws ClassCastException under a different activity. If the fragment is not attached,
        // no listener is added.
        final OrdersActivity activity = (OrdersActivity)getActivity();

        if (activity != null) {
            EditText inputField = (EditText)
                    fragment.findViewById(ViewIds.editCoursesFilter);
            // A layout without editCoursesFilter yields null here, and the page shows with no
            // listener.
            if (inputField != null) {
                inputField.addTextChangedListener(new TextWatcher() {
                    // beforeTextChanged and afterTextChanged are empty; TextWatcher requires all
                    // three methods.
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
                        // Unlike the search page there is no focus check, so programmatic text
                        // changes also reach loadCourses.
                        activity.loadCourses();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }
        }

        // The view is returned whether or not a listener was added.
        return fragment;
    }

}
