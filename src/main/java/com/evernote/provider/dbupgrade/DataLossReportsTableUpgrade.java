/*
 * Creates and upgrades the data_loss_reports table, which keeps one row per GUID with an error
 * code defaulting to the unknown code, a text parameter and a do-not-prompt flag defaulting to 0.
 * createTable builds the version 153 schema. upgrade at 115 creates the table in place. Any other
 * version builds data_loss_reports_new, empties it, runs the row migration step, drops the old
 * table and renames the new one into place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import edam.ErrorCode;

public final class DataLossReportsTableUpgrade
{
  private static final int FIRST_CREATED_VERSION = 115;
  
  private static final String TABLE_NAME = "data_loss_reports";
  
  public static void createTable(SQLiteDatabase paramSQLiteDatabase)
    throws SQLException
  {
    createTable(paramSQLiteDatabase, "data_loss_reports", 153);
  }
  
  private static void createTable(SQLiteDatabase paramSQLiteDatabase, String paramString, int paramInt)
    throws SQLException
  {
    // Only versions 153 and 115 have a schema, and the two are identical; any other version throws
    // a RuntimeException before any SQL runs.
    if (paramInt == 153)
    {
      paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + paramString + " (" + "guid" + " VARCHAR(36) PRIMARY KEY," + "error_code" + " INTEGER DEFAULT " + ErrorCode.UNKNOWN.getValue() + "," + "param" + " TEXT," + "do_not_prompt_user" + " INTEGER DEFAULT 0" + ");");
      return;
    }
    if (paramInt == 115)
    {
      paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + paramString + " (" + "guid" + " VARCHAR(36) PRIMARY KEY," + "error_code" + " INTEGER DEFAULT " + ErrorCode.UNKNOWN.getValue() + "," + "param" + " TEXT," + "do_not_prompt_user" + " INTEGER DEFAULT 0" + ");");
      return;
    }
    throw new RuntimeException("Please write the upgrade routine for version:" + paramInt);
  }
  
  private static void migrateRows(SQLiteDatabase paramSQLiteDatabase, String paramString, int paramInt) {}
  
  public static void upgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt)
    throws SQLException
  {
    if (paramInt == 115)
    {
      createTable(paramSQLiteDatabase, "data_loss_reports", paramInt);
      return;
    }
    // For versions other than 115 and 153, createTable throws here, so nothing is dropped.
    createTable(paramSQLiteDatabase, "data_loss_reports_new", paramInt);
    // Clears any rows already in data_loss_reports_new, because CREATE TABLE IF NOT EXISTS keeps
    // an existing table.
    paramSQLiteDatabase.execSQL("DELETE FROM data_loss_reports_new;");
    migrateRows(paramSQLiteDatabase, "data_loss_reports_new", paramInt);
    paramSQLiteDatabase.execSQL("DROP TABLE data_loss_reports");
    paramSQLiteDatabase.execSQL("ALTER TABLE data_loss_reports_new RENAME TO data_loss_reports");
  }
}
