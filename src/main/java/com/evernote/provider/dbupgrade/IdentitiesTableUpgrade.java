/*
 * Creates and rebuilds the identities table of contact identities keyed by identity_id.
 * createTable holds one schema per version, and any other version throws. Version 97 is the base,
 * 100 adds blocked_timestamp, 105 adds event_id defaulting to 0, 108 adds photo_last_updated, and
 * 153 matches 108. upgrade builds identities_new with the given version's schema, empties it, runs
 * the migration step, then drops identities and renames the new table into its place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class IdentitiesTableUpgrade
{
  private static final String TABLE_NAME = "identities";
  
  public static void createTable(SQLiteDatabase paramSQLiteDatabase)
    throws SQLException
  {
    createTable(paramSQLiteDatabase, "identities", 153);
  }
  
  /**
   * Creates identities directly with the chosen version's schema, without copying or dropping
   * anything.
   */
  public static void createTable(SQLiteDatabase paramSQLiteDatabase, int paramInt)
    throws SQLException
  {
    createTable(paramSQLiteDatabase, "identities", paramInt);
  }
  
  private static void createTable(SQLiteDatabase paramSQLiteDatabase, String paramString, int paramInt)
    throws SQLException
  {
    if (paramInt == 153)
    {
      paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + paramString + " (identity_id INTEGER PRIMARY KEY,contact_id TEXT,name TEXT,contact_type INTEGER,photo_url TEXT,photo_last_updated INTEGER,user_id INTEGER,deactivated INTEGER,same_business INTEGER,blocked_timestamp INTEGER,event_id INTEGER DEFAULT 0,blocked INTEGER" + ");");
      return;
    }
    if (paramInt == 108)
    {
      paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + paramString + " (identity_id INTEGER PRIMARY KEY,contact_id TEXT,name TEXT,contact_type INTEGER,photo_url TEXT,photo_last_updated INTEGER,user_id INTEGER,deactivated INTEGER,same_business INTEGER,blocked_timestamp INTEGER,event_id INTEGER DEFAULT 0,blocked INTEGER" + ");");
      return;
    }
    if (paramInt == 105)
    {
      paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + paramString + " (identity_id INTEGER PRIMARY KEY,contact_id TEXT,name TEXT,contact_type INTEGER,photo_url TEXT,user_id INTEGER,deactivated INTEGER,same_business INTEGER,blocked_timestamp INTEGER,event_id INTEGER DEFAULT 0,blocked INTEGER" + ");");
      return;
    }
    if (paramInt == 100)
    {
      paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + paramString + " (identity_id INTEGER PRIMARY KEY,contact_id TEXT,name TEXT,contact_type INTEGER,photo_url TEXT,user_id INTEGER,deactivated INTEGER,same_business INTEGER,blocked_timestamp INTEGER,blocked INTEGER" + ");");
      return;
    }
    if (paramInt == 97)
    {
      paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + paramString + " (identity_id INTEGER PRIMARY KEY,contact_id TEXT,name TEXT,contact_type INTEGER,photo_url TEXT,user_id INTEGER,deactivated INTEGER,same_business INTEGER,blocked INTEGER" + ");");
      return;
    }
    throw new RuntimeException("Please write the upgrade routine for version:" + paramInt);
  }
  
  private static void migrateRows(SQLiteDatabase paramSQLiteDatabase, String paramString, int paramInt)
  {
    // Only version 108 passes, and it returns without running any SQL. Any other version throws
    // here, which stops upgrade before the old table is dropped.
    if (paramInt != 108) {
      throw new RuntimeException("Please write the upgrade routine for version:" + paramInt);
    }
  }
  
  /**
   * Completes only for 108. Version 153 and the other schema versions pass createTable but throw
   * in migrateRows, which leaves identities_new created and identities untouched.
   */
  public static void upgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt)
    throws SQLException
  {
    String str = "identities_new";
    createTable(paramSQLiteDatabase, str, paramInt);
    // Empties identities_new in case it already existed, because CREATE TABLE IF NOT EXISTS would
    // keep its rows.
    paramSQLiteDatabase.execSQL("DELETE FROM " + str + ";");
    migrateRows(paramSQLiteDatabase, str, paramInt);
    paramSQLiteDatabase.execSQL("DROP TABLE identities");
    paramSQLiteDatabase.execSQL("ALTER TABLE " + str + " RENAME TO " + "identities");
  }
}
