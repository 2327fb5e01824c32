package dbutil;

import android.database.sqlite.SQLiteDatabase;

import io.reactivex.functions.Action;

/**
 * Rx actions around a database a stream works on.
 */
public final class DatabaseActions {

    private DatabaseActions() {
    }

    /**
     * Takes a reference on the database now, so that it stays open while the stream built with
     * it runs, and gives the reference back when the action runs (doFinally: the stream ended or
     * was disposed). The action gives it back once, however often it runs.
     */
    public static Action release(final SQLiteDatabase database) {
        database.acquireReference();
        return new Action() {
            private boolean released;

            @Override
            public synchronized void run() {
                if (!released) {
                    released = true;
                    database.releaseReference();
                }
            }
        };
    }
}
