/*
 * Recognises and converts the URL shapes that point at a note: view links whose path reads view,
 * user id, shard id, guid; public shard links of the form shard/<shard>/nl/<user>/<guid>; redirect
 * links with an /l/ path; and whatever PublicNoteUrl accepts. The is* predicates classify a Uri,
 * getNoteGuid and getNoteLinkInfo pick fields out by segment position after classifying, and the
 * build* methods go the other way. Only resolveRedirectUri makes a network call, so
 * getNoteLinkInfo must run off the main thread when given a redirect link.
 */
package com.evernote.publicinterface;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.constants.Constants;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils2;

import java.util.List;
import java.util.StringTokenizer;

import com.evernote.android.multishotcamera.util.IoUtil;
import logging2.Logger2;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class EvernoteLinks {
    public static final int DEFAULT_CODE = 0;
    protected static final Logger2 LOG = Logger2.forTag(EvernoteLinks.class.getSimpleName());

    /**
     * A link that has not been parsed keeps only rawUrl, with userId 0 and the rest null. A parsed
     * one has guid, shard, note store URL and user id but no rawUrl. resolvedUrl is the only field
     * that can change after construction.
     */
    public static class NoteLinkInfo {
        public final String guid;
        public final String rawUrl;
        public String resolvedUrl;
        public final String shardId;
        public final String url;
        public final int userId;

        public NoteLinkInfo(String rawUrl) {
            this.rawUrl = rawUrl;
            this.guid = null;
            this.shardId = null;
            this.url = null;
            this.userId = 0;
            this.resolvedUrl = null;
        }

        public NoteLinkInfo(String guid, String shardId, String url, int userId) {
            this.guid = guid;
            this.shardId = shardId;
            this.url = url;
            this.userId = userId;
            this.rawUrl = null;
            this.resolvedUrl = null;
        }
    }

    public static boolean containsShardLink(CharSequence charSequence) {
        String text = charSequence.toString();
        StringTokenizer stringTokenizer = new StringTokenizer(text, "\n\t ", false);
        while (stringTokenizer.hasMoreElements()) {
            String token = (String) stringTokenizer.nextElement();
            int indexOf = token.indexOf("https://");
            if (indexOf != -1) {
                Uri parse = Uri.parse(token.substring(indexOf));
                int size = parse.getPathSegments().size();
                if (size == 5 && "shard".equalsIgnoreCase(parse.getPathSegments().get(0)) && "nl".equalsIgnoreCase(parse.getPathSegments().get(2))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns a view link into a public note URL on the account's web host. It returns null when the
     * link is not a view link, is malformed, or anything throws.
     */
    public static String convertToPublicUrl(Account2 account, String url) {
        String prefix;
        try {
            Uri parse = Uri.parse(url);
            if (url.startsWith("evernote:///view")) {
                List<String> pathSegments = parse.getPathSegments();
                if (pathSegments.size() >= 4) {
                    String userId = pathSegments.get(1);
                    String shardId = pathSegments.get(2);
                    String noteGuid = pathSegments.get(3);
                    if (!StringUtils2.isEmpty(noteGuid) && !StringUtils2.isEmpty(userId) && !StringUtils2.isEmpty(shardId)) {
                        String webPrefixUrl = account.getAccountInfo().getWebPrefixUrl();
                        int indexOf = webPrefixUrl.indexOf("shard");
                        if (indexOf != -1) {
                            prefix = webPrefixUrl.substring(0, indexOf) + "shard/" + shardId + "/";
                        } else {
                            prefix = webPrefixUrl;
                        }
                        return buildPublicUrl(noteGuid, userId, prefix);
                    }
                    LOG.error("cannot convert evernote link, invalid url", null);
                    return null;
                }
                LOG.error("cannot convert evernote link too few segments:" + url, null);
            }
            return null;
        } catch (Throwable th) {
            LOG.error("convertEvernoteNoteLinkToPublicUrl", th);
            return null;
        }
    }

    /**
     * No separator is inserted before nl/, so the prefix needs its own trailing slash.
     */
    public static String buildPublicUrl(String noteGuid, String userId, String prefix) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append("nl/");
        sb.append(userId);
        sb.append("/");
        sb.append(noteGuid);
        sb.append("/");
        return sb.toString();
    }

    @NonNull
    public static Uri buildNoteViewUriForAccount(Account2 account, String noteGuid, String extraPath) {
        return buildNoteViewUri(noteGuid, extraPath, Integer.toString(account.getUserId()), account.getAccountInfo().getShardId());
    }

    @NonNull
    public static Uri buildNoteViewUri(String noteGuid, String extraPath, String userId, String shardId) {
        Uri uri = ProviderContract.BASE_URI.buildUpon().appendEncodedPath("view").appendPath(userId).appendPath(shardId)
                .appendEncodedPath(noteGuid).appendEncodedPath(noteGuid).build();
        if (!StringUtils2.isEmpty(extraPath)) {
            uri = uri.buildUpon().appendEncodedPath(extraPath).build();
        }
        // Appending an empty segment leaves the URI ending in a slash after the last real segment.
        return uri.buildUpon().appendPath("").build();
    }

    /**
     * The view-link test runs first because it accepts any https URL whose first segment is view.
     * A public shard link keeps the guid at index 4, after shard, the shard id, nl and the user
     * id.
     */
    @Nullable
    public static String getNoteGuid(Uri uri) {
        if (isEvernoteNoteLinkingUri(uri)) {
            return uri.getPathSegments().get(3);
        }
        if (PublicNoteUrl.isPublicNoteUrl(uri)) {
            return PublicNoteUrl.parse(uri).getNoteGuid();
        }
        if (isPublicShardNoteUri(uri)) {
            return uri.getPathSegments().get(4);
        }
        return null;
    }

    @Nullable
    public static NoteLinkInfo getNoteLinkInfo(Account2 account, Uri uri) {
        AccountInfo2 accountInfo = account.getAccountInfo();
        if (isEvernoteNoteLinkingUri(uri)) {
            List<String> pathSegments = uri.getPathSegments();
            int parseInt;
            try {
                parseInt = Integer.parseInt(pathSegments.get(1));
            } catch (NumberFormatException e) {
                LOG.error("getNoteLinkInfo: invalid user id in url:" + uri, e);
                return null;
            }
            return new NoteLinkInfo(pathSegments.get(3), pathSegments.get(2), accountInfo.getAccountId() == parseInt ? accountInfo.getNoteStoreUrl() : Uri.parse(accountInfo.getServiceUrl()).buildUpon().appendPath("shard").appendPath(pathSegments.get(2)).appendPath("notestore").build().toString(), parseInt);
        } else if (isPublicShardNoteUri(uri)) {
            List<String> shardSegments = uri.getPathSegments();
            return new NoteLinkInfo(shardSegments.get(4), shardSegments.get(1), uri.buildUpon().path(shardSegments.get(0)).appendPath(shardSegments.get(1)).appendPath("notestore").build().toString(), Integer.parseInt(shardSegments.get(3)));
        } else if (PublicNoteUrl.isPublicNoteUrl(uri)) {
            PublicNoteUrl publicUrl = PublicNoteUrl.parse(uri);
            // No user id is taken from a public note URL here, so the account's id is used.
            return new NoteLinkInfo(publicUrl.getNoteGuid(), publicUrl.getShardId(), publicUrl.getNoteStoreUrl().toString(), accountInfo.getAccountId());
        } else if (isLinkRedirectUri(uri)) {
            // This blocks on a network call. The resolved link is followed only when it is a
            // public note URL; otherwise the method falls through to null.
            Uri resolvedUri = resolveRedirectUri(uri);
            if (PublicNoteUrl.isPublicNoteUrl(resolvedUri)) {
                return getNoteLinkInfo(account, resolvedUri);
            }
        }
        return null;
    }

    /**
     * Null input and hosts that Constants.isEvernoteHost rejects are returned unchanged. Otherwise
     * it sends a HEAD request and returns the URL of the last request OkHttp made, which is the
     * final target after any redirects the client followed. A non-success status or any exception
     * gives null.
     */
    @Nullable
    @WorkerThread
    public static Uri resolveRedirectUri(Uri uri) {
        if (uri != null) {
            String host = Constants.HOST;
            if (Constants.isEvernoteHost(uri.getHost())) {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(uri.toString());
                ResponseBody responseBody = null;
                requestBuilder.method("HEAD", null);
                Request request = requestBuilder.build();
                try {
                    try {
                        Response response = AccountUtils.httpClient().newCall(request).execute();
                        responseBody = response.body();
                        if (response.isSuccessful()) {
                            return Uri.parse(response.request().url().toString());
                        }
                        throw new TTransportException("HTTP Response code: " + response.code());
                    } catch (Exception e) {
                        LOG.info("Failure trying to request url: " + request.url() + " : " + e.getMessage(), e);
                        return null;
                    }
                } finally {
                    // The response body is closed whether the request succeeded, failed or threw.
                    IoUtil.close(responseBody);
                }
            }
        }
        return uri;
    }

    public static boolean isEvernoteNoteLinkingUri(@Nullable Uri uri) {
        int size;
        if (uri != null) {
            LOG.info("isEvernoteNoteLinkingUri()::uri=" + uri + "\n EvernoteContract.AUTHORITY_URI:" + ProviderContract.AUTHORITY_URI, null);
            // Any https URL passes the prefix test, so the path shape decides: more than three
            // segments with view first, as in /view/123/s1/guid.
            if ((uri.toString().startsWith(ProviderContract.BASE_URI.toString()) || uri.toString().startsWith(ProviderContract.OFFICIAL_BASE_URI.toString()) || uri.toString().startsWith("https://")) && (size = uri.getPathSegments().size()) > 3 && "view".equalsIgnoreCase(uri.getPathSegments().get(0))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the same test as isEvernoteNoteLinkingUri to a string. An empty string or any parse
     * failure gives false.
     */
    public static boolean isEvernoteNoteLinkingString(@Nullable String url) {
        int size;
        if (!StringUtils2.isEmpty(url)) {
            StringBuilder message = new StringBuilder("isEvernoteNoteLinkingUri()::uri=");
            message.append(url);
            message.append("\n EvernoteContract.AUTHORITY_URI:");
            message.append(ProviderContract.AUTHORITY_URI);
            LOG.info(message.toString(), null);
            try {
                if ((url.startsWith(ProviderContract.BASE_URI.toString()) || url.startsWith(ProviderContract.OFFICIAL_BASE_URI.toString()) || url.startsWith("https://")) && (size = Uri.parse(url).getPathSegments().size()) > 3 && "view".equalsIgnoreCase(Uri.parse(url).getPathSegments().get(0))) {
                    return true;
                }
            } catch (Exception unused) {
                return false;
            }
        }
        return false;
    }

    public static boolean isSupportedNoteUri(Uri uri) {
        // kdocs.cn links are excluded even when their path matches a note link
        if ((isEvernoteNoteLinkingUri(uri) || PublicNoteUrl.isPublicNoteUrl(uri) || isLinkRedirectUri(uri) || isPublicShardNoteUri(uri))
                && !(uri != null && "kdocs.cn".equals(uri.getHost()))) {
            return true;
        }
        return false;
    }

    public static boolean isLinkRedirectUri(Uri uri) {
        return uri != null && uri.toString().matches(".+//[^/]+/l/.*");
    }

    public static boolean isPublicShardNoteUri(Uri uri) {
        return uri != null && uri.toString().matches(".+//[^/]+/shard/s.*/nl/\\d+/.*");
    }
}
