/*
 * Calls the activity's loadTavoli exactly once, the first time the pager reports a scroll with
 * zero offset.
 */
package app.ui.search;

import androidx.viewpager2.widget.ViewPager2;

import com.zallerex.ordersmanagement.Activities.Menu.MenuActivity;

public class FirstPageSelectedListener extends ViewPager2.OnPageChangeCallback {
  private boolean firstSelection = true;
  private final MenuActivity activity;

  public FirstPageSelectedListener(MenuActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    super.onPageScrolled(position, positionOffset, positionOffsetPixels);

    // A zero offset means the pager rests exactly on a page. Clearing the flag keeps later settles
    // from loading again.
    if (firstSelection && positionOffset == 0) {
      activity.loadTavoli();
      firstSelection = false;
    }
  }
}
