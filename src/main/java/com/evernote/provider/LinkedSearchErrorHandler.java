/*
 * RxJava error predicate that logs each throwable it receives as a linked-notebook search
 * exception and returns true for all of them.
 */
package com.evernote.provider;

import io.reactivex.functions.Predicate;

class LinkedSearchErrorHandler
  implements Predicate
{
  LinkedSearchErrorHandler(io.reactivex.functions.Function paramLinkedSearchListener, String linkedNotebookGuid) {}
  
  @Override
  public boolean test(Object paramObject)
    throws Exception
  {
    Throwable localThrowable = (Throwable)paramObject;
    SearchHelper.LOG.error("searchInLinkedNotebook - exception thrown: ", localThrowable);
    return true;
  }
}
