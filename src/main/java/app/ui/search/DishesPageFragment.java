/*
 * Inflates THIRD_SEARCH and wires its edit_cerca_portate box to the host MenuActivity, so that
 * loadPortate runs whenever the text changes. The listener passes no text or other argument to the
 * activity, and the fragment keeps no state of its own. The host is cast to MenuActivity, so any
 * other host makes the cast throw ClassCastException.
 */
package app.ui.search;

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

import com.zallerex.ordersmanagement.Activities.Menu.MenuActivity;

import res.LayoutIds;
import res.ViewIds;

/**
 * Search page whose input box calls loadPortate on the host activity each time the text changes.
 */
public class DishesPageFragment extends Fragment {
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.THIRD_SEARCH, container, false);

    // If there is no activity, the view is still returned, but the box gets no listener.
    MenuActivity activity = (MenuActivity) getActivity();
    if (activity != null) {
      EditText input = view.findViewById(ViewIds.edit_cerca_portate);
      // A layout without that id leaves the box without a listener instead of throwing.
      if (input != null) {
        // Each onCreateView adds one watcher to a freshly inflated box, so watchers do not pile up
        // on a single view across recreations.
        input.addTextChangedListener(new TextWatcher() {
          // TextWatcher requires all three callbacks; only onTextChanged acts, and this one and
          // afterTextChanged stay empty.
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This fires on every edit, including each typed or deleted character, so loadPortate
            // can run many times while typing.
            activity.loadPortate();
          }

          @Override
          public void afterTextChanged(Editable s) {

          }
        });
      }
    }

    return view;
  }
}
