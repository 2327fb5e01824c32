/*
 * An RxJava consumer that reports success to the owning export manager's callback only when the
 * received string is non-blank; a blank string is ignored, and neither success nor failure is
 * reported.
 */
package com.obnevio.discoveryinxiang.exportnote.manager;

import com.evernote.util.StringUtils2;

import io.reactivex.functions.Consumer;

class NotebookNameConsumer implements Consumer<String> {

    final ZYBookExportManager owner;

    NotebookNameConsumer(ZYBookExportManager owner) {
        this.owner = owner;
    }

    @Override
    public void accept(String s) throws Exception {
        if (StringUtils2.isBlank(s)) {
            return;
        }
        if (owner.callback != null) {
            owner.callback.onExportSucceeded();
        }
    }
}
