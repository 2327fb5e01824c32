package com.evernote.provider;

class OnlineSearchTimeoutPredicate implements io.reactivex.functions.Predicate {
    OnlineSearchTimeoutPredicate(OnlineSearchTask task) {
    }

    // Every error, including the timeout, ends the search without a result.
    @Override
    public boolean test(Object o) throws Exception {
        Throwable e = (Throwable) o;
        SearchHelper.LOG.error("Online network search timed out", e);
        // Returning true makes onErrorComplete drop the error, so the caller's blockingGet yields
        // null.
        return true;
    }
}
