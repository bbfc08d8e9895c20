package com.iab.omid.library.sevenone.walking.async;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Base class for any asynchronous Json task.
 */
public abstract class JsonTask extends AsyncTask<Object, Void, String> {

    /**
     * A json provider to receive and set the accumulated views json objects.
     */
    public interface JsonProvider {
        /**
         * Reports the {@link JSONObject} object previously set.
         * 
         * @return The reported JSONObject.
         */
        public JSONObject getJson();

        /**
         * Set the {@link JSONObject}.
         * 
         * @param json The Json tree to be set.
         */
        public void setJson(JSONObject json);
    }

    /**
     * Receives completion callbacks; TaskQueue uses this to start its next task.
     */
    public static interface TaskListener {
        /**
         * Called to signal the task has completed execution.
         * 
         * @param task The finished task.
         */
        public void onTaskFinished(JsonTask task);
    }

    private TaskListener listener;
    protected final JsonProvider provider;

    /**
     * Base constructor.
     * 
     * @param provider The json provider.
     */
    public JsonTask(JsonProvider provider) {
        this.provider = provider;
    }

    /**
     * Set the task listener.
     * 
     * @param listener
     *            The task listener.
     */
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the main thread after doInBackground, even when the result is null. Subclasses that
     * override this must call super, or the listener never fires.
     */
    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

    /**
     * Start the task execution on the given thread pool executor.
     * 
     * @param executor
     *            The task executor.
     */
    public void execute(ThreadPoolExecutor executor) {
        // Runs on the given executor instead of AsyncTask's default one. AsyncTask allows each
        // instance to be executed only once.
        executeOnExecutor(executor);
    }
}
