package com.obnevio.everscan.autoconnect;

import android.content.DialogInterface;

import com.evernote.Evernote;
import com.obnevio.utils.AccountPrefs;

/**
 * Singleton button handler that writes two account preference flags under the app context, marking
 * auto-connect as both used and switched on, then dismisses the dialog.
 */
public final class AutoConnectEnableListener implements DialogInterface.OnClickListener {
    public static final AutoConnectEnableListener INSTANCE = new AutoConnectEnableListener();

    private AutoConnectEnableListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AccountPrefs.putBoolean(Evernote.getAppContext(), "ever_scan_auto_connect_used", true);
        AccountPrefs.putBoolean(Evernote.getAppContext(), "ever_scan_auto_connect_state", true);
        dialogInterface.dismiss();
    }
}
