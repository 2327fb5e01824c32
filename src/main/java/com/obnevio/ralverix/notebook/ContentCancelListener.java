/*
 * Dialog button handler that only dismisses its dialog, whichever button was pressed; stateless
 * and shared through INSTANCE.
 */
package com.obnevio.ralverix.notebook;

import android.content.DialogInterface;

public final class ContentCancelListener implements DialogInterface.OnClickListener {
  public static final ContentCancelListener INSTANCE = new ContentCancelListener();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  private ContentCancelListener() {}
}
