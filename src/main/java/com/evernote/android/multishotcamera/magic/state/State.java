package com.evernote.android.multishotcamera.magic.state;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of the camera screen (BaseMagicCameraActivity.changeState). MAGIC, MANUAL, SELFIE and
 * SCAN are preview states: the preview runs and waits for a capture (auto, by the user, with the
 * front camera, or a QR code scan); the activity remembers the last of them to come back to.
 * CAPTURING_MAGIC and CAPTURING_USER last while a picture is taken automatically or by the user,
 * PREVIEW_STOPPED while the camera is closed. Parcelled by ordinal (the activity's saved state).
 */
public enum State implements Parcelable {
    MAGIC(true),
    MANUAL(true),
    SELFIE(true),
    SCAN(true),
    CAPTURING_MAGIC(false),
    CAPTURING_USER(false),
    PREVIEW_STOPPED(false);

    private final boolean mPreviewState;

    State(boolean previewState) {
        mPreviewState = previewState;
    }

    public boolean isPreviewState() {
        return mPreviewState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<State> CREATOR = new Creator<State>() {
        @Override
        public State createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };
}
