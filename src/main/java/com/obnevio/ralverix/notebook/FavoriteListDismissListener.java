/*
 * Dialog button handler that dismisses its dialog regardless of which button fired; stateless and
 * shared through the single INSTANCE.
 */
package com.obnevio.ralverix.notebook;

import android.content.DialogInterface;

public final class FavoriteListDismissListener implements DialogInterface.OnClickListener {
  public static final FavoriteListDismissListener INSTANCE = new FavoriteListDismissListener();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  private FavoriteListDismissListener() {}
}
