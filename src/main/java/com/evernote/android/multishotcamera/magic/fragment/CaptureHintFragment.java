package com.evernote.android.multishotcamera.magic.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.R;

/**
 * The hint over the camera preview ("hold steady") while auto capture has found a document: it is
 * faded in and out with {@link #setUiVisible(boolean, boolean)} and follows the center of the
 * document's quad ({@link #setCenter(Point, long)}, in the preview's coordinates).
 */
public class CaptureHintFragment extends Fragment {

    private static final long FADE_DURATION = 200L;

    private View mHintView;
    private boolean mVisible;
    private Point mCenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_capture_hint, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHintView = view.findViewById(R.id.amsc_capture_hint);
        mHintView.setAlpha(mVisible ? 1f : 0f);
        if (mCenter != null) {
            setCenter(mCenter, 0L);
        }
    }

    @Override
    public void onDestroyView() {
        mHintView = null;
        super.onDestroyView();
    }

    public boolean isUiVisible() {
        return mVisible;
    }

    /**
     * Shows or hides the hint, fading if {@code animated}.
     */
    public void setUiVisible(boolean visible, boolean animated) {
        mVisible = visible;
        if (mHintView == null) {
            return;
        }

        float alpha = visible ? 1f : 0f;
        mHintView.animate().cancel();
        if (animated && mHintView.getAlpha() != alpha) {
            mHintView.animate().alpha(alpha).setDuration(FADE_DURATION).start();
        } else {
            mHintView.setAlpha(alpha);
        }
    }

    /**
     * Moves the hint so that it is centered on {@code center}, over {@code durationMillis}. The
     * point is copied: the caller reuses its instance.
     */
    public void setCenter(@NonNull Point center, long durationMillis) {
        mCenter = new Point(center);
        final View hintView = mHintView;
        if (hintView == null) {
            return;
        }

        if (hintView.getWidth() == 0 && hintView.getHeight() == 0) {
            // not laid out yet: place it once its size is known
            hintView.post(new Runnable() {
                @Override
                public void run() {
                    if (mHintView == hintView && hintView.getWidth() > 0) {
                        setCenter(mCenter, 0L);
                    }
                }
            });
            return;
        }

        float x = mCenter.x - hintView.getLeft() - hintView.getWidth() / 2f;
        float y = mCenter.y - hintView.getTop() - hintView.getHeight() / 2f;

        hintView.animate().cancel();
        if (durationMillis > 0) {
            hintView.animate()
                    .translationX(x)
                    .translationY(y)
                    .alpha(mVisible ? 1f : 0f)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(durationMillis)
                    .start();
        } else {
            hintView.setTranslationX(x);
            hintView.setTranslationY(y);
            hintView.setAlpha(mVisible ? 1f : 0f);
        }
    }
}
