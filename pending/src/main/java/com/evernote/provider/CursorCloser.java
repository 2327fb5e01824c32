package com.evernote.provider;

import android.database.Cursor;

import js.f_2;

class CursorCloser
  implements f_2
{
  CursorCloser(SearchHelper.SearchHelperImpl.SearchAllTask paramSearchAllTask) {}
  
  /**
   * Closes every object it receives, which must be a Cursor.
   */
  @Override
  public void accept(Object paramObject)
    throws Exception
  {
    ((Cursor)paramObject).close();
  }
}
