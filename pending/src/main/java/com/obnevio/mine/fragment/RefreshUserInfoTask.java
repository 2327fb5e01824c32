package com.obnevio.mine.fragment;

import functions.ActionRunnable;
import logging3.AppLogger;

public final class RefreshUserInfoTask implements ActionRunnable {

    public static final RefreshUserInfoTask instance = new RefreshUserInfoTask();

    private RefreshUserInfoTask() {
    }

    /**
     * Only writes a level-3 log line, and only when isLoggable allows that level.
     */
    @Override
    public final void run() {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "MineFragment refreshUserAndPremiumInfo()");
        }
    }
}
