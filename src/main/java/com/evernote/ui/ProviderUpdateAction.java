/*
 * Runs when the provider update finishes: it logs a debug line and resumes HomeActivity's main
 * launch flow with a null argument.
 */
package com.evernote.ui;

class ProviderUpdateAction implements io.reactivex.functions.Action {
    final HomeActivity activity;

    ProviderUpdateAction(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public void run() throws Exception {
        HomeActivity.LOG.debug("getProviderUpdateCompletable(): done!!", null);
        this.activity.resumeMainLaunchFlow(null);
    }
}
