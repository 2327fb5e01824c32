package com.obnevio.ocr.bean;

/**
 * The account's OCR quota: how many recognitions it has and how many are used.
 */
public class OcrLimitResultBean {
    private int quota;
    private int used;

    public int getQuota() {
        return quota;
    }

    public int getUsed() {
        return used;
    }

    @Override
    public String toString() {
        return "OcrLimitResultBean{quota=" + quota + ", used=" + used + "}";
    }
}
