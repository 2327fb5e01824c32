// Stand-in for play-services-drive's com.google.android.gms.drive.Metadata (the Drive Android API, not on the
// build): the fields of a Drive file that the app reads.
package com.google.android.gms.drive;

public abstract class Metadata {

    public abstract DriveId getDriveId();

    public abstract String getTitle();

    public abstract String getAlternateLink();

    public abstract String getWebContentLink();
}
