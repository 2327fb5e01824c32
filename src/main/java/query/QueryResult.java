package query;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The cursor of a query run. Each read walks the cursor once and closes it; a null cursor (a
 * failed query) reads as no rows.
 */
public class QueryResult {

    private final Cursor cursor;

    public QueryResult(Cursor cursor) {
        this.cursor = cursor;
    }

    public static QueryResult of(Cursor cursor) {
        return new QueryResult(cursor);
    }

    public int count() {
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * The converted first row, or empty when there is none or it converts to null.
     */
    public <T> OptionalValue<T> first(Converter<T> converter) {
        if (cursor == null) {
            return OptionalValue.empty();
        }
        try {
            return cursor.moveToFirst() ? OptionalValue.of(converter.convert(cursor)) : OptionalValue.<T>empty();
        } finally {
            cursor.close();
        }
    }

    /**
     * Every row converted, in cursor order.
     */
    public <T> List<T> toList(Converter<T> converter) {
        List<T> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(converter.convert(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
