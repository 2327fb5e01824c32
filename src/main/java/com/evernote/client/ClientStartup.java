package com.evernote.client;

import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;

import logging2.Logger2;

/**
 * The last step of the application's deferred start: the app indexing service brings the index of
 * existing notes up to date (it returns at once while its period has not elapsed), and the
 * {@link ClientService} job brings the linked notebooks up to date.
 */
public final class ClientStartup {

    private static final Logger2 LOGGER = Logger2.forClass(ClientStartup.class);

    private ClientStartup() {
    }

    public static void start() {
        Context context = Evernote.getAppContext();
        try {
            context.startService(new Intent(context, AppIndexingService.class));
        } catch (IllegalStateException e) {
            // the process went to the background before the deferred start ended
            LOGGER.warn("start - AppIndexingService not started: " + e, null);
        }
        ClientService.updateIfNecessary();
    }
}
