/*
 * Callback pair that reports either a decoded ZXing Result or a failure message.
 */
package com.evernote.android.multishotcamera.magic.zxing.interfaces;

import com.google.zxing.Result;

public interface ISwapResultListener {

    void onDecoded(Result result);

    void onFailed(String failMessage);
}
