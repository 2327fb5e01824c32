/*
 * Holds all launch options for the camera screens in one Bundle, read through getters that each
 * supply a default when the key is absent. The nested Builder writes the options and build() wraps
 * its bundle, while wrap() rebuilds an instance from an incoming Intent's extras. The create and
 * fill methods copy the bundle into an explicit Intent whose target activity depends on the force
 * flags and auto-capture support. When parcelled, the bundle itself is what is written and read
 * back.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.evernote.android.multishotcamera.magic.data.NotebookMetaData;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.pagecam.PageCamSmartTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * All state lives in mBundle, so parcelling, intent extras and the getters all see the same
 * key-value pairs.
 */
public final class MagicIntent implements Parcelable {
    public static final String KEY_APOLLO_SHOW_SCAN_NEW = "showScanNew";

    public static final Parcelable.Creator<MagicIntent> CREATOR = new Parcelable.Creator<MagicIntent>() {
        @Override
        public MagicIntent createFromParcel(Parcel in) {
            // Reading with this class's loader lets the bundle unmarshal custom Parcelable values
            // it holds, such as the sticker list.
            return new MagicIntent(in.readBundle(getClass().getClassLoader()));
        }

        @Override
        public MagicIntent[] newArray(int size) {
            return new MagicIntent[size];
        }
    };

    public static final String NOTEBOOK_META_DATA = "NOTEBOOK_META_DATA";
    public static final String ASK_FOR_LOCATION_PERMISSION = "ASK_FOR_LOCATION_PERMISSION";
    public static final String FORCE_SCAN_BUSINESS_CARD = "FORCE_SCAN_BUSINESS_CARD";
    public static final String DELETE_SUCCESSFUL_BUSINESS_CARD = "DELETE_SUCCESSFUL_BUSINESS_CARD";
    public static final String USE_CPU_AUTO_CAPTURE = "USE_CPU_AUTO_CAPTURE";
    public static final String LOG_RAW_QUAD = "LOG_RAW_QUAD";
    public static final String NOTE_GUID = "NOTE_GUID";
    public static final String NOTE_SIZE = "NOTE_SIZE";
    public static final String EXTRA_CHOOSE_IMG_ONLY = "EXTRA_CHOOSE_IMG_ONLY";
    public static final String EXTRA_CAMERA_STATE = "EXTRA_CAMERA_STATE";
    public static final String FORCE_PAGE_CAM_TASK = "FORCE_PAGE_CAM_TASK";
    public static final String TEST_IMAGE_IDS = "TEST_IMAGE_IDS";
    public static final String TAG_LIST = "TAG_LIST";
    public static final String SIMULATE_SLOW_CACHE = "SIMULATE_SLOW_CACHE";
    public static final String STATIC_STICKERS = "STATIC_STICKERS";

    /**
     * Never null: the constructor swaps a null bundle for an empty one, so every getter falls back
     * to its default.
     */
    private final Bundle mBundle;

    /**
     * Extras may be absent on the intent, in which case every getter returns its default; the
     * intent itself must be non-null, since getExtras is called on it.
     */
    public static MagicIntent wrap(Intent intent) {
        return new MagicIntent(intent.getExtras());
    }

    /**
     * Produces an explicit intent for whichever camera activity fillIntent picks.
     */
    public Intent createIntent(@NonNull Context context) {
        Intent intent = new Intent();
        fillIntent(intent, context);
        return intent;
    }

    public Intent createIntentForScan(@NonNull Context context) {
        Intent intent = new Intent();
        // The scan intent always targets the QR scanning activity, ignoring the simple and full
        // camera flags, but still carries every option.
        intent.setClass(context, QrCodeScanActivity.class);
        intent.putExtras(mBundle);
        return intent;
    }

    public static final String IS_FROM_WIDGET = "IS_FROM_WIDGET";
    public static final String FORCE_MAGIC_MODE = "FORCE_MAGIC_MODE";
    public static final String FORCE_DEFAULT_CAMERA_MODE = "FORCE_DEFAULT_CAMERA_MODE";
    public static final String FORCE_FULL_CAMERA = "FORCE_FULL_CAMERA";
    public static final String FORCE_START_NEW_NOTE_INTENT = "FORCE_START_NEW_NOTE_INTENT";
    public static final String FORCE_SHOW_MAGIC_MODE_FLE = "FORCE_SHOW_MAGIC_MODE_FLE";
    public static final String FORCE_SIMPLE_CAMERA = "FORCE_SIMPLE_CAMERA";
    public static final String SHOW_AUTO_OVERLAY = "SHOW_AUTO_OVERLAY";
    public static final String EXTRA_RESULT_HANDLER_SCAN = "scan_result_handler";
    public static final String DEFAULT_SHOW_OCR = "default_show_ocr";
    public static final String COOPERATION_SPACE_GUID = "cooperation_space_guid";
    public static final String EXTRA_RESULT_SCAN = "result_scan";

