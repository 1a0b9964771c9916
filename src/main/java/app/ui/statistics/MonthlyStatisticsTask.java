/*
 * Fetches a monthly sales summary through StatisticsApi in doInBackground and stores it in result,
 * which onPostExecute hands to StatisticsActivity. result is the only shared state and stays null
 * until the fetch runs.
 */
package app.ui.statistics;

import com.zallerex.ordersmanagement.Activities.Statistics.StatisticsActivity;

import app.api.StatisticsApi;
import app.data.SalesSummary;

import app.async.BackgroundTask;

/**
 * Passes year and month unchanged to getMonthlyStatistics and hands the result to
 * showMonthlyStatistics.
 */
public class MonthlyStatisticsTask implements BackgroundTask {
  private final StatisticsActivity activity;
  private final String name;
  /**
   * Nothing here converts or checks month; whatever numbering getMonthlyStatistics expects must
   * already hold.
   */
  private final int year, month;
  private SalesSummary result;

  public MonthlyStatisticsTask(StatisticsActivity activity, String name, int year, int month) {
    this.activity = activity;
    this.name = name;
    this.year = year;
    this.month = month;
  }

  @Override
  public void onPostExecute() {
    // A null activity skips display. The result is passed on as is, even when null.
    if (activity != null) {
      activity.showMonthlyStatistics(result);
    }
  }

  @Override
  public void doInBackground() {
    result = StatisticsApi.getMonthlyStatistics(name, year, month);
  }
}
