/*
 * Shows one bitmap scaled into the view's padded area, and when a new bitmap with the same aspect
 * ratio arrives, fades it in over the old one. The public setBitmap cancels any running fade, and
 * the private overload either swaps the bitmap at once or starts an ObjectAnimator on the
 * "progress" property. When that animator ends, the incoming bitmap is committed through the same
 * method without a fade. onDraw uses the progress as the overlay's alpha. setViewSize stores a
 * preferred size that onMeasure applies. Divider spaces the items of the tray list.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.multishotcamera.util.ViewUtil;

import device.DeviceUtil;

public class TrayItemView extends View {

    /**
     * Adds a one-dp gap after each item except the last: to the right when the device is
     * horizontal, otherwise below the item.
     */
    public static class Divider extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // With 5 items, positions 0 to 3 get the gap and position 4 does not, so the list has
            // no trailing spacer.
            if (parent.getChildAdapterPosition(view) != (parent.getAdapter().getItemCount() - 1)) {
                int pixels = ViewUtil.dpToPixels(view.getContext(), 1.0f);
                if (DeviceUtil.isHorizontal()) {
                    outRect.right = pixels;
                } else {
                    outRect.bottom = pixels;
                }
            }
        }
    }

    /**
     * mBitmap1 is the base image; mBitmap2 is the incoming image drawn over it during a fade, and
     * is null at all other times.
     */
    protected Bitmap mBitmap1;
    protected Bitmap mBitmap2;
    protected Rect mSourceRect1;
    protected Rect mSourceRect2;
    /**
     * Stays null until the first onSizeChanged, so onDraw draws nothing before the view has been
     * laid out.
     */
    protected Rect mDestinationRect;
    protected Paint mPaint;

    /**
     * Opacity of mBitmap2 from 0 to 1, driven by mAnimator through the reflective "progress"
     * property.
     */
    protected float mProgress;
    protected ObjectAnimator mAnimator;

    /**
     * Preferred size from setViewSize; 0 means no preference, and onMeasure then falls back to the
     * default measurement.
     */
    protected int mTargetWidth;
    protected int mTargetHeight;

    public TrayItemView(Context context) {
        super(context);
        constructor(context, null, 0, 0);
    }

    public TrayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0, 0);
    }

    public TrayItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context, attrs, defStyleAttr, 0);
    }

    public TrayItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Shared by all four constructors; the paint is only used for the overlay's alpha. In the
     * layout editor a sample bitmap is shown, and because mBitmap1 is still null it is set without
     * a fade.
     */
    protected void constructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSourceRect1 = new Rect();
        mSourceRect2 = new Rect();
        if (isInEditMode()) {
            setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.amsc_fle_business_card_landscape));
        }
    }

    /**
     * Kept from shrinking because ObjectAnimator finds this getter and setProgress by reflection,
     * using the name "progress".
     */
    @Keep
    public float getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each source rect covers its whole bitmap, so the image is scaled to fill the destination
        // without cropping.
        if (mBitmap1 != null && mDestinationRect != null) {
            canvas.drawBitmap(mBitmap1, mSourceRect1, mDestinationRect, null);
            if (mBitmap2 != null) {
                // Progress 0.5 gives round(127.5) = 128, so the overlay is about half opaque.
                int alpha = Math.round(mProgress * 255);
                mPaint.setAlpha(alpha);
                canvas.drawBitmap(mBitmap2, mSourceRect2, mDestinationRect, mPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A size of 0 from the spec is replaced by the target size before the fit check.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSize == 0) {
            widthSize = mTargetWidth;
        }
        if (heightSize == 0) {
            heightSize = mTargetHeight;
        }

        // The target wins only when both sides are positive and fit. A target of 120x80 with a
        // width spec of 100 falls back to super.
        if (mTargetWidth <= widthSize && mTargetHeight <= heightSize && mTargetWidth > 0 && mTargetHeight > 0) {
            setMeasuredDimension(mTargetWidth, mTargetHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mDestinationRect == null) {
            mDestinationRect = new Rect();
        }
        // Recomputed on every resize so the image stays inside the padding.
        mDestinationRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    public void setBitmap(@Nullable Bitmap bitmap) {
        setBitmap(bitmap, true);
    }

    @Keep
    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    /**
     * Relayout is requested only when the size actually changes.
     */
    public void setViewSize(int width, int height) {
        if (width != mTargetWidth || height != mTargetHeight) {
            mTargetWidth = width;
            mTargetHeight = height;
            requestLayout();
        }
    }

    private void setBitmap(@Nullable Bitmap bitmap, boolean animate) {
        // Stops a running fade so two animators never drive mProgress at once.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mProgress = 0f;

        // cross-fade only between two bitmaps with the same aspect ratio
        if (animate && mBitmap1 != null && bitmap != null) {
            // Ratios are compared as truncated hundredths. 400x300 and 800x600 both give 133, so
            // they fade. 400x400 gives 100, so it is swapped at once.
            int result1 = (int) (((float) mBitmap1.getWidth() / mBitmap1.getHeight()) * 100);
            int result2 = (int) (((float) bitmap.getWidth() / bitmap.getHeight()) * 100);
            animate = result1 == result2;
        } else {
            animate = false;
        }

        if (animate) {
            mBitmap2 = bitmap;
            mSourceRect2.set(0, 0, mBitmap2.getWidth(), mBitmap2.getHeight());
            // With a single value, the animation runs from the current getProgress(), which was
            // just reset to 0, up to 1.
            mAnimator = ObjectAnimator.ofFloat(this, "progress", 1);
            mAnimator.setDuration(100);
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // mAnimator is cleared first so the nested call skips cancel. The non-animating path
            // then makes mBitmap2 the base, clears the overlay and resets the progress.
            AnimatorCompat.withEndAction(mAnimator, new AnimatorCompat.EndAction() {
                @Override
                public void run(boolean endState) {
                    mAnimator = null;
                    setBitmap(mBitmap2, false);
                }
            }).start();
        } else {
            // A null bitmap empties the view, because onDraw skips drawing when mBitmap1 is null.
            mBitmap2 = null;
            mBitmap1 = bitmap;
            if (mBitmap1 != null) {
                mSourceRect1.set(0, 0, mBitmap1.getWidth(), mBitmap1.getHeight());
            }
            invalidate();
        }
    }

}
