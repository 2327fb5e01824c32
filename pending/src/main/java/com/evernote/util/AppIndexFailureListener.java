/*
 * Failure callback that logs an indexing error through ChatItem's logger, naming the title and URL
 * captured at construction along with the exception.
 */
package com.evernote.util;

import androidx.annotation.NonNull;

class AppIndexFailureListener implements sd.d_2 {

    final String title;
    final String url;

    AppIndexFailureListener(ChatItem.AppIndexer appIndexer, String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    public void b(@NonNull Exception e) {
        ChatItem.LOGGER.error("update(): APPINDEX: Error when indexing: " + title + ", url: " + url, e);
    }

}
