/*
 * A TaskCallback that also produces its Result, or throws, from call().
 */
package com.evernote.asynctask;

public interface CallableTask<Result> extends TaskCallback<Result> {

    Result call () throws Exception;
}
