/*
 * Dialog cancel listener that marks the smart notebook settings activity as cancelled and no
 * longer in progress.
 */
package com.evernote.ui;

import android.content.DialogInterface;

 class SmartNotebookCancelListener2
  implements DialogInterface.OnCancelListener
{
  final SmartNotebookSettingsActivity activity;

  SmartNotebookCancelListener2(SmartNotebookSettingsActivity paramSmartNotebookSettingsActivity)
  {
    activity = paramSmartNotebookSettingsActivity;
  }
  
  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    activity.cancelled = true;
    // Clearing inProgress with cancelled leaves the activity idle after the dialog goes away.
    activity.inProgress = false;
  }
}
