/*
 * Deletes through StatisticsApi in doInBackground, then asks StatisticsActivity to reload the
 * selected tab. No state passes between the two calls, so the reload runs whatever the deletion's
 * outcome. Unlike the other statistics tasks, onPostExecute here does not check activity for null.
 */
package app.ui.statistics;

import com.zallerex.ordersmanagement.Activities.Statistics.StatisticsActivity;

import app.api.StatisticsApi;

import app.async.BackgroundTask;

/**
 * Deletes the statistics stored under name, then reloads the selected tab.
 */
public class DeleteStatisticsTask implements BackgroundTask {
  private final StatisticsActivity activity;
  private final String name;

  public DeleteStatisticsTask(StatisticsActivity activity, String name) {
    this.activity = activity;
    this.name = name;
  }

  @Override
  public void onPostExecute() {
    // Reloading makes the tab reflect the deletion.
    activity.loadSelectedTabStatistics();
  }

  @Override
  public void doInBackground() {
    StatisticsApi.deleteStatistics(name);
  }
}
