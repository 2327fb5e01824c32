/*
 * Task callback for adding a reminder from the note list. Both hooks clear the fragment's progress
 * indicator. After execution, a failure is toasted and logged, and a success logs the reminder
 * time and can show a confirmation toast.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.asynctask.TaskCallback;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import logging2.Logger2;

 class ReminderAddCallback
  implements TaskCallback
{
  final NoteListFragment fragment;
  final long reminderTime;
  final boolean showToast;

  ReminderAddCallback(NoteListFragment paramNoteListFragment, long paramLong, boolean paramBoolean)
  {
    fragment = paramNoteListFragment;
    reminderTime = paramLong;
    showToast = paramBoolean;
  }
  
  @Override
  public void onPostExecute(Exception paramException, Object paramObject)
  {
    // Skips all UI work if the fragment detached while the task ran, so no toast or progress
    // update targets a screen that is gone.
    if (!fragment.isAttachedToActivity()) {
      return;
    }
    fragment.setProgressWhenFocused(false);
    int svgCrashCount = Evernote.svgCrashCount;
    if (paramException != null)
    {
      ToastUtils.show(R.string.operation_failed, 1, 0);
      NoteListFragment.LOG.error("reminder: could not be added", paramException);
      return;
    }
    Logger2 localLogger2 = NoteListFragment.LOG;
    localLogger2.debug("reminder:" + reminderTime, null);
    // showToast lets the caller suppress the success message, but failures are toasted regardless.
    if (showToast) {
      ToastUtils.show(R.string.reminder_added, 1, 0);
    }
  }
  
  @Override
  public void onPreExecute()
  {
    // The same attachment check guards the pre-execute UI work.
    if (!fragment.isAttachedToActivity()) {
      return;
    }
    fragment.setProgressWhenFocused(false);
    ToastUtils.show(R.string.operation_failed, 1, 0);
  }
}
