/*
 * Lazily loads the two raw image resources listed in resourceIds and keeps each in the static
 * cache slot with the same index. getDraftResource wraps a cached image as a PNG DraftResource. An
 * index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
 */
package com.evernote.clipper;

import android.content.Context;

import com.evernote.note.composer.draft.DraftResource;
import com.obnevio.R;

public class ClipperImages {

    private static final int[] resourceIds = new int[]{
            R.raw.ic_clipping,
            R.raw.ic_clip_error
    };
    private static final JsAction.JsEventAction[] cache = new JsAction.JsEventAction[2];

    public static DraftResource getDraftResource(Context context, int imageId) {
        JsAction.JsEventAction image = getCachedImage(context, imageId);
        return new DraftResource(image.data, image.hash, "image/png", image.length);
    }

    public static JsAction.JsEventAction getCachedImage(Context context, int cacheIndex) {
        if (cache[cacheIndex] == null) {
            cache[cacheIndex] = JsAction.loadImage(context, resourceIds[cacheIndex]);
        }
        return cache[cacheIndex];
    }
}
