/*
 * Fetches a yearly sales summary through StatisticsApi in doInBackground and keeps it in result
 * for onPostExecute to display. result is the only state the two calls share, and it is null until
 * the fetch has run.
 */
package app.ui.statistics;

import com.zallerex.ordersmanagement.Activities.Statistics.StatisticsActivity;

import app.api.StatisticsApi;
import app.data.SalesSummary;

import app.async.BackgroundTask;

/**
 * Passes name and year to getYearlyStatistics and hands the result to showAnnualStatistics.
 */
public class AnnualStatisticsTask implements BackgroundTask {
  private final StatisticsActivity activity;
  private final String name;
  /**
   * Forwarded as given; no range check is made here.
   */
  private final int year;
  private SalesSummary result;

  public AnnualStatisticsTask(StatisticsActivity activity, String name, int year) {
    this.activity = activity;
    this.name = name;
    this.year = year;
  }

  @Override
  public void onPostExecute() {
    // A null activity skips display. The result is passed on as is, even when null.
    if (activity != null) {
      activity.showAnnualStatistics(result);
    }
  }

  @Override
  public void doInBackground() {
    result = StatisticsApi.getYearlyStatistics(name, year);
  }
}
