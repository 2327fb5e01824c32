/*
 * An RxJava error handler for the export manager: any throwable is reported to the owner's
 * callback as a failed export with a null argument, and the throwable itself is not used.
 */
package com.obnevio.discoveryinxiang.exportnote.manager;

import io.reactivex.functions.Consumer;

class ErrorConsumer implements Consumer<Throwable> {

    final ZYBookExportManager owner;

    ErrorConsumer(ZYBookExportManager owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        if (owner.callback != null) {
            owner.callback.onExportFailed(null);
        }
    }
}
