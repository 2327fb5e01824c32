/*
 * Logs the throwable at error level as a timed-out online search and accepts it by returning true,
 * whatever its type.
 */
package com.evernote.provider;

class NetworkSearchTimeoutFilter implements io.reactivex.functions.Predicate<Throwable> {
    NetworkSearchTimeoutFilter(SearchResultsSyncTask searchResultsSyncTask) {
    }

    @Override
    public boolean test(Throwable th) throws Exception {
        SearchProvider.log.error("Online network search timed out", th);
        return true;
    }
}
