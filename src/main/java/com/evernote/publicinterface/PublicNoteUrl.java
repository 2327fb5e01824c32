package com.evernote.publicinterface;

import android.net.Uri;

import java.util.List;

/**
 * A note shared publicly by link: {@code https://<host>/shard/<shard id>/sh/<note guid>/<share key>}.
 * The note is read through the shard's note store with the share key.
 */
public final class PublicNoteUrl {

    private final Uri originalUri;

    private final String shardId;

    private final String noteGuid;

    private final String shareKey;

    private PublicNoteUrl(Uri originalUri, String shardId, String noteGuid, String shareKey) {
        this.originalUri = originalUri;
        this.shardId = shardId;
        this.noteGuid = noteGuid;
        this.shareKey = shareKey;
    }

    public static boolean isPublicNoteUrl(Uri uri) {
        if (uri == null || uri.getScheme() == null || !uri.getScheme().startsWith("http")) {
            return false;
        }
        List<String> segments = uri.getPathSegments();
        return segments.size() >= 5 && "shard".equals(segments.get(0)) && "sh".equals(segments.get(2));
    }

    public static boolean isPublicNoteUri(Uri uri) {
        return isPublicNoteUrl(uri);
    }

    public static boolean matches(Uri uri) {
        return isPublicNoteUrl(uri);
    }

    public static boolean h(Uri uri) {
        return isPublicNoteUrl(uri);
    }

    /** The parts of a public note link; null for any other uri. */
    public static PublicNoteUrl parse(Uri uri) {
        if (!isPublicNoteUrl(uri)) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        return new PublicNoteUrl(uri, segments.get(1), segments.get(3), segments.get(4));
    }

    public static PublicNoteUrl fromUri(Uri uri) {
        return parse(uri);
    }

    public Uri getOriginalUri() {
        return originalUri;
    }

    public String getShardId() {
        return shardId;
    }

    public String getNoteGuid() {
        return noteGuid;
    }

    public String getGuid() {
        return noteGuid;
    }

    public String getShareKey() {
        return shareKey;
    }

    public String getNoteKey() {
        return shareKey;
    }

    /** The note store of the note's shard: {@code https://<host>/shard/<shard id>/notestore}. */
    public Uri getShardUri() {
        return new Uri.Builder().scheme(originalUri.getScheme()).encodedAuthority(originalUri.getEncodedAuthority())
                .appendPath("shard").appendPath(shardId).appendPath("notestore").build();
    }

    public Uri getNoteStoreUrl() {
        return getShardUri();
    }
}
