/*
 * Turns SVG resources into Pictures and Bitmaps and puts them into ImageViews, caching both in
 * static maps keyed by resource id. Parsed pictures are kept, while bitmaps are held weakly and
 * rebuilt when gone, recycled or of another size. getSvgPicture brackets each parse with a flag in
 * a preferences file, so an unfinished parse leaves a flag that hasCrashedDuringSvg reports and
 * clearCrashFlags removes. loadSvgIntoViewWithOptions renders off the main thread and posts the
 * result back through mainHandler, with SvgSizer fitting the picture. decodeSampledBitmap
 * separately downsamples raster resources.
 */
package com.evernote.util;

import logging2.Logger2;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.Evernote;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

public class SvgImageCache {
    protected final static Logger2 LOG = Logger2.forClass(SvgImageCache.class);

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Pictures are held strongly and nothing in this class removes them, so each parsed SVG stays
     * for the life of the process.
     */
    private final static Map<Integer, Picture> pictureCache = Collections.synchronizedMap(new HashMap<Integer, Picture>());
    /**
     * Only weak references are kept, so a bitmap no view holds may be collected and then reads as
     * a cache miss; with one entry per resource id, a new size replaces the old bitmap.
     */
    private final static Map<Integer, WeakReference<Bitmap>> bitmapCache = Collections.synchronizedMap(new HashMap<Integer, WeakReference<Bitmap>>());

    /**
     * Expects options filled by a bounds-only decode. When either side exceeds its request, the
     * shorter image side's ratio is floored: 2000x1000 at 500x500 gives 1000/500 = 2. A result of
     * 0, as 1000x400 at 500x500 gives, is treated by BitmapFactory like 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        LOG.debug("calculateInSampleSize width="+width+" height="+height, null);
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                // Calculate ratios of height and requested height
                inSampleSize = (int)Math.floor((float)height / (float)reqHeight);
            } else {
                // Calculate ratios of width and requested width
                inSampleSize = (int)Math.floor((float)width / (float)reqWidth);
            }
        }

        return inSampleSize;
    }

    public static void clearBitmapCache(){
        // Only the weak references are dropped; the bitmaps are not recycled, and views still
        // showing them keep them.
        if (bitmapCache != null && !bitmapCache.isEmpty()) {
            bitmapCache.clear();
        }
    }

    /**
     * Deletes every crash flag in the file, so hasCrashedDuringSvg returns false afterwards.
     */
    public static void clearCrashFlags(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                AppPreferences.BITMAP_UTIL_PREF, Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // hasCrashedDuringSvg sees no flags right after this call.
        prefs.edit().clear().apply();

    }

