/*
 * Pairs a BackgroundTask with one shared thread pool and the main looper.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task's doInBackground on a worker thread, then posts its onPostExecute to the main
 * looper (always posted, never called inline).
 */
public class TaskRunner {
    /**
     * Cached pool shared by all runners: idle threads are reused, and because they are daemon
     * threads they do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "TaskRunner");
        thread.setDaemon(true);
        return thread;
    });

    private final BackgroundTask task;

    public TaskRunner(BackgroundTask task) {
        this.task = task;
    }

    public void execute() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            task.doInBackground();
            // Posted only after doInBackground returns; if it throws, onPostExecute is never
            // posted.
            mainHandler.post(task::onPostExecute);
        });
    }
}
