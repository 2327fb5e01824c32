/*
 * Rebuilds the search_definitions table. Each row holds a grammar text, optional words, a type, an
 * optional linked notebook guid, a usn and an is_business flag under an autoincrement _id. upgrade
 * acts only when version is 93 and does nothing for other values. For 93 it creates
 * search_definitions_new, empties it, copies rows over, drops the old table and renames the new
 * one in. createTable(db) builds the live table with the version 153 layout, which has the same
 * columns as 93.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging2.Logger2;

public class SearchDefinitionsTableUpgrade {

    protected static final Logger2 LOGGER = Logger2.forClass(SearchDefinitionsTableUpgrade.class);

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {

        if(version == 93) {

            String TABLE_NAME = "search_definitions";

            String TABLE_NAME_TMP = "search_definitions_new";
            // createTable here uses a plain CREATE TABLE without IF NOT EXISTS, so this throws an
            // SQLException if search_definitions_new is already present.
            createTable(db, TABLE_NAME_TMP, version);
            db.execSQL("DELETE FROM " + TABLE_NAME_TMP + ";");
            migrateRows(db, TABLE_NAME_TMP, version);

            db.execSQL("DROP TABLE " + TABLE_NAME);
            db.execSQL("ALTER TABLE " + TABLE_NAME_TMP + " RENAME TO " + TABLE_NAME);
        }
    }

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "search_definitions", 153);
    }

    /**
     * Only 153 and 93 build a table; any other version returns without running any SQL.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) {
        if(version == 153) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(tableName)
                .append(" (").append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("grammar")
                .append(" TEXT NOT NULL,")
                .append("words")
                .append(" TEXT,")
                .append("type")
                .append(" INTEGER NOT NULL DEFAULT 0,")
                .append("linked_notebook_guid")
                .append(" VARCHAR(36),")
                .append("usn")
                .append(" INTEGER NOT NULL,")
                .append("is_business")
                .append(" INTEGER NOT NULL DEFAULT 0" + ");");
            db.execSQL(sb.toString());
        } else if (version == 93) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(tableName)
                .append(" (").append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("grammar")
                .append(" TEXT NOT NULL,")
                .append("words")
                .append(" TEXT,")
                .append("type")
                .append(" INTEGER NOT NULL DEFAULT 0,")
                .append("linked_notebook_guid")
                .append(" VARCHAR(36),")
                .append("usn")
                .append(" INTEGER NOT NULL,")
                .append("is_business")
                .append(" INTEGER NOT NULL DEFAULT 0" + ");");
            db.execSQL(sb.toString());
        }
    }

    /**
     * The copy leaves out _id and is_business. AUTOINCREMENT therefore gives each copied row a
     * fresh _id, and is_business takes its default of 0. For example, three old rows land in the
     * new empty table with ids 1, 2 and 3, whatever ids they had before.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int version) {

        if (version == 93) {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(tableName).append("(")
                .append("grammar").append(", ")
                .append("words").append(", ")
                .append("type").append(", ")
                .append("linked_notebook_guid").append(", ")
                .append("usn").append(")")
                .append(" SELECT ")
                .append("grammar").append(", ")
                .append("words").append(", ")
                .append("type").append(", ")
                .append("linked_notebook_guid").append(", ")
                .append("usn")
                .append(" FROM ")
                .append("search_definitions;");
            db.execSQL(sb.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
