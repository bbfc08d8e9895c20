/*
 * Runs JSON tasks one at a time, in the order they were enqueued. Each finished task calls back
 * onTaskFinished from its onPostExecute, which clears current and starts the next pending task.
 */
package com.iab.omid.library.sevenone.walking.async;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskQueue implements JsonTask.TaskListener {

    private final ArrayDeque<JsonTask> pending = new ArrayDeque<JsonTask>();
    private JsonTask current = null;
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, queue);

    private void startNext() {
        current = pending.poll();
        if (current != null) {
            current.execute(executor);
        }
    }

    @Override
    public void onTaskFinished(JsonTask task) {
        current = null;
        startNext();
    }

    public void enqueue(JsonTask task) {
        task.setListener(this);
        pending.add(task);
        // A null current means nothing is running, so the new task starts at once; otherwise it
        // waits in pending until the running task's callback.
        if (current == null) {
            startNext();
        }
    }
}
