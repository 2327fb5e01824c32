/*
 * Connects three frame-analysis consumers (auto capture, glare and quad-confidence hints, document
 * cropping) to one PageCamFrameCallback and turns their callbacks into actions on the camera
 * activity, running that UI work through BlockingMainThreadResult and handing back its result.
 * checkState is the single place that switches the frame callback and the auto-capture consumer on
 * or off, from activity readiness, preview visibility and the current state; lifecycle and state
 * events call it, and each PageCam history reset runs as a task whose result calls it again.
 * setQuad transforms detected quads and draws them on the AutoCaptureFrame on the UI thread, then
 * releases them. mComputeDocumentPreview and mDocumentPreview are shared by the capture callback,
 * the cropper consumer and consumeDocumentPreview.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.android.camera.QuadTransformer;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.analyze.AutoCaptureConsumer;
import com.evernote.android.multishotcamera.analyze.DocumentCropperConsumer;
import com.evernote.android.multishotcamera.analyze.GlareDetectionConsumer;
import com.evernote.android.multishotcamera.analyze.PageCamFrameCallback;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.magic.ui.AutoCaptureFrame;
import com.evernote.android.multishotcamera.task.ResetPageCamTask;
import com.evernote.android.multishotcamera.util.BlockingMainThreadResult;
import com.evernote.android.pagecam.PageCamQuad;

import logging2.Logger2;

import net.vrallev.android.task.TaskResult;

public class AutoCaptureFragment extends BaseMagicFragment {

    public static final String TAG = "AutoCaptureFragment";

    /**
     * A capture request from the consumer goes ahead only if the activity exists and canCapture;
     * otherwise false is returned, meaning no capture was started.
     */
    private final AutoCaptureConsumer mAutoCaptureConsumer = new AutoCaptureConsumer(new AutoCaptureConsumer.Callback() {
        @Override
        public boolean onAutoCapture() {
            BlockingMainThreadResult.BlockingMainThreadResultBoolean result = new BlockingMainThreadResult.BlockingMainThreadResultBoolean() {
                @Override
                protected Boolean runTask() {
                    BaseMagicCameraActivity activity = mActivity;
                    if (activity == null || !activity.canCapture()) {
                        Logger2.logWarn("Auto capture was canceled on the UI thread");
                        return false;
                    }

                    // Arms the cropper consumer to build a document preview for this capture only
                    // while the note size limit is not reached.
                    mComputeDocumentPreview = !mActivity.getStorageHelper().hasReachedNoteSizeLimit();
                    mActivity.onCapturePressed(false, false);
                    return true;
                }
            };
            return result.getResultBoxed();
        }

        @Override
        public void onHintVisibilityChanged(final boolean visible) {
            // Both arguments to setUiVisible get the same visibility value.
            new BlockingMainThreadResult<Void>() {
                @Override
                protected Void runTask() {
                    if (mActivity.getCaptureHintFragment() != null) {
                        mActivity.getCaptureHintFragment().setUiVisible(visible, visible);
                    }
                    return null;
                }
            }.getResult();
        }
    });

    private final GlareDetectionConsumer mGlareDetectionConsumer = new GlareDetectionConsumer(new GlareDetectionConsumer.StateChangeCallback() {

        // Shared by the glare and quad callbacks; the first argument tells showFle which hint is
        // meant, and a missing activity yields false.
        private boolean showFle(final boolean glare, final boolean visible) {
            BlockingMainThreadResult.BlockingMainThreadResultBoolean result = new BlockingMainThreadResult.BlockingMainThreadResultBoolean() {
                @Override
                protected Boolean runTask() {
                    BaseMagicCameraActivity activity = mActivity;
                    return activity != null && activity.showFle(glare, visible);
                }
            };
            return result.getResultBoxed();
        }

        @Override
        public boolean flareStateChanged(boolean flareVisible) {
            return showFle(true, flareVisible);
        }

        @Override
        public boolean quadConfidenceChanged(boolean quadVisible) {
            return showFle(false, quadVisible);
        }
    });

    /**
     * The consumer reads computeDocumentPreview to decide whether to build a preview; a computed
     * bitmap is kept until consumeDocumentPreview takes it.
     */
    private final DocumentCropperConsumer mDocumentCropperConsumer = new DocumentCropperConsumer(new DocumentCropperConsumer.Callback() {
        @Override
        public boolean computeDocumentPreview() {
            return mComputeDocumentPreview;
        }

        @Override
        public void onDocumentComputed(Bitmap documentPreview, PageCamQuad cropper) {
            // Clearing the flag limits preview building to one per armed capture.
            mComputeDocumentPreview = false;
            mDocumentPreview = documentPreview;
        }
    });

    private PageCamFrameCallback mPageCamFrameCallback;

    private AutoCaptureFrame mAutoCaptureFrame;
    private Point mCenterPoint;
    private Bitmap mDocumentPreview;
    private boolean mComputeDocumentPreview;

    /**
     * forceEnable overrides every condition, while forceDisable only overrides the normal ones;
     * SCAN state disables even after forceEnable, e.g. forceEnable true in SCAN still gives enable
     * false.
     */
    private void checkState(boolean forceEnable, boolean forceDisable) {
        boolean frameCallbackEnabled = mPageCamFrameCallback.isEnabled();
        boolean autoCaptureEnabled = mAutoCaptureConsumer.isEnabled();

        boolean activityNull = mActivity == null;
        boolean canStart = mActivity != null && mActivity.canStartAutoCapture();
        boolean previewHidden = isPreviewHidden();

        boolean enable = forceEnable || (!forceDisable && !activityNull && canStart && !previewHidden);

        // do not enable in scan mode
        if (mState == State.SCAN) {
            enable = false;
        }

        Logger2.logDebug("checkState, enable %b, activity null %b, can start auto capture %b, preview hidden %b, frameCallbackEnabled %b, autoCaptureEnabled %b, forceEnable %b, forceDisable %b",
                enable, activityNull, canStart, previewHidden, frameCallbackEnabled, autoCaptureEnabled, forceEnable, forceDisable);
        
        // The frame callback and the auto-capture consumer are always set to the same value.
        mPageCamFrameCallback.setEnabled(enable);
        mAutoCaptureConsumer.setEnabled(enable);

        // reset UI when we move to a normal mode
        if (mState == State.MANUAL || mState == State.SELFIE || mState == State.SCAN) {
            if (mAutoCaptureFrame != null) {
                mAutoCaptureFrame.setQuad(null);
            }
            if (mActivity.getCaptureHintFragment() != null) {
                mActivity.getCaptureHintFragment().setUiVisible(false, false);
            }
        }
    }

    /**
     * Resets the history in PageCam.
     */
    private void resetPageCamHistory() {
        if (getActivity() != null) {
            new ResetPageCamTask().start(this, "resetPageCam");
        }
    }

    /**
     * Hands the preview over once: a second call returns null until the cropper stores another
     * bitmap.
     */
    public Bitmap consumeDocumentPreview() {
        Bitmap bitmap = mDocumentPreview;
        mDocumentPreview = null;
        return bitmap;
    }

    @Override
    public void onConfigurationChangedExtension(Configuration newConfig) {
        super.onConfigurationChangedExtension(newConfig);
        // History is reset only if frames were being analyzed; the forced disable below then holds
        // until onPageCamReset or another event calls checkState again.
        if (mPageCamFrameCallback.isEnabled()) {
            resetPageCamHistory();
        }

        // force auto capture off until the next state check
        checkState(false, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on mActivity already being filled in by the base class's onAttach before this
        // runs.
        mPageCamFrameCallback = new PageCamFrameCallback(mActivity,
                mActivity.getMagicIntent(),
                mAutoCaptureConsumer,
                mGlareDetectionConsumer,
                mDocumentCropperConsumer);
        if (!mActivity.getMagicIntent().isRenderScriptEnabled()) {
            mPageCamFrameCallback.setRenderScriptEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_auto_capture, container, false);
    }

    /**
     * Drops the view reference and unlinks this fragment from the consumer before the view goes
     * away, so later quads are not drawn on a detached view.
     */
    @Override
    public void onDestroyView() {
        mAutoCaptureFrame = null;
        mAutoCaptureConsumer.setAutoCaptureFragment(null);
        super.onDestroyView();
    }

    /**
     * Runs when the ResetPageCamTask started with id "resetPageCam" delivers its result, and
     * re-evaluates whether auto capture may run.
     */
    @TaskResult(id = "resetPageCam")
    public void onPageCamReset(Void all) {
        Logger2.logDebug("onPageCamReset");
        checkState(false, false);
    }

    @Override
    public void onPreviewHidden(boolean hidden) {
        // Hiding disables at once, since isPreviewHidden is now true; showing first resets
        // history, and the task result then calls checkState.
        if (hidden) {
            checkState(false, false);
        } else {
            resetPageCamHistory();
        }
    }

    @Override
    public void onProcessingFinished() {
        checkState(false, false);
    }

    @Override
    public void onStateChangeExtension(State state, State oldState) {
        super.onStateChangeExtension(state, oldState);

        // Switching from MAGIC to SELFIE or MANUAL, stopping the preview, or starting a capture
        // clears the accumulated PageCam history; other transitions keep it.
        switch (state) {
            case SELFIE:
            case MANUAL:
                if (oldState == State.MAGIC) {
                    resetPageCamHistory();
                }
                break;
            case PREVIEW_STOPPED:
            case CAPTURING_USER:
            case CAPTURING_MAGIC:
                resetPageCamHistory();
                break;
        }

        if (state.isPreviewState()) {
            if (mAutoCaptureFrame != null) {
                boolean visible = mActivity.isAutoCaptureEnabled() && mActivity.getMagicIntent().isShowAutoCaptureOverlay();
                // hide the frame in scan mode
                if (mState == State.SCAN) {
                    visible = false;
                }
                // Visibility is changed only when it differs, so repeated state events do not set
                // it again.
                int oldVisibility = mAutoCaptureFrame.getVisibility();
                if (visible && oldVisibility != View.VISIBLE) {
                    mAutoCaptureFrame.setVisibility(View.VISIBLE);
                    Logger2.logDebug("auto capture set view visible");
                } else if (!visible && oldVisibility != View.GONE) {
                    mAutoCaptureFrame.setVisibility(View.GONE);
                    Logger2.logDebug("auto capture set view gone");
                }
            }
        }
        checkState(false, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mAutoCaptureFrame = (AutoCaptureFrame) view.findViewById(R.id.amsc_auto_capture_frame);
        mAutoCaptureConsumer.setAutoCaptureFragment(this);
    }

    /**
     * Transforms the quad on the calling thread and posts the drawing to the UI thread; returns
     * early with the quad unreleased if there is no activity.
     */
    public void setQuad(PageCamQuad cropper, final long animationDurationMillis) {
        if (mActivity == null) {
            return;
        }

        // A valid quad that fails transformation is released and treated as no quad; an invalid
        // quad is passed on untransformed and fails the validity check in the runnable.
        if (cropper != null && cropper.isValid(mAutoCaptureFrame) && !QuadTransformer.getInstance().transform(cropper)) {
            Logger2.logWarn("transformation failed");
            cropper.release();
            cropper = null;
        }

        final PageCamQuad finalCropper = cropper;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PageCamQuad cropper = finalCropper;
                boolean validQuad = cropper != null && cropper.isValid(mAutoCaptureFrame);
                // The consumer may be disabled between posting and running, so the frame is
                // cleared instead of showing that quad.
                if (validQuad && !mAutoCaptureConsumer.isEnabled()) {
                    Logger2.logDebug("was valid quad, but consumer already disabled");
                    cropper = null;
                }

                if (mAutoCaptureFrame != null) {
                    mAutoCaptureFrame.setNewQuadTime(animationDurationMillis);
                    mAutoCaptureFrame.setQuad(cropper);
                }

                if (mActivity != null &&
                        mActivity.getCaptureHintFragment() != null &&
                        cropper != null && validQuad) {
                    // The previous mCenterPoint is passed to getCenter and the returned point is
                    // kept for the hint.
                    mCenterPoint = cropper.getCenter(mCenterPoint);
                    mActivity.getCaptureHintFragment().setCenter(mCenterPoint, animationDurationMillis);
                }

                // Uses finalCropper, not the local variable, so the quad is released even when it
                // was dropped above rather than drawn.
                if (finalCropper != null) {
                    finalCropper.release();
                }
            }
        });
    }
}
