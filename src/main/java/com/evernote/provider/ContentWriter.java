/*
 * Builds one SQLite write against the account's writable database. Callers chain table, where and
 * the put methods, then call insert, update, updateAsync or delete. The pending values are cleared
 * after every operation, even a failed one, so each write needs fresh puts; the table, where
 * clause and arguments stay set for the next call. The OrLog variants log failures and return -1
 * or 0 instead of throwing.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;

import dbutil.DatabaseActions;
import io.reactivex.internal.operators.single.SingleFromCallable;
import logging2.Logger2;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Single;
import storage.InvalidQueryException;

import java.util.concurrent.Callable;

public class ContentWriter {
    protected static final Logger2 LOG = Logger2.forClass(ContentWriter.class);

    private final Account2 account;
    protected String table;
    protected ContentValues values;
    protected String whereClause;
    protected String[] whereArgs;

    private ContentWriter(@NonNull Account2 account) {
        this.account = account;
    }

    public static ContentWriter create(@NonNull Account2 account) {
        return new ContentWriter(account);
    }

    private void checkTable() throws InvalidQueryException {
        if (TextUtils.isEmpty(this.table)) {
            throw new InvalidQueryException();
        }
    }

    /**
     * Only a non-empty clause with null arguments is rejected. where("a=?") called with no varargs
     * passes an empty array, not null, so it gets through this check.
     */
    private void checkWhere() throws InvalidQueryException {
        if (!(TextUtils.isEmpty(this.whereClause) || this.whereArgs != null)) {
            throw new InvalidQueryException();
        }
    }

    /**
     * Created lazily, so a writer with no puts still passes a non-null ContentValues to SQLite.
     */
    private ContentValues getValues() {
        if (this.values == null) {
            this.values = new ContentValues();
        }
        return this.values;
    }

    private SQLiteDatabase getWritableDb(Account2 account) throws Exception {
        return account.getDatabase().getWritableDatabase();
    }

    /**
     * Errors are logged and reported as 0 rows deleted. A null where clause makes SQLiteDatabase
     * delete every row in the table.
     */
    public int delete() {
        try {
            checkTable();
            checkWhere();
            return getWritableDb(this.account).delete(this.table, this.whereClause, this.whereArgs);
        } catch (Exception e) {
            LOG.error("Failed to delete", (Throwable) e);
            return 0;
        } finally {
            // Values play no part in a delete, but they are cleared anyway so puts made before it
            // do not carry over into the next insert or update.
            getValues().clear();
        }
    }

    /**
     * The database is opened right away, and a failure to open comes back as Single.error. The
     * update itself runs only on subscription and reads the table, values and where fields at that
     * moment. doFinally releases the database after the Single finishes or is disposed.
     */
    public Single updateAsync() {
        try {
            final SQLiteDatabase writableDatabase = getWritableDb(this.account);
            return RxJavaPlugins.onAssembly(new SingleFromCallable<>(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    try {
                        ContentWriter.this.checkTable();
                        ContentWriter.this.checkWhere();
                        SQLiteDatabase sQLiteDatabase = writableDatabase;
                        String str = ContentWriter.this.table;
                        ContentValues contentValues = ContentWriter.this.getValues();
                        ContentWriter contentWriter = ContentWriter.this;
                        return sQLiteDatabase.update(str, contentValues, contentWriter.whereClause, contentWriter.whereArgs);
                    } finally {
                        ContentWriter.this.getValues().clear();
                    }
                }
            })).doFinally(DatabaseActions.release(writableDatabase));
        } catch (Exception e) {
            LOG.error("Failed to open database", (Throwable) e);
            return Single.error(e);
        }
    }

    public long insertOrLog() {
        try {
            return insert();
        } catch (Exception e) {
            LOG.error("Failed to insert", (Throwable) e);
            // -1 matches the value SQLiteDatabase.insert itself returns when the row cannot be
            // inserted.
            return -1;
        }
    }

    /**
     * Ignores the where fields. With no values put and a null nullColumnHack, SQLite rejects the
     * row and the result is -1.
     */
    public long insert() throws Exception {
        try {
            checkTable();
            return getWritableDb(this.account).insert(this.table, null, getValues());
        } finally {
            getValues().clear();
        }
    }

    public ContentWriter putInt(String key, int value) {
        getValues().put(key, Integer.valueOf(value));
        return this;
    }

    public ContentWriter putString(String key, String value) {
        getValues().put(key, value);
        return this;
    }

    public ContentWriter putBoolean(String key, boolean value) {
        getValues().put(key, Boolean.valueOf(value));
        return this;
    }

    /**
     * Replaces the stored where clause and arguments with key=keyValue and sets that same column
     * to value, so later calls keep this filter.
     */
    public void updateByKey(String key, String keyValue, String value) throws Exception {
        this.whereClause = key + "=?";
        this.whereArgs = new String[]{keyValue};
        getValues().put(key, value);
        update();
    }

    public ContentWriter table(String tableName) {
        this.table = tableName;
        return this;
    }

    public int updateOrLog() {
        try {
            return update();
        } catch (Exception e) {
            LOG.error("Failed to update", (Throwable) e);
            // 0 is also what a successful update that matches no rows returns.
            return 0;
        }
    }

    public int update() throws Exception {
        try {
            checkTable();
            checkWhere();
            return getWritableDb(this.account).update(this.table, getValues(), this.whereClause, this.whereArgs);
        } finally {
            getValues().clear();
        }
    }

    public ContentWriter where(String whereClause, String... whereArgs) {
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
        return this;
    }
}
