/*
 * Turns an incoming share intent into a list of SharedItem pairs of uri and mime type, and offers
 * small helpers for parcelable extras with defaults and for matching an intent's target class.
 * getShareUris tries its sources in a fixed order and moves on only while the list is still empty,
 * so the first source that yields anything wins. An intent carrying a non-empty local-only string
 * list skips that chain and is handled by getMorphOptions. Mime types come from MimeTypeResolver,
 * with an explicit attachment mime extra or the clip description taking part where the code
 * provides for them.
 */
package com.evernote.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.ui.helper.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import logging2.Logger2;

public class IntentUris {

    public static final int DEFAULT_FLAGS = 0;
    
    protected static final Logger2 LOG = Logger2.forTag(IntentUris.class.getSimpleName());

    /**
     * Extracts URIs from the Intent and matches them with their mime types. Uris are taken from the
     * ClipData, then from the EXTRA_STREAM list, then from the intent data and finally from a single
     * EXTRA_STREAM uri.
     *
     * @param intent  The intent containing Uri information
     * @return A list of SharedItems containing the uri and mime type of each item
     */
    public static List<IntentUris.SharedItem> getShareUris(Intent intent) {
        // Every source below adds nothing when this context is null, so a null application context
        // yields an empty list.
        final Context context = Evernote.getAppContext();
        final ArrayList<IntentUris.SharedItem> result = new ArrayList<IntentUris.SharedItem>();

        // try to find uris to work with
        if (intent != null) {
            List<String> localOnly = intent.getStringArrayListExtra(Intent.EXTRA_LOCAL_ONLY);
            // A non-empty string list under EXTRA_LOCAL_ONLY sends the intent to getMorphOptions,
            // and its result is returned even when empty.
            if (!CollectionUtil.isCollectionEmpty(localOnly)) {
                return getMorphOptions(intent);
            }
        }

        int sdkVersion = CrashReporter.sdkVersion;
        appendUrisFromClipData(context, result, intent);

        // Each later source runs only while result is still empty, so ClipData items take
        // precedence over the EXTRA_STREAM list, then the data uri, then a single stream uri.
        if (result.isEmpty()) {
            appendUrisFromExtra(context, result, intent);
        }

        if (result.isEmpty()) {
            LOG.info("****** getUriAndMimes(): No files attached from lists.", null);
            if (intent != null) {
                Uri uri = intent.getData();
                final String intentMimeType = intent != null ? intent.getType() : null;
                // A null data uri adds nothing; the intent's own type is handed to the resolver
                // along with it.
                addUriWithMimeType(context, result, intentMimeType, uri);
            }
        }

        if (result.isEmpty()) {
            LOG.info("****** getUriAndMimes(): Intent.getData() is null, extracting from stream.", null);
            if (intent != null && context != null) {
                Uri uri;
                // Only ACTION_SEND reads a single EXTRA_STREAM uri; any other action leaves uri
                // null, so nothing is added.
                if (Intent.ACTION_SEND.equals(intent.getAction())) {
                    uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                } else {
                    uri = null;
                }
                final String intentMimeType = intent != null ? intent.getType() : null;
                addUriWithMimeType(context, result, intentMimeType, uri);
            }
        }

        return result;
    }

    /**
     * Expects a non-null intent, as getShareUris checks before calling; it accepts the same two
     * actions as getUrisFromExtra.
     */
    private static List<SharedItem> getMorphOptions(@Nullable Intent intent) {
        final Context context = Evernote.getAppContext();
        // local only intents: take the EXTRA_STREAM list, honouring an explicit attachment mime type
        ArrayList<IntentUris.SharedItem> list = new ArrayList<>();
        if (context != null) {
            String action = intent.getAction();
            List<Uri> uri = null;
            if (intent.hasExtra(Intent.EXTRA_STREAM)
                    && (Intent.ACTION_SEND_MULTIPLE.equals(action)
                    || "com.obnevio.action.CREATE_NEW_NOTE".equals(action))) {
                uri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                // A non-empty ATTACHMENT_MIME extra becomes the mime type of every uri in the
                // list, bypassing the resolver.
                final String attachmentMimeOverride = intent.getStringExtra("ATTACHMENT_MIME");
                if (uri != null) {
                    for (Uri u : uri) {
                        SharedItem shareItem = new SharedItem();
                        shareItem.uri = u;

                        if (StringUtils2.isEmpty(attachmentMimeOverride)) {
                            shareItem.mimeType = MimeTypeResolver.getMimeType(null, intent.getType(), u, context);
                        } else {
                            shareItem.mimeType = attachmentMimeOverride;
                        }
                        list.add(shareItem);
                    }
                }

            }
        }
        return list;
    }


    /**
     * This extracts potential URIs from the EXTRA_STREAM field of the Intent.
     */
    private static void appendUrisFromExtra(@Nullable Context context, ArrayList<IntentUris.SharedItem> result, @Nullable Intent intent) {
        final List<Uri> urisFromExtra = getUrisFromExtra(context, intent);

        // Null when the intent or context is missing or when the extra and action do not match;
        // intent is non-null whenever this list exists.
        if (urisFromExtra != null) {
            for (Uri u : urisFromExtra) {
                IntentUris.SharedItem shareItem = new IntentUris.SharedItem();
                shareItem.uri = u;
                shareItem.mimeType = MimeTypeResolver.getMimeType(null, intent.getType(), u, context);
                result.add(shareItem);
            }
        }
    }


