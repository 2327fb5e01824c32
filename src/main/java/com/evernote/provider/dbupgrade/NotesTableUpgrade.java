/*
 * Rebuilds the SQLite notes table for one schema version at a time. It creates a replacement table
 * with that version's columns, copies every row across while filling newly added columns with
 * constants, renames the replacement to notes, and then reattaches triggers and indices. upgrade
 * drives that order; the public createTable builds the newest layout from scratch through the same
 * private builders. Rows are copied with INSERT ... SELECT and no target column list, so each
 * version's layout in createTable and its select list in migrateRows must match position by
 * position. Apart from a logger, the class keeps no state between calls.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging2.Logger2;

/**
 * Has only static members and acts only through the SQLiteDatabase handed to each method. Most SQL
 * names the tables notes and notes_new literally; the one exception is the name a caller passes to
 * the public createTable. Versions are matched in four ways: ranges in createTable, thresholds in
 * addTriggers and createIndices, and exact values in migrateRows. Editing the schema for a new
 * version means touching all four so they still agree.
 */
public final class NotesTableUpgrade {
    /**
     * Only the version 118 branch of migrateRows writes to this logger. It logs how many
     * milliseconds the bulk string_group and title_num_val fill took, so the cost of that one-off
     * data pass shows up in logs.
     */
    static final Logger2 LOGGER = Logger2.forClass(NotesTableUpgrade.class);

