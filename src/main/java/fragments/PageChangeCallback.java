/*
 * Holds one flag per instance, which lets the first settled scroll report call
 * StatisticsActivity.initSpinners and blocks every later one; a second registered instance would
 * call it again.
 */
package fragments;

import androidx.viewpager2.widget.ViewPager2;

import com.zallerex.ordersmanagement.Activities.Statistics.StatisticsActivity;

/**
 * Fills the daily tab's spinners once, the first time a scroll callback reports the pager resting
 * exactly on a page. The tab listener does this for later selections, but it does not fire for the
 * tab shown first.
 */
public class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
  private boolean firstSelection = true;
  private final StatisticsActivity activity;

  public PageChangeCallback(StatisticsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    super.onPageScrolled(position, positionOffset, positionOffsetPixels);

    // A scroll in progress reports a fractional offset, such as 0.5 half way between pages, and is
    // skipped; only 0 counts as resting.
    if (firstSelection && positionOffset == 0) {
      activity.initSpinners();
      // Clearing the flag makes every later callback skip the filling.
      firstSelection = false;
    }
  }
}
