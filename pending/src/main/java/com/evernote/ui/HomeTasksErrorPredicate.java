package com.evernote.ui;

class HomeTasksErrorPredicate implements js.j_2 {
    @Override
    public boolean test(Object obj) throws Exception {
        Throwable th = (Throwable) obj;
        HomeActivity.LOG.h("createTasksBlockingLaunch - error", th);
        // Logs the error and returns true for every error.
        return true;
    }

    HomeTasksErrorPredicate(HomeActivity homeActivity) {
    }
}