    /**
     * Decodes in two passes, first reading only the dimensions, then decoding with the sample size
     * derived from them. Running out of memory yields null, after one RGB_565 retry when
     * shouldDgredeQuality is set; other exceptions propagate.
     */
    public static Bitmap decodeSampledBitmap(final Resources res, final int resId, final int reqWidth, final int reqHeight, final boolean shouldDgredeQuality) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError noMem) {
            LOG.debug("Not enough memory to decode bitmap!", null);
            if (shouldDgredeQuality) {
                LOG.debug("Degrading image quality ... ", null);
                try {
                    // RGB_565 stores two bytes per pixel instead of the default four, halving what
                    // the retry needs.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    return BitmapFactory.decodeResource(res, resId, options);
                } catch (OutOfMemoryError e) {
                    LOG.error("... Failed!", null);
                }
            }
            LOG.error("... Returning no image.", null);
            return null;
        }
    }

    /**
     * Builds and caches the picture for resId. A flag keyed by the resource id is written before
     * the build and removed after it. If the process crashes mid-build, the key is left behind for
     * hasCrashedDuringSvg.
     */
    public static Picture getSvgPicture(int resId, Context context) {
        Picture picture = pictureCache.get(resId);
        if (picture == null) {
            final long start = System.currentTimeMillis();
            LOG.debug("setSvgImage - start", null);
            // the flag stays set if building the SVG crashes the app
            SharedPreferences.Editor prefsEditor =
                    context.getSharedPreferences(
                            AppPreferences.BITMAP_UTIL_PREF,
                            Context.MODE_PRIVATE).edit();
            String key = Integer.toString(resId);
            // commit writes synchronously, so the flag is on disk before the parse that might
            // crash; if it reports failure, apply queues the same write.
            boolean putResult = prefsEditor.putBoolean(key, true).commit();
            if (!putResult) {
                prefsEditor.putBoolean(key, true).apply();
            }
            SVGBuilder svgLoader = new SVGBuilder();
            svgLoader.readFromResource(
                    context.getResources(),
                    resId);
            final SVG svg = svgLoader.build();
            // Reached only when build returns; if it throws, the flag stays set and
            // hasCrashedDuringSvg counts it too.
            prefsEditor.remove(key).apply();
            picture = svg.getPicture();
            LOG.debug("setSvgImage - time to build: " + (System.currentTimeMillis() - start) + " milliseconds", null);
            pictureCache.put(resId, picture);
        } else {
            LOG.debug("setSvgImage - found in cache", null);
        }
        return picture;
    }

    /**
     * Returns a bitmap of exactly width by height with the whole picture stretched into it, so the
     * SVG's aspect ratio is not kept. A cached bitmap is reused when still alive, unrecycled and
     * of that size. It parses without a crash flag and shares the picture cache with
     * getSvgPicture.
     */
    @Nullable
    public static Bitmap buildSvgBitmap(int svgResId, int width, int height, Context context) {
        if (svgResId <= 0) {
            LOG.error("setSvgImage - svgResId is less than or equal to 0; aborting!", null);
            return null;
        }
        // -1 is MATCH_PARENT, which gives no pixel size; other non-positive sizes make
        // createBitmap throw, and the Throwable catch turns that into null.
        if (width == -1
                || height == -1) {
            LOG.error("setSvgImage - illegal layout width and height; aborting!", null);
            return null;
        }

        Bitmap bmp = null;
        try {
            WeakReference<Bitmap> ref = bitmapCache.get(svgResId);
            bmp = ref != null ? ref.get() : null;
            // rebuild the bitmap when it is missing, recycled or has other dimensions
            if (bmp == null || bmp.isRecycled() || bmp.getWidth() != width || bmp.getHeight() != height) {
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Picture picture = pictureCache.get(svgResId);
                if (picture == null) {
                    final long start = System.currentTimeMillis();
                    LOG.debug("setSvgImage - start", null);
                    SVGBuilder svgLoader = new SVGBuilder();
                    svgLoader.readFromResource(
                            context.getResources(),
                            svgResId);
                    final SVG svg = svgLoader.build();
                    picture = svg.getPicture();
                    LOG.debug("setSvgImage - time to build: " + (System.currentTimeMillis() - start) + " milliseconds", null);
                    pictureCache.put(svgResId, picture);
                } else {
                    LOG.debug("setSvgImage - found in cache", null);
                }
                Canvas canvas = new Canvas(bmp);
                canvas.drawPicture(picture, new Rect(0, 0, width, height));
                bitmapCache.put(svgResId, new WeakReference<>(bmp));
            }
            return bmp;
        } catch (OutOfMemoryError ex) {
            LOG.error("setSvgImage - OutOfMemory exception thrown: ", ex);
            CrashReporter.reportException(ex);
            //clear bmp cache
            clearBitmapCache();
            return null;
        } catch (Throwable ex) {
            LOG.error("Error parsing svg", ex);
            CrashReporter.reportException(ex);
            return null;
        }
    }

    /**
     * Any key in the file counts, whatever its value, so one unfinished parse is enough to return
     * true.
     */
    public static boolean hasCrashedDuringSvg(Context context) {
        String name = AppPreferences.BITMAP_UTIL_PREF;
        SharedPreferences prefs = context.getSharedPreferences(
                name, Context.MODE_PRIVATE);
        //get all values, count, it, check for > 0
        Map<String, ?> allMap = prefs.getAll();
        int preferencesCount = allMap.size();
        LOG.debug("hasCrashedDuringSvg(): Number of SVGs = " + preferencesCount, null);
        return preferencesCount > 0;
    }

    /**
     * Shows the SVG resource in the view at whatever size the view takes, as a picture drawable
     * drawn in software (pictures cannot be drawn on a hardware layer). Nothing is built during an
     * SVG crash loop; a failed build is logged and leaves the view as it was.
     */
    public static void setImage(final ImageView imageView, final int resId, final Context context) {
        if (imageView == null || context == null || resId <= 0 || Evernote.isSvgCrashLoop()) {
            LOG.error("setImage - no view, context or resource, or SVGs are avoided; aborting!", null);
            return;
        }
        try {
            // Parses on the calling thread when the picture is not cached yet; only Exception is
            // caught, so an OutOfMemoryError reaches the caller.
            Picture picture = getSvgPicture(resId, context);
            imageView.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
            imageView.setImageDrawable(new android.graphics.drawable.PictureDrawable(picture));
        } catch (Exception e) {
            LOG.error("setImage - building the SVG failed", e);
        }
    }

    public static void loadSvgIntoView(final ImageView imageView,
                                       final int resId,
                                       final int width,
                                       final int height,
                                       final Context context)
    {
        // keepWidth is off, the bitmap option is 0 and both resource flags are false.
        loadSvgIntoViewWithOptions(imageView, resId, width, height, context, false, 0, false, false);
    }

    /**
     * Will decode an SVG Resource and (if size requirements are met) will attach it to an ImageView
     *
     *
     * @param imageView - view that will display the resource
     * @param resId - svg resource id
     * @param width - view width
     * @param height - view height to be used to create a bitmap
     * @param keepWidth - will the aspect ratio be maintained based on the width or not
     */
    public static void loadSvgIntoViewWithOptions(final ImageView imageView,
                                                  final int resId,
                                                  final int width,
                                                  final int height,
                                                  final Context context,
                                                  final boolean keepWidth,
                                                  final int bitmapOption,
                                                  final boolean isAccountResource,
                                                  final boolean isIconResource)
    {

        if (Evernote.isSvgCrashLoop()) {
            LOG.error("setSvgImage - app has crashed too many times during SVG unpacking this version, avoid building SVGs!", null);
            return;
        }
        if (imageView == null) {
            LOG.error("setSvgImage - imageView is null; aborting!", null);
            return;
        }
        if (context == null) {
            LOG.error("setSvgImage - context is null; aborting!", null);
            return;
        }

        if (resId <= 0) {
            LOG.error("setSvgImage - svgResId is less than or equal to 0; aborting!", null);

            return;
        }

        if (width == -1
                || height == -1) {
            LOG.error("setSvgImage - illegal layout width and height; aborting!", null);
            return;
        }

        // Clearing the old image first keeps it from showing while the new bitmap is built.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // set bitmap to null first, then draw the new one
            imageView.setImageBitmap(null);
        }

        try {
            WeakReference<Bitmap> ref = bitmapCache.get(resId);
            Bitmap bmp = ref != null ? ref.get() : null;
            // rebuild the bitmap when it is missing, recycled or has other dimensions
            if (bmp == null || bmp.isRecycled() || bmp.getWidth() != width || bmp.getHeight() != height) {
                // if we are on the main thread, create the bitmap in a separate thread
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    LOG.debug("setSvgImage - bitmap not found, create the bitmap in a background thread", null);
                    new Thread() {
                        @Override
                        public void run() {
                            loadSvgIntoViewWithOptions(imageView, resId, width, height, context, keepWidth, bitmapOption, isAccountResource, isIconResource);
                        }
                    }.start();
                    return;
                }
                // The bitmap always has the requested size; SvgSizer only decides where inside it
                // the picture is drawn.
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Picture picture = getSvgPicture(resId, context);
                SvgSizer svgSizer = new SvgSizer(width, height, keepWidth, picture);
                int xOffset = svgSizer.getXOffset();
                int useWidth = svgSizer.getWidth();
                int useHeight = svgSizer.getHeight();

                Canvas canvas = new Canvas(bmp);
                // Requesting 100x100 for a 200x100 SVG gives the rect (-50, 0, 150, 100), cutting
                // 50 pixels off each side; with keepWidth it is (0, 0, 100, 50), leaving the lower
                // half empty.
                canvas.drawPicture(picture, new Rect(xOffset, 0, useWidth + xOffset, useHeight));
                // The untransformed bitmap is cached; ViewUtil2.transformBitmap is applied each
                // time it is set on a view.
                bitmapCache.put(resId, new WeakReference<>(bmp));
            }
            final Bitmap finalBmp = bmp;
            // A cache hit on the main thread sets the image at once; a worker-thread build posts
            // it through mainHandler, because views may only be changed on the UI thread.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()){
                imageView.setImageBitmap(ViewUtil2.transformBitmap(finalBmp, bitmapOption, isAccountResource, isIconResource));
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(ViewUtil2.transformBitmap(finalBmp, bitmapOption, isAccountResource, isIconResource));
                    }
                });
            }
        } catch (OutOfMemoryError ex) {
            LOG.error("setSvgImage - OutOfMemory exception thrown: ", ex);
            CrashReporter.reportException(ex);
        } catch (Throwable ex) {
            LOG.error("Error parsing svg", ex);
            CrashReporter.reportException(ex);
        }
    }

    /**
     * Will decode an SVG Resource and (if size requirements are met) will attach it to an ImageView
     *
     *
     * @param imageView - view that will display the resource
     * @param resId - svg resource id
     */
    public static void loadSvgIntoViewLayout(final ImageView imageView,
                                             final int resId,
                                             final Context context)
    {

        if (Evernote.isSvgCrashLoop()) {
            LOG.error("setSvgImage - app has crashed too many times during SVG unpacking this version, avoid building SVGs!", null);
            return;
        }

        if (imageView == null) {
            LOG.error("setSvgImage - imageView is null; aborting!", null);
            return;
        }
        // The view must already have layout params; a MATCH_PARENT dimension stops the load, while
        // positive sizes load as in loadSvgIntoView.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        loadSvgIntoView(imageView, resId, layoutParams.width, layoutParams.height, context);
    }

    /**
     * Fits a picture to a requested size while keeping its aspect ratio: when the ratios differ by
     * more than 0.05, one side is recomputed from the other and the result is centred
     * horizontally. The no-argument constructor leaves every value zero until configure is called.
     */
    public static class SvgSizer {
        private int desiredWidth;
        private int desiredHeight;
        private boolean keepWidth;
        private Picture picture;
        private int xOffset;

        public void configure (int width, int height, boolean keepWidth, Picture picture) {
            this.desiredWidth = width;
            this.desiredHeight = height;
            this.keepWidth = keepWidth;
            this.picture = picture;
            xOffset = 0;
            if (picture != null) {
                int svgWidth, svgHeight;

                svgWidth = picture.getWidth();
                svgHeight = this.picture.getHeight();

                // A non-positive height would divide by zero below, so the requested size is kept
                // with xOffset 0, as also happens for a null picture.
                if (svgHeight <= 0 || this.desiredHeight <= 0) {
                    LOG.error("setSvgImage - svgHeight and/or height are not greater than 0!", null);
                }
                else {
                    float aspectRatio, svgAspectRatio;
                    final int originalWidth = this.desiredWidth;
                    final int originalHeight = this.desiredHeight;

                    // check the aspect ratio: if it exceeds 5% distortion, reset the values
                    aspectRatio = (float)originalWidth / (float)originalHeight;
                    svgAspectRatio = (float)svgWidth / (float)svgHeight;
                    // An absolute difference of width/height ratios: 1.00 against 1.04 passes,
                    // 1.00 against 1.06 does not.
                    if (Math.abs(svgAspectRatio - aspectRatio) > .05) {
                        LOG.warn("setSvgImage - desired width and height are beyond " +
                                "acceptable aspect ratio distortion", null);
                        // Requested 100x100 for a 200x100 SVG: the ratios are 1 and 2, so width
                        // becomes 200 and xOffset -50. With keepWidth, height becomes 50 and
                        // xOffset stays 0.
                        if (!this.keepWidth) {
                            // The cast truncates toward zero, so 33 * 1.5 = 49.5 becomes 49.
                            this.desiredWidth = (int)(this.desiredHeight * svgAspectRatio);
                        }
                        else {
                            this.desiredHeight = (int)((float)this.desiredWidth / svgAspectRatio);
                        }
                    }

                    // center the image
                    xOffset = (originalWidth - this.desiredWidth) / 2;
                    LOG.debug("setSvgImage - svgWidth:" + svgWidth +
                            " svgHeight:" + svgHeight +
                            " originalWidth:" + originalWidth +
                            " width:" + this.desiredWidth +
                            " originalHeight:" + originalHeight +
                            " height:" + this.desiredHeight +
                            " svgAspectRatio:" + svgAspectRatio +
                            " aspectRatio:" + ((float)this.desiredWidth / (float)this.desiredHeight) +
                            " xOffset:" + xOffset, null);
                }
            }
            else {
                LOG.error("setSvgImage - picture is null", null);
            }
        }

        public SvgSizer (int width, int height, boolean keepWidth, Picture picture){
            configure(width, height, keepWidth, picture);
        }

        public SvgSizer() {
        }

        public int getWidth() {
            return desiredWidth;
        }

        public int getHeight() {
            return desiredHeight;
        }

        public int getXOffset() {
            return xOffset;
        }
    }
}
