/*
 * Runnable that finishes the given ApplyJoinActivity; showApplyTips uses it as the confirm action.
 */
package com.obnevio.profile.join;

class FinishActivityRunnable implements Runnable {
    final ApplyJoinActivity activity;

    FinishActivityRunnable(final ApplyJoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
