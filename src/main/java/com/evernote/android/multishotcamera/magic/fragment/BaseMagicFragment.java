/*
 * Base for the camera screen fragments: it caches the activity, camera holder, adapter, texture
 * view, state and image container, forwards camera lifecycle events to overridable no-op hooks,
 * and shows or hides itself as the camera state changes. init runs from onAttach, onCreate and
 * onActivityCreated, refreshing those fields each time. onStateChange updates mState before
 * calling onStateChangeExtension, which subclasses extend by calling super.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraLifecycleListener;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.ui.CameraAdapter;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.magic.MagicResultIntent;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.magic.zxing.handler.ScanStateHandler;

import logging2.Logger2;

public abstract class BaseMagicFragment extends Fragment implements BaseMagicCameraActivity.StateChangeListener, BackPressFragment {

    /**
     * Registered in onCreate and removed in onDestroy; each callback delegates to a protected hook
     * that subclasses override.
     */
    private CameraLifecycleListener mLifecycleListener = new CameraLifecycleListener.Adapter() {
        @Override
        public void onCameraChangeSettings(@NonNull CameraSettings.Change cameraSettings) {
            BaseMagicFragment.this.onCameraSettingsChange(cameraSettings);
        }

        @Override
        public void onCameraOpened() {
            BaseMagicFragment.this.onCameraOpened();
        }

        @Override
        public void onCameraPreviewStarted() {
            BaseMagicFragment.this.onPreviewStarted();
        }

        @Override
        public void onCameraPreviewStartedUi() {
            BaseMagicFragment.this.onPreviewStartedUi();
        }
    };

    protected BaseMagicCameraActivity mActivity;
    protected CameraHolder mCameraHolder;
    protected CameraAdapter mCameraAdapter;
    protected AutoFitTextureView mTextureView;
    protected MagicImageContainer mImageContainer;
    protected State mState;

    /**
     * getContext is used only when onAttach has not set mActivity; the cast fails if the host is
     * not a BaseMagicCameraActivity.
     */
    private void init() {
        if (mActivity == null) {
            mActivity = (BaseMagicCameraActivity) getContext();
        }

        mCameraHolder = CameraHolder.getInstance();
        mCameraAdapter = mActivity.getCameraAdapter();
        mTextureView = mActivity.getTextureView();
        mState = mActivity.getState();

        mImageContainer = MagicImageContainer.instance();
    }

    /**
     * A missing activity counts as hidden, so subclass checks treat the preview as unavailable.
     */
    protected boolean isPreviewHidden() {
        return mActivity == null || mActivity.isPreviewHidden();
    }

    /**
     * A missing activity counts as not started.
     */
    protected boolean isPreviewStarted() {
        return mActivity != null && mActivity.isPreviewStarted();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseMagicCameraActivity) context;
        init();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onConfigurationChangedExtension(Configuration newConfig) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mCameraHolder here comes from the init call in onAttach, which the fragment lifecycle
        // runs before onCreate.
        mCameraHolder.addLifecycleListener(mLifecycleListener);
        init();
    }

    @Override
    public void onDestroy() {
        // Removes the listener so the CameraHolder singleton stops calling into this fragment
        // after it is destroyed.
        CameraHolder instance = mCameraHolder;
        instance.removeLifecycleListener(mLifecycleListener);
        super.onDestroy();
    }

    public void onExit(@NonNull MagicResultIntent magicResultIntent) {
    }

    public void onPreviewHidden(boolean hidden) {
    }

    public void onProcessingFinished() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The default null matches no state, so the first branch of onStateChangeExtension applies
     * only to subclasses that override both this and shouldHideOtherFragments.
     */
    protected State getMyState() {
        return null;
    }

    @Override
    public final void onStateChange(State newState, State oldState) {
        // mState is updated even with no activity, but the extension hook runs only while an
        // activity is attached.
        mState = newState;
        if (mActivity != null) {
            onStateChangeExtension(newState, oldState);
        }
    }

    protected void onStateChangeExtension(State newState, State oldState) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        try {
            // Branch order decides the result: old SCAN and new MANUAL shows the fragment, new
            // SCAN hides it unless the first branch matched, and anything else shows it;
            // commitAllowingStateLoss lets the transaction run after state has been saved.
            if (shouldHideOtherFragments() && getMyState() == newState) {
                fm.beginTransaction().show(this).commitAllowingStateLoss();
            } else if (oldState == State.SCAN) {
                // leaving scan mode, show this fragment again
                fm.beginTransaction().show(this).commitAllowingStateLoss();
            } else if (newState == State.SCAN) {
                // hide this fragment while in scan mode
                fm.beginTransaction().hide(this).commitAllowingStateLoss();
            } else {
                fm.beginTransaction().show(this).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so a state change never crashes through this
            // method.
            Logger2.logError("QRCODE_LOG:BaseMagicFragment, onStateChangeExtension exception: " + ScanStateHandler.getExceptionInfo(e));
        }
    }

    protected void onCameraOpened() {
    }

    protected void onPreviewStarted() {
    }

    protected void onPreviewStartedUi() {
    }

    protected void onCameraSettingsChange(@NonNull CameraSettings.Change cameraSettings) {
    }

    /**
     * False tells the caller the back press was not consumed.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    protected boolean shouldHideOtherFragments() {
        return false;
    }
}
