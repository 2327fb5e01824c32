/*
 * Helpers for taking URLs apart: they parse query strings into ordered key-value maps, test
 * whether a string or query value is a web URL, rebuild a URL without chosen parameters, and add a
 * missing http scheme. getQueryParams does all the parsing. getQueryParamsFromUrl,
 * getQueryParamsSafely, removeQueryParams and urlContainsQueryParam build on it.
 * urlContainsQueryParam and queryParamContainsValidUrl log and return false on empty input or on
 * an exception.
 */
package com.evernote.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.Nullable;

import logging2.Logger2;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class UrlUtils {
    public static final int DEFAULT_FLAGS = 0;
    protected static final Logger2 log = Logger2.forClass(UrlUtils.class);

    /**
     * Returns the text after the first occurrence of lineMarker. It returns "" when the input is
     * empty, lacks the marker, or the marker starts at index 0. For example, ("a=b", "=") finds
     * index 1 and gives "b", while ("=b", "=") gives "".
     */
    public static String substringAfter(String inputString, String lineMarker) {
        if (!TextUtils.isEmpty(inputString) && inputString.contains(lineMarker)) {
            int indexOfLineMarker = inputString.indexOf(lineMarker);
            if (indexOfLineMarker <= 0 || lineMarker.length() + indexOfLineMarker > inputString.length()) {
                return "";
            }
            return inputString.substring(indexOfLineMarker + lineMarker.length());
        }
        return "";
    }

    public static Map<String, String> getQueryParamsFromUrl(String urlStr) throws Exception {
        // Passing true means only the URI's encoded query is read, so a URL without a query yields
        // an empty map.
        return getQueryParams(Uri.parse(urlStr), true);
    }

    public static Map<String, String> getQueryParamsSafely(String urlStr) {
        try {
            return getQueryParamsFromUrl(urlStr);
        } catch (Exception e) {
            // Any parse failure, such as a malformed percent escape rejected by URLDecoder,
            // becomes an empty map. Callers cannot tell that apart from a URL with no parameters.
            return new HashMap();
        }
    }

    public static Map<String, String> getQueryParams(Uri uri, boolean fromQueryOnly) throws Exception {
        String query = uri.getEncodedQuery();
        // LinkedHashMap keeps parameters in the order they appeared, so removeQueryParams rebuilds
        // the query in that order. A repeated key keeps its last value in the position of its
        // first occurrence.
        Map<String, String> params = new LinkedHashMap<>();
        if (TextUtils.isEmpty(query)) {
            if (fromQueryOnly) {
                return params;
            }
            // Fall back to everything after the first '?' of the full string
            String url = uri.toString();
            // With no '?', indexOf gives -1 and substring starts at 0. For example, "a=1" is taken
            // whole as the query.
            query = url.substring(url.indexOf("?") + 1);
            if (TextUtils.isEmpty(query)) {
                return params;
            }
        }
        // Pairs without '=', including empty pieces from "&&", are skipped. Only the first '='
        // splits a pair, so "k=a=b" maps k to "a=b". Keys and values are decoded as UTF-8, which
        // also turns '+' into a space.
        for (String pair : query.split("&")) {
            int idx = pair.indexOf("=");
            if (idx == -1) {
                log.debug("getQueryParams - indexOf returned -1; skipping parsing pair = " + pair, null);
            } else {
                params.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
        }
        return params;
    }

    public static boolean isValidUrl(@Nullable String str) {
        // Null and empty strings are rejected before the pattern runs. matches() requires the
        // whole string to be a web URL, not just to contain one.
        return str != null && str.length() != 0 && Patterns.WEB_URL.matcher(str).matches();
    }

    public static boolean queryParamContainsValidUrl(@Nullable Map<String, String> queryParamsMap, @Nullable String queryParamKey) {
        if (queryParamsMap == null || queryParamsMap.isEmpty()) {
            log.warn("queryParamsMapContainsValidUrl - queryParamMap is null or empty; returning false", (Throwable) null);
            return false;
        } else if (TextUtils.isEmpty(queryParamKey)) {
            log.warn("queryParamsMapContainsValidUrl - queryParamKey empty; returning false", (Throwable) null);
            return false;
        } else {
            try {
                // A key that is absent gives null, which isValidUrl rejects.
                return isValidUrl(queryParamsMap.get(queryParamKey));
            } catch (Exception e) {
                log.error("queryParamsMapContainsValidUrl - exception thrown: ", e);
                return false;
            }
        }
    }

    @Nullable
    public static String removeQueryParams(@Nullable String url, @Nullable String... params) {
        if (TextUtils.isEmpty(url)) {
            log.warn("removeQueryParamsFromUrl - url empty; returning null", (Throwable) null);
            return null;
        } else if (params.length == 0) {
            log.warn("removeQueryParamsFromUrl - no query params passed to be removed; returning original url", (Throwable) null);
            return url;
        } else {
            // Using getQueryParamsSafely means an unparsable query is treated like one with no
            // parameters, and the URL is returned unchanged.
            Map<String, String> queryParamMap = getQueryParamsSafely(url);
            if (queryParamMap.size() == 0) {
                log.info("removeQueryParamsFromUrl - url contains no query params; returning original url", (Throwable) null);
                return url;
            }
            Set<String> paramsToRemove = new HashSet<>(Arrays.asList(params));
            Uri origUri = Uri.parse(url);
            Uri.Builder newUriBuilder = new Uri.Builder();
            newUriBuilder.authority(origUri.getAuthority());
            newUriBuilder.scheme(origUri.getScheme());
            newUriBuilder.path(origUri.getPath());
            for (Map.Entry<String, String> keyValuePair : queryParamMap.entrySet()) {
                if (!paramsToRemove.contains(keyValuePair.getKey())) {
                    newUriBuilder.appendQueryParameter(keyValuePair.getKey(), keyValuePair.getValue());
                }
            }
            return newUriBuilder.toString();
        }
    }

    public static String addMissingScheme(String inputUrl) {
        if (StringUtils2.isEmpty(inputUrl)) {
            return inputUrl;
        }
        if (inputUrl.startsWith("://")) {
            return "http" + inputUrl;
        }
        if (inputUrl.startsWith("//")) {
            return "http:" + inputUrl;
        } else if (inputUrl.startsWith("http")) {
            return inputUrl;
        } else if (StringUtils2.isEmpty(null)) {
            return "http://" + inputUrl;
        }
        return inputUrl;
    }

    public static boolean urlContainsQueryParam(@Nullable String url, @Nullable String queryParamKey) {
        if (TextUtils.isEmpty(url)) {
            log.warn("urlContainsQueryParam - url empty; returning false", (Throwable) null);
            return false;
        } else if (TextUtils.isEmpty(queryParamKey)) {
            log.warn("urlContainsQueryParam - queryParamKey empty; returning false", (Throwable) null);
            return false;
        } else {
            try {
                // Matching is exact and runs against the decoded keys of the URI's own query only.
                return getQueryParamsFromUrl(url).containsKey(queryParamKey);
            } catch (Exception e) {
                log.error("urlContainsQueryParam - exception thrown: ", e);
                return false;
            }
        }
    }
}
