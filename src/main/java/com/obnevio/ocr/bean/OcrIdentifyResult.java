package com.obnevio.ocr.bean;

/**
 * Content of a recognition reply: result is itself a JSON text (read as OcrIdentifyResultBean).
 */
public class OcrIdentifyResult {
    private String result;

    public String getResult() {
        return result;
    }
}
