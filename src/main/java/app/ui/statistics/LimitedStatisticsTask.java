package app.ui.statistics;

import com.zallerex.ordersmanagement.Activities.Statistics.StatisticsActivity;

import app.api.StatisticsApi;
import app.data.SalesSummary;

import app.async.BackgroundTask;

/**
 * Passes name and limit to getYearlyStatistics and hands the result to showAnnualStatistics.
 */
public class LimitedStatisticsTask implements BackgroundTask {
  private final StatisticsActivity activity;
  private final String name;
  private final int limit;
  private SalesSummary result;

  public LimitedStatisticsTask(StatisticsActivity activity, String name, int limit) {
    this.activity = activity;
    this.name = name;
    this.limit = limit;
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
    result = StatisticsApi.getYearlyStatistics(name, limit);
  }
}
