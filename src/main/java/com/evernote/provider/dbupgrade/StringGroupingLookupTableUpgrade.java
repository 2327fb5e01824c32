/*
 * Builds a lookup table that maps single characters to the character a list groups them under,
 * such as an accented letter to its plain capital. createTable builds the table for version 153
 * and upgrade for version 118. Both create it if missing and then refill it with fillInTable,
 * which walks a fixed set of code point ranges inside one transaction.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.ui.helper.NoteListCursor;

import java.text.Normalizer;
import java.util.Locale;

import logging2.Logger2;

public class StringGroupingLookupTableUpgrade {
    static final Logger2 LOGGER = Logger2.forClass(NoteListCursor.class);

    private static void createTable(SQLiteDatabase database, final String str,
                                     final int i) throws SQLException {
        // Versions 153 and 118 build the same two-column layout, and any other version throws.
        if (i != 153) {
            if (i == 118) {
                database.execSQL("CREATE TABLE IF NOT EXISTS " + str + " (" + "start_char" + " TEXT PRIMARY KEY,"
                        + "group_char" + " TEXT);");
                fillInTable(database, str);
                return;
            }
            throw new RuntimeException("Please write the upgrade routine for version:" + i);
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS " + str + " (" + "start_char" + " TEXT PRIMARY KEY,"
                + "group_char" + " TEXT);");
        fillInTable(database, str);
    }

    // Maps each defined character of the listed ranges to the letter it is grouped under, or "#" for non-letters.
    private static void fillInTable(SQLiteDatabase database, final String str) {
        // Clearing first means a refill replaces all earlier rows instead of colliding with the
        // start_char primary key.
        database.delete(str, null, null);
        final long currentTimeMillis = System.currentTimeMillis();
        // Every bound is at most 1791, so the char casts below never truncate.
        final int[][] array = {{33, 126}, {161, 255}, {256, 383}, {384, 591}, {688, 767}, {768, 879}, {880, 1023}, {1024, 1279}, {1280, 1327}, {1328, 1423}, {1424, 1535}, {1536, 1791}};
        try {
            database.beginTransaction();
            final ContentValues contentValues = new ContentValues(2);
            final Locale default1 = Locale.getDefault();
            for (final int[] array2 : array) {
                for (int j = array2[0]; j <= array2[1]; ++j) {
                    if (Character.isDefined(j)) {
                        // Decomposes the character, keeps its first char and uppercases it in the
                        // device's default locale, so the results can differ by locale. For 'é'
                        // (233), the decomposition is 'e' plus a combining accent, which gives
                        // "E".
                        String upperCase = Normalizer.normalize(Character.toString((char) j), Normalizer.Form.NFD).substring(0, 1).toUpperCase(default1);
                        if (Character.isLetter(upperCase.charAt(0))) {
                            // Letters that already group under themselves need no row
                            if (upperCase.equals(Character.toString((char) j))) {
                                continue;
                            }
                        } else {
                            // For '!' (33), the first char after decomposition is not a letter, so
                            // it groups under "#".
                            upperCase = "#";
                        }
                        contentValues.put("start_char", Character.toString((char) j));
                        contentValues.put("group_char", upperCase);
                        database.insert(str, null, contentValues);
                    }
                }
            }
            // Without this call, endTransaction rolls back every insert.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        LOGGER.info("Time to build string group table: " + (System.currentTimeMillis() - currentTimeMillis), null);
    }

    private static void migrateRows(SQLiteDatabase database, String tableName, int version) {
        if (version != 118) {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    public static void upgrade(SQLiteDatabase database, int n) throws SQLException {
        // Other versions leave the table alone.
        if (n == 118) {
            createTable(database, "string_grouping_lookup", n);
        }
    }

    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, "string_grouping_lookup", 153);
    }
}
