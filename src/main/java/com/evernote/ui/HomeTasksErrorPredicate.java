/*
 * Logs each error from the blocking tasks launch and returns true, so every error passes the
 * predicate. The HomeActivity argument is not kept.
 */
package com.evernote.ui;

class HomeTasksErrorPredicate implements io.reactivex.functions.Predicate {
    @Override
    public boolean test(Object obj) throws Exception {
        Throwable th = (Throwable) obj;
        HomeActivity.LOG.error("createTasksBlockingLaunch - error", th);
        return true;
    }

    HomeTasksErrorPredicate(HomeActivity homeActivity) {
    }
}
