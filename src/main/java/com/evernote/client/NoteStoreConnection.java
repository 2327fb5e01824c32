/*
 * Fixes SyncConnection's client type to NoteStoreClient; constructible only within this package.
 */
package com.evernote.client;

import app.model2.NoteStoreClient;

public class NoteStoreConnection extends SyncConnection<NoteStoreClient> {

    NoteStoreConnection(NoteStoreClient client) {
        super(client);
    }

}
