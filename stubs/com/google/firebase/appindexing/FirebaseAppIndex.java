// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.FirebaseAppIndex
// (com.google.firebase:firebase-appindexing, which the registry does not serve). An indexing service stand-in:
// there is no on-device index to write to, so it indexes nothing; update and removal are checked as the
// library checks them and their tasks complete at once.
package com.google.firebase.appindexing;

import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public abstract class FirebaseAppIndex {

    /** The library refuses more indexables than this in one update call. */
    public static final int MAX_INDEXABLES_PER_UPDATE = 1000;

    private static FirebaseAppIndex instance;

    public static synchronized FirebaseAppIndex getInstance(Context context) {
        if (instance == null) {
            instance = new Local();
        }
        return instance;
    }

    public abstract Task<Void> update(Indexable... indexables);

    public abstract Task<Void> remove(String... urls);

    public abstract Task<Void> removeAll();

    private static final class Local extends FirebaseAppIndex {

        @Override
        public Task<Void> update(Indexable... indexables) {
            if (indexables == null) {
                return Tasks.forException(new FirebaseAppIndexingInvalidArgumentException("Indexables must not be null"));
            }
            if (indexables.length > MAX_INDEXABLES_PER_UPDATE) {
                return Tasks.forException(new FirebaseAppIndexingInvalidArgumentException(
                        "Too many Indexables provided: " + indexables.length + ", at most " + MAX_INDEXABLES_PER_UPDATE));
            }
            for (Indexable indexable : indexables) {
                if (indexable == null) {
                    return Tasks.forException(new FirebaseAppIndexingInvalidArgumentException("Indexable must not be null"));
                }
            }
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> remove(String... urls) {
            if (urls == null) {
                return Tasks.forException(new FirebaseAppIndexingInvalidArgumentException("URLs must not be null"));
            }
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeAll() {
            return Tasks.forResult(null);
        }
    }
}
