package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.image.ImageMode;

/**
 * What the business card screen (MagicCardscanActivity) hands back to the camera: the mode the user
 * switched the image to, if any, and whether the camera should stay open for more captures.
 */
public final class MagicBusinessCardResultIntent {

    private static final String CHANGED_MODE = "CHANGED_MODE";
    private static final String KEEP_CAMERA_OPEN = "KEEP_CAMERA_OPEN";

    /**
     * @param intent the result data, may be null (a cancelled screen): then nothing is set
     */
    public static MagicBusinessCardResultIntent wrap(@Nullable Intent intent) {
        return new MagicBusinessCardResultIntent(intent == null ? null : intent.getExtras());
    }

    private final Bundle mBundle;

    private MagicBusinessCardResultIntent(@Nullable Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public Intent createIntent() {
        return new Intent().putExtras(mBundle);
    }

    /**
     * @return the mode the user picked instead of business card, null when none was picked
     */
    @Nullable
    public ImageMode getChangedMode() {
        return mBundle.getParcelable(CHANGED_MODE);
    }

    public boolean isKeepCameraOpen() {
        return mBundle.getBoolean(KEEP_CAMERA_OPEN, false);
    }

    public static class Builder {

        private final Bundle mBundle = new Bundle();

        /**
         * @param mode null keeps the image a business card
         */
        public Builder setChangeImageMode(@Nullable ImageMode mode) {
            if (mode != null) {
                mBundle.putParcelable(CHANGED_MODE, mode);
            } else {
                mBundle.remove(CHANGED_MODE);
            }
            return this;
        }

        public Builder setKeepCameraOpen(boolean keepCameraOpen) {
            mBundle.putBoolean(KEEP_CAMERA_OPEN, keepCameraOpen);
            return this;
        }

        public MagicBusinessCardResultIntent build() {
            return new MagicBusinessCardResultIntent(new Bundle(mBundle));
        }
    }
}
