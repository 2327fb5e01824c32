/*
 * RxJava error predicate that logs a verbose timeout message naming the stored notebook and
 * returns true for every throwable it is given.
 */
package com.evernote.provider;

import io.reactivex.functions.Predicate;

class LinkedNotebookTimeoutHandler
  implements Predicate
{
  final String notebookName;
  
  LinkedNotebookTimeoutHandler(io.reactivex.functions.Function paramSearchAllTask, String paramString)
  {
    this.notebookName = paramString;
  }
  
  @Override
  public boolean test(Object paramObject)
    throws Exception
  {
    Throwable localThrowable = (Throwable)paramObject;
    SearchHelper.LOG.verbose("search all linked notebooks, timeout for " + this.notebookName, null);
    return true;
  }
}
