package com.evernote.task.util;

/**
 * URLs of one shard of the service, built on the current account's service URL (TaskUtil): the note
 * store ("<service>/shard/<shardId>/notestore") and the web prefix ("<service>/shard/<shardId>/").
 */
public final class ShardUrlUtils {

    private ShardUrlUtils() {
    }

    public static String webPrefixUrl(String shardId) {
        return TaskUtil.getBaseUrl() + "/shard/" + shardId + "/";
    }

    public static String noteStoreUrl(String shardId) {
        return webPrefixUrl(shardId) + "notestore";
    }
}
