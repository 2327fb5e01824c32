/*
 * Holds the QR scanning constants: the timing intervals, the scan-state codes carried under
 * EXTRA_SCAN_STATE, the message codes passed between the decode thread's handler and the result
 * handler, and the strings used for tracking events.
 */
package com.evernote.android.multishotcamera.magic.zxing;

/**
 * 扫描二维码的一些配置
 */

public class ScanQrcodeConfig {
    /**
     * Log prefix; the decode classes write the same literal inline.
     */
    public static final String TAG = "QRCODE_LOG:";

    /**
     * 相机连续扫描时，相隔2000ms重新开始扫描
     */
    public static final int INTERVAL_SCAN_RESTART = 2000;

    /**
     * 向decode线程发起请求需要间隔100ms
     */
    public static final int INTERVAL_REQUEST_DECODE = 100;

    /**
     * Intent extra key whose value is one of the STATE_SCAN codes below.
     */
    public static final String EXTRA_SCAN_STATE = "extra_scan_state";

    // 扫描二维码的各个状态
    public static final int STATE_SCAN_RESULT_HANDLED = 0;
    public static final int STATE_SCAN_START = 1;
    public static final int STATE_SCAN_STOP = 2;
    public static final int STATE_SCAN_RESTART = 3;
    public static final int STATE_SCAN_CLOSE = 4;

    // 发起解码的请求
    public static final int MSG_DECODE_REQUEST = 1;
    // 解码二维码成功
    public static final int MSG_DECODE_SUCCESS = 2;
    // 解码失败
    public static final int MSG_DECODE_FAILED = 3;
    // 解码线程的Looper退出
    public static final int MSG_DECODE_QUIT = 4;

    /**
     * Tracking strings are grouped as a category, then an action such as the tab switch or the
     * scan, then labels for that action.
     */
    public static final String TRACK_CATEGORY_EVENT_SCAN = "ocr";

    public static final String TRACK_ACTION_EVENT_TAB = "switch_tab";

    public static final String TRACK_LABEL_EVENT_TAB_OCR = "click_ocr";
    public static final String TRACK_LABEL_EVENT_TAB_SCAN = "scan_qr_code";
    public static final String TRACK_LABEL_EVENT_TAB_CAPTURE = "take_photo";

    public static final String TRACK_ACTION_EVENT_SCAN = "scan_qr_code";

    public static final String TRACK_LABEL_EVENT_RESULT_SCAN_BROWSER = "success_to_browser";
    public static final String TRACK_LABEL_EVENT_RESULT_SCAN_AUTHORIZE = "success_to_authorize";

}
