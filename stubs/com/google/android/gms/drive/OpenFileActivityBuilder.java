// Stand-in for play-services-drive's com.google.android.gms.drive.OpenFileActivityBuilder (the Drive file picker
// of the Drive Android API, which the build does not have). As the library does, it refuses a client that is not
// connected; the Drive stand-in's client never connects, so building the picker always ends there.
package com.google.android.gms.drive;

import android.content.IntentSender;
import com.google.android.gms.common.api.GoogleApiClient;

public class OpenFileActivityBuilder {

    private String title;

    public OpenFileActivityBuilder setActivityTitle(String title) {
        this.title = title;
        return this;
    }

    public IntentSender build(GoogleApiClient apiClient) {
        if (apiClient == null || !apiClient.isConnected()) {
            throw new IllegalStateException("Client must be connected");
        }
        throw new IllegalStateException("The Drive file picker is not available" + (title == null ? "" : ": " + title));
    }
}
