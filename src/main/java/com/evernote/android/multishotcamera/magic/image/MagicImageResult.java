package com.evernote.android.multishotcamera.magic.image;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * One image the camera hands back (MagicResultIntent's MAGIC_IMAGE_RESULTS): the file the image was
 * saved to and the mode it was saved with.
 */
public final class MagicImageResult implements Parcelable {

    private final String mImagePath;
    private final ImageMode mImageMode;

    public MagicImageResult(@NonNull String imagePath, @NonNull ImageMode imageMode) {
        mImagePath = imagePath;
        mImageMode = imageMode;
    }

    private MagicImageResult(Parcel in) {
        mImagePath = in.readString();
        mImageMode = ImageMode.values()[in.readInt()];
    }

    @NonNull
    public String getImagePath() {
        return mImagePath;
    }

    @NonNull
    public ImageMode getImageMode() {
        return mImageMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImagePath);
        dest.writeInt(mImageMode.ordinal());
    }

    public static final Creator<MagicImageResult> CREATOR = new Creator<MagicImageResult>() {
        @Override
        public MagicImageResult createFromParcel(Parcel in) {
            return new MagicImageResult(in);
        }

        @Override
        public MagicImageResult[] newArray(int size) {
            return new MagicImageResult[size];
        }
    };
}
