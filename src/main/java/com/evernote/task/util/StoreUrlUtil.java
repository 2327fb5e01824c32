package com.evernote.task.util;

import android.text.TextUtils;

/**
 * The note store URL that opens a note of another user's shard ("NOTE_STOREURL" extra).
 */
public final class StoreUrlUtil {

    private StoreUrlUtil() {
    }

    /** The note store URL of the shard, on the current account's service. */
    public static String getStoreUrl(String shardId) {
        return ShardUrlUtils.noteStoreUrl(shardId);
    }

    /**
     * A value that is already a URL is kept; any other non-empty value is taken as a shard id and
     * turned into that shard's note store URL. An empty value stays empty.
     */
    public static String normalize(String shardIdOrUrl) {
        if (TextUtils.isEmpty(shardIdOrUrl)) {
            return "";
        }
        if (shardIdOrUrl.startsWith("http://") || shardIdOrUrl.startsWith("https://")) {
            return shardIdOrUrl;
        }
        return getStoreUrl(shardIdOrUrl);
    }
}
