/*
 * Creates the built-in illustrations lazily and keeps them for reuse, and wraps them as PNG draft
 * resources.
 */
package com.evernote.clipper;

import android.content.Context;

import com.evernote.note.composer.draft.DraftResource;
import com.obnevio.R;

public class IllustrationCache {
  /**
   * Index 0 is the clipping image and index 1 is the error image, and callers pass these indices
   * as idx.
   */
  private static final int[] resourceIds = { R.raw.ic_clipping, R.raw.ic_clip_error };

  private static final ClipIllustrations.Illustration[] cache =
      new ClipIllustrations.Illustration[resourceIds.length];

  public static ClipIllustrations.Illustration getIllustration(Context context, int idx) {
    // If creation failed and returned null, the slot stays empty and is tried again on the next
    // call.
    if (cache[idx] == null) {
      cache[idx] = ClipIllustrations.createIllustration(context, resourceIds[idx]);
    }
    return cache[idx];
  }

  public static DraftResource getDraftResource(Context context, int idx) {
    ClipIllustrations.Illustration thumbnail = getIllustration(context, idx);
    return new DraftResource(thumbnail.uri, thumbnail.data, "image/png", thumbnail.size);
  }
}
