package com.evernote.ui;

import com.google.android.gms.security.ProviderInstaller;

import io.reactivex.functions.Action;

/**
 * Brings the security provider up to date through Play services before the launch goes on, then
 * resumes the launch of HomeActivity on the UI thread.
 */
class ProviderInstallTask implements Action {

    final HomeActivity activity;

    ProviderInstallTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() throws Exception {
        ProviderInstaller.installIfNeeded(activity);
        HomeActivity.LOG.debug("getProviderUpdateCompletable(): provider installed", null);
        activity.runOnUiThread(() -> activity.resumeMainLaunchFlow(null));
    }
}
