package com.evernote.ui;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

/**
 * A failed or timed-out provider update does not stop the launch: the error is logged and the
 * launch of HomeActivity is resumed as when no update is needed.
 */
class ProviderErrorMapper implements Function<Throwable, CompletableSource> {

    final HomeActivity activity;

    ProviderErrorMapper(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public CompletableSource apply(Throwable error) throws Exception {
        HomeActivity.LOG.error("getProviderUpdateCompletable(): provider update failed", error);
        return Completable.fromAction(new ProviderUpdateAction(activity))
                .subscribeOn(AndroidSchedulers.mainThread());
    }
}
