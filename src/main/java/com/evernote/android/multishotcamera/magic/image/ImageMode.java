package com.evernote.android.multishotcamera.magic.image;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.evernote.android.multishotcamera.R;

import app.build.BuildChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * The mode an image is saved with. PROCESSING marks an image whose mode PageCam has not decided
 * yet, RAW an image kept as captured; the user can pick the other modes (ImageModePickerFragment).
 * Parcelled by ordinal.
 */
public enum ImageMode implements Parcelable {
    PROCESSING(R.string.amsc_mode_processing, 0),
    RAW(R.string.amsc_mode_raw, 0),
    PHOTO(R.string.amsc_mode_photo, R.drawable.amsc_ic_mode_photo),
    DOCUMENT(R.string.amsc_mode_document, R.drawable.amsc_ic_mode_document),
    BUSINESS_CARD(R.string.amsc_mode_business_card, R.drawable.amsc_ic_mode_business_card);

    @StringRes
    private final int mLabelRes;
    @DrawableRes
    private final int mIconRes;

    ImageMode(@StringRes int labelRes, @DrawableRes int iconRes) {
        mLabelRes = labelRes;
        mIconRes = iconRes;
    }

    /**
     * @return the icon shown in the mode picker, 0 for the modes the user can't pick
     */
    @DrawableRes
    public int getIconRes() {
        return mIconRes;
    }

    @NonNull
    public String getLabel(@NonNull Context context) {
        return context.getString(mLabelRes);
    }

    /**
     * The modes the user can save an image with, in picker order: those with a picker icon. No mode
     * is limited to a build channel.
     */
    @NonNull
    public static List<ImageMode> forReleaseType(@NonNull BuildChannel channel) {
        List<ImageMode> modes = new ArrayList<>();
        for (ImageMode mode : values()) {
            if (mode.mIconRes != 0) {
                modes.add(mode);
            }
        }
        return modes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<ImageMode> CREATOR = new Creator<ImageMode>() {
        @Override
        public ImageMode createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public ImageMode[] newArray(int size) {
            return new ImageMode[size];
        }
    };
}
