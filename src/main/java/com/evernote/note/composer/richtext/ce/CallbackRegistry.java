/*
 * Keeps one pending Consumer per int id until resolve or cancel removes it. register ignores a
 * null callback and replaces any callback already stored under the same id. resolve takes the
 * entry out under the lock and then calls it outside the lock, either on the calling thread or
 * posted to the Handler, as chosen at registration.
 */
package com.evernote.note.composer.richtext.ce;

import android.os.Handler;
import android.util.Pair;
import android.util.SparseArray;

import logging2.Logger2;
import androidx.core.util.Consumer;

public class CallbackRegistry<T> {
    protected static final Logger2 log = Logger2.forClass(CallbackRegistry.class);

    private final SparseArray<Pair<Boolean, Consumer<T>>> callbacks = new SparseArray<Pair<Boolean, Consumer<T>>>();
    private final Handler handler;


    public CallbackRegistry(Handler handler) {
        this.handler = handler;
    }

    public void register(int id, boolean postToHandler, Consumer<T> callback) {
        if (callback != null) {
            synchronized (callbacks) {
                callbacks.put(id, Pair.create(postToHandler, callback));
            }
        }
    }

    public void resolve(int id, final T data) {
        final Pair<Boolean, Consumer<T>> entry;
        synchronized (callbacks) {
            entry = callbacks.get(id);
            if (entry == null) {
                log.warn("no callback for id " + id, null);
            } else {
                callbacks.remove(id);
            }
        }
        // Removing the entry under the lock before calling it means two racing resolve calls for
        // one id run it only once. Calling it outside the lock lets a callback register or cancel
        // ids without blocking.
        if (entry != null) {
            if (entry.first) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        entry.second.accept(data);
                    }});
            } else {
                entry.second.accept(data);
            }
        }
    }

    public void cancel(int id) {
        synchronized (callbacks) {
            callbacks.remove(id);
        }
    }
}
