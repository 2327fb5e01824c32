/*
 * Logs its input, which must be a Throwable, and maps it to the account given at construction.
 */
package com.evernote.client;

class SyncErrorMapper implements io.reactivex.functions.Function {
    final Account2 failureResult;

    SyncErrorMapper(SyncService.SyncTask syncTask, Account2 failureResult) {
        this.failureResult = failureResult;
    }

    @Override
    public Object apply(Object o) throws Exception {
        SyncService.LOGGER.error("Sync error", (Throwable) o);
        return failureResult;
    }
}
