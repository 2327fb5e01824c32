package scheduler;

import android.database.sqlite.SQLiteDatabase;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Where queries and writes on a database run off the caller's thread.
 */
public final class DatabaseSchedulers {

    private DatabaseSchedulers() {
    }

    /**
     * The I/O pool. SQLiteDatabase serializes access to its connection itself, so work on one
     * database needs no thread of its own; and a stream that waits on another stream of the same
     * database (blockingGet inside a task) cannot block the thread that would run it.
     */
    public static Scheduler forDatabase(SQLiteDatabase database) {
        return Schedulers.io();
    }

    /**
     * For a write that may join the caller's transaction (inTransaction): the caller's own thread,
     * as SQLite binds a transaction to the thread that began it; otherwise the I/O pool.
     */
    public static Scheduler db(boolean inTransaction) {
        return inTransaction ? Schedulers.trampoline() : Schedulers.io();
    }
}
