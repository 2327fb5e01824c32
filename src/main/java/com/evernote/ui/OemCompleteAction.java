package com.evernote.ui;

import io.reactivex.functions.Action;

/**
 * Runs when the launch checks of HomeActivity end with no result, as when both were filtered out.
 */
class OemCompleteAction implements Action {

    @Override
    public void run() throws Exception {
        HomeActivity.LOG.debug("jalriDexObservable(): completed without a result", null);
    }
}
