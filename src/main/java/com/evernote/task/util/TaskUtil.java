package com.evernote.task.util;

import com.evernote.util.AccountUtils;

/**
 * Base URL of the service calls ("/third/...", "/shard/..."): the service URL of the current account.
 */
public final class TaskUtil {

    private TaskUtil() {
    }

    public static String getBaseUrl() {
        return AccountUtils.accountManager().getAccount().getInfo().getServiceUrl();
    }

    /** The note store URL of a shard of the current account's service (".../shard/<shardId>/notestore"). */
    public static String format(String shardId) {
        return getBaseUrl() + "/shard/" + shardId + "/notestore";
    }
}
