/*
 * Result listener for an app-indexing task. When the task succeeds and ChatItem.isEnabled() is
 * true, it writes one debug line through ChatItem's shared logger. The line names the indexed item
 * and its URL, both fixed at construction.
 */
package com.evernote.util;

import logging2.Logger2;
import tasks.ResultListener;

class AppIndexCallback implements ResultListener<Void> {
    final String indexedName;
    final String url;

    AppIndexCallback(ChatItem.AppIndexer indexer, String str, String str2) {
        this.indexedName = str;
        this.url = str2;
    }

    @Override
    public void onSuccess(Void obj) {
        if (ChatItem.isEnabled()) {
            Logger2 logger = ChatItem.logger;
            StringBuilder message = new StringBuilder("update(): APPINDEX: Successfully indexed: ");
            message.append(this.indexedName);
            message.append(", url: ");
            logger.debug(message.append(this.url).toString(), null);
        }
    }
}
