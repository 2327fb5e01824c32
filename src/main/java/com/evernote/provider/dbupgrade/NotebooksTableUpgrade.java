/*
 * Rebuilds the notebooks table in a SQLite database so its columns match a given schema version,
 * and creates the table fresh at the newest schema. An upgrade builds an empty copy under a
 * temporary name and copies each row across with a SELECT that fills the columns added at that
 * version with constants. It then drops the old table and renames the copy into place. Dropping
 * the table also removes its triggers and index, so they are recreated afterwards, and only from
 * version 118 on. The per-version SELECT lists are positional, so each must name columns in
 * exactly the order the matching CREATE TABLE declares them.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.image.LockState;

public class NotebooksTableUpgrade {

  /**
   * Installs two triggers that keep the derived sort columns in step with name and stack: one
   * fires after each insert and one after an update of name. Each trigger first looks up the group
   * for the first character in string_grouping_lookup. Only where no lookup row matched, leaving
   * the group NULL, does it fall back to the upper-cased first character. Swapping those two
   * statements would let the lookup overwrite the fallback with NULL. Below version 118 these
   * columns do not exist, so nothing is installed.
   */
  private static void addTriggers(SQLiteDatabase db, int version) {
    if (version >= 118) {
      // CREATE TRIGGER has no IF NOT EXISTS here, so dropping first lets this method run again on
      // a table that already has the trigger.
      db.execSQL("DROP TRIGGER IF EXISTS notebooks_insert_name_string_group");
      // The name * 1 and stack * 1 steps use SQLite's conversion of text to a number, which keeps
      // the leading numeric part. A name of '12 Projects' gives 12 and 'Work' gives 0. A NULL
      // stack makes both stack columns NULL, because substr, UPPER and arithmetic on NULL all
      // yield NULL.
      String sql = "CREATE TRIGGER notebooks_insert_name_string_group"
          + " AFTER INSERT ON notebooks FOR EACH ROW BEGIN " +
          " UPDATE notebooks SET name_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.name, 1, 1))"
          +
          " WHERE notebooks.guid = NEW.guid;" +
          " UPDATE notebooks SET name_string_group=UPPER(substr(NEW.name, 1, 1))"
          +
          " WHERE notebooks.guid = NEW.guid AND name_string_group IS NULL;" +
          " UPDATE notebooks SET name_num_val=NEW.name * 1"
          +
          " WHERE notebooks.guid = NEW.guid;" +
          " UPDATE notebooks SET stack_num_val=NEW.stack * 1"
          +
          " WHERE notebooks.guid = NEW.guid;" +
          " UPDATE notebooks SET stack_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.stack, 1, 1))"
          +
          " WHERE notebooks.guid = NEW.guid;" +
          " UPDATE notebooks SET stack_string_group=UPPER(substr(NEW.stack, 1, 1))"
          +
          " WHERE notebooks.guid = NEW.guid AND stack_string_group IS NULL;" +
          " END;";
      db.execSQL(sql);

      // Unlike the insert trigger, this one fires only on UPDATE OF name. Changing just the stack
      // therefore leaves stack_string_group and stack_num_val as they were until name is next
      // written.
      db.execSQL("DROP TRIGGER IF EXISTS notebooks_update_name_string_group");
      // The trigger's own UPDATE statements set only derived columns and never name, so they do
      // not fire this trigger again.
      sql = "CREATE TRIGGER notebooks_update_name_string_group"
          +
          " AFTER UPDATE OF name ON notebooks FOR EACH ROW BEGIN " +
          " UPDATE notebooks SET name_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.name, 1, 1))"
          +
          " WHERE notebooks.guid = NEW.guid;" +
          " UPDATE notebooks SET name_string_group=UPPER(substr(NEW.name, 1, 1))"
          +
          " WHERE notebooks.guid = NEW.guid AND name_string_group IS NULL;" +
          " UPDATE notebooks SET name_num_val=NEW.name * 1"
          +
          " WHERE notebooks.guid = NEW.guid;" +
          " UPDATE notebooks SET stack_num_val=NEW.stack * 1"
          +
          " WHERE notebooks.guid = NEW.guid;" +
          " UPDATE notebooks SET stack_string_group=( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(NEW.stack, 1, 1))"
          +
          " WHERE notebooks.guid = NEW.guid;" +
          " UPDATE notebooks SET stack_string_group=UPPER(substr(NEW.stack, 1, 1))"
          +
          " WHERE notebooks.guid = NEW.guid AND stack_string_group IS NULL;" +
          " END;";
      db.execSQL(sql);
    }
  }

  /**
   * The index exists only from version 118, when the sort columns it covers are added.
   */
  private static void createIndices(SQLiteDatabase db, int version) {
    if (version >= 118) {
      db.execSQL("DROP INDEX IF EXISTS notebooks_name");
      // Rows are ordered by group, then by numeric value, then by name under the LOCALIZED
      // collation, with UNICODE as a final tie-break. LOCALIZED and UNICODE are collations that
      // Android registers on its SQLite connections.
      String sql =
          "CREATE INDEX IF NOT EXISTS notebooks_name ON notebooks (name_string_group COLLATE LOCALIZED ASC, name_num_val ASC, name COLLATE LOCALIZED ASC, name COLLATE UNICODE ASC);";
      db.execSQL(sql);
    }
  }

  /**
   * Schema 153 falls into the version >= 145 branch, so the table includes the locked column. On
   * an existing table, IF NOT EXISTS makes creation a no-op, but the triggers and index are still
   * dropped and rebuilt.
   */
  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, "notebooks", 153);
    addTriggers(db, 153);
    createIndices(db, 153);
  }

  /**
   * Copies every row from notebooks into the table named by to, which must already exist with the
   * schema createTable builds for the same version. Each branch matches one exact version, selects
   * the previous schema's columns in order and appends constants for the new ones. A version that
   * createTable accepts through a range, such as 125, still throws here, so callers must pass one
   * of the listed versions.
   */
  private static void migrateRows(SQLiteDatabase db, String to, int version) {
    String sql;
    // note_count is computed per notebook as the number of notes rows with a matching
    // notebook_guid and is_active=1. A notebook with two active notes and one inactive note gets
    // 2. Every row gets nb_order 0.
    if (version == 89) {
      sql = "INSERT INTO " + to +
          " SELECT " +
          "guid" + ", " +
          "name" + ", " +
          "usn" + " , " +
          "dirty" + ", " +
          "stack" + ", " +
          "offline" + ", " +
          "published" + ", " +
          "published_uri" + ", " +
          "published_description" + ", " +
          "shared_notebook_ids" + ", " +
          "(SELECT COUNT(*) FROM " + "notes" +
          " WHERE " + "notes" + '.' + "notebook_guid" + "=" +
          "notebooks" + '.' + "guid" +
          " AND " + "notes" + '.' + "is_active" + "=1) " +
          " AS " + "note_count" + "," +
          "0 AS " + "nb_order" +
          " FROM " + "notebooks";
      db.execSQL(sql);
    } else if (version == 96) {
      // Version 96 recomputes note_count from notes instead of copying it, keeps nb_order and
      // appends deleted as 0.
      sql = "INSERT INTO " + to +
          " SELECT " +
          "guid" + ", " +
          "name" + ", " +
          "usn" + " , " +
          "dirty" + ", " +
          "stack" + ", " +
          "offline" + ", " +
          "published" + ", " +
          "published_uri" + ", " +
          "published_description" + ", " +
          "shared_notebook_ids" + ", " +
          "(SELECT COUNT(*) FROM " + "notes" +
          " WHERE " + "notes" + '.' + "notebook_guid" + "=" +
          "notebooks" + '.' + "guid" +
          " AND " + "notes" + '.' + "is_active" + "=1) " +
          " AS " + "note_count" + "," +
          "nb_order" + ", " +
          "0 AS " + "deleted" +
          " FROM " + "notebooks";
      db.execSQL(sql);
    } else if (version == 111) {
      // Versions 111 and 112 copy every existing column and append size and downloaded,
      // respectively, as 0.
      sql = "INSERT INTO " + to +
          " SELECT " +
          "guid" + ", " +
          "name" + ", " +
          "usn" + " , " +
          "dirty" + ", " +
          "stack" + ", " +
          "offline" + ", " +
          "published" + ", " +
          "published_uri" + ", " +
          "published_description" + ", " +
          "shared_notebook_ids" + ", " +
          "note_count" + ", " +
          "nb_order" + ", " +
          "deleted" + ", " +
          "0 AS " + "size" +
          " FROM " + "notebooks";
      db.execSQL(sql);
    } else if (version == 112) {
      sql = "INSERT INTO " + to +
          " SELECT " +
          "guid" + ", " +
          "name" + ", " +
          "usn" + " , " +
          "dirty" + ", " +
          "stack" + ", " +
          "offline" + ", " +
          "published" + ", " +
          "published_uri" + ", " +
          "published_description" + ", " +
          "shared_notebook_ids" + ", " +
          "note_count" + ", " +
          "nb_order" + ", " +
          "deleted" + ", " +
          "size" + ", 0 AS " + "downloaded" +
          " FROM " + "notebooks";
      db.execSQL(sql);
    } else if (version == 118) {
      // The four sort columns are inserted as NULL or 0 and then filled by table-wide UPDATEs
      // below. These do for existing rows what the triggers do for later inserts. The triggers are
      // attached only after the rename, so the copied rows would otherwise keep the placeholders.
      sql = "INSERT INTO " + to +
          " SELECT " +
          "guid" + ", " +
          "name" + ", " +
          "usn" + " , " +
          "dirty" + ", " +
          "stack" + ", " +
          "offline" + ", " +
          "published" + ", " +
          "published_uri" + ", " +
          "published_description" + ", " +
          "shared_notebook_ids" + ", " +
          "note_count" + ", " +
          "nb_order" + ", " +
          "deleted" + ", " +
          "size" + ", " +
          "downloaded" + ", " +
          " NULL AS " + "name_string_group" + "," +
          "  0 AS " + "name_num_val" + "," +
          "  NULL AS " + "stack_string_group" + "," +
          "  0 AS " + "stack_num_val" +
          " FROM " + "notebooks";
      db.execSQL(sql);
      // As in the triggers, the lookup runs before the fallback. A name whose first character has
      // a row in string_grouping_lookup takes that row's group_char, and any other name takes its
      // upper-cased first character.
      sql = "UPDATE " + to + " SET " +
          "name_string_group" + "=" +
          " ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(name, 1, 1) )";
      db.execSQL(sql);
      sql = "UPDATE " + to + " SET " +
          "name_string_group" + "=UPPER(substr(name, 1, 1))" +
          " WHERE " + "name_string_group" + " IS NULL ";
      db.execSQL(sql);
      // For example, '12 Projects' stores 12 and 'Work' stores 0; a NULL name stores NULL rather
      // than the 0 inserted above.
      sql = " UPDATE " + to + " SET " +
          "name_num_val" + "=" + "name" + " * 1";
      db.execSQL(sql);
      sql = "UPDATE " + to + " SET " +
          "stack_string_group" + "=" +
          " ( SELECT group_char FROM string_grouping_lookup WHERE start_char=substr(stack, 1, 1) )";
      db.execSQL(sql);
      sql = "UPDATE " + to + " SET " +
          "stack_string_group" + "=UPPER(substr(stack, 1, 1))" +
          " WHERE " + "stack_string_group" + " IS NULL ";
      db.execSQL(sql);
      // A NULL stack leaves stack_string_group NULL and turns stack_num_val from the inserted 0
      // into NULL.
      sql = " UPDATE " + to + " SET " +
          "stack_num_val" + "=" + "stack" + " * 1";
      db.execSQL(sql);
    }
    else if( version == 122 )
    {
      // Version 122 appends service_created and service_updated as 0, matching the column order of
      // createTable's version 122 branch.
      sql = "INSERT INTO " + to +
          " SELECT " +
          "guid" + ", " +
          "name" + ", " +
          "usn" + " , " +
          "dirty" + ", " +
          "stack" + ", " +
          "offline" + ", " +
          "published" + ", " +
          "published_uri" + ", " +
          "published_description" + ", " +
          "shared_notebook_ids" + ", " +
          "note_count" + ", " +
          "nb_order" + ", " +
          "deleted" + ", " +
          "size" + ", " +
          "downloaded" + ", " +
          "name_string_group" + ", " +
          "name_num_val" + ", " +
          "stack_string_group" + ", " +
          "stack_num_val" + ", 0 AS " +
          "service_created" + ", 0 AS " +
          "service_updated" +
          " FROM " + "notebooks";
      db.execSQL( sql );
    }
    else if( version == 130 )
    {
      // Version 130 appends is_cooperation_space as 0 after the service columns.
      sql = "INSERT INTO " + to + " SELECT " +
          "guid" + ", " +
          "name" + ", " +
          "usn" + " , " +
          "dirty" + ", " +
          "stack" + ", " +
          "offline" + ", " +
          "published" + ", " +
          "published_uri" + ", " +
          "published_description" + ", " +
          "shared_notebook_ids" + ", " +
          "note_count" + ", " +
          "nb_order" + ", " +
          "deleted" + ", " +
          "size" + ", " +
          "downloaded" + ", " +
          "name_string_group" + ", " +
          "name_num_val" + ", " +
          "stack_string_group" + ", " +
          "stack_num_val" + ", " +
          "service_created" + ", " +
          "service_updated" + ", 0 AS " +
          "is_cooperation_space" +
          " FROM " + "notebooks";
      db.execSQL(sql);
    }
    else if( version == 145 )
    {
      // The locked value is the integer from LockState.NO_LOCK, concatenated into the SQL as a
      // literal. It sits last to match the version >= 145 schema.
      sql = "INSERT INTO " + to + " SELECT " +
          "guid" + ", " +
          "name" + ", " +
          "usn" + " , " +
          "dirty" + ", " +
          "stack" + ", " +
          "offline" + ", " +
          "published" + ", " +
          "published_uri" + ", " +
          "published_description" + ", " +
          "shared_notebook_ids" + ", " +
          "note_count" + ", " +
          "nb_order" + ", " +
          "deleted" + ", " +
          "size" + ", " +
          "downloaded" + ", " +
          "name_string_group" + ", " +
          "name_num_val" + ", " +
          "stack_string_group" + ", " +
          "stack_num_val" + ", " +
          "service_created" + ", " +
          "service_updated" + ", " +
          "is_cooperation_space" + ", " +
          LockState.NO_LOCK.getValue() + " AS " + "locked" +
          " FROM " + "notebooks";
      db.execSQL(sql);

      // With a null where clause and null arguments, update writes usn 0 to every row of the new
      // table.
      ContentValues values = new ContentValues();
      values.put( "usn", 0 );
      db.update( to, values, null, null );
    }
    else
    {
      // By this point upgrade has already created the temporary table, but the exception stops it
      // before notebooks is dropped. The old table stays intact and the leftover copy is emptied
      // by the next attempt.
      throw new RuntimeException( "Please write the upgrade routine for version:" + version );
    }
  }

  /**
   * Migration order matters: create the copy, empty it, fill it, drop the original, rename, and
   * only then add triggers and the index. The version must be accepted by both createTable and
   * migrateRows. Otherwise a RuntimeException is thrown while notebooks still exists.
   */
  public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
    String tempTable = "notebooks_new";
    // With IF NOT EXISTS, a notebooks_new left by an attempt that failed partway is reused as is,
    // with its columns and rows.
    createTable(db, tempTable, version);
    // Emptying the copy keeps the INSERT in migrateRows from colliding on the guid primary key
    // with rows from an earlier attempt.
    db.execSQL("DELETE FROM " + tempTable + ';');
    migrateRows(db, tempTable, version);
    // The original must be gone before the rename, because ALTER TABLE RENAME fails when the
    // target name is taken.
    db.execSQL("DROP TABLE " + "notebooks");
    db.execSQL("ALTER TABLE " + tempTable + " RENAME TO " + "notebooks");
    // The renamed table carries no triggers or index, since those belonged to the dropped
    // notebooks, so both are created here against the new table.
    addTriggers(db, version);
    createIndices(db, version);
  }

  /**
   * Versions 145 and up share the newest schema. Versions 130 to 144 and 123 to 129 each share one
   * schema. Versions 89, 96, 111, 112, 118 and 122 must match exactly, and any other version
   * throws before anything is created. Each schema keeps the previous column order and appends its
   * new columns at the end, which the positional INSERTs in migrateRows depend on.
   */
  private static void createTable(SQLiteDatabase db, String tablename, int version)
      throws SQLException {
    String sql;
    // Compared with the version 130 schema, the locked column at the end is the only addition.
    if (version >= 145 ) {
      sql = "CREATE TABLE IF NOT EXISTS " + tablename + " (" +
          "guid" + " VARCHAR(36) PRIMARY KEY," +
          "name" + " VARCHAR(100)," +
          "usn" + " INTEGER NOT NULL," +
          "dirty" + " INTEGER NOT NULL," +
          "stack" + " VARCHAR(100)," +
          "offline" + " INTEGER NOT NULL," +
          "published" + " INTEGER NOT NULL," +
          "published_uri" + " TEXT," +
          "published_description" + " TEXT," +
          "shared_notebook_ids" + " TEXT," +
          "note_count" + " INTEGER DEFAULT 0," +
          "nb_order" + " INTEGER DEFAULT 0," +
          "deleted" + " INTEGER NOT NULL DEFAULT 0," +
          "size" + " INTEGER NOT NULL DEFAULT 0," +
          "downloaded" + " INTEGER DEFAULT 0, " +
          "name_string_group" + " TEXT, " +
          "name_num_val" + " INTEGER DEFAULT 0, " +
          "stack_string_group" + " TEXT, " +
          "stack_num_val" + " INTEGER DEFAULT 0, " +
          "service_created" + " INTEGER DEFAULT 0, " +
          "service_updated" + " INTEGER DEFAULT 0," +
          "is_cooperation_space" + " INTEGER DEFAULT 0," +
          "locked" + " INTEGER DEFAULT 0 );";
      db.execSQL(sql);
    } else if (version >= 130) {
      // Adds is_cooperation_space after service_updated; the locked column does not exist yet.
      sql = "CREATE TABLE IF NOT EXISTS " + tablename + " (" +
          "guid" + " VARCHAR(36) PRIMARY KEY," +
          "name" + " VARCHAR(100)," +
          "usn" + " INTEGER NOT NULL," +
          "dirty" + " INTEGER NOT NULL," +
          "stack" + " VARCHAR(100)," +
          "offline" + " INTEGER NOT NULL," +
          "published" + " INTEGER NOT NULL," +
          "published_uri" + " TEXT," +
          "published_description" + " TEXT," +
          "shared_notebook_ids" + " TEXT," +
          "note_count" + " INTEGER DEFAULT 0," +
          "nb_order" + " INTEGER DEFAULT 0," +
          "deleted" + " INTEGER NOT NULL DEFAULT 0," +
          "size" + " INTEGER NOT NULL DEFAULT 0," +
          "downloaded" + " INTEGER DEFAULT 0, " +
          "name_string_group" + " TEXT, " +
          "name_num_val" + " INTEGER DEFAULT 0, " +
          "stack_string_group" + " TEXT, " +
          "stack_num_val" + " INTEGER DEFAULT 0, " +
          "service_created" + " INTEGER DEFAULT 0, " +
          "service_updated" + " INTEGER DEFAULT 0," +
          "is_cooperation_space" + " INTEGER DEFAULT 0 );";
      db.execSQL(sql);
    } else if (version >= 123) {
      // Same columns as the version 122 schema, so versions 123 to 129 build a table whose layout
      // matches that branch.
      sql = "CREATE TABLE IF NOT EXISTS " + tablename + " (" +
          "guid" + " VARCHAR(36) PRIMARY KEY," +
          "name" + " VARCHAR(100)," +
          "usn" + " INTEGER NOT NULL," +
          "dirty" + " INTEGER NOT NULL," +
          "stack" + " VARCHAR(100)," +
          "offline" + " INTEGER NOT NULL," +
          "published" + " INTEGER NOT NULL," +
          "published_uri" + " TEXT," +
          "published_description" + " TEXT," +
          "shared_notebook_ids" + " TEXT," +
          "note_count" + " INTEGER DEFAULT 0," +
          "nb_order" + " INTEGER DEFAULT 0," +
          "deleted" + " INTEGER NOT NULL DEFAULT 0," +
          "size" + " INTEGER NOT NULL DEFAULT 0," +
          "downloaded" + " INTEGER DEFAULT 0, " +
          "name_string_group" + " TEXT, " +
          "name_num_val" + " INTEGER DEFAULT 0, " +
          "stack_string_group" + " TEXT, " +
          "stack_num_val" + " INTEGER DEFAULT 0, " +
          "service_created" + " INTEGER DEFAULT 0, " +
          "service_updated" + " INTEGER DEFAULT 0 );";

      db.execSQL(sql);
    } else if ( version == 89) {
      // Version 89 is the oldest schema handled, ending with note_count and nb_order; the other
      // exact versions below each append further columns.
      sql = "CREATE TABLE IF NOT EXISTS " + tablename + " (" +
          "guid" + " VARCHAR(36) PRIMARY KEY," +
          "name" + " VARCHAR(100)," +
          "usn" + " INTEGER NOT NULL," +
          "dirty" + " INTEGER NOT NULL," +
          "stack" + " VARCHAR(100)," +
          "offline" + " INTEGER NOT NULL," +
          "published" + " INTEGER NOT NULL," +
          "published_uri" + " TEXT," +
          "published_description" + " TEXT," +
          "shared_notebook_ids" + " TEXT," +
          "note_count" + " INTEGER DEFAULT 0," +
          "nb_order" + " INTEGER DEFAULT 0);";
      db.execSQL(sql);
    } else if (version == 96) {
      sql = "CREATE TABLE IF NOT EXISTS " + tablename + " (" +
          "guid" + " VARCHAR(36) PRIMARY KEY," +
          "name" + " VARCHAR(100)," +
          "usn" + " INTEGER NOT NULL," +
          "dirty" + " INTEGER NOT NULL," +
          "stack" + " VARCHAR(100)," +
          "offline" + " INTEGER NOT NULL," +
          "published" + " INTEGER NOT NULL," +
          "published_uri" + " TEXT," +
          "published_description" + " TEXT," +
          "shared_notebook_ids" + " TEXT," +
          "note_count" + " INTEGER DEFAULT 0," +
          "nb_order" + " INTEGER DEFAULT 0," +
          "deleted" + " INTEGER NOT NULL DEFAULT 0);";
      db.execSQL(sql);
    } else if (version == 111) {
      sql = "CREATE TABLE IF NOT EXISTS " + tablename + " (" +
          "guid" + " VARCHAR(36) PRIMARY KEY," +
          "name" + " VARCHAR(100)," +
          "usn" + " INTEGER NOT NULL," +
          "dirty" + " INTEGER NOT NULL," +
          "stack" + " VARCHAR(100)," +
          "offline" + " INTEGER NOT NULL," +
          "published" + " INTEGER NOT NULL," +
          "published_uri" + " TEXT," +
          "published_description" + " TEXT," +
          "shared_notebook_ids" + " TEXT," +
          "note_count" + " INTEGER DEFAULT 0," +
          "nb_order" + " INTEGER DEFAULT 0," +
          "deleted" + " INTEGER NOT NULL DEFAULT 0," +
          "size" + " INTEGER NOT NULL DEFAULT 0  );";
      db.execSQL(sql);
    } else if (version == 112) {
      sql = "CREATE TABLE IF NOT EXISTS " + tablename + " (" +
          "guid" + " VARCHAR(36) PRIMARY KEY," +
          "name" + " VARCHAR(100)," +
          "usn" + " INTEGER NOT NULL," +
          "dirty" + " INTEGER NOT NULL," +
          "stack" + " VARCHAR(100)," +
          "offline" + " INTEGER NOT NULL," +
          "published" + " INTEGER NOT NULL," +
          "published_uri" + " TEXT," +
          "published_description" + " TEXT," +
          "shared_notebook_ids" + " TEXT," +
          "note_count" + " INTEGER DEFAULT 0," +
          "nb_order" + " INTEGER DEFAULT 0," +
          "deleted" + " INTEGER NOT NULL DEFAULT 0," +
          "size" + " INTEGER NOT NULL DEFAULT 0," +
          "downloaded" + " INTEGER DEFAULT 0  );";
      db.execSQL(sql);
    } else if (version == 118) {
      // Version 118 adds the four sort columns that the triggers and index require, which is why
      // those are only installed from this version on.
      sql = "CREATE TABLE IF NOT EXISTS " + tablename + " (" +
          "guid" + " VARCHAR(36) PRIMARY KEY," +
          "name" + " VARCHAR(100)," +
          "usn" + " INTEGER NOT NULL," +
          "dirty" + " INTEGER NOT NULL," +
          "stack" + " VARCHAR(100)," +
          "offline" + " INTEGER NOT NULL," +
          "published" + " INTEGER NOT NULL," +
          "published_uri" + " TEXT," +
          "published_description" + " TEXT," +
          "shared_notebook_ids" + " TEXT," +
          "note_count" + " INTEGER DEFAULT 0," +
          "nb_order" + " INTEGER DEFAULT 0," +
          "deleted" + " INTEGER NOT NULL DEFAULT 0," +
          "size" + " INTEGER NOT NULL DEFAULT 0," +
          "downloaded" + " INTEGER DEFAULT 0, " +
          "name_string_group" + " TEXT, " +
          "name_num_val" + " INTEGER DEFAULT 0," +
          "stack_string_group" + " TEXT, " +
          "stack_num_val" + " INTEGER DEFAULT 0 );";
      db.execSQL(sql);
    }
    else if( version == 122 )
    {
      sql = "CREATE TABLE IF NOT EXISTS " + tablename + " (" +
          "guid" + " VARCHAR(36) PRIMARY KEY," +
          "name" + " VARCHAR(100)," +
          "usn" + " INTEGER NOT NULL," +
          "dirty" + " INTEGER NOT NULL," +
          "stack" + " VARCHAR(100)," +
          "offline" + " INTEGER NOT NULL," +
          "published" + " INTEGER NOT NULL," +
          "published_uri" + " TEXT," +
          "published_description" + " TEXT," +
          "shared_notebook_ids" + " TEXT," +
          "note_count" + " INTEGER DEFAULT 0," +
          "nb_order" + " INTEGER DEFAULT 0," +
          "deleted" + " INTEGER NOT NULL DEFAULT 0," +
          "size" + " INTEGER NOT NULL DEFAULT 0," +
          "downloaded" + " INTEGER DEFAULT 0, " +
          "name_string_group" + " TEXT, " +
          "name_num_val" + " INTEGER DEFAULT 0, " +
          "stack_string_group" + " TEXT, " +
          "stack_num_val" + " INTEGER DEFAULT 0, " +
          "service_created" + " INTEGER DEFAULT 0, " +
          "service_updated" + " INTEGER DEFAULT 0 );";
      db.execSQL( sql );
    }
    else
    {
      // Reached by versions below 123 that are not listed, such as 100 or 120, before any table is
      // created.
      throw new RuntimeException( "Please write the upgrade routine for version:" + version );
    }
  }

}
