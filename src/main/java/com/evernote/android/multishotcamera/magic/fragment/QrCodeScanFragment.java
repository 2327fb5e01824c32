/*
 * Scans only QR codes and, on each decoded result, broadcasts the text as the "result_scan" extra
 * to the class named by the activity's magic intent. It then registers itself with
 * ScanStateHandler, which drives it through numeric states that stop or restart scanning, go back,
 * or reset mPendingResult.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Intent;

import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.magic.zxing.handler.ScanStateHandler;
import com.evernote.android.multishotcamera.magic.zxing.interfaces.IScanStateListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import logging2.Logger2;

import java.util.Collection;
import java.util.EnumSet;

public class QrCodeScanFragment extends BaseScanFragment {

    private final String TAG = "QrCodeScanFragment";

    /**
     * Kept as a field so each registration hands ScanStateHandler the same listener instance.
     */
    private final IScanStateListener mScanStateListener = this::handleDesireState;

    @Override
    protected Collection<BarcodeFormat> getDecodeFormats() {
        return EnumSet.of(BarcodeFormat.QR_CODE);
    }

    @Override
    protected void handleDecodedFailed(String errorMsg) {
        // do nothing.
    }

    @Override
    protected void handleDecodeResult(Result result) {
        if (null != result) {
            if (null != mActivity) {
                deliveryResult(result.getText());
                // The listener is set only after a result has been delivered.
                ScanStateHandler.setScanStateListener(mScanStateListener);
            }
        }
    }

    @Override
    protected int getDecorateViewId() {
        return 0;
    }

    /**
     * Any failure while building or sending the broadcast is logged and swallowed, so scanning
     * goes on.
     */
    private void deliveryResult(String result) {
        try {
            Intent intent = new Intent();
            intent.putExtra("result_scan", result);
            BaseMagicCameraActivity activity = mActivity;
            intent.setClassName(activity, activity.getMagicIntent().getResultScanHandler());
            mActivity.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logError("QRCODE_LOG:QrCodeScanFragment, deliveryResult exception:" + ScanStateHandler.getExceptionInfo(e));
            Logger2.logError(e);
        }
    }

    private void handleDesireState(int state) {
        Logger2.logInfo("QRCODE_LOG:QrCodeScanFragment, handleDesireState state=" + state);
        // 2 stops scanning, 1 and 3 restart it, 4 triggers back on the activity, 0 clears
        // mPendingResult, and any other value is ignored.
        switch (state) {
            case 2: {
                stopScan();
                break;
            }
            case 1:
            case 3: {
                startScan();
                break;
            }
            case 4: {
                if (null != mActivity) {
                    mActivity.onBackPressed();
                }
                break;
            }
            case 0: {
                mPendingResult = false;
                break;
            }
            default: {
                break;
            }
        }
    }
}
