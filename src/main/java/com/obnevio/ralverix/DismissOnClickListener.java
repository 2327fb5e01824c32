/*
 * Shared, stateless dialog click listener that dismisses the dialog it is attached to, whichever
 * button was pressed; use the INSTANCE singleton.
 */
package com.obnevio.ralverix;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
  public static final DismissOnClickListener INSTANCE = new DismissOnClickListener();

  private DismissOnClickListener() {
  }

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int i) {
    dialogInterface.dismiss();
  }
}
