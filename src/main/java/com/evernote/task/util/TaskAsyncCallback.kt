package com.evernote.task.util

import android.util.Log
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import logging3.Timber

/**
 * Receives the result of a task query or update run in the background. Subclasses override
 * the callbacks they need; an error nobody handles is logged.
 */
abstract class TaskAsyncCallback<T> : Observer<T> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
    }

    override fun onError(e: Throwable) {
        Timber.log(Log.ERROR, null, e, "task operation failed")
    }

    override fun onComplete() {
    }
}
