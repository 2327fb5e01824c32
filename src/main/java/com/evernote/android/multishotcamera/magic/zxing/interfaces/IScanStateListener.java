/*
 * Callback through which ScanStateHandler delivers integer scan states.
 */
package com.evernote.android.multishotcamera.magic.zxing.interfaces;

public interface IScanStateListener {
    /**
     * 回调扫描中的状态
     *
     * @param state
     */
    void onState(int state);
}
