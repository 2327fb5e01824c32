/*
 * Broadcast receiver that reloads the fragment's note and then runs its pre-save hook for every
 * intent it receives.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

 class NewNoteRefreshReceiver
  extends BroadcastReceiver
{
  final NewNoteFragment fragment;

  NewNoteRefreshReceiver(NewNoteFragment paramNewNoteFragment)
  {
    fragment = paramNewNoteFragment;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // The intent's action and extras are ignored, and the reload always runs before onBeforeSave.
    fragment.reloadNote();
    fragment.onBeforeSave();
  }
}