    public static final String GALLERY_RESOLUTION_MODIFIER = "GALLERY_RESOLUTION_MODIFIER";
    public static final String EXTRA_FROM_OCR = "EXTRA_FROM_OCR";
    public static final String RENDER_SCRIPT_ENABLED = "RENDER_SCRIPT_ENABLED";

    /**
     * The flag is put first and putExtras then merges mBundle, so an EXTRA_FROM_OCR value already
     * in the bundle would overwrite this one.
     */
    public Intent createIntentFromOCR(@NonNull Context context) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FROM_OCR, true);
        fillIntent(intent, context);
        return intent;
    }

    public void fillIntent(Intent intent, Context context) {
        // Simple activity wins when forced; otherwise the full activity needs either the
        // force-full flag or auto-capture support. Traced: simple=true, full=true gives simple;
        // simple=false, full=false, capable=false gives simple; capable=true gives full.
        // isCapable() is only consulted when neither flag decides.
        intent.setClass(context, isForceSimpleCamera() || !(isForceFullCamera() || AutoCaptureCapable.isCapable()) ? MagicCameraSimpleActivity.class : MagicCameraActivity.class);
        intent.putExtras(mBundle);
    }

    public boolean isRenderScriptEnabled() {
        // Defaults to true, like overlay, location permission, CPU auto capture, business-card
        // deletion and OCR display; the other boolean flags default to false.
        return mBundle.getBoolean(RENDER_SCRIPT_ENABLED, true);
    }

    public float getGalleryResolutionModifier() {
        // An unset value means no scaling (1); values set through the Builder are at least
        // Float.MIN_NORMAL.
        return mBundle.getFloat(GALLERY_RESOLUTION_MODIFIER, 1F);
    }

    public boolean isShowAutoCaptureOverlay() {
        return mBundle.getBoolean(SHOW_AUTO_OVERLAY, true);
    }

    public boolean isForceSimpleCamera() {
        return mBundle.getBoolean(FORCE_SIMPLE_CAMERA, false);
    }

    public boolean isForceDefaultCameraMode() {
        return mBundle.getBoolean(FORCE_DEFAULT_CAMERA_MODE, false);
    }

    public boolean isForceMagicMode() {
        return mBundle.getBoolean(FORCE_MAGIC_MODE, false);
    }

    public boolean isForceFullCamera() {
        return mBundle.getBoolean(FORCE_FULL_CAMERA, false);
    }

    public boolean isAskForLocationPermission() {
        return mBundle.getBoolean(ASK_FOR_LOCATION_PERMISSION, true);
    }

    public boolean isLogRawQuad() {
        return mBundle.getBoolean(LOG_RAW_QUAD, false);
    }

    public boolean isSimulateSlowCache() {
        return mBundle.getBoolean(SIMULATE_SLOW_CACHE, false);
    }

    public ArrayList<PageCamSmartTag> getStaticStickers() {
        // Null when the Builder never set stickers or was given none; otherwise a list without
        // duplicates or null entries.
        return mBundle.getParcelableArrayList(STATIC_STICKERS);
    }

    public NotebookMetaData getNotebookMetaData() {
        return NotebookMetaData.fromBundle(mBundle);
    }

    public boolean isUseCpuAutoCapture() {
        return mBundle.getBoolean(USE_CPU_AUTO_CAPTURE, true);
    }

    public boolean isForcePageCamTask() {
        return mBundle.getBoolean(FORCE_PAGE_CAM_TASK, false);
    }

    public boolean isForceStartNewNoteIntent() {
        return mBundle.getBoolean(FORCE_START_NEW_NOTE_INTENT, false);
    }

    public boolean isDeleteSuccessfulBusinessCard() {
        return mBundle.getBoolean(DELETE_SUCCESSFUL_BUSINESS_CARD, true);
    }

    public boolean isForceScanBusinessCard() {
        return mBundle.getBoolean(FORCE_SCAN_BUSINESS_CARD, false);
    }

    /**
     * Null when no tags were set or setTags(null) removed them.
     */
    public ArrayList<String> getTags() {
        return mBundle.getStringArrayList(TAG_LIST);
    }

    public boolean isForceShowMagicModeFle() {
        return mBundle.getBoolean(FORCE_SHOW_MAGIC_MODE_FLE, false);
    }

    public boolean isFromWidget() {
        return mBundle.getBoolean(IS_FROM_WIDGET, false);
    }

    public boolean isFromOCR() {
        return mBundle.getBoolean(EXTRA_FROM_OCR, false);
    }

    public String getNoteGuid() {
        return mBundle.getString(NOTE_GUID, null);
    }

    public long getNoteSize() {
        return mBundle.getLong(NOTE_SIZE, 0L);
    }

    /**
     * Returns an empty array, never null, when the list is missing or empty. The reverse loop
     * still writes each element to its own index, so order matches the list: [a, b] sets ids[1] =
     * b, then ids[0] = a.
     */
    public int[] getTestImageIds() {
        ArrayList<Integer> testImageIds = mBundle.getIntegerArrayList(TEST_IMAGE_IDS);
        if (testImageIds == null || testImageIds.isEmpty()) {
            return new int[0];
        }
        int[] ids = new int[testImageIds.size()];
        for (int i = testImageIds.size() - 1; i >= 0; i--) {
            ids[i] = testImageIds.get(i);
        }
        return ids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the bundle, matching readBundle in CREATOR, so a parcel round trip keeps
        // every option.
        dest.writeBundle(mBundle);
    }

    /**
     * Private so instances come only from wrap, the Builder or CREATOR.
     */
    private MagicIntent(Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public boolean isShowScanNew() {
        return mBundle.getBoolean(KEY_APOLLO_SHOW_SCAN_NEW, false);
    }

    public String getResultScanHandler() {
        return mBundle.getString(EXTRA_RESULT_HANDLER_SCAN, null);
    }

    public boolean getDefaultShowOcr() {
        return mBundle.getBoolean(DEFAULT_SHOW_OCR, true);
    }

    public String getCooperationSpaceGuid() {
        return mBundle.getString(COOPERATION_SPACE_GUID, null);
    }

    /**
     * Collects options in its own bundle; build() stores that same bundle rather than a copy, so
     * setters called after build() also change the MagicIntent already returned.
     */
    public static class Builder {
        private final Bundle mBundle = new Bundle();

        /**
         * When isCooperationSpace is false nothing is written, and a handler stored by an earlier
         * call stays.
         */
        public Builder addScanResultHandler(String resultHandler, boolean isCooperationSpace) {
            if (isCooperationSpace) {
                mBundle.putString(EXTRA_RESULT_HANDLER_SCAN, resultHandler);
            }
            return this;
        }

        /**
         * Appends to the existing list, so repeated calls accumulate ids in call order, duplicates
         * included.
         */
        public Builder addTestImage(@RawRes int imageRes) {
            ArrayList<Integer> ids = mBundle.getIntegerArrayList(TEST_IMAGE_IDS);
            if (ids == null) {
                ids = new ArrayList<>();
            }
            ids.add(imageRes);
            mBundle.putIntegerArrayList(TEST_IMAGE_IDS, ids);
            return this;
        }

        /**
         * Null or empty input removes the key. Otherwise duplicates collapse through the HashSet
         * and a null entry is dropped, so list order need not match argument order; passing only
         * nulls stores an empty list, not a missing key.
         */
        public Builder addStaticStickersToAllImages(PageCamSmartTag... stickers) {
            if (stickers == null || stickers.length <= 0) {
                mBundle.remove(STATIC_STICKERS);
            } else {
                Set<PageCamSmartTag> set = new HashSet<>(Arrays.asList(stickers));
                set.remove(null);
                mBundle.putParcelableArrayList(STATIC_STICKERS, new ArrayList<>(set));
            }
            return this;
        }

        public MagicIntent build() {
            MagicIntent magicIntent = new MagicIntent(mBundle);
            // Checks the stored flags, so forcing one mode and later setting it back to false
            // passes; forcing both throws.
            if (magicIntent.isForceMagicMode() && magicIntent.isForceDefaultCameraMode()) {
                throw new IllegalArgumentException("Can't force magic mode and default camera mode together");
            }
            return magicIntent;
        }

        public Builder setForceMagicMode(boolean value) {
            mBundle.putBoolean(FORCE_MAGIC_MODE, value);
            return this;
        }

        public Builder setForceDefaultCameraMode(boolean value) {
            mBundle.putBoolean(FORCE_DEFAULT_CAMERA_MODE, value);
            return this;
        }

        public Builder setIsFromWidget(boolean value) {
            mBundle.putBoolean(IS_FROM_WIDGET, value);
            return this;
        }

        public Builder setForceFullCamera(boolean value) {
            mBundle.putBoolean(FORCE_FULL_CAMERA, value);
            return this;
        }

        public Builder setNoteGuid(String noteGuid) {
            mBundle.putString(NOTE_GUID, noteGuid);
            return this;
        }

        public Builder setNoteSize(long noteSize) {
            mBundle.putLong(NOTE_SIZE, noteSize);
            return this;
        }

        public Builder setAskForLocationPermission(boolean value) {
            mBundle.putBoolean(ASK_FOR_LOCATION_PERMISSION, value);
            return this;
        }

        /**
         * A null list removes the key so getTags returns null. Bundle only accepts ArrayList here,
         * so any other List is copied into one before the cast.
         */
        public Builder setTags(@Nullable List<String> tags) {
            if (tags == null) {
                mBundle.remove(TAG_LIST);
            } else {
                if (!(tags instanceof ArrayList)) {
                    tags = new ArrayList<>(tags);
                }
                mBundle.putStringArrayList(TAG_LIST, (ArrayList<String>) tags);
            }
            return this;
        }

        public Builder setShowAutoCaptureOverlay(boolean value) {
            mBundle.putBoolean(SHOW_AUTO_OVERLAY, value);
            return this;
        }

        public Builder setForceSimpleCamera(boolean value) {
            mBundle.putBoolean(FORCE_SIMPLE_CAMERA, value);
            return this;
        }

        public Builder setLogRawQuad(boolean value) {
            mBundle.putBoolean(LOG_RAW_QUAD, value);
            return this;
        }

        public Builder setNotebookMetaData(@Nullable NotebookMetaData data) {
            NotebookMetaData.putInBundle(mBundle, data);
            return this;
        }

        public Builder setGalleryResolutionModifier(float modipler) {
            // Clamps non-positive input: 0 or -2 becomes Float.MIN_NORMAL, while 0.5 is stored as
            // is.
            modipler = Math.max(Float.MIN_NORMAL, modipler);
            mBundle.putFloat(GALLERY_RESOLUTION_MODIFIER, modipler);
            return this;
        }

        public Builder setUseCpuAutoCapture(boolean value) {
            mBundle.putBoolean(USE_CPU_AUTO_CAPTURE, value);
            return this;
        }

        public Builder setForcePageCamTask(boolean value) {
            mBundle.putBoolean(FORCE_PAGE_CAM_TASK, value);
            return this;
        }

        public Builder setForceStartNewNoteIntent(boolean bool) {
            mBundle.putBoolean(FORCE_START_NEW_NOTE_INTENT, bool);
            return this;
        }

        public Builder setDeleteSuccessfulBusinessCard(boolean  bool) {
            mBundle.putBoolean(DELETE_SUCCESSFUL_BUSINESS_CARD, bool);
            return this;
        }

        public Builder setForceScanBusinessCard(boolean value) {
            mBundle.putBoolean(FORCE_SCAN_BUSINESS_CARD, value);
            return this;
        }

        public Builder setForceShowMagicModeFle(boolean isWhiteBoard) {
            mBundle.putBoolean(FORCE_SHOW_MAGIC_MODE_FLE, isWhiteBoard);
            return this;
        }

        public Builder setSimulateSlowCache(boolean value) {
            mBundle.putBoolean(SIMULATE_SLOW_CACHE, value);
            return this;
        }

        public Builder setRenderScriptEnabled(boolean enabled) {
            mBundle.putBoolean(RENDER_SCRIPT_ENABLED, enabled);
            return this;
        }

        public Builder setShowScanNew(boolean bool) {
            mBundle.putBoolean(KEY_APOLLO_SHOW_SCAN_NEW, bool);
            return this;
        }

        public Builder setDefaultShowOcr(boolean bool) {
            mBundle.putBoolean(DEFAULT_SHOW_OCR, bool);
            return this;
        }

        public Builder setCooperationSpaceGuid(String spaceGuid) {
            mBundle.putString(COOPERATION_SPACE_GUID, spaceGuid);
            return this;
        }

    }
}
