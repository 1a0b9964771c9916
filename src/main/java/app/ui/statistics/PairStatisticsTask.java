package app.ui.statistics;

import com.zallerex.ordersmanagement.Activities.Statistics.StatisticsActivity;

import app.api.StatisticsApi;
import app.data.SalesSummary;

import app.async.BackgroundTask;

/**
 * Passes first and second unchanged to getMonthlyStatistics and hands the result to
 * showMonthlyStatistics.
 */
public class PairStatisticsTask implements BackgroundTask {
  private final StatisticsActivity activity;
  private final String name;
  private final int first, second;
  private SalesSummary result;

  public PairStatisticsTask(StatisticsActivity activity, String name, int first, int second) {
    this.activity = activity;
    this.name = name;
    this.first = first;
    this.second = second;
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
    result = StatisticsApi.getMonthlyStatistics(name, first, second);
  }
}
