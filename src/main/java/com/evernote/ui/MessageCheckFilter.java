/*
 * Rx predicate that lets only false message-check results through and logs the negated value it
 * returns.
 */
package com.evernote.ui;

import logging2.Logger2;

class MessageCheckFilter
  implements io.reactivex.functions.Predicate
{
  MessageCheckFilter() {}
  
  @Override
  public boolean test(Object paramObject)
    throws Exception
  {
    Boolean paramBoolean = (Boolean)paramObject;
    Logger2 localLogger2 = HomeActivity.LOG;
    StringBuilder localStringBuilder = new StringBuilder("messageCheckObs(): filter:");
    localStringBuilder.append(paramBoolean.booleanValue() ^ true);
    localLogger2.debug(localStringBuilder.toString(), null);
    // XOR with true negates the value. A null Boolean has already thrown NullPointerException at
    // the unboxing above.
    return paramBoolean.booleanValue() ^ true;
  }
}
