/*
 * Runs barcode scanning on top of the shared camera preview: camera frames go through a
 * SimplePreviewCallback to the decode handler of a SimpleSwapHandler, and decode results come back
 * through a listener that stops scanning and hands off to subclass hooks. Subclasses supply the
 * barcode formats, and may supply hints, a charset and an extra view layered into the layout.
 * Scanning is started or stopped on state changes, when the preview starts and on stop, and a
 * restart less than two seconds after the last stop is deferred with a posted runnable. A static
 * flag carries a pending scan across a configuration change that tears the handler down.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.magic.ui.SimpleSwapView;
import com.evernote.android.multishotcamera.magic.zxing.decode.SimplePreviewCallback;
import com.evernote.android.multishotcamera.magic.zxing.decode.SimpleSwapHandler;
import com.evernote.android.multishotcamera.magic.zxing.interfaces.ISwapResultListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import logging2.Logger2;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

public abstract class BaseScanFragment extends BaseMagicFragment {
    private final String TAG = BaseScanFragment.class.getSimpleName();
    /**
     * Divisor for the hint's bottom margin: a 1920 px tall screen gives 1920 / 8 = 240 px.
     */
    private static final int PIECES_DIVIDE_SCREEN = 8;
    protected SimpleSwapHandler mSwapHandler;
    private SimpleSwapView mSwapView;
    private TextView mHintView, mTvCancel;
    private View mLoadingView;
    protected SimplePreviewCallback mPreviewCallback;
    /**
     * Set once a result is decoded. While it is true, a state change whose old state is SCAN shows
     * the loading view instead of calling startScan.
     */
    protected boolean mPendingResult = false;
    /**
     * Static so that it outlives the instance recreated after a configuration change. It is set
     * when the scanner is torn down for that change, and initScan consumes it only when the state
     * is SCAN.
     */
    private static boolean sPendingScan = false;
    /**
     * Starts at construction time, so a startScan within two seconds of creation is also deferred.
     */
    private long mStopTime = System.currentTimeMillis();


    /**
     * Receives the outcomes of decoding from the swap handler created in initScan.
     */
    private final ISwapResultListener mSwapResultListener = new ISwapResultListener() {

        @Override
        public void onDecoded(@Nullable Result result) {
            checkDecodeResult(result);
        }

        @Override
        public void onFailed(@Nullable String errMsg) {
            Logger2.logError("QRCODE_LOG:BaseScanFragment, decode errMsg %s", errMsg);
            handleDecodedFailed(errMsg);
        }
    };

    /**
     * Null results are ignored. Otherwise frames are detached first so no second result is
     * decoded, and mPendingResult is set before the subclass hook runs, so a state change made
     * from that hook sees it.
     */
    private void checkDecodeResult(Result result) {
        if (result == null) {
            return;
        }
        Logger2.logInfo("QRCODE_LOG:BaseScanFragment, checkDecodeResult rawResult=" + result
                + " ,text= " + result.getText() + " ,format=" + result.getBarcodeFormat() + " ,time=" + result.getTimestamp());
        stopScan();
        mPendingResult = true;
        handleDecodeResult(result);
        showLoading();
    }

    protected abstract void handleDecodeResult(Result result);

    protected abstract void handleDecodedFailed(String str);

    protected abstract Collection<BarcodeFormat> getDecodeFormats();

    /**
     * Zero means no extra view. Any other value is a layout resource that is inflated and added as
     * the last child, drawn above the scan layout.
     */
    protected int getDecorateViewId() {
        return 0;
    }

    protected String getCharacterSet() {
        return StandardCharsets.UTF_8.name();
    }

    /**
     * Null passes no extra hints to the swap handler.
     */
    protected Map<DecodeHintType, ?> getDecodeHints() {
        return null;
    }

    @Override
    protected boolean shouldHideOtherFragments() {
        return true;
    }

    @Override
    protected State getMyState() {
        return State.SCAN;
    }

    @Override
    public void onConfigurationChangedExtension(Configuration newConfig) {
        super.onConfigurationChangedExtension(newConfig);
        Logger2.logInfo("QRCODE_LOG:BaseScanFragment, onConfigurationChangedExtension newConfig=" + newConfig);
        // This quits the decode handler, so the flag below makes initScan restart scanning once
        // the view is rebuilt.
        doDestroy();
        sPendingScan = true;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.amsc_fragment_simple_scan,
                container, false);
        if (getDecorateViewId() != 0) {
            View decorateView = inflater.inflate(getDecorateViewId(), null);
            viewGroup.addView(decorateView);
        }
        return viewGroup;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initView must run first because initScan may call startScan, which uses the views it
        // looks up.
        initView(view);
        initScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        doDestroy();
    }

    /**
     * Called from onDestroy and on a configuration change. It removes any pending delayed start so
     * the runnable cannot restart scanning against a handler that is quitting.
     */
    private void doDestroy() {
        Logger2.logInfo("QRCODE_LOG:BaseScanFragment, doDestroy");
        stopScan();
        mSwapView.removeCallbacks(mStartRunnable);
        mSwapHandler.quitSynchronously();
    }
    @Override
    public void onStop() {
        super.onStop();
        stopScan();
    }

    private void initView(View view) {

        mTvCancel = view.findViewById(R.id.tv_cancel);
        mSwapView = view.findViewById(R.id.widget_simple_swap);
        mHintView = view.findViewById(R.id.tv_hint_scan);
        mLoadingView = view.findViewById(R.id.widget_loading);
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mHintView.getLayoutParams();
        // The hint sits one eighth of the screen height above the bottom.
        flp.bottomMargin = dm.heightPixels / PIECES_DIVIDE_SCREEN;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSwapView.getLayoutParams();
        // The swap view is inset top and bottom by 30dp in pixels plus the hint margin, for
        // example 90 + 240 = 330 px on a 3x, 1920 px screen.
        lp.topMargin = lp.bottomMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.amsc_dp30) + flp.bottomMargin;

        mTvCancel.setOnClickListener(this::cancelFromButton);
    }

    private void initScan() {
        mPreviewCallback = new SimplePreviewCallback();
        mSwapHandler = new SimpleSwapHandler(mPreviewCallback, mSwapResultListener, getDecodeFormats(), getDecodeHints(), getCharacterSet());
        // The decode handler is wired here once and again in each startScan.
        mPreviewCallback.setHandler(mSwapHandler.getDecodeHandler(), 1);
        // Starts only the scan that was interrupted by a configuration change, and clears the flag
        // so it happens once.
        if (sPendingScan && mState == State.SCAN) {
            sPendingScan = false;
            startScan();
        }
    }
    protected void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    protected void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStateChangeExtension(State oldState, State newState) {
        super.onStateChangeExtension(oldState, newState);
        // Any transition whose old state is not SCAN stops scanning and hides the loading and
        // cancel views.
        if (oldState == State.SCAN) {
            if (mPendingResult) {
                showLoading();
            } else {
                startScan();
            }
        } else {
            stopScan();
            hideLoading();
            mTvCancel.setVisibility(View.GONE);
        }

    }


    protected void startScan() {
        long now = System.currentTimeMillis();
        // minimum pause in ms between stopping and restarting the scan
        long quiet = 2000L;
        // Example: stopped at t=10000, called at t=10500, so the start is posted with a delay of
        // 10000 + 2000 - 10500 = 1500 ms and then retried through scanIfVisible.
        if (now - mStopTime < quiet) {
            startDelayed(mStopTime + quiet - now);
            return;
        }
        Logger2.logInfo("QRCODE_LOG:BaseScanFragment, startScan");
        mSwapView.setVisibility(View.VISIBLE);
        mHintView.setVisibility(View.VISIBLE);
        mTvCancel.setVisibility(View.VISIBLE);
        hideLoading();
        // The scan views are already shown even when this early return is taken.
        if (mPreviewCallback == null) {
            Logger2.logError("startScan mPreviewCallback is null");
            return;
        }
        mPreviewCallback.setHandler(mSwapHandler.getDecodeHandler(), 1);
        // From here on each camera frame is handed to the decoder until stopScan removes the
        // callback.
        mCameraHolder.addFrameCallback(mPreviewCallback);
    }

    protected void stopScan() {
        // The views are hidden even when the callback is null, but mStopTime is only updated when
        // frames were actually detached.
        mSwapView.setVisibility(View.GONE);
        mHintView.setVisibility(View.GONE);
        if (mPreviewCallback == null) {
            Logger2.logError("stopScan mPreviewCallback is null");
            return;
        }
        Logger2.logInfo("QRCODE_LOG:BaseScanFragment, stopScan");
        mCameraHolder.removeFrameCallback(mPreviewCallback);
        mStopTime = System.currentTimeMillis();
    }

    @Override
    protected void onPreviewStartedUi() {
        super.onPreviewStartedUi();
        if (mState == State.SCAN) {
            startScan();
        }
    }

    /**
     * A single instance, so that doDestroy's removeCallbacks can cancel a start posted by
     * startDelayed.
     */
    private final Runnable mStartRunnable = this::scanIfVisible;

    private void startDelayed(long m) {
        mSwapView.postDelayed(mStartRunnable, m);
    }

    private void scanIfVisible() {
        // The delayed start is skipped if the fragment has lost its activity or is no longer
        // visible by the time it fires.
        if (mActivity != null && isVisible()) {
            startScan();
        }
    }

    /**
     * The cancel button's click (FragmentActionClickListener, action 0).
     */
    public static void onCancelClicked(BaseScanFragment fragment, View view) {
        fragment.cancelFromButton(view);
    }

    private void cancelFromButton(View view) {
        // Cancel is treated exactly like the back key.
        mActivity.onBackPressed();
    }
}
