/*
 * Supplies its page's view by inflating THIRD_LAYOUT, using the container only for layout
 * parameters. It holds no state and adds no listeners, so each recreation simply inflates the
 * layout again.
 */
package app.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import res.LayoutIds;

/**
 * Static page with no logic. It inflates THIRD_LAYOUT without attaching it, and the fragment
 * manager adds it.
 */
public class BeverageTypesPageFragment extends Fragment {
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(LayoutIds.THIRD_LAYOUT, container, false);
  }
}