    /**
     * Migrates an existing notes table to the layout of the given version. The old notes table
     * must already have, by name, every column that migrateRows selects for that version. The
     * version must be one that migrateRows lists (85, 86, 88, 97, 104, 111, 118, 119, 120, 134 or
     * 146); any other value throws. The method opens no transaction itself. If a statement fails
     * after the DROP, the database keeps only what has run so far, unless the caller wrapped the
     * call in one.
     */
    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        // This variable feeds only createTable and migrateRows. The DELETE, RENAME and trigger
        // statements below spell notes_new and notes out literally. Renaming the staging table
        // here alone would leave those statements pointing at a table that no longer gets created.
        String tableName = "notes_new";
        // Runs first so that an unsupported version below 119 throws before any data moves. CREATE
        // TABLE IF NOT EXISTS means a notes_new left behind by an earlier interrupted run is
        // reused with whatever columns it already has.
        createTable(db, tableName, version);
        // Empties the staging table before the copy. Leftover rows from an earlier attempt would
        // otherwise collide with the copied rows on the guid primary key, and the INSERT ...
        // SELECT would fail with a constraint error.
        db.execSQL("DELETE FROM notes_new;");
        // Copies every note from the old table into notes_new. For 118 it also derives
        // string_group and title_num_val. For 120 it afterwards removes publicly shared notes
        // whose note_restrictions is 0, so the row count can shrink during this step.
        migrateRows(db, tableName, version);
        // In SQLite, dropping a table also discards the indices and triggers attached to it. That
        // is why triggers and indices are recreated only after the rename. Indices that
        // createTable built on notes_new for versions 86 to 111 survive this drop because they
        // belong to the new table.
        db.execSQL("DROP TABLE notes");
        // After this point the migrated rows are reachable under the usual name. Indices already
        // built on notes_new stay attached to it through the rename.
        db.execSQL("ALTER TABLE notes_new RENAME TO notes");
        // Must follow the rename: trigger bodies refer to the table notes. Triggers created before
        // the DROP would have been attached to the old table and discarded with it. Versions below
        // 118 get no triggers at all.
        addTriggers(db, version);
        // Rebuilds the 118-and-later index set on the renamed table; for lower versions this call
        // does nothing. Those versions receive their indices inside createTable instead.
        createIndices(db, version);
    }

    /**
     * Creates the notes table for an empty database by delegating with the literal name notes.
     * Triggers and indices then land on that same table.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        String tableName = "notes";
        createTable(db, tableName);
    }

    // Creates the table with the current schema (version 153).
    public static void createTable(SQLiteDatabase db, String tableName) throws SQLException {
        // 153 falls in the version >= 146 branch of the private createTable, so a fresh table gets
        // the full 43-column layout ending with templateId.
        createTable(db, tableName, 153);
        // Version 153 is at least 120, so all three triggers are installed, including the one that
        // flags uploads. Trigger bodies always name notes, whatever tableName was passed.
        addTriggers(db, 153);
        // Version 153 is at least 118, so the composite and title indices are built. They are
        // built on the table named notes, not on tableName, so a caller passing another name gets
        // a table without these indices.
        createIndices(db, 153);
    }

    /**
     * Issues the CREATE TABLE for one version, matched by the ranges 146 and up, 134 to 145, and
     * 119 to 133, or by the exact values 85, 86, 88, 97, 104, 111 and 118. Any other value throws
     * RuntimeException. Column order in each layout is the contract that migrateRows relies on.
     * Versions 86 to 111 also rebuild their indices here. Version 85 creates two indices on notes.
     * From 118 on, indices are left to createIndices.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        // Versions 146 and up, for example 153, take this layout. It is the 134 layout plus
        // templateId INTEGER DEFAULT 0 as the last column, 43 columns in all, which the version
        // 146 migration fills with 0.
        if (version >= 146) {
            // Each column name and its type fragment are appended separately. Fragments end with
            // either "," or ", ", and SQLite ignores the spacing difference. Appending the int -1
            // yields DEFAULT -1 for titleQuality. title_num_val is declared with no type at all,
            // which in SQLite gives that column no type affinity, so it keeps whatever numeric
            // value the triggers store. guid is the primary key, so copying two rows with one guid
            // fails the whole INSERT.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("last_editor_id")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0,")
                    .append("titleQuality")
                    .append(" INTEGER DEFAULT ")
                    .append(-1)
                    .append(",")
                    .append("note_restrictions")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_viewed")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size_delta")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("string_group")
                    .append(" TEXT, ")
                    .append("title_num_val")
                    .append(" NOT NULL DEFAULT 0, ")
                    .append("unjoined_nb_shard")
                    .append(" TEXT, ")
                    .append("highest_service_level")
                    .append(" INTEGER DEFAULT NULL, ")
                    .append("templateId")
                    .append(" INTEGER DEFAULT 0 );")
                    .toString());
        } else if (version >= 134) {
            // Versions 134 to 145 take this 42-column layout. It ends with highest_service_level
            // INTEGER DEFAULT NULL, which the version 134 migration fills with an explicit NULL.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("last_editor_id")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0,")
                    .append("titleQuality")
                    .append(" INTEGER DEFAULT ")
                    .append(-1)
                    .append(",")
                    .append("note_restrictions")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_viewed")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size_delta")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("string_group")
                    .append(" TEXT, ")
                    .append("title_num_val")
                    .append(" NOT NULL DEFAULT 0, ")
                    .append("unjoined_nb_shard")
                    .append(" TEXT, ")
                    .append("highest_service_level")
                    .append(" INTEGER DEFAULT NULL);")
                    .toString());
        } else if (version >= 119) {
            // Versions 119 to 133 take this 41-column layout, which ends with unjoined_nb_shard
            // TEXT. Both the 119 and the 120 migrations copy into it. Version 120 lands here
            // because it is below 134, so that migration can copy all 41 columns straight across.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("last_editor_id")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0,")
                    .append("titleQuality")
                    .append(" INTEGER DEFAULT ")
                    .append(-1)
                    .append(",")
                    .append("note_restrictions")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_viewed")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size_delta")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("string_group")
                    .append(" TEXT, ")
                    .append("title_num_val")
                    .append(" NOT NULL DEFAULT 0, ")
                    .append("unjoined_nb_shard")
                    .append(" TEXT);")
                    .toString());
        } else if (version == 85) {
            // Version 85 layout of 31 columns, ending with state_mask INTEGER DEFAULT 0. The
            // version 85 migration selects 30 existing columns and supplies 0 AS state_mask as the
            // 31st, matching this order.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0);")
                    .toString());
            // These two statements name the table notes, not tableName, and use IF NOT EXISTS, so
            // they do nothing when an index of that name already exists in the database.
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_notebook_guid").append(" ON ").append("notes").append(" (").append("notebook_guid").append(");").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_content_class").append(" ON ").append("notes").append(" (").append("content_class").append(");").toString());
        } else if (version == 86) {
            // Version 86 adds conflict_guid TEXT between content_class and state_mask, giving 32
            // columns. The version 86 migration therefore places NULL AS conflict_guid at position
            // 31, before state_mask.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0);")
                    .toString());
            // SQLite index names are unique across the whole database, so the index of this name
            // still attached to the old notes table is dropped first. Without the drop, the CREATE
            // INDEX IF NOT EXISTS that follows would find the name taken and skip, leaving the new
            // table unindexed on notebook_guid.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_notebook_guid").toString());
            // Built on tableName, the staging table during an upgrade, so the index follows that
            // table through the rename. It therefore survives the DROP of the old notes table.
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_notebook_guid").append(" ON ").append(tableName).append(" (").append("notebook_guid").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_content_class").append(" ON ").append(tableName).append(" (").append("content_class").append(");").toString());
            // The city, state and country indices are built for versions 86 through 111.
            // createIndices drops them from 118 on without recreating them.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_city").append(" ON ").append(tableName).append(" (").append("city").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_state").append(" ON ").append(tableName).append(" (").append("state").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_country").append(" ON ").append(tableName).append(" (").append("country").append(");").toString());
        } else if (version == 88) {
            // Version 88 appends titleQuality INTEGER DEFAULT -1, giving 33 columns. The version
            // 88 migration writes the literal -1 into that last position, so migrated rows hold
            // the same value new rows get by default.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0,")
                    .append("titleQuality")
                    .append(" INTEGER DEFAULT ")
                    .append(-1)
                    .append(");")
                    .toString());
            // Same drop-then-create pairing as for 86. Each name is freed from the old table
            // before being reused on tableName.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_notebook_guid").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_notebook_guid").append(" ON ").append(tableName).append(" (").append("notebook_guid").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_content_class").append(" ON ").append(tableName).append(" (").append("content_class").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_city").append(" ON ").append(tableName).append(" (").append("city").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_state").append(" ON ").append(tableName).append(" (").append("state").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_country").append(" ON ").append(tableName).append(" (").append("country").append(");").toString());
        } else if (version == 97) {
            // Version 97 inserts last_editor_id INTEGER NOT NULL DEFAULT 0 between conflict_guid
            // and state_mask, and appends note_restrictions NOT NULL DEFAULT 0, giving 35 columns.
            // The migration supplies 0 at positions 32 and 35. Counting: 31 names up to
            // conflict_guid, then 0, state_mask, titleQuality, 0.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("last_editor_id")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0,")
                    .append("titleQuality")
                    .append(" INTEGER DEFAULT ")
                    .append(-1)
                    .append(",")
                    .append("note_restrictions")
                    .append(" INTEGER NOT NULL DEFAULT 0 );")
                    .toString());
            // Index set unchanged from 88. Each drop is still needed because the index names are
            // already held by the old table.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_notebook_guid").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_notebook_guid").append(" ON ").append(tableName).append(" (").append("notebook_guid").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_content_class").append(" ON ").append(tableName).append(" (").append("content_class").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_city").append(" ON ").append(tableName).append(" (").append("city").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_state").append(" ON ").append(tableName).append(" (").append("state").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_country").append(" ON ").append(tableName).append(" (").append("country").append(");").toString());
        } else if (version == 104) {
            // Version 104 appends last_viewed INTEGER NOT NULL DEFAULT 0, giving 36 columns. Its
            // migration copies the 35 older columns and adds 0 AS last_viewed.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("last_editor_id")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0,")
                    .append("titleQuality")
                    .append(" INTEGER DEFAULT ")
                    .append(-1)
                    .append(",")
                    .append("note_restrictions")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_viewed")
                    .append(" INTEGER NOT NULL DEFAULT 0 );")
                    .toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_notebook_guid").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_notebook_guid").append(" ON ").append(tableName).append(" (").append("notebook_guid").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_content_class").append(" ON ").append(tableName).append(" (").append("content_class").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_city").append(" ON ").append(tableName).append(" (").append("city").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_state").append(" ON ").append(tableName).append(" (").append("state").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_country").append(" ON ").append(tableName).append(" (").append("country").append(");").toString());
            // Version 104 is the first to index updated and created, each as a plain single-column
            // index. createIndices later replaces both names with composite indices.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_updated").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_updated").append(" ON ").append(tableName).append(" (").append("updated").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_created").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_created").append(" ON ").append(tableName).append(" (").append("created").append(");").toString());
        } else if (version == 111) {
            // Version 111 appends size and size_delta, both INTEGER NOT NULL DEFAULT 0, giving 38
            // columns. The migration fills each with 0, so every existing note starts with a size
            // of 0 until something else updates it.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("last_editor_id")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0,")
                    .append("titleQuality")
                    .append(" INTEGER DEFAULT ")
                    .append(-1)
                    .append(",")
                    .append("note_restrictions")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_viewed")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size_delta")
                    .append(" INTEGER NOT NULL DEFAULT 0 );")
                    .toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_notebook_guid").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_notebook_guid").append(" ON ").append(tableName).append(" (").append("notebook_guid").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_content_class").append(" ON ").append(tableName).append(" (").append("content_class").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_city").append(" ON ").append(tableName).append(" (").append("city").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_state").append(" ON ").append(tableName).append(" (").append("state").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_country").append(" ON ").append(tableName).append(" (").append("country").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_updated").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_updated").append(" ON ").append(tableName).append(" (").append("updated").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_created").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_created").append(" ON ").append(tableName).append(" (").append("created").append(");").toString());
            // notes_size first appears at 111. createIndices keeps the same single-column
            // definition for 118 and later.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_size").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_size").append(" ON ").append(tableName).append(" (").append("size").append(");").toString());
        } else if (version == 118) {
            // Version 118 appends string_group TEXT and title_num_val, giving 40 columns. The
            // titleQuality default is written in parentheses here; SQLite evaluates both forms to
            // -1. No index statements follow, because indices for 118 and later come from
            // createIndices after the rename.
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("last_editor_id")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0,")
                    .append("titleQuality")
                    .append(" INTEGER DEFAULT (")
                    .append(-1)
                    .append("),")
                    .append("note_restrictions")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_viewed")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size_delta")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("string_group")
                    .append(" TEXT, ")
                    .append("title_num_val")
                    .append(" NOT NULL DEFAULT 0);")
                    .toString());
        } else {
            // Versions that match none of the branches above, for example 90, throw here with the
            // version in the message. upgrade calls this first, so nothing has been created,
            // copied or dropped yet when that happens.
            if (version != 119) {
                throw new RuntimeException("Please write the upgrade routine for version:" + version);
            }
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("guid")
                    .append(" VARCHAR(36) PRIMARY KEY,")
                    .append("notebook_guid")
                    .append(" VARCHAR(36) NOT NULL,")
                    .append("title")
                    .append(" VARCHAR(255) NOT NULL,")
                    .append("content_length")
                    .append(" INTEGER NOT NULL,")
                    .append("content_hash")
                    .append(" char(16) NOT NULL,")
                    .append("created")
                    .append(" INTEGER NOT NULL,")
                    .append("updated")
                    .append(" INTEGER NOT NULL,")
                    .append("deleted")
                    .append(" INTEGER NOT NULL DEFAULT 0,")
                    .append("is_active")
                    .append(" INTEGER NOT NULL,")
                    .append("usn")
                    .append(" INTEGER NOT NULL,")
                    .append("cached")
                    .append(" INTEGER NOT NULL,")
                    .append("dirty")
                    .append(" INTEGER NOT NULL,")
                    .append("city")
                    .append(" TEXT,")
                    .append("state")
                    .append(" TEXT,")
                    .append("country")
                    .append(" TEXT,")
                    .append("subject_date")
                    .append(" INTEGER,")
                    .append("latitude")
                    .append(" REAL,")
                    .append("longitude")
                    .append(" REAL,")
                    .append("altitude")
                    .append(" REAL,")
                    .append("author")
                    .append(" TEXT,")
                    .append("source")
                    .append(" TEXT,")
                    .append("source_url")
                    .append(" TEXT,")
                    .append("source_app")
                    .append(" TEXT,")
                    .append("note_share_date")
                    .append(" INTEGER, ")
                    .append("note_share_key")
                    .append(" TEXT, ")
                    .append("task_date")
                    .append(" INTEGER,")
                    .append("task_complete_date")
                    .append(" INTEGER,")
                    .append("task_due_date")
                    .append(" INTEGER,")
                    .append("place_name")
                    .append(" TEXT,")
                    .append("content_class")
                    .append(" TEXT,")
                    .append("conflict_guid")
                    .append(" TEXT,")
                    .append("last_editor_id")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("state_mask")
                    .append(" INTEGER DEFAULT 0,")
                    .append("titleQuality")
                    .append(" INTEGER DEFAULT ")
                    .append(-1)
                    .append(",")
                    .append("note_restrictions")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("last_viewed")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("size_delta")
                    .append(" INTEGER NOT NULL DEFAULT 0, ")
                    .append("string_group")
                    .append(" TEXT, ")
                    .append("title_num_val")
                    .append(" NOT NULL DEFAULT 0, ")
                    .append("unjoined_nb_shard")
                    .append(" TEXT);")
                    .toString());
        }
    }

    /**
     * Builds the index set for versions 118 and later on the table literally named notes; lower
     * versions do nothing here. Each name is dropped before being recreated. An index of that name
     * with an older column list, such as the single-column notes_updated from 104, would otherwise
     * satisfy IF NOT EXISTS and survive unchanged.
     */
    private static void createIndices(SQLiteDatabase db, int version) {
        String tableName = "notes";
        if (version >= 118) {
            // These three names are dropped and never recreated, so from 118 on queries filtering
            // on city, state or country have no dedicated index.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_city").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_state").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_country").toString());
            // Recreated with the same single-column definition. The drop still matters because,
            // after a rename, the existing index of this name may sit on whichever table held it
            // earlier.
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_notebook_guid").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_notebook_guid").append(" ON ").append(tableName).append(" (").append("notebook_guid").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_updated").toString());
            // Orders entries by is_active, then note_restrictions, then updated descending. A
            // query that filters on both leading columns can read matching notes already in
            // newest-updated-first order without a separate sort.
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_updated").append(" ON ").append(tableName).append(" (is_active,note_restrictions,updated DESC);").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_created").toString());
            // Same shape as notes_updated but keyed on created, for newest-created-first listings
            // under the same two filters.
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_created").append(" ON ").append(tableName).append(" (is_active,note_restrictions,created DESC);").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_title").toString());
            // Sort key after the two filters: string_group under the LOCALIZED collation, then
            // under UNICODE, then title_num_val, then title under LOCALIZED. LOCALIZED and UNICODE
            // are collations that Android registers with SQLite. SQLite can use this index for an
            // ORDER BY only when the query names the same collations in the same order.
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_title").append(" ON ").append(tableName).append(" (is_active,note_restrictions,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val ASC, title COLLATE LOCALIZED ASC);").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_title_nb_guid").toString());
            // Leads with notebook_guid so per-notebook title listings can use the index too.
            // Because collations are part of the key, a query must list them exactly as written
            // here, not as in notes_title, to use this index.
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_title_nb_guid").append(" ON ").append(tableName).append(" (notebook_guid,is_active,note_restrictions,string_group COLLATE LOCALIZED ASC, string_group COLLATE UNICODE ASC, title_num_val COLLATE LOCALIZED ASC,title COLLATE LOCALIZED ASC);").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_content_class").toString());
            // content_class and size keep their earlier single-column definitions. They are
            // dropped first only so the names are free on the current notes table.
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_content_class").append(" ON ").append(tableName).append(" (").append("content_class").append(");").toString());
            db.execSQL(new StringBuilder().append("DROP INDEX IF EXISTS ").append("notes_size").toString());
            db.execSQL(new StringBuilder().append("CREATE INDEX IF NOT EXISTS ").append("notes_size").append(" ON ").append(tableName).append(" (").append("size").append(");").toString());
        }
    }

    /**
     * Installs triggers on notes that keep derived title columns in step. From 120 on, it also
     * flags notes edited during an upload. Versions 118 and 119 get only the two title triggers;
     * below 118 nothing is installed. Every CREATE TRIGGER is preceded by a DROP TRIGGER IF EXISTS
     * of the same name. CREATE TRIGGER without IF NOT EXISTS fails when the name is taken, so
     * calling this twice would otherwise throw.
     */
    public static void addTriggers(SQLiteDatabase db, int version) {
        if (version >= 120) {
            // Clears any earlier definition so the CREATE below, which has no IF NOT EXISTS, can
            // succeed on a repeat run.
            db.execSQL("DROP TRIGGER IF EXISTS notes_insert_string_group");
            // Runs three UPDATEs per inserted row, in order. First, string_group is taken from
            // string_grouping_lookup for the title's first character; a lookup with no matching
            // row gives NULL. Second, for rows left NULL, the uppercased first character is used.
            // Third, title_num_val becomes title * 1, where SQLite reads the leading number, so
            // "42 ideas" gives 42 and "ideas" gives 0. The fallback must follow the lookup, since
            // the lookup overwrites string_group with NULL when nothing matches.
            db.execSQL("CREATE TRIGGER notes_insert_string_group AFTER INSERT ON notes FOR EACH ROW BEGIN " +
                    " UPDATE notes SET " + "string_group" + "=( SELECT group_char FROM string_grouping_lookup" +
                    " WHERE start_char=substr(NEW." + "title" + ", 1, 1)) WHERE notes." + "guid" + " = NEW." + "guid" + ";" +
                    " UPDATE notes SET " + "string_group" + "=UPPER(substr(NEW." + "title" + ", 1, 1)) WHERE notes." + "guid" + " = NEW." + "guid" + " AND " + "string_group" + " IS NULL;" +
                    " UPDATE notes SET " + "title_num_val" + "=NEW." + "title" + " * 1 WHERE notes." + "guid" + " = NEW." + "guid" + ";" +
                    " END;");
            // Same reason as for the insert trigger: the name must be free before the plain CREATE
            // TRIGGER.
            db.execSQL("DROP TRIGGER IF EXISTS notes_update_string_group");
            // Fires only when title appears in an UPDATE's SET list, so edits to other columns
            // leave string_group and title_num_val as they were. Its own UPDATEs set only
            // string_group and title_num_val, never title, so they do not fire this trigger again.
            // The insert trigger's UPDATEs don't set title either, so they never set this one off.
            db.execSQL("CREATE TRIGGER notes_update_string_group AFTER UPDATE OF " + "title" + " ON notes FOR EACH ROW BEGIN " +
                    " UPDATE notes SET " + "string_group" + "=( SELECT group_char FROM string_grouping_lookup" +
                    " WHERE start_char=substr(NEW." + "title" + ", 1, 1)) WHERE notes." + "guid" + " = NEW." + "guid" + ";" +
                    " UPDATE notes SET " + "string_group" + "=UPPER(substr(NEW." + "title" + ", 1, 1)) WHERE notes." + "guid" + " = NEW." + "guid" + " AND " + "string_group" + " IS NULL;" +
                    " UPDATE notes SET " + "title_num_val" + "=NEW." + "title" + " * 1 WHERE notes." + "guid" + " = NEW." + "guid" + ";" +
                    " END;");
            // Dropped and recreated only in the version 120-and-later branch.
            db.execSQL("DROP TRIGGER IF EXISTS notes_update_upload_state");
            // No BEFORE or AFTER is given, so SQLite runs it as a BEFORE trigger. It fires on any
            // UPDATE that sets dirty, but acts only when the new value is 1 and note_upload_state
            // has a row for the note. It then sets edited_during_upload to 1 on that row. For
            // example, setting dirty to 1 on a note with an upload-state row flags it; setting
            // dirty to 0 does nothing.
            db.execSQL("CREATE TRIGGER notes_update_upload_state UPDATE OF dirty ON notes FOR EACH ROW WHEN NEW." +
                    "dirty" + "=1 AND EXISTS (SELECT s." + "note_guid" + " FROM note_upload_state s WHERE s." + "note_guid" + "=OLD." + "guid" + ") BEGIN" +
                    " UPDATE note_upload_state SET " + "edited_during_upload" + "=1 WHERE " + "note_guid" + "=OLD." + "guid" + ";" +
                    " END;");
        } else if (version >= 118) {
            // Versions 118 and 119 take this branch. It installs the same two title triggers but
            // not the upload-state trigger.
            db.execSQL("DROP TRIGGER IF EXISTS notes_insert_string_group");
            // Same three-step derivation as the 120 branch: lookup, then uppercase fallback for
            // NULL, then numeric title prefix. The step order matters for the same reason.
            db.execSQL("CREATE TRIGGER notes_insert_string_group AFTER INSERT ON notes FOR EACH ROW BEGIN " +
                    " UPDATE notes SET " + "string_group" + "=( SELECT group_char FROM string_grouping_lookup" +
                    " WHERE start_char=substr(NEW." + "title" + ", 1, 1)) WHERE notes." + "guid" + " = NEW." + "guid" + ";" +
                    " UPDATE notes SET " + "string_group" + "=UPPER(substr(NEW." + "title" + ", 1, 1)) WHERE notes." + "guid" + " = NEW." + "guid" + " AND " + "string_group" + " IS NULL;" +
                    " UPDATE notes SET " + "title_num_val" + "=NEW." + "title" + " * 1 WHERE notes." + "guid" + " = NEW." + "guid" + ";" +
                    " END;");
            db.execSQL("DROP TRIGGER IF EXISTS notes_update_string_group");
            // Identical to the 120 update trigger. It fires only on title changes and cannot
            // retrigger itself.
            db.execSQL("CREATE TRIGGER notes_update_string_group AFTER UPDATE OF " + "title" + " ON notes FOR EACH ROW BEGIN " +
                    " UPDATE notes SET " + "string_group" + "=( SELECT group_char FROM string_grouping_lookup" +
                    " WHERE start_char=substr(NEW." + "title" + ", 1, 1)) WHERE notes." + "guid" + " = NEW." + "guid" + ";" +
                    " UPDATE notes SET " + "string_group" + "=UPPER(substr(NEW." + "title" + ", 1, 1)) WHERE notes." + "guid" + " = NEW." + "guid" + " AND " + "string_group" + " IS NULL;" +
                    " UPDATE notes SET " + "title_num_val" + "=NEW." + "title" + " * 1 WHERE notes." + "guid" + " = NEW." + "guid" + ";" +
                    " END;");
        }
    }

    /**
     * Fills the staging table from the current notes table with a single INSERT ... SELECT per
     * version. Because no target column list is given, the n-th selected expression lands in the
     * n-th column that createTable declared for the same version. Columns new in that version are
     * filled with a literal (0, NULL or -1) aliased to the column's name. The version 118 and 120
     * branches run extra statements after the copy. Unlisted versions throw.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int version) {
        // Version 85: 30 existing columns, guid through content_class, then 0 AS state_mask, for
        // 31 values matching the 31-column layout.
        if (version == 85) {
            // The AS alias only labels the constant; placement is decided purely by position in
            // the select list.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(",")
                    .append("notebook_guid").append(",")
                    .append("title").append(",")
                    .append("content_length").append(",")
                    .append("content_hash").append(",")
                    .append("created").append(",")
                    .append("updated").append(",")
                    .append("deleted").append(",")
                    .append("is_active").append(",")
                    .append("usn").append(",")
                    .append("cached").append(",")
                    .append("dirty").append(",")
                    .append("city").append(",")
                    .append("state").append(",")
                    .append("country").append(",")
                    .append("subject_date").append(",")
                    .append("latitude").append(",")
                    .append("longitude").append(",")
                    .append("altitude").append(",")
                    .append("author").append(",")
                    .append("source").append(",")
                    .append("source_url").append(",")
                    .append("source_app").append(",")
                    .append("note_share_date").append(",")
                    .append("note_share_key").append(",")
                    .append("task_date").append(",")
                    .append("task_complete_date").append(",")
                    .append("task_due_date").append(",")
                    .append("place_name").append(",")
                    .append("content_class").append(",0 AS ")
                    .append("state_mask")
                    .append(" FROM ").append("notes").append(";")
                    .toString());
        } else if (version == 86) {
            // Version 86: NULL AS conflict_guid sits at position 31, before state_mask at 32. This
            // mirrors where createTable declares conflict_guid. Swapping the two would write
            // state_mask values into conflict_guid.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(",")
                    .append("notebook_guid").append(",")
                    .append("title").append(",")
                    .append("content_length").append(",")
                    .append("content_hash").append(",")
                    .append("created").append(",")
                    .append("updated").append(",")
                    .append("deleted").append(",")
                    .append("is_active").append(",")
                    .append("usn").append(",")
                    .append("cached").append(",")
                    .append("dirty").append(",")
                    .append("city").append(",")
                    .append("state").append(",")
                    .append("country").append(",")
                    .append("subject_date").append(",")
                    .append("latitude").append(",")
                    .append("longitude").append(",")
                    .append("altitude").append(",")
                    .append("author").append(",")
                    .append("source").append(",")
                    .append("source_url").append(",")
                    .append("source_app").append(",")
                    .append("note_share_date").append(",")
                    .append("note_share_key").append(",")
                    .append("task_date").append(",")
                    .append("task_complete_date").append(",")
                    .append("task_due_date").append(",")
                    .append("place_name").append(",")
                    .append("content_class").append(",NULL AS ")
                    .append("conflict_guid").append(",")
                    .append("state_mask")
                    .append(" FROM ").append("notes").append(";")
                    .toString());
        } else if (version == 88) {
            // Version 88: the 32 existing columns, then -1 AS titleQuality at position 33.
            // Appending the int -1 produces "-1 AS titleQuality", the same value as the column
            // default.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(",")
                    .append("notebook_guid").append(",")
                    .append("title").append(",")
                    .append("content_length").append(",")
                    .append("content_hash").append(",")
                    .append("created").append(",")
                    .append("updated").append(",")
                    .append("deleted").append(",")
                    .append("is_active").append(",")
                    .append("usn").append(",")
                    .append("cached").append(",")
                    .append("dirty").append(",")
                    .append("city").append(",")
                    .append("state").append(",")
                    .append("country").append(",")
                    .append("subject_date").append(",")
                    .append("latitude").append(",")
                    .append("longitude").append(",")
                    .append("altitude").append(",")
                    .append("author").append(",")
                    .append("source").append(",")
                    .append("source_url").append(",")
                    .append("source_app").append(",")
                    .append("note_share_date").append(",")
                    .append("note_share_key").append(",")
                    .append("task_date").append(",")
                    .append("task_complete_date").append(",")
                    .append("task_due_date").append(",")
                    .append("place_name").append(",")
                    .append("content_class").append(",")
                    .append("conflict_guid").append(",")
                    .append("state_mask").append(",")
                    .append(-1).append(" AS ")
                    .append("titleQuality")
                    .append(" FROM ").append("notes").append(";")
                    .toString());
        } else if (version == 97) {
            // Version 97: two new columns at different positions, so constants appear mid-list. 0
            // AS last_editor_id is at 32, between conflict_guid and state_mask, and 0 AS
            // note_restrictions is last at 35. The old table supplies state_mask and titleQuality
            // in between.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(",")
                    .append("notebook_guid").append(",")
                    .append("title").append(",")
                    .append("content_length").append(",")
                    .append("content_hash").append(",")
                    .append("created").append(",")
                    .append("updated").append(",")
                    .append("deleted").append(",")
                    .append("is_active").append(",")
                    .append("usn").append(",")
                    .append("cached").append(",")
                    .append("dirty").append(",")
                    .append("city").append(",")
                    .append("state").append(",")
                    .append("country").append(",")
                    .append("subject_date").append(",")
                    .append("latitude").append(",")
                    .append("longitude").append(",")
                    .append("altitude").append(",")
                    .append("author").append(",")
                    .append("source").append(",")
                    .append("source_url").append(",")
                    .append("source_app").append(",")
                    .append("note_share_date").append(",")
                    .append("note_share_key").append(",")
                    .append("task_date").append(",")
                    .append("task_complete_date").append(",")
                    .append("task_due_date").append(",")
                    .append("place_name").append(",")
                    .append("content_class").append(",")
                    .append("conflict_guid").append(", 0 AS ")
                    .append("last_editor_id").append(",")
                    .append("state_mask").append(",")
                    .append("titleQuality").append(",0 AS ")
                    .append("note_restrictions")
                    .append(" FROM ").append("notes").append(";")
                    .toString());
        } else if (version == 104) {
            // Version 104: all 35 columns of the 97 layout in the same order, then 0 AS
            // last_viewed as the 36th.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(",")
                    .append("notebook_guid").append(",")
                    .append("title").append(",")
                    .append("content_length").append(",")
                    .append("content_hash").append(",")
                    .append("created").append(",")
                    .append("updated").append(",")
                    .append("deleted").append(",")
                    .append("is_active").append(",")
                    .append("usn").append(",")
                    .append("cached").append(",")
                    .append("dirty").append(",")
                    .append("city").append(",")
                    .append("state").append(",")
                    .append("country").append(",")
                    .append("subject_date").append(",")
                    .append("latitude").append(",")
                    .append("longitude").append(",")
                    .append("altitude").append(",")
                    .append("author").append(",")
                    .append("source").append(",")
                    .append("source_url").append(",")
                    .append("source_app").append(",")
                    .append("note_share_date").append(",")
                    .append("note_share_key").append(",")
                    .append("task_date").append(",")
                    .append("task_complete_date").append(",")
                    .append("task_due_date").append(",")
                    .append("place_name").append(",")
                    .append("content_class").append(",")
                    .append("conflict_guid").append(",")
                    .append("last_editor_id").append(",")
                    .append("state_mask").append(",")
                    .append("titleQuality").append(",")
                    .append("note_restrictions").append(", 0 AS ")
                    .append("last_viewed")
                    .append(" FROM ").append("notes").append(";")
                    .toString());
        } else if (version == 97) {
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(",")
                    .append("notebook_guid").append(",")
                    .append("title").append(",")
                    .append("content_length").append(",")
                    .append("content_hash").append(",")
                    .append("created").append(",")
                    .append("updated").append(",")
                    .append("deleted").append(",")
                    .append("is_active").append(",")
                    .append("usn").append(",")
                    .append("cached").append(",")
                    .append("dirty").append(",")
                    .append("city").append(",")
                    .append("state").append(",")
                    .append("country").append(",")
                    .append("subject_date").append(",")
                    .append("latitude").append(",")
                    .append("longitude").append(",")
                    .append("altitude").append(",")
                    .append("author").append(",")
                    .append("source").append(",")
                    .append("source_url").append(",")
                    .append("source_app").append(",")
                    .append("note_share_date").append(",")
                    .append("note_share_key").append(",")
                    .append("task_date").append(",")
                    .append("task_complete_date").append(",")
                    .append("task_due_date").append(",")
                    .append("place_name").append(",")
                    .append("content_class").append(",")
                    .append("conflict_guid").append(", 0 AS ")
                    .append("last_editor_id").append(",")
                    .append("state_mask").append(",")
                    .append("titleQuality").append(",0 AS ")
                    .append("note_restrictions")
                    .append(" FROM ").append("notes").append(";")
                    .toString());
        } else if (version == 111) {
            // Version 111: all 36 columns of the 104 layout, then 0 AS size and 0 AS size_delta,
            // giving 38 values.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(",")
                    .append("notebook_guid").append(",")
                    .append("title").append(",")
                    .append("content_length").append(",")
                    .append("content_hash").append(",")
                    .append("created").append(",")
                    .append("updated").append(",")
                    .append("deleted").append(",")
                    .append("is_active").append(",")
                    .append("usn").append(",")
                    .append("cached").append(",")
                    .append("dirty").append(",")
                    .append("city").append(",")
                    .append("state").append(",")
                    .append("country").append(",")
                    .append("subject_date").append(",")
                    .append("latitude").append(",")
                    .append("longitude").append(",")
                    .append("altitude").append(",")
                    .append("author").append(",")
                    .append("source").append(",")
                    .append("source_url").append(",")
                    .append("source_app").append(",")
                    .append("note_share_date").append(",")
                    .append("note_share_key").append(",")
                    .append("task_date").append(",")
                    .append("task_complete_date").append(",")
                    .append("task_due_date").append(",")
                    .append("place_name").append(",")
                    .append("content_class").append(",")
                    .append("conflict_guid").append(",")
                    .append("last_editor_id").append(",")
                    .append("state_mask").append(",")
                    .append("titleQuality").append(",")
                    .append("note_restrictions").append(",")
                    .append("last_viewed").append(", 0 AS ")
                    .append("size").append(", 0 AS ")
                    .append("size_delta")
                    .append(" FROM ").append("notes").append(";")
                    .toString());
        } else if (version == 118) {
            // Version 118: all 38 columns of the 111 layout, then NULL AS string_group and 0 AS
            // title_num_val. The title triggers are created only later, in addTriggers after the
            // rename. The copy therefore leaves both derived columns unset, and the UPDATEs below
            // compute them in bulk.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(",")
                    .append("notebook_guid").append(",")
                    .append("title").append(",")
                    .append("content_length").append(",")
                    .append("content_hash").append(",")
                    .append("created").append(",")
                    .append("updated").append(",")
                    .append("deleted").append(",")
                    .append("is_active").append(",")
                    .append("usn").append(",")
                    .append("cached").append(",")
                    .append("dirty").append(",")
                    .append("city").append(",")
                    .append("state").append(",")
                    .append("country").append(",")
                    .append("subject_date").append(",")
                    .append("latitude").append(",")
                    .append("longitude").append(",")
                    .append("altitude").append(",")
                    .append("author").append(",")
                    .append("source").append(",")
                    .append("source_url").append(",")
                    .append("source_app").append(",")
                    .append("note_share_date").append(",")
                    .append("note_share_key").append(",")
                    .append("task_date").append(",")
                    .append("task_complete_date").append(",")
                    .append("task_due_date").append(",")
                    .append("place_name").append(",")
                    .append("content_class").append(",")
                    .append("conflict_guid").append(",")
                    .append("last_editor_id").append(",")
                    .append("state_mask").append(",")
                    .append("titleQuality").append(",")
                    .append("note_restrictions").append(",")
                    .append("last_viewed").append(",")
                    .append("size").append(",")
                    .append("size_delta").append(", NULL AS ")
                    .append("string_group").append(",  0 AS ")
                    .append("title_num_val")
                    .append(" FROM ").append("notes").append(";")
                    .toString());
            // Fill the new string_group and title_num_val columns from the titles.
            long startTime = System.currentTimeMillis();
            // Sets string_group on every row to the lookup entry for the title's first character.
            // Rows whose first character has no lookup entry receive NULL here.
            db.execSQL(new StringBuilder()
                    .append("UPDATE ").append(tableName).append(" SET ").append("string_group").append("=")
                    .append(" ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(title, 1, 1) )")
                    .toString());
            // Must run after the lookup pass: it gives only the rows still NULL their uppercased
            // first character. For example, a title starting with "q" with no lookup entry ends up
            // with "Q".
            db.execSQL(new StringBuilder()
                    .append("UPDATE ").append(tableName).append(" SET ").append("string_group").append("=UPPER(substr(").append("title")
                    .append(", 1, 1)) WHERE ").append("string_group").append(" IS NULL ")
                    .toString());
            // Multiplying by 1 makes SQLite read the leading numeric part of the title: "3 steps"
            // becomes 3, and a title with no leading number becomes 0. Every row is recomputed,
            // overwriting the 0 placed by the INSERT.
            db.execSQL(new StringBuilder()
                    .append(" UPDATE ").append(tableName).append(" SET ").append("title_num_val")
                    .append("=").append("title").append(" * 1")
                    .toString());
            // The timer starts after the INSERT, so the logged figure covers only the three UPDATE
            // passes, in milliseconds.
            LOGGER.info(new StringBuilder().append("Time to fill in string group column for notes table: ")
                    .append(System.currentTimeMillis() - startTime).toString());
        } else if (version == 119) {
            // Version 119: all 40 columns of the 118 layout, then NULL AS unjoined_nb_shard,
            // giving 41 values for the 119-to-133 layout.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(",")
                    .append("notebook_guid").append(",")
                    .append("title").append(",")
                    .append("content_length").append(",")
                    .append("content_hash").append(",")
                    .append("created").append(",")
                    .append("updated").append(",")
                    .append("deleted").append(",")
                    .append("is_active").append(",")
                    .append("usn").append(",")
                    .append("cached").append(",")
                    .append("dirty").append(",")
                    .append("city").append(",")
                    .append("state").append(",")
                    .append("country").append(",")
                    .append("subject_date").append(",")
                    .append("latitude").append(",")
                    .append("longitude").append(",")
                    .append("altitude").append(",")
                    .append("author").append(",")
                    .append("source").append(",")
                    .append("source_url").append(",")
                    .append("source_app").append(",")
                    .append("note_share_date").append(",")
                    .append("note_share_key").append(",")
                    .append("task_date").append(",")
                    .append("task_complete_date").append(",")
                    .append("task_due_date").append(",")
                    .append("place_name").append(",")
                    .append("content_class").append(",")
                    .append("conflict_guid").append(",")
                    .append("last_editor_id").append(",")
                    .append("state_mask").append(",")
                    .append("titleQuality").append(",")
                    .append("note_restrictions").append(",")
                    .append("last_viewed").append(",")
                    .append("size").append(",")
                    .append("size_delta").append(",")
                    .append("string_group").append(", ")
                    .append("title_num_val").append(",  NULL AS ")
                    .append("unjoined_nb_shard")
                    .append(" FROM ").append("notes").append(";")
                    .toString());
        } else if (version == 120) {
            // Version 120 uses the same 41-column layout as 119, so every column is copied by name
            // with no constants. The DELETE that follows then removes, from the staging table
            // only, notes joined to a note_attribs_map_data row whose key is PUBLIC_SHARED_NOTE
            // and whose note_restrictions is 0. Those notes disappear for good when upgrade drops
            // the old table. The IN subquery means a guid with several matching attribute rows is
            // still deleted once.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(",")
                    .append("notebook_guid").append(",")
                    .append("title").append(",")
                    .append("content_length").append(",")
                    .append("content_hash").append(",")
                    .append("created").append(",")
                    .append("updated").append(",")
                    .append("deleted").append(",")
                    .append("is_active").append(",")
                    .append("usn").append(",")
                    .append("cached").append(",")
                    .append("dirty").append(",")
                    .append("city").append(",")
                    .append("state").append(",")
                    .append("country").append(",")
                    .append("subject_date").append(",")
                    .append("latitude").append(",")
                    .append("longitude").append(",")
                    .append("altitude").append(",")
                    .append("author").append(",")
                    .append("source").append(",")
                    .append("source_url").append(",")
                    .append("source_app").append(",")
                    .append("note_share_date").append(",")
                    .append("note_share_key").append(",")
                    .append("task_date").append(",")
                    .append("task_complete_date").append(",")
                    .append("task_due_date").append(",")
                    .append("place_name").append(",")
                    .append("content_class").append(",")
                    .append("conflict_guid").append(",")
                    .append("last_editor_id").append(",")
                    .append("state_mask").append(",")
                    .append("titleQuality").append(",")
                    .append("note_restrictions").append(",")
                    .append("last_viewed").append(",")
                    .append("size").append(",")
                    .append("size_delta").append(",")
                    .append("string_group").append(", ")
                    .append("title_num_val").append(", ")
                    .append("unjoined_nb_shard")
                    .append(" FROM ").append("notes").append(";")
                    .toString());
            // Remove publicly shared notes that carry no restrictions.
            db.execSQL(new StringBuilder()
                    .append("DELETE FROM ").append(tableName).append(" WHERE ").append("guid").append(" IN ( SELECT ")
                    .append(tableName).append(".").append("guid").append(" FROM ")
                    .append(tableName).append(" JOIN ").append("note_attribs_map_data").append(" ON ")
                    .append(tableName).append(".").append("guid").append("=")
                    .append("note_attribs_map_data").append(".").append("guid").append(" WHERE ")
                    .append("key").append("='").append("PUBLIC_SHARED_NOTE").append("' AND ")
                    .append("note_restrictions").append("=0)")
                    .toString());
        } else if (version == 134) {
            // Version 134: all 41 columns of the 119 layout, then NULL AS highest_service_level,
            // giving 42 values. NULL is also that column's declared default.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(",")
                    .append("notebook_guid").append(",")
                    .append("title").append(",")
                    .append("content_length").append(",")
                    .append("content_hash").append(",")
                    .append("created").append(",")
                    .append("updated").append(",")
                    .append("deleted").append(",")
                    .append("is_active").append(",")
                    .append("usn").append(",")
                    .append("cached").append(",")
                    .append("dirty").append(",")
                    .append("city").append(",")
                    .append("state").append(",")
                    .append("country").append(",")
                    .append("subject_date").append(",")
                    .append("latitude").append(",")
                    .append("longitude").append(",")
                    .append("altitude").append(",")
                    .append("author").append(",")
                    .append("source").append(",")
                    .append("source_url").append(",")
                    .append("source_app").append(",")
                    .append("note_share_date").append(",")
                    .append("note_share_key").append(",")
                    .append("task_date").append(",")
                    .append("task_complete_date").append(",")
                    .append("task_due_date").append(",")
                    .append("place_name").append(",")
                    .append("content_class").append(",")
                    .append("conflict_guid").append(",")
                    .append("last_editor_id").append(",")
                    .append("state_mask").append(",")
                    .append("titleQuality").append(",")
                    .append("note_restrictions").append(",")
                    .append("last_viewed").append(",")
                    .append("size").append(",")
                    .append("size_delta").append(",")
                    .append("string_group").append(", ")
                    .append("title_num_val").append(", ")
                    .append("unjoined_nb_shard").append(",  NULL AS ")
                    .append("highest_service_level")
                    .append(" FROM ").append("notes").append(";")
                    .toString());
        } else {
            // Every version not matched above, other than 146, throws here. Under upgrade,
            // createTable has already run, so notes_new exists at that point while the old notes
            // table is still intact. For example, 121 is accepted by createTable but fails here.
            if (version != 146) {
                // The message carries the rejected version, so a failed upgrade shows which
                // version lacks a row migration.
                throw new RuntimeException("Please write the upgrade routine for version:" + version);
            }
            // Version 146: all 42 columns of the 134 layout, then 0 AS templateId, giving 43
            // values. The 0 matches the column's DEFAULT 0, so migrated notes look the same as
            // newly inserted ones.
            db.execSQL(new StringBuilder()
                    .append("INSERT INTO ").append(tableName).append(" SELECT ")
                    .append("guid").append(",")
                    .append("notebook_guid").append(",")
                    .append("title").append(",")
                    .append("content_length").append(",")
                    .append("content_hash").append(",")
                    .append("created").append(",")
                    .append("updated").append(",")
                    .append("deleted").append(",")
                    .append("is_active").append(",")
                    .append("usn").append(",")
                    .append("cached").append(",")
                    .append("dirty").append(",")
                    .append("city").append(",")
                    .append("state").append(",")
                    .append("country").append(",")
                    .append("subject_date").append(",")
                    .append("latitude").append(",")
                    .append("longitude").append(",")
                    .append("altitude").append(",")
                    .append("author").append(",")
                    .append("source").append(",")
                    .append("source_url").append(",")
                    .append("source_app").append(",")
                    .append("note_share_date").append(",")
                    .append("note_share_key").append(",")
                    .append("task_date").append(",")
                    .append("task_complete_date").append(",")
                    .append("task_due_date").append(",")
                    .append("place_name").append(",")
                    .append("content_class").append(",")
                    .append("conflict_guid").append(",")
                    .append("last_editor_id").append(",")
                    .append("state_mask").append(",")
                    .append("titleQuality").append(",")
                    .append("note_restrictions").append(",")
                    .append("last_viewed").append(",")
                    .append("size").append(",")
                    .append("size_delta").append(",")
                    .append("string_group").append(", ")
                    .append("title_num_val").append(", ")
                    .append("unjoined_nb_shard").append(", ")
                    .append("highest_service_level").append(",  0 AS ")
                    .append("templateId")
                    .append(" FROM ").append("notes").append(";")
                    .toString());
        }
    }
}
