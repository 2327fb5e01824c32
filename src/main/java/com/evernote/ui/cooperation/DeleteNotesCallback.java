/*
 * Handles the result of the delete-notes request started from the notes screen's action mode. On
 * success it logs, closes that action mode and reloads the notes. On failure it only shows the
 * error code.
 */
package com.evernote.ui.cooperation;

import android.view.ActionMode;

import com.caverock.androidsvg.g;
import com.obnevio.retrofit.error.ApiErrors;

import app.errors.RetryHandler;

class DeleteNotesCallback implements RetryHandler {

  private final CooperationSpaceNotesFragment notesFragment;
  private final ActionMode actionMode;

  DeleteNotesCallback(CooperationSpaceNotesFragment notesFragment,
                      ActionMode actionMode) {
    this.notesFragment = notesFragment;
    this.actionMode = actionMode;
  }

  @Override
  public void cancel() {
    CooperationSpaceNotesFragment.logger.info("coop_space: del notes success", null);
    actionMode.finish();
    notesFragment.loadData();
  }

  @Override
  public void onError(ApiErrors.ApiError apiError) {
    // A null error is skipped, so no message is shown for it.
    if (apiError != null) {
      g.d(apiError.getCode());
    }
  }
}
