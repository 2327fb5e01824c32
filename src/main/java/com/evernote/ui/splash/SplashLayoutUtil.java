/*
 * Prepares a splash bitmap for display by cropping very wide images to the screen width and
 * setting the ImageView's ConstraintLayout dimension ratio from the screen or the image, then
 * returns the bitmap to show. Null input returns null without touching the view.
 */
package com.evernote.ui.splash;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.Evernote;
import logging2.Logger2;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.TabletUtils;

import app.helper.ValueBuilders;

public final class SplashLayoutUtil {
    protected static final Logger2 LOG = Logger2.forClass(SplashLayoutUtil.class);

    private SplashLayoutUtil() {
    }

    public static Bitmap fitBitmapToView(ImageView imageView, Bitmap bitmap) {
        int offset;
        if (bitmap == null) {
            return null;
        }
        Logger2 logger = LOG;
        StringBuilder message = ValueBuilders.newBuilderFrom("originalBitmap width = ");
        message.append(bitmap.getWidth());
        message.append(", height = ");
        message.append(bitmap.getHeight());
        logger.debug(message.toString(), null);
        Bitmap resultBitmap = null;
        // Width over height uses integer division, so a 1080x1920 image gives 0 and is kept as is;
        // a ratio of exactly 1 leaves resultBitmap null, which also keeps the original.
        if (bitmap.getWidth() / bitmap.getHeight() < 1) {
            resultBitmap = bitmap;
        }
        // Very wide images are cropped to the display width, centered horizontally.
        if (bitmap.getWidth() / bitmap.getHeight() >= 2) {
            int displayWidth = DisplayUtils.getScreenWidth();
            if (bitmap.getWidth() > displayWidth) {
                // Example: a 3000-pixel-wide image on a 1080-pixel screen gives offset 960 and a
                // crop width of 3000 - 1920 = 1080; an image no wider than the screen gets offset
                // 0 and is copied whole.
                offset = (bitmap.getWidth() - displayWidth) / 2;
            } else {
                offset = 0;
            }
            resultBitmap = Bitmap.createBitmap(bitmap, offset, 0, bitmap.getWidth() - (offset * 2), bitmap.getHeight());
        }
        if (resultBitmap != null) {
            bitmap = resultBitmap;
        }
        Logger2 logger2 = LOG;
        StringBuilder message2 = ValueBuilders.newBuilderFrom("resultBmp width = ");
        message2.append(bitmap.getWidth());
        message2.append(", height = ");
        message2.append(bitmap.getHeight());
        logger2.debug(message2.toString(), null);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        if (layoutParams == null) {
            // In ConstraintLayout a size of 0 means match-constraint and a constraint target of 0
            // means the parent.
            layoutParams = new ConstraintLayout.LayoutParams(0, 0);
            layoutParams.leftToLeft = 0;
            layoutParams.rightToRight = 0;
            layoutParams.topToTop = 0;
        }
        if (TabletUtils.isLargeScreenLayout()) {
            // Large screens use the screen shape widened by 1.2, e.g. 1600x2560 gives 0.75;
            // otherwise portrait (orientation 1) uses the bitmap's own shape, and landscape keeps
            // whatever ratio the params already had.
            layoutParams.dimensionRatio = String.valueOf((DisplayUtils.getScreenWidth() * 1.2f) / DisplayUtils.getScreenHeight());
        } else if (Evernote.getAppContext().getResources().getConfiguration().orientation == 1) {
            layoutParams.dimensionRatio = String.valueOf((bitmap.getWidth() * 1.0f) / bitmap.getHeight());
        }
        Logger2 logger3 = LOG;
        StringBuilder message3 = ValueBuilders.newBuilderFrom("dimensionRatio = ");
        ValueBuilders.logBuilderInfo(message3, layoutParams.dimensionRatio, logger3, null);
        imageView.setLayoutParams(layoutParams);
        return bitmap;
    }
}
