/*
 * Dialog button handler that just dismisses its dialog for any button; stateless and shared
 * through the single INSTANCE.
 */
package com.obnevio.ralverix.notebook;

import android.content.DialogInterface;

public final class FavoriteListCancelListener implements DialogInterface.OnClickListener {
  public static final FavoriteListCancelListener INSTANCE = new FavoriteListCancelListener();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  private FavoriteListCancelListener() {}
}
