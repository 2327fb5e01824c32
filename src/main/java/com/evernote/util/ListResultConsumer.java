/*
 * Receives a list result, stores it on the AppUpdater and reports it. The code given at
 * construction becomes 2 when AppUpdater.isBlocked flags the list. The listener gets a built
 * result, or onFailure for a null list, and applyResult runs only when shouldUpdate is false.
 */
package com.evernote.util;

import java.util.List;

import io.reactivex.functions.Consumer;

class ListResultConsumer implements Consumer {

    final AppUpdater owner;
    final int resultCode;
    final boolean shouldUpdate;

    ListResultConsumer(final AppUpdater owner, final int resultCode, final boolean shouldUpdate){

        this.owner = owner;
        this.resultCode = resultCode;
        this.shouldUpdate = shouldUpdate;
    }

    @Override
    public void accept(Object o) throws Exception {
        List list = (List)o;
        owner.results = list;
        int code = resultCode;
        if (AppUpdater.isBlocked(owner, list)) {
            code = 2;
        }
        if (owner.listener != null) {
            if (owner.results != null) {
                owner.listener.onResult(AppUpdater.buildResult(owner, code));
            } else {
                owner.listener.onFailure();
            }
        }
        if (!shouldUpdate) {
            owner.applyResult(code);
        }
    }
}
