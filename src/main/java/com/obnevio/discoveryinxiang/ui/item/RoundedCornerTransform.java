/*
 * Glide transformation that center-crops an image and redraws it through a shader so only its top
 * corners are rounded. The radius is a static field, so every instance shares it, and each
 * constructor call resets it.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedCornerTransform extends BitmapTransformation {

    private static float radius = 0f;

    public RoundedCornerTransform() {
        // Eight density-independent pixels in screen pixels, so a density of 3 gives 24px.
        radius = Resources.getSystem().getDisplayMetrics().density * 8;;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // Reuses a pooled bitmap when one is available, otherwise allocates a new one.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // cut off the bottom so only the top corners are rounded
        canvas.save();
        // With height 300 and radius 24, the rounded rectangle is drawn only down to row 276,
        // which cuts off its bottom corners.
        canvas.clipRect(0, 0, source.getWidth(), source.getHeight() - radius);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        canvas.restore();
        // Fills the clipped bottom strip, rows 276 to 300 in that example, with square corners
        // from the same shader.
        canvas.drawRect(0, source.getHeight() - radius, source.getWidth(), source.getHeight(), paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // do nothing
    }
}
