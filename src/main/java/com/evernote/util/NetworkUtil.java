package com.evernote.util;

import java.util.HashMap;
import java.util.Map;

import device.DeviceInfo;

/** Network helpers of the service calls. */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /** The HTTP headers of a thrift call. */
    public static final class Headers {

        private Headers() {
        }

        /** The headers every call to the service carries: the app's user agent (DeviceInfo.getUserAgent). */
        public static Map<String, String> defaults() {
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", DeviceInfo.getUserAgent());
            return headers;
        }
    }
}
