package com.obnevio.ocr.bean;

/**
 * Outer reply of the OCR service: its own code (200 for success) and the content.
 */
public class OcrResult<T> {
    private int code;
    private T content;

    public int getCode() {
        return code;
    }

    public T getContent() {
        return content;
    }
}
