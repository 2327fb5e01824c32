/*
 * Dialog click listener shared by two screens, with kind choosing the branch. Kind 0 dismisses the
 * dialog and opens the system app-details settings for the intro activity's package. Every other
 * kind hands the click to AudioListAdapter.ChildHolder.onDeleteSourceConfirmed. target must have
 * the type the chosen branch casts to.
 */
package com.obnevio.ralverix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obnevio.everscan.audiolist.AudioListAdapter;

import java.util.Objects;

public final class ScanIntroClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public ScanIntroClickListener(Object obj, int arg) {
        super();
        this.kind = arg;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int arg) {
        switch (kind) {
            case 0:
                // opens the app's system settings page
                RalveRixScanIntroActivity ralveRixScanIntroActivity = (RalveRixScanIntroActivity) this.target;
                int unused = RalveRixScanIntroActivity.DEFAULT_REQUEST_CODE;
                // A null target throws NullPointerException here, before the dialog is dismissed.
                Objects.requireNonNull(ralveRixScanIntroActivity);
                dialogInterface.dismiss();
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The "package" URI with the activity's own package name makes the settings screen
                // open on this app.
                intent.setData(Uri.fromParts("package", ralveRixScanIntroActivity.getPackageName(), null));
                ralveRixScanIntroActivity.startActivity(intent);
                return;
            default:
                AudioListAdapter.ChildHolder.onDeleteSourceConfirmed((AudioListAdapter.ChildHolder) this.target, dialogInterface, arg);
                return;
        }
    }
}
