package app.ui.statistics;

import com.zallerex.ordersmanagement.Activities.Statistics.StatisticsActivity;

import app.api.StatisticsApi;
import app.data.TakingsSummary;

import app.async.BackgroundTask;

/**
 * Passes startIndex, endIndex and pageSize unchanged to getDailyStatistics and hands the result to
 * showDailyStatistics.
 */
public class RangeStatisticsTask implements BackgroundTask {
  private final StatisticsActivity activity;
  private final String name;
  private final int startIndex, endIndex, pageSize;
  private TakingsSummary result;

  public RangeStatisticsTask(StatisticsActivity activity, String name, int startIndex, int endIndex, int pageSize) {
    this.activity = activity;
    this.name = name;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
    this.pageSize = pageSize;
  }

  @Override
  public void onPostExecute() {
    // A null activity skips display. The result is passed on as is, even when null.
    if (activity != null) {
      activity.showDailyStatistics(result);
    }
  }

  @Override
  public void doInBackground() {
    result = StatisticsApi.getDailyStatistics(name, startIndex, endIndex, pageSize);
  }
}
