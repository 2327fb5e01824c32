/*
 * Rebuilds the linked_notes SQLite table to match a given schema version, either from scratch or
 * by copying rows out of the existing table. A fresh install calls the public no-version
 * createTable, which builds the newest layout, its triggers and its indices. An upgrade builds the
 * target layout under the name linked_notes_new and empties it. It then copies every row from
 * linked_notes, supplying fixed values for the columns that version adds (118 then fills two of
 * them from the titles), drops the old table, renames the new one into place, and adds that
 * version's triggers and indices. The private createTable and migrateRows must agree on column
 * order, because the copy is a positional INSERT ... SELECT.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging2.Logger2;

/**
 * Holds only static methods and opens no transaction itself, so whether a failed upgrade leaves
 * partial changes behind depends on the caller.
 */
public final class LinkedNotesTableUpgrade {
    /**
     * Used by the version 118 row copy to log how long filling the string group columns took.
     */
    static final Logger2 LOGGER = Logger2.forClass(LinkedNotesTableUpgrade.class);

    /**
     * Chooses the column layout by exact match for 85, 86, 88, 97, 104, 118 and 126; any other
     * version below 134 throws, and every version from 134 up gets the newest layout, so 153 from
     * the fresh-install path lands in the last branch. Each branch uses CREATE TABLE IF NOT
     * EXISTS, so an existing table of that name keeps its columns and rows. Only the branches up
     * to 104 also build indices here; from 118 on, createIndices does that.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version == 85) {
            // Version 85 layout. Its primary key lists linked_notebook_guid before guid, so the
            // key's implicit index orders by notebook first; every later layout reverses that
            // order.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid" + " VARCHAR(36)," + "notebook_guid" + " VARCHAR(36) NOT NULL," + "title" + " VARCHAR(255) NOT NULL," + "content_length" + " INTEGER NOT NULL," + "content_hash" + " char(16) NOT NULL," + "created" + " INTEGER NOT NULL," + "updated" + " INTEGER NOT NULL," + "deleted" + " INTEGER NOT NULL DEFAULT 0," + "is_active" + " INTEGER NOT NULL," + "usn" + " INTEGER NOT NULL," + "cached" + " INTEGER NOT NULL," + "dirty" + " INTEGER NOT NULL," + "city" + " TEXT," + "state" + " TEXT," + "country" + " TEXT," + "subject_date" + " INTEGER," + "latitude" + " REAL," + "longitude" + " REAL," + "altitude" + " REAL," + "author" + " TEXT," + "source" + " TEXT," + "source_url" + " TEXT," + "source_app" + " TEXT," + "task_date" + " INTEGER," + "task_complete_date" + " INTEGER," + "task_due_date" + " INTEGER," + "place_name" + " TEXT," + "content_class" + " TEXT," + "note_share_date" + " INTEGER, " + "note_share_key" + " TEXT, " + "linked_notebook_guid" + " VARCHAR(36) NOT NULL," + "creator_id" + " INTEGER NOT NULL DEFAULT 0, " + "last_editor_id" + " INTEGER NOT NULL DEFAULT 0, " + "state_mask" + " INTEGER DEFAULT 0, PRIMARY KEY (" + "linked_notebook_guid" + "," + "guid" + "));");
            // SQLite index names are shared across the whole schema, so during an upgrade an index
            // of this name still sits on the old linked_notes table; dropping it first lets the
            // CREATE INDEX IF NOT EXISTS that follows build on tableName instead of being skipped.
            db.execSQL("DROP INDEX IF EXISTS linked_notes_linked_notebook_guid");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON " + tableName + " (linked_notebook_guid);");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON " + tableName + " (content_class);");
        } else if (version == 86) {
            // Version 86 inserts conflict_guid just before state_mask and makes the key (guid,
            // linked_notebook_guid). Column positions matter here, because migrateRows copies by
            // position.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid" + " VARCHAR(36)," + "notebook_guid" + " VARCHAR(36) NOT NULL," + "title" + " VARCHAR(255) NOT NULL," + "content_length" + " INTEGER NOT NULL," + "content_hash" + " char(16) NOT NULL," + "created" + " INTEGER NOT NULL," + "updated" + " INTEGER NOT NULL," + "deleted" + " INTEGER NOT NULL DEFAULT 0," + "is_active" + " INTEGER NOT NULL," + "usn" + " INTEGER NOT NULL," + "cached" + " INTEGER NOT NULL," + "dirty" + " INTEGER NOT NULL," + "city" + " TEXT," + "state" + " TEXT," + "country" + " TEXT," + "subject_date" + " INTEGER," + "latitude" + " REAL," + "longitude" + " REAL," + "altitude" + " REAL," + "author" + " TEXT," + "source" + " TEXT," + "source_url" + " TEXT," + "source_app" + " TEXT," + "task_date" + " INTEGER," + "task_complete_date" + " INTEGER," + "task_due_date" + " INTEGER," + "place_name" + " TEXT," + "content_class" + " TEXT," + "note_share_date" + " INTEGER, " + "note_share_key" + " TEXT, " + "linked_notebook_guid" + " VARCHAR(36) NOT NULL," + "creator_id" + " INTEGER NOT NULL DEFAULT 0, " + "last_editor_id" + " INTEGER NOT NULL DEFAULT 0, " + "conflict_guid" + " TEXT," + "state_mask" + " INTEGER DEFAULT 0, PRIMARY KEY (" + "guid" + "," + "linked_notebook_guid" + "));");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_linked_notebook_guid").toString());
            StringBuilder idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_linked_notebook_guid");
            idxBuilder.append(" ON ").append(tableName).append(" (");
            // Concatenating the builder calls its toString, so with tableName linked_notes_new
            // this runs CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON
            // linked_notes_new (linked_notebook_guid);
            db.execSQL(idxBuilder + "linked_notebook_guid" + ");");
            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_content_class");
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_content_class");
            idxBuilder.append(" ON ").append(tableName).append(" (");
            db.execSQL(idxBuilder + "content_class" + ");");
            // Version 86 adds single-column indices on city, state and country, each dropped by
            // name and rebuilt the same way.
            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_city");
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_city");
            idxBuilder.append(" ON ").append(tableName);
            // The opening parenthesis is added during concatenation rather than in the builder;
            // the resulting SQL has the same shape as the other indices.
            db.execSQL(idxBuilder + " (" + "city" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_state").toString());
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_state");
            idxBuilder.append(" ON ").append(tableName).append(" (");
            db.execSQL(idxBuilder + "state" + ");");
            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_country");
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_country");
            idxBuilder.append(" ON ").append(tableName).append(" (");
            db.execSQL(idxBuilder + "country" + ");");
        } else if (version == 88) {
            // Version 88 appends titleQuality; the Java expression " INTEGER DEFAULT " + -1
            // produces the SQL text INTEGER DEFAULT -1. The index set is the same as for 86.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid" + " VARCHAR(36)," + "notebook_guid" + " VARCHAR(36) NOT NULL," + "title" + " VARCHAR(255) NOT NULL," + "content_length" + " INTEGER NOT NULL," + "content_hash" + " char(16) NOT NULL," + "created" + " INTEGER NOT NULL," + "updated" + " INTEGER NOT NULL," + "deleted" + " INTEGER NOT NULL DEFAULT 0," + "is_active" + " INTEGER NOT NULL," + "usn" + " INTEGER NOT NULL," + "cached" + " INTEGER NOT NULL," + "dirty" + " INTEGER NOT NULL," + "city" + " TEXT," + "state" + " TEXT," + "country" + " TEXT," + "subject_date" + " INTEGER," + "latitude" + " REAL," + "longitude" + " REAL," + "altitude" + " REAL," + "author" + " TEXT," + "source" + " TEXT," + "source_url" + " TEXT," + "source_app" + " TEXT," + "task_date" + " INTEGER," + "task_complete_date" + " INTEGER," + "task_due_date" + " INTEGER," + "place_name" + " TEXT," + "content_class" + " TEXT," + "note_share_date" + " INTEGER, " + "note_share_key" + " TEXT, " + "linked_notebook_guid" + " VARCHAR(36) NOT NULL," + "creator_id" + " INTEGER NOT NULL DEFAULT 0, " + "last_editor_id" + " INTEGER NOT NULL DEFAULT 0, " + "conflict_guid" + " TEXT," + "state_mask" + " INTEGER DEFAULT 0, " + "titleQuality" + " INTEGER DEFAULT " + -1 + ",PRIMARY KEY (" + "guid" + "," + "linked_notebook_guid" + "));");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_linked_notebook_guid").toString());
            StringBuilder idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_linked_notebook_guid");
            idxBuilder.append(" ON ").append(tableName).append(" (");
            db.execSQL(idxBuilder + "linked_notebook_guid" + ");");
            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_content_class");
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_content_class");
            idxBuilder.append(" ON ").append(tableName).append(" (");
            db.execSQL(idxBuilder + "content_class" + ");");
            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_city");
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_city");
            idxBuilder.append(" ON ").append(tableName);
            db.execSQL(idxBuilder + " (" + "city" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_state").toString());
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_state");
            idxBuilder.append(" ON ").append(tableName).append(" (");
            db.execSQL(idxBuilder + "state" + ");");
            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_country");
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_country");
            idxBuilder.append(" ON ").append(tableName).append(" (");
            db.execSQL(idxBuilder + "country" + ");");
        } else if (version == 97) {
            // Version 97 appends note_restrictions, NOT NULL with default 0, after titleQuality;
            // the indices are unchanged from 88.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid" + " VARCHAR(36)," + "notebook_guid" + " VARCHAR(36) NOT NULL," + "title" + " VARCHAR(255) NOT NULL," + "content_length" + " INTEGER NOT NULL," + "content_hash" + " char(16) NOT NULL," + "created" + " INTEGER NOT NULL," + "updated" + " INTEGER NOT NULL," + "deleted" + " INTEGER NOT NULL DEFAULT 0," + "is_active" + " INTEGER NOT NULL," + "usn" + " INTEGER NOT NULL," + "cached" + " INTEGER NOT NULL," + "dirty" + " INTEGER NOT NULL," + "city" + " TEXT," + "state" + " TEXT," + "country" + " TEXT," + "subject_date" + " INTEGER," + "latitude" + " REAL," + "longitude" + " REAL," + "altitude" + " REAL," + "author" + " TEXT," + "source" + " TEXT," + "source_url" + " TEXT," + "source_app" + " TEXT," + "task_date" + " INTEGER," + "task_complete_date" + " INTEGER," + "task_due_date" + " INTEGER," + "place_name" + " TEXT," + "content_class" + " TEXT," + "note_share_date" + " INTEGER, " + "note_share_key" + " TEXT, " + "linked_notebook_guid" + " VARCHAR(36) NOT NULL," + "creator_id" + " INTEGER NOT NULL DEFAULT 0, " + "last_editor_id" + " INTEGER NOT NULL DEFAULT 0, " + "conflict_guid" + " TEXT," + "state_mask" + " INTEGER DEFAULT 0, " + "titleQuality" + " INTEGER DEFAULT " + -1 + "," + "note_restrictions" + " INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (" + "guid" + "," + "linked_notebook_guid" + "));");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_linked_notebook_guid").toString());
            StringBuilder idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_linked_notebook_guid");
            idxBuilder.append(" ON ").append(tableName).append(" (");
            db.execSQL(idxBuilder + "linked_notebook_guid" + ");");
            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_content_class");
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_content_class");
            idxBuilder.append(" ON ").append(tableName).append(" (");
            db.execSQL(idxBuilder + "content_class" + ");");
            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_city");
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_city");
            idxBuilder.append(" ON ").append(tableName);
            db.execSQL(idxBuilder + " (" + "city" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_state").toString());
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_state");
            idxBuilder.append(" ON ").append(tableName).append(" (");
            db.execSQL(idxBuilder + "state" + ");");
            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_country");
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_country");
            idxBuilder.append(" ON ").append(tableName).append(" (");
            db.execSQL(idxBuilder + "country" + ");");
        } else if (version == 104) {
            // Version 104 appends last_viewed, NOT NULL with default 0, and adds indices on
            // updated and created.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid" + " VARCHAR(36)," + "notebook_guid" + " VARCHAR(36) NOT NULL," + "title" + " VARCHAR(255) NOT NULL," + "content_length" + " INTEGER NOT NULL," + "content_hash" + " char(16) NOT NULL," + "created" + " INTEGER NOT NULL," + "updated" + " INTEGER NOT NULL," + "deleted" + " INTEGER NOT NULL DEFAULT 0," + "is_active" + " INTEGER NOT NULL," + "usn" + " INTEGER NOT NULL," + "cached" + " INTEGER NOT NULL," + "dirty" + " INTEGER NOT NULL," + "city" + " TEXT," + "state" + " TEXT," + "country" + " TEXT," + "subject_date" + " INTEGER," + "latitude" + " REAL," + "longitude" + " REAL," + "altitude" + " REAL," + "author" + " TEXT," + "source" + " TEXT," + "source_url" + " TEXT," + "source_app" + " TEXT," + "task_date" + " INTEGER," + "task_complete_date" + " INTEGER," + "task_due_date" + " INTEGER," + "place_name" + " TEXT," + "content_class" + " TEXT," + "note_share_date" + " INTEGER, " + "note_share_key" + " TEXT, " + "linked_notebook_guid" + " VARCHAR(36) NOT NULL," + "creator_id" + " INTEGER NOT NULL DEFAULT 0, " + "last_editor_id" + " INTEGER NOT NULL DEFAULT 0, " + "conflict_guid" + " TEXT," + "state_mask" + " INTEGER DEFAULT 0, " + "titleQuality" + " INTEGER DEFAULT " + -1 + "," + "note_restrictions" + " INTEGER NOT NULL DEFAULT 0, " + "last_viewed" + " INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (" + "guid" + "," + "linked_notebook_guid" + "));");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_linked_notebook_guid").toString());
            StringBuilder idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_linked_notebook_guid");
            idxBuilder.append(" ON ").append(tableName).append(" (");
            db.execSQL(idxBuilder + "linked_notebook_guid" + ");");
            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_content_class");
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_content_class");
            idxBuilder.append(" ON ").append(tableName).append(" (");
            db.execSQL(idxBuilder + "content_class" + ");");
            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_city");
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_city");
            idxBuilder.append(" ON ").append(tableName);
            db.execSQL(idxBuilder + " (" + "city" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_state").toString());
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_state");
            idxBuilder.append(" ON ").append(tableName).append(" (");
            db.execSQL(idxBuilder + "state" + ");");
            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_country");
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_country");
            idxBuilder.append(" ON ").append(tableName).append(" (");
            db.execSQL(idxBuilder + "country" + ");");
            // These two indices are single-column here; an upgrade at 118 or later replaces both,
            // under the same names, through createIndices with is_active and note_restrictions in
            // front.
            db.execSQL("DROP INDEX IF EXISTS " + "linked_notes_updated");
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_updated");
            idxBuilder.append(" ON ").append(tableName);
            db.execSQL(idxBuilder + " (" + "updated" + ");");
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("linked_notes_created").toString());
            idxBuilder = new StringBuilder();
            idxBuilder.append("CREATE INDEX IF NOT EXISTS ").append("linked_notes_created");
            idxBuilder.append(" ON ").append(tableName).append(" (");
            db.execSQL(idxBuilder + "created" + ");");
        } else if (version == 118) {
            // Version 118 appends string_group and title_num_val. title_num_val is declared with
            // no type, so SQLite gives it no type affinity and keeps whatever value title * 1
            // yields. This branch makes no indices; createIndices builds them after the rename.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid" + " VARCHAR(36)," + "notebook_guid" + " VARCHAR(36) NOT NULL," + "title" + " VARCHAR(255) NOT NULL," + "content_length" + " INTEGER NOT NULL," + "content_hash" + " char(16) NOT NULL," + "created" + " INTEGER NOT NULL," + "updated" + " INTEGER NOT NULL," + "deleted" + " INTEGER NOT NULL DEFAULT 0," + "is_active" + " INTEGER NOT NULL," + "usn" + " INTEGER NOT NULL," + "cached" + " INTEGER NOT NULL," + "dirty" + " INTEGER NOT NULL," + "city" + " TEXT," + "state" + " TEXT," + "country" + " TEXT," + "subject_date" + " INTEGER," + "latitude" + " REAL," + "longitude" + " REAL," + "altitude" + " REAL," + "author" + " TEXT," + "source" + " TEXT," + "source_url" + " TEXT," + "source_app" + " TEXT," + "task_date" + " INTEGER," + "task_complete_date" + " INTEGER," + "task_due_date" + " INTEGER," + "place_name" + " TEXT," + "content_class" + " TEXT," + "note_share_date" + " INTEGER, " + "note_share_key" + " TEXT, " + "linked_notebook_guid" + " VARCHAR(36) NOT NULL," + "creator_id" + " INTEGER NOT NULL DEFAULT 0, " + "last_editor_id" + " INTEGER NOT NULL DEFAULT 0, " + "conflict_guid" + " TEXT," + "state_mask" + " INTEGER DEFAULT 0, " + "titleQuality" + " INTEGER DEFAULT -1" + "," + "note_restrictions" + " INTEGER NOT NULL DEFAULT " + 0 + ", " + "last_viewed" + " INTEGER NOT NULL DEFAULT 0, " + "string_group" + " TEXT, " + "title_num_val" + " NOT NULL DEFAULT 0, PRIMARY KEY (" + "guid" + "," + "linked_notebook_guid" + "));");
        } else if (version == 126) {
            // Version 126 appends was_moved, NOT NULL with default 0, the column the
            // linked_notes_update_was_moved trigger clears.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid" + " VARCHAR(36)," + "notebook_guid" + " VARCHAR(36) NOT NULL," + "title" + " VARCHAR(255) NOT NULL," + "content_length" + " INTEGER NOT NULL," + "content_hash" + " char(16) NOT NULL," + "created" + " INTEGER NOT NULL," + "updated" + " INTEGER NOT NULL," + "deleted" + " INTEGER NOT NULL DEFAULT 0," + "is_active" + " INTEGER NOT NULL," + "usn" + " INTEGER NOT NULL," + "cached" + " INTEGER NOT NULL," + "dirty" + " INTEGER NOT NULL," + "city" + " TEXT," + "state" + " TEXT," + "country" + " TEXT," + "subject_date" + " INTEGER," + "latitude" + " REAL," + "longitude" + " REAL," + "altitude" + " REAL," + "author" + " TEXT," + "source" + " TEXT," + "source_url" + " TEXT," + "source_app" + " TEXT," + "task_date" + " INTEGER," + "task_complete_date" + " INTEGER," + "task_due_date" + " INTEGER," + "place_name" + " TEXT," + "content_class" + " TEXT," + "note_share_date" + " INTEGER, " + "note_share_key" + " TEXT, " + "linked_notebook_guid" + " VARCHAR(36) NOT NULL," + "creator_id" + " INTEGER NOT NULL DEFAULT 0, " + "last_editor_id" + " INTEGER NOT NULL DEFAULT 0, " + "conflict_guid" + " TEXT," + "state_mask" + " INTEGER DEFAULT 0, " + "titleQuality" + " INTEGER DEFAULT -1" + "," + "note_restrictions" + " INTEGER NOT NULL DEFAULT " + 0 + ", " + "last_viewed" + " INTEGER NOT NULL DEFAULT 0, " + "string_group" + " TEXT, " + "title_num_val" + " NOT NULL DEFAULT 0, " + "was_moved" + " INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (" + "guid" + "," + "linked_notebook_guid" + "));");
        } else if (version < 134) {
            // Reached by any version below 134 that is not listed above, for example 84 or 130, so
            // no table is created for those.
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        } else {
            // Newest layout, used for 134 and above: appends highest_service_level, nullable with
            // a NULL default.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid" + " VARCHAR(36)," + "notebook_guid" + " VARCHAR(36) NOT NULL," + "title" + " VARCHAR(255) NOT NULL," + "content_length" + " INTEGER NOT NULL," + "content_hash" + " char(16) NOT NULL," + "created" + " INTEGER NOT NULL," + "updated" + " INTEGER NOT NULL," + "deleted" + " INTEGER NOT NULL DEFAULT 0," + "is_active" + " INTEGER NOT NULL," + "usn" + " INTEGER NOT NULL," + "cached" + " INTEGER NOT NULL," + "dirty" + " INTEGER NOT NULL," + "city" + " TEXT," + "state" + " TEXT," + "country" + " TEXT," + "subject_date" + " INTEGER," + "latitude" + " REAL," + "longitude" + " REAL," + "altitude" + " REAL," + "author" + " TEXT," + "source" + " TEXT," + "source_url" + " TEXT," + "source_app" + " TEXT," + "task_date" + " INTEGER," + "task_complete_date" + " INTEGER," + "task_due_date" + " INTEGER," + "place_name" + " TEXT," + "content_class" + " TEXT," + "note_share_date" + " INTEGER, " + "note_share_key" + " TEXT, " + "linked_notebook_guid" + " VARCHAR(36) NOT NULL," + "creator_id" + " INTEGER NOT NULL DEFAULT 0, " + "last_editor_id" + " INTEGER NOT NULL DEFAULT 0, " + "conflict_guid" + " TEXT," + "state_mask" + " INTEGER DEFAULT 0, " + "titleQuality" + " INTEGER DEFAULT -1" + "," + "note_restrictions" + " INTEGER NOT NULL DEFAULT " + 0 + ", " + "last_viewed" + " INTEGER NOT NULL DEFAULT 0, " + "string_group" + " TEXT, " + "title_num_val" + " NOT NULL DEFAULT 0, " + "was_moved" + " INTEGER NOT NULL DEFAULT 0, " + "highest_service_level" + " INTEGER DEFAULT NULL, PRIMARY KEY (" + "guid" + "," + "linked_notebook_guid" + "));");
        }
    }

    /**
     * Fresh-install entry point. Version 153 selects the newest layout, both trigger sets in
     * addTriggers and the full index set in createIndices. Because the table step uses IF NOT
     * EXISTS, calling this when linked_notes already exists leaves its layout and rows alone,
     * while the triggers and indices are dropped and recreated.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "linked_notes", 153);
        // Triggers are added after the table exists, because SQLite refuses CREATE TRIGGER on a
        // table it cannot find.
        addTriggers(db, 153);
        createIndices(db, 153);
    }

    /**
     * Does nothing below 118, where createTable has already built that version's indices on the
     * new table. From 118 on it works on the fixed name linked_notes, so within upgrade it must
     * run after the rename.
     */
    private static void createIndices(SQLiteDatabase db, int version) {
        if (version >= 118) {
            // The city, state and country indices made by versions 86 to 104 are removed here and
            // not rebuilt.
            db.execSQL("DROP INDEX IF EXISTS linked_notes_city");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_state");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_country");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_linked_notebook_guid");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_title");
            // Title ordering for notes: is_active first, then string_group under the LOCALIZED
            // collation and then under UNICODE, then title_num_val, then title. For SQLite to
            // serve an ORDER BY from this index, a query's terms and collation sequences need to
            // line up with this list.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_title ON linked_notes (is_active,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val ASC, title COLLATE LOCALIZED ASC);");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_title_nb_guid");
            // Same ordering scoped to one notebook_guid; here title_num_val carries the LOCALIZED
            // collation, which affects only comparisons between text values.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_title_nb_guid ON linked_notes (notebook_guid,is_active,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val COLLATE LOCALIZED ASC,title COLLATE LOCALIZED ASC);");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_content_class");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_updated");
            // Composite index for active notes filtered by note_restrictions and sorted newest
            // first by updated; the created index that follows has the same shape.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_updated ON linked_notes (is_active,note_restrictions,updated DESC);");
            db.execSQL("DROP INDEX IF EXISTS linked_notes_created");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_created ON linked_notes (is_active,note_restrictions,created DESC);");
        }
    }

    /**
     * Adds triggers by version: 126 and above get the was_moved reset, 118 and above get the
     * string group triggers for insert and title update plus the upload state trigger, and below
     * 118 nothing is created. Each trigger is dropped by name first, because these CREATE TRIGGER
     * statements have no IF NOT EXISTS and would fail on a name already in use. The triggers name
     * linked_notes, so within upgrade this runs after the rename.
     */
    public static void addTriggers(SQLiteDatabase db, int version) {
        if (version >= 126) {
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_was_moved");
            // After an update that leaves a row with dirty 0 and was_moved 1, sets was_moved back
            // to 0 for rows matched on guid alone, whatever their linked_notebook_guid. The inner
            // update sets was_moved to 0, so the WHEN test fails for it and the trigger does not
            // fire again.
            db.execSQL("CREATE TRIGGER linked_notes_update_was_moved AFTER UPDATE ON linked_notes WHEN NEW.dirty=0 AND NEW.was_moved=1 BEGIN UPDATE linked_notes SET was_moved=0 WHERE guid=NEW.guid; END;");
        }
        if (version >= 118) {
            // Trigger body shared by the insert and title-update triggers. It repeats the three
            // bulk steps migrateRows runs at 118: it looks up string_group from
            // string_grouping_lookup by the title's first character, falls back to that character
            // upper-cased when the lookup finds nothing, and stores title * 1 in title_num_val.
            // All six placeholders take the same table name.
            String newAndGroupStr = String.format(" UPDATE %s SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid; UPDATE %s SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid AND string_group IS NULL; UPDATE %s SET title_num_val=NEW.title * 1 WHERE %s.guid = NEW.guid;", new Object[]{"linked_notes", "linked_notes", "linked_notes", "linked_notes", "linked_notes", "linked_notes"});
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_insert_string_group");
            // Runs once per inserted row, so every new note gets its derived columns without the
            // inserting code setting them.
            db.execSQL("CREATE TRIGGER " + "linked_notes_insert_string_group" + " AFTER INSERT ON " + "linked_notes" + " FOR EACH ROW BEGIN " + newAndGroupStr + " END;");
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_string_group");
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TRIGGER ").append("linked_notes_update_string_group");
            // Fires only when title appears in an UPDATE's SET list; the body's own statements set
            // string_group and title_num_val, not title, so they do not fire it again.
            builder.append(" AFTER UPDATE OF ").append("title").append(" ON ").append("linked_notes");
            db.execSQL(builder + " FOR EACH ROW BEGIN " + newAndGroupStr + " END;");
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_upload_state");
            // With neither BEFORE nor AFTER given, SQLite runs this trigger before the update.
            // When an update touching dirty leaves it at 1 and note_upload_state holds an entry
            // for that note's guid, edited_during_upload on that entry is set to 1.
            db.execSQL("CREATE TRIGGER linked_notes_update_upload_state UPDATE OF dirty ON linked_notes FOR EACH ROW WHEN NEW.dirty=1 AND EXISTS (SELECT s.note_guid FROM note_upload_state s WHERE s.note_guid=OLD.guid) BEGIN UPDATE note_upload_state SET edited_during_upload=1 WHERE note_guid=OLD.guid; END;");
            return;
        }
        if (version >= 118) {
            String newAndGroupStr2 = String.format(" UPDATE %s SET string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid; UPDATE %s SET string_group=UPPER(substr(NEW.title, 1, 1)) WHERE %s.guid = NEW.guid AND string_group IS NULL; UPDATE %s SET title_num_val=NEW.title * 1 WHERE %s.guid = NEW.guid;", new Object[]{"linked_notes", "linked_notes", "linked_notes", "linked_notes", "linked_notes", "linked_notes"});
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_insert_string_group");
            db.execSQL("CREATE TRIGGER " + "linked_notes_insert_string_group" + " AFTER INSERT ON " + "linked_notes" + " FOR EACH ROW BEGIN " + newAndGroupStr2 + " END;");
            db.execSQL("DROP TRIGGER IF EXISTS linked_notes_update_string_group");
            StringBuilder builder2 = new StringBuilder();
            builder2.append("CREATE TRIGGER ").append("linked_notes_update_string_group");
            builder2.append(" AFTER UPDATE OF ").append("title").append(" ON ").append("linked_notes");
            db.execSQL(builder2 + " FOR EACH ROW BEGIN " + newAndGroupStr2 + " END;");
        }
    }

    /**
     * Migrates linked_notes to the layout of the given version, which must be one that migrateRows
     * accepts: 85, 86, 88, 97, 104, 118, 126 or 134. Any other value throws. An unlisted version
     * under 134 fails in createTable. Anything else, such as 153, fails in migrateRows after
     * linked_notes_new already exists.
     */
    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, "linked_notes_new", version);
        // Because createTable uses IF NOT EXISTS, a linked_notes_new left with rows by an earlier
        // interrupted run would be reused; emptying it keeps old rows out and avoids primary key
        // clashes during the copy.
        db.execSQL("DELETE FROM linked_notes_new;");
        migrateRows(db, "linked_notes_new", version);
        // Dropping the old table also removes its triggers and any indices still attached to it,
        // which is why both are rebuilt at the end.
        db.execSQL("DROP TABLE linked_notes");
        // After the rename, indices built on linked_notes_new in createTable (versions 85 to 104)
        // belong to linked_notes.
        db.execSQL("ALTER TABLE linked_notes_new RENAME TO linked_notes");
        // From 118 on, triggers and indices name linked_notes directly, so they can only be built
        // once the rename is done; below 118 both calls do nothing.
        addTriggers(db, version);
        createIndices(db, version);
    }

    /**
     * Copies every row of linked_notes into tableName with one positional INSERT ... SELECT per
     * version. Each SELECT lists the old columns in the new table's order and supplies a constant
     * for each column that version adds, so it must line up with the matching createTable layout;
     * a count mismatch makes SQLite reject the insert.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int version) {
        if (version == 85) {
            // Version 85: the old columns plus 0 for state_mask, the last column of the 85 layout.
            db.execSQL("INSERT INTO " + tableName + " SELECT " + "guid" + ", " + "notebook_guid" + ", " + "title" + ", " + "content_length" + ", " + "content_hash" + ", " + "created" + ", " + "updated" + ", " + "deleted" + ", " + "is_active" + ", " + "usn" + ", " + "cached" + ", " + "dirty" + ", " + "city" + ", " + "state" + ", " + "country" + ", " + "subject_date" + ", " + "latitude" + ", " + "longitude" + ", " + "altitude" + ", " + "author" + ", " + "source" + ", " + "source_url" + ", " + "source_app" + ", " + "task_date" + ", " + "task_complete_date" + ", " + "task_due_date" + ", " + "place_name" + ", " + "content_class" + ", " + "note_share_date" + ", " + "note_share_key" + ", " + "linked_notebook_guid" + ", " + "creator_id" + ", " + "last_editor_id" + ", 0 AS " + "state_mask" + " FROM " + "linked_notes");
        } else if (version == 86) {
            // Version 86: NULL fills conflict_guid, which sits before state_mask in the new
            // layout, so state_mask lands one position further along.
            db.execSQL("INSERT INTO " + tableName + " SELECT " + "guid" + ", " + "notebook_guid" + ", " + "title" + ", " + "content_length" + ", " + "content_hash" + ", " + "created" + ", " + "updated" + ", " + "deleted" + ", " + "is_active" + ", " + "usn" + ", " + "cached" + ", " + "dirty" + ", " + "city" + ", " + "state" + ", " + "country" + ", " + "subject_date" + ", " + "latitude" + ", " + "longitude" + ", " + "altitude" + ", " + "author" + ", " + "source" + ", " + "source_url" + ", " + "source_app" + ", " + "task_date" + ", " + "task_complete_date" + ", " + "task_due_date" + ", " + "place_name" + ", " + "content_class" + ", " + "note_share_date" + ", " + "note_share_key" + ", " + "linked_notebook_guid" + ", " + "creator_id" + ", " + "last_editor_id" + ", NULL AS " + "conflict_guid" + ", " + "state_mask" + " FROM " + "linked_notes");
        } else if (version == 88) {
            // Version 88: concatenating -1 yields the SQL text ,-1 AS titleQuality, the same value
            // as the column default, so copied rows match newly inserted ones.
            db.execSQL("INSERT INTO " + tableName + " SELECT " + "guid" + ", " + "notebook_guid" + ", " + "title" + ", " + "content_length" + ", " + "content_hash" + ", " + "created" + ", " + "updated" + ", " + "deleted" + ", " + "is_active" + ", " + "usn" + ", " + "cached" + ", " + "dirty" + ", " + "city" + ", " + "state" + ", " + "country" + ", " + "subject_date" + ", " + "latitude" + ", " + "longitude" + ", " + "altitude" + ", " + "author" + ", " + "source" + ", " + "source_url" + ", " + "source_app" + ", " + "task_date" + ", " + "task_complete_date" + ", " + "task_due_date" + ", " + "place_name" + ", " + "content_class" + ", " + "note_share_date" + ", " + "note_share_key" + ", " + "linked_notebook_guid" + ", " + "creator_id" + ", " + "last_editor_id" + ", " + "conflict_guid" + ", " + "state_mask" + "," + -1 + " AS " + "titleQuality" + " FROM " + "linked_notes");
        } else if (version == 97) {
            // Version 97: note_restrictions starts at 0 for every copied row.
            db.execSQL("INSERT INTO " + tableName + " SELECT " + "guid" + ", " + "notebook_guid" + ", " + "title" + ", " + "content_length" + ", " + "content_hash" + ", " + "created" + ", " + "updated" + ", " + "deleted" + ", " + "is_active" + ", " + "usn" + ", " + "cached" + ", " + "dirty" + ", " + "city" + ", " + "state" + ", " + "country" + ", " + "subject_date" + ", " + "latitude" + ", " + "longitude" + ", " + "altitude" + ", " + "author" + ", " + "source" + ", " + "source_url" + ", " + "source_app" + ", " + "task_date" + ", " + "task_complete_date" + ", " + "task_due_date" + ", " + "place_name" + ", " + "content_class" + ", " + "note_share_date" + ", " + "note_share_key" + ", " + "linked_notebook_guid" + ", " + "creator_id" + ", " + "last_editor_id" + ", " + "conflict_guid" + ", " + "state_mask" + "," + "titleQuality" + ", 0 AS " + "note_restrictions" + " FROM " + "linked_notes");
        } else if (version == 104) {
            // Version 104: last_viewed starts at 0 for every copied row.
            db.execSQL("INSERT INTO " + tableName + " SELECT " + "guid" + ", " + "notebook_guid" + ", " + "title" + ", " + "content_length" + ", " + "content_hash" + ", " + "created" + ", " + "updated" + ", " + "deleted" + ", " + "is_active" + ", " + "usn" + ", " + "cached" + ", " + "dirty" + ", " + "city" + ", " + "state" + ", " + "country" + ", " + "subject_date" + ", " + "latitude" + ", " + "longitude" + ", " + "altitude" + ", " + "author" + ", " + "source" + ", " + "source_url" + ", " + "source_app" + ", " + "task_date" + ", " + "task_complete_date" + ", " + "task_due_date" + ", " + "place_name" + ", " + "content_class" + ", " + "note_share_date" + ", " + "note_share_key" + ", " + "linked_notebook_guid" + ", " + "creator_id" + ", " + "last_editor_id" + ", " + "conflict_guid" + ", " + "state_mask" + "," + "titleQuality" + "," + "note_restrictions" + ", 0 AS " + "last_viewed" + " FROM " + "linked_notes");
        } else if (version == 118) {
            // Version 118: string_group is copied as NULL and title_num_val as 0, and the
            // statements that follow fill both. The new table has no triggers yet, so the derived
            // values are computed here in bulk.
            db.execSQL("INSERT INTO " + tableName + " SELECT " + "guid" + ", " + "notebook_guid" + ", " + "title" + ", " + "content_length" + ", " + "content_hash" + ", " + "created" + ", " + "updated" + ", " + "deleted" + ", " + "is_active" + ", " + "usn" + ", " + "cached" + ", " + "dirty" + ", " + "city" + ", " + "state" + ", " + "country" + ", " + "subject_date" + ", " + "latitude" + ", " + "longitude" + ", " + "altitude" + ", " + "author" + ", " + "source" + ", " + "source_url" + ", " + "source_app" + ", " + "task_date" + ", " + "task_complete_date" + ", " + "task_due_date" + ", " + "place_name" + ", " + "content_class" + ", " + "note_share_date" + ", " + "note_share_key" + ", " + "linked_notebook_guid" + ", " + "creator_id" + ", " + "last_editor_id" + ", " + "conflict_guid" + ", " + "state_mask" + "," + "titleQuality" + "," + "note_restrictions" + "," + "last_viewed" + ", NULL AS " + "string_group" + ", 0 AS " + "title_num_val" + " FROM " + "linked_notes");
            // Start time for the elapsed milliseconds logged after the three updates.
            long ts = System.currentTimeMillis();
            // Sets string_group for every row from string_grouping_lookup, keyed by the first
            // character of title. A row whose character has no lookup entry gets NULL, because a
            // scalar subquery that returns no rows yields NULL.
            db.execSQL("UPDATE " + tableName + " SET " + "string_group" + "=" + " ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(title, 1, 1) )");
            // Falls back to the upper-cased first character for rows the lookup left NULL, so a
            // title starting with 'a' that has no lookup entry gets 'A'. SQLite's built-in UPPER
            // changes only ASCII letters.
            db.execSQL("UPDATE " + tableName + " SET " + "string_group" + "=UPPER(substr(" + "title" + ", 1, 1)) WHERE " + "string_group" + " IS NULL ");
            StringBuilder sb = new StringBuilder();
            sb.append(" UPDATE ").append(tableName).append(" SET ").append("title_num_val");
            // Multiplying title by 1 makes SQLite read its leading numeric text as a number: '7
            // wonders' gives 7, '3.5 notes' gives 3.5, and a title with no leading digits gives 0.
            db.execSQL(sb.append("=").append("title").append(" * 1").toString());
            // Logs the milliseconds spent on the string group and numeric value updates.
            LOGGER.info(new StringBuilder("Time to fill in string group column for linked notes table: ").append(System.currentTimeMillis() - ts).toString(), null);
        } else if (version == 126) {
            // Version 126: was_moved starts at 0, so the was_moved trigger has nothing to clear on
            // copied rows.
            db.execSQL("INSERT INTO " + tableName + " SELECT " + "guid" + ", " + "notebook_guid" + ", " + "title" + ", " + "content_length" + ", " + "content_hash" + ", " + "created" + ", " + "updated" + ", " + "deleted" + ", " + "is_active" + ", " + "usn" + ", " + "cached" + ", " + "dirty" + ", " + "city" + ", " + "state" + ", " + "country" + ", " + "subject_date" + ", " + "latitude" + ", " + "longitude" + ", " + "altitude" + ", " + "author" + ", " + "source" + ", " + "source_url" + ", " + "source_app" + ", " + "task_date" + ", " + "task_complete_date" + ", " + "task_due_date" + ", " + "place_name" + ", " + "content_class" + ", " + "note_share_date" + ", " + "note_share_key" + ", " + "linked_notebook_guid" + ", " + "creator_id" + ", " + "last_editor_id" + ", " + "conflict_guid" + ", " + "state_mask" + "," + "titleQuality" + "," + "note_restrictions" + "," + "last_viewed" + "," + "string_group" + "," + "title_num_val" + ", 0 AS " + "was_moved" + " FROM " + "linked_notes");
        } else if (version == 134) {
            // Version 134: highest_service_level starts as NULL, matching its column default.
            db.execSQL("INSERT INTO " + tableName + " SELECT " + "guid" + ", " + "notebook_guid" + ", " + "title" + ", " + "content_length" + ", " + "content_hash" + ", " + "created" + ", " + "updated" + ", " + "deleted" + ", " + "is_active" + ", " + "usn" + ", " + "cached" + ", " + "dirty" + ", " + "city" + ", " + "state" + ", " + "country" + ", " + "subject_date" + ", " + "latitude" + ", " + "longitude" + ", " + "altitude" + ", " + "author" + ", " + "source" + ", " + "source_url" + ", " + "source_app" + ", " + "task_date" + ", " + "task_complete_date" + ", " + "task_due_date" + ", " + "place_name" + ", " + "content_class" + ", " + "note_share_date" + ", " + "note_share_key" + ", " + "linked_notebook_guid" + ", " + "creator_id" + ", " + "last_editor_id" + ", " + "conflict_guid" + ", " + "state_mask" + "," + "titleQuality" + "," + "note_restrictions" + "," + "last_viewed" + "," + "string_group" + "," + "title_num_val" + "," + "was_moved" + ", NULL AS " + "highest_service_level" + " FROM " + "linked_notes");
        } else {
            // Also reached for 153, the version the fresh-install path uses, so upgrade cannot be
            // called with that value.
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
