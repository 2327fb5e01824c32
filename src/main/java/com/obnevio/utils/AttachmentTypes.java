package com.obnevio.utils;

import android.webkit.MimeTypeMap;

import com.evernote.util.MimeTypeResolver;

import java.util.List;
import java.util.Locale;

/**
 * The kinds of attachment a note holds, as one bit each in a mask (the note_mime_types column of
 * the snippets table).
 */
public final class AttachmentTypes {

    public static final long IMAGE = 1L;
    public static final long AUDIO = 1L << 1;
    public static final long VIDEO = 1L << 2;
    public static final long PDF = 1L << 3;
    public static final long ARCHIVE = 1L << 4;
    public static final long OTHER = 1L << 5;

    private AttachmentTypes() {
    }

    /** The mask of the kinds of the attachments, each given by its file name or, lacking one, its MIME type. */
    public static long toMask(List<String> namesOrMimes) {
        long mask = 0L;
        for (String item : namesOrMimes) {
            mask |= kindOf(item);
        }
        return mask;
    }

    private static long kindOf(String nameOrMime) {
        String mime = nameOrMime;
        if (nameOrMime != null && nameOrMime.indexOf('/') < 0) {
            String extension = MimeTypeResolver.getExtension(nameOrMime);
            mime = extension == null ? null
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        }
        if (MimeTypeResolver.isImage(mime)) {
            return IMAGE;
        } else if (MimeTypeResolver.isAudio(mime)) {
            return AUDIO;
        } else if (MimeTypeResolver.isVideo(mime)) {
            return VIDEO;
        } else if (MimeTypeResolver.isPdf(mime)) {
            return PDF;
        } else if (MimeTypeResolver.isArchive(mime)) {
            return ARCHIVE;
        }
        return OTHER;
    }
}
