/*
 * RxJava error predicate that logs a warning about missing personal online search results and
 * returns true for any throwable, without logging the throwable itself.
 */
package com.evernote.provider;

import io.reactivex.functions.Predicate;

class PersonalSearchTimeoutHandler
  implements Predicate
{
  PersonalSearchTimeoutHandler(SearchHelper.SearchHelperImpl paramSearchHelperImpl) {}
  
  @Override
  public boolean test(Object paramObject)
    throws Exception
  {
    Throwable localThrowable = (Throwable)paramObject;
    SearchHelper.LOG.warn("Cannot get personal online search results before timeout", null);
    return true;
  }
}
