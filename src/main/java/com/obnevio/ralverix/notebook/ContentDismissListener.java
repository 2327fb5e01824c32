/*
 * Dialog button handler that dismisses its dialog and ignores which button fired it; one stateless
 * shared INSTANCE.
 */
package com.obnevio.ralverix.notebook;

import android.content.DialogInterface;

public final class ContentDismissListener implements DialogInterface.OnClickListener {
  public static final ContentDismissListener INSTANCE = new ContentDismissListener();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  private ContentDismissListener() {}
}
