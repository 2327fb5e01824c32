/*
 * Callback for a download event on a URI, carrying a per-listener argument and extra values.
 */
package app.download;

import android.net.Uri;

public interface DownloadListener2
{
    void onDownloadEvent(Uri uri, int nextIndex, Object action, long growLen, Object[] extra);
}
