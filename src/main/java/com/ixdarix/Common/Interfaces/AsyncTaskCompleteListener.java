/*
 * Callback that receives the result of a background task; JobHttpClient calls it from
 * onPostExecute.
 */
package com.ixdarix.Common.Interfaces;

public interface AsyncTaskCompleteListener<T> {
    void onTaskCompleted(T result);
}
