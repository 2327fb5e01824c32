package com.obnevio.clipper

import io.reactivex.Single
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * An updater method to asynchronously update the attempt count in the
 * database
 */
object AttemptCountUpdater {
     @JvmStatic
     fun asyncUpdateAttemptCount(draftManager: ClipDraftManager, count: Int) {
        val call = AttemptCountCallable(draftManager, count)
        // The database write runs on the io scheduler; the caller does not wait and gets no
        // result.
        Single.fromCallable(call)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { })
    }
}
