/*
 * Click handler for a permission dialog that opens the system app-details settings screen and then
 * dismisses the dialog. Any exception from building or starting that intent is logged and not
 * rethrown, so the dialog is dismissed in every case.
 */
package com.obnevio.ralverix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.Objects;

import logging2.Logger2;

public final class AppSettingsClickListener implements DialogInterface.OnClickListener {
   public final RalveRixScanningActivity activity;

   public AppSettingsClickListener(RalveRixScanningActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int i) {
      RalveRixScanningActivity activity = this.activity;
      int requestCode = RalveRixScanningActivity.requestCode;
      Objects.requireNonNull(activity);
      try {
         Intent appSettingIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
         // The "package" URI scheme with this app's own package name makes the settings screen
         // open on this app's entry.
         appSettingIntent.setData(Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null));
         activity.startActivity(appSettingIntent);
      } catch (Exception e) {
         Logger2.logError("goAppDetailSettingPage exception", e);
      }
      dialogInterface.dismiss();
   }
}
