/*
 * Logs a debug line about missing personal online results and accepts every throwable by returning
 * true, without logging the throwable.
 */
package com.evernote.provider;

class PersonalSearchTimeoutFilter implements io.reactivex.functions.Predicate<Throwable> {
    PersonalSearchTimeoutFilter(SearchProvider.Search search) {
    }

    @Override
    public boolean test(Throwable th) throws Exception {
        SearchProvider.log.debug("Cannot get personal online search results before timeout", null);
        return true;
    }
}
