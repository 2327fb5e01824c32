/*
 * Clip helpers that detect URLs by substring, spot picture clips among InfoProvider records, and
 * turn a description into an img tag for its first media URL.
 */
package com.evernote.clipper;

import android.text.TextUtils;
import android.util.Patterns;

import logging2.Logger2;

import app.helper.ValueBuilders;

import java.util.regex.Matcher;

public class TwitterClipUtils {
    protected static final Logger2 log;

    static {
        String simpleName = TwitterClipUtils.class.getSimpleName();
        log = Logger2.forTag(simpleName);
    }

    public static String extractImageUrl(String description) {
        if (description == null) {
            return "";
        }
        String imageUrl = null;

        // Scans the URLs found by Patterns.WEB_URL from left to right and keeps the first one
        // containing the media path. With no match the description comes back unchanged, and a
        // null description gives the empty string.
        Matcher m = Patterns.WEB_URL.matcher(description);
        while (m.find()) {
            String url = m.group();
            if (url.contains("twimg.com/media")) {
                imageUrl = url;
                break;
            }
        }
        return imageUrl != null ? ClipUtils.buildImgTag(imageUrl) : description;
    }

    public static boolean isTwitterUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("twitter.com");
    }

    public static boolean isTwitterPicClip(ClipRecord job) {
        boolean result = false;

        if (job instanceof InfoProvider) {
            String address = ((InfoProvider) job).url;
            result = !TextUtils.isEmpty(address) && (address.contains("pic.twitter.com"));
        }
        return result;
    }

}