    /**
     * This extracts potential URIs from the ClipData field of an Intent.
     */
    private static void appendUrisFromClipData(@Nullable Context context, ArrayList<IntentUris.SharedItem> result, @Nullable Intent intent) {
        final ArrayList<IntentUris.SharedItem> extractedUris = getUrisFromClipData(context, intent);


        if (extractedUris != null) {
            result.addAll(extractedUris);
        }


    }

    @Nullable
    private static ArrayList<IntentUris.SharedItem> getUrisFromClipData(@Nullable Context context, @Nullable Intent intent) {
        // Null for a missing intent or context; an empty list when there is no ClipData or it
        // holds no items.
        if (intent == null || context == null) {
            return null;
        }

        ArrayList<IntentUris.SharedItem> sharedItems = new ArrayList<>();

        final ClipData clipData = intent.getClipData();
        if (clipData != null && clipData.getItemCount() > 0) {
            LOG.debug("appendUrisFromClipData(): Extracted clip data with item count:" + clipData.getItemCount(), null);


            final ClipDescription clipDescription = clipData.getDescription();
            for (int index = 0; index < clipData.getItemCount(); index++) {
                IntentUris.SharedItem shareItem = new IntentUris.SharedItem();

                final Uri uri = clipData.getItemAt(index).getUri();
                shareItem.uri = uri;


                // mimeType is still null at this point, so the resolver receives null as its first
                // argument along with the intent type and the item's uri.
                shareItem.mimeType = MimeTypeResolver.getMimeType(shareItem.mimeType, intent.getType(), uri, context);
                // Falls back to the description's mime type at the same index only when the
                // resolver gave null or empty and the description has that many entries. Example:
                // three items with one description entry leave items 1 and 2 with the resolver's
                // empty result.
                if (TextUtils.isEmpty(shareItem.mimeType) && clipDescription != null && index < clipDescription.getMimeTypeCount()) {
                    shareItem.mimeType = clipDescription.getMimeType(index);
                }

                sharedItems.add(shareItem);
            }
        }

        return sharedItems;
    }


    @Nullable
    private static List<Uri> getUrisFromExtra(@Nullable Context context, @Nullable Intent intent) {
        if (intent == null || context == null) {
            return null;
        }
        String action = intent.getAction();
        List<Uri> uri = null;
        // Both conditions are needed: an EXTRA_STREAM extra and either ACTION_SEND_MULTIPLE or the
        // app-specific create-note action.
        if (intent.hasExtra(Intent.EXTRA_STREAM)
                && (Intent.ACTION_SEND_MULTIPLE.equals(action)
                || "com.obnevio.action.CREATE_NEW_NOTE".equals(action))) {
            uri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }
        return uri;
    }

    private static void addUriWithMimeType(Context context, List<SharedItem> result, @Nullable String intentMimeType, @Nullable Uri uri) {
        if (uri == null || context == null || result == null) {
            return;
        }

        LOG.info("****** getUriAndMimes(): Intent received to share uri: " + uri, null);
        SharedItem shareItem = new SharedItem();
        shareItem.uri = uri;


        // this value is overwritten right below
        if (shareItem.mimeType == null) {
            Runnable runnable = DisplayUtils.EMPTY_RUNNABLE;
            shareItem.mimeType = Evernote.getAppContext().getContentResolver().getType(uri);
        }
        // The stored mime type is whatever getMimeTypeForUri returns for the intent type and uri.
        shareItem.mimeType = MimeTypeResolver.getMimeTypeForUri(intentMimeType, uri, context);
        result.add(shareItem);
    }

    /**
     * Mutable holder filled field by field by the methods above; neither field is checked.
     */
    public static class SharedItem {
        public String mimeType;
        public Uri uri;
    }

    @NonNull
    public static <T extends Parcelable> T getParcelableExtra(Intent intent, String name, @NonNull T defaultValue) {
        // With no extras bundle the default is returned without any lookup.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return defaultValue;
        }
        return getParcelableOrDefault(bundle, name, defaultValue);
    }

    @NonNull
    public static <T extends Parcelable> T getParcelableOrDefault(Bundle bundle, String name, @NonNull T defValue) {
        // bundle must be non-null. getParcelableExtra passes getExtras() only when it is
        // non-null.
        Parcelable res = bundle.getParcelable(name);
        if (res != null) {
            defValue = (T) res;
        } else {
            // With no stored value a null default fails here with NullPointerException instead of
            // being returned.
            Objects.requireNonNull(defValue);
        }
        return defValue;
    }

    public static boolean isIntentForClass(@Nullable Intent intent, Class<?> clazz) {
        if (intent == null) {
            LOG.warn("isIntentClassEqualToClass - the intent param is null; returning false", null);
            return false;
        }

        // get the component the intent targets
        final ComponentName componentName = intent.getComponent();
        // An intent without an explicit component never matches; otherwise only the fully
        // qualified class name is compared, not the package.
        if (componentName == null) {
            LOG.warn("isIntentClassEqualToClass - intent.getComponent() returned null; returning false", null);
            return false;
        }

        // compare the clazz param className with the class contained in the intent
        return TextUtils.equals(componentName.getClassName(), clazz.getName());
    }
}
