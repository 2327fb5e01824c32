/*
 * Hooks run before a task and after it, with its exception or result.
 */
package com.evernote.asynctask;

public interface TaskCallback<Result> {

    void onPreExecute ();

    void onPostExecute (Exception exception, Result result);
}
