/*
 * First-launch hint over the empty image tray, pairing an image with a description taken from a
 * Mode. It fades in and out by animating the root view's alpha. Camera state changes pick the mode
 * through showModeForState, using the state being left, and show or hide the tray container.
 * showMode fades out, swaps the content, and fades back in only when shouldShow still holds. That
 * requires a mode, an empty tray, an empty image container and a visible preview. The mode
 * survives recreation through the saved state. View fields are cleared in onDestroyView, and every
 * view method checks for that.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.ui.RotateContainer;
import com.evernote.android.multishotcamera.util.AnimatorCompat;

public class FleTrayFragment extends BaseMagicFragment {

    public static final String TAG = "FleTrayFragment";

    private static final long ANIMATION_DURATION = 250;
    private static final String MODE = "MODE";

    private View mContainer;
    private ImageView mImageView;
    private TextView mTextView;
    private Mode mMode;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_fle_tray, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mContainer = view;
        mImageView = (ImageView) view.findViewById(R.id.amsc_image_view);
        mTextView = (TextView) view.findViewById(R.id.amsc_textView_description);

        // On phones the root is turned 90 degrees. The text gets a bottom margin equal to the gap
        // between tray height in portrait and tray width in landscape. For example, 120 and 96
        // give a margin of 24; equal sizes leave the layout unchanged.
        if (!device.DeviceUtil.isTablet(getContext())) {
            if (view instanceof RotateContainer) {
                ((RotateContainer) view).setOrientation(90);

                int heightDiff = Math.abs(mActivity.getTrayHeightPort() - mActivity.getTrayWidthLand());
                if (heightDiff > 0) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTextView.getLayoutParams();
                    lp.bottomMargin = heightDiff;
                    mTextView.setLayoutParams(lp);
                }
            }
        }

        // The first visibility is applied without animation, then the hint content is filled in
        // for the current mode.
        updateViewVisibility(shouldShow(), false, null);
        updateViewValues(mMode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is restored only if none was set already, so a showMode call made before
        // onCreate is kept.
        if (savedInstanceState != null && mMode == null) {
            mMode = (Mode) savedInstanceState.getSerializable(MODE);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so later state or preview callbacks see a null container and skip their view
        // work.
        mTextView = null;
        mImageView = null;
        mContainer = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMode != null) {
            outState.putSerializable(MODE, mMode);
        }
    }

    @Override
    public void onStateChangeExtension(State oldState, State newState) {
        super.onStateChangeExtension(oldState, newState);

        // Leaving SCAN hides the tray container and leaving a preview state shows it. Both then
        // show the mode for the old state; any other transition changes nothing.
        if (oldState == State.SCAN) {
            hideTrayContainer();
        } else if (oldState.isPreviewState()) {
            showTrayContainer();
        } else {
            return;
        }

        showModeForState(oldState);
    }


    @Override
    public void onPreviewHidden(boolean hidden) {
        if (mContainer == null) {
            return;
        }

        // When the alpha is already at the target (0 when hidden, 1 when shown) any running fade
        // is cancelled. Otherwise showMode re-runs with the current mode, which fades out when
        // hidden, or fades out and back in when shown.
        if (hidden) {
            if (mContainer.getAlpha() != 0f) {
                showMode(mMode);
            } else {
                mContainer.animate().cancel();
            }
        } else {
            if (mContainer.getAlpha() != 1f) {
                showMode(mMode);
            } else {
                mContainer.animate().cancel();
            }
        }
    }

    /**
     * All five conditions must hold; a null activity simply means the hint is not shown.
     */
    private boolean shouldShow() {
        return mMode != null
                && mActivity != null
                && mActivity.getImagePreviewFragment().isTrayEmpty()
                && mImageContainer.isEmpty(false)
                && !isPreviewHidden();
    }

    private void hideTrayContainer() {
        if (mActivity != null && !isDetached()) {
            mActivity.findViewById(R.id.amsc_tray_container).setVisibility(View.GONE);
        }
    }

    private void showTrayContainer() {
        if (mActivity != null && !isDetached()) {
            mActivity.findViewById(R.id.amsc_tray_container).setVisibility(View.VISIBLE);
        }
    }

    public void showMode(final Mode mode) {
        // The mode is stored even when the preview is hidden, so a later show or recreation uses
        // it.
        mMode = mode;

        if (isPreviewHidden()) {
            updateViewVisibility(false, true, null);
            return;
        }

        // Fade out, swap the content, then fade back in if it should still be shown
        updateViewVisibility(
                false,
                true,
                new AnimatorCompat.EndAction() {
                    @Override
                    public void run(boolean success) {
                        // The fragment may have stopped being visible during the fade-out, so the
                        // content is swapped and faded in only if it still is.
                        if (isVisible()) {
                            updateViewValues(mMode);
                            if (shouldShow()) {
                                updateViewVisibility(true, true, null);
                            }
                        }
                    }
                }
        );
    }

    private void updateViewValues(Mode mode) {
        // Modes with a non-positive resource id are skipped. Views that are already gone are left
        // untouched.
        if (mode == null || mode.mDescriptionId <= 0 || mode.mVdId <= 0) {
            return;
        }

        if (mImageView != null && mTextView != null) {
            mImageView.setImageResource(mode.mVdId);
            mTextView.setText(getString(mode.mDescriptionId));
        }
    }

    private void updateViewVisibility(boolean show, boolean animate, AnimatorCompat.EndAction endAction) {
        // Without a view the end action still runs at once with false, so a chain started by
        // showMode does not stall.
        if (mContainer == null) {
            if (endAction != null) {
                endAction.run(false);
            }
            return;
        }

        float targetVisibility = show ? 1f : 0f;

        // When no animation is asked for or the alpha is already at the target, the alpha is set
        // directly and the end action runs at once with false. For example, showMode at alpha 0
        // skips the fade-out and swaps content immediately.
        if (!animate || targetVisibility == mContainer.getAlpha()) {
            mContainer.setAlpha(targetVisibility);
            if (endAction != null) {
                endAction.run(false);
            }
        } else {
            // Any running fade is cancelled first, so two alpha animations never run on the
            // container at once.
            mContainer.animate().cancel();
            AnimatorCompat.from(mContainer)
                    .withLayer()
                    .alpha(targetVisibility)
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(ANIMATION_DURATION)
                    .withEndAction(endAction);
        }
    }

    public void show() {
        if (shouldShow()) {
            updateViewVisibility(true, true, null);
        }
    }

    /**
     * Non-preview states leave the mode unchanged. SELFIE shows OUT_OF_SELFIE only with more than
     * one camera, else PHOTO. Preview states other than MAGIC, SELFIE and MANUAL change nothing.
     * CONTRAST and TILT are never chosen here.
     */
    public void showModeForState(State state) {
        if (!state.isPreviewState()) {
            return;
        }

        switch (state) {
            case MAGIC:
                showMode(Mode.SCAN_EVERYTHING);
                break;
            case SELFIE:
                // Show "out of selfie" only if the device has multiple cameras.
                if (mCameraHolder.getCameraCount() > 1) {
                    showMode(Mode.OUT_OF_SELFIE);
                } else {
                    showMode(Mode.PHOTO);
                }
                break;
            case MANUAL:
                showMode(Mode.PHOTO);
                break;
            default:
                break;
        }
    }

    public enum Mode {
        CONTRAST(R.drawable.amsc_vd_scanning_documents_image, R.string.amsc_fle_contrast_description),
        OUT_OF_SELFIE(R.drawable.amsc_vd_fle_out_of_selfie_image, R.string.amsc_fle_out_of_selfie_description),
        PHOTO(R.drawable.amsc_vd_fle_photo_image, R.string.amsc_fle_photo_description),
        SCAN_EVERYTHING(R.drawable.amsc_vd_fle_scan_everything_image, R.string.amsc_fle_scan_everything_description),
        TILT(R.drawable.amsc_vd_fle_tilt_image, R.string.amsc_fle_tilt_description);

        private final int mVdId;
        private final int mDescriptionId;

        /**
         * Each mode pairs a drawable with a description string, which updateViewValues applies
         * together.
         */
        Mode(@DrawableRes int vdId, @StringRes int descriptionId) {
            mVdId = vdId;
            mDescriptionId = descriptionId;
        }
    }
}
