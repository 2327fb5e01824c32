package com.obnevio.ocr.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of an OCR run: its file, thumbnail, whether it is selected, the recognised text and
 * the state (0 new, 1 text found, 2 failed, 3 no words found).
 */
public class OcrImage implements Parcelable {
    private String imagePath;
    private Bitmap thumbnail;
    private boolean selected;
    private String text;
    private int type;

    public OcrImage() {
    }

    protected OcrImage(Parcel in) {
        imagePath = in.readString();
        thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
        selected = in.readByte() != 0;
        text = in.readString();
        type = in.readInt();
    }

    public static final Creator<OcrImage> CREATOR = new Creator<OcrImage>() {
        @Override
        public OcrImage createFromParcel(Parcel in) {
            return new OcrImage(in);
        }

        @Override
        public OcrImage[] newArray(int size) {
            return new OcrImage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeParcelable(thumbnail, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(text);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
