/*
 * RxJava error predicate that logs every throwable as an online search timeout and returns true,
 * so onErrorComplete in OnlineSearchStoreTask ends the stream empty.
 */
package com.evernote.provider;

import io.reactivex.functions.Predicate;

class OnlineSearchTimeoutHandler
  implements Predicate
{
  OnlineSearchTimeoutHandler(OnlineSearchStoreTask paramOnlineSearchStoreTask) {}
  
  @Override
  public boolean test(Object paramObject)
    throws Exception
  {
    Throwable localThrowable = (Throwable)paramObject;
    SearchHelper.LOG.error("Online network search timed out", localThrowable);
    return true;
  }
}
