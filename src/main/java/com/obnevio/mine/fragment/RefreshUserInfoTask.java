/*
 * Stateless RxJava Action that, when run, only writes a fixed trace message at priority 3 if that
 * level is loggable; it refreshes no data itself.
 */
package com.obnevio.mine.fragment;

import io.reactivex.functions.Action;
import logging3.Timber;

public final class RefreshUserInfoTask implements Action {

    public static final RefreshUserInfoTask instance = new RefreshUserInfoTask();

    private RefreshUserInfoTask() {
    }

    @Override
    public final void run() {
        if (Timber.isLoggable(3, null)) {
            Timber.log(3, null, null, "MineFragment refreshUserAndPremiumInfo()");
        }
    }
}
