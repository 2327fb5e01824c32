/*
 * Prepares a splash bitmap for an ImageView inside a ConstraintLayout. Very wide images are
 * center-cropped to the screen width. The view's layout params then get a dimensionRatio, so its
 * height follows its width. fitSplashImage is the public entry point; it returns the bitmap the
 * caller should display.
 */
package splash;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.Evernote;
import com.evernote.MiscUtils;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.TabletUtils;

import logging2.Logger2;

public final class SplashImageUtils {

    protected static final Logger2 logger = Logger2.forClass(SplashImageUtils.class);

    private SplashImageUtils() {
    }

    /**
     * Returns null for null input. Otherwise it returns the original or a cropped copy, and it
     * rewrites iv's layout params as a side effect.
     */
    public static Bitmap fitSplashImage(ImageView iv, Bitmap originalBitmap) {
        if(originalBitmap == null){
            return null ;
    }
     logger.debug("originalBitmap width = " + originalBitmap.getWidth()
        + ", height = " + originalBitmap.getHeight(), null);

        Bitmap cutBitmap = null;
        // This is integer division. For 1080/1920 the result is 0, so portrait images keep the
        // original. Ratios from 1 up to just under 2 (1500/1000 = 1) match neither branch and also
        // fall back to the original below.
        if (originalBitmap.getWidth() / originalBitmap.getHeight() < 1) {
            //宽高比小于1
            cutBitmap = originalBitmap;
        }
        if (originalBitmap.getWidth() / originalBitmap.getHeight() >= 2) {
            float diff = 0;
            int screenWidth = DisplayUtils.getScreenWidth();
            if (originalBitmap.getWidth() > screenWidth) {
                // Trims the same amount from both sides to reach the screen width. A 3000-wide
                // image on a 1080-wide screen gives diff 960 and keeps columns 960 to 2039. Images
                // no wider than the screen keep diff 0 and are copied whole.
                diff = (originalBitmap.getWidth() - screenWidth) / 2;
            }
            cutBitmap = Bitmap.createBitmap(originalBitmap, (int) diff, 0, (int) (originalBitmap.getWidth() - diff * 2), originalBitmap.getHeight());
        }

        Bitmap resultBmp = cutBitmap != null ? cutBitmap : originalBitmap;
        logger.debug("resultBmp width = " + resultBmp.getWidth()
                + ", height = " + resultBmp.getHeight(), null);

        // The cast requires iv's params to be ConstraintLayout params, so the view must sit in a
        // ConstraintLayout.
        ConstraintLayout.LayoutParams imageViewParams = (ConstraintLayout.LayoutParams) iv.getLayoutParams();
        if (null == imageViewParams) {
            // A size of 0 means match-constraints in ConstraintLayout. The width spans the parent
            // between the left and right anchors, and the height comes from dimensionRatio.
            imageViewParams = new ConstraintLayout.LayoutParams(0, 0);
            imageViewParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            imageViewParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            imageViewParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        }

        if (TabletUtils.isLargeScreenLayout()) {
            // Large layouts ignore the image shape. A 1600x2560 screen gives 1600*1.2/2560 = 0.75
            // as width to height.
            imageViewParams.dimensionRatio = String.valueOf((float) DisplayUtils.getScreenWidth() * 1.2f / (float) DisplayUtils.getScreenHeight());
        } else {
            // Phones in landscape keep whatever dimensionRatio the params already had.
            if (Evernote.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏样式
                imageViewParams.dimensionRatio = String.valueOf((float) resultBmp.getWidth() / (float) resultBmp.getHeight());
            }
        }
        MiscUtils.appendAndLog(new StringBuilder().append("dimensionRatio = "), imageViewParams.dimensionRatio, logger, null);
        iv.setLayoutParams(imageViewParams);
        return resultBmp;
    }
}
