/*
 * Static helpers for sync. They name compression types and connection states, parse a compression
 * name, join four strings, log a builder after appending a boolean, and store the active user's id
 * in a map.
 */
package app.sync;

import com.evernote.util.AccountUtils;

import java.util.HashMap;
import java.util.Map;

import logging2.Logger2;

public final class SyncUtils {

    public static String compressionName(int type) {

        switch (type) {
            case 1:
                return "NONE";
            case 2:
                return "GZIP";
        }
        // Any type other than 1 or 2 ends here, and throw null raises a NullPointerException.
        throw null;
    }

    public static String connectionStateName(int state) {

        // States 1 to 4 map to names; any other value yields the literal text "null", not a null
        // reference.
        return state == 1
                ? "Disconnected"
                : (state == 2
                ? "Connecting"
                : (state == 3
                ? "Authenticating" : (state == 4
                ? "Connected" : "null")));
    }

    public static int parseCompressionType(String name) {

        // The match ignores case, so "gzip" gives 2; null or any other name gives 1.
        return "GZIP".equalsIgnoreCase(name) ? 2 : 1;
    }

    public static String joinStrings(int capacity, String first, String second, String third, String fourth) {
        return (new StringBuilder(capacity)).append(first).append(second).append(third).append(fourth).toString();
    }

    public static void logAppended(
            StringBuilder builder,
            boolean value,
            Logger2 logger,
            Throwable error
    ) {

        builder.append(value);
        logger.debug(builder.toString(), error);
    }

    public static void putUserId(Map map, String key) {

        // The active account's user id is stored as text through String.valueOf, replacing any
        // value already held under the key.
        map.put(key, String.valueOf(AccountUtils.accountManager().getActiveAccount().getUserId()));
    }
}
