/*
 * Builds the order-details form and passes each edit straight to the hosting OrdersActivity as it
 * is typed. onCreateView inflates the layout and casts the host to OrdersActivity. For each input
 * it finds, it registers a TextWatcher whose onTextChanged sends that field's whole current text
 * to one of the activity's setters: covers, customer name, pickup time, pickup phone or pickup
 * address. The fragment keeps no values of its own, so the activity gets a fresh string after
 * every change.
 */
package orders.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import res.LayoutIds;
import res.ViewIds;

public class OrderDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself, so the inflater must not do it too.
        final View fragment = inflater.inflate(LayoutIds.fragment_order_details,
                container,
                false);
        // The host must be an OrdersActivity or this cast throws ClassCastException. getActivity()
        // returns null when the fragment is not attached, and then the view is returned with no
        // listeners at all.
        final OrdersActivity activity = (OrdersActivity)getActivity();

        if (activity != null) {
            // Covers is looked up as a TextView, so its watcher fires on any change to its text,
            // whether typed or set from code. Each lookup is null-checked, so a layout without
            // that id just skips the field.
            final TextView label = (TextView)
                    fragment.findViewById(ViewIds.txtCovers);
            if (label != null) {
                label.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s,
                                                  int start,
                                                  int count,
                                                  int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s,
                                              int start,
                                              int before,
                                              int count) {
                        // Reads the label rather than s. By the time onTextChanged runs the edit
                        // is already applied, so both hold the new text. An emptied field sends an
                        // empty string, not null.
                        activity.setCovers(label.getText().toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }

            final EditText customerNameInput = (EditText)
                    fragment.findViewById(ViewIds.editCustomerName);
            if (customerNameInput != null) {
                customerNameInput.addTextChangedListener(new TextWatcher() {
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
                        // Runs once per change, so typing "Ann" key by key typically sends "A",
                        // "An", then "Ann".
                        activity.setCustomerName(customerNameInput.getText().toString());
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }

            final EditText pickupHourInput = (EditText)
                    fragment.findViewById(ViewIds.editPickupHour);
            final EditText pickupMinuteInput = (EditText)
                    fragment.findViewById(ViewIds.editPickupMinute);
            // Both pickup fields must be present before either watcher is attached, because each
            // watcher reads the other field as well.
            if (pickupHourInput != null && pickupMinuteInput != null) {
                pickupHourInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence,
                                                  int i,
                                                  int i1,
                                                  int i2) {

                    }

                    // Example: with minute holding "30", typing "9" into hour calls
                    // setPickupTime("9", "30"). The strings are passed unparsed, so partial or
                    // empty pairs such as ("", "30") reach the activity too.
                    @Override
                    public void onTextChanged(CharSequence charSequence,
                                              int i,
                                              int i1,
                                              int i2) {
                        // Both current values are sent even though only the hour field
                        // changed.
                        activity.setPickupTime(pickupHourInput.getText().toString(),
                                pickupMinuteInput.getText().toString());
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                pickupMinuteInput.addTextChangedListener(new TextWatcher() {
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
                        // Both current values are sent even though only the minute field
                        // changed.
                        activity.setPickupTime(pickupHourInput.getText().toString(),
                                pickupMinuteInput.getText().toString());
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }

            final EditText pickupPhoneInput = (EditText)
                    fragment.findViewById(ViewIds.editPickupPhone);
            if (pickupPhoneInput != null) {
                pickupPhoneInput.addTextChangedListener(new TextWatcher() {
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
                        // The phone text goes out exactly as typed, with no formatting or checks
                        // in this fragment.
                        activity.setPickupPhone(pickupPhoneInput.getText().toString());
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }

            final EditText pickupAddressInput = (EditText)
                    fragment.findViewById(ViewIds.editPickupAddress);
            if (pickupAddressInput != null) {
                pickupAddressInput.addTextChangedListener(new TextWatcher() {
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
                        activity.setPickupAddress(pickupAddressInput.getText().toString());
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }
        }

        // The view is returned whether or not a host was found, so a detached fragment still shows
        // the form but passes nothing on.
        return fragment;
    }

}
