/*
 * Runs a menu sync in a loop that reschedules itself on a main-looper Handler. The first start
 * command creates the Handler and runs one sync at once. Each run with a usable stored UUID starts
 * a MenuSyncTask through a TaskRunner and posts itself again, until onDestroy removes the pending
 * callback. If the UUID is missing or equals one fixed value, nothing is posted and the loop ends.
 */
package com.zallerex.ordersmanagement.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.sync.MenuSyncTask;

import res.Strings;

import preferences.AppPreferences;

import app.async.TaskRunner;

import java.util.Calendar;

public class SyncService extends Service {

    private final Context context = this;
    private boolean started;
    private Handler handler = null;
    /**
     * Static, so one Runnable is shared by every instance of the service, and onDestroy clears it.
     */
    private static Runnable syncTask;
    private final int intervalMs = 120000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.handler!=null) {
            this.handler.removeCallbacks(syncTask);
            this.handler = null;
            syncTask=null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands find started set and do not begin a second loop.
        if (!started) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
                syncTask = () -> this.runSync();
                syncTask.run();
            }
            started = true;
        }
        return START_NOT_STICKY;
    }

    private String getStoredUuid() {
        String uuidKey = getResources().getString(Strings.uuidKey);
        final SharedPreferences preferences = AppPreferences.getPreferences(this);
        return preferences.getString(uuidKey,null);
    }

    private void runSync() {
        if(this.getStoredUuid()!=null && !this.getStoredUuid().equals("00000000-0000-0000-0000-000000000000")) {
            // Ten minutes, kept when the hour check below fails. At 19:59 the hour is 19, so the
            // next run comes 120000 ms later; from 20:00 to 23:59 it comes 600000 ms later.
            int delayMs = 600000;
            // The finally block posts the next run even if creating or executing the task throws,
            // and the exception still propagates afterwards.
            try {
                MenuSyncTask menuSyncTask = new MenuSyncTask(context, this.getStoredUuid());
                TaskRunner taskRunner = new TaskRunner(menuSyncTask);
                taskRunner.execute();
            } finally {
                // Before 20:00 sync with the short interval, later with the long one.
                if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 20)
                    delayMs = intervalMs;
                handler.postDelayed(syncTask, delayMs);
            }
        }
    }
}
