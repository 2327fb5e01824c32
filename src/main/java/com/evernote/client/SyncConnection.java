package com.evernote.client;

import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TProtocol;

import app.model2.NoteStoreClient;

/**
 * A service client taken for a run of calls (a sync, a search, one note's upload). The caller
 * releases it when done, also when a call threw; that closes the client's transport, and the
 * connection must not be used again.
 */
public class SyncConnection<T> {

    private final T client;
    private volatile boolean released;

    public SyncConnection(T client) {
        this.client = client;
    }

    public T getClient() {
        if (released) {
            throw new IllegalStateException("connection was released");
        }
        return client;
    }

    /** The client of a note store connection. */
    public NoteStoreClient getNoteStore() {
        return (NoteStoreClient) getClient();
    }

    public void release() {
        if (released) {
            return;
        }
        released = true;
        if (client instanceof TServiceClient) {
            TProtocol protocol = ((TServiceClient) client).getOutputProtocol();
            if (protocol != null && protocol.getTransport() != null) {
                protocol.getTransport().close();
            }
        }
    }

    /**
     * Aborts a call in flight from another thread: closes the transport, so the call fails and
     * the connection is done.
     */
    public void cancel() {
        release();
    }

    public void close() {
        release();
    }
}
