package com.evernote.cardscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The card image of the card scan screen: the picture, a spinner while the card is read, and a frame over the
 * part of the card a field was read from (coordinates in the image's pixels).
 */
public class MagicCardscanImageFragment extends Fragment {

    private static final String SI_IMAGE_URI = "SI_IMAGE_URI";

    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private HighlightView mHighlightView;
    @Nullable
    private Uri mImageUri;
    private boolean mLoading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mImageUri = savedInstanceState.getParcelable(SI_IMAGE_URI);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setAdjustViewBounds(true);
        root.addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHighlightView = new HighlightView(context, mImageView);
        root.addView(mHighlightView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context);
        root.addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showImage();
        mProgressBar.setVisibility(mLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SI_IMAGE_URI, mImageUri);
    }

    public void setImageUri(@Nullable Uri imageUri) {
        mImageUri = imageUri;
        showImage();
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
        if (mProgressBar != null) {
            mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /** Frames the area of the image (in the image's pixels). */
    public void highlightArea(int x, int y, int width, int height, boolean animate) {
        if (mHighlightView != null) {
            mHighlightView.setArea(new RectF(x, y, x + width, y + height), animate);
        }
    }

    public void clearHighlight(boolean animate) {
        if (mHighlightView != null) {
            mHighlightView.setArea(null, animate);
        }
    }

    private void showImage() {
        if (mImageView != null) {
            mImageView.setImageURI(mImageUri);
            clearHighlight(false);
        }
    }

    /** Draws the highlighted area, mapped from image pixels through the image view's matrix. */
    private static final class HighlightView extends View {

        private static final long FADE_MILLIS = 200;

        private final ImageView mImageView;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mMapped = new RectF();
        @Nullable
        private RectF mArea;

        HighlightView(Context context, ImageView imageView) {
            super(context);
            mImageView = imageView;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            mPaint.setColor(Color.rgb(45, 190, 96));
        }

        void setArea(@Nullable RectF area, boolean animate) {
            mArea = area;
            animate().cancel();
            if (animate) {
                setAlpha(0f);
                animate().alpha(1f).setDuration(FADE_MILLIS).start();
            } else {
                setAlpha(1f);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Drawable drawable = mImageView.getDrawable();
            if (mArea == null || drawable == null) {
                return;
            }
            Matrix matrix = new Matrix(mImageView.getImageMatrix());
            matrix.postTranslate(mImageView.getPaddingLeft() + mImageView.getLeft(), mImageView.getPaddingTop() + mImageView.getTop());
            matrix.mapRect(mMapped, mArea);
            canvas.drawRect(mMapped, mPaint);
        }
    }
}
