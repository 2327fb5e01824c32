/*
 * Creates and upgrades a table of duplicate remote notebooks keyed by GUID, with an index on
 * notebook_guid. createTable knows three schemas: 110, 122 and 153, where 153 matches 122 and 122
 * adds remote_source and notebook_usn columns defaulting to 0. upgrade at 110 creates
 * duplicate_linked_notebooks directly. Other versions build a _new table, empty it, copy rows
 * (only at 122), drop the source table and rename the new one. At 122 the source table is picked
 * by checking sqlite_master, and the result is named duplicate_remote_notebooks.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.paymentNew.PayTab.base.model.PaymentHelper;

import java.util.List;

import query.Converter;
import com.evernote.provider.ProviderQueries;
import query.QueryResult;

public class DuplicateRemoteNotebooksTableUpgrade
{
  private static final int FIRST_CREATED_VERSION = 110;
  
  private static final String TABLE_NAME_VERSION_8_0 = "duplicate_remote_notebooks";
  
  private static final String TABLE_NAME_VERSION_PRE_8_0 = "duplicate_linked_notebooks";
  
  public static void createTable(SQLiteDatabase paramSQLiteDatabase)
    throws SQLException
  {
    createTable(paramSQLiteDatabase, "duplicate_remote_notebooks", 153);
  }
  
  private static void createTable(SQLiteDatabase paramSQLiteDatabase, String paramString, int paramInt)
    throws SQLException
  {
    if (paramInt == 153)
    {
      paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + paramString + " (guid VARCHAR(36) PRIMARY KEY," + "usn" + " INTEGER NOT NULL," + "share_name" + " TEXT," + "share_key" + " TEXT," + "stack" + " VARCHAR(100)," + "notebook_guid" + " VARCHAR(36) NOT NULL," + "permissions" + " INTEGER DEFAULT 0," + "remote_source" + " INTEGER DEFAULT 0," + "notebook_usn" + " INTEGER DEFAULT 0" + ");");
      // Index names are shared across the whole database, so any existing index of this name is
      // dropped first. Without the drop, IF NOT EXISTS would skip creating the index on this
      // table.
      paramSQLiteDatabase.execSQL("DROP INDEX IF EXISTS duplicate_remote_notebooks_notebook_guid");
      paramSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS duplicate_remote_notebooks_notebook_guid ON " + paramString + " (" + "notebook_guid" + ");");
      return;
    }
    if (paramInt == 122)
    {
      paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + paramString + " (guid VARCHAR(36) PRIMARY KEY," + "usn" + " INTEGER NOT NULL," + "share_name" + " TEXT," + "share_key" + " TEXT," + "stack" + " VARCHAR(100)," + "notebook_guid" + " VARCHAR(36) NOT NULL," + "permissions" + " INTEGER DEFAULT 0," + "remote_source" + " INTEGER DEFAULT 0," + "notebook_usn" + " INTEGER DEFAULT 0" + ");");
      paramSQLiteDatabase.execSQL("DROP INDEX IF EXISTS duplicate_remote_notebooks_notebook_guid");
      paramSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS duplicate_remote_notebooks_notebook_guid ON " + paramString + " (" + "notebook_guid" + ");");
      return;
    }
    if (paramInt == 110)
    {
      paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + paramString + " (guid VARCHAR(36) PRIMARY KEY," + "usn" + " INTEGER NOT NULL," + "share_name" + " TEXT," + "share_key" + " TEXT," + "stack" + " VARCHAR(100)," + "notebook_guid" + " VARCHAR(36) NOT NULL," + "permissions" + " INTEGER DEFAULT 0" + ");");
      paramSQLiteDatabase.execSQL("DROP INDEX IF EXISTS duplicate_remote_notebooks_notebook_guid");
      paramSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS duplicate_remote_notebooks_notebook_guid ON " + paramString + " (" + "notebook_guid" + ");");
      return;
    }
    // Any version other than 153, 122 or 110 throws before any SQL runs.
    throw new RuntimeException("Please write the upgrade routine for version:" + paramInt);
  }
  
  private static void migrateRows(SQLiteDatabase paramSQLiteDatabase, String paramString1, String paramString2, int paramInt)
  {
    if (paramInt == 122) {
      // Copies the seven older columns by position and fills the two columns added at 122 with 0,
      // so a source row gains remote_source 0 and notebook_usn 0. Other versions copy nothing.
      paramSQLiteDatabase.execSQL("INSERT INTO " + paramString1 + " SELECT " + "guid" + ", " + "usn" + ", share_name, share_key, stack, " + "notebook_guid" + ", permissions,  0 AS " + "remote_source" + ",  0 AS " + "notebook_usn" + " FROM " + paramString2);
    }
  }
  
  public static void upgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt)
    throws SQLException
  {
    String str1 = "duplicate_linked_notebooks";
    if (paramInt == 110)
    {
      createTable(paramSQLiteDatabase, "duplicate_linked_notebooks", paramInt);
      return;
    }
    String str2 = "duplicate_remote_notebooks";
    if (paramInt == 122)
    {
      // Lists every table name in the database, to find which name the existing table currently
      // has.
      List localList = QueryResult.of(ProviderQueries.forTable("sqlite_master").columns("name").where("type='table'").query(paramSQLiteDatabase)).toList(Converter.STRING);
      boolean bool = localList.contains("duplicate_linked_notebooks");
      // Copy from the old table name unless only the new one exists
      if ((localList.contains("duplicate_remote_notebooks")) && (!bool)) {
        str1 = "duplicate_remote_notebooks";
      }
      // After this swap, str2 is the source table to copy from and drop, and str1 is the final
      // name.
      str2 = str1;
      str1 = "duplicate_remote_notebooks";
    }
    else if (paramInt < 122)
    {
      // Below 122, other than 110, both source and target are the old name, but createTable has no
      // schema for those versions and throws first.
      str2 = "duplicate_linked_notebooks";
    }
    else
    {
      // Above 122 the table is rebuilt in place under the new name; only 153 has a schema, so any
      // other version throws.
      str1 = "duplicate_remote_notebooks";
    }
    String str3 = str1 + "_new";
    createTable(paramSQLiteDatabase, str3, paramInt);
    // Clears a _new table left in place, because CREATE TABLE IF NOT EXISTS keeps an existing one.
    paramSQLiteDatabase.execSQL("DELETE FROM " + str3 + ";");
    migrateRows(paramSQLiteDatabase, str3, str2, paramInt);
    paramSQLiteDatabase.execSQL("DROP TABLE " + str2);
    PaymentHelper.appendAndExecSql(new StringBuilder().append("ALTER TABLE ").append(str3), " RENAME TO ", str1, paramSQLiteDatabase);
  }
}
