/*
 * Fluent query builders created through forTable or forUri. TableQueryBuilder runs directly
 * against the account's SQLite database and adds distinct, groupBy and limit. UriQueryBuilder
 * sends its projection, selection and sort order through the account's notes provider. Both offer
 * a blocking execute returning a QueryResult and an executeAsync returning an Observable, which is
 * empty for a null or inactive account.
 */
package com.evernote.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evernote.client.Account2;

import dbutil.DatabaseActions;
import logging2.Logger2;
import query.Converter;
import query.QueryBuilder;
import query.QueryResult;
import io.reactivex.Observable;

public class ProviderQueries {
    public static final int DEFAULT_FLAG = 0;

    protected static final Logger2 LOG = Logger2.forClass(ProviderQueries.class);

    public static TableQueryBuilder forTable(String table) {
        return (TableQueryBuilder) new TableQueryBuilder().from((Object) table);
    }

    public static UriQueryBuilder forUri(Uri uri) {
        return (UriQueryBuilder) new UriQueryBuilder().from((Object) uri);
    }

    public static class TableQueryBuilder extends QueryBuilder {
        private boolean distinct;
        private String groupBy;
        private String limit;

        @Override
        public Cursor query(Object obj) {
            SQLiteDatabase rdb = (SQLiteDatabase) obj;
            // Returns a null cursor when no database is given, instead of throwing.
            return rdb == null ? null : rdb.query(this.distinct, (String) this.source, this.projection, this.selection, this.selectionArgs, this.groupBy, null, this.sortOrder, this.limit);
        }

        @Override
        protected QueryBuilder self() {
            return this;
        }

        public TableQueryBuilder distinct() {
            this.distinct = true;
            return this;
        }

        /**
         * Does not check the account first, so a null account or any failure to open the database
         * is caught, logged, and followed by run(null).
         */
        public QueryResult execute(Account2 account) {
            SQLiteDatabase sqliteDB;
            try {
                sqliteDB = account.getDatabase().getWritableDatabase();
            } catch (Exception e) {
                ProviderQueries.LOG.error("Failed to open db", e);
                sqliteDB = null;
            }
            if (sqliteDB != null) {
                return QueryResult.of(query(sqliteDB));
            }
            return run(null);
        }

        /**
         * An open failure is logged and gives an empty Observable, like an inactive account.
         * doFinally releases the database once the Observable terminates or is disposed.
         */
        public final <ResultT> Observable<ResultT> executeAsync(Account2 account, Converter<ResultT> resultTConverter) {
            SQLiteDatabase sqliteDB = null;
            if (account == null || !account.isActive()) {
                return Observable.empty();
            }
            try {
                sqliteDB = account.getDatabase().getWritableDatabase();
            } catch (Exception e) {
                ProviderQueries.LOG.error("Failed to open db", e);
            }
            if (sqliteDB != null) {
                return runAsync(sqliteDB, resultTConverter).doFinally(DatabaseActions.release(sqliteDB));
            }
            return Observable.empty();
        }

        public TableQueryBuilder groupBy(String groupBy) {
            ensureUnset(this.groupBy, "groupBy");
            this.groupBy = groupBy;
            return this;
        }

        public TableQueryBuilder limit(int limit) {
            ensureUnset(this.limit, "limit");
            // Stored as its decimal string, the form SQLiteDatabase.query takes, e.g. 20 becomes
            // "20".
            this.limit = Integer.toString(limit);
            return this;
        }
    }

    public static class UriQueryBuilder extends QueryBuilder {
        @Override
        public Cursor query(Object obj) {
            return queryUri((NoteQueryHelper) obj);
        }

        @Override
        protected QueryBuilder self() {
            return this;
        }

        public QueryResult execute(Account2 account) {
            if (account == null || !account.isActive()) {
                // An inactive or null account gives a QueryResult wrapping no cursor rather than a
                // query.
                return new QueryResult(null);
            }
            return run(account.getNotesProvider());
        }

        public <ResultT> Observable<ResultT> executeAsync(Account2 account, Converter<ResultT> resultTConverter) {
            if (account == null || !account.isActive()) {
                return Observable.empty();
            }
            return runAsync(account.getNotesProvider(), resultTConverter);
        }

        /**
         * Only source, projection, selection, arguments and sort order reach the provider; this
         * builder has no distinct, groupBy or limit.
         */
        public Cursor queryUri(NoteQueryHelper noteQueryHelper) {
            return noteQueryHelper.query((Uri) this.source, this.projection, this.selection, this.selectionArgs, this.sortOrder);
        }
    }
}
