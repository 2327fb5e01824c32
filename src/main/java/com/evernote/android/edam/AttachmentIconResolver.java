package com.evernote.android.edam;

import android.content.Context;

import com.evernote.util.MimeTypeResolver;
import com.obnevio.R;

import logging2.Logger2;

import html.ResourceRenderer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class looks up the attachment icon to display for a resource as well
 * as the attachment title and description.
 */
public class AttachmentIconResolver implements ResourceRenderer {

    private Context context;

    static {
        // Creates a logger for this class; the result is not kept.
        Logger2.forTag(AttachmentIconResolver.class.getSimpleName());
    }

    /**
     * Group 1 keeps everything after the first dash. For example, "rec-2-talk.m4a" gives
     * "2-talk.m4a". At least one non-dash character must come before that dash.
     */
    private static String filenamePattern = "[^-]+-(.+)";
    private Pattern pattern = null;

    public AttachmentIconResolver(Context context) {
        this.context = context;
        pattern = Pattern.compile(filenamePattern);
    }

    /**
     * Returns the URI for the preview icon for a resource with the specified MIME type
     */
    public static String getPreviewIconUri(String mime, boolean isInk) {

        // A null or empty MIME type skips every check and gets the open icon.
        if (mime != null && mime.length() > 0) {
            if (mime.toLowerCase().startsWith("audio")) {
                return "content://com.obnevio.yinxiangprovider/playicon";
            }

            // Audio and video share one play icon here, while getAttachmentIconUri gives them
            // separate icons.
            if (mime.toLowerCase().startsWith("video")) {
                return "content://com.obnevio.yinxiangprovider/playicon";
            }

            // The edit icon needs both the ink flag and an editable MIME type. Otherwise the open
            // icon is used.
            if (isInk && MimeTypeResolver.isEditable(null, mime)) {
                return "content://com.obnevio.yinxiangprovider/editicon";
            }
        }

        return "content://com.obnevio.yinxiangprovider/openicon";
    }

    /**
     * Returns the URI for the attachment icon for the specified MIME type
     */
    public static String getAttachmentIconUri(String mime) {
        if (mime != null && mime.length() > 0) {
            if (mime.toLowerCase().startsWith("audio")) {
                return "content://com.obnevio.yinxiangprovider/audioicon";
            }

            if (mime.toLowerCase().startsWith("video")) {
                return "content://com.obnevio.yinxiangprovider/videoicon";
            }

            if (mime.toLowerCase().startsWith("en-todo/checked")) {
                return "content://com.obnevio.yinxiangprovider/checkboxicon_checked";
            }

            if (mime.toLowerCase().startsWith("en-todo/unchecked")) {
                return "content://com.obnevio.yinxiangprovider/checkboxicon_unchecked";
            }

            // The archive check receives the MIME type exactly as given, not lower-cased.
            if (MimeTypeResolver.isArchive(mime)) {
                return "content://com.obnevio.yinxiangprovider/archiveicon";
            }
        }

        return "content://com.obnevio.yinxiangprovider/attachmenticon";
    }

    /**
     * This method returns a title and description for an attachment
     * based on the resource MIME type and file name. The returned
     * array contains:
     * <ul>
     * <li>1) The title to use for the attachment</li>
     * <li>2) The description to use for the attachment, if the MIME type is not empty</li>
     * </ul>
     *
     * @param mime the MIME type of the resource the attachment is for
     * @param filename the filename of the resource the attachment is for
     * @param alternate  the alternate text for the resource
     */
    public String[] getTitleAndDescription(String mime, String filename, String alternate) {
        // Only null is tested, so an empty alternate text still replaces the filename.
        String title = filename;

        //
        // Prefer the alternate text as the title when present.
        //
        if (alternate != null) {
            title = alternate;
        }

        if (mime != null && mime.length() > 0) {
            if (mime.toLowerCase().startsWith("audio") ||
                mime.toLowerCase().startsWith("video")) {
                //
                // Extract a nicer title, dropping everything up to the first dash.
                //
                Matcher m = pattern.matcher(title != null ? title : "");
                // A title with no usable dash is kept unchanged.
                if (m.find()) {
                    title = m.group(1);
                }

                  if (mime.toLowerCase().startsWith("audio")) {
                      return new String[]{title, context.getResources().getString(R.string.audio_clip)};
                  } else {
                      return new String[]{title, context.getResources().getString(R.string.video_clip)};
                  }

            } else {
                  return new String[]{title, context.getResources().getString(R.string.attachment_desc)};
            }
        }


        // With a null or empty MIME type the array has length 1, so callers must not assume a
        // description is present.
        return new String[]{title};  // just the title
    }
}
