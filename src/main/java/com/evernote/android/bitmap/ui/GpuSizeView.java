package com.evernote.android.bitmap.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Finds the largest bitmap the GPU can draw: a 1x1 view, added behind an activity's content, reads
 * the limits from its first hardware-accelerated canvas, keeps them for the whole process and
 * removes itself. Until then the limits are unknown and decoders don't cap the size.
 */
public final class GpuSizeView extends View {

    private static volatile int maxWidth;
    private static volatile int maxHeight;

    private GpuSizeView(Context context) {
        super(context);
    }

    /** Adds the measuring view to the activity's window unless the limits are known already. */
    public static void setupForBackground(Activity activity) {
        if (isMaxSizeKnown()) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            ((ViewGroup) decorView).addView(new GpuSizeView(activity), 0, new ViewGroup.LayoutParams(1, 1));
        }
    }

    public static boolean isMaxSizeKnown() {
        return maxWidth > 0 && maxHeight > 0;
    }

    public static int getMaxWidth() {
        return maxWidth;
    }

    public static int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // a software canvas reports the software limits, not the GPU's: wait for a hardware one
        if (canvas.isHardwareAccelerated()) {
            maxWidth = canvas.getMaximumBitmapWidth();
            maxHeight = canvas.getMaximumBitmapHeight();
            post(new Runnable() {
                @Override
                public void run() {
                    if (getParent() instanceof ViewGroup) {
                        ((ViewGroup) getParent()).removeView(GpuSizeView.this);
                    }
                }
            });
        }
    }
}
