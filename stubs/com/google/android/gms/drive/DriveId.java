// Stand-in for play-services-drive's com.google.android.gms.drive.DriveId: the id of a Drive file, as the Drive file
// picker hands it back in an intent ("response_drive_id"). A plain stand-in: no Drive service is behind it.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

public class DriveId implements Parcelable {
    private final String resourceId;

    public DriveId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The file or folder this id names. No Drive service is behind it: its metadata request completes at once
     * with the API_UNAVAILABLE status, as the library's does when the Drive service cannot be reached.
     */
    public DriveResource asDriveResource() {
        final DriveId id = this;
        return new DriveResource() {
            @Override
            public DriveId getDriveId() {
                return id;
            }

            @Override
            public com.google.android.gms.common.api.PendingResult<MetadataResult> getMetadata(
                    com.google.android.gms.common.api.GoogleApiClient apiClient) {
                final com.google.android.gms.common.api.Status status = new com.google.android.gms.common.api.Status(
                        com.google.android.gms.common.api.CommonStatusCodes.API_NOT_CONNECTED,
                        "The Drive service is not available");
                return com.google.android.gms.common.api.PendingResults.immediateFailedResult(new MetadataResult() {
                    @Override
                    public Metadata getMetadata() {
                        return null;
                    }

                    @Override
                    public com.google.android.gms.common.api.Status getStatus() {
                        return status;
                    }
                }, apiClient);
            }
        };
    }

    /** The id as one string, for logs and storage. */
    public String encodeToString() {
        return "DriveId:" + resourceId;
    }

    @Override
    public String toString() {
        return encodeToString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceId);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel in) {
            return new DriveId(in.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
