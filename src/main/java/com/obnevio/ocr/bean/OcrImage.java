package com.obnevio.ocr.bean;

import android.graphics.Bitmap;

/**
 * One picture of an OCR run: its file, thumbnail, whether it is selected, the recognised text and
 * the state (0 new, 1 text found, 2 failed, 3 no words found).
 */
public class OcrImage {
    private String imagePath;
    private Bitmap thumbnail;
    private boolean selected;
    private String text;
    private int type;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
