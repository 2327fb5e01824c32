/*
 * Runs one online search for a query inside a single notebook by handing the stored context,
 * query, notebook GUID and database to the owning search helper's searchOnlineV2.
 */
package com.evernote.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

class LinkedNotebookSearchTask
  implements Callable
{
  final Context context;
  
  final SQLiteDatabase database;
  
  final SearchHelper.SearchHelperImpl owner;
  
  final String query;
  
  final String notebookGuid;
  
  LinkedNotebookSearchTask(SearchHelper.SearchHelperImpl paramSearchHelperImpl, Context paramContext, String paramString1, String paramString2, SQLiteDatabase paramSQLiteDatabase)
  {
    this.owner = paramSearchHelperImpl;
    this.context = paramContext;
    this.query = paramString1;
    this.notebookGuid = paramString2;
    this.database = paramSQLiteDatabase;
  }
  
  @Override
  public Object call()
    throws Exception
  {
    // The true flag is passed through as is. Whatever searchOnlineV2 returns becomes this task's
    // result, and any exception it throws propagates out of call().
    return this.owner.searchOnlineV2(this.context, this.query, this.notebookGuid, true, this.database);
  }
}
