// Stand-in for play-services-drive's com.google.android.gms.drive.DriveResource (the Drive Android API, not on the
// build): a Drive file or folder whose metadata is asked for with a GoogleApiClient.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DriveResource {

    DriveId getDriveId();

    PendingResult<MetadataResult> getMetadata(GoogleApiClient apiClient);

    interface MetadataResult extends Result {
        Metadata getMetadata();
    }
}
