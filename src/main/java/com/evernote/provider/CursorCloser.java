/*
 * Closes each Cursor it receives, so an RxJava stream can release cursors once it is done with
 * them.
 */
package com.evernote.provider;

import android.database.Cursor;

import io.reactivex.functions.Consumer;

class CursorCloser
  implements Consumer
{
  CursorCloser(io.reactivex.functions.Function paramSearchAllTask) {}
  
  @Override
  public void accept(Object paramObject)
    throws Exception
  {
    ((Cursor)paramObject).close();
  }
}
