package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.ResultType;

/**
 * What the gallery (MagicGalleryActivity) hands back to the camera: whether the user switched an
 * image to a business card there, what the camera should hand back when it exits, and the business
 * card screen's answer when the gallery opened it (it shares this intent's extras).
 */
public final class GalleryResultIntent {

    private static final String CHANGED_TO_BUSINESS_CARD = "GALLERY_CHANGED_TO_BUSINESS_CARD";
    private static final String RESULT_SELECTION = "GALLERY_RESULT_SELECTION";

    /**
     * @param intent the result data, may be null (the gallery was left with back)
     */
    public static GalleryResultIntent wrap(@Nullable Intent intent) {
        return new GalleryResultIntent(intent == null ? null : intent.getExtras());
    }

    private final Bundle mBundle;

    private GalleryResultIntent(@Nullable Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public Intent createIntent() {
        return new Intent().putExtras(mBundle);
    }

    public boolean changedToBusinessCard() {
        return mBundle.getBoolean(CHANGED_TO_BUSINESS_CARD, false);
    }

    /**
     * @return what the camera hands back, {@link ResultType#DEFAULT} when the gallery chose nothing
     */
    @NonNull
    public ResultType getResultSelection() {
        return ResultType.fromId(mBundle.getInt(RESULT_SELECTION, -1));
    }

    @NonNull
    public MagicBusinessCardResultIntent getBusinessCardResultIntent() {
        return MagicBusinessCardResultIntent.wrap(createIntent());
    }

    public static class Builder {

        private final Bundle mBundle = new Bundle();

        public Builder setChangedToBusinessCard(boolean changedToBusinessCard) {
            mBundle.putBoolean(CHANGED_TO_BUSINESS_CARD, changedToBusinessCard);
            return this;
        }

        public Builder setResultSelection(@NonNull ResultType resultType) {
            mBundle.putInt(RESULT_SELECTION, resultType.ordinal());
            return this;
        }

        /**
         * Forwards the business card screen's answer.
         */
        public Builder setBusinessCardResult(@Nullable MagicBusinessCardResultIntent businessCardResult) {
            if (businessCardResult != null) {
                Bundle extras = businessCardResult.createIntent().getExtras();
                if (extras != null) {
                    mBundle.putAll(extras);
                }
            }
            return this;
        }

        public GalleryResultIntent build() {
            return new GalleryResultIntent(new Bundle(mBundle));
        }
    }
}
