/*
 * Drive action that clears the stored account tokens for the client and returns 0. The finally
 * block clears the account name and the connected flag even when clearing throws, so the client is
 * not left marked as connected.
 */
package com.evernote.note.composer;

import android.content.Context;

class SaveTask extends GoogleDriveAuth.BaseDriveAction {
    final Context appContext;
    final GoogleDriveAuth.DriveClient state;

    SaveTask(Context context, GoogleDriveAuth.ResultCallback signOutRequest, Context context2, GoogleDriveAuth.DriveClient driveClient) {
        super(context, null);
        this.appContext = context2;
        this.state = driveClient;
    }

    @Override
    public int takeAction(com.google.android.gms.common.api.GoogleApiClient client) {
        try {
            GoogleDriveAuth.clearAccountTokens(this.appContext, this.state);
            return 0;
        } finally {
            this.state.setAccountName(null);
            this.state.connected = false;
        }
    }
}
