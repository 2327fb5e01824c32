package app.download;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.client.Account2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One download that DownloadManager queues and HttpDownloader performs: what to fetch (uri), how
 * (type), where to (destination), for which account, and who hears of the result (listeners, each
 * with its own arg at the same index of listenerArgs). Higher priority runs first, then lower
 * sequence (the order of queueing).
 */
public class DownloadRequest {

    public enum Type {
        /** A resource of the account's notes, read through its session, written to destination. */
        RESOURCE,
        /** An image decoded into bitmap. */
        BITMAP,
        /** The body handed to the listeners as a stream. */
        SOURCE,
        /** A plain URL written to destination. */
        EXTERNAL_URL
    }

    public final Type type;
    public final Uri uri;
    public final String destination;
    @Nullable
    public final Account2 account;
    @Nullable
    public final Map<String, Object> params;
    public final List<DownloadListener2> listeners = new ArrayList<>();
    public final List<Object> listenerArgs = new ArrayList<>();
    public final int priority;
    public final int sequence;
    public Bitmap bitmap;

    /** What the download told about the file (the body's MIME type), or null. */
    private String fileName;

    public DownloadRequest(Type type, Uri uri, String destination, @Nullable Account2 account,
                           @Nullable Map<String, Object> params, int priority, int sequence) {
        this.type = type;
        this.uri = uri;
        this.destination = destination;
        this.account = account;
        this.params = params;
        this.priority = priority;
        this.sequence = sequence;
    }

    public synchronized void addListener(DownloadListener2 listener, Object arg) {
        listeners.add(listener);
        listenerArgs.add(arg);
    }

    public synchronized void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** What the download told about the file (the body's MIME type), or null. */
    public synchronized Object getExtra() {
        return fileName;
    }

    @Override
    public String toString() {
        return "DownloadRequest{" + type + " " + uri + " -> " + destination + "}";
    }
}
