package query;

import android.database.Cursor;

/**
 * Turns the row a cursor stands on into a value. The constants read column 0 of the row.
 */
public interface Converter<T> {

    T convert(Cursor cursor);

    Converter<String> STRING = new Converter<String>() {
        @Override
        public String convert(Cursor cursor) {
            return cursor.getString(0);
        }
    };

    Converter<Integer> INTEGER = new Converter<Integer>() {
        @Override
        public Integer convert(Cursor cursor) {
            return cursor.getInt(0);
        }
    };

    Converter<Long> LONG = new Converter<Long>() {
        @Override
        public Long convert(Cursor cursor) {
            return cursor.getLong(0);
        }
    };

    /**
     * SQLite keeps booleans as integers: any value but 0 is true.
     */
    Converter<Boolean> BOOLEAN = new Converter<Boolean>() {
        @Override
        public Boolean convert(Cursor cursor) {
            return cursor.getInt(0) != 0;
        }
    };
}
