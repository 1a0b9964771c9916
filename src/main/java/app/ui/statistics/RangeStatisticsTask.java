/*
 * Fetches one day's takings off the main flow and hands them to the activity for display.
 */
package app.ui.statistics;

import com.zallerex.ordersmanagement.Activities.Statistics.StatisticsActivity;

import app.api.StatisticsApi;
import app.data.TakingsSummary;

import app.async.BackgroundTask;

/**
 * Passes year, month and day unchanged to getDailyStatistics and hands the result to
 * showDailyStatistics.
 */
public class RangeStatisticsTask implements BackgroundTask {
  private final StatisticsActivity activity;
  private final String name;
  private final int year, month, day;
  /**
   * Written by doInBackground and read by onPostExecute. If onPostExecute ran first,
   * showDailyStatistics would receive null.
   */
  private TakingsSummary result;

  public RangeStatisticsTask(StatisticsActivity activity, String name, int year, int month, int day) {
    this.activity = activity;
    this.name = name;
    this.year = year;
    this.month = month;
    this.day = day;
  }

  @Override
  public void onPostExecute() {
    // A null activity skips display, while the fetched result stays in the field.
    if (activity != null) {
      activity.showDailyStatistics(result);
    }
  }

  @Override
  public void doInBackground() {
    result = StatisticsApi.getDailyStatistics(name, year, month, day);
  }
}
