/*
 * Rx mapping step that stores each Boolean message-check result on the shared launch results
 * holder, logs it, and passes the same value on unchanged.
 */
package com.evernote.ui;

import logging2.Logger2;

class MessageCheckApplyFunction
  implements io.reactivex.functions.Function
{
  final HomeActivity.LaunchResults holder;

  MessageCheckApplyFunction(HomeActivity.LaunchResults paramLaunchState)
  {
    holder = paramLaunchState;
  }
  
  @Override
  public Object apply(Object paramObject)
    throws Exception
  {
    Boolean paramBoolean = (Boolean)paramObject;
    // Overwritten on every emission, so readers of networkResult, including the log line below,
    // see the latest result.
    holder.networkResult = paramBoolean;
    Logger2 localLogger2 = HomeActivity.LOG;
    StringBuilder localStringBuilder = new StringBuilder("messageCheckObs/checkHasMessagesCompleted - JalriDex - mHasMessagesReturnValue = ");
    localStringBuilder.append(holder.networkResult);
    localLogger2.debug(localStringBuilder.toString(), null);
    return paramBoolean;
  }
}
