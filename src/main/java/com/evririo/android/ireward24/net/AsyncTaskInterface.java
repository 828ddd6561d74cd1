/*
 * Contract for a background task that produces a result of type T. onTaskStarted runs first,
 * onBackgroundThread does the work with maps of string parameters, then onTaskFinished gets the
 * result before onSuccess or onFail; onException takes their place when the background step
 * throws. Every callback except onException may itself throw.
 */
package com.evririo.android.ireward24.net;

import java.util.HashMap;

public interface AsyncTaskInterface<T> {
    /**
     * Called in UI thread before doInBackground
     */
    public void onTaskStarted() throws Exception;

    /**
     * This method is called in background thread and where processing should
     * happen.
     */
    public T onBackgroundThread(HashMap<String, String>... values) throws Exception;

    /**
     * Called in UI thread before calls any of other method ( onSuccess, onFail
     * etc.. )
     */
    public void onTaskFinished(T result) throws Exception;

    /**
     * Called if server results with any errors.
     * 
     * @param result
     *            object returned by onBackgroundThread
     */
    public void onFail(T result) throws Exception;

    /**
     * Called when task finished successfully
     */
    public void onSuccess(T result) throws Exception;

    /**
     * Called in UI thread if doInBackground throws exception
     * 
     * @param e
     *            Exception thrown
     * @param response
     *            response object if available
     */
    public void onException(Exception e, Response response);
}
