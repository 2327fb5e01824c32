/*
 * Called when MediaScannerConnection finishes scanning a file, it broadcasts a media-scan intent
 * for the resulting Uri through the Context given at construction.
 */
package com.obnevio.mindmap.export;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * notify use local-album-list
 */
public final class MediaScanNotifier implements MediaScannerConnection.OnScanCompletedListener {
    public final Context context;

    public MediaScanNotifier(Context context) {
        this.context = context;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        // The intent carries the content Uri from the finished scan, not the file path, so
        // receivers get the scanner's own Uri for the file.
        Intent local = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        local.setData(uri);
        context.sendBroadcast(local);
    }
}
