/*
 * Supplies one statistics pager page by inflating the monthly layout; no state is kept, so each
 * new view starts empty.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import res.LayoutIds;

/**
 * Page of the statistics of one month. It only inflates its layout; StatisticsActivity fills the
 * views, which it finds by id.
 */
public class MonthlyFragment extends Fragment {
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Passing false returns the inflated root rather than the container; the fragment manager
    // attaches it.
    return inflater.inflate(LayoutIds.statistics_monthly_page, container, false);
  }
}
