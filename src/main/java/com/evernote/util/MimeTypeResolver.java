package com.evernote.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.obnevio.library.types.MimeTypeUtils;

import java.util.Locale;

/**
 * What kind of content an attachment's MIME type names.
 */
public final class MimeTypeResolver {

    private MimeTypeResolver() {
    }

    private static boolean hasPrefix(String mime, String prefix) {
        return mime != null && mime.toLowerCase(Locale.US).startsWith(prefix);
    }

    public static boolean isAudio(String mime) {
        return hasPrefix(mime, "audio/");
    }

    public static boolean isVideo(String mime) {
        return hasPrefix(mime, "video/");
    }

    public static boolean isImage(String mime) {
        return hasPrefix(mime, "image/");
    }

    public static boolean isPdf(String mime) {
        return "application/pdf".equalsIgnoreCase(mime);
    }

    /** zip, rar, 7z, tar and gzip archives. */
    public static boolean isArchive(String mime) {
        if (mime == null) {
            return false;
        }
        switch (mime.toLowerCase(Locale.US)) {
            case "application/zip":
            case "application/x-zip-compressed":
            case "application/x-rar-compressed":
            case "application/vnd.rar":
            case "application/x-7z-compressed":
            case "application/x-tar":
            case "application/gzip":
            case "application/x-gzip":
                return true;
            default:
                return false;
        }
    }

    /**
     * Types whose file the library takes as material (images, documents, audio:
     * MimeTypeUtils.isSupportedType of the type's extension).
     */
    public static boolean isSupported(String mime) {
        String extension = fileType(mime);
        return extension != null && MimeTypeUtils.isSupportedType(extension);
    }

    /** Images and PDFs: the types that can be marked up in the app. */
    public static boolean isEditable(Context context, String mime) {
        return isImage(mime) || isPdf(mime);
    }

    /**
     * The type's usual file extension in capitals, such as "PDF", "DOC" or "DOCX"; null when the
     * type is unknown.
     */
    public static String fileType(String mime) {
        if (mime == null) {
            return null;
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime.toLowerCase(Locale.US));
        return extension == null ? null : extension.toUpperCase(Locale.US);
    }

    public static String fileTypeName(String mime) {
        return fileType(mime);
    }

    /** The extension of a file name, without the dot; null when it has none. */
    public static String getExtension(String fileName) {
        return StringUtils.getFileExtension(fileName);
    }

    /**
     * The MIME type of a shared uri: [known] when the caller has one, else what the uri's provider
     * says, else the one its file extension names, else the sharing intent's type when that is a
     * whole type (no wildcard). Null when none of them gives one.
     */
    public static String getMimeType(String known, String intentType, Uri uri, Context context) {
        if (!TextUtils.isEmpty(known)) {
            return known;
        }
        String mime = null;
        if (uri != null) {
            if (context != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                try {
                    mime = context.getContentResolver().getType(uri);
                } catch (RuntimeException e) {
                    // A provider that refuses the query gives no type; the other sources decide.
                    mime = null;
                }
            }
            if (TextUtils.isEmpty(mime) || mime.contains("*")) {
                String extension = getExtension(uri.getLastPathSegment());
                String fromExtension = TextUtils.isEmpty(extension) ? null
                        : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
                if (!TextUtils.isEmpty(fromExtension)) {
                    mime = fromExtension;
                }
            }
        }
        if ((TextUtils.isEmpty(mime) || mime.contains("*")) && !TextUtils.isEmpty(intentType) && !intentType.contains("*")) {
            mime = intentType;
        }
        return mime;
    }

    /** The MIME type of a uri shared with [intentType], found as getMimeType does with no known type. */
    public static String getMimeTypeForUri(String intentType, Uri uri, Context context) {
        return getMimeType(null, intentType, uri, context);
    }
}
