/*
 * RxJava consumer that hands a new value to the pending notebook opener under key, ignoring empty
 * values and the value it was built with. It reopens the pending notebook when setPendingGuid
 * returns true.
 */
package com.evernote.ui.notebook;

import android.text.TextUtils;

class NameChangeConsumer implements io.reactivex.functions.Consumer {

    final NotebookFragment.PendingNotebookOpener target;
    final String originalValue;
    final String key;

    NameChangeConsumer(NotebookFragment.PendingNotebookOpener target, String originalValue, String key) {
        this.target = target;
        this.originalValue = originalValue;
        this.key = key;
    }

    @Override
    public void accept(Object o) throws Exception {
        String value = (String) o;
        if (!TextUtils.isEmpty(value) && !value.equals(originalValue)) {
            // Locking on target serialises this with submitNotebook, which resets the same opener
            // under the same lock.
            synchronized (target) {
                boolean shouldRetry = target.setPendingGuid(key, value);
                if (shouldRetry) {
                    target.openPendingNotebook(false);
                }
            }
        }
    }
}
