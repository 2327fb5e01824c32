/*
 * Broadcast receiver that releases one count of a shared latch when a sync-done or metadata-done
 * broadcast arrives, so a thread waiting on that latch can continue. Other actions are ignored.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;

 class ContractSyncReceiver
  extends BroadcastReceiver
{
  final CountDownLatch latch;

  ContractSyncReceiver(ContractNoUiActivity paramContractNoUiActivity, CountDownLatch paramCountDownLatch)
  {
    latch = paramCountDownLatch;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String action = paramIntent.getAction();
    // A broadcast with no action throws NullPointerException here instead of being ignored.
    Objects.requireNonNull(action);
    if ((action.equals("com.obnevio.action.SYNC_DONE")) || (action.equals("com.obnevio.action.METADATA_DONE")))
    {
      // Each matching broadcast counts down once, so a latch created with count 1 opens on
      // whichever of the two arrives first.
      latch.countDown();
      StringBuilder localStringBuilder = new StringBuilder("ContractNoUiActivity: delayedNoteAction sync wait ended for action: ");
      localStringBuilder.append(paramIntent.getAction());
      ContractNoUiActivity.LOG.debug(localStringBuilder.toString(), null);
    }
  }
}
