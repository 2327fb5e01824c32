/*
 * RxJava predicate that keeps only cursors holding at least one row. It closes every cursor it
 * rejects and any cursor whose row count cannot be read, because such cursors leave the stream
 * here.
 */
package com.evernote.provider;

import android.database.Cursor;

import io.reactivex.functions.Predicate;

class NonEmptyCursorPredicate
  implements Predicate
{
  NonEmptyCursorPredicate(io.reactivex.functions.Function paramSearchAllTask) {}
  
  @Override
  public boolean test(Object paramObject)
    throws Exception
  {
    Cursor localCursor = (Cursor)paramObject;
    int i;
    try
    {
      i = localCursor.getCount();
    }
    catch (Throwable localThrowable)
    {
      localCursor.close();
      // The cursor is closed before rethrowing, so a failing getCount does not leave it open.
      throw localThrowable;
    }
    boolean bool;
    if (i > 0) {
      bool = true;
    } else {
      bool = false;
    }
    // Cursors that are filtered out are closed here, since nobody else will
    if (!bool) {
      localCursor.close();
    }
    return bool;
  }
}
