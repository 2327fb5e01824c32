package query;

import android.database.Cursor;

import com.evernote.client.Account2;

import java.util.Collection;
import java.util.concurrent.Callable;

import criteria.Criteria;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Collects the parts of a query (source, columns, where clause, its arguments, order) and runs
 * it. A subclass says what the source is (a table, a content URI) and what query(Object) runs it
 * on. Each part is set once; setting it again is a slip and throws.
 */
public abstract class QueryBuilder {

    protected Object source;
    protected String[] projection;
    protected String selection;
    protected String[] selectionArgs;
    protected String sortOrder;

    /**
     * Runs the query on obj (what that is depends on the subclass) and returns its cursor.
     */
    public abstract Cursor query(Object obj);

    protected abstract QueryBuilder self();

    public abstract QueryResult execute(Account2 account);

    public abstract <ResultT> Observable<ResultT> executeAsync(Account2 account, Converter<ResultT> converter);

    protected static void ensureUnset(Object value, String name) {
        if (value != null) {
            throw new IllegalStateException(name + " is already set");
        }
    }

    public QueryBuilder from(Object source) {
        ensureUnset(this.source, "source");
        this.source = source;
        return self();
    }

    public QueryBuilder columns(String... columns) {
        ensureUnset(this.projection, "columns");
        this.projection = columns;
        return self();
    }

    public QueryBuilder where(String selection) {
        ensureUnset(this.selection, "where");
        this.selection = selection;
        return self();
    }

    /**
     * column = value, with the value bound as the clause's only argument.
     */
    public QueryBuilder whereEquals(String column, String value) {
        where(column + "=?");
        return args(value);
    }

    public QueryBuilder whereCriteria(Criteria criteria) {
        where(criteria.sql());
        Collection<String> args = criteria.args();
        return args(args.toArray(new String[0]));
    }

    public QueryBuilder args(String... args) {
        ensureUnset(this.selectionArgs, "args");
        this.selectionArgs = args;
        return self();
    }

    public QueryBuilder orderBy(String sortOrder) {
        ensureUnset(this.sortOrder, "orderBy");
        this.sortOrder = sortOrder;
        return self();
    }

    /**
     * The converted rows of a run on obj, when subscribed (see runAsync).
     */
    public <ResultT> Observable<ResultT> query(Object obj, Converter<ResultT> converter) {
        return runAsync(obj, converter);
    }

    /**
     * The cursor of a run on obj, when subscribed; a null cursor completes empty.
     */
    public Maybe<Cursor> cursor(final Object obj) {
        return Maybe.fromCallable(new Callable<Cursor>() {
            @Override
            public Cursor call() {
                return query(obj);
            }
        });
    }

    /**
     * Runs the query now.
     */
    protected QueryResult run(Object obj) {
        return QueryResult.of(query(obj));
    }

    /**
     * Runs the query when subscribed and emits each row converted, then completes; a row that
     * converts to null is skipped. The cursor is closed at the end, also on error or disposal.
     */
    protected <ResultT> Observable<ResultT> runAsync(final Object obj, final Converter<ResultT> converter) {
        return Observable.create(new ObservableOnSubscribe<ResultT>() {
            @Override
            public void subscribe(ObservableEmitter<ResultT> emitter) throws Exception {
                Cursor cursor = query(obj);
                try {
                    if (cursor != null) {
                        while (!emitter.isDisposed() && cursor.moveToNext()) {
                            ResultT value = converter.convert(cursor);
                            if (value != null) {
                                emitter.onNext(value);
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                emitter.onComplete();
            }
        });
    }
}
