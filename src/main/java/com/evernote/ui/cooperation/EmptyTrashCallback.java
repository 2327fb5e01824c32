/*
 * Reacts to the result of emptying the cooperation space trash. On success it logs, records a
 * tracking event, asks SyncService to sync so local data follows the server, and reloads the trash
 * list. On failure it logs the server message and shows the error code.
 */
package com.evernote.ui.cooperation;

import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.caverock.androidsvg.g;
import com.obnevio.retrofit.error.ApiErrors;

import app.errors.RetryHandler;
import logging2.Logger2;

class EmptyTrashCallback implements RetryHandler {

  /**
   * Tagged with the trash fragment's class, so entries appear under that screen.
   */
  private static final Logger2 LOGGER = Logger2.forClass(CooperationSpaceListTrashFragment.class);

  private final CooperationSpaceListTrashFragment trashFragment;

  EmptyTrashCallback(CooperationSpaceListTrashFragment trashFragment) {
    this.trashFragment = trashFragment;
  }

  @Override
  public void cancel() {
    LOGGER.info("coop_space: 清空协作空间成功", null);
    Tracker.trackEvent("SPACE", "Square_Trash_Page", "Empty_Trash", null);
    SyncService.requestSync(trashFragment.getContext(), null, "clear coop space list");
    trashFragment.reloadData();
  }

  @Override
  public void onError(ApiErrors.ApiError apiError) {
    LOGGER.info("coop_space: 清空协作空间失败 " + apiError.getMessage(), null);
    g.d(apiError.getCode());
  }
}
