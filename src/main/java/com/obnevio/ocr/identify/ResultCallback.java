/*
 * Implemented by the view to receive emitted images and per-image results.
 */
package com.obnevio.ocr.identify;

import com.obnevio.ocr.bean.OcrImage;

public interface ResultCallback {
    void onResult(int code, String path, OcrImage ocrImage);
    void onImageReady(OcrImage ocrImage);
}
