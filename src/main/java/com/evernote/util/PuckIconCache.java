/*
 * Renders single-glyph icon bitmaps by drawing a string in an icon font through an off-screen
 * TextView. The results are kept in a process-wide LRU cache bounded by bytes. getIconBitmap picks
 * the glyph and font for an ItemType, and renderPuckBitmap looks the bitmap up or draws it. The
 * cache is created lazily on first use.
 */
package com.evernote.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.android.font.EvernoteFont;
import com.evernote.android.room.types.ItemType;
import com.obnevio.R;

@Deprecated
public class PuckIconCache {

    protected static final logging2.Logger2 LOGGER = logging2.Logger2.forClass(PuckIconCache.class);

    /**
     * Created by initCache on first use and shared by all callers.
     */
    private static LruCache<String, Bitmap> bitmapCache = null;


    private static void initCache() {
        if (bitmapCache != null) {
            return;
        }
        // This budget is in bytes; for example, a 256 MB heap gives about 25.6 MB, which the next
        // line caps at 2,097,152.
        int memClass = (int) (Runtime.getRuntime().maxMemory() / 10); //10% of our max memory
        memClass = Math.min(memClass, 1024 * 1024 * 2); //max of 2 MB
        bitmapCache = new LruCache<String, Bitmap>(memClass) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counting bytes here makes the cache limit a byte budget rather than an entry
                // count, and a null bitmap costs nothing.
                return bitmap == null ? 0 : bitmap.getByteCount();
            }
        };

    }

    public static boolean isCacheEmpty() {
        if (bitmapCache == null) {
            initCache();
        }
        return bitmapCache.size() == 0;
    }

    public static @Nullable Bitmap getIconBitmap(@Nullable Context context, @Nullable ItemType type, int color) {
        if (type == null) {
            LOGGER.error("getIconBitmap - type is null; returning null", null);
            return null;
        } else if (context == null) {
            LOGGER.error("getIconBitmap - context is null; returning null", null);
            return null;
        }

        float size = 22f;

        String puckString = null;
        boolean useNoteIcon = false;

        // Types not listed here leave puckString null, so renderPuckBitmap logs an error and
        // returns null.
        switch (type) {
            case NOTE:
                puckString = context.getString(R.string.puck_widget_shortcut_note);
                // Only notes are drawn with the light puck font.
                useNoteIcon = true;
                break;
            case NOTEBOOK:
                puckString = context.getString(R.string.puck_widget_shortcut_notebook);
                break;
            case STACK:
                puckString = context.getString(R.string.puck_widget_shortcut_stack);
                break;
            case TAG:
                puckString = context.getString(R.string.puck_widget_shortcut_tag);
                break;
            case SAVED_SEARCH:
                puckString = context.getString(R.string.puck_widget_shortcut_saved_search);
                break;
            case TRASH:
                puckString = context.getString(R.string.puck_widget_shortcut_trash);
                break;
        }

        return renderPuckBitmap(context,
                puckString,
                useNoteIcon ? EvernoteFont.PUCK_LIGHT : EvernoteFont.PUCK,
                size,
                color);
    }

    public static @Nullable Bitmap renderPuckBitmap(Context context, @Nullable String puckString, EvernoteFont font, float textSize, int color) {

        if (puckString == null) {
            LOGGER.error("getIconBitmap - puckString is null; returning null", null);
            return null;
        } else if (context == null) {
            LOGGER.error("getIconBitmap - context is null; returning null", null);
            return null;
        }

        if (bitmapCache == null) {
            initCache();
        }

        // The key joins glyph, font, color and size, so the same glyph in two colors gives two
        // separate entries.
        String cacheKey = puckString + font + Integer.toString(color) + textSize;
        Bitmap bitmap = bitmapCache.get(cacheKey);
        if (bitmap == null) {
            TextView textView = new TextView(context);
            textView.setText(puckString);
            textView.setTypeface(font.getTypeface(context));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            // The view is laid out as a square whose side is the text size in pixels; for example,
            // 22 dp at density 2.0 gives 44 px.
            int pixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize,
                    context.getResources().getDisplayMetrics()));
            textView.layout(0, 0, pixels, pixels);
            textView.setTextColor(color);
            textView.setDrawingCacheEnabled(true);
            // With the drawing cache enabled, getDrawingCache renders the laid-out view into a
            // bitmap, which is then stored under the key.
            bitmap = textView.getDrawingCache();
            bitmapCache.put(cacheKey, bitmap);
        }

        return bitmap;

    }

}
