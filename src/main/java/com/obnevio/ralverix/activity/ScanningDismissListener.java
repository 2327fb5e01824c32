/*
 * Shared, stateless click listener for the scanning screen's cancel button; it only dismisses the
 * dialog and leaves the activity open.
 */
package com.obnevio.ralverix.activity;

import android.content.DialogInterface;

public final class ScanningDismissListener implements android.content.DialogInterface.OnClickListener {
   public static final ScanningDismissListener instance = new ScanningDismissListener();

   @Override
   public final void onClick(DialogInterface dialogInterface, int i) {
      int unused = RalveRixScanningActivity.requestCode;
      dialogInterface.dismiss();
   }

   private ScanningDismissListener() {}
}
